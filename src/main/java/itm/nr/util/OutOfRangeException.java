package itm.nr.util;

/**
   Exception strictly to handle ranges of values.
*/
public class OutOfRangeException extends Exception
{
	public OutOfRangeException()
	{
		super();
	}
	
	public OutOfRangeException( String msg )
	{
		super(msg);
	}
}
