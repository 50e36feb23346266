/*
 * Places weekly chart ticks at 00:00 on Fridays, moving backward for the floor and forward for the
 * step.
 */
package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.IlvTimeUnit;

import it.milevo.app.charting.data.MarketCalendar;

import java.util.Calendar;

public class MarketWeekUnit extends IlvTimeUnit {

	private MarketCalendar mkCal;
	private int mills;

	public MarketWeekUnit(MarketCalendar mkCal) {
		super();
		this.mkCal = mkCal;
	}

	public Calendar previousUnitTime(Calendar calendar) {
		long dateBase = calendar.getTime().getTime();
		// DAY_OF_WEEK moves within the calendar's current week and keeps the time of day. For a
		// Wednesday 10:00 input, Friday 10:00 is later, so the result is the previous Friday
		// 00:00.
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
		long dateBaseFriday = calendar.getTime().getTime();
		if (dateBaseFriday >= dateBase) {
			calendar.add(Calendar.DAY_OF_MONTH, -7);
		}
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	public Calendar incrementTime(Calendar calendar) {
		long dateBase = calendar.getTime().getTime();
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
		long dateBaseFriday = calendar.getTime().getTime();
		// Equality also moves a week ahead, so a tick already on Friday 00:00 steps to the next
		// Friday 00:00.
		if (dateBaseFriday <= dateBase) {
			calendar.add(Calendar.DAY_OF_MONTH, 7);
		}
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	public double getMillis() {
		mills = 7 * 24 * 3600000;
		return mills;
	}

	public String getFormatString() {
		return "";
	}
}
