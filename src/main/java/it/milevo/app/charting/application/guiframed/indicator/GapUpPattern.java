package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;

/**
 * GapUpPattern indicator.
 */
public class GapUpPattern extends CandlestickAnalysisIndicator
{
	/**
	 * Constructs a {@link GapUpPattern} instance with the given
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
	public GapUpPattern(FramedChart framedChart, StockDataFramed stockDS,
			Font labelsFont, Color labelsColor)
	{
		// The arguments go unchanged to CandlestickAnalysisIndicator. They differ from
		// GapDownPattern's, which is what separates the two patterns.
		super(framedChart, stockDS, 7, 0.0, 3, labelsFont,
				labelsColor);
	}

	/**
	 * @return A unique String identifying this indicator
	 */
	public String getName()
	{
		// This name is the indicator's identifier, so it must stay distinct from "Gap Down" and
		// the other patterns' names.
		return "Gap Up";
	}

}
