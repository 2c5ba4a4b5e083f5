package itm.nr.parse;

import itm.nr.util.DocContents;
import itm.nr.util.Fields;
import itm.nr.util.NRUtilities;
import itm.nr.util.Record;
import itm.nr.util.ServerProperties;

import java.io.IOException;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * A Microsoft PowerPoint Parser. Reads the OLE compound document structure,
 * locates the PowerPoint text stream and extracts its text content.
 */
public class PPTParser extends GenericParser {

	/**
	 * which blocks form the small block depot?
	 */
	private int[] aiSmallBlockList;

	/**
	 * Number of elements in aiSmallBlockList.
	 */
	private int iSmallBlockListLen;

	private int characterPointer;

	/**
	 * Constructor for the PPTParser taking a <CODE>Fields</CODE> object.
	 * 
	 * Parses a MS Powerpoint file set forth in the Fields object
	 * 
	 * @param fields
	 *            A <CODE>Fields</CODE> object containing the processing
	 *            instructions for the document
	 */
	public PPTParser(Fields fields) {
		super(fields);
	}

	class pps_entry {
		char[] name = new char[32];
		byte type;
		long size;
		long next;
		long dir;
		int level;
		long seconds1, seconds2;
		long days1, days2;
		long start;
	};

	/**
	 * Provides a mechanism for obtaining a token from a binary document.
	 * Interpretation of 'token' is entirely dependent on implementing class.
	 * Typically, 'token' refers to word of some kind.
	 * 
	 * @return Returns the next token in document.
	 */
	public StringBuffer getToken() throws IOException {
		// First set the length of the buffer to zero.
		token_.setLength(0);

		// If the current pointer is beyond the amount of values we have,
		// then simply return the current buffer.
		if (characterPointer >= char_counter) {
			return token_;
		}

		// Scroll until we hit a non-whitespace character.
		// However, if we run out of characters, simply return the current token
		// buffer.
		char ch = ' ';
		try {
			// First read past all the whitespace chars...
			while ((Character.isWhitespace(ch = getByte()))
					&& (characterPointer < char_counter)) {
				;
			}

			// Then, read up until all the whitespace chars...
			while ((!Character.isWhitespace(ch)) && (characterPointer < char_counter)) {
				// Tokens are truncated to 62 chars. The rest of a longer word is consumed but
				// dropped.
				if (token_.length() < 62) {
					token_.append(ch);
				}
				ch = getByte();
			}
		} catch (Throwable caught) {
			// We've gone beyond the character length we've specified...
			// In this case, simply append the last character and break out
			// from that.
			if (characterPointer == char_counter) {
				// Add the last character to the token.
				if (!Character.isWhitespace(ch)) {
					// If we've hit the limit, then don't add the char.
					if (token_.length() < 62) {
						token_.append(ch);
					}
				}
			}

			return token_;
		}

		// Check for out of bounds here as well.
		if (characterPointer == char_counter) {
			// Add the last character to the token.
			if (!Character.isWhitespace(ch)) {
				// If we've hit the limit, then don't add the character.
				if (token_.length() < 62) {
					token_.append(ch);
				}
			}
		}

		return token_;
	}

	/**
	 * Reads the PPT file data and adds it as one single record, as PPT files
	 * form one big section.
	 * 
	 * @param lengthOfRecord
	 *            Length of a record.
	 * @param recordIndex
	 *            List of <CODE>Record</CODE> objects.
	 * 
	 * @throws IOException
	 *             If an IO Error occurs.
	 * 
	 */
	public void breakIntoRecords(int lengthOfRecord,
			RecordList recordIndex) throws IOException {
		// the PPT file contains one big record

		// i just created this record which contains all the valid ppt file data
		if (!this.readBlockData()) {
			throw new IOException();
		}
		Record record = new Record();
		record.sectionOffset_ = 0;
		record.size = char_counter;
		recordIndex.addRecord(record);
		return;
	}

