package itm.nr.parse;

import itm.nr.invert.Document;
import itm.nr.pdf.PDFParser;
import itm.nr.util.DocContents;
import itm.nr.util.Fields;
import itm.nr.util.Log;
import itm.nr.util.NRUtilities;
import itm.nr.util.UnknownDocTypeException;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * Parser provides a wrapper for the GenericParser.<p>
 *
 * Parser contains and wraps the specific parsers used by Parser to do the work
 * required for each document format.<p>
 * As such, Parser provides functionality needed externally. Its wrapper methods:
 * <ul>
 * <li>open(Document), which the instantiates the appropriate parser,
 * <li>getToken() that returns the next token in the document,
 * <li>breakIntoRecords(RecordList) that breaks up the current record,
 * <li>getContents() that gets a dociment summary, if there is one,
 * <li>setSectionLocation() that sets a new location being parsed,
 * <li>defineToken() that defines the behavior of getToken.
 * <li>close() that cleans out the specific parsers
 * </ul>
 *
 */
public class Parser implements KParser {

  /**
   * Constructs an Parser.  Creates a "null" parser and then following calls to the
   * open() method will instantiate the appropriate parser.
   */
  public Parser() {
    this(null);
  }

  /**
   * Constructs an Parser.  Creates a "null" parser and then following calls to the
   * open() method will instantiate the appropriate parser.  Keeps the pointer to
   * the passed paramater, to be possilby used by this parser or one of the
   * instantiated parser.
   * @param fieldsObject  The Fields object used in section parsing.
   */
  public Parser(Fields fieldsObject)
  {
    fieldsObject_ = fieldsObject;
    parser_ = null;			// no parser
    parserVector_ = new Vector();
    tagMetaVector_ = new Vector();
    hTVector_ = new Vector();
    parserToken_ = new StringBuffer();
    parserNRExpertDepunct_ = new NRExpertDepunct();
  }

  /**
   * Opens a document with the parser matching the document's parser type.
   * @param inDoc                   the document that will be opened.
   * @return                        the document type opened.
   * @exception UnknownDocTypeException if the document type is not recognized.
   * @exception ProtocolException   if there is an error with the protocol for the
   *                                document (i.e. ftp, http, file).
   * @exception IOException         if a data IO exception occures with during
   *                                opening.
   */
  public short open(Document inDoc)
    throws UnknownDocTypeException, ProtocolException, IOException
  {
    close();  // close out contents of any instantiated parser

    // grab the appropriate parser based on the document's type
    short documentType = inDoc.parserType();
    documentType_ = documentType;
    switch (documentType) {
    case 1:
    case 4:
      parser_ = new HTMLAnalyzer(fieldsObject_);
      break;
    case 2:
    case 5:
      parser_ = new TextParser(fieldsObject_);
      break;
    case 3:
      parser_ = new PS_Parser(fieldsObject_);
      break;
    case 6:
      parser_ = new PDFParser();
      break;
    case 7:
      parser_ = new MailParser(fieldsObject_);
      break;
    case 8:
      parser_ = new QuickSParser(fieldsObject_);
      break;
    case 9:
      parser_ = new DOCParser(fieldsObject_);
      break;
    case 10:
      parser_ = new XMLAnalyzer(fieldsObject_);
      break;
    case 11:
      parser_ = new EXCELParser(fieldsObject_);
      break;
    case 12:
      parser_ = new EXCELParser(fieldsObject_);
      break;

    case 13:
      parser_ = new PPTParser(fieldsObject_);
      break;

    default:
      throw new UnknownDocTypeException("Unknown document type: "
                                        + String.valueOf(documentType));
    }

    URLName_ = inDoc.getURL().toString();

    // finally, open the document and return its type
    parser_.open(inDoc.getURL());
    return documentType;
  }

  @Override
  protected void finalize() {
    close();
  }

  /**
   * Called before an Parser object's destructor. Closes and "nulls" the instance of
   * the specific parser.
   */
  public void close() {
    if (null != parser_) {
      parser_.close();
      parser_ = null;
    }

  }

  /**
   * Gets the hash map that maps string names to document types.  The keys are
   * String objects and the values are Integer objects.
   *
   * @return                      the hashtable for converting between strings and
   * document types.
   *
   */
  public static Hashtable getStringToTypeMap() {
    return stringToTypeMap_;
  }

  /**
   * Sets the location to parse.  This is the standard method for positioning a
   * KParser .  It is done by calling the Parser version which calls the
   * GenericParser version.  (see capitalization on -parser-)<p>
   *
   * @param startOffset  The offset in the document
   * @param size         The number of bytes to read
   * @exception IOException  thrown if there is an I/O error
   */

public void setSectionLocation(int startOffset, int size)
      throws IOException {
    if (null == parser_) {
      return;
    }

    // see if the section changes need to reload field stuff
    if (parser_.setSectionLocation(startOffset, size) == true) {
      refreshFields();
    }
  }

