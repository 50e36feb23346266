/*
 * Steps a chart time axis through market hours one hour at a time. Ticks that would fall past a
 * session's close jump to the next opening, rounded up to a whole hour. Every calendar lookup
 * receives frameTime, so it must be set before incrementTime is used.
 */
package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.IlvTimeUnit;
import ilog.views.util.time.IlvCalendarUtil;

import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.util.MarketCalendarUtil;

import java.util.Calendar;
import java.util.Date;

public class MarketHourUnit extends IlvTimeUnit {

	private MarketCalendar mkCal;
	private int mills;
	
	public int frameTime;

	public MarketHourUnit(MarketCalendar mkCal) {
		super();
		this.mkCal = mkCal;
	}

	public Calendar previousUnitTime(Calendar calendar) {
		IlvCalendarUtil.hourFloor(calendar);
		return calendar;
	}

	public void setFrameTime(int frameTime) {
		this.frameTime = frameTime;
	}
	
	public Calendar incrementTime(Calendar calendar) {
		long dateBase = calendar.getTime().getTime();
		calendar.add(Calendar.HOUR, 1);
		long addedTime = calendar.getTime().getTime();
		// The closing is looked up with the calendar already one hour ahead, but with dateBase,
		// the time before the step.
		long close = MarketCalendarUtil.getFreqBasedMarketClosing(this.mkCal,
				calendar, dateBase, frameTime, true, 0);
		if (addedTime > close) {
			// The returned value is not kept, so the calendar holds whatever this call leaves in
			// it before the rounding below.
			MarketCalendarUtil.getFreqBasedMarketOpening(this.mkCal,
					calendar, dateBase, frameTime, true, 1);
			if (calendar.get(Calendar.MINUTE) != 0
					|| calendar.get(Calendar.SECOND) != 0
					|| calendar.get(Calendar.MILLISECOND) != 0) {
				// arrotondo all'ora intera successiva
				calendar.add(Calendar.HOUR, 1);
				IlvCalendarUtil.hourFloor(calendar);
			}
		} else { // controllo l'eventuale apertura
			long open = MarketCalendarUtil.getFreqBasedMarketOpening(this.mkCal,
					calendar, dateBase, frameTime, true, 0);
			// Before the session's opening, the tick goes to the first whole hour after it: an
			// opening of 9:30 floors to 9:00 and becomes 10:00, and 9:00 also becomes 10:00.
			if (dateBase < open) {
				calendar.setTime(new Date(open));
				IlvCalendarUtil.hourFloor(calendar);
				calendar.add(Calendar.HOUR, 1);
			} else {
				calendar.setTime(new Date(addedTime));
			}
		}
		return calendar;
	}

	public double getMillis() {
		// 3600000 ms is one hour.
		mills = 3600000;
		return mills;
	}

	public String getFormatString() {
		return "";
	}
}
