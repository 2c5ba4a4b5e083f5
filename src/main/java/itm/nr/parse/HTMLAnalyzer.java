/*
 * Extracts indexable text, a title and meta-derived fields from an HTML document, and also splits
 * documents into paragraph records and yields word tokens for search. Each task runs a small
 * character state machine over the reader doc_, with helpers returning the next state from the int
 * constants at the end of the class. getContents reads only up to a byte cap, stops at a complete
 * closing head tag, and records the bytes consumed in headerSize_, which setSectionLocation then
 * uses to leave that prefix out of later sections. The static user entries loaded by the first
 * constructor decide how meta names map to user-defined fields.
 */
package itm.nr.parse;

import itm.nr.catalog.NRIndex;
import itm.nr.catalog.NRIndexCatalog;
import itm.nr.util.DocContents;
import itm.nr.util.Fields;
import itm.nr.util.NRUtilities;
import itm.nr.util.Record;
import itm.nr.util.ServerProperties;
import itm.nr.util.UDField;

import java.io.EOFException;
import java.io.IOException;

public class HTMLAnalyzer extends GenericParser {
	
	/**
	 * Bytes consumed in the current pass; getContents checks it against readAmount_ and trims it
	 * back to the last whitespace before storing it in headerSize_, and findParagraphBreaks reuses
	 * it as the length of the current paragraph.
	 */
	private int charsRead_;
	/**
	 * Byte cap for getContents: the smaller of the document size and the configured search bytes.
	 */
	private int readAmount_;
	/**
	 * Characters stored in the contents so far; once it reaches contentLength_, further text goes
	 * to excess_.
	 */
	private int contentChars_;
  /**
   * Longest meta value passed to setUDMVE; longer values are cut to this length.
   */
  private int entrySize_;
	/**
	 * Text that overflowed contentLength_; getContents joins it to the contents only to find the
	 * last word break.
	 */
	private StringBuffer excess_;
	
  public HTMLAnalyzer(){
    this(null);
  }
	
	public HTMLAnalyzer(Fields fieldsObject){
		super(fieldsObject);
		// Only an analyzer created while the static flag is set tries to load the HTML user
		// entries. The flag is cleared before loading so a failure is not retried, and on
		// IOException hTMLUserEntries_ stays null and processMeta skips user-field matching.
		if (checkEntries_) {
			try {
				checkEntries_ = false;
				NRIndex nri = NRIndexCatalog.getNRIC().getInvertingNRIndex();
				hTMLUserEntries_ = new UserEntries(nri.getPath(), "HTML");
			}
			catch (IOException ioe) {
				;
			}
		}
		excess_ = new StringBuffer();
	}
	
	@Override
	public void breakIntoRecords(int recordDefinition, RecordList rl)
		throws IOException {
		// The same Record instance is passed to every addRecord call; paragraph splitting updates
		// its size and offset before each call.
		Record rec = new Record();
		rec.sectionOffset_ = 0;
		switch (recordDefinition) {
			case KParser.paragraph:
				findParagraphBreaks(rec, rl);
				break;
			// Anchor and document definitions produce one record spanning the whole document; any
			// other definition, such as paging, adds no records.
			case KParser.anchor:
			case KParser.document:
				rec.size = doc_.getDocumentSize();
				rl.addRecord(rec);
				break;
			}
	}
	
