package itm.nr.pdf;

/**
 * Character classes of the PDF syntax.
 */
class Lexer {
  /** The PDF white-space characters: NUL, tab, line feed, form feed, carriage return, space. */
  static boolean isSpace(char c) {
    // Only these six count; other control characters are not white space.
    return c == 0 || c == '\t' || c == '\n' || c == '\f' || c == '\r' || c == ' ';
  }
}
