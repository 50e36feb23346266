/*
 * Shows a vertical price ladder for one instrument in an internal window, and lets the user place,
 * move and cancel orders by clicking on it. Book updates arrive through VerticalUpdateListener and
 * are merged by key into normalBook. convertBookToVertical splits each level into one bid row and
 * one ask row, and these go to tableDataSource, whose price column centerPrice or updatePrices
 * lays out in tick steps around the best bid. FrameListener merges quote data into the one-row
 * stockData and refreshes the title, the upper info row, the lateral grid and the position P/L.
 * OrderUpdateListners keeps ordersData and two hashtables from formatted price strings to order
 * ids, which the renderer callbacks read. refresh must load anag and stockData before the
 * listeners and trade paths can work, and every price key is a string from decimalMinDigitFormat,
 * so ladder rows, order maps and the last/max/min strings must all go through that same formatter.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.ConfigureBookAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.config.HotKeysConfigurationWindow;
import it.milevo.app.redux.application.panel.ExternalContract;
import it.milevo.app.redux.application.panel.QuantityHeavyComponent;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.BookVerticalCellRenderer;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.table.VerticalDataSouce;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.VerticalOEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.plaf.ScrollBarUI;
import it.milevo.app.redux.application.bean.OrdersFilterData;
import it.milevo.app.redux.application.panel.HotKeyExternalPanel;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundNumberFieldSpecialized;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.TableDataI;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseMotionAdapter;
import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import it.milevo.app.redux.table.CopyTable;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import java.util.Date;
import javax.swing.border.Border;
import it.milevo.app.redux.application.bean.HotKeysInfos;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import java.math.BigDecimal;
import java.util.Vector;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.table.BookHeaderRenderer;
import it.milevo.app.redux.table.BookUpdateListener;
import java.util.Enumeration;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import it.milevo.app.redux.application.action.HotKeyActionListener;
import it.milevo.app.redux.application.bean.HotKey;
import it.milevo.app.redux.sharedobjects.VerifyOrderResult;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.NumberTransformerI;

/**
 * Internal window showing a vertically laid out book for one instrument, with order entry,
 * portfolio and info panels, a context menu and drop support.
 *
 * Vertical book window for one instrument at a time, with an order-entry strip below the book.
 * status 0 gives the reduced layout and status 1 the expanded layout with a lateral panel. Clicks
 * on the book place orders, move them or delete them.
 *
 * Order entry window built from a one-row info table, a one-row portfolio table and a book table;
 * status switches between the reduced and the expanded layout.
 *
 * Order entry for the vertical book
 *
 * Vertical order entry window. Its frame, order and portfolio update listeners
 * push incoming market data into the order book, the orders table and the
 * portfolio table.
 */
public class VerticalOrderEntry extends InternalWindowDropTarget  implements VerticalOEntry, HotKeyI
{
	/**
	 * Popup-menu action that shows or hides the hot-key toolbar by delegating to the outer window.
	 * createPopupMenus picks its label from isHotKeyToolbarOn once, when the menu is built.
	 */
	public class ShowToolbarAction extends ActionTemplate
	{
		public ShowToolbarAction(String name)
		{
			// No icon is passed to the template, only the label.
			super(name, null);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			VerticalOrderEntry.this.hideShowHotKeysToolbar();
		}
	}

	/**
	 * Markers for column 6 of the upper info row. The renderer and the click handler of that table
	 * compare the cell text with the same two-letter strings, written out there as literals.
	 */
	protected final String QUOTE_REQUEST_VALUE = "Qr";
	protected final String COVER_WARRANTS_VALUE = "Cw";

	/**
	 * Placeholder item text. createCombo writes the same text as a literal when there are no
	 * accounts.
	 */
	public final String EMPTY_ITEM = "none";

	/**
	 * Cache of the last formatted price seen for each book level: row 0 holds bid prices and row 1
	 * ask prices, indexed by level minus one. convertBookToVertical falls back to it when an
	 * update carries no price for a side, so the ladder keeps a price for that level.
	 */
	protected String[][] prices = new String[2][20];
	/**
	 * Number of ladder rows. The constructor replaces the default with the vertical-rows setting
	 * from the book graphics, and getEmptyData and the centering loops size the price column from
	 * it.
	 */
	protected int ROW_NUM = 20;
	/**
	 * Status values toggled by actionExpandRedux and saved in the parameters string as
	 * "instrumentId|status". 1 adds the lateral panel and the wider order-entry strip; 0 removes
	 * them.
	 */
	public static final int EXPAND_STATUS = 1;
	public static final int REDUX_STATUS = 0;
	/**
	 * Labels for ticksCombo, parallel by index to ticksVal. trade reads the selected index into
	 * ticksVal and multiplies the result by the instrument tick to offset a trigger price.
	 */
	protected String[] ticksDesc = {"+10 ticks       ", "+9 ticks", "+8 ticks", "+7 ticks","+6 ticks","+5 ticks","+4 ticks","+3 ticks","+2 ticks","+1 tick", 
	    								 "0 tick", "-1 tick","-2 ticks","-3 ticks","-4 ticks","-5 ticks","-6 ticks","-7 ticks",
	    								  "-8 ticks", "-9 ticks", "-10 ticks"};
	/**
	 * Offsets matching ticksDesc position by position. For example, selecting "+3 ticks" (index 7)
	 * gives 3, and "-2 ticks" (index 12) gives -2.
	 */
	protected int[] ticksVal = { 10, 9,8,7,6,5,4,3,2,1, 0, -1,-2,-3,-4,-5,-6,-7, -8,-9,-10};
    /**
     * The ladder table, created once by createBookTablePanel. The mouse handlers treat column 1 as
     * buy, column 3 as sell, column 2 as the price column used to move orders, and column 5 as the
     * column that cancels orders at that price.
     */
    protected Table tBook; 
	/**
	 * Master-data row of the loaded instrument; null until refresh finds one. Fields used here
	 * include 1 for the symbol, 6 for the title name, 8 for the coefficient in P/L and
	 * countervalue, 9 for the tick, 15 for the type and 17 for the service code.
	 */
	protected DataI anag=null;
    protected TableFormat tBookTableFormat;
	/**
	 * Row source behind tBook. Column 2 of every row holds the formatted price string that clicks,
	 * getOrdersStatus and getPriceForeground use as the lookup key.
	 */
	protected VerticalDataSouce tableDataSource; 
	protected TableDataChangeHighlighter bookDataChangeHighlighter;
	/**
	 * Id of the shown instrument, null while the window is empty. Most mouse handlers and trade
	 * actions do nothing, or only warn, while it is null.
	 */
	protected String stockInstrumentId=null;
    protected VerticalUpdateListener bookListener;
    /**
     * Raw book by level, updated in place through updateBook by its key field. Row 0 field 3 is
     * read as the best bid and field 6 as the best ask, and fields 2/4 and 5/7 hold quantity and
     * count for the bid and ask sides.
     */
    protected UpdatableTableData normalBook;
    /**
     * Quantity strip under the book. It exists only while enableHeavyQuantity is on, and
     * hideQuantityHeavy detaches it from the panel without clearing this field.
     */
    protected QuantityHeavyComponent quantityHeavyComponent;
    protected BookVerticalCellRenderer bidAskRender;
    
   	/* CAMPI ORDINI PER LA FUZIONE COL BOOK */
   	protected DataFormat bookRowDF, bookVertDF, stockDF, orderDF;
   	
    protected JPanel upperInfoPanel;
    protected JPanel mainPanel;
    protected JPanel orderEntryPanel;
    protected JPanel lateralPanel; 
    protected JPanel lateralInfoPanel;
    protected JPanel bookPanel;
    /**
     * Symbol field plus search button. createTextFields rebuilds it, and whichever order-entry
     * panel is built next lays out the current instance.
     */
    protected JPanel saerchCondPanel;
    protected JPanel hotKeysPanel;
    /**
     * Holds the order-entry strip in its centre and, when enabled, the hot-key toolbar in its
     * south slot. Layout switches and instrument changes replace only the centre component.
     */
    protected JPanel south;
    protected JScrollPane scrollPane;
    /**
     * Times-and-sales panel of the expanded layout. It is created with the first lateral panel and
     * kept when the window is reduced, so later expansions reuse it.
     */
    protected ExternalContract timesAndSalesPanel;
    
    /**
     * One-row quote table created by refresh, with field 0 holding the instrument id.
     * FrameListener merges live updates into it, and getLastPrice reads field 22 (last) with field
     * 19 as fallback.
     */
    protected UpdatableTableData stockData;
    /**
     * Snapshot of all positions, loaded when the portfolio listener is first marked subscribed and
     * then kept current by that listener.
     */
    protected UpdatableTableData portafoglioData;
    /**
     * Orders for the current symbol as returned by the order search. It is set to null while an
     * instrument switch is in progress, and every reader checks it for null first.
     */
    protected UpdatableTableData ordersData;
    
    protected JTable tUpperInfo;
    protected JTable tPortafolio;
    protected JTable tLateral; 
    
	/**
	 * Formatted last, max and min prices. The ladder can compare them with its row price strings;
	 * the getters return them only when the matching view flags are on.
	 */
	protected String lastPriceString; //ultimo prezzo trattato
	protected String maxPriceString;
	protected String minPriceString;
	/**
	 * Backing array of the one-row upper table. Indexes 0 and 3 hold labels; 1, 2, 4, 5 and 6 hold
	 * last price, percent change, quantity, trend and the Qr/Cw marker.
	 */
	protected Object[] upperInfoData;
	/**
	 * Three-by-four grid behind tLateral. Columns 0 and 2 hold labels and columns 1 and 3 hold
	 * values, which start as "--".
	 */
	protected Object[][] lateralUpperData;
	/**
	 * Backing row of the portfolio table: label, average cost, "Q", quantity, P/L label, P/L. Only
	 * indexes 1, 3 and 5 are ever written.
	 */
	protected Object[] portafoglioModelData;
	
	/**
	 * Maps a formatted limit price to a Vector of ids of orders in status PND or ACM at that
	 * price. createHashtables builds it, and the order listener then adds and removes ids.
	 */
	protected Hashtable priceToMktOrder;
	/**
	 * Maps a formatted trigger price to a Vector of ids of orders in status WAI. getWaitOrders
	 * reads it to mark ladder rows with "(W)".
	 */
	protected Hashtable priceToWaitOrder;

    protected UpdateListener frameListener;    
     
    protected PortafoglioUpdateListner portafoglioListner;
    protected OrderUpdateListners orderListners;
     
    /**
     * Shared price formatter, replaced by refresh for each instrument. Ladder prices, order-map
     * keys and parsed click prices all go through it, so strings stored under one formatter and
     * looked up under another would not match.
     */
    protected DecimalFormat decimalMinDigitFormat;
    
    protected ActionTemplate searchAction;
    protected ActionTemplate allTicksAction;
    protected CheckDetachInternalWindowAction tickByTickAction;
    protected CheckDetachInternalWindowAction iwChartAction;
    protected CheckDetachInternalWindowAction detachOrderEntry;
    
    /**
     * Quantity input. trade checks and reads it, and updateUpperInfoTable can fill it once from a
     * configured countervalue while it is marked updateable.
     */
    protected NumberField quantityField;
    /**
     * Spinner wrapper around quantityField. Its step comes from the user setup for the instrument.
     */
    protected SpinNumberField snfQuantity;
    protected RoundTextField symbolField;
    
    protected JButton btnDeleteOrders, btnCloseEoc;
    /**
     * Account selector whose indexes line up with accountsId. trade, closePosition and the
     * portfolio listener read the selected index into that array.
     */
    protected RoundComboBox accountCombo;

    /**
     * Trade account ids of the current instrument, or null when it is not tradable. The combo
     * shows their descriptions in the same order.
     */
    protected String[] accountsId;
    /**
     * Description text of the last account the user picked. createCombo selects it again when it
     * rebuilds the combo for a new instrument.
     */
    protected String lastSelectedAccount;
    /**
     * Trading setup of the current instrument. trade and closePosition refuse to act while it is
     * null, and isTradable reports that state.
     */
    protected StockTrading stockTrading;
    /**
     * Price-parameter selector whose items are built in the order ECO, LDP, MTL. Indexes 0 and 2
     * lock ticksCombo to "0 tick".
     */
    protected RoundComboBox priceParCombo;
    /**
     * Tick offset applied to the trigger price when the LDP parameter is chosen. It is disabled
     * unless LDP is selected.
     */
    protected RoundComboBox ticksCombo;
       
    protected Color red;
    protected Color green;
    protected BookTableGraphic tableGraphicsBook;
    protected TableGraphics tableGraphicsCtr;
    protected Color bgColor;
    protected Color confBgColor;
    protected Color fgColor;
    protected Color confFgColor;
    protected Font df;
 	protected Color bookBGColor;
	protected Color bookFGColor;
	protected Color bidBGColor;
	protected Color bidFGColor;
	protected Color askBGColor;
	protected Color askFGColor;
	protected Font bookContentFont;
	protected Font bidFont;
	protected Font askFont;
	protected Font ctrContentFont;
	protected Color emptyColor;
	/**
	 * These flags come from the book graphics. qtaColumnColor and viewLevelColor are passed to the
	 * data source, viewLastPrice and viewMaxMin gate the price-string getters.
	 */
	protected boolean qtaColumnColor;
	protected boolean viewLastPrice;
	protected boolean viewMaxMin ;
	protected boolean viewLevelColor;
	/**
	 * When true, the ladder renderer is told to show relative quantity bars. reloadGraphics
	 * re-reads both heavy-quantity flags and rebuilds the strip only if they changed.
	 */
	protected boolean enableHeavyQuantityRelative=true;
	protected boolean enableHeavyQuantity=true;
	/**
	 * Whether the hot-key toolbar is attached to south. hideShowHotKeysToolbar flips it after
	 * adding or removing the panel.
	 */
	protected boolean isHotKeyToolbarOn;

	protected JPopupMenu popup;
	/**
	 * Shared popup trigger, attached to the upper, portfolio and lateral tables and to the
	 * times-and-sales panel.
	 */
	protected MouseListener popupListner;
	/**
	 * Check item bound to automaticCenter2; its action handler keeps the two in step.
	 */
	protected JCheckBoxMenuItem memuCheck;
	/**
	 * Both start at -1, outside any valid row or column index.
	 *
	 * lastSelCol and lastSelRow hold a pending order move from the price column. -1 means none is
	 * pending.
	 */
	protected int lastSelCol=-1;
	protected int lastSelRow=-1;
	
	// 0 = reduced view, 1 = expanded view with lateral panel
	protected int status=REDUX_STATUS;
	/**
	 * When true, each book update that carries a bid price recenters the whole ladder instead of
	 * updating rows in place.
	 */
	protected boolean automaticCenter=false;
	/**
	 * Set from the popup check item. It recenters the ladder only when tableDataSource.update
	 * reports that the new book could not be applied to the current price column.
	 */
	protected boolean automaticCenter2  =false;

    /**
     * Localised label for the LDP price parameter. trade compares the selected combo item with it
     * to decide whether ticks apply.
     */
    protected String ldpString;

    protected String bookTemplateName = "default_book";

