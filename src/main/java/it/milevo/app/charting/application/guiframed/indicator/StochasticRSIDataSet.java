package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.DataSetContentsEvent;

/**
 * A dataset that computes a Stochastic RSI indicator of the values located in
 * an underlying data set.
 * 
 * @see StochasticRSIIndicator
 */
class StochasticRSIDataSet extends IndicatorDataSet {

	/**
	 * State passed to every Stochastic RSI computation; clear() empties it but keeps the object.
	 */
	StochasticRSIData lastRes = new StochasticRSIData(null, null);

	int movingAverageSelected=1;
	
	StochasticRSIIndicator stochasticRsiIndicator;
	
	int rsiPeriod= 14;
	int stkPeriod= 5;
	
	/**
	 * Creates a new stochastic RSI indicator data set with no input data
	 * set.
	 * 
	 * @param periodRSI
	 *            The size of the period used to compute the RSI.
	 * @param stkPeriod
	 *            The size of the period used to compute the stochastic
	 *            indicator.
	 * @throws IllegalArgumentException
	 *             If a period is not strictly positive.
	 */
	public StochasticRSIDataSet(int periodRSI,int stkPeriod,  StochasticRSIIndicator stochasticRSIIndicator) {
		// The period setters recompute while stochasticRsiIndicator is still null, so the chart
		// check in computeIndicatorData does not apply yet.
		this(null,periodRSI, stkPeriod);
		this.stochasticRsiIndicator = stochasticRSIIndicator;
	}

	/**
	 * Creates a new indicator data set for the specified data set.
	 * 
	 * @param dataSet
	 *            The input data set.
	 * @param periodRSI
	 *            The size of the period used to compute the RSI.
	 * @param stkPeriod
	 *            The size of the period used to compute the stochastic
	 *            indicator.
	 * @throws IllegalArgumentException
	 *             If a period is not strictly positive.
	 */
	public StochasticRSIDataSet(IlvDataSet dataSet,int periodRSI,int stkPeriod) {
		// A null input gives a null array rather than an array holding null.
		super(dataSet == null ? null
				: new IlvDataSet[] { dataSet }, false);
		// Each setter recomputes and fires a contents event, so construction does both twice.
		setRSIPeriod(periodRSI);
		setStkPeriod(stkPeriod);
		
		// Only one input data set is accepted.
		setMaxDataSetCount(1);
	}

	
	/**
	 * Sets the RSI period of the indicator.
	 * 
	 * @param period
	 *            The period value.
	 * @throws IllegalArgumentException
	 *             If <code>period</code> is not strictly positive.
	 * @see #getRsiPeriod
	 */
	public void setRSIPeriod(int period) {
		// Rejects zero and negatives, so rsiPeriod can only be 0 if a subclass changes it.
		if (period <= 0) {
			throw new IllegalArgumentException("Period must be strictly positive");
		}
		this.rsiPeriod = period;
		updateIndicatorData();
		fireDataSetContentsEvent(new DataSetContentsEvent(this));
	}

	/**
	 * Returns the RSI period of the indicator.
	 * 
	 * @see #setRSIPeriod
	 */
	public int getRsiPeriod() {
		return this.rsiPeriod;
	}


	/**
	 * Sets the stochastic period of the indicator.
	 * 
	 * @param period
	 *            The period value.
	 * @throws IllegalArgumentException
	 *             If <code>period</code> is not strictly positive.
	 * @see #getStkPeriod
	 */
	public void setStkPeriod(int period) {
		if (period <= 0) {
			throw new IllegalArgumentException("Period must be strictly positive");
		}
		this.stkPeriod = period;
		updateIndicatorData();
		fireDataSetContentsEvent(new DataSetContentsEvent(this));
	}

	/**
	 * Returns the stochastic period of the indicator.
	 * 
	 * @see #setStkPeriod
	 */
	public int getStkPeriod() {
		return this.stkPeriod;
	}

	
	/**
	 * Unlike the period setters, this neither recomputes nor fires an event; it applies at the
	 * next computation.
	 */
	public void setMovingAverageSelected(int movingAverageSelected) {
		this.movingAverageSelected = movingAverageSelected;
	}

	public int getMovingAverageSelected() {
		return movingAverageSelected;
	}
	
	
	public double[] getLastResDouble() {
		return lastRes.getLastRes();
	}

	public void clear() {
		lastRes.clear();
	}

	protected String getIndicatorName() {
		// Includes a leading space, e.g. " StochasticRSI(14,5)".
		return " StochasticRSI(" + getRsiPeriod() + "," + getStkPeriod() + ")";
	}

	
	/**
	 * Returns null when detached from a chart, when there is no input data set, or when it has no
	 * IndicatorData.
	 */
	protected double[] computeIndicatorData() {
		// Nothing to compute while the indicator is not attached to a chart
		if (stochasticRsiIndicator != null && stochasticRsiIndicator.getChart() == null)
			return null;

		if (getRsiPeriod() == 0 || getStkPeriod()==0 || getDataSetCount() == 0)
			return null;

		IndicatorData data = IndicatorData.get(getDataSet(0));

		if (data == null)
			return null;

		if (this.lastRes == null)
			this.lastRes = new StochasticRSIData(null, null);
		
		return IndicatorUtil.computeStochaisticRSI(data, getRsiPeriod(),
				getStkPeriod(),  this.lastRes,movingAverageSelected);
	}

}
