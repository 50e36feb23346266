/*
 * Chooses a per-point style for a chart renderer by comparing close values. A point whose next
 * close is equal or higher gets the rise style, and any other point gets the fall style. The
 * colour setters rebuild the matching style.
 */
package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.graphic.IlvDataRenderingHint;

import java.awt.Color;

public class StyleManager implements IlvDataRenderingHint{
	IlvStyle risePlotStyle = new IlvStyle(1.0f,new Color(0,255,0));
	IlvStyle fallPlotStyle = new IlvStyle(1.0f,new Color(255,0,0));
	
	StockDataFramed dataSource;
	
	Color fallColor;
	Color riseColor;
	
	public StyleManager(){
		
	}
	
	public StyleManager(Color fallColor, Color riseColor, StockDataFramed dataSource){
		this.fallColor = fallColor;
		this.riseColor = riseColor;
		this.dataSource = dataSource;
		
		risePlotStyle = new IlvStyle(1.0f,riseColor);
		fallPlotStyle = new IlvStyle(1.0f,fallColor);
		
	}

	/**
	 * For example, close[4] = 10 and close[5] = 11 gives the rise style at index 4. The last point
	 * has no successor and keeps the style passed in. This needs dataSource, which the no-argument
	 * constructor leaves null.
	 */
	public IlvStyle getStyle(IlvDisplayPoint dp, IlvStyle style) {
		
		int idx = dp.getIndex();
		
		IlvDataSet closeDataSet = dataSource.getCloseDataSet();
		
		if( idx + 1 >= closeDataSet.getDataCount()) return style;
		
		if( closeDataSet.getYData(idx) <= closeDataSet.getYData(idx + 1)){ 
			return risePlotStyle;
		}
		 return fallPlotStyle;
	}
	
	public void setColorUp(Color color){
		this.riseColor = color;
		this.risePlotStyle = new IlvStyle(1.0f,riseColor);
	}
	
	public void setColorDown(Color color){
		this.fallColor = color;
		this.fallPlotStyle = new IlvStyle(1.0f,fallColor);
	}


}
