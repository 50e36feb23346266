/*
 * Field positions 0 to 4 for one DerivativePlDetail record; FIELD_COUNT 5 is its length.
 */
package it.milevo.app.redux.application.data;

public interface DerivativePlDetailDataFormatConstant {
    String ID = "DerivativePlDetail";
    int NID = 11;
    int FIELD_COUNT = 5;
    int DATE_INDEX = 0;
    int QUANTITY_INDEX = 1;
    int EXECUTION_PRICE_INDEX = 2;
    int AVERAGE_PRICE_INDEX = 3;
    int PL_INDEX = 4;
}
