/*
 * Decides whether a document contains a phrase as consecutive tokens, reading no more than a token
 * budget. The constructor splits the phrase into words, giving later words the field character of
 * the first word when the index has fields. isPhraseInDoc parses the document into records and
 * walks their tokens in order, tracking how many leading phrase words are matched. getTokenCount
 * reports how many tokens the last check read.
 */
package itm.nr.search;

import itm.nr.catalog.NRIndex;
import itm.nr.parse.KParser;
import itm.nr.parse.Parser;
import itm.nr.parse.RecordList;
import itm.nr.util.Fields;
import itm.nr.util.KFields;
import itm.nr.util.Log;
import itm.nr.util.Record;
import itm.nr.util.UnknownDocTypeException;

import java.io.File;
import java.io.IOException;
import java.net.ProtocolException;
import java.util.StringTokenizer;

public class ExactPhrase implements KParser, KFields {
	private String[] phraseWords_;
	private int numWordsInPhrase_ = 0;
	private int nextWordToMatch_ = 0;
	private boolean usingFields_;
	private Fields fields_;
	private boolean exclusiveFields_;
	private int tokenLimit_;
	private int tokenCount_;

	public ExactPhrase(String phrase, int phraseSize, NRIndex nrI, int tokenLimit)
			throws IOException {
		// phraseSize must be at least the number of space-separated words, or filling the array
		// runs past its end.
		phraseWords_ = new String[phraseSize];
		usingFields_ = false;
		fields_ = null;

		if (nrI.hasFields()) {
			usingFields_ = true;
			String path = nrI.getPath();
			fields_ = new Fields(path + File.separator + "Fields.lst");
			exclusiveFields_ = fields_.isExclusive();
		}

		getWordsInPhrase(phrase, usingFields_);
		tokenLimit_ = tokenLimit;
	}

	public boolean isPhraseInDoc(RecordList url) {
		Parser parse = new Parser(fields_);
		Record r;
		String token;
		// Reset once per call, not per record, so a phrase may run across a record boundary.
		nextWordToMatch_ = 0;

		try {
			parse.open(url);
		} catch (UnknownDocTypeException e) {
			Log.log(className(), e,"during exact phrase match, opening parser");
			return false;
		} catch (ProtocolException e) {
			Log.log(className(), e,"during exact phrase match, opening parser");
			return false;
		} catch (IOException io) {
			Log.log(className(), io,"during exact phrase match, opening parser");
			return false;
		} catch (NullPointerException np) {
			Log.log(className(), np,"during exact phrase match, opening parser");
			return false;
		}

		parse.defineToken(2);
		try {
			parse.breakIntoRecords(url);
		} catch (IOException io) {
			Log.log(className(), io,"during exact phrase match, breaking into records");
			return false;
		}

		url.rewind();

		tokenCount_ = 0;
		for (int i = 0; i < url.getListSize(); i++) {
			r = url.getRecord();
			try {
				// position the parser
				parse.setSectionLocation(r.sectionOffset_, r.size);
				token = "";
				do {
					// lower-cased, as the indexer (PathAnalyzer) takes the tokens
					token = parse.getToken().toString().toLowerCase();
					// An empty token ends the current record, and the loop moves on to the next
					// one.
					if (token.length() != 0) {
						if (token.equals(phraseWords_[nextWordToMatch_])) {
							nextWordToMatch_++;
							if (nextWordToMatch_ == numWordsInPhrase_)
								return true;
						} else {
							// restart at the first of the words matched so far, or this token,
							// from which the phrase's leading words run up to this token
							int matched = nextWordToMatch_;
							nextWordToMatch_ = 0;
							// Example with phrase a a b and tokens a a a b: after a a, the third a
							// misses b; start 1 finds phraseWords_[1] equals phraseWords_[0], so j
							// is 1, and a equals phraseWords_[1], giving 2 matched, and the final
							// b completes the phrase.
							for (int start = 1; start <= matched && nextWordToMatch_ == 0; start++) {
								int j = 0;
								while (start + j < matched && phraseWords_[start + j].equals(phraseWords_[j]))
									j++;
								if (start + j == matched && token.equals(phraseWords_[j]))
									nextWordToMatch_ = j + 1;
							}
						}
						tokenCount_++;
					} else
						break;
				} while (tokenCount_ <= tokenLimit_);

				// The loop reads at most one token past the limit; once tokenCount_ exceeds
				// tokenLimit_ the check gives up with false, even if later records would match.
				if (tokenCount_ > tokenLimit_) {
					return false;
				}
			} catch (IOException io) {
				Log.log(className(), io,"during getToken()");
				return false;
			}
		}

		return false;
	}

	public int getTokenCount() {
		return tokenCount_;
	}

	private void getWordsInPhrase(String phrase, boolean usingFields) {
		char fieldChar = ' ';
		// An empty or all-space phrase makes the first nextToken call throw
		// NoSuchElementException.
		StringTokenizer st = new StringTokenizer(phrase, " ");
		numWordsInPhrase_ = 0;

		// first word might have a field
		phraseWords_[numWordsInPhrase_++] = st.nextToken();
		// For example, with fields the phrase xred car becomes xred and xcar.
		if (usingFields) // later words take the field character of the first
			fieldChar = phraseWords_[numWordsInPhrase_ - 1].charAt(0);

		while (st.hasMoreTokens()) {
			if (usingFields) {
				phraseWords_[numWordsInPhrase_++] = fieldChar + st.nextToken();
			} else {
				phraseWords_[numWordsInPhrase_++] = st.nextToken();
			}
		}
	}

	private String className() {
		return "ExactPhrase";
	}
}
