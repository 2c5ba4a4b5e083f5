/*
 * Extracts the workbook stream of an Excel file stored as an OLE compound document and serves it
 * as whitespace-separated tokens. breakIntoRecords calls readBlockData, which reads header fields
 * at fixed offsets, loads the big and small block depots and the directory chain, and decodes each
 * 128-byte directory entry into pps_list. It then follows the chain of the last entry whose name
 * starts with "Workbook" or "Book" and widens those bytes into char_buffer through dump_file.
 * getToken walks char_buffer with characterPointer, so a document must be opened and broken into
 * records before tokens are read.
 */
package itm.nr.parse;

import itm.nr.util.DocContents;
import itm.nr.util.Fields;
import itm.nr.util.NRUtilities;
import itm.nr.util.Record;

import java.io.EOFException;
import java.io.IOException;
import java.util.StringTokenizer;

/*******************************************************
 * Parser for Excel files stored in an OLE compound document.
 */
public class EXCELParser extends GenericParser
{
	/**
	 * @param fieldsObject
	 */
	public EXCELParser(Fields fieldsObject)
	{
		super(fieldsObject);

	
	}

/*******************************************************
 * Entry of the compound document's property storage list
 */
class pps_entry
	{
		/**
		 * This is the name of the PPS entry
		 */
		char[] name = new char[32];
		/**
		 * Offsets within the raw entry: type at 66, next at 72, dir at 76, start at 116 and size
		 * at 120.
		 */
		byte type;

		long size;

		long next;

		long dir;

		int level;

		long seconds1;

		long seconds2;

		long days1;

		long days2;

		long start;
		}

	/*******************************************************
	*
	* Returns the next whitespace-separated token of the
	* extracted character buffer.
	*
	* @exception IOException
	*/
	public StringBuffer getToken() throws IOException
	{
		// Initialize String
		token_.setLength(0);

		// Bail when the whole buffer has been consumed
		if (characterPointer >= char_counter)
			{
			// An empty token is returned once every character of the buffer has been consumed.
			return token_;
			}

		// Work with a char
		char ch=' ';

		// Get token
		try
		{
		// Skip whitespace
		while (((Character.isWhitespace((ch = getByte()))) && (characterPointer < char_counter)) )
		{
		}

		// Read until we reach whitespace
		while ((!Character.isWhitespace(ch)) && (characterPointer < char_counter))
		{
			// Characters past the 62nd are still consumed but dropped, so a longer run is cut to
			// its first 62 characters.
			if (token_.length() < 62)
			{
				token_.append(ch);
			}

			ch = getByte();
		}
	}
	catch (Throwable e)
	{
		// Any exception ends the token; if the pointer had reached the end, the last character
		// read is kept before the partial token is returned.
		if  (characterPointer  == char_counter)
		{
			if ( (!Character.isWhitespace(ch)) && (token_.length() < 62))
			{
				token_.append(ch);
			}
		}

		return token_;
	}



		// The read loop stops once the pointer reaches char_counter, before the last character
		// read is appended. For the buffer "ab", 'a' is appended in the loop, 'b' is read with the
		// pointer at 2, and 'b' is appended here.
		if  (characterPointer  == char_counter)
			{
			if ( (!Character.isWhitespace(ch)) && (token_.length() < 62))
			 {
				token_.append(ch);
			}
		}

		//completed token.
		return token_;
	}

	/*******************************************************
	* Reads the workbook stream and registers it as a
	* single record.
	*
	* @exception IOException
	*/

	public void breakIntoRecords(int recordDefinition, RecordList rl)
		throws IOException
	{
		//get the data
		if (!readBlockData())
		{
			// Thrown with no message when readBlockData rejects the header, a block chain or the
			// stream size.
			throw new IOException();
		}

		//need to create the Record must also set up sectionOffset_ and size
                Record rec = new Record();
                // The whole extracted stream, from offset 0 over char_counter characters, becomes
                // one record whatever recordDefinition says.
                rec.sectionOffset_ = 0;
                rec.size = char_counter;
		rl.addRecord(rec);
	}


