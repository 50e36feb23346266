/*
 * Computes the Aroon Oscillator from a high and a low input with the period held by PeriodDataSet,
 * and caches the last result so that repeated requests skip the computation; refresh empties that
 * cache.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

/**
 * Data set dell'indicatore Aroon.
 */
class AroonOscillatorDataSet extends PeriodDataSet {
	double[] lastRes;
	double lastHigh = -1;
	double lastLow = -1;
	AroonOscillator aroonOscillator;
	public AroonOscillatorDataSet(IlvDataSet[] dataSets, int period, 
			AroonOscillator aroonOscillator) {
		super(dataSets, period);
		setMaxDataSetCount(2);
		this.aroonOscillator = aroonOscillator;
	}
	
	protected void refresh() {
		lastRes = null;
		lastHigh = -1;
		lastLow = -1;
	}
	protected String getIndicatorName() {
		return " Aroon Oscillator(" + getPeriod() + ")";
	}
	public double[] getLastResDouble() {
		return lastRes;
	}
	protected double[] computeIndicatorData() {
		// No data is produced while the owning oscillator has no chart, when the period is zero,
		// or unless there are exactly two inputs, high first and low second.
		if (aroonOscillator != null && aroonOscillator.getChart() == null)
			return null;		
		if (getPeriod() == 0 || getDataSetCount() != 2) return null;
		
		IndicatorData hiData = IndicatorData.get(getDataSet(0));
		IndicatorData loData = IndicatorData.get(getDataSet(1));
		
		if (hiData == null || loData == null) return null;
		// Recomputes when nothing is cached, an input's count differs from the cached length, or
		// the last high or low changed. A new bar growing both inputs from 100 to 101 points
		// recomputes, while the same 100 points with the same last values return a copy of the
		// cache.
		if (lastRes == null
			|| lastRes.length != hiData.dataCount 
			|| lastRes.length != loData.dataCount 
			|| lastHigh != hiData.data[hiData.dataCount - 1]
			|| lastLow != loData.data[loData.dataCount - 1]) {
			
			lastHigh = hiData.data[hiData.dataCount - 1]; 
			lastLow = loData.data[loData.dataCount - 1]; 
			lastRes = IndicatorUtil.computeAroonOscillator(hiData, loData,  
				getPeriod(), lastRes);
		}else{
			return (double[])lastRes.clone();
		}
		return lastRes;
	}
}
