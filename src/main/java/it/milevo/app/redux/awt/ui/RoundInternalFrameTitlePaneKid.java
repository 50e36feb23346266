/*
 * Adds an extra button to the rounded title bar. addSubComponents adds it right after the menu
 * bar. The layout first runs the standard title pane layout, then places the button square,
 * vertically centred, just left of the leftmost laid-out frame button. kidButton stays null until
 * addSubComponents runs, which the layout checks.
 */
package it.milevo.app.redux.awt.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;

import javax.swing.JButton;
import javax.swing.JInternalFrame;

/**
 * Barra del titolo con in piu' il bottone KID (documento informativo chiave), secondo
 * componente della barra (indice 1), posto a sinistra dei bottoni della finestra. L'icona e il
 * comportamento del bottone li imposta KidUtility.
 */
public class RoundInternalFrameTitlePaneKid extends RoundInternalFrameTitlePane {

	protected JButton kidButton;

	public RoundInternalFrameTitlePaneKid(JInternalFrame f) {
		super(f);
	}

	protected void addSubComponents() {
		kidButton = new JButton();
		kidButton.setFocusable(false);
		kidButton.setBorderPainted(false);
		kidButton.setContentAreaFilled(false);
		add(menuBar);
		add(kidButton);
		add(iconButton);
		add(maxButton);
		add(closeButton);
	}

	protected LayoutManager createLayout() {
		return new TitlePaneLayout() {
			public void layoutContainer(Container c) {
				super.layoutContainer(c);
				if (kidButton == null)
					return;
				int right = getWidth();
				int size = 16;
				Component[] buttons = { iconButton, maxButton, closeButton };
				for (int i = 0; i < buttons.length; i++) {
					// Only buttons in this pane that have a width count, so a hidden button does
					// not push the extra one left.
					if (buttons[i] != null && buttons[i].getParent() == c && buttons[i].getWidth() > 0)
						right = Math.min(right, buttons[i].getX());
				}
				int h = getHeight();
				if (closeButton != null && closeButton.getHeight() > 0)
					size = closeButton.getHeight();
				// Example: leftmost button at x=150, close button 18 high, bar 24 high gives
				// bounds (130, 3, 18, 18); without a sized close button the side is 16.
				kidButton.setBounds(right - size - 2, (h - size) / 2, size, size);
			}
		};
	}
}
