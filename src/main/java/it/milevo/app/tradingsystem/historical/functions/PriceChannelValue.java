/*
 * Returns the rolling highest high when type is UP or the rolling lowest low when type is DOWN.
 * These come from IndicatorUtil.computeHigh or computeLow with the configured period, and lastRes
 * is passed back in so the result can be reused. getData returns the latest array.
 */
package it.milevo.app.tradingsystem.historical.functions;

import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.indicator.IndicatorData;
import it.milevo.app.charting.application.guiframed.indicator.IndicatorUtil;
import it.milevo.app.tradingsystem.historical.HistoricalInfo;

public class PriceChannelValue implements ComparableValue{

	private int period;
	private int type;
	private static final int UP=0;
	private static final int DOWN=1;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getPeriod() {
		return period;
	}
	public void setPeriod(int period) {
		this.period = period;
	}

	private double []lastRes; 

	public double computeValue(HistoricalInfo info,long date, double price, long volume) throws InvalidValueException{
		StockDataFramed ds=info.getDs();

		IndicatorData data=null;
		// Only 0 and 1 are handled. For any other type neither branch runs, and the previous
		// lastRes is returned unchanged.
		if(type==UP){
			data=IndicatorData.get(ds.getHighDataSet());
			lastRes= IndicatorUtil.computeHigh(data,getPeriod(),true,lastRes);
		}else if(type==DOWN){
			data=IndicatorData.get(ds.getLowDataSet());
			lastRes= IndicatorUtil.computeLow(data,getPeriod(),true,lastRes);
		}
		return lastRes[lastRes.length-1];
	}
	
	public double[] getData(){
		return lastRes;
	}
}
