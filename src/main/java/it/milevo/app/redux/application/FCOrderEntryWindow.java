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

/**
 * Internal window with an order book, an optional stock panel, an optional contract panel and an
 * order-entry bar. Its layout and look come from a BookFcInfo template. In preview mode it does
 * not subscribe to an instrument, accept drops or show a popup menu.
 */
public class FCOrderEntryWindow extends InternalWindowDropTarget implements OrderEntry, HotKeyI {

	/**
	 * Flips the template's mouse-trading flag. The popup menu reads this flag each time it opens
	 * to pick its label.
	 */
	public class MouseTradingAction extends ActionTemplate
	{
		public MouseTradingAction(String name)
		{
			super(name, application);
		}
		
		public void actionPerformed(ActionEvent arg0) 
		{ 
			bookFcInfo.setUseMouseTrading(!bookFcInfo.getUseMouseTrading());
		}

	}

	/**
	 * Copies the current window size and both table formats into the template before writing it.
	 * The saved template therefore matches what is on screen.
	 */
	public class SaveTemplateAction extends ActionTemplate
	{

		public SaveTemplateAction(String name)
		{
			super(name, application);
		}

		@Override
		public void actionPerformed(ActionEvent arg0) 
		{
			bookFcInfo.setTemplateDimension(getSize());
			bookFcInfo.setBookFcClientTableFormat(getBookFcClientTableFormat());
			bookFcInfo.setContractFcClientTableFormat(getContractFcClientTableFormat());
			application.writeBookFcTemplate(null);
		}
	}

	/**
	 * Always asks for the hot-key toolbar with true, whatever its current state.
	 */
	public class ShowToolbarAction extends ActionTemplate
	{

		public ShowToolbarAction(String name)
		{
			super(name, null);
		}

