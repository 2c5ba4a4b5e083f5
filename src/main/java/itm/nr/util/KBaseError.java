package itm.nr.util;

/**
   Error messages.
*/
public interface KBaseError
{
	/**
	 * Each message begins with its numeric code, followed by the text.
	 */
	String OK = "0 OK";

	/**
		Syntax error in HTTP header
	*/
	String SYNTAX = "1 Syntax Error";

	/**
		Unsupported HTTP command
	*/
	String NOT_SUPPORTED = "2 Not supported";
}
