/*
 * Draws the left, right and bottom matte edges of a component, and leaves a gap in the bottom line
 * under another component so that component stays open towards what lies below. The gap is worked
 * out again by RelativeTopBorder.gapFor on every paint, so a call to setComponent shows at the
 * next repaint.
 */
package it.milevo.app.redux.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.border.MatteBorder;

/**
 * Bordo inferiore a tinta unita (matte) interrotto sotto la componente data, tipicamente la
 * linguetta selezionata, che cosi' resta "aperta" verso il pannello sottostante.
 */
public class RelativeBottomBorder extends MatteBorder {

	private static final long serialVersionUID = 1L;

	protected JComponent component;

	public RelativeBottomBorder(int left, int bottom, int right, Color matteColor, JComponent component) {
		// MatteBorder takes top, left, bottom, right, so the top inset is always 0.
		super(0, left, bottom, right, matteColor);
		this.component = component;
	}

	/** La componente sotto cui il bordo resta aperto (es. la nuova linguetta selezionata). */
	public void setComponent(JComponent component) {
		this.component = component;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Insets insets = getBorderInsets(c);
		Color oldColor = g.getColor();
		g.translate(x, y);
		if (color != null) {
			g.setColor(color);
			g.fillRect(0, 0, insets.left, height);
			g.fillRect(width - insets.right, 0, insets.right, height);
			int lineY = height - insets.bottom;
			// gap is in c's coordinates while drawing is translated by x, which is why x is
			// subtracted. With x 0, gap.x 20, gap.width 60 and width 200, the line covers 0 to 20
			// and then 80 to 200.
			Rectangle gap = RelativeTopBorder.gapFor(component, c);
			if (gap == null) {
				g.fillRect(0, lineY, width, insets.bottom);
			} else {
				// Math.max stops a negative width when the gap starts left of the border or ends
				// past its right edge.
				g.fillRect(0, lineY, Math.max(0, gap.x - x), insets.bottom);
				int end = gap.x - x + gap.width;
				g.fillRect(end, lineY, Math.max(0, width - end), insets.bottom);
			}
		}
		g.translate(-x, -y);
		g.setColor(oldColor);
	}
}