	/**
	 * Builds the whole window for an optional instrument, layout status and saved column widths.
	 * The order matters: labels and colours are read first, listeners and hashtables exist before
	 * createMainPanel (whose portfolio table calls the portfolio listener), and addItem needs
	 * south and orderEntryPanel to be built.
	 */
	public VerticalOrderEntry(Application application, String instrumentId, int st, int[] columnSize)
	{
		super(application, "VerticalOrderEntry", "", application.getResourceString("verticalBookLabel"), true, true,
				false, true);
		stockInstrumentId = instrumentId;
		status = st;
		isHotKeyToolbarOn = false;
		bookRowDF = application.getDataFormat("BookRow");
		bookVertDF = application.getDataFormat("BookVertical");
		stockDF = application.getDataFormat("Stock");
		orderDF = application.getDataFormat("Order");
		// anag is still null at this point, so this is the generic formatter; refresh replaces it
		// once an instrument is loaded.
		decimalMinDigitFormat = application.getDecimalMinDigitFormat(anag);
		bgColor = application.getBackgroundColor();
		confBgColor = application.getConfBackgroundColor();
		fgColor = application.getForegroundColor();
		confFgColor = application.getConfForegroundColor();
		df = application.getDefaultFont();
		red = Color.decode(application.getGraphicString("red_color"));
		green = Color.decode(application.getGraphicString("green_color"));
		// Fills the label arrays that the upper, lateral and portfolio table models read when they
		// are created below.
		initialization();
		tableGraphicsBook = (BookTableGraphic) application.getFontsColors().getTableGraphic("Book");
		tableGraphicsCtr = application.getFontsColors().getTableGraphic("Contract");
		ctrContentFont = tableGraphicsCtr.getCFont();
		bookBGColor = tableGraphicsBook.getCBG();
		bookFGColor = tableGraphicsBook.getCFG();
		bidBGColor = tableGraphicsBook.getBidBG();
		bidFGColor = tableGraphicsBook.getBidFG();
		askBGColor = tableGraphicsBook.getAskBG();
		askFGColor = tableGraphicsBook.getAskFG();
		emptyColor = tableGraphicsBook.getEmptyBg();
		bookContentFont = tableGraphicsBook.getCFont();
		bidFont = tableGraphicsBook.getBidFont();
		askFont = tableGraphicsBook.getAskFont();
		qtaColumnColor = tableGraphicsBook.getVerticalColomnColor();
		viewLastPrice = tableGraphicsBook.getVLastPrice();
		viewMaxMin = tableGraphicsBook.getVMaxMin();
		viewLevelColor = tableGraphicsBook.getVLevelColor();
		enableHeavyQuantityRelative = tableGraphicsBook.getHeavyQuantityRelative();
		enableHeavyQuantity = tableGraphicsBook.getHeavyQuantity();
		// The row count comes from the user's graphics settings, so the ladder length can differ
		// from the default of 20.
		ROW_NUM = tableGraphicsBook.getVerticalRowsNum();
		int maxBooks = application.getUserManager().getMaxNumberOfBook();
		detachOrderEntry = new CheckDetachInternalWindowAction("book", application, OrderEntryWindow.class, null,
				OrderEntry.class, maxBooks, application.getResourceStringParameter("BOOK_NUMBER_WARNING", Integer.valueOf(maxBooks)));
		searchAction = new DetachInternalWindowAction(application.getResourceString("SERCH_LABEL"), application,
				SearchTabsWindow.class, new Class[]{Application.class});
		((DetachInternalWindowAction) searchAction).setConstructorParameters(new Object[]{application});
		// Labels reused by the extraction actions built below.
		String openStr = application.getResourceString("OPEN_LABEL");
		application.getResourceString("EXTRACT_LABEL");
		int max = application.getUserManager().getMaxNumberOfBook();
		iwChartAction = new CheckDetachInternalWindowAction("Graphic Tool", application, IWChartWindow.class,
				new Class[]{Application.class, String.class}, IWChartWindow.class, max,
				application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",
				new Object[]{Integer.valueOf(max), "Graphic Tools"}));
		tickByTickAction = new CheckDetachInternalWindowAction(openStr + "TickByTick", application,
				TickByTickWindow.class, new Class[]{Application.class, String.class}, TickByTickWindow.class, max,
				application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",
				new Object[]{Integer.valueOf(max), "TickByTick"}));
		// Action that opens a separate order-entry window for this instrument. Its constructor
		// arguments are filled in each time the popup is shown.
		detachOrderEntry = new CheckDetachInternalWindowAction(application.getResourceString("OPEN_LABEL") + " "
				+ application.getResourceString("BOOK_LABEL"), application, OrderEntryWindow.class, null,
				OrderEntry.class, max,
				application.getResourceStringParameter("BOOK_NUMBER_WARNING", Integer.valueOf(max)));
		// Popup that fills the extraction actions with the current instrument before showing, and
		// moves itself so it stays inside the desktop pane.
		popup = new JPopupMenu()
		{
			// Refreshes the extraction actions and keeps the menu inside the desktop pane
			@Override
			public void show(Component invoker, int x, int y)
			{
				// Constructor arguments for the detached order-entry window, in its parameter
				// order. Each extraction action is disabled while no instrument is loaded.
				Object[] params = {VerticalOrderEntry.this.application, VerticalOrderEntry.this.stockInstrumentId,
						new Integer(5), 0, false, null, null, null, null, null};
				VerticalOrderEntry.this.detachOrderEntry.setConstructorParameters(params);
				VerticalOrderEntry.this.detachOrderEntry.setEnabled(VerticalOrderEntry.this.stockInstrumentId != null);
				params = new Object[]{VerticalOrderEntry.this.application, VerticalOrderEntry.this.stockInstrumentId};
				VerticalOrderEntry.this.iwChartAction.setConstructorParameters(params);
				VerticalOrderEntry.this.iwChartAction.setEnabled(VerticalOrderEntry.this.stockInstrumentId != null);
				VerticalOrderEntry.this.tickByTickAction.setConstructorParameters(params);
				VerticalOrderEntry.this.tickByTickAction.setEnabled(VerticalOrderEntry.this.stockInstrumentId != null);
				if (VerticalOrderEntry.this.allTicksAction != null)
				{
					VerticalOrderEntry.this.allTicksAction.setEnabled(VerticalOrderEntry.this.stockInstrumentId != null);
				}
				Dimension dim = VerticalOrderEntry.this.popup.getPreferredSize();
				Point loc = VerticalOrderEntry.this.getLocation();
				// Extra height under the click point: the upper info table, the book header and
				// one row (font size plus 4).
				int other = VerticalOrderEntry.this.tUpperInfo.getSize().height
						+ VerticalOrderEntry.this.tBook.getTableHeader().getSize().height
						+ VerticalOrderEntry.this.bookContentFont.getSize() + 4;
				// Example: with y 200, popup height 150, window top 500 and extra 40, cy is 890;
				// on an 800-pixel desktop the popup moves up by 90 to y 110.
				int cy = y + dim.height + loc.y + other;
				int cx = x + dim.width + loc.x;
				Dimension tot = VerticalOrderEntry.this.application.getDesktopPaneDimension();
				boolean flagy = tot.height >= cy;
				boolean flagx = tot.width >= cx;
				if (!flagy)
				{
					y -= cy - tot.height;
				}
				if (!flagx)
				{
					// On horizontal overflow the popup opens to the left of the click by its own
					// width instead of to the right.
					x -= dim.width;
				}
				super.show(invoker, x, y);
			}
		};
		popupListner = new PopupListener(popup);
		// Placeholder book of 20 levels whose level field (index 1) runs 1 to 20, so book updates
		// keyed by level find a row before any real data has arrived.
		Object[][] emptyData = new Object[20][8];
		for (int i = 0; i < 20; i++)
		{
			emptyData[i] = new Object[]{null, new Long(i + 1), null, null, null, null, null, null, new Long(i + 1),
					new Long(i + 1)};
		}
		normalBook = new UpdatableTableData(3, emptyData);
		bookListener = new VerticalUpdateListener();
		portafoglioListner = new PortafoglioUpdateListner();
		orderListners = new OrderUpdateListners();
		// The order maps must exist before createMainPanel and refresh, because the renderers and
		// createHashtables read them.
		priceToMktOrder = new Hashtable<>();
		priceToWaitOrder = new Hashtable<>();
		frameListener = new FrameListener();
		// The buttons, text fields and combos are created before createMainPanel, because the
		// order-entry panels only lay out existing components.
		createDeleteButton();
		createCloseButton();
		createTextFields(null);
		createCombo(null);
		getContentPane().setBackground(bgColor);
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add("Center", createMainPanel());
		// With an instrument, addItem loads and subscribes it. Without one, the ladder is filled
		// with zero prices.
		if (instrumentId != null)
		{
			addItem(instrumentId);
		}
		else
		{
			centerPrice();
		}
		// A single click on the book header recenters the ladder around the current best bid.
		tBook.getTableHeader().addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseReleased(MouseEvent e)
			{
				if (e.getClickCount() == 1)
				{
					VerticalOrderEntry.this.centerPrice();
				}
			}
		});
		createMouseListeners();
		createPopupMenus();
		// The popup listener is attached here because the upper and portfolio tables are created
		// inside createMainPanel.
		tUpperInfo.addMouseListener(popupListner);
		tPortafolio.addMouseListener(popupListner);
		// Saved widths are applied only when their count matches the current column count, so a
		// stale layout is ignored instead of misapplied.
		if (columnSize != null && columnSize.length == tBook.getColumnModel().getColumnCount())
		{
			for (int j = 0; j < columnSize.length; j++)
			{
				tBook.getColumnModel().getColumn(j).setPreferredWidth(columnSize[j]);
			}
		}
		// Initial window size: the table's preferred width, and a height of 20 rows plus header,
		// order-entry strip and a fixed 54 pixels. With 16-pixel rows that gives 320 pixels for
		// the book alone.
		int w = tBook.getPreferredSize().width;
		int bookh = tBook.getRowHeight() * 20;
		int h = bookh + tBook.getTableHeader().getPreferredSize().height + orderEntryPanel.getPreferredSize().height
				+ 54;
		// Six more pixels leave room for the quantity strip under the book.
		if (enableHeavyQuantity)
		{
			h += 6;
		}
		setSize(w, h);
		initDropTarget(this);
		// The scroll range is set to the book height and the thumb placed in the middle, so the
		// ladder opens on its centre rows.
		scrollPane.getVerticalScrollBar().setMaximum(bookh);
		scrollPane.getVerticalScrollBar().setValue(bookh / 2);
		scrollPane.getVerticalScrollBar()
				.setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(), bgColor));
		scrollPane.setBackground(bgColor);
		scrollPane.getViewport().setBackground(bgColor);
	}

	    /**
	     * Reads the localised labels and builds the initial backing arrays of the three small
	     * tables, with "--" in every value cell.
	     */
	    private void initialization()
	    {
	    	ldpString = getResourceString("LDP"); //Last D.Price
			String rifStr = application.getResourceString("RIF_LABEL");//"Rif";
			String thAs = application.getResourceString("THEOR_OPEN_LABEL");//Open Th.";
			String thPer = application.getResourceString("THEOR_PERC_LABEL");//%Th.";
			String maxStr = application.getResourceString("DC_highPrice");//Max
			// Pads a three-letter max label with a leading space so the label column lines up.
			if(maxStr.length()==3) maxStr = " "+maxStr;
			String minStr = application.getResourceString("DC_lowPrice");//Min
			String prcStr = application.getResourceString("LOWER_PZO_LABEL");//Prezzo
			String qtaStr = application.getResourceString("LOWER_QTA_LABEL");
			String pmcStr = application.getResourceString("PMC_LABEL");//PMC";
			lateralUpperData = new Object[][] {{" " + rifStr,"--", thAs,"--"},
										{" Vol","--", thPer + " ","--"},
										{maxStr,"--", minStr + " ","--"}};
			
			upperInfoData = new Object[]{prcStr, "--", "--",  qtaStr, "--", "--", "--"};
			portafoglioModelData = new Object[] {pmcStr, "--", "Q", "--",  application.getResourceString("PL_LABEL"), "--"};//P/L
	    }
       
        /**
         * Builds the context menu in this order: extract submenu, auto-centre toggle, settings,
         * separator, toolbar toggle, hot-key setup, separator, close. Every item uses the
         * configuration colours and the default font.
         */
        protected void createPopupMenus()
        {
        	String hideToolbarStr = application.getResourceString("HIDE_HOTKEYS_LABEL");
   		 	String showToolbarStr = application.getResourceString("SHOW_HOTKEYS_LABEL");
   		 	
   		 	ActionTemplate showHotKeyToolbarAction = new ShowToolbarAction("toolbar");

   		 	if(this.isHotKeyToolbarOn)
   		 		showHotKeyToolbarAction.setName(hideToolbarStr);
   		 	else
   		 		showHotKeyToolbarAction.setName(showToolbarStr);
   		 	
//			EXTRACTED SUB-MENU
			popup.add(createSubMenu());
		
			// Flips automaticCenter2 and then forces the check mark to the field's value, so the
			// field stays the source of truth even though the menu item also toggles its own state
			// on click.
			AbstractAction checkStateAction = new AbstractAction() 
			{
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					 automaticCenter2 = !VerticalOrderEntry.this.automaticCenter2;
					 memuCheck.setState(VerticalOrderEntry.this.automaticCenter2);
				}
			 };
			 
			String toggleTitle = getResourceString("SELF_CENTER_LABEL");
							
//			AUTOMATIC CENTERING
			this.memuCheck = new JCheckBoxMenuItem(toggleTitle); 
			this.memuCheck.setActionCommand(toggleTitle);
			this.memuCheck.addActionListener(checkStateAction);
			this.memuCheck.setBackground(confBgColor);
			this.memuCheck.setForeground(confFgColor);
			this.memuCheck.setFont(df);
			this.memuCheck.setState(automaticCenter2);			
			popup.add(this.memuCheck);
