/*
 * Mutable holder of four double arrays from the last MFI computation, which MFIDataSet passes to
 * IndicatorUtil.computeMFI. The constructor sets only lastRes, so the other three start null.
 * Getters and setters share the array references rather than copying them.
 */
package it.milevo.app.charting.application.guiframed.indicator;

public class MFIData {

	double[] lastRes;
	double[] lastPMF;
	double[] lastNMF;
	double[] lastMF;

	public MFIData(double[] lastRes) {
		this.lastRes = lastRes;
	}

	public double[] getLastRes() {
		return lastRes;
	}


	public double[] getLastPMF() {
		return lastPMF;
	}
	public double[] getLastNMF() {
		return lastNMF;
	}
	public double[] getLastMF() {
		return lastMF;
	}

	public void setLastRes(double[] lastRes) {
		this.lastRes = lastRes;
	}

	public void setLastPMF(double[] lastPMF) {
		this.lastPMF=lastPMF;
	}

	public void setLastNMF(double[] lastNMF) {
		this.lastNMF=lastNMF;
	}

	public void setLastMF(double[] lastMF) {
		this.lastMF=lastMF;
	}
	
	/**
	 * Resets all four arrays, so the next computation starts with no previous results.
	 */
	public void clear() {
		lastRes = null;
		lastPMF=null;
		lastNMF=null;
		lastMF=null;
	}


}
