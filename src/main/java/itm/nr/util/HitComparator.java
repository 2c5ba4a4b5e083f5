package itm.nr.util;

import itm.nr.search.Hit;

/**
   Class for comparing Hit objects.
*/
public class HitComparator implements Comparator
{
	/**
	 * Compare two hit objects, higher frequency (then larger file size) first.
	 * @param Object a, b hit objects to compare
	 * @return int -1 if a comes first, 1 if b comes first, 0 if equal
	 */
	public int compare(Object a, Object b)
	{
		Hit x = (Hit) a;
		Hit y = (Hit) b;
		if (x.getFrequency() == y.getFrequency())
		{
			if (x.getFileSize() == y.getFileSize())
				return 0;
			else if (x.getFileSize() < y.getFileSize())
				return 1;
			else
				return -1;
		}
		if (x.getFrequency() < y.getFrequency())
			return 1;
		else
			return -1;
	}
}
