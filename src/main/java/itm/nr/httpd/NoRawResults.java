/*
 * Writes a complete HTML page telling the user that no documents matched the search, all from
 * within the constructor, then flushes and closes the stream.
 */
package itm.nr.httpd;

import java.io.PrintStream;

public class NoRawResults implements KHTMLResponse {

	/**
	 * No MIME header is written before the markup, unlike Search_error, so the output starts
	 * directly with the html tag.
	 */
	public NoRawResults(PrintStream out) {
		out.println("<html>");
		out.println("<head><title>DocFinder - No Search Results</title></head>");
		out.println("<body BGCOLOR=\"#FFFFFF\" Link=\"#400080\">");
		out.println("<CENTER>");
		out.println("<hr>");
		out.println("<FONT SIZE=3 COLOR=\"#400080\" FACE=\"ARIAL,HELVETICA\">This server could find no documents matching your request.</FONT><BR>");
		out.println("<FONT SIZE=2 COLOR=\"#800040\" FACE=\"ARIAL,HELVETICA\">");
		out.println("(In rare cases, this may indicate that your request has exceeded a database limit)");
		out.println("</FONT>");
		out.println("<hr>");
		out.println("<BR>");
		out.println(
			"<FONT SIZE=2 COLOR=\"#000080\" FACE=\"ARIAL,HELVETICA\">Thank you for searching with <FONT SIZE=3 COLOR=\"#004080\" FACE=\"ARIAL,HELVETICA\"><A HREF=\"http://www.vendor.example\"><B>DocFinder</B></A></FONT>");
		out.println("</FONT></center>");
		out.println("<CENTER><BR><TABLE BORDER=0><TR><TD align=center>");

		out.println("<FONT SIZE=2 COLOR=\"#400080\" FACE=\"ARIAL,HELVETICA\"><BR>Example Software Co.");
		out.println("<BR>Corp. &copy;2002<BR>");
		out.println("<FONT SIZE=3><B>......................</B></FONT>");
		out.println("</FONT></TD></TR></TABLE></CENTER>");
		out.println("</body></html>");

		// Closing here ends the response, so the stream can't be written to again once this object
		// is built.
		out.flush();
		out.close();
	}
}
