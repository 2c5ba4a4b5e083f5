package itm.nr.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

/**
	Simple text logging.
*/
public class GenericLog
{
	/**
		Constructor.
		@param basename root name for log file. '.day'
		(three-letter abbreviation for day of week)  is appended
		to the filename.
	*/
	public GenericLog(String basename)
	{
		basename_ = basename;
		// Date.getDay() returns 0 to 6 with Sunday as 0, which indexes dayName_. Note that logging
		// is never checked against enabled_.
		day_ = new Date().getDay();
	}

	/**
		Deletion.
	*/
	public void finalize()
	{
		close();
	}

	/**
		Close the log file.
	*/
	public void close()
	{
		if (null != out_) {
			try {
				out_.close();
			} catch (IOException exc) {
				// ignore; don't really care
			}
			out_ = null;
		}
	}

	/**
		Set whether this particular log is enabled.
	*/
	public void setEnabled(boolean enabled)
	{
		enabled_ = enabled;
	}

	/**
		Query whether this particular log is enabled.
	*/
	public boolean isEnabled()
	{
		return enabled_;
	}

	/**
		Set destination(s) for log data.
		@param dest one of the above SCREEN, FILE,
		or'd combinations thereof.
	*/
	public void setDestination(int dest)
	{
		dest_ = dest;
	}

	/**
		Save a line of text to the log file.
	*/
	public void log(String msg)
	{
		msg = new java.util.Date().toString() + ":" + msg;
		if (0 != (dest_ & SCREEN)) {
			System.out.println(msg);
		}
		if (0 != (dest_ & FILE)) {
			int day = new Date().getDay();
			boolean append = true;
			// On the first write on a new weekday, the file for that day, left over from last
			// week, is deleted and started fresh. After that the log appends.
			if (day != day_) {
				append = false;
				close();
				day_ = day;
			}
			if (null == out_) {
				if (append == false) {
					new File(basename_ + '.' +dayName_[day]).delete();
				}
				try {
					out_ = new RandomAccessFile(basename_ + '.' + dayName_[day], "rw");
					if (append) {
						out_.seek(out_.length());
					}
				} catch (IOException exc) {
					// If the file cannot be opened, the message is dropped, and opening is tried
					// again on the next call.
					return;
				}
			}
			try {
				out_.writeBytes(msg + "\r\n");
			} catch (IOException exc) {
				// ignore for now -- could cause infinite loop if we
				// complain about inability to complain, for example
			}
		}
	}

	/// write to screen
	public static final int SCREEN = 1;
	/// write to log file
	public static final int FILE = 2;

	private int dest_ = SCREEN; ///< output destination for log messages
	private String basename_; ///< filename for message log
	private RandomAccessFile out_; ///< output stream for log
	private int day_; ///< day of the week of the current log file
	private boolean enabled_; ///< is this log enabled?

	private static String[] dayName_ = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
}
