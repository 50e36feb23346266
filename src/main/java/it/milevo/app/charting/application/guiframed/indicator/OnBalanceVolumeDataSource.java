/*
 * Chart data source wrapping a single OnBalanceVolumeDataSet built from the price data handed to
 * setPriceDataSet, and exposing that set's cached totals.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvAbstractDataSource;
import ilog.views.chart.data.IlvDataSet;

import it.milevo.app.charting.application.guiframed.StockDataFramed;

class OnBalanceVolumeDataSource extends IlvAbstractDataSource {
	IlvChart chart;
	OnBalanceVolumeDataSet onBalanceVolumeDataSet;
	OnBalanceVolumeIndicator onBalanceVolumeIndicator;
	public OnBalanceVolumeDataSource(IlvChart chart, OnBalanceVolumeIndicator onBalanceVolumeIndicator) {
		this.chart = chart;
		this.onBalanceVolumeIndicator = onBalanceVolumeIndicator;
	}

	public double[] getLastResDouble()
	{
		// Throws NullPointerException until setPriceDataSet has been called with a non-null
		// stockDS, since the data set is created only there.
		return this.onBalanceVolumeDataSet.getLastResDouble();
	}
	
	public void setPriceDataSet(StockDataFramed stockDS, IlvChart chart, IlvStyle style) {
		IlvDataSet dataSets[] = null;
		if (stockDS != null) {
			onBalanceVolumeDataSet = new OnBalanceVolumeDataSet(stockDS,onBalanceVolumeIndicator);
			dataSets = new IlvDataSet[] {onBalanceVolumeDataSet};
		}
		// For a null stockDS the list is set with null while the old onBalanceVolumeDataSet field
		// is kept.
		getDataSetList().setDataSets(dataSets);
	}
}
