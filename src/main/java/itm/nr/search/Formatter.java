/*
 * Answers a search through SearchController with status, server, frequency and a single URL line.
 * An empty result points to the configured no-result URL; otherwise the first HTML page is
 * rendered from the index's format template into a uniquely named temporary file, and its URL is
 * sent.
 */
package itm.nr.search;

import itm.nr.catalog.KDatabase;
import itm.nr.catalog.NRIndex;
import itm.nr.util.KBaseError;
import itm.nr.util.ServerProperties;

import java.io.File;
import java.io.IOException;

public class Formatter
  implements KBaseError, KDatabase
{
  private SearchController sc_;
  NRIndex db_;

  public Formatter(SearchController sc, NRIndex db)
  {
    sc_ = sc;
    db_ = db;
  }

  public void format(FINDResult result, String format, boolean localSearch)
                     throws IOException
  {
    boolean local = localSearch;
    if (result.getURLCount() == 0)
    {
      if (local)
      {
        // Local searches also send "0 OK" and the default server line; remote ones send the
        // result's own server name.
        sc_.replyStatus("0 OK");
        sc_.replyServer();
        sc_.replyFrequency(result.getFrequency());
        // bogus document to report no hits
        sc_.replyURL(0, ServerProperties.getNoResultURL(), 0);
        return;
      }
      sc_.replyServer(result.getServerName());
      sc_.replyFrequency(result.getFrequency());
      sc_.replyURL(0, ServerProperties.getNoResultURL(), 0);
      return;
    }

    // Current milliseconds plus a sequence number keep names distinct within one millisecond;
    // "/123456_7" gives a first page "_000.htm" under the temp HTML URL.
    String nameSegment = "/" + Long.toString(System.currentTimeMillis()) + "_" +
      Sequencer.nextSequence();
    String htmlPrefix = ServerProperties.getTempHTMLDirectory() + nameSegment;
    String templateFile = "";

    templateFile = db_.getFormatTemplate(format);

    if (templateFile.length() > 0) {
      templateFile = "HTML" + File.separator + templateFile;
    }

    HTMLPager hp = new HTMLPager(result, templateFile, htmlPrefix,
                                 sc_.request_);

    boolean morePages = false;
    try
    {
      morePages = hp.createPage(true);
    }
    catch (Exception e)
    {
      sc_.log(e, "Unable to format first page");
      // The cause is logged through sc_ and replaced by a bare IOException, so no URL line is
      // sent.
      throw new IOException();
    }

    String url = ServerProperties.getTempHTMLURL() + nameSegment + "_000.htm";
    if (local)
    {
      sc_.replyStatus("0 OK");
      sc_.replyServer();
      sc_.replyFrequency(result.getFrequency());
      sc_.replyURL(0, url, 0);
    }
    else
    {
      sc_.replyServer(result.getServerName());
      sc_.replyFrequency(result.getFrequency());
      sc_.replyURL(0, url, 0);
    }

    if (morePages)
    {
      MultiPageFormatter mpf = new MultiPageFormatter(hp);
    }
  }
}
