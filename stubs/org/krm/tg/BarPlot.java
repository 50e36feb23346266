// Stand-in for org.krm.tg.BarPlot (OpenThunderGraph, not served by any registry): a bar from zero to each y value.
package org.krm.tg;

import java.awt.Graphics;
import java.awt.Rectangle;

public class BarPlot extends Plot2D {

	private boolean drawOutline = true;

	public BarPlot(DataSeries dataSeries, HorizontalAxis horAxis, VerticalAxis vertAxis) {
		super(dataSeries, horAxis, vertAxis);
	}

	public void setDrawOutline(boolean drawOutline) {
		this.drawOutline = drawOutline;
	}

	public void draw(Graphics g, Rectangle r, boolean simulate) {
		if (simulate || !visible)
			return;
		DataSeries y = yValues();
		int zero = scaleRasterizerY.getPixelValue(0);
		for (int i = 0; i < dataSeries.getValueCount(); i++) {
			int x = scaleRasterizerX.getPixelValue(dataSeries.getDoubleValue(i));
			int top = scaleRasterizerY.getPixelValue(y.getDoubleValue(i));
			g.fillRect(x - 1, Math.min(top, zero), 3, Math.abs(zero - top));
			if (drawOutline)
				g.drawRect(x - 1, Math.min(top, zero), 3, Math.abs(zero - top));
		}
	}
}
