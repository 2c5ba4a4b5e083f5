/*
 * Returns a fresh URLStreamHandlerNR for every protocol name, whichever one is asked for.
 */
package itm.nr.url;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class URLStreamHFactoryNR implements URLStreamHandlerFactory {
        
    public URLStreamHandler createURLStreamHandler(String protocol) {
        return new URLStreamHandlerNR();
    }
    
}
