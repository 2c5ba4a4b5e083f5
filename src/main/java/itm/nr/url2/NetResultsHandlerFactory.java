/*
 * Factory returning a new NetResultsStreamHandler for any protocol name.
 */
package itm.nr.url2;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class NetResultsHandlerFactory implements URLStreamHandlerFactory {
  public URLStreamHandler createURLStreamHandler(String protocol) {
    return new NetResultsStreamHandler();
  }
}
