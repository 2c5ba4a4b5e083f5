/*
 * Extends PagedUrl with a cgi value. toString appends "&cgi=" plus the quoted value to the paged
 * URL and reports "cgi" as its pod parameter.
 */
package itm.nr.url3;

import java.net.URL;

public class CgiUrl extends PagedUrl {

    private String cgi;

    public CgiUrl(URL c, int page_no, String query, int port, String cgi) {
        super(c, page_no, query, port);
        this.cgi = cgi;
    }

    /**
     * Returns only the suffix, for example `&cgi=%22x%22` for cgi `x`; toString adds the page URL
     * before it.
     */
    public String buildUrl() {
        return new StringBuffer("&cgi=").append(BaseUrl.quoteCgiValue(cgi)).toString();
    }

    public boolean equals(Object o) {
        // A non-CgiUrl argument, including a plain PagedUrl, is never equal.
        if (!(o instanceof CgiUrl)) {
            return false;
        }
        CgiUrl in = (CgiUrl) o;
        // PagedUrl's check runs first, so port, page and query must also match; a null cgi throws
        // NullPointerException.
        return super.equals(o) && cgi.equals(in.cgi);
    }

    public String getPodParameter() {
        return "&pod=%22cgi%22";
    }

    public String toString() {
        return new StringBuffer(super.buildUrl()).append(buildUrl()).toString();
    }
}
