/*
 * Computes an Average Directional Index value from the high, low and close series of
 * HistoricalInfo's data source, and keeps state between calls so that earlier work can be reused.
 * computeValue builds an ADXDataSource on its first call. It then passes that source and the
 * reused ADXData to IndicatorUtil.computeADX, and keeps the whole result array for getData.
 */
package it.milevo.app.tradingsystem.historical.functions;

import it.milevo.app.charting.application.guiframed.indicator.ADXData;
import it.milevo.app.charting.application.guiframed.indicator.ADXDataSource;
import it.milevo.app.charting.application.guiframed.indicator.IndicatorData;
import it.milevo.app.charting.application.guiframed.indicator.IndicatorUtil;
import it.milevo.app.tradingsystem.historical.HistoricalInfo;

/**
 * This class is a model of an Average Directional Index Value
 */

public class ADXValue implements ComparableValue{
	private int period;
	private String averageType;
    private int adxType;
	
	//Used storing information necessary to recalcalute more efficiently
	private ADXData lastAdxData = new ADXData();
	
	/**
	 * This object needs to store information to compute the indicator only one time
	 */
	private ADXDataSource adxDataSource;
	private double lastRes[];
	
	public String getAverageType() {
		return averageType;
	}
	public void setAverageType(String averageType) {
		this.averageType = averageType;
	}
	public double computeValue(HistoricalInfo info, long time, double price,
			long volume) {
		
		// Built only once, from the period and average type in place at the first call; setters
		// called later do not rebuild it.
		if (adxDataSource==null){
			adxDataSource = new ADXDataSource(getPeriod(), AvarageType.getAvarageType(getAverageType()), null);
		}
		
		lastRes = IndicatorUtil.computeADX(IndicatorData.get(info.getDs().getHighDataSet()), IndicatorData
		           .get(info.getDs().getLowDataSet()), IndicatorData.get(info.getDs().getCloseDataSet()), getPeriod(),
		           getAdxType(), adxDataSource, lastAdxData, AvarageType.getAvarageType(getAverageType()));
		
		// The latest ADX is the last element, so an empty result array would throw here.
		return lastRes[lastRes.length-1];
	}
	public double[] getData() {
		return lastRes;
	}
	private int getPeriod() {
		return period;
	}
	public void setPeriod(int period) {
		this.period = period;
	}
	public int getAdxType() {
		return adxType;
	}
	public void setAdxType(int adxType) {
		this.adxType = adxType;
	}
}
