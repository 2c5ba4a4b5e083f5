package itm.nr.http;

import itm.nr.db.Database;
import itm.nr.db.DatabaseManager;
import itm.nr.util.CharClass;
import itm.nr.util.DatabaseEntry;
import itm.nr.util.Options;
import itm.nr.util.ScanContext;
import itm.nr.util.ScanResult;
import itm.nr.util.Segment;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

/**
 * Module for finding words and phrases in a data stream, and
 * finding matching words in a dictionary.
 */

public class TextWordReader extends ScanReader  {

// Holds the dictionary ...
  protected static DatabaseCursor textStream = null;
  /**
   * Static flag so the dictionary cursor is built once for all instances; disableInit clears it.
   */
  protected static boolean needsInit = true; // identify when initting required

// This buffer holds word tokens ...
  protected static Vector wordBuffers = new Vector();

// character limit for the phrase scan
  protected int limit = Options.getScanLimit();
  private StringBuffer buffer;  
// maximum length of a suffix kept in the result
  private int maxWordLength = Options.getMaxWordLength();

  public TextWordReader( ScanContext context )  {
    super( context );
    if ( needsInit ) initTextReader();
  }

/** 
 * Scans the source stream for document chunks.
 * Adds Segment objects describing each segment scanned to the
 * segmentInfo parameter.
 *
 * @param type the type of segments that should be found
 *
 * @param segmentInfo records the scanner's progress
 */
  public void scan( int type, SegmentInfo segmentInfo ) throws IOException {

    Segment segment = new Segment();
    char charIn, prevChar = '\0';
    int lineBreaks = 0, segmentStart = 0, pos = 0;
    boolean wasLastAWordChar = false;

    // Type 3 produces one segment from offset 0, whose length is the first byte read from the
    // source.
    if ( type == 3 ) {
      // a single segment from the start of the source
      segment.start = 0;
      segment.length =  source.readByte();
      segmentInfo.addSegment(segment);
    }
    else  {
      if ( textStream != null ) {
        // When a dictionary is loaded, the first limit chars are skipped here because
        // collectPhrases handles them.
        source.skip( limit );
        pos = limit;
      }

      while ( true ) {
        try  {
          charIn = readFilteredChar();
          pos++;
        } catch ( java.io.EOFException e2 ) {
          if ( wasLastAWordChar ) {
            segment.start = segmentStart;
            segment.length = source.length() - segmentStart;
            segmentInfo.addSegment(segment);
          }
          break;
        }

        // CR LF counts as one line break; a lone CR or LF counts as one each.
        if ( charIn == '\r' ) {
          ++lineBreaks;
        }
        else if ( charIn == '\n' ) {
          if ( prevChar != '\r' ) ++lineBreaks;
        }
        else {
          // a blank line after word chars ends the segment
          if ( wasLastAWordChar ) {
            // Two or more breaks before a non-break char close the current segment just before
            // that char.
            if ( lineBreaks >= 2 ) {
              segment.start = segmentStart;
              segment.length = pos - 1 - segmentStart;
              segmentInfo.addSegment(segment);
              segmentStart += segment.length;
              wasLastAWordChar = false;
            }
          }
          lineBreaks = 0;
          if ( CharClass.isWordChar(charIn) ) {
            wasLastAWordChar = true;
          }
        } 
        prevChar = charIn;
      }
    }
  }

/**
 * Convert characters directly by cleaning input chars ...
 *
 * @param type the kind of input text from the matched db entry.
 * @param string the document token buffer.
 * @return the result token to add to a token vector
 */
  protected Token makeToken( char type, String string )  {

    Token token;
    char c;
    int n = string.length();
    StringBuffer sb = new StringBuffer(n+1);
    for ( int i = 0; i < n; i++ )  {
      c = string.charAt(i);
      if ( !CharClass.isValidChar(c)) {
        c = ' ';
      }
      sb.append(c);
    }
    token = new Token(sb, type);
    return token;
  }

/**
 * Reads one char, replacing invalid chars by a blank.
 */
  private char readFilteredChar() throws IOException, java.io.EOFException  {
    char charIn;
    charIn = source.readChar();
    if ( CharClass.isValidChar(charIn) ) {
      return charIn;
    }
    return ' ';
  }

/**
 * Tidy up after the scan.
 */
  public ScanResult finishResult() throws IOException {
    // reset all the data from the last run members
    result.clear();
    // Order matters: the phrases must be collected and emitted before skipChars. skipChars starts
    // its count after the text that emitCachedWords added.
    int skipped = 0;
    if ( textStream != null ) {
      wordBuffers.removeAllElements();
      collectPhrases();
      emitCachedWords();
      skipped = result.getText().length();
    }
    skipChars( skipped );

    return result;
  }

/**
 * Reads one unfiltered character and counts it.
 */
  protected char readRawChar() throws IOException, java.io.EOFException  {
    char charIn;
    charIn =  source.readChar();
    rawCount++;  
    return charIn;
  }

/**
 * Fabricate a new string buffer on the fly.
 */
  public StringBuffer newBuffer()  {
    return new StringBuffer();
  }

/**
 * Reads one word from the input stream.
 *
 * @return the word read, empty at the end of the range
 */
  public StringBuffer readWord() throws IOException {

    char             cur;
    // The shared word buffer is cleared and reused, so callers must copy it before calling again.
    StringBuffer     s = word;

    s.setLength( 0 );

    // wordPos and wordEnd bound the range; once wordPos reaches wordEnd, an empty buffer is
    // returned.
    if ( wordPos >= wordEnd ) return s;

    cur = ' ';

    try  {

      cur = readFilteredChar();
      wordPos++;

// skip to word front
      while ( Character.isWhitespace( cur ) && wordPos < wordEnd ) {
        cur = readFilteredChar();
        wordPos++;
      }

// collect chars, keeping at most 62 per word
      while ( !Character.isWhitespace( cur ) && wordPos < wordEnd ) {
        if ( s.length() < 62 ) s.append( cur );
        cur = readFilteredChar();
        wordPos++;
      }

    } catch ( java.io.EOFException e2 ) { }  
    catch ( Throwable e1 ) { }

    // The char read when wordPos reaches wordEnd has not been appended yet, so it is added here if
    // it is not whitespace.
    if ( wordPos == wordEnd && !Character.isWhitespace( cur ) 
                            && s.length() < 62 ) {
      s.append( cur );
    }

    return s;
  }

/**
 * Disables the initialization of the special tokens.
 */
  public static void disableInit() {
    needsInit = false;
  }

/** 
 * Scans the input document to recover phrases up to the
 * phrase length limit and stores them in the word buffers.
 */
  protected void collectPhrases() {
    char c = '\0';
    StringBuffer sb;
    int totalChars = 0;
    int phraseLength;
    boolean wasPreviousNonSpace;

    // Collects phrases from the raw stream until limit chars have been counted. Each phrase ends
    // at CR, LF or maxPhraseLength. Runs of whitespace inside a phrase shrink to one char, because
    // a blank is kept only after a non-blank.
    while ( totalChars < limit ) {
      sb = new StringBuffer();
      try {
        c = c;

// skip phrase start
        while ( Character.isWhitespace( c = readRawChar() ) 
                  && totalChars < limit ) {
        }

        if ( totalChars < limit ) {
          sb.append( c );
        }
        phraseLength = 0;
        wasPreviousNonSpace = true;
        boolean inRun = true;

        try {
// collect word chars up to the end of the line or the phrase limit
          while ( c != '\r' && c != '\n' ) {
            if ( phraseLength <= maxPhraseLength &&
                totalChars < limit ) {

              c = readRawChar();

              boolean highEvidenceWordChar = 
                              !Character.isWhitespace( c );
              if ( wasPreviousNonSpace || highEvidenceWordChar ) {
                sb.append( c );
                ++totalChars;
                ++phraseLength;
              }
              wasPreviousNonSpace = highEvidenceWordChar;
            }
            else break;
          }
        }
        finally { // trims trailing whitespace and keeps the phrase
          for ( int i = sb.length() - 1; i >= 0; i-- ) {
            if ( !Character.isWhitespace( sb.charAt( i ) ) )  {
              sb.setLength( i + 1 );
              break;
            }
          }
          if ( sb.length() > 0 ) {
            wordBuffers.addElement( sb );
          }
        }
      } catch ( IOException e ) {
        return;
      }
    }
  }

/**
 * Copies the remaining characters to the result,
 * keeping only the first whitespace char of each run.
 */
  private void skipChars( int amount )   {

    // Copies the rest of the range up to scanEnd - 1, collapsing each whitespace run to its first
    // char. The non-blank that ends the run is appended too.
    for ( int i = amount; i < scanEnd-1; i++ )  {
      int endToken = 0;
      char cr;

      try {
        cr = readFilteredChar();
        if ( Character.isWhitespace( cr ) ) {
          result.append( cr );
          do {
            cr = readFilteredChar();
            i++;
          } while ( Character.isWhitespace( cr ) );
        }
      } 
        catch ( IOException e0 ) { return; }

      result.append( cr );

    }
  }

/** 
 * Initializes resources used for decoding words ...
 */
  protected void initTextReader()  {

    try {
      // Cleared before the lookup, so a failed database open is not retried, and textStream stays
      // null.
      needsInit = false;

      Database hdi = DatabaseManager.getInstance().getDatabase();
      textStream = new DatabaseCursor( hdi.getEntries(), "Text" );
    } catch ( IOException e1 ) {
    }

  }

/**
 * Fills the token vector with tokens for the collected phrases.
 */
  private void emitCachedWords() {
    tokens.removeAllElements();
    for ( int i = 0; i < wordBuffers.size(); i++ ) {
      String phrase =
        ( ( StringBuffer ) wordBuffers.elementAt( i ) ).toString();

      boolean match = matchPrefix( phrase );
      if ( !match ) {
        result.addText( phrase + " " );
      }
      // The cursor is rewound so each phrase is matched from the first dictionary entry.
      textStream.reset();
    }
  }

/** 
 * Looks for matches in the database.
 * <p>
 * Compares a document phrase with the dictionary entries
 * and handles the first entry that is a prefix of the phrase.
 *
 * @param phrase the phrase from the document
 * @return true if a dictionary entry matched
 */
  private boolean matchPrefix( String phrase )  {

    // index counts the entries examined, so it is the position of the matched entry and is used as
    // the suffix slot.
    int index = -1;

    String phr = phrase.toLowerCase();
    DatabaseEntry kx; // key & type
    String tmp;

// scan the db until an entry is a prefix of the phrase
    do {
      // When no entry is a prefix, the phrase is emitted as unmatched and false is returned.
      if ( textStream.hasMoreElements() == false ) return emitUnmatched( phrase );

      kx = ( DatabaseEntry ) textStream.nextElement();
      tmp = kx.getKey().toLowerCase();
      index++;
    } while ( !phr.startsWith( tmp ) );

    // An exact match adds no suffix or token but still counts as matched.
    if ( phrase.length() != tmp.length() ) {
      String postfix = phrase.substring( tmp.length() );
      if ( kx.keepsSuffix() ) {
        // Long suffixes are cut to maxWordLength - 1 chars, so a maxWordLength of 10 keeps 9.
        if ( postfix.length() > maxWordLength ) {
          result.addSuffix(index, postfix.substring(0, maxWordLength-1));
        }
        else {
          result.addSuffix(index, postfix);
        }
      }
      if ( kx.isEmitted() ) {
        emitMatch(phrase, postfix, textStream.getCurrentKey());
      }
    }

    return true;
  }

/**
 * Emit tokens from results of the database probe.
 * @param phr base phrase
 * @param phr2 matching seq
 * @param dbKey key of the matched entry
 */
  protected void emitMatch(String phr, String phr2, String dbKey) {
    // Without a type table the whole phrase becomes a type 0 token. With one, only the suffix is
    // emitted, and only for types above 1.
    if ( typeTable == null )  { 
      tokens.addElement( makeToken( (char)0, phr ) );
    }
    else  {
      byte matchType = typeTable.lookupType(dbKey);
      if ( matchType  > 1 ) {
        tokens.addElement( makeToken( (char) matchType, phr2 ) );
      }
      if ( Options.emitUnknowns() ) {
        tokens.addElement( makeToken( (char) 1, phr2 ) );
      }
    }
  }

/**
 * Adjusts the requested range for the characters
 * already consumed by the phrase scan.
 */
  public boolean readRange(int start, int size) throws IOException {
    // rawCount chars were already consumed by the phrase scan. A range wholly before it reads
    // nothing, and one that straddles it starts at rawCount. For example, rawCount 10, start 4 and
    // size 20 become readRange(10, 14).
    if (start+size < rawCount) {
      super.readRange(start,0);
    }
    else  {
      if ( start < rawCount ) {
        size = size - (rawCount -start);
        super.readRange(rawCount,size);
      }
      else {
        super.readRange(start,size);
      }
    }
    return false;
  }

/**
 * Process unknown words.
 */
  protected boolean emitUnmatched ( String phrase )
  {
    // Type 0 is used when no type table exists; otherwise unknown phrases get type 1.
    if ( typeTable == null ) { 
      tokens.addElement( makeToken( ( char ) 0, phrase ) );
    }
    else {
      tokens.addElement( makeToken( ( char ) 1, phrase ) );
    }

    return false;
  }

}
