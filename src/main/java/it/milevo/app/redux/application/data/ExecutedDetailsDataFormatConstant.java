/*
 * Constants that give the zero-based position of each of the nine fields in an ExecutedDetails
 * record, from ORDER_ID at 0 to COMMISSIONI at 8, along with the format's string ID and numeric
 * NID.
 */
package it.milevo.app.redux.application.data;

public interface ExecutedDetailsDataFormatConstant {

    public static final String ID = "ExecutedDetails";

    public static final int NID = 10;

    /**
     * Equals the number of _INDEX constants, so the valid indices run from 0 to 8.
     */
    public static final int FIELD_COUNT = 9;

    public static final int ORDER_ID_INDEX = 0;

    public static final int EXECUTION_DATE_INDEX = 1;

    public static final int INSTRUMENT_ID_INDEX = 2;

    public static final int EXECUTION_PRICE_INDEX = 3;

    public static final int EXCHANGE_RATE_INDEX = 4;

    public static final int CURRENCY_INDEX = 5;

    public static final int EXECUTED_QUANTITY_INDEX = 6;

    public static final int EXECUTION_AMOUNT_INDEX = 7;

    public static final int COMMISSIONI_INDEX = 8;
}
