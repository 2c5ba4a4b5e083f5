/*
 * Shared limits, phase codes and a phrase marker for implementing classes.
 */
package itm.nr.invert;

public interface KInversion
{
  int MAX_TERMS = 30000;
  int MAX_BUF = 50000;
  int MAX_TERM_LENGTH = 62;
  /**
   * BUILD_SCT and PARSING share the value 2.
   */
  int BUILD_MV = 1,
      BUILD_SCT = 2,
      PARSING = 2,
      MERGING = 3,
      BUILD_IDX = 4,
      BUILD_CT = 5;

  char PHRASE_CHAR = '!';
}