	/*******************************************************
	 * Returns the document contents, titled with the file name.
	 *
	 * @exception IOException
	 */
	public DocContents getContents() throws IOException
	{
		// myDocContents_ is static in GenericParser, so this clears the contents shared by every
		// parser instance.
		myDocContents_.clear();

		// The title is the last path segment split on '/' or '\'; "/docs/report.xls" gives
		// "report.xls".
		StringTokenizer strTok = new StringTokenizer(url_.getFile(),"\\/");
		String tok = url_.getFile();
		while(strTok.hasMoreTokens())
			tok = strTok.nextToken();
		myDocContents_.setTitle(tok);

		return myDocContents_;
	}

	/*******************************************************
	 * Returns the next buffered character, or a blank
	 * when it is not indexable.
	 *
	 * @exception IOException
	 */
	private char getByte() throws IOException, EOFException
	{

		// characterPointer advances even when the character is blanked; characters that are
		// neither alphanumeric nor indexable become a space and so split tokens.
		char ch =  char_buffer[ characterPointer ++ ];

		if (!NRUtilities.isAlnum(ch)  && (!NRUtilities.isIndexable(ch)))
		        { return ' ';   }

			return ch;
	}

	/**
	 * Fills buff[start] through buff[start+length-1] from the reader's current position, one
	 * readByte per byte, and reports length as the count.
	 */
	private int readBytes(byte[] buff, int start, int length) throws IOException {

		for (int i = start; i < length + start; i++) {
			buff[i] = (byte) (0xFF & doc_.readByte());
		}

		return length;
	}


	/**
	 * Seeks to an absolute file offset and decodes four bytes little-endian; callers cast the
	 * result to int, so 0xFFFFFFFE becomes the -2 chain end marker.
	 */
	private long ulReadLong( int offset ) throws IOException {

		byte [] longVal = new byte[4];

		doc_.setPosition( offset );

		readBytes( longVal, 0, 4 );

		long byte3 = 0xFF & longVal[3];
		long byte2 = 0xFF & longVal[2];
		long byte1 = 0xFF & longVal[1];
		long byte0 = 0xFF & longVal[0];

		long val = 0;

		val = (byte3 << 24) | (byte2 << 16) | (byte1 << 8) | (byte0);

		return val;
	}



	/**
	 * Seeks to offset and decodes two bytes little-endian: bytes 0x34 0x12 give 0x1234.
	 */
	private long ulReadWord( int offset ) throws IOException {

		byte [] wordVal = new byte[2];

		doc_.setPosition( offset );

		int readCount = readBytes( wordVal, 0, 2 );

		if( readCount != 2 ) return -1;

		long high = 0xFF & wordVal[1];

		high = high << 8;

		long low = 0xFF & wordVal[0];

		long val = 0;

		val = high | low;

		return val;
	}




