/*
 * A JDesktopPane meant as the view of a JScrollPane: after frames are added, removed, dragged or
 * resized, MDIDesktopManager.resizeDesktop sizes the desktop to cover all frames and at least the
 * visible area, so the scroll pane shows bars when needed. cascadeFrames and tileFrames first
 * shrink it to the visible size, place the frames, then let it grow again.
 */
package it.milevo.swing.mdi;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.beans.PropertyVetoException;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Desktop delle finestre interne dentro uno JScrollPane: la sua dimensione segue le finestre
 * (le barre di scorrimento compaiono quando una finestra esce dall'area visibile), con le
 * disposizioni "a cascata" e "affiancate".
 */
public class MDIDesktopPane extends JDesktopPane {

	private static final long serialVersionUID = 1L;

	protected static final int FRAME_OFFSET = 20;

	protected MDIDesktopManager manager;

	public MDIDesktopPane() {
		manager = new MDIDesktopManager(this);
		setDesktopManager(manager);
		// While dragging only an outline is painted; the frame moves, and the desktop is resized,
		// when endDraggingFrame runs on release.
		setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
	}

	public Component add(JInternalFrame frame) {
		// Only calls with a JInternalFrame argument type reach this overload; add(Component) and
		// the other add methods do not resize the desktop.
		Component c = super.add(frame);
		checkDesktopSize();
		return c;
	}

	public void remove(Component c) {
		super.remove(c);
		checkDesktopSize();
	}

	/** Lo JScrollPane che contiene il desktop, null se non ce n'e'. */
	public JScrollPane getScrollPane() {
		// The desktop has to be the view of the scroll pane's viewport; otherwise the resize steps
		// return early and sizing is left to the layout.
		if (getParent() instanceof JViewport && getParent().getParent() instanceof JScrollPane)
			return (JScrollPane) getParent().getParent();
		return null;
	}

	/** Dispone le finestre a cascata a partire dall'angolo in alto a sinistra. */
	public void cascadeFrames() {
		int x = 0, y = 0;
		JInternalFrame[] frames = getAllFrames();
		manager.setNormalSize();
		Dimension size = getScrollPane() != null ? getScrollPane().getViewport().getExtentSize() : getSize();
		// Each frame shrinks by the offsets of all frames: with an 800x600 view and 3 frames each
		// becomes 740x540, placed at (0,0), (20,20) and (40,40), so the last ends 20 pixels short
		// of the edges.
		int frameHeight = size.height - frames.length * FRAME_OFFSET;
		int frameWidth = size.width - frames.length * FRAME_OFFSET;
		// Walking backwards puts the last frame of getAllFrames() at (0,0) and the first at the
		// largest offset.
		for (int i = frames.length - 1; i >= 0; i--) {
			restore(frames[i]);
			// With many frames the computed size is not positive; frames then keep their size and
			// are only moved.
			if (frames[i].isResizable() && frameWidth > 0 && frameHeight > 0)
				frames[i].setSize(frameWidth, frameHeight);
			frames[i].setLocation(x, y);
			x += FRAME_OFFSET;
			y += FRAME_OFFSET;
		}
		checkDesktopSize();
	}

	/** Affianca le finestre dividendo l'altezza visibile in parti uguali. */
	public void tileFrames() {
		JInternalFrame[] frames = getAllFrames();
		if (frames.length == 0)
			return;
		manager.setNormalSize();
		Dimension size = getScrollPane() != null ? getScrollPane().getViewport().getExtentSize() : getSize();
		// Integer division: a 601-pixel height over 3 frames gives 200 each and the extra pixel
		// stays empty; non-resizable frames keep their size and are only moved.
		int frameHeight = size.height / frames.length;
		int y = 0;
		for (int i = 0; i < frames.length; i++) {
			restore(frames[i]);
			if (frames[i].isResizable())
				frames[i].setSize(size.width, frameHeight);
			frames[i].setLocation(0, y);
			y += frameHeight;
		}
		checkDesktopSize();
	}

	private static void restore(JInternalFrame frame) {
		try {
			// The frame leaves the maximized state before it is placed; a veto is ignored and
			// placement goes on regardless.
			if (frame.isMaximum())
				frame.setMaximum(false);
		} catch (PropertyVetoException e) {
		}
	}

	/** Riporta la dimensione del desktop a quella necessaria per contenere le finestre. */
	public void setAllSize(Dimension d) {
		// Minimum, maximum and preferred are all set to d, so whichever size the viewport's layout
		// reads, it gets d.
		setMinimumSize(d);
		setMaximumSize(d);
		setPreferredSize(d);
	}

	protected void checkDesktopSize() {
		// Skipped while the desktop has no parent or is hidden.
		if (getParent() != null && isVisible())
			manager.resizeDesktop();
	}

	/**
	 * DesktopManager che ridimensiona il desktop al termine di ogni spostamento o
	 * ridimensionamento di una finestra.
	 */
	public static class MDIDesktopManager extends DefaultDesktopManager {

		private static final long serialVersionUID = 1L;

		protected MDIDesktopPane desktop;

		public MDIDesktopManager(MDIDesktopPane desktop) {
			this.desktop = desktop;
		}

		public void endResizingFrame(JComponent f) {
			super.endResizingFrame(f);
			// Runs once the user releases the frame, so the desktop grows to include its new
			// bounds.
			resizeDesktop();
		}

		public void endDraggingFrame(JComponent f) {
			super.endDraggingFrame(f);
			resizeDesktop();
		}

		/** Il desktop torna grande quanto l'area visibile dello scroll pane. */
		public void setNormalSize() {
			JScrollPane scrollPane = desktop.getScrollPane();
			if (scrollPane == null)
				return;
			Insets insets = scrollPane.getInsets();
			// Starts from the scroll pane's visible rectangle; the insets are subtracted only when
			// a border is set.
			Dimension d = scrollPane.getVisibleRect().getSize();
			if (scrollPane.getBorder() != null)
				d.setSize(d.getWidth() - insets.left - insets.right, d.getHeight() - insets.top - insets.bottom);
			d.setSize(d.getWidth() - 20, d.getHeight() - 20);
			desktop.setAllSize(d);
			// invalidate then validate lay the scroll pane out at once, so viewport and bars
			// follow the new size before frames are placed.
			scrollPane.invalidate();
			scrollPane.validate();
		}

		/**
		 * Allarga il desktop fino a contenere tutte le finestre: lo scroll pane mostra le barre
		 * quando serve.
		 */
		protected void resizeDesktop() {
			JScrollPane scrollPane = desktop.getScrollPane();
			if (scrollPane == null)
				return;
			int x = 0, y = 0;
			JInternalFrame[] frames = desktop.getAllFrames();
			for (int i = 0; i < frames.length; i++) {
				// An iconified frame counts by its desktop icon's bounds, since the frame itself
				// is not shown.
				if (frames[i].isIcon() && frames[i].getDesktopIcon() != null) {
					x = Math.max(x, frames[i].getDesktopIcon().getX() + frames[i].getDesktopIcon().getWidth());
					y = Math.max(y, frames[i].getDesktopIcon().getY() + frames[i].getDesktopIcon().getHeight());
				} else {
					x = Math.max(x, frames[i].getX() + frames[i].getWidth());
					y = Math.max(y, frames[i].getY() + frames[i].getHeight());
				}
			}
			// The viewport's extent is the floor: a frame whose right edge is at 1000 in an
			// 800x600 view makes the desktop 1000x600 and brings up the horizontal bar.
			Dimension d = scrollPane.getViewport().getExtentSize();
			if (x > d.width)
				d.width = x;
			if (y > d.height)
				d.height = y;
			desktop.setAllSize(d);
			scrollPane.invalidate();
			scrollPane.validate();
		}
	}
}
