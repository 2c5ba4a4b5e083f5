package itm.nr.util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Buffered data stream over a socket's input, read a line at a time.
 */
public class SockInputStream extends DataInputStream
{
	public SockInputStream(InputStream in)
	{
		// Buffering spares a socket read for every byte.
		super(new BufferedInputStream(in));
	}
}
