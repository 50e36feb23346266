package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.ConfigureIwFcBookAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.BookFcInfo;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.OrderEntryBarInfo;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.config.FCBookOeBarChooserWindow;
import it.milevo.app.redux.application.config.FcBookOptionsWindow;
import it.milevo.app.redux.application.panel.ExternalContract;
import it.milevo.app.redux.application.panel.QuantityHeavyComponent;
import it.milevo.app.redux.awt.ListTooltip;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.misc.ClientLuceneSearcher;
import it.milevo.app.redux.table.BookFCTableCellRenderer;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.LastRequestConsumer;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.PopupListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.text.DecimalFormat;
import java.util.TreeMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.QtInternalFrameUIKid;
import it.milevo.app.redux.table.BookFcTableDataSource;
import it.milevo.app.redux.table.BookHeaderRenderer;
import it.milevo.app.redux.table.CopyTable;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.ui.BookTableUI;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.plaf.InternalFrameUI;
import it.milevo.app.redux.application.constant.QTConstant;
import java.awt.FlowLayout;
import it.milevo.app.redux.application.action.DeatchOrdersStrategyWindow;
import it.milevo.app.redux.application.manager.StockAnagManager;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.util.LuceneSearchWorker;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import it.milevo.util.logging.LoggingService;
import java.awt.Cursor;
import java.util.concurrent.ExecutionException;
import it.milevo.app.redux.application.bean.OrdersFilterData;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.config.FcBookTemplateRemoverWindow;
import it.milevo.app.redux.application.config.HotKeysConfigurationWindow;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.RoundNumberFieldSpecialized;
import javax.swing.JMenuItem;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataTranscriber;
import it.milevo.app.redux.table.BookUpdateListener;
import it.milevo.app.redux.table.StockPFUpdateListener;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import java.util.Enumeration;
import javax.swing.table.TableColumn;
import java.awt.event.InputEvent;
import java.util.SortedMap;
import javax.swing.KeyStroke;
import it.milevo.app.redux.application.action.HotKeyActionListener;
import it.milevo.app.redux.application.bean.HotKey;
import it.milevo.app.redux.application.bean.HotKeysInfos;
import it.milevo.app.redux.application.config.FcOeBookColumnsChooserWindow;
import it.milevo.app.redux.application.dialog.BookFcNameDialog;
import it.milevo.app.redux.application.panel.HotKeyExternalPanel;
import it.milevo.app.redux.sharedobjects.VerifyOrderResult;
import it.milevo.app.redux.util.NumberTransformerI;
import it.milevo.app.redux.application.config.FcOeColumnsChooserWindow;

/**
 * Internal window with an order book, an optional stock panel, an optional contract panel and an
 * order-entry bar. Its layout and look come from a BookFcInfo template. In preview mode it does
 * not subscribe to an instrument, accept drops or show a popup menu.
 *
 * Internal window that builds the order entry controls on demand by component name. It handles
 * buy, sell, close-position, freeze, cancel-all and conditional orders for a single instrument.
 *
 * Order entry window bound to one stock (stockInstrumentId): it shows its book, sends trades and
 * close-position orders, and deletes orders by price or all at once.
 */
public class FCOrderEntryWindow extends InternalWindowDropTarget implements OrderEntry, HotKeyI {

	/**
	 * Popup action that flips the template's mouse-trading flag on bookFcInfo. The book mouse
	 * listeners read getUseMouseTrading on every event, so the change applies to the next click
	 * without rebuilding anything. Nothing is written to disk here; the popup's show override only
	 * relabels the item from the flag's current value.
	 */
	public class MouseTradingAction extends ActionTemplate
	{
		public MouseTradingAction(String name)
		{
			super(name, FCOrderEntryWindow.this.application);
		}
		
		public void actionPerformed(ActionEvent arg0) 
		{ 
			bookFcInfo.setUseMouseTrading(!bookFcInfo.getUseMouseTrading());
		}

	}

	/**
	 * Copies the current window size and both table formats into the template before writing it.
	 * The saved template therefore matches what is on screen.
	 *
	 * I will save the Book FC configuration
	 */
	public class SaveTemplateAction extends ActionTemplate
	{

		/**
		 * Takes the name as its menu label; the popup's show override replaces it with the save
		 * label plus the current template name each time the menu opens, so it stays correct after
		 * a save-as.
		 */
		public SaveTemplateAction(String name)
		{
			super(name, FCOrderEntryWindow.this.application);
		}

		@Override
		public void actionPerformed(ActionEvent arg0) 
		{
			bookFcInfo.setTemplateDimension(getSize());
			bookFcInfo.setBookFcClientTableFormat(getBookFcClientTableFormat());
			// getContractFcClientTableFormat returns null while the contract panel is hidden, so
			// saving in that state stores no contract column layout in the template.
			bookFcInfo.setContractFcClientTableFormat(getContractFcClientTableFormat());
			application.writeBookFcTemplate(null);
		}
	}

	/**
	 * Always asks for the hot-key toolbar with true, whatever its current state.
	 *
	 * Toggle the hot keys toolbar
	 */
	public class ShowToolbarAction extends ActionTemplate
	{

		/**
		 * Built with a null Application, unlike the other actions here. Its name is switched
		 * between the show and hide labels by createPopupMenu and hideShowHotKeysToolbar.
		 */
		public ShowToolbarAction(String name)
		{
			super(name, null);
		}

		@Override
		public void actionPerformed(ActionEvent e) 
		{
			// The argument is the showWarning flag of the one-argument overload, which flips the
			// toolbar. Passing true means a message appears when there is no visible hot key and
			// the toolbar is off.
			hideShowHotKeysToolbar(true);
		}
	}
	
	/**
	 * Opens the options window for this window's template and passes the live bookFcInfo, so edits
	 * made there change the same object this window reads; reloadBookFcOption then applies them.
	 */
	public class ConfOptionsAction extends ActionTemplate
	{
		public ConfOptionsAction(String actionName, Application appl)
		{
			super(actionName, appl);
		}

		public void actionPerformed( java.awt.event.ActionEvent param1 )
		{
			// The window is keyed by "IwFcBook" plus the template name, so each template gets its
			// own options window. The Class array must match the parameter order set on the next
			// line.
			// The window key includes the template name, so each template gets its own detached options
			// window. The constructor parameters must match the Class array in order and type.
			DetachSingleInternalWindowAction a = new DetachSingleInternalWindowAction("Options", application, FcBookOptionsWindow.class,new Class[] {Application.class, String.class, BookFcInfo.class}, "IwFcBook"+bookFcInfo.getTemplateName());
			a.setConstructorParameters(new Object[]{application, bookFcInfo.getTemplateName(), bookFcInfo});
			a.setPoint(new Point(0,0));
			a.actionPerformed(param1);
		}
	}
	
	/**
	 * Opens the chooser for the order-entry bar composition of this template. The fourth
	 * constructor argument is declared as OrderEntryBarInfo while bookFcInfo is passed, so
	 * BookFcInfo must be usable as that type or the reflective construction fails. The options
	 * window uses the same window key.
	 */
	public class ConfOeBarAction extends ActionTemplate
	{
		public ConfOeBarAction(String actionName, Application appl)
		{
			super(actionName, appl);
		}
		
		public void actionPerformed( java.awt.event.ActionEvent param1)
		{
			DetachSingleInternalWindowAction a = new DetachSingleInternalWindowAction("OeBar", application, FCBookOeBarChooserWindow.class,new Class[] {Application.class, String.class, String.class, OrderEntryBarInfo.class}, "IwFcBook"+bookFcInfo.getTemplateName());
			a.setConstructorParameters(new Object[]{application, "IwFcBook", bookFcInfo.getTemplateName(), bookFcInfo});
			a.setPoint(new Point(0,0));
			a.actionPerformed(param1);
		}
	}
	
	/**
	 * Model column names of the book. The renderers and mouse listeners compare table-format
	 * column names with these: columns 0 to 3 are the bid side (its price in field 3), 4 to 7 the
	 * ask side (its price in field 6).
	 */
	protected String COLUMN_0_NAME = "bidNumber";
	protected String COLUMN_1_NAME = "buy";
	protected String COLUMN_2_NAME = "bidQuantity";
	protected String COLUMN_3_NAME ="bidPrice";
	protected String COLUMN_4_NAME = "askPrice";
	protected String COLUMN_5_NAME = "askQuantity";
	protected String COLUMN_6_NAME = "sell";
	protected String COLUMN_7_NAME = "askNumber";

	/**
	 * Labels of tickCombo, in the same order as ticksVal, so the combo's selected index picks the
	 * offset directly; "0 tick" at index 10 is the default selection.
	 */
	protected String ticksDesc[] = {"+10 ticks", "+9 ticks", "+8 ticks", "+7 ticks", "+6 ticks",
			"+5 ticks", "+4 ticks", "+3 ticks", "+2 ticks", "+1 tick",
			"0 tick",
			"-1 tick", "-2 ticks", "-3 ticks", "-4 ticks", "-5 ticks",
			"-6 ticks", "-7 ticks", "-8 ticks", "-9 ticks", "-10 ticks"
			};

	/**
	 * Must stay the same length and order as ticksDesc.
	 *
	 * Tick offsets indexed by tickCombo's selected index: index 0 is +10, index 10 is 0, index 20 is
	 * -10. The combo entries must stay aligned with this array, and an empty selection (-1) would
	 * throw.
	 */
	protected int ticksVal[] = {10,9,8,7,6,5,4,3,2,1,0,-1,-2,-3,-4,-5,-6,-7,-8,-9,-10}; 

	public final String EMPTY_ITEM = "none";

	/**
	 * Colours for own orders at a price: red marks a buy ("C"), green a sell, both in
	 * getPriceForeground and in OrderLineRender. They are decoded from graphic resource strings in
	 * the constructor.
	 */
	protected Color red;
	protected Color green;
	//colore di sfondo component interni finsestra
	protected Color bgColor;
	protected Color gridColor;
	protected Color confBgColor;
	protected Color fgColor;
	protected Color confFgColor;
	protected Font df;

	//BOOK GRAPHICS
	protected Color bookBGColor;
	protected Color bookFGColor;
	protected Color bidBGColor;
	protected Color bidFGColor;
	protected Color askBGColor;
	protected Color askFGColor;
	protected Color[] rowColors;
	protected Font bookContentFont;
	protected Font bidFont;
	protected Font askFont;
	protected boolean colorFlag;

	protected Font ctrContentFont; // fonts for control panel
	protected Font ctrHeaderFont; // fonts for control panel
	protected Color ctrBGColor;	// colors for control panel
	protected Color ctrOddBGColor;
	protected Color ctrFGColor;
	protected Color ctrHBGColor;
	protected Color ctrHeaderMiddleBGColor;
	protected Color ctrHFGColor;

	/**
	 * Book font size last applied. reloadGraphics scales the window width by the new size over
	 * this value and then stores the new size.
	 */
	protected int oldFontSize;

	protected JButton btnCloseEoc;
	protected JButton btnFrzBtn;
	protected JButton btnCloseLdp;
	
	protected JButton btnBuy;
	protected JButton btnSell;
	protected JButton btnCanc;
	protected JButton btnCond;
	protected JButton btnSearch;

	/**
	 * Price-parameter combo; its index matches stockTrading.getPriceParameters(), which trade, the
	 * combo listener and the mouse-trading path index with it.
	 */
	protected JComboBox priceCombo;
	//ORDERLINE
	protected JComboBox accountCombo;
	/**
	 * Tick offset combo read only by the conditional-order mouse path; if it is absent or not
	 * showing, that path warns and places no order.
	 */
	protected RoundComboBox tickCombo; 
	protected JComboBox quantityCombo;
	protected JTextField visQtyFieldRender;
	protected ActionListener visualizedQtyActionListener;
	protected ActionListener accountActionListener;
	protected DecimalFormat decimalFormat;

	/**
	 * Price and quantity fields of the bar. They are recreated whenever their component name is
	 * built again by createOEComponents, so any typed value is lost on each bar rebuild.
	 */
	protected NumberField priceField;
	protected SpinNumberField snfPrice;
	protected NumberField quantityField;
	protected SpinNumberField snfQuantity;

	//campo di new instrument
	protected JTextField symbolField;

	//finstra per selezione simbolo
	protected ListTooltip listTooltip;
	/**
	 * Feeds symbol text to a LuceneSearchWorker on its own thread when the client-side searcher is
	 * not used.
	 */
	protected LastRequestConsumer consumer;

	protected ClientLuceneSearcher searcher;

	/**
	 * Built in refresh from the instrument's price-format tick map; it stays null until the first
	 * successful refresh, and the bar is rebuilt afterwards so the price spinner gets it.
	 */
	protected DynamicTickDecoder dynamicTickDecoder;

	/*
	 * BOOK
	 */
	//TABLE BOOK
	//tabella di book
	protected Table tBook;
	//tabella dei dati dello stock
	protected Table tStockPF;
	protected Table tOrderLine; // shares the column model of tBook

	/**
	 * Strip below the book drawn from the book data; a new one is created each time it is shown,
	 * and FcBookUpdateListener feeds whichever instance the field holds.
	 */
	protected QuantityHeavyComponent quantityHeavyComponent;

	protected TableDataSource tBookDataSource;
	protected TableDataSource tStockPFDataSource;

	/**
	 * Both listeners are created once in the constructor and reused for every subscribe and
	 * unsubscribe call, so the managers always see the same object for this window.
	 */
	protected FcBookUpdateListener bookUpdateListener;
	protected FCStockUpdateListener stockUpdateListener;
	
	/**
	 * Master rows from getStocksFromInstrumentIds for the current instrument; row 0 gives the ISIN
	 * to the KID button and the visible-quantity default shown by MyBasicComboBoxEditor.
	 */
	TableDataI stockInfoData;
	protected PopupListener popupListener;
	/**
	 * Handles mouse trading on tBook; reloadTableFormat adds it again to the rebuilt table.
	 */
	protected BookMouseTradingListener bookMouseTradingListener;
	protected MouseAdapter stockPfListener;

	protected TableFormat tBookFcTableFormat;
	protected TableFormat tStockPFTableFormat;

	/**
	 * Last table built by getEmptyBook: ROWS_NUM rows whose level numbers are filled and prices
	 * are null.
	 */
	protected TableDataI emptyBook;
	protected TableDataI bookData;
	/**
	 * Single-row table (44 fields) shared by the stock-info and portfolio updates; field 2 holds
	 * the instrument id, fields 6 and 8 the prices used by getLastPrice, field 31 the position
	 * quantity.
	 */
	protected TableDataI stockPFInfoData;
	/**
	 * Orders for the current symbol returned by the order manager search; every price-to-order
	 * lookup resolves ids against these rows (field 0 id, 1 number, 3 sign, 9 price, 11 quantity,
	 * 12 executed, 15 status).
	 */
	protected UpdatableTableData ordersData;
	//anagrafiche
	protected DataI anag;

	//to store prices at which there are our mktAlighnmentPrice
	protected TreeMap priceToMktOrder; //mappa che associa ad un prezzo la lista di Id ordini

	//instrument id dello stock
	/** instrument key of stock to trade */
	protected String stockInstrumentId;
	//symbol
	protected String stockSymbol;

	//pannello di book e suo contenitore
	protected JPanel bookPanel;
	protected JPanel bookContainer;
	//pannello dei dati dello stock
	protected JPanel stockPFPanel;

	//contract panel
	//pannello di contract
	protected ExternalContract contractPanel;
	//barra dei bottoni
	protected JComponent toolbar;
	protected JPanel hotKeyPanel;
	//pannello inferiore che contiene la barra dei bottoni
	protected JPanel south;

	//settaggi per la visualizzazione degli elementi della finestra
	protected boolean isContractPanelVisible = true;
	/**
	 * Starts true whatever the template says, since the constructor does not read it from
	 * bookFcInfo; reloadBookFcOption and the preview path bring it in line with the template.
	 */
	protected boolean isBookHederVisible = true;
	protected boolean isStockPFHederVisible = true;
	protected boolean isContractHederVisible = true;
	protected boolean isStockPFVisible = true;
	protected boolean isOeBarVisible = true;
	protected boolean isOrderLineVisible = true;
	
	protected boolean isHeavyQuantityVisible = true;
	/**
	 * Chooses 20 book levels instead of 5; the constructor and changeBookRowsNum derive ROWS_NUM
	 * from it.
	 */
	protected boolean showAllLevels = false;
	protected boolean isHotKeyToolbarOn = false;
	protected boolean showMaxMin = false;

	/**
	 * Copied from the template at construction, but the mouse listeners read
	 * bookFcInfo.getMouseType() directly, so a template change takes effect there without touching
	 * this field.
	 */
	protected String mouseType;
	/**
	 * Set in refresh from the instrument's conditional parameters and reset for each instrument;
	 * the right-click conditional path chooses its trigger parameter from them.
	 */
	protected boolean sMKfound = false;
	protected boolean sMK0found = false;
	protected boolean sMK1found = false;

	protected Insets insets;

	protected TableDataChangeHighlighter bookDataChangeHighlighter;
	protected TableDataChangeHighlighter stockPFDataChangeHighlighter;
	protected BookFCTableCellRenderer bidAskRender;
	
	protected OrderUpdateListners orderListners; 	//store orders into a hashtable (for remove orders from the hashtable when there are filled) AND for alignmentPrices

	protected BookTableGraphic tableGraphicsBook;
	
	protected TableGraphics tableGraphicsCtr;
	protected ActionTemplate saveTemplate;
	protected ActionTemplate saveAsTemplate;
	protected ActionTemplate searchAction;
	protected ActionTemplate mouseTradingAction;
	protected ActionTemplate showHotKeyToolbarAction;
	protected ConfigureIwFcBookAction configureTemplate;

	protected boolean enableHeavyQuantityRelative = true;
	
	protected StockTrading stockTrading;

	protected BookFcInfo bookFcInfo;
	//variabili per preview
	protected BookFcInfo bfcInfoPreview;
	protected boolean isPreview=false;
	protected boolean subscriptionOn = false;
	/**
	 * Records the last two prices per book level so a click right after an update acts on the
	 * price the user saw.
	 */
	protected DelayQueue delayQueue;
	protected JPopupMenu popup;

	/**
	 * Field 36 of the stock row, stored by FCStockUpdateListener; when it is zero the title is
	 * prefixed with an asterisk.
	 */
	protected Number rKey;
	protected String configStr;
	protected String saveStr;
	protected String enableMouseTrdStr;
	protected String disableMouseTrdStr;
	protected String hideToolbarStr;
	protected String showToolbarStr;

	/**
	 * 5 or 20. It sizes the empty book, the renderer, the heavy-quantity strip, the delay lookups
	 * and the book subscription type (0 for 5 rows, 1 otherwise).
	 */
	protected int ROWS_NUM = 5;
	/**
	 * Name of the graphics template used by reloadGraphics and returned by getBookTemplateName; it
	 * is separate from the order-entry template name in bookFcInfo.
	 */
	protected String bookTemplateName = "default_book";
	protected ConfOptionsAction confOptionsAction;
	protected ConfOeBarAction confOeBarAction;
	protected ConfOeBookAction confOeBookAction;
	protected ConfColumnsAction confColumnsAction;
	protected DetachSingleInternalWindowAction removeTemplateAction;

	protected JMenu settingsMenu;

	protected DecimalFormat decimalMinDigitFormat;

	/**
	 * Built from the UI installed during the super constructor; refresh shows its button and fills
	 * its keys only when the trading data carries a long key.
	 */
	private KidUtility kidUtility = null;

	/**
	 * Reads colours and fonts first, then builds data tables, the book, the stock table and the
	 * bar, and only then lays them out, because the layout and the contract panel height use the
	 * tables. The instrument is loaded later on the event thread; preview windows never subscribe,
	 * accept drops or get a popup.
	 */
	public FCOrderEntryWindow(Application application, String instrumentId, BookFcInfo bfcInfo, boolean preview) {

		super(application, "IwFcBook", "", application.getResourceString("FC_LABEL"),  true, true, false, !preview);
		decimalMinDigitFormat=application.getDecimalMinDigitFormat(anag);
		isPreview = preview;

		bgColor = application.getBackgroundColor();
		gridColor = application.getGridBookColor();
		confBgColor = application.getConfBackgroundColor();
		fgColor = application.getForegroundColor();
		confFgColor = application.getConfForegroundColor();
		df = application.getDefaultFont();
		// A null template gives a fresh default BookFcInfo, so the getters below can be called
		// safely.
		bookFcInfo = bfcInfo==null?new BookFcInfo():bfcInfo;
		decimalFormat = application.getDecimal4digitFormat();
		
		red = Color.decode(application.getGraphicString("redFC_color"));
		green = Color.decode(application.getGraphicString("greenFC_color"));
		
		isContractPanelVisible = bookFcInfo.getShowContract();
		isStockPFHederVisible = bookFcInfo.getShowStockPFHeader();
		isHeavyQuantityVisible = bookFcInfo.getShowHeavyQuantity();
		isOrderLineVisible = bookFcInfo.getShowOrdersLine();
				
		isStockPFVisible = bookFcInfo.getShowStockPF();
		isOeBarVisible = bookFcInfo.getShowOeBar();
		showAllLevels = bookFcInfo.getShowAllLevels();
		showMaxMin = bookFcInfo.isShowMaxMin();
		isHotKeyToolbarOn = bookFcInfo.getShowHotKeys();

		mouseType = bookFcInfo.getMouseType();

		// Example: a template with all levels shown gives 20 rows, otherwise 5.
		ROWS_NUM = showAllLevels?20:5;

		caricaKidButton();

		insets = new Insets(0, 0, 0, 0);
		tableGraphicsBook = (BookTableGraphic) application.getFontsColors().getTableGraphic("Book");
		tableGraphicsCtr = application.getFontsColors().getTableGraphic("Contract");
		bookBGColor = tableGraphicsBook.getCBG();
		bookFGColor = tableGraphicsBook.getCFG();
		bidBGColor = tableGraphicsBook.getBidBG();
		bidFGColor = tableGraphicsBook.getBidFG();
		askBGColor = tableGraphicsBook.getAskBG();
		askFGColor = tableGraphicsBook.getAskFG();
		colorFlag = tableGraphicsBook.getColorFlag();
		rowColors = tableGraphicsBook.getRowColors();
		enableHeavyQuantityRelative = tableGraphicsBook.getHeavyQuantityRelative();
		bookContentFont = tableGraphicsBook.getCFont();
		oldFontSize = bookContentFont.getSize();
		bidFont = tableGraphicsBook.getBidFont();
		askFont = tableGraphicsBook.getAskFont();
		ctrContentFont = tableGraphicsCtr.getCFont();
		ctrHeaderFont = tableGraphicsCtr.getHFont();
		ctrBGColor = tableGraphicsCtr.getCBG();
		ctrOddBGColor = tableGraphicsCtr.getOddBG();
		ctrFGColor = tableGraphicsCtr.getCFG();
		ctrHBGColor = tableGraphicsCtr.getHBG();
		ctrHeaderMiddleBGColor = tableGraphicsCtr.getMiddleHBG();
		ctrHFGColor = tableGraphicsCtr.getHFG();

		// One row of 44 empty fields; the first argument is the data format id, as in the other
		// ArrayData and UpdatableTableData constructions here.
		stockPFInfoData = new UpdatableTableData(17, new ArrayData[] { new ArrayData(17, new Object[44]) });
		if (stockInstrumentId != null)
			((UpdatableTableData) stockPFInfoData).getRowData(0).setFieldValue(2, stockInstrumentId);

		// bookData must exist before createBookTablePanel, because createBookTable compares its
		// row count with ROWS_NUM and hands it to the new data source.
		bookData = getEmptyBook(); 
		delayQueue = new DelayQueue();
		
		bookUpdateListener = new FcBookUpdateListener();
		stockUpdateListener = new FCStockUpdateListener();
				
		// The book panel comes first because the contract panel below takes its height from tBook,
		// and createOEBar needs the account and trading fields already initialised.
		createBookTablePanel();
		createStockPFTable(false);
		createOEBar();
		
		mouseTradingAction = new MouseTradingAction("MouseTradingAction");        
		showHotKeyToolbarAction = new ShowToolbarAction("toolbar");

		// Popup search entry that opens the search window with the application as its only
		// constructor argument.
		searchAction = new DetachInternalWindowAction(application.getResourceString("SERCH_LABEL"), application, SearchTabsWindow.class, new Class[]{Application.class});
		((DetachInternalWindowAction)searchAction).setConstructorParameters(new Object[]{application});

		enableMouseTrdStr = application.getResourceString("ENABLE_MOUSE_TRADING_LABEL");
		disableMouseTrdStr = application.getResourceString("DISABLE_MOUSE_TRADING_LABEL");
		configStr = application.getResourceString("SETTINGS_LABEL");
		saveStr = application.getResourceString("SAVE_LABEL");
		saveTemplate = new SaveTemplateAction(saveStr+" "+bookFcInfo.getTemplateName());
		saveAsTemplate = new SaveAsTemplateAction(application.getResourceString("SAVE_AS_LABLE"));

		// configureTemplate is not put in the popup itself; createPopupMenu builds its own
		// ConfigureIwFcBookAction. The show override and save-as still rename this one.
		configureTemplate = new ConfigureIwFcBookAction(configStr+" "+bookFcInfo.getTemplateName(), bookFcInfo.getTemplateName(),application, 0);

		// Border layout: stock table North, book Center, contract panel East and a South panel
		// holding the order-entry bar in its centre and the hot-key toolbar at its bottom.
		getContentPane().setLayout( new BorderLayout(0, 0) );
			if(isStockPFVisible) getContentPane().add("North", stockPFPanel);
			getContentPane().add("Center", bookContainer);
			if(isContractPanelVisible)
			{
			  contractPanel = new ExternalContract(application, stockInstrumentId, null, this,false,bfcInfo);
			  // contract panel as tall as the book table plus its header
			  int height = tBook.getRealPreferredSize().height + (isBookHederVisible ? tBook.getTableHeader().getPreferredSize().height :0);
			  contractPanel.setPreferredSize(new Dimension(bookFcInfo.getContractWidth(),height));
			  getContentPane().add("East", contractPanel);
			}
			
			// The South panel exists even when both bars are hidden, so the toggle methods can add
			// and remove them later without rebuilding the frame layout.
			south = new JPanel(new BorderLayout());
			getContentPane().add("South", south);
			if(isOeBarVisible) south.add("Center",toolbar);
			if(isHotKeyToolbarOn){
				hotKeyPanel = createHotKeysToolbar();
				south.add("South", hotKeyPanel);
			}
		// Listeners are attached only after both tables exist; table rebuilds in reloadTableFormat
		// attach them again to the new tables.
		createPFMouseListener();
		tStockPF.addMouseListener(stockPfListener);
		bookMouseTradingListener = new BookMouseTradingListener();
		tBook.addMouseListener(bookMouseTradingListener);

		// The first refresh is queued on the event thread so it starts after the constructor has
		// finished building the window. A preview never loads an instrument.
		if (instrumentId != null && preview == false) {
			String isid = instrumentId;
			Runnable runnable = new Runnable() {
				public void run() {
					addItem(isid);
				}
			};
			SwingUtilities.invokeLater(runnable);
		}
		
		if(isPreview)
			setTitle(application.getResourceString("FC_LABEL")+" Preview - "+bookFcInfo.getTemplateName());
		else
			setTitle(application.getResourceString("FC_LABEL")+" - "+bookFcInfo.getTemplateName());
		
		if (preview == false)
			initDropTarget(this);
 
		// A saved template size wins over any computed size.
		if (bookFcInfo.getTemplateDimension()!=null)
		{
			setSize(bfcInfo.getTemplateDimension());
			
		}else{

			// no saved size: scale the preferred size by the contract font size
			double factor = ctrContentFont.getSize()/10.0;
			// Example: contract font 12 gives factor 1.2; a preferred size of 500x300 with a book
			// panel 100 high becomes 600 wide and 300+120=420 high.
			Double h = this.getPreferredSize().height+bookPanel.getHeight()*factor;
			Double w = this.getPreferredSize().width*factor;
			setSize(new Dimension(w.intValue(), h.intValue()));

		}


		if(!preview)
		{
			// show is overridden to relabel the mouse-trading, save and configure items from the
			// current template every time the menu opens, and to do nothing when the invoking
			// component is not visible.
			popup = new JPopupMenu()
			{
				public void show(Component invoker, int x, int y) 
				{
					if(invoker.isVisible())
					{
						if(bookFcInfo.getUseMouseTrading())
						{
							mouseTradingAction.setName(disableMouseTrdStr);
						}else
						{
							mouseTradingAction.setName(enableMouseTrdStr);
						}
						
						saveTemplate.setName(saveStr+" "+bookFcInfo.getTemplateName());
						configureTemplate.setName(configStr+" "+bookFcInfo.getTemplateName());
						
						super.show(invoker, x, y);	
					}
				}
			};

			createPopupMenu();

			// One shared PopupListener is added to every child component except the book panel's
			// subtree.
			popupListener = new PopupListener(popup);
			Component[] children = getComponents();
			addPopupToChildren(children);
		}
	}
    
