/*
 * Checked exception with a fixed default message or a caller-supplied message.
 */
package itm.nr.ctree;

public class Excptn_ATTLEE extends Exception
{
    public Excptn_ATTLEE()
    {
	super("AcceleratorTempTreeLimitExceededException");
    }

    public Excptn_ATTLEE(String message)
    {
	super(message);
    }
}
