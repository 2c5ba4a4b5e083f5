package itm.nr.catalog;

import itm.nr.search.DBSearcher;
import itm.nr.search.SearchController;
import itm.nr.search.SearcherAllocator;
import itm.nr.util.EProperties;
import itm.nr.util.Fields;
import itm.nr.util.KFields;
import itm.nr.util.Log;
import itm.nr.util.NRUtilities;
import itm.nr.util.Unknown;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/** 
 * The NRIndex class provides an api of access to searchable items.
 */
public class NRIndex extends EProperties implements KDatabase, KFields
{
	private static final String INFO_FILE = "db.inf";
	// --- Info file tokens ---
	private static final String DATE              = "DATE";
	private static final String STATE             = "STATE";
	private static final String COMMENT           = "COMMENT";
	private static final String PROGRESS          = "PROGRESS";
	private static final String EXCEPTION         = "EXCEPTION";
	private static final String BUILD_TYPE        = "BUILD_TYPE";
	private static final String FIELD_STATUS      = "FIELD_STATUS";
	// --- maint info ---
	private static final String SEARCHERS_MIN         = "SEARCHERS_MIN";
	private static final String SEARCHERS_MAX         = "SEARCHERS_MAX";
	private static final String SEARCHERS_MIN_WAIT_MS = "SEARCHERS_MIN_WAIT_MS";
	private static final String SEARCHERS_MAX_WAIT_MS = "SEARCHERS_MAX_WAIT_MS";
  private static final String UPDATE_VERSION = "UPDATE_VERSION";

	private String myInfo_;
	private String path_;
	private SearcherAllocator sa_;
	private FormatTemplate formats_;
	private Fields fieldList_;
	private boolean exclusiveFields_;
	private int lastState_;

	/**
	 * NRIndex
	 * @param path - a String containing a path to this NRIndex
	 * @param creat - a boolean that specifies to create new (write-only) 
	 * database files
	 */
  public NRIndex(String path, boolean creat) throws IOException
  {
		path_ = path;
		// The info file always sits directly inside the database directory, e.g. "database/News"
		// gives "database/News" + separator + "db.inf".
		myInfo_ = path_ + File.separator + INFO_FILE;
		if (creat) {
			create();
		} else {
			reload();
			try {
				// Only an available index (DEFAULT or ACTIVE) gets a SearcherAllocator when
				// opened. In every other state sa_ stays null, so lockSearcher and unlockSearcher
				// must not be reached in those states.
				if (isAvailable()) {
					sa_ = new SearcherAllocator(this);
				} else if (isInverting()) {
					// Catalog has an entry that was INVERTING when searchflex was last shutdown.  
					// Due to the possibility of corruption, set this to EDITING and force a rebuild.
					Log.log(className(), "Database " + path_ + " is in INVERTING state" +
								".  Reverting to EDIT state.", 1);
					setEditing();
				}
			} catch(IOException ioe) {
				// An IOException from the allocator moves the index to EDITING, unless it is
				// already there, so a failed open is never left marked as searchable.
				if (!isEditing()) {
					Log.log(className(), "Problem creating SearcherAllocator for " + path_ +
									".  Reverting to EDIT state.", 1);
					// Problem opening files for this nri.  Revert to EDITING, so files under 
					// editing will be opened.  This will simplify things.
					setEditing();
				}
			}
		}
		// Taken after any fall-back to EDITING, so lastState_ reflects the state stored on disk by
		// this point.
		saveLastState();
    formats_ = new FormatTemplate(path_);
		fieldList_ = new Fields(path_ + File.separator + "Fields.lst");
		exclusiveFields_ = fieldList_.isExclusive();
  }

	/** 
	 * reload - reloads the NRIndex context from the db.inf file
	 */
	public void reload() throws IOException
	{
		load(myInfo_);
	}

  /** 
	 * getPath - return the full path of this NRIndex
	 * @return String containing path
	 */
	public String getPath()
	{
		return path_;
	}

