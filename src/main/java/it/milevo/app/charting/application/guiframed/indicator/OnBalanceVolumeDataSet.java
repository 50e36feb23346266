/*
 * Computes on-balance volume from the close and volume series of a StockDataFramed, caching totals
 * in lastRes so later calls extend them. Each total adds the bar's volume to the previous one when
 * the close rises, subtracts it when the close falls, else repeats it; the first is 0.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

import it.milevo.app.charting.application.guiframed.StockDataFramed;

/**
 * Indicator based on the volume and price data set.
 */
class OnBalanceVolumeDataSet extends IndicatorDataSet {
	StockDataFramed stockDS;
	int type;
	double lastRes[];

	OnBalanceVolumeIndicator onBalanceVolumeIndicator;
	public OnBalanceVolumeDataSet(StockDataFramed stockDS,OnBalanceVolumeIndicator onBalanceVolumeIndicator) {
		// Only the close series is registered as a source data set; volume is read straight from
		// stockDS during computation.
		super(new IlvDataSet[] {stockDS.getCloseDataSet()});
		setMaxDataSetCount(1);
		this.stockDS = stockDS;
		this.onBalanceVolumeIndicator = onBalanceVolumeIndicator;
		updateIndicatorData();
	}

	protected String getIndicatorName() {
		if (getDataSetCount() == 0) {
			return null;
		}
		return " OBV";
	}

	public double[] getLastResDouble()
	{
		return this.lastRes;
	}
	
	protected double[] computeIndicatorData() {
		if (onBalanceVolumeIndicator != null && onBalanceVolumeIndicator.getChart() == null)
			return null;
		
			if (getDataSetCount() == 0 || stockDS == null) {
				return null;
			}

			IlvDataSet volumeDataSet = stockDS.getVolumeDataSet();
			IlvDataSet closeDataSet = stockDS.getCloseDataSet();
			int count = closeDataSet.getDataCount();
			if (count == 0) {
				return null;
			}
			if (volumeDataSet.getDataCount() == 0) {
				return null;
			}
			
			// Resume from the last computed value when results already exist
			int startIndex = 1;
			if (lastRes == null) {
				lastRes = new double[count];
				lastRes[0] = 0;
			} else {
				// Starting one before the cached length recomputes the last stored total, then
				// fills indices added since; the copy below keeps earlier totals when the series
				// grows.
				startIndex = lastRes.length-1;
				if (lastRes.length < count) {
					double res[] = new double[count];
					for (int i=0; i<lastRes.length; i++)
						res[i] = lastRes[i];
					lastRes = res;
				}
			}
			
			
			
			// Example: closes 10, 12, 11, 11 with volumes 100, 200, 300, 400 give totals 0, 200,
			// -100, -100.
			for (int i=startIndex; i<count; i++) {
				if(closeDataSet.getYData(i) > closeDataSet.getYData(i-1))
					lastRes[i] = volumeDataSet.getYData(i) + lastRes[i-1];
				else if (closeDataSet.getYData(i) < closeDataSet.getYData(i-1))
					lastRes[i] = -volumeDataSet.getYData(i) + lastRes[i-1];
				else
					lastRes[i] = lastRes[i-1];
			}
			return lastRes;
		
	}
}
