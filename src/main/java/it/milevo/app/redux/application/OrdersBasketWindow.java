/*
 * Implements an internal window that gathers a basket of stock orders in a table and passes them
 * to the order entry manager, one row at a time or all checked rows at once. Rows live in
 * dataOrdersBasket as ten-slot arrays indexed by the column constants. The table model, renderers,
 * mouse handlers and menu actions all read and write those arrays directly and then repaint. A
 * north panel, rebuilt whenever the current instrument changes, adds rows, and the south buttons
 * send, zero prices, reset or save. Baskets are stored as named templates, with display labels
 * converted to codes through paired lookup tables.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.OrderBasket;
import it.milevo.app.redux.application.bean.OrdersBasketGroup;
import it.milevo.app.redux.application.bean.OrdersBasketTemplates;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.constant.QTConstant;
import it.milevo.app.redux.application.dialog.ModifyQuantityDialog;
import it.milevo.app.redux.application.dialog.OrdersBasketTemplatesDialog;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.SpinNumberCellEditor;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.awt.ui.RoundComboBoxUI;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.HeaderTableCellRenderer;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.SpinNumberAddictionalI;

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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Extends the drop target window; initDropTarget(this) is called while the panels are built, and
 * addItem is overridden to take an instrument id.
 */
public class OrdersBasketWindow extends InternalWindowDropTarget {

	/**
	 * Fixed position, in pixels, where createMainPanel places the window on the desktop.
	 */
	static final int xOffset = 30, yOffset = 30;

	protected RoundTextField 				symbolField;
	protected JPanel 						mainPanel;
	protected JScrollPane 					tableScrollPane;
	protected JPanel 						saerchCondPanel;
	protected JPanel 						northPanel;
	protected RoundNumberField 				qtyField, pceField;
	protected SpinNumberField               snfQty, snfPrice;
	protected RoundComboBox 				priceCombo, accountCombo, signCombo;
	protected JButton 						btnAdd, lenteButton;
	protected DecimalFormat 				decimalFormat;

	protected ActionTemplate 				searchAction;
	protected StockTrading 					stockTrading;
	protected Color                         redColor = Color.decode("0xCC3300");
	protected String						stockInstrumentId;
	protected Number qadded, ptick;

	protected ActionListener 				priceActionListener;

	protected FocusListener 				focusListener;
	protected InternalFrameAdapter 			internalFrameAdapter;

	protected GraphicUtil.GradientPanel 	buttonPanel;
	protected JPopupMenu 					popup;
	protected PopupListener 				popupListener;
	protected ActionTemplate 				deleteOrder;
	protected CloseAction 					closeAction;
	protected CheckDetachInternalWindowAction detachOrderEntry;
	protected JTable 						table;
	protected TableGraphics 				tableGraphics;
	protected Color 						tableBGColor, tableODDBGColor, tableFGColor, tableODDFGColor, headerBGColor, headerMiddleBGColor, headerFGColor;
	protected Font 							contentFont, headerFont;
	protected Color 						bgColor, bg2, confBgColor, fgColor, confFgColor;
	protected Font 							defaultFont;
	protected MouseAdapter 					tableMouseListener;

	/**
	 * Backing store of the table. Each element is an Object[10] whose slots follow the column
	 * constants, with the instrument record in ANAG_COLUMN. The list keeps at least one row: with
	 * no orders it holds a single placeholder whose check slot is Boolean false and whose other
	 * slots are null.
	 */
	final ArrayList dataOrdersBasket = new ArrayList();
	protected UserSetup 					userSetup;
	protected String[]						tradeAccountsToShow;
	protected Hashtable 					tradeAccountsHT;
	protected String[] 						parPzo;
	/**
	 * Each *HT table maps the text shown in a cell to the code sent with orders, and each
	 * *ToLoadTemplate table maps a code back to its label. Templates therefore store codes while
	 * the table stores labels.
	 */
	protected Hashtable 					parPzoHT, parPzoHTToLoadTemplate;
	protected String[] 						sign;
	protected Hashtable 					signHT, signHTToLoadTemplate;

	public static final String 				ECO = "ECO";
	public static final String              MTL = "MTL";
    public static final String              LDP = "LDP";
    public static final String              BUY = "C";
    public static final String              SELL = "V";

    /**
     * Slot indexes into each row array. Slots 0 to 8 are table columns, while ANAG_COLUMN is a
     * hidden slot past the nine column names.
     */
    public static final int CHECK_COLUMN = 0, SYMBOL_COLUMN = 1, QTA_COLUMN = 2, PRICE_COLUMN = 3,
		PAR_PZO_COLUMN = 4, TRADE_ACC_COLUMN = 5, SIGN_COLUMN = 6, SEND_MARKET_COLUMN = 7, DELETE_ROW_COLUMN = 8, ANAG_COLUMN = 9, MULTI_SEND_MARKET_COLUMN = 8;

    public static final int SELECT_ALL_CHECK_COLUMN = 0;

	protected Timer 						scrollTimer;
	/**
	 * State for scrollTimer: ScrollListener counts ticks in scrollTimes and shortens the delay
	 * once the count passes 10.
	 */
	protected int 							scrollRow = 0, scrollCol = 0, scrollDirection = 0;
	public static final int 				SCROLL_DIRECTION_UP = 0, SCROLL_DIRECTION_DOWN = 1;
	protected int 							scrollTimes = 0;
	/**
	 * Inner fields of the price and quantity cell editors, set by createPriceField and
	 * createQuantityField. The model's setValueAt reads the edited number from these fields rather
	 * than from its value argument.
	 */
	NumberField priceField, quantityField;

	protected String name;
	protected OrdersBasketTemplates 		ordersBasketTemplates;

	protected ActionTemplate 				hideAction, saveAction;
	protected String 						saveStr;
	/**
	 * Name of the template the window shows, or null. getParameters returns it, and the Save
	 * button branches on it.
	 */
	public String 							templateName;
	protected MouseAdapter tableHeaderMouseListener;

	/**
	 * Gates the Enter button: multiSendOrderToMarket runs only while this is true, and the popup's
	 * check item toggles it.
	 */
	public boolean isMultiOrderEnabled = false;
    public JCheckBoxMenuItem multiOrderMenuItem;

	/**
	 * These HTML strings are both the text shown in sign cells and the keys of signHT, so a sign
	 * cell must hold text equal to one of them for the code lookup to succeed.
	 */
	public String buyLowerLabel = new String("<html><b><font size=-2 face=arial color=#CC3300>"+application.getResourceString("ACQUISTA_LOWER_LABEL").toUpperCase()+"</font></b>");
	public String sellLowerLabel = new String("<html><b><font size=-2 face=arial color=#009900>"+application.getResourceString("LOWER_SELL_LABEL").toUpperCase()+"</font></b>");
	public String ordiniBasketLabel = new String(
			application.getResourceString("ordiniBasketLabel"));
	public String ecoLabel = new String(application.getResourceString("ECO"));
	public String mtlLabel = new String(application.getResourceString("MTL"));
	public String ldpLabel = new String(application.getResourceString("LDP"));

	public String M05 = new String(
			application.getResourceString("MOLTIPLICA_0_5_LABEL"));
	public String M15 = new String(
			application.getResourceString("MOLTIPLICA_1_5_LABEL"));
	public String M2 = new String(
			application.getResourceString("MOLTIPLICA_2_0_LABEL"));
	public String MP = new String(
			application.getResourceString("PERSONALIZZA_LABEL"));

	/**
	 * When true the north panel is attached to mainPanel, and when false it is detached.
	 * hideNorthPanel() flips it, and the popup label and saved templates read it.
	 */
	protected boolean hideNorthPanel = false;
	protected String hideFilterStr;
	protected String showFilterStr;
	protected String symbolString;
	/**
	 * Records whether the last bulk action selected (true) or deselected (false) rows, so a click
	 * on the check column header does the opposite.
	 */
	protected boolean stato = true;

	/**
	 * Content font size the current window size was computed for. reloadGraphics scales the window
	 * by the change from this size.
	 */
	protected int                       oldFontSize;

