/*
 * Lays out the children of a container in wrapping, left-aligned rows. layoutSize measures with
 * the same row-breaking rule that layoutContainer uses to place children, so when the width is
 * known the reported size matches the placement. Hidden children take no space, and the layout
 * keeps no state of its own.
 */
package it.milevo.app.charting.application.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Layout of the values displayers: the visible children are placed left-aligned in a row at their
 * preferred size and go on to a new row when the width of the container is used up. Each row is as
 * high as its highest child.
 */
public class AlignmentLayout implements LayoutManager {

	/**
	 * Nothing is recorded here; the children are read from the parent on every pass.
	 */
	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	/**
	 * Size of the rows when the children are placed in the current width of the parent; with no
	 * width yet, all children stand in one row.
	 */
	private Dimension layoutSize(Container parent, boolean minimum) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			int maxWidth = parent.getWidth() - insets.left - insets.right;
			// Before the parent has a width, for example 0, no row is ever broken.
			if (maxWidth <= 0)
				maxWidth = Integer.MAX_VALUE;
			int width = 0;
			int height = 0;
			int rowWidth = 0;
			int rowHeight = 0;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component c = parent.getComponent(i);
				if (!c.isVisible())
					continue;
				Dimension d = minimum ? c.getMinimumSize() : c.getPreferredSize();
				// The rowWidth > 0 test puts a child wider than the whole width on its own row
				// instead of opening an empty one. For example, width 200 with children 80, 80 and
				// 80 gives rows of 160 and 80, so the measured width is 160.
				if (rowWidth > 0 && rowWidth + d.width > maxWidth) {
					width = Math.max(width, rowWidth);
					height += rowHeight;
					rowWidth = 0;
					rowHeight = 0;
				}
				rowWidth += d.width;
				rowHeight = Math.max(rowHeight, d.height);
			}
			width = Math.max(width, rowWidth);
			height += rowHeight;
			return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
		}
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			// A width of zero or less is kept as it is here, so each child after the first starts
			// a new row.
			int maxWidth = parent.getWidth() - insets.left - insets.right;
			int x = 0;
			int y = 0;
			int rowHeight = 0;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component c = parent.getComponent(i);
				if (!c.isVisible())
					continue;
				// Children are always placed at their preferred size, even when the minimum size
				// was measured.
				Dimension d = c.getPreferredSize();
				if (x > 0 && x + d.width > maxWidth) {
					x = 0;
					y += rowHeight;
					rowHeight = 0;
				}
				c.setBounds(insets.left + x, insets.top + y, d.width, d.height);
				x += d.width;
				rowHeight = Math.max(rowHeight, d.height);
			}
		}
	}
}
