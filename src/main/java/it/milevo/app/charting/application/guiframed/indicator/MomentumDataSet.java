package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

/**
 * Produces a Momentum data set from a data set of trade prices and a period.
 */
class MomentumDataSet extends PeriodDataSet {

	/**
	 * Cache of the last result. A lastClose of -1 marks an empty cache.
	 */
	double[] lastRes;
	double lastClose = -1.0d;
	MomentumIndicator momentumIndicator;

	public MomentumDataSet(int period, MomentumIndicator momentumIndicator) {
		this(null, period);
		this.momentumIndicator = momentumIndicator;
	}

	public MomentumDataSet(IlvDataSet dataSet, int period) {
		super(dataSet == null ? null : new IlvDataSet[] { dataSet }, period);
		setMaxDataSetCount(1);
	}

	/**
	 * @return the result of the last computation of the momentum if any,
	 *         null otherwise.
	 */
	public double[] getLastDouble() {
		return lastRes;
	}

	/**
	 * Empties the cache so the next computation starts fresh.
	 */
	protected void refresh() {
		lastRes = null;
		lastClose = -1.0;
	}

	protected String getIndicatorName() {
		return " Momentum(" + getPeriod() + ")";
	}

	protected double[] computeIndicatorData() {
		// Period 0 or no input gives no data.
		if (getPeriod() == 0 || getDataSetCount() == 0) {
			return null;
		}

		IndicatorData data = IndicatorData.get(getDataSet(0));
		if (data == null) {
			return null;
		}

		// reuse the cached result while size and last close are unchanged
		if (lastRes != null && lastRes.length == data.dataCount && lastClose == data.data[data.dataCount - 1]) {
			// Cache hits return a copy. A fresh result below is returned as the cached array
			// itself.
			return (double[]) lastRes.clone();
		}

		lastClose = data.data[data.dataCount - 1];

		return lastRes = IndicatorUtil.computeMomentum(data, getPeriod(), lastRes);

	}

}
