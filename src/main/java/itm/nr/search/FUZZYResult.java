/*
 * Its constructors forward unchanged to FINDResult's, so it reads and holds hits exactly as
 * FINDResult does.
 */
package itm.nr.search;

import java.io.DataInput;
import java.io.IOException;

public class FUZZYResult extends FINDResult
{
  private String spResult_;
  private String query_;

  public FUZZYResult(String inRequest, String inServer)
  {
    super(inRequest, inServer);
  }

  public FUZZYResult(DataInput in) throws IOException
  {
    super(in);
  }

  public FUZZYResult(DataInput in, NRSPParser p) throws IOException
  {
    super(in, p);
  }
}
