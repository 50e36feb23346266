package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvAbstractDataSource;
import ilog.views.chart.data.IlvDataSet;

class PercBDataSource extends IlvAbstractDataSource {

	/**
	 * period and coeff are read only when setPriceDataSet rebuilds the chain; assigning them alone
	 * recomputes nothing.
	 */
	int period;
	double coeff;
	SMAData lastSma;
	PercBIndicator perecBIndicator;

	public PercBDataSource(int period, double coeff, PercBIndicator perecBIndicator ) {
		this.period = period;
		this.coeff = coeff;
		this.perecBIndicator = perecBIndicator;
	}

	/**
	 * Creates a new %b data source on the given price data set.
	 * 
	 * @param priceDataSet
	 *            the price data set.
	 * @param period
	 *            the period of the moving average.
	 * @param coeff
	 *            the standard deviation multiplier of the bands.
	 */
	public PercBDataSource(IlvDataSet priceDataSet, int period, double coeff ) {
		// This constructor has no owning indicator, so its data set never skips computation for a
		// missing chart.
		this(period, coeff, null);
		setPriceDataSet(priceDataSet);
	}

	/**
	 * A null price data set clears all data sets; otherwise the whole moving-average and %b chain
	 * is created anew.
	 */
	public void setPriceDataSet(IlvDataSet priceDataSet) {
		IlvDataSet[] dataSets = null;
		if (priceDataSet != null) {
			MovingAverageDataSet avg = new MovingAverageDataSet(priceDataSet, 1, period);
			dataSets = new IlvDataSet[] { new PercBDataSet(avg, coeff, perecBIndicator) };
		}
		getDataSetList().setDataSets(dataSets);
	}
}
