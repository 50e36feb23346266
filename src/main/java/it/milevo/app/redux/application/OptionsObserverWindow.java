/*
 * Shows the options chain of one underlying as a stack of up to twelve expiry tables, each
 * starting collapsed to a single summary row. refresh() reads the symbol and strike filters, asks
 * the stock anag manager for per-expiry option data, keeps the non-empty results in optionsData,
 * and derives one-row summaries plus call and put id lists from them. Clicking a summary row's
 * strike cell swaps that table between summary and full data and subscribes or unsubscribes the
 * live price listeners for its ids. The call listener also tracks the underlying's last price,
 * which sets the central row and band that drive the renderers' shading. A popup menu links the
 * window to order entry and live-order windows, and onClose unlinks, unsubscribes and saves the
 * column layout.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.CopyTextAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.OptionUnderling;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.config.FontsColorsOptionChooserWindow;
import it.milevo.app.redux.application.config.OptionsColumnsChooserWindow;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.CopyTable;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.DragSourceOptionsTable;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.EmptyValue;
import it.milevo.app.redux.table.tableformat.OptionsTableFormat;
import it.milevo.app.redux.table.tableformat.RenderConstantList;
import it.milevo.app.redux.util.OptionRenderInterface;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.TableColumn;

/**
 * Extends InternalWindowDropTarget: the constructor registers it with initDropTarget, addItem
 * takes an instrument id to load as the new underlying, and addLinkedWindow records windows that
 * receive clicked option ids.
 */
public class OptionsObserverWindow extends InternalWindowDropTarget {
	/**
	 * Window-wide colours and font, read once from the application; reloadLayout later re-reads
	 * only bgColor, bgColor1 and fgColor.
	 */
	protected Color bgColor;
	protected Color bgColor1;
	protected Color confBgColor;
	protected Color fgColor;
	protected Color confFgColor;
	protected Color compFgColor;
	protected Font df;
	
	/**
	 * Table look stored under the "OptionsObserver" key; the table colours and fonts below are
	 * copied out of it here and again in reloadGraphics.
	 */
	protected TableGraphics tableGraphics;
	protected Color tableBGColor;
	protected Color tableODDBGColor;
	protected Color tableFGColor;
	protected Color headerBGColor;
	protected Color headerMiddleBGColor;
	protected Color headerFGColor;
	protected Font contentFont;
	protected Font headerFont;
	/**
	 * Content font size at the last layout; reloadGraphics scales the window by the difference
	 * from it and then updates it.
	 */
	protected int oldFontSize;
	
	/**
	 * Number of expiry tables; every per-table array below is sized from it at field
	 * initialisation, so a later change would not resize them.
	 */
	protected int expiryCount = 12;
	/**
	 * Parallel arrays indexed by table: table i, its data source and its change highlighter always
	 * belong to the same expiry slot.
	 */
	protected Table[] tables = new Table[expiryCount];
	protected TableDataSource[] tableDataSources = new TableDataSource[expiryCount];    
	protected TableDataChangeHighlighter[] dataChangeHighlighters = new TableDataChangeHighlighter[expiryCount];
	/**
	 * Shared by all tables; its column count fixes strikeColumn, and reloadTableFormat replaces
	 * it.
	 */
	protected OptionsTableFormat tableFormat;
	protected DataFormat dataFormat;
	
	protected JPanel mainPanel;
	protected JPanel filterPanel;
	protected JScrollPane tableScrollPane;
	protected JPanel tablesPanel;
	
	protected NumberField fromStrikeField;
	protected NumberField toStrikeField;
	protected RoundComboBox expiryFilterCombo;
	protected RoundComboBox typeFilterCombo;
	protected JButton searchButton;
	protected JTextField symbolField;
	protected JButton listBtn;
	protected JLabel lblSymbol;
	protected JLabel lblFromStrike;
	protected JLabel lblToStrike;
	protected JLabel lblExpiryFilter;
	protected JLabel lblTypeFilter;
	
	protected JPopupMenu popup;
	protected MouseListener popupListener;
	protected DetachInternalWindowAction detachOrderEntry;
	protected DetachSingleInternalWindowAction confAction;
	protected DetachSingleInternalWindowAction columnAction;  
	protected ActionTemplate hideAction;
	protected ActionTemplate closeAction;
	/**
	 * Instrument id of the current underlying, null until a valid one is loaded; refresh
	 * subscribes it to priceCallListeners[0].
	 */
	protected String underlyingId = null;
	protected DataI underlyingAnag = null;
	/**
	 * Map handed to MarketTreeWindow so the lookup tree can list underlyings that have options.
	 */
	protected Hashtable<String,Vector<OptionUnderling>> optionsUnderlyingsTable;
	/**
	 * Created on the first press of the lookup button and reused afterwards; onClose closes it.
	 */
	protected MarketTreeWindow myMarketTree;
	/**
	 * True while filterPanel is attached to mainPanel; hideFilterPanel flips it and getParameters
	 * saves it.
	 */
	protected boolean filterPanelOn = true;
	protected DecimalFormat decimalMinDigitFormat;
	protected DecimalFormat decimal2digitFormat;
    
	/**
	 * Non-empty expiry results of the last successful refresh, compacted so index i is the i-th
	 * non-empty expiry and matches table i; set to null when the search throws.
	 */
	UpdatableTableData optionsData[] = null;
	/**
	 * One-row copies of row 0 of each optionsData entry; a collapsed table shows this, and entry 0
	 * also carries the underlying's live price in field 10.
	 */
	UpdatableTableData firstRowsData[] = null;
	/**
	 * Per expiry, the call and put ids of every row with "0" for a missing id; the interleaved
	 * array only serves as a presence check, while the call and put arrays are what gets
	 * subscribed.
	 */
	String instrumentsIdArray[][] = null;
	String instrumentsIdCallArray[][] = null;
	String instrumentsIdPutArray[][] = null;
	
	/**
	 * Created lazily per table; priceCallListeners[0] also receives the underlying's own updates
	 * because refresh subscribes the underlying with it.
	 */
	protected PriceCallOptionsListener[] priceCallListeners = new PriceCallOptionsListener[expiryCount];
	protected PricePutOptionsListener[] pricePutListeners = new PricePutOptionsListener[expiryCount];    
	
	/**
	 * Middle column index, e.g. 23 columns give 11; cells left of it belong to calls (id in field
	 * 1), cells right of it to puts (id in field 22).
	 */
	protected int strikeColumn = -1;
	
	protected String hideFilterStr;
	protected String showFilterStr;
	protected String linkStr;
	protected String undoLinkStr;
	protected String liveOrdersStr;
    
	/**
	 * Colour of the top border drawn on mainPanel while a window is linked.
	 */
	protected Color linkColor = Color.blue;
	protected ActionLinkOrderEntry linkOrderEntry;
	protected ActionLinkLiveOrder linkExternalLiveOrder;
	/**
	 * Windows that receive ids from single clicks; each is reset to null once it is no longer
	 * visible or iconified.
	 */
	protected InternalWindowDropTarget linkedOrderEntry;
	protected InternalWindowDropTarget linkedOrder;
	
	
	/**
	 * Per table, the row nearest the underlying price and the strike band around it; -1 means not
	 * yet computed, and a price leaving the band triggers a recomputation.
	 */
	protected int centralRow[] = new int[expiryCount];
	protected Number limInf[] = new Number[expiryCount];
	protected Number limSup[] = new Number[expiryCount];
	
