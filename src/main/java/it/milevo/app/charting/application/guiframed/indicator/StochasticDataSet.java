/*
 * Computes the %K stochastic series over the set period from three inputs: high, low and close, in
 * that order. The last result is cached with the final high, low and close it came from. When the
 * length and those three values are unchanged, a copy of the cache is returned instead of
 * recomputing.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

class StochasticDataSet
    extends PeriodDataSet
{
    double[] lastRes;
    
    /**
     * Final-bar inputs from the previous computation; -1 until the first one.
     */
    double lastHigh = -1;
    
    double lastLow = -1;
    
    double lastClose = -1;
    
    public StochasticDataSet(IlvDataSet[] dataSets, int period)
    {
        super(dataSets, period);
        setMaxDataSetCount(3);
    }
    
    protected String getIndicatorName()
    {
        return "%K(" + getPeriod() + ")";
    }
    
    protected double[] computeIndicatorData()
    {
        // No result when the period is 0 or when the three inputs are not all present.
        if (getPeriod() == 0 || getDataSetCount() != 3)
        {
            return null;
        }
        IndicatorData hiData = IndicatorData
                .get(getDataSet(0));
        IndicatorData loData = IndicatorData
                .get(getDataSet(1));
        IndicatorData closeData = IndicatorData
                .get(getDataSet(2));
        if (hiData != null && loData != null
                && closeData != null)
        {
            if (lastRes != null
                    && lastRes.length == hiData.dataCount
                    && lastHigh == hiData.data[hiData.dataCount - 1]
                    && lastLow == loData.data[loData.dataCount - 1]
                    && lastClose == closeData.data[loData.dataCount - 1])
            {
                // A clone is handed out, so callers cannot change the cached array.
                return (double[]) lastRes.clone();
            }
            lastHigh = hiData.data[hiData.dataCount - 1];
            lastLow = loData.data[loData.dataCount - 1];
            lastClose = closeData.data[closeData.dataCount - 1];
            // The previous array is passed to computeStochastic, and its result becomes the new
            // cache.
            return lastRes = IndicatorUtil
                    .computeStochastic(hiData, loData, closeData, getPeriod(), lastRes);
        }
        else
        {
            return null;
        }
    }
}
