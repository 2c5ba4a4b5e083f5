/*
 * Mutable holder for one int, whose public value defaults to zero.
 */
package itm.nr.util;

public class IntegerRef {
	public int value;
	public IntegerRef() {}
	public IntegerRef(int v) {
		value = v;
	}
}
