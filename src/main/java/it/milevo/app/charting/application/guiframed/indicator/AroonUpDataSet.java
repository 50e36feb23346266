/*
 * Produces the Aroon Up line from the first of its two inputs, the highs. While that input's count
 * and last value match the cache, it returns a copy of the cached result; otherwise it recomputes
 * through IndicatorUtil with the up flag set.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

class AroonUpDataSet extends PeriodDataSet {
	double[] lastRes;
	double lastHi = -1;
	public AroonUpDataSet(IlvDataSet[] dataSets,int period) {
		super(dataSets, period);
		setMaxDataSetCount(2);
	}
	protected String getIndicatorName() {
		return "AroonUp (" + getPeriod() + ")";
	}
	protected double[] computeIndicatorData() {
		if (getPeriod() == 0 || getDataSetCount() != 2) return null;
		
		IndicatorData hiData = IndicatorData.get(getDataSet(0));		
		if (hiData == null) return null;
		
		if (lastRes != null 
			&& lastRes.length == hiData.dataCount 
			&& lastHi == hiData.data[hiData.dataCount - 1]) {
			return (double[])lastRes.clone();
		}
		lastHi = hiData.data[hiData.dataCount - 1]; 
		lastRes = IndicatorUtil.computeAroonUpDown(hiData, getPeriod(), lastRes, true);
		return lastRes;
	}
}
