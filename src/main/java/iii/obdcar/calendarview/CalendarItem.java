package iii.obdcar.calendarview;

import java.util.Calendar;

/**
 * One day cell of the calendar grid. month is 0-based, as in Calendar.MONTH.
 */
public class CalendarItem {
	public int year;
	public int month;
	public int day;
	public String text;
	public long id;

	public CalendarItem(Calendar calendar) {
		this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	public CalendarItem(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.text = String.valueOf(day);
		this.id = year * 10000L + month * 100 + day;
	}
}
