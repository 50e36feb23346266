/*
 * Shows one instrument as a vertical price ladder and lets the user trade from it. A one-row
 * stock/portfolio table sits at the top, the ladder table in the centre, an optional contract
 * panel on the east, and the order-entry bar and hot-key toolbar at the bottom. addItem loads the
 * instrument's registry row in a worker, and refresh moves the book, stock-info, portfolio and
 * order subscriptions to the new instrument on a background thread. VerticalUpdateListener merges
 * book snapshots into normalBook, turns them into ladder rows and rebuilds the price grid held in
 * pricesNum. OrderUpdateListners keeps two price-keyed order tables that the renderers query.
 * Mouse and key handlers on the ladder place, modify and delete orders through trade, modifyOrder
 * and deleteOrdersOnPrice.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.BookVerticalInfo;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.panel.ExternalContract;
import it.milevo.app.redux.application.panel.HotKeyExternalPanel;
import it.milevo.app.redux.application.panel.QuantityHeavyComponent;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ListTooltip;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.SpinButton;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.misc.ClientLuceneSearcher;
import it.milevo.app.redux.table.BookVerticalCellRenderer;
import it.milevo.app.redux.table.StockPFUpdateListener;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.VerticalDataSouce;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.LastRequestConsumer;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.VerticalOEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Hashtable;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.bean.ITtradingInfo;
import it.milevo.app.redux.application.bean.OrdersFilterData;
import it.milevo.app.redux.application.config.ColumnsChooserWindow;
import it.milevo.app.redux.application.config.FCBookOeBarChooserWindow;
import it.milevo.app.redux.application.config.HotKeysConfigurationWindow;
import it.milevo.app.redux.application.config.VerticalMatrixOptionsWindow;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.plaf.ScrollBarUI;
import it.milevo.app.redux.application.constant.QTConstant;
import it.milevo.app.redux.awt.ScrollListener;
import it.milevo.app.redux.table.CopyTable;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import it.milevo.app.redux.application.action.DeatchOrdersStrategyWindow;
import it.milevo.app.redux.application.manager.StockAnagManager;
import it.milevo.app.redux.awt.RoundNumberFieldSpecialized;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.util.LuceneSearchWorker;
import it.milevo.util.logging.LoggingService;
import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.concurrent.ExecutionException;
import it.milevo.app.redux.application.dialog.InsertSymbolDialog;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import java.util.Date;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.bean.BookFcInfo;
import it.milevo.app.redux.table.BookHeaderRenderer;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import java.awt.Container;
import java.util.Enumeration;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import java.util.Arrays;
import java.util.List;
import it.milevo.app.redux.data.DataTranscriber;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.application.action.HotKeyActionListener;
import it.milevo.app.redux.application.bean.HotKey;
import it.milevo.app.redux.application.bean.HotKeysInfos;
import it.milevo.app.redux.table.BookUpdateListener;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import it.milevo.app.redux.awt.ui.QtInternalFrameUIKid;
import it.milevo.app.redux.sharedobjects.VerifyOrderResult;
import it.milevo.app.redux.util.NumberTransformerI;
import javax.swing.plaf.InternalFrameUI;

/**
 * Internal window that shows a vertical book for one instrument. It can add a stock/portfolio
 * table to the north, a contract panel to the east, and an order-entry bar and hot-key toolbar to
 * the south, each according to the BookVerticalInfo settings.
 *
 * Vertical book window: a book table under a stock row table, with an optional heavy quantity
 * strip and order entry bar. It also serves as the VerticalOEntry and HotKeyI for its renderers
 * and hot keys.
 *
 * Window vista matrice
 *
 * Vertical price-ladder book window. It serves hot keys and the order entry through the
 * VerticalOEntry and HotKeyI getters at the bottom of the class.
 */
public class VerticalMatrixWindow extends InternalWindowDropTarget implements VerticalOEntry, HotKeyI {

	/**
	 * This default is replaced by the configured row count in the constructor, before pricesNum is
	 * sized from it.
	 *
	 * Passed to the bid/ask renderer as the row count; calculateSize never sizes for more than 30.
	 *
	 * Compared with 30 wherever the contract panel's scrollbar is linked to the book's.
	 *
	 * Half of this value is the row that holds the bid in the price ladder.
	 */
	protected int ROW_NUM = 30;
	
	/**
	 * Caches the last formatted price for each book level: row 0 holds bid prices and row 1 holds
	 * ask prices, indexed by level minus one. convertBookToVertical reads these when an update
	 * carries no price for a level, so levels must stay within 1..20.
	 */
	protected String [][] prices = new String[2][20];
	/**
	 * Labels shown in priceField. They must stay the same length and order as ticksVal, because
	 * trade and closePosition use priceField's selected index to read the offset from ticksVal.
	 */
	protected String [] ticksDesc = {	"+10 ticks","+9 ticks","+8 ticks","+7 ticks","+6 ticks","+5 ticks","+4 ticks","+3 ticks","+2 ticks","+1 tick"
									,"0 tick","-1 tick","-2 ticks","-3 ticks","-4 ticks","-5 ticks","-6 ticks","-7 ticks","-8 ticks","-9 ticks","-10 ticks"	};
	/**
	 * Each selectable index in priceField maps to a tick offset. Index 0 is +10 ticks, index 10 is
	 * 0, and index 20 is -10 ticks.
	 *
	 * Maps the priceField selection to a tick offset: index 0 is +10 ticks, index 10 is 0 and
	 * index 20 is -10.
	 */
	protected int [] ticksVal = {	10,9,8,7,6,5,4,3,2,1,0,-1,-2,-3,-4,-5,-6,-7,-8,-9,-10};
	/**
	 * The ladder table. It is replaced when createMatrixTablePanel runs with reloadTf, so mouse,
	 * key and focus listeners must be added again afterwards; reloadTableFormat does this.
	 */
	protected Table tBook;
	/**
	 * One-row table whose data source row 0 is read by many getters below: last price (6), min/max
	 * (12/13), position quantity (31), average price (32) and coefficient (33).
	 */
	protected Table tStockPF;
	/**
	 * Registry row of the loaded instrument. It stays null until refresh or refreshSW assigns it.
	 * Many methods read fields from it directly (1 symbol, 6 name, 9 tick, 17 checked against "I"
	 * before loading), so they assume an instrument is loaded.
	 */
	protected DataI anag;
	protected TableFormat tBookTableFormat;
	protected TableFormat tStockPFTableFormat;
	/**
	 * Data source of the ladder. Field 2 of each of its rows holds the row's price as a string
	 * formatted by decimalMinDigitFormat.
	 */
	protected VerticalDataSouce tableDataSource;
	protected TableDataSource tStockPFDataSource;
	protected TableDataChangeHighlighter stockPFDataChangeHighlighter;
	/**
	 * Data behind tStockPF. It is replaced by a fresh one-row table each time the instrument
	 * changes, with the instrument id written into field 2.
	 */
	protected TableDataI stockPFInfoData;
	/**
	 * Numeric price of each ladder row, parallel to the formatted strings in field 2 of the ladder
	 * rows. Mouse handlers and the border-flag getters index it by table row, so its length must
	 * be at least the table's row count (ROW_NUM).
	 */
	protected BigDecimal[] pricesNum;
	
	/**
	 * Null means no instrument is loaded. The mouse handlers then return early, and the popup
	 * disables its actions.
	 */
	protected String stockInstrumentId = null;
	protected String stockSymbol = null;
	protected DataFormat bookVertDF;
	protected DataFormat bookRowDF;
	protected DataFormat orderDF;
	protected BookVerticalCellRenderer bidAskRender;
	/**
	 * Book as received, one row per level. updateBook merges updates into it.
	 * convertBookToVertical falls back to it for missing quantities, and getBidPrice/getAskPrice
	 * read fields 3 and 6 of its row 0.
	 */
	protected UpdatableTableData normalBook;
	/**
	 * Orders of the current symbol. It is set to null while the instrument changes and refilled by
	 * the order search, so the loops that read it test for null first.
	 */
	protected UpdatableTableData ordersData;
	/**
	 * Needs its needReset flag set on each instrument change, so that the first book snapshot
	 * rebuilds the price grid around the new bid.
	 */
	protected VerticalUpdateListener bookListener;
	protected StockPFUpdateListener stockPFUpdateListener;
	protected OrderUpdateListners orderListners;

	//visual contract
	protected QuantityHeavyComponent quantityHeavyComponent;
	protected ExternalContract contractPanel; // keep a reference to the contract panel

	/**
	 * Order-entry toolbar. It is recreated on each createOEBar call; the scroll listeners read
	 * this field when they fire, so they act on the newest instance.
	 */
	protected JPanel toolbar;

	/**
	 * Created once and reused by later createOEBar calls; reloadLayout replaces it before
	 * rebuilding the bar.
	 */
	protected SpinButton oebScrollButton;
	protected JButton btnCloseEoc;
	protected JButton btnCloseLdp;
	protected JButton btnBuy;
	protected JButton btnSell;
	protected JButton btnCanc;
	protected JButton btnCond;
	protected JButton btnSearch;
	protected RoundComboBox priceCombo;
	protected RoundComboBox accountCombo;

	protected DecimalFormat decimalFormat;
	
	protected RoundComboBox priceField;//tick offset selector for the pzo parameter
	protected SpinNumberField snfPrice;
	/**
	 * Quantity input used by trade when visible. It is recreated whenever createOEComponents
	 * builds the QtyField entry.
	 */
	protected NumberField quantityField;
	protected SpinNumberField snfQuantity;
	protected RoundTextField symbolField;
	
	protected ListTooltip listTooltip;
	protected LastRequestConsumer consumer;
	/**
	 * Non-null only when the configured search level is the client-side one; otherwise symbol
	 * searches are queued on consumer, which runs on its own thread.
	 */
	protected ClientLuceneSearcher searcher;
	/**
	 * Built by refresh from the instrument's price-format code (anag field 37). It is null before
	 * the first instrument loads, and the price-stepping loops call it directly.
	 */
	protected DynamicTickDecoder dynamicTickDecoder;
	
	// Flags to store the contract panel visibility
	protected boolean isContractPanelVisible = true; // flag for show/hide Contract
	/**
	 * These flags mirror the BookVerticalInfo settings that are currently applied.
	 * reloadBookOption compares them with fresh settings to decide which parts to add or remove.
	 */
	protected boolean isBookHederVisible = true;
	protected boolean isStockPFHederVisible = true;
	protected boolean isContractHederVisible = true;
	protected boolean isStockPFVisible = true;
	protected boolean isOeBarVisible = true;
	protected boolean isHeavyQuantityVisible  = true;
	
	protected BookVerticalInfo bookVerticalInfo;
	
	/**
	 * Set by addItem when the instrument's conditional parameters include SMK, SMK0 or SMK1. trade
	 * reads them to choose a market-stop trigger parameter.
	 */
	protected boolean sMKfound  = false;
	protected boolean sMK0found  = false;
	protected boolean sMK1found = false;
	/**
	 * Trading setup of the loaded instrument: accounts, price parameters and conditional
	 * parameters. trade and closePosition do nothing but warn while it is null.
	 */
	protected StockTrading stockTrading;
	
	protected JScrollPane scrollPane;
	protected JPanel bookPanel;
	protected JPanel stockPFPanel;
	protected JPanel south;
	protected JPanel toolbarSouthPanel;
	// scroll pane wrapping the order-entry toolbar
	protected JScrollPane p;
	
	/**
	 * These are Hashtables, so neither a key nor a value may be null.
	 *
	 * Both tables are cleared each time the instrument changes.
	 *
	 * Maps a formatted order price to a Vector of order ids. Keys come from decimalMinDigitFormat,
	 * so a price only matches if it is formatted the same way everywhere.
	 */
	protected Hashtable priceToMktOrder;
	/**
	 * Keyed by the trigger price of orders in WAI status. getWaitOrders marks a ladder row with
	 * "(W)" when its price string has entries here.
	 */
	protected Hashtable priceToWaitOrder;

	/**
	 * Both start at -1, which is outside any valid row or column index.
	 *
	 * -1 in both means no modify click is pending.
	 */
	protected int lastSelCol = -1; 
	protected int lastSelRow = -1; 
	/**
	 * Context menu. Its show override fills in the current instrument on each action just before
	 * it opens.
	 */
	protected JPopupMenu popup;
	protected PopupListener popupListener;
	/**
	 * The two auto-centre checkboxes. Their actions keep them mutually exclusive: turning one on
	 * clears the other.
	 */
	protected JCheckBoxMenuItem memuCheck ;
	protected JCheckBoxMenuItem memuCheckI ;
	protected MouseListener bookTradingMouseListener;
	protected MouseListener bookHeaderMouseListener;
	protected MouseListener stockPfListener;
	protected MouseMotionListener bookMouseMotion;
	protected KeyListener keyListener;
	protected FocusListener focusListener;
	protected ActionListener accountActionListener;
	/**
	 * Keeps enteredFlag in step with the mouse being over the ladder; smart auto-centring is held
	 * back while the flag is true.
	 */
	protected MouseAdapter bookMouseEntered;
	
	protected ActionTemplate searchAction;
	protected DetachInternalWindowAction contractAction;
	protected DetachInternalWindowAction detachAllTickAction;
	protected CheckDetachInternalWindowAction tickByTickAction;
	protected CheckDetachInternalWindowAction iwChartAction;
	protected CheckDetachInternalWindowAction itChartAction;
	protected CheckDetachInternalWindowAction itTradingChartAction;
	protected CheckDetachInternalWindowAction detachOrderEntry;
	protected DetachInternalWindowAction bookToLiveOrders;
	protected CheckDetachInternalWindowAction bookToOEAction;
	protected ActionTemplate showHotKeyToolbarAction;
	protected DetachSingleInternalWindowAction confAction;
	protected DetachSingleInternalWindowAction columnAction;
	protected DetachSingleInternalWindowAction columnBookAction;
	protected DetachSingleInternalWindowAction oeBarAction;
	
	protected Color red;
	protected Color green;
	protected BookTableGraphic tableGraphicsBook;

	protected TableGraphics tableGraphicsCtr;
	//colori generali
	protected Color bgColor;
	protected Color confBgColor;
	protected Color fgColor;
	protected Color confFgColor;
	protected Font df;
	//colori setting(da impostazioni)
	protected Color bookBGColor; // book/stock Portfolio background color
	protected Color bookFGColor; // book/stock Portfolio forground color
	//Bid/Ask Colors
	protected Color bidBGColor; // book/stock Portfolio bid zone background color
	protected Color bidFGColor; // book/stock Portfolio bid zone forground color
	protected Color askBGColor; // book/stock Portfolio ask zone background color
	protected Color askFGColor; // book/stock Portfolio ask zone forground color
	//textarea content
	protected Font bookContentFont; // Book content font
	protected Font askFont;
	protected Font bidFont;
	//book setting preference
	protected boolean viewLastPrice; // flag indicanting if vertical book should draw the last price
	protected boolean viewMaxMin; // flag indicanting if vertical book should show the max/min prices
	protected boolean viewColumnColor;
	protected boolean viewHeader;
	protected boolean isHotKeyToolbarOn;

	// font size used to scale the window width when the font changes
	protected int oldFontSize;
	/**
	 * Last value of field 36 of the stock row; when it equals 0 the window title gets a leading
	 * "*".
	 */
	protected Number rKey;
	
	/**
	 * automaticCenter2 recentres the ladder whenever a book update does not fit the grid;
	 * automaticCenterI does the same but waits until the mouse leaves the ladder.
	 */
	protected boolean automaticCenter2 = false;
	protected boolean automaticCenterI = false;
	protected boolean enteredFlag = false;
	/**
	 * Formats prices into the strings shown in the ladder and used as keys in priceToMktOrder and
	 * priceToWaitOrder. refresh replaces it per instrument, so a string formatted before a switch
	 * does not match keys built after it.
	 */
	protected DecimalFormat decimalMinDigitFormat;
	
	private GraphicUtil.JPanelWithInsets orderEntryPanel;
	private KidUtility kidUtility = null;
	
	/**
	 * Opens with both auto-centre modes off; the same shape is used by getDefaultParameters.
	 */
	public VerticalMatrixWindow(Application appl, String instrumentId){
		this(appl, instrumentId, false, false);
	}

	
	/**
	 * Builds the whole window. It reads settings, then builds the stock table, order bar, ladder
	 * and optional contract panel, wires listeners and the popup, and finally starts addItem.
	 * addItem loads the instrument asynchronously, so the window first shows an empty grid.
	 */
	public VerticalMatrixWindow(Application appl, String instrumentId, boolean automaticCenter, boolean automaticCI) {
		super(appl, "VerticalMatrix", "", "Vertical Matrix", true, true, true, true);
		// anag is still null at this point; refresh swaps in the instrument's own format once a
		// registry row is loaded.
		decimalMinDigitFormat = application.getDecimalMinDigitFormat(anag);
		this.isHotKeyToolbarOn = false;
		this.automaticCenter2 = automaticCenter;
		this.automaticCenterI = automaticCI;
		bgColor = application.getBackgroundColor();
		confBgColor = application.getConfBackgroundColor();
		fgColor = application.getForegroundColor();
		confFgColor = application.getConfForegroundColor();
		df = application.getDefaultFont();
		// Color.decode needs these graphic strings to be numeric colour codes and throws
		// NumberFormatException otherwise.
		red = Color.decode(application.getGraphicString("red_color"));
		green = Color.decode(application.getGraphicString("green_color"));

		decimalFormat = application.getDecimal4digitFormat();
		bookVerticalInfo = application.getBookVerticalInfo();
		tableGraphicsBook = bookVerticalInfo.getBookTableGraphic();
		tableGraphicsCtr = bookVerticalInfo.getCtrTableGraphic();
		isContractPanelVisible = bookVerticalInfo.getShowContract();
		isBookHederVisible = bookVerticalInfo.getShowBookHeader();
		isStockPFHederVisible = bookVerticalInfo.getShowStockPFHeader();
		isHeavyQuantityVisible = bookVerticalInfo.getShowHeavyQuantity();
		isOeBarVisible = bookVerticalInfo.getShowOeBar();
		// ROW_NUM must be set before pricesNum is allocated below and before the ladder renderer
		// receives it.
		ROW_NUM = bookVerticalInfo.getRowNum();
		isStockPFVisible = bookVerticalInfo.getShowStockPF();
		isOeBarVisible = bookVerticalInfo.getShowOeBar();

		bookBGColor = tableGraphicsBook.getCBG();
		bookFGColor = tableGraphicsBook.getCFG();
		bidBGColor = tableGraphicsBook.getBidBG();
		bidFGColor = tableGraphicsBook.getBidFG();
		askBGColor = tableGraphicsBook.getAskBG();
		askFGColor = tableGraphicsBook.getAskFG();
		bookContentFont = tableGraphicsBook.getCFont();
		bidFont = tableGraphicsBook.getBidFont();
		askFont = tableGraphicsBook.getAskFont();
		oldFontSize = bookContentFont.getSize();
		viewColumnColor = tableGraphicsBook.getVerticalColomnColor();
		viewLastPrice = tableGraphicsBook.getVLastPrice();
		viewMaxMin = tableGraphicsBook.getVMaxMin();
		viewHeader = tableGraphicsBook.isVIntestaz();
		
		viewHeader = tableGraphicsBook.isVIntestaz();
		// With the header turned off, the bid/ask header fonts get size 0; calculateSize then adds
		// no header height.
		if(!viewHeader) {
			// zero-size fonts hide the bid/ask headers
			bidFont = new Font(bidFont.getName(), Font.PLAIN, 0);
			askFont = bidFont;
		}
		// One slot per ladder row; getEmptyData and the centring code write indices 0..ROW_NUM-1.
		pricesNum = new BigDecimal[ROW_NUM];
		this.bookVertDF = application.getDataFormat("VerticalMatrix");
		this.bookRowDF = application.getDataFormat("BookRow");
		this.orderDF = application.getDataFormat("Order");

		// A placeholder one-row table with 44 field slots, so the stock table can render before
		// any instrument is loaded.
		this.stockPFInfoData = new UpdatableTableData(17,new ArrayData[]{ new ArrayData(17, new Object[44])});
		
		if(this.stockInstrumentId != null)
			((UpdatableTableData)this.stockPFInfoData).getRowData(0).setFieldValue(2, stockInstrumentId);
		
		// Placeholder book of 20 levels. Each row carries the level number i+1 at positions 1, 8
		// and 9 and nulls elsewhere, so reads such as normalBook.getRowDataField(0, 3) return null
		// instead of failing before the first snapshot arrives.
		Object[][] emptyData = new Object[20][8];
		for(int i = 0; i< 20; i++)
			emptyData[i] = new Object[]{null,new Long(i+1),
			null,null,null,null,null,null,
			new Long(i+1),new Long(i+1)};

		normalBook = new UpdatableTableData(3,emptyData);

		// Listeners are created before the tables because later builders and handlers refer to
		// them, for example the account combo listener that calls
		// stockPFUpdateListener.initPortfoglio.
		bookListener =new VerticalUpdateListener();
		stockPFUpdateListener = new VerticalStockPFUpdateListener();
		orderListners = new OrderUpdateListners();
		
		priceToMktOrder = new Hashtable();
		priceToWaitOrder = new Hashtable();

		// tStockPF must exist before createPopupMenu attaches the popup listener to it and before
		// calculateSize reads its height.
		createStockPFTable(false);
		// Builds orderEntryPanel and toolbar, which the south panel and the popup listener use
		// below.
		createOEBar();

		getContentPane().setBackground(bookBGColor);
		getContentPane().setLayout(new BorderLayout(0,0));

		if(isStockPFVisible){
			getContentPane().add("North",stockPFPanel);
		}
		// KidUtility takes the UI installed by the overridden setUI; refresh later shows or hides
		// its button.
		this.caricaKidButton();
		
		System.currentTimeMillis();
		// Creates tBook, scrollPane and bookPanel; the contract panel below reads tBook's size and
		// shares scrollPane's scrollbar.
		getContentPane().add("Center",createMatrixTablePanel(false));

		if( isContractPanelVisible ){
			contractPanel = new ExternalContract(application,stockInstrumentId,null,this,false,bookVerticalInfo);
			// Contract panel height = ladder preferred height plus the header height when the book
			// header is shown, so both columns line up.
			int height = tBook.getPreferredSize().height + (isBookHederVisible ? tBook.getTableHeader().getPreferredSize().height : 0);
			contractPanel.setPreferredSize(new Dimension(bookVerticalInfo.getContractWidth(),height ));
			getContentPane().add("East",contractPanel);

			// With 30 rows or fewer, the contract panel scrolls with the ladder's own vertical
			// scrollbar.
			if(ROW_NUM <= 30 ){
				contractPanel.setVerticalScrollBar(scrollPane.getVerticalScrollBar());
			}
		}


		south = new JPanel(new BorderLayout());

		// Built even when hidden, so hideShowHotKeysToolbar can add it later without building it
		// first.
		toolbarSouthPanel = this.createHotKeysToolbar();

		if(this.isHotKeyToolbarOn)
			south.add(BorderLayout.SOUTH,toolbarSouthPanel);

		if(isOeBarVisible){
			south.add("Center",orderEntryPanel );
		}
			
		getContentPane().add("South",south);

		String openStr = application.getResourceString("OPEN_LABEL");
		String excStr = application.getResourceString("EXTRACT_LABEL");
		String temp = null;
		
		// These actions are created without constructor arguments; the popup's show fills them in
		// each time the menu opens.
		contractAction = new DetachInternalWindowAction(excStr+ " " + application.getResourceString("TIME_SALES_LABEL"), application, ExtractWindow.class, null);
		int max = application.getUserManager().getMaxNumberOfBook();
		// Opening is limited by the user's maximum number of books, with a warning that names that
		// limit.
		bookToOEAction = new CheckDetachInternalWindowAction(excStr +" " + application.getResourceString("reductBookLabel"), application, ExtractWindow.class, null, OrderEntry.class, max, application.getResourceStringParameter("BOOK_NUMBER_WARNING", Integer.valueOf(max)));
		bookToLiveOrders = new DetachInternalWindowAction( openStr+ " " +  application.getResourceString("LIVE_ORDERS_LABEL"), application, ExtractWindow.class, null);

		// Must run before the listener fields are added to tBook below; otherwise null listeners
		// would be registered.
		createMouseListeners();

		tBook.addMouseMotionListener(bookMouseMotion);
		tBook.addMouseListener(bookTradingMouseListener);
		tBook.getTableHeader().addMouseListener(bookHeaderMouseListener);
		tBook.addKeyListener(keyListener);
		tBook.addFocusListener(focusListener);
		tBook.addMouseListener(bookMouseEntered);

		if(this.tStockPF != null){
			tStockPF.addMouseListener(stockPfListener);
		}
		// Needs contractAction, bookToOEAction and bookToLiveOrders from above, because
		// createSubMenu adds menu items for them.
		createPopupMenu();

		// Every nested component of the contract panel gets the popup listener, so right-clicks
		// there open the same menu.
		if(isContractPanelVisible  && contractPanel != null){
			Component [] children = contractPanel.getComponents();
			addPopupToChildren(children);
			contractPanel.addKeyListener(keyListener);
		}
		if(this.toolbar != null)
			toolbar.addMouseListener(this.popupListener);
	
		initDropTarget(this);
		// addItem works in a worker, so the size set next comes from the placeholder layout.
		if ( instrumentId != null) {
			this.addItem(instrumentId);
		}
		this.setSize(calculateSize());

		// When the frame is activated, focus goes to the ladder so its key listener receives key
		// presses.
		this.addInternalFrameListener(
			new InternalFrameAdapter() {
				@Override
				public void internalFrameActivated(InternalFrameEvent e) {
					tBook.requestFocusInWindow();
				}
			}
		);
	}

	/**
	 * Called after the UI is installed; refresh reads kidUtility, so this must run before any
	 * instrument loads.
	 */
	private void caricaKidButton() {
		this.kidUtility = new KidUtility(this.getUI(), this.application);
	}


	protected JPanel createHotKeysToolbar() {
		return new HotKeyExternalPanel (application, this, 1 ); 
	}

