package itm.nr.search;

import itm.nr.catalog.AltServer;
import itm.nr.catalog.AltServerCatalog;
import itm.nr.catalog.NRIndex;
import itm.nr.util.FieldNotFoundException;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.ServerProperties;
import itm.nr.util.Unknown;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.util.Vector;

/**
This class has all the logic for taking a control request and a client's
input stream.  It will do the complex mapping of indices, the various
search algorithms, cascading and sending it back in a client/server manner.

@see	SearchConnection
*/

public abstract class SearchController extends Object implements KNRSPError, KNRSPParser
{
	/**
	 * Create a SearchController, assigning an output stream on which to write its reply.
	 * 
	 * @param replyStream The PrintStream on which to write reply messages.
	 */
	public SearchController(PrintStream replyStream)
	{
		out_ = replyStream;
	}

	/**
	 * Search for items using the parameters in some NRSPParser.
	 * 
	 * @param req The NRSPParser containing the search parameters.
	 * @return true if the search was executed successfully.
	 * @throws FieldNotFoundException if a field is requested or referenced in the request and is not found in the database.
	 */
	public boolean search(NRSPParser req) throws FieldNotFoundException
	{
		// Get NRIndex (D) and Formatter (F) specs from RequestSpecs object
		
		nri_ = req.getSearchIndex();
		fmt_ = new Formatter(this, nri_);
		request_ = req;

		// Search locally
		if (!localSearch())
		{
			replyStatus("3 Service unavailable");
			replyServer();
			replyEnd();
			return false;
		}
		if (ServerProperties.allowCascade() && req.getScope().equals("CASCADE"))
		{
			// Cascade to "neighbors" for additional results
			cascade();
		}
		replyEnd();
		return true;
	}

	/**
	 * Use a specified searcher for conducting the search.
	 *
	 * @param s The DBSearcher for conducting the search.
	 */

	public void useSearcher(DBSearcher s)
	{
		searcher_ = s;
	}

	/**
	 * Obtain the number of milliseconds that the most recent searcher was forced
	 * to wait for during its last search.
	 *
	 * @return int representing the number of milliseconds that the most recent 
	 * searcher was forced to wait for during its last search.
	 */

	public int getSearcherWait()
	{
		return searcherWaitMs_;
	}
	
	/*--------------------------------------------------------------------*/
	/*                         private methods                            */
	/*--------------------------------------------------------------------*/
	


	/** 
	 * Search over a DBSearcher.  On the return, the result set will contain all items matching
	 * the results from the NRSPParser request_ matching the NRIndex nri_.
	 *
	 * @return false if the internal searcher could not be locked and made available
	 */

