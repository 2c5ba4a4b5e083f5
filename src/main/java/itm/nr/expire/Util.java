/*
 * Generates a matching expiry record pair. From a date given as three arguments plus a random
 * offset, it derives start, duration and check values and encodes each one. It writes the three
 * encodings back to back into the named file. It also writes ExpireDate.java declaring the same
 * encodings and that file name, so the constant check and the file check agree.
 */
package itm.nr.expire;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Date;

public class Util
{
  public static void main (String[] args)
  {
    long expiryTime = 0;
    long file_start = 0;
    long startMillis = 0;
    long durationMillis = 0;
    long checkMillis = 0;
    String a_coded = null;
    String b_coded = null;
    String c_coded = null;
    PrintStream ps = null;
    RandomAccessFile raf = null;

    // Expects day, month and year as three arguments, then the file name.
    if (args.length < 4)
    {
      usage ();
      System.exit (-1);
    }

    try
    {
      // Date.parse joins the three parts, e.g. "17 Oct 1997", and returns epoch milliseconds; text
      // it cannot parse throws IllegalArgumentException.
      expiryTime = Date.parse (args [0] + " " + args [1] + " " + args [2]);
    }
    catch (IllegalArgumentException e)
    {
      usage ();
      System.out.println (e);
      System.exit (-1);
    }
   
    try
    {
      // Math.random() is in [0, 1), so the floor lies in 0 to 5e11 - 1 and anyTime ranges from 1
      // to 500,000,000,000 ms.
      long anyTime = (long) (Math.floor (Math.random () * (500000000L * 1000)) + 1);
           
      // Mode "rw" does not truncate, so the encodings overwrite the file from its start.
      raf = new RandomAccessFile (args [3], "rw");

      file_start = raf.getFilePointer ();
   
      startMillis = expiryTime + anyTime;
      durationMillis = anyTime;
      // Example: expiry 1000, anyTime 300 gives start 1300, duration 300 and check 1600, so start
      // + duration = check and start - duration = expiry.
      checkMillis = expiryTime + (2 * anyTime);

      a_coded = Scramble.encode (Long.toString (startMillis));
      b_coded = Scramble.encode (Long.toString (durationMillis));

      c_coded = Scramble.encode (Long.toString (checkMillis));

      // writeBytes keeps only the low byte of each char and adds no separators; readers split the
      // fields by the constants' lengths.
      raf.writeBytes (a_coded);
      raf.writeBytes (b_coded);
      raf.writeBytes (c_coded);
         
      raf.close ();
    }
    catch (Exception e)
    {
      System.out.println (e);
    }

    try
    {
      // The output goes to the working directory and replaces the constants class shown in
      // ExpireDate.java.
      ps = new PrintStream (new FileOutputStream ("ExpireDate.java"));
      ps.println ("package itm.nr.expire;");
      ps.println ();
      ps.println ("public class ExpireDate");
      ps.println ("{");
     
      ps.println ("\tprotected static String x_ =\"" + a_coded + "\";");
      ps.println ("\tprotected static String y_ =\"" + b_coded + "\";");
      ps.println ("\tprotected static String z_ =\"" + c_coded + "\";");
     
      // The file name is inserted into a string literal unescaped.
      ps.println ("\tprotected static final String filename_ = "
                  + "\"" + args [3] + "\";");
      ps.println ("}");
    }
    catch (IOException e)
    {
      System.out.println (e);
    }

    ps.close ();
  }

  public static void usage ()
  {
    System.err.println ("From " + className () + " main()");
    System.err.println ("Four command line arguments must be specified.");
    System.err.println ("usage: java itm.nr.expire.Util expiry_date " +
                            "arbitrary_filename");
    System.err.println ("expiry_date: in the form of <17 Oct 1997>");
    System.err.println ("arbitrary_filename: any misleading string");
  }

  public static String className ()
  {
    return "itm.nr.expire.Util";
  }
}
