package itm.nr.ctree;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reader for the StopWordList file.
 */

public class StopWordListReader extends WordListReader
{
    /**
     * The field character is static, so setFieldChar() changes it for every instance.
     */
    private static char fieldChar_ = 0x01;
    private boolean useFields_;

    /**
     * Constructor method
     */
    StopWordListReader()
    {
    }

    /**
     * Constructor method
     */
    public StopWordListReader(String wordListFile, boolean useFields) throws IOException
    {
	this();
	in_ = new RandomAccessFile (wordListFile, "r");
	wordListFile_ = wordListFile;
	useFields_ = useFields;
    }

    /**
     * Constructor method
     */
    public StopWordListReader(String wordListFile,
			      boolean useFields,
			      boolean logErrors)
	throws IOException
    {
	this();
	in_ = new RandomAccessFile (wordListFile, "r");
	wordListFile_ = wordListFile;
	logging_ = logErrors;
	useFields_ = useFields;
    }

    /**
     * Constructor method
     */
    public StopWordListReader(RandomAccessFile in, boolean useFields)
    {
	this();
	in_ = in;
	useFields_ = useFields;
    }

    /**
     * Constructor method
     */
    public StopWordListReader(RandomAccessFile in, boolean useFields, boolean logErrors)
    {
	this();
	in_ = in;
	logging_ = logErrors;
	useFields_ = useFields;
    }

    /**
     * Setter method
     */
    public void setFieldChar(char c)
    {
	fieldChar_ = c;
    }

    /**
     * With fields on and more than one token, the prepended field character counts as one more
     * shared byte.
     */
    @Override
    public int getNumberSharedBytes()
    {
	// increment 1 to account for fieldChar_
	if ( useFields_ && numTokens_ > 1 )
	{
	    return shared_ + 1;
	}
	return shared_;
    }

    /**
     * Read the next sorted expression from the the StopWordList file.
     */
    @Override
    public boolean read()
    {
	// The field character is prepended after super.read(), so the base reader never sees it.
	if ( super.read() )
	{
	    if ( useFields_ )
	    {
		// prepend the field character to the expression
		term_ = fieldChar_ + term_;
	    }
	    return true;
	}
	return false;
    }
}
