/*
 * Evaluates FIND, COUNT and LIST requests against one index volume. For FIND, buildQTree parses
 * the query into a binary tree of operator and term nodes. It splits on the loosest operators
 * first, drops stopwords and expands trailing-asterisk wildcards through the character tree.
 * solveBoolExpression then reduces the tree bottom-up, replacing each node with a temporary result
 * index file. sendResults walks the root's file with traverseIndex to collect paths and
 * frequencies, optionally sorts them, and hands the requested page to the result after
 * master-vector, exact-phrase and URL-filter checks. Lookup records, traversal arrays and the
 * result list are instance fields reused by every request, and closeSearcher clears them between
 * requests.
 */
package itm.nr.search;

import itm.nr.ctree.CTSFactory;
import itm.nr.ctree.CTSearcher;
import itm.nr.ctree.CTWord;
import itm.nr.ctree.SearchWord;
import itm.nr.invert.KNode;
import itm.nr.invert.MasterVector;
import itm.nr.invert.VectorNode;
import itm.nr.parse.HTMLAnalyzer;
import itm.nr.parse.RecordList;
import itm.nr.parse.TextParser;
import itm.nr.parse.XMLAnalyzer;
import itm.nr.util.FieldTokenizer;
import itm.nr.util.Log;
import itm.nr.util.NRUtilities;
import itm.nr.util.OutOfRangeException;
import itm.nr.util.Path;
import itm.nr.util.ServerProperties;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Searcher class. Evaluates FIND, COUNT and LIST queries against an index volume
 * using its character tree and master vector.
 */
public class Searcher implements KBoolean, KNode {

    /**
     * Depth limit of the index walk: path_ and node_ have this many slots, and
     * createSearchResultList copies paths into a byte array of this size.
     */
    private static final int MAX_LEVELS = 20;


    private CTSearcher characterTree_;

    /**
     * Matches from the most recent multi-word character-tree lookup; both getWildcardSubQuery and
     * processLISTRequest overwrite it.
     */
    private Vector words_;

    private CTWord ctword_;

    /**
     * Set by getWildcardSubQuery and read right after by addTerms: true means the returned string
     * is an OR query that still has to be parsed, false means it is a single term.
     */
    private boolean wildcardMatches_;

    /**
     * Page size for FIND, clamped in processFINDRequest to the sorted or unsorted server maximum.
     */
    private int maxResults_;

    /**
     * One-based index of the first hit to return; values below 1 are raised to 1.
     */
    private int firstResult_;

    private boolean noSort_;

    /**
     * Incremented for each collected path and decremented when the master vector or the
     * exact-phrase check drops a hit, so it is only final after sendResults' loop.
     */
    private int totalHits_;

    /**
     * Reused lookup record: its word is set before each getWordInfo call, and found, vector_addr
     * and raw_freq are read afterwards.
     */
    private SearchWord wordInfo_;

    private String indexFileName_;

    private MasterVector masterVector_;

    /**
     * After solving, the root node's data_ is the path of the final result index file, which
     * closeSearcher deletes.
     */
    private BoolExpression boolExpression_;

    /**
     * Current depth during traverseIndex; path_[k] holds the branch chosen at depth k, and
     * node_[k] is the reusable node buffer for that depth.
     */
    private byte level_;

    private short[] path_;

    private VectorNode[] node_;

    private SearchResultList resultList_;

    /**
     * Stopword character tree, loaded only when removeStopwords_ ends up true.
     */
    private CTSearcher SWct_;
    private boolean removeStopwords_;

    /**
     * Refreshed from server properties only on exact-phrase requests and passed on to ExactPhrase.
     */
    private int exactPhraseDocumentLimit_ = 0;

    private int searcherID_;

    /**
     * Create Searcher
     * @param id searcher id
     * @param stopWordsBasename stopwords file basename
     * @param basename index basename
     */

