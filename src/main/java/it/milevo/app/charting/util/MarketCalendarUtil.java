/*
 * Moves timestamps by market days, weeks or months, and snaps intraday times onto a grid of freq
 * milliseconds counted from the hour of the market opening. Each method works through a Calendar,
 * either passed in by the caller and left changed, or made with Calendar.getInstance. The
 * frequency methods first shift the day with addMarketDays and then ask MarketCalendar for open or
 * close times.
 */
package it.milevo.app.charting.util;

import it.milevo.app.charting.data.MarketCalendar;

import java.util.Calendar;
import java.util.Date;

/**
 * the MarketCalendarUtil utility
 */

public class MarketCalendarUtil
{

    /**
     * The sign of days picks the direction, but the start is always snapped forward first; each
     * step then moves one calendar day and snaps in the step's direction. If Saturday and Sunday
     * are weekend days, a Saturday start with days -1 snaps to Monday, steps to Sunday and snaps
     * back to Friday.
     */
    public static long addMarketDays(MarketCalendar mktCalendar,
            Calendar calendar, long time, int days, boolean skipHolidays)
    {
        boolean forward;
        int shift;
        if (days >= 0) {
            forward = true;
            shift = 1;
        } else {
            forward = false;
            shift = -1;
        }
        days = Math.abs(days);

        calendar.setTime(new Date(time));
        setFirstMarketDay(calendar, mktCalendar, skipHolidays, true);
        for (int ii = 0; ii < days; ii++) {
            calendar.add(Calendar.DAY_OF_WEEK, shift);
            setFirstMarketDay(calendar, mktCalendar, skipHolidays, forward);
        }

        return calendar.getTime().getTime();
    }

    /**
     * Unlike addMarketDays, this uses isTradingDay and always moves at least one day, even when
     * time is already a trading day.
     */
    public static long getNextMarketDay(MarketCalendar mktCalendar,
            Calendar calendar, long time)
    {
        calendar.setTime(new Date(time));
        do {
            calendar.add(Calendar.DAY_OF_WEEK, 1);
        } while (!mktCalendar.isTradingDay(calendar));
        return calendar.getTime().getTime();
    }

    /**
     * Set the calendar to the nearest market day, starting from the
     * date (as of the calendar). If the date is already a market day return the
     * corresponding calendar unmodified.
     * 
     * @param calendar the calendar to change
     * @param mktCalendar the market calendar
     * @param skipHolidays if true holidays are skipped as well as weekends
     * @param forward if true moves forward to the next market day, otherwise
     *            backward to the previous one
     */
    private static void setFirstMarketDay(Calendar calendar,
            MarketCalendar mktCalendar, boolean skipHolidays, boolean forward)
    {
        boolean go = true;
        boolean addDay = false;
        int shift = forward ? 1 : -1;

        while (go) {
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            addDay = mktCalendar.isWeekend(day);
            // Holidays are checked only on days that are not weekend days, keyed by the year as a
            // string and the day of the year.
            if (!addDay && skipHolidays) {
                String year = "" + calendar.get(Calendar.YEAR);
                day = calendar.get(Calendar.DAY_OF_YEAR);
                addDay = mktCalendar.isHoliday(year, day);
            }
            if (addDay) {
                calendar.add(Calendar.DAY_OF_WEEK, shift);
                go = true;
            } else {
                go = false;
            }
        }
    }

    /**
     * Adding months plus one, going to day 1 and stepping back a day gives the last day of the
     * month that lies months ahead, keeping the time of day; from 15 March with months 1 this
     * gives 30 April.
     */
    public static long addMarketMonths(Calendar calendar, long time, int months)
    {
        calendar.setTime(new Date(time));
        calendar.add(Calendar.MONTH, months + 1);

        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);

