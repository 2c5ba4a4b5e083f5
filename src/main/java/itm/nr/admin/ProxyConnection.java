/*
 * Connects to another server on its own thread, which the constructor starts. Each line read back
 * is relayed to the stream of the client that asked.
 */
package itm.nr.admin;

import itm.nr.util.Connection;
import itm.nr.util.Log;
import itm.nr.util.ServerPriorities;

import java.io.IOException;
import java.io.PrintStream;

public class ProxyConnection extends Connection {

  private PrintStream originator_;

  public ProxyConnection(String host, int port, PrintStream originator) throws IOException {
    super(host, port, 0, ServerPriorities.ProxyConnection);
    originator_ = originator;
    this.setPriority(ServerPriorities.ProxyConnection);
    this.start();
  }

  public void finalize() {
    cleanUp();
  }

  /**
   * Stops at end of stream, an empty line, the literal text "null" or a read error, then cleans
   * up. Lines are relayed unchanged, and none are relayed when the originator is null.
   */
  public void run() {
    String s = null;
    while (true) {
      this.yield();
      try {
        if ((s = in_.readLine()) == null || s.length() == 0 || s.equals("null")) break;
      }
      catch (IOException e) {
        break;
      }
      if (null != originator_) originator_.println(s);
    }
    cleanUp();
  }

  public void send(String message) {
    if (null != out_) out_.println(message);

  }

  synchronized public void cleanUp() {
    if (null != out_) {
      super.cleanUp();
      this.log("Connection closed", 0);
    }

  }

  private void log(String msg, int type) {
    Log.log("ProxyConnection " + sock_.getPort(), msg, type);

  }
}
