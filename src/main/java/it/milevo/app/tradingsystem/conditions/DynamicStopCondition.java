/*
 * Trailing stop. With positive delta it tracks the highest price and fires once the price falls at
 * least delta below it. With negative delta it tracks the lowest price and fires on a rise of at
 * least the absolute delta. The extreme's price, time and volume are saved as string fields for
 * ConditionImpl.setCurrentState to convert back.
 */
package it.milevo.app.tradingsystem.conditions;

import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.util.Dictionary;
import java.util.Hashtable;

public class DynamicStopCondition extends ConditionImpl {

	final long PRECISION = 100000; 
	
	double delta;

	/* 
	 * Last maximum (delta > 0) or minimum (delta < 0) price, with its time and volume
	 */
	double maxMinPrice;
	long maxMinTime;
	long maxMinVolume;

	/**
	 * @see it.milevo.app.tradingsystem.conditions.ConditionImpl#checkConsistency()
	 */
	public void checkConsistency() throws IWException {
		if(delta==0) {
			throw new IWException("Invalid delta: "+delta, 111001);
		}
	}
	
	public void setDelta(double delta) throws IWException
	{
		this.delta=delta;
		if(delta==0) {
			LoggingService.getDefaultLogger().logWarning(this, "Invalid delta: " +delta);
			throw new IWException("Invlide delta:"+delta, 111001);
		}
	}
	public double getDelta(){return delta;}
	
	protected boolean calculate_0(String instrumentId, long date, double price, long volume, double bidPrice, double askPrice) {
    
		if(price <= 0) return false;
		
		if(delta == 0) return false;
		
		// A zero maxMinPrice means no extreme yet, so the first positive tick only sets it; a new
		// extreme never fires, and volume and time update only when positive.
		if(maxMinPrice == 0 || (delta>0 && price>maxMinPrice) || (delta<0 && price<maxMinPrice)) {
			maxMinPrice = price;
			if(volume>0) maxMinVolume = volume;
			if(date>0) maxMinTime = date;
			return false;
		}
		
		// With delta 2 and maximum 100, price 98 gives (100-98)/2 = 1 and fires; 99 gives 0.5.
		// With delta -2 and minimum 50, price 52 gives 1. Firing does not reset the extreme.
		if(isGreaterOrEqualThanOne((maxMinPrice-price)/delta))
			return true;
		
			
		return false;
	}

	private boolean isGreaterOrEqualThanOne(double numb) {
		if(numb>=1) return true;
		// values less than 10/PRECISION below one still count as one, to absorb rounding errors
		long dude = PRECISION - (long)((numb)*PRECISION);
		
		if((dude>=0 && dude<10) || (dude<0 && dude>-10)) return true;
		return false;
	}
	
	public ConditionConfig getConfig() 
	{
		ConditionConfig conf = super.getConfig();
		if(conf==null) 
		{
			Dictionary props = new Hashtable();
			conf = new ConditionConfig(this.trueOnceTrueAlways, props);
		}
		conf.getProperties().put("delta", new Double(delta));
		return conf;
	}

	public ConditionState getCurrentState() 
	{
		ConditionState cs = super.getCurrentState();
		Dictionary hash = cs.getFields();
		
		hash.put("maxMinPrice", ""+maxMinPrice);
		hash.put("maxMinTime", ""+maxMinTime);
		hash.put("maxMinVolume", ""+maxMinVolume);
		return cs;
	}
	
}
