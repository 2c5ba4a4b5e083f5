package itm.nr.invert;

import itm.nr.ctree.CTBuilder;
import itm.nr.ctree.WordListReader;
import itm.nr.parse.Parser;
import itm.nr.parse.RecordList;
import itm.nr.util.Compress;
import itm.nr.util.DocContents;
import itm.nr.util.Fields;
import itm.nr.util.Log;
import itm.nr.util.NRUtilities;
import itm.nr.util.OutOfRangeException;
import itm.nr.util.Path;
import itm.nr.util.ProgressMonitor;
import itm.nr.util.Record;
import itm.nr.util.ServerProperties;
import itm.nr.util.UnknownDocTypeException;
import itm.nr.util.dummyProgressMonitor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

public class MasterVectorBuilder extends MasterVector
{
	private RandomAccessFile pathOut_, out1_, out2_, out3_;
	private RandomAccessFile unsortedURLList_;
	private Parser parser_;
	
	private RecordList rlist_;
	private int currentNumberOfFiles_;
	private int extraFiles_,
					npaths_, pagedFiles_, docNum_;

	private static final String f1_ = "tmp.mv1";
	private static final String f2_ = "tmp.mv2";
	private static final String f3_ = "tmp.mv3";

	/**
	 * Instantiates the class and verifies whether the number of files has been exceeded.
	 * 
	 * @param pathFileName name of the path file
	 * @param urlFileName name of the temporal file that contains a URL list used later to 
	 *        build a Candidate Term Tree
	 * @param requestedFiles
	 * @throws IOException
	 */
	public MasterVectorBuilder(String pathFileName, String urlFileName, int requestedFiles) throws IOException
	{
		numDocs_ = 0;
		try{
			pathOut_ = new RandomAccessFile(pathFileName,"rw");
		}
		catch(IOException ioe){
			throw new IOException( "Unable to open path file for writing" );
		}
		try{
			out1_ = new RandomAccessFile(f1_,"rw");
		}
		catch(IOException ioe){
			pathOut_.close();
			throw new IOException( "Unable to open first temporary master vector file" );
		}
		try{
			out2_ = new RandomAccessFile(f2_,"rw");
		}
		catch(IOException ioe){
			out1_.close();
			pathOut_.close();
			throw new IOException( "Unable to open second temporary master vector file" );
		}
		try{
			out3_ = new RandomAccessFile(f3_,"rw");
		}
		catch(IOException ioe){
			out1_.close();
			out2_.close();
			pathOut_.close();
			throw new IOException( "Unable to open third temporary master vector file" );
		}
		try{
			unsortedURLList_= new RandomAccessFile(urlFileName, "rw");
			unsortedURLList_.setLength(0);
		}
		catch(IOException ioe){
			out1_.close();
			out2_.close();
			out3_.close();
			pathOut_.close();
			throw new IOException( "Unable to open file for sorted url list!" );
		}

		byte [] chklimit = new byte[5];
		currentNumberOfFiles_=requestedFiles;
		extraFiles_=0;

		Compress.compress_long(MasterVectorConfig.MAX_NUMBER_OF_FILES(),chklimit);
		if(!Compress.compareCompress(noLimit_,chklimit) && !Compress.compareCompress(limit_,chklimit)){
			Log.log(className(),"MasterVectorConfig is corrupted!",1);
			out1_.close();
			out2_.close();
			out3_.close();
			pathOut_.close();
			throw new IOException( "MasterVectorConfig is corrupted!" );
		}

		if(Compress.compareCompress(limit_,chklimit) && currentNumberOfFiles_>MasterVectorConfig.MAX_NUMBER_OF_FILES()){
			extraFiles_=currentNumberOfFiles_ - (MasterVectorConfig.MAX_NUMBER_OF_FILES());
			currentNumberOfFiles_=MasterVectorConfig.MAX_NUMBER_OF_FILES();
			Log.log( className(), "Selected files have been reduced from "+(extraFiles_+(MasterVectorConfig.MAX_NUMBER_OF_FILES()))+" to "+currentNumberOfFiles_+"!", 1 );
		}
		
	}

