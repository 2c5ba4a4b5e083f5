/*
 * Keeps a time-ordered static list of requests, each run at a given time and possibly repeated at
 * a KSchedule frequency. Each change rewrites a text file so the list survives restarts. load
 * rebuilds the list through add, and getNext hands out the earliest due event and re-adds its next
 * occurrence. load must run first, because it sets the file name that save writes to.
 */
package itm.nr.admin;

import itm.nr.util.FieldTokenizer;
import itm.nr.util.Log;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;

/**
 * Schedule provides persistent scheduling services.
 */

public class Schedule implements KSchedule {

  /**
   * Reads lines as save writes them. After loading, due events are drained through getNext and
   * their results discarded, so missed one-time events are dropped and repeating ones move
   * forward.
   */
  public static void load(String file) throws IOException {
    filename_ = file;
    DataInputStream in = new DataInputStream(new FileInputStream(filename_));
    Vector lines = new Vector();
    String line;
    while ((line = in.readLine()) != null) lines.addElement(line);
    in.close();
    for (int j=0;j<lines.size();j++) {
      line = (String) lines.elementAt(j);
      Vector fields = FieldTokenizer.tokenize(line);
      // Fields are date, frequency, database ("" for none), then the request words joined back
      // with single spaces.
      String req = (String) fields.elementAt(3);
      for (int i=4;i<fields.size();i++) 
	req += " " + fields.elementAt(i);
      add(DateUtil.stringToDate((String) fields.elementAt(0)),
	  req,
	  new Integer((String)fields.elementAt(1)).intValue(),
	  ((String) fields.elementAt(2)).length() == 0 ? null : (String) fields.elementAt(2));
    }
    while (Schedule.getNext() != null);
  }

  /**
   * A weekday event on Saturday or Sunday is moved to Monday on a copy, leaving the caller's Date
   * as it was. The event is then inserted ahead of the first listed event it is before, or
   * appended, and the list saved.
   */
  synchronized public static void add(Date time, String request, int freq, String database) {
    if (WEEKDAY == freq && 
        (time.getDay() == 0 || 
	 time.getDay() == 6)) {
      time = new Date(time.getTime());
      if (time.getDay()==0)
	time.setDate(time.getDate()+1);
      else
	time.setDate(time.getDate()+2);
    }
    ScheduledEvent e = new ScheduledEvent(time, request, freq, database);
    int i = 0;
    for (i=0;i<list_.size();i++) {
      boolean b = e.before((ScheduledEvent)list_.elementAt(i));
      if (b) {
	break;
      }
    }    
    list_.insertElementAt(e, i);
    save();
  }

  /**
   * Removes only the first event equal to the given fields and then saves. If none matches,
   * nothing is written.
   */
  synchronized public static void delete(Date time, String req, int freq, String database) {
    ScheduledEvent e = new ScheduledEvent(time, req, freq, database);
    for (int i=0;i<list_.size();i++) {
      ScheduledEvent tmp = (ScheduledEvent) list_.elementAt(i);
	if (tmp.equals(e)) {
	  list_.removeElementAt(i);
	  save();
	  break;
	}
    }
  }

  /**
   * Steps i back after each removal so the element that shifts into place is checked too. This
   * method does not call save.
   */
  synchronized public static void delete(String database) {
    for (int i=0;i<list_.size();i++) {
      ScheduledEvent tmp = (ScheduledEvent) list_.elementAt(i);
      if (database.equals(tmp.database)) {
	list_.removeElementAt(i);
	i--;
      }
    }

  }
  /**
   * Returns null when the list is empty or the first event is not yet due. Otherwise it removes
   * that event, re-adds it at its next time for codes 1 to 6, saves and returns it.
   */
  synchronized public static ScheduledEvent getNext() {
    try {
      ScheduledEvent e = (ScheduledEvent) list_.elementAt(0);
      Date now = new Date();
      if (now.before(e.date)) return null;
      list_.removeElementAt(0);
      Date newDate = new Date(e.date.getTime());

      // otherwise add an entry with the next time for repetitive events
      switch (e.frequency) {
      case 1:
          {
            int thisDate = newDate.getDate();
	    newDate.setHours(newDate.getHours()+1);
            if ((newDate.getHours() == 0) && (newDate.getDate() == thisDate))
              newDate.setDate(thisDate+1);
	    String theCalculatedDate = newDate.toString();
	    Log.log("Schedule", theCalculatedDate, 2);
	  }
	  break;	  
      case 2:
	newDate.setDate(newDate.getDate()+1);
	break;
      // Weekday events skip the weekend: Friday adds 3 days and Saturday 2, reaching Monday, while
      // other days add 1.
      case 3:
	{
	  int increment;
	  switch (newDate.getDay()) {
	  case 5: // Friday -> next week 
	    increment=3;
	    break;
	  case 6: // Saturday -> next Monday
	    increment=2;
	    break;

	  case 0: // Sunday -> next Monday
	  case 1: // Monday
	  case 2: // Tuesday
	  case 3: // Wednendsay
	  case 4: // Thursday 
	  default:
	    increment = 1;
            break;
	  }
	  newDate.setDate(newDate.getDate()+increment);
	}
	break;
      case 4:
	newDate.setDate(newDate.getDate()+7);
	break;
      // Date is lenient, so January 31 plus one month overflows into early March.
      case 5:
	newDate.setMonth(newDate.getMonth()+1);
	break;
      case 6:
	newDate.setYear(newDate.getYear()+1);
	break;
      // ONE_TIME and any unknown code are not rescheduled, so the saved list no longer holds them.
      default:
	save();
	return e;
      }
      add(newDate, e.request, e.frequency, e.database);
      save();
      return e;
    }
    catch (ArrayIndexOutOfBoundsException e) {
      return null;
    }
  }

  synchronized public static Vector getList() {
    return list_;
  }


  /**
   * Writes one line per event, with "" for a null database so load reads it back as null. An
   * IOException is logged, not thrown.
   */
  private static void save() {
    try {
      PrintStream outs = 
	new PrintStream(new FileOutputStream(filename_));
      for (int i=0;i<list_.size();i++) {
	ScheduledEvent ev = (ScheduledEvent)list_.elementAt(i);	
        if (ev.database!=null)
	  outs.println(DateUtil.dateToString(ev.date) + " " + 
		       ev.frequency+" \"" + 
		       ev.database + "\" " + 
		       ev.request);
	else
	  outs.println(DateUtil.dateToString(ev.date) + " " + 
		       ev.frequency+" \"\" " + 
		       ev.request);
      }
      outs.close();      
    }
    catch (IOException e) {
      Log.log(className(), e, "while saving");
    }
  }

  private static String className() {
    return "Schedule";
  }

  private static Vector list_ = new Vector();
  private static String filename_;
}
