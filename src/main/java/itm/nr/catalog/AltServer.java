/*
 * Holds the connection settings for one alternate server: host, search and admin ports, connect
 * and read timeouts, an enabled flag and an optional servlet directory. The catalog builds
 * instances, hands out copies made with clone, and toString writes them as space-separated fields.
 */
package itm.nr.catalog;

public class AltServer implements Cloneable
{
  public AltServer()
  {}
  /**
   * The servlet directory starts as null and can only be set later through setServletDirectory.
   */
  public AltServer(String hostname, int searchPort, int adminPort, int connectTimeout, int readTimeout, boolean enabled)
  {
    this.hostname = hostname;
    this.searchPort = searchPort;
    this.adminPort = adminPort;
    this.connectTimeout = connectTimeout;
    this.readTimeout = readTimeout;
    this.enabled = enabled;
    this.servletDirectory = null;
  }
  /**
   * super.clone already copies every field; the explicit assignments copy the same values again,
   * so both objects share the String references. The catch cannot run, because the class
   * implements Cloneable.
   */
  public synchronized Object clone()
  {
    AltServer a;
    try
    {
      a = (AltServer)super.clone();
      a.hostname = hostname;
      a.searchPort = searchPort;
      a.adminPort = adminPort;
      a.connectTimeout = connectTimeout;
      a.readTimeout = readTimeout;
      a.enabled = enabled;
      a.servletDirectory = servletDirectory;
      return(a);
    } catch (CloneNotSupportedException e)
    {
      return(null);
    }
  }
  public String toString()
  {
    String sEnabled;
    
    if (enabled) sEnabled = "T";
    else sEnabled = "F";
    // The servlet directory is appended only when set; for example "alpha 8080 8081 5 30 T"
    // without one, and the same line plus " servlets" with one.
    if (servletDirectory != null)
    {
      return(hostname + " " + String.valueOf(searchPort) + " " + String.valueOf(adminPort) + " " + String.valueOf(connectTimeout) + " " + String.valueOf(readTimeout) + " " + sEnabled + " " + servletDirectory);
    } else
    {
      return(hostname + " " + String.valueOf(searchPort) + " " + String.valueOf(adminPort) + " " + String.valueOf(connectTimeout) + " " + String.valueOf(readTimeout) + " " + sEnabled);
    }
  }
  public void setServletDirectory(String servletDir)
  {
    servletDirectory = servletDir;
  }
  public String hostname;
  public int searchPort;
  public int adminPort;
  public int connectTimeout;
  public int readTimeout;
  public boolean enabled;
  public String servletDirectory;
}
