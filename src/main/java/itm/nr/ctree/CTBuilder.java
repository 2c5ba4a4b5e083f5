package itm.nr.ctree;

import itm.nr.util.Compress;
import itm.nr.util.Log;
import itm.nr.util.Offset;
import itm.nr.util.ProgressMonitor;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
	This class implements Building a Character Tree
	from a word list.
  @see CharacterTree
*/

public class CTBuilder extends
   CharacterTree
{
	/*
	   Revision Variables
	*/
	private static final int VERSION = 1;
		
	private static final int REVISION_NO = 0;
		
	private static final String REVISION_DATE = "April 29, 1996";
		
	
	/**
	The Data Version Number - this is informational 
	for the user.
	*/
	private static final int VERSION_DATA = 1;

	/**
	The maximum number of bytes to allocate for a single leaf word.
	*/
	private static final int LEAF_BUF_MAX_LEN = 10240;


	private static final int MINIMUM_TREE_SIZE = 10240;

	/**
	this array, "node", is the data structure on which the stats  
	algorithm is built (and no other).    
	<p>
	For an explanation of the data 
	structure see  
	{@link #stats stats}.
	*/
	private short node[];

	/**
	The size of the root node for the tree being built
	(in bytes, reserved at the start of the tree in the primary file)
	*/
	private int rootNodeSize_;

	private int max_nodes;

	private long base[];

	private int add_base[];

	private int hi_char;

	private int next_loc;

	private int curr_node;

	private long node_ct;

	private boolean first;

	private byte leaf_buf[] = null;

	private byte c_long[];

	private RandomAccessFile fp_out;
	// startLocation for Character Tree in the primary file
	private int fp_out_TreeRootLoc_;
	// contains the random access file for the rootOffsetList	
	private RandomAccessFile fp_rootOffsets;
	
	//stuff related to creating the accelerator header
	private byte[] acceleratorHeader_;
	private int acceleratorHeaderSize_;
	private int rootChoiceNum_;

	private byte out[];

	private int out_len;

	private int max_out_len;

	private long recurse_no;

	private long addr[] = new long[512];

	private long bytes_in;

	private long no_tokens;

 	/**
 		Constructor.
 	  @param p primary file name.
 	  @param wl WordList file name.
 	  @param wlr reference to the wordListReader object.
 	  @exception java.io.IOException
  */
 	public CTBuilder(String p, String wl, WordListReader wlr, int phase, int numwords, ProgressMonitor progmon) throws IOException {
  		super(p, wl);
		
		base = new long[512];
		add_base = new int[512];
		node = null;
		leaf_buf = null;
		build_iteration_no = 0;
		offset = new Offset();
		addrBuf = new byte[5];
 		c_long = new byte[5];
 		phase_ = phase;
 		numWords_ = numwords;
 		progMonitor_ = progmon;
 		percentDone_ = 0;
 		passOnePhaseAdjustment_ = 0;
 		//for log
		className_ = this.getClass().getName();
		//for estimating Character Tree size
		memEstimate = new memoryEstimation();
		//for creating iterative trees
		baseName_ = p;
		//WordList Reader - reads PrimaryWordList file
		wlr_ = wlr;
  	}

	/**
	* Broadcast percent done information to the interface Frame.
	* This method prevents the posting of an event if the percentage is the same previous one posted.
	* @param numerator top value used to determine percentage done
	* @param denominator bottom value used to determine percentage done.
	*/
	public void CTBuilderReportProgress(long numerator, long denominator){
		//scale this to the 'phase' of the CTBuilderGUI actions
		phasePercentDone_ = (int)((numerator * phasePercentageInterval_) / denominator);
		//the assumption is that there may be up to two passes:
		//	- 1st pass to estimate memory usage
		//	- 2nd pass to index CharacterTree
		if (phasePercentDone_ > prevPhasePercentDone_) {
			percentDone_ += (phasePercentDone_ - prevPhasePercentDone_);
			progMonitor_.reportProgress(phase_, percentDone_);
			prevPhasePercentDone_ = phasePercentDone_;
		} else if (phasePercentDone_ < 0) {
			percentDone_ -= prevPhasePercentDone_;
			progMonitor_.reportProgress(phase_, percentDone_);
			prevPhasePercentDone_ = 0;
		}
	}

 	/**
 	Build the character tree.
 	It will call other methods within this class that call {@link Log}.
	If the node array is too small it is enlarged and the build is restarted.
 	@param mode_id <br>0 for inversion mode
 	<br>1 for raw frequency / remote vector address mode
 	@exception itm.nr.ctree.Excptn_ATTLEE
 	@exception itm.nr.ctree.Excptn_MCTHE
 	@exception itm.nr.ctree.Excptn_UCTHFE
 	@exception itm.nr.ctree.Excptn_UCTME
 	@exception java.io.IOException
 	@see Log
 	*/
 	public void build(short mode_id)
	throws IOException, Excptn_ATTLEE, Excptn_MCTHE, Excptn_UCTHFE, Excptn_UCTME {
		//GUI related
		mode_val = mode_id;

		Log.log(className_, "\r\nBEGIN CHARACTER TREE BUILD ...\n", 0);
 		/*
		The initial size of the node array.   [may need more]
		*/
		max_nodes = 1000000;
		node = new short[max_nodes];
		leaf_buf = new byte[LEAF_BUF_MAX_LEN];
		// The build restarts after Excptn_MNEE with 1,000,000 more nodes. The reader is rewound
		// and the estimate reset, so pass 1 starts over from the first word.
		while (true) {
			try {
				buildTree();
				//garbage collector phase
				leaf_buf = null;
				//accelerator phase
				out = tree;
				buildAccTree();
				//garbage collector phase
				out = null;
				tree = null;
			} catch(Excptn_MNEE eMNEE){
				Log.log(className_, eMNEE.toString(), 0);
				//node array needs to be bigger
				node = null;
				max_nodes += 1000000;
				node = new short[max_nodes];
				//preserve the progress of first pass for percentdone_
				passOnePhaseAdjustment_ = prevPhasePercentDone_;
				//memory estimate object needs to be reset because we failed to fill it.
				memEstimate.reset();
				//rewind WordListReader
				wlr_.rewind();
				Log.log(className_,
					"\r\n\tNode array reallocated with " + max_nodes + " nodes\r\n\r\n", 0);
				continue;
			} catch(Excptn_UCTME eUCTME){
				Log.log(className_, eUCTME, "");
				throw eUCTME;
			} catch (IOException IO) {
				Log.log(className_, IO, "");
				throw IO;
			}
			break;
		}

		try{
			wlr_.close();
 		}catch(Exception j){
			Log.log(className_, "Problems closing the WordListReader file! (Output file from ct-tree.build)\n", 1);
 		}

		Log.log(className_, "\r\n ... FINISHED BUILDING CHARACTER TREE\r\n", 0);
	}


	/**
 	Build the character tree.
 	It will call other methods within this class that call {@link Log}.
 	@exception IOException
 	@exception Excptn_UCTME
 	@exception Excptn_MNEE
 	@see Log
 	*/
 	public void buildTree()
	throws IOException, Excptn_UCTME, Excptn_MNEE {

		if (build_iteration_no == 0) {
 			Log.log(className_, "\r\n\r\n" + "STARTING NEW BUILD" + " (" + build_iteration_no + ") ... " + "\r\n", 0);
 		} else {
 			Log.log(className_, "\r\n\r\n... REBUILDING" + " (" + build_iteration_no + ") ... " + "\r\n", 0);
 		}
 		Log.log(className_, ""
 			+ "\r\n"
 			+ " ... Primary File" + "\t"
			+ primaryFile + "\r\n"
			+ " ... WordList File" + "\t"
			+ wordListFileName + "\r\n"
 			+ " ... " + "mode" + "=" + mode_val + "\r\n", 0);
 		build_iteration_no++;
 
		//open primary database file for output
  		try {
 			// Any existing file is deleted first, so that bytes from a longer earlier build cannot
 			// remain past the new end.
 			File aFile = new File(primaryFile);
 			if (aFile.exists()) {
 				aFile.delete();
 			}
 			fp_out = new RandomAccessFile(primaryFile, "rw");
		} catch (IOException e) {
			throw new IOException("buildTree(): Unable to open output: " + primaryFile + "\n");
		}
  		if (mode_val < 0 || mode_val > 1) {
 			fp_out.close();
 			throw new Excptn_UCTME("buildTree(): Unknown mode value " + mode_val + ".\n");
 		}
 		try {
 			process();
		} catch (Excptn_MNEE eMNEE) {
			fp_out.close();
			throw new Excptn_MNEE();
		} catch (IOException IO) {
			Log.log(className_, "from process(): IOException raised.\r\n", 1);
			fp_out.close();
			throw IO;
		}	
 		fp_out.close();
	}


	/**
	How this builds the tree.
	<ol><li>This first loops through the available words
	and call {@link #pass} which will call 
	{@link memoryEstimation#addTokenStats addTokenStats}.<li>This will write the header and 
	call {@link #pass} again and actually construct the tree (this time).</ol>
 	@exception Excptn_MNEE
 	@exception IOException
 	@see WordListReader#read read
	*/
	public void process()
 	throws Excptn_MNEE, IOException {
 		long start, finish, totalTime;
		
 		hi_char = 0;
 		no_tokens = 0;
		start = System.currentTimeMillis();
 		if (!pass (1))
 			return;
		finish = System.currentTimeMillis();
		totalTime = (finish - start);
		Log.log(className_, "\r\nProcessing " + no_tokens + " words in list.\r\n"
			+ "Pass #1 took: " + totalTime + " milliseconds.\r\n", 0);
		// The size comes from the pass-1 estimate. A floor of MINIMUM_TREE_SIZE bytes applies, so
		// a tiny word list still gets a usable buffer.
		int treeMem = (int) memEstimate.calcMemoryEstimate();
		if(treeMem < MINIMUM_TREE_SIZE){
			treeMem = MINIMUM_TREE_SIZE;
		}
		Log.log(className_, "\r\n" + "\t" + "TREE MEMORY to allocate = " + treeMem + "\r\n", 2);
		tree = new byte[treeMem];
		Log.log(className_, "\r\n" + "\t" + "TREE MEMORY allocated = " + treeMem + "\r\n", 2);
 		next_loc = 0;
		do_tree_header ();
 		no_tokens = 0;
		start = System.currentTimeMillis();
		/* rootNodeSize will be recalculated from nodeSize[0] and will be the number of bytes 
		 * at beginning that will be taken up by root choices.
		 */
		setRootNodeSize();
		// The root bytes are written last, because root choices are only known once every word is
		// processed. Zero bytes hold their place here and are overwritten after the seek below.
		fp_out_TreeRootLoc_ = (int) fp_out.length();
		for (int i = 0; i < rootNodeSize_; i++)
			fp_out.writeByte(0);
		//write creates node array and then the character tree
		pass (2);
		finish = System.currentTimeMillis();	
		totalTime += (finish - start);
		Log.log(className_, "\r\nProcessing " + no_tokens + " words in list.\r\n"
			+ "Pass #2 took: " + (finish - start) + " milliseconds.\r\n", 0);
 		
		//write the tree to outfile - this is the 'end' of the output writing.		
		phasePercentageInterval_ = 10;
		start = System.currentTimeMillis();
		// Bytes before rootNodeSize_ are the root node, which is written separately into the
		// reserved slot.
		for (int i = rootNodeSize_; i < next_loc; i++)
			fp_out.writeByte(tree[i]);
		//write the rootNodeList to the beginning of output
		fp_out.seek(fp_out_TreeRootLoc_);
		for (int i = 0; i < rootNodeSize_; i++)
			fp_out.writeByte(tree[i]);
		finish = System.currentTimeMillis();
		percentDone_ += phasePercentageInterval_;
		progMonitor_.reportProgress(phase_, percentDone_);
		totalTime += (finish - start);
		Log.log(className_, "\r\nOutput of Character Tree took: " + (finish - start) + " milliseconds.\r\n"
			+ "\t" + "TOTAL TIME : " + totalTime + " milliseconds.\r\n", 0);
		//final info for memory estimation report
		memEstimate.statDump();
		
	}


	/**
	This runs through the word list.
	How this builds the tree.
 	@param pass_no pass number
 	<ol><li>during the first pass (1) this will call 
	{@link memoryEstimation#addTokenStats addTokenStats}.
	<li>during the second pass (2) this will construct the the tree.
	</ol>
 	@exception Excptn_MNEE
 	@exception IOException
 	@see WordListReader#read read
 	@see #stats stats
	*/
	public boolean pass (int pass_no)
 	throws Excptn_MNEE, IOException {
 		long FOlink = 0L;
		long prevFOlink = 0L;
 		long MROlink = 0L;
		long prevMROlink = 0L;
 		long rawFreq = 0L;
		long prevRawFreq = 0L;
 		long vecAddr = 0L;
		long prevVecAddr = 0L;
 		int prev_len = 0;
 		curr_node = -1;
 		int prev_shared = -1;
 		int insertion_pt = -1;
		int prev_insertion_pt = -1;
 		int insertion_flags = -1;
 		int prev_insertion_flags = -1;
		
 		if (pass_no == 2)
 			curr_node = 0;
 		String notCurTerm = "";
 		//increment and percentage bases for CTBuilder GUI
 		prevPhasePercentDone_ = 0;
 		if (pass_no == 1) {
			//logging is necessary to update the percentage done
 			wlr_.setLogging(true);
 			phasePercentageInterval_ = 32 - passOnePhaseAdjustment_;
 		} else {
 			wlr_.rewind();
 			wlr_.setLogging(false);
			//be careful changing this, this is what percent will be done before writing output.
 			phasePercentageInterval_ = 45;
 		}
		/*
		 * main loop that parses the wordList
	 	 */
 		while(wlr_.read()) {
 			no_tokens++;
			//each call might generate an event for CTBuilderGUI
			CTBuilderReportProgress(no_tokens, numWords_);
			//get info from structure
 			int shared = wlr_.getNumberSharedBytes();
 			String curTerm = wlr_.getTerm();
 			rawFreq = wlr_.getFrequency();
 			vecAddr = wlr_.getVectorAddress();
 			int tok_len = curTerm.length();
 			if (pass_no == 1) {
 				stats(notCurTerm, prev_len, prev_shared, curTerm, tok_len, shared);
 				memEstimate.addTokenStats(curTerm, (int)rawFreq, (int)vecAddr);	
 			} else {
 				/*
				 * NOTE:  this is the step that uses all of the buffers that "addTokenStats" created.
				 * need to save it
				 */
 				do_build(notCurTerm, prev_len, prev_shared, curTerm, tok_len, shared, prev_insertion_pt, prev_insertion_flags,
							prevFOlink, prevMROlink, prevRawFreq, prevVecAddr);
 				// Memory use is recorded each time a root subtree is completed, that is, when the
 				// new word shares nothing with the previous one.
 				if (shared == 0 && prev_shared != -1)
 					memEstimate.saveMemoryUsed(notCurTerm, next_loc);
 			}
			//set variables
			prev_shared = shared;
			prev_len = tok_len;
			prev_insertion_pt = insertion_pt;
			prev_insertion_flags = insertion_flags;
			//set variables
 			if (mode_val == 0) {
 		    	prevFOlink = rawFreq;
				prevMROlink = vecAddr;
 			} else {
 		    	prevRawFreq = rawFreq;
				prevVecAddr = vecAddr;
 			}
			//set as one behind
			notCurTerm = curTerm;
 		}
 		if (pass_no == 1) { 
 			// An empty final token flushes the last word, because each word is processed one step
 			// behind.
 			stats(notCurTerm, prev_len, prev_shared, "", 0, 0);
 		} else {
 			do_build(notCurTerm, prev_len, prev_shared, "", 0, 0, prev_insertion_pt, prev_insertion_flags, prevFOlink, prevMROlink, prevRawFreq, prevVecAddr);
 			memEstimate.saveMemoryUsed(notCurTerm, next_loc);
 		}
		node_ct = curr_node + 1;
 		return true;
	}


	/**
	This counts the shared bytes and also determines the hi_char
	index of the array
	Build the character tree.
 	@exception Excptn_MNEE
 	@exception IOException
	*/
	public void stats(String prev_tok, int prev_len, int prev_shared, String tok, int len, int shared)
 	throws Excptn_MNEE, IOException {
		// base[pt] records the node index at depth pt. One new node is opened for each depth below
		// the shared prefix. Because base has 512 entries, shared depths must stay below 512.
		for (int pt = prev_shared + 1; pt <= shared; pt++) {
 			base[pt] = ++curr_node;
			//check for overflow
			//-- if you see this branch it is because your word list might be trying to index more shared bytes than there are nodes.
 			if (curr_node > max_nodes - 2)
 				throw new Excptn_MNEE();
 			if (hi_char < pt)
 				hi_char = pt;
			// node[] holds the number of choices of each node. That count is incremented each time
			// a later word diverges at the node's depth.
			node[curr_node] = 1;
 		}
 		if (prev_shared == -1)
 			node[0] = 0;
 		else
 			{node[(int)base[prev_shared]]++;}
		}


	/**
	***This is where the tree is contructed.
	Build the character tree.
 	*/
	public void do_build(String prev_tok, int prev_len, int prev_shared, String tok, int len, int shared, int prev_insertion_pt, int prev_insertion_flags,
	long prevFOlink, long prevMROlink, long prevRawFreq, long prevVecAddr)
	throws IOException {
		if (prev_shared == -1) {
			first = true;
			return;
		}
		int pt = prev_shared + 1;
		if (first) {
			pt = 0;
		}
		// A word that shares nothing with its predecessor starts a new root subtree. The finished
		// subtree is flushed to the file and the buffer is reused from just past the root bytes,
		// which stay in memory until the end.
		if (prev_shared == 0) {
			//put previous row in data file:
			for (int i = rootNodeSize_; i < next_loc; i++)
				fp_out.writeByte(tree[i]);
			if (next_loc > 0) {
				next_loc = rootNodeSize_;
			}
			// Index 0 is kept, because it still points at the root node, whose choices are filled
			// across the whole build.
			for (int i = 1; i < 512; i++) {
				base[i] = 0;
				add_base[i] = 0;
			}
		}
		for (; pt <= shared; pt++) {
 			base[pt] = (int)next_loc;
 			add_base[pt] = 1;
 			// Counts above 62 cannot fit in the low six bits, so the byte 63 is written as an
 			// escape and the real count follows in the next byte. That second header byte is why
 			// add_base starts at 2 here instead of 1.
 			if ((int)node[curr_node] > 62) {
 				tree[next_loc++] = (byte)63;
 				tree[next_loc++] = (byte)((int)node[curr_node] & 0xff);
 				add_base[pt] = 2;
 				if (pt < prev_tok.length())
 					tree[next_loc] = (byte)((int)prev_tok.charAt(pt) & 0xff);
 				else {
 					tree[next_loc] = 0;
 				}
 				// This reserves one byte per choice of this node. Only the first slot is filled
 				// now; the later slots are filled one at a time at the parent's depth as later
 				// words diverge there.
 				next_loc += (int)node[curr_node++];
 			}
 			else if ((int)node[curr_node] > 1) {
 				tree[next_loc++] = (byte)((int)node[curr_node] & 0xff);
 				if (pt < prev_tok.length())
 					tree[next_loc] = (byte)((int)prev_tok.charAt(pt) & 0xff);
 				else {
 					tree[next_loc] = 0;
 				}
 				next_loc += (int)node[curr_node++];
 			} else {
				// A chain of nodes that each have a single choice is packed into one run node. It
				// holds a header byte of 64 plus the run length, followed by the characters.
				int ct = 0;
				int i = curr_node;
 				int k = 1;
 				while ((int)node[i] == 1) {
 					tree[next_loc+k] = (byte)((int)prev_tok.charAt(pt) & 0xff);
 					pt++;
 					ct++;
 					i++;
 					k++;
 				}
 				// The top two bits set to 01 mark a run node. For example, a run of 3 characters
 				// gets the header byte 67.
 				tree[next_loc] = (byte)(64 + ct); //prepend char count
 				next_loc += (ct + 1);
 				curr_node += ct;
 				// The for loop increments pt again, so this step back keeps the next depth from
 				// being skipped.
 				pt--;
 			}
 		}
		if (first) {
			first = false;
		} else {
			/* std case */
 			add_base[prev_shared]++;
 			// This fills the next reserved choice slot of the node where the previous word and
 			// this one diverge. add_base counts the slots used so far after the node's header
 			// bytes.
 			tree[(int)base[prev_shared] + add_base[prev_shared]] = (byte)((int)prev_tok.charAt(prev_shared) & 0xff);
 		}
		/*
		This is where the leaf stuff is set up.
		*/
		short leaf_buf_loc = 0;
		short leaf_type = 128;
		int j = CTUtilities.max_int(prev_shared, shared) + 1;
		int k = prev_len - j;
 		if (k < 0)
 			k = 0;
 		// The leaf header is 128 plus the suffix length. The top two bits 10 mark a leaf, and a
 		// suffix longer than 62 uses the 63 escape followed by a length byte.
 		if (k > 62) {
 			leaf_buf[leaf_buf_loc++] = (byte) (leaf_type | (byte) 63);
 			leaf_buf[leaf_buf_loc++] = (byte) k;
 		} else {
 			leaf_buf[leaf_buf_loc++] = (byte) (leaf_type | (byte) k);
 		}
 		for (int i = 0; i < k; i++) {
 			leaf_buf[leaf_buf_loc++] = (byte)((int)prev_tok.charAt(j++) & 0xff);
 		}
 		short leaf_data_begin = leaf_buf_loc;
 		// In inversion mode every leaf carries two fixed four-byte links. doAccNode skips exactly
 		// 8 bytes to match, so the two sides must change together.
 		if (mode_val == 0) {
 			CTUtilities.long_to_buf((int) prevFOlink, c_long);
 			for (int i = 0; i < 4; i++)
 				leaf_buf[leaf_buf_loc++] = c_long[i];
			CTUtilities.long_to_buf((int) prevMROlink, c_long);
 			for (int i = 0; i < 4; i++)
 				leaf_buf[leaf_buf_loc++] = c_long[i];
 		} else {
 			if (raw_freq) {
				j = Compress.compress_long((int)prevRawFreq, c_long);
				for (int i = 0; i < j; i++)
	 				leaf_buf[leaf_buf_loc++] = c_long[i];
				j = Compress.compress_long((int)prevVecAddr, c_long);
				for (int i = 0; i < j; i++)
	 				leaf_buf[leaf_buf_loc++] = c_long[i];
 			} else {
 				if (glo) {
					j = Compress.compress_long(0xbbbb, c_long);
 					for (int i = 0; i < j; i++)
		 				leaf_buf[leaf_buf_loc++] = c_long[i];
 				}
 			}
		}
 		if (pt == prev_insertion_pt) {
 			// Header byte 0xc0 (type 3) marks an insertion node carrying the leaf data length. It
 			// is followed by the compressed insertion flags.
 			tree[next_loc++] = (byte) (0xc0 | (leaf_buf_loc - leaf_data_begin));
			j = Compress.compress_long(prev_insertion_flags, c_long);
 			for (int i = 0; i < j; i++) {
 				tree[next_loc++] = c_long[i];
 			}
 		}
		for(int i = 0; i < leaf_buf_loc; i++){
			tree[next_loc++] = (byte) leaf_buf[i];
		}
	}


	/**
	this writes the primary character tree header.
 	@exception IOException
 	*/
	public void do_tree_header ()
	throws IOException {
		StringBuffer header_buf = new StringBuffer(2048);
		/* Create header of the form:
		(1) <Version Code>=x
		(2) <Revision Number>=y
		...etc.
		*/
		/*
			(1) <Version Code>=x
		*/
		header_buf.append("\n" + "<" + 1 + "/" + "Version Code" + ">" + "=");
		header_buf.append(VERSION);
		header_buf.append("\n");
		/*
			(2) <Revision Number>=y
		*/
		header_buf.append("<" + 2 + "/" + "Revision Number" + ">" + "=");
		header_buf.append(REVISION_NO);
		header_buf.append("\n");
		/*
			(3) <Revision Date>=y
		*/
		header_buf.append("<" + 3 + "/" + "Revision Date" + ">" + "=");
		header_buf.append(REVISION_DATE);
		header_buf.append("\n");
		/*
			(4) <Version Data>=y
			internal
		*/
		header_buf.append("<" + 4 + "/" + "Version Data" + ">" + "=");
		header_buf.append(VERSION_DATA);
		header_buf.append("\n");
		/*
			(5) <Index File>=y
			(6) <Data File>=y
		*/
		header_buf.append("<" + 5 + "/" + "Index File" + ">" + "=");
		header_buf.append("indexes");
		header_buf.append("\n");
		header_buf.append("<" + 6 + "/" + "Data File" + ">" + "=");
		header_buf.append("datafile");
		header_buf.append("\n");
		/*
			(10) <Inversion Mode>
			(11) <remote vector address>
			(13) <raw frequency>
		*/
		int j = header_buf.length();
 		if (mode_val == 0) {
 			header_buf.append("<" + 10 + "/" + "Inversion Mode" + ">" + "\n");
			leaf_freq = false;
			glo = false;
			short_hit_list = false;
			remote_vector_addr = false;
			no_leaf_info = false;
			raw_freq = false;
			numeric_id = false;
			node_offsets = false;
		} else {
 			header_buf.append("<" + 11 + "/" + "remote vector address" + ">" + "\n");
			header_buf.append("<" + 13 + "/" + "raw frequency" + ">" + "\n");
			leaf_freq = false;
			glo = false;
			short_hit_list = false;
			remote_vector_addr = true;
			no_leaf_info = false;
			raw_freq = true;
			numeric_id = false;
			node_offsets = false;
 		}
 		j = header_buf.length();
 		byte header_id = (byte)(0x40 | (byte)0x80);
		try {
			fp_out.writeByte(header_id);
			fp_out.writeInt(j);
			fp_out.writeBytes(header_buf.toString());	
 		}catch (IOException e) {
			throw new IOException("CTBuilder.do_tree_header() raised IOException()" + e);
 		}
	}

	/**
	* Builds multiple iterative Accelerator trees.
	* Starts with a spanIterValue_ of 512 bytes, then increases it by 512 for each tree.
	* Each Accelerator File is renamed after its span.
	* @exception IOException
	* @exception Excptn_ATTLEE
	*/
	public void buildMultipleAccTrees()
	throws IOException, Excptn_ATTLEE {
			//careful building multiple trees. 
			spanIterValue_ = 512;
			do{
			buildAccTree();
			// Each tree's file is renamed with its span in units of 512, so the next iteration's
			// output does not overwrite it.
			String newAccName = baseName_ + (spanIterValue_ / 512) + "_HK.acc" ;
			File aFile = new File(acceleratorFile);
			File newFile = new File(newAccName);
			if (aFile.exists()) {
				aFile.renameTo(newFile);
			}
			int spanAccFileTotalSize = (spanIterValue_ + (int)newFile.length());
			Log.log(className_, "File Name = " + newAccName + "; FileSize+Span = " + (spanAccFileTotalSize), 2);
			spanIterValue_ += 512;
			} while (spanIterValue_ < 12500); //upper bound on the span
			spanIterValue_ = 0;
		}
	
	
	/**
	* Called by build.
	* This sets up the fp_access, fp_tree, fp_rootOffsets random access files.
	* It will call other methods within this class that call {@link Log}.
	* It writes the scratch segment file.
	* @exception IOException
	* @exception Excptn_ATTLEE
	* @see Log
	*/
 	public void buildAccTree()
 	throws IOException, Excptn_ATTLEE {
 		File aFile = null;
		try{
 			// This reads back the primary file written by buildTree, so it must run after that
 			// file is closed.
 			fp_tree = new RandomAccessFile(primaryFile, "r");
 			primaryTreeSize_ = fp_tree.length();
		} catch (IOException e) {
			throw new IOException("buildAccTree(): Unable to open input: " + primaryFile + "\n");
		}
  		try {
 			aFile = new File(acceleratorFile);
 			if (aFile.exists()) {
 				aFile.delete();
 			}
 			fp_access = new RandomAccessFile(acceleratorFile, "rw");
		} catch (IOException e) {
			fp_tree.close();
			throw new IOException("buildAccTree(): Unable to open output: " + acceleratorFile + "\n");
		}
		try {
 			aFile = new File(baseName_ + ".root");
 			if (aFile.exists()) {
 				aFile.delete();
 			}
 			fp_rootOffsets = new RandomAccessFile(baseName_ + ".root", "rw");
			//Part of the Segment file.
		} catch (IOException e) {
			fp_tree.close();
			fp_access.close();
			throw new IOException("buildAccTree(): Unable to open output: " + baseName_ + ".root" + "\n");
		}
		Log.log(className_, "\r\n ... starting build of accelerator segment file" + "\t"
			+ acceleratorFile + "\r\n", 0);
 		long start = System.currentTimeMillis();
 		processAccTree();
 		long finish = System.currentTimeMillis();
		Log.log(className_, "\r\n" + "\t" + "finished accelerator segment build : " + "\r\n"
			+ "\t" + "TOTAL TIME : " + (finish - start) + " milliseconds."
			+ "\r\n", 0);
		Log.log(className_, "\r\n" + "\t" + "bufAccAllocMaxAmount = " + bufAccAllocCountMax  + "\r\n", 2);
		Log.log(className_, "\r\n" + "\t" + "bufAccAllocTotal = " + bufAccAllocTotal  + "\r\n", 2);
		
		fp_tree.close();
 		fp_access.close();
 		fp_rootOffsets.close();
	}


	/**
 	* @exception IOException
 	* @exception Excptn_ATTLEE
 	* @see #doAccNode doAccNode
 	*/
 	public void processAccTree()
 	throws IOException, Excptn_ATTLEE {
 		out_len = 0;
 		bytes_in = 0;
 		buf_len = 0;
 		try {
 			getAddressSize ();
 		} catch(IOException e) {
			Log.log(className_, " ... in processAccTree(): IOException raised from getAddressSize().\n", 1);
 			throw e;
		 }
 		try {
 			getTreeHeader ();
			//set up the span return value.
			span = (spanIterValue_ > 0) ? spanIterValue_ : getSpanEstimate();
 		} catch(IOException e) {
			Log.log(className_, " ... in processAccTree(): IOException raised from getTreeHeader().\n", 1);
 			throw e;
 		}
 		recurse_no = 0L;
 		addr[0] = 0L;
		int rootChoices;
 		try {
 			rootChoices = getRootChoices();
		} catch(IOException e) {
			Log.log(className_, " ... in processAccTree(): IOException raised from getRootChoices().\n", 1);
			throw e;
 		}
		//position file to be just past the header
 		fp_tree.seek(primary_header_len);
		// The header has 8 fixed bytes: a 2-byte size, a 3-byte span and the 3-byte maximum memory
		// used. These are followed by one choice byte and addr_size address bytes per root choice.
		// For example, 26 choices with a 4-byte address give 138 bytes.
		acceleratorHeaderSize_ = 8 + rootChoices * (1 + addr_size);
		acceleratorHeader_ = new byte[acceleratorHeaderSize_];
		//rootChoices > 255 are not handled yet.
 		intCopyAt(acceleratorHeaderSize_, acceleratorHeader_, 2, 0);
 		intCopyAt(span, acceleratorHeader_, 3, 2);
 		intCopyAt((int) memEstimate.getMaxMemoryUsed(), acceleratorHeader_, 3, 5);
 		//this is the index into the acceleratorHeader array.
		//index moves beginning of the each root set (eighth element).
		rootChoiceNum_ = 0;
 		// This reserves room for the header. The header is rewritten at offset 0 once the root
 		// addresses are known.
 		fp_access.write(acceleratorHeader_);
 		count_calls = 0;
		//for GUI
		phasePercentageInterval_ = 13;
		prevPhasePercentDone_ = 0;
 		max_out_len = 0;
 		doAccNode (0, false, span);
 		try {
 			// The tree is read until end of file. The EOFException is the normal way out, and it
 			// flushes the remaining output and the finished header.
 			get_tree (false);
 		} catch (EOFException eofe){
 			/*- save accelerator file -*/
			//update progressBar
 			CTBuilderReportProgress(bytes_in + primary_header_len, primaryTreeSize_);
			//write scratch
 			for (int j = 0; j < out_len; j++) {
 				fp_access.writeByte(out[j]);
 			}
			//rewind to the start of the file
			fp_access.seek(0);
			//write header
 			for (int j = 0; j < acceleratorHeaderSize_; j++) {
 				fp_access.writeByte(acceleratorHeader_[j]);
 			}
 			if (out_len > max_out_len)
 				max_out_len = out_len;
 			Log.log(className_, "\r\nmax_out_len = " + max_out_len + "\r\n", 2);
 			out_len = 0;
 			return;
 		}
 		Log.log(className_, "processAccTree(): Anomaly... tree does not end at " +  (bytes_in) +  " bytes\n", 1);
	}


	/**
	* called by processAccTree
 	* @exception IOException
 	*/
	private int getRootChoices()
	throws IOException {
		//position file but not past header
		fp_tree.seek(primary_header_len);
		//read byte
		byte uc = fp_tree.readByte();
		//mask the low 6 bits holding the number of choices of the root node
		int choices = (int)(uc & 0x3f);
		// A count of 63 is the escape, and the real count is in the next byte.
		if (choices == 63) {
			uc = fp_tree.readByte();
			choices = (int)(uc & 0xff);
 		}
		return choices;
	}
	
	/**
	* called by processAccTree
	* estimates the span from the size of the character tree
 	* @exception IOException
 	*/
	private int getSpanEstimate()
	throws IOException {
		double ct_size =  (double)fp_tree.length();
  		// This is an empirical span grown from the tree size. For example, a tree of 1,000,000
  		// bytes gives about 0.0057 × 930 × 1024, or roughly 5,400 bytes. The result never goes
  		// below 512.
  		double result = (java.lang.Math.pow(ct_size, .4948)  * .0057);
		result = 1024 * result;
		result = java.lang.Math.rint(result);
		if (result < 512)
			result = 512;
		return (int)result;
	}

	/**
	* puts integers into byte array. 
	* Remember bigEndian - so will the header byte array
	*/
	private void intCopyAt(int int_value, byte[] buf, int count, int k){
		for (int i = (4 - count), j = 0; i < 4; i++, j++){
			// This writes the low count bytes of the value most significant first. Shifting left
			// by 8·i and then right by 24 extracts byte i. For example, 0x012345 with count 3
			// gives 01 23 45.
			buf[k + j] = ((byte) ((int_value << (i << 3) >> 24) & 0xff));
		}
	}
	
	
	
	/**
	* doAccNode
 	* @exception Excptn_ATTLEE
 	* @exception IOException
 	*/
 	public int doAccNode(int bgn_tok_len, boolean null_choice, int span)
 	throws Excptn_ATTLEE, IOException {
		boolean allocMade = false;
		count_calls++;
		CTBuilderReportProgress(bytes_in + primary_header_len, primaryTreeSize_);
 		recurse_no++;
 		int tok_len = bgn_tok_len;
 		long kp_addr = bytes_in;
 		long kp_out_len = out_len;
		byte uc;
		
 		/* do test for EOF as a return(0); */
 		try {
 			uc = get_tree(false);
 		} catch (EOFException eofe){
 			recurse_no--;
 			return (0);
 		}
 		out[out_len++] = uc;
 		short uc_choices = (short)((short)uc & 0xff & 0x3f);
 		if (uc_choices == 63) {
 			uc_choices = (short)(get_tree(false) & 0xff);
 			out[out_len++] = (byte)((int)uc_choices & 0xff);
 		}
 		int choices = (int)uc_choices;
 		// The top two bits give the node type: 0 for choices, 1 for a run, 2 for a leaf and 3 for
 		// insertion.
 		short type = (short)(((short)uc & 0xff) >> 6);
 		/*-------------------------------------------------------*/
 		/*  This is where we form the Accelerator file -
 		*   After all of the sibs of the parent node have been
 		*   checked - for example:  state <= 6 chars
 		*/
 		if (type == 0) {
			/* Setting an addressToRoot for when we make a node at root (or address of final choice).
			 */
 			if (null_choice)
 				addr[tok_len + 1] = kp_addr;
 			else
 				addr[tok_len] = kp_addr;
			/* setting up buf_acc_local - the choice bytes of this node
			 */
 			byte[] buf_acc_local = new byte[choices];
 			allocMade = true;
 			bufAccAllocCount += choices;
 			bufAccAllocTotal += choices;
 			if (bufAccAllocCount > bufAccAllocCountMax)
 				bufAccAllocCountMax = bufAccAllocCount;
 			for (int i = 0; i < choices; i++)
 				buf_acc_local[i] = out[out_len++] = get_tree(false);
			//if at rootNode save choices
			if (recurse_no < 2L) {
				//write final char array to fp_access
 				for (int i = 0; i < out_len; i++){
					fp_access.writeByte(out[i]);
				}
				//write final char array to fp_rootOffsets
 				for (int i = 0; i < out_len; i++){
					fp_rootOffsets.writeByte(out[i]);
				}
				//put final char array in acceleratorHeader_
				for (int i = 0; i < choices; i++)
					acceleratorHeader_[8 + (i * (1 + addr_size)) ] = buf_acc_local[i];
				out_len = 0;
 			}
 			int result = 0;
 			for (int i = 0; i < choices; i++) {
 				if (buf_acc_local[i] != 0)
 					result = doAccNode(tok_len + 1, false, span);
 				else
 					result = doAccNode(tok_len, true, span);
 				// A return of 0 means end of file was reached inside the recursion, and it is
 				// passed straight up.
 				if (result == 0) {
 					recurse_no--;
 					bufAccAllocCount -= choices;
 					return (0);
 				}
 			}
 		} else {
 			if (type == 1) {
				/* Run of single characters - read them and continue with the following node.
				 */
 				addr[tok_len] = kp_addr;
				for (int i = 0; i < choices; i++) {
					uc = get_tree(false);
					tok_len++;
					out[out_len++] = uc;
				}
 				if (doAccNode(tok_len, false, span) == 0) {
 					recurse_no--;
 					return (0);
 				}
			/*
	 		* handle leaf
			*/
			} else if (type == 2) {	
 				for (int i = 0; i < choices; i++) {
 					uc = get_tree(false);
 					tok_len++;
 					out[out_len++] = uc;
 				}
 				if (mode_val == 0) {
					//skip the two four-byte links of the leaf
					for (int i = 1; i <= 8; i++) {
						get_tree(false);
					}
 				} else {
 					if (raw_freq) {
 						uc = get_tree (true);
						long freq = Compress.uncompress_long(buf_in);
						get_tree (true);
						long addr2 = Compress.uncompress_long(buf_in);
					} else if (glo) {
 						get_tree (true);
						long gl_offset = Compress.uncompress_long(buf_in);
 					}
 				}
			} else if (type == 3) {
 				get_tree(true);
 				insertion_flag = Compress.uncompress_long(buf_in);
 				if (doAccNode(tok_len, false, span) == 0) {
 					recurse_no--;
 					return (0);
 				}
 			}
 		}
 		// Addresses of the root's child subtrees are recorded in the .root file and the header,
 		// each after a 128 marker byte.
 		if (recurse_no <= 2L && kp_addr > 0) {
 			Log.log(className_, "Address3 : " + (kp_addr + primary_header_len) + "\n", 2);
			//marker byte before the address
 			fp_rootOffsets.writeByte((byte)128);
			/* this fills addrBuf with the absolute address of this node */
 			CTUtilities.intcpy((int)(kp_addr + primary_header_len), addrBuf, addr_size);
			//print to rootFile
 			for (int i = 0; i < addr_size; i++)
 				fp_rootOffsets.writeByte(addrBuf[i]);
			//print to acceleratorHeader_
 			int i = (8 + (rootChoiceNum_ * (1 + addr_size)) + 1);
 			intCopyAt((int)(kp_addr + primary_header_len),
				acceleratorHeader_, addr_size, i);
 			rootChoiceNum_++;
 		}
		//scratch file writing
		//----->replace the node by its address if it lies within the span
 		if (bytes_in - kp_addr <= span) {
			//restore out_len to the start of this node
 			out_len = (int)kp_out_len;
			//byte char indicating address follows
 			out[out_len++] = (byte)128;
			/* this fills addrBuf with the absolute address of this node */
 			CTUtilities.intcpy((int)(kp_addr + primary_header_len), addrBuf, addr_size);
			//writing buffer
 			for (int i = 0; i < addr_size; i++)
 				out[out_len++] = addrBuf[i];
 		}
		//writes out buffer if distance is greater than span
		//OR writes it out in the first levels of recursion.
 		if (bytes_in - kp_addr > span || recurse_no < 3) {
 			for (int i = 0; i < out_len; i++) {
 				fp_access.writeByte(out[i]);
 			}
 			if (out_len > max_out_len)
 				max_out_len = out_len;
 			out_len = 0;
		}
 		recurse_no--;
 		if (allocMade)
 			bufAccAllocCount -= choices;
 		return (bgn_tok_len);
 	}


	/**
	* called by doAccNode
 	* @exception Excptn_ATTLEE
 	* @exception IOException
 	*/
	public byte get_tree (boolean compressed_int)
 	throws Excptn_ATTLEE, IOException {
 		byte uc;
 		if (compressed_int) {
			// In compressed mode the bytes land in buf_in for the caller, and bytes_in advances by
			// their count so that node addresses stay exact.
			int i = readCompressedInt(buf_in);
 			uc = buf_in[0];
			bytes_in += i;
 		} else {
			uc = (byte)fp_tree.readByte();
			bytes_in++;
		}
		return (uc);
	}

	/**
	* called by process
	*/
	private void setRootNodeSize(){
		// The root node starts with one count byte, or two when the count is over 62 (63 marks an
		// escape and the real count follows), then one byte per choice. For example, 26 root
		// choices need 27 bytes and 100 choices need 102.
		if(node[0] > 62) {
			rootNodeSize_ = (node[0] + 2);
 		}else {
 			rootNodeSize_ = (node[0] + 1);
		}
	}
	/**
	* current amount of choice buffer memory allocated for the acc tree
	*/
	private long bufAccAllocCount = 0L;

	/**
	* variable for debugging - for viewing 'memory constraints' in debug info.
	* the maximum amount of memory demanded for the acc tree
	*/
	private long bufAccAllocCountMax = 0L;

	/**
	* total amount of choice buffer memory allocated for the acc tree
	*/
	private long bufAccAllocTotal = 0L;

	/**
	* number of words in the word list, used for progress reporting.
	*/
	private int numWords_;

	/**
	* receives the progress reports
	*/
	private ProgressMonitor progMonitor_;

	/**
	* phase reported to the progress monitor
	*/
	private int phase_;

	/**
	* overall percentage done
	*/
	private int percentDone_;

	/**
	* percentage done within the current phase
	*/
	private int phasePercentDone_;

	/**
	* previously reported percentage done within the current phase
	*/
	private int prevPhasePercentDone_;

	/**
	* percentage covered by the current phase
	*/
	private int phasePercentageInterval_;

	/**
	* used at the beginning of the second pass to adjust
	* the percentage that must be covered 
	* up to this point.
	*/
	private int passOnePhaseAdjustment_;

	/**
	* size of the character tree
	*/
	private long primaryTreeSize_;

	/**
	* number of build iterations
	*/
	private int build_iteration_no;


	/**
	 * defaults to 0
	 */
	private int insertion_flag = 0;
 
	/** number of doAccNode calls
 	 * defaults to 0
 	 */
	private long count_calls = 0;


	private Offset offset;
 
	/**
 	 * buffer for a node address
 	 * length 5 bytes
 	 */
	private byte addrBuf[];


	/**
	 * this is the component of the model that 
	 * keeps a estimate of the memory footprint
	 * of the tree to allocated.  The model
	 * implements a very easy statistical procedure -
	 * it collects all of the pertinent statistics
	 * (tokens, average word length, etc.) in the 
	 * first pass and then generates the estimate.
	 */
	private memoryEstimation memEstimate;
 																		  
 	//for log messages
	private String className_;
 
	//span used when building multiple accelerator trees
	private int spanIterValue_;
 
 
	/**
 	 * this the base name used for writing
 	 * the .root file and the
 	 * multiple .acc files.
	 */
	private String baseName_;
 
	/**
 	 * this object incrementally returns a word to
 	 * be parsed
 	 */
	private WordListReader wlr_;

}