	@Override
	public DocContents getContents() 
		throws IOException {
		// All per-document state is reset first so nothing from an earlier document carries into
		// this pass.
		myDocContents_.clear();
		excess_.setLength(0);
		fieldVector_.removeAllElements();
		int searchSpec;
		readAmount_ = doc_.getDocumentSize();
		if((searchSpec = ServerProperties.getMVSearchBytes()) < readAmount_)
			readAmount_ = searchSpec;
		entrySize_ = ServerProperties.getUDMVELength();
		charsRead_ = 0;
		contentChars_ = 0;
		lastContentChar_ = '\0';
		// getInternalContents returns normally after an EOFException; any other failure is caught
		// here, the text gathered so far is finished in the same way as on the normal path, and
		// the failure is rethrown.
		try {
			getInternalContents();
		}
		catch (Throwable e) {
			String s = myDocContents_.getContents().toString() 
				+ excess_.toString();
			int i;
			int baseLength = s.length();
			// Cuts the joined text back to its last whitespace so a word broken by the byte cap is
			// dropped, and takes the dropped characters off charsRead_; e.g. "red gre" becomes
			// "red " and charsRead_ falls by 3. Text without any whitespace and its count stay
			// unchanged.
			for (i = baseLength; i > 0; i --) {
				if (Character.isWhitespace(s.charAt(i - 1))) {
					s = s.substring(0, i);
					charsRead_ -= (baseLength - i);
					break;
				}
			}
			// headerSize_ marks how much of the document this pass consumed; setSectionLocation
			// excludes that prefix from later sections.
			headerSize_ = charsRead_;
			StringBuffer sb = new StringBuffer(s);
			// The cleaned copy, lowercased with escapes decoded, becomes a field-1 entry when it
			// has non-blank text; when it is blank, loadExtendedContent keeps reading body text
			// into the contents, ignoring its IOExceptions.
			if (cleanBuffer(sb))
			fieldVector_.addElement(
				new FieldEntry(sb, (char) 1));
			else {
				try {
					loadExtendedContent();
				}
				catch (IOException ioe) {;}
			}
			throw e;
		}
		String s = myDocContents_.getContents().toString() 
			+ excess_.toString();
		int i;
		int baseLength = s.length();
		// Same trimming of a broken last word as in the catch block, with the same adjustment to
		// charsRead_.
		for (i = baseLength; i > 0; i --) {
			if (Character.isWhitespace(s.charAt(i - 1))) {
				s = s.substring(0, i);
				charsRead_ -= (baseLength - i);
				break;
			}
		}
		headerSize_ = charsRead_;
    StringBuffer sb = new StringBuffer(s);
		if (cleanBuffer(sb))
			fieldVector_.addElement(new FieldEntry(sb, (char) 1));
		else {
			try {
				loadExtendedContent();
			}
			catch (IOException ioe) {;}
		}
		return myDocContents_;
	}
	
	@Override
	public StringBuffer getToken() {
		// At the end of the document or on any exception the buffer is returned as gathered,
		// possibly empty, so callers never see an exception from here.
		try {
			token_.setLength(0);
			if (countChar_ < size_)
				getInternalToken();
		}
		catch (IOException ioe) {
			return token_;
		}
		catch (Throwable e) {
			return token_;
		}
		return token_;
	}
	
	@Override
	public boolean setSectionLocation(int startOffset, int size) throws IOException {
		// Clips a requested section so it never overlaps the header consumed by getContents: with
		// headerSize_ 100, (80, 50) becomes (100, 30), and (10, 50), which ends before 100,
		// becomes (10, 0). The result is always false.
		if (startOffset + size < headerSize_)
			super.setSectionLocation(startOffset, 0);
		else if (startOffset < headerSize_) {
			int newSize = size - (headerSize_ - startOffset);
			super.setSectionLocation(headerSize_, newSize);
		}
		else
			super.setSectionLocation(startOffset, size);
		return false;
	}
	
	/**
	 * Clears the flag so later constructors skip loading user entries.
	 */
	public static void initSearchParse() {
		checkEntries_ = false;
	}
	
	private void getInternalContents()
		throws IOException {
		char ch;
		int state = READING_TEXT;
		// titleMatched lets only the first title tag be collected; later title tags are skipped
		// like any other tag.
		boolean titleMatched = false;
		try {
			// The loop ends only by exception: readContentByte passing the byte cap, a complete
			// closing head tag in matchEOHTag, or an exception from the reader.
			for (;;) {
				ch = readContentByte();
				switch(state) {
					case READING_TEXT:
						if (ch == '<') {
							state = CHECKING_TAG;
						}
						else
							appendContent(ch);
						break;
					case CHECKING_TAG:
						if ((state = analyzeContentTag(ch)) == CHECKING_TITLE
							&& titleMatched)
							state = COLLECTING_TAG;
						break;
					case COLLECTING_TAG:
						eatTag(ch);
						state = READING_TEXT;
						break;
					case CHECKING_TITLE:
						state = matchTitleTag(ch);
						break;
					case CHECKING_EOH:
						state = matchEOHTag(ch);
						break;
					case CHECKING_META:
						state = matchMetaTag(ch);
						break;
					case COLLECTING_TITLE:
						processTitle(ch);
						titleMatched = true;
						state = READING_TEXT;
						break;
					case COLLECTING_META:
						processMeta(ch);
						state = READING_TEXT;
						break;
					case CHECKING_COMMENT:
						state = matchComment(ch);
						break;
					case COLLECTING_COMMENT:
						processComment(ch);
						state = READING_TEXT;
						break;
				}
				// Title, meta and comment helpers read with the uncapped readByte, so the cap is
				// checked again after each step.
				if (charsRead_ > readAmount_)
					throw new EOFException();
			}
		}
		catch (EOFException eof) {
			// Stopping inside most tag states skips the rest of that tag so charsRead_ includes
			// it; a complete closing head tag has already been read through its '>'.
			if ((state != READING_TEXT)
				&& (state != COLLECTING_META)
				&& (state != CHECKING_EOH))
				eatTag();
		}
	}
	/**
	 * Reads one byte against the cap; the byte that crosses it is not counted in charsRead_ and
	 * ends reading with EOFException.
	 */
	private char readContentByte()
		throws IOException {
		char ch = readByte();
		if (charsRead_ > readAmount_) {
			charsRead_--;
			throw new EOFException();
		}
		return ch;
	}
	
