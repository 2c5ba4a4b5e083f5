/*
 * The constructor starts a daemon thread that sleeps the given seconds and then calls
 * target.timeout(), unless stop() was called. stop sets a volatile flag and interrupts the sleep.
 */
package itm.nr.util;

/**
 * Calls target.timeout() after the given seconds, unless stopped first.
 */
public class Timer implements Runnable
{
	public Timer(TimerTarget target, int seconds, int priority)
	{
		target_ = target;
		seconds_ = seconds;
		thread_ = new Thread(this);
		thread_.setDaemon(true);
		thread_.setPriority(priority);
		thread_.start();
	}

	public void run()
	{
		try
		{
			// The 1000L multiplier makes this long arithmetic, so large second counts do not
			// overflow int.
			Thread.sleep(seconds_ * 1000L);
		}
		catch (InterruptedException e)
		{
		}
		// An interrupt that did not come from stop() leaves stopped_ false, so the timeout fires
		// early.
		if (!stopped_)
			target_.timeout();
	}

	public void stop()
	{
		// The flag is set before the interrupt so that the woken thread sees it.
		stopped_ = true;
		thread_.interrupt();
	}

	private TimerTarget target_;
	private int seconds_;
	private Thread thread_;
	private volatile boolean stopped_ = false;
}
