/*
 * Turns HTML documents into indexing input in three independent passes over doc_. getToken returns
 * lowercase word tokens with tags skipped and character entities folded into plain letters through
 * appendToEntity, isAccentChar and convertChar. breakIntoRecords cuts the document into
 * byte-offset records, either as one whole record or one per paragraph split at the exact tags
 * "<p>" or "<P>". getContents gathers the title, the first heading, the body text and meta
 * name/value pairs into a DocContents, and with a Fields object it also fills fieldVector_. The
 * passes share the tag and text flags mTag_, mText_, tag_ and text_; breakIntoRecords and both
 * getArray variants clear tag_ first, while getToken carries every flag from one call to the next.
 */
package itm.nr.parse;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.DocContents;
import itm.nr.util.Fields;
import itm.nr.util.NRUtilities;
import itm.nr.util.Record;
import itm.nr.util.ServerProperties;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class is for parsing HTML documents. It takes the input and returns word
 * tokens from the document. These words have been filtered for HTML entities.
 * This class handles 2 special HTML fields called TITLE and the other called
 * HEADING. This class can break the document into records by paragraphs. This
 * class will also look for fields in the document so that when searching you
 * may specify the search to search a particular field rather than the entire
 * document.
 * 
 * If there is a user entries file for this parser then the HTMLParser will
 * look for the meta entries named in it. The configuration file must be named
 * HTML
 * 
 */
public class HTMLParser extends GenericParser implements KParser
{

	/**
	 * to allow super() to get a null object pointer.
	 */
	public HTMLParser()
	{
		// Passes a null Fields object, so getContents later takes the getArray() path, which
		// writes no field vector entries.
		this( null );
	}

	/**
	 * This creates an HTMLParser with the fields object INPUT. The fields
	 * object will indicate which words in the document indicate meaningful
	 * fields
	 * 
	 * @param input
	 *            the field object to use
	 */
	public HTMLParser( Fields input )
	{
		// The fields object goes to GenericParser; getContents reads it back through fieldsObject_
		// to choose which getArray variant runs.
		super( input );
		if ( checkEntries_ )
			try
			{
				// checkEntries_ is static and is cleared before loading, so only the first
				// HTMLParser ever built tries to load the entries. If that load throws,
				// hTMLUserEntries_ stays null for every later instance, and the meta code then
				// skips all user entry matching and UDMVE storage.
				checkEntries_ = false;
				// The entries file is looked up under the path of the inverting database and is
				// named HTML; its match method later maps meta names to UDMVE slots.
				hTMLUserEntries_ = new UserEntries( DatabaseCatalog.getPath(DatabaseCatalog.getInvertingDatabase()), "HTML" );
			}
			catch ( FileNotFoundException fnfe )
			{
			}
			catch ( IOException ioe )
			{
			}
	}

	/**
	 * Get a token from the document. These tokens are stored in a
	 * StringBuffers. We must account for HTML characters to ensure what we are
	 * returning are actually tokens.
	 * 
	 * @return a StringBuffer having a token
	 * @exception EOFException
	 *                if the end of document is encountered
	 */
	@Override
    public StringBuffer getToken() throws IOException, EOFException
	{
		// token_ is cleared and reused on every call, so a caller that keeps the returned buffer
		// sees it change on the next call. When countChar_ has already reached size_, the empty
		// buffer returned here marks the end of the document.
		token_.setLength( 0 );
		isEntity_ = false;
		if ( countChar_  >= size_ )
		{
			return token_;
		}
		// Counts the characters collected in tempEnt_ for the current entity: at most three digits
		// for a numeric entity, or at most six letters for a named one.
		int isEntCount = 0;
		 // lookAhead1_ holds the character waiting to be appended to the token and lookAhead2_ the
		 // one just read. They are static, so every HTMLParser instance shares them and they are
		 // reset at the start of each call.
		 lookAhead1_ = ' ';
		 lookAhead2_ = ' ';
 		// mEntity is true right after '&', before it is known whether a '#' or a letter follows;
 		// isEntity_ is true once an entity body is being collected.
 		boolean mEntity = false;
		tempEnt_.setLength( 0 );
		// This outer loop skips tags and entity prefixes until it finds the first character of a
		// word, then hands over to the inner text loop. That inner loop normally returns the
		// finished token.
		while ( countChar_ < size_ )
		{
			// Every byte is lowercased, and countChar_ counts consumed bytes against size_, so it
			// stays in step with doc_ only while all reads go through this method.
			currentChar_ = Character.toLowerCase( doc_.readByte() );
			countChar_++;
			// A ';' ends an open entity. The collected text in tempEnt_ is turned into one
			// character, which then goes through the normal checks below as if it had been read
			// directly.
			if ( isEntity_ && currentChar_ == ';' )
			{
				isEntity_ = false;
				mEntity = false;
				lookAhead1_ = ' ';
				// A leading letter means a named entity collected by appendToEntity; otherwise
				// tempEnt_ holds up to three digits from a numeric entity.
				if (NRUtilities.isAlpha( tempEnt_.charAt( 0 ) ))
				{
					currentChar_ = isAccentChar( tempEnt_ );
				} else
				{
					// For example, "&#65;" collects "65", giving 65. The step below shifts it to
					// 97, and convertChar keeps 97 because it lies between '`' and '{', so the
					// token gets 'a'.
					currentChar_ = (char) Integer.parseInt( tempEnt_.toString() );
					// A numeric entity that yields a space is left as is, so it separates words
					// like a real space.
					if ( currentChar_ != ' ' )
					{
						// Shifts values in the two listed uppercase ranges by 32. For example, 200
						// becomes 232, and convertChar then maps 232 to 'e' through its 231 to 236
						// range.
						if ( 191 < currentChar_ && currentChar_ <  223 )   // convert upper to lower case
						{
							currentChar_ +=  32;
						} else if ( 64 < currentChar_ && currentChar_ <  91 )   // convert upper to lower case
						{
							currentChar_ +=  32;
						}
						// convertChar returns 0 for anything it cannot map, such as 45. In that
						// case lookAhead1_ keeps its previous value instead of taking the 0.
						currentChar_ = convertChar( currentChar_ );   // convert nonalpha to lower case acsii
						if ( currentChar_ != 0 )
						{
							lookAhead1_ = currentChar_;   // keep the converted char for the token
						}
					} 
				}
				// Clears the entity buffer and its count so the next '&' starts fresh.
				tempEnt_.setLength( 0 );
				isEntCount = 0;
			}
			// '&' may start an entity; the decision waits for the next character, so nothing is
			// added to the token yet.
			if ( currentChar_ == '&' )   // found ampersand 
			{
				mEntity = true;
				isEntity_ = false;
				continue;
			} else if ( mEntity && currentChar_ == '#' )   // found pound sign
			{
				// '#' directly after '&' switches to collecting the digits of a numeric entity.
				mEntity = false;
				isEntity_ = true;
				continue;
			} else if ( isEntity_ && NRUtilities.isDigit( currentChar_ ) )
			{
				 // A fourth digit abandons the entity, for example in "&#1234;". The buffer is
				 // dropped, the digits read so far are lost, and the later ';' is treated as an
				 // ordinary character.
				 if ( isEntCount >= 3 )   // entities can be no greater than three numeric digits
				{
					isEntity_ = false;
					mEntity = false;
					tempEnt_.setLength( 0 );
					isEntCount = 0;
					continue;
				}
				tempEnt_.append( currentChar_ );
				isEntCount++;
				continue;
			} else if (NRUtilities.isAlpha( currentChar_ ))   // build word for entities
			{
				// Letters right after '&', or inside an entity already being collected, build a
				// named entity instead of going into the token.
				if ( isEntity_ || mEntity )
				{
					mEntity = false;
					// appendToEntity returns 0 when a seventh letter arrives, having already
					// cleared isEntity_ and the buffer. In that case isEntity_ is not set again
					// here.
					isEntCount = appendToEntity( isEntCount, currentChar_ );
					if ( isEntCount != 0 )
					{
						isEntity_ = true;
					}
					continue;
				}
			} else if ( mEntity ) // not digit and not alpha after ampersand 
								  // must reset mEntity
			{
				// Any other character after '&' means there was no entity, so both entity flags
				// drop and the character is processed normally.
				mEntity = false;
				isEntity_ = false;
			}

			// 	 We should now have a candidate tag to test.
			if ( currentChar_ == '<' )
			{
				// lastByte_ is '<' when the previous call ended its token on a '<'. A second '<'
				// now only renews the tag candidate and clears lastByte_.
				if ( lastByte_ == '<' )
				{
					mTag_ = true;
					tag_ = false;
					lookAhead1_ = currentChar_;
					mText_ = true;
					text_ = false;
					lastByte_ = 0;
					continue;
				} else if ( mTag_ || lookAhead1_ == ' ' )
				{
					// A '<' counts as a possible tag start when a tag candidate is already open or
					// the pending character is a space. It is recorded in lookAhead1_ so that
					// tagTest can see it on the next character.
					mTag_ = true;
					tag_ = false;
					lookAhead1_ = currentChar_;
					mText_ = true;
					text_ = false;
					continue;
				}
			}
			// Inside a confirmed tag every character is discarded until '>' ends the tag and
			// returns the state to text.
			if ( tag_ )   // we don't want tags to be returned as tokens
			{
				if ( currentChar_ == '>' )
				{
					mTag_ = true;
					tag_ = false;
					// lookAhead1_ becomes 0 rather than '<', so the first character after '>'
					// cannot pass tagTest through its "last was '<'" test.
					lookAhead1_ = 0;
					mText_ = true;
					text_ = false;
				}
				continue;
			}
			// at this point the current character isn't html
			if (tagTest( lookAhead1_, currentChar_ ))
			{
				// The character after '<' is '/', '!' or a letter, so this is a real tag and its
				// body will be skipped.
				mTag_ = false;
				tag_ = true;
				mText_ = false;
				text_ = false;
				continue;
			} else if (tagTest( lastByte_, currentChar_ ))
			{
				// The '<' that ended the previous token was kept in lastByte_ across calls. This
				// is how a tag that starts right after a word is still recognised.
				mTag_ = false;
				tag_ = true;
				mText_ = false;
				text_ = false;
				lastByte_ = 0;
				continue;
			}
			// A letter or digit becomes the pending first character of the word; any other
			// character leaves the previous pending one in place.
			if (NRUtilities.isAlnum( currentChar_ ))
				lookAhead1_ = currentChar_;
			if ( currentChar_ == '&' )
			{
				mEntity = true;
				isEntity_ = false;
				if ( mText_ || text_ )
				{
					lookAhead1_ = currentChar_;
				}
			}
			// this code block is for when we encounter text
			mTag_ = false;
			// From here the parser is in text state. lastByte_ is cleared so a '<' from an earlier
			// call cannot confirm a later tag.
			mText_ = false;
			text_ = true;
			lastByte_ = 0;
			// Each pass reads one character into lookAhead2_ and appends the pending lookAhead1_,
			// so the token is always built one character behind the read. The loop also ends at
			// the end of the document, leaving the last character for the step after both loops.
			while ( text_ && countChar_ < size_ )
			{
				currentChar_ = Character.toLowerCase( doc_.readByte() );
				countChar_++;
				// Closes an entity inside a word. A named entity that yields a letter replaces a
				// pending '&' if there is one, otherwise it becomes the next character. For
				// example, "caf&eacute; " yields the token "cafe".
				if ( isEntity_ && currentChar_ == ';' )
				{
					isEntity_ = false;
					mEntity = false;
					if (NRUtilities.isAlpha( tempEnt_.charAt( 0 ) ))
					{
						currentChar_ = isAccentChar( tempEnt_ );
						if (NRUtilities.isAlpha( currentChar_ ))
						{
							tempEnt_.setLength( 0 );
							isEntCount = 0;
							if ( lookAhead1_ == '&' )
							{
								lookAhead1_ = currentChar_;
							}
							else 
							{
								lookAhead2_ = currentChar_;   // keep the converted char for the token
							}
						}
					} else  
					{
						// A numeric entity inside a word is case-shifted and mapped by convertChar
						// exactly as in the outer loop.
						currentChar_ = (char) Integer.parseInt( tempEnt_.toString() );
						if ( currentChar_ != ' ' )
						{
							if ( 191 < currentChar_ && currentChar_ < 223 )   // convert upper to lower case
							{
								currentChar_ +=  32;
							} else if ( 64 < currentChar_ && currentChar_ <  91 )   // convert upper to lower case
							{
								currentChar_ +=  32;
							}
							currentChar_ = convertChar( currentChar_ );   // convert nonalpha to lower case acsii
							// An unmappable value is dropped and the next byte is read, so it
							// neither ends nor extends the word.
							if ( currentChar_ == 0 )
							{
								continue;
							}
							lookAhead2_ = currentChar_;   // keep the converted char for the token
						} 
						tempEnt_.setLength( 0 );
						isEntCount = 0;
					}
				}
				// Inside a word, '&' again defers its decision to the next character.
				if ( currentChar_ == '&' )
				{
					mEntity = true;
					isEntity_ = false;
					continue;
				} else if ( text_ && mEntity && currentChar_ == '#' )
				{
					mEntity = false;
					isEntity_ = true;
					continue;
				} else if ( isEntity_ )   // in an entity
				{
					// Digits extend a numeric entity, with the same three-digit cap as the outer
					// loop.
					if ( NRUtilities.isDigit( currentChar_ ) )
					{
						 if ( isEntCount >= 3 )   // entities can be no greater than three numberic digits
						{
							isEntity_ = false;
							mEntity = false;
							tempEnt_.setLength( 0 );
							isEntCount = 0;
							continue;
						}
						tempEnt_.append( currentChar_ );
						isEntCount++;
						continue;
					} else if (NRUtilities.isAlpha( currentChar_ ))   // build word for entities
					{
						// Letters extend a named entity. When appendToEntity hits its six-letter
						// cap, it clears isEntity_ and this letter is lost.
						mEntity = false;
						isEntCount = appendToEntity( isEntCount, currentChar_ );
						continue;
					}
				} else if ( mEntity && NRUtilities.isAlpha( currentChar_ ) )
				{
					// A letter straight after '&' starts a named entity; isEntity_ is set only if
					// appendToEntity accepted the letter.
					mEntity = false;
					isEntCount = appendToEntity( isEntCount, currentChar_ );
					if ( isEntCount != 0 )
					{
						isEntity_ = true;
					}
					continue;
				}
				// Every character that reaches this point, including punctuation, becomes
				// lookAhead2_. Only a space or '<' ends the word, so a word like "a-b" stays in
				// one token.
				lookAhead2_ = currentChar_;
				// A '<' ends the word and puts the parser back into tag-candidate state. lastByte_
				// keeps the '<' so the next call can confirm a tag from its first character.
				if ( currentChar_ == '<' )   // found the start of a tag 
				{
					mTag_ = true;
					mText_ = true;
					text_ = false;
					lastByte_ = currentChar_;
					if (NRUtilities.isAlnum( lookAhead1_ ))
					{
						// A token over 59 characters is returned at once, and the document is
						// skipped up to and including the next space. countChar_ is advanced for
						// every skipped byte to stay in step with doc_.
						if ( token_.length() > 59 ) // let's not get too long words
						{
							while( doc_.readByte() != ' ' )
							{
								countChar_++;
							}
							countChar_++;
							return token_;
						}
						token_.append( lookAhead1_ );
						return token_;
					} else if ( token_.length() > 0 )
					{
						// The pending character is not a letter or digit, so the token ends
						// without it; an empty token goes on to the outer loop.
						return token_;	 
					}
				} else if ( lookAhead2_ != ' ' ) // still inside a word
				{
					// Past 59 characters, the rest of a long word is read but not appended.
					if ( token_.length() > 59 ) // let's not get too long words
					{
						continue;
					}
					// Appends the pending character and shifts the new one into the pending slot.
					token_.append( lookAhead1_ );
					lookAhead1_ = lookAhead2_;
				} else
				{
					if ( token_.length() > 59 ) // let's not get too long words
					{
						continue;
					}
					// A space after the word appends the last pending character and returns. For
					// example, "cat dog" returns "cat" here, and "dog" comes on the next call.
					token_.append( lookAhead1_ );
					return token_;
				}
			}
		}
		// The document ended inside a word, so the character still held in lookAhead2_ is added if
		// it is a letter or digit. For "cat" at the very end, the inner loop stops holding 't',
		// and it is appended here to give "cat".
		if ( token_.length() <= 59 && NRUtilities.isAlnum( lookAhead2_ ) ) // let's not get too long words
		{
			token_.append( lookAhead2_ );
		} 
		return token_;
	}

