/*
 * Wraps a java.net.URL so that results are identified, compared and hashed by that URL; equals and
 * hashCode both delegate to it. Subclasses such as URLMailMessage read and replace the protected
 * url_.
 */
package itm.nr.url;

import java.net.MalformedURLException;
import java.net.URL;

public class URLNetResults {
    
    protected URL url_;
    
    public URLNetResults(String url) 
        throws MalformedURLException {
        url_ = new URL(url);
    }
    
    /**
     * Keeps the protocol, host and file of the given string but replaces its port with port.
     */
    public URLNetResults(String url, int port) 
        throws MalformedURLException {
        URL temp_url = new URL(url);
        url_ = new URL(temp_url.getProtocol(), temp_url.getHost(), port, temp_url.getFile());
    }

    public URLNetResults(URL url) {
        url_ = url;
    }
    
    public URL getURL() {
        return url_;
    }
    
    public boolean equals(Object o) {
        if (!(o instanceof URLNetResults)) return false;
        return url_.equals(((URLNetResults)o).url_);
    }
    
    public int hashCode() {
        return url_.hashCode();
    }
    
    public String toString() {
        return  url_.toString();
    }
    
    public String getPort() {
        // -1 means no explicit port and gives ""; otherwise 8080, for example, gives ":8080",
        // ready to append after a host.
        int port = url_.getPort();
        return (port != -1) ? ":" + Integer.toString(port) : "";
    }
    
    public String getProtocol() {
        return url_.getProtocol();
    }
    
    public String getFile() {
    	return url_.getFile();
    }    
}
