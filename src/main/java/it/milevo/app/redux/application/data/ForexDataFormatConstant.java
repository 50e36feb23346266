/*
 * Constants that map each of the 16 Forex record fields to its zero-based position, along with the
 * format's string ID and numeric NID; code reads or writes a field by indexing a record with these
 * values.
 */
package it.milevo.app.redux.application.data;

public interface ForexDataFormatConstant {

    public static final String ID = "Forex";

    public static final int NID = 21;

    public static final int FIELD_COUNT = 16;

    public static final int INSTRUMENT_ID_INDEX = 0;

    public static final int SYMBOL_INDEX = 1;

    public static final int BASE_CURRENCY_INDEX = 2;

    public static final int REFERENCE_CURRENCY_INDEX = 3;

    public static final int TICK_INDEX = 4;

    public static final int QUANTITY_TICK_INDEX = 5;

    /**
     * PortafoglioForex has no QUANTITY_TICK, so from MIN_LOT on its positions are five higher than
     * here: MIN_LOT is 6 here and 11 there.
     */
    public static final int MIN_LOT_INDEX = 6;

    public static final int MAX_LOT_INDEX = 7;

    public static final int NAME_INDEX = 8;

    public static final int BID_PRICE1_INDEX = 9;

    public static final int BID_QUANTITY1_INDEX = 10;

    public static final int ASK_QUANTITY1_INDEX = 11;

    public static final int ASK_PRICE1_INDEX = 12;

    public static final int LAST_TRADE_DATE_TIME_INDEX = 13;

    public static final int LOW_PRICE_INDEX = 14;

    public static final int HIGH_PRICE_INDEX = 15;
}
