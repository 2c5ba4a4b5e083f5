/*
 * Builds an on-disk inverted word list from (term, path offset) pairs. addTerm holds pairs in
 * memory, and every 30000 pairs sortList orders them, outTerms writes them to a temporary file as
 * one grouped run, and mergeList folds that run into the current level-0 word list file, starting
 * a new level-0 file every fifth run. finalTerms flushes the last pairs, then merges the level-0
 * files pairwise, level by level, until one file is left and renames it to WordList.dat. Each
 * record is a zero-terminated term, a compressed occurrence total, a compressed payload length,
 * and a payload of compressed (count, path offset) pairs. All steps share the instance's byte
 * buffers, so its methods must run one at a time.
 */
package itm.nr.invert;

import itm.nr.util.Compress;
import itm.nr.util.Log;
import itm.nr.util.NRUtilities;
import itm.nr.util.Offset;
import itm.nr.util.ProgressMonitor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TermList implements KInversion {

  /**
   * Reused pool of pair slots: addTerm fills them from index 0 and sortList swaps references in
   * place, so each flush overwrites the same Term objects instead of allocating new ones.
   */
  private Term[] terms;
  /**
   * Number of filled slots in terms; it is reset to zero after each flush.
   */
  private int termCount;
  private String tmpWordListPath;
  /**
   * The word list that the next mergeList folds a run into: WordL0.0 at first, then WordL0.k after
   * every fifth step, and WordList.dat once finalTerms is done.
   */
  private String mainWordListPath;
  private String mainTempPath;
  /**
   * Number of the next mergeList step, starting at 1; finalTerms derives the number of level-0
   * files from it.
   */
  private int stepCount;
  private String dbPath;
  /**
   * Spill file used by outTerms when one term's payload grows past the 50000-byte buffer.
   */
  private String overflowFileName;
  private ProgressMonitor progressMonitor;
  /**
   * 50000-byte payload buffers: outTerms builds payloads in buffer1, while the merges hold the
   * main-side payload in buffer1 and the other side's in buffer2, streaming any excess straight
   * from the file.
   */
  private byte buffer1[];
  private byte buffer2[];
  /**
   * Hold the raw term bytes of the current record on each merge side; countWords also writes into
   * word2.
   */
  private byte word1[];
  private byte word2[];

  public TermList(String filePath, ProgressMonitor monitor) {

    // dbPath is joined directly to each file name, so a directory prefix must carry its own
    // trailing separator.
    dbPath = filePath;
    terms = new Term[30001];
    for (int i=0; i <= 30000; i++) {
      terms[i] = new Term();
    }

    termCount = 0;
    stepCount = 1;
    tmpWordListPath = dbPath + "tmpWL.wrd";
    mainWordListPath = dbPath + "WordL0.0";
    mainTempPath = dbPath + "tmpML.wrd";
    overflowFileName = dbPath + "nrovfl.$$$";
    progressMonitor = monitor;

    word1 = new byte[62];
    word2 = new byte[62];

    buffer1 = new byte[50000];
    buffer2 = new byte[50000];
  }

  /**
  * Finalization routines for sorting terms and building
  * inversion lists
  */
  public void finalTerms()
    throws IOException {

      // Flushes the pairs still in memory just as addTerm does on a full list; with zero pairs the
      // sort does nothing and an empty run is merged.
      sortList(0, termCount-1);
      outTerms(termCount);
      mergeList();

      // Stage 2 is reported as 100 once the last run is merged; the file merges below report under
      // stage 3.
      progressMonitor.reportProgress(2, 100);

      // clear length of term list for subsequent re-use
      this.termCount = 0;

      // stepCount has already moved past the last step, so ten runs leave stepCount at 11, giving
      // 11/5+1 = 3 level-0 files, WordL0.0 to WordL0.2, the last of which received no run.
      int level = 0,
          files = (stepCount/5)+1,
          target = level+1,
          tgtcount = 0;

      String f1 = "", f2 = "", ftgt = "";
      int numberOfIterations = numberOfIterations(files);
      int currentIteration = 0;
      int percentComplete = 0;

      // Example with 3 files: level 0 yields WordL1.0 and WordL1.1, level 1 merges those into
      // WordL2.0, and the loop stops once a pass yields a single file.
      while (true) {

          for (int i = 0; i < files; i+=2) {

              f1 = dbPath + "WordL"+level+".";
              f2 = f1;
              f1 += i;
              f2 += i+1;
              ftgt = dbPath + "WordL"+target+"."+tgtcount;
              // Progress is the share of merges finished before this one, e.g. 0, 33 and 66 for
              // three merges.
              percentComplete = (int) ((currentIteration * 1.0 / numberOfIterations) * 100);
              progressMonitor.reportProgress(3, percentComplete);
              // The names are passed swapped, so mergeFiles opens WordL<level>.i as its f2 input,
              // whose payload comes first when a term occurs in both files.
              mergeFiles(f2, f1, ftgt);
              currentIteration++;
              // delete inputs
              NRUtilities.deleteFile(className(), f1);
              NRUtilities.deleteFile(className(), f2);

              tgtcount++;
          }

          // A pass that yields one file completes the merge tree; otherwise that pass's outputs
          // become the next level's inputs.
          if (tgtcount == 1) break;
          // The level just written becomes the input level, and target moves one level higher.
          level = target++;
          files = tgtcount;
          tgtcount = 0;
      }

      progressMonitor.reportProgress(3, percentComplete);
      // move to WordList.dat
      (new File(ftgt)).renameTo(new File(dbPath + "WordList.dat"));
      mainWordListPath = dbPath + "WordList.dat";
  }

  public void addTerm(String term, int pathOffset)  throws IOException {

      // Stores the pair in the next slot; the 30000th pair triggers the same sort, write and merge
      // that finalTerms does, so memory never holds more than 30000 pairs and each flush adds one
      // step.
      terms[termCount].term = term;
      terms[termCount].path_ = pathOffset;

      if (++termCount == 30000) {

        sortList(0, termCount-1);
        outTerms(termCount);
        mergeList();

        // clear the list
        termCount = 0;
      }
  }

  // counts the entries of a word list file
  public int countWords(String filename) throws IOException {

        int nWords = 0;
        int wLen = 0;

        RandomAccessFile inputFile;
        inputFile = new RandomAccessFile(filename, "r");

        int byte1 = 0, hci = 0;

        // Each pass reads one record: the term bytes up to the zero terminator, the occurrence
        // total (discarded), the payload length, and then a skip over the payload; end of file
        // while reading a term ends the count.
        while (true) {
            hci = 0;
            while ((byte1 = inputFile.read()) > 0) {
                // Term bytes land in the shared word2 buffer, so this must not run while a merge
                // is under way.
                word2[hci++] = (byte) byte1;
            }
            if (byte1 == -1) {
                break;
            }
            nWords++;
            Compress.uncompress_long(inputFile);
            wLen = Compress.uncompress_long(inputFile);
            inputFile.skipBytes(wLen);
            if ((byte1 = inputFile.read()) == -1) {
                break;
            }
            inputFile.skipBytes(-1);
        }

        inputFile.close();
        return nWords;
  }

  /**
   * Merges the sorted run in tmpWL.wrd with the current main list into tmpML.wrd, then replaces
   * the main list with the result. Both inputs must be in ascending term order with each term at
   * most once, and the output keeps that order. A term found in both becomes one record whose
   * total and payload length are the sums and whose payload is the main list's followed by the
   * run's.
   */
  private void mergeList()
    throws IOException {

      boolean atEnd1=false, atHi = false;
      String term1="", term2="";

      boolean q1=false, q2=false;
      int r1 = 0, r2 = 0;
      int bc1 = 0, bc2 = 0, byte1, byte2;

      new Offset();
      byte w[]={0,0,0,0,0};
      int len = 0;
      int hcc1 = 0, hcc2 = 0;
      new Offset();
      new Offset();
      boolean bEXISTS;

      // A missing main list, as on the first step, is created empty through rw mode and reopened
      // read-only, so the merge then just copies the run.
      bEXISTS = (new File(mainWordListPath)).exists();
      RandomAccessFile inList = (bEXISTS) ?
            new RandomAccessFile(mainWordListPath,"r"):
            new RandomAccessFile(mainWordListPath,"rw");
      if (!bEXISTS) {
        inList.close();
        inList = new RandomAccessFile(mainWordListPath,"r");
      }
      RandomAccessFile satList = new RandomAccessFile(tmpWordListPath,"r");
      RandomAccessFile tmpList = new RandomAccessFile(mainTempPath,"rw");

      // Primes the main side by reading term bytes up to the zero terminator; -1 means the list is
      // empty. A payload over 50000 bytes keeps only its first 50000 in buffer1, with r1 bytes
      // left in the file and q1 set so the copy loop streams the rest.
      int hci1 = 0;
      while ((byte1 = inList.read()) > 0) word1[hci1++] = (byte) byte1;
      if (byte1 == -1) {
          atEnd1 = true;
      } else {
          // With hibyte 0 this String constructor maps each byte to a char of the same unsigned
          // value, so compareTo orders terms by unsigned byte values.
          term1 = new String(word1, 0, 0, hci1);
          bc1 = Compress.uncompress_long(inList);
          hcc1 = Compress.uncompress_long(inList);
          if (hcc1 > 50000) {
              inList.read(buffer1,0,50000);
              r1 = hcc1-50000;
              q1 = true;
          } else {
              inList.read(buffer1,0,hcc1);
              q1 = false;
          }
      }

      int hci2 = 0;
      while ((byte2 = satList.read()) > 0) word2[hci2++] = (byte) byte2;
      if (byte2 == -1) {
          atHi = true;
      } else {
          term2 = new String(word2, 0, 0, hci2);
          bc2 = Compress.uncompress_long(satList);
          hcc2 = Compress.uncompress_long(satList);
          if (hcc2 > 50000) {
              satList.read(buffer2,0,50000);
              r2 = hcc2-50000;
              q2 = true;
          } else {
              satList.read(buffer2,0,hcc2);
              q2 = false;
          }
      }

      // Each round has three phases: copy main-side records that sort before the run's current
      // term, merge an equal pair, then copy run records that sort before the main-side term;
      // rounds repeat until both sides reach end of file.
      while (!atEnd1 || !atHi) {

          // Once the run is exhausted, atHi short-circuits the comparison, so the stale term2 is
          // never consulted.
          while ((atHi||(term1).compareTo(term2)<0) && !atEnd1) {
              // The record is re-encoded as the term, a zero byte, and the compressed total and
              // length, followed by the payload. A payload of hcc1 = 120000 is written as 50000
              // bytes from the buffer, then one more 50000-byte chunk (r1 drops to 20000), then
              // the last 20000.
              tmpList.write(word1,0,hci1);
              tmpList.writeByte(0);
              len = Compress.compress_long(bc1,w);
              tmpList.write(w,0,len);
              len = Compress.compress_long(hcc1,w);
              tmpList.write(w,0,len);
              if (q1) {
                  tmpList.write(buffer1,0,50000);
                  while(r1 > 50000) {
                      inList.read(buffer1,0,50000);
                      tmpList.write(buffer1,0,50000);
                      r1 -= 50000;
                  }
                  inList.read(buffer1,0,r1);
                  tmpList.write(buffer1,0,r1);
              } else {
                  tmpList.write(buffer1,0,hcc1);
              }
              hci1 = 0;
              while ((byte1 = inList.read()) > 0) word1[hci1++] = (byte) byte1;
              if (byte1 == -1) {
                  atEnd1 = true;
                  break;
              }
              term1 = new String(word1, 0, 0, hci1);
              bc1 = Compress.uncompress_long(inList);
              hcc1 = Compress.uncompress_long(inList);
              if (hcc1 > 50000) {
                  inList.read(buffer1,0,50000);
                  r1 = hcc1-50000;
                  q1 = true;
              } else {
                  inList.read(buffer1,0,hcc1);
                  q1 = false;
              }
          }

          // Equal terms: the summed length matches the two payloads, because both are written out
          // in full below.
          if (((term1).compareTo(term2)==0) && !atEnd1 && !atHi) {
              int bc = bc1 + bc2;
              int hcc = hcc1 + hcc2;
              tmpList.write(word1,0,hci1);
              tmpList.writeByte(0);
              len = Compress.compress_long(bc,w);
              tmpList.write(w,0,len);
              len = Compress.compress_long(hcc,w);
              tmpList.write(w,0,len);
              if (q1) {
                  tmpList.write(buffer1,0,50000);
                  while(r1 > 50000) {
                      inList.read(buffer1,0,50000);
                      tmpList.write(buffer1,0,50000);
                      r1 -= 50000;
                  }
                  inList.read(buffer1,0,r1);
                  tmpList.write(buffer1,0,r1);
              } else {
                  tmpList.write(buffer1,0,hcc1);
              }
              if (q2) {
                  tmpList.write(buffer2,0,50000);
                  while(r2 > 50000) {
                      satList.read(buffer2,0,50000);
                      tmpList.write(buffer2,0,50000);
                      r2 -= 50000;
                  }
                  satList.read(buffer2,0,r2);
                  tmpList.write(buffer2,0,r2);
              } else {
                  tmpList.write(buffer2,0,hcc2);
              }

              // Both sides advance after a tie, and end of file is only flagged here rather than
              // breaking, because the outer loop checks both flags again.
              hci1 = 0;
              while ((byte1 = inList.read()) > 0) word1[hci1++] = (byte) byte1;
              if (byte1 == -1) {
                  atEnd1 = true;
              } else {
                  term1 = new String(word1, 0, 0, hci1);
                  bc1 = Compress.uncompress_long(inList);
                  hcc1 = Compress.uncompress_long(inList);
                  if (hcc1 > 50000) {
                      inList.read(buffer1,0,50000);
                      r1 = hcc1-50000;
                      q1 = true;
                  } else {
                      inList.read(buffer1,0,hcc1);
                      q1 = false;
                  }
              }

              hci2 = 0;
              while ((byte2 = satList.read()) > 0) word2[hci2++] = (byte) byte2;
              if (byte2 == -1) {
                  atHi = true;
              } else {
                  term2 = new String(word2, 0, 0, hci2);
                  bc2 = Compress.uncompress_long(satList);
                  hcc2 = Compress.uncompress_long(satList);
                  if (hcc2 > 50000) {
                      satList.read(buffer2,0,50000);
                      r2 = hcc2-50000;
                      q2 = true;
                  } else {
                      satList.read(buffer2,0,hcc2);
                      q2 = false;
                  }
              }
          }

          // Mirrors the first phase for the run side, with buffer2 and r2 in place of buffer1 and
          // r1.
          while ((atEnd1||(term1).compareTo(term2)>0) && !atHi) {
              tmpList.write(word2,0,hci2);
              tmpList.writeByte(0);
              len = Compress.compress_long(bc2,w);
              tmpList.write(w,0,len);
              len = Compress.compress_long(hcc2,w);
              tmpList.write(w,0,len);
              if (q2) {
                  tmpList.write(buffer2,0,50000);
                  while(r2 > 50000) {
                      satList.read(buffer2,0,50000);
                      tmpList.write(buffer2,0,50000);
                      r2 -= 50000;
                  }
                  satList.read(buffer2,0,r2);
                  tmpList.write(buffer2,0,r2);
              } else {
                  tmpList.write(buffer2,0,hcc2);
              }

              hci2 = 0;
              while ((byte2 = satList.read()) > 0) word2[hci2++] = (byte) byte2;
              if (byte2 == -1) {
                  atHi = true;
                  break;
              }
              term2 = new String(word2, 0, 0, hci2);
              bc2 = Compress.uncompress_long(satList);
              hcc2 = Compress.uncompress_long(satList);
              if (hcc2 > 50000) {
                  satList.read(buffer2,0,50000);
                  r2 = hcc2-50000;
                  q2 = true;
              } else {
                  satList.read(buffer2,0,hcc2);
                  q2 = false;
              }
          }
      }

      inList.close();
      satList.close();
      tmpList.close();

      // clean up tempfiles etc.
      NRUtilities.deleteFile(className(), tmpWordListPath);
      // delete current main word list
      NRUtilities.deleteFile(className(), mainWordListPath);
      // rename temporary main list
      (new File(mainTempPath)).renameTo(new File(mainWordListPath));
      // every fifth step, continue with a new level-0 word list file
      if (stepCount%5 == 0) {
          // Step 5 moves later runs to WordL0.1 and step 10 moves them to WordL0.2, so each
          // level-0 file receives five runs.
          mainWordListPath = dbPath + "WordL0."+(stepCount/5);
          NRUtilities.deleteFile(className(), mainWordListPath);
      }
      stepCount++;
    }

  /**
   * Uses the same merge and record format as mergeList, but reads two named files and writes ftgt,
   * which is left in place; on a tie, the payload of input f2 comes first.
   */
  private void mergeFiles(String f1,String f2,String ftgt)
    throws IOException {

      boolean atEnd1=false, atHi = false;
      String term1="", term2="";

      boolean q1=false, q2=false;
      int r1 = 0, r2 = 0;
      int bc1 = 0, bc2 = 0, byte1, byte2;

      new Offset();
      byte w[]={0,0,0,0,0};
      int len = 0;
      int hcc1 = 0, hcc2 = 0;
      new Offset();
      new Offset();
      boolean bEXISTS;

      // When the tested path is absent, f2 is first opened in rw mode, which creates it empty if
      // it is missing, and then reopened read-only; the same pattern follows for f1.
      bEXISTS = (new File(mainWordListPath)).exists();
      RandomAccessFile inList = (bEXISTS) ?
            new RandomAccessFile(f2,"r"):
            new RandomAccessFile(f2,"rw");
      if (!bEXISTS) {
        inList.close();
        inList = new RandomAccessFile(f2,"r");
      }
      bEXISTS = (new File(tmpWordListPath)).exists();
      RandomAccessFile satList = (bEXISTS) ?
          new RandomAccessFile(f1,"r") :
          new RandomAccessFile(f1,"rw");
      if (!bEXISTS) {
        satList.close();
        satList = new RandomAccessFile(f1,"r");
      }
      // rw mode does not truncate, so ftgt is expected not to exist yet.
      RandomAccessFile tmpList = new RandomAccessFile(ftgt,"rw");

      int hci1 = 0;
      while ((byte1 = inList.read()) > 0) word1[hci1++] = (byte) byte1;
      if (byte1 == -1) {
          atEnd1 = true;
      } else {
          term1 = new String(word1, 0, 0, hci1);
          bc1 = Compress.uncompress_long(inList);
          hcc1 = Compress.uncompress_long(inList);
          if (hcc1 > 50000) {
              inList.read(buffer1,0,50000);
              r1 = hcc1-50000;
              q1 = true;
          } else {
              inList.read(buffer1,0,hcc1);
              q1 = false;
          }
      }

      int hci2 = 0;
      while ((byte2 = satList.read()) > 0) word2[hci2++] = (byte) byte2;
      if (byte2 == -1) {
          atHi = true;
      } else {
          term2 = new String(word2, 0, 0, hci2);
          bc2 = Compress.uncompress_long(satList);
          hcc2 = Compress.uncompress_long(satList);
          if (hcc2 > 50000) {
              satList.read(buffer2,0,50000);
              r2 = hcc2-50000;
              q2 = true;
          } else {
              satList.read(buffer2,0,hcc2);
              q2 = false;
          }
      }

      // This loop is identical to mergeList's, with the same three phases and the same chunked
      // copying of payloads over 50000 bytes.
      while (!atEnd1 || !atHi) {

          while ((atHi||(term1).compareTo(term2)<0) && !atEnd1) {
              tmpList.write(word1,0,hci1);
              tmpList.writeByte(0);
              len = Compress.compress_long(bc1,w);
              tmpList.write(w,0,len);
              len = Compress.compress_long(hcc1,w);
              tmpList.write(w,0,len);
              if (q1) {
                  tmpList.write(buffer1,0,50000);
                  while(r1 > 50000) {
                      inList.read(buffer1,0,50000);
                      tmpList.write(buffer1,0,50000);
                      r1 -= 50000;
                  }
                  inList.read(buffer1,0,r1);
                  tmpList.write(buffer1,0,r1);
              } else {
                  tmpList.write(buffer1,0,hcc1);
              }
              hci1 = 0;
              while ((byte1 = inList.read()) > 0) word1[hci1++] = (byte) byte1;
              if (byte1 == -1) {
                  atEnd1 = true;
                  break;
              }
              term1 = new String(word1, 0, 0, hci1);
              bc1 = Compress.uncompress_long(inList);
              hcc1 = Compress.uncompress_long(inList);
              if (hcc1 > 50000) {
                  inList.read(buffer1,0,50000);
                  r1 = hcc1-50000;
                  q1 = true;
              } else {
                  inList.read(buffer1,0,hcc1);
                  q1 = false;
              }
          }

          if (((term1).compareTo(term2)==0) && !atEnd1 && !atHi) {
              int bc = bc1 + bc2;
              int hcc = hcc1 + hcc2;
              tmpList.write(word1,0,hci1);
              tmpList.writeByte(0);
              len = Compress.compress_long(bc,w);
              tmpList.write(w,0,len);
              len = Compress.compress_long(hcc,w);
              tmpList.write(w,0,len);
              if (q1) {
                  tmpList.write(buffer1,0,50000);
                  while(r1 > 50000) {
                      inList.read(buffer1,0,50000);
                      tmpList.write(buffer1,0,50000);
                      r1 -= 50000;
                  }
                  inList.read(buffer1,0,r1);
                  tmpList.write(buffer1,0,r1);
              } else {
                  tmpList.write(buffer1,0,hcc1);
              }
              if (q2) {
                  tmpList.write(buffer2,0,50000);
                  while(r2 > 50000) {
                      satList.read(buffer2,0,50000);
                      tmpList.write(buffer2,0,50000);
                      r2 -= 50000;
                  }
                  satList.read(buffer2,0,r2);
                  tmpList.write(buffer2,0,r2);
              } else {
                  tmpList.write(buffer2,0,hcc2);
              }

              hci1 = 0;
              while ((byte1 = inList.read()) > 0) word1[hci1++] = (byte) byte1;
              if (byte1 == -1) {
                  atEnd1 = true;
              } else {
                  term1 = new String(word1, 0, 0, hci1);
                  bc1 = Compress.uncompress_long(inList);
                  hcc1 = Compress.uncompress_long(inList);
                  if (hcc1 > 50000) {
                      inList.read(buffer1,0,50000);
                      r1 = hcc1-50000;
                      q1 = true;
                  } else {
                      inList.read(buffer1,0,hcc1);
                      q1 = false;
                  }
              }

              hci2 = 0;
              while ((byte2 = satList.read()) > 0) word2[hci2++] = (byte) byte2;
              if (byte2 == -1) {
                  atHi = true;
              } else {
                  term2 = new String(word2, 0, 0, hci2);
                  bc2 = Compress.uncompress_long(satList);
                  hcc2 = Compress.uncompress_long(satList);
                  if (hcc2 > 50000) {
                      satList.read(buffer2,0,50000);
                      r2 = hcc2-50000;
                      q2 = true;
                  } else {
                      satList.read(buffer2,0,hcc2);
                      q2 = false;
                  }
              }
          }

          while ((atEnd1||(term1).compareTo(term2)>0) && !atHi) {
              tmpList.write(word2,0,hci2);
              tmpList.writeByte(0);
              len = Compress.compress_long(bc2,w);
              tmpList.write(w,0,len);
              len = Compress.compress_long(hcc2,w);
              tmpList.write(w,0,len);
              if (q2) {
                  tmpList.write(buffer2,0,50000);
                  while(r2 > 50000) {
                      satList.read(buffer2,0,50000);
                      tmpList.write(buffer2,0,50000);
                      r2 -= 50000;
                  }
                  satList.read(buffer2,0,r2);
                  tmpList.write(buffer2,0,r2);
              } else {
                  tmpList.write(buffer2,0,hcc2);
              }

              hci2 = 0;
              while ((byte2 = satList.read()) > 0) word2[hci2++] = (byte) byte2;
              if (byte2 == -1) {
                  atHi = true;
                  break;
              }
              term2 = new String(word2, 0, 0, hci2);
              bc2 = Compress.uncompress_long(satList);
              hcc2 = Compress.uncompress_long(satList);
              if (hcc2 > 50000) {
                  satList.read(buffer2,0,50000);
                  r2 = hcc2-50000;
                  q2 = true;
              } else {
                  satList.read(buffer2,0,hcc2);
                  q2 = false;
              }
          }
      }
      inList.close();
      satList.close();
      tmpList.close();
    }

  /**
   * Writes the first n pairs to tmpWL.wrd, one record per distinct term, and relies on equal
   * terms, and within a term equal path offsets, being adjacent. With c for
   * Compress.compress_long, (cat,7),(cat,7),(cat,9),(dog,3) gives a cat record with total 3 and
   * payload c(2) c(7) c(1) c(9), then a dog record with total 1 and payload c(1) c(3).
   */
  private void outTerms(int n)
    throws IOException {

    // The run file is cleared first because rw mode does not truncate an existing file.
    NRUtilities.deleteFile(className(), tmpWordListPath);

    RandomAccessFile tmpout;

    try {
        tmpout = new RandomAccessFile(tmpWordListPath,"rw");
    } catch (IOException e) {
      Log.log(className(), e, "Failed to open new temporary term file");
      throw e;
    } catch (SecurityException ex) {
      Log.log(className(), ex, "Failed to open new temporary term file");
      throw ex;
    }

    int i1=0, i2=0, bc=0, hcc=0, bc1=0;
    byte w[]= new byte[]{0,0,0,0,0};
    int lVal = 0;
    int lVal2 = 0, hci=0, ddd=0;
    boolean bufferOverflow = false;
    int tempLen = 0;
    RandomAccessFile overFlow;

    try {
      overFlow = new RandomAccessFile(overflowFileName,"rw");
    } catch (IOException e) {
      Log.log(className(), e, "Failed to open overflow file");
      throw e;
    } catch (SecurityException ex) {
      Log.log(className(), ex, "Failed to open overflow file");
      throw ex;
    }

    // i1 marks the first pair of the current term and i2 the scan position; bc sums the term's
    // occurrences, hcc its payload bytes, and ddd the bytes now held in buffer1.
    while (i2 < n) {
        bc=0;
        // find term lists that match 1st element then scan up for termsets
        while (i2 < n && (terms[i1].term).compareTo(terms[i2].term)==0) {
            hci=0;
            bc1 = i2;
            // Counts into hci the run of pairs that share both term and path with the pair at bc1.
            while (i2 < n) {
                if (terms[bc1].path_ != terms[i2].path_ ||
                            (terms[bc1].term).compareTo(terms[i2].term)!=0) {
                    break;
                }
                hci++;
                i2++;
            }

            bc+=hci;

            lVal2 = Compress.compress_long(hci,w);
            hcc += lVal2;

            // If the next encoded number would pass 50000 bytes, buffer1 is appended to the
            // overflow file and refilled from zero, and tempLen tracks how much has been spilled.
            if ((ddd+lVal2) > 50000) {
                overFlow.write(buffer1,0,ddd);
                tempLen+=ddd;
                ddd = 0;
                bufferOverflow = true;
            }
            for (int j=0; j<lVal2;j++) buffer1[ddd++] = w[j];

            lVal2 = Compress.compress_long(terms[bc1].path_,w);
            hcc += lVal2;
            if ((ddd+lVal2) > 50000) {
                overFlow.write(buffer1,0,ddd);
                tempLen+=ddd;
                ddd = 0;
                bufferOverflow = true;
            }
            for (int j=0; j<lVal2;j++) buffer1[ddd++] = w[j];

            // More paths follow for the same term, so accumulation continues before the record is
            // written.
            if (i2<n && (terms[bc1].term).compareTo(terms[i2].term)==0) continue;

            tmpout.writeBytes(terms[i1].term);
            tmpout.writeByte(0);
            lVal = Compress.compress_long(bc,w);
            tmpout.write(w,0,lVal);
            lVal = Compress.compress_long(hcc,w);
            tmpout.write(w,0,lVal);

            // A spilled payload is finished by writing the buffered tail to the overflow file,
            // then copying tempLen bytes back from its start in 50000-byte chunks; otherwise hcc
            // equals ddd and buffer1 holds the whole payload.
            if (bufferOverflow) {

                overFlow.write(buffer1,0,ddd);
                tempLen+=ddd;

                overFlow.seek(0);
                int remaining = tempLen; // Length of complete offset list
                while(remaining > 50000) {
                    overFlow.read(buffer1,0,50000);
                    tmpout.write(buffer1,0,50000);
                    remaining -= 50000;
                }
                overFlow.read(buffer1,0,remaining);
                tmpout.write(buffer1,0,remaining);

            } else {
                tmpout.write(buffer1,0,hcc);
            }
            tempLen = 0;
            bufferOverflow = false;
            // The overflow file is reused from position 0 for the next term; tempLen bounds the
            // reads, so older bytes past it are never copied.
            overFlow.seek(0);
            bc = 0;
            hcc = 0;
            ddd = 0;
            // The next term starts where the scan stopped.
            i1 = i2;
            bc1 = i2;
        }
    }

    try {
      // The overflow file is closed and disposed of after all records are written, and the run
      // file is closed even if that step throws.
      overFlow.close();
      NRUtilities.deleteFile(className(), overflowFileName);
    } catch (IOException ie) {
        Log.log(className(), ie, "Failed to dispose of overflow file");
        throw ie;
    } finally {
        tmpout.close();
        Runtime r = Runtime.getRuntime();
        r.gc(); // garbage collection
    }
  }

  /**
   * Quicksorts terms[l..r] inclusive, in place, using Term.compareTo with the middle element as
   * pivot. The lo<r and hi>l bounds keep both scans inside the range, and each side is sorted
   * again only if it holds two or more entries.
   */
  private void sortList(int l, int r) {

    int lo = l;
    int hi = r;
    Term mid;

    if (r>l) {
        // The pivot is held by reference, so it stays the same object even after swaps move it to
        // another slot.
        mid = terms[(l+r)/2];
        while (lo<=hi) {
            while ((lo<r)&&(terms[lo].compareTo(mid)<0)) lo++;
            while ((hi>l)&&(terms[hi].compareTo(mid)>0)) hi--;
            if (lo<=hi) {
                Term termTmp = terms[lo];
                terms[lo] = terms[hi];
                terms[hi] = termTmp;
                lo++; hi--;
            }
        }
        if (l<hi) sortList(l, hi);
        if (lo < r) sortList(lo, r);
    }
  }

  // calculates how many total intermediate merges will occur
  private static int numberOfIterations(int n) {

        // Adds ceil(n/2) merges per level while n halves, matching the pairing in finalTerms: 5
        // files give 3+2+1 = 6 merges, and 1 file gives 1 because the do loop runs once.
        int i=0;
        do  {
            i += ((n+1)/2);
            n=(n+1)/2;
        } while (n>1);
        return i;
    }

  private String className() {
    return "TermList";
  }
}
