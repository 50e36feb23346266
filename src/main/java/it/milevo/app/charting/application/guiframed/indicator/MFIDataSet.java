/*
 * Computes the MFI series over a period from four source series, read as close, high, low and
 * volume from data sets 0 to 3. computeIndicatorData wraps each through IndicatorData.get and
 * hands them, with the period and the shared MFIData holder, to IndicatorUtil.computeMFI. clear
 * empties that holder.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

class MFIDataSet extends PeriodDataSet {

	MFIData lastRes = new MFIData(null);
	MFIIndicator mfiIndicator;

	/**
	 * Starts with no source data sets; until they are added, computeIndicatorData returns null.
	 */
	public MFIDataSet(int period,MFIIndicator mfiIndicator) {
		this(null, period);
		this.mfiIndicator = mfiIndicator;
	}

	public MFIDataSet(IlvDataSet dataSet, int period) {
		super(dataSet == null ? null : new IlvDataSet[] { dataSet }, period);
		// Caps the source count at four, matching the indices read in computeIndicatorData.
		setMaxDataSetCount(4);
	}

	public void clear() {
		lastRes.clear();
	}

	public double[] getLastResDouble() {
		return lastRes.getLastRes();
	}

	protected String getIndicatorName() {
		return " MFI(" + getPeriod() + ")";
	}

	protected double[] computeIndicatorData() {
		// A zero period or no sources yields null rather than a series.
		if (getPeriod() == 0) {
			return null;
		}
		if (this.getDataSetCount() == 0) {
			return null;
		}

		IndicatorData closeData = IndicatorData.get(getDataSet(0));
		IndicatorData highData = IndicatorData.get(getDataSet(1));
		IndicatorData lowData = IndicatorData.get(getDataSet(2));
		IndicatorData volumeData = IndicatorData.get(getDataSet(3));
		// If any of the four series has no IndicatorData, no result is computed.
		if (closeData == null || highData == null || lowData == null
				|| volumeData == null) {
			return null;
		}

		return IndicatorUtil.computeMFI(closeData, highData, lowData,
				volumeData, getPeriod(), lastRes);

	}


}