	// Reads the block depots and the directory of the compound
	// document, then extracts the "Workbook"/"Book" stream.
	private boolean readBlockData() throws IOException {

		long fileSize = doc_.getDocumentSize();

		// Block n starts at (n+1)*512, after the 512-byte header, so a 5120-byte file gives 10-2 =
		// 8 as the highest block index and tBBDLen = 9.
		int lMaxBlock = ((( (int) fileSize) / 512) - 2);
		int tBBDLen;

		// Header fields: the count of depot blocks is at 44, the first directory block at 48 and
		// the first small-depot block at 60.
		int tNumBbdBlocks = (int) ulReadLong( 44 );

		int iRootStartblock = (int) ulReadLong( 48 );
		int iSbdStartblock = (int) ulReadLong( 60 );
		if ( ( lMaxBlock < 0 ) || ( iRootStartblock < 0 ) || ( iRootStartblock > lMaxBlock ) ) return false;
		if ( ( tNumBbdBlocks < 0 ) || ( tNumBbdBlocks > lMaxBlock + 1 ) ) return false;
		// The root entry opens the root block; its start field (116) begins the small-block
		// container chain, and its size (120) divided by 64 gives the small-block count, so 4096
		// gives iMaxSmallBlock 63.
		int iSBLstartblock = (int) ulReadLong( (iRootStartblock + 1) * 512 + 116 );
		int iMaxSmallBlock = (int)((ulReadLong( (iRootStartblock + 1) * 512 + 120 ) / 64) - 1);

		tBBDLen =  lMaxBlock  + 1;
		int tSBDLen =   iMaxSmallBlock + 1;
		// Each big block holds eight 64-byte small blocks, so more than tBBDLen*8 small blocks
		// cannot fit in the file.
		if ( ( tSBDLen < 0 ) || ( tSBDLen > tBBDLen * 8 ) ) return false;

		int[] aiBbdList = new int [tNumBbdBlocks];
		int[] aiBBD       = new int [tBBDLen];
		int[] aiSbdList = new int [tBBDLen];
		int[] aiSBD       = new int [tSBDLen];
		int[] aiRootList;

		for (int i = 0; i < tNumBbdBlocks; i++) {
			// The indices of the depot blocks are listed in the header from offset 76, four bytes
			// apiece.
			aiBbdList[ i ] = (int) ulReadLong( 76 + (i * 4) );
		}

		if( !bGetBBD(aiBbdList, tNumBbdBlocks, aiBBD, tBBDLen )) return false;



		int iTmp = iSbdStartblock;

		// Walks the small-depot chain through the big depot until the -2 marker, rejecting any
		// index outside the depot.
		for (int i = 0; ((i < tBBDLen) && (iTmp != -2)); i++, iTmp = aiBBD[iTmp]) {
			if ( ( iTmp < 0 ) || ( iTmp >= tBBDLen ) ) return false;
			aiSbdList[ i ] = iTmp;
		}

		if( !bGetSBD( aiSbdList, tBBDLen, aiSBD, tSBDLen ) ) return false;

		//  Get the root list
		int tRootListLen = 0;

		// The first pass only counts the directory chain so aiRootList can be sized exactly; the
		// next loop refills it along the same links.
		for (iTmp= iRootStartblock; ((tRootListLen < tBBDLen) && (iTmp != -2)); tRootListLen++, iTmp = aiBBD[iTmp]) {
			if ( ( iTmp < 0 ) || ( iTmp >= tBBDLen ) ) return false;
		}


		aiRootList = new int[ tRootListLen ];

		iTmp = iRootStartblock;
		for (int i = 0; ((i < tBBDLen) && (iTmp != -2)); i++, iTmp = aiBBD[iTmp]) {
			aiRootList[ i ] = iTmp;
		}

		// Four 128-byte entries fit in each 512-byte block, so two directory blocks give eight
		// entries.
		pps_list = new pps_entry[ tRootListLen * 512/ 128];
		for( int index = 0; index < tRootListLen * 512 / 128; index ++ )
			pps_list[index] = new pps_entry();

		if ( !bGetPPS( aiRootList, tRootListLen ) ) return false;


		if ( !bCreateSmallBlockList( iSBLstartblock, aiBBD, tBBDLen ) ) return false;

		int pps_start = 0;
		int pps_size = 0;

		for( int index = 0; index < tRootListLen * 512 / 128; index++ ) {

			String ppsName = new String ( pps_list[ index ].name );

			// The loop does not stop at a match, so the last matching entry supplies start and
			// size.
			if( ( ppsName.startsWith("Workbook") ) || ( ppsName.startsWith("Book") ) ) {

				pps_start = (int) pps_list[ index ].start;
				pps_size = (int) pps_list[ index ].size;
			}
		}

		// A negative size, such as a stored value above 0x7FFFFFFF cast to int, or one larger than
		// the file rejects the document before buffers are allocated.
		if ( ( pps_size < 0 ) || ( pps_size > fileSize ) ) return false;

		char_buffer = new char[pps_size];

		// Streams of 4096 bytes or more live in big blocks, smaller ones in small blocks
		int BlockSize;
		int[] Depot;
		if ( pps_size >= 0x1000 )
		{
			BlockSize = 512;
			Depot = aiBBD;
		}
		else
		{
			BlockSize = 64 ;
			Depot = aiSBD;
		}

		byte[] buffer = new byte[pps_size];


		int pointer = 0;
		int original_pps_size = pps_size;

		// At most Depot.length blocks are followed, which bounds the walk even when the links form
		// a cycle.
		for( int index = 0 ; index < Depot.length ; index++ ) {

			if( pps_start == -2 ) break;

			if( ( pps_start < 0 ) || ( pps_start >= Depot.length ) ) return false;

			// For 64-byte blocks this goes through aiSmallBlockList, so bCreateSmallBlockList must
			// have run first.
			int FilePos = (int) lDepotOffset(pps_start, BlockSize);

			// Only the remainder is read from the last block: a 1000-byte stream in 64-byte blocks
			// reads fifteen full blocks (960 bytes) and then 40.
			int bytes_to_read = (int) Math.min(BlockSize, pps_size);

			doc_.setPosition( FilePos );

			readBytes( buffer, pointer, bytes_to_read );

			pointer += bytes_to_read;

			while ((pps_start < Depot.length) && ((Depot[pps_start] == -1) || ( Depot[pps_start] == -3)) )  pps_start++;

			if( pps_start >= Depot.length ) return false;

			pps_start = Depot[pps_start];

			pps_size -= Math.min(BlockSize, pps_size);

			// Once every byte has been read the chain is treated as ended, whatever the depot
			// links to next.
			if( pps_size == 0 ) pps_start = -2;

		}

		// dump_file appends from char_counter, and breakIntoRecords records that counter as the
		// size.
		dump_file( buffer, original_pps_size );

		return true;
	}




