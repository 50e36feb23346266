/*
 * Paints a split-pane divider over a solid colour or a Paint pattern, and gives it its own
 * one-touch arrow buttons with a settable arrow colour and button background. Each setter stores
 * its value and repaints. The base class creates the buttons later through
 * createLeftOneTouchButton and createRightOneTouchButton, and a new button picks up only the
 * background already set. So setArrowButtonBackground also recolours buttons that already exist.
 * Each button's paint reads arrowColor and arrowButtonBackground from the divider every time, so
 * later changes reach the arrows on the next repaint.
 */
package it.milevo.app.redux.awt;

import it.milevo.app.redux.awt.ui.MyBasicSplitPaneUI;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.JButton;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicSplitPaneDivider;

/**
 * Divisore dello split pane nei colori della finestra: sfondo pieno o con un Paint (motivo) e
 * frecce "one touch" con colore e sfondo impostabili.
 */
public class MyBasicSplitPaneDivider extends BasicSplitPaneDivider {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to black; the button paint also falls back to black when this is set to null.
	 */
	protected Color arrowColor = Color.black;

	protected Color arrowButtonBackground;

	protected Paint backgroundPaint;

	public MyBasicSplitPaneDivider(MyBasicSplitPaneUI ui) {
		super(ui);
	}

	public void setArrowColor(Color arrowColor) {
		this.arrowColor = arrowColor;
		repaint();
	}

	public void setArrowButtonBackground(Color arrowButtonBackground) {
		this.arrowButtonBackground = arrowButtonBackground;
		if (leftButton != null)
			leftButton.setBackground(arrowButtonBackground);
		if (rightButton != null)
			rightButton.setBackground(arrowButtonBackground);
		repaint();
	}

	public void setBackgroundPaint(Paint backgroundPaint) {
		this.backgroundPaint = backgroundPaint;
		repaint();
	}

	/**
	 * A non-null backgroundPaint wins over the background colour. super.paint runs last, so the
	 * base-class drawing lands on top of the fill.
	 */
	public void paint(Graphics g) {
		if (backgroundPaint != null) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setPaint(backgroundPaint);
			g2.fillRect(0, 0, getWidth(), getHeight());
		} else if (getBackground() != null) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		super.paint(g);
	}

	protected JButton createLeftOneTouchButton() {
		return createArrowButton(true);
	}

	protected JButton createRightOneTouchButton() {
		return createArrowButton(false);
	}

	private JButton createArrowButton(boolean left) {
		// Orientation is read when the button is created. A vertical split gets NORTH and SOUTH
		// arrows and a horizontal split gets WEST and EAST, with the "left" button pointing
		// towards the top or left side.
		boolean vertical = orientation == JSplitPane.VERTICAL_SPLIT;
		int direction = vertical ? (left ? SwingConstants.NORTH : SwingConstants.SOUTH)
				: (left ? SwingConstants.WEST : SwingConstants.EAST);
		JButton b = new BasicArrowButton(direction) {
			public void paint(Graphics g) {
				if (arrowButtonBackground != null) {
					g.setColor(arrowButtonBackground);
					g.fillRect(0, 0, getWidth(), getHeight());
				}
				// The arrow fits in a square of the button's shorter side minus 2, never below 2.
				// For a 10x6 button: size 4, x 3, y 1, mid 2.
				int size = Math.max(Math.min(getWidth(), getHeight()) - 2, 2);
				Color old = g.getColor();
				g.setColor(arrowColor != null ? arrowColor : Color.black);
				int x = (getWidth() - size) / 2;
				int y = (getHeight() - size) / 2;
				int[] xs, ys;
				int mid = size / 2;
				switch (getDirection()) {
				case SwingConstants.NORTH:
					// In the NORTH case the base runs along the bottom of the square and the apex
					// is at the top middle. With the numbers above the points are (3,5), (5,1),
					// (7,5).
					xs = new int[] { x, x + mid, x + size };
					ys = new int[] { y + size, y, y + size };
					break;
				case SwingConstants.SOUTH:
					xs = new int[] { x, x + mid, x + size };
					ys = new int[] { y, y + size, y };
					break;
				case SwingConstants.WEST:
					xs = new int[] { x + size, x, x + size };
					ys = new int[] { y, y + mid, y + size };
					break;
				// The default branch draws the EAST arrow, with its apex at the right middle.
				default:
					xs = new int[] { x, x + size, x };
					ys = new int[] { y, y + mid, y + size };
				}
				g.fillPolygon(xs, ys, 3);
				g.setColor(old);
			}
		};
		// ONE_TOUCH_SIZE comes from BasicSplitPaneDivider. The default cursor replaces the
		// divider's resize cursor over the button, and the focus settings keep a click from taking
		// or painting focus.
		b.setMinimumSize(new java.awt.Dimension(ONE_TOUCH_SIZE, ONE_TOUCH_SIZE));
		b.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
		b.setFocusPainted(false);
		b.setBorderPainted(false);
		b.setRequestFocusEnabled(false);
		if (arrowButtonBackground != null)
			b.setBackground(arrowButtonBackground);
		return b;
	}
}
