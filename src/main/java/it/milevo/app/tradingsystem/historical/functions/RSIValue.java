/*
 * Computes an RSI over the close series of the HistoricalInfo data set and returns its newest
 * value, keeping the whole series for getData. The period and average type are set beforehand
 * through the setters, and AvarageType.getAvarageType turns the average type string into the int
 * that computeRSI takes.
 */
package it.milevo.app.tradingsystem.historical.functions;

import it.milevo.app.charting.application.guiframed.indicator.IndicatorData;
import it.milevo.app.charting.application.guiframed.indicator.IndicatorUtil;
import it.milevo.app.charting.application.guiframed.indicator.RSIData;
import it.milevo.app.tradingsystem.historical.HistoricalInfo;

public class RSIValue implements ComparableValue {

    private double[] lastRes;

    private int period;

    private RSIData lastResData;

    private String averageType;

    public String getAverageType() {
        return averageType;
    }

    public void setAverageType(String averageType) {
        this.averageType = averageType;
    }

    public double computeValue(HistoricalInfo info, long date, double price, long volume) {
        IndicatorData data = IndicatorData.get(info.getDs().getCloseDataSet());
        // A new RSIData holder is made only while no result exists yet; every later call passes
        // that same holder back to computeRSI.
        if (lastRes == null) {
            lastResData = new RSIData(null);
        }
        lastRes = IndicatorUtil.computeRSI(data, getPeriod(), lastResData, AvarageType.getAvarageType(averageType));
        return lastRes[lastRes.length - 1];
    }

    public double[] getData() {
        return lastRes;
    }

    private int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

}
