/*
 * Shows the macro data table in an internal window, with a popup menu and a floating filter
 * palette. The constructor sets up the table graphics and builds the table. Its first load keeps
 * only rows whose date in field 7 is missing or falls within the next 30 days. It then creates the
 * shared filter inputs and calls search, which filters on a background thread and hands the result
 * to the model on the Swing thread. The filter palette reuses the combo, date and text fields held
 * by the window, so its OK button and the refresh action both end in search. The inner renderer
 * highlights rows dated today, and onClose writes column widths and order back to the table
 * format.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.action.PrintAction;
import it.milevo.app.redux.application.bean.DatiMacroAreaAll;
import it.milevo.app.redux.application.bean.DatiMacroTableGraphic;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.config.FontsColorsDatiMacroChooserWindow;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundDateField;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.CopyTable;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.OddEvenTable;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.TableModelSorter;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.SplashWindow;
import it.milevo.app.redux.util.TablePrinterI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.TableColumn;

/*
* Questa classe implementa la Dati Macro
*/

public class DatiMacroWindow extends InternalWindow {

	/**
	 * Table shown in the centre of the window; the popup actions, the renderers and TablePrinter
	 * all act on this instance.
	 */
	protected CopyTable table;
	/**
	 * Graphic settings for the DatiMacro table, kept as the instance registered in the
	 * application's fonts-and-colours store and passed to the font-and-colour chooser.
	 */
	protected DatiMacroTableGraphic tG;
	/**
	 * Column layout for DatiMacro; it drives the model, the renderers and the print headers, and
	 * onClose writes widths and column order back into it.
	 */
	protected TableFormat tf;
	/**
	 * Macro data taken from the application in the constructor.
	 */
	protected DatiMacroAreaAll dMA;
	protected DatiMacroAreaAll dMAFilter;
	/**
	 * Sorting model whose data is replaced by the initial load, by the refresh action and by each
	 * search result.
	 */
	protected TableDataSource modello;
	/**
	 * Context menu built by createPopupMenu; popupListener opens it from the table and its scroll
	 * pane.
	 */
	protected JPopupMenu popup;
	protected PopupListener popupListener;
	/**
	 * Colours read from the application in the constructor; reloadLayout refreshes bgColor, bg1
	 * and fgColor.
	 */
	protected Color bgColor, bg1, confBgColor, fgColor, confFgColor, compFgColor;
	/**
	 * Default font used for menu items, labels and buttons.
	 */
	protected Font df;
	protected DetachInternalWindowAction newsAction;
	protected DetachSingleInternalWindowAction confAction;
	protected AbstractAction showFilterAction;
	protected ActionTemplate refreshAction;
	/** DateFromToConstraintsManager */
	protected GraphicUtil.FromToDatesContraintsManager dateConstraint;
	protected CopyTextAction copyAction;
	protected AbstractAction selezionaAction;
	/**
	 * Saved window parameters: index 0 is the place and index 1 the description, each treated as
	 * unset when null or empty (see creaComponenti).
	 */
	protected String[] params;
	/**
	 * pannello contenitore
	 */
	protected JPanel pannello;
	/**
	 * array di panel per il layout
	 */
	protected JPanel[] arrayPan;
	/**
	 * label paese
	 */
	protected JLabel paeseLb;
	/****
	 *label da data
	 */
	protected JLabel daLb;
	/****
	 * label a data
	 */
	protected JLabel aLb;
	/****
	 * label descrizione
	 */
	protected JLabel descLb;
	/**
	 * combo paese
	 */
	protected RoundComboBox paeseCombo;
	/**
	 * text da data
	 */
	protected RoundDateField daText;
	/**
	 * text a data
	 */
	protected RoundDateField aText;
	/**
	 * text descrizione
	 */
	protected RoundTextField descText;
	/**
	 * bottone OK
	 */
	protected JButton okButton;
	/**
	 * bottone Annulla
	 */
	protected JButton cancButton;
	// Formatters de base
	private DateFormat monthFormat = new SimpleDateFormat("dd/MM", Locale.ITALIAN);
	/**
	 * Day-precision format shared by both date fields and by the renderer, which uses it to strip
	 * the time from today's date.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
	/**
	 * variabile dove tengo traccia della vecchia dimensione del font
	 */
	protected int oldFontSize;
	/**
	 * Button panel and outer panel of the filter palette, both created in the
	 * DatiMacroFilterWindow constructor.
	 */
	protected JPanel southPanel;
	protected JPanel finalPanel;

