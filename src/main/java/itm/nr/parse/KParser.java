/*
 * Shared constant codes for the parser framework: document type codes from autoDetect through PPT,
 * record definitions passed to breakIntoRecords, and raw or word parse modes. The groups reuse
 * small numbers, so a value has meaning only within its group.
 */
package itm.nr.parse;

/**
 *  KParser.java is the framework for 
 *  NetResults Search.
 *
 */

public interface KParser {
  public static final short autoDetect = 0;
	public static final short HTML = 1;
	public static final short text = 2;
	public static final short PS = 3;
	public static final short SHTML = 4;
	public static final short DP = 5;
	public static final short PDF = 6;
	public static final short MAIL = 7;
	public static final short QuickS = 8;
	public static final short DOC = 9;
	public static final short XML = 10;
	public static final short XLS = 11;
	public static final short XLW = 12;
	public static final short PPT = 13;

	/**
	 * HTMLAnalyzer handles paragraph, anchor and document, and adds no records for paging.
	 */
	public static final short paragraph = 1;
	public static final short anchor = 2;
	public static final short document = 3;
	public static final short paging = 4;
	
	public static final int raw = 1;  //parse by characters
	public static final int word = 2; //parse by words

	public static final int FIELDS_MAX_BYTE = 1000;
	public static final int START_SIZE = 20000;
}
