package itm.nr.parse;

import itm.nr.invert.KInversion;

/**
 * Token backed by a StringBuffer, with a weight and a field flag.
 */
public class Token implements KInversion {
    public Token (Token inTok) {
        String s = inTok.getBuffer().toString().toLowerCase();
        if (s.length() > 62)
            s=s.substring(0,62);
        sb_ = new StringBuffer(s);
        weight_ = inTok.getWeight();
    }
    
    public Token() {
        sb_ = new StringBuffer();
        weight_ = 1;
    }

    public Token(StringBuffer s) {
        sb_ = s;
        weight_ = 1;
    }

    public Token(int l) {
        sb_ = new StringBuffer(l);
        weight_ = 1;
    }

    public void setLength(int l) {
        sb_.setLength(l);
    }

    public void append(char c) {
        try {
            sb_.append(c);
        } catch (Exception e){ }
    }

    public void append(Token t) {
        sb_.append(t.getBuffer());
        weight_ = t.getWeight();
        fieldOverride_ = t.isField();
    }

    public void append(StringBuffer sb) {
        sb_.append(sb);
    }

    public void append(String s) {
        sb_.append(s);
    }

    public int length() {
        return sb_.length();
    }

    public char charAt(int i) {
        return sb_.charAt(i);
    }

    public StringBuffer getBuffer() {
        return sb_;
    }
    
    public void insert(int loc, char c) {
        sb_.insert(loc, c);
    }
    
    public int getWeight() {
        return weight_;
    }
    
    public void setWeight(int w) {
        weight_ = w;
    }

    public boolean makeContent() {
        if (sb_.length() < 2) {
            return false;
        }
        if (sb_.charAt(0) == '\u0001')
            return false;
        sb_.setCharAt(0,'\u0001');
        fieldOverride_ = false;
        return true;
    }

    public boolean isField() {
        return fieldOverride_;
    }

    public void forceField(boolean flag) {
        fieldOverride_ = flag;
    }

    private StringBuffer sb_;
    private int weight_;
    private boolean fieldOverride_;
}
