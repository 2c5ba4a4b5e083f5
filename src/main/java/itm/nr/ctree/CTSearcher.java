/*
 * Looks up words in a two-level character tree: an accelerator tree held whole in access, and a
 * primary tree read from fp_tree one window at a time into tree. getWordInit has to run before any
 * search, because it reads the accelerator header and body and allocates the window. Both
 * getWordInfo searches feed the word one character at a time to find, first over access until a
 * leaf yields a primary-tree offset, then over the loaded window, and finally decode the payload
 * at bgn_at according to mode_val. The cursor anInt, node_indicator and the static insertion_flag
 * are shared, so each call overwrites what the previous one left.
 */
package itm.nr.ctree;

import itm.nr.util.Compress;
import itm.nr.util.Log;
import itm.nr.util.NRUtilities;
import itm.nr.util.Offset;

import java.io.IOException;
import java.util.Vector;

public abstract class CTSearcher extends CharacterTree {
    /**
     * Field initializers, including primaryTreeSize_ which calls fp_tree.length(), run right after
     * this super call, and an IOException from them leaves this constructor.
     */
    public CTSearcher(String fileName) throws IOException {
        super(fileName, "");
    }

    /**
     * Must be called once before either search: it fills span, rootChoiceSpan and
     * rootChoiceOffsetArray from the header, loads the accelerator body into access and sizes
     * tree.
     */
    public void getWordInit() throws IOException {
        access = new byte[acceleratorFileSize_];
        int acceleratorTreeSize;
        try {
            readAcceleratorTreeHeader();
            fp_access.seek(acceleratorHeaderSize_); // Skip past the header.
            acceleratorTreeSize = acceleratorFileSize_ - acceleratorHeaderSize_;
            // acc_len, not the array length, later bounds every find over access, so a short read
            // only limits how far the search may walk.
            acc_len = fp_access.read(access, 0, acceleratorTreeSize); // Read accelerator tree.
        } catch (IOException ioe) {
            throw new IOException("IOException raised reading accelerator file.");
        }
        // A result of -1 means the file ended right after the header, which is fatal; a partial
        // read only logs a warning.
        if (acc_len == -1) {
            Log.log(this.getClass().getName(),
                    "ERROR end of file encountered while " +
                    "loading access file.", 1);
            throw new IOException("End of file encountered while loading" +
                                  " access file.");
        } else if (acc_len != acceleratorTreeSize) {
            Log.log(this.getClass().getName(),
                    "\r\nWARNING... unable to read access tree completely" +
                    "\r\n\t\tTree size = " + acceleratorTreeSize +
                    "; total bytes read = " + acc_len + "\n", 1);
        }
        // One buffer serves both the span windows and the root-choice window, so it takes the
        // larger size plus four spare bytes.
        if (span >= rootChoiceSpan)
            tree = new byte[span + 4];
        else
            tree = new byte[rootChoiceSpan + 4];
    }

    /**
     * The header is big-endian: a two-byte header size, a three-byte span, a three-byte
     * rootChoiceSpan, then entries of one key byte plus an addr_size-byte offset.
     */
    private void readAcceleratorTreeHeader() throws IOException {
        fp_access.seek(0);   // Go to beginning of accelerator file.
        acceleratorHeaderSize_ = fp_access.readUnsignedShort();
        byte[] spanArray = new byte[3];
        fp_access.readFully(spanArray);
        // Bytes 0x01 0x00 0x20 give (1 << 16) | 0x20 = 65568.
        span = (spanArray[0] & 0xFF) << 16 | (spanArray[1] & 0xFF) << 8 | (spanArray[2] & 0xFF);
        fp_access.readFully(spanArray);
        rootChoiceSpan = (spanArray[0] & 0xFF) << 16 | (spanArray[1] & 0xFF) << 8 | (spanArray[2] & 0xFF);
        // The eight fixed header bytes are subtracted and the rest is divided by the entry size: a
        // header size of 16 with addr_size 3 gives (16 - 8) / 4 = 2 entries.
        int numberRootEntries = (acceleratorHeaderSize_ - 8) / (1 + addr_size);
        rootChoiceOffsetArray = new int[256];
        int i;
        // Slots for first bytes that have no root entry keep -1.
        for (i = 0; i < 256; i++)
            rootChoiceOffsetArray[i] = -1;
        for (i = 1; i <= numberRootEntries; i++) {
            short rootEntry = (short)(fp_access.readByte() & 0xFF);
            int offset = 0;
            for (int j = 0; j < addr_size; j++)
                offset = (offset << 8) + (fp_access.readByte() & 0xFF);
            rootChoiceOffsetArray[rootEntry] = offset;
        }
    }

