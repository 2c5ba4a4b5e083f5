package itm.nr.parse;

import itm.nr.util.DocContents;
import itm.nr.util.Fields;
import itm.nr.util.NRUtilities;
import itm.nr.util.Record;
import itm.nr.util.ServerProperties;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Class DOCParser.  Parses Microsoft Word document files.
 * <p/>
 */
public class DOCParser extends GenericParser implements Kdoc {
    private int[] aiSmallBlockList;
    //stores the address of the small blocks (<4096 bytes) for doc
    private int iSmallBlockListLen; //length of iSmallBlockList
    private int characterCount;
    private int characterPointer;

    private char characters[];
    //contains the unicode characters from the word document...first character
    //found will start at index 0

    private boolean doubleSaved = false;
    //set when the file contains more than one WordDocument stream

    public DOCParser(Fields fieldsObject) {
        super(fieldsObject);
    }

    /**
     * Returns the shared token_ buffer, cleared on each call, so callers must copy it before
     * calling again. At most 62 characters are kept, but the rest of a long word is still
     * consumed. An empty buffer means the text is used up.
     */
    public StringBuffer getToken() throws IOException {
        //set length to zero, as indexer for subsequent document will not comport
        //if length > 0
        token_.setLength(0);

        if (characterPointer >= characterCount)
            return this.token_;
        char c = ' ';

        try {
            // getByte has already turned characters that are neither alphanumeric nor indexable
            // into spaces, so those characters split tokens.
            while ((Character.isWhitespace(c = getByte())) && characterPointer < characterCount)
                ; //skip whitespace
            while ((!Character.isWhitespace(c)) && characterPointer < characterCount) {
                if (this.token_.length() < 62) {
                    token_.append(c);
                }
                c = getByte();
            }
        } catch (Throwable e) {

        }
        // If the loop stopped because the pointer reached the end, the last character read was
        // never appended, so it is added here unless it is whitespace.
        if (characterPointer == characterCount && !Character.isWhitespace(c)) {
            if (this.token_.length() < 62)
                token_.append(c);
        }
        return this.token_;
    }

    /**
     * The whole text becomes one record at offset 0. A file that cannot be decoded is reported as
     * an IOException.
     */
    public void breakIntoRecords(int recordDefinition, RecordList recordList) throws IOException {
        if (!readBlockData())
            throw new IOException();
        Record rec = new Record();
        rec.sectionOffset_ = 0; //offset for 1st record will always be 0
        rec.size = characterCount;
        recordList.addRecord(rec);
    }

    /**
     * Copies at most ServerProperties.getCONTENTLength() characters. Each one that is neither
     * whitespace nor a letter or digit becomes a single space.
     */
    public DocContents getContents() throws IOException {
        myDocContents_.clear(); //reset  vector
        boolean isChar = false;
        for (int j = 0, i = 0; i < ServerProperties.getCONTENTLength() + j && i < this.characters.length; i++) {
            char c = characters[i];
            if (!Character.isWhitespace(c) && !Character.isLetterOrDigit(c)) {
                //unlike characters from the char genericparser.getThisBlock, the wordDocument specific
                //chars should be converted to whitespace.
                isChar = true;
                myDocContents_.appendContents(" "); //only one space is used for these consecutive chars; better for summary words per line
                //since only one space in chr() is appended, we can set isChar to false, so small contentlengths look better
                isChar = false;
            } else {
                myDocContents_.appendContents(characters[i]);
                isChar = true;
            }
        }

        return this.myDocContents_;
    }

    /**
     * Advances characterPointer; callers compare it with characterCount before calling.
     */
    private char getByte() throws IOException, EOFException {
        char c = characters[characterPointer++];
        if (!NRUtilities.isAlnum(c) && !NRUtilities.isIndexable(c)) {
            return ' ';
        }
        return c;
    }

    /**
     * Read multiple bytes from the wordDocument
     *
     * @param buff   buffer to store bytes
     * @param start  offset of start
     * @param length How many bytes to read
     * @return Number of bytes read.
     */
    private int readBytes(byte[] buff, int start, int length)
            throws IOException {
        for (int i = start; i < start + length; i++) {
            buff[i] = (byte) (0xff & doc_.readByte());
        }//for

        return length;
    }//readBytes


    /**
     * Read a 32 bit value from the supplied offset in the file.
     *
     * @param offset Offset in the file to read from.
     * @return Value read from the file.
     */
    private long ulReadLong(int offset)
            throws IOException {
        byte longVal[] = new byte[4];
        long val = 0;
        doc_.setPosition(offset);

        readBytes(longVal, 0, 4);

        // Bytes are little-endian and masked so a set high bit does not sign-extend. For example,
        // bytes 10 00 00 80 give 0x80000010, which turns negative when callers cast it to int.
        long byte3 = 0xFF & longVal[3];
        long byte2 = 0xFF & longVal[2];
        long byte1 = 0xFF & longVal[1];
        long byte0 = 0xFF & longVal[0];

        val = (byte3 << 24) | (byte2 << 16) | (byte1 << 8) | byte0;
        return val;
    }

