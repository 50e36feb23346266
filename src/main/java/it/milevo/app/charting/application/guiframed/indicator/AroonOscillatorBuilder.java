/*
 * Builds Aroon Oscillator indicators for a framed chart and records every one it creates, so that
 * a later label color change reaches all of them. The constructor sets up a multi-values displayer
 * holding one button displayer, which getMultiValuesDisplayer hands out. createIndicator makes an
 * oscillator with period 14 on a fixed -100 to 100 scale and adds it to IndicatorsAdded.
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

/**
 * Builder dell'oscillatore Aroon.
 */

public class AroonOscillatorBuilder extends TechnicalIndicatorBuilder{

	/**
	 * Incremented once for each createIndicator call.
	 */
	int indicatorCounter = 0;
	protected MultiValuesDisplayer multiValuesDisplayer;
	private FramedChart framedChart;
	
	public AroonOscillatorBuilder(FramedChart framedChart, StockDataFramed stockDS,Font labelsFont,
			Color labelsColor) {
		super(stockDS,true,labelsFont,labelsColor);
		
		multiValuesDisplayer = new MultiValuesDisplayer();
		
		// Uses the constructor argument, since the framedChart field is only assigned below.
		buttonValueDisplayer = new ButtonValueDisplayer(new BorderLayout(), framedChart, this);
		multiValuesDisplayer.addValuesDisplayer(buttonValueDisplayer);
		
		this.framedChart =framedChart;
	}

	public TechnicalIndicator createIndicator() {
		AroonOscillator aroonOscillator = new AroonOscillator(framedChart,getStockDS(), 14, getLabelsFont(),getLabelsColor(), this);
		aroonOscillator.setPlugOnMainChart(this.isPlugOnMainChart());
		
		// The scale is fixed rather than fitted to the data because the oscillator always lies
		// between -100 and 100.
		aroonOscillator.setYResizing(false);
		aroonOscillator.setStaticVisibleMax(100);
		aroonOscillator.setStaticVisibleMin(-100);		
		
		aroonOscillator.setMultiIndicatorOnSameChart(true);
		
		indicatorCounter ++;
				
		IndicatorsAdded.add(aroonOscillator);
		return aroonOscillator;
	}

	public String getLabelName() {		
		return "Aroon Oscillator";
	}

	public ValuesDisplayer getMultiValuesDisplayer() {
		return multiValuesDisplayer;
	}
	
	public void setLabelsColor(Color labelsColor) {
		super.setLabelsColor(labelsColor);

		// Applies the new color to every oscillator this builder created, and calls notifyChange
		// on each one's values displayer when it has one.
		Iterator indicatorsiter = IndicatorsAdded.iterator();
		TechnicalIndicator indicator = null;
		
		while (indicatorsiter.hasNext())
		{
			indicator = (TechnicalIndicator) indicatorsiter.next();  
			indicator.setLabelsColor(labelsColor);
			if(indicator.getValuesDisplayer() != null)
				indicator.getValuesDisplayer().notifyChange();
		}
	}

}
