// Stand-in for org.krm.tg.Axis (OpenThunderGraph, not served by any registry): the range of the values it
// shows, which the graph sets from its plots, and its colours.
package org.krm.tg;

import java.awt.Color;

public abstract class Axis {

	double min;
	double max;
	Color gridColor = Color.gray;
	Color labelColor = Color.black;

	public void setGridColor(Color c) {
		gridColor = c;
	}

	public void setLabelColor(Color c) {
		labelColor = c;
	}

	void resetRange() {
		min = Double.POSITIVE_INFINITY;
		max = Double.NEGATIVE_INFINITY;
	}

	void include(double v) {
		if (Double.isNaN(v))
			return;
		min = Math.min(min, v);
		max = Math.max(max, v);
	}
}
