package itm.nr.parse;

import itm.nr.util.DocContents;
import itm.nr.util.Fields;
import itm.nr.util.NRUtilities;
import itm.nr.util.Record;

import java.io.EOFException;
import java.io.IOException;

/**
 * PS_Parser is the actual parser for PostScript documents.  It skips the
 * PostScript definitions, brackets and comments and returns the text found
 * between parentheses as tokens.
 *
 */
public class PS_Parser extends GenericParser {

  /**
   * Constructor for PS_Parser.
   *
   *
   */
  public PS_Parser() {}
  /**
   * Constructor for PS_Parser.
   *
   * @param fieldsObject Description: Fields object; not used by this parser.
   *
   */
  public PS_Parser(Fields fieldsObject) {}

  /**
   * This method reads a PostScript document to its end and stores the whole
   * document as a single record in the passed-in RecordList.
   *
   * @param recordDefinition Description: The record defition as an enumerated
   * integer.
   *
   * @param rl Description: The RecordList that is built up.
   *
   * @exception IOException  Something bad happened while doing file I/O.
   *
   */
  @Override
  public void breakIntoRecords(int recordDefinition, RecordList rl)
      throws IOException {

    String newFileLine = null;
    char previousChar = '\0';
    char ch = '\0';
    int offset = 0;
    int countBytes = 0;
    int countNewLn = 0;
    boolean validChars = false;
    boolean paragraph = false;
    Record rec = new Record();

    rec.sectionOffset_ = offset;

    double crrntBayteX = 0;
    double xByte = 0;

    try {
      previousChar = '\0';

      for (; ; ) {
        try {
          ch = (char) doc_.readByte();
          countBytes++;
        }

        catch (EOFException e) {
          // The single record is added only at end of file, so an IOException other than EOF
          // leaves the list without a record.
          rl.addRecord(rec);
          break;
        }

        // Every byte read advances the size, but the final value comes from countBytes after the
        // loop; both measure the whole document, read from offset 0.
        rec.size = doc_.getPosition() - offset;
        previousChar = ch;
      }

    }

    catch (IOException e) {}

    rec.size = countBytes;

  }

  /**
   * Returns a pointer to a StringBuffer which contains the next token of the
   * PostScript text.  The StringBuffer will have length 0 if the end of the
   * document is reached.  The token is converted to lowercase.
   *
   * @return The next token, or a new StringBuffer object with length 0 if the end
   * of the document is reached.
   *
   */
  @Override
  public StringBuffer getToken() {

    String testReturned = "";
    int noLn = 0;
    boolean newLine = false;
    // Tokens come only from parenthesised strings. Definitions (/), comments (%) and brace blocks
    // are read past, and flgNormaLine stays false while one is being skipped.
    while (!textPostScrEOF_) {
      if (trueText_ == true) {
        try {
          str = breakTextLineIntoToken();
          // A token is returned while text mode is still on, or when it is not empty; an empty
          // token from a closed string goes back to scanning.
          if (trueText_ == true || str.length() > 0) {
            return str;
          }
        }

        catch (Exception m) {}
      }
      try {
        ch = Character.toLowerCase( (char) (doc_.readByte()));
        tempA = tempB;
        tempB = ch;
        countChar_++;

      }
      catch (EOFException EOF) {
        newLine = false;
        textPostScrEOF_ = true;
        str = new StringBuffer();
        break;
      }
      catch (IOException e) {}

      if (ch == '\t' && flgNormaLine == true) {
        continue;
      }
      if (ch == '/' && flgNormaLine == true) { //start of tag
        flgNormaLine = false;
        readEndSlashDef();
        nrOpenedBrakets = 0;
      }

      if (ch == '%' && flgNormaLine == true) {
        flgNormaLine = false;
        readToEndOfLine();
        continue;
      } //to end of line comment %endprolog
      // Opening a string blanks both lookahead chars, so the prior PostScript text cannot join the
      // first token.
      if (ch == '(' && trueText_ == false && flgNormaLine == true) {

        tempB = ' ';

        tempA = tempB;

        trueText_ = true;
        noLn++;
      }

    }
    return str;

  }

