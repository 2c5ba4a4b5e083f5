package itm.nr.util;

/**
 *NetResults Related Constant Definitions
 */
 
public class Defines {
    
    public static final String TMP_FILE_PREFIX = "tmp";
    
    
/** Special Octad Related **/    
    public static final short NULL_BRANCH = -1; // no child branch in octad
    
    public static final int MAX_OCTADS = 10000;     // max number of index entries in list
    public static final int MAX_OCTAD_LENGTH = 100; // max entries per index
    public static final int MAX_LEVELS = 20;       // levels in B tree
/** Query Related **/  
    /**
     * contants used when
     *parsing query strings
     */
    public static final int OT_NOT_DEFINED = 0;
    /**
     * term type for octad
     */
    public static final int OT_TERM = 1;
    
    /**
     * operator type for octad
     */
    public static final int OT_OPERATOR = 2;
    /**
     * index type for octad
     */
    public static final int OT_INDEX = 3;    
  
    /*query operators*/
    public static final int AND_OPERATOR = '&'; 
    /**
     * These and AND_OPERATOR hold the operator characters themselves, so a parsed character
     * compares directly with them.
     */
    public static final int OR_OPERATOR = '|';
    public static final int ANDNOT_OPERATOR = '!';
    public static final int XOR_OPERATOR = '^';
    public static final int NEAR_OPERATOR = '~';
    public static final int TERM_DELIMITER = ' ';
    

/** web page parsing related **/  
    
    public static final int    autoDetect  = 0;
    /**
     * autoDetect is zero, meaning no type bit is set.
     */
    public static final int    HTML        = 0x1;  
    public static final int    text        = 0x2;
    
    /*HTML tags*/
    /*parsing modes*/
    public static final int paragraph = 0x1;  /* handle paragraphs       */
    /**
     * Parsing modes are separate bits and can be combined.
     */
    public static final int anchor    = 0x2;  /* handle anchor tags      */
    
    /*indexing modes*/
    public static final int raw = 0x1;
    
    /**
     * Each indexing mode, raw included, is its own bit, so modes combine with | and are tested
     * with &.
     */
    public static final int word     = 0x2;
    public static final int sentence = 0x4; 
    public static final int href     = 0x8; 
    public static final int bold     = 0x10;
    public static final int italic   = 0x20;
    public static final int title    = 0x40;
    public static final int heading  = 0x80;

/** internal data buffer size limit **/
    
    public static final int MAX_TERMS = 30000;
    public static final int MAX_BUF   = 50000;
    public static final int MAX_TERM_LENGHT = 62;
    
}
