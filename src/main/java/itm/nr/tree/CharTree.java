/*
 * Walks a character tree stored in a ".ct" file, beside a ".acc" accelerator file, and collects
 * its words into Entry objects. With an empty prefix the constructor opens both files, records the
 * accelerator length, chooses an address width, and parses the header flags. With a non-empty
 * prefix it only sets searchMode, so openFiles and readHeader must run before any tree reading.
 * dumpTree2 seeks past the header and starts the recursive readNode at level 0. readNode builds
 * the current word in shared state (currentWord, buffer, wordStart, wordEnd) and appends entries
 * when the header declares values.
 */
package itm.nr.tree;

import itm.nr.core.IndexSource;
import itm.nr.util.FileUtil;
import itm.nr.util.IntCodec;
import itm.nr.util.IntHolder;
import itm.nr.util.Log;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

public class CharTree implements CharTreeSpec, IndexSource {

    private FileInputStream fileInput = null;

    /**
     * True when constructed with a non-empty prefix, in which case no files are opened.
     */
    public boolean searchMode;

    protected String prefix;

    protected String ctFileName;

    protected String accFileName;

    protected int maxValue;

    /**
     * Bytes per address chosen by computeAddressSize (2, 3 or 4); 0 until it runs.
     */
    protected int addressSize;

    /**
     * Offset where tree data starts: one lead byte, four length bytes, then the header text.
     */
    protected int headerSize;

    protected int accSize;

    protected RandomAccessFile ctFile;

    protected RandomAccessFile accFile;

    protected RandomAccessFile tmpFile;

    protected byte dataBuffer[];

    protected int bufferCount;

    protected byte accBuffer[];

    protected boolean hasStrings;

    protected boolean hasCounts;

    protected boolean hasNodes;

    protected boolean hasIndex;

    protected boolean hasLinks;

    protected boolean hasValues;

    protected boolean hasRecords;

    protected boolean hasTimes;

    /**
     * 1 unless header field 10 sets it to 0; at 0, readNode skips leaf values instead of recording
     * them.
     */
    public short compressed;

    /**
     * Raw bytes of one variable-length integer before IntCodec decodes it.
     */
    protected byte[] intBuffer = new byte[5];

    /**
     * Stack of child-letter lists for kind-0 nodes; bufferPos marks the first free slot.
     */
    private byte buffer[];

    private TrieNode trieNode;

    private String currentWord;

    /**
     * For each level, the range in buffer holding that level's branch letters; the word depth is
     * limited to 512 levels.
     */
    private int[] wordStart = new int[512];

    private int[] wordEnd = new int[512];

    protected int bufferPos;

    /**
     * Set by a kind-3 node; the next leaf inserts a '\0' before its letters and then clears it.
     */
    private int pendingLength = 0;

    private IntHolder bitReader;

    private String searchPrefix;

    private Entry currentEntry;

    /**
     * Words gathered by readNode; the class never clears this list, so repeated walks keep
     * appending.
     */
    protected Vector entries = new Vector();

    /**
     * The file names are the given base with ".ct" and ".acc" appended. readAccSize needs accFile
     * open, and computeAddressSize seeks back to 0 before readHeader reads from the start.
     */
    public CharTree(String ctreeFile, String prefix) throws IOException {
        this.buffer = new byte[4096];
        this.ctFileName = new StringBuffer(String.valueOf(ctreeFile)).append(".ct").toString();
        this.accFileName = new StringBuffer(String.valueOf(ctreeFile)).append(".acc").toString();
        this.prefix = prefix;
        addressSize = 0;
        if (this.prefix.length() == 0) {
            searchMode = false;
            openFiles();
            readAccSize();
            computeAddressSize();
            readHeader();
        } else {
            searchMode = true;
        }
        bitReader = new IntHolder();
    }

    public void close() throws IOException {
        try {
            ctFile.close();
            accFile.close();
            return;
        } catch (IOException e) {
            throw new IOException("CT: closeCtree");
        }
    }

