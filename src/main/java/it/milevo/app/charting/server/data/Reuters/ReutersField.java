/*
 * Maps a chart request's numeric frequency code to the name of a Reuters trade flex record. It
 * also passes the request's start time, end time and maximum point count straight through.
 * getFlexRecordName is the only method with logic; the three getters add no defaults or checks of
 * their own.
 */
package it.milevo.app.charting.server.data.Reuters;

import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.server.data.itsc.LookupField;

import java.util.Date;

public class ReutersField extends LookupField {
    public static String FR_TICKBYTICK = "Trade";
    public static String FR_ONEMINUTE = "1MinTradeBar";
    public static String FR_FIVEMINUTES = "5MinTradeBar";
    public static String FR_TENMINUTES = "10MinTradeBar";
    public static String FR_FIFTYMINUTES = "15MinTradeBar";
    public static String FR_THIRTYMINUTES = "30MinTradeBar";
    public static String FR_SIXTYMINUTES = "60MinTradeBar";
    public static String FR_ONEDAY= "1DayTradeBar";
    public static String FR_ONEWEEK = "1WeekTradeBar";
    public static String FR_ONEMONTH = "1MonthTradeBar";

    public ReutersField(String name, String ref) {
        super(name, ref);
    }

    public String getFlexRecordName(ChartRequest request) {

        short freq = (short) request.getFrequency();

        // The empty starting value is never returned, because each case assigns a name and the
        // default throws.
        String frName = "";

        // Several codes share one record. Codes 1, 2, 3 and 14 to 18 all read the one-minute bar,
        // and codes 12 and 13 read the sixty-minute bar, so those frequencies are served from a
        // finer record than their own span. For example, code 12 yields "60MinTradeBar".
        switch (freq) {
        case 0:
            frName = FR_TICKBYTICK;
            break;
        case 1:
            frName = FR_ONEMINUTE;
            break;
        case 2:
            frName = FR_ONEMINUTE;
            break;
        case 3:
            frName = FR_ONEMINUTE;
            break;
        case 4:
            frName = FR_FIVEMINUTES;
            break;
        case 5:
            frName = FR_TENMINUTES;
            break;
        case 6:
            frName = FR_FIFTYMINUTES;
            break;
        case 7:
            frName = FR_THIRTYMINUTES;
            break;
        case 8:
            frName = FR_SIXTYMINUTES;
            break;
        case 9:
            frName = FR_ONEDAY;
            break;
        case 10:
            frName = FR_ONEWEEK;
            break;
        case 11:
            frName = FR_ONEMONTH;
            break;
        case 12:
            frName = FR_SIXTYMINUTES;
            break;
        case 13:
            frName = FR_SIXTYMINUTES;
            break;
        case 14:
            frName = FR_ONEMINUTE;
            break;
        case 15:
            frName = FR_ONEMINUTE;
            break;
        case 16:
            frName = FR_ONEMINUTE;
            break;
        case 17:
            frName = FR_ONEMINUTE;
            break;
        case 18:
            frName = FR_ONEMINUTE;
            break;
        // Any code outside 0 to 18 throws IllegalArgumentException instead of falling back to a
        // record, so a new frequency code needs its own case here.
        default:
            throw new IllegalArgumentException("not handled frequency value " + freq);
        }
        return frName;
    }

    public Date getEndDate(ChartRequest request) {
        return request.getEndTime();
    }


    public Date getStartDate(ChartRequest request) {
        return request.getStartTime();
    }

    public int getMaxBar(ChartRequest request) {
        return request.getMaxPointNumber();
    }

}
