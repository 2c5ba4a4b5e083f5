package itm.nr.search;

import itm.nr.util.Listener;
import itm.nr.util.Log;
import itm.nr.util.ServerPriorities;
import itm.nr.util.Service;
import itm.nr.util.StatCollector;

import java.io.IOException;
import java.net.Socket;

/**
 * The service which handles search requests.
 */
public class SearchService implements Service
{
	/**
	 * Create the SearchService.  Registers a Listener to listen for requests on a
	 * specified port number.
	 *
	 * @param port port number on which to accept search requests
	 * @exception IOException
	 */
	public SearchService(int port) throws IOException
	{
		// Reset before old connections are shut down, so the counter starts at zero for this
		// service.
		StatCollector.set("Number of search connections", "0");
		// Explicitly shut down any previous search connections.
		
		SearchConnectionList.shutdown();

		// create a Listener on the server's search port.
		// This service will handle search commands.
		
		new Listener(port, this, ServerPriorities.SearchListener);
	}

	/**
	 * Dispatch a client to a new SearchConnection object.
	 *
	 * @param servicePort this Listener's port number
	 * @param client Socket used to communicate with the client
	 */

	public void newClient(int servicePort, Socket client)
	{
		try
		{
			// The availability flag is read at connect time and handed to the connection.
			new SearchConnection(client, SearchState.getSearchState().getServiceAvailable());
		}

		catch (IOException ioe)
		{
			// toString() is used here as the log source, not className().
			Log.log(toString(),ioe,"");
		}
	}

	/**
	 * Returns the name of this class.  Useful for debugging.
	 *
	 * @return String representing the name of this class.
	 */
	private static String className()
	{
		return "SearchService";
	}
}