    /**
     * Read a 16 bit value from the supplied offset in the file.
     *
     * @param offset Offset in the file to read from.
     * @return Value read from the file.
     */

    private long ulReadWord(int offset)
            throws IOException {
        byte wordVal[] = new byte[2];
        long val = 0;
        long high;

        doc_.setPosition(offset);
        int readCount = readBytes(wordVal, 0, 2);

        if (readCount != 2) { //in a freak situation where file length is odd
            return -1; //can't make a word, so return -1
        } else {
            high = (0xFF & wordVal[1]);
            high <<= 8;
            long low = (0xFF & wordVal[0]);
            val = (high | low);
        }

        return val;
    }

    /**
     * This is the source for the buffer used for the wordDocument data;
     * see bgetDocumentText
     */
    private boolean readBlockData()
            throws IOException {

        // The file is treated as 512-byte blocks after a 512-byte header, so the header is
        // excluded from the count. For example, a 10240-byte file gives lMaxBlock 18 and tBBDLen
        // 19. The (int) cast applies to fileSize before the division.
        long fileSize = this.doc_.getDocumentSize();
        int lMaxBlock = (int) fileSize / 512 - 2;
        //array for BBD for accessing records larger than 4k
        int tBBDLen = lMaxBlock + 1;
        if (tBBDLen <= 0)
            return false;
        // These header fields hold the number of depot blocks and the start blocks of the root
        // storage and small block depot chains.
        int tNumBbdBlocks = (int) ulReadLong(0x2c);
        int iRootStartblock = (int) ulReadLong(0x30);
        int iSbdStartblock = (int) ulReadLong(0x3c);
        // The first directory entry, at the start of the root storage's first block, gives the
        // start (0x74) and size (0x78) of the small block storage. Size divided by 64 is the
        // number of small blocks, so 4096 bytes gives iMaxSmallBlock 63 and tSBDLen 64.
        int iSBLstartblock = (int) ulReadLong(((iRootStartblock + 1) * 512) + 0x74);
        int iMaxSmallBlock = (int) ((ulReadLong(((iRootStartblock + 1) * 512) + 0x78)) / (long) 64) - 1;
        //array for SBD for accessing records smaller than 4k

        int tSBDLen = iMaxSmallBlock + 1;
        // Each count must fit what the file can hold. Every 512-byte block holds eight 64-byte
        // small blocks, hence the factor 8, computed in long so it cannot overflow.
        if (tNumBbdBlocks < 0 || tNumBbdBlocks > tBBDLen
                || tSBDLen < 0 || (long) tSBDLen > (long) tBBDLen * 8)
            return false;
        int aiBbdList[] = new int[tNumBbdBlocks];
        int aiBBD[] = new int[tBBDLen];

        for (int i = 0; i < tNumBbdBlocks; i++) {
            // Depot block numbers are read consecutively from header offset 0x4c, four bytes each.
            aiBbdList[i] = (int) ulReadLong(0x4c + (4 * i));
        }//for

        if (!bGetBBD(aiBbdList, tNumBbdBlocks, aiBBD, tBBDLen))
            return false;

        //build an array to store the deptoBDB array
        int aiSbdList[] = new int[tBBDLen];
        int aiSBD[] = new int[tSBDLen]; //initialized in bGetSBD

        int iTmp = iSbdStartblock;
        // -2 ends a chain. The length bound stops looping chains, and isBlockIndex stops
        // out-of-range values before they are used as an index.
        for (int i = 0; i < tBBDLen && iTmp != -2; i++) {
            if (!isBlockIndex(iTmp, tBBDLen))
                return false;
            aiSbdList[i] = iTmp;
            iTmp = aiBBD[iTmp];
        }//for

        if (!bGetSBD(aiSbdList, tBBDLen, aiSBD, tSBDLen))
            return false;

        //build an array that will hold the rootstorage blocks
        int tRootListLen = 0; //this is an int to store the list Lens

        iTmp = iRootStartblock;
        // The chain is counted first to size aiRootList. The second walk follows the same
        // already-checked chain with the same bounds, so it needs no index check and stops after
        // tRootListLen entries.
        while (tRootListLen < tBBDLen && iTmp != -2) {
            if (!isBlockIndex(iTmp, tBBDLen))
                return false;
            tRootListLen++;
            iTmp = aiBBD[iTmp];
        }//while

        int aiRootList[] = new int[tRootListLen];
        iTmp = iRootStartblock;

        for (int i = 0; i < tBBDLen && iTmp != -2; i++) {
            aiRootList[i] = iTmp;
            iTmp = aiBBD[iTmp];
        }//for

        //process the PPS
        Hashtable ht = new Hashtable();

        if (!bGetPPS(ht, aiRootList, tRootListLen))
            return false;

        if (!bCreateSmallBlockList(iSBLstartblock, aiBBD, tBBDLen))
            return false;

        //read the WordDocument stream to get the FIB

        if (ht.get("WordDocument") == null)
            return false;
        byte aucHeader[] = new byte[768];
        // The first 768 bytes of the WordDocument stream are always read through the 512-byte
        // block depot.
        if (!bReadBuffer(((int[]) ht.get("WordDocument"))[0], aiBBD,
                tBBDLen, 512, aucHeader, 0, 768))
            return false;

        // Only these two identifiers are accepted as a Word document.
        int usIdent = this.usGetWord(0x0, aucHeader);
        if ((usIdent != 0xa5ec) && (usIdent != 0xa5dc))
            return false;

        int usFib = this.usGetWord(0x2, aucHeader);
        if (usFib < 101)
            return false;

        int usChse = this.usGetWord(0x14, aucHeader);
        int iWordVersion;
        // Fib 101-102 is version 6, and 103-104 is 6 or 7 depending on the value at 0x14 and the
        // byte at 0x5. Everything higher is 8.
        switch (usFib) {
            case 101:
            case 102:
                iWordVersion = 6;
                break;
            case 103:
            case 104:
                switch (usChse) {
                    case 0:
                        iWordVersion = 7;
                        break;
                    case 245:
                        iWordVersion = 6;
                        break;
                    default:
                        if (this.ucGetByte(0x5, aucHeader) == 0xe0)
                            iWordVersion = 7;
                        else
                            iWordVersion = 6;
                        break;
                }//switch
                break;
            default:
                iWordVersion = 8;
                break;
        }//switch
        // Version 6 raises an IOException rather than returning false; breakIntoRecords turns
        // false into an IOException too.
        if (iWordVersion == 7 || iWordVersion == 8) {
            boolean bResult =
                    bGetDocumentText(ht, aiBBD, tBBDLen, aiSBD, tSBDLen, aucHeader, iWordVersion);
            return bResult;
        } else {
            throw new IOException();
        }
    }//readBlockData

