/*
 * Static helper with a private constructor that moves a Calendar, in place, to the end of its
 * current day; the date part and the time zone stay as they were.
 */
package it.milevo.app.charting.util;

import java.util.Calendar;

/**
 * Calendar rounding used by the candles of daily and longer frequencies.
 */
public class CalendarUtil {

	private CalendarUtil() {
	}

	/**
	 * Moves the calendar to the last millisecond of its day (23:59:59.999), the counterpart of
	 * flooring it to midnight.
	 */
	public static void setCeilCalendar(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
	}
}
