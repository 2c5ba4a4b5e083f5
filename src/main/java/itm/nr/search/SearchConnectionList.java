package itm.nr.search;

import itm.nr.util.StatCollector;

import java.util.Vector;

/**
 * List of search connections maintained in a static <code>{@link Vector}</code>
 * 
 */

public class SearchConnectionList {

	// add the connection
	public static void add(SearchConnection c) {
		// Unlike delete, this is not synchronized at class level, though Vector.addElement locks
		// the vector itself.
		list_.addElement(c);

		StatCollector.set("Number of search connections", String.valueOf(list_.size()));
	}

	// remove the connection
	public static synchronized void delete(SearchConnection c) {

		for (int i = 0; i < list_.size(); i++) {

			if (list_.elementAt(i).equals(c)) {
				list_.removeElementAt(i);
				break;
			}
		}

		StatCollector.set("Number of search connections", String.valueOf(list_.size()));
	}

	// return number of items in list
	public static int getSize() {
		return list_.size();
	}

	// shut down every connection in the list
	public static void shutdown() {
		// The list is copied because each shutdown removes its connection from list_ during the
		// loop.
		Vector save = (Vector) list_.clone();
		for (int i = 0; i < save.size(); i++) {
			SearchConnection c = (SearchConnection) save.elementAt(i);
			c.shutdown();
		}
	}

	// a Vector of SearchConnection objects
	private static Vector list_ = new Vector();
}