    /**
     * Get the property list of the doc file
     *
     * @param ht         hastable to store results
     * @param aiRootList
     * @param tRootListLen
     */
    private boolean bGetPPS(Hashtable ht, int aiRootList[], int tRootListLen)
            throws IOException {
        byte aucBytes[] = new byte[128];

        //each root storage block holds 4 PPS entries
        int tNbrOfPPS = 512 * tRootListLen / 128;

        //start processing
        for (int iIndex = 0; iIndex < tNbrOfPPS; iIndex++) {
            int iTmp = iIndex * 128;
            int iStartBlock = iTmp / 512;
            int iOffset = iTmp % 512;

            // Block n of the file starts at (n+1)*512 because of the header. For example, block 3
            // starts at byte 2048.
            int lBegin = (aiRootList[iStartBlock] + 1) * 512 + iOffset;
            doc_.setPosition(lBegin);

            this.readBytes(aucBytes, 0, 128);
            String s = new String(aucBytes);

            // The name length in bytes is capped at 0x40, the size of the name field in the entry.
            int iNameSize = Math.min(this.usGetWord(0x40, aucBytes), 0x40);

            //the name is stored as UTF-16; keep only the low bytes
            byte[] szName = new byte[iNameSize];
            int j = 0;
            for (int i = 0; i < iNameSize; i = i + 2) {
                szName[j] = aucBytes[i];
                j++;
            }

            // szName keeps its full length but only half of it is filled, so the name ends in zero
            // bytes. That is why the checks below use startsWith rather than equals.
            String name = new String(szName);

            //store start block and size as int[] in the Hashtable
            int[] storeVal = new int[2];
            storeVal[0] = (int) this.ulGetLong(0x74, aucBytes);
            storeVal[1] = (int) this.ulGetLong(0x78, aucBytes);

            // Only the first entry of each name is stored. A second WordDocument entry only sets
            // doubleSaved.
            if (name.startsWith("WordDocument")) {
                if (ht.get("WordDocument") == null) {
                    ht.put("WordDocument", storeVal);
                } else {
                    doubleSaved = true;
                }
            } else if (name.startsWith("Data") && ht.get("Data") == null) {
                ht.put("Data", storeVal);
            } else if (name.startsWith("0Table") && ht.get("0Table") == null) {
                ht.put("0Table", storeVal);
            } else if (name.startsWith("1Table") && ht.get("1Table") == null) {
                ht.put("1Table", storeVal);
            } else if (name.startsWith("Book") || name.startsWith("Workbook")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Cascade through the SBD chain (Short Block Depot)
     * and return an array with the blocks in order...used for files<4096 bytes
     */
    private boolean bGetSBD(int aiDepot[], int tDepotLen, int aiSBD[], int tSBDLen)
            throws IOException {
        int tIndex = 0;
        int tToGo = tSBDLen;
        int iIndex = 0;

        // Each depot block supplies up to 128 entries. If the depot list runs out first, the
        // remaining entries stay 0.
        while (iIndex < tDepotLen && tToGo != 0) {
            int lBegin = (aiDepot[iIndex] + 1) * 512;
            int tDone = tReadBlockIndices(aiSBD, tToGo, lBegin, tIndex);
            if (tDone == 0) { //no needless increments
                return false;
            }
            tIndex += tDone;
            tToGo -= tDone;
            iIndex++;
        }
        return true;
    }

    /* *********************************************************************
     Cascade through the BBD chain (Main Block Depot or Basic Block Depot)
     and return an array with the blocks in order
    ********************************************************************* */
    private boolean bGetBBD(int aiDepot[], int tDepotLen, int aiBBD[], int tBBDLen)
            throws IOException {
        int iIndex;
        int tIndex = 0;
        int tDone;
        int tToGo = tBBDLen;

        iIndex = 0;
        // Same walk as bGetSBD, over the big block depot.
        while (iIndex < tDepotLen && tToGo != 0) {
            int lBegin = (aiDepot[iIndex] + 1) * 512;

            tDone = tReadBlockIndices(aiBBD, tToGo, lBegin, tIndex);
            if (tDone == 0) { //no needless increments
                return false;
            }
            tIndex += tDone;
            tToGo -= tDone;
            iIndex++;
        }
        return true;
    }

    /**
     * Read a block from the MainDepotBlock array
     */
    private int tReadBlockIndices(int aiBlockDepot[], int tMaxRec, int lOffset, int tIndex)
            throws IOException {
        byte aucBytes[] = new byte[512];

        doc_.setPosition(lOffset);
        this.readBytes(aucBytes, 0, 512);

        // A 512-byte block holds 128 four-byte entries; tMaxRec keeps the last block from writing
        // past the target array.
        int tDone = Math.min(tMaxRec, 512 / 4);

        for (int iIndex = 0; iIndex < tDone; iIndex++) {
            aiBlockDepot[iIndex + tIndex] = (int) this.ulGetLong(iIndex * 4, aucBytes);
        }//for
        return (tDone);
    }

    /**
     * Read tToRead bytes from a depot block given in a block depot starting at
     * offset tOffset withing the block depot.
     */
    private boolean bReadBuffer(int iStartBlock, int aiBlockDepot[],
                                int tBlockDepotLen, int tBlockSize,
                                byte aucBuffer[], int tOffset, int tToRead)
            throws IOException {

        int tIndex = 0;

        int iIndex = iStartBlock;
        while (iIndex != -2 && tToRead != 0) {
            if (!isBlockIndex(iIndex, tBlockDepotLen))
                return false;
            // Whole blocks are skipped while the start offset lies beyond them. For example,
            // tOffset 1300 with 512-byte blocks skips two blocks and starts reading 276 bytes into
            // the third.
            if (tOffset >= tBlockSize) {
                tOffset -= tBlockSize;
            } else {
                long lDepot = this.lDepotOffset(iIndex, tBlockSize);
                if (lDepot < 0)
                    return false;
                long lBegin = lDepot + tOffset;
                int tLen = Math.min(tBlockSize - tOffset, tToRead);
                tOffset = 0; //first time through, offset must be reset to 0
                //for subsequent times through...after offset is less than blocksize,
                //it is set to 0

                doc_.setPosition((int) lBegin);
                this.readBytes(aucBuffer, tIndex, tLen);

                tIndex += tLen;
                tToRead -= tLen;
            }
            iIndex = aiBlockDepot[iIndex];
        }
        return true;
    }

    /**
     * Collects the chain of big blocks that hold small-block storage, which lDepotOffset uses to
     * place 64-byte blocks. An empty chain leaves aiSmallBlockList null.
     */
    private boolean bCreateSmallBlockList(int iStartblock, int aiBBD[], int tBBDLen) {
        int iSmallBlockListLen = 0;
        int iTmp = iStartblock;

        while (iSmallBlockListLen < tBBDLen && iTmp != -2) {
            if (!isBlockIndex(iTmp, tBBDLen))
                return false;
            iSmallBlockListLen++;
            iTmp = aiBBD[iTmp];
        }
        if (iSmallBlockListLen <= 0) {
            aiSmallBlockList = null;
            iSmallBlockListLen = 0;
            return true;
        }
        aiSmallBlockList = new int[iSmallBlockListLen]; //store array here to not overwrite mainBackDepot array

        iTmp = iStartblock;
        int iIndex = 0;

        while (iIndex < tBBDLen && iTmp != -2) {
            aiSmallBlockList[iIndex] = iTmp;
            iTmp = aiBBD[iTmp];
            iIndex++;
        }
        return true;
    }

    /**
     * Maps a block index to a file offset. For 64-byte blocks, index 19 lies in
     * small-block-storage block 2 at slot 3. If aiSmallBlockList[2] is 7, the result is
     * ((7+1)*8+3)*64 = 4288, which is 4096 for block 7 plus 192.
     */
    private long lDepotOffset(int iIndex, int tBlockSize) {
        int SIZE_RATIO = 8;

        switch (tBlockSize) {
            case 0x0040:
                int iTmp1 = iIndex / SIZE_RATIO;
                int iTmp2 = iIndex % SIZE_RATIO;
                // An out-of-range or missing small block list gives -1, which makes bReadBuffer
                // fail.
                if (this.aiSmallBlockList == null || iTmp1 < 0 || iTmp1 >= this.aiSmallBlockList.length)
                    return -1;
                return (((long) (this.aiSmallBlockList[iTmp1]) + 1) * SIZE_RATIO + iTmp2) * 0x0040;
            case 0x0200:
                return (((long) iIndex) + 1) * 0x0200;
            default:
                return 0;
        }
    }

    private long ulGetLong(int offset, byte buffer[]) {
        long byte3 = 0xFF & buffer[offset + 3];
        long byte2 = 0xFF & buffer[offset + 2];
        long byte1 = 0xFF & buffer[offset + 1];
        long byte0 = 0xFF & buffer[offset];

        long result = 0;

        result = (byte3 << 24) | (byte2 << 16) | (byte1 << 8) | byte0;

        return result;
    }

    private int usGetWord(int offset, byte buffer[]) {
        // Little-endian: bytes ec a5 give 0xa5ec.
        int high = 0xFF & buffer[offset + 1];
        int low = 0xFF & buffer[offset];
        int result = (high << 8) | low;
        return result;
    }

    private int ucGetByte(int offset, byte buffer[]) {
        int value = (0xFF & buffer[offset]);
        return value;
    }

    /**
     * Chain values read from the file are checked with this before being used as an array index.
     */
    private static boolean isBlockIndex(int iIndex, int tLen) {
        return iIndex >= 0 && iIndex < tLen;
    }

    /**
     * Reads the text lengths from the FIB and fills the characters array
     * with the document text.
     */
    private boolean bGetDocumentText(Hashtable ht, int aiBBD[], int tBBDLen,
                                     int aiSBD[], int tSBDLen, byte aucHeader[],
                                     int iWordVersion)
            throws IOException {
        boolean bSuccess = false;
        int usIdent = usGetWord(0x0, aucHeader);
        boolean bFarEastWord =
                (usIdent == 0x8098 || usIdent == 0x8099 || usIdent == 0xa697 || usIdent == 0xa699);

        // Bit 0x0004 marks a fast-saved file and bit 0x0100 an encrypted one.
        int usDocStatus = usGetWord(0xa, aucHeader);
        boolean bFastSaved = (usDocStatus & 0x0004) != 0;
        boolean bEncrypted = (usDocStatus & 0x0100) != 0;

        if (bEncrypted) { //we can't search encrypted files
            return false;
        }

        //access to textLength (from beginning of file) is here...
        long lBeginOfText = ulGetLong(24, aucHeader);

        //now need access to textLength (in blocks) of various file portions
        int tTextLen, tFootnoteLen, tHeaderLen, tMacroLen, tAnnotationLen,
                tEndnoteLen, tTextBoxLen, tHdrTextBoxLen;

        if (iWordVersion == 6 || iWordVersion == 7) { //word6.0 and 7.0 have these offsets
            tTextLen = (int) ulGetLong(52, aucHeader);
            tFootnoteLen = (int) ulGetLong(56, aucHeader);
            tHeaderLen = (int) ulGetLong(60, aucHeader);
            tMacroLen = (int) ulGetLong(64, aucHeader);
            tAnnotationLen = (int) ulGetLong(68, aucHeader);
            tEndnoteLen = (int) ulGetLong(72, aucHeader);
            tTextBoxLen = (int) ulGetLong(76, aucHeader);
            tHdrTextBoxLen = (int) ulGetLong(80, aucHeader);
        } else { //iWordVersion 8
            tTextLen = (int) ulGetLong(76, aucHeader);
            tFootnoteLen = (int) ulGetLong(80, aucHeader);
            tHeaderLen = (int) ulGetLong(84, aucHeader);
            tMacroLen = (int) ulGetLong(88, aucHeader);
            tAnnotationLen = (int) ulGetLong(92, aucHeader);
            tEndnoteLen = (int) ulGetLong(96, aucHeader);
            tTextBoxLen = (int) ulGetLong(100, aucHeader);
            tHdrTextBoxLen = (int) ulGetLong(104, aucHeader);
        }

        // The lengths are summed in long so eight int values cannot wrap before the check. The
        // text cannot hold more characters than the file has bytes.
        long lCharacterCount = (long) tTextLen + tFootnoteLen + tHeaderLen +
                tMacroLen + tAnnotationLen + tEndnoteLen +
                tTextBoxLen + tHdrTextBoxLen;

        if (tTextLen < 0 || tFootnoteLen < 0 || tHeaderLen < 0 || tMacroLen < 0
                || tAnnotationLen < 0 || tEndnoteLen < 0 || tTextBoxLen < 0
                || tHdrTextBoxLen < 0 || lCharacterCount > doc_.getDocumentSize()) {
            return false;
        }

        characterCount = (int) lCharacterCount;

        if (characterCount > 0) {
            characters = new char[characterCount];

            switch (iWordVersion) {
                case 6:
                case 7:
                    if (bFastSaved) { //fast-saved files are not read
                        break;
                    }//fastsaved
                    bAddTextBlocks(lBeginOfText, characterCount, bFarEastWord,
                            ((int[]) ht.get("WordDocument"))[0], aiBBD, tBBDLen);
                    break;
                case 8:
                    // A file with a second WordDocument entry is read as one run from lBeginOfText
                    // instead of through the piece table.
                    if (doubleSaved) {
                        bAddTextBlocks(lBeginOfText, characterCount, bFarEastWord,
                                ((int[]) ht.get("WordDocument"))[0], aiBBD, tBBDLen);
                        break;
                    }
                    eGet8DocumentText(ht, aiBBD, tBBDLen, aiSBD, tSBDLen, aucHeader); //97 formatted-function
                    break;
                default:
                    bSuccess = false;
                    break;
            }//switch

            // ExtractText advanced characterPointer while filling the array.
            characterPointer = 0; //reset this pointer so getDocumentText begins at starting at index 0

            return true;
        }//if
        else {
            return false;
        }
    }

    /* *********************************************************************
     Function: 97 word documents
     Get the document text from the 1Table (or 0table) stream.
    ********************************************************************* */
    private boolean eGet8DocumentText(Hashtable ht, int aiBBD[], int tBBDLen,
                                      int aiSBD[], int tSBDLen,
                                      byte aucHeader[])
            throws IOException {
        int tBeginTextInfo = (int) ulGetLong(418, aucHeader);
        int tTextInfoLen = (int) ulGetLong(422, aucHeader);
        int iTableStartBlock;
        long lTableSize;

        int usDocStatus = usGetWord(0xa, aucHeader);
        // Bit 0x0200 of the status word selects 1Table over 0Table.
        if ((usDocStatus & 0x0200) != 0) {
            iTableStartBlock = ((int[]) ht.get("1Table"))[0];
            lTableSize = ((int[]) ht.get("1Table"))[1];
        } else {
            iTableStartBlock = ((int[]) ht.get("0Table"))[0];
            lTableSize = ((int[]) ht.get("0Table"))[1];
        }

        if (iTableStartBlock < 0) {
            return false;
        }

        if (tBeginTextInfo < 0 || tTextInfoLen < 0 || tTextInfoLen > lTableSize) {
            return false;
        }

        int[] aiBlockDepot;
        int tBlockDepotLen, tBlockSize;

        // Streams under 0x1000 bytes live in 64-byte small blocks, larger ones in 512-byte blocks.
        if (lTableSize < 0x1000) {
            aiBlockDepot = aiSBD;
            tBlockDepotLen = tSBDLen;
            tBlockSize = 0x0040;
        } else {
            aiBlockDepot = aiBBD;
            tBlockDepotLen = tBBDLen;
            tBlockSize = 0x0200;
        }

        byte aucBuffer[] = new byte[tTextInfoLen];

        if (!bReadBuffer(iTableStartBlock, aiBlockDepot, tBlockDepotLen,
                tBlockSize, aucBuffer, tBeginTextInfo, tTextInfoLen))
            return false;

        int iOff = 0;

        // Entry type 0 skips one byte and type 1 skips a block with a two-byte length. Type 2 is
        // the piece table; once it is processed, parsing ends.
        while (iOff < tTextInfoLen) {
            int iType = ucGetByte(iOff, aucBuffer);
            iOff++;
            if (iType == 0) {
                iOff++;
            } else if (iType == 1) {
                if (iOff + 2 > tTextInfoLen)
                    return false;
                int iLen = usGetWord(iOff, aucBuffer);
                iOff += iLen + 2;
            } else if (iType == 2) {
                if (iOff + 4 > tTextInfoLen)
                    return false;
                long lLen = ulGetLong(iOff, aucBuffer);
                iOff += 4;
                if (lLen > tTextInfoLen - iOff)
                    return false;
                // A piece table holds n+1 four-byte text positions followed by n eight-byte
                // descriptors, so n = (len - 4) / 12. For example, a length of 28 gives 2 pieces:
                // 12 bytes of positions and 16 bytes of descriptors.
                int iPieces = (int) ((lLen - 4) / 12);

                for (int iIndex = 0; iIndex < iPieces; iIndex++) {
                    // The piece's file offset sits at byte 2 of its eight-byte descriptor, after
                    // all n+1 positions.
                    long lOffset = ulGetLong(iOff + (iPieces + 1) * 4 + iIndex * 8 + 2, aucBuffer);
                    boolean bUsesUnicode;

                    // Bit 0x40000000 marks 8-bit text, whose offset is stored doubled. For
                    // example, 0x40000800 gives byte offset 0x400 in the WordDocument stream.
                    if ((lOffset & 0x40000000) == 0) {
                        bUsesUnicode = true;
                    } else {
                        bUsesUnicode = false;
                        lOffset &= ~0x40000000;
                        lOffset /= 2;
                    }
                    // The piece length in characters is the difference between consecutive text
                    // positions.
                    int tTotLength = ((int) ulGetLong(iOff + (iIndex + 1) * 4, aucBuffer) -
                            (int) ulGetLong(iOff + iIndex * 4, aucBuffer));
                    if (!bAddTextBlocks(lOffset, tTotLength, bUsesUnicode,
                            ((int[]) ht.get("WordDocument"))[0], aiBBD, tBBDLen))
                        return false;
                }
                break;
            } else {
                return false;
            }
        }
        return true;
    }

    /* *********************************************************************
     translate the character offset into file block offsets.
    ********************************************************************* */
    private boolean bAddTextBlocks(long lFirstOffset, int tTotalLength,
                                   boolean bUsesUnicode, int iStartBlock, int aiBBD[],
                                   int tBBDLen)
            throws IOException {
        if (tTotalLength < 0 || lFirstOffset < 0 || lFirstOffset > Integer.MAX_VALUE)
            return false;

        //describes the current text block for ExtractText
        Hashtable ht = new Hashtable();

        int tToGo;

        if (bUsesUnicode) {
            // Unicode text takes two bytes per character.
            tToGo = tTotalLength * 2;
        } else {
            tToGo = tTotalLength;
        }

        long lTextOffset = lFirstOffset;
        int tOffset = (int) lFirstOffset;
        int iIndex = iStartBlock;

        // Offsets are into the WordDocument stream's 512-byte blocks. For example, lFirstOffset
        // 1300 skips two blocks, then reads at most 236 bytes from offset 276 of the third.
        while (iIndex != -2 && tToGo != 0) {
            if (!isBlockIndex(iIndex, tBBDLen))
                return false;
            if (tOffset >= 0x0200) {
                tOffset -= 0x0200;
            } else {
                // Computed in long so a large block index cannot overflow the file offset.
                ht.put("lFileOffset", new Long((iIndex + 1L) * 0x0200L + tOffset));
                ht.put("lTextOffset", new Long(lTextOffset));
                ht.put("tLength", new Long(Math.min(0x0200 - tOffset, tToGo)));
                ht.put("bUsesUnicode", new Boolean(bUsesUnicode));
                tOffset = 0;

                //this is where the block table data gets extracted and character values are read/added
                if (!ExtractText(ht))
                    return false;

                lTextOffset += ((Long) ht.get("tLength")).longValue();
                tToGo -= ((Long) ht.get("tLength")).longValue();
            }
            iIndex = aiBBD[iIndex];
        }
        // Bytes left over mean the chain ended before the text did.
        if (tToGo != 0) {
            return false;
        }
        return true;
    }

    /**
     * This function does the reading for the document text and where the characters
     * in the characters character[] array mentioned above get their value;
     * It may seem confusing about the reverse repeat action in this function, but
     * in this case, the check for whether Unicode data is used or not is done
     * inside the function, rather than before calling it (otherwise, 2 versions
     * of the function would have to be written).
     */
    private boolean ExtractText(Hashtable ht)
            throws IOException {
        boolean useUnicode = ((Boolean) ht.get("bUsesUnicode")).booleanValue();
        byte[] text = new byte[(int) ((Long) ht.get("tLength")).longValue()];
        long offset = ((Long) ht.get("lFileOffset")).longValue();
        doc_.setPosition((int) offset);
        this.readBytes(text, 0, text.length);

        boolean skip = false;
        // An index past the end of text (an odd byte count in Unicode mode) or past the end of
        // characters ends this chunk silently, and true is still returned.
        try {
            for (int i = 0; i < text.length; i++) {
                int usLSB = 0;
                int usMSB = 0;
                usLSB = text[i];
                if (useUnicode) {
                    i++;
                    usMSB = text[i];
                } else {
                    usMSB = 0;
                }//else

                char ch = (char) ((usMSB << 8) | usLSB);

                //0x13 starts a field code, 0x14/0x15 end it
                if (ch == 0x13) {
                    // The field result that follows 0x14 is kept as text.
                    skip = true;
                } else if (ch == 0x14 || ch == 0x15) {
                    skip = false;
                } else if (!skip) {
                    ch = (char) iTranslateCharacters(ch);
                    if (ch != 0) {
                        //note that characters is initialized in bGetDocumentText
                        characters[characterPointer++] = ch;
                    }
                }
            }
        } catch (Exception e) {
        }
        return true;
    }

    /*
    * this function translates some special situations
    * so we will not get null or \0 chars enter
    * into the wordDocument.getCharacter function
    */
    private int iTranslateCharacters(int usChar) {
        //map symbol font characters
        switch (usChar) {
            case 0xf075:
                usChar = 0x20df;
                break;
            case 0xf0a4:
                usChar = 0x203f;
                break;
            case 0xf0a7:
                usChar = 0x25a0;
                break;
            case 0xf0b7:
                usChar = 0x2022;
                break;
            case 0xf0d3:
                usChar = 0x00a9;
                break;
        }

        //extract special case
        switch (usChar) {
            case 0x0000:
            case 0x0005:
            case 0x0008:
            case 0x001f:
            case 0x2027:
                return 0;
            // These control codes are kept as they are.
            case 0x0001:
            case 0x0007:
            case 0x0009:
            case 0x000b:
            case 0x000c:
            case 0x000d:
            case 0x000e:
                return usChar;
            case 0x001e:
                //hypen changed to -
                return 0x002d;
        }


        //do the standard filter
        // - map control characters to null
        if (usChar < 0x0080) {
            if (usChar >= 32 && usChar != 127) {
                return usChar;
            } else {
                return 0;
            }
        }
        // - normalize some special characters to single characters
        switch (usChar) {
            case 0x0192:
                return 0x0066;
            case 0x02C6:
                return 0x005E; // ^
            case 0x02DC:
                return 0x007E; // ~

            case 0x2010:
            case 0x2011:
            case 0x2012:
            case 0x2013: // -
            case 0x2014:
            case 0x2015:
            case 0x2212:
                return 0x002D;

            case 0x2016:
                return 0x007C;
            case 0x2017:
                return 0x005F;

            case 0x2018:
            case 0x2019:
            case 0x201A:
            case 0x201B:
            case 0x2032:
                return 0x0027; // '

            case 0x201C:
            case 0x201D:
            case 0x201E:
            case 0x201F:
            case 0x2033:
                return 0x0022;

            case 0x2020:
                return 0x002D; // -
            case 0x2021:
                return 0x003D; // =
            case 0x2022:
                return 0x008F;
            case 0x2024:
                return 0x002E; // .
            case 0x2026:
                return 0x002E; // .
            case 0x2039:
                return 0x003C; // <
            case 0x203A:
                return 0x003E; // >
            case 0x203F:
                return 0x002D; // -
            case 0x2044:
                return 0x002F; // /
            case 0x20ac:
                return 0x0045; // E
            case 0x20df:
                return 0x002D; // -
            case 0x2122:
                return 0x0000; //(TM)
            case 0x2215:
                return 0x002F; // /
            case 0x25a0:
                return 0x002B; // +


            // Any other character from 0x80 up, including accented letters, becomes '?'.
            default:
                return 0x003F; // ?
        }
    }

    /**
     * Get the document text of Word 6 documents from the piece table.
     */
    private boolean eGet6DocumentText(boolean bUsesUnicode, int iStartBlock, int aiBBD[], int tBBDLen, byte[] aucHeader)
            throws IOException {
        // In Word 6 tables the entry lengths are two-byte words, and two more bytes are skipped
        // before the text positions.
        int tBeginTextInfo = (int) ulGetLong(352, aucHeader);
        int tTextInfoLen = (int) ulGetLong(356, aucHeader);
        if (tBeginTextInfo < 0 || tTextInfoLen < 0 || tTextInfoLen > doc_.getDocumentSize())
            return false;
        byte[] aucBuffer = new byte[tTextInfoLen];

        if (!bReadBuffer(iStartBlock, aiBBD, tBBDLen, 512, aucBuffer, tBeginTextInfo, tTextInfoLen))
            return false;

        int iOff = 0;

        while (iOff < tTextInfoLen) {
            int iType = ucGetByte(iOff, aucBuffer);
            iOff++;

            if (iType == 0) {
                iOff++;
            } else {
                if (iOff + 2 > tTextInfoLen)
                    return false;
                int iLen = usGetWord(iOff, aucBuffer);
                iOff += 2;
                if (iType == 1) {
                    iOff += iLen;
                } else if (iType == 2) {
                    iOff += 2;
                    if (iLen > tTextInfoLen - iOff)
                        return false;
                    int iPieces = (iLen - 4) / 12;

                    for (int iIndex = 0; iIndex < iPieces; iIndex++) {
                        long lOffset = ulGetLong(iOff + (iPieces + 1) * 4 + iIndex * 8 + 2, aucBuffer);
                        int tTotLength = ((int) ulGetLong(iOff + (iIndex + 1) * 4, aucBuffer) -
                                (int) ulGetLong(iOff + iIndex * 4, aucBuffer));
                        if (!bAddTextBlocks(lOffset, tTotLength, bUsesUnicode,
                                iStartBlock, aiBBD, tBBDLen))
                            return false;
                    }
                    break; //table parsing is done
                } else //all but 1st and 2nd conditions are false
                {
                    return false;
                }//else
            }//else
        }//while
        return true;
    }
}//DOCParser
