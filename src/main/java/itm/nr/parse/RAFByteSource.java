/*
 * Copies a whole input stream into a scratch file in a local cache directory and then serves it
 * back as a seekable byte source. The constructor picks a file name with getWorkingFile, opens it
 * read-write and writes every byte of the stream. Afterwards the file pointer sits at the end of
 * the data, so callers must call setPosition before the first readByte. Positions and the document
 * size are reported as int values taken from the file's long pointer and length.
 */
package itm.nr.parse;

import itm.nr.util.Log;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class RAFByteSource extends RandomByteSource {

    public RAFByteSource(InputStream stbis) throws IOException {
        className_ = getClass().getName();
        String workingfile = getWorkingFile();
        try {
            in_ = new RandomAccessFile(workingfile, "rw");
        } catch (IOException ioe) {
            throw new IOException("Unable to open " + workingfile);
        }
        int lsb;
        while (true) {
            // The stream is drained one byte at a time until read returns -1. writeByte keeps only
            // the low 8 bits of each value, so the file holds exactly the bytes that were read.
            lsb = stbis.read();
            if (lsb < 0)
                break;
            char ch = 0;
            ch = (char)lsb;
            in_.writeByte(ch);
        }
    }

    /**
     * Each stored byte comes back widened to a char in the range 0 to 255. Reading past the end
     * throws EOFException instead of returning a sentinel value, and parsers rely on this to
     * detect the end of the document.
     */
    public char readByte() throws IOException {
        int lsb = in_.read();
        if (lsb < 0)
            throw new EOFException();
        char c = 0;
        c = (char)lsb;
        return c;
    }

    public void setPosition(int offset) throws IOException {
        in_.seek(offset);
    }

    /**
     * If the pointer query fails, the error is swallowed and 0 is reported.
     */
    public int getPosition() {
        long where = 0L;
        try {
            where = in_.getFilePointer();
        } catch (IOException ioe) { }
        return (int)where;
    }

    public void close() {
        try {
            in_.close();
        } catch (IOException ioe) {
            Log.log(className_,"Failed to close the cache file", 1);
        }
    }
    
    /**
     * The size is the length of the cache file, which is the number of bytes copied from the
     * stream. A failing query reports 0.
     */
    public int getDocumentSize() {
        int dSize=0;
        try {
            dSize= (int)in_.length();
        } catch (IOException ioe) { }
        return dSize;
    }

    /**
     * The cache directory is made if it is missing. If it cannot be made, or if a non-directory
     * with that name exists, the fallback is httpget.tmp in the current directory. Names
     * cache/httpget.0 up to cache/httpget.999 are then tried in turn. The first name that is free,
     * or whose old file can be deleted, is used. For example, if httpget.0 is a file that deletes
     * successfully, cache/httpget.0 is reused. Directories and files that cannot be deleted are
     * skipped.
     */
    private String getWorkingFile() {
        File file = new File("cache");
        if (!file.exists()) {
            boolean success = file.mkdir();
            if (!success) {
                Log.log(className_,"Could not create cache directory\n", 1);
                return "httpget.tmp";
            }
        } else if (!file.isDirectory()) {
                Log.log(className_,"Could not create cache directory\n", 1);
                return "httpget.tmp";
        }
        while (wcounter_ < 1000) {
            String workingfile = "cache"+File.separator+"httpget"+"."+wcounter_;
            file = new File(workingfile);
            if (!file.exists()) {
                return workingfile;
            } else {
                if (file.isFile()) {
                    boolean success = file.delete();
                    if (!success) {
                        Log.log(className_,"Could not delete "+workingfile+"\n", 2);
                    } else {
                        return workingfile;
                    }
                } else {
                    Log.log(className_,"Could not delete "+workingfile+"\n", 2);
                }
            }
            wcounter_++;
        }
        Log.log(className_,"Ran out of working file names, please delete httpreader.* in NRServer directory\n", 1);
        return "httpget.tmp";
    }

    /**
     * The counter belongs to each instance and starts at 0, so every new source scans the names
     * again from httpget.0.
     */
    private int wcounter_ = 0;
    private final static String CACHE_DIR = "cache";
    private final static String CACHE_PREFIX = "httpget";
    private final static String DEFAULT_CACHE_FILE = "httpget.tmp";
    protected RandomAccessFile in_;
}
