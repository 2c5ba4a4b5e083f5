package itm.nr.hummingbird.dp;

/** 
  * Digital Paper viewer request that also passes a CGI value.
  * Format: <i>protocol</i>://<i>server</i>:<i>port</i><i>file</i>?page=<i>pagenum</i>&query=<i>query</i>&cgi=<i>value</i>&pod="cgi"
  * The CGI value has its inner quotes removed and is quoted as a whole.
  */
public class URLDigitalPaperViewerCGI extends URLDPViewerBS
{
  public URLDigitalPaperViewerCGI(java.net.URL url_, int page_, String query_, int port_, String cgi_)
  {
  	super(url_,page_,query_,port_);
    cgi = cgi_;
  }
 /**
  * determine if one Digital Paper object is the same as another
  * @param u the object to compare to this one
  */
  public boolean equals(Object u)
  {
    if (!(u instanceof URLDigitalPaperViewerCGI)) return false;
    URLDigitalPaperViewerCGI udp = (URLDigitalPaperViewerCGI)u;
    return (super.equals(u) &&
      cgi.equals(udp.cgi));
  }
  /**
   * return the object's text
   */
  public String toString()
  {
    // super.body() is named explicitly because body() is overridden here; this gives the parent
    // URL followed by the cgi part.
    return super.body()+body();
  }
  /**
    * get end of url
    */
  public String suffix()
  {
    // Replaces the parent's "bs" suffix.
    return "&pod=%22cgi%22";
  }
  /** 
    * return url text
    */
  public String body()
  {
    // E.g. cgi `"x"` gives `&cgi=%22x%22`.
    return "&cgi="+processCGI(cgi);
  }
  private String cgi;
}
