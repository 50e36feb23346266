/*
 * Builds a cumulative Williams accumulation/distribution line from the high, low and close data
 * sets, extending a cached result array as bars arrive instead of starting over. On an up close,
 * each bar adds close minus the lower of its low and the previous close. On a down close, it adds
 * close minus the higher of its high and the previous close. An unchanged close carries the total
 * forward.
 */
package it.milevo.app.tradingsystem.historical.functions;

import ilog.views.chart.data.IlvDataSet;

import it.milevo.app.tradingsystem.historical.HistoricalInfo;

public class WilliamsADValue implements ComparableValue {

    private double[] lastRes = new double[0];
    private double lastHigh;
    private double lastLow;
    private double lastClose;

    public double computeValue(HistoricalInfo info, long date, double price, long volume) {

        IlvDataSet highDataSet = info.getDs().getHighDataSet();
        IlvDataSet lowDataSet = info.getDs().getLowDataSet();
        IlvDataSet closeDataSet = info.getDs().getCloseDataSet();

        int count = highDataSet.getDataCount();

        // When the bar count and the last high, low and close all match the previous call, the
        // cached last value is returned.
        if ((lastRes != null) && (lastRes.length == count) && (lastHigh == highDataSet.getYData(highDataSet.getDataCount()-1)) && (lastLow == lowDataSet.getYData(lowDataSet.getDataCount()-1)) &&
                (lastClose == closeDataSet.getYData(closeDataSet.getDataCount()-1))){
            return lastRes[lastRes.length - 1];
        }else {
            lastHigh = highDataSet.getYData(highDataSet.getDataCount()-1);
            lastLow = lowDataSet.getYData(lowDataSet.getDataCount()-1);
            lastClose = closeDataSet.getYData(closeDataSet.getDataCount()-1);

            // If the cache is longer than the series, it is dropped and the total is rebuilt from
            // index 1.
            if(lastRes != null && lastRes.length > count){
                lastRes = new double[0];
            }

            int indexToStartFrom = 1;

            // Resuming at the cache's last index recomputes that bar, whose values may have
            // changed. For example, a 10-element cache with 11 bars resumes at index 9.
            if(lastRes != null && lastRes.length > 1){
                indexToStartFrom = lastRes.length - 1;
            }

            if(lastRes != null && lastRes.length < count){
                double[] resDataSetTemp = new double[count];
                for (int i = 0; i < lastRes.length; i++) {
                    resDataSetTemp[i] = lastRes[i];
                }
                lastRes = resDataSetTemp;
                // Index 0 has no previous close, so the running total starts at zero there.
                lastRes[0] = 0;
            }

            for (int i = indexToStartFrom; i < count; i++) {
                if (closeDataSet.getYData(i) > closeDataSet.getYData(i - 1)) {
                    // Example: a close of 10 after 9 with a low of 8.5 adds 10 - min(8.5, 9) = 1.5
                    // to the previous total.
                    lastRes[i] = closeDataSet.getYData(i) - Math.min(lowDataSet.getYData(i), closeDataSet.getYData(i-1))
                            + lastRes[i - 1];
                } else if (closeDataSet.getYData(i) < closeDataSet.getYData(i - 1)) {
                    lastRes[i] = closeDataSet.getYData(i) - Math.max(highDataSet.getYData(i), closeDataSet.getYData(i-1))
                            + lastRes[i - 1];
                } else {
                    lastRes[i] = lastRes[i - 1];
                }
            }
        }
        return lastRes[lastRes.length - 1];
    }

    public double[] getData() {
        return lastRes;
    }

}
