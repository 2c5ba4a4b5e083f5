package itm.nr.httpd;

import itm.nr.util.KNRHTTPFinals;
import itm.nr.util.Log;
import itm.nr.util.ServerProperties;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * HTTP service that accepts local connections only. The multicd version on
 * Unix takes the cdpath entry as the html root.
 * 
 */
public class NRHTTPDeamon
    extends Thread
    implements KNRHTTPFinals {

  // -----------------------------------------------------------------------------
  // NRHTTPDeamon(int priority, int port, String docRoot)
  public NRHTTPDeamon(int priority, int port, String docRoot) {
    setPriority(priority);
    port_ = port;
    docRoot_ = docRoot;

    // If the socket cannot be opened, the thread is never started, so the object exists but serves
    // nothing.
    if(initSocket()) {
      start();
    }

  }

  // -----------------------------------------------------------------------------
  // boolean initSocket();
  private boolean initSocket() {
    try {
      acceptSocket_ = new NRServerSocket(port_);
      Log.log(className(), "HTTP service starts on port: " + port_, 2);

    }
    catch(SocketException e) {
      // SocketException is a subclass of IOException, so this handler has to come before the
      // IOException one to keep its port-in-use message.
      Log.toScreen("Unable to create http service - port " +
                   port_ + " may be in use");
      Log.log(className(), e, "Unable to create http service");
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
    }
    return true;
  }

  // -----------------------------------------------------------------------------
  // run()
  public void run() {
    int errorCount = 0;

    Log.log(className(), "Http Service starts at port: " +port_, 2);

    /* Create docRoot directory if it doesn't exist */
    File f = new File(docRoot_);
    // mkdir creates only the last path element and returns false both when the directory already
    // exists and when it cannot be made; neither case is reported.
    if (f.mkdir()) {
      Log.toScreen("Created docRoot directory: " + f.getAbsolutePath());
      Log.log(className(), "Created docRoot directory: "
              + f.getAbsolutePath(), 2);
    }

    try {
      for(;;) {
        try {
          s_ = (NRSocket)acceptSocket_.accept();
          InetAddress connectAddress = s_.getInetAddress();
          String localAddress = "127.0.0.1";
          if(!localAddress.equals(connectAddress.getHostAddress())) {
            Log.log(className(), "Foriegn host " +
                                 connectAddress.getHostAddress(),
                    1);
            s_.close();
            // Clearing s_ sends control to the else branch below, so a rejected host is also
            // logged as a null socket.
            s_ = null;
            Log.log(className(), "Foriegn host connection closed", 1);
          }

          if(s_ != null) {
            if(ServerProperties.isMultiCDVersion() &&
               File.separatorChar == '/') {
              /* Resolve the CD path through a file named " " and cut at the space */
              try {
                // Canonicalising a child named " " resolves links in the CD path, and the space
                // then marks where the resolved directory ends.
                here_ = new File(ServerProperties.getCDPath() , " ");
                hereName_ = here_.getCanonicalPath();
              }
              catch(Exception t) {
                Log.toScreen(t +
                             " unable to get canonical CD path");
                errorCount += 1;
                closeSocket();
                if(errorCount > 5) {
                  Log.log(className(), t, "More than 5 socket errors - "
                          +
                          "stop the HTTPDeamon's thread");
                  return;
                } /* --if-- */
              }

              // Example: "/mnt/cd/ " has its space at index 8, and substring(0, 7) gives
              // "/mnt/cd", dropping both the space and the separator before it; with no space, the
              // name is kept whole.
              index_1 = hereName_.lastIndexOf(' ');

              if(index_1 > -1) {
                hereName_ = hereName_.substring(0 , index_1 - 1);
              } /* --if-- */
              // docRoot_ is overwritten, so the recomputed root stays in place for later
              // connections too.
              docRoot_ = hereName_;
            } /* --if-- */
            new HandleGet(s_ , docRoot_);
            // Resetting here means only failures with no successful hand-off between them count
            // toward the limit.
            errorCount = 0;
          } /* --if-- */
          else {
            Log.log(className(), "Null socket returned", 0);
            System.out.println("Null socket returned");
          }
        } /* --try-- */
        catch(Exception e) {
          Log.log(className(), e, "Processing connection");
          errorCount += 1;
          closeSocket();
          // The sixth consecutive failure stops the thread, and the finally block then closes any
          // open connection socket.
          if(errorCount > 5) {
            Log.log(className(), e, "More than 5 socket errors - " +
                    "stop the HTTPDeamon's thread");
            return;
          } /* --if-- */
        } /* --try-- */
      } /* --for-- */
    } /* --try-- */
    finally {
      closeSocket();
    } /* --try-- */
  } /* --run-- */

  // -----------------------------------------------------------------------------
  // getSocket();
  public Socket getSocket() {
    return s_;
  }

  // -----------------------------------------------------------------------------
  // closeSocket()
  private void closeSocket() {
    if(s_ != null) {
      try {
        s_.close();

      }
      catch(IOException ioe) {
        ioe.printStackTrace();
      }
      finally {
        // s_ is cleared even when close throws, so a later call never reuses a failed socket.
        s_ = null;
      }
    }
  }

  // -----------------------------------------------------------------------------
  // socketDetails(NRSocket s)
  private static String socketDetails(NRSocket s) {
    return "\nDestination: " + s.getInetAddress() +
        "/" + s.getPort() + '\n' + "Source:      " + s.getLocalAddress() +
        "/" + s.getLocalPort();
  }

  // -----------------------------------------------------------------------------
  // className()
  public static String className() {
    return "NRHTTPDeamon";
  }

  // -----------------------------------------------------------------------------
  // private variables:
  private int port_;

  private String docRoot_;

  private NRSocket s_;

  private NRServerSocket acceptSocket_;

  /* Canonical CD path lookup in the multicd version */
  private String hereName_ = "";
  private File here_;
  private int index_1;

} //~ class
