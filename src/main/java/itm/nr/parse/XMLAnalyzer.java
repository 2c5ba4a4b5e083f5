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

/**
*This class will read XML and return a DocContents object that is
*suitable for database entry.
*<p>
*This class currently locates paragraph breaks in XML.  The token reading
*methods understand bold and italic fonts.
*<p>
*/
public class XMLAnalyzer extends GenericParser {
    /**
    *The constructor sets up a UserEntries object that will
    *select the HTML fields.  XMLAnalyzer can then recognize
    *metadata.
    */
    public XMLAnalyzer() {
    		this(null);
    		}

    public XMLAnalyzer(Fields fieldsObject) {
    	super(fieldsObject);
        if (checkEntries_) {
            try {
                checkEntries_ = false;
                NRIndex nri = NRIndexCatalog.getNRIC().getInvertingNRIndex();
                hTMLUserEntries_ = new UserEntries(nri.getPath(), "HTML");
            }
            catch (IOException ioe) {
                ;  // no action
            }
        }
        excess_ = new StringBuffer();
    }

    /**
    *The records are delimited by paragraph breaks, taken from the
    *{@code<p>} tags.</p></p>
    *
	*@param recordDefinition an int value indicating how the records are defined
	*@param recordList the list of records being built by the caller
	*@throws IOException
	*/
    public void breakIntoRecords(int recordDefinition,RecordList recordList)
    		throws IOException {
    	Record record = new Record();
    	record.sectionOffset_ = 0;
    	switch (recordDefinition) {
			case 1:	// paragraph records
				findParagraphBreaks(record, recordList);
				break;
			case 2:
			case 3:	// the whole document is one record
				record.size = doc_.getDocumentSize();
				recordList.addRecord(record);
				break;
    		}
    	}

    /**
	*This reads in the size of the first block of data from the document.
	*If the document is larger than that, it digs more out of the
	*contentLength-length contents field and stores it into a StringBuffer
	*for later reference.  This class uses a state machine because the HTML
	*content to be discarded is complicated.
	*
    *@return a DocContents object loaded with the contents of the document
    *@exception IOException
    */
    public DocContents getContents() throws IOException {
        myDocContents_.clear();
        int i;
        excess_.setLength(0);
        fieldVector_.removeAllElements();
        readAmount_ = doc_.getDocumentSize();
        int searchBytes;
        if ((searchBytes = ServerProperties.getMVSearchBytes()) < readAmount_)
            readAmount_ = searchBytes;
        entrySize_ = ServerProperties.getUDMVELength();
        charsRead_ = 0;
        contentChars_ = 0;
        lastContentChar_ = (char) 0;
        try {
            getInternalContents();
        }
        catch (Throwable t) {
            /*
            *It may be that there is extra content in the body of the
            *document.  Thus, getInternalContents can throw an exception
            *with additional content present.
            */
            String content = myDocContents_.getContents().toString()
                    + excess_.toString();
            int baseLength = content.length();
            for (i = baseLength; i > 0; i--) {
                if (Character.isWhitespace(content.charAt(i - 1))) {
                    content = content.substring(0, i);
                    charsRead_ -= (baseLength - i);
                    break;
                }
            }
            headerSize_ = charsRead_;
            StringBuffer buffer = new StringBuffer(content);
            if (cleanBuffer(buffer)) {
                fieldVector_.addElement(new FieldEntry(buffer,
                    '\u0001'));
            }
            else
            try {
                loadExtendedContent();
            }
            catch (IOException ioe) {
                ;  // no action
            }
            throw t;
        }
        String content = myDocContents_.getContents().toString()
                + excess_.toString();
        int baseLength = content.length();
        for (i = baseLength; i > 0; i--) {
            if (Character.isWhitespace(content.charAt(i - 1))) {
                content = content.substring(0, i);
                charsRead_ -= (baseLength - i);
                break;
            }
        }
        headerSize_ = charsRead_;
        StringBuffer buffer = new StringBuffer(content);
        if (cleanBuffer(buffer)) {
            fieldVector_.addElement(new FieldEntry(buffer,
                '\u0001'));
        }
        else
        try {
            loadExtendedContent();
        }
        catch (IOException ioe) {
            ;  // no action
        }
        return myDocContents_;
    }