	/**
	 * This method creates the <CODE>DocContents</CODE> object associated with
	 * this Filter.
	 * 
	 * @return An object containing an extract from the <CODE>Record</CODE>
	 *         associated with this PowerPoint file.
	 * 
	 * @throws IOException
	 *             if there's an io error
	 * 
	 * @see DocContents
	 */
	public DocContents getContents() throws IOException {
		myDocContents_.clear();
		int i = 0;

		// Text of more than 100 chars has its first 50 skipped in the extract.
		if (char_counter > 100) {
			i = 50;
		}

		for (; (i < ServerProperties.getCONTENTLength())
				&& char_counter > i; i++) {

			myDocContents_.appendContents(char_buffer[i]);
		}

		StringTokenizer strTok = new StringTokenizer(url_.getFile(), "\\/");

		String tok = url_.getFile();

		// The title is the last path segment split on '/' or '\': "/docs/a/talk.ppt" gives
		// "talk.ppt".
		while (strTok.hasMoreTokens()) {
			tok = strTok.nextToken();
		}

		myDocContents_.setTitle(tok);

		return myDocContents_;
	}

	/**
	 * private method to read one single character from the Document
	 */
	private char getByte() {
		// Anything neither alphanumeric nor indexable is returned as a space, so it acts as a
		// separator.
		char ch = char_buffer[characterPointer++];
		if (NRUtilities.isAlnum(ch) || NRUtilities.isIndexable(ch)) {
			return ch;
		}

		return ' ';
	}

	/**
	 * 
	 * private method to read a specific number of bytes from the Document
	 */
	private int readBytes(byte[] buff, int start, int length)
			throws IOException {
		for (int i = start; i < (length + start); i++) {

			buff[i] = (byte) (0xFF & ((byte) doc_.readByte()));
		}
		return length;
	}

	/**
	 * Little-endian: bytes 01 02 03 04 give 0x04030201. A long holds it without sign extension.
	 */
	private long ulReadLong(int offset) throws IOException {

		byte longVal[] = new byte[4];
		doc_.setPosition(offset);
		readBytes(longVal, 0, 4);
		long a = (long) (0xFF & (int) longVal[3]);
		long b = (long) (0xFF & (int) longVal[2]);
		long c = (long) (0xFF & (int) longVal[1]);
		long d = (long) (0xFF & (int) longVal[0]);

		long val = 0;
		val = (a << 24) | (b << 16) | (c << 8) | d;
		return val;
	}

	/**
	 * Little-endian: bytes 34 12 give 0x1234.
	 */
	private long ulReadWord(int offset) throws IOException {
		byte wordVal[] = new byte[2];
		doc_.setPosition(offset);
		int readCount = readBytes(wordVal, 0, 2);

		if (readCount != 2)
			return -1;
		long a = (long) (0xFF & (int) wordVal[1]);
		a = a << 8;
		long b = (long) (0xFF & (int) wordVal[0]);

		long val = 0;
		val = a | b;

		return val;
	}

