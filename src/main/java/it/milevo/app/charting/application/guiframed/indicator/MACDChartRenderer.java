/*
 * Composite renderer that gives each data set of its source a child renderer: a bar renderer for
 * the divergence series and polyline renderers for the MACD and signal lines. Colors come from the
 * three constructor arguments.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.renderer.IlvSimpleCompositeChartRenderer;
import ilog.views.chart.renderer.IlvSingleBarRenderer;
import ilog.views.chart.renderer.IlvSinglePolylineRenderer;

import java.awt.Color;

class MACDChartRenderer  extends IlvSimpleCompositeChartRenderer{
	private boolean showDivergence = true; 
		Color[] paints;
		IlvChartRenderer[] renders;
		double candleWidth;
		IlvSingleBarRenderer divergenceRenderer;
	    
		public MACDChartRenderer(Color macdPaint,
				Color signalPaint,
				Color divergencePaint, double candleWidth)
		{
			// Index order matters: 0 MACD, 1 signal, 2 divergence, matching the indices computed
			// in createChild.
			paints = new Color[]{macdPaint, signalPaint, divergencePaint};
			renders = new IlvChartRenderer[3];
			this.candleWidth = candleWidth;
		}
		
		/**
		 * With showDivergence true the index shifts down by one, so data set 0 becomes -1 and gets
		 * the bar renderer. Data set 1 becomes 0 (MACD, 2.0-wide line) and data set 2 becomes 1
		 * (signal, stroked line); idx%2 keeps later sets alternating, e.g. set 3 gives 2, then 0.
		 */
		protected IlvChartRenderer createChild(IlvDataSet dataSet) {
            int idx = getDataSource().getDataSetIndex(dataSet);
            if (showDivergence) {
                idx--;
            }
    		if (idx == -1) {
    			divergenceRenderer = new IlvSingleBarRenderer(new IlvStyle(paints[2], paints[2]),candleWidth);
                renders[2] = divergenceRenderer;
    			return renders[2];
    		}else{
    			idx = idx%2;
    			IlvStyle style = (idx==1)? IlvStyle.createStroked(paints[idx]) : new IlvStyle(2.0F,paints[idx]);
                renders[idx] = new IlvSinglePolylineRenderer(style);
                return renders[idx];
    		}
		}
		public IlvSingleBarRenderer getDivergenceRenderer(){
			return divergenceRenderer;
		}
		
		/**
		 * The width is read only in createChild, when the divergence bar renderer is built.
		 */
		public void setCandleWidth(double candleWidth) {
			this.candleWidth = candleWidth;
		}
		
}
