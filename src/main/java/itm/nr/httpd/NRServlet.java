/*
 * Serves one search request from a socket. doTheSearchJob has collectFormEntries turn the
 * request's form fields into the positional components_ vector, builds a command line starting
 * NRSP/1.0, checks it with NRSPParser and runs it through SearchInterface, whose output lands in
 * the shared in-memory buffer. That buffered reply is then split into lines and written back on
 * the socket, as an HTML page or as a header carrying a results URL. Fields set by
 * collectFormEntries (raw_, cascade_, filter_url, the get* fields, opt_terms_) are read later by
 * reconstructNRSPQuery, presentResultsToTheBrowser and search_within_template, so parsing must
 * come first for each request. getSearchTerms rewrites free text into operator syntax, using
 * terms_ as a scratch buffer shared with addToTerms.
 */
package itm.nr.httpd;

import app.search.http.RequestHandler;
import itm.nr.search.NRSPParser;
import itm.nr.search.SearchInterface;
import itm.nr.util.Log;
import itm.nr.util.ServerProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PushbackInputStream;
import java.net.Socket;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class that starts searching after a request is parsed, interprets and
 *  presents results to the browser
 *
 */
public class NRServlet implements KHTMLResponse, RequestHandler
{
	private int ResultSize;
	/**
	 * Address from the most recent URL result line; presentResultsToTheBrowser reuses it when
	 * rendering the following TITLE line, so the title links to that URL.
	 */
	private String url_ = "";
	/**
	 * filter_url holds the filter_url form value, reset to null at the start of each parse and set
	 * to empty when absent; terms_ is the scratch string getSearchTerms builds into.
	 */
	private String filter_url = null, terms_;
	/**
	 * Positional request parameters filled by collectFormEntries: 0 terms, 1 nosort, 2 format, 3
	 * scope, 4 method, 5 userfields, 6 max, 7 first, 8 combined field conditions, 9 database, 10
	 * filter_url; readers index by these positions, so the fill order must not change.
	 */
	private Vector components_;
	private Socket sock_;
	/**
	 * True only when format is exactly RAW; selects the RAW rendering branch and, with cascade_,
	 * whether results are rendered inline or sent as a URL header.
	 */
	private boolean raw_;
	/**
	 * False only for scope LOCAL; any other scope value counts as cascaded.
	 */
	private boolean cascade_;
	private SearchInterface si_;
	/**
	 * reply_ writes into baos_ with autoflush, so text that SearchInterface prints during process
	 * is in the buffer when doTheSearchJob reads it.
	 */
	private ByteArrayOutputStream baos_;
	private PrintStream reply_;
	/**
	 * Raw form values kept so search_within_template can echo them back as hidden inputs; they are
	 * only overwritten when the field is present, so an absent field keeps the value from an
	 * earlier request.
	 */
	private String isNoSort;
	private String getMethod;
	private String getScope;
	private String getFormat;
	/**
	 * Copy of the terms field for the search-within form; a leading # is stripped and the rest
	 * quoted when that form is written.
	 */
	private String search_term;
	/**
	 * Set when method is LIST; in RAW non-cascaded output a SERVER line prints a heading only
	 * while it is set, and the first TERM line clears it.
	 */
	private boolean list_;
	/**
	 * Whitespace-separated tokens of the result line currently being rendered, refilled for each
	 * line.
	 */
	private Vector lineElements_;
	private String getDatabase_;

	/**
	 * All field conditions plus opt_terms, each followed by ' & ', with double quotes turned into
	 * spaces; passed to NRSPParser and used by the search-within script as a prefix for the user's
	 * new text.
	 */
	private String opt_terms_;
	/**
	 * Constructor
	 *
	 */
	public NRServlet()
	{
		components_ = new Vector();
		lineElements_ = new Vector();

		filter_url = null;

		baos_ = new ByteArrayOutputStream();
		reply_ = new PrintStream( baos_, true );
		// If SearchInterface throws, si_ stays null and the later call to si_.process in
		// doTheSearchJob throws, which lands in its generic catch and sends the Search_error page.
		try
		{
			si_ = new SearchInterface( reply_ );
		}
		catch ( IOException ioe )
		{
		}
	}

	/**
	 * RequestHandler entry point; the whole request is handled by doTheSearchJob.
	 */
	public void handleRequest( String req, Socket sock )
	{
		doTheSearchJob( req, sock );
	}

