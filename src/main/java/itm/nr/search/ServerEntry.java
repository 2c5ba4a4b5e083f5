package itm.nr.search;

import itm.nr.url2.NetUrl;
import itm.nr.util.ResultBuffer;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/** ServerEntry holds the results from one search server. There is a SERVER
  identifier, and there may be FREQ, HITS, URL, CONTENT and TITLE lines.
 */
public class ServerEntry
{
  private Vector results = new Vector();
  private int    frequency     = 0;
  private int    hits;
  private int    totalHits;
  private int    cursor=0;
  private int    counter=0;

  private String catalogName = "";
  private String serverAddress = "";

  private boolean frequencySet = false;
  private Hashtable table = new Hashtable();

  private boolean fullOutput = false;

  private ResultBuffer buffer = new ResultBuffer();


  /** Constructs a new ServerEntry using input from the buffered file. The buffered
    file's position is moved to the end of the most recent entry. */
  public ServerEntry(DataInputStream f) throws IOException
  {
    String line = "";

    while (true) {
        if (!(line.startsWith("URL") || line.equals("END")) ) {
            // Haven't started reading search details yet - try and find some
            line = f.readLine();
            if (line == null) return;

            if (line.startsWith("SERVER")) {
                parseServer(line);
            } else if (line.startsWith("FREQ")) {
                parseFrequency(line);
            } else if (line.startsWith("HITS")) {
                parseHits(line);
            }
        } else {
            // Do - While . . . read the query response

            do {
                // A malformed URL line also ends the read, so any later results are dropped.
                if (line.equals("END")) break;

                if (line.startsWith("URL")) {
                    if (!parseUrl(line)) break;
                } else if (line.startsWith("CONTENT")) {
                    // CONTENT and TITLE apply to the last added result; if either comes before any
                    // URL, lastElement throws NoSuchElementException.
                    parseContent(line);
                } else if (line.startsWith("TITLE")) {
                    parseTitle(line);
                }
                line = f.readLine();

            } while (line != null);
            return;
        }
    }
  }

    /**
     * Construct a new ServerEntry from the given search details.
     *
     * @param catalogName
     * @param serverAddress
     */
    public ServerEntry(String catalogName, String serverAddress) {
        this.catalogName = catalogName;
        this.serverAddress = serverAddress;
    }

    private void parseContent(String line)
  {
    // Delimiters are returned as tokens, so the second token is the single space and the rest of
    // the line up to a line break is taken verbatim, internal spaces included.
    StringTokenizer st = new StringTokenizer(line," ",true);

    try{
      st.nextToken();  // "CONTENT"
      st.nextToken();   // " "
      ((QueryResult) results.lastElement()).setContent(st.nextToken("\n\r"));
    } catch (NoSuchElementException e) {
      ((QueryResult) results.lastElement()).setContent("");
    }
  }

  private void parseFrequency(String line)
  {
    StringTokenizer st = new StringTokenizer (line);
    st.nextToken();       // "FREQ"
    // A non-numeric FREQ value throws NumberFormatException out of the stream constructor.
    this.frequency = Integer.parseInt(st.nextToken());
    frequencySet = true;
  }

  /** Adds the given value to the frequency. Used when no FREQ line was read. */
  public void addFrequency (int hashCode)
  {
    frequency += hashCode;
  }

  /**
   * The HITS line must hold two integers, hits then total hits, e.g. "HITS 10 250".
   */
  private void parseHits(String line)
  {
    StringTokenizer st = new StringTokenizer (line);
    st.nextToken();     // "HITS"

    String s = st.nextToken();
    hits = Integer.parseInt(s);

    s = st.nextToken();
    totalHits = Integer.parseInt(s);
  }

  private void parseServer(String line)
  {
    StringTokenizer st = new StringTokenizer (line);
    st.nextToken();        // "SERVER"

    this.serverAddress = st.nextToken();
  }

  private void parseTitle(String line)
  {
    StringTokenizer st = new StringTokenizer(line," ",true);

    try {
      st.nextToken();     // "TITLE"
      st.nextToken();     // " "
      ((QueryResult) results.lastElement()).setTitle(st.nextToken("\n\r"));
    } catch (NoSuchElementException e) {
      ((QueryResult) results.lastElement()).setTitle("");
    }

  }

  /** Adds a new result with the given id, URL and bytecount to the object.
   * @param id id of the result.
   * @param url URL for where the document resides.
   * @param bytecount number of bytes in the document.
   * @param content not used.
   * @param title not used.
   * @param hashCode not used. */
  public void addResult(int id, URL url, int bytecount, String content, String title, int hashCode)
  {
    NetUrl netUrl = new NetUrl(url);
    new Query(catalogName);
    netUrl.getURL().getFile().toLowerCase();

    QueryResult qr = new QueryResult(id,netUrl, bytecount, buffer);


    results.addElement(qr);

    // Without a FREQ line the frequency becomes the sum of result ids, e.g. ids 3 and 5 give 8.
    if (!frequencySet) {
      addFrequency(id);
    }
  }

