package itm.nr.util;

/*
 * List of thread priorities. Higher priority numbers
 * have higher precedence.
 */
public class ServerPriorities 
{

	/**
	 * These priorities must stay within Thread.MIN_PRIORITY and MAX_PRIORITY; hi_ and low_ sit one
	 * step either side of NORM_PRIORITY, which is 5.
	 */
	private static int hi_  = 6;
	private static int med_ = Thread.NORM_PRIORITY;
	private static int low_ = 4;

	/* dedicate the timer thread at a high priority
	 * to ensure that timer calls are done in preference
	 * to other work.
	 */
	public static int Timer             = hi_;
	
	/* dedicate the multi page formatter at a high priority
	 * to ensure that it can keep up.
	 */
	public static int MultiPageFormatter = hi_;
	
	/* maintenance thread is of medium priority
	 */
	public static int Scheduler = med_;
	
	/* listener and connection threads run at medium priority.
	 */
	public static int AdminListener      = med_;
	public static int AdminConnection    = med_;
	public static int SearchListener     = med_;
	public static int SearchConnection   = med_;
	public static int SearcherAllocator  = med_;
	public static int ProxyConnection    = med_;
	public static int CascadeConnection  = med_;
	public static int AltServerCollector = med_;
	/**
	 * These fields are public and not final, so any code can change a priority before threads are
	 * created.
	 */
	public static int NRHTTPDeamon 		 = med_;

	/* dedicate the inversion thread at a lower priority as it
	 * does not take priority over real time processing. 
	 */
	public static int Inversion = low_;
	
	/* dedicate the garbage collector thread at a lower priority
	 * so that it maximizes its use of spare CPU time, but can still
	 * finish up in a reasonable period.
	 */
	public static int GarbageCollector = low_;
	
} // E.O. class
