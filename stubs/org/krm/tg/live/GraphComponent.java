// Stand-in for org.krm.tg.live.GraphComponent (OpenThunderGraph, not served by any registry): the component that
// paints a graph.
package org.krm.tg.live;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Hashtable;

import org.krm.tg.Graph;
import org.krm.tg.Plot2D;

public class GraphComponent extends Component {

	private final Graph graph;
	private final Hashtable hints = new Hashtable();
	private boolean quickUpdate;

	public GraphComponent(Graph graph) {
		this.graph = graph;
		graph.addView(this);
	}

	public void setQuickUpdate(boolean quickUpdate) {
		this.quickUpdate = quickUpdate;
	}

	public void addHintPlot(Plot2D plot) {
		hints.put(plot, new HintSettings());
	}

	public HintSettings getHintSettings(Plot2D plot) {
		return (HintSettings) hints.get(plot);
	}

	/** A graph's usual size, until its container gives it another. */
	public java.awt.Dimension getPreferredSize() {
		return new java.awt.Dimension(500, 200);
	}

	public void paint(Graphics g) {
		graph.paint(g, new Rectangle(0, 0, getWidth(), getHeight()));
	}
}
