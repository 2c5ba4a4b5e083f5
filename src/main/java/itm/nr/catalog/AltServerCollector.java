/*
 * Connects to one alternate server's admin port, sends a request line, then reads the reply on its
 * own thread. Lines of the requested message class are collected into a table of AltServer entries
 * keyed "host:searchPort". Reading stops at end of stream, an empty line, the text "null", or a
 * first field of "END". When readTimeout is positive, a timer bounds the read by closing the
 * socket. getResult stays null until the read loop has finished.
 */
package itm.nr.catalog;

import itm.nr.util.Connection;
import itm.nr.util.FieldTokenizer;
import itm.nr.util.Log;
import itm.nr.util.ServerPriorities;
import itm.nr.util.Timer;
import itm.nr.util.TimerTarget;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class AltServerCollector extends Connection implements TimerTarget 
{
  /**
   * The request is written before start(), so the reader thread only ever sees the reply.
   * Connection failures from the superclass propagate as IOException.
   */
  public AltServerCollector (String messageClass, AltServer a, String request) throws IOException 
	{
    super(a.hostname, a.adminPort, a.connectTimeout, ServerPriorities.AltServerCollector);
    messageClass_ = messageClass;
    altServer_ = a;
    setSleepSecsBeforeClose(0);
    out_.println(request);
    setPriority(ServerPriorities.AltServerCollector);
    start();
  }
  public void finalize() 
	{
    cleanUp();
  }
  public synchronized Hashtable getResult() 
	{
    return(result_);
  } 
  public void run() 
	{
    // timer limit the life of this thread
    Timer	timer = null;
    if (altServer_.readTimeout > 0) timer = new Timer(this, altServer_.readTimeout, ServerPriorities.Timer);
    Hashtable result = new Hashtable();

    String	line;
    for (;;) 
		{
      yield();
      try 
			{
				line = in_.readLine();
      } catch (IOException e) 
			{
				break;
      }
      // A literal "null" line is treated like end of stream.
      if ((null==line) || (line.length()==0) || line.equals("null")) break;
      log(line, 2);
      
      Vector v = FieldTokenizer.tokenize(line);
      if (v.size() == 0) continue;

      // current protocol to tell client that data is finished
     	String	field0 = (String)v.elementAt(0);
      if (field0.equals("END")) break;
      
      // only lines of the requested message class are collected
      if (!field0.equals(messageClass_)) continue;
      
      String hostname;
      int searchPort;
      int adminPort;
      int connectTimeout;
      int readTimeout;
      
      // A line needs six fields: class, host, search port, admin port, connect timeout and read
      // timeout, as in "X beta 9000 9001 5 30". Any missing or non-numeric field drops the line.
      try
      {
      	hostname = (String)v.elementAt(1);
      	searchPort = Integer.parseInt((String)v.elementAt(2));
      	adminPort = Integer.parseInt((String)v.elementAt(3));
      	connectTimeout = Integer.parseInt((String)v.elementAt(4));
      	readTimeout = Integer.parseInt((String)v.elementAt(5));
      } catch (Exception e)
      {
      	continue;
      }
    	AltServer a = new AltServer(hostname, searchPort, adminPort, connectTimeout, readTimeout, true);
    	// A later line for the same host and port replaces the earlier entry. Collected servers
    	// are always marked enabled and have no servlet directory.
    	result.put(hostname + ":" + searchPort, a);

    }
    // The table is published even after a timeout, so the caller may get a partial list.
    result_ = result;
    // After a timeout, timeout() has already closed the connection, so only a normal finish stops
    // the timer and cleans up here.
    if (!hasTimedOut_) 
		{
      if (null != timer) 
			{
				timer.stop();
				timer = null;
      }
      cleanUp();
    }
  }
  public void timeout() 
	{
  	hasTimedOut_ = true;
    log("Timeout", 2);
  	// close socket to force abort
  	cleanUp();
  }
  /**
   * Synchronized so that the timer thread and the reader thread cannot run the base cleanup at the
   * same time.
   */
  protected synchronized void cleanUp() {
    if (null != out_) 
		{
      super.cleanUp();
      log("Connection closed", 0);
    }
  }
  private void log(String msg, int type) 
	{
    Log.log("AltServerCollector:" + sock_.getPort(), msg, type);
  }
  private String messageClass_;
  private boolean hasTimedOut_ = false;
  private AltServer altServer_;
  private Hashtable result_ = null;
}
