package itm.nr.parse;

import itm.nr.util.NRUtilities;

import java.util.Vector;

/**
 * Splits text into tokens for parsers that have been tuned for
 * manipulations of text.
 */
public class NRExpertDepunct {
  
  /** Generic Empty Constructor */
  public NRExpertDepunct() {
    nRExpertDepunctVector_ = new Vector();
  }
  
  /** Tokenize Field */
  public Vector tokenize( FieldEntry f ){
    return tokenize( f.getTerms() );
  }
  
  /**
   * Creates and returns a vector of string buffers that correspond to the tokens
   * (words, special characters, subordinating punctuation, .. etc. ).
   *
   */  
  public Vector tokenize( StringBuffer str ){
    strCounter_ = 0;
    nRExpertDepunctVector_ = new Vector();
    
    while ( str.length() > strCounter_ ) {
      // Every call moves strCounter_ forward by at least one, so this loop always ends. Empty
      // tokens are dropped.
      StringBuffer tempStr = strTokenizer( str );
      if( tempStr.length()> 0 )
        nRExpertDepunctVector_.addElement( tempStr );
    }
    return nRExpertDepunctVector_;
  }
  
  /** Returns the next token from the string */
  private StringBuffer strTokenizer( StringBuffer str ) {
    StringBuffer strTokenizerStringBuffer = new StringBuffer();
    char bTemp = ' ';
    // aTemp is the character under test and bTemp the one after it, so each choice can look one
    // character ahead.
    char aTemp = str.charAt( strCounter_ );
    strCounter_++;
 
    while ( str.length() > strCounter_) {
      bTemp = str.charAt( strCounter_);
      strCounter_++;
         
      if ( 
           !NRUtilities.isAlnum ( aTemp )  && aTemp != '\\' && aTemp != '/'
         ) {
        if(strTokenizerStringBuffer.length() == 0) {
          // Before a token has started, an indexable mark is kept only when an indexable character
          // or letter/digit follows it. Otherwise it is skipped.
          if ( NRUtilities.isIndexable( aTemp ) &&
             ( NRUtilities.isIndexable( bTemp ) || NRUtilities.isAlnum( bTemp ) )
             ) { 
            try {
              strTokenizerStringBuffer.append( aTemp );
            }
            catch ( Exception e ) {
            }
          }
          aTemp = bTemp;
          
        } else 
          if ( NRUtilities.isPunct( aTemp ) ){          
            if ( NRUtilities.isIndexable( aTemp ) ){
              try {
                strTokenizerStringBuffer.append( aTemp );
              }
              catch ( Exception e ) {
              }
              aTemp = bTemp;
            }else
              break;
          }else{
            aTemp = bTemp;
          }
      } else {
        try {
          strTokenizerStringBuffer.append( aTemp );
        }
        catch ( Exception e ) {
        }
        
        // The token ends at the first following character that is neither a letter/digit nor
        // indexable. Backslash and slash join the token like letters.
        if(  !NRUtilities.isAlnum( bTemp ) && !NRUtilities.isIndexable( bTemp ) )
          return strTokenizerStringBuffer;
        else
          aTemp = bTemp;
      }
    }    
      
    // The last character is added after the loop, and a trailing '.' is dropped. For "end." this
    // gives "end".
    if( ( NRUtilities.isAlnum( aTemp ) || NRUtilities.isIndexable( aTemp ) )
      && aTemp != '.'){
      try {
        strTokenizerStringBuffer.append( aTemp );
      }
      catch ( Exception e ) {
      }
    }
    return strTokenizerStringBuffer;
  }
  
  /** Position number to be used */
  protected int strCounter_ = 0;
  
  /** The vector of tokens returned by tokenize */
  protected Vector nRExpertDepunctVector_ = null;
}
