/*
 * Computes an Average True Range value from the high, low and close series. It hands cached
 * intermediate and SMA state to IndicatorUtil so that later calls can reuse earlier work. The
 * average type string must be SMA, EMA or WMA, or AvarageType throws IllegalArgumentException.
 */
package it.milevo.app.tradingsystem.historical.functions;

import it.milevo.app.charting.application.guiframed.indicator.ATRIntermediateData;
import it.milevo.app.charting.application.guiframed.indicator.IndicatorData;
import it.milevo.app.charting.application.guiframed.indicator.IndicatorUtil;
import it.milevo.app.charting.application.guiframed.indicator.SMAData;
import it.milevo.app.tradingsystem.historical.HistoricalInfo;

/**
 * This class is an implementation of the Average True Range Value
 */

public class ATRValue implements ComparableValue{
	private int period;
	private String averageType;
	
	//Used storing information necessary to recalcalute more efficiently
	private ATRIntermediateData lastAtrIntermediateData = new ATRIntermediateData(null);
	/**
	 * Seeded with no data and Double.MIN_VALUE; the same instance is passed on every call, so its
	 * state carries over.
	 */
	private SMAData lastSma=new SMAData(null, Double.MIN_VALUE);
		
	private int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public String getAverageType() {
		return averageType;
	}

	public void setAverageType(String averageType) {
		this.averageType = averageType;
	}

	/*
	 * @see it.milevo.app.tradingsystem.historical.functions.ComparableValue#getData()
	 */
	public double[] getData() {
		// Returns a new empty array every time, because the computed series is not kept.
		return new double[]{};
	}
	
	public double computeValue(HistoricalInfo info, long time, double price,
			long volume)throws InvalidValueException {
		
		IndicatorData high = IndicatorData.get(info.getDs().getHighDataSet());
		IndicatorData low = IndicatorData.get(info.getDs().getLowDataSet());
		IndicatorData close = IndicatorData.get(info.getDs().getCloseDataSet());
		
		// All three series must hold the same number of points, otherwise the call fails with
		// InvalidValueException before any computation.
		if (!(high.dataCount==low.dataCount && low.dataCount==close.dataCount)){
			throw new InvalidValueException("ATRValue: invalid internal data ");
		}
		
		double [] values = IndicatorUtil.computeAvarageTrueRange(high, low, close, getPeriod(), 
				          lastAtrIntermediateData, lastSma, AvarageType.getAvarageType(getAverageType()));
		return values[values.length-1];
	}

}
