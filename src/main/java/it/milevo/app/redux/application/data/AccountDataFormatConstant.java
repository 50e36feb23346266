/*
 * Positions 0 to 2 of an Account record; FIELD_COUNT 3 is its length.
 */
package it.milevo.app.redux.application.data;

public interface AccountDataFormatConstant {
    String ID = "Account";
    int NID = 8;
    int FIELD_COUNT = 3;
    int ACCOUNT_ID_INDEX = 0;
    int DESCRIPTION_ID_INDEX = 1;
    int CURRENCY_INDEX = 2;
}
