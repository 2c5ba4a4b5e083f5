package itm.nr.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;

/**
	An abstraction for a path to an object in an index
	structure.
 */
public class Path 
{

	/** Constructor for newly created instance of the current class with no data. */
	public Path() 
	{
		length 		  = 0;
		documentLevel = nullDocumentLevel;
	}
	
	/** Constructor for newly created instance of the current class with 
	    a partial path from another Path instance. */
	public Path(Path src, int start, int end) 
	{
		length = 0;
		documentLevel = nullDocumentLevel;
		
		// An end beyond the source leaves an empty path, while a negative end means "through the
		// last element".
		if (end >= src.length) return;
		else if (end < 0) end=src.length-1;
		if ((end < 0) || (start < 0) || (start > end)) return; 
		length = (byte) (end - start + 1);
		for (int i = 0; i < length; i++)
		{
			path[i] = src.path[start + i];
		}
  }
	
	/** Constructor that clones and existing path. */
	public Path(Path src) 
	{
		length = src.length;
		documentLevel = src.documentLevel;
		for (int i = 0; i < src.length; i++) path[i] = src.path[i];
	}
	
	/** Appends a subpath to this path. */
	public void append(Path rhs) 
	{
		// An append that would exceed 8 bytes is ignored without any signal.
		if (length + rhs.length > maxLength_) return;
		for (int i = 0; i < rhs.length; i++) 
		{
			path[length + i] = rhs.path[i];
		}
		length += rhs.length;
	}
	
	/** A Path mutator that takes a byte array and byte length as its arguments. */
	public void setPath(byte[] thePath, byte theLength) 
	{
		// An over-long length is ignored and the current contents are kept.
		if (theLength > maxLength_) return;
		length = theLength;
		for (int i = 0; i < length; i++)
			path[i] = thePath[i];
	}
	
	/** A Path mutator that takes an integer, val, and byte length as its arguments. */
	public void setPath(int val, byte maxLevels) throws OutOfRangeException 
	{
		byte[] buf = new byte[sizeOfLong_];
			
		// At most 4 levels are allowed. The value is stored big-endian and right-aligned, so 258
		// with 3 levels becomes 0.1.2.
		if (maxLevels > (byte) sizeOfLong_) throw new OutOfRangeException();
		for (int i = 0; i < maxLevels; i++) buf[i] = 0;
		for (int i = 0; val > 0; i++)
		{
			buf[maxLevels - 1 - i] = (byte)(val & 0xff);
			val = val >>> 8;
		}
		setPath(buf, maxLevels);
	}
	
	/** Prints a path to a PrintStream. */
	public void print(PrintStream out) 
	{
		out.print("path: ");
		for (int i = 0; i < length; i++) 
		{
			out.print(NRUtilities.byte2short(path[i]));
			if (i < length-1) out.print(".");
		}
		out.println();
		out.println("documentLevel: " + documentLevel);
	}

	/** Reads a path from a RandomAccessFile. */
	public void input(RandomAccessFile in) 
		throws OutOfRangeException, EOFException, IOException 
	{
		byte len;
		len = in.readByte();
		// A negative length byte is taken as end of data.
		if (len < 0) throw new EOFException("EOF at first byte of path");
		if (len > maxLength_) throw new OutOfRangeException("Read out of range path");
		length = len;
		documentLevel = in.readByte();
		in.read(path, 0, length);
	}

	/** Writes a path to a RandomAccessFile. */
	public void output(RandomAccessFile out) throws IOException 
	{
		// Empty paths write nothing, so input must never expect an entry for them.
		if (length == 0) return;
		try 
		{
			out.writeByte(length);
			out.writeByte(documentLevel);
			out.write(path, 0, length);
		}
		catch (IOException ioe) 
		{
			throw new IOException("Write path error");
		}
	}
		
	/** Returns an minimum number of bytes necessary
	    to represent the max value given. */
	public static byte calculateLevels(int max)
	{
		// A double is used so unit can pass the int range without overflow. For max 65535 the
		// result is 2, and for 65536 it is 3.
		double unit = 256;
		byte levels = 1;
		while (max >= unit)
		{
			levels++;
			unit *= 256;
		}
		return levels;
	}
		
	/** Converts a path to an integer. */
	public int toLong() throws OutOfRangeException	
	{
		int val = 0;
		int factor = 1;
		if (length > sizeOfLong_) throw new OutOfRangeException();
		for (int i = length - 1; i >= 0; i--) 
		{
			// Bytes are read unsigned and big-endian; 0.1.2 gives 258.
			val += NRUtilities.byte2short(path[i]) * factor;
			factor = factor << 8;
		}
		return val;
	}

	/** Comparison of two paths. */
	public boolean equals(Path src) 
	{
	    if (length != src.length) return false;
	    for (int i = 0; i < length; i++)
		if (path[i] != src.path[i]) return false;
	    return true;
  }		
		
	/** A pathwise less-than operator. */
	public boolean less(Path y) 
	{
		int minlen = Math.min(length, y.length);

		for (int i = 0; i < minlen; i++) 
			if (path[i] != y.path[i]) 
			{
				return (NRUtilities.byte2short(path[i]) < NRUtilities.byte2short(y.path[i]));
			}
		// When one path is a prefix of the other, neither is less, so this is not a strict total
		// order.
		return false;
	}

	/**
	 * A fixed 8-byte buffer; only the first length bytes are meaningful.
	 */
	public byte[] path = { 0, 0, 0, 0, 0, 0, 0, 0 };
	public byte length;
	public byte documentLevel;

	private static final int maxLength_  = 8;
	private static final int sizeOfLong_ = 4;
	/**
	 * Marks a path with no document level.
	 */
	public static final byte nullDocumentLevel = (byte) -1;
}
