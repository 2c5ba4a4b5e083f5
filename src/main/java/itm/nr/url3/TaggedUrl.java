package itm.nr.url3;

import java.net.URL;

public class TaggedUrl extends BaseUrl {

    private int index;

    private String label;

    public TaggedUrl(URL c, int index, String label) {
        super(c);
        // An index of 0 or less, for example -5, becomes 1.
        this.index = index > 0 ? index : 1;
        this.label = label;
    }

    public boolean equals(Object o) {
        // Non-TaggedUrl arguments are never equal; a null label throws NullPointerException.
        if (!(o instanceof TaggedUrl)) {
            return false;
        }
        TaggedUrl in = (TaggedUrl) o;
        return super.equals(o) && index == in.index
                && label.equals(in.label);
    }

    public String toString() {
        return new StringBuffer("").append(url.getProtocol())
                .append(":").append("/").append("/").append(url.getHost())
                .append(getPortSuffix()).append("/").append(label)
                .append("/").append("@").append(index).append(url.getFile()).toString();
    }
}