	/** 
	 * getUpdateVersion - return the number of the next property update version 
	 * @return String containing version
	 */
	public String getUpdateVersion()  throws IOException 
	{
    // A missing UPDATE_VERSION reads as "0", which is the value create() writes.
    String version = this.getProperty(UPDATE_VERSION);
    if (version == null) {
      return "0";
    } else {
      return version;
    }
  }

  /** 
	 * setUpdateVersion - set the number of the next property update version
	 * @param version -- String containing version
	 */
  public void setUpdateVersion(String version) throws IOException
	{
    put(UPDATE_VERSION, version);
		save(myInfo_, "");
  }

	/**
	 * clearUpdate - clears the existing update
	 */
  public void clearUpdate() throws IOException
	{
    String[] list = new File(path_).list();
    String version = getUpdateVersion();
		if (version != null) {
      for (int i = 0; i < list.length; i++) {
        // Deletes every file whose name starts with "index" or "StopWord" followed by the current
        // version, e.g. version "2" removes "index2..." and "StopWord2..." files.
        if ( list[i].startsWith("index" + version) ||
             list[i].startsWith("StopWord" + version) ) {
             new File( path_, list[i] ).delete();
        }
      }
    }
    setUpdateVersion("0");
  }

	/**
	 * nextUpdate - changes the db to the next update
	 */
  public void nextUpdate() throws IOException
	{
    // Read the version before clearUpdate(), because clearUpdate() resets it to "0".
    String theUpdate = getUpdateVersion();
    clearUpdate();
		int vers = Integer.parseInt(theUpdate);
    // Versions below 1 are raised to 1 before incrementing, so the result is at least 2: "0" gives
    // "2" and "3" gives "4". A non-numeric version throws NumberFormatException, after the files
    // have already been cleared.
    if(vers < 1)
		{
      vers = 1;
    }
    setUpdateVersion(new Integer(vers+1).toString());
  }

	/** 
	 * isDefault - detect if this NRIndex is the default system database
	 * as opposed to an older unused NRI. During some catalog maintenance 
	 * operations, only one default will be allowed to exist.
	 * @return true if default
	 */
	public boolean isDefault()
	{
		boolean def = false;
		try {
			// Integer.parseInt throws NumberFormatException on null as well as on bad text, so a
			// missing or malformed STATE makes every is...() check return false.
			int stateValue = Integer.parseInt(getProperty(STATE));
			def = (stateValue == KDatabase.DEFAULT);
		} catch(NumberFormatException nfe) {}
		return def;
	}

	/** 
	 * isInverting - detect if this NRIndex is in the process of inverting
	 * @return true if currently being inverted
	 */
	public boolean isInverting()
	{
		boolean inv = false;
		try {
			int stateValue = Integer.parseInt(getProperty(STATE));
			inv = (stateValue == KDatabase.INVERTING);
		} catch(NumberFormatException nfe) {}
		return inv;
	}

	/** 
	 * isAvailable - detect if this NRIndex is available for searches
	 * @return true if currently available
	 */
	public boolean isAvailable()
	{
		boolean act = false;
		try {
			int stateValue = Integer.parseInt(getProperty(STATE));
			act = (stateValue == KDatabase.DEFAULT ||
						 stateValue == KDatabase.ACTIVE);
		} catch(NumberFormatException nfe) {}
		return act;
	}

	/** 
	 * isComplete - detect if this NRIndex is valid - the invertor has completed
	 * successfuly.
	 * @return true if index is invert complete
	 */
	public boolean isComplete()
	{
		boolean cmp = false;
		try {
			int stateValue = Integer.parseInt(getProperty(STATE));
			cmp = (stateValue == KDatabase.ACTIVE  ||
						 stateValue == KDatabase.DEFAULT ||
						 stateValue == KDatabase.COMPLETED);
		} catch(NumberFormatException nfe) {}
		return cmp;
	}

