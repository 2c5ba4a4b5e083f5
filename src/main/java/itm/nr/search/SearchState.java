package itm.nr.search;

import itm.nr.catalog.KDatabase;

import java.util.Observable;

/**
 * Singleton class to monitor the state of the search service.
 * Observers are notified whenever the availability changes.
 */
public class SearchState extends Observable implements KDatabase
{
    /**
     * Obtain a handle to the SearchState singleton.
     *
     * @return a handle to the SearchState singleton.
     */
    public static SearchState getSearchState()
    {
	// Lazy creation is not synchronized, so simultaneous first calls may each build an instance.
	if (ss_ == null)
	{
	    ss_ = new SearchState();
	}

	return ss_;
    }

    private SearchState()
    {}

    /**
     * Access method
     *
     * @return boolean representing true if a service is to
     * be available, else false.
     */
    public boolean getServiceAvailable()
    {
	// enabled_ is static and read without synchronization, so readers may not see a change made by
	// another thread right away.
	return enabled_;
    }

    /**
     * Set the search service as it is to be configured.
     *
     * @param enabled specifies whether the service is to be
     * enabled.  True means that it is enabled, and false means
     * that it is disabled.
     */
    public synchronized void setServiceAvailable(boolean enabled)
    {
     enabled_ = enabled;

     setChanged();
     // setChanged must come first, or Observable skips the notification.
     notifyObservers(new Boolean(enabled));
    }

    /**
     * Returns the name of this class.  Useful for debugging
     * and logging.
     *
     * @return String representing the name of this class.
     */
    private static String className()
    {
	return "SearchState";
    }

    // The one and only instance of SearchState
    private static SearchState ss_;

    // Is the search service to be available
    private static boolean enabled_ = false; // sets server to be disabled by default
}
