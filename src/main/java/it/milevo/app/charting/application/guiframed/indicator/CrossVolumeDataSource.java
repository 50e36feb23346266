/*
 * Wraps one CrossVolumeDataSet as the single data set of a chart data source and relays
 * visibility, recompute and detach calls to it. setPriceDataSet must run with non-null price data
 * before detach, because detach dereferences the data set without a check.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvAbstractDataSource;
import ilog.views.chart.data.IlvDataSet;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

class CrossVolumeDataSource extends IlvAbstractDataSource {

	IlvChart chart;

	FramedChart framedChart;

	CrossVolumeDataSet crossVolume;
	
	

	IlvStyle style;
	
	
	/**
	 * Stored so that a data set built later starts with the visibility already requested through
	 * setVisible.
	 */
	boolean visible = false;
	

	public CrossVolumeDataSource(IlvChart chart,FramedChart framedChart, IlvStyle style)
	{
		super();
		this.chart = chart;
		this.framedChart = framedChart;
		this.style = style;
	}


	public void setPriceDataSet(StockDataFramed stockDS, IlvChart chart , IlvStyle style)
	{
		this.chart = chart;
		IlvDataSet[] dataSets = null;
		// An existing decoration is taken off the chart before the data set is reconfigured and
		// recomputed.
		if(stockDS!=null){
			if(crossVolume !=null)
				crossVolume.detach();
			if (crossVolume == null){	
				crossVolume = new CrossVolumeDataSet(stockDS,framedChart, chart ,style,visible);
				crossVolume.computeIndicatorData();
				dataSets = new IlvDataSet[]{crossVolume};
				
				this.getDataSetList().setDataSets(dataSets);
			}
			else{
				crossVolume.setParameters(stockDS, framedChart, chart, style, visible);
				crossVolume.computeIndicatorData();
				this.getDataSetList().setDataSets(new IlvDataSet[]{crossVolume});
			}
		}
		else{
			// With no price data, dataSets is still null here, and that null is what is handed to
			// the list.
			this.getDataSetList().setDataSets(dataSets);
		}
	}
	
	public void detach()
	{
		crossVolume.detach();
	}
	

	
	
	public void setVisible(boolean visible){
		
		this.visible = visible;
		if(crossVolume!=null)
			crossVolume.setVisible(visible);
	}
	
	public void computeIndicatorData()
	{
		if(crossVolume!=null)
			crossVolume.computeIndicatorData();
	}


}
