package itm.nr.util;

import java.net.Socket;

/**
* This interface receives newly connected clients.
*/
public interface Service
{
  /**
   * Called with each new connection's id and its already connected socket.
   */
  public void newClient(int connectionid, Socket sock);
}
