/*
 * Represents a message stored as a byte range inside a local file, addressed by a URL whose path
 * ends in "+start+length". One constructor takes the range from a RecordList, and the other parses
 * it off the URL and keeps the bare path in url_. toString writes the same suffix back, so the two
 * forms round-trip. getMessage decodes the path, reads that range from disk and returns it as
 * text.
 */
package itm.nr.url;

import itm.nr.parse.RecordList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;

public class URLMailMessage extends URLNetResults {

    private int start_;
    private int length_;
    
    public URLMailMessage(URL url, RecordList rl) {
        super(url);
        start_ = rl.getPageNum();
        length_ = rl.getDocumentSize();
    }
    
    /**
     * Parses from the right: for a path "/box/inbox+120+45", length_ becomes 45, start_ becomes
     * 120, and url_ is rebuilt from protocol, host and "/box/inbox". The path must end in two
     * '+'-separated integers or parsing throws.
     */
    public URLMailMessage(URL url) throws MalformedURLException {
        super(url);
        String s = url.getFile();
        int pos = s.lastIndexOf("+");
        length_ = Integer.parseInt(s.substring(pos+1));
        s = s.substring(0,pos);
        pos = s.lastIndexOf("+");
        start_ = Integer.parseInt(s.substring(pos+1));
        s = s.substring(0,pos);
        url_ = new URL(url.getProtocol(),url.getHost(),s);
    }
    
    public String toString() {
        String fName = url_.getFile();
        if(!fName.startsWith("/")) {
            fName = "/" + fName;
        }
        return url_.getProtocol() 
            + "://" + url_.getHost() + getPort() 
            + fName
            + "+" + start_ + "+" + length_;
    }
    
    public String getMessage() {
        String s = null;
        try {
            String f = URLUtil.URLDecode(url_.getFile());
            RandomAccessFile raf = new RandomAccessFile(f,"r");
            byte[] data;
            try {
                long fileLength = raf.length();
                if(start_ < 0 || length_ < 0 || start_ > fileLength) {
                    throw new IOException("Invalid message range " + start_ + "+" + length_);
                }
                raf.seek(start_);
                // Clips the read at the end of the file: for a 100-byte file with start 90 and
                // length 50, only 10 bytes are read.
                data = new byte[(int)Math.min((long)length_, fileLength - start_)];
                raf.read(data);
            } finally {
                raf.close();
            }
            s = new String(data);
        } catch(IOException ioe) {
            // Any I/O failure, including a rejected range, is returned as stack trace text instead
            // of being thrown.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ioe.printStackTrace(new PrintStream(baos));
            s = new String(baos.toByteArray());     
        }
        return s;
       
    }
}
