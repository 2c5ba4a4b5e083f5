package itm.nr.search;

import itm.nr.invert.KNode;
import itm.nr.invert.VectorNode;
import itm.nr.util.Log;
import itm.nr.util.NRUtilities;
import itm.nr.util.ServerProperties;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This class provides operations for boolean search.<p>
 */
public class BoolOperation implements KNode {
	/**
	 * Octad slots hold start and end offsets; an operation writing more than this many octads
	 * overflows the arrays.
	 */
	public final static int MAX_OCTADS = 100000;
	private String filename1_;
	private String filename2_;
	private String resultantFilename_;
	private RandomAccessFile file1_;
	private RandomAccessFile file2_;
	/**
	 * Row 0 holds the start offset of each saved octad in resultantFile_, row 1 its end offset.
	 */
	private long[][] OctadOffsets_ = new long[2][MAX_OCTADS];
	/**
	 * Index of the last octad slot used; -1 means none yet.
	 */
	private int OctadNumber_;

	/**
	 * The resultant file; it is initialized with space for offset in file1.
	 */
	public RandomAccessFile resultantFile_;

	public BoolOperation(String filename1, int offset1, String filename2, int offset2, String filename3) throws IOException {
		resultantFile_ = new RandomAccessFile(filename3, "rw");
		// Set first operand, fix null index name if necessary
		if (filename1 == null) {
			filename1_ = createNullIndex();
		} else {
			filename1_ = filename1;
		}
		file1_ = new RandomAccessFile(filename1_, "r");
		// Set second operand, fix null index name if necessary
		if (filename2 == null) {
			filename2_ = createNullIndex();
		} else {
			filename2_ = filename2;
		}
		file2_ = new RandomAccessFile(filename2_, "r");
		file1_.seek(offset1);
		file2_.seek(offset2);
		char aChar = ' ';
		// Reserves the first two bytes of the result, so no saved octad starts at offset 0 and
		// createIndex can treat offset 0 as an unused slot.
		resultantFile_.writeChar(aChar);
		OctadNumber_ = -1;
	}
    /**
     * Create an empty resultant file. Operation is created starting from only one node.
     */
    public BoolOperation(String filename1, int offset1, String filename3) throws IOException {
		filename1_ = null;
		filename2_ = null;
        file1_ = new RandomAccessFile(filename1, "r");
        resultantFile_ = new RandomAccessFile(filename3, "rw");
        file1_.seek(offset1);
    }
	public BoolOperation() {
		filename1_ = null;
		filename2_ = null;
	}

	/**
	 * Check if node is at file level.
	 */
	protected boolean isFileLevel(VectorNode aNode) {
		return ((aNode.getExtraHeader() & 0x10) != 0);
	}

	/**
	 * Check if node is a leaf.
	 */
	protected boolean isLeaf(VectorNode aNode) {
		return ((aNode.hi_pr & 32) != 0) ;
	}

	/**
	 * Check if node is a terminal octad.
	 */
	protected boolean isTerminalOctad(VectorNode aNode) {
		return ((aNode.getHeader() & 0x40) != 0);
	}

	/**
	 * Check if node is empty.
	 */
	protected boolean isZero(VectorNode aNode) {
		boolean returnValue = true;
		if (!isLeaf(aNode)) {
			returnValue = aNode.getNumBranches() != 0;
		}
		// A leaf is never zero; an inner node is zero only when it has no branches.
		return !returnValue;
	}

	/**
	 * Skip branches of a node.
	 */
	protected void skipAllChildren(VectorNode aNode, RandomAccessFile aFile)
			throws IOException {
		if (!isLeaf(aNode)) {
			// The offset of a non-leaf node is the byte length of its children, so skipping it
			// moves the file past the whole subtree.
			aFile.skipBytes(aNode.getOffset());
		}
	}

