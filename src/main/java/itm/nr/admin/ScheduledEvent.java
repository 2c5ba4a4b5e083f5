package itm.nr.admin;

import java.util.Date;

/**
 * One request of the Schedule: when it runs, what it asks, how often and on which database.
 */
public class ScheduledEvent {

  public ScheduledEvent(Date date, String request, int frequency, String database) {
    this.date = date;
    this.request = request;
    this.frequency = frequency;
    this.database = database;
  }

  /**
   * Strictly earlier: two events at the same instant are not before each other.
   */
  public boolean before(ScheduledEvent other) {
    return date.before(other.date);
  }

  /**
   * Same request, frequency and database at the same second.
   */
  public boolean equals(Object o) {
    if (!(o instanceof ScheduledEvent))
      return false;
    ScheduledEvent e = (ScheduledEvent) o;
    // Dates compare through their DateUtil strings, not as Dates; hashCode uses the same string,
    // so equal events share a hash.
    return DateUtil.dateToString(date).equals(DateUtil.dateToString(e.date))
      && request.equals(e.request) && frequency == e.frequency
      && (database == null ? e.database == null : database.equals(e.database));
  }

  public int hashCode() {
    // database is left out, which keeps the hash the same for equal events.
    return DateUtil.dateToString(date).hashCode() ^ request.hashCode() ^ frequency;
  }

  public Date date;
  public String request;
  public int frequency;
  public String database;
}