	/**
	 * Every read goes through here so charsRead_ and countChar_ both grow by one per byte.
	 */
	private char readByte()
		throws IOException {
		char ch = doc_.readByte();
		charsRead_++;
		countChar_++;
		return ch;
	}
	
	/**
	 * Skips through the next '>' without checking the byte cap.
	 */
	private void eatTag() 
		throws IOException {
		while (readByte() != '>');
	}
	
	/**
	 * Used when the character already read may itself be the closing '>'.
	 */
	private void eatTag(char ch) 
		throws IOException {
		if (ch == '>') return;
		eatTag();
	}
	
	/**
	 * Called with the character after '<' and picks the next matcher from that one character. A
	 * character matching none of the cases is kept as text, with the '<' appended before it.
	 */
	private int analyzeContentTag(char ch) {
		int state = READING_TEXT;
		if (matchLowerCase(ch, 't'))
			state = CHECKING_TITLE;
		else if (matchLowerCase(ch, 'm'))
			state = CHECKING_META;
		else if (ch == '!')
			state = CHECKING_COMMENT;
		else if (ch == '/')
			state = CHECKING_EOH;
		else if (ch == '?' || NRUtilities.isAlpha(ch))
			state = COLLECTING_TAG;
		else {
			appendContent('<');
			appendContent(ch);
		}
		return state;
	}
	
	private boolean matchLowerCase(char src, char target) {
		if (Character.toLowerCase(src) == target)
			return true;
		else
			return false;
	}
	
	/**
	 * Collects title characters until a complete closing title tag; a '<' that starts anything
	 * else is added back by matchEndTitleTag together with the characters read while checking.
	 * Reads are uncapped.
	 */
	private void processTitle(char ch)
		throws IOException {
		while (true) {
			if (ch == '<') {
				if (matchEndTitleTag())
					return;
			}
			else
				myDocContents_.setTitle(ch);
			ch = readByte();
		}
	}
	
