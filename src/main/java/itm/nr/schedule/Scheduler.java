/*
 * Keeps a time-ordered list of recurring reminders in a static Vector and mirrors it to a text
 * file. load reads the file, parses each line into a date, type, tag and description, and inserts
 * each entry through add. add keeps the list sorted, and pollDue pops the head entry once it is
 * due and re-adds its next occurrence according to its type. add, remove and pollDue rewrite the
 * whole file through save, which uses the file name that load sets, so load must run first.
 */
package itm.nr.schedule;

import itm.nr.util.Log;
import itm.nr.util.LineParser;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;

public class Scheduler implements Schedulable
{
  private static Vector entries = new Vector();
  private static String fileName;

  public static void load( String fileName ) throws IOException 
  { 
    Scheduler.fileName = fileName;
    DataInputStream dis = new DataInputStream( new FileInputStream( Scheduler.fileName ));
    Vector lines = new Vector();
    while( true ) 
    {
      String line = dis.readLine();
      if( line == null ) 
        break;
      lines.addElement( line );
    }
    dis.close();
    for( int j=0; j<lines.size(); ++j ) 
    {
      String line = (String)(lines.elementAt( j ));
      // Need to do some fancy parsing to enable description to have spaces
      Vector v = LineParser.split( line );
      // The description starts at field 3, and any later fields are joined back with single
      // spaces, so fields "Call" and "home" become "Call home"; an empty field 2 becomes a null
      // tag.
      String description = (String)(v.elementAt( 3 ));
      for( int i=4; i<v.size(); ++i ) 
        description = description+" "+v.elementAt( i );
      add( DateParser.parse((String)(v.elementAt(0))), description, 
        (new Integer((String)(v.elementAt(1)))).intValue(),
        ((String)(v.elementAt(2))).length() == 0 ? null : (String)(v.elementAt(2)));
    }
    // go through and remove anything old
    while( pollDue() != null );
  }
  
  public static synchronized void add( Date d, String message, int type, String tag )
  {
    Date rDate = d;
    // A weekday entry (type 3) dated on a weekend is moved forward on a copy, so the caller's Date
    // is left unchanged: Sunday (0) moves 1 day and Saturday (6) moves 2 days, both landing on
    // Monday.
    if( (3 == type) && ((d.getDay() == 0) || (d.getDay() == 6)) ) 
    {
      rDate = new Date( d.getTime() );
      if( d.getDay() == 0 )
        rDate.setDate( rDate.getDate()+1 );
      else
        rDate.setDate( rDate.getDate()+2 );
    }
    ScheduleEntry newSE = new ScheduleEntry( rDate, message, type, tag );
    int loc;
    // The scan stops at the first entry the new one precedes; if there is none, loc ends at size()
    // and the entry is appended.
    for( loc=0; loc<entries.size(); ++loc )
      if( newSE.isBefore((ScheduleEntry)(entries.elementAt( loc ))) )
        break;
    entries.insertElementAt( newSE, loc );
    save();
  }
  
  public static synchronized void remove( Date d, String message, int type, String tag )
  {
    // Only the first entry that equals the rebuilt entry is removed; if none matches, nothing is
    // saved.
    ScheduleEntry theSE = new ScheduleEntry( d, message, type, tag );
    for( int i=0; i<entries.size(); ++i ) 
      if( ((ScheduleEntry)(entries.elementAt( i ))).equals( theSE ) ) 
      {
        entries.removeElementAt( i );
        save();
        return;
      }
  }
  
  public static synchronized void removeByTag( String tag ) 
  {
    for( int i=0; i<entries.size(); ++i ) 
    {
      if( tag.equals( ((ScheduleEntry)(entries.elementAt( i ))).tag )) 
      {
        entries.removeElementAt( i );
        // Steps back so that the element shifted into slot i is checked too.
        i--;
      }
    }
  }
  
  public static synchronized ScheduleEntry pollDue() 
  {
    try 
    {
      // On an empty list this throws ArrayIndexOutOfBoundsException, which the catch below turns
      // into null.
      ScheduleEntry retEntry = (ScheduleEntry)(entries.elementAt( 0 ));
      if( (new Date()).before( retEntry.date ) )
        return null;
      else 
      {
        entries.removeElementAt( 0 );
        // The next date is built on a copy, so the returned entry keeps its original date.
        Date newDate = new Date( retEntry.date.getTime() );
        switch( retEntry.type ) 
        {
          case 1: // hourly
          {
            int pDay = newDate.getDate();
            newDate.setHours( newDate.getHours()+1 );
            // If the hour wrapped to midnight but the day number did not change, the day is
            // advanced by hand.
            if( (newDate.getHours() == 0) && (newDate.getDate() == pDay) )
              newDate.setDate( pDay+1 );
            Log.log( "Schedule", newDate.toString(), 2 );
            break;
          }
          case 2: // daily
            newDate.setDate( newDate.getDate()+1 );
            break;
          case 3: // weekdays
          {
            int increment=0;
            // Friday adds 3 and Saturday adds 2; Sunday falls to the default and adds 1.
            switch( newDate.getDay() ) 
            {
              case 5:
                increment=3; // Friday, skip to Monday
                break;
              case 6:
                increment=2; // Saturday, skip to Monday
                break;
              default:
                increment=1; // M,Tu,W,Th all go to next day
            }
            newDate.setDate( newDate.getDate()+increment );
            break;
          }  
          case 4: // weekly
            newDate.setDate( newDate.getDate()+7 );
            break;
          case 5: // monthly
            // Date rolls over leniently, so January 31 plus one month becomes early March.
            newDate.setMonth( newDate.getMonth()+1 );
            break;
          case 6: // yearly 
            newDate.setYear( newDate.getYear()+1 );
            break;
          default:
            // Types outside 1 to 6 fire once and are dropped, not rescheduled.
            save();
            return retEntry;
        }
        // If the new date is still past, the next pollDue returns this entry again; load's loop
        // repeats until every entry is in the future.
        add( newDate, retEntry.message, retEntry.type, retEntry.tag );
        save();
        return retEntry;
      }
    } catch( ArrayIndexOutOfBoundsException ae ) 
    { /*this is okay*/ }
    return null;
  } 
  
  public static synchronized Vector getEntries()
  {
    // Returns the shared Vector itself, so changes made through it bypass the lock and are not
    // saved.
    return entries;
  }
  
  private static void save()
  {
    try
    {
      // Writes each entry as date, type, quoted tag (empty quotes for null) and message, the
      // layout load parses back.
      PrintStream out = new PrintStream( new FileOutputStream( fileName ));
      for( int i=0; i<entries.size(); ++i ) 
      {
        ScheduleEntry entry = (ScheduleEntry)(entries.elementAt( i ));
        // Write anything with a tag in quotes
        if( entry.tag != null ) 
          out.println( DateParser.format( entry.date )+" "+
            entry.type+
            " \""+entry.tag+"\""+
            " "+
            entry.message );
        else
          out.println( DateParser.format( entry.date )+" "+
            entry.type+
            " \"\" "+
            entry.message );
      }
      out.close();
    }
    catch( IOException e )
    {
      // A failed write is only logged.
      Log.log( getTag(), e, "while saving" );
    }
  }

	private static String getTag() 
  {
		return "Schedule";
	}
}
