/*
 * Shows orders grouped by the text in field 39 of each order as a tree table: one group node per
 * distinct value, with that group's orders beneath it. The constructor builds the filter fields,
 * the table and the popup menu, then runs refresh on a background thread. refresh queries the
 * order manager by note and date range and rebuilds the shared result and strategies collections
 * that feed the tree model. OrderUpdateListner merges live order updates into those same
 * collections. Mouse handlers delete or modify orders or show their details. onClose unsubscribes
 * and saves the column layout.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.OrdersFilterData;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.RoundDateField;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.tree.JTreeTable;
import it.milevo.app.redux.awt.tree.OrdersIstTreeTableModel;
import it.milevo.app.redux.awt.tree.TableTreeCellRender;
import it.milevo.app.redux.awt.tree.TreeTableModelAdapter;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.SplashWindow;
import it.milevo.util.IWException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.TableColumn;

/**
 * The window is registered under the table format and name "OrderIst". Its constructor signature
 * (Application, String[]) matches the static parameter helpers below.
 */
public class OrdersIstitutionalWindow extends InternalWindow {

	/**
	 * Tree model built from result. refresh, the update listener and the renderer all read it, and
	 * createTable must create it before any of them run.
	 */
	protected OrdersIstTreeTableModel startegiesModel;
	/**
	 * Tree table shown in the window. Its model is a TreeTableModelAdapter, so a view row is
	 * mapped to a tree node with nodeForRow.
	 */
	protected JTreeTable table;
	/**
	 * Subscribed to the order manager in createTable and removed in onClose.
	 */
	protected OrderUpdateListner orderListener;

	// Colori e font usati
	protected Color bgColor = application.getBackgroundColor();
	protected Color bg1 = application.getBackground1Color();
	protected Color confBgColor = application.getConfBackgroundColor();
	protected Color fgColor = application.getForegroundColor();
	protected Color confFgColor = application.getConfForegroundColor();
	protected Color compFgColor = application.getComponentsForegroundColor();
	protected Font font = application.getDefaultFont();
	/**
	 * Loaded in the constructor from the "OrderHistory" entry of the current fonts/colors, or from
	 * the defaults when that entry is missing. The table colors and fonts below are copied from
	 * it.
	 */
	protected TableGraphics tableGraphics;

	/**
	 * Lista di colori per gli stati degli ordini
	 */
	protected Hashtable<String, Color> orderStatusColor;

	/**
	 * Colore di sfondo della tabella
	 */
	protected Color tableBGColor;

	/**
	 * Colore di sfondo delle righe dispari della tabella
	 */
	protected Color tableODDBGColor;

	/**
	 * Colore di primo piano della tabella
	 */
	protected Color tableFGColor;

	/**
	 * Colore di primo piano delle righe dispari della tabella
	 */
	protected Color tableODDFGColor;

	/**
	 * Colore di sfondo della testatina della tabella
	 */
	protected Color headerBGColor;

	/**
	 * Colore di sfondo del gradiente della testatina della tabella
	 */
	protected Color headerMiddleBGColor;

	/**
	 * Colore di primo piano della testatina della tabella
	 */
	protected Color headerFGColor;

	/**
	 * Font del contenuto della tabella
	 */
	protected Font contentFont;

	/**
	 * Font della testatina della tabella
	 */
	protected Font headerFont;

	/**
	 * Dimensione precedente del font
	 */
	protected int oldFontSize;

	/**
	 * Renderer per la tabella
	 */
	protected OrderIstTableCellRender render;

	/**
	 * Bottone per la ricerca
	 */
	protected JButton searchButton;

	/**
	 * Bottoni relativi per la chiusura
	 */
	protected JButton closeButton;

	/**
	 * Pannello principale della finestra
	 */
	protected JPanel mainPanel;

	/**
	 * Pannello dei filtri
	 */
	protected JPanel filterPanel;

	/**
	 * TableScrollPane
	 */
	protected JScrollPane tableScrollPane;

	/**
	 * Stringa FROM
	 */
	protected String fromStr;

	/**
	 * Stringa TO
	 */
	protected String toStr;

	/**
	 * Formato data
	 */
	protected SimpleDateFormat dateFormat;

	/**
	 * Pannello filtri
	 */
	protected JPanel filtPanel;

	/**
	 * Contraints di filtro
	 */
	protected GraphicUtil.FromToDatesContraintsManager dateConstraint;

	/**
	 * Group nodes sorted by name with namesComparer. The same vector is also stored in result
	 * under "ROOT", so adding a node here changes the tree's top level.
	 */
	protected Vector strategies;

	/**
	 * Maps each group name to a Vector of its orders, sorted newest first by ordersComparer, plus
	 * the "ROOT" key mapped to strategies. refresh replaces it, and the listener adds to it in
	 * place.
	 */
	protected Hashtable result;

	/**
	 * Last search result from refresh. It is still null while createTable runs in the constructor.
	 */
	protected UpdatableTableData data;

	/**
	 * Mouse adapter per la tabella
	 */
	protected MouseAdapter tableMouseAdapter;

	/**
	 * Mouse Motion adapter per la tabella
	 */
	protected MouseMotionAdapter tableMouseMotionAdapter;

	/**
	 * Formato tabella
	 */
	protected TableFormat tableFormat = application.getTableFormat("IstOrder");

	/**
	 * Menu' popup per la table ordini
	 */
	protected JPopupMenu popup;
	/**
	 * Wraps the overridden popup created in createMainPanel, so table mouse events open that menu.
	 */
	protected PopupListener popupListener;
	/**
	 * Opens an order entry window for the selected row's stockId. The popup and the double-click
	 * handler set its constructor parameters before each use.
	 */
	protected DetachInternalWindowAction detachOrderEntry;
	/**
	 * Shows the filter splash window, see ShowFilterAction.
	 */
	protected AbstractAction showFilterAction;

	/**
	 * Panello per i bottoni
	 */
	protected JPanel buttonPanel1;

	/**
	 * Pannello per la nota
	 */
	protected JPanel notaPanel;

	/**
	 * Pannello per le date
	 */
	protected JPanel datePanel;

	/**
	 * Pannello di contenimento di nota e date
	 */
	protected JPanel firstPanel;

	/**
	 * Pannello finale
	 */
	protected JPanel finalPanel;

	/**
	 * Label nota
	 */
	protected JLabel lblNota;

	/**
	 * Label from
	 */
	protected JLabel lblFrom;

	/**
	 * Label to
	 */
	protected JLabel lblTo;

	/**
	 * RoundedTextField
	 */
	protected RoundTextField notaField;

	/**
	 * FromDate field
	 */
	protected RoundDateField fromDateField;

	/**
	 * ToDate field
	 */
	protected RoundDateField toDateField;