  /**
   * This method defines what tokens will be returned by subsequent calls to
   * getToken().  The value is passed on to the specific parser.
   * @param tokenDefinition  the token definition passed to the specific parser
   *
   */
  public void defineToken(int tokenDefinition) {
    if (null == parser_) {
      return;
    }
    parser_.defineToken(tokenDefinition);
  }

  /**
   * Returns a StringBuffer which contains one token as indicated by TaskType.  The
   * StringBuffer has length 0 if the end of the document is reached.  No
   * lexographical changes are assumed. Based on the set task definition.
   * @return   the document's next token, or null if no document is open.
   * @exception IOException  if there was trouble accessing the document.
   */
  public StringBuffer getToken()
      throws IOException {
    try {
      if (null == parser_) {
        return null;
      }
      // don't worry about fields
      if (fieldsObject_ == null) {
        return tokenWithoutField();
      }

      // as postscript tokenizes differently, it has its own getToken
      // postscript no longer deals with fields
      else if (documentType_ == 3) {
        return postscriptToken();
      }

      // if there are returned field tokens, return them
      else if (haveFieldTokens_) {

        parserToken_.setLength(0);

        // check to see when we last returned a FieldN token
        if (!tagMetaVector_.isEmpty()) {
          makeFieldNToken();
          return parserToken_;
        }

        // in this case, all tokens from one meta tag have been returned
        else {

          // get the next tag that was tokenized by meta tag token
          do {

            // if there are no more field tokens, return a regualr token
            if (hTVector_.isEmpty()) {
              haveFieldTokens_ = false;
              break;
            }
            FieldEntry f = (FieldEntry) hTVector_.firstElement();
            fieldNum_ = f.getField();
            tagMetaVector_ = parserNRExpertDepunct_.tokenize(f);
            hTVector_.removeElementAt(0);

          }
          // while loop returns FieldN token if it gets one
          while (tagMetaVector_.isEmpty());

          if (haveFieldTokens_) {
            makeFieldNToken();
            return parserToken_;
          }

        }
      }

      // if there are no more tagged tokens, load any regular tokens
      if (!loadParserVector()) {
        makeFieldOneToken();
      }
    }

    catch (Exception e) {
      Log.log("During Parsing - ",URLName_ + " Is not of correct format!!  Skipped File." ,1);
    }

    return parserToken_;

  }

  /**
   * This private helper method takes the first tagMetaVector token and turns it
   * into a parserToken_ that is returned to the IFilter interface by getToken().
   * It does not add a field character.
   */
  private void makeToken() {
     parserToken_.setLength(0);
     parserToken_.append(tagMetaVector_.firstElement());
     tagMetaVector_.removeElementAt(0);
  }

  /**
   * This private helper method takes the first parserVector token and turns it
   * into a parserToken_ that is returned to the IFilter interface by getToken().
   * It adds a field character of '\u0001' (ASCII 1) to the token to identify it as
   * a normal token.
   */
  private void makeFieldOneToken() {
    try {
      parserToken_.setLength(0);
      parserToken_.append((char) 1);
      parserToken_.append(parserVector_.firstElement());
      parserVector_.removeElementAt(0);
    }
    catch (Exception e) {}
  }

  /**
   * This private helper method takes the first token in tagMetaVector and turns it
   * into a parserToken_ that is returned to the IFilter interface by getToken().
   * It adds a field character of the fieldNum_ to the token to identify the token
   * as having come from a field tag.
   */
  private void makeFieldNToken() {
    try {
      parserToken_.setLength(0);
      parserToken_.append(fieldNum_);
      parserToken_.append(tagMetaVector_.firstElement());
      tagMetaVector_.removeElementAt(0);
    }
    catch (Exception e) {}
  }

  /**
   * This private helper method reloads the parserVector (if necessary). If
   * parserVector already holds tokens, it returns false.  Otherwise it grabs the
   * next tokens from parser_ and feeds those that are not purely alphanumeric to
   * the depunctuating tokenizer, until it has a token ready in parserToken_ or
   * the end of the document is reached; then it returns true.
   *
   * @return Description: false if the parserVector_ already held tokens, true
   * otherwise
   *
   * @exception IOException  if there is an I/O error
   */
  private boolean loadParserVector()
      throws IOException {
    int f, tokLen;

    // load in non-field tokens from parser
    while (parserVector_.isEmpty()) {
      parserToken_.setLength(0);
      parserToken_.append(parser_.getToken());

      // if the length is still 0, the parser_ must have returned EOF
      if ( (tokLen = parserToken_.length()) < 1) {
        return true;
      }

      // expert tokenizer can't handle non-alpha-numeric only strings (e.g. $)
      // if all one token, but not alphanumeric, make it a field one token
      for (f = 0; f < tokLen; ++f) {
        if (!NRUtilities.isAlnum(parserToken_.charAt(f))) {
          parserVector_ = parserNRExpertDepunct_.tokenize(parserToken_);
          if (parserVector_.isEmpty()) {
            break;
          }
          makeFieldOneToken();
          return true;
        }
        // is an alpha numeric string
      } if (f >= tokLen) {
        parserToken_.insert(0, (char) 1);
        return true;
      }

    }

    return false;

  }