	/** 
	 * isEditing - detect if this NRIndex is being edited
	 * @return true if currently editing
	 */
	public boolean isEditing()
	{
		boolean edt = false;
		try {
			int stateValue = Integer.parseInt(getProperty(STATE));
			edt = (stateValue == KDatabase.EDITING);
		} catch(NumberFormatException nfe) {}
		return edt;
	}

	/** 
	 * setEditing - sets this NRIndex to be editing only (write)
	 */
	public void setEditing() throws IOException
	{
		saveLastState();
		put(STATE, String.valueOf(KDatabase.EDITING));
		save(myInfo_, "");
	}

	/** 
	 * setInverting - sets this NRIndex to be under invert
	 */
	public void setInverting() throws IOException
	{
		saveLastState();
		// Unexpected transitions are only logged at level 2. The state change still goes ahead.
		if (lastState_ != KDatabase.EDITING && lastState_ != KDatabase.COMPLETED)
		{
			Log.log(className(), "Unexpected change to inverting from " + lastState_, 2);
		}
		put(STATE, String.valueOf(KDatabase.INVERTING));
		save(myInfo_, "");
	}

	/** 
	 * setComplete - sets the NRIndex with the result of a completed invert
	 */
	public void setComplete() throws IOException
	{
		saveLastState();
		// We should only be doing this method if we were ACTIVE, or DEFAULT or INVERTING.
		if (lastState_ != KDatabase.ACTIVE && lastState_ != KDatabase.DEFAULT &&
				lastState_ != KDatabase.INVERTING)
		{
			Log.log(className(), "Unexpected change to COMPLETE from " + lastState_, 2);
		}
		// The allocator must be shut down before STATE leaves DEFAULT or ACTIVE, because
		// clearSearcherAllocator() only acts while isAvailable() is still true.
		clearSearcherAllocator();
		put(STATE, String.valueOf(KDatabase.COMPLETED));
		save(myInfo_, "");
	}

	/** 
	 * setAvailable - can resets a defaults state back to an active state
	 */
	public void setAvailable() throws IOException
	{
		saveLastState();
		// We should only be doing this method if we were DEFAULT, INVERTING, or COMPLETED.
		if (lastState_ != KDatabase.COMPLETED && lastState_ != KDatabase.DEFAULT &&
				lastState_ != KDatabase.INVERTING)
		{
			Log.log(className(), "Unexpected change to AVAILABLE from " + lastState_, 2);
		}
		// Coming from DEFAULT, the existing allocator is kept, because DEFAULT and ACTIVE share
		// one searchable allocator. From any other state a new one is built.
		if (lastState_ != KDatabase.DEFAULT) {
			sa_ = new SearcherAllocator(this); // create searcherallocator, unless last state DEFAULT
		}
		put(STATE, String.valueOf(KDatabase.ACTIVE));
		save(myInfo_, "");
	}

	/** 
	 * setDefault - sets the NRIndex the default
	 */
	public void setDefault() throws IOException
	{
		saveLastState();
		// Only get here if we were ACTIVE, COMPLETED or INVERTING.
		if (lastState_ != KDatabase.COMPLETED && lastState_ != KDatabase.ACTIVE &&
				lastState_ != KDatabase.INVERTING)
		{
			Log.log(className(), "Unexpected change to DEFAULT from " + lastState_, 2);
		}
		// The same rule applies in reverse: an ACTIVE index keeps its allocator when it is
		// promoted to DEFAULT.
		if (lastState_ != KDatabase.ACTIVE) {
			sa_ = new SearcherAllocator(this); // create searcherallocator, unless last state ACTIVE
		}
		put(STATE, String.valueOf(KDatabase.DEFAULT));
		save(myInfo_, "");
	}

	/**
	 * If STATE is missing or unparseable, lastState_ keeps its previous value. On a new object
	 * that value is 0.
	 */
	private void saveLastState()
	{
		try {
			lastState_ = Integer.parseInt(getProperty(STATE));
		} catch(NumberFormatException nfe) {}
	}

