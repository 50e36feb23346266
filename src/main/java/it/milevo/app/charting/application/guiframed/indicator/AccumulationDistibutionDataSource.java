/*
 * Chart data source that exposes one accumulation/distribution data set to the indicator's
 * renderer; each setPriceDataSet call replaces that set with a new one built from the given stock
 * data.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvAbstractDataSource;
import ilog.views.chart.data.IlvDataSet;

import it.milevo.app.charting.application.guiframed.StockDataFramed;

class AccumulationDistibutionDataSource extends IlvAbstractDataSource 
{
    IlvChart chart;
    AccumulationDistibutionDataSet accumulationDistibutionDataSet;
    AccumulationDistibutionIndicator accumulationDistibutionIndicator;

    public AccumulationDistibutionDataSource(IlvChart chart, AccumulationDistibutionIndicator accumulationDistibutionIndicator)
    {
        this.chart = chart;
        this.accumulationDistibutionIndicator = accumulationDistibutionIndicator;
    }
     
    /**
     * Only valid after setPriceDataSet has received a non-null stock source, because the data set
     * field is created there.
     */
    public double[] getLastResDouble() {
        return accumulationDistibutionDataSet.getLastResDouble();
    }    
    // The shared method to set the data source price dataset
    public void setPriceDataSet(StockDataFramed stockDS, IlvChart chart, IlvStyle style)
    {
        IlvDataSet[] dataSets = null;
        if (stockDS != null)
        {
        	accumulationDistibutionDataSet = new AccumulationDistibutionDataSet(stockDS, accumulationDistibutionIndicator);


            dataSets = new IlvDataSet[]{accumulationDistibutionDataSet};
        }
        // With a null stock source the list is given null, so the renderer is left with no data
        // sets.
        getDataSetList().setDataSets(dataSets);
      
    }
}
