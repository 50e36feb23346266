/*
 * Constants that give the zero-based positions of the 43 fields of an Options record, along with
 * the format's ID and NID. One record carries a STRIKE_PRICE and parallel _CALL and _PUT fields.
 */
package it.milevo.app.redux.application.data;

public interface OptionsDataFormatConstant {

    public static final String ID = "Options";

    public static final int NID = 16;

    public static final int FIELD_COUNT = 43;

    public static final int STRIKE_PRICE_INDEX = 0;

    /**
     * Positions 1 to 22 mirror each other: each _CALL field at i has its _PUT twin at 23 - i. For
     * example, SYMBOL_CALL is 2 and SYMBOL_PUT is 21, and LAST_TRADE_DATE_TIME_CALL is 11 and the
     * PUT is 12.
     */
    public static final int INSTRUMENT_ID_CALL_INDEX = 1;

    public static final int SYMBOL_CALL_INDEX = 2;

    public static final int NAME_CALL_INDEX = 3;

    public static final int SUB_TYPE_CALL_INDEX = 4;

    public static final int OPEN_INTEREST_CALL_INDEX = 5;

    public static final int BID_QUANTITY_CALL_INDEX = 6;

    public static final int BID_PRICE_CALL_INDEX = 7;

    public static final int ASK_PRICE_CALL_INDEX = 8;

    public static final int ASK_QUANTITY_CALL_INDEX = 9;

    public static final int LAST_PRICE_CALL_INDEX = 10;

    public static final int LAST_TRADE_DATE_TIME_CALL_INDEX = 11;

    public static final int LAST_TRADE_DATE_TIME_PUT_INDEX = 12;

    public static final int LAST_PRICE_PUT_INDEX = 13;

    public static final int ASK_QUANTITY_PUT_INDEX = 14;

    public static final int ASK_PRICE_PUT_INDEX = 15;

    public static final int BID_PRICE_PUT_INDEX = 16;

    public static final int BID_QUANTITY_PUT_INDEX = 17;

    public static final int OPEN_INTEREST_PUT_INDEX = 18;

    public static final int SUB_TYPE_PUT_INDEX = 19;

    public static final int NAME_PUT_INDEX = 20;

    public static final int SYMBOL_PUT_INDEX = 21;

    public static final int INSTRUMENT_ID_PUT_INDEX = 22;

    public static final int EXPIRY_DATE_INDEX = 23;

    public static final int TYPE_INDEX = 24;

    /**
     * From 25 to 32 the four call fields come first, then the same four for put in the same order,
     * so each put index is its call index plus four.
     */
    public static final int CLOSE_PRICE_CALL_INDEX = 25;

    public static final int PERCENTAGE_CHANGE_CALL_INDEX = 26;

    public static final int TREND_CALL_INDEX = 27;

    public static final int VOLUME_CALL_INDEX = 28;

    public static final int CLOSE_PRICE_PUT_INDEX = 29;

    public static final int PERCENTAGE_CHANGE_PUT_INDEX = 30;

    public static final int TREND_PUT_INDEX = 31;

    public static final int VOLUME_PUT_INDEX = 32;

    /**
     * From 33 to 38 call and put alternate, with each put twin one above its call.
     */
    public static final int ISSUER_CALL_INDEX = 33;

    public static final int ISSUER_PUT_INDEX = 34;

    public static final int ISIN_CALL_INDEX = 35;

    public static final int ISIN_PUT_INDEX = 36;

    public static final int ALPHA_CODE_CALL_INDEX = 37;

    public static final int ALPHA_CODE_PUT_INDEX = 38;

    /**
     * The name has two underscores, as in Portafoglio and Ranking; callers must match it exactly.
     */
    public static final int ROUTING__KEY_INDEX = 39;

    public static final int MARKET_ID_INDEX = 40;

    public static final int OPTION_NAME_INDEX = 41;

    public static final int EXPIRATION_TYPE_INDEX = 42;
}
