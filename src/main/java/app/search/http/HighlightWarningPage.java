/*
 * Writes an HTML wait notice straight to a client stream from the constructor, so creating the
 * object is the whole action and nothing is kept afterwards.
 */
package app.search.http;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class HighlightWarningPage {
  // this is used to construct the warning page
  // this is the warning page for time consuming operations
  private  int RETRY_LEVEL = 1;
  private  int WAIT_MILLIS = 1000;

  public HighlightWarningPage(OutputStream oput, int rlvl) throws IOException{
        // The PrintStream is only flushed, never closed, so the caller's stream stays open for
        // whatever is written after this notice.
        PrintStream oputc=new PrintStream(oput);
        oputc.write(HttpUtil.buildContentHeader("text/html", 0, ""));
        oputc.println("<html>");
        oputc.println("<head><title>Warning</title></head>");
        oputc.println("<body bgcolor=#AAFFFF>");
        oputc.println("<IMG SRC=\"http://localhost:6016/SR.gif\"");
        oputc.println("<h2><CENTER><FONT COLOR=RED>Please wait - highlighting may take a few seconds !</h2>");
        oputc.println("<hr>");
        oputc.println("</FONT></center>");
        oputc.flush();

  }
}
