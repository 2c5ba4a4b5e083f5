package itm.nr.invert;

import itm.nr.admin.KNRCPURL;
import itm.nr.util.NRUtilities;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Enumeration;

/********************************************************************************/
/**
  The delete list.
  It holds a list of all URLs that need to be removed.
    
*/
public class DeleteList implements Enumeration, KNRCPURL
{
  public DeleteList(String inPath) throws IOException
  {
    // The list file is always named index.del inside inPath, so inPath must end with a path
    // separator; an existing file of that name is truncated.
    fileName_ = inPath + "index.del";
    ps_ = new PrintStream(new FileOutputStream(fileName_));
    lines_ = 0;
  }

/********************************************************************************/
/**
   Method: finish
   Completes and removes the list.
   
*/
  public void finish()
  {
    // Closes both streams before deleting, since an open stream can block removal of the file on
    // some platforms.
    close();
    NRUtilities.deleteFile(className(), fileName_);
  }
  
/********************************************************************************/
/**
   Method: addURL
   Adds a new deletion to the list.

   Parameters:
  	String inURL  URL to delete.
   
*/
  public void addURL(String inURL)
  {
    ps_.println(inURL);
    lines_++;
  }
  
/****************************************************************************/
/**
   Method: hasMoreElements
   Are there more URLs to be process?
   
   Returns:
   boolean - true if there are more to process
*/
  
  public boolean hasMoreElements()
  {
    // Counts only lines added through addURL, so a URL containing a line break would desynchronise
    // reading from the count.
    return thisLine_ < lines_;
  }

/****************************************************************************/
/**
   Method: nextElement
   Gets the next URL to be deleted.
   
   Returns:
   Object - a String containing the URL.
*/
  
  public Object nextElement()
  {
    Object o = null;
    try
    {
      // Returns null once the counted lines are used up, or when a read fails, since the
      // IOException is swallowed.
      if(thisLine_ < lines_)
      {
        o = dis_.readLine();
        thisLine_++;
      }
    }
    catch(IOException ioe) {}
    return o;
  }

  /**
   * Must be called before the first nextElement, because dis_ is only created here; closing ps_
   * first flushes every added URL to disk.
   */
  public void rewind() throws FileNotFoundException
  {
    thisLine_ = 0;
    // After this, addURL writes to a closed stream and its lines never reach the file, though
    // lines_ still grows.
    close();
    dis_ = new BufferedReader(new InputStreamReader(new FileInputStream(fileName_)));
  }
  
  private void close()
  {
    if(ps_ != null)
      ps_.close();
    try
    {
      if(dis_ != null)
        dis_.close();
    }
    catch(IOException ioe) {}
  }

  private String className()
  {
    return "DeleteList";
  }

  private PrintStream ps_;
  private BufferedReader dis_;
	private int lines_,
				thisLine_;
  private String fileName_;
}
