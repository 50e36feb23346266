/*
 * Creates Alligator indicators and gives each one three colors, for jaws, teeth and lips, taken in
 * turn from COLOR_CHOOSER. The positions come from a counter supplied by the caller, and each
 * created indicator advances that counter by three, so the next indicator built from the same
 * counter starts on later colors.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.InteractorsManager;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;

public class AlligatorIndicatorBuilder extends TechnicalIndicatorBuilder
{
	InteractorsManager.Counter mainChartIndicatorCounter;
	
	private FramedChart framedChart;
	
	public AlligatorIndicatorBuilder(FramedChart framedChart,StockDataFramed stockDS, Font labelsFont, Color labelsColor, InteractorsManager.Counter mainChartIndicatorCounter) {
		super(stockDS, true,labelsFont,labelsColor);
		this.mainChartIndicatorCounter = mainChartIndicatorCounter;
		this.framedChart=framedChart;
	}

	public TechnicalIndicator createIndicator()
	{
		AlligatorIndicator ind = new AlligatorIndicator(this.framedChart,getStockDS(),getLabelsFont(),getLabelsColor());
		ind.setPlugOnMainChart(isPlugOnMainChart());
		// The modulo wraps the index: with the counter one below COLOR_CHOOSER's length, the jaws
		// take the last color and the teeth, after the increase, wrap to index 0.
		ind.setJowsColor(COLOR_CHOOSER[mainChartIndicatorCounter.getValue() % COLOR_CHOOSER.length]); mainChartIndicatorCounter.increase();
		ind.setTeethColor(COLOR_CHOOSER[mainChartIndicatorCounter.getValue() % COLOR_CHOOSER.length]); mainChartIndicatorCounter.increase();
		ind.setLipsColor(COLOR_CHOOSER[mainChartIndicatorCounter.getValue() % COLOR_CHOOSER.length]); mainChartIndicatorCounter.increase();
		return ind;
	}

	public String getLabelName()
	{
		return "Alligator";
	}
}
