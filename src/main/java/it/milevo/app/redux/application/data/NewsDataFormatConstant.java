/*
 * Constants that give the zero-based position of each of the ten News record fields, from NEWS_ID
 * at 0 to DATA_NEWS_FLAG at 9, along with the format's string ID and numeric NID.
 */
package it.milevo.app.redux.application.data;

public interface NewsDataFormatConstant {

    public static final String ID = "News";

    public static final int NID = 13;

    public static final int FIELD_COUNT = 10;

    public static final int NEWS_ID_INDEX = 0;

    public static final int NEWS_TITLE_INDEX = 1;

    public static final int FILENAME_INDEX = 2;

    public static final int FLASH_FLAG_INDEX = 3;

    public static final int ISSUE_DATE_INDEX = 4;

    public static final int CATEGORY_COD_INDEX = 5;

    public static final int NEWS_INSTRUMENTS_INDEX = 6;

    public static final int PROVIDER_COD_INDEX = 7;

    public static final int LANGUAGE_ID_INDEX = 8;

    public static final int DATA_NEWS_FLAG_INDEX = 9;
}
