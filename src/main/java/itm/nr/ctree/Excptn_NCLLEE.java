/*
 * Checked exception thrown by CharacterTree.doNode when a split node's choice letters would
 * overflow its letter buffer.
 */
package itm.nr.ctree;

public class Excptn_NCLLEE extends Exception
{
    public Excptn_NCLLEE()
    {
	super("NodeChoiceLettersLimitExceededException");
    }

    public Excptn_NCLLEE(String message)
    {
	super(message);
    }
}// end of Excptn_NCLLEE class
