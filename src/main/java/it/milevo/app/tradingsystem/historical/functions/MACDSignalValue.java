/*
 * Computes a MACD signal value. The fast/slow oscillator is built from the close series with the
 * chosen average type, then averaged again over the sign period with the same type, and the last
 * averaged value is returned. The averaged series is kept per type in lastSma, lastWMA or lastEMA,
 * and getData picks the one that matches the current average type.
 */
package it.milevo.app.tradingsystem.historical.functions;

import it.milevo.app.charting.application.guiframed.indicator.IndicatorData;
import it.milevo.app.charting.application.guiframed.indicator.IndicatorUtil;
import it.milevo.app.charting.application.guiframed.indicator.OSCData;
import it.milevo.app.charting.application.guiframed.indicator.SMAData;
import it.milevo.app.tradingsystem.historical.HistoricalInfo;

/**
 * This class implements the model of a MACD Signal Value. 
 * 
 */

public class MACDSignalValue implements ComparableValue{
	private String averageType;
	private int fastPeriod;
	private int slowPeriod;
	private int sign;
	private OSCData lastOSCRes = new OSCData(null);
	private SMAData lastSma=new SMAData(null, Double.MIN_VALUE);
	private double lastWMA[];
	private double lastEMA[];
	
	public String getAverageType() {
		return averageType;
	}
	public void setAverageType(String averageType) {
		this.averageType = averageType;
	}
	
	public int getSign() {
		return sign;
	}
	public void setSign(int signPeriodInSec) {
		this.sign = signPeriodInSec;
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
	 * This method computes and returns the SignalValue.
	 * 
	 * @param info is used to retrieve the information necessary to compute the indicator
	 * 
	 * @return the computed value 
	 * @throws it.milevo.app.tradingsystem.historical.functions.InvalidValueException 
	 */
	public double computeValue(HistoricalInfo info, long time, double price,
			long volume) throws InvalidValueException{
		// A null close series is reported as InvalidValueException rather than failing later.
		IndicatorData data=IndicatorData.get(info.getDs().getCloseDataSet());
		if (data==null){
			throw new InvalidValueException(" null dataset " );
		}
		
		double res[]=null;
		int avg = AvarageType.getAvarageType(getAverageType());
		
		// getAvarageType has already rejected any name other than SMA, EMA or WMA, so res is
		// always set after this switch.
		switch(avg){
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
		
		// The oscillator output becomes the input series, so the signal is an average of the MACD
		// line over the sign period.
		data = new IndicatorData(res, 0,res.length); // a new Indicator data has created to apply the moving average 
		if( avg==1){
			lastSma.setLastSMA(IndicatorUtil.computeSMA(data, getSign(), lastSma));
			if (lastSma.getLastSMA()==null){
				throw new InvalidValueException("null lastSma dataset " );
			}
			
			//IndicatorUtil.computeSMA returns a double array whose last element is equal to the last computed value
			return lastSma.getLastSMA()[lastSma.getLastSMA().length-1];
		}else if (avg==3){
			// The previous WMA array is passed back in and replaced by the returned one.
			lastWMA = IndicatorUtil.computeWMA(data, getSign(), lastWMA);
			if (lastWMA==null){
				throw new InvalidValueException("null lastSma dataset " );
			}
			return lastWMA[lastWMA.length-1];
		}else{
			lastEMA = IndicatorUtil.computeEMA(data, getSign(), lastEMA);
			if (lastEMA==null){
				throw new InvalidValueException("null lastSma dataset " );
			}
			
			return lastEMA[lastEMA.length-1];
		}
		
	}
	/**
	 * Reads the stored series for the current average type, so changing the type after
	 * computeValue returns a different field's data. An unset or unknown type throws
	 * IllegalArgumentException.
	 */
	public double[] getData() {
		int avg = AvarageType.getAvarageType(getAverageType());
		if( avg==1){
			return lastSma.getLastSMA();
		}else if (avg==3){
			return lastWMA;
		}
		
		// EMA is the fallback, matching the else branch in computeValue.
		return lastEMA;
	}
	
	
}