	// main function to read the ppt file and
	// this initiate the parsing
	private boolean readBlockData() throws IOException {
		// we need to find out wich big and small blocks we must read-in

		long fileSize = doc_.getDocumentSize();
		// calculate BBD-info
		int lMaxBlock = (int) fileSize / 512 - 2; /*
													 * because of the file
													 * header
													 */
		int tBBDLen = lMaxBlock + 1;

		// get root PPS-pointer
		int tNumBbdBlocks = (int) ulReadLong(44);
		int iRootStartblock = (int) ulReadLong(48);

		// get SBD-info
		int iSbdStartblock = (int) ulReadLong(60);

		// get SBL-info
		// iSBLstartblock pointes to one block before the real block list!
		int iSBLstartblock = (int) ulReadLong((iRootStartblock + 1) * 512 + 116);
		// Reads the start and size fields of the first directory entry, the same offsets 116 and
		// 120 that bGetPPS uses. A size of 6400 gives 6400 / 64 - 1 = 99 and tSBDLen 100.
		int iMaxSmallBlock = (int) (ulReadLong((iRootStartblock + 1) * 512 + 120) / 64) - 1;

		int tSBDLen = iMaxSmallBlock + 1;

		// Rejects negative lengths and depots larger than the file could hold, before any array is
		// sized from them.
		if (tBBDLen < 0 || tNumBbdBlocks < 0 || tNumBbdBlocks > tBBDLen
				|| tSBDLen < 0 || tSBDLen > fileSize / 64) {
			return false;
		}

		// read in the big block depot list from the header
		int[] aiBbdList = new int[tNumBbdBlocks];
		int[] aiBBD = new int[tBBDLen];
		int iXbbdBlock = (int) ulReadLong(68);
		for (int i = 0; i < tNumBbdBlocks; i++) {
			// The header holds the first 109 big block depot block numbers as consecutive 4-byte
			// values from offset 76. Further ones are in the extended depot chain, 127 per block.
			if (i < 109) {
				aiBbdList[i] = (int) ulReadLong(76 + 4 * i);
			} else {
				int j = (i - 109) % 127;
				if (j == 0 && i > 109) {
					iXbbdBlock = (int) ulReadLong((iXbbdBlock + 1) * 512 + 508);
				}
				aiBbdList[i] = (int) ulReadLong((iXbbdBlock + 1) * 512 + 4 * j);
			}
		}
		if (!bGetBBD(aiBbdList, tNumBbdBlocks, aiBBD, tBBDLen)) {
			return false;
		}
		//
		// get SBD-block list
		//
		// read-in SBD-block list
		int[] aiSbdList = new int[tBBDLen];

		// SBD-block list as array, not only blocknumbers
		int[] aiSBD = new int[tSBDLen];

		int iTmp = iSbdStartblock;
		// isBlock stops at negative or out-of-range entries. The tBBDLen bound stops a cyclic
		// chain from looping forever.
		for (int i = 0; i < tBBDLen && isBlock(iTmp, aiBBD); i++, iTmp = aiBBD[iTmp]) {
			aiSbdList[i] = iTmp;
		}

		if (!bGetSBD(aiSbdList, tBBDLen, aiSBD, tSBDLen)) {
			return false;
		}

		// get PPS-block list

		int tRootListLen = 0;
		iTmp = iRootStartblock;
		// First pass only counts the chain, so aiRootList can be sized exactly before the second
		// pass fills it.
		for (; tRootListLen < tBBDLen && isBlock(iTmp, aiBBD); tRootListLen++, iTmp = aiBBD[iTmp]) {
			;
		}

		// PPS-block list as array, not only blocknumbers
		int[] aiRootList = new int[tRootListLen];

		iTmp = iRootStartblock;
		for (int i = 0; i < tBBDLen && isBlock(iTmp, aiBBD); i++, iTmp = aiBBD[iTmp]) {
			aiRootList[i] = iTmp;
		}

		// make aPPT_list
		pps_list = new pps_entry[tRootListLen * 512 / 128];
		for (int val = 0; val < tRootListLen * 512 / 128; val++)
			pps_list[val] = new pps_entry();

		// read PPS-blocks
		if (!bGetPPS(aiRootList, tRootListLen)) {
			return false;
		}

		if (!bCreateSmallBlockList(iSBLstartblock, aiBBD, tBBDLen)) {
			return false;
		}

		// these variables contain the first block and size
		// of the wordbuffer in new (95 and up) ppt files
		int pps_start = 0;
		int pps_size = 0;
		boolean ppt_95 = false;
		boolean small_file = false;

		// find the block and size of data
		for (int val = 0; val < tRootListLen * 512 / 128; val++) {
			String ppsName = new String(pps_list[val].name);
			if (ppsName.startsWith("PowerPoint Document")) {
				pps_start = (int) pps_list[val].start;
				pps_size = (int) pps_list[val].size;
			} else if (ppsName.startsWith("Text_Content")) {
				pps_start = (int) pps_list[val].start;
				pps_size = (int) pps_list[val].size;
				ppt_95 = true;
				break;
			}
		}

		// Bounds the stream size by the file size before it sizes three buffers.
		if (pps_size < 0 || pps_size > fileSize) {
			return false;
		}

		char_buffer = new char[pps_size];
		working_buffer = new char[pps_size];

		int BlockSize;
		int[] Depot;
		// Streams of 4096 bytes or more are read in 512-byte units through the big block depot.
		// Smaller ones are read in 64-byte units through the small block depot.
		if (pps_size >= 4096) {
			BlockSize = 512;
			Depot = aiBBD;
		} else {
			BlockSize = 64;
			Depot = aiSBD;
			small_file = true;
		}

		byte[] buffer = new byte[pps_size];
		int bytes_to_read;
		int FilePos;
		int pointer = 0;
		int original_pps_size = pps_size;

		// follow the block chain (-2 marks its end) and read the stream
		for (int val = 0; (val < Depot.length) && isBlock(pps_start, Depot); val++) {
			FilePos = (int) lDepotOffset(pps_start, BlockSize);
			bytes_to_read = Math.min(BlockSize, pps_size);

			doc_.setPosition(FilePos);
			readBytes(buffer, pointer, bytes_to_read);

			pointer += bytes_to_read;
			// skip unused (-1) and special (-3) block entries
			while (pps_start < Depot.length
					&& (Depot[pps_start] == -1 || Depot[pps_start] == -3)) {
				pps_start++;
			}
			// A position past the depot end is turned into -2, which ends the loop.
			pps_start = (pps_start < Depot.length) ? Depot[pps_start] : -2;
			pps_size -= Math.min(BlockSize, pps_size);

			// Stops after the declared size even if the chain continues.
			if (pps_size == 0)
				pps_start = -2;
		}

		if (!ppt_95) {
			// modify the file
			dump_file(buffer, original_pps_size, small_file);
		} else {
			// For "Text_Content" each byte becomes one char, with no record parsing. char_counter
			// is expected to start at 0.
			while (char_counter < original_pps_size) {
				char_buffer[char_counter] = (char) buffer[char_counter];
				char_counter++;
			}
		}

		return true;
	}