	/**
	 * Method that does the job
	 *
	 * @param String req: HTTP Request line
	 * @param Socket sock: Socket 
	 *
	 */
	public void doTheSearchJob( String req, Socket sock )
	{
		PrintStream out = null;
		sock_ = sock;
		// The socket's output stream is opened first; if that fails the socket is closed and the
		// request is dropped without any reply.
		try
		{
			out = new PrintStream( sock_.getOutputStream());
		}
		catch ( IOException ioe )
		{
			try
			{
				if ( sock_ != null )
				{
					sock_.close();
					sock_ = null;
				}
			}
			catch ( IOException ioe2 )
			{
				ioe2.printStackTrace();
			}
			ioe.printStackTrace();
			return ;
		}
		// Clears tokens left from the previous request before parsing.
		lineElements_.removeAllElements();
		// collectFormEntries has already written its error page to out when it returns false, so
		// only the socket is closed here.
		if ( !collectFormEntries( req, out ) )
		{
			try
			{
				if ( sock_ != null )
				{
					sock_.close();
					sock_ = null;
				}
			}
			catch ( IOException ioe )
			{
				ioe.printStackTrace();
			}

			Log.log( className(), "Unable to collect form entries!", 0 );
			return ;
		}
		try
		{
			String terms = null;
			// Element 0 is the raw terms text; form encoding turns spaces into '+', which is
			// undone here.
			terms = ( String ) components_.elementAt( 0 );
			if ( !terms.equals( "" ) )
			{
				terms = terms.replace( '+', ' ' );
			}
			String query = null;
			// Method FUZZY sends the whole text as one quoted phrase; otherwise a leading # makes
			// the rest an exact phrase prefixed by #, and anything else goes through
			// getSearchTerms, which returns null for text the parser rejects. Example: '#red car'
			// becomes # "red car", while 'red and car' becomes "red" & "car".
			if ( !( ( String ) components_.elementAt( 4 ) ).equals( "FUZZY" ) )
			{
				if ( !terms.equals( "" ) && terms.charAt( 0 ) == '#' )
					query = "# \"" + terms.substring( 1 ).trim() + "\"";
				else
					query = getSearchTerms( terms.trim() );
			}
			else
				query = "\"" + terms + "\"";

			if ( query != null )
			{
				// The complete command line is syntax-checked before running; a failed check sends
				// the Bogus page instead.
				String command = reconstructNRSPQuery( query );
				try
				{
					NRSPParser myobject = new NRSPParser( command );
					myobject.set_search_term( terms );
					myobject.setOptTerms( opt_terms_ );
					if ( !myobject.isSyntaxOK() )
					{
						Log.log( className(), "Bad syntax: " + command, 1 );
						new Bogus( out );
					}
					else
					{
						// SearchInterface writes its reply into baos_; the bytes are copied out
						// and the buffer reset so the next request starts empty, then rendered
						// onto the socket's output.
						si_.process( command );
						byte[] results = baos_.toByteArray();
						baos_.reset();
						processTheNRSearchResults( sock_.getOutputStream(), results );
					}
				}
				catch ( IOException ioe )
				{
					Log.log( className(), ioe, "During command processing" );
					new Search_error( out );
				}
				catch ( Exception e )
				{
					new Search_error( out );
					Log.log( className(), e, "During command processing" );
				}
			}
			else
			{
				// A null query means getSearchTerms rejected the terms text.
				new Bogus( out );
			}
		}
		finally
		{
			// The socket is closed on every way out of the search, including after exceptions,
			// which ends the response to the browser.
			try
			{
				if ( sock_ != null )
				{
					sock_.close();
					sock_ = null;
				}
			}
			catch ( IOException ioe )
			{
				ioe.printStackTrace();
			}
		}
	}
	/**
	 * Form entries
	 *
	 * @param String req: HTTP Request line
	 * @param PrintStream out: Writing stream to the browser
	 *
	 */
	public boolean collectFormEntries( String req, PrintStream out )
	{
		String terms = null, nosort = null, format = null, scope = null, method = null;
		String userfields = null, max = null, first = null, database = null;
		String opt_terms = null;

		filter_url = null;
		// The result is used as two vectors indexed in step: field names in the first and their
		// values at the same positions in the second.
		Vector[] v = Parse_request.getParsed( req );
		Vector one = v[ 0 ];
		Vector two = v[ 1 ];
		int idx;

		// Each known field is read, kept and removed from both vectors at the same index so they
		// stay aligned and only unknown fields remain for the loop below. If a name appears twice,
		// only its first occurrence is taken and the others are treated as extra fields.
		if ( one.contains( "terms" ) )
		{
			idx = one.indexOf( "terms" );
			terms = ( ( String ) two.elementAt( idx ) ).trim();
			search_term = terms; /* backup */
			one.removeElementAt( idx );
			two.removeElementAt( idx );
		}
		if ( one.contains( "method" ) )
		{
			idx = one.indexOf( "method" );
			method = ( ( String ) two.elementAt( idx ) ).trim();
			getMethod = method;
			one.removeElementAt( idx );
			two.removeElementAt( idx );
		}
		if ( one.contains( "format" ) )
		{
			idx = one.indexOf( "format" );
			format = ( ( String ) two.elementAt( idx ) ).trim();
			getFormat = format;
			one.removeElementAt( idx );
			two.removeElementAt( idx );
		}
		if ( one.contains( "scope" ) )
		{
			idx = one.indexOf( "scope" );
			scope = ( ( String ) two.elementAt( idx ) ).trim();
			getScope = scope;
			one.removeElementAt( idx );
			two.removeElementAt( idx );
		}
		if ( one.contains( "nosort" ) )
		{
			idx = one.indexOf( "nosort" );
			nosort = ( ( String ) two.elementAt( idx ) ).trim();
			isNoSort = nosort;

			one.removeElementAt( idx );
			two.removeElementAt( idx );
		}
		if ( one.contains( "first" ) )
		{
			idx = one.indexOf( "first" );
			first = ( ( String ) two.elementAt( idx ) ).trim();
			one.removeElementAt( idx );
			two.removeElementAt( idx );
		}
		if ( one.contains( "max" ) )
		{
			idx = one.indexOf( "max" );
			max = ( ( String ) two.elementAt( idx ) ).trim();
			one.removeElementAt( idx );
			two.removeElementAt( idx );
		}
		if ( one.contains( "database" ) )
		{
			idx = one.indexOf( "database" );
			database = ( ( String ) two.elementAt( idx ) ).trim();
			getDatabase_ = database;
			one.removeElementAt( idx );
			two.removeElementAt( idx );
		}
		if ( one.contains( "userfields" ) )
		{
			idx = one.indexOf( "userfields" );
			userfields = ( ( String ) two.elementAt( idx ) ).trim();
			one.removeElementAt( idx );
			two.removeElementAt( idx );
		}
		if ( one.contains( "opt_terms" ) )
		{
			idx = one.indexOf( "opt_terms" );
			opt_terms = ( ( String ) two.elementAt( idx ) ).trim();
			one.removeElementAt( idx );
			two.removeElementAt( idx );
		}
		if ( one.contains( "filter_url" ) )
		{
			idx = one.indexOf( "filter_url" );
			filter_url = ( ( String ) two.elementAt( idx ) ).trim();
			one.removeElementAt( idx );
			two.removeElementAt( idx );
		}
		String element = "", key = "", res = "", fin = "";
		String real_element = "";
		String condition = "";

		// Every remaining name=value pair becomes a field condition: the value is '+'-decoded,
		// rewritten by getSearchTerms, joined to its name by set_or_and_query, bracketed if it
		// holds '|', and followed by ' & '.
		if ( one.size() > 0 && two.size() > 0 )
		{
			for ( int index = 0; index < one.size() && index < two.size(); index++ )
			{

				element = ( ( String ) two.elementAt( index ) ).replace( '+', ' ' );
				real_element = "";
				if ( !element.equals( "" ) )
				{
					// A value that begins with whitespace is not parsed and is passed on as an
					// empty string.
					if ( !Character.isWhitespace( element.charAt( 0 ) ) )
						real_element = getSearchTerms( element );
					// Rejected text aborts the whole request with the Bogus page.
					if ( real_element == null )
					{
						new Bogus( out );
						return false;
					}
					real_element = real_element.trim();
				}
				key = ( String ) one.elementAt( index );
				condition = Parse_request.set_or_and_query( ( ( String ) one.elementAt( index ) ) + "=", real_element );
				if ( !condition.equals( "" ) && condition.indexOf( '|' ) != -1 )
				{
					condition = " ( " + condition + " )";
				}
				res += condition + " & ";
			}
		}

		// opt_terms goes through the same rewriting and is appended as one more condition,
		// bracketed when it contains '|'.
		if ( opt_terms != null )
		{
			opt_terms = opt_terms.replace( '+', ' ' );
			opt_terms = getSearchTerms( opt_terms );
			if ( opt_terms == null )
			{
				new Bogus( out );
				return false;
			}
			opt_terms = opt_terms.trim();
			if ( !opt_terms.equals( "" ) )
			{
				if ( opt_terms.indexOf( '|' ) != -1 )
					res += " ( " + opt_terms + " ) & ";
				else
					res += opt_terms + " & ";
			}
		}
		// opt_terms_ keeps the trailing ' & '; fin drops everything from the last '&' onward, then
		// trims and lowercases. Example: res 'a & b & ' gives fin 'a & b'.
		opt_terms_ = res;
		opt_terms_ = opt_terms_.replace( '"', ' ' );
		if ( !res.equals( "" ) )
			fin = res.substring( 0, res.lastIndexOf( "&" ) ).trim().toLowerCase();
		else
			fin = null;

		// format, method and scope are mandatory; without any one of them the Wrong_request page
		// is sent.
		if ( format == null || method == null || scope == null )
		{
			new Wrong_request( out );
			return false;
		}
		else
		{
			if ( format.equals( "RAW" ) )
				raw_ = true;
			else
				raw_ = false;

			if ( scope.equals( "LOCAL" ) )
				cascade_ = false;
			else
				cascade_ = true;

			components_.removeAllElements();
			// A request needs terms or at least one extra field condition; terms defaults to empty
			// only when conditions exist.
			if ( terms == null && fin == null )
			{
				new Wrong_request( out );
				return false;
			}
			else if ( terms == null )
				terms = "";

			// These addElement calls define the positions read by reconstructNRSPQuery,
			// doTheSearchJob and presentResultsToTheBrowser; missing optional fields become empty
			// strings and nosort defaults to FALSE.
			components_.addElement( terms );

			if ( nosort == null )
				nosort = "FALSE";

			components_.addElement( nosort );
			components_.addElement( format );
			components_.addElement( scope );
			components_.addElement( method );
			if ( userfields == null )
				userfields = "";

			components_.addElement( userfields );
			if ( max == null )
				max = "";

			components_.addElement( max );
			if ( first == null )
				first = "";

			components_.addElement( first );
			if ( fin == null )
				fin = "";

			components_.addElement( fin );

			if ( database == null )
				database = "";

			components_.addElement( database );

			if ( filter_url == null )
				filter_url = "";

			components_.addElement( filter_url );

			return true;
		}
	}

