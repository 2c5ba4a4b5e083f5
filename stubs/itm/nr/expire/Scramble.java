package itm.nr.expire;

/**
 * STAND-IN for the product's expiry-data codec, which is not part of these sources.
 * It decodes nothing and encodes nothing: decode gives an empty array, which no expiry check
 * can parse, and encode gives an empty string, so no key can be made. With it, ExpireOne and
 * ExpireTwo always report expired; the expiry check stays in force.
 */
public class Scramble
{
	public static String encode(String s)
	{
		return "";
	}

	public static byte[] decode(byte[] b)
	{
		return new byte[0];
	}
}
