/*
 * Shows a table with one row per instrument id in the composition array, merging quote, book and
 * portfolio fields into the StockBookPortafoglio format, with an order-entry bar (full or
 * collapsed) and an optional hot-key toolbar below it. The composition array is the shared state:
 * table rows, selectedIndex, stockTradingParam keys and every subscription follow it, and addItem
 * and removeItem rewrite and persist it, then resubscribe and call refresh on background threads.
 * StockPFBookUpdateListener turns each feed update into a table row update. Bar buttons and hot
 * keys read price, quantity, price parameter and account, pass checkWarning, and send an
 * OrderEntryVerify to the order-entry manager.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.DeatchOrdersStrategyWindow;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.action.HotKeyActionListener;
import it.milevo.app.redux.application.bean.HotKey;
import it.milevo.app.redux.application.bean.HotKeysInfos;
import it.milevo.app.redux.application.bean.OrderEntryBarInfo;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.config.ColumnsChooserWindow;
import it.milevo.app.redux.application.config.FCBookOeBarChooserWindow;
import it.milevo.app.redux.application.config.FontsColorsChooserWindow;
import it.milevo.app.redux.application.config.HotKeysConfigurationWindow;
import it.milevo.app.redux.application.constant.QTConstant;
import it.milevo.app.redux.application.manager.StockAnagManager;
import it.milevo.app.redux.application.panel.HotKeyExternalPanel;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ListTooltip;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundNumberFieldSpecialized;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.SpinButton;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.DataTranscriber;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.misc.ClientLuceneSearcher;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.sharedobjects.VerifyOrderResult;
import it.milevo.app.redux.table.BookUpdateListener;
import it.milevo.app.redux.table.CopyTable;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.DragSourceTable;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.LastRequestConsumer;
import it.milevo.app.redux.util.LuceneSearchWorker;
import it.milevo.app.redux.util.NumberTransformerI;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.Refreshable;
import it.milevo.app.redux.util.SwingWorker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.TableColumn;

/**
 * One internal window application, it display a board with prize and quantity of ask and bid prices
   of internal portfolio stock.
 */
public class OrderEntryMonitorWindow extends InternalWindowDropTarget implements HotKeyI, Refreshable {

	/**
	 * Row cap checked by addItem against composition.length, null slots included: with 10 entries,
	 * 10 + 1 > 10, so an eleventh instrument is refused with the TOO_MUCH_ITEMS3 warning and
	 * composition is left unchanged.
	 */
	public int MAX_ROW_NUM = 10;
	/**
	 * Placeholder offered as the only account or price-parameter entry when no StockTrading is
	 * cached for the selected instrument, so the combos are never built from a null array.
	 */
	public static String NONE = "none";

	/**
	 * Painted by addLinkedWindow as the 2-pixel top matte border of mainPanel;
	 * getLinkedBorderWidth reads that border's top inset back to know whether a link is shown.
	 */
	protected Color linkColor = Color.decode("0xCC3300"); // linked border color (orange)
	protected Color bgColor; // background color depending by format
	/**
	 * Used for popup menu items, separators and the gradient scroll bars, not for the table, which
	 * takes its colors from tableGraphics.
	 */
	protected Color confBgColor; // background color depending by format
	protected Color fgColor; // foreground color depending by format
	protected Color confFgColor; // foreground color depending by format
	protected Font df;
	/**
	 * Model row of the last single left click on the table; unlike selectedIndex it is updated
	 * even when the click lands on the deleteOrder or deleteRow column, and getDefaultQtyFromAnag
	 * reads it.
	 */
	protected int modelRow; // modelRow selected
	/**
	 * Resolved from the user's fonts and colors under the OrderEntryMonitor key, falling back to
	 * the default set; all the table color and font fields below are copied from it.
	 */
	protected TableGraphics tableGraphics; // table graphic
	protected Color tableBGColor; // current background row color
	protected Color tableODDBGColor; // background odd row color
	protected Color tableFGColor; // current foreground row color
	protected Color tableODDFGColor; // foreground odd row color
	protected Color headerBGColor; // header background color
	protected Color headerMiddleBGColor; // header middle background color
	protected Color headerFGColor; // header foreground color
	protected Font contentFont; // font content table
	protected Font headerFont; // font header table
	/**
	 * Set to the content font size at construction and again at the end of each reloadGraphics.
	 */
	protected int oldFontSize; // font size old (before graphic refresh)

	protected Table table; //Table used for portfolio datas
	protected TableDataSource tableDataSource; //Datasource
	protected TableDataChangeHighlighter dataChangeHighlighter; //Highligth manager

	protected TableFormat tableFormat; // table column format for internal portfolio
	protected DataFormat dataFormat; // datasource format for portfolio data
	protected JScrollPane tableScrollPane; // scrollbar
	protected JPanel mainPanel;
	/**
	 * Set by createOEBar to the ScrollableToolBar; fitWindow reads its height while the full bar
	 * is shown.
	 */
	protected JPanel orderEntryBar; // panel of order entry bar
	/**
	 * Whichever bar panel is currently in mainPanel's south slot; reloadToolbar and
	 * changeOrderEnrtyBar remove exactly this reference before adding the replacement, so every
	 * bar builder must assign it.
	 */
	protected JPanel orderEntryPanel; // panel of order entry includs order entry bar / Button for small mode
	/**
	 * After construction it is toggled only by hideShowHotKeysToolbar; the constructor forces it
	 * false when no hot key is visible, and getParameters saves it first.
	 */
	protected boolean isHotKeyToolbarOn = false; //show/hide flag
	protected JPanel toolbarPanel; // toolbar for hot key
	protected SpinButton scrollButton; // button for scroll the order entry bar
	protected ActionTemplate showHotKeyToolbarAction;
	protected String hideToolbarStr;
	protected String showToolbarStr;
	/**
	 * Ordered instrument ids that drive the table: the data source is built from this array, so
	 * model row i shows composition[i]. Entries can be null (addInstrumentIdToComposition refills
	 * the first null slot), and entries equal to -111 are skipped when loading trading parameters
	 * and when a row click would rebuild the bar.
	 */
	protected String[] composition = new String[0]; // StockInstrumentId Composition
	/**
	 * Index into composition of the instrument the bar and hot keys act on; the constructor checks
	 * it against the array length, removeItem resets it to 0, and getParameters saves it.
	 */
	int selectedIndex = 0; // selectedRow
	/**
	 * StockTrading per instrument id, filled by the refreshMe worker and the addItem load thread
	 * and read by the bar builders, getAccount and trade; a missing entry leads to the NONE
	 * placeholder in the combos and to the CODE2 warning on trade.
	 */
	protected Hashtable<String, StockTrading> stockTradingParam = new Hashtable<String, StockTrading>(); // stock trading parameters current composition

	/**
	 * Held so createOEBar can detach it from the previous account combo before making a new one;
	 * each firing reloads the portfolio columns for the newly chosen account.
	 */
	protected ActionListener accountActionListener;
	protected RoundComboBox accountCombo;
	protected JButton btnCloseEoc;
	protected JButton btnCloseLdp;
	protected JButton btnBuy;
	protected JButton btnSell;
	protected JButton btnCanc;
	protected JButton btnCond;
	protected JButton btnSearch;
	/**
	 * Its item index is used directly as an index into StockTrading.getPriceParameters, so items
	 * must stay in that array's order.
	 */
	protected RoundComboBox priceCombo;
	protected DecimalFormat decimalFormat;
	/**
	 * Null until a PzoField component is built; trade raises error 666908 when it is null or
	 * hidden, so a bar without PzoField cannot place buy or sell orders.
	 */
	protected NumberField priceField;
	protected SpinNumberField snfPrice;
	/**
	 * Null until a QtyField component is built; updateQuantityField returns early and trade falls
	 * back to the default quantity while it is null or hidden.
	 */
	protected NumberField quantityField;
	protected SpinNumberField snfQuantity;
	protected RoundTextField symbolField;
	/**
	 * Dropdown of search matches under the symbol field; closed and rebuilt each time a SymbField
	 * component is created, and closed in onClose.
	 */
	protected ListTooltip listTooltip;
	/**
	 * Feeds search text to a LuceneSearchWorker running on its own thread; key releases use it
	 * only when searcher is null.
	 */
	protected LastRequestConsumer consumer;
	/**
	 * Set only when the stock manager's search level is LUCENE_CLIENT_SEARCH; key releases then
	 * search through it directly instead of through consumer.
	 */
	protected ClientLuceneSearcher searcher;
	/**
	 * Names of the bar components in display order, as understood by createOEComponents; reread
	 * from the watchlist compositions on every reloadToolbar.
	 */
	protected String[] oeBarComposition = null;


	/**
	 * One listener instance used for the stock, book and portfolio subscriptions; every
	 * unsubscribe call passes this same object, so it must not be replaced while subscriptions
	 * exist.
	 */
	protected StockPFBookUpdateListener stockUpdateListener;
	/**
	 * Last data loaded by refresh from composition; null when composition is null.
	 */
	protected TableDataI stockPFInfoData; //anagdata

	protected MouseListener tableMouseAdapter;
	protected JPopupMenu popup;
	protected MouseListener popupListener;

	/**
	 * Link actions are kept in fields so the popup's show method can rename them (link or unlink)
	 * and set their instrument id each time the menu opens.
	 */
	protected ActionLinkTickByTick linkTickByTick;
	protected ActionLinkBook linkExternalBook;
	protected ActionLinkBook20levels link20levelsExternalBook;
	protected ActionLinkContract linkExternalContract;
	protected ActionLinkLiveOrder linkExternalLiveOrder;
	protected ActionLinkIWGT linkExternaIWGT;

	/**
	 * Companion windows that follow this one: when set and still open, each receives addItem with
	 * the newly selected instrument. addLinkedWindow fills them, and they are dropped when found
	 * closed or when unlinked from the popup.
	 */
	protected InternalWindowDropTarget linkedBook;
	protected InternalWindowDropTarget linked20levelsBook;
	protected InternalWindowDropTarget linkedTBT;
	protected InternalWindowDropTarget linkedContract;
	protected InternalWindowDropTarget linkedOrder;
	protected InternalWindowDropTarget linkedIWGT;
	protected ActionTemplate removeRow;
	protected String linkStr;
	protected String undoLinkStr;
	protected String tickerStr;
	protected String liveOrdersStr;
	/**
	 * Opens an order-entry window on a double click over the symbol or name column; the
	 * constructor gives it maxBooks as its limit.
	 */
	protected DetachInternalWindowAction detachOrderEntry;
	protected DetachSingleInternalWindowAction confAction;
	protected DetachSingleInternalWindowAction columnAction;
	protected ConfOeBarAction confOeBarAction;
	/**
	 * True for the full order-entry bar, false for the collapsed one holding only the expand
	 * button; changeOrderEnrtyBar flips it and getParameters saves it third.
	 */
	boolean showOrderEntryBar = false;

		/**
    Component initialization.

		@param appl Application
    @param showToolbar true for show toolbars, false otherwise
    @param showOrderEntry true for show the full order entry bar, false for the small one
    @param index index of component of monitor
	*/
	public OrderEntryMonitorWindow(Application appl , boolean showToolbar,boolean showOrderEntry,int index) {
		// Delegates with iscache false, so data is loaded and subscribed at once through
		// refreshMe.
		this(appl,showToolbar,showOrderEntry,index,false);
	}

	/**
	 * With iscache true the window is built but refreshMe is not called, so no data is loaded and
	 * nothing is subscribed until a later refresh.
	 */
	protected OrderEntryMonitorWindow(Application appl , boolean showToolbar , boolean showOrderEntry,int index,boolean iscache) {
		super(appl,"OrderEntryMonitor","",
					appl.getResourceString("mostroLabel"),true,true,true,true);
		isHotKeyToolbarOn = showToolbar;
		showOrderEntryBar = showOrderEntry;
		confBgColor = appl.getConfBackgroundColor();
		bgColor = application.getBackgroundColor();
		fgColor = application.getForegroundColor();
		df = application.getDefaultFont();
		// A null result from the user's set falls back to the default set below; every field
		// copied from tableGraphics afterwards assumes one of the two exists.
		tableGraphics = application.getFontsColors().getTableGraphic("OrderEntryMonitor");

		if (tableGraphics == null) // fallback alle grafiche di default
			tableGraphics = application.getDefaultFontsColors().getTableGraphic("OrderEntryMonitor");
		tableBGColor = tableGraphics.getCBG();
		tableODDBGColor = tableGraphics.getOddBG();
		tableFGColor = tableGraphics.getCFG();
		tableODDFGColor = tableGraphics.getOddFG();
		headerBGColor = tableGraphics.getHBG();
		headerMiddleBGColor = tableGraphics.getMiddleHBG();
		headerFGColor = tableGraphics.getHFG();
		contentFont = tableGraphics.getCFont();
		headerFont = tableGraphics.getHFont();
		oldFontSize = contentFont.getSize();
		linkStr = application.getResourceString("LINK_LABEL");
		undoLinkStr = application.getResourceString("UNLINK_LABEL");
		tickerStr = " " + application.getResourceString("TIME_SALES_LABEL");
		liveOrdersStr = " " + application.getResourceString("LIVE_ORDERS_LABEL");
		hideToolbarStr = application.getResourceString("HIDE_HOTKEYS_LABEL");
		showToolbarStr = application.getResourceString("SHOW_HOTKEYS_LABEL");
		// Both formats are also handed to the column chooser built in createPopupMenu.
		tableFormat = application.getTableFormat("OrderEntryMonitor");
		dataFormat = application.getDataFormat("StockBookPortafoglio");
		decimalFormat = application.getDecimal4digitFormat();
		composition = application.getWatchlistsCompositions().getOEMComposition();
		oeBarComposition=  application.getWatchlistsCompositions().getOeBarComposition();
		// A saved index is kept only if it still fits the current composition: index 4 with three
		// instruments falls back to 0, as does any index when composition is null.
		if(composition!=null && index<composition.length){
			selectedIndex = index;
		} else {
			selectedIndex = 0;
		}	  
		int maxBooks = application.getUserManager().getMaxNumberOfBook();
		// maxBooks is both the limit given to the action and the number shown in the
		// BOOK_NUMBER_WARNING text.
		detachOrderEntry = new CheckDetachInternalWindowAction("book",application,OrderEntryWindow.class,null,
		OrderEntry.class,maxBooks,application.getResourceStringParameter("BOOK_NUMBER_WARNING",Integer.valueOf(maxBooks)));
		// Created before the bar because createOEBar calls initPortfoglio on it when the account
		// selection changes.
		stockUpdateListener = new StockPFBookUpdateListener();
		// The popup comes before the table: createTable attaches popupListener to the new table,
		// and that listener is made here.
		createPopupMenu();
		// false marks a first build: there is no old table to detach and no data to carry over,
		// and starting the highlighter is left to refresh.
		createTable(false);
		mainPanel =  GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		mainPanel.setBorder(BorderFactory.createEmptyBorder());
		mainPanel.setLayout(new BorderLayout(0, 0));
		mainPanel.add("Center", tableScrollPane);
		// Either builder also sets orderEntryPanel, which later swaps remove by reference.
		if(showOrderEntryBar){
			mainPanel.add("South",createOEBar());
		} else {
			mainPanel.add("South",createSmallOEBar());
		}			
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add("Center", mainPanel);
		getContentPane().setBackground(bgColor);
		// The toolbar is added only when at least one hot key is visible; otherwise the flag is
		// forced false so the popup offers Show and getParameters saves false.
		if (isHotKeyToolbarOn) { //show toolbar with HotKeyAction
			HotKeysInfos hotKeysInfos = application.getHotKeysInfos();
			if (hotKeysInfos.getVisibleCount() != 0) {
				toolbarPanel = createHotKeysToolbar();
				getContentPane().add("South", toolbarPanel);
			} else
				isHotKeyToolbarOn = false;
		}
		// refreshMe runs on a worker thread, so the constructor returns before data and trading
		// parameters are loaded.
		if (!iscache)
			refreshMe();
		initDropTarget(this);
		// fitWindow comes last because it measures the table, the bar and the toolbar built above.
		fitWindow();
	}

