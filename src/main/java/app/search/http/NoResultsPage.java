/*
 * Builds a complete no-results HTML page inside the constructor and closes the given stream when
 * done, so nothing more can be written to it afterwards.
 */
package app.search.http;

import java.io.PrintStream;

public class NoResultsPage implements HtmlStyles {
  // this is used to construct the results page from scratch
  // this is the no results page
  public NoResultsPage(PrintStream oput){
    oput.println("<html>");
    oput.println("<head><title>ExampleSoft SearchDisc - No Search Results</title></head>");
    oput.println("<body BGCOLOR=\"#FFFFFF\" Link=\"#400080\">");
	oput.println("<CENTER>");
	oput.println("<hr>");
    oput.println("<FONT SIZE=3 COLOR=\"#400080\" FACE=\"ARIAL,HELVETICA\">This server could find no documents matching your request.</FONT>"+"<BR>");
    oput.println("<FONT SIZE=2 COLOR=\"#800040\" FACE=\"ARIAL,HELVETICA\">");
    oput.println("(In rare cases, this may indicate that your request has exceeded a database limit)");
    oput.println("</FONT>");
	oput.println("<hr>");
	oput.println("<BR>");
    oput.println(thankYouLine);
	// Ends the font left open by thankYouLine and the CENTER opened near the top of the body.
	oput.println("</FONT></center>");
	oput.println(tableOpenTag);
	oput.println(companyLine);
	oput.println("<BR>Corp. &copy;2002<BR>");
	oput.println(dotsLine);
	// Its leading font close ends the font that companyLine opened.
	oput.println(tableCloseTag);
	oput.println("</body></html>");
	oput.flush();
	oput.close();
  }
}