    /**
     * The top two bits of the lead byte pick the node kind. Kind 0 is a branch whose letters each
     * lead to one child, kind 1 a run of letters followed by one child, kind 2 a leaf, and kind 3
     * a length prefix followed by one node. Returns 0 at end of file, which callers pass upwards
     * to stop the walk, and otherwise returns level.
     */
    public int readNode(int level) throws NodeChoiceLettersLimitException, IOException {
        int currentLevel = level;
        short copy = 0;
        int count = 0;
        try {
            copy = (short) ctFile.readByte();
        } catch (EOFException eofe) {
            return 0;
        }
        char character = (char) (copy & (short) 0xFF);
        // The low six bits hold the length; 0x3F means the length follows in the next byte.
        count = (short) (copy & (short) 0x3F);
        if (count == 0x3F) {
            count = (short) (ctFile.readByte() & 0xFF);
        }
        // The top two bits of the lead byte select the node kind.
        short choice = (short) ((copy & 255) >> 6);
        if (choice == 0) {
            // Letters must fit in the 4096-byte buffer with room to spare, and the level must
            // index wordStart.
            if ((bufferPos + count) > 4094 || currentLevel < 0 || currentLevel >= wordStart.length) {
                throw new NodeChoiceLettersLimitException();
            }
            // The range is recorded before copying because deeper calls reuse buffer beyond
            // bufferPos.
            wordStart[currentLevel] = bufferPos;
            wordEnd[currentLevel] = bufferPos + count - 1;
            for (int x = 0; x < count; x++) {
                buffer[bufferPos++] = ctFile.readByte();
            }
            for (int i = wordStart[currentLevel]; i <= wordEnd[currentLevel]; i++) {
                int incrementLevel = 0;
                // A zero letter descends without adding a character or a level.
                if (buffer[i] != 0) {
                    currentWord = new StringBuffer(String.valueOf(currentWord)).append((char) (buffer[i] & 255)).toString();
                    incrementLevel = 1;
                }
                // End of file under a real letter ends the whole walk; under a zero letter the
                // siblings are still read.
                if (readNode(currentLevel + incrementLevel) == 0) {
                    if (buffer[i] != 0) {
                        return 0;
                    }
                }
                // Cuts the word back to this level's prefix before the next sibling. For example,
                // at level 2 the word "abc" becomes "ab".
                currentWord = currentWord.substring(0, currentLevel);
            }
            // Pops this node's letters from the buffer stack.
            bufferPos -= count;
            if (level > 0) {
                currentWord = currentWord.substring(0, level - 1);
            }
            return level;
        } else if (choice == 1) {
            // Each letter in the run deepens the level, so the child sees the full word length.
            for (int i = 0; i < count; i++) {
                currentWord = new StringBuffer(String.valueOf(currentWord)).append((char) (ctFile.readByte() & 255)).toString();
                currentLevel++;
            }
            if (readNode(currentLevel) == 0) {
                return 0;
            }
            if (level > 0) {
                currentWord = currentWord.substring(0, level - 1);
            }
            return level;
        } else if (choice == 2) {
            int x = 0;
            if (pendingLength != 0) {
                currentWord = new StringBuffer(String.valueOf(currentWord)).append('\0').toString();
            }
            for (int i = 0; i < count; i++) {
                currentWord = new StringBuffer(String.valueOf(currentWord)).append((char) (ctFile.readByte() & 255)).toString();
                currentLevel++;
            }
            currentEntry = new Entry();
            // The stored word is the search prefix followed by the path built so far.
            currentEntry.word = new StringBuffer(String.valueOf(searchPrefix)).append(currentWord).toString();
            if (pendingLength != 0) {
                pendingLength = 0;
            }
            // Uncompressed trees hold two values per leaf, which are skipped, so no entry is
            // recorded.
            if (compressed == 0) {
                FileUtil.skipValue(ctFile);
                FileUtil.skipValue(ctFile);
                return level;
            }
            // Count and frequency are each read as a variable-length integer and decoded. Words
            // containing '!' are left out of entries.
            if (hasValues) {
                x = readCompressedInt2(intBuffer);
                x = IntCodec.decode(intBuffer);
                currentEntry.count = x;
                x = readCompressedInt2(intBuffer);
                x = IntCodec.decode(intBuffer);
                currentEntry.frequency = x;
                if (currentEntry.word.indexOf('!') == -1)
                    entries.addElement(currentEntry);
                return level;
            }
            if (hasCounts) {
                // Reads one value so the stream stays aligned for the next node.
                x = readCompressedInt2(intBuffer);
                x = IntCodec.decode(intBuffer);
            }
            return level;
        } else if (choice == 3) {
            // The decoded value becomes pendingLength for the node that follows.
            readCompressedInt2(intBuffer);
            pendingLength = IntCodec.decode(intBuffer);
            if (readNode(currentLevel) == 0) {
                return 0;
            }
        }
        return level;
    }

