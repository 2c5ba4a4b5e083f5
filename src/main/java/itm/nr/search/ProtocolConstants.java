/*
 * Gathers the fixed words of the NR search protocol, a version tag and the command names, as
 * String constants that implementing classes can use unqualified.
 */
package itm.nr.search;

/**
 * The <code>ProtocolConstants</code> specifies String constants used in the
 * network NR protocol.
 *
 */

public interface ProtocolConstants {

	public static final String PROTOCOL_VERSION = "NRSP/1.0";
	/**
	 * Each command value equals its constant name without the _COMMAND suffix, for example
	 * CONVERTED_LOCAL.
	 */
	public static final String FIND_COMMAND = "FIND";
	public static final String LIST_COMMAND = "LIST";
	public static final String COUNT_COMMAND = "COUNT";
	public static final String FUZZY_COMMAND = "FUZZY";
	public static final String RAW_COMMAND = "RAW";
	public static final String LOCAL_COMMAND = "LOCAL";
	public static final String CASCADE_COMMAND = "CASCADE";
	public static final String CONVERTED_LOCAL_COMMAND = "CONVERTED_LOCAL";
	public static final String USERFIELDS_COMMAND = "USERFIELDS";
	public static final String QUERY_COMMAND = "QUERY";
}