	/**
	 * Builds the whole window and sizes it from the table font. When a template name is given and
	 * found, the template is loaded on a background thread.
	 */
	public OrdersBasketWindow(Application application, String templateNameToOpen) {
		super(application, "OrdersBasketWindow", "", "", true, true, true, true);

		ordersBasketTemplates = application.getOrdersBasketTemplates();
		this.templateName = templateNameToOpen;

		bgColor = application.getBackgroundColor();
		bg2 = application.getBackground2Color();
		confBgColor = application.getConfBackgroundColor();
		fgColor = application.getForegroundColor();
		confFgColor = application.getConfForegroundColor();
		defaultFont = application.getDefaultFont();
		decimalFormat = application.getDecimal4digitFormat();

		// The magnifier button in the north panel opens a SearchTabsWindow through this action,
		// passing the application to its constructor.
		searchAction = new DetachInternalWindowAction(application.getResourceString("SERCH_LABEL"), application, SearchTabsWindow.class, new Class[]{Application.class});
		((DetachInternalWindowAction)searchAction).setConstructorParameters(new Object[]{application});

		saveStr = application.getResourceString("SAVE_LABEL") + " ";
		saveAction = new SavePreferedAction(saveStr);

		hideFilterStr = application.getResourceString("HIDE_FILTER_LABEL");
		showFilterStr = application.getResourceString("SHOW_FILTER_LABEL");
		symbolString = application.getResourceString("SYMBOL_LABEL");

		// Leaving the symbol field with any text other than the placeholder label makes
		// caricaTitolo resolve the typed symbol and rebuild the north panel.
		focusListener = new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				String simbolo = symbolField.getText();
				if(!simbolo.equals(symbolString)) {
					caricaTitolo(simbolo);
				}
			}
		};

		// The focus listener is removed while the window is closed or iconified and added back on
		// deiconify, so focus changes in those states trigger no symbol lookup.
		internalFrameAdapter= new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e) {
				symbolField.removeFocusListener(focusListener);
			}

			public void internalFrameIconified(InternalFrameEvent e) {
				symbolField.removeFocusListener(focusListener);
			}

			public void internalFrameDeiconified(InternalFrameEvent e) {
				symbolField.addFocusListener(focusListener);
			}
		};

		addInternalFrameListener(internalFrameAdapter);

		// Caps how many order entry windows detachOrderEntry may open; the warning text is built
		// with the same limit.
		int max= application.getUserManager().getMaxNumberOfBook();

		detachOrderEntry= new CheckDetachInternalWindowAction(
			application.getResourceString("BOOK_LABEL"),
			application, OrderEntryWindow.class, null, OrderEntry.class, max,
			application.getResourceStringParameter("BOOK_NUMBER_WARNING", Integer.valueOf(max)));

		// createMainPanel builds the table, so it must run before the size block below, which
		// reads the table's font.
		createMainPanel();

		setTitle(ordiniBasketLabel);

		setMinimumSize(new Dimension(530, 150));

		// Size changes by 5% per point the table font differs from 10. For font 12, diff is -2, so
		// h is -15 and w is -55, giving 605 wide by 185 high. For font 8, the width of 495 is
		// raised to the 530 minimum and the height is 155.
		if(!isMaximum()) {
			int diff = 10 - table.getFont().getSize();
			Double h = 150 * diff * 0.05;
			Double w = 550 * diff * 0.05;
			int hight = 170 - h.intValue();
			int width = 550 - w.intValue();
			if(hight < 150) {
				hight = 150;
			}
			if(width < 530) {
				width = 530;
			}
			setSize(new Dimension(width, hight));
		}

		this.userSetup = application.getUserSetup();

		if (null != templateNameToOpen) {
			final OrdersBasketGroup ordersBasketGroup= ordersBasketTemplates.getOrdersBasketGroupFromName(
				templateNameToOpen);
			// The saved hidden flag is inverted into hideNorthPanel, and loadTemplate then flips
			// the field again through hideNorthPanel().
			hideNorthPanel= !ordersBasketTemplates.getHiddenFlagFromName(templateNameToOpen);

			if (null != ordersBasketGroup) {
				Runnable runnable = new Runnable() {
					public void run() {
						loadTemplate(ordersBasketGroup.getOrdersBasket(), templateNameToOpen, hideNorthPanel);
					}
				};
				(new Thread(runnable)).start();

				// The save action is enabled only when the named group exists; otherwise there is
				// no template for it to overwrite.
				saveAction.setEnabled(true);
			}
			else saveAction.setEnabled(false);
		}
		else saveAction.setEnabled(false);
	}

	/**
	 * Lets anonymous listeners and inner actions pass this window where an OrdersBasketWindow is
	 * required.
	 */
	public OrdersBasketWindow getOrdersBasketWindow() {
		return this;
	}

	public JTable getTable() {
		return table;
	}

	public void setTable(JTable table) {
		this.table = table;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Builds the parts in a fixed order. popupListener must exist before createTable attaches it,
	 * and createTable must run before createNorthPanel because createCombo uses the sign array
	 * built there. The north panel is attached only while hideNorthPanel is true.
	 */
	protected void createMainPanel() {
		deleteOrder = new ActionDeleteOrder(application.getResourceString("REMOVE_ORDER_LABEL"));
		closeAction = new CloseAction("Chiudi", application, this);
		// The popup overrides show so that it relabels the filter item from the current flag and
		// keeps itself inside the desktop pane.
		popup = new JPopupMenu() {
			public void show(java.awt.Component invoker, int x, int y) {
				deleteOrder.setEnabled(true);
				Dimension dim = popup.getPreferredSize();
				Point loc = getLocation();
				int other = table.getTableHeader().getSize().height;

				if(hideNorthPanel) {
					hideAction.setName(hideFilterStr);
				} else {
					hideAction.setName(showFilterStr);
				}

				int scrollVert = tableScrollPane.getVerticalScrollBar().getValue();
				int scrollHor = tableScrollPane.getHorizontalScrollBar().getValue();
				boolean flagy= false;
				boolean flagx= false;
				// cy and cx estimate the popup's far corner in desktop coordinates: click point
				// minus scroll offset, plus popup size and window location, and vertically the
				// header height. If cy passes the desktop height by 40, y moves up by 40. If cx
				// passes the width, the popup opens to the left of the click by its own width.
				int cy = y - scrollVert + dim.height + loc.y + other;
				int cx = x - scrollHor + dim.width + loc.x;
				Dimension tot = application.getDesktopPaneDimension();
				flagy = tot.height >= cy;
				flagx = tot.width >= cx;
				if(!flagy) {
					y = y - (cy - tot.height);
				}
				if(!flagx) {
					x = x - dim.width;
				}
				super.show(invoker, x , y);
			}
		};
		createPopupMenu();
		popupListener = new PopupListener(popup);

		tableGraphics = application.getFontsColors().getTableGraphic("Order");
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

		setLocation(xOffset, yOffset);

		mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		mainPanel.setLayout(new BorderLayout(0,0));

		mainPanel.add(BorderLayout.CENTER, createTable());

		northPanel = createNorthPanel();
		if(hideNorthPanel)
			mainPanel.add(BorderLayout.NORTH, northPanel);

		mainPanel.add(BorderLayout.SOUTH, createSouthPanel());
		mainPanel.setBackground(bgColor);

		getContentPane().add(mainPanel);

        initDropTarget(this);

        ScrollListener al = new ScrollListener();
        // Ticks every 200 ms and calls ScrollListener.
        scrollTimer = new Timer(200, al);
	}

	/**
	 * Each tick increments scrollTimes until it is above 10; from then on each tick sets the delay
	 * from 200 ms to 5 ms.
	 */
	public class ScrollListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (scrollTimes > 10)
				scrollTimer.setDelay(5);
			else
				scrollTimes++;
		}
	}

	/**
	 * Builds the right-click menu. Its watchlist, multiplier and template submenus refill
	 * themselves each time they open. hideAction's first label follows hideNorthPanel, and show()
	 * relabels it on every popup.
	 */
	protected void createPopupMenu() {
		String temp;
		JMenuItem menuItem;

		// After each toggle the check item is set to match isMultiOrderEnabled.
		AbstractAction multiOrderAction = new AbstractAction(){
            public void actionPerformed(ActionEvent e){
            		isMultiOrderEnabled = !isMultiOrderEnabled;
					multiOrderMenuItem.setState(isMultiOrderEnabled);
            }
        };
        temp = application.getResourceString("MULTIORDER_ENABLED");
        multiOrderMenuItem = new JCheckBoxMenuItem(temp);
        multiOrderMenuItem.setActionCommand(temp);
        multiOrderMenuItem.addActionListener(multiOrderAction);
   	multiOrderMenuItem.setBackground(confBgColor);
		multiOrderMenuItem.setForeground(confFgColor);
		multiOrderMenuItem.setFont(defaultFont);

		multiOrderMenuItem.setState(isMultiOrderEnabled);
        popup.add(multiOrderMenuItem);

		String caricaStr = application.getResourceString("CARICA_LABEL");
		JMenu open = new OpenMenu(caricaStr  + " WL ...");

		open.setBackground(confBgColor);
		open.setForeground(confFgColor);
		open.setFont(defaultFont);
		popup.add(open);

		popup.add(new MySeparator(confBgColor));

		SelectAllAction selectAllAction = new SelectAllAction(application.getResourceString("SELECT_ALL_LABEL"));
		menuItem = new JMenuItem(selectAllAction);

		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(defaultFont);
		popup.add(menuItem);

		DeselectAllAction deselectAllAction = new DeselectAllAction(application.getResourceString("DESELECT_ALL_LABEL"));
		menuItem = new JMenuItem(deselectAllAction);

		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(defaultFont);
		popup.add(menuItem);

		if(hideNorthPanel) {
			hideAction = new HideNorthPanelAction(hideFilterStr);
		} else {
			hideAction = new HideNorthPanelAction(showFilterStr);
		}

		menuItem = new JMenuItem(hideAction);

		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(defaultFont);
		popup.add(menuItem);

		menuItem = new JMenuItem(deleteOrder);

		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(defaultFont);
		popup.add(menuItem);

		menuItem = new ModifyQtaMenu(application.getResourceString("MODIFICA_TOT_QTA"));

		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(defaultFont);
		popup.add(menuItem);

		popup.add(new MySeparator(confBgColor));

		menuItem = new TemplatesOrdersBasketMenu(application.getResourceString("FAVORITES_TEMP_LABEL"));

		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(defaultFont);
		popup.add(menuItem);

		menuItem = new JMenuItem(saveAction);

		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(defaultFont);
		popup.add(menuItem);

		ActionTemplate addTemplate = new AddToTemplatesAction(application.getResourceString("SAVE_REMOVE_TEMP_LABEL"));
		menuItem = new JMenuItem(addTemplate);

		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(defaultFont);
		popup.add(menuItem);

		popup.add(new MySeparator(confBgColor));

		closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
		menuItem = new JMenuItem(closeAction);

		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(defaultFont);
		popup.add(menuItem);
	}

	/**
	 * Validates one row and, if it passes, hands it to the order entry manager as a single trade.
	 * Unchecked rows are skipped without a message, and each failed rule shows one warning and
	 * stops.
	 */
	void sendOrderToMarket(int row) {
		// Server time and the last round trip are read at the click, before validation, and go
		// with the trade.
		Long click_time = application.getPerfomanceManager().getServerTime();
		Long rt = application.getPerfomanceManager().getLastRoundTrip();

		Object values[] = (Object [])dataOrdersBasket.get(row);
		DataI anag = (DataI)((Object []) dataOrdersBasket.get(row)) [ANAG_COLUMN];

		if ( !((Boolean)((Object [])dataOrdersBasket.get(row)) [CHECK_COLUMN]).booleanValue() ) return;

		// ECO and MTL orders must carry price 0, LDP orders a price above 0, and every order a
		// quantity above 0. A row with ECO and price 1.5 stops here with the price warning.
		if ((ECO.equals(parPzoHT.get(values[PAR_PZO_COLUMN]))) && (((Number)values[PRICE_COLUMN]).doubleValue() != 0.0) ) {
			application.showMessageDialog(application.getResourceString("PRC2_WARNING"),
					  application.getResourceString("WARNING_LABEL"), new Dimension(250,90));
			return;
		}

		if ((MTL.equals(parPzoHT.get(values[PAR_PZO_COLUMN]))) && (((Number)values[PRICE_COLUMN]).doubleValue() != 0.0) ) {
			application.showMessageDialog(application.getResourceString("PRC2_WARNING"),
					  application.getResourceString("WARNING_LABEL"), new Dimension(250,90));
			return;
		}

		if (LDP.equals(parPzoHT.get(values[PAR_PZO_COLUMN])) && (((Number)values[PRICE_COLUMN]).doubleValue() <= 0.0) ) {
	         application.showMessageDialog(application.getResourceStringParameter("BAD_FORMAT_WARNING",
				 application.getResourceString("LOWER_PZO_LABEL")),
				 application.getResourceString("WARNING_LABEL"),
	             new Dimension(250,90));
	         return;
	      }

		if (((Number)values[QTA_COLUMN]).intValue() <= 0) {
	         application.showMessageDialog(application.getResourceStringParameter("BAD_FORMAT_WARNING",
				 application.getResourceString("LOWER_QTA_LABEL")),
	        	 application.getResourceString("WARNING_LABEL"),
	             new Dimension(250,90));
	         return;
	    }

    	// Labels in the row are turned back into codes through signHT, parPzoHT and
    	// tradeAccountsHT. The id passed is field 0 of the row's record, the same field the
    	// double-click handler uses as instrument id.
    	String qtyParam = null;
		OrderEntryVerify orderEntryVerify = new OrderEntryVerify(
			(String)anag.getFieldValue(0), (String)signHT.get(values[SIGN_COLUMN]), ((Number)values[QTA_COLUMN]).longValue(),
			((Number)values[PRICE_COLUMN]).doubleValue(), null, qtyParam, (String)parPzoHT.get(values[PAR_PZO_COLUMN]), "VSC",
			null, 0L, 0.0, null, (String)tradeAccountsHT.get(values[TRADE_ACC_COLUMN]), "BSKT");

		application.getOrderEntryManager().trade(orderEntryVerify, getOrdersBasketWindow(), anag, click_time, rt);
	}

	/**
	 * Sends every checked row in one multiTrade call, but only if all checked rows pass the rules
	 * of sendOrderToMarket. The first failing row shows its warning, and then nothing is sent.
	 */
	void multiSendOrderToMarket() {
		Long click_time = application.getPerfomanceManager().getServerTime();
		Long rt = application.getPerfomanceManager().getLastRoundTrip();

		boolean isMultiSendOrderOk = true;

		OrderEntryVerify[] orderEntryVerifies = new OrderEntryVerify[table.getRowCount()];
		DataI[] anags = new DataI[table.getRowCount()];

		Object values[];
		DataI anag;
		int i = 0;

		// Table rows match dataOrdersBasket entries one to one, because the model's getRowCount
		// returns the list size.
		for (int row=0; row<table.getRowCount(); row++) {

			if ( !((Boolean)((Object [])dataOrdersBasket.get(row)) [CHECK_COLUMN]).booleanValue() )
				continue;

         // A checked row with no quantity or price ends the loop without a message, and the basket
         // is not sent.
         if((null==((Object [])dataOrdersBasket.get(row)) [QTA_COLUMN]) || (null== ((Object [])dataOrdersBasket.get(row)) [PRICE_COLUMN]) ) {
         	isMultiSendOrderOk = false;
            break;
         }

         values = (Object [])dataOrdersBasket.get(row);
         anag = (DataI) values[ANAG_COLUMN];
         anags[i]= anag;

			if ((ECO.equals(parPzoHT.get(values[PAR_PZO_COLUMN]))) && (((Number)values[PRICE_COLUMN]).doubleValue() != 0.0) ) {
				// The order number in the title is i+1, the row's position among checked rows. For
				// example, with rows checked, unchecked and checked-but-invalid, the warning reads
				// N. 2.
				application.showMessageDialog(application.getResourceString("PRC2_WARNING"),
						                      application.getResourceString("WARNING_LABEL")+" - "+application.getResourceString("NODE_ORDER_LABEL")+" N. "+(i+1),
						                      new Dimension(250,90));
				isMultiSendOrderOk = false;
				break;
			}

			if ((MTL.equals(parPzoHT.get(values[PAR_PZO_COLUMN]))) && (((Number)values[PRICE_COLUMN]).doubleValue() != 0.0) ) {
				application.showMessageDialog(application.getResourceString("PRC2_WARNING"),
						                      application.getResourceString("WARNING_LABEL")+" - "+application.getResourceString("NODE_ORDER_LABEL")+" N. "+(i+1),
						                      new Dimension(250,90));
				isMultiSendOrderOk = false;
				break;
			}

			if (LDP.equals(parPzoHT.get(values[PAR_PZO_COLUMN])) && (((Number)values[PRICE_COLUMN]).doubleValue() <= 0.0) ) {
		         application.showMessageDialog(application.getResourceStringParameter("BAD_FORMAT_WARNING",
					                           application.getResourceString("LOWER_PZO_LABEL")),
					                           application.getResourceString("WARNING_LABEL")+" - "+application.getResourceString("NODE_ORDER_LABEL")+" N. "+(i+1),
		                              new Dimension(250,90));
		         isMultiSendOrderOk = false;
		         break;
		      }

			if (((Number)values[QTA_COLUMN]).intValue() <= 0) {
		         application.showMessageDialog(application.getResourceStringParameter("BAD_FORMAT_WARNING",
					                           application.getResourceString("LOWER_QTA_LABEL")),
					                           application.getResourceString("WARNING_LABEL")+" - "+application.getResourceString("NODE_ORDER_LABEL")+" N. "+(i+1),
		                               new Dimension(250,90));
		         isMultiSendOrderOk = false;
		         break;
		    }

    	String qtyParam = null;

		OrderEntryVerify orderEntryVerify = new OrderEntryVerify(
			(String)anag.getFieldValue(0), (String)signHT.get(values[SIGN_COLUMN]), ((Number)values[QTA_COLUMN]).longValue(),
			((Number)values[PRICE_COLUMN]).doubleValue(), null, qtyParam, (String)parPzoHT.get(values[PAR_PZO_COLUMN]), "VSC", null,
			0L, 0.0, null, (String)tradeAccountsHT.get(values[TRADE_ACC_COLUMN]), "BSKT");

			orderEntryVerifies[i] = orderEntryVerify;

			i++;

		}

		// The arrays were sized for all rows, but only the first i slots were filled, so they are
		// copied into exact-size arrays. With five rows of which three are checked and valid, i is
		// 3 and multiTrade gets three orders.
		OrderEntryVerify[] orderEntryVerifiesDef = new OrderEntryVerify[i];
		DataI[] anagsDef = new DataI[i];
		for(int j=0; j<orderEntryVerifiesDef.length; j++) {
			orderEntryVerifiesDef[j] = orderEntryVerifies[j];
			anagsDef[j] = anags[j];
		}


		if (isMultiSendOrderOk)
			application.getOrderEntryManager().multiTrade(orderEntryVerifiesDef, getOrdersBasketWindow(), anagsDef, click_time, rt);
	}

	/**
	 * Builds the label/code tables, the placeholder row, the table model and every renderer and
	 * editor, and returns the scroll pane that wraps the table.
	 */
	protected JScrollPane createTable() {
		parPzoHT = new Hashtable();
		parPzoHT.put(ecoLabel, ECO);
		parPzoHT.put(ldpLabel, LDP);
		parPzoHT.put(mtlLabel, MTL);

		parPzoHTToLoadTemplate = new Hashtable();
		parPzoHTToLoadTemplate.put(ECO, ecoLabel);
		parPzoHTToLoadTemplate.put(LDP, ldpLabel);
		parPzoHTToLoadTemplate.put(MTL, mtlLabel);

		tradeAccountsHT = new Hashtable();

		// Aggiungo i conti trading visibili per questo utente alla lista dei conti trading possibili
		String[][] tradeAccounts = application.getUserManager().getTradeAccount();
		// Each account entry is a pair: index 0 is the value stored in orders and templates, and
		// index 1 is the text shown. When the two are not the same String object, the shown text
		// becomes index 1, and tradeAccountsHT maps that text back to index 0.
		tradeAccountsToShow = new String[tradeAccounts.length];
		for(int i=0; i<tradeAccounts.length; i++) {
			tradeAccountsToShow[i] = tradeAccounts[i][0];
			tradeAccountsHT.put(tradeAccounts[i][0], tradeAccounts[i][0]);
			if(tradeAccountsToShow[i] != tradeAccounts[i][1]) {
				tradeAccountsHT.remove(tradeAccounts[i][0]);
				tradeAccountsToShow[i] = tradeAccounts[i][1];
				tradeAccountsHT.put(tradeAccounts[i][1], tradeAccounts[i][0]);
			}
		}

		signHT  = new Hashtable();
	    signHT.put(buyLowerLabel, BUY);
	    signHT.put(sellLowerLabel, SELL);

	    signHTToLoadTemplate  = new Hashtable();
	    signHTToLoadTemplate.put(BUY, buyLowerLabel);
	    signHTToLoadTemplate.put(SELL, sellLowerLabel);

	    sign = new String[] {buyLowerLabel, sellLowerLabel};

		// Aggiungo una riga iniziale vuota
		dataOrdersBasket.add(new Object [] {new Boolean(false), null, null, null, null, null, null, null, null, null});

		// There are nine names, one per table column. ANAG_COLUMN has none, so the model never
		// exposes the record slot as a column.
		Object [] names = new Object [] {".", application.getResourceString("TITLE_LABEL"),
										 application.getResourceString("LOWER_QTA_LABEL"),
										 application.getResourceString("LOWER_PZO_LABEL"),
										 application.getResourceString("DC_priceParameter"),
										 application.getResourceString("TRADE_ACC_LABEL"),
										 application.getResourceString("DC_sign"), ".", "."};

		TableModel tableModel = new AbstractTableModel() {

			public String getColumnName(int column) {
				return names[column].toString();
			}

			public int getRowCount() {
				return dataOrdersBasket.size();
			}

			public int getColumnCount() {
				return names.length;
			}

			// Returns the stored slot unchanged, numbers included; the renderer shows a null price
			// or quantity as blank.
			public Object getValueAt(int row, int col) {
				if(col!=PRICE_COLUMN && col!=QTA_COLUMN || ((Object []) dataOrdersBasket.get(row))[col]==null)
					return ((Object []) dataOrdersBasket.get(row))[col];

				return (Number) ((Object []) dataOrdersBasket.get(row))[col];
			}

			// Symbol and the two icon columns are read-only; tableMouseListener handles clicks on
			// the icon columns instead.
			public boolean isCellEditable(int row, int column) {

				if(column == CHECK_COLUMN ||
				   column == PAR_PZO_COLUMN ||
				   column == TRADE_ACC_COLUMN ||
				   column == SIGN_COLUMN ||
				   column == QTA_COLUMN ||
				   column == PRICE_COLUMN)

					return true;

				return false;
			}

			// Edits to slots that are still null are ignored, so a placeholder row cannot be
			// edited until a symbol fills it. Price and quantity come from the editor fields after
			// check(), which may throw. The check column stores the Boolean, and other columns
			// accept only String values.
			public void setValueAt(Object value, int row, int col) {
				try {
					if(((Object []) dataOrdersBasket.get(row))[col]==null)
						return;

					if(col == PRICE_COLUMN) {
					priceField.check();
					((Object []) dataOrdersBasket.get(row))[col] = priceField.getNumber();
				} else if (col == QTA_COLUMN) {
					quantityField.check();
					((Object []) dataOrdersBasket.get(row))[col] = quantityField.getNumber();
				} else if(col == CHECK_COLUMN) {
					((Object []) dataOrdersBasket.get(row))[col] = ((Boolean)value).booleanValue();
				} else if(value instanceof String)
						((Object []) dataOrdersBasket.get(row))[col] = value;
				} catch(NumberFormatException ex1) {
					 application.showMessageDialog(application.getResourceString("INTEGER_FIELD_WARNING"),
																		application.getResourceString("WARNING_LABEL"));

				} catch (ApplicationException ex2) {
					// Failures with the three listed codes show BAD_FORMAT_WARNING naming the
					// field from the exception's first parameter. Code -1 shows CODE1_WARNING, and
					// any other code goes to handleException.
					String text = null;

					if(ex2.getErrorCode()==666908 ||
					   ex2.getErrorCode()==666907 ||
					   ex2.getErrorCode()==666903) {
							text = application.getResourceStringParameter("BAD_FORMAT_WARNING", ex2.getErrorParameters()[0]);
						application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"), new Dimension(250,90));
					} else if(ex2.getErrorCode()==-1) {
							text = application.getResourceStringParameter("CODE1_WARNING", ex2.getErrorParameters()[0]);
							application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"), new Dimension(250,90));
					} else {
						application.handleException(ex2);
					}
				}
			}
		};

		// Rows are 7 pixels taller than the content font, so a 10-point font gives 17-pixel rows.
		// Column reordering stays off because the mouse handlers compare view column indexes with
		// the model constants.
		table = new JTable(tableModel);
		table.getTableHeader().setReorderingAllowed(false);
		table.setFont(contentFont);
		table.setRowHeight(contentFont.getSize()+7);
		table.setBackground(tableBGColor);
		table.setForeground(tableFGColor);
		table.setGridColor(headerBGColor);
		table.setBorder(BorderFactory.createMatteBorder(0,0,1,0, Color.white));

		table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
		table.getTableHeader().setBackground(headerBGColor);
		table.getTableHeader().setForeground(headerFGColor);
		table.getTableHeader().setFont(headerFont);
		table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1,0,0,0, Color.white));

		table.getColumnModel().getColumn(0).setPreferredWidth(13);
		table.getColumnModel().getColumn(1).setPreferredWidth(70);
		table.getColumnModel().getColumn(2).setPreferredWidth(70);
		table.getColumnModel().getColumn(3).setPreferredWidth(70);
		table.getColumnModel().getColumn(4).setPreferredWidth(70);
		table.getColumnModel().getColumn(5).setPreferredWidth(80);
		table.getColumnModel().getColumn(6).setPreferredWidth(70);
		table.getColumnModel().getColumn(7).setPreferredWidth(15);
		table.getColumnModel().getColumn(8).setPreferredWidth(15);

		// Left-button presses are dispatched by column. A double click on a symbol opens an order
		// entry window for that row's instrument; a click on column 7 sends the row, and a click
		// on column 8 deletes it.
		tableMouseListener = new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if(SwingUtilities.isLeftMouseButton(e)) {
					Point p = e.getPoint();
				}
			}

			public void mousePressed(MouseEvent e) {
				if(SwingUtilities.isLeftMouseButton(e)) {
					DataI anag;
					String instrumentId;
					Object [] params;
					Point p = e.getPoint();
					int col = table.columnAtPoint(p);
					int row = table.rowAtPoint(p);

					// Rows without a record, such as the placeholder, open no window on double
					// click.
					if(col == SYMBOL_COLUMN && e.getClickCount() == 2) {
						anag = ((Object []) dataOrdersBasket.get(row))[ANAG_COLUMN]!=null?
							   (DataI)((Object [])dataOrdersBasket.get(row)) [ANAG_COLUMN]:null;
						instrumentId = null;
						if(anag != null) {
							instrumentId = (String)anag.getFieldValue(0);
						}
						if(instrumentId != null)  {
							params = new Object[] {application,
												   instrumentId, new Integer(5),
												   Integer.valueOf(0), Boolean.valueOf(false), null,
												   null, null, null, null};

							detachOrderEntry.setConstructorParameters(params);
							detachOrderEntry.perform();
						}
					}

					if(col==SEND_MARKET_COLUMN )
						sendOrderToMarket(row);

					if (col == DELETE_ROW_COLUMN)
						deleteOrderRowFromTable(row);
				}
			}
		};

		table.addMouseListener(tableMouseListener);

		// A left click on the check column header runs deselectAll when stato is true and
		// selectAll otherwise.
		tableHeaderMouseListener = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if(SwingUtilities.isLeftMouseButton(e)) {
			        Point p = e.getPoint();
					int col = table.columnAtPoint(p);

					if(col == SELECT_ALL_CHECK_COLUMN) {
						if(stato)
							deselectAll();
						else
							selectAll();
					}
				}
			}
		};
		table.getTableHeader().addMouseListener(tableHeaderMouseListener);

		// One renderer serves the plain columns. Odd rows use the odd colours, and price and
		// quantity are formatted with decimalFormat, right-aligned and given a raised bevel
		// border. The send and delete columns show only an icon.
		DefaultTableCellRenderer renderCol =  new DefaultTableCellRenderer() {

			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

				setFont(table.getFont());
				if(row%2 == 1) {
					setBackground(tableODDBGColor);
					setForeground(tableODDFGColor);
				} else {
					setBackground(tableBGColor);
					setForeground(tableFGColor);
				}

	    	   if(column == SYMBOL_COLUMN) {
				// The selection highlight applies only to the symbol column, and only when that
				// cell has a symbol; other columns keep the stripe colours even when selected.
				if(isSelected && ((Object []) dataOrdersBasket.get(row))[column] !=null) {
					setForeground(table.getSelectionForeground());
					setBackground(table.getSelectionBackground());
				} else {
					if(row%2 == 1) {
						setBackground(tableODDBGColor);
						setForeground(tableODDFGColor);
					} else {
						setBackground(tableBGColor);
						setForeground(tableFGColor);
					}
				}
	      	}

				if (column == PRICE_COLUMN || column == QTA_COLUMN)
					setHorizontalAlignment(RIGHT);
				else if(column == SIGN_COLUMN)
					setHorizontalAlignment(CENTER);
				else
					setHorizontalAlignment(LEFT);

				if((column==PRICE_COLUMN) || (column==QTA_COLUMN)) {
					if(((Object []) dataOrdersBasket.get(row))[column] != null) {
						setText(decimalFormat.format((Number)((Object []) dataOrdersBasket.get(row))[column]));
					} else {
						setText("");
					}
					setIcon(null);
				} else if(column == SIGN_COLUMN){
					setHorizontalAlignment(CENTER);
					Object o = ((Object []) dataOrdersBasket.get(row))[column];

					if(o == null)
						setText("");
					else
						setText(((Object []) dataOrdersBasket.get(row))[column].toString());

					setIcon(null);
				} else if(column == SEND_MARKET_COLUMN) {
					setIcon(application.getImage("compravendita"));
					setText(null);
				} else if(column == DELETE_ROW_COLUMN) {
					setIcon(application.getImage("deleteRow"));
					setText(null);
				} else{
					setIcon(null);
						Object o = ((Object []) dataOrdersBasket.get(row))[column];

					if(o == null)
						setText("");
					else
						setText(((Object []) dataOrdersBasket.get(row))[column].toString());
				}

				if(column==PRICE_COLUMN || column==QTA_COLUMN)
					setBorder(BorderFactory.createRaisedBevelBorder());
				else
					setBorder(BorderFactory.createEmptyBorder());

	         return this;
			}
		};

	    table.getColumnModel().getColumn(CHECK_COLUMN).setCellRenderer(renderCol);
	    table.getColumnModel().getColumn(SYMBOL_COLUMN).setCellRenderer(renderCol);
	    table.getColumnModel().getColumn(QTA_COLUMN).setCellRenderer(renderCol);
	    table.getColumnModel().getColumn(PRICE_COLUMN).setCellRenderer(renderCol);
	    table.getColumnModel().getColumn(PAR_PZO_COLUMN).setCellRenderer(renderCol);
	    table.getColumnModel().getColumn(TRADE_ACC_COLUMN).setCellRenderer(renderCol);
	    table.getColumnModel().getColumn(SIGN_COLUMN).setCellRenderer(renderCol);
	    table.getColumnModel().getColumn(SEND_MARKET_COLUMN).setCellRenderer(renderCol);
	    table.getColumnModel().getColumn(DELETE_ROW_COLUMN).setCellRenderer(renderCol);

	    // The price-condition editor offers only the ECO and LDP labels. Rows added from the north
	    // panel or a template can still hold the MTL label.
	    parPzo = new String[] {ecoLabel, ldpLabel};

		// The renderer set above for columns 0, 4, 5 and 6 is replaced here by the check box and
		// combo renderers.
		TableColumn col = table.getColumnModel().getColumn(CHECK_COLUMN);
		JCheckBox check = new JCheckBox();
		check.setFont(contentFont);
		check.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		check.setForeground(tableFGColor);
		col.setCellEditor(new MyCheckBoxEditor(check));

		MyCheckBoxRenderer checkB = new MyCheckBoxRenderer();
		checkB.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		col.setCellRenderer(checkB);

		col = table.getColumnModel().getColumn(PAR_PZO_COLUMN);
		JComboBox combo =  new MyComboBox(parPzo);
		col.setCellEditor(new MyComboBoxEditor(combo));
		MyComboBoxRenderer parPzoCombo =  new MyComboBoxRenderer(parPzo);
		((JLabel)parPzoCombo.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
		col.setCellRenderer(parPzoCombo);

		col = table.getColumnModel().getColumn(TRADE_ACC_COLUMN);
		combo =  new MyComboBox(tradeAccountsToShow);
		col.setCellEditor(new MyComboBoxEditor(combo));
		MyComboBoxRenderer tradeAccountsCombo =  new MyComboBoxRenderer(tradeAccountsToShow);
		((JLabel)tradeAccountsCombo.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
		col.setCellRenderer(tradeAccountsCombo);

		col = table.getColumnModel().getColumn(SIGN_COLUMN);
		combo =  new MyComboBox(sign);
		col.setCellEditor(new MyComboBoxEditor(combo));
		MyComboBoxRenderer signCombo =  new MyComboBoxRenderer(sign);
		((JLabel)signCombo.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
		col.setCellRenderer(signCombo);

		// The price cell editor wraps priceField, which createPriceField also stores in the field
		// read by setValueAt. SpinPriceAddictional supplies the per-row step and tick decoder.
		SpinNumberField prcEditorField = new SpinNumberField(createPriceField(new Double(0.)), new Double(0.1),
		null, Color.lightGray, 3);

		prcEditorField.setFont(contentFont);
		prcEditorField.setForeground(fgColor);
		prcEditorField.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		SpinNumberCellEditor priceEditor = new SpinNumberCellEditor(prcEditorField, new SpinPriceAddictional());

		col = table.getColumnModel().getColumn(PRICE_COLUMN);
		col.setCellEditor(priceEditor);

		// The quantity cell editor wraps quantityField in the same way, with SpinQtyAddictional
		// supplying the per-row step.
		SpinNumberField qtyEditorField = new SpinNumberField(createQuantityField(new Integer(0)),
		new Integer(1), null, Color.lightGray, 3);

		qtyEditorField.setFont(contentFont);
		qtyEditorField.setForeground(fgColor);
		qtyEditorField.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		SpinNumberCellEditor quantityEditor = new SpinNumberCellEditor(qtyEditorField, new SpinQtyAddictional());

		col = table.getColumnModel().getColumn(QTA_COLUMN);
		col.setCellEditor(quantityEditor);


		// The popup listener goes on both the scroll pane and the table, so right clicks below the
		// last row also open the menu.
		tableScrollPane = new JScrollPane(table);
		tableScrollPane.setPreferredSize(new Dimension(200, 20));
		tableScrollPane.setMinimumSize(new Dimension(200, 20));
		tableScrollPane.getViewport().setBackground(bgColor);
		tableScrollPane.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), confBgColor));
		tableScrollPane.setBackground(bgColor);
		tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
		tableScrollPane.addMouseListener(popupListener);
		table.addMouseListener(popupListener);

		return tableScrollPane;
	}

	/**
	 * Removes a row, except that the only remaining row is cleared back to the placeholder state.
	 * Returns true only when a row was removed. Out-of-range indexes, such as -1 when nothing is
	 * selected, change nothing.
	 */
	private boolean deleteOrderRowFromTable(int row) {
		Object [] values;
		boolean ret= false;

		if(0<=row && row<dataOrdersBasket.size()) {
			if(dataOrdersBasket.size() == 1) {
				values = (Object [])dataOrdersBasket.get(row);
				// The check slot gets Boolean false rather than null, because MyCheckBoxRenderer
				// casts it.
				values[CHECK_COLUMN] = new Boolean(false);
				for(int i=1; i<values.length; i++)
					values[i] = null;
			} else {
				dataOrdersBasket.remove(row);
				ret= true;
			}
			table.invalidate();
			table.revalidate();
			table.repaint();
		}
		return ret;
	}

	/**
	 * Deletes from the end so earlier indexes stay valid. With three rows, rows 2 and 1 are
	 * removed and row 0 is cleared, leaving one placeholder.
	 */
	private void deleteAllOrderRowFromTable() {
		if(dataOrdersBasket.size() > 0) {
			for(int i=dataOrdersBasket.size()-1; i>=0; i--)
				deleteOrderRowFromTable(i);
		}
	}

	/**
	 * Deletes checked rows from the end. If every row is checked, the first row is cleared rather
	 * than removed.
	 */
	private void deleteSelectedOrdersFromTable() {
		if(dataOrdersBasket.size() > 0) {
			for(int i=dataOrdersBasket.size()-1; i>=0; i--)
				if(((Boolean) ((Object [])dataOrdersBasket.get(i)) [SELECT_ALL_CHECK_COLUMN]).booleanValue())
					deleteOrderRowFromTable(i);
		}
	}

	/**
	 * Checks only rows that have a symbol, so a placeholder stays unchecked, and records the
	 * action in stato for the header toggle.
	 */
	private void selectAll() {
		if(dataOrdersBasket != null) {
			Object values[];
			for(int i=0; i<dataOrdersBasket.size(); i++) {
				values = (Object [])dataOrdersBasket.get(i);
				if (values[SYMBOL_COLUMN]!=null) {
					values[SELECT_ALL_CHECK_COLUMN] = new Boolean(true);
				}
			}
			table.invalidate();
			table.revalidate();
			table.repaint();
			stato = true;
		}
	}

	private void deselectAll() {
		if(dataOrdersBasket != null) {
			Object values[];
			for(int i=0; i<dataOrdersBasket.size(); i++) {
				values = (Object[])dataOrdersBasket.get(i);
				if (values[SYMBOL_COLUMN]!=null) {
					values[SELECT_ALL_CHECK_COLUMN] = new Boolean(false);
				}
			}
			table.invalidate();
			table.revalidate();
			table.repaint();
			stato = false;
		}
	}

	/**
	 * Renders a cell as a combo box showing the cell value, with its outer area painted in the
	 * row's stripe colour.
	 */
	public class MyComboBoxRenderer extends JComboBox implements TableCellRenderer {

		private Insets insets = new Insets(2, 0, 2, 1);
		private RoundComboBoxUI ui;

		public MyComboBoxRenderer(String [] items) {
			super(items);
			setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			ui = (RoundComboBoxUI)RoundComboBoxUI.createUI(this);
			ui.setOutBackgroung(bgColor);
			setUI(ui);
			setBorder(BorderFactory.createRaisedBevelBorder());
		}

		public Insets getInsets() {
			return insets;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			setFont(table.getFont());
			if(row%2 == 1) {
				setBackground(tableODDBGColor);
				ui.setOutBackgroung(tableODDBGColor);
				setForeground(tableODDFGColor);
			} else {
				setBackground(tableBGColor);
				ui.setOutBackgroung(tableBGColor);
				setForeground(tableFGColor);
			}

			setSelectedItem(value);

			return this;
		}

	}

	/**
	 * The cell value must be a Boolean; placeholder rows hold false and render unchecked.
	 */
	public class MyCheckBoxRenderer extends JCheckBox implements TableCellRenderer {

		public MyCheckBoxRenderer() {
			setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		}


		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			setFont(table.getFont());
			if(row%2 == 1) {
				setBackground(tableODDBGColor);
			} else {
				setBackground(tableBGColor);
			}

			setSelected(((Boolean) value).booleanValue());

			return this;
		}
	}

	/**
	 * Sets clickCountToStart to 1 so the combo editor starts on the first click.
	 */
	public class MyComboBoxEditor extends DefaultCellEditor {
		public MyComboBoxEditor(JComboBox combo) {
			super(combo);
			clickCountToStart = 1;
		}
	}

	/**
	 * A single click starts editing here instead of JTextField's default of two clicks.
	 */
	public class MyTextFieldEditor extends DefaultCellEditor {
		public MyTextFieldEditor(JTextField field) {
			super(field);
			field.setForeground(tableFGColor);
			clickCountToStart = 1;
		}
	}

	public class MyCheckBoxEditor extends DefaultCellEditor {
		public MyCheckBoxEditor(JCheckBox check) {
			super(check);
			clickCountToStart = 1;
		}
	}

	@Override
	public void addItem(String instrumentId) {

		if(instrumentId != null) {
			if( !instrumentId.startsWith("$") ) {

				DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);

				if(anag != null) {
					String symbol = (String)anag.getFieldValue(1);

					// stockTrading is replaced even when the instrument is then refused.
					stockTrading = application.getOrderEntryManager().getStockTrading(instrumentId);
					String sso = (String)anag.getFieldValue(17);
					if(sso.equalsIgnoreCase("I")) {
						application.showMessageDialog(application.getResourceStringParameter("CODE4_WARNING", symbol));
					} else {
						this.stockInstrumentId = instrumentId;
						mainPanel.remove(northPanel);

						northPanel = createNorthPanel();
						// If the panel is detached, hideNorthPanel() flips the flag and attaches
						// the new panel; otherwise the new panel takes the old one's place.
						if(!hideNorthPanel) {
							hideNorthPanel();
						} else {
							mainPanel.add(BorderLayout.NORTH, northPanel);
							revalidate();
						}
					}
				}
			} else
				application.showMessageDialog(application.getResourceString("FOREX_WARNING"));
		}
	}

	/**
	 * Converts the table into an OrdersBasketGroup of code-valued OrderBaskets, skipping rows
	 * without a symbol. Returns null when the only row is the placeholder.
	 */
	public OrdersBasketGroup getNewTemplate()
	{
		Object values[]= (Object [])dataOrdersBasket.get(0);

		if((dataOrdersBasket.size()==1) && (null== values[SYMBOL_COLUMN]))
			return null;

		OrdersBasketGroup ordersBasketGroup= new OrdersBasketGroup();

		for(int i=0; i<dataOrdersBasket.size(); i++) {
			values = (Object [])dataOrdersBasket.get(i);
			if (null!=values[SYMBOL_COLUMN]) {
				OrderBasket orderBasket= new OrderBasket();

				orderBasket.setSymbol((String)values[SYMBOL_COLUMN]);
				orderBasket.setQta(((Number)values[QTA_COLUMN]).toString());
				orderBasket.setPrice(((Number)values[PRICE_COLUMN]).toString());
				orderBasket.setParPrice((String)parPzoHT.get(values[PAR_PZO_COLUMN]));
				orderBasket.setTradeAcc((String)tradeAccountsHT.get(values[TRADE_ACC_COLUMN]));
				orderBasket.setSign((String)signHT.get(values[SIGN_COLUMN]));
				ordersBasketGroup.addOrderBasket(orderBasket);
			}
		}
		return ordersBasketGroup;
	}

	/**
	 * Fills the placeholder when it is the only row and still empty; otherwise appends a new row.
	 * Either way the row starts checked. New rows get empty strings in the two icon columns, and
	 * the callers repaint afterwards.
	 */
	protected void addRowToOrdersBasketTable(String symbol, Integer quantity, Double price,
											 String parPrice, String tradeAcc, String sign, DataI anag) {
		boolean first= false;
		if(dataOrdersBasket.size() == 1) {
			Object values[] = (Object [])dataOrdersBasket.get(0);
			if(null== values[SYMBOL_COLUMN])
				first= true;
		}
		if(first) {
			Object values[] = (Object [])dataOrdersBasket.get(0);
			values[CHECK_COLUMN] = new Boolean(true);
			values[SYMBOL_COLUMN] = symbol;
			values[QTA_COLUMN] = quantity;
			values[PRICE_COLUMN] = price;
			values[PAR_PZO_COLUMN] = parPrice;
			values[TRADE_ACC_COLUMN] = tradeAcc;
			values[SIGN_COLUMN] = sign;
			values[ANAG_COLUMN] = anag;
		} else {
			dataOrdersBasket.add(new Object[] {new Boolean(true), symbol, quantity, price,
											   parPrice, tradeAcc, sign, "", "", anag});
		}
	}

	/**
	 * Differs from the quantity field in its decimal format, its acceptance of a comma, and
	 * setAllowMinimumNumber(true), which the quantity field sets to false.
	 */
	private NumberField createPriceField(Double price) {
		priceField = new NumberField(application.getDecimal4digitFormat(), 9, "0123456789,.");
		priceField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		priceField.setName(application.getResourceString("LOWER_PZO_LABEL"));
		priceField.setAllowEmpty(false);
		priceField.setMinimumNumber(new Integer(0));
		priceField.setAllowMinimumNumber(true);
		priceField.setNumber(price);

		return priceField;
	}

	private NumberField createQuantityField(Integer quantityDefault) {
		quantityField = new NumberField(application.getIntegerFormat(), 9, "0123456789.");
		quantityField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		quantityField.setName(application.getResourceString("LOWER_QTA_LABEL"));
		quantityField.setAllowEmpty(false);
		quantityField.setMinimumNumber(new Integer(0));
		quantityField.setAllowMinimumNumber(false);
		quantityField.setNumber(quantityDefault);
		return quantityField;
	}
	/**
	 * Reapplies the table colours and fonts and rescales the window by 5% per point of font
	 * change. A 600x200 window going from 10 to 12 points has diff -2, so it grows by 60 and 20 to
	 * 660x220. Results are held to at least 530x150.
	 */
	public void reloadGraphics() {
		tableGraphics = application.getFontsColors().getTableGraphic("Order");
		tableBGColor = tableGraphics.getCBG();
		tableODDBGColor = tableGraphics.getOddBG();
		tableODDFGColor = tableGraphics.getOddFG();
		tableFGColor = tableGraphics.getCFG();
		headerBGColor = tableGraphics.getHBG();
		headerMiddleBGColor = tableGraphics.getMiddleHBG();
		headerFGColor = tableGraphics.getHFG();
		contentFont = tableGraphics.getCFont();
		headerFont = tableGraphics.getHFont();

		table.setFont(contentFont);
		table.setRowHeight(contentFont.getSize()+7);
		table.setBackground(tableBGColor);
		table.setGridColor(headerBGColor);
	    table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));

		table.getTableHeader().setBackground(headerBGColor);
		table.getTableHeader().setForeground(headerFGColor);
		table.getTableHeader().setFont(headerFont);
		table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1,1,0,1, Color.white));

		table.setBorder(BorderFactory.createLineBorder(Color.white));

		table.repaint();

		if ( !isMaximum() ) {
			Dimension oldDimension = this.getSize();

			int diff = oldFontSize - table.getFont().getSize();
			Double h = oldDimension.getHeight();
			Double w = oldDimension.getWidth();
			Double hd = oldDimension.getHeight() * diff * 0.05;
			Double wd = oldDimension.getWidth() * diff * 0.05;
			int finalH = h.intValue() - hd.intValue();
			int finalW = w.intValue() - wd.intValue();
			if(finalH < 150) {
				finalH = 150;
			}
			if(finalW < 530) {
				finalW = 530;
			}
			setSize(new Dimension(finalW, finalH));
			// The new size becomes the base for the next change; this is updated only when the
			// window is not maximized.
			oldFontSize = contentFont.getSize();
		}
	}

	@Override
    public void setHighlighterEnabled(boolean flag, boolean mono) {
	}

	@Override
	public String getHelpName() {
		return "";
	}

	@Override
	public String getParameters() {
		return templateName;
	}

	public void onClose() {
	}

	/**
	 * Default arguments matching the constructor's (Application, String) signature listed by
	 * getConstructorParamClasses.
	 */
	public static Object[] getDefaultParameters() {
		return new Object[] { null, null };
	}

	public static Class[] getConstructorParamClasses() {
		return new Class[] { Application.class, String.class };
	}

	/**
	 * Rebuilds constructor arguments from saved window info. The first saved parameter, when
	 * present and non-null, becomes the template name; otherwise it is null and the window opens
	 * empty.
	 */
	public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
		String[] array;
		String basketName= null;

		if (null != windowInfo) {
			array = windowInfo.createArrayParameters();

			if ((null != array) && (0 < array.length) && (null != array[0]))
				basketName = array[0];
		}
		return new Object[] { appl, basketName };
	}


	/**
	 * Replaces all rows with the template's baskets, mapping codes back to labels and looking up
	 * each symbol's record. It then calls hideNorthPanel(), which flips the current panel state,
	 * renames the save action and title, and repaints. Callers run it on background threads from
	 * the constructor, ReloadTemplatesAction and the Save button.
	 */
	public void loadTemplate(ArrayList ordersBasket, String templateName, boolean flag) {
		int i = 0;
		deleteAllOrderRowFromTable();
		for(i=0; i<ordersBasket.size(); i++) {
			OrderBasket orderBasket = (OrderBasket) ordersBasket.get(i);
			addRowToOrdersBasketTable(orderBasket.getSymbol(),
		                              new Integer(orderBasket.getQta()),
		                              new Double(orderBasket.getPrice()),
		                              (String)parPzoHTToLoadTemplate.get(orderBasket.getParPrice()),
		                              application.getUserManager().getDescFromAccountId(orderBasket.getTradeAcc()),
		                              (String)signHTToLoadTemplate.get(orderBasket.getSign()),
		                              application.getStockAnagManager().getRowAnagFromSymbol(orderBasket.getSymbol()));
		}

		hideNorthPanel();

		saveAction.setName(saveStr+templateName);
		((SavePreferedAction)saveAction).setTemplateName(templateName);
		this.templateName = templateName;
		setTitle(ordiniBasketLabel+" "+templateName);

		if ( null != templateName )
			saveAction.setEnabled(true);

		table.invalidate();
		table.revalidate();
		table.repaint();
	}

	/**
	 * Deletes the selected row; with no selection the index is -1 and nothing changes.
	 */
	public class ActionDeleteOrder extends ActionTemplate {
		public ActionDeleteOrder(String name) {
			super(name, null);
		}

		public void actionPerformed(ActionEvent e) {
			JTable t = table;
			int row = t.getSelectedRow();
			deleteOrderRowFromTable(row);
		}
	}

	/**
	 * Header renderer that shows the send icon and a multi-order tooltip on column 8, an icon for
	 * ImageIcon values, and plain text otherwise, with a right border in the background colour.
	 */
	public class OrdersBasketHeaderTableCellRenderer extends HeaderTableCellRenderer {
		public OrdersBasketHeaderTableCellRenderer(int alig, Color bg) {
			super(alig, bg);
		}

		public Component getTableCellRendererComponent(
													   JTable table,
													   Object value,
													   boolean isSelected,
													   boolean hasFocus,
													   int row,
													   int column) {

			if(table!=null) {
	          JTableHeader header= table.getTableHeader();

	          if(header!=null){
	          	setForeground(header.getForeground());
	          	setBackground(header.getBackground());
	          	setFont(header.getFont());
	          }
			}

			if(column == MULTI_SEND_MARKET_COLUMN) {
				setIcon(application.getImage("compravendita"));
				setBackground(Color.white);
				setToolTipText(application.getResourceString("MULTIORDER"));
				setText(null);
			} else if(value instanceof ImageIcon) {
				setForeground(Color.white);
				setBackground(Color.white);
				setText("");
				setIcon((ImageIcon)value);
			} else {
				setIcon(null);
				setText(value==null ? "" : value.toString());
				setToolTipText(null);
			}

			setBorder(BorderFactory.createMatteBorder(0,0,0,1,bgColor));

			return this;
		}
	}

	/**
	 * Lists the saved template names each time the menu opens and empties itself on close, so the
	 * entries follow the current templates. Null names are skipped.
	 */
	public class TemplatesOrdersBasketMenu extends JMenu {
		public TemplatesOrdersBasketMenu(String name) {
			super(name);

			addMenuListener(new MenuListener(){
		        public void menuCanceled(MenuEvent e){}
		        public void menuDeselected(MenuEvent e){ removeAll(); }
		        public void menuSelected(MenuEvent e){
					ArrayList names = ordersBasketTemplates.getNames();

					for(int i = 0; names != null && i < names.size(); i++) {
						if(names.get(i) != null) {
							JMenuItem mi = new JMenuItem((String)names.get(i));
							mi.setBackground(confBgColor);
							mi.setForeground(confFgColor);
							mi.setFont(defaultFont);
							ActionTemplate a = new ReloadTemplatesAction((String)names.get(i));
							mi.setAction(a);
							add(mi);
						}
					}
				}
			});
		}
	}

	/**
	 * Loads the named template on a new thread. Names, groups and hidden flags are parallel lists,
	 * so the matching index picks both the group and its flag. A saved flag of true sets
	 * hideNorthPanel to false, and loadTemplate's toggle then attaches the panel.
	 */
	public class ReloadTemplatesAction extends ActionTemplate {
		String templateName;

		public ReloadTemplatesAction(String name) {
			super(name, OrdersBasketWindow.this.application);
			this.templateName = name;
		}

		public void actionPerformed(ActionEvent e) {
			Runnable runnable = new Runnable() {
				public void run() {
					ArrayList names = ordersBasketTemplates.getNames();
					for(int i=0; i<names.size(); i++) {
						if(templateName.equals(names.get(i))) {
							ArrayList ordersBasket = ((OrdersBasketGroup)ordersBasketTemplates.getOrdersBasketGroups().get(i)).getOrdersBasket();
							hideNorthPanel = !((Boolean)ordersBasketTemplates.getHiddenFlag().get(i)).booleanValue();
							loadTemplate(ordersBasket, templateName, hideNorthPanel);
						}
					}
				}
			};
			(new Thread(runnable)).start();
		}
	}

	public class AddToTemplatesAction extends ActionTemplate {
		public AddToTemplatesAction(String name) {
			super(name, OrdersBasketWindow.this.application);
		}

		public void actionPerformed(ActionEvent e) {
			OrdersBasketTemplatesDialog dialog= new OrdersBasketTemplatesDialog(application, getOrdersBasketWindow());
			dialog.setVisible(true);
		}
	}

	public class SelectAllAction extends ActionTemplate {
		public SelectAllAction(String name) {
			super(name, OrdersBasketWindow.this.application);
		}

		public void actionPerformed(ActionEvent e) {
			selectAll();
		}
	}

	public class DeselectAllAction extends ActionTemplate {
		public DeselectAllAction(String name) {
			super(name, OrdersBasketWindow.this.application);
		}

		public void actionPerformed(ActionEvent e) {
			deselectAll();
		}
	}

	/**
	 * Builds four items on each open: the three fixed multipliers and the custom one, each acting
	 * through ModifyQtaAction.
	 */
	public class ModifyQtaMenu extends JMenu {
		public ModifyQtaMenu(String name) {
			super(name);

			addMenuListener(new MenuListener(){
		        public void menuCanceled(MenuEvent e){}
		        public void menuDeselected(MenuEvent e){ removeAll(); }
		        public void menuSelected(MenuEvent e){
					String [] array = {M05, M15, M2, MP};
					for(int i = 0; i < array.length; i++) {
							JMenuItem mi = new JMenuItem(array[i]);
							mi.setBackground(confBgColor);
							mi.setForeground(confFgColor);
							mi.setFont(defaultFont);
							ActionTemplate a = new ModifyQtaAction(array[i]);
							mi.setAction(a);
							add(mi);
					}
				}
			});
		}
	}

	/**
	 * Multiplies each filled row's quantity by a factor taken from the item's command text,
	 * truncating and keeping at least 1. 3 x 0.5 gives 1.5, stored as 1; 1 x 0.5 gives 0, raised
	 * to 1; 7 x 1.5 gives 10. An unmatched command leaves factor 1.0.
	 */
	public class ModifyQtaAction extends ActionTemplate {
		public ModifyQtaAction(String name) {
			super(name, OrdersBasketWindow.this.application);
		}

		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();
			double fattMolt = 1.0;
			if(command.equals(M05)) {
				fattMolt = 0.5;
			} else if(command.equals(M15)) {
				fattMolt = 1.5;
			} else if(command.equals(M2)) {
				fattMolt = 2.0;
			} else if(command.equals(MP)) {
				fattMolt = personalizzaQta();
			}

			for(int i=0; i<dataOrdersBasket.size(); i++) {
				Object values[] = (Object [])dataOrdersBasket.get(i);
				if (values[SYMBOL_COLUMN]!=null) {
					int quantita = ((Number)((Object [])dataOrdersBasket.get(i))[QTA_COLUMN]).intValue();
					int result = new Double(quantita * fattMolt).intValue();
					if(result < 1) {
						((Object [])dataOrdersBasket.get(i))[QTA_COLUMN] = new Integer(1);
					} else {
						((Object [])dataOrdersBasket.get(i))[QTA_COLUMN] = result;
					}
				}
			}

			table.invalidate();
			table.revalidate();
			table.repaint();
		}
	}

	/**
	 * Centres ModifyQuantityDialog on this window, moving it back inside the application's
	 * scroller where it would cross the left, right or bottom edge. Returns dialog.getNumber()
	 * read after setVisible returns.
	 */
	private double personalizzaQta() {
	   	ModifyQuantityDialog dialog= new ModifyQuantityDialog(application, application.getExternalFrame());
		dialog.pack();

		Point p1 = getLocationOnScreen();
		Point p2 = application.scroller.getLocationOnScreen();
		Dimension dim1 = getSize();
		Dimension dim2 = dialog.getSize();
		Dimension dim3 = application.scroller.getSize();

		int xd = p1.x + (dim1.width/2 - dim2.width/2);
		int yd = p1.y + (dim1.height/2 - dim2.height/2);

		if(xd < p2.x) {
			if(yd > p2.y + dim3.height - dim2.height) {
				dialog.setLocation(p2.x, p2.y + dim3.height - dim2.height);
			} else {
				dialog.setLocation(p2.x, yd);
			}
		} else if(xd > p2.x + dim3.width - dim2.width) {
			if(yd > p2.y + dim3.height - dim2.height) {
				dialog.setLocation(p2.x + dim3.width - dim2.width, p2.y + dim3.height - dim2.height);
			} else {
				dialog.setLocation(p2.x + dim3.width - dim2.width, yd);
			}
		} else if(yd > p2.y + dim3.height - dim2.height) {
			dialog.setLocation(xd, p2.y + dim3.height - dim2.height);
		} else {
			dialog.setLocation(xd, yd);
		}

		dialog.setVisible(true);

		return dialog.getNumber().doubleValue();
	}

	/**
	 * Overwrites the template named by its own templateName, set in loadTemplate, with the current
	 * table and panel flag, then writes all templates out.
	 */
	public class SavePreferedAction extends ActionTemplate {
		String templateName;

		public SavePreferedAction(String name) {
			super(name, OrdersBasketWindow.this.application);
		}

		public String getTemplateName()
		{
			return templateName;
		}

		public void setTemplateName(String templateName)
		{
			this.templateName= templateName;
		}

		public void actionPerformed(ActionEvent e) {
   		ordersBasketTemplates.replaceTemplate(templateName, getNewTemplate(), hideNorthPanel);
			application.writeOrdersBasketTemplates();
		}
	}

	/**
	 * Builds the north panel's quantity and price spin fields and its three combos from the
	 * current instrument, if one is set. With no instrument, the fields show their label text.
	 */
	protected void createCombo() {
		DataI anag=null;
		Double price=null;

		if(stockInstrumentId != null) {

			stockTrading = application.getOrderEntryManager().getStockTrading(stockInstrumentId);
			anag = application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);
			price = (Double)application.getStockInfoManager().getPriceField(stockInstrumentId, 22);

		}

		qtyField = createIntegerField(6);
		qtyField.setName(application.getResourceString("LONG_QTA_LABEL"));
		qtyField.setMinimumNumber(new Double(0.));
		qtyField.setAllowMinimumNumber(false);

		qtyField.setAllowEmpty(false);
		qtyField.setPreferredSize(new Dimension(qtyField.getPreferredSize().width, 17));
		qtyField.setFont(defaultFont);

		// The quantity step comes from user setup for this record; anag may be null at this point.
		qadded = application.getUserSetup().getAddedQuantityFromAnag( anag );
		snfQty= new SpinNumberField( qtyField, qadded, Color.lightGray, 4, bgColor );

		String priceformatCode = null;
		if(anag!=null) {
			long quantity = application.getUserSetup().getDefultQuantityFromAnag(anag).longValue();
			qtyField.setNumber(quantity);
			priceformatCode= (String)anag.getFieldValue(37);
		} else
			qtyField.setText(application.getResourceString("LOWER_QTA_LABEL"));

		pceField = createNumberField(8);
		pceField.setName(application.getResourceString("LONG_PZO_LABEL"));

		DynamicTickDecoder dynamicTickDecoder= new DynamicTickDecoder(application.getStockAnagManager().getTickMap(priceformatCode),
																		application.getClockManager(), anag,
																		application.getStockAnagManager().getTickExceptions());

		// The price step is field 9 of the record, or 1 with no record. The tick decoder uses
		// field 37's format code, which is null when there is no record.
		ptick= anag==null ? new Double(1.) : (Number)anag.getFieldValue(9);
		snfPrice= new SpinNumberField( pceField, ptick, dynamicTickDecoder, Color.lightGray, 4, bgColor );
		pceField.setMinimumNumber(new Double(0.));
		pceField.setAllowMinimumNumber(false);
		pceField.setAllowEmpty(true);
		pceField.setPreferredSize(new Dimension(pceField.getPreferredSize().width, 17));
		pceField.setFont(defaultFont);

		if(stockInstrumentId != null) {
			if(price != null)
				pceField.setNumber(price);
			else
				pceField.setNumber(0);
		} else
			pceField.setText(application.getResourceString("LOWER_PZO_LABEL"));

		String [] param;

		param = stockTrading==null ? null : stockTrading.getPriceParameters();
		if(param != null) {
			priceCombo = new RoundComboBox(bgColor);
			for(int i = 0; i < param.length; i++) {
				String s = application.getResourceString(param[i]);
				priceCombo.addItem(s != null ? s : param[i]);
			}
			// The combo index maps straight into getPriceParameters, because the items were added
			// in that order. Switching to LDP fills an empty price with the instrument's value
			// from field 22, or 0; switching to ECO or MTL clears the price.
			priceActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String priceParam = stockTrading.getPriceParameters()[priceCombo.getSelectedIndex()];
					if(priceParam != null) {
						if(priceParam.equals(LDP)) {
							if(pceField.getNumber() == null) {
								Double p = (Double)application.getStockInfoManager().getPriceField(stockInstrumentId, 22);
								pceField.setNumber(p==null ? 0. : p.doubleValue());
							}
						} else if(priceParam.equals(ECO) || priceParam.equals(MTL))
							pceField.setText("");
					}
				}
			};
			priceCombo.addActionListener(priceActionListener);
			// The listener is already attached, so this first selection runs it. A nonzero price
			// preselects the LDP label; otherwise the ECO label is chosen, which also clears the
			// price field.
			if(pceField.getNumber().doubleValue() != 0.)
				priceCombo.setSelectedItem(ldpLabel);
			else
				priceCombo.setSelectedItem(ecoLabel);
		} else
			priceCombo = new RoundComboBox(new String[]{" "}, bgColor);

		priceCombo.setFont(defaultFont);
		priceCombo.setMaximumSize(new Dimension(80, 17));
	 	priceCombo.setPreferredSize(new Dimension(80, 17));

		param = stockTrading==null ? null : stockTrading.getAccounts();
		if(param != null) {
			String desc[]= application.getUserManager().getDescFromTradeIds(param);
		  	accountCombo = new RoundComboBox(desc, bgColor);
		} else
	  		accountCombo = new RoundComboBox(new String[]{" "}, bgColor);

		accountCombo.setFont(defaultFont);

		String service= null;
	  	if(null!=anag)
	  		service= (String)anag.getFieldValue(17);
		String defaultAccount= null;

		String dfAcc= application.getUserSetup().getDefaultAccountDer();

        // For a record whose service field is F, the account from getDefaultAccountDer is
        // preselected when one is set. Otherwise the general default account is preselected by its
        // description.
        if((null!=dfAcc)&&(null!=service)&&service.equalsIgnoreCase("F"))
            defaultAccount= dfAcc;
        else
			defaultAccount = application.getUserSetup().getDefaultAccount();

        accountCombo.setSelectedItem(application.getUserManager().getDescFromAccountId(defaultAccount));
	 	accountCombo.setMaximumSize(new Dimension(85, 17));
	 	accountCombo.setPreferredSize(new Dimension(85, 17));

	 	// The sign combo gets real choices only when accounts were available, because it tests the
	 	// same param variable.
	 	if(param != null)
	 		signCombo = new RoundComboBox(sign, bgColor);
	 	else
	  		signCombo = new RoundComboBox(new String[]{" "}, bgColor);

	 	signCombo.setMaximumSize(new Dimension(70, 17));
		signCombo.setPreferredSize(new Dimension(70, 17));
	}

	/**
	 * Creates a fresh panel and fresh fields on every call, replacing symbolField, qtyField,
	 * pceField and the combos. Callers swap the returned panel into mainPanel themselves.
	 */
	public JPanel createNorthPanel() {
		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(5,0,5,0));
		panel.setLayout(new BorderLayout(0,0));

		panel.setBackground(bgColor);
		symbolField = new RoundTextField("", 8, bgColor);

	 	// With no current instrument, the field shows the symbol label, which the focus listener
	 	// treats as empty.
	 	if(stockInstrumentId != null)
	 		symbolField.setText(application.getStockAnagManager().getSymbolFromInstrumentId(stockInstrumentId));
	 	else
	 		symbolField.setText(symbolString);

	 	symbolField.setFont(defaultFont);
	 	symbolField.setPreferredSize(new Dimension(symbolField.getPreferredSize().width, 17));

		symbolField.addFocusListener(focusListener);

		lenteButton = new JButton(application.getImage("lenteSmall"));
		lenteButton.setMargin(new Insets(0,0,0,0));
		lenteButton.setBorder(BorderFactory.createEmptyBorder());
		lenteButton.setActionCommand("search");
		lenteButton.addActionListener(searchAction);
		lenteButton.setBackground(bgColor);

		saerchCondPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		saerchCondPanel.setBackground(bgColor);
		saerchCondPanel.setLayout(new BorderLayout(0,0));

		saerchCondPanel.add(BorderLayout.CENTER, symbolField);
		saerchCondPanel.add(BorderLayout.EAST, lenteButton);

		Font bold = new Font(defaultFont.getName(), Font.BOLD, defaultFont.getSize()+2);
		btnAdd = new JButton(" + ");
	 	btnAdd.setMargin(new Insets(0,0,0,0));
		btnAdd.setForeground(confFgColor);
		btnAdd.setBackground(Color.DARK_GRAY);
		RoundButtonUI ui = (RoundButtonUI)RoundButtonUI.createUI(btnAdd);
		ui.setOutBorderColor(bgColor);
		ui.setMidleColor(Color.white);
		btnAdd.setUI(ui);
		btnAdd.setHorizontalTextPosition(SwingConstants.CENTER);
		btnAdd.setBorder(BorderFactory.createEmptyBorder());
		btnAdd.setFont(bold);
		Dimension d = new Dimension(17, 17);
		btnAdd.setPreferredSize(d);
		btnAdd.setMaximumSize(d);

		// Adds a row from the north panel. It needs a known symbol and a current stockTrading, and
		// it validates quantity and price. A nonzero price with ECO or MTL, or a missing account,
		// is refused, with a message chosen by error code.
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String simbolo = symbolField.getText();
				DataI anag = application.getStockAnagManager().getRowAnagFromSymbol(simbolo);
				if(anag != null && stockTrading != null) {
					try {
						int quantity = 0;
						double price = 0.;
						qtyField.check();
						quantity = qtyField.getNumber().intValue();
						pceField.check();
						price = pceField.getNumber()==null ? 0. : pceField.getNumber().doubleValue();

						// An empty price field counts as 0 here, so ECO and MTL rows pass with a
						// blank price.
						if( (((String)priceCombo.getSelectedItem()).equals(ecoLabel) || priceCombo.getSelectedItem().equals(mtlLabel)) && price != 0 ) {
							ApplicationException ex1 = new ApplicationException(666909L,
								new Object[] {application.getResourceString("LONG_PZO_LABEL")});
							throw ex1;
						}
						if(accountCombo.getSelectedItem() == null) {
							ApplicationException ex2 = new ApplicationException(667029L);
							throw ex2;
						}

						addRowToOrdersBasketTable(simbolo, quantity, price, (String)priceCombo.getSelectedItem(),
											  (String)accountCombo.getSelectedItem(), (String)signCombo.getSelectedItem(), anag);

						table.invalidate();
						table.revalidate();
						table.repaint();
					} catch(ApplicationException ex8) {
						String text = null;

							if(ex8.getErrorCode()==666908 ||
					   ex8.getErrorCode()==666907 ||
					   ex8.getErrorCode()==666903) {
								text = application.getResourceStringParameter("BAD_FORMAT_WARNING", ex8.getErrorParameters()[0]);
							application.showMessageDialog(text);
							} else 	if(ex8.getErrorCode()==666909) {
								text = application.getResourceString("PRC2_WARNING");
									application.showMessageDialog(text);
							} else {
								application.handleException(ex8);
							}
					}
				} else
					application.showMessageDialog(application.getResourceStringParameter("CODE5_WARNING", simbolo));
			}
		});

		// createCombo must run before the layout below, because it creates the spin fields and
		// combos placed there.
		createCombo();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);

		gbc.insets = new Insets(0, 2, 0, 0);
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;

		// The controls sit in one row of eight cells; the trailing empty label takes all spare
		// width, so the controls stay at the left.
		GraphicUtil.gblAdd (panel, saerchCondPanel, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd (panel, snfQty, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd (panel, snfPrice, gbc, 2, 0, 1, 1);
		gbc.weighty = 1.0;
		GraphicUtil.gblAdd (panel, priceCombo, gbc, 3, 0, 1, 1);
		GraphicUtil.gblAdd (panel, accountCombo, gbc, 4, 0, 1, 1);
		GraphicUtil.gblAdd (panel, signCombo, gbc, 5, 0, 1, 1);
		GraphicUtil.gblAdd (panel, btnAdd, gbc, 6, 0, 1, 1);
		gbc.weightx = 1.0;
		GraphicUtil.gblAdd (panel, new JLabel(""), gbc, 7, 0, 1, 1);

		panel.addMouseListener(popupListener);

		return panel;
	}

	/**
	 * Builds the button bar: Enter sends checked rows as one multi-order, the ECO button zeroes
	 * prices, Reset clears the table, and Save stores the template.
	 */
	public JPanel createSouthPanel (){
		buttonPanel = GraphicUtil.createGradientPanel(bgColor, GraphicUtil.getLightColor(bgColor, 90), 3);
		buttonPanel.setBackground(bgColor);
		Font bold = new Font("Sans Serif", Font.BOLD, defaultFont.getSize());

		JButton goBtn = new JButton(application.getResourceString("ENTER_LABEL"));
		goBtn.setMargin(new Insets(0,0,0,0));
		goBtn.setBackground(Color.decode("0x900e13"));
		goBtn.setForeground(Color.white);
		goBtn.setFont(bold);
		goBtn.setOpaque(true);
		RoundButtonUI ui = (RoundButtonUI)RoundButtonUI.createUI(goBtn);
		ui.setOutBorderColor(QTConstant.TRASPARENCY);
		ui.setMidleColor(Color.decode("0xe85a42"));
		goBtn.setUI(ui);
		goBtn.setBorder(BorderFactory.createEmptyBorder());
		// Sends the basket as one multi-order, or warns when multi-order mode is off.
		goBtn.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if(SwingUtilities.isLeftMouseButton(e)) {

					if (isMultiOrderEnabled)
						multiSendOrderToMarket();
					else
						application.showMessageDialog(application.getResourceString("MULTIORDER_NOT_ENABLED"),
							                          application.getResourceString("WARNING_LABEL"),
									                  new Dimension(250,90));
				}
			}
		});

		JButton bestBtn = new JButton(application.getResourceString("ECO"));
		bestBtn.setMargin(new Insets(0,0,0,0));
		bestBtn.setBackground(Color.darkGray);
		bestBtn.setForeground(confFgColor);
		bestBtn.setFont(bold);
		bestBtn.setOpaque(true);
		ui = (RoundButtonUI)RoundButtonUI.createUI(bestBtn);
		ui.setOutBorderColor(QTConstant.TRASPARENCY);
		ui.setMidleColor(Color.white);
		bestBtn.setUI(ui);
		bestBtn.setBorder(BorderFactory.createEmptyBorder());
		// Sets every filled row to price 0 with the ECO label, which satisfies the ECO price rule
		// when sending.
		bestBtn.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				for(int i=0; i<dataOrdersBasket.size(); i++) {
					Object values[] = (Object [])dataOrdersBasket.get(i);
					if (values[SYMBOL_COLUMN]!=null) {
						values[PRICE_COLUMN] = 0;
						values[PAR_PZO_COLUMN] = ecoLabel;
					}
				}
				table.invalidate();
				table.revalidate();
				table.repaint();
			}
		});


		JButton resetBtn = new JButton("Reset");
		resetBtn.setMargin(new Insets(0,0,0,0));
		resetBtn.setBackground(Color.darkGray);
		resetBtn.setForeground(confFgColor);
		resetBtn.setFont(bold);
		resetBtn.setOpaque(true);
		ui = (RoundButtonUI)RoundButtonUI.createUI(resetBtn);
		ui.setOutBorderColor(QTConstant.TRASPARENCY);
		ui.setMidleColor(Color.white);
		resetBtn.setUI(ui);
		resetBtn.setBorder(BorderFactory.createEmptyBorder());
		resetBtn.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				deleteAllOrderRowFromTable();
			}
		});

		JButton saveBtn = new JButton(application.getResourceString("SAVE_LABEL"));
		saveBtn.setMargin(new Insets(0,0,0,0));
		saveBtn.setBackground(Color.darkGray);
		saveBtn.setForeground(confFgColor);
		saveBtn.setFont(bold);
		saveBtn.setOpaque(true);
		ui = (RoundButtonUI)RoundButtonUI.createUI(saveBtn);
		ui.setOutBorderColor(QTConstant.TRASPARENCY);
		ui.setMidleColor(Color.white);
		saveBtn.setUI(ui);
		saveBtn.setBorder(BorderFactory.createEmptyBorder());
		// With a template name, this overwrites that template. Otherwise it opens the template
		// dialog and takes the name typed there; if the template list contains that name, it loads
		// that template on a new thread, which also sets the title and save action.
		saveBtn.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if(templateName != null) {
		   		ordersBasketTemplates.replaceTemplate(templateName, getNewTemplate(), hideNorthPanel);
					application.writeOrdersBasketTemplates();
				} else {
					OrdersBasketTemplatesDialog dialog= new OrdersBasketTemplatesDialog(application, getOrdersBasketWindow());
					dialog.setVisible(true);
					templateName = dialog.getNewNameFieldText();
					ArrayList names = ordersBasketTemplates.getNames();
					for(int i=0; i<names.size(); i++) {
						if(templateName.equals(names.get(i))) {
							final ArrayList ordersBasket = ((OrdersBasketGroup)ordersBasketTemplates.getOrdersBasketGroups().get(i)).getOrdersBasket();
							hideNorthPanel = !((Boolean)ordersBasketTemplates.getHiddenFlag().get(i)).booleanValue();
							Runnable runnable = new Runnable() {
								public void run() {
									loadTemplate(ordersBasket, templateName, hideNorthPanel);
								}
							};
							(new Thread(runnable)).start();
						}
					}
				}
			}
		});

	 	Dimension d = new Dimension(73, 18);
		goBtn.setPreferredSize(d);
		bestBtn.setPreferredSize(d);
		resetBtn.setPreferredSize(d);
		saveBtn.setPreferredSize(d);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel.setLayout(gbl);

		gbc.insets = new Insets(5, 0, 3, 15);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.EAST;
		// Empty labels with weight 1 at both ends centre the four buttons.
		GraphicUtil.gblAdd (buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd (buttonPanel, goBtn, gbc, 1, 0, 1, 1);
		gbc.insets = new Insets(5, 0, 3, 15);
		GraphicUtil.gblAdd (buttonPanel, bestBtn, gbc, 2, 0, 1, 1);
		GraphicUtil.gblAdd (buttonPanel, resetBtn, gbc, 3, 0, 1, 1);
		gbc.insets = new Insets(5, 0, 3, 0);
		GraphicUtil.gblAdd (buttonPanel, saveBtn, gbc, 4, 0, 1, 1);
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd (buttonPanel, new JLabel(""), gbc, 5, 0, 1, 1);

		buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.darkGray));
		buttonPanel.addMouseListener(popupListener);

		return buttonPanel;
	}

	/**
	 * Quantity entry in the integer format, accepting digits and a point.
	 */
	public RoundNumberField createIntegerField(int s) {
		RoundNumberField numberField = new RoundNumberField(application.getIntegerFormat(), s, "0123456789.", bgColor, false);
		return numberField;
	}

	/**
	 * Price entry in decimalFormat, accepting digits, a point and a comma.
	 */
	public RoundNumberField createNumberField(int s) {
		RoundNumberField numberField = new RoundNumberField(decimalFormat, s, "0123456789.,", bgColor, false);
		return numberField;
	}

	/**
	 * Replaces the table with one checked row per usable instrument of the named watchlist,
	 * fetching records and prices for all ids in two batched calls. Each row takes the first shown
	 * account and the first sign, the buy label.
	 */
	public void caricaWL(String wlName) {
		String [] instrumentIds = application.getWatchlistComposition(wlName);
		ArrayData[] anags = null;
		Object[] prices = null;
		Double price = null;

		deleteAllOrderRowFromTable();
		anags = application.getStockAnagManager().getArrayAnagFromInstrumentIds(instrumentIds);
		prices = (Object[])application.getStockInfoManager().multigetPriceField(instrumentIds, 22);

		// anags and prices are indexed like instrumentIds. Ids without a record, or whose field 17
		// is I, are skipped.
		for(int i=0; i<instrumentIds.length; i++) {
			if(anags[i] != null) {
				String sso = (String)anags[i].getFieldValue(17);
				if(!sso.equalsIgnoreCase("I")) {

					String simbolo = (String)anags[i].getFieldValue(1);
					Number quantity = application.getUserSetup().getDefultQuantityFromAnag(anags[i]).longValue();
					price = prices[i]==null ? null : ((Number)prices[i]).doubleValue();
					double p = 0.;
					if(price != null) {
						p = prices[i]==null ? 0. : price.doubleValue();
					}
					// A row with a price gets the LDP label and that price. A row without one gets
					// the ECO label and 0, so it passes the ECO price rule.
					String priceCond = price==null ? ecoLabel : ldpLabel;

					addRowToOrdersBasketTable(simbolo, quantity.intValue(), p, priceCond,
											  tradeAccountsToShow[0], sign[0], anags[i]);

					table.invalidate();
					table.revalidate();
					table.repaint();
					stato = true;
				}
			}
		}
	}

	/**
	 * Resolves a typed symbol. A known, allowed instrument becomes current, and an unknown one
	 * clears the current instrument and stockTrading and warns. In both of these cases the north
	 * panel is rebuilt and attached, whatever hideNorthPanel holds; a refused instrument only
	 * shows CODE4_WARNING.
	 */
	private void caricaTitolo(String simbolo) {

		String instId = application.getStockAnagManager().getInstrumentIdFromSymbol(simbolo);
		DataI anag = application.getStockAnagManager().getRowAnagFromSymbol(simbolo);

		if(anag != null) {
			String symbol = (String)anag.getFieldValue(1);

			stockTrading = application.getOrderEntryManager().getStockTrading(instId);
			String sso = (String)anag.getFieldValue(17);
			if(sso.equalsIgnoreCase("I")) {
				application.showMessageDialog(application.getResourceStringParameter("CODE4_WARNING", symbol));
			} else {
				this.stockInstrumentId = instId;
				mainPanel.remove(northPanel);

				northPanel = createNorthPanel();

				mainPanel.add(BorderLayout.NORTH, northPanel);
				revalidate();
			}
		} else {
			stockInstrumentId = null;
			stockTrading = null;
			mainPanel.remove(northPanel);

			northPanel = createNorthPanel();

			mainPanel.add(BorderLayout.NORTH, northPanel);
			revalidate();
			application.showMessageDialog(application.getResourceStringParameter("CODE5_WARNING", simbolo));
		}
	}

	/**
	 * Lists the visible watchlists each time the menu opens and empties itself on close.
	 */
	public class OpenMenu extends JMenu {
		public OpenMenu(String name) {
			super(name);

			addMenuListener(new MenuListener(){
		        public void menuCanceled(MenuEvent e){}
		        public void menuDeselected(MenuEvent e){ removeAll(); }
		        public void menuSelected(MenuEvent e){
				String [] array = application.getWatchlistsCompositions().getVisibleWatchlistName();
				for(int i = 0; i < array.length; i++) {
						JMenuItem mi = new JMenuItem(array[i]);
						mi.setBackground(confBgColor);
						mi.setForeground(confFgColor);
						mi.setFont(defaultFont);
						OpenAction a = new OpenAction(array[i]);
						mi.setAction(a);
						add(mi);
				}
			}
			});
		}
	}

	/**
	 * Loads the chosen watchlist on a new thread, showing the wait cursor until caricaWL returns.
	 */
	public class OpenAction extends AbstractAction {
        public OpenAction(String name) {
            super(name);
        }

        public void actionPerformed(ActionEvent e) {
        	final String wlName = e.getActionCommand();
        	Runnable runnable = new Runnable() {
				public void run() {
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					caricaWL(wlName);
					setCursor(Cursor.getDefaultCursor());
				}
			};
			(new Thread(runnable)).start();
        }
	}

   	public class HideNorthPanelAction extends ActionTemplate {
		public HideNorthPanelAction(String name) {
			super(name, OrdersBasketWindow.this.application);
		}

		public void actionPerformed(ActionEvent e) {
			hideNorthPanel();
		}
	}

   	/**
   	 * Flips hideNorthPanel, attaching the north panel when the flag becomes true and detaching it
   	 * when false. The earlier size is then restored, so the window keeps its size.
   	 */
   	public void hideNorthPanel() {
   		hideNorthPanel = !hideNorthPanel;
   		Dimension dim = getSize();
   		if(!hideNorthPanel) {
   			mainPanel.remove(northPanel);
   		} else {
   			mainPanel.add(BorderLayout.NORTH, northPanel);
   		}
   		setSize(dim);
	}

	public boolean isHideNorthPanel() {
		return hideNorthPanel;
	}

	/**
	 * Gives the price cell editor the row's step and tick decoder. The step is field 9 of the
	 * row's record as a BigDecimal, or 1 with no record, and the decoder is built from field 37.
	 */
	public class SpinPriceAddictional implements SpinNumberAddictionalI {

		BigDecimal lastDynTyck;

		public Number getSpinAddictionalNumber( int row, int col ) {

			DataI anag = (DataI)((Object []) dataOrdersBasket.get(row)) [ANAG_COLUMN];
			BigDecimal pt = null;
			if(null!=anag)
				pt = (BigDecimal)anag.getFieldValue(9);
			else
				pt = new BigDecimal(1);
			return pt;
		}

		public DynamicTickDecoder getDynamicTickDecoder( int row, int col ) {

			DataI anag = (DataI)((Object []) dataOrdersBasket.get(row)) [ANAG_COLUMN];
			String priceformatCode = (String)anag.getFieldValue(37);

			DynamicTickDecoder dynamicTickDecoder= new DynamicTickDecoder(application.getStockAnagManager().getTickMap(priceformatCode),
					application.getClockManager(), anag, application.getStockAnagManager().getTickExceptions());

			return dynamicTickDecoder;
		}
	}

	/**
	 * The quantity step comes from user setup for the row's record, and quantity cells use no tick
	 * decoder.
	 */
	public class SpinQtyAddictional implements SpinNumberAddictionalI {
		public Number getSpinAddictionalNumber( int row, int col ) {
			DataI anag = (DataI)((Object []) dataOrdersBasket.get(row))[ANAG_COLUMN];
	   		Number qad= application.getUserSetup().getAddedQuantityFromAnag(anag);
			return qad;
		}

		public DynamicTickDecoder getDynamicTickDecoder( int row, int col ) {
			return null;
		}
	}

	/**
	 * Editor combo that shows its list entries centred and paints the selected entry in the
	 * table's selection colours.
	 */
	public class MyComboBox extends JComboBox {
		public MyComboBox(Object [] array) {
			super(array);
			setFont(contentFont);
			setBorder(BorderFactory.createLoweredBevelBorder());
			setForeground(Color.black);
			setBackground(Color.white);

			RoundComboBoxUI ui = (RoundComboBoxUI)RoundComboBoxUI.createUI(this);
			ui.setOutBackgroung(Color.white);
			setUI(ui);

			setRenderer(new DefaultListCellRenderer() {
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
					Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					if (isSelected) {
						c.setBackground(table.getSelectionBackground());
						c.setForeground(table.getSelectionForeground());
					}
					setHorizontalAlignment(CENTER);

					return c;
				}
			});
		}
		public Insets getInsets() {
			return new Insets(1,0,1,0);
		}
	}

	/**
	 * Applies the new background colour to the panels and to the north-panel components from the
	 * latest createNorthPanel call, which the constructor always makes.
	 */
	public void reloadLayout() {
		super.reloadLayout();
		bgColor = application.getBackgroundColor();
		bg2 = application.getBackground2Color();
		mainPanel.setBackground(bgColor);
		northPanel.setBackground(bgColor);
		tableScrollPane.getViewport().setBackground(bgColor);
		tableScrollPane.setBackground(bgColor);

	 	symbolField.setOutBorderColor(bgColor);
		snfPrice.setRightOutborderColor(bgColor);
		snfPrice.setLeftOutborderColor(bgColor);
		snfQty.setRightOutborderColor(bgColor);
		snfQty.setLeftOutborderColor(bgColor);
		lenteButton.setBackground(bgColor);
	 	priceCombo.setOutlineBackground(bgColor);
	  	accountCombo.setOutlineBackground(bgColor);
	 	signCombo.setOutlineBackground(bgColor);
	 	// btnAdd gets a new RoundButtonUI, because the outer border colour is held by the UI
	 	// object.
	 	RoundButtonUI ui = (RoundButtonUI)RoundButtonUI.createUI(btnAdd);
	 	ui.setOutBorderColor(bgColor);
	 	ui.setMidleColor(Color.white);
	 	btnAdd.setUI(ui);
		buttonPanel.setColor1(bgColor);
		buttonPanel.setColor2(GraphicUtil.getLightColor(bgColor, 90));
		invalidate();
		validate();
	}
}
