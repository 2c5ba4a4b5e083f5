/*
 * Reads and writes a catalog of alternate servers kept as properties in etc/Alt.cat, keyed
 * "host:searchPort", with values "adminPort connectTimeout readTimeout T|F [servletDir]". Each
 * database directory also holds an Alt.srv properties file that lists the keys of the servers
 * assigned to it. getByDatabase joins that list with the catalog and caches the result for the
 * last database asked for. Both setters clear this one-entry cache, and deleting a catalog entry
 * also removes its key from every database's list.
 */
package itm.nr.catalog;

import itm.nr.util.EProperties;
import itm.nr.util.FieldTokenizer;
import itm.nr.util.ItemNotFoundException;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class AltServerCatalog
{
	/**
	 * Returns clones of the catalog entries whose "host:searchPort" key appears in the database's
	 * Alt.srv, so the caller's changes do not touch the catalog itself. A failure to load either
	 * file propagates as an IOException.
	 */
	public static Vector getByDatabase(NRIndex nri)	throws IOException, ItemNotFoundException
	{
		Vector all;
		AltServer a;
		
		// The cache is checked by object identity, so a different NRIndex object for the same
		// database reloads both files. A hit returns the cached Vector itself, not a copy.
		if (curDatabase_==nri) return(curList_);
		String path = nri.getPath();
    if (null==path) throw new ItemNotFoundException();
    
    EProperties p = new EProperties();
    
    p.load(path + File.separator + file);
    
    all = getCatalog();
    Vector v = new Vector();
    for (int i=0;i<all.size();i++)
    {
    	a = (AltServer)all.elementAt(i);
    	String key = a.hostname + ":" + a.searchPort;
    	if (p.containsKey(key)) v.addElement(a.clone());
    }
    curDatabase_ = nri;
    curList_ = v;
    return(v);
	}
  /**
   * Adds or removes one server key in the named database's Alt.srv. Only the key matters; it is
   * stored with an empty value.
   */
  public static void setByDatabase(String database, String hostname, int searchPort, boolean delete) throws IOException, ItemNotFoundException
  {
  	NRIndexCatalog	nric = NRIndexCatalog.getNRIC();
  	
  	String path = nric.getNRIndexByName(database).getPath();
  	if (null==path) throw new ItemNotFoundException();
  	
  	EProperties p;
  	p = new EProperties();
  	try
  	{
  		// A missing file is treated as an empty list, so the first add creates it.
  		p.load(path + File.separator + file);
  	} catch (IOException e)
  	{
  		// file doesn't exist yet - ignore
  	}
  	String key = hostname + ":" + searchPort;
  	if (delete) p.remove(key);
  	else p.put(key,"");
  	p.save(path + File.separator + file, "");
  	// A list that changed must not be served from the cache by getByDatabase.
  	curDatabase_ = null; // invalid cache
  	curList_ = null; // invalid cache
  }
  /**
   * An unreadable catalog counts as "not present" rather than an error.
   */
  public static boolean isServerInCatalog(String hostname, int searchPort)
  {
  	EProperties p = new EProperties();
  	try
  	{
    	p.load(catFile_);
    } catch (IOException e)
    {
    	return(false);
    }
    return(p.containsKey(hostname + ":" + String.valueOf(searchPort)));
  }
  /**
   * Builds one AltServer per catalog entry. An entry is skipped when its key has no colon, its
   * port is not numeric, its value has fewer than four fields, or any number fails to parse. For
   * example, "alpha:8080" with the value "8081 5 30 T" gives adminPort 8081, connectTimeout 5,
   * readTimeout 30 and enabled.
   */
  public static Vector getCatalog() throws IOException
	{
    EProperties p = new EProperties();
    p.load(catFile_);
    Vector v = new Vector();
    AltServer a;
    Enumeration	e = p.propertyNames();
    while (e.hasMoreElements()) 
    {
      String key = (String)e.nextElement();
      a = new AltServer();
      
      int index = key.indexOf(':');
      if (index < 0) continue;
      a.hostname = key.substring(0, index);
      try
      {
        a.searchPort = Integer.parseInt(key.substring(index + 1));
      } catch (NumberFormatException ex)
      {
        continue;
      }
      Vector tv = FieldTokenizer.tokenize(p.getProperty(key));
      try
      {
        a.adminPort = Integer.parseInt((String)tv.elementAt(0));
        a.connectTimeout = Integer.parseInt((String)tv.elementAt(1));
        a.readTimeout = Integer.parseInt((String)tv.elementAt(2));
        // Only an exact "T" enables the server; any other fourth field disables it.
        if (((String)tv.elementAt(3)).equals("T")) a.enabled = true;
        else a.enabled = false;
        try
        {
        	// The fifth field is optional; Vector.elementAt throws ArrayIndexOutOfBoundsException
        	// when it is absent.
        	a.servletDirectory = (String)tv.elementAt(4);
        } catch (ArrayIndexOutOfBoundsException ex)
        {
        	a.servletDirectory = null;
        }
      } catch (ArrayIndexOutOfBoundsException ex)
      {
        continue;
      } catch (NumberFormatException ex)
      {
        continue;
      }
      v.addElement(a);
    }
  	return(v);
	}
	/**
	 * Stores or deletes one server in etc/Alt.cat, keyed by host and search port. A missing
	 * catalog file starts as empty.
	 */
	public static void setCatalog(AltServer a, boolean delete) throws IOException
	{
    EProperties p = new EProperties();
    try
    {
      p.load(catFile_);
    } catch (IOException e)
    {
      // file doesn't exist - ignore
    }
    String key = a.hostname + ":" + String.valueOf(a.searchPort);
    if (delete) 
    {
    	p.remove(key);
    	// remove it from all database lists 
    	Vector v = NRIndexCatalog.getNRIC().getCatalog();
    	for (int i=0;i<v.size();i++)
    	{
    		try
    		{
    			setByDatabase((String)v.elementAt(i), a.hostname, a.searchPort, true);
    		} catch (ItemNotFoundException e)
    		{
    		}
    	}
    }
    else
    {
    	String enabled;
    	
    	if (a.enabled) enabled = "T";
    	else enabled = "F";
    	// The four core fields are written, followed by the servlet directory if one is given or already stored.
    	String dir = a.servletDirectory;
    	String old = p.getProperty(key);
    	// If the caller gives no servlet directory, the one already stored for this key is kept,
    	// so a plain update does not erase it.
    	if (null==dir && null!=old)
    	{
    		Vector tv = FieldTokenizer.tokenize(old);
    		if (tv.size() > 4) dir = (String)tv.elementAt(4);
    	}
    	// For example, adminPort 8081, timeouts 5 and 30, enabled and no directory are stored as
    	// "8081 5 30 T".
    	p.put(key, String.valueOf(a.adminPort) + " " + String.valueOf(a.connectTimeout) + " " + String.valueOf(a.readTimeout) + " " + enabled + (null==dir ? "" : " " + dir));
    }
    p.save(catFile_, "");
    curDatabase_ = null; // invalid cache
  	curList_ = null; // invalid cache
	}	
	private final static String	file = "Alt.srv";
	private final static String	catFile_ = "etc" + File.separator + "Alt.cat";
	/**
	 * A one-entry cache for getByDatabase: the last database asked for and its server list. Both
	 * are cleared whenever either file is written.
	 */
	private static NRIndex curDatabase_ = null;
	private static Vector	curList_;
}
