/*
 * Gives a combo box a rounded body. update fills the corners with outBackground when one is set,
 * then a rounded area in the component background, then runs the normal painting. The arrow button
 * draws only its triangle, and paintCurrentValueBackground draws nothing, so neither covers the
 * rounded shape. Set the corner colour with setOutBackgroung before painting.
 */
package it.milevo.app.redux.awt.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Combo con il corpo arrotondato: attorno agli angoli si vede outBackground (di solito lo sfondo
 * del pannello che la contiene).
 */
public class RoundComboBoxUI extends BasicComboBoxUI {

	protected Color outBackground;

	public RoundComboBoxUI() {
		super();
	}

	public static ComponentUI createUI(JComponent c) {
		return new RoundComboBoxUI();
	}

	public void setOutBackgroung(Color outBackground) {
		this.outBackground = outBackground;
	}

	protected JButton createArrowButton() {
		JButton button = new BasicArrowButton(SwingConstants.SOUTH) {
			public void paint(Graphics g) {
				// solo la freccia: lo sfondo arrotondato e' dipinto dalla combo
				int size = Math.max(Math.min((getHeight() - 4) / 3, (getWidth() - 4) / 3), 2);
				paintTriangle(g, (getWidth() - size) / 2, (getHeight() - size) / 2, size, SwingConstants.SOUTH, isEnabled());
			}
		};
		button.setOpaque(false);
		button.setBorder(BorderFactory.createEmptyBorder());
		button.setName("ComboBox.arrowButton");
		return button;
	}

	public void update(Graphics g, JComponent c) {
		if (c.isOpaque()) {
			// Only an opaque combo paints its own background; without outBackground the corners
			// keep whatever the Graphics already held.
			if (outBackground != null) {
				g.setColor(outBackground);
				g.fillRect(0, 0, c.getWidth(), c.getHeight());
			}
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(c.getBackground());
			g2.fillRoundRect(0, 0, c.getWidth(), c.getHeight(), 15, 15);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		}
		// Runs whether or not the combo is opaque.
		paint(g, c);
	}

	public void paintCurrentValueBackground(Graphics g, Rectangle bounds, boolean hasFocus) {
		// lo sfondo arrotondato e' gia' dipinto in update
	}
}