	/**
	 * Costruttore
	 */
	public OrdersIstitutionalWindow(Application appl, String[] params) {
		// Calls the superclass constructor with the window name "OrderIst" and four true flags.
		super(appl, "OrderIst", "", "", true, true, true, true);
		// Falls back to the default fonts/colors when the user's set has no "OrderHistory" entry,
		// so the table color lookups below get a non-null object.
		tableGraphics = application.getFontsColors().getTableGraphic("OrderHistory");
		if (tableGraphics == null) tableGraphics = application.getDefaultFontsColors().getTableGraphic("OrderHistory");
		orderStatusColor = application.getFontsColors().getOrderStatusColor();
		tableBGColor = tableGraphics.getCBG();
		tableODDBGColor = tableGraphics.getOddBG();
		tableFGColor = tableGraphics.getCFG();
		tableODDFGColor = tableGraphics.getOddFG();
		headerBGColor = tableGraphics.getHBG();
		headerMiddleBGColor = tableGraphics.getMiddleHBG();
		headerFGColor = tableGraphics.getHFG();
		contentFont = tableGraphics.getCFont();
		headerFont = tableGraphics.getHFont();
		// Remembered so that reloadGraphics can resize the window in proportion to a later font
		// size change.
		oldFontSize = contentFont.getSize();
		fromStr = application.getResourceString("FROM_LABEL");
		toStr = application.getResourceString("TO_LABEL");
		// Day/month/year pattern shared by both date fields.
		dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
		popup = new JPopupMenu();
		// createMainPanel must run before createPopupMenu: it replaces the popup created just
		// above with the overriding subclass, and createPopupMenu adds its items to that
		// replacement.
		createMainPanel();
		createPopupMenu();
		setTitle("Ordini Raggruppati");
		pack();
		// The first search runs off the caller's thread once the window is packed. It reads the
		// filter fields that createFilterComponents has already filled.
		Runnable runnable = new Runnable() {
			public void run() {
				refresh();
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Crea il pannello principale
	 */
	protected void createMainPanel() {
		// Before showing, the popup enables the book item only for leaf rows and moves itself back
		// inside the desktop when it would overflow.
		popup = new JPopupMenu() {

			public void show(Component invoker, int x, int y) {
				if (invoker instanceof JTable) {
					JTable t = table;
					int row = t.getSelectedRow();
					TreeTableModelAdapter model = (TreeTableModelAdapter) table.getModel();
					// Only leaf nodes are orders. Group nodes and an empty selection leave the
					// book item disabled.
					boolean enable = row >= 0 ? startegiesModel.isLeaf(model.nodeForRow(row)) : false;
					String id = null;
					if (enable) {
						// Column index -1 is used to fetch the whole row object from the model
						// adapter. Field 4 is read from it as the stock id.
						DataI obj = (DataI) table.getModel().getValueAt(row, -1);
						if (obj != null) id = (String) obj.getFieldValue(4); // stockId
					}
					detachOrderEntry.setEnabled(enable);
					// Same parameter layout as the double-click handler in createMouseListeners:
					// application, stock id, 5, 0, false, then five nulls.
					Object[] params = new Object[] {
						application,
						id,
						new Integer(5),
						new Integer(0),
						new Boolean(false),
						null,
						null,
						null,
						null,
						null };
					detachOrderEntry.setConstructorParameters(params);
					Dimension dim = popup.getPreferredSize();
					Point loc = OrdersIstitutionalWindow.this.getLocation();
					int other = table.getTableHeader().getSize().height;
					int scrollVert = tableScrollPane.getVerticalScrollBar().getValue();
					int scrollHor = tableScrollPane.getHorizontalScrollBar().getValue();
					// Estimates the popup's bottom edge in desktop coordinates: click y, minus
					// vertical scroll, plus popup height, window y and header height. For example,
					// y=400, scroll=100, popup=80, window y=300 and header=20 give cy=700. On a
					// 650-high desktop, y moves up by 50 to 350.
					int cy = y - scrollVert + dim.height + loc.y + other;
					int cx = x - scrollHor + dim.width + loc.x;
					Dimension tot = application.getDesktopPaneDimension();
					// True when the popup's bottom or right edge, as estimated, still fits inside
					// the desktop pane.
					boolean flagy = tot.height >= cy ? true : false;
					boolean flagx = tot.width >= cx ? true : false;
					if (!flagy) {
						y -= cy - tot.height;
					}
					// On horizontal overflow the popup opens to the left of the click point by its
					// full width, instead of being shifted by the overflow amount.
					if (!flagx) {
						x -= dim.width;
					}
				}
				super.show(invoker, x, y);
			}

		};
		// Created here, after the popup is replaced, so the listener holds the overriding menu.
		popupListener = new PopupListener(popup);
		mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		mainPanel.setLayout(new BorderLayout(0, 0));
		// Must come before createTable and before the first refresh: it creates the date fields,
		// dateConstraint and notaField that refresh reads.
		createFilterComponents();
		mainPanel.add("Center", createTable());
		mainPanel.setBackground(bgColor);
		getContentPane().add(mainPanel);
	}

	/**
	 * Crea il menu' popup
	 */
	protected void createPopupMenu() {
		JMenuItem menuItem;
		String openStr = application.getResourceString("OPEN_LABEL");
		// Maximum number of open books allowed by the user manager. It is passed to the check
		// action together with the warning shown when the limit is reached.
		int b = application.getUserManager().getMaxNumberOfBook();
		// The book item opens OrderEntryWindow with OrderEntry as its second class. Its stock id
		// is filled in at popup time.
		detachOrderEntry =
			new CheckDetachInternalWindowAction(
				openStr + " " + application.getResourceString("BOOK_LABEL"),
				application,
				OrderEntryWindow.class,
				null,
				OrderEntry.class,
				b,
				application.getResourceStringParameter("BOOK_NUMBER_WARNING", new Integer(b)));
		menuItem = new JMenuItem(detachOrderEntry);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);
		// Second item, which opens the filter window.
		this.showFilterAction = new ShowFilterAction(application.getResourceString("SHOW_FILTER_LABEL"));
		menuItem = new JMenuItem(showFilterAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);
		popup.add(new MySeparator(confBgColor));
		CloseAction closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
		menuItem = new JMenuItem(closeAction);
		// The close item shows the close action's accelerator only when that action defines one.
		KeyStroke keyStroke = closeAction.getKeyStroke();
		if (keyStroke != null) menuItem.setAccelerator(keyStroke);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);
	}

	/**
	 * Crea il componente grafico table
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected JScrollPane createTable() {

		        // Builds the initial grouping. At construction data is null, so the loop is
		        // skipped and the tree starts with an empty ROOT list until the background refresh
		        // fills it.
		        result = new Hashtable();
			    strategies = new Vector();

				DataI row = null;
				String strName = null;
				String symbol = null;
				ArrayData anag = null;

				// Same grouping as refresh: rows with a null field 39 are left out of every group.
				if(data != null){

					for (int i = 0; i < data.getRowCount(); i++) {

						row = data.getRowData(i);
						strName = (String) row.getFieldValue(39);
						symbol = (String) row.getFieldValue(5);

						// Looked up for every row, but only the last row's value reaches the model
						// constructor. It is null when there are no rows.
						anag = (ArrayData) application.getStockAnagManager().getRowAnagFromSymbol(symbol);

						Vector temp = null;

						if (strName != null) {

							if (result.containsKey(strName)) {
								temp = (Vector) result.get(strName);
								temp.add(row);

							} else {
								temp = new Vector();
								temp.add(row);
								result.put(strName, temp);

								// A group node is a 52-slot row. Both field 0, the sort and lookup
								// key, and field 1, the displayed text, hold the group name.
								ArrayData strNode = new ArrayData(7, new Object[52]);
				                strNode.setFieldValue(1, strName);
				                strNode.setFieldValue(0, strName);
				                strategies.add(strNode);

							}

						}

					}

				 }

				// Each group's orders are sorted newest first before the model is built.
				Enumeration e = result.keys();

				while (e.hasMoreElements()) {
					Vector v = (Vector) result.get(e.nextElement());
					Collections.sort(v, ordersComparer);
				}


				// Group nodes sorted case-insensitively, with null names first.
				Collections.sort(strategies, namesComparer);
				result.put("ROOT", strategies);

				// Subscribes to all orders: every filter field is null. Updates go to
				// OrderUpdateListner.update, which uses table and startegiesModel, both created
				// just below.
				orderListener = new OrderUpdateListner();
				application.getOrderManager().subscribeOrders(orderListener, new OrdersFilterData(null, null, null, null));

				// Root node with key "ROOT", matching the result entry that lists the groups. Its
				// text " Nota" is shown as the tree column title.
				ArrayData rootNode = new ArrayData(7, new Object[52]);
				rootNode.setFieldValue(1,  " Nota");
				rootNode.setFieldValue(0, "ROOT");


			    // The model receives the root node, the grouping map and the last anagraphic row.
			    // The tree table uses the open and closed icons for group nodes.
			    startegiesModel = new OrdersIstTreeTableModel(rootNode, null, result, anag, application);
				table = new JTreeTable(startegiesModel, null, application.getImage("openIcon"), application.getImage("closedIcon"));

		table.setFont(contentFont);
		table.setOddColor(tableODDBGColor);
		table.setBackground(tableBGColor);
		table.setForeground(tableFGColor);
		table.setOddFgColor(tableODDFGColor);
		table.setGridColor(Color.lightGray);
		table.getTableHeader().setDefaultRenderer(
			new HeaderGradientTableCellRender(
				JLabel.CENTER,
				bgColor,
				headerMiddleBGColor));
		table.getTableHeader().setBackground(headerBGColor);
		table.getTableHeader().setForeground(headerFGColor);
		table.getTableHeader().setFont(headerFont);
		// The listeners are created lazily and only once, so they exist before being attached.
		if (tableMouseAdapter == null) createMouseListeners();
		table.addMouseListener(this.popupListener);
		table.addMouseListener(tableMouseAdapter);
		table.addMouseMotionListener(tableMouseMotionAdapter);

		// Imposta la dimensione delle colonne
		table.getColumnModel().getColumn(0).setPreferredWidth(150);
		// Renderer for String cells, see OrderIstTableCellRender.
		render = new OrderIstTableCellRender();
		table.setDefaultRenderer(String.class, render);
		table.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray));
		tableScrollPane = new JScrollPane(table);
		tableScrollPane.getViewport().setBackground(bgColor);
		tableScrollPane.setBackground(confBgColor);
		tableScrollPane.getVerticalScrollBar().setUI(
			(ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), confBgColor));
		tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
		// The viewport starts 50 pixels narrower than the table and 150 pixels high.
		table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredSize().width - 50, 150));
		return tableScrollPane;
	}

	/**
	 * @return parametri di default del costruttore
	 */
	public static Object[] getDefaultParameters() {
		// Two slots, matching getConstructorParamClasses: application and arguments.
		return new Object[] { null, null}; // application, args
	}

	/**
	 * @return classi dei parametri da salvare
	 */
	public static Class[] getConstructorParamClasses() {
		// Constructor parameter types in order, used with getDefaultParameters and
		// getSavedParameters.
		return new Class[] { Application.class, String[].class };
	}

	/**
	 * Crea i parametri da salvare per il costruttore
	 */
	public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
		// With no window info the saved arguments array is null.
		String[] array = null;
		if (windowInfo != null) array = windowInfo.createArrayParameters();
		return new Object[] { appl, array };
	}

