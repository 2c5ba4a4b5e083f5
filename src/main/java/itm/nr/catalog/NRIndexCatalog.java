package itm.nr.catalog;

import itm.nr.search.SearchState;
import itm.nr.util.EProperties;
import itm.nr.util.IndexNotFoundException;
import itm.nr.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** 
 * The NRIndexCatalog class provides an api for the maintenance of a 
 * NRIndexCatalog. 
 */
public class NRIndexCatalog extends Hashtable implements KDatabase
{
	private static final String DB_DIR = "database";
	private static final String CATALOG_NAME = "db.cat";
  private static NRIndexCatalog catalog_;  // singleton

  private NRIndex    default_;
	private EProperties dbList_ = new EProperties();

	/** 
	 * NRIC - singleton instance of NRIndexCatalog
	 */
	public static NRIndexCatalog getNRIC()
	{
		// Created lazily on the first call. There is no locking, so the first call is expected to
		// come from a single thread.
		if (catalog_ == null)
			catalog_ = new NRIndexCatalog();
		return catalog_;
	}

	/** 
	 * nominateDefault - if a default does not exist, find the first NRIndex
	 * to be active, and set it to the default.  Note, if an high number
	 * of NRIndices exist, this may become inefficient.  Will only be 
	 * called on startup.
	 */
	public void nominateDefault() throws IOException
	{
    if (default_ == null)
		{
      // The first available index in Hashtable order is chosen, so which one wins is not fixed by
      // name.
      java.util.Enumeration e = this.elements();
      while (e.hasMoreElements())
			{
				NRIndex nri = (NRIndex)e.nextElement();
				if (nri.isAvailable())
				{
		      nri.setDefault();
					default_ = nri;
					return;
				}
			} 
    }
	}

	/** 
	 * getNRIndexByName - convenience method to access the hash table via string
	 * @param indexName - the name of the database to be referenced
	 * @return the corresponding NRIndex for this database
	 */
	public NRIndex getNRIndexByName(String indexName) throws IndexNotFoundException
	{
		NRIndex n = (NRIndex)get(indexName);
		if (n == null)
			throw new IndexNotFoundException(indexName);
		else
			return n;
	}

	/** 
	 * getDefaultNRIndex - retrieves the default NRIndex
	 * @return the default NRIndex, if it exists
	 */
	public NRIndex getDefaultNRIndex() throws IndexNotFoundException
	{
		if (default_ == null)
			throw new IndexNotFoundException("default database");
		else
			return default_;
	}

	/** 
	 * setDefaultNRIndex - makes defaults the previous owner of this status 
	 * and sets the parameter to being the new index the default.
	 * @param inNRI - the NRIndex to be made default
	 */
	public void setDefaultNRIndex(NRIndex inNRI) throws IOException
	{
		// The old default is first moved back to ACTIVE, which keeps its allocator, before the new
		// index is promoted.
		if (default_ != null) {
			default_.setAvailable();  // clear this flag from being set on the old default
		}
		default_ = inNRI;
		default_.setDefault();
	}

	/** 
	 * clearDefaultNRIndex - sets the default to null and clears the default flag
	 * from it.  This function is used when an exclusive rotation is wanted - ie.
	 * we don't want to set a new nri to be the default quite yet.
	 */
	public void clearDefaultNRIndex() throws IOException
	{
		// There must be a current default here, otherwise default_ is null when setAvailable() is
		// called.
		default_.setAvailable();
		default_ = null;
	}

	/** 
	 * getInvertingNRIndex - returns the NRIndex currently being inverted.
	 * Only one is able to be worked on at a time
	 * @return the only available inverting NRIndex
	 */
	public NRIndex getInvertingNRIndex()
	{
		Enumeration e = elements();
		while (e.hasMoreElements())
		{
			NRIndex nri = (NRIndex)e.nextElement();
			if (nri.isInverting())
				return nri;
		}
		return null;
	}

	/** 
	 * getCatalog() - get a list of all available and unavailable 
	 * NRIndices that make up the catalog.
	 * @return Vector of strings that contain the items names
	 */
	public Vector getCatalog()
	{
		Vector v = new Vector();
		Enumeration e = keys();
		while (e.hasMoreElements())
		{
			String key = (String)e.nextElement();
			v.addElement(key);
		}
		return v;
	}

