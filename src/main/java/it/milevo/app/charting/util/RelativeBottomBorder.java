package it.milevo.app.charting.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.border.MatteBorder;

/**
 * Matte border with no top edge whose bottom edge leaves a gap under a related component, so that
 * component looks joined to the bordered area. Without a component it paints like a plain matte
 * border.
 */
public class RelativeBottomBorder extends MatteBorder {
	JComponent component;
	Color backgroundColor;

	//Construct a MatteBorder with specified params
	public RelativeBottomBorder(int left, int bottom, int right, Color matteColor, JComponent c, Color backgroundColor) {

		// The top inset is fixed at zero; the arguments fill the left, bottom and right insets.
		super(0, left, bottom, right, matteColor);
		this.component = c;
		this.backgroundColor = backgroundColor;
	}

	public JComponent getComponent() {
		return component;
	}

	public void setComponent(JComponent component) {
		this.component = component;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {

		if (component == null) {
			super.paintBorder(c, g, x, y, width, height);
		} else {
			Insets insets = getBorderInsets(c);
			Color oldColor = g.getColor();
			g.translate(x, y);
			if (color != null) {
				Container container = component.getParent();
				container.getLocation();
				Point p = component.getLocation();

				g.setColor(color);

				// leave the bottom edge open below the related component
				int x0 = p.x + 1;
				// The background color is laid along the bottom starting just right of the
				// component's left edge, then the matte color is drawn on both sides of that gap;
				// the width*5 spans reach past the right edge.
				g.setColor(backgroundColor);
				g.fillRect(x0 + 1, height - insets.bottom, width * 5, insets.bottom);
				g.setColor(color);
				g.fillRect(insets.left, height - insets.bottom, x0, height - insets.bottom);
				g.fillRect(x0 + component.getWidth() - 2, height - insets.bottom, width * 5, insets.bottom);
			}
			g.translate(-x, -y);
			g.setColor(oldColor);
		}
	}

}
