package itm.nr.search;

import java.util.Vector;

/**
 * The <code>SessionRegistry</code> is a static class that keeps track of the
 * registered sessions.
 */
public class SessionRegistry {
	/**
	 * Shared by all threads; register is not synchronized while unregister is, so both rely on the
	 * Vector's own locking for single calls.
	 */
	private static Vector sessions = new Vector();

	/**
	 * Adds a <code>Session</code> to the registry.
	 * 
	 * @param session
	 *            the session to register.
	 */
	public static void register(Session session) {
		sessions.addElement(session);

	}

	/**
	 * Removes a <code>Session</code> from the registry.
	 * 
	 * @param session
	 *            the session to unregister.
	 */
	public static synchronized void unregister(Session session) {
		for (int i = 0; i < sessions.size(); i++) {
			// Removes only the first equal entry, so a session registered twice stays registered
			// once.
			if (sessions.elementAt(i).equals(session)) {
				sessions.removeElementAt(i);

				break;
			}
		}
	}

	/**
	 * Returns the average duration of the registered sessions, ignoring those
	 * with a duration of zero.
	 * 
	 * @return the average duration of a session.
	 */
	public static int averageDuration() {
		int total = 0;
		int count = 0;
		for (int i = 0; i < sessions.size(); i++) {
			int duration = ((Session) sessions.elementAt(i)).duration();

			// Zero durations are left out of both sum and count, e.g. durations 0, 4 and 8 average
			// to 6, not 4.
			if (duration != 0) {
				total += duration;
				count++;
			}
		}
		// With no non-zero durations the average is 0 rather than a division by zero.
		if (count == 0) {

			return 0;
		} else {
			// Integer division truncates, e.g. 5 and 6 average to 5.
			return total / count;
		}
	}
}