	/**
	 * This appends to the string of characters found for the current entity.
	 * 
	 * @param count
	 *            the number of characters currently in the entity
	 * @param current
	 *            the current character being added
	 * @return the new length of characters in the entity
	 */
	private int appendToEntity( int count, char current )
	{
		// A named entity may hold at most six letters, enough for names such as "aacute". A
		// seventh letter abandons the entity, empties the buffer and returns 0, and the callers
		// use that 0 to leave entity mode.
		if ( count >= 6 )   // an accent char entity no longer than 6 characters
		{
			isEntity_ = false;
			tempEnt_.setLength( 0 );
			return 0;
		}
		try
		{
			tempEnt_.append( current );
		} catch ( Exception e )
		{
		}
		// Returns the new letter count, which the callers store back into isEntCount.
		return ++count;
	}

	/**
	 * test to see if it is the start of an HTML tag
	 * 
	 * @param last
	 *            the last byte previously read
	 * @param current
	 *            the current byte
	 * @return returns true if it is a tag character
	 */
	private boolean tagTest( char last, char current )
	{
		// A tag needs '/', '!' or a letter after '<', and either the '<' is the last character
		// seen or a tag candidate is open outside text mode. For example, "<b" becomes a tag,
		// while "a<3" fails on the digit, so the '<' and '3' are treated as text.
		if ( ( ( current == '/' ) || ( current == '!' ) || (NRUtilities.isAlpha( current )) ) && ( ( !mText_ && mTag_ ) || ( last == '<' ) ) )
			return true;
		return false;
	}

	/**
	 * This is method is overrode from its parent.
	 * 
	 * @see GenericParser#breakIntoRecords(int, RecordList)
	 */
	@Override
    public void breakIntoRecords( int fileType, RecordList recList )
			throws IOException, EOFException
	{
		// tag_ is cleared because readNextByte sets and clears it, and validContent counts only
		// letters and digits read outside a tag.
		tag_ = false;
		Record oRecord = new Record();
		// File types 2 and 3 give one record, type 1 gives one record per paragraph, and any other
		// value adds no record at all.
		switch ( fileType )
		{
		case 2:
		case 3:
			// the whole document is one record
			oRecord.sectionOffset_ = 0;
			// The single record starts at offset 0 and spans the whole document size.
			oRecord.size = doc_.getDocumentSize();
			recList.addRecord( oRecord );
			break;
		case 1:
			// one record per paragraph
            boolean inParagraph = false;
			// The starting value 32 is replaced before use: lastRecordSize is set to 0 below, and
			// currentRecordSize is only read after a split.
			int currentRecordSize = 32;
			int totalBytesRead = 0;
			int lastRecordSize = 32;
            char lastByte = ' ';
			boolean validContent = false;
			try
			{
				// The first byte is read on its own so that the starting offset can be taken. A
				// read failure here, including end of file, returns without adding any record.
				lastByte = readNextByte();
			} catch ( IOException ie )
			{
				return;
			}
			// The position has already moved past the first byte, so one is subtracted to point at
			// where that byte sits.
			oRecord.sectionOffset_ = doc_.getPosition() - 1;
			oRecord.size = 0;
			// Byte counts are relative to the first byte read, so each record size is the
			// difference between two running totals.
			lastRecordSize = totalBytesRead;
			totalBytesRead++;
			// Only letters and digits read outside a tag make a paragraph worth a record; one made
			// only of tags and punctuation is merged into the next.
			if ( !tag_ && NRUtilities.isAlnum( lastByte ) )
			{
				validContent = true;
			}
			// This loop runs until a read throws. EOFException is an IOException, so reaching the
			// end of the document leaves the loop through one of the catch blocks.
			while ( true )
			{
				if ( lastByte == '<' )
				{
					try
					{
						lastByte = readNextByte();
					} catch ( IOException ie )
					{
						break;
					}
					totalBytesRead++;
					if ( !tag_ && NRUtilities.isAlnum( lastByte ) )
					{
						validContent = true;
					}
					// Only the exact sequence "<p>" or "<P>" splits a paragraph; a paragraph tag
					// with attributes, such as "<p class=x>", does not match.
					if ( lastByte == 'p' || lastByte == 'P' )
					{
						try
						{
							lastByte = readNextByte();
						} catch ( IOException ie )
						{
							break;
						}
						totalBytesRead++;
						if ( !tag_ && NRUtilities.isAlnum( lastByte ) )
						{
							validContent = true;
						}
						if ( lastByte == '>' )
						{
							// For example, in "ab<p>cd" the '>' is the fifth byte, so the first
							// record has size 5 - 0 = 5. The final record then has size 7 - 5 = 2.
							// Since 'p' is read inside the tag, it does not count as content.
							if ( validContent )
							{
								currentRecordSize = totalBytesRead;
								oRecord.size = currentRecordSize - lastRecordSize;
								recList.addRecord( oRecord );
								lastRecordSize = currentRecordSize;
								// The next record starts at the current position, just after the
								// '>'.
								oRecord.sectionOffset_ = doc_.getPosition();
								inParagraph = false;
								validContent = false;
							}
							try
							{
								// The byte after the split is read and checked here, and the loop
								// restarts with it, so a '<' right after "<p>" is tested as a new
								// tag start.
								lastByte = readNextByte();
							} catch ( IOException ie )
							{
								break;
							}
							totalBytesRead++;
							if ( !tag_ && NRUtilities.isAlnum( lastByte ) )
							{
								validContent = true;
							}
							continue;
						}
					}
				}
				try
				{
					lastByte = readNextByte();
				} catch ( IOException ie )
				{
					break;
				}
				totalBytesRead++;
				if ( !tag_ && NRUtilities.isAlnum( lastByte ) )
				{
					validContent = true;
				}
			}
			// at the end of the document the last paragraph is a record too
			if ( validContent )
			{
				// The bytes after the last split become the final record, but only if they held
				// real content.
				oRecord.size = totalBytesRead - lastRecordSize;
				recList.addRecord( oRecord );
			}
		}
	}

