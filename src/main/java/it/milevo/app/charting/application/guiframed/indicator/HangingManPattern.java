package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;

/**
 * HangingManPattern indicator.
 */
public class HangingManPattern extends CandlestickAnalysisIndicator
{
	/**
	 * Constructs a {@link HangingManPattern} instance with the given
	 * parameters.
	 * 
	 * @param framedChart
	 *            The {@link FramedChart} instance used to diplay the indicator.
	 * @param stockDS
	 *            The {@link StockDataFramed} instance holding OHLCV data.
	 * @param labelsFont
	 *            The font to use to display labels.
	 * @param labelsColor
	 *            The color to use to display labels.
	 */
	public HangingManPattern(FramedChart framedChart, StockDataFramed stockDS,
			Font labelsFont, Color labelsColor)
	{
		// The arguments go unchanged to CandlestickAnalysisIndicator. They differ from
		// HammerPattern's even though both classes describe the same property set.
		super(framedChart, stockDS, 3, 0.0, 4,
				labelsFont, labelsColor);
	}

	/**
	 * @return A unique String identifying this indicator
	 */
	public String getName()
	{
		// This name is the indicator's identifier. It is written without a space, unlike "Gap Up"
		// and "Gap Down".
		return "HangingMan";
	}

}
