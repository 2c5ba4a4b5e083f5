/*
 * Decodes one character entity from a StringBuffer at a given position, either a numeric form
 * starting with '#' or a name looked up in a static table of Latin-1 entity names. The constructor
 * does all the work: it chooses convertNumeric or convertAlpha by the first character, stores the
 * decoded char in ch_ and the count of consumed characters in used_, and callers then query
 * isEscape, getChar and getEscapeLength. A trailing ';' is consumed when present but is not
 * required. A failure leaves used_ at zero or below and ch_ at zero.
 */
package itm.nr.parse;

import itm.nr.util.NRUtilities;

import java.util.Hashtable;

public class CharacterResult 
{
  /**
   * loc is the index of the '#' or of the name's first character; a loc outside the buffer makes
   * charAt throw, which the catch turns into used_ = -1.
   */
  public CharacterResult( StringBuffer src, int loc )
  {
    try
    {
      if( src.charAt( loc ) == '#' ) 
      {
        used_ = convertNumeric( src, loc+1 );
        // Counts the '#' itself: for "#233;" convertNumeric returns 4 (three digits plus ';') and
        // used_ becomes 5, while a -1 from convertNumeric becomes 0 here.
        used_++;
      }
      else
        used_ = convertAlpha( src, loc );
    }
    catch( StringIndexOutOfBoundsException si )
    {
      used_ = -1;
    }
  }
  /**
   * Tests for a positive length, so both -1 and the 0 left by a failed numeric form count as no
   * escape.
   */
  public boolean isEscape()
  {
    return used_ > 0;
  }
  
  public char getChar()
  {
    return ch_;
  }
  
  public int getEscapeLength()
  {
    return used_;
  }
  
  /**
   * Returns the consumed length from loc, or -1 when the run is too long, does not parse as a
   * decimal integer, or exceeds 255; ch_ is set only on success.
   */
  private int convertNumeric( StringBuffer src, int loc )
  {
    int numLength = 0;
    // Any character accepted by NRUtilities.isAlnum extends the run; anything that is not a
    // decimal number is rejected afterwards by parseInt, and an empty run hands parseInt an empty
    // string, which throws NumberFormatException.
    for( int i=loc;
         (i<src.length()) && (NRUtilities.isAlnum( src.charAt( i ) ));
          ++i )
      ++numLength;
    // Rejects runs longer than three characters before parsing, so "#1000" fails here.
    if( numLength > 3 ) // too many digits
      return -1;
    String numbers = src.toString().substring( loc, loc+numLength );
    int val;
    try { val = Integer.parseInt( numbers ); }
    catch( NumberFormatException nfe ) { return -1; }
    // Three digits can still reach 999, so values 256 to 999 are rejected here.
    if( val > 255 ) // beyond 8 bits
      return -1;
    loc += numLength;
    // The optional ';' adds to the length but not the value; for "#65 " two characters are
    // consumed and used_ ends as 3.
    if( (loc < src.length()) && src.charAt( loc ) == ';' )
      ++numLength;
    ch_ = (char)val;
    return numLength;
  }
  
  /**
   * Measures the run accepted by NRUtilities.isAlpha and looks it up as a name; returns that
   * length plus one for a following ';', or -1 for an unknown or empty name.
   */
  private int convertAlpha( StringBuffer src, int loc )
  {
    int nameLength = 0;
    char ch = 0;
    for( int i=loc;
         (i<src.length()) && (NRUtilities.isAlpha( (ch = src.charAt( i )) ));
          ++i )
      ++nameLength;
    String s = src.toString().substring( loc, loc+nameLength );
    // The lookup is exact and case-sensitive, so "Eacute" and "eacute" give different characters;
    // for "eacute;" the length is 6 plus 1 for ';' and ch_ is 233.
    ch_ = isAccentChar( s );
    if( ch_ == 0 )
      return -1;
    loc += nameLength;
    if( (loc < src.length()) && src.charAt( loc ) == ';' )
      ++nameLength;
    return nameLength;
  }
  
  /**
   * Returns 0 for a missing name, which works as a not-found signal because no entry in table_
   * maps to 0.
   */
  private char isAccentChar( String str ) 
  {
    // look it up in the table
    Character ch = (Character)table_.get( str );
    if( ch == null )
      return 0;
    return ch.charValue();
  }
  
  /**
   * Name-to-Character map shared by all instances and filled once in the static block; its entries
   * stay under the default 0.75 load factor of 203 initial slots, so filling it causes no rehash.
   */
  private static Hashtable  table_ = new Hashtable( 203 );
  /**
   * Stays or is set to 0 on every failure path.
   */
  private char ch_;
  private int used_;
  
