/*
 * Builds a character tree from terms whose first characters are all different and checks that
 * every term can be found again.
 */
package itm.nr.ctree;

import static org.junit.Assert.assertTrue;

import itm.nr.invert.IndexFixture;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CTBuilderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void buildsNodeWithMoreThan127Branches() throws Exception {
		StringBuffer firsts = new StringBuffer();
		// This covers '#' (35) to 255, which is 221 characters, minus the backslash and 0x7F to
		// 0xA0 (34 characters). That leaves 186 first characters, more than 127.
		for (char c = '#'; c <= 0xFF; c++)
			if (c != '\\' && (c < 0x7F || c > 0xA0))
				firsts.append(c);
		String[] terms = new String[firsts.length()];
		for (int i = 0; i < terms.length; i++)
			terms[i] = firsts.charAt(i) + "a";
		String base = new File(tmp.getRoot(), "wide").getPath();
		IndexFixture.wordTree(base, terms);

		CTSearcher ct = CTSFactory.getCTSearcher(base);
		// getWordInit runs before any getWordInfo lookup.
		ct.getWordInit();
		for (int i = 0; i < terms.length; i++)
			assertTrue(terms[i], ct.getWordInfo(terms[i]));
		ct.closeCtree();
	}
}
