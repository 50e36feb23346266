/*
 * Computes Average True Range values from three input series, with high at index 0, low at 1 and
 * close at 2. It hands them to IndicatorUtil.computeAvarageTrueRange together with running state:
 * the last intermediate ATR data and the last smoothed series. movingAverageSelected picks the
 * smoothing kind and defaults to 1. clearLastSma resets the running state, and the indicator calls
 * it before rebinding the inputs.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

class AvarageTrueRangeDataSet extends PeriodDataSet {
    ATRIntermediateData lastAtrIntermediateData = new ATRIntermediateData(null);
    SMAData lastSma = new SMAData(null, Double.MIN_VALUE);
    int movingAverageSelected = 1;
    AvarageTrueRangeIndicator avarageTrueRangeIndicator;

    public AvarageTrueRangeDataSet(int period,AvarageTrueRangeIndicator avarageTrueRangeIndicator) {
        // No inputs are bound until setDataSets is called; until then computeIndicatorData returns
        // null.
        this(null, period);
        this.avarageTrueRangeIndicator=avarageTrueRangeIndicator;
    }

    public AvarageTrueRangeDataSet(IlvDataSet dataSet, int period) {
        super(dataSet == null ? null : new IlvDataSet[]{dataSet}, period);
        // Caps the inputs at the three series read in computeIndicatorData.
        setMaxDataSetCount(3);
    }

    public double[] getLastSmaDouble() {
        // Exposes the smoothed series kept from the last computation; the indicator's getTALabel
        // reads it.
        return lastSma.getLastSMA() ;
    }

    public void clearLastSma() {
        lastSma.clean();
        // Both pieces of state are cleared together, so the next computation does not reuse
        // results from other inputs or other settings.
        lastAtrIntermediateData.setLastATRIntermediate(null);
    }

    public void setMovingAverageSelected(int movingAverageSelected) {
        this.movingAverageSelected = movingAverageSelected;
    }

    public int getMovingAverageSelected() {
        return movingAverageSelected;
    }


    protected String getIndicatorName() {
        return " ATR("+getPeriod()+")";
    }

    protected double[] computeIndicatorData() {
        // A zero period or no bound inputs yields no values at all.
        if (getPeriod() == 0 || getDataSetCount() == 0) {
            return null;
        }
        IndicatorData highDataSet = IndicatorData.get(getDataSet(0));
        IndicatorData lowDataSet = IndicatorData.get(getDataSet(1));
        IndicatorData closeDataSet = IndicatorData.get(getDataSet(2));

        if (highDataSet == null || lowDataSet == null || closeDataSet == null) {
            return null;
        }

        // The three series must have equal counts; otherwise no values are produced.
        if (!(highDataSet.dataCount == lowDataSet.dataCount && lowDataSet.dataCount == closeDataSet.dataCount)) {
            return null;
        }

        return IndicatorUtil.computeAvarageTrueRange(highDataSet, lowDataSet, closeDataSet, getPeriod(),lastAtrIntermediateData,lastSma,movingAverageSelected);

    }
}
