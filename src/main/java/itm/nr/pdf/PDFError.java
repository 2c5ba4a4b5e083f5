package itm.nr.pdf;

import itm.nr.util.Log;

/**
 * Reports a PDF that does not follow the format; reading goes on.
 */
class PDFError {
  static void error(String msg) {
    // Only logs; the caller goes on with what it has.
    Log.log("PDFError", msg, 1);
  }
}
