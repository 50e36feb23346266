/*
 * Shared palette of chart colours held as interface constants, which are implicitly public static
 * final, so implementing classes read them by bare name.
 */
package it.milevo.app.charting.application.guiframed;

import java.awt.Color;

/**
 * Default colours of the chart and of its indicators, shared by the classes implementing it.
 */
public interface StockColors {

	/** Colours offered in turn to the indicators of one builder. */
	Color[] COLOR_CHOOSER = new Color[] { new Color(0, 0, 204), new Color(204, 0, 0), new Color(0, 153, 0),
			new Color(255, 153, 0), new Color(153, 0, 153), new Color(0, 153, 153), new Color(102, 51, 0),
			Color.darkGray };

	/**
	 * Axis lines are black and the grids in both directions light grey.
	 */
	Color CHARTS_AXIS_COLOR = Color.black;
	Color X_GRID_COLOR = Color.lightGray;
	Color Y_GRID_COLOR = Color.lightGray;

	/**
	 * The volume colour and its two averages, the averages in contrasting red and green.
	 */
	Color VOLUME_COLOR = new Color(0, 102, 204);
	Color VOLUME_AVERAGE_1_COLOR = new Color(204, 0, 0);
	Color VOLUME_AVERAGE_2_COLOR = new Color(0, 153, 0);

	/**
	 * One colour per indicator line, named after the indicator; several reuse the same blue (0, 0,
	 * 204), red (204, 0, 0) or green (0, 153, 0).
	 */
	Color AD_COLOR = new Color(153, 0, 153);
	Color AD_LINE_COLOR = new Color(0, 102, 153);
	Color ADX_COLOR = new Color(0, 0, 204);
	/**
	 * Paired lines follow one pattern, with the rising or positive side green and the falling or
	 * negative side red, as here for DI plus and minus.
	 */
	Color DI_PLUS_COLOR = new Color(0, 153, 0);
	Color DI_MINUS_COLOR = new Color(204, 0, 0);
	Color AROON_UP_COLOR = new Color(0, 153, 0);
	Color AROON_DOWN_COLOR = new Color(204, 0, 0);
	Color AROON_OSCILLATOR_COLOR = new Color(0, 0, 204);
	Color AVARAGE_TRUE_RANGE_COLOR = new Color(153, 51, 0);
	Color BAND_WIDTH_COLOR = new Color(0, 102, 102);
	Color BOLLINGER_BANDS_COLOR = new Color(0, 0, 204);
	Color BULL_POWER_COLOR = new Color(0, 153, 0);
	Color BEAR_POWER_COLOR = new Color(204, 0, 0);
	Color BENCHMARK_ADDED_COLOR = new Color(255, 102, 0);
	Color CCI_COLOR = new Color(0, 0, 204);
	/**
	 * The PATTERN colours are pale tints, lighter counterparts of the matching line colours such
	 * as CCI_COLOR.
	 */
	Color CCI_PATTERN_COLOR = new Color(204, 204, 255);
	Color CHANDE_TRENDSCORE_COLOR = new Color(102, 0, 153);
	Color CROSS_VOLUME_COLOR = new Color(0, 102, 204);
	Color DPO_COLOR = new Color(153, 0, 102);
	Color EASE_OF_MOVEMENT_COLOR = new Color(0, 102, 51);
	Color II_LINE_COLOR = new Color(102, 51, 153);
	Color JOWS_COLOR = new Color(0, 0, 204);
	Color TEETH_COLOR = new Color(204, 0, 0);
	Color LIPS_COLOR = new Color(0, 153, 0);
	/**
	 * The signal line is red against the blue main line, and the difference is grey.
	 */
	Color MACD_COLOR = new Color(0, 0, 204);
	Color MACD_SIGNAL_COLOR = new Color(204, 0, 0);
	Color MACD_DIV_COLOR = new Color(153, 153, 153);
	Color MFI_COLOR = new Color(153, 0, 153);
	Color MFI_PATTERN_COLOR = new Color(255, 204, 255);
	Color MI_COLOR = new Color(102, 102, 0);
	Color MOMENTUM_COLOR = new Color(0, 102, 153);
	Color NVI_LINE_COLOR = new Color(204, 0, 0);
	Color PVI_LINE_COLOR = new Color(0, 153, 0);
	Color ON_BALANCE_VOLUME_COLOR = new Color(0, 102, 204);
	/**
	 * Rise is green and fall is red, matching the paired lines above.
	 */
	Color PARABOLIC_SAR_RISE_COLOR = new Color(0, 153, 0);
	Color PARABOLIC_SAR_FALL_COLOR = new Color(204, 0, 0);
	Color PERC_B_COLOR = new Color(102, 0, 102);
	Color PIVOT_COLOR = new Color(0, 153, 0);
	/**
	 * The low pivot is red against the green main pivot colour.
	 */
	Color PIVOT_COLOR_LOW = new Color(204, 0, 0);
	Color PRICE_CHANNEL_COLOR = new Color(0, 102, 153);
	Color P_CICLICA_COLOR = new Color(153, 51, 0);
	Color ROC_COLOR = new Color(0, 102, 102);
	Color RSI_COLOR = new Color(0, 0, 204);
	Color RSI_PATTERN_COLOR = new Color(204, 204, 255);
	Color SPREAD_COLOR = new Color(255, 102, 0);
	Color STANDARD_DEVIATION_COLOR = new Color(102, 0, 153);
	Color STK_RSI_COLOR = new Color(153, 0, 0);
	Color STOCHASTIC_COLOR1 = new Color(0, 0, 204);
	Color STOCHASTIC_COLOR2 = new Color(204, 0, 0);
	Color STOCHASTIC_INDIC_COLOR = new Color(204, 204, 255);
	Color ULTIMATE_OSCILLATOR_COLOR = new Color(0, 102, 153);
	Color VS_COLOR = new Color(153, 102, 0);
	/**
	 * The two zig-zag variants are told apart by blue and red.
	 */
	Color ZIG_ZAG_LINEAR_COLOR = new Color(0, 0, 204);
	Color ZIG_ZAG_RATIO_COLOR = new Color(204, 0, 0);
}
