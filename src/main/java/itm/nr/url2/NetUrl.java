/*
 * Wraps a java.net.URL so subclasses can add data while equality, hashing and text form follow the
 * wrapped URL.
 */
package itm.nr.url2;

import java.net.MalformedURLException;
import java.net.URL;

public class NetUrl {
  protected URL url;

  public NetUrl(String spec) throws MalformedURLException {
    url = new URL(spec);
  }

  /**
   * Keeps the protocol, host and file part of spec but replaces its port. The reference part is
   * dropped.
   */
  public NetUrl(String spec, int port) throws MalformedURLException {
    URL tmp = new URL(spec);
    url = new URL(tmp.getProtocol(), tmp.getHost(), port, tmp.getFile());
  }

  public NetUrl(URL url) {
    this.url = url;
  }

  /**
   * java.net.URL.equals may resolve host names, so comparing two NetUrls can involve a name
   * lookup.
   */
  public boolean equals(Object p) {
    if (!(p instanceof NetUrl)) return false;
    return url.equals(((NetUrl)p).url);
  }

  public String getFile() {
    return url.getFile();
  }

  /**
   * Yields ":8080" for an explicit port, and "" when the URL reports -1 because it has none.
   */
  public String getPortSuffix() {
    int port = url.getPort();
    if (port != -1) 
      return new StringBuffer(":").append(Integer.toString(port)).toString();
    else 
      return "";
  }

  public String getProtocol() {
    return url.getProtocol();
  }

  public URL getURL() {
    return url;
  }

  public int hashCode() {
    return url.hashCode();
  }

  public String toString() {
    return url.toString();
  }
}
