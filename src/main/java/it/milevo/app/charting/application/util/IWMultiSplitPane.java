/*
 * Lays child components out in a row along one axis and lets the user resize them by dragging the
 * gaps between them. All sizing state is the list starts, one fraction for each component after
 * the first. addImpl, remove and removeAll keep its length at the component count minus one.
 * MultiSplitLayout turns the fractions into pixel bounds on every layout pass, and
 * DividerMouseListener rewrites one fraction while the user drags. The public divider-location
 * methods show the same list in reverse order.
 */
package it.milevo.app.charting.application.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Split pane holding any number of components one after the other (top to bottom for
 * JSplitPane.VERTICAL_SPLIT, left to right for HORIZONTAL_SPLIT), separated by dividers that the
 * user drags.
 * <p>
 * Divider locations are fractions of the pane length measured from the top (or left), given from
 * the last divider to the first: location 0 is the divider above the last component, so with the
 * locations [0.8, 0.5] the last component takes 0.2 of the pane, the one before it 0.3 and the first
 * one 0.5. A component added at the end takes a quarter of the pane (less when there are more
 * than four), the others shrinking in proportion; a removed component leaves its room to the one
 * before it.
 */
public class IWMultiSplitPane extends JPanel {

	/**
	 * Extra pixels on each side of a divider that still count as grabbing it.
	 */
	private static final int GRAB_TOLERANCE = 3;

	private int orientation;
	private int dividerSize;

	/** starts of the components after the first, first to last, as fractions of the pane length */
	private List<Double> starts = new ArrayList<Double>();

	/** locations kept for a later setDividerLocations, see setValoriLoc */
	private Double[] valoriLoc;

	/** index in starts of the divider being dragged, -1 when none */
	private int dragged = -1;

	/**
	 * @param orientation JSplitPane.VERTICAL_SPLIT (0) or JSplitPane.HORIZONTAL_SPLIT (1)
	 * @param dividerSize the width of each divider in pixels
	 */
	public IWMultiSplitPane(int orientation, int dividerSize) {
		this.orientation = orientation;
		this.dividerSize = dividerSize;
		setLayout(new MultiSplitLayout());
		DividerMouseListener l = new DividerMouseListener();
		addMouseListener(l);
		addMouseMotionListener(l);
	}

	private boolean isVertical() {
		return orientation == JSplitPane.VERTICAL_SPLIT;
	}

	protected void addImpl(Component comp, Object constraints, int index) {
		synchronized (getTreeLock()) {
			if (comp.getParent() == this) {
				// re-adding a child moves it: it leaves its place first
				remove(comp);
			}
			int count = getComponentCount();
			if (index < 0 || index > count)
				index = count;
			if (count > 0) {
				if (index == count) {
					// the new last component takes a share of the pane, the others shrink
					double share = Math.min(0.25, 1.0 / (count + 1));
					for (int i = 0; i < starts.size(); i++)
						starts.set(i, new Double(starts.get(i).doubleValue() * (1.0 - share)));
					starts.add(new Double(1.0 - share));
				} else {
					// the new component takes half of the room of the one before it (of the first
					// one when put first)
					int k = index == 0 ? 0 : index - 1;
					double begin = k == 0 ? 0.0 : starts.get(k - 1).doubleValue();
					// The split component has no following start when it is the last one, so its
					// span ends at 1.0.
					double end = k < count - 1 ? starts.get(k).doubleValue() : 1.0;
					if (index == 0) {
						starts.add(0, new Double(end / 2.0));
					} else {
						starts.add(index - 1, new Double((begin + end) / 2.0));
					}
				}
			}
			super.addImpl(comp, constraints, index);
		}
		revalidate();
	}

