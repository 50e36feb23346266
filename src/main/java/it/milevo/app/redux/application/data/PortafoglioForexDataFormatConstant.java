/*
 * Constants that give the zero-based positions of the 21 fields of a PortafoglioForex record,
 * along with the format's ID and NID. Position fields fill 0 to 5 and instrument fields start at
 * 6.
 */
package it.milevo.app.redux.application.data;

public interface PortafoglioForexDataFormatConstant {

    public static final String ID = "PortafoglioForex";

    public static final int NID = 22;

    public static final int FIELD_COUNT = 21;

    public static final int POSITION_ID_INDEX = 0;

    public static final int ACCOUNT_ID_INDEX = 1;

    public static final int QUANTITY_INDEX = 2;

    public static final int LOCAL_AVERAGE_PRICE_INDEX = 3;

    public static final int INTRADAY_PL_INDEX = 4;

    public static final int LOCAL_AVERAGE_PRICE_RET_INDEX = 5;

    /**
     * Fields 6 to 20 repeat Forex's fields without QUANTITY_TICK. INSTRUMENT_ID to TICK are 6
     * above their Forex index and MIN_LOT onward are 5 above; for example, HIGH_PRICE is 15 there
     * and 20 here.
     */
    public static final int INSTRUMENT_ID_INDEX = 6;

    public static final int SYMBOL_INDEX = 7;

    public static final int BASE_CURRENCY_INDEX = 8;

    public static final int REFERENCE_CURRENCY_INDEX = 9;

    public static final int TICK_INDEX = 10;

    public static final int MIN_LOT_INDEX = 11;

    public static final int MAX_LOT_INDEX = 12;

    public static final int NAME_INDEX = 13;

    public static final int BID_PRICE1_INDEX = 14;

    public static final int BID_QUANTITY1_INDEX = 15;

    public static final int ASK_QUANTITY1_INDEX = 16;

    public static final int ASK_PRICE1_INDEX = 17;

    public static final int LAST_TRADE_DATE_TIME_INDEX = 18;

    public static final int LOW_PRICE_INDEX = 19;

    public static final int HIGH_PRICE_INDEX = 20;
}
