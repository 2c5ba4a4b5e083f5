/*
 * Names the stop-word list file and its temporary counterpart.
 */
package itm.nr.admin;

public interface KStopTerm {

  static final String stopTermFile_   = "StopWord.lst";
  static final String stopTermTmpFile_= "StopWord.tmp";

}
