/*
 * Checked exception for an unknown header field, defaulting to a fixed message.
 */
package itm.nr.ctree;

public class Excptn_UCTHFE extends Exception
{
    public Excptn_UCTHFE()
    {
	super("UnknownCTHeaderFieldException");
    }

    public Excptn_UCTHFE(String message)
    {
	super(message);
    }
}// end of Excptn_UCTHFE class
