package itm.nr.util;

import java.util.Vector;

/**
 * Splits a line into fields separated by whitespace, where a double-quoted field may contain
 * spaces. The shared static cursor makes concurrent calls interfere with each other.
 */
public class FieldTokenizer
{
	static int currentPos_;

	public static Vector tokenize(String line)
	{
		String field;
		Vector v = new Vector();
		currentPos_ = 0;

		try
		{
			// The loop ends only through IndexOutOfBoundsException, raised when eatWS or charAt
			// runs past the end. That includes trailing whitespace and an empty line, which gives
			// an empty Vector.
			while (true)
			{
				eatWS(line);

				// get field
				if (line.charAt(currentPos_) == '"')
				{
					currentPos_++;
					field = getQuotedField(line);
				}
				else
					field = getSpacedField(line);

				// This skips the closing quote or the separating whitespace. A quoted field must
				// be followed by whitespace, or its next character is lost.
				currentPos_++;  // get past the space that delineates this field

				// Field is now valid
				v.addElement(field);
			}
		}
		catch (IndexOutOfBoundsException ie)
		{
			// bleed out, probably the trailing field.
		}
		return v;
	}

	/**
	 * Eat up whitespace characters
	 * @param String line of text being parsed
	 */
	private static void eatWS(String line)
	{
		while (Character.isWhitespace(line.charAt(currentPos_)))
			currentPos_++;
	}

	/**
	 * Find a field surrounded by quotes
	 * @param String line of text being parsed
	 * @return String quoted field
	 */
	private static String getQuotedField(String inLine)
	{
		int startPos = currentPos_;
		try
		{
			// An unclosed quote runs to the end of the line, so the field is the rest of the line.
			while (inLine.charAt(currentPos_) != '"')
				currentPos_++;
		}
		catch (IndexOutOfBoundsException ie)
		{
			// This will happen if the field ends not in a quote
		}
		return inLine.substring(startPos, currentPos_);
	}

	/**
	 * Find a field followed by a space
	 * @param String line of text to be parsed
	 * @return String non-quoted field
	 */
	private static String getSpacedField(String inLine)
	{
		int startPos = currentPos_;
		try
		{
			while (!Character.isWhitespace(inLine.charAt(currentPos_)))
				currentPos_++;
		}
		catch (IndexOutOfBoundsException ie)
		{
			// This will happen when it hits the end of a line
		}
		return inLine.substring(startPos, currentPos_);
	}
}
