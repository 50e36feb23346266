/*
 * A flat icon button whose every click opens its popup menu just under it. The constructor removes
 * margin, border, content fill and focus painting so that only the icons show. It also registers
 * the button as its own action listener. The menu may be swapped at any time, and a null menu
 * makes clicks do nothing.
 */
package it.milevo.app.charting.application.util;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.border.EmptyBorder;

/**
 * Toolbar button that opens its popup menu just below itself. A click does not change the
 * selected state: the owner sets it (setSelected) and the selected icon shows it.
 */
public class PopupButton extends JButton implements ActionListener {

	private JPopupMenu popupMenu;

	/**
	 * @param icon the icon at rest
	 * @param downIcon the icon when pressed or selected
	 * @param overIcon the icon under the mouse
	 * @param popupMenu the menu to open, may be set later with setJPopupMenu
	 */
	public PopupButton(Icon icon, Icon downIcon, Icon overIcon, JPopupMenu popupMenu) {
		super(icon);
		setPressedIcon(downIcon);
		// The down icon doubles as the selected icon, so an owner that calls setSelected(true)
		// keeps the button looking pressed.
		setSelectedIcon(downIcon);
		setRolloverIcon(overIcon);
		setRolloverEnabled(true);
		setOpaque(false);
		setContentAreaFilled(false);
		setFocusPainted(false);
		setMargin(new Insets(0, 0, 0, 0));
		setBorder(new EmptyBorder(0, 0, 0, 0));
		this.popupMenu = popupMenu;
		addActionListener(this);
	}

	public JPopupMenu getJPopupMenu() {
		return popupMenu;
	}

	public void setJPopupMenu(JPopupMenu popupMenu) {
		this.popupMenu = popupMenu;
	}

	/**
	 * The given size is also the preferred, minimum and maximum size, so the toolbar keeps it.
	 */
	public void setSize(Dimension size) {
		super.setSize(size);
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
	}

	public void actionPerformed(ActionEvent e) {
		// show places the menu from the invoker's position on screen, which a button that is not
		// showing lacks. Passing getHeight puts the menu's top edge at the button's bottom edge.
		if (popupMenu != null && isShowing()) {
			popupMenu.show(this, 0, getHeight());
		}
	}
}
