/*
 * Keeps per-database metadata in a properties file named db.inf inside each database directory,
 * and creates, clones and deletes those directories. All methods are static and share one cached
 * property set. Each accessor first calls update, which reloads the file only when the cache holds
 * another path or a setter has marked it dirty. Each setter runs update, changes one key, saves
 * the whole set back to db.inf, then sets dirty so the next read reloads from disk. getInfo turns
 * the stored keys and the index file sizes into quoted label and value strings for display.
 */
package itm.nr.catalog;

import itm.nr.util.EProperties;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Unknown;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

class DatabaseInfo extends EProperties implements KDatabase {
  /**
   * Copies src to dst in 2048-byte chunks; if dst cannot be opened, the already opened source
   * stream is closed before the exception is rethrown.
   */
  public static void copyFile(String src, String dst) throws IOException {
    FileInputStream fi = new FileInputStream(src);
    FileOutputStream fo;
    try {
      fo = new FileOutputStream(dst);
    }
    catch (IOException e) {
      fi.close();
      throw e;
    }
    BufferedInputStream bi = new BufferedInputStream(fi);
    BufferedOutputStream bo = new BufferedOutputStream(fo);
    
    int maxSize = 2048;
    byte b[] = new byte[maxSize];
    
    try {
      int len;
      // The loop ends only when read returns -1 at end of stream.
      while ((len = bi.read(b, 0, maxSize)) >= 0) {
        bo.write(b, 0, len);
      }
    }
    catch (IOException e) {
      b = null;
      fi.close();
      fo.close();
      throw e;
    }
    
    // The flush is needed because fo is closed directly rather than through bo, and closing fo
    // alone would drop any bytes still held in bo's buffer.
    bo.flush();
    b = null;
    fi.close();
    fo.close();
  }
  
  /**
   * Makes the directory if it is missing and writes a fresh db.inf with state EDIT, an empty date
   * and build type, and update version 0. It then calls Unknown.createDefaultExt and writes the
   * default format list into the directory.
   */
  public static void create(String path) throws IOException {
    File f = new File(path);
    if (!f.exists()) {
      if (!f.mkdir()) {
        throw new IOException();
      }
    }
    f = null;
    
    // Replacing props_ and then setting dirty_ makes the next accessor reload from the new file
    // instead of using the cache.
    props_ = new EProperties();
    props_.put(STATE, String.valueOf(EDIT));
    props_.put(DATE, "");
    props_.put(BUILD_TYPE, "");
    props_.put(UPDATE_VERSION, "0");
    
    props_.save(path + '/' + infoFile_, "");
    dirty_ = true;
    Unknown.createDefaultExt(path);
    FormatTemplateCatalog.createDefaultFormats(path);
  }
  
  /**
   * Copies every entry of srcPath whose name does not start with a dot into dstPath, and
   * overwrites any file of the same name already there.
   */
  public static void cloneDatabase(String srcDB, String dstDB,
      String srcPath, String dstPath)
      throws IOException {
    File f = new File(dstPath);
    if (!f.exists()) {
      if (!f.mkdir()) {
        throw new IOException();
      }
    }
    f = null;
    
    String[] list = (new File(srcPath)).list();
    for (int i=0; i<list.length; i++) {
      if (!list[i].startsWith(".")) {
        copyFile(srcPath + '/' + list[i], dstPath + '/' + list[i]);
      }
    }
    // A copied database in DEFAULT state, the same value as ACTIVE, is stored as COMPLETE in the
    // clone's db.inf, while the source keeps its state.
    if (getState(dstPath) == DEFAULT) {
      setState(dstPath, COMPLETE);
    }
  }
  
  /**
   * Removes the directory's entries whose names do not start with a dot, then the directory
   * itself.
   */
  public static void delete(String path) {
    String[] list = (new File(path)).list();
    for (int i=0; i<list.length; i++) {
      if (!list[i].startsWith(".")) {
        (new File(path, list[i])).delete();
      }
    }
    (new File(path)).delete();
  }
  
