/*
 * Builds the two price-channel lines from a high series and a low series and publishes them as the
 * data sets of a chart data source, Down before Up. Both lines get the same period and the same
 * indicator.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvAbstractDataSource;
import ilog.views.chart.data.IlvDataSet;

/**
 * Price channel: data set 0 is the lowest low (Down line) and data set 1 the highest high (Up
 * line) over the period. The period is read when setHighLowDataSets builds the sets.
 */
class PriceChannelDataSource extends IlvAbstractDataSource {
	public int period;
	PriceChannelIndicator priceChannelIndicator;

	public PriceChannelDataSource(int period, PriceChannelIndicator priceChannelIndicator) {
		this.period = period;
		this.priceChannelIndicator = priceChannelIndicator;
	}

	/**
	 * Null clears the data set list. Otherwise exactly two sets in high, low order are required;
	 * the Down and Up sets are rebuilt on every call.
	 */
	public void setHighLowDataSets(IlvDataSet[] dataSets) {
		if (dataSets == null) {
			getDataSetList().setDataSets((IlvDataSet[]) null);
			return;
		}
		if (dataSets.length != 2)
			throw new IllegalArgumentException("PriceChannelDataSource needs 2 data sets");
		// Inputs arrive high first, so Down reads index 1 and Up reads index 0, while the output
		// order is the reverse.
		IlvDataSet down = new LowDataSet(dataSets[1], period, priceChannelIndicator);
		IlvDataSet up = new HighDataSet(dataSets[0], period, priceChannelIndicator);
		getDataSetList().setDataSets(new IlvDataSet[] { down, up });
	}
}
