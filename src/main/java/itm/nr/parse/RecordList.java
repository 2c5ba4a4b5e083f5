/*
 * Holds document-level data (size, page number, and title and contents in a DocContents) together
 * with an ordered list of Records and a read cursor. addRecord stores a clone of each Record it is
 * given. Records are read by calling rewind, then getRecord while atEnd is false. clear empties
 * the list and resets the size and page but leaves the cursor unchanged, so call rewind before
 * reading again.
 */
package itm.nr.parse;

import itm.nr.invert.Document;
import itm.nr.util.DocContents;
import itm.nr.util.Record;

import java.io.PrintStream;
import java.util.Vector;

public class RecordList extends Document {
    /**
     * pageNum_ starts at -1, the same value that clear restores.
     */
    public RecordList() {
        documentSize_ = 0;
        dc_ = new DocContents();
        pageNum_ = -1;
    }

    public void addRecord(Record location) {
        // A null record is ignored and nothing is added.
        if (null ==location)
            return;
        Record r = (Record) location.clone();
        list_.addElement(r);
    }

    /**
     * Return the next record from document until end of record list is 
     * reached.  Call rewind() to reset current position back to the 
     * beginning of the list
     */
    public Record getRecord() {
        // There is no bounds check. Calling this once atEnd is true makes Vector.elementAt throw
        // ArrayIndexOutOfBoundsException.
        Record aRec = (Record)list_.elementAt(iter_);
        iter_++;
        return aRec;
    }

    public void clear() {
        // The inherited Document state is cleared first, then this class's own fields. The list
        // cursor iter_ is not reset here.
        super.clear();
        documentSize_ = 0;
        pageNum_ = -1;
        list_.removeAllElements();
    }

    public int getListSize() {
        return list_.size();
    }

    public void rewind() {
        iter_ = 0;
    }

    public boolean atEnd() {
        // The end is reached when the cursor equals the list size. An empty list with the cursor
        // at 0 is already at its end.
        return iter_ == getListSize();
    }

    public void setTitle(String t) {
        dc_.setTitle(t);
    }

    public void setContents(String c) {
        dc_.setContents(c);
    }

    public DocContents getDC() {
        return dc_;
    }

    /**
     * Add a string to the Multi Valued Element mang-up.
     */
    public void setUDMVE(int location, String str) {
        dc_.setUDMVE(location, str);
    }

    public String getUDMVE(int location) {
        return dc_.getUDMVE(location);
    }

    /**
     * The cursor is saved before the full walk over the records and restored afterwards, so an
     * iteration in progress is not disturbed by printing.
     */
    public void print(PrintStream out) {
        int iter = iter_;
        out.println("URL: "+getURL());
        out.println("documentType: "+getDocumentType());
        out.println("documentSize_: "+documentSize_);
        out.println("title: "+ dc_.getTitle());
        out.println("contents: "+ dc_.getContents());        
        out.println("page: "+pageNum_);
        rewind();
        while (!atEnd())
            getRecord().print(out);
        iter_ = iter;
    }

    public int getDocumentSize() {
        return documentSize_;
    }

    public int getPageNum() {
        return pageNum_;
    }

    /**
     * The stored size is independent of the record list and is whatever the caller sets.
     */
    public void setDocumentSize(int inSize) {
        documentSize_ = inSize;
    }

    public void setPageNum(int inNum) {
        pageNum_ = inNum;
    }

    private int documentSize_;
    private int pageNum_;

    private DocContents dc_;

    private Vector list_ = new Vector();
    private int iter_ = 0;
}
