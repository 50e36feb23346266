/*
 * Computes a MACD divergence value from the close series. The fast/slow oscillator is computed
 * with the chosen average type, and a signal line is then averaged over that oscillator output
 * using the sign period. The result is the last oscillator value minus the last signal value. Each
 * average type keeps its own cached state across calls, and getData returns an empty array.
 */
package it.milevo.app.tradingsystem.historical.functions;

import it.milevo.app.charting.application.guiframed.indicator.IndicatorData;
import it.milevo.app.charting.application.guiframed.indicator.IndicatorUtil;
import it.milevo.app.charting.application.guiframed.indicator.OSCData;
import it.milevo.app.charting.application.guiframed.indicator.SMAData;
import it.milevo.app.tradingsystem.historical.HistoricalInfo;

/**
 * This class implements the model of a MACD Divergence Value. 
 * 
 */

public class MACDDivValue implements ComparableValue{
	private String	averageType;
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
	
	public double computeValue(HistoricalInfo info, long time, double price,
			long volume) throws InvalidValueException {
		
		IndicatorData data=IndicatorData.get(info.getDs().getCloseDataSet());
		if (data==null){
			throw new InvalidValueException(" null dataset " );
		}
		
		double res[]=null;
		int avg = AvarageType.getAvarageType(getAverageType());
		
		// Each case passes the same code as avg; no default is needed because getAvarageType
		// throws for any other name.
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
		
		//IndicatorUtil.computeOscillator returns a double array whose last element is equal to the last computed value
		double lastMacdValue = res[res.length-1];  
		double lastSignValue = 0.d;
		// Wrapping the whole oscillator array lets the same moving average routines run over it as
		// over a price series.
		data = new IndicatorData(res, 0,res.length); // a new Indicator data has created to apply the moving average
		if( avg==1){
			// The SMA result is stored back into lastSma, which is also the state passed in, so
			// the next call sees it.
			lastSma.setLastSMA(IndicatorUtil.computeSMA(data, getSign(), lastSma));
			if (lastSma.getLastSMA()==null){
				throw new InvalidValueException("null lastSma dataset " );
			}
			
			//IndicatorUtil.computeSMA returns a double array whose last element is equal to the last computed value
			lastSignValue = lastSma.getLastSMA()[lastSma.getLastSMA().length-1]; 
		}else if (avg==3){
			lastWMA = IndicatorUtil.computeWMA(data, getSign(), lastWMA);
			if (lastWMA==null){
				throw new InvalidValueException("null lastSma dataset " );
			}
			lastSignValue = lastWMA[lastWMA.length-1];
		}else{
			lastEMA = IndicatorUtil.computeEMA(data, getSign(), lastEMA);
			if (lastEMA==null){
				throw new InvalidValueException("null lastSma dataset " );
			}
			lastSignValue = lastEMA[lastEMA.length-1];
		}
		
		// For example, a last MACD of 1.5 and a signal of 1.2 give 0.3; a positive result means
		// the MACD is above its signal.
		return lastMacdValue - lastSignValue;
	}
	public double[] getData() {
		return new double[]{};
	}

}
