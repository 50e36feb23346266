// Stand-in for org.krm.tg.live.GraphPanel (OpenThunderGraph, not served by any registry): a panel holding the
// component of the graph it is configured with.
package org.krm.tg.live;

import java.awt.BorderLayout;
import java.awt.Panel;

import org.krm.tg.Graph;

public class GraphPanel extends Panel {

	private GraphComponent component;

	public GraphPanel() {
		super(new BorderLayout());
	}

	public void configure(Graph graph) {
		if (component != null)
			remove(component);
		component = new GraphComponent(graph);
		add(component, BorderLayout.CENTER);
	}

	public GraphComponent getComponent() {
		return component;
	}
}
