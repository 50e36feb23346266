/*
 * Declares the StockPortafoglio layout: ID "StockPortafoglio", NID 17 and 44 contiguous zero-based
 * indexes from 0 to 43. POSITION_ID and PF_ACCOUNT come before INSTRUMENT_ID, so INSTRUMENT_ID is
 * 2 here rather than 0 as in Stock. Other shared columns are placed differently from Stock as
 * well.
 */
package it.milevo.app.redux.application.data;

public interface StockPortafoglioDataFormatConstant {
	
	public static final String ID = "StockPortafoglio";
	public static final int NID = 17;
	
	
	public static final int FIELD_COUNT = 44;

	public static final int POSITION_ID_INDEX = 0;
	public static final int PF_ACCOUNT_INDEX = 1;
	public static final int INSTRUMENT_ID_INDEX = 2;
	public static final int SYMBOL_INDEX = 3;
	public static final int NAME_INDEX = 4;
	public static final int EXPIRY_DATE_INDEX = 5;
	public static final int LAST_PRICE_INDEX = 6;
	public static final int PERCENTAGE_CHANGE_INDEX = 7;
	public static final int CLOSE_PRICE_INDEX = 8;
	public static final int OFFICIAL_PRICE_INDEX = 9;
	public static final int OPEN_PRICE_INDEX = 10;
	public static final int LAST_TRADE_DATE_TIME_INDEX = 11;
	public static final int LOW_PRICE_INDEX = 12;
	public static final int HIGH_PRICE_INDEX = 13;
	public static final int TREND_INDEX = 14;
	public static final int VOLUME_INDEX = 15;
	public static final int COUNTERVALUE_INDEX = 16;
	public static final int TRADES_INDEX = 17;
	public static final int BID_PRICE1_INDEX = 18;
	public static final int BID_QUANTITY1_INDEX = 19;
	public static final int ASK_QUANTITY1_INDEX = 20;
	public static final int ASK_PRICE1_INDEX = 21;
	public static final int BID_NUMBER1_INDEX = 22;
	public static final int ASK_NUMBER1_INDEX = 23;
	/**
	 * BID_QUANTITY and ASK_QUANTITY at 24 and 25 carry no level suffix, unlike the level-1 book
	 * columns just above them.
	 */
	public static final int BID_QUANTITY_INDEX = 24;
	public static final int ASK_QUANTITY_INDEX = 25;
	/**
	 * Indexes 0 to 25 equal those of StockBookPortafoglio. Indexes 26 to 39 reappear there 24
	 * higher, e.g. SUSPENDED_IND moves from 39 to 63.
	 */
	public static final int LAST_QUANTITY_INDEX = 26;
	public static final int THEORETICAL_OPEN_PRICE_INDEX = 27;
	public static final int THEORETICAL_OPEN_QUANTITY_INDEX = 28;
	public static final int INBALANCE_VOLUME_INDEX = 29;
	public static final int THEORETICAL_PERCENTAGE_INDEX = 30;
	public static final int QUANTITY_INDEX = 31;
	public static final int LOCAL_AVERAGE_PRICE_INDEX = 32;
	public static final int COEFF_INDEX = 33;
	public static final int PL_INDEX = 34;
	public static final int INTRADAY_PL_INDEX = 35;
	public static final int ROUTING__KEY_INDEX = 36;
	public static final int SUSPENDED_INDEX = 37;
	public static final int PHASE_ID_INDEX = 38;
	public static final int SUSPENDED_IND_INDEX = 39;
	/**
	 * The four MM_ columns at 40 to 43 have no counterpart in StockBookPortafoglio, which ends at
	 * SUSPENDED_IND.
	 */
	public static final int MM_QTY_BID_INDEX = 40;
	public static final int MM_PRICE_BID_INDEX = 41;
	public static final int MM_QTY_ASK_INDEX = 42;
	public static final int MM_PRICE_ASK_INDEX = 43;

}
