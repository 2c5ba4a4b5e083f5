package itm.nr.invert;

import itm.nr.ctree.CTSFactory;
import itm.nr.ctree.CTSearcher;
import itm.nr.ctree.SearchWord;
import itm.nr.parse.KParser;
import itm.nr.parse.RecordList;
import itm.nr.util.Compress;
import itm.nr.util.Log;
import itm.nr.util.OutOfRangeException;
import itm.nr.util.Path;
import itm.nr.util.Record;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.StringTokenizer;

/** This class reads data from the Master Vector data files and removes
entries from them.
*/

public class MasterVector implements KParser
{
/** !< All these next strings identify what data can be found in the Master Vector file.
*/
protected static final String   tagURL_                 = "<3>";
protected static final String   tagOffset_              = "<8>";
protected static final String   tagNumRecords_          = "<9>";
protected static final String   tagDocType_             = "<10>";
protected static final String   tagDocSize_             = "<11>";
protected static final String   tagRecordDefinition_    = "<12>";
protected static final String   tagContents_            = "<13>";
protected static final String   tagTitle_               = "<14>";
protected static final String   tagPageNum_             = "<15>";
protected static final String   tagUDMVEa_              = "<16>";//!< Beginnings of User Data Template Parameters.
protected static final String   tagUDMVEb_              = "<17>";//!< Ends of User Data Template Parameters.
protected static final String   tagSep_                 = "\u0000";
protected static final String   tagEnd_                 = "\n";
protected static final String   VALID_CT_NAME           = "valid";


private RandomAccessFile    in_;
private int                 docTableOffset_;
private int                 urlTableOffset_;
private int                 recTableOffset_;

//! Current database Document Level (root=0)
protected byte              docLevel_;
//! # Docuements in MV
protected int               numDocs_;		  
public MasterVector() {}

/** This constructor actually opens the file for use.  The file format should
follow the Master Vector file format.  If you can't get this file to open, the
constructor will throw an Exception.
@param  fileName - name of file to open
@exception IOException - Couldn't read file data
 */

public MasterVector(String fileName) throws IOException
{
  String f = fileName + ".mv";
  try
  {
    in_ = new RandomAccessFile(f, "r");
  }
  catch(IOException e)
  {
    throw(new IOException("MV constructor: opening file " + e));
  }
  try
  {
    docLevel_ = in_.readByte();
    int noffsets = in_.readByte();
    numDocs_ = in_.readInt();
    urlTableOffset_ = in_.readInt();
    if(noffsets > 1)
      recTableOffset_  = in_.readInt();
    else
      recTableOffset_ = -1;
    docTableOffset_ = (int)in_.getFilePointer();
  }
  catch(IOException e)
  {
    throw(new IOException("MV constructor: reading " + e));
  }
}

protected void finalize() throws Throwable
{
  super.finalize();
  closeMV();
}

public void closeMV()
{
  if(null != in_)
  {
    try
    {
      in_.close();
    }
    catch(IOException e) {}
  }
}

/** Looks up the document entry for the given path and fills the record list
with its data and the addressed record.
@return false if the document entry has been deleted, true otherwise */

public boolean translatePath
  (Path path, RecordList rl) throws OutOfRangeException, IOException
{
  if(0 == numDocs_)
    throw(new IOException("Master Vector not initialized for read"));
  rl.clear();
  Path p = new Path(path, 0, (int)(docLevel_ - 1));
  int offset, longPath, offset2, offset3 = 0;
  boolean hasOffset = false;
  int nrecs = -1;
  longPath = p.toLong();
  if(longPath >= numDocs_)
    throw(new OutOfRangeException());
  byte[] chklimit = new byte[5];
  Compress.compress_long
    (MasterVectorConfig.MAX_NUMBER_OF_FILES(), chklimit);
  if(!Compress.compareCompress(noLimit_, chklimit) &&
     !Compress.compareCompress(limit_, chklimit))
  {
    Log.log(className(), "MasterVectorConfig is corrupted!", 1);
    throw(new OutOfRangeException());
  }
  if(Compress.compareCompress(limit_, chklimit) &&
     numDocs_ > MasterVectorConfig.MAX_NUMBER_OF_FILES())
  {
    Log.log(className(), "There are too many entries in the MV.", 1);
    throw(new OutOfRangeException());
  }
  offset = longPath * 8;
  String l1 = "", l2 = "";
  in_.seek(offset + docTableOffset_);
  offset2 = in_.readInt();
  if(offset2 < 0)
    return(false);
  in_.seek(offset2 + urlTableOffset_);
  //!< Request the URL
  String s = in_.readLine();
  if(null == s)
    throw(new IOException());
  for(StringTokenizer z = new StringTokenizer(s, tagSep_); 
      z.hasMoreTokens(); 
      )
  {
    String t = z.nextToken();
    if(t.startsWith(tagOffset_))
    {
      String s2 = t.substring(tagOffset_.length());
      offset3 = Integer.parseInt(s2);
      hasOffset = true;
    }
    else if(t.startsWith(tagURL_))
    {
      String s2 = t.substring(tagURL_.length());
      rl.setURL(new URL(s2));
    }
    else if(t.startsWith(tagNumRecords_))
    {
      String s2 = t.substring(tagNumRecords_.length());
      nrecs = Integer.parseInt(s2);
    }
    else if(t.startsWith(tagDocType_))
    {
      String s2 = t.substring(tagDocType_.length());
      rl.setDocumentType((short)Integer.parseInt(s2));
    }
    else if(t.startsWith(tagUDMVEa_))
    {
      l2 = t.substring(tagUDMVEa_.length());
    }
    else if(t.startsWith(tagUDMVEb_))
    {
      l1 = t.substring(tagUDMVEb_.length());
    }
    else if(t.startsWith(tagDocSize_))
    {
      String s2 = t.substring(tagDocSize_.length());
      rl.setDocumentSize(Integer.parseInt(s2));
    }
    else if(t.startsWith(tagContents_))
    {
      String s2 = t.substring(tagContents_.length());
      rl.setContents(s2);
    }
    else if(t.startsWith(tagTitle_))
    {
      String s2 = t.substring(tagTitle_.length());
      rl.setTitle(s2);
    }
    else if(t.startsWith(tagPageNum_))
    {
      String s2 = t.substring(tagPageNum_.length());
      rl.setPageNum(Integer.parseInt(s2));
    }
  }
  int tp = 0, tp2 = 0;
  for(int j=0; j<l2.length()/4;j++)
  {
    int len= Integer.parseInt(l2.substring(j*4, j*4+4));
    tp2 += len;
    rl.setUDMVE(j, l1.substring(tp, tp2));
    tp += len;
  }
  Path dp = new Path(path, docLevel_, -1);
  Record r = new Record();
  if(dp.length > 0)
  {
    if(!hasOffset)
      throw(new OutOfRangeException());
    longPath = dp.toLong();
    if(nrecs < 0)
      throw(new OutOfRangeException());
    if(longPath >= nrecs)
      throw(new OutOfRangeException());
    offset = longPath * 8;
    in_.seek(offset3 + offset + recTableOffset_);
    r.sectionOffset_ = in_.readInt();
    r.size = in_.readInt();
  }
  else
  {
    if(5 == rl.getDocumentType())
      r.sectionOffset_ = rl.getPageNum();
    else
      r.sectionOffset_ = 0;
    r.size = rl.getDocumentSize();
  }
  rl.addRecord(r);
  return(true);
}

//! removes the listed entries in MasterVector
/** eliminates entries in MV, using the DeleteList and the valid CT
	@param dbPath MV location
	@param fileNameMV MV file name
	@param dl DeleteList of entries to remove
 */

public static void deleteEntries
	(String dbPath, String fileNameMV, DeleteList dl)
{
	String baseNameCT = dbPath+MasterVector.VALID_CT_NAME;
	fileNameMV = dbPath+fileNameMV;
	try
	{
	  SearchWord wordInfo_;
	  CTSearcher characterTree_ = CTSFactory.getCTSearcher(baseNameCT);
	  characterTree_.getWordInit();
	  wordInfo_ = new SearchWord();
		while(dl.hasMoreElements())
		{
			wordInfo_.reset();
			wordInfo_.word = dl.nextElement().toString();
			characterTree_.getWordInfo(wordInfo_);
			if(wordInfo_.found)
				deleteEntry(fileNameMV, wordInfo_.raw_freq);
		  else
		  {
	  		Log.log
			("Deleting Entries: ", "Could not find " + wordInfo_.word + " --> Did not delete!", 2);
		  }
		}
		characterTree_.closeCtree();
	}
	catch(Exception e4) 
	{
	  Log.log("** Error within Delete Entry -> Problems with openning/reading the valid CT!! ", e4, ""); 
	}
}

//! removes one entry in MasterVector
/** marks an entry as deleted by making its offset negative.  This would
	have to be cleaned up later
	@param filename MV location
	@param record record number to delete
 */

private static void deleteEntry(String filename,int record) throws IOException
{
  RandomAccessFile in = null;
  int docTableOffset;
  try
  {
    in = new RandomAccessFile(filename, "rw");
  }
  catch(IOException e)
  {
    throw(new IOException("MV deleteEntry: opening file " + e));
  }
  try
  {
    in.readByte();
    int noffsets = in.readByte();
    in.readInt();
    in.readInt();
    int recTableOffset = -1;
    if(noffsets > 1)
      recTableOffset = in.readInt();
    docTableOffset = (int)in.getFilePointer();
  }
  catch(IOException e)
  {
    throw(new IOException("MV deleteEntry: reading header " + e));
  }
  int offset, offset2;
  offset = record * 8;
  in.seek(offset + docTableOffset);
  offset2 = in.readInt();
  int ownerchild = in.readInt();
  while(ownerchild == 0)	    // if in the middle of a table, walk backwards.
	{	
		if(--record < 0)
			{
				in.close();
	      return;
			}
    offset = record * 8;
    in.seek(offset + docTableOffset);
    offset2 = in.readInt();
    ownerchild = in.readInt();
  }
  ownerchild = in.readInt();
  ownerchild = in.readInt();
  if(offset2 >= 0)
  { // Negate the offsets from this document, to the next document that has entries
    in.seek(offset + docTableOffset);
    in.writeInt(-1*offset2-1);
    int ii = 1;
    while(ownerchild == 0)
    {
      in.seek(offset + docTableOffset + ii*8);
      offset2 = in.readInt();
      if(offset2 >= 0)
      {
        in.seek(offset + docTableOffset + ii*8);
        in.writeInt(-1*offset2-1);
      }
      ii++;
      ownerchild = in.readInt();
      ownerchild = in.readInt();
      ownerchild = in.readInt();
    }
  }
  in.close();
}

private String className()
{
  return("MasterVector");
}

protected byte limit_[] = { (byte)0x41, (byte)0xf4, 0x00, 0x00, 0x00 };
protected byte noLimit_[] = { (byte)0x43, (byte)0xdb, 0x00, 0x00, 0x00 };
}
