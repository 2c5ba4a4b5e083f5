/*
 * Combines index nodes that mark 256 positions in a 32-byte bit map (low_pr), with a count per set
 * position in rangeFreq and flag bits in hi_pr and header. Each boolean method overwrites this
 * node from two inputs and returns this. They rebuild low_pr, fill rangeFreq only for set bits,
 * call updateNode, then merge the inputs' extra headers with bits 0x08 and 0x04 cleared.
 * subFrequency reads nodes from a file and totals their counts.
 */
package itm.nr.invert;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * All tricky work with bit vectors for mass data goes here.
 */

public class VectorNode extends Node {
  public VectorNode() {
    super();
  }

  public VectorNode(VectorNode src) {
    super(src);
  }

  public VectorNode booleanAND(VectorNode n1, VectorNode n2) {
    // When either input has flag 0x20, the node frequency becomes the smaller non-zero one; flags
    // 0x40 and 0x10 are dropped from the merged high nibble, which is OR-ed in only after
    // updateNode.
    byte hi_pr1 = (byte) ((n1.hi_pr | n2.hi_pr) & 0xF0);
    if ((hi_pr1 & 0x20) != 0) {
      frequency = minFreq(n1.frequency, n2.frequency);
      hi_pr1 &= ~0x40;
      hi_pr1 &= ~0x10;
    }
    // combine low_pr
    for (int i = 0; i < 32; i++) {
      // Positions are kept only where both inputs have them; rangeFreq entries for cleared bits
      // keep their old values.
      if ((low_pr[i] = (byte) (n1.low_pr[i] & n2.low_pr[i])) != 0) {
        for (int j = 0; j < 8; j++) {
          if (((low_pr[i] >>> j) & 1) != 0) {
            rangeFreq[8 * i + j] = minFreq(n1.rangeFreq[8 * i + j],
                n2.rangeFreq[8 * i + j]);
          }
        }
      }
    }
    updateNode();
    hi_pr |= hi_pr1;
    header = (byte) (n1.getExtraHeader() | n2.getExtraHeader());
    header &= ~(0x08 | 0x04);
    return this;
  }

  public VectorNode booleanANDNOT(VectorNode n1, VectorNode n2) {
    byte hi_pr1 = (byte) (n1.hi_pr & ~n2.hi_pr);
    // Keeps this node's low nibble of hi_pr and takes the high nibble from n1 alone.
    hi_pr &= 0x0F;
    hi_pr |= (n1.hi_pr & 0xF0);
    if ((hi_pr & 0x20) != 0) {
      frequency = n1.frequency;
    }
    // combine low_pr
    for (int i = 0; i < 32; i++) {
      if ((low_pr[i] = (byte) (n1.low_pr[i] & ~n2.low_pr[i])) != 0) {
        for (int j = 0; j < 8; j++) {
          if (((low_pr[i] >>> j) & 1) != 0) {
            rangeFreq[8 * i + j] = n1.rangeFreq[8 * i + j];
          }
        }
      }
    }
    updateNode();
    header = (byte) (n1.getExtraHeader() | n2.getExtraHeader());
    header &= ~(0x08 | 0x04);
    return this;
  }

  public VectorNode booleanOR(VectorNode n1, VectorNode n2) {
    byte hi_pr1 = (byte) ((n1.hi_pr | n2.hi_pr) & 0xF0);
    if ((hi_pr1 & 0x20) != 0) {
      frequency = maxFreq(n1.frequency, n2.frequency);
      hi_pr1 &= ~0x40;
      hi_pr1 &= ~0x10;
    }
    // combine low_pr
    for (int i = 0; i < 32; i++) {
      if ((low_pr[i] = (byte) (n1.low_pr[i] | n2.low_pr[i])) != 0) {
        for (int j = 0; j < 8; j++) {
          int bitPos=8*i+j;
          if (((low_pr[i] >>> j) & 1) != 0) {
            // A position set on one side copies that side's count; one set on both takes maxFreq.
            if (((n2.low_pr[i] >>> j) & 1) == 0) { // if bit not set
              rangeFreq[bitPos]=n1.rangeFreq[bitPos];
            }
            else
            if (((n1.low_pr[i] >>> j) & 1) == 0) { // if bit not set
              rangeFreq[bitPos]=n2.rangeFreq[bitPos];
            }
            else {
            rangeFreq[bitPos] = maxFreq(n1.rangeFreq[bitPos],
                n2.rangeFreq[bitPos]);
            }
          }
        }
      }
    }
    updateNode();
    hi_pr |= hi_pr1;
    header = (byte) (n1.getExtraHeader() | n2.getExtraHeader());
    header &= ~(0x08 | 0x04);
    return this;
  }

