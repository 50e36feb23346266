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

/**
 * Internal window showing a vertically laid out book for one instrument, with order entry,
 * portfolio and info panels, a context menu and drop support.
 */
public class VerticalOrderEntry extends InternalWindowDropTarget  implements VerticalOEntry, HotKeyI
{
	/**
	 * Menu action that shows or hides the hot keys toolbar. It has no icon.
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
			VerticalOrderEntry.this.hideShowHotKeysToolbar();
		}
	}

	protected final String QUOTE_REQUEST_VALUE = "Qr";
	protected final String COVER_WARRANTS_VALUE = "Cw";

	public final String EMPTY_ITEM = "none";

	protected String[][] prices = new String[2][20];
	protected int ROW_NUM = 20;
	public static final int EXPAND_STATUS = 1;
	public static final int REDUX_STATUS = 0;
	/**
	 * Parallel to ticksVal: index i labels the offset ticksVal[i]. Both have 21 entries, and index
	 * 10 is the zero offset.
	 */
	protected String[] ticksDesc = {"+10 ticks       ", "+9 ticks", "+8 ticks", "+7 ticks","+6 ticks","+5 ticks","+4 ticks","+3 ticks","+2 ticks","+1 tick", 
	    								 "0 tick", "-1 tick","-2 ticks","-3 ticks","-4 ticks","-5 ticks","-6 ticks","-7 ticks",
	    								  "-8 ticks", "-9 ticks", "-10 ticks"};
	protected int[] ticksVal = { 10, 9,8,7,6,5,4,3,2,1, 0, -1,-2,-3,-4,-5,-6,-7, -8,-9,-10};
    protected Table tBook; 
	protected DataI anag=null;
    protected TableFormat tBookTableFormat;
	protected VerticalDataSouce tableDataSource; 
	protected TableDataChangeHighlighter bookDataChangeHighlighter;
	protected String stockInstrumentId=null;
    protected VerticalUpdateListener bookListener;
    protected UpdatableTableData normalBook;
    protected QuantityHeavyComponent quantityHeavyComponent;
    protected BookVerticalCellRenderer bidAskRender;
    
   	protected DataFormat bookRowDF, bookVertDF, stockDF, orderDF;
   	
    protected JPanel upperInfoPanel;
    protected JPanel mainPanel;
    protected JPanel orderEntryPanel;
    protected JPanel lateralPanel; 
    protected JPanel lateralInfoPanel;
    protected JPanel bookPanel;
    protected JPanel saerchCondPanel;
    protected JPanel hotKeysPanel;
    protected JPanel south;
    protected JScrollPane scrollPane;
    protected ExternalContract timesAndSalesPanel;
    
    protected UpdatableTableData stockData;
    protected UpdatableTableData portafoglioData;
    protected UpdatableTableData ordersData;
    
    protected JTable tUpperInfo;
    protected JTable tPortafolio;
    protected JTable tLateral; 
    
	protected String lastPriceString; //ultimo prezzo trattato
	protected String maxPriceString;
	protected String minPriceString;
	protected Object[] upperInfoData;
	protected Object[][] lateralUpperData;
	protected Object[] portafoglioModelData;
	
	protected Hashtable priceToMktOrder;
	protected Hashtable priceToWaitOrder;

    protected UpdateListener frameListener;    
     
    protected PortafoglioUpdateListner portafoglioListner;
    protected OrderUpdateListners orderListners;
     
    protected DecimalFormat decimalMinDigitFormat;
    
    protected ActionTemplate searchAction;
    protected ActionTemplate allTicksAction;
    protected CheckDetachInternalWindowAction tickByTickAction;
    protected CheckDetachInternalWindowAction iwChartAction;
    protected CheckDetachInternalWindowAction detachOrderEntry;
    
    protected NumberField quantityField;
    protected SpinNumberField snfQuantity;
    protected RoundTextField symbolField;
    
    protected JButton btnDeleteOrders, btnCloseEoc;
    protected RoundComboBox accountCombo;

    protected String[] accountsId;
    protected String lastSelectedAccount;
    protected StockTrading stockTrading;
    protected RoundComboBox priceParCombo;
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
	protected boolean qtaColumnColor;
	protected boolean viewLastPrice;
	protected boolean viewMaxMin ;
	protected boolean viewLevelColor;
	protected boolean enableHeavyQuantityRelative=true;
	protected boolean enableHeavyQuantity=true;
	protected boolean isHotKeyToolbarOn;

