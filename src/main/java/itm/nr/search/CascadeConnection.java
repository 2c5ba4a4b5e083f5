/*
 * Sends one search request to an alternate server on its own thread and keeps the parsed answer
 * for the caller to fetch. A constructor opens the socket and, in servlet mode, wraps the request
 * in an HTTP GET to a servlet. It then writes the request and starts the thread. run reads a
 * single response typed by the request method and stores it for getResult. It then closes the
 * connection, unless the read timer fired first, in which case timeout has already closed it.
 */
package itm.nr.search;

import itm.nr.catalog.AltServer;
import itm.nr.httpd.KProductNames;
import itm.nr.util.Connection;
import itm.nr.util.Log;
import itm.nr.util.ServerPriorities;
import itm.nr.util.ServerProperties;
import itm.nr.util.Timer;
import itm.nr.util.TimerTarget;

import java.io.IOException;

public class CascadeConnection extends Connection implements TimerTarget, KNRSPParser,
		KProductNames {
	/**
	 * Set by timeout so that run leaves closing to timeout and does not stop a timer that has
	 * already fired.
	 */
	private boolean hasTimedOut_ = false;
	private AltServer altServer_;
	private GenericResult result_ = null;
	private String method_; // set only by the constructor taking a parser
	private NRSPParser nrspparser_;

	/*
	 * Send the request as an NRSP request to an alternate server. The
	 * connection reads only once before closing.
	 */
	public CascadeConnection(AltServer altServer, String request)
			throws IOException {
		super(altServer.hostname, altServer.searchPort, altServer.connectTimeout,
				ServerPriorities.CascadeConnection);
		altServer_ = altServer;
		setSleepSecsBeforeClose(0); // only reads once before closing
		// prepare request if servlets are used
		if (ServerProperties.allowServlets()) {
			// Servlet mode sends the request as a URL query string, so spaces become '+'; for
			// example FIND a b becomes FIND+a+b.
			request = request.replace(' ', '+');
			if (altServer.servletDirectory == null) {
				log("Unspecified Servlet Directory in Alternate Servers Catalog File", 1);
				// A placeholder lets the URL still be built, and the missing setting then shows up
				// in the path the alternate server receives.
				altServer
						.setServletDirectory("Unspecified-Servlet-Directory-in-Alternate-Servers-Catalog-File");
			}
			// format servlet request
			String servletURL = "http://" + altServer.hostname + ":"
					+ altServer.searchPort + "/" + altServer.servletDirectory
					+ "/";
			request = "GET " + servletURL
					+ "itm.nr.search.SKAlternateServlet?" + request + " HTTP/1.0\r\n"
					+ "Accept: image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, */*\r\n"
					+ "Accept-Language: en-us\r\n"
					+ "Accept-Encoding: gzip, deflate\r\n" + "User-Agent: "
					+ "SearchDisc" + "/" + "3.1"
					+ " [en] (Java; 1.0.2)\r\n" + "Connection: Keep-Alive\r\n";
		}
		out_.println(request);
		setPriority(ServerPriorities.CascadeConnection);
		start();
	}

	/*
	 * Send an NRSP request - FIND/FUZZY/etc - to an alternate server, keeping
	 * the parser so the response can be read according to its method. The
	 * connection reads only once before closing.
	 */
	public CascadeConnection(AltServer altServer, String request,
			NRSPParser nrspparser) throws IOException {
		super(altServer.hostname, altServer.searchPort, altServer.connectTimeout,
				ServerPriorities.CascadeConnection);
		altServer_ = altServer;
		setSleepSecsBeforeClose(0);
		nrspparser_ = nrspparser;
		// Only this constructor records the method; with the other constructor method_ stays null,
		// so run matches no method and stores a null result.
		method_ = nrspparser.getMethod();
		// prepare request if servlets are used
		if (ServerProperties.allowServlets()) {
			request = request.replace(' ', '+');
			if (altServer.servletDirectory == null) {
				log("Unspecified Servlet Directory in Alternate Servers Catalog File", 1);
				altServer
						.setServletDirectory("Unspecified-Servlet-Directory-in-Alternate-Servers-Catalog-File");
			}
			// format servlet request
			String servletURL = "http://" + altServer.hostname + ":"
					+ altServer.searchPort + "/" + altServer.servletDirectory
					+ "/";
			request = "GET " + servletURL
					+ "itm.nr.search.SKAlternateServlet?" + request + " HTTP/1.0\r\n"
					+ "Accept: image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, */*\r\n"
					+ "Accept-Language: en-us\r\n"
					+ "Accept-Encoding: gzip, deflate\r\n" + "User-Agent: "
					+ "SearchDisc" + "/" + "3.1"
					+ " [en] (Java; 1.0.2)\r\n" + "Connection: Keep-Alive\r\n";
		}
		out_.println(request);
		setPriority(ServerPriorities.CascadeConnection);
		start();
	}

	public void finalize() {
		cleanUp();
	}

	/*
	 * Results may be null.
	 */
	synchronized public GenericResult getResult() {
		return result_;
	}

	public void run() {
		Timer timer = null;
		// A read timeout of zero or less creates no timer, so timeout is never called from here.
		if (altServer_.readTimeout > 0) {
			timer = new Timer(this, altServer_.readTimeout,
					ServerPriorities.Timer);
		}
		GenericResult result = null;
		try {
			if ("FIND".equals(method_)) {
				if (ServerProperties.allowServlets()) {
					result = new FINDResult(in_, nrspparser_,
							altServer_.hostname, altServer_.searchPort);
					// Only in servlet mode does an empty FIND answer become null, so callers see
					// no result rather than an empty one.
					if (result.isResultEmpty()) {
						result = null;
					}
				} else {
					result = new FINDResult(in_, nrspparser_);
				}
			} else if ("FUZZY".equals(method_)) {
				result = new FUZZYResult(in_, nrspparser_);
			} else if ("COUNT".equals(method_)) {
				result = new COUNTResult(in_);
			} else if ("LIST".equals(method_)) {
				result = new LISTResult(in_);
			}
		} catch (IOException io) {
		}
		// An IOException while parsing is swallowed above and leaves result null, so getResult
		// reports a failed read as null.
		result_ = result;
		// After a timeout, timeout has already closed the connection and the timer has already
		// fired, so both steps are skipped.
		if (!hasTimedOut_) {
			if (null != timer) {
				timer.stop();
				timer = null;
			}
			cleanUp();
		}
	}

	public void timeout() {
		hasTimedOut_ = true;
		log("Timeout", 2);
		cleanUp();
	}

	/**
	 * Synchronized because run and the timer's timeout can both call it; the out_ check skips
	 * closing and logging when there is no output stream.
	 */
	synchronized protected void cleanUp() {
		if (null != out_) {
			super.cleanUp();
			log("Connection closed", 0);
		}
	}

	private void log(String msg, int type) {
		// The remote port in the prefix tells apart the log lines of several cascades running at
		// once.
		Log.log("CascadeConnection " + sock_.getPort(), msg, type);
	}
}