	/**
	 * update the current tag state and return the most recent byte
	 * 
	 * @return the next byte in the document
	 */
	private char readNextByte() throws IOException
	{
		// Keeps tag_ in step with the bytes read: '<' enters a tag and '>' leaves it, so the byte
		// after '>' is again treated as content.
		char lastByte = doc_.readByte();
		if ( lastByte == '<' )
		{
			tag_ = true;
		} else if ( lastByte == '>' )
		{
			tag_ = false;
		}
		return lastByte;
	}

	/**
	 * This is method is overrode from its parent.
	 * 
	 * @see GenericParser#getContents()
	 */
	@Override
    public DocContents getContents() throws IOException, EOFException
	{
		// The same DocContents object is cleared and refilled on every call, so an earlier result
		// changes once getContents runs again.
		myDocContents_.clear();
		if ( fieldsObject_ == null )
			getArray();
		else
		{
			// fieldVector_ is emptied so the meta fields of the previous document are not carried
			// over.
			fieldVector_.removeAllElements();
			getArray( fieldsObject_ );
		}
		return myDocContents_;
	}

	/**
	 * This is a helper method to find the meta titles, headings and fields of
	 * an HTML document.
	 * 
	 * @param INPUT
	 *            the field object to use
	 */
	private void getArray( Fields INPUT ) throws IOException
	{
 		// -------------declarations
		int temp1int = 0;
 		// temp[0] holds the character waiting to be written and temp[1] the one just read, so text
 		// is written one character behind the read, as in getToken.
 		char[] temp = 
		{ '\0', '\0' };
		char ch = ' ';
		// temp10char holds a '<' that the text loop consumed, so the meta, heading and title
		// matchers can still pair it with the first letter read by the outer loop.
		char temp10char = ' ';
		tag_ = false;
		boolean mEntity = false;
		// Holds the partial match of "</title>", which is eight characters; the opening "<title"
		// is matched in the same buffer.
		char[] title = new char[8];
		int numTitleBytes = 0;
		boolean titleDone = false;
		boolean begTitle = false;
		boolean title_content = false;
		boolean endTitle = false;
		// Holds partial matches of "<h" or "</h" before the digit that completes a heading tag.
		char[] heading = new char[4];
		char[] meta = new char[5];
		int numHeadingBytes = 0;
		int numMetaBytes = 0;
		boolean heading_content = false;
		// quoteCount becomes true once "<meta" has matched, and it stays true until that meta
		// tag's quoted values have been handled.
		boolean quoteCount = false;
		boolean doneHeading = false;
		// The UDMVE slot returned by the user entries for the current meta name. A negative value
		// means the name has no slot, and nothing is stored for it.
		int contentsArrayIndex = 0;
		// Counts the double quotes seen in the current meta tag. Values 1 to 3 pick the readMeta
		// step for the name, the gap before the value, and the value itself.
		int doubleQuoteCount = 0;
		int numContentBytes = 0;
		boolean inMetaString = false;
		// Counts the non-space characters read by the text loop outside the title. Both loops stop
		// when it reaches contentLength_ - 1, which limits how much text is collected.
		int numReturnedChars = 0;

		// -------------parsing
		while ( numReturnedChars < contentLength_ - 1 )
		{
 			// An EOFException ends the scan. Whatever was already stored in myDocContents_ and
 			// fieldVector_ is kept.
 			try
			{
				ch = doc_.readByte();
			} catch ( EOFException eofe )
			{
				break;
			}
			//begin meta block----------------------------------
			if ( !heading_content && !title_content && quoteCount )
			{
				// A quote seen here advances doubleQuoteCount by one, and each branch gives up on
				// the meta tag once numContentBytes reaches 50. A fifth quote in case 4 closes the
				// meta tag.
				if ( ch == '\"' )
				{
					switch ( doubleQuoteCount )
					{
					case 0:
						if ( numContentBytes < 50 )
						{
							doubleQuoteCount++;
							numContentBytes++;
						} else
						{
							doubleQuoteCount = 0;
							numContentBytes = 0;
							quoteCount = false;
						}
						continue;
					case 1:
						if ( numContentBytes < 50 )
						{
							doubleQuoteCount++;
							numContentBytes++;
						} else
						{
							doubleQuoteCount = 0;
							numContentBytes = 0;
							quoteCount = false;
						}
						continue;
					case 2:
						if ( numContentBytes < 50 )
						{
							doubleQuoteCount++;
							numContentBytes++;
						} else
						{
							doubleQuoteCount = 0;
							numContentBytes = 0;
						}
						continue;
					case 3:
						if ( numContentBytes < 50 )
						{
							doubleQuoteCount++;
							numContentBytes++;
						} else
						{
							doubleQuoteCount = 0;
							numContentBytes = 0;
						}
						continue;
					case 4:
						if ( numContentBytes < 50 )
						{
							doubleQuoteCount = 0;
							numContentBytes++;
							quoteCount = false;
						} else
						{
							doubleQuoteCount = 0;
							numContentBytes = 0;
						}
						continue;
					default:
						doubleQuoteCount = 0;
						numContentBytes = 0;
						quoteCount = false;
						continue;
					}
				}
				// The name and value buffers are new for each character handled inside a meta tag,
				// so nothing carries over from one meta tag to the next.
				StringBuffer LocalTempStringBuffer_ = new StringBuffer();
				StringBuffer LocalTempContentsStringBuffer_ = new StringBuffer();
 
				// The cases fall through on purpose. Case 1 reads the name up to its closing
				// quote, case 2 skips to the value's opening quote, and case 3 reads the value,
				// all in one pass. For example, name="author" content="bob" stores "bob" under the
				// field number for "author".
				readMeta:
				{
					switch ( doubleQuoteCount )
					{
					case 0:
						// Before the first quote, every character of the meta tag is skipped.
						continue;
	 
					case 1:
						if ( numContentBytes < 50 )
						{
							LocalTempStringBuffer_.append( ch );
							while ( ch != '\"' )
							{
								try
								{
									ch = Character.toLowerCase( doc_.readByte() );
								} catch ( EOFException e )
								{
									break;
								}
								if ( ch == '\"' )
									break;
								LocalTempStringBuffer_.append( ch );
							}
							// The name's closing quote has been consumed, so the count moves past
							// it before falling into case 2.
							doubleQuoteCount++;
	 						if ( hTMLUserEntries_ != null )
							{
								// Finds the UDMVE slot for this meta name; a negative result
								// leaves the value out of the UDMVE slots.
								contentsArrayIndex = hTMLUserEntries_.match( LocalTempStringBuffer_.toString() );
							}
	 					} else
						{
							doubleQuoteCount = 0;
							numContentBytes = 0;
							quoteCount = false;
							break readMeta;
						}
	 
					// Skips the text between the name and the value, for example " content=", up
					// to and including the value's opening quote.
					case 2:
						if ( numContentBytes < 50 )
						{
							while ( true )
							{
								try
								{
									ch = Character.toLowerCase( doc_.readByte() );
								} catch ( EOFException e )
								{
									break;
								}
								if ( ch == '\"' )
									break;
							}
							doubleQuoteCount++;
						} else
						{
							doubleQuoteCount = 0;
							numContentBytes = 0;
							quoteCount = false;
							break readMeta;
						}
	 
					case 3:
						if ( numContentBytes < 50 )
						{
							LocalTempContentsStringBuffer_.setLength( 0 );
							// At this point ch is the opening quote, which is not a letter or
							// digit, so the value buffer starts empty.
							if (NRUtilities.isAlnum( ch ))
								LocalTempContentsStringBuffer_.append( ch );
							// Reads the value up to its closing quote, but at most 1000
							// characters.
							for ( int k = 0; 1000 > k; k++ )
							{
								try
								{
									ch = Character.toLowerCase( doc_.readByte() );
								} catch ( EOFException e )
								{
									break;
								}
								if ( ch == '\"' )
									break;
								LocalTempContentsStringBuffer_.append( ch );
							}
							// Only the copy stored as a UDMVE is cut to
							// ServerProperties.getUDMVELength(); the field vector gets the full
							// value.
							StringBuffer TempUDMVEStringBuffer = new StringBuffer( LocalTempContentsStringBuffer_.toString() );
							if ( LocalTempContentsStringBuffer_.length() > ServerProperties.getUDMVELength() )
								TempUDMVEStringBuffer.setLength( ServerProperties.getUDMVELength() );
							if ( contentsArrayIndex >= 0 )
								if ( hTMLUserEntries_ != null )
									myDocContents_.setUDMVE( contentsArrayIndex, TempUDMVEStringBuffer.toString() );
							// An empty value creates no field entry and ends this meta tag.
							if ( LocalTempContentsStringBuffer_.length() == 0 ) //  dont make a record for content lenght 0
							{
								doubleQuoteCount = 0;
								numContentBytes = 0;
								quoteCount = false;
								break readMeta;
							}
							if ( ServerProperties.fieldsAreContent() )
							{ // fields are made contents
								StringBuffer templateStringBuffer = new StringBuffer( LocalTempContentsStringBuffer_.toString() );
								// When fields also count as contents, a second copy of the value
								// is added under field id 1.
								templateStringBuffer.insert( 0, (char) 1 ); //   field id 1 is used for contents
								fieldVector_.addElement( templateStringBuffer );
							}
							// Each field entry starts with one character holding the field number
							// from INPUT for this meta name, followed by the value.
							LocalTempContentsStringBuffer_.insert( 0, (char) INPUT.fieldNumber( LocalTempStringBuffer_.toString() ) );
							fieldVector_.addElement( LocalTempContentsStringBuffer_ );
						} else
						{
							doubleQuoteCount = 0;
							numContentBytes = 0;
							break readMeta;
						}
	 
					// Reached by falling through from case 3. The code after the switch then
					// resets all meta state, so each meta tag yields at most one name/value pair.
					default:
						doubleQuoteCount++;
					}
					doubleQuoteCount = 0;
					numContentBytes = 0;
					quoteCount = false;
					continue;
				}
				// Reached only through break readMeta, when a meta tag is abandoned partway
				// through.
				fieldVector_.trimToSize();
			}
 			// end meta block-----------------------------------
			// start meta begin tag search----------------------
			if ((!heading_content && !title_content && !quoteCount) && ch == '<'
				 || (!heading_content && !title_content && !quoteCount) && (NRUtilities.isAlnum( ch )))
			{
				// Matches "<meta" one character per pass through the outer loop; any mismatch
				// empties the buffer and starts again.
				switch ( numMetaBytes )
				{
				case 0:
					// The '<' may come either from this character or from temp10char, when the
					// text loop consumed it just before the 'm'.
					if ( ch == '<' || ( temp10char ==  '<' && ( ch == 'm' || ch == 'M' ) ) )
					{
						if ( ch == '<' )
						{
							meta[numMetaBytes] = ch;
							numMetaBytes++;
						}
						if ( temp10char ==  '<' && ( ch == 'm' || ch == 'M' ) )
						{
							meta[numMetaBytes] = temp10char;
							temp10char =  0;
							numMetaBytes++;
							meta[numMetaBytes] = ch;
							numMetaBytes++;
							mTag_ = false;
							tag_ = true;
							mText_ = false;
							text_ = false;
							continue;
						}
						break;
					}
					// Any other character clears the partial match.
					for ( int j = 0; j <= numMetaBytes; j++ )
						meta[j] =  0;
					numMetaBytes = 0;
					break;
 
				case 1:
					if ( meta[0] == '<' && ( ch == 'm' || ch == 'M' ) )
					{
						meta[numMetaBytes] = ch;
						numMetaBytes++;
						mTag_ = false;
						tag_ = true;
						mText_ = false;
						text_ = false;
						continue;
					}
					for ( int j = 0; j <= numMetaBytes; j++ )
						meta[j] =  0;
					numMetaBytes = 0;
					break;
 
				case 2:
					// The rest of the word must keep the case of the 'm', so "<meta" and "<META"
					// match but "<Meta" does not.
					if ( ( meta[0] == '<' && meta[1] == 'm' && ch == 'e' ) || ( meta[0] == '<' && meta[1] == 'M' && ch == 'E' ) )
					{
						meta[numMetaBytes] = ch;
						numMetaBytes++;
						continue;
					}
					for ( int j = 0; j <= numMetaBytes; j++ )
						meta[j] =  0;
					numMetaBytes = 0;
					break;
 
				case 3:
					if ( ( meta[0] == '<' && meta[1] == 'm' && meta[2] == 'e' && ch == 't' ) || ( meta[0] == '<' && meta[1] == 'M' && meta[2] == 'E' && ch == 'T' ) )
					{
						meta[numMetaBytes] = ch;
						numMetaBytes++;
						continue;
					}
					for ( int j = 0; j <= numMetaBytes; j++ )
						meta[j] =  0;
					numMetaBytes = 0;
					break;
 
				case 4:
					if ( ( meta[0] == '<' && meta[1] == 'm' && meta[2] == 'e' && meta[3] == 't' && ch == 'a' ) || ( meta[0] == '<' && meta[1] == 'M' && meta[2] == 'E' && meta[3] == 'T' && ch == 'A' ) )
					{
						// After "<meta" the next passes go through the meta block above until the
						// quotes are handled.
						for ( int j = 0; j <= numMetaBytes; j++ )
							meta[j] =  0;
						numMetaBytes = 0;
						quoteCount = true;
						continue;
					}
					for ( int j = 0; j <= numMetaBytes; j++ )
						meta[j] =  0;
					numMetaBytes = 0;
					break;
				}
			}
			// end meta begin tag serch---------------------
			if ( !heading_content && !title_content && quoteCount )
			{
				int i = 0;
				while ( numReturnedChars < contentLength_ - 1 && i < 50 )
				{
					try
					{
						ch = Character.toLowerCase( doc_.readByte() );
					} catch ( EOFException e )
					{
						break;
					}
				}
			}
			
 			//begin h1 to h6 block-----------------------------------
 			if ( !doneHeading && heading_content && !title_content )
			{
				// Watches for "</h" followed by a digit to end the heading. After that,
				// doneHeading stays set, so only the first heading of the document is recorded.
				switch ( numHeadingBytes )
				{
					case 0:
						if ( ch == '<' )
						{
							heading[numHeadingBytes] = ch;
							numHeadingBytes++;
						}
						if ( temp10char ==  '<' && ch == '/' )
						{
							heading[numHeadingBytes] = temp10char;
							numHeadingBytes++;
							heading[numHeadingBytes] = ch;
							numHeadingBytes++;
						}
						break;
					case 1:
						if ( heading[0] == '<' && ch == '/' )
						{
							heading[numHeadingBytes] = ch;
							numHeadingBytes++;
							break;
						} else
						{
							for ( int j = 0; j <= numHeadingBytes; j++ )
								heading[j] =  0;
							numHeadingBytes = 0;
							break;
						}
					case 2:
						if ( ( heading[0] == '<' && heading[1] == '/' && ch == 'h' ) || ( heading[0] == '<' && heading[1] == '/' && ch == 'H' ) )
						{
							heading[numHeadingBytes] = ch;
							numHeadingBytes++;
							break;
						} else
						{
							for ( int j = 0; j <= numHeadingBytes; j++ )
								heading[j] =  0;
							numHeadingBytes = 0;
							break;
						}
 
					case 3:
						if ( ( heading[0] == '<' && heading[1] == '/' && heading[2] == 'h' && NRUtilities.isDigit( ch ) ) || ( heading[0] == '<' && heading[1] == '/' && heading[2] == 'H' && NRUtilities.isDigit( ch ) ) )
						{
							for ( int j = 0; j <= numHeadingBytes; j++ )
								heading[j] =  0;
							numHeadingBytes = 0;
							// Heading collection stops here, and no later heading tag is looked
							// for.
							heading_content = false;
							doneHeading = true;
						} else
						{
							for ( int j = 0; j <= numHeadingBytes; j++ )
								heading[j] =  0;
							numHeadingBytes = 0;
						}
						break;
				}
			}
 			// start a heading field tag search --------------------
 			if ( !doneHeading && !heading_content && !title_content )
			{
				// Watches for "<h" followed by a digit, such as "<h1", which starts the heading.
				switch ( numHeadingBytes )
				{
				case 0:
					if ( ch == '<' )
					{
						heading[numHeadingBytes] = ch;
						numHeadingBytes++;
					}
					if ( ( temp10char ==  '<' && ch == 'h' ) || ( temp10char ==  '<' && ch == 'H' ) )
					{
						heading[numHeadingBytes] = temp10char;
						numHeadingBytes++;
						heading[numHeadingBytes] = ch;
						numHeadingBytes++;
					}
					break;
				case 1:
					if ( ( heading[0] == '<' && ch == 'h' ) || ( heading[0] == '<' && ch == 'H' ) )
					{
						heading[numHeadingBytes] = ch;
						numHeadingBytes++;
					} else
					{
						for ( int j = 0; j <= numHeadingBytes; j++ )
							heading[j] =  0;
						numHeadingBytes = 0;
					}
					break;
 
				case 2:
					if ( ( heading[0] == '<' && heading[1] == 'h' && NRUtilities.isDigit( ch ) ) || ( heading[0] == '<' && heading[1] == 'H' && NRUtilities.isDigit( ch ) ) )
					{
						for ( int j = 0; j <= numHeadingBytes; j++ )
							heading[j] =  0;
						numHeadingBytes = 0;
						// Heading text is now sent to setHeading as well as to the contents.
						heading_content = true;
					} else
					{
						for ( int j = 0; j <= numHeadingBytes; j++ )
							heading[j] =  0;
						numHeadingBytes = 0;
					}
					break;
				}
			}
 			//begin title block-----------------------------------
 			if ( title_content && !titleDone )
			{
				// Matches "</title>" character by character while title text is being collected.
				switch ( numTitleBytes )
				{
				case 0:
					if ( ch == '<' )
					{
						title[numTitleBytes] = ch;
						numTitleBytes++;
						break;
					}
					if ( temp10char ==  '<' && ch == '/' )
					{
						title[numTitleBytes] = temp10char;
						numTitleBytes++;
						title[numTitleBytes] = ch;
						temp10char =  0;
						numTitleBytes++;
						break;
					} else
					{
						for ( int j = 0; j <= numTitleBytes; j++ )
							title[j] =  0;
						numTitleBytes = 0;
					}
					break;
 
				case 1:
					if ( title[0] == '<' && ch == '/' )
					{
						title[numTitleBytes] = ch;
						numTitleBytes++;
						break;
					} else
					{
						for ( int j = 0; j <= numTitleBytes; j++ )
							title[j] =  0;
						numTitleBytes = 0;
						break;
					}
				case 2:
					if ( ( title[0] == '<' && title[1] == '/' && ch == 't' && title_content ) || ( title[0] == '<' && title[1] == '/' && ch == 'T' && title_content ) )
					{
						title[numTitleBytes] = ch;
						numTitleBytes++;
						break;
					} else
					{
						for ( int j = 0; j <= numTitleBytes; j++ )
							title[j] =  0;
						numTitleBytes = 0;
						break;
					}
 
				case 3:
					if ( ( title[0] == '<' && title[1] == '/' && title[2] == 't' && ch == 'i' ) || ( title[0] == '<' && title[1] == '/' && title[2] == 'T' && ch == 'I' ) )
					{
						title[numTitleBytes] = ch;
						numTitleBytes++;
						continue;
					} else
					{
						for ( int j = 0; j <= numTitleBytes; j++ )
							title[j] =  0;
						numTitleBytes = 0;
						break;
					}
 
				case 4:
					if ( ( title[0] == '<' && title[1] == '/' && title[2] == 't' && title[3] == 'i' && ch == 't' ) || ( title[0] == '<' && title[1] == '/' && title[2] == 'T' && title[3] == 'I' && ch == 'T' ) )
					{
						title[numTitleBytes] = ch;
						numTitleBytes++;
						continue;
					} else
					{
						for ( int j = 0; j <= numTitleBytes; j++ )
							title[j] =  0;
						numTitleBytes = 0;
						break;
					}
 
				case 5:
					if ( ( title[0] == '<' && title[1] == '/' && title[2] == 't' && title[3] == 'i' && title[4] == 't' && ch == 'l' ) || ( title[0] == '<' && title[1] == '/' && title[2] == 'T' && title[3] == 'I' && title[4] == 'T' && ch == 'L' ) )
					{
						title[numTitleBytes] = ch;
						numTitleBytes++;
						continue;
					} else
					{
						for ( int j = 0; j <= numTitleBytes; j++ )
							title[j] =  0;
						numTitleBytes = 0;
						break;
					}
				case 6:
					if ( ( title[0] == '<' && title[1] == '/' && title[2] == 't' && title[3] == 'i' && title[4] == 't' && title[5] == 'l' && ch == 'e' ) || ( title[0] == '<' && title[1] == '/' && title[2] == 'T' && title[3] == 'I' && title[4] == 'T' && title[5] == 'L' && ch == 'E' ) )
					{
						title[numTitleBytes] = ch;
						numTitleBytes++;
						continue;
					} else
					{
						for ( int j = 0; j <= numTitleBytes; j++ )
							title[j] =  0;
						numTitleBytes = 0;
						break;
					}
 
				case 7:
					if ( ( title[0] == '<' && title[1] == '/' && title[2] == 't' && title[3] == 'i' && title[4] == 't' && title[5] == 'l' && title[6] == 'e' && ch == '>' ) || ( title[0] == '<' && title[1] == '/' && title[2] == 'T' && title[3] == 'I' && title[4] == 'T' && title[5] == 'L' && title[6] == 'E' && ch == '>' ) )
					{
						for ( int j = 0; j <= numTitleBytes; j++ )
							title[j] =  0;
						numTitleBytes = 0;
 						// Title collection ends for good; titleDone stops both the opening and
 						// closing matchers.
 						title_content = false;
						titleDone = true;
						temp[1] =  0;
					}
					break;
				}
			}
 
 			// start a title field tag search --------------------
 			if ( !title_content && !titleDone )
			{
				// Matches the opening "<title" while no title has been seen yet.
				switch ( numTitleBytes )
				{
				case 0:
					if ( ch == '<' )
					{
						title[numTitleBytes] = ch;
						numTitleBytes++;
						break;
					} else if ( temp10char ==  '<' && ch == 't' || temp10char ==  '<' && ch == 'T' )
					{
						title[numTitleBytes] = temp10char;
						numTitleBytes++;
						title[numTitleBytes] = ch;
						temp10char =  0;
						numTitleBytes++;
						break;
					} else
					{
						for ( int j = 0; j <= numTitleBytes; j++ )
							title[j] =  0;
						numTitleBytes = 0;
						break;
					}
 
				case 1:
					if ( ( title[0] == '<' && ch == 't' ) || ( title[0] == '<' && ch == 'T' ) )
					{
						title[numTitleBytes] = ch;
						numTitleBytes++;
					}
					break;
 
				case 2:
					if ( ( title[0] == '<' && title[1] == 't' && ch == 'i' ) || ( title[0] == '<' && title[1] == 'T' && ch == 'I' ) )
					{
						title[numTitleBytes] = ch;
						numTitleBytes++;
						break;
					} else
					{
						for ( int j = 0; j <= numTitleBytes; j++ )
							title[j] =  0;
						numTitleBytes = 0;
						break;
					}
				case 3:
					if ( ( title[0] == '<' && title[1] == 't' && title[2] == 'i' && ch == 't' ) || ( title[0] == '<' && title[1] == 'T' && title[2] == 'I' && ch == 'T' ) )
					{
						title[numTitleBytes] = ch;
						numTitleBytes++;
						break;
					} else
					{
						for ( int j = 0; j <= numTitleBytes; j++ )
							title[j] =  0;
						numTitleBytes = 0;
						break;
					}
 
				case 4:
					if ( ( title[0] == '<' && title[1] == 't' && title[2] == 'i' && title[3] == 't' && ch == 'l' ) || ( title[0] == '<' && title[1] == 'T' && title[2] == 'I' && title[3] == 'T' && ch == 'L' ) )
					{
						title[numTitleBytes] = ch;
						numTitleBytes++;
						break;
					} else
					{
						for ( int j = 0; j <= numTitleBytes; j++ )
							title[j] =  0;
						numTitleBytes = 0;
						break;
					}
 
				case 5:
					if ( ( title[0] == '<' && title[1] == 't' && title[2] == 'i' && title[3] == 't' && title[4] == 'l' && ch == 'e' ) || ( title[0] == '<' && title[1] == 'T' && title[2] == 'I' && title[3] == 'T' && title[4] == 'L' && ch == 'E' ) )
					{
						// The 'e' is not stored; numTitleBytes moves to 6, so the next character,
						// normally '>', is taken by case 6. temp is cleared so no tag character is
						// written as title text.
						temp[1] =  0;
						temp[0] =  0;
						temp10char =  0;
						numTitleBytes++;
						break;
					} else
					{
						for ( int j = 0; j <= numTitleBytes; j++ )
							title[j] =  0;
						numTitleBytes = 0;
						break;
					}
 
				case 6:
					for ( int j = 0; j <= numTitleBytes; j++ )
						title[j] =  0;
					// From the next character on, text goes to setTitle instead of the contents,
					// and it is not counted in numReturnedChars.
					title_content = true;
					numTitleBytes = 0;
					break;
				}
			}
 			// ------------------getTokens
			if ( ch == '<' && temp10char ==  '<' )
			{
				// A second '<' right after one the text loop consumed only renews the
				// tag-candidate state.
				mTag_ = true;
				tag_ = false;
				temp[1] = ch;
				mText_ = true;
				text_ = false;
				temp10char =  0;
				continue;
			} else if ( ch == '<' && temp[0] ==  0 || ch == '<' && mTag_ )
			{
				// A '<' with nothing pending, or while a tag candidate is open, is recorded in
				// temp[0] for the tag test that follows.
				mTag_ = true;
				tag_ = false;
				temp[0] = ch;
				mText_ = true;
				text_ = false;
				temp10char =  0;
				continue;
			} else if (tagTest( temp[0], ch ))
			{
				// The character after '<' confirms a tag, so the pending characters are cleared
				// and the tag body is skipped.
				mTag_ = false;
				tag_ = true;
				temp[0] =  0;
				temp[1] =  0;
				mText_ = false;
				text_ = false;
				temp10char =  0;
				continue;
			} else if (tagTest( temp10char, ch ))
			{
				mTag_ = false;
				tag_ = true;
				temp[0] =  0;
				temp[1] =  0;
				mText_ = false;
				text_ = false;
				temp10char =  0;
				continue;
			} else if ( ch == '>' && tag_ )
			{
				// '>' closes the tag and returns to the state that expects text.
				mTag_ = true;
				tag_ = false;
				temp[0] =  0;
				mText_ = true;
				text_ = false;
				temp10char =  0;
				continue;
			} else if ( tag_ )
			{
				// Every other character inside a tag is ignored.
				temp10char =  0;
				continue;
			} else
			{
				// The character starts text: whatever branch applies, the state ends as text and
				// the character becomes the pending one in temp[0].
				if ( Character.isSpace( ch ) && mText_ )
				{
					mTag_ = false;
					mText_ = false;
					text_ = true;
				}
				if (NRUtilities.isAlnum( ch ) && mText_ || NRUtilities.isAlnum( ch ) && text_)
				{
					tag_ = false;
					mTag_ = false;
					mText_ = false;
					text_ = true;
					temp[0] = ch;
				}
				if ( ch == '&' && mText_ || ch == '&' && text_ )
				{
					mEntity = true;
					isEntity_ = false;
					tag_ = false;
					mTag_ = false;
					mText_ = false;
					text_ = true;
					temp[0] = ch;
				}
				if (NRUtilities.isAlnum( ch ))
				{
					tag_ = false;
					mTag_ = false;
					mText_ = false;
					text_ = true;
					temp[0] = ch;
				}
				mTag_ = false;
				tag_ = false;
				mText_ = false;
				text_ = true;
				temp10char =  0;
				temp[0] = ch;
			}
			// Each read writes out the previous character. A '<' writes out the last one and
			// returns to the outer loop, so the tag matchers see the next characters.
			while ( numReturnedChars < contentLength_ - 1 && text_ )
			{
				try
				{
					ch = doc_.readByte();
				} catch ( EOFException e )
				{
					return;
				}
				// Title text and spaces are not counted against contentLength_.
				if ( ch != ' ' && !title_content )
					numReturnedChars++;
				// A text character between tag characters cancels any partial heading or title
				// match, so those tags must be contiguous.
				if ( numHeadingBytes > 0 )
				{
					for ( int j = 0; j <= numHeadingBytes; j++ )
						heading[j] =  0;
					numHeadingBytes = 0;
				}
				if ( numTitleBytes > 0 )
				{
					for ( int j = 0; j <= numTitleBytes; j++ )
						title[j] =  0;
					numTitleBytes = 0;
				}
				// temp[1] is the character just read; temp[0], written below, is the one read
				// before it.
				temp[1] = ch;
				// At '<' the last text character is written and temp10char keeps the '<' so the
				// outer loop's matchers can use it.
				if ( temp[1] == '<' )
				{
					mTag_ = true;
					mText_ = true;
					text_ = false;
					temp10char = temp[1];
					if ( title_content )
					{
						// Inside the title the character goes only to the title, never to the
						// contents.
						myDocContents_.setTitle( temp[0] );
						temp[0] = temp[1];
						break;
					}
					if ( !doneHeading && heading_content )
					{
						// Heading text is also part of the contents, so it goes to both places.
						myDocContents_.setHeading( temp[0] );
					}
					myDocContents_.appendContents( temp[0] );
					temp[0] = temp[1];
					break;
				} else if ( temp[0] != 0 )
				{
					if ( title_content )
					{
						myDocContents_.setTitle( temp[0] );
						temp[0] = temp[1];
						continue;
					}
					if ( !doneHeading && heading_content )
					{
						myDocContents_.setHeading( temp[0] );
					}
					myDocContents_.appendContents( temp[0] );
					temp[0] = temp[1];
				} else
				{
					// A 0 in temp[0] marks nothing pending, so no character is written this time.
					temp[0] = temp[1];
				}
			}
		}
	}

