/*
 * Sends a response saying that a search request could not be handled, all from within the
 * constructor. It writes a text/html MIME header from NRHTTPUtil, then the error page, then
 * flushes and closes the stream.
 */
package itm.nr.httpd;

import java.io.PrintStream;

public class Search_error implements KHTMLResponse {

	public Search_error(PrintStream out) {
		// mimeHeader returns raw bytes, so write is used rather than println, which would print
		// the array object instead of its contents.
		byte[] h = NRHTTPUtil.mimeHeader("text/html", 0, "");
		out.write(h, 0, h.length);

		out.println("<html>");
		out.println("<head><title>DocFinder - Search error</title></head>");
		out.println("<body>");
		out.println("<h2>SearchFailure</h2>");
		out.println("This page has sent a search request that cannot be handled by the ");
		out.println("server.  Please have the site administrator check the format of the ");
		out.println("request and the availability of the search index.");
		out.println("<br><hr><br>");
		out.println("<p><bold><center>");
		out.println(" <FONT COLOR=RED>Unable to do a search.</FONT>");
		out.println("</center></bold></p>");
		out.println(
			"<CENTER><BR><TABLE BORDER=0><TR><TD align=center>");
		out.println(
			"<FONT SIZE=2 COLOR=\"#000080\" FACE=\"ARIAL,HELVETICA\">Thank you for searching with <FONT SIZE=3 COLOR=\"#004080\" FACE=\"ARIAL,HELVETICA\"><A HREF=\"http://www.vendor.example\"><B>DocFinder</B></A></FONT>");
		out.println("</FONT><BR>");
		out.println("<FONT SIZE=2 COLOR=\"#400080\" FACE=\"ARIAL,HELVETICA\"><BR>Example Software Co.");
		out.println("<BR>Corp. &copy;2002<BR>");
		out.println("<FONT SIZE=3><B>......................</B></FONT>");
		out.println("</FONT></TD></TR></TABLE></CENTER>");
		out.println("</body></html>");
		// Flushing before close makes sure the buffered page is sent out; the stream can't be
		// reused afterward.
		out.flush();
		out.close();
	}
}