	/**
	 * Reconstructs query
	 *
	 * @param String query: Search terms
	 * @return String: Reconstructed query
	 *
	 */
	public String reconstructNRSPQuery( String query ) throws ArrayIndexOutOfBoundsException
	{
		// Builds 'NRSP/1.0 [FILTERURL=u] method format scope [USERFIELDS] [NOSORT] [MAX=n]
		// [FIRST=n] [DATABASE=d] QUERY conditions query'. Example: method FIND, format RAW, scope
		// LOCAL, max 10 and query "red" give 'NRSP/1.0 FIND RAW LOCAL MAX=10 QUERY "red"'.
		String prefix = null, filterPart = "";

		String filterUrl = ( ( String ) components_.elementAt( 10 ) ).trim();
		if ( !filterUrl.equals( "" ) )
			filterPart += "FILTERURL=" + filterUrl + " ";

		prefix = "NRSP/1.0 " + filterPart + ( ( String ) components_.elementAt( 4 ) ).trim() + " " + ( ( String ) components_.elementAt( 2 ) ).trim() + " "
		+ ( ( String ) components_.elementAt( 3 ) ).trim() + " ";
		// USERFIELDS is a bare flag: only its presence is sent, not the field value; NOSORT is
		// sent only for exactly TRUE.
		if ( !( ( String ) components_.elementAt( 5 ) ).trim().equals( "" ) )
			prefix += "USERFIELDS ";
		if ( ( ( String ) components_.elementAt( 1 ) ).trim().equals( "TRUE" ) )
			prefix += "NOSORT ";

		String max = ( ( String ) components_.elementAt( 6 ) ).trim();
		if ( !max.equals( "" ) )
			prefix += "MAX=" + max + " ";
		String first = ( ( String ) components_.elementAt( 7 ) ).trim();
		if ( !first.equals( "" ) )
			prefix += "FIRST=" + first + " ";

		// Several space-separated database names are joined with '+', so 'a b' becomes
		// DATABASE=a+b; a single name is sent as given.
		String database = ( ( String ) components_.elementAt( 9 ) ).trim();
		if ( !database.equals( "" ) )
		{
			StringTokenizer dbtoken = new StringTokenizer( database, " " );
			if ( dbtoken.countTokens() > 1 )
			{
				String dbnames = "";
				while ( dbtoken.hasMoreTokens() )
					dbnames += dbtoken.nextToken() + "+";
				dbnames = dbnames.substring( 0, dbnames.length() - 1 );
				prefix += "DATABASE=" + dbnames + " ";
			}
			else
				prefix += "DATABASE=" + database + " ";
		}

		// When both field conditions and a query exist they are joined with ' & ', and a query
		// containing '|' is bracketed so its OR stays inside the query part; with an empty query
		// the conditions alone are sent.
		String brackets = ( String ) components_.elementAt( 8 );

		String fin = "";
		if ( query.equals( "" ) )
		{
			fin = brackets.equals( null ) ? "" : brackets;
		}
		else
		{
			fin = brackets.equals( "" ) ? "" : brackets + " & ";
			if ( !brackets.equals( "" ) && query.indexOf( '|' ) != -1 )
			{
				query = "( " + query + " )";
			}
		}
		// Only the query is lowercased here; the conditions were lowercased in collectFormEntries
		// and the prefix keeps its case.
		Log.log( className(), "Query is:  " + prefix + "QUERY " + fin + query.toLowerCase(), 0 );

		return prefix + "QUERY " + fin + query.toLowerCase();
	}

