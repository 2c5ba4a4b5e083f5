package itm.nr.search;

public class Node implements QueryOperators
{
  public Object value;
  public Node   next     = null;
  public Node   previous = null;
  /**
   * The count starts at zero and is only changed from outside this class.
   */
  public int    count = 0;

  /**
   * This method returns the count of the current node.
   */
  public int getCount(){
    return this.count;
  }
}
