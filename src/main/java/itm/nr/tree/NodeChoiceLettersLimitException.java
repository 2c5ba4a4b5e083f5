package itm.nr.tree;

/**
 * Exception to indicate that the limit on the number of node choice letters
 * has been exceeded.
 */

public class NodeChoiceLettersLimitException extends Exception {
  /**
   * Create a NodeChoiceLettersLimitException with the default message
   */
  public NodeChoiceLettersLimitException() {
    // The default message names the exceptional condition rather than describing it, so logs carry
    // a searchable identifier.
    super("NodeChoiceLettersLimitExceededException");
  }

  /**
   * Create a NodeChoiceLettersLimitException with a specified message
   */
  public NodeChoiceLettersLimitException(String msg) {
    // The caller supplies the whole message text.
    super(msg);
  }

}
