/*
 * Holds the arrays that a Chaikin computation keeps between runs: the main result, two EMA results
 * and an ADL result. Only lastRes is set by the constructor; the other three stay null until their
 * setters run. clear sets all four back to null.
 */
package it.milevo.app.charting.application.guiframed.indicator;

public class ChaikinData {
	
	double []lastRes;
	double []ema1LastRes;
	double []ema2LastRes;
	double []adlLastRes;

	public ChaikinData(double[] lastRes) {
	    this.lastRes = lastRes;
	}
	public double[] getLastRes() {
		return lastRes;
	}
	public double[] getEma1LastRes() {
		return ema1LastRes;
	}
	public double[] getEma2LastRes() {
		return ema2LastRes;
	}
	public double[] getAdlLastRes() {
		return adlLastRes;
	}
	/**
	 * Each setter stores the array reference it is given rather than a copy.
	 */
	public void setLastRes(double[] lastRes) {
		this.lastRes = lastRes;
	}
	public void setEma1LastRes(double[] last) {
		this.ema1LastRes = last;
	}
	public void setEma2LastRes(double[] last) {
		this.ema2LastRes = last;
	}
	public void setAdlLastRes(double[] last) {
		this.adlLastRes = last;
	}
	
	public void clear(){
		lastRes = null;
		ema1LastRes = null;
		ema2LastRes = null;
		adlLastRes = null;
	}
}
