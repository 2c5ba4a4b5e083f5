package itm.nr.util;

import java.io.File;
import java.io.IOException;

/**
 * An existing directory, with its canonical path.
 */
public class dirTree
{
	public dirTree(String dir) throws IOException
	{
		// Does not check that dir exists; dir_exists does that.
		PATH = new File(dir).getCanonicalPath();
	}

	public static boolean dir_exists(String dir)
	{
		return new File(dir).isDirectory();
	}

	/** Canonical path, without a trailing separator. */
	public String PATH;
}