	protected JPopupMenu popup;
	protected MouseListener popupListner;
	protected JCheckBoxMenuItem memuCheck;
	/**
	 * Both start at -1, outside any valid row or column index.
	 */
	protected int lastSelCol=-1;
	protected int lastSelRow=-1;
	
	protected int status=REDUX_STATUS;
	protected boolean automaticCenter=false;
	protected boolean automaticCenter2  =false;

    protected String ldpString;

    protected String bookTemplateName = "default_book";

	/**
	 * instrumentId may be null for an empty window. st is the initial status, EXPAND_STATUS or
	 * REDUX_STATUS. columnSize holds saved book column widths and may be null.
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
		decimalMinDigitFormat = application.getDecimalMinDigitFormat(anag);
		bgColor = application.getBackgroundColor();
		confBgColor = application.getConfBackgroundColor();
		fgColor = application.getForegroundColor();
		confFgColor = application.getConfForegroundColor();
		df = application.getDefaultFont();
		red = Color.decode(application.getGraphicString("red_color"));
		green = Color.decode(application.getGraphicString("green_color"));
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
		// The configured row count replaces the initial value of 20.
		ROW_NUM = tableGraphicsBook.getVerticalRowsNum();
		int maxBooks = application.getUserManager().getMaxNumberOfBook();
		detachOrderEntry = new CheckDetachInternalWindowAction("book", application, OrderEntryWindow.class, null,
				OrderEntry.class, maxBooks, application.getResourceStringParameter("BOOK_NUMBER_WARNING", Integer.valueOf(maxBooks)));
		searchAction = new DetachInternalWindowAction(application.getResourceString("SERCH_LABEL"), application,
				SearchTabsWindow.class, new Class[]{Application.class});
		((DetachInternalWindowAction) searchAction).setConstructorParameters(new Object[]{application});
		String openStr = application.getResourceString("OPEN_LABEL");
		application.getResourceString("EXTRACT_LABEL");
		// One limit, the user's maximum number of books, caps the chart, TickByTick and book
		// extraction windows.
		int max = application.getUserManager().getMaxNumberOfBook();
		iwChartAction = new CheckDetachInternalWindowAction("Graphic Tool", application, IWChartWindow.class,
				new Class[]{Application.class, String.class}, IWChartWindow.class, max,
				application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",
				new Object[]{Integer.valueOf(max), "Graphic Tools"}));
		tickByTickAction = new CheckDetachInternalWindowAction(openStr + "TickByTick", application,
				TickByTickWindow.class, new Class[]{Application.class, String.class}, TickByTickWindow.class, max,
				application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",
				new Object[]{Integer.valueOf(max), "TickByTick"}));
		// This replaces the action built earlier, so the menu and popup use this labelled one.
		detachOrderEntry = new CheckDetachInternalWindowAction(application.getResourceString("OPEN_LABEL") + " "
				+ application.getResourceString("BOOK_LABEL"), application, OrderEntryWindow.class, null,
				OrderEntry.class, max,
				application.getResourceStringParameter("BOOK_NUMBER_WARNING", Integer.valueOf(max)));
		popup = new JPopupMenu()
		{
			// Refreshes the extraction actions and keeps the menu inside the desktop pane
			@Override
			public void show(Component invoker, int x, int y)
			{
				// Parameters are rebuilt on every show, so an extracted window always opens on the
				// instrument shown at that moment.
				Object[] params = {VerticalOrderEntry.this.application, VerticalOrderEntry.this.stockInstrumentId,
						new Integer(5), 0, false, null, null, null, null, null};
				VerticalOrderEntry.this.detachOrderEntry.setConstructorParameters(params);
				// With no instrument loaded, every extraction action is disabled.
				VerticalOrderEntry.this.detachOrderEntry.setEnabled(VerticalOrderEntry.this.stockInstrumentId != null);
				params = new Object[]{VerticalOrderEntry.this.application, VerticalOrderEntry.this.stockInstrumentId};
				VerticalOrderEntry.this.iwChartAction.setConstructorParameters(params);
				VerticalOrderEntry.this.iwChartAction.setEnabled(VerticalOrderEntry.this.stockInstrumentId != null);
				VerticalOrderEntry.this.tickByTickAction.setConstructorParameters(params);
				VerticalOrderEntry.this.tickByTickAction.setEnabled(VerticalOrderEntry.this.stockInstrumentId != null);
				// allTicksAction starts unset, so it is guarded before use.
				if (VerticalOrderEntry.this.allTicksAction != null)
				{
					VerticalOrderEntry.this.allTicksAction.setEnabled(VerticalOrderEntry.this.stockInstrumentId != null);
				}
				Dimension dim = VerticalOrderEntry.this.popup.getPreferredSize();
				Point loc = VerticalOrderEntry.this.getLocation();
				// Extra vertical offset below the click point: upper info table height plus book
				// header height plus one font size plus 4 pixels.
				int other = VerticalOrderEntry.this.tUpperInfo.getSize().height
						+ VerticalOrderEntry.this.tBook.getTableHeader().getSize().height
						+ VerticalOrderEntry.this.bookContentFont.getSize() + 4;
				// Estimated bottom edge of the menu in desktop coordinates. With y 300, menu
				// height 200, window y 250 and other 60, cy is 810.
				int cy = y + dim.height + loc.y + other;
				int cx = x + dim.width + loc.x;
				Dimension tot = VerticalOrderEntry.this.application.getDesktopPaneDimension();
				boolean flagy = tot.height >= cy;
				boolean flagx = tot.width >= cx;
				if (!flagy)
				{
					// Shifts the menu up by exactly the overflow. With cy 810 on a 760-high
					// desktop, y drops by 50.
					y -= cy - tot.height;
				}
				if (!flagx)
				{
					// Horizontal overflow flips the menu to the left of the click by its full
					// width rather than by the overflow.
					x -= dim.width;
				}
				super.show(invoker, x, y);
			}
		};
		popupListner = new PopupListener(popup);
		Object[][] emptyData = new Object[20][8];
		for (int i = 0; i < 20; i++)
		{
			// Each placeholder row holds its 1-based number (1 to 20) in the second cell and the
			// last two cells; the other cells stay null until book data arrives.
			emptyData[i] = new Object[]{null, new Long(i + 1), null, null, null, null, null, null, new Long(i + 1),
					new Long(i + 1)};
		}
		normalBook = new UpdatableTableData(3, emptyData);
		bookListener = new VerticalUpdateListener();
		portafoglioListner = new PortafoglioUpdateListner();
		orderListners = new OrderUpdateListners();
		priceToMktOrder = new Hashtable<>();
		priceToWaitOrder = new Hashtable<>();
		frameListener = new FrameListener();
		createDeleteButton();
		createCloseButton();
		createTextFields(null);
		createCombo(null);
		getContentPane().setBackground(bgColor);
		getContentPane().setLayout(new BorderLayout(0, 0));
		// Everything below uses tBook, tUpperInfo, tPortafolio, orderEntryPanel and scrollPane, so
		// the main panel has to be built first.
		getContentPane().add("Center", createMainPanel());
		// An initial instrument is loaded at once. Without one, the empty book is only centred.
		if (instrumentId != null)
		{
			addItem(instrumentId);
		}
		else
		{
			centerPrice();
		}
		tBook.getTableHeader().addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseReleased(MouseEvent e)
			{
				// A single click on the book header recentres the price ladder.
				if (e.getClickCount() == 1)
				{
					VerticalOrderEntry.this.centerPrice();
				}
			}
		});
		createMouseListeners();
		createPopupMenus();
		tUpperInfo.addMouseListener(popupListner);
		tPortafolio.addMouseListener(popupListner);
		// Saved widths apply only when their count equals the current column count; otherwise the
		// default widths stay.
		if (columnSize != null && columnSize.length == tBook.getColumnModel().getColumnCount())
		{
			for (int j = 0; j < columnSize.length; j++)
			{
				tBook.getColumnModel().getColumn(j).setPreferredWidth(columnSize[j]);
			}
		}
		// Height fits 20 book rows, the header, the order entry panel and a 54-pixel margin. With
		// row height 16, header 20 and panel 60, h is 320 + 20 + 60 + 54 = 454.
		int w = tBook.getPreferredSize().width;
		int bookh = tBook.getRowHeight() * 20;
		int h = bookh + tBook.getTableHeader().getPreferredSize().height + orderEntryPanel.getPreferredSize().height
				+ 54;
		if (enableHeavyQuantity)
		{
			// The heavy quantity bar takes 6 more pixels, giving 460 in that example.
			h += 6;
		}
		setSize(w, h);
		initDropTarget(this);
		// The scrollbar range is the 20-row book height and starts halfway. With bookh 320 the
		// value is 160.
		scrollPane.getVerticalScrollBar().setMaximum(bookh);
		scrollPane.getVerticalScrollBar().setValue(bookh / 2);
		scrollPane.getVerticalScrollBar()
				.setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(), bgColor));
		scrollPane.setBackground(bgColor);
		scrollPane.getViewport().setBackground(bgColor);
	}

	    /**
	     * Fills the label arrays for the lateral, upper info and portfolio tables from resource
	     * strings, with "--" as the value placeholder.
	     */
	    private void initialization()
	    {
	    	ldpString = getResourceString("LDP"); //Last D.Price
			String rifStr = application.getResourceString("RIF_LABEL");//"Rif";
			String thAs = application.getResourceString("THEOR_OPEN_LABEL");//Open Th.";
			String thPer = application.getResourceString("THEOR_PERC_LABEL");//%Th.";
			String maxStr = application.getResourceString("DC_highPrice");//Max
			// A three-letter label gets a leading space, so "Max" becomes " Max".
			if(maxStr.length()==3) maxStr = " "+maxStr;
			String minStr = application.getResourceString("DC_lowPrice");//Min
			String prcStr = application.getResourceString("LOWER_PZO_LABEL");//Prezzo
			String qtaStr = application.getResourceString("LOWER_QTA_LABEL");
			String pmcStr = application.getResourceString("PMC_LABEL");//PMC";
			// Three rows of label/value pairs, four cells each.
			lateralUpperData = new Object[][] {{" " + rifStr,"--", thAs,"--"},
										{" Vol","--", thPer + " ","--"},
										{maxStr,"--", minStr + " ","--"}};
			
			upperInfoData = new Object[]{prcStr, "--", "--",  qtaStr, "--", "--", "--"};
			portafoglioModelData = new Object[] {pmcStr, "--", "Q", "--",  application.getResourceString("PL_LABEL"), "--"};//P/L
	    }
       