	/**
	 * This is a helper method to find the meta titles, headings and fields of
	 * an HTML document.
	 */
	private void getArray() throws IOException
	{
  		// -------------declarations
		int temp1int = 0;
		// Same scan as getArray(Fields) but without a Fields object. Meta values go only to UDMVE
		// slots, nothing is added to fieldVector_, and the meta matcher accepts only lowercase
		// "<meta".
		char[] temp =
		{ '\0', '\0' };
		char ch = ' ';
		char temp10char = ' ';
		tag_ = false;
		boolean mEntity = false;
		char[] title = new char[8];
		int numTitleBytes = 0;
		boolean titleDone = false;
		boolean begTitle = false;
		boolean title_content = false;
		boolean endTitle = false;
		char[] heading = new char[4];
		char[] meta = new char[5];
		int numHeadingBytes = 0;
		int numMetaBytes = 0;
		boolean heading_content = false;
		boolean quoteCount = false;
		boolean doneHeading = false;
		int contentsArrayIndex = 0;
		int doubleQuoteCount = 0;
		int numContentBytes = 0;
		boolean inMetaString = false;
		int numReturnedChars = 0;
 
 		// -------------parsing
		while ( numReturnedChars < contentLength_ - 1 )
		{
			try
			{
				ch = doc_.readByte();
			} catch ( EOFException eofe )
			{
				break;
			}
 			//begin meta block----------------------------------
			if ( !heading_content && !title_content && quoteCount )
			{
				if ( ch == '\"' )
				{
					switch ( doubleQuoteCount )
					{
					case 0:
						if ( numContentBytes < 50 )
						{
							doubleQuoteCount++;
							numContentBytes++;
						} else
						{
							doubleQuoteCount = 0;
							numContentBytes = 0;
							quoteCount = false;
						}
						continue;
					case 1:
						if ( numContentBytes < 50 )
						{
							doubleQuoteCount++;
							numContentBytes++;
						} else
						{
							doubleQuoteCount = 0;
							numContentBytes = 0;
							quoteCount = false;
						}
						continue;
					case 2:
						if ( numContentBytes < 50 )
						{
							doubleQuoteCount++;
							numContentBytes++;
						} else
						{
							doubleQuoteCount = 0;
							numContentBytes = 0;
						}
						continue;
					case 3:
						if ( numContentBytes < 50 )
						{
							doubleQuoteCount++;
							numContentBytes++;
						} else
						{
							doubleQuoteCount = 0;
							numContentBytes = 0;
						}
						continue;
					case 4:
						if ( numContentBytes < 50 )
						{
							doubleQuoteCount = 0;
							numContentBytes++;
							quoteCount = false;
						} else
						{
							doubleQuoteCount = 0;
							numContentBytes = 0;
						}
						continue;
					default:
						doubleQuoteCount = 0;
						numContentBytes = 0;
						quoteCount = false;
						continue;
					}
				}
				// A single buffer serves for both the meta name and, after it is cleared in case
				// 3, the value.
				StringBuffer LocalTempStringBuffer_ = new StringBuffer();
 
				readMeta:
				{
					switch ( doubleQuoteCount )
					{
					case 0:
						continue;
	 
					case 1:
						if ( numContentBytes < 50 )
						{
							LocalTempStringBuffer_.append( ch );
							while ( ch != '\"' )
							{
								try
								{
									ch = Character.toLowerCase( doc_.readByte() );
								} catch ( EOFException e )
								{
									break;
								}
								if ( ch == '\"' )
									break;
								LocalTempStringBuffer_.append( ch );
							}
							doubleQuoteCount++;
							if ( hTMLUserEntries_ != null )
							{
								contentsArrayIndex = hTMLUserEntries_.match( LocalTempStringBuffer_.toString() );
							}
						} else
						{
							doubleQuoteCount = 0;
							numContentBytes = 0;
							quoteCount = false;
							break readMeta;
						}
	 
					case 2:
						if ( numContentBytes < 50 )
						{
							// Skips to the value's opening quote; the do-while reads at least one
							// character first.
							do
							{
								try
								{
									ch = Character.toLowerCase( doc_.readByte() );
								} catch ( EOFException e )
								{
									break;
								}
							} while ( ch != '\"' );
							doubleQuoteCount++;
						} else
						{
							doubleQuoteCount = 0;
							numContentBytes = 0;
							quoteCount = false;
							break readMeta;
						}
	 
					case 3:
						if ( numContentBytes < 50 )
						{
							// numRead caps the value at ServerProperties.getUDMVELength()
							// characters instead of reading to the closing quote and cutting
							// afterwards.
							int numRead = 0;
							LocalTempStringBuffer_.setLength( 0 );
							if ( ch != '\"' )
								LocalTempStringBuffer_.append( ch );
	 						// read the value up to the closing quote or the UDMVE length
							do
							{
								try
								{
									ch = Character.toLowerCase( doc_.readByte() );
								} catch ( EOFException e )
								{
									break;
								}
								if ( ch != '\"' )
									LocalTempStringBuffer_.append( ch );
								numRead++;
							} while ( ch != '\"' && ServerProperties.getUDMVELength() > numRead );
							if ( contentsArrayIndex >= 0 )
								if ( hTMLUserEntries_ != null )
									myDocContents_.setUDMVE( contentsArrayIndex, LocalTempStringBuffer_.toString() );
							doubleQuoteCount++;
						} else
						{
							doubleQuoteCount = 0;
							numContentBytes = 0;
							break readMeta;
						}
	 
					default:
						doubleQuoteCount++;
					}
					doubleQuoteCount = 0;
					numContentBytes = 0;
					quoteCount = false;
					continue;
				}
			}
			// end meta block-----------------------------------
			// start meta begin tag search----------------------
			if ((!heading_content && !title_content && !quoteCount) && ch == '<'
				|| (!heading_content && !title_content && !quoteCount) && (NRUtilities.isAlnum( ch )))
			{
				switch ( numMetaBytes )
				{
				case 0:
					// Any character other than '<', and other than an 'm' after a consumed '<',
					// clears the partial match.
					if ( ch != '<' && ( temp10char !=  '<' || ch != 'm' ) )
					{
						if ( temp10char ==  '<' && ch == 'm' )
						{
							meta[numMetaBytes] = temp10char;
							numMetaBytes++;
							meta[numMetaBytes] = ch;
							numMetaBytes++;
							break;
						}
						for ( int j = 0; j <= numMetaBytes; j++ )
							meta[j] =  0;
						numMetaBytes = 0;
						break;
					}
 
					if ( ch == '<' )
					{
						meta[numMetaBytes] = ch;
						numMetaBytes++;
					}
 
					if ( temp10char ==  '<' && ch == 'm' )
					{
						meta[numMetaBytes] = temp10char;
						temp10char =  0;
						numMetaBytes++;
						meta[numMetaBytes] = ch;
						numMetaBytes++;
						mTag_ = false;
						tag_ = true;
						mText_ = false;
						text_ = false;
						continue;
					}
 
					break;
 
				case 1:
					// Only lowercase 'm' is accepted here, unlike the variant that takes a Fields
					// object.
					if ( meta[0] == '<' && ch == 'm' )
					{
						meta[numMetaBytes] = ch;
						numMetaBytes++;
						mTag_ = false;
						tag_ = true;
						mText_ = false;
						text_ = false;
						continue;
					}
					for ( int j = 0; j <= numMetaBytes; j++ )
						meta[j] =  0;
					numMetaBytes = 0;
					break;
 
				case 2:
					if ( ( meta[0] == '<' && meta[1] == 'm' && ch == 'e' ) )
					{
						meta[numMetaBytes] = ch;
						numMetaBytes++;
						continue;
					}
					for ( int j = 0; j <= numMetaBytes; j++ )
						meta[j] =  0;
					numMetaBytes = 0;
					break;
 
				case 3:
					if ( ( meta[0] == '<' && meta[1] == 'm' && meta[2] == 'e' && ch == 't' ) )
					{
						meta[numMetaBytes] = ch;
						numMetaBytes++;
						continue;
					}
					for ( int j = 0; j <= numMetaBytes; j++ )
						meta[j] =  0;
					numMetaBytes = 0;
					break;
 
				case 4:
					if ( ( meta[0] == '<' && meta[1] == 'm' && meta[2] == 'e' && meta[3] == 't' && ch == 'a' ) )
					{
						for ( int j = 0; j <= numMetaBytes; j++ )
							meta[j] =  0;
						numMetaBytes = 0;
						quoteCount = true;
						continue;
					}
					for ( int j = 0; j <= numMetaBytes; j++ )
						meta[j] =  0;
					numMetaBytes = 0;
					break;
				}
			}
			// end meta begin tag serch---------------------
			if ( !heading_content && !title_content && quoteCount )
			{
				int j = 0;
				while ( numReturnedChars < contentLength_ - 1 && j < 50 )
				{
					try
					{
						ch = Character.toLowerCase( doc_.readByte() );
					} catch ( EOFException e )
					{
						break;
					}
				}
			}
			//begin h1 to h6 block-----------------------------------
			if ( !doneHeading && heading_content && !title_content )
			{
				switch ( numHeadingBytes )
				{
				case 0:
					if ( ch == '<' )
					{
						heading[numHeadingBytes] = ch;
						numHeadingBytes++;
					}
					if ( ( temp10char ==  '<' && ch == '/' ) )
					{
						heading[numHeadingBytes] = temp10char;
						numHeadingBytes++;
						heading[numHeadingBytes] = ch;
						numHeadingBytes++;
					}
					break;
				case 1:
					if ( heading[0] == '<' && ch == '/' )
					{
						heading[numHeadingBytes] = ch;
						numHeadingBytes++;
						break;
					} else
					{
						for ( int j = 0; j <= numHeadingBytes; j++ )
							heading[j] =  0;
						numHeadingBytes = 0;
						break;
					}
 
				case 2:
					if ( ( heading[0] == '<' && heading[1] == '/' && ch == 'h' ) || ( heading[0] == '<' && heading[1] == '/' && ch == 'H' ) )
					{
						heading[numHeadingBytes] = ch;
						numHeadingBytes++;
						break;
					} else
					{
						for ( int j = 0; j <= numHeadingBytes; j++ )
							heading[j] =  0;
						numHeadingBytes = 0;
						break;
					}
 
				case 3:
					if ( ( heading[0] == '<' && heading[1] == '/' && heading[2] == 'h' && NRUtilities.isDigit( ch ) ) || ( heading[0] == '<' && heading[1] == '/' && heading[2] == 'H' && NRUtilities.isDigit( ch ) ) )
					{
						for ( int j = 0; j <= numHeadingBytes; j++ )
							heading[j] =  0;
						numHeadingBytes = 0;
						heading_content = false;
						doneHeading = true;
					} else
					{
						for ( int j = 0; j <= numHeadingBytes; j++ )
							heading[j] =  0;
						numHeadingBytes = 0;
					}
					break;
				}
			}
			// start a heading field tag search --------------------
			if ( !doneHeading && !heading_content && !title_content )
			{
				switch ( numHeadingBytes )
				{
				case 0:
					if ( ch == '<' )
					{
						heading[numHeadingBytes] = ch;
						numHeadingBytes++;
					}
					if ( ( temp10char ==  '<' && ch == 'h' ) || ( temp10char ==  '<' && ch == 'H' ) )
					{
						heading[numHeadingBytes] = temp10char;
						numHeadingBytes++;
						heading[numHeadingBytes] = ch;
						numHeadingBytes++;
					}
					break;
				case 1:
					if ( ( heading[0] == '<' && ch == 'h' ) || ( heading[0] == '<' && ch == 'H' ) )
					{
						heading[numHeadingBytes] = ch;
						numHeadingBytes++;
					} else
					{
						for ( int j = 0; j <= numHeadingBytes; j++ )
							heading[j] =  0;
						numHeadingBytes = 0;
					}
					break;
 
				case 2:
					if ( ( heading[0] == '<' && heading[1] == 'h' && NRUtilities.isDigit( ch ) ) || ( heading[0] == '<' && heading[1] == 'H' && NRUtilities.isDigit( ch ) ) )
					{
						for ( int j = 0; j <= numHeadingBytes; j++ )
							heading[j] =  0;
						numHeadingBytes = 0;
						heading_content = true;
					} else
					{
						for ( int j = 0; j <= numHeadingBytes; j++ )
							heading[j] =  0;
						numHeadingBytes = 0;
					}
					break;
				}
			}
			//begin title block-----------------------------------
			if ( title_content && !titleDone )
			{
				switch ( numTitleBytes )
				{
				case 0:
					if ( ch == '<' )
					{
						title[numTitleBytes] = ch;
						numTitleBytes++;
						break;
					}
 
					if ( temp10char ==  '<' && ch == '/' )
					{
						title[numTitleBytes] = temp10char;
						numTitleBytes++;
						title[numTitleBytes] = ch;
						temp10char =  0;
						numTitleBytes++;
						break;
					}
 
					for ( int j = 0; j <= numTitleBytes; j++ )
						title[j] =  0;
					numTitleBytes = 0;
 
					break;
 
				case 1:
					if ( title[0] == '<' && ch == '/' )
					{
						title[numTitleBytes] = ch;
						numTitleBytes++;
						break;
					} else
					{
						for ( int j = 0; j <= numTitleBytes; j++ )
							title[j] =  0;
						numTitleBytes = 0;
						break;
					}
				case 2:
					if ( ( title[0] == '<' && title[1] == '/' && ch == 't' && title_content ) || ( title[0] == '<' && title[1] == '/' && ch == 'T' && title_content ) )
					{
						title[numTitleBytes] = ch;
						numTitleBytes++;
						break;
					} else
					{
						for ( int j = 0; j <= numTitleBytes; j++ )
							title[j] =  0;
						numTitleBytes = 0;
						break;
					}
 
				case 3:
					if ( ( title[0] == '<' && title[1] == '/' && title[2] == 't' && ch == 'i' ) || ( title[0] == '<' && title[1] == '/' && title[2] == 'T' && ch == 'I' ) )
					{
						title[numTitleBytes] = ch;
						numTitleBytes++;
						continue;
					} else
					{
						for ( int j = 0; j <= numTitleBytes; j++ )
							title[j] =  0;
						numTitleBytes = 0;
						break;
					}
 
				case 4:
					if ( ( title[0] == '<' && title[1] == '/' && title[2] == 't' && title[3] == 'i' && ch == 't' ) || ( title[0] == '<' && title[1] == '/' && title[2] == 'T' && title[3] == 'I' && ch == 'T' ) )
					{
						title[numTitleBytes] = ch;
						numTitleBytes++;
						continue;
					} else
					{
						for ( int j = 0; j <= numTitleBytes; j++ )
							title[j] =  0;
						numTitleBytes = 0;
						break;
					}
 
				case 5:
					if ( ( title[0] == '<' && title[1] == '/' && title[2] == 't' && title[3] == 'i' && title[4] == 't' && ch == 'l' ) || ( title[0] == '<' && title[1] == '/' && title[2] == 'T' && title[3] == 'I' && title[4] == 'T' && ch == 'L' ) )
					{
						title[numTitleBytes] = ch;
						numTitleBytes++;
						continue;
					} else
					{
						for ( int j = 0; j <= numTitleBytes; j++ )
							title[j] =  0;
						numTitleBytes = 0;
						break;
					}
				case 6:
					if ( ( title[0] == '<' && title[1] == '/' && title[2] == 't' && title[3] == 'i' && title[4] == 't' && title[5] == 'l' && ch == 'e' ) || ( title[0] == '<' && title[1] == '/' && title[2] == 'T' && title[3] == 'I' && title[4] == 'T' && title[5] == 'L' && ch == 'E' ) )
					{
						title[numTitleBytes] = ch;
						numTitleBytes++;
						continue;
					} else
					{
						for ( int j = 0; j <= numTitleBytes; j++ )
							title[j] =  0;
						numTitleBytes = 0;
						break;
					}
 
				case 7:
					if ( ( title[0] == '<' && title[1] == '/' && title[2] == 't' && title[3] == 'i' && title[4] == 't' && title[5] == 'l' && title[6] == 'e' && ch == '>' ) || ( title[0] == '<' && title[1] == '/' && title[2] == 'T' && title[3] == 'I' && title[4] == 'T' && title[5] == 'L' && title[6] == 'E' && ch == '>' ) )
					{
						for ( int j = 0; j <= numTitleBytes; j++ )
							title[j] =  0;
						numTitleBytes = 0;
						title_content = false;
						titleDone = true;
						temp[1] =  0;
					}
					break;
				}
			}
 
			// start a title field tag search --------------------
			if ( !title_content && !titleDone )
			{
				switch ( numTitleBytes )
				{
				case 0:
					if ( ch == '<' )
					{
						title[numTitleBytes] = ch;
						numTitleBytes++;
						break;
					} else if ( temp10char ==  '<' && ch == 't' || temp10char ==  '<' && ch == 'T' )
					{
						title[numTitleBytes] = temp10char;
						numTitleBytes++;
						title[numTitleBytes] = ch;
						temp10char =  0;
						numTitleBytes++;
						break;
					} else
					{
						for ( int j = 0; j <= numTitleBytes; j++ )
							title[j] =  0;
						numTitleBytes = 0;
						break;
					}
 
				case 1:
					if ( ( title[0] == '<' && ch == 't' ) || ( title[0] == '<' && ch == 'T' ) )
					{
						title[numTitleBytes] = ch;
						numTitleBytes++;
					}
					break;
 
				case 2:
					if ( ( title[0] == '<' && title[1] == 't' && ch == 'i' ) || ( title[0] == '<' && title[1] == 'T' && ch == 'I' ) )
					{
						title[numTitleBytes] = ch;
						numTitleBytes++;
						break;
					} else
					{
						for ( int j = 0; j <= numTitleBytes; j++ )
							title[j] =  0;
						numTitleBytes = 0;
						break;
					}
				case 3:
					if ( ( title[0] == '<' && title[1] == 't' && title[2] == 'i' && ch == 't' ) || ( title[0] == '<' && title[1] == 'T' && title[2] == 'I' && ch == 'T' ) )
					{
						title[numTitleBytes] = ch;
						numTitleBytes++;
						break;
					} else
					{
						for ( int j = 0; j <= numTitleBytes; j++ )
							title[j] =  0;
						numTitleBytes = 0;
						break;
					}
 
				case 4:
					if ( ( title[0] == '<' && title[1] == 't' && title[2] == 'i' && title[3] == 't' && ch == 'l' ) || ( title[0] == '<' && title[1] == 'T' && title[2] == 'I' && title[3] == 'T' && ch == 'L' ) )
					{
						title[numTitleBytes] = ch;
						numTitleBytes++;
						break;
					} else
					{
						for ( int j = 0; j <= numTitleBytes; j++ )
							title[j] =  0;
						numTitleBytes = 0;
						break;
					}
 
				case 5:
					if ( ( title[0] == '<' && title[1] == 't' && title[2] == 'i' && title[3] == 't' && title[4] == 'l' && ch == 'e' ) || ( title[0] == '<' && title[1] == 'T' && title[2] == 'I' && title[3] == 'T' && title[4] == 'L' && ch == 'E' ) )
					{
						temp[1] =  0;
						temp[0] =  0;
						temp10char =  0;
						numTitleBytes++;
						break;
					} else
					{
						for ( int j = 0; j <= numTitleBytes; j++ )
							title[j] =  0;
						numTitleBytes = 0;
						break;
					}
 
				case 6:
					for ( int j = 0; j <= numTitleBytes; j++ )
						title[j] =  0;
					title_content = true;
					numTitleBytes = 0;
					break;
				}
			}
 			// ------------------getTokens
			if ( ch == '<' && temp10char ==  '<' )
			{
				mTag_ = true;
				tag_ = false;
				temp[1] = ch;
				mText_ = true;
				text_ = false;
				temp10char =  0;
				continue;
			} else if ( ch == '<' && temp[0] ==  0 || ch == '<' && mTag_ )
			{
				mTag_ = true;
				tag_ = false;
				temp[0] = ch;
				mText_ = true;
				text_ = false;
				temp10char =  0;
				continue;
			} else if (tagTest( temp[0], ch ))
			{
				mTag_ = false;
				tag_ = true;
				temp[0] =  0;
				temp[1] =  0;
				mText_ = false;
				text_ = false;
				temp10char =  0;
				continue;
			} else if (tagTest( temp10char, ch ))
			{
				mTag_ = false;
				tag_ = true;
				temp[0] =  0;
				temp[1] =  0;
				mText_ = false;
				text_ = false;
				temp10char =  0;
				continue;
			} else if ( ch == '>' && tag_ )
			{
				mTag_ = true;
				tag_ = false;
				temp[0] =  0;
				mText_ = true;
				text_ = false;
				temp10char =  0;
				continue;
			} else if ( tag_ )
			{
				temp10char =  0;
				continue;
			} else
			{
				if ( Character.isSpace( ch ) && mText_ )
				{
					mTag_ = false;
					mText_ = false;
					text_ = true;
				}
				if (NRUtilities.isAlnum( ch ) && mText_ || NRUtilities.isAlnum( ch ) && text_)
				{
					tag_ = false;
					mTag_ = false;
					mText_ = false;
					text_ = true;
					temp[0] = ch;
				}
				if ( ch == '&' && mText_ || ch == '&' && text_ )
				{
					mEntity = true;
					isEntity_ = false;
					tag_ = false;
					mTag_ = false;
					mText_ = false;
					text_ = true;
					temp[0] = ch;
				}
				if (NRUtilities.isAlnum( ch ))
				{
					tag_ = false;
					mTag_ = false;
					mText_ = false;
					text_ = true;
					temp[0] = ch;
				}
				mTag_ = false;
				tag_ = false;
				mText_ = false;
				text_ = true;
				temp10char =  0;
				temp[0] = ch;
			}
			while ( numReturnedChars < contentLength_ - 1 && text_ )
			{
				try
				{
					ch = doc_.readByte();
				} catch ( EOFException e )
				{
					return;
				}
				if ( ch != ' ' && !title_content )
					numReturnedChars++;
				if ( numHeadingBytes > 0 )
				{
					for ( int j = 0; j <= numHeadingBytes; j++ )
						heading[j] =  0;
					numHeadingBytes = 0;
				}
				if ( numTitleBytes > 0 )
				{
					for ( int j = 0; j <= numTitleBytes; j++ )
						title[j] =  0;
					numTitleBytes = 0;
				}
				temp[1] = ch;
				if ( temp[1] == '<' )
				{
					mTag_ = true;
					mText_ = true;
					text_ = false;
					temp10char = temp[1];
					if ( title_content )
					{
						myDocContents_.setTitle( temp[0] );
						temp[0] = temp[1];
						break;
					}
					if ( !doneHeading && heading_content )
					{
						myDocContents_.setHeading( temp[0] );
					}
					myDocContents_.appendContents( temp[0] );
					temp[0] = temp[1];
					break;
				} else if ( temp[0] != 0 )
				{
					if ( title_content )
					{
						myDocContents_.setTitle( temp[0] );
						temp[0] = temp[1];
						continue;
					}
					if ( !doneHeading && heading_content )
					{
						myDocContents_.setHeading( temp[0] );
					}
					myDocContents_.appendContents( temp[0] );
					temp[0] = temp[1];
				} else
				{
					temp[0] = temp[1];
				}
			}
		}
	}

