/*
 * Loads the server configuration and index catalog, then makes sure the temporary HTML directory
 * exists and starts a garbage collector over it. An IOException in either step switches to
 * raw-only mode, which SearchInterface checks before each search.
 */
package itm.nr.search;

import itm.nr.catalog.NRIndexCatalog;
import itm.nr.util.GarbageCollector;
import itm.nr.util.ServerPriorities;
import itm.nr.util.ServerProperties;

import java.io.File;
import java.io.IOException;

public class SearchUtil
{
	 public SearchUtil()
	 {
	 	//load server properties
	    onlyRawSearchAllowed_ = false;
	    try
	    {
	        ServerProperties.init("etc/Server.cfg");
			NRIndexCatalog.getNRIC();			
 	    }
		catch(IOException ioe)
		{
			System.out.println("SearchUtil(): Cannot load server.cfg properly.");		
			onlyRawSearchAllowed_ = true;
		}

	    try
	    {
		 	// Skipped after a configuration failure, because the directory and expiry settings
		 	// come from that configuration.
		 	if(onlyRawSearchAllowed_ == false)
			{
				File checkFile = new File(ServerProperties.getTempHTMLDirectory());
				if (!checkFile.exists())
				{
					checkFile.mkdirs();
				}
	
			  	// Create the garbage collector
	         	gc_ = new GarbageCollector(
		 	                     		ServerProperties.getTempHTMLDirectory(),				
							 			ServerProperties.getWakeUpMinutes(),
							 			ServerProperties.getExpiryMinutes(), ServerPriorities.GarbageCollector
		          		  				);
			}
		}
		catch(IOException e)
		{
			System.out.println("SearchUtil(): Cannot set up temp directory or garbage collector.");
			onlyRawSearchAllowed_ = true;
		}
	}

	public boolean onlyRawSearch()
	{
		return onlyRawSearchAllowed_;
	}

	private static GarbageCollector gc_;
	private static boolean onlyRawSearchAllowed_;
}
