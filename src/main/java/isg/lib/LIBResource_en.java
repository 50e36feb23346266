/*
 * Supplies the English texts for the chart user interface as a ListResourceBundle: a static
 * key/value table holds them, and ResourceBundle lookups read it through getContents. Most values
 * are plain strings, but several are MessageFormat patterns with numbered arguments and one is an
 * array of weekday abbreviations, so a caller must know each key's value type before it casts the
 * result. The toString override gives the bundle a short language tag instead of the default
 * object text.
 */
package isg.lib;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle finds this class by a base name plus the _en locale suffix, so renaming
 * the class or dropping the suffix breaks English lookups.
 */
public class LIBResource_en  extends ListResourceBundle {


	/**
	 * Returns the fixed tag EN, so code that prints or compares the bundle sees this tag and not
	 * the class name and hash code that Object.toString would give.
	 */
	public String toString () { return "EN"; }
	/**
	 * ListResourceBundle reads these rows when it is first queried, builds its lookup table from
	 * them and caches that table; the shared static array itself is returned, not a copy.
	 */
	public Object[][] getContents () { return  contents; }


        /**
         * Seven two-letter day names in Sunday-first order, so index 0 is Su and index 6 is Sa.
         * The same array object is stored under ch_sdays, so it must be read with getStringArray
         * or getObject; getString on that key would throw ClassCastException. Because the field is
         * public and not final, writing an element changes what later ch_sdays lookups return.
         */
        public static String[] DaysShort={"Su","Mo","Tu","We","Th","Fr","Sa"};