	/**
	 * <br>
	 * 
	 * This method Reads in the PPS_list and saves the entries <br>
	 * into the array PPS_list[]
	 * 
	 * @param aiRootList
	 *            Array.
	 * @param tRootListLen
	 *            Length of aiRootList
	 * 
	 */
	private boolean bGetPPS(int[] aiRootList, int tRootListLen)
			throws IOException {
		byte[] aucBytes = new byte[128];
		// ppt/doc files must be in OLE format
		int tNbrOfPPS = tRootListLen * 512 / 128;
		for (int iIndex = 0; iIndex < tNbrOfPPS; iIndex++) {
			int iTmp = iIndex * 128;
			int iStartBlock = iTmp / 512;
			int iOffset = iTmp % 512;
			int lBegin = (aiRootList[iStartBlock] + 1) * 512 + iOffset;
			doc_.setPosition(lBegin);
			readBytes(aucBytes, 0, 128);

			// The name is capped at 64 bytes. Every second byte (the low byte of each 16-bit unit)
			// is kept, so at most 32 chars land in name[32].
			int iNameSize = Math.min(usGetWord(64, aucBytes), 64);
			byte[] szName = new byte[iNameSize];

			int i = 0;
			for (int j = 0; i < iNameSize; i += 2) {
				pps_list[iIndex].name[j] = (char) aucBytes[i];
				j++;
			}
			String name = new String(pps_list[iIndex].name);
			pps_list[iIndex].type = aucBytes[66];
			pps_list[iIndex].next = ulGetLong(72, aucBytes);
			pps_list[iIndex].dir = ulGetLong(76, aucBytes);

			pps_list[iIndex].start = ulGetLong(116, aucBytes);
			pps_list[iIndex].size = ulGetLong(120, aucBytes);

			pps_list[iIndex].seconds1 = ulGetLong(100, aucBytes);
			pps_list[iIndex].seconds2 = ulGetLong(108, aucBytes);
			pps_list[iIndex].days1 = ulGetLong(104, aucBytes);
			pps_list[iIndex].days2 = ulGetLong(112, aucBytes);
		}
		return true;
	}

	/**
	 * <br>
	 * 
	 * This method reads an array of block numbers from the doc file and <br>
	 * follows the block list. The block numbers that are found are put <br>
	 * into an array.
	 * 
	 * @param aiDepot
	 *            List of block numbers.
	 * @param tDepotLen
	 *            Length of aiDepot.
	 * @param aiSBD
	 *            Contains block numbers for some block list.
	 * @param tSBDLen
	 *            Length of aiSBD.
	 * @return True if blocks were read.
	 * @throws IOException
	 */
	private boolean bGetSBD(int[] aiDepot, int tDepotLen, int[] aiSBD,
			int tSBDLen) throws IOException {
		int iIndex = 0;
		int tIndex = 0;

		for (int tToGo = tSBDLen; iIndex < tDepotLen && tToGo != 0; iIndex++) {
			int lBegin = (aiDepot[iIndex] + 1) * 512;
			int tDone = tReadBlockIndices(aiSBD, tToGo, lBegin, tIndex);
			if (tDone == 0) {
				return false;
			}
			tIndex += tDone;
			tToGo -= tDone;
		}
		return true;
	}