	/**
	 * @param docList list of candidate documents
	 * @param tokenDefinition what to do with hyphens.
	 * @param monitor object to communicate how much of the job has been finished
	 * @param phase what this running instance index in sequence of processes
	 * @param fields fields that will be indexed
	 * @param pathAnalyzer
	 * @return the number of paths
	 * @throws UnknownDocTypeException
	 * @throws IOException
	 * 
	 */
	public int build(DocumentList docList, int tokenDefinition, ProgressMonitor monitor, int phase, Fields fields, PathAnalyzer pathAnalyzer) throws UnknownDocTypeException, IOException{
		if(0 == docList.getListSize()) return 0;

		short dtValue;
		npaths_ = 0;
		DocContents dc;
		parser_ = new Parser(fields);

		docLevel_ = 4;

        docList.rewind();
        int percentageDone, badFiles=0;
        pagedFiles_ = 0; docNum_=0;
        while(docNum_<currentNumberOfFiles_+pagedFiles_ && !docList.atEnd()){
            percentageDone = ((docNum_+1-pagedFiles_)*100) /Math.max(1, currentNumberOfFiles_-badFiles);
            monitor.reportProgress(phase,percentageDone);
            rlist_ = docList.getDocument();
            dtValue = 0;
            dc=null;
            try{
            	Log.log("MV build ",rlist_.toString(),2);
            	dtValue = parser_.open(rlist_);
            	parser_.defineToken(tokenDefinition);
                parser_.breakIntoRecords(rlist_);
                dc = parser_.getContents();
                writeDocData(dc, dtValue);
                parser_.defineToken(2);
				rlist_.rewind();
				pathAnalyzer.analyze(rlist_, parser_);
                parser_.close();
            }
            catch( Exception ioe ) {
            	Log.log( className(), ioe, "" );
                badFiles++;
                parser_.close();
                parser_ = new Parser(fields);
            }
        }
        return npaths_;
	}

