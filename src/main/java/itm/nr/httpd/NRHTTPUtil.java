/*
 * Builds raw HTTP/1.0 responses as byte arrays for the server. Status line and headers come from
 * mimeHeader, and bodies are either read from pages in the temp HTML directory or built inline.
 * Content types come from etc/mime.cfg or a fixed table. It also reads a request's header block
 * from an input stream. The error paths log the exception and return null, so callers must handle
 * a null result.
 */
package itm.nr.httpd;

import itm.nr.util.KNRHTTPFinals;
import itm.nr.util.Log;
import itm.nr.util.ServerProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Date;

/**
 * functions used by the NRHTTPD.
 */
public class NRHTTPUtil implements KNRHTTPFinals {

	/**
	 * Each char becomes one byte holding its low eight bits, so the result is as long as the
	 * string. Characters above Latin-1 lose their high bits.
	 */
	public static byte[] toBytes(String s) {
		byte[] b = new byte[s.length()];
		s.getBytes(0, b.length, b, 0);
		return b;
	}
	/**
	 * Concatenates two arrays of bytes.
	 */

	public static byte[] byteArrayConcat(byte[] a, byte[] b) {
		// A null first array returns b itself, uncopied. Otherwise b must be non-null; for
		// example, 3 bytes plus 2 bytes gives 5, with b starting at index 3.
		if (a == null)
			return b;
		byte[] ret = new byte[a.length + b.length];
		System.arraycopy(a, 0, ret, 0, a.length);
		System.arraycopy(b, 0, ret, a.length, b.length);
		return ret;
	}
	/**
	 * Generates mime header; a non-empty Location gives a 301 redirect.
	 */

	public static byte[] mimeHeader(String ct, int size, String Location) {
		// Location must not be null. Any non-empty value selects a 301; an empty one selects a 200
		// with no Location header.
		if (Location.length() != 0) {
			return mimeHeader(301, "Moved Permanently", ct, size, Location);
		} else {
			return mimeHeader(200, "OK", ct, size, "");
		}
	}
	/**
	 * Generate mime header with the given status code.
	 */

	public static byte[] mimeHeader(int code, String msg, String ct, int size, String Location) {
		Date d = new Date();
		// The header block ends with an empty CRLF line. Content-length is sent only when size is
		// above 0, so callers pass 0 when the body length is unknown.
		return toBytes("HTTP/1.0 " + code + " " + msg + "\r\n" +
		"Date: " + d.toGMTString() + "\r\n" + "Server: Java/" + "1.0" + "\r\n" +
		(Location.length() != 0 ? "Location: " + Location + "\r\n" : "") + "Content-type: " + ct + "\r\n" + (size > 0 ? "Content-length: " + size + "\r\n" : "") + "\r\n");
	}
	/**
	 * returns an error page 
	 */

	public static byte[] error(int code, String msg, String fname) {
		try {
			// A readable sorry.html replaces the built-in page; code, msg and fname are used only
			// in the fallback below.
			String filename = ServerProperties.getTempHTMLDirectory() + "/" + "sorry.html";

			File f = new File(filename);
			if (f.exists() && f.canRead()) {
				InputStream input = new FileInputStream(f);

				String mime_header = mimeTypeString(filename);
				// The count from available(), taken before any read, is sent as Content-length.
				int n = input.available();

				byte tmp[] = mimeHeader(mime_header, n, "");
				byte buf[] = new byte[2048];
				byte buf1[] = new byte[0];
				boolean flag = true;
				// Reads 2048-byte chunks until -1, copying the first chunk and appending each
				// later one. A 5000-byte file takes reads of 2048, 2048 and 904.
				while ((n = input.read(buf)) >= 0) {
					if (flag) {
						buf1 = Arrays.copyOf(buf, n);
						flag = false;
					} else {
						buf1 = byteArrayConcat(buf1, Arrays.copyOf(buf, n));
					}
				}
				input.close();

				return byteArrayConcat(tmp, buf1);
			} else {
				// show standard error
				String ret = "<body bgcolor=\"#ffcc66\">\r\n" + "<center>Example Software Co.<br><hr></center>" + "<h1>" + code + " " + msg + "</h1>" + "\r\n";
				// The requested name is shown only when one is given.
				if (fname != null)
					ret += "Error when fetching: " + fname + "\r\n";

				ret += "</body>\r\n";
				byte tmp[] = mimeHeader("text/html", 0, "");

				return byteArrayConcat(tmp, toBytes(ret));
			}
		} catch (IOException e) {
			// The exception is logged and the method falls through to return null.
			Log.toScreen("IOException on GET request handling");
			Log.log(className(), e, "Unable to handle GET request");
		}
		return null;
	}
	/**
	 * returns CD prompt page 
	 */

	public static byte[] CDPrompt(String fname, String urlSt_) {
		String msg_ = "Please insert the following CD into the CD drive:";
		try {

			String ret = "\r\n" + "<center>Example Software Co.<br><hr></center>" + "<h1>" + msg_ + "</h1>" + "\r\n";

			if (fname != null) {
				// The CD label is the text between the leading character and the second '/'. For
				// example, "/DISC1/docs/a.html" gives end_ 6 and label "DISC1". A name with no
				// second slash throws, and the catch turns that into a null return.
				int end_ = fname.indexOf('/', 1);
				String subFilename_ = fname.substring(1, end_);

				ret += "<h2>CD label:   " + subFilename_ + "</h2>" + "\r\n";
				// urlSt_ is inserted unquoted as both the link target and the link text.
				ret += "<Br><Br><Br>" + "<center><a href=" + urlSt_ + ">" + "<font color= blue size=4>" + urlSt_ + "</font></a></center>";

			}

			ret += "</body>\r\n";
			byte tmp[] = mimeHeader("text/html", 0, "");
			return byteArrayConcat(tmp, toBytes(ret));

		} catch (Exception e) {
			Log.toScreen("Exception on CD Prompt request handling");
			Log.log(className(), e, "Unable to handle CD Prompt request");
		}
		return null;
	}
	/**
	 * gets the highlight page.
	 */

