// Stand-in for org.krm.tg.Graph (OpenThunderGraph, not served by any registry): plots sharing a horizontal and
// a vertical axis; the axes' ranges come from the plots' data when the graph is painted.
package org.krm.tg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class Graph {

	private final DataSeries dataSeries;
	private final HorizontalAxis horizontalAxis = new HorizontalAxis();
	private final VerticalAxis verticalAxis = new VerticalAxis();
	private final Vector plots = new Vector();
	private final Vector views = new Vector();
	private Color bgColor = Color.white;
	private int updating;

	public Graph(DataSeries dataSeries) {
		this.dataSeries = dataSeries;
	}

	public HorizontalAxis getHorizontalAxis() {
		return horizontalAxis;
	}

	public VerticalAxis getVerticalAxis() {
		return verticalAxis;
	}

	public int getAxisCount() {
		return 2;
	}

	public Axis getAxis(int i) {
		return i == 0 ? horizontalAxis : verticalAxis;
	}

	public void addPlot(Plot2D plot) {
		plots.addElement(plot);
		changed();
	}

	public void setBgColor(Color c) {
		bgColor = c;
		changed();
	}

	/** Changes made until endUpdates are shown at once. */
	public synchronized void beginUpdates() {
		updating++;
	}

	public void endUpdates() {
		synchronized (this) {
			updating--;
		}
		changed();
	}

	/** A component showing the graph, repainted when it changes. */
	public void addView(Component c) {
		views.addElement(c);
	}

	private void changed() {
		synchronized (this) {
			if (updating > 0)
				return;
		}
		for (int i = 0; i < views.size(); i++)
			((Component) views.elementAt(i)).repaint();
	}

	public synchronized void paint(Graphics g, Rectangle r) {
		g.setColor(bgColor);
		g.fillRect(r.x, r.y, r.width, r.height);
		if (updating > 0)
			return;
		// each plot widens the ranges of its own axes, which may belong to another graph
		for (int i = 0; i < plots.size(); i++) {
			Plot2D p = (Plot2D) plots.elementAt(i);
			p.horAxis.resetRange();
			p.vertAxis.resetRange();
		}
		for (int i = 0; i < plots.size(); i++) {
			Plot2D p = (Plot2D) plots.elementAt(i);
			DataSeries y = p.yValues();
			for (int j = 0; j < p.dataSeries.getValueCount(); j++) {
				p.horAxis.include(p.dataSeries.getDoubleValue(j));
				p.vertAxis.include(y.getDoubleValue(j));
			}
			if (p instanceof BarPlot)
				p.vertAxis.include(0);
		}
		Rectangle area = new Rectangle(r.x + 5, r.y + 5, r.width - 10, r.height - 10);
		g.setColor(verticalAxis.labelColor);
		for (int i = 0; i < plots.size(); i++) {
			Plot2D p = (Plot2D) plots.elementAt(i);
			if (p.dataSeries.getValueCount() == 0)
				continue;
			p.configure(g, area, false);
			p.draw(g, area, false);
		}
	}
}
