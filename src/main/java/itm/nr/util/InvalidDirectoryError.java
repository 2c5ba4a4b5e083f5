/*
 * Checked exception whose package-private constructor prints a fixed line to standard output.
 */
package itm.nr.util;

public class InvalidDirectoryError extends Exception
{
	InvalidDirectoryError(String s)
    {
        System.out.println("Directory not found !!!!"+
			" - PLEASE ENTER A VALID EXISTING DIRECTORY !!!!");
    }
}