	/**
	 * Receives order updates from the order manager subscription. It either merges each update
	 * into an order already held in result, or adds it as a new order under its group.
	 */
	public class OrderUpdateListner implements UpdateListener {

		/**
		 * Order data format taken from the application's "Order" entry.
		 */
		public DataFormat ordersDataFormat;

		/**
		 * UpdatableTableData  che contiene le nuove operazioni ricevute
		 */
		public UpdatableTableData newOrders;

		public OrderUpdateListner() {
			ordersDataFormat = application.getDataFormat("Order");
			// Created empty with 7 and no rows. The update methods shown do not use it.
			newOrders = new UpdatableTableData(7, new ArrayData[0]);
		}

		/**
		 * Reports itself valid unconditionally, so the subscription stays active until
		 * removeListner is called in onClose.
		 */
		public boolean isValidListener() {
			return true;
		}

		/**
		 * Aggiorna un ordine
		 */
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public int update(DataI dataUpdate, int keyIndex) {
			// Looks up the order by the key field: first among the visible rows, which gives a row
			// index, then among all stored groups, including collapsed ones. Returns the visible
			// row index, or -1 when the order was found only in the stored groups or is new.
			int pos = -1;
			if (dataUpdate != null) {
				Object key = dataUpdate.getFieldValue(keyIndex);
				TreeTableModelAdapter model = (TreeTableModelAdapter) table.getModel();
				ArrayData order = null;
				// Visible rows include group nodes, whose field 0 holds the group name, so they
				// are compared against the key as well.
				for (int i = 0; pos < 0 && i < table.getRowCount(); i++) {
					order = (ArrayData) startegiesModel.getData(model.nodeForRow(i));
					if (order.getFieldValue(0).equals(key)) pos = i;
				}
				// Falls back to the stored groups so that orders under collapsed nodes are still
				// updated in place.
				if (pos < 0) order = findStoredOrder(key);
				// A new order is added only when its field 39 is non-null. Otherwise it is
				// ignored, just as refresh leaves such rows out.
				if (order == null) { // nuovo ordine non nella table
				      if(dataUpdate.getFieldValue(39) != null){
					    Vector v = new Vector();
					    String nota = (String) dataUpdate.getFieldValue(39);
					    // An existing group gets the order at index 0, keeping newest-first order
					    // without resorting.
					    if(result.containsKey(nota)) {
					    	v = (Vector) result.get(nota);
					    	v.add(0, dataUpdate);
					    }
					    else {
					    	// A new group needs both a list in result and a node in strategies.
					    	// The node list is resorted and stored again under "ROOT".
					    	v.add(dataUpdate);
					    	result.put(nota, v);
					    	ArrayData strNode = new ArrayData(7, new Object[52]);
							strNode.setFieldValue(1, nota);
				            strNode.setFieldValue(0, nota);
				            strategies.add(strNode);
				            Collections.sort(strategies, namesComparer);
					        result.put("ROOT", strategies);
					    }
					    	    // The model is rebuilt with a fresh root node and the new order's
					    	    // anagraphic row, then the tree table reloads.
					    	    String symbol = (String) dataUpdate.getFieldValue(5);
					    	    ArrayData anag = (ArrayData) application.getStockAnagManager().getRowAnagFromSymbol(symbol);
					    	    ArrayData rootNode = new ArrayData(7, new Object[52]);
								rootNode.setFieldValue(1,  " Nota");
								rootNode.setFieldValue(0, "ROOT");
								TreeTableModelAdapter tableModel = (TreeTableModelAdapter) table.getModel();
								// Replaces the model's data wholesale. This is why result and
								// strategies must stay consistent with each other.
								startegiesModel.setOrders(result, rootNode, anag);
								table.reloadData();
				                tableModel.fireTableDataChanged();

					  }
				} else {

					    // l'ordine modificato potrebbe non avere gli esecuted se parte l'update
					    // del cancel avere le informazioni degli executed
					    // ma avere già la cancel di conseguenza è necessario riconfigurare le informazioni
					    // originali
					    Object st = order.getFieldValue(15);
					    // When the stored order already has one of these status codes, the stored
					    // code replaces the incoming field 15, so a later update cannot overwrite
					    // it.
					    if (st != null
						    && (st.equals("TEX") || st.equals("PEX") ||
						        st.equals("NEX") || st.equals("RJM")))
					      dataUpdate.setFieldValue(15, st);
					    // A stored cancel status of "ACC" is likewise kept over the incoming
					    // value.
					    Object canc = order.getFieldValue(16);
					    if (canc != null && canc.equals("ACC")) dataUpdate.setFieldValue(16, canc);

					// copio i dati dell'ordine aggiornato in quello già presente nella tabella
					int fieldCount = order.getFieldCount();
					// Copies only non-null fields, so a partial update leaves the other stored
					// values unchanged. The ArrayData is shared with the model, so a repaint shows
					// the change.
					for (int f = 0; f < fieldCount; f++) {
						Object obj = dataUpdate.getFieldValue(f);
						if (obj != null) order.setFieldValue(f, obj);
					}

					table.repaint();
				} // fine aggiornamento ordine nella table
			} // fine ordine non null
			// For example, an update that matches visible row 3 returns 3. One merged into a
			// collapsed group, or added as new, returns -1.
			return pos;
		}

		/**
		 *
		 * Inserisce una riga nel dataFormat
		 * @param data
		 */
		public void insertRow(DataI data) {
		}

