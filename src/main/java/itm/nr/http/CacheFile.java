package itm.nr.http;

import itm.nr.util.Log;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/** 
 * Reader that supplies data saved to a local cache file.
 */
public class CacheFile extends CachedUrlReader  {

  // protected instance variables ... 
  protected RandomAccessFile file; // the cache

  // private instance variables ... 
  private int fileIndex = 0;   // unique ID for the cache file name

  private static final String CACHE_DIR =  "cache";
  private static final String FILE_PREFIX =  "httpget";
  private static final String TEMP_FILE =  "httpget.tmp";

/** 
 * Copies the whole input stream into a new cache file.
 */ 
  public CacheFile( InputStream in ) throws IOException {

    int charIn;

    className = getClass().getName();

    String cacheFileName = chooseFileName();

    try  {
      file = new RandomAccessFile(cacheFileName, "rw");
    } catch (IOException e) {
      // The original exception is replaced, so its cause is not passed on.
      throw new IOException("Unable to open " + cacheFileName);
    }

    while ((charIn = in.read()) >= 0) {
      file.writeByte((char)charIn);
    }

  }

/** 
 * Provide a method for cleaning up cache files when finished.
 */ 
  public void close() {

    try  {
      file.close();
    } catch (IOException e) {
      Log.log( className, "Failed to close the cache file", 1 );      
    }

  }

/** 
 * Get the length of the cached URL data.
 *
 * @return   the number of cached chars
 */ 
  public int cacheLength() { 

    int len = 0;

    try {
      // Lengths above Integer.MAX_VALUE overflow the int cast. An I/O error yields 0.
      len = (int) file.length();
    } catch ( IOException e ) { }

    return len;

  }

/** 
 * Gets the current position in the cache file.
 */
  public int getPosition() { 

    long pos = 0;

    try  {
      pos = file.getFilePointer();
    } catch ( IOException e ) { }

    return (int) pos;
  }

/** 
 * Chooses a numbered cache file name.
 */ 
  private String chooseFileName() {

    // Picks the first name cache/httpget.N, for N from 0 to 999, that is missing or is a file that
    // could be deleted. Failing that, it falls back to httpget.tmp in the working directory.
    File aFile;
    String name;

    aFile = new File(CACHE_DIR);
    if (!aFile.exists()) {
      if (!aFile.mkdir()) {
	Log.log( className, "Could not create cache directory\n"
	    , 1 );
	return TEMP_FILE;
      }
    }
    else if (!aFile.isDirectory()) {
      Log.log( className, "Could not create cache directory\n"
	  , 1 );
      return TEMP_FILE;
    }

    while (fileIndex < 1000) {
      name = CACHE_DIR + File.separator + FILE_PREFIX + "." + fileIndex;
      aFile = new File(name);
      if (!aFile.exists()) {
	return name;
      }
      else if (aFile.isFile() && aFile.delete()) {
	return name;
      }
      else {
	Log.log( className, "Could not delete " + name + "\n"
	    , 2 );
      }

      ++fileIndex;
    }

    Log.log( className, "Ran out of working file names, please delete " +
	       "httpreader.* in NRServer directory\n", 1 );

    return TEMP_FILE;
  }

/**
 * Reads a char from the cache file.
 */
  public char readCachedChar() throws IOException {

    int charIn;

    charIn = file.read();
    // The end of the file becomes an EOFException, so callers cannot mistake -1 for a char.
    if ( charIn < 0 ) {
      throw new EOFException();
    }

    return ( char ) charIn;
  }

/**
 * Moves to a position in the cache file.
 */
  public void seek( int pos ) throws IOException {
    file.seek( pos );
  }
}