	private boolean bGetPPS(int[] aiRootList, int tRootListLen)
		throws IOException {

		byte[] aucBytes = new byte[128];

		int	iIndex,
			iStartBlock,
			iOffset,
			iTmp,
			lBegin,
			tNbrOfPPS;

		tNbrOfPPS = tRootListLen * 512 / 128;


		for (iIndex = 0; iIndex < tNbrOfPPS; iIndex++) {
			// Entry i lies at byte i*128 of the directory chain, so entry 5 is in chain block 1 at
			// offset 128.
			iTmp = iIndex * 128;
			iStartBlock = iTmp / 512;
			iOffset     = iTmp % 512;

			lBegin = (aiRootList[iStartBlock] + 1) * 512 + iOffset;

			doc_.setPosition( lBegin );

			readBytes( aucBytes, 0, 128 );

			// The length at offset 64 counts two bytes per character; capping it at 64 keeps j
			// within the 32-char name array.
			int iNameSize = Math.min( usGetWord(64, aucBytes), 64 );

			byte[] szName = new byte[iNameSize];

			for( int i = 0, j = 0; i < iNameSize; i += 2, j++ ) {

				pps_list[iIndex].name[j] = (char)(aucBytes[i]);
	                }

			new String(pps_list[iIndex].name);

			pps_list[iIndex].type = aucBytes[66];
			pps_list[iIndex].next = ulGetLong(72, aucBytes);
			pps_list[iIndex].dir = ulGetLong( 76, aucBytes);

			pps_list[ iIndex ].start = ulGetLong(116, aucBytes);
			pps_list[ iIndex ].size   = ulGetLong( 120, aucBytes);
			pps_list[ iIndex ].seconds1 = ulGetLong(100, aucBytes);
			pps_list[ iIndex ].seconds2 = ulGetLong(108, aucBytes);
			pps_list[ iIndex ].days1 = ulGetLong(104, aucBytes);
			pps_list[ iIndex ].days2 = ulGetLong(112, aucBytes);

		}
		return true;
	}



