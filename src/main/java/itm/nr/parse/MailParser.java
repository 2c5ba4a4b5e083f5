package itm.nr.parse;

import itm.nr.catalog.NRIndex;
import itm.nr.catalog.NRIndexCatalog;
import itm.nr.util.DocContents;
import itm.nr.util.Fields;
import itm.nr.util.Record;

import java.io.EOFException;
import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * Parses mail files, breaking them into records at 'From ' lines.
 * It does not "decode" attachments.
 */ 
public class MailParser extends TextParser {

  /** Create a MailParser */
  public MailParser(Fields fieldsObject) {
    // Hands the Fields object to TextParser, which keeps it as fieldsObject_ for use in
    // getContents.
    super(fieldsObject);
  }
  
  /**
   * Goes through the file and creates a record for each object
   * found between 'From ' tags.
   */
  @Override
  public void breakIntoRecords(int recordDefinition,
  		                         RecordList rl)
      throws IOException {
    // recStart is the offset of the record being built; it begins at 0 so text before the first
    // 'From ' line forms a record of its own.
    int recStart = 0;
    int lineStart = 0;
    String line;
    
    //skip the first line
    readLine();

    try {
    //get a line at a time, 
      while (true) {
        // Taken before readLine so lineStart marks where the 'From ' line itself begins.
        lineStart = doc_.getPosition();
        line = readLine();
        if (line == null) {
        	// End of input is turned into an exception so the loop and the final record share the
        	// catch block below.
        	throw new EOFException();
        }
        if (line.startsWith(START_INDICATOR)) {
          // The record so far ends at this 'From ' line, and the next record starts one byte
          // before it.
          newRecord(rl, recStart, lineStart);
          recStart = lineStart - 1;
        }
     }
    } catch (IOException ioe) {

      // A record is written only when bytes remain after the last 'From ' line; a file with no
      // lines after the first rethrows.
      if (lineStart > recStart) {
        newRecord(rl, recStart, lineStart);
      } else {
        throw ioe;
      }
    }
  }

  /* (non-Javadoc)
   * @see TextParser#getContents()
   */
  @Override
  public DocContents getContents() throws IOException {
    DocContents d = super.getContents();

    // Only field numbers above 1 are copied into the "__ANY__" field, so every such term can also
    // be found under that field.
    byte b = fieldsObject_ == null ? 0 : fieldsObject_.fieldNumber("__ANY__");

    if(b > 1) {
      // The size is read once because the loop appends to the vector it walks; new entries are not
      // visited again.
      int vLen = fieldVector_.size();
      for(int i = 0; i < vLen; i++) {
        FieldEntry fe = (FieldEntry) fieldVector_.elementAt(i);

        if(fe.getField() > 1) {
          fieldVector_.addElement(new FieldEntry(fe.getTerms(), (char) b));
        }
      }
    }

    return d;
  }
  
