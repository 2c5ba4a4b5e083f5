/*
 * Returns a fresh URLStreamHandlerNetResults for every protocol name, whichever one is asked for.
 */
package itm.nr.url;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class URLStreamHandlerFactoryNetResults implements URLStreamHandlerFactory {
        
    public URLStreamHandler createURLStreamHandler(String protocol) {
        return new URLStreamHandlerNetResults();
    }
    
}
