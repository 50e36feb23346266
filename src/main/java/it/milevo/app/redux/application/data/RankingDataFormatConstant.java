/*
 * Constants that give the zero-based positions of the 34 fields of a Ranking record, along with
 * the format's ID and NID. The first five carry the rank and ranking values, and the rest carry
 * instrument and price fields.
 */
package it.milevo.app.redux.application.data;

public interface RankingDataFormatConstant {

    public static final String ID = "Ranking";

    public static final int NID = 14;

    public static final int FIELD_COUNT = 34;

    public static final int RANK_POSITION_INDEX = 0;

    public static final int RANKING_GROUP_ID_INDEX = 1;

    public static final int RANKING_TYPE_INDEX = 2;

    public static final int RANKING_FIELD_INDEX = 3;

    public static final int RANKING_VALUE_INDEX = 4;

    public static final int SYMBOL_INDEX = 5;

    public static final int INSTRUMENT_ID_INDEX = 6;

    public static final int CLOSE_PRICE_INDEX = 7;

    public static final int LAST_PRICE_INDEX = 8;

    public static final int TREND_INDEX = 9;

    public static final int THEORETICAL_OPEN_PRICE_INDEX = 10;

    public static final int HIGH_PRICE_INDEX = 11;

    public static final int LOW_PRICE_INDEX = 12;

    public static final int PERCENTAGE_CHANGE_INDEX = 13;

    public static final int VOLUME_INDEX = 14;

    public static final int NAME_INDEX = 15;

    public static final int ROUTING__KEY_INDEX = 16;

    public static final int COUNTERVALUE_INDEX = 17;

    public static final int THEORETICAL_PERCENTAGE_INDEX = 18;

    /**
     * The book fields here run bid price, bid quantity, ask price, ask quantity (19 to 22), unlike
     * Forex, where ask quantity (11) comes before ask price (12).
     */
    public static final int BID_PRICE1_INDEX = 19;

    public static final int BID_QUANTITY1_INDEX = 20;

    public static final int ASK_PRICE1_INDEX = 21;

    public static final int ASK_QUANTITY1_INDEX = 22;

    public static final int LAST_TRADE_DATE_TIME_INDEX = 23;

    public static final int OPEN_PRICE_INDEX = 24;

    public static final int LAST_QUANTITY_INDEX = 25;

    public static final int CURRENCY_INDEX = 26;

    public static final int SSO_INDEX = 27;

    public static final int TRADES_INDEX = 28;

    public static final int THEORETICAL_OPEN_QUANTITY_INDEX = 29;

    /**
     * INBALANCE_VOLUME is the constant's actual spelling and must be used as written.
     */
    public static final int INBALANCE_VOLUME_INDEX = 30;

    /**
     * SUSPENDED, PHASE_ID and SUSPENDED_IND close the record in the same order that Portafoglio
     * uses at 46 to 48.
     */
    public static final int SUSPENDED_INDEX = 31;

    public static final int PHASE_ID_INDEX = 32;

    public static final int SUSPENDED_IND_INDEX = 33;
}