	/**
	 * isTemplateReferenced - checks if the passed-in template file name
	 * is referenced in at least one of the NRH stored databases.
	 * @param file String containing the filename of the template file
	 * 
	 * @return True if file is referenced, false otherwise.
	 */
	public boolean isTemplateReferenced(String file)
	{
		boolean retVal = false;

		Enumeration e = this.elements();
		while(e.hasMoreElements()) {
			NRIndex nri = (NRIndex)e.nextElement(); 
			if(nri.referencesTemplate(file)) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	/** 
	 * getTemporaryName - attaches a $ to prepend the given name. It's used for clones and renames.
	 * @return a string appended with a $ to signify a temporary name to be used for a clone or for a rename.
	 */
	public String getTemporaryName(String database)
	{
		return "$" + database;
	}

	/** 
	 * nameOf - given a NRIndex, return its name
	 * @return name as a String, or null if not matching
	 */
	public String nameOf(NRIndex inNRI)
	{
		Enumeration e = keys();
		while (e.hasMoreElements())
		{
			String key = (String)e.nextElement();
			if (inNRI ==(NRIndex)get(key))
			{
				return key;
			}
		}
		return null;
	}

	/** 
	 * delete
	 * @param database - name of database to be deleted.
	 */
	public void delete(String database) throws IndexNotFoundException
	{
		// An unknown name throws before any file is touched. After deletion the name is removed
		// from both the catalog file and the in-memory map, and then saved.
		NRIndex nri = (NRIndex)getNRIndexByName(database);
		nri.delete(true);
		dbList_.remove(database);
		remove(database);
		save();
	}

	/** 
	 * cloneDatabase
	 * @param source - source database used for cloning.
	 * @param dstDB - Destination database.  If space in name, they'll be replaced with a hyphen.
	 * @return NRindex of the newly created database.
	 */
 	public NRIndex cloneDatabase(NRIndex source, String dstDB) throws IOException
	{
		String dstPath = nameToPath(dstDB);
		NRIndex newDB = source.cloneDatabase(dstPath);
		// The key is dstDB as given, while the path comes from the trimmed, hyphenated name.
		this.put(dstDB, newDB);
		dbList_.put(dstDB, dstPath);
		save();
		return newDB;
	}

	/**
	 * nameToPath - builds the database path from the cleaned up name
	 * @param db Path can be different than DB name because of spaces.
	 */
	public String nameToPath(String db)
	{
		db = db.trim();
		return pathFor(db);
	}

	/**
	 * create - creates a new database with the given name.
	 * @param database is the name - note that spaces will be converted to hyphens
	 */
	public void create(String database) throws IOException
	{
		database = database.trim();
		String path = pathFor(database);
		NRIndex nri = new NRIndex(path, true);
		put(database, nri);
		dbList_.put(database, path);
		save();
	}

	/** 
	 * Access to this class is only allowed via getNRIC()
	 */
	private NRIndexCatalog()
	{
		try {
			dbList_.load(DB_DIR + File.separator + CATALOG_NAME);
			Enumeration e = dbList_.keys();
			while (e.hasMoreElements()) {
				String key = (String)e.nextElement();
				try {
					// An index that fails to open is logged and left out of the map, but its entry
					// stays in dbList_ and is saved again later.
					NRIndex nri = new NRIndex((String)dbList_.get(key), false);
					put(key, nri);
					if (nri.isDefault())
					{
						default_ = nri;
					}
				} catch(IOException ioe) {
					Log.log(className(), ioe, "Failed to create NRIndex for " + key);
				}
			}
			// A default is picked only if none was stored, and the service is marked available
			// only when a default exists.
			nominateDefault();
      if (default_ != null)
      {
	      SearchState.getSearchState().setServiceAvailable(true);
      }
		} catch(IOException ioe) {
			// If the catalog file cannot be loaded, an empty catalog file is written in its place.
			save();
		}
	}

	private String cleanUpName(String name)
	{
		// For example, " My DB " becomes "My-DB".
		return name.trim().replace(' ', '-');
	}

	private String pathFor(String name)
	{
		String path = DB_DIR + "/" + cleanUpName(name);
		try {
			String base = new File(DB_DIR).getCanonicalPath();
			String dir = new File(path).getCanonicalPath();
			// The canonical path must lie strictly inside the database directory. Names like
			// "../x" are rejected, and the separator also excludes a sibling such as "database2".
			if (!dir.startsWith(base + File.separator)) {
				throw new IllegalArgumentException("Invalid database name: " + name);
			}
		} catch(IOException ioe) {
			throw new IllegalArgumentException("Invalid database name: " + name);
		}
		return path;
	}

	private void save()
	{
		File f = new File(DB_DIR);
		boolean create = false;

		// A plain file named "database" is deleted so the directory can be created in its place.
		if (f.exists()) {
			if (!f.isDirectory()) {
				f.delete();
				create = true;
			}
		} else {
			create = true;
		}
		if (create) {
			if (!f.mkdir()) {
				Log.log(className(), "Unable to create database directory", 1);
				return;
			}
		}

		try {
			FileOutputStream fo = new FileOutputStream(DB_DIR + File.separator + CATALOG_NAME);
			dbList_.save(fo, "");
			fo.close();
		} catch(IOException ioe) {
			Log.log(className(), ioe, "Unable to save database catalog");
		}
	}

	private String className()
	{
		return "NRIndexCatalog";
	}

}
