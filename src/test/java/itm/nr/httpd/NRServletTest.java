/*
 * Sends query strings through ServletFixture.ask and checks the text of the replies: hit lists,
 * counts, content lines, redirects and error pages on the fixture databases test, second, fielded
 * and paper. hits pulls document base names from RAW result pages in order, and sorted turns them
 * into a sorted set string so that checks do not depend on order. Some tests run a separate JVM
 * through ServerProcess, either ServletFixture or this class's main, and check its exit code and
 * output.
 */
package itm.nr.httpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import itm.nr.invert.IndexFixture;
import itm.nr.serve.ServerProcess;
import itm.nr.util.ServerProperties;

import java.io.File;
import java.net.ServerSocket;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Every query kind the servlet accepts, through NRServlet.doTheSearchJob. */
public class NRServletTest {

	/**
	 * Appended after the terms. Tests call replace("test", ...) to aim at another database; "test"
	 * occurs only in the database value.
	 */
	static final String RAW = "&method=FIND&format=RAW&scope=LOCAL&database=test";

	/** The documents a RAW result page links, in the order given. */
	static String hits(String page) {
		StringBuffer s = new StringBuffer();
		// Captures the lowercase letters between /docs/ and the next dot of each Url link; for
		// example ".../docs/testa.html" gives "testa".
		Matcher m = Pattern.compile("<B>Url: </B><a href=\"[^\"]*/docs/([a-z]+)\\.").matcher(page);
		while (m.find())
			s.append(s.length() == 0 ? "" : " ").append(m.group(1));
		return s.toString();
	}

	static String sorted(String page) {
		// With no hits, split gives [""] and the set prints as "[]".
		return new TreeSet(java.util.Arrays.asList(hits(page).split(" "))).toString();
	}

	@Test
	public void findCombinesTermsWithOperatorsAndBrackets() throws Exception {
		// '+' decodes to a space, so the terms read "beta and gamma".
		assertEquals("[testa, testc]", sorted(ServletFixture.ask("terms=beta+and+gamma" + RAW)));
		assertEquals("[testb, testc]", sorted(ServletFixture.ask("terms=epsilon+or+zeta" + RAW)));
		assertEquals("[testb]", sorted(ServletFixture.ask("terms=beta+not+gamma" + RAW)));
		// %5E is '^'; it gives the same result as "not" on the line above.
		assertEquals("[testb]", sorted(ServletFixture.ask("terms=beta+%5E+gamma" + RAW)));
		assertEquals("[testa, testb, testc]", sorted(ServletFixture.ask("terms=quick+near+fox" + RAW)));
		assertEquals("[testb, testc]", sorted(ServletFixture.ask("terms=(epsilon+or+zeta)+and+beta" + RAW)));
	}

	@Test
	public void rawOutputIsAnHttpPage() throws Exception {
		String page = ServletFixture.ask("terms=epsilon" + RAW);
		assertTrue(page.startsWith("HTTP/1.0 200 OK"));
		assertTrue(page.indexOf("<B>Hits: </B>1") > 0);
		assertTrue(page.indexOf("<B>Content: </B>beta epsilon quick brown dog brown fox common") > 0);
	}

	@Test
	public void trailingStarMatchesEveryWordWithThePrefix() throws Exception {
		assertTrue(ServletFixture.ask("terms=fil*" + RAW).indexOf("<B>Hits: </B>17") > 0);
	}

	@Test
	public void exactPhraseKeepsOnlyDocumentsWithThePhrase() throws Exception {
		// testb has "quick brown" and "brown fox" but not "quick brown fox"
		assertEquals("testa", hits(ServletFixture.ask("terms=%23quick+brown+fox" + RAW)));
		// %23 is '#' and %27 is a single quote; these are two ways of writing the same phrase,
		// with the same single hit.
		assertEquals("testa", hits(ServletFixture.ask("terms=%27quick+brown+fox%27" + RAW)));
	}

	@Test
	public void exactPhraseFindsTheFirstXmlHitOfAServerRun() throws Exception {
		ServletFixture.servlet();
		String q = "terms=%23omega+in+xml" + RAW.replace("test", "second");
		// Runs in a fresh JVM, so this is the first XML hit of that process. The output is the
		// assertion message if the exit code is not 0.
		ServerProcess p = new ServerProcess(ServletFixture.DIR, ServletFixture.class.getName(), new String[] { q });
		assertEquals(p.output(), 0, p.exitCode());
		assertEquals("secondxa", hits(p.output()));
	}

