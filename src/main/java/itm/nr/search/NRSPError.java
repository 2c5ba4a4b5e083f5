/*
 * Constant status strings, each starting with its numeric NRSP/1.0 code, running from 0 for
 * success to 5 for a formatting error.
 */
package itm.nr.search;

/**
 * Contains some of the defined NRSP/1.0 error codes
 */
public class NRSPError {

public static final String OK ="0 OK";
public static final String SYNTAX ="1 Syntax Error";
public static final String NOT_SUPPORTED="2 Not supported";
public static final String SERVICE_UNAVAILABLE ="3 Service unavailable";
public static final String SEARCH_ERROR ="4 Search error";
public static final String FORMATTING_ERROR ="5 Result formatting error; "+
    "Server may be configured incorrectly";
}
