/*
 * Checked exception that callers can also catch as ItemNotFoundException.
 */
package itm.nr.util;

public class FieldNotFoundException extends ItemNotFoundException
{
	public FieldNotFoundException()
	{
	}

	public FieldNotFoundException(String s)
	{
		super(s);
	}
}