        /**
         * The popup must already exist. Items are added in this order: extract submenu,
         * self-centring check, settings, separator, toolbar toggle, hot key setup, separator,
         * close.
         */
        protected void createPopupMenus()
        {
        	String hideToolbarStr = application.getResourceString("HIDE_HOTKEYS_LABEL");
   		 	String showToolbarStr = application.getResourceString("SHOW_HOTKEYS_LABEL");
   		 	
   		 	ActionTemplate showHotKeyToolbarAction = new ShowToolbarAction("toolbar");

   		 	// The label is chosen once, from the toolbar state when the menu is built.
   		 	if(this.isHotKeyToolbarOn)
   		 		showHotKeyToolbarAction.setName(hideToolbarStr);
   		 	else
   		 		showHotKeyToolbarAction.setName(showToolbarStr);
   		 	
//			EXTRACTED SUB-MENU
			popup.add(createSubMenu());
		
			AbstractAction checkStateAction = new AbstractAction() 
			{
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					 // The flag is flipped first, then the check mark is set from it, so the two
					 // always match.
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
			ActionTemplate configWindow = new ConfigureBookAction(setupStr,"VerticalBook",application);
			JMenuItem menuItem = new JMenuItem(configWindow);
			menuItem.addActionListener(checkStateAction);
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
			
			DetachSingleInternalWindowAction setupHotKeys = new DetachSingleInternalWindowAction(application.getResourceString("ADD_REMOVE_HOTKEYS_LABEL"),application, HotKeysConfigurationWindow.class, new Class[]{Application.class});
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
        }

    	/**
    	 * These items share the action objects whose parameters and enabled state are refreshed
    	 * each time the popup is shown.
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
}
