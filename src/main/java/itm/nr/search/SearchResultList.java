package itm.nr.search;

/**
 * Models the SearchResultSet List in a collaboration diagram
 */
public class SearchResultList
{
	/**
	 * Create a SearchResultList and set the order to be a DESCENDING_SORT
	 */
	public SearchResultList()
	{
		listBase_ = null;
		sortOrder_ = DESCENDING_SORT;
	}
	
	/**
	* Handles the destructor for a search result list
	*/
	@Override
	public void finalize() 
	{
		// Clearing the references only drops this list's hold on the nodes; the nodes keep their
		// links to each other.
		eraseAll();
    }
	
    /** 
	 * retrieves first result in list
	 * 
	 * @return first result in the internal SearchResultSet
	 */
	public SearchResult getFirst()
	{
		currentElement_ = headOfList_;	
		return headOfList_;
	}
	
	
	/** 
	 * retrieves next SearchResult in list
	 * 
	 * @return next result in the internal SearchResultSet
	 */
	public SearchResult getNext()
	{
		if (headOfList_ != null)
		{
			// Calling this before getFirst on a non-empty list throws NullPointerException, since
			// currentElement_ is still null.
			if (currentElement_.next_ != null)
			{
				currentElement_ = currentElement_.next_;
				return (currentElement_);
			}
		}
		// returns null if at end of list
	     return null;
	}
	
	
	/**
	 * Erase all the SearchResults in the internal SearchResultSet.
	 */
	public void eraseAll()
	{
		// currentElement_ is left pointing into the old list, so getNext can still walk it until
		// getFirst is called.
		headOfList_ = null;
		listBase_ = null;
	}
	

	/** 
	 * Adds a SearchResult to the head of the internal list
	 * 
	 * @param aSearchResult the SearchResult to be added 
	 */
	public void add(SearchResult aSearchResult)
	{
		if (headOfList_ == null)
		{
			// The first element added stays the base; later adds go in front of it, so walking
			// from the head gives the reverse order of adding.
			headOfList_ = aSearchResult;
			listBase_ = aSearchResult;
		}
		else
		{
			aSearchResult.next_ = headOfList_;
			headOfList_.previous_ = aSearchResult;
			headOfList_ = aSearchResult;
		}
	}

	
  	/**
  	 * sets the sort order for this result list
  	 * 
  	 * @param aSortType the desired sort type
  	 */
  	public void setSortOrder(int aSortType) 
  	{
		// The value is stored without checking it against the three constants.
		sortOrder_ = aSortType;
	}

	/**
	 * @return the first element added to the result list
	 */
	public SearchResult listBase()
	{
		return listBase_;
	}

	/**
	 * @return the current head of the list
	 */
	public SearchResult listHead()
	{
		return headOfList_;
	}
 	
	/** 
	 * enumeration constant for sort order.  Unsorted version of sort
	 */
	public static final int UNSORTED = 0;

	/**
	 * enumeration constant for sort order.   From low to high version of sort
	 */
	public static final int ASCENDING_SORT = 1;

	/**
	 * enumeration constant for sort order. From high to low version of sort
	 */
	public static final int DESCENDING_SORT = 2;

	/**
	 * points to the first element in the result list
	 */
	private SearchResult listBase_;
	
	/**
	 * holds the current head of the list
	 */  
	private SearchResult headOfList_ = null;
	
	/**
	 * holds the current SearchResult as is iterates through the list
	 */
	private SearchResult currentElement_;
	
	/**
	 * holds the sort order throughout search
	 */ 
	private int sortOrder_;
}