	private boolean bGetSBD(int[] aiDepot, int tDepotLen, int[] aiSBD, int tSBDLen)
		throws IOException {

		int tIndex = 0;
		int tDone;
		int iIndex, lBegin;
		int tToGo = tSBDLen;

		// Each depot block supplies up to 128 indices, appended at tIndex; for 300 entries the
		// blocks give 128, 128 and then 44.
		for (iIndex = 0; ((iIndex < tDepotLen) && (tToGo != 0)); iIndex += 1, tToGo -= tDone) {

			lBegin = (aiDepot[iIndex] + 1) * 512;

			tDone = tReadBlockIndices(aiSBD, tToGo, lBegin, tIndex);
			if (tDone == 0)
				return false;

			tIndex += tDone;
		}
		return true;
	}


	private boolean bGetBBD(int[] aiDepot, int tDepotLen, int[] aiBBD, int tBBDLen)
		throws IOException {

		int tIndex = 0;
		int tDone;
		int iIndex, lBegin;
		int tToGo = tBBDLen;

		for (iIndex = 0; ((iIndex < tDepotLen) && (tToGo != 0)); iIndex += 1, tToGo -= tDone) {

			lBegin = (aiDepot[iIndex] + 1) * 512;

			tDone = tReadBlockIndices(aiBBD, tToGo, lBegin, tIndex);
			if (tDone == 0)
				return false;

			tIndex += tDone;
		}
		return true;
	}

	/*******************************************************
	 * Reads up to 128 block indices from one depot block.
	 *
	 * @param aiBlockDepot
	 * @param tMaxRec
	 * @param lOffset
	 * @param tIndex
	 *
	 * @return number of indices read
	 *
	 * @exception IOException
	 */
	private int tReadBlockIndices(int[] aiBlockDepot, int tMaxRec, int lOffset, int tIndex) throws IOException {

		byte[] aucBytes = new byte[512];

		doc_.setPosition( lOffset );
		readBytes( aucBytes, 0, 512 );

		// A 512-byte block holds 128 four-byte indices; tMaxRec limits the final, partial block.
		int tDone = Math.min(tMaxRec, 128);

		for (int iIndex = 0; iIndex < tDone; iIndex++) {
			aiBlockDepot[iIndex + tIndex] = (int) ulGetLong(4 * iIndex, aucBytes);
		}

		return tDone;
	}


	/*******************************************************
	 * Reads bytes following a chain of blocks.
	 *
	 * @param iStartBlock
	 * @param aiBlockDepot
	 * @param tBlockDepotLen
	 * @param tBlockSize
	 * @param aucBuffer
	 * @param tOffset
	 * @param tToRead
	 *
	 * @exception IOException
	 */

	private boolean bReadBuffer(int iStartBlock, int[] aiBlockDepot, int tBlockDepotLen,
	        int tBlockSize, byte[] aucBuffer, int tOffset, int tToRead)
		throws IOException {

		int		iIndex, tIndex, tLen;
		long 		lBegin;

		tIndex = 0;
		iIndex = iStartBlock;
		while ((iIndex != -2) && (tToRead != 0)) {
			// Whole blocks covered by tOffset are skipped along the chain: with tOffset 600 and
			// 512-byte blocks, the first block is skipped and reading starts 88 bytes into the
			// second.
			if (tOffset >= tBlockSize)
				tOffset -= tBlockSize;
			else {
				lBegin = lDepotOffset(iIndex, tBlockSize) + tOffset;
				// Reads to the end of the current block or to the remaining count, whichever is
				// smaller; later blocks are read from offset 0.
				tLen   = Math.min(tBlockSize - tOffset, tToRead);

				tOffset = 0;

				doc_.setPosition( (int) lBegin );

				readBytes( aucBuffer, tIndex, tLen );

				tIndex  += tLen;
				tToRead -= tLen;
			}
			iIndex = aiBlockDepot[ iIndex ];
		}

		return true;
	}


