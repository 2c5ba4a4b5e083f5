package itm.nr.search;

import itm.nr.util.FieldNotFoundException;
import itm.nr.util.KServerProperties;

import java.io.DataInput;
import java.io.IOException;
import java.io.PrintStream;
import java.util.StringTokenizer;

/**
 * GenericResult is the superclass for the different NRSP/1.0 search request result types.
 * GenericResult (and subclasses) have to implement two tasks. One task is to know how to 
 * create itself by reading from a DataInput an NRSP/1.0 compliant result of the same type. 
 * The other task is to know how to execute its search against an instance of DBSearcher. Search 
 * requests in NRSP/1.0 are by superclasses of NRSPParser. DBSearcher and subclasses are responsible 
 * for interfacing with the DocumentDatabase of the server.
 *
 *<P>The following is the intended design and usage of the GenericResult class and its subclasses 
 * and a DBSearcher class.
 *<OL> <LI> The server has an instance of NRSPParser for each request performed. </LI>
 *<LI> The NRSPParser knows only what is in the search string of the request: all NRSPParser
 *instances have the same format for their results. This makes NRSPParser thread safe.
 *<LI> The server also has an instance of a DBSearhcer, a thread safe member that is kept
 * by the server through its life time, and encapsulates the interface with (possibley external) 
 * database management systems and other databases.
 *<LI> The server also has an instance of a ResultFormatter class to format the search results 
 *for output. ResultFormatter extends OutputFormatUtilities and is a secondary parser for the user 
 * request that knows only about the user section and its information but given an instance of 
 * GenericResult, it can output its information in HTML or SGML. ResultFormatter can be customized 
 * to users' tastes. 
 *<LI> A GenericResult is instantiated from the network stream according to the type of request, 
 *it is passed to a ResultFormatter class for the creation of the user output, and is passed 
 *to the DBSearcher for the creation of the results for the type of DBSearcher subclass.</LI> 
 * </OL></P>
 *
 *@see itm.nr.search.DBSearcher
 *@see itm.nr.search.FINDResult 
 *@see itm.nr.search.COUNTResult
 *@see itm.nr.search.RAWResult
 *@see itm.nr.search.LOCALResult 
 *@see itm.nr.search.CASCADEResult
 *@see itm.nr.search.CLOCALResult
 *@see itm.nr.search.USERFIELDSResult
 *@see itm.nr.search.QUERYResult
 *@see itm.nr.search.ResultFormatter
 *@see itm.nr.search.RAWFormatter
 *@see itm.nr.search.HTMLFormatter
 */
public abstract class GenericResult implements KServerProperties {

  /**
   * No-argument constructor for deserialization
   */
  public GenericResult(){}

  /**
   * Constructor with known SERVER string value and the original request
   */
  public GenericResult(String inRequest, String inServer){
    // Stores the values as given; no trimming or null check, so a null request or server name
    // reaches getRequest and getServerName unchanged.
    request_ = inRequest;
    serverName_ = inServer;
  }

  /**
   * Constructor: read result returned by the server from the Socket. The type of the
   * class isn't known. Each subclass interprets itself the stream.
   */
  public GenericResult(DataInput in) throws IOException {}

  /**
   * set request string after approximate parsing
   */
  public void setRequest(String request){
    request_ = request;
  }
    
  /**
   *  sets normalized number of hits of the search
   */
  public void setFrequency(int frequency){
    frequency_ = frequency;
  }
    
  /**
   *  add to normalized number of hits of the search
   */
  public void addFrequency(int frequency){
    // Accumulates across partial results; no overflow check, so sums past Integer.MAX_VALUE wrap
    // negative.
    frequency_ += frequency;
  }
    
  /**
   *  returns normalized number of hits of the search
   */
  public int getFrequency(){
    return frequency_;
  }
    
  /**
   * returns the request string as it was parsed (the original request string may be different)
   */
  public String getRequest(){
    return request_;
  }
    
  /**
   * returns the name of the server that gave this result
   */
  public String getServerName(){
    return serverName_;
  }
    
  /**
   *@return true if this result is empty (nothing to report) because the available database is smaller than the lower boundary. false if either it satisfies the boundary requirements or the boundary requirements were not met and the result has some scaled frequency. 
   */
  public boolean isResultEmpty(){
    return isResultEmpty_;
  }

  /**
   * rewind the iterators over whatever array implements the result class (to the beginning of)
   */
  protected abstract void rewind();
    
  /**
   * Serialize the contents of this result instance. The output
   * must be a valid session-layer result, list or complex, serializable. 
   */
  protected abstract void serialize(PrintStream psOut);
    
  /**
   * Execute the search part of a request on an instance of a DBSearcher.
   * Most of responsibility is transferred to the DBSearcher.  
   * The DBSearcher may be internal or external to the Query Server.
   * The caller will create and store the DBSearcher instance.
   */
  protected abstract void execSearch(NRSPParser parser, DBSearcher searcher) throws IOException,FieldNotFoundException;

  /**
   * Sort the contents of this result instance. Depending on the 
   * properties of the search this may be already sorted. 
   */
  protected abstract void sort();
    
  /**
   * Expects a line of at least two whitespace-separated tokens; the first word is skipped
   * unchecked, and a line with fewer tokens throws NoSuchElementException.
   */
  protected void addSERVER(String SERVERString){
    StringTokenizer st = new StringTokenizer(SERVERString);
    st.nextToken(); //SERVER
    serverName_ = st.nextToken();
  }

  /**
   * The second token must parse as an int; otherwise NumberFormatException propagates and freqSet_
   * stays false. For "FREQ 42", frequency_ becomes 42.
   */
  protected void addFREQ(String FREQString){
    StringTokenizer st = new StringTokenizer(FREQString);
    st.nextToken();
    frequency_ = Integer.parseInt(st.nextToken());
    // Marks that the server reported a frequency, so a later zero can be told apart from the
    // default zero.
    freqSet_ = true;
  }


  /**
   * Defaults are empty strings rather than null so getters never return null unless a setter or
   * constructor stores null.
   */
  protected String request_="";
  protected String serverName_="";
  protected int frequency_=0;
  /**
   * set to true if the server sent the existence of FREQ
   */
  protected boolean freqSet_ = false;
    
  /**
   * true if this result is empty
   */
  protected boolean isResultEmpty_ = false;
}