    public Searcher(int id, String stopWordsBasename, String basename) throws IOException {
        searcherID_ = id;
        // One VectorNode per depth is allocated once and refilled by every traversal, so no
        // per-node objects are created while walking.
        path_ = new short[MAX_LEVELS];
        node_ = new VectorNode[MAX_LEVELS];
        for ( int _i = 0; _i < MAX_LEVELS; _i++ )
            node_[_i] = new VectorNode();
        boolExpression_ = null;
        indexFileName_ = basename + ".idx";

        characterTree_ = CTSFactory.getCTSearcher( basename );
        // Initialised once here before any getWordInfo lookup on this tree.
        characterTree_.getWordInit();
        wordInfo_ = new SearchWord();
        wordInfo_.reset();

        // Stopword removal is optional: a missing .ct file or a load failure disables it instead
        // of failing construction.
        File f  = new File( stopWordsBasename + ".ct" );
        if( f.exists() )
        {
            try {
                SWct_ = CTSFactory.getInMemCTSearcher( stopWordsBasename );
                SWct_.getWordInit();
                removeStopwords_ = true;
            }
            catch( IOException ioe )
            {
                removeStopwords_ = false;
                String msg = "Problem with creating stopwords character tree " + stopWordsBasename + 
                    ", not removing stopwords from search queries";
                Log.log( className(), msg, 2 );
            }
        }
        else
            removeStopwords_ = false;

        masterVector_ = new MasterVector( basename );
        resultList_ = new SearchResultList();
        totalHits_ = 0;

    }

    public int getID()
    {
        return searcherID_;
    }

    /**
     * Deletes the BoolExpression object and then it erases the SearchResultList object
     */
    protected void closeSearcher()
    {
        if ( boolExpression_ != null )
        {
             // Only a solved root has a file name in data_; the file is the temporary result index
             // and is removed here.
             if (boolExpression_.data_ != null)
             {
                //erase file here
                File toKill = new File( (String)boolExpression_.data_ );
                toKill.delete();
             }
            boolExpression_ = null;
        }
        // The result list is appended to by traverseIndex, so it must be emptied before the next
        // request.
        resultList_.eraseAll();
        wordInfo_.reset();
     }

     public void releaseFiles() {
        try {
            characterTree_.closeCtree();
        }
        catch (IOException ioe) {
            // A failure here is only logged, so the master vector below is still closed.
            Log.log(className(), ioe, "closing character tree");
        }
        masterVector_.closeMV();
     }

    /**
     * Evaluates a FIND query and writes the hits to the result.
     *
     * @return number of skipped results
     */
    protected int processFINDRequest( NRSPParser parsedRequest, int firstResult, int maxResults, FINDResult result) throws IOException
    {
        result.setFormat( parsedRequest.getFormat() );
        String queryStr = parsedRequest.getQuery();
        firstResult_ = firstResult;
        maxResults_ = maxResults;
        noSort_ = parsedRequest.isNoSort();
        totalHits_ = 0;

        // Exact-phrase requests prepare the three parsers used by ExactPhrase and read the
        // document limit.
        if ( parsedRequest.isExactPhrase() )
        {
            HTMLAnalyzer.initSearchParse();
            TextParser.initSearchParse();
            XMLAnalyzer.initSearchParse();
            exactPhraseDocumentLimit_ = ServerProperties.getExactPhraseDocumentLimit();
        }

        // Out-of-range page sizes fall back to the limit: for example, maxResults 0 on an unsorted
        // request becomes maxNotSorted.
        int maxSorted = ServerProperties.getMaxSorted(), maxNotSorted = ServerProperties.getMaxNotSorted();
        if (noSort_)
        {
            if ((maxResults_ < 1) || (maxResults_ > maxNotSorted))
                maxResults_ = maxNotSorted;
        } else
        {
            if ((maxResults_ < 1) || (maxResults_ > maxSorted)) {
                maxResults_ = maxSorted;
            }
        }
        if (firstResult_ < 1) {
            firstResult_ = 1;
        }
        // A null tree means the query was empty or held stopwords only.
        boolExpression_ = buildQTree( queryStr );

        if ( boolExpression_ == null )
            return 0;       // nothing was found, no search was performed - skip result writing

        // A LogicException leaves the tree partly solved; the query is then dropped and no
        // results are written.
        try {
            solveBoolExpression( boolExpression_ );
        } catch (LogicException le) {
            Log.log( className(), "Query could not be solved: " + le, 2 );
            boolExpression_ = null;
            return 0;
        }

        // Returns how many leading hits were skipped to reach firstResult_.
        return sendResults( result, parsedRequest );

    }

