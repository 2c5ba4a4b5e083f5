/*
 * Mutable holder for one format entry: a name, the start, end, length and offset integers, an
 * enabled flag and an optional value string. toString gives a space-separated line in that field
 * order, and clone gives an independent copy.
 */
package itm.nr.support;

/**
  * Value class for Format values and any additional data needed to provide
  * formatting services
  */
  
public class FormatEntry implements Cloneable
{
	
  /**
   * Leaves the defaults: null strings, zero integers and enabled false.
   */
  public FormatEntry()
  {
  	
  }
  
  public FormatEntry(String name_, int start_, int end_, int length_, int offset_, boolean enabled_)
  {
  	name = name_;
  	start = start_;
  	end = end_;
  	length = length_;
  	offset = offset_;
  	enabled = enabled_;
  	// A newly built entry has no value until setValue is called.
  	value = null;
  }

  public synchronized Object clone()
  {
    try 
    {
    	// super.clone already copies every field; the lines below repeat that. The copy is
    	// shallow, but the shared Strings are immutable.
    	FormatEntry b = (FormatEntry)super.clone();
      
      b.name      = name;
      b.start     = start;
      b.end       = end;
      b.length    = length;
      b.offset    = offset;
      b.enabled  = enabled;
      b.value   = value;

      return b;
    } catch (CloneNotSupportedException e) 
    { 
      // Not reachable while the class implements Cloneable.
      return null; 
    }
    
  } //end of clone method
  
  public String name;
  public int start;
  public int end;
  public int length;
  public int offset;
  public boolean enabled;
  public String value;
  
  public void setValue(String value_)
  {
  	value = value_;
  	return;
  }
  
  public String toString()
  {
  	String eval;
  	
  	// The flag is printed as "T" or "F".
  	if (enabled)
  		eval = "T";
  	else
  		eval = "F";
  
  	// Example: "foo 3 9 6 0 T", with " v" appended only when value is "v". A null value is left
  	// out entirely, not printed as "null".
  	if (value != null)
  	{
  		return new StringBuffer(String.valueOf(name)).append(" ").append(String.valueOf(start)).append(" ").append(String.valueOf(end)).append(" ").append(String.valueOf(length)).append(" ").append(String.valueOf(offset)).append(" ").append(eval).append(" ").append(value).toString();
  	}	
  	else
  	{  		
  		return new StringBuffer(String.valueOf(name)).append(" ").append(String.valueOf(start)).append(" ").append(String.valueOf(end)).append(" ").append(String.valueOf(length)).append(" ").append(String.valueOf(offset)).append(" ").append(eval).toString();
  	}
  }
}