	/**
	 * Builds the context menu: a settings submenu, the extract submenu, two auto-centre
	 * checkboxes, hot-key toolbar items and close. The show override reconfigures the
	 * window-opening actions with the current instrument and places the popup inside the desktop.
	 */
	protected void createPopupMenu(){
		
		
		showHotKeyToolbarAction = new ShowToolbarAction("toolbar");
		popup = new javax.swing.JPopupMenu() {
			public void show(Component invoker, int x, int y) {
				
				String hideToolbarStr = application.getResourceString("HIDE_HOTKEYS_LABEL");
				String showToolbarStr = application.getResourceString("SHOW_HOTKEYS_LABEL");
				
				if (isHotKeyToolbarOn){
					showHotKeyToolbarAction.setName(hideToolbarStr);
				}else{
					showHotKeyToolbarAction.setName(showToolbarStr);
				}
				
				// Detached windows open to the right of this one, or 193 pixels to the left of its
				// origin when they would run past the external frame. Example: x=900, width 300,
				// frame width 1300: 900+300+193=1393 > 1300, so x becomes 707.
				Point p2=VerticalMatrixWindow.this.getLocation();
				if((p2.x+getWidth()+193)>application.getExternalFrame().getWidth()){
					p2.x-= 193;
				}else{
					p2.x+= getWidth();
				}
				
				//Book To Order
				Object params[]={application,stockInstrumentId, new Integer(5), 0,false,null,null,null,null,null};
				// The order-entry action is enabled only while an instrument is loaded, like the
				// other actions configured here.
				detachOrderEntry.setConstructorParameters(params);
				detachOrderEntry.setPoint(p2);
				detachOrderEntry.setEnabled((stockInstrumentId!=null));
				
				//Grafico IW
				params = new Object[]{application,stockInstrumentId};
				iwChartAction.setConstructorParameters(params);
				iwChartAction.setEnabled((stockInstrumentId!=null));
				
				//Grafico From Book
				itChartAction.setConstructorParameters(new Object[]{application,new String[]{stockInstrumentId,null}});
				itChartAction.setEnabled((stockInstrumentId!=null));
				
				//Grafico from Settings
				ITtradingInfo iTTInfo = new ITtradingInfo();
				iTTInfo.setInstrumentId(stockInstrumentId);
				iTTInfo.setFrequency(3);
				iTTInfo.setForex(false);
				itTradingChartAction.setConstructorParameters(new Object[]{application,iTTInfo});
				itTradingChartAction.setEnabled((stockInstrumentId!=null));
				
				//Tick By Tick
				tickByTickAction.setConstructorParameters(params);
				tickByTickAction.setEnabled((stockInstrumentId!=null));
				
				//Dettaglio contratto
				params = new Object[]{application, 6, new Object[]{stockInstrumentId, null}, null, null};
				contractAction.setConstructorParameters(params);
				contractAction.setPoint(p2);
				contractAction.setEnabled((stockInstrumentId!=null));
				
				//Verso Live Orders
				params = new Object[]{application, 7, new Object[]{stockInstrumentId}, null, null};
				bookToLiveOrders.setConstructorParameters(params);
				bookToLiveOrders.setPoint(p2);
				bookToLiveOrders.setEnabled((stockInstrumentId!=null));
				bookToLiveOrders.setEnabled((stockInstrumentId!=null));
				//Verso Order Entry
				params = new Object[]{application, ExtractWindow.ORDER_ENTRY_NID, new Object[]{stockInstrumentId, new Integer(0), new Integer(1)}, null, null};
				bookToOEAction.setConstructorParameters(params);
				bookToOEAction.setPoint(p2);
				bookToOEAction.setEnabled((stockInstrumentId!=null));
				
				// Keeps the popup inside the desktop. cy is the popup's bottom edge: click y +
				// popup height + window y + the stock row, book header and one text line. Example:
				// desktop height 800, cy 850, so y moves up by 50. If the right edge overruns, x
				// moves left by the popup width.
				Dimension dim = popup.getPreferredSize();
				Point loc = VerticalMatrixWindow.this.getLocation();
				int other = tStockPF.getSize().height + tBook.getTableHeader().getSize().height + bookContentFont.getSize()+4;//height text
				int cy = y + dim.height +loc.y + other;
				int cx = x + dim.width + loc.x;
				java.awt.Dimension tot = application.getDesktopPaneDimension() ;
				boolean flagy =( tot.height >= cy);
				boolean flagx =( tot.width >= cx);
				if(!flagy){
					y-=(cy-tot.height);
				}
				if(!flagx){
					x-=dim.width;
				}
				super.show(invoker, x,y);
			}
			};
		// PopupListener opens this popup on the mouse events it receives; it is added to tStockPF,
		// the toolbar and the contract panel's children.
		popupListener = new PopupListener(popup);
		
		String settingStr = application.getResourceString("SETTINGS_LABEL");
		JMenu settingsMenu = new JMenu(settingStr+"...");
		settingsMenu.setBackground(confBgColor);
		settingsMenu.setForeground(confFgColor);
		settingsMenu.setFont(df);		
		// The options window reads and writes the application's shared BookVerticalInfo, so its
		// changes reach this window through reloadGraphics and reloadBookOption.
		confAction = new DetachSingleInternalWindowAction(application.getResourceString("FONT_AND_COLOR_LABEL")+"/"+application.getResourceString("OPTIONS_LABEL"), application, VerticalMatrixOptionsWindow.class,null);
		confAction.setConstructorParameters(new Object[]{application});
		confAction.setPoint(new Point(0,0));
		JMenuItem configuraItem = new JMenuItem(confAction);
		configuraItem.setBackground(confBgColor);
		configuraItem.setForeground(confFgColor);
		configuraItem.setFont(df);
		settingsMenu.add(configuraItem);		
		// Column chooser for the stock table; it receives tStockPFTableFormat as it is at menu
		// creation time.
		columnAction = new DetachSingleInternalWindowAction(application.getResourceString("COLUMNS_LABEL"), application, ColumnsChooserWindow.class,null,"VerticalMatrixStock");
		columnAction.setConstructorParameters(new Object[]{application, "VerticalMatrix", "VerticalMatrixStock", tStockPFTableFormat,application.getDataFormat("StockPortafoglio"),null });
		columnAction.setPoint(new Point(0,0));
		JMenuItem columnChooserItem = new JMenuItem(columnAction);
		columnChooserItem.setBackground(confBgColor);
		columnChooserItem.setForeground(confFgColor);
		columnChooserItem.setFont(df);
		settingsMenu.add(columnChooserItem);
		// Column chooser for the ladder, working on tBookTableFormat under the VerticalMatrix key.
		columnBookAction = new DetachSingleInternalWindowAction(application.getResourceString("COLUMNS_LABEL")+" "+application.getResourceString("BOOK_LABEL"), application, ColumnsChooserWindow.class,null,"VerticalMatrix");
		columnBookAction.setConstructorParameters(new Object[]{application, "VerticalMatrix", "VerticalMatrix", tBookTableFormat,application.getDataFormat("VerticalMatrix"),null });
		columnBookAction.setPoint(new Point(0,0));
		JMenuItem columnBookChooserItem = new JMenuItem(columnBookAction);
		columnBookChooserItem.setBackground(confBgColor);
		columnBookChooserItem.setForeground(confFgColor);
		columnBookChooserItem.setFont(df);
		settingsMenu.add(columnBookChooserItem);		
		// Chooser for which components the order-entry bar holds; it edits the composition that
		// createOEBar later reads from getOeBarComposition.
		oeBarAction  =new DetachSingleInternalWindowAction(application.getResourceString("ORDER_ENTRY_BAR_LABEL"), application, FCBookOeBarChooserWindow.class,null,"VerticalMatrix");
		oeBarAction.setConstructorParameters(new Object[]{application, "VerticalMatrix","",application.getBookVerticalInfo()});
		oeBarAction.setPoint(new Point(0,0));
		JMenuItem oeBarChooserItem = new JMenuItem(oeBarAction);
		oeBarChooserItem.setBackground(confBgColor);
		oeBarChooserItem.setForeground(confFgColor);
		oeBarChooserItem.setFont(df);
		settingsMenu.add(oeBarChooserItem);		
		popup.add(settingsMenu);
		popup.add(createSubMenu());
		
		// Turning simple self-centre on or off also switches smart self-centre off, so at most one
		// mode is active.
		AbstractAction ax=new AbstractAction(){
			public void actionPerformed(ActionEvent e) {
					automaticCenter2=!automaticCenter2;
					memuCheck.setState(automaticCenter2);
					memuCheckI.setState(false);
					automaticCenterI=false;//togliamo smartAutomatic
			}};
		//riposiziona	
		String temp=application.getResourceString("SELF_CENTER_LABEL");
		memuCheck=new javax.swing.JCheckBoxMenuItem(temp);
		memuCheck.setActionCommand(temp);
		memuCheck.addActionListener(ax);
		memuCheck.setBackground(confBgColor);
		memuCheck.setForeground(confFgColor);
		memuCheck.setFont(df);
		memuCheck.setState(automaticCenter2);
		popup.add(memuCheck);
		
		// Mirror of the action above: smart self-centre toggles and plain self-centre is switched
		// off.
		AbstractAction axI=new AbstractAction(){
			public void actionPerformed(ActionEvent e) {
					automaticCenterI=!automaticCenterI;
					memuCheckI.setState(automaticCenterI);
					memuCheck.setState(false);
					automaticCenter2=false;//togliamo self center semplice
			}};
		//riposiziona	
		temp=application.getResourceString("SMART_SELF_CENTER_LABEL");
		memuCheckI=new javax.swing.JCheckBoxMenuItem(temp);
		memuCheckI.setActionCommand(temp);
		memuCheckI.addActionListener(axI);
		memuCheckI.setBackground(confBgColor);
		memuCheckI.setForeground(confFgColor);
		memuCheckI.setFont(df);
		memuCheckI.setState(automaticCenterI);
		popup.add(memuCheckI);
		
		popup.add(new MySeparator(confBgColor));
		JMenuItem menuItem = new JMenuItem(showHotKeyToolbarAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);

		popup.add(menuItem);
		
		// Opens the hot-key configuration window; the toolbar picks up changes through
		// reloadHotKeysToolbar.
		DetachSingleInternalWindowAction setupHotKeys = new DetachSingleInternalWindowAction(application.getResourceString("ADD_REMOVE_HOTKEYS_LABEL"),
				application, HotKeysConfigurationWindow.class, new Class[]{Application.class});
		
		setupHotKeys.setConstructorParameters(new Object[] { application });
		setupHotKeys.setPoint(new Point(0,0));
		menuItem = new JMenuItem(setupHotKeys);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);
		
		popup.add(new MySeparator(confBgColor));
		ActionTemplate closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
		menuItem = new JMenuItem(closeAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);
	
