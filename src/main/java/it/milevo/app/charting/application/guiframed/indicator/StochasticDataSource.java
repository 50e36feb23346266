/*
 * Builds the stochastic %K and %D lines from high, low and close series as a chain of data sets:
 * the raw stochastic, an optional smoothing, then a further average. setHLCDataSets reads the
 * period fields once per call. The average sets read the enclosing movingAverageSelected at each
 * computation, so a type change applies the next time they compute.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvAbstractDataSource;
import ilog.views.chart.data.IlvDataSet;

/**
 * Stochastic oscillator over high, low and close: data set 0 is %K, the raw stochastic over
 * period1 smoothed over period2 when period2 is above 1; data set 1 is %D, %K smoothed over
 * period3. The averages are of the selected type (1 SMA, 2 EMA, 3 WMA). The periods are read
 * when setHLCDataSets builds the sets.
 */
class StochasticDataSource extends IlvAbstractDataSource {
	public int period1;
	public int period2;
	public int period3;
	int movingAverageSelected = IndicatorUtil.SMA;

	public StochasticDataSource(int period1, int period2, int period3) {
		this.period1 = period1;
		this.period2 = period2;
		this.period3 = period3;
	}

	public void setMovingAverageSelected(int movingAverageSelected) {
		this.movingAverageSelected = movingAverageSelected;
	}

	public int getMovingAverageSelected() {
		return movingAverageSelected;
	}

	/**
	 * Null clears the data set list. Otherwise exactly three sets in high, low, close order are
	 * required; %K and %D are rebuilt on every call.
	 */
	public void setHLCDataSets(IlvDataSet[] dataSets) {
		if (dataSets == null) {
			getDataSetList().setDataSets((IlvDataSet[]) null);
			return;
		}
		if (dataSets.length != 3)
			throw new IllegalArgumentException("StochasticDataSource needs 3 data sets");
		IlvDataSet k = new StochasticDataSet(dataSets, period1);
		// With period2 at 1 or less, %K is the raw stochastic. With period1 14 and period2 3, the
		// smoothed set is named "%K(14,3)".
		if (period2 > 1) {
			k = new AverageDataSet(k, period2, "%K(" + period1 + "," + period2 + ")");
		}
		// %D averages whichever %K was built, so with smoothing it is an average of an average.
		IlvDataSet d = new AverageDataSet(k, period3, "%D(" + period3 + ")");
		getDataSetList().setDataSets(new IlvDataSet[] { k, d });
	}

	/** Average of the selected type of one input over a period. */
	class AverageDataSet extends IndicatorDataSet {
		private final int period;

		AverageDataSet(IlvDataSet input, int period, String name) {
			super(new IlvDataSet[] { input }, false);
			setMaxDataSetCount(1);
			this.period = period;
			setName(name);
			updateIndicatorData();
		}

		protected double[] computeIndicatorData() {
			// A zero or negative period gives no line. Undefined inputs stay undefined through
			// MACDDataSource.average.
			if (period <= 0 || getDataSetCount() == 0) {
				return null;
			}
			IndicatorData data = IndicatorData.get(getDataSet(0));
			if (data == null) {
				return null;
			}
			return MACDDataSource.average(data.data, period, movingAverageSelected);
		}
	}
}
