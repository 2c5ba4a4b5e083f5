/*
 * Declares NRCP reply strings as constants. Each one is a decimal code, one space and a message,
 * e.g. "12 No such NRindex". A class that implements the interface uses the names without a prefix
 * and also inherits whatever KBaseError declares. The texts for codes 3 to 48 match NRCPError
 * letter for letter, so replies taken from either source compare equal by content.
 */
package itm.nr.admin;

import itm.nr.util.KBaseError;

/**
 * Fields of an interface are implicitly public, static and final, so the modifiers on each line
 * only restate what the language implies. A caller that needs only the number can take the text
 * before the first space.
 */
public interface KNRCPError extends KBaseError {

  /**
   * Numbering here begins at 3. Codes 0, 1 and 2 appear in NRCPError as OK, SYNTAX and
   * NOT_SUPPORTED but are not declared in this interface.
   */
  static final public String UNKNOWN_SERVER                  = "3 Unknown server";
  static final public String ACCESS_DENIED                   = "4 Access denied";
  /**
   * The name says inversion while the text says indexing. Names with INVERT or DATABASE below
   * likewise carry messages about indexing or an NRindex, so match replies by their text rather
   * than by the constant's name.
   */
  static final public String INVERSION_IN_PROGRESS           = "5 Indexing in progress";
  static final public String UNKNOWN_PROPERTY                = "6 Unknown property";
  static final public String UNABLE_SAVE_PROPERTIES          = "7 Unable to save properties";
  static final public String INVALID_URL                     = "8 Invalid URL";
  static final public String ALREADY_LOGGED_IN               = "9 Already logged in"; 
  static final public String DATABASE_EXISTS                 = "10 NRindex already exists";
  static final public String UNABLE_TO_CREATE_DATABASE       = "11 Unable to create NRindex";
  static final public String NO_SUCH_DATABASE                = "12 No such NRindex";
  static final public String DATABASE_INCOMPLETE             = "13 NRindex is incomplete";
  static final public String CANNOT_DELETE_ACTIVE_DATABASE   = "14 Cannot delete active NRindex";
  static final public String UNABLE_TO_OPEN_STOP_TERM_FILE   = "15 Unable to open stop term file";
  static final public String UNABLE_TO_SET_STOP_TERM         = "16 Unable to set stop term";
  static final public String NO_SUCH_FORMAT_TEMPLATE         = "17 No such format template";
  static final public String UNABLE_TO_OPEN_TEMPLATE_FILE    = "18 Unable to open format template file";
  static final public String UNABLE_TO_SET_CONTENTS          = "19 Unable to set contents";
  static final public String FORMAT_TEMPLATE_IN_USE          = "20 Unable to delete referenced format template";
  static final public String UNABLE_TO_SET_FORMAT            = "21 Unable to set format template";
  static final public String FORMAT_TEMPLATE_DOES_NOT_EXIST  = "22 Format template does not exist";
  /**
   * Literals joined with + still form one compile-time constant, equal to the same text written on
   * a single line.
   */
  static final public String CANNOT_CLONE_INDEXING_DATABASE  = "23 Cannot clone a NRindex that " +
                                                               "is currently being indexed";
  static final public String UNABLE_TO_OPEN_MAP_FILE         = "24 Unable to open map file";
  static final public String INVALID_DIRECTORY               = "25 Invalid directory";
  static final public String UNABLE_TO_SET_MAP               = "26 Unable to set map";
  static final public String UNABLE_TO_DELETE_ALT_SERVER     = "27 Unable to delete alternate server";
  static final public String UNABLE_TO_SET_ALT_SERVER        = "28 Unable to set alternate server";
  static final public String UNKNOWN_ALT_SERVER              = "29 Unknown alternate server";
  static final public String UNABLE_TO_SET_PASSWORD          = "30 Unable to set password";
  static final public String TIME_HAS_PASSED                 = "31 Specified time has passed";
  static final public String CANNOT_INVERT_ACTIVE_DATABASE   = "32 Cannot index active NRindex";
  static final public String UNABLE_TO_ACTIVATE_DATABASE     = "33 Unable to activate NRindex";
  static final public String CANNOT_OPEN_FORMAT_TEMPLATE     = "34 Cannot open format template";
  static final public String UNABLE_TO_SAVE_MAP              = "35 Unable to save map";
  static final public String UNABLE_TO_SAVE_STOP_TERM        = "36 Unable to save stop terms";
  static final public String UNABLE_TO_OPEN_URL_FILE         = "37 Unable to open URL file";
  static final public String UNABLE_TO_SAVE_URL_FILE         = "38 Unable to save URL file";
  static final public String UNABLE_TO_SET_URL               = "39 Unable to set URL";
  static final public String UNABLE_TO_SAVE_FORMAT_TEMPLATE  = "40 Unable to save format template";
  static final public String PROXY_CONNECTION_FAILED         = "41 Unable to establish connection " +
                                                               "to remote server";
  static final public String UNABLE_TO_OPEN_EXT_FILE         = "42 Unable to open extensions file";
  static final public String UNABLE_TO_SET_EXT               = "43 Unable to set extension";
  static final public String INVALID_PARSER                  = "44 Invalid parser";
  static final public String UNABLE_TO_SAVE_EXT              = "45 Unable to save extension";
  static final public String UNSUPPORTED_PROTOCOL            = "46 Unsupported internet protocol";
  static final public String CANNOT_DELETE_DEFAULT_TEMPLATE  = "47 Cannot delete default template";
  /**
   * After 48 the numbering jumps to 51, and no constant here uses 49 or 50.
   */
  static final public String DEMO_EXPIRED                    = "48 Demo version has expired";
  static final public String UNABLE_TO_SAVE_FIELDS           = "51 Unable to save fields";
  /**
   * Codes 52 to 54 concern the state, comment field and tuning parameters of an index. The text
   * spells it NRindex in 52 and NRIndex in 53 and 54, so exact text matches must respect that
   * case.
   */
  static final public String UNABLE_TO_UPDATE_STATE          = "52 Unable to update the " +
                                                               "state of the NRindex";
  static final public String UNABLE_TO_SAVE_COMMENT          = "53 Unable to update the " +
                                                               "NRIndex comment field";
  static final public String UNABLE_TO_UPDATE_TUNING         = "54 Unable to update the " +
                                                               "NRIndex tuning parameters";
  static final public String UNABLE_TO_OPEN_USER_FIELDS_FILE = "55 Unable to open user-defined " +
							       "fields file";
  static final public String UNABLE_TO_SET_USER_FIELDS       = "56 Unable to set user-defined field";
  static final public String UNABLE_TO_SAVE_USER_FIELDS      = "57 Unable to save user-defined " +
                                                               "fields";
  /**
   * The name speaks of a missing URL, but the reply text is "58 Empty File".
   */
  static final public String NO_URL                          = "58 Empty File";
  /**
   * This is the highest code declared here. Codes 51 to 59 exist in this interface only and not in
   * NRCPError.
   */
  static final public String CRAWLER_ERROR                   = "59 A error found while getting status " +
                                                               "for crawler";




}
