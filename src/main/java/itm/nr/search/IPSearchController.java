/*
 * Lets a search request that arrives on a TCP/IP socket be formatted and logged. FIND results go
 * to the inherited formatter with the format named in the request. The socket's remote port
 * identifies this connection in log messages and in getID.
 */
package itm.nr.search;

import itm.nr.util.Log;
import itm.nr.util.ServerProperties;
import itm.nr.util.Unknown;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

/**
 * Specialized SearchConnection instance created when request comes
 * through TCP/IP socket controlled by ConnectionHandler.
 */
public class IPSearchController extends SearchController {





  private Socket sock_;


  public IPSearchController(Socket sock,PrintStream o){
    super(o);
    sock_ = sock;
  }

  public void format(FINDResult result, boolean localSearch) throws IOException {
      fmt_.format(result,request_.getFormat(),localSearch);
  }

    public void log(String msg,int type){
	Log.log("SearchConnection "+sock_.getPort(),msg,type);
    }

    public void log(Exception e,String msg){
	Log.log("SearchConnection "+sock_.getPort(),e,msg);
    }

    public int getID(){
	return sock_.getPort();
    }

    /**
     * Built from the server name and the configured search port, not from the socket.
     */
    public String serverID(){
	return Unknown.getServerName()+":"+ServerProperties.getSearchPort();
    }

}
