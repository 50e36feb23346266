package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.CopyTextAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.action.PrintAction;
import it.milevo.app.redux.application.bean.Currency;
import it.milevo.app.redux.application.bean.ITtradingInfo;
import it.milevo.app.redux.application.bean.PFTableGraphic;
import it.milevo.app.redux.application.bean.PortfolioFilterCondition;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.config.ColumnsChooserWindow;
import it.milevo.app.redux.application.config.ConfigurationWindow;
import it.milevo.app.redux.application.config.FontsColorsPFChooserWindow;
import it.milevo.app.redux.application.config.PortfolioFilterConfigurationWindow;
import it.milevo.app.redux.application.config.ReportWindow;
import it.milevo.app.redux.application.config.TabsConfiguration;
import it.milevo.app.redux.application.constant.QTConstant;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GradientTabLabel;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.RelativeBottomBorder;
import it.milevo.app.redux.awt.RelativeTopBorder;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ToolbarSeparator;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.DataTranscriber;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.DragSourceTable;
import it.milevo.app.redux.table.FreezeTable;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.OddEvenTable;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.TableModelSorter;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.Expression;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.Refreshable;
import it.milevo.app.redux.util.StringPrinterI;
import it.milevo.app.redux.util.TablePrinterI;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Acts as an UpdateListener, so position updates reach update(DataI, int) once refresh has handed
 * this window to the portfolio manager; refreshMe is the Refreshable entry point, which reapplies
 * fonts and colours before reloading cached rows.
 */
public class PortafoglioWindow extends InternalWindow implements UpdateListener, Refreshable {
	/**
	 * Tab-strip placements stored in toolbarStatus. The constructor, changeTabStatus and
	 * reloadToolbar build a strip only for TOOLBAR_UP (north) or TOOLBAR_LOW (south).
	 * TOOLBAR_NONE, or any other value, leaves the window without tabs, and createRelativeBorder
	 * then sets no border.
	 */
	public static final int TOOLBAR_NONE = 0;
	public static final int TOOLBAR_UP = 1;
	public static final int TOOLBAR_LOW = 2;

	/**
	 * Number of chart windows that can be linked at once. It sizes both linkedIWGT and
	 * linkExternaIWGT, and slot i is shown to the user as number i + 1.
	 */
	public static final int LINKED_IWGT = 5;
	/**
	 * Floor on the row count used when sizing the window, so fitWindow and reloadGraphics reserve
	 * room for three rows even for an empty or one-row portfolio.
	 */
	public static final int MIN_ROWS = 3;

	/**
	 * Ways to value open positions for the theoretical P&L total, stored in the user setup and
	 * read by calculateTotalPl. Any stored value other than BID_ASK_AVG or BID_OR_ASK is handled
	 * like LAST_PRICE, both when totalling and when preselecting the radio item.
	 */
	public static final int LAST_PRICE = 0;
	public static final int BID_ASK_AVG = 1;
	public static final int BID_OR_ASK = 2;

	/**
	 * Choice of market countervalue expression: BOND makes calculateTotalPl sum the ctvBondMkt
	 * column expression, and any other value sums countervalueMktEur.
	 */
	public static final int NO_BOND = 0;
	public static final int BOND = 1;

	/**
	 * Footer text colours for totals of zero or more and for negative totals, decoded from the
	 * application's graphic strings.
	 */
	protected Color red;
	protected Color green;

	protected Table table;
	/**
	 * Column layout for the Portafoglio table. onClose merges the current column order and widths
	 * back into it, and actionFreezeColumn edits its visible columns.
	 */
	protected TableFormat tableFormat;
	/**
	 * Cell expressions taken from named columns of tableFormat and bound once by initExpressions,
	 * so calculateTotalPl and calculateTheoricalPL can evaluate them per row without looking up
	 * columns each time.
	 */
	protected Expression averagePriceExpression;
	protected Expression intradayPlEURExpression;
	protected Expression quantityExpression;
	protected Expression localPlExpression;
	protected Expression exchangeRateExpression;
	protected Expression countervalueExpression;
	protected Expression countervalueMktExpression;
	protected Expression countervalueMktIndExpression;
	protected DataFormat dataFormat;
	/**
	 * Receives price updates for every instrument in the table; it is built in initialization and
	 * subscribed in refresh.
	 */
	protected UpdateListener pricesListener;
	/**
	 * Receives exchange-rate updates for the forex instruments stored in each row's field 41.
	 */
	protected UpdateListener forexListener;
	/**
	 * Copies the fields of a Stock-format price update onto a 68-slot Portafoglio row; used by
	 * pricesListener.
	 */
	protected DataTranscriber stockToPortafoglioTR;
	protected DataTranscriber pricesToPortafoglioTR;
	/**
	 * The sorting table model, whose getDataSource() holds the rows. createTable replaces it each
	 * time the table is rebuilt, so other code must read it through this field rather than keep
	 * its own reference.
	 */
	protected TableDataSource tableDataSource;
	/**
	 * Index into pfFilterConditions and into the combo for the tab on screen. Indexes below
	 * pfAccountsId.length are single-account tabs and the rest are user filters; pricesListener
	 * uses this split to choose between update and multipleKeyUpdate. It is -1 until a tab is
	 * chosen.
	 */
	protected int pfAccountIndex = -1;
	/**
	 * Account codes from the portfolio manager, in the same order as the descriptions read with
	 * them.
	 */
	protected String[] pfAccountsId;
	/**
	 * Holds account descriptions when the constructor reads it. initAllPfCondition then replaces
	 * it with the tab label of every condition, so it matches the combo items one to one.
	 */
	protected String[] descriptions;
	/**
	 * Account conditions first, then user filter conditions; rebuilt by initAllPfCondition.
	 */
	protected PortfolioFilterCondition[] pfFilterConditions;
	/**
	 * Flashes changed cells. It is stopped around reloads and started again once the new data is
	 * in place.
	 */
	protected TableDataChangeHighlighter dataChangeHighlighter;

	protected JPanel externalPanel;
	protected JPanel configurationPanel;
	protected JPanel mainPanel;
	protected JScrollPane tableScrollPane;
	protected JPanel footerPanel;
	protected JPanel upToolbar;
	protected JPanel lowToolbar;

	protected JPanel intraPlPanel;
	protected JPanel plTheoPanel;
	protected JPanel ctvCaricoPanel;
	protected JPanel ctvMarketPanel;

	/**
	 * Left-hand pane holding the one-column freeze table. It is null until freezing is first
	 * turned on and is kept afterwards, even while unfrozen.
	 */
	protected JScrollPane freezeScrollPane;
	protected FreezeTable freezeTable;
	protected FreezeDataSource freezeDataModel;
	/**
	 * Whether the name column is shown in the separate freeze pane. It is seeded from tableFormat
	 * and toggled by actionFreezeColumn.
	 */
	protected boolean freezeColumn = false;

	/**
	 * Clears the freeze table's selection whenever the main table's selection changes. It is kept
	 * in a field so createTable can detach it from the table it replaces.
	 */
	protected ListSelectionListener selectionLister;
	/**
	 * One listener instance, reused across combo rebuilds. It calls changePortafoglio only when
	 * the selected index differs from pfAccountIndex, so selecting the tab already shown does not
	 * reload.
	 */
	protected ActionListener comboActionListener;
	protected JPopupMenu popup;
	protected PopupListener popupListener;
	protected ActionTemplate openOrderEntry;
	protected CheckDetachInternalWindowAction openVerticalMatrix;
	protected CheckDetachInternalWindowAction iwChartAction;
	protected CheckDetachInternalWindowAction itChartAction;
	protected CheckDetachInternalWindowAction itTradingChartAction;
	protected CheckDetachInternalWindowAction tickByTickAction;
	protected ActionTemplate hideAction;
	protected ActionTemplate changeToolbar;
	protected ActionTemplate freezeAction;
	protected ActionTemplate refreshAction;
	protected ActionTemplate takeAndStopAction;
	protected RoundComboBox combo;
	protected JLabel pfLabel;

	protected PFTableGraphic tableGraphics;
	protected Color tableBGColor;
	protected Color tableOddBGColor;
	protected Color tableFGColor;
	protected Color tableOddFGColor;
	protected Color headerBGColor;
	protected Color headerMiddleBGColor;
	protected Color headerFGColor;
	protected Font contentFont;
	protected Font headerFont;
	protected Color bgColor;
	protected Color deskColor;
	protected Color deselTabColor;
	protected Color confBgColor;
	protected Color fgColor;
	protected Color confFgColor;
	protected Color compFgColor;
	protected Font font;
	protected Font bold;

	protected boolean hideFilterON = false;
	/**
	 * Handles clicks on tab labels by selecting the matching combo item, which in turn reloads the
	 * portfolio.
	 */
	protected MouseAdapter tabSelectionListener;
	/**
	 * Current tab-strip placement, one of the TOOLBAR_ constants.
	 */
	protected int toolbarStatus = TOOLBAR_UP;
	protected JPanel toolbar;
	/**
	 * Tab label currently drawn as selected; null when no label matches the combo selection.
	 */
	protected JComponent selectedTab;
	/**
	 * Tab labels keyed by full, untruncated tab description, so changePortafoglio can find the
	 * label for a combo item even when the label text was shortened.
	 */
	protected Hashtable<String, GradientTabLabel> tabs = new Hashtable<String, GradientTabLabel>();

	/**
	 * Tab-placement dialog opened from the settings menu; ChangeToolbar closes the previous one
	 * before it opens a new one.
	 */
	protected TabsConfiguration h = null;

	protected String hideFilterStr;
	protected String showFilterStr;
	protected String freezeColStr;
	protected String undoFreezeStr;
	protected String SETTING_COMAND;
	protected String linkStr;
	protected String undoLinkStr;
	protected String liveOrdersStr;
	/**
	 * Popup actions that open a link or undo it. The popup's show method refreshes their labels
	 * and instrument ids before every display.
	 */
	protected ActionLinkOrderEntry linkOrderEntry;
	protected ActionLinkTickByTick linkTickByTick;
	protected ActionLinkLiveOrder linkExternalLiveOrder;
	protected ActionLinkIWGT[] linkExternaIWGT;
	/**
	 * Windows currently linked to this table; a single click on a row sends its instrument id to
	 * each of them. A reference is set to null once its window is neither visible nor iconified.
	 */
	protected InternalWindowDropTarget linkedOrderEntry;
	protected InternalWindowDropTarget linkedTBT;
	protected InternalWindowDropTarget linkedOrder;
	protected InternalWindowDropTarget[] linkedIWGT;
	/**
	 * Colour of the top border drawn on the window while at least one link is active.
	 */
	protected Color linkColor = Color.decode("0x009900");
	/**
	 * Take-profit/stop-loss window opened from the popup. It is closed before a new one opens and
	 * when this window closes.
	 */
	protected TakeProfitAndStopLossWindow tfSlWindow;

	protected JLabel plLabel;
	protected JLabel intraLabel;
	protected JLabel ctvLabel;
	protected JLabel ctvMLabel;
	/**
	 * Read-only footer fields for the four totals; only calculateTotalPl writes their text.
	 */
	protected RoundTextField plTheoTotalLabel;
	protected RoundTextField plIntraTotalLabel;
	protected RoundTextField ctvCaricoLabel;
	protected RoundTextField ctvMarketLabel;

	/**
	 * Opens an order window on double clicks and from the open-book action, within the user's
	 * maximum number of books.
	 */
	protected DetachInternalWindowAction detachOrderEntry;
	/**
	 * Created on the first click on a flagGirTit cell and reused afterwards.
	 */
	protected DetachInternalWindowAction detachGiroTit;
	/**
	 * Single-instance windows opened from the settings part of the popup.
	 */
	protected DetachSingleInternalWindowAction confAction;
	protected DetachSingleInternalWindowAction columnAction;
	protected DetachSingleInternalWindowAction addPfFilterCondAction;
	protected DetachSingleInternalWindowAction openReportAction;

	/**
	 * Height cap for the size fitWindow computes when no fixed size is set.
	 */
	public static final Dimension maxDimension = new Dimension(800, 500);
	/**
	 * Base width of each footer field before the font-size allowance is added.
	 */
	private static final int TEXT_FIELD_WIDTH = 100;
	/**
	 * Fixed size restored from saved window info. When it is non-null, fitWindow uses it instead
	 * of measuring the table.
	 */
	protected Dimension dimension;
	/**
	 * Content font size that the current window size was computed for. reloadGraphics compares the
	 * new font size against it before resizing.
	 */
	protected int oldFontSize;
	/**
	 * Radio items for the P&L valuation modes, in the order LAST_PRICE, BID_ASK_AVG, BID_OR_ASK.
	 */
	protected JRadioButtonMenuItem menuRadioItem1;
	protected JRadioButtonMenuItem menuRadioItem2;
	protected JRadioButtonMenuItem menuRadioItem3;
	/**
	 * Vertical scroll bar shared by the freeze pane and the table pane, so both scroll the same
	 * rows together.
	 */
	protected JScrollBar lateralScrollBar;
	protected JRadioButtonMenuItem menuRadioItemNoBond;
	protected JRadioButtonMenuItem menuRadioItemBond;

