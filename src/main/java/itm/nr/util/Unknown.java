package itm.nr.util;

import itm.nr.invert.KInversion;

import java.io.File;
import java.io.IOException;

/**
 * Static services the server, catalog and search classes share.
 */
public class Unknown
{
	/**
	 * Asks that RAW result files be kept (+raw switch).
	 */
	public static void setSaveRaw()
	{
		saveRaw_ = true;
	}

	/**
	 * Restarts the temp-directory garbage collector with the settings just reloaded; does
	 * nothing before createGC() has made one.
	 */
	public static void powerCycleGC() throws IOException
	{
		// Before createGC, or after it failed, gc_ is null and nothing starts.
		if (gc_ != null)
			gc_ = newGC();
	}

	/**
	 * Starts the garbage collector of the temp HTML directory.
	 */
	public static void createGC()
	{
		try
		{
			gc_ = newGC();
		}
		catch (IOException e)
		{
			// A failure is only logged; gc_ keeps its previous value.
			Log.log("Unknown", e, "createGC");
		}
	}

	private static GarbageCollector newGC() throws IOException
	{
		return new GarbageCollector(ServerProperties.getTempHTMLDirectory(),
			ServerProperties.getWakeUpMinutes(), ServerProperties.getExpiryMinutes(),
			ServerPriorities.GarbageCollector);
	}

	/**
	 * Copies the master extension list etc/Ext.lst into a new database directory. The relative
	 * path "etc" depends on the process working directory.
	 */
	public static void createDefaultExt(String dbPath) throws IOException
	{
		EProperties ext = new EProperties();
		// If the load throws, nothing is written to dbPath.
		ext.load("etc" + File.separator + "Ext.lst");
		ext.save(dbPath + File.separator + "Ext.lst", "");
	}

	/**
	 * Name of an inversion phase (KInversion), or "" for a phase not to list.
	 */
	public static String phaseToString(int phase)
	{
		switch (phase)
		{
		case KInversion.BUILD_MV:
			return "Building master vector";
		case KInversion.PARSING:
			return "Parsing";
		case KInversion.MERGING:
			return "Merging";
		case KInversion.BUILD_IDX:
			return "Building index";
		case KInversion.BUILD_CT:
			return "Building character tree";
		default:
			// Unlisted phases, unknown codes included, give "".
			return "";
		}
	}

	public static String getServerName()
	{
		return ServerProperties.getHostName();
	}

	private static boolean saveRaw_ = false;
	private static GarbageCollector gc_;
}