	private synchronized boolean localSearch() throws FieldNotFoundException
	{
		boolean localSearch = true;

		long startMs = System.currentTimeMillis();

		// locking ensures that only one searcher of a particular type can be in use at a time.

		if (!nri_.lockSearcher(this))
		{
			log("Unable to lock searcher; SearchAllocator must be finishing up",2);
			return false;
		}

		// wait until a searcher has been handed over to this controller

		try
		{
			// The lock call is expected to lead to a searcher being handed over and this monitor
			// being notified; an interrupt is swallowed, so a wake-up without a searcher falls
			// through to the null searcher path below.
			wait();
		}
		catch (InterruptedException ie)
		{}

		// Measured from before the lock attempt, so the figure includes both lock contention and
		// the wait for hand-over; the cast keeps only int range, which holds for waits up to about
		// 24 days.
		searcherWaitMs_ = (int)(System.currentTimeMillis() - startMs);

		// Set up the GenericResult with the proper message type

		GenericResult result = null;
		
		// Each method check is independent, so an unrecognised method leaves result null and the
		// first execSearch below fails into the general catch and sends status 4.
		if (request_.getMethod().equals("COUNT"))
		{
			result = new COUNTResult("",serverID());
		}
		
		if (request_.getMethod().equals("FIND"))
		{
			result = new FINDResult("",serverID());
		}
		
		if (request_.getMethod().equals("FUZZY"))
		{
			result = new FUZZYResult("",serverID());
		}

		if (request_.getMethod().equals("LIST"))
		{
			result = new LISTResult("",serverID());
		}

		// perform the search on the specified database until we've converted over the entire
		// nri_ indexed list
		
		if (searcher_ != null)
		{
			try
			{
				if (request_.getNumDatabaseIndex()>1)
				{
					// we're searching over multiple databases
					// initialize the set of results with our first iteration
					
					result.execSearch(request_,searcher_);

					// keep looking for results in the remaining databases
					// until the database iterator reports that there are none left.

					while (request_.setCurrentDBindex())
					{
						// unlock first, then set the new nri_ and get its lock
						// then call switchDatabase to advance the db iterator in request_ and
						// to create a new searcher that will be associated with the lock

						nri_.unlockSearcher(searcher_);
						// The result is kept but acted on only after the next lock and wait, so a
						// searcher is always held when the loop exits and the finally block has
						// one to release.
						boolean okToContinue = request_.switchDatabase();

						// get and lock the next database
						
						nri_ = request_.getSearchIndex();
						
						if (!nri_.lockSearcher(this))
						{
							log("Unable to lock searcher; SearchAllocator must be finishing up",2);
							// This return skips the earlier unlock pairing, but the finally block
							// still runs against the new nri_ with whatever searcher_ holds.
							return false;
						}

						try
						{
							wait();
						}
						catch (InterruptedException ie)
						{}

						// nri_, searcher_ are now valid
						
						if (!okToContinue)
						{
							// we've gone off the end of the set of databases we can search over.
							
							break;
						}

						// execute the search against the current database we are comparing
						
						result.execSearch(request_,searcher_);
					}

					// now fix the database iterator, since it was advanced above
					// when we called request_.setCurrentDBindex()
					
					request_.resetDBindex();
					// Reselects the first database so later code such as cascade sees nri_ and
					// request_ in their starting state.
					request_.switchDatabase();
				
					// sort the results
					
					result.sort();
				}
				else
				{
					//searcher needs to search against a single database
					// construct the return results over here
					result.execSearch(request_,searcher_);
				}
			}

			catch (FieldNotFoundException fnfe)
			{
				// it is important that this is the first catch block!
				throw fnfe;
			}

			catch (Exception exc)
			{
				log(exc,"");
				replyStatus("4 Search error");
				replyServer();
				// Returns true after an error reply so search() does not send a second status;
				// replyEnd is still added by search().
				return true;
			}
			
			finally
			{
				// Always releases the lock and clears the searcher, including when
				// FieldNotFoundException is rethrown.
				nri_.unlockSearcher(searcher_);
				searcher_ = null;
			}

			nri_ = request_.getSearchIndex();

			// Translate the URLs of FIND and FUZZY responses before the message is formatted.

			if (request_.getMethod().equals("FIND") || request_.getMethod().equals("FUZZY"))
			{
				try
				{
					// The cast assumes FUZZYResult is a FINDResult; a failed URL translation is
					// only logged and the untranslated result is still sent.
					translateResults((FINDResult)result);
				}
				catch(MalformedURLException e)
				{
					log(e, "");
				}
			}
			
			// RAW output and cascaded CONVERTED_LOCAL requests skip formatting and send the
			// serialized result after a bare OK status, with no SERVER line.
			if (request_.getFormat().equals("RAW") || request_.getScope().equals("CONVERTED_LOCAL"))
			{
				// Set up the headers
				
			   replyStatus("0 OK");
			   result.serialize(out_);				
				return true;
			}
			else
			{
				try
				{
					// Non-RAW results of any method are cast to FINDResult here, so COUNT and LIST
					// must also be FINDResult subclasses on this path.
					format((FINDResult)result, localSearch);
					return true;
				}
				catch (IOException ioe)
				{
					replyStatus("5 Result formatting error; Server may be configured incorrectly");
					replyServer();
					return true;
				}
			}

		}
		
		// Reached only when no searcher was handed over, which search() reports as service
		// unavailable.
		log("null searcher", 1);
		return false;
	}
	
	/*--------------------------------------------------------------------*/
	/*                             cascade                                */
	/*--------------------------------------------------------------------*/
	
	/**
	 * Cascade a request to "neighbor" servers, collecting their replies and writing
	 * them to the reply stream.
	 */
	private void cascade()
	{
		// Passed to format so it can tell neighbour results apart from the local one.
		boolean localSearch = false;
		String newReq = request_.convertCascadeToLocal();
		log(newReq, 2);
		Vector v;

		try
		{
			v = AltServerCatalog.getByDatabase(nri_);
		}
		catch (ItemNotFoundException e)
		{
			log(e, "Unable to get alt server list");
			return;
		}
		catch (FileNotFoundException e)
		{
			// A missing alternate server file means no neighbours are configured, so it is not
			// logged.
			return;
		}
		catch (IOException e)
		{
			log(e, "Unable to get alt server list");
			return;
		}

		if (v.size() == 0)
			return;

		Vector cclist = new Vector();
		int i;

		for (i = 0; i < v.size(); i++)
		{
			AltServer a = (AltServer)v.elementAt(i);
			log(a.toString(), 2);
			if (a.enabled) {
				try
				{
					// Disabled servers and ones whose connection fails are skipped; the rest run
					// concurrently.
					CascadeConnection cc = new CascadeConnection(a, newReq, request_);
					cclist.addElement(cc);
				}
				catch (IOException e)
				{
					log(e, "Unable to cascade");
				}
			}
		}

		// poll until every cascade connection has finished
		while (true)
		{
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException ie)
			{
			}
			// The loop stops at the first live connection, so the index equals the list size only
			// when none are alive; an empty list ends polling after one sleep.
			for (i = 0; i < cclist.size(); i++)
			{
				CascadeConnection cc =
					(CascadeConnection)cclist.elementAt(i);
				if (cc.isAlive())
					break;
			}
			if (i == cclist.size())
				break;
		}

