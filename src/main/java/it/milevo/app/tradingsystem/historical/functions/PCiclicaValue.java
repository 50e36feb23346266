/*
 * Computes a series from the close data through IndicatorUtil.computePCiclica, using two periods
 * and an average type looked up from the averageType string by AvarageType.getAvarageType. The
 * previous result array and two SMAData holders go back into every call, so state carries over
 * between calls on the same instance. Returns the last element; getData returns the whole array.
 */
package it.milevo.app.tradingsystem.historical.functions;

import it.milevo.app.charting.application.guiframed.indicator.IndicatorData;
import it.milevo.app.charting.application.guiframed.indicator.IndicatorUtil;
import it.milevo.app.charting.application.guiframed.indicator.SMAData;
import it.milevo.app.tradingsystem.historical.HistoricalInfo;

public class PCiclicaValue implements ComparableValue {
	private double[] lastRes;
	/**
	 * The two holders are made once and passed to every computePCiclica call, so any averaging
	 * state kept in them persists for this instance.
	 */
	private SMAData lastSma1= new SMAData(null,Double.MIN_VALUE);
	private SMAData lastSma2= new SMAData(null,Double.MIN_VALUE);


	private String averageType;
	private int periodSMA1;
	private int periodSMA2;

	/**
	 * @return the averageType
	 */
	public String getAverageType() {
		return averageType;
	}

	/**
	 * @param averageType the averageType to set
	 */
	public void setAverageType(String averageType) {
		this.averageType = averageType;
	}

	/**
	 * @return the periodSMA1
	 */
	public int getPeriodSMA1() {
		return periodSMA1;
	}
	/**
	 * @param periodSMA1 the periodSMA1 to set
	 */
	public void setPeriodSMA1(int periodSMA1) {
		this.periodSMA1 = periodSMA1;
	}
	/**
	 * @return the periodSMA2
	 */
	public int getPeriodSMA2() {
		return periodSMA2;
	}
	/**
	 * @param periodSMA2 the periodSMA2 to set
	 */
	public void setPeriodSMA2(int periodSMA2) {
		this.periodSMA2 = periodSMA2;
	}

	public double computeValue(HistoricalInfo info,long date, double price, long volume) throws InvalidValueException {
		IndicatorData closeDataSet= IndicatorData.get(info.getDs().getCloseDataSet());

		// Thrown when IndicatorData.get gives no data for the close series.
		if(closeDataSet==null){
			throw new InvalidValueException("Null close dataset in PCiclica function");
		}

		// The cached array is passed in and replaced by the array returned.
		lastRes= IndicatorUtil.computePCiclica(
				closeDataSet,
				periodSMA1,
				periodSMA2,
				lastRes,lastSma1,lastSma2,
				AvarageType.getAvarageType(getAverageType())
		);
		return lastRes[lastRes.length-1];
	}
	public double[] getData(){
		return lastRes;
	}

}
