package itm.nr.pdf;

/**
 * A PDF object that cannot be used as it is.
 */
class JpdfException extends Exception {
  /**
   * Checked, so every caller must handle an unusable object.
   */
  JpdfException(String msg) {
    super(msg);
  }
}
