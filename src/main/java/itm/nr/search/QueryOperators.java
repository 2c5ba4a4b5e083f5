package itm.nr.search;

/** The general operators, defined simply for reference, that
  may be used in compound queries.
*/

public interface QueryOperators
{

/** The characters available as operators in a query */
public final static String operatorChars = "&|!^~";

/** Following are derived sets */
public final static String orXorChars    = "|^";
public final static String andNotChars   = "&!";

public final static char AND  = '&';
public final static char OR   = '|';
public final static char NOT  = '!';
public final static char XOR  = '^';
public final static char NEAR = '~';
public final static char SPACE = ' ';

/**
 * Plain numeric kind values from none to three.
 */
public final static int KIND_NONE   = 0;
public final static int KIND_ONE    = 1;
public final static int KIND_TWO    = 2;
public final static int KIND_THREE  = 3;
}
