/*
 * Uses the same layout as Book10DataFormatConstant cut to five levels. The instrument id sits at
 * 0, then each level n takes six slots from 1 + 6 × (n − 1). FIELD_COUNT is therefore 1 + 5 × 6 =
 * 31, and level 5's ask number sits at 30.
 */
package it.milevo.app.redux.application.data;

public interface BookDataFormatConstant {
    String ID = "Book";
    int NID = 4;
    int FIELD_COUNT = 31;
    int INSTRUMENT_ID_INDEX = 0;
    int BID_QUANTITY_INDEX = 1;
    int BID_PRICE1_INDEX = 2;
    int BID_NUMBER1_INDEX = 3;
    int ASK_QUANTITY_INDEX = 4;
    int ASK_PRICE1_INDEX = 5;
    int ASK_NUMBER1_INDEX = 6;
    int BID_QUANTITY2_INDEX = 7;
    int BID_PRICE2_INDEX = 8;
    int BID_NUMBER2_INDEX = 9;
    int ASK_QUANTITY2_INDEX = 10;
    int ASK_PRICE2_INDEX = 11;
    int ASK_NUMBER2_INDEX = 12;
    int BID_QUANTITY3_INDEX = 13;
    int BID_PRICE3_INDEX = 14;
    int BID_NUMBER3_INDEX = 15;
    int ASK_QUANTITY3_INDEX = 16;
    int ASK_PRICE3_INDEX = 17;
    int ASK_NUMBER3_INDEX = 18;
    int BID_QUANTITY4_INDEX = 19;
    int BID_PRICE4_INDEX = 20;
    int BID_NUMBER4_INDEX = 21;
    int ASK_QUANTITY4_INDEX = 22;
    int ASK_PRICE4_INDEX = 23;
    int ASK_NUMBER4_INDEX = 24;
    /**
     * The last level here; indices above 30 exist only in the Book10 layout.
     */
    int BID_QUANTITY5_INDEX = 25;
    int BID_PRICE5_INDEX = 26;
    int BID_NUMBER5_INDEX = 27;
    int ASK_QUANTITY5_INDEX = 28;
    int ASK_PRICE5_INDEX = 29;
    int ASK_NUMBER5_INDEX = 30;
}
