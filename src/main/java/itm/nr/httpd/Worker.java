/*
 * Serves one accepted connection per thread: the constructor stores the socket and the shared
 * servlet, then starts the thread at once. run reads a single raw request under a read timeout and
 * logs it. A GET or POST line that contains "/?" goes to handleGet, which either shuts the server
 * down or passes the request and the open socket to the servlet. Any other line can still trigger
 * a shutdown if it carries both markers, and its socket is closed. Read errors also close the
 * socket.
 */
package itm.nr.httpd;

import itm.nr.serve.NRServer;
import itm.nr.util.Log;
import itm.nr.util.SockInputStream;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;

class Worker extends Thread
{
  public Worker(Socket s, NRServlet serv)
  {
    sock_ = s;   
    // nrs_ is static, so every Worker shares the servlet passed in most recently.
    nrs_= serv;
    // Starts only after both fields are set, so run always sees them.
    this.start();
  }
  
  public void run()
  {
    int errorCount = 0;
    boolean cleanupSocket = false;
    try
    {
      String request = null;

      if (sock_ != null) 
      {
        // A client that sends nothing for 5000 ms makes the read throw an InterruptedIOException
        // (SocketTimeoutException is a subclass), which closes the socket below.
        sock_.setSoTimeout(5000);
        
        // wrap the socket in an input stream that can buffer and return
        // lines of text (data)
        
        SockInputStream sis = new SockInputStream(sock_.getInputStream());
          // -- get a request message
        Log.log(className(), socketDetails(sock_), 0);
        
        // Set before the read, so an exception thrown while reading still leads the catch blocks
        // to close the socket.
        cleanupSocket = true;
        request = NRHTTPUtil.getRawRequest(sis);
        
        
        Log.log(className(),request,0);
        
          // -- process the request
        if (!(request.startsWith("GET")) && !(request.startsWith("POST")))
        {
          // Both "SPECIAL" and "OP=SHUTDOWN" must appear. Either one alone only gets the
          // connection closed.
          if (request.indexOf("SPECIAL") != -1 && request.indexOf("OP=SHUTDOWN") != -1) {
          	NRServer.shutdown();
          }
          if (cleanupSocket)
          {
            Log.log(className(), "Garbage has arrived on !" + request, 0);
            try
            {
              if (sock_ != null)
              {
                sock_.close();
                sock_ = null;
              }
            } catch (IOException ioe)
            {
              ioe.printStackTrace();
            }
          }
          
        } else {
          // For example, "GET /?q=x HTTP/1.0" gives index 4 and is handled. "GET /index.html"
          // gives -1, and the socket is closed with no reply.
          int index = request.indexOf("/?");
        	if (index >= 0) {
        	  if (nrs_ == null) System.out.println("nrs_ is null");
        	  if ( request == null) System.out.println("request is null");
        	  if (sock_ == null) System.out.println("sock_ is null");
            // The socket stays open here; the servlet is given the job of answering on it.
            handleGet(request, sock_);
          } else {
            sock_.close();
            sock_ = null;
          }
        errorCount = 0;
        }
      } else {
        Log.log(className(), "Null socket returned!", 0);
      }
    } catch (InterruptedIOException iioe)
    {
      Log.log(className(), iioe, "Processing connection");
      
      if (cleanupSocket)
      {
        try
        {
          if (sock_ != null)
          {
            sock_.close();
            sock_ = null;
          }
        } catch (IOException e1)
        {
          e1.printStackTrace();
        }
      }
    } catch (IOException ioe)
    {
      Log.log(className(), ioe, "Processing connection");
      if (cleanupSocket)
      {
        try
        {
          if (sock_ != null)
          {
            sock_.close();
            sock_ = null;
          }
        } catch (IOException e1)
        {
          e1.printStackTrace();
        }
      }
    }
  }
  
  private static void handleGet(String request, Socket s)
  {
    // Any GET or POST whose text contains "OP=SHUTDOWN" stops the server instead of searching.
    if (request.indexOf("OP=SHUTDOWN") != -1)
    {
      NRServer.shutdown();
    } else {
      nrs_.doTheSearchJob(request, s);
    }
  }
    
  private static String socketDetails(Socket s)
  {
    // The remote end is labelled Destination and the local end Source.
    return "\nDestination: "+s.getInetAddress()+"/"+s.getPort() + '\n' +
      "Source:      "+s.getLocalAddress()+"/"+s.getLocalPort();
  }
  
  private static String className()
  {
    return "Worker";
  }
  
  private Socket sock_ = null;
  private static NRServlet nrs_ = null;
}
