/*
 * Pairs a term string with a path offset and orders pairs by term text, then by offset.
 */
package itm.nr.invert;

public class Term {
  public String term;
  public int path_;

  public Term() {
    term = "";
  }

  public Term(Term other) {
    term = other.term;
    path_ = other.path_;
  }
  
  /** Compares the terms (strings) first and
   *   then by the path offsets.
   */
  public int compareTo(Term other) {
    int result;
    if ((result = term.compareTo(other.term)) < 0) {
      return -1;
    } else {
      if (result > 0) {
        return 1;
      }
      
      // Equal strings fall back to the offset, so "cat" at 5 precedes "cat" at 9.
      if (path_ < other.path_) {
        return -1;
      } else {
        if (path_ > other.path_) {
          return 1;
        }
      }
    }
    
    return 0;
  }
}
