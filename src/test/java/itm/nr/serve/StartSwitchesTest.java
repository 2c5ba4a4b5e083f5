package itm.nr.serve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartSwitchesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void unknownSwitchPrintsUsageAndExits1() throws Exception {
		File dir = ServerProcess.install(tmp.newFolder("install"), 11000);
		ServerProcess server = new ServerProcess(dir, "+nonsense");
		// The captured output is the failure message, so an unexpected exit code shows what the
		// server printed.
		assertEquals(server.output(), 1, server.exitCode());
		assertTrue(server.output().indexOf("usage: java NRServer") >= 0);
	}

	@Test
	public void propDebugErrorAndPortSwitchesTakeEffect() throws Exception {
		File dir = ServerProcess.install(tmp.newFolder("install"), 12000);
		File cfg = new File(dir, "etc/Server.cfg");
		ServerProcess server = new ServerProcess(dir, "+prop=" + cfg, "+d", "+es", "a=16999");
		try {
			// The output is the message here too, showing why the port never opened.
			assertTrue(server.output(), ServerProcess.awaitPort(12017));
			// +prop: the given file is used where it is, with no install step
			assertTrue(ServerProcess.get("127.0.0.1", 12016, "/").indexOf("sorry.html") > 0);
			assertTrue(ServerProcess.read(cfg).indexOf("TEMP_HTML_DIR=G \"Temporary HTML directory\" S temp") >= 0);
			// a=: the port is saved in that file
			assertTrue(ServerProcess.read(cfg).indexOf("PORT_ADMIN=A \"Admin port\" I 16999") >= 0);
			// +es: errors on the screen; +d: a debug log file
			assertTrue(server.awaitOutput("NRHTTPServlet:HTTP service expired"));
			// Arrays.toString starts the text with "[", so any match lies past index 0 and "> 0"
			// is enough.
			assertTrue(java.util.Arrays.toString(new File(dir, "log").list()).indexOf("debug.") > 0);
		} finally {
			// Stopping in finally keeps a failed assertion from leaving the server running.
			server.stop();
		}
	}
}
