package itm.nr.search;

import java.io.DataInput;
import java.io.IOException;

/** A fuzzy search, handled like a find search. */
public class FuzzySearch extends FindSearch
{
  /**
   * These fields shadow nothing used here and are never assigned by these constructors.
   */
  private String queryText;
  private String fieldName;

  /** Reads the search from the given input.
    @param in - the DataInput to draw the search from
    @exception IOException */
  public FuzzySearch(DataInput in)
  throws IOException
  {
    // All parsing is done by FindSearch; this class adds no behaviour of its own.
    super(in);
  }

  /** Creates a new fuzzy search.
    @param input Data input stream to read from.
    @param query Parsed query for this search.
    @exception IOException Thrown if there is a problem
    getting valid data from the input. */
  public FuzzySearch (DataInput  input,
                      Query query) throws IOException
  {
    super (input, query);
  }

  public FuzzySearch(String queryText, String fieldName)
  {
    super(queryText, fieldName);
  }

  
}