	/**
	 * Writes out the document data
	 * @param dc DocContents
	 * @param dtValue document type
	 * @throws IOException
	 */
	private void writeDocData(DocContents dc, short dtValue) throws IOException {
		String contents = dc.getContents().toString();
		contents = contents.replace('\r', ' ').replace('\n', ' ').trim();
		String title = dc.getTitle().toString();
		title = title.replace('\r', ' ').replace('\n', ' ').trim();

		// UDMV entries are concatenated; their lengths are stored zero-padded to four digits each
		int lenghtt=-1;
		StringBuffer udmveBuf = new StringBuffer();
		StringBuffer udmveLenBuf = new StringBuffer();
		for( int idx=0; idx < ServerProperties.getUDMVECount(); idx++ ) {
			String UDMVE_Str = dc.getUDMVE( idx );
			lenghtt = UDMVE_Str.length();
			String UDMVE_Str_len = Integer.toString(lenghtt);
			switch( UDMVE_Str_len.length() ) {
				case 1:
					udmveLenBuf.insert((idx*4), "000"+UDMVE_Str_len);
					break;
				case 2:
					udmveLenBuf.insert((idx*4), "00" +UDMVE_Str_len);
					break;
				case 3:
					udmveLenBuf.insert((idx*4), "0"   +UDMVE_Str_len);
					break;
				case 4:
					udmveLenBuf.insert((idx*4), UDMVE_Str_len);
					break;
				default:
					break;
			}
			udmveBuf.append( UDMVE_Str );
		}

		String tag16 = udmveLenBuf.toString();
		String tag17 = udmveBuf.toString();

		int nrecs = rlist_.getListSize();
		if(0 == nrecs) return;
		Path docPath = new Path();
		int offset2;
		Record lastRec=null;
		try{docPath.setPath(docNum_++,docLevel_);}
		catch(OutOfRangeException oore){}
		docPath.documentLevel=docLevel_;
		rlist_.rewind();
		if(1 == nrecs){
			lastRec=rlist_.getRecord();
			lastRec.setPathOffset((int)pathOut_.getFilePointer());
			docPath.output(pathOut_);
			npaths_++;
			offset2 = (int)out2_.getFilePointer();
			out2_.writeBytes("<3>"+rlist_.toString());
			out2_.writeBytes("\u0000<12>"+rlist_.getRecordDefinition());
			out2_.writeBytes("\u0000<10>"+dtValue);
			out2_.writeBytes("\u0000<16>"+tag16);
			out2_.writeBytes("\u0000<17>"+tag17);
			if(5 == dtValue){
				out2_.writeBytes("\u0000<15>"+lastRec.sectionOffset_);
				out2_.writeBytes("\u0000<11>"+lastRec.size);
			}
			else
				out2_.writeBytes("\u0000<11>"+(lastRec.sectionOffset_+lastRec.size));
			out2_.writeBytes("\u0000<13>"+contents);
			out2_.writeBytes("\u0000<14>"+title);
			out2_.writeBytes("\n");
			out1_.writeInt(offset2);
			out1_.writeInt(1);
			unsortedURLList_.writeInt(docNum_-1);
			unsortedURLList_.writeBytes("\""+rlist_.toString()+"\""+" "+"\n");
		}
		else
		{
			if(rlist_.getRecordDefinition() == 4){
				//We have Pages, each page is a document itself
				String appendTitle = "";
				for(int i=0; i<nrecs; i++)
				{
					writePage(i, appendTitle, docPath, dtValue, contents, title, tag16, tag17);
				}
				docNum_--;
				pagedFiles_--;
			}
			else{
				//We have multiple data blobs
				int offset3 = (int)out3_.getFilePointer();
				byte recLevel = Path.calculateLevels(rlist_.getListSize());
				Path recPath,totalPath;
				int recNum;
				for(recNum=0;recNum<nrecs; recNum++)
				{
					recPath=new Path();
					try{recPath.setPath(recNum,recLevel);}
					catch(OutOfRangeException oore){}

					totalPath=new Path(docPath);
					totalPath.append(recPath);
					Record rec = rlist_.getRecord();
					rec.setPathOffset((int)pathOut_.getFilePointer());
					totalPath.output(pathOut_);
					npaths_++;
					lastRec = rec;
					out3_.writeInt(rec.sectionOffset_);
					out3_.writeInt(rec.size);
				}
				offset2 = (int)out2_.getFilePointer();
				out2_.writeBytes("<8>"+offset3);
				out2_.writeBytes("\u0000<9>"+recNum);
				out2_.writeBytes("\u0000<3>"+rlist_.toString());
				out2_.writeBytes("\u0000<12>"+rlist_.getRecordDefinition());
				out2_.writeBytes("\u0000<10>"+dtValue);
				out2_.writeBytes("\u0000<16>"+tag16);
				out2_.writeBytes("\u0000<17>"+tag17);
				out2_.writeBytes("\u0000<11>"+(lastRec.sectionOffset_+lastRec.size));
				out2_.writeBytes("\u0000<13>"+contents);
				out2_.writeBytes("\u0000<14>"+title);
				out2_.writeBytes("\n");
				out1_.writeInt(offset2);
				out1_.writeInt(1);
				unsortedURLList_.writeInt(docNum_-1);
				unsortedURLList_.writeBytes("\""+rlist_.toString()+"\""+" "+"\n");
			}
		}
	}

	/**
	 * Merges the temporal files created with file name provided as argument.
	 * @param fileName
	 * @throws IOException
	 */
	public void finish(String fileName) throws IOException{

		String mvFileName = fileName+".mv";
		RandomAccessFile out = new RandomAccessFile(mvFileName,"rw");
		out.writeByte(docLevel_);

		byte noffsets=2;//this is the master vector
		out.writeByte(noffsets);
		out.writeInt(docNum_);
		int offset,headerSize;
		headerSize = 2+(1+noffsets)*4;
		offset = headerSize+(int)out1_.length();
		out.writeInt(offset);
		offset = offset+(int)out2_.length();
		out.writeInt(offset);

		out1_.close();
		out2_.close();
		out3_.close();

		NRUtilities.appendFile(out,f1_);
		NRUtilities.appendFile(out,f2_);
		NRUtilities.appendFile(out,f3_);

		unsortedURLList_.close();

		out.close();
		pathOut_.close();
		(new File(f1_)).delete();
		(new File(f2_)).delete();
		(new File(f3_)).delete();
	} //finish