  static 
  {
    // named entities and their latin-1 characters
    table_.put( "quot", new Character( (char)34 ));
    table_.put( "amp", new Character( (char)38 ));
    table_.put( "lt", new Character( (char)60 ));
    table_.put( "gt", new Character( (char)62 ));
    // From here the values rise by one per entry from 160 to 255, so each code in that range has
    // exactly one name.
    table_.put( "nbsp", new Character( (char)160 ));
    table_.put( "iexcl", new Character( (char)161 ));
    table_.put( "cent", new Character( (char)162 ));
    table_.put( "pound", new Character( (char)163 ));
    table_.put( "curren", new Character( (char)164 ));
    table_.put( "yen", new Character( (char)165 ));
    table_.put( "brvbar", new Character( (char)166 ));
    table_.put( "sect", new Character( (char)167 ));
    table_.put( "uml", new Character( (char)168 ));
    table_.put( "copy", new Character( (char)169 ));
    table_.put( "ordf", new Character( (char)170 ));
    table_.put( "laquo", new Character( (char)171 ));
    table_.put( "not", new Character( (char)172 ));
    table_.put( "shy", new Character( (char)173 ));
    table_.put( "reg", new Character( (char)174 ));
    table_.put( "macr", new Character( (char)175 ));
    table_.put( "deg", new Character( (char)176 ));
    table_.put( "plusmn", new Character( (char)177 ));
    table_.put( "sup2", new Character( (char)178 ));
    table_.put( "sup3", new Character( (char)179 ));
    table_.put( "acute", new Character( (char)180 ));
    table_.put( "micro", new Character( (char)181 ));
    table_.put( "para", new Character( (char)182 ));
    table_.put( "middot", new Character( (char)183 ));
    table_.put( "cedil", new Character( (char)184 ));
    table_.put( "sup1", new Character( (char)185 ));
    table_.put( "ordm", new Character( (char)186 ));
    table_.put( "raquo", new Character( (char)187 ));
    table_.put( "frac14", new Character( (char)188 ));
    table_.put( "frac12", new Character( (char)189 ));
    table_.put( "frac34", new Character( (char)190 ));
    table_.put( "iquest", new Character( (char)191 ));
    table_.put( "Agrave", new Character( (char)192 ));
    table_.put( "Aacute", new Character( (char)193 ));
    table_.put( "Acirc", new Character( (char)194 ));
    table_.put( "Atilde", new Character( (char)195 ));
    table_.put( "Auml", new Character( (char)196 ));
    table_.put( "Aring", new Character( (char)197 ));
    table_.put( "AElig", new Character( (char)198 ));
    table_.put( "Ccedil", new Character( (char)199 ));
    table_.put( "Egrave", new Character( (char)200 ));
    table_.put( "Eacute", new Character( (char)201 ));
    table_.put( "Ecirc", new Character( (char)202 ));
    table_.put( "Euml", new Character( (char)203 ));
    table_.put( "Igrave", new Character( (char)204 ));
    table_.put( "Iacute", new Character( (char)205 ));
    table_.put( "Icirc", new Character( (char)206 ));
    table_.put( "Iuml", new Character( (char)207 ));
    table_.put( "ETH", new Character( (char)208 ));
    table_.put( "Ntilde", new Character( (char)209 ));
    table_.put( "Ograve", new Character( (char)210 ));
    table_.put( "Oacute", new Character( (char)211 ));
    table_.put( "Ocirc", new Character( (char)212 ));
    table_.put( "Otilde", new Character( (char)213 ));
    table_.put( "Ouml", new Character( (char)214 ));
    table_.put( "times", new Character( (char)215 ));
    table_.put( "Oslash", new Character( (char)216 ));
    table_.put( "Ugrave", new Character( (char)217 ));
    table_.put( "Uacute", new Character( (char)218 ));
    table_.put( "Ucirc", new Character( (char)219 ));
    table_.put( "Uuml", new Character( (char)220 ));
    table_.put( "Yacute", new Character( (char)221 ));
    table_.put( "THORN", new Character( (char)222 ));
    table_.put( "szlig", new Character( (char)223 ));
    table_.put( "agrave", new Character( (char)224 ));
    table_.put( "aacute", new Character( (char)225 ));
    table_.put( "acirc", new Character( (char)226 ));
    table_.put( "atilde", new Character( (char)227 ));
    table_.put( "auml", new Character( (char)228 ));
    table_.put( "aring", new Character( (char)229 ));
    table_.put( "aelig", new Character( (char)230 ));
    table_.put( "ccedil", new Character( (char)231 ));
    table_.put( "egrave", new Character( (char)232 ));
    table_.put( "eacute", new Character( (char)233 ));
    table_.put( "ecirc", new Character( (char)234 ));
    table_.put( "euml", new Character( (char)235 ));
    table_.put( "igrave", new Character( (char)236 ));
    table_.put( "iacute", new Character( (char)237 ));
    table_.put( "icirc", new Character( (char)238 ));
    table_.put( "iuml", new Character( (char)239 ));
    table_.put( "eth", new Character( (char)240 ));
    table_.put( "ntilde", new Character( (char)241 ));
    table_.put( "ograve", new Character( (char)242 ));
    table_.put( "oacute", new Character( (char)243 ));
    table_.put( "ocirc", new Character( (char)244 ));
    table_.put( "otilde", new Character( (char)245 ));
    table_.put( "ouml", new Character( (char)246 ));
    table_.put( "divide", new Character( (char)247 ));
    table_.put( "oslash", new Character( (char)248 ));
    table_.put( "ugrave", new Character( (char)249 ));
    table_.put( "uacute", new Character( (char)250 ));
    table_.put( "ucirc", new Character( (char)251 ));
    table_.put( "uuml", new Character( (char)252 ));
    table_.put( "yacute", new Character( (char)253 ));
    table_.put( "thorn", new Character( (char)254 ));
    table_.put( "yuml", new Character( (char)255 ));
  } 
}
