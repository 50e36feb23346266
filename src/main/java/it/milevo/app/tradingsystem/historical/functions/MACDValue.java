package it.milevo.app.tradingsystem.historical.functions;

import it.milevo.app.charting.application.guiframed.indicator.IndicatorData;
import it.milevo.app.charting.application.guiframed.indicator.IndicatorUtil;
import it.milevo.app.charting.application.guiframed.indicator.OSCData;
import it.milevo.app.tradingsystem.historical.HistoricalInfo;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

/**
 * This class is the implementation of the model of a MACD Value.
 *
 */

public class MACDValue implements ComparableValue {

	private String averageType;
	private int fastPeriod;
	private int slowPeriod;
	private int sign;
	
	//used to store information for the better use of the instructions
	private OSCData lastOSCRes = new OSCData(null);
	/**
	 * One logger is shared by all instances.
	 */
	private static Logger log = LoggingService.getDefaultLogger();
	private double res[];
	
	public int getSign() {
		return sign;
	}
	public void setSign(int sign) {
		this.sign = sign;
	}
	public String getAverageType() {
		return averageType;
	}
	public void setAverageType(String averageType) {
		this.averageType = averageType;
	}
	public int getFastPeriod() {
		return fastPeriod;
	}
	public void setFastPeriod(int fastPeriod) {
		this.fastPeriod = fastPeriod;
	}
	public int getSlowPeriod() {
		return slowPeriod;
	}
	public void setSlowPeriod(int slowPeriod) {
		this.slowPeriod = slowPeriod;
	}
	
	/**
	 * This method computes and returns the MACD value.
	 * 
	 * @param info is used to retrieve the information necessary to compute the indicator
	 * 
	 * @return the computed value 
	 * @throws InvalidValueException 
	 */
	public double computeValue(HistoricalInfo info, long time, double price,
			long volume) throws InvalidValueException {
			
		double result;
		IndicatorData data=IndicatorData.get(info.getDs().getCloseDataSet());
		if (data==null){
			throw new InvalidValueException(" null dataset " );
		}
		
		// Cleared first so that after a failed call getData returns null and never a series from
		// an earlier call.
		res=null;
		
		// The average type also selects how the fast and slow averages are computed inside the
		// oscillator.
		switch(AvarageType.getAvarageType(getAverageType())){
			case 1:
				res = IndicatorUtil.computeOscillator(data, fastPeriod, slowPeriod, 1, lastOSCRes);
				break;
			case 2:
				res = IndicatorUtil.computeOscillator(data, fastPeriod, slowPeriod, 2, lastOSCRes);
				break;
			case 3:
				res = IndicatorUtil.computeOscillator(data, fastPeriod, slowPeriod, 3, lastOSCRes);
				break;
		}
		
		//IndicatorUtil.computeOscillator returns a double array whose last element is equal to the last computed value 
		result = res[res.length-1];
		// The check skips building the message string when debug logging is off.
		if (log.isLoggingDebug()){
			log.logDebug( this, "returning computed value from MACD function :  " + result);
		}
		return result;
	}
	/**
	 * The full oscillator series from the last call. It is null before the first call or after a
	 * failed one.
	 */
	public double[] getData() {
		return res;
	}

}
