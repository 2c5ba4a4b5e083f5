/*
 * Handler for URLs that can be parsed but never opened: openConnection always throws IOException.
 */
package itm.nr.url2;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class NetResultsStreamHandler extends URLStreamHandler {
  protected URLConnection openConnection(URL u) throws IOException {
    throw new IOException("class URLStreamHandlerNetResults is not implemented");
  }
}
