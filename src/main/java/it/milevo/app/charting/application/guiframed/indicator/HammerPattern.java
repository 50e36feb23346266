package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;

/**
 * HammerPattern indicator.
 */
public class HammerPattern extends CandlestickAnalysisIndicator
{
	/**
	 * Constructs a {@link HammerPattern} instance with the given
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
	public HammerPattern(FramedChart framedChart, StockDataFramed stockDS,
			Font labelsFont, Color labelsColor)
	{
		// The arguments go unchanged to CandlestickAnalysisIndicator, whose constructor defines
		// what each one means for this pattern.
		super(framedChart, stockDS, 1, 0.0, 1,
				labelsFont, labelsColor);
	}

	/**
	 * @return A unique String identifying this indicator
	 */
	public String getName()
	{
		// This name is the indicator's identifier and must not clash with other pattern names.
		return "Hammer";
	}

}
