/*
 * Computes a Commodity Channel Index value from the close, high and low series of the data source.
 * It reuses one CCIData instance between calls so that IndicatorUtil.computeCCI can keep its
 * state, and getData reads the stored result from that same instance.
 */
package it.milevo.app.tradingsystem.historical.functions;

import it.milevo.app.charting.application.guiframed.indicator.CCIData;
import it.milevo.app.charting.application.guiframed.indicator.IndicatorData;
import it.milevo.app.charting.application.guiframed.indicator.IndicatorUtil;
import it.milevo.app.tradingsystem.historical.HistoricalInfo;

/**
 * This class represents the model of a Commodity Channel Index computed value.
 *
 */

public class CCIValue implements ComparableValue{
	private int period;
	private String averageType;
	
	//Used storing information necessary to recalcalute more efficiently
	private CCIData lastRes = new CCIData(null);
	
	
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
		return lastRes==null?new double[]{}:lastRes.getLastRes();
	}
	
	public double computeValue(HistoricalInfo info, long time, double price,
			long volume) throws InvalidValueException {
		IndicatorData close = IndicatorData.get(info.getDs().getCloseDataSet());
		IndicatorData high = IndicatorData.get(info.getDs().getHighDataSet());
		IndicatorData low = IndicatorData.get(info.getDs().getLowDataSet());
		IndicatorData vol = IndicatorData.get(info.getDs().getVolumeDataSet());
		// The volume series must also be present, although only close, high and low are passed on
		// to computeCCI.
		if (close==null || high==null || low==null || vol == null){
			throw new InvalidValueException("CCIValue: invalid internal data ");
		}
		
		// The average type string is converted first, so an unknown name throws
		// IllegalArgumentException before computeCCI runs; the last array element is the latest
		// value.
		double [] values = IndicatorUtil.computeCCI(close ,  high, low, this.getPeriod(),lastRes, AvarageType.getAvarageType(getAverageType()));
		return values[values.length - 1];
	}

}