  /**
   * Gets header lines one at a time.  
   * There are four conditions under which it will stop.
   *
   * 1) Stops when it reaching searchBytes_
   *
   * 2) Ends on LFLF, LFCR, CRCR
   *
   * 3) If the field is larger than maxFieldBuffer_ it just ends the field
   *
   * 4) IOExceptions cause the remainder of the file to be abandoned
   *
   */
   @Override
   protected void loadHeaderLines() {
     int headerLength = 0;
    char ch = '\0';
    StringBuffer inputLine = null;
    while (headerLength < searchBytes_) {
      boolean continuation = false;
      inputLine = new StringBuffer();
      try {
        char prevChar = ch;
        // Leading white space is skipped here; a blank line between headers ends the header block,
        // and a line that starts with white space continues the one before it.
        while (Character.isSpace(ch = getHeaderByte()) &&
              headerLength < searchBytes_) {
          // Check for the LFLF, LFCR, or CRCR
          if (ch == '\n' &&
              prevChar == '\n' ||
              ch == '\r' &&
              (prevChar == '\n' ||
              prevChar == '\r')) {

            return;
          } else
            if ((ch == ' ' || ch == '\t') &&
                (prevChar == '\n' || prevChar == '\r')) {
            // This is a continuation.  Done this way to avoid breaking up message text
            // that is indented.
            continuation = true;
          }
        }
        // Stick the character in the inputLine StringBuffer
        if (headerLength < searchBytes_) {
          inputLine.append(ch);
        }
        int tagLength = 0;
        boolean lastChar = true;
        boolean currChar = true;
        // Runs of white space inside a line are shrunk to one character: a space is kept only when
        // the character before it was not a space. For "a   b" this keeps "a b".
        try {
          while (ch != '\r' && ch != '\n' &&
                 tagLength <= maxFieldBuffer_ &&
                 headerLength < searchBytes_) {
            ch = getHeaderByte();
            currChar = !Character.isSpace(ch);
            if(lastChar || currChar) {
              inputLine.append(ch);
              headerLength++;
              tagLength++;
            }
            lastChar = currChar;
          }
        } catch (Throwable e) {
          // Strip off the trailing white space
          for (int i = inputLine.length() - 1; i >= 0; i--) {
            if (!Character.isSpace(inputLine.charAt(i))) {
              inputLine.setLength(i + 1);
              break;
            }
          }
          if (inputLine.length() > 0) {
            if (continuation) {
              // A continuation with no earlier line raises NoSuchElementException, and the text is
              // then added as a new line.
              try {
                StringBuffer last =
                    (StringBuffer) inputGetContentsVector_.lastElement();
                last.append(" ");
                for (int i = 0; i < inputLine.length(); i++) {
                  last.append(inputLine.charAt(i));
                }
                inputGetContentsVector_.setElementAt(last,
                  inputGetContentsVector_.size() - 1);
              } catch (NoSuchElementException nsee) {
                inputGetContentsVector_.addElement(inputLine);
              }
            } else {
              inputGetContentsVector_.addElement(inputLine);
            }
          }
          throw e;
        }
        // Strip off the trailing white space
        for (int i = inputLine.length() - 1; i >= 0; i--) {
          if (!Character.isSpace(inputLine.charAt(i))) {
            inputLine.setLength(i + 1);
            break;
          }
        }
        if (inputLine.length() > 0) {
          if (continuation) {
            try {
              StringBuffer last =
                  (StringBuffer) inputGetContentsVector_.lastElement();
              last.append(" ");
              for (int i = 0; i < inputLine.length(); i++) {
                last.append(inputLine.charAt(i));
              }
              inputGetContentsVector_.setElementAt(last,
                inputGetContentsVector_.size() - 1);
            } catch (NoSuchElementException nsee) {
              inputGetContentsVector_.addElement(inputLine);
            }
          } else {
            inputGetContentsVector_.addElement(inputLine);
          }
        }
      } catch (IOException e) {

        // A read error ends the header scan without an error, so the headers already gathered are
        // kept.
        return;
      }
    }
  }  

  /**
   * Sets the location of a section of the document and, when the section
   * does not start at the beginning, gets its contents.
   * 
   * @param startOffset the byte the section starts.
   * @param size the number of bytes in the section.
   * 
   * @return true if the contents were reloaded, otherwise the result of
   * the superclass.
   * 
   * @throws IOException if reading the document fails.
   */  
  @Override
  public boolean setSectionLocation(int startOffset, int size)
      throws IOException {
    boolean newDoc = super.setSectionLocation(startOffset, size);
    
    // Contents are reloaded for every section after the first, and the caller is told the document
    // is new.
    if(startOffset > 0){
    	getContents();
    	// reading the contents moved the reader: back to the start of the section
    	super.setSectionLocation(startOffset, size);
    	newDoc = true;
    }
    
    return newDoc;
  }
    
  /**
   * Loads user entries.
   * Overridden here to turn off full checking and to load the
   * "Mail" user entries from the inverting index's path.
   */  
  @Override
  protected void loadUserEntries(){
    try {
    	// The catch body is empty, so on an IOException textUserEntries_ keeps its earlier value.
    	checkEntries_ = false;
      NRIndex nri = NRIndexCatalog.getNRIC().getInvertingNRIndex();
    	textUserEntries_ = new UserEntries(nri.getPath(),"Mail");
    } catch (IOException ioe){
    }
  }  

