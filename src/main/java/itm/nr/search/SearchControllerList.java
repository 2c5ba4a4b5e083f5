package itm.nr.search;

import java.util.Vector;

public class SearchControllerList
{
	/**
	 * Add a SearchController to the SearchController list
	 * 
	 * @param c the SearchController to be added to the list
	 */
	public static void add(SearchController c)
	{
		// Unlike delete, this is not synchronized on the class; the Vector itself serializes the
		// single append.
		list_.addElement(c);
	}

	/**
	 * Delete a SearchController from the SearchController list.
	 * This method is synchronized.
	 * 
	 * @param c the SearchController to be deleted
	 */
	public static synchronized void delete(SearchController c)
	{
		for (int i = 0; i < list_.size(); i ++)
		{
			// Only the first matching entry is removed.
			if (list_.elementAt(i).equals(c))
			{
				list_.removeElementAt(i);
				break;
			}
		}
	}

	/**
	 * Calculate the average number of milliseconds that the SearchControllers presently
	 * in the list are waiting to grab a DBSearcher.
	 * 
	 * @return int representing the number of milliseconds that the present set of 
	 *             SearchControllers contained in list_ have been waiting.
	 */
	public static int getAverageSearcherWaitMs()
	{
		int count = 0;
		int sum = 0;

		for (int i = 0; i < list_.size(); i++)
		{
			SearchController c = (SearchController)list_.elementAt(i);
			int ms = c.getSearcherWait();

			// Controllers that have never waited, or waited under one millisecond, are left out of
			// the average. Example: waits of 0, 40 and 20 ms give 60 / 2 = 30.
			if (0 != ms)
			{
				sum += ms;
				++count;
			}
		}

		if (0 == count) // don't divide by 0 if there are no searchers
		{
			return 0;
		}

		// Integer division truncates, so 10 and 15 ms average to 12.
		sum /= count;

		return sum;
	}

	private static Vector list_ = new Vector();
}
