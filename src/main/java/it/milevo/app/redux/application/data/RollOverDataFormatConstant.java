/*
 * Constants that give the zero-based positions of the eight RollOver record fields, along with the
 * format's ID and NID.
 */
package it.milevo.app.redux.application.data;

public interface RollOverDataFormatConstant {

    public static final String ID = "RollOver";

    public static final int NID = 24;

    public static final int FIELD_COUNT = 8;

    public static final int INSTRUMENT_ID_INDEX = 0;

    public static final int DATA_CONTAB_INDEX = 1;

    /**
     * OLD_PMC and NEW_PMC are adjacent at 2 and 3.
     */
    public static final int OLD_PMC_INDEX = 2;

    public static final int NEW_PMC_INDEX = 3;

    public static final int CLOSE_PRICE_INDEX = 4;

    public static final int PF_ACCOUNT_INDEX = 5;

    public static final int SYMBOL_INDEX = 6;

    public static final int NAME_INDEX = 7;
}
