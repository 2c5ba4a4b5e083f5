/*
 * Checked base exception that FieldNotFoundException and IndexNotFoundException both extend.
 */
package itm.nr.util;

public class ItemNotFoundException extends Exception
{
	public ItemNotFoundException()
	{
	}

	public ItemNotFoundException(String s)
	{
		super(s);
	}
}
