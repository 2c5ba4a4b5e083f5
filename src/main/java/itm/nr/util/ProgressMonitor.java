package itm.nr.util;

/**
	 Objects monitoring progress on a task derive from this class.
	 A task may be further split into sub-tasks.
	 */
public abstract class ProgressMonitor
{
	/** 
	 Report that percentage subtasks have been completed.
	 @param current the increment of the sub-task just completed
	 @param total the number of percentage subtasks in the sub-task
	 */
	public abstract void reportProgress( int current, int total );
}
