/*
 * Answers a malformed HTTP request: the constructor itself writes the header and a fixed HTML
 * error page to the given stream, then flushes and closes it. Creating the object is therefore the
 * whole action, and the stream cannot be written to afterwards.
 */
package itm.nr.httpd;

import java.io.PrintStream;

// the received message is wrong !!!
public class Wrong_request implements KHTMLResponse
{
  public Wrong_request(PrintStream out)
  {
    byte[] h = NRHTTPUtil.mimeHeader("text/html", 0, "");
    // The header bytes go out before any body line, as HTTP requires.
    out.write(h, 0, h.length);
    // send Html response
    out.println("<html>");
    out.println("<head><title>Quillon Finder - Wrong request</title></head>");
    out.println("<body>");
    out.println("<h1>Wrong Http Request Message</h1>");
    out.println("<br><hr><br>");
    out.println("<p><bold><center>");
    out.println("</center></bold></p>");
    out.println("<CENTER><BR><TABLE BORDER=0><TR><TD align=center>");
    out.println("<FONT SIZE=2 COLOR=\"#000080\" FACE=\"ARIAL,HELVETICA\">Thank you for searching with <FONT SIZE=3 COLOR=\"#004080\" FACE=\"ARIAL,HELVETICA\"><A HREF=\"http://www.quillon.example\"><B>Quillon Finder</B></A></FONT>");
    out.println("</FONT><BR>");
    out.println("<FONT SIZE=2 COLOR=\"#400080\" FACE=\"ARIAL,HELVETICA\"><BR>Quillon Labs Inc.");
    out.println("<BR>Corp. &copy;2002<BR>");
    out.println("<FONT SIZE=3><B>......................</B></FONT>");
    out.println("</FONT></TD></TR></TABLE></CENTER>");
    out.println("</body></html>");
    
    out.flush();
    // Closing a PrintStream also closes the stream it wraps, so an underlying socket stream is
    // shut as well.
    out.close();
  }
}