    public abstract boolean getWordInfo(String withme) throws IOException;

    /**
     * Exact lookup reporting through wordinfo. remainingChars drops by one per iteration, so it is
     * 0 after the last real character and -1 on the 0 sentinel after it. to_go counts text bytes
     * still to match from the last find, bgn_at is the cursor into access or tree, and offset is
     * the file position the window came from.
     */
    public void getWordInfo(SearchWord wordinfo) throws IOException {
        int tree_len = 0,
                offset = 0;
        boolean access_done = false,
                got_tree_leaf = false,
                gotcha = true;
        int bgn_at = 0,
                to_go = 0;
        short current_char = 0;
        node_indicator = false;
        short uc_choices_X = 0;
        int remainingChars = wordinfo.word.length();
        for (;;) {
            char uc;
            uc = (wordinfo.word.length() > current_char) ? wordinfo.word.charAt(current_char++) : 0;
            remainingChars--;
            if (uc == 0) {
                if (!access_done && bgn_at == 0)
                    return;
            } else
                node_indicator = false;
            // While find reports a text run, each character must equal the next byte at the cursor
            // in whichever tree is being walked.
            if (to_go != 0) {
                if ((!access_done && (uc != (((short)(access[bgn_at++] & 0xFF)))))
                    || (access_done && uc != (((short)(tree[bgn_at++] & 0xFF))))) {
                    gotcha = false;
                    break;
                }
                to_go--;
                if (to_go > -1)   // consume text
                    continue;
            }
            if (!access_done) {   // search access tree
                anInt.value = bgn_at;
                to_go = find(uc, access, acc_len, anInt, addr_size, false, 0);
                if (to_go == -1) {
                    gotcha = false;
                    break;
                }
                bgn_at = anInt.intValue();
                // A leaf byte (top bits 10) at a node boundary is followed by an addr_size-byte
                // big-endian offset, e.g. 0x00 0x12 0x34 is 4660, where the primary-tree section
                // starts.
                if (to_go == 0) // links to tree
                    if (((short)(access[bgn_at] & 0xFF)) >> 6 == 2) { // 10000000
                        offset = 0;
                        for (int i = 0; i < addr_size; i++)
                            offset = (offset << 8) + (((short)(access[(bgn_at + 1 + i)] & 0xFF)));
                        try {
                            fp_tree.seek(offset); // Seeks to attached offset (read tree option).
                        } catch (IOException ioe) {
                            throw new IOException("FATAL... Unable to seek in tree file.");
                        }
                        try {
                            tree_len = fp_tree.read(tree, 0, span);
                        } catch (IOException ioe) {
                            throw new IOException("FATAL problem reading tree file.");
                        }
                        bgn_at = 0;
                        access_done = true;
                        // A window may open with a type-3 prefix holding a compressed insertion
                        // flag; reading it marks the word as a stopword, and the real node byte
                        // follows.
                        short type = (short)(((short)(tree[bgn_at] & 0xFF)) >> 6);
                        if (type == 3) {
                            bgn_at++;
                            anInt.value = bgn_at;
                            readCompressedInt(buf_in, tree, anInt);
                            bgn_at = anInt.intValue();
                            insertion_flag = Compress.uncompress_long(buf_in);
                            type = (short)(((short)(tree[bgn_at] & 0xFF)) >> 6);
                            wordinfo.stopword = true;
                        }
                        if ((uc == 0) && (type == 2)) {
                            bgn_at++;
                            break;
                        }
                        if (type == 2) {
                            // The low six bits of a leaf byte count its tail choices; with none,
                            // the cursor steps straight onto the payload.
                            uc_choices_X = (short)(((short)(tree[bgn_at] & 0xFF)) & 0x3f);
                            got_tree_leaf = true;
                            if ((tree[bgn_at] & 0x3f) == 0)
                                bgn_at++;
                        }
                    }
            }
            // end of search of access tree
            // branch to search of correct section of primary tree
            else {
                if (to_go != 0) {
                    if (uc != (char)(((short)(tree[bgn_at++] & 0xFF)))) {
                        gotcha = false;
                        break;
                    }
                    to_go--;
                    if (to_go > -1)
                        continue;
                }
                // On the sentinel after a leaf, the search fails only if tail choices remain and
                // the last find matched a branching choice.
                if ((uc == 0) && got_tree_leaf) {
                    if ((uc_choices_X != 0) && node_indicator) {
                        gotcha = false;
                    }
                    break;
                }
                anInt.value = bgn_at;
                to_go = find(uc, tree, tree_len, anInt, 0, false, 1); // Find word in branch.
                bgn_at = anInt.intValue();
                if (to_go == -1) {
                    gotcha = false;
                    break;
                }
                if (to_go == 0) {
                    short type = (short)(((short)(tree[bgn_at] & 0xFF)) >> 6);
                    if (!got_tree_leaf && (type == 3)) {
                        bgn_at++;
                        anInt.value = bgn_at;
                        readCompressedInt(buf_in, tree, anInt);
                        bgn_at = anInt.intValue();
                        insertion_flag = Compress.uncompress_long(buf_in);
                        type = (short)(((short)(tree[bgn_at] & 0xFF)) >> 6);
                        wordinfo.stopword = true;
                    }
                    // Once a leaf has been seen, the next node boundary ends the walk, and
                    // leftover characters mean the word is longer than the stored one.
                    if (got_tree_leaf) {
                        if (remainingChars > 0)
                            gotcha = false;
                        break;
                    }
                    if (type == 2) {
                        uc_choices_X = (short)(((short)(tree[bgn_at] & 0xFF)) & 0x3f);
                        got_tree_leaf = true;
                        if ((tree[bgn_at] & 0x3f) == 0) {
                            bgn_at++;
                        }
                        // At a new leaf the remaining characters must equal its tail count, so
                        // remainingChars 2 against a count of 3 fails; a count of 0 on the
                        // sentinel already marks the end.
                        if ((uc_choices_X == 0) && (remainingChars == -1)) {
                            break;
                        } else if (remainingChars != uc_choices_X) {
                            gotcha = false;
                            break;
                        }
                    }
                }
            }
            if ((uc == 0) && (bgn_at != 0)) {
                break;
            }
        } //for(;;)
        wordinfo.found = gotcha;
        if (gotcha) {
            // bgn_at is relative to the window read at offset, so their sum is the payload's
            // position in the tree file.
            wordinfo.tree_offset = bgn_at + offset;          
            byte[] bArray = new byte[5];
            if (mode_val == 1) {
                for (int k = 0; k < 5; k++) // Read raw_freq before vector address.
                    bArray[k] = tree[bgn_at + k];
                // The decoded frequency lands in anInt and the return value is taken as its byte
                // length, so the vector address is read right after it.
                int i = Compress.uncompress_long(anInt, bArray);
                wordinfo.raw_freq = anInt.intValue();
                for (int k = 0; k < 5; k++) // Read vector address.
                    bArray[k] = tree[bgn_at + k + i];
                wordinfo.vector_addr = Compress.uncompress_long(bArray);
            } else if (mode_val == 0) {
                for (int k = 0; k < 4; k++)
                    bArray[k] = tree[bgn_at + k];
                wordinfo.FOlink = NRUtilities.get_link(bArray);
                for (int k = 0; k < 4; k++)
                    bArray[k] = tree[bgn_at + 4 + k];
                wordinfo.MROlink = NRUtilities.get_link(bArray);
            }
        } // if(gotcha)
    }

