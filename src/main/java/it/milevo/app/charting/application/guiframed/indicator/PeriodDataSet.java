package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.DataSetContentsEvent;

/**
 * A <code>PeriodDataSet</code> is a parent class for any data set that
 * performs computation based on a period of time.
 */
public abstract class PeriodDataSet extends IndicatorDataSet {

    /**
     * This is 0 only until the constructor's setPeriod runs; every instance that finishes
     * construction has a period above 0.
     */
    private int period = 0;

    /**
     * Creates a new period data set with the given period.
     * @param period the period of this data set.
     */
    public PeriodDataSet(int period) {
        // No input data sets are given yet.
        this(null, period);
    }

    /**
     * Creates a new period data set with the given period and stock price
     * inputs to use to compute the values.
     * @param dataSets the input data sets.
     * @param period the period on which to do the computation.
     */
    public PeriodDataSet(IlvDataSet[] dataSets, int period) {
        super(dataSets, false);
        setPeriod(period);
    }

    /**
     * Returns the period of this data set. The period corresponds to a number
     * of values of the prices data set, on which the values are computed. The
     * period can be change later with {@link #setPeriod(int)}.
     * @return the period of this data set.
     */
    public int getPeriod() {
        return period;
    }

    /**
     * Sets the period of this data set. By default the period is set on
     * creation.
     * @param period the period of this data set.
     * @exception IllegalArgumentException if the period is less than or equals
     * to zero.
     */
    public void setPeriod(int period) {
        // Rejects 0 and negative values before any state changes, so a failed call keeps the old
        // period.
        if (period <= 0) {
            throw new IllegalArgumentException("Period must be strictly positive");
        }
        this.period = period;
        // Values are recomputed before the event fires, so listeners read the new data.
        updateIndicatorData();
        fireDataSetContentsEvent(new DataSetContentsEvent(this));
    }
}