    protected void processCOUNTRequest( NRSPParser parsedRequest, GenericResult result) throws IOException
    {
        String query, token;
        StringTokenizer tokenizer;

        query = parsedRequest.getQuery();
        tokenizer = new StringTokenizer( query );
        // Only single-term queries are counted; with more tokens the result is left unchanged.
        token = tokenizer.nextToken();
        if( tokenizer.hasMoreTokens() )  // more than one word in a  query
            return;

        // Strips the first and last character of the token, the delimiters around the term.
        token = token.substring( 1, token.length() - 1 );
        wordInfo_.word = token;
        characterTree_.getWordInfo( wordInfo_ );
        if( wordInfo_.found )
            result.setFrequency( wordInfo_.raw_freq );
    }


    protected void processLISTRequest( NRSPParser parsedRequest, LISTResult result) throws IOException
    {
        String query;
        StringTokenizer tokenizer;
        String token;
        boolean fielding = parsedRequest.fieldsPrepended();

        query = parsedRequest.getQuery();
        tokenizer = new StringTokenizer( query );
        while( tokenizer.hasMoreTokens() )
        {
            token = tokenizer.nextToken();
            token = token.substring( 1, token.length() - 1 );
            wordInfo_.word = token;
            // Passing true returns every matching CTWord; the same call expands wildcard prefixes
            // in getWildcardSubQuery.
            words_ = characterTree_.getWordInfo( wordInfo_, true );
            // With fields prepended, the first character of each stored word is dropped before the
            // term is added.
            if( fielding )
                for( int i = 0; i < words_.size(); ++i )
                {
                    ctword_ = (CTWord)words_.elementAt( i );
                    result.addTerm( ctword_.getWord().substring( 1 ) );
                }
            else       // no fields should be prepended
                for( int i = 0; i < words_.size(); ++i )
                {
                    ctword_ = (CTWord)words_.elementAt( i );
                    result.addTerm( ctword_.getWord() );
                }
            }
    }


