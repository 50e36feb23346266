package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

/**
 * CCI computing data set.
 * 
 */
class CCIDataSet extends PeriodDataSet {

    /**
     * This cache is passed to every CCI computation. It is never replaced, only cleared.
     */
    CCIData lastRes = new CCIData(null);

    /**
     * Moving average code: 1 is SMA, 2 is EMA and 3 is WMA, following the label mapping in
     * CCIIndicator. Any other value gives an empty type name.
     */
    int movingAverageSelected = 1;

    CCIIndicator cciIndicator;

    /**
     * 
     * Constructor.
     * 
     * @param period
     *            the period on which compute the CCI.
     * @param cciIndicator
     *            the owner indicator.
     */
    public CCIDataSet(int period, CCIIndicator cciIndicator) {
        // The data set starts without inputs. CCIIndicator.refresh attaches them later through
        // setDataSets.
        this((IlvDataSet) null, period);
        this.cciIndicator = cciIndicator;
    }

    /**
     * 
     * Constructor.
     * 
     * @param dataSet
     *            the CCI features are based on open/high/low/close on this
     *            dataSet.
     * @param period
     *            the period on which compute the CCI.
     */
    public CCIDataSet(IlvDataSet dataSet, int period) {
        // A null data set becomes a null array, not an array that holds a null element.
        super(dataSet == null ? null : new IlvDataSet[] { dataSet }, period);
        // Four input slots, in this order: close, high, low, volume.
        setMaxDataSetCount(4);
    }

    public double[] getLastResDouble() {
        return lastRes.getLastRes();
    }

    public void clear() {
        lastRes.clear();
    }

    public void setMovingAverageSelected(int movingAverageSelected) {
        this.movingAverageSelected = movingAverageSelected;
    }

    public int getMovingAverageSelected() {
        return movingAverageSelected;
    }

    protected String getIndicatorName() {
        return " CCI(" + getPeriod() + ")";
    }

    protected double[] computeIndicatorData() {
        double[] result = null;
        // A zero period or no inputs yields null, so the series has no values.
        if (getPeriod() == 0 || getDataSetCount() == 0)
            return result;
        // The slot order must match the array built in CCIIndicator.refresh: close, high, low,
        // volume.
        IndicatorData closeData = IndicatorData.get(getDataSet(0));
        IndicatorData highData = IndicatorData.get(getDataSet(1));
        IndicatorData lowData = IndicatorData.get(getDataSet(2));
        IndicatorData volumeData = IndicatorData.get(getDataSet(3));
        // All four inputs must resolve, volume included, or nothing is computed.
        if (closeData == null || highData == null || lowData == null || volumeData == null)
            return result;

        result = IndicatorUtil.computeCCI(closeData, highData, lowData, getPeriod(), lastRes,
                movingAverageSelected);
        return result;
    }

}