	/**
	 * The sorted list of URLs is sent to the package
	 * candidateTerm to create a Candidate Term Tree
	 * 
	 * @param filename_in file name of the input temporal file
	 * @param filename_out name of the install output file. It is the
	 * 					   file that is going to be used by install.
	 * @param dbPath database path prefix
	 * @return always true; errors are only logged
	 */
	public boolean createValidURLList(String filename_in, String filename_out, String dbPath) 
	{
		String filename_ct=dbPath+"valid"; //file name of the tree to be generated with URLs
		RandomAccessFile url_sorted=null;
		RandomAccessFile url_unsorted=null;

		//Try to open the input temp file, unsorted URL list.
		try{
			url_unsorted = new RandomAccessFile(filename_in,"rw");
		}
		catch(Exception e){
			Log.log( className(), e, "" );
		}
	
		//Read each URL from unsorted list, as a String, and store each line in a Vector
		Vector URL_vec=new Vector(500,500);
		Vector PATH_vec=new Vector(500,500);
		boolean eof_reached=false;
		try{
			while(!eof_reached)
			{
				Integer PATH_Int = new Integer(url_unsorted.readInt());
				String URL_str=url_unsorted.readLine();

				PATH_vec.addElement(PATH_Int);
				URL_vec.addElement(URL_str);
			}
		}
		catch(Exception eof)
		{
			eof_reached=true;
		}

		//close input file
		try{
			url_unsorted.close();
		}
		catch(Exception e)
		{
				Log.log( className(), e, "" );
		}
	
		int URL_vec_size=URL_vec.size();

		quickSort(URL_vec,PATH_vec,0,URL_vec_size-1);
		
		//Store the sorted list in the output file
		try{
			url_sorted=new RandomAccessFile(filename_out,"rw");
			for(int kounter=0;kounter<URL_vec_size;kounter++)
			{
				url_sorted.writeBytes( URL_vec.elementAt(kounter)+" "+PATH_vec.elementAt(kounter)+" "+PATH_vec.elementAt(kounter)+"\n" );
			}
			url_sorted.writeBytes("\"zzzzz@___Fake___Token___@zzzzz\" 1 1\n");
		}
		catch(Exception e)
		{
			Log.log( className(), e, "" );
		}

		//build the candidate term tree from the sorted list
		try{
			dummyProgressMonitor dpm = new dummyProgressMonitor();
			WordListReader word_list = new WordListReader(filename_out,true);
			CTBuilder CTStop = new CTBuilder(filename_ct,filename_out,word_list, 1, URL_vec_size, dpm);
			CTStop.build( (short) 1 );
		}
		catch(Exception e)
		{	
			Log.log( className(), e, "" );
		}

		//close output file
		try{
			url_sorted.close();
		}
		catch(Exception e)
		{
			Log.log( className(), e, "" );
		}

		return true;
	}


	/**
	 * Closes the path file
	 * @throws IOException
	 */
	public void close() throws IOException{
		if (pathOut_ != null)
		pathOut_.close();
	}


	/**
	 * Writes the 'page'  information to out1_ and out2_ and creates the path file
	 * @param i
	 * @param titleSuffix
	 * @param docPath
	 * @param dtValue
	 * @param contents
	 * @param title
	 * @param tag16
	 * @param tag17
	 * @throws IOException
	 */
	private void writePage(int i, String titleSuffix, Path docPath, 
			short dtValue, String contents, String title, String tag16, String tag17) throws IOException
	{
		Record lastRec=rlist_.getRecord() ;
		lastRec.setPathOffset((int)pathOut_.getFilePointer());
		docPath.output(pathOut_);
		npaths_++;
		pagedFiles_++;
		if((6 == dtValue ) && (rlist_.getRecordDefinition() == 4) ) {
			titleSuffix += "  >>> Page "+lastRec.sectionOffset_;
		}

		int offset2 = (int)out2_.getFilePointer();
		out2_.writeBytes("<3>"+rlist_.toString());
		out2_.writeBytes("\u0000<12>"+rlist_.getRecordDefinition());
		out2_.writeBytes("\u0000<10>"+dtValue);
		out2_.writeBytes("\u0000<16>"+tag16);
		out2_.writeBytes("\u0000<17>"+tag17);
		out2_.writeBytes("\u0000<11>"+lastRec.size);
		out2_.writeBytes("\u0000<15>"+lastRec.sectionOffset_);
		out2_.writeBytes("\u0000<13>"+contents);
		out2_.writeBytes("\u0000<14>"+title+titleSuffix);
		out2_.writeBytes("\n");
		out1_.writeInt(offset2);
		// only the first page of a document is flagged with 1
		if(i == 0) {
			out1_.writeInt(1);
		}
		else {
			out1_.writeInt(0);
		}
		unsortedURLList_.writeInt(docNum_-1);
		unsortedURLList_.writeBytes("\""+rlist_.toString()+"\""+" "+"\n");

		try{docPath.setPath(docNum_++,docLevel_);}
		catch(OutOfRangeException oore){}
	}