  /**
   * Helper method used by getToken().  This assumes the parser is PostScript.<p>
   *
   * PostScript tokens are significantly different than the other parsers, so a
   * different procedure is used.  Returns a StringBuffer which contains one token
   * as indicated by TaskType.  If the end of the document is reach, the
   * StringBuffer is of length 0<p>
   *
   * A token is returned prepended by a '\u0001' so that it shows up in the normal
   * character field.  When a token from the parser splits into multiple tokens,
   * only the first is returned with each execution of getToken.  The remaining
   * tokens are kept in parserVector.
   *
   * When there are no tokens in parserVector, the parser_ (a PostScrip parser) is
   * called to get the next token from the document.
   *
   * @return                 Description: the next token from the document
   * @exception IOException  Description: from getline
   */

  private StringBuffer postscriptToken() throws IOException {
    int f;

    // if there are no tokens ready from the last filtered line
    // of parser_'s output, parse another
    while (parserVector_.isEmpty()) {
      parserToken_.setLength(0);
      parserToken_.append(parser_.getToken());

      // if the length is 0, the parser must have returned EOF
      if (parserToken_.length() < 1) {
        return parserToken_;
      }

      // expert tokenizer can't handle non-alpha-numeric only strings (e.g. $)
      // empty string means it was not alphanumeric
      for (f = 0; f < parserToken_.length(); ++f) {

        // is alphanumeric so leave parserToken_ unchanged
        if (NRUtilities.isAlnum(parserToken_.charAt(f))) {
          continue;
        }
        // not alphanumeric so try tokenizing
        parserVector_ = parserNRExpertDepunct_.tokenize(parserToken_);
        parserToken_.setLength(0);
        // check if there was anything to return
        if (!parserVector_.isEmpty()) {
          parserToken_.append(parserVector_.firstElement());
          parserVector_.removeElementAt(0);
          parserToken_.insert(0, (char) 1);
          return parserToken_;
        }
        // if there was nothing to return, break out of the alpha for loop
        break;
      }   // end loop to check for alphanumeric string

      // not an alphanumeric string, and it tokenized to nothing
      // so setLength of parserToken_ was called to clear it
      if (parserToken_.length() == 0) {      // so this is true
        continue;  // continue to get new line
      }

      // if the string was alphanumeric -- or had been filtered, return it
      parserToken_.insert(0, (char) 1);
      return parserToken_;

    }   // endgetting lines loop

    // return any tokens that were returned to parserVector_
    parserToken_.setLength(0);
    parserToken_.append(parserVector_.firstElement());
    parserVector_.removeElementAt(0);
    parserToken_.insert(0, (char) 1);
    return parserToken_;

  }

  /**
   * Helper method used by getToken() when no Fields object is used.<p>
   *
   * Returns the remaining field tokens first, without field characters; then
   * the next token from the parser, see getNewParserToken().
   * @return    Description: the next token from the document
   * @exception IOException  if there is an I/O error from the parser.
   */
  private StringBuffer tokenWithoutField()
      throws IOException {
    if (haveFieldTokens_) {
      parserToken_.setLength(0);
      if (!tagMetaVector_.isEmpty()) {
        makeToken();
      }
      // get next new tag, or go to default when none left
      else if (hTVector_.isEmpty()) {
        getNewParserToken();
        haveFieldTokens_ = false;

      }
      // in this case, all tokens from one meta tag have been returned
      else {
        FieldEntry f = (FieldEntry) hTVector_.firstElement();
        tagMetaVector_ = parserNRExpertDepunct_.tokenize(f);
        hTVector_.removeElementAt(0);
        if (tagMetaVector_.isEmpty()) {
          return tokenWithoutField();
        }
        makeToken();
      }
    }

    // the normal case
    else {
      getNewParserToken();
    }

    return parserToken_;
  }

  /**
   * Puts the next token into parserToken_: a token left in parserVector_ from
   * earlier filtering, or else the next token from the parser, tokenized if it
   * is not purely alphanumeric.  parserToken_ is left empty at the end of the
   * document.
   *
   * @exception IOException  if there is an I/O error from the parser.
   */

