/*
 * Draws a rounded frame thickness pixels wide by nesting rounded rectangles one pixel apart. The
 * insets on every side equal thickness, so content is laid out inside the frame.
 */
package it.milevo.app.redux.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * Bordo delle finestre interne e dei popup: una cornice con gli angoli arrotondati, spessa
 * thickness pixel nel colore dato.
 */
public class RoundInternalFrameBorder extends AbstractBorder {

	private static final long serialVersionUID = 1L;

	protected static final int ARC = 10;

	protected Color color;

	protected int thickness;

	public RoundInternalFrameBorder(Color color, int thickness) {
		this.color = color;
		this.thickness = thickness;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Graphics2D g2 = (Graphics2D) g;
		Color oldColor = g2.getColor();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(color);
		for (int i = 0; i < thickness; i++)
			g2.drawRoundRect(x + i, y + i, width - 2 * i - 1, height - 2 * i - 1, ARC, ARC);
		// Antialiasing is switched on only while the frame is drawn and is explicitly turned off
		// afterwards.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g2.setColor(oldColor);
	}

	public Insets getBorderInsets(Component c) {
		return new Insets(thickness, thickness, thickness, thickness);
	}

	public Insets getBorderInsets(Component c, Insets insets) {
		// This overload fills the caller's Insets object instead of creating a new one.
		insets.top = insets.left = insets.bottom = insets.right = thickness;
		return insets;
	}
}