	/**
	 * returns a letter denoting the letter of the accent character HTML puts in.
	 * 
	 * @param str
	 *            a StringBuffers containing the character to change
	 */
	private static char isAccentChar( StringBuffer str )
	{
		// Scans the first tableCount_ entries in table order and converts the first one whose name
		// matches into a plain letter. A name that matches no entry, or an entry with no letter
		// form, gives 0x3d, which is '='.
		CharacterEntity cek;
		for ( int k = 0; k < tableCount_; k++ )
		{
			cek = table_[k];
			if ( str.toString().equals( cek.entity ) )
			{
				// Some single values map to fixed letters. Everything else is decided by range
				// below; for example, eacute's value é lies between 231 and 236, so it becomes
				// 'e'.
				switch ( cek.numValue )
				{
				case 223:
					return 's';
				case 231:
					return 'c';
				case 240:
					return 'e';
				case 241:
					return 'n';
				case 248:
					return 'o';
				case 253:
				case 255:
					return 'y';
				case 254:
					return 'p';
				default:
					// Values below 204 become 'a' only in the range 192 to 198. Values below '0',
					// or between '9' and 'A', return '=' at once; any other value stops the
					// switch, the scan moves on, and normally ends with '='. For example, quot
					// gives '='.
					if ( cek.numValue < 204 )
					{
						if ( '0' <= cek.numValue && ( '9' >= cek.numValue || cek.numValue >= 'A' ) )
						{
							if ( 191 < cek.numValue && cek.numValue <  199 )
							{
								return 'a';
							}
							break;
						} else
						{
							return '=';
						}
					}
					if ( 223 < cek.numValue && cek.numValue <  231 )
					{
						return 'a';
					}
					if ( 231 < cek.numValue && cek.numValue <  236 )
					{
						return 'e';
					}
					if ( 235 < cek.numValue && cek.numValue <  240 )
					{
						return 'i';
					}
					if ( 241 < cek.numValue && cek.numValue <  247 )
					{
						return 'o';
					}
					if ( 248 < cek.numValue && cek.numValue <  253 )
					{
						return 'u';
					} 
					break;
				}
			}
		}
		// 0x3d is '='. Since '=' is not a letter, getToken's text loop does not take it as the
		// converted character.
		return 0x3d;
	}