	public static byte[] highlight() {
		try {
			// Uses the same read-and-append approach as error, but for highlight.html.
			String filename = ServerProperties.getTempHTMLDirectory() + "/" + "highlight.html";
			File f = new File(filename);
			if (f.exists() && f.canRead()) {
				InputStream input = new FileInputStream(f);

				String mime_header = mimeTypeString(filename);
				int n = input.available();

				byte tmp[] = mimeHeader(mime_header, n, "");
				byte buf[] = new byte[2048];
				byte buf1[] = new byte[0];
				boolean flag = true;
				while ((n = input.read(buf)) >= 0) {
					if (flag) {
						buf1 = Arrays.copyOf(buf, n);
						flag = false;
					} else {
						buf1 = byteArrayConcat(buf1, Arrays.copyOf(buf, n));
					}
				}
				input.close();

				return byteArrayConcat(tmp, buf1);

			} else {
				// show standard error
				String ret = "<body bgcolor=\"#ffcc66\">\r\n" + "<center><img src=\"/images/alogo.gif\" alt=\"Northwind Labs\"><br><hr></center>" + "<h1>No support!</h1>" + "\r\n";
				ret += "This server supports highlighting for files up to 100K " + "\r\n";

				ret += "</body>\r\n";
				// Passing ret.length() as the size is exact here, because toBytes emits one byte
				// per char.
				byte tmp[] = mimeHeader("text/html", ret.length(), "");

				return byteArrayConcat(tmp, toBytes(ret));
			}
		} catch (IOException e) {
			Log.toScreen("IOException on GET request handling");
			Log.log(className(), e, "Unable to handle GET request");
		}
		return null;
	}


	/**
	 * Return appropriate mime type String for a filename
	 */

	public static String mimeTypeString(String filename) {
		String ct = null;
		File f = new File("etc/mime.cfg");

		String extention;
		try {
			// The extension is the lowercased text after the last '.', and a name with no dot
			// gives text/plain. For example, "Page.HTML" yields "html".
			int index = filename.lastIndexOf('.');
			if (index < 0)
				return "text/plain";
			extention = new String(filename.substring(++index, filename.length())).toLowerCase();
		} catch (StringIndexOutOfBoundsException e) {
			return "text/plain";
		}
		if (f.exists() && f.canRead()) {
			try {
				RandomAccessFile raf = new RandomAccessFile(f, "r");
				String line;
				while ((line = raf.readLine()) != null) {
					// The first config line that starts with the extension wins, and the text
					// after its '=' is returned. For example, the line "gif=image/gif" gives
					// "image/gif".
					if (line.startsWith(extention)) {
						try {
							ct = new String(line.substring(line.indexOf('=') + 1, line.length()));
							raf.close();
							return ct;
						} catch (StringIndexOutOfBoundsException e) {
							raf.close();
							return "text/plain";
						}
					}
				}
				raf.close();
				return "text/plain";
			} catch (IOException e) {
				// ct is still null at this point, so null is returned.
				e.printStackTrace();
			}
		} else {
			// Without the config file, a fixed table is used; "htm?" is matched literally.
			if (extention.equals("html") || extention.equals("htm") || extention.equals("htm?"))
				ct = "text/html";
			else if (extention.equals("class"))
				ct = "application/octet-stream";
			else if (extention.equals("gif"))
				ct = "image/gif";
			else if (extention.equals("jpg"))
				ct = "image/jpg";
			else
				ct = "text/plain";
		}
		return ct;
	}

	public static String getRawRequest(InputStream in) {
		try {
			byte[] buf = new byte[2048];
			boolean gotCR = false;
			int c;
			int pos = 0;

			while ((c = in.read()) != -1) {
				switch (c) {
					// Dropping CR without clearing gotCR lets both "\n\n" and "\r\n\r\n" end the
					// request.
					case '\r' : // carriage returns are dropped
						continue;
					case '\n' : // an empty line ends the request
						if (gotCR) {
							// The result is the text before the empty line, joined by single '\n'
							// characters and keeping the first newline of the final pair.
							return new String(buf, 0, 0, pos);
						}
						gotCR = true;
						break;
					default :
						break;
				}
				if (c != '\n')
					gotCR = false;

				// The buffer is fixed at 2048 bytes. A longer header throws here and is caught
				// below, and end of stream before an empty line also returns null.
				buf[pos++] = (byte) c;

			}
		} catch (IOException e) {
			Log.toScreen("IOException  while receiving http request");
			Log.log(className(), e, "Receive Error");
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.toScreen("ArrayIndexOutOfBoundsException  while receiving http request - we are receiving garbage from that connection");
			Log.log(className(), e, "ArrayIndexOutOfBoundsException due to a garbage stream of bytes from virtual connection.");
		}
		return null;
	}
	private static String className() {
		return "NRHTTPUtil";
	}
}
