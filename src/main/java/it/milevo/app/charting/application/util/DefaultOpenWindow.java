/*
 * Describes the preset chart opening windows, such as "Today" or "3 months", and turns a chosen
 * preset into the start time of the visible range. Each preset stores a signed count, a unit type
 * (intraday days, months or years) and its own position in the shared defaultOpenWindow table.
 * Frequency's index lists point into that table. getTimeListFor builds the presets offered for a
 * frequency code, and getDefaultOpenTime rolls a calendar back by the chosen preset's amount.
 */
package it.milevo.app.charting.application.util;

import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.util.MarketCalendarUtil;

import java.util.Calendar;
import java.util.Vector;

public class DefaultOpenWindow {
	/**
	 * Each constant is both an identifier and the position of its preset in defaultOpenWindow, so
	 * the table order must follow these values.
	 */
	public static final int TODAY = 0;
	public static final int ONE_DAY = TODAY+1;
	public static final int TWO_DAYS = ONE_DAY+1;
	public static final int FIVE_DAYS = TWO_DAYS+1;
	public static final int TEN_DAYS = FIVE_DAYS+1;
	public static final int ONE_MONTH = TEN_DAYS +1;
	public static final int THREE_MONTHS = ONE_MONTH+1;
	public static final int SIX_MONTHS = THREE_MONTHS+1;
	public static final int ONE_YEAR = SIX_MONTHS+1;
	public static final int TWO_YEARS = ONE_YEAR+1;
	public static final int THREE_YEARS = TWO_YEARS+1; //Don't even think of adding itmes before here...
	public static final int MAX = THREE_YEARS+1;
	/**
	 * Unit types, kept apart from the index constants above even though their numeric values
	 * overlap.
	 */
	public static final int INTRADAY = 0;
	public static final int MONTH = 1;
	public static final int YEAR = 2;

	//add default window here
	public static DefaultOpenWindow[] defaultOpenWindow = new DefaultOpenWindow[]{
	new DefaultOpenWindow("Today", 0, INTRADAY, TODAY),
	new DefaultOpenWindow("1 day", -1, INTRADAY, ONE_DAY),
	new DefaultOpenWindow("2 days", -2, INTRADAY, TWO_DAYS),
	new DefaultOpenWindow("5 days", -5, INTRADAY, FIVE_DAYS),
	new DefaultOpenWindow("10 days", -10, INTRADAY, TEN_DAYS),
	new DefaultOpenWindow("1 month", -1, MONTH, ONE_MONTH),
	new DefaultOpenWindow("3 months", -3, MONTH, THREE_MONTHS),
	new DefaultOpenWindow("6 months", -6, MONTH, SIX_MONTHS),
	new DefaultOpenWindow("1 year", -1, YEAR, ONE_YEAR),
	new DefaultOpenWindow("2 years", -2, YEAR, TWO_YEARS),
	new DefaultOpenWindow("3 years", -3, YEAR, THREE_YEARS),
	new DefaultOpenWindow("Max", -100, YEAR, MAX)
	};

	String label;
	/**
	 * Count of units to move by, negative to go back: 0 for "Today" and -100 years for "Max".
	 */
	int cardinality;
	int type;
	int arrayIndex;

	public DefaultOpenWindow(String label, int cardinality, int type, int arrayIndex) {
		this.label = label;
		this.cardinality = cardinality;
		this.type = type;
		this.arrayIndex = arrayIndex;
	}

	public String getLabel() {
		return label;
	}

	public int getCardinality() {
		return cardinality;
	}

	public int getType() {
		return type;
	}

	public int getArrayIndex() {
		return arrayIndex;
	}

	public String toString()
	{
		return label;
	}

	/**
	 * The frequency must be a code listed in Frequency.frequencies. The result keeps the order of
	 * that frequency's index list, for example today, 1 day, 2 days and Max for code 1.
	 */
	public static DefaultOpenWindow[] getTimeListFor( byte frequency )
	{
		Vector retV = new Vector();
		int[] compatibleWindowOpenIndexs = Frequency.findFor(frequency).getCompatibleWindowOpenIndexs();
		for( int i = 0; i < compatibleWindowOpenIndexs.length; i++ ) {
			retV.add( defaultOpenWindow[compatibleWindowOpenIndexs[i]]);
		}
		DefaultOpenWindow[] ret = new DefaultOpenWindow[retV.size()];
		for( int j = 0; j < retV.size(); j++ )
		{
			ret[j] = (DefaultOpenWindow)retV.elementAt( j );
		}
		return ret;
	}

	/**
	 * True for every code in Frequency.frequencies except 9, 10 and 11, which are the "1 day", "1
	 * week" and "1 month" entries.
	 */
	public static boolean isFreqIntraday( byte freq )
	{
		return (freq == 1 || freq == 2) ||
		(freq == 3 || freq == 14) ||
		(freq == 4 || freq == 15) ||
		(freq == 16 || freq == 17 ||
		freq == 18 || freq == 5 ||
		freq == 6 || freq == 7 ||
		freq == 8 || freq == 12 || freq == 13);
	}
	
	/**
	 * Month and year presets change the calendar passed in, not a copy. For example, "3 months"
	 * adds -3 to MONTH and returns the new milliseconds. Intraday presets go to MarketCalendarUtil
	 * with frameTime cut to an int. An unknown type returns the calendar's time unchanged.
	 */
	public long getDefaultOpenTime(byte timeFrame, Calendar calendar, MarketCalendar marketCalendar, double frameTime) {
		int rollCardinality = getCardinality();
		if (getType() == INTRADAY) {
			// roll back to the market opening, by cardinality and frame time
			long timeBase = calendar.getTime().getTime();
			long openTime = MarketCalendarUtil.getFreqBasedMarketOpening(marketCalendar, calendar, timeBase, (int)frameTime, true, rollCardinality);
			return openTime;
		} else if (getType() == MONTH) {
			calendar.add(Calendar.MONTH, rollCardinality);
			return calendar.getTime().getTime();
		} else if (getType() == YEAR) {
                    calendar.add(Calendar.YEAR, rollCardinality);
                    return calendar.getTime().getTime();
		}
		return calendar.getTime().getTime();
	}

}
