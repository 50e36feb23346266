/*
 * Constants that give the zero-based positions of the 21 fields of an OrderForex record, along
 * with the format's ID and NID.
 */
package it.milevo.app.redux.application.data;

public interface OrderForexDataFormatConstant {

    public static final String ID = "OrderForex";

    public static final int NID = 23;

    public static final int FIELD_COUNT = 21;

    public static final int ORDER_ID_INDEX = 0;

    public static final int ORDER_NUMBER_INDEX = 1;

    public static final int ORDER_DATE_INDEX = 2;

    public static final int SIGN_INDEX = 3;

    public static final int INSTRUMENT_ID_INDEX = 4;

    public static final int SYMBOL_INDEX = 5;

    public static final int NAME_INDEX = 6;

    /**
     * From here the layout departs from Order: ORDER_PRICE, EXECUTED_QUANTITY and ORDER_QUANTITY
     * are 7, 8 and 10 here against 9, 12 and 11 there, so Order indices must not be used on these
     * records.
     */
    public static final int ORDER_PRICE_INDEX = 7;

    public static final int EXECUTED_QUANTITY_INDEX = 8;

    public static final int EXECUTION_PRICE_INDEX = 9;

    public static final int ORDER_QUANTITY_INDEX = 10;

    public static final int ORDER_STATUS_ID_INDEX = 11;

    public static final int QUANTITY_PARAMETER_INDEX = 12;

    public static final int PRICE_PARAMETER_INDEX = 13;

    public static final int TRIGGER_PRICE_INDEX = 14;

    public static final int TRIGGER_TYPE_INDEX = 15;

    public static final int REJECT_CODE_INDEX = 16;

    public static final int TRADE_ACCOUNT_COD_INDEX = 17;

    /**
     * TICK has no counterpart in Order.
     */
    public static final int TICK_INDEX = 18;

    public static final int CANCEL_STATUS_ID_INDEX = 19;

    public static final int ALLOW_CANCEL_INDEX = 20;
}
