/*
 * Computes a stochastic oscillator from the high, low and close series with period1, then smooths
 * it with the average chosen by averageType: 1 selects SMA, 3 selects WMA and any other value EMA.
 * When period2 exceeds 1, the raw series is averaged over period2. When type is TYPE_D, that
 * result is averaged again over period3. The final array is kept for getData, and its last element
 * is returned.
 */
package it.milevo.app.tradingsystem.historical.functions;

import it.milevo.app.charting.application.guiframed.indicator.IndicatorData;
import it.milevo.app.charting.application.guiframed.indicator.IndicatorUtil;
import it.milevo.app.charting.application.guiframed.indicator.SMAData;
import it.milevo.app.tradingsystem.historical.HistoricalInfo;

public class StochasticIndicatorValue implements ComparableValue {

    private String averageType;

    private int period1;//Periodo K
    private int period2;//Periodo K
    private int period3;//Periodo D

    double[] lastRes;
    double[] lastStochasticValue;

    private static final int TYPE_K = 0;
    private static final int TYPE_D = 1;
    /**
     * Selects the output: TYPE_D adds the extra period3 pass, and any other value stops after the
     * period2 step.
     */
    private int type;

    /**
     * These are the working holders for the three average kinds. Each smoothing pass resets them
     * first, so no pass builds on arrays left by the other pass or by an earlier call.
     */
    SMAData lastSma = new SMAData(null, Double.MIN_VALUE);
    double[] lastWMA;
    double[] lastEMA;

    public double computeValue(HistoricalInfo info, long date, double price, long volume) throws InvalidValueException {

        int intType = AvarageType.getAvarageType(getAverageType());

        IndicatorData hiData = IndicatorData.get(info.getDs().getHighDataSet());
        IndicatorData loData = IndicatorData.get(info.getDs().getLowDataSet());
        IndicatorData closeData = IndicatorData.get(info.getDs().getCloseDataSet());

        lastRes = IndicatorUtil.computeStochastic(hiData, loData, closeData, getPeriod1(), lastRes);

        if(getPeriod2() > 1){
            lastSma = new SMAData(null, Double.MIN_VALUE);
            lastWMA = null;
            lastEMA = null;
            
            // Wraps the raw series from index 0 over its full length, so the average functions can
            // read it as a data set.
            IndicatorData data = new  IndicatorData(lastRes, 0, lastRes.length);
            if(intType == 1){
                lastSma.setLastSMA(IndicatorUtil.computeSMA(data, getPeriod2(), lastSma));

                lastStochasticValue = lastSma.getLastSMA();
            }else if (intType == 3){
                lastWMA = IndicatorUtil.computeWMA(data, getPeriod2(), lastWMA);

                lastStochasticValue = lastWMA;
            }else{
                lastEMA = IndicatorUtil.computeEMA(data, getPeriod2(), lastEMA);

                lastStochasticValue = lastEMA;
            }

        }else{
            // The clone keeps lastStochasticValue apart from lastRes, which is handed back to
            // computeStochastic on the next call.
            lastStochasticValue = lastRes.clone();
        }

        if(getType() == TYPE_D){
            lastSma = new SMAData(null, Double.MIN_VALUE);
            lastWMA = null;
            lastEMA = null;

            // For example, with period3 3 and intType 1, the series coming out of the period2 step
            // is averaged again with an SMA over 3 bars.
            IndicatorData data = new IndicatorData(lastStochasticValue, 0, lastStochasticValue.length);
            if(intType == 1){
                lastSma.setLastSMA(IndicatorUtil.computeSMA(data, getPeriod3(), lastSma));

                lastStochasticValue = lastSma.getLastSMA();
            }else if (intType == 3){
               lastWMA = IndicatorUtil.computeWMA(data, getPeriod3(), lastWMA);

               lastStochasticValue = lastWMA;
            }else{
                lastEMA = IndicatorUtil.computeEMA(data, getPeriod3(), lastEMA);

                lastStochasticValue = lastEMA;
            }
        }

        return lastStochasticValue[lastStochasticValue.length - 1];
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double[] getData() {
        return lastStochasticValue;
    }

    public String getAverageType() {
        return averageType;
    }

    public void setAverageType(String averageType) {
        this.averageType = averageType;
    }

    public int getPeriod1() {
        return period1;
    }

    public void setPeriod1(int period1) {
        this.period1 = period1;
    }

    public int getPeriod2() {
        return period2;
    }

    public void setPeriod2(int period2) {
        this.period2 = period2;
    }

    public int getPeriod3() {
        return period3;
    }

    public void setPeriod3(int period3) {
        this.period3 = period3;
    }

}
