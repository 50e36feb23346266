/*
 * Computes a Chande trendscore from the close series. It caches the last input, period and result,
 * so when the newest points are unchanged it returns the cached value without recomputing.
 */
package it.milevo.app.tradingsystem.historical.functions;

import it.milevo.app.charting.application.guiframed.indicator.IndicatorData;
import it.milevo.app.charting.application.guiframed.indicator.IndicatorUtil;
import it.milevo.app.tradingsystem.historical.HistoricalInfo;

/**
 * It's a class implementing the model of a Chande trendscore computed value.
 *
 */

public class ChandeTrendscoreValue implements ComparableValue{
	private int period;
	private IndicatorData lastData;
	private int lastPeriod;
	private double lastRes[];
	
	/*
	 * @see it.milevo.app.tradingsystem.historical.functions.ComparableValue#getData()
	 */
	public double[] getData() {
		// No series is exposed; a new empty array is returned.
		return new double[]{};
	}

	public double computeValue(HistoricalInfo info, long time, double price,
			long volume) {
		IndicatorData data = IndicatorData.get(info.getDs().getCloseDataSet());
		if (lastData!=null && 
				lastData.dataCount==data.dataCount &&
				lastPeriod == getPeriod() &&
				lastRes !=null){
			// the cached result is reused if the last period values did not change
			boolean noChangeFound = true;
			// Compares the newest period points: with period 3 and 100 points it checks indices
			// 99, 98 and 97, so period must not exceed the point count.
			for (int j=0; j<getPeriod(); j++){
				if (lastData.data[lastData.dataCount-1-j]!=data.data[lastData.dataCount-1-j]){
					noChangeFound = false;
				}
			}
			if (noChangeFound){
				return lastRes[lastRes.length-1];
			}
		}
		lastData=data;
		lastPeriod=getPeriod();
		// The previous result array is handed back to computeChandeTrendscore along with the new
		// data.
		lastRes = IndicatorUtil.computeChandeTrendscore(data, getPeriod(), lastRes);
		
		return lastRes[lastRes.length-1];
	}

	private int getPeriod() {
		return period;
	}

	public void setPeriod(int periodInSeconds) {
		this.period = periodInSeconds;
	}

}
