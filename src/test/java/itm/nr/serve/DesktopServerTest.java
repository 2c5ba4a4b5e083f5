/*
 * Starts the installed program once as a separate process for all tests, then checks its HTTP
 * replies through ServerProcess.get on four fixed ports. The installation folder and server
 * process are static and shared, so a test that writes a page or changes the config leaves that
 * state for the others, and JUnit fixes no order among them.
 */
package itm.nr.serve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import itm.nr.invert.IndexFixture;

import java.io.File;
import java.net.ConnectException;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The program started from a copy of the installation folder, as a user starts it. */
public class DesktopServerTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static File dir;
	static ServerProcess server;
	/**
	 * Ports the started program is expected to listen on; the servlet port must stay closed.
	 */
	static final int APPLET = 10015, RESULTS = 10016, DOCUMENTS = 10017, SERVLET = 10018;

	@BeforeClass
	public static void start() throws Exception {
		dir = ServerProcess.install(tmp.newFolder("install"), 10000);
		server = new ServerProcess(dir);
		// Only the documents port is awaited before the tests run.
		boolean up = ServerProcess.awaitPort(DOCUMENTS);
		// The process output becomes the failure message, so a server that never opened its port
		// shows why.
		assertTrue(server.output(), up);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Test
	public void servesFilesAndListingsOnItsPorts() {
		assertTrue(ServerProcess.get("127.0.0.1", RESULTS, "/noResults.html").startsWith("HTTP/1.0 200"));
		assertTrue(ServerProcess.get("127.0.0.1", RESULTS, "/").indexOf("sorry.html") > 0);
		assertTrue(ServerProcess.get("127.0.0.1", APPLET, "/").indexOf("accentconfig.html") > 0);
		assertTrue(ServerProcess.get("127.0.0.1", DOCUMENTS, "/etc/Server.cfg").indexOf("HOST_NAME") > 0);
		assertTrue(ServerProcess.get("127.0.0.1", DOCUMENTS, "/html/").indexOf("accentconfig.html") > 0);
		String sorry = ServerProcess.get("127.0.0.1", APPLET, "/missing.html");
		assertTrue(sorry.indexOf("Sorry") > 0);
		// the body is the sorry page as read, as long as its Content-length says
		int length = Integer.parseInt(sorry.replaceAll("(?s).*Content-length: (\\d+).*", "$1"));
		// The body starts after the blank line that ends the headers, four characters of CR LF CR
		// LF; if that line begins at index 100, the body starts at 104 and its length must equal
		// Content-length.
		assertEquals(length, sorry.length() - sorry.indexOf("\r\n\r\n") - 4);
	}

	@Test
	public void refusesAForeignHost() {
		// The IPv6 loopback counts as a foreign host here, and an empty reply means the server
		// gave no answer.
		assertEquals("", ServerProcess.get("::1", RESULTS, "/noResults.html"));
	}

	@Test
	public void highlightsTheAskedWord() throws Exception {
		// Written into the shared installation's html folder so the applet port can serve it.
		IndexFixture.write(new File(dir, "html/words.html"), "<p>one needle two</p>\n");
		// The query string names the word to highlight.
		String page = ServerProcess.get("127.0.0.1", APPLET, "/words.html?needle");
		// the accent tag is FONT, or BOLD once the config request has run
		assertTrue(page, page.matches("(?s).*one <(FONT SIZE=.*|B)>needle</(FONT|B)> two.*"));
	}

	@Test
	public void configRequestSavesServerCfgAndServesTheConfigPage() throws Exception {
		String page = ServerProcess.get("127.0.0.1", APPLET, "/?font_size=-1&font_color=BLUE&font_face=ARIAL"
				+ "&file_size=5000&accenting_tag=BOLD&highlighting=TRUE&anchoring=FALSE");
		assertTrue(page.indexOf("Highlighting settings") > 0);
		// The saved config is expected to be readable from the results port root.
		String cfg = ServerProcess.get("127.0.0.1", RESULTS, "/Server.cfg");
		assertTrue(cfg, cfg.indexOf("FONT_COLOR=H \"Font color\" S BLUE") >= 0);
		assertTrue(cfg, cfg.indexOf("HIGHLIGHT=H Highlighting B T") >= 0);
	}

	@Test
	public void servletPortStaysClosedWhileExpired() throws Exception {
		// The servlet port is checked only after the server reports the expired message, so the
		// refusal is not an early startup gap.
		assertTrue(server.awaitOutput("Unable to create http service - expired"));
		try {
			new Socket("127.0.0.1", SERVLET).close();
			fail("servlet port open");
		} catch (ConnectException e) {
		}
	}
}
