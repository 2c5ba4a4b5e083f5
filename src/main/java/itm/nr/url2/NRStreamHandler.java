/*
 * Handler that lets URLs be created and parsed but fails every attempt to open one.
 */
package itm.nr.url2;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class NRStreamHandler extends URLStreamHandler {
  protected URLConnection openConnection(URL u) throws IOException {
    throw new IOException("class URLStreamHandlerNR is not implemented");
  }
}