	// The stock table is where the popup opens; reloadTableFormat adds the listener again to the
	// rebuilt table.
	tStockPF.addMouseListener(popupListener);
}
	
	/**
	 * Menu entry whose label the popup's show sets to hide or show, depending on
	 * isHotKeyToolbarOn.
	 */
	public class ShowToolbarAction extends ActionTemplate{
		
		public ShowToolbarAction(String name) {
			super(name,null);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			VerticalMatrixWindow.this.hideShowHotKeysToolbar();
			}
		
	}

	/**
	 * Height is the heavy-quantity strip, plus min(30, ROW_NUM) rows of font size + 5, plus two
	 * header-font heights when the header is shown, plus the stock table and order bar when
	 * visible. Example: 40 rows, font 12: 30*17 = 510 pixels for the ladder part.
	 */
	protected Dimension calculateSize(){
		int rows = Math.min(30, ROW_NUM);
		int h = (quantityHeavyComponent == null?0:quantityHeavyComponent.getPreferredSize().height) + rows*(bookContentFont.getSize() + 5) + (viewHeader?bidFont.getSize()*2:0)+ (isStockPFVisible?tStockPF.getPreferredSize().height:0) + (orderEntryPanel !=null && isOeBarVisible?orderEntryPanel.getPreferredSize().height:0);
		// no wider than the desktop's visible area (the instrument's row prefers all its columns)
		return new Dimension((isStockPFVisible?Math.min(getPreferredSize().width, application.getScrollerSize().width):350),h);
	}	
	
	/**
	 * Builds the ladder on the first call or when reloadTf asks for a reload. On a reload it also
	 * drops and renews the book and order subscriptions. It always returns a new scroll pane and
	 * bookPanel, so callers must put the result into the content pane and attach the contract
	 * scrollbar again.
	 */
	protected JComponent createMatrixTablePanel(boolean reloadTf){
		if (tBook == null || reloadTf) {//costruzione sia al primo giro che nel caso di cambiamenti Settings
			if(reloadTf && stockInstrumentId!=null){
				application.getBookManager().unsubscribe(stockInstrumentId, bookListener);
				application.getOrderManager().removeListner(orderListners);
			}
			// Reloads the format only when asked, so a later createMatrixTablePanel(false) keeps
			// the column layout the user has chosen.
			if(tBookTableFormat==null || reloadTf){
				tBookTableFormat = application.getTableFormat("VerticalMatrix");
			}
			//dataSource	
			tableDataSource = new VerticalDataSouce(tBookTableFormat, bookVertDF, application, this , bidBGColor, askBGColor,bookBGColor, Color.blue, viewColumnColor, false){
					
					public Color getBackground(int row, int column, Color color, boolean hasFocus) { 
						Color result = null;
						if (dataSource != null) {
							DataI rowData = (DataI)dataSource.getRowData(row);
							if (rowData != null) {
								String last=ownerFrame.getLastPriceString();
								String pzo=((String)rowData.getFieldValue(2));//Price.
								// The strings match only when both come from
								// decimalMinDigitFormat, which getLastPriceString uses.
								if (!hasFocus && column == PRICE_TF_COL_INDEX && VerticalMatrixWindow.this.viewLastPrice && pzo!=null && last!=null && pzo.equals(last))
									result=Color.blue;
								else if (column == QTY_ASK_TF_COL_INDEX && VerticalMatrixWindow.this.viewColumnColor) 
									result = askColor;
								else if (column == QTY_BID_TF_COL_INDEX && VerticalMatrixWindow.this.viewColumnColor) 
									result = bidColor;
								else if (column == PL_TF_COL_INDEX) 
									result = color;
								else 
									result = emptyColor;
							}
						}
						if (result == null) {
							result = table.getBackground();
						}
						return  result; 
					} 
				};
			tBook = new Table(tableDataSource,tBookTableFormat,false,CustomTableCellRenderer.NO_SELECTION,false);
			tBook.getTableHeader().setReorderingAllowed(false);//non e possibile spostare i campi
			// getEmptyData also resets pricesNum to zero, so the grid stays blank until the next
			// book snapshot or centring.
			tableDataSource.setData(getEmptyData());
			// On the first build quantityHeavyComponent is still null, since it is created further
			// down; this line acts on later rebuilds.
			if (isHeavyQuantityVisible && quantityHeavyComponent != null)	quantityHeavyComponent.update(normalBook);
			
			//col bid/ask
			bidAskRender = new BookVerticalCellRenderer(tBookTableFormat, 0, this, application,true, ROW_NUM, bidBGColor ,askBGColor);
			tBook.setDefaultQTRender(bidAskRender);
			tBook.setBackground(bookBGColor);
			tBook.setForeground(bookFGColor);
			
			tBook.setFont(bookContentFont);
			// Row height = font size + 4; calculateSize budgets +5 per row, so a window sized from
			// it is slightly taller than the rows.
			tBook.setRowHeight(bookContentFont.getSize() + 4);
			
			tBook.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			tBook.setSelectionMode(0);
			
			//renderer da associare all'header
			BookVerticalHeaderRenderer render = new BookVerticalHeaderRenderer(bidBGColor,bidFGColor,bidFont,askBGColor,askFGColor,askFont, (bgColor),bidAskRender.getBookBackground(tBook.getBackground(), 6));
			render.setHorizontalAlignment(SwingConstants.CENTER);
			tBook.getTableHeader().setDefaultRenderer(render);
			
			tBook.setGridColor(Color.darkGray);
			
			// The data source is given its table after renderers and fonts are set.
			tableDataSource.setTable(tBook);
			
			// The resubscription uses the symbol from anag field 1, so anag must be loaded
			// whenever stockInstrumentId is set.
			if (reloadTf && stockInstrumentId!=null){
				String symbol = (String)anag.getFieldValue(1);
				application.getBookManager().subscribe(stockInstrumentId, bookListener);
				application.getOrderManager().subscribeOrders(orderListners,new OrdersFilterData(symbol,null,null,null));
			}
		}

		// A new scroll pane each call. The old scrollbar that the contract panel may still hold is
		// then detached, hence the reattachment in callers.
		scrollPane = new JScrollPane(tBook);
		scrollPane.setPreferredSize(new Dimension(tBook.getPreferredSize().width,250));
		
		// scrollbar colored with the book background
		scrollPane.getVerticalScrollBar().setUI((javax.swing.plaf.ScrollBarUI)GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(),bookBGColor));
		

		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.setBackground(bookBGColor);
		scrollPane.getViewport().setBackground(bookBGColor);
		scrollPane.setBackground(bookBGColor);
		
		bookPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		bookPanel.setBackground(bookBGColor);
		bookPanel.setLayout(new BorderLayout(0,0));
		bookPanel.add("Center", scrollPane);
		
		// A new strip per call. It stays empty until the next book update, or until
		// showQuantityHeavy fills it from normalBook.
		if ( isHeavyQuantityVisible) {
			quantityHeavyComponent = new QuantityHeavyComponent(6,bidBGColor ,askBGColor, bidAskRender.getBookBackground(tBook.getBackground(), 7), 20, application.getIntegerFormat());
		 quantityHeavyComponent.setSize(new Dimension(tBook.getPreferredSize().width, 1));
		 quantityHeavyComponent.setBackground(tBook.getBackground());
		 quantityHeavyComponent.setBorder(BorderFactory.createMatteBorder(1,0,0,1,bgColor));
		 bookPanel.add("South", quantityHeavyComponent);
		}
		return bookPanel;
	}
   
   /**
    * Builds the one-row stock table on first use or on reload. A reload detaches the update
    * listeners, stops the highlighter and carries the current data into a new table, then
    * re-registers and restarts at the end. stockPFPanel is always rebuilt, so callers must swap it
    * into the content pane.
    */
   protected JPanel createStockPFTable(boolean reloadTF) {
      if (tStockPF == null || reloadTF) {
         if (tStockPFTableFormat == null || reloadTF)
            tStockPFTableFormat = application.getTableFormat("VerticalMatrixStock");
         if (reloadTF && stockInstrumentId != null) {
            application.getStockInfoManager().removeUpdateListner(stockInstrumentId, stockPFUpdateListener);
            application.getPortafoglioManager().removeListener(stockPFUpdateListener);
            stockPFDataChangeHighlighter.stop();
            // Keeps the values the old table was showing so the new table shows them at once.
            stockPFInfoData = tStockPFDataSource.getDataSource();
         }
         // Closes the old copyable table before it is replaced.
         if (tStockPF != null)
            ((CopyTable)tStockPF).onClose();
         
         tStockPFDataSource = new TableDataSource(tStockPFTableFormat, application.getDataFormat("StockPortafoglio"), application);
         tStockPF = new CopyTable(tStockPFDataSource, tStockPFTableFormat, true, CustomTableCellRenderer.NO_SELECTION, false);
         tStockPF.setBackground(bookBGColor);
         tStockPF.setForeground(bookFGColor);         
         tStockPF.setFont(bookContentFont);
         tStockPF.setRowHeight(bookContentFont.getSize()+4);
         tStockPF.getTableHeader().setBackground(Color.gray);
         tStockPF.getTableHeader().setForeground(Color.black);
         tStockPF.getTableHeader().setFont(bidFont);
         tStockPF.setGridColor(Color.darkGray);
         tStockPF.getTableHeader().setResizingAllowed(true);
         tStockPF.getTableHeader().setReorderingAllowed(true);
         tStockPF.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, Color.lightGray));
         // Highlights changes in the columns the format marks as monitored, using the user's
         // highlighter on/off, mono and colour settings.
         stockPFDataChangeHighlighter = new TableDataChangeHighlighter(this, tStockPF, tStockPFTableFormat.getMonitoredColums());
         stockPFDataChangeHighlighter.setEnabled(application.getHighlighterStatus());
         stockPFDataChangeHighlighter.setMonocromatic(application.getHighlighterMonocromatic());
         stockPFDataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()), new Color(application.getUserSetup().getBiColor2()));
         
         tStockPFDataSource.setTable(tStockPF);
         tStockPFDataSource.setData(stockPFInfoData);
        
      }
      stockPFPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
      stockPFPanel.setLayout(new BorderLayout(0,0)); 
      stockPFPanel.add("Center", tStockPF); 
      // The header goes in its own slot because the table is not inside a scroll pane, which would
      // otherwise show it.
      if (isStockPFHederVisible)
         stockPFPanel.add("North", tStockPF.getTableHeader()); 
      // Listeners are added again only on a reload with a loaded instrument; on first build
      // refresh registers them.
      if (reloadTF && stockInstrumentId != null) {
         application.getStockInfoManager().addUpdateListner(stockInstrumentId, stockPFUpdateListener);
         application.getPortafoglioManager().addListener(stockPFUpdateListener);
         stockPFDataChangeHighlighter.start();
      }
      return stockPFPanel;
   }
   
   
   /**
    * Builds the price combo and tick selector first, so trade and closePosition always have them
    * even when the bar composition leaves them out. Then it rebuilds the toolbar and account combo
    * and adds the configured components in order. More than six components puts the toolbar in a
    * bar-less scroll pane with a spin button.
    */
   protected JComponent createOEBar() {
      createOEComponents("PzoCombo"); createOEComponents("PzoField");
      if (oebScrollButton == null) {
         // The scroll listener moves the toolbar 10 pixels per event, and the spin button's
         // moveLeft/moveRight move it 30.
         ScrollListener scrollListener = new ScrollListener() {
             public void actionPerformed(ActionEvent e) {
                  Rectangle rect = toolbar.getVisibleRect();
                  if (direction == ScrollListener.RIGHT)
                      toolbar.scrollRectToVisible(new Rectangle(rect.x + 10, rect.y, rect.width+10, 1));
                  else
                      toolbar.scrollRectToVisible(new Rectangle(rect.x - 10, rect.y, rect.width-10, 1));
               }
         };
         oebScrollButton = new SpinButton(SpinButton.HORIZONTAL, scrollListener, Color.lightGray, 4, bgColor, bgColor) {
            public void moveLeft() { 
               Rectangle rect = toolbar.getVisibleRect();
               toolbar.scrollRectToVisible(new Rectangle(rect.x - 30, rect.y, rect.width-30, 1));
            }
            public void moveRight() { 
               Rectangle rect = toolbar.getVisibleRect();
               toolbar.scrollRectToVisible(new Rectangle(rect.x + 30, rect.y, rect.width+30, 1));
            }
         };
         oebScrollButton.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createMatteBorder(0,1,0,0, bgColor) , BorderFactory.createEmptyBorder(6,0,6,0)) );
      }
      toolbar = new ScrollableToolBar(1, new Insets(3,0,0,0));
      toolbar.setBackground(bgColor);
      toolbar.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 3));
      // The old combo's listener is removed before the combo is replaced.
      if (accountCombo != null && accountActionListener != null)
         accountCombo.removeActionListener(accountActionListener);
      // Account ids come from the instrument's trading setup, or the single placeholder "none"
      // before one is loaded.
      String[] param = stockTrading == null ? new String[]{"none"} : stockTrading.getAccounts();
      String[] desc = application.getUserManager().getDescFromTradeIds(param);
      
      boolean found = false;
      accountCombo = new RoundComboBox(desc, QTConstant.TRASPARENCY);       accountCombo.setFont(df);
      String service = null;
      if (anag != null)
         service = (String)anag.getFieldValue(17);
      String defaultAccount = null;
      String dfAcc = application.getUserSetup().getDefaultAccountDer();
      
      // getDefaultAccountDer is used when it is set and anag field 17 equals "F" ignoring case;
      // otherwise the general default account is selected.
      if (dfAcc != null && service != null && service.equalsIgnoreCase("F"))
         defaultAccount = dfAcc;
      else
         defaultAccount = application.getUserSetup().getDefaultAccount();
      
      accountCombo.setSelectedItem( application.getUserManager().getDescFromAccountId(defaultAccount) );
      accountCombo.setMaximumSize( new Dimension(80, 17) );
      accountCombo.setPreferredSize( new Dimension(80, 17) );
      // Changing the account makes the stock listener reload the position for the newly selected
      // account.
      accountActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               stockPFUpdateListener.initPortfoglio();
            }
      };
      accountCombo.addActionListener(accountActionListener);
      
      // Each entry must be a name createOEComponents recognises; an unrecognised name yields null,
      // which is then passed to toolbar.add.
      String[] bar = bookVerticalInfo.getOeBarComposition();
      for (int i=0; i<bar.length; i++)
         toolbar.add(createOEComponents(bar[i]));
      p = new JScrollPane(toolbar, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      p.setBackground(bgColor);
      p.getViewport().setBackground(bgColor);
      p.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(p.getVerticalScrollBar(), bgColor));
      p.setBorder(null);
         
      orderEntryPanel = GraphicUtil.createGradientPanel(bgColor,  GraphicUtil.getLightColor(bgColor, 90), 3);
      orderEntryPanel.setInsets(new Insets(1, 0, 0, 0));
      orderEntryPanel.setBorder( BorderFactory.createMatteBorder(1,0,0,0, Color.white)) ;
      orderEntryPanel.setBackground(bgColor);
      orderEntryPanel.setLayout( new BorderLayout( 0, 0 ) ); 
      // Up to six components fit without scrolling; above that the scroll pane and spin button are
      // used.
      if (bar.length > 6) {
         orderEntryPanel.add( "Center", p );  
         orderEntryPanel.add( "East", oebScrollButton );  
      }
      else
         orderEntryPanel.add( "Center", toolbar );  
      
      return orderEntryPanel;
   }

	/**
	 * Returns the component for one bar entry name. Buttons are created on first request and
	 * reused afterwards. The price combo, tick selector, quantity and symbol fields are rebuilt on
	 * every call and replace their fields, so trade and the handlers read the newest instances.
	 * Unknown names return null.
	 */
	protected JComponent createOEComponents(String compName) {
		JComponent comp = null;

		if (compName.equals("BuyBtn")) {

			if (btnBuy == null) {
				// Bold label at the default font size.
				Font bold = new Font("Sans Serif", Font.BOLD, df.getSize());
				btnBuy = new JButton(application.getResourceString("ACQ"));
				btnBuy.setMargin(new Insets(0, 0, 0, 0));
				btnBuy.setBackground(Color.decode(application.getGraphicString("ColorBuyButton")));
				btnBuy.setForeground(Color.white);
				btnBuy.setFont(bold);
				btnBuy.setOpaque(true);

				// Round look with a transparent outer border and a configured middle colour.
				RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(btnBuy);
				ui.setOutBorderColor(QTConstant.TRASPARENCY);
				ui.setMidleColor(Color.decode(application.getGraphicString("ColorMiddleBuyButton")));
				btnBuy.setUI(ui);

				btnBuy.setBorder(BorderFactory.createEmptyBorder());
				btnBuy.setPreferredSize(new Dimension(32, 18));
				btnBuy.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The buy button trades with price and quantity taken from the bar (col -1
						// in trade).
						trade(true);
					}
				});
			}
			comp = btnBuy; 
		}

		else if (compName.equals("SellBtn")) {
			if (btnSell == null) {
				Font bold = new Font("Sans Serif", Font.BOLD, df.getSize());

				btnSell = new JButton(application.getResourceString("VEN"));
				btnSell.setMargin(new Insets(0, 0, 0, 0));
				btnSell.setBackground(Color.decode(application.getGraphicString("ColorSellButton")));
				btnSell.setForeground(Color.white);
				btnSell.setFont(bold);
				btnSell.setOpaque(true);

				RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(btnSell);
				ui.setOutBorderColor(QTConstant.TRASPARENCY);
				ui.setMidleColor(Color.decode(application.getGraphicString("ColorMiddleSellButton")));
				btnSell.setUI(ui);

				btnSell.setBorder(BorderFactory.createEmptyBorder());
				btnSell.setPreferredSize(new Dimension(32, 18));
				btnSell.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						trade(false);
					}
				});
			}
			comp = btnSell;
		} 

		else if (compName.equals("CamBtn")) {
			// Both close buttons call closePosition: CamBtn with false (price 0) and CapBtn with
			// true (last price moved by the selected tick offset).
			if (btnCloseEoc == null) {
				Font bold = new Font(df.getName(), Font.BOLD, df.getSize());

				btnCloseEoc = new JButton(application.getResourceString("CAM"));
				btnCloseEoc.setMargin(new Insets(0, 0, 0, 0));
				btnCloseEoc.setBackground(Color.darkGray);
				btnCloseEoc.setForeground(confFgColor);
				btnCloseEoc.setFont(bold);
				btnCloseEoc.setOpaque(true);

				RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(btnCloseEoc);
				ui.setOutBorderColor(QTConstant.TRASPARENCY);
				ui.setMidleColor(Color.white);
				btnCloseEoc.setUI(ui);

				btnCloseEoc.setBorder(BorderFactory.createEmptyBorder());
				btnCloseEoc.setPreferredSize(new Dimension(32, 17));
				btnCloseEoc.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						closePosition(false);
					}
				});
				btnCloseEoc.setToolTipText(application.getResourceString("CAM_LABEL"));
			}
			comp = btnCloseEoc;
		} 

		else if (compName.equals("CapBtn")) {
			if (btnCloseLdp == null) {
				Font bold = new Font(df.getName(), Font.BOLD, df.getSize());
				btnCloseLdp = new JButton(application.getResourceString("CAP"));
				btnCloseLdp.setMargin(new Insets(0, 0, 0, 0));
				btnCloseLdp.setBackground(Color.darkGray);
				btnCloseLdp.setForeground(confFgColor);
				btnCloseLdp.setFont(bold);
				btnCloseLdp.setOpaque(true);

				RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(btnCloseLdp);
				ui.setOutBorderColor(QTConstant.TRASPARENCY);
				ui.setMidleColor(Color.white);
				btnCloseLdp.setUI(ui);

				btnCloseLdp.setBorder(BorderFactory.createEmptyBorder());
				btnCloseLdp.setPreferredSize(new Dimension(32, 17));
				btnCloseLdp.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						closePosition(true);
					}
				});
				btnCloseLdp.setToolTipText(application.getResourceString("CAP_LABEL"));
			}
			comp = btnCloseLdp;
		} 

		else if (compName.equals("CancBtn")) {

			if (btnCanc == null) {
				btnCanc = new JButton();
				btnCanc.setIcon(application.getImage("revocaOrdiniSmall"));
				btnCanc.setMargin(new Insets(0, 0, 0, 0));
				btnCanc.setOpaque(false);
				btnCanc.setBorder(BorderFactory.createEmptyBorder());
				btnCanc.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Deletes cancellable orders of both sides after the optional confirmation
						// in deleteAllOrders.
						deleteAllOrders(null);
					}
				});
				btnCanc.setToolTipText(application.getResourceString("DELETE_ORDERS_LABEL"));
			}
			comp = btnCanc;
		} 

		else if (compName.equals("CondBtn")) {
			if (btnCond == null) {
				btnCond = new JButton();
				btnCond.setIcon(application.getImage("stoploss"));
				btnCond.setMargin(new Insets(0, 0, 0, 0));
				btnCond.setBackground(QTConstant.TRASPARENCY);
				btnCond.setBorder(BorderFactory.createEmptyBorder());
				btnCond.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Opens the conditional-order window preset with this instrument and the
						// current last price.
						Number prc = getLastPrice();
						DeatchOrdersStrategyWindow a = new DeatchOrdersStrategyWindow("conditional", application);
						a.setInstrumentId(stockInstrumentId);
						a.setPrice(prc);
						a.actionPerformed(e);
					}
				});
				btnCond.setToolTipText(application.getResourceString("conditionalLabel"));
			}
			comp = btnCond;
		} 
		
		else if (compName.equals("SearchBtn")) {
			if (btnSearch == null) {
				btnSearch = new JButton();
				btnSearch.setIcon(application.getImage("lenteSmall"));
				btnSearch.setMargin(new Insets(0, 0, 0, 0));
				btnSearch.setBackground(QTConstant.TRASPARENCY);
				btnSearch.setBorder(BorderFactory.createEmptyBorder());
				DetachInternalWindowAction a = 
					new DetachInternalWindowAction("cerca",application,SearchTabsWindow.class, new Class [] {Application.class});
				a.setConstructorParameters(new Object[] {application});
				btnSearch.addActionListener(a);
				btnSearch.setToolTipText(application.getResourceString("cercaLabel"));
			}
			comp = btnSearch;
		}

		else if (compName.equals("PzoField")) {
			// Tick-offset selector. "0 tick" is index 10, which ticksVal maps to an offset of 0.
			priceField = new RoundComboBox(ticksDesc, QTConstant.TRASPARENCY);
			priceField.setFont(df);
			priceField.setPreferredSize(new Dimension(priceField.getPreferredSize().width + 3, 17));
			priceField.setMaximumSize(new Dimension(50, 17));
			priceField.setSelectedItem("0 tick");
			priceField.setToolTipText(application.getResourceString("BAR_PzoField"));
			comp = priceField;
		}

		else if (compName.equals("QtyField")) {
			// Integer quantity field: 6 columns, digits and '.', minimum 0 with 0 itself rejected,
			// and empty not allowed.
			quantityField = createIntegerField(6);
			quantityField.setName(application.getResourceString("LONG_QTA_LABEL"));
			quantityField.setMinimumNumber(new Double(0));
			quantityField.setAllowMinimumNumber(false);
			quantityField.setAllowEmpty(false);

			Number def = application.getUserSetup().getDefultQuantityFromAnag(anag);
			// A default of 0 leaves the field updateable, so updateQuantityField may derive a
			// quantity from a configured countervalue.
			if (def != null && def.intValue() == 0)
				quantityField.setUpdateable(true);

			quantityField.setNumber(def);

			// When there is no default, the field shows the localized quantity label as a hint.
			if (quantityField.isEmpty())
				quantityField.setText(application.getResourceString("LOWER_QTA_LABEL"));

			quantityField.setPreferredSize(new Dimension(20, 17));
			quantityField.setMaximumSize(new Dimension(50, 17));
			quantityField.setFont(df);

			// The spin buttons step the quantity by the instrument's configured added quantity.
			Number added = application.getUserSetup().getAddedQuantityFromAnag(anag);
			snfQuantity = new SpinNumberField(quantityField,added,Color.lightGray,4,QTConstant.TRASPARENCY);
			comp = snfQuantity;
		}

		else if (compName.equals("SymbField")) {
			symbolField = new RoundTextField("", 6, QTConstant.TRASPARENCY);
			symbolField.setFont(df);

			if (anag != null)
				symbolField.setText((String) anag.getFieldValue(1));
			else
				symbolField.setText(application.getResourceString("SYMBOL_LABEL"));

			symbolField.setPreferredSize(new Dimension(symbolField.getPreferredSize().width, 17));
			symbolField.setMaximumSize(new Dimension(50, 17));

			// Pressing enter in the field runs doSearchSymbol with the typed text.
			symbolField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doSearchSymbol (e) ;					
				}
			});

			comp = symbolField;

			// Suggestion search is set up only when the user setting and the registry manager both
			// enable it.
			if (application.getUserSetup().isLuceneSearchIsSelected() && application.getStockAnagManager().isOptSearchActive()) {

				int luceneSearchLevel = application.getStockAnagManager().getLuceneSearchLevel();

				// The field is rebuilt on each call, so the previous tooltip is closed before a
				// new one is bound to the new field.
				if (listTooltip != null)
					listTooltip.close();

				listTooltip = new ListTooltip(application.getExternalFrame(),application, symbolField);
				listTooltip.setInternalFrame(this);

				// Requests are consumed by a worker on a separate thread.
				consumer = new LastRequestConsumer(new LuceneSearchWorker(application, listTooltip));
				new Thread (consumer).start();

				if (luceneSearchLevel==StockAnagManager.LUCENE_CLIENT_SEARCH) {
					searcher = new ClientLuceneSearcher (
							listTooltip, application.getStockAnagManager ().getIndexPath (),"instrumentid", application.getUserManager ().getLocalMarkets (),
							application.getUserManager ().getBlockedMarkets (), application.getUserSetup ());
				}

				// Key down opens the suggestion list. Key up hides it when the text is blank,
				// moves the selection on arrow keys, and otherwise starts a search with the
				// current text.
				symbolField.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						if (listTooltip.isVisible() == false && application.getUserSetup().isLuceneSearchIsSelected()) {
							listTooltip.updateToolTip(0, 0);
							listTooltip.setVisible(true);
						}
					}

					public void keyReleased(KeyEvent e) {
						if (symbolField.getText() == null || symbolField.getText().trim().length() == 0) {
							if (listTooltip.isVisible() && application.getUserSetup().isLuceneSearchIsSelected())
								listTooltip.setVisible(false);
						} 

						else {
							if (e.getKeyCode() == KeyEvent.VK_DOWN) {
								listTooltip.selectionDown();
							}
							else if (e.getKeyCode() == KeyEvent.VK_UP) {
								listTooltip.selectionUp();
							}
							else if (application.getUserSetup().isLuceneSearchIsSelected()) {
								if (searcher!=null) {
									searcher.optimazeSearch(symbolField.getText());
								}
								else {
									consumer.add(new String[] { symbolField.getText(), "instrumentid" });
								}
							}
						}
					}
				});
			}
		}

		else if (compName.equals("PzoCombo")) {
			// Combo items are localized labels for the instrument's price parameters, or the raw
			// code when no label exists. Item index i stays aligned with getPriceParameters()[i],
			// which trade uses to map the selection back to a code.
			String[] param = (stockTrading == null) ? new String[] { "none" } : stockTrading.getPriceParameters();
			String defaultString = application.getResourceString("SMALL_LDP");

			priceCombo = new RoundComboBox(QTConstant.TRASPARENCY);
			priceCombo.setFont(df);

			for (int i = 0; i < param.length; ++i) {
				String s = application.getResourceString("SMALL_" + param[i]);
				priceCombo.addItem((s != null) ? s : param[i]);
			}

			priceCombo.setPreferredSize(new Dimension(priceCombo.getPreferredSize().width + 3, 17));
			priceCombo.setMaximumSize(new Dimension(50, 17));
			priceCombo.setSelectedItem(defaultString);

			// Choosing ECO or MTL disables the tick selector and resets it to "0 tick"; other
			// codes enable it.
			ActionListener priceComboListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (stockTrading != null) {
						String priceParam = stockTrading.getPriceParameters()[priceCombo.getSelectedIndex()];

						if (priceField != null && priceParam != null)
							if (priceParam.equals("ECO") || priceParam.equals("MTL")) {
								priceField.setEnabled(false);
								priceField.setSelectedItem("0 tick");
							}
							else
								priceField.setEnabled(true);
					}
				}
			};

			priceCombo.addActionListener(priceComboListener);
			priceCombo.setToolTipText(application.getResourceString("PRAMETERS_LABEL") + " " + application.getResourceString("LONG_PZO_LABEL"));
			comp = priceCombo;

		}

		else if (compName.equals("AccountCombo")) {
			// accountCombo is built in createOEBar before the composition loop, so this returns
			// the current combo.
			comp = accountCombo;
		}

		return comp;
	}

	/**
	 * Resolves the typed or suggested symbol in a worker. doBefore reads the tooltip's selected
	 * instrument on the event thread and falls back to the typed text. doInBackground looks up the
	 * id and registry row, but only loads a row for an instrument other than the current one.
	 * doAfter loads it or shows a warning.
	 */
	protected void doSearchSymbol(final ActionEvent e) {
		InternalWindowSwingWorker <DataI,Object> worker = new InternalWindowSwingWorker <DataI,Object> () {
			
			String instId = null;
			String symbol = null;
			
			protected void doBefore () {
				if (listTooltip==null) {
					symbol = e.getActionCommand().trim();
				}
				else {
					instId = listTooltip.getSelectedDatum ();
					if (instId==null) {
						symbol = e.getActionCommand().trim();
					}
					listTooltip.setVisible(false);
				}
			}

			protected DataI doInBackground() throws Exception {
				
				if (instId==null) {
					instId = application.getStockAnagManager().getInstrumentIdFromSymbol(symbol);
				}
				
				// Reselecting the loaded instrument returns null and doAfter then does nothing
				// except move focus.
				if (instId != null && (stockInstrumentId == null || !instId.equals(stockInstrumentId))) {
					return application.getStockAnagManager().getRowAnagFromInstrumentId(instId);
				}
				else {
					return null;
				}
			}
			
			protected void doAfter() {
				if (instId != null) {
					if (stockInstrumentId == null || !instId.equals(stockInstrumentId)) {
						DataI anag = null;
						String service = null;
						
						try {
							anag = get ();
							if (anag!=null) {
								service = ((String)anag.getFieldValue(17));
							}
						} 
						catch (InterruptedException e1) {
							LoggingService.getDefaultLogger().logError(this, e1);
						} 
						catch (ExecutionException e1) {
							LoggingService.getDefaultLogger().logError(this, e1);
						}
						
						// A null value in field 17 is rejected as well as "I", with the CODE4
						// warning.
						if (service != null && !service.equalsIgnoreCase("I")) {
							// The typed text, upper-cased, becomes stockSymbol; refresh later
							// replaces it with anag field 1.
							stockSymbol = e.getActionCommand().toUpperCase();
							VerticalMatrixWindow.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							addItem(instId);
							VerticalMatrixWindow.this.setCursor(Cursor.getDefaultCursor());
						} 
						else {
							application.showMessageDialog(application.getResourceStringParameter("CODE4_WARNING", e.getActionCommand())); 							
						}
					}						
				} 
				else {
					application.showMessageDialog(application.getResourceStringParameter("CODE5_WARNING", e.getActionCommand())); 
				}
				// Moves focus out of the symbol field, whatever the outcome.
				symbolField.transferFocus();
			}
		}; 
		
		worker.executeEhanced(this);		
	}
	
	// Number fields
	public NumberField createNumberField(int size) {
		// Price field with four-decimal format, digits plus '.' and ','. The transformer gets 'p',
		// 'b' and 'a' with price, bid and ask shortcuts turned on; its getters return the last,
		// bid and ask prices.
		NumberField numberField = new RoundNumberFieldSpecialized(application.getDecimal4digitFormat(), size, null, "0123456789.,",
				new NumberTransformer('p', 'b', 'a', true, true, true, false), QTConstant.TRASPARENCY,false);

		numberField.setInvalidColor(Color.lightGray);

		return numberField;
	}

	public NumberField createIntegerField(int size) {
		// Integer variant: only the KM shortcut is on in the transformer, and ',' is not accepted.
		NumberField numberField = new RoundNumberFieldSpecialized(application.getIntegerFormat(), size, null, "0123456789.",
				new NumberTransformer('p', 'b', 'a', false, false, false, true), QTConstant.TRASPARENCY,false);

		numberField.setInvalidColor(Color.lightGray);

		return numberField;
	}
	
	/**
	 * Fills an empty or zero quantity from a configured countervalue: quantity = countervalue /
	 * price, truncated. Example: countervalue 10000, price 3.3 gives 3030. The field is then
	 * locked against further automatic updates. anag must be loaded when the field is empty.
	 */
	protected void updateQuantityField(Number price) {
		if (quantityField == null)
			return;
		
		Number q = quantityField.getNumber();

		if (q == null || q.intValue() == 0) {
			Number ctr = application.getUserSetup().getContervalue((String)anag.getFieldValue(1));
			
			if (ctr != null && ctr.intValue() != 0 && price.doubleValue() > 0)
				quantityField.setNumber(new Integer((int) (ctr.intValue() / price.doubleValue())));
		}
		quantityField.setUpdateable(false);
	}
	
	/**
	 * Creates the listener fields; the constructor and reloadTableFormat register them on the
	 * tables.
	 */
	protected void createMouseListeners(){
		// Left-click on the stock row. The clicked column's name decides the action: cw opens a
		// chart, op opens search tab 4, dispoTitolo opens a holdings window for accounts of type
		// TYPE_1/2/3, and quantity copies the absolute position into the quantity field.
		this.stockPfListener = new MouseAdapter() {

			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					Point p = e.getPoint();
					int col = tStockPF.columnAtPoint(p);
					int row = tStockPF.rowAtPoint(p);
					TableDataI dataSource = null;
					
					dataSource = tStockPFDataSource.getDataSource();
									
										
					if (dataSource != null) {
						if (row >= 0) {
							// Columns can be reordered, so view indexes are mapped to model
							// indexes before the table format is consulted.
							int modelColumn = tStockPF
									.convertColumnIndexToModel(col);
							int modelRow = tStockPF.convertViewRowToModel(row);
							
							String columnName = "";
							if (modelColumn > -1) {
								columnName = tStockPFTableFormat.getColumn(
										modelColumn).getColumnName();
							}
							
							if (columnName.equals("cw")) {
								
								String instrumentId = (String) dataSource.getRowData(modelRow).getFieldValue(2);	
								
								DetachInternalWindowAction action = new DetachInternalWindowAction("Graphic Tool",application,IWChartWindow.class,new Class[]{Application.class,String.class});
								action.setConstructorParameters(new Object[]{application,stockInstrumentId});
								action.actionPerformed(null);
								
							} else if (columnName.equals("op")) {
									String instrumentId = (String) dataSource.getRowData(modelRow).getFieldValue(2);
									DetachInternalWindowAction action = new DetachInternalWindowAction("serch",application,SearchTabsWindow.class,new Class[]{Application.class,int.class,String.class});	
									action.setConstructorParameters(new Object[]{application,4,stockInstrumentId});
									action.actionPerformed(null);
							} else if (columnName.equals("dispoTitolo")) {
								// Combo index n is aligned with stockTrading.getAccounts(), since
								// the combo was filled from those ids.
								int n =accountCombo.getSelectedIndex();
								if (stockTrading != null) {
									String dossier = stockTrading
											.getAccounts()[n];
									String type = stockTrading
											.getAccountsType()[n];
									if (dossier != null && type != null && 
											(type.equals("TYPE_1") || type.equals("TYPE_2") || type.equals("TYPE_3"))) {
										DetachInternalWindowAction action = new DetachInternalWindowAction("DispoTitoli",application,DispoTitoloWindow.class,new Class[]{Application.class,String.class,String.class,String.class});	
										action.setConstructorParameters(new Object[]{application,stockInstrumentId,dossier,type});
										// The holdings window opens just right of this window and
										// 20 pixels lower.
										Point p2 = getLocation();
										int width = getWidth();
										p2.x += width;
										action.setPoint(new Point(p2.x, p2.y + 20));
										action.actionPerformed(null);				
									} else {
										application.showMessageDialog(application
												.getResourceString("DOMINIO_WARNING"));
									}
								}
							} else if (columnName.equals("quantity")) {
								// Field 31 is the position quantity. Its absolute value goes into
								// the quantity field, so a short of -50 shows as 50.
								Object obj = dataSource.getRowData(modelRow)
										.getFieldValue(31);
								if (obj instanceof Number) {
									Number qta = (Number) obj;
									if (quantityField != null) {
										quantityField.setText(application
												.getDecimal4digitFormat()
												.format(Math.abs(qta
														.longValue())));
									}
								}
							}
						}
					}

				}
			}
		};