    /**
     * Methods builds boolean query tree
     * @param   q string with query to parse
     */
    private BoolExpression buildQTree( String q ) throws IOException
    {
        BoolExpression b = null;
        int offset, q_len;
        boolean near_operator;

        q = NRQueryUtilities.NRTrim( q );
        q_len = q.length();

        // When removing brackets changes the length, the quote information is computed again so it
        // matches the shortened string.
        NRQueryUtilities.setQueryQuotes( q );
        q = NRQueryUtilities.removeBrackets( q );

        if( q.length() != q_len )
            NRQueryUtilities.setQueryQuotes( q );

        // OR and XOR are located first, so they bind looser than AND and AND-NOT, which are split
        // only when neither is found.
        offset = NRQueryUtilities.locateOperatorInQuery( q, "|^" );
        if( offset != -1 )
        {
            b = new BoolOperator();
            ((BoolOperator)b).setOperator( q.charAt( offset ) );
            // Operators are surrounded by single spaces: in "a | b" the offset is 2, the left part
            // is substring(0,1)="a" and the right part is substring(4)="b".
            b.left_ = buildQTree( q.substring( 0, offset - 1 ) );   // cut off last space symbol
            b.right_ = buildQTree( q.substring( offset + 2 ) );  // cut off first space symbol
        }
        else
        {
            offset = NRQueryUtilities.locateOperatorInQuery( q, "&!" );
            if( offset != -1 )
            {
                b = new BoolOperator();
                ((BoolOperator)b).setOperator( q.charAt( offset ) );
                b.left_ = buildQTree( q.substring( 0, offset - 1 ) );   // cut off last space symbol
                b.right_ = buildQTree( q.substring( offset + 2 ) );     // cut off first space symbol and operator
            }
            else
            {
                q = NRQueryUtilities.NRTrim( q );
                // No operator is left, so the text is a run of terms that becomes an AND or NEAR
                // chain.
                Vector v = FieldTokenizer.tokenize( q );
                near_operator = false;
                if( removeStopwords_ )
                {
                    // Decrementing i after a removal re-examines the element that shifted into
                    // that slot.
                    for( int i = 0; i < v.size(); i++ )
                        if( SWct_.getWordInfo( (String)v.elementAt( i ) ) )
                            v.removeElementAt( i-- );
                }
                if( v.size() > 0 )
                {
                    // A leading token containing '~' marks a NEAR query; it is removed and the
                    // remaining terms are joined with '~' instead of '&'.
                    if( ((String)v.elementAt( 0 )).indexOf( '~' ) != -1 )
                    {
                        near_operator = true;
                        v.removeElementAt( 0 );
                    }

                    if(  v.size() > 0 )
                        b = addTerms( v, near_operator);
                    else
                        b = null;   // query contained stop words only
                }
                else
                    b = null;
            }
        }

        /*
         if query was splitted, but subquery changes to NULL tree, this changes should be reflected into
         a current tree expression
         */
        if( offset != -1 && (b.left_ == null || b.right_ == null) )
        {
            // A split whose side became null collapses to the other side, so "the & cat", with
            // "the" a stopword, yields just the cat term; with both sides null the whole
            // expression is null.
            if( b.left_ != null )
                b = b.left_;
            else
            if( b.right_ != null )
                b = b.right_;
            else
                b = null;
            // if b.left_ == b.right_ == null - user query contains stopword's combination only
        }

        return b;
    }


    private boolean termIsWildcard( String term )
    {
        // Only a trailing asterisk marks a wildcard.
        if( term.charAt( term.length() - 1 ) == '*' )
            return true;
        else
            return false;
    }

    /**
     * Returns a query for wildcard terms
     * @param term  wildcard term
     */

    private String getWildcardSubQuery( String term )
    {
        StringBuffer wildcardQuery;
        // The asterisk is removed and the remainder is looked up as a prefix.
        String wildcardTerm = term.substring( 0, term.length() - 1 );
        wordInfo_.word = wildcardTerm;
        try
        {
            words_ = characterTree_.getWordInfo( wordInfo_, true );
        }
        catch( IOException ioe )
        {
            ;
        }
        // More than one match means the caller must parse the OR query built below.
        if( words_.size() > 1 )
            wildcardMatches_ = true;
        else
            wildcardMatches_ = false;

        // With no match, the bare prefix is returned and then searched as an ordinary term.
        if( words_.size() == 0 )
            return wildcardTerm;
        ctword_ = (CTWord)words_.elementAt( 0 );
        if( words_.size() == 1 )
            return ctword_.getWord();

        // Matches cat, cats and catch produce "\"cat\" | \"cats\" | \"catch\"", which buildQTree
        // turns into an OR chain.
        wildcardQuery = new StringBuffer( "\"" + ctword_.getWord() + "\"" );
        for( int i = 1; i < words_.size(); i++ )
        {
            ctword_ = (CTWord)words_.elementAt( i );
            wildcardQuery.append( " | \"" );
            wildcardQuery.append( ctword_.getWord() );
            wildcardQuery.append( "\"" );
        }
        return wildcardQuery.toString();
    }


