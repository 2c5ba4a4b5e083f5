/*
 * Base for Digital Paper request URLs; it keeps the URL through URLNetResults and adds static
 * helpers that subclasses use to encode query and CGI text for embedding in a URL.
 */
package itm.nr.hummingbird.dp;

import itm.nr.url.URLNetResults;

/**
* Class to describe a request to view a URL in the Digital Paper viewer
*/
public class URLDigitalPaperNone extends URLNetResults
{
  public URLDigitalPaperNone(java.net.URL url_)
  {
    super(url_);
  }

  protected static String processQuery(String query)
  {
    // Trims, strips every '"', wraps the result in %22, then turns each '&' into '+'. Example: `
    // "a" & "b" ` becomes `a & b`, then `%22a & b%22`, then `%22a + b%22`.
    return mapQuery(appendOuterQuotes(removeInnerQuotes(query.trim())));
  }
  
  // Used with by a subclass
  protected static String processCGI(String cgi)
  {
    // The same as processQuery, but with no trim and no '&' mapping.
    return appendOuterQuotes(removeInnerQuotes(cgi));
  }

  private static String removeInnerQuotes(String s)
  {
    StringBuffer buf = new StringBuffer();
    for (int i=0; i < s.length(); i++)
    {
      if (s.charAt(i) != '"')
      {
        try
        {
          buf.append(s.charAt(i));
        } catch (Exception e) {
        }
      }
    }
    return buf.toString();
  }

  private static String appendOuterQuotes(String s)
  {
    return "%22" + s + "%22";
  }
 
  private static String mapQuery(String s)
  {
    return s.replace('&','+');
  }

  public static void main(String[] argv)
  {
    String s1 = "\"alpha\" & \"beta\" & \"theta\" & \"kumquat\"";
    System.out.println(s1);
    String s2 = removeInnerQuotes(s1);
    System.out.println(s2);
    String s3 = appendOuterQuotes(s2);
    System.out.println(s3);
    String s4 = mapQuery(s3);
    System.out.println(s4);
  }
}
