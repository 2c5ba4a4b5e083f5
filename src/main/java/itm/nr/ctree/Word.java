package itm.nr.ctree;

/**
 * the Word class below consists of public members of the Word object.
 */
public class Word
{
    public String word = "";

    public boolean found = false;

    public boolean stopword = false;

    public int tree_offset = 0;

    public int FOlink = 0;

    public int MROlink = 0;

    public int raw_freq = 0;
    // in the accelerator file
    public int vector_addr = 0;

    /**
     * Links the next word in the same WordList bucket, or the free list.
     */
    public Word nextword = null;

    public short operation = 0;
}
