/*
 * Maps format names to template file names for one database, backed by the Format.lst file in the
 * database directory. The path constructor loads that file; if the load fails, it writes the
 * catalog's default map to Format.lst and loads it. setFormatTemplate changes one entry and saves
 * the file at once.
 */
package itm.nr.catalog;

import itm.nr.util.EProperties;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

public class FormatTemplate extends EProperties implements KDatabase {
  public FormatTemplate() {
  }
  
  public FormatTemplate(String path) throws IOException {
    formatName_ = path + File.separator + FORMAT_FILE;
    try {
      load(formatName_);
    }
    catch(IOException e) {
      Log.log(className(), "Could not open format file; "+ path +
          ", using default", 2);
      copy(FormatTemplateCatalog.getDefaultMap());
    }
  }
  
  public String getFormatTemplate(String format) {
    return getProperty(format, "");
  }
  
  public void setFormatTemplate(String format, String file)
      throws IOException, ItemNotFoundException {
    file = file.trim();
    if (file.equals("")) {
      remove(format);
    }
    else {
      File f = new File(FORMAT_DIRECTORY, file);
      // Template files are looked up in the HTML directory relative to the working directory; a
      // missing or non-regular file throws before anything is saved.
      if (!(f.exists() && f.isFile())) {
        throw new ItemNotFoundException();
      }
      put(format, file);
    }
    save(formatName_, "");
  }
  
  public boolean referencesTemplate(String file) {
    Enumeration e = elements();
    while (e.hasMoreElements()) {
      final String tmpl = (String)e.nextElement();
      if (tmpl.equals(file)) {
        return true;
      }
    }
    return false;
  }
  
  String formatName_;
  
  //--- private section ---------------------------------------------------
  private void copy(EProperties inMap) throws IOException {
    // Saving the defaults to formatName_ before loading them creates the missing Format.lst as
    // well as filling this map.
    inMap.save(formatName_, "");
    load(formatName_);
  }
  
  private String className() { return "FormatTemplate"; }
}
