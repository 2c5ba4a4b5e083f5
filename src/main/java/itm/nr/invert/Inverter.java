/*
 * Contract for a task started with a progress monitor and index, then stoppable.
 */
package itm.nr.invert;

import itm.nr.catalog.NRIndex;
import itm.nr.util.ProgressMonitor;

public interface Inverter
{
  public void start(ProgressMonitor p, NRIndex nr) throws Exception;
  public void stop();
}
