/*
 * Creates icon-only toggle buttons for chart toolbars, loading the rest, selected and rollover
 * icons by name through StockUtil.
 */
package it.milevo.app.charting.application.util;

import it.milevo.app.charting.application.gui.StockUtil;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

/**
 * Builds the toggle buttons of the chart toolbars from the names of their icons.
 */
public class ButtonUtil {

	/**
	 * Holds only static methods and is never instantiated.
	 */
	private ButtonUtil() {
	}

	/**
	 * A toggle button showing iconName at rest, selIconName when selected and overIconName under
	 * the mouse, pinned to size; it sends actionCommand to listener and shows actionDesc as its
	 * tooltip.
	 */
	public static JToggleButton createToggleButton(String iconName, String selIconName, String overIconName,
			Dimension size, String actionCommand, String actionDesc, ActionListener listener) {

		Icon icon = StockUtil.loadIcon(iconName);
		JToggleButton toggle = new JToggleButton(icon);
		icon = StockUtil.loadIcon(selIconName);
		toggle.setSelectedIcon(icon);
		icon = StockUtil.loadIcon(overIconName);
		toggle.setRolloverIcon(icon);
		toggle.setOpaque(false);

		// Preferred, minimum and maximum sizes are all equal, so layouts cannot stretch or shrink
		// the button.
		toggle.setPreferredSize(size);
		toggle.setMaximumSize(size);
		toggle.setMinimumSize(size);

		toggle.setActionCommand(actionCommand);
		toggle.setToolTipText(actionDesc);
		// A null listener leaves the button with none; the action command is still set.
		if (listener != null)
			toggle.addActionListener(listener);
		// With no margin and an empty border, only the icon shows.
		toggle.setMargin(new Insets(0, 0, 0, 0));
		toggle.setBorder(new EmptyBorder(0, 0, 0, 0));

		return toggle;
	}
}
