/*
 * Writes a complete invalid-query page to the given stream as soon as the object is built. It
 * writes the header bytes from NRHTTPUtil.mimeHeader, then the HTML body and the shared footer
 * constants from KHTMLResponse. It then flushes and closes the stream, so the caller cannot write
 * to it afterwards.
 */
package itm.nr.httpd;

import java.io.PrintStream;

/**
 * Return the invalid search html page.
 */
public class Bogus implements KHTMLResponse { 
// -----------------------------------------------------------------------------
// Constructor
public Bogus(PrintStream out) {
  byte[] h = NRHTTPUtil.mimeHeader("text/html", 0, "");
  out.write(h, 0, h.length);
  out.println("<html>");
  out.println("<head><title>" + COMPANY_PRODUCT + " - Invalid query</title></head>");
  out.println("<body>");
  out.println("<h2>Invalid Query</h2>");
  out.println("Please check that your entry contains terms for "
              + "searching and not ");
  out.println("Boolean operators only.  If all appears correct "
              + "and you continue to get an ");
  out.println("error, you should contact the site "
              + "administrator.");
  out.println("<hr>");

  out.println("<p><bold><center>");
  out.println(" <FONT COLOR=RED>Unable to do a search.</FONT>");
  out.println("</center></bold></p>");
    
  out.println(FOOTER_START);
  out.println(THANK_YOU_LINE);
  // Closes the outer FONT that THANK_YOU_LINE leaves open; the FONT opened by COMPANY_LINE is
  // closed by the leading tag of FOOTER_END.
  out.println("</FONT>" + "<BR>");

  out.println(COMPANY_LINE);
  out.println("<BR>" + "Corp. " + COPYRIGHT + "<BR>");

  out.println(DOTS_LINE);
  out.println(FOOTER_END);

  out.println("</body></html>");
  out.flush();
  out.close();

}

}
