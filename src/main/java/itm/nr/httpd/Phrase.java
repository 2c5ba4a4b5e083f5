package itm.nr.httpd;

/**
 * This class has the following properties:
 *  1. Number of tokens in the collapsed phrase.
 *  2. The collapsed phrase containing only valid tokens.
 *  3. The original phrase specified in the query.
 */

public class Phrase {
	/**
	 * Holds the given values as they are, with no check that count matches the collapsed phrase.
	 * toString spreads them over three lines.
	 */
	private int count_;
	private String collphrase_;
	private String phrase_;

	public Phrase(int count, String collphrase, String phrase) {
		count_ = count;
		collphrase_ = collphrase;
		phrase_ = phrase;
	}

	public int getCount() {
		return count_;
	}

	public String getCollapsedPhrase() {
		return collphrase_;
	}

	public String getPhrase() {
		return phrase_;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("phrase is: ").append(phrase_).append('\n');
		sb.append("collapsed phrase is:").append(collphrase_).append('\n');
		sb.append("number of prase tokens is: ").append(count_);
		return sb.toString();
	}
}
