package app.search.http;

import java.net.Socket;

/**
 * Answers one request line received on a socket.
 */
public interface RequestHandler
{
	/**
	 * request is the line already read from s, the connection it came on.
	 */
	public void handleRequest(String request, Socket s);
}