  /**
   * Deletes the files whose names start with index followed by the current update version, then
   * resets the version to 0. For version 3 the prefix match removes index3.idx and also
   * index30.idx.
   */
  public static void clearUpdate(String path)
      throws IOException, ItemNotFoundException {
    String[] list = (new File(path)).list();
    
    String version = getUpdateVersion(path);
    if (null != version) {
      for (int i=0; i<list.length; i++) {
        if (list[i].startsWith("index" + version)) {
          (new File(path, list[i])).delete();
        }
      }
    }
    
    setUpdateVersion(path, "0");
  }
  
  public static String getBuildType(String path)
      throws IOException,NullPointerException {
    update(path);
    
    String v = props_.getProperty(BUILD_TYPE);
    // A missing or whitespace-only BUILD_TYPE is returned as an empty string, never null.
    if (null == v || v.trim().length() == 0) {
      v = "";
    }
    
    return v;
  }
  
  public static int getState(String path) throws IOException {
    update(path);
    
    // Starts at 1, the EDIT value, which is kept when STATE is missing or not a number; parseInt
    // throws NumberFormatException for null as well.
    int v = 1;
    try {
      v = Integer.parseInt(props_.getProperty(STATE));
    }
    catch(NumberFormatException e) {
    }
    
    return v;
  }
  
  public static boolean hasFields(String path) throws IOException {
    update(path);
    
    boolean status = false;
    String s = props_.getProperty(FIELD_STATUS);
    // Only the exact value T counts as true; F, a missing key or any other text gives false.
    if (null != s && s.equals("T")) {
      status = true;
    }
    
    return status;
  }
  
  public static String getUpdateVersion(String path) throws IOException {
    update(path);
    
    String version = props_.getProperty(UPDATE_VERSION);
    // A db.inf without the key reads as version 0, the same value that create and clearUpdate
    // store.
    if (null == version) {
      return "0";
    }
    else {
      return version;
    }
  }
  
  public static void setUpdateVersion(String path, String version)
      throws IOException {
    update(path);
    props_.put(UPDATE_VERSION, version);
    props_.save(path + '/' + infoFile_, "");
    dirty_ = true;
  }
  
  public static String getComment(String path) throws IOException {
    update(path);
    
    return props_.getProperty(COMMENT);
  }
  
  public static void setComment(String path, String comment)
      throws IOException {
    update(path);
    props_.put(COMMENT, comment);
    props_.save(path + '/' + infoFile_, "");
    dirty_ = true;
  }
  
  public static void setState(String path, int state) throws IOException {
    update(path);
    props_.put(STATE, String.valueOf(state));
    props_.save(path + '/' + infoFile_, "");
    dirty_ = true;
  }
  
  public static void setFieldStatus(String path, boolean usedFields)
      throws IOException {
    update(path);
    props_.put(FIELD_STATUS, usedFields ? "T" : "F");
    props_.save(path + '/' + infoFile_, "");
    dirty_ = true;
  }
  
  public static void setBuildType(String path, String build)
      throws IOException {
    update(path);
    // Only these four build names are stored. Any other value leaves the previous BUILD_TYPE in
    // place, but the file is still saved.
    if (build.equals("None")) {
      props_.put(BUILD_TYPE, "None");
    }
    if (build.equals("CGI")) {
      props_.put(BUILD_TYPE, "CGI");
    }
    if (build.equals("Java Viewer & CGI")) {
      props_.put(BUILD_TYPE, "Java Viewer & CGI");
    }
    if (build.equals("Java Viewer & Byte Server")) {
      props_.put(BUILD_TYPE, "Java Viewer & Byte Server");
    }
    props_.save(path + '/' + infoFile_, "");
    dirty_ = true;
  }
  
  public static void setInvertProgress(String path, int phase, int percentDone)
      throws IOException {
    update(path);
    // Stored as phase:percent, so phase 2 at 40 percent gives 2:40, the form getInfo parses back.
    props_.put(PROGRESS, String.valueOf(phase) + ":" +
        String.valueOf(percentDone));
    props_.save(path + '/' + infoFile_, "");
    dirty_ = true;
  }
  
  public static void setInvertException(String path, String msg)
      throws IOException {
    update(path);
    props_.put(EXCEPTION, msg);
    props_.save(path + '/' + infoFile_, "");
    dirty_ = true;
  }
  
  public static void setLastBuiltDate(String path, Date d) throws IOException {
    update(path);
    // A null date stores an empty string; otherwise the Date.toString text is kept, and getInfo
    // shows it as is.
    if (null == d) {
      props_.put(DATE, "");
    }
    else {
      props_.put(DATE, d.toString());
    }
    props_.save(path + '/' + infoFile_, "");
    dirty_ = true;
  }
  
