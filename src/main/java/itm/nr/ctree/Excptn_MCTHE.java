/*
 * Checked exception reporting a missing tree header, or any caller-supplied message.
 */
package itm.nr.ctree;

public class Excptn_MCTHE extends Exception
{
    public Excptn_MCTHE()
    {
	super("MissingCTHeaderException");
    }

    public Excptn_MCTHE(String message)
    {
	super(message);
    }
}
