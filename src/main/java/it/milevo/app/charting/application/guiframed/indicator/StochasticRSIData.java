/*
 * Holds the last computed result array together with an RSIData built from a separate RSI result
 * array. clear drops the result array and passes the clearing on to the RSIData.
 */
package it.milevo.app.charting.application.guiframed.indicator;

public class StochasticRSIData {

	public StochasticRSIData(double[] lastRes, double[] rsiLastRes) {
		this.lastRes = lastRes;
		rsiLastData = new RSIData(rsiLastRes);
	
	}

	double[] lastRes;
	RSIData rsiLastData;

	public RSIData getRSILastRes() {
		return rsiLastData;
	}

	public double[] getLastRes() {
		return lastRes;
	}

	public void setLastRes(double[] lastRes) {
		this.lastRes = lastRes;
	}

	public void clear() {
		lastRes = null;
		rsiLastData.clear();
	}

}
