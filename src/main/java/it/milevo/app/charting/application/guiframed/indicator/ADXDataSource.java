/*
 * Holds the three ADX series (DI-, ADX, DI+) over the same high, low and close data, along with
 * one ADXData object they share for intermediate results. Each setPriceDataSet cleans the previous
 * sets and replaces the shared state before it builds new sets. A change to the moving-average
 * choice reaches the data only through the sets built at the next setPriceDataSet.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvAbstractDataSource;
import ilog.views.chart.data.IlvDataSet;

public class ADXDataSource extends IlvAbstractDataSource {

	int period;

	double highDataSetLength = 0.0d;
	double lastHighDataSetValue = 0.0d;
	double lastLowDataSetValue = 0.0d;
	double lastCloseDataSetValue = 0.0d;

	double[] diMinus;
	double[] diPlus;
	double[] adx;

	private ADXData adxData = new ADXData();

	/**
	 * Stored only; sets that already exist keep the value they were built with.
	 */
	int movingAverageSelected = 1;

	ADXDataSet adxDataSetDiMinus;
	ADXDataSet adxDataSetAdx;
	ADXDataSet adxDataSetDiPlus;

	ADXIndicator adxIndicator;

	public ADXDataSource(int period, int movingAverageSelected, ADXIndicator adxIndicator) {
		this.period = period;

		this.movingAverageSelected = movingAverageSelected;
		this.adxIndicator = adxIndicator;
	}

	public void setMovingAverageSelected(int movingAverageSelected) {
		this.movingAverageSelected = movingAverageSelected;

	}

	public int getMovingAverageSelected() {
		return movingAverageSelected;
	}

	/**
	 * If any of the three inputs is null, the source is left with no data sets.
	 */
	public void setPriceDataSet(IlvDataSet highDataSet, IlvDataSet lowDataSet, IlvDataSet closeDataSet) {
		IlvDataSet[] dataSets = null;
		cleanAdxData();
		if ((highDataSet != null) && (lowDataSet != null) && (closeDataSet != null)) {

			// The list order is DI-, ADX, DI+, while the type codes are 1, 2, 0, so a list index
			// is not the same as a type.
			adxDataSetDiMinus = new ADXDataSet(highDataSet, lowDataSet, closeDataSet, period, 1, this, movingAverageSelected, adxIndicator);
			adxDataSetAdx = new ADXDataSet(highDataSet, lowDataSet, closeDataSet, period, 2, this, movingAverageSelected, adxIndicator);
			adxDataSetDiPlus = new ADXDataSet(highDataSet, lowDataSet, closeDataSet, period, 0, this, movingAverageSelected, adxIndicator);
			dataSets = new IlvDataSet[] { adxDataSetDiMinus, adxDataSetAdx, adxDataSetDiPlus };

		}
		getDataSetList().setDataSets(dataSets);
	}

	protected ADXData getAdxData() {
		return adxData;
	}

	/**
	 * The old sets are cleaned first and a fresh ADXData follows, so new sets never start from
	 * intermediate results left by earlier data.
	 */
	protected void cleanAdxData() {
		if (adxDataSetDiMinus != null)
			adxDataSetDiMinus.clean();
		if (adxDataSetDiPlus != null)
			adxDataSetDiPlus.clean();
		if (adxDataSetAdx != null)
			adxDataSetAdx.clean();

		adxData = new ADXData();
	}

}