//*************Trading************

		
		this.bookTradingMouseListener = new MouseAdapter() {

			// Orders chosen by a first click on the price column, held until the second click
			// decides where to move them.
			Vector<DataI> selectedOrders;
			
			// Single clicks only. On the price column, with mouse modify enabled, two clicks move
			// orders: the first click picks the orders at that price and the second click on
			// another row modifies them to that row's price. Clicks on quantity columns trade, on
			// the P/L column close the position, and on the orders column delete orders at that
			// price.
			public void mouseReleased(MouseEvent e) { 
								if (stockInstrumentId == null ) {
					return;
				}
				if (e.getClickCount()==1) {
					int col = tBook.columnAtPoint(e.getPoint());
					int row = tBook.rowAtPoint(e.getPoint());

					boolean enableMouseModify = application.getUserSetup()
					.getEnableMouseModify();
					if (col >= 0 && row >= 0) {
						if (enableMouseModify
								&& col == tableDataSource.PRICE_TF_COL_INDEX) {
								
							// Second click: same column, different row. A click on the same row
							// falls to the else branch and selects again.
							if (lastSelCol == col && lastSelRow != row) {
								if (application.getUserSetup()
										.isModMultipla()) {
									if (selectedOrders != null
											&& selectedOrders.size() > 0) {
										// The row's price string is parsed back with
										// decimalMinDigitFormat, the format that produced it, so
										// the value round-trips.
										String price = (String) tableDataSource
										.getDataSource()
										.getRowDataField(row, 2);
										try {
											Number p = decimalMinDigitFormat
											.parse(price);
											if (p != null) {
												Double prc = null;
												if (p instanceof Double) {
													prc = (Double) p;
												} else {
													prc = new Double(
															p
															.doubleValue());
												}
												for (int i = 0; i < selectedOrders.size(); i++) {
													modifyOrder(selectedOrders.get(i),prc, null);
												}
											}
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
								} else {
									if(selectedOrders != null) {
										// Without multiple-modify enabled, more than one selected
										// order is refused with a warning instead of being
										// modified.
										if(selectedOrders.size() > 1)
											application.showMessageDialog(application.getResourceString("MUCH_MOD_ORDER_WARNING"),"INFO",new Dimension(200,90));
										else {
											String price = (String) tableDataSource
											.getDataSource()
											.getRowDataField(row, 2);
											try {
												Number p = decimalMinDigitFormat.parse(price);
												if (p != null) {
													Double prc = null;
													if (p instanceof Double) {
														prc = (Double) p;
													} else {
														prc = new Double(p.doubleValue());
													}
													modifyOrder(selectedOrders.get(0),prc, null);
												}
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}
									}
								}
								// Both clicks are consumed, and the next click starts a new
								// selection.
								lastSelCol = -1;
								lastSelRow = -1;
								selectedOrders = null;
							} else {
								// First click: getModifyOrder returns a Vector when orders rest at
								// that price, and otherwise Integer 0. With 0, the c > 1 test
								// fails and the selection is cleared.
								String price = (String) tableDataSource
								.getDataSource().getRowDataField(row,2);
								Object result = getModifyOrder(price);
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
										lastSelCol = -1;
										lastSelRow = -1;
									}
									selectedOrders = null;
								}
							}
						} else {
							// Any column other than price, or mouse modify turned off, drops a
							// pending selection.
							lastSelCol = -1;
							lastSelRow = -1;
							selectedOrders = null;
						}
						// Left-click sends an order priced at the row with no trigger. Right-click
						// sends price 0 with the row price as the trigger, making a stop. Clicking
						// the bid column buys. The default quantity computed here is used only
						// when the quantity field is hidden, because trade prefers the visible
						// field for non-P/L columns.
						if (col == tableDataSource.QTY_BID_TF_COL_INDEX
								|| col == tableDataSource.QTY_ASK_TF_COL_INDEX) {
							Number priceNum = pricesNum[row];
							// Rows of a blank grid hold 0 and are ignored.
							if (priceNum != null
									&& priceNum.doubleValue() != 0) {
								long qty = application.getUserSetup()
								.getDefultQuantityFromAnag(anag)
								.intValue();
								if (SwingUtilities.isLeftMouseButton(e)) {

									trade(
											col == tableDataSource.QTY_BID_TF_COL_INDEX,
											priceNum.doubleValue(), 0, qty,col);

								} else if (SwingUtilities
										.isRightMouseButton(e)) {

									trade(
											col == tableDataSource.QTY_BID_TF_COL_INDEX,
											0, priceNum.doubleValue(), qty,col);
								}
							}
						}
						// Closes the position at the clicked price: a long position is sold and a
						// short one is bought back. Example: position -50 gives a buy of 50.
						if (col == tableDataSource.PL_TF_COL_INDEX) {
							if (SwingUtilities.isLeftMouseButton(e)) {			
								Number priceNum = pricesNum[row];
								if (priceNum != null) {
									Number qty = (Number) tStockPFDataSource
									.getDataSource()
									.getRowDataField(0, 31);
									if (qty!=null && qty.intValue() != 0) {
										int quantity = qty.intValue();
										boolean buy = false;
										if(quantity < 0) {
											buy = true;
											quantity = 0 - quantity;
										}	
											trade(buy,priceNum.doubleValue(), 0, quantity,col);
										
									}					
								}
							}						
						} else if (col == tableDataSource.ORDERS_TF_COL_INDEX) {
							if (SwingUtilities.isLeftMouseButton(e)) {
								String p = (String) tableDataSource
								.getDataSource().getRowDataField(
										row, 2);
								if(p!=null) {
									deleteOrdersOnPrice(p);
								}
							}
						}


					}
				}
			}
		};
		
		// Shows a modify cursor (multi or single, per user setting) while a first click is pending
		// on the pointed column, a hand over the trading columns otherwise, and the default cursor
		// elsewhere.
		this.bookMouseMotion = new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				if (stockInstrumentId == null) {
					return;
				}
				Point p = e.getPoint();
				int col = ((Table) e.getSource()).columnAtPoint(p);
				int row = tBook.rowAtPoint(e.getPoint());
				if (row >= 0
						&& col == tableDataSource.QTY_BID_TF_COL_INDEX
						|| col == tableDataSource.PRICE_TF_COL_INDEX
						|| col == tableDataSource.QTY_ASK_TF_COL_INDEX
						|| col == tableDataSource.ORDERS_TF_COL_INDEX
						) {
					
						if (lastSelCol > -1 && lastSelCol > -1 && lastSelCol == col ) {
							if(application.getUserSetup().isModMultipla()){
								setCursor(application.getMultiModifyCursor());
							} else {
								setCursor(application.getModifyCursor());
							}
						} else {
								setCursor(Cursor
										.getPredefinedCursor(Cursor.HAND_CURSOR));

							}
					
				} else {
					setCursor(Cursor.getDefaultCursor());
				}

			}

			public void mouseExited(MouseEvent e) {
				setCursor(Cursor.getDefaultCursor());
			}

		};
		
		this.bookMouseEntered = new MouseAdapter() {			
			
			@Override
			public void mouseEntered(MouseEvent e) {
				enteredFlag = true;
			}
			
			@Override
			public void mouseExited(MouseEvent e) {
				enteredFlag = false;
			}
		};
		
		// Header clicks: orders column deletes every cancellable order, bid column deletes side
		// "C", ask column deletes side "V", and price column recentres the grid.
		this.bookHeaderMouseListener = new MouseAdapter() { 
			
			public void mouseClicked(MouseEvent e) {
				if(stockInstrumentId != null) {
					TableColumnModel columnModel = tBook
					.getColumnModel();
					int col = columnModel.getColumnIndexAtX(e.getX());

					if (col == tableDataSource.ORDERS_TF_COL_INDEX) {
						deleteAllOrders(null);
					} else if (col == tableDataSource.QTY_BID_TF_COL_INDEX) {
						deleteAllOrders("C");
					} else if (col == tableDataSource.QTY_ASK_TF_COL_INDEX) {
						deleteAllOrders("V");
					} else if (col == tableDataSource.PRICE_TF_COL_INDEX) {
						centerPrice();
					}
				}
			}
		};

		this.keyListener = new KeyAdapter() {

			public void keyPressed(KeyEvent e) {

				// True when the key code has every bit of 0x7B set, for example 0x7B itself or
				// 0x7F.
				if ((e.getKeyCode() & 0x7B) == 0x7B) {

					InsertSymbolDialog dialog = new InsertSymbolDialog(
							application, application.getExternalFrame(),
							VerticalMatrixWindow.this);
					dialog.pack();
					// Center the dialog on this window, kept inside the scroller bounds
					Point p1 = getLocationOnScreen();
					Point p2 = application.scroller.getLocationOnScreen();
					Dimension dim1 = getSize();
					Dimension dim2 = dialog.getSize();
					Dimension dim3 = application.scroller.getSize();
					int xd = p1.x + (dim1.width / 2 - dim2.width / 2);
					int yd = p1.y + (dim1.height / 2 - dim2.height / 2);

					if (xd < p2.x) {
						if (yd > p2.y + dim3.height - dim2.height) {
							dialog.setLocation(p2.x, p2.y + dim3.height
									- dim2.height);
						} else {
							dialog.setLocation(p2.x, yd);
						}
					} else if (xd > p2.x + dim3.width - dim2.width) {
						if (yd > p2.y + dim3.height - dim2.height) {
							dialog.setLocation(p2.x + dim3.width
									- dim2.width, p2.y + dim3.height
									- dim2.height);
						} else {
							dialog.setLocation(p2.x + dim3.width
									- dim2.width, yd);
						}
					} else if (yd > p2.y + dim3.height - dim2.height) {
						dialog.setLocation(xd, p2.y + dim3.height
								- dim2.height);
					} else {
						dialog.setLocation(xd, yd);
					}

					dialog.setVisible(true);

					// Read after setVisible returns. An id picked in the dialog wins; otherwise
					// the typed text is resolved as a symbol.
					String id = dialog.getInstrumentId();

					dialog.onClose();

					if (id != null) {

						addItem(id);

					} else {
						String text = dialog.getText();
						updateBySymbol(text);
					}
					tBook.getFont();
				}
			}
		};
		
		
		
		this.focusListener = new FocusAdapter() {

			public void focusGained(FocusEvent e) {
				tBook.requestFocusInWindow();
			}
		};

	}
	
	/**
	 * Synchronous version of the symbol lookup, called from the key handler. Blank text and the
	 * already-loaded instrument are ignored. An unknown symbol gives CODE5 and a field 17 that is
	 * null or "I" gives CODE4. The registry row is assumed to exist once an id resolves.
	 */
	private void updateBySymbol(String text) {
		if(text==null || text.trim().length() == 0) return;
		text = text.trim();
	
		String instId = application.getStockAnagManager()
				.getInstrumentIdFromSymbol(text);
		if (instId != null) {
			if (stockInstrumentId == null
					|| (!instId.equals(stockInstrumentId))) {
				DataI an = application
						.getStockAnagManager()
						.getRowAnagFromInstrumentId(
								instId);

				String service = (String)an.getFieldValue(17);
				if (service==null || service.equalsIgnoreCase("I")) {
					application
							.showMessageDialog(application
									.getResourceStringParameter(
											"CODE4_WARNING", text));

				} else {
					addItem(instId);
				}
			}
		} else {
			application
					.showMessageDialog(application
							.getResourceStringParameter(
									"CODE5_WARNING", text ));
		}
	}

	/**
	 * Blank grid of ROW_NUM rows with 9 slots each, and the formatted zero written to the price
	 * field 2. It also resets pricesNum to zero, so calling it clears the numeric grid as a side
	 * effect; centerPrice refills it afterwards.
	 */
	public UpdatableTableData getEmptyData() {
		ArrayData [] array = new ArrayData [ROW_NUM];
		for(int i=0 ; i<ROW_NUM; i++) {
			array[i] = new ArrayData(20,new Object[9]);
		}
		UpdatableTableData data = new UpdatableTableData(20,array);
		for (int i = 0; i < data.getRowCount(); i++) {   
			pricesNum[i]= new BigDecimal("0");
			String p = decimalMinDigitFormat.format(0L);
			data.setRowDataField(i, 2, p);	
		}
		return data;
	}
		
	/**
	 * Cancels the orders sitting at one ladder price. An order matches when its price (field 9)
	 * equals the parsed price, it is cancellable (field 14 == 1) and its status is not WAI; or
	 * when its trigger (field 21) equals the price and it is cancellable. Depending on settings a
	 * confirmation is asked first.
	 */
	public void deleteOrdersOnPrice(String p)
	{
    	Double price = null;
    	try{
    		price = new Double(decimalMinDigitFormat.parse(p).doubleValue());
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	if(price != null)
    	{	        		
    		Vector ordersId = new Vector();
    		Vector ordersNum = new Vector();

    		for(int i=0; (ordersData != null) && (i < ordersData.getRowCount());i++)
    		{
    			Number prc = (Number)ordersData.getRowDataField(i, 9);
    			Number trigPrice = (Number)ordersData.getRowDataField(i, 21);
    			
    			Number allowCancel = (Number)ordersData.getRowDataField(i, 14);
    			String status = (String)ordersData.getRowDataField(i, 15);
    			
    			// BigDecimal values are turned into Double because Double.equals matches only
    			// another Double. Field 14 must be non-null on rows whose price or trigger
    			// matches.
    			if(prc != null && prc instanceof BigDecimal) prc = new Double(prc.doubleValue());
    			if(trigPrice != null && trigPrice instanceof BigDecimal) trigPrice = new Double(trigPrice.doubleValue());
    			
    			//verifico che l'ordine sia cancellabile
    			if(prc != null && prc.equals(price)
    					&& allowCancel.longValue() == 1 && ((status == null) || !status.equals("WAI")))
    			{
    				ordersId.addElement(ordersData.getRowDataField(i, 0));
    				ordersNum.addElement(ordersData.getRowDataField(i, 1));
    			}else if(trigPrice != null && trigPrice.equals(price) && allowCancel.longValue() == 1)
    			{
    				ordersId.addElement(ordersData.getRowDataField(i, 0));
    				ordersNum.addElement(ordersData.getRowDataField(i, 1));
    			}
    		}

    		if(ordersId.size() != 0)
    		{
    			boolean result = true;

    			// Confirmation is asked when cancel messages are on or the DOM setting is off.
    			if(application.getUserSetup().getShowCancelMsg() || !application.getUserSetup().getEnableDom() )
    			{
    				String text = null;
    				if(ordersId.size() == 1)
    					text = application.getResourceStringParameter("DELETE_ORDER1_WARNING", ordersNum.get(0));
    				else
    				{
    					// Order numbers are joined with commas and the trailing comma dropped, for
    					// example "12,15," becomes "12,15".
    					StringBuffer ordersBuffer = new StringBuffer();
    					for (int i=0; i<ordersNum.size(); i++)
    						ordersBuffer.append(ordersNum.elementAt(i)+",");
    					
    					String ordersStr = ordersBuffer.toString();
    					text = application.getResourceStringParameter("DELETE_ORDER2_WARNING", 
    							ordersStr.substring(0, ordersStr.length()-1));
    				}
    				result = application.showCancelOrderDialog(text, 
    						application.getResourceString("UPPER_DELETE_ORDER"), null);
    			}
    			if(result)
    			{
    				application.getOrderEntryManager().deleteOrders((Number[])ordersId.toArray(new Number[ordersId.size()]));
    			}
    		}else
    		{
    			// Nothing matched, so an information message is shown instead.
    			if(price != null)
    				application.showMessageDialog(application.getResourceString("MODIFY2_WARANING"), "INFO");
    		}
    	}
		
	}
	/**
	 * Text for a row's orders column. "(W)" comes first when wait orders rest at that price. Then
	 * "sign:executed/remaining" is summed over the market orders at that price, with "*" when
	 * there is more than one. Example: orders of 10 (4 done) and 5 (0 done) give "x:4/11*", where
	 * x is the localized sign of the first order. Returns null on an exception.
	 */
	public String getOrdersStatus(DataI rowData)
	{
		String waitOrder=getWaitOrders(rowData);
        String price = (String)rowData.getFieldValue(2);
        try{
        	Vector v = (Vector)priceToMktOrder.get(price);
        	if((v != null) && (v.size() != 0))
        	{
        		int qta = 0;
        		int exeQta = 0;
        		String sign = null;

        		for(int i=0; i < v.size();i++)
        		{
        			// The stored id is found in ordersData through the Order format's key; ids no
        			// longer present give a negative row and are skipped.
        			int row = ordersData.getRowNum(orderDF, v.get(i));
        			if(row >= 0)
        			{
        				int q1 = 0;
        				Number q = (Number)ordersData.getRowDataField(row, 11);
        				if(q != null) q1 = q.intValue();

        				q =(Number) ordersData.getRowDataField(row, 12);
        				// Remaining = quantity (11) minus executed (12); executed is also summed
        				// separately.
        				if(q != null){ q1-=q.intValue(); exeQta += q.intValue();}

        				qta += q1;
        				if(sign == null)
        				{
        					String sign0 = (String)ordersData.getRowDataField(row, 3);
        					if(sign0 != null)sign = application.getResourceString("ID_OS_"+sign0);
        				}
        			}
        		}

        		String orderString = v.size()>1 ? ""+sign+":"+exeQta+"/"+qta+"*" : ""+sign+":"+exeQta+"/"+qta;
        		
        		return waitOrder == null ? orderString : waitOrder + "-"+ orderString;
        	}
        	else{
            	return waitOrder==null ? "" : waitOrder;
        	}
        }catch(Exception e)
        {
        	e.printStackTrace();
        }

         return null;
      }

	public String getWaitOrders(DataI rowData)
	{
        String price = (String)rowData.getFieldValue(2);
        try{
        	Vector v=(Vector)priceToWaitOrder.get(price);
        	if((v != null) && (v.size() != 0))         		
        		return "(W)";

        }catch(Exception e){e.printStackTrace();return null;}
        
        return null;
	}

	/**
	 * Modifies with the order's own price and no quantity change.
	 */
	protected void modifyOrder(DataI order)
	{
		modifyOrder(order,null,null);
	}
	
	/**
	 * Sends a modification for a PND or ACM order. If a cancel state other than NOR or REJ is set,
	 * only a warning with the order details is shown. ECO orders and orders without a price cannot
	 * be modified. prezzo overrides the price. qta is a change applied to the remaining quantity.
	 */
	public void modifyOrder(DataI order,Double prezzo,Integer qta)
	{
		if(order != null)
		{
			Long click_time = application.getPerfomanceManager().getServerTime();			
			Long rt = application.getPerfomanceManager().getLastRoundTrip();
			
			String status = (String)order.getFieldValue(15);
			if(status != null && (status.equals("PND") || status.equals("ACM")))
			{
				String cancelStatus = (String)order.getFieldValue(16);
				if(cancelStatus != null && 
						!cancelStatus.equals("NOR") && !cancelStatus.equals("REJ"))
				{
					Object pzo = order.getFieldValue(9);
					
					String qtaStr = application.getResourceString("LOWER_QTA_LABEL");
					String prcStr = application.getResourceString("LOWER_PZO_LABEL");

					String ecoStr = application.getResourceString("ECO");					
					String str = ""+order.getFieldValue(1)+" ("+qtaStr+"="+order.getFieldValue(11)+" "+prcStr+"="+
							(pzo == null ? ecoStr :application.getDecimal4digitFormat().format(pzo))+")";					

					application.showMessageDialog(application.getResourceStringParameter("MODIFY3_WARANING",str), 
                			null, new Dimension(240, 90));
	
				}else                 	
				{
					Number orderPrice = (Number)order.getFieldValue(9);
					String priceParam = (String)order.getFieldValue(19);

					if((priceParam != null && priceParam.equals("ECO")) || orderPrice == null)
					{
						application.showMessageDialog(application.getResourceString("BEST_MODIFY_WARNING"), 
								null, new Dimension(200, 90));
					}else
					{
						Object time = order.getFieldValue(13);
						Number trPrice = ((Number)order.getFieldValue(21));
	
						String account = (String)order.getFieldValue(24);
						
						// DERVT_TR is sent as USUAL_TR.
						if(account.equals("DERVT_TR"))
							account = "USUAL_TR";
						
						Number qta0 = ((Number)order.getFieldValue(11));
						String flag = ((String)order.getFieldValue(38));

						// For PND orders with flag 38 null or "0", the base quantity is what is
						// left after execution. Example: 100 ordered, 30 executed gives 70.
						if((flag == null || flag.equals("0")) && status.equals("PND"))
						{
							Number exeQta =((Number)order.getFieldValue(12));
                       
							if(exeQta != null && qta0 != null)
							{
								qta0 = new Long(qta0.longValue()-exeQta.longValue());
							}
						}
	
						if(prezzo == null)
							prezzo = new Double(orderPrice.doubleValue());
						// Stops when the user refuses a price-deviation or countervalue warning.
						if(qta0 != null && !checkWarning(prezzo.doubleValue(), qta0.doubleValue()))	return;
	                    
						if(qta0 != null && qta0.longValue() != 0)
						{					                       
							// New quantity = remaining + change. Example: remaining 70, change -20
							// gives 50. A change of -70 or less gives 0 or below and goes to the
							// rejection branch.
							long newQta = 0; 
							// qta is a delta to apply to the remaining quantity
							if((qta==null || (qta.intValue()==0))||
							   ((qta.longValue()+qta0.longValue()) > 0 ))
							{
							if((qta == null) || (qta.intValue()==0))
							{
								newQta = qta0.longValue();
							}
							else
							{                            
								newQta = qta0.longValue() + qta.intValue(); 
							}
							OrderEntryVerify verifyOrder = new OrderEntryVerify(
									stockInstrumentId,
									(String)order.getFieldValue(3),
									newQta, //quantity
									prezzo.doubleValue(), 
									time == null ? null :
										(time instanceof Number ? new Date(((Number)time).longValue()) :
											(Date)time),
											(String)order.getFieldValue(18),
											(String)order.getFieldValue(19),
											(String)order.getFieldValue(20),
											null, //virtual ord
											0L,
											trPrice == null ? 0 : trPrice.doubleValue(),
											(String)order.getFieldValue(22),
											account,
		                                    "VERT");

							verifyOrder.setNote((String)order.getFieldValue(39));
							
							// Flag 38 equal to "1" routes the request through modMktOrderOther
							// with the old quantity; any other value uses modifyOrderOther.
							if(flag != null && flag.equals("1") )
								application.getOrderEntryManager().modMktOrderOther(verifyOrder, (Number)order.getFieldValue(0), 
										prezzo, qta0, this, 
										application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId), 
										!application.getUserSetup().getEnableDom(), click_time, rt);
							else
								application.getOrderEntryManager().modifyOrderOther(verifyOrder, (Number)order.getFieldValue(0), 
										this, application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId), 
										!application.getUserSetup().getEnableDom(), click_time, rt);
							}else
							{
								application.showMessageDialog("\"Delta quantit\u00ef\u00bf\u00bd\" superiore o uguale " +
								"alla quantit\u00ef\u00bf\u00bd dell'ordine originario.",
				                      null, new Dimension(200, 90));
                                return;
							}                           
						}
					}
				}
			}else
			{
				application.showMessageDialog(application.getResourceString("MODIFY_RESTRICT_WARNING"), 
	                                          null, new Dimension(200, 90));
			}
		}
	}
	/**
	 * Both sides.
	 */
	public void deleteAllOrders()
	{
		deleteAllOrders(null);
	}	
	
	/**
	 * Collects cancellable orders (field 14 == 1), filtered by side field 3 when sign is given. It
	 * may ask for confirmation, then deletes them on a new thread so the event thread is not
	 * blocked. A warning is shown when nothing matches.
	 */
	public void deleteAllOrders(String sign)
	{
		Vector ordersIdsVect = new Vector();
		for(int i=0; (ordersData != null) && (i < ordersData.getRowCount());i++)
		{
			DataI o = ordersData.getRowData(i);
			Number allowCancel = (Number)o.getFieldValue(14);
			if(allowCancel != null && allowCancel.intValue() == 1 && (sign==null || sign.equals(o.getFieldValue(3))))
			{
				ordersIdsVect.add(o.getFieldValue(0));
			}
		}

		Number[] ordersIds = new Number[ordersIdsVect.size()];
		for (int i=0; i<ordersIds.length; i++) {
			ordersIds[i] = (Number)ordersIdsVect.elementAt(i);
		}
		
		if(ordersIds != null && ordersIds.length != 0)
		{
			boolean delete = true;
			if(application.getUserSetup().getShowCancelMsg())
				delete = application.showCancelOrderDialog(application.getResourceString("DELETE_ALL_WARNING") , 
						application.getResourceString("WARNING_LABEL"), null);
			if(delete)
			{
				final Number[] oids = ordersIds;
		        Runnable runnable = new Runnable(){
		            public void run(){
		            	application.getOrderEntryManager().deleteOrders(oids);				
		            }
		        };
		        new Thread(runnable).start();
			}
		}else
		{
			application.showMessageDialog(application.getResourceString("NO_DEL_ORDERS_WARNING"), 
                                           application.getResourceString("WARNING_LABEL"));
		}
	}
	
	/**
	 * Returns a Vector of the current order rows resting at a formatted price, or Integer 0 when
	 * none rest there; the mouse handler tells the two apart with instanceof. Ids whose row
	 * resolves to null are left out.
	 */
	protected Object getModifyOrder(String price)
	{
		Vector v = (Vector)priceToMktOrder.get(price);
		if(v != null && v.size() > 0)
		{
			Vector<DataI> orders = new Vector<DataI>();
			for(int i=0; i < v.size(); i++)
			{
				Number orderId = (Number)v.get(i);
				int r = ordersData.getRowNum(orderDF, orderId);
				DataI order = ordersData.getRowData(r);
				if(order != null) orders.add(order);
			}
			return orders;
		}
		return new Integer(0);
	}
	/**
	 * Returns the profit/loss of the open position at the price of the given row, or null.
	 */
	public Number getPlRowValue(int row)
	{
			// P/L = (row price - average price 32) * position 31 * coefficient 33 (1 when
			// missing), rounded to cents. Example: row 10.50, average 10.00, 200 units gives
			// 100.0. A blank row (price 0) gives null.
			Number pl = null;
			TableDataI stockPfData = (TableDataI)tStockPFDataSource.getDataSource();
			if(stockPfData != null)
			{
				Number coeff = (Number)stockPfData.getRowDataField(0, 33);
	        
			    Number qta = (Number)stockPfData.getRowDataField(0, 31);
			    Number evgPrc = (Number)stockPfData.getRowDataField(0, 32);
			    
				Number price = pricesNum[row];
		
				if(evgPrc != null && qta != null && price != null && price.doubleValue() != 0)
				{
					double pln = (price.doubleValue()-evgPrc.doubleValue())*qta.doubleValue()*(coeff != null ? coeff.doubleValue() : 1);

					// round to two decimals
					pln = (pln)*100;
					double temp = (Math.round (pln)); 
					pln = temp/100;

					pl = new Double(pln);
				}
			}
			return pl;
	}
	
	/**
	 * Field 6 of the stock row, with no zero check; getLastPrice(String) maps 0 to null.
	 */
	public Number getLastPrice()
	{
		Number last = null;
		TableDataI data = (TableDataI)tStockPFDataSource.getDataSource();
		if(data!=null)
		{ 
			last = (Number)data.getRowDataField(0, 6);
		}
		return last;
	}
	
	/**
	 * Formatted like the ladder prices so the price-column background can compare the strings; 0
	 * and missing give null.
	 */
	public String getLastPriceString()
	{
		String prcStr = null;
		TableDataI data = (TableDataI)tStockPFDataSource.getDataSource();
		if(data != null)
		{ 
			Number price = (Number)data.getRowDataField(0, 6);
			if(price != null && price.doubleValue()!=0) prcStr = decimalMinDigitFormat .format(price.doubleValue());
		}
		return prcStr;
	}
	
	/**
	 * Max (field 13) and min (field 12) are offered only while the max/min option is on; 0 gives
	 * null.
	 */
	public String getMaxPriceString(){
		if(!viewMaxMin)return null;
		String prcStr = null;
		TableDataI data = (TableDataI)tStockPFDataSource.getDataSource();
		if(data!=null)
		{ 
			Number price = (Number)data.getRowDataField(0, 13);
			if (price!=null && price.doubleValue()!=0) prcStr = decimalMinDigitFormat .format(price.doubleValue());
		}
		return prcStr;
		
	}
	
	public String getMinPriceString(){
		if(!viewMaxMin)return null;
		String prcStr = null;
		TableDataI data = (TableDataI)tStockPFDataSource.getDataSource();
		if(data!=null)
		{ 
			Number price = (Number)data.getRowDataField(0, 12);
			if (price!=null&&price.doubleValue()!=0) prcStr = decimalMinDigitFormat .format(price.doubleValue());
		}
		return prcStr;
	}
	
	
	/**
	 * The argument is not read. It falls back to field 8 when field 6 is null, and returns null
	 * for 0 so callers can treat "no price" uniformly.
	 */
	public Number getLastPrice(String instrument)
	{
		Number price = null;
		TableDataI data = (TableDataI)tStockPFDataSource.getDataSource();
		if(data != null)
		{ 
			price = (Number)data.getRowDataField(0, 6);
			if(price==null) price=(Number)data.getRowDataField(0, 8);
		}
			
		return price != null && price.doubleValue() == 0 ? null : price;
	}
	
     public Object[] getBidPriceForeground(Object price,int row)
    {
    	return getPriceForeground(price);
    }
	
    public Object[] getAskPriceForeground(Object price,int row)
    {
    	return getPriceForeground(price);
    }
	
	
	/**
	 * Foreground for a price cell: red when the first live order at that price has sign "C", green
	 * for any other sign. With no orders it returns a two-slot array of nulls, and for a
	 * non-string price it returns null.
	 */
	public Object[] getPriceForeground(Object price)
	{
    	Object[] values = new Object[2];
    	
    	if(price == null || !(price instanceof String)) return null;

		String p = (String)price;
		try{
			Vector v = (Vector)priceToMktOrder.get(p);
			if((v != null) && (v.size() != 0))
			{
				for(int i=0; i < v.size();i++)
				{
					int row = ordersData.getRowNum(orderDF, v.get(i));
					if(row >= 0)
					{
						String sign = (String)ordersData.getRowDataField(row, 3);
	    	
						if(sign.equals("C")){
		    	
							values[0] = red;
		    		
							return values;

						}
						else
						{
							values[0] = green;
		    		
							return values;																				
						}
					}
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return values;
	}
    
    public String getBookTemplateName()
    {
    	return null;
    }

    public String getInstrumentId()
    { 
    	return stockInstrumentId; 
    }
    
	public TableGraphics[] getTemplateTableGraphics() 
	{
			return null;
	}
	
	/**
	 * @param orderPrice
	 * @param orderQuantity
	 * @return false if the user refused a shown warning
	 */
	private boolean checkWarning(double orderPrice,double orderQuantity)
	{
		// Price check: deviation = |(price - last) / last| * 100, and the user must confirm when
		// it reaches the threshold. Example: last 10, price 11 gives 10%. Countervalue check:
		// price, or last when price is 0, times quantity times coefficient (field 8, default 1).
		// Underlyings listed in getCurrenciesFut use quantity times coefficient. The check runs
		// only if the first one passed and the quantity is non-zero.
		boolean result = true;
		
		if(orderPrice !=0 )
		{		
			Number warningPercPrice = application.getUserSetup().getPercPriceWarning();
			if(warningPercPrice != null)
			{
				Number lastPrice = getLastPrice(stockInstrumentId);
				if(lastPrice != null)
				{
					double wp = warningPercPrice.doubleValue();
					double last = lastPrice.doubleValue();
					double perc = Math.abs(((orderPrice-last)/last)*100);				
					if(perc >= wp)
						result = application.showOptionDialog(this, 
	                	application.getResourceString("PERC_PRICE_WARNING")+" "+application.getDecimal2digitFormat().format(perc)+"%", 
	                      application.getResourceString("WARNING_LABEL"));
				}		
			}
		}
		
		if(result && orderQuantity != 0)
		{					
			Number warningControval = application.getUserSetup().getcontrovalWarning();
			if(warningControval != null)
			{
				double wc = warningControval.doubleValue();
				DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(getStockInstrumentId());
				Number c = (Number)anag.getFieldValue(8);				
				String undName=(String)anag.getFieldValue(11);
				
				double coeff = c != null ? c.doubleValue() : 1;				
				double controval = 0;
				
				if(orderPrice==0)
				{	
					Number lastPrice = getLastPrice(stockInstrumentId);
					if(lastPrice != null)
					{
						double last = lastPrice.doubleValue();
						
						if(undName != null && application.getStockAnagManager().getCurrenciesFut().contains(undName.trim()))
							controval = orderQuantity*coeff;	
						else
							controval = last*orderQuantity*coeff;					
						if(controval >= wc)
							result = application.showOptionDialog(this, 
								application.getResourceString("CONTROVAL_WARNING")+application.getDecimal2digitFormat().format(wc), 
								application.getResourceString("WARNING_LABEL"));					
					}
				}
				else if(orderPrice!=0)
				{					
					if(undName != null && application.getStockAnagManager().getCurrenciesFut().contains(undName.trim()))
						controval = orderQuantity*coeff;					
					else
						controval = orderPrice*orderQuantity*coeff;					
					if(controval >= wc)
						result = application.showOptionDialog(this, 
                		       "Il controvalore dell'ordine \u00ef\u00bf\u00bd maggiore di "+application.getDecimal2digitFormat().format(wc), 
                		       application.getResourceString("WARNING_LABEL"));
				}
			}
		}		
		return result;
	}
	
	/**
	 * Loads an instrument in a worker. doInBackground strips a "|" suffix and fetches the registry
	 * row and trading setup. doAfter refreshes subscriptions and rebuilds the layout around the
	 * new setup. Ids starting with "$" are refused with the forex warning.
	 */
	@Override
	public void addItem(final String instrumentId) {
		InternalWindowSwingWorker<Boolean, Object> worker = new InternalWindowSwingWorker<Boolean, Object>() {
			DataI an = null;
			StockTrading stockT = null;
			@Override
			protected Boolean doInBackground() throws Exception {
				if(!instrumentId.startsWith("$")){
					// the instrument id may carry a "|"-separated suffix
					String instId = instrumentId;	
					for (int i = 0; i < instrumentId.length(); i++) {
						if(instrumentId.charAt(i) == '|'){
							instId = instrumentId.substring(0, i);
							break;
						}		
					}
					an = application.getStockAnagManager().getRowAnagFromInstrumentId(instId);
					stockT = application.getOrderEntryManager().getStockTrading(instId);					
				}
				return true ;				
			}
			@Override
			protected void doAfter() {
				if(!instrumentId.startsWith("$")){			
					if (an != null) {			
						String service = (String) an.getFieldValue(17);
						if ((service != null) && (!service.equalsIgnoreCase("I"))) {
							// refresh receives the id as given, suffix included.
							refresh(instrumentId, an, stockT);
							// The size is kept and restored after the rebuild so the window does
							// not jump.
							Dimension dim = getSize();
							getContentPane().remove(stockPFPanel);
							getContentPane().remove(bookPanel);
							getContentPane().remove(south);
							getContentPane().setBackground(bookBGColor);
							getContentPane().setLayout(new BorderLayout(0, 0));
							if (isStockPFVisible) {
								getContentPane().add("North", stockPFPanel);
							}
							// Reuses tBook but returns a new scroll pane, so the contract panel is
							// given the new scrollbar below.
							getContentPane().add("Center", createMatrixTablePanel(false));
							if (isContractPanelVisible) {
								getContentPane().add("East", contractPanel);
								if (ROW_NUM<=30){
									contractPanel.setVerticalScrollBar(scrollPane.getVerticalScrollBar());
								}
							}
							// The bar is rebuilt because the account list and price parameters
							// depend on the new stockTrading.
							south.remove(toolbarSouthPanel);
							south.remove(orderEntryPanel);
							createOEBar();
							toolbarSouthPanel = createHotKeysToolbar();
							if (isHotKeyToolbarOn)
								south.add("South", toolbarSouthPanel);
							if (isOeBarVisible) {
								south.add("Center", orderEntryPanel);
								toolbar.addMouseListener(popupListener);
							}
							getContentPane().add("South", south);
							revalidate();
							setSize(dim);
						}
						else {
							application.showMessageDialog(application.getResourceStringParameter("CODE4_WARNING", an.getFieldValue(1)));
						}
						tBook.requestFocusInWindow();
					} 
					// Records which market-stop trigger parameters the instrument supports; trade
					// picks SMK first and then SMK0 or SMK1 by side.
					if(stockT != null) {
						String[] parameters = stockT.getConditionalParameters();
						if(parameters != null) {
							for (int i = 0; i < parameters.length; i++) {
								if(parameters[i] != null && parameters[i].equals("SMK"))
									sMKfound = true;
								if(parameters[i] != null && parameters[i].equals("SMK0"))
									sMK0found = true;
								if(parameters[i] != null && parameters[i].equals("SMK1"))
									sMK1found =  true;
							}
						}
					}
				}
				else{
					application.showMessageDialog(application.getResourceString("FOREX_WARNING"));
				}					
			}
		};
		worker.executeEhanced(this);
	}
	
	/**
	 * Switches the window to a new instrument. On the calling thread it sets anag, the title, the
	 * format and tick decoder, blanks the grid and order tables and updates the kid button. A
	 * background thread then moves the subscriptions and reloads orders. stockInstrumentId is set
	 * right after that thread starts; the thread uses the captured old and new ids.
	 */
	protected void refresh(String instrumentId, DataI data, StockTrading stockT) {
		if (instrumentId != null) {
			stockPFDataChangeHighlighter.stop();			
			if(data != null) {
				anag = data;
				
				String name = (String) anag.getFieldValue(6);
				
				setFrameTitle(name);
								
				decimalMinDigitFormat=  application.getDecimalMinDigitFormat(anag);
				String priceformatCode = (String) anag.getFieldValue(37);
				dynamicTickDecoder = new DynamicTickDecoder(application.getStockAnagManager().getTickMap(priceformatCode), application.getClockManager(), anag, application.getStockAnagManager().getTickExceptions());
				// The format is replaced first because getEmptyData formats the zeros with it.
				tableDataSource.setData(getEmptyData());
				// Makes the next book snapshot rebuild the grid around its bid.
				bookListener.needReset = true;
				ordersData = null;
				priceToMktOrder.clear();
				priceToWaitOrder.clear();		
				stockTrading = stockT;
				// The kid button is shown and filled only when the trading setup has a long key.
				if(stockTrading != null && stockTrading.getKeylong() != null) {
					String flagServizio = (String) anag.getFieldValue(17);
					String isinCode = (String) anag.getFieldValue(3);
					kidUtility.setIsinCode(isinCode);
					kidUtility.getKidButt().setVisible(true);
					kidUtility.setKeyLong(stockTrading.getKeylong());
					kidUtility.setKeyShort(stockTrading.getKeyshort());
					kidUtility.settingFlagDerivato(flagServizio);
				}else {
					kidUtility.getKidButt().setVisible(false);
				}
				final String oldInstrument = stockInstrumentId ;
				final String newInstrument = instrumentId ;
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						if(oldInstrument != null) {
							application.getBookManager().unsubscribe(oldInstrument, bookListener);
							System.out.println(">>> VerticalMatrixWindow unsubscribe() oldInstrument = "+oldInstrument);
							application.getStockInfoManager().unsubscribe(oldInstrument, stockPFUpdateListener);
							application.getPortafoglioManager().removeListener(stockPFUpdateListener);
							application.getOrderManager().removeListner(orderListners);						
							// The stock row is blanked for the new instrument before the new
							// subscriptions deliver data.
							stockPFInfoData = new UpdatableTableData(17, new Object[1][44]);
							stockPFInfoData.setRowDataField(0, 2, newInstrument);
							tStockPFDataSource.setData(stockPFInfoData);
							stockPFUpdateListener.initPortfoglio();							
							// The book is reset to 20 empty levels so stale quantities from the
							// old instrument are not merged.
							Object[][] emptyData = new Object[20][8];
							for (int i = 0; i < 20; i++) emptyData[i] = new Object[] { null, new Long(i + 1), null, null, null, null, null, null, new Long(i + 1), new Long(i + 1) };
							normalBook = new UpdatableTableData(3, emptyData);
						}	
						application.getBookManager().subscribe(newInstrument, bookListener);
						// subscribeAndGet returns a snapshot, which is fed to the listener below
						// so the stock row fills at once.
						DataI price = application.getStockInfoManager().subscribeAndGet(newInstrument, stockPFUpdateListener);
						application.getPortafoglioManager().subscribePortfoglio(stockPFUpdateListener);
						stockPFDataChangeHighlighter.start();
						stockPFInfoData = new UpdatableTableData(17, new Object[1][44]);
						stockPFInfoData.setRowDataField(0, 2, newInstrument);
						tStockPFDataSource.setData(stockPFInfoData);
						stockPFUpdateListener.initPortfoglio();
						stockPFUpdateListener.update(price, 0);
						// Contract panel
						if (contractPanel != null) {
							contractPanel.addItem(newInstrument);
						}
						// END Contract panel
						String symbol = (String) anag.getFieldValue(1);
						OrdersFilterData filter = new OrdersFilterData(symbol, null, null, null);
						try {
							TableDataI t = application.getOrderManager().search(filter);
							ordersData = (UpdatableTableData) t;
							// Rebuilds the price tables from the searched orders before live order
							// updates are subscribed.
							orderListners.createHashtables();
							application.getOrderManager().subscribeOrders(orderListners, filter);
							if (t != null)
								tBook.setForeground(bookFGColor);
							
						} catch (Exception e) {
							e.printStackTrace();
						}	
						stockTrading = application.getOrderEntryManager().getStockTrading(newInstrument);						
					}
				};
				new Thread(runnable).start();
				stockInstrumentId = instrumentId;
				stockSymbol = (String) anag.getFieldValue(1);				
			}
		}
	}
	
	/**
	 * Same switch as refresh, but the state changes run in doInBackground, off the event thread,
	 * and the title is set in doAfter. stockInstrumentId is assigned only after the subscriptions
	 * are made. The contract panel and kid button are left as they are.
	 */
	protected void refreshSW(final String instrumentId) {
		InternalWindowSwingWorker<TableDataI,Object> worker = new InternalWindowSwingWorker<TableDataI,Object>(){
			DataI data = null; 
			@Override
			protected void doBefore() {
				if (instrumentId != null)
				stockPFDataChangeHighlighter.stop();	
			}

			@Override
			protected TableDataI doInBackground() throws Exception {
				TableDataI orders = null;
				if (instrumentId != null) {
					data = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
					if(data != null) {
						anag = data;
						decimalMinDigitFormat=  application.getDecimalMinDigitFormat(anag);

						String priceformatCode = (String) anag.getFieldValue(37);
						dynamicTickDecoder = new DynamicTickDecoder(application.getStockAnagManager().getTickMap(priceformatCode), application.getClockManager(), anag, application.getStockAnagManager().getTickExceptions());
						tableDataSource.setData(getEmptyData());
						bookListener.needReset = true;
						ordersData = null;
						priceToMktOrder.clear();
						priceToWaitOrder.clear();
						
						if(stockInstrumentId != null) {
							application.getBookManager().unsubscribe(stockInstrumentId, bookListener);
							application.getStockInfoManager().unsubscribe(stockInstrumentId, stockPFUpdateListener);
							application.getPortafoglioManager().removeListener(stockPFUpdateListener);
							application.getOrderManager().removeListner(orderListners);						
							stockPFInfoData = new UpdatableTableData(17, new Object[1][44]);
							stockPFInfoData.setRowDataField(0, 2, instrumentId);
							tStockPFDataSource.setData(stockPFInfoData);
							stockPFUpdateListener.initPortfoglio();							
							Object[][] emptyData = new Object[20][8];
							for (int i = 0; i < 20; i++) emptyData[i] = new Object[] { null, new Long(i + 1), null, null, null, null, null, null, new Long(i + 1), new Long(i + 1) };
							normalBook = new UpdatableTableData(3, emptyData);
						}
					
						application.getBookManager().subscribe(instrumentId, bookListener);
						DataI price = application.getStockInfoManager().subscribeAndGet(instrumentId, stockPFUpdateListener);					
						application.getPortafoglioManager().subscribePortfoglio(stockPFUpdateListener);				
						stockPFDataChangeHighlighter.start();
						stockPFInfoData = new UpdatableTableData(17, new Object[1][44]);
						stockPFInfoData.setRowDataField(0, 2, instrumentId);
						tStockPFDataSource.setData(stockPFInfoData);
						stockPFUpdateListener.initPortfoglio();
						stockPFUpdateListener.update(price, 0);
						
						
						String symbol = (String) anag.getFieldValue(1);
						OrdersFilterData filter = new OrdersFilterData(symbol, null, null, null);
						try {
							orders = application.getOrderManager().search(filter);
							ordersData = (UpdatableTableData) orders;
							orderListners.createHashtables();
							application.getOrderManager().subscribeOrders(orderListners, filter);					
						} catch (Exception e) {
							e.printStackTrace();
						}
						stockTrading = application.getOrderEntryManager().getStockTrading(instrumentId);
						stockInstrumentId = instrumentId;
						stockSymbol = (String) anag.getFieldValue(1);
					}
				}
				return orders;
			}
			@Override
			protected void doAfter() {		
				try {
		    		// A non-null order table resets the ladder foreground colour.
		    		TableDataI orders = get();
		    		if(orders != null)
						tBook.setForeground(bookFGColor);
				} catch (InterruptedException e) {
					LoggingService.getDefaultLogger().logError(this, e);
				} catch (ExecutionException e) {
					LoggingService.getDefaultLogger().logError(this, e);
				}
				if(data != null) {
					String name = (String) anag.getFieldValue(6);
					setFrameTitle(name);
				}	
			}			
		};
		worker.executeEhanced(this);
	}
	
	/**
	 * A missing name shows as "--"; the title starts with a space.
	 */
	protected void setFrameTitle(String stockName) {
		if (stockName == null) 
			stockName = "--";
		
		setTitle(" " + stockName);
	}
	
	/**
	 * Unsubscribes on a background thread and closes the contract panel there. It closes the
	 * search helpers and saves the current column layout.
	 */
	@Override
	public void onClose() {
		if(stockInstrumentId != null) {
			stockPFDataChangeHighlighter.stop();			
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					application.getBookManager().unsubscribe(stockInstrumentId, bookListener);
					application.getStockInfoManager().unsubscribe(stockInstrumentId, stockPFUpdateListener);
					application.getPortafoglioManager().removeListener(stockPFUpdateListener);
					application.getOrderManager().removeListner(orderListners);
					if (contractPanel != null) {
						contractPanel.onClose();
					}
				}
			};
			new Thread(runnable).start();
		}	
		if (searcher != null) {
			searcher.close();
		}
		if (listTooltip != null) listTooltip.close();
		saveClientTableFormat();		
	}
	
	/**
	 * Positions match getConstructorParamClasses and the four-argument constructor.
	 */
	public static Object[] getDefaultParameters() {
		return new Object[] { null, null, false, false };
	}
	
	public static Class[] getConstructorParamClasses() {
		return new Class[] { Application.class, String.class, boolean.class, boolean.class };
	}
	
	/**
	 * Reads back what getParameters wrote, "id|center|smart". The text "null" becomes a null id,
	 * and booleans parse as Boolean does ("true" in any case is true). Example: "ABC|true|false".
	 */
	public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
		String instrumentId = null;
		boolean automaticCenter = false;
		boolean automaticCenterI = false;
		if (windowInfo != null) {
			String[] array = windowInfo.createArrayParameters();
			if ((array != null) && (array[0] != null)) {
				instrumentId = array[0].equals("null")?null:array[0];
			}
			if ((array != null) && (array.length > 1) && (array[1] != null)) {
				automaticCenter = new Boolean(array[1]).booleanValue();
			}
			if ((array != null) && (array.length > 2) && (array[2] != null)) {
				automaticCenterI = new Boolean(array[2]).booleanValue();
			}
		}
		return new Object[] { appl, instrumentId, automaticCenter, automaticCenterI };
	}

    /**
     * Records each ladder column's visible position (width 0) and each stock column's position and
     * width. Widths are taken only when the frame is not maximized, so maximized widths are not
     * stored. Both are merged into the table formats.
     */
    public void saveClientTableFormat() {

        ClientTableFormat ctf = new ClientTableFormat();
        Enumeration e = tBook.getColumnModel().getColumns();
        int i = 0;
        while (e.hasMoreElements()) {
            TableColumn tc = (TableColumn) e.nextElement();
            ColumnFormat cf = tBookTableFormat.getColumn(i);
            // Model index i is converted to its view index so the saved order reflects the user's
            // reordering.
            int visibleCol = tBook.convertColumnIndexToView(i);
            ctf.setVisibleColumnInfo(cf.getColumnName(), 0,
                    visibleCol);
            i++;
        }

        tBookTableFormat.merge(ctf);

        ctf = new ClientTableFormat();
        e = tStockPF.getColumnModel().getColumns();
        i = 0;
        while (e.hasMoreElements()) {
            TableColumn tc = (TableColumn) e.nextElement();
            ColumnFormat cf = tStockPFTableFormat.getColumn(i);
            int visibleCol = tStockPF.convertColumnIndexToView(i);
            int w = 0;
            if (!isMaximum()) {
                w = tStockPF.getColumnModel().getColumn(visibleCol).getWidth();
                cf.setColumnWidth(1, w);
            } else {
                w = 0;
            }
            ctf.setVisibleColumnInfo(cf.getColumnName(), w,
                    visibleCol);
            i++;
        }
        tStockPFTableFormat.merge(ctf);
    }

    public ClientTableFormat getContractFcClientTableFormat() {
        if (isContractPanelVisible) {
            return contractPanel.getContractFcClientTableFormat();
        } else {
            return null;
        }

    }

    /**
     * reloadTableFormat - method help reload TF
     */
    @Override
    public void reloadTableFormat() {

        // Rebuilds both tables from freshly loaded formats, adds the listeners to the new table
        // objects, swaps the panels, shares the scrollbar again and re-registers drop targets.
        // Then refreshSW resubscribes the current instrument.
        Dimension dim = getSize();
        JComponent oldComp = stockPFPanel;
        // Replaces stockPFPanel; the old one is kept in oldComp so it can be removed.
        createStockPFTable(true);
        if (isStockPFVisible) {
            getContentPane().remove(oldComp);
            getContentPane().add("North", stockPFPanel);
            tStockPF.addMouseListener(popupListener);
            tStockPF.addMouseListener(stockPfListener);
            setSize(dim);
        }

        //setup book
        oldComp = bookPanel;
        createMatrixTablePanel(true);

        //setup listeners
        tBook.addMouseMotionListener(bookMouseMotion);
        tBook.addMouseListener(bookTradingMouseListener);
        tBook.getTableHeader().addMouseListener(bookHeaderMouseListener);
        tBook.addKeyListener(keyListener);
        tBook.addFocusListener(focusListener);
        if (isContractPanelVisible && contractPanel != null) {
            contractPanel.addKeyListener(keyListener);
        }

        getContentPane().remove(oldComp);
        getContentPane().add("Center", bookPanel);
        setSize(dim);

        if (isStockPFVisible) {
            getContentPane().remove(oldComp);
            getContentPane().add("North", stockPFPanel);
        }

        if (isContractPanelVisible && ROW_NUM <= 30) {
            contractPanel.setVerticalScrollBar(scrollPane.getVerticalScrollBar());
        }

        setSize(dim);

        initDropTarget(stockPFPanel);
        initDropTarget(bookPanel);

        // With a null id, refreshSW only does nothing.
        refreshSW(stockInstrumentId);
    }

    /**
     * Applies changed visibility settings by toggling the parts whose flag differs from
     * BookVerticalInfo. stop is true when the contract panel is about to be shown; the panel
     * created then already has the configured width, so the width rebuild below is skipped.
     */
    public void reloadBookOption() {

        boolean stop = (!isContractPanelVisible) && bookVerticalInfo.getShowContract();

        getSize();
        if (isContractHederVisible != bookVerticalInfo.getShowContractHeader()) {
            addRemoveContractHeader();
        }
        if (isContractPanelVisible != bookVerticalInfo.getShowContract()) {
            addRemoveContractPanel();
        }
        if (isOeBarVisible != bookVerticalInfo.getShowOeBar()) {
            addRemoveOeBar();
        }
        if (isHeavyQuantityVisible != bookVerticalInfo.getShowHeavyQuantity()) {
            addRemoveHeavyQuantity();
        }
        if (isStockPFVisible != bookVerticalInfo.getShowStockPF()) {
            addRemoveStockPF();
        }
        if (isContractPanelVisible && !stop) {
            int cw = bookVerticalInfo.getContractWidth();
            // A changed width rebuilds the panel, reloads the instrument, shares the scrollbar
            // again and adds popup and key listeners to the new panel.
            if (contractPanel.getDimension().width != cw) {
                Dimension prefSize = contractPanel.getPreferredSize();
                getContentPane().remove(contractPanel);
                contractPanel.onClose();
                contractPanel = new ExternalContract(application, stockInstrumentId, null, this, false, bookVerticalInfo);
                contractPanel.setPreferredSize(new Dimension(cw, prefSize.height));
                contractPanel.addItem(stockInstrumentId);
                if (ROW_NUM <= 30) {
                    contractPanel.setVerticalScrollBar(scrollPane.getVerticalScrollBar());
                }
                getContentPane().add("East", contractPanel);

                Component[] children = contractPanel.getComponents();
                addPopupToChildren(children);
                contractPanel.addKeyListener(keyListener);
            }
        }
    }

    /**
     * Rebuilds the order bar, for example after its composition changed, keeping the window size.
     */
    public void reloadToolbar() {
        Dimension d = getSize();
        if (isOeBarVisible) {
            south.remove(orderEntryPanel);
        }
        createOEBar();
        if (isOeBarVisible) {
            south.add("Center", orderEntryPanel);
            toolbar.addMouseListener(popupListener);
        }
        setSize(d);
    }

    /**
     * Hiding shrinks the window by the toolbar's preferred height, and showing grows it by the
     * whole panel's preferred height.
     */
    public void addRemoveOeBar() {
        Dimension d = getSize();
        if (isOeBarVisible) {
            south.remove(orderEntryPanel);

            isOeBarVisible = !isOeBarVisible;
            setSize(d.width, d.height - toolbar.getPreferredSize().height);

            revalidate();

        } else {
            south.add("Center", orderEntryPanel);

            setSize(d.width, d.height + (orderEntryPanel.getPreferredSize().height));
            isOeBarVisible = !isOeBarVisible;

            revalidate();

        }
    }

    /**
     * The flag flips first; showing builds a new strip, and both branches resize by the strip's
     * preferred height.
     */
    public void addRemoveHeavyQuantity() {
        Dimension d = getSize();
        isHeavyQuantityVisible = !isHeavyQuantityVisible;
        if (isHeavyQuantityVisible) {
            showQuantityHeavy();
            setSize(d.width, d.height + quantityHeavyComponent.getPreferredSize().height);
        } else {
            hideQuantityHeavy();
            setSize(d.width, d.height - quantityHeavyComponent.getPreferredSize().height);
        }
    }

    /**
     * Resizes by the stock table's height plus its header when that is shown.
     */
    public void addRemoveStockPF() {
        Dimension d = getSize();
        if (isStockPFVisible) {
            isStockPFVisible = false;
            getContentPane().remove(stockPFPanel);
            int h = tStockPF.getPreferredSize().height
                    + (isStockPFHederVisible ? tStockPF.getTableHeader().getPreferredSize().height : 0);
            setSize(d.width, d.height - h);
        } else {
            isStockPFVisible = true;
            getContentPane().add("North", stockPFPanel);
            int h = tStockPF.getPreferredSize().height
                    + (isStockPFHederVisible ? tStockPF.getTableHeader().getPreferredSize().height : 0);
            setSize(d.width, d.height + h);
        }
    }

    /**
     * Without a contract panel nothing changes, the flag included.
     */
    public void addRemoveContractHeader() {

        if (contractPanel != null) {

            Dimension d = getSize();
            isContractHederVisible = !isContractHederVisible;
            contractPanel.addRemoveTableHeader(isContractHederVisible);

            invalidate();
            revalidate();

            setSize(d);
        }
    }

    /**
     * Hiding closes the panel and drops it, and when the scrollbar was shared the ladder gets its
     * own scrollbar back. Showing builds a new panel sized to the ladder, loads the instrument,
     * shares the scrollbar and widens the window by the configured width.
     */
    public void addRemoveContractPanel() {

        Dimension d = getSize();
        if (isContractPanelVisible) {
            isContractPanelVisible = false;
            getContentPane().remove(contractPanel);
            contractPanel.onClose();
            setSize(d.width - bookVerticalInfo.getContractWidth(), d.height);
            contractPanel = null;
            if (ROW_NUM <= 30) {
                scrollPane.setVerticalScrollBar(scrollPane.createVerticalScrollBar());
            }
        } else {
            isContractPanelVisible = true;
            if (contractPanel == null) {

                BookFcInfo info = bookVerticalInfo;
                contractPanel = new ExternalContract(application, stockInstrumentId, null, this, false, info);

                // setting right size
                int height = tBook.getPreferredSize().height
                        + (isBookHederVisible ? tBook.getTableHeader().getPreferredSize().height : 0);

                contractPanel.setPreferredSize(new Dimension(bookVerticalInfo.getContractWidth(), height));
                // register popup to table
                Component[] children = contractPanel.getComponents();
                addPopupToChildren(children);
                contractPanel.addKeyListener(keyListener);
            }
            if (stockInstrumentId != null) {
                contractPanel.addItem(stockInstrumentId);
            }
            getContentPane().add("East", contractPanel);
            if (ROW_NUM <= 30) {
                contractPanel.setVerticalScrollBar(scrollPane.getVerticalScrollBar());
            }
            setSize(d.width + bookVerticalInfo.getContractWidth(), d.height);
        }
    }

    /**
     * Adds the popup listener to each JComponent in the tree, recursing into containers but
     * skipping bookPanel and its children.
     */
    protected void addPopupToChildren(Component[] components) {

        for (int i = 0; components != null && i < components.length; i++) {
            if (components[i] != bookPanel) {

                if (components[i] instanceof JComponent) {
                    JComponent comp = (JComponent) (components[i]);
                    comp.addMouseListener(popupListener);
                }
                if (components[i] instanceof Container) {

                    Component[] children = ((Container) components[i]).getComponents();
                    addPopupToChildren(children);

                }
            }
        }
    }

    /**
     * reload ON-FLY's colors and font
     */
    @Override
    public void reloadGraphics() {

        // Applies changed fonts and colours live. reloadBookOption runs first, the settings are
        // re-read, and then headers, data source, tables, scroll pane, strip and contract panel
        // are recoloured. Width scales by new font size / old font size. Example: 400 wide, font
        // 12 to 15 gives 500. Height comes from calculateSize. A maximized frame keeps its size.
        Dimension dim = getSize();

        reloadBookOption();

        bookVerticalInfo = application.getBookVerticalInfo();

        tableGraphicsBook = bookVerticalInfo.getBookTableGraphic();
        bookBGColor = tableGraphicsBook.getCBG();
        bookFGColor = tableGraphicsBook.getCFG();
        bidBGColor = tableGraphicsBook.getBidBG();
        bidFGColor = tableGraphicsBook.getBidFG();
        askBGColor = tableGraphicsBook.getAskBG();
        askFGColor = tableGraphicsBook.getAskFG();
        bookContentFont = tableGraphicsBook.getCFont();
        viewColumnColor = tableGraphicsBook.getVerticalColomnColor();
        viewLastPrice = tableGraphicsBook.getVLastPrice();
        viewMaxMin = tableGraphicsBook.getVMaxMin();
        viewHeader = bookVerticalInfo.getShowBookHeader();

        if (!viewHeader) {
            bidFont = new Font(bidFont.getName(), Font.PLAIN, 0);
            askFont = bidFont;
        } else {
            bidFont = tableGraphicsBook.getBidFont();
            askFont = tableGraphicsBook.getAskFont();
        }
        ((BookVerticalHeaderRenderer) tBook.getTableHeader().getDefaultRenderer()).setColorsAndFonts(bidBGColor, bidFGColor,
                bidFont, askBGColor, askFGColor, askFont);

        tableDataSource.setBidAskColor(bidBGColor, askBGColor);
        tableDataSource.setEmptyColor(bookBGColor);
        
        tableDataSource.setQtaColorFlag(viewColumnColor);
        
        tBook.setBackground(bookBGColor);
        tBook.setForeground(bookFGColor);

        tBook.getTableHeader().setBackground(bidBGColor);
        tBook.getTableHeader().setForeground(bidFGColor);

        bidAskRender.setColors(bidBGColor, askBGColor); // set the colors too
        tBook.setDimensionFont(bookContentFont);
        tBook.setRowHeight(bookContentFont.getSize() + 4);
        // for correct layout
        tBook.getTableHeader().setFont(bookContentFont);
        tBook.setGridColor(Color.darkGray);

        tStockPF.setBackground(bookBGColor);
        tStockPF.setForeground(bookFGColor);
        tStockPF.setFont(bookContentFont);
        tStockPF.setRowHeight(bookContentFont.getSize() + 2);
        tStockPF.getTableHeader().setFont(bookContentFont);
        tStockPF.getTableHeader().setVisible(
                bookVerticalInfo.getShowBookHeader());

        getContentPane().setBackground(bookBGColor);
        bookPanel.setBackground(bookBGColor);
        scrollPane.getVerticalScrollBar().setUI(
                (ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(), bookBGColor));

        scrollPane.getViewport().setBackground(bookBGColor);
        scrollPane.setBackground(bookBGColor);
        if (quantityHeavyComponent != null) {
            quantityHeavyComponent.setColors(bidBGColor, askBGColor);
        }
        if (contractPanel != null) {
            // The contract panel reads the shared settings, so they are written back before it
            // reloads.
            bookVerticalInfo.setBookTableGraphic(tableGraphicsBook);
            application.setBookVerticalInfo(bookVerticalInfo);
            contractPanel.reloadGraphics();
        }
        
        if (!isMaximum()) {
            Dimension d = calculateSize();
            Double w
                    = dim.getWidth()
                    * tableGraphicsBook.getCFont().getSize() / oldFontSize;
            dim = new Dimension(w.intValue(), d.height);
        }
        // Updated after scaling, so the next reload scales from the size now in use.
        oldFontSize = bookContentFont.getSize();
        setSize(dim);
    }

    /**
     * Builds a new strip with a 20-pixel scroll gap, fills it from normalBook at once and tells
     * the renderer to show quantities.
     */
    protected void showQuantityHeavy() {
        int sScrollGap = 20;
        quantityHeavyComponent = new QuantityHeavyComponent(6, bidBGColor,
                askBGColor, bidAskRender.getBookBackground(tBook.getBackground(), 7),
                sScrollGap, application.getIntegerFormat());
        quantityHeavyComponent.setSize(new Dimension(
                tBook.getPreferredSize().width, 1));
        quantityHeavyComponent.setBackground(tBook.getBackground());
        bookPanel.add("South", quantityHeavyComponent);

        quantityHeavyComponent.update(normalBook);
        bidAskRender.setShowQuantity(true);
    }

    /**
     * The strip is emptied and removed but the reference is kept, so later updates still reach it.
     */
    protected void hideQuantityHeavy() {
        bookPanel.remove(quantityHeavyComponent);
        quantityHeavyComponent.update((TableDataI) null);
        bidAskRender.setShowQuantity(false);
    }

    /**
     * Replaces the highlighter with one using the given enabled and mono flags and the user's
     * colours; start is not called in this method.
     */
    @Override
    public void setHighlighterEnabled(boolean flag, boolean mono) {
        if (stockPFDataChangeHighlighter != null) { stockPFDataChangeHighlighter.stop(); stockPFDataChangeHighlighter.removeAslistner(); }
        stockPFDataChangeHighlighter = new TableDataChangeHighlighter(this, tStockPF, tStockPFTableFormat.getMonitoredColums());
        stockPFDataChangeHighlighter.setEnabled(flag);
        stockPFDataChangeHighlighter.setMonocromatic(mono);
        stockPFDataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()), new Color(application.getUserSetup().getBiColor2()));
    }

    @Override
    public String getParameters() {

        return parameters = stockInstrumentId + "|" + this.automaticCenter2+ "|" + this.automaticCenterI;

    }

    @Override
    public String getHelpName() {
        return "";
    }

    /**
     * Header cells: bid and ask columns use the configured colours, and the others grey. Orders,
     * price, bid and ask headers look like buttons, with a light top-left edge, a dark
     * bottom-right edge and a gradient to half height. Their tooltips describe the actions bound
     * in bookHeaderMouseListener.
     */
    public class BookVerticalHeaderRenderer extends BookHeaderRenderer {

        Color gridColor; // grid line color of the non-button header cells
        String deleteOrderStr;
        boolean isButton = false;
        Color ligthColor;

        public BookVerticalHeaderRenderer(Color bidBGColor, Color bidFGColor, Font bidFont, Color askBGColor, Color askFGColor,
                Font askFont, Color bg, Color cGrigColor) {
            super(bidBGColor, bidFGColor, bidFont, askBGColor, askFGColor, askFont, bg, cGrigColor);
            gridColor = Color.darkGray;
            deleteOrderStr = application.getResourceString("LOWER_DELETE_ORDERS");
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            if (table != null) {
                JTableHeader header = table.getTableHeader();
                if (header != null) {
                    setForeground(header.getForeground());
                    if (column == tableDataSource.QTY_BID_TF_COL_INDEX) {
                        setBackground(bidBGColor);
                        ligthColor = GraphicUtil.getLightColorNew(bidBGColor, 50);
                        setForeground(bidFGColor);
                        setFont(bookContentFont);
                        setToolTipText(deleteOrderStr + " bid");
                    } else if (column == tableDataSource.QTY_ASK_TF_COL_INDEX) {
                        setBackground(askBGColor);
                        setForeground(askFGColor);
                        ligthColor = GraphicUtil.getLightColorNew(askBGColor, 50);
                        setFont(bookContentFont);
                        setToolTipText(deleteOrderStr + " ask");
                    } else {
                        setBackground(Color.gray);
                        ligthColor = GraphicUtil.getLightColorNew(Color.gray, 50);
                        setForeground(centralGridColor);
                        setFont(bookContentFont);
                        if (column == tableDataSource.ORDERS_TF_COL_INDEX) {
                            setToolTipText(deleteOrderStr);
                        } else if (column == tableDataSource.PRICE_TF_COL_INDEX) {
                            // Uses the header value as tooltip; the price column's header value
                            // must be non-null.
                            setToolTipText(value.toString());
                        } else {
                            setToolTipText("");
                        }
                    }

                    Border outside = null;
                    if (column == tableDataSource.ORDERS_TF_COL_INDEX
                            || column == tableDataSource.PRICE_TF_COL_INDEX
                            || column == tableDataSource.QTY_ASK_TF_COL_INDEX
                            || column == tableDataSource.QTY_BID_TF_COL_INDEX) {
                        outside = BorderFactory.createCompoundBorder(
                                BorderFactory.createMatteBorder(1, 1, 0, 0, ligthColor),
                                BorderFactory.createMatteBorder(0, 0, 1, 1,
                                GraphicUtil.getDarkColor(getBackground(), 90)));
                        // isButton is read by getColor2 and getPoint2 when the gradient is
                        // painted.
                        isButton = true;
                    } else {
                        outside = BorderFactory.createCompoundBorder(
                                BorderFactory.createEmptyBorder(1, 1, 0, 0),
                                BorderFactory.createMatteBorder(0, 0, 1, 1, gridColor)
                                );
                        isButton = false;
                    }

                    setBorder(BorderFactory.createCompoundBorder(outside, BorderFactory.createEmptyBorder(0, 0, 1, 0)));

                }
            }
            setText(value == null ? "" : value.toString());
            return this;
        }

        @Override
        public Color getColor1() {
            return getBackground();
        }

        @Override
        public Color getColor2() {
            // Buttons shade to the lighter tone, and other cells to dark grey.
            return isButton ? ligthColor : Color.DARK_GRAY;
        }

        @Override
        public Point getPoint1() {
            return new Point(0, 0);
        }

        @Override
        public Point getPoint2() {
            // Buttons fade over the top half; other cells over the full height.
            return isButton ? new Point(0, getHeight() / 2) : new Point(0, getHeight());
        }
    }

    /**
     * Merges each row of a snapshot into normalBook using the BookRow format's key field.
     */
    public void updateBook(TableDataI data) {

        for (int i = 0; i < data.getRowCount(); i++) {
            updateBook(data.getRowData(i), bookRowDF.getKeyFieldIndex());
        }
    }
    
    
    /**
     * Finds the row whose key matches and updates it in place. It returns that row, or -1 when
     * inputs are null, the key is missing or no row matches. Synchronized with centerPrice so the
     * grid is not rebuilt during a merge.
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
     * Rebuilds the grid around the best bid (normalBook row 0, field 3). Row ROW_NUM/2 gets the
     * bid, rows above step up one tick each and rows below step down. Example: 30 rows, bid 10.00,
     * tick 0.01: row 15 = 10.00, row 0 = 10.15, row 16 = 9.99, row 29 = 9.86. The converted book
     * is then applied to the grid. No bid, or no anag, blanks the grid.
     */
    protected synchronized void centerPrice() {        
        Number bidPrice =  (Number) normalBook.getRowData(0).getFieldValue(3);
        UpdatableTableData data = getEmptyData();
        
        if (bidPrice == null || bidPrice.doubleValue() == 0.0 || anag == null) {
            for (int i=0;i<tBook.getRowCount();i++) {
                
                pricesNum[i] = new java.math.BigDecimal("0");
                String p = decimalMinDigitFormat.format(0L);
                data.getRowData(i).setFieldValue(2, p);
                
            }
            tableDataSource.setData(data);
                       
            return;
        }
        //update the price
        BigDecimal tick0 = (BigDecimal) anag.getFieldValue(9);
        BigDecimal tick = tick0;
        
        BigDecimal last = DynamicTickDecoder.numberToBigDecimal(bidPrice);
        
        tick = dynamicTickDecoder.findDinamicTick(last);
        
        int temp = (ROW_NUM)/2;
        
        for (int i=temp ; i>=0 ;i--) {
            pricesNum[i] = last;
            String p = decimalMinDigitFormat.format(last.doubleValue());
            data.setRowDataField(i, 2, p);
            // Going up, the next tick is looked up at price + current tick, so a band change above
            // the price uses the new band's tick.
            tick = dynamicTickDecoder.findDinamicTick(new Double(last.doubleValue() + (tick==null?tick0.doubleValue():tick.doubleValue())));
            last = last.add((tick==null?tick0:tick)  );
        }
        // Rows below the middle row start again from the bid.
        temp++;
        
        last = DynamicTickDecoder.numberToBigDecimal(bidPrice);
        for (int i=temp ; i<tBook.getRowCount();i++) {
            // Going down, the tick is looked up at the current price before subtracting.
            tick = dynamicTickDecoder.findDinamicTick(last);
            last = last.subtract((tick==null?tick0:tick));
            
            pricesNum[i] = last;
            
            String p = decimalMinDigitFormat.format(last);
            
            data.setRowDataField(i, 2, p);
            
        }
        
        // The grid is installed first and the book rows applied after it.
        TableDataI data2 = convertBookToVertical(normalBook);
        tableDataSource.setData(data);
        
        
        
        tableDataSource.update(data2);
        
        
    }
    
    
    
    
    /**
     * Price -1 and column -1 mean "take price and quantity from the order bar".
     */
    public void trade(boolean buy) {
        trade(buy, -1,0 ,0,-1);
    }
    
    /**
     * Places one order. Quantity comes from the bar, or from qty when clicking the P/L column or
     * when the field is hidden. The account must resolve. A positive trigger needs a stop
     * parameter the instrument supports. The price parameter and price depend on how the trade was
     * started. The price is validated and, for stops, checked against last and bid/ask, then the
     * user confirms warnings before tradeOther sends it. Failures are shown as messages.
     */
    public void trade(boolean buy, double price, double trigPrice, long qty,int col) {
        try {    
            //fix problem of rounding of numbers
            price = round(price, 9); trigPrice = round(trigPrice, 9);
            
            Long click_time = application.getPerfomanceManager().getServerTime();
            Long rt = application.getPerfomanceManager().getLastRoundTrip();
            
            if (stockInstrumentId != null && stockTrading != null) {
                
                long quantity = 0;
                Date validity = null;
                
                //checking quantity                 
                if ((col != tableDataSource.PL_TF_COL_INDEX  &&  quantityField != null && quantityField.isVisible()  ) || col == -1) {
                    quantityField.check();
                    quantity = quantityField.getNumber().longValue();
                }
                else {//no colpo d'occhio
                    quantity = qty;
                }
                
                
                
                // A missing or zero quantity raises 666908, which the handler below shows as a
                // format warning.
                if (quantity <= 0) {
                    ApplicationException exception = new ApplicationException(666908, new Object[]{"Quantita'"});
                    throw exception;
                }
                
                String tradeAccountParameter = stockPFUpdateListener.getAccount();
                if (tradeAccountParameter == null) {
                    ApplicationException exception = new ApplicationException(667029);
                    throw exception;
                }
                String trigParam = null;
                //type of stop parameter
                
                if (trigPrice > 0) {//check only if the trigger price is positive
                    // Limit stop: buys use TRD0, else ASK0; sells use TRD1, else BID1. Market stop
                    // (getMktStopOn) uses SMK, else SMK0 for buys or SMK1 for sells. When none is
                    // available the order is refused.
                    if(!bookVerticalInfo.getMktStopOn()) {
                        String parameters[] = stockTrading.getConditionalParameters();
                        List list = Arrays.asList(parameters);
                        //check for available trigger parameter
                        if (buy) {
                            if (list.contains("TRD0") || list.contains("ASK0")) {//chek for ask0 or tr0
                                if(list.contains("TRD0"))
                                    trigParam = "TRD0";
                                else
                                    trigParam = "ASK0";
                            }
                            else {
                                ApplicationException exception = new ApplicationException(666101, application.getResourceString("STP_IW_NOT_AVAILABLE"));
                                throw exception;
                            }
                        }
                        else {
                            
                            if (list.contains("TRD1") || list.contains("BID1")) {//chek for bid1 or tr1
                                if(list.contains("TRD1"))
                                    trigParam = "TRD1";
                                else
                                    trigParam = "BID1";                                
                                
                            }
                            else {
                                ApplicationException exception = new ApplicationException(666101, application.getResourceString("STP_IW_NOT_AVAILABLE"));
                                throw exception;
                            }
                        }
                    }
                    else {//market stop
                        //check for SMK, otherwise, check SMK0 or SMK1
                        if (sMKfound) {
                            trigParam = "SMK";
                        }
                        else {
                            if (sMK0found  && buy)
                                trigParam = "SMK0";
                            else if (sMK1found && !buy)
                                trigParam = "SMK1";
                            else {
                                ApplicationException exception = new ApplicationException(666100, application.getResourceString("STP_MKT_NOT_AVAILABLE"));
                                throw exception;
                            }
                        }
                        
                    }
                    
                    
                }
                
                
                String priceParam = null;
                //check price parameter
                if (col < 0) {//no column given
                    
                    if (priceCombo != null && priceCombo.isVisible())
                        priceParam = stockTrading.getPriceParameters()[priceCombo.getSelectedIndex()];                
                    else 
                        priceParam = "LDP";
                    
                    
                    if (priceParam.equals("ECO") || priceParam.equals("MTL")) {
                        price = 0d;
                    }
                    else {//check pzo parameter
                        
                        boolean tickVarIsPresent = false;
                        String bar[] = bookVerticalInfo.getOeBarComposition();
                        int i=0;
                        for (;i<bar.length;i++) {
                            if (bar[i].equals("PzoField")) {
                                tickVarIsPresent = true;
                                break;
                            }
                        }
                        if(priceField != null && tickVarIsPresent){
                            Number p = getLastPrice();
                            if (p != null) {
                                price = round(p.doubleValue(), 9);                            
                                if (price  > 0) {
                                    BigDecimal tick0 = (BigDecimal) anag.getFieldValue(9);
                                    // Example: last 10.00, tick 0.01, "+3 ticks" is index 7 in
                                    // ticksVal, which is 3, so the price becomes 10.03.
                                    int tickCount = ticksVal[priceField.getSelectedIndex()];
                                    
                                    int count = Math.abs(tickCount);
                                    BigDecimal tick = tick0;
                                    BigDecimal result = DynamicTickDecoder.numberToBigDecimal(p);
                                    for (i=0; i<count;i++) {
                                        
                                        if (tickCount > 0) {
                                            
                                            tick = dynamicTickDecoder.findDinamicTick(new Double(result.doubleValue() + (tick==null?tick0.doubleValue():tick.doubleValue())));
                                            result = result.add((tick==null?tick0:tick)  );
                                            
                                        }
                                        else {
                                            
                                            tick = dynamicTickDecoder.findDinamicTick(result);
                                            result = result.subtract((tick==null?tick0:tick)  );
                                            
                                        }
                                    }
                                    price = result.doubleValue();                           
                                }
                                else
                                    price = 0.0;
                            }
                            else
                                price = 0.0;
                            
                        }
                        else
                            price = -1;
                    }
                    
                    
                }
                else if (trigParam == null){
                    // Ladder click without a trigger: the clicked row's price is sent as LDP.
                    priceParam = "LDP";
                    //price not changed
                }
                else {
                    // Ladder stop: with LDP chosen and the tick selector in use, the limit is the
                    // trigger moved by the selected ticks. Other combo codes keep price 0. With
                    // the combo hidden the order goes as ECO with price 0.
                    if (priceCombo != null && priceCombo.isVisible()) {
                        priceParam = stockTrading.getPriceParameters()[priceCombo.getSelectedIndex()];
                        //ldp order: the price is the trigger price moved by the selected ticks
                        if (priceParam.equals("LDP")) {
                            //check tick variation
                            
                            boolean tickVarIsPresent = false;
                            String bar[] = bookVerticalInfo.getOeBarComposition();
                            int i=0;
                            for (;i<bar.length;i++) {
                                if (bar[i].equals("PzoField")) {
                                    tickVarIsPresent = true;
                                    break;
                                }
                            }
                            
                            if (priceParam.equals("LDP") && priceField != null && priceField.isVisible() && tickVarIsPresent) {
                                if(trigPrice > 0) {
                                    BigDecimal tick0 = (BigDecimal) anag.getFieldValue(9);
                                    int tickCount = ticksVal[priceField.getSelectedIndex()];
                                    
                                    
                                    
                                    int count = Math.abs(tickCount);
                                    
                                    BigDecimal tick = tick0;
                                    BigDecimal result = DynamicTickDecoder.numberToBigDecimal(new Double(trigPrice));
                                    
                                    for (i=0; i<count;i++) {
                                        
                                        if (tickCount > 0) {
                                            
                                            
                                            tick = dynamicTickDecoder.findDinamicTick(new Double(result.doubleValue()+ (tick==null?tick0.doubleValue():tick.doubleValue())));
                                            result = result.add((tick==null?tick0:tick)  );
                                            
                                        }
                                        else {
                                            
                                            tick = dynamicTickDecoder.findDinamicTick(result);
                                            result = result.subtract((tick==null?tick0:tick)  );
                                            
                                        }
                                    }
                                    price = result.doubleValue();
                                }
                                else {
                                    price = -1;
                                }
                            }
                            else {
                                
                                price = -1;
                                
                            }
                        }
                        
                        
                        
                    }
                    else {
                        priceParam = "ECO";
                    }
                }
                
                
                //check price parameter
                if (price < 0 || (!priceParam.equals("ECO") && !priceParam.equals("MTL") && price == 0.0)) {
                    ApplicationException exception = new ApplicationException(666908, new Object[]{ application.getResourceString("LONG_PZO_LABEL") });
                    throw exception;
                    
                }
                else if (priceParam.equals("ECO") && price != 0.0) {
                    ApplicationException exception = new ApplicationException(666909, new Object[]{application.getResourceString("LONG_PZO_LABEL") });
                    
                    
                    throw exception;
                    
                    
                }
                
                else if (priceParam.equals("MTL") && price != 0.0) {
                    ApplicationException exception = new ApplicationException(666909, new Object[]{application.getResourceString("LONG_PZO_LABEL") });
                    
                    
                    throw exception;
                    
                    
                }
                
               
                String qtaParam = null;
                
                // Buy stops are refused when the trigger is at or below last, or below the bid.
                // Example: last 10, bid 9.98, trigger 10 is refused. The check applies only while
                // both bid and last are non-zero.
                if (trigParam != null  && buy) {
                    Number last = getLastPrice();
                    Number bidPrice =  (Number)  normalBook.getRowDataField(0, 3);
                    double bidP = 0.0;
                    double lastP = 0.0;
                    if (bidPrice != null)
                        bidP = bidPrice.doubleValue();
                    if (last != null)
                        lastP  = last.doubleValue();
                    
                    if (bidP !=  0.0 && lastP != 0.0 && (trigPrice <= lastP || trigPrice < bidP )) {
                        application.showMessageDialog(application.getResourceString("SPREAD_BOOK_WARNING"),
                                null, new Dimension(200, 120));
                        return;
                        
                    }
                }
                else if (trigParam != null && !buy) {
                    // Sell stops mirror the buy case: refused when the trigger is at or above
                    // last, or above the ask.
                    Number last = getLastPrice();
                    Number askPrice =  (Number) normalBook.getRowDataField(0, 6);
                    double askP = 0.0;
                    double lastP = 0.0;
                    if (askPrice != null)
                        askP = askPrice.doubleValue();
                    if (last != null)
                        lastP  = last.doubleValue();
                    
                    if (askP !=  0.0 && lastP != 0.0 && (trigPrice >= lastP || trigPrice > askP)) {
                        application.showMessageDialog(application.getResourceString("SPREAD_BOOK_WARNING"),
                                null, new Dimension(200, 120));
                        return;
                        
                    }
                }
                
                
                
                if (!checkWarning(price, quantity))
                    return;
                
                
                if(qtaParam != null &&!qtaParam.equals("") && !qtaParam.equals("none")&& priceParam.equals("MTL")) {
                    throw new ApplicationException(668016);
                }                
                
                
                // Duration VSC and origin VERT. The trigger and its parameter travel with the
                // price and price code.
                OrderEntryVerify verifyOrder =  new OrderEntryVerify(stockInstrumentId,buy?"C":"V",
                        quantity, 
                        price,
                        null,//validity 
                        qtaParam,//quantita visualizzata
                        priceParam,//order type
                        "VSC",//order duration
                        null,//order type price
                        0l,
                        trigPrice,//stop price
                        trigParam,//TRP,TRG type stop parameter
                        tradeAccountParameter,
                        "VERT");
                application.getOrderEntryManager().tradeOther(verifyOrder, this,anag,!application.getUserSetup().getEnableDom(),click_time,rt);
                        
            }
            else if (stockTrading == null) {
                application.showMessageDialog( application.getResourceString("CODE2_WARNING"));
            }
            
            
        }
        catch(ApplicationException e) {
            
            String text = null;
            
            // Known validation codes get their specific localized message, and other application
            // errors go to the generic handler.
            if(e.getErrorCode()==666908 || e.getErrorCode()==666907|| e.getErrorCode()==666903) {
                text = application.getResourceStringParameter("BAD_FORMAT_WARNING",e.getErrorParameters()[0]);
                application.showMessageDialog( text);
            }
            else if(e.getErrorCode()==666909) {
                
                text = application.getResourceString("PRC2_WARNING");
                application.showMessageDialog( text);
                
            }
            else if(e.getErrorCode()==666900) {
                
                text = application.getResourceString("DATE6_WARNING");
                application.showMessageDialog( text);
                
            }
            else if(e.getErrorCode()==666902) {
                
                text = application.getResourceString("DATE7_WARNING");
                application.showMessageDialog( text);
                
            }
            
            else if(e.getErrorCode()==666100) {
                
                text = application.getResourceString("STP_MKT_NOT_AVAILABLE");
                application.showMessageDialog( text);
                
            }
            else if(e.getErrorCode()==666101) {
                
                text = application.getResourceString("STP_IW_NOT_AVAILABLE");
                application.showMessageDialog( text);
                
            }
            else if(e.getErrorCode() == 668016) {
                application.showMessageDialog( application.getResourceString("MTL_NOT_COMPATIBLE_WARNING"),application.getResourceString("WARNING_LABEL"),
                        new Dimension(300,90));
            }
            else {
                application.handleException( e);
                
            } 
        }
        catch (Exception e) {
            application.handleException(e);
        }
        
        return;
    }
    
    
    
    
    
    /**
     * Closes the position in a worker. With ldp the price is the last price moved by the selected
     * tick offset, and otherwise 0. The request carries side "C", quantity 0 and origin FCOE and
     * goes to closePosition on the order-entry manager. Errors come back in doAfter through
     * ExecutionException.
     */
    public void closePosition(boolean ldp) {
        
        
        InternalWindowSwingWorker<Boolean,Object> worker = new InternalWindowSwingWorker<Boolean,Object>() {
            
            
            @Override
            protected Boolean doInBackground() throws Exception {
                
                Long click_time = application.getPerfomanceManager().getServerTime();
                Long rt = application.getPerfomanceManager().getLastRoundTrip();
                
                if (stockInstrumentId != null && stockTrading != null) { 
                    
                    Number priceNum       = null;
                    
                    if (ldp) {
                        
                        boolean tickVarIsPresent = false;
                        String bar[] = bookVerticalInfo.getOeBarComposition();
                        int i=0;
                        for (;i<bar.length;i++) {
                            if (bar[i].equals("PzoField")) {
                                tickVarIsPresent = true;
                                break;
                            }
                        }
                        if(priceField != null && priceField.isVisible() && tickVarIsPresent && getLastPrice() != null) {
                            
                            if (round(getLastPrice().doubleValue(), 9) > 0) {
                                BigDecimal tick0 = (BigDecimal) anag.getFieldValue(9);
                                int tickCount = ticksVal[priceField.getSelectedIndex()];
                                
                                int count = Math.abs(tickCount);
                                BigDecimal tick = tick0;
                                Number p         = getLastPrice();
                                BigDecimal result = DynamicTickDecoder.numberToBigDecimal(p);
                                for (i=0; i<count;i++) {
                                    
                                    if (tickCount > 0) {
                                        
                                        tick = dynamicTickDecoder.findDinamicTick(new Double(result.doubleValue()+ (tick==null?tick0.doubleValue():tick.doubleValue())));
                                        result = result.add((tick==null?tick0:tick)  );
                                        
                                    }
                                    else {
                                        
                                        tick = dynamicTickDecoder.findDinamicTick(result);
                                        result = result.subtract((tick==null?tick0:tick)  );
                                        
                                    }
                                }
                                priceNum = result.doubleValue();  
                                System.out.println(">>>>>>>>>>>>> closePosition priceNum = "+priceNum);
                            }
                            else {
                                priceNum = null;
                                
                            }
                            
                            
                        }
                        else
                            priceNum = null;
                        
                    }
                    
                    // A close at a price with no usable last price or no tick selector raises
                    // 666908, shown as a format warning.
                    if (ldp && priceNum == null) {
                        ApplicationException exception = new ApplicationException(666908, new Object[]{ application.getResourceString("LONG_PZO_LABEL") });
                        throw exception;
                        
                    }
                    
                    
                    long quantity         = 0;
                    
                    double price = priceNum == null ? 0.0 : round(priceNum.doubleValue(), 9);                    
                    double trigPrice = 0.0;
                    Date validity  = null;
                    if (!checkWarning(price,0))
                        return false;
                    
                    String tradeAccountParameter = stockPFUpdateListener.getAccount();
                    if (tradeAccountParameter == null) {
                        ApplicationException exception = new ApplicationException(667029);
                        throw exception;
                    }
                    
                    OrderEntryVerify verifyOrder =  new OrderEntryVerify(stockInstrumentId,"C",
                            quantity,//deafult value
                            price,
                            null,//validity
                            null,//quantita visualizzata
                            null,//order type
                            null,//order duration
                            null,//order type price
                            0l,
                            trigPrice,
                            null,
                            tradeAccountParameter,
                            "FCOE");
                    
                    application.getOrderEntryManager().closePosition(verifyOrder,anag,tradeAccountParameter,VerticalMatrixWindow.this ,click_time,rt);
                        
                }
                
                return true;
                
            }
            
            
            
            @Override
            protected void doAfter() {
                
                // get() is called only to surface exceptions thrown in doInBackground.
                if (stockInstrumentId != null && stockTrading != null) { 
                    
                    try {
                        Boolean b = get();
                        
                        
                    } catch (InterruptedException e) {
                        LoggingService.getDefaultLogger().logError(this,e);
                        e.printStackTrace();
                    }
                    catch (ExecutionException e) {
                        if (e.getCause() instanceof Exception ) {
                            
                            if (e.getCause() instanceof ApplicationException) {
                                ApplicationException ae = (ApplicationException)e.getCause();
                                if(ae.getErrorCode()==666908) {
                                    String text = application.getResourceStringParameter("BAD_FORMAT_WARNING",
                                            ae.getErrorParameters()[0]);
                                    
                                    application.showMessageDialog( text);
                                }
                                else {
                                    application.handleException( e);
                                    
                                }
                            }
                            else {
                                application.handleException( e);
                                
                            }
                            
                            
                        }
                        else
                            LoggingService.getDefaultLogger().logError(this,e);
                        
                        e.printStackTrace();
                    }
                }
                else  if (stockTrading == null) {
                    application.showMessageDialog(application.getResourceString("CODE2_WARNING"));
                }
            }
            
        };
        worker.executeEhanced(VerticalMatrixWindow.this); 
    }

	/**
	 * Keeps ordersData and the two price tables in step with order updates, and repaints the
	 * ladder when an order enters or leaves a price.
	 */
	public class OrderUpdateListners implements UpdateListener {
		public DataFormat ordersDataFormat;

		public OrderUpdateListners() {
			ordersDataFormat = application.getDataFormat("Order");
		}

		public boolean isValidListener() {
			return true;
		}

		/**
		 * Il metodo deve restituire -1 se la chiave non compare nella tabella
		 * altrimenti la posizione del dato nella tabella
		 * 
		 */
		public synchronized int update(DataI dataUpdate, int keyIndex) {
			// Merges one order update and moves the order between price entries. ACM modifications
			// first remove the id from whichever vector holds it. Stored terminal statuses
			// TEX/PEX/NEX/RJM and cancel state ACC are kept over the incoming ones. The status
			// read at the start then decides: terminal removes, PND/ACM adds at the price, WAI
			// adds at the trigger, and any other status removes it from the trigger.
			int pos = -1;
			if (ordersData != null && dataUpdate != null) {
				Object key = dataUpdate.getFieldValue(keyIndex);
				if (key != null) {
					// eseguire l'update automatico
					pos = ordersData.getRowNum(ordersDataFormat, key, keyIndex);
					if (pos != -1) {
						boolean repaint = false;
						Number orderId = null, ordPrice = null, trigPrice = null;
						String modStatus = null, status = null, canc = null;
						orderId = (Number) dataUpdate.getFieldValue(0);
						modStatus = (String) dataUpdate.getFieldValue(37);
						ordPrice = (Number) dataUpdate.getFieldValue(9);
						status = (String) dataUpdate.getFieldValue(15);
						if (ordPrice!=null && modStatus != null && modStatus.equals("ACM")) {
							boolean found = false;
							Vector vector;
							Object oldPrc;
							// si deve cancellare vecchio prezzo...
							Enumeration enumumeration = priceToMktOrder.keys();
							while (!found && enumumeration.hasMoreElements()) {
								oldPrc = enumumeration.nextElement();
								vector = (Vector) priceToMktOrder.get(oldPrc);
								if (vector != null) {
									found = vector.removeElement(orderId);
									if(status==null)
										status =(String)ordersData.getRowData(pos).getFieldValue(15);
									repaint = true;
								}
							}
						}
						// se il campo manca si usa il valore gia' presente
						if(ordPrice==null)
							ordPrice =(Number)ordersData.getRowDataField(pos,9);
						String pzo=null;
						if(ordPrice != null && ordPrice.doubleValue()!=0)
							pzo=decimalMinDigitFormat.format(ordPrice.doubleValue());
						trigPrice = (Number) dataUpdate.getFieldValue(21);
						// se il campo manca si usa il valore gia' presente
						if(trigPrice==null)
							trigPrice =(Number)ordersData.getRowDataField(pos,21);
						String trigPzo=null;
						if(trigPrice != null && trigPrice.doubleValue()!=0)
							trigPzo=decimalMinDigitFormat.format(trigPrice.doubleValue());
						String st=(String)ordersData.getRowDataField(pos,15);
						if(st!=null && ( st.equals("TEX") || st.equals("PEX") || st.equals("NEX") || st.equals("RJM"))) {
							dataUpdate.setFieldValue(15,st);
						}
						canc=(String)ordersData.getRowDataField(pos,16);
						if(canc!=null && canc.equals("ACC")) {
							dataUpdate.setFieldValue(16,canc);
						}
						ordersData.updateRowData(ordersDataFormat, key, dataUpdate, keyIndex);
						if (pzo != null && status != null && (status.equals("TEX") || status.equals("PEX") || status.equals("NEX") || status.equals("RJM"))) {
							Vector vector = (Vector) priceToMktOrder.get(pzo);
							if (vector != null) {
								vector.removeElement(orderId);
								repaint = true;
							}
						}
						if (pzo != null && status != null && (status.equals("PND") || status.equals("ACM"))) {
							Vector vector = (Vector) priceToMktOrder.get(pzo);
							if (vector == null) {
								vector = new Vector();
								vector.add(orderId);
								priceToMktOrder.put(pzo, vector);
								repaint = true;
							} else if (vector != null) {
								if (!vector.contains(orderId))
								vector.add(orderId);
								repaint = true;
							}
						}
						if (trigPzo!=null && status!=null && status.equals("WAI")) {
							Vector vector = (Vector) priceToWaitOrder.get(trigPzo);
							if (vector == null) {
								vector = new Vector();
								vector.add(orderId);
								priceToWaitOrder.put(trigPzo, vector);
								repaint = true;
							} else if (vector != null) {
								if (!vector.contains(orderId))
									vector.add(orderId);
								repaint = true;
							}
						} else if(trigPzo != null && status!=null) {
							Vector vector = (Vector) priceToWaitOrder.get(trigPzo);
							if (vector != null) {
								vector.removeElement(orderId);
								repaint = true;
							}
						}
						if (repaint && tBook!=null) {
							tBook.repaint();
							tBook.revalidate();
						}
					}
				}
			}
			return pos;
		}

		/**
		 * Adds a new order, creating the order table if none exists. Live PND/ACM orders are
		 * indexed by price and WAI orders by trigger; prices of 0 are not indexed.
		 */
		public void insertRow(DataI data) {
			boolean repaint = false;
			if (ordersData != null) {
				ordersData.insertRowData(ordersDataFormat, true, data);
			} else {
				ordersData = new UpdatableTableData(7, new ArrayData[] { (ArrayData) data });
			}
			Number ordPrice = null, trigPrice = null;
			String status = null;
			ordPrice = (Number) data.getFieldValue(9);
			status = (String) data.getFieldValue(15);
			trigPrice = (Number) data.getFieldValue(21);
			if (ordPrice!=null && ordPrice.doubleValue()!=0) {
				String pzo = decimalMinDigitFormat.format(ordPrice.doubleValue());
				if (status != null && (status.equals("PND") || status.equals("ACM"))) {
					Number orderId = (Number) data.getFieldValue(0);
					Vector vector = (Vector) priceToMktOrder.get(pzo);
					if (vector == null) {
						vector = new Vector();
						vector.add(orderId);
						priceToMktOrder.put(pzo, vector);
						repaint = true;
					} else if (vector != null) {
						vector.add(orderId);
						repaint = true;
					}
					
				}
			}
			if (trigPrice!=null && trigPrice.doubleValue()!=0 && status!=null && status.equals("WAI")) {
				String pzo = decimalMinDigitFormat.format(trigPrice.doubleValue());
				// registro per la spunta stop
				Number orderId = (Number) data.getFieldValue(0);
				Vector vector = (Vector) priceToWaitOrder.get(pzo);
				if (vector == null) {
					vector = new Vector();
					vector.add(orderId);
					priceToWaitOrder.put(pzo, vector);
					repaint = true;
				} else if (vector != null) {
					if (!vector.contains(orderId))
						vector.add(orderId);
					repaint = true;
				}
				
			}
			if (repaint && tBook!=null) {
				tBook.repaint();
				tBook.revalidate();
			}
		}

		/**
		 * Applies each row with key index 0, and returns true only when every row reports a
		 * position greater than 0.
		 */
		public boolean update(TableDataI data) {
			boolean result = true;

			for (int i = 0; i < data.getRowCount(); i++) {
				int pos = update(data.getRowData(i), 0);
				result = result && (pos > 0);
			}

			return result;
		}

		/**
		 * Clears and rebuilds both price tables from ordersData. It must run after ordersData is
		 * assigned, as refresh and refreshSW do.
		 */
		public void createHashtables() {
			priceToMktOrder.clear();
			priceToWaitOrder.clear();
			Number ordPrice = null, ordTrigPrice = null;
			String status = null;
			boolean repaint = false;
			for (int i = 0; ordersData !=null && i < ordersData.getRowCount(); i++) {
				status = (String) ordersData.getRowDataField(i, 15);

				if (status != null && (status.equals("PND") || status.equals("ACM"))) {
					ordPrice = (Number) ordersData.getRowDataField(i, 9);
					if (ordPrice != null) {
						Number orderId = (Number) ordersData.getRowDataField(i, 0);
						String pzo = decimalMinDigitFormat.format(ordPrice.doubleValue());
						Vector vector = (Vector) priceToMktOrder.get(pzo);
						if (vector == null) {
							vector = new Vector();
							priceToMktOrder.put(pzo, vector);
							vector.add(orderId);
							repaint = true;
						} else if (vector != null) {
							vector.add(orderId);
							repaint = true;
						}
					}
				} else if (status != null && status.equals("WAI")) {
					ordTrigPrice = (Number) ordersData.getRowDataField(i, 21);
					if (ordTrigPrice != null) {
						Number orderId = (Number) ordersData.getRowDataField(i, 0);
						String pzo = decimalMinDigitFormat.format(ordTrigPrice.doubleValue());
						// registro per la spunta stop
						Vector vector = (Vector) priceToWaitOrder.get(pzo);
						if (vector == null) {
							vector = new Vector();
							priceToWaitOrder.put(pzo, vector);
							vector.add(orderId);
							repaint = true;
						} else if (vector != null) {
							if (!vector.contains(orderId))
								vector.add(orderId);
							repaint = true;
						}
					}
				}
			}
			if (repaint && tBook!=null) {
				tBook.repaint();
				tBook.revalidate();
			}
		}
	}

	/**
	 * Same close logic as closePosition, run on the calling thread with errors handled directly.
	 */
	public void closePosition_old(boolean ldp) {
		try {
			Long click_time = application.getPerfomanceManager().getServerTime();
			Long rt = application.getPerfomanceManager().getLastRoundTrip();
			if (stockInstrumentId != null && stockTrading != null) {
				Number priceNum = null;

				if (ldp) {
					// Verifica se il campo prezzo fa parte della barra
					boolean tickVarIsPresent = false;
					String[] bar = bookVerticalInfo.getOeBarComposition();
					for (int i = 0; i < bar.length; i++) {
						if (bar[i].equals("PzoField")) {
							tickVarIsPresent = true;
							break;
						}
					}
					
					if (priceField != null && priceField.isVisible() && tickVarIsPresent && getLastPrice() != null) {
						if (round(getLastPrice().doubleValue(), 9) > 0) {
							BigDecimal tick0 = ((BigDecimal) anag.getFieldValue(9));
							int tickCount = ticksVal[priceField.getSelectedIndex()];
							int count = Math.abs(tickCount);
							BigDecimal tick = tick0;
							Number p = getLastPrice();
							BigDecimal result = DynamicTickDecoder.numberToBigDecimal(p);
							for (int i = 0; i < count; i++) {
								if (tickCount > 0) {
									tick = dynamicTickDecoder.findDinamicTick(new Double(result.doubleValue()
											+ (tick == null ? tick0.doubleValue() : tick.doubleValue())));
									result = result.add(tick == null ? tick0 : tick);
								} else {
									tick = dynamicTickDecoder.findDinamicTick(result);
									result = result.subtract(tick == null ? tick0 : tick);
								}
							}
							priceNum = result.doubleValue();
							System.out.println(">>>>>>>>>>>>> closePosition priceNum = " + priceNum);
						} else
							priceNum = null;
					} else
						priceNum = null;
				}

				if (ldp && priceNum == null) {
					ApplicationException exception = new ApplicationException(666908L,
							new Object[] { application.getResourceString("LONG_PZO_LABEL") });
					throw exception;
				}

				long quantity = 0;
				double price = priceNum == null? 0 : round(priceNum.doubleValue(),9);
				double trigPrice = 0;
				Date validity = null;

				if (!checkWarning(price, 0))
					return;

				String tradeAccountParameter = stockPFUpdateListener.getAccount();
				
				if(tradeAccountParameter==null) {
					ApplicationException exception = new ApplicationException(667029L);
					throw exception;
				}

				OrderEntryVerify verifyOrder = new OrderEntryVerify(stockInstrumentId, "C", quantity, price, validity,
						null, null, null, null, 0, trigPrice, null, tradeAccountParameter, "FCOE");

				application.getOrderEntryManager().closePosition( verifyOrder, anag, tradeAccountParameter, this, click_time, rt);
			} else if (stockTrading == null) {
				application.showMessageDialog(application.getResourceString("CODE2_WARNING"));
			}
		} catch (Exception e) {
			if (e instanceof ApplicationException) {
				ApplicationException ae = (ApplicationException) e;
				if (ae.getErrorCode() == 666908L) {
					String text = application.getResourceStringParameter("BAD_FORMAT_WARNING", ae.getErrorParameters()[0]);
					application.showMessageDialog(text);
				} else
					application.handleException(e);
			} else
				application.handleException(e);
		}
	}

	/**
	 * Turns each book level into two ladder rows: a bid row with level n and an ask row with level
	 * n + 20. Fields are [key, level, formatted price, ask qty, ask count, bid qty, bid count]. A
	 * missing price reuses the cached one, and missing counts and quantities come from normalBook.
	 * Example: ask of level 3 gets level 23.
	 */
	protected TableDataI convertBookToVertical(TableDataI book) {
		final int lenBook = 20;
		ArrayData[] array = new ArrayData[book.getRowCount() * 2];
		int j = 0;
		String value = null;
		for (int i = 0; i < book.getRowCount(); i++) {
			// lato bid
			Number level = (Number) book.getRowDataField(i, 1);
			Number bidPrice = (Number) book.getRowDataField(i, 3);
			Number bidNum = (Number) book.getRowDataField(i, 4);
			Number bidQta = (Number) book.getRowDataField(i, 2);
			value = null;
			if (bidPrice != null) {
				value = decimalMinDigitFormat.format(bidPrice.doubleValue());
				prices[0][level.intValue() - 1] = value;
				// se il campo manca si usa il valore del book normale
				if(bidNum == null)
					bidNum =(Number)normalBook.getRowDataField(level.intValue() -1,4);
				if(bidQta == null)
					bidQta =(Number)normalBook.getRowDataField(level.intValue() -1,2);
			} else
				value = prices[0][level.intValue() - 1];
			ArrayData bid = new ArrayData(lenBook, new Object[] { book.getRowDataField(i, 0), level, value, null, null, bidQta, bidNum, null });
			array[j] = bid;
			j++;

			// lato ask
			Number askQta = (Number) book.getRowDataField(i, 5);
			Number askNum = (Number) book.getRowDataField(i, 7);
			Number askPrice = (Number) book.getRowDataField(i, 6);
			value = null;
			if (askPrice != null) {
				value = decimalMinDigitFormat.format(askPrice.doubleValue());
				prices[1][level.intValue() - 1] = value;
				// se il campo manca si usa il valore del book normale
				if(askNum == null)
					askNum =(Number)normalBook.getRowDataField(level.intValue() -1,7);
				if(askQta == null)
					askQta =(Number)normalBook.getRowDataField(level.intValue() -1,5);
			} else
				value = prices[1][level.intValue() - 1];
			level = new Long(level.intValue() + lenBook);
			ArrayData ask = new ArrayData(lenBook, new Object[] { book.getRowDataField(i, 0), level, value, askQta, askNum, null, null, null });
			array[j] = ask;
			j++;
		}
		UpdatableTableData vert = new UpdatableTableData(lenBook, array);
		return vert;
	}

	/**
	 * Stock listener that also tracks the selected account, window title, suspension notice and
	 * the fields that trigger repaints.
	 */
	public class VerticalStockPFUpdateListener extends StockPFUpdateListener {

		double prcMMAskOld;
		double prcMMBidOld;
		
		public VerticalStockPFUpdateListener() {
			super(new DataTranscriber(application.getDataFormat("Stock"), application.getDataFormat("StockPortafoglio")), 
					new DataTranscriber(application.getDataFormat("Portafoglio"), application.getDataFormat("StockPortafoglio")));
		}

		/**
		 * With the combo visible it returns the account aligned with the selected index, an empty
		 * id turning into null. With the combo hidden it returns the default account. It returns
		 * null before any trading setup is loaded.
		 */
		public String getAccount() {
			String account = null;
			if (stockTrading != null) {
				if (accountCombo != null && accountCombo.isVisible()) {
					int j = accountCombo.getSelectedIndex();
					if (j >= 0 && stockTrading.getAccounts() != null && stockTrading.getAccounts().length != 0) {
						account = stockTrading.getAccounts()[j];
						if (account.length() == 0)
							account = null;
					}	
				} else {
					account = application.getUserSetup().getDefaultAccount();
				}
			}	
			return account;
		}

		public TableDataI getAllPortafoglioData() {
			return application.getPortafoglioManager().getAllPortafoglioData();
		}

		public String getStockInstrumentId() {
			return stockInstrumentId;
		}

		public TableDataSource getTableDataSource() {
			return tStockPFDataSource;
		}
		
		/**
		 * After the normal merge, an S in field 48 tells the contract panel the instrument is
		 * suspended, passing the time from field 11. Field 36 equal to 0 adds "*" to the title. A
		 * change in field 60, or else in field 58, repaints the ladder.
		 */
		public int update(DataI dataUpdate, int keyIndex) {
			int result = super.update(dataUpdate, keyIndex);
			String susp = (String) dataUpdate.getFieldValue(48); 
			Number time = null;
			if (tStockPFDataSource != null && tStockPFDataSource.getDataSource() != null) {
				rKey = (Number) tStockPFDataSource.getDataSource().getRowDataField(0, 36);
				time = (Number) tStockPFDataSource.getDataSource().getRowDataField(0, 11);
			}
			if (contractPanel != null && susp != null && susp.trim().equals("S")) {
				contractPanel.addSuspended(time);
			}
			if (rKey != null && rKey.doubleValue() == 0)
				setFrameTitle("*"+(String) anag.getFieldValue(6));
			else
				setFrameTitle((String) anag.getFieldValue(6));
			Number prcMMAsk = (Number)dataUpdate.getFieldValue(60);
			Number prcMMBid = (Number)dataUpdate.getFieldValue(58);
			
			if (prcMMAsk!=null && prcMMAsk.doubleValue()!=prcMMAskOld) {
				prcMMAskOld = prcMMAsk.doubleValue();
				tBook.repaint();
				tBook.revalidate();
			} else if (prcMMBid!=null && prcMMBid.doubleValue()!=prcMMBidOld) {
				prcMMBidOld = prcMMBid.doubleValue();
				tBook.repaint();
				tBook.revalidate();
			} 
			
			return result;
		}
		
		/**
		 * Change type 1 only resets the ladder background; other changes refresh the ladder cells.
		 */
		public void notifyChange() {
			if (getLastChangeType() == 1)
				tBook.setBackground(bookBGColor);
			else
				tableDataSource.fireTableDataChanged();
		}
	}

    /**
     * Receives full book snapshots (subscription type 1); single-row updates and inserts are
     * ignored.
     */
    public class VerticalUpdateListener implements BookUpdateListener {

        boolean needReset = true;

        public int getSubscribeType() {
            return 1;
        }

        public boolean isValidListener() {
            return true;
        }

        public void insertRow(DataI data) {
        }

        public int update(DataI dataUpdate, int keyIndex) {
            return 0;
        }

        /**
         * Aggiorna il book e la griglia dei prezzi con un update completo della tabella.
         *
         * @param data Il nuovo dataset da utilizzare.
         */

        public boolean update(TableDataI data) {
            // Merges the snapshot, feeds the strip and converts it to ladder rows. needReset or an
            // empty grid rebuilds prices around the bid; needReset stays set while the bid is 0. A
            // zero bid blanks the grid. Otherwise rows are applied, and a false result recentres
            // when plain auto-centre is on, or smart auto-centre while the mouse is outside the
            // ladder.
            updateBook(data);
            if (isHeavyQuantityVisible)
                quantityHeavyComponent.update(data);

            TableDataI book = convertBookToVertical(data);
            Number price = (Number) data.getRowData(0).getFieldValue(3);
            Object obj = tableDataSource.getDataSource().getRowData(0).getFieldValue(2);
            if (obj == null || needReset) {
                if (price != null) {
                    needReset = price.doubleValue() == 0 ? true : false;
                    updatePrices(price);
                }
            }

            boolean result = true;

            if (price != null && price.doubleValue() == 0.0) {
                // indipendentemente se c'era una chiusura o no
                // riallineo sempre
                centerPrice();
                if (price != null && price.doubleValue() == 0)
                    needReset = true;
            } else {
                result = tableDataSource.update(book);
                if (result == false)
                    if ((automaticCenter2 == true) || (automaticCenterI == true && !enteredFlag))
                        centerPrice();
            }

            return result;
        }

        /**
         * Aggiorna i prezzi con il bidPrice.
         */
        protected void updatePrices(Number bidPrice) {
            // Same layout as centerPrice, written into the ladder's current data. The bid must
            // arrive as a Double because of the casts.
            UpdatableTableData data = (UpdatableTableData) tableDataSource.getDataSource();
            if (bidPrice.doubleValue() == 0.0) {
                for (int i = 0; i < tBook.getRowCount(); i++) {
                    pricesNum[i] = new BigDecimal("0");
                    String p = decimalMinDigitFormat.format(0);
                    data.setRowDataField(i, 4, p);
                }
            } else {

                BigDecimal tick0 = (BigDecimal) anag.getFieldValue(9);
                BigDecimal tick = tick0;
                int count = ROW_NUM / 2;
                BigDecimal last = DynamicTickDecoder.numberToBigDecimal((Double) bidPrice);
                tick = dynamicTickDecoder.findDinamicTick(last);
                for (int i = count; i >= 0; i--) {
                    pricesNum[i] = last;
                    String p = decimalMinDigitFormat.format(last.doubleValue());
                    data.setRowDataField(i, 2, p);
                    tick = dynamicTickDecoder.findDinamicTick(new Double(last.doubleValue() + (tick == null ? tick0.doubleValue() : tick.doubleValue())));
                    last = last.add((tick == null ? tick0 : tick));
                }

                count++;
                last = DynamicTickDecoder.numberToBigDecimal((Double) bidPrice);
                // ora parte dal bid e scende di tick in tick
                for (int i = count; i < tBook.getRowCount(); i++) {
                    tick = dynamicTickDecoder.findDinamicTick(last);
                    last = last.subtract((tick == null ? tick0 : tick));
                    pricesNum[i] = last;
                    String p = decimalMinDigitFormat.format(last);
                    data.setRowDataField(i, 2, p);
                }
            }
            tableDataSource.setData(data);
        }

    }


	protected JMenu createSubMenu() {
            // The Extract submenu. It also creates detachOrderEntry and the tick-by-tick and chart
            // actions that the popup's show configures, so it must run before the popup is first
            // shown.
            JMenu menu = new JMenu(application.getResourceString("EXTRACT_LABEL"));

            menu.setBackground(confBgColor);
            menu.setForeground(confFgColor);
            menu.setFont(df);

            JMenuItem menuItem = new JMenuItem(contractAction);


            KeyStroke keyStroke = contractAction.getKeyStroke();
            if (keyStroke != null)
				menuItem.setAccelerator(keyStroke);

            menuItem.setBackground(confBgColor);
            menuItem.setForeground(confFgColor);
            menuItem.setFont(df);

            menu.add(menuItem);


            String openStr = application.getResourceString("OPEN_LABEL");

            int max = application.getUserManager().getMaxNumberOfBook();

            detachOrderEntry = new CheckDetachInternalWindowAction(openStr + " " + application.getResourceString("BOOK_LABEL"),
                    application,
                    OrderEntryWindow.class,
                    null,
                    OrderEntry.class,
                    max,
                    application.getResourceStringParameter("BOOK_NUMBER_WARNING", Integer.valueOf(max)));
            menuItem = new JMenuItem(detachOrderEntry);

            menuItem.setBackground(confBgColor);
            menuItem.setForeground(confFgColor);
            menuItem.setFont(df);

            menu.add(menuItem);

            menuItem = new JMenuItem(bookToOEAction);
            menuItem.setBackground(confBgColor);
            menuItem.setForeground(confFgColor);
            menuItem.setFont(df);

            menu.add(menuItem);


            // ordini vivi
            menuItem = new JMenuItem(bookToLiveOrders);
            keyStroke = bookToLiveOrders.getKeyStroke();
            if (keyStroke != null)
				menuItem.setAccelerator(keyStroke);

            menuItem.setBackground(confBgColor);
            menuItem.setForeground(confFgColor);
            menuItem.setFont(df);

            menu.add(menuItem);

            // tick by tick + limiti massimi
            tickByTickAction = new CheckDetachInternalWindowAction(openStr + " TickByTick",
                    application,
                    TickByTickWindow.class,
                    new Class[]{Application.class, String.class},
                    TickByTickWindow.class,
                    max,
                    application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[]{Integer.valueOf(max), "TickByTick"}));
            menuItem = new JMenuItem(tickByTickAction);

            menuItem.setBackground(confBgColor);
            menuItem.setForeground(confFgColor);
            menuItem.setFont(df);

            menu.add(menuItem);

            // grafici + limiti massimi
            iwChartAction = new CheckDetachInternalWindowAction(openStr + " Graphic Tool",
                    application,
                    IWChartWindow.class,
                    new Class[]{Application.class, String.class},
                    IWChartWindow.class,
                    max,
                    application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[]{Integer.valueOf(max), "Graphic Tools"}));
            menuItem = new JMenuItem(iwChartAction);

            menuItem.setBackground(confBgColor);
            menuItem.setForeground(confFgColor);
            menuItem.setFont(df);

            menu.add(menuItem);

            itChartAction = new CheckDetachInternalWindowAction(openStr + " GT Pro",
                    application,
                    ITChartWindow.class,
                    new Class[]{Application.class, String[].class},
                    ITChartWindow.class,
                    max,
                    application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[]{Integer.valueOf(max), "GT Pro"}));

            // The chart actions are created even when their menu entries are left out, because
            // show configures them unconditionally.
            if (application.getStartITChart()) {
                menuItem = new JMenuItem(itChartAction);

                menuItem.setBackground(confBgColor);
                menuItem.setForeground(confFgColor);
                menuItem.setFont(df);

                menu.add(menuItem);

            }

            // grafici + limiti massimi

            itTradingChartAction = new CheckDetachInternalWindowAction(openStr + " GT Plus",
                    application,
                    ITtradingWindow.class,
                    new Class[]{Application.class, ITtradingInfo.class},
                    ITtradingWindow.class,
                    max,
                    application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[]{Integer.valueOf(max), "GT Plus"}));

            if (application.getStartITTrading()) {
                menuItem = new JMenuItem(itTradingChartAction);

                menuItem.setBackground(confBgColor);
                menuItem.setForeground(confFgColor);
                menuItem.setFont(df);

                menu.add(menuItem);
            }

            return menu;
        }


    /**
     * Pannello a gradiente scorrevole per la toolbar degli hot key.
     */
    public class ScrollableToolBar extends GraphicUtil.GradientPanel implements Scrollable, MouseMotionListener, MouseListener {
        /**
         * Scroll unit in pixels; the one-argument use elsewhere passes 1.
         */
        private int maxUnitIncrement = 1;

        public ScrollableToolBar(int m) {
            super(bgColor, GraphicUtil.getLightColor(bgColor, 90), 3);
            maxUnitIncrement = m;
            setAutoscrolls(true);
        }

        public ScrollableToolBar(int m, Insets insets) {
            super(bgColor, GraphicUtil.getLightColor(bgColor, 90), 3);
            setInsets(insets);
            maxUnitIncrement = m;
            setAutoscrolls(true);
        }

        /**
         * Invoked when a mouse button has been released on a component.
         */
        public void mouseReleased(MouseEvent e) {
        }

        /**
         * Invoked when the mouse enters a component.
         */
        public void mouseEntered(MouseEvent e) {
        }

        /**
         * Invoked when the mouse exits a component.
         */
        public void mouseExited(MouseEvent e) {
        }

        /**
         * Invoked when the mouse button has been clicked (pressed
         * and released) on a component.
         */
        public void mouseClicked(MouseEvent e) {
            // A click more than 6 pixels from the left edge scrolls right by 10, and one within it
            // scrolls left by 10.
            Rectangle rect = getVisibleRect();
            if (e.getX() > 6)
                scrollRectToVisible(new Rectangle(rect.x + 10, rect.y, rect.width + 10, 1));
            else
                scrollRectToVisible(new Rectangle(rect.x - 10, rect.y, rect.width - 10, 1));
        }

        /**
         * Invoked when a mouse button has been pressed on a component.
         */
        public void mousePressed(MouseEvent e) {
        }

        public void mouseMoved(MouseEvent e) {
        }

        public void mouseDragged(MouseEvent e) {
            Rectangle r = new Rectangle(e.getX(), e.getY(), 1, 1);
            scrollRectToVisible(r);
        }

        public Dimension getPreferredSize() {
            return super.getPreferredSize();
        }

        public Dimension getPreferredScrollableViewportSize() {
            return super.getPreferredSize();
        }

        /**
         * Return the unit increment for scrolling in the specified direction,
         * aligning the position to multiples of maxUnitIncrement.
         *
         * @param visibleRect   the view area visible with the viewport
         * @param orientation   either SwingConstants.VERTICAL or SwingConstants.HORIZONTAL
         * @param direction     less than zero to scroll up/left, greater than zero for down/right
         * @return the "unit" increment for scrolling in the specified direction
         * @see javax.swing.Scrollable#getScrollableUnitIncrement
         */
        public int getScrollableUnitIncrement(Rectangle visibleRect,
                                              int orientation,
                                              int direction) {
            // Scrolls to the next multiple of maxUnitIncrement. Example: unit 10, position 23:
            // left gives 3, right gives 7. At an exact multiple, left moves a full unit.
            int currentPosition = 0;
            if (orientation == SwingConstants.HORIZONTAL) {
                currentPosition = visibleRect.x;
            } else {
                currentPosition = visibleRect.y;
            }

            if (direction < 0) {
                int newPosition = currentPosition -
                        (currentPosition / maxUnitIncrement) * maxUnitIncrement;
                return (newPosition == 0) ? maxUnitIncrement : newPosition;
            } else {
                return ((currentPosition / maxUnitIncrement) + 1) * maxUnitIncrement
                        - currentPosition;
            }
        }

        /**
         * Return the visible width or height, less maxUnitIncrement, as the block
         * increment for scrolling in the specified direction.
         *
         * @param visibleRect   the view area visible with the viewport
         * @param orientation   either SwingConstants.VERTICAL or SwingConstants.HORIZONTAL
         * @param direction     less than zero to scroll up/left, greater than zero for down/right
         * @return the "block" amount to scroll
         * @see javax.swing.Scrollable#getScrollableBlockIncrement
         */
        public int getScrollableBlockIncrement(Rectangle visibleRect,
                                               int orientation,
                                               int direction) {
            // One page is the visible extent minus one unit, leaving a little overlap.
            if (orientation == SwingConstants.HORIZONTAL)
                return visibleRect.width - maxUnitIncrement;
            else
                return visibleRect.height - maxUnitIncrement;
        }

        /**
         * Return false to indicate that the width of the viewport does not
         * determine the width of the toolbar.
         *
         * @see javax.swing.Scrollable#getScrollableTracksViewportWidth
         */
        public boolean getScrollableTracksViewportWidth() {
            return false;
        }

        /**
         * Return false to indicate that the height of the viewport does not
         * determine the height of the toolbar.
         *
         * @see javax.swing.Scrollable#getScrollableTracksViewportHeight
         */
        public boolean getScrollableTracksViewportHeight() {
            return false;
        }

        public void setMaxUnitIncrement(int pixels) {
            maxUnitIncrement = pixels;
        }
    }

    /**
     * Colours a row only when its P/L is exactly 0. A long position is red when last is below the
     * average and green otherwise; a short position is red when the average is below last. Other
     * rows return null.
     */
    @Override
    public Color getPositionBackground(int row) {
        Color colore = null;

        Number value = getPlRowValue(row);

        TableDataI stockPfData = tStockPFDataSource.getDataSource();

        if (stockPfData != null && value != null) {
            Number qta = (Number) stockPfData.getRowDataField(0, 31);
            Number evgPrc = (Number) stockPfData.getRowDataField(0, 32);
            Number last = getLastPrice();


            if (evgPrc != null && qta != null && last != null && value.doubleValue() == 0) {
                if (qta.doubleValue() > 0) {
                    if (last.doubleValue() - evgPrc.doubleValue() < 0)
                        colore = red;
                    else
                        colore = green;
                } else if (qta.doubleValue() < 0) {
                    if (evgPrc.doubleValue() - last.doubleValue() < 0)
                        colore = red;
                    else
                        colore = green;
                }

            }
        }

        return colore;
    }

    /**
     * When the toolbar is on, no visible hot keys hides it; otherwise the panel is rebuilt in
     * place. When it is off, a detached panel is rebuilt so the next show uses the new keys.
     */
    public void reloadHotKeysToolbar() {
        // se e' accesa aggiorno
        if (isHotKeyToolbarOn) {
            HotKeysInfos hotKeysInfos = application.getHotKeysInfos();

            if (hotKeysInfos.getVisibleCount() == 0) {
                hideShowHotKeysToolbar();
                toolbarSouthPanel = createHotKeysToolbar();
            } else {
                Dimension dim = getSize();

                south.remove(toolbarSouthPanel);

                this.toolbarSouthPanel = createHotKeysToolbar();
                south.add("South", toolbarSouthPanel);
                initDropTarget(toolbarSouthPanel);

                setSize(dim);
            }
        }
        // altrimenti
        else if (toolbarSouthPanel != null) {
            toolbarSouthPanel = createHotKeysToolbar();
        }
    }

    /**
     * Refuses to show an empty toolbar. Hiding shrinks the window by the panel's current height,
     * and showing grows it by the preferred height.
     */
    public void hideShowHotKeysToolbar() {
        if (application.getHotKeysInfos().getVisibleCount() == 0 && !isHotKeyToolbarOn) {

            application.showMessageDialog(application.getResourceString("HOTKEY_MISSIMG_WARNING"));
        } else {

            Dimension dim = getSize();

            if (isHotKeyToolbarOn) {
                int h = toolbarSouthPanel.getSize().height;

                south.remove(toolbarSouthPanel);
                setSize(dim.width, dim.height - h);


                revalidate();
            } else {

                if (toolbarSouthPanel == null) {
                    toolbarSouthPanel = createHotKeysToolbar();
                    initDropTarget(toolbarSouthPanel);
                }

                south.add("South", toolbarSouthPanel);
                int h = toolbarSouthPanel.getPreferredSize().height;

                setSize(dim.width, dim.height + h);


                revalidate();
            }

            isHotKeyToolbarOn = !isHotKeyToolbarOn;
        }
    }

    public ActionListener getHotKeyActionListener(HotKey hk) {
        return new HotKeyActionListener(application, this, hk);

    }

    // INTERFACCIA PER DATI DA FORNIRE ALL'HOTKeyINTERFACE
    public String getAccount() {
        return (stockPFUpdateListener.getAccount());
    }

    public Number getAskPrice() {
        return ((Number) normalBook.getRowDataField(0, 6));
    }

    public Number getBidPrice() {
        return ((Number) normalBook.getRowDataField(0, 3));
    }

    public Number getDefaultQtyFromAnag() {
        return (application.getUserSetup().getDefultQuantityFromAnag(anag).intValue());
    }

    public String getMarket() {
        return ((String) anag.getFieldValue(4));
    }

    public Number getPFQuantity() {
        if (tStockPFDataSource.getDataSource().getRowDataField(0, 31) != null)
            return ((Number) tStockPFDataSource.getDataSource().getRowDataField(0, 31));
        else
            return (new Integer(0));
    }


    /**
     * @param sign       il segno da ricercare
     * @param waitOrders se considerare anche gli ordini in waiting
     * @param toModify   flag per indicare la scelta degli ordini da modificare
     * @return ritorna i vector di dati per la ricerca
     */


    public Vector getAllOrdersOnMarket(int sign, boolean waitOrders, boolean toModify) {
        // With toModify, only ACM and PND orders are returned. Otherwise ACM, ACS, PND and REQ are
        // returned, plus WAI when waitOrders is true. The side filter uses field 3 against the
        // HotKey sign constants.
        Vector orders = new Vector();

        if (sign == HotKey.ALL_ORDERS) { // tutti
            for (int i = 0; ordersData != null && i < ordersData.getRowCount(); i++) {
                DataI data = ordersData.getRowData(i);
                String status = (String) data.getFieldValue(15);

                if (toModify) {
                    if (status.equals("ACM") || status.equals("PND"))  // accepted e pendind
                        orders.add(data);
                } else {
                    if (status.equals("ACM") || status.equals("ACS") || status.equals("PND") ||
                            status.equals("REQ") || status.equals("WAI") && waitOrders)  // accepted e pendind
                        orders.add(data);
                }
            }
        } else if (sign == HotKey.SALE_ORDERS) { // solo i vendita
            for (int i = 0; ordersData != null && i < ordersData.getRowCount(); i++) {
                DataI data = ordersData.getRowData(i);
                String orderSign = (String) data.getFieldValue(3);
                String status = (String) data.getFieldValue(15);

                if (orderSign.equals(HotKey.SELL_SIGN) && toModify) {

                    if (status.equals("ACM") || status.equals("PND"))  // accepted e pendind
                        orders.add(data);
                } else {
                    if (orderSign.equals(HotKey.SELL_SIGN) &&
                            (status.equals("ACM") || status.equals("ACS") ||
                                    status.equals("PND") || status.equals("REQ") || status.equals("WAI") && waitOrders))  // accepted e pendind
                        orders.add(data);
                }
            }
        } else if (sign == HotKey.PURCHASE_ORDERS) { // solo acquisti
            for (int i = 0; ordersData != null && i < ordersData.getRowCount(); i++) {
                DataI data = ordersData.getRowData(i);
                String orderSign = (String) data.getFieldValue(3);
                String status = (String) data.getFieldValue(15);

                if (orderSign.equals(HotKey.BUY_SIGN) && toModify) {
                    if (status.equals("ACM") || status.equals("PND"))  // accepted e pendind
                        orders.add(data);
                } else {
                    if (orderSign.equals(HotKey.BUY_SIGN) &&

                            (status.equals("ACM") || status.equals("ACS") || status.equals("PND") || status.equals("REQ") || status.equals("WAI") && waitOrders) )
                        // accepted e pendind
                        orders.add(data);
                }
            }
        }

        return (orders);
    }

    /**
     * Field 32 of the stock row, or null with no data.
     */
    public Number getPmcPrice() {
        TableDataI stockPfData = tStockPFDataSource.getDataSource();
        if (stockPfData != null) {
            return ((Number) stockPfData.getRowDataField(0, 32));
        } else {
            return (null);
        }
    }

    public String getStockInstrumentId() {
        return (stockInstrumentId);
    }

    /**
     * 1 when no instrument is loaded, otherwise the fixed tick from field 9.
     */
    public Number getTick() {
        return ((Number) (anag == null ? new Double(1) : anag.getFieldValue(9)));
    }

    public DynamicTickDecoder getDynamicTickDecoder() {
        return dynamicTickDecoder;
    }

    public boolean isTradable() {
        if (stockInstrumentId != null && stockTrading != null)
            return true;
        else
            return false;
    }
    
    /**
     * Without XML, one order is sent through trade; a stop parameter named with a 0 stop price
     * raises 668014. With XML, the order is verified as a set: results[0] is the parent, and each
     * later result is stored with the parent id beside it. The set is inserted under "symbol +
     * formatted current time".
     */
    public void verifyAndInsertOrders(String _xml, String _side, long _qty, double _price, String _qty_val, String _price_val, double _stopPrice, String _stopPrice_val, String tradeAccount) {
        try {
            Long click_time = application.getPerfomanceManager().getServerTime();
            Long rt = application.getPerfomanceManager().getLastRoundTrip();
            if (checkWarning(_price, _qty)) {
                if (_xml == null) {

                    if (_stopPrice_val!=null && _stopPrice==0)
                            throw new ApplicationException(668014L, new Object[]{application.getResourceString("DC_triggerPrice")});

                    OrderEntryVerify oev=new OrderEntryVerify(stockInstrumentId, _side, _qty, _price,null,_qty_val, _price_val, "VSC",null,0l, _stopPrice, _stopPrice_val, tradeAccount,"DEFLT");
                    TableDataI stockInfoData=application.getStockAnagManager().getStocksFromInstrumentIds(
                        new String[]{stockInstrumentId});
                    application.getOrderEntryManager().trade(oev,this,
                        stockInfoData.getRowData(0),click_time,rt);
                } else {
                    OrderEntryVerify oev=new OrderEntryVerify(stockInstrumentId, _side, _qty, _price,null,_qty_val, _price_val, "VSC",null,0l, 0d, null, tradeAccount, stockInstrumentId, _xml,null,null,null,"0","DEFLT");
                    DataI anag=application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);
                    VerifyOrderResult[] results=application.getOrderEntryManager().verifyMultipleDynamicOrders(this,anag,new OrderEntryVerify[]{oev},"0",false,click_time,rt);
                    if (results!=null) {
                        // the first result is the parent order, the others are linked to it
                        Number fatherNum=results[0].getOrderId();
                        Number[][] orderNums=new Number[results.length][2];
                        orderNums[0][0]=fatherNum;

                        for (int i=1;i<results.length;i++) {
                            orderNums[i][0]=results[i].getOrderId();
                            orderNums[i][1]=fatherNum;
                        }

                        Date d=new Date(System.currentTimeMillis());
                        String date=application.getMonthTimeFormat().format(d);
                        String alias=anag.getFieldValue(1)+" "+date;
                        application.getOrderEntryManager().insertMultipleOrders(orderNums,alias);
                    }               
                }
            }

        } catch (Exception ex) {
            if (ex instanceof ApplicationException) {
                ApplicationException ae=(ApplicationException) ex;
                if (ae.getErrorCode()==668014)
                    application.showMessageDialog("Undefined: "+ae.getErrorParameters()[0]);
                else if (ae.getErrorCode()==668015)
                    application.showMessageDialog("Malformat: "+ae.getErrorParameters()[0]);
                else
                    application.handleException(ex);
            } else
                application.handleException(ex);
        }
    }

    /**
     * Sends a sell and a buy of the same quantity and account together through multiTrade, without
     * the warnings that checkWarning would show.
     */
    public void verifyAndInsertTwoOrders(long _qty, Double SellPrc,Double BuyPrc,String account) {
        Long click_time = application.getPerfomanceManager().getServerTime();
        Long rt = application.getPerfomanceManager().getLastRoundTrip();
        OrderEntryVerify oevSell=new OrderEntryVerify(getStockInstrumentId(), HotKey.SELL_SIGN, _qty,SellPrc.doubleValue(),null,null, null, "VSC",null,0l, 0d, null, account, "DEFLT");
        OrderEntryVerify oevBuy=new OrderEntryVerify(getStockInstrumentId(), HotKey.BUY_SIGN, _qty,BuyPrc.doubleValue(),null,null, null, "VSC",null,0l, 0d, null, account, "DEFLT");
        application.getOrderEntryManager().multiTrade(new OrderEntryVerify[]{oevSell,oevBuy}, this, new DataI[] {
            application.getStockAnagManager().getRowAnagFromInstrumentId(getStockInstrumentId()),
            application.getStockAnagManager().getRowAnagFromInstrumentId(getStockInstrumentId())}, click_time, rt);
    }

    /**
     * Supplies live price, bid, ask and tick to the number fields for their shortcut characters.
     */
    public class NumberTransformer implements NumberTransformerI {

        private char charPrice;
        private char charBid;
        private char charAsk;
        private boolean priceShortcut;
        private boolean bidShortcut;
        private boolean askShortcut;
        private boolean isKMShortcutOn;

        public NumberTransformer(char charPrice, char charBid, char charAsk, boolean priceShortcut, boolean bidShortcut, boolean askShortcut, boolean isKMShortcutOn) {
            this.charPrice =charPrice;
            this.charBid =charBid;
            this.charAsk =charAsk;
            this.priceShortcut= priceShortcut;
            this.bidShortcut= bidShortcut;
            this.askShortcut= askShortcut;
            this.isKMShortcutOn = isKMShortcutOn;
        }

        public Number getPrice() {
            return VerticalMatrixWindow.this.getLastPrice(VerticalMatrixWindow.this.stockInstrumentId);
        }

        public Number getBid() {
            return VerticalMatrixWindow.this.getBidPrice();
        }

        public Number getAsk() {
            return VerticalMatrixWindow.this.getAskPrice();
        }

        public Number getTick() {
            if(anag != null)
                return (Number)anag.getFieldValue(9);
            else
                return null;
        }

        public DynamicTickDecoder getDynamicTickDecoder() {
            return dynamicTickDecoder;
        }
            
        public char getCharOfPrice()
        {
            return charPrice;
        }
        
        public char getCharOfBid()
        {
            return charBid;
        }
        
        public char getCharOfAsk()
        {
            return charAsk;
        }
        
        public void setCharOfPrice( char c )
        {
            charPrice = c;
        }
        
        public void setCharOfBid( char c )
        {
            charBid = c;
        }
        
        public void setCharOfAsk( char c )
        {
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
        public boolean isKMShortcutOn(){
            return isKMShortcutOn;
        }

    }

    public BookVerticalInfo getBookVerticalInfo() {
        return bookVerticalInfo;
    }

    /**
     * Reapplies the background colour and rebuilds the spin button with it. reloadToolbar then
     * rebuilds the bar, and createOEBar reuses the new button.
     */
    public void reloadLayout() {
        super.reloadLayout();
        bgColor=application.getBackgroundColor();

        ((GraphicUtil.GradientPanel)orderEntryPanel).setColor1(Color.CYAN);
        ((GraphicUtil.GradientPanel)orderEntryPanel).setColor2(Color.RED);  

        if (p!=null)
            p.setBackground(bgColor);
        if (oebScrollButton!=null) {
            oebScrollButton.setBgColor(bgColor);
            oebScrollButton.setBackground(bgColor);
            ScrollListener sl=new ScrollListener() {

                public void actionPerformed(ActionEvent e) {
                    Rectangle rect=toolbar.getVisibleRect();
                 
                    if( direction == ScrollListener.RIGHT ) {
                        toolbar.scrollRectToVisible(new Rectangle(rect.x+10,rect.y,rect.width+10,1));
                    } else {
                        toolbar.scrollRectToVisible(new Rectangle(rect.x-10,rect.y,rect.width-10,1));
                    }
                }
            };
            oebScrollButton= new SpinButton(SpinButton.HORIZONTAL,sl,Color.lightGray,4,bgColor,bgColor) {

                public void moveLeft() {
                    Rectangle rect=toolbar.getVisibleRect();
                    toolbar.scrollRectToVisible(new Rectangle(rect.x-30,rect.y,rect.width-30,1));
                }

                public void moveRight() {
                    Rectangle rect=toolbar.getVisibleRect();
                    toolbar.scrollRectToVisible(new Rectangle(rect.x+30,rect.y,rect.width+30,1));
                }
            };
            oebScrollButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, bgColor),BorderFactory.createEmptyBorder(6,0, 6, 0)));
        }
        if (orderEntryPanel!=null)
          orderEntryPanel.setBackground(bgColor);
        if (south!=null)
            south.setBackground(bgColor);
        reloadToolbar();
        invalidate();
        validate();
    }
    /**
     * HALF_DOWN on the exact binary value of the double. Example: 2.675 is stored slightly below
     * 2.675, so round(2.675, 2) gives 2.67.
     */
    public double round(double valueToRound, int decimalDigits)
     {
         BigDecimal bd = new BigDecimal(valueToRound);
         bd = bd.setScale(decimalDigits, BigDecimal.ROUND_HALF_DOWN);
         return bd.doubleValue();
     }
     
     public Object[] getPriceBackground(Object price) {
     	return null; 
     }
     public Number getMaxPrice(){
     return null;	
     }
     public Number getMinPrice(){
         return null;   
         }
     
    /**
     * When anag field 36 is "1", the bid border flag is set on the row whose price equals field 41
     * of the stock row; the ask variant compares with field 43.
     */
    public Boolean getBidPriceBorderFlag( int i ) {
        Boolean priceFlag = Boolean.FALSE;
        if (anag != null) {
            String flagMM = (String)anag.getFieldValue(36);
            if(flagMM != null && flagMM.equals("1")) {
                Number price = pricesNum[i];
                Number mmbidPrice = (Number) tStockPFDataSource.getDataSource().getRowDataField(0, 41);
                if (mmbidPrice != null && mmbidPrice.doubleValue() != 0D && mmbidPrice != null && mmbidPrice.doubleValue() != 0D
                         && price != null && price.doubleValue() == mmbidPrice.doubleValue()) {
                    priceFlag = Boolean.TRUE;
                }            
            }
        }
        return priceFlag; 
    }

    public Boolean getAskPriceBorderFlag( int i ) {
        Boolean priceFlag = Boolean.FALSE;
        if (anag != null) {
            String flagMM = (String)anag.getFieldValue(36);
            if(flagMM != null && flagMM.equals("1")) {            
                Number price = pricesNum[i];
                Number mmaskPrice = (Number) tStockPFDataSource.getDataSource().getRowDataField(0,43);
                if (mmaskPrice != null && mmaskPrice.doubleValue() != 0D && price != null && price.doubleValue() == mmaskPrice.doubleValue()) {
                    priceFlag = Boolean.TRUE;
                }
            }
        }
        return priceFlag; 
    }

    public Boolean getBidPriceBorder( Object price,int i ) {
        return null;
    }
    
    public Boolean getAskPriceBorder( Object price,int i ) {
        return null;
    }
        
    /**
     * The argument is discarded and QtInternalFrameUIKid installed, so caricaKidButton finds that
     * UI.
     */
    public void setUI( InternalFrameUI ui ){
        super.setUI(new QtInternalFrameUIKid(this));
    }
}