	public void remove(int index) {
		synchronized (getTreeLock()) {
			// Removing index i drops the start of the component that will cover its room. Example:
			// with starts [0.3, 0.6], removing index 2 drops 0.6 and removing index 0 drops 0.3.
			// The isEmpty check covers a lone component, which has no fraction.
			if (index >= 0 && index < getComponentCount() && !starts.isEmpty()) {
				// the component before (or, for the first, the one after) takes its room
				starts.remove(index == 0 ? 0 : index - 1);
			}
			super.remove(index);
		}
		revalidate();
		repaint();
	}

	public void removeAll() {
		synchronized (getTreeLock()) {
			starts.clear();
			super.removeAll();
		}
		revalidate();
		repaint();
	}

	/**
	 * The divider locations, from the last divider to the first (see the class comment); an empty
	 * array with fewer than two components.
	 */
	public Double[] getDividerLocations() {
		// Example: starts [0.5, 0.8] come back as [0.8, 0.5], so index 0 is always the divider
		// above the last component.
		int n = starts.size();
		Double[] locations = new Double[n];
		for (int i = 0; i < n; i++)
			locations[i] = starts.get(n - 1 - i);
		return locations;
	}

	/**
	 * Sets the divider locations, given from the last divider to the first. Extra values are
	 * ignored, and a null value leaves its divider where it is.
	 */
	public void setDividerLocations(Double[] locations) {
		// Values are written as given, without clamping or ordering; startPixel clamps each one to
		// 0..1 and layoutContainer keeps every span from going negative.
		if (locations != null) {
			int n = starts.size();
			for (int i = 0; i < n && i < locations.length; i++) {
				if (locations[i] != null)
					starts.set(n - 1 - i, locations[i]);
			}
		}
		revalidate();
		repaint();
	}

	/**
	 * Sets the divider locations measured on a pane of the given height. The locations are
	 * fractions of the length, so they stand as given whatever the height.
	 */
	public void setDividerLocations(Double[] locations, int height) {
		setDividerLocations(locations);
	}

	public Double[] getValoriLoc() {
		return valoriLoc;
	}

	/**
	 * Keeps divider locations to apply later (with setDividerLocations), when the components
	 * they are meant for have been added.
	 */
	public void setValoriLoc(Double[] valoriLoc) {
		this.valoriLoc = valoriLoc;
	}

	/** the length of the pane along the split, without the insets */
	private int getSplitLength() {
		Insets insets = getInsets();
		return isVertical() ? getHeight() - insets.top - insets.bottom : getWidth() - insets.left - insets.right;
	}

	/** pixel offset (from the insets) where component index+1 starts */
	private int startPixel(int index, int length) {
		// Example: 0.375 on a 400-pixel length gives pixel 150; a fraction of 1.2 set from outside
		// is drawn as 1.0.
		double f = starts.get(index).doubleValue();
		if (f < 0.0)
			f = 0.0;
		if (f > 1.0)
			f = 1.0;
		return (int) Math.round(f * length);
	}

	/** index of the divider at the given offset along the split, -1 if none */
	private int dividerAt(int offset) {
		int length = getSplitLength();
		for (int i = 0; i < starts.size(); i++) {
			int p = startPixel(i, length);
			// The divider occupies the dividerSize pixels just before the start, because the
			// layout cuts it from the end of the previous component. Example: start 150,
			// dividerSize 5 and tolerance 3 accept offsets 142 to 153. When zones overlap, the
			// first divider in order wins.
			if (offset >= p - dividerSize - GRAB_TOLERANCE && offset <= p + GRAB_TOLERANCE)
				return i;
		}
		return -1;
	}

	/**
	 * One instance serves as both mouse and motion listener: press picks the divider under the
	 * pointer, drag moves only that one, and release ends the drag.
	 */
	private class DividerMouseListener extends MouseAdapter {

		private int offset(MouseEvent e) {
			Insets insets = getInsets();
			return isVertical() ? e.getY() - insets.top : e.getX() - insets.left;
		}

		public void mousePressed(MouseEvent e) {
			dragged = dividerAt(offset(e));
		}

		public void mouseReleased(MouseEvent e) {
			dragged = -1;
		}