  /**
   * Each entry is a quoted label, a space and a quoted value. STATE and COMMENT are never listed,
   * and the build date always is. Progress and error entries appear only in EDIT state, and index
   * sizes only in COMPLETE or DEFAULT state. Other keys, such as BUILD_TYPE, are not reported.
   */
  public static Vector getInfo(String database, String path) throws IOException {
    update(path);
    
    final Vector v = new Vector();
    final String q = "\"";
    final int state = getState(path);
    
    Enumeration e = props_.propertyNames();
    while (e.hasMoreElements()) {
      final String key = (String)e.nextElement();
      if (key.equals(STATE) || key.equals(COMMENT)) {
        continue;
      }
      if (key.equals(DATE)) {
        v.addElement(q + "Date of last build" + q + ' ' + q +
            props_.getProperty(key, "") + q);
        continue;
      }
      if (EDIT == state) {
        if (key.equals(PROGRESS)) {
          final String value = props_.getProperty(key).trim();
          if (value.length() == 0) {
            continue;
          }
          // For 2:40 the index is 1, the phase 2 and the percent 40; a value with no colon, or
          // nothing before it, gives -1 or 0 and is skipped.
          final int index = value.indexOf(':');
          if (index <= 0) {
            continue;
          }
          // A phase that is not an integer skips only this entry instead of failing the whole
          // list.
          try {
            final int phase = Integer.parseInt(value.substring(0,index));
            final String percent = value.substring(index+1);
            final String sPhase = Unknown.phaseToString(phase);
            // An empty name from Unknown.phaseToString drops the progress entry.
            if (sPhase.length() == 0) {
              continue;
            }
            v.addElement(q + "Last completed indexing phase" +
                q + ' ' + q + sPhase + " (" + percent + "%)" + q);
          }
          catch(StringIndexOutOfBoundsException ex) {
          }
          catch(NumberFormatException ex) {
          }
          continue;
        }
        if (key.equals(EXCEPTION)) {
          final String msg = props_.getProperty(key).trim();
          if (msg.length() == 0) {
            continue;
          }
          v.addElement(q + "Error during indexing" + q + ' ' + q +
              msg + q);
        }
      }
    }
    
    //--- sizes of the index files
    if (COMPLETE == state || DEFAULT == state) {
      for (int i=0; i<dbFileExtensions_.size(); i++) {
        final String file = "index" +
            (String)dbFileExtensions_.elementAt(i);
        // File.length gives 0 for a missing file, so each of the four index files gets a line even
        // when it is absent.
        final long length = (new File(path + '/' + file)).length();
        v.addElement(q + "Size of " + file +
            q + ' ' + q + length + q);
      }
    }
    
    return v;
  }
  
  private static void update(String path) throws IOException {
    // lastPath_ starts as null and path.equals(null) is false, so the first call always loads.
    if (dirty_ || !path.equals(lastPath_)) {
      props_.load(path + '/' + infoFile_);
      lastPath_ = path;
      dirty_ = false;
    }
  }
  
  /**
   * Extensions appended to index to name the index files whose sizes getInfo reports; the static
   * block fills it.
   */
  private static Vector dbFileExtensions_ = new Vector();
  private static EProperties props_ = new EProperties();
  /**
   * Starts true so the first update loads from disk, whatever path is given.
   */
  private static boolean dirty_=true;
  private static String lastPath_;
  
  //--- constants
  private static final String infoFile_ = "db.inf";
  private static final String STATE = "STATE";
  private static final String DATE = "DATE";
  private static final String COMMENT = "COMMENT";
  private static final String PROGRESS = "PROGRESS";
  private static final String EXCEPTION = "EXCEPTION";
  private static final String BUILD_TYPE = "BUILD_TYPE";
  private static final String FIELD_STATUS = "FIELD_STATUS";
  private static final String UPDATE_VERSION = "UPDATE_VERSION";
  
  static {
    dbFileExtensions_.addElement(".mv");
    dbFileExtensions_.addElement(".idx");
    dbFileExtensions_.addElement(".acc");
    dbFileExtensions_.addElement(".ct");
  }
}
