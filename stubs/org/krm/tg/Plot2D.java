// Stand-in for org.krm.tg.Plot2D (OpenThunderGraph, not served by any registry): draws a data series
// between a horizontal and a vertical axis; configure sets the value-to-pixel mapping for the
// drawing area. The base plot draws a polyline of the y values.
package org.krm.tg;

import java.awt.Graphics;
import java.awt.Rectangle;

public class Plot2D {

	protected DataSeries dataSeries;
	protected HorizontalAxis horAxis;
	protected VerticalAxis vertAxis;
	protected boolean visible = true;
	protected ScaleRasterizer scaleRasterizerX;
	protected ScaleRasterizer scaleRasterizerY;

	public Plot2D(DataSeries dataSeries, HorizontalAxis horAxis, VerticalAxis vertAxis) {
		this.dataSeries = dataSeries;
		this.horAxis = horAxis;
		this.vertAxis = vertAxis;
	}

	public DataSeries getDataSeries() {
		return dataSeries;
	}

	DataSeries yValues() {
		return dataSeries instanceof XYDataSeries ? ((XYDataSeries) dataSeries).getYDataSeries() : dataSeries;
	}

	public void configure(Graphics g, Rectangle r, boolean simulate) {
		scaleRasterizerX = new ScaleRasterizer(horAxis.min, horAxis.max, r.x, r.x + r.width);
		scaleRasterizerY = new ScaleRasterizer(vertAxis.min, vertAxis.max, r.y + r.height, r.y);
	}

	public void draw(Graphics g, Rectangle r, boolean simulate) {
		if (simulate || !visible)
			return;
		DataSeries y = yValues();
		for (int i = 1; i < dataSeries.getValueCount(); i++) {
			g.drawLine(scaleRasterizerX.getPixelValue(dataSeries.getDoubleValue(i - 1)),
					scaleRasterizerY.getPixelValue(y.getDoubleValue(i - 1)),
					scaleRasterizerX.getPixelValue(dataSeries.getDoubleValue(i)),
					scaleRasterizerY.getPixelValue(y.getDoubleValue(i)));
		}
	}
}