	/**
	 * Processes results
	 *
	 * @param byte[] results: byte[] array from search engine
	 * @param OutputStream res: Socket output stream
	 * @exception IOException: Thrown in case there is an error parsing search results
	 *
	 */
	public void processTheNRSearchResults( OutputStream res, byte[] results ) throws IOException
	{
		String line = null;
		Vector response = new Vector();
		Vector processing = new Vector();
		boolean valid_response = false;
		PrintStream out = new PrintStream( res );

		// The reply is split into lines and scanned up to the first END line.
		byteArrayToVector( response, results );
		int count = response.size();
		for ( int i = 0; i < count; i++ )
		{
			try
			{
				line = ( String ) response.elementAt( i );
			}
			catch ( ArrayIndexOutOfBoundsException e )
			{
				;
			}
			// SearchDisc has finished writing results
			if ( line.equals( "END" ) )
			{
				break;
			}
			else if ( line.startsWith( "NRSP/1.0" ) )
			{
				// A status line starting NRSP/1.0 marks the reply valid when it contains OK
				// anywhere; otherwise it is treated as an error notice.
				if ( line.indexOf( "OK", 0 ) != -1 )
				{
					valid_response = true;
				}
				else
				{
					response.removeAllElements();
					valid_response = false;
				}
			}
			else if ( line.startsWith( "SERVER" ) || line.startsWith( "URL" ) || line.startsWith( "CONTENT" ) || line.startsWith( "TITLE" ) || line.startsWith( "FREQ" ) || line.startsWith( "HITS" ) || line.startsWith( "TERM" ) || line.startsWith( "USERFIELD" ) )
			{
				// Lines of the known record kinds are kept, trimmed, for rendering; a USERFIELD
				// line with nothing after the keyword is dropped.
				if ( !line.trim().equals( "USERFIELD" ) )
					processing.addElement( line.trim() );
			}
		}
		if ( valid_response )
		{
			Log.log( className(), "The response is valid !!", 0 );
			if ( cascade_ || raw_ )
			{
				out.write( NRHTTPUtil.mimeHeader( "text/html", 0, "" ) );
				presentResultsToTheBrowser( out, processing );
			}
			else
			{
				url_ = Parse_request.get_first_page( processing );
				url_ = new String( "http://" + ServerProperties.getHostName() + ":" + ServerProperties.getSearchResultsHttpPort() + url_.substring( url_.lastIndexOf( '/' ) ) );
				out.write( NRHTTPUtil.mimeHeader( "text/html", 0, url_ ) );
			}
		}
		else
		{// the case when there is an error notice from the server
			// line still holds the last line scanned, which is logged as the error notice.
			Log.log( className(), line, 1 );
			new Invalid_res( out );
		}
	}

	/**
	 * Splits a byte[] array into lines
	 *
	 * @param Vector response: Vector receiving the lines
	 * @param byte[] results: byte[] array
	 * @exception IOException: Thrown in case there is an IO related problem
	 *
	 */
	public void byteArrayToVector( Vector response, byte[] results ) throws IOException
	{
		// Each byte becomes one char with no charset decoding. Lines end at LF, CR or CRLF, and a
		// byte after a lone CR is pushed back to start the next line. Text after the last
		// terminator is not added, so 'A\r\nB\rC' yields 'A' and 'B'.
		StringBuffer strb = new StringBuffer( 100 );
		int c;
		PushbackInputStream pbins = new PushbackInputStream( new ByteArrayInputStream( results ) );
		while ( ( c = pbins.read() ) >= 0 )
		{
			if ( c != '\n' && c != '\r' )
			{
				strb.append( ( char ) c );
				continue;
			}
			if ( c == '\r' )
			{
				c = pbins.read();
				if ( c == -1 )
				{
					response.addElement( strb.toString() );
					return ;
				}
				else if ( c != '\n' )
				{
					pbins.unread( c );
				}
			}
			response.addElement( strb.toString() );
			strb = null;
			strb = new StringBuffer( 100 );
		}
	}

