package itm.nr.util;

import itm.nr.url.URLUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* Class used to read in the properties of a running server.  This is called when the server starts
*
*/
public abstract class   ServerProperties
                implements KServerProperties
{
	  public static boolean multipleCDVersion_ = true;
	  /*
	  * The following constants are used with getAll(String)
	  * (to separate the properties into various groups)
	  */
	  public static final String GENERAL = "G";
	  public static final String ADVANCED = "A";
	  public static final String HIDDEN = "H";
	  public static final String HUMMINGBIRD = "M";
	  public static final String FIELDS = "F";

	  /* Page on demand selections */
	  public static final String POD_NONE = "None";
	  public static final String POD_CGI = "CGI";
	  public static final String POD_JAVA_VIEWER_CGI = "Java Viewer & CGI";
	  public static final String POD_JAVA_VIEWER_BS = "Java Viewer & Byte Server";

	/*
	* Names used in .cfg file.  Use keyToName(String)
	* to convert them to the user friendly names
	*/
	  private static final String PORT_ADMIN = "PORT_ADMIN";
	  private static final String PORT_SEARCH = "PORT_SEARCH";
	  private static final String SEARCH_APPLET_PORT_HTTP = "SEARCH_APPLET_PORT_HTTP";
	  private static final String SEARCH_RESULTS_PORT_HTTP = "SEARCH_RESULTS_PORT_HTTP";
	  private static final String DOCUMENTS_PORT_HTTP = "DOCUMENTS_PORT_HTTP";
	  private static final String NRSERVLET_PORT_HTTP = "NRSERVLET_PORT_HTTP";
	  private static final String BROWSE_PORT_HTTP = "BROWSE_PORT_HTTP";
	  private static final String TEMP_HTML_DIR = "TEMP_HTML_DIR";
	  private static final String ADVANCED_SEARCH_PORT = "ADVANCED_SEARCH_PORT";
	  private static final String ADVANCED_COMMAND_PORT = "ADVANCED_COMMAND_PORT";
	  private static final String ADVANCED_DOCUMENT_PORT = "ADVANCED_DOCUMENT_PORT";
	  private static final String ADVANCED_RESULTS_FORMAT = "ADVANCED_RESULTS_FORMAT";
	  private static final String EXACT_PHRASE_DOCUMENT_TOKEN_LIMIT = "EXACT_PHRASE_DOCUMENT_TOKEN_LIMIT";
	  private static final String EXACT_PHRASE_TOKEN_MAX_LENGTH = "EXACT_PHRASE_TOKEN_MAX_LENGTH";
	  private static final String CHARACTER_TREE_ALLOCATION_FACTOR = "CHARACTER_TREE_ALLOCATION_FACTOR";
	  private static final String TEMP_HTML_URL = "TEMP_HTML_URL";
	  private static final String CD_PATH = "CD_PATH";
	  private static final String DOC_ROOT = "DOC_ROOT";
	  private static final String NO_RESULT_URL = "NO_RESULT_URL";
	  private static final String SERVLET_URL = "SERVLET_URL";
	  private static final String SERVLET_VERSION = "SERVLET_VERSION";
	  private static final String WEB_ROOT = "WEB_ROOT";
	  private static final String ALTERNATE_SERVLETS = "ALTERNATE_SERVLETS";
	  private static final String ENCRYPTION = "ENCRYPTION";
	  private static final String UPDATE_DOC_ROOT = "UPDATE_DOC_ROOT";
	  private static final String FONT_FACE = "FONT_FACE";
	  private static final String FONT_COLOR = "FONT_COLOR";
	  private static final String FONT_SIZE_REL = "FONT_SIZE_REL";
	  private static final String ACCENT_TAG = "ACCENT_TAG";
	  private static final String HIGHLIGHT = "HIGHLIGHT";
	  private static final String ANCHOR = "ANCHOR";
	  private static final String FILE_SIZE_HIGHLIGHT = "FILE_SIZE_HIGHLIGHT";
	  private static final String HOST_NAME = "HOST_NAME";


  /*
  * Load the properties into memory.
  * This method must be called before
  * calling any other public method
  * in this class
  */
  public static synchronized void init(String filename)
                  throws IOException
  {
      //prevent double-init'ing
      if (initialized_) return;
      initialized_ = true;

      filename_ = filename;

      // The file must parse as EProperties; an IOException propagates after initialized_ is
      // already true, so a later call to init returns at once and leaves the maps empty.
      prop_.load(filename_);

      Enumeration e = prop_.propertyNames();

      while (e.hasMoreElements())
      {
          String key = (String)e.nextElement();
          String value = (String)prop_.getProperty(key);

          // Each raw value is a field list: field 1 is the user-friendly name and field 3 the
          // current value. A value with fewer than four fields fails here, and reload rewrites
          // field 3 in the same position.
          Vector v = FieldTokenizer.tokenize(value);

          // Two keys that share a friendly name leave only the last one enumerated in
          // nameToKeyMap_.
          nameToKeyMap_.put(v.elementAt(1), key);
          current_.put(key, v.elementAt(3));
      }
  }


  /*
  * Get the value corresponding to
  * <code>key</code>.
  * @param key a String which may be
  * one of the ServerProperties variable
  * or any other String.  If <code>key</code>
  * is not found in the list returned by
  * <code>getAll(String)</code>, then the
  * value of key returned is not defined
  */
  private static String getProperty(String key)
  {
      // Returns null for any key absent from the file; every getter below supplies its own default
      // for that case.
      return (String)current_.get(key);
  }

  /**
   * Returns the Admin Server port.
   * @return the Admin Server port
   */
   public static int getAdminPort()
   {
      try
      {
         // Integer.parseInt throws NumberFormatException on null as well as on bad text, so both a
         // missing key and a malformed value fall through to the default.
         return Integer.parseInt(getProperty(PORT_ADMIN));
      }
      catch (NumberFormatException e){}
      return 6020;  //default if not found
   }

 public static int getAdvancedSearchPort()
 {
    try
    {
       return Integer.parseInt(getProperty(ADVANCED_SEARCH_PORT));
    }
    catch (NumberFormatException e){}

    return 6021;  //default if not found
 }

 public static int getAdvancedCommandPort()
 {
    try
    {
       return Integer.parseInt(getProperty(ADVANCED_COMMAND_PORT));
    }
    catch(NumberFormatException e){}

    return 6022; //default if not found
 }

 public static int getAdvancedDocumentPort()
 {
   try
   {
     return Integer.parseInt(getProperty(ADVANCED_DOCUMENT_PORT));
   }
   catch(NumberFormatException e)
   {}
   return 6023; //default
 }

 public static String getAdvancedResultsFormat()
 {
    String v = getProperty(ADVANCED_RESULTS_FORMAT);

    if(null == v)
    {
       return "EXPANDED";
    }
    return v;
 }

 public static int getExactPhraseDocumentLimit()
 {
    try
    {
      return Integer.parseInt(getProperty(EXACT_PHRASE_DOCUMENT_TOKEN_LIMIT));
    }
    catch(NumberFormatException e)
    {
    }
    return 50000; //default
 }

 public static int getExactPhraseTokenMaxLength()
 {
    try
    {
       return Integer.parseInt(getProperty(EXACT_PHRASE_TOKEN_MAX_LENGTH));
    }
    catch(NumberFormatException e)
    {
    }
    return 20; //default
 }

 //The CharacterTree contains 58 indexed objects.  The factor controls
 //how many of the indexed object spaces to actually allocate; it is
 //clamped to the range 58..100

 public static int getCharacterTreeAllocationFactor()
 {
   int factor;
    try
    {
       // Values below 58 become 58 and values above 100 become 100; for example 40 gives 58, 80
       // stays 80 and 150 gives 100.
       factor = Integer.parseInt(getProperty(CHARACTER_TREE_ALLOCATION_FACTOR));
       if (factor < 58)
           return  58;
       else if (factor <= 100)
           return factor;
       else
           return 100;
    }
    catch(NumberFormatException e)
    {
      // Applies only when the value is missing or not a number; 75 lies inside the clamped range.
      return 75;
    }
 }

  /**
   * Returns the Browse Server http port.
   * @return the Browse Server http port
   */
   public static int getBrowseHttpPort()
   {
    try
     {
        return Integer.parseInt(getProperty(BROWSE_PORT_HTTP));
    }
     catch (NumberFormatException e){}

     return 6014;  //the default if not found
   }

  /**
   * Returns the Search/Results Applet Server http port.
   * @return the Search/Results Applet Server http port
   */
   public static int getSearchAppletHttpPort()
   {
    try
     {
        return Integer.parseInt(getProperty(SEARCH_APPLET_PORT_HTTP));
    }
     catch (NumberFormatException e){}

     return 6015;  //the default if not found
   }

  /**
   * Returns the Search/Results Results Server http port.
   * @return the Search/Results Results Server http port
   */
   public static int getSearchResultsHttpPort()
   {
    try
     {
        return Integer.parseInt(getProperty(SEARCH_RESULTS_PORT_HTTP));
    }
     catch (NumberFormatException e){}

     return 6016;  //the default if not found
   }

  /**
   * Returns the Documents Server http port.
   * @return the Documents Server http port
   */
   public static int getDocumentsHttpPort()
   {
    try
     {
        return Integer.parseInt(getProperty(DOCUMENTS_PORT_HTTP));
    }
     catch (NumberFormatException e){}

     return 6017;  //the default if not found
   }

  /**
   * Returns the NRServlet http port.
   * @return NRServlet http port
   */
   public static int getNRServletHttpPort()
   {
    try
     {
        return Integer.parseInt(getProperty(NRSERVLET_PORT_HTTP));
    }
     catch (NumberFormatException e){}

     return 6018;  //the default if not found
   }

  /**
   * Returns the Search Server port.
   * @return the Search Server port
   */
   public static int getSearchPort()
   {
      try
      {
         return Integer.parseInt(getProperty(PORT_SEARCH));
      }
      catch (NumberFormatException e){}
      return 6010;  //default if not found
   }

  /**
   * Returns the temporary html directory.
   * @return the temporary html directory
   */
   public static String getTempHTMLDirectory()
                       throws IOException
   {
       String v = getProperty(TEMP_HTML_DIR);


      if (null == v)
         throw new IOException("TEMP_HTML_DIR not specified");
      // On a backslash separator platform forward slashes are converted first, so "c:/tmp/"
      // becomes "c:\tmp" and the trailing check sees the converted character.
      if (File.separator.equals("\\"))
      {
         v = v.replace('/', '\\');
         // Only one trailing separator is removed; "dir//" keeps one slash.
         if (v.endsWith("\\"))
            return v.substring(0, v.length()-1);
      }
      else
      {
         if (v.endsWith("/"))
            return v.substring(0, v.length()-1);
      }
      return v;
   }

  /**
   * Returns the document root directory
   * @return the document root directory
   */
   public static String getDocRoot()
   {
      String v = getProperty(DOC_ROOT);

      if (null == v)
         return "html";
      return v;
   }

  /**
   * Returns the html directory containing all update document files
   * @return html directory containing all update document files
   */
   public static String getUpdateDocRoot()
   {
      String v = getProperty(UPDATE_DOC_ROOT);
      if (null == v)
         return "";

      // v is something like: d:/nr/docroot/update
      // strip out "c:/" or "d:/", etc == everything up to the first slash
      int i = v.indexOf("/");

      // For "d:/nr/docroot/update" this yields "/nr/docroot/update/" after the trailing slash step
      // below.
      String updateDocRoot = v.substring(i);

      // ensure a trailing '/'
      if (updateDocRoot.charAt(updateDocRoot.length()-1) != '/')
         updateDocRoot = updateDocRoot + '/';

      return updateDocRoot;
   }

   public static String getUpdateDocRootDrive()
   {
      String v = getProperty(UPDATE_DOC_ROOT);
      if (null == v)
         return "";

      // v is something like: d:/nr/docroot/update
      // keep everything up to the first slash
      int i = v.indexOf("/");

      // For "d:/nr/docroot/update" this returns "d:"; a value without '/' makes substring(0,-1)
      // throw.
      String updateDocRoot = v.substring(0,i);

      return updateDocRoot;
   }

  /**
   * Returns the relative font size of the highlighted token(s)
   * @return font size
   */
   public static String getFontSize()
   {
      String v = getProperty(FONT_SIZE_REL);

      if (null == v)
         return "+2";
      return v;
   }

  /**
   * Returns the color of the Highlighted token.  A color is
   * one of the 16 predefined colors (RED, BLUE, etc), or a
   * hex value like "#ff0000"
   * @return the color of a hightlighed token(s)
   */
   public static String getFontColor()
   {
      String v = getProperty(FONT_COLOR);

      if (null == v)
         return "RED";
      return v;
   }

  /**
   * Returns the face name of the highlighted token
   * @return face name
   */
   public static String getFontFace()
   {
      String v = getProperty(FONT_FACE);

      if (null == v)
         return "HELVETICA";
      return v;
   }

  /**
   * Returns the Attribute name for highlighting, typically FONT
   * @return attribute name
   */
   public static String getAccentTag()
   {
      String v = getProperty(ACCENT_TAG);

      if (null == v)
         return "FONT";
      return v;
   }

  /**
   * Returns the largest file size (in bytes) to highlight and view
   * @return largest file size to hightlight
   */
   public static int getFileSize()
   {
      try
      {
         return Integer.parseInt(getProperty(FILE_SIZE_HIGHLIGHT));
      }
      catch (NumberFormatException e){}

      return 102400;  //the default if not found
   }

 public static String getHostName()
 {
    String v = getProperty(HOST_NAME);
    if(null == v)
    {
      return "127.0.0.1";
    }
    return v;
 }

  /**
   * Returns the name of the expire.html file
   * @return the name of the expire.html file
   */
   public static String getExpireHTMLDirectory()
                       throws IOException
   {
      // EXPIRE_HTML begins with File.separator, so on a backslash platform a URL path gets a
      // backslash before expire.html.
      return getTempHTMLURL() + EXPIRE_HTML;
   }

  /**
   * Returns the temporary html directory in url format.
   * The URL is relative to the DocRoot directory which is
   * real path.  This URL is relative to the url string
   * that "displays" the the DocRoot directory
   * @return the temporary html directory
   */
   public static String getTempHTMLURL()
                       throws IOException
   {
       String v = getProperty(TEMP_HTML_URL);
      if (null == v)
         throw new IOException("TEMP_HTML_URL not specified");
      // Only one trailing '/' is stripped, keeping the result joinable with a leading separator.
      if (v.endsWith("/"))
         return v.substring(0, v.length()-1);
      return v;
   }

  /**
   * Returns the maximum number of sorted searches
   * @return the maximum number of sorted searches
   */
   public static int getMaxSorted()
   {
      try
      {
         return Integer.parseInt(getProperty("MAX_SORTED"));
      }
      catch (NumberFormatException e){}
      return 200;  //default
   }

  /**
   * Returns the maximum number of unsorted searches
   * @return the maximum number of unsorted searches
   */
   public static int getMaxNotSorted()
   {
      try
      {
         return Integer.parseInt(getProperty("MAX_NOT_SORTED"));
      }
      catch (NumberFormatException e){}
      return 999;  //default
   }

  /**
   * Returns the default number of search results
   * to show on one page
   * @return the default number of search results
   * to show on one page
   */
   public static int getHitsPerPage()
   {
      try
      {
		 String s = getProperty("HITS_PER_PAGE");
		 return Integer.parseInt(s);
	 }
      catch (NumberFormatException e)
	  {
      }
      return 10;  //default
   }

  /**
   * Returns the largest file size that can be processed for extraction
   * of named EXTERNALS (e.g. hyperlinks) and for dynamically creating
   * a Summary.
   * @return the largest file to process for extractions
   */
   public static int getSegmentExtractionMaxFileSize()
   {
      try
      {
         return Integer.parseInt(getProperty("SEGMENT_EXTRACTION_MAX_FILE_SIZE"));
      }
      catch (NumberFormatException e){}
      return 50000;  //default
   }

  /**
   * Returns the largest segment that can be extracted for
   * EXTERNALS (e.g. hyperlinks) or for dynamically creating
   * a Summary.  Larger segments will be truncated to this
   * maximum length.
   * @return the largest segment that can be processed
   */
   public static int getSegmentExtractionMaxSegmentSize()
   {
      try
      {
         return Integer.parseInt(getProperty("SEGMENT_EXTRACTION_MAX_SEGMENT_SIZE"));
      }
      catch (NumberFormatException e){}
      return 1024;  //default
   }


  /**
   * Returns the maximum number of permanent connections
   * @return the maximum number of permanent connections
   */
   public static int getMaxPermanentConnections()
   {
	  try
	  {
		 return Integer.parseInt(getProperty("MAX_PERM_CONNECT"));
	  }
	  catch (NumberFormatException e){}
	  return 10;  //default
   }

  /**
   * Returns the maximum number of simultaneous connections a server
   * will allow
   * @return the number of simultaneous connections
   */
   public static int getMaxConnections()
   {
      try
      {
         return Integer.parseInt(getProperty("MAX_CONNECT"));
      }
      catch (NumberFormatException e){}

      return 50;
   }

  /**
   * Returns the number of minutes between searches
   * @return number of minutes between searches
   */
   public static int getWakeUpMinutes()
   {
      try
      {
         return Integer.parseInt(getProperty("WAKE_UP_MINUTES"));
      }
      catch (NumberFormatException e){}
      return 60;  //default
   }

  /**
   * Returns the number of minutes a html page
   * should last before expiration
   * @return number of minutes a html page should
   * last before expiration
   */
   public static long getExpiryMinutes()
   {
      try
      {
         // Parsed as int and widened to long, so values beyond the int range fall back to the
         // default.
         return Integer.parseInt(getProperty("EXPIRY_MINUTES"));
      }
      catch (NumberFormatException e){}
      return 1440;  //default
   }

   public static int getAdminConnectionExpirySecs()
   {
      try
      {
          return Integer.parseInt(getProperty("ADMIN_CONN_TIMEOUT_SECS"));
      }
      catch(NumberFormatException e){}
      return 120; //the default
   }


  /**
   * Returns true if CASCADE has 'T' for T,F and
   * false otherwise
   * @return true if Cascading highlighting is allowed
   */
   public static boolean allowCascade()
   {
      String s = getProperty("CASCADE");
      if (s != null)
         return s.equalsIgnoreCase("T");
      return false;
   }

   /**
    * Returns true if HIGHLIGHT has 'T' for T,F and
    * false otherwise
    * @return true if Highlighting is allowed
    */
    public static boolean allowAccenting()
    {
       String s = getProperty(HIGHLIGHT);
       if (s != null)
          return s.equalsIgnoreCase("T");
       return false;
    }

    public static boolean isMultiCDVersion()
    {
       String s = getProperty("MULTI_CD_VERSION");

       if (s != null)
           return s.equalsIgnoreCase("T");

       return false;
    }

   /**
    * Returns true if ANCHOR has 'T' for T,F and
    * false otherwise
    * @return true if anchoring is allowed
    */
    public static boolean allowAnchoring()
    {
       String s = getProperty(ANCHOR);
       if (s != null)
          return s.equalsIgnoreCase("T");
       return false;
    }

    public static boolean allowServlets()
    {
       String s = getProperty(ALTERNATE_SERVLETS);
       if (s != null)
          return s.equalsIgnoreCase("T");
       return false;
    }

    public static boolean allowEncryption()
    {
       String s = getProperty(ENCRYPTION);
       if (s != null)
          return s.equalsIgnoreCase("T");
       return false;
    }

    public static boolean fieldsAreContent()
    {
       String s = getProperty("FIELDS_ARE_CONTENT");
       if (s != null)
          return s.equalsIgnoreCase("T");
       return false;
    }

    /**
    * Returns the URL that is used to show
    * a message when a query does not return
    * any results
    * @return the URL to link to when a query
    * does not return anything
    */
    public static String getNoResultURL()
    {
       String v = getProperty(NO_RESULT_URL);
       if (null == v)
          return "http://your-domain-name/you-have-a-bad-Server.cfg";
       return v;
    }

   /**
    * Returns the url of the the custom servlet
    * @return the url of the servlet
    *
    */
    public static String getServletURL()
    {
       String v = getProperty(SERVLET_URL);
       if (null == v)
          return "http://your-domain-name/you-have-a-bad-Server.cfg";
       return v;
    }

    /**
    * Returns true if the current version of NetR is
    * servlet version and false otherwise
    * @return true if servlet version and false otherwise
    */
    public static boolean isServletVersion()
    {
       String v = getProperty(SERVLET_VERSION);
       if (null != v)
          return v.equalsIgnoreCase("T");
       return false;
    }

    /**
    * Returns the url representing the "root" url to all the
    * NetR pages
    * @return the url representing the "root" url to all the
    * NetR pages
    */
    public static String getWebRoot()
    {
       String v = getProperty(WEB_ROOT);
       if (null == v)
          return "http://your-domain-name/you-have-a-bad-Server.cfg";
       return v;
    }

    /**
    * Returns the portions of the "old" URL that needs to be
    * removed.
    */
    public static String getOldURLPrefix()
    {
       String v = getProperty("OLD_URL_PREFIX");
       if (null == v)
          return "";
       return v;
    }

    public static String getOldURLPrefix_Update()
    {
       String v = getProperty("OLD_URL_PREFIX_UPDATE");
       if (null == v)
          return "";
       return v;
    }

   /**
    * Return the location on the CD where data for a server
    * is located.  This parameter is to be keyed on the CD
    * for this server
    */
    public static String getCDPath()
    {
       String v = getProperty(CD_PATH);
       if (null == v)
          return "";
       return v;
    }


   /**
    * Returns the portions of the "new" URL that needs to be
    * inserted.
    */
    public static String getNewURLPrefix()
    {
       String v = getProperty("NEW_URL_PREFIX");
       if (null == v)
          return "";

       // With no CD path the prefix is returned unencoded and unchanged.
       if (getCDPath().length() == 0)
           return v;

       //Find if there is a '?' sign

       int index = v.indexOf('?');

       // Without a '?' the CD path is not inserted at all.
       if (index < 0) //no query, don't encode
           return v;

       // Colons in the CD path become '|' before the whole prefix is URL-encoded. For "a?b" with
       // CD path "d:/x" the text before encoding is "ad|/xb"; the '?' itself is dropped.
       String cdpath = getCDPath().replace(':', '|');
       return URLUtil.URLEncode(v.substring(0,index) + cdpath + v.substring(index+1));
    }

    public static String getNewURLPrefix_Update()
    {
       String v = getProperty("NEW_URL_PREFIX_UPDATE");
       if (null == v)
          return "";

       if (getCDPath().length() == 0)
           return v;

       //Find if there is a '?' sign

       int index = v.indexOf('?');

       if (index < 0) //no query, don't encode
           return v;

       String cdpath = getCDPath().replace(':', '|');
       return URLUtil.URLEncode(v.substring(0,index) + cdpath + v.substring(index+1));
    }

   /** Returns the Internet based URL in the form http://server.example for
    * this server.  The textcodebase is used as the "box" for the Applet.  Typically
    * this value should be the same as the "new" URL
    */
    public static String getAppletCodeBase()
    {
       String v = getProperty("APPLET_CODE_BASE");

       if (null == v)
       {
          try
          {
             // Falls back to the local host name, or to an empty string if it cannot be resolved.
             return "http://" + InetAddress.getLocalHost().getHostName();
          }
          catch (UnknownHostException e)
          {}
          return "";
       }


       return v;
    }

  /**
    * Returns a Vector of Strings that match a certain type.
    * The type is one of the constants GENERAL, ADVANCED or
    * HIDDEN.
    * @param type the type to show (General, Advanced or Hidden)
  */
   public static Vector getAll(String type)
   {
       Vector v = new Vector();
       Enumeration e = prop_.propertyNames();
       while (e.hasMoreElements())
       {
          String key = (String)e.nextElement();
          // Throws NullPointerException if a value is missing, and substring(0,1) below throws on
          // an empty value.
          String value = ((String)prop_.getProperty(key)).trim();

          // The first character is the group letter, compared against GENERAL, ADVANCED, HIDDEN,
          // HUMMINGBIRD or FIELDS; substring(2) assumes one separator character after it.
          if(value.substring(0,1).equals(type))
          {
			  v.addElement(value.substring(2).trim());
		  }
       }
       return v;
    }

  /**
    * Sets a <code>value</code> for a <code>variableName</code>.
    * @see getAll(String) for a list of valid variableName's to use
  */
   public static void set(String name, String value)
       throws ItemNotFoundException
   {
      // Only names registered by init are accepted; the value is staged in temp_ and not visible
      // to getters until reload.
      if (null == ((String)nameToKeyMap_.get(name)))
         throw new ItemNotFoundException();
      temp_.put(name, value);
   }

  //* * * Following methods are defined as shortcuts to the set(String, String)

   public static void setAdminPort(int port)
   {
      // The shortcut setters skip the name check in set; if the key is not in the file, keyToName
      // returns "" and reload then looks up a null key.
      temp_.put(keyToName(PORT_ADMIN), String.valueOf(port));
   }

   public static void setSearchPort(int port)
   {
      temp_.put(keyToName(PORT_SEARCH), String.valueOf(port));
   }

   public static void setTempHTMLDirectory(String dir)
   {
      temp_.put(keyToName(TEMP_HTML_DIR), dir);
   }

   public static void setNoResultURL(String url)
   {
      temp_.put(keyToName(NO_RESULT_URL), url);
   }

   public static void setTempHTMLURL(String url)
   {
      temp_.put(keyToName(TEMP_HTML_URL), url);
   }

   public static void setCDPath(String dir)
   {
      temp_.put(keyToName(CD_PATH), dir);
   }

   public static void setFontSize(String size)
   {
      // "2" is stored as "+2" and "-1" stays "-1", keeping the relative size sign explicit.
      if (!size.startsWith("-"))
         size = "+" + size;
      temp_.put(keyToName(FONT_SIZE_REL), size);
   }

   public static void setFontColor(String color)
   {
      temp_.put(keyToName(FONT_COLOR), color);
   }

   public static void setFontFace(String face)
   {
      temp_.put(keyToName(FONT_FACE), face);
   }

   public static void setAccentTag(String tag)
   {
      temp_.put(keyToName(ACCENT_TAG), tag);
   }

   public static void setAccenting(String str)
   {
      temp_.put(keyToName(HIGHLIGHT), str);
   }

   public static void setEncryption(String str)
   {
      temp_.put(keyToName(ENCRYPTION), str);
   }


   public static void setAnchoring(String str)
   {
      temp_.put(keyToName(ANCHOR), str);
   }

   public static void setFileSize(int size)
   {
      temp_.put(keyToName(FILE_SIZE_HIGHLIGHT), String.valueOf(size));
   }

   public static void setHostName(String name)
   {
     temp_.put(keyToName(HOST_NAME), name);
   }

  /**
   * Reloads the ServerFile initialized by init(String)
   * @exception IOException error opening, reading or writing to file
   */
   public static void reload()
              throws IOException
   {
     for (Enumeration e = temp_.keys(); e.hasMoreElements();)
     {
         String name = (String)e.nextElement();
         String key = (String)nameToKeyMap_.get(name);
         String value = (String)prop_.getProperty(key);

         Vector v = FieldTokenizer.tokenize(value);

         String currentValue = (String)temp_.get(name);
         // Only field 3 is replaced; the other fields are written back as read.
         v.setElementAt(currentValue, 3);  //modify only current variable

         value = "";

         for (int i = 0; i < v.size(); i++)
         {
             String field = (String)v.elementAt(i);
             // Fields holding a space, and empty fields, are quoted so that the tokenizer reads
             // them back as one field.
             if ((field.indexOf((int)' ') >= 0) || field.equals(""))
                 field = '"' + field + '"';
             value += " " + field;
         }

         value = value.trim();
         prop_.put(key, value);
         // current_ is updated together with prop_, so getters see the new value without another
         // init.
         current_.put(key, currentValue);
     }

     // Staged changes are cleared before saving; if save throws they are already applied in memory
     // but not written to disk.
     temp_.clear();  //clean up. No longer needed

     prop_.save(filename_, "");
   }

  /**
   * Returns true if the Event Log has been enabled, false otherwise
   * @return true if the event log is enabled, false otherwise
   */
   public static boolean isEventLogEnabled()
   {
      String s = getProperty("LOG_EVENT");
      if (s != null)
          return s.equalsIgnoreCase("T");
      return false;
   }

  /**
   * Returns true if the Debug Log has been enabled, false otherwise
   * @return true if the debug log is enabled, false otherwise
   */
   public static boolean isDebugLogEnabled()
   {
      String s = getProperty("LOG_DEBUG");
      if (s != null)
          return s.equalsIgnoreCase("T");
      return false;
   }

   /**
    * Returns smallest size that the connection manager's array
    * of Searcher instances may be.
    * @return the smallest array size
    */
   public static int getMinSearchers()
   {
      int n;
      try
      {
          n = Integer.parseInt(getProperty("SEARCHERS_MIN"));
      }
      catch(NumberFormatException e)
      {
          return 5;
      }

      // Zero and negative values are rejected in favour of 5; getMaxSearchers has no such check
      // and is not compared with this minimum.
      if(n <= 0)
      {
          return 5; //default
      }
      return n;
   }

   /**
    * Returns the largest size that this server's connection manager's
    * array of Searcher instances may be.
    * @return the largest array size
    */
   public static int getMaxSearchers()
   {
      try
      {
         return Integer.parseInt(getProperty("SEARCHERS_MAX"));
      }
      catch(NumberFormatException e){}
      return 10;
   }

   /**
    * Returns the the largest period of time that this
    * server should wait for a pending search to complete.
    * @return the largest number of milliseconds to wait for a search to complete
    */
   public static int getMaxSearcherWaitMs()
   {
      try
      {
         return Integer.parseInt(getProperty("SEARCHERS_MAX_WAIT_MS"));
      }
      catch(NumberFormatException e){}
      return 5000;  //default of 5 seconds
   }

   /**
    * Returns the the smallest period of time measured in milliseconds
    * that this server should wait for a pending search to complete.
    * @return the smallest number of milliseconds to wait for a search to complete
    */
   public static int getMinSearcherWaitMs()
   {
      try
      {
          return Integer.parseInt(getProperty("SEARCHERS_MIN_WAIT_MS"));
      }
      catch(NumberFormatException e){}

      return 250;  //default of four times a second
   }

   /**
    * Returns the Page On Demand type of this server.
    * Page on demand refers to the plug-in type of this
    * server's ability to dynamically generate its HTML
    * pages. Nominally these are utilized by NS servers.
    * @return the page on demand string
    */
   public static String getPOD()
   {
      String v = getProperty("PAGE_ON_DEMAND");
      if(null == v)
      {
          return POD_NONE;
      }
      return v;
   }

   /**
    * Returns the page on demand absolute path; that is the path
    * prefix for the purpose of forming proper page on demand
    * path telegraphy. Nominally used by NS servers.
    * @return the page on demand path support for this server
    */
   public static String getPODCGIPath()
   {
      String v = getProperty("PAGE_ON_DEMAND_CGI_PATH");
      if(null == v)
      {
          return "";
      }
      return v;
   }

   public static int getPODServletPort()
   {
       try
       {
          int n = Integer.parseInt(getProperty("PAGE_ON_DEMAND_SERVLET_PORT"));
          return n;
       }
       catch(NumberFormatException e){}
       return 7020;
   }

   public static int getUDMVECount()
   {
      try
      {
         return Integer.parseInt(getProperty("UDMVE_COUNT"));
      }
      catch(NumberFormatException e){}
      return 4;
   }

   public static int getUDMVELength()
   {
      try
      {
         return Integer.parseInt(getProperty("UDMVE_LENGTH"));
      }
      catch(NumberFormatException e){}
      return 80;
   }

   public static int getCONTENTLength()
   {
      try
      {
         return Integer.parseInt(getProperty("CONTENT_LENGTH"));
      }
      catch(NumberFormatException e){}
      return 120;
   }

   public static int getMVSearchBytes()
   {
       try
       {
          return Integer.parseInt(getProperty("MV_SEARCH_BYTES"));
       }
       catch(NumberFormatException e){}
       return 255;
   }

   public static int getCacheSize()
   {
      int cacheSize = 2000000;
      try
      {
          // CACHE_SIZE is given in the units the caller expects; 2000000 is used only when it is
          // missing or malformed.
          cacheSize = (int)Integer.parseInt(getProperty("CACHE_SIZE"));
          return cacheSize;
      }
      catch(NumberFormatException e)
      {
         return cacheSize;
      }
   }

   public static boolean PDFPaging()
   {
      String s = getProperty("PDF_PAGING");
      if (s != null)
         return s.equalsIgnoreCase("T");
      else
      {
         return false;
      }
   }

  /**
   * Converts the internal name to user friendly name
   * @param key key used in .cfg file
   * @return name
   */
   private static String keyToName(String key)
   {
      // Linear reverse lookup through nameToKeyMap_; returns "" when no name maps to the key.
      for (Enumeration e = nameToKeyMap_.keys(); e.hasMoreElements();)
      {
          String name = (String)e.nextElement();
          String value = (String)nameToKeyMap_.get(name);
          if (value.equals(key))
              return name;
      }
      return "";
   }

   private static EProperties prop_ = new EProperties();
   private static Hashtable current_ = new Hashtable();
   private static Hashtable nameToKeyMap_ = new Hashtable();
   private static Hashtable temp_ = new Hashtable();
   private static String filename_;
   private static boolean initialized_ = false;
   private static final String EXPIRE_HTML = File.separator + "expire.html";
}