	/**
	 * Builds the right-click menu once. Its show override recomputes, on every opening, which row
	 * is selected, whether each link action should link or unlink, and where the menu fits on the
	 * desktop, so item labels always reflect the current state of the linked windows.
	 */
	protected void createPopupMenu() {
		showHotKeyToolbarAction = new ShowToolbarAction("toolbar");
		popup = new JPopupMenu() {
			public void show(Component invoker, int x, int y) {
				// Clears the orange link border when no linked window is still open; the per-link
				// checks below then forget each closed window.
				checkLinkedWindows();
				// Calcolare tabella e riga selezionata di destra
				JTable t = table;
				int row = t.getSelectedRow();
				row = table.convertModelRowToView(row);
				// Remove row is enabled only when the converted row index is 0 or more.
				boolean enable = row >= 0;
				removeRow.setEnabled(enable);

				if (isHotKeyToolbarOn) { //se il toolbar č mostrato, cambia il testo dell'action
					showHotKeyToolbarAction.setName(hideToolbarStr);
				} else {
					showHotKeyToolbarAction.setName(showToolbarStr);
				}
				String id=null;
				// The instrument id comes from field 2 of the selected row; with no selection it
				// falls back to the first composition entry, so a link acts on the top row.
				// Example: nothing selected and composition [A, B] gives A.
				if (enable && tableDataSource.getDataSource()!=null){
					id  = (String) tableDataSource.getDataSource().getRowDataField(row, 2);
				}
				
				if (id == null && composition != null && composition.length > 0) {
					id=composition[0];
				}

				// update linkTickByTick
				if (!isLinkedwindowOn(linkedTBT)) {
					linkedTBT = null;
					linkTickByTick.setName(linkStr + " TickByTick");
					linkTickByTick.setId(id);
				} else {
					linkTickByTick.setName(undoLinkStr + " TickByTick");
					linkTickByTick.setId(null);
				}
				//update linkBook
				if (!isLinkedwindowOn(linkedBook)) {
					linkedBook = null;
					linkExternalBook.setName(linkStr + " " + application.getResourceString("BOOK_LABEL"));
					if(id!=null)
						linkExternalBook.setId(id);
				} else {
					linkExternalBook.setName(undoLinkStr + " " + application.getResourceString("BOOK_LABEL"));
					linkExternalBook.setId(null);
				}
				//update link20levelsBook
				if (!isLinkedwindowOn(linked20levelsBook)) {
					linked20levelsBook = null;
					link20levelsExternalBook.setName(linkStr + " " + application.getResourceString("book20Label"));
					if (id!=null)
						link20levelsExternalBook.setId(id);
				} else {
					link20levelsExternalBook.setName(undoLinkStr + " " + application.getResourceString("book20Label"));
					link20levelsExternalBook.setId(null);
				}
				//update link Contract
				if (!isLinkedwindowOn(linkedContract)) {
					linkedContract = null;
					linkExternalContract.setName(linkStr  + tickerStr);
					if (id != null) linkExternalContract.setId(id);
				} else {
					linkExternalContract.setName(undoLinkStr +tickerStr);
					linkExternalContract.setId(null);
				}

				//update link live orders
				if (!isLinkedwindowOn(linkedOrder)) {
					linkedOrder = null;
					linkExternalLiveOrder.setName(linkStr + liveOrdersStr);
					if (id != null) linkExternalLiveOrder.setId(id);
				} else {
					linkExternalLiveOrder.setName(undoLinkStr + liveOrdersStr);
					linkExternalLiveOrder.setId(null);
				}

				//update linkIWGT
				if (!isLinkedwindowOn(linkedIWGT)) {
					linkedIWGT = null;
					linkExternaIWGT.setName(linkStr + " "+ application.getResourceString("GT_LABEL"));
					if(id!=null)
						linkExternaIWGT.setId(id);
				} else {
					linkExternaIWGT.setName(undoLinkStr + " "+  application.getResourceString("GT_LABEL"));
					linkExternaIWGT.setId(null);
				}
				
				
				// Keeps the menu inside the desktop. cy and cx are the menu's far edges in desktop
				// coordinates; y moves up by the overflow and x flips left by the menu width.
				// Example: y 300, vertical scroll 100, menu height 250, window y 200 gives cy 650;
				// on a 600-high desktop y becomes 250.
				Dimension dim = popup.getPreferredSize();
				Point loc = OrderEntryMonitorWindow.this.getLocation();
				int scrollVert = tableScrollPane.getVerticalScrollBar().getValue(); //offest del content del scroller verticale
				int scrollHor = tableScrollPane.getHorizontalScrollBar().getValue(); //offest del content del scroller Orizonatle
				int cy = y - scrollVert + dim.height + loc.y;// calcola la coordinata asse y, tenendo presente il posizionamento al interno della tabella.
				int cx = x - scrollHor + dim.width + loc.x; // calcola la coordinata asse x, tenendo presente il posizionamento al interno della tabella
				Dimension tot = application.getDesktopPaneDimension();
				boolean flagy = tot.height >= cy;
				boolean flagx = tot.width >= cx;
				if (!flagy) {
					y-= (cy - tot.height);
				}
				if (!flagx) {
					 x-= dim.width;
				}
				super.show(invoker, x, y);
			}
		};
		// createTable attaches this listener to every new table, so it must exist before the first
		// createTable call.
		popupListener = new PopupListener(popup);

		//Action link BOOK
		linkExternalBook = new ActionLinkBook(linkStr + " " + application.getResourceString("BOOK_LABEL"),application);
		// Every item below gets the same background, foreground and default font as the rest of
		// the popup.
		JMenuItem menuItem = new JMenuItem(linkExternalBook);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);

