/*
 * Pairs a text token with a separator character, which defaults to a blank.
 */
package itm.nr.http;

public class TextChunk  {

  String text = null;
  char separator;

  public TextChunk()  {
    separator = ' ';
  }

  public TextChunk( String token, char lastChar ) {
    text = token;
    separator = lastChar;
  }
  
}
