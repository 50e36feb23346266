package it.milevo.app.tradingsystem.historical.functions;

import it.milevo.app.tradingsystem.historical.HistoricalInfo;

/**
 * This is an implementation of a Comparable value that has a fixed value
 * (it can be set by ThresholdValue in configuration file).
 *
 */

public class FixedValue implements ComparableValue{
	private double thresholdValue;
	
	public void setThresholdValue(double value){
		thresholdValue=value;
	}
	/**
	 * A single-element array holding the threshold.
	 */
	public double[] getData() {
		return new double[]{thresholdValue};
	}

	/**
	 * All inputs are ignored. The result is the configured threshold, or 0.0 if it was never set.
	 */
	public double computeValue(HistoricalInfo info, long time, double price,
			long volume) {
		return thresholdValue;
	}

}
