/*
 * Keeps a registry of the internal frames on the application's desktop, along with separate lists
 * of external child frames, iconified frames and splash windows keyed by their owner frame. The
 * placement methods sizeAndLocate, locateOnCenter and locateCascade position a frame and then
 * register it in the windows vector. The code treats that vector as possibly holding null slots,
 * which locate reuses. The bulk operations (closing, iconifying, highlighter toggling, lookup by
 * class) walk the vector and skip nulls, and saveAll turns it into a WindowsInfo tree written as
 * XML. setDesktopPane must be called before close, because close removes frames from the pane.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.bean.WindowsInfo;
import it.milevo.app.redux.application.bean.xml.XMLWindowsInfoParser;
import it.milevo.app.redux.util.SplashWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;

public class WindowsManager {

	public static int WIDTH = 470;
	public static int HEIGHT = 300;
	public static int XOFFSET = 10;
	public static int YOFFSET = 20;
	/**
	 * Step between cascade slots along the diagonal. locateCascade divides by it, so it must not
	 * be zero.
	 */
	public static int FRAME_OFFSET = 20;

	/**
	 * Read once in the constructor, so the placement code does not see later changes in screen
	 * resolution.
	 */
	protected Dimension screenSize;
	/**
	 * Registered internal frames in insertion order. Entries may be null, and locate fills the
	 * first null slot before it appends.
	 */
	protected Vector<JInternalFrame> windows;
	protected Vector<JInternalFrame> iconifiedWindows;
	protected Vector<JFrame> children;
	/**
	 * Created lazily by addSplashWindow; until then the splash accessors return without touching
	 * it. Hashtable rejects null keys and values.
	 */
	protected Hashtable<JInternalFrame, SplashWindow> splashWindows;

	protected JFrame externalFrame;
	protected JDesktopPane desktopPane;

	public WindowsManager(JFrame externalFrame) {
		this.externalFrame = externalFrame;
		screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		windows = new Vector<JInternalFrame>();
		children = new Vector<JFrame>();
		iconifiedWindows = new Vector<JInternalFrame>();
	}

	public void setDesktopPane(JDesktopPane dp) {
		desktopPane = dp;
	}

	/**
	 * Calls addNotify on the parent and on the frame only if each is already displayable, then
	 * sizes and validates the frame before locate positions, registers and selects it.
	 */
	public void sizeAndLocate(JInternalFrame frame, Dimension size, int x, int y) {
		Container parent = frame.getParent();
		if (parent != null && parent.isDisplayable()) {
			parent.addNotify();
		}
		if (frame.isDisplayable()) {
			frame.addNotify();
		}
		frame.setSize(size);
		frame.validate();
		locate(frame, x, y);
	}

	public void locateOnCenter(JInternalFrame window) {
		Dimension dim = window.getSize();
		// Takes the smaller of the screen-centred and the outer-frame-centred coordinate. Example:
		// screen width 1920, outer frame 1000 and window 400 give 760 and 300, so x is 300. The
		// result is negative when the window is wider than the outer frame.
		int x = Math.min((int) (screenSize.width - dim.getWidth()) / 2, (int) (externalFrame.getWidth() - dim.getWidth()) / 2);
		int y = Math.min((int) (screenSize.height - dim.getHeight()) / 2, (int) (externalFrame.getHeight() - dim.getHeight()) / 2);
		locate(window, x, y);
	}

	public Point getCenterLocation(JInternalFrame window) {
		Dimension dim = window.getSize();
		int x = Math.min((int) (screenSize.width - dim.getWidth()) / 2, (int) (externalFrame.getWidth() - dim.getWidth()) / 2);
		int y = Math.min((int) (screenSize.height - dim.getHeight()) / 2, (int) (externalFrame.getHeight() - dim.getHeight()) / 2);
		return new Point(x, y);
	}

	/**
	 * Picks the first free slot (k*FRAME_OFFSET, k*FRAME_OFFSET) on the diagonal. If the frame
	 * would overflow the outer frame or the screen, it falls back to a free slot on the left edge
	 * or the top edge. With no registered windows the frame goes to (0,0). The frame is then
	 * fitted, placed, appended to windows and selected.
	 */
	public synchronized void locateCascade(JInternalFrame frame) {
		Vector<Integer> positions = new Vector<Integer>();
		Enumeration<JInternalFrame> en = windows.elements();
		Point p = new Point(0, 0);
		int farWindow = 0;
		if (windows.size() > 0) {
			while (en.hasMoreElements()) {
				Point pTemp = en.nextElement().getLocation();
				if (!positions.contains(pTemp.x)) {
					// Only windows sitting exactly on a diagonal slot count as occupying it;
					// windows moved by hand elsewhere are ignored.
					if (pTemp.x % FRAME_OFFSET == 0 && pTemp.x == pTemp.y) {
						positions.add(pTemp.x);
						if (farWindow < pTemp.x) {
							farWindow = pTemp.x;
						}
					}
				}
			}

			// The loop runs one slot past the farthest occupied one, so a free slot is always
			// reached. Example with offset 20 and windows at (0,0), (20,20) and (60,60): slot 40
			// is free, giving (40,40).
			for (int i = 0; i < farWindow / FRAME_OFFSET + 2; i++) {
				if (!positions.contains(i * FRAME_OFFSET)) {
					p = new Point(i * FRAME_OFFSET, i * FRAME_OFFSET);
					Dimension dim = externalFrame.getSize();
					int xOffset = p.x + frame.getWidth();
					int yOffset = p.y + frame.getHeight();
					// Each axis is reset to 0 separately, so overflowing only the width moves the
					// frame to the left edge and overflowing only the height moves it to the top
					// edge.
					if (xOffset > dim.getWidth() || xOffset > screenSize.getWidth()) {
						p.x = 0;
					}
					if (yOffset > dim.getHeight() || yOffset > screenSize.getHeight()) {
						p.y = 0;
					}

					// Both coordinates at 0 (slot 0 free, or both axes overflowed) keeps (0,0);
					// otherwise the frame is stacked down the left edge.
					if (p.x == 0) {
						if (p.y != 0) {
							positions = new Vector<Integer>();
							en = windows.elements();
							Point pTemp = null;
							int farYWindow = 0;

							while (en.hasMoreElements()) {
								pTemp = en.nextElement().getLocation();
								if (!positions.contains(pTemp.y)) {
									if (pTemp.y % FRAME_OFFSET == 0 && pTemp.x == 0) {
										positions.add(pTemp.y);
										if (farYWindow < pTemp.y) {
											farYWindow = pTemp.y;
										}
									}
								}
							}

							if (pTemp != null) {
								// The search begins one slot below the y of the last window
								// enumerated, not at the top. If nothing free is found, p keeps
								// the diagonal y.
								for (int j = (pTemp.y / FRAME_OFFSET) + 1; j < (farYWindow / FRAME_OFFSET + 2); j++) {
									if (!positions.contains(j * FRAME_OFFSET)) {
										p = new Point(0, j * FRAME_OFFSET);
										break;
									}
								}
							}
						}
						break;
					} else if (p.y == 0) {
						// Reached when only the height overflowed: the frame is lined up along the
						// top edge using the x positions of frames already at y 0.
						if (p.x != 0) {
							positions = new Vector<Integer>();
							en = windows.elements();
							Point pTemp = null;
							int farXWindow = 0;

							while (en.hasMoreElements()) {
								pTemp = en.nextElement().getLocation();
								if (!positions.contains(pTemp.x)) {
									if (pTemp.x % FRAME_OFFSET == 0 && pTemp.y == 0) {
										positions.add(pTemp.x);
										if (farXWindow < pTemp.x) {
											farXWindow = pTemp.x;
										}
									}
								}
							}

							if (pTemp != null) {
								for (int j = (pTemp.x / FRAME_OFFSET) + 1; j < (farXWindow / FRAME_OFFSET + 2); j++) {
									if (!positions.contains(j * FRAME_OFFSET)) {
										p = new Point(j * FRAME_OFFSET, 0);
										break;
									}
								}
							}
						}
						break;
					}
					break;
				}
			}
		}
		// The frame is fitted to the chosen origin before being moved there.
		if (frame instanceof InternalWindow) {
			((InternalWindow) frame).fitWindow(p.x, p.y);
		}
		frame.setLocation(p.x, p.y);
		addFrame(frame, true);

		try {
			frame.setSelected(true);
		} catch (Exception e) {
			e.printStackTrace();
			frame.toFront();
		}
	}

	/**
	 * Appends the window and makes the previously last-registered frame its next focus target. The
	 * boolean argument does not affect the result.
	 */
	public void addFrame(JInternalFrame window, boolean isCascade) {
		int size = windows.size();
		if (size != 0) {
			JComponent component = (JComponent) windows.get(size - 1);
			if (component != null) {
				window.setNextFocusableComponent(component);
			}
		}

		windows.addElement(window);
	}

	/**
	 * Registers the window on every call, filling the first null slot or else appending, so
	 * calling it for a frame already in the list adds it again. If selection is vetoed, the window
	 * is only brought to the front.
	 */
	public void locate(JInternalFrame window, int x, int y) {
		Point location = null;
		boolean found = false;
		for (int f = 0; !found && f < windows.size(); f++) {
			if (windows.elementAt(f) == null) {
				windows.setElementAt(window, f);
				f--;
				found = true;
			}
		}

		if (!found) {
			addFrame(window, false);
		}

		location = new Point(x, y);
		window.setLocation(location);

		try {
			window.setSelected(true);
		} catch (Exception e) {
			window.toFront();
		}
	}

	public void addSplashWindow(JInternalFrame owner, SplashWindow splash) {
		if (splashWindows == null) {
			splashWindows = new Hashtable<JInternalFrame, SplashWindow>();
		}
		// An earlier, different splash for the same owner is closed and then replaced in the map.
		JInternalFrame s = (JInternalFrame) splashWindows.get(owner);
		if (s != null) {
			if (s != splash) {
				try {
					s.setClosed(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				s.setVisible(true);
			}
		}

		// Hashtable.put throws NullPointerException for a null owner or splash.
		splashWindows.put(owner, splash);
	}

	public void removeAndCloseSplashWindow(JInternalFrame owner) {
		if (splashWindows != null) {
			SplashWindow s = splashWindows.get(owner);
			if (s != null) {
				try {
					// Removed before closing, so the entry is gone even if setClosed throws.
					splashWindows.remove(owner);
					s.setClosed(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public SplashWindow getSplashWindow(JInternalFrame owner) {
		SplashWindow splash = null;
		if (splashWindows != null) {
			splash = splashWindows.get(owner);
		}
		return splash;
	}

	/**
	 * Writes every registered InternalWindow as a WindowInfo under a WindowsInfo tagged with the
	 * DESK_VERSION resource string. Frames of other types are not saved. Linked windows are nested
	 * under their parent's entry instead of being listed at top level.
	 */
	public void saveAll(File file, Application appl) {
		WindowsInfo wsi = new WindowsInfo(appl.getResourceString("DESK_VERSION"));
		InternalWindow iw = null;

		Vector linkedWindowVector = new Vector();
		for (int f = 0; f < windows.size(); f++) {
			Object obj = windows.elementAt(f);
			if (obj == null) {
				continue;
			}
			if (obj instanceof InternalWindow) {
				// A window already written as the linked child of an earlier window is skipped. A
				// linked window that appears before its parent in the list is still written at top
				// level as well.
				if (linkedWindowVector.contains(obj)) {
					continue;
				}
				iw = (InternalWindow) obj;
				WindowInfo wi = new WindowInfo();
				wi.setWindowName(iw.getInternalName());
				wi.setDimension(iw.getSize());
				// These window types also have their current size stored as their fixed dimension
				// while being saved.
				if(obj instanceof WatchlistWindow) {
					((WatchlistWindow) obj).setFixedDimension(iw.getSize());
				} else if(obj instanceof PortafoglioWindow) {
					((PortafoglioWindow) obj).setFixedDimension(iw.getSize());
				} else if(obj instanceof SimulatedPortfolioWindow) {
					((SimulatedPortfolioWindow) obj).setFixedDimension(iw.getSize());
				} else if(obj instanceof SwapWindow) {
					((SwapWindow) obj).setFixedDimension(iw.getSize());
				}
				Point p = iw.getLocation();
				wi.setX(p.x);
				wi.setY(p.y);
				wi.setParameters(iw.getParameters());
				wi.setColumnsName(iw.getColumnsName());
				wi.setColumnsSize(iw.getColumnsSize());
				wi.setIsIcon(iw.isIcon());
				wsi.setWindow(wi);

				// Linked children are recorded in linkedWindowVector so the outer loop skips them
				// later.
				Vector linkedChildVector = iw.getLinkedWindow();
				for (int j = 0; linkedChildVector != null && j < linkedChildVector.size(); j++) {
					InternalWindow lw = (InternalWindow) linkedChildVector.elementAt(j);
					WindowInfo lwi = new WindowInfo();
					lwi.setWindowName(lw.getInternalName());
					lwi.setDimension(lw.getSize());

					Point p2 = lw.getLocation();
					lwi.setX(p2.x);
					lwi.setY(p2.y);
					lwi.setParameters(lw.getParameters());
					lwi.setColumnsName(lw.getColumnsName());
					lwi.setColumnsSize(lw.getColumnsSize());
					lwi.setIsIcon(lw.isIcon());
					wi.addLinkedWindow(lwi);
					linkedWindowVector.add(lw);
				}
			}
		}

		// Geometry of the outer frame and the toolbar flag are saved alongside the windows.
		wsi.setDimension(externalFrame.getSize());
		Point p = externalFrame.getLocation();
		wsi.setXOffset(p.x);
		wsi.setYOffset(p.y);
		wsi.setToolbarOn(appl.isToolbarOn);

		XMLWindowsInfoParser.writeWindowsInfo(file.getAbsolutePath(), wsi);
	}

	public void closeAllWindows() {
		// Always works on index 0, so each pass shrinks the list. A failing setClosed is printed,
		// and the frame is still removed.
		while (windows.size() != 0) {
			JInternalFrame frame = windows.elementAt(0);
			if (frame == null) {
				windows.removeElementAt(0);
				continue;
			}
			try {
				frame.setClosed(true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			windows.remove(frame);
		}
	}

	/**
	 * Each target's exception is caught separately, so one failure does not stop the others.
	 */
	public void setAllHighlighterEnabled(boolean flag, boolean mono) {
		for (int f = 0; f < windows.size(); f++) {
			JInternalFrame window = windows.elementAt(f);
			if (window == null) {
				continue;
			}
			if (window instanceof InternalWindow) {
				try {
					((InternalWindow) window).setHighlighterEnabled(flag, mono);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		for (int f = 0; f < children.size(); f++) {
			JFrame extFrame = children.elementAt(f);
			if (extFrame == null) {
				continue;
			}
			if (extFrame instanceof ExternalFrameDropTarget) {
				try {
					((ExternalFrameDropTarget) extFrame).setHighlighterEnabled(flag, mono);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public Vector<JInternalFrame> getAllWindows() {
		// Returns the live vector, null slots included, so callers' changes affect the registry.
		return windows;
	}

	public int getWindowCount() {
		int count = 0;
		for (int f = 0; f < windows.size(); f++) {
			if (windows.elementAt(f) != null) {
				count++;
			}
		}
		return count;
	}

	public Vector<JInternalFrame> getWindowByClass(String className) {
		Vector<JInternalFrame> vector = new Vector<JInternalFrame>();
		JInternalFrame obj = null;
		for (int f = 0; f < windows.size(); f++) {
			obj = windows.elementAt(f);
			try {
				// Matches the exact class only, so subclasses are excluded. An unknown class name
				// prints a stack trace for each non-null window and yields an empty vector.
				if (obj != null && obj.getClass() == Class.forName(className)) {
					vector.add(obj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return vector;
	}

	public Vector<JInternalFrame> getWindowByInstance(Class className) {
		Vector<JInternalFrame> vector = new Vector<JInternalFrame>();
		JInternalFrame obj = null;
		for (int f = 0; f < windows.size(); f++) {
			obj = windows.elementAt(f);
			try {
				// Unlike getWindowByClass, this also matches subclasses.
				if (obj != null && className.isInstance(obj)) {
					vector.add(obj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return vector;
	}

	public Vector<JFrame> getChildrenByClass(String className) {
		Vector<JFrame> vector = new Vector<JFrame>();
		if (children != null) {
			JFrame obj = null;
			for (int f = 0; f < children.size(); f++) {
				obj = children.elementAt(f);
				try {
					if (obj != null && obj.getClass() == Class.forName(className)) {
						vector.add(obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return vector;
	}

	public Component getFocusWindow() {
		if (windows.size() == 0) {
			return null;
		}

		// Climbs from the outer frame's focus owner to its nearest JInternalFrame ancestor.
		// Returns null if nothing has focus or the focus is outside every internal frame.
		Component comp = externalFrame.getFocusOwner();
		while (comp != null && !(comp instanceof JInternalFrame)) {
			comp = comp.getParent();
		}

		return comp;
	}

	/**
	 * Finds the frame by identity and handles only the first match. An InternalWindow runs its own
	 * onClose instead of setClosed.
	 */
	public void close(JInternalFrame frame) {
		JInternalFrame obj;
		for (int f = 0; f < windows.size(); f++) {
			obj = windows.elementAt(f);
			if (obj != frame) {
				continue;
			}
			if (frame instanceof InternalWindow) {
				((InternalWindow) frame).onClose();
			} else {
				try {
					obj.setClosed(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			windows.remove(obj);
			// desktopPane must have been set through setDesktopPane, otherwise this throws
			// NullPointerException.
			desktopPane.remove(obj);
			break;
		}
	}

	public Vector<JFrame> getChildren() {
		// Returns a copy, so callers can iterate while children are added or removed.
		Vector<JFrame> temp = new Vector<JFrame>();
		for (int i = 0; i < children.size(); i++) {
			temp.add(children.elementAt(i));
		}
		return temp;
	}

	public void closeChildren(JFrame frame) {
		if (children != null) {
			// Only unregisters the frame; it does not close or dispose it.
			children.remove(frame);
		}
	}

	public void addChildren(JFrame frame) {
		if (children == null) {
			children = new Vector<JFrame>();
		}

		children.add(frame);
	}

	/**
	 * Restores every iconified frame; a vetoed change is ignored and the loop continues.
	 */
	public void maximizeAll() {
		for (int i = 0; i < windows.size(); i++) {
			JInternalFrame obj = windows.elementAt(i);
			if (obj != null) {
				if (obj.isIcon()) {
					try {
						obj.setIcon(false);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	public void minimizeAll() {
		for (int i = 0; i < windows.size(); i++) {
			JInternalFrame obj = windows.elementAt(i);
			if (obj != null) {
				if (!obj.isIcon()) {
					try {
						obj.setIcon(true);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	public Vector<JInternalFrame> getIconifiedWindows() {
		// Returns the live list maintained by addIconifiedWindow and removeIconifiedWindow.
		return iconifiedWindows;
	}

	protected void addIconifiedWindow(JInternalFrame frame) {
		iconifiedWindows.add(frame);
	}

	protected void removeIconifiedWindow(JInternalFrame frame) {
		iconifiedWindows.remove(frame);
	}
}