	/**
	 * Presents results to the browser
	 *
	 * @param PrintStream out: Socket output stream
	 * @param Vector response: Vector holding response from the server
	 * @exception IOException: What it says
	 *
	 */
	public void presentResultsToTheBrowser( PrintStream out, Vector response ) throws IOException
	{
		String server = null, total_freq = null, hits = null;
		String content = null, title = null, size = null, freq = null;
		String term = null, rstr = null, text = null, udmve = null;
		int count_terms = 0;
		boolean isList = false;
		StringTokenizer st = null;

		try
		{
			// LIST sets the field list_, which later TERM lines clear, and the local isList, which
			// suppresses the search-within form at the end.
			if ( ( ( String ) components_.elementAt( 4 ) ).equals( "LIST" ) )
			{
				list_ = true;
				isList = true;
			}
			Log.log( className(), "***********************************************************************", 0 );

			// indx ends up equal to response.size(); more than two lines opens the page header for
			// RAW or cascaded output, fewer than two writes the no-results page, and exactly two
			// does neither.
			int indx = 0;
			for ( int i = 0; i < response.size(); i++ )
			{
				indx++;
			}
			if ( indx > 2 )
			{
				if ( raw_ )
				{
					out.println( "<html>" );
					out.println( "<head><title>Acmesoft SearchDisc - Search</title></head>" );
					out.println( "<BODY BGCOLOR=\"#FFFFFF\"" + "Link=\"#000080\"" + "vlink=\"#0080C0\">" );
					out.println( "<CENTER>" );
					out.println( "<IMG SRC=\"" + "http://" + ServerProperties.getHostName() + ":" + ServerProperties.getSearchResultsHttpPort() + "/raw.gif\"" + "ALT=" + "\"Search Results - RAW format\"" + "ALIGN=top WIDTH=359 HEIGHT=41><BR>" );
					out.println( "<BR><BR>" );
					out.println( "</CENTER>" );
					out.println( "<center>" );
					out.println( "<TABLE BORDER=0 CELLPADDING=20><tr><td>" );
					out.println( "<FONT SIZE=-1 FACE=\"Helvetica,Arial\">" );
				}
				else if ( cascade_ )
				{
					out.println( "<html>" );
					out.println( "<head><title>Acmesoft SearchDisc - Search</title></head>" );
					out.println( "<BODY BGCOLOR=\"#FFFFFF\"" + "Link=\"#000080\"" + "vlink=\"#0080C0\">" );
					out.println( "<CENTER>" );
					out.println( "<IMG SRC=\"" + "http://" + ServerProperties.getHostName() + ":" + ServerProperties.getSearchResultsHttpPort() + "/cascade.gif\"" + "ALT=" + "\"Search Results - CASCADE format\"" + "ALIGN=top WIDTH=359 HEIGHT=41><BR>" );
					out.println( "<BR><BR>" );
					out.println( "</CENTER>" );
					out.println( "<center>" );
					out.println( "<TABLE BORDER=0 CELLPADDING=20><tr><td>" );
					out.println( "<FONT SIZE=-1 FACE=\"Helvetica,Arial\">" );
				}
			}

			if ( indx < 2 )
			{
				// no results returned
				new NoRawResults( out );
			}

			// Counts SERVER lines in the non-RAW branch, so the first server gets the local
			// heading and later ones the cascaded heading.
			int host = 0;
			for ( int i = 0; i < response.size(); i++ )
			{
				// Each line is split on whitespace and its first token selects how it is rendered;
				// a line with too few tokens raises ArrayIndexOutOfBoundsException, which the
				// catch at the end swallows, ending the page at what was already written.
				lineElements_.removeAllElements();
				rstr = ( String ) response.elementAt( i );
				st = new StringTokenizer( rstr );

				while ( st.hasMoreTokens() )
				{
					String tok = st.nextToken();
					lineElements_.addElement( tok );
				}
				if ( raw_ )
				{
					if ( cascade_ )
					{
						// In RAW cascaded output a second token equal to localhost, in any case,
						// marks results from this server; it selects the heading and, for URL
						// lines, whether #1 is added to the link text.
						boolean localhost = ( ( String ) lineElements_.elementAt( 1 ) ).equalsIgnoreCase( "localhost" );
						if ( ( ( String ) lineElements_.elementAt( 0 ) ).equals( "SERVER" ) )
						{
							if ( localhost )
								out.println( "<h4> <FONT COLOR=RED>" + "CD" + "</FONT><FONT COLOR=004080>" + " Search Results:" + "</FONT></h4>" );
							else
								out.println( "<h4> <FONT COLOR=RED>" + "Cascaded" + "</FONT><FONT COLOR=004080>" + " Search Results: Server->  " + ( String ) lineElements_.elementAt( 1 ) + "</FONT></h4>" );
						}
						if ( ( ( String ) lineElements_.elementAt( 0 ) ).equals( "FREQ" ) )
						{
							total_freq = ( String ) lineElements_.elementAt( 1 );
							out.println( "Total frequency: " + total_freq + "</br>" );
						}

						if ( ( ( String ) lineElements_.elementAt( 0 ) ).equals( "URL" ) )
						{
							url_ = ( String ) lineElements_.elementAt( 2 );
							String fre = ( String ) lineElements_.elementAt( 1 );
							out.println( "Frequency: " + fre + "\n" );
							String id = "";
							// #1 is added only when anchoring and accenting are both enabled, the
							// URL contains .htm after its first character, and the result is
							// local.
							int index_1 = url_.toLowerCase().indexOf( ".htm" );
							if ( ServerProperties.allowAnchoring() && ServerProperties.allowAccenting() && index_1 > 0 && localhost)
								id = new String( "#1" );
							out.println( "Url: <a href=\"" + url_ + "\"" + ">" + url_ + id + "</a></br>" );
						}
					}
					if ( !cascade_ )
					{
						// Server headings appear in RAW local output only for LIST requests before
						// any TERM line.
						if ( ( ( String ) lineElements_.elementAt( 0 ) ).equals( "SERVER" ) && list_ )
						{
							out.println( "<h4> <FONT COLOR=RED>" + "Search Results: Server->  " + ( String ) lineElements_.elementAt( 1 ) + "</FONT></h4>" );
						}

						if ( ( ( String ) lineElements_.elementAt( 0 ) ).equals( "FREQ" ) )
						{
							total_freq = ( String ) lineElements_.elementAt( 1 );
							out.println( "<B>Total frequency: </B>" + total_freq );
							out.println( "<br>" );
						}
						if ( ( ( String ) lineElements_.elementAt( 0 ) ).equals( "HITS" ) )
						{
							// HITS lines carry their count in the third token.
							hits = ( String ) lineElements_.elementAt( 2 );
							if ( hits != null )
							{
								out.println( "<B>Hits: </B>" + hits );
								out.println( "<br>" );
							}
						}
						// URL lines are read by token position: 1 frequency, 2 address, 3 size;
						// the address stays in url_ for the following TITLE line.
						if ( ( ( String ) lineElements_.elementAt( 0 ) ).equals( "URL" ) )
						{
							freq = ( String ) lineElements_.elementAt( 1 );
							out.println( "<HR><B>Freq: </B>" + freq );
							out.println( "<br>" );
							size = ( String ) lineElements_.elementAt( 3 );
							out.println( "<B>Size: </B>" + size );
							out.println( "<br>" );
							url_ = ( String ) lineElements_.elementAt( 2 );
							String id = "";
							int index_1 = url_.toLowerCase().indexOf(".htm");
							// Here #1 goes into the href, under the same anchoring, accenting and
							// .htm conditions, without the localhost check.
							if(ServerProperties.allowAnchoring() && ServerProperties.allowAccenting() && index_1 > 0) {
                                id = new String("#1");
                            }
							out.println( "<B>Url: </B><a href=\"" + escapeHtml( url_ ) + id + "\"" + ">" + escapeHtml( url_ ) + "</a>" );
							out.println( "<br>" );
						}
						if ( ( ( String ) lineElements_.elementAt( 0 ) ).equals( "CONTENT" ) )
						{
							// CONTENT, TITLE and USERFIELD lines take the text after the keyword
							// and one space by fixed offsets 8, 6 and 10, so the rest keeps its
							// own spacing.
							content = rstr.substring( 8 );
							out.println( "<B>Content: </B>" + escapeHtml( content ) );
							out.println( "<br>" );
						}
						if ( ( ( String ) lineElements_.elementAt( 0 ) ).equals( "TITLE" ) )
						{
							title = rstr.substring( 6 );
							String id = "";
							int index_1 = url_.toLowerCase().indexOf(".htm");
                            if(ServerProperties.allowAnchoring() && ServerProperties.allowAccenting() && index_1 > 0) {
                                id = new String("#1");
                            }
							// The title links to url_ from the most recent URL line.
							out.println( "<B>Title: </B>" + "<B><a href=\"" + escapeHtml( url_ ) + id + "\"" + ">" + escapeHtml( title ) + "</a></B>" );
							out.println( "<br><br>" );
						}
						if ( ( ( String ) lineElements_.elementAt( 0 ) ).equals( "USERFIELD" ) )
						{
							udmve = rstr.substring( 10 );
							out.println( "<B>User field: </B>" + udmve );
							out.println( "<br><br>" );
						}
						if ( ( ( String ) lineElements_.elementAt( 0 ) ).equals( "TERM" ) )
						{
							// The first TERM line clears list_; up to 20000 terms are listed, each
							// as a link on the loopback address that runs a LOCAL RAW FIND search
							// for that term on this servlet's port.
							list_ = false;
							if ( ++count_terms <= 20000 )
							{
								term = ( String ) lineElements_.elementAt( 1 );
								term = "<A HREF=http://" + "127.0.0.1" + ":" + ServerProperties.getNRServletHttpPort() + "/?nosort=TRUE&scope=LOCAL&format=RAW&terms=" + term + "&method=FIND>" + term + "</a>";
								if ( count_terms == 1 )
									out.println( "<B>Term(s):</B><BR>" );
								out.println( term + " " );
								out.println( "<BR>" );
							}
						}
					}
				}
				else
				{
					// Non-RAW output only prints server headings, total frequency and, when
					// cascaded, URL links.
					if ( ( ( String ) lineElements_.elementAt( 0 ) ).equals( "SERVER" ) )
					{
						if ( ++host == 1 )
						{
							out.println( "<h4> <FONT COLOR=RED>" + "CD" + "</FONT><FONT COLOR=004080>" + " Search Results:" + "</FONT></h4>" );
						}
						else
						{
							out.println( "<h4> <FONT COLOR=RED>" + "Cascaded" + "</FONT><FONT COLOR=004080>" + " Search Results: Server->  " + ( String ) lineElements_.elementAt( 1 ) + "</FONT></h4>" );
						}
					}

					if ( ( ( String ) lineElements_.elementAt( 0 ) ).equals( "FREQ" ) )
					{

						total_freq = ( String ) lineElements_.elementAt( 1 );
						out.println( "Total frequency: " + total_freq );
					}
					if ( ( ( String ) lineElements_.elementAt( 0 ) ).equals( "URL" ) )
					{
						url_ = ( String ) lineElements_.elementAt( 2 );
						if ( cascade_ )
						{
							if ( hits != null )
								out.println( "Hits: " + hits );
							out.println( "Url: <a href=\"" + url_ + "\"" + ">" + url_ + "</a>" );
						}
					}
				}
			}

			// The search-within form is added only for non-LIST pages with more than two lines;
			// the footer follows on every path that reaches here.
			if ( indx > 2 )
			{
				if ( !isList )
					search_within_template( out );
			}
			out.println( "</FONT>" );
			out.println( "</td></tr></TABLE>" );
			out.println( "</CENTER>" );
			out.println( "<HR>" );
			out.println( "<CENTER><BR><TABLE BORDER=0><TR><TD align=center>" );
			out.println( "<FONT SIZE=2 COLOR=\"#000080\" FACE=\"ARIAL,HELVETICA\">Thank you for searching with <FONT SIZE=3 COLOR=\"#004080\" FACE=\"ARIAL,HELVETICA\"><A HREF=\"http://www.acmesoft.example\"><B>Acmesoft SearchDisc</B></A></FONT>" );
			out.println( "</FONT><BR>" );
			out.println( "<FONT SIZE=2 COLOR=\"#400080\" FACE=\"ARIAL,HELVETICA\"><BR>Acmesoft Ltd." );
			out.println( "<BR>Corp. &copy;2002<BR>" );
			out.println( "<FONT SIZE=3><B>......................</B></FONT>" );
			out.println( "</FONT></TD></TR></TABLE></CENTER>" );
			out.println( "</body></html>" );
			out.flush();
			// Closing out also closes the socket's output stream it wraps.
			out.close();
		}
		catch ( ArrayIndexOutOfBoundsException e )
		{
			// Index or tokenizer errors while rendering end the page silently at whatever has been
			// written.
			;
		}
		catch ( NoSuchElementException e )
		{
			;
		}
	}

