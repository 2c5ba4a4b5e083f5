/*
 * Holds the hits for one search request, built either from local index records through addURL(int,
 * RecordList) or by parsing a remote server's line reply: an HTTP status line, SERVER, FREQ and
 * HITS, then URL lines each followed by optional CONTENT and TITLE lines, up to END. Hits sit in
 * hits_ in insertion order and are read through the shared cursor hitIndex_, which getHit advances
 * and rewind resets, so each full walk rewinds first and leaves the cursor at the end. A result
 * can be sorted and capped, merged from two frequency-ordered results, or copied from another,
 * then written back out in the same line format or as a raw file.
 */
package itm.nr.search;

import itm.nr.hummingbird.dp.URLDPViewerBS;
import itm.nr.hummingbird.dp.URLDigitalPaperNone;
import itm.nr.hummingbird.dp.URLDigitalPaperPODCGI;
import itm.nr.hummingbird.dp.URLDigitalPaperViewerCGI;
import itm.nr.parse.KParser;
import itm.nr.parse.RecordList;
import itm.nr.url.URLMailMessage;
import itm.nr.url.URLNetResults;
import itm.nr.util.DocContents;
import itm.nr.util.FieldNotFoundException;
import itm.nr.util.HitComparator;
import itm.nr.util.Log;
import itm.nr.util.MergeSort;
import itm.nr.util.ServerProperties;

