/*
 * Field positions for a Contract record, FIELD_COUNT 13 long; unlike BookRow and BookVertical, the
 * row level is at 0 and the instrument id at 1.
 */
package it.milevo.app.redux.application.data;

public interface ContractDataFormatConstant {
    String ID = "Contract";
    int NID = 6;
    int FIELD_COUNT = 13;
    int ROW_LEVEL_INDEX = 0;
    int INSTRUMENT_ID_INDEX = 1;
    int LAST_TRADE_DATE_TIME_INDEX = 2;
    int LAST_PRICE_INDEX = 3;
    int DELTA_VOLUME_INDEX = 4;
    int TREND_INDEX = 5;
    int SYMBOL_INDEX = 6;
    int BID_QUANTITY1_INDEX = 7;
    int BID_PRICE1_INDEX = 8;
    int ASK_PRICE1_INDEX = 9;
    int ASK_QUANTITY1_INDEX = 10;
    int BID_ASK_TIME_INDEX = 11;
    int ROUTING__KEY_INDEX = 12;
}
