/*
 * Builds a results-page URL as protocol, host, explicit port and file path, followed by page and
 * query parameters. The query is trimmed, stripped of quotes, wrapped in %22 and has '&' turned
 * into '+'. Equality adds port, page and query to NetUrl's check, and the pod parameter is "bs".
 */
package itm.nr.url3;

import java.net.URL;

public class PagedUrl extends BaseUrl {

    private int port;

    private int page;

    private String query;

    public PagedUrl(URL c, int page_no, String query, int port) {
        super(c);
        this.port = port;
        // Page numbers below 1 become 1.
        page = page_no > 0 ? page_no : 1;
        this.query = query;
    }

    /**
     * The port is always written explicitly, and the file part of the base URL comes before
     * "?page=".
     */
    public String buildUrl() {
        return new StringBuffer(url.getProtocol())
                .append("://")
                .append(url.getHost())
                .append(":").append(port).append(url.getFile())
                .append("?page=").append(page)
                .append("&query=").append(BaseUrl.encodeQueryValue(query)).toString();
    }

    public boolean equals(Object o) {
        // A non-PagedUrl argument, or null, is never equal; a null query throws
        // NullPointerException.
        if (!(o instanceof PagedUrl)) {
            return false;
        }
        PagedUrl in = (PagedUrl) o;
        return super.equals(o) && port == in.port
                && page == in.page
                && query.equals(in.query);
    }

    public String getPodParameter() {
        return "&pod=%22bs%22";
    }

    public String toString() {
        return buildUrl();
    }
}
