/*
 * Collects file ids from an http or file URL by scanning each line for text between
 * <!NR_FILTER_URL> and </!NR_FILTER_URL>, trimming and upper-casing each match. contains then
 * checks a URL's file name, cut at its first dot, against that list. process picks the loader by
 * prefix and must run first, since contains returns false while the list is null or empty. Each
 * loader starts a fresh list and returns false on any exception, which can leave a partly filled
 * list.
 */
package itm.nr.search;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

public class FilteredUrlParser
{
  private String urlStr_;
  private Vector fileids_;

  HttpURLConnection urlCon_ = null;
  private static final String START_TAG = "<!NR_FILTER_URL>";
  private static final String END_TAG = "</!NR_FILTER_URL>";

  public FilteredUrlParser(String url)
  {
    urlStr_ = url;
  }

  public boolean process()
  {
    // The == test matches only that same empty-string instance; any other empty string fails the
    // prefix tests below and returns false.
    if ((urlStr_ == null) || (urlStr_ == ""))
    {
      return false;
    }
    else
    {
      // Only all-lower or all-upper prefixes match, and "https" also counts as http.
      if (urlStr_.startsWith("http") || urlStr_.startsWith("HTTP"))
      {
        return processUrl();
      }
      else if (urlStr_.startsWith("file") || urlStr_.startsWith("FILE"))
      {
        return processFile();
      }
      else
      {
        return false;
      }
    }
  }

  /**
   * The connection is cast to HttpURLConnection, so a non-HTTP URL throws and returns false
   * through the final catch. Any status other than 200 returns false; a page with no tags returns
   * true with an empty list.
   */
  public boolean processUrl()
  {
    URL url = null;
    fileids_ = new Vector();
    if ((urlStr_ == null) || (urlStr_.length() < 1))
    {
      return false;
    }
    try
    {
      url = new URL(urlStr_);
      URLConnection uc = url.openConnection();
      uc.setDoInput(true);
      uc.setDoOutput(true);
      urlCon_ = (HttpURLConnection) uc;
      urlCon_.connect();
      if (urlCon_.getResponseCode() != 200)
      {
        return false;
      }
      BufferedReader in = new BufferedReader(
            new InputStreamReader(urlCon_.getInputStream()));

      String inputLine = null;
      String gotUrl = null;
      int sIndex, eIndex, lIndex;
      while((inputLine = in.readLine()) != null)
      {
        // Tags must open and close on one line. lIndex marks the last start tag, and the inner
        // loop runs until that tag is reached: "<!NR_FILTER_URL> ab1
        // </!NR_FILTER_URL><!NR_FILTER_URL>cd</!NR_FILTER_URL>" yields "AB1" and "CD".
        sIndex = inputLine.indexOf(START_TAG);
        eIndex = inputLine.indexOf(END_TAG);
        lIndex = inputLine.lastIndexOf(START_TAG);
        if ((sIndex == -1) || (eIndex == -1))
        {
           continue;
        }
        gotUrl = inputLine.substring(sIndex + START_TAG.length(),
                 eIndex).trim();
        fileids_.addElement(gotUrl.toUpperCase());
        // Loops until the last start tag on the line has been read. If a later start tag has no
        // end tag, eIndex becomes -1 and the loop stops there.
        while(sIndex != lIndex)
        {
          sIndex = inputLine.indexOf(START_TAG, eIndex);
          eIndex = inputLine.indexOf(END_TAG, sIndex);
          if ((sIndex == -1) || (eIndex == -1))
          {
            break;
          }
          gotUrl = inputLine.substring(sIndex + START_TAG.length(),
                                       eIndex).trim();
          fileids_.addElement(gotUrl.toUpperCase());
        }
      }
      in.close();
      urlCon_.disconnect();
      return true;
    }
    catch(MalformedURLException e)
    {
      return false;
    }
    catch(IOException io)
    {
      return false;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  public Vector getFilteredUrlList()
  {
    return fileids_;
  }

  public boolean processFile()
  {
    File url = null;
    URL file = null;
    fileids_ = new Vector();
    if ((urlStr_ == null) || (urlStr_.length() < 1))
    {
      return false;
    }

    try
    {
      // The string must be an absolute file URI such as "file:/data/ids.htm"; anything else throws
      // and returns false.
      url = new File(new URI(urlStr_));
      BufferedReader in = new BufferedReader(new FileReader(url));
      String inputLine = null;
      String gotUrl = null;
      int sIndex, eIndex, lIndex;
      while((inputLine = in.readLine()) != null)
      {
        sIndex = inputLine.indexOf(START_TAG);
        eIndex = inputLine.indexOf(END_TAG);
        lIndex = inputLine.lastIndexOf(START_TAG);
        if ((sIndex == -1) || (eIndex == -1))
        {
           continue;
        }
        gotUrl = inputLine.substring(sIndex + START_TAG.length(),
                 eIndex).trim();
        fileids_.addElement(gotUrl.toUpperCase());
        // Same multi-tag scan as in processUrl.
        while(sIndex != lIndex)
        {
          sIndex = inputLine.indexOf(START_TAG, eIndex);
          eIndex = inputLine.indexOf(END_TAG, sIndex);
          if ((sIndex == -1) || (eIndex == -1))
          {
            break;
          }
          gotUrl = inputLine.substring(sIndex + START_TAG.length(),
                                       eIndex).trim();
          fileids_.addElement(gotUrl.toUpperCase());
        }
      }
      in.close();
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  public boolean contains(String url)
  {
    String fileName = null;
    int fIndex, lIndex;
    if (fileids_ == null)
    {
      return false;
    }
    if (fileids_.isEmpty())
    {
      return false;
    }
    if( (url == null) || (url == "") )
    {
      return false;
    }
    fIndex = url.lastIndexOf("/");
    lIndex = url.length();
    if ( (fIndex > 0) && (lIndex > 0))
    {
      fileName = url.substring(fIndex + 1, lIndex).trim();
      StringTokenizer st = new StringTokenizer(fileName, ".");
      if (!st.hasMoreTokens())
      {
        return false;
      }
      fileName = st.nextToken();
      // Ids are stored upper-cased, so the match ignores case; an id that contains a dot can never
      // match, because the name is cut at its first dot.
      return fileids_.contains(fileName.toUpperCase());
    }
    return false;
  }

  public static void main(String[] args)
  {
  }
}
