package itm.nr.search;

import itm.nr.url.URLNetResults;
import itm.nr.util.DocContents;
import itm.nr.util.ServerProperties;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.util.Vector;

/**
 * a simple data structure that contains the partial view of a document returned in a hitlist.
 *
 *@see itm.nr.search.FINDResult
 */
public class Hit {
    /**
     * Creates a hit with the required values
     * 
     * @param freq the score of the hit
     * @param url the URL of the document that was the hit
     * @param fileSize the size of the document
     * @param docC the DocContents contains the title, content etc
     */
    public Hit(int freq, URLNetResults url, int fileSize, DocContents docC){
	frequency_ = freq;
	url_ = url;
	fileSize_ = fileSize;
	dc_ = docC;
    }
    
    /**
     * a String representation of the document that was the hit. The url includes the protocol name appended.
     *@return the URL with its protocol prefix
     */
    public String toString(){
		String temp_url = url_.toString();
		String temp_protocol = url_.getProtocol();
		// The important part is that the protocol should be included
		// in the URL. This makes sure that it is. However if the
		// protocol may actually be embedded in the url or if it is a
		// database or some other resource there may be a problem in
		// reproducing the true value.
		if(temp_url.startsWith(temp_protocol +"://")){
		    return temp_url;
	    	}else{
		    // Assumes the text begins with the protocol and one separator character; a shorter
		    // string makes substring throw.
		    int beg = temp_protocol.length()+1;
		    int end = temp_url.length();
		    String patched_url = temp_protocol +"://"+ temp_url.substring(beg,end);
		    return patched_url;
		}

    }

    public void setURL(URLNetResults url){
	url_ = url;
    }
    
    public void setURL(String url) throws MalformedURLException {
		url_ = new URLNetResults(url);
    }
    
    public void setContent(String content){
		dc_.setContents(content);
    }
    
    public void setTitle(String title){
		dc_.setTitle(title);
    }
    
    public void serialize(PrintStream psOut,boolean userFields){
		// Two spaces separate the fields; the line is followed by the document contents, so
		// readers must consume both in this order.
		psOut.println("URL "+ getFrequency() +"  "+ getURL() +"  "+fileSize_);
		dc_.serialize(psOut,userFields);
    }

    public void getUserFields(PrintWriter psOut,boolean userFields){
		int noUserFields = dc_.getNoUDMVE(); 
		if (noUserFields>0) dc_.getUserFields(psOut,userFields);
    }

    public String getUDMVE(int number){
		return dc_.getUDMVE(number).toString();
    }
	
    public int getNoUDMVE(){
		return dc_.getNoUDMVE();
    }

    public void toRawFilePS(PrintStream psOut){
		psOut.println(getURL());
		psOut.println(getFrequency());
		psOut.println("SIZE:" + getFileSize());
		if (getTitle().trim().length() == 0)
		    psOut.println("TITLE:Untitled");
		else
		    psOut.println("TITLE:"+getTitle());
		if (getContent().trim().length() == 0)
		    psOut.println("CONTENTS:...");
		else
		    psOut.println("CONTENTS:"+getContent());
    }

    /**
     * relevance number of the hit.
     */
    public int getFrequency(){
	return frequency_;
    }
    /**
     * @return the URL of the document that generated this hit.
     */
    public URLNetResults getURL(){
	return url_;
    }

    /**
     * fileSize of the originating document
     */
    public int getFileSize(){
	return fileSize_;
    }
    
    public String getContent(){
		return dc_.getContents().toString();
    }
    
	public String getTitle(){
		return dc_.getTitle().toString();
    }

    /**
     * replace a prefix of the URL contained in the URL member of class hit
     *@param oldPrefix the prefix pattern that will be replaced. "" means never replace
     *@param newPrefix the new prefix that will replace. "" means cut off.
     *@param oldPrefix_update [b]accented[/b] servers have two locations for their documents: a administrative superset of all documents and a accenting subset of them. oldPrefix and newPrefix are for the superset, while these parameters are to specify the names of the accenting subset
     *@param newPrefix_update if oldPrefix_update is used this is the new prefix that replaces it. Same rules apply as for prefixes.
     */
    public void replaceURL(String oldPrefix,String newPrefix,String oldPrefix_update, String newPrefix_update) throws MalformedURLException {
	// Works on toString so the prefix match sees the URL with its protocol included.
	String s = toString();
	// An empty oldPrefix disables the first rule, since every string starts with "".
	boolean replacement = (oldPrefix.length()> 0) && s.startsWith(oldPrefix);
	if (replacement) { // we are allowed to modify the prefix
	    s = newPrefix + s.substring(oldPrefix.length());
	} else {
	    replacement = oldPrefix_update.length() > 0 && s.startsWith(oldPrefix_update);
	    if (replacement) { // admin level is denied but update level is allowed
		s = newPrefix_update + s.substring(oldPrefix_update.length());
	    }
	}
	// With accenting on, the URL is always rebuilt with the documents port, even if no prefix
	// matched.
	if (ServerProperties.allowAccenting()) {
	    url_ = new URLNetResults(s,ServerProperties.getDocumentsHttpPort()); // construct a new URL with the documents HTTP port
	} else { // we allow replacement only
	    if (replacement) 
		url_ = new URLNetResults(s);
	}
    }


    /** stores information about this hit in which pages of a multipaging HTMLFormatter it is located. **/
    private Vector pagelist = new Vector();

    public void addPage(int page_numb){
      pagelist.add(new Integer(page_numb));
    }

    public int[] pageList(){
      // Returns null rather than an empty array when the hit was placed on no page.
      if (pagelist.size() == 0) return null;
      int[] list = new int[pagelist.size()];
      for (int i=0;i<list.length;i++) list[i] = ((Integer) pagelist.elementAt(i)).intValue();
      return list;
    }

    /**
     * the url
     */
    private URLNetResults url_;

    /**
     * the size of the original document
     */
    private int fileSize_;


    /**
     * the relevance of the document considering the query it was hit on.  
     */
    private int frequency_;
    
    private DocContents dc_;

}