	/**
	 * Rewrites free text into the parser's syntax: operator words (and, plus, with, +, &; or,
	 * else, |; not, without, !; ^) become symbols, other words are double-quoted, and leading or
	 * trailing parentheses become separate tokens. Returns an empty string for blank input and
	 * null when NRSPParser.checkQuery rejects the result or throws.
	 */
	private String getSearchTerms( String text )
	{
		StringTokenizer st = new StringTokenizer( text.trim(), " " );
		terms_ = new String();
		String one_row;
		int length;
		// Length of terms_ just after the last operator or opening parenthesis; a proximity word
		// inserts ' ~' there. Example: 'red near car' gives "red", then ' ~' inserted at position
		// 0, then "car", trimmed to ~ "red" "car".
		int lastOp = 0;
		while ( st.hasMoreTokens() )
		{
			one_row = st.nextToken();
			length = one_row.length();
			if ( one_row.equalsIgnoreCase( "and" ) || one_row.equalsIgnoreCase( "plus" ) || one_row.equalsIgnoreCase( "+" ) || one_row.equalsIgnoreCase( "with" ) || one_row.equalsIgnoreCase( "&" ) )
			{
				lastOp = addToTerms( "&" );
			}
			else if ( one_row.equalsIgnoreCase( "or" ) || one_row.equalsIgnoreCase( "else" ) || one_row.equalsIgnoreCase( "|" ) )
			{
				lastOp = addToTerms( "|" );
			}
			else if ( one_row.equalsIgnoreCase( "not" ) || one_row.equalsIgnoreCase( "without" ) || one_row.equalsIgnoreCase( "!" ) )
			{
				lastOp = addToTerms( "!" );
			}
			else if ( one_row.equalsIgnoreCase( "near" ) || one_row.equalsIgnoreCase( "by" ) || one_row.equalsIgnoreCase( "~" ) )
			{
				// insert the proximity operator right after the last operator
				terms_ = terms_.substring( 0, lastOp ) + " ~" + terms_.substring( lastOp );
			}
			else if ( one_row.equalsIgnoreCase( "^" ) )
			{
				lastOp = addToTerms( "^" );
			}
			else
			{
				// Leading parentheses are emitted one by one before the quoted word and trailing
				// ones after it, so '((red' gives ( ( "red" and 'car))' gives "car" ) ).
				if ( one_row.startsWith( "(" ) )
				{
					while ( one_row.startsWith( "(" ) )
					{
						lastOp = addToTerms( "(" );
						one_row = one_row.substring( 1 ).trim();
					}

					if ( one_row.length() > 0 )
						addToTerms( "\"" + one_row + "\"" );
				}
				else if ( one_row.endsWith( ")" ) )
				{
					int counter = 0;
					while ( one_row.endsWith( ")" ) )
					{
						counter++;
						one_row = one_row.substring( 0, one_row.length() - 1 ).trim();
					}
					if ( one_row.length() > 0 )
						addToTerms( "\"" + one_row + "\"" );
					for ( int i = 0; i < counter; i++ )
						addToTerms( ")" );
				}
				else
				{
					addToTerms( "\"" + one_row + "\"" );
				}
			}
		}
		terms_ = terms_.trim();

		try
		{
			if ( terms_.equals( "" ) )
				return "";
			return NRSPParser.checkQuery( terms_ ) ? terms_ : null;
		}
		catch ( Exception e )
		{
			return null;
		}
	}

