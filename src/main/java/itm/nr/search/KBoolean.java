package itm.nr.search;

/**
 * Contains definitions for dealing with Boolean queries
 */
public interface KBoolean {

  /**
   * Characters here must stay in step with the operator constants below; "~" is NEAR.
   */
  final static String AND_OR_ANDNOT_XOR_STRING = "&|!^~";

  /**
   * Lower-precedence operator pair, separate from the AND group.
   */
  final static String OR_XOR_STRING = "|^";

  /**
   * Must list exactly AND_OPERATOR and ANDNOT_OPERATOR.
   */
  final static String AND_ANDNOT_STRING = "&!";

  // Note that both AND_OPERATOR and ANDNOT_OPERATOR cannot be
  // changed without changing the value of AND_ANDNOT_STRING.

  /**
   * force AND operator to be '&'
   */
  final static char AND_OPERATOR = '&';

  /**
   * force OR operator to be '|'
   */
  final static char OR_OPERATOR = '|';

  /**
   * force NEG operator to be '!'
   */
  final static char ANDNOT_OPERATOR = '!';
  
  /**
   * force XOR operator to be '^'
   */
  final static char XOR_OPERATOR = '^';

  /**
   * near operator
   */
  final static char NEAR_OPERATOR = '~';

  /**
   * term delimiter notation for near queries
   */
  final static char TERM_DELIMITER = ' ';

  /**
   * The Object type at the node is not defined or therefore no useful
   * know about how to process that object.
   */
  final static int OT_NOT_DEFINED=0;

  /**
   * the Object type at the node is a term 
   */
  final static int OT_TERM=1;

  /**
   * the Object type at the node is an operator between terms in the
   * node subtree. A term can be a phrase (and operator's are allowed
   * as delimiters inside a phrase when enclosed quotes).
   */
  final static int OT_OPERATOR=2;

  /**
   * the Object type at this node is an index  
   */
  final static int OT_INDEX=3;
 


}
