package itm.nr.httpd;

/**
 * simple class to hold position and length of a term reference,
 * and whether the reference is a substring.
 */

public class TermPosition {
	private int where_;
	private int length_;
	private boolean substring_;

	public TermPosition(int index, int span, boolean substring) {
		where_ = index;
		length_ = span;
		substring_ = substring;
	}

	/**
	 * This constructor leaves substring false.
	 */
	public TermPosition(int index, int span) {
		where_ = index;
		length_ = span;
	}

	public int getWhere() {
		return where_;
	}

	public int getLength() {
		return length_;
	}

	public boolean isSubstring() {
		return substring_;
	}

	@Override
	public String toString() {
		// The substring flag is not part of this tab-separated output.
		return where_ + "\t" + length_;
	}
}