    /**
     * Method adds terms to query tree,
     * @param   terms query terms
     * @param   near_operator query operator type
     */
    private BoolExpression addTerms( Vector terms, boolean near_operator ) throws IOException
    {
        // Adjacent terms are ANDed unless the query was marked NEAR.
        char boolOperator = '&';
        if( near_operator )
            boolOperator = '~';
        String wildcardSubQuery;
        int noTerms;
        int termIndex = 1;
        String term;
        BoolExpression root;
        BoolExpression node;

        term = (String)terms.elementAt( 0 );
        noTerms = terms.size();
        if( termIsWildcard( term ) )
        {
            wildcardSubQuery = getWildcardSubQuery( term );
            if( wildcardMatches_ )
                root = buildQTree( wildcardSubQuery );
            else
                root = new BoolTerm( wildcardSubQuery );
        }
        else
            root = new BoolTerm( term );

        // Builds a left-deep chain: terms a, b, c give ((a & b) & c); each new operator takes the
        // previous root as its left child.
        while( termIndex < noTerms )
        {
            term = (String)terms.elementAt( termIndex++ );
            node = new BoolOperator( boolOperator );
            node.left_ = root;
            root = node;
            if( termIsWildcard( term ) )
            {
                wildcardSubQuery = getWildcardSubQuery( term );
                if( wildcardMatches_ )
                    root.right_ = buildQTree( wildcardSubQuery );
                else
                    root.right_ = new BoolTerm( wildcardSubQuery );
            }
            else
                root.right_ = new BoolTerm( term );
        }
        return root;
    }


    /**
     * Method performs boolean operation
     */
    private void performBoolOperation( BoolExpression anExpression ) throws IOException, LogicException
    {
        String filename3, filename1, filename2;
        String filename = "";
        int offset1, offset2;
        boolean boolResult = false;
        BoolOperation boolOperation = null;


        // get name for temporary result file
        filename3 = NRUtilities.makeTempFileName();

        switch( anExpression.getObjectType() )
        {
            // Type 2 is an operator node whose two children are terms (type 1) or solved results
            // (type 3).
            case 2 :


                    // A term child is read from the volume's index file at the word's vector
                    // address; an unknown word is passed as a null file, and a solved child as its
                    // result file at offset 0.
                    if ( anExpression.left_.getObjectType() == 1 )
                    {
                        // search in ct tree data for this word
                        filename1 = indexFileName_;
                        wordInfo_.word = (String)anExpression.left_.data_;
                        characterTree_.getWordInfo( wordInfo_ );
                        if ( wordInfo_.found )
                            offset1 = wordInfo_.vector_addr;
                        else
                        {
                            offset1 = 0; filename1 = null;
                        }
                    }
                    else
                    {
                        filename1 = (String)anExpression.left_.data_;
                        offset1 = 0;
                    }

                    if ( anExpression.right_.getObjectType() == 1 )
                    {
                        // search in ct tree data for this word
                        filename2 = indexFileName_;
                        wordInfo_.word = (String)anExpression.right_.data_;
                        characterTree_.getWordInfo( wordInfo_ );
                        if ( wordInfo_.found )
                            offset2 = wordInfo_.vector_addr;
                        else
                        {
                            offset2 = 0; filename2 = null;
                        }
                    }
                    else
                    {
                        filename2 = (String)anExpression.right_.data_;
                        offset2 = 0;
                    }

                    try
                    {
                        boolOperation = new BoolOperation( filename1, offset1, filename2, offset2, filename3 );
                        // The operator character is stored in data_ as an Integer.
                        switch (((Integer)anExpression.data_).intValue()) {
                            case '~':
                                boolResult = boolOperation.booleanNEAR();
                                break;
                            case '&':
                                boolResult = boolOperation.booleanAND( 1 );
                                break;
                            case '|':
                                boolResult = boolOperation.booleanOR();
                                break;
                            case '!':
                                boolResult = boolOperation.booleanANDNOT();
                                break;
                            case '^':
                                boolResult = boolOperation.booleanXOR();
                                break;
                        }
                        // An empty outcome still gets an index file, so the parent and sendResults
                        // always have a file to open.
                        if ( boolResult )
                            filename = boolOperation.createIndex();
                        else
                            filename = boolOperation.createNullIndex();

                        boolOperation.resultantFile_.close();
                        (new File( filename3 )).delete();

                        // The node becomes a type 3 leaf whose data_ names its result file, and
                        // its children are detached.
                        anExpression.left_ = null;
                        anExpression.right_ = null;
                        anExpression.data_ = filename;
                        anExpression.objectType_ = 3;
                    }
                    finally
                    {
                        // Runs even when an operation throws, so BoolOperation's files are always
                        // removed.
                        if ( boolOperation != null )
                            boolOperation.removeFiles();
                    }

                break;

            // Type 1 here is a query that is a single term; its vector is copied into filename3,
            // which becomes the result.
            case 1 :

                    // search in ct tree data for this word
                    filename1 = indexFileName_;
                    wordInfo_.word = (String)anExpression.data_;
                    characterTree_.getWordInfo( wordInfo_ );
                    if ( wordInfo_.found )
                    {
                        offset1 = wordInfo_.vector_addr;
                        boolOperation = new BoolOperation( filename1, offset1, filename3 );
                    
                        boolOperation.copyIndex();
                        anExpression.data_ = filename3;
                        anExpression.objectType_ = 3;
                    }
                    else
                    {
                        // An unknown word gives an empty result index instead of failing.
                        boolOperation = new BoolOperation();
                        filename = boolOperation.createNullIndex();
                        anExpression.data_ = filename;
                        anExpression.objectType_ = 3;
                    }
                    boolOperation.removeFiles();
                break;
        }
    }

