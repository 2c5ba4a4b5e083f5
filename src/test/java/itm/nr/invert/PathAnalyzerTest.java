/*
 * Checks that indexing with a large stop-word tree keeps each document's own terms and drops the
 * stop words. The tree is built with IndexFixture.wordTree, then passed by its base name to
 * IndexFixture.build.
 */
package itm.nr.invert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PathAnalyzerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void everyDocumentKeepsItsTermsWithALargeStopWordTree() throws Exception {
		String[] stops = new String[3000];
		for (int i = 0; i < stops.length; i++)
			stops[i] = "stop" + (char) ('a' + i / 676) + (char) ('a' + i / 26 % 26) + (char) ('a' + i % 26);
		String stopBase = new File(tmp.getRoot(), "StopWord").getPath();
		IndexFixture.wordTree(stopBase, stops);
		assertTrue(new File(stopBase + ".ct").length() > 10000);

		String[] lines = new String[3];
		for (int i = 0; i < lines.length; i++) {
			File f = new File(tmp.getRoot(), "doc" + i + ".txt");
			IndexFixture.write(f, "word" + (char) ('a' + i) + " stopabc common\n");
			lines[i] = f.toURI().toURL() + " 2 3 x";
		}
		File db = IndexFixture.build(tmp.getRoot(), "stops", lines, stopBase);
		assertEquals("[doc2.txt]", IndexReadBackTest.docsOf(db, "wordc").toString());
		assertEquals("[doc0.txt, doc1.txt, doc2.txt]", IndexReadBackTest.docsOf(db, "common").toString());
		// stopabc, present in all three documents, is indexed in none.
		assertEquals("[]", IndexReadBackTest.docsOf(db, "stopabc").toString());
	}
}
