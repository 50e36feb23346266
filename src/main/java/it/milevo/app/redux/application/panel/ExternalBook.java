/*
 * Shows a live price book for one instrument as two Swing tables: a one-row instrument header
 * above a multi-row bid/ask level table, and both tables share one column model. refresh
 * subscribes the table data sources, an ExternalBookUpdateListener, a FrameListener and an
 * OrderUpdateListners to the application's managers on background threads, and pushes their
 * updates into the tables. The order listener keeps priceToMktOrder, an index from order price to
 * live order ids. The cell renderer calls back into getPriceForeground, getPriceBackground and the
 * level and border methods to mark the user's own orders. Mouse clicks and popup actions read
 * prices from the clicked row to open order windows, modify orders with a two-click gesture, or
 * delete orders. onClose releases the subscriptions and listeners.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.ExtractWindow;
import it.milevo.app.redux.application.IWChartWindow;
import it.milevo.app.redux.application.InternalWindowSwingWorker;
import it.milevo.app.redux.application.OrderEntryWindow;
import it.milevo.app.redux.application.SmallOrderEntryWindow;
import it.milevo.app.redux.application.TickByTickWindow;
import it.milevo.app.redux.application.TimesAndSalesWindow;
import it.milevo.app.redux.application.VerticalMatrixWindow;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.CopyLinkAction;
import it.milevo.app.redux.application.action.CopyTextAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachPointInternalWindowAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.OrdersFilterData;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.config.FontsColorsBookChooserWindow;
import it.milevo.app.redux.application.config.FontsColorsContractChooserWindow;
import it.milevo.app.redux.application.dialog.BookTemplatesDialog;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.table.BookDragSourceTable;
import it.milevo.app.redux.table.BookHeaderRenderer;
import it.milevo.app.redux.table.BookTableCellRenderer;
import it.milevo.app.redux.table.BookUpdateListener;
import it.milevo.app.redux.table.CopyTable;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.table.ui.BookTableUI;
import it.milevo.app.redux.util.OrderBookI;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.table.TableColumn;

/**
 * This class is used to manage different types of book. The logics are the same
 * for the different type of book, only the graphic contents are different
 * regard the number of levels of prices. This class is the UI elements for
 * compose the book(the upper part of the book and the book it's self) and
 * continer for the listeners and the setting function. The contents are
 * extended from the <code>ExtractPanel</code>
 */
