package itm.nr.hummingbird.dp;

import java.net.URL;

/**
* Class to describe a fetch request that uses the POD engine and CGI controls to get the page rendered
*/
public class URLDigitalPaperPODCGI extends URLDigitalPaperNone
{
/** 
  * Construct an Digital Paper object using the POD CGI parameter-passing mechanism
  * Format: <i>protocol</i>://<i>server</i><i>port</i>/<i>cgi</i>/@<i>pagenum</i><i>file</i>
  * A page number below 1 defaults to page 1.
  *
  * @param url_ the URL
  * @param page_ the page number
  * @param cgi_ the statement of the request
  */
  public URLDigitalPaperPODCGI(URL url_, int page_, String cgi_)
  {
    super(url_);
    // Any page number of 0 or less becomes 1.
    page = (page_>0?page_:1);
    cgi = cgi_;
  }
 /**
  * determine if one Digital Paper object is the same as another
  * @param u the object to compare to this one
  */
  
  public boolean equals(Object u)
  {
    if (!(u instanceof URLDigitalPaperPODCGI)) return false;
    URLDigitalPaperPODCGI udp = (URLDigitalPaperPODCGI)u;
    // cgi must not be null, or this throws NullPointerException.
    return (super.equals(u) &&
      page == udp.page &&
      cgi.equals(udp.cgi));
  }
 /**
  * get the text for this URL
  */
  public String toString()
  {
    // cgi goes in as it is, without processCGI. E.g. cgi `run`, page 3 and file `/doc.pdf` end in
    // `/run/@3/doc.pdf`.
    return url_.getProtocol()+":"+'/'+'/'+url_.getHost()+getPort()+'/'+cgi+'/'+"@"+page+url_.getFile();
  }
  private int page;
  private String cgi;
}
