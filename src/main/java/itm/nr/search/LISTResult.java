package itm.nr.search;

import itm.nr.util.MergeSort;
import itm.nr.util.StringComparator;

import java.io.DataInput;
import java.io.IOException;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * a class to hold the results of a LIST search.
 *
 *@see itm.nr.search.GenericResult
 */
public class LISTResult extends GenericResult{

  /**
   * Constructor for the case of a LIST request
   */
  public LISTResult(String inRequest,String inServer) {
    super(inRequest,inServer);
  }

    /**
     * Skips lines until the first TERM or END, picking up a SERVER line on the way; a closed
     * stream returns with what was read so far.
     */
    public LISTResult(DataInput in) throws IOException {
	super(in);
	String in_string="";
	while (!in_string.startsWith("TERM") && !in_string.equals("END")) {
	    in_string = in.readLine(); // ask server continue
	    if (null == in_string) return;
	    if (in_string.startsWith("SERVER"))
	      addSERVER(in_string);
        }
	// The first TERM line found above is handled here, not lost, because in_string still holds it.
	while (!in_string.equals("END"))
        {
	    if (in_string.startsWith("TERM"))
		addTERM(in_string);
	    in_string = in.readLine(); // ask server continue
	    if (null == in_string) return;
	}
    }

  protected void execSearch(NRSPParser parser,DBSearcher searcher) throws IOException {
    setRequest(parser.getRequest());
    searcher.processRequest(parser,this);
  }
  /**
   * Add a term list element in this LISTResult
   */
  public void addTerm(String term){
    terms_.addElement(term);
  }
  /**
   * return the number of the elements of this list
   */
  public int getTermsCount(){
    return terms_.size();
  }
  /**
   * rewind the iterator over the terms to the beginning
   */
  protected void rewind(){
    termIndex_ = 0;
  }

  /**
   * Read next term from the result set
   *@return the next term or null if exhausted
   */
  public String getTerm(){
    try{
      // Relies on the out-of-bounds exception to signal exhaustion, returning null at the end.
      String t = (String ) terms_.elementAt(termIndex_);
      termIndex_++;
      return t;
    } catch (ArrayIndexOutOfBoundsException e){
      return null;
    }
  }
    
  /**
   * Serialize the contents of this result instance. The output
   * must be a valid session-layer result, list or complex. 
   */
  public void serialize(PrintStream psOut){
    psOut.println("SERVER "+serverName_);
    // Rewinding resets the shared iterator, so serializing while another caller iterates disturbs
    // that caller.
    rewind();
    for (int i=0;i<getTermsCount();i++){
      String t = getTerm();
      if (t == null) break;
      psOut.println("TERM "+t);
    }
  }
    

  private void addTERM(String TERMString) {
    StringTokenizer st= new StringTokenizer(TERMString);
    // Only the second token is kept, so a term containing spaces is truncated to its first word.
    st.nextToken(); //TERM
    addTerm(st.nextToken());
  }

  /**
   * Sort the contents of this result instance by some comparator. Depending on the 
   * properties of the search this may be already sorted. 
   */
  protected void sort(){
    MergeSort sorter = new MergeSort(new StringComparator());
    int sz = terms_.size();
    Object[] a = new Object[sz];
    terms_.copyInto(a);
    sorter.sort(a);
    // Replaces the vector, so termIndex_ is not reset and a rewind is needed before reading again.
    terms_ = new Vector();
    for (int i=0;i<sz;i++)
      terms_.addElement(a[i]);

  }

  private Vector terms_;
  private int termIndex_;

  /**
   * instance initializer
   */
  {
    terms_= new Vector();
    termIndex_ = 0;
  }

}