  private void getNewParserToken()
      throws IOException {
    int f;

    // if there are no tokens ready from the last filtered line
    // of parser_'s output, parse another
    while (parserVector_.isEmpty()) {
      parserToken_.setLength(0);
      parserToken_.append(parser_.getToken());

      // if the length is 0, the parser must have returned EOF
      if (parserToken_.length() < 1) {
        return;
      }

      // expert tokenizer can't handle non-alpha-numeric only strings (e.g. $)
      // empty string means it was not alphanumeric
      for (f = 0; f < parserToken_.length(); ++f) {

        // is alphanumeric so leave parserToken_ unchanged
        if (NRUtilities.isAlnum(parserToken_.charAt(f))) {
          continue;
        }

        // not alphanumeric so try tokenizing
        parserVector_ = parserNRExpertDepunct_.tokenize(parserToken_);
        parserToken_.setLength(0);

        // check if there was anything to return
        if (!parserVector_.isEmpty()) {
          parserToken_.append(parserVector_.firstElement());
          parserVector_.removeElementAt(0);
          return;
        }

        // if there was nothing to return, break out of the alpha for loop
        break;
      }   // end loop to check for alphanumeric string

      // not an alphanumeric string, and it may tokenized to nothing
      // so setLength of parserToken_ was called to clear it
      if (parserToken_.length() == 0) {      // so this is true
        continue;  // continue to get new line
      }

      // if the string was alphanumeric -- or had been filtered, return it
      return;

    }   // end getting lines loop

    // return any tokens that were returned to parserVector_
    parserToken_.setLength(0);
    parserToken_.append(parserVector_.firstElement());
    parserVector_.removeElementAt(0);

  }

  /**
   * Fills the RecordList with records (Record objects) which enumerate each
   * section of the document, as the specific parser defines them.
   *
   * @param rl              the RecordList to fill in with records
   * @exception IOException if there was an error accessing the document.
   */
  public void breakIntoRecords(RecordList rl)
      throws IOException {
    if (null == parser_) {
      return;
    }
    parser_.breakIntoRecords(rl.getRecordDefinition(), rl);
  }

  /**
   * Return a DocContents from parser_, kind of like getContents() does in
   * GenericParser.<p>
   *
   *
   * As part of getting the DocContents, the first segment of
   * of the document is set as the section location.
   * @return                 Description: the DocContents object, or null if no
   * document is open
   * @exception IOException  Description: if there was trouble accessing the doc
   */
  public DocContents getContents() throws IOException {
    if (null == parser_) {
      return null;
    }

    // set the section as beginning of every document
    setSectionLocation(0, 10000);
    DocContents dc = parser_.getContents();
    refreshFields();
    return dc;
  }

  /**
   * A helper method used by getContents() and setSectionLocation().  Reloads the
   * prepared field entries from the parser.
   */
  private void refreshFields() {
    hTVector_ = parser_.getPreparedFields();
    haveFieldTokens_ = (!hTVector_.isEmpty());
  }

  // member variables
  private static String URLName_ = null;
  private char fieldNum_ = 0;      // field character of last field tag token
  private GenericParser parser_;   // the document parser
  private Vector parserVector_ = null;   // a vector of tokens ready to be returned
  private Vector tagMetaVector_ = null;   // tokenized token from meta tag
  private Vector hTVector_ = null;     // for extracting and holding field tags
  private boolean haveFieldTokens_;      // NOT during filling of hTVector
  private short documentType_;   // the document's type, for PostScript
  private StringBuffer parserToken_ = null;   // store token returned to user
  private NRExpertDepunct parserNRExpertDepunct_ = null;   // filters words from non-words
  private Fields fieldsObject_;    // in case generic parser needs split fields

  // map of the document type names to integer values
  private static Hashtable stringToTypeMap_ = new Hashtable();
  static {
    stringToTypeMap_.put("Text", new Integer(2));
    stringToTypeMap_.put("HTML", new Integer(1));
    stringToTypeMap_.put("Postscript", new Integer(3));
    stringToTypeMap_.put("Server-side HTML",
                         new Integer(4));
    stringToTypeMap_.put("DigitalPaper", new Integer(5));
    stringToTypeMap_.put("Acrobat PDF", new Integer(6));
    stringToTypeMap_.put("E-mail messages", new Integer(7));
    stringToTypeMap_.put("QuickStream", new Integer(8));
    stringToTypeMap_.put("XML Document", new Integer(10));
    stringToTypeMap_.put("Word Document", new Integer(9));
    stringToTypeMap_.put("EXCEL Document", new Integer(11));
    stringToTypeMap_.put("EXCEL Workbook", new Integer(12));

    stringToTypeMap_.put("PowerPoint Document", new Integer(13));

  }

}
