package itm.nr.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;
import java.util.Vector;

/** 
*  A collection of basic utility routines.
*/
public class NRUtilities 
{

	/**
	 * Linear search through string <code>sub</code> returning
	 * the position in <code>src</code> of the first character 	
	 *	of <code>sub</code> that is found in <code>src</code>.
	 * @param src - string for scanning
	 * @param sub - string containing matching characters
	 * @return position in <code>src</code> of the first character of
	 * <code>sub</code> found. -1 indicates a match was not found.
	 */
	public static int matchAny(String src, String sub) 
	{
		for (int i = 0; i < sub.length(); i++)
		{
			int offset;
			char c = sub.charAt(i);
		
			// The result is the position in src of the earliest character of sub found, not the
			// earliest position in src. For src "abc" and sub "cb" the result is 2.
			if ((offset = src.indexOf(c)) != -1) return offset;
		}
		return -1; // No match found.
	}
	
	/**
	 * Scans src from the end and returns the last index whose character appears in sub, or -1.
	 */
	public static int matchLast(String src, String sub) 
	{
		for (int i = src.length() - 1; i >= 0; i--)
		{
			if ( sub.indexOf( src.charAt(i) ) != -1 ) return i;
		}
		return -1;
	}
	/**
	 * Get last match of <code>sub</code> against <code>src</code>
	 * that is not inside the ranges specified in <code>v</code>.
	 * @param src - string for scanning.
	 * @param sub - string containing matching characters.
	 * @param v - vector containing matching pairs.
	 * @return the position of the last match. -1 indicates no match.
	 */	
	public static int matchLast(String src, String sub, Vector v)
	{
		if ( v == null || v.size() == 0 ) return matchLast( src, sub );
		
		// v holds start/end index pairs, so an odd count returns -1.
		if ( v.size() % 2 != 0 ) return -1; // signals that vector is corrupt

		int src_len = src.length();
		String src2;
		
		int i = v.size() - 1;
		// The text after the last pair's end index is searched first, since any match there is the
		// last one.
		int index = Integer.parseInt( v.elementAt(i).toString() ) + 1;
		if ( index <= src_len - 1 )
		{
			src2 = src.substring(index);
			if ( src2.length() != 0 ) // is possible
			{
				int j = matchLast(src2,sub);
				if ( j != -1 ) return j + index;
			}
		}
		
		int index2 = 0;
	
		// Pairs are walked backwards through the gaps between the end of one pair and the start of
		// the next. The loop stops at i > 1 so the first pair is left to the step below.
		for ( i = v.size()-2; i > 1; i-=2 )
		{
			index = Integer.parseInt( v.elementAt(i-1).toString() ) + 1; //sp
			if ( index <= src_len - 1 ) 
			{
				index2 = Integer.parseInt( v.elementAt(i).toString() ); //ep
				
				if ( index2 >= src_len )
				{
					src2 = src.substring(index);
				}
				else
				{
					// The gap excludes both the previous end index and the following start index.
					src2 = src.substring( index, index2 ); // A & B
				}
				
				if ( src2.length() != 0 )
				{
					for ( int j = src2.length()-1; j >= 0; j-- )
					{
						// Adding index turns a position in src2 back into a position in src.
						if ( sub.indexOf( src2.charAt(j) ) != -1 ) return j + index;
					}
				}
			}
		}
			
		// Last of all, the text before the first pair's start index is searched.
		index2 = Integer.parseInt( v.elementAt(0).toString() );
		
		if ( index2 > 0 )
		{
			if ( index2 >= src_len )
			{
				return matchLast( src, sub );
			}
			else
			{
				src2 = src.substring(0,index2);
				return matchLast(src2,sub);
			}
		}
		
		return -1;			
	}
	

	/**
	 * Get the first match of <code>sub</code> against <code>src</code>.
	 * @param src - string for scanning.
	 * @param sub - string containing matching characters.
	 * @return the position of the first match. -1 indicates no match.
	 */	
	public static int matchFirst(String src, String sub) 
	{
		for (int i = 0; i < src.length(); i++)
		{
			int offset;
			char c = src.charAt(i);
			if ((offset = sub.indexOf(c)) != -1) 
			{
			  return i;
			}
		}
		return -1;
	}
	

