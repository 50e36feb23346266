package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

/**
 * A KC data set.
 *
 */
class KeltnerChannelsDataSet extends IndicatorDataSet {
    private int period;
    private double coeff;
    /**
     * Kept across calls and passed to each computation, starting with no result.
     */
    KeltnerChannelsData lastRes = new KeltnerChannelsData(null);
    KeltnerChannelsIndicator kcIndicator;

    /**
     * Creates a new data set.
     * @param priceDataSet the input data set
     * @param coeff the coefficient of the band shift
     * @param period the MA period
     * @param indicator the owning indicator
     *
     */
    public KeltnerChannelsDataSet(IlvDataSet[] priceDataSet, double coeff, int period, KeltnerChannelsIndicator indicator) {
        super(priceDataSet, false);
        // Inputs are read by position: 0 high, 1 low, 2 close.
        setMaxDataSetCount(3);
        this.period = period;
        this.coeff = coeff;
        this.kcIndicator = indicator;

        // Computes the values once at construction.
        updateIndicatorData();
    }

    @Override
    protected double[] computeIndicatorData() {
        // Don't compute data if the indicator is not attached to the Chart anymore.
        if (kcIndicator != null && kcIndicator.getChart() == null) {
        	return null;
        }

        // With no inputs there is nothing to compute yet.
        if (getDataSetCount() == 0)
            return null;
        IndicatorData hiData   = IndicatorData.get(getDataSet(0));
        IndicatorData loData   = IndicatorData.get(getDataSet(1));
        IndicatorData closeData = IndicatorData.get(getDataSet(2));
        // All three of high, low and close must carry indicator data, or there is no result.
        if (hiData != null && loData != null && closeData != null) {
            return IndicatorUtil.computeKeltnerChannels(closeData, hiData, loData, period, coeff, lastRes);
        }
        return null;
    }
}
