/*
 * Extends Entry with flag, mark, second-count and start/end fields. reset clears every field, the
 * inherited ones included, so one instance can be reused.
 */
package itm.nr.tree;

public class ExtendedEntry extends Entry {

    public boolean flagged = false;

    public boolean marked;

    public int count2 = 0;

    public int start;

    public int end;

    public ExtendedEntry() {
        marked = false;
        start = 0;
        end = 0;
    }

    public void reset() {
        word = null;
        count = 0;
        frequency = 0;
        flagged = false;
        marked = false;
        count2 = 0;
        start = 0;
        end = 0;
    }
}
