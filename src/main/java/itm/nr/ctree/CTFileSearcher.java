package itm.nr.ctree;

import itm.nr.util.Compress;

import java.io.IOException;

/*******************************************************************************
 * The character tree data searching member functions.
 ******************************************************************************/

public class CTFileSearcher extends CTSearcher {
	/**
	 * Initialize a character tree (CT) in read/search mode.
	 * 
	 * @param baseName
	 *            base name for CT files
	 */
	public CTFileSearcher(String baseName) throws IOException {
		// Opens the CT files through the base class; nodes are read from the tree file on demand
		// rather than held in memory.
		super(baseName);
	}

	/************************************************************************
	 * Tests the string against the character tree, reading the tree nodes
	 * from the tree file as needed.
	 * 
	 * @return true if the string is found in the tree
	 ***********************************************************************/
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

		tree_len = 0;
		chars_to_follow = 0;

		bgn_at = to_go = 0;
		current_char = 0;
		node_indicator = false;

		remainingChars = myTextString.length();

		do {

			if (myTextString.length() > current_char)
				uc = myTextString.charAt(current_char++);
			else
				uc = 0;

			--remainingChars;

			// A char value of 0 stands for the end of the string, so a string holding a literal
			// NUL is seen as ending there.
			if (uc == 0) {
				// Reaching the end before any access-file node has been entered means nothing was
				// matched, so an empty string is never found.
				if (!access_done && bgn_at == 0)
					return (false);
			} else
				node_indicator = false;
			/******************************************************************/
			/* Match the remaining characters of the current node run */
			/******************************************************************/

			if (to_go != 0) {
				// While to_go is nonzero the remaining characters of the current run must match
				// byte for byte, in the access table before the jump to the tree and in the tree
				// buffer after it.
				if (!access_done && uc != (access[bgn_at++] & 0xFF)) {
					gotcha = false;
					return gotcha;
				} else if (access_done && uc != (tree[bgn_at++] & 0xFF)) {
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
				to_go = find(uc, access, acc_len, anInt, addr_size, false, 0);

				if (to_go == -1) {
					gotcha = false;
					return gotcha;
				}
				bgn_at = anInt.intValue();

				// Node type 2 (top two bits 10) in the access table ends the access search, and
				// its next addr_size bytes give an offset into the tree file.
				if (to_go == 0 && (access[bgn_at] & 0xff) >> 6 == 2) {

					treeOffset = 0;

					// The offset is read big-endian, so with addr_size 3 and bytes 01 02 03 it is
					// 0x010203 = 66051.
					for (int i = 0; i < addr_size; i++)
						treeOffset = (treeOffset << 8) + ((int) (access[bgn_at + 1 + i] & 0xFF));
					try {
						fp_tree.seek(treeOffset);
					} catch (IOException ioe) {
						throw new IOException("FATAL... Unable to seek in tree file.");
					}
					try {
						// Only up to span bytes are loaded, and tree_len records how many were
						// actually read; later searches must stay inside that window.
						tree_len = fp_tree.read(tree, 0, span);
					} catch (IOException ioe) {
						throw new IOException("FATAL problem reading tree file.");
					}
					/***********************************************************/
					/** The access tree match is finished, so this flag is set */
					/***********************************************************/

					bgn_at = 0;
					access_done = true;
					// The tree buffer now starts at the target node, so bgn_at goes back to 0 and
					// the node type is taken from its top two bits.
					chars_to_follow = (byte) ((tree[bgn_at] & (int) 0xFF) >> 6);

					/**************************************************************/
					/* Type 3 marks a node that carries a compressed */
					/* insertion_flag */
					/**************************************************************/

					if (chars_to_follow == 3) {
						// Skip the type byte, decode the compressed value, then read the type of
						// the node that follows it.
						bgn_at++;
						anInt.value = bgn_at;
						readCompressedInt(buf_in, tree, anInt);
						bgn_at = anInt.intValue();
						insertion_flag = Compress.uncompress_long(buf_in);

						chars_to_follow = (byte) ((tree[bgn_at] & (int) 0xFF) >> 6);
					}

					/**************************************************************/
					/* The string ends at a leaf reached through the access file */
					/**************************************************************/

					if (uc == 0 && chars_to_follow == 2) {
						++bgn_at;
						return gotcha;
					} else if (chars_to_follow == 2) {

						// The low six bits of a leaf byte give uc_choices_X, which is later
						// compared with the count of characters still unread.
						uc_choices_X = (byte) (((short) (tree[bgn_at] & (int) 0xFF)) & (byte) 63);
						got_tree_leaf = true;
						// A leaf with zero choices takes up only its own byte, so the cursor moves
						// past it.
						if ((tree[bgn_at] & 63) == 0) {
							bgn_at++;
						}

					}

				} // end got access file info

			}
			/****************************************************************/
			/** If access_done it means that we should now search the tree */
			/****************************************************************/
			else

			{

				if (to_go != 0) {
					if (uc != (char) (tree[bgn_at++] & 0xFF)) {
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
				to_go = find(uc, tree, tree_len, anInt, 0, false, 1);
				bgn_at = anInt.intValue();

				if (to_go == -1) {
					gotcha = false;
					return gotcha;
				} else if (to_go == 0) {
					chars_to_follow = (byte) ((tree[bgn_at] & (int) 0xFF) >> 6);
					if (!got_tree_leaf && chars_to_follow == 3) {
						bgn_at++;
						anInt.value = bgn_at;
						readCompressedInt(buf_in, tree, anInt);
						bgn_at = anInt.intValue();
						insertion_flag = Compress.uncompress_long(buf_in);

						chars_to_follow = (byte) ((tree[bgn_at] & (int) 0xFF) >> 6);
					}
					if (got_tree_leaf) {
						// Once a leaf has been passed, any further unread character means the
						// string is longer than the stored word.
						if (remainingChars > 0)
							gotcha = false;
						return gotcha;
					}

					if (chars_to_follow == 2) {
						uc_choices_X = (byte) (((short) (tree[bgn_at] & (int) 0xFF)) & (byte) 63);
						got_tree_leaf = true;
						if ((tree[bgn_at] & 63) == 0) {
							bgn_at++;
						}

						// A remainingChars of -1 means the end marker has already been consumed;
						// with zero choices that is an exact match.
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
				return gotcha;
			}

		} while (true);
	}

}
