/*
 * Checked exception that callers can also catch as ItemNotFoundException.
 */
package itm.nr.util;

public class IndexNotFoundException extends ItemNotFoundException
{
	public IndexNotFoundException()
	{
	}

	public IndexNotFoundException(String s)
	{
		super(s);
	}
}
