/*
 * Declares the StockPrice layout: ID "StockPrice", NID 2 and 43 contiguous zero-based indexes from
 * 0 to 42, so FIELD_COUNT is the last index plus one. Every name here also appears in the Stock
 * layout. The only descriptive column it keeps from StockAnag is INSTRUMENT_ID at 0.
 */
package it.milevo.app.redux.application.data;

public interface StockPriceDataFormatConstant {
	
	public static final String ID = "StockPrice";
	public static final int NID = 2;
	
	
	public static final int FIELD_COUNT = 43;

	public static final int INSTRUMENT_ID_INDEX = 0;
	/**
	 * Indexes 1 to 24 match Stock's 19 to 42 in the same order, an offset of 18.
	 */
	public static final int CLOSE_PRICE_INDEX = 1;
	public static final int OFFICIAL_PRICE_INDEX = 2;
	public static final int OPEN_PRICE_INDEX = 3;
	public static final int LAST_PRICE_INDEX = 4;
	public static final int LAST_TRADE_DATE_TIME_INDEX = 5;
	public static final int LOW_PRICE_INDEX = 6;
	public static final int HIGH_PRICE_INDEX = 7;
	public static final int PERCENTAGE_CHANGE_INDEX = 8;
	public static final int TREND_INDEX = 9;
	public static final int OPEN_VOLUME_INDEX = 10;
	public static final int VOLUME_INDEX = 11;
	public static final int COUNTERVALUE_INDEX = 12;
	public static final int TRADES_INDEX = 13;
	public static final int EXCHANGE_RATE_INDEX = 14;
	public static final int SPREAD_INDEX = 15;
	public static final int BID_PRICE1_INDEX = 16;
	public static final int BID_QUANTITY1_INDEX = 17;
	public static final int ASK_QUANTITY1_INDEX = 18;
	public static final int ASK_PRICE1_INDEX = 19;
	public static final int BID_NUMBER1_INDEX = 20;
	public static final int ASK_NUMBER1_INDEX = 21;
	public static final int LAST_QUANTITY_INDEX = 22;
	public static final int THEORETICAL_OPEN_PRICE_INDEX = 23;
	public static final int THEORETICAL_OPEN_QUANTITY_INDEX = 24;
	/**
	 * From here the offset to Stock grows. Indexes 25 to 28 map to 47 to 50 (plus 22), and 29 to
	 * 42 map to 57 to 70 (plus 28); for example, MM_QTY_BID moves from 29 to 29 + 28 = 57.
	 */
	public static final int ROUTING__KEY_INDEX = 25;
	public static final int SUSPENDED_INDEX = 26;
	public static final int PHASE_ID_INDEX = 27;
	public static final int SUSPENDED_IND_INDEX = 28;
	public static final int MM_QTY_BID_INDEX = 29;
	public static final int MM_PRICE_BID_INDEX = 30;
	public static final int MM_QTY_ASK_INDEX = 31;
	public static final int MM_PRICE_ASK_INDEX = 32;
	public static final int PHASE_DESC_INDEX = 33;
	public static final int PHASE_TIME_INDEX = 34;
	public static final int TIME_SKED_INDEX = 35;
	public static final int SUSPENDED_TIME_INDEX = 36;
	public static final int CONTROL_PRICE_INDEX = 37;
	public static final int DYNAMIC_PRICE_INDEX = 38;
	public static final int STATIC_PRICE_INDEX = 39;
	public static final int PRC_STATIC_PRICE_INDEX = 40;
	public static final int PRC_DYNAMIC_PRICE_INDEX = 41;
	public static final int TODAY_CLOSE_PRICE_INDEX = 42;

}