		public void mouseDragged(MouseEvent e) {
			// The size check covers a divider index left over after components were removed during
			// the drag.
			if (dragged < 0 || dragged >= starts.size())
				return;
			int length = getSplitLength();
			// A pane not yet laid out has no length, and the fraction below needs one.
			if (length <= 0)
				return;
			// a divider stays between its neighbours
			double f = (double) offset(e) / length;
			// Example: with starts [0.3, 0.6, 0.8], divider 1 dragged to 0.9 stops at 0.8, and
			// divider 0 dragged above the top stops at 0.
			double min = dragged == 0 ? 0.0 : starts.get(dragged - 1).doubleValue();
			double max = dragged == starts.size() - 1 ? 1.0 : starts.get(dragged + 1).doubleValue();
			f = Math.max(min, Math.min(max, f));
			starts.set(dragged, new Double(f));
			revalidate();
			repaint();
		}

		public void mouseMoved(MouseEvent e) {
			// Over a divider the cursor is a resize cursor along the split's axis; during a drag
			// mouseExited leaves it in place.
			if (dividerAt(offset(e)) >= 0)
				setCursor(Cursor.getPredefinedCursor(isVertical() ? Cursor.N_RESIZE_CURSOR : Cursor.E_RESIZE_CURSOR));
			else
				setCursor(Cursor.getDefaultCursor());
		}

		public void mouseExited(MouseEvent e) {
			if (dragged < 0)
				setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Gives each component the room between its start and the next one's, less the divider.
	 */
	private class MultiSplitLayout implements LayoutManager {

		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		public Dimension preferredLayoutSize(Container parent) {
			return size(parent, false);
		}

		public Dimension minimumLayoutSize(Container parent) {
			return size(parent, true);
		}

		/**
		 * Sums the children's sizes along the split plus one divider per gap, takes the largest
		 * size across it, then adds the insets. Example: vertical, heights 100 and 50, widths 80
		 * and 120, dividerSize 5: 120 by 155 before insets.
		 */
		private Dimension size(Container parent, boolean minimum) {
			synchronized (parent.getTreeLock()) {
				int along = 0;
				int across = 0;
				int n = parent.getComponentCount();
				for (int i = 0; i < n; i++) {
					Dimension d = minimum ? parent.getComponent(i).getMinimumSize() : parent.getComponent(i).getPreferredSize();
					along += isVertical() ? d.height : d.width;
					across = Math.max(across, isVertical() ? d.width : d.height);
				}
				if (n > 1)
					along += (n - 1) * dividerSize;
				Insets insets = parent.getInsets();
				if (isVertical())
					return new Dimension(across + insets.left + insets.right, along + insets.top + insets.bottom);
				return new Dimension(along + insets.left + insets.right, across + insets.top + insets.bottom);
			}
		}

		public void layoutContainer(Container parent) {
			synchronized (parent.getTreeLock()) {
				Insets insets = parent.getInsets();
				int length = getSplitLength();
				int across = isVertical() ? parent.getWidth() - insets.left - insets.right : parent.getHeight()
						- insets.top - insets.bottom;
				int n = parent.getComponentCount();
				int begin = 0;
				for (int i = 0; i < n; i++) {
					int end = i < n - 1 && i < starts.size() ? startPixel(i, length) : length;
					// Starts that are out of order would give a negative span, so the component
					// gets none instead.
					if (end < begin)
						end = begin;
					// Every component but the last gives up dividerSize pixels at its end for the
					// divider; the last one, or any beyond the starts entries, runs to the end of
					// the pane. Example: length 400, starts [0.5] and dividerSize 5 give the first
					// component 0..195 and the second 200..400.
					int size = end - begin - (i < n - 1 ? dividerSize : 0);
					if (size < 0)
						size = 0;
					Component c = parent.getComponent(i);
					if (isVertical())
						c.setBounds(insets.left, insets.top + begin, across, size);
					else
						c.setBounds(insets.left + begin, insets.top, size, across);
					begin = end;
				}
			}
		}
	}
}
