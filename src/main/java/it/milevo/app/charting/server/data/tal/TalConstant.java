package it.milevo.app.charting.server.data.tal;

/**
 * Constants for Tal
 */
public interface TalConstant {

	/**
	 * Line terminator
	 */
	char CR = 0x000D;
	/**
	 * Line terminator
	 */
	char LF = 0x000A;
	/**
	 * Field separator
	 */
	char US = 0x001F;
	/**
	 * Field terminator
	 */
	char RS = 0x001E;
	/**
	 * First of the 4 quotes types.
	 */
	char INTRADAY_TYPE = 'I';
	/**
	 * Second of the 4 quotes types.
	 */
	char DAILY_TYPE = 'D';
	/**
	 * Third of the 4 quotes types.
	 */
	char WEEKLY_TYPE = 'W';
	/**
	 * Fourth of the 4 quotes types
	 */
	char MONTLY_TYPE = 'M';
	/**
	 * Tick By Tick quotes type
	 */
	char TICKBYTICK_TYPE = 'T';
	/**
	 * Token at the start of a request
	 */
	String REQUEST_PREFIX = "RCP";
	/**
	 * Value to find in the string token that preceeds the symbol
	 */
	String SYMBOL_FIELD_SEQUENCE = US + "0" + RS;
	/**
	 * Value to find in the string token that preceeds the open price
	 */
	String CANDLE_VALUE_FIELD_POSTFIX = "63" + RS;
	/**
	 * Value to find in the string token that preceeds the candle value
	 */
	String CANDLE_VALUE_FIELD_PREFIX = US + "63";
	/**
	 * Value to find in the string token that identifies the unit of the values
	 */
	String UNIT_VALUE_FIELD_POSTFIX = "35" + RS;
	/**
	 * Value to find in the string token that preceeds a new request start
	 */
	String REQUEST_ID_VALUE_FIELD_SEQUENCE = US + "900" + RS;
	/**
	 * Value to find in the string token that preceeds the trade price
	 */
	String TICKBYTICK_VALUE_FIELD_POSTFIX = "100" + RS;
	/**
	 * Value to find in the string token that preceeds the trade price
	 */
	String TICKBYTICK_VALUE_FIELD_PREFIX = US + "100";
	/**
	 * Prefix for graph data
	 */
	String DATA_START_PREFIX = "C" + US + "900";
	/**
	 * Prefix for anagraphic data
	 */
	String ANAG_START_PREFIX = "M" + US + "900";

	/**
	 * Quote series kinds, numbered 0 to 2: trade, bid and ask.
	 */
	int TRADE_TYPE = 0;
	int BID_TYPE = 1;
	int ASK_TYPE = 2;

	/**
	 * One-letter encoding codes. F through R each have a matching *_ENCODING_FRACT value below.
	 */
	String F_ENCODING_STRING = "f";
	String G_ENCODING_STRING = "g";
	String H_ENCODING_STRING = "h";
	String J_ENCODING_STRING = "j";
	String K_ENCODING_STRING = "k";
	String L_ENCODING_STRING = "l";
	String Q_ENCODING_STRING = "q";
	String R_ENCODING_STRING = "r";
	String U_ENCODING_STRING = "u";
	String V_ENCODING_STRING = "v";
	String E_ENCODING_STRING = "e";
	String I_ENCODING_STRING = "i";
	String M_ENCODING_STRING = "m";
	String N_ENCODING_STRING = "n";
	String O_ENCODING_STRING = "o";
	String P_ENCODING_STRING = "p";
	String W_ENCODING_STRING = "w";
	String Y_ENCODING_STRING = "y";
	String D_ENCODING_STRING = "d";
	String C_ENCODING_STRING = "c";
	String B_ENCODING_STRING = "b";
	String A_ENCODING_STRING = "a";

	/**
	 * Powers of two that double from F (2) to R (256). They pair by letter with the first eight
	 * encoding strings above.
	 */
	double F_ENCODING_FRACT = 2;
	double G_ENCODING_FRACT = 4;
	double H_ENCODING_FRACT = 8;
	double J_ENCODING_FRACT = 16;
	double K_ENCODING_FRACT = 32;
	double L_ENCODING_FRACT = 64;
	double Q_ENCODING_FRACT = 128;
	double R_ENCODING_FRACT = 256;

}
