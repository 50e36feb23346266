package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

/**
 * Computes the %b values, i.e. the position of the price within the Bollinger Bands
 */
class PercBDataSet extends IndicatorDataSet {

	private double coeff;   
	
	double[] lastStdDev;
	double[] lastRes;
	PercBIndicator percBIndicator;
	
	/**
	 * Creates a new data set to compute %b data based on the
	 * provided moving average over prices dataset.
	 * 
	 * @param avg
	 *            the moving average data set of the prices.
	 * @param coeff
	 *            the standard deviation multiplier of the bands.
	 * @param percBIndicator
	 *            the owning indicator, may be null.
	 */
	public PercBDataSet(MovingAverageDataSet avg, double coeff, PercBIndicator percBIndicator) {
		super(new IlvDataSet[] { avg }, false);
		setMaxDataSetCount(1);
		this.coeff = coeff;
		this.percBIndicator = percBIndicator;
		updateIndicatorData();
	}

	@Override
	protected String getIndicatorName() {
		if (getDataSetCount() == 0)
			return null;
		// For example, period 20 and coeff 2 give "%b (20,2.0)"; coeff is a double, so it prints
		// with a decimal.
		MovingAverageDataSet avgDataSet = (MovingAverageDataSet) getDataSet(0);  
		return "%b (" + avgDataSet.getPeriod() + "," + coeff + ")";
	}

	@Override
	protected double[] computeIndicatorData() {
		// An owner that has no chart yields no values; a null owner skips this check.
		if(percBIndicator!= null) {
			if(percBIndicator.getChart() == null) return null;
		}
		if (getDataSetCount() == 0)
			return null;
		MovingAverageDataSet avgDataSet = (MovingAverageDataSet) getDataSet(0);
		if (avgDataSet.getDataCount() == 0)
			return null;
		IlvDataSet dataSet = avgDataSet.getDataSet(0);
		if (dataSet == null)
			return null;
		IndicatorData data = IndicatorData.get(dataSet);
		if (data == null)
			return null;
	
	// compute the standard deviation of prices from the moving average
	lastStdDev = IndicatorUtil.computeStdDev(data, avgDataSet.getPeriod(), lastStdDev, 1);
	
	int count = lastStdDev.length;
	int i = 0;
		
	// lastRes survives between calls, and only the last stored point onward is recomputed. For
	// example, with 50 stored and 51 now, 50 values are copied and indices 49 and 50 are computed.
	if(lastRes == null) {
		lastRes = new double[count];
	} else {
		i= lastRes.length-1;
		// grow the array if needed
		if(lastRes.length < count) {
			double[] res = new double[count];
			for(int j = 0; j<lastRes.length; j++) {
				res[j] = lastRes[j];
			}
		lastRes = res;
		}
	}
	// compute %b of the close prices relative to the Bollinger Bands
	
	double uv = getUndefValue();
	for (; i < count; i++) {
		// get the Middle Band (value of the moving average for the date)
		double v = avgDataSet.getYData(i);
		// get the close price for i
		double c = data.data[i];
		
		// %b = (close - lower) / (upper - lower). For example, average 100, stddev 5, coeff 2 give
		// bands 90..110, and close 105 gives 0.75. A zero stddev makes the band width 0 and the
		// result NaN or infinity.
		if (v != uv && lastStdDev[i]!= uv)
			lastRes[i] = (c-(v - coeff * lastStdDev[i]))/((v + coeff * lastStdDev[i])-(v - coeff * lastStdDev[i]));
		else
			lastRes[i] = uv;
	}
	// Returns a copy, so the caller cannot alter the cached lastRes.
	return (double[]) lastRes.clone();
	}
}
