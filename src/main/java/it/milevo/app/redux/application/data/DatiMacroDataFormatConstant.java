/*
 * Field positions 0 to 8 of a DatiMacro record; FIELD_COUNT 9 is the highest index plus one.
 */
package it.milevo.app.redux.application.data;

public interface DatiMacroDataFormatConstant {
    String ID = "DatiMacro";
    int NID = 19;
    int FIELD_COUNT = 9;
    int NEWS_CONTENT_INDEX = 0;
    int PLACE_ID_INDEX = 1;
    int FREQUENCY_INDEX = 2;
    int ISSUE_DATE_INDEX = 3;
    int LAST_PRICE_INDEX = 4;
    int ONE_MONTH_INDEX = 5;
    int TREE_MONTH_INDEX = 6;
    int NEXT_INDEX = 7;
    int EXTIMATE_INDEX = 8;
}
