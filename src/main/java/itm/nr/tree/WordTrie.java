/*
 * Keeps a set of words in 256 buckets chosen by the word's first character. Each bucket is a
 * singly linked list sorted by String.compareTo, and duplicates are dropped. insert stores a copy
 * of the given node from obtainNode. nextWord hands words out in bucket-then-list order and
 * removes each one, so a full iteration empties the table. Removed and duplicate nodes are pushed
 * onto freeList by recycleNode.
 */
package itm.nr.tree;

public class WordTrie {

    /**
     * -1 means no iteration is in progress; otherwise it holds the bucket being drained.
     */
    private int iterIndex = -1;

    /**
     * Next node to hand out within the current bucket.
     */
    private TrieNode iterNode = null;

    protected int wordCount;

    protected TrieNode buckets[] = new TrieNode[256];

    protected TrieNode freeList;

    public WordTrie() {
        for (int x = 0; x < 256; x++) {
            buckets[x] = null;
        }
        wordCount = 0;
        freeList = null;
    }

    /**
     * The word must be non-empty with a first character below 256, or indexing fails.
     */
    public void insert(TrieNode of) {
        char ch = of.word.charAt(0);
        TrieNode isledat = obtainNode(of);
        if (buckets[ch] == null) {
            buckets[ch] = isledat;
            wordCount++;
            return;
        }
        TrieNode prev = buckets[ch];
        int e = 0;
        // A word at or before the head: an equal word discards the copy, and a smaller one becomes
        // the new head. For example, "can" goes before "cat".
        if ((e = isledat.word.compareTo(prev.word)) <= 0) {
            if (e == 0) {
                recycleNode(isledat);
                return;
            }
            isledat.next = buckets[ch];
            buckets[ch] = isledat;
            wordCount++;
            return;
        }
        prev = buckets[ch];
        TrieNode cur = buckets[ch].next;
        // Stops at the first node not smaller than the new word. With a one-node list the loop
        // never runs, and e keeps the positive result from the head comparison.
        while (cur != null && ((e = isledat.word.compareTo(cur.word)) > 0)) {
            prev = cur;
            cur = cur.next;
        }
        if (e == 0) {
            recycleNode(isledat);
            return;
        }
        // Reaching the end of the list appends the node; otherwise it is spliced in before cur.
        if (cur == null) {
            prev.next = isledat;
            wordCount++;
        } else {
            isledat.next = cur;
            prev.next = isledat;
            wordCount++;
            return;
        }
    }

    /**
     * With an empty free list, the copy gets next null and flags 0. Otherwise the head of freeList
     * is popped and a new copy is still built, keeping the source's next and flags.
     */
    public TrieNode obtainNode(TrieNode of) {
        TrieNode ans = null;
        if (freeList == null) {
            ans = new TrieNode();
            ans.word = of.word;
            ans.terminal = of.terminal;
            ans.marked = of.marked;
            ans.refCount = of.refCount;
            ans.depth = of.depth;
            ans.length = of.length;
            ans.offset = of.offset;
            ans.state = of.state;
            ans.next = null;
            ans.flags = 0;
        } else {
            TrieNode pop = freeList;
            freeList = freeList.next;
            ans = new TrieNode();
            ans.word = new String(of.word);
            ans.terminal = of.terminal;
            ans.marked = of.marked;
            ans.refCount = of.refCount;
            ans.depth = of.depth;
            ans.length = of.length;
            ans.offset = of.offset;
            ans.state = of.state;
            ans.next = of.next;
            ans.flags = of.flags;
        }
        return ans;
    }

    /**
     * Only word, terminal, refCount and next are cleared before the node is pushed onto freeList.
     */
    public void recycleNode(TrieNode node) {
        node.word = null;
        node.terminal = false;
        node.refCount = 0;
        node.next = null;
        node.next = freeList;
        freeList = node;
    }

    /**
     * Searches only bucket iterIndex and does nothing if n is not found there.
     */
    private void unlink(TrieNode n) {
        if (buckets[iterIndex] == n) {
            buckets[iterIndex] = n.next;
            return;
        }
        TrieNode p = buckets[iterIndex];
        while (p != null && p.next != n) {
            p = p.next;
        }
        if (p != null) {
            p.next = n.next;
        }
    }

    public int getWordCount() {
        return wordCount;
    }

    /**
     * nextNode.word is null after a call when the table is exhausted, and iterIndex returns to -1
     * so the next call starts again. For example, with "ab" and "ba", three calls return "ab",
     * then "ba", then null.
     */
    public void nextWord(TrieNode nextNode) {
        nextNode.word = null;
        if (iterIndex == -1) {
            iterIndex = 0;
            while (iterIndex < 256) {
                iterNode = buckets[iterIndex];
                if (null == iterNode) {
                    buckets[iterIndex] = null;
                    ++iterIndex;
                    continue;
                }
                nextNode.word = new String(iterNode.word);
                nextNode.depth = iterNode.depth;
                nextNode.length = iterNode.length;
                TrieNode n = iterNode;
                iterNode = iterNode.next;
                unlink(n);
                recycleNode(n);
                --wordCount;
                return;
            }
        } else if (iterNode != null) {
            nextNode.word = new String(iterNode.word);
            nextNode.depth = iterNode.depth;
            nextNode.length = iterNode.length;
            TrieNode n = iterNode;
            iterNode = iterNode.next;
            unlink(n);
            recycleNode(n);
            --wordCount;
            return;
        } else {
            // At the end of a bucket, moves on to the next non-empty bucket.
            while (iterIndex < 256) {
                if (null == iterNode) {
                    buckets[iterIndex] = null;
                    ++iterIndex;
                    iterNode = iterIndex < 256 ? buckets[iterIndex] : null;
                    continue;
                } else {
                    nextNode.word = new String(iterNode.word);
                    nextNode.depth = iterNode.depth;
                    nextNode.length = iterNode.length;
                    TrieNode n = iterNode;
                    iterNode = iterNode.next;
                    unlink(n);
                    recycleNode(n);
                    --wordCount;
                    return;
                }
            }
        }
        if (iterIndex == 256) {
            nextNode.word = null;
            iterIndex = -1;
        }
        return;
    }

    /**
     * Prints each bucket index followed by the string form of its head node.
     */
    public void dumpTable() {
        for (int x = 0; x < 256; x++) {
            System.out.println(new StringBuffer().append(x).append(buckets[x]).toString());
        }
        System.out.println(new StringBuffer("Word Count = ").append(wordCount).toString());
    }

    public void printWords() {
        TrieNode current;
        for (int x = 0; x < 256; x++) {
            current = buckets[x];
            while (current != null) {
                System.out.print("Word = ");
                System.out.println(current.word);
                current = current.next;
            }
        }
        System.out.println(new StringBuffer("Word Count = ").append(wordCount).toString());
    }
}
