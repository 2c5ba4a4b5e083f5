package itm.nr.invert;

import itm.nr.parse.RecordList;
import itm.nr.util.ItemNotFoundException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/** This DocumentList object retrieves data from the document list file,
and returns all fields associated with each document as an individual unit.
*/
public class DocumentList
{
private int           docCount_;  //!< how many documents are in this list?
private int           thisPass_;  //!< loop counter
private DataInputStream in_;      //!< file input stream
private String        fileName_;  //!< name of inputfile

//! constructor for this class
	
/** This constructor attempts to open the doclist file for reading, and count how many
documents are in the file.
@param  filename - name of file to open
@exception IOException - I/O file error
@exception MalformedURLException - problem with URL's
@exception FileNotFoundException - cannot find that file
*/
	
public DocumentList(String filename) 
                                       throws IOException, 
                                              MalformedURLException, 
                                              FileNotFoundException
{
  fileName_ = filename;
  in_ = new DataInputStream(new FileInputStream(fileName_));
  Document d = new Document();
  docCount_ = 0;
  while(true)
  {
    try
    {
      // Counts documents by parsing every line once with a reusable Document.
      d.input(in_);
    }
    catch(ItemNotFoundException infe)
    {
      // Cancels the increment below, so malformed lines are not counted.
      docCount_--;
    }
    catch(EOFException e)
    {
      // Reopens the file so reading starts again from the first document.
      rewind();
      return;
    }
    docCount_++;
  }
}

//! returns the next document in the list
	
/** Gets the next document in the list of documents.
@return Document: the document structure
@exception IOException - file I/O error
@exception MalformedURLException - problem with the URL
*/

public RecordList getDocument() throws IOException, MalformedURLException
{
  RecordList aDoc = new RecordList();
  boolean skip;
  do
  {
    skip = false;
    try
    {
      // Lines that fail to parse are skipped until a valid one is read, matching the count made in
      // the constructor.
      aDoc.input(in_);
    }
    catch(ItemNotFoundException infe)
    {
      skip = true;
    }
  } while(skip);
  thisPass_++;
  return aDoc;
}

public int getListSize()
{
  return(docCount_);
}

//! are we at the end of the list?

/** If the counter has reached the maximum number of files (docCount_), then we are
at the end.
@return true if we are at the end, false otherwise */

public boolean atEnd()
{
  // Uses equality, so calling getDocument past the end makes thisPass_ exceed docCount_ and this
  // never becomes true again.
  return(thisPass_ == docCount_);
}
	
//! reposition the pointer of the input stream

/** This function closes and reopens the document list file.
@exception IOException - file I/O error */
	
public void rewind() throws IOException
{
  // move file pointer to beginning
  in_.close();
  in_ = new DataInputStream(new FileInputStream(fileName_));
  // reset loop counter
  thisPass_ = 0;
}
	
/** closes the file
*/
	
public void close()
{
  try
  {
    if(in_ != null)
      in_.close();
  }
  catch(IOException ioe) {}
}

protected void finalize()
{
  close();
}
}
