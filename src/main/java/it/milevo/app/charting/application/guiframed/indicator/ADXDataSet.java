/*
 * Provides one of the three ADX output series over high, low and close, chosen by type. Its values
 * come from IndicatorUtil.computeADX, which receives the parent source and that source's shared
 * ADXData, so all three sibling sets use the same intermediate state.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

class ADXDataSet extends IndicatorDataSet {
	int period;
	/**
	 * Selects the series: 0 is DI+, 1 is DI-, 2 is ADX.
	 */
	int type; //0 diPlus,1 diMinus,2 adx 
	ADXDataSource dataSourceParent;
	int movingAverageSelected;
	ADXIndicator adxIndicator;

	public ADXDataSet(IlvDataSet highDataSet, IlvDataSet lowDataSet, IlvDataSet closeDataSet, int period, int type, ADXDataSource dataSourceParent, int movingAverageSelected, ADXIndicator adxIndicator) {
		super(new IlvDataSet[] { highDataSet, lowDataSet, closeDataSet }, false);
		this.dataSourceParent = dataSourceParent;
		this.period = period;
		this.type = type;
		setMaxDataSetCount(3);
		// Runs while movingAverageSelected and adxIndicator still hold their defaults (0 and
		// null), because both are assigned after this call.
		updateIndicatorData();
		this.movingAverageSelected = movingAverageSelected;
		this.adxIndicator = adxIndicator;
	}

	/**
	 * Drops the parent and the input sets; after this, getLastAdxData returns null.
	 */
	protected void clean() {
		dataSourceParent = null;
		setDataSets(null);
	}

	public ADXData getLastAdxData() {
		if (dataSourceParent != null) {
			return dataSourceParent.getAdxData();
		}
		return null;
	}

	protected String getIndicatorName() {
		if (getDataSetCount() == 0)
			return null;
		return " ADX (" + period + ")";
	}

	public void setMovingAverageSelected(int movingAverageSelected) {
		this.movingAverageSelected = movingAverageSelected;
	}

	public int getMovingAverageSelected() {
		return movingAverageSelected;
	}

	protected double[] computeIndicatorData() {
		// No values are produced while the owning indicator is not on a chart.
		if (adxIndicator != null && adxIndicator.getChart() == null) {
			return null;
		}
		if (getDataSetCount() == 0) { //no data sets
			return null;
		}
		// Input indices 0, 1 and 2 are high, low and close, in the order the constructor passed
		// them.
		return IndicatorUtil.computeADX(IndicatorData.get(getDataSet(0)), IndicatorData.get(getDataSet(1)), IndicatorData.get(getDataSet(2)), period, type, dataSourceParent, dataSourceParent
				.getAdxData(), movingAverageSelected);
	}
}
