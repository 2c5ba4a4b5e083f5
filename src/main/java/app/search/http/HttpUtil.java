/*
 * Builds raw HTTP/1.0 responses as byte arrays. buildContentHeader picks 200 or 301 and
 * buildHeader writes the header lines, which concatBytes joins to an HTML body encoded by toBytes.
 * The sorry and highlight responses serve a page from the temporary HTML directory when it is
 * readable, and otherwise generate a small inline page. readRequestLine collects the incoming
 * header block, and mimeTypeOf maps a file extension to a content type. Failures are logged and
 * reported by returning null.
 */
package app.search.http;

import itm.nr.util.KNRHTTPFinals;
import itm.nr.util.Log;
import itm.nr.util.ServerProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Date;

public class HttpUtil implements KNRHTTPFinals
{
	/**
	 * Returns header plus HTML page, or null on any exception. With cd_lb present, the label is
	 * the text from index 1 up to the next '/', so "/DISK1/docs" gives "DISK1". With no such '/',
	 * indexOf gives -1, substring throws, and the result is null.
	 */
	public static byte[] cdPromptResponse(String cd_lb, String path) {
		try {
		    String fp=null;
			String beg = "Please insert the following CD into the CD drive:";
			fp=new StringBuffer()
						.append("\r\n")
						.append("<center>Example Software Ltd.<br><hr></center>")
						.append("<h1>")
						.append(beg)
						.append("</h1>")
						.append("\r\n")
						.toString();
			if (cd_lb!=null) {
				String cd_label=cd_lb.substring(1,cd_lb.indexOf('/',1));
				fp=new StringBuffer()
							.append(fp)
							.append("<h2>CD label:   " + cd_label + "</h2>")
							.append("\r\n")
							.toString();
				String path_replaced=path;
				fp=new StringBuffer()
							.append(fp)
							.append("<Br><Br><Br><center><a href=" + path_replaced + ">" + "<font color= blue size=4>" + path_replaced + "</font></a></center>")
							.toString();
			}
		    fp=new StringBuffer()
		    			.append(fp)
		    			.append("</body>\r\n")
		    			.toString();
			// A length of 0 leaves out the Content-length line, so the body length is not
			// declared.
			byte[] hh=buildContentHeader("text/html", 0, "");
			byte[] ll=toBytes(fp);
			ll=concatBytes(hh, ll);
			return(ll);
		} catch(Exception e) {
			Log.toScreen("Exception on CD Prompt request handling");
			Log.log(getLoggerName(), e, "Unable to handle CD Prompt request");
			return null;
		}
	}

	/**
	 * A null b1 returns b2 itself, not a copy. When b1 is non-null, b2 must be non-null.
	 */
	public static byte[] concatBytes(byte[] b1, byte[] b2)
	{
		if (b1==null) {
			return(b2);
		}
    	byte[] b_new= new byte[b1.length + b2.length];
    	System.arraycopy(b1, 0, b_new, 0, b1.length);
    	System.arraycopy(b2, 0, b_new, b1.length, b2.length);
		return(b_new);
	}

    private static String getLoggerName() {return ("NRHTTPUtil");}

