package it.milevo.app.charting.application.guiframed.indicator;

/**
 * useful in order to incapsulate chached data.
 * 
 * This object allows the renderer to cache of the latest touched sma value
 * together with the last sum used to compute the next value.
 * This in order to optimize the time needed to compute the sma.
 */
public class SMAData {
	//the last sma values
	double[] lastSMA;
	
	//last sum included to compute the last sma value
	double lastSum;
	
	/**
	 * Stores the array reference as given, with no copy.
	 */
	public SMAData(double[] sma, double sum) {
		lastSMA = sma;
		lastSum = sum;
	}
	
	/**
	 * Returns the values computed during the last sma computation.
	 */
	public double[] getLastSMA() {
		return lastSMA;
	}
	
	/**
	 * Sets the las sma values. This occurs just after a new sma computation.
	 */
	public void setLastSMA(double [] sma) {
		lastSMA = sma;
	}
	
	/**
	 * Returns the sum used to compute the last sma value
	 */
	public double getLastSum() {
		return lastSum;
	}
	
	/**
	 * Sets the last sum. This occurs just after a new sma computation.
	 */
	public void setLastSum(double sum) {
		lastSum = sum;
	}
	
	/**
	 * Clean the cached data.
	 */
	public void clean() {
		lastSMA = null;
		// Double.MIN_VALUE is the smallest positive double, not zero and not the most negative
		// value. Any test for the cleared state must compare against it.
		lastSum = Double.MIN_VALUE;
	}
}
