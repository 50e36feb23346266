/*
 * Variant of StyleManager that colours each point from the lastPosition array of a
 * ParabolicSARDataSet instead of from close prices.
 */
package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvStyle;

import it.milevo.app.charting.application.guiframed.indicator.ParabolicSARDataSet;

import java.awt.Color;

public class StyleManagerParabolic extends StyleManager{
	
	/**
	 * These fields hide StyleManager's fields of the same names. The inherited setColorUp and
	 * setColorDown change the parent's copies, which getStyle here never reads, so colours change
	 * only through setRiseColor and setFallColor.
	 */
	IlvStyle risePlotStyle = new IlvStyle(1.0f,new Color(0,255,0));
	IlvStyle fallPlotStyle = new IlvStyle(1.0f,new Color(255,0,0));
	
	ParabolicSARDataSet parabolicSARDataSet;
	
	Color fallColor;
	Color riseColor;
	
	
	/**
	 * Implicitly calls StyleManager's no-argument constructor, so the inherited dataSource stays
	 * null; getStyle here does not use it.
	 */
	public StyleManagerParabolic(Color fallColor, Color riseColor, ParabolicSARDataSet parabolicSARDataSet){
		this.fallColor = fallColor;
		this.riseColor = riseColor;
		this.parabolicSARDataSet = parabolicSARDataSet;
		
		risePlotStyle = new IlvStyle(1.0f,riseColor);
		fallPlotStyle = new IlvStyle(1.0f,fallColor);
		
	}
	
	public IlvStyle getStyle(IlvDisplayPoint dp, IlvStyle style) {
		int idx = dp.getIndex();
		// Points beyond the array keep the style passed in. A value of exactly 1 selects the rise
		// style, and any other value the fall style.
		if(idx >= parabolicSARDataSet.lastPosition.length) return style;
		if( parabolicSARDataSet.lastPosition[idx] == 1 ){
			return risePlotStyle;
		}
		return fallPlotStyle;
	}

	
	public void setParabolicSARDataSet(ParabolicSARDataSet parabolicSARDataSet){
		this.parabolicSARDataSet = parabolicSARDataSet;
	}
	
	public void setFallColor(Color fallColor){
		this.fallColor = fallColor;
		fallPlotStyle = new IlvStyle(1.0f,fallColor);
	}
	
	public void setRiseColor(Color riseColor){
		this.riseColor = riseColor;
		risePlotStyle = new IlvStyle(1.0f,riseColor);
	}


}
