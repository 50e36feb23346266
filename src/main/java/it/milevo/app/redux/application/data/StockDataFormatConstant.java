/*
 * Declares the Stock record layout: ID "Stock", NID 5 and 73 zero-based field indexes from 0 to 72
 * with no gaps, so FIELD_COUNT is the top index plus one. Its columns combine names from the
 * StockAnag and StockPrice layouts with some of its own. Shared names sit at fixed offsets, so an
 * index here can be checked against those interfaces by simple addition.
 */
package it.milevo.app.redux.application.data;

public interface StockDataFormatConstant {
	
	public static final String ID = "Stock";
	public static final int NID = 5;
	
	
	public static final int FIELD_COUNT = 73;

	/**
	 * Indexes 0 to 17, from INSTRUMENT_ID to SSO, hold the same names at the same numbers as
	 * StockAnag. From 18 on the two differ: FLAG_GIR_TIT is 18 here but 23 in StockAnag.
	 */
	public static final int INSTRUMENT_ID_INDEX = 0;
	public static final int SYMBOL_INDEX = 1;
	public static final int ALPHACODE_INDEX = 2;
	public static final int ISINCODE_INDEX = 3;
	public static final int MARKET_ID_INDEX = 4;
	public static final int SEGMENT_ID_INDEX = 5;
	public static final int NAME_INDEX = 6;
	public static final int CURRENCY_INDEX = 7;
	public static final int COEFF_INDEX = 8;
	public static final int TICK_INDEX = 9;
	public static final int LOT_SIZE_INDEX = 10;
	public static final int UNDERLYING_NAME_INDEX = 11;
	public static final int ISSUER_INDEX = 12;
	public static final int EXPIRY_DATE_INDEX = 13;
	public static final int STRIKE_PRICE_INDEX = 14;
	public static final int TYPE_INDEX = 15;
	public static final int SUB_TYPE_INDEX = 16;
	public static final int SSO_INDEX = 17;
	public static final int FLAG_GIR_TIT_INDEX = 18;
	/**
	 * CLOSE_PRICE through THEORETICAL_OPEN_QUANTITY (19 to 42) sit 18 above their StockPrice
	 * indexes; for example, CLOSE_PRICE is 1 there and 1 + 18 = 19 here.
	 */
	public static final int CLOSE_PRICE_INDEX = 19;
	public static final int OFFICIAL_PRICE_INDEX = 20;
	public static final int OPEN_PRICE_INDEX = 21;
	public static final int LAST_PRICE_INDEX = 22;
	public static final int LAST_TRADE_DATE_TIME_INDEX = 23;
	public static final int LOW_PRICE_INDEX = 24;
	public static final int HIGH_PRICE_INDEX = 25;
	public static final int PERCENTAGE_CHANGE_INDEX = 26;
	public static final int TREND_INDEX = 27;
	public static final int OPEN_VOLUME_INDEX = 28;
	public static final int VOLUME_INDEX = 29;
	public static final int COUNTERVALUE_INDEX = 30;
	public static final int TRADES_INDEX = 31;
	public static final int EXCHANGE_RATE_INDEX = 32;
	public static final int SPREAD_INDEX = 33;
	public static final int BID_PRICE1_INDEX = 34;
	public static final int BID_QUANTITY1_INDEX = 35;
	public static final int ASK_QUANTITY1_INDEX = 36;
	public static final int ASK_PRICE1_INDEX = 37;
	public static final int BID_NUMBER1_INDEX = 38;
	public static final int ASK_NUMBER1_INDEX = 39;
	public static final int LAST_QUANTITY_INDEX = 40;
	public static final int THEORETICAL_OPEN_PRICE_INDEX = 41;
	public static final int THEORETICAL_OPEN_QUANTITY_INDEX = 42;
	/**
	 * Indexes 43 to 46 have no StockPrice counterpart, so the names from ROUTING__KEY to
	 * SUSPENDED_IND shift by 22 instead of 18: ROUTING__KEY is 25 there and 47 here.
	 */
	public static final int THEORETICAL_PERCENTAGE_INDEX = 43;
	public static final int NET_CHANGE_INDEX = 44;
	public static final int INBALANCE_VOLUME_INDEX = 45;
	public static final int BID_ASK_TIME_INDEX = 46;
	public static final int ROUTING__KEY_INDEX = 47;
	public static final int SUSPENDED_INDEX = 48;
	public static final int PHASE_ID_INDEX = 49;
	public static final int SUSPENDED_IND_INDEX = 50;
	/**
	 * Indexes 51 to 56 are also absent from StockPrice, so the block from MM_QTY_BID to
	 * TODAY_CLOSE_PRICE (57 to 70) sits 28 above it, e.g. 42 + 28 = 70.
	 */
	public static final int ACCRUED_INTEREST_INDEX = 51;
	public static final int COEFF_INDICIZZ_INDEX = 52;
	public static final int RITENUTA_RATEO_INDEX = 53;
	public static final int RITENUTA_SCARTO_INDEX = 54;
	public static final int TELQUEL_INDEX = 55;
	public static final int FLAG_M_M_INDEX = 56;
	public static final int MM_QTY_BID_INDEX = 57;
	public static final int MM_PRICE_BID_INDEX = 58;
	public static final int MM_QTY_ASK_INDEX = 59;
	public static final int MM_PRICE_ASK_INDEX = 60;
	public static final int PHASE_DESC_INDEX = 61;
	public static final int PHASE_TIME_INDEX = 62;
	public static final int TIME_SKED_INDEX = 63;
	public static final int SUSPENDED_TIME_INDEX = 64;
	public static final int CONTROL_PRICE_INDEX = 65;
	public static final int DYNAMIC_PRICE_INDEX = 66;
	public static final int STATIC_PRICE_INDEX = 67;
	public static final int PRC_STATIC_PRICE_INDEX = 68;
	public static final int PRC_DYNAMIC_PRICE_INDEX = 69;
	public static final int TODAY_CLOSE_PRICE_INDEX = 70;
	/**
	 * The MIC pair closes the layout at 71 and 72, while StockAnag holds the same two names at 39
	 * and 40.
	 */
	public static final int MIC_CODE_INDEX = 71;
	public static final int MIC_DESCRIPTION_INDEX = 72;


}
