/*
 * Mutable word record whose next field links it either into a WordTrie bucket list or into that
 * trie's free list.
 */
package itm.nr.tree;

public class TrieNode {

    public String word = new String("");

    public boolean terminal = false;

    public boolean marked = false;

    public int refCount = 0;

    public int depth = 0;

    public int length = 0;

    public int offset = 0;

    public int state = 0;

    public TrieNode next = null;

    public short flags = 0;
}
