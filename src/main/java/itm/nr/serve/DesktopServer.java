/*
 * Starts the desktop search server in a fixed order: choose the configuration file, load and
 * reload the server properties, announce the edition, then start the HTTP services. A +prop=
 * argument names the configuration file directly; without one, selectOSServer picks it, on Mac
 * from a preferences folder under the user's home and elsewhere through a Windows or Unix setup
 * window. startHTTPThreads starts a servlet and three daemons, for temporary result pages, for the
 * applet document root and for the CD documents.
 */
package itm.nr.serve;

import itm.nr.httpd.NRHTTPDeamon;
import itm.nr.httpd.NRHTTPServlet;
import itm.nr.util.Log;
import itm.nr.util.ServerPriorities;
import itm.nr.util.ServerProperties;
import itm.nr.util.Unknown;

import java.io.File;
import java.util.Properties;

public class DesktopServer extends NRServer {
	private boolean prop_;
	private String cfgFile_ = "";
	private String OS_VER_ = System.getProperty("os.name");
	private String xx_[] = NRServer.getArgs();

	public DesktopServer() {
		for (int x = 0; x < xx_.length; x++)
			if (xx_[x].startsWith("+prop=")) {
				// substring(6) removes the six characters of +prop=, so +prop=my.cfg gives my.cfg;
				// when several are given, the last one wins.
				cfgFile_ = xx_[x].substring(6);
				prop_ = true;
			}
		// Without +prop the file comes from selectOSServer; with it, the given file is used.
		if (!prop_) {
			System.out.println("Detecting OS_VER ... " + OS_VER_);
			selectOSServer();
		}

		try {
			// A failed first load ends the program, while a failed reload below is only logged and
			// startup goes on.
			ServerProperties.init(cfgFile_);
		} catch (java.io.IOException ioe) {
			// Server config could not be read
			System.out.println(cfgFile_
					+ " is corrupted .. delete it and reinstall.");
			Log.log(className(), ioe, cfgFile_);
			Log.toScreen(ioe.toString());
			System.exit(1);
		}
		checkArgs();
		try {
			ServerProperties.reload();
			Unknown.powerCycleGC();
		} catch (java.io.IOException ioe) {
			Log.log(className(), ioe
					+ "while reload server properties", 2);
			System.out.println(cfgFile_
					+ " is corrupted .. delete it and reinstall.");
			Log.toScreen(ioe.toString());
		}
		displayEdition();
		startHTTPThreads();
		// Only systems other than Windows and Mac wait five seconds and then open the ShutDown
		// window.
		if (!OS_VER_.startsWith("Win") && !OS_VER_.startsWith("Mac")) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException iee) {
			}
			new ShutDown("Do not close this window");
		}
		Unknown.createGC();
	}

	public void displayEdition() {
		Log.toScreen("SearchDisc 3.1 Copyright 2003 Example Corp");
		Log.toScreen("Desktop edition");
		Log.log(className(), "", 0);
		Log.log(className(), "", 0);
		Log.log(className(), "***************************************",
				0);
		Log.log(className(), "Starting up", 0);
	}

	public static String className() {
		return "DesktopServer";
	}

	private void startHTTPThreads() {
		try {
			new NRHTTPServlet();
			Thread.sleep(10);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The results daemon serves the temporary HTML directory; failing to read it ends the
			// program, while an interrupted pause is only logged.
			new NRHTTPDeamon(ServerPriorities.NRHTTPDeamon, ServerProperties
					.getSearchResultsHttpPort(), ServerProperties
					.getTempHTMLDirectory());
			Thread.sleep(10);
		} catch (java.io.IOException ioe) {
			Log.log(className(), ioe, "unable to get TempHTMLDirectory");
			Log.toScreen(ioe + " unable to get TempHTMLDirectory");
			System.out.println(cfgFile_
					+ " is corrupted .. delete it and reinstall.");
			System.exit(1);
		} catch (InterruptedException ie) {
			Log.log(className(), ie, "unable to sleep");
		}
		new NRHTTPDeamon(ServerPriorities.NRHTTPDeamon, ServerProperties
				.getSearchAppletHttpPort(), ServerProperties.getDocRoot());
		String cdrom = ServerProperties.getCDPath();
		// For a multi-CD setup, CDPathVerification resolves the path and starts the documents
		// daemon itself without showing its window; any exception from it ends the program.
		if (ServerProperties.isMultiCDVersion()) {
			System.out.println("Multiple CD Version");
			try {
				new CDPathVerification(cdrom, true);
			} catch (Exception t) {
				System.err.println(t);
				Log.log(className(), t, "unable to access CD path");
				Log.toScreen("Unable to access CD path");
				System.exit(1);
			}
		} else {
			File here = new File(cdrom, "");
			String hereName = "";
			try {
				hereName = here.getCanonicalPath();
			} catch (java.io.IOException ioe) {
				Log.log(className(), ioe, "unable to get canonical path");
				Log.toScreen(ioe + " unable to get canonical path");
				System.exit(1);
			}
			// On Windows only the drive is served, so E:\data becomes E:; elsewhere the whole
			// canonical path is served.
			if (System.getProperty("os.name").startsWith("Win")) {
				// Keep only the drive part of the path on Windows.
				int index = hereName.indexOf(':');
				if (index > -1)
					hereName = hereName.substring(0, index + 1);
				else {
					Log.toScreen(" Webroot not recognized!");
					System.exit(1);
				}
			}
			new NRHTTPDeamon(ServerPriorities.NRHTTPDeamon,
					ServerProperties.getDocumentsHttpPort(), hereName);
		}
	}

	private void selectOSServer() {
		if (OS_VER_.startsWith("Mac")) {
			Properties props = System.getProperties();
			String userHome = (String) props.get("user.home");
			String macPath;
			if (userHome.endsWith("/"))
				macPath = userHome + "NRPrefs/";
			else
				macPath = userHome + "/NRPrefs/";
			// A preferences path containing a space is URL-encoded before it is used for the
			// config file and the temporary locations.
			if (macPath.indexOf(' ') != -1)
				macPath = itm.nr.url.URLUtil.URLEncode(macPath);
			cfgFile_ = macPath + "Server.cfg";
			try {
				ServerProperties.init(cfgFile_);

				// The temporary directory uses forward slashes, and the file URLs built from it
				// also turn each colon into a bar.
				macPath = macPath.replace('\\', '/');
				ServerProperties.setTempHTMLDirectory(macPath);
				macPath = macPath.replace(':', '|');
				ServerProperties.setTempHTMLURL("file:" + macPath);
				ServerProperties.setNoResultURL("file:" + macPath
						+ "noResults.html");

				ServerProperties.reload();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			OSServer oss = null;
			if (OS_VER_.startsWith("Win")) {
				String _tmpDir = System.getProperty("java.io.tmpdir");
				// The Windows setup uses the JVM temporary directory and the Unix one uses /tmp.
				oss = new WinServer("Windows Server", _tmpDir);
			} else
				oss = new UnixServer("Unix Sever", "/tmp");
			oss.resize(450, 150);
			// cfgFile_ is taken from the setup window only when OSServer.go_ is set.
			if (OSServer.go_)
				cfgFile_ = oss.configuration();
		}
	}
}
