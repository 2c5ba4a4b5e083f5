package itm.nr.parse;

import itm.nr.invert.KInversion;
import itm.nr.util.DocContents;
import itm.nr.util.Fields;
import itm.nr.util.ServerProperties;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Vector;

/*******************************************************
 * Base class of the document parsers
 */
public abstract class GenericParser implements KInversion, KParser
{
	public GenericParser()
	{
		this(null);
	}

	/**
	 * @param fieldsObject
	 */
	public GenericParser(Fields fieldsObject)
	{
		fieldsObject_      		= fieldsObject;	 
		position_          		= 0;
		countChar_					= 0;
		size_              			= 0;
		doc_ = null;
		tokenDefinition_   		= 0;

		contentLength_     		= ServerProperties.getCONTENTLength();
		maxFieldBuffer_   		= ServerProperties.getUDMVELength();
		// The field buffer length never drops below 1000, whatever is configured.
		if (1000 > maxFieldBuffer_) maxFieldBuffer_ = 1000;

		// Capacity 62 matches the token length cap applied by the parsers.
		token_ = new StringBuffer(62);
	}



	
	public void finalize() throws Throwable 
	{
		close();
		super.finalize();
	}



	/*******************************************************
	 * Opens the document through a reader for the URL's protocol.
	 *
	 * @param url
	 *
	 * @exception ProtocolException
	 * @exception IOException
	 */
	public void open(URL url) throws ProtocolException, IOException
	{
		// During sectional parsing the same parsers
		// are used again and again to parse assorted
		// files with different extensions.
		//'open' cannot know which extension this will
		// be so it must close any prior parsers.
		close();
		String protocol = url.getProtocol();

		// Only http and file are recognised; any other protocol throws with doc_ left null by the
		// close above.
		if (protocol.equalsIgnoreCase("http"))
		{
			doc_ = new HTTPReader();
		}

		if (protocol.equalsIgnoreCase("file"))
		{
			doc_ = new FileSystemReader();
		}
		if( doc_ == null )
		{
			throw new ProtocolException();
		}
		
		// A separate URL is kept so the title can be taken from it later.
		url_ = new URL(url.toString());
		doc_.open(url);
		headerSize_ = 0;
	}

	public void close()
	{
		if (null != doc_)
		{
			doc_.close();
			doc_ = null;
		}
	}

	/*******************************************************
	 * Moves the reader to the start of a section.
	 *
	 * @param startOffset
	 * @param size
	 *
	 * @return always false
	 *
	 * @exception IOException
	 */
	public boolean setSectionLocation(int startOffset, int size) throws IOException
	{
		// Always false, even when positioning succeeded.
		boolean success = false;

		if (null != doc_)
		{
			doc_.setPosition(startOffset);
			// Taken from the reader rather than from startOffset.
			position_ = doc_.getPosition();
			size_     = size;
			countChar_= 0;
		}
		return success;
	}

	public void defineToken(int tokenDefinition)
	{
		tokenDefinition_ = tokenDefinition;
	}
	
	public Vector getPreparedFields()
	{
		return fieldVector_;
	}


	/*******************************************************
	* @exception IOException
	*/
	public abstract StringBuffer getToken()
		throws IOException;


	public abstract void breakIntoRecords(int loadBackedThreshold, RecordList rl)
		throws IOException;

	/*******************************************************
	* @exception IOException
	*/
	public abstract DocContents getContents()
		throws IOException;

	/**
	 * Static, so every parser shares one vector and one DocContents; getContents clears and
	 * refills it, overwriting what an earlier call returned.
	 */
	protected static Vector	 fieldVector_ 	= new Vector();
	protected static DocContents myDocContents_    	= new DocContents();

	protected int			headerSize_;

	protected GenericDocReader	doc_;

	protected int			contentLength_;

	/** Track separate between size_ and position_*/
	protected int			countChar_ ;
	
	protected int			position_;
	protected int			size_;
	protected StringBuffer	token_;
	protected int			tokenDefinition_;
	protected int			maxFieldBuffer_;
	protected URL 			url_;
	protected Fields		fieldsObject_;

}
