package itm.nr.pdf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.pdfbox.cos.COSStream;

/**
 * A PDF stream, read decoded a line at a time.
 */
class PDFStream {
  PDFStream(COSStream stream) {
    this.stream = stream;
  }

  /** Starts reading at the beginning of the decoded data. */
  void reset() {
    // Any earlier reader is closed first, so reset can be called again.
    close();
    // ISO-8859-1 turns each byte into one char, so binary data survives. On failure in stays null
    // and getLine returns null.
    try {
      in = new BufferedReader(new InputStreamReader(stream.createInputStream(), "ISO-8859-1"));
    } catch (IOException e) {
      PDFError.error("Unreadable stream: " + e.getMessage());
    }
  }

  /** The next line, or null at the end. */
  String getLine() {
    try {
      return in == null ? null : in.readLine();
    } catch (IOException e) {
      // A read error looks the same as the end.
      return null;
    }
  }

  void close() {
    try {
      if (in != null)
        in.close();
    } catch (IOException e) {
    }
    in = null;
  }

  private final COSStream stream;
  private BufferedReader in;
}
