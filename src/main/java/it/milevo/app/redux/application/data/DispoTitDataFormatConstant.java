/*
 * Field positions 0 to 17 for a DispoTit record, with FIELD_COUNT 18 as its length; the value of
 * ID equals QTConstant.DISPO_TIT_TF_NAME.
 */
package it.milevo.app.redux.application.data;

public interface DispoTitDataFormatConstant {
    String ID = "DispoTit";
    int NID = 27;
    int FIELD_COUNT = 18;
    int SYMBOL_INDEX = 0;
    int NAME_INDEX = 1;
    int ISINCODE_INDEX = 2;
    int INSTRUMENT_ID_INDEX = 3;
    int CURRENCY_INDEX = 4;
    int MARKET_ID_INDEX = 5;
    int TIPO_OPERAZIONE_INDEX = 6;
    int COUNTERVALUE_INDEX = 7;
    int N_MAX_TITOLI_INDEX = 8;
    int TASSO_OVERNIGHT_INDEX = 9;
    int MAX_LOT_INDEX = 10;
    int N_MAX_LOTTI_NEG_INDEX = 11;
    int MARGINE_INTRADAY_INDEX = 12;
    int MARGINE_OVERNIGHT_INDEX = 13;
    int ORA_INIZIO_INTRADAY_INDEX = 14;
    int ORA_ADEGUAMENTO_MARG_INDEX = 15;
    int ORA_INIZIO_OVERNIGHT_INDEX = 16;
    /**
     * This is the last slot, 17, so adding a field also means raising FIELD_COUNT.
     */
    int LAST_TRADE_DATE_TIME_INDEX = 17;
}