	/**
	 * returns the lower case ascii version of a character, or 0 if there is
	 * none
	 * 
	 * @param ch
	 *            the char to be converted
	 * @return a char the lower case value of ch
	 */
	private static char convertChar( char ch )
	{
		// Maps a numeric entity value to a lowercase ASCII letter or digit, or returns 0 when it
		// has no mapping; getToken drops a 0 result.
		char temp = 0;
		// These values map to fixed letters whatever range they fall in.
		switch ( ch )
		{
		case 199:
		case 231:
			return 'c';
		case 208:
		case 240:
			return 'e';
		case 209:
		case 241:
			return 'n';
		case 216:
		case 248:
			return 'o';
		case 221:
		case 253:
		case 255:
			return 'y';
		case 222:
		case 254:
			return 'p';
		case 223:
			return 's';
		}
		// Below 221 the checks cover digits, ASCII letters and the lower accented ranges; from 221
		// up, only the accented lowercase ranges are checked.
		if ( ch < 221 )
		{
			// The bounds are strict, so only characters strictly between '/' and '9' pass
			// unchanged.
			if ( '/' < ch && ch <  '9' )
			{
				return ch;
			}
			if ( '@' < ch && ch <  '[' )
			{
				// ASCII uppercase is lowered by adding 32, for example 'B' (66) becomes 'b' (98).
				return (char) ( ch + 32 );
			}
			if ( '`' < ch && ch <  '{' )
			{
				return ch;
			}
			if ( 191 < ch && ch <  199 )
			{
				return 'a';
			}
			if ( 199 < ch && ch <  204 )
			{
				return 'e';
			}
			if ( 203 < ch && ch <  208 )
			{
				return 'i';
			}
			if ( 209 < ch && ch <  215 )
			{
				return 'o';
			}
			if ( 216 < ch && ch <  221 )
			{
				return 'u';
			} 
		} else
		{
			if ( 223 < ch && ch <  231 )
			{
				return 'a';
			}
			if ( 231 < ch && ch <  236 )
			{
				return 'e';
			}
			if ( 235 < ch && ch <  240 )
			{
				return 'i';
			}
			if ( 241 < ch && ch <  247 )
			{
				return 'o';
			}
			if ( 248 < ch && ch <  253 )
			{
				return 'u';
			} 
		}
		// Any value outside every case and range, for example 45, ends here as 0.
		return temp;
	}

