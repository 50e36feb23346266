/*
 * Computes RSI values from at most one source data set. It passes the source's data, the period, a
 * result holder kept across runs and the selected moving-average code to IndicatorUtil.computeRSI.
 * The holder is emptied through clear(), which RSIIndicator.refresh calls before attaching fresh
 * close data.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

class RSIDataSet extends PeriodDataSet {
    RSIData lastRes = new RSIData(null);
    int movingAverageSelected = 1;
    RSIIndicator rsiIndicator;
    
    /**
     * Starts with no source, so computeIndicatorData returns null until a data set is attached
     * later, as RSIIndicator.refresh does.
     */
    public RSIDataSet(int period, RSIIndicator rsiIndicator){
        this(null, period);
        this.rsiIndicator = rsiIndicator;
    }

    public RSIDataSet(IlvDataSet ds, int period){
        // A null source becomes a null array rather than an array holding null, and
        // setMaxDataSetCount(1) caps the inputs at one.
        super( ds == null ? null : new IlvDataSet[]{ds}, period);
        setMaxDataSetCount(1);
    }

    public void setMovingAverageSelected(int movingAverageSelected) {
        this.movingAverageSelected = movingAverageSelected;
    }

    public int getMovingAverageSelected() {
        return movingAverageSelected;
    }

    public double[] getLastResDouble(){
        return lastRes.getLastRes();
    }

    public void clear(){
        lastRes.clear();
    }
    
    protected String getIndicatorName(){        
        return " RSI("+getPeriod()+")";
    }

    protected double[] computeIndicatorData() {
        // With period 0 or no source there is nothing to compute, so the chart gets no values.
        if(getPeriod() == 0 || getDataSetCount() == 0)
            return null;
        IndicatorData data = IndicatorData.get(getDataSet(0));
        if(data == null)
            return null;
        if(lastRes == null)
            lastRes = new RSIData(null);
        return IndicatorUtil.computeRSI(data, getPeriod(), lastRes, movingAverageSelected);
    }
}