	/**
	 * Skip branches of node.
	 */
	protected void skipBranches(int branchesToSkip, RandomAccessFile aFile)
			throws IOException, LogicException {
		VectorNode node = new VectorNode();
		for (int kk = 0; kk < branchesToSkip; kk++) {
			node.input(aFile);
			// Skip only considering coded, not leaf or terminal nodes
			if (!isLeaf(node) && !isTerminalOctad(node)) {
				// A coded inner node must carry its subtree length, or the branch cannot be
				// skipped and the file position would be lost.
				if ((node.getHeader() & 0x10) == 0) {
					Log.log(getClass().getName(), "skipBranches: missing compressed integer", 1);
					throw new LogicException();
				}
				aFile.skipBytes(node.getOffset());
			}
		}
	}
	/** save Branch */
	protected void saveBranch(RandomAccessFile anInputFile,
							   RandomAccessFile anOutputFile)
			 throws IOException {
		VectorNode node = new VectorNode();
		long startOffset = anInputFile.getFilePointer();
		node.input(anInputFile);
		// Branch length is the encoded node header plus its subtree bytes; the node is re-read
		// from startOffset so the whole branch is copied as is.
		long branchLength = anInputFile.getFilePointer()-startOffset+node.getOffset();
		anInputFile.seek(startOffset);
		byte[] buffer = new byte[(int) branchLength];
		anInputFile.read(buffer);
		// Each copied branch takes its own octad slot, so createIndex writes it in order with the
		// computed nodes.
		OctadNumber_++;
		OctadOffsets_[0][OctadNumber_] = anOutputFile.getFilePointer();
		anOutputFile.write(buffer);
		OctadOffsets_[1][OctadNumber_] = anOutputFile.getFilePointer();
	}

	/**
	 * Save node on the specified offset, compute real data and set the subTreeLength.
	 */
	protected int saveOctad(VectorNode aNode,
							   RandomAccessFile aFile, int anOctadNumber)
			 throws IOException {
		// Offsets are recorded in the slot reserved before the children were written, so
		// createIndex emits the tree in slot order, not file order.
		OctadOffsets_[0][anOctadNumber] = aFile.getFilePointer();
		aNode.updateNode();
		int returnValue = aNode.output(aFile);
		OctadOffsets_[1][anOctadNumber] = aFile.getFilePointer();
		return returnValue;
	}

	/**
	 * transform node in a leaf node
	 * @param aNode is a node
	 */
	protected void transformInLeaf(VectorNode aNode) {
		int header = aNode.getHeader();
		int frequency = 0;
		// With no leaf bit the frequency is the sum of rangeFreq over every set bit of low_pr; for
		// example bits 0 and 3 of low_pr[1] add rangeFreq[8] and rangeFreq[11].
		if ((header & 0x20) == 0) {
			for (int kk1 = 0; kk1 < 32; kk1++) {
				if (aNode.low_pr[kk1] != 0) {
					for (int kk2 = 0; kk2 < 8; kk2++) {
						if (((aNode.low_pr[kk1] >>> kk2) & 1) != 0) {
							frequency += aNode.rangeFreq[kk1 * 8 + kk2];
						}
					}
				}
			}
		} else {
			frequency = aNode.frequency;
		}
		// The 0x10 bit of the old header is kept across clear() and restored below.
		int kk1 = aNode.header & 0x10;
		aNode.clear();
		aNode.setHeader((byte) (header | 0xffffffa0));
		aNode.hi_pr &= ~0x10;
		aNode.hi_pr &= ~0x40;
		aNode.header |= (2 | kk1);
		aNode.frequency = frequency;
	}

	/**
	* Calculate the number of branches to skip between theCurrentBranch and theNextBranch.
	* @return a short with the number of branches to skip.
	*/
	protected short calcBranchesToSkip(VectorNode aNode,
									   short theCurrentBranch, short theNextBranch) {
		short returnValue = 0;
		int correction = 0;
		if (((aNode.hi_pr&0x20) == 0) &&
				((aNode.hi_pr&0x40) == 0) ) {
			if (theCurrentBranch != -1) {
				if (aNode.isBranchSet(theCurrentBranch)) {
					// A set current branch was already consumed by the caller, so it is not
					// counted again.
					correction--;
				}
			} else {
				theCurrentBranch = 0;
			}
			// Values above 255 mean "to the end"; the end branch is then counted in full with no
			// correction.
			if (theNextBranch > 255) {
				theNextBranch = 255;
			} else if (aNode.isBranchSet(theNextBranch)) {
				// A set next branch is about to be read by the caller, so it is not skipped.
				correction--;
			}
			returnValue =
					(short) (aNode.getNumBranches(theCurrentBranch,
												  theNextBranch) +
							 correction);
			return returnValue;
		}
		// Leaf has no children to skip
		return 0;
	}

