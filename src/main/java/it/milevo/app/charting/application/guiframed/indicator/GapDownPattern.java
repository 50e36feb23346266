package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;

/**
 * GapDownPattern indicator.
 */
public class GapDownPattern extends CandlestickAnalysisIndicator
{
	/**
	 * Constructs a {@link GapDownPattern} instance with the given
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
	public GapDownPattern(FramedChart framedChart, StockDataFramed stockDS,
			Font labelsFont, Color labelsColor)
	{
		// These values go unchanged to CandlestickAnalysisIndicator, and their meaning is defined
		// there. Each pattern subclass passes its own combination.
		super(framedChart, stockDS, 8, 0.0, 2,
				labelsFont, labelsColor);
	}

	/**
	 * @return A unique String identifying this indicator
	 */
	public String getName()
	{
		// This name is the indicator's identifier, so it must stay distinct from the other
		// patterns' names.
		return "Gap Down";
	}

}