    /**
     * Wildcard lookup following the same walk as the exact search, but gathering text past the
     * typed characters into addBranch. It returns words_, cleared at the start of each call. A
     * prefix ending inside the accelerator is re-matched in the root-choice section for its first
     * character, and a prefix ending on an inner node lets dumpTree fill words_ with completions.
     */
    public Vector getWordInfo(SearchWord wordinfo, boolean wildcard) throws IOException {
        int tree_len = 0,
                offset = 0;
        boolean access_done = false,
                got_tree_leaf = false,
                gotcha = true;
        int bgn_at = 0,
                to_go = 0;
        short current_char = 0;
        node_indicator = false;
        short uc_choices_X = 0;
        String addBranch = new String();
        words_.removeAllElements();
        int remainingChars = wordinfo.word.length();
        for (;;) {
            char uc;
            uc = (wordinfo.word.length() > current_char) ? wordinfo.word.charAt(current_char++) : 0;
            remainingChars--;
            if (uc == 0) {
                // Still in the accelerator at the sentinel: an empty word returns at once, and a
                // word too short to reach the primary tree is logged first.
                if (!access_done && bgn_at == 0)
                    return words_;
                else if (!access_done) {
                    Log.log(this.getClass().getName(),
                            wordinfo.word + ": unable to perform wildcard search. Please try longer wildcard.\n",
                            2);
                    return words_;
                }
                // Pending text bytes are common to every completion, so they go into addBranch,
                // and continue brings the sentinel back to handle what follows them.
                if (to_go > 0) {
                    while (to_go > 0) {
                        to_go--;
                        addBranch += (char)(tree[bgn_at] & 0xFF);
                        bgn_at++;
                        if (uc_choices_X > 0) {
                            uc_choices_X--;
                        }
                    }
                    continue;
                }
                // A leaf with tail choices completes the word after its indicator byte; without
                // one, node_indicator marks a prefix stopping at an inner node.
                if (uc_choices_X > 0) {
                    node_indicator = false;
                    bgn_at++;      // skip pointer-to-leaf indicator
                    for (; uc_choices_X > 0; uc_choices_X--) {
                        addBranch += (char)(tree[bgn_at++] & 0xFF);
                    }
                } else {
                    node_indicator = false;
                    if (!got_tree_leaf)
                        node_indicator = true;
                }
            } else {
                node_indicator = false;
                if (to_go != 0) { // consume text
                    if ((!access_done && (uc != (((short)(access[bgn_at++] & 0xFF)))))
                        || (access_done && uc != (((short)(tree[bgn_at++] & 0xFF))))) {
                        gotcha = false;
                        break;
                    }
                    to_go--;
                    if (to_go > -1) {
                        if (remainingChars == 0)
                            uc_choices_X = 0;
                        continue;
                    }
                }
                if (!access_done) {   // search access tree
                    anInt.value = bgn_at;
                    to_go = find(uc, access, acc_len, anInt, addr_size, false, 0);
                    if (to_go == -1) {
                        gotcha = false;
                        break;
                    }
                    bgn_at = anInt.intValue();
                    // Besides an ordinary tree link, this runs when the last typed character was
                    // consumed in the accelerator. For "ab", if 'b' is consumed there, offset
                    // becomes the root-choice entry for 'a', current_char is rewound to 1 and
                    // remainingChars to 1, so 'b' is matched again inside that section.
                    if ((to_go == 0) && (((short)(access[bgn_at] & 0xFF)) >> 6 == 2) || (remainingChars == 0)) { // links to tree
                        if (remainingChars > 0) {
                            offset = 0;
                            for (int i = 0; i < addr_size; i++)
                                offset = (offset << 8) + (((short)(access[(bgn_at + 1 + i)] & 0xFF)));
                            rootChoice = false;
                        } else { // end of wildcard   
                            offset = rootChoiceOffsetArray[wordinfo.word.charAt(0)];
                            if (current_char > 1) {
                                current_char = 1;
                                remainingChars = wordinfo.word.length() - 1;
                            }
                            to_go = 0;
                            rootChoice = true;
                        }
                        try {
                            fp_tree.seek(offset);  // read tree option
                        } catch (IOException ioe) {
                            throw new IOException("FATAL... Unable to seek in tree file.");
                        }
                        try {
                            // A root-choice section is read with its own size; all other sections
                            // use span.
                            if (rootChoice)
                                tree_len = fp_tree.read(tree, 0, rootChoiceSpan);
                            else
                                tree_len = fp_tree.read(tree, 0, span);
                        } catch (IOException ioe) {
                            throw new IOException("FATAL problem reading tree file.");
                        }
                        bgn_at = 0;
                        access_done = true;
                        short type = (short)(((short)(tree[bgn_at] & 0xFF)) >> 6);
                        if (type == 3) {
                            bgn_at++;
                            anInt.value = bgn_at;
                            readCompressedInt(buf_in, tree, anInt);
                            bgn_at = anInt.intValue();
                            insertion_flag = Compress.uncompress_long(buf_in);
                            type = (short)(((short)(tree[bgn_at] & 0xFF)) >> 6);
                            wordinfo.stopword = true;
                        }
                        if ((uc == 0) && (type == 2)) {
                            bgn_at++;
                            break;
                        }
                        if (type == 2) {
                            uc_choices_X = (short)(((short)(tree[bgn_at] & 0xFF)) & 0x3f);
                            got_tree_leaf = true;
                            if ((tree[bgn_at] & 0x3f) == 0) {
                                bgn_at++;
                            }
                        }
                    }
                }
                // end of search of access tree
                // branch to search of correct section of primary tree
                else {
                    if (to_go != 0) {
                        if (uc != (char)(((short)(tree[bgn_at++] & 0xFF)))) {
                            gotcha = false;
                            break;
                        }
                        to_go--;
                        if (to_go > -1)
                            continue;
                    }
                    if ((uc == 0) && got_tree_leaf) {
                        if ((uc_choices_X != 0) && node_indicator) {
                            gotcha = false;
                        }
                        break;
                    }
                    anInt.value = bgn_at;
                    to_go = find(uc, tree, tree_len, anInt, 0, false, 1);
                    bgn_at = anInt.intValue();
                    if (to_go == -1) {
                        gotcha = false;
                        break;
                    }
                    // Each tree step uses up one of the tail choices counted at the leaf.
                    if (uc_choices_X > 0)
                        uc_choices_X--;
                    if (to_go == 0) {
                        short type = (short)(((short)(tree[bgn_at] & 0xFF)) >> 6);
                        if (!got_tree_leaf && (type == 3)) {
                            bgn_at++;
                            anInt.value = bgn_at;
                            readCompressedInt(buf_in, tree, anInt);
                            bgn_at = anInt.intValue();
                            insertion_flag = Compress.uncompress_long(buf_in);
                            type = (short)(((short)(tree[bgn_at] & 0xFF)) >> 6);
                            wordinfo.stopword = true;
                        }
                        if (got_tree_leaf) {
                            if (remainingChars > 0)
                                gotcha = false;
                            break;
                        }
                        if (type == 2) {
                            uc_choices_X = (short)(((short)(tree[bgn_at] & 0xFF)) & 0x3f);
                            got_tree_leaf = true;
                            if ((tree[bgn_at] & 0x3f) == 0) {
                                bgn_at++;
                            }
                            // Fewer remaining characters than the tail count are accepted, since
                            // the rest of the tail becomes the completion; more fail.
                            if (remainingChars > uc_choices_X) {
                                gotcha = false;
                                break;
                            }
                        }
                    }
                }
                // Real characters keep the loop going, as does a sentinel while the cursor is
                // still 0; otherwise the break below ends it.
                if ((uc != 0) || (bgn_at == 0)) {
                    continue;
                }
            }
            break;
        } //for(;;)
        wordinfo.found = gotcha;
        wordinfo.tree_offset = bgn_at + offset;
        // A matched prefix stopping at an inner node is expanded from its file position with any
        // gathered tail appended, and the single-result path is skipped.
        if (gotcha && node_indicator && (remainingChars <= 0)) { // wildcard
            try {
                dumpTree(offset + bgn_at, wordinfo.word + addBranch);
            } catch (Excptn_NCLLEE npl) {
            }
            return words_;
        }
        // The caller's SearchWord afterwards carries the full matched word.
        if (addBranch.length() > 0) {
            wordinfo.word += addBranch;
        }
        if (gotcha) {
            // Only mode_val 1 adds the match to words_; in mode 0 the links are set on wordinfo
            // but the returned list stays empty.
            ctWord_ = new CTWord();
            ctWord_.word = wordinfo.word;
            byte[] bArray = new byte[5];
            if (mode_val == 1) {
                for (int k = 0; k < 5; k++)
                    bArray[k] = tree[bgn_at + k];
                int i = Compress.uncompress_long(anInt, bArray);
                ctWord_.raw_freq = wordinfo.raw_freq = anInt.intValue();
                for (int k = 0; k < 5; k++)
                    bArray[k] = tree[bgn_at + k + i];
                wordinfo.vector_addr = Compress.uncompress_long(bArray);
                ctWord_.vector_addr = wordinfo.vector_addr;
                words_.addElement(ctWord_);
            } else if (mode_val == 0) {
                for (int k = 0; k < 4; k++)
                    bArray[k] = tree[bgn_at + k];
                wordinfo.FOlink = NRUtilities.get_link(bArray);
                for (int k = 0; k < 4; k++)
                    bArray[k] = tree[bgn_at + 4 + k];
                wordinfo.MROlink = NRUtilities.get_link(bArray);
            }
        } // if(gotcha)
        return words_;
    }

