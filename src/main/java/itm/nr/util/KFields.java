package itm.nr.util;

/**
	Constants to deal with the fields file.
*/
public interface KFields
{
	// File name for the fields file.
	public static final String FIELDS_FILE = "Fields.lst";
}
