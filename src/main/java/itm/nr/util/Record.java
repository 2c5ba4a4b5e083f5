package itm.nr.util;

import java.io.PrintStream;

/**
	 An abstraction for a record stored in a cluster index.
	 */
public class Record implements Cloneable
{
	/** Creates a new instace of Record with default values. */
	
	public Record()
	{
	}
		
	/** Clones and existing Record and returns a duplicate. */
	
	public synchronized Object clone()
	{
		Record r = null;

		try
		{
			r = (Record)super.clone();
									
			// super.clone already copies every field, so these assignments add nothing;
			// pathOffset_ is copied the same way.
			r.sectionOffset_ = sectionOffset_;
			r.size           = size;
		}
		catch( CloneNotSupportedException e2 ) 	{ return null; }

		return r;
	}
	
	/** Print out a Record as a pair of integers. */
	
	public void print(PrintStream out)
	{
		out.println("offset: " + sectionOffset_);
		out.println("size: " + size);
	}
	
	/** Mutator to set the value of pathOffset_. */
	
	public void setPathOffset( int inOff)
	{
		pathOffset_ = inOff;
		return;
	}
	
	/** @return pathOffset is returned. */
	
	public int getPathOffset()
	{
		return pathOffset_;
	}
	
	public int sectionOffset_ = 0;			
	public int size			  = 0;

	private int pathOffset_;			// byte offset, not printed or cloned explicitly
}
