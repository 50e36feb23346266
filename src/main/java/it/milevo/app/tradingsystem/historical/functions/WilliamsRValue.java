/*
 * Computes Williams %R over the set period from the high, low and close series and returns its
 * newest value, keeping the full array for getData. The cached result is reused when the bar count
 * and the last high, low and close have not changed since the previous call.
 */
package it.milevo.app.tradingsystem.historical.functions;

import it.milevo.app.charting.application.guiframed.indicator.IndicatorData;
import it.milevo.app.charting.application.guiframed.indicator.IndicatorUtil;
import it.milevo.app.tradingsystem.historical.HistoricalInfo;

public class WilliamsRValue implements ComparableValue {

    private double[] lastRes;
    private double lastHigh;
    private double lastLow;
    private double lastClose;

    private int period;

    public double computeValue(HistoricalInfo info, long date, double price, long volume) {

        IndicatorData hiData = IndicatorData.get(info.getDs().getHighDataSet());
        IndicatorData loData = IndicatorData.get(info.getDs().getLowDataSet());
        IndicatorData closeData = IndicatorData.get(info.getDs().getCloseDataSet());

        if ((lastRes != null) && (lastRes.length == hiData.dataCount) && (lastHigh == hiData.data[hiData.dataCount-1]) && (lastLow == loData.data[loData.dataCount-1]) &&
                (lastClose == closeData.data[loData.dataCount-1])){
            return lastRes[lastRes.length - 1];
        }else {
            // The last bar's values are stored before computing, so the next call can detect an
            // unchanged series. The previous result array is passed to computeWilliamsR together
            // with the period.
            lastHigh = hiData.data[hiData.dataCount - 1];
            lastLow = loData.data[loData.dataCount - 1];
            lastClose = closeData.data[closeData.dataCount - 1];

            lastRes = IndicatorUtil.computeWilliamsR(hiData, loData, closeData, getPeriod(), lastRes);

            return lastRes[lastRes.length - 1];
        }

    }

    public double[] getData() {
        return lastRes;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

}
