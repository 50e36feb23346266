/*
 * Declares the StockAnag record layout as constants: a text ID, a numeric NID of 1, a FIELD_COUNT
 * of 41 and one zero-based index per field. The indexes run from 0 to 40 with no gaps or repeats,
 * so FIELD_COUNT equals the highest index plus one. A new field needs the next free index and a
 * raised count.
 */
package it.milevo.app.redux.application.data;

public interface StockAnagDataFormatConstant {
	
	public static final String ID = "StockAnag";
	public static final int NID = 1;
	
	
	/**
	 * These are compile-time int constants, and Java copies their values into the classes that use
	 * them, so changing one means recompiling those classes.
	 */
	public static final int FIELD_COUNT = 41;

	public static final int INSTRUMENT_ID_INDEX = 0;
	/**
	 * SYMBOL_INDEX 1 and MARKET_ID_INDEX 4 are the same numbers that TickerMaxMin holds as
	 * SYMBOL_INDEX_ON_ANAG and MARKET_ID_INDEX_ON_ANAG, so moving either field here must be
	 * mirrored there.
	 */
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
	/**
	 * From here the order departs from the Stock layout, which shares indexes 0 to 17 with this
	 * one but puts FLAG_GIR_TIT at 18 where this puts it at 23.
	 */
	public static final int ANG_V_S_O_INDEX = 18;
	public static final int UNDERLYING_ID_INDEX = 19;
	public static final int OPEN_INTEREST_INDEX = 20;
	public static final int ITF_ID_INDEX = 21;
	public static final int PERMIT_NAME_INDEX = 22;
	public static final int FLAG_GIR_TIT_INDEX = 23;
	public static final int ITF_NUM_DEC_INDEX = 24;
	public static final int ITF_ID_MKT_INDEX = 25;
	public static final int DESC_SEGMENTO_INDEX = 26;
	public static final int FLAG_T_A_H_INDEX = 27;
	public static final int SETTORE_INDEX = 28;
	public static final int INST_COUNTERVALUE_INDEX = 29;
	public static final int ACCRUED_INTEREST_INDEX = 30;
	public static final int COEFF_INDICIZZ_INDEX = 31;
	public static final int RITENUTA_RATEO_INDEX = 32;
	public static final int RITENUTA_SCARTO_INDEX = 33;
	public static final int ALIQUOTA_FISCALE_INDEX = 34;
	public static final int TELQUEL_INDEX = 35;
	public static final int FLAG_M_M_INDEX = 36;
	public static final int PRICEFORMAT_CODE_INDEX = 37;
	public static final int EXPIRATION_TYPE_INDEX = 38;
	/**
	 * The two MIC fields end this layout at 39 and 40, while Stock carries them at 71 and 72.
	 */
	public static final int MIC_CODE_INDEX = 39;
	public static final int MIC_DESCRIPTION_INDEX = 40;

}
