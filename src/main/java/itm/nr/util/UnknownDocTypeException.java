package itm.nr.util;

public class UnknownDocTypeException extends Exception {
    public UnknownDocTypeException(String msg) {
        super(msg);
    }
}
