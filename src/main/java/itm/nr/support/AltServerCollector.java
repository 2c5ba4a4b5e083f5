/*
 * Fetches result-format entries from another server. The constructor connects using the host
 * settings in the given FormatEntry, sends the parameter line and starts this thread. run reads
 * response lines until the end and turns every line led by the selector into a new FormatEntry. A
 * TimeoutThread can end the exchange early through onTimeout. getResults returns null until run
 * has finished reading.
 */
package itm.nr.support;

import itm.nr.util.Log;
import itm.nr.util.LineParser;
import itm.nr.util.Priorities;
import itm.nr.util.ResultSource;
import itm.nr.util.ServerConnection;
import itm.nr.util.TimeoutThread;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class AltServerCollector extends ServerConnection implements ResultSource
{
	public AltServerCollector(String selector_, FormatEntry entry_, String parms_) throws IOException
	{
		super(entry_.name,entry_.end,entry_.length,Priorities.COLLECTOR);
		selector = selector_;
		entry = entry_;
		// The connection must be open before the parameters are written. The thread starts last,
		// so run only reads after the request has been sent.
		connect(0);
		output.println(parms_);
		setPriority(Priorities.COLLECTOR);
		start();
		return;
	}
	
	/**
	  * close the connection, if still open, and log it
	  */
	
	protected synchronized void closeConnection()
	{
		// Closes and logs only while output is still non-null.
		if (output != null)
		{
			super.closeConnection();
			logMessage("Connection closed",0);
		}
	}
	
	public void finalize()
	{
		closeConnection();
	}
	
	public synchronized Hashtable getResults()
	{
		return results;
	}
	
	private void logMessage(String message_, int level_)
	{
		Log.log("AltServerCollector:"+socket.getPort(),message_,level_);
	}
	
	public void run()
	{
		String response = "";
		Thread timeout = null;
		
		// A timeout is armed only for a positive offset; zero or less waits with no limit.
		if (entry.offset > 0)
			timeout = new TimeoutThread(this,entry.offset,Priorities.TIMEOUT);
		
		Hashtable collection = new Hashtable();
		
		// Ends on a read error, on a null, empty or "null" line, or when the first token is "END".
		while (true)
		{
		  Thread.yield();
		  try
			{
				response = input.readLine();
			} catch (IOException ioe_)
			{
				break;
			}
			if (response == null || response.length() == 0 || response.equals("null"))
			{
				break;
			} else {
				logMessage(response,2);
				Vector line = LineParser.parse(response);
				if (line.size() == 0)
					continue;  // can't in good faith do anything with this
					
				String name = (String)line.elementAt(0);
				
				if (name.equals("END"))  // end of results marker
					break;
			
				// Expected fields: selector, name, start, end, length, offset. A line with a
				// missing field or a non-integer field is skipped.
				if (name.equals(selector))
				{
					String responseName = null;
					int responseStart, responseEnd, responseLength, responseOffset;
					FormatEntry responseEntry = null;
					
					try
					{
						responseName = (String)line.elementAt(1);
						responseStart = Integer.parseInt((String)line.elementAt(2));
						responseEnd = Integer.parseInt((String)line.elementAt(3));
						responseLength = Integer.parseInt((String)line.elementAt(4));
						responseOffset = Integer.parseInt((String)line.elementAt(5));
					} catch (Exception e_)
					{
						continue;
					}
					
					responseEntry = new FormatEntry(responseName,responseStart,responseEnd,responseLength,responseOffset,true);
					
					// For example, "sel foo 3 9 6 0" is stored under "foo:3". A later line with
					// the same name and start replaces the earlier one.
					collection.put(responseName+":"+responseStart,responseEntry); // unique key for results
				}
			}
		}

		// Published only after the loop ends, so callers see either null or the complete table.
		results = collection;
				
		// After a timeout, onTimeout has already closed the connection, so this close is skipped.
		if (!timedOut)
		{
			if (timeout != null)
			{
				timeout.stop();
				timeout = null;
			}
			closeConnection();
		}
		return;
	}
	
	public void onTimeout()
	{
		timedOut = true;
		logMessage("Timeout",2);
		closeConnection();
		return;
	}
	
	private boolean timedOut = false;
	private String selector;  // selects which response lines are collected
	private FormatEntry entry;  // connection and timeout settings
	private Hashtable results = null;
}