	/** 
	 * getState - determine the current state of this NRIndex
	 * @return integer representing the state
	 */
	public int getState()
	{
		// A missing or unparseable STATE is reported as EDITING.
		int state = KDatabase.EDITING;  // default state to EDITING
		try {
			state = Integer.parseInt(getProperty(STATE));
		} catch(NumberFormatException nfe) {}
		return state;
	}

	/**
	 * Do we have any fields 
	 * @return true if we have fields.
	 */
	public boolean hasFields() throws IOException
	{
		boolean status = false;
		String s = this.getProperty(FIELD_STATUS);
		// Only the exact value "T" counts as having fields. "F", a missing key or any other text
		// all mean false.
		if (s != null && s.equals("T"))
		{
			status = true;
		}
		return status;
	}

	/** 
	 * setLastBuiltDate - sets the date of the invertor's build
	 */
	public void setLastBuiltDate(Date d) throws IOException
	{
		// A null date is stored as an empty string, the same as the initial value written by
		// create().
		if (null == d)
			put(DATE, "");
		else
			put(DATE, d.toString());
		save(myInfo_, "");
	}

	/** 
	 * setInvertProgress - stores the invertor's progress for phase and percentage
	 */
	public void setInvertProgress(int phase, int percentDone) throws IOException
	{
		// Stored as "phase:percent", e.g. phase 3 at 40% is "3:40". getInfo() parses this format
		// back.
		put(PROGRESS, String.valueOf(phase) + ":" + String.valueOf(percentDone));
		save(myInfo_, "");
	}

	/** 
	 * setInvertException - stores the invertor's exception if it incurs one
	 */
	public void setInvertException(String msg) throws IOException
	{
		put(EXCEPTION, msg);
		save(myInfo_, "");
	}

	/**
	 * Mark whether or not we have fields
	 * @param usedFields true of there are fields
	 */
	public void setFieldStatus(boolean usedFields) throws IOException
	{
		put(FIELD_STATUS, (usedFields ? "T" : "F"));
		save(myInfo_, "");
	}

	/** 
	 * lockSearcher - issues a request/lock for a searcher for the given context
	 * @param c - the calling SearchController
	 */
	public boolean lockSearcher(SearchController c)
	{
		return sa_.lockSearcher(c);
	}

	/** 
	 * unlockSearcher - retrns the searcher to the SearcherAllocator
	 * @param s - the given DBSearcher
	 */
	public void unlockSearcher(DBSearcher s)
	{
		sa_.unlockSearcher(s);
	}

	/** 
	 * getformat - retrieves the specified FormatTemplate
	 * @return a pathname of the FormatTemplate
	 */
	public String getFormatTemplate(String format)
	{
		return formats_.getFormatTemplate(format);
	}

	/** 
	 * getFormatTemplates - retrieves the list of FormatTemplates
	 * @return a FormtTemlate containing all formats defined for this database
	 */
	public FormatTemplate getFormatTemplates()
	{
		return formats_;
	}

	/** 
	 * getMinSearchers - retrieves the min number of searchers - from properties
	 * @return number of searchers to staticly exist with this NRIndex
	 */
	public int getMinSearchers()
	{
		int n;
		try {
			n =	Integer.parseInt(getProperty(SEARCHERS_MIN));
		} catch (NumberFormatException nfe) {
			return 1;
		}
		// The minimum is clamped to at least 1, so "0", "-2" or a missing value all give 1. The
		// maximum and both wait times are not clamped.
		if (n <=0)
			return 1;
		else
			return n;
	}

	/** 
	 *  getMaxSearchers - retrieves the max specified number of searchers
	 *  @return max number of searchers that can be created for this NRIndex
	 */
	public int getMaxSearchers()
	{
		try {
			return Integer.parseInt(getProperty(SEARCHERS_MAX));
		} catch (NumberFormatException nfe) {
			return 5;
		}
	}