	/**
	 * Create an index file from the octads saved in the resultant file.
	 * @return the index file name
	 * @throws IOException
	 */
	public String createIndex() throws IOException {
		String indexFile = NRUtilities.makeTempFileName();
		RandomAccessFile index = null;
		try {
			index = new RandomAccessFile(indexFile, "rw");
			for (int kk=0; kk<=OctadNumber_; kk++) {
				// Slots left at 0 were reserved for nodes that turned out empty and were never
				// saved.
				if (OctadOffsets_[0][kk] > 0) {
					resultantFile_.seek(OctadOffsets_[0][kk]);
					long bufferLength = OctadOffsets_[1][kk]-OctadOffsets_[0][kk];
					byte[] buffer = new byte[(int)bufferLength];
					resultantFile_.read(buffer);
					index.write(buffer);
				}
			}
		} finally {
			if (index != null) index.close();
		}
		return indexFile;
	}
	/**
	 * Create an empty index file.
	 * @return the index file name
	 * @throws IOException
	 */
	public String createNullIndex() throws IOException {
		String indexFile = NRUtilities.makeTempFileName();
		RandomAccessFile index = null;
		try {
			index = new RandomAccessFile(indexFile, "rw");
			index.writeBytes("\0");
		} finally {
			if (index != null) index.close();
		}
		return indexFile;
	}
	/**
	 * Copy root and content node from file1_ to resultantFile_.
	 */
	public void copyIndex() throws IOException {
		VectorNode node = new VectorNode();
		node.input(file1_);
		node.output(resultantFile_);
		if ((node.hi_pr & 0x10) != 0) {
			byte[] buffer = new byte[node.getOffset()];
			file1_.read(buffer);
			resultantFile_.write(buffer);
		}
	}
	/**
	 * Compute node1AND node2. The resultant node is saved in resultantFile_.
	 * @param [in] nodeLevel the level of node on file1_ and file2_
	 * @return a boolean with the result of the operation. When the result is
	 * false means that the node1 is zero and it not to be saved.
	 */
	public boolean booleanAND(int nodeLevel) throws IOException, LogicException {
		boolean returnValue = true;
		VectorNode n1 = new VectorNode();
		VectorNode n2 = new VectorNode();
		VectorNode resultantNode = new VectorNode();
		VectorNode summ = null;
		// The slot is reserved before the children so this node precedes them in createIndex
		// output, even though it is written after them.
		int octadNumber = ++OctadNumber_;
		// Holds the start position for now; after the children are written it becomes the subtree
		// byte length.
		resultantNode.subTreeLen = resultantFile_.getFilePointer();
		n1.input(file1_);
		n2.input(file2_);
		resultantNode.booleanAND(n1, n2);
		if (!isZero(resultantNode)) {
			if (isFileLevel(resultantNode) || isLeaf(resultantNode) || isTerminalOctad(resultantNode)) {
				if (isFileLevel(resultantNode)) {
					if (!isLeaf(resultantNode)) {
						transformInLeaf(resultantNode);
						skipAllChildren(n1, file1_);
						skipAllChildren(n2, file2_);
					} else {
						if (!isLeaf(n1))
							skipAllChildren(n1, file1_);
						if (!isLeaf(n2))
							skipAllChildren(n2, file2_);
					}
				}
			}  else {
				short currentBranch = -1;
				short nextBranch;
				while ((nextBranch = resultantNode.nextBranch(currentBranch)) !=
					   -1) {
					short branchesToSkip = calcBranchesToSkip(n1, currentBranch,
						nextBranch);
					if (branchesToSkip != 0) {
						skipBranches(branchesToSkip, file1_);
					}
					branchesToSkip = calcBranchesToSkip(n2, currentBranch,
						nextBranch);
					if (branchesToSkip != 0) {
						skipBranches(branchesToSkip, file2_);
					}
					currentBranch = nextBranch;

					// At level 4 the children are not walked; one summary leaf holding the smaller
					// of the two sub-frequencies is written instead.
					if (nodeLevel == 4) {
						createSummaryLeaf(n1, n2, true);
					} else {
						if (!booleanAND(nodeLevel + 1)) {
							// An empty child result clears its bit so the saved node lists only
							// branches that were written.
							resultantNode.resetBranch(currentBranch);
						}
					}
				}
				// After the last common branch both inputs must skip their remaining branches to
				// stay aligned with the next sibling; the -1 leaves out the branch already read.
				short branchesToSkip = (short) (n1.getNumBranches(currentBranch,
					(short) 255) - 1);
				if (branchesToSkip != 0) {
					skipBranches(branchesToSkip, file1_);
				}

				branchesToSkip = (short) (n2.getNumBranches(currentBranch,
					(short) 255) - 1);
				if (branchesToSkip != 0) {
					skipBranches(branchesToSkip, file2_);
				}
			}
		} else {
			// Node is zero: skip all children
			skipAllChildren(n1, file1_);
			skipAllChildren(n2, file2_);
		}
		returnValue = !isZero(resultantNode);
		if (returnValue) {
			resultantNode.subTreeLen = resultantFile_.getFilePointer() -
									   resultantNode.subTreeLen;
			saveOctad(resultantNode, resultantFile_, octadNumber);
		}


		return returnValue;
	}

