/*
 * Computes the normalized intraday intensity series from four bound sources, high, low, close and
 * volume, in that order. It returns no data while the owning indicator has no chart, while the
 * period is 0, while there are no sources, or while the four counts differ.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

class IntradayIntensityNormDataSet extends PeriodDataSet {

	/**
	 * Cached result arrays handed to IndicatorUtil with each computation; clearLastSma resets all
	 * four.
	 */
	double[] lastRes;
	double[] lastIntermediate;
	double[] lastResVolume;
	double[] lastResII;
	IntradayIntensityNorm intradayIntensityIndicator ;

	public IntradayIntensityNormDataSet(int period, IntradayIntensityNorm intradayIntensityIndicator) {  
		this(null, period);
		this.intradayIntensityIndicator = intradayIntensityIndicator;
	}

	public IntradayIntensityNormDataSet(IlvDataSet dataSet, int period) {
		super(dataSet == null ? null : new IlvDataSet[] { dataSet }, period);
		// Allows exactly the four sources that refresh binds.
		setMaxDataSetCount(4);
	}

	public double[] getLastResDouble(){
		return lastRes;
	}
	
	public void clearLastSma(){
		this.lastRes = null;
		this.lastIntermediate = null;
		this.lastResVolume = null;
		this.lastResII = null;
	}
	protected String getIndicatorName() {
		return " Normalized II Oscillator(" + getPeriod() + ")";
	}

	protected double[] computeIndicatorData() {
		// A null indicator reference skips this check, as with the two-argument constructor.
		if(intradayIntensityIndicator !=null){
			if(intradayIntensityIndicator.getChart() ==null){
				return null;
			}
		}
		if ((getPeriod() == 0) || (getDataSetCount() == 0)) {
			return null;
		}

		IndicatorData highDataSet = IndicatorData.get(getDataSet(0));
		IndicatorData lowDataSet = IndicatorData.get(getDataSet(1));
		IndicatorData closeDataSet = IndicatorData.get(getDataSet(2));
		IndicatorData volumeDataSet = IndicatorData.get(getDataSet(3));

		// The computation needs all four series aligned point for point, so unequal counts give no
		// result.
		if (highDataSet == null
				|| lowDataSet == null
				|| closeDataSet == null
				|| volumeDataSet == null
				|| !(highDataSet.dataCount == lowDataSet.dataCount
						&& lowDataSet.dataCount == closeDataSet.dataCount && closeDataSet.dataCount == volumeDataSet.dataCount)) {
			return null;
		}

		return IndicatorUtil.computeIntradayIntensityNorm(
				highDataSet, 
				lowDataSet, 
				closeDataSet,
				volumeDataSet, 
				getPeriod(),
				this.lastIntermediate,
				this.lastResII,
				this.lastResVolume,
				this.lastRes);
	}
}