        /**
         * Each row is a pair of a String key and a non-null value; a null key or value makes
         * ListResourceBundle throw NullPointerException when it first builds its table. Keys form
         * prefix groups: ch, ch_time, ch_freq, ch_style, ch_scale, ch_ind1 to ch_ind3, ch_s,
         * ch_def, ch_inddef, ch_quote, ch_anno, ch_bench, ch_but and tsh. Within ch_def some
         * values are plain Strings and some are MessageFormat objects, so a caller must check the
         * type; for example, ch_def2 formatted with the arguments 12, 26 and 9 gives
         * MACD(12,26,9), while ch_def1 is already the finished text Volume.
         */
        final static Object[][] contents = {

                                       {"ch0", "Chart"}
                                       ,{"ch1", "Sorry, no data available."}
                                       ,{"ch2", "Info!"}
                                       ,{"ch3", "No intraday data available."}
                                       ,{"ch4", "loading data "}
                                       ,{"ch5", "Settings"}
                                       ,{"ch6", "Plain"}
                                       ,{"ch7", "Two-tone"}
                                       ,{"ch8", "Normal"}
                                       ,{"ch9", "Thick line"}
                                       ,{"ch10", "Show tool tips"}
                                       ,{"ch11", "Set preferences as default"}
				       ,{"ch12", "Show closeline"}
				       ,{"ch13", "Limit ticks for exchange (GMT)"}
				       ,{"ch14", "left"}
				       ,{"ch15", "right"}

                       ,{"ch_time0", "Today"}
                       ,{"ch_time1", "1 Day"}
                       ,{"ch_time2", "2 Days"}
                       ,{"ch_time3", "5 Days"}
                       ,{"ch_time4", "10 Days"}
                       ,{"ch_time5", "1 Month"}
                       ,{"ch_time6", "3 Months"}
                       ,{"ch_time7", "6 Months"}
                       ,{"ch_time8", "1 Year"}
                       ,{"ch_time9", "2 Years"}
                       ,{"ch_time10", "3 Years"}
                       ,{"ch_freq1", "1 Minute"}
                       ,{"ch_freq2", "5 Minutes"}
                       ,{"ch_freq3", "15 Minutes"}
                       ,{"ch_freq4", "30 Minutes"}
                       ,{"ch_freq5", "60 Minutes"}
                       ,{"ch_freq6", "User:"}
                       ,{"ch_freq7", "Daily"}
                       ,{"ch_freq8", "Weekly"}
                       ,{"ch_freq9", "Monthly"}
                       ,{"ch_style1", "Line"}
                       ,{"ch_style2", "Step"}
                       ,{"ch_style3", "Mountain"}
                       ,{"ch_style4", "Bar"}
                       ,{"ch_style5", "OHLC Bar"}
                       ,{"ch_style6", "Candlestick"}
                       ,{"ch_scale1", "Linear"}
                       ,{"ch_scale2", "Log"}
                       ,{"ch_scale3", "Percentual"}
                       ,{"ch_ind1_1", "none"}
                       ,{"ch_ind1_2", "Simple Moving Average"}
                       ,{"ch_ind1_3", "Exp. Moving Average"}
                       ,{"ch_ind1_4", "Weighted MA"}
                       ,{"ch_ind1_5", "Bollinger Bands"}
                       ,{"ch_ind1_6", "Envelopes"}
                       ,{"ch_ind1_7", "Parabolic SAR"}
				,{"ch_ind1_8", "ZigZag (Basic)"}
				,{"ch_ind1_9", "Pivot"}
				,{"ch_ind2_1", "none"}
				,{"ch_ind2_2", "Volume"}
				,{"ch_ind2_3", "ADL"}
				,{"ch_ind2_4", "Aroon"}
				,{"ch_ind2_5", "Aroon Osc"}
				,{"ch_ind2_6", "ADX"}
				,{"ch_ind2_7", "ATR"}
				,{"ch_ind2_8", "CMF"}
				,{"ch_ind2_9", "Chai Osc"}
				,{"ch_ind2_10", "CCI"}
				,{"ch_ind2_11", "DMI"}
				,{"ch_ind2_12", "Fast Stochastics"}
				,{"ch_ind2_13", "MACD"}
				,{"ch_ind2_14", "Momentum"}
				,{"ch_ind2_15", "MFI"}
				,{"ch_ind2_16", "NVI"}
				,{"ch_ind2_17", "OBV"}
				,{"ch_ind2_18", "PVI"}
				,{"ch_ind2_19", "ROC"}
				,{"ch_ind2_20", "RSI"}
				,{"ch_ind2_21", "Slow Stochastics"}
				,{"ch_ind2_22", "StochRSI"}
                                ,{"ch_ind2_23", "TBI"}
                                ,{"ch_ind2_24", "ULT Osc"}
				,{"ch_ind2_25", "VHF"}
				,{"ch_ind2_26", "Will. % R"}
                       ,{"ch_ind3_1", "none"}
                       ,{"ch_ind3_2", "SMA"}
                       ,{"ch_ind3_3", "EMA"}
                       ,{"ch_ind3_4", "WMA"}
                       ,{"ch_ind3_5", "BB"}
                       ,{"ch_ind3_6", "Env"}
				,{"ch_ind3_7", "ZigZag"}
                       ,{"ch_ind3_8", "MACD"}
                       ,{"ch_ind3_9", "Momentum"}
                       ,{"ch_ind3_10", "ROC"}
                       ,{"ch_ind3_11", "RSI"}
                       ,{"ch_ind3_12", "SRSI"}
                       ,{"ch_ind3_13", "TBI"}
                       ,{"ch_ind3_14", "VHF"}
                       ,{"ch_s1", "Time"}
                       ,{"ch_s2", "Frequency"}
                       ,{"ch_s3", "Chart Style"}
                       ,{"ch_s4", "Scale"}
                       ,{"ch_s5", "Chart Window"}
                       ,{"ch_s6", "Indicator Window"}
                       ,{"ch_s7", "Chart type:"}
                       ,{"ch_s8", "Line style:"}
                       ,{"ch_s9", "from:"}
                       ,{"ch_s10", "till:"}
                       ,{"ch_s12", "in minutes"}
				,{"ch_s13", "Side of scale:"}

                       ,{"ch_def1", "Volume"}
                       ,{"ch_def2", new MessageFormat("MACD({0},{1},{2})")}
                       ,{"ch_def3", new MessageFormat("RSI({0})")}
                       ,{"ch_def4", new MessageFormat("Fast Stochastics ({0},{1})")}
                       ,{"ch_def5", new MessageFormat("Slow Stochastics ({0},{1},{2})")}
                       ,{"ch_def6", new MessageFormat("Momentum ({0})")}
                       ,{"ch_def7", new MessageFormat("DMI ({0})")}
                       ,{"ch_def8", new MessageFormat("Aroon ({0})")}
                       ,{"ch_def9", new MessageFormat("GD({0})")}
                       ,{"ch_def10", new MessageFormat("EMA({0})")}
                       ,{"ch_def11", new MessageFormat("BB({0},{1})")}
                       ,{"ch_def12", new MessageFormat("PSAR({0},{1})")}
                       ,{"ch_def13", "ADL"}
                       ,{"ch_def14", new MessageFormat("Aroon Up/Down({0})")}
                       ,{"ch_def15", new MessageFormat("ADX({0})")}
                       ,{"ch_def16", new MessageFormat("ATR({0})")}
                       ,{"ch_def17", new MessageFormat("CMF({0})")}
                       ,{"ch_def18", new MessageFormat("Chaikin Osc ({0},{1})")}
                       ,{"ch_def19", new MessageFormat("CCI ({0},{1})")}
                       ,{"ch_def20", new MessageFormat("MFI({0})")}
                       ,{"ch_def21", "NVI"}
                       ,{"ch_def22", "OBV"}
                       ,{"ch_def23", "PVI"}
                       ,{"ch_def24", new MessageFormat("ROC({0})")}
                       ,{"ch_def25", new MessageFormat("StochRSI({0})")}
                       ,{"ch_def26", "TBI"}
                       ,{"ch_def27", new MessageFormat("ULT({0},{1},{2})")}
                       ,{"ch_def28", new MessageFormat("VHF({0})")}
                       ,{"ch_def29", new MessageFormat("W%R({0})")}
                       ,{"ch_def30", new MessageFormat("WMA({0})")}
                       ,{"ch_def31", new MessageFormat("ZZB({0})")}
				,{"ch_def32", new MessageFormat("ENV({0},{1})")}

                                       ,{"ch_inddef_1",new MessageFormat("SMA({0})")}
                                       ,{"ch_inddef_3",new MessageFormat("EMA({0})")}
                                       ,{"ch_inddef_5",new MessageFormat("WMA({0})")}

                       ,{"ch_quote1", "H: "}
                       ,{"ch_quote2", "L: "}
                       ,{"ch_sdays", DaysShort}

			,{"ch_anno0","None"}
			,{"ch_anno1","Fibonacci TZ"}
			,{"ch_anno2","Fibonacci Ret"}
			,{"ch_anno3","Gann Line"}
			,{"ch_anno4","Gann Fan up"}
			,{"ch_anno5","Gann Fan down"}
			,{"ch_anno6","Line"}
			,{"ch_anno7","Limit Line"}
			,{"ch_anno8","Rectangle"}
			,{"ch_anno9","Elipse"}
			,{"ch_anno10","Arc"}
			,{"ch_anno11","Delete"}
			,{"ch_anno12","Delete All"}

                	,{"ch_bench1","None"}
                	,{"ch_bench2","1. Benchmark:"}
                	,{"ch_bench3","2. Benchmark:"}
                	,{"ch_bench4","3. Benchmark:"}


				,{"ch_but1", "OK"}
				,{"ch_but2", "Cancel"}

                	,{"tsh3","ORA"}
                	,{"tsh4","PZO"}
                	,{"tsh30","QTA"}
                };




}