		@Override
		public void actionPerformed(ActionEvent e) 
		{
			hideShowHotKeysToolbar(true);
		}
	}
	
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
			DetachSingleInternalWindowAction a = new DetachSingleInternalWindowAction("Options", application, FcBookOptionsWindow.class,new Class[] {Application.class, String.class, BookFcInfo.class}, "IwFcBook"+bookFcInfo.getTemplateName());
			a.setConstructorParameters(new Object[]{application, bookFcInfo.getTemplateName(), bookFcInfo});
			a.setPoint(new Point(0,0));
			a.actionPerformed(param1);
		}
	}
	
	public class ConfOeBarAction extends ActionTemplate
	{
		public ConfOeBarAction(String actionName, Application appl)
		{
			super(actionName, appl);
		}
		
		public void actionPerformed( java.awt.event.ActionEvent param1)
		{
			// Same keying as the options window. Here the constructor takes two Strings, the fixed
			// "IwFcBook" prefix and then the template name.
			DetachSingleInternalWindowAction a = new DetachSingleInternalWindowAction("OeBar", application, FCBookOeBarChooserWindow.class,new Class[] {Application.class, String.class, String.class, OrderEntryBarInfo.class}, "IwFcBook"+bookFcInfo.getTemplateName());
			a.setConstructorParameters(new Object[]{application, "IwFcBook", bookFcInfo.getTemplateName(), bookFcInfo});
			a.setPoint(new Point(0,0));
			a.actionPerformed(param1);
		}
	}
	
	protected String COLUMN_0_NAME = "bidNumber";
	protected String COLUMN_1_NAME = "buy";
	protected String COLUMN_2_NAME = "bidQuantity";
	protected String COLUMN_3_NAME ="bidPrice";
	protected String COLUMN_4_NAME = "askPrice";
	protected String COLUMN_5_NAME = "askQuantity";
	protected String COLUMN_6_NAME = "sell";
	protected String COLUMN_7_NAME = "askNumber";

	/**
	 * Parallel to ticksVal: the label at an index describes the value at the same index. Both hold
	 * 21 entries running from +10 down to -10, with zero at index 10.
	 */
	protected String ticksDesc[] = {"+10 ticks", "+9 ticks", "+8 ticks", "+7 ticks", "+6 ticks",
			"+5 ticks", "+4 ticks", "+3 ticks", "+2 ticks", "+1 tick",
			"0 tick",
			"-1 tick", "-2 ticks", "-3 ticks", "-4 ticks", "-5 ticks",
			"-6 ticks", "-7 ticks", "-8 ticks", "-9 ticks", "-10 ticks"
			};

	/**
	 * Must stay the same length and order as ticksDesc.
	 */
	protected int ticksVal[] = {10,9,8,7,6,5,4,3,2,1,0,-1,-2,-3,-4,-5,-6,-7,-8,-9,-10}; 

	public final String EMPTY_ITEM = "none";

	protected Color red;
	protected Color green;
	protected Color bgColor;
	protected Color gridColor;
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
	protected Color[] rowColors;
	protected Font bookContentFont;
	protected Font bidFont;
	protected Font askFont;
	protected boolean colorFlag;

	protected Font ctrContentFont;
	protected Font ctrHeaderFont;
	protected Color ctrBGColor;
	protected Color ctrOddBGColor;
	protected Color ctrFGColor;
	protected Color ctrHBGColor;
	protected Color ctrHeaderMiddleBGColor;
	protected Color ctrHFGColor;

	protected int oldFontSize;

	protected JButton btnCloseEoc;
	protected JButton btnFrzBtn;
	protected JButton btnCloseLdp;
	
	protected JButton btnBuy;
	protected JButton btnSell;
	protected JButton btnCanc;
	protected JButton btnCond;
	protected JButton btnSearch;

	protected JComboBox priceCombo;
	protected JComboBox accountCombo;
	protected RoundComboBox tickCombo; 
	protected JComboBox quantityCombo;
	protected JTextField visQtyFieldRender;
	protected ActionListener visualizedQtyActionListener;
	protected ActionListener accountActionListener;
	protected DecimalFormat decimalFormat;

	protected NumberField priceField;
	protected SpinNumberField snfPrice;
	protected NumberField quantityField;
	protected SpinNumberField snfQuantity;

	protected JTextField symbolField;

	protected ListTooltip listTooltip;
	protected LastRequestConsumer consumer;

	protected ClientLuceneSearcher searcher;

	protected DynamicTickDecoder dynamicTickDecoder;

	protected Table tBook;
	protected Table tStockPF;
	protected Table tOrderLine;

	protected QuantityHeavyComponent quantityHeavyComponent;

	protected TableDataSource tBookDataSource;
	protected TableDataSource tStockPFDataSource;

	protected FcBookUpdateListener bookUpdateListener;
	protected FCStockUpdateListener stockUpdateListener;
	
	TableDataI stockInfoData;
	protected PopupListener popupListener;
	protected BookMouseTradingListener bookMouseTradingListener;
	protected MouseAdapter stockPfListener;

	protected TableFormat tBookFcTableFormat;
	protected TableFormat tStockPFTableFormat;

	protected TableDataI emptyBook;
	protected TableDataI bookData;
	protected TableDataI stockPFInfoData;
	protected UpdatableTableData ordersData;
	protected DataI anag;

	protected TreeMap priceToMktOrder;

	protected String stockInstrumentId;
	protected String stockSymbol;

	protected JPanel bookPanel;
	protected JPanel bookContainer;
	protected JPanel stockPFPanel;

	//contract panel
	protected ExternalContract contractPanel;
	protected JComponent toolbar;
	protected JPanel hotKeyPanel;
	protected JPanel south;

	protected boolean isContractPanelVisible = true;
	protected boolean isBookHederVisible = true;
	protected boolean isStockPFHederVisible = true;
	protected boolean isContractHederVisible = true;
	protected boolean isStockPFVisible = true;
	protected boolean isOeBarVisible = true;
	protected boolean isOrderLineVisible = true;
	
	protected boolean isHeavyQuantityVisible = true;
	protected boolean showAllLevels = false;
	protected boolean isHotKeyToolbarOn = false;
	protected boolean showMaxMin = false;

	protected String mouseType;
	protected boolean sMKfound = false;
	protected boolean sMK0found = false;
	protected boolean sMK1found = false;

	protected Insets insets;

	protected TableDataChangeHighlighter bookDataChangeHighlighter;
	protected TableDataChangeHighlighter stockPFDataChangeHighlighter;
	protected BookFCTableCellRenderer bidAskRender;
	
	protected OrderUpdateListners orderListners;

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
	protected BookFcInfo bfcInfoPreview;
	protected boolean isPreview=false;
	protected boolean subscriptionOn = false;
	protected DelayQueue delayQueue;
	protected JPopupMenu popup;

	protected Number rKey;
	protected String configStr;
	protected String saveStr;
	protected String enableMouseTrdStr;
	protected String disableMouseTrdStr;
	protected String hideToolbarStr;
	protected String showToolbarStr;

	protected int ROWS_NUM = 5;
	protected String bookTemplateName = "default_book";
	protected ConfOptionsAction confOptionsAction;
	protected ConfOeBarAction confOeBarAction;
	protected ConfOeBookAction confOeBookAction;
	protected ConfColumnsAction confColumnsAction;
	protected DetachSingleInternalWindowAction removeTemplateAction;

	protected JMenu settingsMenu;

	protected DecimalFormat decimalMinDigitFormat;

	private KidUtility kidUtility = null;

	public FCOrderEntryWindow(Application application, String instrumentId, BookFcInfo bfcInfo, boolean preview) {

		// The last flag is false in preview mode.
		super(application, "IwFcBook", "", application.getResourceString("FC_LABEL"),  true, true, false, !preview);
		decimalMinDigitFormat=application.getDecimalMinDigitFormat(anag);
		isPreview = preview;

		bgColor = application.getBackgroundColor();
		gridColor = application.getGridBookColor();
		confBgColor = application.getConfBackgroundColor();
		fgColor = application.getForegroundColor();
		confFgColor = application.getConfForegroundColor();
		df = application.getDefaultFont();
		// A null template falls back to a default BookFcInfo, so the getters below never run on
		// null.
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

		// Set before the book table is built below: 20 rows when all levels are shown, otherwise
		// 5.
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
		// Keeps the font size the book started with.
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

		// One row with 44 empty fields. Field 2 receives the stock instrument id when one is set.
		stockPFInfoData = new UpdatableTableData(17, new ArrayData[] { new ArrayData(17, new Object[44]) });
		if (stockInstrumentId != null)
			((UpdatableTableData) stockPFInfoData).getRowData(0).setFieldValue(2, stockInstrumentId);

		// The book starts empty; real data arrives only after an instrument is added.
		bookData = getEmptyBook(); 
		delayQueue = new DelayQueue();
		
		bookUpdateListener = new FcBookUpdateListener();
		stockUpdateListener = new FCStockUpdateListener();
				
		// These calls must run before the layout code below, which uses tBook, stockPFPanel,
		// bookContainer and toolbar.
		createBookTablePanel();
		createStockPFTable(false);
		createOEBar();
		
		mouseTradingAction = new MouseTradingAction("MouseTradingAction");        
		showHotKeyToolbarAction = new ShowToolbarAction("toolbar");

		searchAction = new DetachInternalWindowAction(application.getResourceString("SERCH_LABEL"), application, SearchTabsWindow.class, new Class[]{Application.class});
		((DetachInternalWindowAction)searchAction).setConstructorParameters(new Object[]{application});

		enableMouseTrdStr = application.getResourceString("ENABLE_MOUSE_TRADING_LABEL");
		disableMouseTrdStr = application.getResourceString("DISABLE_MOUSE_TRADING_LABEL");
		configStr = application.getResourceString("SETTINGS_LABEL");
		saveStr = application.getResourceString("SAVE_LABEL");
		saveTemplate = new SaveTemplateAction(saveStr+" "+bookFcInfo.getTemplateName());
		saveAsTemplate = new SaveAsTemplateAction(application.getResourceString("SAVE_AS_LABLE"));

		configureTemplate = new ConfigureIwFcBookAction(configStr+" "+bookFcInfo.getTemplateName(), bookFcInfo.getTemplateName(),application, 0);

		getContentPane().setLayout( new BorderLayout(0, 0) );
			// The stock panel is added only when visible, so nothing occupies North otherwise.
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
			
			south = new JPanel(new BorderLayout());
			getContentPane().add("South", south);
			// The order-entry bar goes in the Center of the south panel, and the hot-key toolbar
			// sits under it.
			if(isOeBarVisible) south.add("Center",toolbar);
			if(isHotKeyToolbarOn){
				hotKeyPanel = createHotKeysToolbar();
				south.add("South", hotKeyPanel);
			}
		// Mouse listeners are attached only after both tables exist.
		createPFMouseListener();
		tStockPF.addMouseListener(stockPfListener);
		bookMouseTradingListener = new BookMouseTradingListener();
		tBook.addMouseListener(bookMouseTradingListener);

		// Deferred with invokeLater so addItem runs after the constructor has returned and the
		// window is fully built.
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
		
		// Preview windows do not accept dropped instruments.
		if (preview == false)
			initDropTarget(this);
 
		// A size saved with the template takes priority over the computed size.
		if (bookFcInfo.getTemplateDimension()!=null)
		{
			setSize(bfcInfo.getTemplateDimension());
			
		}else{

			// no saved size: scale the preferred size by the contract font size
			double factor = ctrContentFont.getSize()/10.0;
			// With a 12-point contract font the factor is 1.2. A preferred width of 500 becomes
			// 600, and the height adds 1.2 times the book panel's current height to the preferred
			// height.
			Double h = this.getPreferredSize().height+bookPanel.getHeight()*factor;
			Double w = this.getPreferredSize().width*factor;
			// intValue drops the fraction, so 600.9 becomes 600.
			setSize(new Dimension(w.intValue(), h.intValue()));

		}


		if(!preview)
		{
			// Labels are refreshed on every show, so they follow the current mouse-trading flag
			// and template name. Nothing is shown when the invoking component is hidden.
			popup = new JPopupMenu()
			{
				public void show(Component invoker, int x, int y) 
				{
					if(invoker.isVisible())
					{
						if(bookFcInfo.getUseMouseTrading())
						{
							// The label names the action a click would take, not the current
							// state.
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

			// The menu items are added only after the popup object exists.
			createPopupMenu();

			// Runs after every child has been added to the content pane. Components added later do
			// not get the popup listener.
			popupListener = new PopupListener(popup);
			Component[] children = getComponents();
			addPopupToChildren(children);
		}
	}
 
}
