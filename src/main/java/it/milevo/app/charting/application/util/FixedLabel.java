/*
 * A JLabel whose preferred, minimum and maximum sizes all take the width given at construction,
 * with the height the label computes from its text and font.
 */
package it.milevo.app.charting.application.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Label of a fixed width, used by the value displayers: preferred, minimum and maximum widths are
 * all pinned, so changing text does not shift the row.
 */
public class FixedLabel extends JLabel {

	private int width;

	public FixedLabel(int width, int align, Font font, Color color) {
		// One space instead of no text gives the label a line's height before any value is set.
		super(" ", align);
		this.width = width;
		setOpaque(false);
		setFont(font);
		setForeground(color);
		// Right-aligned text gets 4 pixels of padding on the right; other alignments get none.
		if (align == SwingConstants.RIGHT)
			setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
		else
			setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	}

	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		dim.width = width;
		return dim;
	}

	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}
}
