package itm.nr.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

/**
 *  Log records critical events, errors encountered and debugging output (various levels) to files. 
 */
public class Log
{
   /* log type constants
    */
   public static final int EVENT   = 0;
   public static final int ERROR   = 1;
   public static final int DEBUG   = 2;

   /* input/output destination constants
    */
   public static final int SCREEN = 1;
   public static final int FILE   = 2;


   /**
    * Establish the default settings.
    */
   public static void establishDefaults() {
      // turn debugging off, directing output to file
      setEnabled(2, false);
      // Literal 2 here is DEBUG for the type and FILE for the destination; the numbers must track
      // the constants above.
      setDestination(2, 2);
      // turn errors on, directing output to file
      setEnabled(1, true);
      // Type 1 is ERROR; errors are also enabled by the static initializer, so this only restates
      // that state.
      setDestination(1, 2);
      // direct events to file
      setDestination(0, 2);
   }


   /**
    * Interpret command line options for Log
    */
   public static boolean setUserOption( String opt ) {
      // Each option returns true when recognized; unknown options return false so the caller can
      // pass them elsewhere.
      if( opt.equals("+d") ) {
         setEnabled( 2, true );
      } else if( opt.equals("+ds") ) {
         setEnabled( 2, true );
         // Destination 3 matches neither SCREEN nor FILE; what GenericLog does with it decides
         // where "+ds" output goes.
         setDestination( 2, 3 );
      } else if( opt.equals("+es") ) {
         setDestination( 1, 3 );
      } else if( opt.equals("+vs") ) {
         setEnabled( 0, true );
         setDestination( 0, 3 );
      } else {
         return false;
      }
      return true;
   }


   /**
    * Turn a log type on or off; information is stored to the log type's destination.
    * @param type Type of log: EVENT, ERROR, or DEBUG
    * @param enabled true or false
    */
   public static void setEnabled( int type, boolean enabled ) {
      GenericLog l;

      try {
         // An out-of-range type is ignored silently rather than raising an exception.
         l = table_[ type ];
      } catch( IndexOutOfBoundsException e ) {
         return;
      }

      l.setEnabled( enabled );
   }


   /**
    * Check if a particular type of log is enabled or not.
    * @param type Type of log: EVENT, ERROR, or DEBUG
    * @returns enabled true or false
    */
   public static boolean isEnabled( int type ) {
      GenericLog l;

      try {
         l = table_[ type ];
      } catch( IndexOutOfBoundsException e ) {
         // Unknown types report as disabled.
         return false;
      }

      return l.isEnabled();
   }


   /**
    * Set the destination for log output.
    * @param type Log type: EVENT, ERROR, or DEBUG
    * @param dest destination constant: SCREEN or FILE
    */
   public static void setDestination( int type, int dest ) {
      GenericLog l;

      try {
         l = table_[ type ];
      } catch( IndexOutOfBoundsException e ) {
         return;
      }

      l.setDestination( dest );
   }


   /**
    * Write a message to the log, enabling only if the log is enabled and
    * setting the destination to that of the log.
    * @param callerID Class and method from which log message was generated
    * @param msg Message to log
    * @param type EVENT, ERROR or DEBUG
    */
   public static void log( String callerID, String msg, int type ) {
      GenericLog l;

      try {
         // A bad type falls back to the error log, so the message is still written whenever errors
         // are enabled.
         l = table_[ type ];
      } catch( IndexOutOfBoundsException e ) {
         // type not defined; send message to error log
         l = table_[ ERROR ];
      }

      if( !l.isEnabled() ) {
         return;
      }

      // Output is "callerID:msg", for example "Indexer.run:started".
      l.log( callerID + ":" + msg );
   }


   /**
    * Convenience method to handle an exception with a message.
    * @param callerID Class and method from which log message was generated
    * @param e Exception to be logged
    * @param msg Message to be included
    */
   public static void log( String callerID, Exception e, String msg ) {
      // Exceptions always go to the error log, whatever types the caller has configured.
      GenericLog l = table_[ ERROR ];

      if( !l.isEnabled() ) {
         return;
      }

      // The stack trace is captured into memory so it can be written as one log entry with the
      // message.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream( baos );
      e.printStackTrace( ps );
      l.log( callerID + ":" + baos.toString() + " " + msg );
      ps.close();
   }


   /**
    * Convenience method to directly print a message regardless of other settings.
    */
   public static void toScreen( String msg ) {
      System.out.println( msg );
   }

   //===============================================================================
   // internal methods

   private static GenericLog[] table_ = new GenericLog[ 3 ];

   /**
    * The static block runs before any static method can be used, so the "log" directory and all
    * three logs exist first; only ERROR starts enabled.
    */
   static
   {
      File f = new File("log");
      if( !f.exists() ) {
         f.mkdir();
      }
      
      table_[ EVENT ] = new GenericLog( "log" + File.separator + "event" );
      table_[ ERROR ] = new GenericLog( "log" + File.separator + "error" );
      table_[ DEBUG ] = new GenericLog( "log" + File.separator + "debug" );
      setEnabled( ERROR, true );
   }

}
