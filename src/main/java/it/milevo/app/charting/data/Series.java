/*
 * Defines a serializable table of double-valued points for one instrument, along with the byte
 * codes for frequency and view type and a shared empty series. Points are added as rows of doubles
 * and read back as a two-dimensional array, and the Column array describes the rows. filter
 * derives a new series using a FilterCondition.
 */
package it.milevo.app.charting.data;

import java.io.Serializable;

public interface Series
    extends Serializable
{
    public static final byte REAL_TIME = 0;
    public static final byte ONE_MINUTE = 1;
    public static final byte TWO_MINUTE = 2;
    public static final byte THREE_MINUTE = 3;
    public static final byte FIVE_MINUTE = 4;
    public static final byte TEN_MINUTE = 5;
    public static final byte QUARTER_OF_HOUR = 6;
    public static final byte HALF_AN_HOUR = 7;
    public static final byte HOURLY = 8;
    public static final byte DAILY = 9;
    public static final byte WEEKLY = 10;
    public static final byte MONTHLY = 11;
    public static final byte TWO_HOURLY = 12;
    public static final byte FOUR_HOURLY = 13;

    /**
     * Codes 14 to 18 come after FOUR_HOURLY, so numeric order does not follow bar duration;
     * FOUR_MINUTE (14) is shorter than HOURLY (8).
     */
    public static final byte FOUR_MINUTE = 14;
    public static final byte SIX_MINUTE = 15;
    public static final byte SEVEN_MINUTE = 16;
    public static final byte EIGHT_MINUTE = 17;
    public static final byte NINE_MINUTE = 18;

    /**
     * View-type codes are a separate code space from the frequency codes above, so TICK_BY_TICK
     * and REAL_TIME share the value 0.
     */
    public static final byte TICK_BY_TICK = 0;
    public static final byte FRAMED = 1;
    public static final byte VOLUME_VIEW = 2;
    public static final byte CLOSE_VIEW = 3;

    public Column[] getColumns();
    public String getInstrumentId();
    public byte getViewType();

    public void addPointValues(double[] values)
        throws IllegalArgumentException;

    public int getLength();

    public double[][] getPointsValues()
        throws IllegalArgumentException;

    public byte getFrequency();

    public Series filter(FilterCondition filter);
    public void setLastPointTime(double pointTime);
    public double getLastPointTime();

    boolean isIntraday();

    /**
     * Shared do-nothing series: it ignores added points, reports zero length and frequency, and
     * filters to itself. It returns new empty arrays on each call.
     */
    public static final Series EMPTY_SERIES = new Series() {
        public Column[] getColumns() {
            return new Column[0];
        }

        public String getInstrumentId() {
            return null;
        }

        public byte getViewType() {
            return 0;
        }

        public void addPointValues(double[] val) throws IllegalArgumentException {
        }

        public int getLength() {
            return 0;
        }

        public double[][] getPointsValues() throws IllegalArgumentException {
            return new double[0][];
        }

        public byte getFrequency() {
            return 0;
        }

        public Series filter(FilterCondition filter) {
            return EMPTY_SERIES;
        }

        public void setLastPointTime(double pointTime) {
        }

        public double getLastPointTime() {
            return 0.0;
        }

        public boolean isIntraday() {
            return false;
        }
    };
}