	/** 
	 * getMaxSearcherWaitMs - determines the max wait time on a dynamicaly
	 * created searcher.  If this time expires, and still no searcher is 
	 * available for use, more will be created up to max searchers.
	 * @return max searcher wait in ms
	 */
	public int getMaxSearcherWaitMs()
	{
		try {
			return Integer.parseInt(getProperty(SEARCHERS_MAX_WAIT_MS));
		} catch (NumberFormatException nfe) {
			return 5000;
		}
	}

	/** 
	 * getMinSearcherWaitMs - determines the min length of time to wait for 
	 * a given searcher in order to be assigned to a SearchContoller.
	 * @return min searcher wait in ms
	 */
	public int getMinSearcherWaitMs()
	{
		try {
			return Integer.parseInt(getProperty(SEARCHERS_MIN_WAIT_MS));
		} catch (NumberFormatException nfe) {
			return 250;
		}
	}

	/** 
	 * referencesTemplate - checks the NRIndex to see if it relys on any given 
	 * UI display/segmentation template
	 * @param file - Template file referenced
	 * @return true if reference exists
	 */
	public boolean referencesTemplate(String file)
	{
		return formats_.referencesTemplate(file);
	}

	/** 
	 * cloneDatabase - copies all database and property files onto another
	 * directory and opens them as a new NRIndex. If the copy is available
	 * for searches, it is set to COMPLETED.
	 * @return NRIndex for the new db.
	 */
	public NRIndex cloneDatabase(String dstPath) throws IOException
	{
		cloneDatabaseFiles(dstPath);
		// Reopening the copy reads the copied db.inf. If that file says DEFAULT or ACTIVE, the
		// constructor starts an allocator, and setComplete() then shuts it down. This keeps a
		// clone out of search until it is made available explicitly.
		NRIndex newNRI = new NRIndex(dstPath, false);
		if (newNRI.isAvailable()) {
			newNRI.setComplete();
		}
		return newNRI;
	}

  /** 
	 * cloneDatabaseFiles - copies all database and property files onto another
	 * directory.
	 */
  public void cloneDatabaseFiles(String dstPath) throws IOException
	{
    File f = new File( dstPath );
    // A directory that cannot be created is only logged. The copy loop still runs, and copyFile
    // then reports any failure.
    if (!f.exists() && !f.mkdir())
		{
			Log.log(className(), "\n" + dstPath + " - Does not exist and can not be created" +
							"\n         OR  \n" + dstPath + " - Is being accessed by another application. ", 1);
    }
		// free the file pointer now that we're done using it.
		f = null;
    String list[] = new File(path_).list();
		for (int i = 0; i < list.length; i++)
		{
      // Names starting with "." are skipped, both when copying and in delete().
      if ( !list[i].startsWith( "." ) )
			{
				// Dont Copy Hidden Files ( UNIX )
        NRUtilities.copyFile( path_ + File.separator + list[i],
          													dstPath + File.separator + list[i] );
      }
    }
  }

	public void delete(boolean removeDir)
	{
		// Searchers are stopped before their files are removed.
		clearSearcherAllocator();
		String list[] = new File(path_).list();
		int ct = list.length;
		for (int i = 0; i < ct; i++)
		{
			if (!list[i].startsWith("."))
			{
				// Don't delete Hidden Files ( UNIX )
				new File(path_, list[i]).delete();
			}
		}
		if (removeDir)
		{
			new File(path_).delete();
		}
	}

	/**
	 * Get the comment value
	 * 
	 * @return The comment value
	 */
	public String getComment()
	{
		return getProperty(COMMENT);
	}

	/** 
	 * setComment - sets the comment for this NRIndex
	 * @param comment - comment (description) for this NRIndex
	 */
	public void setComment(String comment) throws IOException
	{
		put(COMMENT, comment);
		save(myInfo_, "");
	}

