/*
 * Carries the state kept between runs of an oscillator calculation: the last results, the slow and
 * fast SMA holders, the slow and fast EMA arrays and two intermediate arrays. Fields are
 * package-private and setters store the given references, so callers share the arrays.
 */
package it.milevo.app.charting.application.guiframed.indicator;

public class OSCData 
{
	double lastRes[];
	SMAData lastSlowSMA;
	SMAData lastFastSMA;
	double lastSlowEMA[];
	double lastFastEMA[];
	double lastIntermediateSlow[];
	double lastIntermediateFast[];
	
	public OSCData(double lastRes[])
	{
		this.lastRes = lastRes;
		// Only the two SMA holders are created here, each from null and Double.MIN_VALUE; the EMA
		// and intermediate arrays stay null until their setters run.
		this.lastSlowSMA = new SMAData(null,Double.MIN_VALUE);
		this.lastFastSMA = new SMAData(null,Double.MIN_VALUE);
	}

	public double[] getLastRes() {
		return lastRes;
	}

	public SMAData getLastSlowSMA() {
		return lastSlowSMA;
	}

	public SMAData getLastFastSMA() {
		return lastFastSMA;
	}

	public double[] getLastSlowEMA() {
		return lastSlowEMA;
	}

	public double[] getLastFastEMA() {
		return lastFastEMA;
	}

	public double[] getLastIntermediateSlow() {
		return lastIntermediateSlow;
	}

	public double[] getLastIntermediateFast() {
		return lastIntermediateFast;
	}

	public void setLastRes(double[] lastRes) {
		this.lastRes = lastRes;
	}

	public void setLastSlowSMA(SMAData lastSlowSMA) {
		this.lastSlowSMA = lastSlowSMA;
	}

	public void setLastFastSMA(SMAData lastFastSMA) {
		this.lastFastSMA = lastFastSMA;
	}

	public void setLastSlowEMA(double[] lastSlowEMA) {
		this.lastSlowEMA = lastSlowEMA;
	}

	public void setLastFastEMA(double[] lastFastEMA) {
		this.lastFastEMA = lastFastEMA;
	}

	public void setLastIntermediateSlow(double[] lastIntermediateSlow) {
		this.lastIntermediateSlow = lastIntermediateSlow;
	}

	public void setLastIntermediateFast(double[] lastIntermediateFast) {
		this.lastIntermediateFast = lastIntermediateFast;
	}
	
	public void clear()
	{
		// Unlike the constructor, clear also nulls the SMA holders, so afterwards every getter
		// returns null until set again.
		lastRes = null;
		lastSlowSMA = null;
		lastFastSMA = null;
		lastSlowEMA = null;
        lastFastEMA = null;
        lastIntermediateSlow = null;
        lastIntermediateFast = null;
	}

}
