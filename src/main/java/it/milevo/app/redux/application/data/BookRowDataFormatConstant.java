package it.milevo.app.redux.application.data;

/**
 * Each record holds one book level, with the level number at index 1. That is why the bid and ask
 * names carry no level suffix, unlike BookDataFormatConstant.
 */
public interface BookRowDataFormatConstant {
    String ID = "BookRow";
    int NID = 3;
    /**
     * The valid indices run from 0 to 13.
     */
    int FIELD_COUNT = 14;
    int INSTRUMENT_ID_INDEX = 0;
    int ROW_LEVEL_INDEX = 1;
    int BID_QUANTITY_INDEX = 2;
    int BID_PRICE_INDEX = 3;
    int BID_NUMBER_INDEX = 4;
    int ASK_QUANTITY_INDEX = 5;
    int ASK_PRICE_INDEX = 6;
    int ASK_NUMBER_INDEX = 7;
    //EUROTLX: nuovo campo da visualizzare:posizione livello denaro e lettera nel book,
    //ha lo stesso valore di ROW_LEVEL
    //il formato delle colonne serve dall'1 al 10, nel messaggio devono avere valori da BID_LEVEL=0 e ASK_LEVEL=0
    //BID_LEVEL -> numero livello denaro quando BID_PRICE != 0
    //ASK_LEVEL -> numero livello lettera quando ASK_PRICE != 0
    int BID_LEVEL_INDEX = 8;
    int ASK_LEVEL_INDEX = 9;
    int CUM_BID_QTY_INDEX = 10;
    int CUM_ASK_QTY_INDEX = 11;
    int VWAP_BID_INDEX = 12;
    int VWAP_ASK_INDEX = 13;
}