	@Test
	public void fieldedSearchLooksInTheField() throws Exception {
		String q = "&method=FIND&format=RAW&scope=LOCAL&database=fielded";
		// %3D is '='. The field can be given inside terms or as its own parameter, and a plain
		// "jones" finds only fieldedb.
		assertEquals("fieldeda", hits(ServletFixture.ask("terms=author%3Djones" + q)));
		assertEquals("fieldeda", hits(ServletFixture.ask("author=jones" + q)));
		assertEquals("fieldedb", hits(ServletFixture.ask("terms=jones" + q)));
		// the PostScript document after the memo gets no field of the memo's
		assertEquals("fieldedb", hits(ServletFixture.ask("terms=author%3Dsmith" + q)));
		assertEquals("[fieldedb, fieldpsa]", sorted(ServletFixture.ask("terms=memo" + q)));
	}

	@Test
	public void htmlAndXmlContentsGoOnAfterATagLikeACommentStart() throws Exception {
		String page = ServletFixture.ask("terms=omega" + RAW.replace("test", "second"));
		assertTrue(page, page.indexOf("<B>Content: </B>omega in html") > 0);
		assertTrue(page.indexOf("<B>Content: </B>omega in xml") > 0);
	}

	@Test
	public void digitalPaperHitsGetTheirViewerUrl() throws Exception {
		ServletFixture.servlet();
		// Switches on the CGI viewer and reloads the properties; the finally block sets "None" and
		// reloads again so that later tests see the setting undone.
		ServerProperties.set("Page on demand", "CGI");
		ServerProperties.set("Page on demand CGI path", "cgi-bin/dp");
		ServerProperties.reload();
		try {
			String page = ServletFixture.ask("terms=paper" + RAW.replace("test", "paper"));
			assertTrue(page, page.indexOf("<a href=\"file:///cgi-bin/dp/@1" + ServletFixture.DIR.toURI().getPath() + "docs/papera.dp\">") > 0);
		} finally {
			ServerProperties.set("Page on demand", "None");
			ServerProperties.reload();
		}
	}

	@Test
	public void countGivesTheFrequencyOfATerm() throws Exception {
		String page = ServletFixture.ask("terms=beta&method=COUNT&format=RAW&scope=LOCAL&database=test");
		assertTrue(page.indexOf("<B>Total frequency: </B>3") > 0);
	}

	@Test
	public void listGivesTheTermsWithThePrefixOfEveryDatabase() throws Exception {
		// The '+' separates two database names, test and second.
		String page = ServletFixture.ask("terms=om&method=LIST&format=RAW&scope=LOCAL&database=test+second");
		assertTrue(page.indexOf("terms=omega&method=FIND>omega</a>") > 0);
		page = ServletFixture.ask("terms=gam&method=LIST&format=RAW&scope=LOCAL&database=test");
		assertTrue(page.indexOf(">gamma</a>") > 0);
	}

	@Test
	public void fuzzyIsAccepted() throws Exception {
		assertEquals("[testa, testb, testc]", sorted(ServletFixture.ask("terms=beta&method=FUZZY&format=RAW&scope=LOCAL&database=test")));
	}

	@Test
	public void nosortMaxAndFirstChooseTheHits() throws Exception {
		// nosort gives a fixed order, so the lines below can compare slices of it.
		String[] all = hits(ServletFixture.ask("terms=beta&nosort=TRUE" + RAW)).split(" ");
		assertEquals(3, all.length);
		assertEquals(all[0] + " " + all[1], hits(ServletFixture.ask("terms=beta&nosort=TRUE&max=2" + RAW)));
		// first=2 starts at the second hit, so first counts from 1.
		assertEquals(all[1] + " " + all[2], hits(ServletFixture.ask("terms=beta&nosort=TRUE&max=2&first=2" + RAW)));
	}

	@Test
	public void severalDatabasesAreSearched() throws Exception {
		String q = "terms=beta&method=FIND&format=RAW&scope=LOCAL&database=test+second";
		assertEquals("[seconda, testa, testb, testc]", sorted(ServletFixture.ask(q)));
	}

	@Test
	public void filterUrlKeepsTheListedDocuments() throws Exception {
		File filter = new File(ServletFixture.DIR, "filter.html");
		// The filter file lists testc between the tags, so only testc of the beta hits is kept.
		IndexFixture.write(filter, "<!NR_FILTER_URL>testc</!NR_FILTER_URL>\n");
		String page = ServletFixture.ask("terms=beta&filter_url=" + filter.toURI() + RAW);
		assertEquals("testc", hits(page));
		// search within results keeps the filter
		assertTrue(page.indexOf("<INPUT TYPE=hidden NAME=filter_url VALUE=\"" + filter.toURI() + "\">") > 0);
		// a start tag without its end tag ends the list; a fresh servlet, should the parse not end
		IndexFixture.write(filter, "<!NR_FILTER_URL>testa</!NR_FILTER_URL><!NR_FILTER_URL>testb<!NR_FILTER_URL>testc\n");
		// Runs in a separate JVM so that a parse that never ends cannot hang this one. The exit
		// code is read before stop(), and only testa, the one closed entry, should survive.
		ServerProcess p = new ServerProcess(ServletFixture.DIR, ServletFixture.class.getName(), new String[] { "terms=beta&filter_url=" + filter.toURI() + RAW });
		int exit = p.exitCode();
		p.stop();
		assertEquals(0, exit);
		assertEquals("testa", hits(p.output()));
	}

