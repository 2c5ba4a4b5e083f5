package itm.nr.util;

/**
	 An integer offset that can be passed by reference.
*/
public class Offset
{
	/** Contructor for this class. */
	public Offset( int x )
	{
		value = x;
	}
	
	/** Contructor for this class. */
	public Offset()
	{
		value = 0;
	}
	
	/** Returns an java primitive integer containing 
		 this class' value. */
	public int intValue()
	{
		return value;
	}
		
	// The actual value of the offset.
	public int value;
}
