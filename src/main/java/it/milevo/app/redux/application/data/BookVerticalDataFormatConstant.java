/*
 * Field positions 0 to 7 of a BookVertical record, with FIELD_COUNT 8 as its length; the ask
 * columns come before the bid columns.
 */
package it.milevo.app.redux.application.data;

public interface BookVerticalDataFormatConstant {
    String ID = "BookVertical";
    int NID = 15;
    int FIELD_COUNT = 8;
    int INSTRUMENT_ID_INDEX = 0;
    int ROW_LEVEL_INDEX = 1;
    int BOOK_PRICE_INDEX = 2;
    int BOOK_QUANTITY_ASK_INDEX = 3;
    int BOOK_NUMBER_ASK_INDEX = 4;
    int BOOK_QUANTITY_BID_INDEX = 5;
    int BOOK_NUMBER_BID_INDEX = 6;
    int BOOK_ORDER_INDEX = 7;
}
