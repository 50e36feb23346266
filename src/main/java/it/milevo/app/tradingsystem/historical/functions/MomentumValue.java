/*
 * Returns the latest value of IndicatorUtil.computeMomentum over the close series. The series is
 * cached in lastRes and is recomputed only when needed; getData returns that cached array.
 */
package it.milevo.app.tradingsystem.historical.functions;

import it.milevo.app.charting.application.guiframed.indicator.IndicatorData;
import it.milevo.app.charting.application.guiframed.indicator.IndicatorUtil;
import it.milevo.app.tradingsystem.historical.HistoricalInfo;

public class MomentumValue implements ComparableValue {
	private double[] lastRes;
	private double lastClose;
	private int period;
	public double computeValue(HistoricalInfo info,long date, double price, long volume) {
		IndicatorData data=IndicatorData.get(info.getDs().getCloseDataSet());

		// Recomputes when there is no cache, the bar count changed, or the last close moved, for
		// example when the current bar updates.
		if(lastRes==null || lastRes.length!=data.dataCount || lastClose!=data.data[data.dataCount-1]){
			lastClose=data.data[data.dataCount-1];
			lastRes=IndicatorUtil.computeMomentum(data,getPeriod(),lastRes);
		}

		return lastRes[lastRes.length-1];
	}

	public double[] getData(){
		return lastRes;
	}
	private int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

}
