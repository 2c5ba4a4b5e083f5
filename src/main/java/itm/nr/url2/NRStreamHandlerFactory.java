/*
 * Factory that answers every protocol name with a new NRStreamHandler.
 */
package itm.nr.url2;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class NRStreamHandlerFactory implements URLStreamHandlerFactory {
  public URLStreamHandler createURLStreamHandler(String protocol) {
    return new NRStreamHandler();
  }
}
