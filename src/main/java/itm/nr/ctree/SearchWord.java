package itm.nr.ctree;

/**
 * The SearchWord object is an extension of CTWord used when
 * searching for words in the character tree.
 *
 */

public class SearchWord extends CTWord
{
    /************ SearchWord - PUBLIC MEMBERS ***********/

    public boolean found = false;

    /**
     * Not set by the constructor, so a new SearchWord starts with stopword false.
     */
    public boolean stopword;

    public int tree_offset = 0;

    public int FOlink, MROlink;


    /*********** SearchWord - CONSTRUCTOR METHODS **********/

    public SearchWord()
    {
	found = false;
	tree_offset = 0;
	FOlink = MROlink = 0;
	stopword = false;
    }


    /************* SearchWord - PUBLIC METHODS *************/

    public void reset()
    {

	word      = null;
	raw_freq  = 0;
	vector_addr = 0;

	found     = false;
	stopword  = false;
	tree_offset = 0;
	FOlink = MROlink = 0;
    }
}// end of SearchWord class
