/*
 * Constants that give the zero-based positions of the nine MarginsSummary record fields, along
 * with the format's ID and NID.
 */
package it.milevo.app.redux.application.data;

public interface MarginsSummaryDataFormatConstant {

    public static final String ID = "MarginsSummary";

    public static final int NID = 28;

    public static final int FIELD_COUNT = 9;

    public static final int INSTRUMENT_ID_INDEX = 0;

    public static final int NAME_INDEX = 1;

    public static final int QUANTITY_INDEX = 2;

    public static final int LOCAL_AVERAGE_PRICE_INDEX = 3;

    public static final int LOCAL_AVERAGE_PRICE_RET_INDEX = 4;

    /**
     * MARGINE_INTRADAY and MARGINE_OVERNIGHT sit at 5 and 6 here but at 58 and 59 in Portafoglio.
     */
    public static final int MARGINE_INTRADAY_INDEX = 5;

    public static final int MARGINE_OVERNIGHT_INDEX = 6;

    public static final int EXCHANGE_RATE_INDEX = 7;

    public static final int LOCAL_PL_INDEX = 8;
}
