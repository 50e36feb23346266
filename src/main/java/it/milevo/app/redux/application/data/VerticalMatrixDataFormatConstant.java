/*
 * Declares the VerticalMatrix layout: ID "VerticalMatrix", NID 20 and nine contiguous zero-based
 * indexes from 0 to 8.
 */
package it.milevo.app.redux.application.data;

public interface VerticalMatrixDataFormatConstant {
	
	public static final String ID = "VerticalMatrix";
	public static final int NID = 20;
	
	
	public static final int FIELD_COUNT = 9;

	public static final int INSTRUMENT_ID_INDEX = 0;
	/**
	 * A single ROW_LEVEL field stands in for the numbered per-level column groups that the
	 * portfolio book layouts spell out.
	 */
	public static final int ROW_LEVEL_INDEX = 1;
	public static final int BOOK_PRICE_INDEX = 2;
	public static final int BOOK_QUANTITY_ASK_INDEX = 3;
	public static final int BOOK_NUMBER_ASK_INDEX = 4;
	public static final int BOOK_QUANTITY_BID_INDEX = 5;
	public static final int BOOK_NUMBER_BID_INDEX = 6;
	public static final int BOOK_ORDER_INDEX = 7;
	public static final int BOOK_PL_INDEX = 8;

}
