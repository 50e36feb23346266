/*
 * Three field positions, 0 to 2, for a DerivativesDispo record; FIELD_COUNT matches them.
 */
package it.milevo.app.redux.application.data;

public interface DerivativesDispoDataFormatConstant {
    String ID = "DerivativesDispo";
    int NID = 12;
    int FIELD_COUNT = 3;
    int FIXED_MARGIN_PER_LOT_INDEX = 0;
    int MAX_LOT_BUY_ORDER_INDEX = 1;
    int MAX_LOT_SELL_ORDER_INDEX = 2;
}
