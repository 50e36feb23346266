/*
 * Constants that give the zero-based position of each of the 12 GiroTitoli record fields, along
 * with the format's ID and NID.
 */
package it.milevo.app.redux.application.data;

public interface GiroTitoliDataFormatConstant {

    public static final String ID = "GiroTitoli";

    public static final int NID = 26;

    public static final int FIELD_COUNT = 12;

    public static final int ID_ROU_INDEX = 0;

    /**
     * FROM and TO fields come in adjacent pairs with FROM first: instrument 1/2, market 3/4,
     * symbol 5/6 and title 7/8, so each TO index is its FROM index plus one.
     */
    public static final int ID_INSTRUMENT_FROM_INDEX = 1;

    public static final int ID_INSTRUMENT_TO_INDEX = 2;

    public static final int MARKET_FROM_INDEX = 3;

    public static final int MARKET_TO_INDEX = 4;

    public static final int SYMBOL_FROM_INDEX = 5;

    public static final int SYMBOL_TO_INDEX = 6;

    public static final int TITLE_FROM_INDEX = 7;

    public static final int TITLE_TO_INDEX = 8;

    public static final int PF_ACCOUNT_INDEX = 9;

    public static final int DATE_INDEX = 10;

    public static final int QUANTITY_INDEX = 11;
}
