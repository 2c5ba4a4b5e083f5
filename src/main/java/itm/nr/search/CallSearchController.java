/*
 * Search controller that logs under a fixed tag, formats FINDResult objects through fmt_ using the
 * request's format, and numbers each instance.
 */
package itm.nr.search;

import itm.nr.util.Log;
import itm.nr.util.ServerProperties;

import java.io.IOException;
import java.io.PrintStream;

public class CallSearchController extends SearchController {

  public CallSearchController(PrintStream o) {
    super(o);
    // The static seq counter gives the first instance id 1, the next 2.
    id = ++seq;
  }

  public void log(String msg, int type) {
    Log.log("CallSearchController", msg,type);
  }

  public void log(Exception e, String msg) {
    Log.log("CallSearchController", e, msg);
  }

  public 
  void format(FINDResult r, boolean l) throws IOException
  {
     fmt_.format(r, request_.getFormat(), l);
  }

  public int getID() { return id; }
  private final int id;
  private static int seq= 0;
  
  public String serverID() {  
    return ServerProperties.getHostName(); 
  }

}
