package itm.nr.invert;

import itm.nr.parse.KParser;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.ServerProperties;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

/** A document description. Each document on a web server has associated with it a URL, and other template parameters.
This class specifies the structure that is used to represent this information internally. */
public class Document implements Cloneable, KParser
{
private URL                 url_;         //! URL associated with this document
private short               documentType_;//!< Document type, as defined by KParser
private int                 recordDefinition_;//!< How many template parameters will be kept in the master vector and CT
//! Constructor
	
public Document() 
{ 
  // Type 0 means unknown, so parserType guesses the type from the URL ending.
  documentType_ = 0;
  recordDefinition_ = 1; 
}

//! reinitialize object

/** This function is for initializing an object to its constructor values,
so that it may be reused.*/

public void clear()
{
  url_ = null;
  documentType_ = 0;
}

//! clone function for this class

/** This function simply duplicates the state of the object, and returns an
Object with an exactly equivlent state.*/

public synchronized Object clone()
{
  try
  {
    Document d = (Document)super.clone();
    // Copies the URL so the clone does not share the original's URL object.
    if(null != url_)
      d.url_ = new URL(url_.toString());
    d.documentType_ = documentType_;
    d.recordDefinition_ = recordDefinition_;
    return(d);
  }
  catch(MalformedURLException e) { return null; }
  catch(CloneNotSupportedException e) { return null; }
}

//! debug function

/** This function just prints all the attributes of this object to the given
output stream.
@param  out - the output stream */

public void print(PrintStream out)
{
  if(null != url_)
    out.println("url_: " + url_.toString());
  else
    out.println("url_: null");
  out.println("documentType_: " + documentType_);
  out.println("recordDefinition_: " + recordDefinition_);
}

//! read in an object from a file

/** This function allows one to bulk input over 4 fields from a datainput
stream.
@param  in - the input data stream */

public void input(DataInputStream in) throws IOException, ItemNotFoundException
{
  String s = in.readLine();
  if(null == s)
    throw(new EOFException());
	StringTokenizer z = new StringTokenizer(s);
  // A line needs at least three tokens; only the first three are stored, and any further token is
  // ignored.
  if(z.countTokens() < 3)
    throw(new ItemNotFoundException("Missing fields in document list file " + s));
  url_ = new URL(z.nextToken());
  documentType_ = (short)Integer.parseInt(z.nextToken());
  recordDefinition_ = Integer.parseInt(z.nextToken());
}

//! bulk output object to file

/** This function allows one to show 3 fields over a given printstream, so that
bulk I/O is performed.
@param  out - the data output stream */

public void output(PrintStream out) throws IOException
{
  // Writes only three fields, which input reads back.
  out.print(url_);                    out.print(" ");
  out.print(documentType_);           out.print(" ");
  out.println(recordDefinition_);
}

//! get the URL as a string

/** This function just converts the URL of this object to a string format.
@return String: the string representation of the URL*/

public String toString()
{
    String temp_url = url_.toString();
    String temp_protocol = url_.getProtocol();

    // If protocol is included in URL, then return
    if (temp_url.startsWith(temp_protocol+"://") )
    {
	return(temp_url);
    }

    // Else need to patch the URL to include the protocol
    else
    {
	int beg = temp_protocol.length()+1;
	int end = temp_url.length();
	String patched_url = temp_protocol+"://"+temp_url.substring(beg,end);
	return(patched_url);
    }
}

//! get the path

/** This function just gets the path of the URL of this object.
@return String: the path of the URL */

public String getPath() { return(url_.getPath()); }

//! get the document type

/** This function tries to figure out the document which this structure
represents from its ending.  If the document ends in .ps or .gs, then
it is a postscript document, and thus will need to be handled in a
different manner than a normal document.
@return short: the document type */

public short parserType()
{
  short returnType = documentType_;
  
  if(0 == documentType_)
  {
    if(url_.getProtocol().equalsIgnoreCase("http") && url_.getFile().equals("/"))
      returnType = 1;
    else  
    {
      // Matching is on the whole lowercased URL, so a query string after the extension makes the
      // type fall through to 2.
      String s = url_.toString().toLowerCase();
      
      if(s.endsWith(".html") || s.endsWith(".htm") || s.endsWith(".shtml"))
	      returnType = 1;
      	else if(s.endsWith(".ps") || s.endsWith(".gs"))
     		returnType = 3;
	else if(s.endsWith(".pdf"))
			returnType = 6;
	else if (s.endsWith(".doc"))
			returnType = 9;
	else if (s.endsWith(".xml"))
			returnType = 10;
	else if (s.endsWith(".xls"))
			returnType = 11;
	else if (s.endsWith(".xlw"))
			returnType = 12;
	else if (s.endsWith(".ppt"))
			returnType = 13;
	else 
  	returnType = 2;
    }
  }
  // Called even when documentType_ is set, so recordDefinition_ can rise to 4 but is never lowered
  // back.
  updateRecordDefinition(returnType);
  return(returnType);
}

//! accessor functions

	public URL getURL()
	{
		return(url_);
	}	
	public short getDocumentType()
	{
		return(documentType_);
	}	
	public int getRecordDefinition()
	{
		return(recordDefinition_);
	}	
	public void setURL(URL inURL)
	{
		url_ = inURL;
	}	
	public void setDocumentType(short inType)
	{
		documentType_ = inType;
	}
private void updateRecordDefinition( int dtValue)
	/**
		Method: updateRecordDefinition
			Based upon what the document being parsed is decide wether be must update the
		record definition to 4 to accomboadte paging.
		
		Parameters:
			dtValue - the parser id number of the current document.		
	*/
	{
		
		// Type 5 pages only when the POD property is other than "None"; type 6 only when PDF
		// paging is on; type 7 always.
		if (!ServerProperties.getPOD().equals( "None"))
		{
			if(5 == dtValue)
			{
				recordDefinition_ = 4;
			}
		}
		if (ServerProperties.PDFPaging())
		{
			if(6 == dtValue)
			{
				recordDefinition_ = 4;
			}
		}
		if(7 == dtValue)
		{
			recordDefinition_ = 4;
		}
	}
}
