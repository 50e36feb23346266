/*
 * Creates normalized intraday intensity indicators that share one multi-values displayer, and
 * keeps them in IndicatorsAdded so later label color changes reach all of them. Each new indicator
 * starts with a period of 21 and takes the next color from COLOR_CHOOSER in turn.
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

@SuppressWarnings("rawtypes")
public class IntradayIntensityNormBuilder extends TechnicalIndicatorBuilder{
	
	protected MultiValuesDisplayer multiValuesDisplayer;
	/**
	 * Counts the indicators created so far and selects each one's palette color.
	 */
	int indicatorCounter = 0;
	private FramedChart framedChart;
		
	public IntradayIntensityNormBuilder(FramedChart framedChart, StockDataFramed stockDS, Font labelsFont, Color labelsColor) {
		super(stockDS,true,labelsFont,labelsColor);
		// The button displayer is added to the shared displayer that every indicator returns from
		// getMultiValuesDisplayer.
		multiValuesDisplayer = new MultiValuesDisplayer();
		buttonValueDisplayer = new ButtonValueDisplayer(new BorderLayout(), framedChart,this);
		multiValuesDisplayer.addValuesDisplayer(buttonValueDisplayer);
		this.framedChart = framedChart;
	}

	public TechnicalIndicator createIndicator() {
		IntradayIntensityNorm iIIndicator = new IntradayIntensityNorm(framedChart,getStockDS(),21,getLabelsFont(),getLabelsColor(),this);
		iIIndicator.setPlugOnMainChart(isPlugOnMainChart());
		iIIndicator.setMultiIndicatorOnSameChart(true);
		// The modulo makes colors wrap: with a palette of 5, the sixth indicator (counter 5) takes
		// index 0 again.
		iIIndicator.setPaintLineColor(COLOR_CHOOSER[indicatorCounter %  COLOR_CHOOSER.length]);
		indicatorCounter++;
		IndicatorsAdded.add(iIIndicator);
		return iIIndicator;
	}

	public String getLabelName() {
		return "Normalized II Oscillator";
	}

	public ValuesDisplayer getMultiValuesDisplayer(){
		return multiValuesDisplayer;
	}
	
	/**
	 * Passes the new color to every created indicator and asks each existing values displayer to
	 * repaint its labels.
	 */
	public void setLabelsColor(Color labelsColor){
		super.setLabelsColor(labelsColor);
		Iterator indicatorsiter = IndicatorsAdded.iterator();
		while(indicatorsiter.hasNext()){
			TechnicalIndicator indicator = (TechnicalIndicator)indicatorsiter.next();
			indicator.setLabelsColor(labelsColor);
			if(indicator.getValuesDisplayer()!=null){
				indicator.getValuesDisplayer().notifyChange();
			}
		}
	}
	
}
