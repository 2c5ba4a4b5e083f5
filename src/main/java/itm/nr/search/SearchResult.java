package itm.nr.search;

import itm.nr.util.Path;

/** 
 * Holds the dbResrc path_ and the associated  frequency of occurrence
 */
public class SearchResult
{
	/**
	 * Creates a SearchResult constructed from the parameters passed to it
     * 
     * @param aPath the Path that will describe the dbResrc associated with this SearchResult
     * @param aFrequency the Frequency of occurence of dbResrc in search.
    */
	public SearchResult(Path aPath, int aFrequency)
	{
		path_ = new Path(aPath); 
		// A frequency of 0 is replaced by 128; any other value, including negatives, is kept.
		if (aFrequency!= 0)
		{
			frequency_ = aFrequency;
		}
		else
		{
			frequency_ = 128;
		}
		next_ = null;
		previous_ = null;
	}
	
	/**
	 * Holds the dbResrc in the search result
	 */
	public Path path_;
	
	/**
	 * Holds the associated frequency of occurance of dbResrc
	*/	 
	public int frequency_;
 
	/**
	 * Points to the next SearchResult in the list.
	 */
	public SearchResult next_;

	/**
	 * Points to the previous SearchResult in the list.
	 */
    public SearchResult previous_;
}
