package itm.nr.search;

import itm.nr.catalog.NRIndex;
import itm.nr.catalog.NRIndexCatalog;
import itm.nr.util.FieldNotFoundException;
import itm.nr.util.Fields;
import itm.nr.util.IndexNotFoundException;
import itm.nr.util.KFields;
import itm.nr.util.NRUtilities;
import itm.nr.util.ServerProperties;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class NRSPParser implements KNRSPParser, KFields {

	public NRSPParser(String request) {
		request_ = request;
		isSyntaxOK_ = false;
		isExactPhrase_ = false;
		filterUrl_ = null;
	}

	public boolean isSyntaxOK() throws IndexNotFoundException, FieldNotFoundException {
		// checkSyntax must run first, because it fills fieldedQuery_, database_ and the
		// exact-phrase state that the next two calls read.
		isSyntaxOK_ = checkSyntax();
		getQuery();
		processFieldedExactPhrase();
		return isSyntaxOK_;
	}

	/**
	 * Return request string.
	 */
	public String getRequest() {
		return request_;
	}

	/**
	 * Return protocol version string.
	 */
	public String getVersion() {
		return version_;
	}

	/**
	 * Return search method string.
	 */
	public String getMethod() {
		return method_;
	}

	/**
	 * Return result format string, e.g., RAW.
	 */
	public String getFormat() {
		return format_;
	}

	/**
	 * Return search scope, e.g., LOCAL or CASCADE.
	 */
	public String getScope() {
		return scope_;
	}

	// Return true if query has specific user fields
	public boolean hasUserFields() {
		return userFields_;
	}

	public String getQuery() {
		return fieldedQuery_;
	}

	/**
	 * Query exactly as it came from the client.
	 */
	public String getClientQuery() {
		return query_;
	}

	// Replace the current query with modifiedQuery.
	public void replaceQuery(String modifiedQuery) throws FieldNotFoundException {
		// A non-null fields_ means the current database has fields, so the replacement query must
		// be given field ids as well.
		if (fields_ != null)
			// caller hasn't yet prepended field ids
			prependFieldNumbers(modifiedQuery);
		else
			fieldedQuery_ = modifiedQuery;
	}

	// Return the value given by the MAX= parameter, if any.
	public int getMaxRows() {
		return maxRows_;
	}

	// Return hits per page
	public int getHitsPerPage() {
		return hitsPerPage_;
	}

	/**
	 * Return max hits to return. If do not sort then we will return MaxRows,
	 * limited by {@link ServerProperties#getMaxNotSorted}. Else will return
	 * MaxRows limited by {@link ServerProperties#getMaxSorted}
	 */
	public int getMaxHits() {
		if (isNoSort_) {
			if (maxRows_ >= 1 && maxRows_ <= ServerProperties.getMaxNotSorted())
				return maxRows_;
			else
				return ServerProperties.getMaxNotSorted();
		} else {
			if (maxRows_ >= 1 && maxRows_ <= ServerProperties.getMaxSorted())
				return maxRows_;
			else
				return ServerProperties.getMaxSorted();
		}
	}

	// Return first hit to return. (Defaults to 1).
	public int getFirstHit() {
		return firstHit_;
	}

	// Return true if do not sort.
	public boolean isNoSort() {
		return isNoSort_;
	}

	// Return true if the result format is RAW
	public boolean formatEqualsRaw() {
		return format_.equals("RAW");
	}

	// Return true if fields have been prepended to the query.
	public boolean fieldsPrepended() {
		return fields_ != null;
	}

	// Return true if query contains an undefined field.
	public boolean undefinedFieldInQuery() {
		return undefinedField;
	}

	// In the request, replace CASCADE with CONVERTED_LOCAL
	public String convertCascadeToLocal() {
		String newReq;

		if (!getScope().equals("CASCADE"))
			return request_;

		// Only the first occurrence of CASCADE is replaced, and that may not be the scope token if
		// CASCADE also appears earlier in the request.
		int index = request_.indexOf("CASCADE");
		newReq = request_.substring(0, index);
		newReq += "CONVERTED_LOCAL";
		newReq += request_.substring(index + "CASCADE".length());
		return newReq;
	}

	public NRIndex getSearchIndex() {
		return database_;
	}

	public String getDatabaseName() {
		return databaseName_;
	}

	public boolean isExactPhrase() {
		return isExactPhrase_;
	}

	public String getExactPhrase() {
		return exactPhrase_;
	}

	public int getExactPhraseTokenCount() {
		return token_count;
	}

	public boolean databaseHasFields() throws IOException {
		return database_.hasFields();
	}

	// Modify query to convert an exact phrase (#) into ANDed word pairs
	private void processFieldedExactPhrase() {
		int index_;
		if (isSyntaxOK_ && isExactPhrase_) {
			index_ = fieldedQuery_.indexOf('#');
			int end_ = fieldedQuery_.indexOf('"', index_ + 4);
			if (index_ == 0) {
				// A query that starts with the exact-phrase marker has the form # "x...": the
				// phrase begins three characters in, past the marker, the space, the quote and the
				// field id, and the closing quote is dropped.
				exactPhrase_ = fieldedQuery_.substring(3, end_);
				fieldedQuery_ = convertExactPhrase(exactPhrase_) + fieldedQuery_.substring(end_ + 1);
			} else {
				// The same three-character skip applies when the marker appears later in the
				// query. Text before the marker is kept as it is.
				exactPhrase_ = fieldedQuery_.substring(index_ + 3, end_);
				fieldedQuery_ = fieldedQuery_.substring(0, index_) + convertExactPhrase(exactPhrase_) + fieldedQuery_.substring(end_ + 1);
			}
		}
	}

	/**
	 * Turns a phrase into a chain of adjacent word pairs joined by &. For example, "a b c" becomes
	 * "a!b" & "b!c". A one-word phrase comes back unquoted, and the count becomes 1. An empty
	 * phrase throws NoSuchElementException from the first nextToken.
	 */
	private String convertExactPhrase(String query_) {
		String newQuery_ = " ";
		String firstToken_ = " ";
		String nextToken_ = " ";
		token_count = 0;
		boolean flag_ = false;

		StringTokenizer tokens_ = new StringTokenizer(query_, " ");
		nextToken_ = tokens_.nextToken();
		// The first token carries the field id character prepended earlier. Later words get the
		// same id only when the database has fields and the method is not FUZZY.
		char fieldChar_ = nextToken_.charAt(0);
		newQuery_ = nextToken_;
		token_count++;

		while (tokens_.hasMoreTokens()) {
			firstToken_ = nextToken_;
			nextToken_ = tokens_.nextToken();
			token_count++;
			try {
				if (database_.hasFields() && !method_.equals("FUZZY"))
					nextToken_ = fieldChar_ + nextToken_;
			} catch (IOException e) {
			}

			if (!flag_) {
				// firstToken_ is the previous word with its field id already added, so each pair
				// shares its left word with the pair before it.
				newQuery_ = '"' + firstToken_ + "!" + nextToken_ + '"';
				flag_ = true;
			} else {
				newQuery_ += " & \"" + firstToken_ + "!" + nextToken_ + '"';
			}
		}
		return newQuery_;
	}

	private boolean checkSyntax() throws IndexNotFoundException, FieldNotFoundException {
		if (!checkInternalSyntax())
			return false;
		return checkDatabase();
	}

	private boolean checkDatabase() throws IndexNotFoundException, FieldNotFoundException {
		try {
			if (databaseName_ != null)
				database_ = NRIndexCatalog.getNRIC().getNRIndexByName(databaseName_);
			else
				database_ = NRIndexCatalog.getNRIC().getDefaultNRIndex();
		} catch (IndexNotFoundException infe) {
			throw infe;
		}

		try {
			if (database_.hasFields()) {
				fields_ = database_.getExclusiveFields();
			} else {
				fields_ = null;
			}
		} catch (IOException ioe) {
			fields_ = null;
		}

		// FUZZY queries are never given field ids, so for them fieldedQuery_ is the client query
		// unchanged.
		if (fields_ != null && !method_.equals("FUZZY"))
			return prependFieldNumbers(query_);
		else {
			fieldedQuery_ = query_;
			return true;
		}
	}

	public int getNumDatabaseIndex() {
		return totalDBindex_;
	}

	public String getCurrentDatabaseName() {
		return dbNames_[currentDBindex];
	}

	public int getCurrentDBindex() {
		return currentDBindex;
	}

	public void resetDBindex() {
		currentDBindex = 0;
	}

	public String getAllDatabaseNames() {
		String dbnames_ = "";
		for (int i = 0; i < totalDBindex_; i++) {
			dbnames_ += dbNames_[i] + "+";
		}

		// Each name is followed by '+', so the last character is removed. With no databases this
		// is substring(0, -1), which throws.
		return dbnames_.substring(0, dbnames_.length() - 1).trim();
	}

	// Increase DBindex while searching the next database
	public boolean setCurrentDBindex() {
		// Moves to the next database and returns false once the last one has been reached.
		if (currentDBindex < totalDBindex_ - 1) {
			currentDBindex++;
			return true;
		}

		return false;
	}

	// Switch DBIndex database.
	public boolean switchDatabase() throws IndexNotFoundException, FieldNotFoundException {
		// The current database is looked up again and the query is re-prefixed for its fields, so
		// the exact-phrase conversion is applied again too.
		databaseName_ = getCurrentDatabaseName();
		boolean flag = checkDatabase();
		if (flag)
			processFieldedExactPhrase();

		return flag;
	}

	// parse the request, checking the syntax and extracting needed
	// data. Returns true if request is syntactically correct.
	private boolean checkInternalSyntax() {
		StringTokenizer tokens = new StringTokenizer(request_);
		boolean noSort = false;
		boolean list = false;
		boolean raw = false;

		try {
			// The position of "QUERY " is taken from the raw request and used later to cut out the
			// query text. A filter URL or database name that contains "QUERY " would shift that
			// cut.
			int index = request_.indexOf("QUERY ");
			if (index < 0)
				return false;

			String s = tokens.nextToken();
			if (!s.equals("NRSP/1.0"))
				return false;
			version_ = s;

			s = tokens.nextToken();
			if (s.startsWith("FILTERURL=")) {
				setFilterUrl(s.substring(10));
				s = tokens.nextToken();
			}

			if (!s.equals("FIND") && !s.equals("COUNT") && !s.equals("LIST") && !s.equals("FUZZY")) {
				return false;
			}

			method_ = s;
			if (s.equals("LIST"))
				list = true;

			s = tokens.nextToken();

			format_ = s;
			if (s.equals("RAW"))
				raw = true;
			if (list && !raw)
				return false;

			s = tokens.nextToken();
			if (!s.equals("LOCAL") && !s.equals("CASCADE") && !s.equals("CONVERTED_LOCAL"))
				return false;
			scope_ = s;
			s = tokens.nextToken();

			// If the token is not USERFIELDS, it is already the first option and is examined by
			// the loop below without reading another token.
			if (s.equals("USERFIELDS"))
				userFields_ = true;
			else
				userFields_ = false;

			isNoSort_ = false;
			maxRows_ = 0;
			firstHit_ = 1;
			hitsPerPage_ = ServerProperties.getHitsPerPage();

			if (userFields_)
				s = tokens.nextToken();
			// Options may come in any order until DATABASE= or QUERY is reached. An unknown option
			// is a syntax error, and a malformed number falls to the NumberFormatException
			// handler.
			while (!s.startsWith("DATABASE=") && !s.equals("QUERY")) {

				if (s.startsWith("MAX=")) {
					String t = s.substring(4);
					maxRows_ = Integer.parseInt(t);
				} else if (s.startsWith("HITS_PER_PAGE=")) {
					String t = s.substring(14);
					hitsPerPage_ = Integer.parseInt(t);
				} else if (s.equals("NOSORT")) {
					noSort = true;
					isNoSort_ = noSort;
				} else if (s.startsWith("FIRST=")) {
					String t = s.substring(6);
					firstHit_ = Integer.parseInt(t);
				} else {
					return false;
				}

				s = tokens.nextToken();
			}

			// Paging past the first hit is only accepted for unsorted searches.
			if (firstHit_ > 1 && !noSort)
				return false;

			databaseName_ = null;
			if (s.startsWith("DATABASE=")) {
				databaseName_ = s.substring(9);
				StringTokenizer dbtokens = new StringTokenizer(databaseName_, "+");

				totalDBindex_ = dbtokens.countTokens();
				dbNames_ = new String[totalDBindex_];
				currentDBindex = 0;

				while (dbtokens.hasMoreTokens()) {
					// countTokens shrinks with each token read, so the names are stored in reverse
					// order: "a+b+c" gives {c, b, a}, and the search starts with c.
					dbNames_[dbtokens.countTokens() - 1] = dbtokens.nextToken().trim();
				}

				databaseName_ = getCurrentDatabaseName();

				s = tokens.nextToken();
				if (!s.equals("QUERY"))
					return false;
			}

			query_ = request_.substring(index + "QUERY".length() + 1).trim();
			return checkQuery(query_);

		} catch (NoSuchElementException e1) {
			return false;
		} catch (StringIndexOutOfBoundsException e2) {
			return false;
		} catch (NumberFormatException e3) {
			return false;
		}
	}

	private boolean setDatabaseName(String dbStr) {
		return false;
	}

	/**
	 * Check query for legal syntax. The query is made of quoted terms,
	 * optionally grouped in brackets, joined by the operators &amp;, |, ! or
	 * ^. White space is required on both sides of an operator. A term may be
	 * preceded by ~ or by # (exact phrase) followed by a space.
	 * 
	 * @param q
	 *            query
	 * @return true if query complies with standard NRSP syntax.
	 */
	public static boolean checkQuery(String q) throws StringIndexOutOfBoundsException {

		// isExactPhrase_ and exactPhrase_ are static, so they are shared by every parser and reset
		// on each check.
		isExactPhrase_ = false;
		int offset = NRUtilities.matchFirst(q, "()");

		if (offset == -1) {
			return checkQuery2(q);
		}
		// has paren(s). Verify check before removing.
		if (NRQueryUtilities.bracketCheck(q))
			return checkQuery2(q);
		else
			return false;
	}

	// Simplified version of checkQuery that assumes balanced parens
	private static boolean checkQuery2(String q) throws StringIndexOutOfBoundsException {

		int q_len = q.length();

		NRQueryUtilities.setQueryQuotes(q);

		q = NRQueryUtilities.removeBrackets(q);
		if (q.length() == 0)
			return false;

		if (q_len != q.length()) {
			NRQueryUtilities.setQueryQuotes(q); // new query
		}

		// Only the first operator found splits the query. Each side must have white space next to
		// it and is checked recursively. q.substring(0, offset - 1) also drops the space before
		// the operator.
		int offset = NRQueryUtilities.locateOperatorInQuery(q, "&|!^");

		if (offset == -1) {
			return checkSubQuery(q);
		} else {
			// check that we have typical white space around the operator
			if (Character.isWhitespace(q.charAt(offset - 1)) && Character.isWhitespace(q.charAt(offset + 1))) {
				// the two quotes delimit the part before the operator,
				// which may itself be made up of multiple operators.
				if (!checkQuery2(q.substring(0, offset - 1).trim()))
					return false;
			} else {
				return false;
			}

			// and recurse on what remains
			return checkQuery2(q.substring(offset + 2).trim());
		}
	}

	/**
	 * Check one or more segments between doublequotes, optionally preceded by
	 * ~ or # (exact phrase).
	 */
	private static boolean checkSubQuery(String q) throws StringIndexOutOfBoundsException, NoSuchElementException {

		q = q.trim();

		if (q.charAt(0) == '~' || q.charAt(0) == '#') {
			if (q.charAt(0) == '#') {
				isExactPhrase_ = true;
			}

			// A marker at the end of the query, such as "#", makes charAt(1) throw; the caller
			// handles that as a syntax error.
			if (q.charAt(1) != ' ')
				return false;

			q = q.substring(2);
			q = q.trim();
		}

		// check quotes
		if (q.charAt(0) != '"' || q.charAt(q.length() - 1) != '"')
			return false;

		Vector positions = new Vector();
		int startIndex = 0;
		int index;
		int index2;
		String s;

		while (true) {
			index = q.indexOf('"', startIndex);
			if (index < 0)
				break;
			// found a quote
			positions.addElement(new Integer(index));
			startIndex = index + 1;
		}

		if (positions.size() == 0)
			return false;

		// check for number of quotes, should be even
		if (positions.size() % 2 != 0)
			return false;

		// An exact phrase must be exactly one quoted segment.
		if (isExactPhrase_) {
			if (positions.size() != 2)
				return false;
			else {
				exactPhrase_ = q.substring(1, q.length() - 1);
				return true;
			}
		}
		// check that only white space lies between adjacent quoted segments
		for (int i = 1; i < positions.size() - 1; i += 2) {
			index = Integer.parseInt(positions.elementAt(i).toString()) + 1;
			index2 = Integer.parseInt(positions.elementAt(i + 1).toString());
			s = q.substring(index, index2);
			s = s.trim();

			if (s.length() != 0)
				return false;
		}
		return true;
	}

	/**
	 * Prepend a field id character to the search terms contained between
	 * each pair of quotes. A segment of the form field="query term" gets the
	 * number of the named field; a segment without a field name gets the
	 * id 1.
	 * 
	 * @param q
	 *            query, should begin with a quote
	 * @return true if OK, else false
	 * @throws FieldNotFoundException
	 *             if a named field is not defined in the database
	 */
	private boolean prependFieldNumbers(String q) throws StringIndexOutOfBoundsException, NoSuchElementException, FieldNotFoundException {

		undefinedField = false;

		Vector positions = new Vector();
		int startIndex = 0;
		int index;
		int index2;
		String s;
		String t;

		while (true) {
			index = q.indexOf('"', startIndex);
			if (index < 0)
				break;
			// found a quote
			positions.addElement(new Integer(index));
			startIndex = index + 1;
		}

		if (positions.size() == 0)
			return false;

		// check for number of quotes, should be even
		if (positions.size() % 2 != 0)
			return false;

		int k;
		byte fieldID;
		String fieldName;
		char appendFieldID;

		StringBuffer prependBuffer = new StringBuffer();

		// startIndex now marks the start of the text not yet copied
		startIndex = 0;
		// Each quoted segment is copied with its field id as a single character placed right after
		// the opening quote. Text outside the quotes, including the closing quotes, is copied
		// unchanged.
		for (int i = 0; i < positions.size(); i += 2) {
			// index is the position past the opening quote
			index = Integer.parseInt(positions.elementAt(i).toString()) + 1;
			index2 = Integer.parseInt(positions.elementAt(i + 1).toString());
			t = q.substring(startIndex, index);
			s = q.substring(index, index2); // quoted text

			// Look for field. does the quotation contain "="?
			if ((k = s.indexOf('=')) != -1) {
				// get field name
				fieldName = s.substring(0, k).trim();
				// rest of quotation
				s = s.substring(k + 1, s.length()).trim();

				// validate field name.
				if ((fieldID = fields_.fieldNumber(fieldName)) == 1) {
					undefinedField = true;
					throw new FieldNotFoundException(fieldName);
				}
			} else {
				// no field
				fieldID = 1;
				s = s.trim();

			}

			appendFieldID = (char) fieldID;

			try {
				prependBuffer.append(t);
				prependBuffer.append(appendFieldID);
				prependBuffer.append(s);
			} catch (Exception e) {
			}

			startIndex = index2;
		}

		// get the last quote and any trailing text
		t = q.substring(startIndex);
		prependBuffer.append(t);
		fieldedQuery_ = prependBuffer.toString();
		return true;
	}

	public static String getProtocolVersion() {
		return "NRSP/1.0";
	}

	public void set_search_term(String t) {
		search_term = t;
	}

	public String get_search_term() {
		return search_term;
	}

	public void setOptTerms(String t) {
		opt_terms_ = t;
	}

	public String getOptTerms() {
		return opt_terms_;
	}

	public void setFilterUrl(String furl_) {
		filterUrl_ = furl_;
	}

	public String getFilterUrl() {
		return filterUrl_;
	}

	private String request_;
	private boolean isSyntaxOK_;

	private boolean undefinedField;

	private String version_;
	private String method_;
	private String format_;
	private String scope_;
	private String query_; // raw query, exactly as given by client

	private String fieldedQuery_; // query_ made field dependent

	private boolean userFields_;

	private int maxRows_;
	private int firstHit_;
	private boolean isNoSort_;

	private Fields fields_;
	private NRIndex database_;
	private String databaseName_;
	private String filterUrl_;

	private int currentDBindex = 0;
	private String dbNames_[];
	private int totalDBindex_ = 0;
	private static final String subQuerySeparator_ = "&|!^";

	private static boolean isExactPhrase_;
	private static String exactPhrase_;
	private int token_count;
	private int hitsPerPage_;
	private static String search_term;
	private static String opt_terms_;

}
