/*
 * Error strings that each pair a leading NRSP/1.0 numeric code with a readable message; codes 3
 * through 8 are defined here.
 */
package itm.nr.search;

import itm.nr.util.KBaseError;

/**
 * Contains some of the defined NRSP/1.0 error codes
 *
 */
public interface KNRSPError extends KBaseError {

  final static String SERVICE_UNAVAILABLE ="3 Service unavailable";

  final static String SEARCH_ERROR ="4 Search error";

  final static String FORMATTING_ERROR ="5 Result formatting error; "+
    "Server may be configured incorrectly";

  final static String ONLY_RAW_SEARCH_ALLOWED ="6 Only RAW search allowed "+
    "without Server Properties file";

  final static String BAD_DATABASE_NAME ="7 A database name was specified "+
    "which is not in the catalog";

  /**
   * Ends with a colon and a space so that the missing field name can be appended.
   */
  final static String BAD_FIELD_NAME ="8 The specified field name was not found "+
    "in the database: ";

}