	/** 
	 * getInfo - returns all current property information
	 * @return a vector containing all property information
	 */
  public Vector getInfo()
	{
    Vector v = new Vector();
		String q = "\"";  // quote string so we can use double quotes
		int state = getState();
    Enumeration e = this.propertyNames();
    while (e.hasMoreElements())
		{
      String key = (String)e.nextElement();
			// STATE and COMMENT are never listed. DATE is always listed. PROGRESS and EXCEPTION
			// are listed only while EDITING.
			if (!(key.equals(STATE) || key.equals(COMMENT)))
			{
				if (key.equals(DATE))
				{
					// Show the last built date.
					v.addElement(q + "Date of last build" + q + " " + q + getProperty(key, "") + q);
				}
				else if (KDatabase.EDITING == state)
				{
					// These are only relative if the db is being (re)indexed
					if (key.equals(PROGRESS))
					{
						String value = getProperty(key).trim();
						if (value.length() == 0)
						{
							continue;
						}
						int index = value.indexOf(':');
						// index > 0 requires at least one digit before the colon. For "2:45", the
						// phase is 2 and the percent text is "45".
						if (index > 0)
						{
							try {
								int phase = Integer.parseInt(value.substring(0,index));
								String percent = value.substring(index + 1);
								String sPhase = Unknown.phaseToString(phase);
								// Phases that Unknown.phaseToString maps to an empty string are
								// left out.
								if (sPhase.length() == 0)
								{
									continue;
								}
								v.addElement(q + "Last completed indexing phase" + q + " " + q + sPhase +
														" (" + percent + "%)" + q);
							} catch(StringIndexOutOfBoundsException sioobe) {
							} catch(NumberFormatException nfe) {}
						}
					}
					else if (key.equals(EXCEPTION))
					{
						String msg = getProperty(key).trim();
						if (msg.length() == 0)
						{
							continue;
						}
						v.addElement(q + "Error during indexing" + q + " " + q + msg + q);
					}
				}
			}
		}
		// When not under edit, show the sizes of files too
		if (KDatabase.COMPLETED == state || KDatabase.DEFAULT == state ||
				KDatabase.ACTIVE == state)
		{
			// Lists one line per known extension, e.g. "Size of index.idx". File.length() gives 0
			// for a file that does not exist.
			for (int i = 0; i < dbFileExtensions_.size(); ++i)
			{
				String file = "index" + (String)dbFileExtensions_.elementAt(i);
				long length = new File(path_ + File.separator + file).length();
				v.addElement(q + "Size of " + file + q + " " + q + length + q);
			}
		}
    return v;
  }

	/** 
	 * getBuildType - retrieves the index build type
	 */
	public String getBuildType()
	{
		String v = getProperty(BUILD_TYPE);
		if (v == null)
			v = "";
		else
			v = v.trim();
		return v;
	}

	/** 
	 * setBuildType - stores the index build type
	 */
	public void setBuildType(String build) throws IOException
	{
		// Only the known build types are stored.
		if (build.equals("None") ||
				build.equals("CGI") ||
				build.equals("Java Viewer & CGI") ||
				build.equals("Java Viewer & Byte Server"))
		{
			put(BUILD_TYPE, build);
			save(myInfo_, "");
		}
	}

	/** 
	 * getFields - return the list of metadata fields
	 * @return list of fields
	 */
	public Fields getFields()
	{
		// getExclusiveFields() changes the flag on this shared list, so getFields() restores the
		// flag that was loaded or last saved.
		fieldList_.setExclusive(exclusiveFields_);
		return fieldList_;
	}

	/**
	 * getExclusiveFields - return the field list - will not include searchable
	 * as a selection
	 */
	public Fields getExclusiveFields()
	{
		fieldList_.setExclusive(true);
		return fieldList_;
	}