	/**
	 * ch is not used; the tag is scanned afresh for quoted values. The first quoted value is taken
	 * as the name and the second as the value whatever the attribute names, e.g. <meta
	 * name="keywords" content="A B"> gives keywords and A B; if either is missing nothing is
	 * recorded.
	 */
	private void processMeta(char ch)
		throws IOException {
		StringBuffer nameBuffer = new StringBuffer();
		StringBuffer valueBuffer = new StringBuffer();
		boolean fieldMatched;
		boolean fieldForIndex;
		boolean convertMetaName = true;
		String fieldName = null;
		int slotNumber;
		if (loadQuotedString(nameBuffer) && loadQuotedString(valueBuffer)) {
			eatTag();
			fieldMatched = false;
			fieldForIndex = false;
			// A name found in the user entries supplies the field name and decides whether the
			// value goes to setUDMVE and whether it is indexed; an unknown name goes on to
			// indexing under the meta name itself.
			if (hTMLUserEntries_ != null) {
				slotNumber = hTMLUserEntries_.match(nameBuffer.toString());
				fieldMatched = (slotNumber > -1);
				if (fieldMatched) {
					UDField udf = hTMLUserEntries_.getField(slotNumber);
					if (udf.forUDMVE()) {
						// The setUDMVE value keeps its original case, because cleanBuffer
						// lowercases valueBuffer in place only afterwards.
						if (valueBuffer.length() > entrySize_)
							myDocContents_.setUDMVE(slotNumber, valueBuffer.toString().substring(0,entrySize_));
						else
							myDocContents_.setUDMVE(slotNumber, valueBuffer.toString());
					}
					fieldForIndex = udf.forIndex();
					fieldName = hTMLUserEntries_.getFieldName(slotNumber);
					convertMetaName = false;
				}
			}
			// Indexing needs a fields object and a value that is non-blank after cleaning. With
			// fieldsAreContent the value is also added as field 1, and it gets its own field entry
			// only when the name maps to a field number above 1.
			if (fieldsObject_ != null)
				if (cleanBuffer(valueBuffer))
					if (fieldForIndex || !fieldMatched) {
						if (ServerProperties.fieldsAreContent()) {
							StringBuffer contentFields = new StringBuffer(valueBuffer.toString());
							fieldVector_.addElement(new FieldEntry(contentFields, (char) 1));
						}
						if (convertMetaName)
							fieldName = nameBuffer.toString();
						byte fieldByte = fieldsObject_.fieldNumber(fieldName);
						if (fieldByte > 1)
							fieldVector_.addElement(
								new FieldEntry(valueBuffer, (char) fieldByte));
					}
		}
	}
	/**
	 * Discards comment text until "--", any further dashes and '>', so "-->" and "--->" both close
	 * it; reads are uncapped.
	 */
	private void processComment(char ch)
		throws IOException{
		while (true) {
			if (ch == '-')
				if (matchEndComment())
					return;
			ch = readByte();
		}
	}
	
	/**
	 * Reads the next quoted string into target, turning control characters into spaces, and the
	 * closing quote must match the opening one. Returns false if '>' or maxFieldBuffer_ characters
	 * come before an opening quote, or if maxFieldBuffer_ characters pass without the closing
	 * quote, in which case the rest of the tag is skipped; IOExceptions also give false.
	 */
	private boolean loadQuotedString(StringBuffer target)
		throws IOException {
		char delimit, ch;
		int qLocation = 0;
		target.setLength(0);
		try {
			delimit = findDelimiter();
		}
		catch (EOFException eofe) {
			return false;
		}
		try {
			while ((ch = readByte()) != delimit
				&& qLocation < maxFieldBuffer_) {
				if (ch < ' ')
					target.append(' ');
				else
					target.append(ch);
				qLocation ++;
			}
			if (ch == delimit) return true;
			eatTag();
		}
		catch (IOException ioe) {;}
		return false;
	}
	
	/**
	 * Uses the capped readContentByte, so reaching the byte cap while looking for a quote also
	 * ends in EOFException.
	 */
	private char findDelimiter()
		throws IOException {
		char ch;
		int qLocation = 0;
		while ((ch = readContentByte()) != -1) {
			if (ch == '\'' || ch == '\"')
				return ch;
			else if (ch == '>')
				throw new EOFException();
			else {
				qLocation ++;
				if (qLocation < maxFieldBuffer_)
					continue;
				else
					throw new EOFException();
			}
		}
		throw new EOFException();
	}
	
	/**
	 * Runs after getContents found no usable text: reads body text, without the byte cap, until
	 * contentLength_ characters are stored. Only comments are recognised; every other tag, titles
	 * and meta included, is skipped. The loop ends at the limit or when the reader throws.
	 */
	private void loadExtendedContent()
		throws IOException {
		char ch;
		int state = READING_TEXT;
		while (contentChars_ < contentLength_) {
			ch = readByte();
			switch(state) {
				case READING_TEXT:
					if (ch == '<') {
						state = CHECKING_TAG;
					}
					else
						appendContent(ch);
					break;
				case CHECKING_TAG:
					state = analyzeContentTag(ch);
					break;
				case CHECKING_COMMENT:
					state = matchComment(ch);
					break;
				case COLLECTING_COMMENT:
					processComment(ch);
					state = READING_TEXT;
					break;
				default:
					eatTag(ch);
					state = READING_TEXT;
					break;
			}
		}
	}
	
