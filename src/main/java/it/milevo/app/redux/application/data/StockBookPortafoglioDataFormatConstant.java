/*
 * Declares the StockBookPortafoglio layout: ID "StockBookPortafoglio", NID 29 and 64 contiguous
 * zero-based indexes from 0 to 63. It matches the StockPortafoglio layout up to ASK_QUANTITY at 25
 * and then inserts four more book levels of six columns each. That gives 26 + 24 + 14 = 64 fields,
 * and it omits StockPortafoglio's four MM_ columns. FIELD_COUNT is the last index plus one.
 */
package it.milevo.app.redux.application.data;

public interface StockBookPortafoglioDataFormatConstant {
	
	public static final String ID = "StockBookPortafoglio";
	public static final int NID = 29;
	
	
	public static final int FIELD_COUNT = 64;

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
	/**
	 * Level 1 keeps its own order here (bid price, bid quantity, ask quantity, ask price, bid
	 * number, ask number), which differs from the order that levels 2 to 5 use below.
	 */
	public static final int BID_PRICE1_INDEX = 18;
	public static final int BID_QUANTITY1_INDEX = 19;
	public static final int ASK_QUANTITY1_INDEX = 20;
	public static final int ASK_PRICE1_INDEX = 21;
	public static final int BID_NUMBER1_INDEX = 22;
	public static final int ASK_NUMBER1_INDEX = 23;
	public static final int BID_QUANTITY_INDEX = 24;
	public static final int ASK_QUANTITY_INDEX = 25;
	/**
	 * Levels 2 to 5 each take six slots in the order bid quantity, bid price, bid number, ask
	 * quantity, ask price, ask number. Each level starts at 26 + 6 × (level − 2). For level 4 that
	 * gives 38, matching BID_QUANTITY4_INDEX, and its ASK_NUMBER is 38 + 5 = 43.
	 */
	public static final int BID_QUANTITY2_INDEX = 26;
	public static final int BID_PRICE2_INDEX = 27;
	public static final int BID_NUMBER2_INDEX = 28;
	public static final int ASK_QUANTITY2_INDEX = 29;
	public static final int ASK_PRICE2_INDEX = 30;
	public static final int ASK_NUMBER2_INDEX = 31;
	public static final int BID_QUANTITY3_INDEX = 32;
	public static final int BID_PRICE3_INDEX = 33;
	public static final int BID_NUMBER3_INDEX = 34;
	public static final int ASK_QUANTITY3_INDEX = 35;
	public static final int ASK_PRICE3_INDEX = 36;
	public static final int ASK_NUMBER3_INDEX = 37;
	public static final int BID_QUANTITY4_INDEX = 38;
	public static final int BID_PRICE4_INDEX = 39;
	public static final int BID_NUMBER4_INDEX = 40;
	public static final int ASK_QUANTITY4_INDEX = 41;
	public static final int ASK_PRICE4_INDEX = 42;
	public static final int ASK_NUMBER4_INDEX = 43;
	public static final int BID_QUANTITY5_INDEX = 44;
	public static final int BID_PRICE5_INDEX = 45;
	public static final int BID_NUMBER5_INDEX = 46;
	public static final int ASK_QUANTITY5_INDEX = 47;
	public static final int ASK_PRICE5_INDEX = 48;
	public static final int ASK_NUMBER5_INDEX = 49;
	/**
	 * From LAST_QUANTITY onward, each index is 24 above the same name in StockPortafoglio (26
	 * there, 50 here), which is exactly the width of the four inserted levels.
	 */
	public static final int LAST_QUANTITY_INDEX = 50;
	public static final int THEORETICAL_OPEN_PRICE_INDEX = 51;
	public static final int THEORETICAL_OPEN_QUANTITY_INDEX = 52;
	public static final int INBALANCE_VOLUME_INDEX = 53;
	public static final int THEORETICAL_PERCENTAGE_INDEX = 54;
	public static final int QUANTITY_INDEX = 55;
	public static final int LOCAL_AVERAGE_PRICE_INDEX = 56;
	public static final int COEFF_INDEX = 57;
	public static final int PL_INDEX = 58;
	public static final int INTRADAY_PL_INDEX = 59;
	/**
	 * The double underscore in ROUTING__KEY_INDEX is repeated across these layouts, so callers
	 * must use this exact spelling.
	 */
	public static final int ROUTING__KEY_INDEX = 60;
	public static final int SUSPENDED_INDEX = 61;
	public static final int PHASE_ID_INDEX = 62;
	public static final int SUSPENDED_IND_INDEX = 63;

}
