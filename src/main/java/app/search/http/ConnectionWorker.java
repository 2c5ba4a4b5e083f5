package app.search.http;

import itm.nr.serve.NRServer;
import itm.nr.util.Log;
import itm.nr.util.SockInputStream;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;

// Extends Thread because it is started in its own Thread
//
//
class ConnectionWorker extends Thread
{
	private Socket  socket = null; // Socket that needs attention  - received from the server socket
	/**
	 * Static, so every new worker's constructor replaces the handler that all running workers use
	 * in dispatchRequest.
	 */
	private static RequestHandler handler = null;

	// Constructor to start Worker Thread
    //
    //
	public ConnectionWorker(Socket socket, RequestHandler handler)
	{
		super();   // Start construction of Thread
		this.socket = socket;
		this.handler = handler;
		// The fields are assigned before start(), so run() always sees this worker's socket.
		start();    // Start the new Worker Thread
	}

	private static String getWorkerName() {return ("Worker");}

    /**
     * OP=SHUTDOWN anywhere in the request text stops the server. Anything else goes to the shared
     * handler with the socket still open, and this class does not close it afterwards.
     */
    private static void dispatchRequest(String data, Socket sc)
    {
	 	if ( data.indexOf("OP=SHUTDOWN") != -1 ) {
	 		NRServer.shutdown();
	 	}
	 	else {
            handler.handleRequest(data, sc);
	 	}
    }

	// The part we want to execute in a separate Thread must go into
	// the 'run' method().
	public void run()
	{
	// We classify the protocol being used
	boolean http = false, open = false;
	String data;

	    try
	    {
	    	SockInputStream icdp = null;

	    	if (socket != null) {
			    	// Each read on this socket gives up after 5 seconds.
			    	socket.setSoTimeout(5000);

			    	icdp = new SockInputStream(socket.getInputStream());

				    Log.log(getWorkerName(), describeSocket(socket), 0);

				    // This is set once the stream exists. The catch blocks close the socket only
				    // when it is true.
				    open = true;
				    // Indicate that we have an open connection
				    // This info is used in the catch blocks
				    data = HttpUtil.readRequestLine(icdp);
				    Log.log(getWorkerName(), data, 0);

				    if(data.startsWith("GET") || data.startsWith("POST"))
				    {
				    	// This is HTTPServer stuff
				    	http = true;
				    	// Only GET or POST lines with a "/?" query are dispatched. Any other HTTP
				    	// request is closed without a reply.
				    	if ( data.indexOf("/?") >= 0 ) {
				    		if (handler==null)
				    			System.out.println("nrs_ is null");
				    		if (data==null)
				    			System.out.println("request is null");
				    		if (handler==null)
				    			System.out.println("sock_ is null");
				    		dispatchRequest(data, socket);
                         } else {
                         	socket.close(); socket = null;
                         }
					}
				    else
				    {
				    	// Non-HTTP text stops the server only if it contains both SPECIAL and
				    	// OP=SHUTDOWN. The connection is closed either way.
				    	if ( data.indexOf("SPECIAL")!= -1 && data.indexOf("OP=SHUTDOWN") != -1 )
				    	{
	                     NRServer.shutdown();
				    	}
				    	if ( open == true ) {
				    		Log.log(getWorkerName(), "Garbage has arrived on !" + data, 0);
				    		try {
				    			if(socket != null)
				    			{ socket.close(); socket = null;}
				    		} catch (IOException e) { e.printStackTrace(); }
				    	}
				    }
		    }
		    else {
		    	Log.log(getWorkerName(),"Null socket returned!", 0);
		    }
	    } catch (InterruptedIOException iioe) {
		    Log.log(getWorkerName(), iioe, "Processing connection");
		    if ( open == true ) {
				try {
					if(socket != null)
					{ socket.close(); socket = null;}
				} catch (IOException e) { e.printStackTrace(); }
		    }
	    } catch(IOException ioe) {
		    Log.log(getWorkerName(), ioe, "Processing connection");
		    if ( open == true ) {
				try {
					if(socket != null)
					{ socket.close(); socket = null;}
				} catch (IOException e) { e.printStackTrace(); }
		    }
	    }
	} // End run() method

	private static String describeSocket(Socket sock)
	{
		return new StringBuffer()
			.append("\nDestination: ")
			.append(sock.getInetAddress()).append("/").append(sock.getPort())
			.append('\n')
			.append("Source:      ")
			.append(sock.getLocalAddress()).append("/").append(sock.getLocalPort())
			.toString();
	}
}
