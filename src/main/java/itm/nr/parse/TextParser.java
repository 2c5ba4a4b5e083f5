package itm.nr.parse;

import itm.nr.catalog.NRIndex;
import itm.nr.catalog.NRIndexCatalog;
import itm.nr.util.DocContents;
import itm.nr.util.Fields;
import itm.nr.util.NRUtilities;
import itm.nr.util.Record;
import itm.nr.util.ServerProperties;
import itm.nr.util.UDField;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public class TextParser extends GenericParser {
    /**
     * TextParser is a parser for simple text format documents.
     */
    public TextParser(Fields fieldsObject) {
        super(fieldsObject);
        if (checkEntries_) {
            loadUserEntries();
        }
    }

    public boolean setSectionLocation(int startOffset,int size)
         throws IOException
    {
        if (startOffset+size < headerSize_) {
            super.setSectionLocation(startOffset,0);
        } else if (startOffset < headerSize_) {
            int newSize = size - (headerSize_ - startOffset);
            super.setSectionLocation(headerSize_,newSize);
        } else {
            super.setSectionLocation(startOffset,size);
        }
        return false;
    }

    /**
     * input tokens are alphabetic, tokens longer than 62 chars are truncated
     */
    public StringBuffer getToken() throws IOException  {
        token_.setLength(0);
        if (countChar_ >= size_)
            return token_;
        char ch = ' ';
        /*
         * get characters for tokens
         */
        try {
            ch=getByte();
            countChar_++;
            while (Character.isWhitespace(ch) && countChar_ < size_) {
                ch=getByte();
                countChar_++;
            }
            while (!Character.isWhitespace(ch) && countChar_ < size_) {
                if (token_.length() < 62)
                    token_.append(ch);
                ch=getByte();
                countChar_++;
            }
        } catch (EOFException eof) {
            if (countChar_ != size_ || Character.isWhitespace(ch)) {
                return token_;
            }
        } catch (Throwable e) {
            if (countChar_ != size_ || Character.isWhitespace(ch)) {
                return token_;
            }
        }
        if (countChar_ != size_ || Character.isWhitespace(ch)) {
            return token_;
        }
        if (token_.length() < 62)
            token_.append(ch);
        return token_;
    }

    /**
     * Breaks the document into records and appends them to rl.
     * A recordDefinition of 3 yields the whole document as one record;
     * otherwise records are split at two or more line breaks.
     */
    public void breakIntoRecords(int recordDefinition, RecordList rl)
        throws IOException {
        Record rec = new Record();
        if (recordDefinition == 3) {
            rec.sectionOffset_=0;
            rec.size=doc_.getDocumentSize();
            rl.addRecord(rec);
            return;
        }
        char prevChar = '\0';
        char c;
        int nlcount = 0;
        int offset = 0;
        boolean validChars = false; // did we find an alpha-numeric char.
        /*
         * jump over user supplied items
         */
        if (textUserEntries_!=null)
            doc_.setPosition(searchBytes_);
        for (;;) {
            try {
                c = doc_.readByte();
            } catch (EOFException e) {
                if (validChars) {
                    rec.sectionOffset_=offset;
                    rec.size=doc_.getPosition()-offset;
                    rl.addRecord(rec);
                }
                return;
            }
            if ('\r' == c) {
                ++nlcount;
            } else if ('\n' == c) {
                if (prevChar != '\r')
                    ++nlcount;
            } else {
                if (validChars && nlcount >= 2) { // break up on 2 or more \n's
                    rec.sectionOffset_=offset;
                    rec.size=doc_.getPosition()-1-offset;
                    rl.addRecord(rec);
                    offset += rec.size;
                    validChars=false;
                }
                nlcount=0;
                if (NRUtilities.isAlnum(c))
                    validChars = true;
            }
            prevChar = c;
        }
    }

    public DocContents getContents() throws IOException {
        myDocContents_.clear();
        int contentRead=0;
        /*
         * lower level of search mode specific items
         */
        if (textUserEntries_ != null) {
            inputGetContentsVector_.removeAllElements();
            loadHeaderLines();
            matchLines();
            contentRead = myDocContents_.getContents().length();
        }
        loadStartOfDocument(contentRead);
        return myDocContents_;
    }

    /*
     * Get the user's entries code 
     */
    protected void loadUserEntries() {
        try {
            checkEntries_ = false;  /* only try once */
            NRIndex nri=NRIndexCatalog.getNRIC().getInvertingNRIndex();

            textUserEntries_ = new UserEntries(nri.getPath(),"Text");
        } catch (IOException ioe) {
            return;
        }
    }

    /**
     * This method adds processing on lines without a tag to a vector
     * of strings.
     */
    protected boolean useUnmatchedString(String inString) {
        if (fieldsObject_ == null) {
            fieldVector_.addElement(fieldConvert('\0',inString));
        } else {
            fieldVector_.addElement(fieldConvert('\u0001',inString));
        }
        return false;
    }

    /**
     * reads first X (searchBytes_) bytes and makes a vector of 
     * string entries
     */
    protected void loadHeaderLines() {
        int headerLength = 0;
        char ch = '\0';
        char prevChar;
        int tagLength;
        boolean lastChar;
        boolean currChar;
        for (;;) {
            if (headerLength >= searchBytes_ ) {
                break;
            }
            StringBuffer inputLine = new StringBuffer();
            try {
                prevChar = ch;
                ch = getHeaderByte();
                while (Character.isWhitespace(ch) && headerLength < searchBytes_) {
                    ch = getHeaderByte();
                }
                if (headerLength < searchBytes_) {
                    inputLine.append(ch);
                }
                tagLength = 0;
                lastChar = true;
                currChar = true;
                try {
                    while (ch != '\r' && ch != '\n' && tagLength <= maxFieldBuffer_ && headerLength < searchBytes_) {
                        ch = getHeaderByte();
                        currChar = !Character.isWhitespace(ch);
                        if (lastChar || currChar) {
                            inputLine.append(ch);
                            headerLength++;
                            tagLength++;
                        }
                        lastChar = currChar;
                    }
                } finally {
                    for (int i = inputLine.length()-1; i >= 0 ; i--) {
                        if (!Character.isWhitespace(inputLine.charAt(i))) {
                            inputLine.setLength(i+1);
                            break;
                        }
                    }
                    if (inputLine.length() > 0) {
                        inputGetContentsVector_.addElement(inputLine);
                    }
                }
            } catch (IOException ioe) {
                break;
            }
        }
    }

    /**
     * matchLines will take a vector of strings and match them to user
     * entries.  If a string matches, the tokens will be entered into
     * the table.  Any string units not matching will be added to the
     * contents string buffer.
     */
    private void matchLines() {
        fieldVector_.removeAllElements();
        for(int i=0; i < inputGetContentsVector_.size(); i++) {
            String testString = ((StringBuffer)inputGetContentsVector_.
                                         elementAt(i)).toString();
            if (!matchOneLine(testString)) {
                myDocContents_.appendContents(testString + " ");
            }
            textUserEntries_.reset();
        }
    }

    /**
     * matches a single string to user entries.
     */
    private boolean matchOneLine(String inString) {
        int mveNumber = -1; // UDMVE offset
        String checkString = inString.toLowerCase();
        while (textUserEntries_.hasMoreElements()) {
            UDField udf = (UDField)textUserEntries_.nextElement(); 
            String userEntriesString = udf.getPattern().toLowerCase();
            mveNumber++;
            if (checkString.startsWith(userEntriesString)) {
                if (inString.length() != userEntriesString.length()) {
                    String fieldTokens = inString.substring(userEntriesString.length());

                    if (udf.forUDMVE()) {   // convert to an UDMVE entry - User define Multi Valued Entry, Multi-Valued elements
                        if (fieldTokens.length() > entryLength_) {
                            myDocContents_.setUDMVE(mveNumber, fieldTokens.substring(0,entryLength_ - 1));
                        } else {
                            myDocContents_.setUDMVE(mveNumber, fieldTokens);
                        }
                    }

                    if (udf.forIndex()) {   // convert to an index entry lookup from FC
                        saveAsFields(inString, fieldTokens, textUserEntries_.lastFieldName());
                    }
                }
                return true;
            }
        }
        return useUnmatchedString(inString);
    }

    /**
     * saveTo field entries
     */
    protected void saveAsFields(String inString, String fieldTokens, String fieldName) {
        if (fieldsObject_ == null) {
            fieldVector_.addElement(fieldConvert('\0',inString));
        } else {
            byte fieldByte = fieldsObject_.fieldNumber(fieldName);
            if (fieldByte > 1) {
                fieldVector_.addElement(fieldConvert((char)fieldByte,
                                                     fieldTokens));
            }
            if (ServerProperties.fieldsAreContent()) {
                fieldVector_.addElement(fieldConvert('\u0001',
                                                     fieldTokens));
            }
        }
    }

    /**
     * fieldConvert, create a fieldEntry buffer out of the inputs
     */
    protected FieldEntry fieldConvert(char prefix, String inString) {
        char ch;
        StringBuffer sb;
        int len = inString.length();
        sb = new StringBuffer(len + 1);
        for (int i=0; i < len; i++) {
            ch = inString.charAt(i);
            if (!NRUtilities.isAlpha(ch)) {
                ch = ' ';
            }
            try {
                sb.append(ch);
            } catch (Exception e){}
        }
        return new FieldEntry(sb,prefix);
    }

    /**
     * load first x minus charsSoFar already read bytes into myDocContents_
     */
    private void loadStartOfDocument(int charsSoFar) {
        char ch;
        for (int f=charsSoFar; f < contentLength_-1; f++) {
            ch = '\0';
            try {
                ch = getByte(); // ignore EOF is possible
                if (Character.isWhitespace(ch)) {
                    myDocContents_.appendContents(ch);
                    do {
                        ch = getByte(); // ignore EOF is possible
                    } while (Character.isWhitespace(ch));
                }
            } catch (IOException e) { return;}
            myDocContents_.appendContents(ch);
        }
    }

    public StringBuffer getTitle() {
        StringBuffer title_ = new StringBuffer ();
        return title_;
    }

    protected char getHeaderByte() throws IOException,EOFException {
        char ch = doc_.readByte();
        headerSize_++;
        return ch;
    }

    /**
     * get one byte from the stream
     */
    private char getByte() throws IOException,EOFException {
        char ch = doc_.readByte();
        if (NRUtilities.isAlpha(ch)) {
            return ch;
        } 
        return ' ';
    }


    public static void initSearchParse() {
        checkEntries_ = false;
    }

    /*
     * Class Variables.
     */
    protected static UserEntries textUserEntries_ = null;
    protected static boolean checkEntries_ = true;
    protected static Vector inputGetContentsVector_=new Vector();
    protected int searchBytes_=ServerProperties.getMVSearchBytes();
    private StringBuffer inputLineStringBuffer_;
    private int entryLength_=ServerProperties.getUDMVELength();  //User Define Multi Valued Length
}
