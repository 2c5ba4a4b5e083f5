/*
 * Byte flags and sizes for headers, where each composite header is an OR of single flags.
 */
package itm.nr.invert;

public interface KNode
{
  short NULL_BRANCH = -1;
  /**
   * CI_FOLLOW and DOC_LEVEL share bit 0x10; for example TERM_LEAF_HEADER is 0x80|0x20 = 0xA0,
   * which is negative as a signed byte.
   */
  byte TERM_OCTAD = (byte)0x40,
            TERM_LEAF = (byte)0x20,
            CI_FOLLOW = (byte)0x10,
            EXTRA_HEADER = (byte)0x80,
            DOC_LEVEL = (byte)0x10,
            FULL_OCTAD = (byte)0x08,
            PRESENCE_UNCOMP = (byte)0x04,
            FREQ_PRESENT = (byte)0x02,
            INSERT_PRESENT = (byte)0x01,
            TERM_LEAF_HEADER = (byte)(EXTRA_HEADER | TERM_LEAF),
            TERM_OCTAD_HEADER = (byte)(EXTRA_HEADER | TERM_OCTAD),
            DOC_FREQUENCY = (byte)18,
            TERMINAL_HEADER = (byte)(TERM_OCTAD | TERM_LEAF);
  int TERM_LEAF_LENGTH = 3,
      MAX_FREQ = 256;
}
