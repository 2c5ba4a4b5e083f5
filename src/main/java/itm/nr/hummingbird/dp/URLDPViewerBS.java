package itm.nr.hummingbird.dp;

/**
* Class to describe fetch requests that use the Digital paper result viewer
*
* Format: <i>protocol</i>://<i>server</i>:<i>port</i><i>file</i>?page=<i>pagenum</i>&query=<i>query</i>&pod="bs".
* A page number below 1 defaults to page 1.
* The query has its inner quotes removed, is quoted as a whole
* and has '&amp;' mapped to '+'.
*/
public class URLDPViewerBS extends URLDigitalPaperNone
{/**
  * Construct a Digital Paper object
  * @param url_ the URL
  */
  public URLDPViewerBS(java.net.URL url_, int page_, String query_, int port_)
  {
    super(url_);
    port = port_;
    // Any page number of 0 or less becomes 1, e.g. 0 or -3 give page 1.
    page = (page_>0?page_:1);
    query = query_;
  }
 /**
  * determine if one Digital Paper object is the same as another
  * @param u the object to compare to this one
  */
  
  public boolean equals(Object u)
  {
    if (!(u instanceof URLDPViewerBS)) return false;
    URLDPViewerBS udp = (URLDPViewerBS)u;
    // query must not be null, or this throws NullPointerException.
    return (super.equals(u) &&
      port == udp.port &&
      page == udp.page &&
      query.equals(udp.query));
  }
  public String toString()
  {
    return body();
  }
  /** 
    * return url text
    */
  public String body()
  {
    return url_.getProtocol()+"://"+url_.getHost()+":"+port+url_.getFile()+"?page="+page+"&query="+processQuery(query);
  }
 /**
   * to suffix for url
   */
  public String suffix()
  {
    // Neither body() nor toString() adds this suffix; %22 is an encoded double quote.
    return "&pod=%22bs%22";
  }
  private int port;
  private int page;
  private String query;
}
