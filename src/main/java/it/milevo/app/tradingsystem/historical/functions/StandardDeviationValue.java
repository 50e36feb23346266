/*
 * Computes the standard deviation of the close series over the set period and caches the result
 * array between calls, so an unchanged series is not computed again.
 */
package it.milevo.app.tradingsystem.historical.functions;

import it.milevo.app.charting.application.guiframed.indicator.IndicatorData;
import it.milevo.app.charting.application.guiframed.indicator.IndicatorUtil;
import it.milevo.app.tradingsystem.historical.HistoricalInfo;

public class StandardDeviationValue implements ComparableValue {

    private int period;

    double[] lastRes = null;
    double[] lastData;

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public double computeValue(HistoricalInfo info, long date, double price, long volume) throws InvalidValueException {
        IndicatorData data = IndicatorData.get(info.getDs().getCloseDataSet());

        // The cached last value is returned when the close series has the same length and the same
        // last value as on the previous call; otherwise the whole series goes to computeStdDev
        // together with the previous result array.
        if ((lastData != null) && (lastData.length == data.dataCount) &&
            (lastData[lastData.length - 1] == data.data[lastData.length - 1])){
            return lastRes[lastRes.length - 1];
        }

        lastData = data.data;

        lastRes = IndicatorUtil.computeStdDev(data, getPeriod(), lastRes, 1);

        return lastRes[lastData.length - 1];
    }

    public double[] getData() {
        return lastRes;
    }
}
