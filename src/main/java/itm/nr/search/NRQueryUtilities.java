package itm.nr.search;

import itm.nr.util.NRUtilities;

import java.util.Vector;

/**NRQueryUtilities is a helper class to
* handle parentheses, quotes and operator tasks for a query
*/
public class NRQueryUtilities
{
  /**
  * Checks whether a query has balanced parentheses 
  * @param s query to be checked
  * @return true if the query has balanced parentheses 
  * and false otherwise
  */
  public static boolean bracketCheck(String s)
  {
    // Wrapping in an extra pair makes the whole query balanced exactly when the outer ')' matches
    // the new '(' at index 0.
    String t='('+s+')';
    // Recomputes quote positions for the wrapped string, replacing the shared static state.
    setQueryQuotes(t);
    if(findLeftMatchingParenthesis(t,t.length()-1)==0)
       return true;
    else
       return false;
  }   

 /**
  * removes the extra_useless brackets from the string
  * e.g. would translate a query "((((((((search_term))))))))"
  * to "search_term"
  * @param s string from brackets to be removed
  * @return a trimmed string
  */
  public static String removeBrackets(String s) 
  {
    if((s==null) || (s.length()==0))
       return "";
    int len=s.length();
    for(;;)
     {
       // Strips an outer pair only when the last ')' matches index 0; "(a)(b)" is left alone
       // because its last ')' matches index 3.
       if(len==0 || s.charAt(len-1)!=')' || findLeftMatchingParenthesis(s,len-1)!=0)
       {   
           break;
       } 
       s=s.substring(1,len-1);
       s=NRTrim(s);
       len=s.length();
     }   
   return s;
  }  

  /**
   *Removes leading and trailing spaces from a given string.
   *@param s The query string.
   *@return trimmed query.
   */
  public static String NRTrim(String s)
  {
    int length = s.length();
    int i;
    // Only the space character is trimmed, not tabs or newlines.
    for(i=0; i<length && s.charAt(i)==' '; i++);
    if (i==length) return "";
    int begin = i;
    for(i=length-1; i>=0 && s.charAt(i)==' '; i--);
    return s.substring(begin,i+1);
  } 
  /**
  * returns the location of an operator from where
  * the last query should be split for further query applications.
  * Not all operators in the query are used by the function.
  * @param query a query
  * @param operators operators to be checked
  * @return location of the operator in the query or -1 if not found
  */                                                                 
  public static int locateOperatorInQuery(String query,String operators)
  {
    int offset=NRUtilities.matchLast(query,operators,queryQuotes_);                 
    // Moves left past operators inside parentheses until one at top level is found, or -1.
    while (offset!=-1 && !operatorOutsideSubQuery(query,offset)) 
        offset=NRUtilities.matchLast(query.substring(0,offset),operators,queryQuotes_);
    return offset;
  }                                                                           

  /**
  * checks whether an operator is outside a subexpression 
  * bounded by correctly balanced parentheses like "(" and ")"
  * @param query a query 
  * @param operator_offset index of the location of the operator
  * @return true if the operator is located outside a subexpression 
  *          bounded by correctly nested parentheses like "(" and ")"
  */ 
  public static boolean operatorOutsideSubQuery(String query,int operator_offset)
  {
        // Scanning leftwards, an unmatched '(' means the operator sits inside a subquery.
        int bracket_offset=NRUtilities.matchLast(query.substring(0,operator_offset),")(",queryQuotes_);
        int left_parenthesis;
        while(bracket_offset!=-1)
         {
           if(query.charAt(bracket_offset)=='(')
           {
              return false;
           }   
           else 
           {
              left_parenthesis=findLeftMatchingParenthesis(query,bracket_offset);
           }  
           // left_parenthesis can be -1 on unbalanced input, making substring throw.
           bracket_offset=NRUtilities.matchLast(query.substring(0,left_parenthesis),")(",queryQuotes_);
        }
       return true;
  }

  /**
  * finds the index of the left parenthesis matching the right parenthesis
  * at the given offset, skipping correctly balanced inner pairs
  * @param query a query 
  * @param bracket_offset index of the location of the right parenthesis
  * @return left matching parenthesis, or -1 if none
  */
  public static int findLeftMatchingParenthesis(String query,int bracket_offset)
  {
       // Uses queryQuotes_ so brackets within quotes are ignored; quote indices must belong to
       // this exact string.
       int next_bracket_offset=NRUtilities.matchLast(query.substring(0,bracket_offset),")(",queryQuotes_);
       if(next_bracket_offset== -1)
            return -1;
       if(query.charAt(next_bracket_offset)=='(')
               return next_bracket_offset;
       // Skips whole nested ")...(" groups until an unmatched '(' is reached.
       for(;;)
       {
          if((next_bracket_offset=findLeftMatchingParenthesis(query,next_bracket_offset))==-1)
             return -1;
          if((next_bracket_offset=NRUtilities.matchLast(query.substring(0,next_bracket_offset),")(",queryQuotes_))==-1)
             return -1;
          if(query.charAt(next_bracket_offset)==')')
             continue;
          else 
             break;
       } 
       return next_bracket_offset;
  }

  /**
  * returns indices of double quotes. Uses only ASCII quote symbol (")
  * @param queryStr query
  * @return a vector with indices of double quotes
  */
  public static Vector getQuotes(String queryStr) 
  {
    int index;
    int startIndex = 0;
    Vector queryQuotes = new Vector();
    while(true) {
      // Every quote is recorded; quoting relies on them pairing up in order.
      index = queryStr.indexOf('"',startIndex);
      if(index<0) 
         return queryQuotes;
      queryQuotes.addElement(new Integer(index));
      startIndex = index+1;
    }
  }
  /**
  * could only be used in cases where the query does
  * not contain any new lines etc. e.g. IRCN queries
  * since double quotes within a  double quote would generate problems
  * @param qQuotes the indices of the double quotes in the query.
  * This method need to be called at least once
  */
  public static void setQueryQuotes(Vector qQuotes)
  {
       queryQuotes_=qQuotes;
  } 

  /**
  * could only be used in cases where the query does
  * not contain any new lines etc. e.g. IRCN queries
  * since double quotes within a  double quote would generate problems
  * @param query set the double quotes in the query using this method.
  * This method need to be called at least once
  */
  public static void setQueryQuotes(String query)
  {
       queryQuotes_=getQuotes(query);
  }
  /**
   * Static shared state: concurrent queries overwrite each other's quote positions, and it must be
   * set before any lookup.
   */
  static Vector queryQuotes_=null;
}
