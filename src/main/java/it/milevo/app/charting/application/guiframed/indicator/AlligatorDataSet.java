/*
 * Chart data set for one Alligator line, computed from high and low series by
 * IndicatorUtil.computeAlligator. Each set has its own period, shift and line type, and its own
 * AlligatorData for intermediate arrays.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

class AlligatorDataSet extends IndicatorDataSet {
    int period;
    int shift;
    int type;
    
    AlligatorData alligatorData = new AlligatorData();
    
    public AlligatorDataSet(IlvDataSet highDataSet,
                            IlvDataSet lowDataSet,
                            int period,
                            int shift,
                            int type)
    {
        super(new IlvDataSet[]{highDataSet, lowDataSet}, false);
        setMaxDataSetCount(2);
        this.period = period;
        this.shift = shift;
        this.type = type;
        updateIndicatorData();
    }
    
    /**
     * Drops the intermediate data and the input series; AlligatorDataSource calls this before
     * replacing the set.
     */
    protected void clean(){
    	
    	alligatorData = null;
    	setDataSets(null);
    }

    @Override
    protected String getIndicatorName() {
        return "Alligator";
    }
    
    @Override
    protected double[] computeIndicatorData() {
        // A zero period, or inputs other than exactly the high and low series, yields no data; so
        // does input for which IndicatorData.get returns null.
        if (period == 0 || getDataSetCount() != 2)
            return null;
        
        IndicatorData highData = IndicatorData.get(getDataSet(0));
        IndicatorData lowData = IndicatorData.get(getDataSet(1));
        if (highData == null || lowData == null)
            return null;
        
        return IndicatorUtil.computeAlligator(highData, lowData, period, shift, type, alligatorData);
    }
}
