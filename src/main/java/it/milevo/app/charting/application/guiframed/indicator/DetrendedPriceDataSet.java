/*
 * Computes a detrended price oscillator from a single close-price input. The previous result array
 * and the SMA state are kept between computations so IndicatorUtil.computeDPO can reuse them, and
 * refresh() discards both to force a full recompute.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

class DetrendedPriceDataSet extends PeriodDataSet {

	SMAData lastSma = new SMAData(null, Double.MIN_VALUE);
	double[] lastRes;
	DetrendedPriceOscillator detrendedPriceOscillator;

	public DetrendedPriceDataSet(int period,
			DetrendedPriceOscillator detrendedPriceOscillator) {
		this(null, period);
		this.detrendedPriceOscillator = detrendedPriceOscillator;
	}

	public DetrendedPriceDataSet(IlvDataSet dataSet, int period) {
		// A null input becomes a null array, so the instance created by the oscillator starts with
		// no input until setDataSets is called. At most one input is allowed.
		super(dataSet == null ? null : new IlvDataSet[] { dataSet }, period);
		setMaxDataSetCount(1);
	}

    public double[] getLastResRocDouble() {
        return lastRes;
    }
	
	protected void refresh() {
		lastSma.clean();
		lastRes = null;
	}

	protected String getIndicatorName() {
		return " DPO(" + getPeriod() + ")";
	}

	protected double[] computeIndicatorData() {
        // A period of zero, or having no input, yields null rather than an empty array.
        if (getPeriod() == 0 || getDataSetCount() == 0)
            return null;
        IndicatorData closeDataSet = IndicatorData.get(getDataSet(0));
        if (closeDataSet == null)
            return null;        
        // The result is stored back in lastRes so the next call hands it, with lastSma, to
        // computeDPO.
        return lastRes = IndicatorUtil.computeDPO(
			closeDataSet, getPeriod(), lastRes,
			lastSma);
	}

}
