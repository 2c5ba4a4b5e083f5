/*
 * Tests whether a string is stored in a character tree whose nodes sit in one byte array. The
 * constructor reads the tree file's bytes after the primary header into memory. getWordInfo then
 * takes the string one character at a time: it first walks the access table until a pointer node
 * gives a tree offset, then continues the match inside the in-memory tree. While it runs it
 * updates the shared fields anInt, buf_in, insertion_flag and node_indicator.
 */
package itm.nr.ctree;

import itm.nr.util.Compress;

import java.io.IOException;

public class CTMemorySearcher extends CTSearcher {

	/**
	 * Index 0 holds the first byte after the primary header, so a tree file offset maps to offset
	 * minus primary_header_len.
	 */
	private byte[] inMemTree_;

	public CTMemorySearcher(String baseName) throws IOException {
		super(baseName);
		inMemTree_ = new byte[(int) primaryTreeSize_];
		fp_tree.seek(primary_header_len);
		// treeLength_ keeps the number of bytes actually read, and find uses it to bound its tree
		// scans.
		treeLength_ = fp_tree.read(inMemTree_, 0, (int) (primaryTreeSize_
				- primary_header_len));
	}

	@Override
	public boolean getWordInfo(String myTextString) throws IOException {
		char uc;
		int bgn_at, to_go, tree_len;
		int treeOffset = 0;
		boolean access_done = false;
		boolean got_tree_leaf = false, gotcha = true;
		short uc_choices_X = 0, current_char;
		short chars_to_follow;
		int remainingChars = 0;

		tree_len = treeLength_;
		chars_to_follow = 0;

		bgn_at = to_go = 0;
		current_char = 0;
		node_indicator = false;

		// Counts down once per pass, so it reaches -1 on the pass that handles the terminator.
		remainingChars = myTextString.length();

		do {

			// Past the end of the string, uc becomes 0 and acts as the terminator.
			if (myTextString.length() > current_char)
				uc = myTextString.charAt(current_char++);
			else
				uc = 0;

			--remainingChars;

			if (uc == 0) {
				// An empty string arrives here on its first pass with bgn_at 0, so it is rejected
				// at once.
				if (!access_done && bgn_at == 0)
					return (false);
			} else
				node_indicator = false;
			/******************************************************************/
			/* Match the remaining characters of the current node run */
			/******************************************************************/

			if (to_go != 0) {
				// to_go holds how many bytes of the current node run still have to match, read
				// from access or from the tree depending on the phase.
				if (!access_done && uc != (access[bgn_at++] & 0xFF)) {
					gotcha = false;
					return gotcha;
				} else if (access_done && uc != (inMemTree_[bgn_at++] & 0xFF)) {
					gotcha = false;
					return gotcha;
				} else if (--to_go > -1)
					continue;

			}

			/*************************************************************/
			/** Do an access file search for the search string letters */
			/*************************************************************/

			if (!access_done) {

				anInt.value = bgn_at;
				// A result of -1 means no branch matches uc; otherwise anInt returns the new
				// position.
				to_go = find(uc, access, acc_len, anInt, addr_size, false, 0);

				if (to_go == -1) {
					gotcha = false;
					return gotcha;
				}
				bgn_at = anInt.intValue();

				// A node byte whose top two bits equal 2 points into the tree, and the next
				// addr_size bytes hold a big-endian offset.
				if (to_go == 0 && (access[bgn_at] & 0xff) >> 6 == 2) {

					treeOffset = 0;

					for (int i = 0; i < addr_size; i++)
						treeOffset = (treeOffset << 8) + ((int) (access[bgn_at + 1 + i] & 0xFF));
					// Converts the file offset into an array index, so with a 16-byte header
					// offset 300 becomes index 284.
					bgn_at = treeOffset - primary_header_len;
					access_done = true;
					chars_to_follow = (byte) ((inMemTree_[bgn_at] & (int) 0xFF) >> 6);

					/**************************************************************/
					/* Type 3 marks a node that carries a compressed */
					/* insertion_flag */
					/**************************************************************/

					if (chars_to_follow == 3) {
						// Skips the type byte, decodes the compressed value into buf_in and moves
						// past it before reading the real node type.
						bgn_at++;
						anInt.value = bgn_at;
						readCompressedInt(buf_in, inMemTree_, anInt);
						bgn_at = anInt.intValue();
						insertion_flag = Compress.uncompress_long(buf_in);
						chars_to_follow = (byte) ((inMemTree_[bgn_at] & (int) 0xFF) >> 6);
					}

					/**************************************************************/
					/* The string ends at a leaf reached through the access file */
					/**************************************************************/
					if (uc == 0 && chars_to_follow == 2) {
						++bgn_at;
						return gotcha;
					} else if (chars_to_follow == 2) {
						// The low six bits of a leaf byte give how many characters are still
						// expected after this point.
						uc_choices_X = (short) (inMemTree_[bgn_at] & (int) 0xFF & 0x3F);
						got_tree_leaf = true;
						if ((inMemTree_[bgn_at] & 0x3F) == 0) {
							bgn_at++;
						}
					}
				} // end got access file info
			}
			/****************************************************************/
			/** If access_done it means that we should now search the tree */
			/****************************************************************/
			else {
				if (to_go != 0) {
					if (uc != (char) (inMemTree_[bgn_at++] & 0xFF)) {
						gotcha = false;
						return gotcha;
					} else if (--to_go > -1) {
						continue;
					}
				}
				/************************************************************/
				/** Determine if we've got a hit on the string in the tree */
				/************************************************************/

				if (uc == 0 && got_tree_leaf) {
					if (uc_choices_X != 0 && node_indicator == true)
						gotcha = false;
					return gotcha;
				}
				anInt.value = bgn_at;
				to_go = find(uc, inMemTree_, tree_len, anInt, 0, false, 1);
				bgn_at = anInt.intValue();

				if (to_go == -1) {
					gotcha = false;
					return gotcha;
				} else if (to_go == 0) {
					chars_to_follow = (byte) ((inMemTree_[bgn_at] & (int) 0xFF) >> 6);
					if (!got_tree_leaf && chars_to_follow == 3) {
						bgn_at++;
						anInt.value = bgn_at;
						readCompressedInt(buf_in, inMemTree_, anInt);
						bgn_at = anInt.intValue();
						insertion_flag = Compress.uncompress_long(buf_in);
						chars_to_follow = (byte) ((inMemTree_[bgn_at] & (int) 0xFF) >> 6);
					}
					if (got_tree_leaf) {
						// Once a leaf has been reached, a further match counts as a hit only if no
						// characters remain.
						if (remainingChars > 0)
							gotcha = false;
						return gotcha;
					}

					if (chars_to_follow == 2) {
						uc_choices_X = (short) (inMemTree_[bgn_at] & (int) 0xFF & 0x3F);
						got_tree_leaf = true;
						if ((inMemTree_[bgn_at] & 0x3F) == 0) {
							bgn_at++;
						}
						// For "abc" with a leaf count of 1 reached after 'b', remainingChars is 1
						// and the match goes on; a count of 0 succeeds only on the terminator
						// pass.
						if (uc_choices_X == 0 && remainingChars == -1)
							return gotcha;
						else if (remainingChars != uc_choices_X) {
							gotcha = false;
							return gotcha;
						}
					}
				}
			}
			/*************************************************************/
			/** Exit when the end of the string is reached past the first */
			/** node of the search */
			/*************************************************************/
			if (uc == 0 && bgn_at != 0) {
				// The terminator was reached at a position past the start, so gotcha still holds
				// true here.
				return gotcha;
			}
		} while (true);
	}
}
