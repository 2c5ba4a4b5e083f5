/*
 * Writes the invalid-response page to the given stream from the constructor, with the same header,
 * footer and flush-then-close order as Bogus; only the title and the red message differ.
 */
package itm.nr.httpd;

import java.io.PrintStream;

/**
 * Return the invalid response html page.
 * 
 */
public class Invalid_res implements KHTMLResponse { 
// -----------------------------------------------------------------------------
// Constructor
public Invalid_res(PrintStream out) {
  byte[] h = NRHTTPUtil.mimeHeader("text/html", 0, "");
  out.write(h, 0, h.length);
  out.println("<html>");
  out.println("<head><title>" + COMPANY_PRODUCT + " - Invalid response</title></head>");
  out.println("<body>");
  out.println("<h2>Invalid Response !</h2>");
  out.println("<hr>");

  out.println("<p><bold><center>");
  out.println("<FONT COLOR=RED>Invalid " + COMPANY_PRODUCT + " response message.</FONT>");
  out.println("</center></bold></p>");
    
  // Keep these footer lines in this order, because each FONT tag opened by one constant is closed
  // by a later line.
  out.println(FOOTER_START);
  out.println(THANK_YOU_LINE);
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
