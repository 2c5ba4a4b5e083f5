/*
 * Points to a byte range inside a file: a URL plus an offset and a length. It reads that range as
 * text and prints the URL with "+offset+length" appended, which the URL-parsing constructor splits
 * back off.
 */
package itm.nr.url2;

import itm.nr.http.SegmentInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;

public class FileSegmentUrl extends NetUrl {
  private int offset;
  private int length;

  /**
   * Takes the last two +-separated numbers from the path. For example, "/a/b.txt+100+20" gives
   * offset 100, length 20 and a stored URL for "/a/b.txt". The rebuilt URL keeps only protocol,
   * host and that path.
   */
  public FileSegmentUrl(URL url) throws MalformedURLException {
    super(url);

    String file = url.getFile();
    int i = file.lastIndexOf("+");
    length = Integer.parseInt(file.substring(i+1));

    String tmp = file.substring(0, i);
    i = tmp.lastIndexOf("+");
    offset = Integer.parseInt(tmp.substring(i+1));

    file = tmp.substring(0, i);
    this.url = new URL(url.getProtocol(), url.getHost(), file);
  }

  public FileSegmentUrl(URL url, SegmentInfo s) {
    super(url);
    offset = s.getOffset();
    length = s.getLength();
  }

  /**
   * @return String the pointed to content.  If an IOException occurs,
   * return the string of the stack trace.
   */
  public String readContent() {
    String contentString = new String();

    try {
      // FileUrlMapper turns the URL path into a local file name. The bytes from offset are decoded
      // with the platform default charset.
      String filename = FileUrlMapper.toFilePath(url.getFile());
      RandomAccessFile in = new RandomAccessFile(filename, "r");
      in.seek(offset);
      byte buf[] = new byte[length];
      in.read(buf);
      in.close();
      contentString = new String(buf);
    }
    catch(IOException e) {
      // On failure, callers receive the printed stack trace as the content string instead of an
      // exception.
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      e.printStackTrace(new PrintStream(b));
      byte[] buf = b.toByteArray();
      contentString = new String(buf);
    }
    return contentString;
  }

  public String toString() {
    String file = url.getFile();
    if (file.startsWith("/") == false) 
      file = new StringBuffer("/").append(file).toString();

    return new StringBuffer(url.getProtocol())
      .append("://")
      .append(url.getHost())
      .append(getPortSuffix())
      .append(file)
      .append("+")
      .append(offset)
      .append("+")
      .append(length)
      .toString();
  }
}