	@Test
	public void searchWithinResultsAddsTheNewTerms() throws Exception {
		String page = ServletFixture.ask("terms=beta&opt_terms=gamma" + RAW);
		assertEquals("[testa, testc]", sorted(page));
		// Counts script blocks: the number of split pieces minus 1, expected to be one.
		assertEquals(1, page.split("<script>").length - 1);
		assertTrue(page.indexOf("function mergeQuery() { document.SEARCH_WITHIN_SEARCH.terms.value = 'beta';") > 0);
	}

	@Test
	public void htmlFormatRedirectsToPagesOnTheResultsPort() throws Exception {
		String reply = ServletFixture.ask("terms=common&method=FIND&format=EXPANDED&scope=LOCAL&database=test");
		// The 301 Location points at the results port and a path ending _000.htm; later pages
		// follow as _001 and so on.
		Matcher m = Pattern.compile("Location: http://127.0.0.1:" + ServletFixture.RESULTS + "(/\\S+)_000.htm").matcher(reply);
		assertTrue(reply, reply.startsWith("HTTP/1.0 301") && m.find());
		String first = ServerProcess.get("127.0.0.1", ServletFixture.RESULTS, m.group(1) + "_000.htm");
		// 20 hits at 10 a page make two pages. The second page has Previous but no Next.
		assertTrue(first, first.indexOf("Page  1 of 2, 20 hits, 10 a page") > 0);
		assertTrue(first.indexOf("_001.htm\">Next page</a>") > 0);
		String second = ServerProcess.get("127.0.0.1", ServletFixture.RESULTS, m.group(1) + "_001.htm");
		assertTrue(second.indexOf("Page  2 of 2") > 0);
		assertTrue(second.indexOf("Previous page") > 0 && second.indexOf("Next page") < 0);
	}

	@Test
	public void cascadeAsksTheNeighbour() throws Exception {
		String html = ServletFixture.ask("terms=beta&method=FIND&scope=CASCADE&database=test&format=SIMPLE");
		assertTrue(html, html.indexOf("<FONT COLOR=RED>CD</FONT><FONT COLOR=004080> Search Results:</FONT></h4>\nTotal frequency: 3") > 0);
		// the neighbour (expired too: its one hit is its expiry page) follows
		assertTrue(html.indexOf("<FONT COLOR=RED>Cascaded</FONT><FONT COLOR=004080> Search Results: Server->  127.0.0.1:6010") > 0);
	}

	@Test
	public void badRequestsGetErrorPages() throws Exception {
		String q = "&method=FIND&format=RAW&scope=LOCAL&database=";
		// The cases are a missing terms parameter, operators with no terms, an unbalanced bracket
		// in opt_terms, colour=red on fielded, and an unknown database. Each still answers 200 OK,
		// with the error text in the page.
		String[][] cases = { { "method=FIND&format=RAW&scope=LOCAL", "Wrong request" },
				{ "terms=and+or" + RAW, "Invalid Query" },
				{ "terms=beta&opt_terms=(gamma" + RAW, "Invalid Query" },
				{ "terms=colour%3Dred" + q + "fielded", "Search error" },
				{ "terms=beta" + q + "nosuch", "Search error" } };
		for (int i = 0; i < cases.length; i++) {
			String page = ServletFixture.ask(cases[i][0]);
			assertTrue(page, page.startsWith("HTTP/1.0 200 OK") && page.indexOf(cases[i][1]) > 0);
		}
	}

	/** Child JVM: a Worker, as NRHTTPServlet makes one, for each connection to port args[0]. */
	public static void main(String[] args) throws Exception {
		// The port comes from args[0]. The accept loop runs in its own thread, and any exception
		// ends it silently.
		final ServerSocket ss = new ServerSocket(Integer.parseInt(args[0]));
		new Thread() {
			public void run() {
				try {
					for (;;)
						new Worker(ss.accept(), null);
				} catch (Exception e) {
				}
			}
		}.start();
		// If nothing ends the process within 20 seconds, it exits with 3, so exit code 0 shows
		// that the shutdown request ended it.
		Thread.sleep(20000);
		System.exit(3);
	}

	@Test
	public void shutdownRequestEndsTheProcess() throws Exception {
		// awaitPort waits until the child is listening before the OP=SHUTDOWN request is sent.
		ServerProcess p = new ServerProcess(ServletFixture.DIR, NRServletTest.class.getName(), new String[] { "20030" });
		assertTrue(ServerProcess.awaitPort(20030));
		ServerProcess.get("127.0.0.1", 20030, "/?OP=SHUTDOWN");
		assertEquals(p.output(), 0, p.exitCode());
	}
}
