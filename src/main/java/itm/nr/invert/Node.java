/*
 * Holds one node of a 256-way tree as a three-level presence bitmap and reads or writes it in a
 * compact byte form. Each branch sets one bit in low_pr, and updateNode derives mid_pr, the low
 * four bits of hi_pr and the branch count from it. Output writes only nonzero bitmap bytes, and
 * input finds them again through those derived bits. Flag bits in hi_pr and the extended header
 * octet select whether a subtree length, the bitmap and frequencies are present. Call clear before
 * reusing a node, since the header setters only add bits.
 */
package itm.nr.invert;

import itm.nr.util.Compress;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class Node implements KNode {

  public Node() {
    mid_pr = new byte[4];
    low_pr = new byte[32];          
    rangeFreq = new byte[256];
  }
  
  /**
   * The three arrays are duplicated, so changing branches on the copy leaves src unchanged.
   */
  public Node(Node src) {
    branches_ = src.branches_;
    header = src.header;
    hi_pr = src.hi_pr;
    subTreeLen = src.subTreeLen;
    presInfoSize_ = src.presInfoSize_;
    frequency = src.frequency;

    mid_pr = new byte[4];
    low_pr = new byte[32];
    rangeFreq = new byte[256];
    System.arraycopy(src.mid_pr, 0, mid_pr, 0, 4);
    System.arraycopy(src.low_pr, 0, low_pr, 0, 32);
    System.arraycopy(src.rangeFreq, 0, rangeFreq, 0, 256);
  }
  
  /**
   * Example: hi_pr 0x90 and header 0x12 give 0x90 + 0x1200 = 0x1290, with the four presence bits
   * masked off.
   */
  public int getHeader() {
    // In addition to the extended header octet 
    // there's 4-bits from the hi_pr.
    return (hi_pr & 0xF0) + (header << 8);
  }
  
  /** Gets the high octet of the header but without
      the four low bits of hi_pr.
  */
  public byte getExtraHeader() {
    return header;
  }
  
  /**
   * Only the upper four bits of hd are ORed in, so the presence bits stay untouched and a flag
   * stays set until clear.
   */
  public void setHeader(byte hd) {
    hi_pr |= (byte) (hd & 0xF0);
  }
  
  public void setExtraHeader(byte hd) {
    header |= hd; 
  }
  
  public short getNumBranches() {
    return branches_;
  }
  
  public short getNumBranches(short b1, short b2) {
    short tmpBranches = 0;
    for (short i = b1; i <= b2; i++) {
      if (isBranchSet(i)) {
        tmpBranches++;
      }
    }
    return tmpBranches;
  }

  public void incrementNumBranches() {
    branches_++;
  }
  
  /** move to the next branch from the given one
   *
   * @param b the given branch
   * @return next branch, or -1 if there is none
   *
   */
  public short nextBranch (short b) {
    // Scanning starts after b, so b = -1 finds the first branch and b = 255 returns -1 at once.
    short nextB = (short)(b + 1);
    while (nextB < 256 && !isBranchSet(nextB)) nextB++;
    if (nextB == 256) return -1;
    return nextB;
  }

  public void setBranch(short branch) {    
    // Branch 200 sets bit 0 of low_pr[25]; updateNode then sets bit 1 of mid_pr[3] and bit 3 of
    // hi_pr, and recounts.
    low_pr[(branch>>>3)&31] |= bit_set[branch & 7];    
    updateNode();
  }
    
  public void resetBranch(short branch) {
    if (isBranchSet(branch)) {

      short ind1 = (short) (branch & 7);
      short ind2 = (short) ((branch>>>3)&31);            
      low_pr[ind2] &= (~bit_set[ind1]);            
          
      updateNode();
    }
  }
        
  public boolean isBranchSet(short branch) {
      // (branch/64)
      short ind1 = (short) ((branch>>>6) & 3);                        
   
      // All three levels must agree: the hi bit for the 64-branch quarter, the mid bit for the
      // 8-branch group, then the branch bit itself.
      if ((hi_pr & bit_set[ind1]) == 0) return false;      
      // (branch/8)
   
      if ((mid_pr[ind1] & bit_set[(branch>>>3)&7]) == 0) return false;      
      if ((low_pr[(branch>>>3)&31] & bit_set[branch&7]) == 0) return false;      
      
      return true;     
  }
  
  public void listBranches() {
    System.out.println("h=" + (short)(hi_pr & 15) + " ");
    int _i;
    for (_i = 0; _i < 4; _i++) {
      System.out.print((short) mid_pr[_i] + " ");
    }
    System.out.println("");
    for (_i = 0; _i < 32; _i++) {
      System.out.print((short) low_pr[_i] + " ");
    }
    System.out.println("");
  }
  
  /**
   * clear leaves frequency and presInfoSize_ alone, so they are zeroed here; branches_ is rebuilt
   * from the low bytes read.
   */
  public void input(DataInput is) throws IOException {
    
    // Reset the data members before reading.
    clear();
    frequency = 0;
    presInfoSize_ = 0;
    
    byte hiBits = is.readByte();
    hi_pr = hiBits;
    if ((hiBits & (~127)) != 0) {
      // If the 8-th bit is set, then 
      // extended octet header exists.
      header = is.readByte(); 
    }
    
    int _octLen = 0;
    if ((hi_pr & 16) != 0) {
      // The subtree length follows.
      _octLen = Compress.uncompress_long(is);
    }
    
    subTreeLen = _octLen;

    int i;
    // Extended header bit 8 marks a full node: no bitmap bytes are stored and all 256 branches are
    // set locally.
    if ((header & 8) == 0) {
      int idx = 0;        
      while (idx < 4) {
        // One mid byte is read per set presence bit in ascending order, matching the order output
        // writes them.
        if ((hiBits & 1) != 0) {
          mid_pr[idx] = is.readByte();
          presInfoSize_++;
        }
        idx++; hiBits >>>= 1;
      }
      
      for (idx = 0; idx < 4; idx++) {
        byte midBits = mid_pr[idx];
        if (midBits != 0) {
          for (int j = 0; j < 8; j++) {
        
          int position = idx * 8 + j;
        
          if ((midBits & 1) != 0) {
            low_pr[position] = is.readByte();
            presInfoSize_++;
          
            byte lowBits = low_pr[position];
          
            for (int k = 0; k < 8; k++) {
              if ((lowBits & 1) != 0) {
                branches_++;
              }

              lowBits >>>= 1;
            }
          }
        
          midBits = (byte) (midBits >>> 1);
          }
        }      
      }
    } else {
      for (i = 0; i < 32;) {
        low_pr[i++] = (byte) 0xFF;
      }
      
      updateNode();
    }
    
    // Header bit 2 means frequencies follow: one byte per set branch in branch order, summed into
    // frequency, or a single byte when hi_pr bit 32 is set.
    if ((header & 2) != 0) {
      // read range-wise frequencies
      if ((hi_pr & 32) == 0) {
        for (i = 0; i < 32; i++) {
          byte tmp = low_pr[i];
          for (int j = 0; j < 8; j++) {
            if (((tmp >>> j) & 1) != 0) { 
              
              int byteOffset = 8 * i + j;
              rangeFreq[byteOffset] = is.readByte();
              
              frequency += rangeFreq[byteOffset];
            }
          }
        }
      } else {
        frequency = is.readByte();
      }
    }
  }
  
  public int output(DataOutput os) throws IOException {
    
    // A node flagged with hi_pr bit 32 or 64 carries no subtree length; any other node gets bit 16
    // so the length is written.
    if ((hi_pr & (32 + 64)) == 0) {
      // Mark that the subtree length is written.
      hi_pr |= 16;
    }

    // With all 256 branches set, bit 128 requests the extended octet and its bit 8 replaces the 32
    // bitmap bytes.
    if (branches_ == 256) {
      setHeader((byte)128);
      
      setExtraHeader((byte)8);     
      // Reset the 4 low bits: a full node doesn't write any
      // presence bits.
      hi_pr &= (~15);
    }
    
    baos_.reset();

    baos_.write(hi_pr);
    
    if ((hi_pr&(~127)) != 0) {
       // write the extended octet (leave the hi_pr alone).
       baos_.write(header);
    }    
        
    if ((hi_pr & 16) != 0) {
      // write the subtree length.
      int _CILen = Compress.compress_long((int)subTreeLen, subLenBuff_);
      baos_.write(subLenBuff_, 0, _CILen);
    }
        
    // Input recovers which bytes were skipped only through the hi and mid presence bits, so these
    // must have been kept current by updateNode.
    if ((header & 8) == 0) {
      for (int i = 0; i < 4; i++) {
        if (mid_pr[i] != 0) {
          baos_.write(mid_pr[i]);
        }
      }
        
      for (int i = 0; i < 32; i++) {
        if (low_pr[i] != 0) {
          baos_.write(low_pr[i]);
        }
      }
    }              
            
    if ((header & 2) != 0) {
      if ((hi_pr & 32) == 0) {
        for (int i = 0; i < 32; i++) {
          byte tmp;
          if ((tmp = low_pr[i]) != 0) {
            for (int j = 0; j < 8; j++) {
              int position = 8 * i + j;
              if (((tmp >>> j) & 1) != 0) {
                baos_.write(rangeFreq[position]);
              }
            }
          }
        }
      } else {
        baos_.write(translateFreq(frequency));
      }
    }
    
    int octadLen = baos_.size();
    
    // write the node
    os.write(baos_.toByteArray(), 0, octadLen);
    
    // The returned byte count lets a caller add this node's size to its parent's subtree length.
    return octadLen;
  }
  
  public void clear() {
    
    mid_pr[0] = 0;
    mid_pr[1] = 0;
    mid_pr[2] = 0;
    mid_pr[3] = 0;    
    
    System.arraycopy(empty_, 0, low_pr, 0, 32);
    System.arraycopy(empty_, 0, rangeFreq, 0, 256);
    
    header = 0;
    branches_ = 0;
    hi_pr = 0;
    subTreeLen = 0;    
  }
    
  public int isDocLevel() {
    return header & 16;
  }  
 
  public int getOffset() {
    return (int)subTreeLen;
  }
  
  public int getPresenceInfoSize() {
    return presInfoSize_;
  }
    
  public void incrementPresenceInfoSize() {
    presInfoSize_++;
  }
  
  /**
   * Low byte i, if nonzero, sets bit i&7 of mid_pr[(i>>>3)&3] and bit (i>>>3)&3 of hi_pr;
   * branches_ counts every set bit.
   */
  public void updateNode() {    
    hi_pr &= (~15);
    System.arraycopy(empty_, 0, mid_pr, 0, 4);    
    branches_ = 0;
    for (int i = 0; i < 32; i++) {
      byte tmp;
      if ((tmp = low_pr[i]) != 0) {
        int bitPosition = (i>>>3) & 3;
        mid_pr[bitPosition] |= bit_set[i & 7];
        hi_pr |= bit_set[bitPosition];
        for (int j = 0; j < 8; j++) {
          if (((tmp >>> j)&1) != 0) {
            branches_++;
          }
        }
      }
    }
  }
 
  /** Translates a frequency of 128 or more to 0.
  */
  public static byte translateFreq(int freq) {
    // Example: 100 is kept while 128 and 300 both become 0, so the stored byte stays within
    // 0..127.
    if (freq < 128) return (byte)freq;
    return 0;
  }
  
  // Bit mask for each bit position.
  private static byte[] bit_set = {1, 2, 4, 8, 16, 32, 64, (byte)128};
  // Cache branches (calculated after branches set or reset).
  private short branches_;
  // Number of presence info octets read.
  private int presInfoSize_;
  // Extended header octet.
  public byte header;
  /**
   * Top four bits are flags (16 subtree length present, 32 single frequency byte, 128 extended
   * header present); low four bits mark the nonzero mid_pr bytes.
   */
  public byte hi_pr;
  /**
   * Bit j of mid_pr[i] marks that low_pr[8*i + j] is nonzero.
   */
  public byte[] mid_pr;
  /**
   * Branch b is bit b&7 of low_pr[b>>>3].
   */
  public byte[] low_pr;
  /**
   * Written compressed only when hi_pr bit 16 is set.
   */
  public long subTreeLen;
  public int frequency;
  public byte[] rangeFreq;  
  
  private static byte[] subLenBuff_ = new byte[5];  
  private static final byte[] empty_ = 
    new byte[256];           
  private ByteArrayOutputStream baos_ =
    new ByteArrayOutputStream(300 + 1);
}
