/*
 * Chart data set that derives the accumulation/distribution line from the close, high, low and
 * volume series of a stock source. It recomputes the line through IndicatorUtil.computeADL and
 * keeps the latest result for callers.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

import it.milevo.app.charting.application.guiframed.StockDataFramed;

class AccumulationDistibutionDataSet extends IndicatorDataSet {

    StockDataFramed         stockDS;
    int                type;
    /**
     * Last computed result; each recomputation passes it back into computeADL and replaces it with
     * the array that call returns.
     */
    double[]    lastRes;

    AccumulationDistibutionIndicator	accumulationDistibutionIndicator;
    
    public AccumulationDistibutionDataSet(
    		StockDataFramed stockDS, 
    		AccumulationDistibutionIndicator accumulationDistibutionIndicator)
    {
        super(new IlvDataSet[]{stockDS.getCloseDataSet()});
        setMaxDataSetCount(1);
        // The stock source must be assigned before updateIndicatorData, because
        // computeIndicatorData reads it and returns null while it is unset.
        this.stockDS = stockDS;
        this.accumulationDistibutionIndicator = accumulationDistibutionIndicator;

        updateIndicatorData();
    }

    @Override
    protected String getIndicatorName() {
        if (getDataSetCount() == 0)
            return null;

        return " ADL";
    } 
    
    public double[] getLastResDouble() {
        return lastRes;
    }  
    
    @Override
    protected double[] computeIndicatorData() {
        
    	// Nothing is computed while the owning indicator exists but is not attached to a chart.
    	if( accumulationDistibutionIndicator != null && accumulationDistibutionIndicator.getChart() == null )
    		return null;
    	
        if (getDataSetCount() == 0 || stockDS == null)
            return null;
        
        IlvDataSet volumeDataSet = stockDS.getVolumeDataSet();
        IlvDataSet closeDataSet = stockDS.getCloseDataSet();
        IlvDataSet highDataSet = stockDS.getHighDataSet();
        IlvDataSet lowDataSet = stockDS.getLowDataSet(); 
        
        lastRes = IndicatorUtil.computeADL(closeDataSet, highDataSet, lowDataSet, volumeDataSet, lastRes);
        return lastRes;
    }
}