	/**
	 * Any character up to space becomes a single space and is dropped after another such
	 * character, so leading whitespace vanishes and a run like " \n\t" leaves one space. Beyond
	 * contentLength_ characters, text goes to excess_ instead.
	 */
	private void appendContent(char ch) {
		if (ch <= ' ') {
			if (lastContentChar_ <= ' ') return;
			ch = ' ';
		}
		if (contentChars_ < contentLength_) {
			myDocContents_.appendContents(ch);
			contentChars_ ++;
		}
		else {
  		try {excess_.append(ch);}
  		catch (Exception e) {;}
		}
		lastContentChar_ = ch;
	}	
	
	/**
	 * Splits the document at each exact "<p>" in either case; each record runs from the previous
	 * boundary through the tag's '>', its size taken from charsRead_. For "ab<p>cd" the first
	 * record is offset 0 size 5 and the next starts at the reader position after the tag. Other
	 * tags are scanned as plain text.
	 */
	private void findParagraphBreaks(Record rec, RecordList rl) {
		char ch;
		int state = READING_TEXT;
		charsRead_ = 0;
		try {
			while (true) {
				ch = readByte();
				switch(state) {
					case READING_TEXT:
						if (ch == '<') {
							state = CHECKING_TAG;
						}
						break;
					case CHECKING_TAG:
						state = analyzeParagraphTag(ch);
						break;
					case COLLECTING_TAG:
						eatTag();
						state = READING_TEXT;
						break;
					case CHECKING_PARAGRAPH:
						state= matchParagraphTag(ch, rec, rl);
				}
			}
		}
		catch (IOException ioe) {
			// When the reader throws at the end, a final boundary closes any remaining bytes as
			// the last record.
			matchParagraphTag('>', rec, rl);
			return;
		}
	}
	
	/**
	 * Only 'p' or 'P' right after '<' can start a paragraph boundary.
	 */
	private int analyzeParagraphTag(char ch) {
		int state = READING_TEXT;
		if (matchLowerCase(ch, 'p'))
			state = CHECKING_PARAGRAPH;
		return state;
	}
		
	/**
	 * A '>' right after "<p" closes the current record, while anything else, as in "<pre>", sends
	 * the scan to skip the rest of the tag. With nothing read since the last boundary, no empty
	 * record is added.
	 */
	private int matchParagraphTag(char ch, Record rec, RecordList rl) {
			if (ch != '>') return COLLECTING_TAG;
			if (charsRead_ > 0) {
				rec.size = charsRead_;
				rl.addRecord(rec);
				rec.sectionOffset_ = doc_.getPosition();
				charsRead_ = 0;
			}
			return READING_TEXT;
	}
	
	/**
	 * Whitespace ends a token, as does any tag except the inline ones accepted by nonbreakingTag,
	 * so "w<b>or</b>d" yields the single token "word". A token that is blank after cleaning is not
	 * returned and reading continues. Reaching size_ cleans the token and ends with EOFException,
	 * which getToken absorbs.
	 */
	private void getInternalToken() 
		throws IOException {
		char ch;
		int state = READING_TEXT;
		boolean haveChars = false;
		for (;;) {
			ch = readByte();
			switch(state) {
				case READING_TEXT:
					if (ch == '<')
						state = COLLECTING_TAG;
					else if (Character.isWhitespace(ch)) {
						if (haveChars) {
							if (cleanBuffer(token_))
								return;
							haveChars = false;
						}
					}
					else { 
						token_.append(ch);
						haveChars = true;
						// overlong tokens are cut at 62 characters
						if (token_.length() == 62) {
							if (cleanBuffer(token_))
								return;
							haveChars = false;
						}
					}
					break;
				case COLLECTING_TAG:
						if (!nonbreakingTag(ch)) {
							if (cleanBuffer(token_))
								return;
							haveChars = false;
						}
						state = READING_TEXT;
					break;
			}
			if (countChar_ >= size_) {
				cleanBuffer(token_);
				throw new EOFException();
			}
		}
	}
	
	/**
	 * Decides whether a tag keeps the current token open: b, i, em, tt, strong, and font with
	 * attributes, each with or without a leading '/'. The tag is consumed through '>' unless the
	 * mismatching character was itself '>'. E.g. "<br>" and "</font>" break the token.
	 */
	private boolean nonbreakingTag(char ch) 
		throws IOException {
		if (ch == '/')
			return nonbreakingTag(readByte());
		if (matchLowerCase(ch, 'b'))
			return matchEndOfTag();
		if (matchLowerCase(ch, 'e'))
			return matchEmphasis();
		if (matchLowerCase(ch, 'f'))
			return matchFont();
		if (matchLowerCase(ch, 'i'))
			return matchEndOfTag();
		if (matchLowerCase(ch, 's'))
			return matchStrong();
		if (matchLowerCase(ch, 't'))
			return matchTT();
		if (ch != '>') eatTag();
		return false;
	}
	
