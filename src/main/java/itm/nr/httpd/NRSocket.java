package itm.nr.httpd;

import java.net.Socket;

/**
 * Socket subclass used for connections accepted by NRServerSocket.
 * Right now it is a no-op.
 */

public class NRSocket extends Socket {}
