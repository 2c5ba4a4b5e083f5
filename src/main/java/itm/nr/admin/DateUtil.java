/*
 * Converts between java.util.Date and a 14-digit local-time string of year, month, day, hour,
 * minute and second, using the deprecated field accessors of Date. The two methods read and write
 * the same layout, so a string made by one can be read back by the other.
 */
package itm.nr.admin;

import java.util.Date;

public class DateUtil {
	
	/**
	 * Each field except the year is padded to two digits, so 5 March 2001 at 09:07:03 gives
	 * "20010305090703".
	 */
	public static String dateToString(Date date_)
	{	String year = String.valueOf(1900+date_.getYear());
		// The month value of Date is between 0 and 11, so add 1 to get real month value which is between 1 and 12.
		String month = String.valueOf(date_.getMonth()+1);
		if (month.length()==1){month = "0"+month;}
		String day = String.valueOf(date_.getDate());
		if (day.length()==1){day = "0"+day;}
		String hours = String.valueOf(date_.getHours());
		if (hours.length()==1){hours = "0"+hours;}
		String minutes = String.valueOf(date_.getMinutes());
		if (minutes.length()==1){minutes = "0"+minutes;}
		String seconds = String.valueOf(date_.getSeconds());
		if (seconds.length()==1){seconds = "0"+seconds;}
		String sDate = year+month+day+hours+minutes+seconds;
		return sDate;
	}
	
	/**
	 * Reads fixed positions 0 to 14, so a shorter string throws StringIndexOutOfBoundsException
	 * and a non-digit field throws NumberFormatException.
	 */
	public static Date stringToDate(String sdate) throws StringIndexOutOfBoundsException
	{	Date date = new Date();
		// Day 1 is set first so that changing year and month from today's date cannot overflow.
		// For example, on the 31st, setting April would otherwise roll the date into May.
		date.setDate(1);
		date.setYear((new Integer(sdate.substring(0,4))).intValue()-1900);
		date.setMonth((new Integer(sdate.substring(4,6))).intValue()-1);
		date.setDate((new Integer(sdate.substring(6,8))).intValue());
		date.setHours((new Integer(sdate.substring(8,10))).intValue());
		date.setMinutes((new Integer(sdate.substring(10,12))).intValue());
		date.setSeconds((new Integer(sdate.substring(12,14))).intValue());
		return date;	
	}		

}
