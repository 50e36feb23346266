/*
 * A popup-menu separator painted by MySeparatorUI with the background color given to the
 * constructor.
 */
package it.milevo.app.redux.awt;

import it.milevo.app.redux.awt.ui.MySeparatorUI;

import java.awt.Color;

import javax.swing.JPopupMenu;

public class MySeparator extends JPopupMenu.Separator {
	protected Color bgColor;

	public MySeparator(Color bgColor) {
		super();
		setSize(20, 20);
		this.bgColor = bgColor;
		setUI(new MySeparatorUI(this.bgColor));
	}
}