    /**
     * @param   anExpression expression to evaluate
     */
    private void solveBoolExpression( BoolExpression anExpression ) throws IOException, LogicException
    {
        // A node with no left child is a bare term; operator nodes keep both children after
        // buildQTree's collapse step.
        if ( anExpression.left_ == null )
            performBoolOperation( anExpression );
        else
        {
            // Post-order evaluation: unsolved operator children are reduced first, so
            // performBoolOperation only sees term or result children.
            if ( anExpression.left_.getObjectType() == 2 )
                solveBoolExpression( anExpression.left_ );
            if ( anExpression.right_.getObjectType() == 2 )
                solveBoolExpression( anExpression.right_ );
            performBoolOperation( anExpression );
        }
    }



    private int sendResults(FINDResult result, NRSPParser parsedRequest) throws IOException, FileNotFoundException
    {
        boolean isFilter = false;

        FilteredUrlParser fup = new FilteredUrlParser( parsedRequest.getFilterUrl() );
        // process() reports whether a URL filter is active.
        isFilter = fup.process();

        // The root's result file holds the tree of matching paths.
        RandomAccessFile index = iniTraverseIndex( (String)boolExpression_.data_ );

        traverseIndex( index );

        index.close();

        if( !noSort_ )
        {
            // Reset before each sort because the sort flips sortDirection as it works.
            sortDirection = -1;
            sortIndexDescending( resultList_.listBase(), resultList_.listHead() );
        }

        int _i = 0;

        SearchResult searchResult = resultList_.getFirst();
        // Skips firstResult_ - 1 entries: firstResult 11 skips the first 10 hits.
        while( ( searchResult != null ) && ( _i < firstResult_ - 1 ) )
        {
            searchResult = resultList_.getNext(); _i++;
        }

        // Can be smaller than firstResult_ - 1 when the list is shorter.
        int skipped = _i;
        _i = 0;
        int urls_accepted = 0;
        int urls_phrase_not_found = 0;
        ExactPhrase e_phrase = null;

        // The phrase filter is built only for phrases of more than two tokens, the same condition
        // tested inside the loop.
        if( parsedRequest.isExactPhrase() && parsedRequest.getExactPhraseTokenCount() > 2 )
        {
           e_phrase = new ExactPhrase( parsedRequest.getExactPhrase(), parsedRequest.getExactPhraseTokenCount(), parsedRequest.getSearchIndex(), exactPhraseDocumentLimit_ );
        }

        // _i counts entries examined, including dropped ones, so a page can hold fewer than
        // maxResults_ URLs.
        for( ; ( searchResult != null ) && ( _i < maxResults_ ); searchResult = resultList_.getNext(), _i++ )
        {
            RecordList rl = new RecordList();
            try
            {
               // A path the master vector cannot translate is dropped and removed from the hit
               // count.
               if( !masterVector_.translatePath( searchResult.path_, rl ) ) {
                   totalHits_--;continue;
               }
           } catch (IOException e) {
           } catch (OutOfRangeException e2) {
               // An out-of-range path is logged and skipped without adjusting totalHits_.
               Log.log( toString(), e2, "" );
               continue;
           }

            if( parsedRequest.isExactPhrase() && parsedRequest.getExactPhraseTokenCount() > 2 ) // exact phrase used && more than two words in phrase, apply ExactPhrase filter
            {
                URL _urlr = rl.getURL();
                _urlr.toString();
                try{
                // Documents without the phrase are not sent and are subtracted from the hit total.
                if(  e_phrase.isPhraseInDoc( rl ) )
                {
                    if( isFilter )
                    {
                        // The filter is matched against the file part of the document URL.
                        if( fup.contains( rl.getURL().getFile() ) ) {
                            result.addURL( searchResult.frequency_, rl );
                            urls_accepted++;
                        }
                    }
                    else
                    {
                        // no filters were specified, sending to connector
                        result.addURL( searchResult.frequency_, rl );
                        urls_accepted++;
                    }
                }
                else
                {
                    totalHits_--; urls_phrase_not_found++;
                }
           }catch(Exception e){System.out.println("PROBLEM "+e);};
            } else {    // no exact phrase filter applied
                if( isFilter )
            {
                    if( fup.contains( rl.getURL().getFile() ) ) {
                    result.addURL( searchResult.frequency_, rl );
                }
                }
                else
                {
                    // no filters were specified, sending to connector
                    result.addURL( searchResult.frequency_, rl );
                }
            }
        }

        // The reported count is capped at the page size: 250 hits with maxResults_ 100 report 100.
        if( totalHits_ <= maxResults_ )
            result.setHitNumber( firstResult_, totalHits_ );
        else    // more than MAX_RESULTS found, set the hit number response to MAX_RESULTS
			result.setHitNumber( firstResult_, maxResults_ );
        return skipped;
    }