    private void createSummaryLeaf(VectorNode n1, VectorNode n2, boolean forAnd)
        throws IOException {
        VectorNode summ = new VectorNode();
        summ.setHeader((byte) -96);
        summ.setExtraHeader((byte) 18);
        summ.frequency = VectorNode.minFreq(n1.subFrequency(file1_),
            n2.subFrequency(file2_));
        saveOctad(summ,resultantFile_,++OctadNumber_);
    }

	/**
	 * Compute node1OR node2. The resultant node is saved in resultantFile_.
	 * @return a boolean with the result of the operation. When the result is
	 * false means that the node1 is zero and it not to be saved.
	 */
	public boolean booleanOR() throws IOException, LogicException {
		boolean returnValue = true;
		VectorNode n1 = new VectorNode();
		VectorNode n2 = new VectorNode();
		VectorNode resultantNode = new VectorNode();
		int octadNumber = ++OctadNumber_;
		resultantNode.subTreeLen = resultantFile_.getFilePointer();
		n1.input(file1_);
		n2.input(file2_);
		resultantNode.booleanOR(n1, n2);
		if (!isZero(resultantNode)) {
			if (isFileLevel(resultantNode) || isLeaf(resultantNode) || isTerminalOctad(resultantNode)) {
				if (isFileLevel(resultantNode)) {
					transformInLeaf(resultantNode);
					if (!isLeaf(resultantNode)) {
						skipAllChildren(n1, file1_);
						skipAllChildren(n2, file2_);
					} else {
						if (!isLeaf(n1))
							skipAllChildren(n1, file1_);
						if (!isLeaf(n2))
							skipAllChildren(n2, file2_);
					}
				}
			} else {
				short currentBranch = -1;
				short nextBranch;
				while ((nextBranch = resultantNode.nextBranch(currentBranch)) !=
					   -1) {
					// Branch bits come from OR, so each set bit is present in one or both inputs.
					currentBranch = nextBranch;
					if (n1.isBranchSet(currentBranch) &&
						n2.isBranchSet(currentBranch)) {
						// Both inputs have the branch, so an OR of two non-empty subtrees cannot
						// be empty.
						if (!booleanOR()) {
							Log.log(getClass().getName(), "Impossible? booleanOR failed!", 1);
							throw new LogicException();
						}
					} else {
						if (n1.isBranchSet(currentBranch)) {
							// Only one input has the branch, so its subtree is copied unchanged
							// and the other file is not advanced.
							saveBranch(file1_, resultantFile_);
						} else {
							saveBranch(file2_, resultantFile_);
						}
					}
				}
			}
		} else {
			// Node is zero: skip all children
			skipAllChildren(n1, file1_);
			skipAllChildren(n2, file2_);
		}

		if (returnValue = !isZero(resultantNode)) {
			resultantNode.subTreeLen = resultantFile_.getFilePointer() -
									   resultantNode.subTreeLen;
			saveOctad(resultantNode, resultantFile_, octadNumber);
		}
		return returnValue;
	}

