package itm.nr.search;

import java.util.Vector;

/**
 * This implements a simple queue with put and get operations. You can also
 * remove items out of order.
 * 
 */
public class Queue extends Vector {

	// creates an empty queue
	public Queue() {
		// Items are kept in this inner vector, not in the Vector this class extends, so only the
		// q* methods see them.
		queue_ = new Vector();
	}

	// add an element to the queue
	public synchronized void qAdd(Object obj) {
		queue_.addElement(obj);
	}

	// remove and return an element from queue, or null
	public synchronized Object qGet() {
		try {
			// An empty queue makes elementAt throw, which is turned into a null return.
			Object nextQueueItem = queue_.elementAt(0);
			queue_.removeElementAt(0);
			return nextQueueItem;
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		return null;
	}

	// remove an element from anywhere in the queue. A nonexistent index is
	// ignored.
	public synchronized void qRemove(int i) {
		try {
			queue_.removeElementAt(i);
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	// A vector of queue items.
	private Vector queue_;
}
