/*
 * Holds the bull and bear power data sets derived from a high/low/close trio. Each setHLCDataSets
 * call builds both anew with the current period and replaces the list with bull at index 0 and
 * bear at index 1. A null argument empties the list.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvAbstractDataSource;
import ilog.views.chart.data.IlvDataSet;

class ElderRayDataSource extends IlvAbstractDataSource{
	/**
	 * Only read when setHLCDataSets runs, so a changed value takes effect on the next call.
	 */
	int period;
	IndicatorDataSet bullds;
	IndicatorDataSet beards;
	
	public ElderRayDataSource(int period){
		this.period = period;
	}

    public IndicatorDataSet getBullds() {
		return bullds;
	}
    
    public IndicatorDataSet getBeards() {
    	return beards;
	}

	public void setHLCDataSets(IlvDataSet[] dataSets) {
		if(dataSets==null){
			getDataSetList().setDataSets( (IlvDataSet[])null);
			return;
		}
		if(dataSets.length!=3)throw new IllegalArgumentException("StochasticDataSource needs 3 data sets");
		bullds = new ElderRayBullDataSet(dataSets,period);
		bullds.setName("Bull Power");
		beards = new ElderRayBearDataSet(dataSets,period);
		beards.setName("Bear Power");
		getDataSetList().setDataSets( new IlvDataSet[]{bullds,beards});
	}
}
