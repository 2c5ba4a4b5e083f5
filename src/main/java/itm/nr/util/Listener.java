package itm.nr.util;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
	Listen to a socket and start a (Service-derived) service when a
	client connects.  If you create a Listener via its constructor, it
	will be activated automatically.
*/
public class Listener extends Thread
{
	/**
		Constructor.
		@param port port for connection
		@param service service to start when connection is made.
		@param priority thread priority of this listener.  From
		java.lang.Thread, this can be MIN_PRIORITY,
		NORM_PRIORITY or MAX_PRIORITY
		@exception IOException if the server socket cannot be opened.
	*/
	public Listener(int port, Service service, int priority) throws IOException
	{
		port_ = port;
		// The port is bound here, before the thread starts, so a port already in use shows up as a
		// constructor exception.
		listenSocket_ = new ServerSocket(port_);
		service_ = service;
		setPriority(priority);
		// The thread is not a daemon, so it keeps the JVM running.
		start();
	}

	/**
		Listen for client connections and hand each one to the service.
	*/
	public void run()
	{
		Socket clientSocket;
		while (true) {
			try {
				clientSocket = listenSocket_.accept();
				// The service is called on this thread, so the service must return quickly, or new
				// connections wait. An accept failure is logged and the loop keeps listening.
				service_.newClient(port_, clientSocket);
			} catch (IOException e) {
					Log.log(toString(), e, null);
			}
		}
	}

	private ServerSocket listenSocket_; ///< listen for client connections here
	private Service service_;
	private int port_;
}
