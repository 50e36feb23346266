/*
 * Paints a separator as a solid bgColor rectangle with a darker one-pixel line through its middle,
 * vertical or horizontal by orientation, and asks for a thickness of 3 pixels.
 */
package it.milevo.app.redux.awt.ui;

import it.milevo.app.redux.awt.GraphicUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.plaf.basic.BasicSeparatorUI;

/**
 * Separatore di menu nel colore dato: sfondo pieno con una linea scura al centro.
 */
public class MySeparatorUI extends BasicSeparatorUI {

	protected Color bgColor;

	public MySeparatorUI(Color bgColor) {
		super();
		this.bgColor = bgColor;
	}

	public void paint(Graphics g, JComponent c) {
		Dimension s = c.getSize();
		g.setColor(bgColor);
		g.fillRect(0, 0, s.width, s.height);
		g.setColor(GraphicUtil.getDarkColor(bgColor, 70));
		if (((JSeparator) c).getOrientation() == JSeparator.VERTICAL)
			g.drawLine(s.width / 2, 0, s.width / 2, s.height);
		else
			g.drawLine(0, s.height / 2, s.width, s.height / 2);
	}

	/**
	 * 0 along the separator lets the layout choose the length; with thickness 3 the line falls at
	 * offset 1.
	 */
	public Dimension getPreferredSize(JComponent c) {
		if (((JSeparator) c).getOrientation() == JSeparator.VERTICAL)
			return new Dimension(3, 0);
		return new Dimension(0, 3);
	}
}
