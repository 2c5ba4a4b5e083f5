/*
 * Sends one file from the temporary HTML directory to a print stream. It strips an 8-character
 * prefix from the request string and maps '|' to ':' to get a path. It refuses paths whose
 * canonical form lies outside that directory, copies the file byte by byte, then closes the output
 * stream.
 */
package app.search.http;

import itm.nr.util.ServerProperties;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.PrintStream;

public class FileCopier {
  public static void copyFileTo(String spl, PrintStream oput) throws IOException {
    try {
      // The input must be at least 8 characters long, or substring throws. That exception is not
      // an IOException, so it escapes the catch below.
      String xlat = spl.substring(8).replace('\u007c', ':');
      System.out.println("TEMP " + xlat);
      File ff = new File(xlat);
      String base = new File(ServerProperties.getTempHTMLDirectory()).getCanonicalPath() + File.separator;
      if (!ff.getCanonicalPath().startsWith(base))
        throw new IOException("not in the results directory: " + xlat);
      FileInputStream ffi = new FileInputStream(ff);
      FilterInputStream dst = new DataInputStream(ffi);
      int datum;
      while ((datum = ffi.read()) > -1) {
        oput.write(datum);
      }
      ffi.close();
      dst.close();
      oput.close();
    }
    catch (IOException err) {
      err.printStackTrace();
    }
  }
}
