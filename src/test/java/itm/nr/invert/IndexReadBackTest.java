/*
 * Builds small indexes with IndexFixture and reads back, for each word, the set of document file
 * names that hold it. docsOf looks the word up in the character tree to get its vector address in
 * index.idx, then walk follows the vector nodes from there. url turns each branch path into a
 * record URL through the master vector. Sets are TreeSets, so the asserted strings are in sorted
 * order and free of duplicates.
 */
package itm.nr.invert;

import static org.junit.Assert.assertEquals;

import itm.nr.ctree.CTSFactory;
import itm.nr.ctree.CTSearcher;
import itm.nr.ctree.SearchWord;
import itm.nr.parse.RecordList;
import itm.nr.util.Path;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IndexReadBackTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The documents of each word, read back as Searcher reads them. */
	static Set docsOf(File db, String word) throws Exception {
		String base = db.getPath() + File.separator + "index";
		CTSearcher ct = CTSFactory.getCTSearcher(base);
		ct.getWordInit();
		SearchWord w = new SearchWord();
		w.word = word;
		// getWordInfo sets found and, when found, vector_addr, the offset in index.idx where this
		// word's vector tree starts.
		ct.getWordInfo(w);
		ct.closeCtree();
		Set docs = new TreeSet();
		// A word missing from the tree gives an empty set, as "omega" asserts below.
		if (!w.found)
			return docs;
		RandomAccessFile idx = new RandomAccessFile(base + ".idx", "r");
		idx.seek(w.vector_addr);
		MasterVector mv = new MasterVector(base);
		// One node and one branch number are kept per level, starting at level 0. Paths are
		// limited to 8 levels, the size of these arrays.
		walk(idx, new VectorNode[8], new short[8], 0, mv, docs);
		mv.closeMV();
		idx.close();
		return docs;
	}

	/** Searcher.traverseIndex: each document path found under the node read at level. */
	private static void walk(RandomAccessFile idx, VectorNode[] node, short[] path, int level,
			MasterVector mv, Set docs) throws Exception {
		node[level] = new VectorNode();
		node[level].input(idx);
		VectorNode n = node[level];
		// With neither flag set, the node only branches: each branch number is put at this level
		// and the next level is read below it.
		if ((n.hi_pr & 0x60) == 0 && (n.header & 0x10) == 0) {
			// -1 makes nextBranch give the first branch.
			path[level] = -1;
			for (int k = n.getNumBranches(); k > 0; k--) {
				path[level] = n.nextBranch(path[level]);
				walk(idx, node, path, level + 1, mv, docs);
			}
			return;
		}
		// Bytes of the node that walk does not use are skipped so the stream stays aligned.
		if ((n.header & 0x10) != 0 && (n.hi_pr & 0x20) == 0)
			idx.skipBytes(n.getOffset());
		// With this flag set, each branch ends a document path one level longer.
		if ((n.header & 0x10) == 0 && (n.hi_pr & 0x40) != 0) {
			path[level] = -1;
			for (int k = n.getNumBranches(); k > 0; k--) {
				path[level] = n.nextBranch(path[level]);
				docs.add(url(mv, path, level + 1));
			}
		} else
			docs.add(url(mv, path, level));
	}

	private static String url(MasterVector mv, short[] path, int length) throws Exception {
		byte[] b = new byte[8];
		for (int i = 0; i < length; i++)
			b[i] = (byte) path[i];
		Path p = new Path();
		// Only the first length bytes of the 8-byte buffer form the path.
		p.setPath(b, (byte) length);
		RecordList rl = new RecordList();
		mv.translatePath(p, rl);
		String f = rl.getURL().getFile();
		return f.substring(f.lastIndexOf('/') + 1);
	}

	@Test
	public void findsEachWordsDocuments() throws Exception {
		// doc0 uses record definition 1 and is split into records at blank lines. Its words still
		// read back as the single name doc0.txt.
		File db = IndexFixture.textIndex(tmp.getRoot(), "test", new String[] {
				"alpha beta\n\n\ngamma delta\n", "beta epsilon\n", "gamma zeta beta\n" });
		assertEquals("[doc0.txt]", docsOf(db, "alpha").toString());
		assertEquals("[doc0.txt, doc1.txt, doc2.txt]", docsOf(db, "beta").toString());
		assertEquals("[doc0.txt, doc2.txt]", docsOf(db, "gamma").toString());
		assertEquals("[doc2.txt]", docsOf(db, "zeta").toString());
		assertEquals("[]", docsOf(db, "omega").toString());
	}

	/**
	 * The timeout makes a parse that never ends fail the test instead of hanging it.
	 */
	@Test(timeout = 30000)
	public void postScriptEndingInsideAStringIsIndexed() throws Exception {
		String[] texts = { "%!PS\n(first words) show\n(cut off", "%!PS\n(second) show\n" };
		String[] lines = new String[texts.length];
		for (int i = 0; i < texts.length; i++) {
			File f = new File(tmp.getRoot(), "doc" + i + ".ps");
			IndexFixture.write(f, texts[i]);
			lines[i] = f.toURI().toURL() + " 3 3 x";
		}
		File db = IndexFixture.build(tmp.getRoot(), "ps", lines, null);
		assertEquals("[doc0.ps]", docsOf(db, "first").toString());
		assertEquals("[doc1.ps]", docsOf(db, "second").toString());
	}
}
