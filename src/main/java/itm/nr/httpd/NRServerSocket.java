package itm.nr.httpd;

import itm.nr.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Server socket that hands out accepted connections as NRSocket instances.
 */

public class NRServerSocket extends ServerSocket {

	/** Creates a server socket that is bound to the specified port.
	 The backlog is set to 100.
	 */
	public NRServerSocket(int port) throws IOException {
		// Up to 100 pending connections are queued before further ones may be refused.
		super(port, 100);
	}

	/** Listens for a connection to be made to this socket and accepts
	 it. The method blocks until a connection is made.
	 */
	@Override
	public Socket accept() throws IOException {
		NRSocket s = new NRSocket();

		if (s == null) {
			Log.log(this.getClass().getName(), "Null socket detected during accept()", 1);
			return s;
		}
		// implAccept connects the new NRSocket, so callers receive an NRSocket typed as Socket.
		implAccept(s);
		return s;
	}
}