	/**
	 * True while the parser expects text, mainly right after a '>'; together with mTag_ it decides
	 * whether tagTest may accept a tag.
	 */
	private boolean mText_ = true;

	/**
	 * True while characters are read as part of a word.
	 */
	private boolean text_ = false;

	/**
	 * Set after a '<' that might start a tag; tagTest uses it when the previous character was not
	 * '<'.
	 */
	private boolean mTag_ = false;

	/**
	 * True inside a confirmed tag until '>'; breakIntoRecords also uses it through readNextByte.
	 */
	private boolean tag_ = false;

	/**
	 * True while the body of an entity, after "&#" or "&" plus a letter, is being collected in
	 * tempEnt_.
	 */
	private boolean isEntity_ = false;

	private boolean accentChar_ = false;

	private boolean metaTag_ = true;

	/**
	 * Carries a '<' that ended a token from one getToken call to the next, so the following call
	 * can confirm the tag.
	 */
	private char lastByte_ = 0;

	/**
	 * Static, so it is loaded at most once and shared by every HTMLParser; it is null when the
	 * entries file could not be read.
	 */
	private static UserEntries hTMLUserEntries_;

	private static boolean checkEntries_ = true;

	/**
	 * Static and reused by every call, it holds the digits or letters of the entity currently
	 * being read.
	 */
	private static StringBuffer tempEnt_ = new StringBuffer();