	/*******************************************************
	 * Collects the chain of big blocks that hold the small blocks.
	 *
	 * @param iStartblock
	 * @param aiBBD
	 * @param tBBDLen
	 */
	private boolean bCreateSmallBlockList(int iStartblock, int[] aiBBD, int tBBDLen) {

		int iSmallBlockListLen = 0;
		int iIndex, iTmp;

		// Counts the chain before allocating, and any link outside the depot rejects the document.
		for (iTmp = iStartblock; ((iSmallBlockListLen < tBBDLen) && (iTmp != -2)); iSmallBlockListLen++, iTmp = aiBBD[iTmp]) {
			if ( ( iTmp < 0 ) || ( iTmp >= tBBDLen ) ) return false;
		}

		// A start of -2 gives an empty chain and leaves aiSmallBlockList null.
		if (iSmallBlockListLen <= 0) {
			aiSmallBlockList = null;
			iSmallBlockListLen = 0;

			return true;
		}

		aiSmallBlockList = new int[iSmallBlockListLen];

		for (iTmp = iStartblock, iIndex = 0; ((iIndex < tBBDLen) && (iTmp !=  -2)); iIndex++, iTmp = aiBBD[iTmp]) {
			aiSmallBlockList[iIndex] = iTmp;
		}

		return true;

	}

	/*******************************************************
	 * Returns the file offset of a block.
	 *
	 * @param iIndex
	 * @param tBlockSize
	 */
	private long lDepotOffset(int iIndex, int tBlockSize) {

		int SIZE_RATIO = 8;
		int iTmp1, iTmp2;

		switch (tBlockSize) {
			case 64:
				// Small block i sits in container block aiSmallBlockList[i/8] at slot i%8: with i
				// = 19 and aiSmallBlockList[2] = 5, the offset is ((5+1)*8+3)*64 = 3264, which is
				// big block 5 at 3072 plus 192.
				iTmp1 = iIndex / SIZE_RATIO;
				iTmp2 = iIndex % SIZE_RATIO;

				return ((aiSmallBlockList[iTmp1] + 1L) * SIZE_RATIO + iTmp2) * 64L;

			case 512 :
				return (iIndex + 1) * 512L;
			default            :
				// Any other block size yields offset 0.
				return 0;
		}
	}

	/*******************************************************
	 * Reads a little-endian unsigned 32-bit value.
	 *
	 * @param offset
	 * @param buffer
	 */
	private long ulGetLong(int offset, byte[] buffer) {

		// Bytes 01 02 00 00 give 0x0201 = 513; the long result keeps values above 0x7FFFFFFF
		// positive.
		long byte3 = 0xFF & buffer[offset + 3];
		long byte2 = 0xFF & buffer[offset + 2];
		long byte1 = 0xFF & buffer[offset + 1];
		long byte0 = 0xFF & buffer[offset];

		long result = 0;

		result =(byte3 << 24) | (byte2 << 16) | (byte1 << 8) | (byte0);

		return result;

	}

	/*******************************************************
	 * Reads a little-endian unsigned 16-bit value.
	 *
	 * @param offset
	 * @param buffer
	 */

	private int usGetWord(int offset, byte[] buffer) {

		// The low byte comes first, so bytes 0x40 0x00 give 64.
		int byte3 = 0xFF & buffer[offset + 1];
		int byte2 = 0xFF & buffer[offset];

		int word = (byte3 << 8) | (byte2);

		return word;

	}


	/*******************************************************
	 * Reads an unsigned byte.
	 *
	 * @param offset
	 * @param buffer
	 */

	private int ucGetByte(int offset, byte[] buffer) {

		int byte3 = 0xFF & buffer[offset];


		return byte3;

	}



	private void dump_file(byte[] buffer,  long size) {

		for( int pointer = 0; pointer < size; pointer ++ ) {

			byte ch = buffer[ pointer ];

			char_buffer[ char_counter ++]	= (char)ch;
		}


	}


	/**
	 * Index of the next char_buffer character that getToken reads; it starts at 0.
	 */
	private int characterPointer;
	private int iSmallBlockListLen;
	/**
	 * Container blocks of the small-block stream in chain order; null when that chain is empty.
	 */
	private int[] aiSmallBlockList;
	/**
	 * Directory entries decoded by bGetPPS, four per directory block.
	 */
	private pps_entry[] pps_list;
	private char[] char_buffer;
	/**
	 * Number of characters filled into char_buffer; getToken stops at it.
	 */
	private int char_counter;

}