    /**
     * Row i (0-based) gets level number i+1 in fields 1, 8 and 9 and null elsewhere. Example:
     * ROWS_NUM 5 gives rows numbered 1 to 5. The table is also kept in emptyBook.
     */
    private  TableDataI getEmptyBook() {
        ArrayData[] emptyData = new ArrayData[ROWS_NUM];
        for (int i = 0; i < emptyData.length; i++)
            emptyData[i] = new ArrayData(3,
             new Object[] {
              null, new Long(i+1), null, null, null, null, null, null, 
              new Long(i+1), new Long(i+1), null, null, null, null
            });

        emptyBook = new UpdatableTableData(3, emptyData);
        return emptyBook;
    }
    
    private void caricaKidButton() {
		// Must run after the super constructor, because getUI() must already return the UI
		// installed by setUI.
		kidUtility = new KidUtility(getUI(), application);

	}
    
    @Override  
	public void setUI(InternalFrameUI ui) {  
		// The argument is ignored: every UI change installs a new QtInternalFrameUIKid for this
		// frame, so look-and-feel updates cannot replace it.
		super.setUI(new QtInternalFrameUIKid(this));  
	}  

    private void createPFMouseListener(){
        // Left-button release on the stock table. On the "quantity" column it copies the absolute
        // position (field 31) into the quantity field: -300 becomes 300. On "dispoTitolo" it opens
        // a window for the selected account, but only for the three account types accepted below.
        stockPfListener = new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                if (!SwingUtilities.isLeftMouseButton(e))
                	return;
                Point p = e.getPoint();
                final int col = tStockPF.columnAtPoint(p);
                final int row = tStockPF.rowAtPoint(p);

                TableDataI dataSource = tStockPFDataSource.getDataSource();
                // No data source or a release below the last row is ignored.
                if (dataSource == null || row < 0) return;

                int modelColumn;
                int modelRow;
                modelColumn = tStockPF.convertColumnIndexToModel(col);
                modelRow = tStockPF.convertViewRowToModel(row);
                
                String columnName = "";
                if (modelColumn>-1) {
                    columnName = tStockPFTableFormat.getColumn(modelColumn).getColumnName();
                }
                // The column name comes from the table format through the model index, so
                // reordered columns still match.
                if (columnName.equals("quantity")) {
                    Object obj = dataSource.getRowData(modelRow).getFieldValue(31);
                    if (obj instanceof Number) {
                        Number qta = (Number) obj;
                        if (quantityField != null)
                            quantityField.setText(application.getDecimal4digitFormat().format(Math.abs(qta.longValue())));
                    }
                }
                else if (columnName.equals("dispoTitolo")) {
                	int accountIndex = accountCombo.getSelectedIndex();
                	if (stockTrading != null) {
	                	String dossier = stockTrading.getAccounts()[accountIndex];
	                	String type = stockTrading.getAccountsType()[accountIndex];
	                	// A missing dossier or type, or any other account type, shows a warning
	                	// instead of opening the window.
	                	if (dossier == null || type == null || !(type.equals("TYPE_1") || type.equals("TYPE_2") || type.equals("TYPE_3"))) {
	                    	application.showMessageDialog(application.getResourceString("DOMINIO_WARNING"));
	                    	return;
	                    }
	                	DetachInternalWindowAction detachAction = new DetachInternalWindowAction("DispoTitoli", application, DispoTitoloWindow.class, new Class[] {Application.class, String.class, String.class, String.class});
	                	detachAction.setConstructorParameters(new Object[] {application, stockInstrumentId, dossier, type});
	                	
	                	// open the detached window beside this one
	                	Point p2 = getLocation();
	                	int width = getWidth();
	                	p2.x += width;
	                	detachAction.setPoint(new Point(p2.x, p2.y+20));
	                	detachAction.actionPerformed(null);
	                }
                }
            }
        };
    }
    
    /**
     * Recursively adds the popup listener to every JComponent below the given ones. The book panel
     * and its whole subtree are skipped, so the book and order-line tables, where clicks trade or
     * delete orders, get no popup.
     */
    protected void addPopupToChildren(Component [] components){
    	for (int i = 0; components != null && i<components.length;i++){
    		if (components[i] != bookPanel) {
	    		if (components[i] instanceof JComponent){
	    			JComponent comp = (JComponent)components[i];
	    			comp.addMouseListener(popupListener);
	    		}
		    	if (components[i] instanceof Container){
		    		Component [] children = ((Container)components[i]).getComponents();
		    		addPopupToChildren(children);
		    	}
    		}
    	}
    }
    
    ////////////////// TABELLA PORTAFOGLIO  ////////
    protected JPanel createStockPFTable(boolean reloadTF) {
        // Builds the table only the first time or when reloadTF is set; the panel around it is
        // built on every call. With a preview template the format is the stock-portfolio format
        // merged with the preview's client format; otherwise the application's format for this
        // template is used.
        if (tStockPF == null || reloadTF) {

            if (tStockPFTableFormat == null || reloadTF) {
                if (bfcInfoPreview != null) {
                    TableFormat tf = application.getTableFormat("StockPortafoglio");
                    ClientTableFormat ctf = bfcInfoPreview.getStockPFClientTableFormat();
                    if (ctf != null) {
                        tf.merge(ctf);
                    }
                    tStockPFTableFormat = tf;
                }
                else {
                    tStockPFTableFormat = application.getStockPfTableFormat(bookFcInfo.getTemplateName());
                }
            }

            // On a reload, listeners are detached and the highlighter stopped before the data
            // source is replaced, so no update reaches the old source while it is swapped.
            if (reloadTF && stockInstrumentId != null) {
                application.getStockInfoManager().removeUpdateListner(stockInstrumentId, stockUpdateListener);
                application.getPortafoglioManager().removeListener(stockUpdateListener);
                stockPFDataChangeHighlighter.stop();
            }
            
            // The current rows are carried over from the old source so the new table shows the
            // latest values without waiting for the next update.
            if (reloadTF && stockInstrumentId != null) {
            	stockPFInfoData = tStockPFDataSource.getDataSource();
            } 

            // The old table is closed before a new one replaces it.
            if (tStockPF != null) {
                ((CopyTable)tStockPF).onClose();
            }
            tStockPFDataSource = new TableDataSource(tStockPFTableFormat, application.getDataFormat("StockPortafoglio"), application);
            
            tStockPF = new CopyTable(tStockPFDataSource, tStockPFTableFormat, true, CustomTableCellRenderer.NO_SELECTION, false);

            tStockPF.setBackground(ctrBGColor);
            tStockPF.setForeground(ctrFGColor);
            tStockPF.setFont(ctrContentFont);
            tStockPF.setRowHeight(ctrContentFont.getSize() + 5);
            tStockPF.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Color.white));

            tStockPF.getTableHeader().setBackground(ctrHBGColor);
            tStockPF.getTableHeader().setForeground(ctrHFGColor);
            tStockPF.getTableHeader().setFont(ctrHeaderFont);

            tStockPF.setGridColor(gridColor);
            tStockPF.getTableHeader().setResizingAllowed(true);
            tStockPF.getTableHeader().setReorderingAllowed(true);
            tStockPF.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, ctrHeaderMiddleBGColor));

            // The bottom border line is drawn only when the book header is hidden, to separate
            // this table from the book.
            if (isBookHederVisible)
                tStockPF.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, bgColor));
            else
                tStockPF.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, bgColor));

            // The highlighter watches only the format's monitored columns; it is started on a
            // reload below and in refresh.
            stockPFDataChangeHighlighter = new TableDataChangeHighlighter(this, tStockPF, tStockPFTableFormat.getMonitoredColums());
            stockPFDataChangeHighlighter.setEnabled(application.getHighlighterStatus());
            stockPFDataChangeHighlighter.setMonocromatic(application.getHighlighterMonocromatic());
            stockPFDataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()), new Color(application.getUserSetup().getBiColor2()));

            tStockPFDataSource.setTable(tStockPF);
            tStockPFDataSource.setData(stockPFInfoData);
        }

        stockPFPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
        stockPFPanel.setLayout(new BorderLayout(0,0));
        stockPFPanel.add(BorderLayout.CENTER, tStockPF);
        if (isStockPFHederVisible)
            stockPFPanel.add(BorderLayout.NORTH, tStockPF.getTableHeader());

        // Listeners return only after the new data source holds the data, mirroring the removal
        // above.
        if (reloadTF && stockInstrumentId != null) {
            application.getStockInfoManager().addUpdateListner(stockInstrumentId, stockUpdateListener);
            application.getPortafoglioManager().addListener(stockUpdateListener);
            stockPFDataChangeHighlighter.start();
        }
        return stockPFPanel;
    }

    ////////////////// TABELLA LIBRO  ////////
    protected JComponent createBookTablePanel() {
        // Grid rows: 0 book header, 1 book, 2 order line. Only the book row has weight 1, so it
        // takes all extra space while header and order line keep their preferred heights.
        createBookTable(false);

        bookPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        bookPanel.setLayout(gbl);

        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.CENTER;

        int y = 0;

        if (isBookHederVisible) {
            // top
            gbc.weightx = 0.0;
            gbc.weighty = 0.0;
            GraphicUtil.gblAdd(bookPanel, tBook.getTableHeader(), gbc, 0, 0, 1, 1);
            y++;
        }
        // centre
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        GraphicUtil.gblAdd(bookPanel, tBook, gbc, 0, 1, 1 , 1);
        y++;

        if (isOrderLineVisible) {
            // bottom
            gbc.weightx = 0.0;
            gbc.weighty = 0.0;
            GraphicUtil.gblAdd(bookPanel, createOrderLine(), gbc, 0, 2, 1, 1);
        }

        bookContainer = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
        bookContainer.setBackground(bgColor);
        bookContainer.setLayout(new BorderLayout(0,0));

        bookContainer.add(BorderLayout.CENTER, bookPanel);
        // The strip takes the book's preferred width; its height comes from the component's own
        // preferred size.
        if (isHeavyQuantityVisible) {
            quantityHeavyComponent = new QuantityHeavyComponent(6, bidBGColor, askBGColor, bgColor, ROWS_NUM, application.getIntegerFormat());
            quantityHeavyComponent.setSize(new Dimension(tBook.getRealPreferredSize().width, 1));
            quantityHeavyComponent.setBackground(tBook.getBackground());
            quantityHeavyComponent.setBorder(BorderFactory.createMatteBorder(0,1,0, 1, bgColor));

            bookContainer.add(BorderLayout.SOUTH, quantityHeavyComponent);
        }
        return bookContainer;
    }

    protected void changeBookRowsNum(){
        // Switches between 5 and 20 levels. The book is unsubscribed and gets an empty table of
        // the new size, and the heavy-quantity strip is rebuilt for the new row count. Nothing
        // subscribes again here: the book stays unsubscribed, with its highlighter stopped, until
        // a later refresh or freeze toggle subscribes it.
        bookDataChangeHighlighter.stop();
        if (stockInstrumentId != null)
        application.getBookManager().unsubscribe(stockInstrumentId, bookUpdateListener);
        // toggle between 5 and 20 book levels
        if (ROWS_NUM == 5) {
            ROWS_NUM = 20;
        } else { ROWS_NUM = 5; }
        bidAskRender.setRowsNum(ROWS_NUM);
        bookData = (TableDataI) getEmptyBook();
        tBookDataSource.setData(bookData);
        if (isHeavyQuantityVisible) {
            hideQuantityHeavy();
            showQuantityHeavy();
        }
        subscriptionOn = false;
    }

    protected void createBookTable(boolean reloadTf) {
        // Rebuilds tBook only the first time or when reloadTf is set. A non-preview reload with an
        // instrument first unsubscribes the book, stock and order listeners and marks
        // subscriptionOn false; refresh subscribes them again.
        if (tBook == null || reloadTf) {
            if (tBookFcTableFormat == null || reloadTf) {
                if (bfcInfoPreview != null) {
                    TableFormat tf = application.getTableFormat("BookFc");
                    tf.merge(bfcInfoPreview.getBookFcClientTableFormat());
                    tBookFcTableFormat = tf;
                }
                else {
                    if (reloadTf && stockInstrumentId != null) {
                        application.getBookManager().unsubscribe(stockInstrumentId, bookUpdateListener);
                        application.getStockInfoManager().removeUpdateListner(stockInstrumentId, stockUpdateListener);
                        application.getOrderManager().removeListner(orderListners);
                        bookDataChangeHighlighter.stop();
                        subscriptionOn = false;
                    }
                    tBookFcTableFormat = application.getBookFcTableFormat(bookFcInfo.getTemplateName());
                }
            }

             // The book data source gets this window as its OrderEntry, so it can call back into
             // methods such as getPriceForeground and the price-border methods.
             tBookDataSource = new BookFcTableDataSource(tBookFcTableFormat, application.getDataFormat("BookRow"), application, this);
            tBook = new CopyTable(tBookDataSource, tBookFcTableFormat, false, CustomTableCellRenderer.ALLOW_SELECTION, false, null);

            // One less than half the column count, clamped at zero. Example: 8 columns give 3; a
            // format with no columns would give -1, which becomes 0.
            int num = (tBookFcTableFormat.getColumnCount()/2)-1;
            tBook.setUI(new BookTableUI(num < 0 ? 0 : num));

            // A table of the wrong size, for example 5 rows after switching to 20 levels, is
            // replaced by an empty one of ROWS_NUM rows.
            if (ROWS_NUM != bookData.getRowCount())
                bookData = (TableDataI) getEmptyBook();

            tBookDataSource.setData(bookData);

            bidAskRender = new BookFCTableCellRenderer(tBookFcTableFormat, 4, this, application, ROWS_NUM, enableHeavyQuantityRelative, bidBGColor, askBGColor, rowColors);
            bidAskRender.setHeaderColor(colorFlag);
            bidAskRender.leftPadding = true;
            // Both are recreated on every rebuild, so the price map is empty until refresh runs
            // createHashtables from the reloaded orders.
            priceToMktOrder = new TreeMap();
            orderListners = new OrderUpdateListners();

            tBook.setDefaultQTRender(bidAskRender);

            tBook.setBackground(bookBGColor);
            tBook.setForeground(bookFGColor);
            tBook.setFont(bookContentFont);
            tBook.setRowHeight(bookContentFont.getSize() + 4);
            tBook.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

            tBook.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, bgColor));

            BookHeaderRenderer render = new BookHeaderRenderer (bidBGColor, bidFGColor, bidFont, askBGColor, askFGColor, askFont, bgColor, bidAskRender.getBookBackground(tBook.getBackground(), 6), tBookFcTableFormat);
            render.setHorizontalAlignment(SwingConstants.CENTER);

            tBook.getTableHeader().setDefaultRenderer(render);
            // This header colour is provisional: reloadGraphics sets the header background and
            // foreground to the bid colours.
            tBook.getTableHeader().setBackground(Color.decode("0x18416A"));
            tBook.getTableHeader().setForeground(Color.white);

            tBook.setGridColor(gridColor);

            tBookDataSource.setTable(tBook);

            bookDataChangeHighlighter = new TableDataChangeHighlighter(this, tBook, tBookFcTableFormat.getMonitoredColums());
            bookDataChangeHighlighter.setEnabled(application.getHighlighterStatus());
            bookDataChangeHighlighter.setMonocromatic(application.getHighlighterMonocromatic());
            bookDataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()), new Color(application.getUserSetup().getBiColor2()));

            tBookDataSource.setData(bookData);
        }
    }

    protected JTable createOrderLine() {
        // A one-row table that shares tBook's column model, so its columns always match the book's
        // widths and order. Its six-pixel row draws a thin strip coloured by OrderLineRender, and
        // DeletingMouseListener deletes from it.
        TableDataSource model = new TableDataSource(tBookFcTableFormat, application.getDataFormat("BookRow"), application);

        tOrderLine = new Table(model, tBookFcTableFormat, false, CustomTableCellRenderer.NO_SELECTION, false);
        tOrderLine.setUI(new BookTableUI(3));

        tOrderLine.setBackground(bookBGColor);
        tOrderLine.setForeground(bookFGColor);
        tOrderLine.setFont(bookContentFont);
        tOrderLine.setRowHeight(6);
        tOrderLine.setColumnModel(tBook.getColumnModel());
        tOrderLine.setShowGrid(false);

        tOrderLine.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, bgColor));

        UpdatableTableData d = new UpdatableTableData(3, new Object[][] {{null, new Long(1), null, null, null, null, null, null, new Long(1), new Long(1), null, null, null, null}});
        model.setData(d);

        OrderLineRender render = new OrderLineRender(tBookFcTableFormat, 4,  CustomTableCellRenderer.NO_SELECTION, application);
        tOrderLine.setDefaultQTRender(render);
        tOrderLine.addMouseListener(new DeletingMouseListener());
        return tOrderLine;
    }

    
    protected JComponent createOEBar() {
        // Builds a new gradient toolbar each call. The account combo is rebuilt from the trading
        // accounts (or "none" without trading data), the default account is selected, and then one
        // component per name in the template's composition is added.
        toolbar = GraphicUtil.createGradientPanel(bgColor,
                GraphicUtil.getLightColor(bgColor, 90),
                3);
        ((GraphicUtil.GradientPanel) toolbar).setInsets(new Insets(2, 0, 0, 0));
        toolbar.setBackground(bgColor);
        toolbar.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 3));

        // The old combo loses its listener before being replaced, so it no longer calls
        // initPortfoglio.
        if (accountCombo != null && accountActionListener != null)
          accountCombo.removeActionListener(accountActionListener);
        String[] param = stockTrading == null ? new String[]{"none"} : stockTrading.getAccounts();

        String[] desc = application.getUserManager().getDescFromTradeIds(param);

        boolean found = false;
        accountCombo = new RoundComboBox(desc, QTConstant.TRASPARENCY);
        Dimension dim = accountCombo.getPreferredSize();
        accountCombo.setPreferredSize(new Dimension(dim.width, 17));
        accountCombo.setFont(df);
        accountCombo.setBorder(null);

        String service = null;
        if (anag != null)
            service = (String) anag.getFieldValue(17);

        // derivatives ("F") use the dedicated default account when one is set
        String defaultAccount = null;
        String dfAcc = application.getUserSetup().getDefaultAccountDer();
        if (dfAcc != null && service != null && service.equalsIgnoreCase("F"))
            defaultAccount = dfAcc;
        else
            defaultAccount = application.getUserSetup().getDefaultAccount();
        // The combo holds descriptions, so the default account id is turned into its description
        // first; a description that is not in the list leaves the selection where it was.
        accountCombo.setSelectedItem(application.getUserManager().getDescFromAccountId(defaultAccount));

      // Changing the account re-initialises the portfolio data, because the stock table shows the
      // position of the selected account.
      accountActionListener = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                  {
                    stockUpdateListener.initPortfoglio();
                  }
            };
      accountCombo.addActionListener(accountActionListener);

        String[] bar = bookFcInfo.getOeBarComposition();
        // Buttons are created once and reused, while fields and combos are created again on each
        // pass.
        for (int i = 0; i < bar.length; i++) {
            toolbar.add(createOEComponents(bar[i]));
        }
        toolbar.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0,
                Color.lightGray));
        return toolbar;
    }


    public void addRemoveHeavyQuantity() {
        // Flips the strip and grows or shrinks the window by the strip's preferred height, so the
        // book keeps its size.
        Dimension d = this.getSize();
        isHeavyQuantityVisible = !isHeavyQuantityVisible;
        if (isHeavyQuantityVisible) {
            showQuantityHeavy();
            this.setSize(d.width, d.height
                    + quantityHeavyComponent.getPreferredSize().height);
        } else {
            hideQuantityHeavy();
            this.setSize(d.width, d.height
                    - quantityHeavyComponent.getPreferredSize().height);
        }
    }
    
    public void addRemoveOrderLine() {
        // The order line is created once and re-added to grid row 2 when shown again; the window
        // height changes by the line's height.
        Dimension d = this.getSize();
        isOrderLineVisible = !isOrderLineVisible;
        if (isOrderLineVisible) {
            if (tOrderLine == null)
              createOrderLine();
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(0, 0, 0, 0);
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.weightx = 0.0;
            gbc.weighty = 0.0;
            GraphicUtil.gblAdd(bookPanel, tOrderLine, gbc, 0, 2, 1, 1);
            this.setSize(d.width, d.height + tOrderLine.getRealPreferredSize().height);
        } else {
            bookPanel.remove(tOrderLine);
            this.setSize(d.width, d.height - tOrderLine.getRealPreferredSize().height);
        }
    }
    
    public void addRemoveOeBar() {
        // Removes or re-adds the same toolbar instance and adjusts the height by its preferred
        // height.
        Dimension d = this.getSize();
        if (isOeBarVisible) {
            isOeBarVisible = !isOeBarVisible;
            south.remove(toolbar);
            this.setSize(d.width, d.height - toolbar.getPreferredSize().height);
        } else {
            isOeBarVisible = !isOeBarVisible;
            south.add(BorderLayout.CENTER, toolbar);
            this.setSize(d.width, d.height + toolbar.getPreferredSize().height);
        }        
    }

    public void reloadOEBar(String templateName) {
        // Only windows using the named template react. The toolbar is rebuilt while the window
        // size is kept.
        if (bookFcInfo.getTemplateName().equals(templateName)) {
            Dimension d = this.getSize();
            if (isOeBarVisible)
                south.remove(toolbar);
            createOEBar();
            if (isOeBarVisible) {
                south.add(BorderLayout.CENTER, toolbar);
                this.setSize(d);
            }
        }
    }

    public void reloadBookFcOption(String templateName) {
        // Only the window with the named template reacts; previews use reloadBookInfoPreview. Each
        // visibility flag that differs from the template is toggled by its add-remove method, and
        // level changes are deferred to the event thread.
        if (bookFcInfo.getTemplateName().equals(templateName) && !isPreview) {
            // the contract panel is about to be shown, so it is rebuilt there rather than resized here
            boolean stop = !isContractPanelVisible && bookFcInfo.getShowContract();
            this.getSize();
            if (isBookHederVisible != bookFcInfo.getShowBookHeader())
                addRemoveBookHeader();
            if (isContractHederVisible != bookFcInfo.getShowContractHeader())
                addRemoveContractHeader();
            if (isContractPanelVisible != bookFcInfo.getShowContract())
                addRemoveContractPanel();
            if (isOeBarVisible != bookFcInfo.getShowOeBar())
                addRemoveOeBar();
            if (isHeavyQuantityVisible != bookFcInfo.getShowHeavyQuantity())
                addRemoveHeavyQuantity();
            if (isOrderLineVisible != bookFcInfo.getShowOrdersLine())
                addRemoveOrderLine();
            if (isStockPFHederVisible != bookFcInfo.getShowStockPFHeader())
                addRemoveStockPFHeader();
            if (isStockPFVisible != bookFcInfo.getShowStockPF())
                addRemoveStockPF();
            if (showMaxMin != bookFcInfo.isShowMaxMin())
                showMaxMin = bookFcInfo.isShowMaxMin();
            if (showAllLevels != bookFcInfo.getShowAllLevels()) {
                showAllLevels = bookFcInfo.getShowAllLevels();
                Runnable runnable = new Runnable()
                    {
                        public void run()
                          {
                            changeBookRowsNum();
                          }
                    };
                // changeBookRowsNum runs later on the event thread, so this method returns without
                // waiting for it.
                SwingUtilities.invokeLater(runnable);
            }
            // When the template's contract width differs, the panel is closed and replaced by a
            // new one with the same height and the new width, and the instrument is added to it
            // again.
            if (isContractPanelVisible && !stop) {
                int cw = bookFcInfo.getContractWidth();
                if (contractPanel.getDimension().width != cw) {
                    Dimension d2 = contractPanel.getPreferredSize();
                    getContentPane().remove(contractPanel);
                    contractPanel.onClose();
                    contractPanel = new ExternalContract(application,
                            stockInstrumentId, null, this, false, bookFcInfo);
                    contractPanel.setPreferredSize(new Dimension(cw, d2.height));
                    contractPanel.addItem(stockInstrumentId);
                    getContentPane().add(BorderLayout.EAST, contractPanel);
                }
            }
            // The resulting window size is written back into the template, so a later save stores
            // it.
            bookFcInfo.setTemplateDimension(this.getSize());
        }
    }

	/**
	 * Crea e imposta le componenti della FC order entry
	 */
	protected JComponent createOEComponents(String compName) {
		// Builds or returns the component for one bar name. Unknown names return null.
		JComponent comp = null;

		// Buy button: sends an order with side "C" through trade.
		if (compName.equals("BuyBtn")) {
			if (btnBuy == null) {
				Font bold = new Font(df.getName(), Font.BOLD, df.getSize());
				btnBuy = new JButton(application.getResourceString("ACQ"));
				btnBuy.setMargin(new Insets(0, 0, 0, 0));
				btnBuy.setBackground(Color.decode(application.getGraphicString("ColorBuyButton")));
				btnBuy.setForeground(Color.white);
				btnBuy.setFont(bold);
				btnBuy.setOpaque(true);
				RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(btnBuy);
				ui.setOutBorderColor(QTConstant.TRASPARENCY);
				ui.setMidleColor(Color.decode(application.getGraphicString("ColorMiddleBuyButton")));
				btnBuy.setUI(ui);
				btnBuy.setBorder(BorderFactory.createEmptyBorder());
				btnBuy.setPreferredSize(new Dimension(32, 17));
				btnBuy.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						trade(true);
					}
				});
			}
			comp = btnBuy;
		}
		else
		if (compName.equals("SellBtn")) {
			// Sell button: sends an order with side "V" through trade.
			if (btnSell == null) {
				Font bold = new Font(df.getName(), Font.BOLD, df.getSize());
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
				btnSell.setPreferredSize(new Dimension(32, 17));
				btnSell.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						trade(false);
					}
				});
			}
			comp = btnSell;
		}
		else
		if (compName.equals("CamBtn")) {
			// Close-position button without a price.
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
		else
		if (compName.equals("FrzBtn")) {
			// Freeze button: toggles the book subscription through freezeBook, which also
			// recolours this button.
			if (btnFrzBtn == null) {
				Font bold = new Font(df.getName(), Font.BOLD, df.getSize());
				btnFrzBtn = new JButton(application.getResourceString("FreezeShort"));
				btnFrzBtn.setMargin(new Insets(0, 0, 0, 0));
				btnFrzBtn.setBackground(Color.darkGray);
				btnFrzBtn.setForeground(confFgColor);
				btnFrzBtn.setFont(bold);
				btnFrzBtn.setOpaque(true);
				RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(btnFrzBtn);
				ui.setOutBorderColor(QTConstant.TRASPARENCY);
				ui.setMidleColor(Color.white);
				btnFrzBtn.setUI(ui);
				btnFrzBtn.setBorder(BorderFactory.createEmptyBorder());
				btnFrzBtn.setPreferredSize(new Dimension(32, 17));
				btnFrzBtn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						freezeBook();
					}
				});
				btnFrzBtn.setToolTipText(application.getResourceString("FRZBTN_TOOLTIP"));
			}
			comp = btnFrzBtn;
		}
		else
		if (compName.equals("CapBtn")) {
			// Close-position button with a limit price; it refuses an empty or zero price before
			// calling closePosition.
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
						Number priceNum = priceField.getNumber();
						if (priceNum == null || priceNum.doubleValue() == 0) {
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
		}
		else
		if (compName.equals("CancBtn")) {
			// Deletes every order of the current instrument through deleteAllOrders.
			if (btnCanc == null) {
				btnCanc = new JButton();
				btnCanc.setIcon(application.getImage("revocaOrdiniSmall"));
				btnCanc.setMargin(new Insets(0, 0, 0, 0));
				btnCanc.setOpaque(false);
				btnCanc.setBorder(BorderFactory.createEmptyBorder());
				btnCanc.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						deleteAllOrders();
					}
				});
				btnCanc.setToolTipText(application.getResourceString("DELETE_ORDERS_LABEL"));
			}
			comp = btnCanc;
		}
		else
		if (compName.equals("CondBtn")) {
			// Opens the conditional-order window for the current instrument with the last price as
			// its starting price.
			if (btnCond == null) {
				btnCond = new JButton();
				btnCond.setIcon(application.getImage("stoploss"));
				btnCond.setMargin(new Insets(0, 0, 0, 0));
				btnCond.setBackground(QTConstant.TRASPARENCY);
				btnCond.setBorder(BorderFactory.createEmptyBorder());
				btnCond.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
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
		else
		if (compName.equals("SearchBtn")) {
			if (btnSearch == null) {
				btnSearch = new JButton();
				btnSearch.setIcon(application.getImage("lenteSmall"));
				btnSearch.setMargin(new Insets(0, 0, 0, 0));
				btnSearch.setBackground(QTConstant.TRASPARENCY);
				btnSearch.setBorder(BorderFactory.createEmptyBorder());
				DetachInternalWindowAction a = new DetachInternalWindowAction("cerca", application, SearchTabsWindow.class, null);
				a.setConstructorParameters(new Object[] {application});
				btnSearch.addActionListener(a);
				btnSearch.setToolTipText(application.getResourceString("cercaLabel"));
			}
			comp = btnSearch;
		}
		else
		if (compName.equals("PzoField")) {
			// The spinner step is the instrument tick from master field 9, or 1.0 with no
			// instrument. dynamicTickDecoder is null before the first refresh, which rebuilds the
			// bar once the decoder exists.
			Number tick = (anag == null) ? new Double(1.0) : (Number) anag.getFieldValue(9);
			priceField = createNumberField(6);
			priceField.setName(application.getResourceString("LONG_PZO_LABEL"));
			snfPrice = new FcBookSpinNumberField(priceField, tick, dynamicTickDecoder, Color.lightGray, application.getResourceString("LOWER_PZO_LABEL"));
			// Zero is rejected but an empty field is allowed, because ECO and MTL orders must go
			// out with no price; the price combo clears the field for them.
			priceField.setMinimumNumber(new Double(0.0));
			priceField.setAllowMinimumNumber(false);
			priceField.setAllowEmpty(true);
			priceField.setFont(df);
			priceField.setBorder(BorderFactory.createEtchedBorder(1));
			priceField.setText(application.getResourceString("LOWER_PZO_LABEL"));
			Dimension dim = priceField.getPreferredSize();
			priceField.setPreferredSize(new Dimension(dim.width, 17));
			comp = snfPrice;
		}
		else
		if (compName.equals("QtyField")) {
			quantityField = createIntegerField(6);
			quantityField.setName(application.getResourceString("LONG_QTA_LABEL"));
			quantityField.setMinimumNumber(new Double(0.0));
			quantityField.setAllowMinimumNumber(false);
			quantityField.setAllowEmpty(false);
			quantityField.setBorder(BorderFactory.createEtchedBorder(1));
			quantityField.setFont(df);
			Dimension dim = quantityField.getPreferredSize();
			quantityField.setPreferredSize(new Dimension(dim.width, 17));

			// The spinner step comes from the user setup for this instrument.
			Number added = application.getUserSetup().getAddedQuantityFromAnag(anag);
			// While the field is marked updateable, either arrow fills the price with the last
			// price and derives the quantity from the countervalue; updateQuantityField then
			// clears the mark, so later arrows step the quantity normally.
			snfQuantity = new SpinNumberField(quantityField, added, Color.lightGray, 4, QTConstant.TRASPARENCY) {
				protected void downPressed() {
					if(quantityField.isUpdateable()) {
						Number prc = getLastPrice();
						if(prc != null) {
							priceField.setNumber(prc);
							updateQuantityField(prc);
						}
					}
					else {
						super.downPressed();
					}
				}
				protected void upPressed() {
					if(quantityField.isUpdateable()) {
						Number prc = getLastPrice();
						if(prc != null) {
							priceField.setNumber(prc);
							updateQuantityField(prc);
						}
					}
					else {
						super.upPressed();
					}
				}
			};
			Number def = application.getUserSetup().getDefultQuantityFromAnag(anag);
			// A zero default quantity marks the field updateable, which enables the
			// fill-from-price behaviour of the arrows above.
			if(def != null && def.intValue() == 0) {
				quantityField.setUpdateable(true);
			}
			quantityField.setNumber(def);
			if(quantityField.isEmpty())
				quantityField.setText(application.getResourceString("LOWER_QTA_LABEL"));

			comp = snfQuantity;
		}
		else
		if (compName.equals("SymbField")) {
			// Enter in this field starts doSearchSymbol. With suggestion search enabled, typing
			// shows a ListTooltip, arrow keys move its selection and other keys send the text to
			// the client searcher or, without one, to the background consumer.
			symbolField = new RoundTextField("", 6, QTConstant.TRASPARENCY);
			symbolField.setFont(df);
			Dimension dim = symbolField.getPreferredSize();
			symbolField.setPreferredSize(new Dimension(dim.width, 17));
			if (anag != null) {
				symbolField.setText((String)anag.getFieldValue(1));
			} else {
				symbolField.setText(application.getResourceString("SYMBOL_LABEL"));
			}
			symbolField.setBorder(null);
			symbolField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doSearchSymbol(e);
				}
			});
			comp = symbolField;

			if (application.getUserSetup().isLuceneSearchIsSelected() && application.getStockAnagManager().isOptSearchActive()) {
				int luceneSearchLevel = application.getStockAnagManager().getLuceneSearchLevel();
				// The field is recreated with every bar rebuild, so the previous tooltip is closed
				// before a new one is bound to the new field.
				if (listTooltip != null) { listTooltip.close(); }
				listTooltip = new ListTooltip(application.getExternalFrame(), application, symbolField);
				listTooltip.setInternalFrame(this);
				consumer = new LastRequestConsumer(new LuceneSearchWorker(application, listTooltip));
				new Thread(consumer).start();
				if (luceneSearchLevel == StockAnagManager.LUCENE_CLIENT_SEARCH) {
					searcher = new ClientLuceneSearcher(listTooltip, application.getStockAnagManager().getIndexPath(), "instrumentid", application.getUserManager().getLocalMarkets(), application.getUserManager().getBlockedMarkets(), application.getUserSetup());
				}
				symbolField.addKeyListener(new KeyAdapter(){
					public void keyPressed(KeyEvent e) {
						if (!listTooltip.isVisible() && application.getUserSetup().isLuceneSearchIsSelected()) {
							listTooltip.updateToolTip(0,0);
							listTooltip.setVisible(true);
						}
					}
					public void keyReleased(KeyEvent e) {
						// Clearing the text hides the suggestion list.
						if (symbolField.getText() == null || symbolField.getText().trim().length() == 0) {
							if (listTooltip.isVisible()) { listTooltip.setVisible(false); }
						} else {
							if (e.getKeyCode() == KeyEvent.VK_DOWN) {
								listTooltip.selectionDown();
							} else if (e.getKeyCode() == KeyEvent.VK_UP) {
								listTooltip.selectionUp();
							} else if (application.getUserSetup().isLuceneSearchIsSelected()) {
								if (searcher != null) {
									searcher.optimazeSearch(symbolField.getText());
								} else {
									consumer.add(new String[] { symbolField.getText(), "instrumentid"});
								}
							}
						}
					}
				});
			}

		}
		else
		if (compName.equals("PzoCombo")) {

			// Items are the localised "SMALL_" labels of the trading price parameters, falling
			// back to the raw code, so item i corresponds to parameter i. The default selection is
			// the localised LDP label.
			String[] param = (stockTrading == null) ? new String[] {"none"} : stockTrading.getPriceParameters();
			String defaultString = application.getResourceString("SMALL_LDP");
			priceCombo = new RoundComboBox(QTConstant.TRASPARENCY);
			priceCombo.setFont(df);
			priceCombo.setBorder(BorderFactory.createEtchedBorder(1));

			for (int i=0; i<param.length; i++) {
				String s = application.getResourceString("SMALL_"+param[i]);
				priceCombo.addItem( (s != null) ? s : param[i]);
			}
			priceCombo.setSelectedItem(defaultString);
			ActionListener priceComboListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (stockTrading != null) {
						// ECO and MTL orders must carry no price (trade rejects them otherwise),
						// so picking either empties the price field.
						String priceParam = stockTrading.getPriceParameters()[priceCombo.getSelectedIndex()];
						if (priceField != null && priceParam != null) {
							if (priceParam.equals("ECO") || priceParam.equals("MTL")) {
								priceField.setText("");
							}
						}
					}
				}
			};
			priceCombo.addActionListener(priceComboListener);
			priceCombo.setToolTipText(application.getResourceString("PRAMETERS_LABEL")+" "+application.getResourceString("LONG_PZO_LABEL"));
			Dimension dim = priceCombo.getPreferredSize();
			priceCombo.setPreferredSize(new Dimension(dim.width, 17));
			comp = priceCombo;
		}
		else
		if (compName.equals("AccountCombo")) {
			comp = accountCombo;
		}
		else
		if (compName.equals("Ticks")) {
			// Created once and kept, so the selected offset survives bar rebuilds.
			if (tickCombo == null) {
				tickCombo = new RoundComboBox(ticksDesc, QTConstant.TRASPARENCY);
				tickCombo.setFont(df);
				tickCombo.setPreferredSize(new Dimension(tickCombo.getPreferredSize().width+3, 17));
				tickCombo.setMaximumSize(new Dimension(50, 17));
				tickCombo.setSelectedItem("0 tick");
				tickCombo.setToolTipText(application.getResourceString("BAR_Ticks"));
			}
			comp = tickCombo;
		}
		else
		if (compName.equals("QtyCombo")) {

			// Item 0 is "none" and item i is quantity parameter i-1. The editor is normally
			// read-only; choosing the VIS parameter makes it editable so the visible quantity can
			// be typed.
			String[] param = (stockTrading == null) ? new String[] {} : stockTrading.getQuantityParameters();
			quantityCombo = new RoundComboBox(QTConstant.TRASPARENCY);
			quantityCombo.setFont(df);
			quantityCombo.setMaximumSize(new Dimension(60, 17));
			quantityCombo.setPreferredSize(new Dimension(60, 17));

			quantityCombo.setEditor(new MyBasicComboBoxEditor());

			// render
			visQtyFieldRender = (JTextField) quantityCombo.getEditor().getEditorComponent();
			visQtyFieldRender.setEditable(false);
			visQtyFieldRender.getCaret().setVisible(false);
			visQtyFieldRender.setBackground(Color.white);

			quantityCombo.addItem("none");

			visQtyFieldRender.addFocusListener(new FocusAdapter(){
				public void focusLost(FocusEvent e) {
					String str = visQtyFieldRender.getText();
					// On focus loss the typed text is parsed and reformatted with the application
					// number format; unparsable text is left as typed.
					if(visQtyFieldRender.isEditable() && str != null && str.trim().length() != 0) {
						String num = null;
						try {
							Number n = application.getNumberFormat().parse(str);
							num = application.getNumberFormat().format(n);
						}
						catch (Exception ex) {
							num = str;
						}
						visQtyFieldRender.setText(num);
					}
				}
				public void focusGain(FocusEvent e){
					System.out.println(" render focusGain ");
				}
			});

			for (int i=0; i<param.length; i++) {
				String s = application.getResourceString(param[i]);
				quantityCombo.addItem( (s != null) ? s : param[i]);
			}
			quantityCombo.setSelectedItem("none");
			quantityCombo.setEditable(true);

			// The listener is created once and added to each new combo.
			if (visualizedQtyActionListener == null) {
				visualizedQtyActionListener = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						int index = quantityCombo.getSelectedIndex();
						String[] qtaParams = (stockTrading == null) ? null : stockTrading.getQuantityParameters();
						JTextField render = (JTextField) quantityCombo.getEditor().getEditorComponent();

						// item 0 is "none", so item i maps to quantity parameter i-1
						if(index > 0 && qtaParams != null && qtaParams.length >= index) {
							String param = stockTrading.getQuantityParameters()[index-1];
							if (param != null && param.equals("VIS")) {
								render.getCaret().setVisible(true);
								render.setEditable(true);
								render.requestFocus();
								render.selectAll();
							}
							else {
								render.setEditable(false);
								render.setBackground(Color.white);
								render.getCaret().setVisible(false);
							}
						}
						else
						if(index != -1) {
							render.setEditable(false);
							render.setBackground(Color.white);
							render.getCaret().setVisible(false);
						}
					}
				};
			}
			quantityCombo.addActionListener(visualizedQtyActionListener);

			comp = quantityCombo;
		}

		return comp;
	}



	/**
	 * Combo editor whose field is a RoundTextField. setItem shows the selected item's text, but
	 * for a null item or the localised VIS label it shows the user's default visible quantity for
	 * row 0 of stockInfoData.
	 */
	public class MyBasicComboBoxEditor extends BasicComboBoxEditor {

		String t = null;

		public MyBasicComboBoxEditor() {
			super();
			// Replaces the default editor field with a RoundTextField that is not rounded on the
			// right.
			// The editor keeps the bgColor current at construction; reloadLayout does not update
			// it.
			editor = new RoundTextField("", 5, bgColor);
			((RoundTextField)editor).setRoundRight(false);
			t = application.getResourceString("VIS");
		}

		public void setItem(Object anObject) {
			if(anObject != null && !anObject.equals(t)) {
				editor.setText(anObject.toString());
			}
			else {
				editor.setText(String.valueOf(application.getUserSetup().getVisQuantity(stockInfoData.getRowData(0))));
			}
		};

		/**
		 * Empty override, so the base editor does nothing when its field loses focus.
		 */
		public void focusLost(FocusEvent e) {
		}
	};
  
  //Effettuo una ricerca dell'instrumentId relativo al symbol inserito
  protected void doSearchSymbol(final ActionEvent e){
    // Resolves the symbol field's entry to an instrument. doBefore, on the event thread, takes the
    // tooltip selection if any, else the typed text; doInBackground looks the symbol up and
    // returns the master row, or null when not found or when it is the current instrument; doAfter
    // warns or loads it.
    InternalWindowSwingWorker<DataI, Object> worker=new InternalWindowSwingWorker<DataI, Object>(){
      String instId;
      String symbol;
      @Override
      protected void doBefore() {
        //selezione simbolo nella listbox
        if(listTooltip==null){
          //se non ho una lista tooltip la ricerca è effettuata sul valore inserito nella textbox
          symbol=e.getActionCommand().trim();
          instId=null;
        }
        else{
          //se ho una lista tooltip verifico se è stato selezionato un elemento nella lista
          instId=listTooltip.getSelectedDatum();
          if(instId==null){
            //non è stato selezionato nessun elemento il focus è rimasto nella texbox e la
            //ricerca è effettuata sul valore effettivamente inserito
            symbol=e.getActionCommand().trim();;
          }
          else{
            //è stato selezionato uno degli elementi nella lista, non serve il simbolo
            symbol=null;
          }
          listTooltip.setVisible(false);
        }
      }
      @Override
      protected DataI doInBackground() throws Exception {
        if(instId==null){
          instId=application.getStockAnagManager().getInstrumentIdFromSymbol(symbol);
        }
        if(instId==null || (stockInstrumentId!=null && instId.equals(stockInstrumentId))){
          return null;
        }
        else
        {
          return application.getStockAnagManager().getRowAnagFromInstrumentId(instId);
        }
      }
      @Override
      protected void doAfter() {
        // An unresolved symbol shows CODE5 with the typed text.
        if(instId==null){
          application.showMessageDialog(application.getResourceStringParameter("CODE5_WARNING",e.getActionCommand()));
        }
        else
        {
          // Entering the current instrument again does nothing.
          if(stockInstrumentId==null || !instId.equals(stockInstrumentId)){
            DataI anag=null;
            String service=null;
            try {
              anag = get();
              if(anag!=null){
                service=(String)anag.getFieldValue(17);
              }
            }
            catch (InterruptedException e1) {
              LoggingService.getDefaultLogger().logError(this, e1);
            }
            catch (ExecutionException e1) {
              LoggingService.getDefaultLogger().logError(this, e1);
            }
            // A missing master row, or service "I", is refused with CODE4 rather than loaded.
            if(service==null || service.equalsIgnoreCase("I")){
              application.showMessageDialog(application.getResourceStringParameter("CODE4_WARNING",e.getActionCommand()));
            }
            else
            {
              stockSymbol = e.getActionCommand().toUpperCase();
              FCOrderEntryWindow.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
              addItem(instId);
              FCOrderEntryWindow.this.setCursor(Cursor.getDefaultCursor()); 
            }
          }
        }
        // Focus leaves the field in every outcome, which also ends the suggestion key handling.
        symbolField.transferFocus();
      }
    };
    worker.executeEhanced(FCOrderEntryWindow.this);
  }

  //aggiungi rimuovi header del pannello di contract
  public void addRemoveContractHeader() {
    // Does nothing without a contract panel; otherwise flips its header and revalidates while
    // keeping the window size.
    if(contractPanel!=null)
    {
      Dimension d = getSize();
      isContractHederVisible=!isContractHederVisible;
      contractPanel.addRemoveTableHeader(isContractHederVisible);
      invalidate();
      revalidate();
      setSize(d);
    }
  }
  
  //aggiungi rimuovi header del book
  public void addRemoveBookHeader() {
    // Removes or re-adds the book header in grid row 0 and changes the window height by the header
    // height. The stock table's bottom border follows, drawn only when the book header is hidden.
    Dimension d = getSize();
    if(isBookHederVisible) {
      isBookHederVisible = false;
      //rimuovi header del book
      bookPanel.remove(tBook.getTableHeader());
      tStockPF.setBorder(BorderFactory.createMatteBorder(0,1,1,1,bgColor));
      int h = tBook.getTableHeader().getPreferredSize().height;
      d = new Dimension(d.width,d.height-h);   
    }
    else {
      //aggiungi header del book
      isBookHederVisible = true;
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.insets = new Insets(0,0,0,0);
      gbc.fill = GridBagConstraints.BOTH;
      gbc.anchor = GridBagConstraints.CENTER;
      gbc.weightx = 0;gbc.weighty = 0;
      GraphicUtil.gblAdd(bookPanel,tBook.getTableHeader() ,gbc,0,0,1,1);
      tStockPF.setBorder(BorderFactory.createMatteBorder(0,1,0,1,bgColor));
      int h = tBook.getTableHeader().getPreferredSize().height;
      d = new Dimension(d.width,d.height+h);
    }
    setSize(d);
  }
   
  //aggiungi rimuovi pannello di contract
  public void addRemoveContractPanel() {
    // Hiding closes the panel, frees it and narrows the window by the template's contract width.
    // Showing builds a new panel, from the preview template when there is one, as tall as the book
    // plus header, adds the popup to its children and loads the instrument into it.
    Dimension d = getSize();
    if(isContractPanelVisible){
      isContractPanelVisible= false;
      getContentPane().remove(contractPanel);
      contractPanel.onClose();
      setSize(d.width-bookFcInfo.getContractWidth(), d.height);
      contractPanel = null;
    }
    else {
      isContractPanelVisible= true;
      if(contractPanel==null)
      {
        BookFcInfo info=null;
        if(bfcInfoPreview!=null){
          info=bfcInfoPreview;
        }
        else
        {
          info=bookFcInfo;
        }
        contractPanel = new ExternalContract(application,stockInstrumentId,null,this,false,info);
        int height=tBook.getRealPreferredSize().height;
        if(isBookHederVisible){
          height=height+tBook.getTableHeader().getPreferredSize().height;
        }
        contractPanel.setPreferredSize(new Dimension(bookFcInfo.getContractWidth(),height));
        Component[] children = contractPanel.getComponents();
        addPopupToChildren(children);
      }
      contractPanel.addItem(stockInstrumentId);
      getContentPane().add("East", contractPanel);
      setSize(d.width+bookFcInfo.getContractWidth(), d.height);
    }
  }
  
  //aggiungi rimuovi pannello di dati
  public void addRemoveStockPF() {
    // Adds or removes the stock panel at North and changes the height by the table plus, when
    // shown, its header.
    Dimension d = getSize();
    if(isStockPFVisible){
      isStockPFVisible= false;
      getContentPane().remove(stockPFPanel);
      int h = tStockPF.getPreferredSize().height+(isStockPFHederVisible?tStockPF.getTableHeader().getPreferredSize().height:0);
      setSize(d.width, d.height-h);
    }
    else {
      //aggiungi pannello dati
      isStockPFVisible= true;
      getContentPane().add("North", stockPFPanel);
      int h = tStockPF.getPreferredSize().height+(isStockPFHederVisible?tStockPF.getTableHeader().getPreferredSize().height:0);
      setSize(d.width, d.height+h);
    } 
  }

  //aggiungi rimuovi header del pannello di dati
  public void addRemoveStockPFHeader() {
    // The window height changes only while the stock panel is visible; otherwise only the panel's
    // content changes.
    Dimension d = getSize();
    if(isStockPFHederVisible) {
      isStockPFHederVisible = false;
      //rimuovi header
      stockPFPanel.remove(tStockPF.getTableHeader());
      int h = tStockPF.getTableHeader().getPreferredSize().height;
      if(isStockPFVisible) {
        d = new Dimension(d.width,d.height-h);
      }
    }
    else {
      //aggiungi header
      isStockPFHederVisible = true;
      stockPFPanel.add("North",tStockPF.getTableHeader());
      int h = tStockPF.getTableHeader().getPreferredSize().height;
      if(isStockPFVisible) {
        d = new Dimension(d.width,d.height+h);
      } 
    }
    setSize(d);
  }

  //settaggi per la visualizzazione della preview di "book"
  public void reloadBookInfoPreview(BookFcInfo infoPreview)
  {
    // Applies a preview template in order: visibility flags, bar, table formats, contract width,
    // then the hot-key toolbar, without any warning.
    bfcInfoPreview=infoPreview;
    reloadBookFcOptionPreview();
    reloadOEBarPreview();
    reloadTableFormatPreview();
    setPreviewDimension();
    hideShowHotKeysToolbar(infoPreview.getShowHotKeys(),false);
  }
  
  
  //ricrea la barra dei bottoni per la preview
  private void reloadOEBarPreview()
  {
    // Rebuilds the bar from the preview composition and keeps the window size; nothing happens
    // without a preview template.
    if(bfcInfoPreview!=null)
    {
      Dimension d = getSize();
      if(isOeBarVisible){
        south.remove(toolbar);
      }
      createOEBarPreview();
      if(isOeBarVisible){
        south.add("Center", toolbar);
        setSize(d);
      }
    }
  }
  
  //crea la barra inferiore della finestra
  private JComponent createOEBarPreview() {
    // Preview bars use a plain panel with the background colour instead of the gradient panel of
    // createOEBar.
    if(bfcInfoPreview!=null)
    {
      toolbar = GraphicUtil.createPanelWithInsets(new Insets(2,0,0,0));
      toolbar.setBackground(bgColor);
      toolbar.setLayout(new FlowLayout(FlowLayout.LEFT,4,3));
      String[] bar = bfcInfoPreview.getOeBarComposition();
      for(int i=0;i<bar.length;i++) {
        toolbar.add(createOEComponents(bar[i]));
      }
      return toolbar;
    }
    return null;
  }  

  //impostazioni per i pannelli di book cmamente visibili o meno
  private void reloadBookFcOptionPreview()
  {
    // Same comparisons as reloadBookFcOption but against the preview template; contract width is
    // handled by setPreviewDimension.
    if(bfcInfoPreview!=null)
    {
      if(isBookHederVisible!=bfcInfoPreview.getShowBookHeader()){
        addRemoveBookHeader();
      }
      
      if(isContractHederVisible!=bfcInfoPreview.getShowContractHeader()){
        addRemoveContractHeader();
      }
      
      if(isContractPanelVisible!=bfcInfoPreview.getShowContract()){
        addRemoveContractPanel();
      }
      
      if(isOeBarVisible!=bfcInfoPreview.getShowOeBar()){
        addRemoveOeBar();
      }
      
      if(isHeavyQuantityVisible!=bfcInfoPreview.getShowHeavyQuantity()){
        addRemoveHeavyQuantity();
      }
      
      if(isOrderLineVisible!=bfcInfoPreview.getShowOrdersLine()){
        addRemoveOrderLine();
      }
      
      if(isStockPFHederVisible!=bfcInfoPreview.getShowStockPFHeader()){
        addRemoveStockPFHeader();
      }
      
      if(isStockPFVisible!=bfcInfoPreview.getShowStockPF()){
        addRemoveStockPF();
      }
      
      if(showAllLevels!=bfcInfoPreview.getShowAllLevels()){
        showAllLevels=bfcInfoPreview.getShowAllLevels();
        Runnable runnable=new Runnable(){
          @Override
          public void run() {
            changeBookRowsNum();
          }
        };
        // changeBookRowsNum runs later on the event thread, so the caller is not blocked while
        // the rows change.
        SwingUtilities.invokeLater(runnable);
      }     
    }
  }
  
  //ripristina il formato dello stockPF panel o del book panel
  private void reloadTableFormatPreview()
  {
    // Rebuilds the stock table when the preview carries a stock format, and the book table plus
    // its panel when it carries a book format. Header, book and order line take consecutive grid
    // rows and the old panel is swapped for the new one at the same window size.
    if(bfcInfoPreview!=null)
    {
      if(bfcInfoPreview.getStockPFClientTableFormat()!=null)
      { 
        Dimension dim=getSize();
        JComponent oldComp=stockPFPanel;
        createStockPFTable(true);
        //ricarico la tabella soltanto se è visibile
        if(isStockPFVisible){
          getContentPane().remove(oldComp);
          getContentPane().add("North", stockPFPanel);
          setSize(dim);
        }
      }
      
      if(bfcInfoPreview.getBookFcClientTableFormat()!=null)
      { 
        Dimension dim=getSize();
        JComponent oldComp=bookPanel;
        createBookTable(true);
        //ricostruisco il pannello del book
        bookPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        bookPanel.setLayout(gbl);
        gbc.insets = new Insets(0,0,0,0);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.CENTER;
        int y=0;
        //book header
        if(isBookHederVisible)
        {
          gbc.weightx = 0;gbc.weighty=0;
          GraphicUtil.gblAdd(bookPanel,tBook.getTableHeader() ,gbc,0,y,1,1);
          y++;
        }
        gbc.weightx = 1;gbc.weighty=1;
        //book 
        GraphicUtil.gblAdd(bookPanel,tBook ,gbc,0,y,1,1);
        y++;
        //book order
        if(isOrderLineVisible)
        {
          gbc.weightx = 0;gbc.weighty=0;
          GraphicUtil.gblAdd(bookPanel,createOrderLine(),gbc,0,y,1,1);
        }
        bookContainer.remove(oldComp);
        bookContainer.add("Center", bookPanel);
        setSize(dim);
      }
    }
  }

  //ricalcolo la dimensione relativa alla preview
  public void setPreviewDimension()
  {
    // Only the contract width is applied: when it differs from the preview's, the panel is rebuilt
    // at the new width and old height. The window keeps its size.
    Dimension d = getSize();
    if(bfcInfoPreview!=null){
      bfcInfoPreview.getTemplateDimension();
      if(isContractPanelVisible)
      {
        int cw=bfcInfoPreview.getContractWidth();
        if(contractPanel.getDimension().width!=cw){
          Dimension d2=contractPanel.getPreferredSize();
          getContentPane().remove(contractPanel);
          contractPanel.onClose();
          contractPanel = new ExternalContract(application,stockInstrumentId,null,this,false,bfcInfoPreview);
          contractPanel.setPreferredSize(new Dimension(cw,d2.height));
          contractPanel.addItem(stockInstrumentId);
          getContentPane().add("East", contractPanel);
        }        
      }
    }
    setSize(d);
  }

  //getter da utilizzare nel preview
  public BookFcInfo getBookInfoPreview() {
    // Preview template last applied; null outside preview.
    return bfcInfoPreview;
  }

  public void refresh(final String instrumentId) {

    // Loads an instrument in three phases. doBefore disables the window and stops both
    // highlighters; doInBackground swaps subscriptions and loads master, trading and order data;
    // doAfter updates the title, rebuilds the bar, restarts the highlighters and enables the
    // window. A null id, or a preview, only clears the state in doAfter.
    InternalWindowSwingWorker<TableDataI, Object> worker = new InternalWindowSwingWorker<TableDataI, Object>() {

      @Override
      protected void doBefore() {
        if (instrumentId != null && !isPreview) {

          FCOrderEntryWindow.this.setEnabled(false);

          bookDataChangeHighlighter.stop();
          stockPFDataChangeHighlighter.stop();
        }
      }

      @Override
      protected TableDataI doInBackground() throws Exception {
        TableDataI orders = null;
        if (instrumentId != null && !isPreview) {

          // The previous instrument's subscriptions are dropped before the new id is stored,
          // because unsubscribe is keyed by the old id.
          if (stockInstrumentId != null) {
            application.getBookManager().unsubscribe(stockInstrumentId, bookUpdateListener);
            application.getStockInfoManager().unsubscribe(stockInstrumentId, stockUpdateListener);
            application.getPortafoglioManager().removeListener(stockUpdateListener);
            application.getOrderManager().removeListner(orderListners);
          }
          stockInstrumentId = instrumentId;

          stockInfoData = application.getStockAnagManager().getStocksFromInstrumentIds(new String[] {instrumentId});

          anag = application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);
          // Field 2 of the stock row holds the instrument id that the portfolio updates are
          // matched against.
          stockPFInfoData.setRowDataField(0, 2, stockInstrumentId); //portafoglio selected value = InstrumentId;
          tStockPFDataSource.setData(stockPFInfoData);

          // Field 37 of the master row is the price format code that selects the tick table for
          // the dynamic tick decoder.
          String priceformatCode = (String)anag.getFieldValue(37);

          dynamicTickDecoder = new DynamicTickDecoder( application.getStockAnagManager().getTickMap(priceformatCode), application.getClockManager(),
            anag, application.getStockAnagManager().getTickExceptions());
          stockTrading = application.getOrderEntryManager().getStockTrading(stockInstrumentId);

          String flagServizio=(String)anag.getFieldValue(17);
          // The KID button is shown only when the trading data has a long key; it also gets the
          // short key, the ISIN from field 3 of the stock row and the service flag.
          if (stockTrading != null && stockTrading.getKeylong() != null) {
            String isinCode=(String)stockInfoData.getRowDataField(0, 3);
            kidUtility.setIsinCode(isinCode);
            kidUtility.getKidButt().setVisible(true);
            kidUtility.setKeyLong(stockTrading.getKeylong());
            kidUtility.setKeyShort(stockTrading.getKeyshort());
            kidUtility.settingFlagDerivato(flagServizio);
          } else {
            kidUtility.getKidButt().setVisible(false);
          }

          //CONTROLLO SMK, SMK0 E SMK1
          sMKfound=false;
          sMK0found=false;
          sMK1found=false;
          if (stockTrading != null) {
            String[] parameters = stockTrading.getConditionalParameters();
            if (parameters != null) {
              for (int i = 0; i < parameters.length; i++) {
                if (parameters[i] != null) {
                  if (parameters[i].equals("SMK")) {
                    sMKfound=true;
                  }
                }
                if (parameters[i] != null) {
                  if (parameters[i].equals("SMK0")) {
                    sMK0found=true;
                  }
                }
                if (parameters[i] != null) {
                  if (parameters[i].equals("SMK1")) {
                    sMK1found=true;
                  }
                }                
              }
            }
          }


          if (anag != null) {
            String symbol = (String)anag.getFieldValue(1);
            if (symbol != null) stockSymbol = symbol;

            // Subscriptions are made only for a known master row, and subscriptionOn records that
            // the book is live for freezeBook.
            application.getBookManager().subscribe(instrumentId, bookUpdateListener);
            subscriptionOn = true;
            
            application.getStockInfoManager().subscribeStock(instrumentId, stockUpdateListener);
            application.getPortafoglioManager().subscribePortfoglio(stockUpdateListener);

            if (symbol != null) {
              // Orders are searched by symbol; the found rows become ordersData and
              // createHashtables builds the price map from them. On any failure the map is rebuilt
              // from no orders.
              OrdersFilterData filter = new OrdersFilterData(symbol, null, null, null);
              try {
                orders = application.getOrderManager().search(filter);
                ordersData = (UpdatableTableData)orders;
                orderListners.createHashtables();
                application.getOrderManager().subscribeOrders(orderListners, filter);
              } catch (Exception e) {
                e.printStackTrace();
                ordersData = null;
                orderListners.createHashtables();
              }
            }
          }
        }
        return orders;
      }

      @Override
      protected void doAfter() {


        if (instrumentId != null && !isPreview) {
          if (anag != null) {
            try {
              TableDataI orders = get();

              if (orders != null) {
                tBook.setForeground(bookFGColor);
              }
            } catch (InterruptedException e) {
              LoggingService.getDefaultLogger().logError(this, e);
            } catch (ExecutionException e) {
              LoggingService.getDefaultLogger().logError(this, e);
            }


            setTitle(application.getResourceString("FC_LABEL") + " - " + anag.getFieldValue(6));

            // The bar is rebuilt because its accounts, price and quantity parameters and tick now
            // come from the new instrument's trading data; the window keeps its size.
            Dimension d = getSize();
            if (isOeBarVisible) south.remove(toolbar);
            createOEBar();
            stockUpdateListener.initPortfoglio();
            if (isOeBarVisible) {
              south.add(BorderLayout.CENTER, toolbar);
              setSize(d);
            }

          } else {
            stockPFInfoData = new UpdatableTableData(17, new ArrayData[] { new ArrayData(17, new Object[44]) });
            stockSymbol = null;
            setTitle(application.getResourceString("FC_LABEL") + " - " + bookFcInfo.getTemplateName());
          }
          if (contractPanel != null) contractPanel.addItem(instrumentId);
          // The book renderer gets a decimal format chosen for the new instrument.
          decimalMinDigitFormat = application.getDecimalMinDigitFormat(anag);
          bidAskRender.setDecimalMinDigitFormat(decimalMinDigitFormat);

          bookDataChangeHighlighter.start();
          stockPFDataChangeHighlighter.start();

          FCOrderEntryWindow.this.setEnabled(true);
        } else {
          // Without a loadable instrument the highlighters stay stopped and the id is cleared; the
          // empty book is built into bookData but not handed to the data source here.
          bookDataChangeHighlighter.stop();
          stockPFDataChangeHighlighter.stop();
          stockInstrumentId = null;


          ArrayData[] emptyData = new ArrayData[ROWS_NUM];

          for (int i = 0; i < emptyData.length; i++) {

            emptyData[i] = new ArrayData(3, new Object[] {null, new Long(i + 1), null, null, null, null, null, null, new Long(i + 1), new Long(i + 1), null, null, null, null});

          }
          bookData = new UpdatableTableData(3, emptyData);


          setTitle(application.getResourceString("FC_LABEL") + " - " + bookFcInfo.getTemplateName());
        }
      }
    };
    worker.executeEhanced(this);
  }


  //per scegliere quale ordine mandare in modifica:
  //restituisce l'ordine, 0 se nessun ordine e' modificabile, 2 se ce n'e' piu' di uno
  protected Object getModifyOrder(int col, int row, String sign) {

    // Returns the single modifiable order at the clicked level, Integer 0 if none, or Integer 2 if
    // several. Columns 0 to 2 use the bid price (field 3), others the ask (field 6); orders match
    // on price and sign and must be PND or ACM. Example: two orders at that price, "C" PND and "C"
    // TEX, with sign "C" returns the PND one.
    TableDataI dataSource = ((TableDataSource)tBook.getModel()).getDataSource();
    if (dataSource != null && stockInstrumentId != null) {
      Double price = null;
      if (col <= 2) {
        price = (Double)dataSource.getRowData(row).getFieldValue(3);
      } else {
        price = (Double)dataSource.getRowData(row).getFieldValue(6);
      }

      Vector orders = new Vector();
      for (int i = 0; ordersData != null && i < ordersData.getRowCount(); i++) {
        DataI data = ordersData.getRowData(i);
        Number prc = (Number)data.getFieldValue(9);
        // BigDecimal prices are turned into Double so equals can match the book's Double price.
        if (prc instanceof BigDecimal) prc = new Double(prc.doubleValue());
        if (prc != null && prc.equals(price)) {
          orders.addElement(data);
        }
      }



      if (orders.size() == 0) {
        if (price != null) {
          return new Integer(0);
        }
      } else {

        String text = null;
        if (orders.size() == 1) {
          DataI order = ((DataI)orders.elementAt(0));
          String status = (String)order.getFieldValue(15);

          if (status != null && (status.equals("PND") || status.equals("ACM"))) {
            String sign1 = (String)order.getFieldValue(3);
            if (sign.equalsIgnoreCase(sign1.trim())) {
              return order;
            } else {
              return new Integer(0);
            }
          } else {
            return new Integer(0);
          }
        } else {
          StringBuffer ordNums = new StringBuffer();
          int count = 0;
          int j = -1;
          DataI temp = null;
          for (int i = 0; i < orders.size(); i++) {
            temp = (DataI)orders.elementAt(i);
            String status = (String)temp.getFieldValue(15);
            String sign1 = (String)temp.getFieldValue(3);
            if (status != null && sign.equalsIgnoreCase(sign1.trim())) {
              if (status.equals("PND") || status.equals("ACM")) {
                count++;
                j=i;              
              }
            }
          }

          if (!(count == 0)) {
            if(count==1) {
              DataI order =  (DataI)orders.elementAt(j);
              return order;              
            } else {
              return new Integer(2);
                          
            }
          }
          return new Integer(0);

        }

      }
    }
    else return new Integer(0);
    return new Integer(0);
  }

  protected void modifyOrder(DataI order) {
    // Delegates with no new price and no quantity change.
    modifyOrder(order, null, null);
  }

  @Override
  public void modifyOrder(DataI order, Double newPrice, Integer deltaQty) {
    if (order != null) {
      Long click_time = application.getPerfomanceManager().getServerTime();
      Long rt = application.getPerfomanceManager().getLastRoundTrip();

      String status = (String)order.getFieldValue(15);

      if (status != null && (status.equals("PND") || status.equals("ACM"))) {

        String cancelStatus = (String)order.getFieldValue(16);
        if (cancelStatus != null && !cancelStatus.equals("NOR") && !cancelStatus.equals("REJ")) {
          Object pzo = order.getFieldValue(9);
          String qtaStr = application.getResourceString("LOWER_QTA_LABEL");
          String prcStr = application.getResourceString("LOWER_PZO_LABEL");
          String ecoStr = application.getResourceString("ECO");
          String str = "" + order.getFieldValue(1) + " (" + qtaStr + "=" + order.getFieldValue(11) + " " + prcStr + "=" + (pzo == null ? ecoStr : application.getDecimal4digitFormat().format(pzo)) + "), ";
          application.showMessageDialog(application.getResourceStringParameter("MODIFY3_WARANING", str), null, new Dimension(240, 90));

        } else {

          Number orderPrice = (Number)order.getFieldValue(9);

          String priceParam = (String)order.getFieldValue(19);
          if ((priceParam != null && priceParam.equals("ECO")) || orderPrice == null) {
            application.showMessageDialog(application.getResourceString("BEST_MODIFY_WARNING"), null, new Dimension(200, 90));

          } else {
            Object time = order.getFieldValue(13);
            Number trPrice = (Number)order.getFieldValue(21);
            String account = (String)order.getFieldValue(24);

            Number qta = (Number)order.getFieldValue(11);

            if (!checkWarning(newPrice, qta.doubleValue())) {
              return;
            }

            String flag = (String)order.getFieldValue(38);
            //per gli ordini pendenti si modifica solo la quantita' non eseguita
            if ((flag == null || flag.equals("0")) && status.equals("PND")) {
              Number exeQta = (Number)order.getFieldValue(12);
              if (exeQta != null && qta != null)
                qta = new Long(qta.longValue() - exeQta.longValue());
            }

            if (qta != null && qta.longValue() != 0) {
              //variazione quantita'
              if (deltaQty != null && deltaQty.intValue() != 0 && qta.longValue() + deltaQty.longValue() > 0)
                qta = new Double(qta.longValue() + deltaQty.longValue());
              else if (deltaQty != null && deltaQty.intValue() != 0 && qta.longValue() + deltaQty.longValue() <= 0) {
                application.showMessageDialog("\"Delta quantit\u00ef\u00bf\u00bd\" superiore o uguale alla quantit\u00ef\u00bf\u00bd dell'ordine originario.", null, new Dimension(200, 90));
                return;
              }

              OrderEntryVerify verifyOrder = new OrderEntryVerify(stockInstrumentId, (String)order.getFieldValue(3), qta.longValue(), newPrice.doubleValue(),
                  time == null ? null : (time instanceof Number ? new Date(((Number)time).longValue()) : (Date)time),
                  (String)order.getFieldValue(18), (String)order.getFieldValue(19), (String)order.getFieldValue(20), null, 0L,
                  trPrice == null ? 0d : trPrice.doubleValue(), (String)order.getFieldValue(22), account, "FCOE");

              verifyOrder.setNote((String)order.getFieldValue(39));
              // Flag 38 equal to "1" goes through modMktOrder with the new price and quantity;
              // other orders through modifyOrder with the rebuilt verify object.
              if (flag != null && flag.equals("1")) {
                application.getOrderEntryManager().modMktOrder(verifyOrder, (Number)order.getFieldValue(0), newPrice, qta, this,
                    application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId), click_time, rt);
              } else {
                application.getOrderEntryManager().modifyOrder(verifyOrder, (Number)order.getFieldValue(0), this,
                    application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId), click_time, rt);
              }
              requestFocus();
            }
          }
        }
      } else {

        application.showMessageDialog(application.getResourceString("MODIFY_RESTRICT_WARNING"), null, new Dimension(200, 90));

      }
    }
  }

  @Override
  public Object[] getBidPriceForeground(Object price, int row) {

    // Row is ignored; both sides use the same price lookup.
    return getPriceForeground(price);

  }

  @Override
  public Object[] getAskPriceForeground(Object price, int row) {

    return getPriceForeground(price);

  }

  /**
   * Colore (rosso per acquisto, verde per vendita) e quantita' residua
   * degli ordini presenti al prezzo indicato.
   */
  @Override
  public Object[] getPriceForeground(Object price) {

    // Looks up the own order ids at this price and returns {colour, remaining quantity}. The
    // colour comes from the first order found: red for buy "C", green otherwise. Example: orders
    // of 500 with 200 executed and 300 with none give "600". Without orders both values stay null.
    Object[] values = new Object[] {null, null};

    if (price != null && price instanceof Number) {

      try {

          Vector v = null;

        try {
            // Keys are Double, so a price of another Number type makes the TreeMap comparison
            // throw, which is caught here and leaves v null.
            v = (Vector)priceToMktOrder.get(price);
        } catch (Exception e) {
            e.printStackTrace();
            Set k = priceToMktOrder.keySet();
            Iterator it = k.iterator();
            while (it.hasNext()) {
                it.next();
            }
        }

        if(v == null || v.size() == 0)return values;

        int qta = 0;

        for(int i = 0; i < v.size(); i++) {
          int row = ordersData.getRowNum(orderListners.ordersDataFormat, v.get(i));
          if(row >= 0) {
            DataI o = ordersData.getRowData(row);
            String sign = (String) o.getFieldValue(3);
            Number q = (Number) o.getFieldValue(11);
            Number qe = (Number) o.getFieldValue(12);
            if(q != null)qta += q.intValue() - (qe == null ? 0 : qe.intValue() );
            if(values[0] == null && sign.equals("C"))values[0] = red;
            else if(values[0] == null)values[0] = green;
          }
        }

        if(values[0] != null && qta != 0)values[1] = "" + qta;

      }
      catch(Exception e){e.printStackTrace();}
    }
    return values;

  }
	
	/*
	 * Natural order deletion on price
	 */
	public void deleteOrdersOnPrice(Object price) {
		// Collects the ids (field 0) and numbers (field 1) of every own order registered at this
		// price. When the setup asks for confirmation, the dialog lists the numbers joined by
		// commas, such as "12,15"; the delete call takes the ids.
		System.out.println("deleteOrdersOnPrice---->price="+price);
		Vector <Number>ordersId = new Vector<Number>();
		Vector <Number>ordersNum = new Vector<Number>();
		if (price != null) {
			Vector v = (Vector)priceToMktOrder.get( price);
			if (v != null && v.size() > 0) {
				/*
				 * search the ids of orders in v
				 */
				for (int i = 0; i < v.size(); i++) {
					int row = ordersData.getRowNum(orderListners.ordersDataFormat, v.get(i));					
					if (row >= 0) {
						DataI data = ordersData.getRowData(row);
						if (data != null) {
							ordersId.addElement((Number)data.getFieldValue(0));
							ordersNum.addElement((Number)data.getFieldValue(1));							
						}
					}
				}
				if (ordersId.size() != 0) {
					/*
					 * when the user setup asks for it, the orders are deleted
					 * only after the user confirms the cancel dialog
					 */
					boolean result = true;
					if (application.getUserSetup().getShowCancelMsg()) {
						String text = null;
						if (ordersId.size() == 1) {
							text = application.getResourceStringParameter("DELETE_ORDER1_WARNING", ordersNum.get(0));
						}
						else {
							StringBuffer ordersBuffer = new StringBuffer();
							for (int i=0; i < ordersNum.size(); i++) {
								ordersBuffer.append(ordersNum.elementAt(i)+",");
							}
							String ordersStr = ordersBuffer.toString();
							text = application.getResourceStringParameter("DELETE_ORDER2_WARNING", ordersStr.substring(0,ordersStr.length()-1));
						}
						result = application.showCancelOrderDialog(text, application.getResourceString("UPPER_DELETE_ORDER"), null);
					}
					if (result) {
						application.getOrderEntryManager().deleteOrders((Number[])ordersId.toArray(new Number[ordersId.size()]));
					}
				}
				
			}
		}
		else {
			if (price != null) {
				application.showMessageDialog(application.getResourceString("MODIFY2_WARANING"), "INFO");
			}
		}
	}
	
	public DataI getOrderOnBook(Object price) {
		// Returns the order whose id was added last at this price, or null when none is stored or
		// its row is gone.
		if (price != null) {
			try {
				Vector v = (Vector)priceToMktOrder.get( price);
				if (v == null || v.size() == 0) return null;
					int row = ordersData.getRowNum(orderListners.ordersDataFormat, v.get( v.size()-1));
					if (row < 0)  return null;
					return ordersData.getRowData(row);
					
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
	
	public DataI[] getOrdersOnBook(Object price) {
		// One entry per stored id, in insertion order; an id with no row in ordersData leaves a
		// null entry.
		if (price != null) {
			try {
				Vector v = (Vector)priceToMktOrder.get( price);
				if (v == null || v.size() == 0) return null;
				DataI []dataArray = new DataI[v.size()];
				for (int i = 0; i < v.size(); i++) {
					int row = ordersData.getRowNum(orderListners.ordersDataFormat, v.get(i));
					if (row >= 0)  
						dataArray[i] = ordersData.getRowData(row);
				}
				return dataArray;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
	public void freezeBook() {
		// Toggles the live book. The background step uses the current subscriptionOn (unsubscribe
		// when on, subscribe when off); doAfter colours the book and button in freeze colours
		// after unsubscribing, restores them after subscribing, and then flips the flag.
		InternalWindowSwingWorker<Boolean, java.lang.Object> worker = new InternalWindowSwingWorker<Boolean, java.lang.Object>() {
			
			@Override
			protected Boolean doInBackground() throws Exception {
				if (subscriptionOn) {
					if (stockInstrumentId != null) {
						application.getBookManager().unsubscribe(stockInstrumentId, bookUpdateListener);
					}
				}
				else {
					if (stockInstrumentId != null) {	
						application.getBookManager().subscribe(stockInstrumentId, bookUpdateListener);
					}
				}
				return true;
			}
			
			@Override
			protected void doAfter() {
				if (subscriptionOn) {
					if (stockInstrumentId != null) {	
						btnFrzBtn.setBackground(Color.decode("#f9c00a") );
						tBook.setBackground(Color.decode("#fff66d"));
					}
				}
				else {
					if (stockInstrumentId != null) {	
						btnFrzBtn.setBackground(Color.darkGray);
						tBook.setBackground(bookBGColor);
					}
				}
				subscriptionOn=!subscriptionOn;
			}
		};
		worker.executeEhanced(this);
	}
	
	/*
	 * CLOSE POSITION
	 */
	public void closePosition(final boolean ldp) {
		
		// Sends a close-position order: side "C" and quantity 0 are placeholders passed to the
		// manager's closePosition. The price is read only for ldp, so checkWarning with quantity 0
		// runs only the percentage check.
		InternalWindowSwingWorker<Boolean, java.lang.Object> worker = new InternalWindowSwingWorker<Boolean, java.lang.Object>() {
			@Override
			protected Boolean doInBackground() throws Exception {
				Long time = application.getPerfomanceManager().getServerTime();
				Long rt = application.getPerfomanceManager().getLastRoundTrip();
				if (stockInstrumentId != null && stockTrading != null) {
					
					String verb = "C";
					long quantity = 0;
					Number priceNum = null;
					if (ldp) {
						priceField.check();
						priceNum = priceField.getNumber();
					}
					double price = (priceNum == null ? 0 : priceNum.doubleValue());
					double trigPrice = 0;
					Date validity = null;
					if (!checkWarning(price, 0)) return false;
					String tradeAccountParameter = getAccount();
					// A missing account throws 667029; the worker turns it into an
					// ExecutionException that doAfter hands to handleException.
					if (tradeAccountParameter == null) {
						ApplicationException exception = new ApplicationException(667029l);
						throw exception;
					}
					
					OrderEntryVerify verifyOrder = new OrderEntryVerify(stockInstrumentId, verb, quantity, price, validity, null, null, null, null, 0l, trigPrice, null, tradeAccountParameter, "FCOE");
					application.getOrderEntryManager().closePosition(verifyOrder, anag, tradeAccountParameter, FCOrderEntryWindow.this, time, rt);
					requestFocus();
				
				}
				return true;
			}
			
			
			@Override
			protected void doAfter() {
				if (stockInstrumentId != null && stockTrading != null) {
					try {
						// get() is called only to surface exceptions raised in the background
						// step.
						Boolean b = get();
					} catch (InterruptedException e) {
						LoggingService.getDefaultLogger().logError(this, e);
						e.printStackTrace();
					} catch (ExecutionException e) {
						if (e.getCause() instanceof Exception) {
							application.handleException(e);
						} else {
							LoggingService.getDefaultLogger().logError(this, e);
						}
						e.printStackTrace();
					}
				}
				else {
					if (stockTrading == null) {
						application.showMessageDialog(application.getResourceString("CODE2_WARNING"));
					}
				}
				
			}
			
		};
		worker.executeEhanced(this);
		
	}
	
	/*
	 * TRADE
	 */
	public void trade(boolean buy) {
		// Gathers quantity, price and parameters from the bar, validates them and sends one order.
		// Every ApplicationException thrown on the way ends in the catch below, which maps its
		// code to a message.
		try {
			Long click_time =application.getPerfomanceManager().getServerTime();
			Long rt =application.getPerfomanceManager().getLastRoundTrip();
			if (stockInstrumentId != null && stockTrading != null) {
					long quantity = 0;
					double price = 0;
					double trigPrice = 0;
					if (quantityField == null || !quantityField.isVisible() ) {
						quantity = application.getUserSetup().getDefultQuantityFromAnag(anag).longValue() ;
						// Example: countervalue 10000 and last price 12.5 give 800 shares; without
						// a countervalue or price the quantity stays 0.
						if (quantity == 0) { // no default quantity: derive it from the countervalue
							Number prc = getLastPrice();
							Number ctr = application.getUserSetup().getContervalue( (String)anag.getFieldValue(1));
							if (ctr != null && ctr.intValue() != 0) {
								if (prc != null && prc.doubleValue() > 0) 
									quantity =  (int) (ctr.intValue()  / prc.doubleValue());
							}
							
						}
					}
					else {
						quantityField.check();
						quantity = quantityField.getNumber().longValue();
					}
					// A price field is required on the bar even for ECO or MTL orders; it may just
					// be empty.
					if (priceField == null || !priceField.isVisible()) {
						throw new ApplicationException(666908l, new Object[]{ getName() });
					}	
					priceField.check();
					price = (priceField.getNumber() == null ? 0 : priceField.getNumber().doubleValue());
				String quantityParameter = null;
				int visQuantity = 0;
				if (quantityCombo != null && quantityCombo.isVisible()) {
					int index = quantityCombo.getSelectedIndex();
					if (index > 0) quantityParameter = stockTrading.getQuantityParameters()[index-1];
					// Index -1 means text typed into the editable combo, read like the VIS case as
					// a visible quantity; unparsable text fails with 668012.
					if (index < 0 || (quantityParameter != null && quantityParameter.equals("VIS"))) {
						quantityParameter = null;
						try {
							visQuantity = application.getNumberFormat().parse(quantityCombo.getEditor().getItem().toString()).intValue();
						} catch (Exception e) {
							visQuantity = 0;
							throw new ApplicationException(668012l, new Object[]{application.getResourceString("VIS_QUANTITY_LABEL")});
						}
					}
				}
				String priceParameter = null;
				if (priceCombo != null && priceCombo.isVisible() ) {
					priceParameter = stockTrading.getPriceParameters()[priceCombo.getSelectedIndex()];
				} else  {
					priceParameter = "LDP"; 
				}
				// LDP needs a price; ECO and MTL must have none.
				if (!priceParameter.equals("ECO") && !priceParameter.equals("MTL") && price == 0) {
					ApplicationException exception = new ApplicationException(666908l, new Object[]{ application.getResourceString("LONG_PZO_LABEL") });
					throw exception;
				}
				if (priceParameter.equals("ECO") && price != 0) {
					throw new ApplicationException(666909l, new Object[]{ application.getResourceString("LONG_PZO_LABEL") });
				}
				if (priceParameter.equals("MTL") && price != 0) {
					throw new ApplicationException(666909l, new Object[]{ application.getResourceString("LONG_PZO_LABEL") });
				}
				
				if (!checkWarning(price, quantity)) return;
				
				String tradeAccountParameter = getAccount();
				if (tradeAccountParameter == null) {
					ApplicationException exception = new ApplicationException(667029l);
					throw exception;
				}
				
				// MTL cannot be combined with a quantity parameter.
				if (quantityParameter != null && priceParameter != null && 
						!quantityParameter.equals("none") && priceParameter.equals("MTL")) {
					throw new ApplicationException(668016l);
				}
				
				// translate the quantity parameter: IOC -> EOC, FOK -> TON
				if (quantityParameter!=null) {
					if (quantityParameter.equals("IOC"))
						quantityParameter="EOC";
					else if  (quantityParameter.equals("FOK"))
						quantityParameter="TON";
				}
				OrderEntryVerify verifyOrder = new OrderEntryVerify(stockInstrumentId, buy ? "C" : "V", quantity, price, null, quantityParameter, priceParameter,"VSC" , null, visQuantity, 0.0, null, tradeAccountParameter, "FCOE");
				application.getOrderEntryManager().trade(verifyOrder,this, anag,click_time,rt);
				requestFocus();
			} else if (stockTrading == null) {
				application.showMessageDialog(application.getResourceString("CODE2_WARNING"));
			}
			
		} catch (ApplicationException e ) {
			String text = null;
			// 666908, 666907 and 666903 are treated as bad-format errors naming the field; other
			// unmapped codes go to the application handler.
			if (e.getErrorCode() == 666908l || e.getErrorCode() == 666907l || e.getErrorCode() == 666903l ) {
				text = application.getResourceStringParameter("BAD_FORMAT_WARNING", e.getErrorParameters()[0]);
				application.showMessageDialog(text);
			} else if (e.getErrorCode() == 666909l) {
				text = application.getResourceString("PRC2_WARNING");
				application.showMessageDialog(text);
			} else if (e.getErrorCode() == 666900l) {
				text = application.getResourceString("DATE6_WARNING");
				application.showMessageDialog(text);
			} else if (e.getErrorCode() == 666902l) {
				text = application.getResourceString("DATE7_WARNING");
				application.showMessageDialog(text);
			} else if (e.getErrorCode() == 668016l) {
				application.showMessageDialog(application.getResourceString("MTL_NOT_COMPATIBLE_WARNING"), application.getResourceString("WARNING_LABEL"), new Dimension(300,90));
			} else {
				application.handleException(e);
			}
		}
	}
	
	
	/*
	 * DELETE ALL ORDERS
	 */
	@Override
	public void deleteAllOrders() {
		// Asks for confirmation when the setup wants it, then deletes all orders of the instrument
		// in one manager call.
		if (stockInstrumentId != null) {
			boolean result = true;
			if (application.getUserSetup().getShowCancelMsg()) {
				String text = application.getResourceStringParameter("DELETE_STOCK_OR_WARNING", stockSymbol);
				result = application.showCancelOrderDialog(text, application.getResourceString("UPPER_DELETE_ORDERS"), new Dimension(220, 70));
			}
			if (result) {
				application.getOrderEntryManager().deleteStockOrders(stockInstrumentId);
				requestFocus();
			}
		}
	}
	
	
	@Override
	public String getHelpName() {
		return "";
	}
	
	
	/*
	 * change highlighting for the book and the stock portfolio tables
	 */
	@Override
	public void setHighlighterEnabled(boolean flag, boolean mono) {
		// Replaces both highlighters: the old ones are stopped and detached, and new ones are
		// built with the given enabled and mono flags and the user's colours.
		if (bookDataChangeHighlighter != null) { bookDataChangeHighlighter.stop(); bookDataChangeHighlighter.removeAslistner(); }
		bookDataChangeHighlighter = new TableDataChangeHighlighter(this, tBook, tBookFcTableFormat.getMonitoredColums());
        if (stockPFDataChangeHighlighter != null) { stockPFDataChangeHighlighter.stop(); stockPFDataChangeHighlighter.removeAslistner(); }
        stockPFDataChangeHighlighter =new TableDataChangeHighlighter(this, tStockPF, tStockPFTableFormat.getMonitoredColums());
		bookDataChangeHighlighter.setEnabled(flag);
		bookDataChangeHighlighter.setMonocromatic(mono);
		stockPFDataChangeHighlighter.setEnabled(flag);
		stockPFDataChangeHighlighter.setMonocromatic(mono);	
		
		bookDataChangeHighlighter.setColors(new Color( application.getUserSetup().getMonoColor()),
				new Color(application.getUserSetup().getBiColor1()),
				new Color(application.getUserSetup().getBiColor2()));
		stockPFDataChangeHighlighter.setColors(new Color( application.getUserSetup().getMonoColor()),
				new Color(application.getUserSetup().getBiColor1()),
				new Color(application.getUserSetup().getBiColor2()));
	}
	
	
	@Override
	public void addItem(String instrumantId) {
		// Ids beginning with "$" are refused with the forex warning; others load through refresh.
		if (!instrumantId.startsWith("$")) {	
			refresh(instrumantId);
		}
		else 
			application.showMessageDialog(application.getResourceString("FOREX_WARNING"));
	}
	
	public void reloadGraphics() {
		// Takes graphics from the named book template if it exists, else the default Book and
		// Contract graphics, and pushes colours and fonts into the book, its header, renderer,
		// heavy strip, contract panel and stock table.
		TableGraphics tgArray[] = null;

		if (bookTemplateName != null){
			tgArray = application.getFontsColors().getBookTemplate(bookTemplateName);
			if (tgArray != null) {
				tableGraphicsBook = (BookTableGraphic) tgArray[0];
				tableGraphicsCtr = tgArray[1];
			}
		}
		if (tgArray == null) {
			tableGraphicsBook = (BookTableGraphic) application.getFontsColors()
			.getTableGraphic("Book");
			tableGraphicsCtr = application.getFontsColors().getTableGraphic("Contract");
		}
        
		bookBGColor = this.tableGraphicsBook.getCBG();
		bookFGColor = this.tableGraphicsBook.getCFG();
		bidBGColor=this.tableGraphicsBook.getBidBG();
		bidFGColor=this.tableGraphicsBook.getBidFG();
		askBGColor=this.tableGraphicsBook.getAskBG();
		askFGColor=this.tableGraphicsBook.getAskFG();

		bookContentFont=this.tableGraphicsBook.getCFont();
		bidFont=this.tableGraphicsBook.getBidFont();
		askFont=this.tableGraphicsBook.getAskFont();
		((BookHeaderRenderer) tBook.getTableHeader().getDefaultRenderer()).setColorsAndFonts(bidBGColor, bidFGColor, bidFont, askBGColor, askFGColor, askFont);
		colorFlag=tableGraphicsBook.getColorFlag();
		rowColors=tableGraphicsBook.getRowColors();
		bidAskRender.setRowColors(rowColors);
		bidAskRender.setHeaderColor(colorFlag);

		tBook.setBackground(bookBGColor);
		tBook.setForeground(bookFGColor);
		tBook.getTableHeader().setBackground(bidBGColor);
		tBook.getTableHeader().setForeground(bidFGColor);
		bidAskRender.setColors(bidBGColor, askBGColor);

		if (contractPanel != null) {
			contractPanel.reloadGraphics();
			contractPanel.setPreferredSize(new Dimension(
					contractPanel.getPreferredSize().width,
					tBook.getRealPreferredSize().height));
		}

		tStockPF.setBackground(this.tableGraphicsCtr.getCBG());
		tStockPF.setForeground(this.tableGraphicsCtr.getCFG());
		
		tStockPF.setFont(this.tableGraphicsCtr.getCFont());
		tStockPF.setRowHeight(this.tableGraphicsCtr.getCFont().getSize() + 5);
		tStockPF.getTableHeader().setDefaultRenderer(
				new HeaderGradientTableCellRender(0, bgColor, this.tableGraphicsCtr.getMiddleHBG()));
		tStockPF.getTableHeader().setBackground(this.tableGraphicsCtr.getHBG());
		tStockPF.getTableHeader().setForeground(this.tableGraphicsCtr.getHFG());
		tStockPF.getTableHeader().setFont(this.tableGraphicsCtr.getHFont());

		tBook.setFont(bookContentFont);
		tBook.getTableHeader().setFont(bidFont);
		tBook.setRowHeight(bookContentFont.getSize() + 4);

		tableGraphicsBook.getHeavyQuantity();
		boolean quantityflagRelative = tableGraphicsBook.getHeavyQuantityRelative();
		if (quantityflagRelative != enableHeavyQuantityRelative) {
			enableHeavyQuantityRelative = quantityflagRelative;
			bidAskRender.setShowQuantity(enableHeavyQuantityRelative);
		}

		if (quantityHeavyComponent!=null){
			quantityHeavyComponent.setColors(this.bidBGColor, this.askBGColor);
		}

		// la larghezza della finestra segue la dimensione del font del book
		if (!isMaximizable() && this.oldFontSize != bookContentFont.getSize()) {
			Dimension oldDimension = this.getSize();
			Double w = oldDimension.getWidth() * bookContentFont.getSize() / oldFontSize;
			setSize(new Dimension(w.intValue(), getPreferredSize().height));
		}
		oldFontSize = bookContentFont.getSize();
	}

	
	public Number getQuantity() {
		Number quantity = null;

		// The field's value wins when the field is visible and valid; check failures fall back to
		// the defaults.
		if (quantityField != null && quantityField.isVisible()) {
			try {
				quantityField.check();
				quantity = quantityField.getNumber();
	    		
			}
			catch (Exception e){
				quantity =null;
			}
		}

		// if number field is empty use default defaultQuantity
		if (quantity == null) {
			quantity = application.getUserSetup().getDefultQuantity(anag);

			// Example: default 0, countervalue 5000 and last price 25 give 200.
			if (quantity != null && quantity.intValue() == 0) {
				//defultQuantity e' a zero, si controlla il controvalore
				Number prc = getLastPrice();
				Number ctr = application.getUserSetup().getContervalue((String) anag.getFieldValue(1));
				if (ctr != null && ctr.intValue() != 0) {
					if (prc!= null && prc.doubleValue() > 0) {
						//controvalore definito a sufficienza
						quantity = new Integer((int) (ctr.intValue() / prc.doubleValue())); 
					}
				}
			}
		}

		return quantity;
	}

	public String getAccount() {
		String account = null;
		// The combo index selects from stockTrading.getAccounts() in the same order; no trading
		// data, no selection or an empty account string yields null, which callers refuse with
		// error 667029.
		if (this.stockTrading != null && accountCombo != null) {
			int j = accountCombo.getSelectedIndex();
			if (j >= 0 && stockTrading.getAccounts() != null &&
					stockTrading.getAccounts().length != 0)
			{
				account = stockTrading.getAccounts()[j];//ritorna il conto selezionato
	        	//se il campo e' vuoto torniamo null
				if (account.length() == 0) {
					account = null;
				}
	      	}
		}

		return account;
	}

	private boolean checkWarning(double orderPrice, double orderQuantity) {
		// Returns false only when the user declines a warning dialog. Example of the price check:
		// limit 5% and last price 10, an order at 10.6 differs by 6%, so the dialog appears.
		boolean result = true;

		// PERCPRICEWARNING GESTITO PER OGNI ORDINE
		if (orderPrice != 0) {
			Number percPrice = application.getUserSetup().getPercPriceWarning();
			if (percPrice != null) {
				Number lastPrice = getLastPrice();
				if (lastPrice != null) {
					double wp = percPrice.doubleValue();
					double last = lastPrice.doubleValue();
					double perc = Math.abs(((orderPrice - last) / last) * 100);
					if (perc >= wp) {
						result = application.showOptionDialog(this,
								application.getResourceString("PERC_PRICE_WARNING") + " " +
								application.getDecimal2digitFormat().format(perc) + "%",
								application.getResourceString("WARNING_LABEL"));
					}
				}
			}
		}
    	    
		// CONTROVALWARNING SOLO SE SOPRA LA SOGLIA
		if (result && orderQuantity != 0) {    	    
			Number contervalWarning = application.getUserSetup().
			getcontrovalWarning();
			if (contervalWarning != null) {
				double wc = contervalWarning.doubleValue();
				DataI anag = application.getStockAnagManager().
				getRowAnagFromInstrumentId(getStockInstrumentId());
				Number c = ((Number) anag.getFieldValue(8));
				String undName=(String)anag.getFieldValue(11);
        	  	
				// Coefficient from master field 8, 1 when missing.
				double coeff = (c != null)? c.doubleValue() : 1;
				double controval = 0;
				if (orderPrice == 0) {
					Number lastPrice = getLastPrice();
					if (lastPrice != null) {
						double last = lastPrice.doubleValue();
						// For an underlying listed in the currency futures the countervalue
						// ignores the price: quantity times coefficient.
						if (undName!= null && application.getStockAnagManager()
								.getCurrenciesFut().contains(undName.trim())) {
							//Il controvalore e' dato dalla quantita' * il Coeff
							controval = orderQuantity * coeff;
						} else {
							controval = last * orderQuantity * coeff;
						}
						if (controval >= wc) {
							result = application.showOptionDialog(this,
							application.getResourceString("CONTROVAL_WARNING") + " " +
								application.getDecimal2digitFormat().format(wc),
								application.getResourceString("WARNING_LABEL"));
						}
					}
				} else if (orderPrice!=0) {
					if (undName!= null && application.getStockAnagManager().
							getCurrenciesFut().contains(undName.trim())) {
						//Il controvalore e' dato dalla quantita' * il Coeff
						controval = orderQuantity * coeff;
					} else {
						// Example: 1000 at 12.5 with coefficient 1 gives 12500; against a
						// threshold of 10000 the dialog is shown.
						controval = orderPrice * orderQuantity * coeff;
					}
					if (controval >= wc) {
						result = application.showOptionDialog(this,
								application.getResourceString("CONTROVAL_WARNING") + " " +
								application.getDecimal2digitFormat().format(wc),
								application.getResourceString("WARNING_LABEL"));
					}
				}
			}
		}    	   
		return result;
	}

	public Number getLastPrice() {
		if (tStockPFDataSource.getDataSource() == null) {
			return null;
		}
		
		// Field 6 of the stock row, with field 8 as fallback when it is null.
		Number prc = (Number) tStockPFDataSource.getDataSource().
		getRowDataField(0, 6);
		if (prc == null) {
			prc = (Number) tStockPFDataSource.getDataSource().getRowDataField(
			  				  0, 8);
		}
		return prc;
	}

	protected void updateQuantityField(Number price) {
		// Fills the quantity from countervalue divided by price only when it is empty or zero:
		// countervalue 5000 at price 20 gives 250. It always clears the updateable mark
		// afterwards.
		if (quantityField == null) {
			return;
		}
		// if the quantity field is empty fill it from the countervalue
		Number q = quantityField.getNumber();
		if (q == null || q.intValue() == 0) {
			Number ctr = application.getUserSetup().
			getContervalue((String) anag.getFieldValue(1));

			if (ctr != null && ctr.intValue() != 0 && price.doubleValue() > 0) {
				//controvalore definito a sufficienza
				quantityField.setNumber(
			    		new Integer((int) (ctr.intValue() / price.doubleValue())) );
			}
		}
		quantityField.setUpdateable(false);
	}
	protected void showQuantityHeavy(){
		// Creates a new strip for the current ROWS_NUM and feeds it the current book so it shows
		// values before the next update.
		quantityHeavyComponent=new QuantityHeavyComponent(6, bidBGColor, askBGColor,bgColor,ROWS_NUM ,application.getIntegerFormat());
		quantityHeavyComponent.setSize(new Dimension(tBook.getRealPreferredSize().width,1));
		quantityHeavyComponent.setBackground(tBook.getBackground());
		quantityHeavyComponent.setBorder(BorderFactory.createMatteBorder(0,1,0,1, bgColor));
		bookContainer.add(BorderLayout.SOUTH,quantityHeavyComponent);
		quantityHeavyComponent.update(tBookDataSource.getDataSource());
    }

	protected void hideQuantityHeavy(){
		// Removes the strip and clears its data; the field still points to it.
		bookContainer.remove(quantityHeavyComponent);
		quantityHeavyComponent.update((TableDataI)null);
    }

    

	public NumberField createNumberField(int size) {
		// Price field that accepts digits, dot and comma. The transformer gives it the last, bid
		// and ask prices with the 'p', 'b' and 'a' shortcuts turned on.
		NumberField numberField = new RoundNumberFieldSpecialized(
				application.getDecimal4digitFormat(),
				size,
				null,
				"0123456789.,",
		new NumberTransformer(
				'p',
				'b',
				'a',
				true,
				true,
				true,
				false //integer flag
		),
		QTConstant.TRASPARENCY, true);
		numberField.setInvalidColor(Color.lightGray);
		return numberField;
	}

	public NumberField createIntegerField(int size) {
		// Quantity field that accepts digits and dot only; all price shortcuts are off and the
		// seventh transformer argument sets isKMShortcutOn.
		NumberField numberField = new RoundNumberFieldSpecialized(
				application.getIntegerFormat(),
				size,
				null,
				"0123456789.",
		new NumberTransformer(
				'p',
				'b',
				'a',
				false,
				false,
				false,
				true //integer flag
		),
		QTConstant.TRASPARENCY, true);
		numberField.setInvalidColor(Color.lightGray);
		return numberField;
	}

	protected void createPopupMenu() {
		// Menu order: save, save as, configure, remove templates, mouse trading, search, hot-key
		// toolbar toggle, hot-key setup, close, with separators between groups.
		JMenuItem menuItem = new JMenuItem(saveTemplate);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);
		menuItem = new JMenuItem(saveAsTemplate);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);

		JMenuItem settingsMenu = null;

		ActionTemplate aa = null;

		// The item is kept in a local variable; the settingsMenu field that SaveAsTemplateAction
		// checks is not assigned here.
		settingsMenu =
			new JMenuItem(
					configStr + " " + this.bookFcInfo.getTemplateName());

		settingsMenu.setBackground(confBgColor);
		settingsMenu.setForeground(confFgColor);
		settingsMenu.setFont(df);
		aa =
			new ConfigureIwFcBookAction(
					configStr + " " + this.bookFcInfo.getTemplateName() ,
					this.bookFcInfo.getTemplateName(),
					application,
					0
			);
		settingsMenu.setAction(aa);
		this.popup.add(new MySeparator(confBgColor));
		this.popup.add(settingsMenu);

		//MENU DI CANCELLAZIONE TEMPLATES
		removeTemplateAction = new DetachSingleInternalWindowAction(application.getResourceString("REMOVE_LABEL")+" Templates",
				application,
				FcBookTemplateRemoverWindow.class,
				null);	        
		removeTemplateAction.setConstructorParameters(new Object[] { application });
		removeTemplateAction.setPoint(new Point(0, 0));

		JMenuItem removeItem = new JMenuItem(removeTemplateAction);
		removeItem.setBackground(confBgColor);
		removeItem.setForeground(confFgColor);
		removeItem.setFont(df);
		this.popup.add(removeItem);

		menuItem = new JMenuItem(mouseTradingAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		this.popup.add(menuItem);

		this.popup.add(new MySeparator(confBgColor));

		menuItem = new JMenuItem(searchAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		this.popup.add(menuItem);

		this.popup.add(new MySeparator(confBgColor));
		
		hideToolbarStr = application.getResourceString("HIDE_HOTKEYS_LABEL");
		showToolbarStr = application.getResourceString("SHOW_HOTKEYS_LABEL");
        
		// The toggle's first label follows the toolbar's state at construction;
		// hideShowHotKeysToolbar keeps it updated.
		if (isHotKeyToolbarOn)
			showHotKeyToolbarAction.setName(hideToolbarStr);
		else
			showHotKeyToolbarAction.setName(showToolbarStr);
		
		menuItem = new JMenuItem(showHotKeyToolbarAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		this.popup.add(menuItem);
		
		DetachSingleInternalWindowAction setupHotKeys = new DetachSingleInternalWindowAction(
													application.getResourceString("ADD_REMOVE_HOTKEYS_LABEL"),
													application,
													HotKeysConfigurationWindow.class,
													new Class[] { Application.class });
		setupHotKeys.setConstructorParameters(new Object[] {
														  application});
		setupHotKeys.setPoint(new Point(0, 0));
		

		menuItem = new JMenuItem(setupHotKeys);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		this.popup.add(menuItem);

		CloseAction closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
		popup.add(new MySeparator(confBgColor));
		menuItem = new JMenuItem(closeAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		this.popup.add(menuItem);
	}

	public String getBookTemplateName(){
		// Name of the graphics template, not of the order-entry template.
		return bookTemplateName;
	}

	public String getInstrumentId() {
		return stockInstrumentId;
	}
    
	public TableGraphics [] getTemplateTableGraphics(){
		return null;
	}
    
	/**
     * metodo che ricalcola il layout delle tabelle
     */
	public void reloadTableFormat(){
		// Rebuilds both tables from their current formats at the same window size. Outside preview
		// it re-registers drop targets and calls refresh with the current id, which subscribes
		// again after createBookTable unsubscribed, then reattaches the mouse listeners to the new
		// tables.
		Dimension dim = this.getSize();
		JComponent oldComp=stockPFPanel;
		createStockPFTable(true);
		if(isStockPFVisible){
			getContentPane().remove(oldComp);
			getContentPane().add(BorderLayout.NORTH,stockPFPanel);
			this.setSize(dim);
		}
		oldComp=bookPanel;
		createBookTable(true);
        

        
		bookPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		bookPanel.setLayout(gbl);
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;

		int y = 0;
		if (isBookHederVisible) {
			gbc.weightx = 0;
			gbc.weighty = 0;
			GraphicUtil.gblAdd(bookPanel, tBook.getTableHeader(),
					gbc, 0, y, 1, 1);
			y++;
		}
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;

		GraphicUtil.gblAdd(bookPanel, tBook, gbc, 0, y, 1, 1);

		y++;
		if (isOrderLineVisible) {
			gbc.weightx = 0;
			gbc.weighty = 0;
			GraphicUtil.gblAdd(bookPanel, this.createOrderLine(), gbc, 0, y, 1, 1);

		}
		bookContainer.remove(oldComp);
		bookContainer.add(BorderLayout.CENTER,bookPanel);
		this.setSize(dim);  
        
		if (!isPreview){
			this.initDropTarget(stockPFPanel);		
			this.initDropTarget(bookPanel);
			this.refresh(stockInstrumentId);
			tBook.addMouseListener(bookMouseTradingListener);
			tStockPF.addMouseListener(stockPfListener);
		}
	}

	public BookFcInfo getBookFcInfo() {
		return bookFcInfo;
	}


	public String getParameters(){
		// Stored as "template|instrumentId"; getSavedParameters splits it back, and a missing id
		// is written as the text "null".
		return this.parameters = ""+this.bookFcInfo.getTemplateName()+"|"+this.stockInstrumentId;
	}
	
	public ClientTableFormat getBookFcClientTableFormat(){
		ClientTableFormat ctf = new ClientTableFormat();
		// Records up to 8 columns: names are stored at each column's view position, so the saved
		// format keeps the user's column order, and widths are read from the current columns.
		Enumeration e = tBook.getColumnModel().getColumns();
		String [] names = new String[8];
		int [] sizes = new int[8];
		int i=0;
		while(e.hasMoreElements()){
			TableColumn tc = (TableColumn)e.nextElement();
			ColumnFormat cf = tBookFcTableFormat.getColumn(i);
			int visibleCol = tBook.convertColumnIndexToView(i);
			names[visibleCol] = cf.getColumnName();
			sizes[i] = tc.getWidth();
			i++;
		}
		for(int j=0; j<names.length; j++)
			ctf.setVisibleColumnInfo(names[j], sizes[j]);
		return ctf;	
	}
	
	public ClientTableFormat getContractFcClientTableFormat(){
		if(isContractPanelVisible)
			return contractPanel.getContractFcClientTableFormat();
		else
			return null;
	}
	
	/**
	 * Method called before the window is closed
	 */
	public void onClose(){		
		// Stops the highlighters and drops the manager subscriptions on a separate thread, then
		// closes the contract panel and both tables, removes the model listeners and closes the
		// searcher and tooltip.
		if(stockInstrumentId != null){
			bookDataChangeHighlighter.stop();
			stockPFDataChangeHighlighter.stop();			
			subscriptionOn = false;
			Runnable runnable = new Runnable(){
				public void run(){
					application.getBookManager().unsubscribe(stockInstrumentId, bookUpdateListener);
					application.getStockInfoManager().unsubscribe(stockInstrumentId, stockUpdateListener);
					application.getPortafoglioManager().removeListener(stockUpdateListener);
					application.getOrderManager().removeListner(orderListners);
				}
			};
      new Thread(runnable).start();
		}
		if(contractPanel != null)
			contractPanel.onClose();
		
		((CopyTable)tStockPF).onClose();
		((CopyTable)tBook).onClose();		
		
		tBookDataSource.removeTableModelListener(tBook);
		tBookDataSource.removeTableModelListener(bookDataChangeHighlighter);
		tBook.removeListeners();
		tStockPFDataSource.removeTableModelListener(tStockPF);
		tStockPFDataSource.removeTableModelListener(stockPFDataChangeHighlighter);
		tStockPF.removeListeners();			
		
		if(searcher!=null)
			searcher.close();	
		
		if(listTooltip != null)
			listTooltip.close();
	}
	

	/**
	 * Return the default parameters of the constructor
	 */
	public static Object[] getDefaultParameters(){
		// Same order and types as getConstructorParamClasses: no application, instrument or
		// template, not a preview.
		return new Object[]{null,null,null,Boolean.FALSE};
	}		

	/**
	 * Return the classes of the parameters of the constructor
	 */
	public static Class[] getConstructorParamClasses(){
		return new Class[]{Application.class,String.class,BookFcInfo.class,boolean.class};
	}	

	/**
	 * Return the parameters of the constructor to restore the window's state
	 */
	public static Object[] getSavedParameters(WindowInfo windowInfo,Application appl){
		// Example: saved parameters "T1|X1" give template T1 and instrument X1; "null" in either
		// place becomes null. The template is looked up by name and the window is restored as a
		// non-preview.
		String instrumentId = null;
		String templName = null;		
		
		if (windowInfo!=null) {

			String[] array = windowInfo.createArrayParameters();
			if (array != null) {

				if (array[0] != null) templName = array[0].equals("null") ? null : array[0];

				if (array[1] != null) instrumentId = array[1].equals("null") ? null : array[1];
			}
    }

		BookFcInfo info = appl.getBookFcTemplates().getTemplate(templName);

		return new Object[]{appl,instrumentId, info,Boolean.FALSE};
	}
	/**
	* OrderUpdateListners implement UpdateListener and keep the orders data and the price-to-order map up to date
	*/
	public class OrderUpdateListners implements UpdateListener{
		/**
		 * Keeps ordersData and priceToMktOrder in step with order updates. Prices are stored as
		 * Double keys so BigDecimal and Double values of the same price meet in the same vector.
		 * Only PND and ACM orders stay in the map; the final statuses TEX, PEX, NEX and RJM remove
		 * them.
		 */
		public DataFormat ordersDataFormat;
		public OrderUpdateListners()
		{
			this.ordersDataFormat = application.getDataFormat("Order");
		}
		public boolean isValidListener(){
			return true;
		}
		public int update(DataI dataUpdate, int index)
		{
			// Returns the row found for the key, or -1 when the key is missing or unknown.
			int pos = -1;
			//QUI OCCORRE STORARE IL PREZZO A CUI C'E' UN NOSTRO ORDINE	
			if(ordersData != null && dataUpdate != null){	//both must be set
				Object key = dataUpdate.getFieldValue(index);
				if(key != null){
					pos = ordersData.getRowNum(ordersDataFormat, key, index);
					if(pos != -1){
						/*
						* keep a final status already stored for the order
						*/
						String st = (String) ordersData.getRowData(pos).getFieldValue(15);

						if (st != null && (st.equals("TEX") || st.equals("PEX")
								|| st.equals("NEX") || st.equals("RJM"))) dataUpdate.setFieldValue(15, st);
						/*
						* keep an accepted cancel status already stored for the order
						*/
						String canc = (String) ordersData.getRowData(pos).getFieldValue(16);
						// An accepted cancel is kept for the same reason.
						if (canc != null && canc.equals("ACC")) dataUpdate.setFieldValue(16, canc);
						int row = ordersData.updateRowData(ordersDataFormat, key, dataUpdate, index);
						boolean repaint = false;
						if(row >= 0){  //row updated
							Number orderId = (Number)dataUpdate.getFieldValue(0);
							String status  = (String)dataUpdate.getFieldValue(15);
							String modStatus = (String)dataUpdate.getFieldValue(37);
							Number p = (Number)dataUpdate.getFieldValue(9);
							// A modification accepted with a price moves the order: its id is
							// removed from the first price vector that holds it, and the PND or
							// ACM branch below adds it at the new price.
							if(p != null && modStatus != null && modStatus.equals("ACM")){
									boolean found = false;
									Set keys = priceToMktOrder.keySet();
									for(Iterator it1 = keys.iterator();!found && it1.hasNext();){
										Object oldPrc = it1.next();
										Vector vector = (Vector)priceToMktOrder.get(oldPrc);
										if(vector != null){
											found = vector.removeElement(orderId);
											if(status == null)
												status = (String)ordersData.getRowData(row).getFieldValue(15);
											repaint = true;
										}
									}
							}
							// Updates without a price fall back to the stored price, so status
							// changes can still find the right vector.
							if(p == null){
								p = (Number)ordersData.getRowData(row).getFieldValue(9);
							}
							if(p != null && status != null && (status.equals("TEX") || status.equals("PEX") || status.equals("NEX") || status.equals("RJM"))){
								Double ordPrice = new Double(p.doubleValue());
								if(ordPrice != null){
									Vector vector = (Vector)priceToMktOrder.get(ordPrice);
									if(vector != null){
										vector.removeElement(orderId);
										repaint = true;
									}
								}
							}
							if(p != null && status != null && (status.equals("PND") || status.equals("ACM"))){
									Double ordPrice = new Double(p.doubleValue());
									Vector vector = (Vector)priceToMktOrder.get(ordPrice);
									if(vector == null){
										vector = new Vector();
										vector.add(orderId);
										priceToMktOrder.put(ordPrice, vector);
										repaint = true;
									}
									else{
										if(!vector.contains(orderId))
											vector.add(orderId);
										repaint = true;
									}
							}
						}
						if(repaint){
							tBook.repaint();
							if(tOrderLine!=null)
								tOrderLine.repaint();
						}	
					}
				}
			}
			return pos;
		}
	
		public void insertRow(DataI data){
			// A first order creates the table with format id 7. Only nonzero prices with status
			// PND or ACM enter the map.
			if(ordersData != null){
				ordersData.insertRowData(ordersDataFormat, true, data);
			}
			else{//ordersData == NULL
				ordersData = new UpdatableTableData(7, new ArrayData[]{(ArrayData)data});
			}
			Number p = (Number)data.getFieldValue(9);
			boolean repaint = false;
			if(p != null && p.doubleValue()!=0){
				String status  = (String)data.getFieldValue(15);
				if(status != null && (status.equals("PND") || status.equals("ACM"))){
					Double ordPrice = new Double(p.doubleValue());
					Number orderId = (Number)data.getFieldValue(0);
					Vector vector = (Vector)priceToMktOrder.get(ordPrice);
					if(vector == null){
						vector = new Vector();
						vector.add(orderId);
						priceToMktOrder.put(ordPrice, vector);
						repaint = true;
					}
					else{
						vector.add(orderId);
						repaint = true;
					}
				}
			}
			if(repaint && tBook!=null){
				tBook.repaint();
				if(tOrderLine!=null)
					tOrderLine.repaint();
				tBook.revalidate();
			}
		}

		public boolean update(TableDataI data) {
			// True only when every row matched an existing order by its id in field 0.
			boolean result = true;
			for(int i=0; i<data.getRowCount(); i++){
				int pos = update(data.getRowData(i), 0);
				result = result && pos>=0;
			}
			return result;
		}

		public void createHashtables(){
			// Rebuilds the whole map from ordersData; a price with several orders lists their ids
			// in row order.
			priceToMktOrder.clear();
			boolean repaint = false;
			for(int i=0; ordersData != null && i<ordersData.getRowCount(); i++){
				DataI o = ordersData.getRowData(i);
				String status = (String)o.getFieldValue(15);
				if(status != null && (status.equals("PND") || status.equals("ACM")))
				{
					Number p = (Number)o.getFieldValue(9);
					if(p != null){
						Double ordPrice = new Double(p.doubleValue());
						Number orderId = (Number)o.getFieldValue(0);
						Vector vector = (Vector)priceToMktOrder.get(ordPrice);
						if(vector == null){
							vector = new Vector();
							priceToMktOrder.put(ordPrice, vector);
							vector.add(orderId);
							repaint = true;
						}
						else{
							vector.add(orderId);
							repaint = true;
						}
					}
				}
			}
			if(repaint && tBook!=null){
				tBook.repaint();
				if(tOrderLine!=null)
					tOrderLine.repaint();
				tBook.revalidate();
			}
		}
	}
	
	
		/**
		 * Turns a book snapshot into ROWS_NUM rows, copying fields 0 to 9 and adding per-side
		 * cumulative quantity (10 bid, 11 ask) and running VWAP (12 bid, 13 ask). Example bids
		 * (10.0, 100) and (9.9, 200): row 0 gets 100 and 10.0, row 1 gets 300 and 9.9333.
		 */
		public class FcBookUpdateListener implements BookUpdateListener {

				public boolean update(TableDataI inData) {
					ArrayData [] arrayData = new ArrayData [FCOrderEntryWindow.this.ROWS_NUM];		
					if(inData != null){
						Long cumQtyAsk = new Long(0);				//cumAsk
						Long cumQtyBid = new Long(0);				//cumBid
						Double cumPQAsk = new Double(0.0);		//all PQ
						Double cumPQBid = new Double(0.0);		//all PQ
						for(int i=0; i<inData.getRowCount(); i++){
							arrayData[i] = (ArrayData)new ArrayData(inData.getDataFormatId(),
								new Object[] {
									inData.getRowDataField(i, 0),
								  inData.getRowDataField(i, 1),
									inData.getRowDataField(i, 2),
									inData.getRowDataField(i, 3),
									inData.getRowDataField(i, 4),
								  inData.getRowDataField(i, 5),
								  inData.getRowDataField(i, 6),
								  inData.getRowDataField(i, 7),
								  inData.getRowDataField(i, 8),
								  inData.getRowDataField(i, 9),
								  null,	//cumBid
									null,	//cumAsk
									null,	//vwapBid
								  null 	//vwapAsk
								}).clone();

							Long qtyBid = (Long)inData.getRowDataField(i, 2);
							Double pBid = (Double)inData.getRowDataField(i, 3);
							// A null field in an incremental update falls back to the value
							// already shown, so the cumulative values stay complete.
							qtyBid = (qtyBid != null) ? qtyBid : (Long)tBookDataSource.getDataSource().getRowDataField(i, 2);
							pBid = (pBid != null) ? pBid : (Double)tBookDataSource.getDataSource().getRowDataField(i, 3);
							if(qtyBid!=null && pBid!=null && qtyBid.longValue()!=0L && pBid.doubleValue()!=0.0){
								cumQtyBid += qtyBid.longValue(); 
								cumPQBid += (pBid.doubleValue() * qtyBid.longValue());
								Double vwapBid = new Double(cumPQBid.doubleValue() / cumQtyBid.longValue());
								arrayData[i].setFieldValue(10, cumQtyBid);
								arrayData[i].setFieldValue(12, vwapBid);
							}

							Long qtyAsk = (Long)inData.getRowDataField(i, 5);
							Double pAsk = (Double)inData.getRowDataField(i, 6);
							qtyAsk = (qtyAsk != null) ? qtyAsk : (Long)tBookDataSource.getDataSource().getRowDataField(i, 5);
							pAsk = (pAsk != null) ? pAsk : (Double)tBookDataSource.getDataSource().getRowDataField(i, 6);
							if(qtyAsk!=null && pAsk!=null&& qtyAsk.longValue()!=0L && pAsk.doubleValue()!=0.0){
								cumQtyAsk += qtyAsk.longValue(); 
								cumPQAsk += (pAsk.doubleValue() * qtyAsk.longValue());
								Double vwapAsk = new Double(cumPQAsk.doubleValue() / cumQtyAsk.longValue());
								arrayData[i].setFieldValue(11, cumQtyAsk);
								arrayData[i].setFieldValue(13, vwapAsk);							
							}
						}
					} //inData != NULL
					
					TableDataI data = new UpdatableTableData(3, arrayData);
					// The delay queue is fed before the table changes, so a click in the next
					// moment can still read the prices shown until now.
					delayQueue.update(data);

					boolean result = tBookDataSource.update(data);
					
					if (isHeavyQuantityVisible)
						quantityHeavyComponent.update(data);
					
					// The order line repaints only when the fifth level (index 4), which its
					// colours are based on, has a price.
					if (isOrderLineVisible && tOrderLine != null
							&& (data != null)
							&& data.getRowCount() > 4
							&& (data.getRowDataField(4, 6)!=null
									|| data.getRowDataField(4, 3)!=null)	)
						tOrderLine.repaint();
					
					return result;
				}

				public int update(DataI dataUpdate, int keyIndex) {
					// Row-level updates are ignored; books arrive as whole tables.
					return 0;
				}
				
				public void insertRow(DataI data){
					tBookDataSource.insertRow(data);
				}
	
				public boolean isValidListener() {
					return tBookDataSource.isValidListener();
				}
				
				public int getSubscribeType() {
					// Subscription type 0 asks for 5 levels; any other row count uses 1.
					if (FCOrderEntryWindow.this.ROWS_NUM == 5)
						return 0;
					
					return 1;
				}

		}

	/**
	 * Feeds stock and portfolio updates into the single stock row through two transcribers into
	 * the StockPortafoglio format, and reports the selected account and current instrument back to
	 * the base class.
	 */
	public class FCStockUpdateListener extends StockPFUpdateListener{
		public FCStockUpdateListener(){
					super	(new DataTranscriber(application.getDataFormat("Stock"), 
							application.getDataFormat("StockPortafoglio")), new DataTranscriber(application.getDataFormat("Portafoglio"), 
									application.getDataFormat("StockPortafoglio")));
		}
		public String getAccount(){
			return FCOrderEntryWindow.this.getAccount();
		}
		public TableDataI getAllPortafoglioData(){
			return application.getPortafoglioManager().getAllPortafoglioData();
		}
		public String getStockInstrumentId(){
			return stockInstrumentId;
		}
		public TableDataSource getTableDataSource(){
			return tStockPFDataSource;
		}

		double prcMMAskOld;
		double prcMMBidOld;
		public int update(DataI dataUpdate, int keyIndex) {
			int result = super.update(dataUpdate, keyIndex);			
			String susp  = (String)dataUpdate.getFieldValue(48);
			Number time = null;
			if(tStockPFDataSource != null && tStockPFDataSource.getDataSource() != null){
				rKey = (Number)tStockPFDataSource.getDataSource().getRowDataField(0, 36);
				time = (Number)tStockPFDataSource.getDataSource().getRowDataField(0, 11);
			}
			// Field 48 equal to "S" marks the instrument suspended in the contract panel, with the
			// time from field 11 of the stock row.
			if(contractPanel != null && susp != null){
				if(susp.trim().equals("S"))
					contractPanel.addSuspended(time);
			}
			if(rKey != null && rKey.doubleValue() == 0)
				setTitle(application.getResourceString("FC_LABEL")+" - *"+anag.getFieldValue(6));
			else
				setTitle(application.getResourceString("FC_LABEL")+" - "+anag.getFieldValue(6));

			// Fields 60 and 58 are the market-maker ask and bid prices; when either changes the
			// book repaints so the price borders follow. If both change in one update only the ask
			// value is stored here, and the bid is compared again on the next update.
			final Number prcMMAsk = (Number)dataUpdate.getFieldValue(60);	
			final Number prcMMBid = (Number)dataUpdate.getFieldValue(58);	

			if(prcMMAsk != null && prcMMAsk.doubleValue() != prcMMAskOld){
				prcMMAskOld = prcMMAsk.doubleValue();
				tBook.repaint();
				tBook.revalidate();
			}else if(prcMMBid != null && prcMMBid.doubleValue() != prcMMBidOld){
				prcMMBidOld = prcMMBid.doubleValue();
				tBook.repaint();
				tBook.revalidate();
			}
			return result;
		}
	}
  
  public class ActionDeleteAllOrders extends ActionTemplate {
    public ActionDeleteAllOrders(String name) {
      super(name,null);
      // Shift+F8 deletes every order of the instrument while the book exists.
      keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F8, InputEvent.SHIFT_MASK);
    }
    public void actionPerformed(ActionEvent e){
      if (tBook != null) deleteAllOrders();
    }
  }
  
  /**
   * Price spinner that steps by the instrument tick through the dynamic tick decoder. With the
   * field empty, either arrow fills in the last price and derives the quantity; with text
   * selected, the arrows do nothing.
   */
  public class FcBookSpinNumberField extends SpinNumberField{
    
    protected String defaultString = "";

    public FcBookSpinNumberField(NumberField field,Number increment,DynamicTickDecoder dynamicTickDecoder,Color background,String def)
    {
      super(field,increment,dynamicTickDecoder,background,4,QTConstant.TRASPARENCY);
      defaultString = def;
    }
    
    protected void upPressed() {
      if (field.getSelectedText() == null)
      {
        Number value = field.getNumber();
        if (value != null && !value.equals(defaultString)) {
          field.setNumber(upIncrement(value));
        }
        else {
          Number prc = FCOrderEntryWindow.this.getLastPrice();
          if (prc != null) {
            field.setNumber(prc);
            FCOrderEntryWindow.this.updateQuantityField(prc);
          }
        }
        try {
          field.check();
        }
        catch (Exception e) {
        }
      }
    }
    
    protected void downPressed() {
      if (field.getSelectedText() == null)
      {
        Number value = field.getNumber();
        if (value != null && !value.equals(defaultString)) {
          Number temp = downIncrement(value);
          // Stepping down stops above the minimum, so the price never reaches zero.
          if (temp.doubleValue() > minimunNumber) {
            field.setNumber(temp);
          }
        }
        else {
          Number prc = FCOrderEntryWindow.this.getLastPrice();
          if (prc != null) {
            field.setNumber(prc);
            FCOrderEntryWindow.this.updateQuantityField(prc);
          }
        }
        // Check errors are ignored; an invalid value is only shown with the invalid colour.
        try {
          field.check();
        }
        catch (Exception e) {
        }
      }
    }
    
  }
  
  /**
   * Colours the order-line strip for own orders beyond the shown book. Bid columns turn red when a
   * buy order sits at a price below the fifth bid level (row 4, field 3). Ask columns turn green
   * when a sell order sits at or above the fifth ask level (row 4, field 6) plus one static tick.
   * Only the last order at each price is checked.
   */
  public class OrderLineRender extends CustomTableCellRenderer {
    public OrderLineRender(TableFormat tf, int alignment, int selection,Application appl) {
      super(tf, alignment, selection, appl);
    }
    public Component getTableCellRendererComponent (JTable table,
                                                    Object value,
                                                    boolean isSelected,
                                                    boolean hasFocus,
                                                    int row,
                                                    int column) {
      
      setFont(bookContentFont);
      setBorder(noFocusBorder);
      
      Object key = null;
      SortedMap map = null;
      
      super.setBackground(bookBGColor);
      
      String columnName = tableFormat.getColumn(column).getColumnName();
      if (columnName != null && (columnName.equals(COLUMN_0_NAME) ||
                                 columnName.equals(COLUMN_1_NAME) ||
                                 columnName.equals(COLUMN_2_NAME) ||
                                 columnName.equals(COLUMN_3_NAME))) {
        key = ((TableDataSource)tBookDataSource).getDataSource().getRowDataField(4,3);
        if (key != null && ((Number)key).doubleValue() != 0) {
          map = priceToMktOrder.headMap(key);
          if (!map.isEmpty()) {
            Color c = null;
            Iterator i = map.keySet().iterator();
            while (i.hasNext() && c == null) {
              Object o = i.next();
              DataI data = (DataI)getOrderOnBook(o);
              if (data != null) {
                String sign = (String)data.getFieldValue(3);
                if (sign != null && sign.equals("C")) {
                  c = red;
                }
              }
            }
            if (c != null) super.setBackground(c);
          }
        }
      }
      else {
        key = ((TableDataSource)tBookDataSource).getDataSource().getRowDataField(4,6);
        if (key != null && ((Number)key).doubleValue() != 0) {
          
          if (anag != null) {
            Number tick = (Number) anag.getFieldValue(9);
            if (tick != null) {
              BigDecimal temp = DynamicTickDecoder.sum((Number)key,tick);
              key = new Double(temp.doubleValue());
            }
          }
          
          map = priceToMktOrder.tailMap(key);
          if (!map.isEmpty()) {
            Color c = null;
            Iterator i = map.keySet().iterator();
            while (i.hasNext() && c == null) {
              Object o = i.next();
              DataI data = (DataI)getOrderOnBook(o);
              if (data != null) {
                String sign = (String)data.getFieldValue(3);
                if (sign != null && sign.equals("V")) {
                  c = green;
                }
              }
            }
            if (c != null) super.setBackground(c);
          }
        }
      }
      return this;
    }
  }
  
  /* mouse trading */
  public class BookMouseTradingListener extends MouseAdapter
  {
    /**
     * Mouse trading on the book. Press stores the price and own orders under the pointer; release
     * on a price column either moves those orders to the new price when dragged, or places an
     * order when it lands near the press point. After release, mouseClicked2 handles the other
     * columns.
     */
    protected Number pressedPrice = null;
    protected DataI modifingOrder = null;
    protected DataI [] ordersMap = null;
    protected Point lastPressedPoint = null;

    public Number getPressedPrice()
    {return pressedPrice;}

    public DataI getModifingOrder()
    {return modifingOrder;}

    public void setModifingOrder(DataI d)
    {modifingOrder = d;}

    public void mousePressed(MouseEvent mouseevent)
    {
      lastPressedPoint = mouseevent.getPoint();
      Table t = null;
      if (mouseevent.getSource() instanceof Table)
        t = (Table)mouseevent.getSource();

      // Only single left clicks with mouse trading on and an instrument loaded record a press; the
      // cursor changes when own orders sit at that price.
      if (stockInstrumentId != null && t != null && bookFcInfo.getUseMouseTrading() && SwingUtilities.isLeftMouseButton(mouseevent) && mouseevent.getClickCount() == 1)
      {
        int viewCol = t.columnAtPoint(mouseevent.getPoint());
        int col = t.convertColumnIndexToModel(viewCol);
        int row = t.rowAtPoint(mouseevent.getPoint());
        if (row >= 0 && col >= 0)
        {
          TableDataI dataSource = ((TableDataSource)t.getModel()).getDataSource();
          String columnName = tBookFcTableFormat.getColumn(col).getColumnName();
          Double price = null;
          if (columnName.equals(COLUMN_0_NAME) || columnName.equalsIgnoreCase(COLUMN_1_NAME) || columnName.equals(COLUMN_2_NAME) || columnName.equals(COLUMN_3_NAME))
          {
            price = (Double)delayQueue.getDelayPrice(row,false);
            if (price == null)
              price = (Double)dataSource.getRowData(row).getFieldValue(3);
          }
          else
          {
            price = (Double)delayQueue.getDelayPrice(row,true);
            if (price == null)
              price = (Double)dataSource.getRowData(row).getFieldValue(6);
          }
          if (price != null) {
            pressedPrice = price;
            modifingOrder = getOrderOnBook(price);
            ordersMap = getOrdersOnBook(price);
            if (modifingOrder != null) {
              if (application.getUserSetup().isModMultipla())
                setCursor(application.getMultiModifyCursor());
              else 
                setCursor(application.getModifyCursor());
            }
          }
          else {
            pressedPrice = null;
            modifingOrder = null;
          }
        }
        else
        {
          pressedPrice = null;
          modifingOrder = null;
        }
      }
 
    }

    public void mouseReleased(MouseEvent mouseevent)
    {
      setCursor(Cursor.getDefaultCursor());
      
      Table t = null;
      if (mouseevent.getSource() instanceof Table)
        t = (Table)mouseevent.getSource();

      // The release that ends a drag counts 0 clicks on some platforms (X11), 1 on others.
      if (stockInstrumentId != null && t != null && bookFcInfo.getUseMouseTrading() && mouseevent.getClickCount() <= 1)
      {
        int viewCol = t.columnAtPoint(mouseevent.getPoint());
        int col = t.convertColumnIndexToModel(viewCol);
        int row = t.rowAtPoint(mouseevent.getPoint());
        String columnName = null;
        if (col >= 0) columnName = tBookFcTableFormat.getColumn(col).getColumnName();
        TableDataI dataSource = ((TableDataSource)t.getModel()).getDataSource();
        if (row >= 0 && columnName != null && (columnName.equals(COLUMN_3_NAME) ||
                                               columnName.equals(COLUMN_4_NAME))) {
          Double price = null;
          OrderEntryVerify verifyOrder = null;
          if(columnName.equals(COLUMN_3_NAME)) {
              price = (Double)delayQueue.getDelayPrice(row,false);
              if (price == null)
                price = (Double)dataSource.getRowData(row).getFieldValue(3);
          }
          else {
              price = (Double)delayQueue.getDelayPrice(row,true);
              if (price == null)
                price = (Double)dataSource.getRowData(row).getFieldValue(6);
          }
          if (price == null)
          {
            modifingOrder = null;
            pressedPrice = null;
          }
          else
          {
            if (pressedPrice != null && !pressedPrice.equals(price) )
            {
              if(SwingUtilities.isLeftMouseButton(mouseevent))
              {
                // With multiple modify on, every own order at the pressed price moves to the
                // release price; otherwise only the last one does.
                if (application.getUserSetup().isModMultipla())
                { 		 
                    DataI [] tempOrds = ordersMap;
                    ordersMap = null;
                    modifingOrder = null;
                    pressedPrice = null;
                    if (tempOrds != null)
                      for (int i = 0; i < tempOrds.length; i++)
                        modifyOrder(tempOrds[i],price,null);
                }
                else if (modifingOrder != null){
                  DataI tempOrd = modifingOrder;
                  modifingOrder = null;
                  pressedPrice = null;
                  ordersMap = null;
                  modifyOrder(tempOrd,price,null);
                }
                FCOrderEntryWindow.this.requestFocus();
              }
              
            }
            else
            {
              modifingOrder = null;
              pressedPrice = null;
 	       
              // A click counts only within three pixels of the press point. Clicking the bid price
              // sells ("V"), the ask price buys ("C").
              if (lastPressedPoint != null && isNear(lastPressedPoint,mouseevent.getPoint())) {
                Number qta = null;
                String sign = columnName.equals(COLUMN_3_NAME) ? "V" : "C";
                String trigParam = null;
                Number tPrice = null;
                if (SwingUtilities.isRightMouseButton(mouseevent))
                {
                  if (bookFcInfo.getMouseType().equals("MOUSE_DELETE_ORD"))
                    deleteOrdersOnPrice(price);

                  else if (bookFcInfo.getMouseType().equals("MOUSE_ORD_COND"))
                  {
                    // qta
                    qta = getQuantity();
                    // tipo trigger
                    if (sMKfound || sMK0found || sMK1found) {
                      if (sMKfound) {
                        trigParam = "SMK";
                      }
                      else if (sMK0found && sign.equals("C")) {
                        trigParam = "SMK0";
                      }
                      else if (sMK1found && sign.equals("V")) {
                        trigParam = "SMK1";
                      }

                    }
                    else
                    {
                      if(sign.equals("C"))
                        trigParam = "TRD0";
                      else
                        trigParam = "TRD1";
                    }

                    // tick 
                    if (price > 0 && tickCombo != null && tickCombo.isShowing())
                    {
                      tPrice = price;
                      BigDecimal tick0 = (BigDecimal)anag.getFieldValue(9);
                      int tickCount = ticksVal[tickCombo.getSelectedIndex()];
                      int count = Math.abs(tickCount);
                      BigDecimal tick = tick0;
                      BigDecimal result = DynamicTickDecoder.numberToBigDecimal(price);
                      // Each step uses the dynamic tick at the price reached. Example: 10.00 with
                      // offset +2 and tick 0.01 gives 10.02; offset -2 gives 9.98.
                      for(int i=0;i<count;i++) {
                        if (tickCount>0) {
                          tick = dynamicTickDecoder.findDinamicTick(new Double(result.doubleValue()+(tick == null ? tick0.doubleValue() : tick.doubleValue())));
                          result = result.add(tick == null ? tick0 :tick);
                        }
                        else {
                          tick = dynamicTickDecoder.findDinamicTick(result);
                          result = result.subtract(tick == null ? tick0 : tick);
                        }
                      }
                      price = result.doubleValue();
                    }
                    else if (tickCombo == null || (tickCombo != null && !tickCombo.isShowing())) {
                      application.showMessageDialog(application.getResourceString("ORD_COND_FCBOOK_WARNING"),application.getResourceString("WARNING_LABEL"));
                      price = null;
                    }
                    else
                      price = null;
                  }
                  else {
                     // Close-position right click uses the position in field 31. A short of -300
                     // buys 300 only on the ask column; a long of 500 sells on the bid column and
                     // nothing on the ask.
                     qta = (Number)tStockPFDataSource.getDataSource().getRowDataField(0,31); // quantita su pfEsecuzioni
                     if (qta != null && qta.longValue() < 0) {
                        if(columnName.equals(COLUMN_3_NAME)) qta = null;
                        else qta = new Long(Math.abs(qta.longValue()));
                     }
                     else
                         if (columnName.equals(COLUMN_4_NAME) && qta != null && qta.longValue() > 0) qta = null;
                  }
                }
                else { // not the right button
                  qta = getQuantity();
                }

                // The order needs a nonzero quantity and price and must pass checkWarning. ECO and
                // MTL parameters send price 0, and the trigger price is used only with a trigger
                // parameter.
                if (qta != null && qta.longValue()!=0 && price != null && price.doubleValue() != 0) {
                  if (checkWarning(price.doubleValue(),qta.doubleValue())) {
                    double trigPrice;
                    if (trigParam != null && tPrice != null && tPrice.doubleValue()!=0) {
                        trigPrice = tPrice.doubleValue();
                    } 
                    else {
                        trigPrice = 0;
                    }
                    String priceParam = null;
                    if  (priceCombo != null && priceCombo.isShowing()) {
                      priceParam = stockTrading.getPriceParameters()[priceCombo.
                                                                     getSelectedIndex()];
                    } else { //ldp
                      priceParam = "LDP";
                    }
                    verifyOrder = new OrderEntryVerify(stockInstrumentId,
                                                       sign, qta.longValue(),
                                                       !(priceParam.equals("MTL")
                                                         || priceParam.equals("ECO"))
                                                       ? price.doubleValue() :
                                                       0.0, null, null,
                                                       priceParam,
                                                       "VSC", null,
                                                       0L,
                                                       trigPrice, trigParam, getAccount(),"FCOE");
                    application.getOrderEntryManager().trade(verifyOrder,
                    FCOrderEntryWindow.this, anag, null,Long.valueOf(System.currentTimeMillis()));
                  }
                }
                FCOrderEntryWindow.this.requestFocus();
              }
            }
          }
        }
        else if (SwingUtilities.isLeftMouseButton(mouseevent) && (row < 0 || col < 0))
        {
          // Dropping a pressed own order outside the rows deletes it, after confirmation when the
          // setup asks.
          if (pressedPrice != null && modifingOrder != null) {
            boolean result = true;
            if (application.getUserSetup().getShowCancelMsg())
            {
              Number ordersNum = (Number)modifingOrder.getFieldValue(1);
              String text = application.getResourceStringParameter("DELETE_ORDER1_WARNING",ordersNum);
              result = application.showCancelOrderDialog(text,application.getResourceString("UPPER_DELETE_ORDER"),null);
            }
            if (result){
              application.getOrderEntryManager().deleteOrder((Number)modifingOrder.getFieldValue(0));
              pressedPrice = null;
              modifingOrder = null;
              FCOrderEntryWindow.this.setCursor(Cursor.getDefaultCursor());
              FCOrderEntryWindow.this.requestFocus();
            }
          }
        }
        else
        {
          pressedPrice = null;
          modifingOrder = null;
          FCOrderEntryWindow.this.setCursor(Cursor.getDefaultCursor());
        }
      }
      
      // A click near the press point also goes to mouseClicked2, which acts only on the columns
      // not handled above.
      if (lastPressedPoint != null && isNear(lastPressedPoint,mouseevent.getPoint())) mouseClicked2(mouseevent);
      
      lastPressedPoint = null;
      
    }
		
		/**
		 * True when both points are within 3 pixels on each axis.
		 */
		protected boolean isNear(Point p1, Point p2){
			if (p1 == null || p2 == null){
				return false;
			} else if (p1.equals(p2)){
				return true;
			} else {
				int xDif = Math.abs(p1.x-p2.x);
				int yDif = Math.abs(p1.y-p2.y);
				return (xDif <= 3 && yDif <= 3);
			}
		}		

		/**
		 * Click handling for the other book columns. With mouse trading on, the buy and sell
		 * columns place an order at that row's price, and the quantity columns place one a tick
		 * inside the spread; right clicks delete or close the position. With mouse trading off, a
		 * click on a price only copies it into the price field and fills the quantity.
		 */
		public void mouseClicked2(MouseEvent mouseevent) {

			Table t = null;
			if(mouseevent.getSource() instanceof Table){
				t = (Table)mouseevent.getSource();
			}
			if(stockInstrumentId != null && t != null && bookFcInfo.getUseMouseTrading() && mouseevent.getClickCount() == 1){
				modifingOrder = null;
				pressedPrice = null;
				
				int viewCol = t.columnAtPoint(mouseevent.getPoint());
				int col = t.convertColumnIndexToModel(viewCol);
				int row = t.rowAtPoint(mouseevent.getPoint());
				String columnName = tBookFcTableFormat.getColumn(col).getColumnName();
				TableDataI dataSource = ((TableDataSource) t.getModel()).getDataSource();
	
				BigDecimal price  = null;
				OrderEntryVerify orderEntryVerify = null;

				
				if(row >= 0 && col >= 0 && 
					(columnName.equals(COLUMN_1_NAME) ||
					 columnName.equals(COLUMN_6_NAME)) ){

					if (columnName.equals(COLUMN_1_NAME)) {
						price = DynamicTickDecoder.numberToBigDecimal(
								(Double)delayQueue.getDelayPrice(row, false));
						
						if (price==null) {
							price = DynamicTickDecoder.numberToBigDecimal(
									(Double)dataSource.getRowData(row).getFieldValue(3));
						}
					} else {
						price = DynamicTickDecoder.numberToBigDecimal(
								(Double)delayQueue.getDelayPrice(row, true));
						if (price==null) {
							price = DynamicTickDecoder.numberToBigDecimal(
									(Double)dataSource.getRowData(row).getFieldValue(6));
						}
					}
					
					Number qta = null;
					
					if (SwingUtilities.isRightMouseButton(mouseevent)){
						if(bookFcInfo.getMouseType().equals("MOUSE_DELETE_ORD")){
							deleteOrdersOnPrice(new Double(price.doubleValue()));
						}
						else if (bookFcInfo.getMouseType().equals("MOUSE_CLOSE_POS")){
							qta = (Number)tStockPFDataSource.getDataSource().getRowDataField(0, 31);
							if(qta != null && qta.longValue() < 0) {
								if (columnName.equals(COLUMN_6_NAME)) {
									qta = null;
								}
								else {
									qta = new Long(Math.abs(qta.longValue()));
								}
							}
							else if (columnName.equals(COLUMN_1_NAME) && qta != null && qta.longValue() > 0){
								qta = null;
							}
						}
					}
					else {
						qta = getQuantity();
					}
					
					if(price == null || price.doubleValue() == 0 || qta == null || qta.longValue() == 0 || !checkWarning(price.doubleValue(), qta.doubleValue())){
						orderEntryVerify = null;
					} else {
						orderEntryVerify = new OrderEntryVerify(stockInstrumentId,
																columnName.equals(COLUMN_6_NAME) ? "V" : "C", 
																qta.longValue(), price.doubleValue(),
																null, null,
																"LDP",
																"VSC",	
																null,
																0L,
																0d,
																null,
																getAccount(),
																"FCOE");
					}
				}
				else if(row >= 0 && col >= 0 && 
						(columnName.equals(COLUMN_2_NAME) ||
						columnName.equals(COLUMN_5_NAME))  ){
					
					// The tick is the dynamic tick at the last price, else the static tick from
					// master field 9.
					BigDecimal tick = 
						(BigDecimal) anag.getFieldValue(9);
					
					BigDecimal tick1 = dynamicTickDecoder.findDinamicTick(getLastPrice());
					if (tick1!=null) {
						tick=tick1;
					}
					
					if (tick!=null) {
						
						if (columnName.equals(COLUMN_2_NAME)) {
							BigDecimal price0 = DynamicTickDecoder.numberToBigDecimal(
									(Double)delayQueue.getDelayPrice(row, false));
							
							if (price0==null) {
								price0 = DynamicTickDecoder.numberToBigDecimal(
										(Double)dataSource.getRowData(row).getFieldValue(3));
							}
							
							price=price0;
													
							// Bid quantity column: buy one tick above the bid. On the first row it
							// is refused unless it stays at least one tick below the ask: bid
							// 10.00 and ask 10.02 with tick 0.01 gives 10.01, and 10.01-10.02 =
							// -0.01 is refused.
							price0 = price0!=null && price0.doubleValue()!=0d ? 
										price0.add(tick) : null;
							
							tick1 = dynamicTickDecoder.findDinamicTick(price0);
							price = price==null ? null : price.add(tick1==null ? tick :tick1);
							
							BigDecimal price2=null;
							if (price!=null && row==0) {
								tick = (tick1==null ? tick : tick1);
								price2 = DynamicTickDecoder.numberToBigDecimal(
										(Double)dataSource.getRowData(0).getFieldValue(6));
							}
							
							if (price==null || 
								row==0 && price2==null || 
								row==0 && price2.doubleValue()!=0d && 
								price.subtract(price2).doubleValue() >= 
									tick.multiply(new BigDecimal(-1)).doubleValue() ) {
								price=null;
							}							
							
						}
						else if (columnName.equals(COLUMN_5_NAME) ) {
						
							price = DynamicTickDecoder.numberToBigDecimal(
									(Double)delayQueue.getDelayPrice(row, true));
							
							if (price==null) {
								price = DynamicTickDecoder.numberToBigDecimal(
										(Double)dataSource.getRowData(row).getFieldValue(6));

							}							
							
							// Ask quantity column: sell one tick below the ask. On the first row
							// it must stay more than one tick above the bid: ask 10.05 and bid
							// 10.00 give 10.04, which is accepted.
							if (price!=null) {
								tick1 = dynamicTickDecoder.findDinamicTick(price);
								price = tick1==null ? 
									price.subtract(tick) 
									: price.subtract(tick1);
								
								tick = (tick1==null ? tick : tick1);
							}
							
							BigDecimal price2=null;
							if (price!=null && row==0) {
								price2 = DynamicTickDecoder.numberToBigDecimal(
								(Double)dataSource.getRowData(0).getFieldValue(3));
								
							}
							
							if (price==null || 
									row==0 && price2==null || 
									row==0 && price2.doubleValue()!=0d &&
									price.subtract(price2).doubleValue() <= 	tick.doubleValue()
									) {
								price=null;
							}
						}

						
					}

					
					// Deletion uses the displayed price, not the tick-shifted one.
					Double priceDel = null;
					if (columnName.equals(COLUMN_2_NAME)) {
						priceDel = (Double)delayQueue.getDelayPrice(row, false);
						
						if (priceDel==null) {
							priceDel = (Double)dataSource.getRowData(row).getFieldValue(3);
						}
					}
					else {
						priceDel = (Double)delayQueue.getDelayPrice(row, true);
						
						if (priceDel==null) {
							priceDel = (Double)dataSource.getRowData(row).getFieldValue(6);
						}
					}

					Number qta = null;
					
					if (SwingUtilities.isRightMouseButton(mouseevent)){
						if(bookFcInfo.getMouseType().equals("MOUSE_DELETE_ORD")){
							deleteOrdersOnPrice(priceDel);
						}
						else if (bookFcInfo.getMouseType().equals("MOUSE_CLOSE_POS")){
							
							qta = (Number)tStockPFDataSource.getDataSource().getRowDataField(0, 31);
							if(qta != null && qta.longValue() < 0) {
								if (columnName.equals(COLUMN_5_NAME)) {
									qta = null;
								}
								else {
									qta = new Long(Math.abs(qta.longValue()));
								}
							}
							else if (columnName.equals(COLUMN_2_NAME) && qta != null && qta.longValue() > 0){
								qta = null;
							}							
						}
					}
					else {
						qta = getQuantity();
					}
					
					if(price == null || price.doubleValue() == 0 || qta == null || qta.longValue() == 0 || !checkWarning(price.doubleValue(), qta.doubleValue())){
						orderEntryVerify = null;
					} else {
						orderEntryVerify = new OrderEntryVerify(stockInstrumentId,
																columnName.equals(COLUMN_5_NAME) ? "V" : "C", 
																qta.longValue(), price.doubleValue(),
																null, null,
																"LDP",
																"VSC",	
																null,
																0L,
																0d,
																null,
																getAccount(),
																"FCOE");
					}	
				}	
			
				if(orderEntryVerify != null){
					
					FCOrderEntryWindow.this.application.getOrderEntryManager().trade(orderEntryVerify, FCOrderEntryWindow.this, anag, null, Long.valueOf(System.currentTimeMillis()));
					FCOrderEntryWindow.this.requestFocus();
				}
			}
			else if(stockInstrumentId != null && t != null && !bookFcInfo.getUseMouseTrading() && mouseevent.getClickCount() == 1){
				modifingOrder = null;
				pressedPrice = null;
				
				int viewCol = t.columnAtPoint(mouseevent.getPoint());
				int col = t.convertColumnIndexToModel(viewCol);
				int row = t.rowAtPoint(mouseevent.getPoint());
				String columnName = tBookFcTableFormat.getColumn(col).getColumnName();
				TableDataI dataSource = ((TableDataSource) t.getModel()).getDataSource();
				Double price = null;
				if(row >= 0 && col >= 0 && 
					(columnName.equals(COLUMN_3_NAME) ||
					 columnName.equals(COLUMN_4_NAME)) ){
					
					if (columnName.equals(COLUMN_3_NAME)) {
						price = (Double)delayQueue.getDelayPrice(row, false);

						if (price==null) {
							price = (Double)dataSource.getRowData(row).getFieldValue(3);
						}
					} else {
						price = (Double)delayQueue.getDelayPrice(row, true);
						if (price==null) {
							price = (Double)dataSource.getRowData(row).getFieldValue(6);
						}
					}
					
					if (price != null){
						if(priceField != null && priceField.isVisible() ){
							priceField.setNumber(price);
							updateQuantityField(price);
						}
					}
				}
					
			}
		}
  }
	
	/**
	 * Deletes an own order from the order line: press picks the first order beyond the shown
	 * levels on the clicked side, the same search OrderLineRender does but without the sign test;
	 * releasing the drag outside the line's single row deletes it.
	 */
	public class DeletingMouseListener extends MouseAdapter {
		
		DataI deletingOrder = null;
		
		public void mouseReleased(MouseEvent mouseevent){
			Table t = null;
			if(mouseevent.getSource() instanceof Table){
				t = (Table)mouseevent.getSource();
			}
			// a drag's release counts 0 clicks on X11
			if(stockInstrumentId != null && t != null && SwingUtilities.isLeftMouseButton(mouseevent) && mouseevent.getClickCount() <= 1){
				
				int viewCol = t.columnAtPoint(mouseevent.getPoint());
				@SuppressWarnings("unused")
				int col = t.convertColumnIndexToModel(viewCol);
				int row = t.rowAtPoint(mouseevent.getPoint());
				// row < 0 means the release landed outside the one-row table, which is how the
				// drag-out gesture is recognised.
				if(row < 0 && t != null && SwingUtilities.isLeftMouseButton(mouseevent) && mouseevent.getClickCount() <= 1){
					if (deletingOrder != null){
						boolean result = true;
						// The confirmation dialog is shown only when the user setup asks for it.
						// The message names the order number (field 1), the delete call takes the
						// order id (field 0).
						if(FCOrderEntryWindow.this.application.getUserSetup().getShowCancelMsg()) {
							Number ordersNum = (Number)deletingOrder.getFieldValue(1);
							String text = FCOrderEntryWindow.this.application.getResourceStringParameter("DELETE_ORDER1_WARNING", ordersNum);
							
							result = FCOrderEntryWindow.this.application.showCancelOrderDialog(text, FCOrderEntryWindow.this.application.getResourceString("UPPER_DELETE_ORDER"), null);
						}
						if(result){
							FCOrderEntryWindow.this.application.getOrderEntryManager().deleteOrder((Number)deletingOrder.getFieldValue(0));
							FCOrderEntryWindow.this.requestFocus();
						}
					}
				} else {
					// A release inside the row cancels the pending delete.
					deletingOrder = null;
				}
			}
		}
		
		public void mousePressed(MouseEvent mouseevent){
			
			Table t = null;
			if(mouseevent.getSource() instanceof Table){
				t = (Table)mouseevent.getSource();
			}
			if(stockInstrumentId != null && t != null && SwingUtilities.isLeftMouseButton(mouseevent) && mouseevent.getClickCount() == 1){
				int viewCol = t.columnAtPoint(mouseevent.getPoint());
				int col = t.convertColumnIndexToModel(viewCol);
				int row = t.rowAtPoint(mouseevent.getPoint());
				String columnName = tBookFcTableFormat.getColumn(col).getColumnName();
				DataI order = null;
				if(row >= 0 && col >= 0){
					if(columnName.equals(COLUMN_0_NAME) || columnName.equals(COLUMN_1_NAME) || 
							columnName.equals(COLUMN_2_NAME) || columnName.equals(COLUMN_3_NAME)){
						Object key = tBookDataSource.getDataSource().getRowDataField(4, 3);//order on book
						
						if(key != null && ((Number)key).doubleValue() != 0){
							SortedMap map = priceToMktOrder.headMap(key);
							if (!map.isEmpty()){
								for(Iterator i = map.keySet().iterator(); i.hasNext() && order == null;){
									Object o = i.next();
									order = getOrderOnBook(o);
								}
							}
						}
					}
					else {
						Number keyTemp = (Number)tBookDataSource.getDataSource().getRowDataField(4, 6);//order on book

						if(keyTemp != null && keyTemp.doubleValue() != 0){
							
							if ( anag!=null) {
								BigDecimal tick = DynamicTickDecoder.numberToBigDecimal(
										(Number)anag.getFieldValue(9));
								if (tick!=null) {
									keyTemp = DynamicTickDecoder.sum(keyTemp, tick);
								}
							}
							
							SortedMap map = priceToMktOrder.tailMap(new Double(keyTemp.doubleValue()));
							if (!map.isEmpty()){
								for(Iterator i = map.keySet().iterator(); i.hasNext() && order == null;){
									Object o = i.next();
									order = getOrderOnBook(o);
								}
							}
						}						
					}
					deletingOrder = order;
				} 			
			}
		}
	}	
	
	/* keeps the last two prices of each book level, so that a click made right after
	   an update still reads the price that was shown before it */
	public class DelayQueue {
		
		/**
		 * For each level and side, slot 0 holds the latest {timestamp, price} and slot 1 the one
		 * before; only the first two cells of each inner array are used. Rows are limited to 20.
		 */
		int maxLevelsNum = 20;
		
	    public Object[][] queueAsk0 = new Object[maxLevelsNum][maxLevelsNum];
	    public Object[][] queueAsk1 = new Object[maxLevelsNum][maxLevelsNum];	
	    
	    public Object[][] queueBid0 = new Object[maxLevelsNum][maxLevelsNum];
	    public Object[][] queueBid1 = new Object[maxLevelsNum][maxLevelsNum];	    

	    public long delay = 400l;
	    
	    public void update(TableDataI data) {
	    	long timestamp = System.currentTimeMillis();
	    	
	        Object dAsk0 = null; 
	        Object dBid0 = null;

	    	for (int i=0; data!=null && i < data.getRowCount(); i++) {
	    		dAsk0 = null; 
	    		dBid0 = null;

	    		dAsk0 = data.getRowDataField(i, 6);
	    		dBid0 = data.getRowDataField(i, 3);
	    	
	    		// Only levels with a new price shift their history, so an unchanged side keeps its
	    		// previous values.
	    		if (dAsk0 != null) {
	    			
	    			queueAsk1[i][0] = queueAsk0[i][0];	
	    	        queueAsk1[i][1] = queueAsk0[i][1];	
	    	        
	    			queueAsk0[i][0] = new Long(timestamp);
	    			queueAsk0[i][1] = dAsk0;
	    		}
	    		
	    		if (dBid0 != null) {
	    			
	    			queueBid1[i][0] = queueBid0[i][0];
	    			queueBid1[i][1] = queueBid0[i][1];
	    	        
	    			queueBid0[i][0] = new Long(timestamp);
	    			queueBid0[i][1] = dBid0;
	    		}
	    	}
	    }
	    
	    /**
	     * Returns the previous price if the latest change is less than 400 ms old, else the latest
	     * one. Example: ask changes from 10.05 to 10.06; a click 150 ms later reads 10.05, one 500
	     * ms later reads 10.06.
	     */
	    public Object getDelayPrice(int row, boolean isAsk) {
	    	Object price = null;
	    	
	    	long nowTime = System.currentTimeMillis();
	    	
	    	Long lastTime = (Long)(isAsk ? queueAsk0[row][0] : queueBid0[row][0] );

	    	if (lastTime!=null && (nowTime - lastTime)<delay ) {
	    		price = (isAsk ? queueAsk1[row][1] : queueBid1[row][1] );
	    	}
	    	else {
	    		price = (isAsk ? queueAsk0[row][1] : queueBid0[row][1] );
	    	}
	    	return price;
	    }
	}

  /**
   * I will save the Book FC configuration with a new name
   */
  public class SaveAsTemplateAction extends ActionTemplate {

    /**
     * Asks for a name, refuses empty or existing names, clones the current template under the new
     * name, registers it, switches this window to it and writes the templates.
     */
    public SaveAsTemplateAction(String name) {
      super(name, FCOrderEntryWindow.this.application);
    }

    public void actionPerformed(ActionEvent event) {
      BookFcNameDialog dialog = new BookFcNameDialog(application, application.externalFrame);
      dialog.show();
      boolean go = dialog.getResult();
      if (go) {
        String name = dialog.getText();
        if (name != null && name.trim().length() != 0) {
          if (application.getBookFcTemplates().getTemplate(name) != null) {
            application.showMessageDialog(
                application.getResourceStringParameter("IWFCBOOK_WARNING", "template"),
                application.getResourceString("WARNING_LABEL"));
          } else {
            // copy the current configuration
            BookFcInfo newBookFc = (BookFcInfo) bookFcInfo.clone();
            newBookFc.setTemplateName(name);

            // save configuration as new template
            application.getBookFcTemplates().addTemplate(newBookFc);

            // set as current the new template
            bookFcInfo = newBookFc;
            configureTemplate.setTemplateName(name);
            if (settingsMenu != null) settingsMenu.setText(configStr + " " + name);
            setTitle(application.getResourceString("FC_LABEL") + " - "
                + bookFcInfo.getTemplateName());
            // save configuration as new template
            application.writeBookFcTemplate(null);
          }
        } else {
          application.showMessageDialog(application.getResourceString("IWFC_NAME_WARNING"));
        }
      }
    }
  }

  protected JPanel createHotKeysToolbar() {
    return new HotKeyExternalPanel(application, this, 1);
  }

  /**
   * Toggles only when the wanted state differs from the current one.
   */
  public void hideShowHotKeysToolbar(boolean show, boolean showWarning) {
    if (show != isHotKeyToolbarOn) {
      hideShowHotKeysToolbar(showWarning);
    }
  }

  /**
   * Flips the hot-key toolbar in the South panel and resizes the window by its height. The panel
   * is created once, gets a drop target and the popup listener, and the toggle's label switches
   * between the show and hide labels.
   */
  public void hideShowHotKeysToolbar(boolean showWarning) {
    // nothing to show when there are no visible hot keys and the toolbar is hidden
    if (application.getHotKeysInfos().getVisibleCount() == 0 && !isHotKeyToolbarOn) {
      if (showWarning) {
        application.showMessageDialog(application.getResourceString("HOTKEY_MISSIMG_WARNING"));
      }
    } else {
      Dimension dim = getSize();
      if (isHotKeyToolbarOn) {
        showHotKeyToolbarAction.setName(showToolbarStr);
        int h = hotKeyPanel.getSize().height;
        south.remove(hotKeyPanel);
        this.setSize(dim.width, dim.height - h);
        this.revalidate();
      } else {
        showHotKeyToolbarAction.setName(hideToolbarStr);
        if (hotKeyPanel == null) {
          hotKeyPanel = createHotKeysToolbar();
          initDropTarget(hotKeyPanel);
        }
        south.add("South", hotKeyPanel);
        int h = hotKeyPanel.getPreferredSize().height;
        this.setSize(dim.width, dim.height + h);
        this.revalidate();
        if (popupListener != null) {
          hotKeyPanel.addMouseListener(popupListener);
        }
      }
      isHotKeyToolbarOn = !isHotKeyToolbarOn;
    }
  }

  public void reloadHotKeysToolbar() {
    // While shown, the panel is rebuilt in place, or hidden when no hot key is visible. While
    // hidden, an existing panel is only rebuilt for the next show.
    if (isHotKeyToolbarOn) {
      HotKeysInfos hotKeysInfos = application.getHotKeysInfos();
      if (hotKeysInfos.getVisibleCount() == 0) {
        hideShowHotKeysToolbar(true);
        hotKeyPanel = createHotKeysToolbar();
      } else {
        Dimension dim = getSize();
        south.remove(hotKeyPanel);
        hotKeyPanel = createHotKeysToolbar();
        south.add("South", hotKeyPanel);
        initDropTarget(hotKeyPanel);
        this.setSize(dim);
      }
    } else {
      if (hotKeyPanel != null) {
        hotKeyPanel = createHotKeysToolbar();
      }
    }
  }

  // ////////////////////////////////////
  // //////////HotKey interfaces////////
  // //////////////////////////////////
  public ActionListener getHotKeyActionListener(HotKey hk) {
    // The hot-key interface methods below read the stock row: field 21 ask, 18 bid, 31 position
    // quantity, 32 average price, plus market (4) and tick (9) from the master row.
    return new HotKeyActionListener(application, this, hk);
  }

  public Number getAskPrice() {
    return (Number) (tStockPFDataSource.getDataSource()).getRowDataField(0, 21);
  }

  public Number getBidPrice() {
    return (Number) (tStockPFDataSource.getDataSource()).getRowDataField(0, 18);
  }

  public Number getDefaultQtyFromAnag() {
    return (application.getUserSetup()
        .getDefultQuantityFromAnag(anag)).intValue();
  }

  public String getMarket() {
    return (String) anag.getFieldValue(4);
  }

  public Number getPFQuantity() {
    if ((tStockPFDataSource.getDataSource()).getRowDataField(0, 31) != null) {
      return (Number) (tStockPFDataSource.getDataSource()).getRowDataField(0, 31);
    } else {
      return new Integer(0);
    }
  }

  public Number getPmcPrice() {
    return (Number) (tStockPFDataSource.getDataSource()).getRowDataField(0, 32);
  }

  public String getStockInstrumentId() {
    return stockInstrumentId;
  }

  public Number getTick() {
    return (anag == null ? new Double(1)
        : (Number) anag.getFieldValue(9));
  }

  public DynamicTickDecoder getDynamicTickDecoder() {
    return dynamicTickDecoder;
  }

  public boolean isTradable() {
    return (stockInstrumentId != null && stockTrading != null);
  }

  /**
   * Filters ordersData by side. With toModify only ACM and PND qualify; otherwise ACM, ACS, PND
   * and REQ do, plus WAI when waitOrders is set.
   */
  public Vector getAllOrdersOnMarket(int sign, boolean waitOrders, boolean toModify) {
    Vector orders = new Vector();
    if (sign == HotKey.ALL_ORDERS) {
      for (int i = 0; ordersData != null && i < ordersData.getRowCount(); i++) {
        DataI data = ordersData.getRowData(i);
        String status = (String) data.getFieldValue(15);
        if (toModify) {
          if (status.equals("ACM") || status.equals("PND"))
            orders.add(data);
        } else if (status.equals("ACM") || status.equals("ACS")
            || status.equals("PND") || status.equals("REQ")
            || (status.equals("WAI") && waitOrders))
          orders.add(data);
      }
    } else if (sign == HotKey.SALE_ORDERS) {
      for (int i = 0; ordersData != null && i < ordersData.getRowCount(); i++) {
        DataI data = ordersData.getRowData(i);
        String orderSign = (String) data.getFieldValue(3);
        String status = (String) data.getFieldValue(15);
        if (orderSign.equals(HotKey.SELL_SIGN) && toModify) {
          if (status.equals("ACM") || status.equals("PND"))
            orders.add(data);
        } else if (orderSign.equals(HotKey.SELL_SIGN)
            && (status.equals("ACM") || status.equals("ACS")
                || status.equals("PND") || status.equals("REQ") || (status
                    .equals("WAI") && waitOrders)))
          orders.add(data);

      }
    } else if (sign == HotKey.PURCHASE_ORDERS) {
      for (int i = 0; ordersData != null && i < ordersData.getRowCount(); i++) {
        DataI data = ordersData.getRowData(i);
        String orderSign = (String) data.getFieldValue(3);
        String status = (String) data.getFieldValue(15);
        if (orderSign.equals(HotKey.BUY_SIGN) && toModify) {
          if (status.equals("ACM") || status.equals("PND"))
            orders.add(data);
        } else if (orderSign.equals(HotKey.BUY_SIGN)
            && (status.equals("ACM") || status.equals("ACS")
                || status.equals("PND")
                || status.equals("REQ") || (status.equals("WAI") && waitOrders)))
          orders.add(data);
      }
    }
    return orders;
  }

  /**
   * Without a condition it sends one order, refusing a trigger parameter with zero price. With a
   * condition it verifies dynamic orders; the first result becomes the parent of the rest, and the
   * group is inserted under an alias of symbol plus date. Codes 668014 and 668015 show a message;
   * other application errors are not shown, non-application exceptions go to the handler.
   */
  public void verifyAndInsertOrders(String xmlCondition, String sign, long qty, double prc,
      String qtyParam, String priceParam, double trigPrc, String trigParam,
      String tradeAccountParameter) {

    OrderEntryVerify oev = null;

    Long click_time =
        (Long) application.getPerfomanceManager().getServerTime();

    Long rt = application.getPerfomanceManager().getLastRoundTrip();

    try {
      if (!checkWarning(prc, qty))
        return;

      if (xmlCondition == null) {
        // a trigger parameter needs a trigger price
        if (trigParam != null && trigPrc == 0) {
          throw new ApplicationException(
              668014L, new Object[] {
                application.getResourceString("DC_triggerPrice")});
        }

        oev =
            new OrderEntryVerify(stockInstrumentId, sign, qty, prc, null, qtyParam, priceParam,
                "VSC", null, 0L, trigPrc, trigParam,
                tradeAccountParameter, "DEFLT");

        stockInfoData =
            application.getStockAnagManager().getStocksFromInstrumentIds(
                new String[] {stockInstrumentId});

        application.getOrderEntryManager().trade(oev, FCOrderEntryWindow.this,
            stockInfoData.getRowData(0), click_time, rt);
      } else {

        oev =
            new OrderEntryVerify(stockInstrumentId, sign, qty, prc, null, qtyParam, priceParam,
                "VSC", null, 0L, 0.0, null, tradeAccountParameter,
                stockInstrumentId, xmlCondition, null, null, null, "0", "DEFLT");

        DataI anag =
            application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);

        VerifyOrderResult[] results =
            application.getOrderEntryManager().verifyMultipleDynamicOrders(
                FCOrderEntryWindow.this, anag, new OrderEntryVerify[] {oev}, "0", false, click_time,
                rt);
        if (results != null) {
          Number fatherNum = results[0].getOrderId();
          Number[][] orderNums = new Number[results.length][2];

          orderNums[0][0] = fatherNum;

          // the following orders are children of the first one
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
      if (ex instanceof ApplicationException) {
        ApplicationException ae = (ApplicationException) ex;
        if (ae.getErrorCode() == 668014L) {
          application.showMessageDialog("Undefined: " + ae.getErrorParameters()[0]);
        } else if (ae.getErrorCode() == 668015L) {
          application.showMessageDialog("Malformat: " + ae.getErrorParameters()[0]);
        }
      } else {
        application.handleException(ex);
      }
    }
  }

  /**
   * Sends a sell and a buy of the same quantity on the same account together in one multiTrade
   * call, without price warnings.
   */
  public void verifyAndInsertTwoOrders(long qty, Double SellPrc, Double BuyPrc, String account) {
    OrderEntryVerify oevSell;
    OrderEntryVerify oevBuy;

    Long click_time =
        (Long) application.getPerfomanceManager().getServerTime();
    Long rt = application.getPerfomanceManager().getLastRoundTrip();

    oevSell =
        new OrderEntryVerify(getStockInstrumentId(), HotKey.SELL_SIGN, qty, SellPrc
            .doubleValue(), null, null, null, "VSC", null, 0L, 0.0, null,
            account, "DEFLT");

    oevBuy =
        new OrderEntryVerify(getStockInstrumentId(), HotKey.BUY_SIGN, qty, BuyPrc
            .doubleValue(), null, null, null, "VSC", null, 0L, 0.0, null,
            account, "DEFLT");

    application.getOrderEntryManager().multiTrade(new OrderEntryVerify[] {oevSell, oevBuy},
        FCOrderEntryWindow.this, new DataI[] {
            application.getStockAnagManager().getRowAnagFromInstrumentId(getStockInstrumentId()),
            application.getStockAnagManager().getRowAnagFromInstrumentId(getStockInstrumentId())},
        click_time, rt);
  }

  /**
   * Lets the number fields read this window's last, bid and ask prices, tick and tick decoder; the
   * shortcut characters and flags are fixed by createNumberField and createIntegerField.
   */
  public class NumberTransformer implements NumberTransformerI {
    private char charPrice;

    private char charBid;

    private char charAsk;

    private boolean priceShortcut;

    private boolean bidShortcut;

    private boolean askShortcut;

    private boolean isKMShortcutOn;

    public NumberTransformer(char priceChar, char bidChar, char askChar, boolean priceShortcut,
        boolean bidShortcut, boolean askShortcut, boolean isKMShortcutOn) {
      charPrice = priceChar;
      charBid = bidChar;
      charAsk = askChar;
      this.priceShortcut = priceShortcut;
      this.bidShortcut = bidShortcut;
      this.askShortcut = askShortcut;
      this.isKMShortcutOn = isKMShortcutOn;
    }

    public Number getPrice() {
      return getLastPrice();
    }

    public Number getBid() {
      return getBidPrice();
    }

    public Number getAsk() {
      return getAskPrice();
    }

    public Number getTick() {
      if (anag != null)
        return (Number) anag.getFieldValue(9);
      return null;
    }

    public DynamicTickDecoder getDynamicTickDecoder() {
      return dynamicTickDecoder;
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

  /**
   * Opens the book column chooser with the current book format, keyed by the template name like
   * the other configuration windows.
   */
  public class ConfOeBookAction extends ActionTemplate {
    public ConfOeBookAction(String actionName, Application app) {
      super(actionName, app);
    }

    public void actionPerformed(ActionEvent event) {
      DetachSingleInternalWindowAction action =
          new DetachSingleInternalWindowAction("OeBook", application,
              FcOeBookColumnsChooserWindow.class, new Class[] {
                  Application.class, String.class, String.class,
                  TableFormat.class, String.class, BookFcInfo.class},
              "IwFcBook" + bookFcInfo.getTemplateName());
      action.setConstructorParameters(new Object[] {application, "IwFcBook",
          "IwFcBook" + bookFcInfo.getTemplateName(), tBookFcTableFormat,
          bookFcInfo.getTemplateName(), bookFcInfo});
      action.setPoint(new Point(0, 0));
      action.actionPerformed(event);

    }
  }
    
    /**
     * Same chooser setup as ConfOeBookAction but with the stock table format.
     */
    public class ConfColumnsAction extends ActionTemplate
    {
        public ConfColumnsAction(String actionKey, Application app) {
            super(actionKey,app);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            DetachSingleInternalWindowAction action = null;
            action = new DetachSingleInternalWindowAction("Columns", application,FcOeColumnsChooserWindow.class,new Class[] {Application.class,String.class,String.class,TableFormat.class,String.class,BookFcInfo.class}, "IwFcBook"+bookFcInfo.getTemplateName());
                    action.setConstructorParameters(new Object[] { application,"IwFcBook","IwFcBook"+bookFcInfo.getTemplateName(),tStockPFTableFormat,bookFcInfo.getTemplateName(),bookFcInfo});
                action.setPoint(new Point(0,0));
                    
            action.actionPerformed(e);
        }
    }
    
    @Override
    public void reloadLayout()
    {
        // Re-reads the background and grid colours and reapplies them to borders, grids, the
        // gradient bar, the contract panel and the heavy strip, then validates the window.
        super.reloadLayout();
        
        bgColor = application.getBackgroundColor();
        gridColor = application.getGridBookColor();
        
        ctrHeaderMiddleBGColor = tableGraphicsCtr.getMiddleHBG();
        
        tStockPF.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0,bgColor,ctrHeaderMiddleBGColor));

        if (isBookHederVisible) 
            tStockPF.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, bgColor)); 
        else 
             tStockPF.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, bgColor)); 

        this.bookContainer.setBackground(bgColor);

        this.tBook.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, bgColor)); 

        this.tBook.setGridColor(gridColor);
        this.tStockPF.setGridColor(gridColor);
        
        ((GraphicUtil.GradientPanel)toolbar).setColor1(bgColor);
        ((GraphicUtil.GradientPanel)toolbar).setColor2(GraphicUtil.getLightColor(bgColor, 90)); 

        if (contractPanel!=null)
        { 
            contractPanel.reloadLayout();
        }
        
        if (quantityHeavyComponent!=null)
        { 
            quantityHeavyComponent.setBackground(tBook.getBackground());
            quantityHeavyComponent.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, bgColor)); 
            quantityHeavyComponent.setCentralGray(bgColor);
        }
        
        if (bookPanel!=null)
        { 
            bookPanel.setBackground(bgColor);  
        }
        
        this.invalidate();
        this.validate(); 
    }
    
    /**
     * No background is set for any price.
     */
    @Override
    public Object[] getPriceBackground(Object obj) { return null;}
    
    @Override
    public Number getMinPrice() {
        
        // Null unless the template shows min and max.
        if (!showMaxMin) return null;
        
        Number px = null;
        
        TableDataI db = tStockPFDataSource.getDataSource();
                
        if (db!=null) 
        {
            // field 12 of the first row holds the minimum price
            px = (Number)db.getRowDataField(0,12);
        }

        return px;
    }
    
    @Override
    public Number getMaxPrice() {
        
        // Null unless the template shows min and max.
        if (!showMaxMin) return null;
        
        Number px = null;
        
        TableDataI db = tStockPFDataSource.getDataSource();
                
        if (db!=null) 
        {
            // field 13 of the first row holds the maximum price
            px = (Number)db.getRowDataField(0,13);
        }
        return px;
    }
    
    /**
     * True when master field 36 is "1" and the price equals the market-maker bid in field 41 of
     * the stock row; a zero or missing value never matches.
     */
    @Override
    public Boolean getBidPriceBorder(Object obj, int row) {
        // field 36: market maker presence flag
        String flagMM = (String)anag.getFieldValue(36);
        if (flagMM!=null && flagMM.equals("1")) {
           if (obj!=null && (obj instanceof Number)) {
               Number mmbidPrice = (Number)tStockPFDataSource.getDataSource().getRowDataField(0,41);
               if (mmbidPrice!=null && mmbidPrice.doubleValue()>0 && mmbidPrice.doubleValue()==(((Number)obj).doubleValue()))
                  return true;
           }
        }
        return false;
       
    }
        
    /**
     * Same test against the market-maker ask in field 43.
     */
    @Override
    public Boolean getAskPriceBorder(Object obj, int row) {
        // field 36: market maker presence flag
        String flagMM = (String)anag.getFieldValue(36);
        if (flagMM!=null && flagMM.equals("1"))
        {
           if (obj!=null && (obj instanceof Number))
           {
               Number mmaskPrice = (Number)tStockPFDataSource.getDataSource().getRowDataField(0,43);
               if (mmaskPrice!=null  && mmaskPrice.doubleValue()>0 && mmaskPrice.doubleValue()==(((Number)obj).doubleValue()))
                  return true;
           }
        }
        return false;
    }
}