	/**
	 * Appends with a separating space and returns the new length, which callers keep as the
	 * insertion point for a later proximity operator.
	 */
	private int addToTerms( String nextTerm )
	{
		terms_ = terms_ + " " + nextTerm;
		return terms_.length();
	}

	private static String className()
	{
		return "NRServlet";
	}

	/**
	 * Escapes the five characters special in HTML text and quoted attributes; String.valueOf turns
	 * null into the text null, so a missing value prints as null rather than throwing.
	 */
	private static String escapeHtml( String s )
	{
		String v = String.valueOf( s );
		StringBuffer sb = new StringBuffer( v.length() + 16 );
		for ( int i = 0; i < v.length(); i++ )
		{
			char c = v.charAt( i );
			switch ( c )
			{
				case '&': sb.append( "&amp;" ); break;
				case '<': sb.append( "&lt;" ); break;
				case '>': sb.append( "&gt;" ); break;
				case '"': sb.append( "&quot;" ); break;
				case '\'': sb.append( "&#39;" ); break;
				default: sb.append( c );
			}
		}
		return sb.toString();
	}

	private static String escapeJs( String s )
	{
		String v = String.valueOf( s );
		StringBuffer sb = new StringBuffer( v.length() + 16 );
		for ( int i = 0; i < v.length(); i++ )
		{
			char c = v.charAt( i );
			switch ( c )
			{
				case '\\': sb.append( "\\\\" ); break;
				case '\'': sb.append( "\\'" ); break;
				case '"': sb.append( "\\\"" ); break;
				case '\n': sb.append( "\\n" ); break;
				case '\r': sb.append( "\\r" ); break;
				case '<': sb.append( "\\u003c" ); break;
				case '>': sb.append( "\\u003e" ); break;
				case '&': sb.append( "\\u0026" ); break;
				default: sb.append( c );
			}
		}
		return sb.toString();
	}

