/*
 * Keeps items in a doubly linked chain: append links each new item after the tail, and a cursor
 * reads them back from last to first through startAtLast and next.
 */
package itm.nr.search;

public class CursorList {
	public static final int MODE_IDLE = 0;
	public static final int MODE_ACTIVE = 1;
	public static final int MODE_DONE = 2;
	private int mode;
	private CursorItem current;
	private CursorItem head;
	private CursorItem tail = null;

	public CursorList() {
		head = null;
		mode = MODE_DONE;
	}

	public void append(CursorItem node) {
		if (tail == null) {
			tail = node;
			head = node;
		} else {
			node.previous = tail;
			tail.next = node;
			tail = node;
		}
	}

	public void clear() {
		tail = null;
		head = null;
	}

	public void finalize() {
		clear();
	}

	public CursorItem startAtLast() {
		current = tail;
		return (tail);
	}

	// Walks backwards from the last item towards the first one.
	public CursorItem next() {
		// startAtLast must run first, because current stays null until then; next returns null
		// once the cursor sits on the first item.
		if (tail == null || current.previous == null)
			return (null);
		else {
			current = current.previous;

			return (current);
		}
	}

	public CursorItem first() {
		return head;
	}

	public CursorItem last() {
		return tail;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
