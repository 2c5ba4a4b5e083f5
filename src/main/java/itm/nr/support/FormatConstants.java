package itm.nr.support;

/**
  * Constants for use in formatting/markup operations within the NetResults service
  */
public interface FormatConstants
{
  static final int MODE_PLAIN = 1;
  
  static final int MODE_LINK = 2;
  
  static final int MODE_IMAGE = 3;
  
  static final int MODE_TABLE = 4;
  
  static final int MODE_FORM = 5;
  
  /**
   * Table mode, value 4.
   */
  static final int MODE_DEFAULT = MODE_TABLE;
  
  static final String VARIABLE_MARK = "$";
  
  static final String FORMAT_LIST_FILE = "Format.lst";
  
  /**
   * A relative path, resolved against the process's working directory.
   */
  static final String HTML_DIR = "HTML";              // plain text directory for templates
  
  static final String EXT_LIST_FILE = "Ext.lst";
}