	public static int tempNameSeq = 0;
	/**
	 *  Generate a unique temporary filename in the server's temporary 
	 *  directory.  This routine is synchronized to insure unique results.
	 */
	public static synchronized String makeTempFileName() throws IOException 
	{
		String result;
		// Names look like "<tempdir>/tmp12_<millis>". The sequence number wraps from 9999 to 0,
		// and ten attempts are made before an IOException is thrown.
		String root = ServerProperties.getTempHTMLDirectory() + File.separator + "tmp";
	
		/* try ten times to make a unique name
		 */
		for( int retry = 0; retry < 10; retry++ ) {
			// make a name from the sequence number and the time
			result = root + tempNameSeq + "_" + System.currentTimeMillis();
			tempNameSeq++;
			if( tempNameSeq > 9999 ) {
				tempNameSeq = 0;
			}
			File fh = new File(result);
			if( !fh.exists() ) {
				return result;
			}
		}
      throw new IOException("Unable to generate temp file name");
	}


	/**
	  *  Append a an input file to an output file.
	  */
	public static void appendFile(RandomAccessFile out, String f) throws IOException 
	{
		/* Copy the data to the output file
		 */
		DataInputStream in;

		try{
			 in = new DataInputStream(new FileInputStream(f));
		} catch( IOException ioe ) {
			throw new IOException("Unable to open input file: " + f);
		}

      byte c;
		while( true ) {
			try {
				c = in.readByte();
			} catch( IOException ioe ) {
				in.close();
				return;
			}
			out.writeByte(c);
		}
	}
	

   /**
    *  Utility method to delete a file.
    */
   public static boolean deleteFile( String client, String fileName ) {
      // A file that is already absent counts as deleted.
      boolean deleted = true;
      
      File aFile = new File( fileName );
      if( aFile.exists() ) {
         if( !aFile.delete() ) {
            Log.log(client, "Failed to delete " + fileName, Log.ERROR);
            deleted = false;
         }
      }
      
      return deleted;
   }
   

	/**
	  *  Copy the file <code>src</code> to the file <code>dst</code>.
	  */
	public static void copyFile(String src, String dst) throws IOException 
	{
		BufferedInputStream bi;
		BufferedOutputStream bo;

		FileInputStream fi = new FileInputStream(src);
		FileOutputStream fo;

		try {
			fo = new FileOutputStream(dst);
		} catch( IOException e ) {
			// If the output cannot be opened, the input is closed before rethrowing so it is not
			// left open.
			fi.close();
			throw e;
		}

		bi = new BufferedInputStream(fi);
		bo = new BufferedOutputStream(fo);

		int len;
		int maxSize = 2048;

		byte b[] = new byte[ maxSize ];
		try {
			while( (len = bi.read( b, 0, maxSize)) >= 0 ) {
				bo.write( b, 0, len);
			}
		} catch ( IOException e ) {
			// abort the copy
			b = null;
			fi.close();
			fo.close();
			throw e;
		}

		// The buffer is flushed before fo is closed directly, because closing fo alone would drop
		// buffered bytes.
		bo.flush();

		// cleanup
		b = null;
		fi.close();
		fo.close();		
	}


	/**
	  *  Get next offset from a buffer of at least four bytes from the 
	  *  path file.
	  */
	public static int get_link(byte buf[]) {
		int val;
		// The bytes are read big-endian; for bytes 00 00 01 02 the result is 258.
		val = (buf[0] & 0xff) << 24 | (buf[1] & 0xff) << 16 | (buf[2] & 0xff) << 8 | (buf[3] & 0xff);
		return val;
	}


	/**
	  *  Read a line, terminated by CR or CR/LF sequence, from a file.
	  */
	public static String readLine(RandomAccessFile in) throws IOException {
		String s = "";
		byte c, prevChar = 0;
		while(true) {
			c = in.readByte();
			// A CR ends the line. An LF right after it is skipped so that CR/LF is not read as an
			// extra empty line, while a lone LF also ends the line. End of file raises
			// EOFException.
			if( 13 == c ) {
				long pos = in.getFilePointer();
				if( pos < in.length() && in.readByte() != 10 ) {
					in.seek( pos );
				}
				return s;
			} else if( 10 == c ) {
				if( prevChar != 13 ) {
					return s;
				}
			} else {
				s = s + (char)c;
			}
			prevChar = c;
		}
	}


	/**
	  *  Get next long from a path file.
	  */
	public static int fget_long(RandomAccessFile fPtr) throws IOException
	{
		 int val;
		 val = fPtr.readInt();
		 return val;
	}