	/**
	 * A read failure counts as a match, so a tag cut off at the end does not break the token.
	 */
	private boolean matchEndOfTag() {
		char ch;
		try {
			ch = readByte();
			if (ch == '>')
				return true;
			eatTag();
			return false;
		}
		catch (IOException ioe) {
			return true;
		}
	}
	
	private boolean matchEmphasis() {
		char ch;
		try {
			ch = readByte();
			if (ch == '>')
				return false;
			if (matchLowerCase(ch, 'm'))
				return matchEndOfTag();
			eatTag();
			return false;
		}
		catch (IOException ioe) {
			return false;
		}
	}
	
	/**
	 * Needs "font " with a space, then skips the attributes; a bare "<font>" does not match.
	 */
	private boolean matchFont() {
		char ch;
		try {
			for (int i = 0; i < fontSuffix_.length; i ++) {
				ch = readByte();
				if (!matchLowerCase(ch, fontSuffix_[i])) {
					if (ch != '>') eatTag();
					return false;
				}
			}
			eatTag();
			return true;
		}
		catch (IOException ioe) {
			return false;
		}
	}
	
	/**
	 * The '>' is part of strongSuffix_, so nothing more needs skipping after a match.
	 */
	private boolean matchStrong() {
		char ch;
		try {
			for (int i = 0; i < strongSuffix_.length; i ++) {
				ch = readByte();
				if (!matchLowerCase(ch, strongSuffix_[i])) {
					if (ch != '>') eatTag();
					return false;
				}
			}
			return true;
		}
		catch (IOException ioe) {
			return false;
		}
	}
	
	private boolean matchTT() {
		char ch;
		try {
			ch= readByte();
			if (ch == '>')
				return false;
			if (matchLowerCase(ch, 't'))
				return matchEndOfTag();
			eatTag();
			return false;
		}
		catch (IOException ioe) {
			return false;
		}
	}
	
	/**
	 * Called after "<t"; the rest of "<title>" is checked against titleSuffix_ from TITLE_START,
	 * reusing the closing-tag table. A '>' before the table's own '>', as in "<tit>", is a
	 * finished tag and returns to text; any other mismatch skips the rest of the tag.
	 */
	private int matchTitleTag(char ch)
		throws IOException {
		if (ch == '>') return READING_TEXT;
		if (!matchLowerCase(ch, 'i'))
			return COLLECTING_TAG;
		for (int i = TITLE_START; i < titleSuffix_.length; i ++) {
			char nextCh = readByte();
			if (nextCh == '>' && i < ANGLE_LOCATION)
				return READING_TEXT;
			if (!matchLowerCase(nextCh, titleSuffix_[i]))
				return COLLECTING_TAG;
		}
		return COLLECTING_TITLE;
	}
	
	/**
	 * Called after "</"; a complete "</head>" throws EOFException so content collection ends with
	 * the head section.
	 */
	private int matchEOHTag(char ch) 
		throws IOException {
		if (ch == '>') return READING_TEXT;
		if (!matchLowerCase(ch, 'h'))
			return COLLECTING_TAG;
		for (int i = 0; i < headSuffix_.length; i ++) {
			char nextCh = readByte();
			if (nextCh == '>' && i < HEAD_ANGLE)
				return READING_TEXT;
			if (!matchLowerCase(nextCh, headSuffix_[i]))
				return COLLECTING_TAG;
		}
		throw new EOFException();
	}
	
	/**
	 * Checks the characters after a '<' inside a title; on a mismatch the '<' and the characters
	 * read are appended to the title so no title text is lost.
	 */
	private boolean matchEndTitleTag()
		throws IOException {
			String hold = "<";
			for (int i = 0; i < titleSuffix_.length; i ++) {
				char ch = readByte();
				hold += ch;
				if (!matchLowerCase(ch, titleSuffix_[i])) {
					myDocContents_.appendTitle(hold);
					return false;
				}
			}
			return true;
	}
	
	private boolean matchEndComment()
		throws IOException {
			char ch = readByte();
			if (ch != '-') return false;
			while ((ch = readByte()) == '-');
			if (ch != '>') return false;
			return true;
	}
	
