/*
 * Runs the same expiry test as the constant-based check, but reads the three encoded values from
 * the file named by filename_. A missing, unopenable or short file counts as expired. So do values
 * that fail to parse or fail the sum test. When every value checks out, the derived expiry time is
 * compared with now.
 */
package itm.nr.expire;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

public class ExpireTwo extends ExpireDate
{
	private static long startMillis = 0;
	private static long durationMillis = 0;
	private static long checkMillis = 0;

	public static boolean expired()
	{
		Date currentDate = null;
		Date dieDate = null;
		RandomAccessFile raf = null;
		String filename = filename_;

		// A relative name resolves against the process's working directory.
		File file = new File (filename);

		if (!file.exists ())
		{
			return true;
		}

		try
		{
			raf = new RandomAccessFile (file, "r");
		}
		catch (IOException e)
		{
			return true;
		}

		try
		{
			// A freshly opened file's pointer is 0, so reading starts at the first byte.
			raf.seek (raf.getFilePointer ());

	    		// Each field's size comes from the matching constant, because the file holds the
	    		// three encodings back to back with no separators, in the order x_, y_, z_.
	    		byte[] a_buf = new byte[x_.length ()];
			byte[] b_buf = new byte[y_.length ()];
			byte[] c_buf = new byte[z_.length ()];

	      		// readFully throws EOFException when the file holds fewer bytes than requested,
	      		// which is reported as expired.
	      		raf.readFully (a_buf);
	    		raf.readFully (b_buf);
			raf.readFully (c_buf);

        		String a_coded = new String (a_buf, 0);
			byte [] aa_buf = new byte [a_coded.length ()];
        		a_coded.getBytes (0, a_coded.length (), aa_buf, 0);

			String a_decoded = new String (Scramble.decode (aa_buf), 0);
			startMillis = Long.parseLong (a_decoded);

        		String b_coded = new String (b_buf, 0);
                	byte [] bb_buf = new byte [b_coded.length ()];
        		b_coded.getBytes (0, b_coded.length (), bb_buf, 0);

			String b_decoded = new String (Scramble.decode (bb_buf), 0);
        		durationMillis = Long.parseLong (b_decoded);

                  String c_coded = new String (c_buf, 0);
                  byte [] cc_buf = new byte [c_coded.length ()];
                  c_coded.getBytes (0, c_coded.length (), cc_buf, 0);
        
                  String c_decoded = new String (Scramble.decode (cc_buf), 0);
                  checkMillis = Long.parseLong (c_decoded);
			
		 	raf.close ();
     		}
        	catch (EOFException e1)
            	{
			return true;
       	    	}
		catch (IOException e2)
		{
            		return true;
        	}
        
		// Util writes start = expiry + r, duration = r and check = expiry + 2r, so start plus
		// duration must equal check.
		if (startMillis + durationMillis != checkMillis)
        	{
			return true;
        	}		

		currentDate = new Date ();
		// start minus duration gives back the expiry time.
		dieDate = new Date (Math.abs(startMillis - durationMillis));
  
		return dieDate.before (currentDate);
	}

	private static String className ()
	{
		return "ExpireTwo";
	}
}
