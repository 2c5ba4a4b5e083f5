package itm.nr.httpd;

/**
 * maintains the information about a token in a term: the token itself,
 * its starting point and its length.
 */

public class TokenPosition {
	private int where_;
	private int length_;
	private String token_;

	public TokenPosition(int index, int span, String token) {
		where_ = index;
		length_ = span;
		token_ = token;
	}

	public int getWhere() {
		return where_;
	}

	public int getLength() {
		return length_;
	}

	public String getToken() {
		return token_;
	}

	@Override
	public String toString() {
		// The output is the token, its start and its length, separated by tabs.
		return token_ + "\t" + where_ + "\t" + length_;
	}
}