    private RandomAccessFile iniTraverseIndex( String filename ) throws FileNotFoundException, IOException
    {
	    // Opens the result file and resets the depth and branch path before a new walk.
	    RandomAccessFile index = new RandomAccessFile( filename, "rw" );
        level_ = 0;
        for( int i = 0; i < MAX_LEVELS; i++ )
        {
            path_[i] = 0;
        }
        return index;
    }



    /**
     * Walks the index tree recursively and collects the found paths into the result list.
     */
	private void traverseIndex( RandomAccessFile anIndex ) throws IOException
    {
        // getting content from disk file
        node_[level_].input( anIndex );
        // Both hi_pr bits 0x60 and header bit 0x10 clear: the walk recurses into every branch at
        // the next depth.
        if( ( node_[level_].hi_pr & 0x60 ) == 0 && ( node_[level_].header & 0x10 ) == 0 )
        {
            int numBranches = node_[level_].getNumBranches();
            // level_ is overwritten by each recursive call, so the loop keeps its own depth.
            byte currentLevel = level_;
            // nextBranch(-1) yields the first branch, and each later call yields the branch after
            // the given one.
            path_[level_] = -1;
	        for( int kk1 = 0; kk1 < numBranches; kk1++ )
            {
		        path_[currentLevel] = node_[currentLevel].nextBranch( path_[currentLevel] );
                level_ = (byte)(currentLevel + 1);
                traverseIndex( anIndex );
            }
        }
        else if( ( node_[level_].header & 0x10 ) == 16 )  // if the node is indexed in the file
        {
            // With hi_pr bit 0x20 clear, getOffset bytes are skipped before the path is recorded.
            if( ( node_[level_].hi_pr & 0x20 ) == 0 )
				anIndex.skipBytes( node_[level_].getOffset() );

            createSearchResultList( level_ );
        }
        else if( ( node_[level_].hi_pr & 0x40 ) != 0 )
        {
            // With hi_pr bit 0x40 set, each branch is recorded as a path one level deeper, without
            // further reads.
            path_[level_] = -1;
            for( int kk1 = 0; kk1 < node_[level_].getNumBranches(); kk1++ )
            {
                path_[level_] = node_[level_].nextBranch( path_[level_] );
                createSearchResultList( (byte)(level_ + 1) );
            }
        }
        else
        {
            createSearchResultList( level_ );
        }
    }

