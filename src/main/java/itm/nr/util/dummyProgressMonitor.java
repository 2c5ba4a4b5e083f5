package itm.nr.util;

/**
 * A progress monitor that reports nowhere.
 */
public class dummyProgressMonitor extends ProgressMonitor
{
	/**
	 * Every report is discarded.
	 */
	public void reportProgress(int current, int total)
	{
	}
}