  /**
   * Helper method.  Makes a token from a line of text found between
   * parentheses.<p>
   *
   * Assumes:<br>
   *
   * a) the input starts in document text<br>
   * b) the inputStringBuffer has a null tempB or tempA
   *
   * @return Description: The first token on the line
   *
   * @exception Exception Description: as input.
   *
   */
  private StringBuffer breakTextLineIntoToken() throws Exception {
    int flagNewLine = 10;
    int falseToken = 0;
    int trueSlash = 0;
    int contSlash = 0;
    char ch = ' ';
    char tempFinalLine = ' ';

    boolean validChars = false;

    str = new StringBuffer();

    // A whole section that lies inside the header is given size 0, so nothing from the header is
    // read; for example, with a header of 100 bytes, start 40 and size 200 become start 100 and
    // size 140.
    while (flagNewLine == 10) {
      try {
        ch = Character.toLowerCase( (char) (doc_.readByte()));
        countChar_++;
        falseToken++;

        if (ch == '\t') {
          continue;
        }

        // skips an escape sequence such as \32 followed by one more character
        if ((trueSlash == 1 && ch != '3') || (trueSlash == 2 && ch != '2')) {
          trueSlash = 0;
        }
        if (ch == '\134') {
          ch = ' ';
          ++trueSlash;
        }
        if (ch == '3' && trueSlash == 1) {
          ch = ' ';
          ++trueSlash;
        }
        if (ch == '2' && trueSlash == 2) {
          ch = ' ';
          ++trueSlash;
        }
        // The fourth stage blanks one more non-space, non-backslash char; a later non-space then
        // resets trueSlash to 0 so normal token ends apply again.
        if (ch != '\134' & ch != ' ' & trueSlash == 3) {
          ch = ' ';
          ++trueSlash;
        }
        if (ch != ' ' && trueSlash == 4) {
          trueSlash = 0;
        }

        // A space as the third char, right after "n" then "c", ends the string at once with an
        // empty token, so the caller leaves text mode.
        if (tempA == 'n' && tempB == 'c' && ch == ' ' && falseToken == 3) {
          trueText_ = false;
          flagNewLine = 0;
          return new StringBuffer();
        }
        // The text "laserwriter" read as the first chars of a parenthesised string ends the string
        // early and yields an empty token, so the caller leaves text mode.
        if (falseToken == 12 && str.toString().equals("laserwriter".toString())) {
          trueText_ = false;
          flagNewLine = 0;
          return new StringBuffer();
        }

        tempA = tempB;
        tempB = ch;

      }
      catch (EOFException e) {
        trueText_ = false;
        textPostScrEOF_ = true;
        return new StringBuffer();
      }
      catch (IOException e) {}

      // A closing parenthesis ends text mode; the char held in tempA is appended after trailing .
      // , - : ; have been turned into a space.
      if (ch == ')' && flagNewLine == 10) {
        flagNewLine = 0;
        tempFinalLine = ' ';
        trueText_ = false;
        if (tempA == '.' || tempA == ',' || tempA == '-' || tempA == ':' ||
            tempA == ';') {
          tempA = ' ';
        }
        tempFinalLine = tempA;
        str.append(tempFinalLine);
        return str;
      }

      if (str.length() == 0) {

        // Only a first character that is neither punctuation nor a space can start a token;
        // anything else is read past while str stays empty.
        if (tempA != '\'' && tempA != '*' && tempA != '"' && tempA != '.' &&
            tempA != ',' && tempA != ':' && tempA != ';' && tempA != '(' &&
            tempA != ')' && tempA != '/' && tempA != '+' && tempA != '-' &&
            tempA != '_' && tempA != '%' && tempA != '='
            && tempA != '{' && tempA != '}' && tempA != '[' && tempA != ']' &&
            tempA != ' ') {

          if (tempB == '\'' || tempB == '*' || tempB == '"' || tempB == ',' ||
              tempB == ':' || tempB == ';'
              || tempA == '/' || tempB == '+' || tempB == '=' || tempB == '%' ||
              tempB == '[' || tempB == ']' || tempB == ' ') {
            tempB = ' ';
            str.append(tempA);

            if (trueSlash == 0) {
              return str;
            }

          }
          str.append(tempA);

        } // end if(e1

        continue;
      } //if(str.length()==0
      else {

        if (str.length() >= 1) {

          if (tempB == '*' || tempB == '"' || tempB == '\n' || tempB == ',' ||
              tempB == ':' || tempB == ';' ||
              tempB == '+' || tempB == '=' || tempA == '{' || tempA == '}' ||
              tempB == '%' || tempB == '[' || tempB == ']' ||
              tempB == '?' || tempB == '!' || tempB == '#' || tempB == '^' ||
              tempB == '|')
          {
            tempB = ' ';
          }
          if (tempA == ' ' && trueSlash == 0) {
            return str;
          }
          if (NRUtilities.isAlnum(tempB) && (tempA == '\''
                || (char)tempA == '-' || (char)tempA == '_' || (char)tempA == '.'))
          {

               str.append(tempA);
               continue;
          }

          if (NRUtilities.isAlnum(tempA)) {
            if ((char)tempB != '-' && (char)tempB != '_' &&
                (char)tempB != '.') {

              if (tempB == ' ') { //last end point

                str.append(tempA);

                if (trueSlash == 0) {
                  return str;
                }
              }

              if (NRUtilities.isAlnum(tempB)) { //end point
                str.append(tempA);
                continue;
              }
              else {
                str.append(tempA);
                continue;
              }

            }
            else {
              str.append(tempA);
              continue;
            }
          }

          else if (tempA == '-' && tempB == '-' || tempA == '_' && tempB == '_' ||
                   tempA == '.' && tempB == '.')
          {
            continue;
          }

          else if ( ( (tempB == '-') || (tempB == '_') || (tempB == '.')) &&
                   NRUtilities.isAlnum(tempB)) {

            str.append(tempA);
            continue;
          }

          else if (NRUtilities.isPunct(tempA)) { //advance to next character

            if (NRUtilities.isAlnum(tempB)) {
              str.append(tempA);
              continue;
            }
            else {
              if (trueSlash == 0) {
                return str;
              }
            }
          }
          else {
            continue;
          }

        }

      }

    } // while (flagNewLine==10)

    // Once the count reaches size_ - 1, the parser sets the end flag and returns the marker
    // "%%trailer", and getToken stops reading.
    if (countChar_ >= this.size_ - 1) {
      trueText_ = false;
      str = new StringBuffer("%%trailer");
      textPostScrEOF_ = true;
    }

    return str;

  }

