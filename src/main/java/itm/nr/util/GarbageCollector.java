package itm.nr.util;

import java.io.File;
import java.io.IOException;

/**
   This class deletes expired files of the t$reqno.html variety.
   The rest are just left alone.  This is meant for those files
   that are not deleted properly after requests have been made.
   This is a separate daemon thread, started by the constructor.
*/
public class GarbageCollector extends Thread
{
	/**
	 * Constructor.  Sets parameter values and starts the thread.
	 * @param String path name of directory
	 * @param int wakeUpMinutes times to check for eligible files
	 * @param long expiryMinutes minutes to wait before deletion
	 */
	public GarbageCollector(String directory, int wakeUpMinutes, long expiryMinutes, int priority)
		throws IOException
	{
		dir_ = new File(directory);
		if (!dir_.isDirectory())
			throw new IOException(directory + " is not a directory");
		// Minutes are turned into milliseconds, so 5 gives 300000. The int product overflows above
		// about 35791 minutes.
		wakeUp_ = wakeUpMinutes*60000;
		expiry_ = expiryMinutes*60000;
		setDaemon(true);
		setPriority(priority);
		// Being a daemon thread, it does not keep the JVM alive.
		start();
	}

	public void run()
	{
		int index;
		while (true)
		{
			String[] files = dir_.list();
			File df;
			long ms;
			long now = System.currentTimeMillis();
			for (int i=0; i<files.length; i++)
			{
				if (files[i].endsWith(".htm") || files[i].endsWith(".html") ||
					files[i].endsWith(".HTM")|| files[i].endsWith(".HTML"))
				{
					index = files[i].indexOf('_'); // t#reqno!_resno!label!.html
					// The '_' must come after at least one character, so the prefix before it is
					// not empty.
					if (index >= 1)
						// Otherwise we have an html file without the expected fqn pattern
					{
						String ts = files[i].substring(0, index);
						try
						{
							if (files[i].startsWith("HO"))
							{
								df = new File(dir_.toString(), files[i]);
								ms = df.lastModified();
								if ((now-ms) >= expiry_)
									df.delete();
							}
							else
							{
								// A prefix that is not a number is skipped quietly by the
								// NumberFormatException handler.
								ms = Long.parseLong(ts);
								if ((now-ms) >= expiry_)
								{
									df = new File(dir_.toString(), files[i]);
									df.delete();
								}
							}
						}
						catch (NumberFormatException e)
						{
							// This could mean they have a file in there
							// that ends in .htm(l) and not in the accepted
							// format.  This is not something we want to worry
							// about here.
						}
					}
				}
			}
			try
			{
				sleep(wakeUp_);
			}
			catch (InterruptedException e)
			{
				// this thread cannot be interrupted.  Someone must have
				// messed with it. So we keep on cleaning anyway.
			}
		}
	}

	private File dir_;
	private long expiry_;
	private long wakeUp_;
}
