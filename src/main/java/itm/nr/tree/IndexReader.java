package itm.nr.tree;

import itm.nr.util.ByteDecoder;

import java.io.IOException;

/**
 * IndexReader is a class that can be used to load the compressed tree for
 * search, with the index file data read from disk into a buffer.
 */

public class IndexReader extends IndexFile {
    /**
     * fileSize is set when the super constructor runs, before this initializer, so the buffer can
     * hold the whole file.
     */
    private byte[] buffer = new byte[(int) fileSize];

    /**
     * IndexReader(filename) - reads the index data that follows the start
     * offset into the buffer.
     */
    public IndexReader(String fileName) throws IOException {
        super(fileName);
        file.seek(startOffset);
        // Only the data after startOffset is read, so buffer index 0 matches file offset
        // startOffset; bytesRead bounds all later walks.
        bytesRead = file.read(buffer, 0, (int) (fileSize - startOffset));
    }

    /**
     * Does this index contain the "target" string? A value found on the way
     * is stored in decodedValue.
     */
    public boolean matches(String t) throws IOException {
        // Walks the primary buffer first and then, once redirected, the secondary buffer; c == 0
        // marks the end of the target.
        int bufferOffset = 0; // current offset into the data
        int blockLength = bytesRead; // length of the buffer
        boolean pathHash = false; // following the buffer now?
        boolean hasSuffix = false; // buffer entry uses suffix
        int suffixLength = 0; // suffix length in buffer entry
        int length = 0; // number of target characters still to compare directly
        short i = 0; // index into target string
        boolean ret = true; // return value
        endOfTerm = false;

        char c; // current target character
        int tl = t.length(); // remaining length of target
        while (true) {
            if (t.length() > i) {
                c = t.charAt(i++);
            } else {
                // A zero character stands for the end of the target and drives the final step.
                c = 0;
            }
            // tl goes negative once the target is used up; the suffix checks below compare it with
            // the stored suffix length.
            tl--;
            // Reaching the end before any step has moved the offset means the target is empty and
            // cannot match.
            if (c == 0 && pathHash == false && bufferOffset == 0)
                return false;
            else if (c != 0)
                endOfTerm = false;

            // compare the target character directly with the next byte of
            // the data, one character per pass
            if (length != 0) {
                // While length is non-zero, stored characters are compared one per pass, from
                // whichever buffer is current.
                if ((pathHash == false && c != (primaryBuffer[bufferOffset++] & 0xFF))
                        || (pathHash == true && c != (buffer[bufferOffset++] & 0xFF)))
                    return false;
                if (--length > -1)
                    continue;
            }

            // do the next-step function, as we have not done it before
            if (pathHash == false) {
                cursor.index = bufferOffset;
                length = step(c, primaryBuffer, codeTable, cursor, byteCount, false, 0);
                if (length == -1)
                    return false;
                bufferOffset = cursor.index();
                // A zero step length with top bits 10 in the next byte marks a redirect to the
                // secondary buffer.
                if (length == 0 && (primaryBuffer[bufferOffset] & 0xFF) >> 6 == 2) {
                    // next-step has re-directed us to the buffer
                    pathHash = true;
                    int hashPos = 0;
                    for (int j = 0; j < byteCount; j++) // convert bytes into
                                                        // int hashPos.
                        hashPos = (hashPos << 8) + (primaryBuffer[bufferOffset + 1 + j] & 0xFF);
                    // Subtracting startOffset converts the file offset to a buffer index.
                    bufferOffset = hashPos - startOffset;
                    short sign = (short) ((buffer[bufferOffset] & 0xFF) >> 6);
                    // Top bits 11 mark a stored value, decoded into decodedValue before the walk
                    // goes on.
                    if (sign == 3) {
                        bufferOffset++;
                        cursor.index = bufferOffset;
                        readValue(tempBuffer, buffer, cursor);
                        bufferOffset = cursor.index();
                        decodedValue = ByteDecoder.decode(tempBuffer);
                        sign = (short) ((buffer[bufferOffset] & 0xFF) >> 6);
                    }
                    // Top bits 10 here mark a suffix entry; at end of target that entry ends the
                    // match.
                    if (c == 0 && sign == 2) {
                        bufferOffset++;
                        break;
                    }
                    if (sign == 2) { // Record presence of suffix here.
                        hasSuffix = true;
                        suffixLength = (byte) (buffer[bufferOffset] & 63);
                        // A zero suffix length takes up the marker byte alone, so the offset moves
                        // past it.
                        if ((buffer[bufferOffset] & 63) == 0)
                            bufferOffset++;
                    }
                }
            } else {
                if (length != 0) {
                    if (c != (char) (buffer[bufferOffset++] & 0xFF))
                        return false;
                    if (--length > -1)
                        continue;
                }

                // At end of target with a suffix, a match is reported unless the suffix is
                // non-empty and endOfTerm is set.
                if (c == 0 && hasSuffix == true) {
                    if (suffixLength == 0 || endOfTerm == false)
                        ret = true;
                    else
                        ret = false;
                    break;
                }
                cursor.index = bufferOffset;
                // The secondary buffer is stepped with blockLength as its bound and no code table.
                length = step(c, buffer, blockLength, cursor, 0, false, 1);
                bufferOffset = cursor.index();
                if (length == -1)
                    return false;
                if (length == 0) {
                    short sign = (short) ((buffer[bufferOffset] & 0xFF) >> 6);
                    if (hasSuffix == false && sign == 3) {
                        bufferOffset++;
                        cursor.index = bufferOffset;
                        readValue(tempBuffer, buffer, cursor);
                        bufferOffset = cursor.index();
                        decodedValue = ByteDecoder.decode(tempBuffer);
                        sign = (short) ((buffer[bufferOffset] & 0xFF) >> 6);
                    }
                    if (hasSuffix == true) { // Record presence of suffix
                        // Characters left after a suffix is reached mean the target is longer than
                        // the stored term.
                        if (tl > 0) {
                            ret = false;
                            break;
                        }
                        break;
                    }
                    if (sign == 2) {
                        hasSuffix = true;
                        suffixLength = (byte) (buffer[bufferOffset] & 63);
                        if ((buffer[bufferOffset] & 63) == 0)
                            bufferOffset++;
                        if (suffixLength == 0 && tl == -1)
                            break;
                        // The remaining target length must equal the stored suffix length exactly.
                        if (tl != suffixLength)
                            return false;
                    }
                }
            }
            if (c == 0 && bufferOffset != 0) // end of target reached
                break;
        }
        return ret;
    }
}
