package itm.nr.invert;

import itm.nr.util.Compress;
import itm.nr.util.Log;
import itm.nr.util.NRUtilities;
import itm.nr.util.Offset;
import itm.nr.util.OutOfRangeException;
import itm.nr.util.Path;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class VectorBuilder implements KInversion, KNode {
  
  private static final int MAX_PATH_LEN = 20;

  // Levels input/output used for BTS construction.
  private DataOutputStream outLevel_[];
  private ByteArrayOutputStream outBytes_[];
  private DataInputStream inLevel_[];
  // Vector node input/output for building the actual vector file.

  private RandomAccessFile vect_;
  private RandomAccessFile pl1_;
  private RandomAccessFile wlist_;
  private String word_;
  private int totalCount_;
  private VectorNode[] node_; 
  private boolean[] isTO_;
  private boolean more_;
  private int totalLength_;  
  private int nToRead_;
  private byte buffer_[];
  private String dbPath_;

  public VectorBuilder(String pathListName, 
                       String mainL, 
                       String filePath) throws IOException {
    dbPath_ = filePath;
    
    // level output and input streams
    outLevel_ = new DataOutputStream[MAX_PATH_LEN];
    outBytes_ = new ByteArrayOutputStream[MAX_PATH_LEN];
    inLevel_ = new DataInputStream[MAX_PATH_LEN];
    // tree nodes
    node_ = new VectorNode[MAX_PATH_LEN];
    // terminate word ended lists
    isTO_ = new boolean[MAX_PATH_LEN];
    // files buffer size of path list of the term to be processed
    buffer_ = new byte[50000];

    // # of instances (per word)
    totalCount_ = 0;
    totalLength_ = 0;
    more_ = false;

    for (int jj = 0; jj < MAX_PATH_LEN; jj++) {
      node_[jj] = new VectorNode();
      outLevel_[jj] = new DataOutputStream(outBytes_[jj] = 
        new ByteArrayOutputStream());
    }

    try {
      pl1_ = new RandomAccessFile(pathListName, "r");
    } catch (IOException e) {
      Log.log(className(), "Error opening the path list file..." 
              + e, 1);
      
      throw e;
    }
    
    try {
      wlist_ = new RandomAccessFile(mainL, "r");
    } catch (IOException e) {
      Log.log(className(), "Error opening the terms' list file .." 
              + e, 1);
      
      throw e;
    }
  }

  /** buildTreeLevels() 
      Reads the path list file and builds the tree levels
  */
  public void buildTreeLevels() throws IOException {

    //   Here we build the BTS Tree.   
    //   (WRITE NODES as soon as they are complete --
    //   top-first-order list  

    // Calculate maximum path length
    int nLvl = 0;
    Offset offsetBuf = new Offset();

    byte[] lenBuf = new byte[5];

    Path tmpPath = new Path();
    Path currPath = new Path();

    for (int ll = 0; ll < MAX_PATH_LEN; ll++) {
      node_[ll].clear();
      isTO_[ll] = true;
    }

    int limit;
    // at this point totalLength_ should be the total bytes to be read

    if (more_) {
      // When the list did not fit, 10 octets are kept back so an entry split at the buffer end is
      // not decoded before the refill.
      limit = 50000 - 10;
    } else {
      limit = totalLength_;
    }

    for (int j = 0; true;) {
      int consumed = 0,
        bufPos = 0;

      // read all available paths, while still staying within the limit
      while (consumed < limit && j < totalLength_) {

        // read word count
        offsetBuf.value = bufPos;
        int len = Compress.readCompressedInt(lenBuf, buffer_, offsetBuf);

        bufPos = offsetBuf.intValue();

        int wcount = Compress.uncompress_long(lenBuf);
        consumed += len; 
        j += len;

        // read path reference
        offsetBuf.value = bufPos;
        len = Compress.readCompressedInt(lenBuf, buffer_, offsetBuf);

        bufPos = offsetBuf.intValue();

        int pathRef = Compress.uncompress_long(lenBuf);

        consumed += len; 
        j += len;

        try {
          pl1_.seek(pathRef);
          tmpPath.input(pl1_);
        } catch (IOException e1) {
        } catch (OutOfRangeException e3) {
        }

        if (tmpPath.length > nLvl) {
          nLvl = tmpPath.length;
        }

        // A repeated path only adds its count to the deepest node already open.
        if (tmpPath.equals(currPath)) {
          node_[tmpPath.length].frequency += wcount;
          continue;
        }
        
        // # of common prefix values, initially assume the whole
        // shortest path length was common.

        int theEnd = (currPath.length <= tmpPath.length) ?
            (int)currPath.length: (int)tmpPath.length;
        
        int ii;
        
        // ii ends at the length of the shared prefix with the previous path; deeper levels are
        // written and closed.
        for (ii = 0; ii < theEnd; ii++) {
          if (currPath.path[ii] != tmpPath.path[ii]) break;
        }

        // Write nodes up to the current node (until common path).      
        node_[ii].setBranch((short)tmpPath.path[ii]);
        writePath(currPath, ii);

        // ii = the first different path node
        for (int i = ii; i < tmpPath.length; i++) {
          node_[i + 0].setBranch((short)tmpPath.path[i]);
        }

        // Set the frequency at the last level of the path.
        node_[tmpPath.length].frequency = wcount;

        int ndocLevel = tmpPath.documentLevel;

        node_[ndocLevel].setHeader((byte)128);
        // Add the extended octet to the node.

        // Include presence information.
        node_[ndocLevel].setExtraHeader((byte)0x12);

        // A document-level node means its parent level has lower-level output, so that parent is
        // not a terminal.
        if (ndocLevel > 0) {
          isTO_[ndocLevel - 1] = false;
        }

        currPath = new Path(tmpPath);
      }

      // At the end, every open level is flushed and the root written, then each level's bytes
      // become the input streams for buildVectors.
      if (j >= totalLength_) {
        // we have reached the end of the buffer (and in the file)
        // here, we would assume that currPath carries a path only
        // (frequency of currPath not yet added to its parent)
        writePath(currPath, 0);

        if (isTO_[0]) {
          node_[0].setHeader((byte)192);
          node_[0].setExtraHeader((byte)2);
        }

        try {
          node_[0].output(outLevel_[0]);
        } catch (IOException e) {
        }

        node_[0].clear();
        isTO_[0] = true;
        
        // We need the input now.
        for (int jj = 0; jj < MAX_PATH_LEN; jj++) {
          inLevel_[jj] = new DataInputStream(
            new ByteArrayInputStream(outBytes_[jj].toByteArray()));
        }

        return;
      }
      
      // we have reached the end of the buffer but not the file
      // push the remaining unprocessed paths to the top of the buffer
      for (int kk = 0; kk < 50000 - consumed; kk++) {
        buffer_[kk] = buffer_[consumed + kk];
      }
      
      if (nToRead_ > consumed) {
        wlist_.read(buffer_, 50000 - consumed, consumed);

        // this marks the next point where the array need to be refilled
        nToRead_ -= consumed;
      } else {
        wlist_.read(buffer_, 50000 - consumed, nToRead_);

        // no more reading after this; therefore go all out to process as
        // many paths as possible
        limit = 50000;
      }
    }
  }

  /** Recursively writes the nodes of the level streams, starting
      at level k, to the vector file.
  */
  public void buildVectors(int k) {
    VectorNode tmpNode = new VectorNode();
    
    // We need to read it as a node
    try {
      tmpNode.input(inLevel_[k]);
    } catch (IOException e) {
    }
    
    byte tmpHeader = tmpNode.hi_pr;
    short nBranches = tmpNode.getNumBranches();
    
    // Output the stuff
    try {
      tmpNode.output(vect_);
    } catch (IOException e) {
    }

    // Flag 64 marks a node whose children are not written to the vector file, so its child level
    // is skipped.
    if ((tmpHeader & 64) == 0) {
      for (short i = 0; i < nBranches; i++) {
        buildVectors(k + 1);
      }
    } else {
      skipBranches(inLevel_[k + 1], nBranches);
    }
  }

  /** useFile(String )                                          
      Opens the indexFile (that will get the vector) there 
      to be built.                                                 
  */
  public void useFile(String indexFileName) throws IOException {
    try {
      vect_ = new RandomAccessFile(indexFileName, "rw");
    } catch (IOException e) {
      Log.log(className(), "Error creating or opening the index file " 
                  + e, 1);      
      throw e;
    }
  }

  /** clearLevels();
      Reset all levels for a new letter processing
  */
  public void clearLevels() {
    for (int jj = 0; jj < MAX_PATH_LEN; jj++) {
      outBytes_[jj].reset();
    }
  }

  /** getWord();
      Reads the next term with its count and path list from the
      term list file.  Returns false at the end of the file.
  */
  public boolean getWord() throws IOException {   
    
    byte[] tmpWord = new byte[62];    
    
    int i = 0;
    int b = 0;
    
    // A term ends at a zero octet; -1 means end of file, and more than 62 octets would overflow
    // tmpWord.
    while ((b = wlist_.read()) > 0) {
      tmpWord[i++] = (byte)b;
    }
    
    if (b == -1) {
      return false;
    }
    
    word_ = new String(tmpWord, 0, 0, i);
    
    totalCount_ = Compress.uncompress_long(wlist_);
    totalLength_ = Compress.uncompress_long(wlist_);
    nToRead_ = totalLength_;
    
    // Path lists over 50000 octets are read in pieces; nToRead_ counts what is still in the file.
    if (totalLength_ > 50000) {
      wlist_.read(buffer_, 0, 50000); 
      nToRead_ -= 50000;
      more_ = true;
    } else {
      // the whole path list fits in the buffer
      wlist_.read(buffer_, 0, totalLength_);
      more_ = false;
    }
    
    return true;
  }

  /** cleanup();                                                      
      Closes the vector file.
  */
  public void cleanup() {
    try {
      vect_.close();
    } catch (IOException e) {
    }
  }

  /** close();
      Closes the vector-build process after all is done.
  */
  public void close() throws IOException {
    vect_.close();
    pl1_.close();
    wlist_.close();
  }

  public int getVectorOffset() throws IOException {
    return (int)vect_.getFilePointer();
  }
  
  public String getLastWord() {
    return word_;
  }
  
  public int getTotal() {
    return totalCount_;
  }
      
  private void writePath(Path currPath, int pathTop) {
    // Writes the nodes of currPath from the deepest level up to
    // pathTop, adding each node's length and frequency to its parent.
    
    for (int kk = currPath.length; kk > pathTop; kk--) {
      Node thisNode = node_[kk];
      Node parentNode = node_[kk - 1];

      // A node without branches is a leaf: flags 32 and 128 plus frequency flag 2.
      if (thisNode.getNumBranches() == 0) {
        thisNode.setHeader((byte)160);
        
        thisNode.setExtraHeader((byte)2);
        isTO_[kk] = false;
      } else {
        isTO_[kk - 1] = false;
      }

      if (isTO_[kk]) {
        thisNode.setHeader((byte)192);
        thisNode.subTreeLen = 0;
        thisNode.setExtraHeader((byte)2);
      }
      int tmpLen = 0;
      
      try {
        tmpLen = thisNode.output(outLevel_[kk]);
      } catch (IOException e) {
      }
      
      // The parent's subtree length covers this node's own octets plus everything beneath it.
      parentNode.subTreeLen += tmpLen + thisNode.subTreeLen;
      parentNode.frequency += thisNode.frequency;
      parentNode.rangeFreq[NRUtilities.byte2short(currPath.path[kk - 1])] |= 
        Node.translateFreq(thisNode.frequency);
      
      thisNode.clear();
      isTO_[kk] = true;
    }    
  }

  private void skipBranches(DataInput dis, int nBranches) {
    // Quick node/branch skip without reading.
    if (nBranches > 0) {
      try {
        // Assumes three octets per skipped branch node.
        dis.skipBytes(3 * nBranches);
      } catch (IOException e) {
      }
    }
  }

  private String className() {
    return "VectorBuilder";
  }

}