    // bypass assumes BIG tree; if true, move through tree without
    // checking.  Otherwise, check against uc.
    public int find(char uc, byte buf[], int buf_len, Offset bgn_at,
                    int std_leaf, boolean bypass, int tree_id) {
        // Reads one node at bgn_at and, unless bypass is set, checks uc against it. Returns -1 on
        // no match or overrun, otherwise the count of text bytes left to match, with bgn_at moved
        // forward. A node byte holds its type in the top two bits and a choice count in the low
        // six; bypass skips a whole subtree without comparing.
        int to_go = 0;
        int freq = 0,
                gl_offset = 0,
                addr = 0;

        int pt = bgn_at.intValue();
        if (pt >= buf_len) {
            return (-1);
        }
        short type = (short)(((short)(buf[pt] & 0xFF)) >> 6);
        if (type == 3) {
            pt++;
            anInt.value = pt;
            readCompressedInt(buf_in, buf, anInt);
            pt = anInt.intValue();
            insertion_flag = Compress.uncompress_long(buf_in);
            type = (short)(((short)(buf[pt] & 0xFF)) >> 6);
        }

        boolean standard = true;
        if (standard) {
            short uc_choices =
                (short)(((short)(buf[pt] & 0xFF)) & 0x3f);
            pt++;
            // A count of 63 is an escape: the real count is the next byte, so 0x3F then 0x50 gives
            // 80 choices.
            if (uc_choices == 63) {
                uc_choices = (short)(((short)(buf[pt++]) & 0xFF));
            }
            int choices = uc_choices;
            pt += choices;
            if (pt > buf_len) {
                return (-1);
            }
            to_go = 0;
            if (type == 0) {
                if (!bypass) {
                    int i = pt - choices,
                            skip = 0;
                    while (i < pt) {
                        // The scan relies on ascending choice bytes: with 'a', 'c', 'f' and uc 'c'
                        // skip ends at 1, while uc 'b' fails on reaching 'c'.
                        if (((short)(buf[i] & 0xFF)) > uc) {
                            return (-1);
                        }
                        if (((short)(buf[i] & 0xFF)) == uc) {
                            node_indicator = true;
                            break;
                        }
                        i++;
                        skip++;
                    }
                    if ((skip == choices)
                        && (uc != (short)(buf[pt - 1] & 0xFF))) {
                        return (-1);
                    }
                    // Children follow in choice order, so the subtrees of skipped choices are
                    // bypassed, leaving pt at the matching child.
                    for (i = 0; i < skip; i++) { // search arrays for pointer
                        anInt.value = pt;
                        if (find(uc, buf, buf_len, anInt, std_leaf, true, tree_id) == -1) {
                            return (-1);
                        }
                        pt = anInt.intValue();
                    }
                } else {
                    for (int i = 0; i < choices; i++) {
                        anInt.value = pt;
                        if (find(uc, buf, buf_len, anInt, std_leaf, true, tree_id) == -1) {
                            return (-1);
                        }
                        pt = anInt.intValue();
                    }
                }
            } else if (type == 1) {
                // A type-1 node is a text run followed by one subtree, which bypass skips.
                if (bypass) {
                    anInt.value = pt;
                    if (find(uc, buf, buf_len, anInt, std_leaf, true, tree_id) == -1) {
                        return (-1);
                    }
                    pt = anInt.intValue();
                } else {
                    // Only the first text byte is checked here and the caller compares the rest:
                    // with 4 bytes, to_go is 3 and pt backs up to the second byte.
                    if (((short)(buf[pt - choices] & 0xFF)) != uc) {
                        return (-1);
                    }
                    to_go = choices - 1;
                    pt -= to_go; // backup for extra reference
                }
            }
            else if (type == 2) {
                // A type-2 leaf's choice bytes form a text tail matched like a type-1 run; bypass
                // skips its payload instead.
                if (!bypass) {
                    if (choices != 0) {
                        if (((short)(buf[pt - choices] & 0xFF)) != uc) {
                            return (-1);
                        }
                        to_go = choices - 1;
                        pt -= to_go; // backup for linked refs
                    }
                } else {      // clean up after leaf
                    if (!standard) {
                        pt += (((short)(buf[pt] & 0xFF)) + 1);
                    }
                    // std_leaf is addr_size for the accelerator and 0 for the main tree; the main
                    // tree then skips 8 link bytes in mode 0, or compressed values by raw_freq and
                    // glo.
                    pt += std_leaf;  // special mode for main tree
                    if (tree_id == 1) {
                        if (mode_val == 0) {
                            for (int i = 1; i <= 8; i++) {
                                pt++;
                            }
                        } // skip links
                        else {
                            if (raw_freq) {
                                anInt.value = pt;
                                readCompressedInt(buf_in, buf, anInt);
                                pt = anInt.intValue();
                                anInt.value = pt;
                                readCompressedInt(buf_in, buf, anInt);
                                pt = anInt.intValue();
                            }
                            else if (glo) {
                                anInt.value = pt;
                                readCompressedInt(buf_in, buf, anInt);
                                pt = anInt.intValue();
                                gl_offset = Compress.uncompress_long(buf_in); // read
                            } // global offset.
                        }
                    } // selection for main tree =1
                }
            }
        } // known arrangement
        // Callers pass anInt as bgn_at and recursion reuses it, so its value only means something
        // when the result is not -1.
        bgn_at.value = pt;
        return (to_go);
    }

    /**
     * Static, so the last flag read by any searcher is seen by all.
     */
    protected static int insertion_flag = 0;
    /**
     * Callers copy its value right after each find or readCompressedInt, since the next call
     * overwrites it.
     */
    protected Offset anInt = new Offset(0);
    /**
     * Set when find matches a type-0 choice and cleared for each real character.
     */
    protected boolean node_indicator;
    protected int acceleratorHeaderSize_;
    protected int[] rootChoiceOffsetArray;
    protected boolean rootChoice;
    protected CTWord ctWord_;
    protected int rootChoiceSpan;
    protected long primaryTreeSize_ = fp_tree.length();
    protected int treeLength_;
}
