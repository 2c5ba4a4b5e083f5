package itm.nr.serve;

import itm.nr.util.Log;
import itm.nr.util.ServerProperties;
import itm.nr.util.StatCollector;
import itm.nr.util.Unknown;

import java.util.Date;

/**
 * NRServer
 * This is the starting point for any
 * Server class, i.e. the network and desktop version.
 * NRServer loads the supplied command line arguments and
 * handles them for the rest of the program.
 * This is an abstract class which should serve as a superclass.
 * 
 * @see itm.nr.serve.DesktopServer
 * @see itm.nr.serve.NetworkServer
 */

public abstract class NRServer 
{
	/**
	 * isDesktop_
	 * Set to true for the desktop edition, i.e. when itm.nr.invert.JavaInverter
	 * is not available or the +cd switch is supplied.
	 */
	public static boolean isDesktop_ = false;

	/**
	 * reload_
	 * Set to true if a=, or s= switches are supplied.
	 */
	public static boolean reload_ = false;
   private static String[] localArgs_;
   private static NRServer nrServer_ = null;
    /**
	 * main()
     * Loads the command line arguments and configures many default settings
     * for the Server.
     * 
     * @param argv The command line arguments provided at startup.
     */ 
    public static void main(String[] argv) {
        localArgs_ = argv;
        // The desktop edition is chosen when the inverter class cannot be loaded; a +cd switch can
        // still set the flag later in checkArgs.
        try {
      		Class.forName("itm.nr.invert.JavaInverter");
      	} catch (ClassNotFoundException cnfe) {
      		 isDesktop_ = true;
      	}
      // Recorded once at startup so the stat shows when this process began, not when a server
      // instance finished loading.
      StatCollector.set("Up since", new Date().toString());
      
      // Default
	  Log.setEnabled(2, false);
	  // Default logging: channel 2 is off, and channels 0, 1 and 2 all go to destination 2 until
	  // checkArgs overrides them.
	  Log.setDestination(2, 2);
	  Log.setEnabled(1, true);
	  Log.setDestination(1, 2);
	  Log.setDestination(0, 2);

	  // The concrete server is loaded by name and built through its public no-argument
	  // constructor, so that constructor must exist.
	  try {
		  Class srv = isDesktop_ 
		  			? Class.forName("itm.nr.serve.DesktopServer") 
		  			: Class.forName("itm.nr.serve.NetworkServer");
		  // On failure the stack trace is printed and nrServer_ stays null, so getNRServer()
		  // returns null afterwards.
		  nrServer_ = (NRServer) srv.newInstance();
      } catch (Exception e) {
		  e.printStackTrace();
      }
    }
   
    /**
     * Returns null until main has built a server, or if building it failed.
     */
    public static NRServer getNRServer() {
	    return nrServer_;
    }
    
    /**
	 * shutdown()
     * Shuts down the Server after a brief delay by sleeping for
     * 4000 ms.
     */
    public static void shutdown() {
        // An interrupt cuts the delay short but shutdown still goes ahead.
        try {
			Thread.sleep(4000);
		} catch (InterruptedException e) { }
		Log.log(className(), "Shutdown", 0);
		System.exit(0);
    }
    
    /**
	 * className()
     * Returns this class name, used when logging.
     * 
     * @return This class name (i.e. NRServer).
     */
    public static String className() {
		return "NRServer";
	}

    /**
	 * usage()
     * Prompts the user with information about command line arguments recognized by
     * the server.
     */
    protected static void usage() {
        Log.toScreen("");
		Log.toScreen("usage: java " + className() + " [a=adminPort] [s=searchPort] [+d] [+es] [-w]");
		Log.toScreen("where adminPort is the port # for the administration service");
		Log.toScreen("      searchPort is the port # for the search service");
		Log.toScreen("      +cd enables desktop edition (not used normally)");
		Log.toScreen("      +d enables debug logging to file");
		Log.toScreen("      +ds enables debug logging to file and screen");
		Log.toScreen("      +es enables error logging to screen");
		Log.toScreen("      +vs enables event logging to file and screen");
		Log.toScreen("      +raw keep RAW files");
		Log.toScreen("      +prop=pathToServer.cfg starts NRServer using Server.cfg specified on the path");
    }
    
   /**
	 * getArgs()
    * Returns the command line arguments at startup.
    * 
    * @return Returns the original comman line arguments provided at startup.
    */
    protected static String[] getArgs() {
	    return localArgs_;
    }
    
    /**
	 * checkArgs()
     * Basically validates the arguments entered at the command line
     * at startup.
     */
    protected static void checkArgs() {
        // Arguments are applied in order, so a later switch for the same log channel overrides an
        // earlier one. Any unknown argument prints usage and exits with status 1.
        for (int i = 0; i < localArgs_.length; i++) {
	    int port;
	    // A port value that is not a number ends the process with status 1; a valid port also sets
	    // reload_.
	    if (localArgs_[i].startsWith("a=")) {
		try {
		    port = Integer.parseInt(localArgs_[i].substring(2));
		    ServerProperties.setAdminPort(port);
		}
		catch (NumberFormatException e) {
		    Log.log(className(), e, "admin port");
		    Log.toScreen(e + " admin port");
		    System.exit(1);
		}
		reload_ = true;
	    }
	    else if (localArgs_[i].startsWith("s=")) {
		try {
		    port = Integer.parseInt(localArgs_[i].substring(2));
		    ServerProperties.setSearchPort(port);
		}
		catch (NumberFormatException e) {
		    Log.log(className(), e, "search port");
		    Log.toScreen(e + " search port");
		    System.exit(1);
		}
		reload_ = true;
	    }
	    else if (localArgs_[i].equals("+d")) {
		Log.setEnabled(2, true);
	    }
	    else if (localArgs_[i].equals("+ds")) {
		Log.setEnabled(2, true);
		Log.setDestination(2, 3);
	    }
	    else if (localArgs_[i].equals("+es")) {
		Log.setDestination(1, 3);
	    }
	    else if (localArgs_[i].equals("+vs")) {
		Log.setEnabled(0, true);
		Log.setDestination(0, 3);
	    }
	    else if (localArgs_[i].equals("+raw")) {
		Unknown.setSaveRaw();
	    }
	    else if (localArgs_[i].equals("+cd")) {
		isDesktop_ = true;
	    }
	    else if (localArgs_[i].startsWith("+prop=")) {
		} // accepted here without further handling
		else {
			usage();
			System.exit(1);
		}
    	} // for loop
    } // method

    /***************************************************************
     * 	Abstract Methods for any Server version
     **************************************************************/
    
    /**
     * displayEdition()
     * Prompts the user with edition type information.
     */
    public abstract void displayEdition();
}
