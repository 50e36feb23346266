package it.milevo.app.charting.application.guiframed.indicator;

/**
 * Holds the last RSI results, the up/down series, their averages and their SMA states, kept
 * between calculations.
 */
public class RSIData {
    double lastRes[];
    double lastAvgUp;
    double lastAvgDown;
    SMAData lastUpSMA;
    SMAData lastDownSMA;
    double lastUp[];
    double lastDown[];

	public RSIData(double[] lastRes) {
		this.lastRes = lastRes;
		// Double.MIN_VALUE is the smallest positive double, not the most negative one.
		lastUpSMA = new SMAData(null,Double.MIN_VALUE);
		lastDownSMA=new SMAData(null,Double.MIN_VALUE);
	}

	/**
	 * @return Returns the lastDown.
	 */
	public double[] getLastDown() {
		return lastDown;
	}

	/**
	 * @return Returns the lastDownSMA.
	 */
	public SMAData getLastDownSMA() {
		return lastDownSMA;
	}

	/**
	 * @return Returns the lastUp.
	 */
	public double[] getLastUp() {
		return lastUp;
	}

	/**
	 * @return Returns the lastUpSMA.
	 */
	public SMAData getLastUpSMA() {
		return lastUpSMA;
	}

	/**
	 * @return Returns the lastRes.
	 */
	public double[] getLastRes() {
		return lastRes;
	}

	/**
	 * @param lastDown
	 *            The lastDown to set.
	 */
	public void setLastDown(double[] lastDown) {
		this.lastDown = lastDown;
	}

	/**
	 * @param lastDownSMA
	 *            The lastDownSMA to set.
	 */
	public void setLastDownSMA(SMAData lastDownSMA) {
		this.lastDownSMA = lastDownSMA;
	}

	/**
	 * @param lastRes
	 *            The lastRes to set.
	 */
	public void setLastRes(double[] lastRes) {
		this.lastRes = lastRes;
	}

	/**
	 * @param lastUp
	 *            The lastUp to set.
	 */
	public void setLastUp(double[] lastUp) {
		this.lastUp = lastUp;
	}

	/**
	 * @param lastUpSMA
	 *            The lastUpSMA to set.
	 */
	public void setLastUpSMA(SMAData lastUpSMA) {
		this.lastUpSMA = lastUpSMA;
	}

	/**
	 * @return Returns the lastAvgDown.
	 */
	public double getLastAvgDown() {
		return lastAvgDown;
	}

	/**
	 * @return Returns the lastAvgUp.
	 */
	public double getLastAvgUp() {
		return lastAvgUp;
	}

	/**
	 * @param lastAvgDown
	 *            The lastAvgDown to set.
	 */
	public void setLastAvgDown(double lastAvgDown) {
		this.lastAvgDown = lastAvgDown;
	}

	/**
	 * @param lastAvgUp
	 *            The lastAvgUp to set.
	 */
	public void setLastAvgUp(double lastAvgUp) {
		this.lastAvgUp = lastAvgUp;
	}
	
	/**
	 * Unlike the constructor, this also nulls both SMA states, so their getters return null until
	 * they are set again.
	 */
	public void clear(){
		lastRes=null;
	    lastAvgUp=0;
	    lastAvgDown=0;
	    lastUpSMA=null;
	    lastDownSMA=null;
	    lastUp=null;
	    lastDown=null;
		
		
	}

}
