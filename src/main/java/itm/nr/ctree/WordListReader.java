/*
 * Reads a sorted word list one line at a time from a random-access file, where each line holds a
 * quoted term followed by two whitespace-separated numbers. read() pulls raw lines through
 * readLine(), skips malformed, overlong, duplicate or out-of-order entries (logging them only when
 * logging is on), and on success stores the term, its two numbers and the length of the prefix it
 * shares with the previous accepted term, which the getters then expose. readLine() keeps one byte
 * of lookahead in b_ and byteRead_, so rewind() resets that state along with the ordering state
 * when it seeks back to the start.
 */
package itm.nr.ctree;

import itm.nr.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class WordListReader
  implements KCharacterTree
{

  protected java.io.RandomAccessFile in_ = null;
  /**
   * Lookahead byte: the last value returned by in_.read(), or -1 at end of file; only used as the
   * start of the next line while byteRead_ is true.
   */
  private int b_;
  
  private StringBuffer inputBuf_;
  /**
   * True when b_ already holds the first byte of the next line, so readLine() must not read
   * another byte before using it.
   */
  private boolean      byteRead_;

  protected boolean logging_ = false;
  protected String className_ = getClass().getName();
  protected int numTokens_ = 0;
  /**
   * Last accepted term; it starts empty so the first term sorts after it, and read() compares each
   * new term against it to enforce strictly ascending order.
   */
  private String notCurTerm_ = "";
  private int prev_len_ = 0;
  /**
   * Number of leading characters the current term shares with the previous accepted term.
   */
  protected int shared_; 
  protected String term_;
  private long frequency_;
  private long vectorAddress_;


  protected String wordListFile_ = "";
  WordListReader(){
    inputBuf_ = new StringBuffer(640);
    byteRead_   = false;
  }
  
  public WordListReader(String wordListFile) throws java.io.IOException{
      this();
      in_ = new java.io.RandomAccessFile(wordListFile, "r");
      wordListFile_ = wordListFile;
    }
  
  public WordListReader(String wordListFile, boolean logErrors) 
    throws java.io.IOException{
      this();
      in_ = new java.io.RandomAccessFile(wordListFile, "r");
      wordListFile_ = wordListFile;
      logging_ = logErrors;
    }

  public WordListReader(java.io.RandomAccessFile in){
    this();
    in_ = in;
  }
  public WordListReader(java.io.RandomAccessFile in, boolean logErrors){
    this();
    in_ = in;
    logging_ = logErrors;
  }

  public void setLogging (boolean logErrors)
  {
    logging_ = logErrors;
  }

  /**
   * Advances to the next valid entry, skipping bad lines, and returns true with term_, frequency_,
   * vectorAddress_ and shared_ updated; returns false at end of file or on any read error.
   */
  public boolean read(){
    long rawFreq = 0L;
    long prevRawFreq = 0L;
    long vecAddr = 0L;
    long prevVecAddr = 0L;

    for (;;) {

      String buf;
      try {
        buf = readLine();
      } catch (EOFException eofe) {
        return false;
      } catch (IOException ioe) {
        return false;
      }
      if (buf == null) {
        return false;
      }
      // Counts every line read, including lines that are later rejected.
      numTokens_++;
      // The term is whatever lies between the first and the last double quote, so inner quotes are
      // kept and only trigger a warning.
      int lastQuoteIndex = buf.lastIndexOf('"');
      int firstQuoteIndex = buf.indexOf('"');
      if ((lastQuoteIndex == -1)) {
        if (logging_) {
          Log.log(className_, "\r\n"
                       + "ERROR missing token in input line:\r\n"
                       + buf +"\r\n"
                       + "Input line ignored.\r\n",
                       1);
        }
        continue;
      }else if(lastQuoteIndex == firstQuoteIndex)  {
        if (logging_) {
          Log.log(className_, "\r\n"
                       + "ERROR missing token delimiter in input line:\r\n"
                       + buf +"\r\n"
                       + "Input line ignored.\r\n",
                       1);
        }
        continue;
      }else if (lastQuoteIndex == firstQuoteIndex + 1) {
        if (logging_) {
          Log.log(className_, "\r\n"
                       + "ERROR empty token in input line:\r\n"
                       + buf +"\r\n"
                       + "Input line ignored.\r\n",
                       1);
        }
        continue;
      } else {
        String curTerm = buf.substring(firstQuoteIndex + 1, lastQuoteIndex);
        if (logging_) {
          if (curTerm.indexOf('"') != -1) {
            Log.log(className_, "\r\n"
                         + "WARNING input token contains quote(s)\r\n"
                         + "\t" + curTerm + "\r\n"
                         , 1);
          }
        }
        int tok_len = curTerm.length();
        if (tok_len > 512) {
          if (logging_) {
            Log.log(className_, "\r\n"
                    + "WARNING token exceeds limit 512"
                         +"\t\t(token ignored)\r\n"
                         + "\t" + curTerm + "\r\n"
                         , 1);
          }
          continue;
        }
        // Requires strictly ascending order: for example, after "bar" both "bar" and "apple" are
        // skipped, and the previous term stays "bar".
        if (curTerm.compareTo(notCurTerm_) <= 0 ) {
          if (logging_) {
            if (curTerm.equals(notCurTerm_)) {
              Log.log(className_, "\r\n"
                      + "ERROR duplicate term in input ... \r\n\tFirst   "
                           + notCurTerm_ +"\r\n\tthen    "
                           + curTerm +"\t\t(token ignored)\r\n"
                           , 1);

            } else {
              Log.log(className_, "\r\n"
                      + "ERROR non-ordered input ... \r\n\tFirst   "
                           + notCurTerm_ +"\r\n\tthen    "
                           + curTerm +"\t\t(token ignored)\r\n"
                           , 1);
            }
          }
          continue;
        } else {
          // Lines from readLine() still carry their terminator, which the tokenizer's delimiters
          // absorb; the first two fields become frequency and vector address, and any further
          // fields only trigger a warning.
          String restOfLine = buf.substring(lastQuoteIndex + 1);
          java.util.StringTokenizer st = new java.util.StringTokenizer(restOfLine, " \t\n\r");
          try {
            rawFreq = Integer.parseInt(st.nextToken());
            vecAddr = Integer.parseInt(st.nextToken());
          } catch (NumberFormatException nfe) {
            if (logging_) {
              Log.log(className_, "\r\n"
                           + "ERROR non-numeric characters present in numeric field(s) in input line:\r\n"
                           + buf +"\r\n"
                           + "Input line ignored.\r\n",
                           1);
            }
            continue;
          } catch (NoSuchElementException nsee) {
            if (logging_) {
              Log.log(className_, "\r\n"
                           + "ERROR missing field(s) in input line:\r\n"
                           + buf +"\r\n"
                           + "Input line ignored.\r\n",
                           1);
            }
            continue;
          }
          if (logging_) {
            if (st.hasMoreTokens()) {
              Log.log(className_, "\r\n"
                           + "WARNING input line has more tokens than required:\r\n"
                           + buf +"\r\n"
                           , 1);
            }
          }
          
          // count the leading characters shared with the previous term
          shared_ = 0;
          int i = 0;
          // Stops at the end of either term: previous "apple" and current "apply" give shared_ =
          // 4, while "app" followed by "apple" gives 3 because the loop halts at prev_len_.
          while (i < tok_len && i != prev_len_ && curTerm.charAt(i) == notCurTerm_.charAt(i)) {
            shared_++;
            i++;
          }

          // The ordering and prefix state change only once a line has passed every check.
          notCurTerm_ = curTerm;
          prev_len_ = tok_len;
          
          term_ = curTerm;

          frequency_ = rawFreq;
          vectorAddress_ = vecAddr;
          
          return true;
        }
      }
      
    } 
      
  }// read()

  /**
   * Seeks back to the start of the file and clears the lookahead and ordering state, so the first
   * line is read fresh and can be accepted again.
   */
  public void rewind() throws java.io.IOException
  {
    in_.seek(0);
    byteRead_ = false;
    numTokens_ = 0;
    notCurTerm_ = "";
    prev_len_ = 0;

  }

  public void close() throws java.io.IOException
  {
    in_.close();
  }

  public void print(){
    System.out.println("print(): "+term_+", "+frequency_+", "+vectorAddress_);
  }
  public String getTerm(){
    return term_;
  }
  public long getFrequency(){
    return frequency_;
  }
  public long getVectorAddress(){
    return vectorAddress_;
  }
  public int getNumberSharedBytes(){
    return shared_;
  }
  public int getNumberTokens(){
    return numTokens_;
  }
  public String getWordListFileName(){
    return wordListFile_;
  }
  /**
   * Returns the next line including its CR, LF or CRLF terminator, or throws EOFException when no
   * bytes remain. A lone CR ends a line, and the byte read after it, if not LF, is kept in b_ for
   * the next call. A final line without a terminator is returned as is, and the stored -1 makes
   * the following call throw.
   */
  public String readLine() throws java.io.IOException, java.io.EOFException
  {
    inputBuf_.setLength(0);
  	if(!byteRead_) b_ = in_.read();	  
    if (b_ == -1) {
      throw new EOFException();
    } 
    while ((b_ != '\r') && (b_ != '\n')) {
      inputBuf_.append((char)b_);
      b_ = in_.read();
      if (b_ == -1) {
        byteRead_ = true;
	      return inputBuf_.toString();
      }
    }
    if (b_ == '\r') {
      inputBuf_.append((char)b_);
      b_ = in_.read();
    }
    if (b_ == '\n') {
      inputBuf_.append((char)b_);
      byteRead_ = false;
    } else {
      byteRead_ = true;
    }

    return inputBuf_.toString();
  }
}
