/*
 * A stream handler that lets URLs be built and parsed, while every attempt to open a connection
 * fails with an IOException.
 */
package itm.nr.url;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class URLStreamHandlerNetResults extends URLStreamHandler {
    
    protected  URLConnection openConnection(URL u) 
        throws IOException {
        throw new IOException("class URLStreamHandlerNetResults is not implemented");
    }
}
