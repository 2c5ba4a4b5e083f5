/*
 * Checked exception that carries a message and nothing else.
 */
package itm.nr.ui;

class LinkException extends Exception {
    LinkException(String s) {
	super(s);
    }
}