	/**
	 * DatiMacroWindow Builder
	 */
	public DatiMacroWindow(Application appl, String[] params) {
		// Colours and font are read right after super and before the table is built, because
		// createdatiMacroTable and the popup menu use them.
		super(appl, "DatiMacro", "", appl.getResourceString("datimacroLabel"), true, true, true, true);
		this.bgColor = application.getBackgroundColor();
		this.bg1 = application.getBackground1Color();
		this.confBgColor = application.getConfBackgroundColor();
		this.fgColor = application.getForegroundColor();
		this.confFgColor = application.getConfForegroundColor();
		this.compFgColor = application.getComponentsForegroundColor();
		this.df = application.getDefaultFont();
		this.params = params;
		dMA = application.getDatiMacro();
		// Grafica
		tG = (DatiMacroTableGraphic) application.getFontsColors().getTableGraphic("DatiMacro");
		// With no saved graphics, a clone of the default is registered, so later edits leave the
		// defaults unchanged and reloadGraphics finds it in the store.
		if (tG == null) {
			tG = (DatiMacroTableGraphic) application.getDefaultFontsColors().getTableGraphic("DatiMacro").clone();
			application.getFontsColors().addTableGraphic("DatiMacro", tG);
		}
		tf = application.getTableFormat("DatiMacro");
		// Order matters: the table and popup need tG and tf, and search needs the combo, the
		// description field and the date constraint that creaComponenti creates.
		createdatiMacroTable();
		creaComponenti();
		search();
		// Dimensioni
		double factor = table.getFont().getSize() / 10.0;
		Double h = 245 * factor;
		Double w = 700 * factor;
		this.setSize(new Dimension(w.intValue(), h.intValue()));
	}

	/**
	 * Salva larghezze e ordine delle colonne nel formato della tabella.
	 */
	public void onClose() {
		// Collects the view position of each column by name; widths are written directly into the
		// shared tf.
		ClientTableFormat ctf = new ClientTableFormat();
		Enumeration e = table.getColumnModel().getColumns();
		int i = 0;
		while (e.hasMoreElements()) {
			// Tipo di Campo
			TableColumn tc = (TableColumn) e.nextElement();
			ColumnFormat cf = tf.getColumn(i);
			// Indice di Colonna
			int visibleCol = table.convertColumnIndexToView(i);
			// Larghezza Colonna
			int w = 0;
			// While the window is maximized, widths are not stored, so the previous ones are kept.
			if (!this.isMaximum()) {
				w = table.getColumnModel().getColumn(visibleCol).getWidth();
				cf.setColumnWidth(1, w);
			} else
				w = 0;
			ctf.setVisibleColumnInfo(cf.getColumnName(), 0, visibleCol);
			i++;
		}
		// Merging applies the new column order to tf before the application reconfigures the
		// DatiMacro format with it.
		tf.merge(ctf);
		application.configureTableFormat("DatiMacro", "DatiMacro", tf, this);
	}

	/**
	 * restituisce i default parameters
	 */
	public static Object[] getDefaultParameters() {
		// Two nulls, one for each constructor argument listed by getConstructorParamClasses.
		return new Object[] { null, null };
	}

	/**
	 * restituisce le classi per il costruttore
	 */
	public static Class[] getConstructorParamClasses() {
		return new Class[] { Application.class, String[].class };
	}

