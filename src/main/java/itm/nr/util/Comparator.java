/*
 * Declares a two-object ordering callback that returns an int.
 */
package itm.nr.util;

public interface Comparator {
    public int compare(Object o1, Object o2);
}
