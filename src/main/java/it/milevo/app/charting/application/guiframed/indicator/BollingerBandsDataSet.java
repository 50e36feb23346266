/*
 * Computes one Bollinger band on top of a moving-average data set, keeping the previous deviation
 * and result arrays so that only the newest points are recomputed when prices tick.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

/**
 * One Bollinger band: the moving average shifted by coeff standard deviations of the prices over
 * the same period (a negative coeff gives the lower band).
 */
class BollingerBandsDataSet extends IndicatorDataSet {
	private double coeff;
	/**
	 * Standard deviations from the last pass, handed back to IndicatorUtil.computeStdDev.
	 */
	double[] lastStdDev;
	/**
	 * Band values from the last pass; only their tail is refreshed.
	 */
	double[] lastRes;
	BollingerBandsIndicator bollingerBandsIndicator;

	public BollingerBandsDataSet(MovingAverageDataSet avg, double coeff, BollingerBandsIndicator bollingerBandsIndicator) {
		super(new IlvDataSet[] { avg }, false);
		setMaxDataSetCount(1);
		this.coeff = coeff;
		this.bollingerBandsIndicator = bollingerBandsIndicator;
		// The super constructor is told not to compute, so the values are marked stale only here,
		// after coeff and the indicator are set.
		updateIndicatorData();
	}

	protected String getIndicatorName() {
		if (getDataSetCount() == 0)
			return null;
		MovingAverageDataSet avgDataSet = (MovingAverageDataSet) getDataSet(0);
		// Example: period 20 and coeff 2 give "Bollinger Bands (20,2.0)".
		return "Bollinger Bands (" + avgDataSet.getPeriod() + "," + coeff + ")";
	}

	/**
	 * Incremental like BandWidthDataSet: the cached values are kept and the tail recomputed from
	 * the last stored index.
	 */
	protected double[] computeIndicatorData() {
		// nothing to compute once the indicator has been detached from its chart
		if (bollingerBandsIndicator != null && bollingerBandsIndicator.getChart() == null)
			return null;
		if (getDataSetCount() == 0)
			return null;
		MovingAverageDataSet avgDataSet = (MovingAverageDataSet) getDataSet(0);
		if (avgDataSet.getDataCount() == 0)
			return null;
		// The deviation is taken over the average's own input, the prices.
		IlvDataSet dataSet = avgDataSet.getDataSet(0);
		if (dataSet == null)
			return null;
		IndicatorData data = IndicatorData.get(dataSet);
		if (data == null)
			return null;
		lastStdDev = IndicatorUtil.computeStdDev(data, avgDataSet.getPeriod(), lastStdDev, 1);

		int count = Math.min(lastStdDev.length, avgDataSet.getDataCount());
		int i = 0;
		// A first pass, or a series that has become shorter, starts over from index 0.
		if (lastRes == null || lastRes.length > count)
			lastRes = new double[count];
		else {
			// The last stored point is recomputed because a new tick can change it: with 100
			// cached values and count 102, 100 are copied and indexes 99 to 101 recomputed.
			i = Math.max(0, lastRes.length - 1);
			if (lastRes.length < count) {
				double res[] = new double[count];
				System.arraycopy(lastRes, 0, res, 0, lastRes.length);
				lastRes = res;
			}
		}
		double uv = getUndefValue().doubleValue();
		for (; i < count; i++) {
			double v = avgDataSet.getYData(i);
			// An undefined average or deviation gives an undefined point. For example, average
			// 100, deviation 5 and coeff 2 give 110 (and 90 for coeff -2).
			if (v == uv || lastStdDev[i] == uv)
				lastRes[i] = uv;
			else
				lastRes[i] = v + coeff * lastStdDev[i];
		}
		// A copy is returned so the next incremental pass does not change values already handed
		// out.
		return (double[]) lastRes.clone();
	}
}