  /**
   * Helper method.  Reads to the end of a PostScript definition
   *
   *
   */
  private void readEndSlashDef() {

    int charsPerLine = 0;
    str = new StringBuffer();

    while (flgNormaLine != true) {
      try {
        ch = Character.toLowerCase( (char) (doc_.readByte()));
        countChar_++;
        charsPerLine++;

        if (countChar_ >= this.size_ - 1) {
          str = new StringBuffer();
          textPostScrEOF_ = true;
          flgNormaLine = true;
        }
        if (ch == '\t') {
          continue;
        }
      }
      catch (EOFException EOF) {

        flgNormaLine = true;
        textPostScrEOF_ = true;
        str = new StringBuffer();
        break;
      }
      catch (IOException e) {}

      // The 2047-char cap ends the skip even if the line has no end, so a long line cannot hold
      // the parser in this loop.
      if (ch == '\n' || ch == '\n' || ch == '\f' || ch ==
          '\r' || charsPerLine > 2047) {
        flgNormaLine = true;
      }
      // A brace inside a definition is skipped to its matching close; the depth counter starts at
      // 1 for the brace already read.
      if (ch == '{') {
        nrOpenedBrakets = 1;
        readCloseBraket();
      }
    } //(!flgNormaLine)

  }

  /**
   * Helper method.  Reads from an open braket '{' to a closing braket '}'
   *
   *
   */
  private void readCloseBraket() {

    while (nrOpenedBrakets > 0) {
      try {
        ch = Character.toLowerCase( (char) (doc_.readByte()));
        countChar_++;

        // The byte budget set by size_ - 1 stops the skip even when a brace is never closed.
        if (countChar_ >= this.size_ - 1) {
          str = new StringBuffer();
          textPostScrEOF_ = true;
          flgNormaLine = true;
          return;

        }
        if (ch == '\t') {
          continue;
        }
      }
      catch (EOFException EOF) {

        nrOpenedBrakets = 0;
        flgNormaLine = true;
        textPostScrEOF_ = true;
        str = new StringBuffer();
        return;
      }
      catch (IOException e) {}

      if (ch == '{') {
        nrOpenedBrakets++;
      }
      if (ch == '}') {
        nrOpenedBrakets--;
      }

    } //while(nrOpenedBrakets >0)

  }

  /**
   * Helper method.  Reads to end of the current line.  This happens when a comment
   * is encountered in the document.
   *
   */
  private void readToEndOfLine() {
    int charsPerLine = 0;

    while (flgNormaLine != true) {
      try {
        ch = Character.toLowerCase( (char) (doc_.readByte()));
        countChar_++;
        charsPerLine++;

        if (countChar_ >= this.size_ - 1) {
          str = new StringBuffer();
          textPostScrEOF_ = true;
          flgNormaLine = true;
          return;
        }

        if (ch == '\t') {
          continue;
        }

      }
      catch (EOFException EOF) {

        flgNormaLine = true;
        textPostScrEOF_ = true;
        str = new StringBuffer();
        break;
      }
      catch (IOException e) {}

      if (ch == '\n' || ch == '\n' || ch == '\f' || ch ==
          '\r' || charsPerLine > 2047) {
        flgNormaLine = true;
      }
      if (ch == '{') {
        nrOpenedBrakets = 1;
        readCloseBraket();

      }
    }

  }

  /*
   * Returns a new, empty DocContents object; PostScript documents provide no
   * summary.
   *
   *
   */
  @Override
  public DocContents getContents() {
    DocContents contentObject = new DocContents();
    return contentObject;
  }

  private int returningContentsCounter = 0;
  private boolean flagVersAdobe_2 = false;
  private boolean trueText_ = false;
  private boolean flagEndFile;

  public char ch;
  public char tempA;
  public char tempB;
  public char lastByte_;
  public int nrOpenedBrakets = 0;
  public long countBytes = 0;
  public long countChar_;
  public boolean textPostScrEOF_ = false;
  public boolean flgNormaLine = true;
  public StringBuffer msgContents;
  public StringBuffer str;

}
