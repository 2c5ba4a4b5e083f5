/*
 * Pairs a buffer of terms with the one-character field code they belong to; the buffer is stored
 * and returned as given.
 */
package itm.nr.parse;

/*******************************************************
 * Terms belonging to one field
 */
public class FieldEntry
{

	public FieldEntry(StringBuffer inTerms, char inField)
	{
		terms_ = inTerms;
		field_ = inField;
	}

	public StringBuffer getTerms()
	{
		return terms_;
	}

	public char getField()
	{
		return field_;
	}

        private StringBuffer terms_;


	private char 			field_;

}
