/*
 * Constants that give the zero-based positions of the 52 fields in an Order record, along with the
 * format's string ID and numeric NID. Indices are contiguous, so FIELD_COUNT is one past the last
 * index (FLAG_ORDINE_DELEGATO at 51), and a record sized by it covers every field.
 */
package it.milevo.app.redux.application.data;

public interface OrderDataFormatConstant {

    public static final String ID = "Order";

    public static final int NID = 7;

    public static final int FIELD_COUNT = 52;

    /**
     * Positions 0 to 6 hold the same fields as in OrderForex; later fields differ, for example
     * ORDER_PRICE is 9 here but 7 there, so the two sets of indices cannot be mixed.
     */
    public static final int ORDER_ID_INDEX = 0;

    public static final int ORDER_NUMBER_INDEX = 1;

    public static final int ORDER_DATE_INDEX = 2;

    public static final int SIGN_INDEX = 3;

    public static final int INSTRUMENT_ID_INDEX = 4;

    public static final int SYMBOL_INDEX = 5;

    public static final int NAME_INDEX = 6;

    public static final int ISINCODE_INDEX = 7;

    public static final int SSO_INDEX = 8;

    public static final int ORDER_PRICE_INDEX = 9;

    public static final int CURRENCY_INDEX = 10;

    public static final int ORDER_QUANTITY_INDEX = 11;

    public static final int EXECUTED_QUANTITY_INDEX = 12;

    public static final int ORDER_TIME_INDEX = 13;

    public static final int ALLOW_CANCEL_INDEX = 14;

    /**
     * The record has three status ids: order at 15, cancel at 16 and modify at 37; the first two
     * are adjacent but the third is not.
     */
    public static final int ORDER_STATUS_ID_INDEX = 15;

    public static final int CANCEL_STATUS_ID_INDEX = 16;

    public static final int REJECT_CODE_INDEX = 17;

    public static final int QUANTITY_PARAMETER_INDEX = 18;

    public static final int PRICE_PARAMETER_INDEX = 19;

    public static final int TIME_PARAMETER_INDEX = 20;

    public static final int TRIGGER_PRICE_INDEX = 21;

    public static final int TRIGGER_TYPE_INDEX = 22;

    public static final int RELATED_ORDER_NUMBER_INDEX = 23;

    public static final int TRADE_ACCOUNT_COD_INDEX = 24;

    public static final int MARKET_ID_INDEX = 25;

    /**
     * EXECUTION_PRICE is 26 here, 3 in ExecutedDetails and 9 in OrderForex.
     */
    public static final int EXECUTION_PRICE_INDEX = 26;

    public static final int PARENT_ORDER_NUMBER_INDEX = 27;

    public static final int TRIGGER_SYMBOL_INDEX = 28;

    public static final int VALIDITY_TAH_INDEX = 29;

    public static final int VALIDITY_V_S_O_INDEX = 30;

    public static final int TS_CALC_INFO_INDEX = 31;

    public static final int VALIDITY_V_F_O_INDEX = 32;

    public static final int FORCING_FLAG_INDEX = 33;

    public static final int CONDITION_RESULT_INDEX = 34;

    public static final int STRATEGY_NAME_INDEX = 35;

    public static final int VIS_QUANTITY_INDEX = 36;

    public static final int MODIFY_STATUS_ID_INDEX = 37;

    public static final int FLAG_MODIFY_MKT_INDEX = 38;

    public static final int NOTE_INDEX = 39;

    public static final int TRIGGER_MKT_STATUS_INDEX = 40;

    public static final int TRIG_MKT_DATE_INDEX = 41;

    /**
     * The execution date comes late, at 42, well apart from EXECUTION_PRICE at 26.
     */
    public static final int EXECUTION_DATE_INDEX = 42;

    public static final int ORDER_CODE_INDEX = 43;

    public static final int CANCEL_CODE_INDEX = 44;

    public static final int ID_MASTER_INDEX = 45;

    public static final int APPROVE_TIME_INDEX = 46;

    public static final int APPROVE_FLAG_INDEX = 47;

    public static final int TIMESTAMP0_INDEX = 48;

    public static final int TIMESTAMP1_INDEX = 49;

    public static final int MSG_CONFL_INDEX = 50;

    public static final int FLAG_ORDINE_DELEGATO_INDEX = 51;
}