    /**
     * Resets the buffer stack and the level tables, then starts at start or at headerSize,
     * whichever is larger. After the walk it tries one more byte: end of file is logged as the
     * expected finish, and any other byte is logged as "EOF not reached".
     */
    public void dumpTree2(int start, String prefix) throws IOException, NodeChoiceLettersLimitException {
        int i;
        bufferPos = 0;
        for (i = 0; i < 512; i++) {
            wordStart[i] = wordEnd[i] = -1;
        }
        if (start < headerSize) {
            start = headerSize;
        }
        ctFile.seek(start);
        currentWord = "";
        searchPrefix = prefix;
        readNode(0);
        short x = 0;
        try {
            x = (short) ctFile.readByte();
        } catch (EOFException etr) {
            Log.log(getClass().getName(), "dumpTree(): EOFException raised.\n", 2);
            return;
        }
        Log.log(getClass().getName(), new StringBuffer("dumpTree(): prefix=").append(searchPrefix).append("; EOF not reached.\n").toString(), 2);
    }

    protected void finalize() {
        if (ctFile != null) {
            try {
                ctFile.close();
            } catch (IOException exc) {
            }
        }
        if (accFile != null) {
            try {
                accFile.close();
            } catch (IOException exc) {
            }
        }
    }

    public void computeAddressSize() throws IOException {
        try {
            // For example, a 70000-byte file is above 65535 but not above 16777215, so it gets
            // 3-byte addresses.
            int fileSize = (int) ctFile.length();
            if (fileSize > 16777215) {
                addressSize = 4;
            } else if (fileSize > 65535) {
                addressSize = 3;
            } else {
                addressSize = 2;
            }
            ctFile.seek(0);
        } catch (IOException e) {
            throw new IOException("CT: getAddressSize");
        }
    }

