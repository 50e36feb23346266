package it.milevo.app.charting.application.guiframed.indicator;

/**
 * CCI computing data helper class.
 * 
 */
public class CCIData {

    /**
     * last computed result value.
     */
    double[] lastRes = null;

    /**
     * last computed typical price.
     */
    double[] lastTP = null;

    /**
     * last computed SMA data.
     */
    SMAData lastSMA = null;

    /**
     * Constructor.
     */
    public CCIData(double[] lastRes) {
        // May be null, and CCIDataSet creates its instance with null.
        this.lastRes = lastRes;
    }

    /**
     * 
     * @return double[] the {@link #lastRes lastRes}.
     */
    public double[] getLastRes() {
        return lastRes;
    }

    /**
     * 
     * @return double[] the {@link #lastTP lastTP}.
     */
    public double[] getLastTP() {
        return lastTP;
    }

    /**
     * 
     * @return {@link SMAData SMAData} the {@link #lastSMA lastSMA}.
     */
    public SMAData getLastSMA() {
        return lastSMA;
    }
    
    /**
     * 
     * @param lastRes the {@link #lastRes lastRes} to set.
     */
    public void setLastRes(double[] lastRes){
        this.lastRes = lastRes;
    }

    /**
     * @param lastTP the {@link #lastTP lastTP} to set.
     */
    public void setLastTP(double[] lastTP) {
        this.lastTP = lastTP;
    }

    /**
     * @param lastSMA the {@link #lastSMA lastSMA} to set.
     */
    public void setLastSMA(SMAData lastSMA) {
        this.lastSMA = lastSMA;
    }

    /**
     * clear the data.
     */
    public void clear() {
        // All three cached results are reset together, so nothing from earlier inputs is kept
        // beside newer ones. CCIIndicator.refresh reaches this before it attaches new input
        // series.
        lastRes = null;
        lastTP = null;
        lastSMA = null;        
    }

}
