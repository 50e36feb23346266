/*
 * Holds the arrays that a Chaikin money-flow computation keeps between runs: the main result plus
 * volume, AD and ADL-sum results. The constructor sets only lastRes; the others stay null until
 * their setters run. clear sets all four back to null.
 */
package it.milevo.app.charting.application.guiframed.indicator;

public class ChaikinMFData {
	
	double []lastRes;
	double []volLastRes;
	double []adLastRes;
	double []adlSumLastRes;

	public ChaikinMFData(double[] lastRes) {
	    this.lastRes = lastRes;
	}
	public double[] getLastRes() {
		return lastRes;
	}
	public double[] getVolLastRes() {
		return volLastRes;
	}
	public double[] getAdLastRes() {
		return adLastRes;
	}
	public double[] getAdlSumLastRes() {
		return adlSumLastRes;
	}
	/**
	 * Each setter stores the array reference it is given rather than a copy.
	 */
	public void setLastRes(double[] lastRes) {
		this.lastRes = lastRes;
	}
	public void setVolLastRes(double[] last) {
		this.volLastRes = last;
	}
	public void setAdLastRes(double[] last) {
		this.adLastRes = last;
	}
	public void setAdlSumLastRes(double[] last) {
		this.adlSumLastRes = last;
	}
	
	public void clear(){
		lastRes = null;
		volLastRes = null;
		adLastRes = null;
		adlSumLastRes = null;
	}
}
