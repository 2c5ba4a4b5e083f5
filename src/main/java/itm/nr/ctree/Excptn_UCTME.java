/*
 * Checked exception for an unknown tree mode, or a caller-supplied message.
 */
package itm.nr.ctree;

public class Excptn_UCTME extends Exception
{

    public Excptn_UCTME()
    {
	super("UnknownCTModeException");
    }

    public Excptn_UCTME(String message)
    {
	super(message);
    }
}