		for (i = 0; i < cclist.size(); i++)
		{
			CascadeConnection cc =
				(CascadeConnection)cclist.elementAt(i);
			// A null result from a neighbour is skipped silently.
			GenericResult result = cc.getResult();
			if (null != result)
			{
				result.setRequest(request_.getRequest());
				// Translate the URLs before the message is formatted.
				try
				{
					// Assumes every cascaded result is a FINDResult, whatever the method.
					translateResults((FINDResult)result);
				}
				catch(MalformedURLException e)
				{
					log(e, "");
				}
				
				if (request_.getFormat().equals("RAW"))
				{
					
					result.serialize(out_);
				}
				else
				{
					try
					{
						format((FINDResult)result, localSearch);
					}

					// if the result for this server couldn't be formatted, then don't continue onto the
					// result for the next server.
					
					catch (IOException ioe)
					{
						return;
					}
				}
			}
		}
	}

	/**
	 * Translate results, replacing the configured old URL prefixes with the new ones.
	 */
	
	private void translateResults(FINDResult r) throws MalformedURLException
	{
		  // Both the old and new prefix pairs come from server properties at each call, so
		  // configuration changes take effect on the next result.
		  r.replaceURL(ServerProperties.getOldURLPrefix(), ServerProperties.getNewURLPrefix(),
		                         ServerProperties.getOldURLPrefix_Update(), ServerProperties.getNewURLPrefix_Update());
	}

	/*--------------------------------------------------------------------*/
	/*                             reply                                  */
	/*--------------------------------------------------------------------*/
	
	public void cleanup()
	{
		// make the search lock available to the next searcher

		if (searcher_ != null)
		{
			// Releases a searcher still held when a search is abandoned before its finally block
			// ran.
			nri_.unlockSearcher(searcher_);
			searcher_ = null;
		}
	}
	
	public void replyFrequency(int freq)
	{
		out_.println("FREQ " + freq);
	}
	
	public void replyURL(int freq, String url, int size)
	{
		out_.println("URL " + freq + " " + url + " " + size);
	}

	public void reply(String line)
	{
		out_.println(line);
	}

	public void replyServer()
	{
		out_.println("SERVER " + Unknown.getServerName() + ":" + ServerProperties.getSearchPort());
	}

	public void replyServer(String serverName)
	{
		out_.println("SERVER " + serverName);
	}

	public void replyStatus(String status)
	{
		// Every status line begins with the protocol version, followed by the numeric code and
		// text.
		out_.println(NRSPParser.getProtocolVersion() + " " + status);
	}

	public void replyEnd()
	{
		out_.println("END");
	}
	
	/*--------------------------------------------------------------------*/
	/*                             log                                    */
	/*--------------------------------------------------------------------*/

	public abstract void log(String str, int level);

	public abstract void log(Exception e, String str);

	public abstract void format(FINDResult result, boolean localSearch) throws IOException;

	public abstract int getID();

	public abstract String serverID();
	
	/*--------------------------------------------------------------------*/
	/*                          private data                              */
	/*--------------------------------------------------------------------*/
	
	protected NRSPParser request_;
	protected NRIndex nri_;
	protected Formatter fmt_;
	
	/** Current DBSearcher being used for search.  A DBSearcher must be assigned external to the
	 * SearchController class to ensure that searches on the same NRIndex are not conducted
	 * by different SearchControllers simultaneously.  Additionally, a SearchController
	 * may use multiple searchers during each search cycle, by calling the switchDatabase()
	 * method of the NRSPParser used for the search, and assigning the new searcher to this
	 * variable prior to conducting of the search.
	 */

	private DBSearcher searcher_ = null;

	private int searcherWaitMs_ = 0; // for statistics purposes

	/** Output stream for replies
	 */

	protected PrintStream out_;
}
