/*
 * Paints an opaque label's background before the normal label painting: rounded when currentIndex
 * is -1, rectangular otherwise, nothing when not opaque. The caller sets currentIndex before
 * painting, and the value stays until it is changed.
 */
package it.milevo.app.redux.awt.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Etichetta con lo sfondo arrotondato. Usata anche come renderer delle RoundComboBox:
 * currentIndex e' l'indice della voce dipinta, -1 per la voce mostrata nella combo chiusa,
 * l'unica ad avere lo sfondo arrotondato (le voci della lista sono rettangolari).
 */
public class RoundLabelUI extends BasicLabelUI {

	protected int currentIndex = -1;

	public RoundLabelUI() {
		super();
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public void update(Graphics g, JComponent c) {
		if (c.isOpaque()) {
			g.setColor(c.getBackground());
			// The arc of 15 matches the RoundComboBoxUI body, so the closed combo's value blends
			// into it.
			if (currentIndex == -1) {
				Graphics2D g2 = (Graphics2D) g;
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.fillRoundRect(0, 0, c.getWidth(), c.getHeight(), 15, 15);
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			} else {
				g.fillRect(0, 0, c.getWidth(), c.getHeight());
			}
		}
		paint(g, c);
	}
}