	/**
	 * When sorry.html is readable it is served unchanged and the three error arguments are
	 * ignored.
	 */
	public static byte[] sorryResponse(int errorCode, String errorMessage, String errorFetchline) {
		try {
			String fp=null;
			String sorryfp = new StringBuffer()
						.append(ServerProperties.getTempHTMLDirectory())
						.append("/sorry.html")
						.toString();
			File soln = new File(sorryfp);
			if (soln.exists() && soln.canRead()){
				FileInputStream fis= new FileInputStream(soln);
				// The declared length comes from available() before any read, so an empty file
				// gives 0 and no Content-length line.
				byte[] hh = buildContentHeader(mimeTypeOf(sorryfp), fis.available(), "");
				byte[] tmp=new byte[2048];
				byte[] ll = new byte[0];
				int cnt;
				boolean first=true;
				// Reads in 2048-byte chunks. The first chunk is copied directly, and each later
				// chunk reallocates the whole accumulated array through concatBytes.
				while ((cnt = fis.read(tmp)) >= 0) {
					if (first==true) {
						ll = Arrays.copyOf(tmp, cnt);
						first=false;
						continue;
					}
					ll = concatBytes(ll, Arrays.copyOf(tmp, cnt));
				}
				fis.close();
				ll=concatBytes(hh, ll);
				return(ll);
			}
			else {

			String beg = "<body bgcolor=\"#ffcc66\">";
		    fp=new StringBuffer()
		    			.append(beg)
		    			.append("\r\n")
						.append("<center>Example Software Ltd.<br><hr></center>")
						.append("<h1>")
		    			.append(errorCode)
						.append(" ")
		    			.append(errorMessage)
						.append("</h1>")
		    			.append("\r\n")
		    			.toString();
			// The fetch line is appended only when it is given; errorCode and errorMessage are
			// inserted as-is.
			if (errorFetchline!=null) {
				fp=new StringBuffer()
							.append(fp)
							.append("Error when fetching: " + errorFetchline)
							.append("\r\n")
							.toString();
			}
			fp=new StringBuffer()
						.append(fp)
						.append("</body>\r\n")
						.toString();
			byte[] hh = buildContentHeader("text/html",0, "");
			byte[] ll=toBytes(fp);
			ll=concatBytes(hh, ll);
			return(ll);
			}
		} catch(IOException e) {
			Log.toScreen("IOException on GET request handling");
			Log.log(getLoggerName(), e, "Unable to handle GET request");
		}
		return null;
	}
	/*
  	* readRequestLine (InputStream is)
  	* This function reads the HTTP request line and the header lines
  	* that follow it, up to the first empty line.
  	*/
	public static String readRequestLine(InputStream is)
	{
	// The header block is limited to 2048 stored bytes. The 2049th byte raises
	// ArrayIndexOutOfBoundsException, which is handled below.
	int c;
	byte[] bl= new byte[2048];
	int ic = 0;

		try
		{
			// cr records that the last stored character was '\n'. '\r' is skipped without touching
			// it, so both "\n\n" and "\r\n\r\n" end the block.
			boolean cr = false;
			while((c = is.read()) != -1)
			{
				switch (c){
					case '\r':
						continue;
					case '\n':
						if (cr == true) {
							// The final newline is not stored, and each '\r' is dropped. "GET /
							// HTTP/1.0\r\nHost: x\r\n\r\n" returns "GET / HTTP/1.0\nHost: x\n".
							// The four-argument constructor sets each char's high byte to 0.
							return new String(bl, 0, 0, ic);
						}
						else cr = true;
			            break;
				}
				if ((c!='\n'))
				{
					cr=false;
				}
				bl[ic++] = (byte) c;
			}
		} catch(IOException e) {
			Log.toScreen("IOException  while receiving http request");
			Log.log(getLoggerName(), e, "Receive Error");
		} catch (ArrayIndexOutOfBoundsException e) { // a request whose header block does not fit the buffer is treated as garbage
		//we should not cause our server to go down due to bad data sent to us
			Log.toScreen("ArrayIndexOutOfBoundsException  while receiving http request - we are receiving garbage from that connection");
			Log.log(getLoggerName(), e, "ArrayIndexOutOfBoundsException due to a garbage stream of bytes from virtual connection.");

		}
		// Also reached when the stream ends before an empty line.
		return null;
	}
	// returns the highlight page with its header, or a fallback
  	// notice when that page is missing
	public static byte[] highlightResponse()
	{
		try
		{
		String hpath=new StringBuffer()
								.append(ServerProperties.getTempHTMLDirectory())
								.append("/highlight.html")
								.toString();
		File hfile = new File(hpath);
		if (hfile.exists() && hfile.canRead()){
			FileInputStream fis= new FileInputStream(hfile);
			// Same chunked read as in sorryResponse, with the length taken from available() before
			// reading.
			byte[] hh = buildContentHeader(mimeTypeOf(hpath), fis.available(), "");
			byte[] tmp=new byte[2048];
			byte[] ll = new byte[0];
			int cnt;
			boolean first=true;
			while ((cnt = fis.read(tmp)) >= 0) {
				if (first==true) {
					ll = Arrays.copyOf(tmp, cnt);
					first=false;
					continue;
				}
				ll = concatBytes(ll, Arrays.copyOf(tmp, cnt));
			}
			fis.close();
			ll=concatBytes(hh, ll);
			return(ll);
		}
		else {
		String beg = "<body bgcolor=\"#ffcc66\">";
		String fp=new StringBuffer()
				     			.append(beg)
				     			.append("\r\n")
			    				.append("<center><img src=\"/images/alogo.gif\" alt=\"Sampleworks\"><br><hr></center>")
			    				.append("<h1>")
			    				.append("No support!")
			    				.append("</h1>")
			    				.append("\r\n")
			    				.toString();
			fp=new StringBuffer()
						.append(fp)
						.append("This server supports highlighting for files up to 100K " + "\r\n")
						.toString();
			fp=new StringBuffer()
						.append(fp)
						.append("</body>\r\n")
						.toString();
			// fp.length() equals the body's byte count because toBytes writes one byte per
			// character.
			byte[] hh = buildContentHeader("text/html",fp.length(),"");
			byte[] ll=toBytes(fp);
			ll=concatBytes(hh, ll);
			return(ll);
		}
		} catch(IOException e) {
			Log.toScreen("IOException on GET request handling");
			Log.log(getLoggerName(), e, "Unable to handle GET request");
		}
		return null;
	}
	/**
	 * Writes the status line, Date, Server, an optional Location, Content-type, and an optional
	 * Content-length, then the blank line that ends the header. location must be non-null.
	 * Content-length appears only when length is greater than 0.
	 */
	public static byte[] buildHeader(int serverRespCode, String respMessage, String type, int length, String location)
	{
		Date now = new Date();

		return toBytes(new StringBuffer()
			.append("HTTP/1.0 ").append(serverRespCode).append(" ").append(respMessage).append("\r\n")
			.append("Date: ").append(now.toGMTString()).append("\r\n")
			.append("Server: ").append("Java").append("/").append("1.0").append("\r\n")
			.append((location.length() == 0 ? "":new StringBuffer().append("Location: ").append(location).append("\r\n").toString()))
			.append("Content-type: ").append(type).append("\r\n")
			.append(((length>0) ? new StringBuffer().append("Content-length: ").append(length).append("\r\n").toString() : ""))
			.append("\r\n")
			.toString());
	}