	/**
	 * <br>
	 * 
	 * This method reads an array of block numbers from the doc file and <br>
	 * follows the block list. The block numbers that are found are put <br>
	 * into an array aiBBD[].
	 * 
	 * @param aiDepot
	 *            List of block numbers.
	 * @param tDepotLen
	 *            Length of aiDepot.
	 * @param aiBBD
	 *            Contains block numbers for some block list.
	 * @param tBBDLen
	 *            Length of aiBBD.
	 * @return True if blocks were read.
	 */
	private boolean bGetBBD(int[] aiDepot, int tDepotLen, int[] aiBBD,
			int tBBDLen) throws IOException {
		int iIndex = 0;
		int tIndex = 0;

		for (int tToGo = tBBDLen; iIndex < tDepotLen && tToGo != 0; iIndex++) {
			int lBegin = (aiDepot[iIndex] + 1) * 512;
			int tDone = tReadBlockIndices(aiBBD, tToGo, lBegin, tIndex);
			if (tDone == 0) {
				return false;
			}
			tIndex += tDone;
			tToGo -= tDone;
		}
		return true;
	}

	private int tReadBlockIndices(int[] aiBlockDepot, int tMaxRec, int lOffset,
			int tIndex) throws IOException {
		byte[] aucBytes = new byte[512];

		doc_.setPosition(lOffset);
		readBytes(aucBytes, 0, 512);

		// One 512-byte block holds at most 128 four-byte indices. A request for 300 is filled as
		// 128, 128, 44.
		int tDone = Math.min(tMaxRec, 128);
		for (int iIndex = 0; iIndex < tDone; iIndex++) {
			aiBlockDepot[iIndex + tIndex] = (int) (ulGetLong(4 * iIndex,
					aucBytes));
		}
		return tDone;
	}

	private boolean bReadBuffer(int iStartBlock, int[] aiBlockDepot,
			int tBlockDepotLen, int tBlockSize, byte[] aucBuffer, int tOffset,
			int tToRead) throws IOException {
		int tIndex = 0;
		int iBlock = iStartBlock;
		int iIndex = iBlock;

		while (isBlock(iIndex, aiBlockDepot) && tToRead != 0) {
			// Whole blocks inside tOffset are skipped. With an offset of 1000 and a block size of
			// 512, one block is skipped and reading starts 488 bytes into the next.
			if (tOffset >= tBlockSize) {
				tOffset -= tBlockSize;
			} else {
				long lBegin = lDepotOffset(iIndex, tBlockSize) + tOffset;
				int tLen = Math.min(tBlockSize - tOffset, tToRead);
				tOffset = 0;
				doc_.setPosition((int) lBegin);

				readBytes(aucBuffer, tIndex, tLen);
				tIndex += tLen;
				tToRead -= tLen;
			}
			iIndex = aiBlockDepot[iIndex];
		}

		return true;
	}

	/**
	 * @param iStartblock
	 *            Startblock.
	 * @param aiBBD
	 *            aiBBD
	 * @param tBBDLen
	 *            aiDepot Length.
	 */
	private boolean bCreateSmallBlockList(int iStartblock, int[] aiBBD,
			int tBBDLen) {
		int iTmp = iStartblock;
		int iSmallBlockListLen = 0;

		// find out length of small-block list
		for (; iSmallBlockListLen < tBBDLen && isBlock(iTmp, aiBBD); iSmallBlockListLen++, iTmp = aiBBD[iTmp]) {
			;
		}

		// allocate
		if (iSmallBlockListLen <= 0) {
			// An empty chain is not an error. The list is left null.
			aiSmallBlockList = null;
			iSmallBlockListLen = 0;
			return true;
		}

		aiSmallBlockList = new int[iSmallBlockListLen];
		// copy
		iTmp = iStartblock;
		for (int iIndex = 0; iIndex < tBBDLen && isBlock(iTmp, aiBBD); iIndex++, iTmp = aiBBD[iTmp]) {
			aiSmallBlockList[iIndex] = iTmp;
		}

		return true;
	}

