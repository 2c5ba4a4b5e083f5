package itm.nr.httpd;

/**
 * Some of our product and company names.
 * 
 */
public interface KProductNames {

  /**
   * These names are built into the shared HTML footer lines of KHTMLResponse.
   */
  public static final String  COMPANY = "Sample Software Ltd.";
  public static final String  COMPANY_SHORT = "Sample";

  public static final String  PRODUCT = "SearchDisc";
  public static final String  COMPANY_PRODUCT = "Sample SearchDisc";
  public static final String  PRODUCT_VERSION = "3.1";

  /**
   * Used as the link target in the thank-you line.
   */
  public static final String  WEB_SITE = "http://www.sample-software.example";
  public static final String  COPYRIGHT = "&copy;2002";

}