  	/*
	* buildContentHeader (String type, int cl, String f)
  	* Builds a 200 OK header, or a 301 redirect header when a
  	* location is given
  	*/
	public static byte[] buildContentHeader (String type, int cl, String f)
	{
		// f must be non-null, since its length is read.
		if ((f.length() != 0))
			return buildHeader(301, "Moved Permanently", type, cl, f);
		else
			return buildHeader(200, "OK", type, cl, "");
	}

  	/*
  	* mimeTypeOf(String path)
  	* This function interpretes the file extension and returns a String
  	* containing the mime type according to the file extension
  	*/
	public static String mimeTypeOf(String path)
	{
		// The configuration path is relative to the working directory. Without it, the built-in
		// table below is used.
		String type = null;
		File mimeConf = new File("etc/mime.cfg");
		// Let's get the string of the path for better ease of use.
		String strPath = null;
		// Let's get the position of the last "dot"
	    int sop = 0;
    	try
    	{
	    	// The extension is what follows the last '.', lowercased, so "docs/Index.HTML" gives
	    	// "html". A path with no dot gives text/plain.
	    	sop = path.lastIndexOf('.');
	      	// We have the starting position
	      	if (sop < 0)
	      	{
	      		return "text/plain";
	      	}
	      	strPath = new String(((String) path).substring(sop + 1, ((String) path).length())).toLowerCase();
    	} catch (StringIndexOutOfBoundsException e) {
    		return "text/plain";
    	}
		if (mimeConf.exists() && mimeConf.canRead())
		{
			String s = null;
			try
			{
				// The first line starting with the extension wins, and this is a prefix test:
				// "htm" also matches a line "html=text/html" placed before any "htm" line. For
				// "gif=image/gif" the result is "image/gif".
				RandomAccessFile raf = new RandomAccessFile(mimeConf, "r");
				// Let's iterate through the configuration file
				while((s = raf.readLine()) != null)
				{
					// If the line starts with the extension mentioned
					if(s.startsWith(strPath))
					{
						try
						{
			        		int e = s.indexOf('=');
				        	// We have the starting position
				        	type = new String(s.substring(e+1, s.length()));
							raf.close();
				        	return type;
						}
				    	catch (StringIndexOutOfBoundsException e)
				    	{
				    		raf.close();
				    		return "text/plain";
				    	}
					}
				}
				raf.close();
				return "text/plain";
	    	} catch (IOException e) 	{ e.printStackTrace(); return type; }
		}
		else
		{
	    	if (strPath.equals("html") || strPath.equals("htm") || strPath.equals("htm?"))
	    		type = new String("text/html");
	    	else if (strPath.equals("class"))
	    		type = new String("application/octet-stream");
	    	else if (strPath.equals("gif"))
	    		type = new String("image/gif");
	    	else if (strPath.equals("jpg"))
	    		type = new String("image/jpg");
	    	else
	    		type = new String("text/plain");
	    }
    	return type;
	}

	public static byte[] toBytes(String str)
	{
		// The four-argument getBytes keeps the low 8 bits of each char, so the array length equals
		// str.length().
		byte[] bs=new byte[str.length()];
		str.getBytes(0, bs.length, bs, 0);
		return bs;
	}

}