  public VectorNode booleanXOR(VectorNode n1, VectorNode n2) {
    byte hi_pr1 = (byte) (n1.hi_pr & ~n2.hi_pr);
    hi_pr &= 0x0F;
    hi_pr |= (n1.hi_pr & 0xF0);
    // combine low_pr
    for (int i = 0; i < 32; i++) {
      if ((low_pr[i] = (byte) (n1.low_pr[i] ^ n2.low_pr[i])) != 0) {
        for (int j = 0; j < 8; j++) {
          if (((low_pr[i] >>> j) & 1) != 0) {
            // After XOR exactly one input holds the bit, so that input's count is copied.
            if (((n1.low_pr[i] >>> j) & 1) != 0) {
              rangeFreq[8 * i + j] = n1.rangeFreq[8 * i + j];
            }
            else {
              rangeFreq[8 * i + j] = n2.rangeFreq[8 * i + j];
            }
          }
        }
      }
    }
    updateNode();
    header = (byte) (n1.getExtraHeader() | n2.getExtraHeader());
    header &= ~(0x08 | 0x04);
    return this;
  }

  @Override
  public void clear() {
    super.clear();
    frequency = (int) 0;
  }

  /**
   * Returns the index of the i-th set branch counting from 1, e.g. with branches 3, 7 and 9 set,
   * i=2 gives 7; with fewer than i set it returns 256.
   */
  public short getBranchPos(short i) {
    short _k = 0, _branch;
    for (_branch = 0; _branch < 256; _branch++) {
      if (isBranchSet(_branch)) {
        _k++;
      }

      if (_k == i) {
        break;
      }
    }
    return _branch;
  }

  /**
   * These short accessors don't reach the int frequency field used elsewhere: the getter yields 0
   * and the setter ignores its argument.
   */
  public short getFrequency() {
    return 0;
  }

  public void setFrequency(short f) {
  }


  public static byte minFreq(byte f1, byte f2) {
    byte _f = f1 < f2 ? f1 : f2;
    // Zero counts as absent here: minFreq(0,5) is 5, minFreq(3,5) is 3.
    if (_f == 0) {
      return f1 != 0 ? f1 : f2;
    }
    return _f;
  }

  public static int minFreq(int f1, int f2) {
    int _f = f1 < f2 ? f1 : f2;
    if (_f == 0) {
      return f1 != 0 ? f1 : f2;
    }
    return _f;
  }

  public static byte maxFreq(byte f1, byte f2) {
    byte _f = f1 > f2 ? f1 : f2;
    // Here zero wins instead: maxFreq(0,5) is 0, maxFreq(3,5) is 5.
    return f1 == 0 ? f1 : (f2 == 0 ? f2 : _f);
  }

  public static int maxFreq(int f1, int f2) {
    int _f = f1 > f2 ? f1 : f2;
    return f1 == 0 ? f1 : (f2 == 0 ? f2 : _f);
  }

  public int subFrequency(RandomAccessFile f) throws IOException {
    int retval = 0;
    VectorNode v = new VectorNode();
    // Reads nodes in sequence until one has header bit 0x02.
    do {
      v.input(f);
    } while ((v.header & 2) == 0); // read until a node with header flag 0x02
    // Without flag 0x20 the total sums the counts at set bits, e.g. low_pr[0]=0x05 adds
    // rangeFreq[0] and rangeFreq[2]; with the flag the stored frequency is used.
    if ((v.hi_pr & 0x20) == 0) {
      for (int i = 0; i < 32; i++) {
        byte _tmp = v.low_pr[i];
        for (int j = 0; j < 8; j++) {
          if (((_tmp >>> j) & 1) != 0) {
            retval += v.rangeFreq[8 * i + j];
          }
        }
      }
    }
    else {
      retval = v.frequency;
    }
    // With header bit 0x10 the reader also skips getOffset() bytes past the node.
    if ((v.getHeader() & 0x10) != 0) {
      f.skipBytes(v.getOffset());
    }
    return retval;
  }

  protected int inputInsertion() {
    return 0;
  }

  protected void outputInsertion() {
  }

}
