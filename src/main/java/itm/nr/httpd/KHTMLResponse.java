/*
 * Holds HTML fragments that page classes get by implementing this interface and then use
 * unqualified; extending KProductNames brings in the product strings as well. Several fragments
 * leave tags open, so callers must emit them in the order Bogus and Invalid_res use.
 */
package itm.nr.httpd;

/**
 * Some of the html page definitions.
 */

public interface KHTMLResponse extends KProductNames {
  
  /**
   * Starts with a space so it can be appended inside a tag after other attributes, giving a FACE
   * attribute with a quoted font list.
   */
  public static final String  FACE_LIST="" +  " FACE="+'"'+"ARIAL,HELVETICA"+'"';

  public static final String FOOTER_START = "<CENTER><BR>"
        + "<TABLE BORDER=0><TR><TD align=center>";

  /**
   * The leading </FONT> closes the font that COMPANY_LINE opens and leaves open.
   */
  public static final String  FOOTER_END=""
                       +"</FONT>"+"</TD></TR></TABLE>"+"</CENTER>";

  public static final String THANK_YOU_COLOR=""+" COLOR="+'"'+"#000080"+'"';
  public static final String WEB_SITE_COLOR=""+" COLOR="+'"'+"#004080"+'"';
  public static final String COMPANY_COLOR=""+" COLOR="+'"'+"#400080"+'"';
  public static final String LIMIT_COLOR=""+" COLOR="+'"'+"#800040"+'"';

  public static final String FONT2="FONT SIZE=2";
  public static final String FONT3="FONT SIZE=3";
  public static final String THANK_YOU_FONT=""+FONT2;
  public static final String WEB_SITE_FONT=""+FONT3;
  public static final String COMPANY_FONT=""+FONT2;
  public static final String DOTS_FONT=""+FONT3;

  /**
   * The inner FONT is closed at the end, but the outer one opened with THANK_YOU_FONT is not;
   * callers add that closing tag themselves.
   */
  public static final String THANK_YOU_LINE = ""
        + "<"
        + THANK_YOU_FONT
        + THANK_YOU_COLOR
        + FACE_LIST
        + ">"
        + "Thank you for searching with"
        + " <"
        + WEB_SITE_FONT
        + WEB_SITE_COLOR + FACE_LIST
        + ">"
        + "<A HREF=" + '"'
        + WEB_SITE + '"'
        + ">"
        + "<B>" + COMPANY_PRODUCT+ "</B>"
        + "</A></FONT>";

  public static final String COMPANY_LINE = ""
        + "<"
        + COMPANY_FONT
        + COMPANY_COLOR
        + FACE_LIST
        + ">"
        + "<BR>" + COMPANY;

  public static final String DOTS_LINE = ""
        + "<"
        + DOTS_FONT
        + "><B>......................</B>"
        + "</FONT>";

}
