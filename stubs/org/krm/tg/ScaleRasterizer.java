// Stand-in for org.krm.tg.ScaleRasterizer (OpenThunderGraph, not served by any registry): maps values of an
// axis range linearly onto pixels.
package org.krm.tg;

public class ScaleRasterizer {

	private final double min;
	private final double max;
	private final int fromPixel;
	private final int toPixel;

	public ScaleRasterizer(double min, double max, int fromPixel, int toPixel) {
		this.min = min;
		this.max = max;
		this.fromPixel = fromPixel;
		this.toPixel = toPixel;
	}

	public int getPixelValue(double value) {
		if (max == min)
			return fromPixel;
		return (int) Math.round(fromPixel + (value - min) * (toPixel - fromPixel) / (max - min));
	}
}
