/*
 * Builds the page shown after highlighting preferences are saved, writing it in the constructor to
 * a PrintStream that wraps the caller's OutputStream. Unlike the other page classes, it does not
 * implement KHTMLResponse and writes its own footer markup.
 */
package itm.nr.httpd;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Return a html page that confirm the set up on the search terms highlighting.
 * 
 */
public class Confirmation {
  // -----------------------------------------------------------------------------
  // Constructor
	public Confirmation(OutputStream os) throws IOException {

        PrintStream out = new PrintStream(os);
        // write(byte[]) is inherited from FilterOutputStream and declares IOException, which is
        // why the constructor declares it; the other pages use write(byte[], int, int), which does
        // not throw.
        out.write(NRHTTPUtil.mimeHeader("text/html", 0, ""));		
        out.println("</HTML><HTML><HEAD><TITLE>Highlighting Preferences</TITLE></HEAD>");
        out.println("<BODY BGCOLOR=\"white\" TEXT=\"#004080\">");
		out.println("<CENTER>");
		out.println("<BR><BR>");

		out.println("<FONT SIZE=3 FACE=\"Helvetica,Arial\">");
		out.println("<B>");
		out.println("Search This CD");
		out.println("<BR>using<BR>");
		out.println("<FONT COLOR=\"#FF0000\">");
		out.println("Search Terms Highlighting");
		out.println("<BR><BR><BR>");
		out.println("Thank you! Your preferences are set.<BR><BR></FONT>");
		out.println("<hr width=30%>");
	    out.println("<A HREF=\"http://www.search-product.example\" target=_blank>");
	    out.println("<IMG SRC=\"http://localhost:6015/sm_nr.gif\" WIDTH=100 HEIGHT=34 BORDER=0></A>");
	    out.println("<hr width=30%>");
	    out.println("<FONT SIZE=-1>");
		out.println("<A HREF=\"http://www.search-product.example\" target=_blank>Search Technology</A>"
				+ " provided by NetResults-CD v.2.3 </FONT></FONT>");
		out.println("</CENTER>");
		out.println("</BODY>");
		out.println("</HTML>");
		out.flush();
		// Closing the PrintStream also closes the wrapped OutputStream, so the caller's stream is
		// finished after construction.
		out.close();
	}
}
