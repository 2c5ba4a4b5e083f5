package itm.nr.search;

import itm.nr.support.ServerConfig;
import itm.nr.util.Log;
import itm.nr.util.Priorities;
import itm.nr.util.Statistics;

import java.io.IOException;
import java.util.Vector;

/** This class allocates DBSearchers to search requests.

  More DBSearchers are created when the average service time gets too
  great, and DBSearchers are dropped again when the service time gets
  small. */
public class SearcherAllocator2 extends Thread implements ProtocolConstants
{
  /** DBSearchers that are free to be handed out. */
  private Vector searchers       = new Vector();

  /** Queue of pending search requests */
  private RequestQueue queue = new RequestQueue();

  private int lastId               = 0;
  private int searcherCount        = 0;

  private boolean shutdownRequested = false;

  private ServerConfig config;

  private static String getLogName()
  {
    return "SearcherAllocator";
  }


  /** Constructor. Sets up the threads and initializes necessary data.
    @throws IOException if one of the DBSearcher objects
    does not initialize properly. */
  public SearcherAllocator2(ServerConfig config)
  throws IOException
  {
    this.config = config;

    this.lastId = 0;
    // At least getMinSearchers searchers are created up front; an IOException from any one aborts
    // construction before the thread starts.
    for(int i=0; i<this.config.getMinSearchers(); i++)
    {
      searchers.addElement(new DBSearcher(++lastId, this.config));
    }
    this.searcherCount = searchers.size();
    Statistics.put("Number of searchers", String.valueOf(searcherCount));
    setPriority(Priorities.ALLOCATOR);

    // The thread is started last, so all fields are set before run reads them.
    start();
  }

  /** Adds the request to the search queue, if and only if shutdown has not
    been requested and there are searchers. */
  public synchronized boolean submit(SearchRequest request)
  {
    // When there are no searchers, requests are refused instead of queued forever.
    if( shutdownRequested || (searcherCount==0) ) {
      return false;
    }

    queue.add(request);

    return true;
  }

  /** This is the Thread method that runs in the background to process events. */
  public void run()
  {
    int size;

    while(true) {
      // sleep briefly between polls

      try{ Thread.sleep(10); }
      catch (InterruptedException ignore)
      {}

      size = searchers.size();

      // While every searcher is handed out, requests stay queued and shutdown waits too.
      if (size == 0) continue;

      SearchRequest request = (SearchRequest) queue.next();
      if (request == null) {
        // Shutdown takes effect only once the queue is empty, so queued requests are still served.
        if (shutdownRequested) {
          Log.log(getLogName(), "Shutting down", 2);

          synchronized (this) {
            while (searchers.size() > 0) {
              ((DBSearcher) searchers.elementAt(0)).close();
              searchers.removeElementAt(0);
            }

            searchers = null;
          }

          searcherCount = 0;
          Statistics.put("Number of searchers", String.valueOf(searcherCount));

          return;
        }
        continue;
      }

      // A new searcher is added when service is slow, at most up to getMaxSearchers.
      int avgTime = SessionRegistry.averageDuration();

      // create a DBSearcher, if necessary, in the case
      // when service time gets too great

      if ((avgTime > config.getSlowServiceTime()) && (searcherCount < config.getMaxSearchers()) )
      {
        try {
          searchers.addElement(new DBSearcher(++lastId, config));
          searcherCount++;
          Log.log(getLogName(),
                  "New DBSearcher(" +lastId +") has been created",
                  2);

          Statistics.put("Number of searchers", String.valueOf(searcherCount));
        } catch (IOException e) {
          Log.log(getLogName(), e, "while adding new dbsearcher");
        }
      }

      // Get the first searcher and give it to the client
      DBSearcher currentSearcher;
      // The searcher leaves the free list here; it comes back only through addSearcher.
      synchronized (searchers) {
        currentSearcher = (DBSearcher) searchers.elementAt(0);
        searchers.removeElementAt(0);
      }

      // wake up the client thread so that it knows it can search
      request.setSearcher(currentSearcher);

      // notify needs the request's monitor; the waiting client thread is woken after its searcher
      // is set.
      synchronized (request)
      {
        request.notify();
      }


      // if the service time is low, drop a DBSearcher, but only if there are
      // more than the number the server starts with. A time of zero is ignored.
      if ((avgTime != 0) && (avgTime < config.getFastServiceTime()) &&
          (searchers.size() > config.getMinSearchers())) {

        Log.log(getLogName(),
                "DBSearcher(" +((DBSearcher) searchers.elementAt(0)).getId() +") has been deleted",
                2);

        // The dropped searcher is closed and removed.
        ((DBSearcher) searchers.elementAt(0)).close();
        searchers.removeElementAt(0);
        searcherCount--;
        Statistics.put("Number of searchers", String.valueOf(searcherCount));
      }
    }
  }

  /** Requests a shutdown of the searcher allocator. The shutdown is done
    by the allocator thread once no requests are waiting. */
  public synchronized void requestShutdown()
  {
    // Only sets the flag; the allocator thread does the closing later.
    shutdownRequested = true;
    Log.log(getLogName(), "Shutdown request", 2);
  }

  public synchronized void addSearcher(DBSearcher searcher) {
      if (searchers == null) {
        searcher.close();
        return;
      }
      searchers.addElement(searcher);
  }
}
