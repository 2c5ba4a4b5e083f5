package itm.nr.util;

import java.util.Hashtable;

/**
 * Process-wide table of named statistics ("Up since", "Number of searchers", ...).
 */
public class StatCollector
{
	public static void set(String name, String value)
	{
		// Hashtable is synchronized. A repeated name replaces its value, and a null name or value
		// throws.
		stats_.put(name, value);
	}

	private static Hashtable stats_ = new Hashtable();
}
