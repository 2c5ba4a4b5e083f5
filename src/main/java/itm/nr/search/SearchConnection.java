package itm.nr.search;

import itm.nr.expire.ExpireOne;
import itm.nr.expire.ExpireTwo;
import itm.nr.util.Connection;
import itm.nr.util.FieldNotFoundException;
import itm.nr.util.IndexNotFoundException;
import itm.nr.util.ServerPriorities;
import itm.nr.util.ServerProperties;

import java.io.IOException;
import java.net.Socket;

/**
 * Reads requests from the client connection and passes them to
 * IPSearchController for searching. The connection is kept open for further
 * requests until an error occurs, a converted cascade request was served or
 * there are too many permanent connections.
 * 
 */

public class SearchConnection extends Connection implements KNRSPError, KNRSPParser {

	public SearchConnection(Socket client, boolean serviceEnabled) throws IOException {
		super(client);

		sc_ = new IPSearchController(sock_, out_);

		// An expired installation sends back a redirect and closes the connection without starting
		// the thread.
		if (ExpireOne.expired() || ExpireTwo.expired()) {
			// When demo has expired, we redirect to the expire pages
			sc_.log("Demo version has already expired. ", 2);
			sc_.replyStatus("0 OK");
			sc_.replyServer();
			sc_.replyURL(0, ServerProperties.getExpireHTMLDirectory(), 0);
			sc_.replyEnd();
			cleanUp();
		} else {

			if (serviceEnabled == false) {
				sc_.replyStatus("3 Service unavailable");
				sc_.replyServer();
				sc_.replyEnd();
				cleanUp();
			} else {
				SearchConnectionList.add(this);
				SearchControllerList.add(sc_);
				setPriority(ServerPriorities.SearchConnection);
				start();
			}
		}

	}

	/** Garbage Collector calls this, so free resources! */
	@Override
	public void finalize() {
		cleanUp();
	}

	/**
	 * Continuously loop reading requests until the connection ends or shuts
	 * down, then clean up.
	 */
	@Override
	public void run() {

		boolean searchOK = false;
		String line;

		while (true) { // while for the Keep alive (Permanent connection).

			state_ = READING;
			yield(); // help thread termination

			try {
				line = in_.readLine();
			} catch (IOException e) {
				break; // Log not needed here
			}

			// End of stream, an empty line or the literal text "null" all end the session.
			if (null == line || line.length() == 0 || line.equals("null")) {
				break; // cleanUp called when exit
			}

			sc_.log(line, 2);
			if (shuttingDown_) {
				// a shutdown was requested while waiting for data
				sc_.log("Shutting down", 2);
				break; // cleanUp called when exit
			}

			request_ = new NRSPParser(line);

			boolean parsed = false;

			try {
				parsed = request_.isSyntaxOK();

			} catch (IndexNotFoundException infe) {
				sc_.replyStatus("7 A database name was specified which is not in the catalog");
				sc_.replyServer();
				sc_.replyEnd();
				// After a rejected request the connection stays open for the next one.
				continue;
			} catch (FieldNotFoundException fnfe) {
				sc_.replyStatus("8 The specified field name was not found in the database: " + fnfe.getMessage());
				sc_.replyServer();
				sc_.replyEnd();
				continue;
			}

			if (!parsed) {
				sc_.replyStatus("1 Syntax Error");
				sc_.replyServer();
				sc_.replyEnd();
				continue;
			}

			if (request_.getMethod().equals("LIST") || request_.getMethod().equals("COUNT")) {
				sc_.replyStatus("2 Not supported");
				sc_.replyServer();
				sc_.replyEnd();
				continue;
			}

			// Do search from index
			state_ = SEARCHING;
			searchOK = false;
			try {
				searchOK = sc_.search(request_);

			} catch (FieldNotFoundException fnfe) {
				// When a field is missing during the search, searchOK stays false, so this reply
				// is followed by closing the connection.
				sc_.replyStatus("8 The specified field name was not found in the database: " + fnfe.getMessage());
				sc_.replyServer();
				sc_.replyEnd();
			}

			if (searchOK == false) {
				break;
			} else {
				// scope is converted. Need to forward to other
				// servers. So break
				if (request_.getScope().equals("CONVERTED_LOCAL")) {
					break;
				}

				// Connections beyond the configured maximum are not kept alive after a search.
				if (SearchConnectionList.getSize() > ServerProperties.getMaxPermanentConnections()) {
					// Too many permanent connections: break
					break;
				}

			}

		}

		state_ = IDLE;

		cleanUp();
	}

	/**
	 * Start shutdown process. Indicates a shutdown request, waits while a
	 * search is in progress and then cleans up.
	 */
	public void shutdown() {

		shuttingDown_ = true;
		sc_.log("Shutdown request", 2);

		// while alive and searching, wait for the search to finish
		while (state_ == SEARCHING && isAlive() == true) {
			yield();
		}

		sc_.log("Shutdown request: call cleanUp", 2);
		cleanUp();
	}

	// free resources
	@Override
	protected void cleanUp() {
		// Connection resources are released only while out_ is still set. The controller and list
		// entries are always cleaned, so cleanUp may run more than once from run, shutdown and
		// finalize.
		if (null != out_) {
			super.cleanUp();
			sc_.log("Connection closed", 0);
		}
		sc_.cleanup();

		// Remove myself from the connection list
		SearchConnectionList.delete(this);
		SearchControllerList.delete(sc_);
	}

	private int state_ = IDLE; // IDLE,READING,SEARCHING

	private IPSearchController sc_;

	private boolean shuttingDown_ = false;

	private NRSPParser request_; // parsed request

	private Connection connection_;

	private static final int IDLE = 0;
	private static final int READING = 1;
	private static final int SEARCHING = 2;
}
