package it.milevo.app.charting.application.guiframed.indicator;

/**
 * Intermediate results of the last ADX computation. One instance is shared by the three data sets
 * of an ADXDataSource and is replaced with a fresh one by cleanAdxData(). The array fields stay
 * null until set.
 */
public class ADXData {

	double[] lastTu;
	double[] lastTd;
	double[] lastDmPlus;
	/**
	 * Double.MIN_VALUE is the smallest positive double, about 4.9e-324, not the most negative
	 * value. The other SMAData fields start the same way.
	 */
	SMAData lastDmPlusSMA = new SMAData(null, Double.MIN_VALUE);
	double[] lastDmMinus;
	SMAData lastDmMinusSMA = new SMAData(null, Double.MIN_VALUE);
	ATRIntermediateData lastAtrIntermediateData = new ATRIntermediateData(null);
	SMAData lastAtrSma = new SMAData(null, Double.MIN_VALUE);
	double[] lastMtr;
	SMAData lastMtrSMA = new SMAData(null, Double.MIN_VALUE);
	double[] lastDiPlus;
	double[] lastDiMinus;
	double[] lastDx;
	double[] lastAdx;
	SMAData lastAdxSMA = new SMAData(null, Double.MIN_VALUE);

	public ADXData() {
	}
	/**
	 * @return Returns the lastAdx.
	 */
	public double[] getLastAdx() {
		return lastAdx;
	}
	/**
	 * @return Returns the lastAdxSMA.
	 */
	public SMAData getLastAdxSMA() {
		return lastAdxSMA;
	}
	/**
	 * @return Returns the lastAtrIntermediateData.
	 */
	public ATRIntermediateData getLastAtrIntermediateData() {
		return lastAtrIntermediateData;
	}
	/**
	 * @return Returns the lastAtrSma.
	 */
	public SMAData getLastAtrSma() {
		return lastAtrSma;
	}
	/**
	 * @return Returns the lastDiMinus.
	 */
	public double[] getLastDiMinus() {
		return lastDiMinus;
	}
	/**
	 * @return Returns the lastDiPlus.
	 */
	public double[] getLastDiPlus() {
		return lastDiPlus;
	}
	/**
	 * @return Returns the lastDmMinus.
	 */
	public double[] getLastDmMinus() {
		return lastDmMinus;
	}
	/**
	 * @return Returns the lastDmMinusSMA.
	 */
	public SMAData getLastDmMinusSMA() {
		return lastDmMinusSMA;
	}
	/**
	 * @return Returns the lastDmPlus.
	 */
	public double[] getLastDmPlus() {
		return lastDmPlus;
	}
	/**
	 * @return Returns the lastDmPlusSMA.
	 */
	public SMAData getLastDmPlusSMA() {
		return lastDmPlusSMA;
	}
	/**
	 * @return Returns the lastDx.
	 */
	public double[] getLastDx() {
		return lastDx;
	}
	/**
	 * @return Returns the lastMtr.
	 */
	public double[] getLastMtr() {
		return lastMtr;
	}
	/**
	 * @return Returns the lastMtrSMA.
	 */
	public SMAData getLastMtrSMA() {
		return lastMtrSMA;
	}
	/**
	 * @return Returns the lastTd.
	 */
	public double[] getLastTd() {
		return lastTd;
	}
	/**
	 * @return Returns the lastTu.
	 */
	public double[] getLastTu() {
		return lastTu;
	}
	/**
	 * @param lastAdx
	 *            The lastAdx to set.
	 */
	public void setLastAdx(double[] lastAdx) {
		this.lastAdx = lastAdx;
	}
	/**
	 * @param lastAdxSMA
	 *            The lastAdxSMA to set.
	 */
	public void setLastAdxSMA(SMAData lastAdxSMA) {
		this.lastAdxSMA = lastAdxSMA;
	}
	/**
	 * @param lastAtrIntermediateData
	 *            The lastAtrIntermediateData to set.
	 */
	public void setLastAtrIntermediateData(ATRIntermediateData lastAtrIntermediateData) {
		this.lastAtrIntermediateData = lastAtrIntermediateData;
	}
	/**
	 * @param lastAtrSma
	 *            The lastAtrSma to set.
	 */
	public void setLastAtrSma(SMAData lastAtrSma) {
		this.lastAtrSma = lastAtrSma;
	}
	/**
	 * @param lastDiMinus
	 *            The lastDiMinus to set.
	 */
	public void setLastDiMinus(double[] lastDiMinus) {
		this.lastDiMinus = lastDiMinus;
	}
	/**
	 * @param lastDiPlus
	 *            The lastDiPlus to set.
	 */
	public void setLastDiPlus(double[] lastDiPlus) {
		this.lastDiPlus = lastDiPlus;
	}
	/**
	 * @param lastDmMinus
	 *            The lastDmMinus to set.
	 */
	public void setLastDmMinus(double[] lastDmMinus) {
		this.lastDmMinus = lastDmMinus;
	}
	/**
	 * @param lastDmMinusSMA
	 *            The lastDmMinusSMA to set.
	 */
	public void setLastDmMinusSMA(SMAData lastDmMinusSMA) {
		this.lastDmMinusSMA = lastDmMinusSMA;
	}
	/**
	 * @param lastDmPlus
	 *            The lastDmPlus to set.
	 */
	public void setLastDmPlus(double[] lastDmPlus) {
		this.lastDmPlus = lastDmPlus;
	}
	/**
	 * @param lastDmPlusSMA
	 *            The lastDmPlusSMA to set.
	 */
	public void setLastDmPlusSMA(SMAData lastDmPlusSMA) {
		this.lastDmPlusSMA = lastDmPlusSMA;
	}
	/**
	 * @param lastDx
	 *            The lastDx to set.
	 */
	public void setLastDx(double[] lastDx) {
		this.lastDx = lastDx;
	}
	/**
	 * @param lastMtr
	 *            The lastMtr to set.
	 */
	public void setLastMtr(double[] lastMtr) {
		this.lastMtr = lastMtr;
	}
	/**
	 * @param lastMtrSMA
	 *            The lastMtrSMA to set.
	 */
	public void setLastMtrSMA(SMAData lastMtrSMA) {
		this.lastMtrSMA = lastMtrSMA;
	}
	/**
	 * @param lastTd
	 *            The lastTd to set.
	 */
	public void setLastTd(double[] lastTd) {
		this.lastTd = lastTd;
	}
	/**
	 * @param lastTu
	 *            The lastTu to set.
	 */
	public void setLastTu(double[] lastTu) {
		this.lastTu = lastTu;
	}
}
