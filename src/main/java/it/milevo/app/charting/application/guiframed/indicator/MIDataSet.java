package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

/**
 * This class computes the MI (Mass Index) values of an
 * <code>IlvDataSet</code> object according to a specified period.
 */
class MIDataSet extends PeriodDataSet {

    double[]                lastMme1;
    double[]                lastMme2;
    double[]                lastRes;
    MassIndex               massIndex;

    /**
     * Creates a <code>MIDataSet</code> with the specified period,
     * bound to the given indicator.
     * @param period the period in which MI is computed.
     * @param massIndex the indicator owning this data set.
     */
    public MIDataSet(int period, MassIndex massIndex) {
        this(null, period);
        this.massIndex = massIndex;
    }

    /**
     * Creates a <code>MIDataSet</code> with the specified period and
     * data source.
     * @param dataSet the <code>IlvDataSet</code> to compute the data from.
     * @param period the period in which MI is computed.
     */
    public MIDataSet(IlvDataSet dataSet, int period) {
        super(dataSet == null ? null : new IlvDataSet[] { dataSet }, period);
        // Holds two inputs: index 0 is the high series and index 1 is the low series.
        setMaxDataSetCount(2);
    }

    public double[] getLastResDouble() {
        return lastRes;
    }

    /**
     * Drops all three stored arrays together so none of them is kept without the others.
     */
    public void clearLast() {
        lastRes = null;
        lastMme1 = null;
        lastMme2 = null;
    }

    /**
     * @see PeriodDataSet#getIndicatorName()
     */
    protected String getIndicatorName() {
        return " MI(" + getPeriod() + ")";
    }

    /**
     * @see PeriodDataSet#computeIndicatorData()
     */
    protected double[] computeIndicatorData() {
        // Nothing is computed while the owning indicator is not attached to a chart.
        if (massIndex != null && massIndex.getChart() == null)
            return null;

        if (getPeriod() == 0 || getDataSetCount() == 0)
            return null; // not initialized yet

        /*
         * Note that MassIndex is based on the high and low price.
         * Therefore, the data set specified as the main data set should be a
         * high data set.
         */
        IndicatorData highDataSet = IndicatorData.get(getDataSet(0));
        IndicatorData lowDataSet = IndicatorData.get(getDataSet(1));
        if (highDataSet == null || lowDataSet == null)
            return null;
        // High and low must hold the same number of points; otherwise there is no result.
        if (highDataSet.dataCount != lowDataSet.dataCount)
            return null;
        // The last arrays are passed in as earlier results. After clearLast they are passed as
        // null.
        return IndicatorUtil.computeMassIndex(highDataSet, lowDataSet, getPeriod(), lastRes, lastMme1, lastMme2);
    }

}