	/**
	 * Builds constructor arguments in the order given by getConstructorParamClasses; without
	 * window info the parameter array is null, which creaComponenti treats as no preset filter.
	 */
	public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
		String[] array = null;
		if (windowInfo != null)
			array = windowInfo.createArrayParameters();
		return new Object[] { appl, array };
	}

	/**
	 * reloadGraphics method.
	 */
	public void reloadGraphics() {
		// Re-reads the graphics from the store, then applies the same styling as
		// createdatiMacroTable; column 0 keeps its left-aligned header.
		tG = (DatiMacroTableGraphic) application.getFontsColors().getTableGraphic("DatiMacro");
		table.setOddBgRowColor(tG.getOddBG());
		table.setForeground(tG.getCFG());
		table.setOddFgRowColor(tG.getOddFG());
		table.setBackground(tG.getCBG());
		table.setFont(tG.getCFont());
		table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(SwingConstants.CENTER, bgColor, tG.getMiddleHBG()));
		table.getColumnModel().getColumn(0).setHeaderRenderer(new HeaderGradientTableCellRender(SwingConstants.LEFT, bgColor, tG.getMiddleHBG()));
		table.getTableHeader().setBackground(tG.getHBG());
		table.getTableHeader().setForeground(tG.getHFG());
		table.getTableHeader().setFont(tG.getHFont());
		table.setRowHeight(tG.getCFont().getSize() + 3);
		table.setGridColor(tG.getHBG());
		// The chooser action is given the current tG so it edits the instance now in use.
		confAction.setConstructorParameters(new Object[] { application, tG, "DatiMacro", "DatiMacro" });
		// Window size follows the font-size ratio; for example, 840x294 with the font going from
		// 12 to 14 becomes 980x343.
		if (!this.isMaximum()) {
			Dimension oldDimension = getSize();
			Double h = oldDimension.getHeight() * table.getFont().getSize() / this.oldFontSize;
			Double w = oldDimension.getWidth() * table.getFont().getSize() / this.oldFontSize;
			this.setSize(new Dimension(w.intValue(), h.intValue()));
		}
		// Updated even when maximized, so the next reload scales from the current font size.
		oldFontSize = tG.getCFont().getSize();
	}

	/**
	 * setHighlighterEnabled.
	 */
	public void setHighlighterEnabled(boolean flag, boolean mono) {
	}

	/**
	 * Nessun help associato a questa finestra.
	 */
	public String getHelpName() {
		return null;
	}

	/**
	 * createdatiMacroTable method.
	 */
	protected void createdatiMacroTable() {
		// The sorter wraps tf and the DatiMacro data format; it is also the TableDataSource that
		// the renderers read rows from.
		modello = new TableModelSorter(tf, application.getDataFormat("DatiMacro"), application);
		table = new CopyTable(modello, tf, true, CustomTableCellRenderer.ALLOW_SELECTION, true);
		((TableModelSorter) modello).addMouseListenerToHeaderInTable(table);
		// Grafica
		table.setOddBgRowColor(tG.getOddBG());
		table.setForeground(tG.getCFG());
		table.setOddFgRowColor(tG.getOddFG());
		table.setBackground(tG.getCBG());
		table.setFont(tG.getCFont());
		// Kept as the base of the size ratio in reloadGraphics.
		this.oldFontSize = tG.getCFont().getSize();
		// Row height is the font size plus 3 pixels; reloadGraphics uses the same rule.
		table.setRowHeight(tG.getCFont().getSize() + 3);
		table.getTableHeader().setBackground(tG.getHBG());
		table.getTableHeader().setForeground(tG.getHFG());
		table.getTableHeader().setFont(tG.getHFont());
		table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(SwingConstants.CENTER, bgColor, tG.getMiddleHBG()));
		table.getColumnModel().getColumn(0).setHeaderRenderer(new HeaderGradientTableCellRender(SwingConstants.LEFT, bgColor, tG.getMiddleHBG()));
		MyCustomTableCellRender render1 = new MyCustomTableCellRender(tf, SwingConstants.RIGHT, CustomTableCellRenderer.ALLOW_SELECTION, application);
		MyCustomTableCellRender render2 = new MyCustomTableCellRender(tf, SwingConstants.LEFT, CustomTableCellRenderer.ALLOW_SELECTION, application);
		MyCustomTableCellRender render3 = new MyCustomTableCellRender(tf, SwingConstants.CENTER, CustomTableCellRenderer.ALLOW_SELECTION, application);
		// Three renderers, one per alignment, all applying the today highlighting of
		// MyCustomTableCellRender.
		table.setRenders(render1, render2, render3);
		table.setGridColor(tG.getHBG());
		
		// Popup Menu
		createPopupMenu();
		// The same listener is also added to the scroll pane below, so the popup is wired to both.
		table.addMouseListener(popupListener);
		table.add(popup);
		
		// Tengo solo le righe senza data o con data nei prossimi 30 giorni
		TableDataI data = application.getNewsManager().searchDatiMacro(false);
		ArrayTableData result = null;
		Vector vect = new Vector();
		for(int i =0 ;data!=null&&i<data.getRowCount();i++){
			DataI row = (DataI)data.getRowData(i);
			Object n = row.getFieldValue(7);
			Date next = null;
			// The cut-off is today plus 30 days; Calendar's lenient default carries the overflow
			// into the next year, so day 360 of a 365-day year becomes day 25.
			Calendar c = Calendar.getInstance();
			c.setTime(application.getTodayDate());
			c.set(Calendar.DAY_OF_YEAR,c.get(Calendar.DAY_OF_YEAR)+30);
			// Field 7 may hold a Date or epoch milliseconds; any other type leaves next null, and
			// the row is kept.
			if (n instanceof java.util.Date) {
				next = (java.util.Date) n;
			} else if (n instanceof Number) {
				next = n != null ? new java.util.Date(((Number) n).longValue()) : null;
			}
			// Both bounds are exclusive, so a date equal to now or to the cut-off is dropped; rows
			// with no date are always kept.
			if( next==null || (next.after(application.getTodayDate())&&next.before(c.getTime())))
				vect.add(row);
		}
		ArrayData[] array = new ArrayData[vect.size()];
		for(int i = 0 ; i < array.length ; i++)
			array[i] = (ArrayData)vect.elementAt(i);
		result = new it.milevo.app.redux.data.ArrayTableData(19, array);
		// This is the model's first content; the search started from the constructor later
		// replaces it.
		modello.setData(result);
		JScrollPane pane = new JScrollPane(table);
		// Both scroll bars get the gradient UI in the configuration background colour.
		pane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(pane.getVerticalScrollBar(), confBgColor));
		pane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(pane.getHorizontalScrollBar(), confBgColor));
		pane.addMouseListener(popupListener);
		pane.setBackground(confBgColor);
		pane.setBorder(BorderFactory.createEmptyBorder());
		pane.getViewport().setBackground(application.getBackgroundColor());
		this.add(pane, BorderLayout.CENTER);
	}

	/**
	 * createPopupMenu method.
	 */
	protected void createPopupMenu() {
		// Anonymous subclass, so that opening the menu first closes any filter palette attached to
		// this window.
		popup = new JPopupMenu() {
			public void show(Component invoker, int x, int y) {
				// Faccio vedere il popup dopo aver chiuso il SpashWindow
				// eventualmente presente nella stessa finestra
				DatiMacroWindow.this.application.getWindowsManager().removeAndCloseSplashWindow(DatiMacroWindow.this);
				super.show(invoker, x, y);
			}
		};
		popupListener = new PopupListener(popup);
		newsAction = new DetachInternalWindowAction("News", application, NewsWindow.class, null);
		JMenuItem newsItem = new JMenuItem(newsAction);
		newsItem.setBackground(confBgColor);
		newsItem.setForeground(confFgColor);
		newsItem.setFont(df);
		popup.add(newsItem);
		popup.add(new MySeparator(confBgColor));
		confAction = new DetachSingleInternalWindowAction(application.getResourceString("FONT_AND_COLOR_LABEL"), application, FontsColorsDatiMacroChooserWindow.class, null);
		// Arguments for the chooser window: the application, the shared tG and the DatiMacro key
		// twice; reloadGraphics sets them again after tG changes.
		confAction.setConstructorParameters(new Object[] { application, tG, "DatiMacro", "DatiMacro" });
		confAction.setPoint(new Point(0, 0));
		JMenuItem configuraItem = new JMenuItem(confAction);
		configuraItem.setBackground(confBgColor);
		configuraItem.setForeground(confFgColor);
		configuraItem.setFont(df);
		popup.add(configuraItem);
		showFilterAction = new ShowFilterAction(application.getResourceString("SHOW_FILTER_LABEL"));
		JMenuItem filtriItem = new JMenuItem(showFilterAction);
		filtriItem.setBackground(confBgColor);
		filtriItem.setForeground(confFgColor);
		filtriItem.setFont(df);
		popup.add(filtriItem);
		popup.add(new MySeparator(confBgColor));
		refreshAction = new RefreshAction(application.getResourceString("REFRESH_LABEL"));
		JMenuItem refreshItem = new JMenuItem(refreshAction);
		refreshItem.setBackground(confBgColor);
		refreshItem.setForeground(confFgColor);
		refreshItem.setFont(df);
		popup.add(refreshItem);
		popup.add(new MySeparator(confBgColor));
		selezionaAction = new SelezionaAction(application.getResourceString("SELECT_ALL_LABEL"));
		JMenuItem seleziona = new JMenuItem(selezionaAction);
		seleziona.setBackground(confBgColor);
		seleziona.setForeground(confFgColor);
		seleziona.setFont(application.getDefaultFont());
		popup.add(seleziona);
		copyAction = new CopyTextAction(application.getResourceString("COPY_TEXT_LABEL"));
		JMenuItem copy = new JMenuItem(copyAction);
		// Ctrl+C is shown as the accelerator for copying the selected text.
		copy.setAccelerator(KeyStroke.getKeyStroke('C', InputEvent.CTRL_MASK));
		copy.setBackground(confBgColor);
		copy.setForeground(confFgColor);
		copy.setFont(application.getDefaultFont());
		popup.add(copy);
		// Print headers are the localized DC_ names of the columns, in tf order.
		String[] headers = new String[tf.getColumnCount()];
		for (int i = 0; i < headers.length; i++) {
			headers[i] = application.getResourceString("DC_" + tf.getColumn(i).getColumnName());
		}
		// PrintAction reaches the table through TablePrinter and is given the column headers built
		// above.
		JMenuItem menuItem = new JMenuItem(new PrintAction(application, this, application.getResourceString("printLabel"), new TablePrinter(), application.getResourceString("datimacroLabel"), null, null, true, headers, -1));
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);
		popup.add(new MySeparator(confBgColor));
		CloseAction closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
		JMenuItem exitItem = new JMenuItem(closeAction);
		exitItem.setBackground(confBgColor);
		exitItem.setForeground(confFgColor);
		exitItem.setFont(df);
		popup.add(exitItem);
	}

	/**
	 * Closes the filter palette attached to this window, if one is registered.
	 */
	public void closeSplashWindow() {
		application.getWindowsManager().removeAndCloseSplashWindow(this);
	}

	/**
	 * Classe interna per la gestione dell'action Seleziona.
	 */
	public class SelezionaAction extends AbstractAction {

		/**
		 * Costruttore di SelezionaAction.
		 * 
		 * @param name
		 *            nome dell'action
		 */
		public SelezionaAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			// This acts on the window's table, whichever component opened the popup.
			CopyTable table = DatiMacroWindow.this.table;
			table.selectAll();
		}
	}

	/**
	 * Classe interna per la gestione dell'action Copia.
	 */
	public class CopyTextAction extends AbstractAction {

		/**
		 * Costruttore di CopyTextAction.
		 * 
		 * @param name
		 *            nome dell'action
		 */
		public CopyTextAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			CopyTable table = DatiMacroWindow.this.table;
			int colonna = table.getSelectedColumn();
			int riga = table.getSelectedRow();
			// Copies the current table selection through CopyTable.
			table.copyTextSelectionToClipBoard();
		}
	}

	/**
	 * Classe interna per la gestione degli action per visualizzare il
	 * splashWindow dei filtri.
	 */
	public class ShowFilterAction extends AbstractAction {

		/**
		 * Costruttore di ShowFilterAction.
		 * 
		 * @param name
		 *            nome dell'action
		 */
		public ShowFilterAction(String name) {
			super(name);
		}

		/**
		 * Quando viene richiamato il ShowFilterAction posiziono in maniera
		 * opportunita la palette dei filtri - << DatiMacroFilterWindow >> -
		 * sulla finestra dei dati macro.
		 */
		public void actionPerformed(ActionEvent e) {
			// Only one palette exists per window: an existing one is re-centred over the window
			// and shown again, not rebuilt.
			SplashWindow splashWindow = application.getWindowsManager().getSplashWindow(DatiMacroWindow.this);
			if (splashWindow == null) {
				// A new palette starts at 250x205; its constructor sets a 250x160 minimum.
				Dimension dim = new Dimension(250, 205);
				splashWindow = new DatiMacroFilterWindow(dim);
				splashWindow.addToDesktopPane();
				Point p = DatiMacroWindow.this.getLocation();
				Dimension dim1 = DatiMacroWindow.this.getSize();
				Dimension dim2 = splashWindow.getSize();
				int largf = application.scroller.getWidth();
				int altf = application.scroller.getHeight();
				// x1 is the offset that centres the palette horizontally over the window.
				int x1 = dim1.width / 2 - dim2.width / 2;
				// The palette is centred over the window, but if that would put its left edge
				// before x 0 it is pinned to x 0, if its right edge would pass the desktop width
				// it is pinned there, and a bottom edge past the desktop height is pinned to the
				// bottom. Example: a 700x245 window at (100,50), a 250x205 palette and a 1200x800
				// desktop give x1 = 225; no edge test fires, and the palette goes to (325,70).
				if (p.x < -x1)
					if (p.y > altf - dim1.height / 2 - dim2.height / 2) {
						Point p1 = new Point(0, altf - dim2.height);
						splashWindow.setLocation(p1);
					} else {
						Point p1 = new Point(0, p.y + dim1.height / 2 - dim2.height / 2);
						splashWindow.setLocation(p1);
					}
				else if (p.x > largf - dim1.width / 2 - dim2.width / 2)
					if (p.y > altf - dim1.height / 2 - dim2.height / 2) {
						Point p1 = new Point(largf - dim2.width, altf - dim2.height);
						splashWindow.setLocation(p1);
					} else {
						Point p1 = new Point(largf - dim2.width, p.y + dim1.height / 2 - dim2.height / 2);
						splashWindow.setLocation(p1);
					}
				else if (p.y > altf - dim1.height / 2 - dim2.height / 2) {
					Point p1 = new Point(p.x + dim1.width / 2 - dim2.width / 2, altf - dim2.height);
					splashWindow.setLocation(p1);
				} else {
					Point p1 = new Point(p.x + dim1.width / 2 - dim2.width / 2, p.y + dim1.height / 2 - dim2.height / 2);
					splashWindow.setLocation(p1);
				}
				// Registering ties the palette to this window, so removeAndCloseSplashWindow(this)
				// from search, the popup and Cancel can close it.
				application.getWindowsManager().addSplashWindow(DatiMacroWindow.this, splashWindow);
				splashWindow.show();
			} else {
				// An existing palette goes to the plain centre, with no edge pinning.
				Point p = DatiMacroWindow.this.getLocation();
				Dimension dim1 = DatiMacroWindow.this.getSize();
				Dimension dim2 = splashWindow.getSize();
				Point p1 = new Point(p.x + dim1.width / 2 - dim2.width / 2, p.y + dim1.height / 2 - dim2.height / 2);
				splashWindow.setLocation(p1);
				application.getWindowsManager().addSplashWindow(DatiMacroWindow.this, splashWindow);
				splashWindow.show();
			}
		}
	}

	/**
	 * Classe interna per la gestione dell'action Refresh.
	 */
	public class RefreshAction extends ActionTemplate {

		/**
		 * Costruttore di RefreshAction.
		 * 
		 * @param name
		 *            nome dell'action
		 */
		public RefreshAction(String name) {
			super(name, null);
		}

		public void actionPerformed(ActionEvent e) {
			// Clears the model, loads the searchDatiMacro(true) result, then runs search, whose
			// filtered result replaces that data once its thread finishes.
			modello.setData(null);
			TableDataI data = DatiMacroWindow.this.application.getNewsManager().searchDatiMacro(true);
			modello.setData(data);
			search();
		}
	}

	/**
	 * Classe interna per la gestione dello SplashWindow che permette la
	 * visualizzazione dei filtri.
	 */
	public class DatiMacroFilterWindow extends SplashWindow {

		/*
		 * Costruttore del DatiMacroFilterWindow
		 */
		public DatiMacroFilterWindow(Dimension dim) {
			super(DatiMacroWindow.this.application, DatiMacroWindow.this.application.getResourceString("DATIM_FILTER_LABEL"), true);
			this.setSize(dim);
			Dimension minDim = new Dimension(250, 160);
			this.setMinimumSize(minDim);
			// Creazione Panel
			// - Panel generale
			pannello = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
			pannello.setBackground(confBgColor);
			pannello.setLayout(new GridLayout(3, 1));
			pannello.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1), new LineBorder(application.getConfLine2Color(), 1)));
			// - Array di panel
			arrayPan = new JPanel[3];
			for (int i = 0; i < arrayPan.length; i++) {
				arrayPan[i] = GraphicUtil.createPanelWithInsets(new Insets(7, 0, 0, 0));
				arrayPan[i].setLayout(new FlowLayout(FlowLayout.CENTER));
				arrayPan[i].setBackground(confBgColor);
			}
			// Creo i componenti
			creaComponenti();
			// - Panel contenenti tutti i componenti
			// -- paeseLb e paeseCombo
			paeseLb = new JLabel(application.getResourceString("DC_placeIdM"));
			paeseLb.setFont(df);
			paeseLb.setForeground(confFgColor);
			arrayPan[0].add(paeseLb);
			arrayPan[0].add(paeseCombo);
			pannello.add(arrayPan[0]);
			// -- daData e aData
			arrayPan[1].add(daLb);
			arrayPan[1].add(daText);
			arrayPan[1].add(aLb);
			arrayPan[1].add(aText);
			pannello.add(arrayPan[1]);
			// -- descLb e descText
			descLb = new JLabel(application.getResourceString("CC_name"));
			descLb.setFont(df);
			descLb.setForeground(confFgColor);
			arrayPan[2].add(descLb);
			arrayPan[2].add(descText);
			pannello.add(arrayPan[2]);
			// - Panel dei bottoni
			southPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
			southPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
			southPanel.setBackground(confBgColor);
			// -- Generazione dei bottoni standard
			okButton = GraphicUtil.createGradientTextButton(df, application.getResourceString("OK_BTN_LABEL"), confBgColor);
			// Button width grows with the application font size (73 plus the size), with a height
			// of 18.
			okButton.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// search reads the shared fields and closes this palette once the result
					// arrives.
					search();
				}
			});
			southPanel.add(okButton);
			cancButton = GraphicUtil.createGradientTextButton(df, application.getResourceString("CANCEL_BTN_LABEL"), confBgColor);
			cancButton.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
			cancButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Cancel only closes the palette; the table keeps its current data.
					application.getWindowsManager().removeAndCloseSplashWindow(DatiMacroWindow.this);
				}
			});
			southPanel.add(cancButton);
			// - Generazione Pannello Finale
			finalPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
			finalPanel.setBackground(confBgColor);
			finalPanel.setLayout(new BorderLayout(0, 0));
			finalPanel.add(BorderLayout.CENTER, pannello);
			finalPanel.add(BorderLayout.SOUTH, southPanel);
			getContentPane().add(finalPanel);
		}
	}

	/**
	 * Filtra i dati secondo paese, descrizione e intervallo di date.
	 */
	public void search() {
		try {
			// Inputs are read on the calling thread before the worker starts, so the worker only
			// receives plain values.
			final String p = (String) paeseCombo.getSelectedItem();
			final String des = descText.getText();
			final Date dDa = dateConstraint.getFromDate();
			Calendar c = Calendar.getInstance();
			// The end date passed on is one day after the chosen to date; for example, day 100 of
			// the year is passed as day 101.
			c.setTime(dateConstraint.getToDate());
			c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + 1);
			final Date dA = c.getTime();
			Runnable runnable = new Runnable() {
				public void run() {
					// Filtering runs on a new thread for each call; the model update and the
					// palette close go back to the event thread through invokeLater.
					final TableDataI result = application.getNewsManager().filterDataiMacro(p, des, dDa, dA);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							modello.setData(result);
							application.getWindowsManager().removeAndCloseSplashWindow(DatiMacroWindow.this);
						}
					});
				}
			};
			// search returns at once; the table changes only when the worker posts its result.
			new Thread(runnable).start();
		} catch (ApplicationException ex) {
			// An ApplicationException raised while the inputs are read is shown as a warning, or
			// passed to the generic handler.
			showSearchError(ex);
		}
	}

	private void showSearchError(ApplicationException ex) {
		// Known codes map to localized warnings built from the first error parameter; any other
		// code goes to the application's generic handler.
		long error = ex.getErrorCode();
		if (error == 666900) {
			String temp = (String) ex.getErrorParameters()[0];
			application.showMessageDialog(application.getResourceStringParameter("DATE2_WARNING", temp), application.getResourceString("WARNING_LABEL"));
		} else if (error == 666901) {
			String temp = (String) ex.getErrorParameters()[0];
			// For code 666901, the DATE5 message is used when the parameter equals the localized
			// to label; otherwise DATE3 names both the parameter and that label.
			if (temp == null || !temp.equals(application.getResourceString("TO_LABEL")))
				application.showMessageDialog(application.getResourceStringMultiParameter("DATE3_WARNING", new Object[] { temp, application.getResourceString("TO_LABEL") }), application.getResourceString("WARNING_LABEL"));
			else
				application.showMessageDialog(application.getResourceStringParameter("DATE5_WARNING", temp), application.getResourceString("WARNING_LABEL"));
		} else if (error == 666902) {
			String temp = (String) ex.getErrorParameters()[0];
			application.showMessageDialog(application.getResourceStringParameter("DATE5_WARNING", temp), application.getResourceString("WARNING_LABEL"));
		} else
			application.handleException(ex);
	}

	public String getParameters() {
		// Encodes the filter as place|description, with a single space standing for an empty
		// description; for example, place X with a blank description gives "X| ". The place may be
		// the localized all entry.
		String paese = (String) paeseCombo.getSelectedItem();
		String descrizione = descText.getText().trim();
		if (descrizione.length() == 0)
			descrizione = null;
		this.parameters = paese + "|" + (descrizione == null ? " " : descrizione);
		return this.parameters;
	}

	public void creaComponenti() {
		// Turns the saved parameters into presets; an empty string counts as unset.
		String paesePar = null;
		String descrizionePar = null;
		if (params != null) {
			if (params != null && params[0] != null)
				paesePar = (params[0].equals("") ? null : params[0]);
			if (params != null && params[1] != null)
				descrizionePar = (params[1].equals("") ? null : params[1]);
		}
		// Combo Place
		if (paeseCombo == null) {
			paeseCombo = new RoundComboBox(confBgColor);
			paeseCombo.setEditable(false);
			paeseCombo.setFont(df);
			paeseCombo.setForeground(compFgColor);
			// The first entry is the localized all label, followed by the places from the news
			// manager.
			paeseCombo.addItem(application.getResourceString("ALL_STATUS_LABEL"));
			Vector paese = application.getNewsManager().getDatiMacroPlace();
			for (int i = 0; i < paese.size(); i++)
				paeseCombo.addItem(paese.elementAt(i));
			// If the saved place is not among the items, the non-editable combo keeps its current
			// selection, the all entry.
			if (paesePar != null)
				paeseCombo.setSelectedItem(paesePar);
			paeseCombo.setPreferredSize(new Dimension(paeseCombo.getPreferredSize().width + 3, 17));
		}
		// Data di inizio
		String daName = application.getResourceString("FROM_LABEL");
		daLb = new JLabel(daName);
		daLb.setFont(df);
		daLb.setForeground(confFgColor);
		if (daText == null) {
			daText = new RoundDateField(dateFormat, 8, "1234567890/", "dd/mm/yyyy", confBgColor);
			daText.setFont(df);
			daText.setForeground(compFgColor);
			daText.setAllowEmpty(false);
			daText.setInvalidColor(Color.gray);
			// The default range runs from today to today plus 7 days.
			daText.setDate(application.getTodayDate());
			daText.setPreferredSize(new Dimension(daText.getPreferredSize().width, 17));
			daText.setName(daName);
		}
		// Data di fine
		String aName = application.getResourceString("TO_LABEL");
		aLb = new JLabel(aName);
		aLb.setFont(df);
		aLb.setForeground(confFgColor);
		if (aText == null) {
			aText = new RoundDateField(dateFormat, 8, "1234567890/", "dd/mm/yyyy", confBgColor);
			Calendar c = Calendar.getInstance();
			c.setTime(application.getTodayDate());
			// The lenient Calendar carries the day of year past year end into the next year.
			c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + 7);
			aText.setFont(df);
			aText.setName(aName);
			aText.setForeground(compFgColor);
			aText.setAllowEmpty(false);
			aText.setInvalidColor(Color.gray);
			aText.setDate(c.getTime());
			aText.setPreferredSize(new Dimension(aText.getPreferredSize().width, 17));
		}
		// Recreated on every call around the current date fields; search reads its from and to
		// dates.
		this.dateConstraint = GraphicUtil.createFromToDateConstraints(daText, aText);
		// Descrizione
		if (descText == null) {
			descText = new RoundTextField(10, confBgColor);
			descText.setFont(df);
			descText.setForeground(compFgColor);
			descText.setPreferredSize(new Dimension(descText.getPreferredSize().width, 17));
		}
		// The saved description is written on every call, including when the palette rebuilds the
		// components.
		if (descrizionePar != null)
			descText.setText(descrizionePar);
	}

	/**
	 * Renderer that colours rows whose field 7 falls on the application's current day; other rows
	 * keep the odd/even striping.
	 */
	public class MyCustomTableCellRender extends CustomTableCellRenderer {

		public MyCustomTableCellRender(TableFormat tf, int alignment, int selection, Application appl) {
			super(tf, alignment, selection, appl);
			// creo gli oggetti Date di oggi e domani senza orario
			String dataS = dateFormat.format(DatiMacroWindow.this.application.getTodayDate());
			Calendar c = Calendar.getInstance();
			c.setTime(DatiMacroWindow.this.application.getTodayDate());
			c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + 1);
			String dataSS = dateFormat.format(c.getTime());
			try {
				data2 = dateFormat.parse(dataS);
				data3 = dateFormat.parse(dataSS);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		private Date data2 = null;
		private Date data3 = null;

		/**
		 * getRowForeground method.
		 */
		protected java.awt.Color getRowForeground(int row, javax.swing.JTable table) {
			Date next = null;
			// Parity comes from the view row before conversion, so stripes follow the on-screen
			// order after sorting.
			boolean isOddRow = ((row % 2) == 1);
			// Ottengo La tabella di dataI
			TableDataI data = ((TableDataSource) table.getModel()).getDataSource();
			// table appartiene ad un JTable
			// row e' la riga della View devo convertirla per avere il giusto
			// indice
			// della tabella data che rappresenta il modello
			row = ((it.milevo.app.redux.table.Table) table).convertViewRowToModel(row);
			if (data == null)
				return table.getForeground();
			// Li Ottengo il dataI per la riga
			DataI d = data.getRowData(row);
			// Field 7 is read as in createdatiMacroTable, as a Date or as epoch milliseconds.
			Object n = d.getFieldValue(7);
			// Controllo che la notizia sia da Evidenziare
			if (n instanceof java.util.Date) {
				next = (java.util.Date) n;
			} else if (n instanceof Number) {
				next = n != null ? new java.util.Date(((Number) n).longValue()) : null;
			}
			// Prendo il colore della grafica dedicato a oggi in DatiMacro
			Color todayRowColor = null;
			// Without a configured today foreground, black is used.
			if (tG.getTodayFG() != null)
				todayRowColor = tG.getTodayFG();
			else
				todayRowColor = new Color(0, 0, 0);
			// The range is half-open: midnight today counts as today, midnight tomorrow does not.
			if (next != null && next.getTime() >= data2.getTime() && next.getTime() < data3.getTime() && todayRowColor != null)
				return todayRowColor;
			if (isOddRow)
				return ((OddEvenTable) table).getOddFgRowColor();
			return table.getForeground();
		}

		/**
		 * getRowBackground method.
		 */
		protected java.awt.Color getRowBackground(int row, javax.swing.JTable table) {
			Date next = null;
			boolean isOddRow = ((row % 2) == 1);
			// Ottengo La tabella di dataI
			TableDataI data = ((TableDataSource) table.getModel()).getDataSource();
			// table appartiene ad un JTable
			// row e' la riga della View devo convertirla per avere il giusto
			// indice
			// della tabella data che rappresenta il modello
			row = ((it.milevo.app.redux.table.Table) table).convertViewRowToModel(row);
			if (data == null)
				return table.getBackground();
			// Li Ottengo il dataI per la riga
			DataI d = data.getRowData(row);
			Object n = d.getFieldValue(7);
			// Controllo che la notizia sia da Evidenziare
			if (n instanceof java.util.Date) {
				next = (java.util.Date) n;
			} else if (n instanceof Number) {
				next = n != null ? new java.util.Date(((Number) n).longValue()) : null;
			}
			// Prendo il colore della grafica dedicato a oggi in DatiMacro
			Color todayRowColor = null;
			// Without a configured today background, the gray from the hex code is used.
			if (tG.getTodayBG() != null)
				todayRowColor = tG.getTodayBG();
			else
				todayRowColor = Color.decode("0x999999");
			// Same today test as getRowForeground, so foreground and background highlight the same
			// rows.
			if (next != null && next.getTime() >= data2.getTime() && next.getTime() < data3.getTime() && todayRowColor != null)
				return todayRowColor;
			if (isOddRow)
				return ((OddEvenTable) table).getOddBgRowColor();
			return table.getBackground();
		}
	}

	/************** TABLEPRINTER *******************************/
	class TablePrinter implements TablePrinterI {
		/**
		 * Gives the print action this window's table; no frozen-column table exists, so
		 * getFreezeValue returns null.
		 */
		public javax.swing.JTable getValue() {
			return table;
		}

		public javax.swing.JTable getFreezeValue() {
			return null;
		}
	}

	/**
	 * Refreshes the cached colours and revalidates the window; the table styling itself is updated
	 * by reloadGraphics.
	 */
	public void reloadLayout() {
		super.reloadLayout();
		this.bgColor = application.getBackgroundColor();
		this.bg1 = application.getBackground1Color();
		this.fgColor = application.getForegroundColor();
		invalidate();
		validate();
	}
}
