/*
 * Checked exception for exceeding the node limit, with optional custom message.
 */
package itm.nr.ctree;

public class Excptn_MNEE extends Exception
{
    public Excptn_MNEE()
    {
	super("MaxNodesExceededException");
    }

    public Excptn_MNEE(String message)
    {
	super(message);
    }
}