	/**
	 * Compute the proximity of file1_ and file2_. The resultant node is saved
	 * in resultantFile_.
	 * @return a boolean with the result of the operation. When the result is
	 * false means that the node1 is zero and it not to be saved.
	 */
	public boolean booleanNEAR() throws IOException, LogicException {
		boolean returnValue = true;
		VectorNode n1 = new VectorNode();
		VectorNode n2 = new VectorNode();
		VectorNode resultantNode = new VectorNode();
		int octadNumber = ++OctadNumber_;
		resultantNode.subTreeLen = resultantFile_.getFilePointer();
		n1.input(file1_);
		n2.input(file2_);
		resultantNode.booleanAND(n1, n2);
		if (!isZero(resultantNode)) {
			if (isLeaf(resultantNode) || isTerminalOctad(resultantNode)) {
				// Leaves and terminal octads are saved as they are
			} else {
				short currentBranch = -1;
				short nextBranch;
				while ((nextBranch = resultantNode.nextBranch(currentBranch)) !=
					   -1) {
					short branchesToSkip = calcBranchesToSkip(n1, currentBranch,
						nextBranch);
					if (branchesToSkip != 0) {
						skipBranches(branchesToSkip, file1_);
					}
					branchesToSkip = calcBranchesToSkip(n2, currentBranch,
						nextBranch);
					if (branchesToSkip != 0) {
						skipBranches(branchesToSkip, file2_);
					}
					currentBranch = nextBranch;
					if (!booleanNEAR()) {
						resultantNode.resetBranch(currentBranch);
					}
				}
				short branchesToSkip = (short) (n1.getNumBranches(currentBranch,
					(short) 255) - 1);
				if (branchesToSkip != 0) {
					skipBranches(branchesToSkip, file1_);
				}

				branchesToSkip = (short) (n2.getNumBranches(currentBranch,
					(short) 255) - 1);
				if (branchesToSkip != 0) {
					skipBranches(branchesToSkip, file2_);
				}
			}
		} else {
			// Node is zero: skip all children
			skipAllChildren(n1, file1_);
			skipAllChildren(n2, file2_);
		}
		if (returnValue = !isZero(resultantNode)) {
			resultantNode.subTreeLen = resultantFile_.getFilePointer() -
									   resultantNode.subTreeLen;
			saveOctad(resultantNode, resultantFile_, octadNumber);
		}
		return returnValue;
	}

	/**
	 * Compute node1XOR node2. The resultant node is saved in resultantFile_.
	 * @return a boolean with the result of the operation. When the result is
	 * false means that the node1 is zero and it not to be saved.
	 */
	public boolean booleanXOR() throws IOException {
		boolean returnValue = true;
		VectorNode n1 = new VectorNode();
		VectorNode n2 = new VectorNode();
		VectorNode resultantNode = new VectorNode();
		VectorNode xorNode = new VectorNode();
		int octadNumber = ++OctadNumber_;
		resultantNode.subTreeLen = resultantFile_.getFilePointer();
		n1.input(file1_);
		n2.input(file2_);
		resultantNode.booleanOR(n1, n2);
		xorNode.booleanXOR(n1,n2);
		if (!isZero(resultantNode)) {
			if (isFileLevel(resultantNode) || isLeaf(resultantNode)|| isTerminalOctad(resultantNode)) {
				// Equal leaves XOR to zero and are dropped.
				if (isZero(xorNode)) returnValue = false;
				if (isFileLevel(resultantNode)) {
					// Nodes at file level are never saved by XOR.
					returnValue = false;
					if (!isLeaf(resultantNode)) {
						transformInLeaf(resultantNode);
						skipAllChildren(n1, file1_);
						skipAllChildren(n2, file2_);
					} else {
						if (!isLeaf(n1))
							skipAllChildren(n1, file1_);
						if (!isLeaf(n2))
							skipAllChildren(n2, file2_);
					}
				} else {
					long start = resultantNode.subTreeLen;
					resultantNode = new VectorNode(xorNode);
					resultantNode.subTreeLen = start;
				}
			} else {
				short currentBranch = -1;
				short nextBranch;
				while ((nextBranch = resultantNode.nextBranch(currentBranch)) !=
					   -1) {
					currentBranch = nextBranch;
					// A branch in both inputs is merged recursively; a branch in only one is
					// copied unchanged.
					if (!xorNode.isBranchSet(currentBranch)) {
						if (!booleanXOR()) {
							resultantNode.resetBranch(currentBranch);
						}
					} else {
						if (n1.isBranchSet(currentBranch)) {
							saveBranch(file1_, resultantFile_);
						} else {
							saveBranch(file2_, resultantFile_);
						}
					}
				}
			}
		} else {
			// Node is zero: skip all children
			skipAllChildren(n1, file1_);
			skipAllChildren(n2, file2_);
		}
		if (returnValue = returnValue && !isZero(resultantNode)) {
			resultantNode.subTreeLen = resultantFile_.getFilePointer() -
									   resultantNode.subTreeLen;
			saveOctad(resultantNode, resultantFile_, octadNumber);
		}
		return returnValue;
	}

