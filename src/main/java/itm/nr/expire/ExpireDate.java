/*
 * Holds three encoded numeric strings and the file name that both expiry checks share.
 */
package itm.nr.expire;

public class ExpireDate
{
	protected static String x_ =
		"MjQ0Nzc2Nzk4MjAyNQ==";

	protected static String y_ =
		"MjIzMTI2MzgyMDI1";

	protected static String z_ =
		"MjY3MDg5NDM2NDA1MA==";

	protected static final String filename_ =
		"test.dat";
}
