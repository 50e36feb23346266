/*
 * Draws the left, right and top matte edges of a component, and leaves a gap in the top line over
 * another component so that component joins the panel above it. gapFor is shared with
 * RelativeBottomBorder. It returns null, which means draw the full line, whenever the gap can't be
 * placed.
 */
package it.milevo.app.redux.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;

/**
 * Bordo superiore a tinta unita (matte) interrotto sopra la componente data, tipicamente la
 * linguetta selezionata posta sotto il pannello.
 */
public class RelativeTopBorder extends MatteBorder {

	private static final long serialVersionUID = 1L;

	protected JComponent component;

	public RelativeTopBorder(int left, int top, int right, Color matteColor, JComponent component) {
		// The bottom inset is fixed at 0.
		super(top, left, 0, right, matteColor);
		this.component = component;
	}

	/**
	 * Il tratto (in coordinate di c) da lasciare scoperto, largo quanto la componente; null se
	 * la componente non e' mostrata dentro lo stesso albero di c.
	 */
	static Rectangle gapFor(JComponent component, Component c) {
		// convertRectangle needs both components in a showing hierarchy; otherwise the full top
		// line is drawn.
		if (component == null || component.getParent() == null || !component.isShowing() || !c.isShowing())
			return null;
		// getBounds is relative to the parent, so the rectangle is converted from the parent's
		// space into c's.
		return SwingUtilities.convertRectangle(component.getParent(), component.getBounds(), c);
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Insets insets = getBorderInsets(c);
		Color oldColor = g.getColor();
		g.translate(x, y);
		if (color != null) {
			g.setColor(color);
			g.fillRect(0, 0, insets.left, height);
			g.fillRect(width - insets.right, 0, insets.right, height);
			// As in the bottom border: with x 0, gap.x 20 and gap.width 60, the top line is drawn
			// over 0 to 20 and from 80 to the right edge.
			Rectangle gap = gapFor(component, c);
			if (gap == null) {
				g.fillRect(0, 0, width, insets.top);
			} else {
				// A gap that starts before the border's left edge gives a zero-width first
				// segment.
				g.fillRect(0, 0, Math.max(0, gap.x - x), insets.top);
				int end = gap.x - x + gap.width;
				g.fillRect(end, 0, Math.max(0, width - end), insets.top);
			}
		}
		g.translate(-x, -y);
		g.setColor(oldColor);
	}
}
