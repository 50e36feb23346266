/*
 * Keeps a non-focusable JWindow list aligned under a component and fed from any thread: every
 * model change and move goes through runOnEdt, so searches may call addText or addTextsAndRemove
 * directly. Listeners on the component and on the optional internal frame move the window with it,
 * and hide it when the field is hidden or loses focus permanently. Arrow keys are forwarded by the
 * caller through selectionUp and selectionDown. close must be called to detach those listeners and
 * dispose the window.
 */
package it.milevo.app.redux.awt;

import it.milevo.app.redux.application.Application;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Finestrella di suggerimenti sotto un campo di testo: una lista di voci "simbolo - descrizione -
 * mercato", ognuna con il suo dato (l'id dello strumento). Le voci arrivano dalle ricerche
 * (Lucene locale o del server), anche da thread diversi da quello della grafica; nessuna voce e'
 * selezionata finche' l'utente non la sceglie (frecce o mouse), cosi' l'invio cerca il testo
 * scritto e non una voce di una ricerca precedente o la prima della lista; la scelta con il
 * mouse passa codice e dato agli OnToolTipItemSelected registrati o, se non ce ne sono, all'azione del
 * campo di testo (come l'invio).
 */
public class ListTooltip {

	/**
	 * Caps the window height; longer result lists scroll.
	 */
	protected static final int MAX_VISIBLE_ROWS = 10;

	protected Application application;
	protected Component component;
	protected JInternalFrame internalFrame;
	protected JWindow window;
	protected JList list;
	protected DefaultListModel model = new DefaultListModel();
	protected boolean visibleOnAdd;
	protected OnToolTipItemSelected onToolTipItemSelected;
	/**
	 * Offsets from the component's bottom-left corner, stored so later moves reposition the list
	 * the same way.
	 */
	protected int offsetX, offsetY;

	/**
	 * One shared instance is added to both the component and the internal frame, so close can
	 * remove it from each.
	 */
	private final ComponentAdapter followListener = new ComponentAdapter() {
		public void componentMoved(ComponentEvent e) {
			if (window.isVisible())
				relocate();
		}

		public void componentHidden(ComponentEvent e) {
			window.setVisible(false);
		}
	};

	/** Il campo che perde il fuoco (clic altrove, sul bottone di ricerca) nasconde la lista. */
	private final FocusAdapter hideListener = new FocusAdapter() {
		public void focusLost(FocusEvent e) {
			// Temporary focus losses, as when the whole window is deactivated, keep the list open.
			if (!e.isTemporary())
				window.setVisible(false);
		}
	};

	/** Una voce della lista: il testo mostrato e il dato associato. */
	protected static class Item {
		final String text;
		final String datum;

		Item(String text, String datum) {
			this.text = text;
			this.datum = datum;
		}

		/**
		 * JList renders items through toString, so only the text is shown.
		 */
		public String toString() {
			return text;
		}
	}

	public ListTooltip(JFrame frame, Application application, Component component) {
		this.application = application;
		this.component = component;
		window = new JWindow(frame);
		// The popup never takes focus, so typing continues in the field while the list is shown.
		window.setFocusableWindowState(false);
		list = new JList(model);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setFocusable(false);
		if (component != null) {
			list.setFont(component.getFont());
		}
		list.setBackground(Color.white);
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// locationToIndex returns -1 only for an empty list; a click below the last row
				// maps to the nearest item.
				int index = list.locationToIndex(e.getPoint());
				if (index < 0)
					return;
				list.setSelectedIndex(index);
				// For example, an item "ABC - Alpha - X" sets the field to "ABC". A registered
				// listener receives the same code plus the item's datum instead.
				if (onToolTipItemSelected == null && ListTooltip.this.component instanceof JTextField) {
					// a symbol field with no listener chooses the item through its own action, as with Enter
					((JTextField) ListTooltip.this.component).setText(getSelectedItem().split("-")[0].trim());
					((JTextField) ListTooltip.this.component).postActionEvent();
				} else
					fireItemSelected();
			}
		});
		JScrollPane scroll = new JScrollPane(list);
		scroll.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
		window.getContentPane().setLayout(new BorderLayout());
		window.getContentPane().add(scroll, BorderLayout.CENTER);
		if (component != null) {
			component.addComponentListener(followListener);
			component.addFocusListener(hideListener);
		}
	}

	/** La finestra interna che contiene il campo: la lista la segue quando viene spostata. */
	public void setInternalFrame(JInternalFrame internalFrame) {
		// The previous frame is detached first, so a replaced frame no longer moves the list.
		if (this.internalFrame != null)
			this.internalFrame.removeComponentListener(followListener);
		this.internalFrame = internalFrame;
		if (internalFrame != null)
			internalFrame.addComponentListener(followListener);
	}

	public void setVisibleOnAdd(boolean visibleOnAdd) {
		this.visibleOnAdd = visibleOnAdd;
	}

	public void addOnToolTipItemSelected(OnToolTipItemSelected onToolTipItemSelected) {
		// Only one listener is kept: a second call replaces the first, and null brings back the
		// field's own action on click.
		this.onToolTipItemSelected = onToolTipItemSelected;
	}

	/**
	 * Posiziona la lista sotto il campo, spostata di (x, y) rispetto al suo angolo in basso a
	 * sinistra.
	 */
	public void updateToolTip(int x, int y) {
		offsetX = x;
		offsetY = y;
		// The offsets are stored at once, but the move runs on the event thread.
		runOnEdt(new Runnable() {
			public void run() {
				relocate();
			}
		});
	}

	protected void relocate() {
		// getLocationOnScreen throws when the component is not showing, so hidden fields are
		// skipped.
		if (component == null || !component.isShowing())
			return;
		Point p = component.getLocationOnScreen();
		window.setLocation(p.x + offsetX, p.y + offsetY + component.getHeight());
		resize();
	}

	protected void resize() {
		// Between 1 and 10 rows: an empty list still sizes for one row, and 25 results show 10
		// rows and scroll.
		int rows = Math.max(1, Math.min(MAX_VISIBLE_ROWS, model.getSize()));
		list.setVisibleRowCount(rows);
		Dimension pref = list.getPreferredScrollableViewportSize();
		// The window is at least as wide as the field; otherwise 20 pixels are added to the list's
		// own width.
		int width = Math.max(pref.width + 20, component != null ? component.getWidth() : 0);
		window.setSize(width, pref.height + 4);
		window.validate();
	}

	public void setVisible(final boolean visible) {
		runOnEdt(new Runnable() {
			public void run() {
				if (visible)
					relocate();
				// Relocating first makes the window appear at the field's current position rather
				// than where it was last shown.
				window.setVisible(visible);
			}
		});
	}

	public boolean isVisible() {
		return window.isVisible();
	}

	public boolean hasFocus() {
		return window.isFocused() || list.hasFocus();
	}

	public void close() {
		// Removes every listener added by the constructor and setInternalFrame, so the field and
		// frame no longer move or hide the disposed window.
		if (component != null) {
			component.removeComponentListener(followListener);
			component.removeFocusListener(hideListener);
		}
		if (internalFrame != null)
			internalFrame.removeComponentListener(followListener);
		runOnEdt(new Runnable() {
			public void run() {
				window.setVisible(false);
				window.dispose();
			}
		});
	}

	public void clear() {
		runOnEdt(new Runnable() {
			public void run() {
				model.clear();
				resize();
			}
		});
	}

	public void addText(final String text, final String datum) {
		runOnEdt(new Runnable() {
			public void run() {
				model.addElement(new Item(text, datum));
				afterAdd();
			}
		});
	}

	/**
	 * Sostituisce le voci con quelle date, una per riga: {testo, dato}. Con null (ricerca
	 * ripetuta, niente di nuovo) le voci restano quelle di prima.
	 */
	public void addTextsAndRemove(final String[][] texts) {
		// Null is handled before reaching the event thread, so the current items stay unchanged.
		if (texts == null)
			return;
		runOnEdt(new Runnable() {
			public void run() {
				model.clear();
				for (int i = 0; i < texts.length; i++) {
					// Rows that are null or empty are skipped; a row with only text gets a null
					// datum.
					if (texts[i] != null && texts[i].length > 0)
						model.addElement(new Item(texts[i][0], texts[i].length > 1 ? texts[i][1] : null));
				}
				afterAdd();
			}
		});
	}

	protected void afterAdd() {
		resize();
		// risultati arrivati quando il campo ha gia' perso il fuoco (invio, ricerca) non la riaprono
		if (visibleOnAdd && model.getSize() > 0 && !window.isVisible() && component != null && component.isShowing()
				&& component.isFocusOwner()) {
			relocate();
			window.setVisible(true);
		}
	}

	public void selectionUp() {
		runOnEdt(new Runnable() {
			public void run() {
				int i = list.getSelectedIndex();
				// Nothing moves from the first item, or when there is no selection (-1).
				if (i > 0) {
					list.setSelectedIndex(i - 1);
					list.ensureIndexIsVisible(i - 1);
				}
			}
		});
	}

	public void selectionDown() {
		runOnEdt(new Runnable() {
			public void run() {
				int i = list.getSelectedIndex();
				// With no selection (-1), Down selects the first item; at the last item the
				// selection stays put.
				if (i < model.getSize() - 1) {
					list.setSelectedIndex(i + 1);
					list.ensureIndexIsVisible(i + 1);
				}
			}
		});
	}

	/** Il testo della voce selezionata, null se non ce n'e'. */
	public String getSelectedItem() {
		Item item = (Item) list.getSelectedValue();
		return item == null ? null : item.text;
	}

	/** Il dato della voce selezionata, null se non ce n'e'. */
	public String getSelectedDatum() {
		Item item = (Item) list.getSelectedValue();
		return item == null ? null : item.datum;
	}

	/**
	 * Passa la voce selezionata all'ascoltatore: il codice e' il testo prima del primo "-".
	 */
	protected void fireItemSelected() {
		String text = getSelectedItem();
		// For example, "ABC - Alpha - X" gives the code "ABC"; text without '-' is passed whole
		// after trimming.
		if (onToolTipItemSelected != null && text != null)
			onToolTipItemSelected.addItem(text.split("-")[0].trim(), getSelectedDatum());
	}

	protected static void runOnEdt(Runnable r) {
		// On the event thread the work runs at once, so it has taken effect when the call returns;
		// from other threads it is queued.
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}
}
