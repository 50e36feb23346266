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

/**
 * Internal window that shows a vertical book for one instrument. It can add a stock/portfolio
 * table to the north, a contract panel to the east, and an order-entry bar and hot-key toolbar to
 * the south, each according to the BookVerticalInfo settings.
 */
public class VerticalMatrixWindow extends InternalWindowDropTarget implements VerticalOEntry, HotKeyI {

	/**
	 * This default is replaced by the configured row count in the constructor, before pricesNum is
	 * sized from it.
	 */
	protected int ROW_NUM = 30;
	
	protected String [][] prices = new String[2][20];
	/**
	 * Parallel to ticksVal: the label at index i names the value at the same index. There are 21
	 * entries from +10 down to -10, with 0 at index 10, so both arrays must change together.
	 */
	protected String [] ticksDesc = {	"+10 ticks","+9 ticks","+8 ticks","+7 ticks","+6 ticks","+5 ticks","+4 ticks","+3 ticks","+2 ticks","+1 tick"
									,"0 tick","-1 tick","-2 ticks","-3 ticks","-4 ticks","-5 ticks","-6 ticks","-7 ticks","-8 ticks","-9 ticks","-10 ticks"	};
	protected int [] ticksVal = {	10,9,8,7,6,5,4,3,2,1,0,-1,-2,-3,-4,-5,-6,-7,-8,-9,-10};
	protected Table tBook;
	protected Table tStockPF;
	protected DataI anag;
	protected TableFormat tBookTableFormat;
	protected TableFormat tStockPFTableFormat;
	protected VerticalDataSouce tableDataSource;
	protected TableDataSource tStockPFDataSource;
	protected TableDataChangeHighlighter stockPFDataChangeHighlighter;
	protected TableDataI stockPFInfoData;
	protected BigDecimal[] pricesNum;
	
	protected String stockInstrumentId = null;
	protected String stockSymbol = null;
	protected DataFormat bookVertDF;
	protected DataFormat bookRowDF;
	protected DataFormat orderDF;
	protected BookVerticalCellRenderer bidAskRender;
	protected UpdatableTableData normalBook;
	protected UpdatableTableData ordersData;
	protected VerticalUpdateListener bookListener;
	protected StockPFUpdateListener stockPFUpdateListener;
	protected OrderUpdateListners orderListners;

	protected QuantityHeavyComponent quantityHeavyComponent;
	protected ExternalContract contractPanel;

	protected JPanel toolbar;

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
	
	protected RoundComboBox priceField;
	protected SpinNumberField snfPrice;
	protected NumberField quantityField;
	protected SpinNumberField snfQuantity;
	protected RoundTextField symbolField;
	
	protected ListTooltip listTooltip;
	protected LastRequestConsumer consumer;
	protected ClientLuceneSearcher searcher;
	protected DynamicTickDecoder dynamicTickDecoder;
	
	protected boolean isContractPanelVisible = true;
	protected boolean isBookHederVisible = true;
	protected boolean isStockPFHederVisible = true;
	protected boolean isContractHederVisible = true;
	protected boolean isStockPFVisible = true;
	protected boolean isOeBarVisible = true;
	protected boolean isHeavyQuantityVisible  = true;
	
	protected BookVerticalInfo bookVerticalInfo;
	
	protected boolean sMKfound  = false;
	protected boolean sMK0found  = false;
	protected boolean sMK1found = false;
	protected StockTrading stockTrading;
	
	protected JScrollPane scrollPane;
	protected JPanel bookPanel;
	protected JPanel stockPFPanel;
	protected JPanel south;
	protected JPanel toolbarSouthPanel;
	protected JScrollPane p;
	
	/**
	 * These are Hashtables, so neither a key nor a value may be null.
	 */
	protected Hashtable priceToMktOrder;
	protected Hashtable priceToWaitOrder;

