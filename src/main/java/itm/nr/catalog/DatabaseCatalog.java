/*
 * Maps database names to directories under "database" and keeps the map in database/db.cat, which
 * a static initializer loads once. Most methods look up a name's path and hand the work to
 * DatabaseInfo, throwing ItemNotFoundException for unknown names. The setLastBuiltDate and
 * setInvert methods instead return quietly. Database state is an integer from DatabaseInfo:
 * getActiveDatabase looks for 4, getInvertingDatabase and fixDatabases for 2, and activateDatabase
 * moves the previously active database to 3. Methods that change the name map call save, so the
 * file follows every change.
 */
package itm.nr.catalog;

import itm.nr.util.EProperties;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class DatabaseCatalog
implements KDatabase
{
	/**
	 * Prepended to a name by getTemporaryDatabase, so "sales" gives "$sales".
	 */
	public static final String TEMP_DB_PREFIX = "$";
	/**
	 * Does nothing if the trimmed name is already registered. The directory name has its spaces
	 * turned into hyphens, so "My Data" lives in "database/My-Data", while the catalog key stays
	 * "My Data".
	 */
	public static void create(String database)	throws IOException
	{
		database = database.trim();
		if (null!=getPath(database)) return;
		String path = dir_ + "/" + cleanUpName(database);
		DatabaseInfo.create(path);
		catalog_.put(database, path);
		save();
	}
	/**
	 * Only the destination name is trimmed. The new entry replaces any existing mapping for that
	 * name.
	 */
	public static void cloneDatabase(String srcDB, String dstDB)	throws IOException
	{
		dstDB = dstDB.trim();
		String srcPath = getPath(srcDB);
		String dstPath = dir_ + "/" + cleanUpName(dstDB);
		DatabaseInfo.cloneDatabase(srcDB, dstDB, srcPath, dstPath);
		catalog_.put(dstDB, dstPath);
		save();
	}
	public static void delete(String database)	throws ItemNotFoundException
  {
    String path = getPath(database);
    if (null==path) throw new ItemNotFoundException();
    DatabaseInfo.delete(path);
		catalog_.remove(database);
		save();
	}
	public static void clearUpdate(String database)	throws IOException, ItemNotFoundException
	{
    String path = getPath(database);
    if (null==path) throw new ItemNotFoundException();
    DatabaseInfo.clearUpdate(path);
	}
	/**
	 * Reads the stored version, clears the update data, then stores the next number, treating
	 * anything below 1 as 1. For example, "0" becomes "2" and "3" becomes "4". A non-numeric
	 * version throws NumberFormatException after clearUpdate has already run.
	 */
	public static void nextUpdate(String database)
  throws IOException, ItemNotFoundException
  {
  	String theUpdate;
  	int vers;
  	String path  = getPath(database);
  	if (null==path) throw new ItemNotFoundException();
  	theUpdate = DatabaseInfo.getUpdateVersion(path);
  	DatabaseInfo.clearUpdate(path);
  	vers = Integer.parseInt(theUpdate);
  	if (vers < 1) vers = 1;
  	DatabaseInfo.setUpdateVersion(path, (new Integer(vers + 1)).toString());
  }
  public static String getBuildType(String database)	throws IOException, ItemNotFoundException
	{
    String path = getPath(database);
    if (null==path) throw new ItemNotFoundException();
    return(DatabaseInfo.getBuildType(path));
  }
  public static int getState(String database)	throws IOException, ItemNotFoundException
	{
    String path = getPath(database);
    if (null==path) throw new ItemNotFoundException();
    return(DatabaseInfo.getState(path));
  }
  public static boolean hasFields(String database)	throws IOException, ItemNotFoundException
	{
    String path = getPath(database);
    if (null==path) throw new ItemNotFoundException();
    return(DatabaseInfo.hasFields(path));
  }
  /**
   * Uses the active database, found as the first one in state 4. With none, getActiveDatabase
   * returns "" and the lookup uses that name.
   */
  public static boolean hasFields()	throws IOException, ItemNotFoundException
	{
    return(hasFields(getActiveDatabase()));
  }
	public static String getUpdateVersion(String database)
	throws ItemNotFoundException, IOException
  {
    String path = getPath(database);
    if (null==path) throw new ItemNotFoundException();
    return(DatabaseInfo.getUpdateVersion(path));
  }
	public static void setUpdateVersion(String database, String version)
  throws ItemNotFoundException, IOException
  {
    String path = getPath(database);
    if (null==path) throw new ItemNotFoundException();
    DatabaseInfo.setUpdateVersion(path, version);
  }
	public static String getComment(String database)
	throws ItemNotFoundException, IOException
  {
    String path = getPath(database);
    if (null==path) throw new ItemNotFoundException();
    return(DatabaseInfo.getComment(path));
  }
	public static void setBuildType(String database, String build)
  throws ItemNotFoundException, IOException
  {
    String path = getPath(database);
    if (null==path) throw new ItemNotFoundException();
    DatabaseInfo.setBuildType(path, build);
  }
	public static void setState(String database, int state)
  throws ItemNotFoundException, IOException
  {
    String path = getPath(database);
    if (null==path) throw new ItemNotFoundException();
    DatabaseInfo.setState(path, state);
  }
	public static void setFieldStatus(String database, boolean usedFields)
  throws ItemNotFoundException, IOException
  {
    String path = getPath(database);
    if (null==path) throw new ItemNotFoundException();
    DatabaseInfo.setFieldStatus(path, usedFields);
  }
	public static void setComment(String database, String comment)
	throws ItemNotFoundException, IOException
  {
    String path = getPath(database);
    if (null==path) throw new ItemNotFoundException();
    DatabaseInfo.setComment(path, comment);
  }
	
	/**
	 * Returns the registered names only, in the Properties enumeration order, which is
	 * unspecified.
	 */
	public static Vector getCatalog()
	{
		Vector v = new Vector();
		Enumeration	e;
		for (e = catalog_.propertyNames();e.hasMoreElements();)
		{
			String	key = (String)e.nextElement();
			v.addElement(key);
		}
		return(v);
	}
	/**
	 * Moves any database left in state 2 (the log calls it indexing) back to state 1. Lookup and
	 * I/O errors are ignored per database, so one bad entry does not stop the others.
	 */
	public static void fixDatabases()
  {
    Vector v;
    String database;
    
    v = getCatalog();
    for (int i=0;i<v.size();i++)
    {
      database = (String)v.elementAt(i);
      try
      {
        if (getState(database)==2)
        {
					Log.log(className() + ":" + "fixDatabases", "Changing state from indexing to edit for database:" + database, 2);
          setState(database, 1);
        }
      } catch (ItemNotFoundException e)
      {
      } catch (IOException e)
      {
      }
    }
  }
	public static String getActiveDatabase()
	{
		return(getDatabaseByState(4));
	}
	public static String getInvertingDatabase()
	{
		return(getDatabaseByState(2));
	}
  public static Vector getInfo(String database)	throws IOException, ItemNotFoundException
  {
    String path = getPath(database);
    if (null==path) throw new ItemNotFoundException();
    return(DatabaseInfo.getInfo(database, path));
  }
	/**
	 * A null name yields null instead of throwing, so callers can treat "unknown" and "null"
	 * alike.
	 */
	public static String getPath(String database)
	{
		if (null==database) return(null);
		return(catalog_.getProperty(database));
	}
	/**
	 * Unknown names are ignored rather than reported.
	 */
	public static void setLastBuiltDate(String database, Date d)
  throws IOException
  {
    String path = getPath(database);
    if (null==path) return;
    DatabaseInfo.setLastBuiltDate(path, d);
  }
	public static void setInvertProgress(String database, int phase, int percentDone)
  throws IOException
  {
    String path = getPath(database);
    if (null==path) return;
    DatabaseInfo.setInvertProgress(path, phase, percentDone);
  }
	public static void setInvertException(String database, String msg)
  throws IOException
  {
    String path = getPath(database);
    if (null==path) return;
    DatabaseInfo.setInvertException(path, msg);
  }
	/**
	 * Only moves the currently active database to state 3 and reports whether anything changed.
	 * The requested database's own state is not set here. It returns false when that database is
	 * already active. An empty name is logged as a deactivation.
	 */
	public static boolean activateDatabase(String database)	throws IOException, ItemNotFoundException
	{
		String active;
		
		if (database.length()==0) Log.log(className(), "Deactivating current active database", 0);
		else Log.log(className(), "Activating " + database, 0);
		active = getActiveDatabase();
		if (active.length() > 0)
		{
			if (active.equals(database)) return(false);
			setState(active, 3);
		}
		return(true);
	}
	/**
	 * Makes sure "database" is a directory, replacing a plain file of that name, and then writes
	 * the catalog. Failures are logged, not thrown, so callers cannot tell whether the save
	 * happened.
	 */
	private static void save()
	{
		boolean	create=false;
		File	f = new File(dir_);
		if (f.exists()) 
		{
			if (!f.isDirectory()) 
			{
				f.delete();
				create = true;
			}
		} else create=true;
		if (create && !f.mkdir()) 
		{
			Log.log(className(), "Unable to create database directory", 1);
			return;
		}
		try
		{
			FileOutputStream fo = new FileOutputStream(dir_ + "/" + catalogName_);
			catalog_.save(fo, "");
			fo.close();
		} catch (IOException e) 
		{
			Log.log(className(), "Unable to save database catalog", 1);
		}
	}
	/**
	 * Returns the first database, in enumeration order, whose state matches, or "" when none does.
	 * Databases whose state cannot be read are skipped.
	 */
	private static String getDatabaseByState(int state)
	{
		Vector v = getCatalog();
		for (int i=0;i<v.size();i++)
		{
			try
			{
				if (getState((String)v.elementAt(i))!=state) continue;
				return((String)v.elementAt(i));
			} catch (ItemNotFoundException e)
			{
			} catch (IOException e)
			{
			}
		}
		return("");
	}
	private static String cleanUpName(String name)
	{
		name = name.trim();
		return(name.replace(' ','-'));
	}
	private static String className()
	{
		return("DatabaseCatalog");
	}
	public static String getTemporaryDatabase(String database)
	{
		return(TEMP_DB_PREFIX + database);
	}
	private static final String dir_ = "database";
	private static final String catalogName_ = "db.cat";
	private static EProperties	catalog_;
	/**
	 * When the catalog cannot be loaded, the map starts empty and save writes an empty catalog,
	 * creating the directory if needed.
	 */
	static
	{
		catalog_ = new EProperties();
		try
		{
			catalog_.load(dir_ + "/" + catalogName_);
		} catch (IOException e)
		{
			save();
		}
	}
}
