package itm.nr.tree;

/**
 * Exception to indicate that the temporary accelerator tree has reached its
 * limit.
 */

public class AcceleratorTempTreeLimitException extends Exception {
  /**
   * Create a AcceleratorTempTreeLimitException with the default message
   */
  public AcceleratorTempTreeLimitException() {
    // The default message names the condition so it is easy to find in logs.
    super("AcceleratorTempTreeLimitExceededException");
  }

  /**
   * Create a AcceleratorTempTreeLimitException with a specified message
   */
  public AcceleratorTempTreeLimitException(String msg) {
    // The caller supplies the whole message text.
    super(msg);
  }

}
