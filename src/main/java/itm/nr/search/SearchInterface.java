package itm.nr.search;

import itm.nr.util.FieldNotFoundException;
import itm.nr.util.IndexNotFoundException;
import itm.nr.util.Log;

import java.io.IOException;
import java.io.PrintStream;

/**
 * This is the interface to the kNRSP search protocol.  Whenever an incoming command
 * is received, process(String command) must be called.
 * 
 * This class creates its own CallSearchController to handle the
 * requests; process(NRSPParser n) is called directly when the parser already exists.
 */
public class SearchInterface implements KNRSPError
{
	/**
	 * Create the SearchInterface, specifying the output stream on which to write replies.
	 * 
	 * @param os The PrintStream on which to write reply messages.
	 */
	public SearchInterface(PrintStream os) throws IOException
	{
		out_ = os;
		su_ = new SearchUtil();//the searchutil has to be created explicitly since it is not a singleton.
	}

	/**
	 * Pass the command to the SearchController of this object, handling all syntax and parameter errors and
	 * writing the response to another object's output stream.
	 * 
	 * @param command The request received from the client.
	 */
	public void process(String command) throws IOException 
	{
		 // A new controller per command means nothing carries over from an earlier request.
		 sc_ = new CallSearchController(out_);

	     // Checked before parsing, so a disabled service answers every command, even malformed
	     // ones, with status 3.
	     if (!SearchState.getSearchState().getServiceAvailable())
	     {
			  sc_.replyStatus("3 Service unavailable");
			  sc_.replyServer();
			  sc_.replyEnd();
			  return;
	     }

	     NRSPParser n = new NRSPParser(command);
		 
		 try
		 {
			 if (n.isSyntaxOK())
			 {
				 // Both catches below end the reply themselves; search() ends it on its own paths,
				 // so each reply gets exactly one END.
				 process(n);
			 }
			 else
			 {
				 sc_.replyStatus("1 Syntax Error");
				 sc_.replyServer();
				 sc_.replyEnd();
			 }
		 }
		 catch (IndexNotFoundException infe)
		 {
			 Log.log(className(), infe, "");
			 sc_.replyStatus("7 A database name was specified which is not in the catalog");
			 sc_.replyServer();
			 sc_.replyEnd();
		 }
		 catch (FieldNotFoundException fnfe)
		 {
			 Log.log(className(), fnfe, "");
			 sc_.replyStatus("8 The specified field name was not found in the database: "+fnfe.getMessage());
			 sc_.replyServer();
			 sc_.replyEnd();
		 }
	}
	
	/**
	 * Pass the already parsed command to the SearchController of this object, passing on syntax and parameter errors and
	 * writing the response to another object's output stream.
	 *
	 * Do not call this method unless search or replication is being handled through SearchInterface directly.
	 * 
	 * @param n NRSPParser containing the parsed request received from the client.
	 * @exception FieldNotFoundException if a field is requested or referenced in the request and is not found in the database.
	 */
	public void process(NRSPParser n) throws FieldNotFoundException
	{
		// Only created here when this overload is called without process(String) having run first.
		if (sc_==null)
		{
			sc_ = new CallSearchController(out_);// set ouput stream to out (SearchConnection stream)
		}

		// True when the server configuration failed to load, in which case formatted output cannot
		// be produced.
		if (su_.onlyRawSearch() == true && n.formatEqualsRaw() == false)
		{
			sc_.replyStatus("6 Only RAW search allowed without Server Properties file");
			sc_.replyServer();
			sc_.replyEnd();
			return;
		}

		sc_.search(n);
	}
	
	/*--------------------------------------------------------------------*/
	/*                        private methods                             */
	/*--------------------------------------------------------------------*/
	
	/**
	 * Returns the name of this class.  Useful for logging.
	 *
	 * @return String representing the name of this class.
	 */
	private static String className()
	{
		return "SearchInterface";
	}

	/*--------------------------------------------------------------------*/
	/*                          private data                              */
	/*--------------------------------------------------------------------*/

	private PrintStream out_; // stream on which to write search response messages
	
	private CallSearchController sc_;

	private SearchUtil su_;
}
