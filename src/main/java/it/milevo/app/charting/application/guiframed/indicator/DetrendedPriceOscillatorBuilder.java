/*
 * Creates DetrendedPriceOscillator instances that share one chart, one stock data source and one
 * label style. Each new oscillator gets period 20 and the next color from COLOR_CHOOSER, and is
 * recorded in IndicatorsAdded. It also keeps a reference back to this builder, which lets it reach
 * the shared MultiValuesDisplayer; that displayer starts out holding the builder's button
 * displayer.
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

public class DetrendedPriceOscillatorBuilder extends TechnicalIndicatorBuilder{
	
	protected MultiValuesDisplayer multiValuesDisplayer;
	/**
	 * Counts the oscillators created, to rotate colors; nothing here decrements it.
	 */
	int indicatorCounter = 0;
	private FramedChart framedChart;
	
	public DetrendedPriceOscillatorBuilder(FramedChart framedChart, StockDataFramed stockDS, Font labelsFont,
			Color labelsColor) {
		super(stockDS,true, labelsFont, labelsColor);
		multiValuesDisplayer= new MultiValuesDisplayer();
		buttonValueDisplayer = new ButtonValueDisplayer(new BorderLayout(),framedChart,this);
		multiValuesDisplayer.addValuesDisplayer(buttonValueDisplayer);
		this.framedChart = framedChart;
	}
	
	public TechnicalIndicator createIndicator(){
		DetrendedPriceOscillator dpoIndicator = new DetrendedPriceOscillator(framedChart, getStockDS(), 20,getLabelsFont(), getLabelsColor(),this);
		dpoIndicator.setPlugOnMainChart(isPlugOnMainChart());
		dpoIndicator.setMultiIndicatorOnSameChart(true);
		// The modulo wraps the counter: with four colors, the fifth oscillator gets the first
		// color again.
		dpoIndicator.setPaintLineColor(COLOR_CHOOSER[indicatorCounter%COLOR_CHOOSER.length]);
		indicatorCounter++;
		IndicatorsAdded.add(dpoIndicator);
		return dpoIndicator;
		
	}

	
	@Override
	public String getLabelName() {
		return "Detrended Price Oscillator";
	}
	
	public ValuesDisplayer getMultiValuesDisplayer(){
		return multiValuesDisplayer;
	}
	
	/**
	 * Pushes the new label color to every recorded oscillator and has its values displayer re-read
	 * colors, skipping oscillators with no displayer.
	 */
	public void setLabelsColor(Color labelsColor) {
		super.setLabelsColor(labelsColor);
		Iterator indicatorsiter = IndicatorsAdded.iterator();
		while (indicatorsiter.hasNext()){
			TechnicalIndicator indicator = (TechnicalIndicator)indicatorsiter.next();
			indicator.setLabelsColor(labelsColor);
			if(indicator.getValuesDisplayer()!=null)			
			indicator.getValuesDisplayer().notifyChange();
		}
	}
	
	
}