  /** Interprets a line to read in a new URL record. These types of lines
    are prefixed with the word "URL". After this word there are three
    items, each separated by whitespace: (1) the id, (2) the URL
    and (3) the number of bytes in the document. Returns FALSE if the
    line is poorly formatted. */
  public boolean parseUrl(String line)
  {
    StringTokenizer st = new StringTokenizer(line);

    int id,bytecount;
    String raw;
    try {
      st.nextToken();  // "URL "
      id = Integer.parseInt(st.nextToken());
      raw = st.nextToken();
      bytecount = Integer.parseInt(st.nextToken());
    }
    catch (NoSuchElementException e) {
      return false;
    }
    catch (NumberFormatException e) {
      return false;
    }

    try{
      addResult(id, new URL(raw), bytecount,"","",-1);
    } catch (MalformedURLException e) {
      return false;
    }

    return true;
  }

  /** verifies that the information held is the same for two ServerEntry objects */
  public boolean sameAs(ServerEntry tester)
  {
    // The comparison moves the cursor of both entries back to the start and then to the end.
    if (frequency != tester.getFrequency()) return false;
    if (hits != tester.getHits()) return false;
    if (totalHits != tester.getTotalHits()) return false;
    if (!catalogName.equals(tester.getCatalogName())) return false;
    if (getResultCount() != tester.getResultCount()) return false;

    resetCursor();
    tester.resetCursor();

    QueryResult mr;
    QueryResult tr;

    while(true)
    {
      mr = nextResult();
      if (mr == null) {
        tr = tester.nextResult();
        if (tr != null) return false;
        return true;
      }

      tr = tester.nextResult();
      if (tr == null) return false;

      if (mr.getSize() != tr.getSize()) return false;

      if (!mr.getUrl().equals(tr.getUrl())) return false;

      if (mr.getId() != tr.getId()) return false;

      if (!mr.getContent().equals(tr.getContent())) return false;

      if (!mr.getTitle().equals(tr.getTitle())) return false;
    }
  }

  /*************/
  /* METHODS   */
  /*************/


  public int getHits()
  {
    return hits;
  }

  public int getFrequency()
  {
    return frequency;
  }

  /** Returns the next result in the set OR NULL, if there is no
    next result. */
  public QueryResult nextResult()
  {
    try {
      QueryResult qr = (QueryResult) results.elementAt(cursor);
      cursor++;

      return qr;
    }
    catch (ArrayIndexOutOfBoundsException e) {
      return null;
    }
  }

    /**
     * The index is 1-based: getResult(1) is the first result; out-of-range values give null.
     */
    public QueryResult getResult(int i) {
        try {
            // Index 0 gives elementAt(-1), which Vector reports as ArrayIndexOutOfBoundsException,
            // so it also returns null.
            QueryResult qr = (QueryResult) results.elementAt(i - 1);

            return qr;
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    /** Returns the total size of the documents of all of the results. */
  public int totalSize()
  {
    // An int sum; it overflows if the sizes together exceed Integer.MAX_VALUE.
    int size = 0;
    int count = 0;

    this.resetCursor();

    while (true) {
      if (count >= this.getResultCount()) break;
      QueryResult r = this.nextResult();
      if (r == null) break;

      size += r.getSize();
      count++;
    }

    return size;
  }

  /** Returns the catalog for this entry. */
  public String getCatalogName()
  {
    return catalogName;
  }

  /** Returns the address of the server from which these search results came. */
  public String getServerAddress()
  {
    return serverAddress;
  }

  /** Returns the total hits stat */
  public int getTotalHits()
  {
    return totalHits;
  }

  /** Returns the total number of search results */
  public int getResultCount()
  {
    return results.size();
  }

    /** Replaces a given string with another in all the URLs. */
    public void replaceIn(String oldString, String newString) throws MalformedURLException {
        // An empty search string is skipped, because replacing it would match at every position.
        if (oldString.length() == 0) return;

        resetCursor();
        for (int i = 0; i<getResultCount(); i++) {
            QueryResult r = nextResult();
            if (r == null) break;

            r.replaceInUrl(oldString, newString);
        }
    }

  /** Sets the cursor back to the first result. */
  public void resetCursor()
  {
    cursor  = 0;
    counter = 0;
  }

  /** Writes an entire ServerEntry to an output stream. The entry can be
    recreated from this output with the stream constructor. */
  public void writeTo(PrintStream out)
  {
    // FREQ and HITS are written only when positive, so zero values are read back as defaults
    // rather than as explicit lines.
    out.println("SERVER " + serverAddress);
    if (frequency > 0) out.println("FREQ " + frequency);
    if ((hits > 0) && (totalHits > 0)) out.println("HITS " + hits + " " + totalHits);

    resetCursor();
    for(int i=0; i < getResultCount(); i++) {
      QueryResult r = nextResult();
      if (r == null) break;

      r.writeTo(out, fullOutput);
    }
  }

  /** Sets the frequency stat overriding its calculated statistic. */
  public void setFrequency(int freq)
  {
    frequency = freq;
  }

  /** Sets the hits and total hits stats. */
  public void setHits(int hits, int totalHits)
  {
    this.hits      = hits;
    this.totalHits = totalHits;
  }

  /** Sets the catalog name */
  public void setCatalogName(String catalogName)
  {
    this.catalogName = catalogName;
  }

  /** Saves the results of the ServerEntry to a file. The output file ends
    with a "search terminator" line. */
  public void saveToFile(String filename)
  throws IOException
  {
    PrintStream ps = new PrintStream(new FileOutputStream(filename), true);
    resetCursor();

    for(int i=0; i < getResultCount(); i++) {
      QueryResult r = nextResult();
      if (r == null) break;

      r.saveTo(ps);
    }
    // The terminator line follows the results so a reader can find where the saved set ends.
    ps.println("search terminator");
    ps.close();
  }

}