        return calendar.getTime().getTime();
    }

    /**
     * These are plain calendar weeks, with no weekend or holiday adjustment.
     */
    public static long addMarketWeeks(Calendar calendar, long time, int weeks)
    {
        calendar.setTime(new Date(time));
        calendar.add(Calendar.WEEK_OF_YEAR, weeks);

        return calendar.getTime().getTime();
    }

    /**
     * When lastTime plus freq passes today's grid closing, the result jumps to the first grid slot
     * of the next market day.
     */
    public static long getNextIntradayFrameTime(MarketCalendar mktCal,
            long lastTime, long freq, boolean skipHoliday)
    {
        Calendar cal = Calendar.getInstance();

        long realClosing = getFreqBasedMarketClosing(mktCal, cal, lastTime,
                freq, skipHoliday, 0);

        long nextFrame = lastTime + freq;
        if (nextFrame > realClosing) {
            nextFrame = getFreqBasedMarketOpening(mktCal, cal, lastTime, freq,
                    skipHoliday, 1);
        }
        return nextFrame;
    }

    public static long fixFreqTimeCeil(MarketCalendar mktCal, long lastTime,
            long freq, boolean skipHoliday)
    {
        long diffToAdd;
        Calendar cal = Calendar.getInstance();

        long realClosing = getFreqBasedMarketClosing(mktCal, cal, lastTime,
                freq, skipHoliday, 0);
        // Times after the grid closing are clamped to that closing.
        if (lastTime > realClosing){
            return realClosing;
        }

        long realOpening = getFreqBasedMarketOpening(mktCal, cal, lastTime,
                freq, skipHoliday, 0);
        if (lastTime < realOpening){
            return getFreqBasedMarketOpening(mktCal, cal, lastTime, freq,
                    skipHoliday, -1);
        }

        // Rounds up onto the grid counted from the opening hour. With opening 9:30, freq 900000
        // and lastTime 10:07, the delta from 9:00 is 67 minutes and diff is 7, so 8 minutes are
        // added to reach 10:15.
        cal.setTime(new Date(realOpening));
        cal.set(Calendar.MINUTE, 0);
        long delta = lastTime - cal.getTime().getTime();
        long diff = delta % freq;
        if (diff == 0) {
            diffToAdd = 0;
        } else {
            diffToAdd = freq - diff;
        }

        return (lastTime + diffToAdd);
    }

    public static long fixFreqTimeFloor(MarketCalendar mktCal, long lastTime,
            long freq, boolean skipHoliday)
    {
        Calendar cal = Calendar.getInstance();

        long realClosing = getFreqBasedMarketClosing(mktCal, cal, lastTime,
                freq, skipHoliday, 0);
        if (lastTime > realClosing){
            return realClosing;
        }

        long realOpening = getFreqBasedMarketOpening(mktCal, cal, lastTime,
                freq, skipHoliday, 0);
        if (lastTime < realOpening){
            return getFreqBasedMarketClosing(mktCal, cal, lastTime, freq,
                    skipHoliday, -1);
        }

        // This uses the same grid as fixFreqTimeCeil but rounds down, so 10:07 in that example
        // gives 10:00. Times before the first slot fall back to the previous market day's grid
        // closing.
        cal.setTime(new Date(realOpening));
        cal.set(Calendar.MINUTE, 0);
        long delta = lastTime - cal.getTime().getTime();
        long diff = delta % freq;

        return lastTime - diff;
    }

    /**
     * Steps back one frame. If that lands before today's first slot, the previous market day's
     * grid closing is used instead, lowered by one more freq when it is not earlier than lastTime.
     */
    public static long getPreviousIntradayFrameTime(MarketCalendar mktCal,
            long lastTime, int freq, boolean skipHoliday)
    {
        Calendar cal = Calendar.getInstance();

        long realOpening = getFreqBasedMarketOpening(mktCal, cal, lastTime,
                freq, skipHoliday, 0);

        long nextFrame = lastTime - freq;
        if (nextFrame < realOpening) {
            nextFrame = getFreqBasedMarketClosing(mktCal, cal, lastTime, freq,
                    skipHoliday, -1);
            if (nextFrame >= lastTime) {
                nextFrame -= freq;
            }
        }
        return nextFrame;
    }

    public static long getFreqBasedMarketOpening(MarketCalendar mktCal,
            Calendar cal, long baseTime, long freq, boolean skipHolidays,
            int dayToAdd)
    {
        baseTime = MarketCalendarUtil.addMarketDays(mktCal, cal, baseTime,
                dayToAdd, skipHolidays);

        Date nextOpening = mktCal.getOpenTime(cal, baseTime);

        cal.setTime(nextOpening);
        int openingMinutes = cal.get(Calendar.MINUTE);
        freq = freq / 60000L;

        // freq has just been turned from milliseconds into minutes. The result is the next
        // multiple of freq within the hour that lies strictly after the opening minute: an opening
        // at 9:30 gives 9:45 with 15 minutes and 9:40 with 20 minutes.
        int minToAdd = (int) (freq - (openingMinutes % freq));
        cal.add(Calendar.MINUTE, minToAdd);

        return cal.getTime().getTime();
    }

    public static long getFreqBasedMarketClosing(MarketCalendar mktCal,
            Calendar cal, long baseTime, long freq, boolean skipHolidays,
            int dayToAdd)
    {
        baseTime = MarketCalendarUtil.addMarketDays(mktCal, cal, baseTime,
                dayToAdd, skipHolidays);
        // The grid start is cal's time after this call, cut back to the top of its hour.
        mktCal.getOpenTime(cal, baseTime);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date start = cal.getTime();

        Date close = mktCal.getCloseTime(cal, baseTime);
        // The close is rounded up onto the grid from that hour: with start 9:00, close 17:40 and
        // freq 30 minutes, the remainder is 10, so 20 minutes are added to give 18:00.
        long distance = (close.getTime() - start.getTime()) % freq;
        distance = (distance == 0) ? 0 : freq - distance;
        return close.getTime() + distance;
    }

}
