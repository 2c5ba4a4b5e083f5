/*
 * Declares the byte-level reader the parsers use: open a URL, seek with setPosition, read one char
 * at a time with readByte, and query the position and total size.
 */
package itm.nr.parse;

import java.io.EOFException;
import java.io.IOException;
import java.net.URL;

/*******************************************************
 * Base class of the document readers
 */
public abstract class	GenericDocReader implements KParser
{
	public abstract void open(URL url) throws IOException;
	public abstract void close();

	public abstract char readByte() throws EOFException, IOException;

	public abstract void setPosition(int offset) throws IOException, EOFException;
	public abstract int getPosition();

	public abstract int getDocumentSize() throws IOException;
}
