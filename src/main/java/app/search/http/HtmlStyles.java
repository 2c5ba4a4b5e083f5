/*
 * Shared HTML fragments for generated pages; classes implement this interface to use the constants
 * unqualified, and extending ProductInfo lets companyLine build on companyName.
 */
package app.search.http;

public interface HtmlStyles extends ProductInfo
{
	String faceAttr=" FACE=\"ARIAL,HELVETICA\"";
	/**
	 * Pairs with tableCloseTag, which closes the font, cell, table and centering opened by this
	 * tag and by a following companyLine.
	 */
	String tableOpenTag="<CENTER><BR><TABLE BORDER=0><TR><TD align=center>";
	String tableCloseTag="</FONT></TD></TR></TABLE></CENTER>";
	String blackColorAttr=" COLOR=\"#000080\"";
	String blueColorAttr=" COLOR=\"#004080\"";
	String purpleColorAttr=" COLOR=\"#400080\"";
	String maroonColorAttr=" COLOR=\"#800040\"";
	/**
	 * These size strings carry no angle brackets, so code using them must wrap them itself.
	 */
	String smallFontTag="FONT SIZE=2";
	String largeFontTag="FONT SIZE=3";
	String smallFontTagAlt="FONT SIZE=2";
	String largeFontTagAlt="FONT SIZE=3";
	String smallFontTagB="FONT SIZE=2";
	String largeFontTagB="FONT SIZE=3";
	String thankYouLine="<FONT SIZE=2 COLOR=\"#000080\" FACE=\"ARIAL,HELVETICA\">Thank you for searching with "+
							"<FONT SIZE=3 COLOR=\"#004080\" FACE=\"ARIAL,HELVETICA\"><A HREF=\"http://www.examplesoft.example\"><B>ExampleSoft SearchDisc"+"</B></A></FONT>";
	String companyLine="<FONT SIZE=2 COLOR=\"#400080\" FACE=\"ARIAL,HELVETICA\">"+"<BR>"+companyName;
	String dotsLine="<FONT SIZE=3><B>"+"......................</B></FONT>";
}