	/**
	 * <br>
	 * 
	 * Computes the file offset of a small (64) or big (512) block.
	 * 
	 * @param iIndex
	 *            block index
	 * @param tBlockSize
	 *            Block size.
	 * @return the file offset, or 0 for an unknown block size.
	 */
	private long lDepotOffset(int iIndex, int tBlockSize) {
		long lDepotOffset = 0;

		final int SIZE_RATIO = 8; /* ratio 512/64 */

		switch (tBlockSize) {
		case 64:
			// Eight small blocks fit in one big block. Index 10 gives big block
			// aiSmallBlockList[1] and slot 2. If that entry is 5, the offset is ((5 + 1) * 8 + 2)
			// * 64 = 3200.
			int iTmp1 = iIndex / SIZE_RATIO;
			int iTmp2 = iIndex % SIZE_RATIO;

			lDepotOffset = (((long) aiSmallBlockList[iTmp1] + 1) * SIZE_RATIO + iTmp2) * 64;
			break;
		case 512:
			// Index 3 gives (3 + 1) * 512 = 2048, past the header block.
			lDepotOffset = ((long) (iIndex) + 1) * 512;
			break;
		}
		return lDepotOffset;
	}

	/**
	 * function reads the next long from the byte array
	 * 
	 * @param offset
	 *            position in the array
	 * @param buffer
	 *            containing the bytes
	 * @return the long value
	 */
	private long ulGetLong(int offset, byte[] buffer) {
		long a = (long) (0xFF & (int) buffer[offset + 3]);
		long b = (long) (0xFF & (int) buffer[offset + 2]);
		long c = (long) (0xFF & (int) buffer[offset + 1]);
		long d = (long) (0xFF & (int) buffer[offset + 0]);

		long e = 0;
		e = (a << 24) | (b << 16) | (c << 8) | d;

		return e;
	}

	/**
	 * function reads the next int from the byte array
	 * 
	 * @param offset
	 *            position in the array
	 * @param buffer
	 *            containing the bytes
	 * @return the int value
	 */
	private int usGetWord(int offset, byte[] buffer) {
		int a = (int) (0xFF & (int) buffer[offset + 1]);
		int b = (int) (0xFF & (int) buffer[offset + 0]);

		int c = 0;

		c = (a << 8) | b;
		return c;
	}

	/**
	 * function reads the next byte from the byte array
	 * 
	 * @param offset
	 *            position in the array
	 * @param buffer
	 *            containing the bytes
	 * @return the int value
	 */
	private int ucGetByte(int offset, byte[] buffer) {
		int a = (int) (0xFF & (int) buffer[offset]);

		return a;
	}

	/**
	 * Negative chain markers and indices beyond the depot both end a chain.
	 */
	private static boolean isBlock(int iBlock, int[] aiDepot) {
		return iBlock >= 0 && iBlock < aiDepot.length;
	}

	private void appendChar(char c) {
		if (char_counter >= char_buffer.length) {
			// Grows to 2n + 16, so an empty buffer becomes 16.
			char_buffer = Arrays.copyOf(char_buffer, char_buffer.length * 2 + 16);
		}
		char_buffer[char_counter++] = c;
	}

	/* Document contents */

	/**
	 * This function attempts to dump all of the text from the Powerpoint
	 * document into a String each container needs to be processed accordingly,
	 * see atom_processor() for an example
	 * 
	 */

	void dump_file(byte[] buffer, int size, boolean small) {

		long version = 0;
		long instance = 0;
		long type = 0;
		long length = 0;
		long target = 0;
		long count = 0;
		int counter = 0;

		long buf = 0;

		// Each record has an 8-byte header: bytes 0-1 hold the version in the low 4 bits and the
		// instance above it, bytes 2-3 the type, and bytes 4-7 the length. An atom of length 3
		// uses counts 0-7 for the header and 8-10 for the payload, then count returns to 0 at 10
		// == 3 + 7.
		while (counter < size) {

			buf = (long) (0xFF & (int) buffer[counter++]);
			if (count == 0) {
				instance = buf;
				type = 0;
				length = 0;
				// Placeholder until the length arrives at count 7. It keeps a stale target from
				// the previous record from ending this header early.
				target = 80;
			} else if (count == 1) {
				instance |= (buf << 8);
				version = (long) (instance & 0x0F);
				instance >>= 4;
			} else if (count == 2)
				type = buf;
			else if (count == 3)
				type |= ((long) (buf << 8) & 0x0FFF);
			else if (count == 4)
				length = buf;
			else if (count == 5)
				length |= (buf << 8);
			else if (count == 6)
				length |= (buf << 16);
			else if (count == 7) {
				length |= (buf << 24);
				target = length;
				// For a container, count goes to -1 and then 0 after the increment. Its body is
				// then parsed as a run of nested records, not as payload.
				if (version == 0x0F) { // version 0x0F marks a container
					container_processor(type);
					count = -1;
				}
			}
			if (count > 7)
				atom_processor(type, (count - 8), (target - 1), buf, small);
			if (count == (target + 7)) {
				count = 0;
				continue;
			}

			count++;
		}

	} // end function dump_file