	/**
    *Each token is checked with cleanBuffer before it is returned.
    *It also checks to see if the tag is a font tag.  Font tags
    *surrounding a single word are merged into the token and
    *treated as a single word.
    *</p>
    *
    *@return contents of the buffer token appended to.  It will be
    *empty when the end of the stream is reached.
    */
    public StringBuffer getToken() {
        try {
     		token_.setLength(0);
    		if (countChar_ < size_)
                		getInternalToken();
		}
        catch (IOException ioe) {
    	    	return token_;
        }
        catch (Throwable t) {
			return token_;
        }
    	return token_;
    	}

	/**
    *This method sets the location for the next call.
    *@param startOffset the offset into the file
    *@param size the length of the data
    *@return false as there no need to call again
    *@exception IOException
    */
    public boolean setSectionLocation(int startOffset,int size)
    		throws IOException {
    	if ((startOffset + size) < headerSize_) {
    		super.setSectionLocation(startOffset,0);
    		}
    	else if (startOffset < headerSize_) {
    		int newSize =  size - (headerSize_ - startOffset);
    		super.setSectionLocation(headerSize_,newSize);
    		}
    	else {
    		super.setSectionLocation(startOffset,size);
    		}
    	return false;
    	}

	/**
    *Get the DocContents object for the document being parsed.  This is
    *done by filling out the private DocContents object myDocContents_.
    *
    *@exception IOException
    */
    private void getInternalContents() throws IOException {
        int state = READING_TEXT;
        boolean titleMatched = false;
        try {
            while (true) {
                char ch = readContentByte();
                switch (state) {
                    case READING_TEXT:
                        if (ch == '<')
                            state = CHECKING_TAG;
                        else
                            appendContent(ch);
                        break;
                    case CHECKING_TAG:
                        state = analyzeContentTag(ch);
                        if (titleMatched && (state == CHECKING_TITLE))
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
                if (charsRead_ > readAmount_)
                    throw new EOFException();
                }
            }
        catch (EOFException eof) {
            if (state != READING_TEXT && state != COLLECTING_META
                    && state != CHECKING_EOH) {
                eatTag();
            }
            return;
            }
    }

    /**
    *This gets a byte from the file, but sets the counters used to report
    *on document size.
    *</p>
    *@return byte from the file.
    *@exception EOFException when more than the read amount has been read
    *@exception IOException
    */
    private char readContentByte() throws IOException {
        char ch = readByte();
        if (charsRead_ > readAmount_) {
        		charsRead_--;
            throw new EOFException();
        }
        return ch;
    }

    private char readByte() throws IOException {
        char ch = doc_.readByte();
        charsRead_++;
        ++countChar_;
        return ch;
    }
    
    private void eatTag() throws IOException {
        while (readByte() != '>') ;
    }

	/**
    *Gobble everything up to the terminating '>' of a HTML tag.
    *If the character that started the tag was '>', that first
    *character is just returned, allowing the caller to avoid
    *protracted gobbling.
    *</p>
    *@param ch char last read from the stream
    *@exception IOException
    */
    private void eatTag(char ch) throws IOException {
		if (ch == '>')
			return;
        eatTag();
    }
    
    /**
    *This routine is used to decide whether the CHECKING_TAG state of {@code
    *getInternalContents()} is to be maintained or whether it is time to
    *switch to the COLLECTING_TAG state.  It does not read a character
    *from the file.
    *</p>
    *@param ch char last read from the stream
    *@return the next state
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

    private boolean matchLowerCase(char src,char target) {
    		return (Character.toLowerCase(src) == target);
    }

    /**
    *Gather the contents of the title into a {@code myDocContents_} field.
    *</p>
    *@param ch char last read from the stream
    *@exception IOException
    */
    private void processTitle(char ch) throws IOException {
        while (true) {
            if (ch != '<')
                myDocContents_.setTitle(ch);
            else {
                if (matchEndTitleTag())
                    break;
                }
            ch = readByte();
        }        
    }

	/**
    *Process the contents of the array of <meta attributes.  This assumes that
    *Each field is delimited by one single or double quote type for the entire
    *attribute.  The name attribute is taken as the field name.  If a UDField 
    *exists in the default {@code UserEntries} file and a value exists in the
    *{@code Fields} object, that term will be indexed.
    *
    *@param ch char last read from the stream
    *@exception IOException
    */
    private void processMeta(char ch) throws IOException {
        StringBuffer nameBuffer = new StringBuffer();
        StringBuffer valueBuffer = new StringBuffer();
        boolean convertMetaName = true;
        String fieldName = null;
        if (loadQuotedString(nameBuffer))
            if (loadQuotedString(valueBuffer)) {
                eatTag();
    				boolean fieldMatched = false;
    				boolean fieldForIndex = false;
    				if (hTMLUserEntries_ != null) {
                		int slotNumber = hTMLUserEntries_.match(
                			nameBuffer.toString());
                		fieldMatched = (slotNumber > -1);
                		if (fieldMatched) {
                    		UDField udf = hTMLUserEntries_.getField(slotNumber);
                    		if (udf.forUDMVE()) {
                        		if (valueBuffer.length() > entrySize_)
                            		myDocContents_.setUDMVE(slotNumber,
                            			valueBuffer.toString().substring(0,
                            			entrySize_));
                        	else
                            		myDocContents_.setUDMVE(slotNumber,
                            			valueBuffer.toString());
                            }
                        fieldForIndex = udf.forIndex();
                        fieldName = hTMLUserEntries_.getFieldName(slotNumber);
                        convertMetaName = false;
                        }
                    }
                if (fieldsObject_ != null) {
                    if (cleanBuffer(valueBuffer)
                    		&& (fieldForIndex || !fieldMatched)) {//index it
                        if (ServerProperties.fieldsAreContent()) {
                            StringBuffer contentFields = new StringBuffer(
                                    valueBuffer.toString());
                            fieldVector_.addElement(new FieldEntry(contentFields,
                                    '\u0001'));
                        }
                        if (convertMetaName)
                        		fieldName= nameBuffer.toString();
                        byte fieldByte = fieldsObject_.fieldNumber(fieldName);
                        if (fieldByte > 1) {
                            fieldVector_.addElement(new FieldEntry(
                                    valueBuffer, (char) fieldByte));
                        }
                    }
                }
            }
    }

    /**
    *Process an XML <!-- --> comment.
    *</p>
    *@param ch char last read from the stream
    *@exception IOException
    */
    private void processComment(char ch) throws IOException {
        while (!(ch == '-' && matchEndComment()))
            ch = readByte();
    }

    /**
    *The attributes here are delimited by single quotes or double quotes.
    *</p>
    *@param target the {@code StringBuffer} that will be loaded with the quoted string
    *@return true if the string or field value attribute was terminated properly
    *@exception IOException
    */
    private boolean loadQuotedString(StringBuffer target) throws IOException {
    		int stringChars = 0;
        target.setLength(0);
        char delimit = '"';
        try {
            delimit = findDelimiter();
			char ch;
			while ((ch = readByte()) != delimit) {
				if (stringChars >= maxFieldBuffer_)
					break;
				stringChars++;
				if (ch < ' ')	// control character
            			target.append(' ');
				else
					target.append(ch);
				}		
            if (ch == delimit)
            		return true;
            eatTag();
        }
        catch (EOFException eofe) {
            ;  // no action
        }
        catch (IOException ioe) {
            ;  // no action
        }
        return false;
    }

    /**
    *The string or field value attribute may be delimited in XML by either
    *a single quote or a double quote.  This function figures out
    *which delimiter starts the sequence.
    *</p>
    *@return the delimiter character
    *@exception EOFException when either the maxFieldBuffer has been reached
    *or the end of the file has been reached.
    */
    private char findDelimiter() throws IOException {
    		int qLocation = 0;
    		char ch;
    		while ((ch = readContentByte()) != -1) {
    			if (ch == '\'' || ch == '"')
    				return ch;
    			if (ch == '>')
    				throw new EOFException();
    			qLocation++;
    			if (qLocation >= maxFieldBuffer_)
    				throw new EOFException();
    			}
    		throw new EOFException();
    	}
        
    /**
    *This method uses {@code contentLength_} to determine the limit on
    *how much content will be added to the preselected field buffer.
    *</p>
    *@throws IOException 
    */
    private void loadExtendedContent() throws IOException {
        int state = READING_TEXT;
        while (contentChars_ < contentLength_) {
            char ch = readByte();
            switch (state) {
                case READING_TEXT:
                    if (ch == '<')
                        state = CHECKING_TAG;
                    else
                        appendContent(ch);
                    break;
                case CHECKING_TAG:
                    state = analyzeContentTag(ch);
                    break;
                case COLLECTING_TAG:
                    eatTag(ch);
                    state = READING_TEXT;
                    break;
                case CHECKING_META:
                    eatTag();
                    state = READING_TEXT;
                    break;
                case CHECKING_TITLE:
                    eatTag();
                    state = READING_TEXT;
                    break;
                case CHECKING_EOH:
                    eatTag();
                    state = READING_TEXT;
                    break;
                case COLLECTING_META:
                    eatTag();
                    state = READING_TEXT;
                    break;
                case CHECKING_COMMENT:
                		state = matchComment(ch);
                    break;
                case COLLECTING_COMMENT:
                		processComment(ch);
                		state = READING_TEXT;
                		break;
                case COLLECTING_TITLE:
                    eatTag();
                    state = READING_TEXT;
            			break;
                }
            }
    }    
    
    private void appendContent(char ch) {
        if (ch <= ' ') {
            if (lastContentChar_ <= ' ')
                return;
            ch = (char) ' ';
            }
        if (contentChars_ < contentLength_) {
            myDocContents_.appendContents(ch);
            ++contentChars_;
            }
        else
        try {
            excess_.append(ch);
        }
        catch (Exception e) {
            ;  // no action
            }
        lastContentChar_ = ch;
    }

	/**
	*This is similar to other paragraph break methods except here the
	*characters must be checked a little differently.
	*
	*@param record
	*@param recordList
	*/
	private void findParagraphBreaks(Record record,RecordList recordList) {
        int state = READING_TEXT;
        char ch;
        charsRead_ = 0;
        try {
        	while (true) {
        		ch = readByte();
       			switch (state) {
					case READING_TEXT:
						if (ch == '<')
							state = CHECKING_TAG;
						break;
					case CHECKING_TAG:
        				state = analyzeParagraphTag(ch);
						break;
					case COLLECTING_TAG:
						eatTag();
						state = READING_TEXT;
						break;
					case CHECKING_PARAGRAPH:
						state = matchParagraphTag(ch,record,recordList);
						break;
					}
				}
        	}
        catch (IOException ioe) {
            matchParagraphTag('>',record, recordList);
            return;
            }
	}

    private int analyzeParagraphTag(char ch) {
        int state = READING_TEXT;
        if (matchLowerCase(ch, 'p'))
            state = CHECKING_PARAGRAPH;
        return state;
    }

    private int matchParagraphTag(char ch,Record record,
			RecordList recordList) {
		if (ch != '>')
			return COLLECTING_TAG;
		if (charsRead_ > 0) {
			record.size = charsRead_;
			recordList.addRecord(record);
			record.sectionOffset_ = doc_.getPosition();
			charsRead_ = 0;
    		}
		return READING_TEXT;
		}
    
	/**
	*This method accumulates characters into the token StringBuffer
	*until a normal token break character is hit.  Then it appends
	*additional characters if the effect of the additional characters
    *is to bold the existing character sequence or make it italic.
    *</p>
	*/
	private void getInternalToken() throws IOException {
		int state = READING_TEXT;
		boolean haveChars = false;
		do {
			char ch = readByte();
			switch (state) {
				case READING_TEXT:
					if (ch == '<')
						state = COLLECTING_TAG;
					else if (Character.isWhitespace(ch)) {
						if (!haveChars)
							break;
						if (cleanBuffer(token_))
							return;
						haveChars = false;
                           }
            		else {
                		token_.append(ch);
                		haveChars = true;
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
				}
        while (countChar_ < size_);
        cleanBuffer(token_);
        throw new EOFException();            
	}
    

    /**
    *These fonts are allowed to provide markup for their enclosed data.
    *</p>
    *@param ch char last read from the stream
    *@return false when it is really a session break as given by the font tag.
    */
    private boolean nonbreakingTag(char ch) throws IOException {
        if (ch == '/')
    			return nonbreakingTag(readByte());
		else {
			if (matchLowerCase(ch, 'b'))
				return matchEndOfTag();
			else if (matchLowerCase(ch, 'e'))
				return matchEmphasis();
			else if (matchLowerCase(ch, 'f'))
				return matchFont();
			else if (matchLowerCase(ch, 'i'))
				return matchEndOfTag();
			else if (matchLowerCase(ch, 's'))
				return matchStrong();
			else if (matchLowerCase(ch, 't'))
				return matchTT();
			else if (ch != '>')
				eatTag();
        	}
        return false;
    }

    private boolean matchEndOfTag() {
        try {
			char ch = readByte();
			if (ch == '>')
				return true;
			eatTag();
			return false;
       	}
    	catch (IOException ioe) {
    		return true;
    		}
    }
    
	/**
    *The character "m" must follow immediately after the "e" to match.
	*/
	private boolean matchEmphasis() {
		try {
			char ch;
			if ((ch = readByte()) == '>')
				return false;
			if (!matchLowerCase(ch, 'm')) {
				eatTag();
				return false;
				}
        	}
        catch (IOException ioe) {
    		return false;
    		}
    	return matchEndOfTag();
	}

	/**
    *The sequence "ont " must follow immediately after the "f" to match.
	*/
	private boolean matchFont() {
		try {
			for (int i = 0; i < fontSuffix_.length; i++) {
				char ch;
				if (!matchLowerCase(ch = readByte(), fontSuffix_[i])) {
					if (ch != '>')
						eatTag();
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
    *The sequence "trong>" must follow immediately after the "s" to match.
	*/
	private boolean matchStrong() {
		try {
			for (int i = 0; i < strongSuffix_.length; i++) {
				char ch;
				if (!matchLowerCase(ch = readByte(), strongSuffix_[i])) {
					if (ch != '>')
						eatTag();
					return false;
					}
				}
			return true;
        	}
        catch (IOException ioe) {
    		return false;
    		}
    	}

	/**
    *The sequence "t>" must follow immediately after the "t" to match.
	*/
	private boolean matchTT() {
		try {
			char ch;
			if ((ch = readByte()) == '>')
				return false;
			if (!matchLowerCase(ch, 't')) {
				eatTag();
				return false;
				}
        	}
        catch (IOException ioe) {
    		return false;
    		}
    	return matchEndOfTag();
	}

	/**
    *This matches the tag <title> ... </title> and may start the collection
    *of data as the title of the document.
	*/
	private int matchTitleTag(char ch) throws IOException {
        if (ch == '>')
            return READING_TEXT;
        if (!matchLowerCase(ch, 'i'))
            return COLLECTING_TAG;
        for (int i = TITLE_START; i < titleSuffix_.length; i++) {
    			char nextCh = readByte();
    		    if (nextCh == '>' && i < ANGLE_LOCATION)
    		        return READING_TEXT;
    		    if (!matchLowerCase(nextCh, titleSuffix_[i]))
    		        return COLLECTING_TAG;
    			}
        return COLLECTING_TITLE;    
    	}

	/**
    *We have reached </head>, which ends the part of the document
    *with data that is useful for indexing.  It is also possible
    *that we have not yet collected the title field.  Thus, there
    *may need to be another pass after setSectionLocation.
    *</p>
	*/
	private int matchEOHTag(char ch) throws IOException {
        if (ch == '>')
            return READING_TEXT;
        if (!matchLowerCase(ch, 'h'))
            return COLLECTING_TAG;
        for (int i = 0; i < headSuffix_.length; i++) {
    			char nextCh = readByte();
    		    if (nextCh == '>' && i < HEAD_ANGLE)
    		        return READING_TEXT;
    		    if (!matchLowerCase(nextCh, headSuffix_[i]))
    		        return COLLECTING_TAG;
    			}
        throw new EOFException();
    	}

	/**
	*This is false except on </title>.  It matches to create an end
	*to title gathering.
    *</p>
	*/
	private boolean matchEndTitleTag() throws IOException {
		String hold = "<";
		char ch;
		for (int i = 0; i < titleSuffix_.length; i++) {
			hold += (ch = readByte());
			if (!matchLowerCase(ch,titleSuffix_[i])) {
				myDocContents_.appendTitle(hold);
				return false;
				}				
			}
		return true;
		}

    
	/**
	*Only ends on a --> tag.  This finds any comment, so this will cause
    *the collection state to end when enclosing within a CDATA section.
    *</p>
	*/
	private boolean matchEndComment() throws IOException {
		char ch = readByte();
		if (ch != '-')
			return false;
		while ((ch = readByte()) == '-');
		if (ch != '>')
			return false;
		return true;
        }

    /**
    * This is similar to matchEOHTag and matchTitleTag in that it
    * tries to match the tag '<meta'.
    *</p>
    *@param ch char last read from the stream
    */
    private int matchMetaTag(char ch) throws IOException {
        if (ch == '>')
            return READING_TEXT;
        if (!matchLowerCase(ch, 'e'))
            return COLLECTING_TAG;
        for (int i = 0; i < metaSuffix_.length; i++) {
            char nextCh = readByte();
            if (nextCh == '>')
                return READING_TEXT;
            if (!matchLowerCase(nextCh, metaSuffix_[i]))
                return COLLECTING_TAG;
            }
        return COLLECTING_META;
    }

    private int matchComment(char ch) throws IOException {
        if (ch == '>')
            return READING_TEXT;
        if (ch != '-')
            return COLLECTING_TAG;
        else {
            char nextCh = readByte();
            if (nextCh == '>')
                return READING_TEXT;
            if (nextCh != '-')
                return COLLECTING_TAG;
            return COLLECTING_COMMENT;
            }
    }
    
	/**
    *Convert caracter escapes to characters.  Convert upper to lowercase. 
    *@param inBuf the <code>StringBuffer</code> for the term
    *@return true if the buffer is not blank after trimming
    */
    private boolean cleanBuffer(StringBuffer inBuf) {
        CharacterResult charResult;
        int i = 0;
        int outIndex = 0;
        int length = inBuf.length();
        while (i < length) {
                if (i < (length - 3) && inBuf.charAt(i) == '&') {
                    charResult = new CharacterResult(inBuf,i+1);
                    if (charResult.isEscape()) {
                            inBuf.setCharAt(outIndex,Character.toLowerCase(charResult.getChar()));
                            i += charResult.getEscapeLength();
                        }
                    else
                        inBuf.setCharAt(outIndex,'&');
                    }
                else
                    inBuf.setCharAt(outIndex,Character.toLowerCase(inBuf.charAt(i)));
            i++;
            outIndex++;    
            }
        if (i != outIndex) {
            for (i = length; i < inBuf.length(); i++)
                inBuf.setCharAt(outIndex++,Character.toLowerCase(inBuf.charAt(i)));
            inBuf.setLength(outIndex);
        	}

    	String tHold = new String(inBuf).trim();
        return (tHold.length() > 0);
    }
    
    private int charsRead_;

    private int readAmount_;

    private int contentChars_;

    private int entrySize_;

    private StringBuffer excess_;

    private static UserEntries hTMLUserEntries_ = null;

    private static boolean checkEntries_ = true;

    public static void initSearchParse() {
        checkEntries_ = false;
    }

    private char lastContentChar_;

    private static final char[] metaSuffix_ = { 't', 'a', ' ' };

    private static final char[] fontSuffix_ = { 'o', 'n', 't', ' ' };

    private static final char[] titleSuffix_ = { '/', 't', 'i', 't', 'l', 'e',
    		'>' };

    private static final char[] headSuffix_ = { 'e', 'a', 'd', '>' };

    private static final char[] strongSuffix_ = { 't', 'r', 'o', 'n', 'g', '>' };

    private static final int TITLE_START = 3;

    private static final int ANGLE_LOCATION = TITLE_START + 3;

    private static final int HEAD_ANGLE = 3;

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
