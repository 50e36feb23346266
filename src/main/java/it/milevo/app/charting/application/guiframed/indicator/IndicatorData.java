/*
 * Holds the y values of a data set in a plain array for the indicator computations, optionally
 * preceded by a header.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

/**
 * Array view of the y values of a data set, as read by the IndicatorUtil computations. data holds
 * headerLength leading values followed by dataCount values; a view taken from a data set has no
 * header.
 */
public class IndicatorData {
	public double[] data;
	/**
	 * Number of leading array slots before the first value.
	 */
	public int headerLength;
	/**
	 * Number of values after the header.
	 */
	public int dataCount;

	/**
	 * The array is kept as given, with no copy.
	 */
	public IndicatorData(double[] data, int headerLength, int dataCount) {
		this.data = data;
		this.headerLength = headerLength;
		this.dataCount = dataCount;
	}

	/**
	 * Replaces the array, keeping headerLength and dataCount.
	 */
	public void setData(double[] data) {
		this.data = data;
	}

	/**
	 * Copies the y values of dataSet. Returns null for a null or empty data set, so callers can
	 * always read data[dataCount - 1] of a non-null result.
	 */
	public static IndicatorData get(IlvDataSet dataSet) {
		if (dataSet == null) {
			return null;
		}
		int count = dataSet.getDataCount();
		if (count <= 0) {
			return null;
		}
		// Values are copied, so later changes to the data set do not show here.
		double[] values = new double[count];
		for (int i = 0; i < count; i++) {
			values[i] = dataSet.getYData(i);
		}
		return new IndicatorData(values, 0, count);
	}
}
