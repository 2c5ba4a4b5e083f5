/*
 * Loads user-defined field definitions from the file <dbPath>/<prefix>Entries.usr and exposes them
 * as UDField objects, both as a resettable Enumeration and through lookups by index. nextElement
 * and lastFieldName share the cursor thisLine_, so lastFieldName names the entry most recently
 * returned. Callers call reset before each new pass over the entries.
 */
package itm.nr.parse;

import itm.nr.url.URLUtil;
import itm.nr.util.Log;
import itm.nr.util.ServerProperties;
import itm.nr.util.UDField;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * This routine reads user entries.
 * Each line holds three values separated by spaces or '=':
 * First value...the name of the tag
 * Second value... the URL-encoded pattern to match
 * Third value... the field index / storage unit index.
 */
public class UserEntries implements Enumeration {


    /**
     * The path is built with a literal "/" separator. A missing file makes FileInputStream throw
     * FileNotFoundException, which reaches the caller.
     */
    public UserEntries(String dbPath, String fileNamePrefix) 
      throws FileNotFoundException
    {
        BufferedReader br;
        String loopString;
        StringTokenizer st;
        int udfCount = ServerProperties.getUDMVECount();

        udFields_ = new Vector();

        br = new BufferedReader(new InputStreamReader(
                 new FileInputStream(dbPath+"/"+fileNamePrefix+"Entries.usr")));
        lines_ = 0;
        // At most getUDMVECount() lines are read. For example, with a count of 5 and an 8-line
        // file, only the first 5 lines are considered.
        for (int i=0; i < udfCount; i++) {
            try {
                loopString = br.readLine();
            } catch (IOException ioe) {
                break;
            }
            if (loopString==null) {
                break;
            }
            // Runs of spaces and '=' all act as separators. For example, "author = by 2" yields
            // the three tokens author, by and 2. The pattern must therefore be URL-encoded if it
            // contains either character.
            st = new StringTokenizer( loopString, " =");
            // A line that does not have exactly three tokens ends loading altogether. Entries read
            // before it are kept, and later lines are never read. A destination that is not a
            // number does the same.
            if (st.countTokens() != 3) {
                Log.log(className(),"Bad "+fileNamePrefix+" entry: wrong number of elements...continuing.",
            	    1);
                break;
            }
            String name = st.nextToken();
            String pattern = URLUtil.URLDecode(st.nextToken());
            int dest;
            try {
                dest = (Integer.parseInt(st.nextToken()));
            } catch ( NumberFormatException nfe) {
                Log.log(className(),
            		"Bad destination number for the "+name+" field...continuing.",
            		1);
                break;
            }
            // lines_ always equals the number of UDFields stored in udFields_.
            lines_++;
            udFields_.addElement(new UDField(name,pattern,dest));
        }
        reset();
    }

    public boolean hasMoreElements() {
        return thisLine_ < lines_;
    }

    /**
     * Past the last entry this returns null instead of throwing NoSuchElementException.
     */
    public Object nextElement() {
        Object o = null;
        if (thisLine_ < lines_) {
            o = udFields_.elementAt(thisLine_);
            thisLine_++;
        }
        return o;
    }

    public void reset() {
        thisLine_ = 0;
    }

    /**
     * Compares the whole string against each decoded pattern, ignoring case, and returns the first
     * matching index for use with getField or getFieldName. It returns -1 if nothing matches.
     */
    public int match(String s) {
        int i;
        for (i=0; i < lines_; i++) {
            if (s.equalsIgnoreCase(((UDField)udFields_.elementAt(i)).getPattern())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An index outside 0 to lines_-1 makes Vector throw, since there is no range check here.
     */
    public String getFieldName(int num) {
        return ((UDField)udFields_.elementAt(num)).getName();
    }

    public UDField getField(int num) {
        return (UDField)udFields_.elementAt(num);
    }

    /**
     * Returns null before the first nextElement call and again after reset.
     */
    public String lastFieldName() {
        String s = null;
        if (thisLine_ > 0 && thisLine_ <= lines_) {
            s = ((UDField)udFields_.elementAt(thisLine_ - 1)).getName();
        }
        return s;
    }

    private String className() {
        return "UserEntries";
    }

    private Vector udFields_;
    private int lines_;
    private int thisLine_;
}