	/**
	 * container_processor and atom_processor return text from the file to
	 * dump_file()
	 * 
	 * 
	 */
	private void container_processor(long type) {
		// Type 1006 containers after the first are separated by a space.
		if (type == 1006) {
			if (past_first_slide != 0) {
				appendChar(' ');
			} else
				past_first_slide = 1;
		}

		switch ((int) type) {
		case 13:
			if (last_container == 17)
				output_this_container = 0;
			else
				output_this_container = 1;

			break;
		case 4080:
			output_this_container = 1;
			break;
		default:
			output_this_container = 0;
			break;
		}

		last_container = type;
	}

	private void atom_processor(long type, long count, long buf_last,
			long data, boolean small) {

		if (count == 0)
			buf_idx = 0;

		if (buf_idx >= TEMP_BUFFERSIZE) {
			return;
		}

		// Small streams skip record types: every whitespace or printable ASCII byte is appended as
		// it comes.
		if (small) {
			char c = (char) ((int) data);
			if (Character.isWhitespace(c) || (c >= 0x20 && c <= 0x7E))
				appendChar(c);
			return;
		}

		switch ((int) type) {
		case 4000:
			// Payload bytes are collected until the last one. The assembled text then goes out as
			// 16-bit units, followed by a space.
			working_buffer[buf_idx++] = (char) ((int) data);
			if (count == buf_last) {
				working_buffer[buf_idx++] = '\0';
				print_unicode(working_buffer, buf_idx);
				appendChar(' ');
			}
			break;
		case 4008:
			working_buffer[buf_idx++] = (char) ((int) data);
			if (count == buf_last) {
				working_buffer[buf_idx++] = '\0';
				int i = 0;
				// Each byte is one char here, and carriage return (0x0D) becomes a space.
				for (i = 0; i < buf_idx; i++) {
					if (working_buffer[i] == 0x0D)
						appendChar(' ');
					else
						appendChar(working_buffer[i]);
				}
				appendChar(' ');
			}
			break;

		case 4026:

			working_buffer[buf_idx++] = (char) ((int) data);
			if (count == buf_last) {
				working_buffer[buf_idx++] = '\0';
				print_unicode(working_buffer, buf_idx);
				appendChar(' ');
			}
			break;
		}
	}

	private void print_unicode(char[] ucs, int len) {

		int i = 0;
		while (i < len) {

			// Two chars form one little-endian unit: 0x41, 0x00 gives 0x41 ('A').
			int val = 0xFF & ((int) ucs[i + 1]);

			int printable = ((int) ucs[i]) | (val << 8);
			print_utf8(printable);
			i += 2;
		}

	} // End function print_unicode()

	/**
	 * Emits UTF-8 byte values as separate chars. 0xE9 becomes 0xC3, 0xA9. Zero, as from the
	 * terminator, is dropped.
	 */
	private void print_utf8(int c) {
		if (c == 0)
			return;

		if (c < 0x80) {

			appendChar((char) c);

		} else if (c < 0x800) {
			appendChar((char) (0xC0 | (c >> 6)));
			put_utf8((char) (c));
		} else {
			appendChar((char) (0xE0 | (c >> 12)));
			put_utf8((char) (c >> 6));
			put_utf8((char) (c));
		}

	} // end function print_utf8()

	private void put_utf8(char c) {
		appendChar((char) (0x80 | (((short) c) & 0x3F)));
	}

	private static int TEMP_BUFFERSIZE = 8192;

	private char[] working_buffer;

	private int buf_idx;

	private int past_first_slide;

	private pps_entry[] pps_list;

	private long output_this_container = 0;
	private long last_container = 0;

	private char[] char_buffer;

	private int char_counter = 0;

}
