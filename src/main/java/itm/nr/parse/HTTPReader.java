/*
 * Fetches a document with an HTTP/1.0 GET over a plain socket and serves its body as a byte
 * source. open reads the status line and headers, then hands the remaining stream to a
 * MemoryByteSource when Content-Length is known and within the cache size, or to an RAFByteSource
 * otherwise. It then closes the socket and rewinds to 0, and the read and position methods
 * delegate to that source.
 */
package itm.nr.parse;

import itm.nr.util.ServerProperties;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.StringTokenizer;

public class HTTPReader extends GenericDocReader {
 private Socket sock_ = null;
 private int documentSize_;
 private BufferedInputStream stbis_;
 private StringBuffer lineHolder_ = new StringBuffer(80);
 private String className_ = getClass().getName();
 /**
  * Used when the URL has no port.
  */
 protected static final int defaultPort_ = 80;
 protected RandomByteSource in_;

 @Override
 public void open(URL url) throws IOException 
  {
  // On failure the socket is closed before the exception is rethrown.
  try {openHTTP(url);}
  catch (IOException ioe) {closeHTTP(); throw ioe;}
  // Without a Content-Length header documentSize_ is 0, so the size is taken from the
  // RAFByteSource instead.
  if (documentSize_ != 0 && documentSize_ <= ServerProperties.getCacheSize())
   {
   in_ = new MemoryByteSource(stbis_, documentSize_);
   }
  else
   {
   in_ = new RAFByteSource(stbis_);
   if (documentSize_ == 0) documentSize_ = ((RAFByteSource) in_).getDocumentSize();
   }
  // The socket is closed once the byte source is built, so later reads go only to in_.
  closeHTTP();
  setPosition(0);
  }

 @Override
 public void close()
  {
  if (in_ != null) in_.close();
  }

 @Override
 public char readByte()
  throws EOFException, IOException 
  {
  return in_.readByte();
  }

 @Override
 public void setPosition(int offset) throws IOException
  {
  in_.setPosition(offset);
  }

 @Override
 public int getPosition()
  {
  return in_.getPosition();
  }

 @Override
 public int getDocumentSize()
  {
  return documentSize_;
  }


 private void openHTTP(URL url) 
  throws IOException
  {
  String host = url.getHost();
  int port = url.getPort();
  if (port < 0) port = defaultPort_;
  try {sock_ = new Socket(host, port);}
  catch (IOException ioe) {throw new IOException("Unable to connect to "+host);}
  String cmd = "GET "+url.getFile()+
               " HTTP/1.0\r\nUser-Agent:"+
               " NetResults/1.2 [en] (Java; 1.0.2)\r\nHost: "+
               host+"\r\nAccept: */*\r\nAccept-Charset: *\r\n\r\n";
  DataOutputStream ds = new DataOutputStream(sock_.getOutputStream());
  try {ds.writeBytes(cmd);} catch (IOException ioe) {throw new IOException("Socket send error");}
  stbis_ = new BufferedInputStream(sock_.getInputStream());
  String s = readLineHTTP();
  StringTokenizer tz = new StringTokenizer(s);
  // Only a status line with at least three tokens is checked; any code other than 200, redirects
  // included, throws an IOException with the code and reason.
  if (tz.countTokens() >= 3)
   {
   String t = tz.nextToken(); // get HTTP/1.1 or something
   t = tz.nextToken(); // get the status code
   if (!t.equals("200"))
    {
    String reason = "";
    while (tz.hasMoreTokens()) reason += " " + tz.nextToken();
    String err2 = "HTTP Server returned: " + t + " " + reason + " for " + url.getFile();
    throw new IOException(err2);
    }
   }
  documentSize_ = 0;
  // Reads header lines until the blank one; "Content-Length: 1234" sets the size, matched
  // case-insensitively, and a later occurrence overrides an earlier one.
  do 
    {
    s = readLineHTTP();
    if (s.length() == 0) break; // end of MIME headers
    tz = new StringTokenizer(s);
    if (tz.countTokens() >= 2)
      {
      String t = tz.nextToken();
      if (t.equalsIgnoreCase("Content-Length:"))
        {
        t = tz.nextToken();
        documentSize_ = Integer.parseInt(t);
        }
      }
    } while (true);
  }

 private void closeHTTP() 
  {
  if (null != sock_)
   {
   try {sock_.close();}
   catch (IOException ioe) {}
   sock_ = null;
   }
  }

 /**
  * Returns one line without '\r' or '\n'; at end of stream it returns what was read, so an early
  * end yields an empty line that stops header parsing.
  */
 private String readLineHTTP()
  throws IOException
  {
  lineHolder_.setLength(0);
  char c;
  try {
    do
      {
      c = readByteHTTP();
      switch(c)
        {
        case '\n': return lineHolder_.toString();
        case '\r': break;
        default:
          lineHolder_.append(c);
          break;
      }
    } while (true);
  } catch (EOFException e)
    {
    return lineHolder_.toString();
    }
  }

 /**
  * Each byte value 0 to 255 becomes the char with the same code.
  */
 private char readByteHTTP() throws EOFException, IOException
  {
  int lsb = stbis_.read(); // Read a byte
  if (lsb < 0) throw new EOFException();
  char c = 0; c = (char) lsb;
  return c;
  }

}
