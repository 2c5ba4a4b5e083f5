package itm.nr.invert;

import itm.nr.ctree.CTSFactory;
import itm.nr.ctree.CTSearcher;
import itm.nr.parse.Parser;
import itm.nr.parse.RecordList;
import itm.nr.util.Log;
import itm.nr.util.ProgressMonitor;
import itm.nr.util.Record;

import java.io.IOException;

/** 

Tokenizes the records and adds each term with its path offset
to the term list.

when done, call the finish method
 */
public class PathAnalyzer implements KInversion {
  private TermList terms_;
  private boolean useStopWords_;
  private CTSearcher pSwct_;

  public PathAnalyzer(String dbPath, 
                      String stopWords, 
                      ProgressMonitor pm, 
                      boolean useStopWords) throws IOException {
    terms_ = new TermList(dbPath, pm);

    useStopWords_ = useStopWords;
    if (useStopWords_) {
      pSwct_ = CTSFactory.getCTSearcher(stopWords);
      pSwct_.getWordInit();
    }
  }

  /** Adds the terms of the records in the list
   * @param rl RecordList
   * @param p parser producing the tokens
   */
  public void analyze(RecordList rl, Parser p) throws IOException {
    
    String st = null;
    
    for (int i = 0; i < rl.getListSize(); i++) {
      
      Record r = rl.getRecord();
      
      int pOff = r.getPathOffset();
      
      p.setSectionLocation(r.sectionOffset_, r.size);
      String prev = null;
    
      // Reads tokens until an empty token or a parse error ends this record.
      while (true) {
        try {
          StringBuffer sb = p.getToken();
          st = new String(sb.toString().toLowerCase());
        } catch (Exception e) {
          Log.log(className(), e, "during getToken for " + rl.getURL());
          break;
        }
             
        int stLength;
           
        if ((stLength = st.length()) == 0) {
          break;
        }
        
        // Terms are cut to 62 characters, the word buffer size VectorBuilder reads back.
        if (stLength > 62) {
          st = st.substring(0, 62);
        }
        
        // Each pair of adjacent words is a term too ("a!b"), which exact phrase queries look up.
        if (prev != null) {
          String pair = prev + PHRASE_CHAR + st;
          terms_.addTerm(pair.length() > 62 ? pair.substring(0, 62) : pair, pOff);
        }
        prev = st;

        if (useStopWords_) {                
          if (pSwct_.getWordInfo(st)) {
            continue;
          }
        }

        terms_.addTerm(st, pOff);
      }
    }
  }
   
  public int finish(String fileName) throws IOException {
    if (useStopWords_) pSwct_.closeCtree();
    terms_.finalTerms(); // That does main work
    return terms_.countWords(fileName);  
  }
   
  private String className() {
    return "PathAnalyzer";
  }  
}