		//Action link BOOK 20 <<
		link20levelsExternalBook = new ActionLinkBook20levels(linkStr + application.getResourceString("book20Label") ,application);
		menuItem = new JMenuItem(link20levelsExternalBook);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);

		//Action link Contract
		linkExternalContract= new ActionLinkContract(linkStr + tickerStr, application);
		menuItem = new JMenuItem(linkExternalContract);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);

		//Action link LiveOrder
		linkExternalLiveOrder= new ActionLinkLiveOrder(linkStr + liveOrdersStr, application);
		menuItem = new JMenuItem(linkExternalLiveOrder);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);

		//Action link TickByTick
		linkTickByTick = new ActionLinkTickByTick(linkStr + " TickByTick", application);
		menuItem = new JMenuItem(linkTickByTick);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);


		//Action link chart (IWGT)
		linkExternaIWGT = new ActionLinkIWGT(linkStr + " " + application.getResourceString("GT_LABEL") , application);
		menuItem = new JMenuItem(linkExternaIWGT);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);

		//separator
		popup.add(new MySeparator(confBgColor));

		//Action remove row
		removeRow = new ActionRemoveRow(application.getResourceString("REMOVE_ROW_LABEL"));
		menuItem = new JMenuItem(removeRow);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);

		//menu settings
		String settingStr=application.getResourceString("SETTINGS_LABEL");
		JMenu settingsMenu = new JMenu(settingStr+"...");
		settingsMenu.setBackground(confBgColor);
		settingsMenu.setForeground(confFgColor);
		settingsMenu.setFont(df);

		//Action edit font & colors
		confAction = new DetachSingleInternalWindowAction(application.getResourceString("FONT_AND_COLOR_LABEL"),
			application, FontsColorsChooserWindow.class,null,"OrderEntryMonitor");
		confAction.setConstructorParameters(new Object[] {application, tableGraphics ,"OrderEntryMonitor", null,"OrderEntryMonitor"});
		confAction.setPoint(new Point(0,0));
		JMenuItem configuraItem = new JMenuItem(confAction);
		configuraItem.setBackground(confBgColor);
		configuraItem.setForeground(confFgColor);
		configuraItem.setFont(df);
		settingsMenu.add(configuraItem);
		//Action choose column
		columnAction = new DetachSingleInternalWindowAction(application.getResourceString("COLUMNS_LABEL"), application, ColumnsChooserWindow.class,
			null,"OrderEntryMonitor");
		columnAction.setConstructorParameters(new Object[]{application, "OrderEntryMonitor", "OrderEntryMonitor", tableFormat, dataFormat, null});
		columnAction.setPoint(new Point(0, 0));
		JMenuItem columnChooserItem = new JMenuItem(columnAction);
		columnChooserItem.setBackground(confBgColor);
		columnChooserItem.setForeground(confFgColor);
		columnChooserItem.setFont(df);
		settingsMenu.add(columnChooserItem);

		//Action order entry bar setup
		confOeBarAction = new ConfOeBarAction(application.getResourceString("ORDER_ENTRY_BAR_LABEL") ,application);
		JMenuItem oeBarItem = new JMenuItem(confOeBarAction);
		oeBarItem.setBackground(confBgColor);
		oeBarItem.setForeground(confFgColor);
		oeBarItem.setFont(df);
		settingsMenu.add(oeBarItem);

		popup.add(settingsMenu);
		//Action show/hide HotKey Toolbar
		menuItem = new JMenuItem(showHotKeyToolbarAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);
		//Action add/remove Hot_Key
		DetachSingleInternalWindowAction setupHotKeys = new DetachSingleInternalWindowAction(application.getResourceString("ADD_REMOVE_HOTKEYS_LABEL"), application, HotKeysConfigurationWindow.class, new Class[] {Application.class});
		setupHotKeys.setConstructorParameters(new Object[] {application});
		setupHotKeys.setPoint(new Point(0, 0));
		menuItem = new JMenuItem(setupHotKeys);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);

		//separator
		popup.add(new MySeparator(confBgColor));

		// Action close
		CloseAction closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
		menuItem = new JMenuItem(closeAction);
		KeyStroke keyStroke = closeAction.getKeyStroke();
		if (keyStroke != null) menuItem.setAccelerator(keyStroke);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);
	}

	/**
	 * Sizes the window to its content unless maximized. Height is rows times row height (at least
	 * three rows, the composition length when larger), plus the bar or 14, the header or 17, 27,
	 * and the toolbar, capped at 800, then the link border. Example: 5 rows of 15, bar 26, header
	 * 17, no toolbar, no link: 75+26+17+27 = 145.
	 */
	public void fitWindow() {
		if (!isMaximum()) {
			int rowCount = (composition != null && composition.length >= 3) ? composition.length : 3;
			int rowHeight = rowCount * table.getRowHeight();
			int h = Math.min(rowHeight + (showOrderEntryBar ? orderEntryBar.getHeight() : 14)
				+ (table.getTableHeader().getHeight() != 0 ? table.getTableHeader().getHeight() : 17) + 27
				+ (isHotKeyToolbarOn ? toolbarPanel.getPreferredSize().height : 0), 800);
			h += getLinkedBorderWidth();
			int w = table.getRealPreferredSize().width + 4;
			// When the height reaches the 800 cap, 30 pixels of width are added.
			if (h >= 800) w += 30;
			// Width is limited to the outer frame width minus 12; when clipped, height grows by
			// 15.
			if (application.getExternalFrame().getWidth() - 12 < w) {
				w = application.getExternalFrame().getWidth() - 12;
				h+=15;
			}
			setSize(new Dimension(w, h));
		}
	}

	/**
	 * Always a new panel; callers decide when to add it and register it as a drop target.
	 */
	protected JPanel createHotKeysToolbar() {
		return new HotKeyExternalPanel(application, this, 1);
	}

	/**
	 * Rebuilds the full bar, only while it is shown, so its combos and fields match the selected
	 * instrument; it is called after every selection change. The window size is saved and restored
	 * so replacing the south panel does not resize the window. With the collapsed bar it does
	 * nothing.
	 */
	public void reloadToolbar() {

		if(showOrderEntryBar){
			Dimension d = getSize();
			mainPanel.remove(orderEntryPanel);
			oeBarComposition=  application.getWatchlistsCompositions().getOeBarComposition();
			mainPanel.add("South",createOEBar());
			setSize(d);
		}
	}

	/**
	 * Flips the flag first: expanding then goes through reloadToolbar, which now sees the flag
	 * true; collapsing swaps in the small bar directly. Both paths keep the window size.
	 */
	public void changeOrderEnrtyBar(){
		showOrderEntryBar=!showOrderEntryBar;
		if (showOrderEntryBar){
			reloadToolbar();
		} else {
			Dimension d = getSize();
			mainPanel.remove(orderEntryPanel);
			mainPanel.add("South",createSmallOEBar());
			setSize(d);
		}
	}
	/**
	 * Builds the collapsed bar: an empty label with weightx 1 takes the spare width so the expand
	 * button, weightx 0 and anchored east, sits at the right edge.
	 */
	protected JComponent createSmallOEBar() {
			orderEntryPanel =  GraphicUtil.createPanelWithInsets(new Insets(1, 0, 0, 0));
			orderEntryPanel.setBackground(bgColor);
			orderEntryPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0,0, Color.white));
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			orderEntryPanel.setLayout(gbl);
			gbc.insets = new Insets(0, 0, 0 ,0);
			gbc.weighty = 0.;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill   = GridBagConstraints.BOTH;
			gbc.weightx=1.;
			GraphicUtil.gblAdd(orderEntryPanel, new JLabel(), gbc, 0,0,1,1);
			gbc.fill=GridBagConstraints.NONE;
			gbc.weightx=0.;
			gbc.anchor = GridBagConstraints.EAST;

			JButton expButton = new JButton();

			expButton.setRequestFocusEnabled(false);
			expButton.setFocusPainted(false);
			expButton.addActionListener(new ActionListener(){
				public void actionPerformed (ActionEvent e){
					changeOrderEnrtyBar();
				}
			});
			expButton.setIcon(application.getImage("expandeSmall"));
			expButton.setMargin(new Insets(0, 0, 0, 0));
			expButton.setOpaque(false);
			expButton.setBorder(BorderFactory.createEmptyBorder());
			GraphicUtil.gblAdd(orderEntryPanel, expButton, gbc, 0,1,1,1);
				return orderEntryPanel;
	}

	/**
	 * Builds the full bar. The account combo is rebuilt first because the AccountCombo name in
	 * oeBarComposition returns that field; then each name in oeBarComposition is turned into a
	 * component by createOEComponents, and a collapse button is placed in a panel at the east
	 * side.
	 */
	protected JComponent createOEBar() {
			ScrollableToolBar scollBar = new ScrollableToolBar(1, new Insets(0, 0, 0, 0));

  		orderEntryBar = scollBar;
  		orderEntryBar.setBackground(bgColor);
			orderEntryBar.setLayout(new FlowLayout(FlowLayout.LEFT,4,2));
			// The old combo is about to be discarded; detaching keeps its listener from reloading
			// portfolio data.
			if(accountCombo!=null && accountActionListener!=null)
				accountCombo.removeActionListener(accountActionListener);
			StockTrading st = null;
			if ( composition.length != 0 ){
				st = stockTradingParam.get(composition[selectedIndex]);
			}
			// Accounts come from the cached StockTrading of the selected instrument and are shown
			// by description; with no entry only the NONE placeholder is listed, and getAccount
			// returns null because no StockTrading exists.
			String[] param = st == null ? new String[] {NONE} : st.getAccounts();
			String[] desc = application.getUserManager().getDescFromTradeIds(param);
			// The previous selection is remembered to decide below whether portfolio data must be
			// reloaded.
			String selectedAccount=(accountCombo==null?null:(String)accountCombo.getSelectedItem());
			accountCombo = new RoundComboBox(desc, QTConstant.TRASPARENCY);
			accountCombo.setFont(df);


			DataI anag = null;
			if(composition!=null && composition.length > 0)
				anag  = application.getStockAnagManager().getRowAnagFromInstrumentId(composition[selectedIndex]);
			// When field 17 of the instrument's anag row equals F, ignoring case, and
			// getDefaultAccountDer is set, that account is preselected; otherwise
			// getDefaultAccount is used.
			String service = null;
			if(anag!=null)
				service = (String)anag.getFieldValue(17);
			String defaultAccount = null;
			String dfAcc = application.getUserSetup().getDefaultAccountDer();

			if (dfAcc !=null && service != null && service.equalsIgnoreCase("F"))
				defaultAccount = dfAcc;
			else
				defaultAccount = application.getUserSetup().getDefaultAccount();

			accountCombo.setSelectedItem(application.getUserManager().getDescFromAccountId(defaultAccount));
			accountCombo.setMaximumSize(new Dimension(80, 17));
			accountCombo.setPreferredSize(new Dimension(80,17));
			// Portfolio columns are reloaded only when the preselected account differs from the
			// old combo's selection. Example: old selection null at first build and new A reloads;
			// old A and new A does not.
			if(accountCombo.getSelectedItem()!=null &&  !accountCombo.getSelectedItem().equals(selectedAccount))
				stockUpdateListener.initPortfoglio();
			// Each later user choice in the combo reloads portfolio data.
			accountActionListener= new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					stockUpdateListener.initPortfoglio();
				}
			};
			accountCombo.addActionListener(accountActionListener);
			// Components appear left to right in oeBarComposition order.
			for(int i=0;i<oeBarComposition.length;i++)
				orderEntryBar.add(createOEComponents(oeBarComposition[i]));
			orderEntryPanel =  GraphicUtil.createGradientPanel(bgColor, GraphicUtil.getLightColor(bgColor, 90),3);
			((GraphicUtil.JPanelWithInsets)orderEntryPanel).setInsets(new Insets(2, 0, 0, 0));
  		orderEntryPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.darkGray));
			orderEntryPanel.setBackground(bgColor);
			orderEntryPanel.setLayout(new BorderLayout(0,0));
  		orderEntryPanel.add("Center", orderEntryBar);
			orderEntryPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0,0, Color.white));

			// The collapse button goes in its own east panel: an empty label with weightx 1 takes
			// the spare space, and the button, anchored south with a top inset of 9, sits low in
			// the panel.
			JButton collapseButton = new JButton();
			collapseButton.setRequestFocusEnabled(false);
			collapseButton.setFocusPainted(false);
			collapseButton.addActionListener(new ActionListener(){
				public void actionPerformed (ActionEvent e){
					changeOrderEnrtyBar();
				}
			});

			collapseButton.setIcon(application.getImage("collapseSmall"));
			collapseButton.setMargin(new Insets(0, 0, 0, 0));
			collapseButton.setOpaque(false);
			collapseButton.setBorder(BorderFactory.createEmptyBorder());


			JPanel collapsePanel =  GraphicUtil.createGradientPanel(bgColor, GraphicUtil.getLightColor(bgColor, 90),3);
  		collapsePanel.setBorder(BorderFactory.createEmptyBorder());
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			collapsePanel.setLayout(gbl);
			gbc.insets = new Insets(0, 0, 0 ,0);
			gbc.weighty = 0.;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill   = GridBagConstraints.BOTH;
			gbc.weightx=1.;
			GraphicUtil.gblAdd(collapsePanel, new JLabel(), gbc, 0,0,1,1);
			gbc.fill=GridBagConstraints.NONE;
			gbc.weightx=0.;
			gbc.anchor = GridBagConstraints.SOUTH;
			gbc.insets = new Insets(9, 0, 0 ,0);
			GraphicUtil.gblAdd(collapsePanel, collapseButton, gbc, 0,1,1,1);

			orderEntryPanel.add("East",collapsePanel);

			return orderEntryPanel;
	}

	/**
	 * Builds or rebuilds the table. On a rebuild (tableDataSource already set) everything attached
	 * to the old table is detached first: highlighter, model listeners, drag support, stock and
	 * portfolio listeners, popup listener. With reloadTF true the table format is reread and the
	 * old rows move to the new data source, then listeners and highlighter are restarted.
	 */
	protected JScrollPane createTable(boolean reloadTF) {
		if (tableDataSource != null) {
			dataChangeHighlighter.stop();
			tableDataSource.removeTableModelListener(table);
			tableDataSource.removeTableModelListener(dataChangeHighlighter);
			((DragSourceTable)table).onClose();
			removeTableDataListner(stockUpdateListener);
			table.removeMouseListener(popupListener);
		}
		TableDataI data = null;
		if (reloadTF) {
			tableFormat = application.getTableFormat("OrderEntryMonitor");
			// Read before tableDataSource is replaced, so the rows survive the rebuild.
			data = tableDataSource.getDataSource();
		}
		tableDataSource = new TableDataSource(tableFormat, application.getDataFormat("StockBookPortafoglio") , application, 4);
		table = new DragSourceTable(tableDataSource, tableFormat, false, CustomTableCellRenderer.ALLOW_SELECTION , true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		((DragSourceTable)table).setDragParameters(29, 2);
		// create highlighter
		dataChangeHighlighter = new TableDataChangeHighlighter(this, table, tableFormat.getMonitoredColums());
		dataChangeHighlighter.setEnabled(application.getHighlighterStatus());
		dataChangeHighlighter.setMonocromatic(application.getHighlighterMonocromatic());
		dataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()), new Color(application.getUserSetup().getBiColor2()));

		table.setBackground(tableBGColor);
		table.setOddBgRowColor(tableODDBGColor);
		table.setForeground(tableFGColor);
		table.setOddFgRowColor(tableODDFGColor);
		table.setFont(contentFont);
		// Row height follows the content font: size 12 gives 15-pixel rows, which fitWindow
		// multiplies by the row count.
		table.setRowHeight(contentFont.getSize() + 3);

		table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
		table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.white));
		table.setGridColor(headerBGColor);
		table.getTableHeader().setBackground(headerBGColor);
		table.getTableHeader().setForeground(headerFGColor);
		table.getTableHeader().setFont(headerFont);
		// The mouse listener is made once and reused on every rebuilt table.
		if (tableMouseAdapter == null) createMouseListeners();
		table.addMouseListener(popupListener);
		table.addMouseListener(tableMouseAdapter);
		tableDataSource.setTable(table);
		tableScrollPane = new JScrollPane(table);
		tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
		tableScrollPane.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), confBgColor));
		tableScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(), confBgColor));
		tableScrollPane.setBackground(bgColor);
		tableScrollPane.getViewport().setBackground(bgColor);
		// The viewport is 30 pixels narrower than the table's own preferred width.
		table.setPreferredScrollableViewportSize(new Dimension(table.getRealPreferredSize().width - 30, table.getRealPreferredSize().height));
		if (reloadTF) {
			tableDataSource.setData(data);
			// On a first build these steps are left to refresh, which subscribes the listener and
			// starts the highlighter.
			addTableDataListner(stockUpdateListener);
			dataChangeHighlighter.start();
		}
		return tableScrollPane;
	}

	/**
	 * Creates the table mouse handler. A left double press on the symbol or name column opens an
	 * order-entry window. A single left release acts by column: deleteOrder cancels the row's
	 * orders, deleteRow removes the row, and any other column selects the row, rebuilds the bar
	 * and moves linked windows to its instrument; columns whose name contains Price also copy
	 * field 6 into the price field.
	 */
	protected void createMouseListeners() {
		tableMouseAdapter = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if(SwingUtilities.isLeftMouseButton(e) && e.getClickCount()==2){
					Point p = e.getPoint();
					int col = table.columnAtPoint(p);
					int row = table.rowAtPoint(p);
					TableDataI dataSource = tableDataSource.getDataSource();
					if (dataSource != null && row >= 0) {
						int modelColumn= table.convertColumnIndexToModel(col);
						String columnName = tableFormat.getColumn(modelColumn).getColumnName();
						if (columnName !=null && ( columnName.equals("symbol") || columnName.equals("name"))) {
							Object[] params = new Object[]{application, composition[row], Integer.valueOf(5),Integer.valueOf(0), Boolean.valueOf(false), null, null, null, null, null };
							detachOrderEntry.setConstructorParameters(params);
							detachOrderEntry.perform();
						}
					}
				}
			}
			public void mouseReleased(MouseEvent e) {
				if(SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1) {
					Point p = e.getPoint();
					int col = table.columnAtPoint(p);
					int row = table.rowAtPoint(p);
					TableDataI dataSource = tableDataSource.getDataSource();
					if (dataSource != null && row >= 0) {
						int modelColumn= table.convertColumnIndexToModel(col);
						// Stored in the field, not a local, so getDefaultQtyFromAnag can use it
						// later.
						modelRow = table.convertViewRowToModel(row);
						String columnName = tableFormat.getColumn(modelColumn).getColumnName();
						if (columnName !=null && ( columnName.equals("deleteOrder"))) {
							if ( composition.length != 0 && composition[modelRow] != null) { //composition puō avere lunghezza 0
								// Fields 0 and 1 of the anag row give the id and symbol passed to
								// deleteOrders, which may ask for confirmation first.
								DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(composition[modelRow]);
								String instrumentId = anag.getFieldValue(0).toString();
								String symbol = (String)anag.getFieldValue(1);
								deleteOrders(instrumentId, symbol);
							}
						} else if (columnName != null && columnName.equals("deleteRow")) {
							if ( composition.length > modelRow && composition[modelRow] != null) { //composition puō avere lunghezza 0
								removeItem(composition[modelRow]);
							}
						} else if (modelRow >= 0){
							if (selectedIndex != modelRow) {
								selectedIndex = modelRow; // prendo quello selezionato
								// The bar is rebuilt for real entries only; null and -111 entries
								// keep the current bar even though selectedIndex has moved.
								if (composition.length!=0 && composition[selectedIndex]!=null && !composition[selectedIndex].equals("-111")){
									reloadToolbar();
								}
								if(e.getClickCount() == 1){
									// Each open linked window is moved to the clicked instrument
									// and brought to front; a closed one is forgotten so the popup
									// offers Link again.
									if (isLinkedwindowOn(linkedTBT)) {
										linkedTBT.addItem(composition[modelRow]);
										linkedTBT.moveToFront();
									} else {
										linkedTBT = null;
									}
									if (isLinkedwindowOn(linkedBook)) {
										linkedBook.addItem(composition[modelRow]);
										linkedBook.moveToFront();
									} else {
										linkedBook = null;
									}
									if (isLinkedwindowOn(linked20levelsBook)) {
										linked20levelsBook.addItem(composition[modelRow]);
										linked20levelsBook.moveToFront();
									} else {
										linked20levelsBook = null;
									}
									
									if (isLinkedwindowOn(linkedContract)) {
										linkedContract.addItem(composition[modelRow]);
										linkedContract.moveToFront();
									} else {
										linkedContract = null;
									}
									if (isLinkedwindowOn(linkedOrder)) {
										linkedOrder.addItem(composition[modelRow]);
										linkedOrder.moveToFront();
									} else {
										linkedOrder = null;
									}
									if (isLinkedwindowOn(linkedIWGT)) {
										linkedIWGT.addItem(composition[modelRow]);
										linkedIWGT.moveToFront();
									} else {
										linkedIWGT = null;
									}
								}
							}
							// Case-sensitive substring test: a column named bidPrice matches, one
							// named price does not. Only a Number in field 6 is copied, and
							// updateQuantityField may then derive the quantity from it.
							if (columnName !=null && columnName.indexOf("Price") >= 0 && priceField != null) {
								Object prc = dataSource.getRowDataField(modelRow, 6);
								if (prc != null && prc instanceof Number) {
											priceField.setNumber( (Number)prc);
											updateQuantityField((Number)prc);
									}
							}
						}
					}
				}
			}
		};
	}
	/**
	* Refresh execution.
	*/
	public void refreshMe() {
		// Loads everything on a SwingWorker: graphics, table data and subscriptions, then the
		// StockTrading for each composition entry that is neither null nor -111. Entries go into
		// stockTradingParam only after refresh has returned.
		SwingWorker swingWorker = new SwingWorker() {
			public Object construct() {
				reloadGraphics();
				refresh();
				for (int i = 0; i < composition.length; i++) {
					if (composition[i] != null && !composition[i].equals("-111")) {
						StockTrading st = application.getOrderEntryManager().getStockTrading(composition[i]);
						if (st != null)
							stockTradingParam.put(composition[i], st);
					}
				}
				return new Object();
			}
		};
		swingWorker.start();
	}
	/**
	 * Common execution.
	 */
	public void refresh() {
		// Reloads rows from composition and subscribes the single listener to stock info,
		// portfolio and book feeds, then fills portfolio columns for the current account. The
		// highlighter is stopped around the swap and restarted at the end. Its callers run it off
		// the event thread: refreshMe's worker and the addItem and removeItem unsubscribe threads.
		dataChangeHighlighter.stop();
		stockPFInfoData = composition==null ? null : application.getStockAnagManager().getPFStockAnagFromInstrumentIds(composition, 29);
		tableDataSource.setData(stockPFInfoData);
		application.getStockInfoManager().subscribeStocks(composition, stockUpdateListener);
		application.getPortafoglioManager().subscribePortfoglio(stockUpdateListener);
		stockUpdateListener.initPortfoglio();
		application.getBookManager().multipleSubscribe(composition, stockUpdateListener);
		validate();
		dataChangeHighlighter.start();
	}

	/**
	 * Fills the quantity only when it is empty or zero: the user's counter value for the symbol
	 * divided by the price, truncated. Example: 10000 at price 3.7 gives 2702. In every case the
	 * field is then marked not updateable, so later spinner presses step the quantity instead of
	 * deriving it again.
	 */
	protected void updateQuantityField (Number price) {
		if (quantityField == null) return;
		Number q = quantityField.getNumber();
		if (q == null || q.intValue() == 0) {
			DataI anag  = application.getStockAnagManager().getRowAnagFromInstrumentId(composition[selectedIndex]);
			Number ctr = application.getUserSetup().getContervalue((String)anag.getFieldValue(1));
			if (ctr != null && ctr.intValue() != 0 && price.doubleValue() > 0) {
    		quantityField.setNumber(new Integer((int)(ctr.intValue() / price.doubleValue())));
			}
		}
		quantityField.setUpdateable(false);
	}

	/**
	 * Field 6 of the selected row, or field 8 when field 6 is null; null when no data is loaded.
	 * The row index is selectedIndex, relying on row order matching composition.
	 */
	public Number getLastPrice() {
		if (tableDataSource.getDataSource() == null) return null;
		Number prc = (Number)tableDataSource.getDataSource().getRowDataField(selectedIndex, 6);
		if (prc == null) prc = (Number)tableDataSource.getDataSource().getRowDataField(selectedIndex, 8);
		return prc;
	}

	/**
	 * Returns false when the user declines a warning, which aborts the order. First a non-zero
	 * price is compared with getLastPrice: perc = |price - last| / last * 100, so 10.5 against 10
	 * gives 5, which asks the user when the threshold is 5. Second, only if the first passed and
	 * quantity is non-zero, the counter value is compared with the configured limit.
	 */
	private boolean checkWarning(double orderPrice, double orderQuantity) {
		boolean result=true;
		if (orderPrice != 0){
			Number warningPercPrice = application.getUserSetup().getPercPriceWarning();
			if (warningPercPrice != null) {
				Number lastPrice = getLastPrice();
				if (lastPrice != null) {
					double wp = warningPercPrice.doubleValue();
					double last = lastPrice.doubleValue();
					double perc = Math.abs((orderPrice - last) / last * 100 );
					if (perc >= wp) {
						result = application.showOptionDialog(this, application.getResourceString("PERC_PRICE_WARNING") + " " + application.getDecimal2digitFormat().format(perc) + "%", application.getResourceString("WARNING_LABEL"));
					}
				}
			}
		}
		if (result && orderQuantity != 0) {
			Number warningControval = application.getUserSetup().getcontrovalWarning();
			if (warningControval != null) {
				double wc = warningControval.doubleValue();
				// Counter value = price x quantity x coefficient (field 8, default 1), using the
				// last price when the order price is 0; when field 11, trimmed, is in
				// getCurrenciesFut, price is left out. Example: price 2, quantity 1000,
				// coefficient 1 gives 2000, which warns at a limit of 1500.
				DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(composition[selectedIndex]);
				Number c = (Number)anag.getFieldValue(8);
				String undName = (String) anag.getFieldValue(11);
				double coeff = c != null ? c.doubleValue() : 1;
				double controval = 0;
				if (orderPrice == 0) {
					Number lastPrice = getLastPrice();
					// With a zero order price and no last price, no counter value check is made.
					if (lastPrice != null) {
						double last = lastPrice.doubleValue();
						if(undName!=null && application.getStockAnagManager().getCurrenciesFut().contains(undName.trim())){
							controval = orderQuantity * coeff;
						}else{
							controval = last * orderQuantity * coeff;
						}							
						if (controval >= wc)
							result = application.showOptionDialog(this, application.getResourceString("CONTROVAL_WARNING") + " " + application.getDecimal2digitFormat().format(wc), application.getResourceString("WARNING_LABEL"));
					}
				} else if (orderPrice != 0) {
					if(undName!=null && application.getStockAnagManager().getCurrenciesFut().contains(undName.trim())){
						controval = orderQuantity * coeff;
					}else{
						controval = orderPrice * orderQuantity * coeff;
					}						
           if (controval >= wc)
						result = application.showOptionDialog(this, application.getResourceString("CONTROVAL_WARNING") + " " + application.getDecimal2digitFormat().format(wc), application.getResourceString("WARNING_LABEL"));
				}
			}
		}
		return result;
	}
	/**
	 * Order execution (BUY or SELL) if button is clicked.
	 */
	public void trade(boolean buy) {
		// Places a buy (true) or sell order for composition[selectedIndex]. It needs the cached
		// StockTrading; quantity comes from the field or a default, price from the visible price
		// field, price parameter from the combo or LDP, account from getAccount. Validation
		// failures are ApplicationExceptions with codes, turned into messages by the catch block.
		try {
			// Server time at click and the last round trip are passed unchanged to the order
			// manager.
			Long click_time = application.getPerfomanceManager().getServerTime();
			Long rt = application.getPerfomanceManager().getLastRoundTrip();
			String stockInstrumentId = null;
			if (composition != null && composition.length > 0) stockInstrumentId = composition[selectedIndex];
			StockTrading stockTrading = null;
			DataI anag = null;
			if (stockInstrumentId != null) {
				anag = application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);
				stockTrading = stockTradingParam.get(stockInstrumentId);
			}
			// Without cached trading parameters, including when there is no instrument, only the
			// CODE2 warning is shown.
			if (stockInstrumentId != null && stockTrading != null){
				long quantity = 0L;
				double price = 0.0D;
				double trigPrice = 0.0D;
				String mkt = (String)anag.getFieldValue(4);
				String qtaParam = null;
				// A visible quantity field is validated with check() and used; otherwise the
				// default quantity from the anag row is used, and if that is 0 it is derived as
				// counter value divided by field 6. Example: counter value 5000 and field 6 at 4.0
				// give 1250.
				if (quantityField != null && quantityField.isVisible()) {
					quantityField.check();
						quantity=quantityField.getNumber().longValue();
				} else {
				    quantity = application.getUserSetup().getDefultQuantityFromAnag(anag).longValue();
				    if (quantity == 0) {
					Number prc = (Number)tableDataSource.getDataSource().getRowDataField(selectedIndex, 6);
					Number ctr = application.getUserSetup().getContervalue((String)anag.getFieldValue(1));
					if (ctr != null && ctr.intValue() != 0 && prc !=null && prc.doubleValue() > 0) {
					    quantity = (int)(ctr.intValue() / prc.doubleValue());
					}
				    }
				}
				String priceParameter = null;
				// The price field must exist and be visible, otherwise error 666908 is raised with
				// the window name and shown as BAD_FORMAT_WARNING. An empty price counts as 0, and
				// checkWarning runs before the price-parameter rules.
				if (priceField != null && priceField.isVisible()) {
					priceField.check();
					price = priceField.getNumber() == null ? 0 : priceField.getNumber().doubleValue();
					if (!checkWarning(price, quantity)) return;
				} else throw new ApplicationException(666908L, new Object[] {getName()});
				// The combo index selects from the same getPriceParameters array the combo was
				// filled from; with no visible combo the parameter is LDP.
				if (priceCombo != null && priceCombo.isVisible()) {
					priceParameter = stockTrading.getPriceParameters()[priceCombo.getSelectedIndex()];
				} else priceParameter = "LDP";
				// Price rules by parameter: ECO and MTL need a zero price (666909, shown as
				// PRC2_WARNING); any other parameter needs a non-zero one (666908). Example: MTL
				// with price 5 fails, and LDP with an empty price fails.
				if (!priceParameter.equals("ECO") && !priceParameter.equals("MTL") && price == 0) {
						ApplicationException exception = new ApplicationException(666908L,new Object[] { application.getResourceString("LONG_PZO_LABEL") });
          	throw exception;
        }
				if (priceParameter.equals("ECO") && price != 0) {
						ApplicationException exception = new ApplicationException(666909L,new Object[] { application.getResourceString("LONG_PZO_LABEL") });
          	throw exception;
        }
				if (priceParameter.equals("MTL") && price != 0) {
						ApplicationException exception = new ApplicationException(666909L,new Object[] { application.getResourceString("LONG_PZO_LABEL") });
          	throw exception;
        }
        if (qtaParam != null && !qtaParam.equals("") && !qtaParam.equals(NONE) && priceParameter.equals("MTL")) {
           	throw new ApplicationException(668016L);
    	  }
			  // No account (no StockTrading, no combo selection, no accounts, or an empty id)
			  // raises 667029, which falls through to handleException.
			  String tradeAccountParameter = getAccount();
				if (tradeAccountParameter == null) {
						ApplicationException exception = new ApplicationException(667029L);
          	throw exception;
        }
        //VSC scope value
				OrderEntryVerify verifyOrder = new OrderEntryVerify(stockInstrumentId, buy ? "C" : "V", quantity, price, null, qtaParam, priceParameter, "VSC", null, 0L, trigPrice, null, tradeAccountParameter, "WLOE");
		  	application.getOrderEntryManager().trade(verifyOrder,this, anag, click_time, rt);
				requestFocus();
			} else if (stockTrading == null) {
			      application.showMessageDialog(application.getResourceString("CODE2_WARNING"));
			}
		} catch (ApplicationException e) {
			// Known validation codes become message dialogs; any other code goes to
			// handleException.
			String text = null;
			if (e.getErrorCode() == 666908L || e.getErrorCode() == 666907L || e.getErrorCode() == 666903L) {
				text = application.getResourceStringParameter("BAD_FORMAT_WARNING", e.getErrorParameters()[0]);
				application.showMessageDialog(text);
			} else if (e.getErrorCode() == 666909L) {
				text = application.getResourceString("PRC2_WARNING");
				application.showMessageDialog(text);
			} else if (e.getErrorCode() == 666900L) {
				text = application.getResourceString("DATE6_WARNING");
				application.showMessageDialog(text);
			} else if (e.getErrorCode() == 666902L) {
				text = application.getResourceString("DATE7_WARNING");
				application.showMessageDialog(text);
			} else if (e.getErrorCode() == 668016L) {
		application.showMessageDialog(application.getResourceString("MTL_NOT_COMPATIBLE_WARNING"),application.getResourceString("WARNING_LABEL"),new Dimension(300, 90));
			} else application.handleException(e);
		}

	}