	/**
	 * Compute node1ANDNOTnode2. The resultant node is saved in resultantFile_.
	 * @return a boolean with the result of the operation. When the result is
	 * false means that the node1 is zero and it not to be saved.
	 */
	public boolean booleanANDNOT() throws IOException, LogicException {
		boolean returnValue = true;
		VectorNode n1 = new VectorNode();
		VectorNode n2 = new VectorNode();
		VectorNode andnotNode = new VectorNode();
		int octadNumber = ++OctadNumber_;
		n1.input(file1_);
		n2.input(file2_);
		// ANDNOT keeps n1's branches, so the result starts as a copy of n1.
		VectorNode resultantNode = new VectorNode(n1);
		resultantNode.subTreeLen = resultantFile_.getFilePointer();
		andnotNode.booleanANDNOT(n1,n2);
		if (!isZero(resultantNode)) {
			if (!isFileLevel(resultantNode) && !isLeaf(resultantNode) && !isTerminalOctad(resultantNode)) {
				short currentBranch = -1;
				short nextBranch;
				while ((nextBranch = resultantNode.nextBranch(currentBranch)) !=
					   -1) {
					short branchesToSkip = calcBranchesToSkip(n1, currentBranch,
						nextBranch);
					if (branchesToSkip != 0) {
						skipBranches(branchesToSkip, file1_);
					}
					branchesToSkip = calcBranchesToSkip(n2, currentBranch,
						nextBranch);
					if (branchesToSkip != 0) {
						skipBranches(branchesToSkip, file2_);
					}
					currentBranch = nextBranch;
					if (n1.isBranchSet(currentBranch) &&
						n2.isBranchSet(currentBranch)) {
						if (!booleanANDNOT()) {
							resultantNode.resetBranch(currentBranch);
						}
					} else {
						// A branch only in n1 is copied whole, since n2 removes nothing from it.
						saveBranch(file1_, resultantFile_);
					}
				}
				// 256 makes the count run to the end of n2 with no correction, so file2_ is left
				// past all of n2's remaining branches.
				short branchesToSkip = calcBranchesToSkip(n2,currentBranch, (short) 256);
				if (branchesToSkip != 0) {
					skipBranches(branchesToSkip, file2_);
				}
				if ((n1.header&8) != 0) {
					// Clears header bit 8 when fewer than 256 branches remain in the result.
					if (resultantNode.getNumBranches() < 256) {
						// If is not full insert the pair
						resultantNode.header &= ~8;
					}
				}
			} else {
				// Nodes are leaves whose size is node1ANDNOTnode2.
				int nae = resultantNode.getOffset();
				resultantNode = new VectorNode(andnotNode);
				// Holds n1's offset in place of the start position, so the length computed later
				// is relative to it.
				resultantNode.subTreeLen = nae;
				if (isFileLevel(resultantNode)) {
					if (!isLeaf(n1))
						skipAllChildren(n1, file1_);
					if (!isLeaf(n2))
						skipAllChildren(n2, file2_);
				}
			}
		} else {
			resultantNode = new VectorNode(andnotNode);
			// Node is zero: skip all children
			skipAllChildren(n1, file1_);
			skipAllChildren(n2, file2_);
		}
		// Results still carrying header bit 0x10 are not saved.
		returnValue = (!isZero(resultantNode)) && ((resultantNode.header&0x10) == 0);
		if (returnValue) {
			resultantNode.subTreeLen = resultantFile_.getFilePointer() -
									   resultantNode.subTreeLen;
			saveOctad(resultantNode, resultantFile_, octadNumber);
		} else returnValue = false;
		return returnValue;
	}

	/**
	 * Close the files and remove the operands that are temporary files.
	 */
	public void removeFiles() throws IOException {
		if (file1_ != null) file1_.close();
		if (file2_ != null) file2_.close();
		if (resultantFile_ != null) resultantFile_.close();
		removeOneFile(filename1_);
		removeOneFile(filename2_);
	}
	private void removeOneFile(String name) throws IOException {
		if (name != null) {
			File f1 = new File(name);
			// Only files named "tmp" inside the temp HTML directory are deleted, so
			// caller-supplied operand files are kept.
			if (f1.getName().startsWith("tmp")) {
				// Windows paths are compared without case.
				if (File.separator.equals("\\") ) {
					if (f1.getCanonicalPath().toLowerCase().startsWith(ServerProperties.getTempHTMLDirectory().toLowerCase()) ){
						f1.delete();
					}
				} else {
					if (f1.getCanonicalPath().startsWith(ServerProperties.getTempHTMLDirectory())) {
						f1.delete();
					}
				}
			}
		}
	}
}
