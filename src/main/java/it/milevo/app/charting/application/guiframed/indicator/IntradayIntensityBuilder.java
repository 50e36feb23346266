/*
 * Creates IntradayIntensityIndicator instances for a chart and keeps their label colour in step.
 * Each createIndicator call makes a new indicator with period 21, gives it the next line colour in
 * turn, and appends it to the inherited IndicatorsAdded collection. setLabelsColor then walks that
 * collection to push the new colour to every indicator made so far.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.ButtonValueDisplayer;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.ValuesDisplayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Iterator;

public class IntradayIntensityBuilder extends TechnicalIndicatorBuilder
{
	protected MultiValuesDisplayer multiValuesDisplayer;
	int indicatorCounter = 0;
	private FramedChart framedChart;

	public IntradayIntensityBuilder(FramedChart framedChart,
			StockDataFramed stockDS, Font labelsFont, Color labelsColor)
	{
		super(stockDS, true, labelsFont, labelsColor);
		// The ButtonValueDisplayer assigned to the inherited field is registered in one
		// MultiValuesDisplayer, and getMultiValuesDisplayer returns that same instance.
		multiValuesDisplayer = new MultiValuesDisplayer();
		buttonValueDisplayer = new ButtonValueDisplayer(new BorderLayout(),
				framedChart, this);
		multiValuesDisplayer.addValuesDisplayer(buttonValueDisplayer);
		this.framedChart = framedChart;
	}

	public TechnicalIndicator createIndicator()
	{
		IntradayIntensityIndicator iIIndicator = new IntradayIntensityIndicator(
				framedChart, getStockDS(), 21,
				getLabelsFont(), getLabelsColor(), this);
		iIIndicator.setPlugOnMainChart(isPlugOnMainChart());
		iIIndicator.setMultiIndicatorOnSameChart(true);
		// Colours cycle using the counter modulo COLOR_CHOOSER.length; with four colours, the
		// fifth indicator (counter 4) uses index 0 again.
		iIIndicator.setPaintLineColor(COLOR_CHOOSER[indicatorCounter
				% COLOR_CHOOSER.length]);
		indicatorCounter++;
		IndicatorsAdded.add(iIIndicator);
		return iIIndicator;
	}

	public String getLabelName()
	{
		return "Intraday Intensity";
	}

	public ValuesDisplayer getMultiValuesDisplayer()
	{
		return multiValuesDisplayer;
	}

	public void setLabelsColor(Color labelsColor)
	{
		super.setLabelsColor(labelsColor);
		Iterator indicatorsiter = IndicatorsAdded.iterator();

		while (indicatorsiter.hasNext())
		{
			TechnicalIndicator indicator = (TechnicalIndicator) indicatorsiter
					.next();
			indicator.setLabelsColor(labelsColor);
			// Indicators may have no values displayer; only those that have one are asked to
			// refresh.
			if (indicator.getValuesDisplayer() != null)
				indicator.getValuesDisplayer().notifyChange();
		}
	}
}
