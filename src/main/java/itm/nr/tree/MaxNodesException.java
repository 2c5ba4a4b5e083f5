package itm.nr.tree;

/**
 * Exception to indicate that the limit on the number of nodes in a tree has
 * been exceeded.
 */
public class MaxNodesException extends Exception {
  /**
   * Create a MaxNodesException with the default message
   */
  public MaxNodesException() {
    // The default message names the exceeded limit.
    super("MaxNodesExceededException");
  }

  /**
   * Create a MaxNodesException with a specified message
   */
  public MaxNodesException(String msg) {
    // Lets callers give details such as the node count.
    super(msg);
  }
}
