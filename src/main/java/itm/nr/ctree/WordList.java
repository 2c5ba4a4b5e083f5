/*
 * Holds Word entries in 256 buckets keyed by the word's first character, each bucket a linked
 * chain sorted by String.compareTo with duplicates dropped. addWord inserts into this structure,
 * and repeated nextWord calls drain it in bucket-then-chain order, releasing each node to the
 * freeWords stack.
 */
package itm.nr.ctree;

public class WordList
{
    public WordList()
    {
	for ( int i = 0; i < 256; i++ )
	    index[i] = null;

	wordCount = 0;
	freeWords = null;
    }

    public void showIndex()
    {
	for ( int i = 0; i < 256; i++ )
	{
	    System.out.println("" + i + index[i]);
	}

	System.out.println("Word Count = " + wordCount);
    }

    /**
     * Fills wi.word, FOlink and MROlink with the next entry and removes that entry from the count.
     * Once every bucket is used up, wi.word is null and i resets to -1. With chains 'a': ant,
     * apple and 'b': bee, successive calls give ant, apple, bee, then null.
     */
    public void nextWord(Word wi)
    {
	wi.word = null;
	// A value of -1 marks a fresh pass, so buckets are scanned from 0 for the first non-empty
	// chain.
	if(i == -1) // the first loop of the i
	{
	    i = 0;
	    while( i < 256)
	    {
		ptr = index[i];
		if ( ptr != null )
		{
		    wi.word = new String(ptr.word);
		    wi.FOlink = ptr.FOlink;
		    wi.MROlink = ptr.MROlink;

		    Word tmpPtr = ptr;
		    ptr = ptr.nextword;
		    deAllocWord(tmpPtr);

		    wordCount--;
		    return;
		}
		else
		{
		    // clear the empty bucket
		    index[i] = null;
		}
		++i;
	    }
	}
        else // the rest after the first loop
	{
	    if( ptr != null )
	    {
		wi.word = new String(ptr.word);
		wi.FOlink = ptr.FOlink;
		wi.MROlink = ptr.MROlink;

		Word tmpPtr = ptr;
		ptr = ptr.nextword;
		deAllocWord(tmpPtr);
		wordCount--;

		return;
	    }
	    else
	    {
		// The current chain is used up, so clear its bucket and load the following heads until one
		// is non-empty.
		while( i < 256 )
		{
		    if( ptr != null )
		    {
			wi.word = new String(ptr.word);
			wi.FOlink = ptr.FOlink;
			wi.MROlink = ptr.MROlink;

			Word tmpPtr = ptr;
			ptr = ptr.nextword;
			deAllocWord(tmpPtr);

			wordCount--;
			return;
		    }
		    else
		    {
			index[i] = null;
		    }

		    ++i;
		    if( i < 256 )
			ptr = index[i];
		}
	    }
	}

	// Special case, we've reached the last entry or no entries, reset and exit
	if( i == 256 )
	{
	    wi.word = null;
	    i = -1;
	}
    }

    /**
     * add new Word object into the list
     *
     * @param wi  Word : holds the info of the new word
     */
    public void addWord(Word wi)
    {
	char fc;
	int retval;

	// The word must be non-empty and its first char below 256, because that char indexes the
	// bucket array directly.
	fc = wi.word.charAt(0);

	Word newWord = allocWord(wi);

	if ( index[fc] == null )
	{
	    index[fc] = newWord;
	    wordCount ++;
	    return;
	}
	Word ptr = index[fc];
	Word prev_ptr;

	// A word at or before the head is handled here so that index[fc] can be replaced.
	if( (retval = newWord.word.compareTo(ptr.word)) <= 0)
	{
	    // check for duplicate
	    if( retval == 0 )
	    {
		deAllocWord(newWord);
		return;
	    }
	    // if it's first we add the new object before the old one
	    newWord.nextword = index[fc];
	    index[fc] = newWord;
	    ++wordCount;
	    return;
	}
	else
	{
	    prev_ptr = ptr;
	    ptr = ptr.nextword;
	}

	// Stop at the first node not less than the new word: in chain cat, cow, adding cob links it
	// between the two, while adding cat again releases the copy and leaves the count unchanged.
	while ( ptr != null )
	{
	    if( (retval = newWord.word.compareTo(ptr.word)) <= 0 )
	    {
		if( retval == 0 ) // check for duplicate
		{
		    deAllocWord(newWord);
		    return;
		}
		else
		{
		    newWord.nextword = ptr;
		    prev_ptr.nextword = newWord;
		    ++wordCount;
		    return;
		}
	    }
	    else
	    {
		prev_ptr = ptr;
		ptr = ptr.nextword;
	    }
	}

	if( ptr == null ) // if it's last
	{
	    prev_ptr.nextword = newWord;
	    ++wordCount;
	}
    }

    public void showWords()
    {
	for ( int i = 0; i < 256; i++ )
	{
	    Word ptr = index[i];
	    while ( ptr != null )
	    {
		System.out.print("Word = ");
		System.out.println(ptr.word);

		ptr = ptr.nextword;
	    }
	}

	System.out.println("Word Count = " + wordCount);
    }

    /**
     * return the number of words in the list
     */
    public int getWordCount()
    {
	return wordCount;
    }

    /**
     * Clears word, found and tree_offset, then pushes wi onto freeWords; wi must already be
     * unlinked from its chain, because its nextword is overwritten.
     */
    public void deAllocWord(Word wi)
    {
	wi.word = null;
	wi.found = false;
	wi.tree_offset = 0;
	wi.nextword = null;

	wi.nextword = freeWords;
	freeWords = wi;
    }

    /**
     * If the free list is empty, a new Word copies wi's data with nextword null and operation 0;
     * otherwise the freeWords head is popped and a new Word copying every field of wi is returned.
     */
    public Word allocWord(Word wi)
    {
	Word newWord;

	if ( freeWords == null )
	{
	    newWord = new Word();

	    newWord.word	  = wi.word;
	    newWord.found	  = wi.found;
	    newWord.stopword	  = wi.stopword;
	    newWord.tree_offset   = wi.tree_offset;
	    newWord.FOlink	  = wi.FOlink;
	    newWord.MROlink	  = wi.MROlink;
	    newWord.raw_freq	  = wi.raw_freq;
	    newWord.vector_addr   = wi.vector_addr;
	    newWord.nextword	  = null;
	    newWord.operation	  = 0;
	}
	else
	{
	    newWord = freeWords;
	    freeWords = freeWords.nextword;

	    newWord = new Word();

	    newWord.word	  = new String(wi.word);
	    newWord.found	  = wi.found;
	    newWord.stopword	  = wi.stopword;
	    newWord.tree_offset   = wi.tree_offset;
	    newWord.FOlink	  = wi.FOlink;
	    newWord.MROlink	  = wi.MROlink;
	    newWord.raw_freq	  = wi.raw_freq;
	    newWord.vector_addr   = wi.vector_addr;
	    newWord.nextword	  = wi.nextword;
	    newWord.operation	  = wi.operation;
	}

	return newWord;
    }

    /************ WordList - PRIVATE MEMBERS ***********/

    private int i = -1;

    /**
     * Next node for nextWord within bucket i; together with i it carries a pass across calls.
     */
    private Word ptr = null;


    /********** WordList - PROTECTED MEMBERS ***********/

    protected int wordCount;

    /**
     * Chain heads indexed by first character, null when the bucket is empty.
     */
    protected Word[] index = new Word[256];

    /**
     * Stack of released Words linked through nextword.
     */
    protected Word freeWords;

}// end of WordList
