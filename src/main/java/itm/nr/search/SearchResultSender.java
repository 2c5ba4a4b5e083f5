package itm.nr.search;

import itm.nr.support.FormatConstants;
import itm.nr.support.PathResolver;
import itm.nr.util.ResultSink;
import itm.nr.util.ResultUtil;

import java.io.File;
import java.io.IOException;

/**
 * The <code>SearchResultSender</code> sends the result of a search request back
 * to the client application. The first page of the result is formatted into a
 * temporary HTML page whose location is sent to the client.
 */
public class SearchResultSender implements ResultSink, FormatConstants {
	private Session session;
	PathResolver pathResolver;

	/**
	 * Constructs a SearchResultSender to send a query result.
	 *
	 * @param session
	 *            the client session.
	 * @param pathResolver
	 *            the path resolver.
	 */
	public SearchResultSender(Session session, PathResolver pathResolver) {
		this.session = session;
		this.pathResolver = pathResolver;
	}

	/**
	 * Sends the result of a search request.
	 *
	 * @param query
	 *            the query for which the results must be sent.
	 * @param requestLine
	 *            the request line of the request.
	 * @param local
	 *            true to answer with a plain OK status, false to use the status
	 *            line of the query.
	 * @throws IOException
	 *             when the first page of the result cannot be formatted.
	 */
	public void sendResults(Query query, String requestLine, boolean local)
			throws IOException {
		// With no hits no page is formatted and the client is sent the shared no-results location
		// instead of a temporary page.
		if (query.getCount() == 0) {

			// Local requests get a plain "0 OK" status that must be ended before the response;
			// remote ones reuse the query's own status line.
			if (local) {
				session.writeStatus("0 OK");
				session.endStatus();
				session.sendResponse(query.getContentType());
				session.writeLocation(0, ResultUtil.noResultsUrl(), 0);
			} else {
				session.writeStatusLine(query.getStatusLine());

				session.sendResponse(query.getContentType());
				session.writeLocation(0, ResultUtil.noResultsUrl(), 0);
			}
			return;
		}
		// The stamp joins the current milliseconds with a generated id, so two requests in the
		// same millisecond still get distinct file names, e.g. "/1049875200000_17".
		String fileStamp = new StringBuffer("/")
				.append(Long.toString(System.currentTimeMillis())).append("_")
				.append(UniqueId.generate()).toString();

		String tempBase = new StringBuffer(
				String.valueOf(ResultUtil.tempDirectory())).append(fileStamp)
				.toString();

		String temporaryContentType = "";
		String target = pathResolver.resolve(requestLine);

		// An empty resolved target is passed on unchanged; otherwise it is placed under the HTML
		// directory, e.g. "HTML/docs".
		if (target.length() > 0)
			target = new StringBuffer("HTML").append(File.separator).append(
					target).toString();

		PageFormatter formatter = new PageFormatter(query, target, tempBase,
				session.nodeGroup);

		boolean formatOk;

		// Any formatting failure is reported on the session and surfaces to the caller only as a
		// bare IOException, before anything is written to the client.
		try {
			formatOk = formatter.format(true);
		} catch (Exception exc) {
			session.reportError(exc, "Unable to format first page");

			throw new IOException();
		}

		// The location always names the first page, "_000.htm", which format(true) is expected to
		// have written under the same stamp.
		String url = new StringBuffer(String.valueOf(ResultUtil.tempUrl()))
				.append(fileStamp).append("_000.htm").toString();

		if (local) {
			session.writeStatus("0 OK");
			session.endStatus();
			session.sendResponse(query.getContentType());
			session.writeLocation(0, url, 0);
		} else {
			session.writeStatusLine(query.getStatusLine());
			session.sendResponse(query.getContentType());
			session.writeLocation(0, url, 0);
		}

		// Later pages are only handed to a Pager when the first page formatted successfully; the
		// client already has the location either way.
		if (formatOk) {
			new Pager(formatter);
		}
	}
}
