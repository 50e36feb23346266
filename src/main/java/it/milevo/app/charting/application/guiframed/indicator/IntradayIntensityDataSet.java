package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

/**
 * Data set computing the Intraday Intensity indicator from the High, Low,
 * Close and Volume data sets.
 */
class IntradayIntensityDataSet extends PeriodDataSet
{
	double[] lastRes;
	
	double [] lastIntermediate;
	
	/** Associated indicator */
	IntradayIntensityIndicator intradayIntensityIndicator;

	/**
	 * Construct a {@link IntradayIntensityDataSet} with no source data set;
	 * source data sets must be added after construction.
	 * @param period data set period 
	 */
	public IntradayIntensityDataSet(int period, IntradayIntensityIndicator intradayIntensityIndicator)
	{
		// No source is bound here. High, low, close and volume must be added afterwards, in that
		// order, at indices 0 to 3.
		this(null, period);
		this.intradayIntensityIndicator = intradayIntensityIndicator;
	}
	
	/**
	 * Construct a {@link IntradayIntensityDataSet} bound to the given data set
	 * @param dataSet source data set
	 * @param period data set period
	 */
	public IntradayIntensityDataSet(IlvDataSet dataSet, int period)
	{
		// A null source becomes a null array rather than an array holding null.
		super(dataSet == null ? null : new IlvDataSet[] { dataSet }, period);
		// Up to four sources are allowed, one each for high, low, close and volume.
		setMaxDataSetCount(4);
	}

	
	/**
	 * getLastResDouble.
	 * @return last values computed
	 */
	public double[] getLastResDouble()
	{
		return lastRes;
	}

	/**
	 * clearLastSma.
	 * Clears the last computed and intermediate values.
	 */
	public void clearLastSma()
	{
		// Both caches are dropped, so the next computation receives null for the previous result
		// and intermediate values.
		lastRes = null;
		lastIntermediate = null;
	}

	/* (non-Javadoc)
	 * @see it.milevo.app.charting.application.guiframed.indicator.PeriodDataSet#getIndicatorName()
	 */
	protected String getIndicatorName()
	{
		// The leading space is part of the name. For example, a period of 21 gives " II(21)".
		return  " II(" + getPeriod() + ")";
	}
	
	/* (non-Javadoc)
	 * @see it.milevo.app.charting.application.guiframed.indicator.PeriodDataSet#computeIndicatorData()
	 */
	protected double[] computeIndicatorData()
	{
		// This check only applies when built with the indicator constructor. Without an indicator,
		// computation proceeds even off-chart.
		if ((intradayIntensityIndicator != null) && (intradayIntensityIndicator.getChart() == null))
			return null;
		if (getPeriod() == 0 || getDataSetCount() == 0)
			return null;
		// The source order is fixed: 0 high, 1 low, 2 close, 3 volume. Swapping sources silently
		// changes the result.
		IndicatorData highDataSet = IndicatorData.get(getDataSet(0));
		IndicatorData lowDataSet = IndicatorData.get(getDataSet(1));
		IndicatorData closeDataSet = IndicatorData.get(getDataSet(2));
		IndicatorData volumeDataSet = IndicatorData.get(getDataSet(3));
		// If any of the four sources has no data, nothing is computed.
		if(highDataSet==null || lowDataSet==null || closeDataSet==null || volumeDataSet == null)
			return null;
		//All HLCV data sets must contain the same number of points
		if (highDataSet.dataCount != lowDataSet.dataCount || lowDataSet.dataCount != closeDataSet.dataCount || 
				closeDataSet.dataCount!=volumeDataSet.dataCount )
			return null;
		// The previous intermediate and result arrays are handed to the computation. Neither is
		// reassigned here.
		return IndicatorUtil.computeIntradayIntensity2(highDataSet, lowDataSet, closeDataSet, volumeDataSet, getPeriod(), lastIntermediate, lastRes);
	}
}