/**
	 * Order execution (CloseForAll or CloseForLDP) if button is clicked.
	 */
	public void closePosition(boolean ldp) {
		// Closes the position on the selected instrument. With ldp the price field is validated
		// and its price sent; otherwise price is 0. Quantity is 0, so checkWarning can only run
		// the price-deviation check. Any exception, not only ApplicationException, goes to
		// handleException.
		try {
			Long click_time = application.getPerfomanceManager().getServerTime();
			Long rt = application.getPerfomanceManager().getLastRoundTrip();
			String stockInstrumentId = composition[selectedIndex];
			StockTrading stockTrading = null;
			DataI anag = null;
			if (stockInstrumentId != null) {
				anag = application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);
				stockTrading = stockTradingParam.get(stockInstrumentId);
			}
			if (stockInstrumentId != null && stockTrading != null){
				Number priceNum = null;
				if (ldp) {
					priceField.check();
					priceNum = priceField.getNumber();
				}
				long quantity = 0;
				double price = priceNum == null ? 0 : priceNum.doubleValue();
				double trigPrice = 0;
				if (!checkWarning(price, 0)) return;
				String tradeAccountParameter = getAccount();
				if (tradeAccountParameter == null) {
						ApplicationException exception = new ApplicationException(667029L);
          	throw exception;
        }
				OrderEntryVerify verifyOrder = new OrderEntryVerify(stockInstrumentId, "C", quantity, price, null, null, null, null, null, 0L,trigPrice, null, tradeAccountParameter, "WLOE");
				application.getOrderEntryManager().closePosition(verifyOrder, anag, tradeAccountParameter,this,click_time,rt);
				requestFocus();
			} else if (stockTrading == null) {
			      application.showMessageDialog(application.getResourceString("CODE2_WARNING"));
			}
		} catch (Exception e) {
			application.handleException(e);
		}
	}


	/**
	 * Cancels all orders for one instrument, first asking for confirmation when the user setup
	 * wants it; a declined dialog cancels nothing. A null symbol shows an empty name in the
	 * dialog.
	 */
	public void deleteOrders(String instrumentId, String symbol) {
		boolean result = true;
		if (application.getUserSetup().getShowCancelMsg()) {
			result = application.showCancelOrderDialog(application.getResourceStringParameter("DELETE_STOCK_OR_WARNING", symbol != null ? symbol : ""),
			application.getResourceString("WARNING_LABEL"), new Dimension(220, 70));
		}
		if (result) application.getOrderEntryManager().deleteStockOrders(instrumentId);
	}

	/**
	 * Implements deleteOrder operation on selected stock (always for current selected modelRow).
	 */
	public void deleteOrders() {
		// Variant used by the bar's cancel button: it takes the selected instrument and field 1 of
		// its anag row as the symbol; a null entry does nothing.
		String stockInstrumentId = composition[selectedIndex];
		if (stockInstrumentId != null) {
			DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);
			String stockSymbol = (String)anag.getFieldValue(1);
			deleteOrders(stockInstrumentId, stockSymbol);
		}
	}

  /**
   * Maps one bar component name to a component. Buttons are made once, kept in fields and reused
   * on every bar rebuild; the price and quantity spinners, symbol field and price combo are
   * rebuilt each time because they depend on the selected instrument. AccountCombo returns the
   * combo made in createOEBar, and an unknown name returns null.
   */
  protected JComponent createOEComponents(String compName) {
  	JComponent comp = null;
		if (compName.equals("BuyBtn")) {
			if (btnBuy == null) {
				// Style 1 is Font.BOLD, at the default font's size.
				Font bold = new Font("Sans Serif", 1, df.getSize());
				btnBuy = new JButton(application.getResourceString("ACQ"));
				btnBuy.setMargin(new Insets(0, 0, 0, 0));
				// Colors are decoded from graphic strings, so those entries must hold a value
				// Color.decode accepts.
				btnBuy.setBackground(Color.decode(application.getGraphicString("ColorBuyButton")));
				btnBuy.setForeground(Color.white);
				btnBuy.setFont(bold);
				btnBuy.setOpaque(true);
				RoundButtonUI ui=(RoundButtonUI)RoundButtonUI.createUI(btnBuy);
				ui.setOutBorderColor(QTConstant.TRASPARENCY);
				ui.setMidleColor(Color.decode(application.getGraphicString("ColorMiddleBuyButton")));
				btnBuy.setUI(ui);
				btnBuy.setBorder(BorderFactory.createEmptyBorder());
				btnBuy.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						trade(true);
					}
				});
				btnBuy.setPreferredSize(new Dimension(32, 18) );
				btnBuy.setToolTipText(application.getResourceString("LOWER_BUY_LABEL"));
			}
			comp = btnBuy;
		} else if (compName.equals("SellBtn")) {
			if (btnSell == null) {
				Font bold = new Font("Sans Serif", 1, df.getSize());
				btnSell = new JButton(application.getResourceString("VEN"));
				btnSell.setMargin(new Insets(0, 0, 0, 0));
				btnSell.setBackground(Color.decode(application.getGraphicString("ColorSellButton")));
				btnSell.setForeground(Color.white);
				btnSell.setFont(bold);
				btnSell.setOpaque(true);
				RoundButtonUI ui=(RoundButtonUI)RoundButtonUI.createUI(btnSell);
				ui.setOutBorderColor(QTConstant.TRASPARENCY);
				ui.setMidleColor(Color.decode(application.getGraphicString("ColorMiddleSellButton")));
				btnSell.setUI(ui);
				btnSell.setBorder(BorderFactory.createEmptyBorder());
				btnSell.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						trade(false);
					}
				});
				btnSell.setPreferredSize(new Dimension(32, 18));
				btnSell.setToolTipText(application.getResourceString("LOWER_SELL_LABEL"));
			}
			comp = btnSell;
		} else if (compName.equals("CamBtn")) {
			if (btnCloseEoc == null) {
				Font bold = new Font(df.getName(), 1, df.getSize());
				btnCloseEoc = new JButton(application.getResourceString("CAM"));
				btnCloseEoc.setMargin(new Insets(0, 0, 0, 0));
				btnCloseEoc.setBackground(Color.darkGray);
				btnCloseEoc.setForeground(confFgColor);
				btnCloseEoc.setFont(bold);
				btnCloseEoc.setOpaque(true);
				RoundButtonUI ui=(RoundButtonUI)RoundButtonUI.createUI(btnCloseEoc);
				ui.setOutBorderColor(QTConstant.TRASPARENCY);
				ui.setMidleColor(Color.white);
				btnCloseEoc.setUI(ui);
				btnCloseEoc.setBorder(BorderFactory.createEmptyBorder());
				btnCloseEoc.setPreferredSize(new Dimension(32, 17));
				// The CAM button closes with price 0; the CAP button below closes with the entered
				// price.
				btnCloseEoc.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						closePosition(false);
					}
				});
				btnCloseEoc.setToolTipText(application.getResourceString("CAM_LABEL"));
			}
			comp = btnCloseEoc;
		} else if (compName.equals("CapBtn")) {
			if (btnCloseLdp== null) {
				Font bold = new Font(df.getName(), 1, df.getSize());
				btnCloseLdp= new JButton(application.getResourceString("CAP"));
				btnCloseLdp.setMargin(new Insets(0, 0, 0, 0));
				btnCloseLdp.setBackground(Color.darkGray);
				btnCloseLdp.setForeground(confFgColor);
				btnCloseLdp.setFont(bold);
				btnCloseLdp.setOpaque(true);
				RoundButtonUI ui=(RoundButtonUI)RoundButtonUI.createUI(btnCloseLdp);
				ui.setOutBorderColor(QTConstant.TRASPARENCY);
				ui.setMidleColor(Color.white);
				btnCloseLdp.setUI(ui);
				btnCloseLdp.setBorder(BorderFactory.createEmptyBorder());
				btnCloseLdp.setPreferredSize(new Dimension(32, 17));
				btnCloseLdp.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						// The entered price must be non-zero before closePosition(true) runs;
						// empty or zero shows BAD_FORMAT_WARNING with the price field's name. The
						// handler reads priceField directly, so CapBtn requires PzoField in the
						// same bar.
						Number priceNum = priceField.getNumber();
						if (priceNum == null || priceNum.doubleValue() == 0){
							String text = application.getResourceStringParameter("BAD_FORMAT_WARNING", priceField.getName());
							application.showMessageDialog(text);
						} else {
							closePosition(true);
						}
					}
				});
				btnCloseLdp.setToolTipText(application.getResourceString("CAP_LABEL"));
			}
			comp = btnCloseLdp;
		} else if (compName.equals("CancBtn")) {
			if (btnCanc == null) {
				btnCanc = new JButton();
				btnCanc.setIcon(application.getImage("revocaOrdiniSmall"));
				btnCanc.setMargin(new Insets(0, 0, 0, 0));
				btnCanc.setOpaque(false);
				btnCanc.setBorder(BorderFactory.createEmptyBorder());
				btnCanc.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						deleteOrders();
					}
				});
				btnCanc.setToolTipText(application.getResourceString("DELETE_ORDERS_LABEL"));
			}
			comp = btnCanc;
		} else if (compName.equals("CondBtn")) {
			if (btnCond == null) {
				btnCond = new JButton();
				btnCond.setIcon(application.getImage("stoploss"));
				btnCond.setMargin(new Insets(0, 0, 0, 0));
				btnCond.setBackground(QTConstant.TRASPARENCY);
				btnCond.setBorder(BorderFactory.createEmptyBorder());
				btnCond.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
								// Opens the conditional-order window for the selected instrument,
								// seeded with field 6 of its row or field 8 when 6 is null; the
								// price stays null when no data is loaded.
								Number prc=null;
								if (tableDataSource.getDataSource() != null) {
								prc = (Number)tableDataSource.getDataSource().getRowDataField(selectedIndex, 6);
								if (prc == null) prc= (Number)tableDataSource.getDataSource().getRowDataField(selectedIndex, 8);
								}
								DeatchOrdersStrategyWindow strategyWindow = new DeatchOrdersStrategyWindow("conditional", application);
								strategyWindow.setInstrumentId(composition[selectedIndex]);
								strategyWindow.setPrice(prc);
								strategyWindow.actionPerformed(e);
					}
				});
				btnCond.setToolTipText(application.getResourceString("conditionalLabel"));
			}
			comp = btnCond;
		}  else if (compName.equals("SearchBtn")) {
			if (btnSearch == null) {
				btnSearch = new JButton();
				btnSearch.setIcon(application.getImage("lenteSmall"));
				btnSearch.setMargin(new Insets(0, 0, 0, 0));
				btnSearch.setBackground(QTConstant.TRASPARENCY);
				btnSearch.setBorder(BorderFactory.createEmptyBorder());
				// Each click opens a search window through this action.
				DetachInternalWindowAction searchAction = new DetachInternalWindowAction("cerca", application, SearchTabsWindow.class, null);
				searchAction.setConstructorParameters(new Object[] {application});
				btnSearch.addActionListener(searchAction);
				btnSearch.setToolTipText(application.getResourceString("cercaLabel"));
			}
			comp =  btnSearch;
		} else if (compName.equals("PzoField")) {
			// Price spinner for the selected instrument: tick size from anag field 9 (1 when there
			// is no instrument) and a DynamicTickDecoder keyed by the price-format code in field
			// 37. The field accepts only prices above 0, may be left empty, and starts with the
			// placeholder label text.
			DataI anag = null;
  		if (composition != null && composition.length !=0 && composition[selectedIndex] !=null) {
				anag = application.getStockAnagManager().getRowAnagFromInstrumentId(composition[selectedIndex]);
			}
  		Number tick = anag == null ? new Double(1) : (Number)anag.getFieldValue(9);
			priceField = createNumberField(6);
			priceField.setName(application.getResourceString("LONG_PZO_LABEL"));
			String priceformatCode = anag == null ? null : (String)anag.getFieldValue(37);
			DynamicTickDecoder dynamicTickDecoder= new DynamicTickDecoder(application.getStockAnagManager().getTickMap(priceformatCode),application.getClockManager(),anag,application.getStockAnagManager().getTickExceptions());
			snfPrice = new MySpinNumberField(priceField, tick, dynamicTickDecoder, Color.lightGray, 4, application.getResourceString("LOWER_PZO_LABEL"));
			priceField.setMinimumNumber(new Double(0));
			priceField.setAllowMinimumNumber(false);
			priceField.setAllowEmpty(true);
			priceField.setFont(df);
			priceField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED)); //bordo
			priceField.setText(application.getResourceString("LOWER_PZO_LABEL"));
			Dimension dim = priceField.getPreferredSize();
			// Height fixed at 17 pixels, as for the other bar controls.
			priceField.setPreferredSize(new Dimension(dim.width, 17));
			comp = snfPrice;
		} else if (compName.equals("QtyField")) {
			// Quantity spinner: integer field, never empty, above 0, stepping by the added
			// quantity from the anag row. While the field is updateable, an arrow press loads the
			// row price (field 6, else 8) into the price field and derives the quantity instead of
			// stepping; updateQuantityField then clears updateable so later presses step normally.
			DataI anag = null;
			if (composition != null && composition.length !=0 && composition[selectedIndex] !=null) {
				anag = application.getStockAnagManager().getRowAnagFromInstrumentId(composition[selectedIndex]);
			}
			quantityField = createIntegerField(6);
			quantityField.setName(application.getResourceString("LONG_QTA_LABEL"));
			quantityField.setMinimumNumber(new Double(0));
			quantityField.setAllowMinimumNumber(false);
			quantityField.setAllowEmpty(false);
			quantityField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED)); //bordo
			quantityField.setFont(df);
			Number added = application.getUserSetup().getAddedQuantityFromAnag(anag);
			snfQuantity = new SpinNumberField(quantityField, added, Color.lightGray, 4,QTConstant.TRASPARENCY) {

				protected void downPressed() {
							if (quantityField.isUpdateable()) {
								Number prc = (Number)tableDataSource.getDataSource().getRowDataField(selectedIndex, 6);
								if (prc == null) prc= (Number)tableDataSource.getDataSource().getRowDataField(selectedIndex, 8);
								if (prc !=null) {
									System.out.println("snfQuantity downPressed prc = " + prc);
									priceField.setNumber(prc);
									updateQuantityField(prc);
								}
							} else
								super.downPressed();
				}

				protected void upPressed() {
							if (quantityField.isUpdateable()) {
								Number prc = (Number)tableDataSource.getDataSource().getRowDataField(selectedIndex, 6);
								if (prc == null) prc= (Number)tableDataSource.getDataSource().getRowDataField(selectedIndex, 8);
								if (prc !=null) {
									priceField.setNumber(prc);
									updateQuantityField(prc);
								}
							} else
								super.upPressed();
				}
			};
			Number def = application.getUserSetup().getDefultQuantityFromAnag(anag);
			// Only a default of exactly 0 makes the field updateable, so the first arrow press
			// derives the quantity. Example: default 0, then a press with price 3.7 and counter
			// value 10000 gives 2702.
			if (def !=null && def.intValue() == 0) quantityField.setUpdateable(true);
			quantityField.setNumber(def);
			if(quantityField.isEmpty())
				quantityField.setText(application.getResourceString("LOWER_QTA_LABEL"));
			Dimension dim = quantityField.getPreferredSize();
			quantityField.setPreferredSize(new Dimension(dim.width, 17));
			comp = snfQuantity;
		} else if (compName.equals("SymbField")) {
			DataI anag = null;
			if (composition != null && composition.length !=0 && composition[selectedIndex] !=null) {
				anag = application.getStockAnagManager().getRowAnagFromInstrumentId(composition[selectedIndex]);
			}
			symbolField=  new RoundTextField("", 6, QTConstant.TRASPARENCY); //senza bordo
			symbolField.setFont(df);
			if(anag !=null) {
				symbolField.setText((String)anag.getFieldValue(1));
			}
			else symbolField.setText(application.getResourceString("SYMBOL_LABEL"));
			symbolField.setPreferredSize(new Dimension(symbolField.getPreferredSize().width,17));
			symbolField.addActionListener (new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String symbol = null;
					String instId = null;
					if (listTooltip == null) symbol = e.getActionCommand();
					else {
						instId=(String)listTooltip.getSelectedDatum();
						if (instId == null) symbol = e.getActionCommand();
						listTooltip.setVisible(false);
					}
					if (instId == null)
						instId = application.getStockAnagManager().getInstrumentIdFromSymbol(symbol);
					if (instId != null) {
						application.getStockAnagManager().getRowAnagFromInstrumentId(instId);
						symbol = e.getActionCommand().toUpperCase();
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						addItem(instId);
						setCursor(Cursor.getDefaultCursor());
					}else{
						application.showMessageDialog(application.getResourceStringParameter("CODE5_WARNING",e.getActionCommand()));
					}
					symbolField.transferFocus();
				}
			});
			comp = symbolField;
			// Search-as-you-type is set up only when the user enables it and the stock manager has
			// it active. Each bar rebuild closes the previous dropdown and starts a fresh consumer
			// thread.
			if (application.getUserSetup().isLuceneSearchIsSelected() && application.getStockAnagManager().isOptSearchActive()) {
				int luceneSearchLevel = application.getStockAnagManager().getLuceneSearchLevel();
				if (listTooltip != null) listTooltip.close();
				listTooltip = new ListTooltip(application.getExternalFrame() , application, symbolField);
				listTooltip.setInternalFrame(this);
				consumer = new LastRequestConsumer(new LuceneSearchWorker(application, listTooltip));
				new Thread(consumer).start();
				if (luceneSearchLevel == StockAnagManager.LUCENE_CLIENT_SEARCH) {
					searcher = new ClientLuceneSearcher(listTooltip, application.getStockAnagManager().getIndexPath() , "instrumentid", application.getUserManager().getLocalMarkets(), application.getUserManager().getBlockedMarkets(), application.getUserSetup());
				}
				symbolField.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						// A key press opens the dropdown; the release then moves the selection for
						// arrow keys, searches the current text for any other key, and hides the
						// dropdown when the text is blank.
						if(!listTooltip.isVisible() && application.getUserSetup().isLuceneSearchIsSelected()){
							listTooltip.updateToolTip(0, 0);
							listTooltip.setVisible(true);
						}
					}
					public void keyReleased(KeyEvent e) {
						if(symbolField.getText()!=null && symbolField.getText().trim().length()!=0){
							if (e.getKeyCode()==KeyEvent.VK_DOWN){
								listTooltip.selectionDown();
							}else if(e.getKeyCode()==KeyEvent.VK_UP){
								listTooltip.selectionUp();
							}else {
								if(application.getUserSetup().isLuceneSearchIsSelected()){
									if (searcher != null) searcher.optimazeSearch(symbolField.getText());
									else consumer.add(new String[]{symbolField.getText(), "instrumentid"});
								}
							}
						} else {
							if (listTooltip.isVisible()) {
								listTooltip.setVisible(false);
							}
						}
					}
				});
			}
		} else if (compName.equals("PzoCombo")) {
			// Price-parameter combo: one item per StockTrading price parameter, labelled by that
			// parameter's SMALL_ resource or the raw value when the resource is null, with the
			// SMALL_LDP label preselected. Items keep the array order because trade indexes the
			// array by combo position.
			StockTrading st = null;
			if ( composition != null && composition.length !=0){
				st = stockTradingParam.get(composition[selectedIndex]);
			}
			String[] param = st == null ? new String[] {NONE} : st.getPriceParameters();
			String defaultString=application.getResourceString("SMALL_LDP");
			priceCombo = new RoundComboBox(QTConstant.TRASPARENCY);
			priceCombo.setFont(df);
			for (int i = 0; i < param.length; i++){
				String s = application.getResourceString("SMALL_" +param[i]);
				priceCombo.addItem((s != null) ? s : param[i]);
				}
			Dimension dim = priceCombo.getPreferredSize();
			priceCombo.setPreferredSize(new Dimension(dim.width + 3, 17));
			priceCombo.setSelectedItem(defaultString);
			// Choosing ECO or MTL clears the price text, matching trade's rule that those
			// parameters need a zero price.
			ActionListener priceComboListener= new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					if (composition != null && composition.length !=0){
						StockTrading st = stockTradingParam.get(composition[selectedIndex]);
						if (st != null) {
							String priceParam = st.getPriceParameters()[priceCombo.getSelectedIndex()];
							if (priceField != null && priceParam != null  && (priceParam.equals("ECO") || priceParam.equals("MTL")))   {
								priceField.setText("");
							}
						}
					}
				}
			};
			priceCombo.addActionListener(priceComboListener);
			priceCombo.setToolTipText(application.getResourceString("PRAMETERS_LABEL")+" "+application.getResourceString("LONG_PZO_LABEL"));
			comp=priceCombo;
		} else if (compName.equals("AccountCombo")) {
			comp= accountCombo;
		}
		return comp;
	}


	/**
	 * Rebuilds the hot-key toolbar after the hot keys change. If shown with no visible hot key
	 * left, it is hidden and a fresh hidden panel is kept; if shown with hot keys, the panel is
	 * replaced in place keeping the window size; if hidden, an existing panel is replaced so the
	 * next show uses the current keys.
	 */
	public void reloadHotKeysToolbar() {
		if (isHotKeyToolbarOn) {
			HotKeysInfos hotKeysInfos=application.getHotKeysInfos();
			Vector names=hotKeysInfos.getVisibleHotKeysNames();
			if (names == null || names.size() == 0) {
				hideShowHotKeysToolbar();
				toolbarPanel = createHotKeysToolbar();
			} else {
				Dimension dim = this.getSize();
				this.getContentPane().remove(toolbarPanel);
				toolbarPanel = createHotKeysToolbar();
				getContentPane().add("South", toolbarPanel);
				initDropTarget(toolbarPanel);
				this.setSize(dim);
			}
		} else {
			if (toolbarPanel != null) toolbarPanel = createHotKeysToolbar();
		}
	}

	/**
	 * Toggles the toolbar and resizes the window by its height. Showing with no visible hot key is
	 * refused with a message and the flag is unchanged. Hiding subtracts the panel's actual height
	 * (400 with a 30-pixel toolbar gives 370); showing adds its preferred height and creates the
	 * panel, with its drop target, on first use.
	 */
	public void hideShowHotKeysToolbar() {
		if (application.getHotKeysInfos().getVisibleCount() == 0 && !isHotKeyToolbarOn) {
			application.showMessageDialog(application.getResourceString("HOTKEY_MISSIMG_WARNING"));
		} else {
			Dimension dim = getSize();
			if (isHotKeyToolbarOn) {
				int h = toolbarPanel.getSize().height;
				getContentPane().remove(toolbarPanel);
				setSize(dim.width, dim.height - h);
			} else {
				if (toolbarPanel == null) {
					toolbarPanel = createHotKeysToolbar();
					initDropTarget(toolbarPanel);
				}
				getContentPane().add("South", toolbarPanel);
				int h = toolbarPanel.getPreferredSize().height;
				setSize(dim.width, dim.height + h);
			}
			isHotKeyToolbarOn = ! isHotKeyToolbarOn;
		}
	}

	/**
	 * Price field: four-digit decimal format, accepts digits, point and comma, with the p, b and a
	 * letter shortcuts of NumberTransformer enabled and the KM flag off.
	 */
	public NumberField createNumberField(int size) {
		NumberField numberField = (NumberField)new RoundNumberFieldSpecialized(decimalFormat, size, null, "0123456789.,", new NumberTransformer('p', 'b', 'a', true, true, true, false),QTConstant.TRASPARENCY,false); //senza bordo
		numberField.setInvalidColor(Color.lightGray);
		return numberField;
	}

	/**
	 * Quantity field: integer format, digits and point only, letter shortcuts off and the KM flag
	 * on.
	 */
	public NumberField createIntegerField(int size) {
		NumberField numberField = (NumberField)new RoundNumberFieldSpecialized(application.getIntegerFormat() , size, null, "0123456789.", new NumberTransformer('p', 'b', 'a', false, false, false, true),QTConstant.TRASPARENCY,false);//senza bordo
		numberField.setInvalidColor(Color.lightGray);
		return numberField;
	}
	/**
	 * Return the only account selected
	 * composition != null && composition.length() !=0 && selectedIndex < composition.length
	 */
	public String getAccount() {
		// The combo's index is used as an index into the StockTrading accounts, which holds
		// because createOEBar filled the combo from those same accounts. Example: accounts [A1,
		// A2] shown as two descriptions with the second chosen gives A2; an empty id becomes null.
		String account = null;
		if (composition != null && composition.length > selectedIndex) {
	    StockTrading st = (StockTrading)stockTradingParam.get(composition[selectedIndex]);
	    if (st != null && accountCombo != null) {
				int j = accountCombo.getSelectedIndex();
				if (j >= 0 && st.getAccounts() != null && st.getAccounts().length != 0) {
					account = st.getAccounts()[j];
					if(account.length() == 0) account = null;
				}
			}
		}
		return account;
	}


	public String getHelpName(){
		return "OrderEntryMonitorWindow";
	}

	/**
	 * Returns a string containing parameter's list for this internal window.
	 */
	public String getParameters() {
		// isHotKeyToolbarOn|selectedIndex|showOrderEntryBar
		return ""+isHotKeyToolbarOn +"|"+selectedIndex+"|"+showOrderEntryBar;
	}

	/**
	 * Replaces the highlighter: the old one is stopped and detached, and the new one watches the
	 * current table's monitored columns with the colors from user setup.
	 */
	public void setHighlighterEnabled(boolean flag, boolean mono) {
		if (dataChangeHighlighter != null) { dataChangeHighlighter.stop(); dataChangeHighlighter.removeAslistner(); }
		dataChangeHighlighter = new TableDataChangeHighlighter(this,
					table, tableFormat.getMonitoredColums());
		dataChangeHighlighter.setEnabled(flag);
		dataChangeHighlighter.setMonocromatic(mono);
		dataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()),
		new Color(application.getUserSetup().getBiColor1()),
		new Color(application.getUserSetup().getBiColor2()));
	}

  /**
   * Adds an instrument, as the symbol field does on Enter. Text after the first | is dropped
   * (123|X becomes 123); ids starting with $ are refused with FOREX_WARNING, then the row cap is
   * checked. A duplicate gets index -1 and nothing more happens. Otherwise two threads start: one
   * loads trading parameters, selects the new row, rebuilds the bar and updates linked windows;
   * the other swaps subscriptions and calls refresh.
   */
  public void addItem(final String instrumentId) {
  	String instrumentIdLocal = instrumentId;
  	for (int i = 0; i < instrumentIdLocal.length(); i++) {
				if (instrumentIdLocal.charAt(i) == '|') {
					instrumentIdLocal = instrumentIdLocal.substring(0, i);
					break;
		}
  	}
		if (!instrumentIdLocal.startsWith("$")) {
			int numOfItems = composition == null ? 0 : composition.length;
			if (numOfItems + 1 > MAX_ROW_NUM) {
				application.showMessageDialog(application.getResourceStringMultiParameter("TOO_MUCH_ITEMS3_WARNING", new Object[] {new Integer(MAX_ROW_NUM), "OrderEntryMonitor"}), application.getResourceString("WARNING_LABEL")); //toMach rows!
			} else {
				// oldComp holds the array from before the change; when a null slot is refilled the
				// same array is changed in place, so it then already includes the new id.
				final String[] oldComp = composition;
				final int index = addInstrumentIdToComposition(instrumentIdLocal);
				if (index >= 0) {
					Runnable loadTask = new Runnable() {
						public void run() {
							StockTrading st = application.getOrderEntryManager().getStockTrading(composition[index]);
							if (st != null)
								stockTradingParam.put(composition[index], st);
								// selectedIndex moves to the new row only after its trading
								// parameters are loaded, so the rebuilt bar finds them.
								selectedIndex = index;
								if(composition.length!=0 && composition[selectedIndex]!=null) {
									//update toolbarButton
								reloadToolbar();
								if (linkedTBT != null) {
									linkedTBT.addItem(composition[selectedIndex]);
									linkedTBT.moveToFront();
								}
								if (linkedBook != null) {
									linkedBook.addItem(composition[selectedIndex]);
									linkedBook.moveToFront();
								}
								if (linked20levelsBook != null) {
									linked20levelsBook.addItem(composition[selectedIndex]);
									linked20levelsBook.moveToFront();
								}
								if (linkedContract != null) {
									linkedContract.addItem(composition[selectedIndex]);
									linkedContract.moveToFront();
								}
								if (linkedOrder != null) {
									linkedOrder.addItem(composition[selectedIndex]);
									linkedOrder.moveToFront();
								}
								if (linkedIWGT != null) {
									linkedIWGT.addItem(composition[selectedIndex]);
									linkedIWGT.moveToFront();
								}
											}
							}
					};
					new Thread(loadTask).start();
					Runnable unsubscribeTask = new Runnable() {
						public void run() {
							// Stock info is unsubscribed for the old array and book data for the
							// current one; refresh then subscribes the current composition again.
							application.getStockInfoManager().multipleUnsubscribe(oldComp, stockUpdateListener);

							application.getBookManager().multipleUnsubscribe(composition, stockUpdateListener);
							refresh();
						}
					};
					// The two threads run independently; nothing orders the bar rebuild against
					// the data refresh.
					new Thread(unsubscribeTask).start();
					table.repaint();
					fitWindow();
				}
			}
		} else
			application.showMessageDialog(application.getResourceString("FOREX_WARNING"));
	}

	/**
	 * Removes one instrument: its trading parameters are forgotten, selection returns to row 0 and
	 * the bar is rebuilt, while a background thread swaps subscriptions and refreshes. An id not
	 * in composition does nothing.
	 */
	protected void removeItem(String instrumentId) {
		final String[] oldComp = composition;
		int index = removeInstrumentIdToComposition(instrumentId);
		if (index >= 0) {
			stockTradingParam.remove(instrumentId);
			Runnable unsubscribeTask = new Runnable() {
				public void run() {

					application.getStockInfoManager().multipleUnsubscribe(oldComp, stockUpdateListener);
					application.getBookManager().multipleUnsubscribe(composition, stockUpdateListener);
					refresh();
					}
			};
			new Thread(unsubscribeTask).start();
			table.repaint();
			selectedIndex = 0;
			reloadToolbar();
			fitWindow();
		}
	}

	/**
	 * Rimuove l'instrumentId dalla composizione; ritorna l'indice rimosso, altrimenti -1.
	 */
	protected int removeInstrumentIdToComposition(String instrumentId) {
		int index = -1;
		if (composition != null && composition.length != 0) {
  		boolean found = false;
  		for (int i = 0; i < composition.length; i++) {
  			if (instrumentId.equals(composition[i])) {
  				found = true;
  				index = i;
    			break;
  			}
  		}
  		// Copies around the removed slot. Example: [A, B, C] without B finds index 1 and gives [A,
  		// C].
  		if (found) {
  			String[] array2 = new String[composition.length - 1];
  			for (int i = 0; i < array2.length; i++) {
    			if (i < index)
    				array2[i] = composition[i];
    			else if (i >= index)
    				array2[i] = composition[i + 1];
    		}
				composition = array2;
  		}
		}
		// Only a real removal is stored in the watchlist compositions and written out.
		if (index >= 0) {
			application.getWatchlistsCompositions().setOEMInstrumentsIs(composition);
			//triggher database persistence
			application.writeWatchlistComposition(null);
		}
		return index;
	}

	// ritorna l'indice dove l'instrumentId č stato inserito, -1 se era giā presente
	protected int addInstrumentIdToComposition(String instrumentId) {
		int index = -1;
  	if (composition != null) {
    	boolean found = false;
    	int firstEmptyIndex = -1;
    	// One pass finds a duplicate or the first null slot. Example: [A, null, C] plus D fills
    	// slot 1; [A, B] plus C grows to [A, B, C] with index 2; adding A again returns -1.
    	for (int i = 0; i < composition.length; i++) {
    		if (instrumentId.equals(composition[i])) {
    			found = true;
    			break;
    		} else if (firstEmptyIndex < 0 && composition[i] == null) {
    			firstEmptyIndex = i;
    		}
    	}
    	if (!found) {
				if (firstEmptyIndex < 0) {
    			String[] array2 = new String[composition.length + 1];
    			System.arraycopy(composition, 0, array2, 0, composition.length);
    			array2[composition.length] = instrumentId;
    			composition = array2;
					index = composition.length - 1;
				} else {
					composition[firstEmptyIndex] = instrumentId;
					index = firstEmptyIndex;
				}
    	}
	 } else {
			// A null composition becomes a one-entry array at index 0.
			index =0;
			composition = new String[] {instrumentId};
		}
		// Only an actual insertion is stored and written out.
		if (index >= 0) {
			application.getWatchlistsCompositions().setOEMInstrumentsIs(composition);
			//triggher database persistence
			application.writeWatchlistComposition(null);
		}
		return index;
	}

	/**
	 * Detaches the listener from each composition entry's stock updates and from the portfolio
	 * manager; createTable calls it before replacing the table.
	 */
	private void removeTableDataListner(UpdateListener tds){
		if(composition!=null){
			for(int i =0; i<composition.length; i++){
				application.getStockInfoManager().removeUpdateListner(composition[i], tds);
			}
		}
		application.getPortafoglioManager().removeListener(tds);
	}

	/**
	 * Counterpart used by createTable(true) once the new table is in place.
	 */
	private void addTableDataListner(UpdateListener tds){
		if(composition!=null) {
			for(int i = 0; i<composition.length; i++){
				application.getStockInfoManager().addUpdateListner(composition[i], tds);
			}
		}
		application.getPortafoglioManager().addListener(tds);
	}

	//format
	public synchronized void reloadTableFormat() {
		// Rebuilds the table after a column-format change: createTable(true) carries the rows
		// over, then the new scroll pane takes the old one's place and the window size is kept.
		// Synchronized, so two reloads on this window do not interleave.
		Dimension dim = getSize();
		JComponent oldComp = tableScrollPane;
		JComponent newComp = createTable(true);
		mainPanel.remove(oldComp);
		mainPanel.add("Center", newComp);
		validate();
		setSize(dim);
	}

	//graphics
	public void reloadGraphics() {
		// Rereads the table graphics, with the same default fallback as the constructor, and
		// applies them to the live table and to the font-and-color action. Row height follows the
		// new font, and the window is refitted unless maximized.
		tableGraphics = application.getFontsColors().getTableGraphic("OrderEntryMonitor");
		if (tableGraphics == null) // fallback alle grafiche di default
			tableGraphics = application.getDefaultFontsColors().getTableGraphic("OrderEntryMonitor");
		tableBGColor = tableGraphics.getCBG();
		tableODDBGColor = tableGraphics.getOddBG();
		tableFGColor = tableGraphics.getCFG();
		tableODDFGColor = tableGraphics.getOddFG();
		headerBGColor = tableGraphics.getHBG();
		headerMiddleBGColor = tableGraphics.getMiddleHBG();
		headerFGColor = tableGraphics.getHFG();
		contentFont = tableGraphics.getCFont();
		headerFont = tableGraphics.getHFont();
		table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
		table.setBackground(tableBGColor);
		table.setOddBgRowColor(tableODDBGColor);
		table.setForeground(tableFGColor);
		table.setOddFgRowColor(tableODDFGColor);
		table.getTableHeader().setBackground(headerBGColor);
		table.getTableHeader().setForeground(headerFGColor);
		table.setGridColor(headerBGColor);
		table.setFont(contentFont);
		table.setRowHeight( contentFont.getSize() + 3);
		table.getTableHeader().setFont(headerFont);
		confAction.setConstructorParameters(new Object[] {application, tableGraphics , "OrderEntryMonitor", null, "OrderEntryMonitor"});
		if (!isMaximum()) {
			fitWindow();
		}
		oldFontSize=contentFont.getSize();
	}


	/**
	 * Open means visible or iconified; a hidden or null window counts as gone.
	 */
	protected boolean isLinkedwindowOn(InternalWindow iw) {
		return iw != null && (iw.isVisible() || iw.isIcon()); // not null and (visible or icon)
	}

	/**
	 * True when any linked window is still open; otherwise the link border and insets are removed.
	 * The window is not shrunk back by the 2 pixels addLinkedWindow added.
	 */
	protected boolean checkLinkedWindows() {
		if (isLinkedwindowOn(linkedBook) ||
			isLinkedwindowOn(linked20levelsBook) ||
			isLinkedwindowOn(linkedContract) ||
			isLinkedwindowOn(linkedTBT) ||
			isLinkedwindowOn(linkedOrder) ||
			isLinkedwindowOn(linkedIWGT)) {
			return true;
		} else {
			mainPanel.setBorder(BorderFactory.createEmptyBorder());
			((GraphicUtil.JPanelWithInsets)mainPanel).setInsets(new Insets(0,0,0,0));
			return false;
		}
	}

	/**
	 * Used for add linked window if it is created from popupmenu.
	 */
	public void addLinkedWindow(InternalWindowDropTarget lw) {
		// Records a companion window by type: an ExtractWindow by its nid 3, 6 or 7, the same
		// values the book, contract and live-order link actions pass; an OrderEntryWindow as the
		// 20-level book; TickByTickWindow and IWChartWindow as their links. Any other window is
		// not stored but still gets the border.
		if (lw instanceof ExtractWindow) {
			int nid=((ExtractWindow)lw).getNid();
			if (nid==3){
				linkedBook = lw;
			} else if (nid==6){
				linkedContract = lw;
			} else if (nid==7){
				linkedOrder = lw;
			}
		} else if (lw instanceof OrderEntryWindow) {
			linked20levelsBook = lw;
		} else if (lw instanceof TickByTickWindow) {
			linkedTBT = lw;
		} else if (lw instanceof IWChartWindow) {
			linkedIWGT = lw;
		}
		Dimension dim = getSize();
		// The window grows by 2 only when no link border exists yet: a first link on a 300-high
		// window gives 302, a second link keeps 302.
		boolean resize = getLinkedBorderWidth() == 0;
		mainPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, linkColor));
		((GraphicUtil.JPanelWithInsets)mainPanel).setInsets(new Insets(2,0,0,0));
		if (resize) setSize(dim.width, dim.height + 2);
	}


	/**
	 * Top inset of mainPanel's border: 0 with the empty border, 2 with the link border.
	 */
	protected int getLinkedBorderWidth() {
		Insets insets = mainPanel.getBorder().getBorderInsets(mainPanel);
		return insets.top;
	}

	/**
	 * Open linked windows in a fixed order: book, 20-level book, contract, tick by tick, orders,
	 * chart.
	 */
	public Vector getLinkedWindow() {
		Vector linkedWindow = new Vector<InternalWindowDropTarget>();
		if (isLinkedwindowOn(linkedBook)) linkedWindow.add(linkedBook);
		if (isLinkedwindowOn(linked20levelsBook)) linkedWindow.add(linked20levelsBook);
		if (isLinkedwindowOn(linkedContract)) linkedWindow.add(linkedContract);
		if (isLinkedwindowOn(linkedTBT)) linkedWindow.add(linkedTBT);
		if (isLinkedwindowOn(linkedOrder)) linkedWindow.add(linkedOrder);
		if (isLinkedwindowOn(linkedIWGT)) linkedWindow.add(linkedIWGT);
		return linkedWindow;
	}

	public Color getLinkColor() {
		return linkColor;
	}

	/**
	 * Releases the window: highlighter stopped, feeds unsubscribed on a background thread (only
	 * when composition has entries), every linked window unlinked, table listeners removed, search
	 * resources closed, and column widths saved last.
	 */
	public void onClose() {
		dataChangeHighlighter.stop();
		if (composition != null && composition.length !=0 ) {
			Runnable unsubscribeTask = new Runnable() {
				public void run() {
						application.getStockInfoManager().multipleUnsubscribe(composition ,
						stockUpdateListener);
						application.getPortafoglioManager().removeListener(stockUpdateListener);
						application.getBookManager().multipleUnsubscribe(composition , stockUpdateListener);
					}
			};
			new Thread(unsubscribeTask).start();
		}

		if (linkedBook != null) linkedBook.undoLinkWindow();
		if (linked20levelsBook != null) linked20levelsBook.undoLinkWindow();
		if (linkedTBT != null) linkedTBT.undoLinkWindow();
		if (linkedContract != null) linkedContract.undoLinkWindow();
		if (linkedOrder != null) linkedOrder.undoLinkWindow();
		if (linkedIWGT != null) linkedIWGT.undoLinkWindow();
		((CopyTable)table).onClose();
		tableDataSource.removeTableModelListener(table);
		tableDataSource.removeTableModelListener(dataChangeHighlighter);
		table.removeListeners();
		if (searcher != null) searcher.close();
		if (listTooltip != null) listTooltip.close();
		// formato tabella
		saveTableFormat();
	}

	/**
	 * Saves the current column widths and order into the table format.
	 */
	public void saveTableFormat() {
		// For each model column i, records its view position and width (0 when maximized, in which
		// case the stored width is left untouched), merges that into tableFormat and hands the
		// format to the application. Example: model column 0 shown third with width 80 gives
		// setVisibleColumnInfo(name, 80, 2).
		ClientTableFormat ctf = new ClientTableFormat(); // contiene le colonne visibili
		Enumeration e = table.getColumnModel().getColumns();
		// Loop to save all visible columns in tableFormat.
		int i = 0;
		while (e.hasMoreElements()) {
			TableColumn tc = (TableColumn) e.nextElement();
			ColumnFormat cf = tableFormat.getColumn(i);
			int visibleCol = table.convertColumnIndexToView(i); // convert model to view column
			int w = 0;
			if (!isMaximum()) {
				w = table.getColumnModel().getColumn(visibleCol).getWidth();
				cf.setColumnWidth(1, w);
			} else
				w = 0;
			ctf.setVisibleColumnInfo(cf.getColumnName(), w, visibleCol);
			i++;
		}
		tableFormat.merge(ctf);
		application.configureTableFormat("OrderEntryMonitor", "OrderEntryMonitor", tableFormat, this);
	}
	// windows fabric methods

	public static Object[] getDefaultParameters() {
		// application|showToolbar|showOrderEntry|selectedIndex
		return new Object[] {null, Boolean.FALSE, Boolean.FALSE, Integer.valueOf(0)};
	}

	/**
	 * Return class for parameters for constructor of this window.
	 */
	public static Class[] getConstructorParamClasses() {
		// Order matches the public constructor and the arrays from getDefaultParameters and
		// getSavedParameters.
		return new Class[] {Application.class, boolean.class, boolean.class, int.class};
	}

	/**
	 * Returns the constructor parameters restored from the saved window info.
	 */
  public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
    // Array items 0, 1 and 2 are the toolbar flag, selected index and bar flag, the order
    // getParameters writes them. Example: [true, 2, false] gives toolbar shown, row 2, collapsed
    // bar. Missing items keep the defaults false, 0 and true; a non-numeric index makes new
    // Integer throw NumberFormatException.
    boolean showToolbar = false;
    boolean showOrderEntry = true;
    int selectedIndex =0;
    if (windowInfo != null) {
       String[] array = windowInfo.createArrayParameters();

       if (array != null && array.length > 0 && array[0] != null)
         showToolbar = array[0].equalsIgnoreCase("true");

       if (array != null && array.length > 1 && array[1] != null)
         selectedIndex = new Integer(array[1]).intValue();

       if (array != null && array.length > 2 && array[2] != null)
         showOrderEntry = array[2].equalsIgnoreCase("true");
    }
    return new Object [] {appl,  Boolean.valueOf(showToolbar), Boolean.valueOf(showOrderEntry) ,selectedIndex};
	}

	/**
	 * Turns each feed update into a StockBookPortafoglio row and merges it into the table data
	 * source. Three DataTranscribers, made once, map the stock, book and portfolio formats onto
	 * that row format.
	 */
	public class StockPFBookUpdateListener implements BookUpdateListener {
			private DataTranscriber stockToStockPFTR;  //stock/stockPortafoglio
			private DataTranscriber portfolioToStockPFTR; //portfolio/stockPortafoglio
			private DataTranscriber bookToStockPFTR; //book/stockPortafoglio

			public StockPFBookUpdateListener() {
				stockToStockPFTR = new DataTranscriber(application.getDataFormat("Stock"), application.getDataFormat("StockBookPortafoglio"));
				bookToStockPFTR = new DataTranscriber(application.getDataFormat("Book"), application.getDataFormat("StockBookPortafoglio"));
				portfolioToStockPFTR = new DataTranscriber(application.getDataFormat("Portafoglio"), application.getDataFormat("StockBookPortafoglio"));
			}
			/**
			 * Whole-table updates are ignored.
			 */
			public boolean update(TableDataI data) {
				return true;
			}
			public void insertRow(DataI data) {
			}
			/**
			 * The listener stays valid exactly as long as the window does.
			 */
			public boolean isValidListener() {
				return isValidWindow();
			}

			/**
			 * Dispatches on the update's format id: 5 goes through the stock transcriber, 4
			 * through the book one, 9 through the portfolio one. Each builds a fresh 64-slot
			 * ArrayData and merges it with key index 2, or 0 for portfolio rows. Synchronized, so
			 * calls on this listener run one at a time; it always returns 0.
			 */
			public synchronized int update(DataI dataUpdate, int keyIndex) {
				if (dataUpdate != null && dataUpdate.getDataFormatId() == 5) {
					ArrayData stockPFData = new ArrayData(29, new Object[64]);
					stockToStockPFTR.trascribeData(dataUpdate, stockPFData);
					tableDataSource.update(stockPFData, 2);
				} else if (dataUpdate != null && dataUpdate.getDataFormatId() == 4) {
					ArrayData stockPFData = new ArrayData(29, new Object[64]);
					bookToStockPFTR.trascribeData(dataUpdate, stockPFData);
					tableDataSource.update(stockPFData, 2);
				} else if (dataUpdate != null && dataUpdate.getDataFormatId() == 9) {
					// Portfolio rows count only for the account now selected; when the merge
					// returns a negative row, all portfolio columns are rebuilt through
					// initPortfoglio.
					String instrument= (String)dataUpdate.getFieldValue(2);
					String pfAccont= (String)dataUpdate.getFieldValue(1);
					String account = getAccount();
					if(instrument!=null && pfAccont!=null && pfAccont.equals(account)){
						ArrayData stockPFData = new ArrayData(29, new Object[64]);
						portfolioToStockPFTR.trascribeData(dataUpdate, stockPFData); //copio i dati dalla riga di Portafoglio a stockPF
						int row = tableDataSource.update(stockPFData, 0);
						if(row<0){
							this.initPortfoglio();
						}
					}
				}
				return 0;
			}

			public int getSubscribeType() {
				return 3;
			}

			/**
			 * Rebuilds portfolio columns for the selected account: clears the listed columns, then
			 * for each composition entry scans all portfolio rows for one with the same instrument
			 * (field 2) and account (field 1) and merges the first match. Example: entries [A, B],
			 * rows (A, acc1) and (B, acc2), account acc1: A gets data, B stays cleared. Without an
			 * account nothing happens.
			 */
			public void initPortfoglio() {
				String account = getAccount();
				if(account!=null){
					tableDataSource.clear(new int[] {0, 1, 55, 56, 57, 58, 59});
					TableDataI portafoglioData = application.getPortafoglioManager().getAllPortafoglioData();
					for(int j=0; (composition != null && j< composition.length); j++){
						DataI rowData=null;
						boolean found =false;
						for(int i = 0; portafoglioData !=null && !found && i< portafoglioData.getRowCount(); i++){
							rowData= portafoglioData.getRowData(i);
							String instrument= (String)rowData.getFieldValue(2);
							String pfAccont= (String)rowData.getFieldValue(1);
							if(instrument!=null && composition[j]!=null && pfAccont!=null && instrument.equals(composition[j]) && pfAccont.equals(account)){
								found = true;
							}
						} //for.
						if(found){ //se trovato va nella tabella
								ArrayData stockPFData = new ArrayData(29, new Object[64]);
								portfolioToStockPFTR.trascribeData(rowData, stockPFData); //copio i dati dalla riga di Portafoglio a stockPF
								tableDataSource.update(stockPFData, 2);
						} //if(found)
					} //for composition
				}
			}//init
		}

		/**
		 * Supplies number fields with live values for the letter shortcuts: getPrice reads field
		 * 22 of the selected row, getBid field 18, getAsk field 21, while tick size and
		 * DynamicTickDecoder come from the selected instrument's anag row. Which shortcuts are on
		 * is fixed at construction.
		 */
		public class NumberTransformer implements NumberTransformerI {
			//viene utilizzato per fornire lo shortcut delle lettere (p,b,a) per PrezoBuy PrezioSell e Ultimo Prezzo e certe regole di trasferimento delle cifre da fornire al campo prezzo.
			private char charPrice;
			private char charBid;
			private char charAsk;
			private boolean priceShortcut;
			private boolean bidShortcut;
			private boolean askShortcut;
			private boolean isKMShortcutOn;

			public NumberTransformer(char priceChar,char bidChar,char askChar, boolean priceShortcut,boolean bidShortcut,boolean askShortcut, boolean isKMShortcutOn){
				charPrice=priceChar;
				charBid=bidChar;
				charAsk=askChar;
				this.priceShortcut =priceShortcut;
				this.bidShortcut =bidShortcut;
				this.askShortcut =askShortcut;
				this.isKMShortcutOn =isKMShortcutOn;
			}

			/**
			 * Null when no data is loaded yet.
			 */
			public Number getPrice() {
				if(tableDataSource!=null && tableDataSource.getDataSource()!=null)
					return (Number)((TableDataI) tableDataSource.getDataSource()).getRowDataField( selectedIndex, 22 ) ;
				return null;
			}
			public Number getBid() {
				TableDataI stockPfData = tableDataSource.getDataSource();
				DataI rowData = stockPfData.getRowData(selectedIndex);
				return (Number) rowData.getFieldValue(18);
			}
			public Number getAsk() {
				TableDataI stockPfData = tableDataSource.getDataSource();
				DataI rowData = stockPfData.getRowData(selectedIndex);
				return (Number) rowData.getFieldValue(21);
			}
			public Number getTick() {
				String stockInstrumentId = composition[selectedIndex];
				tableDataSource.getDataSource();
				DataI anag  = application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);
				return anag != null ? (Number)anag.getFieldValue(9) : null;
			}
			public DynamicTickDecoder getDynamicTickDecoder() {
				String stockInstrumentId=composition[selectedIndex];
				DataI anag  =  application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);
				String priceformatCode=(String)anag .getFieldValue(37);
				return new DynamicTickDecoder(application.getStockAnagManager().getTickMap(priceformatCode),application.getClockManager(),anag,application.getStockAnagManager().getTickExceptions());
			}
			public char getCharOfPrice() {
				return charPrice;
			}
			public char getCharOfBid() {
				return charBid;
			}
			public char getCharOfAsk() {
				return charAsk;
			}
			public void setCharOfPrice(char c) {
				charPrice=c;
			}
			public void setCharOfBid(char c){
				charBid= c;
			}
			public void setCharOfAsk(char c) {
				charAsk=c;
			}
			public boolean isAskShortcutOn() { return askShortcut; }
			public boolean isBidShortcutOn() { return bidShortcut; }
			public boolean isPriceShortcutOn() { return priceShortcut; }
			public boolean isKMShortcutOn() { return isKMShortcutOn; }
		}

	/**
	 * Price spinner that loads the selected row's price instead of stepping when the field is
	 * empty. With no text selected, a present value steps by the tick; an empty one takes field 6,
	 * else field 8, and derives the quantity, provided a quantity field exists. Errors from
	 * check() are discarded.
	 */
	public class MySpinNumberField extends SpinNumberField {
		protected String defaultString="";
		public MySpinNumberField(NumberField field, Number increment, DynamicTickDecoder dynamicTickDecoder, Color background, int borderType, String defaultText) {
			super(field, increment, dynamicTickDecoder, background, borderType,QTConstant.TRASPARENCY);
			defaultString=defaultText;
		}

		protected void upPressed() {
		   	if (field.getSelectedText() == null) {
					Number value = field.getNumber();
					if (value != null && !value.equals(defaultString)) {
						field.setNumber(upIncrement(value));
					} else {
						Number prc = (Number)tableDataSource.getDataSource().getRowDataField(selectedIndex, 6);
						if (prc == null) prc= (Number)tableDataSource.getDataSource().getRowDataField(selectedIndex, 8);
						if (prc!=null && quantityField !=null) {
							field.setNumber(prc);
							updateQuantityField(prc);
						}
					}
					try {field.check();} catch (Exception exception) {}
				}
			}

		protected void downPressed() {
			if (field.getSelectedText() == null) {
				Number value = field.getNumber();
				if (value != null && !value.equals(defaultString)) {
					Number temp = downIncrement(value);
					// A step down is applied only when the result stays above the minimum: with
					// minimum 0, 0.05 minus a 0.05 tick gives 0 and the value stays 0.05.
					if (temp.doubleValue() > minimunNumber){
						field.setNumber(temp);
	    		}
				} else {
					Number prc = (Number)tableDataSource.getDataSource().getRowDataField(selectedIndex, 6);
					if (prc == null) prc= (Number)tableDataSource.getDataSource().getRowDataField(selectedIndex, 8);
					if (prc != null && quantityField !=null) {
						field.setNumber(prc);
						updateQuantityField(prc);
					}
				}
				try {field.check();} catch (Exception exception) {}
			}
		}
	}


