/*
 * Steps a chart time axis through intraday frames of frameTime length, handing both the floor and
 * the next-frame step to the market calendar utilities; frameTime starts at 0 and must be set
 * before use.
 */
package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.IlvTimeUnit;
import ilog.views.util.time.IlvCalendarUtil;

import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.util.MarketCalendarUtil;

import java.util.Calendar;
import java.util.Date;

public class MarketMinuteUnit extends IlvTimeUnit {

	private MarketCalendar mkCal;
	private int mills;	
	
	public int frameTime;

	public MarketMinuteUnit(MarketCalendar mkCal) {
		super();
		this.mkCal = mkCal;
	}

	public Calendar previousUnitTime(Calendar calendar) {
		calendar.getTime();
		// Floors to the minute first, then lets the market calendar snap that time down to a frame
		// boundary.
		IlvCalendarUtil.minuteFloor(calendar);
		long lastTime = MarketCalendarUtil.fixFreqTimeFloor(mkCal,
				calendar.getTime().getTime(), frameTime, true);
		calendar.setTime(new Date(lastTime));
		return calendar;
	}

	public void setFrameTime(int frameTime) {
		this.frameTime = frameTime;
	}

	public Calendar incrementTime(Calendar calendar) {
		long dateBase = calendar.getTime().getTime();
		calendar.setTime(new Date(MarketCalendarUtil
				.getNextIntradayFrameTime(mkCal, dateBase, frameTime, true)));
		return calendar;
	}

	public double getMillis() {
		// frameTime is reported as the unit length with no conversion.
		return frameTime;
	}

	public String getFormatString() {
		return "";
	}
}