	/**
	 * Both start at -1, which is outside any valid row or column index.
	 */
	protected int lastSelCol = -1; 
	protected int lastSelRow = -1; 
	protected JPopupMenu popup;
	protected PopupListener popupListener;
	protected JCheckBoxMenuItem memuCheck ;
	protected JCheckBoxMenuItem memuCheckI ;
	protected MouseListener bookTradingMouseListener;
	protected MouseListener bookHeaderMouseListener;
	protected MouseListener stockPfListener;
	protected MouseMotionListener bookMouseMotion;
	protected KeyListener keyListener;
	protected FocusListener focusListener;
	protected ActionListener accountActionListener;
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
	protected Font askFont;
	protected Font bidFont;
	protected boolean viewLastPrice;
	protected boolean viewMaxMin;
	protected boolean viewColumnColor;
	protected boolean viewHeader;
	protected boolean isHotKeyToolbarOn;

	protected int oldFontSize;
	protected Number rKey;
	
	protected boolean automaticCenter2 = false;
	protected boolean automaticCenterI = false;
	protected boolean enteredFlag = false;
	protected DecimalFormat decimalMinDigitFormat;
	
	private GraphicUtil.JPanelWithInsets orderEntryPanel;
	private KidUtility kidUtility = null;
	
	/**
	 * Opens with both automatic-centering flags off.
	 */
	public VerticalMatrixWindow(Application appl, String instrumentId){
		this(appl, instrumentId, false, false);
	}

	
	/**
	 * Order matters here. Settings are read first. The stock table and order-entry bar are built
	 * before the layout adds them. tBook must exist before the contract panel height is computed
	 * and before listeners are attached.
	 */
	public VerticalMatrixWindow(Application appl, String instrumentId, boolean automaticCenter, boolean automaticCI) {
		super(appl, "VerticalMatrix", "", "Vertical Matrix", true, true, true, true);
		decimalMinDigitFormat = application.getDecimalMinDigitFormat(anag);
		this.isHotKeyToolbarOn = false;
		this.automaticCenter2 = automaticCenter;
		this.automaticCenterI = automaticCI;
		bgColor = application.getBackgroundColor();
		confBgColor = application.getConfBackgroundColor();
		fgColor = application.getForegroundColor();
		confFgColor = application.getConfForegroundColor();
		df = application.getDefaultFont();
		// Color.decode fails with an exception if the configured string is not a valid colour
		// number.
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
		// Records the configured content font size before anything alters the font.
		oldFontSize = bookContentFont.getSize();
		viewColumnColor = tableGraphicsBook.getVerticalColomnColor();
		viewLastPrice = tableGraphicsBook.getVLastPrice();
		viewMaxMin = tableGraphicsBook.getVMaxMin();
		viewHeader = tableGraphicsBook.isVIntestaz();
		
		viewHeader = tableGraphicsBook.isVIntestaz();
		if(!viewHeader) {
			// zero-size fonts hide the bid/ask headers
			bidFont = new Font(bidFont.getName(), Font.PLAIN, 0);
			askFont = bidFont;
		}
		pricesNum = new BigDecimal[ROW_NUM];
		this.bookVertDF = application.getDataFormat("VerticalMatrix");
		this.bookRowDF = application.getDataFormat("BookRow");
		this.orderDF = application.getDataFormat("Order");

		// Starts as a single row of 44 empty fields.
		this.stockPFInfoData = new UpdatableTableData(17,new ArrayData[]{ new ArrayData(17, new Object[44])});
		
		if(this.stockInstrumentId != null)
			((UpdatableTableData)this.stockPFInfoData).getRowData(0).setFieldValue(2, stockInstrumentId);
		
		// Builds 20 placeholder rows. Row i holds i+1 at positions 1, 8 and 9, so the first row
		// holds 1, 1, 1 and the last holds 20, 20, 20.
		Object[][] emptyData = new Object[20][8];
		for(int i = 0; i< 20; i++)
			emptyData[i] = new Object[]{null,new Long(i+1),
			null,null,null,null,null,null,
			new Long(i+1),new Long(i+1)};

		normalBook = new UpdatableTableData(3,emptyData);

		bookListener =new VerticalUpdateListener();
		stockPFUpdateListener = new VerticalStockPFUpdateListener();
		orderListners = new OrderUpdateListners();
		
		priceToMktOrder = new Hashtable();
		priceToWaitOrder = new Hashtable();

		// Both panels are built before the content pane is laid out, because stockPFPanel and
		// orderEntryPanel are added below.
		createStockPFTable(false);
		createOEBar();

		getContentPane().setBackground(bookBGColor);
		getContentPane().setLayout(new BorderLayout(0,0));

		// The stock panel is always built but is added only when it is configured as visible.
		if(isStockPFVisible){
			getContentPane().add("North",stockPFPanel);
		}
		this.caricaKidButton();
		
		System.currentTimeMillis();
		// This call must leave tBook and scrollPane set, because both are dereferenced below.
		getContentPane().add("Center",createMatrixTablePanel(false));

		if( isContractPanelVisible ){
			contractPanel = new ExternalContract(application,stockInstrumentId,null,this,false,bookVerticalInfo);
			// Matches the book's height, counting the header only when it is shown. For example, a
			// 600-pixel table with a 20-pixel header gives 620.
			int height = tBook.getPreferredSize().height + (isBookHederVisible ? tBook.getTableHeader().getPreferredSize().height : 0);
			contractPanel.setPreferredSize(new Dimension(bookVerticalInfo.getContractWidth(),height ));
			getContentPane().add("East",contractPanel);

			// With 30 rows or fewer, the contract panel shares the book's vertical scrollbar so
			// both scroll together. Above 30 rows it keeps its own.
			if(ROW_NUM <= 30 ){
				contractPanel.setVerticalScrollBar(scrollPane.getVerticalScrollBar());
			}
		}


		south = new JPanel(new BorderLayout());

		// The toolbar is always built, but it is added only when the flag is on, and this
		// constructor sets the flag off at its start.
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
		
		contractAction = new DetachInternalWindowAction(excStr+ " " + application.getResourceString("TIME_SALES_LABEL"), application, ExtractWindow.class, null);
		int max = application.getUserManager().getMaxNumberOfBook();
		// The action is limited to the user's maximum number of books, and its warning text
		// carries that same limit.
		bookToOEAction = new CheckDetachInternalWindowAction(excStr +" " + application.getResourceString("reductBookLabel"), application, ExtractWindow.class, null, OrderEntry.class, max, application.getResourceStringParameter("BOOK_NUMBER_WARNING", Integer.valueOf(max)));
		bookToLiveOrders = new DetachInternalWindowAction( openStr+ " " +  application.getResourceString("LIVE_ORDERS_LABEL"), application, ExtractWindow.class, null);

		// The listeners must be created before they are attached to tBook below, or null listeners
		// would be registered.
		createMouseListeners();

		tBook.addMouseMotionListener(bookMouseMotion);
		tBook.addMouseListener(bookTradingMouseListener);
		tBook.getTableHeader().addMouseListener(bookHeaderMouseListener);
		tBook.addKeyListener(keyListener);
		tBook.addFocusListener(focusListener);
		tBook.addMouseListener(bookMouseEntered);

		// The stock table may not exist, so it is checked before a listener is attached.
		if(this.tStockPF != null){
			tStockPF.addMouseListener(stockPfListener);
		}
		// The menu is built before it is attached to the contract panel's children and the
		// toolbar.
		createPopupMenu();

		// contractPanel is created only when the panel is visible, so both conditions are checked.
		if(isContractPanelVisible  && contractPanel != null){
			Component [] children = contractPanel.getComponents();
			addPopupToChildren(children);
			contractPanel.addKeyListener(keyListener);
		}
		if(this.toolbar != null)
			toolbar.addMouseListener(this.popupListener);
	
		// The drop target is set up before the first item is added. A null instrumentId leaves the
		// window empty.
		initDropTarget(this);
		if ( instrumentId != null) {
			this.addItem(instrumentId);
		}
		// The size is computed only after every panel is in place.
		this.setSize(calculateSize());

		// Each time the frame is activated, focus moves to the book table so its key listener
		// receives keystrokes.
		this.addInternalFrameListener(
			new InternalFrameAdapter() {
				@Override
				public void internalFrameActivated(InternalFrameEvent e) {
					tBook.requestFocusInWindow();
				}
			}
		);
	}

	private void caricaKidButton() {
		this.kidUtility = new KidUtility(this.getUI(), this.application);
	}


	/**
	 * Overridable. The returned panel becomes toolbarSouthPanel.
	 */
	protected JPanel createHotKeysToolbar() {
		return new HotKeyExternalPanel (application, this, 1 ); 
	}
}