	/**
	 * Direction memory for getCentralRow's recursion: -1 while moving up, 1 while moving down,
	 * reset to 0 before each return.
	 */
	private int identificatore = 0;
	/**
	 * Last price seen for the underlying itself; 0 means none yet, which suppresses central-row
	 * computation.
	 */
	protected double lastUnderlyingPrice = 0;
	/**
	 * Taken from row 1 of the first non-empty search result; isWeeklyOption only classifies weeks
	 * when these match its lists.
	 */
	private String stockType = null;
	private String mkt = null;
	/**
	 * Market lists loaded on the first refresh; they choose how wide the automatic strike range is
	 * when the search fails with the retry code.
	 */
	private String[] optionsShortVisibilityMkts;
	private String[] optionsVeryShortVisibilityMkts;
	/**
	 * Automatic retries with a narrowed strike range since the last search that returned; two
	 * retries are allowed before the error is reported.
	 */
	private int refreshCount = 0;
	/**
	 * Set when refresh found nothing and flipped the type combo to try the other type; a second
	 * empty result clears the tables instead of flipping again.
	 */
	private boolean flagTypeChaged = false;
	/**
	 * "EUROPEAN" or "AMERICAN" from the type combo at the last refresh; quarterlyDateFormatter
	 * reads it when labelling expiries.
	 */
	private String type;
	
	
	/**
	 * Crea un oggetto OptionsObserverWindow e lo inizializza
	 * 
	 * @param appl application parente 
	 * @param instrumentId sottostante iniziale
	 * @param fromStrike strike da..
	 * @param toStrike strike a...
	 * @param filterOn visualizza il pannello dei filtri
	 */
	public OptionsObserverWindow(Application appl, String instrumentId, Number fromStrike, Number toStrike, boolean filterOn) 
	{
		// Window key "OptionsObserver", titled from the turboOptionLabel resource.
		super(appl, "OptionsObserver", "", appl.getResourceString("turboOptionLabel"), true, true, true, true);

		bgColor = application.getBackgroundColor();
		bgColor1 = application.getBackground1Color();
		confBgColor = application.getConfBackgroundColor();
		fgColor = application.getForegroundColor();
		confFgColor = application.getConfForegroundColor();
		compFgColor = application.getComponentsForegroundColor();
		df = application.getDefaultFont();
		
		// Copy the table look into fields because createTables and the renderers read these
		// fields, not tableGraphics.
		tableGraphics = application.getFontsColors().getTableGraphic("OptionsObserver");
		tableBGColor = tableGraphics.getCBG();    	
		tableODDBGColor = tableGraphics.getOddBG();
		tableFGColor = tableGraphics.getCFG();
		headerBGColor = tableGraphics.getHBG();
		headerMiddleBGColor = tableGraphics.getMiddleHBG();
		headerFGColor = tableGraphics.getHFG();
		contentFont = tableGraphics.getCFont();
		headerFont = tableGraphics.getHFont();
		
		// Remember the starting font size so reloadGraphics can scale the window relative to it.
		oldFontSize = contentFont.getSize();
		
		// Every table starts with no central row and no band, so the first price update or click
		// computes them.
		for (int i = 0; i < centralRow.length;i++) {
			centralRow[i] = -1;
			limInf[i] = -1;
			limSup[i] = -1;
		}
		
		// createPopupMenu, called further down, assigns a new CheckDetachInternalWindowAction to
		// this field, and that later instance is the one the popup and double-click use.
		int maxBook = application.getUserManager().getMaxNumberOfBook();
		detachOrderEntry = new CheckDetachInternalWindowAction
				("book", application, OrderEntryWindow.class, 
						null, OrderEntry.class, maxBook, application.getResourceStringParameter("BOOK_NUMBER_WARNING", Integer.valueOf(maxBook)));

		//
		// Leggo l'anagrafica del sottostante iniziale
		//
		if (instrumentId != null) {
			// "0" is what getParameters saves when there was no underlying, so it is treated as
			// none.
			if (instrumentId.equals("0")) {
				instrumentId = null;
			}
			else {
				// The id is only kept when the anag manager knows it; an unknown id leaves the
				// window empty until a search.
				underlyingAnag = application.getStockAnagManager().getRowFromInstrumentId(instrumentId);
				if (underlyingAnag != null) {
					underlyingId = instrumentId;
				}
			}
		}
		
		hideFilterStr = application.getResourceString("HIDE_FILTER_LABEL");
		showFilterStr = application.getResourceString("SHOW_FILTER_LABEL");
		linkStr = application.getResourceString("LINK_LABEL");
		undoLinkStr = application.getResourceString("UNLINK_LABEL");
		liveOrdersStr = " " + application.getResourceString("LIVE_ORDERS_LABEL");  
		
		filterPanelOn = filterOn;

		// Depends on the underlying's anag row and is recomputed after each successful refresh.
		decimalMinDigitFormat = application.getDecimalMinDigitFormat(underlyingAnag);
		decimal2digitFormat = application.getDecimal2digitFormat();

		tableFormat = (OptionsTableFormat) application.getTableFormat("Options");
		// With an odd column count this is the exact middle; the tables are laid out calls,
		// strike, puts.
		strikeColumn =  tableFormat.getColumnCount()/2;
		dataFormat = application.getDataFormat("Options");

		
		// Must run before createTables, which attaches popupListener to every table.
		createPopupMenu();
		
		mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		mainPanel.setLayout(new BorderLayout(0, 0));
		// Built even when hidden so hideFilterPanel can attach it later; refresh always reads its
		// fields.
		filterPanel = createFilterPanel(fromStrike, toStrike);
		if (filterPanelOn) {
			mainPanel.add("North", filterPanel);
		}

		// createTables returns the panel stacking the header and all twelve tables, which scrolls
		// as one.
		tableScrollPane = new JScrollPane(createTables());
		tableScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(), confBgColor));
		tableScrollPane.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), confBgColor));
		tableScrollPane.setBackground(bgColor);
		tableScrollPane.getViewport().setBackground(bgColor);
		tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
		mainPanel.add("Center", tableScrollPane);
		
		mainPanel.setBackground(bgColor);
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add("Center", mainPanel);
		
		// refresh reads the symbol from symbolField, so it is filled before the first search.
		if (underlyingAnag != null) {
			symbolField.setText((String)underlyingAnag.getFieldValue(1));
			refresh();
		}
				
		// Registers this window as the drop target for dragged instruments.
		initDropTarget(this);
		
		// Width grows with font size: a 12-point font gives factor 0.068 and width 740 + 730 ×
		// 0.068 = 789; height is 110 plus one row per table, e.g. 110 + 12 × 15 = 290.
		double factor = (this.contentFont.getSize()-10)*0.034;
		Double w = (new Double(740.0+730.0*factor));
		int hMin = 110;
		for (int i = 0; i < tables.length; i++) {
			hMin += tables[i].getRowHeight();
		}       
		setSize(new Dimension(w.intValue(),hMin));
        // Lower bound on manual resizing, below the computed starting size.
        setMinimumSize(new Dimension(540, 100));
	}//OptionsObserverWindow
	
	//****************   FORMATTING  ********************/
	
	protected JPanel createFilterPanel(Number from, Number to) {
		filterPanel = new JPanel();
		
		// Up to 8 characters of digits and separators, formatted with four decimals; empty is
		// allowed and means no bound, but refresh insists on both bounds or neither.
		fromStrikeField = new RoundNumberField(application.getDecimal4digitFormat(), 8, "0123456789.,", bgColor, true);
		fromStrikeField.setInvalidColor(Color.lightGray);
		fromStrikeField.setName(application.getResourceString("FROM_LABEL") + " strike");
		fromStrikeField.setMinimumNumber(new Double(0));
		fromStrikeField.setAllowMinimumNumber(false);
		fromStrikeField.setAllowEmpty(true);
		fromStrikeField.setForeground(compFgColor);
		fromStrikeField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		fromStrikeField.setFont(df);
		// Zero counts as absent, matching the "0" that getParameters writes for an empty field.
		if (from != null && from.doubleValue() != 0) {
			fromStrikeField.setNumber(from);
		}
		toStrikeField = new RoundNumberField(application.getDecimal4digitFormat(), 8, "0123456789.,", bgColor, true);
		toStrikeField.setInvalidColor(Color.lightGray);
		toStrikeField.setName(application.getResourceString("TO_LABEL") + " strike");
		toStrikeField.setMinimumNumber(new Double(0));
		toStrikeField.setAllowMinimumNumber(false);
		toStrikeField.setAllowEmpty(true);
		toStrikeField.setForeground(compFgColor);
		toStrikeField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		toStrikeField.setFont(df);
		if (to != null && to.doubleValue() != 0) {
			toStrikeField.setNumber(to);
		}
        
		lblExpiryFilter = new JLabel(application.getResourceString("OPT_EXPIRIES_LABEL"));
		lblExpiryFilter.setFont(df);
		lblExpiryFilter.setForeground(fgColor);
        
		// Order matters: getExpFilter maps index 0 to no filter, 1 to "W", 2 to "M" and 3 to "Q".
		String[] expiryChoices = new String[] {
				application.getResourceString("OPT_EXPIRIES_ALL"),
				application.getResourceString("OPT_EXPIRIES_WEEKLY"),
				application.getResourceString("OPT_EXPIRIES_MONTHLY"),
				application.getResourceString("OPT_EXPIRIES_QUARTERLY")
		};
		expiryFilterCombo = new RoundComboBox(expiryChoices, bgColor);
		expiryFilterCombo.setFont(df);
		expiryFilterCombo.setForeground(compFgColor);
		expiryFilterCombo.setSelectedIndex(0);
		expiryFilterCombo.setPreferredSize(new Dimension(expiryFilterCombo.getPreferredSize().width+3,17));
		
		lblTypeFilter = new JLabel(application.getResourceString("OPT_TYPE_LABEL"));
		lblTypeFilter.setFont(df);
		lblTypeFilter.setForeground(fgColor);
        
		// Index 0 becomes type "EUROPEAN" in refresh and index 1 "AMERICAN"; refresh may flip this
		// selection itself.
		String[] typeChoices = new String[] {
				application.getResourceString("OPT_TYPE_EU"),
				application.getResourceString("OPT_TYPE_US")
		};
		typeFilterCombo = new RoundComboBox(typeChoices, bgColor);
		typeFilterCombo.setFont(df);
		typeFilterCombo.setForeground(compFgColor);
		typeFilterCombo.setSelectedIndex(0);
		typeFilterCombo.setPreferredSize(new Dimension(typeFilterCombo.getPreferredSize().width+3,17));
        
		// Width grows with the application font size, e.g. size 12 gives 85 pixels.
		searchButton = GraphicUtil.createGradientTextButton(df, application.getResourceString("SERCH_LABEL"), bgColor);
		searchButton.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));
		// The search runs on a new thread so the event thread does not wait for
		// searchEngineOptions.
		searchButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Runnable runnable = new Runnable() 
				{
					public void run() 
					{
						refresh();
					}
				};
				(new Thread(runnable)).start();
			}
		});
        
		// Read once here; the same table is shared with the lookup tree.
		optionsUnderlyingsTable = application.getStockAnagManager().getOptionsUnderlyingsTable();

		symbolField = new RoundTextField(10, bgColor);
		symbolField.setFont(df);
		symbolField.setForeground(compFgColor);
		symbolField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        	
		listBtn = new JButton(application.getImage("lenteSmall"));
		listBtn.setMargin(new Insets(0, 0, 0, 0));
		listBtn.setBorder(BorderFactory.createEmptyBorder());
		listBtn.setBackground(bgColor);
		// Opens the lookup tree at the button's screen position, creating it only the first time.
		listBtn.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				Point p = listBtn.getLocationOnScreen();
				
				if (myMarketTree == null) {
					myMarketTree = new MarketTreeWindow(application.getExternalFrame(), application, OptionsObserverWindow.this, optionsUnderlyingsTable);
					myMarketTree.setSize(new Dimension(200,250));
				}

				myMarketTree.setLocation(p);
				myMarketTree.setVisible(true);
			}
		});
		
	      // Only when the java.version property starts with 1.6, losing focus on the button hides
	      // an open tree.
	      String jv = System.getProperties().getProperty("java.version");
	      if (jv != null && jv.startsWith("1.6")) {
	    	  listBtn.addFocusListener(new FocusListener() {
	    		  @Override
	    		  public void focusGained(FocusEvent e) {
	    		  }
	    		  @Override
	    		  public void focusLost(FocusEvent e) {
	    			 if (myMarketTree != null && myMarketTree.isVisible()) {
	    				 System.out.println("listBtn focusLost ");
	    				 myMarketTree.setVisible(false);
	    			 }
	    		  }
	    	  });
	      }
		
		// etichette
		lblSymbol = new JLabel(application.getResourceString("CC_underlyingName"));
		lblSymbol.setFont(df);
		lblSymbol.setForeground(fgColor);
        
		lblFromStrike = new JLabel(application.getResourceString("FROM_LABEL") + " strike");
		lblFromStrike.setFont(df);
		lblFromStrike.setForeground(fgColor);
        
		lblToStrike = new JLabel(application.getResourceString("TO_LABEL") + " strike");
		lblToStrike.setFont(df);
		lblToStrike.setForeground(fgColor);
        
		//
		// Creo pannello con label e textField
		//
		filterPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 3, 0, 3));
		filterPanel.setBackground(bgColor);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		filterPanel.setLayout(gbl);
                
		// Insets vary per cell so each label sits close to its field and the lookup button touches
		// the symbol field.
		gbc.insets = new Insets(5, 5, 5, 7);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(filterPanel, lblSymbol, gbc, 0, 0, 1, 1);
		gbc.insets = new Insets(5, 5, 5, 1);
		GraphicUtil.gblAdd(filterPanel, symbolField, gbc, 1, 0, 1, 1);
		gbc.insets = new Insets(5, 0, 5, 5);
		GraphicUtil.gblAdd(filterPanel, listBtn, gbc, 2, 0, 1, 1);
		gbc.insets = new Insets(5, 5, 5, 1);
		GraphicUtil.gblAdd(filterPanel, lblFromStrike, gbc, 3, 0, 1, 1);
		GraphicUtil.gblAdd(filterPanel, fromStrikeField, gbc, 4, 0, 1, 1);
		GraphicUtil.gblAdd(filterPanel, lblToStrike, gbc, 5, 0, 1, 1);
		GraphicUtil.gblAdd(filterPanel, toStrikeField, gbc, 6, 0, 1, 1);
		gbc.insets = new Insets(5, 15, 5, 5);
		GraphicUtil.gblAdd(filterPanel, searchButton, gbc, 7, 0, 1, 1);
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		GraphicUtil.gblAdd(filterPanel, new JLabel(), gbc, 8, 0, 1, 1);
                
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 5, 5, 1);
		GraphicUtil.gblAdd(filterPanel, lblExpiryFilter, gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(filterPanel, expiryFilterCombo, gbc, 1, 1, 1, 1);
		GraphicUtil.gblAdd(filterPanel, lblTypeFilter, gbc, 3, 1, 1, 1);
		GraphicUtil.gblAdd(filterPanel, typeFilterCombo, gbc, 4, 1, 1, 1);
        
		return filterPanel;
	}//createFilterPanel
	
	/**
     * hideFilterPanel
     * nasconde/visualizza il filterPanel
     */ 
	protected void hideFilterPanel() {
		// The size is kept so showing or hiding the panel changes the table area, not the window
		// size.
		Dimension old = getSize();
		filterPanelOn = !filterPanelOn;
		if (!filterPanelOn) {             
			mainPanel.remove(filterPanel);
		}
		else {              
			mainPanel.add("North", filterPanel);
		}
		setSize(old);         
	}//hideFilterPanel
	
	/**
     * createTables
     * set renders e formato delle tabelle
     */ 
	protected JComponent createTables() {		
		// create cell renders
		for(int i = 0; i < expiryCount; i++) {
		    
			// Three renderers per table, all told the table index, which the summary row uses to
			// alternate its background.
			OptionsTableCellRenderer rightRender = new OptionsTableCellRenderer(SwingConstants.RIGHT, CustomTableCellRenderer.ALLOW_SELECTION, i);
			OptionsTableCellRenderer leftRender = new OptionsTableCellRenderer(SwingConstants.LEFT, CustomTableCellRenderer.ALLOW_SELECTION, i);
			OptionsTableCellRenderer centerRender = new OptionsTableCellRenderer(SwingConstants.CENTER, CustomTableCellRenderer.ALLOW_SELECTION, i);
			
			// Each table has its own data source; refresh and the listeners fill it by table
			// index.
			tableDataSources[i] = new TableDataSource(tableFormat, dataFormat, application);
			// The anonymous subclass exposes the whole tables array to the drag-source table, with
			// strikeColumn marking the middle column.
			tables[i] = new DragSourceOptionsTable(tableDataSources[i], tableFormat, false,CustomTableCellRenderer.ALLOW_SELECTION, true, strikeColumn) {
				public Table[] getTableArray() {
					return tables;
				}       	
			};
			//set le rightRender, leftRender e centerRender
			tables[i].setRenders(rightRender, leftRender, centerRender);
			// highlight data change
			dataChangeHighlighters[i] = new TableDataChangeHighlighter(this, tables[i], tableFormat.getMonitoredColums());
			dataChangeHighlighters[i].setEnabled(application.getHighlighterStatus());
			dataChangeHighlighters[i].setMonocromatic(application.getHighlighterMonocromatic());
			dataChangeHighlighters[i].setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()), new Color(application.getUserSetup().getBiColor2()));				
			
			tables[i].setBackground(tableBGColor);
			tables[i].setOddBgRowColor(tableODDBGColor);
			tables[i].setForeground(tableFGColor);
			tables[i].setFont(contentFont); 
			tables[i].setRowHeight(contentFont.getSize()+3);
			tables[i].getTableHeader().setReorderingAllowed(false);
			
			// costruisco l'header solo per la prima tabella successivamente assegno un ColumnModel identico
			if (i == 0) {
				tables[i].getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
				tables[i].getTableHeader().setBackground(headerBGColor);
				tables[i].getTableHeader().setForeground(headerFGColor);
				tables[i].getTableHeader().setFont(headerFont);
				tables[i].getTableHeader().setBorder(BorderFactory.createMatteBorder(1,0,0,0,Color.white));
				tables[i].setGridColor(headerBGColor);
			} 
			else 
			{
				tables[i].setColumnModel(tables[0].getColumnModel());
				tables[i].setGridColor(GraphicUtil.getLightColorNew(headerBGColor,50));
			}		
			tables[i].setBorder(BorderFactory.createMatteBorder(1,0,1,0,headerBGColor));
			// The same popup listener on every table; the popup reads the selected cell of
			// whichever table invoked it.
			tables[i].addMouseListener(popupListener);
			tableDataSources[i].setTable(tables[i]);
		}
		
		//create mouse Listener unificato per il mouse input
		MouseListener tableMouseAdapter = new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				// Right clicks and presses before any search only reach the central-row
				// recomputation at the end.
				if (SwingUtilities.isLeftMouseButton(e) && optionsData != null)  {				
					final Object source = e.getSource();
					JTable t = null;
					int index = -1;
					// Finds which table was pressed so index matches the slot in optionsData,
					// firstRowsData and the id arrays.
					for(int i = 0; i < tables.length; i++) {
						if (source == tables[i]) {
							t = tables[i];
							index = i;
							break;
						}
					}
					if (t != null) {						
						Point p = e.getPoint();
						int col = t.columnAtPoint(p);
						int row = t.rowAtPoint(p);						
						   
						TableDataSource tds = (TableDataSource)t.getModel();
						TableDataI dataSource = tds.getDataSource();
						// More than one row means the table is expanded and is collapsed to its
						// summary; otherwise it is expanded to the full data. If the source is
						// empty or missing, runnable stays null and the new thread started below
						// has nothing to run.
						if (row == 0 && col == strikeColumn) {
							Runnable runnable = null;
							final int tableIdx = index;	
							// Collapse: show the summary copy, then resize and unsubscribe on a
							// background thread.
							if(dataSource != null && dataSource.getRowCount() > 1) {
								tds.setData(firstRowsData[index]);
								runnable = new Runnable() {
									@Override
									public void run() {
										Point p = getLocation();
										Dimension dim1 = getSize();
										Dimension dim2 = tables[tableIdx].getSize();
										// Space left between the window's top and the bottom of
										// the desktop scroller; the window never grows past it and
										// never shrinks below 121 pixels.
										int dimyS = application.scroller.getHeight()-p.y;
										int r = tables[tableIdx].getRowHeight();
										// Current height minus the expanded table's height plus
										// one row, i.e. the height once this table shows only its
										// summary row.
										int dimy = dim1.height-dim2.height + r;
										// With a vertical scrollbar the height is fitted to the
										// sixth table's bottom plus five rows, capped by the
										// available space; the wider width leaves room for the
										// scrollbar.
										if(tableScrollPane.getVerticalScrollBar().isShowing()){
											if(dimyS > 121) {
												setSize(dim2.width+20, dimyS);
											}else {
												setSize(dim2.width+7, 121);
											}				            							    
											Point pt = tables[5].getLocation();
						 					int alt = tables[5].getHeight();
						 					int dimmy = pt.y+alt+5*r-7;
						 					if(dimmy < application.scroller.getHeight()-p.y) {
						 						if(pt.y+alt+5*r-7 > 121) {
						 							setSize(dim2.width+7, pt.y+alt+5*r-7);
						 						}else {
						 							setSize(dim2.width+7, 121);
						 						}				            					    
						 					}else{
						 						if(application.scroller.getHeight()-p.y > 121) {
						 							setSize(dim2.width+20, application.scroller.getHeight()-p.y);
						 						}else {
						 							setSize(dim2.width+7,  121);
						 						} 
						 						tables[tables.length-1].invalidate();
			 									tables[tables.length-1].revalidate();
								 			}								            
										} else {
											if(dimy > 121) {
												setSize(dim2.width+7, dimy);
											}else {
												setSize(dim2.width+7, 121);
											}
										}
					            	
					            		// A collapsed table no longer needs live prices, so its
					            		// call and put ids are unsubscribed; the listeners are
					            		// created first so the same objects are passed as at
					            		// subscription.
					            		if (instrumentsIdArray[tableIdx] != null) {
					            			if (priceCallListeners[tableIdx] == null) {
					            				priceCallListeners[tableIdx] = new PriceCallOptionsListener(tableIdx);
					            			}
					            			if (pricePutListeners[tableIdx] == null) {
					            				pricePutListeners[tableIdx] = new PricePutOptionsListener(tableIdx);
					            			}
								            application.getStockInfoManager().multipleUnsubscribe(instrumentsIdCallArray[tableIdx], priceCallListeners[tableIdx]);
								            application.getStockInfoManager().multipleUnsubscribe(instrumentsIdPutArray[tableIdx], pricePutListeners[tableIdx]);
					            		}
									}
								};
							}else {
								// Expand: show the full data, then resize once layout has settled
								// and subscribe on a background thread.
								if(dataSource != null && dataSource.getRowCount() > 0) {
									tds.setData(optionsData[index]);
									revalidate();
									// Deferred so the table's size is measured after revalidate
									// has laid it out with all its rows.
									SwingUtilities.invokeLater(new Runnable() {
							            public void run() {
							            	Point p = getLocation();
											Dimension dim1 = getSize();
											Dimension dim2 = tables[tableIdx].getSize();
											int dimyS = application.scroller.getHeight()-p.y;
											int r = tables[tableIdx].getRowHeight();
											// Current height plus the table's new height minus the
											// one row it already took while collapsed, used only
											// if it fits in the space left.
											int dimy = dim1.height+dim2.height-r;
											if(dimy < dimyS) {
												setSize(dim2.width+7, dimy);
											}else {													
												setSize(dim2.width+20, dimyS);
											}
											for (int i=0;i<tables.length;i++) {
												tables[i].revalidate();
											}
							            }
							          });								            
										// Subscribes every call and put id of this expiry, so
										// updates reach this table through listeners keyed by
										// index.
										runnable = new Runnable() {
											public void run() {
												if (instrumentsIdArray[tableIdx] != null) {
													if (priceCallListeners[tableIdx] == null) {
														priceCallListeners[tableIdx] = new PriceCallOptionsListener(tableIdx);
													}
													if (pricePutListeners[tableIdx] == null) {
														pricePutListeners[tableIdx] = new PricePutOptionsListener(tableIdx);
													}
												application.getStockInfoManager().subscribeStocks(instrumentsIdCallArray[tableIdx], priceCallListeners[tableIdx]);
												application.getStockInfoManager().subscribeStocks(instrumentsIdPutArray[tableIdx], pricePutListeners[tableIdx]);
											}
									}
								};									
							}
						}
					  (new Thread(runnable)).start();
					}else if(row != 0 && col == 0){
						String id = (String)dataSource.getRowDataField(row, 1);
						quoteRequest(id);
					}else if(row != 0 && col == tableFormat.getColumnCount()-1){
						String id =(String)dataSource.getRowDataField(row, 22);
						quoteRequest(id);
					}else if (col >= 0) {
						String id = null;
						if (col < strikeColumn) {
							id = (String)dataSource.getRowDataField(row, 1);
						}
						else if (col > strikeColumn) {
							id = (String)dataSource.getRowDataField(row, 22);
						}

						// "0" marks no instrument and blocks both branches below.
						final String cid = id != null? id : "0";
						// A double click opens a new order entry for the instrument, but only when
						// no order entry is linked.
						if (!isLinkedwindowOn(linkedOrderEntry) && e.getClickCount() == 2 && (cid != "0")) {
							Object[] params = new Object[] {
									application, cid, new Integer(5), 0, false,
									null, null, null, null, null
							};

							detachOrderEntry.setConstructorParameters(params);
							detachOrderEntry.actionPerformed(null);                					
							e.consume();
						}
						else if((e.getClickCount() == 1) && cid != "0") {
							if (isLinkedwindowOn(linkedOrderEntry)) {
								linkedOrderEntry.addItem(cid);
								linkedOrderEntry.moveToFront();
								e.consume();
							}
							else {
								linkedOrderEntry = null;
							}

							if (isLinkedwindowOn(linkedOrder)) {
								linkedOrder.addItem(cid);
								linkedOrder.moveToFront();
							}
							else {
								linkedOrder = null;
							}
						}
					}
					}
				}//end if mouse
				//ricalcolo il centralRow di ogni tabella ad ogni click
				for(int i = 0; i < tables.length; i++) {
					if(tables[i].getRowCount() > 1 && lastUnderlyingPrice > 0 && (centralRow[i] <= 0 || lastUnderlyingPrice < limInf[i].doubleValue() || lastUnderlyingPrice > limSup[i].doubleValue())) {
						// The search starts at the middle row and walks toward the price (see
						// getCentralRow).
						int rowNum = tables[i].getRowCount()/2;
						centralRow[i] = getCentralRow(tables[i],rowNum,lastUnderlyingPrice);
						
						 //rifaccio anche l'assegnamento dei limiti inf e sup
						 TableDataSource dataSource = (TableDataSource)tables[i].getModel();
						 int r = centralRow[i];
						 Number valRif = ((Number)dataSource.getDataSource().getRowDataField(r, 0));					   
						 // If the central strike is at or below the price, the band runs from it
						 // to the next strike (or collapses onto it near the last row); otherwise
						 // from the previous strike to it. Example: strikes 90…110 on rows 1–5 and
						 // price 101 give central row 4 (strike 105) and band 100–105.
						 if(valRif.doubleValue() <= lastUnderlyingPrice) {
							 limInf[i] = (Number)dataSource.getDataSource().getRowDataField(r, 0);
							 if(r+1 < tables[i].getRowCount()-1) {
								 limSup[i] = (Number)dataSource.getDataSource().getRowDataField(r+1, 0);
							 }else {
								 limSup[i] = (Number)dataSource.getDataSource().getRowDataField(r, 0);
							 }								   
						 }else {
							 if(r > 2) {
								limInf[i] = (Number)dataSource.getDataSource().getRowDataField(r-1, 0);
							 }else {
								limInf[i] = (Number)dataSource.getDataSource().getRowDataField(r, 0);
							 }								  
							 limSup[i] = (Number)dataSource.getDataSource().getRowDataField(r, 0);							
						 }
					}
					// All three renderers of the table need the central row, since each column is
					// drawn by one of them.
					OptionsTableCellRenderer right = ((OptionsTableCellRenderer)tables[i].getRightRender());
					OptionsTableCellRenderer center = ((OptionsTableCellRenderer)tables[i].getCenterRender());
					OptionsTableCellRenderer left = ((OptionsTableCellRenderer)tables[i].getLeftRender());
					right.setCentralRow(centralRow[i]);
					center.setCentralRow(centralRow[i]);
					left.setCentralRow(centralRow[i]);
					tables[i].repaint();
				}
			}
		};
		//aggiungo il mouseAdapter a tutte le table
		for(int i = 0; i < tables.length; i++) {
			tables[i].addMouseListener(tableMouseAdapter);	  
		}
		
		tablesPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		tablesPanel.setBackground(bgColor);    
		// SpringLayout stacks table 0's header and the twelve tables in one column, tables.length
		// + 1 rows, with no gaps.
		SpringLayout layout = new SpringLayout();
		tablesPanel.setLayout(layout);
		tablesPanel.add(tables[0].getTableHeader());
		tablesPanel.add(tables[0]);
		for (int i = 1; i < tables.length; i++) {
			tablesPanel.add(tables[i]);
		}
		GraphicUtil.makeSpringCompactGrid(tablesPanel,tables.length+1,1,0,0,0,0);
		
		return tablesPanel;
	}//createTables
	
	/**
	 * createPopupMenu()
	 * Creates popup menu 
	 */
    protected void createPopupMenu()
    {              
    	// show() is overridden to update the actions for the selected cell and to keep the popup
    	// inside the desktop.
    	popup = new JPopupMenu()
        {
        	public void show(Component invoker, int x, int y)
        	{
        		if (invoker instanceof JTable) {
        			// Drops the link border if the linked windows have gone.
        			checkLinkedWindows();
        			
        			JTable t = (JTable)invoker;
        			// Uses the selected cell, not the click point; nothing selected disables the
        			// instrument actions.
        			int row = t.getSelectedRow();
        			int col = t.getSelectedColumn();        			        			
        			boolean enable = ((col >= 0) && (row >= 0));
        			
        			String id = null;
        			if (enable) {
        				TableDataSource tds = (TableDataSource)t.getModel();

        				// The strike column belongs to neither call nor put, so it disables the
        				// instrument actions.
        				if (col < strikeColumn) {
        					id = (String)tds.getDataSource().getRowDataField(row, 1);
        				}
        				else if (col > strikeColumn) {
        					id = (String)tds.getDataSource().getRowDataField(row, 22);	
        				}
        				else {
        					enable = false;
        				}
        			}
        			
        			// Same constructor arguments as a double click, with a null id when nothing is
        			// selected.
        			Object[] params = new Object[] {
        					application, id, new Integer(5), 0, false,
        					null, null, null, null, null
        			};

        			detachOrderEntry.setConstructorParameters(params);
        			
        			detachOrderEntry.setEnabled(enable);       
        			
        			// While no order entry is linked the item offers to link one for the selected
        			// id; while linked it offers to unlink and carries no id.
        			if (!isLinkedwindowOn(linkedOrderEntry)) {
        				linkedOrderEntry = null;
        				linkOrderEntry.setName(linkStr + " " + application.getResourceString("BOOK_LABEL"));
           				
        				if (id != null) {
        					linkOrderEntry.setId(id);
        				}
        			}
        			else {
        				linkOrderEntry.setName(undoLinkStr + " " + application.getResourceString("BOOK_LABEL"));
        				linkOrderEntry.setId(null);
        			}
        			
        			linkOrderEntry.setEnabled(enable);
        			
        			// Same toggle for the live-orders link.
        			if (!isLinkedwindowOn(linkedOrder)) {
        				linkedOrder = null;
        				linkExternalLiveOrder.setName(linkStr + liveOrdersStr);
           				
        				if (id != null) {
        					linkExternalLiveOrder.setId(id);
        				}
        			}
        			else {
        				linkExternalLiveOrder.setName(undoLinkStr + liveOrdersStr);
        				linkExternalLiveOrder.setId(null);
        			}
        			
        			linkExternalLiveOrder.setEnabled(enable);
        			// The hide/show label follows the current panel state, which may have changed
        			// since the menu was built.
        			if (filterPanelOn) {
        				hideAction.setName(hideFilterStr);
        			}
        			else {
        				hideAction.setName(showFilterStr);
        			}

        			// The popup's bottom-right corner is translated to desktop coordinates using
        			// the window position, header and filter panel heights and scroll offsets.
        			Dimension dim = popup.getPreferredSize();
        			Point loc = OptionsObserverWindow.this.getLocation();
        			
        			// dimensione dell'header della JTable
        			int other = tables[0].getTableHeader().getSize().height + (filterPanelOn?filterPanel.getSize().height:0);  
        			// spostamento verticale dovuto allo scroll
        			int scrollVert = tableScrollPane.getVerticalScrollBar().getValue();
        			// spostamento laterale dovuto allo scroll
        			int scrollHor = tableScrollPane.getHorizontalScrollBar().getValue();
        			// calcolo posizione corretta del popup
        			int cy = y-scrollVert+dim.height+loc.y+other;        			
        			int cx = x-scrollHor+dim.width+loc.x;
        			
        			Dimension tot = application.getDesktopPaneDimension();
        			boolean flagy = tot.height >= cy;
        			boolean flagx = tot.width >= cx;
        			
        			// Overflow at the bottom moves the popup up by the excess, e.g. cy 940 on a
        			// 900-high desktop lifts y by 40; overflow at the right opens it to the left
        			// of the point.
        			if (!flagy) {
        				y = y-(cy-tot.height);
        			}
        			if (!flagx) {
        				x = x-dim.width;
        			}
        		}
        		
        		super.show(invoker, x, y);
        	}
        };
        
        
        application.getResourceString("OPEN_LABEL");
        // PopupListener shows this popup for the tables it is attached to in createTables.
        popupListener = new PopupListener(popup);

        // open order entry
        int max = application.getUserManager().getMaxNumberOfBook();
        // Opens an order entry while the user's book limit allows, warning with
        // BOOK_NUMBER_WARNING otherwise.
        detachOrderEntry = new CheckDetachInternalWindowAction(application.getResourceString("OPEN_LABEL") + " "
        		+ application.getResourceString("BOOK_LABEL"), application, OrderEntryWindow.class,
        		null, OrderEntry.class, max, application.getResourceStringParameter("BOOK_NUMBER_WARNING",
        				Integer.valueOf(max)));
        JMenuItem menuItem = new JMenuItem(detachOrderEntry);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        // Starts in the "link" state; show() switches the label and id as links come and go.
        linkOrderEntry = new ActionLinkOrderEntry(linkStr + " " + application.getResourceString("BOOK_LABEL"), application); 
        menuItem = new JMenuItem(linkOrderEntry);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);
        
		linkExternalLiveOrder = new ActionLinkLiveOrder(linkStr + liveOrdersStr, application); 
		menuItem = new JMenuItem(linkExternalLiveOrder);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);
        
        popup.add(new MySeparator(confBgColor));
        
        // Initial label only; show() corrects it each time the menu opens.
        if (filterPanelOn) {
			hideAction = new HideAction(hideFilterStr);
        }
        else {
			hideAction = new HideAction(showFilterStr);	
        }

        menuItem = new JMenuItem(hideAction);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);  
        menuItem.setFont(df);
        popup.add(menuItem);        
        
        popup.add(new MySeparator(confBgColor));

        // Fonts/colours and column choosers both open at the origin and are keyed
        // "OptionsObserver".
        String settingStr = application.getResourceString("SETTINGS_LABEL");
        JMenu settingsMenu = new JMenu(settingStr + "...");
        settingsMenu.setBackground(confBgColor);
        settingsMenu.setForeground(confFgColor);
        settingsMenu.setFont(df);

        // reloadGraphics resets these parameters after tableGraphics changes so the chooser edits
        // the current object.
        confAction = new DetachSingleInternalWindowAction(application.getResourceString("FONT_AND_COLOR_LABEL"),
                application, FontsColorsOptionChooserWindow.class, null);
        confAction.setConstructorParameters(new Object[] {
                application, tableGraphics, "OptionsObserver", "OptionsObserver"
        });
        confAction.setPoint(new Point(0, 0));
        JMenuItem configuraItem = new JMenuItem(confAction);
        configuraItem.setBackground(confBgColor);
        configuraItem.setForeground(confFgColor);
        configuraItem.setFont(df);
        settingsMenu.add(configuraItem);

        // The column chooser gets the same tableFormat and dataFormat the tables use.
        columnAction = new DetachSingleInternalWindowAction(application.getResourceString("COLUMNS_LABEL"), application,
                OptionsColumnsChooserWindow.class, null, "OptionsObserver");
        columnAction.setConstructorParameters(new Object[] {
                application, "OptionsObserver", "OptionsObserver", tableFormat, dataFormat, null
        });
        columnAction.setPoint(new Point(0, 0));
        JMenuItem columnChooserItem = new JMenuItem(columnAction);
        columnChooserItem.setBackground(confBgColor);
        columnChooserItem.setForeground(confFgColor);
        columnChooserItem.setFont(df);
        settingsMenu.add(columnChooserItem);

        popup.add(settingsMenu);
        popup.add(new MySeparator(confBgColor));
                
        // Copy and close items show the action's accelerator when it has one.
        ActionTemplate copyAction = new CopyTextAction(popup, application);
        menuItem = new JMenuItem(copyAction);
        KeyStroke keyStroke = copyAction.getKeyStroke();
        if (keyStroke != null) {
        	menuItem.setAccelerator(keyStroke);
        }
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);
                
        popup.add(new MySeparator(confBgColor));
                
        closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
        menuItem = new JMenuItem(closeAction);
        keyStroke = closeAction.getKeyStroke();
        if (keyStroke != null) {
        	menuItem.setAccelerator(keyStroke);
        }
        
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);
    }//createPopupMenu
	
    /**
     * gets last referencePrice
     * 
     * @return last referencePrice or 0
     */
    private Number getRefPrice() {
    	// Tries the live price cache for the underlying, then its stored anag row, each first
    	// field 19 then field 22; returns 0 when none is found, which refresh reads as no price.
    	Number n = null;
		if (underlyingId != null) {
	    	n = (Number)application.getStockInfoManager().getPriceField(underlyingId, 19);
			if (n == null) {
		    	n = (Number)application.getStockInfoManager().getPriceField(underlyingId, 22);
			}
		}
		if (n == null && underlyingAnag != null) {
			n = (Number)underlyingAnag.getFieldValue(19);
			if (n == null) {
				n = (Number)underlyingAnag.getFieldValue(22);
			}
		}
    	
		return n!=null?n:new Double(0);
    }
    
    //****************   DATA METHODS  ********************/
    
    /**
     * cerca le opzioni del sottostante indicato e aggiorna le tabelle
     */
    public void refresh() 
    {
    	// Loaded on the first refresh only, before they can be needed by the retry logic.
    	if (optionsShortVisibilityMkts == null) {
    		optionsShortVisibilityMkts = this.application.getStockAnagManager().getOptionsShortVisibilityMkt();
    	}   	
    	if (optionsVeryShortVisibilityMkts == null) {
    		optionsVeryShortVisibilityMkts = this.application.getStockAnagManager().getOptionsVeryShortVisibilityMkts();
    	}
        // An empty symbol stops the search with a warning before anything changes.
        String symbol = symbolField.getText().trim();
        if (symbol == null || symbol.length() == 0) 
        {
          application.showMessageDialog(application.getResourceString("UNDERLYING_LABEL"));
          return;
        }
        // The symbol must resolve to an instrument id, otherwise the same warning is shown and
        // state is untouched.
        String instId = application.getStockAnagManager().getInstrumentIdFromSymbol(symbol);
        if (instId == null) 
        {
          application.showMessageDialog(application.getResourceString("UNDERLYING_LABEL"));
          return;
        }
        // On a change of underlying the old one is unsubscribed from listener 0 before its anag
        // row and id are replaced.
        if (underlyingId == null || !instId.equals(underlyingId)) 
        {
          if (underlyingId != null) 
          {
            application.getStockInfoManager().unsubscribe(underlyingId, priceCallListeners[0]);
          }
          // The stored id is read back from field 0 of the anag row.
          underlyingAnag = application.getStockAnagManager().getRowFromInstrumentId(instId);
          underlyingId = (String)underlyingAnag.getFieldValue(0);
        }
        try 
        {
          // check() validates the typed text and throws ApplicationException on bad input, handled
          // below with a format warning.
          fromStrikeField.check();
          toStrikeField.check();
          Number from = fromStrikeField.getNumber();
          Number to = toStrikeField.getNumber();
          // The strike range needs both bounds or neither.
          if ((from != null && to == null) || (to != null && from == null)) 
          {
            application.showMessageDialog(application.getResourceString("STRIKE1_WARNING"));
            return;
          }
          else if ((from != null && to != null) && from.doubleValue() >= to.doubleValue()) 
          {
            application.showMessageDialog(application.getResourceStringMultiParameter("STRIKE2_WARNING", new Object[]{
                fromStrikeField.getName(), toStrikeField.getName()
            }));
            return;
          }
          // Wait cursor during the search; every exit path below restores the default one.
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          stockType = null;
          mkt = null;
          
          // Type follows the combo: index 1 is American, anything else European.
          type = "EUROPEAN";
    	  if(typeFilterCombo.getSelectedIndex()==1) {
    		  type = "AMERICAN";
    	  }

    	String expFilter = getExpFilter();  
          
    	System.out.println("### Input_Value - Id: "+underlyingId+" / From: "+from+" / To: "+to + " / Tipologia: "+type + " / Filter: "+ expFilter);  	
    	// Returns one table per expiry, possibly with null or empty entries.
    	UpdatableTableData[] upData = application.getStockAnagManager().searchEngineOptions(underlyingId, from, to, type, expFilter);  
    	
	  	// Reaching this line means the search returned, so the retry counter starts over.
	  	refreshCount = 0;
	  	// Stock type and market for isWeeklyOption come from row 1, field 24 and field 40, of the
	  	// first non-empty expiry.
	  	for(int i=0; i<upData.length; i++){
	  		if(upData[i] != null && upData[i].getRowCount() > 0){
	  			stockType = (String)upData[i].getRowDataField(1, 24);
	  			mkt = (String)upData[i].getRowDataField(1, 40);
	  			break;
	  		}
	  	}
	  	// Keeps only non-empty expiries, at most expiryCount: entries 0, 2 and 3 non-empty give
	  	// optionsData of length 3 with those entries in order.
	  	Vector<Integer> v = new Vector<Integer>();
	  	for(int i=0; i<Math.min(upData.length, expiryCount); i++){
	  		if(upData[i] != null && upData[i].getRowCount() > 0){
	  			v.add(i);
	  		}
	  	}
	  	optionsData = new UpdatableTableData[v.size()];
	  	for(int i=0; i<Math.min(v.size(), expiryCount); i++){
	  		optionsData[i] = upData[v.get(i)];
	  	}
	  	
          setCursor(Cursor.getDefaultCursor());
         							 
         // The number format depends on the underlying, which may have just changed.
         decimalMinDigitFormat = application.getDecimalMinDigitFormat(underlyingAnag);
         
         if (underlyingAnag != null)
         	setTitle("QuickOption - " + (String)underlyingAnag.getFieldValue(6));
        } 
        catch (ApplicationException ae) 
        {
        	// Validation and search errors leave no data; two specific codes get a format warning
        	// naming the first error parameter, others show the bare code.
        	optionsData = null;
        	String text = null;
        	if (ae.getErrorCode() == 666903L ||
           		ae.getErrorCode() == 666907L) 
        	{
           		text = application.getResourceStringParameter("BAD_FORMAT_WARNING", ae.getErrorParameters()[0]);
        	}
        	else 
        	{
           	 	text = "Error " + ae.getErrorCode();
        	}
        	
        	application.showMessageDialog(text);
        	setCursor(Cursor.getDefaultCursor());
        	return;
        } 
        catch (Exception e) 
        {
        	// For a general failure with a known price and fewer than two retries, one specific
        	// wrapped error code makes refresh narrow the strike range around the price and search
        	// again.
        	optionsData = null;
        	// rendo i limiti piu' ampi
        	double price =  getRefPrice().doubleValue();
        	// Without a price there is nothing to centre a range on, and after two retries the
        	// error is reported; both reset the retry state.
        	if(price <= 0 || refreshCount > 1) {
        		application.handleException(e);
                refreshCount = 0;
            	flagTypeChaged = false;
        	}else {
        		System.out.println("QuickOptions: Trovate troppe opzioni");
        		String text = null;
	        	String code = null;
	        	if(e instanceof IWException) {
	        		Throwable ex = ((IWException)e).getWrappedException();
	        		if(ex instanceof IWException) {
	        			IWException we = (IWException)ex;
	        			if(we.getCode() == 667502) {
	        				// Tick size from field 9 and market code from field 4 of the
	        				// underlying's anag row.
	        				Number tick = (Number)underlyingAnag.getFieldValue(9);
	        				String mkt = (String)underlyingAnag.getFieldValue(4);
	        				boolean flag = false;
	        				int flagPerc = 0; // 1 = veryShort / 2 = short
	        				// The market is classed as very short (1), short (2) or neither (0) by
	        				// the configured lists; a null market stays 0.
	        				if (mkt != null){
	        					for(int i=0; i<optionsVeryShortVisibilityMkts.length; i++){
	        						if(mkt.equalsIgnoreCase(optionsVeryShortVisibilityMkts[i])){
	        							flag = true;
	        							flagPerc = 1;
	        							break;
	        						}
	        					}
	        					if(!flag){
	        						for(int i=0; i<optionsShortVisibilityMkts.length; i++){
	        							if(mkt.equalsIgnoreCase(optionsShortVisibilityMkts[i])){
	        								flagPerc = 2;
	        								break;
	        							}
	        						}
	        					}
	        				}
	        				// First retry: 4, 8 or 30 percent either side by market class; a later
	        				// retry: 3 percent.
	        				double optVisPerc;
	        				if(refreshCount > 0){
	        					optVisPerc = 3;
	        				}else{
	        					if(flagPerc == 1){
	        						optVisPerc = 4;
	        					}else if(flagPerc == 2){
	        						optVisPerc = 8;
	        					}else{
	        						optVisPerc = 30;
	        					}
	        				}
	        				// E.g. 30 percent gives factors 0.7 and 1.3, so price 200 becomes 140
	        				// to 260.
	        				double fromPerc = 1-(optVisPerc/100);
	        				double toPerc = 1+(optVisPerc/100);	        				
        					if(tick != null){
		        				double tmpFrom = price*fromPerc;
		        				double tmpTo = price*toPerc; 
		        				// Each bound is rounded down to a multiple of the tick, e.g.
		        				// 142.31 with tick 0.5 becomes 142.0; the scale of six decimals
		        				// trims floating noise.
		        				BigDecimal bd = new BigDecimal( (tmpFrom - (tmpFrom%tick.doubleValue())) );
		        				bd = bd.setScale(6, BigDecimal.ROUND_HALF_DOWN);
		        				BigDecimal bd1 = new BigDecimal( (tmpTo - (tmpTo%tick.doubleValue())) );
		        				bd1 = bd1.setScale(6, BigDecimal.ROUND_HALF_UP);
		        				fromStrikeField.setNumber(bd.doubleValue());
		        				toStrikeField.setNumber(bd1.doubleValue());
        					}else{
        						fromStrikeField.setNumber((price*fromPerc));
		        				toStrikeField.setNumber((price*toPerc));
        					}
	        				// The retry runs recursively on this thread; a first failure leads to
	        				// the 3 percent try, and a failure at count 2 is reported.
	        				refreshCount++;
	        				refresh();
	        			}else {
	        				application.handleException(e);	      	
	        			}
	        		}else {
	        			application.handleException(e);     		
	        		}
	        	}else {
	        		application.handleException(e);
	        	}
	        	
        	}
        	// Returns after the catch, so the code below never sees a failed search.
        	setCursor(Cursor.getDefaultCursor());
        	return;
        }
        
        // Old subscriptions go before the id arrays are rebuilt; unsubcribeAll captures the
        // current arrays, so replacing them next does not affect it.
        unsubcribeAll(false);
    	// Nothing found: the first time, the type combo is flipped and the search repeated with
    	// the other type; if that also finds nothing, every table is cleared and a warning shown.
    	if (optionsData == null || optionsData.length == 0) 
    	{
    		if(flagTypeChaged) {
    			optionsData = null;
    			firstRowsData = null;
            	for (int i = 0; i < tableDataSources.length;i++) {
                    tableDataSources[i].setData(null);
            	}
            	application.showMessageDialog(application.getResourceString("NO_DATA_FOUND_WARNING"));
            	flagTypeChaged = false;
        		return;
    		} 
    		// Marks that the next refresh is a retry with the flipped type.
    		flagTypeChaged = true;
    		if(typeFilterCombo.getSelectedIndex() == 1) {
    			typeFilterCombo.setSelectedIndex(0);
    		}else {
    			typeFilterCombo.setSelectedIndex(1);
    		}
    		refresh();
    		return;
    	}
    	
    	// Counts expiries without rows; if all are empty the same flip-and-retry rule applies.
    	int voidCount = 0;
    	for (int i = 0;i < optionsData.length;i++) {
    		if (optionsData[i] == null || optionsData[i].getRowCount() == 0) {
    			voidCount++;
    		}
    	}

    	if (voidCount == optionsData.length) {
    		if(flagTypeChaged) {
    			optionsData = null;
    			firstRowsData = null;
    			for (int i = 0;i < tableDataSources.length;i++) {
    				tableDataSources[i].setData(null);
    			}
    			application.showMessageDialog(application.getResourceString("NO_DATA_FOUND_WARNING"));
    			flagTypeChaged = false;
    			return;
    		}
    		flagTypeChaged = true;
    		if(typeFilterCombo.getSelectedIndex() == 1) {
    			typeFilterCombo.setSelectedIndex(0);
    		}else {
    			typeFilterCombo.setSelectedIndex(1);
    		}
    		refresh();
    		return;
    	}
		// Data found, so a later empty search may flip the type again.
		flagTypeChaged = false;
        // Every id array is rebuilt for the new expiries before tables show anything.
        firstRowsData = new UpdatableTableData[optionsData.length];
        instrumentsIdArray = new String[optionsData.length][];
        instrumentsIdCallArray = new String[optionsData.length][];
        instrumentsIdPutArray = new String[optionsData.length][];
        for (int i = 0; i < optionsData.length; i++) 
        {
          if (optionsData[i] != null && optionsData[i].getRowCount() > 0) 
          {
	          // Summary copy of row 0 only, which each table shows while collapsed.
	          firstRowsData[i] = new UpdatableTableData(16, 
	              new ArrayData[]{ (ArrayData)optionsData[i].getRowData(0) });
	          // Table 0's summary row takes the underlying id in field 1, so call-listener updates
	          // for the underlying, keyed on field 1, land in it.
	          if (i == 0) 
	          {
	            firstRowsData[i].setRowDataField(0, 1, underlyingId);
	          }
	          
	          // Row 0 is included, so its ids are subscribed along with the option rows.
	          int count = optionsData[i].getRowCount();
	          
	          instrumentsIdCallArray[i] = new String[count];
	          instrumentsIdPutArray[i] = new String[count];
	          
	          // Interleaved array holds the call and put of each row: row j uses slots 2j and 2j +
	          // 1.
	          int num = count * 2;
	          
	          instrumentsIdArray[i] = new String[num];
	          
	          for (int j = 0, instrIdx = 0; j < optionsData[i].getRowCount(); j++) 
	          {
	        	  
	        	String callId = (String)optionsData[i].getRowData(j).getFieldValue(1);
	            String putId = (String)optionsData[i].getRowData(j).getFieldValue(22);
	            
	            // In the first expiry the underlying's own id is excluded from the call list
	            // because the underlying is subscribed separately below.
	            if (callId != null && i == 0 && callId.equals(underlyingId))
	              callId = null;
	            
	            
	            instrumentsIdCallArray[i][j] = callId != null ? callId : "0";
	            instrumentsIdPutArray[i][j] = putId != null ? putId : "0";
	            instrumentsIdArray[i][instrIdx++] = callId != null ? callId : "0";
	            instrumentsIdArray[i][instrIdx++] = putId != null ? putId : "0";
	          }
          }
        }
        
        // Tables with no expiry are emptied and all others start collapsed on their summary row.
        for (int i = 0; i < tableDataSources.length;i++) 
        {
        	if (i >= firstRowsData.length)
        	{
        		tableDataSources[i].setData(null);
       		}
        	else 
        	{
        		tableDataSources[i].setData(firstRowsData[i]);
        	}
        }
        
        // Width of table 0 plus 4, height 110 plus the current height of every table.
        int x = tables[0].getSize().width;
        int y = 110;
        for (int i = 0; i < tables.length; i++) 
        {
          y += tables[i].getSize().height;
        }
        setSize(x + 4, y);
        
        // The underlying is subscribed with listener 0, whose call-side handler follows its price.
        if (priceCallListeners[0] == null) 
        {
        	priceCallListeners[0] = new PriceCallOptionsListener(0);
        }
        
        application.getStockInfoManager().subscribeStock(underlyingId, priceCallListeners[0]);
  }//refresh
    
    /**
     * Index 0 (all expiries) gives null, meaning no expiry filter is sent.
     */
    private String getExpFilter() {
    	String expFilter = null;
  	  	if(expiryFilterCombo.getSelectedIndex() == 1) {
			  expFilter = "W";
		}else if(expiryFilterCombo.getSelectedIndex() == 2) {
			  expFilter = "M";
		}else if(expiryFilterCombo.getSelectedIndex() == 3) {
	  		  expFilter = "Q";
		}
  	  	
  	  	return expFilter;
  	}
    
    /** method that associates an expiration type to the specified option expiration date
     * @param expDate expiration date of the option
     * @param expirationType nullable - nullable expiration type of the option
     * @return expiration type (1 = weekly, 2 = monthly) 
     */
    protected int checkExpType(Long expDate, String expirationType)
    {
    	// A given expiration type decides directly: containing "M" is monthly (2), anything else
    	// weekly (1); without one the date is classified by week of month.
    	int optType;
    	if (expirationType != null) 
    	{
    		optType =  expirationType.contains("M")?2:1;
    	}
    	else
    	{
	        // Weeks start on Monday and a month's first week needs at least three days, which sets
	        // WEEK_OF_MONTH for isWeeklyOption.
	        Calendar expiryWeek = Calendar.getInstance();
	        expiryWeek.setMinimalDaysInFirstWeek(3);
	        expiryWeek.setFirstDayOfWeek(Calendar.MONDAY);
	    	expiryWeek.setTimeInMillis(expDate);
	        if (isWeeklyOption(expiryWeek)) 
	        {
	        	optType = 1;
	        }
	        else
	        {
	        	optType = 2;
	        }
    	}
    	
    	return optType;
    }
    
    
    
    private boolean isWeeklyOption(Calendar expiryWeek) {
    	// Weeks are classified only for stock types "16" or "17" on four listed markets; anything
    	// else counts as not weekly.
    	if(stockType != null && (stockType.equals("16")||stockType.equals("17")) && mkt != null &&
    	   (mkt.equals("DER")||mkt.equals("EUX")||mkt.equals("CME")||mkt.equals("OCC"))){
    		int weekInMonth = expiryWeek.get(Calendar.WEEK_OF_MONTH);

    		String nameSottostante = (String)underlyingAnag.getFieldValue(6);

    		// For one of those markets, when the underlying's name (field 6) starts with the given
    		// prefix, the monthly weeks differ.
    		if(mkt.equals("CME") && nameSottostante.startsWith("EMINI")){
    			int month = expiryWeek.get(Calendar.MONTH);
    			int  maxWeeknumber = expiryWeek.getActualMaximum(Calendar.WEEK_OF_MONTH);
    			// && binds before ||: week 3 of March, June, September or December (months 2, 5,
    			// 8, 11 zero-based), or the month's last week, is not weekly; all other weeks are.
    			if(weekInMonth == 3 && (month == 2 || month == 5 || month == 8 || month == 11) || weekInMonth == maxWeeknumber){
    				return false;
    			}else{
    				return true;
    			}  			
    		}else{
    			// Elsewhere only the third week of the month is treated as monthly.
    			if(weekInMonth == 3){
    				return false;
    			}else{
    				return true;
    			}
    		}
    	}
    	return false;
    }
    
    /**
     * invia una richiesta di quotazione per lo strumento indicato
     * @param instrumentId intrument Id
     */
    protected void quoteRequest(String instrumentId)
    {
    	// A null id is ignored; the request runs on a new thread so the caller, often the event
    	// thread, does not wait.
    	if (instrumentId != null)
		{
    		final String id = instrumentId;
    		
    		Runnable runnable = new Runnable()
			{
				public void run()
				{
					application.getOrderEntryManager().quoteRequest(id);	 
				}
			};
			(new Thread(runnable)).start();
		}
    }
    
    /**
     * unsubscribe tutti gli instruments id per le tabelle
     *
     */
    protected void unsubcribeAll(final boolean unsubscribeUnderlying)
    {
    	// The arrays are captured now, so refresh can replace the fields right after this call and
    	// the old ids are still unsubscribed.
    	final String[][] callIds = instrumentsIdCallArray;
    	final String[][] putIds = instrumentsIdPutArray;
    	Runnable runnable = new Runnable()
		{
			public void run()
			{
				boolean unsubscribe = unsubscribeUnderlying;
				// Each expiry's ids are unsubscribed with the listener of the same index used to
				// subscribe them.
				for (int i = 0; callIds != null && i < callIds.length; i++) 
				{
					if (callIds[i] != null)
						application.getStockInfoManager().multipleUnsubscribe(callIds[i], priceCallListeners[i]);
					
					if (putIds != null && putIds[i] != null)
						application.getStockInfoManager().multipleUnsubscribe(putIds[i], pricePutListeners[i]);
					
					// The underlying's unsubscription sits inside the loop, so it only runs when
					// at least one expiry array exists.
					if (underlyingId != null && unsubscribe)
					{
		                application.getStockInfoManager().unsubscribe(underlyingId, priceCallListeners[0]);
		            }
				}
				
			}
    	};
    	
    	(new Thread(runnable)).start();
    }
	    
	/**
	 * getHelpName
	 * 
	 * @return help name
	 */
	public String getHelpName() {
		return "";
	} //getHelpName
    
	/**
	 * return parametri di inizializzazione della finestra
	 * 
	 * @return parametri di inizializzazione
	 */
	public String getParameters() {
	// Saved as "id|from|to|filterOn", e.g. "123|100.0|120.0|true", with "0" for a missing part;
	// getSavedParameters and the constructor read it back.
	Number from = fromStrikeField.getNumber();
	Number to = toStrikeField.getNumber();
	parameters = ((underlyingId != null)? underlyingId : "0") + "|" + ((from != null)? from.toString() : "0") + "|" +
	             ((to != null)? to.toString() : "0") + "|" + filterPanelOn;
	return parameters;
	} //getParameters
   
	//****************   HIGHLIGHTER DATA CHANGE  ********************/
    
	/**
	 * enable/disable highlighter per vedere i cambiamenti in tempo reale
	 */
    public void setHighlighterEnabled(boolean flag, boolean mono) {    	
    	// Each existing highlighter is stopped and detached before a new one with the new settings
    	// replaces it on the same table.
    	for (int i = 0; i < dataChangeHighlighters.length; i++) {
    		if (dataChangeHighlighters[i] != null) {
    			dataChangeHighlighters[i].stop(); dataChangeHighlighters[i].removeAslistner();
    			dataChangeHighlighters[i] = new TableDataChangeHighlighter(this, tables[i], tableFormat.getMonitoredColums());    		
    			dataChangeHighlighters[i].setEnabled(flag);
    			dataChangeHighlighters[i].setMonocromatic(mono);
    			dataChangeHighlighters[i].setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()), new Color(application.getUserSetup().getBiColor2()));
    		}
    	}
    }//setHighlighterEnabled
    
	//****************   DRAG AND DROP  ********************/
	public void addItem(final String instrumantId){
		// The anag lookup runs in the background and doAfter applies the result.
		InternalWindowSwingWorker<DataI, Object> worker = new InternalWindowSwingWorker<DataI, Object> () {
			@Override
			protected DataI doInBackground() throws Exception {
				DataI data = null;
				// Ids starting with "$" are not looked up; doAfter shows FOREX_WARNING for them.
				if (instrumantId != null && !instrumantId.startsWith("$")) {
					data = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumantId);
				}
				return data;
			}
			
			@Override
			protected void doAfter(){
				// Unknown ids leave the window unchanged; lookup failures are only logged.
				if (!instrumantId.startsWith("$")) {
					try {
						DataI data = (DataI)get();
						if (data != null) {
							// Strike bounds are cleared so the new underlying is searched without
							// the old range.
							fromStrikeField.setText("");
							toStrikeField.setText("");
							Object symbol = data.getFieldValue(1);
							// A search starts only when the symbol differs from the current
							// underlying's, on its own thread.
							if (symbol != null && (underlyingAnag == null || !symbol.equals(underlyingAnag.getFieldValue(1)))) {
								symbolField.setText((String)symbol);
								Runnable runnable = new Runnable() 
								{
									public void run() {
										refresh();
									}
								};
								(new Thread(runnable)).start();
							}
						}
					} catch (InterruptedException interruptedEx) {
						LoggingService.getDefaultLogger().logError(this, interruptedEx);
					} catch (ExecutionException executionEx) {
						LoggingService.getDefaultLogger().logError(this, executionEx);
					}
				}
				else {
					application.showMessageDialog(application.getResourceString("FOREX_WARNING"));
				}
			}
		};
		worker.executeEhanced(this);
	}
	

	/**
	 * Same as addItem but runs the lookup on the caller's thread and keeps the strike fields.
	 */
	public void addItem_old(String instrumantId) 
    { 
        if (instrumantId != null) 
      {
        if (!instrumantId.startsWith("$")) 
         {
          DataI data = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumantId);
          if (data != null) 
          {
            Object symbol = data.getFieldValue(1);
            if (symbol != null && (underlyingAnag == null || !symbol.equals(underlyingAnag.getFieldValue(1))) )
            {
              symbolField.setText((String)symbol);
              Runnable runnable = new Runnable() 
              {
                public void run() 
                {
                  refresh();
                }
              };
              (new Thread(runnable)).start();
            }
          }
        }
        else
        {
        	application.showMessageDialog(application.getResourceString("FOREX_WARNING"));            	
        }
      }
    }
	///fine add item
	
	
	//****************   CUSTOMIZATION  ********************/
    
	/**
	 * usato per la selezione delle colonne
	 */
	public void reloadTableFormat() {
		// Rebuilds all tables after the column set changed, keeping the window width within the
		// new preferred width.
		Dimension dim = getSize();
  		tableFormat = (OptionsTableFormat)application.getTableFormat("Options");
  		// The strike column moves with the new column count.
  		strikeColumn =  tableFormat.getColumnCount()/2;
  		
  		//scroll pane da rimuovere dalla mainPanel
  		JComponent oldComp = tableScrollPane;
  		
        // Everything is unsubscribed before the rebuild; refresh below subscribes again.
        if (underlyingAnag != null) {
            unsubcribeAll(true);
        }
  		
  		//riassegno la tableScrollPane con il nuovo tableFormat
		JScrollPane newTableScrollPane = new JScrollPane(createTables());
		newTableScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(newTableScrollPane.getHorizontalScrollBar(), confBgColor));
		newTableScrollPane.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(newTableScrollPane.getVerticalScrollBar(), confBgColor));
		newTableScrollPane.setBackground(bgColor);
		newTableScrollPane.getViewport().setBackground(bgColor);
		newTableScrollPane.setBorder(BorderFactory.createEmptyBorder());
		mainPanel.remove(oldComp);
		tableScrollPane = newTableScrollPane;
		mainPanel.add("Center", tableScrollPane);

		// Reloads the same underlying into the new tables.
		if (underlyingAnag != null) {
			symbolField.setText((String)underlyingAnag.getFieldValue(1));
			refresh();
		}
		
		
		// A window wider than the tables' preferred width is narrowed to it; otherwise the old
		// size is restored.
		Dimension prefered = tables[0].getRealPreferredSize();
		if(dim.width > prefered.width) {
			setSize(prefered.width, dim.height);
		}else{
			setSize(dim);
		}
		
	}//reloadTableFormat
	

	
	/**
	 * ricarica la grafica riassegnando i nuovi valori ai renderers
	 * (usa in pratica gli stessi passi assegnazione della grafica
	 * in createTables())
	 */ 
	public void reloadGraphics() {
	    tableGraphics = application.getFontsColors().getTableGraphic("OptionsObserver");
		tableBGColor = tableGraphics.getCBG();    		
		tableODDBGColor = tableGraphics.getOddBG();
		tableFGColor = tableGraphics.getCFG();
		headerBGColor = tableGraphics.getHBG();
		headerMiddleBGColor = tableGraphics.getMiddleHBG();
		headerFGColor = tableGraphics.getHFG();
		contentFont = tableGraphics.getCFont();
		headerFont = tableGraphics.getHFont();
		// Only table 0's header is visible, so only its renderer is replaced.
		tables[0].getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
		for (int i = 0; i < tables.length; i++) {
			tables[i].setBackground(tableBGColor);
			tables[i].setOddBgRowColor(tableODDBGColor);
			tables[i].setForeground(tableFGColor);
			tables[i].getTableHeader().setBackground(headerBGColor);
			tables[i].getTableHeader().setForeground(headerFGColor);
			tables[i].setFont(contentFont);
			tables[i].setRowHeight(contentFont.getSize()+3);
			tables[i].getTableHeader().setFont(headerFont);
			// Even tables use the header colour for grid lines and odd ones a lighter shade; only
			// table 0 gets a top border line.
			tables[i].setGridColor((i%2)==0?headerBGColor:GraphicUtil.getLightColorNew(headerBGColor,50));
			if (i == 0) {
				tables[i].setBorder(BorderFactory.createMatteBorder(1,0,1,0,headerBGColor));
			} 
			else {
				tables[i].setBorder(BorderFactory.createMatteBorder(0,0,1,0,headerBGColor));			
			}
		}
		
	    // The fonts/colours chooser is pointed at the new tableGraphics object.
	    confAction.setConstructorParameters(new Object[] {
                application, tableGraphics, "OptionsObserver", "OptionsObserver"
            });
	    
	    //riscalo altezza/larghezza finestra in base allo scostamento della dimensione del font 
	    if (!isMaximum())
		{
			Dimension oldDimension = getSize();
			// Both sides scale by 3.5 percent per point of font change, e.g. 400 pixels from 10 to
			// 12 points gives 400 + 400 × 2 × 0.035 = 428.
			Double h = (oldDimension.getHeight()+oldDimension.getHeight()*(contentFont.getSize()-oldFontSize)*0.035);
			Double w = (oldDimension.getWidth()+oldDimension.getWidth()*(contentFont.getSize()-oldFontSize)*0.035);
			int hMin = 110;
			for (int i = 0; i < tables.length; i++) {
			hMin += tables[i].getRowHeight();
			}
			if (h < hMin) {
				h = new Double(hMin);
			}
			setSize(new Dimension(w.intValue(),h.intValue()));
		}
	    // Stored after scaling so the next reload compares with this size.
	    oldFontSize = contentFont.getSize();
	}//reloadGraphics
	
	// **** LINK ***********
	
    protected boolean isLinkedwindowOn(InternalWindow iw) {
    	// A linked window counts while it is visible or iconified.
    	return (iw != null && (iw.isVisible() || iw.isIcon()));
    }
	
	/**
	 * toglie il bordo se non ci sono finestre linkate
	 */
	protected void checkLinkedWindows() {
    	// Removes the link border only when neither link remains.
    	if (!isLinkedwindowOn(linkedOrderEntry) &&  !isLinkedwindowOn(linkedOrder)) {
    		mainPanel.setBorder(BorderFactory.createEmptyBorder());
		    ((GraphicUtil.JPanelWithInsets)mainPanel).setInsets(new Insets(0, 0, 0, 0));
    	}
	
	}//checkLinkedWindows
	
	/**
	 * Returns only the links that still count as on.
	 */
	public Vector getLinkedWindow() {
		Vector linkedWindow = new Vector();
		if (isLinkedwindowOn(linkedOrderEntry)) {
	    	linkedWindow.add(linkedOrderEntry);
		}
		if (isLinkedwindowOn(linkedOrder)) {
	    	linkedWindow.add(linkedOrder);
		}
	
		return linkedWindow;
	}
	
    /**
     * registra una finestra linkata e ne mostra il bordo
     */  
	public void addLinkedWindow(InternalWindowDropTarget lw) {
		// An order entry becomes the linked order entry; an ExtractWindow only when its nid is 7,
		// the value ActionLinkLiveOrder opens it with.
		if (lw instanceof OrderEntryWindow) {
	    	linkedOrderEntry = lw;
		}
		else if (lw instanceof ExtractWindow) {
	    	int nid = ((ExtractWindow)lw).getNid();
	    	if (nid == 7) {
	    		linkedOrder = lw;
	    	}
		}

		((GraphicUtil.JPanelWithInsets)mainPanel).setInsets(new Insets(2, 0, 0, 0));
		// The border is drawn for any window passed in, even one that was not recorded.
		mainPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, linkColor));
	}//addLinkedWindow
	
	/**
     * @return colore di link
     */
	public Color getLinkColor() {
		return linkColor;
	}

	protected void closeSplashWindow() {
	    application.getWindowsManager().removeAndCloseSplashWindow(this);
	}
	
	//****************   USCITA  ********************/
     
    /**
     * chiudo e muoio gentilmente
     */
    public void onClose()
    {
	    // Tables are shut down first, then links undone and the tree closed, before unsubscribing
	    // and saving the layout.
	    for (int i = 0; i < tables.length; i++) {
			((CopyTable)tables[i]).onClose();        	
	    }
	    
	    if (linkedOrderEntry != null) {
	    	linkedOrderEntry.undoLinkWindow();
	    }
	    if (linkedOrder != null) {
	    	linkedOrder.undoLinkWindow();
	    }
	    if (myMarketTree != null) {
	    	myMarketTree.close();
	    }

	    // Includes the underlying, since the window no longer listens to anything.
	    unsubcribeAll(true);
	    
	    // Records each model column's name with its current view position and width 0, then merges
	    // that into tableFormat and stores it through the application.
	    ClientTableFormat ctf = new ClientTableFormat();
    	Enumeration e = tables[0].getColumnModel().getColumns();

	    int i = 0;
	    while (e.hasMoreElements()) {
			TableColumn tc = (TableColumn)e.nextElement();
			ColumnFormat cf = tableFormat.getColumn(i);
			int visibleCol = tables[0].convertColumnIndexToView(i);
			int w = 0;
			ctf.setVisibleColumnInfo(cf.getColumnName(), w, visibleCol);
			i++;
		}
	    tableFormat.merge(ctf);
	    application.configureTableFormat("OptionsObserverWindow", "Options", tableFormat, this);
    }
    
    /**
     * Walks recursively from row toward the underlying price: up while the strike is above it,
     * down while below, never reversing, stopping at row 0, the last row, or the first row that
     * would reverse. Example: strikes 90…110 on rows 1–5, price 101, start row 3: strike 100 < 101
     * moves to row 4, strike 105 would reverse, so row 4 is returned.
     */
    protected int getCentralRow(JTable table,int row,double undelyingPrc){
    	if(row == 0 || row == table.getRowCount()-1){
    		identificatore = 0;
    		return row;
    	}else {
    		TableDataSource dataSource = (TableDataSource)table.getModel();
                	
	    	Number strike = ((Number)dataSource.getDataSource().getRowDataField(row, 0));	    	
	    	// Field 0 holds the strike; an equal strike stops the walk on that row.
	    	if(strike.doubleValue() > undelyingPrc && identificatore != 1) {
	    		identificatore = -1;
	    		row -= 1;
	    		row = getCentralRow(table,row,undelyingPrc);
	    	}else if(strike.doubleValue() < undelyingPrc && identificatore != -1) {
	    		identificatore = 1;
	    		row += 1;
	    		row = getCentralRow(table,row,undelyingPrc);
	    	}
	    	identificatore = 0;
	    	return row;
    	}
    }
    
	//****************   LISTENER  ********************/

    /**
     * A call's price update copied into the call-side slots of a 43-field options row. The
     * instrument id goes in field 1, which is also the key used to find the table row. Also used
     * by OptionFinderPanel.
     */
    public static ArrayData callData(DataI dataUpdate)
    {
    	// Slots left null here are not call-side prices; source field 22 goes to slot 10, which
    	// getRowBackground reads as the underlying price from the first summary row.
    	ArrayData data = new ArrayData(16, new Object[43]);
    	data.setFieldValue(1, dataUpdate.getFieldValue(0));
    	data.setFieldValue(11, dataUpdate.getFieldValue(23));
    	data.setFieldValue(10, dataUpdate.getFieldValue(22));
    	data.setFieldValue(9, dataUpdate.getFieldValue(36));
    	data.setFieldValue(8, dataUpdate.getFieldValue(37));
    	data.setFieldValue(7, dataUpdate.getFieldValue(34));
    	data.setFieldValue(6, dataUpdate.getFieldValue(35));
    	data.setFieldValue(25, dataUpdate.getFieldValue(19));
    	data.setFieldValue(26, dataUpdate.getFieldValue(26));
    	data.setFieldValue(27, dataUpdate.getFieldValue(27));
    	data.setFieldValue(28, dataUpdate.getFieldValue(29));
    	data.setFieldValue(39, dataUpdate.getFieldValue(47));
    	return data;
    }

    /** A put's price update copied into the put-side slots, its id in field 22 (the key). */
    public static ArrayData putData(DataI dataUpdate)
    {
    	// Same 43-slot layout as callData but filling put-side slots only.
    	ArrayData data = new ArrayData(16, new Object[43]);
    	data.setFieldValue(22, dataUpdate.getFieldValue(0));
    	data.setFieldValue(12, dataUpdate.getFieldValue(23));
    	data.setFieldValue(13, dataUpdate.getFieldValue(22));
    	data.setFieldValue(14, dataUpdate.getFieldValue(36));
    	data.setFieldValue(15, dataUpdate.getFieldValue(37));
    	data.setFieldValue(16, dataUpdate.getFieldValue(34));
    	data.setFieldValue(17, dataUpdate.getFieldValue(35));
    	data.setFieldValue(29, dataUpdate.getFieldValue(19));
    	data.setFieldValue(30, dataUpdate.getFieldValue(26));
    	data.setFieldValue(31, dataUpdate.getFieldValue(27));
    	data.setFieldValue(32, dataUpdate.getFieldValue(29));
    	return data;
    }

    /**
     * One per table: call-side updates merge into that table's data source, and the underlying's
     * updates, arriving through listener 0, drive lastUnderlyingPrice and the central rows of all
     * tables.
     */
    public class PriceCallOptionsListener implements UpdateListener 
    {
    	int index;
    	public PriceCallOptionsListener(int i) 
    	{
    		index = i;
    	}
    	
    	/**
    	 * Whole-table updates are accepted but ignored.
    	 */
    	public boolean update(TableDataI data) {
    		return true;
    	}

	    public int update(DataI dataUpdate, int keyIndex) 
	    {
	    	ArrayData data = callData(dataUpdate);
	    	Object callId = dataUpdate.getFieldValue(0);
	    	Number priceId = (Number)dataUpdate.getFieldValue(22);
	    	
	    	// Merges by matching field 1; the returned row index is passed back to the caller.
	    	int row = tableDataSources[index].update(data, 1);
	    	
	    	
	    	// When an underlying update arrives while table 0 is not showing its summary copy, the
	    	// copy is updated too, so its price is current when collapsed and for
	    	// getRowBackground.
	    	if (firstRowsData != null && tableDataSources[index].getDataSource() != firstRowsData[0]
	    	    && firstRowsData[0] != null && callId.equals(underlyingId)) {
	    		firstRowsData[0].updateRowDataByIndex(dataFormat, underlyingId, data, 0);
	    	}
	    	
	    	// Only the underlying's own updates move lastUnderlyingPrice. Field 22 here is the
	    	// same value callData writes to field 10.
	    	if(callId.equals(underlyingId) && priceId!=null && priceId.doubleValue()!=lastUnderlyingPrice) {
	    		lastUnderlyingPrice = priceId.doubleValue();       	
	    	}

	    	// Same recomputation as the click handler: expanded tables with a known price get a
	    	// new central row and band when unset or outside it, then all three renderers are
	    	// updated and the table repainted.
	    	for(int i = 0; i < tables.length; i++) {
				if(tables[i].getRowCount() > 1 && lastUnderlyingPrice > 0 && (centralRow[i] <= 0 || lastUnderlyingPrice < limInf[i].doubleValue() || lastUnderlyingPrice > limSup[i].doubleValue())) {
					//il prezzo e' uscito dai limiti: ricalcolo il centralRow e i limiti
					int rowNum = tables[i].getRowCount()/2;
					centralRow[i] = getCentralRow(tables[i],rowNum,lastUnderlyingPrice);
					
					 //rifaccio anche l'assegnamento dei limiti inf e sup
					 TableDataSource dataSource = (TableDataSource)tables[i].getModel();
					 int r = centralRow[i];
					 Number valRif = ((Number)dataSource.getDataSource().getRowDataField(r, 0));					   
					 if(valRif.doubleValue() <= lastUnderlyingPrice) {
						 limInf[i] = (Number)dataSource.getDataSource().getRowDataField(r, 0);
						 if(r+1 < tables[i].getRowCount()-1) {
							 limSup[i] = (Number)dataSource.getDataSource().getRowDataField(r+1, 0);
						 }else {
							 limSup[i] = (Number)dataSource.getDataSource().getRowDataField(r, 0);
						 }								   
					 }else {
						 if(r > 2) {
							limInf[i] = (Number)dataSource.getDataSource().getRowDataField(r-1, 0);
						 }else {
							limInf[i] = (Number)dataSource.getDataSource().getRowDataField(r, 0);
						 }								  
						 limSup[i] = (Number)dataSource.getDataSource().getRowDataField(r, 0);							
					 }
				}
				OptionsTableCellRenderer right = ((OptionsTableCellRenderer)tables[i].getRightRender());
				OptionsTableCellRenderer center = ((OptionsTableCellRenderer)tables[i].getCenterRender());
				OptionsTableCellRenderer left = ((OptionsTableCellRenderer)tables[i].getLeftRender());
				right.setCentralRow(centralRow[i]);
				center.setCentralRow(centralRow[i]);
				left.setCentralRow(centralRow[i]);
				tables[i].repaint();
			}
	    	
	      	// Row index from the merge, regardless of the central-row work.
	      	return row;
	    }

	    public void insertRow(DataI data) {
	    }

	    /**
         * @see it.milevo.app.redux.table.UpdateListener#isValidListener()
         */
        public boolean isValidListener() {
            return true;
        }
        
        public double getLastUnderlyingPrice() {
        	return lastUnderlyingPrice;
        }
    }
    
    /**
     * One per table, feeding only its put-side fields.
     */
    public class PricePutOptionsListener implements UpdateListener 
    {
    	int index;
    	public PricePutOptionsListener(int i) 
    	{
    		index = i;
    	}
    	
    	public boolean update(TableDataI data) {
    		return true;
    	}

	    public int update(DataI dataUpdate, int keyIndex) 
	    {    	  		
	    	// Put updates are keyed on field 22. Unlike the call listener, they never touch the
	    	// central rows.
	    	ArrayData data = putData(dataUpdate);
	    	
	    	// Merges by matching field 22 into the table's current data.
	    	int row = tableDataSources[index].update(data, 22);
	    
	      	return row;
	    }

	    public void insertRow(DataI data) {
	    }

	    /**
         * @see it.milevo.app.redux.table.UpdateListener#isValidListener()
         */
        public boolean isValidListener() {
            return true;
        }
    }
    
	/**
	 * Matches getConstructorParamClasses: no application, underlying or strikes, and the filter
	 * panel shown.
	 */
	public static Object[] getDefaultParameters() {
		return new Object[] {
			null, null, null, null, true
		};
	}
	
	/**
	 * Types of the five constructor arguments, in order.
	 */
	public static Class[] getConstructorParamClasses() {
		return new Class[] {
			Application.class, String.class, Number.class, Number.class, Boolean.TYPE
		};
	}
	
	/**
	 * Rebuilds constructor arguments from a saved window; without saved info the result is the
	 * application with defaults.
	 */
	public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
		String[] param = null;
    	if (windowInfo != null) {
    		param = new String[4];
    		
    		// Only the first four saved fields are used: id, from, to and filter flag.
    		String[] temp = windowInfo.createArrayParameters();
    		for (int i = 0; i < 4; i++) {
    			param[i] = temp[i];
    		}
    	}
		
		Number from = null;
      	Number to = null;
      	boolean filterOn = true;
      	String instrumentId = null;

    	if (windowInfo != null) {
    		instrumentId = param[0];
    		// A saved "0" parses to 0.0, which createFilterPanel treats as no bound.
    		from = param[1] != null ? new Double(param[1]) : null;
    		to = param[2] != null ? new Double(param[2]) : null;
    		// Any text other than "true", ignoring case, turns the filter panel off.
    		filterOn = new Boolean(param[3]).booleanValue();
    	}

		return new Object[] {
			appl, instrumentId, from, to, filterOn
		};
	} //getSavedParameters

	/**
	 * Fills symbolField from an instrument id without starting a search.
	 */
	public class MenuActionListener implements ActionListener {
		private String text;

		public MenuActionListener(String s) {
			text = s;
		}

		public void actionPerformed(ActionEvent e) {
			String symbol = null;
			// Shows the id itself when the anag manager does not know it, otherwise its field 1.
			DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(text);
			if (anag == null) {
				symbol = text;
			}
			else {
				symbol = (String)anag.getFieldValue(1);
			}
			symbolField.setText(symbol);
			symbolField.setCaretPosition(0);
		}
	}

 // *****************    RENDERER   ************************
	
	public class OptionsTableCellRenderer extends CustomTableCellRenderer implements OptionRenderInterface
    {
		/**
		 * Default colour for the strike column's background; a column background expression
		 * replaces it in setFontAndColors.
		 */
		Color coloreGiallo = Color.decode("0xFFF200");
		/**
		 * Set from the window's centralRow for this table; rows at and just after it are drawn
		 * without darkening.
		 */
		int centralRow;
        /**
         * One shared label draws every cell of row 0.
         */
        JLabel firstRow = new JLabel();
        DateFormat dateFormat;
        ImageIcon expand;
        ImageIcon collapse;
        Color yellow = Color.decode("0xFFF200");
        Color gray = GraphicUtil.getDarkColor(OptionsObserverWindow.this.bgColor,100);
        /**
         * Table index; even and odd tables give the summary row alternating backgrounds.
         */
        int position;
        
        public OptionsTableCellRenderer(int alignment, int selection, int position)
        {
        	super(OptionsObserverWindow.this.tableFormat, alignment, selection, OptionsObserverWindow.this.application);
            firstRow.setBackground(GraphicUtil.getDarkColor(OptionsObserverWindow.this.bgColor,90));
            firstRow.setFont(OptionsObserverWindow.this.contentFont);
            firstRow.setForeground(Color.white);
            firstRow.setOpaque(true);
            firstRow.setHorizontalAlignment(SwingConstants.CENTER);
            firstRow.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            dateFormat = OptionsObserverWindow.this.application.getMonthDateFormat();
            expand = OptionsObserverWindow.this.application.getImage("expande");
            collapse = OptionsObserverWindow.this.application.getImage("collapse");
            this.position = position;
        }

        /**
         * Row 0 is drawn as the summary row with firstRow; all other rows use the normal renderer.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            if (row == 0) //scrivo nella prima riga dati riassuntivi
            { 
            	// The strike cell of row 0 shows the expiry label, with a collapse icon when the
            	// table is expanded and an expand icon when collapsed; a non-number shows "---".
            	if (column == strikeColumn) 
            	{
            	  	firstRow.setForeground(Color.white);
            		if (value instanceof Number) 
    				{
					  TableDataSource dataSource = (TableDataSource)table.getModel();
					  
            		  String expType = (String)dataSource.getDataSource().getRowDataField(row, 42);    					
            		  
            		  if (table.getModel().getRowCount() > 1)
            		  {
	            		  firstRow.setText(getExpiryLabel(value, expType));
	        			  firstRow.setIcon(collapse);
            		  }
            		  else 
            		  {
            			  firstRow.setText(getExpiryLabel(value, expType));
	        			  firstRow.setIcon(expand);
            		  }
        			    
        		  }
        		  else 
        		  {
        			firstRow.setIcon(null);
        			firstRow.setText("---");
        		  }
            	}
            	else 
            	{
            		// The column format is looked up by model index, since the view order can
            		// differ.
            		ColumnFormat columnFormat = tableFormat.getColumn(table.convertColumnIndexToModel(column));
            		
            		firstRow.setIcon(null);
            		
            		firstRow.setForeground(yellow);
            		// The first and last columns and the "Call" and "Put" columns stay blank in
            		// the summary row; other values are shown in yellow with four decimals, as
            		// text or as a long time.
            		if (value != null && column != 0 && column != (tableFormat.getColumnCount() - 1) && 
            			!columnFormat.getColumnName().equals("Call")  && !columnFormat.getColumnName().equals("Put"))
        			{
        				if (columnFormat.getRendererNum().intValue() == RenderConstantList.LONG_TIME_RENDERER_NUM) {
        					setFirstRowLongTime(value);
        				}
        				else {
        					if (value instanceof Number) {
        						if (leftPadding) {
        							firstRow.setText(decimal4DigitFormat.format(value) + " ");
        						}
        						else {
        							firstRow.setText(decimal4DigitFormat.format(value));	
        						}
        					}
        					else if (value instanceof String) {
        						firstRow.setText((String)value);
        					}
        					else {
        						firstRow.setText("");
        					}
        				}
        			}
        			else {
        				firstRow.setText("");
        			}
            	}

            	firstRow.setFont(table.getFont());
            	// Same alternation as getRowBackground's row 0, so summary rows differ from table
            	// to table.
            	firstRow.setBackground(position % 2 == 0 ? OptionsObserverWindow.this.headerBGColor : GraphicUtil.getLightColorNew(
            	        OptionsObserverWindow.this.headerBGColor, 50));
                return firstRow;           
            }
            else 
            {       		
            	return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);  
            }
        }
        
        /**
         * Tick sizes below 1 use the underlying-dependent format, others two decimals, each with a
         * trailing space.
         */
        protected void setMinDigitValue(Object value) 
		{
        	if (value != null && value instanceof Number) 
        	{
        		Number tick = (Number)underlyingAnag.getFieldValue(9);
        		if (tick != null && !(tick.doubleValue() >= 1)) {
        			setText(decimalMinDigitFormat.format(value) + " ");
        		}
        		else {
        			setText(decimal2digitFormat.format(value) + " ");
        		}
    		}
    		else 
    		{
    			setValue(value);
    		}
		}
        
    	/**
    	 * Long values are millisecond timestamps; EmptyValue and null show nothing.
    	 */
    	protected void setFirstRowLongTime(Object value) {
    		if (value != null && !(value instanceof EmptyValue)) {
    			if (value instanceof Long) {
    				firstRow.setText(longTimeFormat.format(new Date(((Long)value).longValue())));
    			}
    			else if (value instanceof Date) {
    				firstRow.setText(longTimeFormat.format((Date)value));
    			}
    			else {
    				firstRow.setText(value.toString());
    			}
    		}
    		else {
    			firstRow.setText("");
    		}
    	}
    	    
        /*************************************************************************/
    	/**
    	 * Setta colore di sfondo delle celle
    	 */
    	protected void setFontAndColors(Table table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column, ColumnFormat columnFormat)
        {                           
            // Selected cells use the table's selection colours; otherwise the strike column has
            // black text and backgrounds come from getRowBackground.
            if (isSelected && (selectionPolicy == ALLOW_SELECTION)) 
            {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            }
            else 
            {            	
            	if(column == strikeColumn){
            		setForeground(Color.black);
            	}else{
            		setForeground(table.getForeground());
            	}
                
                if (columnFormat.getHighlightDataChanges() && table instanceof Table &&
                    (table.getHighlighter() != null && table.getHighlighter().isEnabled()))
                {
                	Color color = getRowBackground(row, column, table);
                    color = table.getBackground(color, row, column);
                    setBackground(color);
                }
                else if (columnFormat.getBgColorExp() != null)
                {
                	// The expression result is decoded as a colour string and stored in
                	// coloreGiallo, which becomes the strike column's background.
                	Object obj = columnFormat.getBgColorExp().evaluate(null);
                	Color.decode((String)obj);
                	coloreGiallo = Color.decode((String)obj);
                	
                	setBackground(getRowBackground(row, column, table));
                }
                else 
                {
                   setBackground(getRowBackground(row, column, table));
                }
            }
            
            setFont(table.getFont());
            
            Color back = getBackground();
            // Opaque only when the colour differs from the table's own background, so matching
            // cells let the table paint through.
            boolean colorMatch = (back != null) && back.equals(table.getBackground()) && table.isOpaque();
            setOpaque(!colorMatch);
        }

        /**
         * Shades by side of the price: strikes above the underlying price get the odd colour on
         * the call side and the normal colour on the put side, other strikes the reverse; the
         * strike column keeps coloreGiallo.
         */
        public Color getRowBackground(int row, int column, JTable table) {
			Color color = coloreGiallo;
			
			if (row == 0) //se e' la prima riga
			{
				Color c = position%2 == 0?headerBGColor:GraphicUtil.getLightColorNew(headerBGColor,50); 		
				return c;
			}
			
			TableDataSource dataSource = (TableDataSource)table.getModel();
			Number strike = ((Number)dataSource.getDataSource().getRowDataField(row, 0));
			// The price comes from field 10 of the first table's summary copy, kept current by the
			// call listener; 0 when missing, which sends every row to the second branch.
			Number underlyingPrice = firstRowsData[0] != null ? (Number)firstRowsData[0].getRowDataField(0, 10) : new Double(0);
			double undelyingPrc = underlyingPrice != null ? underlyingPrice.doubleValue() : 0;		
			
			// Example: price 101 and strike 105 colour the call side with tableODDBGColor and the
			// put side with tableBGColor.
			if(strike != null && undelyingPrc != 0 && strike.doubleValue() > undelyingPrc){
				if(column < strikeColumn){
					color = tableODDBGColor;
				}else if(column > strikeColumn){
					color = tableBGColor;
				}
			}else{
				if(column > strikeColumn){
					color = tableODDBGColor;
				}else if(column < strikeColumn){
					color = tableBGColor;
				}
			}
			
			return getGradientRowBackground(row, color);
		}

		/**
		 * Rows centralRow and centralRow + 1 keep the full colour; others darken by 5 per row of
		 * distance, capped at 20 rows.
		 */
		protected Color getGradientRowBackground(int row, Color color) {
			if(row == centralRow || row == centralRow+1) {
				return color;			
			}			
			
			int blue, green, red, fact;
			fact = 5;
			// Example: colour (200, 200, 200), central row 4, row 10: distance 6 gives (170, 170,
			// 170); row 30 hits the cap and gives (100, 100, 100).
			int diff = Math.abs(row-centralRow) < 20?Math.abs(row-centralRow):20;
			blue = color.getBlue() - diff * fact;
			// A channel that would drop below 0 keeps its original value instead of clamping.
			if(blue < 0 || blue > 255) {
				blue = color.getBlue();
			}
			red = color.getRed() - diff * fact;
			if(red < 0 || red > 255) {
				red = color.getRed();
			}
			green = color.getGreen() - diff * fact;
			if(green < 0 || green > 255) {
				green = color.getGreen();
			}
			
			return new Color(red, green, blue);
		}

		/**
		 * Only row 0 gets the alternating header shade; all other rows use the window background.
		 */
		public Color getVerticalBackground(int row, JTable table) {
			if (row == 0) //se e' la prima riga
			{
				Color c = position%2 == 0?headerBGColor:GraphicUtil.getLightColorNew(headerBGColor,50); 		
				return c;
			}
			return bgColor;
		}
		
        /**
         * Empty, so cells draw no border.
         */
        public void paintBorder(Graphics g){}
        
        public int getCentralRow() {
			return centralRow;
		}

		public void setCentralRow(int centralRow) {
			this.centralRow = centralRow;
		}
		
		/**
		 * A type containing "W" gives the type followed by dd/MM/yyyy; other types use the month
		 * format. Without a type, a Long date is classified through isWeeklyOption and weekly ones
		 * get "<week>W<date>".
		 */
		private String getExpiryLabel(Object expiryDateObj, String expType) {
			SimpleDateFormat sdfWeek = new SimpleDateFormat("dd/MM/yyyy");
			
			if (expType != null) {
				return expType.contains("W")?(expType+sdfWeek.format(expiryDateObj)):(quarterlyDateFormatter(dateFormat.format(expiryDateObj)));
			} else if (expiryDateObj instanceof Long) { 
					// DateFormat.format accepts a Number as epoch milliseconds, so the Long can go
					// straight to the formatters.
					long expiryDate = ((Number)expiryDateObj).longValue();
					Calendar expiryWeek = Calendar.getInstance();
					expiryWeek.setMinimalDaysInFirstWeek(3);
					expiryWeek.setFirstDayOfWeek(Calendar.MONDAY);
					expiryWeek.setTimeInMillis(expiryDate);
			        if (isWeeklyOption(expiryWeek)) {
			        	int weekInMonth = expiryWeek.get(Calendar.WEEK_OF_MONTH);
			        	return weekInMonth + "W" + sdfWeek.format(expiryDateObj);	
			        }
			        return quarterlyDateFormatter(dateFormat.format(expiryDateObj));			       
			}
			return quarterlyDateFormatter(dateFormat.format(expiryDateObj));
		}
		
	   /**
	    * Only for American options, a month-formatted date starting "03", "06", "09" or "12" gets
	    * "1Q" to "4Q" in front and other dates "M"; European dates always get "M".
	    */
	   private String quarterlyDateFormatter(String date) {
			if("AMERICAN".equalsIgnoreCase(type)) {
				switch(date.substring(0, 2)) {
				case("03"):
					return "1Q" + date;
				case("06"):
					return "2Q" + date;
				case("09"):
					return "3Q" + date;
				case("12"):
					return "4Q" + date;
				default:
					return "M" + date;
				}
			}
			return "M".concat(date);
		}
    	
    }
	
	/**
	 * Toggles the order-entry link: unlinks when one exists, otherwise opens a new order entry for
	 * the id set by the popup, passing this window as its link target.
	 */
	public class ActionLinkOrderEntry extends ActionTemplate {
		String linkedInstrumentId = null; 
    	public ActionLinkOrderEntry(String name, Application application) {
	    	super(name, application);
		}
    	
    	public void setId(String id) {
    		linkedInstrumentId = id;
    	}
    	
    	public void actionPerformed(ActionEvent e) {
    		if (linkedOrderEntry != null) {
    			linkedOrderEntry.undoLinkWindow();
   				linkedOrderEntry = null;
   				checkLinkedWindows();
    		}
    		else {
		        int b = application.getUserManager().getMaxNumberOfBook();
		        // Subject to the same book limit as the plain open action.
		        CheckDetachInternalWindowAction linkAction = new CheckDetachInternalWindowAction
		        	("linkbook", application, OrderEntryWindow.class,
		        	null, OrderEntry.class, b, application.getResourceStringParameter("BOOK_NUMBER_WARNING",
		        	Integer.valueOf(b)), OptionsObserverWindow.this);
               
   				Object[] params = new Object[] {
   						application, linkedInstrumentId, new Integer(5), 0, false,
   						null, null, null, null, null };
   				linkAction.setConstructorParameters(params);
   				linkAction.perform();
    		}
    	}
	}
	
	/**
	 * Toggles the live-orders link the same way, opening an ExtractWindow with nid 7 filtered on
	 * the selected id.
	 */
	public class ActionLinkLiveOrder extends ActionTemplate {
		String linkedInstrumentId = null; 
    	public ActionLinkLiveOrder(String name, Application application) {
	    	super(name, application);
		}
    	
    	public void setId(String id) {
    		linkedInstrumentId = id;
    	}
    	
    	public void actionPerformed(ActionEvent e) {
    		if (linkedOrder != null) {
    			linkedOrder.undoLinkWindow();
   				linkedOrder = null;
   				checkLinkedWindows();
    		}
    		else {
		        DetachInternalWindowAction liveAction = new DetachInternalWindowAction
		        	("live orders", application, ExtractWindow.class,
		        	null, OptionsObserverWindow.this);
               
   				// The id is wrapped in an array; it is null when the popup found no instrument.
   				Object[] params = new Object[] {
   						application, 7, new Object[] {linkedInstrumentId}, null, null };

   				liveAction.setConstructorParameters(params);
   				liveAction.perform();
    		}
    	}
	}
	
    /**
     * Popup item that shows or hides the filter panel; the popup renames it on each show.
     */
    public class HideAction extends ActionTemplate {
        public HideAction(String name) {
        	super(name, OptionsObserverWindow.this.application);
        }
         
        public void actionPerformed(final ActionEvent event) {
        	hideFilterPanel();
        }
    }
    
	/**
	 * reload colori grafica mainWindow
	 *
	 */
	public void reloadLayout() {
       // Re-reads three base colours and repaints panels, labels and field borders with them;
       // table colours are left to reloadGraphics.
       super.reloadLayout();
       bgColor = application.getBackgroundColor();       
       bgColor1 = application.getBackground1Color();
       fgColor = application.getForegroundColor();
       
       tableScrollPane.setBackground(bgColor);
       tableScrollPane.getViewport().setBackground(bgColor);
       mainPanel.setBackground(bgColor);
       (filterPanel).setBackground(bgColor);
       tableScrollPane.setBackground(bgColor);
       tableScrollPane.getViewport().setBackground(bgColor);
       lblSymbol.setForeground(fgColor);
       lblFromStrike.setForeground(fgColor);
       lblToStrike.setForeground(fgColor);
       listBtn.setBackground(bgColor);
       // A fresh button UI so the search button's outer border follows the new background.
       RoundButtonUI ui = (RoundButtonUI)RoundButtonUI.createUI(searchButton);
       ui.setOutBorderColor(bgColor);
       ui.setMidleColor(Color.white);
       searchButton.setUI(ui);
       ((RoundTextField)symbolField).setOutBorderColor(bgColor);
       ((RoundNumberField)toStrikeField).setOutBorderColor(bgColor);
       ((RoundNumberField)fromStrikeField).setOutBorderColor(bgColor);
       tablesPanel.setBackground(bgColor);
       // Lays the window out again with the new colours.
       invalidate();
       validate(); 
       
	}
	
}