	/**
	 * saveFields - save off the list of user defined meta data fields
	 * @param f - the list to save
	 */
	public void saveFields(Fields f) throws IOException
	{
		// The passed list replaces the cached one, and its exclusive flag becomes the one
		// getFields() restores.
		fieldList_ = f;
		exclusiveFields_ = fieldList_.isExclusive();
		fieldList_.saveFields(path_ + File.separator + "Fields.lst");
	}

	/** 
	 * getTuningParameters - returns the Minimum Searchers, Max Searchers, 
	 * Minimum Wait, Max Wait
	 * @return String containing min/max searchers and wait
	 */

	public String getTuningParameters()
	{
		// Missing properties appear as "null" in the joined string.
		return (getProperty(SEARCHERS_MIN) + " " + getProperty(SEARCHERS_MAX) + " " +
						getProperty(SEARCHERS_MIN_WAIT_MS) + " " + getProperty(SEARCHERS_MAX_WAIT_MS));
	}

	/** 
	 * setTuningParameters - sets the Minimum Searchers, Max Searchers,
	 * Minimum Wait, Max Wait properties
	 * @param inMin - String containing minimum searchers
	 * @param inMax - String containing maximum searchers
	 * @param inMinms - String containing minimum wait ms
	 * @param inMaxms - String containing maximum wait ms
	 */
	public void setTuningParameters(String inMin, String inMax, String inMinms, 
																	String inMaxms) throws IOException
	{
		put(SEARCHERS_MIN, inMin);
		put(SEARCHERS_MAX, inMax);
		put(SEARCHERS_MIN_WAIT_MS, inMinms);
		put(SEARCHERS_MAX_WAIT_MS, inMaxms);
		save(myInfo_, "");
	}

	private void clearSearcherAllocator()
	{
		// An allocator exists only in the available states, so nothing is shut down otherwise.
		if (isAvailable())
		{
			sa_.shutdown();
			try {
				// join() waits until the allocator thread has finished before the reference is
				// dropped. An interrupt stops the wait early.
				sa_.join();    // wait for this thread to shutdown
									// before setting it to null.
			} catch(InterruptedException ie) {}
			sa_ = null;
			NRUtilities.fullGC();
		}
	}

	private void create() throws IOException
	{
		File f = new File(path_);
		if (!f.exists() && !f.mkdir())
		{
			throw new IOException();
		}
		f = null;

		// These initial values match the fall-backs used by the getters: min searchers 1, max
		// searchers 5, min wait 250 ms, max wait 5000 ms.
		put(STATE, String.valueOf(KDatabase.EDITING));
		put(DATE, "");
		put(BUILD_TYPE, "");
		put(UPDATE_VERSION, "0");
		put(SEARCHERS_MIN, "1");
		put(SEARCHERS_MAX, "5");
		put(SEARCHERS_MIN_WAIT_MS, "250");
		put(SEARCHERS_MAX_WAIT_MS, "5000");
		save(myInfo_, "");
		createDefaultExt();
		FormatTemplateCatalog.createDefaultFormats(path_);
	}
	
	/**
	 * This function creates a default extension list at the creation of a
	 * new database.  This is made out of a master copy that it read from the
	 * etc directory.  
	 * @throws IOException
	 */
	private void createDefaultExt() throws IOException
	{
		EProperties ext = new EProperties();
		// The relative path "etc" depends on the process working directory.
		ext.load("etc" + File.separator + "Ext.lst");
		ext.save(path_ + File.separator + "Ext.lst", "");
	}

	private String className()
	{
		return "NRIndex";
	}

	/**
	 * The suffixes are added to "index" to form the file names shown by getInfo().
	 */
	private static Vector dbFileExtensions_ = new Vector();
	// Add the extensions on here
	static
	{
		dbFileExtensions_.addElement(".mv");   // manager
		dbFileExtensions_.addElement(".idx");  // terms index
		dbFileExtensions_.addElement(".acc");  // accumulator
		dbFileExtensions_.addElement(".ct");   // terms catalog
	}
}