		/**
		 * Update di una tableData
		 */
		public boolean update(TableDataI data) {
			// Runs the per-row update with key index 0 for every row and combines the results with
			// AND. A row counts as matched only when its returned position is greater than zero.
			boolean result = true;
			for (int i = 0; i < data.getRowCount(); i++) {
				int pos = update(data.getRowData(i), 0);
				result = result && (pos > 0);
			}
			return result;
		}
	}

	/**
	 * @return identificativo su file di help
	 */
	public String getHelpName() {
		// No help entry for this window.
		return null;
	}

	/**
	 * Chiamato alla chiusura della finestra
	 */
	public void onClose() {
		// Stops live updates first, so the listener does not touch the table while it is being
		// closed.
		if (orderListener != null) application.getOrderManager().removeListner(orderListener);

		// Salvataggio formato colonna on line
		ClientTableFormat ctf = new ClientTableFormat();
		// Walks the columns in model order. i is both the model index and the index into
		// tableFormat.
		Enumeration e = table.getColumnModel().getColumns();
		int i = 0;
		while (e.hasMoreElements()) {
			TableColumn tc = (TableColumn) e.nextElement();
			ColumnFormat cf = tableFormat.getColumn(i);

			// Position of model column i in the current view. It is saved as the column's visible
			// index.
			int visibleCol = table.convertColumnIndexToView(i);

			int w = 0;
			// Widths are saved only when the window is not maximized, so widths from a maximized
			// layout are not persisted.
			if (!isMaximum()) {
				w = table.getColumnModel().getColumn(visibleCol).getWidth();

				cf.setColumnWidth(1, w);

			} else
				w = 0;

			// Records the column's current view position under its name in the client format.
			ctf.setVisibleColumnInfo(cf.getColumnName(), 0, visibleCol);

			i++;

		}

		// Merges the collected positions into the table format, then hands it to the application
		// for the "OrderIst" table.
		tableFormat.merge(ctf);

		application.configureTableFormat("OrderIst", "OrderIst", tableFormat, this);

	}

	/**
	 * Ricarica gli ordini filtrati per nota e intervallo di date
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void refresh() {
		// Shows a wait cursor while the search runs. Date errors are reported by error code.
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// The from date comes from the constraint manager. The raw To field is checked first:
			// a date on or after today raises error 666906 with the To label.
			Date from = dateConstraint.getFromDate();
			Date to = toDateField.getDate();
			if (to != null && !to.before(application.getTodayDate()))
				throw new ApplicationException(
					666906L,
					new Object[] { application.getResourceString("TO_LABEL")});
			// After that check, the To date used in the query is taken from the constraint
			// manager.
			to = dateConstraint.getToDate();
			result = new Hashtable();
		    strategies = new Vector();

			// Searches by the note text and the date range. The result is then grouped exactly as
			// in createTable.
			data = (UpdatableTableData) application.getOrderManager().searchOrdersNote(notaField.getText(), from, to);

			DataI row = null;
			String strName = null;
			String symbol = null;
			ArrayData anag = null;

			if(data != null){

			for (int i = 0; i < data.getRowCount(); i++) {

				row = data.getRowData(i);
				strName = (String) row.getFieldValue(39);
				symbol = (String) row.getFieldValue(5);

				// As in createTable, only the last row's anagraphic row reaches the model.
				anag = (ArrayData) application.getStockAnagManager().getRowAnagFromSymbol(symbol);

				Vector temp = null;

				if (strName != null) {

					if (result.containsKey(strName)) {
						temp = (Vector) result.get(strName);
						temp.add(row);

					} else {
						temp = new Vector();
						temp.add(row);
						result.put(strName, temp);

						ArrayData strNode = new ArrayData(7, new Object[52]);
		                strNode.setFieldValue(1, strName);
		                strNode.setFieldValue(0, strName);
		                strategies.add(strNode);

					}

				}

			}

		 }

		// Sorts each group newest first. The "ROOT" key is not present yet, so only order lists
		// are sorted here.
		Enumeration e = result.keys();

		while (e.hasMoreElements()) {
			Vector v = (Vector) result.get(e.nextElement());
			Collections.sort(v, ordersComparer);
		}

		// Sorting the group nodes and then storing them under "ROOT" completes the map that
		// setOrders expects.
		Collections.sort(strategies, namesComparer);
		result.put("ROOT", strategies);

		// Built fresh on each refresh with the same key and text as in createTable.
		ArrayData rootNode = new ArrayData(7, new Object[52]);
		rootNode.setFieldValue(1,  " Nota");
		rootNode.setFieldValue(0, "ROOT");

		TreeTableModelAdapter tableModel = (TreeTableModelAdapter) table.getModel();
		// Swaps the new grouping into the existing model, then reloads the tree and notifies the
		// adapter so the rows are redrawn.
		startegiesModel.setOrders(result, rootNode, anag);
		table.reloadData();
        tableModel.fireTableDataChanged();

			setCursor(Cursor.getDefaultCursor());
		} catch (ApplicationException e) {
			// Maps date error codes to resource messages, using the first error parameter as the
			// field label. Any other ApplicationException goes to the application's handler.
			long error = e.getErrorCode();
			if (error == 666900L) {
				String temp = (String) e.getErrorParameters()[0];
				application.showMessageDialog(
					application.getResourceStringParameter("DATE2_WARNING", temp),
					application.getResourceString("WARNING_LABEL"));
			} else
				if ((error == 666901L) || (error == 666906L)) {
					String temp = (String) e.getErrorParameters()[0];
					if (temp != null && temp.equals(toStr)) {
						application.showMessageDialog(
							application.getResourceStringParameter("DATE5_WARNING", temp),
							application.getResourceString("WARNING_LABEL"));
					}
					else {
						application.showMessageDialog(
								application.getResourceStringMultiParameter("DATE3_WARNING", new Object[] {temp, toStr}),
								application.getResourceString("WARNING_LABEL"));

					}
				} else
					if (error == 666902L) {
						String temp = (String) e.getErrorParameters()[0];
						application.showMessageDialog(
							application.getResourceStringParameter("DATE5_WARNING", temp),
							application.getResourceString("WARNING_LABEL"));
					} else
						application.handleException(e);
		} catch (IWException e) {
			application.handleException(e);
		}
	}

	/**
	 * Ricarica la finestra a seguito del cambio dei colori o fonts
	 */
	public void reloadGraphics() {
		// Reapplies status colors and the "Order" table graphics, then sets the row height to the
		// font size plus 3.
		render.setOrderStatusColor(application.getFontsColors().getOrderStatusColor());
		tableGraphics = application.getFontsColors().getTableGraphic("Order");
		table.setForeground(tableGraphics.getCFG());
		table.setOddColor(tableGraphics.getOddBG());
		table.setOddFgColor(tableGraphics.getOddFG());
		table.setBackground(tableGraphics.getCBG());
		table.setFont(tableGraphics.getCFont());
		table.getTableHeader().setDefaultRenderer(
			new HeaderGradientTableCellRender(
				JLabel.CENTER,
				bgColor,
				tableGraphics.getMiddleHBG()));
		table.getTableHeader().setBackground(tableGraphics.getHBG());
		table.getTableHeader().setForeground(tableGraphics.getHFG());
		table.getTableHeader().setFont(tableGraphics.getHFont());
		// For example, a 12-point font gives 15-pixel rows.
		table.setRowHeight(tableGraphics.getCFont().getSize() + 3);
		table.repaint();
		// Resizes only when the window is not maximized and the content font size has changed.
		if (!isMaximum() && oldFontSize != tableGraphics.getCFont().getSize()) {
			Dimension oldDimension = getSize();
			// diff is the old size minus the new size. Each point of difference shrinks or grows
			// both dimensions by 5%.
			int diff = oldFontSize - table.getFont().getSize();
			Double h = new Double(oldDimension.getHeight());
			Double w = new Double(oldDimension.getWidth());
			// For example, 800x300 with the font going from 12 to 14 gives diff=-2, hd=-30 and
			// wd=-80, so the window becomes 880x330.
			Double hd = (new Double(oldDimension.getHeight() * diff)) * 0.05;
			Double wd = (new Double(oldDimension.getWidth() * diff)) * 0.05;
			int finalH = h.intValue() - hd.intValue();
			int finalW = w.intValue() - wd.intValue();
			// The window is never made smaller than 600x150 by this resize.
			if (finalH < 150) finalH = 150;
			if (finalW < 600) finalW = 600;
			setSize(new Dimension(finalW, finalH));
		}
		oldFontSize = tableGraphics.getCFont().getSize();
	}

