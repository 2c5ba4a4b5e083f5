package itm.nr.http;

import java.io.EOFException;
import java.io.IOException;
import java.net.URL;

/**
 * Collection of methods for accessing the contents of a URL.
 */
public abstract class BaseUrlReader implements UrlSource  {

 /**
  * Start reading the contents of the URL   
  */

   public abstract void open       ( URL theUrl ) throws IOException;
   public abstract int readByte    ( ) throws IOException;
   public abstract char readChar   ( ) throws EOFException, IOException;
   public abstract int length      ( );
   public abstract void skip       ( int chars ) throws IOException, EOFException;
   public abstract void reset      ( );
}