@SuppressWarnings("serial")
public class ExternalBook extends ExtractPanel implements OrderEntry,
		OrderBookI {

	// order highlight colors
	protected Color red = Color.decode("0xA30000");
	/**
	 * Text color that getPriceForeground gives a price whose first matching live order is not a
	 * "C" order. Red, above, marks "C" orders and every match found by the bookType 2 bid and ask
	 * callbacks.
	 */
	protected Color green = Color.decode("0x004100");

	/**
	 * Background fills that getPriceBackground uses when liveOrdersFlag is set: redBg for "C"
	 * orders and greenBg for the rest.
	 */
	protected Color redBg = Color.decode("0xff7d7d");
	protected Color greenBg = Color.decode("0x8cff8c");

	/**
	 * pexOrdColor fills a price whose first matching order has executed quantity while
	 * pexOrdersFlag is set. liveOrdColor is the fill for live orders when liveOrdersFlag is off.
	 */
	protected Color pexOrdColor = Color.decode("0xea7b0e");
	protected Color liveOrdColor = Color.decode("0x96f0ff");

	/**
	 * Window-wide colors and font read from the application in the constructor. The conf pair and
	 * df style every popup menu item.
	 */
	protected Color bgColor;
	protected Color confBgColor;
	protected Color gridColor;
	protected Color fgColor;
	protected Color confFgColor;
	protected Font df;

	/**
	 * Copied from the active template's BookTableGraphic. reloadGraphics refreshes them and
	 * applies them again to both tables and the header renderer.
	 */
	protected Color bookBGColor;
	protected Color bookFGColor;
	protected Color bidBGColor;
	protected Color bidFGColor;
	protected Color askBGColor;
	protected Color askFGColor;

	protected Font bookContentFont;
	protected Font bidFont;
	protected Font askFont;

	/**
	 * Template switch passed to the bid/ask renderer through setHeaderColor.
	 */
	protected boolean colorFlag;

	/**
	 * Per-row background colors from the template. Entry 0, when present, also paints the upper
	 * table.
	 */
	protected Color[] rowColors;

	/**
	 * Font size at the last getDimension call, used to scale the window width when the font
	 * changes.
	 */
	protected int oldFontSize;

	protected Application application;
	protected Component ownerFrame;

	/**
	 * Column order and widths handed in by the creator. createBookTablePanel applies each array
	 * only when it has exactly 6 entries.
	 */
	private String[] columnsPosition = null;
	private int[] columnsSizes = null;

	// GUI
	protected Table tUpperBook;
	/**
	 * tUpperBook is the one-row instrument header and tBook is the level table. They share one
	 * column model, so moving or resizing a column affects both.
	 */
	protected Table tBook;
	protected NumberField priceField;
	/**
	 * Strip under the book that receives the same updates as tBook. It stays null unless heavy
	 * quantity is enabled.
	 */
	protected QuantityHeavyComponent quantityHeavyComponent;

	// Data
	protected TableDataSource tUpperBookDataSource;
	/**
	 * Models behind the two tables. setData swaps a whole dataset, and update applies incremental
	 * rows coming from the subscriptions.
	 */
	protected TableDataSource tBookDataSource;

	/**
	 * Receives level updates from the book manager once refresh subscribes it.
	 */
	protected ExternalBookUpdateListener bookUpdateListener;

	protected TableFormat tUpperBookTableformat;
	protected TableFormat tBookTableFormat;

	/**
	 * Placeholder rows shown until real levels arrive. refresh sets it again on every instrument
	 * change, so the previous instrument's levels are not left on screen.
	 */
	protected TableDataI emptyBook;
	/**
	 * Dataset that the bookType 2 bid/ask callbacks read for row quantities. It starts as the
	 * placeholder, and a reset replaces it with new empty rows.
	 */
	protected TableDataI bookData;
	protected TableDataI stockInfoData;
	/**
	 * Orders of the current symbol, from the order manager's search and kept current by
	 * OrderUpdateListners. It is null when no search ran or the search failed.
	 */
	protected UpdatableTableData ordersData;
	/**
	 * Instrument master row, taken from the stock or forex manager depending on bookType. It
	 * drives the title, the price format and the default quantity.
	 */
	protected DataI anag;

	/**
	 * Index from order price to the ids of "PND" or "ACM" orders at that price. createHashtables
	 * builds it and OrderUpdateListners maintains it, and the color callbacks resolve the ids in
	 * ordersData. The keys are Double, so a lookup only hits when the caller passes a Double of
	 * the same value.
	 */
	protected Hashtable<Double, Vector<Object>> priceToMktOrder;

	/**
	 * Instrument on display. Null disables most menu actions and makes the order methods do
	 * nothing.
	 */
	protected String stockInstrumentId;
	protected String stockSymbol;

	protected JPanel bookPanel;

	protected JPopupMenu bookPopup;
	protected MouseListener bookPopupListener;

	protected Insets insets;

	/**
	 * Orders found by the first click of a mouse modification. They wait here for the second
	 * click, which supplies the new price.
	 */
	protected Vector<DataI> selectedOrders;

	/**
	 * Model column and row of that first click. The value -1 means no modification is pending.
	 */
	protected int lastSelCol = -1;
	protected int lastSelRow = -1;

	/**
	 * Listener for the data update events
	 */
	protected TableDataChangeHighlighter bookDataChangeHighlighter;
	/**
	 * Change highlighters, paused while refresh swaps data and replaced by setHighlighterEnabled.
	 */
	protected TableDataChangeHighlighter upperBookDataChangeHighlighter;
	protected BookTableCellRenderer bidAskRender;
	protected CustomTableCellRenderer upperBookRender;
	protected OrderUpdateListners orderListners;

	/**
	 * Graphic table constants
	 */
	protected BookTableGraphic tableGraphicsBook;
	/**
	 * Second element of a book template. It is passed only to the contract configuration window.
	 */
	protected TableGraphics tableGraphicsCtr;

	/**
	 * Actions used to manage the popup menu
	 */
	protected ActionTemplate deleteOrders;
	protected ActionTemplate modifyOrder;
	protected ActionTemplate deleteAllOrders;
	protected DetachInternalWindowAction contractAction;
	protected ActionTemplate closeAction;
	protected ActionTemplate allTicksAction;

	/**
	 * Created only when application.getDisableIsg() is false, together with allTicksAction.
	 * Otherwise both stay null.
	 */
	protected DetachPointInternalWindowAction detachAllTickAction;

	protected DetachInternalWindowAction bookToLiveOrders;
	protected DetachInternalWindowAction detachSmallOrderEntryWindow;
	protected CheckDetachInternalWindowAction tickByTickAction;

	/**
	 * These check actions receive a maximum window count from the user manager and a warning text
	 * shown when the count is reached.
	 */
	protected CheckDetachInternalWindowAction detachOrderEntry;

	protected CheckDetachInternalWindowAction openVerticalMatrixAction;

	protected ConfBookAction confBookAction;
	protected ConfContractAction confContractAction;
	protected ActionTemplate insertOrder;

	protected JMenu settingsMenu;

	protected CheckDetachInternalWindowAction iwChartAction;

	/**
	 * Extra popup entry supplied by the creator. It is added after the settings menu when not
	 * null.
	 */
	protected ActionTemplate childAction;

	/**
	 * Whether the heavy quantity strip is shown and whether the renderer shows relative
	 * quantities. Both come from the template, and reloadGraphics rebuilds or removes the strip
	 * when either changes.
	 */
	protected boolean enableHeavyQuantity = true;
	protected boolean enableHeavyQuantityRelative = true;

	/**
	 * Template flags that switch own-order marking to the book foreground (live) or to a separate
	 * fill for partly executed orders (pex).
	 */
	protected boolean liveOrdersFlag = false;
	protected boolean pexOrdersFlag = false;

	/**
	 * Localized settings prefix. The settings menu title is this prefix plus the template name.
	 */
	protected String setupStr;

	/**
	 * Field 47 of the instrument row, read again by getTitle. A value of 0 prefixes the title name
	 * with "*".
	 */
	protected Number rKey;

	/**
	 * Current template. getParameters saves it, and the configuration actions key their windows on
	 * it.
	 */
	protected String bookTemplateName;

	/**
	 * Book depth derived from bookType in the constructor.
	 */
	protected int rowsNum;

	/**
	 * Selects the behaviour. Type 2 recalculates price levels and uses the order-book markers.
	 * Type 5 reads forex master data and skips stock info and orders.
	 */
	protected int bookType;

	protected String confContractString;

	/**
	 * FrameListener subscribed to stock info, so changes in the market maker prices repaint the
	 * book.
	 */
	protected UpdateListener frameListener;

	/**
	 * Constructor used to compose the graphic layout
	 * 
	 * @param appl
	 * @param instrumentId
	 * @param bookType
	 * @param templateName
	 * @param owner
	 * @param columns
	 * @param columnsSize
	 * @param child
	 */
	@SuppressWarnings("deprecation")
	public ExternalBook(Application appl, String instrumentId, int bookType,
			String templateName, Component owner, String[] columns,
			int[] columnsSize, ActionTemplate child) {
		// The steps run in this order: template graphics, then placeholder data and actions, then
		// the popup, then the tables that attach the popup listener, then the mouse listeners, and
		// last the asynchronous subscription to the first instrument.
		application = appl;
		this.bookType = bookType;

		// For example, bookType 0 gives 5 rows, bookType 5 gives 10, and any other value, such as
		// 1 or 2, gives 20.
		rowsNum = (bookType == 0 ? 5
				: (bookType == 5 ? 10 : 20));
		bgColor = application.getBackgroundColor();
		gridColor = application.getGridBookColor();
		confBgColor = application.getConfBackgroundColor();
		fgColor = application.getForegroundColor();
		confFgColor = application.getConfForegroundColor();
		df = application.getDefaultFont();
		ownerFrame = owner;
		columnsPosition = columns;
		columnsSizes = columnsSize;
		childAction = child;
		insets = new Insets(0, 0, 0, 0);

		// A null template name falls back to "default_book".
		bookTemplateName = (templateName != null ? templateName
				: "default_book");

		// se il template non è quello di default se non viene trovato carica il
		// book di default
		if (!bookTemplateName.equals("default_book")) {
			// A named template must come back as exactly two graphics, book then contract.
			// Anything else leaves tableGraphicsBook null, so the defaults below are loaded and
			// the name is reset.
			TableGraphics[] array = application.getFontsColors()
					.getBookTemplate(bookTemplateName);
			if ((array != null) && (array.length == 2)) {
				tableGraphicsBook = (BookTableGraphic) array[0];
				tableGraphicsCtr = array[1];
			}
		}
		if (tableGraphicsBook == null) { // se non carica nulla di buono
			// carica i default
			tableGraphicsBook = (BookTableGraphic) application.getFontsColors().getTableGraphic(
					"Book");
			tableGraphicsCtr = application.getFontsColors().getTableGraphic(
					"Contract");
			bookTemplateName = "default_book";
		}
		// The template values are copied into fields because the renderers, the popup and
		// reloadGraphics read them from here.
		bookBGColor = tableGraphicsBook.getCBG();
		bookFGColor = tableGraphicsBook.getCFG();
		bidBGColor = tableGraphicsBook.getBidBG();
		bidFGColor = tableGraphicsBook.getBidFG();
		askBGColor = tableGraphicsBook.getAskBG();
		askFGColor = tableGraphicsBook.getAskFG();
		rowColors = tableGraphicsBook.getRowColors();
		colorFlag = tableGraphicsBook.getColorFlag();
		enableHeavyQuantity = tableGraphicsBook.getHeavyQuantity();
		enableHeavyQuantityRelative = tableGraphicsBook
				.getHeavyQuantityRelative();
		liveOrdersFlag = tableGraphicsBook.getLiveOrdersFlag();
		pexOrdersFlag = tableGraphicsBook.getPexOrdersFlag();

		// fonts
		bookContentFont = tableGraphicsBook.getCFont();
		bidFont = tableGraphicsBook.getBidFont();
		askFont = tableGraphicsBook.getAskFont();

		// Starting point for the width scaling in getDimension.
		oldFontSize = bookContentFont.getSize();

		// One blank row of 73 fields lets the upper table render before refresh loads real
		// instrument data.
		stockInfoData = new UpdatableTableData(5,
				new ArrayData[] { new ArrayData(5,
						new Object[73]) });
		if (stockInstrumentId != null) {
			((UpdatableTableData) stockInfoData).getRowData(0).setFieldValue(0,
					stockInstrumentId);
		}

		// Each placeholder row carries its 1-based position in fields 1, 8 and 9. The level
		// getters read fields 8 and 9, so row index 2 reports level 3.
		ArrayData[] emptyData = new ArrayData[rowsNum];
		for (int i = 0; i < emptyData.length; i++) {
			emptyData[i] = new ArrayData(3, new Object[] {
					null, new Long(i + 1), null, null, null, null, null, null,
					new Long(i + 1), new Long(i + 1) });
		}

		emptyBook = new UpdatableTableData(3, emptyData);

		// Lists the constructor parameter classes of SmallOrderEntryWindow. Any parameter values
		// set later must follow this order.
		detachSmallOrderEntryWindow = new DetachInternalWindowAction(
				"SmallOrderEntry", application, SmallOrderEntryWindow.class,
				new Class[] { Application.class, String.class, String.class,
						Double.TYPE, Long.TYPE, String.class, String[].class,
						DataI.class, Boolean.TYPE, JInternalFrame.class });

		// The book starts on the placeholder, so a restore without data shows empty levels.
		bookData = emptyBook; // per il restore pulito

		// actions
		modifyOrder = new ActionModifyOrder(
				application.getResourceString("MODIFY_LABEL"));
		deleteAllOrders = new ActionDeleteAllOrders(
				application.getResourceString("DELETE_ALL_TOOLTIP"));
		String openStr = application.getResourceString("OPEN_LABEL");
		String excStr = application.getResourceString("EXTRACT_LABEL");

		String temp = null;

		// The all-ticks action and its window exist only when getDisableIsg is false.
		// createSubMenu tests the same flag, and the popup checks for null.
		if (!application.getDisableIsg()) {
			temp = openStr + " "
					+ application.getResourceString("AllTicksLabel");
			allTicksAction = new AllTicksAction(temp);
			detachAllTickAction = new DetachPointInternalWindowAction(
					"AllTick", application,
					TimesAndSalesWindow.class,
					null);
		}

		temp = openStr + " "
				+ application.getResourceString("booksSubmenuLabel");
		// One limit caps the order entry, vertical matrix, chart and tick-by-tick windows. Each
		// action has its own warning text.
		int max = application.getUserManager().getMaxNumberOfBook();

		detachOrderEntry = new CheckDetachInternalWindowAction(temp,
				application,
				OrderEntryWindow.class, null,
				OrderEntry.class, max,
				application.getResourceStringParameter("BOOK_NUMBER_WARNING",
						max));

		temp = openStr + " VerticalMatrix";

		openVerticalMatrixAction = new CheckDetachInternalWindowAction(temp,
				application,
				VerticalMatrixWindow.class,
				null, OrderEntry.class, max,
				application.getResourceStringParameter("BOOK_NUMBER_WARNING",
						max));
		openVerticalMatrixAction.setHideHeader(true);

		iwChartAction = new CheckDetachInternalWindowAction("Graphic Tool",
				application,
				IWChartWindow.class,
				new Class[] { Application.class, String.class },
				IWChartWindow.class, max,
				application.getResourceStringMultiParameter(
						"TBT_NUMBER_WARNING", new Object[] { max,
								"Graphic Tools" }));

		tickByTickAction = new CheckDetachInternalWindowAction(openStr
				+ " TickByTick", application,
				TickByTickWindow.class,
				new Class[] { Application.class, String.class },
				TickByTickWindow.class, max,
				application.getResourceStringMultiParameter(
						"TBT_NUMBER_WARNING", new Object[] { max, "TickByTick" }));

		temp = excStr + " "
				+ application.getResourceString("TIME_SALES_LABEL");

		contractAction = new DetachInternalWindowAction(temp, application,
				ExtractWindow.class, null);

		// Chiudi closes the window holding the book: an internal window, or the external frame as its close button does
		closeAction = ownerFrame instanceof JFrame ? new ActionTemplate(application.getResourceString("CLOSE_LABEL"), application) {
			public void actionPerformed(ActionEvent e) {
				((JFrame) ownerFrame).dispatchEvent(new java.awt.event.WindowEvent((JFrame) ownerFrame, java.awt.event.WindowEvent.WINDOW_CLOSING));
			}
		} : new CloseAction(application.getResourceString("CLOSE_LABEL"), application, 
					ownerFrame instanceof JInternalFrame ? (JInternalFrame) ownerFrame : null);
		  
		temp = openStr
				+ " "
				+ application
						.getResourceString("LIVE_ORDERS_LABEL");
		bookToLiveOrders = new DetachInternalWindowAction(temp, application,
				ExtractWindow.class, null);

		// Each time the popup is shown, it recomputes which actions are enabled and what
		// constructor parameters the window actions receive, because the selection and the
		// instrument change between uses.
		bookPopup = new JPopupMenu() {		
			public void show(Component invoker, int x, int y) {
				Table t = (Table) invoker;
				// Cell commands (delete, modify, insert) need an instrument and exactly one
				// selected cell. Modify and insert are also blocked when order modification is
				// disabled.
				boolean enable = ((stockInstrumentId != null) && (t
						.getSelectedColumn() >= 0));

				// abilita i comandi sulla cella solo se è selezionata una
				// sola cella
				if (enable) {
					int[] cols = t.getSelectedColumns();
					int[] rows = t.getSelectedRows();
					enable = ((cols.length == 1) && (rows.length == 1));
				}
				deleteOrders.setEnabled(enable);

				boolean disable = application.getDisableModifyOrder();

				modifyOrder.setEnabled((enable && (!disable)));

				insertOrder.setEnabled((enable && (!disable)));
				// Commands that act on the whole instrument only need an instrument to be set.
				enable = (stockInstrumentId != null);
				deleteAllOrders.setEnabled(enable);
				tickByTickAction.setEnabled(enable);

				if (stockInstrumentId != null) { // se il titolo è settato
					// Each parameter array must match the constructor signature of the window its
					// action opens.
					Object[] params = { application, stockInstrumentId,
							new Integer(5), 0, false, null,
							null, null, null, null };
					detachOrderEntry.setConstructorParameters(params);

					params = new Object[] { application, stockInstrumentId };
					iwChartAction.setConstructorParameters(params);

					// tbt
					tickByTickAction.setConstructorParameters(params);

					// vertical matrix
					params = new Object[] { application, stockInstrumentId,
							new Boolean(false), new Boolean(false) };
					openVerticalMatrixAction.setConstructorParameters(params);

					// time & sales
					params = new Object[] { application, new Integer(6),
							new Object[] { stockInstrumentId }, null, null };
					contractAction.setConstructorParameters(params);
					contractAction.setPoint(getLocation());

					// live orders
					params = new Object[] { application, new Integer(7),
							new Object[] { stockInstrumentId }, null, null };
					bookToLiveOrders.setConstructorParameters(params);
					contractAction.setPoint(getLocation());
				}
				detachOrderEntry.setEnabled(enable);
				iwChartAction.setEnabled(enable);
				tickByTickAction.setEnabled(enable);
				openVerticalMatrixAction.setEnabled(enable);
				contractAction.setEnabled(enable);

				bookToLiveOrders.setEnabled(enable);
				// the all ticks action exists only when ISG is enabled
				if (allTicksAction != null)
					allTicksAction.setEnabled(enable);

				// check if there is enough space in the window to fit the popup
				Dimension dim = bookPopup.getPreferredSize();
				// The owner location moves the click point into desktop coordinates before it is
				// compared with the desktop size.
				Point loc = ownerFrame.getLocation();
				// practically this gives the y coordinate of the lower border
				// of the popup menu
				int cy = y
						+ dim.height
						+ loc.y
						+ tBook.getTableHeader().getSize().height
						+ bookContentFont.getSize() + 4;
				// Right edge of the popup in desktop coordinates.
				int cx = x + dim.width + loc.x;

				// Example: y=100, popup height 300, owner y 400, header 20 and a 12-point font
				// give cy=836. On an 800-high desktop, y becomes 64. Horizontally, a popup that
				// would overflow is shifted left of the click by its full width.
				Dimension tot = application.getDesktopPaneDimension();
				boolean flagy = tot.height >= cy;
				boolean flagx = tot.width >= cx;
				// if there is not enough space, move the popup up or left
				if (!flagy)
					y = y - (cy - tot.height);
				if (!flagx)
					x = x - dim.width;

				super.show(invoker, x, y);
			}
		};

		// dopo che la popup è istanziata
		bookPopupListener = new PopupListener(bookPopup);

		// create listeners
		bookUpdateListener = new ExternalBookUpdateListener();

		// frameListener must exist before refresh runs, because refresh calls it and subscribes
		// it.
		frameListener = new FrameListener();

		// createBookTablePanel needs bookPopupListener and the modify and delete-all actions built
		// above. createPopupMenu runs after it because it fills bookPopup and creates insertOrder,
		// which show uses.
		createBookTablePanel();

		createPopupMenu();

		setLayout(new BorderLayout(0, 0));
		add("Center", bookPanel);

		// listeners
		MouseAdapter mouseListnerBook = new MouseAdapter() {
			// One listener serves both tables. The clicked table decides which row fields hold the
			// prices.
			public void mouseReleased(MouseEvent mouseevent) {
				Table t = null;
				if (mouseevent.getSource() instanceof Table) {
					t = (Table) mouseevent.getSource();
				}

				// A single left click copies the clicked price into priceField and drives the
				// two-click modification. A double left click opens the small order entry window.
				if ((t != null) && (SwingUtilities.isLeftMouseButton(mouseevent))) {
					if (mouseevent.getClickCount() == 1) {

						boolean enableMouseModify = application.getUserSetup()
								.getEnableMouseModify();
						if (priceField != null || enableMouseModify) {

							int viewCol = t
									.columnAtPoint(mouseevent.getPoint());

							// Uses the model index, so the bid/ask test stays correct after the
							// user reorders columns.
							int col = t.convertColumnIndexToModel(viewCol);
							int row = t.rowAtPoint(mouseevent.getPoint());

							TableDataI dataSource = ((TableDataSource) t
									.getModel()).getDataSource();

							Double price = null;
							
							Number qta = null;
							// Model columns below 3 are the bid side. tBook rows hold bid and ask
							// prices in fields 3 and 6, and the upper table's row holds them in
							// fields 34 and 37.
							if (col < 3 && row >= 0) {
								// lato bid
								if (t == tBook)
									price = (Double) dataSource.getRowData(row)
											.getFieldValue(3);
								else
									price = (Double) dataSource.getRowData(row)
											.getFieldValue(34);

							} else if (row >= 0) {
								// lato ask
								if (t == tBook)
									price = (Double) dataSource.getRowData(row)
											.getFieldValue(6);
								else
									price = (Double) dataSource.getRowData(row)
											.getFieldValue(37);
							}

							// A zero price is not copied, so clicking an empty level leaves the
							// field unchanged.
							if (priceField != null && price != null
									&& price.doubleValue() != 0)
								priceField.setNumber(price);

							// Works only on model columns 2 and 3. The first click records live
							// "C" (column 2) or "V" (column 3) orders at that price. A second
							// click in the same column on another row moves them to that row's
							// price. Example: click column 2 at 10.50, then column 2 at 10.45, and
							// the stored orders are modified to 10.45.
							if (enableMouseModify
									&& (col == 2 || col == 3)) {
								if (lastSelCol == col && lastSelRow != row) {
									// secondo clic sulla stessa colonna:
									// modifica gli ordini selezionati al nuovo
									// prezzo
									if (application.getUserSetup()
											.isModMultipla()) {

										// With multiple modification enabled, every stored order
										// receives the new price. Otherwise, more than one stored
										// order only raises a warning.
										if (selectedOrders != null
												&& selectedOrders.size() > 0) {
											for (int i = 0; i < selectedOrders
													.size(); i++) {
												modifyOrder(selectedOrders
														.get(i), price);
											}
										}
									} else {

										if (selectedOrders != null) {
											if (selectedOrders.size() > 1) {
												application
														.showMessageDialog(
																application
																		.getResourceString("MUCH_MOD_ORDER_WARNING"),
																"INFO",
																new Dimension(
																		200, 90));
											} else {
												modifyOrder(selectedOrders
														.get(0), price);
											}
										}
									}

									// reset
									lastSelCol = -1;
									lastSelRow = -1;
									selectedOrders = null;
								} else {
									// cerca se sul prezzo ci sono ordini
									Object result = getModifyOrder(col, row, col == 2 ? "C"
											: "V");
									// A Vector means orders were found and become pending. An
									// Integer count above 1 keeps the click pending without
									// orders, and any other count clears it.
									if (result instanceof Vector) {
										Vector<DataI> orders = (Vector<DataI>) result;
										lastSelCol = col;
										lastSelRow = row;
										selectedOrders = orders;
									} else {
										int c = ((Number) result).intValue();
										if (c > 1) {
											lastSelCol = col;
											lastSelRow = row;
										} else {
											// reset
											lastSelCol = -1;
											lastSelRow = -1;
										}
										selectedOrders = null;
									}
								}

							} else {
								// A click in any other column cancels a pending modification.
								lastSelCol = -1;
								lastSelRow = -1;
								selectedOrders = null;
							}
						}
					} else if (t != null && mouseevent.getClickCount() == 2) {
						// Opens the order window for the clicked table and clears the pending
						// column and orders.
						actionOpenSmallWindow(t, (t == tBook)
								? true
								: false);

						lastSelCol = -1;
						selectedOrders = null;
					}
				}
			}
		};
		tBook.addMouseListener(mouseListnerBook);
		tUpperBook.addMouseListener(mouseListnerBook);

		// mouse motion per modifica ordini
		MouseMotionAdapter mouseMotion = new MouseMotionAdapter() {
			// The cursor shows the modification state. It is a hand over columns 2 and 3, the
			// modify cursor (the multi version when enabled) when a first click is pending in that
			// column, and the default cursor elsewhere.
			public void mouseMoved(MouseEvent e) {
				if (stockInstrumentId != null) {
					Point p = e.getPoint();
					int viewCol = ((Table) e.getSource()).columnAtPoint(p);
					int col = ((Table) e.getSource())
							.convertColumnIndexToModel(viewCol);
					if (col == 2 || col == 3) {
						if ((lastSelCol > -1) && (lastSelCol > -1)
								&& (lastSelCol == col)) {
							if (application.getUserSetup().isModMultipla()) {
								setCursor(application.getMultiModifyCursor());
							} else
								setCursor(application.getModifyCursor());
						} else {
							setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						}
					} else {
						setCursor(Cursor.getDefaultCursor());
					}
				}
			}
		};

		tBook.addMouseMotionListener(mouseMotion);
		tUpperBook.addMouseMotionListener(mouseMotion);

		// subscribe
		if (instrumentId != null) {
			// The first subscription runs on a new thread, so building the panel does not wait on
			// the managers.
			String isid = instrumentId;
			Runnable runnable = new Runnable() {
				public void run() {
					refresh(isid);
				}
			};
			new Thread(runnable).start();
		}
	}

	/**
	 * Creates the components that compose the book.
	 * 
	 * @return JPanel
	 */
	@SuppressWarnings("deprecation")
	protected JPanel createBookTablePanel() {
		// Builds the panel only once. Later calls return the existing panel.
		if (tBook == null) {
			if (tBookTableFormat == null) {
				// A format that is already set is kept. It is fetched only when null.
				tBookTableFormat = application.getTableFormat("Book");
			}

			// Data source
			tBookDataSource = new TableDataSource(tBookTableFormat,
					application.getDataFormat("BookRow"), application);

			// drag & drop, popup menu and listeners
			tBook = new BookDragSourceTable(tBookDataSource, tBookTableFormat,
					false, CustomTableCellRenderer.ALLOW_SELECTION, false,
					new ActionTemplate[] { modifyOrder, deleteAllOrders });

			// abilita il menu per le classi che implementano OrderEntry
			((BookDragSourceTable) tBook).setOrderEntry(this); 

			tBook.setUI(new BookTableUI());

			tBook.addMouseListener(bookPopupListener);
			// set data

			tBookDataSource.setData(bookData);
			// The renderer receives this panel as both callback arguments, for own-order colors
			// and level numbers.
			bidAskRender = new BookTableCellRenderer(tBookTableFormat, 4,
					this, this, application, enableHeavyQuantityRelative,
					bidBGColor, askBGColor, rowColors, rowsNum);

			bidAskRender.setHeaderColor(colorFlag);
			bidAskRender.leftPadding = true;

			// The price index and the order listener are created here, so refresh must not run
			// before this method.
			priceToMktOrder = new Hashtable<Double, Vector<Object>>();

			orderListners = new OrderUpdateListners();

			tBook.setDefaultQTRender(bidAskRender);

			// colors and fonts

			tBook.setBackground(bookBGColor);
			tBook.setForeground(bookFGColor);
			tBook.setFont(bookContentFont);
			// Row height follows the font. For example, a 12-point font gives 15-pixel rows, and
			// the upper table adds 4 instead of 3.
			tBook.setRowHeight(bookContentFont.getSize() + 3);

			tBook.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			tBook.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

			// header
			BookHeaderRenderer render = new BookHeaderRenderer(bidBGColor,
					bidFGColor, bidFont, askBGColor, askFGColor, askFont, bgColor,
					bidAskRender.getBookBackground(tBook.getBackground(), 6));
			render.setHorizontalAlignment(JLabel.CENTER);
			tBook.getTableHeader().setDefaultRenderer(render);
			tBook.getTableHeader().setBackground(Color.decode("0x18416A"));
			tBook.getTableHeader().setForeground(Color.white);

			tBook.setGridColor(gridColor);

			// builds table data source
			tBookDataSource.setTable(tBook);

			// highlighter
			bookDataChangeHighlighter = new TableDataChangeHighlighter(this,
					tBook, tBookTableFormat.getMonitoredColums());
			// Highlighter settings come from the application and the user setup.
			// setHighlighterEnabled rebuilds the highlighters later with new values.
			bookDataChangeHighlighter.setEnabled(application
					.getHighlighterStatus());

			bookDataChangeHighlighter.setMonocromatic(application
					.getHighlighterMonocromatic());
			bookDataChangeHighlighter.setColors(new Color(application
					.getUserSetup().getMonoColor()), new Color(application
					.getUserSetup().getBiColor1()), new Color(application
					.getUserSetup().getBiColor2()));

			// Data is set again after the table and the highlighter are attached to the source.
			tBookDataSource.setData(bookData);

			bookPanel = GraphicUtil
					.createPanelWithInsets(new Insets(0, 0, 0, 0));
			bookPanel.setLayout(new BorderLayout(0, 0));

			bookPanel.setBackground(bgColor);

			JPanel p = GraphicUtil.createPanelWithInsets(new Insets(0, 0,
					0, 0));
			p.setLayout(new BorderLayout(0, 0));
			p.add("North", tBook.getTableHeader());
			p.add("Center", tBook);
			bookPanel.add("Center", p);

			// The upper table reuses tBook's column model, so tBook must be built before it.
			bookPanel.add("North", createUpperBookTable());

			if (enableHeavyQuantity) {
				// Six columns and rowsNum rows, sized to the book's preferred width.
				quantityHeavyComponent = new QuantityHeavyComponent(6,
						bidBGColor, askBGColor, Color.black, rowsNum,
						application.getIntegerFormat());
				quantityHeavyComponent.setSize(new Dimension(tBook
						.getRealPreferredSize().width, 1));
				quantityHeavyComponent.setBackground(tBook.getBackground());
				quantityHeavyComponent.setBorder(BorderFactory
						.createMatteBorder(1, 1, 1, 1, bgColor));
				bookPanel.add("South", quantityHeavyComponent);
			}

			// Each saved name is mapped through the default position table to a model index, and
			// that column is moved to view slot i. Example: if entry 0 names the column whose
			// default index is 3, the column for model 3 moves to the first slot.
			if (columnsPosition != null && columnsPosition.length == 6) {
				// position
				Hashtable<?, ?> def = application.getDefaultBookColumnPos();
				for (int i = 0; i < columnsPosition.length; i++) {
					int modelPos = ((Integer) def.get(columnsPosition[i]))
							.intValue();
					int viewPos = tBook.convertColumnIndexToView(modelPos);
					tBook.moveColumn(viewPos, i);
				}
			}

			// Widths are applied to view columns 0 to 5 in order, the same order in which
			// getColumnsSize writes them.
			if (columnsSizes != null && columnsSizes.length == 6) {
				// size
				for (int j = 0; j < columnsSizes.length; j++) {
					tBook.getColumnModel().getColumn(j).setPreferredWidth(
							columnsSizes[j]);
				}
			}

		}
		return bookPanel;
	}

	/**
	 * Creates the table that shows the upper part of the book.
	 * 
	 * @return Table
	 */
	protected Table createUpperBookTable() {
		// Built once. It relies on tBook and tBookTableFormat already existing.
		if (tUpperBook == null) {
			if (tUpperBookTableformat == null) {
				tUpperBookTableformat = application.getTableFormat("UpperBook");
			}

			tUpperBookDataSource = new TableDataSource(tUpperBookTableformat,
					application.getDataFormat("Stock"), application);

			// drag & drop, popup menu and listeners
			tUpperBook = new BookDragSourceTable(tUpperBookDataSource,
					tUpperBookTableformat, true,
					CustomTableCellRenderer.NO_SELECTION, false);

			// abilita il menu per le classi che implementano OrderEntry
			((BookDragSourceTable) tUpperBook).setOrderEntry(this); 

			tUpperBook.setUI(new BookTableUI());

			tUpperBook.addMouseListener(bookPopupListener);

			// colors and fonts
			tUpperBook
					.setBackground(rowColors != null && rowColors[0] != null ? rowColors[0]
							: bookBGColor);
			tUpperBook.setForeground(bookFGColor);
			tUpperBook.setFont(bookContentFont);
			tUpperBook.setRowHeight(bookContentFont.getSize() + 4);
			// Sharing the column model keeps the header row aligned with the book's columns after
			// moves and resizes.
			tUpperBook.setColumnModel(tBook.getColumnModel());
			tUpperBook.setGridColor(gridColor);

			tUpperBook.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

			// renderer
			upperBookRender = new CustomTableCellRenderer(
					tUpperBookTableformat, 4, CustomTableCellRenderer.NO_SELECTION,
					application);
			tUpperBook.setDefaultQTRender(upperBookRender);
			upperBookRender.leftPadding = true;

			// highlighter
			upperBookDataChangeHighlighter = new TableDataChangeHighlighter(
					this, tUpperBook, tBookTableFormat.getMonitoredColums());
			// The monitored columns come from the book's format, the same list passed to the book
			// highlighter.
			upperBookDataChangeHighlighter.setEnabled(application
					.getHighlighterStatus());

			upperBookDataChangeHighlighter.setMonocromatic(application
					.getHighlighterMonocromatic());
			upperBookDataChangeHighlighter.setColors(new Color(application
					.getUserSetup().getMonoColor()), new Color(application
					.getUserSetup().getBiColor1()), new Color(application
					.getUserSetup().getBiColor2()));

			// builds table data source
			tUpperBookDataSource.setTable(tUpperBook);
			// Starts on the blank row from the constructor, which refresh replaces.
			tUpperBookDataSource.setData(stockInfoData);
		}
		return tUpperBook;
	}

	/**
	 * Create the popup menu
	 */
	public void createPopupMenu() {
		KeyStroke keyStroke;
		// Items are added in a fixed order: order commands, the extract submenu, templates,
		// settings, the optional child action, the copy actions, then close.
		insertOrder = new ActionInsertOrder(application.getResourceString("ENTER_ORDER_LABEL"));
		JMenuItem menuItem = new JMenuItem(insertOrder);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);

		deleteOrders = new ActionDeleteOrders(application.getResourceString("LOWER_DELETE_ORDERS"));
		menuItem = new JMenuItem(deleteOrders);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);

		menuItem = new JMenuItem(modifyOrder);
		// A keystroke defined by an action becomes the item's accelerator when present.
		keyStroke = modifyOrder.getKeyStroke();
		if (keyStroke != null)
			menuItem.setAccelerator(keyStroke);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);
		menuItem = new JMenuItem(deleteAllOrders);
		keyStroke = deleteAllOrders.getKeyStroke();
		if (keyStroke != null)
			menuItem.setAccelerator(keyStroke);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);
		bookPopup.add(new MySeparator(confBgColor));
		bookPopup.add(createSubMenu());
		bookPopup.add(new MySeparator(confBgColor));
		// Favorites submenu that lists the templates when it opens.
		menuItem = new TemplatesBookMenu(application.getResourceString("FAVORITES_TEMP_LABEL"));
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);

		ActionTemplate addTemplate = new AddToTemplatesAction(application.getResourceString("ADD_REMOVE_TEMP_LABEL"));
		menuItem = new JMenuItem(addTemplate);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);

		setupStr = application.getResourceString("SETTINGS_LABEL");

		// The title includes the template name. ReloadTemplatesAction updates it.
		settingsMenu = new JMenu(setupStr + " " + bookTemplateName);
		settingsMenu.setBackground(confBgColor);
		settingsMenu.setForeground(confFgColor);
		settingsMenu.setFont(df);

		String confBookString = application.getResourceString("FONT_AND_COLOR_LABEL") + "/"
				+ application.getResourceString("OPTIONS_LABEL")
				+ " " + application.getResourceString("BOOK_LABEL");

		// Each configuration action keeps its own copy of the template name, which
		// ReloadTemplatesAction and reloadGraphics update.
		confBookAction = new ConfBookAction(confBookString, bookTemplateName,
				application);

		JMenuItem configuraItem = new JMenuItem(confBookAction);
		configuraItem.setBackground(confBgColor);
		configuraItem.setForeground(confFgColor);
		configuraItem.setFont(df);
		settingsMenu.add(configuraItem);

		confContractString = application.getResourceString("FONT_AND_COLOR_LABEL")
				 + "/" + application.getResourceString("OPTIONS_LABEL")
				 + " " + application.getResourceString("TIME_SALES_LABEL");

		confContractAction = new ConfContractAction(confContractString,
				bookTemplateName, application);

		JMenuItem configuraItem2 = new JMenuItem(confContractAction);
		configuraItem2.setBackground(confBgColor);
		configuraItem2.setForeground(confFgColor);
		configuraItem2.setFont(df);
		settingsMenu.add(configuraItem2);

		bookPopup.add(settingsMenu);

		bookPopup.add(new MySeparator(confBgColor));
		// child action
		if (childAction != null) {
			menuItem = new JMenuItem(childAction);
			menuItem.setBackground(confBgColor);
			menuItem.setForeground(confFgColor);
			menuItem.setFont(df);
			bookPopup.add(menuItem);
			bookPopup.add(new MySeparator(confBgColor));
		}

		// The copy actions receive the popup so they can reach the table that invoked it.
		ActionTemplate action = new CopyLinkAction(bookPopup);
		menuItem = new JMenuItem(action);
		keyStroke = action.getKeyStroke();
		if (keyStroke != null)
			menuItem.setAccelerator(keyStroke);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);
		action = new CopyTextAction(bookPopup, application);
		menuItem = new JMenuItem(action);
		keyStroke = action.getKeyStroke();
		if (keyStroke != null)
			menuItem.setAccelerator(keyStroke);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);
		bookPopup.add(new MySeparator(confBgColor));
		menuItem = new JMenuItem(closeAction);
		keyStroke = closeAction.getKeyStroke();
		if (keyStroke != null)
			menuItem.setAccelerator(keyStroke);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);
	}

	/**
	 * Creates the "Extract" submenu.
	 * 
	 * @return JMenu
	 */
	protected JMenu createSubMenu() {
		// Submenu order: time & sales, order entry, vertical matrix, live orders, all ticks (only
		// when getDisableIsg is false), tick by tick, chart.
		JMenu menu = new JMenu(application.getResourceString("EXTRACT_LABEL"));
		menu.setBackground(confBgColor);
		menu.setForeground(confFgColor);
		menu.setFont(df);

		JMenuItem menuItem = new JMenuItem(contractAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		menu.add(menuItem);

		menuItem = new JMenuItem(detachOrderEntry);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		menu.add(menuItem);

		menuItem = new JMenuItem(openVerticalMatrixAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		menu.add(menuItem);

		menuItem = new JMenuItem(bookToLiveOrders);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		menu.add(menuItem);

		// STOCK
		if (!application.getDisableIsg()) {
			menuItem = new JMenuItem(allTicksAction);
			menuItem.setBackground(confBgColor);
			menuItem.setForeground(confFgColor);
			menuItem.setFont(df);
			menu.add(menuItem);
		}

		menuItem = new JMenuItem(tickByTickAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		menu.add(menuItem);

		menuItem = new JMenuItem(iwChartAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		menu.add(menuItem);

		return menu;
	}

	/**
	 * This function set the lister that works with the data belonging to the
	 * instrument to display.
	 * 
	 * @param instrumentId
	 *            the instrument to display
	 */
	public void refresh(String instrumentId) {
		// A non-null id switches the book to that instrument. Null resets it to an empty book.
		if (instrumentId != null) {
			// refresh
			setEnabled(false);
			// Highlighting is paused while the data sources change. A switch resumes it at the
			// end, and a reset leaves it off.
			bookDataChangeHighlighter.stop();
			upperBookDataChangeHighlighter.stop();

			frameListener.update(null);

			// unsubscribe
			if (stockInstrumentId != null) {
				// The previous instrument is unsubscribed on its own thread. The thread captures a
				// copy of the old id because stockInstrumentId is overwritten just below.
				String instrId = new String(stockInstrumentId);
				Runnable unsubscribeRun = new Runnable() {
					public void run() {
						// Type 5 never subscribes to stock info or orders, so it only leaves the
						// book manager.
						if (bookType != 5){
							application.getStockInfoManager().unsubscribe(
									instrId, tUpperBookDataSource);
							application.getStockInfoManager().unsubscribe(
									instrId, frameListener);
							application.getOrderManager()
									.removeListner(orderListners);
						}
						application.getBookManager().unsubscribe(instrId,
								bookUpdateListener);
					}
				};
				new Thread(unsubscribeRun).start();
			}

			// set data included anag
			stockInstrumentId = instrumentId;
			stockInfoData = application.getStockAnagManager()
					.getStocksFromInstrumentIds(new String[] { instrumentId });
			// Type 5 reads its master row from the forex manager.
			if (bookType != 5)
				anag = application.getStockAnagManager()
						.getRowAnagFromInstrumentId(stockInstrumentId);
			else
				anag = application.getForexAnagManager()
						.getRowAnagFromInstrumentId(instrumentId);

			// The symbol is field 1 of the first instrument row. A null symbol keeps the previous
			// one.
			if (stockInfoData != null) {
				String symbol = (String) stockInfoData
						.getRowData(0)
						.getFieldValue(1);
				if (symbol != null)
					stockSymbol = symbol;
			} else {
				stockInfoData = null;
				stockSymbol = null;
			}

			tUpperBookDataSource.setData(stockInfoData);

			// price format
			DecimalFormat df = null;
			// Forex prices use a fixed 5-digit minimum format. Other types take the format from
			// the instrument row.
			if (bookType != 5)
				df = application.getDecimalMinDigitFormat(anag);
			else
				df = application.getDecimalMin5digitFormat();

			upperBookRender.setDecimalMinDigitFormat(df);
			bidAskRender.setDecimalMinDigitFormat(df);

			if (stockInfoData != null) {
				// update & subscribe
				String isid = instrumentId;
				// Local copies, so the thread works with this call's values even if another
				// refresh changes the fields.
				String symb = stockSymbol;

				Runnable runnable = new Runnable() {
					public void run() {
						// Stock info is subscribed and its first snapshot pushed into the upper
						// table and frameListener before the book subscription starts.
						if (bookType != 5) {
							ArrayData prices = application.getStockInfoManager()
									.subscribeAndGet(isid, tUpperBookDataSource);
							tUpperBookDataSource.update(prices, 0);
							frameListener.update(prices, 0);
						}
						application.getBookManager().subscribe(isid,
								bookUpdateListener);
						// get orders
						if (symb != null && bookType != 5) {
							// Orders are searched by symbol. ordersData is replaced, the price
							// index rebuilt, and then the listener subscribed with the same
							// filter. On failure, ordersData becomes null and the index is
							// cleared.
							OrdersFilterData filter = new OrdersFilterData(
									symb, null, null, null);
							try {
								TableDataI orders = application
										.getOrderManager().search(filter);
								ordersData = (UpdatableTableData) orders;
								orderListners.createHashtables();
								application.getOrderManager().subscribeOrders(
										orderListners, filter);
								if (orders != null) {
									tBook.setForeground(bookFGColor);
								}

							} catch (Exception e) {
								e.printStackTrace();
								ordersData = null;
								orderListners.createHashtables();
							}
						}
						// The title is set again here because field 47 of the instrument row is
						// only filled after the snapshot.
						if (ownerFrame instanceof JInternalFrame) {
							((JInternalFrame) ownerFrame)
									.setTitle(getTitle());
						} else {
							((JFrame) ownerFrame)
									.setTitle(getTitle());
						}
					}
				};

				// The placeholder rows are shown at once, and the book subscription fills them.
				tBookDataSource.setData(emptyBook);
				new Thread(runnable).start();
			}

			// Highlighting restarts and the panel is enabled before the background thread
			// finishes.
			bookDataChangeHighlighter.start();
			upperBookDataChangeHighlighter.start();
			setEnabled(true);
		}

		else { // reset
			bookDataChangeHighlighter.stop();
			upperBookDataChangeHighlighter.stop();

			stockInstrumentId = null;
			// Same placeholder layout as in the constructor.
			ArrayData[] emptyData = new ArrayData[rowsNum];
			for (int i = 0; i < emptyData.length; i++) {
				emptyData[i] = new ArrayData(3, new Object[] { null,
						new Long(i + 1), null, null, null, null, null, null,
						new Long(i + 1), new Long(i + 1) });
			}

			bookData = new UpdatableTableData(3, emptyData);
		}

		// The title follows the new state. It is "BOOK" while no master row is loaded.
		if (ownerFrame instanceof JInternalFrame) {
			((JInternalFrame) ownerFrame).setTitle(getTitle());
		} else {
			((JFrame) ownerFrame).setTitle(getTitle());
		}
	}

	/**
	 * Downloads the trading data of the instrument, then opens the small
	 * order entry window on the price of the selected cell
	 * 
	 * @param table
	 * @param isBook
	 *            true if the table is the book, false for the upper book
	 */
	protected void actionOpenSmallWindow(JTable table, final boolean isBook) {
		// doBefore records the selected cell and sets the wait cursor. doInBackground fetches
		// trading data for non-forex books. doAfter opens the window with the accounts from that
		// data.
		InternalWindowSwingWorker<StockTrading, Object> worker = new InternalWindowSwingWorker<StockTrading, Object>() {

			TableDataI dataSource;
			int col;
			int row;

			protected void doBefore() {
				ExternalBook.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				col = table.getSelectedColumn();
				row = table.getSelectedRow();
			}

			protected StockTrading doInBackground() throws Exception {
				StockTrading stockTrading = null;

				// Trading data is fetched when a row is selected, or when the selected column is 0
				// or 5 with no row.
				if (row >= 0 || col == 0 || col == 5) {
					dataSource = ((TableDataSource) table.getModel())
							.getDataSource();
					if (dataSource != null && stockInstrumentId != null) {
						if (bookType != 5)
							stockTrading = application
									.getOrderEntryManager().getStockTrading(
											stockInstrumentId);
					}
				}
				return stockTrading;
			}

			protected void doAfter() {
				try {
					StockTrading stockTrading = get();
					if (stockTrading != null) {
						// The window opens only when the book sits in an internal frame, because
						// that frame becomes its parent argument.
						if (ownerFrame instanceof JInternalFrame) {
							// Columns 0 to 2 give sign "-" and the others give "+". The price
							// comes from that side of the selected row, or of the instrument row
							// for the upper table.
							String sign = col <= 2 ? "-" : "+";

							Number price = null;
							// Default quantity from the user setup for this instrument. A missing
							// or negative value becomes 0 below.
							Number quantity = application.getUserSetup()
									.getDefultQuantityFromAnag(anag);

							if (col <= 2) {
								if (isBook) {
									price = (Number) dataSource.getRowData(
											row).getFieldValue(3);
								} else {
									price = (Number) getStockFieldValue(34);
								}
							} else {
								if (isBook) {
									price = (Number) dataSource.getRowData(
											row).getFieldValue(6);
								} else {
									price = (Number) getStockFieldValue(37);
								}
							}

							double pzo = price == null ? 0 : price
									.doubleValue();
							long qty = (quantity != null && quantity
									.intValue() >= 0 ? quantity.longValue()
									: 0l);

							Point point = ownerFrame.getLocation();
							// Places the 172-pixel window right of the book, or 172 pixels left of
							// the owner when it would cross the frame's edge. Example: owner x
							// 600, book width 300, frame width 1000: 1072 > 1000, so x becomes
							// 428.
							if (point.x + ExternalBook.this.getWidth() + 172 > application
									.getExternalFrame().getWidth())
								point.x -= 172;
							else
								point.x += ExternalBook.this.getWidth();
							DetachInternalWindowAction detachAction = new DetachInternalWindowAction(
									"addOrder",
									application,
									SmallOrderEntryWindow.class,
									new Class[] { Application.class,
											String.class, String.class,
											Double.TYPE, Long.TYPE,
											String.class, String[].class,
											DataI.class, Boolean.TYPE,
											JInternalFrame.class });

							detachAction.setConstructorParameters(new Object[] {
									application,
									stockInstrumentId,
									sign,
									pzo,
									qty, // quantity
									null,
									stockTrading.getAccounts(),
									null,
									new Boolean(false),
									(JInternalFrame) ownerFrame });

							// Each row lower in the book moves the window down by 20 pixels.
							detachAction.setPoint(new Point(point.x,
									point.y + 20 * row));

							detachAction.actionPerformed(null);

						}
					}
				} catch (InterruptedException e) {
					LoggingService.getDefaultLogger().logError(this, e);
				} catch (ExecutionException e) {
					LoggingService.getDefaultLogger().logError(this, e);
				} finally {
					// The cursor is restored whether the window opened, nothing was found, or the
					// task failed.
					ExternalBook.this.setCursor(Cursor.getDefaultCursor());
				}
			}
		};
		worker.executeEhanced();
	}

	/**
	 * Called when calculation of the title components has to be started.
	 * 
	 * @return String title string
	 */
	public String getTitle() {
		// Without a master row the title is "BOOK". Example: type 0 in an internal frame with
		// field 47 equal to 0 gives "Book *" followed by field 6.
		if (anag != null) {
			if (bookType != 5) {
				if (tUpperBookDataSource != null
						&& tUpperBookDataSource.getDataSource() != null)
					rKey = (Number) tUpperBookDataSource.getDataSource()
							.getRowDataField(0, 47);
				String name = null;
				if (rKey != null && rKey.doubleValue() == 0) {
					name = "*"
							+ (String) anag
									.getFieldValue(6);
				} else
					name = (String) anag
							.getFieldValue(6);
				// External frames show only the name. Internal frames prefix it by type, using
				// "Book Orders " for any type other than 0 and 1.
				if (ownerFrame instanceof JInternalFrame) {
					if (bookType == 0)
						return "Book " + name;
					else if (bookType == 1)
						return "Book 20 " + name;
					return "Book Orders " + name;
				} else
					return name;
			} else {
				String name = (String) anag
						.getFieldValue(8);
				return "Book Forex " + name;
			}
		} else
			return "BOOK";
	}

	/**
	 * Searches the modifiable orders (PND or ACM) with the given sign on the
	 * price of the given book cell
	 * 
	 * @param col
	 * @param row
	 * @param sign
	 * @return Vector of orders, or Integer 0 if there are none
	 */
	protected Object getModifyOrder(int col, int row, String sign) {
		// Takes the price from the bid or ask side of the row. Orders match when field 9 equals
		// that price, field 3 equals the sign (ignoring case and padding) and the status is "PND"
		// or "ACM".
		TableDataI dataSource = ((TableDataSource) tBook.getModel())
				.getDataSource();

		if (dataSource != null && stockInstrumentId != null) {
			Double price = null;

			// Model column 2 or lower is the bid side.
			if (col <= 2) {
				price = (Double) dataSource.getRowData(row).getFieldValue(3);
			} else {
				price = (Double) dataSource.getRowData(row).getFieldValue(6);
			}

			// cerca tra gli ordini quelli sullo stesso prezzo
			Vector orders = new Vector();
		
			// A null ordersData gives no matches, so the result is Integer 0.
			for (int i = 0; ordersData != null && (i < ordersData.getRowCount()); i++) {
				DataI data = ordersData.getRowData(i);
				Number prc = (Number) data
						.getFieldValue(9);

				// BigDecimal prices become Double because Double.equals only matches another
				// Double. A BigDecimal 10.5 would never equal a Double 10.5.
				if (prc instanceof BigDecimal) {
					prc = new Double(prc.doubleValue());
				}

				if (prc != null && prc.equals(price))
					orders.addElement(data);
			}

			if (orders.size() != 0) {
				// gli ordini vengono considerati solo se in ACM o PND

				DataI temp = null;
				Vector<DataI> ordersVector = new Vector<DataI>();
				String status = null;
				for (int i = 0; i < orders.size(); i++) {
					temp = (DataI) orders.elementAt(i);
					status = (String) temp
							.getFieldValue(15);
					String sign1 = (String) temp
					.getFieldValue(3);
					if (status != null)
						if (sign.equalsIgnoreCase(sign1.trim()))
							if (status.equals("PND") || status.equals("ACM"))
								ordersVector.add(temp);
				}

				// The mouse listener tells the two results apart with instanceof.
				if (ordersVector.size() == 0)
					return new Integer(0);
				else
					return ordersVector;
			} else {
				if (price != null)
					return new Integer(0);
				else
					return new Integer(0);
			}
		} else
			return new Integer(0);
	}


	/**
	 * Modifies the order on the price of the given book cell, or warns if
	 * there is none or more than one
	 * 
	 * @param col
	 * @param row
	 */
	protected void checkModifyOrder(int col, int row) {
		// One order at the cell's price goes straight to modifyOrder. Several orders are filtered
		// to live ones without a pending cancellation. A single survivor is modified, and
		// otherwise a warning or the list of orders is shown.
		TableDataI dataSource = ((TableDataSource) tBook.getModel())
				.getDataSource();

		if (dataSource != null && stockInstrumentId != null) {
			String sign = (col <= 2 ? "+" : "-");
			Double price = null;

			if (col <= 2) {
				price = (Double) dataSource.getRowData(row).getFieldValue(3);
			} else {
				price = (Double) dataSource.getRowData(row).getFieldValue(6);
			}

			// cerca tra gli ordini quelli sullo stesso prezzo
			Vector orders = new Vector();

			for (int i = 0; ordersData != null && (i < ordersData.getRowCount()); i++) {
				DataI data = ordersData.getRowData(i);
				Number prc = (Number) data
						.getFieldValue(9);

				if (prc instanceof BigDecimal) {
					prc = new Double(prc.doubleValue());
				}

				if (prc != null && prc.equals(price))
					orders.addElement(data);
			}

			if (orders.size() != 0) {
				String text = null;
				// A single match skips the status filter here, because modifyOrder checks status
				// and cancellation itself.
				if (orders.size() == 1) {
					modifyOrder((DataI) orders.elementAt(0));
				} else {
					StringBuffer ordersBuffer = new StringBuffer();
					String status = null;
					int count = 0;
					int j = -1;

					DataI order;
					DataI temp = null;
					for (int i = 0; i < orders.size(); i++) {
						temp = (DataI) orders.elementAt(i);
						status = (String) temp
								.getFieldValue(15);
						// considera solo gli ordini in ACM o PND
						if (status != null)
							if (status.equals("PND") || status.equals("ACM")) {
								String cancelStatus = (String) temp
										.getFieldValue(16);
								// A cancellation status of null, "NOR" or "REJ" counts as
								// modifiable. j remembers the last such order.
								if (cancelStatus == null
										|| cancelStatus.equals("NOR")
										|| cancelStatus.equals("REJ")) {

									order = (DataI) orders.elementAt(i);
									Object pzo = order
											.getFieldValue(9);

									String qtaStr = application.getResourceString("LOWER_QTA_LABEL");
									String prcStr = application.getResourceString("LOWER_PZO_LABEL");
									String ecoStr = application.getResourceString("ECO");
									String orderText = ""
											+ order
													.getFieldValue(1)
											+ " ("
											+ qtaStr
											+ "="
											+ order
													.getFieldValue(11)
											+ " "
											+ prcStr
											+ "="
											+ ((pzo == null) ? ecoStr : pzo)
											+ "), ";
									ordersBuffer.append(orderText);

									count++;
									j = i;
								}
							}
					}

					// Example: three orders at the price, one "PND" without cancellation, one
					// "ACM" with "NOR" and one "ACM" with "ACC". count is 2, so the list of two is
					// shown.
					if (count == 0)
						application.showMessageDialog(application.getResourceString("MODIFY0_WARANING"), "INFO");
					else if (count == 1) // se rimane un solo ordine lo mette
											// in modifica
						modifyOrder((DataI) orders.elementAt(j));
					else {
						// The last character of the buffer is dropped before the list is placed in
						// the message.
						String ordersStr = ordersBuffer.toString();

						text = application.getResourceStringParameter("MODIFY1_WARANING", 
								ordersStr.substring(0,ordersStr.length() - 1));

						application.showMessageDialog(text,"INFO", new Dimension(240, 90));
					}
				}
			} else {
				// Empty cells (null price) are ignored silently.
				if (price != null)
					application.showMessageDialog(application
							.getResourceString("MODIFY2_WARANING"), "INFO");
			}
		}
	}

	/**
	 * @param order
	 */
	protected void modifyOrder(DataI order) {
		// Without a new price, modifyOrder opens the modify window instead of sending a request.
		modifyOrder(order, null);
	}

	/**
	 * Activate modify order walking through orderentry manager
	 * 
	 * @param order
	 * @param newPrice
	 */
	protected void modifyOrder(DataI order, Double newPrice) {

		boolean modMkt = false;

		if (order != null) {
			// Server time and the last round trip are taken at the start and passed to the
			// managers with the request.
			Long click_time = application.getPerfomanceManager()
					.getServerTime();
			Long rt = application.getPerfomanceManager().getLastRoundTrip();
			String status = (String) order
					.getFieldValue(15);
			// Field 38 equal to "1" marks a marketable order. This changes how quantity is counted
			// and which manager call is used.
			String flag = (String) order.getFieldValue(38);
			if (flag != null && flag.equals("1")) // ordine marketable
				modMkt = true;
			else
				modMkt = false;
			// Only "PND" or "ACM" orders can be modified. Any other status gets the restriction
			// warning.
			if (status != null
					&& (status.equals("PND") || status.equals("ACM"))) {
				String cancelStatus = (String) order
						.getFieldValue(16);
				if (cancelStatus == null || cancelStatus.equals("NOR")
										 || cancelStatus.equals("REJ")) {
	
					Number orderPrice = (Number) order
							.getFieldValue(9);
					String priceParam = (String) order
							.getFieldValue(19);
					// Orders with price parameter "ECO" or without a price cannot be moved to a
					// price, so only a warning is shown.
					if ((priceParam != null && priceParam.equals("ECO"))
							|| (orderPrice == null)) {
						application.showMessageDialog(application.getResourceString("BEST_MODIFY_WARNING"),
												      null, new Dimension(200, 90));
					} else {
						// Without a new price, the modify window opens only under an internal
						// frame. With an external frame and no new price, nothing happens.
						if (newPrice == null  && ownerFrame instanceof JInternalFrame) { // se non è impostato nessun nuovo prezzo apre la finestra di modifica
	
							Point p2 = getLocation();
							if (p2.x + getWidth() + 172 > application.getExternalFrame()
									.getWidth())
								p2.x -= 172;
							else
								p2.x += getWidth();
	
							Number price = (newPrice == null ? (Number) order
									.getFieldValue(9)
									: newPrice);
							Number orderQty = (Number) order
									.getFieldValue(11);
	
							Number exeQty = (Number) order
									.getFieldValue(12);
	
							// Example: 1000 ordered and 300 executed opens with 700 when not
							// marketable, and with 1000 when marketable.
							long quantity = 0;
							if (orderQty != null) {
								if (exeQty != null && !modMkt)
									// per gli ordini non marketable conta il
									// residuo
									quantity = orderQty.longValue()
											- exeQty.longValue();
								else
									quantity = orderQty.longValue();
							}
	
							DetachInternalWindowAction detachAction = new DetachInternalWindowAction(
									"modify",
									application,
									SmallOrderEntryWindow.class,
									new Class[] { Application.class,
											String.class, String.class,
											Double.TYPE, Long.TYPE,
											String.class, String[].class,
											DataI.class, Boolean.TYPE,
											JInternalFrame.class });
	
							// Follows the class list above: instrument from field 4, sign from
							// field 3, price, quantity, account from field 24, no accounts array,
							// the order itself, the marketable flag and the parent frame.
							detachAction.setConstructorParameters(new Object[] {
									application,
									(String) order
											.getFieldValue(4),
									(String) order
											.getFieldValue(3),
									price == null ? 0d : price.doubleValue(),
									quantity,
									(String) order
											.getFieldValue(24),
									null, order, new Boolean(modMkt), (JInternalFrame) ownerFrame });
	
							detachAction.setPoint(new Point(p2.x, p2.y + 20));
	
							detachAction.actionPerformed(null);
						} else if (newPrice != null) {
							// Field 13 may hold a Date or a millisecond count. Numbers are turned
							// into a Date below.
							Object time = order
									.getFieldValue(13);
							Number trPrice = (Number) order
									.getFieldValue(21);
							String account = (String) order
									.getFieldValue(24);
	
							// The "DERVT_TR" account is sent as "USUAL_TR".
							if (account.equals("DERVT_TR"))
								account = "USUAL_TR";
	
							Number qta = (Number) order
									.getFieldValue(11);
							// per gli ordini marketable la qta modificabile è
							// quella totale, per gli altri in PND è la
							// differenza tra totale ed eseguito
							if( !modMkt && status.equals("PND")){
								Number exeQta = (Number) order
								.getFieldValue(12);
								if(exeQta != null && qta != null)
									qta = new Long( qta.longValue()-exeQta.longValue());
							}
							
							// A zero or missing quantity sends nothing. Example: a "PND" order of
							// 500 with 500 executed gives 0.
							if (qta != null && qta.longValue() != 0) {
								OrderEntryVerify verifyOrder = new OrderEntryVerify(
										stockInstrumentId,
										(String) order
												.getFieldValue(3),
										qta.longValue(),
										newPrice.doubleValue(),
										time == null ? null
												: (time instanceof Number ? new Date(
														((Number) time)
																.longValue())
														: (Date) time),
										(String) order
												.getFieldValue(18),
										(String) order
												.getFieldValue(19),
										(String) order
												.getFieldValue(20),
										null, 0l,
										trPrice == null ? 0d : trPrice
												.doubleValue(),
										(String) order
												.getFieldValue(22),
										account, "SMALL");
	
								// note dell'ordine
								verifyOrder.setNote((String) order
										.getFieldValue(39));
	
								// Marketable orders go through modMktOrder with the new price and
								// quantity. Others go through modifyOrder.
								if (flag != null && flag.equals("1")) {
									application
											.getOrderEntryManager().modMktOrder(
													verifyOrder,
													(Number) order
															.getFieldValue(0),
													newPrice,
													qta,
													null,
													application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId),
													click_time,
													rt);
								} else {
									application
											.getOrderEntryManager()
											.modifyOrder(
													verifyOrder,
													(Number) order
															.getFieldValue(0),
													null,
													application
															.getStockAnagManager()
															.getRowAnagFromInstrumentId(
																	stockInstrumentId),
													click_time, rt);
								}
							}
						}
					}
	
				} else {
					// ordine con cancellazione in corso
					Object pzo = order.getFieldValue(9);
					String qtaStr = application.getResourceString("LOWER_QTA_LABEL");
					String prcStr = application.getResourceString("LOWER_PZO_LABEL");
					String ecoStr = application.getResourceString("ECO");
					// Describes the order as its number, quantity and price, or the ECO label when
					// the price is missing. The price is formatted with 4 decimals.
					String str = "" + order.getFieldValue(1) + " (" + qtaStr
							+ "=" + order.getFieldValue(11) + " " + prcStr + "="
							+ ((pzo == null) ? ecoStr : application.getDecimal4digitFormat().format(pzo))
							+ "), ";
					application.showMessageDialog(application.getResourceStringParameter("MODIFY3_WARANING", str),
												  null, new Dimension(240, 90));
				}
			} else
				application.showMessageDialog(application.getResourceString("MODIFY_RESTRICT_WARNING"),
											  null, new Dimension(200, 90));
			
		}
	}

	/**
	 * Return the level number of the Bid price at row row
	 * 
	 * @param row
	 *            is the row under analisys
	 * @return int bid level
	 */
	public int getOrderBookBidLevelForeground(int row) {
		// Field 8 holds the bid level, and a null falls back to the row index. Example:
		// placeholder row 2 holds 3, so 3 is returned.
		Number level = (Number) tBookDataSource.getDataSource().getRowDataField(
				row, 8);
		return level != null ? level.intValue() : row;
	}

	/**
	 * Return the level number of the Ask price at row row
	 * 
	 * @param row
	 *            is the row under analisys
	 * @return int ask level
	 */
	public int getOrderBookAskLevelForeground(int row) {
		// Same as the bid version, using field 9 for the ask level.
		Number level = (Number) tBookDataSource.getDataSource().getRowDataField(
				row, 9);
		return level != null ? level.intValue() : row;
	}

	// ricalcola i livelli di prezzo del book a ordini
	private TableDataI calulateLevels(ArrayTableData data) {
		// Counts levels walking down the rows. A bid lower than the previous row's bid, or an ask
		// higher than the previous ask, starts a new level. Example: bids 10.50, 10.50, 10.45 give
		// 1, 1, 2, and asks 10.55, 10.60, 10.60 give 1, 2, 2.
		TableDataI sourceData = tBookDataSource.getDataSource();

		Number pBidPrice = null;
		Number pAskPrice = null;
		int pBidL = 1;
		int pAskL = 1;
		for (int i = 0; i < data.getRowCount(); i++) {
			Number bidPrice = (Number) data
					.getRowDataField(
							i,
							3);
			// A partial update may lack a price. In that case the current dataset's price for the
			// same row is used.
			if (bidPrice == null && sourceData != null) {
				bidPrice = (Number) sourceData.getRowDataField(i,
						3);
			}
			Number askPrice = (Number) data
					.getRowDataField(
							i,
							6);
			if (askPrice == null && sourceData != null) {
				askPrice = (Number) sourceData.getRowDataField(i,
						6);
			}

			// The first row always stays at level 1.
			if (i != 0) {
				if (bidPrice != null && pBidPrice != null
						&& bidPrice.doubleValue() < pBidPrice.doubleValue()) {
					pBidL++;
				}
				if (askPrice != null && pAskPrice != null
						&& askPrice.doubleValue() > pAskPrice.doubleValue()) {
					pAskL++;
				}
			}

			Number bidLevel = (Number) data
					.getRowDataField(
							i,
							8);
			Number askLevel = (Number) data
					.getRowDataField(
							i,
							9);

			// Fields 8 and 9 take the old values of fields 4 and 7 before those are overwritten
			// below. A stored -1 is kept, and the border methods read -1 as their marker.
			if (bidLevel != null && bidLevel.intValue() != -1) {
				// copia il livello precedente
				data
						.setRowDataField(
								i,
								8,
								(Number) data
										.getRowDataField(
												i,
												4));
			}
			if (askLevel != null && askLevel.intValue() != -1) {
				// copia il livello precedente
				data
						.setRowDataField(
								i,
								9,
								(Number) data
										.getRowDataField(
												i,
												7));
			}

			// New levels are stored as Long in fields 4 and 7.
			data.setRowDataField(i,
					4,
					new Long(pBidL));
			data.setRowDataField(i,
					7,
					new Long(pAskL));
			// The prices carried to the next row include ones taken from the current dataset.
			pBidPrice = bidPrice;
			pAskPrice = askPrice;

		}
		return data;
	}

	/**
	 * Return the symbol and color of the bid price using Orders database
	 * against the price passed
	 * 
	 * @param price
	 * @return Object array with color highlight and symbolic quantity
	 */
	public Object[] getBidPriceForeground(Object price, int rowNum) {
		// Types other than 2 use the shared lookup. Type 2 marks a bid price only when the summed
		// residual quantity of "C" orders there equals the book quantity in column 2 of that row.
		if (bookType != 2) {
			return getPriceForeground(price);
		} else {
			Object[] values = new Object[2];
			if (price != null) {
				try {
					Vector<Object> v = priceToMktOrder.get(price);
					if (v != null && v.size() != 0) {
						int qta = 0;
						DataI o;
						boolean found = false;
						// Example: residuals of 300 then 200 at a price whose book quantity is
						// 500. After 300 there is no match, after 500 the cell gets red and "500",
						// and the loop stops.
						for (int i = 0; !found && i < v.size(); i++) {
							int row = ordersData.getRowNum(
									orderListners.ordersDataFormat, v.get(i));
							if (row >= 0) {
								o = ordersData.getRowData(row);
								String sign = (String) o
										.getFieldValue(3);
								if (sign != null && sign.equals("C")) {
									Number q = (Number) o
											.getFieldValue(11);
									Number qe = (Number) o
											.getFieldValue(12);
									if (q != null) {
										qta += (q.intValue() - (qe != null ? qe
												.intValue()
												: 0));
									}
									if (bookData != null) {
										Number bookQta = (Number) bookData
												.getRowDataField(
														rowNum,
														2);
										if (bookQta != null
												&& qta == bookQta.intValue()) {
											values[0] = red;
											values[1] = "" + qta;
											found = true;
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returns an empty array when nothing matched, and null for a null price.
				return values;

			} else
				return null;
		}
	}

	/**
	 * Return the symbol and color of the ask price using Orders database
	 * against the price passed
	 * 
	 * @param price
	 * @return Object array with color highlight and symbolic quantity
	 */
	public Object[] getAskPriceForeground(Object price, int rowNum) {
		// Mirror of the bid version, for "V" orders and book column 5.
		if (bookType != 2) {
			return getPriceForeground(price);
		} else {
			Object[] values = new Object[2];
			if (price != null) {
				try {
					Vector<Object> v = priceToMktOrder.get(price);
					if (v != null && v.size() != 0) {
						int qta = 0;
						DataI o;
						boolean found = false;
						for (int i = 0; !found && i < v.size(); i++) {
							int row = ordersData.getRowNum(
									orderListners.ordersDataFormat, v.get(i));
							if (row >= 0) {
								o = ordersData.getRowData(row);
								String sign = (String) o
										.getFieldValue(3);
								if (sign != null && sign.equals("V")) {
									Number q = (Number) o
											.getFieldValue(11);
									Number qe = (Number) o
											.getFieldValue(12);
									if (q != null) {
										qta += (q.intValue() - (qe != null ? qe
												.intValue()
												: 0));
									}

									if (bookData != null) {
										Number bookQta = (Number) bookData
												.getRowDataField(
														rowNum,
														5);
										if (bookQta != null
												&& qta == bookQta.intValue()) {
											values[0] = red;
											values[1] = "" + qta;
											found = true;
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return values;

			} else
				return null;
		}
	}

	/**
	 * Return the symbol and color of the price using Orders database against
	 * the price passed
	 * 
	 * @param price
	 * @return Object array with color highlight and symbolic quantity
	 */
	public Object[] getPriceForeground(Object price) {
		// Sums the residual quantity (ordered minus executed) of every order id indexed at the
		// price that is still found in ordersData. The color comes from the first such order.
		Object[] values = new Object[2];
		if (price != null) {
			try {
				Vector<Object> v = priceToMktOrder.get(price);
				if (v != null && v.size() != 0) {
					int qta = 0;
					DataI o;
					for (int i = 0; i < v.size(); i++) {
						int row = ordersData.getRowNum(
								orderListners.ordersDataFormat, v.get(i));
						if (row >= 0) {
							o = ordersData.getRowData(row);
							String sign = (String) o
									.getFieldValue(3);
							Number q = (Number) o
									.getFieldValue(11);
							Number qe = (Number) o
									.getFieldValue(12);

							if (q != null) {
								qta += (q.intValue() - (qe != null ? qe
										.intValue() : 0));
							}

							// "C" orders give red and others green. With pexOrdersFlag and some
							// execution, or with liveOrdersFlag, the book's own foreground is used
							// instead.
							if (values[0] == null && sign.equals("C")) {
								values[0] = (pexOrdersFlag
										&& qe != null && qe.intValue() > 0)
										|| liveOrdersFlag ? bookFGColor : red;
							} else if (values[0] == null) {
								values[0] = (pexOrdersFlag
										&& qe != null && qe.intValue() > 0)
										|| liveOrdersFlag ? bookFGColor : green;
							}
						}
					}
					// Quantity text is set only when a color was set and the sum is not zero.
					// Example: 1000 ordered with 400 executed gives "600".
					if (values[0] != null && qta != 0) {
						values[1] = "" + qta;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return values;

		} else
			return values;
	}

	/**
	 * Return the symbol and color of the background using Orders database
	 * against the price passed
	 * 
	 * @param price
	 * @return Object array with color highlight and symbolic quantity
	 */
	public Object[] getPriceBackground(Object price) {

		// Same lookup as getPriceForeground, but returns a fill color. A null price gives null.
		Object[] values = new Object[2];
		if (price != null) {
			try {
				Vector<Object> v = priceToMktOrder.get(price);
				if (v != null && v.size() != 0) {
					int qta = 0;
					DataI o;
					for (int i = 0; i < v.size(); i++) {
						int row = ordersData.getRowNum(
								orderListners.ordersDataFormat, v.get(i));
						if (row >= 0) {
							o = ordersData.getRowData(row);
							String sign = (String) o
									.getFieldValue(3);
							Number q = (Number) o
									.getFieldValue(11);
							Number qe = (Number) o
									.getFieldValue(12);
							if (q != null) {
								qta += (q.intValue() - (qe != null ? qe
										.intValue() : 0));
							}
							// A partly executed order with pexOrdersFlag gives pexOrdColor.
							// Otherwise liveOrdersFlag picks redBg or greenBg by side, and
							// liveOrdColor is used when that flag is off.
							if (values[0] == null && sign.equals("C")) {
								if (pexOrdersFlag
										&& qe != null && qe.intValue() > 0)
									values[0] = pexOrdColor;
								else
									values[0] = liveOrdersFlag ? redBg
											: liveOrdColor;
							} else if (values[0] == null) {
								if (pexOrdersFlag
										&& qe != null && qe.intValue() > 0)
									values[0] = pexOrdColor;
								else
									values[0] = liveOrdersFlag ? greenBg
											: liveOrdColor;
							}
						}
					}
					if (values[0] != null && qta != 0) {
						values[1] = "" + qta;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return values;
		} else
			return null;
	}

	/**
	 * Delete the orders on the pressed price
	 * 
	 * @param col
	 * @param row
	 */
	public void deleteOrdersOnPrice(int col, int row) {
		// Works on a model column and row. The price is read from the bid or ask side as in
		// getModifyOrder.
		if (row >= 0 || col == 0 || col == 5) {
			TableDataI dataSource = ((TableDataSource) tBook.getModel())
					.getDataSource();

			if (dataSource != null && stockInstrumentId != null) {
				String sign = (col <= 2 ? "+" : "-");
				Double price = null;

				if (col <= 2) {
					price = (Double) dataSource.getRowData(row).getFieldValue(3);
				} else {
					price = (Double) dataSource.getRowData(row).getFieldValue(6);
				}

				// cerca tra gli ordini quelli sullo stesso prezzo
				Vector ordersId = new Vector();
				Vector ordersNum = new Vector();

				// An order qualifies when its price equals the cell's (with BigDecimal turned into
				// Double for equals), field 14 is 1 and the status is not "WAI".
				for (int i = 0; ordersData != null && (i < ordersData.getRowCount()); i++) {
					DataI data = ordersData.getRowData(i);
					Number prc = (Number) data
							.getFieldValue(9);
					Number allowCancel = (Number) data
							.getFieldValue(14);
					String status = (String) data
							.getFieldValue(15);

					if (prc instanceof BigDecimal) {
						prc = new Double(prc.doubleValue());
					}

					if (prc != null && prc.equals(price)
							&& allowCancel.longValue() == 1
							&& (status == null || !status.equals("WAI")))
					{ // filtro sulla cancellazione e in WAITING
						ordersId.addElement(data
								.getFieldValue(0)); // id dell'ordine
						ordersNum.addElement(data
								.getFieldValue(1)); // numero dell'ordine
					}

				}

				if (ordersId.size() != 0) {
					boolean result = true;
					// A confirmation dialog appears only when the user setting asks for it.
					// Otherwise deletion goes ahead.
					if (application.getUserSetup().getShowCancelMsg()) {
						String text = null;
						if (ordersId.size() == 1) {
							text = application.getResourceStringParameter(
									"DELETE_ORDER1_WARNING", ordersNum.get(0));
						} else {
							// Example: order numbers 12 and 15 give "12,15" once the trailing
							// comma is dropped.
							StringBuffer ordersBuffer = new StringBuffer();
							for (int i = 0; i < ordersNum.size(); i++)
								ordersBuffer.append(ordersNum.elementAt(i) + ",");

							String ordersStr = ordersBuffer.toString();
							text = application.getResourceStringParameter("DELETE_ORDER2_WARNING", ordersStr
																						.substring(0,ordersStr.length()-1));
						}

						result = application.showCancelOrderDialog(text,
						                                           application.getResourceString("UPPER_DELETE_ORDER"),
						                                           null);
					}

					// All qualifying ids are sent in one call.
					if (result)
						application.getOrderEntryManager().deleteOrders(
								(Number[]) ordersId.toArray(new Number[ordersId
										.size()]));
				} else {
					// A priced cell without qualifying orders shows a warning. An empty cell stays
					// silent.
					if (price != null)
						application.showMessageDialog(application.getResourceString("MODIFY2_WARANING"), "INFO");
				}
			}
		}
	}

	/***************************************************************************************
	 * Delete all orders setting popmenu command or by keycode action (shift F8)
	 * 
	 */

	public void deleteAllOrders() {
		// Deletes every order of the instrument after an optional confirmation that names the
		// symbol.
		if (stockInstrumentId != null) {
			boolean result = true;
			if (application.getUserSetup().getShowCancelMsg()) {
				String text = application.getResourceStringParameter("DELETE_STOCK_OR_WARNING", stockSymbol);
				result = application.showCancelOrderDialog(text,
														   application.getResourceString("UPPER_DELETE_ORDERS"),
														   new Dimension(220, 70));
			}

			if (result)
				application.getOrderEntryManager().deleteStockOrders(
						stockInstrumentId);
		}
	}

	/***************************************************************************
	 * Get a field value of the instrument info row
	 * 
	 * @return Object
	 */

	public Object getStockFieldValue(int fieldIndex) {
		// Reads the field from the first row of the upper table data. Returns null when no data is
		// set.
		TableDataI tableData = tUpperBookDataSource.getDataSource();
		return tableData != null ? tableData.getRowData(0).getFieldValue(
				fieldIndex) : null;
	}

	/**
	 * Add an item to the current book.
	 * 
	 * @param instrumentId
	 *            the add new instrumentId to the book. The item actually
	 *            replace the old one
	 */
	public void addItem(String instrumentId) {
		// The same instrument is ignored. Text from the first '|' on is cut. Ids starting with "$"
		// are accepted only by type 5, which also drops the "$", so "$XYZ|7" becomes "XYZ". Other
		// types show a warning.
		if (stockInstrumentId == null
				|| !stockInstrumentId.equals(instrumentId)) {
			if (!instrumentId.startsWith("$")) {
				if (instrumentId != null)
					for (int i = 0; i < instrumentId.length(); i++) {
						if (instrumentId.charAt(i) == '|') {
							instrumentId = instrumentId.substring(0, i);
							break;
						}
					}

				refresh(instrumentId);
			} else {
				if (bookType == 5 && instrumentId.startsWith("$")) {
					for (int i = 0; i < instrumentId.length(); i++) {
						if (instrumentId.charAt(i) == '|') {
							instrumentId = instrumentId.substring(0, i);
							break;
						}
					}

					instrumentId = instrumentId.substring(1);
					refresh(instrumentId);
					return;
				} else

					application.showMessageDialog(application.getResourceString("FOREX_WARNING"));
			}
		}
	}

	/**
	 * Marks the window as linked with the given color
	 */
	public void linkWindow(Color c) {
		// A 2-pixel colored top border on the upper table marks the link. undoLinkWindow replaces
		// it with an empty border.
		tUpperBook.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, c));
	}

	/**
	 * Removes the link mark
	 */
	public void undoLinkWindow() {
		tUpperBook.setBorder(BorderFactory.createEmptyBorder());
	}

	/**
	 * Return the object window size
	 * 
	 * @return Dimension
	 */
	public Dimension getDimension() {
		// Width scales with the font size change since the last call. Height is the preferred
		// height plus 22.
		Dimension oldDimension = ownerFrame.getSize();

		// When the owner has no size yet, width is preferred width times font size divided by 10.
		// For example, 200 at 12 points gives 240.
		if (oldDimension.getHeight() == 0 && oldDimension.getWidth() == 0) {
			// prima volta
			oldDimension = new Dimension(
					((getPreferredSize().width * tBook.getFont().getSize()) / 10),
					getPreferredSize().height + 22);
		}

		// Example: width 300 with the font now at 14 and last at 12 gives 300*14/12=350.
		Double w = new Double(
				((oldDimension.getWidth() * tBook.getFont().getSize()) / oldFontSize));
		// Stored as the base for the next call.
		oldFontSize = bookContentFont.getSize();

		return new Dimension(w.intValue(), getPreferredSize().height + 22);
	}

	/**
	 * Return the string representation of the table columns
	 * 
	 * @return String
	 */
	public String getColumnsName() {
		// Walks model indexes 0 to 5 and writes each name at its view position. The result lists
		// the names in displayed order, joined by "|". Six columns are assumed.
		Enumeration e = tBook.getColumnModel().getColumns();
		String[] temp = new String[6];
		int i = 0;
		while (e.hasMoreElements()) {
			TableColumn tc = (TableColumn) e.nextElement();
			// formato della colonna in base all'indice model
			ColumnFormat cf = tBookTableFormat.getColumn(i);
			// indice view corrispondente all'indice model
			int visibleCol = tBook.convertColumnIndexToView(i);
			temp[visibleCol] = cf.getColumnName();
			i++;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(temp[0]);
		for (int j = 1; j < temp.length; j++) {

			sb.append("|");
			sb.append(temp[j]);
		}

		return sb.toString();
	}

	/**
	 * Return the string representation of the column sizes
	 * 
	 * @return String
	 */
	public String getColumnsSize() {
		// Widths in view order joined by "|", for example "60|50|70|70|50|60". This matches the
		// 6-entry size array the constructor accepts.
		Enumeration e = tBook.getColumnModel().getColumns();
		int[] temp = new int[6];
		int i = 0;
		while (e.hasMoreElements()) {
			TableColumn tc = (TableColumn) e.nextElement();
			int size = tc.getWidth();
			temp[i] = size;
			i++;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(temp[0]);
		for (int j = 1; j < temp.length; j++) {
			sb.append("|");
			sb.append(temp[j]);
		}

		return sb.toString();
	}

	/**
	 * Return the String representation of the current parameters
	 * 
	 * @return String
	 */
	public String getParameters() {
		// Instrument id and template name joined by "|". The id part reads "null" when no
		// instrument is set.
		return stockInstrumentId + "|" + bookTemplateName;
	}

	/**
	 * Return the help file name
	 * 
	 * @return String
	 */
	public String getHelpName() {
		return "";
	}

	/**
	 * Set the value enabled for changes highlight. The value is set to true or
	 * false
	 * 
	 * @param flag
	 *            true highlight enabled otherwise not
	 */
	public void setHighlighterEnabled(boolean flag, boolean mono) {
		// Old highlighters are stopped and detached before being replaced, so only the new ones
		// listen to the tables.
		if (bookDataChangeHighlighter != null) { bookDataChangeHighlighter.stop(); bookDataChangeHighlighter.removeAslistner(); }
		bookDataChangeHighlighter = new TableDataChangeHighlighter(this, tBook,
				tBookTableFormat.getMonitoredColums());
		bookDataChangeHighlighter.setEnabled(flag);

		bookDataChangeHighlighter.setMonocromatic(mono);

		if (upperBookDataChangeHighlighter != null) { upperBookDataChangeHighlighter.stop(); upperBookDataChangeHighlighter.removeAslistner(); }
		upperBookDataChangeHighlighter = new TableDataChangeHighlighter(this,
				tUpperBook, tBookTableFormat.getMonitoredColums());
		upperBookDataChangeHighlighter.setEnabled(flag);

		upperBookDataChangeHighlighter.setMonocromatic(mono);
		upperBookDataChangeHighlighter.setColors(new Color(application
				.getUserSetup().getMonoColor()), new Color(application
				.getUserSetup().getBiColor1()), new Color(application
				.getUserSetup().getBiColor2()));

		bookDataChangeHighlighter.setColors(new Color(application.getUserSetup()
				.getMonoColor()), new Color(application.getUserSetup()
				.getBiColor1()), new Color(application.getUserSetup()
				.getBiColor2()));

	}

	/**
	 * Reloads the template, or the defaults when it is missing, and applies colors, fonts, row
	 * heights and the heavy quantity strip again to both tables. Returns true.
	 */
	public boolean reloadGraphics() {
		TableGraphics[] tgArray = null;
		if (bookTemplateName != null) {

			tgArray = application.getFontsColors().getBookTemplate(
					bookTemplateName);
			if (tgArray != null) {
				tableGraphicsBook = (BookTableGraphic) tgArray[0];
				tableGraphicsCtr = tgArray[1];
			}
		}
		// Unlike the constructor, the template name is kept when falling back to the defaults.
		if (tgArray == null) {
			tableGraphicsBook = (BookTableGraphic) application
					.getFontsColors().getTableGraphic("Book");
			tableGraphicsCtr = application.getFontsColors().getTableGraphic(
					"Contract");
		}
		// book
		bookBGColor = tableGraphicsBook.getCBG();
		bookFGColor = tableGraphicsBook.getCFG();
		bidBGColor = tableGraphicsBook.getBidBG();
		bidFGColor = tableGraphicsBook.getBidFG();
		askBGColor = tableGraphicsBook.getAskBG();
		askFGColor = tableGraphicsBook.getAskFG();

		// fonts
		bookContentFont = tableGraphicsBook.getCFont();
		bidFont = tableGraphicsBook.getBidFont();
		askFont = tableGraphicsBook.getAskFont();

		// Header
		((BookHeaderRenderer) tBook.getTableHeader().getDefaultRenderer())
				.setColorsAndFonts(bidBGColor, bidFGColor, bidFont, askBGColor,
						askFGColor, askFont);

		colorFlag = tableGraphicsBook.getColorFlag();

		bidAskRender.setHeaderColor(colorFlag);

		liveOrdersFlag = tableGraphicsBook.getLiveOrdersFlag();
		pexOrdersFlag = tableGraphicsBook.getPexOrdersFlag();

		rowColors = tableGraphicsBook.getRowColors();

		// The renderer gets the new row colors. The upper table below reuses entry 0.
		bidAskRender.setRowColors(rowColors);
		// table
		tBook.setBackground(bookBGColor);
		tBook.setForeground(bookFGColor);
		tBook.getTableHeader().setBackground(bidBGColor);
		tBook.getTableHeader().setForeground(bidFGColor);
		bidAskRender.setColors(bidBGColor, askBGColor);
		tBook.setFont(bookContentFont);
		tBook.getTableHeader().setFont(bidFont);

		tUpperBook
				.setBackground(rowColors != null && rowColors[0] != null ? rowColors[0]
						: bookBGColor);
		tUpperBook.setForeground(bookFGColor);
		tUpperBook.setFont(bookContentFont);

		tBook.setRowHeight(bookContentFont.getSize() + 3);

		tUpperBook.setRowHeight(bookContentFont.getSize() + 4);

		boolean quantityflag = tableGraphicsBook.getHeavyQuantity();
		boolean quantityflagRelative = tableGraphicsBook
				.getHeavyQuantityRelative();

		// The strip is rebuilt or removed only when one of its two flags changed. Otherwise only
		// its colors are refreshed.
		if (quantityflag != enableHeavyQuantity
				|| quantityflagRelative != enableHeavyQuantityRelative) { // se diversi
			enableHeavyQuantity = quantityflag;
			enableHeavyQuantityRelative = quantityflagRelative;

			if (quantityflag)
				showQuantityHeavy();
			else
				hideQuantityHeavy();

		} else { // se uguali

			if (quantityHeavyComponent != null) {
				quantityHeavyComponent.setColors(bidBGColor, askBGColor);
			}
		}

		// Keeps the contract configuration window keyed on the current template.
		confContractAction.setBookTemplateName(bookTemplateName);
		
		return true;
	}

	/**
	 * Set up the heavy quantity panel
	 */
	protected void showQuantityHeavy() {
		// A new strip is added under the book and filled from the current book data.
		quantityHeavyComponent = new QuantityHeavyComponent(6, bidBGColor,
				askBGColor, Color.black, rowsNum, application
						.getIntegerFormat());
		quantityHeavyComponent.setSize(new Dimension(tBook
				.getRealPreferredSize().width, 1));
		quantityHeavyComponent.setBackground(tBook.getBackground());
		bookPanel.add("South", quantityHeavyComponent);
		quantityHeavyComponent.update(tBookDataSource.getDataSource());
		// Tells the renderer whether to show relative quantities.
		bidAskRender.setShowQuantity(enableHeavyQuantityRelative);
	}

	/**
	 * Hide the heavy quantity panel
	 */
	protected void hideQuantityHeavy() {
		// After removal the strip's data is cleared, but the object stays in the field.
		if (quantityHeavyComponent != null) {
			bookPanel.remove(quantityHeavyComponent);
			quantityHeavyComponent.update((TableDataI) null);
		}
		bidAskRender.setShowQuantity(enableHeavyQuantityRelative);
	}

	/**
	 * Set the number field to update with the price
	 * 
	 * @param field
	 */
	public void setPriceField(NumberField field) {
		priceField = field;
	}

	/**
	 * Return the current book
	 * 
	 * @return Table
	 */
	public Table getBookTable() {
		return tBook;
	}

	/**
	 * Return the upper book table
	 * 
	 * @return Table
	 */
	public Table getUpperBook() {
		return tUpperBook;
	}

	/**
	 * Return the content font
	 */
	public Font getBookFont() {
		return bookContentFont;
	}

	/**
	 * Return the book template name
	 */
	public String getBookTemplateName() {
		return bookTemplateName;
	}

	public String getInstrumentId() {
		return stockInstrumentId;
	}

	/**
	 * Return a copy of the book and contract graphics of the current template
	 */
	public TableGraphics[] getTemplateTableGraphics() {
		// Clones the two stored graphics, so an editor works on separate objects instead of the
		// stored template.
		TableGraphics[] array = application.getFontsColors().getBookTemplate(
				getBookTemplateName());
		return new TableGraphics[] { (TableGraphics) array[0].clone(),
				(TableGraphics) array[1].clone() };
	}

	/**
	 * Zero insets set in the constructor.
	 */
	public Insets getInsets() {
		return insets;
	}

	/**
	 * Releases subscriptions and listeners when the window is closed
	 */
	public void onClose() {
		// Subscriptions are released on a separate thread. The table listeners below are detached
		// right away.
		if (stockInstrumentId != null) {
			bookDataChangeHighlighter.stop();
			upperBookDataChangeHighlighter.stop();
			Runnable runnable = new Runnable() {
				public void run() {
					if (bookType != 5) {
						application.getStockInfoManager().unsubscribe(
								stockInstrumentId, tUpperBookDataSource);
						application.getStockInfoManager().unsubscribe(
								stockInstrumentId, frameListener);
						application.getOrderManager()
								.removeListner(orderListners);
					}
					application.getBookManager().unsubscribe(stockInstrumentId,
							bookUpdateListener);
				}
			};
			new Thread(runnable).start();
		}
		((CopyTable) tBook).onClose();
		((CopyTable) tUpperBook).onClose();
		// Removes the popup listener, the model listeners, the highlighters and the tables' own
		// listeners.
		tBook.removeMouseListener(bookPopupListener);
		tUpperBook.removeMouseListener(bookPopupListener);
		tBookDataSource.removeTableModelListener(tBook);
		tUpperBookDataSource.removeTableModelListener(tUpperBook);
		tBookDataSource.removeTableModelListener(bookDataChangeHighlighter);
		tUpperBookDataSource.removeTableModelListener(upperBookDataChangeHighlighter);
		tBook.removeListeners();
		tUpperBook.removeListeners();
	}

	// *** Management Action Classes ***
	/**
	 * Action used to modify orders
	 * 
	 */
	public class ActionModifyOrder extends ActionTemplate {
		public ActionModifyOrder(String name) {
			super(name, null);
			keyStroke = KeyStroke.getKeyStroke(118, 0); // F7
		}

		public void actionPerformed(ActionEvent e) {
			// Blocked with a warning when modification is disabled. The cell comes from the table
			// that fired the key, falling back to the upper table when nothing is selected there,
			// or from the popup invoker. The view column is passed on as is.
			if (!ExternalBook.this.application.getDisableModifyOrder()) {
				if (stockInstrumentId != null && tBook != null) {

					int col = 0;
					int row = 0;

					if (e.getSource() instanceof CopyTable) {
						col = ((CopyTable) e.getSource()).getSelectedColumn();
						row = ((CopyTable) e.getSource()).getSelectedRow();
						if (row < 0 && col < 0) { // per la upperbook
							col = tUpperBook.getSelectedColumn();
							row = tUpperBook.getSelectedRow();
						}
					} else {
						col = ((Table) bookPopup.getInvoker())
								.getSelectedColumn();
						row = ((Table) bookPopup.getInvoker()).getSelectedRow();
					}

					if (row >= 0 && col >= 0) {
						checkModifyOrder(col, row);
					} else {
						ExternalBook.this.application.showMessageDialog(
								ExternalBook.this.application.getResourceString("MODIFY4_WARANING"), 
														ExternalBook.this.application.getResourceString("MODIFY_LABEL"),
														new Dimension(220, 70));
					}
				}
			} else {
				ExternalBook.this.application.showMessageDialog(
						ExternalBook.this.application.getResourceString("MOD_DISABLE_WARNING"), 
												ExternalBook.this.application.getResourceString("MODIFY_LABEL"), 
												new Dimension(220, 70));
			}

		}
	}

	/**
	 * Action used to delete orders
	 * 
	 */
	public class ActionDeleteOrders extends ActionTemplate {
		public ActionDeleteOrders(String name) {
			super(name, null);
		}

		public void actionPerformed(ActionEvent e) {
			if (tBook != null) {
				// The popup invoker gives the selected cell. Its view column is converted to a
				// model index before deleting.
				int col = (((Table) bookPopup.getInvoker())).getSelectedColumn();
				int row = (((Table) bookPopup.getInvoker())).getSelectedRow();
				col = (((Table) bookPopup.getInvoker()))
						.convertColumnIndexToModel(col);

				deleteOrdersOnPrice(col, row);
			}
		}
	}

	/**
	 * Action used to delete all orders
	 * 
	 */
	public class ActionDeleteAllOrders extends ActionTemplate {
		public ActionDeleteAllOrders(String name) {
			super(name, null);
			keyStroke = KeyStroke.getKeyStroke(119, 1); // shift F8
		}

		public void actionPerformed(ActionEvent e) {
			if (tBook != null) {
				deleteAllOrders();
			}
		}
	}

	/**
	 * Listener for the book update of the data
	 * 
	 */
	public class ExternalBookUpdateListener implements BookUpdateListener {
		/**
		 * Type 2 books get their levels recalculated before the update is applied. The heavy strip
		 * receives the same data when enabled.
		 */
		public boolean update(TableDataI data) {
			if (bookType == 2) {
				data = calulateLevels((ArrayTableData) data);
			}

			boolean result = tBookDataSource.update(data);
			if (enableHeavyQuantity)
				quantityHeavyComponent.update(data);
			return result;
		}

		/**
		 * Row update keyed by keyIndex. It is also forwarded to the heavy strip.
		 */
		public int update(DataI dataUpdate, int keyIndex) {
			int result = tBookDataSource.update(dataUpdate, keyIndex);
			if (enableHeavyQuantity)
				quantityHeavyComponent.update(dataUpdate);
			return result;
		}

		public void insertRow(DataI data) {
			tBookDataSource.insertRow(data);
		}

		public boolean isValidListener() {
			return tBookDataSource.isValidListener();
		}

		/**
		 * The book type for this update listener
		 */
		public int getSubscribeType() {
			return bookType;
		}
	}

	/**
	 * Opens the all ticks window of the instrument
	 * 
	 */
	public class AllTicksAction extends ActionTemplate {
		public AllTicksAction(String pname) {
			super(pname, ExternalBook.this.application);
			this.keyStroke = KeyStroke.getKeyStroke(87, 2); // ctrl W
		}

		public void actionPerformed(ActionEvent event) {
			// All-ticks opens only for market field values "MTA", "MCW" or "DER". Any other value,
			// or null, shows a warning.
			String mkt = (String) getStockFieldValue(4);
			if (mkt == null
					|| !(mkt.equals("MTA") || mkt.equals("MCW") || mkt.equals("DER"))) {
				application.showMessageDialog(
						application.getResourceString("ALLTICK_WARNING"), null,
						new Dimension(220, 90));
				
			} else {
				// Places the 193-pixel window right of the book, or 193 pixels left when it would
				// cross the frame's edge.
				Point p2 = getLocation();
				if (p2.x + getWidth() + 193 > application.getExternalFrame()
						.getWidth())
					p2.x -= 193;
				else
					p2.x += getWidth();

				detachAllTickAction.setPoint(p2);
				// The window receives the symbol from field 1.
				detachAllTickAction.setConstructorParameters(new Object[] {
						application,
						(String) getStockFieldValue(1),
						new Boolean(false) });
				detachAllTickAction.actionPerformed(null);
			}
		}
	}

	/**
	 * Show the title and the favorites menu list
	 * 
	 */

	@SuppressWarnings("serial")
	public class TemplatesBookMenu extends JMenu {
		public TemplatesBookMenu(String name) {
			super(name);
			// Items are rebuilt from the current template names each time the menu opens and
			// removed when it closes, so repeated openings do not add duplicates.
			addMenuListener(new MenuListener() {
				public void menuCanceled(MenuEvent e) {
				}

				public void menuDeselected(MenuEvent e) {
					removeAll();
				}

				public void menuSelected(MenuEvent e) {
					String[] names = application.getFontsColors()
							.getBookTemplateNames();
					for (int i = 0; i < names.length; i++) {
						// Null names are skipped.
						if (names[i] != null) {
							JMenuItem mi = new JMenuItem(names[i]);
							mi.setBackground(confBgColor);
							mi.setForeground(confFgColor);
							mi.setFont(df);
							ActionTemplate a = new ReloadTemplatesAction(
									names[i], i);
							mi.setAction(a);
							add(mi);
						}
					}
				}
			});
		}
	}

	/**
	 * The action to load the selected favorite
	 * 
	 * 
	 */
	public class ReloadTemplatesAction extends ActionTemplate {
		int index = 0;

		public ReloadTemplatesAction(String name, int i) {
			super(name, ExternalBook.this.application);
			index = i;
		}

		public void actionPerformed(ActionEvent event) {
			// name is the template picked. The book and both configuration actions switch to it
			// even when it is missing, but graphics reload only when it exists.
			TableGraphics[] tgArray = application.getFontsColors()
					.getBookTemplate(name);
			bookTemplateName = name;
			settingsMenu.setText(setupStr + " " + bookTemplateName);

			confBookAction.setBookTemplateName(bookTemplateName);
			confContractAction.setBookTemplateName(bookTemplateName);

			if (tgArray != null) {
				reloadGraphics();
			}
		}
	}

	/**
	 * Opens the dialog to add or remove book templates
	 * 
	 * 
	 */
	public class AddToTemplatesAction extends ActionTemplate {
		public AddToTemplatesAction(String name) {
			super(name, ExternalBook.this.application);
		}

		public void actionPerformed(ActionEvent event) {
			// The dialog receives this panel so it can work on its template.
			BookTemplatesDialog dialog = new BookTemplatesDialog(application, ExternalBook.this);
			dialog.setVisible(true);

		}
	}

	/**
	 * Show the configuration fonts and colors - options dialog
	 * 
	 * 
	 */
	public class ConfBookAction extends ActionTemplate {
		/**
		 * Own copy of the template name. "Book" plus the name is passed as the key of the
		 * configuration window.
		 */
		String bookTemplateName = "default_book";

		public ConfBookAction(String actionName, String templateName,
				Application appl) {
			super(actionName, appl);
			bookTemplateName = templateName;
		}

		public void actionPerformed(ActionEvent event) {

			DetachSingleInternalWindowAction a = new DetachSingleInternalWindowAction(
					"Fonts Colors Book", application,
					FontsColorsBookChooserWindow.class,
					new Class[] {
							Application.class,
							BookTableGraphic.class,
							FontsColorsContractChooserWindow.class,
							String.class },
					"Book" + bookTemplateName);

			// Passes the live book graphics object and no contract window.
			a.setConstructorParameters(new Object[] { application,
					tableGraphicsBook, null, bookTemplateName });

			a.setPoint(new Point(0, 0));

			a.actionPerformed(event);
		}

		public void setBookTemplateName(String templateName) {
			bookTemplateName = templateName;
		}
	}

	/**
	 * Show the configuration fonts and colors - options dialog of the time &
	 * sales
	 * 
	 * 
	 */
	public class ConfContractAction extends ActionTemplate {

		String bookTemplateName = "default_book";

		public ConfContractAction(String actionName, String templateName,
				Application appl) {
			super(actionName, appl);
			bookTemplateName = templateName; // è quello della frame
		}

		public void actionPerformed(ActionEvent event) {

			DetachSingleInternalWindowAction a = new DetachSingleInternalWindowAction(
					"Fonts Colors Contract",
					application,
					FontsColorsContractChooserWindow.class,
					new Class[] {
							Application.class,
							TableGraphics.class,
							BookTableGraphic.class,
							String.class, String.class, String.class },
					"Book" + bookTemplateName);

			// Passes both graphics objects, the two section names and the template name.
			a.setConstructorParameters(new Object[] { application,
					tableGraphicsCtr, tableGraphicsBook, "Contract", "Book",
					bookTemplateName });
			a.setPoint(new Point(0, 0));

			a.actionPerformed(event);
		}

		public void setBookTemplateName(String templateName) {
			bookTemplateName = templateName;
		}

	}

	/**
	 * The action to update the componets of the layout
	 */
	public void reloadLayout() {
		// After the base layout reloads, the grid color is read again and applied to both tables.
		super.reloadLayout();
		gridColor = application.getGridBookColor();

		tBook.setGridColor(gridColor);
		tUpperBook.setGridColor(gridColor);
	}

	/**
	 * Action used to manage insert orders
	 */

	public class ActionInsertOrder extends ActionTemplate {
		public ActionInsertOrder(String name) {
			super(name, null);
		}

		public void actionPerformed(ActionEvent e) {

			if (tBook != null) {
				Table table = (Table) bookPopup.getInvoker();
				table.getSelectedColumn();
				table.getSelectedRow();

				// A data format id of 3 marks the book table, so isBook is true. Any other table
				// counts as the upper book.
				if (((TableDataSource) table.getModel()).getDataFormat().getNid()
						.intValue() == 3)
					actionOpenSmallWindow(table, true); // book
				else
					actionOpenSmallWindow(table, false);

			}

		}
	}

	/**
	 * The book reports no maximum or minimum price limits.
	 */
	@Override
	public Number getMaxPrice() {
		return null;
	}

	@Override
	public Number getMinPrice() {
		return null;
	}


	// bordo sul prezzo del market maker lato denaro
	public Boolean getBidPriceBorder(Object price, int row) {

		// A border is drawn only when field 56 of the instrument row is "1". Type 2 reads a level
		// of -1 in field 8 as the marker. Other types compare the cell price with field 58,
		// ignoring 0. Example: field 58 at 10.50 and a cell at 10.50 gives a border.
		String flagMM = (String) tUpperBookDataSource.getDataSource().getRowDataField(
				0, 56); 
		if (flagMM != null && flagMM.equals("1")) {

			if (bookType == 2) {
				Number bookL = (Number) tBookDataSource.getDataSource()
						.getRowDataField(row,
								8);
				if (bookL.intValue() == -1) {
					return true;
				}

			} else {
				if (price != null && price instanceof Number) {
					Number mmbidPrice = (Number) tUpperBookDataSource
							.getDataSource()
							.getRowDataField(
									0,
									58);
					if (mmbidPrice != null && mmbidPrice.doubleValue() > 0
							&& mmbidPrice.doubleValue()==((Number) price).doubleValue()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// bordo sul prezzo del market maker lato lettera
	public Boolean getAskPriceBorder(Object price, int row) {

		// Mirror of the bid version, using field 9 and field 60.
		String flagMM = (String) tUpperBookDataSource.getDataSource().getRowDataField(
				0, 56); 
		if (flagMM != null && flagMM.equals("1")) {

			if (bookType == 2) {
				Number bookL = (Number) tBookDataSource.getDataSource()
						.getRowDataField(row,
								9);
				if (bookL.intValue() == -1) {
					return true;
				}

			} else {
				if (price != null && price instanceof Number) {
					Number mmaskPrice = (Number) tUpperBookDataSource
							.getDataSource()
							.getRowDataField(
									0,
									60);
					if (mmaskPrice != null && mmaskPrice.doubleValue() > 0
							&& mmaskPrice.doubleValue() == ((Number) price).doubleValue()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Listener for the market maker prices: repaints the book when they change
	 * 
	 */
	public class FrameListener implements UpdateListener {
		/**
		 * Last seen market maker prices. Both start at 0.
		 */
		double prcMMAskOld;
		double prcMMBidOld;
		public boolean update(TableDataI data) {
			return true;
		}

		/**
		 * The ask is checked first. When both prices change in one update, only the ask is stored,
		 * and the bid is caught by the next update in which it differs. The repaint lets the
		 * border methods run again.
		 */
		public int update(DataI dataUpdate, int keyIndex) {
			if (dataUpdate != null) {
				Number prcMMAsk = (Number) dataUpdate
						.getFieldValue(60);
				Number prcMMBid = (Number) dataUpdate
						.getFieldValue(58);
				if (prcMMAsk != null && prcMMAsk.doubleValue() != prcMMAskOld) {

					// repaint
					prcMMAskOld = prcMMAsk.doubleValue();
					tBook.repaint();
					tBook.revalidate();
				} else if (prcMMBid != null && prcMMBid.doubleValue() != prcMMBidOld) {

					// repaint
					prcMMBidOld = prcMMBid.doubleValue();
					tBook.repaint();
					tBook.revalidate();
				}

			}
			return 0;
		}

		public void insertRow(DataI data) {
		}

		public boolean isValidListener() {
			return true;
		}
	}

	/**
	 * Internal utility class for updating the orders
	 * 
	 */

	public class OrderUpdateListners implements UpdateListener {

		/**
		 * Formatter for the orders
		 */
		public DataFormat ordersDataFormat;

		/**
		 * Order format used to find rows by order id.
		 */
		public OrderUpdateListners() {
			ordersDataFormat = application.getDataFormat("Order");
		}

		/**
		 * Always true
		 */
		public boolean isValidListener() {
			return true;
		}

		/**
		 * Update the order row with the new data
		 * 
		 * @param dataUpdate
		 *            the new data
		 * @param keyIndex
		 *            the key index
		 * @return int the row modified
		 */
		public int update(DataI dataUpdate, int keyIndex) {
			// Returns the row of the order whose key matches the update, or -1.
			int pos = -1;
			if (ordersData != null && dataUpdate != null) {
				Object key = dataUpdate.getFieldValue(keyIndex);
				if (key != null) {
					pos = ordersData.getRowNum(ordersDataFormat, key, keyIndex); // trova
					// il
					// rif
					// all'ordine

					if (pos != -1) {

						// mantiene gli stati finali e la cancellazione
						// accettata già ricevuti

						String st = (String) ordersData.getRowData(pos).getFieldValue(15);

						// Final statuses ("TEX", "PEX", "NEX", "RJM") and an accepted "ACC"
						// cancellation already stored override the update, so a late update cannot
						// make such an order live again.
						if (st!=null &&
							(st.equals("TEX") ||
							st.equals("PEX") ||
							st.equals("NEX") || 
							 st.equals("RJM"))){
							dataUpdate.setFieldValue(15, st);
						}

						String canc = (String)ordersData.getRowData(pos).getFieldValue(16);
						if (canc!=null && ( canc.equals("ACC") )) {
							dataUpdate.setFieldValue(16, canc);
						}
							
						// The row is merged into ordersData, and then the price index is adjusted.
						int row = ordersData.updateRowData(ordersDataFormat, key,
								dataUpdate, keyIndex);
						boolean repaint = false;

						if (row >= 0) {

							Number orderId = (Number) dataUpdate
									.getFieldValue(0);
							String status = (String) dataUpdate
									.getFieldValue(15);
							String modStatus = (String) dataUpdate
								.getFieldValue(37);

							Number p = (Number) dataUpdate
									.getFieldValue(9);
							
							// gestione se l'ordine viene messo in modifica
							if (p != null && modStatus!=null && modStatus.equals("ACM")) { 
								// When field 37 is "ACM", the id is removed from the first vector
								// that holds it, wherever the old price was, so it can be added
								// again at its new price below. A null status is taken from the
								// stored row.
								boolean found = false;
								Enumeration<Double> enumeration = priceToMktOrder.keys();
								while (!found && enumeration.hasMoreElements()) {
									Double oldPrc = (Double) enumeration.nextElement();
									Vector<Object> vector = priceToMktOrder.get(oldPrc);
									if (vector != null) {
										found = vector.removeElement(orderId);// lo
										// rimuove
										if (status == null) {
											// se lo stato è nullo considera lo
											// stato corrente dell'ordine
											status = (String) ordersData
													.getRowData(row)
													.getFieldValue(15);
										}
										repaint = true;
									}
								}
								
							}

							// A partial update without a price uses the stored price.
							if (p==null){
								p = (Number) ordersData
								.getRowData(row)
								.getFieldValue(9);

							}
							
							// status eliminato o  eseguito
							if (p != null 
									&& status!=null
									&&(   status.equals("TEX") ||
										 status.equals("PEX") ||
										 status.equals("NEX") ||
										 status.equals("RJM")
									))
								{
								// A final status removes the id from its price.
								Double ordPrice = new Double(p.doubleValue());
								if (ordPrice != null) {
									Vector<Object> vector = priceToMktOrder.get(ordPrice); 
									if (vector != null) {
										vector.removeElement(orderId);
										repaint = true;
									}
								}
							}

							if (p != null 
								&& status!=null &&
								( status.equals("PND") || status.equals("ACM")
								)
							)
							{
								// A live status adds the id to its price once. Example: id 42 at
								// 10.50 modified to 10.45 is removed from 10.50 above and added at
								// 10.45 here.
								Double ordPrice = new Double(p.doubleValue());
								Vector<Object> vector = priceToMktOrder.get(ordPrice);
								if (vector == null) {
									vector = new Vector<Object>();
									vector.add(orderId);// lo setta e lo aggiunge
									priceToMktOrder.put(ordPrice, vector);
									repaint = true;
								} else {
									if (!vector.contains(orderId)) {
										vector.add(orderId);
									}
									repaint = true;
								}
							}

						}
						// Repaints the book so the renderer queries the own-order colors again.
						if (repaint) {
							tBook.repaint();
						}

					}
				}
			}
			return pos;
		}

		/**
		 * Insert a new order
		 * 
		 * @param data
		 *            the order data
		 */
		public void insertRow(DataI data) {
			// The first insert creates the dataset.
			if (ordersData != null)
				ordersData.insertRowData(ordersDataFormat, true, data);
			else
				ordersData = new UpdatableTableData(7,
						new ArrayData[] { (ArrayData) data });

			Number p = (Number) data
					.getFieldValue(9);
			boolean repaint = false;

			// Only live orders with a non-zero price are indexed.
			if (p != null && p.doubleValue() != 0) {
				String status = (String) data
						.getFieldValue(15);
				if (status != null && (status.equals("PND") || status.equals("ACM"))) { // solo
					// ordini
					// vivi
					Double ordPrice = new Double(p.doubleValue());
					Number orderId = (Number) data
							.getFieldValue(0);
					Vector<Object> vector = priceToMktOrder.get(ordPrice);
					if (vector == null) {
						vector = new Vector<Object>();

						vector.add(orderId);
						// lo setta e lo aggiunge
						priceToMktOrder.put(ordPrice, vector);
						repaint = true;
					}

					else {
						vector.add(orderId);
						repaint = true;
					}

				}
			}
			if (repaint && tBook != null) {
				tBook.repaint();
				tBook.revalidate();
			}

		}

		/**
		 * Update all the orders with the new data
		 * 
		 * @param data
		 *            the new orders
		 * @return boolean true if successufully updated
		 */
		public boolean update(TableDataI data) {

			// Each row is applied keyed on field 0. The result is true only when every returned
			// position is above 0.
			boolean result = true;
			for (int i = 0; i < data.getRowCount(); i++) {
				int pos = update(data.getRowData(i), 0); // aggiorna
				// l'ordine

				result = result && (pos > 0);
			}
			return result;
		}

		public void createHashtables() {

			// Clears the index and rebuilds it from ordersData. It must run after ordersData is
			// replaced, as refresh does.
			priceToMktOrder.clear();

			boolean repaint = false;

			for (int i = 0; ordersData != null && i < ordersData.getRowCount(); i++) {
				DataI o = ordersData.getRowData(i);
				String status = (String) o
						.getFieldValue(15);
				if (status != null
						&& (status.equals("PND") || status.equals("ACM"))) {
					Number p = (Number) o
							.getFieldValue(9);

					if (p != null) {
						Double ordPrice = new Double(p.doubleValue());
						Number orderId = (Number) o
								.getFieldValue(0);

						Vector<Object> vector = priceToMktOrder.get(ordPrice);
						if (vector == null) {
							vector = new Vector<Object>();
							priceToMktOrder.put(ordPrice, vector);
							// lo setta e lo aggiunge
							vector.add(orderId);
							repaint = true;
						} else {
							vector.add(orderId);
							repaint = true;
						}
					}
				}
			}
			if (repaint && tBook != null) {
				tBook.repaint();
				tBook.revalidate();
			}
		}
	}


}
