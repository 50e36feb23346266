/*
 * Builds the bull-power series from three input sets. It reads highs from set 0 and closes from
 * set 2 and leaves the arithmetic to IndicatorUtil.computeElderRay. The last result is cached
 * along with the final high and close it was built from.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

class ElderRayBullDataSet extends PeriodDataSet{
	double lastHigh = -1;
	double lastClose = -1;
	double[] lastRes;
	public ElderRayBullDataSet(IlvDataSet[] dataSets, int period) {
		super(dataSets,period);
		setMaxDataSetCount(3);
	}

	@Override
	protected String getIndicatorName() {
		return "Bull Power("		+getPeriod()+")";
	}
	
	@Override
	protected double[] computeIndicatorData(){
		if(getPeriod()==0 || getDataSetCount()!=3)return null;
		IndicatorData hiData = IndicatorData.get(getDataSet(0));
		IndicatorData closeData = IndicatorData.get(getDataSet(2));
		if(hiData==null || closeData==null)return null;
		// When a repeat call sees the same length and an unchanged last high and close, it returns
		// a clone of the cache, so callers cannot alter the cached array.
		if(lastRes!=null && lastRes.length==hiData.dataCount && lastHigh==hiData.data[hiData.dataCount-1] && lastClose==closeData.data[hiData.dataCount-1]){
		    return (double[])lastRes.clone();
		}
		lastHigh=hiData.data[hiData.dataCount-1];
		lastClose=closeData.data[closeData.dataCount-1];
		return lastRes=IndicatorUtil.computeElderRay(hiData, closeData, getPeriod(), lastRes);
	}
}
