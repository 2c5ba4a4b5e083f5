/*
 * Splits one NRCP request line into version, optional target server and port, message class,
 * method and trailing parameters. The constructor parses once with FieldTokenizer and records any
 * failure in a flag instead of throwing. Callers should therefore check isSyntaxOK before trusting
 * the getters.
 */
package itm.nr.admin;

import itm.nr.util.FieldTokenizer;

import java.util.Vector;

public class NRCPParser {

  public static final String VERSION = "NRCP/1.0";
  private static final String SERVER_ = "SERVER";
  private String request_;
  private Vector parameters_ = new Vector();
  private boolean isSyntaxOK_;
  private String version_;
  private String class_;
  private String method_;
  private String server_;
  private int port_ = 0;

  /**
   * The expected layout is NRCP/1.0 [SERVER host port] class method params. For example, "NRCP/1.0
   * SERVER h 80 Db list x" gives server h, port 80, class Db, method list and one parameter x. A
   * wrong version, too few fields or a non-numeric port clears the flag.
   */
  public NRCPParser(String s) {
    server_ = "";
    isSyntaxOK_ = true;
    request_ = s;
    Vector fields = FieldTokenizer.tokenize(request_);
    int i = 0;
    try {
      version_ = (String) fields.elementAt(i++);
      if (! version_.equals(VERSION)) {
        isSyntaxOK_ = false;
        return;
      }

      if (fields.elementAt(i).equals(SERVER_)) {
        ++i;
        server_ = (String) fields.elementAt(i++);
        port_ = Integer.parseInt((String) fields.elementAt(i++));
      }

      class_ = (String) fields.elementAt(i++);
      method_ = (String) fields.elementAt(i++);
      if (i < fields.size()) {
        for (int j = i; j < fields.size(); ++j) parameters_.addElement(fields.elementAt(j));
      }
    }
    catch (Exception e) {
      isSyntaxOK_ = false;
    }
  }

  public boolean isSyntaxOK() {
    return isSyntaxOK_;
  }

  public String getRequest() {
    return request_;
  }

  /**
   * Skips past the host and then past the port text that follows it, then puts the version back in
   * front. The example above thus becomes "NRCP/1.0 Db list x".
   */
  public String getRequestWithoutServer() {
    int index = request_.indexOf(SERVER_);
    if (index < 0) {
      return request_;
    }
    index = request_.indexOf(server_);
    index += server_.length();
    String s_port = String.valueOf(port_);
    index = request_.indexOf(s_port, index);
    index += s_port.length();
    return version_ + request_.substring(index);
  }

  public String getVersion() {
    return version_;
  }

  public String getServer() {
    return server_;
  }

  public int getPort() {
    return port_;
  }

  public String getMessageClass() {
    return class_;
  }

  public String getMethod() {
    return method_;
  }

  public Vector getParameters() {
    return parameters_;
  }

  public static String getProtocolVersion() {
    return VERSION;
  }

}
