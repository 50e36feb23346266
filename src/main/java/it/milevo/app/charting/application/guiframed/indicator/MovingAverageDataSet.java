/*
 * Computes one moving average of a single input series and keeps its last result so later
 * computations can resume from it. computeIndicatorData picks the average by avgType and passes
 * the kept state to IndicatorUtil: SMAData for SMA, the previous array for EMA and WMA. It stores
 * the new result and returns a copy. The kept state is dropped when the period changes, when the
 * series shrinks and when the type changes.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.DataSetContentsEvent;

/**
 * Moving average of one input series over the period: avgType 1 (SMA), 2 (EMA) or 3 (WMA), as
 * IndicatorUtil computes them. Any other type computes no average. The last result is kept and
 * resumed at the next computation; clearLastSma drops it.
 */
class MovingAverageDataSet extends PeriodDataSet {

	int avgType;
	/**
	 * Resume state for SMA only; EMA and WMA resume from lastRes instead.
	 */
	SMAData lastSma = new SMAData(null, Double.MIN_VALUE);
	double[] lastRes;
	/**
	 * The period of the kept result.
	 */
	int lastPeriod;

	public MovingAverageDataSet(int avgType, int period) {
		this(null, avgType, period);
	}

	public MovingAverageDataSet(IlvDataSet dataSet, int avgType, int period) {
		// A null input builds the set with no inputs.
		super(dataSet == null ? null : new IlvDataSet[] { dataSet }, period);
		setMaxDataSetCount(1);
		this.avgType = avgType;
	}

	public int getAvgType() {
		return avgType;
	}

	/**
	 * Changes the average type and computes again from the start of the series.
	 */
	public void setAvgType(int avgType) {
		this.avgType = avgType;
		clearLastSma();
		updateIndicatorData();
		fireDataSetContentsEvent(new DataSetContentsEvent(this));
	}

	/**
	 * Drops the kept result, so the next computation covers the whole series.
	 */
	public void clearLastSma() {
		lastSma = new SMAData(null, Double.MIN_VALUE);
		lastRes = null;
	}

	/**
	 * The values of the last computation, one for each input point, or null.
	 */
	public double[] getLastDouble() {
		// Returns the kept array itself, so writing into it changes what the next computation
		// resumes from.
		return lastRes;
	}

	protected String getIndicatorName() {
		switch (avgType) {
		case IndicatorUtil.SMA:
			return " SMA(" + getPeriod() + ")";
		case IndicatorUtil.EMA:
			return " EMA(" + getPeriod() + ")";
		case IndicatorUtil.WMA:
			return " WMA(" + getPeriod() + ")";
		default:
			// An unknown type has no name, matching computeIndicatorData, which computes nothing
			// for it.
			return null;
		}
	}

	protected double[] computeIndicatorData() {
		if (getPeriod() == 0 || getDataSetCount() == 0) {
			return null;
		}
		IndicatorData data = IndicatorData.get(getDataSet(0));
		if (data == null) {
			return null;
		}
		// The kept result can only be resumed over the same period and a series that did not
		// shrink.
		if (lastPeriod != getPeriod()
				|| (lastRes != null && lastRes.length > data.dataCount)) {
			// lastPeriod starts at 0, and a zero period returns earlier, so the first real
			// computation always lands here and records its period.
			clearLastSma();
			lastPeriod = getPeriod();
		}
		switch (avgType) {
		case IndicatorUtil.SMA:
			lastRes = IndicatorUtil.computeSMA(data, getPeriod(), lastSma);
			break;
		case IndicatorUtil.EMA:
			lastRes = IndicatorUtil.computeEMA(data, getPeriod(), lastRes);
			break;
		case IndicatorUtil.WMA:
			lastRes = IndicatorUtil.computeWMA(data, getPeriod(), lastRes);
			break;
		default:
			return null;
		}
		// A copy goes out, so the chart never holds the array kept for resuming.
		return lastRes == null ? null : (double[]) lastRes.clone();
	}
}