//			CONFIGURE WINDOW
			String setupStr = getResourceString("SETTINGS_LABEL");
			// Opens the graphics configuration for the vertical book layout.
			ActionTemplate configWindow = new ConfigureBookAction(setupStr,"VerticalBook",application);
			JMenuItem menuItem = new JMenuItem(configWindow);
			menuItem.setBackground(confBgColor);
			menuItem.setForeground(confFgColor);
			menuItem.setFont(df);
			popup.add(menuItem);
			
			popup.add(new MySeparator(confBgColor));
			
			menuItem = new JMenuItem(showHotKeyToolbarAction);
			menuItem.setBackground(confBgColor);
			menuItem.setForeground(confFgColor);
			menuItem.setFont(df);
			popup.add(menuItem);
			
			// Opens a single hot-key configuration window; the class argument array gives its
			// constructor signature.
			DetachSingleInternalWindowAction setupHotKeys = new DetachSingleInternalWindowAction(application.getResourceString("ADD_REMOVE_HOTKEYS_LABEL"),application, HotKeysConfigurationWindow.class, new Class[]{Application.class});
			menuItem = new JMenuItem(setupHotKeys);
			menuItem.setBackground(confBgColor);
			menuItem.setForeground(confFgColor);
			menuItem.setFont(df);
			popup.add(menuItem);
				
			popup.add(new MySeparator(confBgColor));
				
			// Closes this window through the application's close handling.
			ActionTemplate closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
			menuItem = new JMenuItem(closeAction);
			menuItem.setBackground(confBgColor);
			menuItem.setForeground(confFgColor);
			menuItem.setFont(df);
			popup.add(menuItem);
        }

    	/**
    	 * Groups the three extraction actions (order entry, tick-by-tick, chart), whose arguments
    	 * and enabled state the popup's show override refreshes.
    	 */
    	protected JMenu createSubMenu()
    	{//EXTRACTED MENU
    		JMenu menu = new JMenu(application.getResourceString("EXTRACT_LABEL"));
    		
  		    menu.setBackground(confBgColor);
    	    menu.setForeground(confFgColor);
    	    menu.setFont(df);
    		  
    	    JMenuItem menuItem = new JMenuItem(detachOrderEntry);
    		  
    	    menuItem.setBackground(confBgColor);
    	    menuItem.setForeground(confFgColor);
    	    menuItem.setFont(df);
    	    menu.add(menuItem);
   		  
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
    * Wires clicks and hover on the ladder. Moving an order takes two clicks in the price column:
    * the first remembers the order found at that row, the second sends a modification at the new
    * row's price. Clicks in the buy, sell and delete columns act at once.
    */
   protected void createMouseListeners()
   {
      MouseListener bookMouseListener = new MouseAdapter()
      {
         // Order picked by the first click of a move. It lives in this listener and is reset
         // together with lastSelCol and lastSelRow.
         DataI lastSelectedOrder;

         public void mouseReleased(MouseEvent e)
         {
            long now = System.currentTimeMillis();
            long then = e.getWhen();
            // Only single clicks act, and only once an instrument is loaded.
            if (stockInstrumentId != null && e.getClickCount() == 1)
            {
               int col = tBook.columnAtPoint(e.getPoint());
               int row = tBook.rowAtPoint(e.getPoint());
               boolean enableMouseModify = application.getUserSetup().getEnableMouseModify();
               if (col >= 0 && row >= 0)
               {
                  // Moves are available only when the user setup enables mouse modification and
                  // the click lands in the price column.
                  if (enableMouseModify && col == 2)
                  {
                     // Second click of a move: same column as the pending selection but another
                     // row. If the first click found no single order, the user gets a warning
                     // instead.
                     if (lastSelCol == col && lastSelRow != row)
                     {
                        if (lastSelectedOrder == null)
                        {
                           application.showMessageDialog(getResourceString("MUCH_MOD_ORDER_WARNING"), "INFO", new Dimension(200, 90));
                        }
                        else
                        {
                           // The row's price string is parsed back to a number with the same
                           // formatter that produced it. Example: a row showing 10.55 sends a
                           // modification at 10.55.
                           String price = (String) tableDataSource.getDataSource().getRowDataField(row, 2);
                           try
                           {
                              Number p = decimalMinDigitFormat.parse(price);
                              if (p != null)
                              {
                                 Double prc = p instanceof Double ? (Double) p : new Double(p.doubleValue());
                                 modifyOrder(lastSelectedOrder, prc, null);
                              }
                           }
                           catch (Exception ex)
                           {
                              ex.printStackTrace();
                           }
                        }
                        // The pending selection is cleared after every second click, whether the
                        // modification was sent, refused or failed to parse.
                        lastSelCol = -1;
                        lastSelRow = -1;
                        lastSelectedOrder = null;

                     }
                     else
                     {
                        // First click: getModifyOrder returns the single order at this price, or
                        // an Integer count when there are none or several.
                        String price = (String) tableDataSource.getDataSource().getRowDataField(row, 2);
                        Object result = getModifyOrder(price);
                        if (result instanceof DataI)
                        {
                           DataI order = (DataI) result;
                           lastSelCol = col;
                           lastSelRow = row;
                           lastSelectedOrder = order;
                        }
                        else
                        {
                           // With several orders at the price, the row is remembered without an
                           // order, so the next click in another row shows the warning. With none,
                           // nothing stays pending.
                           int c = ((Number) result).intValue();
                           if (c > 1)
                           {
                              lastSelCol = col;
                              lastSelRow = row;
                           }
                           else
                           {
                              lastSelCol = -1;
                              lastSelRow = -1;
                           }
                           lastSelectedOrder = null;
                        }
                     }
                  }
                  else
                  {
                     // Any click outside the price column, or with mouse modification off, cancels
                     // a pending move.
                     lastSelCol = -1;
                     lastSelRow = -1;
                     lastSelectedOrder = null;
                  }
                  // Column 1 buys and column 3 sells at the row price. A left click sends it as
                  // the limit price with no trigger; a right click sends it as the trigger price
                  // with limit 0, so trade derives the price from the selected price parameter.
                  if (col == 1 || col == 3)
                  {
                     String p = (String) tableDataSource.getDataSource().getRowDataField(row, 2);
                     if (p != null)
                     {
                        Number priceNum = null;
                        try
                        {
                           priceNum = decimalMinDigitFormat.parse(p);
                        }
                        catch (Exception ex)
                        {
                           ex.printStackTrace();
                           priceNum = null;
                        }
                        if (priceNum != null)
                        {
                           if (SwingUtilities.isLeftMouseButton(e))
                           {
                              trade(col == 1, priceNum.doubleValue(), 0);
                           }
                           else if (SwingUtilities.isRightMouseButton(e))
                           {
                              trade(col == 1, 0, priceNum.doubleValue());
                           }
                        }
                     }
                  }
                  else if (col == 5)
                  {
                     if (SwingUtilities.isLeftMouseButton(e))
                     {
                        String p = (String) tableDataSource.getDataSource().getRowDataField(row, 2);
                        if (p != null)
                        {
                           deleteOrdersOnPrice(p);
                        }
                     }
                  }
               }
            }
         }
      };
      // Hover feedback: the modify cursor over the column of a pending move, a hand cursor over
      // the other active columns, the default cursor elsewhere.
      MouseMotionAdapter mouseMotion = new MouseMotionAdapter()
      {
         public void mouseMoved(MouseEvent e)
         {
            if (stockInstrumentId != null)
            {
               Point p = e.getPoint();
               int col = ((Table) e.getSource()).columnAtPoint(p);
               if (col == 1 || col == 2 || col == 3 || col == 5)
               {
                  if (lastSelCol > -1 && lastSelCol > -1 && lastSelCol == col)
                  {
                     setCursor(application.getModifyCursor());
                  }
                  else
                     setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
               }
               else
                  setCursor(Cursor.getDefaultCursor());
            }

         }
      };
      tBook.addMouseMotionListener(mouseMotion);
      tBook.addMouseListener(bookMouseListener);

   }

   /**
    * Builds the small button that closes the open position via closePosition, styled with a round
    * UI and a fixed 32x17 size.
    */
   protected void createCloseButton()
   {
      Font bold = new Font(df.getName(), Font.BOLD, df.getSize());
      btnCloseEoc = new JButton(application.getResourceString("CAM"));
      btnCloseEoc.setMargin(new Insets(0, 0, 0, 0));
      btnCloseEoc.setBackground(Color.darkGray);
      btnCloseEoc.setForeground(confFgColor);
      btnCloseEoc.setFont(bold);
      btnCloseEoc.setOpaque(true);
      RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(btnCloseEoc);
      ui.setOutBorderColor(bgColor);
      ui.setMidleColor(Color.white);
      btnCloseEoc.setUI(ui);
      btnCloseEoc.setBorder(BorderFactory.createEmptyBorder());
      btnCloseEoc.setPreferredSize(new Dimension(32, 17));
      btnCloseEoc.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            closePosition();
         }
      });
      btnCloseEoc.setToolTipText(application.getResourceString("CAM_LABEL"));
   }

   /**
    * Builds the icon button that cancels all orders of the current instrument through
    * deleteAllOrders.
    */
   protected void createDeleteButton()
   {

      btnDeleteOrders = new JButton();
      btnDeleteOrders.setIcon(application.getImage("revocaOrdiniMed"));
      btnDeleteOrders.setMargin(new Insets(0, 0, 0, 0));
      btnDeleteOrders.setBackground(bgColor);
      btnDeleteOrders.setBorder(BorderFactory.createEmptyBorder());
      btnDeleteOrders.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            deleteAllOrders();
         }
      });
      btnDeleteOrders.setToolTipText(application.getResourceString("DELETE_ALL_TOOLTIP"));
   }

   /**
    * Rebuilds the account, price-parameter and ticks combos for the given master-data row. With a
    * null row, or an instrument without a trading setup, the account combo holds only "none". New
    * combo instances are created each time, which is why callers rebuild the order-entry panel
    * afterwards.
    */
   protected void createCombo(DataI data)
   {
      stockTrading = null;
      String instrumentId = null;
      if (data != null)
      {
         instrumentId = (String) data.getFieldValue(0);
         stockTrading = application.getOrderEntryManager().getStockTrading(instrumentId);
      }

      // The trading setup decides which accounts are offered. Their descriptions fill the combo in
      // the same order as accountsId, so a selected index maps straight back to an id.
      accountsId = stockTrading == null ? null : stockTrading.getAccounts();
      if (accountsId != null)
      {
         String[] desc = application.getUserManager().getDescFromTradeIds(accountsId);
         accountCombo = new RoundComboBox(desc, bgColor);
         // The first build selects the user's default account; later builds keep the account the
         // user last picked.
         if (lastSelectedAccount == null)
         {
            String defaultAccount = application.getUserSetup().getDefaultAccount();
            accountCombo.setSelectedItem(application.getUserManager().getDescFromAccountId(defaultAccount));
         }
         else
         {
            accountCombo.setSelectedItem(lastSelectedAccount);
         }
         if (accountCombo.getItemCount() == 0)
         {
            accountCombo.addItem("none");
         }
         ActionListener accountActionListener = new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               // Stores the chosen description and recomputes the position row, because getAccount
               // reads the combo index.
               lastSelectedAccount = (String) accountCombo.getSelectedItem();
               portafoglioListner.initPortfoglio();
            }
         };
         accountCombo.addActionListener(accountActionListener);
      }
      else
         accountCombo = new RoundComboBox(new String[] { "none" }, bgColor);
      accountCombo.setFont(df);
      accountCombo.setPreferredSize(new Dimension(accountCombo.getPreferredSize().width + 3, 17));
      // Position data is looked up only when an instrument row was given.
      if (data != null)
         portafoglioListner.initPortfoglio();
      priceParCombo = new RoundComboBox(new Object[] { getResourceString("ECO"), getResourceString("LDP"), getResourceString("MTL") }, bgColor);
      priceParCombo.setFont(df);
      priceParCombo.setPreferredSize(new Dimension(priceParCombo.getPreferredSize().width + 3, 17));
      priceParCombo.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // ECO (index 0) and MTL (index 2) take no tick offset, so the ticks combo is reset to
            // "0 tick" and locked; any other choice unlocks it.
            if (priceParCombo.getSelectedIndex() == 0 || priceParCombo.getSelectedIndex() == 2)
            {
               ticksCombo.setSelectedItem("0 tick");
               ticksCombo.setEnabled(false);
            }
            else
            {
               ticksCombo.setEnabled(true);
            }
         }
      });
      ticksCombo = new RoundComboBox(ticksDesc, bgColor);
      ticksCombo.setSelectedItem("0 tick");
      ticksCombo.setFont(df);
      ticksCombo.setPreferredSize(new Dimension(ticksCombo.getPreferredSize().width + 3, 17));
      // Disabled at start, matching the default ECO selection at index 0.
      ticksCombo.setEnabled(false);
   }

   /**
    * Builds the quantity field, its spinner and the symbol search field for the given master-data
    * row, which may be null. The quantity field accepts digits and a dot and rejects zero and
    * empty input.
    */
   protected void createTextFields(DataI data)
   {
      quantityField =
         new RoundNumberFieldSpecialized(application.getIntegerFormat(), 8, null, "0123456789.", new NumberTransformer('p', 'b', 'a', false, false, false, true), bgColor, false);
      quantityField.setInvalidColor(Color.lightGray);
      quantityField.setPreferredSize(new Dimension(quantityField.getPreferredSize().width, 17));
      quantityField.setName(application.getResourceString("LONG_QTA_LABEL"));
      quantityField.setMinimumNumber(new Double(0));
      quantityField.setAllowMinimumNumber(false);
      quantityField.setAllowEmpty(false);
      Number added = application.getUserSetup().getAddedQuantityFromAnag(data);
      snfQuantity = new SpinNumberField(quantityField, added, null, Color.lightGray, 4);
      Number def = application.getUserSetup().getDefultQuantityFromAnag(data);
      // A default quantity of 0 marks the field updateable, so the first quote update can fill it
      // from the configured countervalue.
      if (def != null && def.intValue() == 0)
         quantityField.setUpdateable(true);
      quantityField.setNumber(def);
      quantityField.setFont(df);
      symbolField = new RoundTextField("", 8, bgColor);
      symbolField.setFont(df);
      // Enter in the symbol field resolves the typed symbol to an instrument. An unknown symbol, a
      // symbol whose service code is "I", or the instrument already shown produces a warning or
      // nothing; any other switches the window to the new instrument.
      symbolField.addActionListener(new ActionListener()
      {

         public void actionPerformed(ActionEvent e)
         {
            String instId = application.getStockAnagManager().getInstrumentIdFromSymbol(e.getActionCommand());
            if (instId != null)
            {
               if (stockInstrumentId == null || !instId.equals(stockInstrumentId))
               {
                  DataI an = application.getStockAnagManager().getRowAnagFromInstrumentId(instId);
                  String service = (String) an.getFieldValue(17);
                  if (service != null && !service.equalsIgnoreCase("I"))
                  {

                     String stockSymbol = e.getActionCommand().toUpperCase();
                     setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                     symbolField.setText(stockSymbol);
                     refresh(instId);
                     getSize();
                     // The order-entry strip is rebuilt because the create methods just replaced
                     // the fields and combos, and the old panel still holds the old ones.
                     south.remove(orderEntryPanel);
                     if (status == 0)
                        orderEntryPanel = VerticalOrderEntry.this.createReductOrderEntryPanel(true);
                     else
                        orderEntryPanel = VerticalOrderEntry.this.createExpandOrderEntryPanel(true);
                     south.add("Center", orderEntryPanel);
                     portafoglioListner.initPortfoglio();
                     // The new panel is registered as a drop target so instruments can be dropped
                     // on it as on the rest of the window.
                     initDropTarget(orderEntryPanel);
                     revalidate();
                     setCursor(Cursor.getDefaultCursor());
                  }
                  else
                  {
                     application.showMessageDialog(application.getResourceStringParameter("CODE4_WARNING", e.getActionCommand()));
                  }
               }
            }
            else
            {
               application.showMessageDialog(application.getResourceStringParameter("CODE5_WARNING", e.getActionCommand()));
            }
            // Focus leaves the field so that a later Enter does not resubmit the symbol.
            symbolField.transferFocus();
         }
      });
      symbolField.setMinimumSize(new Dimension(60, 17));
      symbolField.setPreferredSize(new Dimension(symbolField.getPreferredSize().width, 17));
      JButton button = new JButton(application.getImage("lenteSmall"));
      button.setMargin(new Insets(0, 0, 0, 0));
      button.setBorder(BorderFactory.createEmptyBorder());
      button.setActionCommand("search");
      button.addActionListener(searchAction);
      button.setBackground(bgColor);
      saerchCondPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
      saerchCondPanel.setBackground(bgColor);
      saerchCondPanel.setLayout(new BorderLayout(0, 0));
      saerchCondPanel.add("Center", symbolField);
      saerchCondPanel.add("East", button);
   }

   /**
    * Assembles the window: ladder in the centre, south holding the order-entry strip and
    * optionally the hot-key toolbar, and the lateral panel on the east side when status is 1.
    */
   protected JPanel createMainPanel()
   {

      mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
      createBookTablePanel();
      if (status == 0)
         orderEntryPanel = VerticalOrderEntry.this.createReductOrderEntryPanel(false);
      else
         orderEntryPanel = VerticalOrderEntry.this.createExpandOrderEntryPanel(false);
      mainPanel.setBackground(bgColor);
      mainPanel.setLayout(new BorderLayout(0, 0));
      mainPanel.add("Center", bookPanel);
      // south is created here; hotKeysPanel points at it only until the next line replaces it with
      // the toolbar. The toolbar is built even while hidden, so showing it later needs no rebuild.
      hotKeysPanel = south = new JPanel(new BorderLayout());
      south.add("Center", orderEntryPanel);
      hotKeysPanel = createHotKeysToolbar();
      if (isHotKeyToolbarOn)
         south.add("South", hotKeysPanel);
      mainPanel.add("South", south);
      if (status == 1)
      {
         lateralPanel = createLateralPanel();
         mainPanel.add("East", lateralPanel);
      }
      return mainPanel;
   }

   protected JPanel createHotKeysToolbar()
   {
      return new HotKeyExternalPanel(application, this, 1);
   }

   /**
    * Switches the window to an instrument. The synchronous part sets anag, stockData, title and
    * formatter; a background thread unsubscribes the old instrument, resets ladder and order
    * state, subscribes the new one and loads its orders. Only after the thread starts is
    * stockInstrumentId changed.
    */
   protected void refresh(String instrumentId)
   {
      if (instrumentId != null)
      {
         DataI data = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
         if (data != null)
         {

            anag = data;
            // Fresh quote row of 73 empty fields keyed by the instrument id in field 0.
            // FrameListener merges updates into it by that id.
            stockData = new UpdatableTableData(5, new ArrayData[] { new ArrayData(5, new Object[73]) });
            stockData.getRowData(0).setFieldValue(0, instrumentId);
            String name = (String) anag.getFieldValue(6);
            setFrameTitle(name, null);

            // The formatter depends on the instrument, so every price string created from here on
            // uses the new precision.
            decimalMinDigitFormat = application.getDecimalMinDigitFormat(anag);

            if (timesAndSalesPanel != null)
               timesAndSalesPanel.addItem(instrumentId);
            // The old id is captured before stockInstrumentId is overwritten below, so the thread
            // unsubscribes the right instrument.
            final String oldInstrument = stockInstrumentId;
            final String newInstrument = instrumentId;
            Runnable runnable = new Runnable()
            {

               public void run()
               {

                  // Teardown happens only on a switch. It clears the displays, the book
                  // placeholder, the orders and both price maps before the new subscriptions
                  // start.
                  if (oldInstrument != null)
                  {
                     application.getBookManager().unsubscribe(oldInstrument, bookListener);
                     application.getStockInfoManager().unsubscribe(oldInstrument, frameListener);
                     application.getOrderManager().removeListner(orderListners);
                     updateUpperInfoTable(null);
                     if (lateralInfoPanel != null)
                        updateLateralInfoTable(null);
                     portafoglioListner.clearPortafolio();
                     Object[][] emptyData = new Object[20][8];
                     for (int i = 0; i < 20; i++)
                     {
                        emptyData[i] = new Object[] { null, new Long(i + 1), null, null, null, null, null, null, new Long(i + 1), new Long(i + 1) };

                     }
                     normalBook = new UpdatableTableData(3, emptyData);
                     ordersData = null;
                     priceToMktOrder.clear();
                     priceToWaitOrder.clear();
                     tableDataSource.setData(getEmptyData());
                  }
                  // Forces the first non-zero bid of the new book to rebuild the price column
                  // instead of updating the old one.
                  bookListener.needReset = true;
                  application.getBookManager().subscribe(newInstrument, bookListener);
                  application.getStockInfoManager().subscribeStock(newInstrument, frameListener);
                  // The portfolio subscription is shared by all instruments of this window, so it
                  // is made only once.
                  if (!portafoglioListner.isSubcribed())
                  {
                     application.getPortafoglioManager().subscribePortfoglio(portafoglioListner);
                     portafoglioListner.setSubscribed(true);
                  }
                  portafoglioListner.initPortfoglio();
                  // Orders are searched by symbol (field 1). ordersData must be set before
                  // createHashtables, which rebuilds both price maps from it, and the live
                  // subscription uses the same filter.
                  String symbol = (String) anag.getFieldValue(1);
                  OrdersFilterData filter = new OrdersFilterData(symbol, null, null, null);
                  try
                  {
                     TableDataI orders = application.getOrderManager().search(filter);
                     ordersData = (UpdatableTableData) orders;
                     orderListners.createHashtables();
                     application.getOrderManager().subscribeOrders(orderListners, filter);
                     if (orders != null)
                     {
                        tBook.setForeground(bookFGColor);

                     }
                  }
                  catch (Exception e)
                  {
                     e.printStackTrace();
                  }
               }
            };
            Thread t = new Thread(runnable);
            t.start();
            stockInstrumentId = instrumentId;
         }
      }
   }

	//reduct Order Entry
	public class ExpandReduxAction extends AbstractAction {
		public ExpandReduxAction() {
			super("ExpandRedux");
		}
		public void actionPerformed (ActionEvent e) {
			actionExpandRedux();
		}
	}
	
	/**
	 * Lays out the reduced order-entry strip on a three-row grid: labels, then symbol and
	 * quantity, then account, delete button, and the close button beside the expand button. With
	 * createFields true the fields and combos are first rebuilt for anag.
	 */
	protected JPanel createReductOrderEntryPanel(boolean createFields){
		JPanel panel=GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		panel.setBackground(bgColor);
		if(createFields){
			createTextFields(anag);
			createCombo(anag);
		}
		JLabel simbolo;

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);
		simbolo = new JLabel(application.getResourceString("SYMBOL_LABEL"),JLabel.CENTER);
		simbolo.setBackground(bgColor);
		simbolo.setForeground(fgColor);
		simbolo.setFont(df);

		JLabel quantita = new JLabel(application.getResourceString("LONG_QTA_LABEL"),JLabel.CENTER);
		quantita.setBackground(bgColor);
		quantita.setForeground(fgColor);
		quantita.setFont(df);

		JButton expButton=new JButton(application.getImage("espandi"));
		Action    expandAction = new ExpandReduxAction ();
		expButton.setActionCommand("expand");

		expButton.addActionListener(expandAction);
		expButton.setIcon(application.getImage("espandi"));
		expButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
		expButton.setBackground(bgColor);
		expButton.setBorder(BorderFactory.createEmptyBorder());
		JPanel expandPanel=GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		expandPanel.setBackground(bgColor);
		expandPanel.setLayout(new BorderLayout(3,0));

		expandPanel.add(BorderLayout.CENTER,btnCloseEoc);
		expandPanel.add(BorderLayout.EAST,expButton);



		gbc.insets = new java.awt.Insets(0, 3, 0, 3);
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(panel, simbolo, gbc, 0, 0, 1, 1);

		gbc.insets = new java.awt.Insets(0, 0, 0, 3);
		GraphicUtil.gblAdd(panel, quantita, gbc, 1, 0, 1, 1);

		gbc.insets = new java.awt.Insets(0, 3, 2, 3);
		gbc.weighty = 1.0;
		GraphicUtil.gblAdd(panel, saerchCondPanel, gbc, 0, 1, 1, 1);

		gbc.insets = new java.awt.Insets(0, 0, 2, 3);
		GraphicUtil.gblAdd(panel, snfQuantity, gbc, 1, 1, 1, 1);

		// An empty label in the third column takes the spare space of the middle row.
		gbc.weighty = 1.0;
		JLabel empty1 = new JLabel("");
		empty1.setBackground(bgColor);
		GraphicUtil.gblAdd(panel, empty1, gbc, 2, 1, 1, 1);

		gbc.insets = new java.awt.Insets(0, 3, 2, 3);
		GraphicUtil.gblAdd(panel, accountCombo, gbc, 0, 2, 1, 1);

		gbc.insets = new java.awt.Insets(0, 0, 2, 3);
		GraphicUtil.gblAdd(panel, btnDeleteOrders, gbc, 1, 2, 1, 1);

		// Only the last cell gets horizontal weight, so extra width goes to the close/expand
		// group.
		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(panel, expandPanel, gbc, 2, 2, 1, 1);
		return panel;
	}

	/**
	 * Lays out the expanded order-entry strip. It adds the price-parameter combo and ticks combo
	 * in a separate column block with a 20-pixel left inset, and puts the close button next to the
	 * delete button.
	 */
	protected JPanel createExpandOrderEntryPanel(boolean createFields){
		JPanel panel=GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		panel.setBackground(bgColor);
		if(createFields){
			createTextFields(anag);
			createCombo(anag);
		}
		JLabel simbolo;

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);
		simbolo = new JLabel(application.getResourceString("SYMBOL_LABEL"),JLabel.CENTER);
		simbolo.setBackground(bgColor);
		simbolo.setForeground(fgColor);
		simbolo.setFont(df);

		JLabel quantita = new JLabel(application.getResourceString("LONG_QTA_LABEL"),JLabel.CENTER);
		quantita.setBackground(bgColor);
		quantita.setForeground(fgColor);
		quantita.setFont(df);

		JLabel condPriceParam=new JLabel(getResourceString("PZO_COND_ORD_LABEL"));
		condPriceParam.setBackground(bgColor);
		condPriceParam.setForeground(fgColor);
		condPriceParam.setFont(df);

		JButton expButton=new JButton(application.getImage("riduci"));
		Action    expandAction = new ExpandReduxAction ();
		expButton.setActionCommand("expand");
		expButton.addActionListener(expandAction);
		expButton.setIcon(application.getImage("riduci"));
		expButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
		expButton.setBackground(bgColor);
		expButton.setBorder(BorderFactory.createEmptyBorder());

		JLabel spacer=new JLabel(" ");
		spacer.setBackground(bgColor);
		JPanel expandPanel=GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		expandPanel.setBackground(bgColor);
		expandPanel.setLayout(new BorderLayout(3,0));

		// A blank label takes the centre slot, because in this layout the close button sits in the
		// grid and not next to the reduce button.
		expandPanel.add(BorderLayout.CENTER,spacer);
		expandPanel.add(BorderLayout.EAST,expButton);



		gbc.insets = new java.awt.Insets(0, 3, 0, 3);
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(panel, simbolo, gbc, 0, 0, 1, 1);

		gbc.insets = new java.awt.Insets(0, 0, 0, 3);
		GraphicUtil.gblAdd(panel, quantita, gbc, 1, 0, 1, 1);

		gbc.insets = new java.awt.Insets(0, 20, 0, 3);
		GraphicUtil.gblAdd(panel, condPriceParam, gbc, 3, 0, 2, 1);

		gbc.insets = new java.awt.Insets(0, 3, 2, 3);
		gbc.weighty = 1.0;
		GraphicUtil.gblAdd(panel, saerchCondPanel, gbc, 0, 1, 1, 1);

		gbc.insets = new java.awt.Insets(0, 0, 2, 3);
		GraphicUtil.gblAdd(panel, snfQuantity, gbc, 1, 1, 1, 1);

		gbc.insets = new java.awt.Insets(0, 20, 2, 3);
		GraphicUtil.gblAdd(panel, priceParCombo, gbc, 3, 1, 1, 1);

		gbc.insets = new java.awt.Insets(0, 0, 2, 3);
		gbc.weighty = 1.0;
		JLabel empty1 = new JLabel("");
		empty1.setBackground(bgColor);
		GraphicUtil.gblAdd(panel, empty1, gbc, 5, 1, 1, 1);

		gbc.insets = new java.awt.Insets(0, 3, 2, 3);
		GraphicUtil.gblAdd(panel, accountCombo, gbc, 0, 2, 1, 1);

		gbc.insets = new java.awt.Insets(0, 0, 2, 3);
		GraphicUtil.gblAdd(panel, btnDeleteOrders, gbc, 1, 2, 1, 1);
		GraphicUtil.gblAdd(panel, btnCloseEoc, gbc, 2, 2, 1, 1);

		gbc.insets = new java.awt.Insets(0, 20, 2, 3);
		GraphicUtil.gblAdd(panel, ticksCombo, gbc, 3, 2, 1, 1);

		gbc.weightx = 1.0;
		gbc.insets = new java.awt.Insets(0, 0, 2, 3);
		GraphicUtil.gblAdd(panel, expandPanel, gbc, 4, 2,2, 1);
		return panel;
	}
	
	//										BOOK
	protected JComponent createBookTablePanel() {

		if(tBook==null){
			if(tBookTableFormat==null) 
				tBookTableFormat = application.getTableFormat("BookVertical");
			// Bid and ask rows get colours 15 steps lighter than the header colours, so the level
			// colours stay distinct from the header.
			tableDataSource = new VerticalDataSouce(tBookTableFormat, bookVertDF, application, this, GraphicUtil.getLightColor(bidBGColor,15), GraphicUtil.getLightColor(askBGColor,15), emptyColor, null, qtaColumnColor, viewLevelColor);
			tBook = new CopyTable(tableDataSource, tBookTableFormat, false, CustomTableCellRenderer.ALLOW_SELECTION, false, null);
			tBook.getTableHeader().setReorderingAllowed(false);
			// Starts with zero price strings so the price column is never empty before the first
			// book arrives.
			tableDataSource.setData(getEmptyData());
			// On the first build the quantity strip does not exist yet, so this update runs only
			// when the table is reused.
			if((enableHeavyQuantity||enableHeavyQuantityRelative)&&quantityHeavyComponent!=null){
				quantityHeavyComponent.update(normalBook);
			}
			bidAskRender= new BookVerticalCellRenderer(tBookTableFormat, 4, this, application,enableHeavyQuantityRelative, ROW_NUM, bidBGColor, askBGColor);
			tBook.setDefaultQTRender(bidAskRender);
			tBook.setBackground(bookBGColor);
			tBook.setForeground(bookFGColor);
			tBook.setFont(bookContentFont);
			// Row height is font size plus 4. The constructor's window height uses the same row
			// height.
			tBook.setRowHeight(bookContentFont.getSize() + 4);
			tBook.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			BookVerticalHeaderRenderer render= new BookVerticalHeaderRenderer(bidBGColor, bidFGColor, bidFont, askBGColor,askFGColor, askFont, bgColor, (bidAskRender.getBookBackground(tBook.getBackground(), 6)));
			render.setHorizontalAlignment(JLabel.CENTER);
			tBook.getTableHeader().setDefaultRenderer(render);
			tBook.setGridColor(bgColor);

			tableDataSource.setTable(tBook);
			// Monitors the table format's listed columns and flashes changed cells with the
			// colours from the user setup.
			bookDataChangeHighlighter = new TableDataChangeHighlighter(this,tBook,tBookTableFormat.getMonitoredColums());
			bookDataChangeHighlighter.setEnabled(application.getHighlighterStatus());
			bookDataChangeHighlighter.setMonocromatic(application.getHighlighterMonocromatic());
			bookDataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()), new Color(application.getUserSetup().getBiColor2()));

		}//fine if(tBook==null)

		scrollPane = new JScrollPane(tBook);
		scrollPane.setPreferredSize(new Dimension(tBook.getPreferredSize().width, 250));
		scrollPane.setBorder(BorderFactory .createEmptyBorder());
		scrollPane.setBackground(bgColor);
		bookPanel=GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		bookPanel.setBackground(bgColor);
		bookPanel.setLayout(new BorderLayout(0,0));
		bookPanel.add(BorderLayout.CENTER,scrollPane);
		// The quantity strip is built with 6 and 20 as layout arguments and takes the table's
		// preferred width. Its border matches the window background.
		if(enableHeavyQuantity){
			quantityHeavyComponent=new QuantityHeavyComponent(6, bidBGColor, askBGColor, bidAskRender.getBookBackground(tBook.getBackground(), 7), 20, application.getIntegerFormat());
			quantityHeavyComponent.setSize(new Dimension(tBook.getPreferredSize().width, 1));
			quantityHeavyComponent.setBackground(tBook.getBackground());
			quantityHeavyComponent.setBorder(BorderFactory.createMatteBorder(1,0,0,1,bgColor));
			bookPanel.add(BorderLayout.SOUTH, quantityHeavyComponent);
		}
		bookPanel.add(BorderLayout.NORTH, createUpperInfoTable());
		return bookPanel;
	}

	//											LATERAL-PANEL
	protected JPanel createLateralPanel(){

		if(lateralPanel==null){
			lateralPanel=null;
			lateralPanel=GraphicUtil.createPanelWithInsets(new Insets(0,3,0,0));
			lateralPanel.setBackground(bgColor);
			lateralPanel.setLayout(new BorderLayout(0,2));
			if(timesAndSalesPanel==null) {
				timesAndSalesPanel = new ExternalContract (application, stockInstrumentId, bookTemplateName, this, false);
				int height=(int)tBook.getPreferredSize().getHeight()+15 ;
				timesAndSalesPanel.setPreferredSize(new Dimension(180,height));
				timesAndSalesPanel.addMouseListener(popupListner);
			}
			lateralPanel.add(BorderLayout.NORTH, createLateralInfoPanel());
			lateralPanel.add(BorderLayout.CENTER, timesAndSalesPanel);
		}
		return lateralPanel;
	}
	
	/**
	 * Builds the read-only three-by-four info grid beside the book and fills it from stockData
	 * when a quote row exists. Writes go only to value columns 1 and 3; null becomes "--".
	 */
	protected JPanel createLateralInfoPanel(){
		AbstractTableModel tableModel= new AbstractTableModel() {
			public String getColumnName(int column) {
				return "";
			}

			public int getRowCount() {
				return lateralUpperData.length;
			}

			public int getColumnCount() {
				return lateralUpperData[0].length;
			}

			public Object getValueAt(int row, int col) {
				return lateralUpperData[row][col];
			}

			public boolean isCellEditable(int row, int column){
				return false;
			}

			public void setValueAt(Object value, int row, int col){

				if(col==1||col==3){
					if(value!=null)
						lateralUpperData[row][col]=value;
					else
						lateralUpperData[row][col]="--";
				}
			}
		};
		tLateral = new JTable(tableModel);
		TableColumnModel columnModel = tLateral.getColumnModel();
		tLateral.setBackground(bgColor);
		tLateral.setForeground(fgColor);
		tLateral.setFont(ctrContentFont);
		// Row height follows the default font, while cells use the contract font; reloadGraphics
		// resizes rows from the contract font.
		tLateral.setRowHeight(df.getSize()+2);
		tLateral.setGridColor(bgColor);
		tLateral.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		columnModel.getColumn(0).setPreferredWidth(30);
		columnModel.getColumn(1).setPreferredWidth(59);
		columnModel.getColumn(2).setPreferredWidth(30);
		columnModel.getColumn(3).setPreferredWidth(59);
		DefaultTableCellRenderer render = new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				setFont(bookContentFont);
				if(column==0||column==2)
					setBackground(bgColor);
				else
					setBackground(Color.white);


				// Row 1, column 3 holds the theoretical percentage, shown with two decimals; other
				// numbers get four.
				if(column==3 && row==1){
					setValue2digit(value);
				}
				else 
					setValue(value);
				return this;
			}

			protected void setValue2digit(Object value) {
				if (value == null) {
					setText("--");
				} else if (value instanceof Number) {
					setText(application.getDecimal2digitFormat().format(value));
				} else
					setText(value.toString());
			}
			protected void setValue(Object value) {
				if (value == null) {
					setText("--");
				} else if (value instanceof Number) {
					setText(application.getDecimal4digitFormat().format(value));
				} else if (value instanceof String) {
					setText((String)value);
				}
				else if (value instanceof ImageIcon){
					setText("");
					setIcon((ImageIcon)value);
				}else if (value instanceof Image){
					value = new ImageIcon((Image)value);
					setText("");
					setIcon((ImageIcon)value);
				}
				else
					setText(value.toString());
			}
		};
		render.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);

		tLateral.getColumnModel().getColumn(0).setCellRenderer(render);
		tLateral.getColumnModel().getColumn(1).setCellRenderer(render);
		tLateral.getColumnModel().getColumn(2).setCellRenderer(render);
		tLateral.getColumnModel().getColumn(3).setCellRenderer(render);

		//popola tabella
		Object rif = null;
		Object ape = null;
		Object max = null;
		Object min = null;
		Object vol = null;
		Object varTh = null;
		if(stockData!=null){
			rif=getStockFieldValue(19);//setta prezzo di riferimento
			ape=getStockFieldValue(41);//setta prezzo di apertura
			max=getStockFieldValue(25);//setta prezzo max
			min=getStockFieldValue(24);//setta prezzo min
			vol=getStockFieldValue(29);//setta prezzo volumi
			varTh=getStockFieldValue(43);//setta prezzo var teorica x perc

			((TableModel)tableModel).setValueAt(rif, 0, 1);
			((TableModel)tableModel).setValueAt(ape, 0, 3);
			((TableModel)tableModel).setValueAt(vol, 1, 1);
			((TableModel)tableModel).setValueAt(varTh, 1, 3);
			((TableModel)tableModel).setValueAt(max, 2, 1);
			((TableModel)tableModel).setValueAt(min, 2, 3);
		}else{
			((TableModel)tableModel).setValueAt(null, 0, 1);
			((TableModel)tableModel).setValueAt(null, 0, 3);
			((TableModel)tableModel).setValueAt(null, 1, 1);
			((TableModel)tableModel).setValueAt(null, 1, 3);
			((TableModel)tableModel).setValueAt(null, 2, 1);
			((TableModel)tableModel).setValueAt(null, 2, 3);
			// Without quote data the max and min strings are cleared, so the ladder stops marking
			// those prices.
			maxPriceString = null;
			minPriceString = null;	
		}
		//popolamento finito

		tLateral.addMouseListener( popupListner );

		lateralInfoPanel=GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		lateralInfoPanel.setLayout(new BorderLayout(0,0));

		lateralInfoPanel.add( BorderLayout.CENTER, tLateral );

		return lateralInfoPanel;
	}
	
	/**
	 * Copies reference, open, max, min and volume from a quote update into the grid, leaving a
	 * cell unchanged when the update lacks that field. The theoretical change is read from
	 * stockData, which FrameListener has already merged, and a null argument resets every value
	 * cell.
	 */
	protected void updateLateralInfoTable(DataI data){
		//aggiorna  i valori del pannello 
		if(data!=null) {
			Object rif=data.getFieldValue(19);//setta prezzo di riferimento
			Object ape=data.getFieldValue(41);//setta prezzo di apertura
			Object max=data.getFieldValue(25);//setta prezzo max
			Object min=data.getFieldValue(24);//setta prezzo min
			Object vol=data.getFieldValue(29);//setta prezzo volumi
			Object thVar=getStockFieldValue(43);//setta variazione teorica in %

			if(rif !=null){
				tLateral.getModel().setValueAt(rif, 0, 1);
			}
			if(ape!=null){
				tLateral.getModel().setValueAt(ape, 0, 3);
			}
			if(max!=null){
				tLateral.getModel().setValueAt(max, 2, 1);
			}
			if(min!=null){
				tLateral.getModel().setValueAt(min, 2, 3);
			}
			if(vol!=null){
				tLateral.getModel().setValueAt(vol, 1, 1);
			}
			if(thVar!=null){
				tLateral.getModel().setValueAt(thVar, 1, 3);		
			}
			// Repaints all three rows after the model changes.
			tLateral.tableChanged(new TableModelEvent(tLateral.getModel(), 0, 2));
		}else{
			tLateral.getModel().setValueAt(null, 0, 1);
			tLateral.getModel().setValueAt(null, 0, 3);
			tLateral.getModel().setValueAt(null, 2, 1);
			tLateral.getModel().setValueAt(null, 2, 3);
			tLateral.getModel().setValueAt(null, 1, 1);
			tLateral.getModel().setValueAt(null, 1, 3);
			tLateral.tableChanged(new TableModelEvent(tLateral.getModel(), 0, 2));
		}
	}

    /**
     * Builds the one-row upper info table (last price, percent change, quantity, trend, Qr/Cw
     * marker) and places it above the portfolio row in a new panel. It fills both from stockData
     * when a quote row exists.
     */
    protected JPanel createUpperInfoTable() {

        TableModel tableModel = new AbstractTableModel() {

            public String getColumnName(int column) {
                return "";
            }

            public int getRowCount() {
                return 1;
            }

            public int getColumnCount() {

                return upperInfoData.length;
            }

            public Object getValueAt(int row, int col) {
                return upperInfoData[col];
            }

            public boolean isCellEditable(int row, int column) {
                return false;
            }

            @Override
            public void setValueAt(Object value, int row, int col) {
                // Only value columns can be written; label columns 0 and 3 stay fixed, and null
                // becomes "--".
                if (col == 1 || col == 2 || col == 4 || col == 5 || col == 6) {
                    if (value != null) {
                        upperInfoData[col] = value;
                    } else {
                        upperInfoData[col] = "--";
                    }
                }
            }
        };
        tUpperInfo = new JTable(tableModel);
        tUpperInfo.setBackground(bgColor);
        tUpperInfo.setForeground(fgColor);
        tUpperInfo.setFont(df);

        tUpperInfo.setRowHeight(bookContentFont.getSize() + 2);
        tUpperInfo.setGridColor(bgColor);

        tUpperInfo.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        tUpperInfo.getColumnModel().getColumn(0).setPreferredWidth(24);
        tUpperInfo.getColumnModel().getColumn(1).setPreferredWidth(55);
        tUpperInfo.getColumnModel().getColumn(2).setPreferredWidth(47);
        tUpperInfo.getColumnModel().getColumn(3).setPreferredWidth(20);
        tUpperInfo.getColumnModel().getColumn(4).setPreferredWidth(43);
        tUpperInfo.getColumnModel().getColumn(5).setPreferredWidth(17);
        tUpperInfo.getColumnModel().getColumn(6).setPreferredWidth(17);


        // Renderer for the upper row. It colours the percent change red when negative and green
        // otherwise, turns the trend sign into an icon and styles column 6 as a button when it
        // holds "Qr" or "Cw".
        DefaultTableCellRenderer render = new DefaultTableCellRenderer() {

            ImageIcon trUp = application.getImage("trendUp");
            ImageIcon trDw = application.getImage("trendDown");
            ImageIcon trInv = application.getImage("trendInv");
            ImageIcon cwImage = application.getImage("cwImage");
            Border b = BorderFactory.createCompoundBorder(
                    BorderFactory.createMatteBorder(1, 1, 0, 0, Color.white),
                    BorderFactory.createMatteBorder(0, 0, 1, 1, Color.gray));

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                setFont(bookContentFont);
                if (column != 0 && column != 3) {
                    setBackground(Color.white);
                } else {
                    setBackground(bgColor);
                }
                if (column == 2 && value != null && value instanceof Number) {
                    double d = ((Number) value).doubleValue();
                    if (d < 0) {
                        setForeground(red);
                    } else {
                        setForeground(green);
                    }
                } else {
                    setForeground(fgColor);
                }
                // "+" maps to the up icon and "-" to the down icon; any other non-null trend maps
                // to the third icon.
                if (value != null && column == 5) {
                    if (value.equals("+")) {
                        value = trUp;
                    } else if (value.equals("-")) {
                        value = trDw;
                    } else {
                        value = trInv;
                    }
                }
                if (column == 6) {
                    if (tUpperInfo.getValueAt(0, 6).toString().equals("Qr")) {
                        setToolTipText(getResourceString("QUOTE_REQUEST_LABEL"));
                        setBorder(b);
                        setBackground(bgColor);
                    } else if (tUpperInfo.getValueAt(0, 6).toString().equals("Cw")) {
                        setToolTipText(application.getResourceString("Cw_TOOLTIP_LABEL"));
                        value = cwImage;
                        setBorder(b);
                        setBackground(bgColor);
                    } else {
                        setToolTipText(null);
                        setBorder(BorderFactory.createEmptyBorder());
                    }
                } else {
                    setToolTipText(null);
                    setBorder(BorderFactory.createEmptyBorder());
                }

                setValue(value, column);

                return this;
            }

            protected void setValue(Object value, int column) {

                setIcon(null);
                if (value == null) {
                    setText("--");
                } else if (value instanceof Number) {
                    // Column 2 shows the percent change with two decimals and a "%" suffix; other
                    // numbers get four decimals.
                    if (column == 2) {
                        setText(application.getDecimal2digitFormat().format(value) + "%");
                    } else {
                        setText(application.getDecimal4digitFormat().format(value));
                    }
                } else if (value instanceof String) {
                    setText((String) value);
                } else if (value instanceof ImageIcon) {
                    setText("");
                    setIcon((ImageIcon) value);
                } else if (value instanceof Image) {
                    value = new ImageIcon((Image) value);
                    setText("");
                    setIcon((ImageIcon) value);
                } else {
                    setText(value.toString());
                }
            }
        };

        tUpperInfo.getColumnModel().getColumn(0).setCellRenderer(render);
        tUpperInfo.getColumnModel().getColumn(1).setCellRenderer(render);
        tUpperInfo.getColumnModel().getColumn(2).setCellRenderer(render);
        tUpperInfo.getColumnModel().getColumn(3).setCellRenderer(render);
        tUpperInfo.getColumnModel().getColumn(4).setCellRenderer(render);
        tUpperInfo.getColumnModel().getColumn(5).setCellRenderer(render);
        tUpperInfo.getColumnModel().getColumn(6).setCellRenderer(render);

        if (stockData != null) {
            Object pzo = getStockFieldValue(22);
            Object vper = getStockFieldValue(26);
            Object qta = getStockFieldValue(40);
            Object tr = getStockFieldValue(27);
            Object max = getStockFieldValue(25);
            Object min = getStockFieldValue(24);
            // The last-price string uses the ladder formatter so the book renderer can match it
            // against row prices.
            lastPriceString = pzo == null ? null : decimalMinDigitFormat.format(pzo);
            // Zero max or min is treated as not yet available and does not overwrite the stored
            // string.
            if (max != null && max instanceof Number && (((Number) max).doubleValue() != 0.00)) {
                maxPriceString = decimalMinDigitFormat.format(max);
            }
            if (min != null && min instanceof Number && (((Number) min).doubleValue() != 0.00)) {
                minPriceString = decimalMinDigitFormat.format(min);
            }

            tableModel.setValueAt(pzo, 0, 1);
            tableModel.setValueAt(vper, 0, 2);
            tableModel.setValueAt(qta, 0, 4);
            tableModel.setValueAt(tr, 0, 5);
        } else {
            lastPriceString = null;
            maxPriceString = null;
            minPriceString = null;
            tableModel.setValueAt(null, 0, 1);
            tableModel.setValueAt(null, 0, 2);
            tableModel.setValueAt(null, 0, 4);
            tableModel.setValueAt(null, 0, 5);
        }

        // A left click on the marker cell sends a quote request for "Qr", or opens the search
        // window on its third tab for this instrument for "Cw". The ladder selection is then
        // cleared.
        tUpperInfo.addMouseListener(new MouseAdapter() {

            public void mouseReleased(MouseEvent e) {
                if (stockInstrumentId != null && SwingUtilities.isLeftMouseButton(e)) {
                    Point p = e.getPoint();
                    int col = tUpperInfo.columnAtPoint(p);
                    if (col == 6) {
                        String c = tUpperInfo.getValueAt(0, 6).toString();
                        if (stockInstrumentId != null && c.equals("Qr")) {
                            application.getOrderEntryManager().quoteRequest(stockInstrumentId);
                        } else if (stockInstrumentId != null && c.equals("Cw")) {
                            DetachInternalWindowAction detachAction = new DetachInternalWindowAction("serch",
                                    application,
                                    SearchTabsWindow.class,
                                    new Class[]{Application.class, int.class, String.class});

                            detachAction.setConstructorParameters(new Object[]{application,
                                        2,
                                        stockInstrumentId});
                            detachAction.actionPerformed(null);
                        }
                        tBook.clearSelection();
                    }

                }
            }
        });

        upperInfoPanel = null;
        upperInfoPanel = GraphicUtil.createPanelWithInsets(new Insets(1, 0, 3, 0));
        upperInfoPanel.setBackground(bgColor);

        /*PREPARE TABLE - PORTAFOGLIO*/
        createPortafoglioTable();

        upperInfoPanel.setLayout(new BorderLayout(0, 0));
        upperInfoPanel.add("Center", tUpperInfo);
        upperInfoPanel.add("South", tPortafolio);

        return upperInfoPanel;
    }

    /**
     * Builds the one-row portfolio table showing average cost, quantity and P/L for the instrument
     * and account. Only columns 1, 3 and 5 are writable.
     */
    protected void createPortafoglioTable() {

        TableModel tableModel = new AbstractTableModel() {

            public String getColumnName(int column) {
                return "";
            }

            public int getRowCount() {

                return 1;
            }

            public int getColumnCount() {

                return portafoglioModelData.length;
            }

            public Object getValueAt(int row, int col) {
                return portafoglioModelData[col];
            }

            public boolean isCellEditable(int row, int column) {
                return false;
            }

            @Override
            public void setValueAt(Object value, int row, int col) {
                if (col == 1 || col == 3 || col == 5) {
                    if (value != null) {
                        portafoglioModelData[col] = value;
                    } else {
                        portafoglioModelData[col] = "--";
                    }
                }
            }
        };
        tPortafolio = new JTable(tableModel);
        tPortafolio.setBackground(bgColor);
        tPortafolio.setForeground(fgColor);
        tPortafolio.setFont(df);

        tPortafolio.setRowHeight(bookContentFont.getSize() + 2);
        tPortafolio.setGridColor(bgColor);

        tPortafolio.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        tPortafolio.getColumnModel().getColumn(0).setPreferredWidth(24);
        tPortafolio.getColumnModel().getColumn(1).setPreferredWidth(47);
        tPortafolio.getColumnModel().getColumn(2).setPreferredWidth(4);
        tPortafolio.getColumnModel().getColumn(3).setPreferredWidth(40);
        tPortafolio.getColumnModel().getColumn(4).setPreferredWidth(20);
        tPortafolio.getColumnModel().getColumn(5).setPreferredWidth(77);


        DefaultTableCellRenderer render = new DefaultTableCellRenderer() {

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                setFont(bookContentFont);
                if (column != 0 && column != 2 && column != 4) {
                    setBackground(Color.white);
                } else {
                    setBackground(bgColor);
                }
                // P/L is red when negative and green when zero or positive.
                if (column == 5 && value != null && value instanceof Number) {
                    double d = ((Number) value).doubleValue();
                    if (d < 0) {
                        setForeground(red);
                    } else {
                        setForeground(green);
                    }
                } else {
                    setForeground(fgColor);
                }

                setValue(value, column);
                return this;
            }

            protected void setValue(Object value, int column) {

                setIcon(null);

                if (value == null) {
                    setText("--");
                } else if (value instanceof Number) {
                    // Average cost (column 1) gets four decimals; quantity and P/L get two.
                    if (column == 1) {
                        setText(application.getDecimal4digitFormat().format(value));
                    } else {
                        setText(application.getDecimal2digitFormat().format(value));
                    }
                } else if (value instanceof String) {
                    setText((String) value);
                } else if (value instanceof ImageIcon) {
                    setText("");
                    setIcon((ImageIcon) value);
                } else if (value instanceof Image) {
                    value = new ImageIcon((Image) value);
                    setText("");
                    setIcon((ImageIcon) value);
                } else {
                    setText(value.toString());
                }
            }
        };

        tPortafolio.getColumnModel().getColumn(0).setCellRenderer(render);
        tPortafolio.getColumnModel().getColumn(1).setCellRenderer(render);
        tPortafolio.getColumnModel().getColumn(2).setCellRenderer(render);
        tPortafolio.getColumnModel().getColumn(3).setCellRenderer(render);
        tPortafolio.getColumnModel().getColumn(4).setCellRenderer(render);
        tPortafolio.getColumnModel().getColumn(5).setCellRenderer(render);

        tableModel.setValueAt(null, 0, 1);
        tableModel.setValueAt(null, 0, 3);
        tableModel.setValueAt(null, 0, 5);

        // Fills the row immediately. The lookup loop skips a null portfolio table, so this is
        // harmless before the first subscription.
        portafoglioListner.initPortfoglio();

    }

    /**
     * Sets the frame title to a star marker when quote field 47 is zero, then the time of the
     * quote update, the optional phase and the instrument name. Example: no time, no phase, field
     * 47 = 0 and name ABC give " * -- - ABC".
     */
    protected void setFrameTitle(String stockName, Number time) {


        if (stockName == null) {
            stockName = "--";
        }

        Date d = (time == null ? null : new Date(time.longValue()));
        String stime = (d == null ? " --" : application.getLongTimeFormat().format(d));

        Number rKey = (Number) getStockFieldValue(47);

        String phase = (String) getStockFieldValue(49);

        if (phase != null) {
            if (rKey != null && (rKey.doubleValue() == 0)) {
                setTitle(" *" + stime + " - " + phase + " - " + stockName);
            } else {
                setTitle(" " + stime + " - " + phase + " - " + stockName);
            }
        } else if (rKey != null && (rKey.doubleValue() == 0)) {
            setTitle(" *" + stime + " - " + stockName);
        } else {
            setTitle(" " + stime + " - " + stockName);
        }
    }

    /**
     * Copies last price, percent change, quantity and trend from a quote update into the upper
     * row, refreshes the last/max/min strings and sets the Qr/Cw marker from the instrument type.
     * The first numeric price also sizes an updateable zero quantity from the configured
     * countervalue. A null update resets the row and clears the strings.
     */
    protected void updateUpperInfoTable(DataI data) {
        if (data != null) {


            Object pzo = data.getFieldValue(22);
            Object vPer = data.getFieldValue(26);
            Object qta = data.getFieldValue(40);
            Object tr = data.getFieldValue(27);
            data.getFieldValue(29);
            Object max = getStockFieldValue(25);
            Object min = getStockFieldValue(24);
            Object last = pzo;
            // without a last price, fall back to the reference price
            if (quantityField.isUpdateable() && pzo == null) {
                Object rif = data.getFieldValue(19);
                last = rif;
            }
            // The quantity is derived once: countervalue divided by price, truncated. Example:
            // countervalue 10000 at 3.70 gives 2702. The field is then marked not updateable, so
            // later quotes leave the user's quantity alone.
            if (last != null && quantityField.isUpdateable() && last instanceof Number) {
                Number num = quantityField.getNumber();
                if (num != null && num.intValue() == 0) {
                    Number def = application.getUserSetup().getContervalue((String) anag.getFieldValue(1));
                    if (def != null) {
                        // A configured countervalue of zero leaves the quantity as it is.
                        if (def.intValue() == 0) {
//this means that default contervalue was not set
                        } else {
                            def = new Integer((int) (def.intValue() / ((Number) last).doubleValue()));
                            quantityField.setNumber(def);
                        }
                    }
                }
                quantityField.setUpdateable(false);
            }
            // A missing price in an update keeps the previously shown price.
            if (pzo != null) {
                lastPriceString = decimalMinDigitFormat.format(pzo);
                tUpperInfo.getModel().setValueAt(pzo, 0, 1);

            }
            if (max != null && max instanceof Number && (((Number) max).doubleValue() != 0.00)) {
                maxPriceString = decimalMinDigitFormat.format(max);
            }
            if (min != null && min instanceof Number && (((Number) min).doubleValue() != 0.00)) {
                minPriceString = decimalMinDigitFormat.format(min);
            }
            if (vPer != null) {
                tUpperInfo.getModel().setValueAt(vPer, 0, 2);
            }
            if (qta != null) {
                tUpperInfo.getModel().setValueAt(qta, 0, 4);
            }
            if (tr != null) {
                tUpperInfo.getModel().setValueAt(tr, 0, 5);
            }


            //QR for StockOption and MiborOption
            String stockO = Integer.toString(application.getStockAnagManager().STOCK_OPTION_TYPE);
            String miboO = Integer.toString(application.getStockAnagManager().MIBO_OPTION_TYPE);
            String cw = application.getStockAnagManager().CW_TYPE_STRING;
            String aIndex = anag.getFieldValue(15).toString();


            // Stock and index options get the quote-request marker, the type string the stock anag
            // manager calls CW gets none, and every other type gets the "Cw" marker.
            if (aIndex.equals(stockO) || aIndex.equals(miboO)) {
                tUpperInfo.setValueAt("Qr", 0, 6);
            } else if (aIndex.equals(cw)) {
                tUpperInfo.setValueAt("--", 0, 6);
            } else {
                tUpperInfo.setValueAt("Cw", 0, 6);
            }


            // Repaints row 0 so the marker and values show together.
            tUpperInfo.tableChanged(new TableModelEvent(tUpperInfo.getModel(), 0));
        } else {
            tUpperInfo.getModel().setValueAt(null, 0, 1);
            tUpperInfo.getModel().setValueAt(null, 0, 2);
            tUpperInfo.getModel().setValueAt(null, 0, 4);
            tUpperInfo.getModel().setValueAt(null, 0, 5);
            tUpperInfo.setValueAt("--", 0, 6);
            tUpperInfo.tableChanged(new TableModelEvent(tUpperInfo.getModel(), 0));
            lastPriceString = null;
            maxPriceString = null;
            minPriceString = null;
        }
    }

    /**
     * Switches between the reduced and expanded layouts. It rebuilds the order-entry strip without
     * recreating its fields, adds or removes the lateral panel and widens or narrows the window by
     * the lateral width. Example: a 300-pixel window with a 190-pixel lateral panel grows to 490.
     */
    public void actionExpandRedux() {

        Dimension dim = getSize();


        if (status == 1) {
            status = 0;
        } else {
            status = 1;
        }

        // Updates the inherited parameters string so a saved layout records the new status.
        parameters = stockInstrumentId + "|" + status;


        invalidate();


        if (status == 1) {
            // recreate lateral and set window dimension
            mainPanel.remove(south);
            south.remove(orderEntryPanel);
            orderEntryPanel = createExpandOrderEntryPanel(false);
            lateralPanel = createLateralPanel();
            mainPanel.add("South", south);
            south.add("Center", orderEntryPanel);
            mainPanel.add("East", lateralPanel);
            setSize(dim.width + lateralPanel.getPreferredSize().width, dim.height);
        } else {
            // The lateral panel's current width is read before removal, so the window shrinks by
            // what the panel really occupied.
            Dimension d2 = lateralPanel.getSize();
            mainPanel.remove(south);
            south.remove(orderEntryPanel);
            mainPanel.remove(lateralPanel);
            orderEntryPanel = createReductOrderEntryPanel(false);
            mainPanel.add("South", south);
            south.add("Center", orderEntryPanel);
            setSize(dim.width - d2.width, dim.height);
        }
        // The rebuilt components must be registered again as drop targets.
        initDropTarget(this);
        validate();
    }


    public String getHelpName() {
        return "";
    }

    public String getResourceString(String txt) {
        return application.getResourceString(txt);
    }

    /**
     * Replaces the book highlighter with a new one using the given on/off and single-colour flags.
     * The old one is stopped and detached first, so two highlighters never watch the table
     * together.
     */
    public void setHighlighterEnabled(boolean flag, boolean mono) {

        if (bookDataChangeHighlighter != null) { bookDataChangeHighlighter.stop(); bookDataChangeHighlighter.removeAslistner(); }
        bookDataChangeHighlighter = new TableDataChangeHighlighter(this, tBook, tBookTableFormat.getMonitoredColums());


        bookDataChangeHighlighter.setEnabled(flag);


        bookDataChangeHighlighter.setMonocromatic(mono);


        bookDataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()), new Color(application.getUserSetup().getBiColor2()));
    }

	/**
	 * Sends a new order. A non-zero price is a limit price; with price 0 the price comes from the
	 * price-parameter combo, and a non-zero trigger makes it a conditional order. A trigger
	 * already on the wrong side of last and best price is refused, the price and countervalue
	 * warnings must be accepted, and the order manager then verifies and sends it.
	 */
	public void trade(boolean buy, double price, double trigPrice) {
		try {
			Long click_time = application.getPerfomanceManager().getServerTime();
			Long rt = application.getPerfomanceManager().getLastRoundTrip();
			if (stockInstrumentId != null && stockTrading != null) {
				long quantity = 0;
				Date validity = null;

				// Validates the field and throws ApplicationException on bad input. The format
				// error codes handled at the end turn into a readable message.
				quantityField.check();
				quantity = quantityField.getNumber().longValue();

				String tradeAccountParameter = null;
				// The account comes from the combo index mapped into accountsId. With no accounts,
				// error 667029 is raised and passed to the application's exception handler.
				if (accountsId != null && accountsId.length != 0)
					tradeAccountParameter = accountsId[accountCombo
							.getSelectedIndex()];
				if (tradeAccountParameter == null) {
					ApplicationException exception = new ApplicationException(
							667029L);
					throw exception;
				}

				String trigParam = null;
				// A trigger price marks the order as conditional, with one code for buys and
				// another for sells.
				if (trigPrice != 0) {
					if (buy) {
						trigParam = "TRD0";
					} else {
						trigParam = "TRD1";
					}
				}

				String priceParam = null;
				if (price != 0) {
					priceParam = "LDP";
				} else {
					Object selectedPriceParam = priceParCombo.getSelectedItem();
					// With LDP and a trigger, the price is the trigger moved by the selected tick
					// offset. Example: trigger 10.50, tick 0.01 and "+3 ticks" give 10.53.
					if (selectedPriceParam.equals(ldpString)) {
						priceParam = "LDP";
						Number tick = (Number) anag
								.getFieldValue(9);
						price = trigPrice + tick.doubleValue()
								* ticksVal[ticksCombo.getSelectedIndex()];
					} else if (selectedPriceParam.equals("ECO")) {
						priceParam = "ECO";
					} else if (selectedPriceParam.equals("MTL")) {
						priceParam = "MTL";
					} else {
						System.err
								.println("ERRORE: Parametro di prezzo inesistente: "
										+ selectedPriceParam);
					}
				}

				String qtaParam = null;
				// controllo del prezzo di trigger rispetto all'ultimo prezzo e al book
				if (trigParam != null && buy) {
					Number last = getLastPrice();
					Number bidPrice = (Number) normalBook.getRowDataField(0,
							3);
					double bidP = 0;
					double lastP = 0;
					if (bidPrice != null)
						bidP = bidPrice.doubleValue();
					if (last != null)
						lastP = last.doubleValue();

					// A buy trigger is refused when it is at or below the last price, or below the
					// best bid, provided both are known. Example: last 10.00, bid 9.98: 10.00 is
					// refused and 10.05 accepted.
					if (bidP != 0 && lastP != 0)
						if (trigPrice <= lastP || trigPrice < bidP) {
							application
									.showMessageDialog(
											getResourceString("SPREAD_BOOK_WARNING"),
											null, new Dimension(200, 120));
							return;
						}
				} else if (trigParam != null && !buy) {
					Number last = getLastPrice();
					Number askPrice = (Number) normalBook.getRowDataField(0,
							6);
					double askP = 0;
					double lastP = 0;
					if (askPrice != null)
						askP = askPrice.doubleValue();
					if (last != null)
						lastP = last.doubleValue();

					// A sell trigger is refused when it is at or above the last price, or above
					// the best ask, provided both are known.
					if (askP != 0 && lastP != 0)
						if (trigPrice >= lastP || trigPrice > askP) {
							application
									.showMessageDialog(
											getResourceString("SPREAD_BOOK_WARNING"),
											null, new Dimension(200, 120));
							return;
						}
				}

				if (!checkWarning(price, quantity))
					return;
				OrderEntryVerify verifyOrder = new OrderEntryVerify(
						stockInstrumentId, buy ? "C" : "V", quantity, price,
						null, qtaParam, priceParam, "VSC", null, 0, trigPrice,
						trigParam, tradeAccountParameter, "VERT");

				// The last flag is true when the user setup disables DOM mode; the click time and
				// last round trip are passed along for timing.
				application.getOrderEntryManager().tradeOther(verifyOrder, this, anag,
						!application.getUserSetup().getEnableDom(), 
						click_time, rt);

			} else {
				// With no instrument but a trading setup present, nothing happens and no message
				// is shown.
				if (stockTrading == null) {
					application.showMessageDialog(
							getResourceString("CODE2_WARNING"));
				}
			}

		} catch (ApplicationException e) {
			// Bad-format errors show the first error parameter in a message; any other error goes
			// to the application handler.
			String text = null;
			if (e.getErrorCode() == 666908L
					|| e.getErrorCode() == 666907L
					|| e.getErrorCode() == 666903L) {
				text = application.getResourceStringParameter(
						"BAD_FORMAT_WARNING", e.getErrorParameters()[0]);
				application.showMessageDialog(text);
			} else {
				application.handleException(e);
			}
		}

	}

	    @Override
	    public Object[] getBidPriceForeground(Object price, int row) {
	        return getPriceForeground(price);
	    }

	    @Override
	    public Object[] getAskPriceForeground(Object price, int row) {
	        return getPriceForeground(price);
	    }

	/**
	 * Colours a ladder price by the side of the first still-listed market order at that price: red
	 * for buy ("C"), green otherwise. The array's first slot carries the colour; with no order it
	 * stays null, and a non-string price returns null.
	 */
	@Override
	public Object[] getPriceForeground(Object price) {
		Object[] values = new Object[2];
		if (price != null && price instanceof String) {
			String p = (String) price;
			try {

				Vector v = (Vector) priceToMktOrder.get(p);
				if (v != null && v.size() != 0) {
					for (int i = 0; i < v.size(); i++) {
						int row = ordersData.getRowNum(orderDF, v.get(i));
						if (row >= 0) {
							String sign = (String) ordersData.getRowDataField(
									row, 3); // C, V
							if (sign.equals("C")) {
								values[0] = red;
								return values;
							} else {
								values[0] = green;
								return values;
							}

						}
					}
					return values;
				} else {
					return values;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return values;
			}
		} else
			return null;
	}

	 /**
	  * Cancels every cancellable order whose limit price equals the clicked price (unless waiting)
	  * or whose trigger equals it. The user confirms first when required, and a message shows when
	  * nothing matches.
	  */
	 public void deleteOrdersOnPrice(String p) {
	        Double price = null;
	        try {
	            price = new Double(decimalMinDigitFormat.parse(p).doubleValue());
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        if (price != null) {
	            Vector ordersId = new Vector();
	            Vector ordersNum = new Vector();
	            // Fields read per order: 9 limit price, 21 trigger, 14 cancel permission (must be
	            // 1), 15 status. Waiting orders match only on their trigger.
	            for (int i = 0; ordersData != null && i < ordersData.getRowCount(); i++) {
	                Number prc = (Number) ordersData.getRowDataField(i,
	                        9);
	                Number trigPrice = (Number) ordersData.getRowDataField(i,
	                        21);
	                Number allowCancel = (Number) ordersData.getRowDataField(i,
	                        14);
	                String status = (String) ordersData.getRowDataField(i,
	                        15);
	                // BigDecimal values are turned into Double because Double.equals is false for
	                // a BigDecimal even at the same value.
	                if (prc != null && prc instanceof BigDecimal) {
	                    prc = new Double(prc.doubleValue());
	                }
	                if (trigPrice != null && trigPrice instanceof BigDecimal) {
	                    trigPrice = new Double(trigPrice.doubleValue());
	                }
	                if (prc != null && prc.equals(price)
	                        && allowCancel.longValue() == 1
	                        && (status == null || !status.equals("WAI"))) {
	                    ordersId.addElement(ordersData.getRowDataField(i,
	                            0));
	                    ordersNum.addElement(ordersData.getRowDataField(i,
	                            1));
	                } else if (trigPrice != null && trigPrice.equals(price)
	                        && allowCancel.longValue() == 1) {
	                    ordersId.addElement(ordersData.getRowDataField(i,
	                            0));
	                    ordersNum.addElement(ordersData.getRowDataField(i,
	                            1));
	                }
	            }
	            if (ordersId.size() != 0) {
	                boolean result = true;
	                // A confirmation is shown when the setup asks for it or DOM mode is off.
	                // Several order numbers are joined with commas and the trailing comma dropped,
	                // e.g. "123,124".
	                if (application.getUserSetup().getShowCancelMsg() || !application.getUserSetup().getEnableDom()) {
	                    String text = null;
	                    if (ordersId.size() == 1) {
	                        text = application.getResourceStringParameter(
	                                "DELETE_ORDER1_WARNING",
	                                ordersNum.get(0));
	                    } else {
	                        StringBuffer ordersBuffer = new StringBuffer();
	                        for (int i = 0; i < ordersNum.size(); i++) {
	                            ordersBuffer.append(ordersNum.elementAt(i) + ",");
	                        }
	                        String ordersStr = ordersBuffer.toString();
	                        text = application.getResourceStringParameter(
	                                "DELETE_ORDER2_WARNING",
	                                ordersStr.substring(0, ordersStr.length() - 1));
	                    }
	                    result = application.showCancelOrderDialog(text,
	                            getResourceString("UPPER_DELETE_ORDER"), null);
	                }
	                if (result)
	                	application.getOrderEntryManager().deleteOrders(
	                            (Number[]) ordersId.toArray(new Number[ordersId
	                                    .size()]));
	            } else
	                if (price != null) {
	                    application
	                            .showMessageDialog(
	                                    getResourceString("MODIFY2_WARANING"),
	                                    "INFO");
	                }
	        }
	    }

	  @Override
	  public Number getPlRowValue(int row) {
	        return null;
	    }

	    /**
	     * Builds the status text of a ladder row: the open quantity of its market orders, with "*"
	     * when there is more than one, prefixed by "(W)-" when waiting orders trigger there.
	     * Example: orders of 100 with 40 filled and 50 with none give "110*". With neither kind
	     * the result is " --".
	     */
	    @Override
	    public String getOrdersStatus(DataI rowData) {
	        String waitOrder = getWaitOrders(rowData);
	        String price = (String) rowData.getFieldValue(2);
	        try {
	            Vector v = (Vector) priceToMktOrder.get(price);
	            if (v != null && v.size() != 0) {
	                int qta = 0;
	                for (int i = 0; i < v.size(); i++) {
	                    int row = ordersData.getRowNum(orderDF, v.get(i));
	                    if (row >= 0) {
	                        int q1 = 0;
	                        // Open quantity per order is field 11 minus field 12, each counted as
	                        // 0 when missing.
	                        Number q = (Number) ordersData.getRowDataField(row,
	                                11);
	                        if (q != null)
	                            q1 = q.intValue();
	                        q = (Number) ordersData.getRowDataField(row,
	                                12);
	                        if (q != null)
	                            q1 -= q.intValue();
	                        qta += q1;
	                    }

	                }
	                String orderString = (v.size() > 1) ? "" + qta + "*"
	                        : "" + qta;
	                return waitOrder == null ? orderString : waitOrder + "-"
	                        + orderString;
	            } else
	                return waitOrder == null ? " --" : waitOrder;
	        } catch (Exception e) {
	            e.printStackTrace();
	            return null;
	        }
	    }

	/**
	 * Returns "(W)" when at least one waiting order has its trigger at this row's price, otherwise
	 * null.
	 */
	public String getWaitOrders(DataI rowData) {
		String price = (String) rowData.getFieldValue(2);
		try {
			Vector v = (Vector) priceToWaitOrder.get(price);
			if (v == null || v.size() == 0)
				return null;
			return "(W)";
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	 /**
	  * Closes the open position through the order manager, passing an order shell with zero
	  * quantity and price plus the selected account. The manager receives the instrument's
	  * master-data row and the account separately.
	  */
	 public void closePosition() {
	        try {
	        	Long click_time = application.getPerfomanceManager().getServerTime();
	        	Long rt = application.getPerfomanceManager().getLastRoundTrip();
	            if (stockInstrumentId != null && stockTrading != null) {
	                long quantity = 0;
	                double price = 0;
	                double trigPrice = 0;
	                Date validity = null;

	                String tradeAccountParameter = null;
	                if (accountsId != null && accountsId.length != 0) {
	                    tradeAccountParameter = accountsId[accountCombo
	                            .getSelectedIndex()];
	                }
	                if (tradeAccountParameter == null) {
	                    ApplicationException exception = new ApplicationException(
	                            667029L);
	                    throw exception;
	                }
	                // With price and quantity both zero, checkWarning skips both checks and
	                // returns true here.
	                if (!checkWarning(price, 0.0))
	                    return;
	                OrderEntryVerify verifyOrder = new OrderEntryVerify(
	                        stockInstrumentId, "C", quantity, price, validity,
	                        null, null, null, null, 0, trigPrice, null,
	                        tradeAccountParameter, "VERT");
	                // A fresh master-data lookup that shadows the field of the same name.
	                DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(
	                        stockInstrumentId);

	                application.getOrderEntryManager().closePosition(verifyOrder, anag, tradeAccountParameter,
	                		this, click_time, rt);
	            } else {
	                if (stockTrading == null) {
	                    application.showMessageDialog(
	                            getResourceString("CODE2_WARNING"));
	                }
	            }
	        } catch (Exception e) {
	            application.handleException(e);
	        }

	    }

	protected void modifyOrder(DataI order) {
		modifyOrder(order,null,null);
	}

	/**
	 * Sends a modification of an existing order at a new price, optionally changing its quantity
	 * by deltaQty. It is allowed only for status PND or ACM without a pending cancel (cancel
	 * status null, NOR or REJ), and not for ECO/MTL orders or orders without a limit price.
	 */
	@Override
	public void modifyOrder(DataI order, Double price, Integer deltaQty) {
		if (order != null) {
			Long click_time = application.getPerfomanceManager().getServerTime();
			Long rt = application.getPerfomanceManager().getLastRoundTrip();
			String status = (String) order.getFieldValue(15);
			if (status!=null && 
					(status.equals("PND") ||
							status.equals("ACM")) ) { // PND, ACM
				String cancelStatus = (String) order.getFieldValue(16);
				if(cancelStatus==null ||
						(cancelStatus.equals("NOR") || cancelStatus.equals("REJ")) ) {
					Number orderPrice = (Number) order
							.getFieldValue(9);
					String priceParam = (String) order
							.getFieldValue(19);
					if ((priceParam!=null && 
							(priceParam.equals("ECO") || priceParam.equals("MTL"))) ||
							orderPrice == null) {
						application.showMessageDialog(application
								.getResourceString("BEST_MODIFY_WARNING"),
								null, new Dimension(200, 90));
						return;
					}

					Object time = order.getFieldValue(13);
					Number trPrice = (Number)  order
					.getFieldValue(21);
					String account = (String) order
					.getFieldValue(24);
					// This account code is replaced by the other code before the order is resent.
					if (account.equals("DERVT_TR"))
						account = "USUAL_TR";

					Number qta = (Number) order
							.getFieldValue(11);

					String flag = (String)order.getFieldValue(38);

					// For a pending order with flag null or "0", the quantity resent is the
					// unfilled part. Example: 100 ordered and 30 filled gives 70.
					if ((flag==null || flag.equals("0"))&& status.equals("PND")) {
						Number exeQta = (Number) order.getFieldValue(12);
						if(exeQta!=null &&qta!=null) {
							qta = new Long(qta.longValue()-exeQta.longValue());
						}
					}

					// The price and countervalue warnings run on the remaining quantity before any
					// delta is applied.
					if(!checkWarning(price,qta.doubleValue()))
	                    return;

					// A remaining quantity of zero sends nothing. A delta is added when the result
					// stays positive, e.g. 70 + 20 = 90.
					if(qta==null || qta.longValue() == 0) {
						return;
					} else if(deltaQty!=null&&deltaQty.intValue()!=0 && (qta.longValue()+deltaQty.longValue())>0){
						qta = new Double(qta.longValue()+deltaQty.longValue());
					} else if(deltaQty!=null&&deltaQty.intValue()!=0 && (qta.longValue()+deltaQty.longValue())<=0) {
						// A delta that would bring the quantity to zero or below is refused with a
						// message and nothing is sent.
						application.showMessageDialog("\"Delta quantit\u00ef\u00bf\u00bd\" superiore o uguale alla quantit\u00ef\u00bf\u00bd dell'ordine originario.", null, new Dimension(200, 90));
						return;
					}

					// The modification copies the original order's sign, validity (field 13,
					// converted from a number to a Date), parameters and trigger, and adds the new
					// price and quantity.
					OrderEntryVerify verifyOrder = new OrderEntryVerify(
							stockInstrumentId,(String) order
							.getFieldValue(3), qta
							.longValue(), price.doubleValue(), 
							time == null?null:(time instanceof Number)?new Date(((Number)time).longValue()):(Date)time,
							(String) order
							.getFieldValue(18),priceParam,
							(String) order
							.getFieldValue(20), null, 0,
							trPrice==null?0:trPrice.doubleValue(), (String) order
							.getFieldValue(22), account,
							"VERT");
					verifyOrder
							.setNote((String) order
									.getFieldValue(39));
					// Orders flagged "1" go through the market-order modification call, which also
					// receives the price and quantity; all others through the normal one.
					if(flag!=null && flag.equals("1"))
						application.getOrderEntryManager().modMktOrderOther(verifyOrder,
							(Number) order
							.getFieldValue(0), price, qta, this,
							application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId),
							!application.getUserSetup().getEnableDom(), click_time, rt);
					else
						application.getOrderEntryManager().modifyOrderOther(verifyOrder,
							(Number) order
							.getFieldValue(0), this,
							application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId),
							!application.getUserSetup().getEnableDom(),
							click_time, rt);

				} else {
					// With a cancel in progress, the message names the order and shows its
					// quantity and price, or the ECO label when it has no price.
					Object pzo = order.getFieldValue(9);
					String qtaStr = application.getResourceString("LOWER_QTA_LABEL");
					String prcStr = application.getResourceString("LOWER_PZO_LABEL");
					String ecoStr = application.getResourceString("ECO");
					String str = "" + order.getFieldValue(1) + " (" + qtaStr + "="
							+ order.getFieldValue(11) + " " + prcStr + "="
							+ (pzo == null ? ecoStr : application.getDecimal4digitFormat().format(pzo))
							+ ")";
					application.showMessageDialog(application
		                    .getResourceStringParameter("MODIFY3_WARANING", str)
		                                    , null, new Dimension(240,90));
				} 
			} else {
				application.showMessageDialog(application
	                    .getResourceString("MODIFY_RESTRICT_WARNING")
	                                    , null, new Dimension(200,90));
			}
		}
	}

	/**
	 * Looks up the orders resting at a ladder price. Exactly one gives its data row, several give
	 * their count as an Integer, and none gives 0. Example: two orders at 10.50 yield Integer 2,
	 * which makes the move path ask the user to pick.
	 */
	protected Object getModifyOrder(String price) {
		Vector v = (Vector) priceToMktOrder.get(price);
		if (v != null && v.size() > 0) {
			if (v.size() == 1)// C'è un solo ordine a mercato: lo modifico
			{
				Number orderId = (Number) v.get(0);
				int r = ordersData.getRowNum(orderDF, orderId);
				DataI order = ordersData.getRowData(r);
				if (order != null)
					return order;
				else
					return new Integer(0);
			} else
				// Ci sono più ordini sul book a questo prezzo: ne restituisco il numero
				return new Integer(v.size());
		} else
			return new Integer(0);
	}

	/**
	 * Cancels all orders of the current instrument, after a confirmation naming its symbol when
	 * the setup asks for one.
	 */
	@Override
	public void deleteAllOrders() {
        if (stockInstrumentId != null) {
            boolean result = true;
            if (application.getUserSetup().getShowCancelMsg()) {
                String sym = (String) anag
                        .getFieldValue(1);
                result = application.showCancelOrderDialog(application
                        .getResourceStringParameter("DELETE_STOCK_OR_WARNING",
                                sym), getResourceString("UPPER_DELETE_ORDER"),
                        new Dimension(220, 70));
            }
            if (result)
                application.getOrderEntryManager().deleteStockOrders(stockInstrumentId);
        }
    }

	/**
	 * Loads a dropped or chosen instrument into the window. Ids starting with "$" and instruments
	 * whose service code is "I" are refused with a message; otherwise the symbol field is cleared,
	 * refresh runs and the order-entry strip is rebuilt for the new instrument.
	 */
	@Override
	public void addItem(String instrumantId) {
		// gli strumenti che iniziano con "$" sono forex
		if (!instrumantId.startsWith("$")) {
			DataI an = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumantId);
			String service = (String) an.getFieldValue(17);
			if (service != null && !service.equalsIgnoreCase("I")) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				symbolField.setText("");
				refresh(instrumantId);
				getSize();
				// ricreo il pannello di order entry per il nuovo strumento
				south.remove(orderEntryPanel);
				if (status == 0)
					orderEntryPanel = createReductOrderEntryPanel(true);
				else
					orderEntryPanel = createExpandOrderEntryPanel(true);
				// The rebuilt strip is registered as a drop target before it is added.
				initDropTarget(orderEntryPanel);
				south.add(BorderLayout.CENTER, orderEntryPanel);
				revalidate();
				setCursor(Cursor.getDefaultCursor());
			} else {
				application.showMessageDialog(application
						.getResourceStringParameter("CODE4_WARNING", an.getFieldValue(1)));
			}
		} else {
			application.showMessageDialog(application
					.getResourceString("FOREX_WARNING"));
		}
	}

	/**
	 * Rebuilds the hot-key toolbar after the hot-key configuration changes. A visible toolbar with
	 * no visible keys is hidden; otherwise it is swapped in place and the window size kept. A
	 * hidden toolbar is rebuilt so showing it later uses the new keys.
	 */
	public void reloadHotKeysToolbar() {
        if (isHotKeyToolbarOn) { // la toolbar è visibile quindi la ricreo
            HotKeysInfos hotKeysInfos = application.getHotKeysInfos();
            if (hotKeysInfos.getVisibleCount() == 0) { // nessun tasto visibile
                // ma la toolbar è attiva
                // => la tolgo
                hideShowHotKeysToolbar();
                hotKeysPanel = createHotKeysToolbar();
            } else {
                Dimension dim = getSize();

                south.remove(hotKeysPanel);
                hotKeysPanel = createHotKeysToolbar();
                south.add(BorderLayout.SOUTH, hotKeysPanel);
                initDropTarget(hotKeysPanel);
                setSize(dim);
            }
        } else if (hotKeysPanel != null)
            hotKeysPanel = createHotKeysToolbar();
    }

	/** Updates the table graphic context from the application context
	 */
	public void reloadGraphics(){
		Dimension dim = getSize();
		this.tableGraphicsBook = (BookTableGraphic)application.getFontsColors().getTableGraphic("Book");
		this.tableGraphicsCtr = application.getFontsColors().getTableGraphic("Contract");
		bookBGColor = this.tableGraphicsBook.getCBG();
		bookFGColor = this.tableGraphicsBook.getCFG();
		bidBGColor = this.tableGraphicsBook.getBidBG();
		bidFGColor = this.tableGraphicsBook.getBidFG();
		askBGColor = this.tableGraphicsBook.getAskBG();
		askFGColor = this.tableGraphicsBook.getAskFG();
		emptyColor = this.tableGraphicsBook.getEmptyBg();

		ctrContentFont = this.tableGraphicsCtr.getCFont();
		bookContentFont = this.tableGraphicsBook.getCFont();
		bidFont = this.tableGraphicsBook.getBidFont();
		askFont = this.tableGraphicsBook.getAskFont();
		qtaColumnColor = this.tableGraphicsBook.getVerticalColomnColor();
		viewLastPrice = this.tableGraphicsBook.getVLastPrice();
		viewMaxMin = this.tableGraphicsBook.getVMaxMin();
		viewLevelColor = this.tableGraphicsBook.getVLevelColor();
		((BookVerticalHeaderRenderer)tBook.getTableHeader().getDefaultRenderer()).setColorsAndFonts(bidBGColor, bidFGColor, 
		 bidFont, askBGColor, askFGColor, askFont);
		// Level colours are lightened by 15 steps, as at creation.
		tableDataSource.setBidAskColor(GraphicUtil.getLightColor(bidBGColor, 15),GraphicUtil.getLightColor(askBGColor, 15));
		tableDataSource.setEmptyColor(emptyColor);
		tableDataSource.setQtaColorFlag(qtaColumnColor);
		tableDataSource.setViewLevelColor(viewLevelColor);
		if(timesAndSalesPanel != null){
			timesAndSalesPanel.reloadGraphics();
			if(tLateral != null){
				tLateral.setFont(ctrContentFont);
				tLateral.setRowHeight(ctrContentFont.getSize()+2);
			}
		}
		tBook.setBackground(bookBGColor);
		tBook.setForeground(bookFGColor);
		tBook.getTableHeader().setBackground(bidBGColor);
		tBook.getTableHeader().setForeground(bidFGColor);
		bidAskRender.setColors(bidBGColor,askBGColor);
		tBook.setDimensionFont(bookContentFont);
		tBook.setRowHeight(bookContentFont.getSize()+4);		
		tBook.getTableHeader().setFont(bidFont);

		tPortafolio.setFont(bookContentFont);
		tPortafolio.setRowHeight(bookContentFont.getSize()+2);

		boolean quantityflag = tableGraphicsBook.getHeavyQuantity();
		boolean quantityflagRelative = tableGraphicsBook.getHeavyQuantityRelative();
		// With the flags unchanged, only the strip colours are updated.
		if(quantityflag == enableHeavyQuantity && quantityflagRelative == enableHeavyQuantityRelative){
			if(quantityHeavyComponent != null){
				quantityHeavyComponent.setColors(bidBGColor, askBGColor);
			}
		} else {
			enableHeavyQuantity = quantityflag;
			enableHeavyQuantityRelative = quantityflagRelative;
			if(quantityflag){
				showQuantityHeavy();
			} else {
				hideQuantityHeavy();
			}    		
		}

		setSize(dim);
	}

	/**
	 * Creates and attaches the quantity strip, fills it from the current book and tells the
	 * renderer whether relative bars are on.
	 */
	protected void showQuantityHeavy() {
		quantityHeavyComponent = new QuantityHeavyComponent(6, bidBGColor, askBGColor, bidAskRender.getBookBackground(tBook.getBackground(),7),20,application.getIntegerFormat());
		quantityHeavyComponent.setSize(new Dimension(tBook.getPreferredSize().width, 1));
		quantityHeavyComponent.setBackground(tBook.getBackground());
		bookPanel.add("South",quantityHeavyComponent);
		quantityHeavyComponent.update(normalBook);
		bidAskRender.setShowQuantity(enableHeavyQuantityRelative);
	}

	/**
	 * Detaches the strip and clears its data. The renderer's relative-bar setting still follows
	 * enableHeavyQuantityRelative.
	 */
	protected void hideQuantityHeavy(){
		if (quantityHeavyComponent != null) {
			bookPanel.remove(quantityHeavyComponent);
			quantityHeavyComponent.update((TableDataI)null);
		}
		bidAskRender.setShowQuantity(enableHeavyQuantityRelative);
	}

	/**
	 * Returns the current column widths joined by "|" in column order, e.g. "40|55|70|55|40".
	 */
	public String getColumnsSize() {
		Enumeration e = tBook.getColumnModel().getColumns();
		int[] temp = new int[tBook.getColumnModel().getColumnCount()];
		int i=0;
		while (e.hasMoreElements()) {
			TableColumn tc = (TableColumn) e.nextElement();
			int size = tc.getWidth();
			temp[i] = size;
			i++;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(temp[0]);
		for (int j = 1; j < temp.length; j++) {
			sb.append("|");  //$NON-NLS-1$
			sb.append(temp[j]);
		}
		return sb.toString();
	}

	/**
	 * Rebuilds the saved parameter string as instrument id and status, e.g. "ABC|1". With no
	 * instrument the id part is "null".
	 */
	public String getParameters() {
		this.parameters = stockInstrumentId+"|"+status;  //$NON-NLS-1$
		return parameters;
	}

	/**
	 * Stops the highlighter and, on a background thread, unsubscribes the quote, book, portfolio
	 * and order listeners for a copy of the current id. The times-and-sales panel is closed inside
	 * that thread when an instrument is loaded, or directly when none is; the table is then
	 * closed.
	 */
	public void onClose() {

		if (stockInstrumentId != null) {
			bookDataChangeHighlighter.stop();
			final String unsubscribedStock = new String(stockInstrumentId);
			Runnable runnable = new Runnable() {
				public void run() {
					application.getStockInfoManager().unsubscribe(unsubscribedStock,frameListener);
					application.getBookManager().unsubscribe(unsubscribedStock, bookListener);
					application.getPortafoglioManager().removeListener(portafoglioListner);
					application.getOrderManager().removeListner(orderListners);

					if(timesAndSalesPanel != null) {
						timesAndSalesPanel.onClose();
					}

				}
			};
			new Thread(runnable).start();
		}
		if(timesAndSalesPanel != null && stockInstrumentId == null) {
			timesAndSalesPanel.onClose();
		}
		((CopyTable)tBook).onClose();


	}

	/**
	 * Default constructor arguments: no application, no instrument, status 0 and no column widths,
	 * matching the four classes returned by getConstructorParamClasses.
	 */
	public static Object[] getDefaultParameters() {
		Object[] ret = new Object[4];
		ret[0] = null;
		ret[1] = null;
		ret[2] = 0;
		ret[3] = null;
		return ret; 
	}

	public static Class[] getConstructorParamClasses() {
		Class[] classes = new Class[4];
		classes[0] = Application.class;
		classes[1] = String.class;
		classes[2] = int.class;
		classes[3] = int[].class;
		return classes;
	}

	/**
	 * Rebuilds constructor arguments for a restored window: the given application, no instrument,
	 * reduced status and no widths. The window info is not read.
	 */
	public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl){
		Object[] ret = new Object[4];
		ret[0] = appl;
		ret[1] =  null;


		ret[2] = 0 ;
		ret[3] =  null;

		return ret;
	}

	/**
	 * Rebuilds the price column around the best bid and pours the current book into it. Example
	 * with 20 rows, bid 10.00 and tick 0.05: rows 10 down to 0 get 10.00 up to 10.50, and rows 11
	 * to 19 get 9.95 down to 9.55. Without a bid or instrument every row shows 0.
	 */
	protected synchronized void centerPrice(){
		Number bidPrice = (Number) normalBook.getRowData(0).getFieldValue(3);
		UpdatableTableData data = getEmptyData();
		if(bidPrice !=null && bidPrice.doubleValue() !=0 && anag !=null){
			Number tick = (Number)anag.getFieldValue(9);
			double t = tick.doubleValue();
			int j = 0;
			int temp = ROW_NUM/2;
			for(int i = temp ; i>=0; i--){
				double d = bidPrice.doubleValue()+ t*j;
				String p = decimalMinDigitFormat.format(d);
				data.getRowData(i).setFieldValue(2, p);
				j++;
			}
			j = 1;
			temp++;
			for(int i = temp ; i < tBook.getRowCount(); i++){
				double d = bidPrice.doubleValue() - t*j;
				String p = decimalMinDigitFormat.format(d);
				data.getRowData(i).setFieldValue(2, p);
				j++;
			}
			// The fresh price column is installed first, then the converted book is applied to it.
			TableDataI data2 = convertBookToVertical(normalBook);
			tableDataSource.setData(data);
			tableDataSource.update(data2);
		} else {
			for(int i = 0 ; i < tBook.getRowCount(); i++){
				String p = decimalMinDigitFormat.format(0);
				data.getRowData(i).setFieldValue(2, p);
			}
			tableDataSource.setData(data); 
		}
	}

	/**
	 * Book listener of the window. Each snapshot is merged into normalBook, fed to the quantity
	 * strip and converted to ladder rows. It rebuilds the price column when needed and otherwise
	 * updates rows in place.
	 */
	public class VerticalUpdateListener implements BookUpdateListener {

		/**
		 * True until a non-zero best bid has laid out the price column. A zero bid sets it again.
		 */
		boolean needReset = true;

		public boolean update(TableDataI data) { 

			updateBook(data);
			if(enableHeavyQuantity){
				quantityHeavyComponent.update(data);
			}
			TableDataI book =  convertBookToVertical(data);
			// The best bid is read from the incoming snapshot, row 0 field 3.
			Number price = (Number)data.getRowData(0).getFieldValue(3);
			Object obj = tableDataSource.getDataSource().getRowData(0).getFieldValue(2);
			// The price column is laid out again when it is empty or a reset is pending; a zero
			// bid keeps the reset pending.
			if(obj==null || needReset){
				if(price !=null){
					needReset = price.doubleValue()==0;
					updatePrices(price);
				}
			}
			boolean result = true;

			// A zero bid, or automaticCenter with any bid, recenters. Otherwise rows are updated
			// in place, and a false result from the data source recenters when automaticCenter2 is
			// on.
			if((price !=null && price.doubleValue()==0) || (automaticCenter && price != null)){
				centerPrice();
				if ((price != null) && (price.doubleValue() == 0)) needReset = true;
			} else {
				result = tableDataSource.update(book);
				if(!result){
					if(automaticCenter2){
						centerPrice();
					}
				}
			}
			return result;
		}

		/**
		 * Single-row updates are not used by this listener.
		 */
		public int update(DataI dataUpdate, int keyIndex) {
			return 0;

		}

		/**
		 * Lays out the price column around the given bid with the same arithmetic as centerPrice,
		 * but writes into the data source's current rows. A zero bid writes 0 in every row.
		 */
		protected void updatePrices(Number bidPrice){
			UpdatableTableData data = (UpdatableTableData) tableDataSource.getDataSource();
			if(bidPrice.doubleValue()==0){
				for(int i = 0 ; i < tBook.getRowCount(); i++){
					String p = decimalMinDigitFormat.format(0);
					data.setRowDataField(i,2,p);
				}
			} else {
				Number tick = (Number)anag.getFieldValue(9);
				double t = tick.doubleValue();
				int j = 0;
				int temp = ROW_NUM/2;
				for(int i = temp ; i>=0; i--){
					double d = bidPrice.doubleValue()+ t*j;
					String p = decimalMinDigitFormat.format(d);
					data.setRowDataField(i,2,p);
					j++;
				}
				j = 1;
				temp++;
				for(int i = temp ; i < tBook.getRowCount(); i++){
					double d = bidPrice.doubleValue() - t*j;
					String p = decimalMinDigitFormat.format(d);
					data.setRowDataField(i,2,p);
					j++;
				}
			}

			tableDataSource.setData(data);

		}

		/**
		 * Subscription type passed to the book manager.
		 */
		public int getSubscribeType() {
			return 1;
		}        

		public void insertRow(DataI data) {
		}

		public boolean isValidListener() {
			return true;
		}
	}

	/**
	 * Turns a level-based book into ladder rows: two per level. The bid row has id, level, price,
	 * two zeros, bid quantity and count; the ask row has level plus 20, price, ask quantity and
	 * count, then two zeros. Example: level 1 with bid 10.00 x 500 and ask 10.05 x 300 gives rows
	 * at level 1 and 21.
	 */
	protected TableDataI convertBookToVertical(TableDataI book){
		ArrayData[] array = new ArrayData[book.getRowCount()*2];
		int j = 0;
		for(int i = 0; i < book.getRowCount(); i++){

			String value = null;
			Number level = (Number)book.getRowDataField(i,1);
			Number bidPrice = (Number)book.getRowDataField(i,3);
			Number bidNum = (Number)book.getRowDataField(i,4);
			Number bidQta = (Number)book.getRowDataField(i,2);
			if(bidPrice!=null){
				value = decimalMinDigitFormat.format(bidPrice.doubleValue());
				// The price is cached per level. A side that arrives without count or quantity
				// takes them from normalBook, which update has already merged.
				prices[0][level.intValue()-1] = value;
				if(bidNum==null){
					bidNum=(Number)normalBook.getRowDataField(level.intValue()-1,4);
				}
				if(bidQta==null){
					bidQta=(Number)normalBook.getRowDataField(level.intValue()-1,2);
				}
			}else {
				// A side without a price reuses the last price seen for that level.
				value = prices[0][level.intValue()-1];
			}


			ArrayData bid = new ArrayData(15 , new Object[]{book.getRowDataField(i,0)
					, level
					, value
					, new Long(0)
					, new Long(0)
					, bidQta
					, bidNum,null});
			array[j] = bid;
			j++;
			

			Number askQta = (Number)book.getRowDataField(i,5);
			Number askNum = (Number)book.getRowDataField(i,7);
			Number askPrice = (Number)book.getRowDataField(i,6);
			value = null;
			if(askPrice!=null){
				value = decimalMinDigitFormat.format(askPrice.doubleValue());
				prices[1][level.intValue()-1] = value;
				if(askNum==null){
					askNum=(Number)normalBook.getRowDataField(level.intValue()-1,7);
				}
				if(askQta==null){
					askQta=(Number)normalBook.getRowDataField(level.intValue()-1,5);
				}
			}else {
				value = prices[1][level.intValue()-1];
			}

			// ask rows get their levels offset by 20 from the bid rows
			level = new Long(level.intValue()+20);
			ArrayData ask = new ArrayData(15, new Object[]{book.getRowDataField(i,0)
					, level
					, value          		
					, askQta
					, askNum 
					, new Long(0)
					, new Long(0)
					,null});
			array[j] = ask;
			j++;
		}
		UpdatableTableData vert = new UpdatableTableData(15 , array);
		return vert;
	}

	/**
	 * Builds ROW_NUM blank ladder rows whose price column holds a formatted zero.
	 */
	public UpdatableTableData getEmptyData() {

		ArrayData[] array = new ArrayData[ROW_NUM];
		for(int i = 0; i < ROW_NUM ; i++ ){
			array[i] = new ArrayData(15 ,new Object[8]);
		}
		UpdatableTableData data = new UpdatableTableData(15 , array);
		for(int i = 0 ; i < data.getRowCount(); i++){
			String p = decimalMinDigitFormat.format(0);
			data.setRowDataField(i,2,p);
		}
		return data;
	}

	/**
	 * Asks for confirmation before risky orders. With a limit price, the deviation from the last
	 * price is |price - last| / last * 100; e.g. 11 against 10 is 10%, which triggers a dialog
	 * above a 5% threshold. Then, if still accepted, the countervalue is checked against its
	 * threshold.
	 */
	private boolean checkWarning(double orderPrice, double orderQuantity) {
		boolean result = true;
		if (orderPrice != 0) {
			Number warningPercPrice =  application.getUserSetup().getPercPriceWarning();
			if (warningPercPrice != null) {
				Number lastPrice = getLastPrice(stockInstrumentId);
				if (lastPrice != null) {
					double wp = warningPercPrice.doubleValue();
					double last = lastPrice.doubleValue();
					double perc = Math.abs(((orderPrice - last) / last) * 100);
					if (perc >= wp) {
						result = application.showOptionDialog(this, application.getResourceString("PERC_PRICE_WARNING") + " " + application.getDecimal2digitFormat().format(perc) + "%",application.getResourceString("WARNING_LABEL"));  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				}	
			}
		}

		if (result && orderQuantity != 0) {		
			Number warningControval = application.getUserSetup().getcontrovalWarning();

			if (warningControval != null) {
				double wc = warningControval.doubleValue();

				DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(getStockInstrumentId());
				Number c = (Number) anag.getFieldValue(8);
				String undName = (String) anag.getFieldValue(11);
				// The conversion coefficient defaults to 1 when field 8 is empty.
				double coeff = c != null? c.doubleValue() : 1;
				double controval = 0;

				// A market order (price 0) is valued at the last price. Example: 1000 at 10.50
				// with coefficient 1 is 10500, which triggers the dialog against a 10000
				// threshold.
				if (orderPrice == 0) {
					Number lastPrice = getLastPrice(stockInstrumentId);
					if (lastPrice != null) {
						double last = lastPrice.doubleValue();
						// Underlyings listed among currency futures are valued as quantity times
						// coefficient, without the price.
						if (undName != null && application.getStockAnagManager().getCurrenciesFut().contains(undName.trim())) {
							controval = orderQuantity * coeff;
						} else {
							controval = last * orderQuantity * coeff; 
						}
						if (controval >= wc) {
							result = application.showOptionDialog(this, application.getResourceString("CONTROVAL_WARNING") + " " + application.getDecimal2digitFormat().format(wc),application.getResourceString("WARNING_LABEL"));  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
					}
				} else if (orderPrice != 0) {
					if (undName != null && application.getStockAnagManager().getCurrenciesFut().contains(undName.trim())) {
						controval = orderQuantity * coeff;
					} else {
						controval = orderPrice * orderQuantity * coeff;
					}
					if (controval >= wc) {
						result = application.showOptionDialog(this, application.getResourceString("CONTROVAL_WARNING") + " " + application.getDecimal2digitFormat().format(wc),application.getResourceString("WARNING_LABEL"));  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				}
			}   
		}
		return result;
	}

	public String getBookTemplateName(){
		return bookTemplateName;
	}

	public String getInstrumentId() {
		return stockInstrumentId;
	}

	public TableGraphics[] getTemplateTableGraphics() {
		return null;
	}

	/**
	 * Returns the last price of the loaded instrument, falling back to the reference price when
	 * the last is missing or zero; a final zero becomes null. The argument is not read.
	 */
	public Number getLastPrice(String instrument) {
		Number price = null;
		if (stockData != null && stockData.isValidRow(0)) {
			price = (Number) stockData.getRowDataField(0, 22);		
			if (price == null || price.doubleValue() == 0) {
				price = (Number) stockData.getRowDataField(0, 19);		
			}
		}
		return (price != null && price.doubleValue() == 0) ? null : price;
	}

	/**
	 * The price strings are exposed only while the matching view setting is on, so the ladder
	 * renderer can hide those marks.
	 */
	public String getLastPriceString() {
		if (viewLastPrice) return lastPriceString;
		else return null;
	}

	public String getMaxPriceString() {
		if (viewMaxMin) return maxPriceString;
		else return null;
	}

	public String getMinPriceString() {
		if (viewMaxMin) return minPriceString;
		else return null;
	}



	/**
	 * Last price only, with no reference fallback; zero becomes null.
	 */
	public Number getLastPrice() {

		Number price = null;
		if (stockData != null && stockData.isValidRow(0)) {
			price = (Number) stockData.getRowDataField(0, 22);		
		}
		return (price != null && price.doubleValue() == 0) ? null : price;
	}

	public Object getStockFieldValue(int fieldIndex) {
		if (stockData != null) {
			return stockData.getRowDataField(0, fieldIndex);
		}
		return null;
	}

	/**
	 * Merges each row of a book snapshot into normalBook by the book row key.
	 */
	public void updateBook(TableDataI data) {
		for (int i = 0; i < data.getRowCount(); i++) {
			updateBook(data.getRowData(i), bookRowDF.getKeyFieldIndex());
		}
	}

	/**
	 * Rows whose key is not already in normalBook are ignored and return -1. Synchronized on the
	 * window, like centerPrice.
	 */
	public synchronized int updateBook(DataI dataUpdate, int keyIndex) {
		int row = -1;
		if (normalBook != null && dataUpdate != null) {
			Object key = dataUpdate.getFieldValue(keyIndex);
			if (key != null) {
				row = normalBook.getRowNum(bookRowDF, key, keyIndex);
				if (row != -1) {
					normalBook.updateRowDataByIndex(bookRowDF, key, dataUpdate, row);		
				} 
			}    	
		}
		return row;
	}	


	/**
	 * Header renderer of the ladder. Columns 0 and 1 use the bid colours and font, 3 and 4 the ask
	 * ones, column 2 the central grid colour with white text, and any other column white with
	 * grid-coloured text.
	 */
	public class BookVerticalHeaderRenderer extends BookHeaderRenderer{

		public BookVerticalHeaderRenderer( Color bidBG,Color bidFG, Font bidCF, Color askBG, Color askFG,  Font askCF,Color bg,Color centralGrid) {
			super(bidBG,bidFG,bidCF,askBG,askFG,askCF,bg,centralGrid);
		}

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			if ( table != null ) {
				JTableHeader header = table.getTableHeader();

				if ( header != null ) {
					setForeground(header.getForeground());
					if(column == 0 || column == 1)  {
						setBackground(bidBGColor);
						setForeground(bidFGColor);
						setFont(bidFont);
					} else if(column == 3 || column == 4)  {
						setBackground(askBGColor);
						setForeground(askFGColor);
						setFont(askFont);
					} else if(column == 2){
						setBackground(centralGridColor);
						setForeground(Color.white);
						setFont(VerticalOrderEntry.this.df);
					} else{
						setBackground(Color.white);
						setForeground(centralGridColor);
						setFont(VerticalOrderEntry.this.df);
					}

				}
			}                      		

			// Null header values show as empty text.
			setText((value ==null) ? "" : value.toString());
			setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, background));

			return this;
		}

		// the gradient's second color: the cell's own, lighter (this renderer sets no ligthColor)
		public Color getColor2() {
			return getBackground().brighter().brighter();
		}

	}
	
	/**
	 * Quote listener; it stays valid only as long as the window does.
	 */
	public class FrameListener implements UpdateListener {
		
		public boolean isValidListener() {
			return isValidWindow();
		}
		
		/**
		 * A null snapshot clears the upper info row; otherwise each row is applied as a single
		 * update.
		 */
		public boolean update(TableDataI data) {
			
			if ( data == null ) updateUpperInfoTable(null);
			else for ( int i=0; data != null && i <  data.getRowCount(); i++ )
				update(data.getRowData(i),-1);
					
			
			return true;
		}
		public void insertRow(DataI data) { }
			
		/**
		 * Merges a quote update into stockData first, so everything below reads the new values.
		 * Then it sets the title time from field 23, refreshes the lateral and upper rows and
		 * recomputes P/L from the new price. Field 48 equal to "S" reports a suspension to the
		 * times-and-sales panel with the same time.
		 */
		public synchronized int update(DataI dataUpdate, int keyIndex)
		{
			if ( dataUpdate != null ) {
				stockData.updateRowData(stockDF, stockInstrumentId, dataUpdate);
				Object obj = dataUpdate.getFieldValue(23);
				if ( obj != null )
				setFrameTitle((String)anag.getFieldValue(6), (Number)obj);
				if (tLateral != null)
					updateLateralInfoTable(dataUpdate);
				updateUpperInfoTable(dataUpdate);
				if ( portafoglioListner.pfRowData != null ) portafoglioListner.updatePortafoglio(dataUpdate,5);
				
				String susp = (String)dataUpdate.getFieldValue(48);
				if ( timesAndSalesPanel != null && susp != null && susp.trim().equals("S"))
					timesAndSalesPanel.addSuspended((Number)obj);
			}
			return 0;
		}

	}
	
	/**
	 * Portfolio listener. It keeps portafoglioData current and shows the position of the loaded
	 * instrument for the selected account, with average cost, quantity and P/L.
	 */
	public class PortafoglioUpdateListner implements UpdateListener {
		public DataFormat portafoglioDataFormat;
		public boolean subscribed = false;
		public DataI pfRowData = null;
		public PortafoglioUpdateListner() {
			portafoglioDataFormat = application.getDataFormat("Portafoglio");
		}	
		public boolean isSubcribed() { return subscribed; }
		/**
		 * Marking the listener subscribed also loads the full position snapshot it will update.
		 */
		public void setSubscribed(boolean value) {
			portafoglioData = (UpdatableTableData) application.
				getPortafoglioManager().getAllPortafoglioData();
			subscribed = value;
		}
		
		public boolean isValidListener() { return isValidWindow(); }
		
		/**
		 * Merges a position update by key, or inserts it when the key is new. The display
		 * refreshes only when the row belongs to the shown instrument and selected account.
		 */
		public synchronized int update(DataI dataUpdate, int keyIndex) {
			int row = -1;
			if ( portafoglioData != null && dataUpdate != null ) {
				Object key = dataUpdate.getFieldValue(keyIndex);
				String instrumentId = (String)dataUpdate.getFieldValue(2);
				String pfAccount = (String)dataUpdate.getFieldValue(1);
				if ( key != null ) {
					row = portafoglioData.getRowNum(portafoglioDataFormat, key,keyIndex);
					if ( row != -1 ) {
						int i = portafoglioData.updateRowDataByIndex(portafoglioDataFormat,key,dataUpdate,row);
						if ( instrumentId.equals(stockInstrumentId) && getAccount().equals(pfAccount)
							) updatePortafoglio(portafoglioData.getRowData(i),9);
					}
				}
				if ( row == -1 ) {
					insertRow(dataUpdate);
					if ( instrumentId.equals(stockInstrumentId) && getAccount().equals(pfAccount)
						) updatePortafoglio(dataUpdate,9);
				}
			}
			return row;
		}
		
		/**
		 * The first inserted row creates the table when no snapshot exists yet.
		 */
		public void insertRow(DataI data) {
			if ( portafoglioData != null )
				portafoglioData.insertRowData(portafoglioDataFormat,true,data);
			else
				portafoglioData = new UpdatableTableData(9,new ArrayData[] { (ArrayData)data });
		}
		
		/**
		 * Applies each row with key index 0. The result is true only when every row was found at a
		 * position greater than zero.
		 */
		public boolean update(TableDataI data) {
			boolean res = true;
			for(int i = 0;i<data.getRowCount(); i++) {
				int row = update(data.getRowData(i),0);
				res = res && row > 0;
			}
			
			return res;
		}
		
		/**
		 * Maps the combo selection to an account id; it returns null when nothing is selected or
		 * there are no accounts.
		 */
		public String getAccount() {
			String account = null;
			
			if ( accountCombo != null ) {
				int j = accountCombo.getSelectedIndex();
				if ( j < 0 || accountsId == null || accountsId.length == 0 ) return account;
				else account = accountsId[j];
			}
 			return account;
		}
		
		/**
		 * Finds the first position for the shown instrument and selected account and displays it.
		 * P/L is (last - average cost) x quantity x coefficient; e.g. (10.50 - 10.00) x 200 x 1 =
		 * 100. Without a last price P/L is 0, and with no match the cells show "--".
		 */
		public void initPortfoglio() {
			if ( tPortafolio != null ) {
				String account = getAccount();
				if ( account != null ) {
					DataI rowData=null;
					boolean found = false;
					for(int i = 0;portafoglioData != null && !found && i<portafoglioData.getRowCount(); i++) {
						String instrument = (String)portafoglioData.getRowDataField(i,2);
						String pfAccont = (String)portafoglioData.getRowDataField(i,1);
						if ( instrument != null && pfAccont != null &&
							instrument.equals(stockInstrumentId) && pfAccont.equals(account) ) {
							found = true;
							rowData = portafoglioData.getRowData(i);
						}
					}
					if ( found ) {
						pfRowData = rowData;
						Object obj = rowData.getFieldValue(4);
						Number pmc = obj instanceof Number ? (Number)obj:null;
						obj = anag.getFieldValue(8);
						Number coefConv = obj instanceof Number ? (Number)obj:null;
						double coef = coefConv == null ? 1:coefConv.doubleValue();
						obj = rowData.getFieldValue(3);
						Number qty = obj instanceof Number ? (Number)obj:null;
						Number price = getLastPrice((String) pfRowData.getFieldValue(2));
						double  plNum = price != null && price.doubleValue() != 0.0 ?
							(price.doubleValue()-pmc.doubleValue())*qty.intValue()*coef:
							0.0;						
						tPortafolio.setValueAt(pmc,0,1);
						tPortafolio.setValueAt(qty,0,3);
						tPortafolio.setValueAt(new Double(plNum),0,5);
					}
					else {
						tPortafolio.setValueAt(null,0,1); 
						tPortafolio.setValueAt(null,0,3);
						tPortafolio.setValueAt(null,0,5);
					}
				}
				else {
					tPortafolio.setValueAt(null,0,1); 
					tPortafolio.setValueAt(null,0,3);
					tPortafolio.setValueAt(null,0,5);
				}
				tPortafolio.tableChanged(new TableModelEvent(tPortafolio.getModel(),0));
			}
		}
		
		/**
		 * Forgets the shown position and blanks its cells, as done on an instrument switch.
		 */
		public void clearPortafolio() {
			pfRowData=null;
			tPortafolio.setValueAt(null,0,1); 
			tPortafolio.setValueAt(null,0,3);
			tPortafolio.setValueAt(null,0,5);
			tPortafolio.tableChanged(new TableModelEvent(tPortafolio.getModel(),0));
		}
		
		/**
		 * Refreshes the display from a position row (type 9) or from a quote row (type 5). A quote
		 * only updates P/L when its id matches the shown position and it carries a last price
		 * (field 22).
		 */
		public void updatePortafoglio(DataI rowData,int dfNid) {
			if ( dfNid == 9 ) {
				pfRowData = rowData;
				if ( rowData == null ) {
					tPortafolio.setValueAt(null,0,1); 
					tPortafolio.setValueAt(null,0,3);
					tPortafolio.setValueAt(null,0,5);
				}
				else {
					pfRowData = rowData;
					Object obj = rowData.getFieldValue(4);
					Number pmc = obj instanceof Number ? (Number)obj:null;
					obj = anag.getFieldValue(8);
					Number coefConv = obj instanceof Number ? (Number)obj:null;
					double coef = coefConv == null ? 1:coefConv.doubleValue();
					obj = rowData.getFieldValue(3);
					Number qty = obj instanceof Number ? (Number)obj:null;
					Number price = getLastPrice((String) pfRowData.getFieldValue(2));
					double  plNum = price != null && price.doubleValue() != 0.0 ?
						(price.doubleValue()-pmc.doubleValue())*qty.intValue()*coef:
						0.0;						
					tPortafolio.setValueAt(pmc,0,1);
					tPortafolio.setValueAt(qty,0,3);
					tPortafolio.setValueAt(new Double(plNum),0,5);
					tPortafolio.tableChanged(new TableModelEvent(tPortafolio.getModel(),0));
				}
			}
			else if ( dfNid == 5 ) {
				if ( rowData != null && pfRowData != null ) {
					String instrId = (String)rowData.getFieldValue(0);
					if ( instrId != null && instrId.equals(pfRowData.getFieldValue(2)) ) {
						Number num = (Number)rowData.getFieldValue(22);
						
						Number oldPrice = (Number)getStockFieldValue(22);
						if ( num != null) {
							String name = (String) getStockFieldValue(1);
							Number price = num;
							Object obj = pfRowData.getFieldValue(4);
							Number pmc = obj instanceof Number ? (Number)obj:null;
							obj = anag.getFieldValue(8);
							Number coefConv = obj instanceof Number ? (Number)obj:null;
							double coef = coefConv == null ? 1:coefConv.doubleValue();
							obj = pfRowData.getFieldValue(3);
							Number qty = obj instanceof Number ? (Number)obj:null;						
							double  plNum = price != null && price.doubleValue() != 0.0 ?
								(price.doubleValue()-pmc.doubleValue())*qty.doubleValue()*coef:
								0.0;						
							tPortafolio.setValueAt(pmc,0,1);
							tPortafolio.setValueAt(qty,0,3);
							tPortafolio.setValueAt(new Double(plNum),0,5);
							tPortafolio.tableChanged(new TableModelEvent(tPortafolio.getModel(),0));
						}
					}
				}
			}
		}

	}
	
	/**
	 * Order listener. It merges order updates into ordersData and keeps the two price maps in
	 * step, so the ladder shows open and waiting orders at the right prices.
	 */
	public class OrderUpdateListners implements UpdateListener {
		public DataFormat ordersDataFormat;
	
		public OrderUpdateListners() {
			ordersDataFormat = application.getDataFormat("Order");	
		}
		
		public boolean isValidListener() { return true;}
		
		/**
		 * Merges an update for an already listed order and reindexes it. A modification in status
		 * ACM first removes the id from its old price entry, terminal statuses drop it from its
		 * price, PND/ACM add it, and waiting orders are indexed by trigger price.
		 */
		public synchronized int  update(DataI dataUpdate, int keyIndex) {
			Object key;
			int pos = -1;
			if ( ordersData != null && dataUpdate != null ) {
				key = dataUpdate.getFieldValue(keyIndex);
				if ( key != null ) {
					pos = ordersData.getRowNum(ordersDataFormat, key,keyIndex);
					if ( pos != -1 ) {
						boolean repaint = false;
						Number orderId = (Number)dataUpdate.getFieldValue(0);	
						String modStatus = (String)dataUpdate.getFieldValue(37);
						Number ordPrice = (Number)dataUpdate.getFieldValue(9);
						String status = (String)dataUpdate.getFieldValue(15);
						
						// An accepted modification may have moved the order, so its id is removed
						// from the first price entry that contains it before being indexed again
						// at the new price.
						if ( ordPrice != null && modStatus != null &&
							 modStatus.equals("ACM") ) {
							boolean found = false;
							Object oldPrc;
							Enumeration priceKeys = priceToMktOrder.keys();
							while( !found && priceKeys.hasMoreElements() ) {
								oldPrc = priceKeys.nextElement();
								Vector vector = (Vector) priceToMktOrder.get(oldPrc);
								if ( vector != null ) {
									found = vector.removeElement(orderId);
									if ( status == null )
										status = (String)ordersData.getRowData(pos).getFieldValue(15);
									repaint = true;
								}
							}
						}
						if ( ordPrice == null ) 
							ordPrice = (Number)ordersData.getRowDataField(pos,9);
						// A zero or missing price gives no key, so such orders are never indexed
						// by limit price.
						String pzo = ( ordPrice != null && ordPrice.doubleValue() != 0.0 ) ?
									   decimalMinDigitFormat.format(ordPrice.doubleValue()) : null;
						
						Number trigPrice = (Number)dataUpdate.getFieldValue(21);
						if ( trigPrice == null ) 
							trigPrice = (Number)ordersData.getRowDataField(pos,21);
						String trigPzo = ( trigPrice != null && trigPrice.doubleValue() != 0.0 ) ?
										   decimalMinDigitFormat.format(trigPrice.doubleValue()) : null;
						
						String st = (String)ordersData.getRowDataField(pos, 15);
						String canc;
						// A stored terminal status (TEX, PEX, NEX, RJM) overrides the incoming
						// one, so a late update cannot make a closed order look open again. The
						// local status was read earlier, so indexing below follows the incoming
						// value.
						if ( st != null && (st.equals("TEX")||st.equals("PEX")||st.equals("NEX")||st.equals("RJM")) )
							dataUpdate.setFieldValue(15,st); 
						
						canc = (String)ordersData.getRowDataField(pos, 16);
						// An accepted cancel status also overrides the incoming one.
						if ( canc != null && canc.equals("ACC") ) 
							dataUpdate.setFieldValue(16,canc);
						
						ordersData.updateRowData(ordersDataFormat,key,dataUpdate,keyIndex);
					
						if ( pzo != null && status != null && ( status.equals("TEX") || status.equals("PEX") ||  status.equals("NEX") ||  
															    status.equals("RJM") ) ) {
							Vector vector = (Vector)priceToMktOrder.get(pzo);
							if ( vector != null ) {
								vector.removeElement(orderId);
								repaint = true;
							}
						}
						if  ( pzo != null && status != null && ( status.equals("PND") || status.equals("ACM")) ) {
							Vector vector = (Vector)priceToMktOrder.get(pzo);
							if ( vector == null ) {
								vector = new Vector();
								vector.add(orderId);
								priceToMktOrder.put(pzo,vector);
								repaint = true;
							}
							else {
								if ( !vector.contains(orderId) ) vector.add(orderId);
								repaint = true;
							}
						}
						
						// Waiting orders are added at their trigger price. Any other known status
						// removes the id from that trigger entry, e.g. once the order is released.
						if  ( trigPzo != null && status != null && status.equals("WAI") ) {
							Vector vector = (Vector)priceToWaitOrder.get(trigPzo);
							if ( vector == null ) {
								vector = new Vector();
								vector.add(orderId);
								priceToWaitOrder.put(trigPzo,vector);
								repaint = true;
							}
							else {
								if ( !vector.contains(orderId) ) vector.add(orderId);
								repaint = true;
							}
						}
						else if ( trigPzo != null  && status != null ) {
							Vector vector = (Vector)priceToWaitOrder.get(trigPzo);
							if ( vector != null ) {
								vector.removeElement(orderId);
								repaint = true;
							}
						}
						// The ladder repaints only when a map changed.
						if ( repaint && tBook != null ) {
							tBook.repaint(); tBook.revalidate();
						}
					}
				}
			}
			return pos;
		}
			
		/**
		 * Adds a new order to ordersData, creating the table for the first one. It indexes the
		 * order by limit price when open, or by trigger price when waiting.
		 */
		public void insertRow(DataI data) {
			boolean repaint = false;
			if ( ordersData != null )
				ordersData.insertRowData(ordersDataFormat,true,data);
			else
				ordersData = new UpdatableTableData(7,new ArrayData[] { (ArrayData)data });
			Number ordPrice = (Number)data.getFieldValue(9);
			String status = (String)data.getFieldValue(15);
			
			Number trigPrice = (Number)data.getFieldValue(21);
			
			if ( ordPrice != null && ordPrice.doubleValue() != 0.0 ) {
				String pzo = decimalMinDigitFormat.format(ordPrice.doubleValue());
				if  ( status != null && ( status.equals("PND") || status.equals("ACM")) ) {
					Number orderId = (Number)data.getFieldValue(0);
					Vector vector = (Vector)priceToMktOrder.get(pzo);
					if ( vector == null ) {
						vector=new Vector();
						vector.add(orderId);
						priceToMktOrder.put(pzo,vector);
						repaint = true;
					}
					else {
						vector.add(orderId);
						repaint = true;
					}
				}
			}
			
			if ( trigPrice != null && trigPrice.doubleValue() != 0.0 ) {
				if  ( status != null && status.equals("WAI") ) {
					String pzo = decimalMinDigitFormat.format(trigPrice.doubleValue());
					Number orderId = (Number)data.getFieldValue(0);
					Vector vector = (Vector)priceToWaitOrder.get(pzo);
					if ( vector == null ) {
						vector=new Vector();
						vector.add(orderId);
						priceToWaitOrder.put(pzo,vector);
						repaint = true;
					}
					else {
						if ( !vector.contains(orderId) ) vector.add(orderId);
						repaint = true;
					}
				}
			}
			if ( repaint && tBook != null ) {
				tBook.repaint(); tBook.revalidate();
			}
		}
		
		/**
		 * Applies each row with key index 0. The result is true only when every row was found at a
		 * position greater than zero.
		 */
		public boolean update(TableDataI data) {
			boolean res = true;
			for(int i = 0;i<data.getRowCount(); i++) {
				int pos = update(data.getRowData(i),0);
				res = res && pos > 0;
			}
			return res;
		}
		
		/**
		 * Clears and rebuilds both price maps from ordersData: PND and ACM orders by limit price,
		 * WAI orders by trigger price.
		 */
		public void createHashtables() {
			priceToMktOrder.clear();
			priceToWaitOrder.clear();
			Number ordPrice,ordTrigPrice;
			boolean repaint = false;
			for(int i =0;ordersData != null && i < ordersData.getRowCount(); i++) {
				
				String status = (String)ordersData.getRowDataField(i, 15);
				
				if ( status != null && (status.equals("PND") || status.equals("ACM"))) {
					ordPrice = (Number)ordersData.getRowDataField(i, 9);
					if ( ordPrice != null  ) {
						Number orderId = (Number)ordersData.getRowDataField(i, 0);
							
						String pzo = decimalMinDigitFormat.format(ordPrice.doubleValue());
						Vector vector = (Vector)priceToMktOrder.get(pzo);
						if ( vector == null ) {
							vector = new Vector();
							priceToMktOrder.put(pzo,vector);
							vector.add(orderId);
							repaint = true;
						}
						else {
							vector.add(orderId);
							repaint = true;
						}
					}
				}
				else if ( status != null && status.equals("WAI")) {
					ordTrigPrice = (Number)ordersData.getRowDataField(i, 21);
					if ( ordTrigPrice != null  ) {
						Number orderId = (Number)ordersData.getRowDataField(i, 0);
							
						String pzo = decimalMinDigitFormat.format(ordTrigPrice.doubleValue());
						Vector vector = (Vector)priceToWaitOrder.get(pzo);
						if ( vector == null ) {
							vector = new Vector();
							priceToWaitOrder.put(pzo,vector);
							vector.add(orderId);
							repaint = true;
						}
						else {
							if ( !vector.contains(orderId) ) vector.add(orderId);
							repaint = true;
						}
					}
				}
			}
			if ( repaint && tBook != null ) {
				tBook.repaint(); tBook.revalidate();
			}
		}
	}

    /**
     * Shows or hides the hot-key toolbar and changes the window height by the toolbar's height,
     * e.g. 400 to 424 for a 24-pixel toolbar. Showing is refused with a message while no hot key
     * is visible.
     */
    public void hideShowHotKeysToolbar() {

        if (application.getHotKeysInfos().getVisibleCount() == 0 && !isHotKeyToolbarOn) {

            application.showMessageDialog(application.getResourceString("HOTKEY_MISSIMG_WARNING"));
            return;
        }
        Dimension dim = getSize();
        if (isHotKeyToolbarOn) {
            {
                int h = hotKeysPanel.getSize().height;
                south.remove(hotKeysPanel);
                setSize(dim.width, dim.height - h);
            }
        } else {
            // A toolbar built here is registered as a drop target once, at creation.
            if (hotKeysPanel == null) {
                // the toolbar is built lazily and registered as a drop target once
                hotKeysPanel = createHotKeysToolbar();
                initDropTarget(hotKeysPanel);
            }
            {
                south.add("South", hotKeysPanel);
                int h = hotKeysPanel.getPreferredSize().height;
                setSize(dim.width, dim.height + h);
            }
        }
        isHotKeyToolbarOn = !isHotKeyToolbarOn;
    }

    /**
     * Hot-key buttons act on this window through a listener bound to it.
     */
    public ActionListener getHotKeyActionListener(HotKey hk) {
        return new HotKeyActionListener(application, this, hk);
    }

    public String getAccount() {
        return portafoglioListner.getAccount();
    }

    public Color getPositionBackground(int row) {
        return null;
    }

    /**
     * Best ask and best bid are read from level 0 of normalBook, fields 6 and 3.
     */
    public Number getAskPrice() {
        return (Number) normalBook.getRowDataField(0, 6);
    }

    public Number getBidPrice() {
        return (Number) normalBook.getRowDataField(0, 3);
    }

    /**
     * The default quantity from the user setup, truncated to an int.
     */
    public Number getDefaultQtyFromAnag() {
        return new Integer(application.getUserSetup().getDefultQuantityFromAnag(anag).intValue());
    }

    public Object[] getPriceBackground(Object price) {
        return null;
    }

    public String getMarket() {
        return (String) anag.getFieldValue(4);
    }

    public Number getMaxPrice() {
        return null;
    }

    public Number getMinPrice() {
        return null;
    }

    public Number getPFQuantity() {
        Object o = tPortafolio.getValueAt(1, 3);
        Number num = (o instanceof Number) ? (Number) o : new Double(0.0);
        return num;
    }


    /**
     * Average cost of the shown position (field 4), or null when no position is shown.
     */
    public Number getPmcPrice() {
        if (portafoglioListner != null && portafoglioListner.pfRowData != null && ((Number) portafoglioListner.pfRowData.getFieldValue(4)) != null)
            return (Number) portafoglioListner.pfRowData.getFieldValue(4);
        else return null;
    }

    public String getStockInstrumentId() {

        return stockInstrumentId;
    }

    /**
     * Tick size from the master data, or 1.0 while no instrument is loaded.
     */
    public Number getTick() {

        return (anag == null) ? new Double(1.0) : (Number) anag.getFieldValue(9);
    }

    public DynamicTickDecoder getDynamicTickDecoder() {
        return null;
    }

    public Boolean getBidPriceBorder(Object price, int row) {
        return null;
    }

    public Boolean getAskPriceBorder(Object price, int row) {
        return null;
    }

    public Boolean getBidPriceBorderFlag(int row) {
        return Boolean.FALSE; // no market maker border in this book (the renderer reads a boolean)
    }

    public Boolean getAskPriceBorderFlag(int row) {
        return Boolean.FALSE; // no market maker border in this book (the renderer reads a boolean)
    }

    /**
     * True only with an instrument loaded and a trading setup available for it.
     */
    public boolean isTradable() {
        return (stockInstrumentId != null && stockTrading != null);
    }

    /**
     * Sends an order built by a hot key. Without a condition it is a plain trade, refused when a
     * trigger parameter comes with a zero trigger price. With a condition it is verified as a
     * dynamic order, and the first result becomes the parent of the others, e.g. three results
     * give [[p],[c1,p],[c2,p]]. The group is saved under "symbol time".
     */
    public void verifyAndInsertOrders(String xmlCondition, String sign, long qty, double prc, String qtyParam, String priceParam, double trigPrc, String trigParam, String tradeAccountParameter) {
        try {
            Long click_time = application.getPerfomanceManager().getServerTime();
            Long rt = application.getPerfomanceManager().getLastRoundTrip();
            if (!checkWarning(prc, qty)) return;
            if (xmlCondition == null) {
                if (trigParam != null && trigPrc == 0)
                    throw new ApplicationException(668014L, new Object[]{application.getResourceString("DC_triggerPrice")});
                OrderEntryVerify oev = new OrderEntryVerify(stockInstrumentId, sign, qty, prc, null, qtyParam, priceParam, "VSC", null, 0, trigPrc, trigParam, tradeAccountParameter, "DEFLT");
                TableDataI stockInfoData = application.getStockAnagManager().getStocksFromInstrumentIds(new String[]{stockInstrumentId});
                application.getOrderEntryManager().trade(oev, this, stockInfoData.getRowData(0), click_time, rt);
            } else {
                OrderEntryVerify oev = new OrderEntryVerify(stockInstrumentId, sign, qty, prc, null, qtyParam, priceParam, "VSC", null, 0, 0D, null, tradeAccountParameter, stockInstrumentId, xmlCondition, null, null, null, "0", "DEFLT");
                DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);
                VerifyOrderResult[] results = application.getOrderEntryManager().verifyMultipleDynamicOrders(this, anag, new OrderEntryVerify[]{oev}, "0", false, click_time, rt);
                if (results != null) {
                    Number fatherNum = results[0].getOrderId();
                    Number orderNums[][] = new Number[results.length][2];
                    orderNums[0][0] = fatherNum;
                    for (int i = 1; i < results.length; i++) {
                        orderNums[i][0] = results[i].getOrderId();
                        orderNums[i][1] = fatherNum;
                    }
                    Date d = new Date(System.currentTimeMillis());
                    String date = application.getMonthTimeFormat().format(d);
                    String alias = "" + anag.getFieldValue(1) + " " + date;
                    application.getOrderEntryManager().insertMultipleOrders(orderNums, alias);
                }
            }
        } catch (Exception ex) {
            // Error 668014 reports an undefined field and 668015 a malformed one, both using the
            // first error parameter; anything else goes to the application handler.
            if (ex instanceof ApplicationException) {
                ApplicationException ae = (ApplicationException) ex;
                if (ae.getErrorCode() == 668014L) {
                    application.showMessageDialog("Undefined: " + ae.getErrorParameters()[0]);
                } else if (ae.getErrorCode() == 668015L) {
                    application.showMessageDialog("Malformat: " + ae.getErrorParameters()[0]);
                } else {
                    application.handleException(ae);
                }
            } else {
                application.handleException(ex);
            }
        }
    }

    /**
     * Sends a sell and a buy of the same quantity on the given account in one multi-trade request,
     * each with its own price.
     */
    public void verifyAndInsertTwoOrders(long qty, Double SellPrc, Double BuyPrc, String account) {
        Long click_time = application.getPerfomanceManager().getServerTime();
        Long rt = application.getPerfomanceManager().getLastRoundTrip();
        OrderEntryVerify oevSell = new OrderEntryVerify(getStockInstrumentId(), HotKey.SELL_SIGN, qty, SellPrc.doubleValue(), null, null, null, "VSC", null, 0L, 0.0, null, account, "DEFLT");
        OrderEntryVerify oevBuy = new OrderEntryVerify(getStockInstrumentId(), HotKey.BUY_SIGN, qty, BuyPrc.doubleValue(), null, null, null, "VSC", null, 0L, 0.0, null, account, "DEFLT");
        application.getOrderEntryManager().multiTrade(new OrderEntryVerify[]{oevSell, oevBuy}, this,
                new DataI[]{
                        application.getStockAnagManager().getRowAnagFromInstrumentId(getStockInstrumentId()),
                        application.getStockAnagManager().getRowAnagFromInstrumentId(getStockInstrumentId())

                }, click_time, rt);

    }


    /**
     * Collects this instrument's orders for a hot key, filtered by side. With toModify, only ACM
     * and PND count. Otherwise ACM, ACS, PND, REQ count, plus WAI when waitOrders is set.
     */
    public Vector getAllOrdersOnMarket(int sign, boolean waitOrders, boolean toModify) {

        Vector orders = new Vector();
        if (sign == HotKey.ALL_ORDERS) {
            for (int i = 0; ordersData != null && i < ordersData.getRowCount(); i++) {
                DataI data = ordersData.getRowData(i);
                String status = (String) data.getFieldValue(15);
                if (toModify) {
                    if (status.equals("ACM") || status.equals("PND")) {
                        orders.add(data);
                    }
                } else {
                    if (status.equals("ACM") || status.equals("ACS") || status.equals("PND") || status.equals("REQ")
                            || (status.equals("WAI") && waitOrders))
                        orders.add(data);
                }
            }
        } else if (sign == HotKey.SALE_ORDERS) {
            for (int i = 0; ordersData != null && i < ordersData.getRowCount(); i++) {
                DataI data = ordersData.getRowData(i);
                String orderSign = (String) data.getFieldValue(3);
                String status = (String) data.getFieldValue(15);
                if (orderSign.equals(HotKey.SELL_SIGN) && toModify) {
                    if (status.equals("ACM") || status.equals("PND")) {
                        orders.add(data);
                    }
                } else if (orderSign.equals(HotKey.SELL_SIGN) && (status.equals("ACM") || status.equals("ACS") || status.equals("PND") || status.equals("REQ")
                        || (status.equals("WAI") && waitOrders))) {
                    orders.add(data);
                }
            }
        } else if (sign == HotKey.PURCHASE_ORDERS) {
            for (int i = 0; ordersData != null && i < ordersData.getRowCount(); i++) {
                DataI data = ordersData.getRowData(i);
                String orderSign = (String) data.getFieldValue(3);
                String status = (String) data.getFieldValue(15);
                if (orderSign.equals(HotKey.BUY_SIGN) && toModify) {
                    if (status.equals("ACM") || status.equals("PND")) {
                        orders.add(data);
                    }
                } else if (orderSign.equals(HotKey.BUY_SIGN) && (status.equals("ACM") || status.equals("ACS") || status.equals("PND") || status.equals("REQ")
                        || (status.equals("WAI") && waitOrders))) {
                    orders.add(data);
                }
            }
        }
        return orders;
    }

    /**
     * Supplies the quantity field's shortcut letters and the prices they stand for, taken from
     * this window's last price and best bid and ask. It returns no tick and no tick decoder.
     */
    public class NumberTransformer implements NumberTransformerI {

        private char charPrice;
        private char charBid;
        private char charAsk;
        private boolean priceShortcut;
        private boolean bidShortcut;
        private boolean askShortcut;
        private boolean isKMShortcutOn;

        public NumberTransformer(char p, char b, char a, boolean priceShortcut, boolean bidShortcut, boolean askShortcut, boolean isKMShortcutOn) {
            charPrice = p;
            charBid = b;
            charAsk = a;
            this.priceShortcut = priceShortcut;
            this.bidShortcut = bidShortcut;
            this.askShortcut = askShortcut;
            this.isKMShortcutOn = isKMShortcutOn;
        }

        public Number getPrice() {
            return getLastPrice(stockInstrumentId);
        }

        public Number getBid() {
            return getBidPrice();
        }

        public Number getAsk() {
            return getAskPrice();
        }

        public Number getTick() {
            return null;
        }

        public DynamicTickDecoder getDynamicTickDecoder() {
            return null;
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
            charPrice = c;
        }

        public void setCharOfBid(char c) {
            charBid = c;
        }

        public void setCharOfAsk(char c) {
            charAsk = c;
        }

        public boolean isAskShortcutOn() {
            return askShortcut;
        }

        public boolean isBidShortcutOn() {
            return bidShortcut;
        }

        public boolean isPriceShortcutOn() {
            return priceShortcut;
        }

        public boolean isKMShortcutOn() {
            return isKMShortcutOn;
        }

    }
}