	/**
	 * Ridisegna la finestra a seguito del cambio dei colori
	 */
	public void reloadLayout() {
		// Rereads the application colors and repaints the panel and viewport with them.
		super.reloadLayout();
		bgColor = application.getBackgroundColor();
		bg1 = application.getBackground1Color();
		fgColor = application.getForegroundColor();
		mainPanel.setBackground(bgColor);
		tableScrollPane.getViewport().setBackground(bgColor);
		invalidate();
		validate();
	}

	/**
	 * Crea i mouse listener
	 */
	protected void createMouseListeners() {
		// Left-button release on a row acts on the clicked column: delete, modify, or show
		// information for that order.
		tableMouseAdapter = new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				// The column name comes from tableFormat at the model index, so reordering columns
				// in the view does not change the action.
				if (SwingUtilities.isLeftMouseButton(e)) {
					Point p = e.getPoint();
					int col = table.columnAtPoint(p);
					int viewRow = table.rowAtPoint(p);

					TreeTableModelAdapter model = (TreeTableModelAdapter) table.getModel();
					if (model != null) if (viewRow >= 0) {
						int visibleColumn = table.convertColumnIndexToModel(col);
						String columnName = tableFormat.getColumn(visibleColumn).getColumnName();
						int modelRow = table.convertRowIndexToModel(viewRow);
						// May be a group node as well as an order, depending on the row clicked.
						DataI data = (DataI) startegiesModel.getData(model.nodeForRow(modelRow));
						// Passes field 0 as the order id, field 1 as the order number and field 14
						// as the cancel flag.
						if (columnName.equals("deleteOrder")) {
							Number orderNum = ((Number) data.getFieldValue(1));
							Number allowCancel = ((Number) data.getFieldValue(14));
							deleteOrder((Number) data.getFieldValue(0), orderNum, allowCancel);
						} else
							if (columnName.equals("modifyOrder")) {
								modifyOrder(data);
							} else
								if (columnName.equals("info")) {
									// Orders with status TEX, PEX or PND open an execution details
									// window. NEX or RJB open a message with the decoded reason.
									// Other statuses do nothing.
									String status = (String) data.getFieldValue(15); // osi
									if (status != null
										&& (status.equals("TEX")
											|| status.equals("PEX")
											|| status.equals("PND"))) {
										ArrayTableData details =
											(ArrayTableData) application.getOrderManager().getOrderExecutionDetails(
												(Number) data.getFieldValue(0)); // orderId
										// A missing details table is replaced by an empty one with
										// 10 fields, so the window can still open.
										if (details == null)
											details = new UpdatableTableData(10, new ArrayData[0]);
										// Before opening new details, closes any message or
										// details window whose title starts with the matching
										// label. At most one such window stays open.
										Vector vect = application.getWindowsManager().getWindowByClass(MessageWindow.class.getName());
										Vector vect2 = application.getWindowsManager().getWindowByClass(ExecutedDetailsWindow.class.getName());
										for (int i = 0; i < vect.size(); i++) {
											MessageWindow window = (MessageWindow) vect.elementAt(i);
											if (window.getTitle().startsWith(application.getResourceString("REF_RESON_LABEL"))) {
												application.getWindowsManager().close(window);
											}
										}
										for (int i = 0; i < vect2.size(); i++) {
											ExecutedDetailsWindow window = (ExecutedDetailsWindow) vect2.elementAt(i);
											if (window.getTitle().startsWith(application.getResourceString("EXE_DETAIL_LABEL"))) {
												application.getWindowsManager().close(window);
											}
										}
										// A null order number is passed as 0.
										Number ordernum = ((Number) data.getFieldValue(1)); // ordNum
										DetachInternalWindowAction action =
											new DetachInternalWindowAction("ExecutedDetails", application, ExecutedDetailsWindow.class, null);
										action.setConstructorParameters(
											new Object[] {
												application,
												details,
												(String) data.getFieldValue(5), // stockSymbol
											    ordernum != null ? ordernum.longValue() : 0L,
												OrdersIstitutionalWindow.this });
										// The details window is centered and receives this window
										// as its source.
										action.setLocaleOnCenter(true);
										action.perform();
									} else
										if (status != null && (status.equals("NEX") || status.equals("RJB"))) {

											// Field 17 holds the reject code. With a "|", the part
											// before it is decoded and the part after is appended
											// after a space. For example, "X|Y" becomes
											// decode("X") + " Y". Without one, the whole code is
											// decoded.
											String rejCode = (String) data.getFieldValue(17);
											String rejString = null;
											if (rejCode != null) {
									  	 	    int index=rejCode.indexOf("|");
									  	 	    if(index >= 0){
									  	 	      String parteUno = (rejCode.substring(0,index));
						 						  String parteDue = rejCode.substring(index+1, rejCode.length());
						 						  String decode = application.getResourseNonExecution(parteUno);
						 						  rejString = decode + " " + parteDue;
									  	 	   }
									  	 	  else {
									  		   rejString = (application.getResourseNonExecution(rejCode));
									  	 	    }
								}


									// cambio il titolo per farlo distinguere
									String title =
										application.getResourceString("REF_RESON_LABEL")
											+ " "
											+ data.getFieldValue(5)
											+ " - "
											+ ((Number) data.getFieldValue(1)); // strumento - orderNum
									// Both lists are fetched before the new message window is
									// opened. The loops after perform dispose the windows in those
									// lists whose titles start with the labels.
									Vector vect = application.getWindowsManager().getWindowByClass(MessageWindow.class.getName());
									Vector vect2 = application.getWindowsManager().getWindowByClass(ExecutedDetailsWindow.class.getName());
									DetachInternalWindowAction action =
										new DetachInternalWindowAction("rejectMessage", application, MessageWindow.class, null);
									// The title combines the label, the stock symbol and the order
									// number, which distinguishes this window.
									action.setConstructorParameters(
										new Object[] { application, rejString, title, OrdersIstitutionalWindow.this });
									action.setLocaleOnCenter(true);
									action.setAlwaysOnDispachThread(true);
									action.perform();
									for (int i = 0; i < vect.size(); i++) {
										MessageWindow window = (MessageWindow) vect.elementAt(i);
										if (window.getTitle().startsWith(application.getResourceString("REF_RESON_LABEL"))) {
											window.dispose();
										}
									}
									for (int i = 0; i < vect2.size(); i++) {
										ExecutedDetailsWindow window = (ExecutedDetailsWindow) vect2.elementAt(i);
										if (window.getTitle().startsWith(application.getResourceString("EXE_DETAIL_LABEL"))) {
											window.dispose();
										}
									}

								}
							}
					}
				}
			}

			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					// A left double-click in the "name" column opens an order entry book for the
					// row's stock id. It is ignored when the id is null, as on group rows.
					if (e.getClickCount() == 2) {
						Point p = e.getPoint();
						int col = table.columnAtPoint(p);
						int viewRow = table.rowAtPoint(p);
						TreeTableModelAdapter model = (TreeTableModelAdapter) table.getModel();
						if (model != null) if (viewRow >= 0) {
							int visibleColumn = table.convertColumnIndexToModel(col);
							String columnName = tableFormat.getColumn(visibleColumn).getColumnName();
							int modelRow = table.convertRowIndexToModel(viewRow);
							DataI data = (DataI) startegiesModel.getData(model.nodeForRow(modelRow));
							if (columnName.equals("name")) {
								String instrumentId = (String) data.getFieldValue(4); // stockId
								if (instrumentId != null) {
									// Same parameter layout as the popup's book item.
									Object[] params = new Object[] {
										application,
										instrumentId,
										new Integer(5),
										new Integer(0),
										new Boolean(false),
										null,
										null,null,null,null };
									detachOrderEntry.setConstructorParameters(params);
									detachOrderEntry.perform();
								}
							}
						}
					}
				}
			}
		};

		// Shows a hand cursor over the action columns, and also over "symbol", when the pointer is
		// on a row.
		tableMouseMotionAdapter = new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				Point p = e.getPoint();
				int col = table.columnAtPoint(p);
				int row = table.rowAtPoint(p);
				int visibleColumn = table.convertColumnIndexToModel(col);
				String columnName = "";
				// When the pointer is past the last column, the index is -1 and the column name
				// stays empty, so the default cursor is used.
				if (visibleColumn > -1) columnName = tableFormat.getColumn(visibleColumn).getColumnName();
				if (row >= 0
					&& (columnName.equals("deleteOrder")
						|| columnName.equals("info")
						|| columnName.equals("modifyOrder")
						|| columnName.equals("symbol")))
					setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				else
					setCursor(Cursor.getDefaultCursor());
			}
		};
	}

	/**
	 * Crea i componenti per i filtri
	 */
	protected void createFilterComponents() {
		// From date field
		fromDateField = new RoundDateField(dateFormat, 8, "1234567890/", "dd/mm/yyyy", confBgColor);
		// The field name is set to the FROM label text. The error handling in refresh compares
		// such labels against toStr.
		fromDateField.setName(fromStr);
		fromDateField.setFont(font);
		fromDateField.setForeground(compFgColor);
		fromDateField.setPreferredSize(new Dimension((int) fromDateField.getPreferredSize().width, 17));
		// Neither date field accepts an empty value. Invalid input is shown in red.
		fromDateField.setAllowEmpty(false);
		fromDateField.setInvalidColor(Color.red);

		// To date field
		toDateField = new RoundDateField(dateFormat, 8, "1234567890/", "dd/mm/yyyy", confBgColor);
		toDateField.setName(toStr);
		toDateField.setFont(font);
		toDateField.setForeground(compFgColor);
		toDateField.setPreferredSize(new Dimension((int) toDateField.getPreferredSize().width, 17));
		toDateField.setAllowEmpty(false);
		// The To field cannot be set beyond today's date.
		toDateField.setMaximumDate(application.getTodayDate());
		toDateField.setInvalidColor(Color.red);
		Calendar calendar = Calendar.getInstance();
		Date today = application.getTodayDate();

		calendar.setTime(today);
		// The default range runs from yesterday to today.
		calendar.add(Calendar.DAY_OF_YEAR, -1);

		Date from = calendar.getTime();

		calendar.setTime(today);

		toDateField.setDate(today);
		fromDateField.setDate(from);
		// Links both fields. refresh reads the final range from this manager.
		dateConstraint = GraphicUtil.createFromToDateConstraints(fromDateField, toDateField);

		// notaField
		notaField = new RoundTextField(10, confBgColor);
		// Free-text note used as the first search argument in refresh.
		notaField.setFont(font);
		notaField.setForeground(compFgColor);
		notaField.setPreferredSize(new Dimension((int) notaField.getPreferredSize().width, 17));

		// Pulsante di ricerca
		searchButton = GraphicUtil.createGradientTextButton(font, application.getResourceString("SERCH_LABEL"),
				confBgColor);
		// Button width grows with the application font size: 73 plus the size.
		searchButton.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		// Each click runs refresh on a new thread, then closes this window's filter splash window.
		searchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Runnable runnable = new Runnable() {
					public void run() {
						refresh();
						application.getWindowsManager().removeAndCloseSplashWindow(OrdersIstitutionalWindow.this);
					}
				};
				new Thread(runnable).start();
			}
		});


		// label nota
		lblNota = new JLabel("Nota");
		lblNota.setFont(font);
		lblNota.setForeground(confFgColor);

		// JLabel di from
		lblFrom = new JLabel(fromStr);
		lblFrom.setFont(font);
		lblFrom.setForeground(confFgColor);

		// JLabel di to
		lblTo = new JLabel(toStr);
		lblTo.setFont(font);
		lblTo.setForeground(confFgColor);
	}

	/**
	 * Cancella un ordine, se tale operazione è abilitata. Se ciò è stato settato,
	 * prima della cancellazione, viene mostrato un messaggio di conferma
	 * @param orderId
	 * @param orderNumber
	 * @param allowCancel
	 */
	protected void deleteOrder(Number orderId, Number orderNumber, Number allowCancel) {
		// Deletion happens only with a non-null order number and a nonzero cancel flag.
		if (orderNumber != null && allowCancel.intValue() != 0) {
			boolean result = true;
			// When the user setup asks for it, a confirmation dialog decides whether to go ahead.
			// Otherwise the order is deleted directly.
			if (application.getUserSetup().getShowCancelMsg()) {
				String text = application.getResourceStringParameter("DELETE_ORDER_WARNING", orderNumber);
				result =
					application.showCancelOrderDialog(
						text,
						application.getResourceString("UPPER_DELETE_ORDER"),
						null);
			}
			if (result) {
				// Sends the delete request by order id. The row changes when the resulting order
				// update arrives through the listener.
				application.getOrderEntryManager().deleteOrder(orderId);
			}
		}
	}

	/**
	 * Modifica un ordine
	 * @param order
	 */
	protected void modifyOrder(DataI order) {
		// Opens a modify window for the order, or explains why it cannot be modified. The result
		// depends on trigger type, order status, cancel status and price.
		boolean modMkt = false;
		if (order != null) {
			String status = (String) order.getFieldValue(15); // orderStatus id
			// modMkt is true only for the string "1" in field 38.
			String flag = (String) order.getFieldValue(38); //ordModMkt
			String triggerType = (String) order.getFieldValue(22); // triggerType
			if (flag != null && flag.equals("1"))
				modMkt = true;
			else
				modMkt = false;
			// Orders whose trigger type starts with SMK, ASM or BDM use SmallOrderModifyIw. Others
			// may be modified only in status PND or ACM.
			if (triggerType != null
				&& (triggerType.startsWith("SMK")
					|| triggerType.startsWith("ASM")
					|| triggerType.startsWith("BDM"))) {
				// A null status, or any of these five codes, blocks the change with the
				// restriction warning.
				if (status == null
					|| (status.equals("RJB")
						|| status.equals("RJM")
						|| status.equals("TEX")
						|| status.equals("NEX")
						|| status.equals("PEX"))) {
					application.showMessageDialog(
						application.getResourceString("MODIFY_RESTRICT_WARNING"),
						application.getResourceString("WARNING_LABEL"),
						new Dimension(200, 90));
				} else {
					String cancelStatus = (String) order.getFieldValue(16); // cancelStatus id
					// A pending cancel, meaning any non-null cancel status other than NOR or REJ,
					// blocks the change.
					if (cancelStatus != null
						&& !cancelStatus.equals("NOR")
						&& !cancelStatus.equals("REJ")) {
						application.showMessageDialog(
							application.getResourceString("CANCEL_MODIFY_WARNING"),
							application.getResourceString("WARNING_LABEL"),
							new Dimension(200, 90));
					} else {
						Point p = getLocation();
						// Places the new window to the right of this one, or 172 pixels to its
						// left when it would pass the frame's right edge. For example, x=900 and
						// width=400 in a 1280-wide frame give x=728.
						if (p.x + getWidth() + 172 > application.getExternalFrame().getWidth())
							p.x -= 172;
						else
							p.x += getWidth();
						Number price = (Number) order.getFieldValue(9); // price
						Number orderQty = (Number) order.getFieldValue(11); // orderQty
						Number exeQty = (Number) order.getFieldValue(12); // exeQty
						long quantity = 0;
						// The quantity is the order quantity minus the executed quantity. For
						// example, 100 ordered and 30 executed give 70. With modMkt set, or no
						// executed quantity, the full order quantity is used. A null order
						// quantity gives 0.
						if (orderQty != null)
							if (exeQty != null && !modMkt)
								quantity = orderQty.longValue() - exeQty.longValue();
							else
								quantity = orderQty.longValue();
						// The class array fixes the constructor signature. The parameter array
						// below must match it position by position.
						DetachInternalWindowAction action =
							new DetachInternalWindowAction(
								"modify",
								application,
								SmallOrderModifyIw.class,
								new Class[] {
									Application.class,
									String.class,
									String.class,
									double.class,
									long.class,
									String.class,
									String[].class,
									DataI.class,
									JInternalFrame.class });
						action.setConstructorParameters(
							new Object[] {
								application,
								(String) order.getFieldValue(4), // stockId
								(String) order.getFieldValue(3), // side
								price == null ? 0.0D : price.doubleValue(),
								new Long(quantity),
								(String) order.getFieldValue(24), // strategyId
								null, // referenceObj
								order,    // originalOrder
								this });  // source - finestra chiamante
						// Opens 20 pixels below the window's top edge.
						action.setPoint(new Point(p.x, p.y + 20));
						action.perform();
					}
				}
			} else
				if (status != null && (status.equals("PND") || status.equals("ACM"))) {
					// A pending cancel blocks the change here too.
					String cancelStatus = (String) order.getFieldValue(16); // cancelStatus id
					if (cancelStatus != null
						&& !cancelStatus.equals("NOR")
						&& !cancelStatus.equals("REJ")) {
						application.showMessageDialog(
							application.getResourceString("CANCEL_MODIFY_WARNING"),
							application.getResourceString("WARNING_LABEL"),
							new Dimension(200, 90));
					} else {
						String priceParam = (String) order.getFieldValue(19); // pricePar
						Number price = (Number) order.getFieldValue(9); // price
						// A price parameter of "ECO", or no price, shows the best-price warning
						// instead of opening the window.
						if ( ( priceParam != null && priceParam.equals("ECO") ) ||
											  (price == null)) {
							application.showMessageDialog(
									application.getResourceString("BEST_MODIFY_WARNING"),
									application.getResourceString("WARNING_LABEL"),
									new Dimension(200, 90));
						} else {

						// Placed by the same rule as the other modify window.
						Point p = getLocation();
						if (p.x + getWidth() + 172 > application.getExternalFrame().getWidth())
							p.x -= 172;
						else
							p.x += getWidth();

						Number orderQty = (Number) order.getFieldValue(11); // orderQty
						Number exeQty = (Number) order.getFieldValue(12); // exeQty
						long quantity = 0;
						if (orderQty != null)
							if (exeQty != null && !modMkt)
								quantity = orderQty.longValue() - exeQty.longValue();
							else
								quantity = orderQty.longValue();
						// Same as the other modify window, plus a boolean slot that passes modMkt.
						DetachInternalWindowAction action =
							new DetachInternalWindowAction(
								"modify",
								application,
								SmallOrderEntryWindow.class,
								new Class[] {
									Application.class,
									String.class,
									String.class,
									double.class,
									long.class,
									String.class,
									String[].class,
									DataI.class,
									boolean.class,
									JInternalFrame.class });
						action.setConstructorParameters(
							new Object[] {
								application,
								(String) order.getFieldValue(4), // stockId
								(String) order.getFieldValue(3), // side
								price == null ? 0.0D : price.doubleValue(),
								new Long(quantity),
								(String) order.getFieldValue(24), // strategyId
								null, // referenceObj
								order,    // originalOrder
								new Boolean(modMkt), // allow modify market
								this }); // source - finestra chiamante
						action.setPoint(new Point(p.x, p.y + 20));
						action.perform();
					}
				}
			} else {
				// Statuses other than PND and ACM, including null, get the restriction warning.
				application.showMessageDialog(
					application.getResourceString("MODIFY_RESTRICT_WARNING"),
					application.getResourceString("WARNING_LABEL"),
					new Dimension(200, 90));
			  }
		}
	}

	/**
	 * Cerca un ordine tra quelli raggruppati per nota, anche se non visibile
	 */
	private ArrayData findStoredOrder(Object key) {
		// Scans every group list except "ROOT" and returns the first order whose field 0 equals
		// the key. It returns null when none matches.
		Enumeration e = result.keys();
		while (e.hasMoreElements()) {
			Object k = e.nextElement();
			if ("ROOT".equals(k)) continue;
			Vector v = (Vector) result.get(k);
			for (int i = 0; i < v.size(); i++) {
				ArrayData o = (ArrayData) v.elementAt(i);
				if (key.equals(o.getFieldValue(0))) return o;
			}
		}
		return null;
	}

	/**
	 * No highlighting is done in this window.
	 */
	public void setHighlighterEnabled(boolean flag, boolean mono) {
	}

	/**
	 * Comparatore di nomi
	 */
	protected static Comparator namesComparer = new Comparator() {
		// Compares group nodes by field 0, ignoring case. Null names sort first.
		public int compare(Object o1, Object o2) {
			ArrayData first = (ArrayData) o1;
			ArrayData second = (ArrayData) o2;
			String s1 = (String) first.getFieldValue(0);
			String s2 = (String) second.getFieldValue(0);
			int result = 0;
			if (s1 == null) {
				if (s2 == null)
					result = 0;
				else
					result = -1;
			} else
				if (s2 == null)
					result = 1;
				else
					result = s1.toUpperCase().compareTo(s2.toUpperCase());
			return result;
		}
	};

    /**
  	 * Comparatore di ordini in base alla data, in ordine decrescente
  	 */
  	protected static Comparator ordersComparer = new Comparator() {
  		// Sorts by field 2 in descending order, with null values first. For example, values 5 and
  		// 9 give 9-5=4, so the order with 9 comes first.
  		public int compare(Object order1, Object order2) {
  			ArrayData data1 = (ArrayData) order1;
  			ArrayData data2 = (ArrayData) order2;
  			Number date1 = (Number) data1.getFieldValue(2);
  			Number date2 = (Number) data2.getFieldValue(2);
  			if (date1 == null)
  				if (date2 == null)
  					return 0;
  				else
  					return -1;
  			else if (date2 == null)
  				return 1;
  			else
  				return date2.intValue() - date1.intValue();
  		}
  	};

	/**
	 * Renderer for the tree table's String cells. It colors status cells, stripes rows, and draws
	 * a lighter border on group rows.
	 */
	public class OrderIstTableCellRender extends TableTreeCellRender {

		/**
		 * Costruttore
		 */
		public OrderIstTableCellRender() {
			// Passes 4 to the superclass renderer.
			super(OrdersIstitutionalWindow.this.application, 4);
		}

		/**
		 * Returns the default table cell renderer.
		 *
		 * @param pTable  the <code>JTable</code>
		 * @param value  the value to assign to the cell at <code>[row, column]</code>
		 * @param isSelected true if cell is selected
		 * @param hasFocus true if cell has focus
		 * @param row  the row of the cell to render
		 * @param column the column of the cell to render
		 * @return the default table cell renderer
		 */
		public Component getTableCellRendererComponent(JTable pTable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			setFont(pTable.getFont());
			// Selected cells use the selection colors. The status code is still replaced by its
			// resource text.
			if (isSelected) {
				setBackground(pTable.getSelectionBackground());
				setForeground(pTable.getSelectionForeground());
				if (value != null && startegiesModel.getVisColNames().elementAt(column).equals("orderStatusId")) {
					// Group rows have no status value. The raw code is replaced by the
					// "ID_OS_" resource text when one exists.
					String desc = application.getResourceString("ID_OS_" + value.toString());
					if (desc != null) value = desc;
				}
			} else {
				// The color is looked up by the raw code before the value is replaced by its
				// description. Otherwise the map key would be lost.
				if (value != null && startegiesModel.getVisColNames().elementAt(column).equals("orderStatusId")) {
					String desc = application.getResourceString("ID_OS_" + value.toString());
					Color statusFg = (Color) orderStatusColor.get(value);
					if (desc != null) value = desc;
					setForeground((statusFg != null) ? statusFg : table.getForeground());
				} else {
					// Cells outside the status column use the odd-row foreground color.
					setForeground(table.getOddFgColor());
				}

				// Non-empty cells get the odd-row background. Empty or null cells use the window
				// background, as on group rows.
				if (value != null && !value.equals("")) {
					setBackground(table.getOddColor());
				} else {
					setBackground(bgColor);
				}

				TreeTableModelAdapter model = (TreeTableModelAdapter) table.getModel();
				// Leaf rows get top and left lines. Group rows get only a top line.
				if (startegiesModel.isLeaf(model.nodeForRow(row))) {
					setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, Color.lightGray));
				} else {
					setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.lightGray));
				}
			}
			// The cell text is formatted with the tableFormat column at the model index.
			ColumnFormat columnFormat = tableFormat.getColumn(table.convertColumnIndexToModel(column));
			setIcon(null);
			setFormattedValue(columnFormat, value);
			return this;
		}

		/**
		 * Imposta i colori
		 * @param orderStatusC
		 */
		public void setOrderStatusColor(Hashtable<String, Color> orderStatusC) {
			// Replaces the outer window's color map, which the renderer reads on the next paint.
			orderStatusColor = orderStatusC;
		}
	}

	/**
	 * Adding an instrument has no effect in this window.
	 */
	public void addItem(String instrumentId) {

	}


	/**
	 * Opens the filter splash window for this window, or re-centers it if it already exists.
	 */
	public class ShowFilterAction extends AbstractAction {


		public ShowFilterAction(String name) {
			super(name);
		}

		/**
		 * Renames the action by changing its NAME value.
		 */
		public void setName(String newName) {
			putValue(Action.NAME, newName);
		}


		public void actionPerformed(ActionEvent e) {
			SplashWindow splashWindow = application.getWindowsManager().getSplashWindow(OrdersIstitutionalWindow.this);
			// A new window is 250x160, centered over this window and clipped to the visible area.
			// For example, a 600x400 window at (100,100) puts it at (275,220).
			if (splashWindow == null) {
				Dimension dim = new Dimension(250, 160);
				splashWindow = new IstOrderFilterWindow(dim);
				splashWindow.addToDesktopPane();
				Point p = OrdersIstitutionalWindow.this.getLocation();
				Dimension dim1 = OrdersIstitutionalWindow.this.getSize();
				Dimension dim2 = splashWindow.getSize();
				int x = p.x + dim1.width / 2 - dim2.width / 2;
				int y = p.y + dim1.height / 2 - dim2.height / 2;
				Rectangle rect = application.getVisibleRect();
				Rectangle splashRect = new Rectangle(x, y, dim.width, dim.height);
				// When the centered rectangle extends past the visible area, it is cut to their
				// intersection and placed at that corner.
				if (!rect.contains(splashRect)) {
					splashRect = rect.intersection(splashRect);
				}
				Point p1 = new Point(splashRect.x, splashRect.y);
				splashWindow.setLocation(p1);
				application.getWindowsManager().addSplashWindow(OrdersIstitutionalWindow.this, splashWindow);
				splashWindow.show();

			} else {

				// An existing window is just re-centered, without clipping, and shown again.
				Point p = OrdersIstitutionalWindow.this.getLocation();
				Dimension dim1 = OrdersIstitutionalWindow.this.getSize();
				Dimension dim2 = splashWindow.getSize();
				Point p1 = new Point(p.x + dim1.width / 2 - dim2.width / 2, p.y + dim1.height / 2 - dim2.height / 2);
				splashWindow.setLocation(p1);
				splashWindow.show();
			}

		}
	}

	/**
	 * Filter dialog built from the outer window's nota field, date fields and search button.
	 * refresh therefore reads the values entered here.
	 */
	public class IstOrderFilterWindow extends SplashWindow {

		public IstOrderFilterWindow(Dimension dim) {
			// A non-closable, non-iconifiable, non-maximizable splash window. create must run
			// after the outer components exist.
			super(OrdersIstitutionalWindow.this.application, "Ordini raggruppati filter", true);
			setSize(dim);
			setClosable(false);
			setIconifiable(false);
			setMaximizable(false);
			create();
		}

		protected void create() {
			notaPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
			notaPanel.setBackground(confBgColor);
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			notaPanel.setLayout(gbl);
			gbc.insets = new Insets(3, 3, 3, 3);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0.0;
			gbc.anchor = GridBagConstraints.CENTER;
			// Row 0 holds the note label and field.
			GraphicUtil.gblAdd(notaPanel, lblNota, gbc, 0, 0, 1, 1);
			GraphicUtil.gblAdd(notaPanel, notaField, gbc, 1, 0, 1, 1);

			datePanel = GraphicUtil.createPanelWithInsets(new Insets(6, 0, 6, 0));
			datePanel.setBackground(confBgColor);
			gbl = new GridBagLayout();
			gbc = new GridBagConstraints();
			datePanel.setLayout(gbl);
			gbc.insets = new Insets(0, 3, 0, 3);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0.0;
			gbc.anchor = GridBagConstraints.WEST;
			// A single row holding the from label, from field, to label and to field.
			GraphicUtil.gblAdd(datePanel, lblFrom, gbc, 0, 0, 1, 1);
			GraphicUtil.gblAdd(datePanel, fromDateField, gbc, 1, 0, 1, 1);
			GraphicUtil.gblAdd(datePanel, lblTo, gbc, 2, 0, 1, 1);
			GraphicUtil.gblAdd(datePanel, toDateField, gbc, 3, 0, 1, 1);

			firstPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 10, 5, 10));
			firstPanel.setBackground(confBgColor);
			firstPanel.setBorder(BorderFactory.createCompoundBorder(
					new LineBorder(application.getConfLine1Color(), 1),
					new LineBorder(application.getConfLine2Color(), 1)
			));
			gbl = new GridBagLayout();
			gbc = new GridBagConstraints();
			firstPanel.setLayout(gbl);
			gbc.insets = new Insets(0, 0, 0, 0);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0.0;
			gbc.anchor = GridBagConstraints.CENTER;
			// Stacks the note panel above the date panel inside a two-line border.
			GraphicUtil.gblAdd(firstPanel, notaPanel, gbc, 0, 0, 1, 1);
			GraphicUtil.gblAdd(firstPanel, datePanel, gbc, 0, 1, 1, 1);

			closeButton = GraphicUtil.createGradientTextButton(font, application.getResourceString("CANCEL_BTN_LABEL"),
					confBgColor);
			closeButton.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
			// Cancel closes the splash window through the windows manager without searching.
			closeButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					application.getWindowsManager().removeAndCloseSplashWindow(OrdersIstitutionalWindow.this);
				}
			});
			buttonPanel1 = GraphicUtil.createPanelWithInsets(new Insets(6, 3, 6, 3));
			buttonPanel1.setBackground(bg1);
			gbl = new GridBagLayout();
			gbc = new GridBagConstraints();
			buttonPanel1.setLayout(gbl);
			gbc.insets = new Insets(0, 3, 0, 3);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0.0;
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.weightx = 0.0;
			// The search button is the outer window's own, so a search also closes this dialog.
			GraphicUtil.gblAdd(buttonPanel1, searchButton, gbc, 0, 0, 1, 1);
			GraphicUtil.gblAdd(buttonPanel1, closeButton, gbc, 1, 0, 1, 1);
			// Filters go in the center and buttons at the bottom.
			finalPanel = GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
			finalPanel.setBackground(bg1);
			finalPanel.setLayout(new BorderLayout(0, 0));
			finalPanel.add("Center", firstPanel);
			finalPanel.add("South", buttonPanel1);
			getContentPane().add(finalPanel);
		}



	}


}
