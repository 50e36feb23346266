/*
 * Constants that give the zero-based positions of the 68 fields of a Portafoglio record, from
 * POSITION_ID at 0 to LOCAL_AVERAGE_PRICE_RET at 67, along with the format's ID and NID. Several
 * names recur in other formats at different positions, so each index is valid only against records
 * of this format.
 */
package it.milevo.app.redux.application.data;

public interface PortafoglioDataFormatConstant {

    public static final String ID = "Portafoglio";

    public static final int NID = 9;

    public static final int FIELD_COUNT = 68;

    public static final int POSITION_ID_INDEX = 0;

    public static final int PF_ACCOUNT_INDEX = 1;

    public static final int INSTRUMENT_ID_INDEX = 2;

    public static final int QUANTITY_INDEX = 3;

    /**
     * LOCAL_AVERAGE_PRICE at 4 and AVERAGE_PRICE at 5 sit side by side. The RET variant is far
     * away at 67, though it is at 5 in PortafoglioForex and at 4 in MarginsSummary.
     */
    public static final int LOCAL_AVERAGE_PRICE_INDEX = 4;

    public static final int AVERAGE_PRICE_INDEX = 5;

    public static final int SYMBOL_INDEX = 6;

    public static final int SSO_INDEX = 7;

    public static final int ISINCODE_INDEX = 8;

    public static final int PLACE_ID_INDEX = 9;

    public static final int MARKET_ID_INDEX = 10;

    public static final int SEGMENT_ID_INDEX = 11;

    public static final int NAME_INDEX = 12;

    public static final int CURRENCY_INDEX = 13;

    public static final int COEFF_INDEX = 14;

    public static final int TICK_INDEX = 15;

    public static final int LOT_SIZE_INDEX = 16;

    public static final int TYPE_INDEX = 17;

    public static final int FLAG_GIR_TIT_INDEX = 18;

    /**
     * Positions 19 to 40 hold prices, quantities, volume and trades in an order that differs from
     * Ranking; for example, LAST_PRICE is 19 here and 8 there.
     */
    public static final int LAST_PRICE_INDEX = 19;

    public static final int PL_INDEX = 20;

    public static final int PERCENTAGE_CHANGE_INDEX = 21;

    public static final int CLOSE_PRICE_INDEX = 22;

    public static final int EXCHANGE_RATE_INDEX = 23;

    public static final int INTRADAY_PL_INDEX = 24;

    public static final int ASK_PRICE1_INDEX = 25;

    public static final int BID_PRICE1_INDEX = 26;

    public static final int LOCAL_PL_INDEX = 27;

    public static final int THEORETICAL_OPEN_PRICE_INDEX = 28;

    public static final int OPEN_PRICE_INDEX = 29;

    public static final int LAST_TRADE_DATE_TIME_INDEX = 30;

    public static final int LOW_PRICE_INDEX = 31;

    public static final int HIGH_PRICE_INDEX = 32;

    public static final int TREND_INDEX = 33;

    public static final int OPEN_VOLUME_INDEX = 34;

    public static final int VOLUME_INDEX = 35;

    public static final int TRADES_INDEX = 36;

    public static final int BID_QUANTITY1_INDEX = 37;

    public static final int ASK_QUANTITY1_INDEX = 38;

    public static final int LAST_QUANTITY_INDEX = 39;

    public static final int THEORETICAL_OPEN_QUANTITY_INDEX = 40;

    /**
     * FOREX_INSTRUMEN_ID and the two forex prices follow at 41 to 43; the spelling shown is the
     * constant's actual name.
     */
    public static final int FOREX_INSTRUMEN_ID_INDEX = 41;

    public static final int FOREX_BID_PRICE_INDEX = 42;

    public static final int FOREX_ASK_PRICE_INDEX = 43;

    public static final int ROUTING__KEY_INDEX = 44;

    public static final int COUNTERVALUE_INDEX = 45;

    /**
     * SUSPENDED, PHASE_ID and SUSPENDED_IND keep the same relative order as in Ranking: 46 to 48
     * here and 31 to 33 there.
     */
    public static final int SUSPENDED_INDEX = 46;

    public static final int PHASE_ID_INDEX = 47;

    public static final int SUSPENDED_IND_INDEX = 48;

    /**
     * The intraday block runs from 49 to 52, while INTRADAY_PL alone stays at 24.
     */
    public static final int INTRADAY_QTY_INDEX = 49;

    public static final int INTRADAY_AVG_PRC_INDEX = 50;

    public static final int INTRADAY_AVG_PRC_EUR_INDEX = 51;

    public static final int DAILY_INTRADAY_PL_INDEX = 52;

    public static final int COUNTDOWN_INDEX = 53;

    public static final int MARGIN_VALUE_INDEX = 54;

    public static final int MESSAGE_CODE_INDEX = 55;

    public static final int PL_OPEN_POS_EUR_INDEX = 56;

    public static final int MESSAGE_TIME_INDEX = 57;

    /**
     * MARGINE_INTRADAY and MARGINE_OVERNIGHT are 58 and 59 here, and 5 and 6 in MarginsSummary.
     */
    public static final int MARGINE_INTRADAY_INDEX = 58;

    public static final int MARGINE_OVERNIGHT_INDEX = 59;

    public static final int EXPIRY_DATE_INDEX = 60;

    public static final int ACCRUED_INTEREST_INDEX = 61;

    public static final int COEFF_INDICIZZ_INDEX = 62;

    public static final int RITENUTA_RATEO_INDEX = 63;

    public static final int RITENUTA_SCARTO_INDEX = 64;

    public static final int ALIQUOTA_FISCALE_INDEX = 65;

    public static final int TELQUEL_INDEX = 66;

    public static final int LOCAL_AVERAGE_PRICE_RET_INDEX = 67;
}
