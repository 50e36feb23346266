package it.milevo.app.charting.application.guiframed.indicator;

/**
 * Passed to IndicatorUtil.computeAlligator by each AlligatorDataSet. The fields keep the arrays by
 * reference, one per moving-average line.
 */
public class AlligatorData {
    double[] emaJows;
    double[] emaTeeth;
    double[] emaLips;

    /**
     * @return Alligator JAWS
     */
    public double[] getEmaJows() {
        return emaJows;
    }

    /**
     * @param ema  Jaws
     */
    public void setEmaJows(double[] ema) {
        emaJows = ema;
    }

    /**
     * @return Alligator TEETH
     */
    public double[] getEmaTeeth() {
        return emaTeeth;
    }

    /**
     * @param ema TEETH
     */
    public void setEmaTeeth(double[] ema) {
        emaTeeth = ema;
    }

    /**
     * @return Alligator LIPS
     */
    public double[] getEmaLips() {
        return emaLips;
    }

    /**
     * @param ema LIPS
     */
    public void setEmaLips(double[] ema) {
        emaLips = ema;
    }
}
