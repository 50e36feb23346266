/*
 * Composite data source exposing the Aroon Up and Aroon Down series, both computed from the same
 * high and low inputs with one shared period.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvAbstractDataSource;
import ilog.views.chart.data.IlvDataSet;

/**
 * Indicatore composto di tipo Aroon
 */
class AroonUpDownDataSource extends IlvAbstractDataSource {

	int period;
	IndicatorDataSet upds; // AroonUp
	IndicatorDataSet downds; // AroonDown
	
	/**
	 * Both series stay null until setHLDataSets is called.
	 */
	public AroonUpDownDataSource(int periodValue) {
		super();
		period = periodValue;
	}
	
	public AroonUpDownDataSource(IlvDataSet[] dataSets,int period) {
		this(period);
		setHLDataSets(dataSets);
	}
	
	public IndicatorDataSet getUpds() {
		return upds;
	}
	
	public IndicatorDataSet getDownds() {
		return downds;
	}
	
	public void setHLDataSets(IlvDataSet[] dataSets) {
		// A null array clears the exposed data sets but keeps the previous upds and downds
		// references.
		if (dataSets == null) {
			getDataSetList().setDataSets(null);
			return;
		}
		if (dataSets.length != 2) {
			throw new IllegalArgumentException("AroonUpDownDataSet needs 2 data sets");
		}
		// Both series get the same two-element input array, and the exposed order is up, then
		// down.
		upds = new AroonUpDataSet(dataSets, period);
		upds.setName("AroonUp"); 
		downds = new AroonDownDataSet(dataSets, period);
		downds.setName("AroonDown"); 
		getDataSetList().setDataSets(new IlvDataSet[] { upds, downds });	
	}
}
