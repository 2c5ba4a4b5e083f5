/*
 * Checked exception whose no-argument form carries the message "UnknownCTHeaderFieldException".
 */
package itm.nr.tree;

public class UnknownHeaderFieldException extends Exception {

    public UnknownHeaderFieldException() {
        super("UnknownCTHeaderFieldException");
    }

    public UnknownHeaderFieldException(String s) {
        super(s);
    }
}
