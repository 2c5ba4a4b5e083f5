/*
 * Round-trips Server.cfg style entries through EProperties save and load, then splits them with
 * FieldTokenizer to check that quoted fields with spaces survive.
 */
package itm.nr.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Vector;

import org.junit.Test;

public class EPropertiesTest {

	@Test
	public void savesServerCfgLinesAndLoadsThemBack() throws Exception {
		File cfg = File.createTempFile("Server", ".cfg");
		cfg.deleteOnExit();
		EProperties out = new EProperties();
		out.put("TEMP_HTML_DIR", "G \"temp directory\" x \"/tmp/nr temp\"");
		out.save(cfg.getPath(), "Server");

		EProperties in = new EProperties();
		in.load(cfg.getPath());
		Vector fields = FieldTokenizer.tokenize(in.getProperty("TEMP_HTML_DIR"));
		// The value splits into four fields, and the quotes around fields with spaces are removed.
		assertEquals(4, fields.size());
		assertEquals("temp directory", fields.elementAt(1));
		assertEquals("/tmp/nr temp", fields.elementAt(3));

		// Backslashes and a non-ASCII character must round-trip unchanged when the same file is
		// saved over.
		out.put("CD_PATH", "G \"CD path\" S \"C:\\nr\\Caf\u00e9 CD\"");
		out.save(cfg.getPath(), "Server");
		in.load(cfg.getPath());
		assertEquals(out.getProperty("CD_PATH"), in.getProperty("CD_PATH"));
	}
}
