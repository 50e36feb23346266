// Stand-in for org.krm.tg.CustomLine (OpenThunderGraph, not served by any registry): a line of a given thickness.
package org.krm.tg;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

public class CustomLine {

	private int thickness;

	/** @param style kept for the caller; lines are drawn solid */
	public CustomLine(int thickness, int style) {
		this.thickness = thickness;
	}

	public void setThickness(int thickness) {
		this.thickness = thickness;
	}

	public void draw(Graphics g, int x1, int y1, int x2, int y2, boolean simulate) {
		if (simulate)
			return;
		Graphics2D g2 = (Graphics2D) g;
		Stroke old = g2.getStroke();
		g2.setStroke(new BasicStroke(thickness));
		g2.drawLine(x1, y1, x2, y2);
		g2.setStroke(old);
	}
}
