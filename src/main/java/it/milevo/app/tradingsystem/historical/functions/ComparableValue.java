package it.milevo.app.tradingsystem.historical.functions;

import it.milevo.app.tradingsystem.historical.HistoricalInfo;

/**
 * This is an interface used for all those soubclasses which refers to a value to be compared. 
 * i.e. Value referred to PriceCondition, VolumeCondition, VolatilityCondition, etc.
 *
 */

public interface ComparableValue{
	
	/**
	 * This method returns the computed value based upon the values included into the HistoricalInfo, 
	 * the taken data parameters and/or computed.
	 * 
	 * @param info
	 * @param time
	 * @param price
	 * @param volume
	 * @return
	 * @throws InvalidValueException
	 */
	public double computeValue(HistoricalInfo info, long time, double price, long volume) throws InvalidValueException;
	
	/**
	 * This method returns an array of doubles used for getting and showing the result of a comparable value
	 * @return
	 */
	public double[] getData();
}