// ----------------------- PopUp Menu-----------------------
	public class ActionLinkTickByTick extends ActionTemplate {
			String linkedInstrumentId = null;
			public ActionLinkTickByTick(String name, Application application){
				super(name,application);
			}
			public void setId(String id){
				linkedInstrumentId = id;
			}
			/**
			 * Link action pattern repeated below: with a linked window set, the click unlinks it,
			 * forgets it and rechecks the border; otherwise it opens a new companion window for
			 * linkedInstrumentId, passing this window as the last action argument.
			 */
			public void actionPerformed(ActionEvent e) {
				if (linkedTBT != null){
					linkedTBT.undoLinkWindow();
					linkedTBT = null;
					checkLinkedWindows();
				}
				else {
					// The user's book limit is passed as the action's limit and in the
					// TBT_NUMBER_WARNING text.
					int maxBooks = application.getUserManager().getMaxNumberOfBook();
					CheckDetachInternalWindowAction action = new CheckDetachInternalWindowAction("TickByTick",application, TickByTickWindow.class,
					new Class[]{Application.class, String.class}, TickByTickWindow.class, maxBooks , application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",new Object[]{Integer.valueOf(maxBooks), "TickByTick"}), OrderEntryMonitorWindow.this);
					Object[]	params = new Object[] {application ,linkedInstrumentId};
					action.setConstructorParameters(params);
					action.perform();
				}
			}
		}

		public class ActionLinkBook extends ActionTemplate {
			String linkedInstrumentId = null;
			public ActionLinkBook(String name, Application application ){
				super(name,application);
			}
			public void setId(String id){
				linkedInstrumentId = id;
			}
			public void actionPerformed(ActionEvent e) {
				if (linkedBook != null) {
					linkedBook.undoLinkWindow();
					linkedBook = null;
					checkLinkedWindows();
				}
				else {
					int maxBooks=application.getUserManager().getMaxNumberOfBook();
					CheckDetachInternalWindowAction action = new CheckDetachInternalWindowAction("book",application,ExtractWindow.class,null,
					ExtractWindow.class,maxBooks,application.getResourceStringParameter("BOOK_NUMBER_WARNING",Integer.valueOf(maxBooks)),OrderEntryMonitorWindow.this);
					// 3 is the nid that addLinkedWindow maps to linkedBook.
					Object[] params = new Object[]{application,Integer.valueOf(3), new Object[]{linkedInstrumentId,null},null,null};
					action.setConstructorParameters(params);
					action.perform();
				}
			}
		}

		public class ActionLinkBook20levels extends ActionTemplate {
			String linkedInstrumentId = null;
			public ActionLinkBook20levels(String name, Application application ){
				super(name,application);
			}
			public void setId(String id){
				linkedInstrumentId = id;
			}
			public void actionPerformed(ActionEvent e) {
				if (linked20levelsBook != null) {
					linked20levelsBook.undoLinkWindow();
					linked20levelsBook = null;
					checkLinkedWindows();
				}
				else {
					int maxBooks=application.getUserManager().getMaxNumberOfBook();
					CheckDetachInternalWindowAction action = new CheckDetachInternalWindowAction("linkbook",application,OrderEntryWindow.class,null,
					OrderEntry.class,maxBooks,application.getResourceStringParameter("BOOK_NUMBER_WARNING",Integer.valueOf(maxBooks)),OrderEntryMonitorWindow.this);
					// The 20-level book opens as an OrderEntryWindow, which addLinkedWindow stores
					// as linked20levelsBook.
					Object[] params = new Object[]{application,linkedInstrumentId, new Integer(20),Integer.valueOf(0), Boolean.valueOf(false),null,null,null,null,null};
					action.setConstructorParameters(params);
					action.perform();
				}
			}
		}

		public class ActionLinkContract extends ActionTemplate{

			String linkedInstrumentId = null;
			
			public ActionLinkContract(String name, Application application){
				super(name, application);
			}
			public void setId(String id){
				linkedInstrumentId = id;
			}

			public void actionPerformed(ActionEvent e) {
				if (linkedContract != null){
					linkedContract.undoLinkWindow();
					linkedContract = null;
					checkLinkedWindows();

				} else {
					// Opens through a plain DetachInternalWindowAction, with no count limit,
					// unlike the book and tick-by-tick links.
					DetachInternalWindowAction action = new DetachInternalWindowAction("Contract", application, ExtractWindow.class,
					null, OrderEntryMonitorWindow.this);
					// 6 is the nid that addLinkedWindow maps to linkedContract.
					Object[] params = new Object[] {application, Integer.valueOf(6), new Object[] {linkedInstrumentId, null}, null, null};
					action.setConstructorParameters(params);
					action.perform();
				}
			}
		}

		public class ActionLinkLiveOrder extends ActionTemplate{

			String linkedInstrumentId = null;

			public ActionLinkLiveOrder(String name, Application application){
				super(name, application);
			}
			public void setId(String id){
				linkedInstrumentId = id;
			}

			public void actionPerformed(ActionEvent e) {
				if (linkedOrder != null){
					linkedOrder.undoLinkWindow();
					linkedOrder = null;
					checkLinkedWindows();
				} else {
					DetachInternalWindowAction action = new DetachInternalWindowAction("live orders", application, ExtractWindow.class,
					null, OrderEntryMonitorWindow.this);
					// 7 is the nid that addLinkedWindow maps to linkedOrder; only the id goes in
					// the inner array.
					Object[] params = new Object[] {application, Integer.valueOf(7), new Object[] {linkedInstrumentId}, null, null};
					action.setConstructorParameters(params);
					action.perform();
				}
			}
		}

		public class ActionLinkIWGT extends ActionTemplate {
			String linkedInstrumentId = null;
			public ActionLinkIWGT(String name, Application application){
				super(name,application);
			}
			public void setId(String id){
				linkedInstrumentId = id;
			}
			public void actionPerformed(ActionEvent e) {
				if (linkedIWGT != null){
					linkedIWGT.undoLinkWindow();
					linkedIWGT = null;
					checkLinkedWindows();
				}
				else {
					int max = application.getUserManager().getMaxNumberOfBook();
					// Chart windows share the user's book limit and the TBT_NUMBER_WARNING text.
					CheckDetachInternalWindowAction action = new CheckDetachInternalWindowAction("Graphic Tool",application, IWChartWindow.class,
					new Class[]{Application.class, String.class}, IWChartWindow.class, max, application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",new Object[]{Integer.valueOf(max), "Graphic Tools"}), OrderEntryMonitorWindow.this);
					Object[]	params = new Object[] {application ,linkedInstrumentId};
					action.setConstructorParameters(params);
					action.perform();
				}
			}
		}

		public class ActionRemoveRow extends ActionTemplate {
			public ActionRemoveRow(String name) {
				super(name, null);
			}

			/**
			 * Needs a selected column as well as a row; the view row is converted to a model row
			 * before indexing composition, and an out-of-range or null entry is ignored.
			 */
			public void actionPerformed(ActionEvent e) {
				int viewCol= table.getSelectedColumn();
				if(viewCol>=0){
					int row = tableDataSource.convertViewRowToModel(table.getSelectedRow());
					if (composition.length > row && composition[row] != null) {
						removeItem(composition[row]);
					}
				}
			}
		}

		/**
		 * Menu entry whose label the popup switches between show and hide.
		 */
		public class ShowToolbarAction extends ActionTemplate {
			public ShowToolbarAction(String name) {
				super(name, null);
			}

			public void actionPerformed(ActionEvent e) {
				hideShowHotKeysToolbar();
			}
		}


/**
 * Full-bar panel with a gradient background that implements Scrollable. A click right of x 6
 * scrolls the visible area 10 pixels right, a click at x 6 or less 10 pixels left; dragging
 * scrolls the pointer position into view.
 */
public class ScrollableToolBar extends GraphicUtil.GradientPanel implements Scrollable, MouseMotionListener,MouseListener {
				private int maxUnitIncrement = 1;
				public ScrollableToolBar(int unitIncrement) {
					super(OrderEntryMonitorWindow.this.bgColor, GraphicUtil.getLightColor(OrderEntryMonitorWindow.this.bgColor, 90),3);
					maxUnitIncrement=unitIncrement;
					setAutoscrolls(true);
				}

				public ScrollableToolBar(int unitIncrement,Insets insets) {
					super(OrderEntryMonitorWindow.this.bgColor, GraphicUtil.getLightColor(OrderEntryMonitorWindow.this.bgColor, 90),3);
					setInsets(insets);
					maxUnitIncrement=unitIncrement;
					setAutoscrolls(true);
				}
				public void mouseReleased(MouseEvent e){}
  			public void mouseEntered(MouseEvent e ){}
  			public void mouseExited(MouseEvent e) {}
  			public void mouseClicked(MouseEvent e) {
  				Rectangle rect =getVisibleRect();
  				if(e.getX()>6)
  					scrollRectToVisible( new Rectangle((int)(rect.x+10),(int)(rect.y),(int)(rect.width+10),1));
  				else
  					scrollRectToVisible( new Rectangle((int)(rect.x-10),(int)(rect.y),(int)(rect.width-10),1));
    		}
    		public void mousePressed(MouseEvent e) {}
    		public void mouseMoved(MouseEvent e) {}
  			public void mouseDragged(MouseEvent e) {
  				Rectangle r=new Rectangle(e.getX(),e.getY(),1,1);
  				scrollRectToVisible(r);
    		}
    		public Dimension getPreferredSize(){
   				return super.getPreferredSize();
        }
				public Dimension getPreferredScrollableViewportSize(){
					return super.getPreferredSize();
				}
  			/**
  			 * Unit step that snaps to multiples of maxUnitIncrement. Example with 10 and x 23:
  			 * backward gives 23 - 20 = 3, forward gives 30 - 23 = 7; at x 20 backward gives 10.
  			 * With the 1 used by createOEBar every step is 1.
  			 */
  			public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
    			int currentPosition = 0;
    			if (orientation == SwingConstants.HORIZONTAL){
      			currentPosition = visibleRect.x;
    			}else{
      			currentPosition = visibleRect.y;
    			}
    			if (direction < 0) {
      			int newPosition = currentPosition -(currentPosition /
                                          maxUnitIncrement) * maxUnitIncrement;
      			return   (newPosition == 0) ? (maxUnitIncrement)  : newPosition;
    			} else {
          	return ((currentPosition /maxUnitIncrement) + 1) * maxUnitIncrement   - currentPosition;
          }
  			}
  			/**
  			 * A block step is the visible extent less one unit, so one unit stays in view across a
  			 * page scroll.
  			 */
  			public int getScrollableBlockIncrement(Rectangle visibleRect,int orientation, int direction) {
  	  		if (orientation == SwingConstants.HORIZONTAL) {
      			return visibleRect.width - maxUnitIncrement;
    			} else {
      			return visibleRect.height - maxUnitIncrement;
    			}
  			}

  			/**
  			 * Returning false keeps an enclosing viewport from stretching the bar to its width or
  			 * height.
  			 */
  			public boolean getScrollableTracksViewportWidth() {
    			return false;
  			}
  			public boolean getScrollableTracksViewportHeight() {
    			return false;
  			}

  			public void setMaxUnitIncrement(int pixels) {
    			maxUnitIncrement = pixels;
  			}
		}

  /**
   * Opens the order-entry bar chooser for this window type on each click, passing the watchlist
   * compositions as the OrderEntryBarInfo argument.
   */
  public class ConfOeBarAction extends ActionTemplate {
		public ConfOeBarAction(String actionName, Application appl){
			super(actionName, appl);
		}
		public void actionPerformed(ActionEvent event) {
		DetachSingleInternalWindowAction action = new DetachSingleInternalWindowAction("OeBar",
		application, FCBookOeBarChooserWindow.class, new Class[] {Application.class,
		String.class, String.class, OrderEntryBarInfo.class},"OrderEntryMonitor");
		action.setConstructorParameters(new Object[] {application ,"OrderEntryMonitor","",application.getWatchlistsCompositions()});
		action.setPoint(new Point(0,0));
		action.actionPerformed(event);
	}
	}
	// ------------------------------------------

 // Interfaccia HotkeyI

	public ActionListener getHotKeyActionListener(HotKey hk) {
		// Each hot key gets its own HotKeyActionListener bound to this window.
		return new HotKeyActionListener(application, this, hk);
	}

	/**
	 * Hot-key getters read the selected row directly: ask from field 21, bid from 18, getPmcPrice
	 * from 56; they require table data to be loaded.
	 */
	public Number getAskPrice() {
		TableDataI stockPfData = tableDataSource.getDataSource();
		DataI rowData = stockPfData.getRowData(selectedIndex);
		return (Number) rowData.getFieldValue(21);
	}
	public Number getBidPrice() {
		TableDataI stockPfData = tableDataSource.getDataSource();
		DataI rowData = stockPfData.getRowData(selectedIndex);
		return (Number) rowData.getFieldValue(18);
	}
	public Number getPmcPrice() {
		TableDataI stockPfData = tableDataSource.getDataSource();
		DataI rowData = stockPfData.getRowData(selectedIndex);
		return (Number) rowData.getFieldValue(56);
	}

	/**
	 * Tick size from anag field 9; null when the instrument has no anag row.
	 */
	public Number getTick() {
			String stockInstrumentId = composition[selectedIndex];
			DataI anag  = application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);
 			return anag != null ? (Number)anag.getFieldValue(9) : null;
	}

		/**
		 * Builds a decoder from the tick map for the price-format code in anag field 37.
		 */
		public DynamicTickDecoder getDynamicTickDecoder() {
			String stockInstrumentId=composition[selectedIndex];
			DataI anag  =  application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);
			String priceformatCode=(String)anag .getFieldValue(37);
			return new DynamicTickDecoder(application.getStockAnagManager().getTickMap(priceformatCode),application.getClockManager(),anag,application.getStockAnagManager().getTickExceptions());
	}

	/**
	 * Field 55 of the selected row; anything not a Number, null included, reads as 0.0.
	 * getPFQuantity below returns the same value.
	 */
	public Number getQty() {
		TableDataI stockPfData = tableDataSource.getDataSource();
		DataI rowData = stockPfData.getRowData(selectedIndex);
		Object n = rowData.getFieldValue(55);
		return n instanceof Number ? (Number)n : new Double(0);
	}

	/**
	 * Tradable means the selected entry is non-null and table data is loaded.
	 */
	public boolean isTradable() {
		String stockInstrumentId = composition[selectedIndex];
		TableDataI stockPfData = tableDataSource.getDataSource();
		return stockInstrumentId != null && stockPfData != null;
	}

	public Number getPFQuantity() {
		TableDataI stockPfData = tableDataSource.getDataSource();
		DataI rowData = stockPfData.getRowData(selectedIndex);
		Object n = rowData.getFieldValue(55);
		return n instanceof Number ? (Number)n : new Double(0);
	}
	/**
	 * Uses modelRow, the last clicked row, rather than selectedIndex.
	 */
	public Number getDefaultQtyFromAnag() {
		DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(composition[modelRow]);
		return application.getUserSetup().getDefultQuantityFromAnag(anag);
	}
	public String getStockInstrumentId() {
		return composition[selectedIndex];
	}

	/**
	 * Market code from anag field 4.
	 */
	public String getMarket() {
		String stockInstrumentId = composition[selectedIndex];
 		DataI anag  = application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);
		return (String)anag.getFieldValue(4);
	}
