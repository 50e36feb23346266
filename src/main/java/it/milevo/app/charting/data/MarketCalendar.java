/*
 * Computes a market's daily open and close times and decides whether a calendar day is a trading
 * day. It keeps two sets of hours, both starting from the constructor values: the open/close set,
 * which setOpenCloseTime can override, and the market set. Both sets are shifted by the first
 * MarketOffset whose weeks include the week of year, but once the open/close set is overridden it
 * gets no shift. The Date methods move a caller's Calendar to the day of a base time and stamp the
 * hour and minute on it. Trading days exclude weekends and the days the TradingCalendar flags.
 */
package it.milevo.app.charting.data;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class MarketCalendar implements Serializable {

    private byte openHour;
    private byte openMinute;
    private byte closeHour;
    private byte closeMinute;
    private byte marketOpenHour;
    private byte marketOpenMinute;
    private byte marketCloseHour;
    private byte marketCloseMinute;

    private TradingCalendar tradingCalendar;
    /**
     * Milliseconds added to the system clock by the overloads that take no base time; the field is
     * transient, so it is 0 again after deserialization.
     */
    private transient long offsetTime = 0;
    private MarketOffset[] marketOffsets;

    private static final MarketOffset[] EMPTY_MARKETOFFSET = new MarketOffset[0];
    /**
     * Set by setOpenCloseTime; while it is true, the open/close getters skip the weekly offsets
     * but the market getters still apply them.
     */
    private boolean useCustomizedValues = false;

    public MarketCalendar(byte openHour,
                          byte openMinute,
                          byte closeHour,
                          byte closeMinute,
                          TradingCalendar tradingCalendar) {
        this(openHour, openMinute, closeHour, closeMinute, tradingCalendar, EMPTY_MARKETOFFSET);
    }

    /**
     * Both hour sets start out equal; the marketOffsets array is stored as given.
     */
    public MarketCalendar(byte openHour,
                          byte openMinute,
                          byte closeHour,
                          byte closeMinute,
                          TradingCalendar tradingCalendar,
                          MarketOffset[] marketOffsets) {
        this.openHour = openHour;
        this.openMinute =openMinute;
        this.closeHour = closeHour;
        this.closeMinute = closeMinute;
        marketOpenHour = openHour;
        marketOpenMinute = openMinute;
        marketCloseHour = closeHour;
        marketCloseMinute = closeMinute;

        this.tradingCalendar = tradingCalendar;
        this.marketOffsets = marketOffsets;
    }

    /**
     * Overrides only the open/close set; the market set keeps the constructor values. Nothing
     * resets the flag, so weekly offsets stay off for this set from then on.
     */
    public void setOpenCloseTime(byte openHour, byte openMinute, byte closeHour, byte closeMinute) {
        this.openHour = openHour;
        this.openMinute =openMinute;
        this.closeHour = closeHour;
        this.closeMinute = closeMinute;
        this.useCustomizedValues = true;
    }

    /**
     * Mutates the calendar by moving it to baseTime, then reads the week from it, so the week
     * follows the calendar's own time zone and week rules. Seconds and milliseconds are zeroed, so
     * the result is the exact minute of opening on that day.
     */
    public Date getOpenTime(Calendar calendar, long baseTime) {
        calendar.setTime(new Date(baseTime));
        calendar.set(Calendar.HOUR_OF_DAY, getOpenHour(calendar.get(Calendar.WEEK_OF_YEAR)));
        calendar.set(Calendar.MINUTE, getOpenMinute(calendar.get(Calendar.WEEK_OF_YEAR)));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Uses the current clock shifted by offsetTime as the base time.
     */
    public Date getOpenTime(Calendar calendar) {
        return this.getOpenTime(calendar, System.currentTimeMillis() + this.offsetTime);
    }

    public Date getCloseTime(Calendar calendar, long baseTime) {
        calendar.setTime(new Date(baseTime));
        calendar.set(Calendar.HOUR_OF_DAY, getCloseHour(calendar.get(Calendar.WEEK_OF_YEAR)));
        calendar.set(Calendar.MINUTE, getCloseMinute(calendar.get(Calendar.WEEK_OF_YEAR)));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public Date getCloseTime(Calendar calendar) {
        return this.getCloseTime(calendar, System.currentTimeMillis() + this.offsetTime);
    }

    public Date getMarketOpenTime(Calendar calendar, long baseTime) {
        calendar.setTime(new Date(baseTime));
        calendar.set(Calendar.HOUR_OF_DAY, getMarketOpenHour(calendar.get(Calendar.WEEK_OF_YEAR)));
        calendar.set(Calendar.MINUTE, getMarketOpenMinute(calendar.get(Calendar.WEEK_OF_YEAR)));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public Date getMarketOpenTime(Calendar calendar) {
        return this.getMarketOpenTime(calendar, System.currentTimeMillis() + this.offsetTime);
    }

    public Date getMarketCloseTime(Calendar calendar, long baseTime) {
        calendar.setTime(new Date(baseTime));
        calendar.set(Calendar.HOUR_OF_DAY, getMarketCloseHour(calendar.get(Calendar.WEEK_OF_YEAR)));
        calendar.set(Calendar.MINUTE, getMarketCloseMinute(calendar.get(Calendar.WEEK_OF_YEAR)));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public Date getMarketCloseTime(Calendar calendar) {
        return this.getMarketCloseTime(calendar, System.currentTimeMillis() + this.offsetTime);
    }

    /**
     * A day trades only when it is neither Saturday nor Sunday and the trading calendar does not
     * flag its year and day of year.
     */
    public boolean isTradingDay(Calendar calendar) {
        final boolean val = !isWeekend(calendar.get(Calendar.DAY_OF_WEEK)) &&
            !isHoliday("" + calendar.get(Calendar.YEAR), calendar.get(Calendar.DAY_OF_YEAR));

        return val;
    }

    public boolean isWeekend(int dayOfWeek) {
        return dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY;
    }

    /**
     * A year the trading calendar does not contain counts as having no flagged days. Otherwise the
     * result is the calendar's entry for the day, which is passed unchanged; Calendar's
     * DAY_OF_YEAR starts at 1.
     */
    public boolean isHoliday(String year, int day) {
        if (!tradingCalendar.containsYear(year)) return false;

        return tradingCalendar.getTradingDaysForYear(year).get(day);
    }

    /**
     * Takes the week of year of the current date in the default time zone and locale; offsetTime
     * plays no part here.
     */
    public byte getOpenHour() {
        return this.getOpenHour(Calendar.getInstance().get(Calendar.WEEK_OF_YEAR));
    }

    /**
     * Adds the week's offset hours unless an override is active. With openHour 9 and a weekly open
     * offset of 90 minutes this returns 10, and getOpenMinute adds the remaining 30.
     */
    public byte getOpenHour(int week) {
        return (byte) (this.openHour + (this.useCustomizedValues ? 0 : getMarketOpenHourOffset(week)));
    }

    public byte getOpenMinute() {
        return this.getOpenMinute(Calendar.getInstance().get(Calendar.WEEK_OF_YEAR));
    }

    public byte getOpenMinute(int week) {
        return (byte) (this.openMinute + (this.useCustomizedValues ? 0 : getMarketOpenMinuteOffset(week)));
    }

    public byte getCloseHour() {
        return this.getCloseHour(Calendar.getInstance().get(Calendar.WEEK_OF_YEAR));
    }

    public byte getCloseHour(int week) {
        return (byte) (this.closeHour + (this.useCustomizedValues ? 0 : getMarketCloseHourOffset(week)));
    }

    public byte getCloseMinute() {
        return this.getCloseMinute(Calendar.getInstance().get(Calendar.WEEK_OF_YEAR));
    }

    public byte getCloseMinute(int week) {
        return (byte) (this.closeMinute + (this.useCustomizedValues ? 0 : getMarketCloseMinuteOffset(week)));
    }

    public byte getMarketOpenHour() {
        return this.getMarketOpenHour(Calendar.getInstance().get(Calendar.WEEK_OF_YEAR));
    }

    /**
     * The market set always gets the week's offset, whether or not setOpenCloseTime was called.
     */
    public byte getMarketOpenHour(int week) {
        return (byte) (this.marketOpenHour + getMarketOpenHourOffset(week));
    }

    public byte getMarketOpenMinute() {
        return this.getMarketOpenMinute(Calendar.getInstance().get(Calendar.WEEK_OF_YEAR));
    }

    public byte getMarketOpenMinute(int week) {
        return (byte) (this.marketOpenMinute + getMarketOpenMinuteOffset(week));
    }

    public byte getMarketCloseHour() {
        return this.getMarketCloseHour(Calendar.getInstance().get(Calendar.WEEK_OF_YEAR));
    }

    public byte getMarketCloseHour(int week) {
        return (byte) (this.marketCloseHour + getMarketCloseHourOffset(week));
    }

    public byte getMarketCloseMinute() {
        return this.getMarketCloseMinute(Calendar.getInstance().get(Calendar.WEEK_OF_YEAR));
    }

    public byte getMarketCloseMinute(int week) {
        return (byte) (this.marketCloseMinute + getMarketCloseMinuteOffset(week));
    }

    public void setOffsetTime(long offsetTime) {
        this.offsetTime = offsetTime;
    }

    /**
     * Returns the first offset in array order whose weeks contain the given week, so when weeks
     * overlap the earlier entry wins; returns null when none matches.
     */
    private MarketOffset getMarketOffset(int week) {
        for (int ii = 0; ii < marketOffsets.length; ii++) {
            if (marketOffsets[ii].isTargetWeek(week)) return marketOffsets[ii];
        }

        return null;
    }

    public byte getMarketOpenHourOffset(int week) {
        final MarketOffset marketOffset = getMarketOffset(week);
        if (marketOffset == null) return 0;

        return marketOffset.getOpenHourOffset();
    }

    public byte getMarketOpenMinuteOffset(int week) {
        final MarketOffset marketOffset = getMarketOffset(week);
        if (marketOffset == null) return 0;

        return marketOffset.getOpenMinuteOffset();
    }

    private byte getMarketCloseHourOffset(int week) {
        final MarketOffset marketOffset = getMarketOffset(week);
        if (marketOffset == null) return 0;

        return marketOffset.getCloseHourOffset();
    }

    private byte getMarketCloseMinuteOffset(int week) {
        final MarketOffset marketOffset = getMarketOffset(week);
        if (marketOffset == null) return 0;

        return marketOffset.getCloseMinuteOffset();
    }

    /**
     * Prints the open/close set through the current-week getters, so the output changes with the
     * date; the market set is not shown.
     */
    public String toString() {
        return "it.milevo.app.charting.data.MarketCalendar{" +
                "openHour=" + getOpenHour() +
                ", openMinute=" + getOpenMinute() +
                ", closeHour=" + getCloseHour() +
                ", closeMinute=" + getCloseMinute() +
                ", tradingCalendar=" + tradingCalendar +
                '}';
    }

    // Replaces the per-week open/close offsets
    void setMarketOffsets(MarketOffset[] marketOffsets) {
        this.marketOffsets = marketOffsets;
    }

    /**
     * A shift applied to open and close times in chosen weeks of the year. It is given in minutes,
     * and the getters split it into an hour part and a minute part.
     */
    public static class MarketOffset implements Serializable {
        private int openOffset;
        private int closeOffset;
        private int[] weeks;
        private static final int ONE_HOUR = 60;

        public MarketOffset(int openOffset, int closeOffset, int[] weeks) {
            this.openOffset = openOffset;
            this.closeOffset = closeOffset;
            this.weeks = weeks;

            // The check runs after the fields are assigned, so a null weeks array makes the
            // constructor throw and no instance is produced.
            if (weeks == null) throw new IllegalArgumentException("Wrong parameters !! Array of weeks must be different from null ");
        }

        public boolean isTargetWeek(int week) {
            for (int ii = 0; ii < weeks.length; ii++) {
                if (weeks[ii] == week) return true;
            }

            return false;
        }

        /**
         * Integer division truncates toward zero, so 90 gives 1 and -90 gives -1. The minute part
         * then gives 30 and -30, so both parts keep the same sign.
         */
        public byte getOpenHourOffset() {
            return (byte)(openOffset / ONE_HOUR);
        }

        public byte getOpenMinuteOffset() {
            return (byte)(openOffset % ONE_HOUR);
        }

        public byte getCloseHourOffset() {
            return (byte)(closeOffset / ONE_HOUR);
        }

        public byte getCloseMinuteOffset() {
            return (byte)(closeOffset % ONE_HOUR);
        }

        public int getOpenOffset() {
            return openOffset;
        }

        public int getCloseOffset() {
            return closeOffset;
        }
    }
}
