/*
 * Limits and codes that CharacterTree uses to read the tree file: doNode takes a node's type from
 * the top two bits of its first byte and the choice count from the low six bits.
 */
package itm.nr.ctree;

/**
 * The interface "KCharacterTree" contains constants shared by the
 * character tree classes.
 *
 */

public interface KCharacterTree
{
    final static int MAX_TOK_LEN = 512;
    final static int MAX_NODES = 1000000;
    final static int MAX_HEADER_LEN = 2048;
    final static int NODE = 0;
    final static int EXTENSION = 1;
    final static int LEAF = 2;
    final static int INSERTION = 3;
    final static short INVERSION_MODE = 0;
    final static short STANDARD_MODE = 1;
    final static int ACCESS = 0;
    final static int TREE = 1;
    /**
     * A six-bit count equal to this value means the real count is in the next byte.
     */
    final static int NODE_MAX_COUNT_ID = 0x3f;
    final static int NODE_MAX_COUNT = 0x3e;
    final static int INV_MODE_LEAF_SIZE = 8;
    final static int FALSE = 0;
    final static int TRUE = 1;
    final static int BUFSIZ = (MAX_TOK_LEN*8);

    final static int MEMORY_RESIDENT_CT_LIMIT = 10000;
}// end of KCharacterTree class
