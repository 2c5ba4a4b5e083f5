/*
 * Names the files that hold URL lists for an index: intermediate, temporary, first, saved,
 * modified and deleted lists. Implementers see the names as unqualified constants.
 */
package itm.nr.admin;

public interface KNRCPURL {

  static final String URLIntermediateFile_      = "FileList.int";
  static final String URLModificationFile_      = "index.mod";
  static final String SavedURLFile_             = "index.fl";
  static final String DeleteURLFile_            = "index.del";
  static final String URLFile_                  = "FileList.lst";
  static final String FirstURLFile_             = "FileList.fst";
  static final String URLTmpFile_               = "FileList.tmp";

}