	/**
	 * Builds the window from the tab description to reopen (null for the default account), the
	 * tab-strip placement and an optional fixed size. Call order matters: the tab conditions must
	 * exist before the starting tab is searched, the table format and expressions must be loaded
	 * before initialization, and initialization must run before the panels and popup that use the
	 * combo, listeners and actions it creates.
	 */
	public PortafoglioWindow(Application appl, String tabDescAccount, int tabStatus, Dimension dimension) {
		super(appl, "Portafoglio", tabDescAccount, "Portafoglio", true, true, true, true);
		bgColor = application.getBackgroundColor();
		deskColor = application.getDeskBackgroundColor();
		deselTabColor = application.getDeselTabColor();
		confBgColor = application.getConfBackgroundColor();
		fgColor = application.getForegroundColor();
		confFgColor = application.getConfForegroundColor();
		compFgColor = application.getComponentsForegroundColor();
		font = application.getDefaultFont();
		bold = new Font(font.getName(), Font.BOLD, font.getSize());
		red = Color.decode(application.getGraphicString("red_color"));
		green = Color.decode(application.getGraphicString("green_color"));
		application.getForexAnagManager().getCurrencies();

		// Account codes and descriptions come back as parallel arrays; initAllPfCondition later
		// swaps the descriptions for tab labels.
		pfAccountsId = application.getPortafoglioManager().getPortfolioCods();
		descriptions = application.getPortafoglioManager().getPortfolioDesc();
		this.dimension = dimension;
		int maxBook = application.getUserManager().getMaxNumberOfBook();
		// The double-click order window shares the per-user book limit, and the warning text
		// quotes that same limit.
		detachOrderEntry = new CheckDetachInternalWindowAction("book", application, OrderEntryWindow.class, null,
				OrderEntry.class, maxBook,
				application.getResourceStringParameter("BOOK_NUMBER_WARNING", new Integer(maxBook)));
		// Must run before the search below, because it builds pfFilterConditions and the tab-label
		// form of descriptions.
		initAllPfCondition();
		// A saved tab description is looked up among all conditions. If none matches, j ends equal
		// to the length and pfAccountIndex stays -1, so the combo's own first selection is used
		// later.
		if (tabDescAccount != null) {
			int j = 0;
			for (j = 0; j < pfFilterConditions.length; j++) {
				PortfolioFilterCondition pfc = pfFilterConditions[j];
				if (pfc.getTabDescription().equals(tabDescAccount)) {
					break;
				}
			}
			if (j < pfFilterConditions.length)
				pfAccountIndex = j;
		} else {
			// Without a saved tab, the user's default trading account is searched among the
			// account codes only. A null default stops the loop at j = 0, so the first account is
			// chosen when there is one; an unknown default leaves j at the length and
			// pfAccountIndex at -1.
			String trAccount = application.getUserSetup().getDefaultAccount();
			int j = 0;
			for (j = 0; ((trAccount != null) && (j < pfAccountsId.length) && (!pfAccountsId[j].equals(trAccount))); j++)
				;
			if (j < pfAccountsId.length)
				pfAccountIndex = j;
		}
		toolbarStatus = tabStatus;
		// initialization reads the freeze flag from this format, so the format has to be loaded
		// first.
		tableFormat = application.getTableFormat("Portafoglio");
		initExpressions();
		dataFormat = application.getDataFormat("Portafoglio");
		// Stock and price updates are copied into Portafoglio rows through these transcribers,
		// which need both the source and the target format.
		DataFormat stockDataFormater = application.getDataFormat("Stock");
		DataFormat priceDataFormater = application.getDataFormat("StockPrice");
		stockToPortafoglioTR = new DataTranscriber(stockDataFormater, dataFormat);
		pricesToPortafoglioTR = new DataTranscriber(priceDataFormater, dataFormat);
		// Creates the combo, popup, listeners and graphics fields that createMainPanel and
		// createPopupMenu rely on.
		initialization();
		externalPanel = GraphicUtil.createPanelWithInsets(new Insets(2, 0, 0, 0));
		externalPanel.setLayout(new BorderLayout(0, 0));
		externalPanel.setBackground(deskColor);
		// Passing false makes createTable start the first data load on a background thread.
		externalPanel.add("Center", createMainPanel(false));
		if (toolbarStatus == PortafoglioWindow.TOOLBAR_UP) {
			toolbar = createUpToolbar();
			externalPanel.add("North", toolbar);
		} else if (toolbarStatus == PortafoglioWindow.TOOLBAR_LOW) {
			toolbar = createLowToolbar();
			externalPanel.add("South", toolbar);
		}
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add("Center", externalPanel);
		// Adds the items to the popup created in initialization. Every action the popup's show
		// method touches is created here, so this must run before any right click can open the
		// popup.
		createPopupMenu();
		// Releasing the mouse on the window at a point the table does not contain clears the table
		// selection.
		this.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				Point p = e.getPoint();
				if (!table.contains(p))
					table.clearSelection();
			}
		});
		// The title shows the selected combo entry, which is a tab description.
		setTitle(application.getResourceString("portafoglioLabel") + " - " + combo.getSelectedItem());
		// Keeps the freeze pane's horizontal scroll bar in step with the main pane's on every
		// resize.
		this.addComponentListener(new ResizingListener());
	}

	/**
	 * Fetches eight column expressions by column name and binds each one to the application and
	 * the Portafoglio format. It is called whenever tableFormat is loaded, because the expressions
	 * belong to that format's columns.
	 */
	protected void initExpressions() {
		averagePriceExpression = tableFormat.getColumnByName("averagePrice").getCellValueExp();
		averagePriceExpression.init(application, "Portafoglio");
		intradayPlEURExpression = tableFormat.getColumnByName("intradayPlEUR").getCellValueExp();
		intradayPlEURExpression.init(application, "Portafoglio");
		quantityExpression = tableFormat.getColumnByName("quantity").getCellValueExp();
		quantityExpression.init(application, "Portafoglio");
		localPlExpression = tableFormat.getColumnByName("localPl").getCellValueExp();
		localPlExpression.init(application, "Portafoglio");
		exchangeRateExpression = tableFormat.getColumnByName("exchangeRate").getCellValueExp();
		exchangeRateExpression.init(application, "Portafoglio");
		countervalueExpression = tableFormat.getColumnByName("countervaluePFEur").getCellValueExp();
		countervalueExpression.init(application, "Portafoglio");
		countervalueMktExpression = tableFormat.getColumnByName("countervalueMktEur").getCellValueExp();
		countervalueMktExpression.init(application, "Portafoglio");
		countervalueMktIndExpression = tableFormat.getColumnByName("ctvBondMkt").getCellValueExp();
		countervalueMktIndExpression.init(application, "Portafoglio");
	}

	/**
	 * Rebuilds the tab conditions and the combo. Example: with accounts A and B and one saved
	 * filter F, pfFilterConditions becomes [A, B, F] and descriptions their three tab labels;
	 * indexes 0 and 1 are account tabs and 2 is the filter. Called from the constructor, and from
	 * reloadToolbar after the filters change.
	 */
	protected void initAllPfCondition() {
		PortfolioFilterCondition[] array = this.application.getUserPortfolioFilterConditions();
		pfFilterConditions = new PortfolioFilterCondition[pfAccountsId.length + array.length];
		int i = 0;
		String[] tempDesc = new String[pfAccountsId.length + array.length];
		for (i = 0; i < pfAccountsId.length; i++) {
			// Each account becomes a default-type condition (first argument true) on that one
			// account id, labelled with its description.
			PortfolioFilterCondition pfCond = new PortfolioFilterCondition(true, new String[] { pfAccountsId[i] },
					descriptions[i], null, null);
			// In languages other than Italian, the tab label uses the ACCOUNT_ resource when
			// present. The combo entry uses the same text as the tab label.
			if (!this.application.isItalianLanguage()) {
				String temp = this.application.getResourceString("ACCOUNT_" + descriptions[i]);
				pfCond.setTabDescription((temp != null) ? temp : descriptions[i]);
			}

			pfFilterConditions[i] = pfCond;
			tempDesc[i] = pfCond.getTabDescription();

		}
		// After the first loop, i equals pfAccountsId.length, so the user filters fill the slots
		// right after the accounts.
		for (int s = 0; s < array.length; s++) {
			pfFilterConditions[s + i] = array[s];
			tempDesc[s + i] = array[s].getTabDescription();
		}
		// From here on, descriptions holds tab labels, which match the combo items, the tab names
		// and the output of getParameters.
		descriptions = tempDesc;

		// On a rebuild, the shared listener is detached from the old combo so the discarded combo
		// cannot start a reload. On the first call both fields are null and nothing happens.
		if (comboActionListener != null)
			combo.removeActionListener(comboActionListener);

		combo = new RoundComboBox(descriptions, bgColor);
		// The range check covers a rebuild after filters were removed: an index past the new end
		// falls back to the combo's default selection instead of failing.
		if (pfAccountIndex != -1 && pfAccountIndex < descriptions.length)
			combo.setSelectedIndex(pfAccountIndex);
		else
			pfAccountIndex = combo.getSelectedIndex();
		combo.setFont(font);
		combo.setForeground(compFgColor);
		// Adds 3 pixels to the natural width and fixes the height at 17.
		combo.setPreferredSize(new Dimension(combo.getPreferredSize().width + 3, 17));
		// The listener is created only once and then reused, so removing it from a later combo
		// always finds the same instance.
		if (comboActionListener == null)
			comboActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if ((pfAccountIndex == -1) || (combo.getSelectedIndex() != pfAccountIndex)) {
						changePortafoglio();
					}
				}
			};
		combo.addActionListener(comboActionListener);
	}


	/**
	 * Sizes the window to its content, clipped to the desktop below y; x is not used. Height is
	 * max(rows, MIN_ROWS) times the row height, plus the header (17 before it is laid out), plus
	 * 31, the toolbar (19 if there is none) and the footer (29 if there is none), capped at 500.
	 * Example: 10 rows of 13 pixels, a header not yet laid out, no toolbar and no footer give 130
	 * + 17 + 31 + 19 + 29 = 226. A fixed dimension replaces both measurements.
	 */
	public void fitWindow(int x, int y) {
		// A maximised window keeps its size.
		if (isMaximum())
			return;
		int rowCount = (table.getRowCount() > MIN_ROWS) ? table.getRowCount() : MIN_ROWS;
		int rowHeight = rowCount * table.getRowHeight()
				+ ((table.getTableHeader().getHeight() == 0) ? 17 : table.getTableHeader().getHeight());
		int h = (dimension != null) ? dimension.height
				: Math.min(31 + rowHeight + ((toolbar != null) ? toolbar.getPreferredSize().height : 19)
						+ ((footerPanel != null) ? footerPanel.getPreferredSize().height : 29),
						(dimension == null) ? maxDimension.height : dimension.height);
		int w = 0;
		if (dimension == null) {
			// Width is the sum of the preferred column widths plus columnCount / 2 in integer
			// pixels; for example, 9 columns add 4.
			for (int i = 0; i < table.getColumnCount(); i++) {
				int columnWidth = table.getColumnModel().getColumn(i).getPreferredWidth();
				w += columnWidth;
			}
			w += table.getColumnModel().getColumnCount() / 2;
			// Font scaling applies only when auto resize is on. createTable switches it off, so
			// the summed width is normally used as it is; with auto resize on and a 12-point font,
			// 600 would become 720.
			if (table != null && table.getAutoResizeMode() != JTable.AUTO_RESIZE_OFF) {
				double factor = contentFont.getSize() / 10.;
				java.lang.Double scaledWidth = w * factor;
				w = scaledWidth.intValue();
			}
		} else
			w = dimension.width;

		// When the computed height reached the cap, 16 more pixels of width are added.
		if ((h >= maxDimension.height) && (dimension == null))
			w += 16;
		// A window wider than the outer frame minus 12 is narrowed to that width and made 15
		// pixels taller.
		if (application.getExternalFrame().getWidth() - 12 < w) {
			w = application.getExternalFrame().getWidth() - 12;
			h += 15;
		}
		Dimension d = new Dimension(w, h);
		// If the bottom edge at y would fall below the desktop, the height is cut so the window
		// ends exactly at the desktop's bottom edge.
		if (application.getDesktopPane() != null && ((y + d.height) > application.getDesktopPane().getSize().height))
			d.height = -y + application.getDesktopPane().getHeight();
		this.setPreferredSize(d);
		this.setSize(d);
	}

	/**
	 * Creates the non-visual parts the panels depend on: localized labels, link arrays, the combo
	 * and its listener, the freeze flag, the popup with its positioning logic, table colours and
	 * fonts, the price and forex listeners, and the tab click handler.
	 */
	protected void initialization() {

		hideFilterStr = application.getResourceString("HIDE_FILTER_LABEL");
		showFilterStr = application.getResourceString("SHOW_FILTER_LABEL");
		freezeColStr = application.getResourceString("FREEZE_COLUMN_LABEL");
		undoFreezeStr = application.getResourceString("UNFREEZE_COLUMN_LABEL");
		SETTING_COMAND = application.getResourceString("SETTINGS_LABEL");
		linkStr = application.getResourceString("LINK_LABEL");
		undoLinkStr = application.getResourceString("UNLINK_LABEL");
		// Starts with a space because it is appended directly after the link or unlink label.
		liveOrdersStr = " " + application.getResourceString("LIVE_ORDERS_LABEL");
		// Both arrays hold LINKED_IWGT slots. createPopupMenu fills every action slot, and the
		// popup's show method reads all of them.
		linkedIWGT = new InternalWindowDropTarget[LINKED_IWGT];
		linkExternaIWGT = new ActionLinkIWGT[LINKED_IWGT];
		// Replaces the combo made by initAllPfCondition with one over the same descriptions. This
		// is the instance placed in the configuration panel and read by refresh, the tabs and the
		// title.
		combo = new RoundComboBox(descriptions, bgColor);
		if (pfAccountIndex != -1)
			combo.setSelectedIndex(pfAccountIndex);
		else
			pfAccountIndex = combo.getSelectedIndex();
		combo.setFont(font);
		combo.setForeground(compFgColor);
		combo.setPreferredSize(new Dimension(combo.getPreferredSize().width + 3, 17));
		this.comboActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if ((pfAccountIndex == -1) || (combo.getSelectedIndex() != pfAccountIndex)) {
					changePortafoglio();
				}
			}
		};
		combo.addActionListener(comboActionListener);
		// Read here so that createMainPanel and createPopupMenu know whether to build the freeze
		// pane and which freeze label to show.
		freezeColumn = tableFormat.getFreezeColumn();

		refreshAction = new RefreshAction(application.getResourceString("REFRESH_LABEL"));
		takeAndStopAction = new TakeAndStopAction("TakeProfit & StopLoss");
		// Before display, the popup's show method refreshes which links are live, the instrument
		// id of the selected row, which actions are enabled and their labels, and then moves the
		// popup so it stays inside the desktop.
		popup = new JPopupMenu() {
			public void show(java.awt.Component invoker, int x, int y) {

				checkLinkedWindows();
				// With nothing selected in the main table and a frozen pane present, the freeze
				// table's selection is used instead. The two tables clear each other's selection,
				// so at most one of them has one.
				JTable t = table;
				int row = t.getSelectedRow();
				if (row < 0 && freezeColumn && freezeTable != null) {
					t = freezeTable;
					row = t.getSelectedRow();
				}
				// Actions that open a window for one instrument are enabled only when exactly one
				// cell is selected.
				boolean enable = t.getSelectedColumn() >= 0;
				if (enable) {
					int[] cols = t.getSelectedColumns();
					int[] rows = t.getSelectedRows();
					enable = (cols.length == 1 && rows.length == 1);
				}
				String id = null;

				// A freeze table row is also converted through the main table. Both tables show
				// rows in the same order because FreezeDataSource reads through the main table's
				// conversion.
				if (row >= 0)
					row = table.convertViewRowToModel(row);

				// Instrument id for the link and open actions: "0" while the model has no data,
				// the selected row's field 2 otherwise, or row 0's field 2 when nothing is
				// selected.
				if (tableDataSource.getDataSource() == null) {
					id = "0";

				} else if (row >= 0) {
					id = (String) tableDataSource.getDataSource().getRowDataField(row, 2);
				} else {
					id = (String) tableDataSource.getDataSource().getRowDataField(0, 2);
				}

				// Each link action toggles. When its window is gone, the stale reference is
				// dropped, the item reads as a link and gets the id to open with. When the window
				// is live, the item reads as unlink and its id is cleared.
				if (!isLinkedwindowOn(linkedTBT)) {
					linkedTBT = null;
					linkTickByTick.setName(linkStr + " TickByTick");
					linkTickByTick.setId(id);
				} else {
					linkTickByTick.setName(undoLinkStr + " TickByTick");
					linkTickByTick.setId(null);
				}

				if (!isLinkedwindowOn(linkedOrderEntry)) {
					linkedOrderEntry = null;
					linkOrderEntry.setName(linkStr + " " + application.getResourceString("BOOK_LABEL"));
					if (id != null) {
						linkOrderEntry.setId(id);
					}
				} else {
					linkOrderEntry.setName(undoLinkStr + " " + application.getResourceString("BOOK_LABEL"));
					linkOrderEntry.setId(null);
				}
				if (!isLinkedwindowOn(linkedOrder)) {
					linkedOrder = null;
					linkExternalLiveOrder.setName(linkStr + liveOrdersStr);
					if (id != null) {
						linkExternalLiveOrder.setId(id);
					}

				} else {
					linkExternalLiveOrder.setName(undoLinkStr + liveOrdersStr);
					linkExternalLiveOrder.setId(null);
				}

				// Same toggle for each chart slot; unlink labels carry the slot number i + 1, so
				// slot 0 reads as unlink with (1).
				for (int i = 0; i < LINKED_IWGT; i++) {
					if (!isLinkedwindowOn(linkedIWGT[i])) {
						linkedIWGT[i] = null;
						linkExternaIWGT[i].setName(linkStr + " " + application.getResourceString("GT_LABEL"));
						linkExternaIWGT[i].setId(id);
					} else {
						linkExternaIWGT[i]
								.setName(undoLinkStr + " " + application.getResourceString("GT_LABEL") + " (" + (i + 1) + ")");
						linkExternaIWGT[i].setId(null);
					}
				}

				openOrderEntry.setEnabled(enable);
				openVerticalMatrix.setEnabled(enable);
				takeAndStopAction.setEnabled(enable);

				// Each parameter array matches the constructor classes given to its action in
				// createPopupMenu. The chart and tick-by-tick windows take (Application, String),
				// ITChartWindow takes a String array whose second entry is null, and
				// ITtradingWindow takes an info object.
				Object[] params = { application, id };
				iwChartAction.setConstructorParameters(params);


				itChartAction.setConstructorParameters(new Object[] { application, new String[] { id, null } });

				ITtradingInfo iTTInfo = new ITtradingInfo();
				iTTInfo.setInstrumentId(id);
				iTTInfo.setFrequency(3);
				iTTInfo.setForex(false);
				itTradingChartAction.setConstructorParameters(new Object[] { application, iTTInfo });

				tickByTickAction.setConstructorParameters(params);
				// The vertical matrix window receives two more arguments, both false.
				params = new Object[] { application, id, Boolean.FALSE, Boolean.FALSE };
				openVerticalMatrix.setConstructorParameters(params);

				iwChartAction.setEnabled(enable);
				itChartAction.setEnabled(enable);
				itTradingChartAction.setEnabled(enable);
				tickByTickAction.setEnabled(enable);
				openVerticalMatrix.setEnabled(enable);

				// The hide-filter action exists only in debug mode, where its label shows what the
				// next toggle will do.
				if (application.DEBUG) {
					if (hideFilterON) {
						hideAction.setName(hideFilterStr);
					} else {
						hideAction.setName(showFilterStr);
					}
				}
				// The freeze label names what choosing it will do next.
				if (freezeColumn) {
					freezeAction.setName(undoFreezeStr);
				} else {
					freezeAction.setName(freezeColStr);
				}

				// Estimates where the popup's far corner would land on the desktop, allowing for
				// the window location, the header, the filter panel when shown, and the scroll
				// offsets. If it would pass the bottom, y moves up by the overflow (cy 1080 on a
				// 1000-pixel desktop moves it up 80). If it would pass the right edge, x moves
				// left by the whole popup width.
				Dimension dim = popup.getPreferredSize();
				Point loc = PortafoglioWindow.this.getLocation();
				int other = table.getTableHeader().getSize().height
						+ (hideFilterON ? configurationPanel.getSize().height : 0);
				int scrollVert = tableScrollPane.getVerticalScrollBar().getValue();
				int scrollHor = tableScrollPane.getHorizontalScrollBar().getValue();
				int cy = y - scrollVert + dim.height + loc.y + other;
				int cx = x - scrollHor + dim.width + loc.x;
				Dimension tot = application.getDesktopPaneDimension();
				boolean flagy = tot.height >= cy;
				boolean flagx = tot.width >= cx;
				if (!flagy)
					y -= (cy - tot.height);
				if (!flagx)
					x -= (dim.width);
				super.show(invoker, x, y);
			}
		};
		// Shared mouse listener that connects the popup to the table, the freeze table and the
		// scroll pane.
		popupListener = new PopupListener(popup);
		// Table colours and fonts come from the Portafoglio table graphic; reloadGraphics reads
		// the same fields again.
		tableGraphics = (PFTableGraphic) application.getFontsColors().getTableGraphic("Portafoglio");
		tableBGColor = tableGraphics.getCBG();
		tableOddBGColor = tableGraphics.getOddBG();
		tableFGColor = tableGraphics.getCFG();
		tableOddFGColor = tableGraphics.getOddFG();
		headerBGColor = tableGraphics.getHBG();
		headerMiddleBGColor = tableGraphics.getMiddleHBG();
		headerFGColor = tableGraphics.getHFG();
		contentFont = tableGraphics.getCFont();
		headerFont = tableGraphics.getHFont();
		// Records the font size that the first window size is based on.
		oldFontSize = contentFont.getSize();
		// Price feed listener. Its row update copies the price fields into a blank 68-slot row
		// keyed by instrument id (field 2) and merges it into the matching table rows. When
		// anything changed it recomputes the totals, and it returns 0 on success and -1 otherwise.
		// Its table and insert callbacks do nothing.
		pricesListener = new UpdateListener() {
			public boolean update(TableDataI dataUpdate) {
				return true;
			}

			public void insertRow(DataI dataUpdate) {
			}

			public boolean isValidListener() {
				return PortafoglioWindow.this.isValidListener();
			}

			public int update(DataI dataUpdate, int keyIndex) {
				boolean update = false;
				if (dataUpdate != null) {
					ArrayData portData = new ArrayData(9, new Object[68]);
					// Field 32 of the incoming update is cleared before copying, so it never
					// reaches the portfolio row.
					if (dataUpdate.getFieldValue(32) != null)
						dataUpdate.setFieldValue(32, null);
					stockToPortafoglioTR.trascribeData(dataUpdate, portData);
					// the instrument's traded countervalue is not the position's (field 45)
					portData.setFieldValue(45, null);
					// Filter tabs are loaded from all portfolio data, so several rows can share an
					// instrument id, and every one of them is updated. Account tabs update the
					// single row with that id and count as successful when the returned index is 0
					// or more.
					if (pfAccountIndex >= pfAccountsId.length) {
						update = tableDataSource.multipleKeyUpdate(portData, 2);
					} else {
						update = tableDataSource.update(portData, 2) >= 0;
					}
					if (update) {
						calculateTotalPl();
					}
				}
				return update ? 0 : -1;
			}
		};
		// Forex feed listener. It copies field 12 of the update to field 43, field 9 to 42 and
		// field 0 to 41, updates every row whose field 41 matches, and recomputes the totals. It
		// always returns -1.
		forexListener = new UpdateListener() {
			public boolean update(TableDataI dataUpdate) {
				return true;
			}

			public void insertRow(DataI dataUpdate) {
			}

			public boolean isValidListener() {
				return PortafoglioWindow.this.isValidListener();
			}

			public int update(DataI dataUpdate, int keyIndex) {
				if (dataUpdate != null) {
					ArrayData portData = new ArrayData(9, new Object[68]);
					portData.setFieldValue(43, dataUpdate.getFieldValue(12));
					portData.setFieldValue(42, dataUpdate.getFieldValue(9));
					portData.setFieldValue(41, dataUpdate.getFieldValue(0));
					tableDataSource.multipleKeyUpdate(portData, 41);
					calculateTotalPl();
				}
				return -1;
			}
		};
		// A left-button release on a different tab highlights it, greys the old one and selects
		// the combo item with the tab's full name; the combo's action listener then reloads the
		// portfolio. The border is redrawn relative to the new tab.
		tabSelectionListener = new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					JComponent tab = (JComponent) e.getSource();
					if (tab != null && tab != selectedTab) {
						((GradientTabLabel) tab).setSelected(true);
						tab.setForeground(fgColor);
						if (selectedTab != null) {
							((GradientTabLabel) selectedTab).setSelected(false);
							selectedTab.setForeground(deselTabColor);
						}
						selectedTab = tab;
						combo.setSelectedItem(tab.getName());
						createRelativeBorder(toolbar);
					}
				}
			}
		};
	}

	/**
	 * Builds the popup's items in display order: open submenus, links, take-profit/stop-loss, bond
	 * and P&L options, refresh, settings, filter creation, debug and report items, freeze, copy,
	 * print and close. Every action that the popup's show method updates is created here.
	 */
	protected void createPopupMenu() {
		String openStr = application.getResourceString("OPEN_LABEL");
		// Lists all tabs; OpenMenu builds its items each time the menu opens.
		JMenu open = new OpenMenu(openStr + " PF ...");
		open.setBackground(confBgColor);
		open.setForeground(confFgColor);
		open.setFont(font);
		popup.add(open);

		JMenu openWindowMenu = new JMenu(openStr + "...");
		openWindowMenu.setBackground(confBgColor);
		openWindowMenu.setForeground(confFgColor);
		openWindowMenu.setFont(font);

		this.openOrderEntry = new ActionOpenOrderEntry(openStr + " " + application.getResourceString("BOOK_LABEL"));
		JMenuItem menuItem = new JMenuItem(openOrderEntry);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		openWindowMenu.add(menuItem);

		// The same per-user book limit caps every window type opened below.
		int max = application.getUserManager().getMaxNumberOfBook();
		openVerticalMatrix = new CheckDetachInternalWindowAction(openStr + " VerticalMatrix", application,
				VerticalMatrixWindow.class, null, OrderEntry.class, max,
				application.getResourceStringParameter("BOOK_NUMBER_WARNING", new Integer(max)));
		openVerticalMatrix.setHideHeader(true);
		menuItem = new JMenuItem(openVerticalMatrix);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		openWindowMenu.add(menuItem);

		tickByTickAction = new CheckDetachInternalWindowAction(openStr + " TickByTick", application,
				TickByTickWindow.class, new Class[] { Application.class, String.class }, TickByTickWindow.class, max,
				application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[] { new Integer(max), "TickByTick" }));
		menuItem = new JMenuItem(tickByTickAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		openWindowMenu.add(menuItem);

		iwChartAction = new CheckDetachInternalWindowAction(openStr + " Graphic Tool", application,
				IWChartWindow.class, new Class[] { Application.class, String.class }, IWChartWindow.class, max,
				application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[] { new Integer(max), "Graphic Tools" }));
		menuItem = new JMenuItem(iwChartAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		openWindowMenu.add(menuItem);

		itChartAction = new CheckDetachInternalWindowAction(openStr + " GT Pro", application, ITChartWindow.class,
				new Class[] { Application.class, String[].class }, ITChartWindow.class, max,
				application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[] { new Integer(max), "GT Pro" }));
		// The chart and trading items are added only when the application enables them. Their
		// actions are still created, because the popup's show method sets their parameters
		// unconditionally.
		if (application.getStartITChart()) {
			menuItem = new JMenuItem(itChartAction);
			menuItem.setBackground(confBgColor);
			menuItem.setForeground(confFgColor);
			menuItem.setFont(font);
			openWindowMenu.add(menuItem);
		}

		itTradingChartAction = new CheckDetachInternalWindowAction(openStr + " GT Plus", application,
				ITtradingWindow.class, new Class[] { Application.class, ITtradingInfo.class }, ITtradingWindow.class,
				max,
				application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[] { new Integer(max), "GT Plus" }));
		if (application.getStartITTrading()) {
			menuItem = new JMenuItem(itTradingChartAction);
			menuItem.setBackground(confBgColor);
			menuItem.setForeground(confFgColor);
			menuItem.setFont(font);
			openWindowMenu.add(menuItem);
		}
		popup.add(openWindowMenu);

		JMenu linkMenu = new JMenu(linkStr + "...");
		linkMenu.setBackground(confBgColor);
		linkMenu.setForeground(confFgColor);
		linkMenu.setFont(font);

		linkOrderEntry = new ActionLinkOrderEntry(linkStr + " " + application.getResourceString("BOOK_LABEL"), application);
		menuItem = new JMenuItem(linkOrderEntry);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		linkMenu.add(menuItem);

		linkExternalLiveOrder = new ActionLinkLiveOrder(linkStr + liveOrdersStr, application);
		menuItem = new JMenuItem(linkExternalLiveOrder);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		linkMenu.add(menuItem);

		linkTickByTick = new ActionLinkTickByTick(linkStr + " TickByTick", application);
		menuItem = new JMenuItem(linkTickByTick);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		linkMenu.add(menuItem);
		JMenu linkedIWGTsubmenu = new JMenu(linkStr + " " + application.getResourceString("GT_LABEL"));
		linkedIWGTsubmenu.setBackground(confBgColor);
		linkedIWGTsubmenu.setForeground(confFgColor);
		linkedIWGTsubmenu.setFont(font);
		linkMenu.add(linkedIWGTsubmenu);
		// One link action per chart slot, labelled 1 to LINKED_IWGT and given its slot index.
		for (int i = 0; i < LINKED_IWGT; i++) {
			linkExternaIWGT[i] = new ActionLinkIWGT(linkStr + " " + application.getResourceString("GT_LABEL") + " (" + (i + 1) + ")",
					application, i);
			menuItem = new JMenuItem(linkExternaIWGT[i]);
			menuItem.setBackground(confBgColor);
			menuItem.setForeground(confFgColor);
			menuItem.setFont(font);
			linkedIWGTsubmenu.add(menuItem);
		}

		popup.add(linkMenu);
		menuItem = new JMenuItem(takeAndStopAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);

		ButtonGroup groupBond = new ButtonGroup();
		JMenu mBond = new JMenu(application.getResourceString("PL_CTV_COMPUTE_OPTIONS"));
		mBond.setBackground(confBgColor);
		mBond.setForeground(confFgColor);
		mBond.setFont(font);
		menuRadioItemNoBond = new JRadioButtonMenuItem(application.getResourceString("PL_CTV_COMPUTE_NO_COEFF"));
		groupBond.add(menuRadioItemNoBond);
		mBond.add(menuRadioItemNoBond);
		menuRadioItemNoBond.setBackground(confBgColor);
		menuRadioItemNoBond.setForeground(confFgColor);
		menuRadioItemBond = new JRadioButtonMenuItem(application.getResourceString("PL_CTV_COMPUTE_COEFF"));
		groupBond.add(menuRadioItemBond);
		mBond.add(menuRadioItemBond);
		menuRadioItemBond.setBackground(confBgColor);
		menuRadioItemBond.setForeground(confFgColor);

		// One listener serves both bond items and reads which one is selected when it fires.
		ActionTemplate bondRadioListener = new BondRadioListener(PortafoglioWindow.this.application);
		menuRadioItemNoBond.addActionListener(bondRadioListener);
		menuRadioItemBond.addActionListener(bondRadioListener);
		// Preselects from the stored choice; any value other than NO_BOND selects the bond item.
		int bondChoice = this.application.getUserSetup().getBondChoice();
		if (bondChoice == NO_BOND)
			menuRadioItemNoBond.setSelected(true);
		else
			menuRadioItemBond.setSelected(true);
		popup.add(mBond);

		ButtonGroup group = new ButtonGroup();
		JMenu pAndLMenu = new JMenu(application.getResourceString("PL_TEORICAL_OPTIONS"));
		pAndLMenu.setBackground(confBgColor);
		pAndLMenu.setForeground(confFgColor);
		pAndLMenu.setFont(font);
		menuRadioItem1 = new JRadioButtonMenuItem(application.getResourceString("PL_LAST_PRICE"));
		group.add(menuRadioItem1);
		pAndLMenu.add(menuRadioItem1);
		menuRadioItem1.setBackground(confBgColor);
		menuRadioItem1.setForeground(confFgColor);
		menuRadioItem2 = new JRadioButtonMenuItem(application.getResourceString("PL_BID_ASK_AVG"));
		group.add(menuRadioItem2);
		pAndLMenu.add(menuRadioItem2);
		menuRadioItem2.setBackground(confBgColor);
		menuRadioItem2.setForeground(confFgColor);
		menuRadioItem3 = new JRadioButtonMenuItem(application.getResourceString("PL_BID_OR_ASK"));
		group.add(menuRadioItem3);
		pAndLMenu.add(menuRadioItem3);
		menuRadioItem3.setBackground(confBgColor);
		menuRadioItem3.setForeground(confFgColor);

		ActionTemplate pAndLRadioListener = new PAndLRadioListener(PortafoglioWindow.this.application);
		menuRadioItem1.addActionListener(pAndLRadioListener);
		menuRadioItem2.addActionListener(pAndLRadioListener);
		menuRadioItem3.addActionListener(pAndLRadioListener);
		// Preselects from the stored choice; values other than BID_ASK_AVG and BID_OR_ASK select
		// the last-price item.
		int pAndLChoice = this.application.getUserSetup().getPAndLChoice();
		if (pAndLChoice == BID_ASK_AVG)
			menuRadioItem2.setSelected(true);
		else if (pAndLChoice == BID_OR_ASK)
			menuRadioItem3.setSelected(true);
		else
			menuRadioItem1.setSelected(true);
		popup.add(pAndLMenu);
		popup.add(new MySeparator(confBgColor));
		menuItem = new JMenuItem(refreshAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);

		popup.add(new MySeparator(confBgColor));
		String settingsStr = application.getResourceString("SETTINGS_LABEL");

		JMenu settingsMenu = new JMenu(settingsStr + "...");
		settingsMenu.setBackground(confBgColor);
		settingsMenu.setForeground(confFgColor);
		settingsMenu.setFont(font);
		// Font-and-colour chooser for this table graphic. reloadGraphics resets its parameters so
		// it always edits the current graphic.
		confAction = new DetachSingleInternalWindowAction(application.getResourceString("FONT_AND_COLOR_LABEL"), application,
				FontsColorsPFChooserWindow.class, null, "Portafoglio");

		confAction.setConstructorParameters(
				new Object[] { application, tableGraphics, "Portafoglio", "Portafoglio" });
		confAction.setPoint(new Point(0, 0));

		JMenuItem configuraItem = new JMenuItem(confAction);

		configuraItem.setBackground(confBgColor);
		configuraItem.setForeground(confFgColor);
		configuraItem.setFont(font);
		settingsMenu.add(configuraItem);

		columnAction = new DetachSingleInternalWindowAction(application.getResourceString("COLUMNS_LABEL"), application,
				ColumnsChooserWindow.class, null, "Portafoglio");
		// Column chooser for this table format and data format; the last constructor argument is
		// null.
		columnAction.setConstructorParameters(new Object[] { application, "Portafoglio", "Portafoglio", tableFormat,
				dataFormat, null });

		columnAction.setPoint(new Point(0, 0));
		JMenuItem columnChooserItem = new JMenuItem(columnAction);
		columnChooserItem.setBackground(confBgColor);
		columnChooserItem.setForeground(confFgColor);
		columnChooserItem.setFont(font);
		settingsMenu.add(columnChooserItem);

		changeToolbar = new ChangeToolbar(application.getResourceString("TAB_LABEL"));
		menuItem = new JMenuItem(changeToolbar);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		settingsMenu.add(menuItem);
		popup.add(settingsMenu);

		addPfFilterCondAction = new DetachSingleInternalWindowAction(
				application.getResourceString("CREATE_FILTER_LABEL"), application,
				PortfolioFilterConfigurationWindow.class, null);
		addPfFilterCondAction.setConstructorParameters(new Object[] { application });
		addPfFilterCondAction.setPoint(new Point(0, 0));
		menuItem = new JMenuItem(addPfFilterCondAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);

		// The hide-filter toggle exists only in debug mode, with an accelerator when the action
		// supplies one.
		if (application.DEBUG) {
			if (hideFilterON) {
				hideAction = new HideFilterAction(hideFilterStr);
			} else {
				hideAction = new HideFilterAction(showFilterStr);
			}
			menuItem = new JMenuItem(hideAction);
			KeyStroke keyStroke = (KeyStroke) hideAction.getKeyStroke();
			if (keyStroke != null)
				menuItem.setAccelerator(keyStroke);
			menuItem.setBackground(confBgColor);
			menuItem.setForeground(confFgColor);
			menuItem.setFont(font);
			popup.add(menuItem);
		}

		// The report item appears only when the system property redux.enableReport is "true", in
		// any letter case.
		String enableReport = System.getProperty("redux.enableReport");
		if (enableReport != null && enableReport.equalsIgnoreCase("true")) {
			openReportAction = new DetachSingleInternalWindowAction("Report", application, ReportWindow.class,
					new Class[] { Application.class, String.class }, "ReportWindow Portfolio");
			openReportAction.setConstructorParameters(new Object[] { application, "Portfolio" });
			openReportAction.setPoint(new Point(0, 0));
			menuItem = new JMenuItem(openReportAction);
			menuItem.setBackground(confBgColor);
			menuItem.setForeground(confFgColor);
			menuItem.setFont(font);
			popup.add(menuItem);

		}

		// The initial freeze label depends on the current state; the popup's show method keeps it
		// current afterwards.
		if (freezeColumn) {
			freezeAction = new FreezeAction(undoFreezeStr);
		} else {
			freezeAction = new FreezeAction(freezeColStr);
		}
		menuItem = new JMenuItem(freezeAction);
		KeyStroke keyStroke = (KeyStroke) freezeAction.getKeyStroke();
		if (keyStroke != null)
			menuItem.setAccelerator(keyStroke);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);

		popup.add(new MySeparator(confBgColor));

		ActionTemplate copyAction = new CopyTextAction(popup, application);
		menuItem = new JMenuItem(copyAction);
		keyStroke = (KeyStroke) copyAction.getKeyStroke();
		if (keyStroke != null)
			menuItem.setAccelerator(keyStroke);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);

		// Printed column headers are the localized DC_ resource of each column name, in model
		// column order.
		String[] headers = new String[tableFormat.getColumnCount()];
		for (int i = 0; i < headers.length; i++) {
			headers[i] = application.getResourceString("DC_" + tableFormat.getColumn(i).getColumnName());
		}

		// Printing uses the main table (plus the freeze table while frozen), the portfolio label
		// as title, and two header lines built at print time.
		menuItem = new JMenuItem(
				new PrintAction(application, this, application.getResourceString("printLabel"), new TablePrinter(),
						application.getResourceString("portafoglioLabel"), new FirstStringPrinter(),
						new SecondStringPrinter(), true, headers, -1));
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);

		popup.add(new MySeparator(confBgColor));

		CloseAction closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
		menuItem = new JMenuItem(closeAction);
		keyStroke = (KeyStroke) closeAction.getKeyStroke();
		if (keyStroke != null)
			menuItem.setAccelerator(keyStroke);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);
	}

	/**
	 * Assembles the table area: the optional filter panel north, the footer south, the table in
	 * the centre and, when frozen, the freeze pane west. The table must be created before the
	 * freeze pane, which reads both table and tableDataSource.
	 */
	protected JPanel createMainPanel(boolean reloadTf) {
		mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 1, 0, 1));
		mainPanel.setLayout(new BorderLayout(0, 0));
		createConfigurationPanel();
		// The filter panel is always built but shown only while hideFilterON is true, and
		// hideFilterON starts false.
		if (hideFilterON) {
			mainPanel.add("North", configurationPanel);
		}
		mainPanel.add("South", createFooter());
		mainPanel.add("Center", createTable(reloadTf));
		if (freezeColumn) {
			mainPanel.add("West", createFreezePane());
			setFreezePaneFontColor();
			// Both scroll panes get the same vertical scroll bar, so frozen names and table rows
			// scroll together. The freeze pane's horizontal bar is disabled, and ResizingListener
			// shows it or hides it according to the table pane's bar.
			lateralScrollBar = new JScrollBar(JScrollBar.VERTICAL);
			lateralScrollBar.setUI((ScrollBarUI) GradientScrollBarUI.createUI(lateralScrollBar, confBgColor));
			freezeScrollPane.setVerticalScrollBar(lateralScrollBar);
			tableScrollPane.setVerticalScrollBar(lateralScrollBar);
			JScrollBar scrollBar = freezeScrollPane.createHorizontalScrollBar();
			scrollBar.setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollBar, confBgColor));
			freezeScrollPane.setHorizontalScrollBar(scrollBar);
			freezeScrollPane.getHorizontalScrollBar().setEnabled(false);
		}
		mainPanel.setBackground(bgColor);
		return mainPanel;
	}

	/**
	 * Creates the four captions and their read-only value fields. Each field is 100 plus three
	 * times the application font size wide and 17 high (130 pixels at size 10), and starts as a
	 * green 0.
	 */
	protected void createFooterFields() {
		plLabel = new JLabel(application.getResourceString("PL_TOT_LBL") + " EUR: ");
		plLabel.setFont(font);
		plLabel.setForeground(fgColor);

		intraLabel = new JLabel(application.getResourceString("PL_INTRAD_LBL") + " EUR: ");
		intraLabel.setFont(font);
		intraLabel.setForeground(fgColor);

		ctvLabel = new JLabel(application.getResourceString("DC_countervaluePFEur") + ": ");
		ctvLabel.setFont(font);
		ctvLabel.setForeground(fgColor);

		ctvMLabel = new JLabel(application.getResourceString("DC_countervalueMktEur") + ": ");
		ctvMLabel.setFont(font);
		ctvMLabel.setForeground(fgColor);

		plTheoTotalLabel = new RoundTextField("0", QTConstant.TRASPARENCY);
		plTheoTotalLabel.setEditable(false);
		plTheoTotalLabel.setForeground(green);
		plTheoTotalLabel.setFont(bold);

		plIntraTotalLabel = new RoundTextField("0", QTConstant.TRASPARENCY);
		plIntraTotalLabel.setEditable(false);
		plIntraTotalLabel.setForeground(green);
		plIntraTotalLabel.setFont(bold);

		ctvCaricoLabel = new RoundTextField("0", QTConstant.TRASPARENCY);
		ctvCaricoLabel.setEditable(false);
		ctvCaricoLabel.setForeground(green);
		ctvCaricoLabel.setFont(bold);

		ctvMarketLabel = new RoundTextField("0", QTConstant.TRASPARENCY);
		ctvMarketLabel.setEditable(false);
		ctvMarketLabel.setForeground(green);
		ctvMarketLabel.setFont(bold);

		plTheoTotalLabel
				.setPreferredSize(new Dimension(PortafoglioWindow.TEXT_FIELD_WIDTH + application.getFontSize() * 3, 17));

		plIntraTotalLabel
				.setPreferredSize(new Dimension(PortafoglioWindow.TEXT_FIELD_WIDTH + application.getFontSize() * 3, 17));

		ctvCaricoLabel
				.setPreferredSize(new Dimension(PortafoglioWindow.TEXT_FIELD_WIDTH + application.getFontSize() * 3, 17));

		ctvMarketLabel
				.setPreferredSize(new Dimension(PortafoglioWindow.TEXT_FIELD_WIDTH + application.getFontSize() * 3, 17));

		// The configuration background set further down replaces this one.
		plTheoTotalLabel.setBackground(QTConstant.TRASPARENCY);
		plIntraTotalLabel.setBackground(QTConstant.TRASPARENCY);
		ctvCaricoLabel.setBackground(QTConstant.TRASPARENCY);
		ctvMarketLabel.setBackground(QTConstant.TRASPARENCY);
		plTheoTotalLabel.setHorizontalAlignment(JTextField.RIGHT);
		plIntraTotalLabel.setHorizontalAlignment(JTextField.RIGHT);
		ctvCaricoLabel.setHorizontalAlignment(JTextField.RIGHT);
		ctvMarketLabel.setHorizontalAlignment(JTextField.RIGHT);
		plTheoTotalLabel.setFocusable(false);
		plIntraTotalLabel.setFocusable(false);
		ctvCaricoLabel.setFocusable(false);
		ctvMarketLabel.setFocusable(false);
		plTheoTotalLabel.setBackground(application.getConfBackgroundColor());
		plIntraTotalLabel.setBackground(application.getConfBackgroundColor());
		ctvCaricoLabel.setBackground(application.getConfBackgroundColor());
		ctvMarketLabel.setBackground(application.getConfBackgroundColor());
	}

	/**
	 * Lays out the footer as four gradient panels, each holding a caption and value pair, flowed
	 * left with 4-pixel gaps. One GridBagLayout instance serves all four panels; it keeps
	 * constraints per component, so each pair keeps its own cell. The preferred height of 29 is
	 * the footer default that fitWindow assumes.
	 */
	protected JPanel createFooter() {
		createFooterFields();
		footerPanel = GraphicUtil.createGradientPanel(GraphicUtil.getLightColor(bgColor, 90), bgColor, 0);
		footerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 4));

		intraPlPanel = GraphicUtil.createGradientPanel(GraphicUtil.getLightColor(bgColor, 90), bgColor, 0);
		plTheoPanel = GraphicUtil.createGradientPanel(GraphicUtil.getLightColor(bgColor, 90), bgColor, 0);
		ctvCaricoPanel = GraphicUtil.createGradientPanel(GraphicUtil.getLightColor(bgColor, 90), bgColor, 0);
		ctvMarketPanel = GraphicUtil.createGradientPanel(GraphicUtil.getLightColor(bgColor, 90), bgColor, 0);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		intraPlPanel.setLayout(gbl);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 2, 2, 0);
		GraphicUtil.gblAdd(intraPlPanel, intraLabel, gbc, 0, 0, 1, 1);
		gbc.insets = new Insets(2, 0, 2, 2);
		GraphicUtil.gblAdd(intraPlPanel, plIntraTotalLabel, gbc, 1, 0, 1, 1);

		plTheoPanel.setLayout(gbl);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 2, 2, 0);
		GraphicUtil.gblAdd(plTheoPanel, plLabel, gbc, 0, 1, 1, 1);
		gbc.insets = new Insets(2, 0, 2, 2);
		GraphicUtil.gblAdd(plTheoPanel, plTheoTotalLabel, gbc, 1, 1, 1, 1);

		ctvCaricoPanel.setLayout(gbl);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 2, 2, 0);
		GraphicUtil.gblAdd(ctvCaricoPanel, ctvLabel, gbc, 0, 2, 1, 1);
		gbc.insets = new Insets(2, 0, 2, 2);
		GraphicUtil.gblAdd(ctvCaricoPanel, ctvCaricoLabel, gbc, 1, 2, 1, 1);

		ctvMarketPanel.setLayout(gbl);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 2, 2, 0);
		GraphicUtil.gblAdd(ctvMarketPanel, ctvMLabel, gbc, 0, 3, 1, 1);
		gbc.insets = new Insets(2, 0, 2, 2);
		GraphicUtil.gblAdd(ctvMarketPanel, ctvMarketLabel, gbc, 1, 3, 1, 1);

		footerPanel.add(intraPlPanel);
		footerPanel.add(plTheoPanel);
		footerPanel.add(ctvCaricoPanel);
		footerPanel.add(ctvMarketPanel);
		footerPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.WHITE));
		footerPanel.setPreferredSize(new Dimension(footerPanel.getWidth(), 29));
		return footerPanel;
	}

	/**
	 * Builds the filter bar (label, combo, refresh button) once and then returns the same panel,
	 * so hideFilterPanel adds and removes a single instance.
	 */
	protected JPanel createConfigurationPanel() {
		if (configurationPanel == null) {
			configurationPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
			configurationPanel.setBackground(bgColor);
			pfLabel = new JLabel(application.getResourceString("portafoglioLabel") + ": ");
			pfLabel.setFont(font);
			pfLabel.setBackground(bgColor);
			pfLabel.setForeground(fgColor);
			JButton searchButton = GraphicUtil.createGradientTextButton(font,
					application.getResourceString("REFRESH_LABEL"), bgColor);
			searchButton.setPreferredSize(new Dimension(73 + application.getFontSize(), 18));
			// The button's own text is replaced by the refresh action's name and behaviour.
			searchButton.setAction(refreshAction);
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			configurationPanel.setLayout(gbl);
			gbc.insets = new Insets(3, 3, 2, 3);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0.0;
			gbc.anchor = GridBagConstraints.WEST;
			GraphicUtil.gblAdd(configurationPanel, pfLabel, gbc, 0, 0, 1, 1);
			GraphicUtil.gblAdd(configurationPanel, combo, gbc, 1, 0, 1, 1);
			gbc.insets = new Insets(3, 3, 2, 15);
			gbc.weightx = 1.0;
			gbc.anchor = GridBagConstraints.EAST;
			GraphicUtil.gblAdd(configurationPanel, searchButton, gbc, 2, 0, 1, 1);
		}
		return configurationPanel;
	}

	/**
	 * Removes the per-instrument feed listeners of the rows on screen, then reloads from the
	 * portfolio manager on a new thread so the UI thread does not wait for the query;
	 * refresh(true) subscribes again.
	 */
	public void refreshActionPerformed() {
		if (tableDataSource != null)
			removeTableDataListners();
		Runnable runnable = new Runnable() {
			public void run() {
				refresh(true);
			}
		};

		Thread thread = new Thread(runnable);
		thread.start();

	}

	/**
	 * Builds or rebuilds the table and its scroll pane. If reloadTF is false and a pane already
	 * exists, it returns that pane unchanged. On the first build the data is loaded anew. With
	 * reloadTF true the current rows are kept, only their listeners are removed, and they are
	 * reattached to the new model. Synchronized, so a rebuild cannot interleave with other
	 * synchronized methods of this window.
	 */
	protected synchronized JScrollPane createTable(boolean reloadTF) {
		if (reloadTF || tableScrollPane == null) {
			if (tableFormat == null) {
				tableFormat = application.getTableFormat("Portafoglio");
				initExpressions();
			}
			// The old model is detached from the old table before a new model replaces it.
			if (tableDataSource != null) {
				tableDataSource.removeTableModelListener(table);

				if (!reloadTF) {
					Runnable runnable1 = new Runnable() {
						public void run() {
							unsubscribe();
						}
					};
					new Thread(runnable1).start();

				} else {
					removeTableDataListners();
				}
			}
			// The rows are captured from the old model here, before tableDataSource is replaced,
			// for the reload branch at the end.
			TableDataI data = (tableDataSource == null) ? null : tableDataSource.getDataSource();
			// Header sort listeners and freeze wiring belong to the old model and table, and are
			// removed before being rebuilt for the new ones.
			if (tableDataSource != null) {
				((TableModelSorter) tableDataSource).removeMouseListenerToHeaderInTable(table);
				if (freezeDataModel != null) {
					tableDataSource.removeTableModelListener(freezeDataModel);
					((TableModelSorter) tableDataSource).removeMouseListenerToOtherHeaderInTable(freezeTable);
					table.getSelectionModel().removeListSelectionListener(selectionLister);
				}
			}
			// A new sorter over the same table format, so the rebuilt table keeps the column set
			// of tableFormat.
			tableDataSource = new TableModelSorter(tableFormat, application.getDataFormat("Portafoglio"), application,
					12);
			// These two column expressions are bound again, with the data format's id, each time
			// the model is rebuilt.
			ColumnFormat cf = tableFormat.getColumnByName("intradayPlEUR");
			cf.getCellValueExp().init(application, dataFormat.getId());
			cf = tableFormat.getColumnByName("localPl");
			cf.getCellValueExp().init(application, dataFormat.getId());
			// An existing freeze pane is moved over to the new model, here and through
			// setReferenceTable below, so reloadTableFormat can keep it.
			if (freezeDataModel != null) {
				tableDataSource.addTableModelListener(freezeDataModel);
				((TableModelSorter) tableDataSource).addMouseListenerToOtherHeaderInTable(freezeTable);
			}

			table = new DragSourceTable(tableDataSource, tableFormat, true, CustomTableCellRenderer.ALLOW_SELECTION,
					true);
			// With auto resize off, columns keep their preferred widths and the pane scrolls
			// horizontally; fitWindow and reloadGraphics then skip font scaling of the width.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

			if (freezeTable != null) {
				freezeTable.setReferenceTable(table);
			}
			((DragSourceTable) table).setDragParameters(9, 2);
			((TableModelSorter) tableDataSource).addMouseListenerToHeaderInTable(table);
			// The highlighter watches the columns the format marks as monitored, taking its on/off
			// state and mono mode from the application and its colours from the user setup.
			dataChangeHighlighter = new TableDataChangeHighlighter(this, table, tableFormat.getMonitoredColums());
			dataChangeHighlighter.setEnabled(application.getHighlighterStatus());
			dataChangeHighlighter.setMonocromatic(application.getHighlighterMonocromatic());
			dataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()),
					new Color(application.getUserSetup().getBiColor1()),
					new Color(application.getUserSetup().getBiColor2()));
			table.setBackground(tableBGColor);
			table.setOddBgRowColor(tableOddBGColor);
			table.setForeground(tableFGColor);
			table.setOddFgRowColor(tableOddFGColor);
			table.setFont(contentFont);
			// Row height is the font size plus 3, so 13 pixels for a 10-point font.
			table.setRowHeight(contentFont.getSize() + 3);
			table.getTableHeader()
					.setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
			table.getTableHeader().setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createMatteBorder(0, 0, 0, 0, Color.white), BorderFactory.createMatteBorder(2, 0, 0, 0,
							deskColor)));

			table.setGridColor(headerBGColor);
			table.getTableHeader().setBackground(headerBGColor);
			table.getTableHeader().setForeground(headerFGColor);
			table.getTableHeader().setFont(headerFont);
			MyCustomTableCellRender render1 = new MyCustomTableCellRender(tableFormat, 4,
					CustomTableCellRenderer.ALLOW_SELECTION, application);
			MyCustomTableCellRender render2 = new MyCustomTableCellRender(tableFormat, 2,
					CustomTableCellRenderer.ALLOW_SELECTION, application);
			MyCustomTableCellRender render3 = new MyCustomTableCellRender(tableFormat, 0,
					CustomTableCellRenderer.ALLOW_SELECTION, application);
			table.setRenders(render1, render2, render3);
			table.addMouseListener(popupListener);
			// Registered on every new table so the freeze table's selection is cleared when this
			// one changes. It is null until a freeze pane has been built, and Swing ignores a null
			// listener.
			table.getSelectionModel().addListSelectionListener(selectionLister);
			// Left-button presses act by column. A double click on symbol or name opens an order
			// window with fourth argument 0, and a double click on quantity opens one with 1. A
			// press on flagGirTit opens the GiroTitoli window when the row's field 18 is "1". All
			// three read the instrument id from field 2, the quantity from field 3 and the account
			// from field 1 of the model row.
			table.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					if (SwingUtilities.isLeftMouseButton(e)) {
						Point p = e.getPoint();
						int col = table.columnAtPoint(p);
						int row = table.rowAtPoint(p);
						TableDataI dataSource = tableDataSource.getDataSource();
						if ((dataSource != null) && (row >= 0)) {
							int modelColumn = table.convertColumnIndexToModel(col);
							int modelRow = table.convertViewRowToModel(row);
							String columnName = "";
							// A press outside every column gives -1, which leaves columnName empty
							// so no branch matches.
							if (modelColumn > -1)
								columnName = tableFormat.getColumn(modelColumn).getColumnName();
							if (columnName.equals("symbol") || columnName.equals("name")) {
								if (e.getClickCount() == 2) {
									String instrumentId = (String) dataSource.getRowData(modelRow)
											.getFieldValue(2);

									Number quantity = (Number) dataSource.getRowData(modelRow)
											.getFieldValue(3);

									String accountId = (String) dataSource.getRowData(modelRow)
											.getFieldValue(1);

									if (instrumentId != null) {
										Object[] params = { application, instrumentId, new Integer(5),
												0, false, accountId, quantity, null, null, null };
										detachOrderEntry.setConstructorParameters(params);
										detachOrderEntry.perform();
									}
								}
							} else if (columnName.equals("quantity")) {
								if (e.getClickCount() == 2) {
									String instrumentId = (String) dataSource.getRowData(modelRow)
											.getFieldValue(2);

									Number quantity = (Number) dataSource.getRowData(modelRow)
											.getFieldValue(3);

									String accountId = (String) dataSource.getRowData(modelRow)
											.getFieldValue(1);

									if (instrumentId != null) {
										Object[] params = { application, instrumentId, new Integer(5),
												1, false, accountId, quantity, null, null, null };
										detachOrderEntry.setConstructorParameters(params);
										detachOrderEntry.perform();
									}
								}
							} else if (columnName.equals("flagGirTit")) {

								String instrumentId = (String) dataSource.getRowData(modelRow)
										.getFieldValue(2);
								Number quantity = (Number) dataSource.getRowData(modelRow)
										.getFieldValue(3);
								String accountId = (String) dataSource.getRowData(modelRow)
										.getFieldValue(1);
								String isincode = (String) dataSource.getRowData(modelRow)
										.getFieldValue(8);
								String girTit = (String) dataSource.getRowData(modelRow)
										.getFieldValue(18);

								if (instrumentId != null && girTit != null && girTit.equals("1")) {
									Object[] params = { application, instrumentId, isincode, accountId, quantity,
											PortafoglioWindow.this };
									if (detachGiroTit == null)
										detachGiroTit = new DetachInternalWindowAction("GiroTitoli", application,
												GiroTitoliWindow.class, new Class[] { Application.class, String.class,
														String.class, String.class, Number.class, JInternalFrame.class });
									detachGiroTit.setConstructorParameters(params);
									// The GiroTitoli window opens 20 pixels below the click.
									detachGiroTit.setPoint(new Point(p.x, p.y + 20));
									detachGiroTit.perform();

								}
							}

						}
					}
				}

				// A single left click on a row sends its instrument id to every live linked window
				// and brings each one to the front; links whose window is gone are set to null
				// here.
				public void mouseReleased(MouseEvent e) {
					if (SwingUtilities.isLeftMouseButton(e)) {
						Point p = e.getPoint();
						int col = table.columnAtPoint(p);
						int row = table.rowAtPoint(p);
						TableDataI dataSource = tableDataSource.getDataSource();
						if ((dataSource != null) && (row >= 0)) {
							table.convertColumnIndexToModel(col);
							int modelRow = table.convertViewRowToModel(row);
							if ((modelRow >= 0) && (tableDataSource.getDataSource() != null)) {
								String id = (String) tableDataSource.getDataSource().getRowDataField(modelRow, 2);
								if ((e.getClickCount() == 1)) {
									if (isLinkedwindowOn(PortafoglioWindow.this.linkedTBT)) {
										linkedTBT.addItem(id);
										linkedTBT.moveToFront();
									} else {
										linkedTBT = null;
									}
									if (isLinkedwindowOn(PortafoglioWindow.this.linkedOrderEntry)) {
										linkedOrderEntry.addItem(id);
										linkedOrderEntry.moveToFront();
									} else {
										linkedOrderEntry = null;
									}
									if (isLinkedwindowOn(PortafoglioWindow.this.linkedOrder)) {
										linkedOrder.addItem(id);
										linkedOrder.moveToFront();
									} else {
										linkedOrder = null;
									}
									for (int i = 0; i < LINKED_IWGT; i++) {
										if (isLinkedwindowOn(PortafoglioWindow.this.linkedIWGT[i])) {
											linkedIWGT[i].addItem(id);
											linkedIWGT[i].moveToFront();
										} else {
											linkedIWGT[i] = null;
										}
									}
								}
							}
						}
					}
				}
			});
			// Shows a hand cursor over the columns that react to double clicks (symbol, name,
			// quantity) and the default cursor elsewhere.
			table.addMouseMotionListener(new MouseMotionAdapter() {
				public void mouseMoved(MouseEvent e) {
					TableDataSource tds = (TableDataSource) table.getModel();
					if (tds.getDataSource() != null) {
						Point p = e.getPoint();
						int col = table.columnAtPoint(p);
						int visibleColumn = table.convertColumnIndexToModel(col);
						String columnName = "";
						if (visibleColumn > -1)
							columnName = tableFormat.getColumn(visibleColumn).getColumnName();
						if (columnName.equals("symbol") || columnName.equals("name") || columnName.equals("quantity"))
							setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						else
							setCursor(Cursor.getDefaultCursor());

					}
				}
			});
			tableDataSource.setTable(table);
			tableScrollPane = new JScrollPane(table);
			tableScrollPane.setBackground(confBgColor);
			tableScrollPane.getHorizontalScrollBar().setUI(
					(ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(), confBgColor));
			tableScrollPane.getVerticalScrollBar().setUI(
					(ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), confBgColor));
			tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
			tableScrollPane.getViewport().setBackground(bgColor);
			tableScrollPane.addMouseListener(popupListener);
			// First build: refresh(false) runs on a background thread, and afterwards, unless the
			// window is maximised, the visible area is sized to the table's real width minus 40 by
			// 150 pixels.
			if (!reloadTF) {
				Runnable runnable = new Runnable() {
					public void run() {
						refresh(false);
						if (!isMaximum())
							table.setPreferredScrollableViewportSize(
									new Dimension(table.getRealPreferredSize().width - 40, 150));
					}
				};
				(new Thread(runnable)).start();
			} else {
				// Reload: the captured rows go into the new model, the feed listeners are added
				// back and the highlighter restarts, without querying the portfolio manager again.
				tableDataSource.setData(data);
				addTableDataListners();
				dataChangeHighlighter.start();
				table.setPreferredScrollableViewportSize(
						new Dimension(table.getRealPreferredSize().width - 40, 150));
				this.pack();
			}
		}
		return tableScrollPane;
	}

	/**
	 * Builds the one-column freeze table of names beside the main table. Its header shares the
	 * main model's sort listener, its rows follow the main table's order, and its selection and
	 * the main table's clear each other. Requires table and tableDataSource to exist already.
	 */
	public JScrollPane createFreezePane() {
		freezeDataModel = new FreezeDataSource();
		freezeTable = new FreezeTable(freezeDataModel, table, 9, 2);
		((TableModelSorter) tableDataSource).addMouseListenerToOtherHeaderInTable(freezeTable);
		// The name column starts 120 pixels wide; users can resize it but not reorder it.
		freezeTable.getColumnModel().getColumn(0).setPreferredWidth(120);
		freezeTable.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, Color.WHITE));
		freezeTable.setBackground(tableBGColor);
		freezeTable.setOddBgRowColor(tableOddBGColor);
		freezeTable.setForeground(tableFGColor);
		freezeTable.setOddFgRowColor(tableOddFGColor);
		freezeTable.setFont(contentFont);
		freezeTable.setRowHeight(contentFont.getSize() + 3);
		freezeTable.getTableHeader()
				.setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
		freezeTable.getTableHeader().setBackground(headerBGColor);
		freezeTable.getTableHeader().setForeground(headerFGColor);
		freezeTable.getTableHeader().setFont(headerFont);
		freezeTable.setGridColor(headerBGColor);
		freezeTable.getTableHeader().setResizingAllowed(true);
		freezeTable.getTableHeader().setReorderingAllowed(false);
		freezeTable.getTableHeader().setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.WHITE));

		freezeTable.addMouseListener(popupListener);
		// Left presses on a frozen row: a double click opens an order window as the symbol column
		// does, and a press on a valid row sends its instrument id to the linked windows.
		freezeTable.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					Point p = e.getPoint();
					int row = freezeTable.rowAtPoint(p);
					TableDataI dataSource = tableDataSource.getDataSource();
					if ((row >= 0) && (dataSource != null)) {
						// The freeze table's view row is converted through the main table, since
						// both tables share row order.
						int modelRow = table.convertViewRowToModel(row);
						if (e.getClickCount() == 2) {
							String instrumentId = (String) dataSource.getRowData(modelRow)
									.getFieldValue(2);

							Number quantity = (Number) dataSource.getRowData(modelRow)
									.getFieldValue(3);

							String accountId = (String) dataSource.getRowData(modelRow)
									.getFieldValue(1);

							if (instrumentId != null) {
								Object[] params = { application, instrumentId, new Integer(5), 0, false,
										accountId, quantity, null, null, null };
								detachOrderEntry.setConstructorParameters(params);
								detachOrderEntry.perform();
							}
						}
						if ((modelRow >= 0) && (tableDataSource.getDataSource() != null)) {
							String id = (String) tableDataSource.getDataSource().getRowDataField(modelRow, 2);
							// These three links receive a press only when its click count is 1 and
							// their reference is set; the chart slots below are checked for being
							// live and receive every press.
							if ((linkedTBT != null) && (e.getClickCount() == 1)) {
								linkedTBT.addItem(id);
								linkedTBT.moveToFront();
							}
							if ((linkedOrderEntry != null) && (e.getClickCount() == 1)) {
								linkedOrderEntry.addItem(id);
								linkedOrderEntry.moveToFront();
							}
							if ((linkedOrder != null) && (e.getClickCount() == 1)) {
								linkedOrder.addItem(id);
								linkedOrder.moveToFront();
							}
							for (int i = 0; i < LINKED_IWGT; i++) {
								if (isLinkedwindowOn(PortafoglioWindow.this.linkedIWGT[i])) {
									linkedIWGT[i].addItem(id);
									linkedIWGT[i].moveToFront();
								} else {
									linkedIWGT[i] = null;
								}
							}
						}
					}

				}
			}
		});
		freezeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				table.clearSelection();
			}
		});
		selectionLister = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				freezeTable.clearSelection();
			}
		};
		table.getSelectionModel().addListSelectionListener(selectionLister);
		freezeScrollPane = new JScrollPane(freezeTable);
		freezeScrollPane.setBackground(confBgColor);
		freezeScrollPane.setBorder(new LineBorder(bgColor, 0));
		freezeScrollPane.getViewport().setBackground(bgColor);
		freezeScrollPane.getVerticalScrollBar().setUI(
				(ScrollBarUI) GradientScrollBarUI.createUI(freezeScrollPane.getVerticalScrollBar(), confBgColor));
		// The visible height follows the main table's preferred height.
		freezeTable.setPreferredScrollableViewportSize(
				new Dimension(freezeTable.getPreferredSize().width, table.getPreferredSize().height));

		return freezeScrollPane;
	}

	/**
	 * Builds the top tab strip, one tab per condition, each followed by a 2x3 separator. Labels
	 * are shortened when there are more than ten tabs, and the tab whose name equals the selected
	 * combo item starts selected.
	 */
	protected JPanel createUpToolbar() {
		upToolbar = GraphicUtil.createPanelWithInsets(new Insets(3, 1, 1, 0));
		upToolbar.setLayout(new BoxLayout(upToolbar, BoxLayout.X_AXIS));
		upToolbar.setBackground(deskColor);
		boolean trunk = pfFilterConditions.length > 10;
		for (int i = 0; i < pfFilterConditions.length; i++) {
			JComponent t = createToolbarButton(pfFilterConditions[i].getTabDescription(), true, trunk,
					pfFilterConditions[i].isDefaultType());
			upToolbar.add(t);
			upToolbar.add(new ToolbarSeparator(new Dimension(2, 3)));
			t.addMouseListener(tabSelectionListener);
			if (t.getName().equals(combo.getSelectedItem())) {
				((GradientTabLabel) t).setSelected(true);
				t.setForeground(fgColor);
				selectedTab = t;
			} else {
				t.setForeground(deselTabColor);
			}
		}
		createRelativeBorder(upToolbar);
		return upToolbar;
	}

	/**
	 * Bottom counterpart of createUpToolbar: labels are shortened beyond eight tabs, and trailing
	 * glue keeps the tabs packed to the left.
	 */
	protected JPanel createLowToolbar() {
		lowToolbar = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 3, 0));
		lowToolbar.setBackground(deskColor);
		lowToolbar.setLayout(new BoxLayout(lowToolbar, BoxLayout.X_AXIS));
		boolean trunk = pfFilterConditions.length > 8;
		for (int i = 0; i < pfFilterConditions.length; i++) {
			JComponent t = createToolbarButton(pfFilterConditions[i].getTabDescription(), false, trunk,
					pfFilterConditions[i].isDefaultType());
			lowToolbar.add(t);
			lowToolbar.add(new ToolbarSeparator(new Dimension(2, 3)));
			t.addMouseListener(tabSelectionListener);
			if (t.getName().equals(combo.getSelectedItem())) {
				((GradientTabLabel) t).setSelected(true);
				t.setForeground(fgColor);
				selectedTab = t;
			} else {
				t.setForeground(deselTabColor);
			}
		}
		lowToolbar.add(Box.createHorizontalGlue());
		createRelativeBorder(lowToolbar);
		return lowToolbar;
	}

	/**
	 * Makes one tab label. With truncation on, names longer than 7 characters keep their first 6
	 * plus "...", so "Portfolio1" shows as "Portfo..." with the full name as its tooltip.
	 * Default-type tabs get a white second colour and the others red. The component name and the
	 * tabs key stay the full description, which is what the combo holds.
	 */
	protected JComponent createToolbarButton(String tabName, boolean isUp, boolean trunk, boolean isDef) {
		String name2 = null;
		if (trunk && tabName.length() > 7)
			name2 = tabName.substring(0, 6) + "...";
		else
			name2 = tabName;
		GradientTabLabel tabLabel = null;
		if (isDef) {

			tabLabel = new GradientTabLabel("  " + name2 + "  ", isUp, GraphicUtil.getLightColor(bgColor, 50),
					Color.white);
		} else {

			tabLabel = new GradientTabLabel("  " + name2 + "  ", isUp, GraphicUtil.getLightColor(bgColor, 50),
					Color.red);
		}
		tabLabel.setFont(font);
		tabLabel.setOpaque(true);
		tabLabel.setBackground(deskColor);
		if (!name2.equals(tabName))
			tabLabel.setToolTipText(tabName);
		tabLabel.setName(tabName);
		tabs.put(tabName, tabLabel);
		return tabLabel;
	}

	/**
	 * Returns the rows that the condition accepts, in their original order, as an array that is
	 * empty when none match; each row is cast to ArrayData.
	 */
	private ArrayData[] filterData(final ArrayTableData data, final PortfolioFilterCondition pfc) {
		Vector<DataI> d = new Vector<DataI>();
		ArrayData[] arrayData = null;
		for (int i = 0; i < data.getRowCount(); i++) {
			if (pfc.checkCondition(data.getRowData(i))) {
				d.add(data.getRowData(i));
			}
		}
		arrayData = new ArrayData[d.size()];
		for (int j = 0; j < d.size(); j++) {
			arrayData[j] = (ArrayData) d.elementAt(j);
		}
		return arrayData;
	}

	/**
	 * Reapplies the table graphics, then reloads the selected tab from cached data.
	 */
	public void refreshMe() {
		reloadGraphics();
		refresh(false);
	}

	/**
	 * Loads the selected tab into the model. Filter tabs take all portfolio data and keep the
	 * matching rows. Account tabs read from the portfolio manager when fromDB is set and from its
	 * cache otherwise; a failed read is printed and leaves the table empty. After the rows are
	 * set, the window is refitted and handed to subscribePortfoglio, and a background thread then
	 * seeds exchange rates and subscribes the feeds.
	 */
	protected void refresh(boolean fromDB) {
		int index = combo.getSelectedIndex();
		dataChangeHighlighter.stop();
		pfAccountIndex = index;
		PortfolioFilterCondition pfd = pfFilterConditions[index];
		// The account id for account tabs is the first of the condition's ids; filter tabs do not
		// use it.
		String pfAccontProva = pfd.getAccountIds()[0];
		ArrayData[] arrayData = null;
		if (!pfd.isDefaultType()) {
			ArrayTableData tableData = (ArrayTableData) this.application.getPortafoglioManager()
					.getAllPortafoglioData();
			arrayData = filterData(tableData, pfd);
		} else if (fromDB) {
			try {
				arrayData = application.getPortafoglioManager().getPortafoglioComposition(pfAccontProva, true);
				System.out.println(">>>>>> PortfolioWindow refresh pfAccontProva = " + pfAccontProva + " result = "
						+ DataTools.arrayToString(arrayData));
			} catch (IWException e) {
				e.printStackTrace();
			}
		} else
			arrayData = application.getPortafoglioManager().getCachedPortafoglioData(pfAccontProva);
		TableDataI data = null;
		// No rows means a null data source, which the popup, the renderer and the click handlers
		// all treat as an empty table.
		if (arrayData != null)
			data = new UpdatableTableData(9, arrayData);
		else
			data = null;
		tableDataSource.setData(data);
		fitWindow(this.getLocation().x, this.getLocation().y);
		application.getPortafoglioManager().subscribePortfoglio(this);
		final ArrayData[] array = arrayData;
		Runnable runnable = new Runnable() {
			public void run() {
				// For each row, a blank row carrying only the instrument id and the rate fields is
				// merged by key 2. A currency other than EUR and IND, such as USD, stores the
				// forex id of "EURUSD" in field 41, plus the cached bid and ask rates in 42 and 43
				// when that pair is known. EUR, IND or no currency stores 1.0 in both rate fields.
				if (array != null) {
					int eurFound = 0;
					String[] instruments = new String[array.length];
					String[] forexInstrumenIds = new String[array.length];
					for (int i = 0; i < array.length; i++) {
						ArrayData portData = new ArrayData(9, new Object[68]);
						instruments[i] = (String) array[i].getFieldValue(2);
						String currency = (String) array[i].getFieldValue(13);
						portData.setFieldValue(2, instruments[i]);
						Currency cur;
						if (currency != null && !currency.equals("EUR") && !currency.equals("IND")) {
							forexInstrumenIds[i] = application.getForexAnagManager()
									.getInstrumentIdFromSymbol("EUR" + currency);
							portData.setFieldValue(41, forexInstrumenIds[i]);
							cur = (Currency) application.getForexAnagManager().getCurrencies().get("EUR" + currency);
							if (cur != null) {
								portData.setFieldValue(42, cur.getBidRate());
								portData.setFieldValue(43, cur.getAskRate());
							}
						} else {
							portData.setFieldValue(42, new Double(1.));
							portData.setFieldValue(43, new Double(1.));
						}
						tableDataSource.update(portData, 2);
					}
					// Each distinct forex id is subscribed once, even when several rows share a
					// currency.
					Vector<String> forexId = new Vector<String>();
					for (int i = 0; i < forexInstrumenIds.length; i++) {
						if ((forexInstrumenIds[i] != null) && (!forexId.contains(forexInstrumenIds[i]))) {
							forexId.add(forexInstrumenIds[i]);
							application.getForexAnagManager().subscribeForex(forexInstrumenIds[i], forexListener);
						}
					}
					// All row instruments are subscribed to the price listener in one call.
					application.getStockInfoManager().subscribe(instruments, pricesListener);
				}
				PortafoglioWindow.this.validate();
				calculateTotalPl();
			}
		};
		new Thread(runnable).start();
		// The highlighter restarts right after the thread is launched, not when the thread
		// finishes.
		dataChangeHighlighter.start();
	}

	/**
	 * Recomputes the four footer totals from every model row and posts them to the Swing event
	 * thread, since it is called from feed and loader threads. Intraday P&L sums the intradayPlEUR
	 * expression. The countervalues sum their expressions, except for rows whose field 17 is null,
	 * "15" or "19". Theoretical P&L follows the user's valuation mode, and non-numeric results are
	 * skipped.
	 */
	protected void calculateTotalPl() {
		double intradayPl, plPotential, ctvCarico, ctvMarket;
		intradayPl = 0;
		plPotential = 0;
		ctvCarico = 0;
		ctvMarket = 0;
		TableDataI data = tableDataSource.getDataSource();
		table.getValueAt(0, 0);
		int plChoice = application.getUserSetup().getPAndLChoice();
		for (int i = 0; ((data != null) && (i < data.getRowCount())); i++) {
			DataI d = data.getRowData(i);
			String type = (String) d.getFieldValue(17);
			Object plIntra = intradayPlEURExpression.evaluate(d);
			if ((plIntra != null) && (plIntra instanceof Number)) {
				intradayPl = intradayPl + ((Number) plIntra).doubleValue();
			}
			Object cvtMkt = null;
			// The bond choice decides which market countervalue expression is summed.
			if (application.getUserSetup().getBondChoice() == BOND) {
				cvtMkt = countervalueMktIndExpression.evaluate(d);
			} else {
				cvtMkt = countervalueMktExpression.evaluate(d);
			}
			if ((cvtMkt != null) && (cvtMkt instanceof Number)) {
				if ((type != null) && (!type.equals("15")) && (!type.equals("19"))) {
					ctvMarket = ctvMarket + ((Number) cvtMkt).doubleValue();
				}
			}
			Object cvtPos = countervalueExpression.evaluate(d);
			if ((cvtPos != null) && (cvtPos instanceof Number)) {
				if ((type != null) && (!type.equals("15")) && (!type.equals("19"))) {
					ctvCarico = ctvCarico + ((Number) cvtPos).doubleValue();
				}
			}
			// Mid-price mode: when bid (field 26) and ask (field 25) are both positive, the row is
			// valued at their mean, so 9.8 and 10.2 give 10.0; otherwise the localPl expression is
			// used.
			if (plChoice == BID_ASK_AVG) {
				double bid = 0;
				double ask = 0;
				double avg = 0;
				Object bidObject = d.getFieldValue(26);
				if ((bidObject != null) && (bidObject instanceof Number))
					bid = ((Number) bidObject).doubleValue();
				Object askObject = d.getFieldValue(25);
				if ((askObject != null) && (askObject instanceof Number))
					ask = ((Number) askObject).doubleValue();
				if ((bid > 0) && (ask > 0)) {
					avg = (bid + ask) / 2;
					plPotential += calculateTheoricalPL(d, avg);
				} else {
					Object localPl = localPlExpression.evaluate(d);
					if ((localPl != null) && (localPl instanceof Number))
						plPotential += ((Number) localPl).doubleValue();
				}
			} else if (plChoice == BID_OR_ASK) {
				// Bid-or-ask mode: a quantity of 0 or more is valued at the bid and a negative one
				// at the ask, and a missing or non-positive price falls back to localPl. The
				// quantity comes from the quantity expression and is 0 when that result is not a
				// number.
				long quantity = 0L;
				Object quantityObject = quantityExpression.evaluate(d);
				if ((quantityObject != null) && (quantityObject instanceof Number))
					quantity = ((Number) quantityObject).longValue();
				if (quantity >= 0) {
					Object bidObject = d.getFieldValue(26);
					if ((bidObject != null) && (bidObject instanceof Number)
							&& (((Number) bidObject).doubleValue() > 0)) {
						double bid = ((Number) bidObject).doubleValue();
						plPotential += calculateTheoricalPL(d, bid);

					} else {
						Object localPl = localPlExpression.evaluate(d);
						if ((localPl != null) && (localPl instanceof Number))
							plPotential += ((Number) localPl).doubleValue();

					}
				} else {
					Object askObject = d.getFieldValue(25);
					if ((askObject != null) && (askObject instanceof Number)
							&& (((Number) askObject).doubleValue() > 0)) {
						double ask = ((Number) askObject).doubleValue();
						plPotential += calculateTheoricalPL(d, ask);
					} else {
						Object localPl = localPlExpression.evaluate(d);
						if ((localPl != null) && (localPl instanceof Number))
							plPotential += ((Number) localPl).doubleValue();
					}
				}
			} else {
				// Last-price mode, and any unrecognised choice, adds the localPl expression as it
				// is.
				Object localPl = localPlExpression.evaluate(d);
				if ((localPl != null) && (localPl instanceof Number))
					plPotential += ((Number) localPl).doubleValue();
			}
		}
		// Final copies let the anonymous Runnable read the totals.
		final double intradayPlFinal = intradayPl;
		final double plPotentialFinal = plPotential;
		final double ctvCaricoFinal = ctvCarico;
		final double ctvMarketFinal = ctvMarket;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Each total is shown with two decimals, in green when 0 or more and in red when
				// negative.
				plTheoTotalLabel.setText(application.getDecimal2digitFormat().format(plPotentialFinal));
				if (plPotentialFinal >= 0.)
					plTheoTotalLabel.setForeground(green);
				else
					plTheoTotalLabel.setForeground(red);

				plIntraTotalLabel.setText(application.getDecimal2digitFormat().format(intradayPlFinal));
				if (intradayPlFinal >= 0.)
					plIntraTotalLabel.setForeground(green);
				else
					plIntraTotalLabel.setForeground(red);

				ctvCaricoLabel.setText(application.getDecimal2digitFormat().format(ctvCaricoFinal));
				if (ctvCaricoFinal >= 0.)
					ctvCaricoLabel.setForeground(green);
				else
					ctvCaricoLabel.setForeground(red);

				ctvMarketLabel.setText(application.getDecimal2digitFormat().format(ctvMarketFinal));
				if (ctvMarketFinal >= 0.)
					ctvMarketLabel.setForeground(green);
				else
					ctvMarketLabel.setForeground(red);

			}
		});
	}

	/**
	 * Values one row at the given price. Field 17 is parsed with Integer.decode, giving 0 when
	 * null or unparsable. The rate comes from the exchangeRate expression, or from field 42 if
	 * that is not a number, and with no positive rate the result is 0. Fields 14 and 3 must hold
	 * numbers. Types other than 15 and 19 give (price / rate − averagePrice) × coeff × quantity,
	 * e.g. (110 / 1.1 − 95) × 1 × 10 = 50. Types 15 and 19 give (price − field 4) × coeff ×
	 * quantity / rate, e.g. (102 − 100) × 1 × 1000 / 1.1 ≈ 1818.18.
	 */
	public double calculateTheoricalPL(DataI d, double price) {
		String t = (String) d.getFieldValue(17);
		int type = 0;
		try {
			if (t != null)
				type = Integer.decode(t).intValue();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			type = new Integer(0).intValue();
		}

		double pl = 0;
		Object exchangeRate = exchangeRateExpression.evaluate(d);
		double cambio = 0;
		if (exchangeRate != null && exchangeRate instanceof Number) {
			cambio = ((Number) exchangeRate).doubleValue();
		} else {
			Object obj2 = d.getFieldValue(42);
			if (obj2 != null && obj2 instanceof Number)
				cambio = ((Number) obj2).doubleValue();
		}
		if (cambio > 0) {
			double coeff = ((Number) d.getFieldValue(14)).doubleValue();
			long quantity = ((Number) d.getFieldValue(3)).longValue();
			if ((type != 15) && (type != 19)) {
				try {
					Object obj = averagePriceExpression.evaluate(d);
					// Only a BigDecimal average price is used; any other result, or an error while
					// evaluating, gives 0.
					if (obj instanceof BigDecimal) {
						double averagePrice = ((BigDecimal) obj).doubleValue();
						double temp = (price / cambio - averagePrice);
						pl = (temp * coeff * quantity);
						return pl;
					}
					return 0;
				} catch (Exception e) {
					e.printStackTrace();
					return 0;

				}
			} else {

				double localAveragePrice = ((Number) d.getFieldValue(4)).doubleValue();
				double temp = (price - localAveragePrice) * coeff * quantity;
				pl = temp / cambio;
				return pl;
			}

		}
		return 0;
	}

	/**
	 * Applies each row as a position update keyed on field 0; the result stays true only while
	 * every call returns an index above 0.
	 */
	public synchronized boolean update(TableDataI data) {
		boolean result = true;
		for (int i = 0; (i < data.getRowCount()); i++) {
			int row = update(data.getRowData(i), 0);
			result = result && (row > 0);
		}
		return result;
	}

	/**
	 * New positions arrive through update instead, so this callback does nothing.
	 */
	public void insertRow(DataI data) {
	}

	/**
	 * Applies one position update from the portfolio manager; rows whose field 0 is not a positive
	 * number return 0 untouched. The row is enriched from the instrument's master data and, for
	 * EUR or IND, with 1.0 rates, then merged into an existing row. When none matches and the
	 * current tab's condition accepts it, the row is completed and inserted. Totals are
	 * recomputed, and the index from the merge is returned, so -1 after an insert.
	 */
	public synchronized int update(DataI dataUpdate, int keyIndex) {
		Object positionId = dataUpdate.getFieldValue(0);

		if (positionId != null && positionId instanceof Number && ((Number) positionId).intValue() > 0) {
			DataI anagrafica = application.getStockAnagManager()
					.getRowAnagFromInstrumentId((String) dataUpdate.getFieldValue(2));
			// Field 4 of the instrument's master data is copied into field 10; the lookup is
			// expected to find the instrument.
			dataUpdate.setFieldValue(10, anagrafica.getFieldValue(4));

			int row = -1;
			String currency = (String) dataUpdate.getFieldValue(13);
			if (currency != null && (currency.equals("IND") || currency.equals("EUR"))) {

				dataUpdate.setFieldValue(42, new Double(1.));
				dataUpdate.setFieldValue(43, new Double(1.));
			}

			row = tableDataSource.update(dataUpdate, keyIndex);
			// -1 means no row has this key yet, so the update is a new position for this tab when
			// field 1 is set and the condition accepts it.
			if (row == -1) {
				String pfa = (String) dataUpdate.getFieldValue(1);
				PortfolioFilterCondition pfd = pfFilterConditions[pfAccountIndex];
				if (pfa != null) {
					if (pfd.checkCondition(dataUpdate)) {
						String instrumentId = (String) dataUpdate.getFieldValue(2);
						// Requests a price snapshot for the new instrument through the same price
						// listener, so its row fills in like the others.
						application.getStockInfoManager().getStock(instrumentId, pricesListener);
						Currency cur;
						// A foreign currency gets its cached rates and forex id as in refresh, and
						// the forex id is subscribed; EUR, IND and no currency get 1.0 rates.
						if (currency != null && !currency.equals("IND") && !currency.equals("EUR")) {
							String symbol = "EUR" + currency;
							cur = (Currency) application.getForexAnagManager().getCurrencies().get(symbol);
							if (cur != null) {
								((ArrayData) dataUpdate).setFieldValue(42, cur.getBidRate());
								((ArrayData) dataUpdate).setFieldValue(43, cur.getAskRate());
							}
							String id = application.getForexAnagManager().getInstrumentIdFromSymbol(symbol);
							dataUpdate.setFieldValue(41, id);

							application.getForexAnagManager().subscribeForex(id, forexListener);

						} else {
							((ArrayData) dataUpdate).setFieldValue(43, new Double(1.));
							((ArrayData) dataUpdate).setFieldValue(42, new Double(1.));
						}
						// Two more master-data fields are copied in, 23 into 18 and 3 into 8;
						// field 18 is the one the flagGirTit click tests.
						dataUpdate.setFieldValue(18, anagrafica.getFieldValue(23));
						dataUpdate.setFieldValue(8, anagrafica.getFieldValue(3));
						System.out.println("PortadfoglioWindow Faccio l'insert ----> " + dataUpdate);
						tableDataSource.insertRow(dataUpdate);
					}
				}
			}

			calculateTotalPl();
			table.repaint();
			return row;
		}
		return 0;
	}

	/**
	 * Drops the old subscriptions and then loads the newly selected tab, in order on one thread,
	 * then moves the tab highlight to the label matching the combo text.
	 */
	protected synchronized void changePortafoglio() {
		// unsubscribe collects the ids from the rows still in the model, and refresh replaces
		// those rows, which is why unsubscribe runs first.
		final Runnable runnable1 = new Runnable() {
			public void run() {
				unsubscribe();
			}
		};
		Runnable runnable2 = new Runnable() {
			public void run() {
				runnable1.run();
				refresh(false);
				table.repaint();
				setTitle(application.getResourceString("portafoglioLabel") + " - " + combo.getSelectedItem());
			}
		};
		new Thread(runnable2).start();
		// The label is found by the full combo text. With no tab strip, or no match, it is null
		// and selectedTab becomes null.
		GradientTabLabel tabLabel = tabs.get((String) combo.getSelectedItem());
		if (selectedTab != tabLabel) {
			if (tabLabel != null) {
				tabLabel.setSelected(true);
				tabLabel.setForeground(fgColor);
			}
			if (selectedTab != null) {
				((GradientTabLabel) selectedTab).setSelected(false);
				selectedTab.setForeground(deselTabColor);
			}
			selectedTab = tabLabel;
			createRelativeBorder(toolbar);

		}
	}

	/**
	 * Sets a white border on the strip, drawn relative to selectedTab: a bottom border for the top
	 * strip and a top border for the bottom strip.
	 */
	protected void createRelativeBorder(JComponent c) {
		if (toolbarStatus == TOOLBAR_UP) {
			RelativeBottomBorder border = new RelativeBottomBorder(0, 1, 0, Color.white, selectedTab);
			c.setBorder(border);
		} else if (toolbarStatus == TOOLBAR_LOW) {
			RelativeTopBorder border = new RelativeTopBorder(0, 1, 0, Color.white, selectedTab);
			c.setBorder(border);
		}
	}

	/**
	 * Rebuilds the conditions and the tab strip after the filter list changes, keeping the window
	 * size; the combo is rebuilt as well, restoring pfAccountIndex when it is still in range.
	 */
	public void reloadToolbar() {
		initAllPfCondition();
		Dimension dim = this.getSize();
		if (toolbar != null)
			externalPanel.remove(toolbar);
		if (toolbarStatus == TOOLBAR_UP) {
			toolbar = createUpToolbar();
			externalPanel.add("North", toolbar);
		} else if (toolbarStatus == TOOLBAR_LOW) {
			toolbar = createLowToolbar();
			externalPanel.add("South", toolbar);
		}
		this.setSize(dim);
	}

	/**
	 * Moves the tab strip to the other side, or removes it for TOOLBAR_NONE, keeping the window
	 * size; nothing happens when the placement is unchanged.
	 */
	public void changeTabStatus(int status) {
		if (status != toolbarStatus) {
			Dimension dim = this.getSize();
			toolbarStatus = status;
			if (toolbar != null)
				externalPanel.remove(toolbar);
			if (toolbarStatus == TOOLBAR_UP) {
				toolbar = createUpToolbar();
				externalPanel.add("North", toolbar);
			} else if (toolbarStatus == TOOLBAR_LOW) {
				toolbar = createLowToolbar();
				externalPanel.add("South", toolbar);
			}
			this.setSize(dim);
		}
	}

	/**
	 * Stops the highlighter, removes this window as a portfolio manager listener, and unsubscribes
	 * every row's instrument from prices and every row's forex pair from rates. A forex id missing
	 * from field 41 is derived from the currency (USD gives the id of EURUSD); EUR, IND and rows
	 * without a currency add none. The forex call is skipped when no row has a forex id.
	 */
	protected void unsubscribe() {
		dataChangeHighlighter.stop();
		application.getPortafoglioManager().removeListener(this);
		TableDataI data = tableDataSource.getDataSource();
		if (data != null) {
			String[] insrtumentsId = new String[data.getRowCount()];
			Vector<String> curr = new Vector<String>();
			for (int j = 0; ((data != null) && (j < data.getRowCount())); j++) {
				insrtumentsId[j] = (String) data.getRowDataField(j, 2);
				String currency = (String) data.getRowData(j).getFieldValue(13);
				String forexId = (String) data.getRowDataField(j, 41);
				if (forexId == null && currency != null && !currency.equals("EUR") && !currency.equals("IND"))
					forexId = application.getForexAnagManager().getInstrumentIdFromSymbol("EUR" + currency);
				if (forexId != null)
					curr.add(forexId);
			}
			String[] forexInstrumentsId = new String[curr.size()];
			for (int i = 0; i < curr.size(); i++) {
				forexInstrumentsId[i] = (String) curr.elementAt(i);
			}
			application.getStockInfoManager().multipleUnsubscribe(insrtumentsId, pricesListener);
			if (forexInstrumentsId.length != 0)
				application.getForexAnagManager().unsubscribeForex(forexInstrumentsId, forexListener);
		}
	}

	/**
	 * Instrument ids of all model rows in model order, or null when the model has no data.
	 */
	protected String[] findComposition() {
		String[] instumentsId = null;
		TableDataI data = tableDataSource.getDataSource();
		if (data != null) {
			instumentsId = new String[data.getRowCount()];
			for (int j = 0; ((data != null) && (j < data.getRowCount())); j++) {
				instumentsId[j] = (String) data.getRowData(j).getFieldValue(2);
			}
		}
		return instumentsId;
	}

	public boolean checkInitialization() {
		return false;
	}

	/**
	 * Always true; both feed listeners forward their validity check here.
	 */
	public boolean isValidListener() {
		return true;
	}

	/**
	 * Rebuilds the table for a changed format while keeping its rows, then restores the freeze
	 * layout and the window size. When frozen, the freeze pane is created if missing or reused
	 * otherwise, and a new shared vertical bar is installed on both panes because the table pane
	 * is new. When unfrozen, an existing freeze pane is removed.
	 */
	public synchronized void reloadTableFormat() {
		Dimension dim = this.getSize();
		JComponent oldComp = tableScrollPane;
		JComponent newComp = createTable(true);
		mainPanel.remove(oldComp);
		mainPanel.add("Center", newComp);
		if (freezeColumn) {
			if (freezeScrollPane == null)
				createFreezePane();
			mainPanel.add("West", freezeScrollPane);
			JScrollBar scrollBar = freezeScrollPane.createHorizontalScrollBar();
			scrollBar.setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollBar, confBgColor));
			freezeScrollPane.setHorizontalScrollBar(scrollBar);
			freezeScrollPane.getHorizontalScrollBar().setEnabled(false);
			lateralScrollBar = new JScrollBar(JScrollBar.VERTICAL);
			lateralScrollBar.setUI((ScrollBarUI) GradientScrollBarUI.createUI(lateralScrollBar, confBgColor));
			freezeScrollPane.setVerticalScrollBar(lateralScrollBar);
			tableScrollPane.setVerticalScrollBar(lateralScrollBar);
		} else if (freezeScrollPane != null)
			mainPanel.remove(freezeScrollPane);
		this.setSize(dim);
		// If the table pane already shows a horizontal bar, the freeze pane is set to always show
		// one too.
		if (freezeColumn && tableScrollPane.getHorizontalScrollBar().isShowing())
			freezeScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	}

	/**
	 * Removes this window and the feed listeners from every current row without unsubscribing the
	 * instruments; addTableDataListners puts them back on the same rows after a reload.
	 */
	private synchronized void removeTableDataListners() {
		String instumentId = null;
		String forexInstrumentId = null;
		TableDataI dataSource = tableDataSource.getDataSource();
		application.getPortafoglioManager().removeListener(this);
		if (dataSource != null) {
			for (int j = 0; ((dataSource != null) && (j < dataSource.getRowCount())); j++) {
				instumentId = (String) dataSource.getRowDataField(j, 2);
				forexInstrumentId = (String) dataSource.getRowDataField(j, 41);
				application.getStockInfoManager().removeUpdateListner(instumentId, pricesListener);
				if (forexInstrumentId != null)
					application.getForexAnagManager().removeUpdateListner(forexInstrumentId, forexListener);
			}
		}
	}

	/**
	 * Counterpart of removeTableDataListners: adds this window back as portfolio manager listener,
	 * and the feed listeners on each row's instrument and, when present, its forex id.
	 */
	private synchronized void addTableDataListners() {
		String instumentId = null;
		String forexInstruemntId = null;
		TableDataI dataSource = tableDataSource.getDataSource();
		application.getPortafoglioManager().addListener(this);
		if (dataSource != null) {
			for (int j = 0; ((dataSource != null) && (j < dataSource.getRowCount())); j++) {
				instumentId = (String) dataSource.getRowDataField(j, 2);
				forexInstruemntId = (String) dataSource.getRowDataField(j, 41);
				application.getStockInfoManager().addUpdateListner(instumentId, pricesListener);
				if (forexInstruemntId != null)
					application.getForexAnagManager().addUpdateListner(forexInstruemntId, forexListener);
			}
		}
	}

	/**
	 * Rereads the table colours and fonts and applies them to both tables. If the content font
	 * size changed and the window is not maximised, the height is recomputed as in fitWindow and
	 * clamped to 100..700. For example, 5 rows of 15 pixels with a 17-pixel header, 31, a 19-pixel
	 * toolbar and a 29-pixel footer give 171. The width is scaled by new size / old size only with
	 * auto resize on, which createTable switches off.
	 */
	public void reloadGraphics() {
		tableGraphics = (PFTableGraphic) application.getFontsColors().getTableGraphic("Portafoglio");
		tableBGColor = tableGraphics.getCBG();
		tableOddBGColor = tableGraphics.getOddBG();
		tableFGColor = tableGraphics.getCFG();
		tableOddFGColor = tableGraphics.getOddFG();
		headerBGColor = tableGraphics.getHBG();
		headerMiddleBGColor = tableGraphics.getMiddleHBG();
		headerFGColor = tableGraphics.getHFG();
		contentFont = tableGraphics.getCFont();
		headerFont = tableGraphics.getHFont();
		table.getTableHeader()
				.setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
		table.setBackground(tableBGColor);
		table.setOddBgRowColor(tableOddBGColor);
		table.setForeground(tableFGColor);
		table.setOddFgRowColor(tableOddFGColor);
		table.getTableHeader().setBackground(headerBGColor);
		table.getTableHeader().setForeground(headerFGColor);
		table.setGridColor(headerBGColor);
		table.setFont(contentFont);
		table.setRowHeight(contentFont.getSize() + 3);
		table.getTableHeader().setFont(headerFont);
		// The font-and-colour action must edit the graphic object just read.
		confAction.setConstructorParameters(
				new Object[] { application, tableGraphics, "Portafoglio", "Portafoglio" });
		if (freezeTable != null) {
			setFreezePaneFontColor();
		}

		if (!isMaximum() && oldFontSize != contentFont.getSize()) {
			Dimension oldDimension = this.getSize();
			int rowCount = (table.getRowCount() > MIN_ROWS) ? table.getRowCount() : MIN_ROWS;
			int rowHeight = rowCount * table.getRowHeight()
					+ ((table.getTableHeader().getHeight() == 0) ? 17 : table.getTableHeader().getHeight());
			int h = 31 + rowHeight + ((toolbar != null) ? toolbar.getPreferredSize().height : 19)
					+ ((footerPanel != null) ? footerPanel.getPreferredSize().height : 29);
			Double w = null;
			if (table != null && table.getAutoResizeMode() != JTable.AUTO_RESIZE_OFF)
				w = oldDimension.getWidth() * table.getFont().getSize() / oldFontSize;
			else
				w = new Double(oldDimension.getWidth());
			if (h > 700)
				h = 700;
			if (h < 100)
				h = 100;
			this.setSize(new Dimension(w.intValue(), h));
			this.setPreferredSize(new Dimension(w.intValue(), h));
		}
		// Recorded after resizing, so the next font change is compared with this size.
		oldFontSize = contentFont.getSize();
	}

	/**
	 * Applies the main table's colours, fonts and row height to the freeze table, so rows in both
	 * tables keep the same height.
	 */
	protected void setFreezePaneFontColor() {
		if (freezeTable != null) {
			freezeTable.setBackground(tableBGColor);
			freezeTable.setOddBgRowColor(tableOddBGColor);
			freezeTable.setForeground(tableFGColor);
			freezeTable.setOddFgRowColor(tableOddFGColor);
			freezeTable.setFont(contentFont);
			freezeTable.setRowHeight(contentFont.getSize() + 3);
			freezeTable.getTableHeader()
					.setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
			freezeTable.getTableHeader().setBackground(headerBGColor);
			freezeTable.getTableHeader().setForeground(headerFGColor);
			freezeTable.getTableHeader().setFont(headerFont);
			freezeTable.setGridColor(headerBGColor);
		}
	}

	/**
	 * Aligns this window with a freeze state set elsewhere; a call that matches the current state
	 * does nothing.
	 */
	public void checkFreeze(boolean freeze) {
		if (freeze != freezeColumn) {
			actionFreezeColumn();
		}
	}

	/**
	 * Toggles freezing. While the freeze pane shows the names, the name column is dropped from the
	 * main table, and it is put back on unfreezing. The table is then rebuilt and the application
	 * is told the new state for this window class.
	 */
	protected void actionFreezeColumn() {
		freezeColumn = !freezeColumn;
		if (freezeColumn == false)
			tableFormat.addVisibleColumn("name");
		else
			tableFormat.removeVisibleColumn("name");
		reloadTableFormat();
		application.checkFreeze("it.milevo.app.redux.application.PortafoglioWindow", freezeColumn);
	}

	public void checkWlFreeze(String name, boolean freeze) {
	}

	/**
	 * Shows or hides the filter bar at the top of the table area and keeps the outer window size.
	 */
	public void hideFilterPanel() {
		hideFilterON = !hideFilterON;
		Dimension dim = this.getSize();
		if (!hideFilterON) {
			mainPanel.remove(configurationPanel);
		} else {
			mainPanel.add("North", configurationPanel);
		}
		this.setSize(dim);
	}

	/**
	 * Replaces the highlighter with one built on the current table and format, using the given
	 * on/off and mono settings and colours from the user setup. The old one is stopped and
	 * detached first, and the new one is not started here.
	 */
	public void setHighlighterEnabled(boolean flag, boolean mono) {
		if (dataChangeHighlighter != null) { dataChangeHighlighter.stop(); dataChangeHighlighter.removeAslistner(); }
		dataChangeHighlighter = new TableDataChangeHighlighter(this, table, tableFormat.getMonitoredColums());
		dataChangeHighlighter.setEnabled(flag);
		dataChangeHighlighter.setMonocromatic(mono);
		UserSetup userSetup = application.getUserSetup();
		dataChangeHighlighter.setColors(new Color(userSetup.getMonoColor()), new Color(userSetup.getBiColor1()),
				new Color(userSetup.getBiColor2()));
	}

	public String getHelpName() {
		return "portafoglio_(port).htm";
	}

	/**
	 * The saved form is the tab description, a bar and the toolbar status, such as "Conto 1|1";
	 * getSavedParameters reads these two parts back.
	 */
	public String getParameters() {
		int index = combo.getSelectedIndex();
		parameters = pfFilterConditions[index].getTabDescription() + "|" + toolbarStatus;
		return parameters;
	}

	/**
	 * True when any slot holds a window that is visible or iconified; null slots are skipped.
	 */
	protected boolean isLinkedwindowOn(InternalWindow[] iw) {
		boolean isArrayLinkedwindowOn = false;
		for (int i = 0; i < iw.length; i++) {
			if (iw[i] != null && (iw[i].isVisible() || iw[i].isIcon()))
				isArrayLinkedwindowOn = true;
		}
		return isArrayLinkedwindowOn;
	}

	/**
	 * A linked window counts as live while it is visible or iconified; closed or hidden ones do
	 * not.
	 */
	protected boolean isLinkedwindowOn(InternalWindow iw) {
		return iw != null && ((iw.isVisible() || iw.isIcon()));
	}

	/**
	 * Removes the link border only when no link of any kind is live.
	 */
	protected void checkLinkedWindows() {
		if (!isLinkedwindowOn(linkedOrderEntry) && !isLinkedwindowOn(linkedIWGT) && !isLinkedwindowOn(linkedTBT)
				&& !isLinkedwindowOn(linkedOrder)) {
			externalPanel.setBorder(BorderFactory.createEmptyBorder());
		}
	}

	/**
	 * Returns the live linked windows in this order: order entry, chart slots, tick-by-tick, live
	 * orders.
	 */
	public Vector<InternalWindowDropTarget> getLinkedWindow() {
		Vector<InternalWindowDropTarget> linkedWindow = new Vector<InternalWindowDropTarget>();
		if (isLinkedwindowOn(linkedOrderEntry)) {
			linkedWindow.add(linkedOrderEntry);
		}
		for (int i = 0; i < LINKED_IWGT; i++) {
			if (isLinkedwindowOn(linkedIWGT[i])) {
				linkedWindow.add(linkedIWGT[i]);
			}
		}
		if (isLinkedwindowOn(linkedTBT)) {
			linkedWindow.add(linkedTBT);
		}
		if (isLinkedwindowOn(linkedOrder)) {
			linkedWindow.add(linkedOrder);
		}
		return linkedWindow;
	}

	/**
	 * Records a window linked to this one, by its type. An ExtractWindow is stored only when its
	 * nid is 7, the number ActionLinkLiveOrder passes when opening one. A chart takes the first
	 * free slot and is given its number i + 1; when all slots are taken it is not stored. Every
	 * call turns the link border on.
	 */
	public void addLinkedWindow(InternalWindowDropTarget lw) {
		if (lw instanceof OrderEntryWindow)
			linkedOrderEntry = (InternalWindowDropTarget) lw;
		else if (lw instanceof ExtractWindow) {
			int nid = ((ExtractWindow) lw).getNid();
			if (nid == 7)
				linkedOrder = (InternalWindowDropTarget) lw;
		} else if (lw instanceof TickByTickWindow)
			linkedTBT = (InternalWindowDropTarget) lw;
		else if (lw instanceof IWChartWindow) {
			for (int i = 0; i < LINKED_IWGT; i++) {
				if (linkedIWGT[i] == null) {
					linkedIWGT[i] = (InternalWindowDropTarget) lw;
					((IWChartWindow) linkedIWGT[i]).setLinkNumber(i + 1);
					break;
				}
			}
		}
		externalPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, linkColor));
	}

	public Color getLinkColor() {
		return linkColor;
	}

	protected boolean closing = false;

	/**
	 * Closes the take-profit/stop-loss window and unsubscribes on a background thread. It then
	 * saves each column's view position and minimum width (0 unless positive) into the format,
	 * hands the format to the application, and undoes every link.
	 */
	public void onClose() {
		closing = true;
		if (tfSlWindow != null && tfSlWindow.isVisible())
			application.getWindowsManager().close(tfSlWindow);
		Runnable runnable = new Runnable() {
			public void run() {
				unsubscribe();
			}
		};
		new Thread(runnable).start();
		((DragSourceTable) table).onClose();

		ClientTableFormat ctf = new ClientTableFormat();
		Enumeration<TableColumn> e = table.getColumnModel().getColumns();
		int i = 0;
		while (e.hasMoreElements()) {
			e.nextElement();
			// Column i of the format is paired with the view position of model column i.
			ColumnFormat cf = tableFormat.getColumn(i);
			int visibleCol = table.convertColumnIndexToView(i);
			int w = 0;
			Integer num = cf.getColMinPixelWidth();
			if (num != null && num.intValue() > 0)
				w = cf.getColMinPixelWidth();
			ctf.setVisibleColumnInfo(cf.getColumnName(), w, visibleCol);
			i++;
		}
		tableFormat.merge(ctf);
		this.application.configureTableFormat("Portafoglio", "Portafoglio", tableFormat, this);

		if ((tfSlWindow != null && tfSlWindow.isVisible()))
			application.getWindowsManager().close(tfSlWindow);
		if (linkedOrderEntry != null)
			linkedOrderEntry.undoLinkWindow();
		if (linkedTBT != null)
			linkedTBT.undoLinkWindow();
		if (linkedOrder != null)
			linkedOrder.undoLinkWindow();
		for (int h = 0; h < LINKED_IWGT; h++) {
			if (linkedIWGT != null && linkedIWGT[h] != null)
				linkedIWGT[h].undoLinkWindow();
		}
	}

	/**
	 * Opens an order window for the selected cell's row, falling back to the freeze table's
	 * selection; nothing happens without a selected column or without data.
	 */
	public class ActionOpenOrderEntry extends ActionTemplate {
		public ActionOpenOrderEntry(String name) {
			super(name, null);
		}

		public void actionPerformed(ActionEvent e) {
			JTable t = table;
			int viewCol = t.getSelectedColumn();
			if (viewCol < 0 && freezeColumn) {
				t = freezeTable;
				viewCol = t.getSelectedColumn();
			}
			if (viewCol >= 0) {

				// The view row is converted to a model row through the sorter.
				int row = (tableDataSource.convertViewRowToModel(t.getSelectedRow()));
				if (tableDataSource.getDataSource() != null) {
					String instrumentId = tableDataSource.getDataSource().getRowData(row)
							.getFieldValue(2).toString();

					Number quantity = (Number) tableDataSource.getDataSource().getRowData(row)
							.getFieldValue(3);

					String accountId = (String) tableDataSource.getDataSource().getRowData(row)
							.getFieldValue(1);

					// Same argument layout as the symbol double click: fourth argument 0, with
					// account and quantity taken from the row.
					Object[] params = { PortafoglioWindow.this.application, instrumentId, new Integer(5), 0, false,
							accountId, quantity, null, null, null };
					detachOrderEntry.setConstructorParameters(params);
					detachOrderEntry.perform();
				}
			}
		}
	}

	public class FreezeAction extends ActionTemplate {
		public FreezeAction(String name) {
			super(name, PortafoglioWindow.this.application);
		}

		public void actionPerformed(ActionEvent event) {
			actionFreezeColumn();
		}
	}

	public class HideFilterAction extends ActionTemplate {
		public HideFilterAction(String name) {
			super(name, PortafoglioWindow.this.application);
		}

		public void actionPerformed(ActionEvent event) {
			hideFilterPanel();
		}
	}

	public class ChangeToolbar extends ActionTemplate {
		public ChangeToolbar(String name) {
			super(name, PortafoglioWindow.this.application);
		}

		/**
		 * Only one tab-placement dialog is kept: a visible one is closed, then a new one opens in
		 * the centre, starting from the current placement.
		 */
		public void actionPerformed(ActionEvent event) {
			if (h != null && h.isVisible())
				h.close();

			h = new TabsConfiguration(application, PortafoglioWindow.this, toolbarStatus);
			application.getWindowsManager().locateOnCenter(h);
			application.desktopPane.add(h);
			h.show();

		}
	}

	public class RefreshAction extends ActionTemplate {
		public RefreshAction(String name) {
			super(name, null);
		}

		public void actionPerformed(ActionEvent e) {
			refreshActionPerformed();
		}
	}

	/**
	 * Opens the take-profit/stop-loss window for the selected position once the checks in the
	 * worker pass.
	 */
	public class TakeAndStopAction extends ActionTemplate {
		public TakeAndStopAction(String name) {
			super(name, null);
		}

		public void actionPerformed_old(ActionEvent e) {
			JTable t = table;
			int viewCol = t.getSelectedColumn();
			if (viewCol < 0 && freezeColumn) {
				t = freezeTable;
				viewCol = t.getSelectedColumn();
			}
			if (viewCol >= 0) {
				int row = (tableDataSource.convertViewRowToModel(t.getSelectedRow()));
				DataI rowData = tableDataSource.getDataSource().getRowData(row);

				Number qta = (Number) rowData.getFieldValue(3);
				if (qta == null || qta.intValue() == 0) {

					PortafoglioWindow.this.application.showMessageDialog(
							PortafoglioWindow.this.application.getResourceString("CLOSED_PF_WARNING"),
							PortafoglioWindow.this.application.getResourceString("WARNING_LABEL"));

					return;
				}

				String id = (String) rowData.getFieldValue(2);

				StockTrading st = PortafoglioWindow.this.application.getOrderEntryManager().getStockTrading(id);
				if (st == null) {
					PortafoglioWindow.this.application.showMessageDialog(
							PortafoglioWindow.this.application.getResourceString("CODE2_WARNING"),
							PortafoglioWindow.this.application.getResourceString("WARNING_LABEL"));

				} else {
					String[] condPar = st.getConditionalParameters();


					if (condPar == null || condPar.length == 0) {
						PortafoglioWindow.this.application.showMessageDialog(
								PortafoglioWindow.this.application.getResourceString("COND1_WARNING"),
								PortafoglioWindow.this.application.getResourceString("WARNING_LABEL"),
								new Dimension(200, 100));
					} else {

						if (tfSlWindow != null) {
							try {
								tfSlWindow.setClosed(true);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						DetachSingleInternalWindowAction action = new DetachSingleInternalWindowAction(
								"TakeProfitAndStopLoss", PortafoglioWindow.this.application,
								TakeProfitAndStopLossWindow.class,
								new Class[] { Application.class, DataI.class, StockTrading.class });
						action.setConstructorParameters(
								new Object[] { PortafoglioWindow.this.application, rowData, st });
						action.setLocaleOnCenter(true);
						tfSlWindow = (TakeProfitAndStopLossWindow) action.perform();
					}

				}
			}
		}

		/**
		 * Runs the row check and the trading lookup in a worker, after which doAfter shows a
		 * warning or opens the window. A null or zero quantity is signalled by an
		 * ApplicationException whose code doAfter tests.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {

			InternalWindowSwingWorker<StockTrading, Object> worker = new InternalWindowSwingWorker<StockTrading, Object>() {

				// Set in doInBackground and read in doAfter. A viewCol below 0 means there is no
				// selection, and doAfter then does nothing.
				DataI rowData;
				int viewCol;

				@Override
				protected StockTrading doInBackground() throws Exception {
					StockTrading st = null;
					JTable t = table;
					viewCol = t.getSelectedColumn();
					if (viewCol < 0 && freezeColumn) {
						t = freezeTable;
						viewCol = t.getSelectedColumn();
					}
					if (viewCol >= 0) {
						int row = (tableDataSource.convertViewRowToModel(t.getSelectedRow()));
						rowData = tableDataSource.getDataSource().getRowData(row);

						// A null or zero quantity stops the lookup; the exception reaches doAfter
						// wrapped in an ExecutionException.
						Number qta = (Number) rowData.getFieldValue(3);
						if (qta == null || qta.intValue() == 0) {
							ApplicationException exception = new ApplicationException(666909L);
							throw exception;
						}

						String id = (String) rowData.getFieldValue(2);
						st = PortafoglioWindow.this.application.getOrderEntryManager().getStockTrading(id);
					}
					return st;
				}

				// Without trading data the user sees CODE2_WARNING, and without conditional
				// parameters COND1_WARNING in a 200x100 dialog. Otherwise any previous
				// take-profit/stop-loss window is closed and a new one opens in the centre with
				// the row and the trading data.
				@Override
				protected void doAfter() {
					try {
						if (viewCol >= 0) {
							StockTrading st = get();
							if (st == null) {
								PortafoglioWindow.this.application.showMessageDialog(
										PortafoglioWindow.this.application.getResourceString("CODE2_WARNING"),
										PortafoglioWindow.this.application.getResourceString("WARNING_LABEL"));

							} else {
								String[] condPar = st.getConditionalParameters();

								if (condPar == null || condPar.length == 0) {
									PortafoglioWindow.this.application.showMessageDialog(
											PortafoglioWindow.this.application.getResourceString("COND1_WARNING"),
											PortafoglioWindow.this.application.getResourceString("WARNING_LABEL"),
											new Dimension(200, 100));
								} else {

									if (tfSlWindow != null) {
										tfSlWindow.setClosed(true);
									}
									DetachSingleInternalWindowAction action = new DetachSingleInternalWindowAction(
											"TakeProfitAndStopLoss", PortafoglioWindow.this.application,
											TakeProfitAndStopLossWindow.class,
											new Class[] { Application.class, DataI.class, StockTrading.class });
									action.setConstructorParameters(
											new Object[] { PortafoglioWindow.this.application, rowData, st });
									action.setLocaleOnCenter(true);
									tfSlWindow = (TakeProfitAndStopLossWindow) action.perform();
								}

							}
						}

					} catch (InterruptedException e) {
						LoggingService.getDefaultLogger().logError(this, e);

					} catch (ExecutionException e) {
						// The closed-position code shows CLOSED_PF_WARNING. Other Exception causes
						// go to the application's handler, and causes that are not Exceptions are
						// logged.
						if (e.getCause() instanceof Exception) {
							if (e.getCause() instanceof ApplicationException) {
								ApplicationException ae = (ApplicationException) e.getCause();
								if (ae.getErrorCode() == 666909L) {
									String text = PortafoglioWindow.this.application
											.getResourceString("CLOSED_PF_WARNING");
									PortafoglioWindow.this.application.showMessageDialog(text);
								} else {
									PortafoglioWindow.this.application.handleException(e);
								}
							} else {
								PortafoglioWindow.this.application.handleException(e);
							}
						} else {
							LoggingService.getDefaultLogger().logError(this, e);
						}
					} catch (PropertyVetoException e) {
						e.printStackTrace();
					}
				}
			};
			worker.executeEhanced(PortafoglioWindow.this);

		}

	}

	/**
	 * Toggle for the order-entry link. When linked, it unlinks and removes the border if nothing
	 * else is linked; otherwise it opens a linked order window for the id set by the popup, with
	 * account and quantity null.
	 */
	public class ActionLinkOrderEntry extends ActionTemplate {
		String linkedInstrumentId = null;

		public ActionLinkOrderEntry(String name, Application application) {
			super(name, application);
		}

		public void setId(String id) {
			this.linkedInstrumentId = id;
		}

		public void actionPerformed(ActionEvent e) {
			if (PortafoglioWindow.this.linkedOrderEntry != null) {
				PortafoglioWindow.this.linkedOrderEntry.undoLinkWindow();
				PortafoglioWindow.this.linkedOrderEntry = null;
				checkLinkedWindows();
			} else {
				int maxBook = application.getUserManager().getMaxNumberOfBook();
				CheckDetachInternalWindowAction action = new CheckDetachInternalWindowAction("linkbook", application,
						OrderEntryWindow.class, null, OrderEntry.class, maxBook,
						application.getResourceStringParameter("BOOK_NUMBER_WARNING", new Integer(maxBook)),
						PortafoglioWindow.this);
				Object[] params = { application, linkedInstrumentId, new Integer(5), 0, false, null,
						null, null, null, null };
				action.setConstructorParameters(params);
				action.perform();
			}
		}
	}

	/**
	 * Toggle for the tick-by-tick link. When unlinked, it opens a linked window for the id set by
	 * the popup, within the book limit.
	 */
	public class ActionLinkTickByTick extends ActionTemplate {
		String linkedInstrumentId = null;

		public ActionLinkTickByTick(String name, Application application) {
			super(name, application);
		}

		public void setId(String id) {
			this.linkedInstrumentId = id;
		}

		public void actionPerformed(ActionEvent e) {
			if (PortafoglioWindow.this.linkedTBT != null) {
				PortafoglioWindow.this.linkedTBT.undoLinkWindow();
				PortafoglioWindow.this.linkedTBT = null;
				checkLinkedWindows();
			} else {
				int maxBook = application.getUserManager().getMaxNumberOfBook();
				CheckDetachInternalWindowAction action = new CheckDetachInternalWindowAction("TickByTick", application,
						TickByTickWindow.class, new Class[] { Application.class, String.class },
						TickByTickWindow.class, maxBook, application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",
								new Object[] { new Integer(maxBook), "TickByTick" }), PortafoglioWindow.this);
				Object[] params = { application, linkedInstrumentId };
				action.setConstructorParameters(params);
				action.perform();
			}
		}
	}

	/**
	 * Toggle for the live-orders link. When unlinked, it opens an ExtractWindow with the number 7
	 * and the id set by the popup in a one-element array.
	 */
	public class ActionLinkLiveOrder extends ActionTemplate {
		String linkedInstrumentId = null;

		public ActionLinkLiveOrder(String name, Application application) {
			super(name, application);
		}

		public void setId(String id) {
			this.linkedInstrumentId = id;
		}

		public void actionPerformed(ActionEvent e) {
			if (PortafoglioWindow.this.linkedOrder != null) {
				PortafoglioWindow.this.linkedOrder.undoLinkWindow();
				PortafoglioWindow.this.linkedOrder = null;
				checkLinkedWindows();
			} else {
				DetachInternalWindowAction action = new DetachInternalWindowAction("live orders", application,
						ExtractWindow.class, null, PortafoglioWindow.this);
				Object[] params = { application, new Integer(7),
						new Object[] { linkedInstrumentId }, null, null };
				action.setConstructorParameters(params);
				action.perform();
			}
		}
	}

	/**
	 * Toggle for chart slot num. Unlinking removes the last three characters of that chart
	 * window's title before undoing the link; linking opens a new chart for the id set by the
	 * popup.
	 */
	public class ActionLinkIWGT extends ActionTemplate {
		String linkedInstrumentId = null;
		int num;

		public ActionLinkIWGT(String name, Application application, int num) {
			super(name, application);
			this.num = num;
		}

		public void setId(String id) {
			this.linkedInstrumentId = id;
		}

		public void actionPerformed(ActionEvent e) {
			if (PortafoglioWindow.this.linkedIWGT[num] != null) {
				PortafoglioWindow.this.linkedIWGT[num].setTitle(PortafoglioWindow.this.linkedIWGT[num].getTitle().substring(0,
						PortafoglioWindow.this.linkedIWGT[num].getTitle().length() - 3));
				PortafoglioWindow.this.linkedIWGT[num].undoLinkWindow();
				PortafoglioWindow.this.linkedIWGT[num] = null;
				checkLinkedWindows();
			} else {
				int max = application.getUserManager().getMaxNumberOfBook();
				CheckDetachInternalWindowAction action = new CheckDetachInternalWindowAction("Graphic Tool", application,
						IWChartWindow.class, new Class[] { Application.class, String.class }, IWChartWindow.class, max,
						application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",
								new Object[] { new Integer(max), "Graphic Tools" }),
						PortafoglioWindow.this);
				Object[] params = { application, linkedInstrumentId };
				action.setConstructorParameters(params);
				action.perform();
			}
		}
	}

	/**
	 * Selects the combo item with this action's name; the combo listener reloads when the index
	 * changes.
	 */
	public class OpenAction extends AbstractAction {
		public OpenAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			combo.setSelectedItem(this.getValue(NAME));
		}
	}

	/**
	 * Opens the Portafoglio configuration window and switches it to tab index 2 when it opens.
	 */
	public class AddPfFilterCondAction extends AbstractAction {

		public AddPfFilterCondAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			DetachSingleInternalWindowAction action = new DetachSingleInternalWindowAction("config", application,
					ConfigurationWindow.class, new Class[] { Application.class, String.class, String.class, String.class });
			action.setConstructorParameters(
					new Object[] { application, "Portafoglio", "Portafoglio", "confPortafoglio" });
			action.setPoint(new Point(0, 0));
			ConfigurationWindow confWindow = (ConfigurationWindow) action.perform();
			if (confWindow != null) {
				confWindow.setSelectedTab(2);
			}
		}

	}

	/**
	 * Lists one item per current condition each time the menu opens and clears them when it
	 * closes, so new or renamed filters appear without rebuilding the popup.
	 */
	public class OpenMenu extends JMenu {
		public OpenMenu(final String name) {
			super(name);
			this.addMenuListener(new MenuListener() {
				public void menuCanceled(MenuEvent e) {
				}

				public void menuDeselected(MenuEvent e) {
					removeAll();
				}

				public void menuSelected(MenuEvent e) {
					for (int i = 0; i < pfFilterConditions.length; i++) {
						String accountDesc = pfFilterConditions[i].getTabDescription();
						JMenuItem mi = new JMenuItem(accountDesc);
						mi.setBackground(confBgColor);
						mi.setForeground(confFgColor);
						mi.setFont(PortafoglioWindow.this.font);
						OpenAction openAction = new OpenAction(accountDesc);
						mi.setAction(openAction);
						add(mi);
					}
				}
			});
		}
	}

	/**
	 * One-column model for the freeze table that mirrors the main table row by row. It registers
	 * with tableDataSource on construction, so it must be built after that model exists, and it
	 * forwards the model's change events to its own listeners.
	 */
	public class FreezeDataSource implements TableModel, TableModelListener {
		public FreezeDataSource() {
			tableDataSource.addTableModelListener(this);
		}

		/**
		 * The row count is the main table's view count, so both tables always show the same number
		 * of rows.
		 */
		public int getRowCount() {
			return table.getRowCount();
		}

		public int getColumnCount() {
			return 1;
		}

		public String getColumnName(int columnIndex) {
			return application.getResourceString("DC_name");
		}

		public Class getColumnClass(int columnIndex) {
			return (String.class);
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		/**
		 * Converts the view row through the main table and returns that row's field 12, or a blank
		 * when there is no data or no row.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			int row = table.convertViewRowToModel(rowIndex);
			TableDataI data = tableDataSource.getDataSource();
			if (data == null)
				return " ";
			DataI rowData = data.getRowData(row);
			if (rowData == null)
				return " ";
			return rowData.getFieldValue(12);
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		}

		/**
		 * listenerList is not declared in this class, so it resolves to the enclosing window's
		 * inherited listener list.
		 */
		public void addTableModelListener(TableModelListener l) {
			listenerList.add(TableModelListener.class, l);
		}

		public void removeTableModelListener(TableModelListener l) {
			listenerList.remove(TableModelListener.class, l);
		}

		/**
		 * Walks the list from the end. Entries come as (class, listener) pairs, so a
		 * TableModelListener class entry is followed by its listener at i + 1.
		 */
		public void fireTableChanged(TableModelEvent e) {
			Object[] listeners = listenerList.getListenerList();
			for (int i = listeners.length - 1; i >= 0; i -= 1) {
				e.getType();
				if (listeners[i] == TableModelListener.class) {
					((TableModelListener) listeners[i + 1]).tableChanged(e);
				}
			}
		}

		/**
		 * Forwarding the main model's events makes the freeze table repaint and resize along with
		 * it.
		 */
		public void tableChanged(TableModelEvent e) {
			fireTableChanged(e);
		}
	}

	/**
	 * Colours rows by position sign: the short and long backgrounds from the table graphic for
	 * negative and positive quantity. It falls back to odd/even striping when the quantity is zero
	 * or null, or when the matching colour is unset.
	 */
	public class MyCustomTableCellRender extends CustomTableCellRenderer {
		public MyCustomTableCellRender(TableFormat tf, int alignment, int selection, Application appl) {
			super(tf, alignment, selection, appl);
		}

		protected Color getRowBackground(int row, JTable table) {
			// Striping uses the view row, taken before the row is converted to a model row for the
			// data lookup.
			boolean isOddRow = (row % 2) == 1;
			TableDataI data = tableDataSource.getDataSource();
			row = (tableDataSource.convertViewRowToModel(row));
			if (data == null)
				return table.getBackground();
			DataI d = data.getRowData(row);
			Number qta = (Number) d.getFieldValue(3);
			Color s = tableGraphics.getShortBG();
			Color l = tableGraphics.getLongBG();
			if (qta != null) {
				if (qta.intValue() < 0 && s != null)
					return s;
				else if (qta.intValue() > 0 && l != null)
					return l;
				else {
					if (isOddRow)
						return ((OddEvenTable) table).getOddBgRowColor();
					else
						return table.getBackground();

				}
			} else if (isOddRow)
				return ((OddEvenTable) table).getOddBgRowColor();
			else
				return table.getBackground();

		}
	}

	/**
	 * First printed header line: the availability label followed by the selected tab.
	 */
	public class FirstStringPrinter implements StringPrinterI {

		public String getValue() {
			return application.getResourceString("AVAILABILITY_LABEL") + " "
					+ (String) combo.getSelectedItem();
		}
	}

	/**
	 * Second printed header line: the intraday and theoretical P&L totals as currently shown in
	 * the footer.
	 */
	public class SecondStringPrinter implements StringPrinterI {

		public String getValue() {
			return application.getResourceString("DC_intradayPlEUR") + ": " + plIntraTotalLabel.getText() + "    "
					+ application.getResourceString("DC_localPl") + ": " + plTheoTotalLabel.getText();
		}
	}

	/**
	 * Gives the print action the main table and, only while frozen, the freeze table.
	 */
	class TablePrinter implements TablePrinterI {
		public JTable getValue() {
			return PortafoglioWindow.this.table;
		}

		public JTable getFreezeValue() {
			if (!freezeColumn)
				return null;
			return freezeTable;
		}
	}

	/**
	 * Stores the bond choice, saves the user setup, recomputes the totals and pushes the choice to
	 * every other portfolio window. setSelected on a radio item does not fire action events, so
	 * the other windows neither save nor propagate again.
	 */
	public class BondRadioListener extends ActionTemplate {
		public BondRadioListener(Application appl) {
			super("BondRadioListener", appl);
		}

		public void actionPerformed(ActionEvent e) {
			int choose = NO_BOND;
			if (menuRadioItemNoBond.isSelected()) {
				choose = NO_BOND;
			} else {
				choose = BOND;
			}
			application.getUserSetup().setBondChoice(choose);
			application.writeUserSetup();
			calculateTotalPl();
			java.util.Vector<JInternalFrame> vector = application.getWindowsManager().getAllWindows();
			for (int i = 0; i < vector.size(); i++) {
				Object frame = vector.elementAt(i);
				if ((frame instanceof PortafoglioWindow) && (frame != PortafoglioWindow.this)) {
					((PortafoglioWindow) frame).setBondChoose(choose);
				}
			}

		}
	}

	/**
	 * Same flow for the P&L mode: item 2 means BID_ASK_AVG, item 3 BID_OR_ASK, and otherwise
	 * LAST_PRICE.
	 */
	public class PAndLRadioListener extends ActionTemplate {
		public PAndLRadioListener(Application appl) {
			super("PAndLRadioListener", appl);
		}

		public void actionPerformed(ActionEvent e) {
			int choose = LAST_PRICE;
			if (menuRadioItem2.isSelected()) {
				choose = BID_ASK_AVG;
			} else if (menuRadioItem3.isSelected()) {
				choose = BID_OR_ASK;
			} else {
				choose = LAST_PRICE;
			}
			application.getUserSetup().setPAndLChoice(choose);
			application.writeUserSetup();
			calculateTotalPl();

			java.util.Vector<JInternalFrame> vector = application.getWindowsManager().getAllWindows();
			for (int i = 0; i < vector.size(); i++) {
				Object frame = vector.elementAt(i);
				if (frame instanceof PortafoglioWindow && frame != PortafoglioWindow.this) {
					((PortafoglioWindow) frame).setPAndLChoose(choose);
				}
			}

		}
	}

	/**
	 * Applied from another window: selects the matching item and recomputes the totals without
	 * saving the setup.
	 */
	public void setBondChoose(int choose) {
		if (choose == NO_BOND)
			menuRadioItemNoBond.setSelected(true);
		else {
			menuRadioItemBond.setSelected(true);
		}
		calculateTotalPl();
	}

	/**
	 * Counterpart of setBondChoose for the P&L mode; values other than BID_ASK_AVG and BID_OR_ASK
	 * select last price.
	 */
	public void setPAndLChoose(int choose) {
		if (choose == BID_ASK_AVG) {
			menuRadioItem2.setSelected(true);
		} else if (choose == BID_OR_ASK) {
			menuRadioItem3.setSelected(true);
		} else {
			menuRadioItem1.setSelected(true);
		}
		calculateTotalPl();
	}

	public class ResizingListener implements ComponentListener {

		public void componentHidden(ComponentEvent arg0) {

		}

		public void componentMoved(ComponentEvent arg0) {

		}

		/**
		 * While a freeze pane exists, its horizontal bar is forced on whenever the table pane
		 * shows one and off otherwise, so both panes lose the same height to a horizontal bar. The
		 * shared vertical bar gets its look reapplied.
		 */
		public void componentResized(ComponentEvent arg0) {
			if (freezeScrollPane != null) {
				if (tableScrollPane != null && tableScrollPane.getHorizontalScrollBar().isVisible()) {
					if (lateralScrollBar != null)
						lateralScrollBar.setUI(
								(ScrollBarUI) GradientScrollBarUI.createUI(lateralScrollBar, confBgColor));
					freezeScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
				} else {
					freezeScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				}
			}
		}

		public void componentShown(ComponentEvent arg0) {

		}
	}

	/**
	 * Reapplies the application's background, desk, tab and foreground colours to the panels,
	 * footer gradients, captions, header, viewports and tab labels, then revalidates. The footer
	 * panels are cast to GradientPanel, the type createFooter creates them with.
	 */
	public void reloadLayout() {
		super.reloadLayout();
		bgColor = application.getBackgroundColor();
		deskColor = application.getDeskBackgroundColor();
		deselTabColor = application.getDeselTabColor();
		fgColor = application.getForegroundColor();
		externalPanel.setBackground(deskColor);
		mainPanel.setBackground(bgColor);
		((GraphicUtil.GradientPanel) footerPanel).setColor1(GraphicUtil.getLightColor(bgColor, 90));
		((GraphicUtil.GradientPanel) footerPanel).setColor2(bgColor);
		((GraphicUtil.GradientPanel) intraPlPanel).setColor1(GraphicUtil.getLightColor(bgColor, 90));
		((GraphicUtil.GradientPanel) intraPlPanel).setColor2(bgColor);
		((GraphicUtil.GradientPanel) plTheoPanel).setColor1(GraphicUtil.getLightColor(bgColor, 90));
		((GraphicUtil.GradientPanel) plTheoPanel).setColor2(bgColor);
		((GraphicUtil.GradientPanel) ctvCaricoPanel).setColor1(GraphicUtil.getLightColor(bgColor, 90));
		((GraphicUtil.GradientPanel) ctvCaricoPanel).setColor2(bgColor);
		((GraphicUtil.GradientPanel) ctvMarketPanel).setColor1(GraphicUtil.getLightColor(bgColor, 90));
		((GraphicUtil.GradientPanel) ctvMarketPanel).setColor2(bgColor);
		plLabel.setForeground(fgColor);
		intraLabel.setForeground(fgColor);
		ctvLabel.setForeground(fgColor);
		ctvMLabel.setForeground(fgColor);
		configurationPanel.setBackground(bgColor);
		pfLabel.setBackground(bgColor);
		table.getTableHeader()
				.setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
		table.getTableHeader().setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 0, 0, Color.white), BorderFactory.createMatteBorder(2, 0, 0, 0,
						deskColor)));
		tableScrollPane.getViewport().setBackground(bgColor);
		if (upToolbar != null) {
			Component[] comps = upToolbar.getComponents();
			for (int i = 0; i < comps.length; i++) {
				comps[i].setBackground(deskColor);
				if (comps[i] instanceof GradientTabLabel) {
					((GradientTabLabel) comps[i]).setBorderColor(GraphicUtil.getLightColor(bgColor, 50));
					if (((GradientTabLabel) comps[i]).isSelected())
						((GradientTabLabel) comps[i]).setForeground(fgColor);
					else
						((GradientTabLabel) comps[i]).setForeground(deselTabColor);
				}
			}
			upToolbar.setBackground(deskColor);
		}
		if (lowToolbar != null) {
			Component[] comps = lowToolbar.getComponents();
			for (int i = 0; i < comps.length; i++) {
				comps[i].setBackground(deskColor);
				if (comps[i] instanceof GradientTabLabel) {
					((GradientTabLabel) comps[i]).setBorderColor(GraphicUtil.getLightColor(bgColor, 50));
					if (((GradientTabLabel) comps[i]).isSelected())
						((GradientTabLabel) comps[i]).setForeground(fgColor);
					else
						((GradientTabLabel) comps[i]).setForeground(deselTabColor);
				}
			}
			lowToolbar.setBackground(deskColor);
		}
		if (freezeScrollPane != null) {
			freezeScrollPane.getViewport().setBackground(bgColor);
		}
		invalidate();
		validate();
	}

	/**
	 * Defaults for a new window, in the order of getConstructorParamClasses: no application or tab
	 * yet, toolbar status 1 (TOOLBAR_UP) and no fixed size.
	 */
	public static Object[] getDefaultParameters() {
		return new Object[] { null, null, new Integer(1), null };
	}

	public static Class[] getConstructorParamClasses() {
		return new Class[] { Application.class, String.class, int.class, Dimension.class };
	}

	/**
	 * Rebuilds the constructor arguments from saved info. The first part is the tab description,
	 * with the text "null" read as null; the second is the toolbar status, which defaults to 1
	 * when absent. Example: parts ["Conto 1", "2"] give tab "Conto 1" with the bottom strip and
	 * the saved size.
	 */
	public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
		String pfAccount = null;
		int tabStatus = 1;
		Dimension dim = null;
		if (windowInfo != null) {
			dim = windowInfo.getDimension();
			String[] array = windowInfo.createArrayParameters();
			if (array != null && array[0] != null)
				pfAccount = (array[0].equals("null")) ? null : array[0];
			if (array != null && array.length >= 2 && array[1] != null)
				tabStatus = new Integer(array[1]).intValue();
		}
		return new Object[] { appl, pfAccount, new Integer(tabStatus), dim };
	}

	/**
	 * A fixed size makes fitWindow use it instead of measuring the table.
	 */
	public void setFixedDimension(Dimension dim) {
		dimension = dim;
	}

}