	/**
	  *  Test for an alphabetic character index term.  Accented characters are
	  *  included.
	  */
	public static boolean isAlpha(char c)
	{
		 // The ranges are A-Z, a-z, and 0xC0-0xFF without 0xF7, plus the listed single codes.
		 if( '@' < c && c < '['){
			 return true;
		 }
		 if( '`' < c && c < '{'){
			 return true;
		 }
		 if( '\u00bf' < c && c < '\u00f7' ){
			 return true;
		 }
		 if( '\u00f7' < c && c < '\u0101' ){
			 return true;
		 }
		 switch( c ){
			 case '\u0080':
			 case '\u008a':
			 case '\u008c':
			 case '\u008e':
			 case '\u009c':
			 case '\u009f':
			 case '\u00a1':
			 case '\u00a2':
			 case '\u00a5':
			 case '\u00a7':
			 case '\u00b5':
			 case '\u00b6':
				 return true;
			 default:
				 return false;
		 }
	}


	/**
	  *  Test for a digit character.
	  */
	 public static boolean isDigit( char c ) {
		// Only ASCII '0' through '9' count as digits.
		return '/' < c && c < ':' ? true : false;
	 }


	 /**
	   *  Test for a character that is used to make composite index terms.
	   */
	 public static boolean isIndexable( char c ) {
		return (c == '-' ||
				c == '/' ||
				c == '.' ||
				c == '\'' ||
				c == '&' ||
				c == '_' ||
				c == '\\') ? true : false;
	 }


	/**
	  *  Test for any alphabetic or digit character index term.
	  */
	 public static boolean isAlnum(char c) {
		if( '`' < c && c < '{' ){
			return true;
		}
		if( '@' < c && c < '['){
			return true;
		}
		if( '/' < c && c < ':' ){
			return true;
		}
		if( '\u00bf' < c && c < '\u00f7' ){
			return true;
		}
		if( '\u00f7' < c && c < '\u0101' ){
			return true;
		}
		switch( c ){
			case '\u0080':
			case '\u008a':
			case '\u008c':
			case '\u008e':
			case '\u009c':
			case '\u009f':
			case '\u00a1':
			case '\u00a2':
			case '\u00a5':
			case '\u00a7':
			case '\u00b5':
			case '\u00b6':
				return true;
			default:
				return false;
		}
	}


	/**
	  *  Test for a punctuation index term.
	  */
	 public static boolean isPunct(char c){
		// Printable ASCII symbols only; space and DEL are excluded.
		if( ' ' < c && c < '0' ){
			return true;
		}
		if( '9' < c && c < 'A' ){
			return true;
		}
		if( 'Z' < c && c < 'a' ){
			return true;
		}
		if( '{' < c && c < '\u007f' ){
			return true;
		}
		return false;
	 }


	/**
	  *  Convert a byte to a short.
	  */
	public static short byte2short(byte v) {
		// For example, byte -1 becomes 255.
		return (v < 0) ? (short)(v + 256) : v;
	}


	/**
	 * Static method returns a vector of tokens from a single line of text, given
	 * specific delimiters.
	 */
	public static Vector getTokens( String line, String delimiter ) {
	  Vector tokens = new Vector();
		if (line != null )
		{
		  StringTokenizer st = new StringTokenizer(line, delimiter);
		  while( st.hasMoreTokens() )
	   	 {
		 	   tokens.addElement( st.nextToken() );
		  }
	 	}
	 	
	  return tokens;
	} // end getTokens

	/*
	 * For debugging purposes, this routine causes the
	 * JVM to perform a clean-up of memory and prints out
	 * the amount of free memory in the JVM before and after
	 * the collection.
	 */
	public static void fullGC() {
		String id = "fullGC";
		Runtime rt = Runtime.getRuntime();
		long isFree = rt.freeMemory();

		Log.log(id, "memory (before) = " + isFree + " bytes", Log.DEBUG);
		rt.runFinalization();
		rt.gc();

      try {
         // The pause gives the collector and finalizers time to run before memory is measured
         // again.
         Thread.yield();
         Thread.sleep(2000);
      } catch( InterruptedException e ) {}

      isFree = rt.freeMemory();
		Log.log(id, "memory (after) = " + isFree + " bytes", Log.DEBUG);
	}

}
