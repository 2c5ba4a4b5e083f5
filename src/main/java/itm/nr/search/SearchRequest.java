package itm.nr.search;

/**
 * The <code>SearchRequest</code> is a node holding the text of a search
 * request.
 *
 */

public class SearchRequest extends Node {

	/**
	 * Constructs a SearchRequest.
	 */
	public SearchRequest() {
		// A request node always starts with a count of one.
		super();
		value = null;
		count = 1;
	}

	/**
	 * Constructs a SearchRequest.
	 *
	 * @param value
	 *            the text of the search request.
	 */

	public SearchRequest(String value) {
		super();
		this.value = value;
		count = 1;
	}
}
