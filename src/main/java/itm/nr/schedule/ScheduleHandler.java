package itm.nr.schedule;

/**
 * An event handler for scheduled events
 */
public interface ScheduleHandler 
{ 
  /**
   * This function is supplied to handle the scheduled task 
   * @param theTask the task to be handled
   */
  public abstract void handle( ScheduleTask theTask );
}