	/**
	 * Called after "<m"; needs "meta" followed by a space, and any '>' returns to text, so
	 * "<meta>" without attributes is ignored.
	 */
	private int matchMetaTag(char ch)
		throws IOException {
		if (ch == '>') return READING_TEXT;
		if (!matchLowerCase(ch, 'e'))
			return COLLECTING_TAG;
		for (int i = 0; i < metaSuffix_.length; i ++) {
			char nextCh = readByte();
			if (nextCh == '>')
				return READING_TEXT;
			if (!matchLowerCase(nextCh, metaSuffix_[i]))
				return COLLECTING_TAG;
		}
		return COLLECTING_META;
	}
	
	/**
	 * After "<!": "<!--" opens a comment, "<!>" and "<!->" are complete tags, and anything else is
	 * skipped as a tag.
	 */
	private int matchComment(char ch)
		throws IOException {
		if (ch == '>') return READING_TEXT;
		if (ch != '-') return COLLECTING_TAG;
		char nextCh = readByte();
		if (nextCh == '>') return READING_TEXT;
		if (nextCh == '-') return COLLECTING_COMMENT;
		return COLLECTING_TAG;
	}
	
	/**
	 * Lowercases inBuf in place and decodes '&' escapes recognised by CharacterResult: the '&' and
	 * the getEscapeLength characters after it become one character, and the buffer shrinks by the
	 * difference. An '&' among the last three characters is kept as is. Returns true when the
	 * result is non-blank after trimming.
	 */
	private boolean cleanBuffer(StringBuffer inBuf) {
		int i = 0, out = 0;
		int bl = inBuf.length();
		CharacterResult cr;
		while (i < bl) {
			if (i < bl - 3 && inBuf.charAt(i) == '&') {
				cr = new CharacterResult(inBuf, i + 1);
				if (cr.isEscape()) {
					inBuf.setCharAt(out, Character.toLowerCase(cr.getChar()));
					i += cr.getEscapeLength();
				}
				else
					inBuf.setCharAt(out, '&');
			}
			else
				inBuf.setCharAt(out, Character.toLowerCase(inBuf.charAt(i)));
			i ++;
			out ++;
		}
		if (i != out) {
			for (i = bl; i < inBuf.length(); i ++)
				inBuf.setCharAt(
					out ++, Character.toLowerCase(inBuf.charAt(i)));
			inBuf.setLength(out);
		}

		return new String(inBuf).trim().length() > 0;
	}	
	/**
	 * Shared by all analyzers once loaded; null when loading failed or was skipped.
	 */
	private static UserEntries hTMLUserEntries_ = null;
	private static boolean checkEntries_ = true;
	private char lastContentChar_;
	/**
	 * Tables compared case-insensitively after the first letters of a tag name; a trailing ' ' or
	 * '>' makes a match require the complete name.
	 */
	private static final char[] metaSuffix_ = {'t', 'a', ' '};
	private static final char[] fontSuffix_ = {'o', 'n', 't', ' '};
	private static final char[] titleSuffix_ = {'/', 't', 'i', 't', 'l', 'e', '>'};
	private static final char[] headSuffix_ = {'e', 'a', 'd', '>'};
	private static final char[] strongSuffix_ = {'t', 'r', 'o', 'n', 'g', '>'};
	/**
	 * TITLE_START indexes the 't' after "ti" in titleSuffix_; ANGLE_LOCATION and HEAD_ANGLE index
	 * the '>' in titleSuffix_ and headSuffix_.
	 */
	private static final int TITLE_START = 3;
	private static final int ANGLE_LOCATION = 6;
	private static final int HEAD_ANGLE = 3;
	/**
	 * Parser states; the values only need to be distinct.
	 */
	private static final int READING_TEXT = 0;
	private static final int CHECKING_TAG = 1;
	private static final int COLLECTING_TAG = 2;
	private static final int CHECKING_TITLE = 3;
	private static final int CHECKING_EOH = 4;
	private static final int CHECKING_META = 5;
	private static final int COLLECTING_TITLE = 6;
	private static final int COLLECTING_META = 8;
	private static final int CHECKING_PARAGRAPH = 9;
	private static final int CHECKING_COMMENT = 10;
	private static final int COLLECTING_COMMENT = 11;
}