	/**
	 * Writes a script and a GET form back to this servlet that repeats the current settings as
	 * hidden fields; on submit, mergeQuery puts the original terms into the hidden terms field and
	 * prefixes the user's new text with opt_terms_, bracketing it when it contains ' or ' or '|'.
	 */
	private void search_within_template( PrintStream out )
	{
		String FORM_NAME = "SEARCH_WITHIN_SEARCH";
		out.print( "<script>\n" );

		// A # phrase search is re-sent as a single-quoted phrase without the #, so '#red car'
		// becomes 'red car' in quotes; this rewrites search_term itself.
		if ( search_term != null && search_term.length() > 0 && search_term.charAt( 0 ) == '#' )
		{
			search_term = search_term.substring( 1 ).trim();
			search_term = "'" + search_term + "'";
		}

		out.print( "<!-- \nfunction mergeQuery() { document." + FORM_NAME + ".terms.value = '" + escapeJs( search_term ) + "';\n" );
		if ( opt_terms_ != null && opt_terms_.length() != 0 )
		{
			out.print( "if ( document." + FORM_NAME + ".opt_terms.value.indexOf( \" or \" ) != -1 || " );
			out.print( "document." + FORM_NAME + ".opt_terms.value.indexOf( '|' ) != -1 )\n" );
			out.print( "    document." + FORM_NAME + ".opt_terms.value = '" + escapeJs( opt_terms_ ) + "(' + document." + FORM_NAME + ".opt_terms.value + ')';\n" );
			out.print( "else\n" );
			out.print( "    document." + FORM_NAME + ".opt_terms.value = '" + escapeJs( opt_terms_ ) + "' + document." + FORM_NAME + ".opt_terms.value;\n" );
		}
		out.print( "return true; } \n// --> \n</script>\n" );
		out.print( "<FORM NAME =\"" + FORM_NAME + "\" onSubmit=\"mergeQuery()\" ACTION=" + ServerProperties.getAppletCodeBase() + ":" + ServerProperties.getNRServletHttpPort() + "/ " );
		out.print( "METHOD=GET NAME=search>" );
		out.print( "<INPUT TYPE=hidden NAME=nosort VALUE=\"" + escapeHtml( isNoSort ) + "\">" );
		out.print( "<INPUT TYPE=hidden NAME=method VALUE=\"" + escapeHtml( getMethod ) + "\">" );
		out.print( "<INPUT TYPE=hidden NAME=scope VALUE=\"" + escapeHtml( getScope ) + "\">" );
		out.print( "<INPUT TYPE=hidden NAME=format VALUE=\"" + escapeHtml( getFormat ) + "\">" );
		// After a successful parse filter_url is never null, so this hidden field is always
		// written, possibly empty.
		if ( filter_url != null )
			out.print( "<INPUT TYPE=hidden NAME=filter_url VALUE=\"" + escapeHtml( filter_url ) + "\">" );

		out.print( "<INPUT TYPE=hidden NAME=terms VALUE=\"\">" );

		// Written whenever any request has supplied database, since getDatabase_ is only
		// overwritten when the field is present.
		if ( getDatabase_ != null )
			out.print( "<INPUT TYPE=hidden NAME=database VALUE=\"" + escapeHtml( getDatabase_ ) + "\">" );

		out.print( "<P> <B>Search terms:</B><BR> <INPUT TYPE=TEXT NAME=opt_terms SIZE=30>" );
		out.print( "</FONT> <INPUT type =submit NAME=submit  VALUE=Search&nbsp;within&nbsp;results><B></BR>" );
	}
}