  /**
   * Called when a string cannot be matched.  
   * In this class, it breaks the string up if possible into a header/field value
   * pair and sends these as fields if they qualify as such.  If they do not, then 
   * the string is handled by the superclass.
   *
   * @param inString   the unmatched text.
   * 
   * @return true if the string was used, false otherwise.
   * 
   */
  @Override
  protected boolean useUnmatchedString(String inString) {
    // A line is treated as a header only when headerBreak finds a valid colon; anything else goes
    // to the superclass.
    int loc = headerBreak(inString);
    if (loc < 0){
      return super.useUnmatchedString(inString);
    } else {
      String name = inString.substring(0, loc);
      // The value starts right after the colon, so any space that follows the colon stays in it.
      String content = inString.substring(loc + 1);
      saveAsFields(inString, content, name);
      return true;
    }
  }

  /**
   * Identify a line as a header line by looking for a colon.
   * @param inString the string to break and identify
   * @return the location of the colon if it is a header line, -1 otherwise.
   */
  private int headerBreak(String inString) {
    int loc = inString.indexOf(":");
    // If:
    //    1) theres no colon on the line
    //    2) The colon is the first character
    //    3) The name contains a space or control character
    //  Then:
    //    -- The line is not a field tag
    if (loc == 0){
      loc = -1;
    }
    if(loc > -1) {
      for(int i = 0; i < loc; i++) {
        // A character below 33, a space or a control character, in the name means the line is body
        // text such as "Re: x" in a sentence.
        if(inString.charAt(i) < 33) {
          loc = -1;

          return loc;
        }
      }

      return loc;
    } else {
      return loc;
    }

  }
  
  /**
   * Creates a new record and puts it in the record list.
   * 
   * @param rl the RecordList to be added to.
   * @param recStart the start of the record.
   * @param curloc the location of the end of the record. 
   */
  private void newRecord(RecordList rl, int recStart, int curloc) {
    Record r = new Record();
    r.sectionOffset_ = recStart;
    // The size stops one byte short of curloc, which leaves out the byte at curloc - 1 that comes
    // just before the next 'From ' line.
    r.size = curloc - recStart - 1;
    rl.addRecord(r);
  }
  
	/**
	 * Reads a single line of the document, including its line
	 * terminator, and returns it as a string.
   * 
   * @return the line that read as a string.
   * 
   * @throws IOException if bad things happen to on I/O.
	 */
  private String readLine() throws IOException {
    inputBuf_.setLength(0);
    // A byte that was read ahead but not used by the last call is used first, so a lone CR does
    // not lose the byte after it.
    if(!byteRead_) {
      currentByte = doc_.readByte();
    }

    if(currentByte == -1) {
      throw new EOFException();
    }

    // CR, LF and CRLF are all accepted as line ends, and the ending is kept in the returned
    // string.
    while(currentByte != 13 && currentByte != 10) {
      inputBuf_.append((char) currentByte);
      currentByte = doc_.readByte();
      if(currentByte == -1) {
        // At end of input the -1 is kept, so the next call throws EOFException.
        byteRead_ = true;

        return inputBuf_.toString();
      }
    }
    if(currentByte == 13) {
      inputBuf_.append((char) currentByte);
      currentByte = doc_.readByte();
    }

    if(currentByte == 10) {
      inputBuf_.append((char) currentByte);
      byteRead_ = false;
    } else {
      byteRead_ = true;
    }

    return inputBuf_.toString();
  }
		
  /**
   * Contains the current buffer for when a line is read from the file.
   */
  private StringBuffer inputBuf_ = new StringBuffer();

  /**
   * Contains the current byte being read from the buffer
   */
  private int currentByte;
  
  /**
   * True when the next byte has already been read into currentByte,
   * false otherwise.
   */
  private boolean byteRead_;

  /**
   * The string that represents the begining of a 
   * new mail record.
   */
  private final static String START_INDICATOR = "From ";

}
