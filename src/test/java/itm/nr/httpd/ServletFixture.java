package itm.nr.httpd;

import itm.nr.invert.IndexFixture;
import itm.nr.search.SearchService;
import itm.nr.serve.ServerProcess;
import itm.nr.util.ServerPriorities;
import itm.nr.util.ServerProperties;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Test helper: the search servlet as NRHTTPServlet makes it, in the working directory set up as
 * an installation folder (the shipped one), over indexes built by IndexFixture.
 * Databases: "test" (20 text documents, "common" in all), "second", and "fielded" (HTML
 * documents with an author meta field, Fields.lst), "paper" (a .dp document). The results daemon serves the result pages;
 * the cascade neighbour of "test" is an NRSP search service on a loopback port.
 */
public class ServletFixture {

	/**
	 * RESULTS is the results port that install(DIR, 20000) sets (20000 + 16). NEIGHBOUR lies
	 * outside the 20015..20018 range of the HTTP ports.
	 */
	static final int RESULTS = 20016, NEIGHBOUR = 20010;
	public static final File DIR = new File(System.getProperty("user.dir")).getAbsoluteFile();
	private static NRServlet servlet_;

	/**
	 * Built once per JVM and cached, so later calls share the indexes, the neighbour service and
	 * the results daemon. A second build would append each database to db.cat again.
	 */
	static synchronized NRServlet servlet() throws Exception {
		if (servlet_ != null)
			return servlet_;
		ServerProcess.install(DIR, 20000);
		String[] texts = new String[20];
		texts[0] = "alpha beta\n\n\ngamma delta the quick brown fox jumps\n";
		texts[1] = "beta epsilon quick brown dog brown fox\n";
		texts[2] = "gamma zeta beta the quick red fox\n";
		// Documents 3 to 19 each hold one distinct word, "fillerd" to "fillert".
		for (int i = 3; i < texts.length; i++)
			texts[i] = "filler" + (char) ('a' + i) + "\n";
		for (int i = 0; i < texts.length; i++)
			texts[i] += "common\n";
		IndexFixture.build(DIR, "test", docs("test", texts, ".txt", 2), null);
		IndexFixture.build(DIR, "second", concat(docs("second", new String[] { "beta omega\n", "omega only\n" }, ".txt", 2),
				concat(docs("secondh", new String[] { "<p>omega <!-x>in html</p>\n" }, ".html", 1),
						docs("secondx", new String[] { "<doc>omega <!-x>in xml</doc>\n" }, ".xml", 10))), null);
		IndexFixture.build(DIR, "paper", docs("paper", new String[] { "digital paper\n" }, ".dp", 5), null);
		File fielded = new File(DIR, "database/fielded");
		fielded.mkdirs();
		IndexFixture.write(new File(fielded, "Fields.lst"), "AUTHOR=2\n");
		IndexFixture.build(DIR, "fielded", concat(docs("fielded", new String[] {
				"<html><head><title>Report</title><meta name=\"author\" content=\"jones\"></head><body>annual report smith</body></html>\n",
				"<html><head><title>Memo</title><meta name=\"author\" content=\"smith\"></head><body>short memo jones</body></html>\n" },
				".html", 1), docs("fieldps", new String[] { "%!PS\n(A memo by smith) show\n" }, ".ps", 3)), null);
		// cascades go to a neighbour: this process's own NRSP search service
		File cfg = new File(DIR, "etc/Server.cfg");
		// Turns the Cascade switch on. If the shipped line reads otherwise, nothing is replaced
		// and cascading stays off.
		IndexFixture.write(cfg, ServerProcess.read(cfg).replaceAll("\"Cascade\" B F", "\"Cascade\" B T"));
		IndexFixture.write(new File(DIR, "etc/Alt.cat"), "127.0.0.1:" + NEIGHBOUR + "=20020 5 5 T\n");
		IndexFixture.write(new File(DIR, "database/test/Alt.srv"), "127.0.0.1:" + NEIGHBOUR + "=\n");
		// Must follow the Server.cfg edit, so the cascade setting is read, and come before the
		// services, which take their settings from it.
		ServerProperties.init(cfg.getPath());
		// The neighbour named in Alt.cat and Alt.srv, served from this same process.
		new SearchService(NEIGHBOUR);
		new NRHTTPDeamon(ServerPriorities.NRHTTPDeamon, RESULTS, ServerProperties.getTempHTMLDirectory());
		servlet_ = new NRServlet();
		return servlet_;
	}

	private static String[] concat(String[] a, String[] b) {
		String[] all = new String[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	/** Writes the texts as DIR/docs/<prefix>N<ext> and gives their document list lines. */
	private static String[] docs(String prefix, String[] texts, String ext, int type) throws Exception {
		File docs = new File(DIR, "docs");
		docs.mkdirs();
		String[] lines = new String[texts.length];
		for (int i = 0; i < texts.length; i++) {
			File f = new File(docs, prefix + (char) ('a' + i) + ext);
			IndexFixture.write(f, texts[i]);
			lines[i] = f.toURI().toURL() + " " + type + " 3 x";
		}
		return lines;
	}

	/** Child JVM, in DIR once servlet() has built it: the answer to the query args[0] of a fresh servlet. */
	public static void main(String[] args) throws Exception {
		// Reads the configuration servlet() left in DIR. No neighbour or results daemon runs in
		// this process.
		ServerProperties.init(new File(DIR, "etc/Server.cfg").getPath());
		servlet_ = new NRServlet();
		System.out.print(ask(args[0]));
		// Ends the child without waiting for any other thread it started.
		System.exit(0);
	}

	/** The servlet's whole answer to "GET /?query", over a connected loopback socket. */
	static String ask(String query) throws Exception {
		NRServlet servlet = servlet();
		// Port 0 takes a free port. The listener is closed once its one connection is accepted.
		ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Socket client = new Socket("127.0.0.1", ss.getLocalPort());
		Socket server = ss.accept();
		ss.close();
		servlet.doTheSearchJob("GET /?" + query + " HTTP/1.0\n", server);
		// Blocks until the servlet side closes the socket.
		return ServerProcess.readAll(client);
	}
}