import java.io.DataInput;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class FINDResult extends GenericResult implements KParser
{
  /**
   * Hit objects in insertion order; sort swaps in a fresh vector through commonInit, so the vector
   * instance can change.
   */
  protected Vector           hits_;
  private   int              firstHit_             = 0;
  private   int              totalHits_            = 0;        // total number of found documents
  /**
   * Cursor for getHit; nothing resets it except rewind.
   */
  private   int              hitIndex_             = 0;
  protected NRSPParser       nrsp_;

//- Status code of accessing url
  private String http_Status_Code_ = "";

  /**
   * Maps a PDF's URL string to its Hit so later page records for the same file add a page to that
   * hit instead of creating another.
   */
  private Hashtable ht = new Hashtable();
  /**
   * Set only by setFormat; when true, each PDF page record becomes a separate hit.
   */
  private boolean   RAWformat     = false;

  public FINDResult(String inRequest, String inServer)
  {
    super(inRequest, inServer);
    commonInit();
  }

  /**
   * Reads in two phases: header lines until a line starting with URL or equal to END, then body
   * lines. The URL line that ends the first loop is handled by the do-loop before the next
   * readLine. A null line at any point returns with what was read so far.
   */
  public FINDResult(DataInput in) throws IOException
  {
    commonInit();
    String in_string = "";
    try
    {
      while (!in_string.startsWith("URL") && !in_string.equals("END"))
      {
        in_string = in.readLine();
        if (null == in_string)
        {
          return;
        }
        if (in_string.startsWith("SERVER"))
        {
          addSERVER(in_string);
        }
        else if (in_string.startsWith("FREQ"))
        {
          addFREQ(in_string);
        }
        else if (in_string.startsWith("HITS"))
        {
          addHITS(in_string);
        }
        else if (in_string.startsWith("HTTP/"))
        {
          // The status code is read from fixed positions: "HTTP/1.1 200 OK" gives characters 9 to
          // 11, "200".
          http_Status_Code_= in_string.substring(9, 12);
        }
      }
      do
      {
        if (in_string.equals("END"))
        {
          return;
        }
        else if (in_string.startsWith("URL"))
        {
          // A URL line that fails to parse ends reading, and the hits already added are kept.
          if (!(addURL(in_string)))
          {
            return;
          }
        }
        else if (in_string.startsWith("CONTENT"))
        {
          // CONTENT and TITLE lines apply to the most recently added hit.
          addCONTENT(in_string);
        }
        else if (in_string.startsWith("TITLE"))
        {
          addTITLE(in_string);
        }
        in_string = in.readLine();
      } while (null != in_string);
    }
    catch(EOFException e)
    {
        e.printStackTrace();
        // End of stream marks the result empty; the message is logged only when the server had
        // answered 200.
        isResultEmpty_ = true;
        if (http_Status_Code_.equals("200"))
        {
          Log.log("FINDResult", "  HTTP Response Status " + http_Status_Code_, 1);
          Log.log("          ", " unexpected End of File reached", 1);
        }
    }
  }

  public FINDResult(DataInput in, NRSPParser req) throws IOException
  {
    this(in);
    nrsp_ = req;
  }

  /**
   * Any status other than 200, including the empty default when no HTTP line arrived, marks the
   * result empty and logs host and port.
   */
  public FINDResult(DataInput in, NRSPParser req, String hostName, int portNumber) throws IOException
  {
    this(in);
    nrsp_ = req;
    if (!http_Status_Code_.equals("200"))
    {
      isResultEmpty_ = true;
      Log.log("FINDResult", " " + hostName + ":" +portNumber + " HTTP Response Status " + http_Status_Code_, 1);
    }
  }

  private void commonInit()
  {
    hits_ = new Vector();
  }

  @Override
  protected void execSearch(NRSPParser p, DBSearcher s)
    throws IOException, FieldNotFoundException
  {
    // The parser is stored before processRequest because addURL reads the client query and search
    // index from nrsp_.
    nrsp_ = p;
    setRequest(p.getRequest());
    s.processRequest(p, this);
  }

  protected void setParser(NRSPParser p)
  {
    nrsp_ = p;
  }

  /**
   * Picks the URL wrapper from the record: document type 7 gives a mail message, a ".dp" path
   * gives one of four paper viewers chosen by the POD property (an unmatched value keeps the plain
   * URL). When accenting is on and the URL contains ".htm" after position 0, the wrapper is
   * replaced by a plain URL carrying the query terms. The hit is then added or, for PDF pages,
   * grouped.
   */
  public void addURL(int frequency, RecordList inRL)
                     throws MalformedURLException
  {
    URL url = inRL.getURL();
    int pageNumber = inRL.getPageNum();
    URLNetResults u = new URLNetResults(url);

    String path = u.getURL().getFile();
    path = path.toLowerCase();

    if (inRL.getDocumentType() == 7)
    {
      // The record list is reset before URLMailMessage reads the record from it.
      inRL.rewind();
      u = new URLMailMessage(url, inRL);
    }
    // DigitalPAPer Specific
    else if (path.endsWith(".dp"))
    {
      String podType = ServerProperties.getPOD();
      // page number is passed to digital paper
      if (podType.equals("None"))
      {
        u = new URLDigitalPaperNone(url);
      }
      else
      if (podType.equals("CGI"))
      {
        u = new URLDigitalPaperPODCGI(url, pageNumber,
          ServerProperties.getPODCGIPath());
      }
      else if (podType.equals("Java Viewer & CGI"))
      {
        u = new URLDigitalPaperViewerCGI(url, pageNumber,
          nrsp_.getClientQuery(),
          ServerProperties.getPODServletPort(),
          ServerProperties.getPODCGIPath());
      }
      else if (podType.equals("Java Viewer & Byte Server"))
      {
        u = new URLDPViewerBS(url, pageNumber,
          nrsp_.getClientQuery(),
          ServerProperties.getPODServletPort());
      }
    }

    // Check if needed to integrate HTML Accent
    if (ServerProperties.allowAccenting() == true
        && url.toString().toLowerCase().indexOf(".htm") > 0)
    {
      boolean indexHasFields;
      try
      {
        // If the index cannot be queried, fields are treated as absent, so no terms are skipped.
        indexHasFields = nrsp_.getSearchIndex().hasFields();
      }
      catch (IOException ioe)
      {
        indexHasFields = false;
      }
      if (nrsp_.isExactPhrase())
      {
        String str = "", e_phrase = nrsp_.getExactPhrase();
        String str2 = nrsp_.getClientQuery().trim();

        // Use this flag to see we are working with fielded documents
        if (indexHasFields)
        {
            e_phrase = e_phrase.substring(1);
        }
        // Phrase words are joined with '=', trailing '=' removed below: "red car" gives "red=car".
        StringTokenizer stkz = new StringTokenizer(e_phrase, " \t\n\r");
        while (stkz.hasMoreTokens())
        {
          String tok = stkz.nextToken();
          str = str + tok + '=';
        }

        str = str.substring(0, str.length()-1);

        // When the query does not start with '#', the text before its first '#', less the
        // character just before it, is split into terms, each stripped of its first and last
        // character and added after '+'. For the query "\"blue\" #x", j is 7, str2 becomes
        // "\"blue\"", and with phrase "red car" the URL ends in "?red=car+blue".
        if (str2.charAt(0) != '#')
        {
          int j = str2.indexOf('#');
          str2 = str2.substring(0, j-1);
          stkz = new StringTokenizer(str2, " \t\n\r~!&|^()");
          while (stkz.hasMoreTokens())
          {
            String term = stkz.nextToken();
            term = term.substring(1, term.length()-1);
            // ignore terms which are fields
            if (indexHasFields && term.indexOf('=') != -1)
            {
              continue;
            }

            str = str + '+' + term;
          }
        }
        u = new URLNetResults(url.toString() + "?" + str);
      }
      else
      {
        // Each query token is stripped of its first and last character and joined with '+':
        // "\"cat\" & \"dog\"" gives "?cat+dog".
        String str = "";
        StringTokenizer stkz = new StringTokenizer(nrsp_.getClientQuery(),
                                                    " \t\n\r~!&|^()");
        while (stkz.hasMoreTokens())
        {
          String tok = stkz.nextToken();
          String term = tok.substring(1, tok.length()-1);

          try
          {
              int j;
              // A term containing '=' is skipped only when the index reports fields; an
              // IOException here keeps the term.
              if (nrsp_.getSearchIndex().hasFields() && (j = term.indexOf('=')) != -1)
              {
                // Ignore field
                continue;
              }
          }
          catch (IOException ioe)
          {
              // continue with old str
          }

          str = str + term + '+';
        }
        str = str.substring(0, str.length()-1);
        u = new URLNetResults(url.toString() + "?" + str);
      }
    }// if accent and htm
    // PDF page records are grouped unless RAWformat is set or the page number is -1. The first
    // record for a URL creates the hit and caches it in ht; later ones only add their page, and
    // their frequency is not added to the result.
    if (!RAWformat && inRL.getPageNum() != -1 &&
      (url.toString().endsWith(".pdf") ||
       url.toString().endsWith(".PDF")))
    {
       Hit pageHit = (Hit)ht.get(url.toString());

       if (pageHit != null)
       {
         pageHit.addPage(inRL.getPageNum());
       }
       else // new hit for PDF
       {
         Hit h = new Hit(frequency, u, inRL.getDocumentSize(),
                         inRL.getDC());
         h.addPage(inRL.getPageNum());
         hits_.addElement(h);
         // The hit's frequency is added to the result only while freqSet_ is false.
         if (!freqSet_)
         {
            addFrequency(frequency);
         }
         // add to local cache of URLs
         ht.put(url.toString(), h);
       }
    }
    else // other documents
    {
      Hit h = new Hit(frequency, u, inRL.getDocumentSize(),
                      inRL.getDC());

      hits_.addElement(h);
      if (!freqSet_)
      {
          addFrequency(frequency);
      }
    }
  }

  /**
   * Returns early on an empty old prefix. Otherwise it rewinds the hit cursor and rewrites every
   * hit, leaving the cursor at the end.
   */
  public void replaceURL(String oldPrefix, String newPrefix,
                         String oldPrefix_update, String newPrefix_update)
                         throws MalformedURLException
  {
    if (oldPrefix.length() == 0)
    {
        return;
    }
    rewind();
    for (int i = 0; i < this.getURLCount(); i++)
    {
      Hit h = (this.getHit());
      if (h == null)
      {
        break;
      }
      h.replaceURL(oldPrefix, newPrefix,
                   oldPrefix_update, newPrefix_update);
    }
  }

  /**
   * Remote hits get an empty DocContents, since the reply carries no record data.
   */
  protected void addRemoteURL(int frequency, URL url, int fileSize)
    throws MalformedURLException
  {
    URLNetResults u = new URLNetResults(url);
    Hit h = new Hit(frequency, u, fileSize, new DocContents());
    hits_.addElement(h);
    if (!freqSet_)
    {
      addFrequency(frequency);
    }
  }

  private boolean addURL(String URLString)
  {
    StringTokenizer st = new StringTokenizer(URLString);
    String url;
    int frequency;
    int fileSize;
    try
    {
      url = st.nextToken();
      frequency = Integer.parseInt(st.nextToken());
      url = st.nextToken();
      fileSize = Integer.parseInt(st.nextToken());
    }
    catch (NoSuchElementException nsee)
    {
      return false;
    }
    catch (NumberFormatException nfe)
    {
      return false;
    }
    try
    {
      addRemoteURL(frequency, new URL(url), fileSize);
    }
    catch (MalformedURLException e)
    {
      return false;
    }
    return true;
  }

  /**
   * "HITS 1 250" sets firstHit_ to 1 and totalHits_ to 250, overwriting earlier values.
   */
  private void addHITS(String HITSString)
  {
    StringTokenizer st = new StringTokenizer(HITSString);
    st.nextToken();
    // skip HITS
    firstHit_ = Integer.parseInt(st.nextToken());
    totalHits_ = Integer.parseInt(st.nextToken());
  }

  private void addCONTENT(String CONTENTString)
  {
    // The tokenizer returns delimiters too, so the two calls consume the tag and one space;
    // switching delimiters to line ends then returns the rest of the line with its spaces:
    // "CONTENT big red dog" gives "big red dog". With nothing after the tag, the content is set
    // empty.
    StringTokenizer st = new StringTokenizer(CONTENTString, " ", true);
    try
    {
      st.nextToken();
      st.nextToken();
      ( (Hit) (hits_.lastElement())).setContent(st.nextToken("\n\r"));
    }
    catch (NoSuchElementException nee)
    {
      ( (Hit) (hits_.lastElement())).setContent("");
    }
  }

  private void addTITLE(String TITLEString)
  {
    // Parsed as in addCONTENT: the text after "TITLE " becomes the title, or empty if there is
    // none.
    StringTokenizer st = new StringTokenizer(TITLEString, " ", true);
    try
    {
      st.nextToken();
      st.nextToken();
      ( (Hit) (hits_.lastElement())).setTitle(st.nextToken("\n\r"));
    }
    catch (NoSuchElementException nee)
    {
      ( (Hit) (hits_.lastElement())).setTitle("");
    }
  }

  /**
   * Only the first non-zero firstHit is kept while totals add up: calls (1, 10) then (11, 5) leave
   * firstHit_ 1 and totalHits_ 15.
   */
  public void setHitNumber(int firstHit, int totalHits)
  {
    if (firstHit_ == 0) {
      firstHit_ = firstHit;
    }
    totalHits_ += totalHits;
  }

  public int getFirstHitNumber()
  {
    return firstHit_;
  }

  public int getTotalHitNumber()
  {
    return totalHits_;
  }

  public int getURLCount()
  {
    return hits_.size();
  }

  /**
   * Returns the hit at the cursor and advances it; past the end it returns null and the cursor
   * stays put.
   */
  public Hit getHit()
  {
    try
    {
      Hit h = (Hit) hits_.elementAt(hitIndex_);
      hitIndex_++;
      return h;
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
      return null;
    }
  }

  /**
   * n counts from 1; 0, a negative n or one past the count returns null.
   */
  public Hit getHitN(int n) // n from 1 to n
  {
    try
    {
      Hit h = (Hit) hits_.elementAt(n - 1);
      return h;
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
      return null;
    }
  }

  /**
   * Only turns raw mode on; nothing here turns it off.
   */
  public void setFormat(String format)
  {
    if ( format.startsWith("RAW"))
    {
      RAWformat = true;
    }
  }

  @Override
  protected void rewind()
  {
    hitIndex_ = 0;
  }

  @Override
  public void serialize(PrintStream psOut)
  {
    psOut.println("SERVER " + serverName_);
    if (frequency_ > 0)
    {
      psOut.println("FREQ " + frequency_);
    }
    if (firstHit_ > 0 && totalHits_ > 0)
    {
      psOut.println("HITS " + firstHit_ + " " + totalHits_);
    }
    rewind();
    for (int i = 0; i < this.getURLCount(); i++)
    {
      Hit h = (this.getHit());
      if (h == null)
      {
        break;
      }
      h.serialize(psOut, nrsp_.hasUserFields());
    }
  }

  public void toRawFile(String rawFileName) throws IOException
  {
    // Opens the file with auto-flush, replacing any existing content; the terminator line follows
    // the last hit.
    PrintStream psOut = new PrintStream(
      new FileOutputStream(rawFileName), true);
    rewind();
    for (int i = 0; i < this.getURLCount(); i++)
    {
      Hit h = (this.getHit());
      if (h == null)
      {
        break;
      }
      h.toRawFilePS(psOut);
    }
    // Write out a terminator.
    psOut.println("search terminator");
    psOut.close();
  }

  @Override
  protected void sort()
  {
    // Sorts a copy with HitComparator, then rebuilds hits_ with at most getMaxSorted entries. With
    // 500 hits and a maximum of 200, the first 200 sorted hits stay and totalHits_ becomes 200;
    // without truncation totalHits_ is unchanged.
    HitComparator hp = new HitComparator();
    MergeSort sorter = new MergeSort(hp);
    int sz = hits_.size();
    int mxSorted = ServerProperties.getMaxSorted();
    Object[] a = new Object[sz];
    hits_.copyInto(a);
    sorter.sort(a);
    commonInit();

    if (mxSorted < sz)
    {
      for (int i = 0; i < mxSorted; i++)
      {
        hits_.addElement(a[i]);
      }
      totalHits_ = mxSorted;
    }
    else
    {
      for (int i = 0; i < sz; i++)
      {
        hits_.addElement(a[i]);
      }
    }
  }

  /**
   * Merges two results, each expected in descending frequency order, by appending to this result's
   * hits and adding every appended frequency. Returns false with nothing changed if either is
   * empty. Afterwards firstHit_ comes from r1 and totalHits_ is the sum of both totals.
   */
  public boolean merge(FINDResult r1, FINDResult r2)
  {
    r1.rewind();
    r2.rewind();
    if (r1.getURLCount() == 0 || r2.getURLCount() == 0)
    {
      return false;
    }
    Hit h1 = r1.getHit();
    Hit h2 = r2.getHit();
    int h1Frequency = h1.getFrequency();
    int h2Frequency = h2.getFrequency();

    merging:
    for (; ; )
    {
      // While r2's current hit has strictly higher frequency it is taken; when r2 runs out, the
      // pending h1 and the rest of r1 are appended.
      if (h1Frequency < h2Frequency)
      {
        for (; ; )
        {
          if (h1Frequency < h2Frequency)
          {
            hits_.addElement(h2);
            addFrequency(h2Frequency);
            h2 = r2.getHit();
            if (h2 == null)
            {
              // reached the end of r2 while in h2 loop
              hits_.addElement(h1);
              addFrequency(h1Frequency);
              while ( (h1 = r1.getHit()) != null)
              {
                hits_.addElement(h1);
                addFrequency(h1.getFrequency());
              }
              break merging;
            }
            h2Frequency = h2.getFrequency();
          }
          else
          {
            break;
          }
        }
      }
      else
      {
        // On equal frequencies r1's hit goes first; when r1 runs out, the pending h2 and the rest
        // of r2 are appended.
        hits_.addElement(h1);
        addFrequency(h1Frequency);
        h1 = r1.getHit();
        if (h1 == null)
        {
          // reached the end of r1 in h1 loop
          hits_.addElement(h2);
          addFrequency(h2Frequency);
          while ( (h2 = r2.getHit()) != null)
          {
            hits_.addElement(h2);
            addFrequency(h2.getFrequency());
          }
          break;
        }
        h1Frequency = h1.getFrequency();
      }
    }
    firstHit_ = r1.getFirstHitNumber();
    totalHits_ = r1.getTotalHitNumber() + r2.getTotalHitNumber();
    return true;
  }

  public void load(FINDResult r)
  {
    // Appends every hit of r, adding its frequency, and overwrites the hit numbers with r's.
    r.rewind();
    Hit h;
    while ( (h = r.getHit()) != null)
    {
      hits_.addElement(h);
      addFrequency(h.getFrequency());
    }
    firstHit_ = r.getFirstHitNumber();
    totalHits_ = r.getTotalHitNumber();
  }

  /**
   * Sums the hits' own frequencies, independent of frequency_, and leaves the cursor at the end.
   */
  public int getQAFrequency()
  {
    int freq = 0;
    Hit h;
    rewind();
    for (int i = 0; i < this.getURLCount(); i++)
    {
      h = getHit();
      if (h == null)
      {
        break;
      }
      freq += h.getFrequency();
    }
    return freq;
  }

  /**
   * Takes a FINDResult rather than Object, so it overloads equals and is not used by collections.
   * It compares frequency, hit numbers, request and count, then each hit pair's frequency, URL,
   * size, content and title in order. Both cursors are moved.
   */
  public boolean equals(FINDResult rr2)
  {
    if (frequency_ != rr2.getFrequency())
    {
      return false;
    }
    if (firstHit_ != rr2.getFirstHitNumber())
    {
      return false;
    }
    if (totalHits_ != rr2.getTotalHitNumber())
    {
      return false;
    }
    if (!request_.equals(rr2.getRequest()))
    {
      return false;
    }
    if (this.getURLCount() != rr2.getURLCount())
    {
      return false;
    }
    Hit h1;
    this.rewind();
    rr2.rewind();
    while ( (h1 = this.getHit()) != null)
    {
      Hit h2;
      if ( (h2 = rr2.getHit()) == null)
      {
        return false;
      }
      if (h1.getFrequency() != h2.getFrequency())
      {
        return false;
      }
      if (!h1.getURL().equals(h2.getURL()))
      {
        return false;
      }
      if (h1.getFileSize() != h2.getFileSize())
      {
        return false;
      }
      if (!h1.getContent().equals(h2.getContent()))
      {
        return false;
      }
      if (!h1.getTitle().equals(h2.getTitle()))
      {
        return false;
      }
    }
    Hit h2;
    if ( (h2 = rr2.getHit()) != null)
    {
      return false;
    }
    return true;
  }
}
