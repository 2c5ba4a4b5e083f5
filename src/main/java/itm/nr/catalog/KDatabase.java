/*
 * Shared constants: database state codes 1 to 5 with second names, and the names of the format
 * list, extension list and template directory.
 */
package itm.nr.catalog;

public interface KDatabase {
  public static final int EDIT = 1;
  public static final int INVERTING = 2;
  public static final int COMPLETE = 3;
  public static final int DEFAULT = 4;
  public static final int AVAILABLE = 5;
  /**
   * ACTIVE, EDITING and COMPLETED reuse existing codes and are not extra states.
   */
  public static final int ACTIVE = DEFAULT;
  public static final int EDITING = EDIT;
  public static final int COMPLETED = COMPLETE;
  public static final String TEMP_DB_PREFIX = "$";
  public static final String FORMAT_FILE = "Format.lst";
  public static final String FORMAT_DIRECTORY = "HTML";
  public static final String EXT_FILE = "Ext.lst";
}
