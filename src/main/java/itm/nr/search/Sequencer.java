/*
 * Returns rising counter values as strings from one synchronized counter, wrapping to zero at the
 * int maximum.
 */
package itm.nr.search;

public class Sequencer {
  private static int sequence_ = 0;
  
  public synchronized static String nextSequence() {
    sequence_++;
    if (sequence_ == Integer.MAX_VALUE) sequence_ = 0;
    return String.valueOf(sequence_);
  }
  
}
