package itm.nr.httpd;

import itm.nr.expire.ExpireOne;
import itm.nr.expire.ExpireTwo;
import itm.nr.util.KNRHTTPFinals;
import itm.nr.util.Log;
import itm.nr.util.ServerPriorities;
import itm.nr.util.ServerProperties;
import itm.nr.util.SockInputStream;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import javax.swing.JOptionPane;

/**
 * Servlet HTTP service that accepts local connections only.
 */
public class NRHTTPServlet    extends Thread    implements KNRHTTPFinals {
  // -----------------------------------------------------------------------------
  // public NRHTTPServlet()
  public NRHTTPServlet() {
    setPriority(ServerPriorities.NRHTTPDeamon);
    if(initSocket()) {
      start();
    } //~ if
  }

  // -----------------------------------------------------------------------------
  // private boolean initSocket();
  private boolean initSocket() {
    // Both checks must report not expired; otherwise no socket is opened and the thread is never
    // started.
    if(!ExpireOne.expired() && !ExpireTwo.expired()) {
      try {
        acceptSocket_ = new ServerSocket(ServerProperties.getNRServletHttpPort());
        Log.log(className(), "Servlet service starts on port: " +
                ServerProperties.getNRServletHttpPort(), 2);
        // nrs_ is static, so the NRServlet is created once and every Worker of every instance gets
        // the same object.
        if(nrs_== null){
          nrs_=new NRServlet();
        }
        System.out.println("Waiting for the client's request !!!");
      } //!try
      catch(SocketException e) {
        Log.toScreen("Unable to create http service - port 6018 may be in use");
        Log.log(className(), e, "Unable to create http service");
        // A SocketException while binding is treated as another running copy: the user is warned,
        // and System.exit ends the whole JVM, so the return below is never reached.
        JOptionPane.showMessageDialog(null,
                                      "Search Application is already running!",
            "Warning", JOptionPane.YES_NO_OPTION);
        System.exit(0);
        return false;
      }
      catch(IOException e) {
        Log.toScreen("Unable to create http service - IO");
        Log.log(className(), e, "Unable to create http service");
        return false;
      }
      catch(Exception e) {
        Log.toScreen("Unable to create http service - misc.");
        Log.log(className(), e, "Unable to create http service");
        return false;
      } //!try-catch
    } //!if
    else {
      Log.toScreen("Unable to create http service - expired");
      Log.log(className(), "HTTP service expired", 1);
      return false;
    } //!else_if
    return true;
  }

  // -----------------------------------------------------------------------------
  // run()
  public void run() {
    InetAddress connectAddress;
    for(; ; ) {
      try {
        // accept blocks until a client connects.
        s_ = acceptSocket_.accept();
        connectAddress = s_.getInetAddress();
        String localAddress = "127.0.0.1";
        if(localAddress.equals(connectAddress.getHostAddress()) ) {
            new Worker(s_,nrs_);
          // Clearing s_ after the hand-off keeps the catch block from closing a socket the Worker
          // now holds.
          s_ = null;
        }
        else {
          Log.log(className(), "Foreign host " +
                  connectAddress.getHostAddress(), 1);
          s_.close();
          s_ = null;
          Log.log(className(), "Foreign host connection closed", 1);
        }
      } //!try
      catch (IOException ioe) {  // the servlet is basically dead
      // Any IOException, whether from accept or from closing a foreign connection, lands here and
      // ends the loop for good.
      Log.log(className(), ioe, "Unable to create a socket");
      try {
        if (s_ != null) {
          s_.close();
          s_ = null;
        } //!if
      } //!try
      catch(IOException e) {
        e.printStackTrace();
      } //!catch
      return;
    } //!catch
 } //!for_ever
 } //!run()

  // -----------------------------------------------------------------------------
  // private static String className()
  private static String className() {  return "NRHTTPServlet";  }

  // -----------------------------------------------------------------------------
  // private variables:
  private static NRServlet nrs_=null;
  private  ServerSocket acceptSocket_=null;
  private Socket s_=null;
  private SockInputStream sis_=null;

} //!class
