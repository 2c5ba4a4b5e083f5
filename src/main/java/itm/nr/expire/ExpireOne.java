/*
 * Decides from the built-in constants whether the expiry time has passed. It decodes the three
 * strings into start, duration and check values and treats a value that fails to parse, or a set
 * that fails the sum test, as expired. Otherwise it derives the expiry time and compares it with
 * now.
 */
package itm.nr.expire;

import java.util.Date;

public class ExpireOne extends ExpireDate
{
	private static long startMillis = 0;
	private static long durationMillis = 0;
	private static long checkMillis = 0;

	public static boolean expired()
	{
		Date currentDate = null;
		Date dieDate = null;

	 	try
        	{
	        	// decodes the strings
		        String a_coded = x_;
        		String b_coded = y_;
		        String c_coded = z_;
  
		        int len_a_coded = a_coded.length ();
		        byte [] a_buf = new byte [len_a_coded];
		        // The buffer is exactly as long as the string, so this deprecated call copies the
		        // low byte of each char into one byte.
		        a_coded.getBytes (0, len_a_coded, a_buf, 0);
  
		        String a_decoded = new String (Scramble.decode (a_buf), 0);
        		startMillis = Long.parseLong (a_decoded);
          
		        int len_b_coded = b_coded.length ();
        		byte [] b_buf = new byte [len_b_coded];
		        b_coded.getBytes (0, len_b_coded, b_buf, 0);

        		String b_decoded = new String (Scramble.decode (b_buf), 0);
		        durationMillis = Long.parseLong (b_decoded);
          
        		int len_c_coded = c_coded.length ();
		        byte [] c_buf = new byte [len_c_coded];
        		c_coded.getBytes (0, len_c_coded, c_buf, 0);
  
		        String c_decoded = new String (Scramble.decode (c_buf), 0);
		        checkMillis = Long.parseLong (c_decoded);
		}
		catch (NumberFormatException e1)
	    	{
        		return true;
		}

		// Util writes start = expiry + r, duration = r and check = expiry + 2r, so start +
		// duration must equal check; any other triple counts as expired.
		if (startMillis + durationMillis != checkMillis)
	     	{
        		return true;
		}
		
		currentDate = new Date ();
		// start - duration recovers the expiry time; for example, expiry 1000 and r 300 give start
		// 1300, and 1300 - 300 = 1000.
		dieDate = new Date (Math.abs(startMillis - durationMillis));

		return dieDate.before (currentDate);
	}

	private static String className ()
	{
		return "ExpireOne";
	}
}
