package itm.nr.parse;

import itm.nr.util.DocContents;
import itm.nr.util.Fields;
import itm.nr.util.Record;
import itm.nr.util.ServerProperties;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

/**
 * Performs basic parsing of a QuicStream.  Tokens are separated by whitespace,
 * and characters are filtered through the CharConversionTable.
 */
public class QuickSParser extends GenericParser
{
  /**
   * Constructs a QuickSParser object.<p>
   *
   * @param fieldsObject  the Fieldobject object used or other parsers
   */
  public QuickSParser(Fields fieldsObject)
  {
    super(fieldsObject);
  }

  /**
   * Sets the location to parse.  The part of a section that lies within the
   * header is skipped.<p>
   *
   * @param startOffset  the section start location, in bytes
   * @param size         the length of the section, in bytes
   * @return             always false
   * @exception IOException  bad section fields or reading from document stream
   */
  @Override
  public boolean setSectionLocation(int startOffset, int size)
      throws IOException
  {
    // if the section ends within the header
    if (startOffset+size < headerSize_) {

      // cause location to beginning of file and length set to 0, not length
      super.setSectionLocation(startOffset, 0);
    }
    // if the section starts within the header, start after the header
    else if (startOffset < headerSize_) {
      int newSize = size - (headerSize_ - startOffset);
      super.setSectionLocation(headerSize_, newSize);
    }
    else {
      super.setSectionLocation(startOffset, size);
    }

    return false;
  }

  /**
   * Gets the token from the document, including QuickStream control marks (>, etc.).
   *
   * For now, it does not cache, or support field filtering.<p>
   *
   * Within this method, anything thrown inside is caught and the token read
   * so far is returned.
   * @return                 a token from the document
   * @exception IOException  declared for the parser interface.
   */
  @Override
  public StringBuffer getToken()
      throws IOException
  {
    token_.setLength(0);
    if (countChar_ >= size_) { return token_; }

    // process bytes from the document until a word is found
    char ch = ' ';
    try {
      ch = getByte();
      ++countChar_;

      // find start of a token (where not whitespace)
      while (Character.isWhitespace(ch) && countChar_ < size_) {
        ch = getByte();
        ++countChar_;
      }

      // read until whitespace read
      while (!Character.isWhitespace(ch) && countChar_ < size_) {
        if (token_.length() < 62) {
          token_.append(ch);
        }
        ch = getByte();
        ++countChar_;
      }
    }
    // end of document reached, so return what's in the token
    catch (EOFException eof) {
      if (countChar_ == size_ && !Character.isWhitespace(ch)
          && token_.length() < 62) {
        token_.append(ch);
      }
      return token_;
    }
    // other error, so return what's in the token
    catch (Throwable e) {
      if (countChar_ == size_ && !Character.isWhitespace(ch)
          && token_.length() < 62) {
        token_.append(ch);
      }
      return token_;
    }
    // no exceptions, but the last byte was not whitespace so return what's in
    // the token as last token of document
    if (countChar_ == size_ && !Character.isWhitespace(ch)
        && token_.length() < 62) {
      token_.append(ch);
    }
    
    // normal case -- token is a full word
    return token_;

  }

  /**
  * Adds the whole document as a single record.<p>
   *
  * QuickStream does not even recognize ssections of documents
  * @param recordDefinition ignored
  * @param rl               the RecordList to add the record to.
   * */
  @Override
  public void breakIntoRecords(int recordDefinition, RecordList rl)
    throws IOException
  {

    Record rec = new Record();
    rec.sectionOffset_ = 0;
    rec.size = doc_.getDocumentSize();
    rl.addRecord(rec);

  }

  /**
   * Loads the contents from the document.<p>
   *
   * Clears the existing contents, then loads them with the characters from
   * the start of the document, collapsing runs of whitespace.
   * @return                 the contents
   * @exception IOException  Description: if there is an I/O error
   */

  @Override
  public DocContents getContents() throws IOException
  {
    myDocContents_.clear();

    int contentRead = 0;

    // Appends the beginning of the summary to the summary.
    loadStartOfDocument(contentRead);

    return myDocContents_;
  }

  private void loadStartOfDocument(int charsSoFar)
  {
    for(int f = charsSoFar; f<contentLength_-1; ++f)
    {
      char ch = 0;
      try {
        ch = getByte();

        // skip multiple white spaces in text
        if(Character.isWhitespace(ch)) {
          myDocContents_.appendContents(ch);

          // pick up any new character and exit
          do {
            ch = getByte();
          } while(Character.isWhitespace(ch));
        }
      }
      catch(IOException ioe) { break; }

      myDocContents_.appendContents(ch);
    }
  }

  /**
   * Returns an empty title; QuickStream documents provide none.
   */
  public StringBuffer getTitle() {

    StringBuffer title_ = new StringBuffer();
    return title_;

  }

  /**
   * Method to filter characters.  Reads one character from the document; two
   * null characters in a row give a space.  Non-control ASCII characters are
   * passed through the CharConversionTable.  Control characters and characters
   * above 0x7F are returned as spaces.
   */
  private char getByte()
    throws IOException, EOFException
  {
    char ch = (char) doc_.readByte();

    if (ch == '\u0000') {
      ch = (char) doc_.readByte();
      if (ch == '\u0000') {
        return ' ';
      }
    }

    // high-order ASCII causes space to be returned
    if (ch > '\u007F' || isControl(ch)) { return ' '; }

    else return CharConversionTable.convertChar(ch);
  }

  /** Differentiates between "real" control characters and part of a token.
    * @param ch the character to check
    * @return true if this character is a "real" control character, false otherwise.
  */
  private boolean isControl(char ch) {
    return ch < ' ' && ch != '\r' && ch != '\n' && ch != '\t';
  }

  // member variables
  protected static Vector inputGetContentsVector_ = new Vector();
  protected int searchBytes_ = ServerProperties.getMVSearchBytes();
  private StringBuffer inputLineStringBuffer_;
  private int entryLength_ = ServerProperties.getUDMVELength();

} // of QuickSParser class
