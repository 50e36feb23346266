// Stand-in for org.krm.tg.CircleSymbol (OpenThunderGraph, not served by any registry).
package org.krm.tg;

import java.awt.Graphics;

public class CircleSymbol extends Symbol {

	private int diameter = 4;

	public void setDiameter(int diameter) {
		this.diameter = diameter;
	}

	public void draw(Graphics g, int x, int y, boolean simulate) {
		if (!simulate)
			g.drawOval(x - diameter / 2, y - diameter / 2, diameter, diameter);
	}
}
