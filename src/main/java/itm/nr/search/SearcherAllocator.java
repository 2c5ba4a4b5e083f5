package itm.nr.search;

import itm.nr.catalog.NRIndex;
import itm.nr.util.Log;
import itm.nr.util.ServerPriorities;
import itm.nr.util.StatCollector;

import java.io.IOException;
import java.util.Vector;

/**
 * This class invokes DBSearcher objects and assigns them to SearchController objects.
 *
 */
public class SearcherAllocator extends Thread implements KNRSPParser
{

    /**
     * constructor gets a NRIndex object pointer (parent) to
     * get its parameters and to start this thread.
     *
     * @param   parent pointer to NRIndex object.
     */
    public SearcherAllocator( NRIndex parent ) throws IOException
    {
        nri_ = parent;
        sID_ = 0;
        // The pool starts with the minimum number of searchers, ids counting up from 1.
        for( int i = 0; i < nri_.getMinSearchers(); i++ )
            freeSearchers_.addElement( new DBSearcher( ++sID_, nri_ ) );
        numSearchers_ = freeSearchers_.size();
        // next row for statistics
        StatCollector.set( "Number of searchers", String.valueOf( numSearchers_ ) );

        setPriority( ServerPriorities.SearcherAllocator );
        start();
    }

    public synchronized void shutdown()
    {
        shuttingDown_ = true;
        Log.log( className(), "Shutdown request", 2 );
    }

    /**
     * Main content of the thread.
     *
     * Sleeps a short time on each pass and waits while there is no free DBSearcher.
     * If the FIFO queue is empty, continues the loop (or shuts down when requested).
     * If gets a SearchController from the top of FIFO queue then:
     *  - create new DBSearcher when the average wait is too long.
     *  - assign the first free DBSearcher to the SearchController object.
     *  - delete a DBSearcher if the average wait is short and there are many free ones.
     *  This uses the limits of the parent NRIndex:
     *      - minSearchers
     *      - minSearcherWaitMs
     *      - maxSearcherWaitMs
     *      - maxSearchers
     *
     *  The number of searchers is stored in the statistics.
     */
    @Override
    public void run()
    {
        DBSearcher dbs = null;
        SearchController c = null;
        int avgWaitMs;
        while( true )
        {
            for(;;)
            {
                try
                {
                    // The short sleep keeps the loop from spinning while no searcher is free or no
                    // request is queued.
                    sleep( 10 );
                }
                catch( InterruptedException e )
                {
                }

                // A waiting request is taken only when a searcher can be handed over; requests
                // stay queued otherwise.
                if( freeSearchers_.size() == 0 )
                    continue;

                if( ( c = (SearchController)queue_.qGet() ) == null ) // FIFO
                {
                    // Shutdown proceeds only once the queue is empty, so queued requests are
                    // served first.
                    if( shuttingDown_ && ( freeSearchers_.size() == numSearchers_ ) )
                    {
                        Log.log( className(), "Shutting down", 2 );
                        while( freeSearchers_.size() > 0 )
                        {
                            dbs = (DBSearcher)freeSearchers_.elementAt( 0 );
                            dbs.release();
                            freeSearchers_.removeElementAt( 0 );
                        }
                        freeSearchers_ = null;
                        numSearchers_ = 0;
                        // statistics
                        StatCollector.set( "Number of searchers", String.valueOf( numSearchers_ ) );
                        return;
                    }
                }
                else
                    break;
            }

            avgWaitMs = SearchControllerList.getAverageSearcherWaitMs();
            // A new searcher is added when the average wait exceeds the maximum and the pool is
            // below its cap.
            if( ( avgWaitMs > nri_.getMaxSearcherWaitMs()) && ( numSearchers_ < nri_.getMaxSearchers() ) )
            {
                try
                {
                    freeSearchers_.addElement( new DBSearcher( ++sID_, nri_ ) );
                    numSearchers_++;
                    Log.log( className(), "New DBSearcher(" + sID_ + ") has been created", 2 );
                    // statistics
                    StatCollector.set( "Number of searchers", String.valueOf( numSearchers_ ) );
                }
                catch (IOException e)
                {
                    Log.log( className(), e, "while adding new dbsearcher" );
                }
            }

            synchronized( freeSearchers_ )
            {
                dbs = (DBSearcher)freeSearchers_.elementAt( 0 );
                freeSearchers_.removeElementAt( 0 );
                // not necessary to change numSearchers_ because the searcher is lent, not deleted.
            }

            // The searcher is attached before notify, so the woken controller finds it set.
            c.useSearcher( dbs );
            synchronized( c )
            {
                c.notify();
            }

            // When waits are short and more than the minimum are idle, one idle searcher is
            // dropped from the pool; a zero average means no data and never shrinks.
            if( ( avgWaitMs != 0 ) && ( avgWaitMs < nri_.getMinSearcherWaitMs() ) && ( freeSearchers_.size() > nri_.getMinSearchers() ) )
            {
                dbs  = (DBSearcher)freeSearchers_.elementAt( 0 );
                Log.log( className(), "DBSearcher(" + dbs.getID() + ") has been deleted", 2 );
                freeSearchers_.removeElementAt( 0 );
                dbs.release();
                numSearchers_--;
                // statistics
                StatCollector.set( "Number of searchers", String.valueOf( numSearchers_ ) );
            }
        }
    }

    /**
     * Queues the given SearchController to get a DBSearcher.
     *
     * @param   c Pointer to object of SearchController
     * @return  true on success, false when shutting down or no searchers exist
     */
    public synchronized boolean lockSearcher( SearchController c )
    {
        // Requests are refused during shutdown or when the pool is empty, since none could ever be
        // served.
        if( shuttingDown_ || ( 0 == numSearchers_ ) )
            return false;

        queue_.qAdd( c );

        return true;
    }

    /**
     * Method returns the given DBSearcher object to related collection.
     *
     * @param   s pointer to DBSearcher object
     */
    public void unlockSearcher(DBSearcher s)
    {
        freeSearchers_.addElement(s);
    }


    /**
     * Free DBSearcher objects.
     */
    private Vector freeSearchers_ = new Vector();

    /**
     * FIFO queue of SearchController objects waiting for a DBSearcher.
     */
    private Queue queue_ = new Queue();

    private int numSearchers_ = 0;
    private boolean shuttingDown_ = false;
    private NRIndex nri_;
    private int sID_;

    private static String className()
    {
        return "SearcherAllocator";
    }

}