	private static char lookAhead1_;

	private static char lookAhead2_;

	/**
	 * Static like the two look-ahead fields, so their values are shared across instances between
	 * getToken reads.
	 */
	private static char currentChar_;

	private static int tableCount_ = 0;
	/**
	 * tableCount_ counts the entries filled in by the static block below; isAccentChar scans only
	 * that many slots of the 100.
	 */
	private static CharacterEntity[] table_ = new CharacterEntity[100];

	/**
	 * Fills table_ in order with entity names and their characters. Because isAccentChar stops at
	 * the first matching name, the order of these lines decides the result.
	 */
	static
	{
		table_[tableCount_++] = new CharacterEntity( "quot", '\"' );
		table_[tableCount_++] = new CharacterEntity( "", '&' );
		table_[tableCount_++] = new CharacterEntity( "", '>' );
		table_[tableCount_++] = new CharacterEntity( "copy", '©' );
		table_[tableCount_++] = new CharacterEntity( "reg", '®' );
		table_[tableCount_++] = new CharacterEntity( "auml", 'Ä' );
		table_[tableCount_++] = new CharacterEntity( "szlig", 'ß' );
		table_[tableCount_++] = new CharacterEntity( "agrave", 'à' );
		table_[tableCount_++] = new CharacterEntity( "aacute", 'á' );
		table_[tableCount_++] = new CharacterEntity( "acirc", 'â' );
		table_[tableCount_++] = new CharacterEntity( "atilde", 'ã' );
		table_[tableCount_++] = new CharacterEntity( "", 'ä' );
		table_[tableCount_++] = new CharacterEntity( "aring", 'å' );
		table_[tableCount_++] = new CharacterEntity( "aelig", 'æ' );
		table_[tableCount_++] = new CharacterEntity( "ccedil", 'ç' );
		table_[tableCount_++] = new CharacterEntity( "egrave", 'è' );
		table_[tableCount_++] = new CharacterEntity( "eacute", 'é' );
		table_[tableCount_++] = new CharacterEntity( "ecirc", 'ê' );
		table_[tableCount_++] = new CharacterEntity( "", 'ë' );
		table_[tableCount_++] = new CharacterEntity( "igrave", 'ì' );
		table_[tableCount_++] = new CharacterEntity( "iacute", 'í' );
		table_[tableCount_++] = new CharacterEntity( "icirc", 'î' );
		table_[tableCount_++] = new CharacterEntity( "", 'ï' );
		table_[tableCount_++] = new CharacterEntity( "", 'ð' );
		table_[tableCount_++] = new CharacterEntity( "ntilde", 'ñ' );
		table_[tableCount_++] = new CharacterEntity( "oacute", 'ó' );
		table_[tableCount_++] = new CharacterEntity( "ograve", 'ò' );
		table_[tableCount_++] = new CharacterEntity( "ocirc", 'ô' );
		table_[tableCount_++] = new CharacterEntity( "otilde", 'õ' );
		table_[tableCount_++] = new CharacterEntity( "ouml", 'ö' );
		table_[tableCount_++] = new CharacterEntity( "oslash", 'ø' );
		table_[tableCount_++] = new CharacterEntity( "uacute", 'ú' );
		table_[tableCount_++] = new CharacterEntity( "ucirc", 'û' );
		table_[tableCount_++] = new CharacterEntity( "ugrave", 'ù' );
		table_[tableCount_++] = new CharacterEntity( "", 'ü' );
		table_[tableCount_++] = new CharacterEntity( "yacute", 'ý' );
		table_[tableCount_++] = new CharacterEntity( "thorn", 'þ' );
		table_[tableCount_++] = new CharacterEntity( "", 'ÿ' );
	}
}
