/*
 * Compares two objects as Strings in natural order; a non-String argument makes the cast throw.
 */
package itm.nr.util;

public class StringComparator implements Comparator {
    public int compare(Object o1, Object o2) {
        return ((String) o1).compareTo((String) o2);
    }
}
