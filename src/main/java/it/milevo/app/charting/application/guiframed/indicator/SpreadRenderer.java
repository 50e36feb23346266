/*
 * Draws the spread indicator as up to four polylines, one per data set of its data source: the
 * spread line and three moving averages. Each line has its own colour and a visibility flag that
 * survives the lazy creation of its child renderer.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.renderer.IlvSimpleCompositeChartRenderer;
import ilog.views.chart.renderer.IlvSinglePolylineRenderer;

import java.awt.Color;

public class SpreadRenderer extends IlvSimpleCompositeChartRenderer {

	SpreadIndicator indicator ;
	IlvChartRenderer[] renders;
	Color[] paints ;
	boolean showRenderer[] = new boolean[] {true,true,true,true};


	public SpreadRenderer(SpreadIndicator priceI,Color linePaint, Color movEvgPaint1,Color movEvgPaint2,Color movEvgPaint3) {
		indicator = priceI;
		paints = new Color[] {linePaint,movEvgPaint1,movEvgPaint2,movEvgPaint3};
		renders = new IlvChartRenderer[4];

	}


	protected IlvChartRenderer createChild(IlvDataSet dataSet) {
		int idx = getDataSource().getDataSetIndex(dataSet);
		// Index 0, the spread line, gets a plain stroked style, while indices 1 to 3 get a style
		// built with 2f; an index outside 0..3 overruns the four-entry arrays.
		IlvStyle style = (idx==0)?IlvStyle.createStroked(paints[idx]):new IlvStyle(2f, paints[idx]);


		renders[idx] = new IlvSinglePolylineRenderer(style);
		renders[idx].setVisible(showRenderer[idx]);
		return renders[idx];
	}

	public void setMovEvgRenderVisible(int index,boolean visible) {

		// The flag is stored even before createChild has built the renderer, and createChild
		// applies it when the renderer is made.
		showRenderer[index] = visible;
		if (renders[index]!=null) {
				renders[index].setVisible(visible);
		}

	}

	public boolean getMovEvgRenderVisible(int index) {
		return showRenderer[index];
	}
}
