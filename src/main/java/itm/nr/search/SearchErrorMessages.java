package itm.nr.search;

import itm.nr.util.ErrorMessages;

/** Derived from the Error Messages interface, this one simply
  adds several new error messages for errors that occur while searching. */
public interface SearchErrorMessages extends ErrorMessages
{
  /**
   * Each message starts with its numeric code followed by a space; FIELD_NOT_FOUND ends with ": "
   * so a field name can be appended.
   */
  public final static String SERVICE_UNAVAILABLE = "3 Service unavailable";
  public final static String SEARCH_ERROR        = "4 Search error";
  public final static String FORMAT_ERROR        = "5 Result formatting error; "+
                                                   "Server may be configured incorrectly";
  public final static String RAW_ONLY            = "6 Only RAW search allowed "+
                                                   "without Server Properties file";
  public final static String DATABASE_NOT_FOUND  = "7 A database name was specified "+
                                                   "which is not in the catalog";

  public final static String FIELD_NOT_FOUND     = "8 The specified field name was not found in the database: ";
}