	/**
	 * Retrieves the name of this class
	 * @return string name
	 */
	private String className(){
		return("MasterVectorBuilder");
	}

	/**
	 * Sorts Vector according to quick sort algorithm
	 * @param URL_vec URLs of html pages to be indexed
	 * @param PATH_vec indices for each html page
	 * @param low index of vector's first element
	 * @param high index of vector's last element
	 */
	
	private static void quickSort(Vector URL_vec, Vector PATH_vec, int low, int high)
	{
		if(low+2 > high)
		{
			if(low < high)
				sortBetween2(URL_vec,PATH_vec,low,high);
		}
		else
		{
			int middle=(low+high)/2;
			if(URL_vec.elementAt(middle).toString().compareTo(URL_vec.elementAt(low).toString())<0)
				swapValues(URL_vec,PATH_vec,low,middle);
			if(URL_vec.elementAt(high).toString().compareTo(URL_vec.elementAt(low).toString())<0)
				swapValues(URL_vec,PATH_vec,low,high);
			if(URL_vec.elementAt(high).toString().compareTo(URL_vec.elementAt(middle).toString())<0)
				swapValues(URL_vec,PATH_vec,middle,high);

			swapValues(URL_vec,PATH_vec,middle,high-1);
			Vector pivot = new Vector(1);
			pivot.addElement(URL_vec.elementAt(high-1));

			int i=low; int j=high-1; boolean finished_sorting=false;
			while(!finished_sorting)
			{
				i++;
				while(URL_vec.elementAt(i).toString().compareTo(pivot.elementAt(0).toString())<0)
					i++;
				j--;
				while(pivot.elementAt(0).toString().compareTo(URL_vec.elementAt(j).toString())<0)
					j--;
				if(i>=j) finished_sorting=true;
				else
					swapValues(URL_vec,PATH_vec,i,j);
			}
			swapValues(URL_vec,PATH_vec,i,high-1);
			quickSort(URL_vec,PATH_vec,low,i-1);
			quickSort(URL_vec,PATH_vec,i+1,high);
		}
	}

	/**
	 * Swaps values in two Vector, using auxiliary vector for temporary storage
	 * @param URL_vec URLs of html pages to be indexed
	 * @param PATH_vec indices for each html page
	 * @param idx1 first index
	 * @param idx2 second index
	 */
	private static void swapValues( Vector URL_vec, Vector PATH_vec, int idx1, int idx2)
	{
		Vector temp_str = new Vector(1);
		Vector temp_int = new Vector(1);
		temp_str.addElement(URL_vec.elementAt(idx1));
		URL_vec.setElementAt(URL_vec.elementAt(idx2), idx1 );
		URL_vec.setElementAt(temp_str.elementAt(0), idx2 );
		temp_int.addElement(PATH_vec.elementAt(idx1));
		PATH_vec.setElementAt(PATH_vec.elementAt(idx2), idx1 );
		PATH_vec.setElementAt(temp_int.elementAt(0), idx2 );
	}
	
	/**
	 * Do needed swap to sort two members in Vector keeping Vector order
	 * @param URL_vec URLs of html pages to be indexed
	 * @param PATH_vec indices for each html page
	 * @param idx1 index of first object
	 * @param idx2 index of second object
	 */
	
	private static void sortBetween2( Vector URL_vec, Vector PATH_vec, int idx1, int idx2)
	{
		if(URL_vec.elementAt(idx1).toString().compareTo(URL_vec.elementAt(idx2).toString())>0)
			swapValues(URL_vec,PATH_vec,idx1 ,idx2);
	}
}
