package itm.nr.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Collects the text taken from one document: a title, a heading, body contents and a fixed number
 * of user-defined field strings. The field count and a cap on body length come from
 * ServerProperties at construction. Parsers append characters or strings, serialize and
 * getUserFields write the result out, and clear resets everything so that one instance can be
 * reused.
 */
public class DocContents {
    
    public DocContents() {
        title_    = new StringBuffer();
        heading_  = new StringBuffer();
        contents_ = new StringBuffer();
        contentLength_ = ServerProperties.getCONTENTLength();
        udmve_ = new String[ServerProperties.getUDMVECount()];
        for(int i=0 ; i<ServerProperties.getUDMVECount(); i++) {
            udmve_[i] = "";
        }
    }

    public void clear() {
        title_.setLength(0);
        heading_.setLength(0);
        contents_.setLength(0);      
        
        for(int i=0 ; i<ServerProperties.getUDMVECount(); i++) {
            udmve_[i] = "";
        }
    }

    /**
     * Appends the character despite the name; setTitle(String) replaces the whole buffer instead.
     */
    public void setTitle(char ch) {
        try {
            title_.append(ch);
        } catch(Exception e) {

        }
    }

   public void setTitle(String t) {
        title_ = new StringBuffer(t);
    }

    public void appendTitle(String t) {
       title_.append(t);
    }

    public void setHeading(char ch) {
        try {
            heading_.append(ch);
        } catch(Exception e) {

        }
    }

    public void appendContents(char ch) {
        try {
            contents_.append(ch);
        } catch(Exception e) {

        }
    }

    public void appendContents(String s) {
        contents_.append(s);
    }

    public void setContents(String c) {
        contents_ = new StringBuffer(c);
    }
    
    /**
     * An index at or beyond the field count is ignored, while a negative one throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setUDMVE(int location, String entry) {
        if(location < udmve_.length)
            udmve_[location] = entry;
    }
    
    public int  getNoUDMVE(){
        return udmve_.length;
    }

    public String getUDMVE(int location) {
        if(location < udmve_.length)
            return udmve_[location];
        
        return null;
    }

    /**
     * Falls back to the heading when no title was collected, and returns the live buffer rather
     * than a copy.
     */
    public StringBuffer getTitle() {
        StringBuffer sb = title_;

        if(title_.length() == 0)
            sb = heading_;

        return sb;
    }

    /**
     * Truncates the stored buffer in place: with a cap of 500 and 800 collected characters, the
     * buffer is cut to 500, and the rest is lost for later calls too.
     */
    public StringBuffer getContents() {
        if(contents_.length() < contentLength_)
            return contents_;
        
        contents_.setLength(contentLength_);
        return contents_;
    }

    /**
     * Writes the CONTENT and TITLE lines only when they are non-empty, but writes a line for every
     * user field even when it is empty.
     */
    public void serialize(PrintStream psOut, boolean userFields) {
        StringBuffer s = getContents();
        if(s.length() > 0)
            psOut.println("CONTENT " + s.toString());
        s = getTitle();
        if(s.length() > 0)
            psOut.println("TITLE " + s.toString());
        if(userFields) {
            for(int i=0 ; i<udmve_.length; i++) {
                psOut.println("USERFIELD " + udmve_[i]);
            }
        }
    }

    /**
     * Prints only non-empty fields, each wrapped in a small-font HTML tag.
     */
    public void getUserFields(PrintWriter psOut, boolean userFields) {
        if(userFields) {
            for(int i=0 ; i<udmve_.length; i++) {
                if (getUDMVE(i).length() > 0) {
                    psOut.println("<font size=-1>" + getUDMVE(i) + "</font>");
                }
            }
        }
        userFields=false;
    }
    protected StringBuffer title_    = null;
    protected StringBuffer heading_  = null;
    protected StringBuffer contents_ = null;
    String[] udmve_;
    private int contentLength_;
    
    
}
