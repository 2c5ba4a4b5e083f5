package itm.nr.search;

/** This generic exception is thrown by the Search module when errors or problems
  occur in the query of a set of files on the server. */

public class SearchException extends Exception
{

  /**
   * Thrown for failures while querying the server's files.
   */
  public SearchException()
  {
    super();
  }

  public SearchException(String s)
  {
    super(s);
  }

}
