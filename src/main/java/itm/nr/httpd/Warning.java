/*
 * Starts an HTML page warning that highlighting may take a few seconds. It writes the MIME header
 * and the opening markup, then flushes without closing, which leaves the stream open for more
 * output.
 */
package itm.nr.httpd;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class Warning {

	public Warning(OutputStream os, int size) throws IOException {
		PrintStream out = new PrintStream(os);
		out.write(NRHTTPUtil.mimeHeader("text/html", 0, ""));
		out.println("<html>");
		out.println("<head><title>Warning</title></head>");
		out.println("<body bgcolor=#AAFFFF>");
		
		out.println("<IMG SRC=\"http://localhost:6016/SR.gif\">");
		out.println("<h2><CENTER><FONT COLOR=RED>Please wait - highlighting may take a few seconds !</h2>");

		out.println("<hr>");
		out.println("</FONT></center>");
		out.flush();
	}
	private int factor = 1;
	private int kilo = 1000;
}
