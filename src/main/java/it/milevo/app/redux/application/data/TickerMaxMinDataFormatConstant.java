/*
 * Declares the TickerMaxMin layout: ID "TickerMaxMin", NID 30 and seven contiguous indexes from 0
 * to 6.
 */
package it.milevo.app.redux.application.data;

public interface TickerMaxMinDataFormatConstant {
	
	public static final String ID = "TickerMaxMin";
	public static final int NID = 30;
	
	
	public static final int FIELD_COUNT = 7;

	public static final int INSTRUMENT_ID_INDEX = 0;
	public static final int LAST_TRADE_DATE_TIME_INDEX = 1;
	public static final int SYMBOL_INDEX = 2;
	public static final int LOW_PRICE_INDEX = 3;
	public static final int HIGH_PRICE_INDEX = 4;
	public static final int LAST_PRICE_INDEX = 5;
	public static final int MARKET_ID_INDEX = 6;
	
	/**
	 * These two values index the StockAnag layout, where SYMBOL is 1 and MARKET_ID is 4, rather
	 * than this layout.
	 */
	public static final int SYMBOL_INDEX_ON_ANAG = 1;
	public static final int MARKET_ID_INDEX_ON_ANAG = 4;

}
