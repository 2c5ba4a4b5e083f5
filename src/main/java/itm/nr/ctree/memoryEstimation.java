/*
 * Collects per-group statistics for tokens, grouped by their first character into 256 slots, and
 * turns them into a memory size estimate. addTokenStats() accumulates each group's token count,
 * total and maximum token length, and the compressed sizes of two integers per token.
 * saveMemoryUsed() records a measured size for a group, which statDump() compares in its log
 * against the computed per-group size. calcMemoryEstimate() adds the largest value of each
 * statistic across groups to a root-node size derived from how many groups are non-empty.
 */
package itm.nr.ctree;

import itm.nr.util.Compress;
import itm.nr.util.Log;

public class memoryEstimation
  implements KCharacterTree
{

  private long[] tokenGroupFreq = new long[256];
  private long[] tokenGroupMaxLength = new long[256];
  private long[] tokenGroupTotalSize = new long[256];
  private long[] compressedIntTotalSize = new long[256];
  private int[] actualMemoryUsed = new int[256];

  public memoryEstimation()
  {
    reset();
  }

  public void reset()
  {
    for (int i = 0; i < 256; i++) {
      tokenGroupFreq[i] = 0;
      tokenGroupMaxLength[i] = 0;
      compressedIntTotalSize[i] = 0;
      tokenGroupTotalSize[i] = 0;
      actualMemoryUsed[i] = 0;
    }
  }

  /**
   * The token must be non-empty and its first character must be below 256, since that character
   * indexes the arrays.
   */
  public void addTokenStats(String token, int num1, int num2)
  {
    short i = (short)token.charAt(0);
    tokenGroupFreq[i]++;
    tokenGroupTotalSize[i] += token.length();
    if (token.length() > tokenGroupMaxLength[i])
      tokenGroupMaxLength[i] = token.length();

    compressedIntTotalSize[i] += Compress.getCompressedIntSize(num1);
    compressedIntTotalSize[i] += Compress.getCompressedIntSize(num2);
  }


  /**
   * Overwrites, rather than adds to, the measured size stored for the token's group.
   */
  public void saveMemoryUsed(String token, int memUsed)
  {
    short firstChar = (short)token.charAt(0);
    actualMemoryUsed[firstChar] = memUsed;
  }

  public long calcMemoryEstimate()
  {
    long estimate;
    // The three maxima may come from different groups, so the sum is at least the same sum taken
    // for any single group.
    estimate = getMaxTokenGroupTotalSize() + getMaxCompressedIntTotalSize() + getMaxTokenGroupFreq() + getRootNodeSize();
    return estimate;
  }

  public void statDump()
  {
    long useSize;
    float perCentUseSize;
    long rootChildOverhead = 1;
    long rootSize = getRootNodeSize();
    for (int i = 0; i < 256 ; i++) {
      if ( tokenGroupFreq[i] != 0 ) {
        Log.log(this.getClass().getName(), "\r\n"
                + "root Size = " + rootSize
                + "\r\n"
                , 2);
        useSize = 0;
        useSize += rootChildOverhead;
        useSize += tokenGroupTotalSize[i];
        useSize += compressedIntTotalSize[i];
        useSize += tokenGroupFreq[i];
        useSize += rootSize;
        
        // For example, an actual memory use of 150 against a use size of 200 gives 75.0 percent.
        perCentUseSize = (float)((float)actualMemoryUsed[i]/useSize*100.0);

        Log.log(this.getClass().getName(), "\r\n"
                + "total_lengths = " + tokenGroupTotalSize[i] + "; freq = " + tokenGroupFreq[i] + "; max len = " + tokenGroupMaxLength[i] + "; compressed sizes = " + compressedIntTotalSize[i] + "\r\n"
                + (char)i + "(" + i + ")"
                + "\tuse size = " + useSize
                + "; actual memory used = " + actualMemoryUsed[i]
                + "; percent of use size = " + Float.toString(perCentUseSize) + "%"  
                + "\r\n"
                , 2  );
      }
    }    
  }
      
  public long getMaxMemoryUsed()
  {
    long maxValue = 0;
    for (int i = 0; i < 256; i++) {
      if (actualMemoryUsed[i] > maxValue) {
      maxValue = actualMemoryUsed[i];
      }
    }
    return maxValue;
  }
  
  private long getRootNodeSize()
  {
    long size = 0;
    
    for (int i = 0; i < 256; i++) {
      if ( tokenGroupFreq[i] != 0 ) {
        size =  size + 1;       
      }
    }
    // Counts one per non-empty group, one more when there are over 62 groups, and one always: 3
    // groups give 4, and 63 groups give 65.
    if (size > 62) {
      size++;
    }
    size++;

    return size;
    
  }
  

  private long getMaxCompressedIntTotalSize()
  {
    long maxValue = 0;
    for (int i = 0; i < 256; i++) {
      if(compressedIntTotalSize[i] > maxValue) {
        maxValue = compressedIntTotalSize[i];
      }
    }
    return maxValue;
  }

  private long getMaxTokenGroupTotalSize()
  {
    long maxValue = 0;
    for (int i = 0; i < 256; i++) {
      if(tokenGroupTotalSize[i] > maxValue) {
        maxValue = tokenGroupTotalSize[i];
      }
    }
    return maxValue;
  }

  private long getMaxTokenGroupFreq()
  {
    long maxValue = 0;
    for (int i = 0; i < 256; i++) {
      if(tokenGroupFreq[i] > maxValue) {
        maxValue = tokenGroupFreq[i];
      }
    }
    return maxValue;
  }


  
}