// ---------------------------------------------
	public void verifyAndInsertOrders(String xmlCondition, String sign, long qty, double prc , String qtyParam, String priceParam , double trigPrc , String trigParam , String tradeAccountParameter) {
		// Hot-key order entry. After checkWarning, a plain order with a trigger parameter needs a
		// non-zero trigger price (668014, shown as Undefined); a conditional order is verified as
		// a group, and the results are linked to the first as parent and stored under an alias of
		// symbol plus month time. Example: result ids 10, 11, 12 give rows {10, null}, {11, 10},
		// {12, 10}.
		try {
			Long click_time=application.getPerfomanceManager().getServerTime();
			Long rt=application.getPerfomanceManager().getLastRoundTrip();
			if (!checkWarning(prc, qty)) return;
			if  (xmlCondition == null) {
	              if(trigParam !=null && trigPrc==0.0) throw new ApplicationException(668014L, new Object[]{application.getResourceString("DC_triggerPrice")});
					OrderEntryVerify oev = new OrderEntryVerify (getStockInstrumentId(),sign, qty, prc, null,
								qtyParam, priceParam, "VSC", null, 0L, trigPrc, trigParam, tradeAccountParameter, "DEFLT" );

				application.getOrderEntryManager().trade(oev, this,application.getStockAnagManager().getRowAnagFromInstrumentId(getStockInstrumentId()),click_time,rt);
			} else {
					OrderEntryVerify oev = new OrderEntryVerify (getStockInstrumentId(),sign, qty, prc, null,
					qtyParam, priceParam, "VSC", null, 0L, 0.0, null, tradeAccountParameter, getStockInstrumentId(),xmlCondition, null, null, null, "0", "DEFLT");
				VerifyOrderResult[] results = application.getOrderEntryManager().verifyMultipleDynamicOrders(this,application.getStockAnagManager().getRowAnagFromInstrumentId(getStockInstrumentId()),new OrderEntryVerify[] {oev}, "0", false, click_time, rt);
				if(results!=null){
					Number fatherNum=results[0].getOrderId();
					Number[][] orderNums=new Number[results.length][2];
					orderNums[0][0]= fatherNum;
					for(int i=1;i<results.length;i++){
						orderNums[i][0]= results[i].getOrderId();
						orderNums[i][1]= fatherNum;
					}
					Date d=new Date(System.currentTimeMillis());
					String date=application.getMonthTimeFormat().format(d);
					String alias = "" + application.getStockAnagManager().getRowAnagFromInstrumentId(getStockInstrumentId()).getFieldValue(1) + " " + date;
					application.getOrderEntryManager().insertMultipleOrders(orderNums, alias);
				}

			}
		} catch (Exception ex){
				if(ex instanceof ApplicationException){
					ApplicationException ae =(ApplicationException)ex;
					if(ae.getErrorCode()==668014L){
						application.showMessageDialog("Undefined: "+ae.getErrorParameters()[0]);
					}else if(ae.getErrorCode()==668015L){
						application.showMessageDialog("Malformat: "+ae.getErrorParameters()[0]);
					}
	      } else {
	      				application.handleException(ex);
	      }
    }
	}

	/**
	 * Sends a sell at SellPrc and a buy at BuyPrc for the same quantity and account in one
	 * multiTrade call, with the same anag row for both; no warning check is made.
	 */
	public void verifyAndInsertTwoOrders(long qty, Double SellPrc, Double BuyPrc, String account) {
		Long click_time=application.getPerfomanceManager().getServerTime();
		Long rt=application.getPerfomanceManager().getLastRoundTrip();
		OrderEntryVerify oevSell = new OrderEntryVerify (	getStockInstrumentId(),	HotKey.SELL_SIGN, qty, SellPrc.doubleValue(), null, null, null, "VSC", null, 0L, 0.0, null, account, "DEFLT" );
		OrderEntryVerify oevBuy = new OrderEntryVerify (	getStockInstrumentId(),	HotKey.BUY_SIGN, qty, BuyPrc.doubleValue(), null, null, null, "VSC", null, 0L, 0.0, null, account, "DEFLT" );
		application.getOrderEntryManager().multiTrade(new OrderEntryVerify[] {oevSell, oevBuy}, this, new DataI[]{application.getStockAnagManager().getRowAnagFromInstrumentId(getStockInstrumentId()),application.getStockAnagManager().getRowAnagFromInstrumentId(getStockInstrumentId())} , click_time , rt);
	}

		public void modifyOrder(DataI order,Double newPrice ,Integer  deltaQty) {
	}

	public Vector getAllOrdersOnMarket(int signOfOrders, boolean waitOrders, boolean toModify) {
    return null;
	}

	public void deleteAllOrders() {
	}

	/**
	* When a property of the layout changes,
	* updates the UI of the components.
	*/
	public void reloadLayout() {
		 // Reapplies the application background after a layout change. A gradient bar panel is
		 // recolored and then rebuilt through reloadToolbar; any other bar panel only gets its
		 // background set.
		 super.reloadLayout();
		bgColor = application.getBackgroundColor();
		getContentPane().setBackground(bgColor);
		tableScrollPane.getViewport().setBackground(bgColor);
		table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
		if (orderEntryPanel instanceof GraphicUtil.GradientPanel){
		((GraphicUtil.GradientPanel)orderEntryPanel).setColor1(bgColor);
		((GraphicUtil.GradientPanel)orderEntryPanel).setColor2(GraphicUtil.getLightColor(bgColor, 90));
			reloadToolbar();
		} else {
			orderEntryPanel.setBackground(bgColor);
		}
		invalidate();
		validate();
	}
}
