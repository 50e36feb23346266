/*
 * Constants that give the zero-based positions of the 11 Statistics record fields: STATISTIC_ID at
 * 0 and ten instrument ids after it.
 */
package it.milevo.app.redux.application.data;

public interface StatisticsDataFormatConstant {

    public static final String ID = "Statistics";

    public static final int NID = 25;

    public static final int FIELD_COUNT = 11;

    public static final int STATISTIC_ID_INDEX = 0;

    /**
     * INSTRUMENT_IDn_INDEX equals n, so the n-th id (1 to 10) can be read at INSTRUMENT_ID1_INDEX
     * + n - 1; for example, n = 4 gives 4.
     */
    public static final int INSTRUMENT_ID1_INDEX = 1;

    public static final int INSTRUMENT_ID2_INDEX = 2;

    public static final int INSTRUMENT_ID3_INDEX = 3;

    public static final int INSTRUMENT_ID4_INDEX = 4;

    public static final int INSTRUMENT_ID5_INDEX = 5;

    public static final int INSTRUMENT_ID6_INDEX = 6;

    public static final int INSTRUMENT_ID7_INDEX = 7;

    public static final int INSTRUMENT_ID8_INDEX = 8;

    public static final int INSTRUMENT_ID9_INDEX = 9;

    public static final int INSTRUMENT_ID10_INDEX = 10;
}
