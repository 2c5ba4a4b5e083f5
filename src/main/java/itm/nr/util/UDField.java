package itm.nr.util;

/**
 * One user entry of an Entries.usr file: a field name, the pattern that selects the value,
 * and a destination. The destination is a bit set: 1 stores the value in the document's
 * UDMVE slot of this entry, 2 indexes it as field tokens, 3 does both.
 */
public class UDField
{
	public UDField(String name, String pattern, int dest)
	{
		name_ = name;
		pattern_ = pattern;
		dest_ = dest;
	}

	public String getName()
	{
		return name_;
	}

	public String getPattern()
	{
		return pattern_;
	}

	/**
	 * dest 0 selects neither destination.
	 */
	public boolean forUDMVE()
	{
		return (dest_ & 1) != 0;
	}

	public boolean forIndex()
	{
		return (dest_ & 2) != 0;
	}

	private String name_;
	private String pattern_;
	private int dest_;
}
