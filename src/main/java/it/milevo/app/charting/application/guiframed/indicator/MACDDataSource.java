/*
 * Computes the MACD lines from one price series and publishes them as the data sets of a chart
 * data source. setPriceDataSet builds a chain of three inner sets: the MACD line reads the prices,
 * the signal reads the MACD line, and the divergence reads both. Each set recomputes from the one
 * before it. The inner classes read the outer period, divergence and average-type fields at each
 * computation. The MACD line resumes from lastOSCRes, which clear() resets and which is also reset
 * when the series shrinks.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvAbstractDataSource;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSetProperty;

/**
 * MACD over a price series: MACD = fast average - slow average of the prices, signal = average of
 * the MACD over signalPeriod, divergence = MACD - signal. The averages are of the selected type
 * (1 SMA, 2 EMA, 3 WMA). With divergence the data sets are 0 divergence, 1 MACD, 2 signal;
 * without it 0 MACD, 1 signal. The public fields are read when setPriceDataSet builds the sets.
 */
class MACDDataSource extends IlvAbstractDataSource {
	public int fastPeriod;
	public int slowPeriod;
	public int signalPeriod;
	public boolean divergence;
	/**
	 * Category given to the data sets built (the candle property of the chart), or null.
	 */
	public Double candleProperty;

	/**
	 * Average type shared by the MACD line and the signal. The setter does not recompute anything,
	 * so a new value takes effect when the sets next compute.
	 */
	int movingAverageSelected = IndicatorUtil.EMA;

	/**
	 * Kept between computations of the MACD line and passed to computeOscillator each time, so the
	 * line continues from its previous result.
	 */
	OSCData lastOSCRes = new OSCData(null);

	public MACDDataSource(int fastPeriod, int slowPeriod, int signalPeriod, boolean divergence) {
		this.fastPeriod = fastPeriod;
		this.slowPeriod = slowPeriod;
		this.signalPeriod = signalPeriod;
		this.divergence = divergence;
	}

	public void setMovingAverageSelected(int movingAverageSelected) {
		this.movingAverageSelected = movingAverageSelected;
	}

	public int getMovingAverageSelected() {
		return movingAverageSelected;
	}

	/**
	 * Drops the kept MACD results, so the next sets compute from the start of the series.
	 */
	public void clear() {
		lastOSCRes = new OSCData(null);
	}

	/**
	 * Builds new MACD, signal and (with divergence) divergence sets over the prices. A null price
	 * data set empties the list.
	 */
	public void setPriceDataSet(IlvDataSet priceDataSet) {
		IlvDataSet[] dataSets = null;
		if (priceDataSet != null) {
			// Each set computes in its own constructor, so the MACD line must exist before the
			// signal that reads it, and the divergence comes last.
			MACDLineDataSet macd = new MACDLineDataSet(priceDataSet);
			SignalDataSet signal = new SignalDataSet(macd);
			if (divergence) {
				dataSets = new IlvDataSet[] { new DivergenceDataSet(macd, signal), macd, signal };
			} else {
				dataSets = new IlvDataSet[] { macd, signal };
			}
			if (candleProperty != null) {
				for (int i = 0; i < dataSets.length; i++) {
					IlvDataSetProperty.setCategory(dataSets[i], candleProperty);
				}
			}
		}
		getDataSetList().setDataSets(dataSets);
	}

	/**
	 * Average of type avgType over values, or null when the period does not fit. Points where
	 * values is undefined stay undefined.
	 */
	static double[] average(double[] values, int period, int avgType) {
		IndicatorData data = new IndicatorData(values, 0, values.length);
		double[] res;
		// Any type other than SMA or WMA falls back to EMA, whether it is 2 or an unknown value
		// such as 7.
		if (avgType == IndicatorUtil.SMA) {
			res = IndicatorUtil.computeSMA(data, period);
		} else if (avgType == IndicatorUtil.WMA) {
			res = IndicatorUtil.computeWMA(data, period);
		} else {
			res = IndicatorUtil.computeEMA(data, period);
		}
		// Wherever the input is undefined, the output is forced to undefined whatever the average
		// produced there. So a MACD point that is undefined also leaves the signal undefined at
		// that point.
		if (res != null) {
			double uv = IndicatorUtil.UNDEF_VALUE.doubleValue();
			for (int i = 0; i < res.length; i++) {
				if (values[i] == uv) {
					res[i] = uv;
				}
			}
		}
		return res;
	}

	/** Fast average minus slow average of the prices. */
	class MACDLineDataSet extends IndicatorDataSet {
		MACDLineDataSet(IlvDataSet priceDataSet) {
			super(new IlvDataSet[] { priceDataSet }, false);
			setMaxDataSetCount(1);
			setName("MACD");
			updateIndicatorData();
		}

		protected double[] computeIndicatorData() {
			// A zero or negative period gives no line rather than an error.
			if (getDataSetCount() == 0 || fastPeriod <= 0 || slowPeriod <= 0) {
				return null;
			}
			IndicatorData data = IndicatorData.get(getDataSet(0));
			if (data == null) {
				return null;
			}
			double[] last = lastOSCRes.getLastRes();
			// A kept result longer than the current series means the series shrank, so resuming
			// would run past its end. The MACD is then computed from the start.
			if (last != null && last.length > data.dataCount) {
				clear();
			}
			double[] res = IndicatorUtil.computeOscillator(data, fastPeriod, slowPeriod, movingAverageSelected, lastOSCRes);
			// A copy is returned, so the chart never holds the array that computeOscillator
			// returned.
			return res == null ? null : (double[]) res.clone();
		}
	}

	/** Average of the MACD over signalPeriod. */
	class SignalDataSet extends IndicatorDataSet {
		SignalDataSet(MACDLineDataSet macd) {
			super(new IlvDataSet[] { macd }, false);
			setMaxDataSetCount(1);
			setName("Signal");
			updateIndicatorData();
		}

		protected double[] computeIndicatorData() {
			if (getDataSetCount() == 0 || signalPeriod <= 0) {
				return null;
			}
			IndicatorData macd = IndicatorData.get(getDataSet(0));
			if (macd == null) {
				return null;
			}
			// The signal keeps no state and is averaged over the whole MACD series on every
			// computation.
			return average(macd.data, signalPeriod, movingAverageSelected);
		}
	}

	/** MACD minus signal. */
	class DivergenceDataSet extends IndicatorDataSet {
		DivergenceDataSet(MACDLineDataSet macd, SignalDataSet signal) {
			super(new IlvDataSet[] { macd, signal }, false);
			setMaxDataSetCount(2);
			setName("Divergence");
			updateIndicatorData();
		}

		protected double[] computeIndicatorData() {
			if (getDataSetCount() != 2) {
				return null;
			}
			IndicatorData macd = IndicatorData.get(getDataSet(0));
			IndicatorData signal = IndicatorData.get(getDataSet(1));
			if (macd == null || signal == null) {
				return null;
			}
			// The two inputs may differ in length, so only their common prefix is computed. For
			// example, MACD 1.5 and signal 1.2 give 0.3, and an undefined value in either input
			// stays undefined.
			int count = Math.min(macd.dataCount, signal.dataCount);
			double uv = getUndefValue().doubleValue();
			double[] res = new double[count];
			for (int i = 0; i < count; i++) {
				if (macd.data[i] == uv || signal.data[i] == uv) {
					res[i] = uv;
				} else {
					res[i] = macd.data[i] - signal.data[i];
				}
			}
			return res;
		}
	}
}