    public void readHeader() throws IOException {
        short x;
        byte buffer[] = new byte[2048];
        int start;
        ctFile.seek(0);
        // The lead byte's top two bits must both be set (kind 3) to mark a header.
        x = (short) ctFile.readByte();
        x &= 0xFF;
        x = (short) (x >>> 6);
        if (x != 3) {
            throw new IOException("Missing header in character tree!.");
        }
        // The next four bytes are the header length, big-endian, limited to the 2048-byte buffer.
        x = (short) ctFile.readByte();
        start = ((int) (x & 0xFF)) << 24;
        x = (short) ctFile.readByte();
        start += ((int) (x & 0xFF)) << 16;
        x = (short) ctFile.readByte();
        start += ((int) (x & 0xFF)) << 8;
        x = (short) ctFile.readByte();
        start += ((int) (x & 0xFF));
        if (start < 0 || start > buffer.length) {
            throw new IOException("Input error reading header.");
        }
        if (ctFile.read(buffer, 0, start) != start) {
            throw new IOException("Input error reading header.");
        }
        headerSize = start + 5;
        // Each call resets every flag, and compressed defaults to 1.
        hasIndex = hasNodes = hasCounts = hasStrings = hasTimes = hasRecords = hasValues = hasLinks = false;
        compressed = 1;
        int pos;
        String header = new String(buffer, 0, start);
        // Scans "<N/...>" fields in which N is the text between '<' and the first '/'. For
        // "<8/><13/>", the first pass sets hasCounts and cuts past '>', and the second pass sets
        // hasValues. N must be 1 to 16, and 1 to 6 change nothing. Non-numeric N throws
        // NumberFormatException.
        while (true) {
            pos = header.indexOf('<');
            if (pos == -1) {
                break;
            }
            String field = header.substring(pos + 1, header.indexOf('/'));
            int k = Integer.parseInt(field);
            if ((k < 1) || (k > 16)) {
                throw new IOException("Unrecognizable field in header.");
            }
            switch (k) {
                case 7:
                    hasStrings = true;
                    break;
                case 8:
                    hasCounts = true;
                    break;
                case 9:
                    hasNodes = true;
                    break;
                case 10:
                    compressed = 0;
                    break;
                case 11:
                    hasIndex = true;
                    break;
                case 12:
                    hasLinks = true;
                    break;
                case 13:
                    hasValues = true;
                    break;
                case 14:
                    hasRecords = true;
                    break;
                case 15:
                    hasTimes = true;
                    break;
                case 16:
                    // Field 16 takes the digits between the next '=' and '>' as maxValue.
                    pos = header.indexOf('=');
                    if (pos != -1) {
                        header = header.substring(pos + 1);
                        pos = header.indexOf(">");
                        field = header.substring(0, pos);
                        maxValue = Integer.parseInt(field);
                    }
                    break;
            }
            pos = header.indexOf(">");
            if (pos != -1) {
                header = header.substring(pos + 1);
            }
        }
    }

    public Vector getEntries() {
        return entries;
    }

    /**
     * Both files are opened read-only; a failure reports which of the two could not be opened.
     */
    public void openFiles() throws IOException {
        try {
            ctFile = new RandomAccessFile(ctFileName, "r");
        } catch (IOException e) {
            throw new IOException(new StringBuffer("openFilesSearchMode(): Unable to open primary input ").append(ctFileName).toString());
        }
        try {
            accFile = new RandomAccessFile(accFileName, "r");
        } catch (IOException e) {
            throw new IOException(new StringBuffer("openFilesSearchMode(): Unable to open accelerator input ").append(accFileName).toString());
        }
    }

    // The first set bit of the lead byte marks how many bytes the value spans.
    public int readCompressedInt2(byte[] buffer) {
        // A lead byte of 0x80 gives 1 byte, and 0x40 gives 2, because the second mask (64)
        // matches. Returns the byte count, or the count so far if reading fails after logging.
        // IntCodec does the decoding.
        int bytesRead = 0;
        try {
            buffer[0] = ctFile.readByte();
            bytesRead = 1;
            short mask = 128;
            while ((((short) buffer[0] & (short) 0xFF) & mask) == 0) {
                buffer[bytesRead] = ctFile.readByte();
                mask >>= 1;
                bytesRead++;
            }
        } catch (IOException exc) {
            Log.log(getClass().getName(), "readCompressedInt(): IOException raised!\n", 1);
        }
        return bytesRead;
    }

    /**
     * Same length rule as readCompressedInt2, but reads from array starting at nobj.value and
     * leaves nobj.value just past the value.
     */
    public int readCompressedIntFrom(byte[] target, byte[] array, IntHolder nobj) {
        int len = 0;
        target[0] = array[nobj.value++];
        short mask = 128;
        len = 1;
        while ((((short) target[0] & (short) 0xFF) & mask) == 0) {
            target[len] = array[nobj.value++];
            mask >>= 1;
            len++;
        }
        return len;
    }

    public void readAccSize() throws IOException {
        accSize = (int) accFile.length();
    }
}
