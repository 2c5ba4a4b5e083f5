package itm.nr.search;

import itm.nr.support.FormatEntry;
import itm.nr.timing.TimeoutClient;
import itm.nr.util.Log;
import itm.nr.util.Priorities;
import itm.nr.util.ResultSource;
import itm.nr.util.ServerConnection;
import itm.nr.util.ServletMode;
import itm.nr.util.TimeoutThread;

import java.io.IOException;

/** Connection to another search server that reads back one result. */
public class CascadeConnection2 extends ServerConnection
  implements ResultSource, ProtocolConstants, TimeoutClient
{
  /** command the thread is expected to do */
  private String command;
  private Query query;

  /** The formatting entry for this connection */
  private FormatEntry config;

  private boolean timedOut = false;

  private SearchResult result = null;


  public CascadeConnection2(FormatEntry config, String request)
  throws IOException
  {
    super(config.name, config.start, config.length, Priorities.CONNECTION);

    this.config = config;

    // The section is set before the request is written, so the first reply is read into section 0.
    setSection(0);

    if (ServletMode.isEnabled()) {

      // In servlet mode the request becomes a query string, with spaces turned into '+', sent as
      // an HTTP GET.
      request = request.replace(' ', '+');

      if (config.value == null) {
          log("Unspecified Servlet Directory in Alternate Servers Catalog File", 1);
          // A placeholder directory name is used so the request can still be built when the
          // catalog gives none.
          config.setValue("Unspecified-Servlet-Directory-in-Alternate-Servers-Catalog-File");
      }
      String servlet = "http://"+ config.name +":"+ config.start +
                       "/"+ config.value +"/";

      request = "GET "+ servlet +"itm.nr.search.SKAlternateServlet?"+ request
      +" HTTP/1.0\r\n"
      +"Accept: image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, */*\r\n"
      +"Accept-Language: en-us\r\n"
      +"Accept-Encoding: gzip, deflate\r\n"
      +"User-Agent: "+ "SearchDisc" +"/"+ "3.1" +
      " [en] (Java; 1.0.2)\r\n"
      +"Connection: Keep-Alive\r\n";
    }

    // println ends the request; in servlet mode this also adds the blank line that closes the HTTP
    // headers.
    out.println(request);

    setPriority(Priorities.CONNECTION);
    start();
  }

  /** Submits a query to the server. The command is taken from the query. */
  public CascadeConnection2(FormatEntry config, String request, Query query)
  throws IOException
  {
    super(config.name, config.start, config.length, Priorities.CONNECTION);

    this.config = config;

    setSection(0);

    this.query = query;
    // The command comes from the query; the two-argument constructor leaves it null, and run then
    // reads no result.
    this.command = query.getCommand();

    if (ServletMode.isEnabled()) {

      request = request.replace(' ', '+');

      if (config.value == null) {
          log("Unspecified Servlet Directory in Alternate Servers Catalog File", 1);
          config.setValue("Unspecified-Servlet-Directory-in-Alternate-Servers-Catalog-File");
      }
      String servlet = "http://"+ config.name +":"+ config.start +
                       "/"+ config.value +"/";

      request = "GET "+ servlet +"itm.nr.search.SKAlternateServlet?"+ request
      +" HTTP/1.0\r\n"
      +"Accept: image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, */*\r\n"
      +"Accept-Language: en-us\r\n"
      +"Accept-Encoding: gzip, deflate\r\n"
      +"User-Agent: "+ "SearchDisc" +"/"+ "3.1" +
      " [en] (Java; 1.0.2)\r\n"
      +"Connection: Keep-Alive\r\n";
    }

    out.println(request);

    setPriority(Priorities.CONNECTION);
    start();
  }

  /*************/
  /* POLYMORPHIC */
  /***************/

  /** Closes the connection. */
  protected synchronized void closeConnection()
  {
    // A null out stream means nothing more to close, so repeated calls do nothing.
    if (out != null) {
      super.closeConnection();
      log("Connection closed", 0);
    }
  }

  /** Properly disposes of the object before being garbage collected. */
  public void finalize()
  {
    closeConnection();
  }

  /*************/
  /* METHODS   */
  /*************/

  /** Returns the results of the CascadeConnection - null if still waiting. */
  synchronized public SearchResult getResult()
  {
    return result;
  }

  private void log(String msg, int category)
  {
    Log.log("CascadeConnection "+ this.socket.getPort(), msg, category);
  }


  /***********/
  /* THREAD  */
  /***********/

  /** Reads the reply of the server and keeps it as the result. */
  public void run()
  {
    /*--------*/
    /* OFFSET */
    /*--------*/

    TimeoutThread offset=null;
    // The timeout runs only when a positive offset is configured.
    if (config.offset > 0) {
      offset = new TimeoutThread(this, config.offset, Priorities.TIMEOUT);
    }

    /*---------------*/
    /* RETURNED DATA */
    /*---------------*/

    SearchResult data = null;

    /*--------------------*/
    /* VALIDATE and PARSE */
    /*--------------------*/

    try {
      // only FIND, FUZZY, COUNT and LIST are handled
      if ("FIND".equals(command)) {
        if (ServletMode.isEnabled()) {
          data = new FindSearch(in, query, config.name, config.start);
          // A rejected servlet reply is treated like no reply.
          if (data.isRejected())
            data = null;
        }
        else
          data = new FindSearch(in, query);
      }
      else if ("FUZZY".equals(command)) {
        data = new FuzzySearch(in, query);
      }
      else if ("COUNT".equals(command)) {
        data = new CountResult(in);
      }
      else if ("LIST".equals(command)) {
        data = new ListResult(in);
      }
    }
    catch (IOException e) {}

    // A null result means failure once the thread has finished, not only still waiting.
    result = data;


    /*----------------------*/
    /* DISPOSE OF THREADING & CONNECTION */
    /*----------------------*/

    if (!timedOut) {
      if (offset != null) {
        offset.stop();
        offset = null;
      }

      closeConnection();
    }
  }

  /*-------*/
  /* OFFSET */
  /*-------*/

  public void onTimeout()
  {
    // The flag is set first so run does not try to stop the timer or close again.
    timedOut = true;
    log("Timeout", 2);
    closeConnection();
  }

}
