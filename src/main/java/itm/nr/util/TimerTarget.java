package itm.nr.util;

/**
 * Told by a Timer when its time is up.
 */
public interface TimerTarget
{
	/**
	 * Called on the Timer's own thread, not on the thread that made it.
	 */
	public void timeout();
}
