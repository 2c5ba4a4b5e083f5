package itm.nr.url;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * %xx escapes (of UTF-8 bytes) in URLs and file paths.
 */
public class URLUtil
{
	/**
	 * Replaces each %xx by the byte it codes; '+' and a '%' without two hex digits stay as
	 * they are.
	 */
	public static String URLDecode(String s)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// Escapes become bytes and other characters their UTF-8 bytes. The whole is decoded
			// once, so %C3%A9 gives é.
			if (c == '%' && i + 2 < s.length()
					&& Character.digit(s.charAt(i + 1), 16) >= 0
					&& Character.digit(s.charAt(i + 2), 16) >= 0)
			{
				bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			}
			else
			{
				byte[] b = utf8(String.valueOf(c));
				bytes.write(b, 0, b.length);
			}
		}
		try
		{
			// Malformed UTF-8 becomes replacement characters. UTF-8 is always available, so the
			// catch does not run.
			return bytes.toString("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return s;
		}
	}

	/**
	 * Escapes spaces, control and non-ASCII characters and " < > of a whole URL or path; the
	 * URL's own delimiters (: / ? = & | ...) are kept.
	 */
	public static String URLEncode(String s)
	{
		StringBuffer sb = new StringBuffer(s.length());
		byte[] b = utf8(s);
		for (int i = 0; i < b.length; i++)
		{
			int c = b[i] & 0xFF;
			// Works per UTF-8 byte: é becomes %C3%A9. '%' is kept, so existing escapes pass
			// through.
			if (c <= ' ' || c >= 127 || c == '"' || c == '<' || c == '>')
			{
				sb.append('%');
				sb.append(Character.toUpperCase(Character.forDigit(c >> 4, 16)));
				sb.append(Character.toUpperCase(Character.forDigit(c & 0xF, 16)));
			}
			else
				sb.append((char) c);
		}
		return sb.toString();
	}

	private static byte[] utf8(String s)
	{
		try
		{
			return s.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return s.getBytes();
		}
	}
}
