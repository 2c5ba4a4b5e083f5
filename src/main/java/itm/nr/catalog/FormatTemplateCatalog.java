/*
 * Holds the shared default format map, lists the template files in the HTML directory and writes
 * the defaults into a database directory.
 */
package itm.nr.catalog;

import itm.nr.util.EProperties;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class FormatTemplateCatalog implements KDatabase {
  public static Vector getCatalog() {
    Vector v = new Vector();
    String list[] = (new File(FORMAT_DIRECTORY)).list();
    for (int i=0; i<list.length; i++) {
      // Names starting with a dot and subdirectories are left out, so only visible regular files
      // are offered as templates.
      if (!list[i].startsWith(".") &&
          !((new File(FORMAT_DIRECTORY, list[i])).isDirectory())) {
        v.addElement(list[i]);
      }
    }
    
    return v;
  }
  
  public static void createDefaultFormats(String path) throws IOException {
    default_.save(path + File.separator + FORMAT_FILE, "");
  }
  
  public static EProperties getDefaultMap() { return default_; }
  
  public static boolean isTemplateReferenced(String file) {
    return NRIndexCatalog.getNRIC().isTemplateReferenced(file);
  }
  
  //--- private section ---------------------------------------------------
  private static String className() { return "FormatTemplateCatalog"; }
  
  private static final EProperties default_ = new EProperties();
  
  static {
    // Runs once when the class loads, making the HTML directory if it is missing and filling the
    // default map with the SIMPLE and EXPANDED templates.
    File f = new File(FORMAT_DIRECTORY);
    if (!f.exists()) {
      f.mkdir();
    }
    
    default_.put("SIMPLE",     "simple.html");
    default_.put("EXPANDED",   "expanded.html");
  }
}
