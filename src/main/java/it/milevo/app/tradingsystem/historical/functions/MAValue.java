package it.milevo.app.tradingsystem.historical.functions;

import it.milevo.app.charting.application.guiframed.indicator.IndicatorData;
import it.milevo.app.charting.application.guiframed.indicator.IndicatorUtil;
import it.milevo.app.charting.application.guiframed.indicator.SMAData;
import it.milevo.app.tradingsystem.historical.HistoricalInfo;

/**
 * This class represents the model of Moving Average Value.
 * 
 * According to the admitted types: DataType (Data Source of the indicator) and Average Type, 
 * this value can assume computed specific values.
 *
 */

public class MAValue implements ComparableValue{

	private int period;
	/**
	 * Matched case-sensitively. Anything other than HIGH, LOW or OPEN falls back to close, and
	 * null throws NullPointerException.
	 */
	private String dataType; // [ CLOSE | HIGH | LOW | OPEN ]
	private String averageType; // [SMA | EMA | WMA ]
	private  SMAData lastSma=new SMAData(null, Double.MIN_VALUE);
	private double lastWMA[];
	private double lastEMA[];
	
	/**
	 * Starts empty, so getData returns an empty array rather than null before the first call.
	 */
	private double lastRes[] = new double[]{};
	
	public String getAverageType() {
		return averageType;
	}
	public void setAverageType(String averageType) {
		this.averageType = averageType;
	}
	public String getDataType() {
		return dataType;
	}
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	public double computeValue(HistoricalInfo info, long time, double price,
			long volume) {
		IndicatorData data=null;
		if (getDataType().equals("HIGH"))
			data=IndicatorData.get(info.getDs().getHighDataSet());
		else if (getDataType().equals("LOW"))
			data=IndicatorData.get(info.getDs().getLowDataSet());
		else if (getDataType().equals("OPEN"))
			data=IndicatorData.get(info.getDs().getOpenDataSet());
		else // CLOSE is the default
			data=IndicatorData.get(info.getDs().getCloseDataSet());
		
		// Throws IllegalArgumentException for an unknown type before any average is computed.
		int intType = AvarageType.getAvarageType(getAverageType());		

		// Each average type keeps its own cache, so switching averageType never reuses another
		// type's results.
		if( intType==1){
			lastSma.setLastSMA(IndicatorUtil.computeSMA(data, getPeriod(), lastSma));
			// lastRes always points at the series produced by the latest call, whichever type it
			// used.
			lastRes = lastSma.getLastSMA();
			//IndicatorUtil.computeSMA returns a double array whose last element is equal to the last computed value
			return lastSma.getLastSMA()[lastSma.getLastSMA().length-1]; 
		}else if (intType==3){
			lastWMA = IndicatorUtil.computeWMA(data, getPeriod(), lastWMA);
			lastRes = lastWMA;
			return lastWMA[lastWMA.length-1];
		}
		//else case is EMA
		lastEMA = IndicatorUtil.computeEMA(data, getPeriod(), lastEMA);
		lastRes = lastEMA;
		return lastEMA[lastEMA.length-1];
	}
	public double[] getData() {
			
		return lastRes;
	}
	
	private int getPeriod() {
		return period;
	}
	public void setPeriod(int periodInSeconds) {
		this.period = periodInSeconds;
	}

}
