/*
 * Checked exception whose no-argument form carries the message "MissingCTHeaderException".
 */
package itm.nr.tree;

public class MissingHeaderException extends Exception {

    public MissingHeaderException() {
        super("MissingCTHeaderException");
    }

    public MissingHeaderException(String s) {
        super(s);
    }
}