    /**
     * @param pathLength the length of a path to node
     */
	private void createSearchResultList( byte pathLength )
    {
        // Branch indices in path_ are narrowed to bytes for Path.
        byte[] tmpPath = new byte[MAX_LEVELS];
        Path path = new Path();
        // The frequency is taken from the node buffer at depth pathLength.
        int frequency = calculateFrequency( pathLength );
        for( int kk1 = 0; kk1 < pathLength; kk1++ )
        {
            tmpPath[kk1] = (byte)path_[kk1];
        }
        path.setPath( tmpPath, pathLength );
        SearchResult searchResult = new SearchResult( path, frequency );
        resultList_.add( searchResult );
        totalHits_++;   // counted here cause of the possibility, where the result might be deleted by MasterVector
    }


    private int calculateFrequency( byte pathLength )
    {
        int octadType = 0;
        int frequency = 0;
        short branch  = -1;

        // Header bit 2 clear means the node carries no frequency, so 0 is returned.
        if( ( node_[pathLength].header & 2 ) == 0 )
            return 0;

        // Only hi_pr bits 0x60 choose the case: 32 reads the node's own frequency.
        octadType = node_[pathLength].hi_pr & 0x60;

        switch( octadType )
        {
        case 32:
            frequency = node_[pathLength].frequency;
            break;
        default :
            // An indexed node sums rangeFreq over its branches: branches with 3 and 5 give 8.
            if( ( node_[pathLength].header & 0x10 ) != 0 )
            {
                for( int kk = 0; kk < node_[pathLength].getNumBranches(); kk++ )
                {
                    branch = node_[pathLength].nextBranch( branch );
                    frequency += node_[pathLength].rangeFreq[branch];
                }
            }
            else
                frequency = node_[pathLength].frequency;
            break;
        }

        return frequency;

    }

    /**
     * Sort arguments index
     * @param   startNode initial list element
     * @param   endNode end list element
     */

    private void sortIndexDescending( SearchResult startNode, SearchResult endNode )
    {
        // Sorts the doubly linked list in place: i steps along previous_ when sortDirection is 0,
        // otherwise j steps along next_, until the frequencies compare greater or equal.
        SearchResult i = startNode;
        SearchResult j = endNode;
        while( i != j )
        {
            //gt or equal
            while( i.frequency_ <= j.frequency_ )
            {
                if( sortDirection == 0 )
                    i = i.previous_;
                else
                    j = j.next_;

                if( i.frequency_ == j.frequency_ )
                    break;
            }
            // Alternates the moving pointer: -1 ^ -1 = 0 and 0 ^ -1 = -1.
            sortDirection ^= -1;
            swap2SearchResultObjects( i, j );
        }
        // Recurses on the parts on each side of j.
        if( j != startNode )
            sortIndexDescending( startNode, j.next_ );
        if( j != endNode )
            sortIndexDescending( j.previous_, endNode );
    }

    private void swap2SearchResultObjects( SearchResult firstNode, SearchResult secondNode )
    {
        // Only frequency and path are exchanged, so the list links and the head and base nodes
        // stay unchanged.
        int frequency = firstNode.frequency_;

		Path path = new Path( firstNode.path_ );

        firstNode.frequency_ = secondNode.frequency_;
        firstNode.path_ = new Path( secondNode.path_ );

        secondNode.frequency_ = frequency;
		secondNode.path_ = new Path( path );
    }

    /**
     * Shared by recursive sortIndexDescending calls and reset to -1 in sendResults.
     */
    private int sortDirection = -1;

    private String className() {
        return "Searcher";
    }
}
