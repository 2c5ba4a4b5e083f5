/*
 * Frequency codes for scheduled events. Schedule.getNext re-adds an event for codes 1 to 6, while
 * ONE_TIME runs once.
 */
package itm.nr.admin;

public interface KSchedule {

  static final int ONE_TIME                    = 0;
  static final int HOURLY                      = 1;
  static final int DAILY                       = 2;
  static final int WEEKDAY                     = 3;
  static final int WEEKLY                      = 4;
  static final int MONTHLY                     = 5;
  static final int YEARLY                      = 6;
}
