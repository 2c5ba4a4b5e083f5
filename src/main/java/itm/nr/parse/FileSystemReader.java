/*
 * Opens a document on the local disk for the parsers. open turns the URL's path into a file path
 * and, if that fails, retries with the full URL. Files that fit the configured cache size are read
 * through an in-memory source, and others through a random-access source. readByte, setPosition
 * and getPosition delegate to that source, and close releases it.
 */
package itm.nr.parse;

import itm.nr.url.URLUtil;
import itm.nr.util.ServerProperties;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

/*******************************************************
 * Reads documents from the local file system
 */
public class FileSystemReader extends GenericDocReader
{

	public FileSystemReader()
	{
		super();
	}

        protected void finalize() throws Throwable
        {
                 close();
                 super.finalize();
        }




	/*******************************************************
	 * Replaces the old URL prefix with the part of it up to
	 * and including the first '|'.
	 *
	 * @param strURL
	 */
	public String fixUrlForExactPhrase(String strURL)
	{
		String oldURLPrefix = ServerProperties.getOldURLPrefix();
		System.out.println("Before " + strURL);
        	// A prefix ending in '|' leaves the URL unchanged.
        	if (oldURLPrefix.endsWith("|"))
        		return strURL;

          	if (strURL.startsWith(oldURLPrefix))
          	{
                	String tempUrl = strURL.substring(oldURLPrefix.length());
        		// The prefix is replaced by its part up to the first '|': the prefix "A|B/" turns
        		// "A|B/x.xls" into "A|x.xls". Without any '|' the wedge is empty and the prefix is
        		// simply removed.
        		String _wedge  = oldURLPrefix.substring(0,oldURLPrefix.indexOf("|") +1);
           		System.out.println(_wedge.concat(tempUrl));
          		return  _wedge.concat(tempUrl);
          	}
		System.out.println("After:" + strURL);
        	return strURL;
	}

	public void open(URL url) throws IOException
	{
		String	s = url.getFile();

		s = URLUtil.URLDecode(s);
		if (System.getProperty("os.name").startsWith("Mac"))
		{
			s = ServerProperties.getCDPath() + s;
		}
		else if ((System.getProperty("os.name").startsWith("Solaris"))
			|| (System.getProperty("os.name").startsWith("SunOS")))
		{

			{
				s = ServerProperties.getCDPath() + s;
			}

		}
		else       	
            	{ 	if( s.indexOf('|')> 0) 
			{
				// A path such as "/C|/docs/a.xls" becomes "C:/docs/a.xls": '|' turns into ':' and
				// the first character is dropped.
				s = s.replace('|', ':');
				s = s.substring(1);
           		}
           	}

             /** To get old URL prefix and compare with
		 * passed URL then replace with new URL Prefix
		 *
		 ***/


		FileInputStream	fis  ;
		try { fis = new FileInputStream(s); } catch (IOException ioe) {

			s = URLUtil.URLDecode(url.toString());
			s = fixUrlForExactPhrase(s) ;
			s = s.substring(7);
		        s = s.replace('|', ':');
			try { fis = new FileInputStream(s); } catch (IOException ioe2) {
				throw new IOException("Unable to open " + s);
			}
		}


		// available() sizes the document; when it is zero or above the cache size, RAFByteSource
		// is used, and a zero size is then taken from that source.
		if( (docSize_ = fis .available()) != 0 && docSize_ <= ServerProperties.getCacheSize()) {
			in_ = new MemoryByteSource(fis,docSize_);
		} else {
			in_ = new RAFByteSource(fis);
			if (docSize_ == 0) docSize_ = ((RAFByteSource)in_).getDocumentSize();
		}
		fis.close();
		setPosition(0);

	}

	public void close(){
        // The guard matters because finalize calls close even when open never set a source.
        if (in_ != null) in_.close();
	}

	/*******************************************************
	 * @exception IOException
	 * @exception EOFException
	 */
	public char readByte() throws EOFException, IOException {
        return in_.readByte();
	}

	/*******************************************************
	 * @param offset
	 *
	 * @exception IOException
	 */
	public void setPosition(int offset) throws IOException {
        in_.setPosition(offset);
	}
	
	public int getPosition(){
		return in_.getPosition();
	}

	/*******************************************************
	 * @exception IOException
	 */
	public int getDocumentSize() throws IOException {
		return docSize_;
	}

    	private int docSize_;
    	protected RandomByteSource in_;
}
