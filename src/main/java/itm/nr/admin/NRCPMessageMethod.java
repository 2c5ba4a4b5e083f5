/*
 * Callback that receives a parsed NRCP request so it can act on it.
 */
package itm.nr.admin;

public interface NRCPMessageMethod {
  void handle(NRCPParser p);

}
