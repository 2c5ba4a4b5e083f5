/*
 * Product and vendor text constants, inherited by page classes through HtmlStyles, which extends
 * this interface.
 */
package app.search.http;

public interface ProductInfo
{
	String companyName="Example Software Ltd.";
	String vendorName="ExampleSoft";
	String productShortName="SearchDisc";
	String productFullName="ExampleSoft SearchDisc";
	String version="3.1";
	String websiteUrl="http://www.examplesoft.example";
	String copyrightNotice="&copy;2002";
}
