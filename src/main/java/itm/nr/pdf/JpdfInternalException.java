package itm.nr.pdf;

/**
 * A state that the PDF code never expects, such as a failed clone.
 */
class JpdfInternalException extends RuntimeException {
  /**
   * Unchecked: no caller is expected to recover from it.
   */
  JpdfInternalException(String msg) {
    super(msg);
  }
}
