package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.CopyTextAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.action.PrintAction;
import it.milevo.app.redux.application.bean.PFTableGraphic;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.config.ColumnsChooserWindow;
import it.milevo.app.redux.application.config.FontsColorsPFChooserWindow;
import it.milevo.app.redux.application.config.ReportWindow;
import it.milevo.app.redux.application.config.TabsConfiguration;
import it.milevo.app.redux.application.constant.QTConstant;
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
import it.milevo.util.IWException;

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
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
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
import javax.swing.SwingConstants;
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
 * Internal Frame propone una tabella con il portafoglio intraday.
 **/
public class PortafoglioIntradayWindow extends InternalWindow implements UpdateListener, Refreshable {
	/**
	 * CONSTANTS
	 **/
	// tabs status
	public static final int TOOLBAR_NONE = 0;
	public static final int TOOLBAR_UP = 1;
	public static final int TOOLBAR_LOW = 2;
	// number of linked graphic tools
	public static final int LINKED_IWGT = 5;
	// number of minimum visible lines
	public static final int MIN_ROWS = 3;
	// types of calculation for theorical P&L
	public static final int LAST_PRICE = 0;
	public static final int BID_ASK_AVG = 1;
	public static final int BID_OR_ASK = 2;
	/** colors */
	protected Color red;
	protected Color green;
	/** table objects */
	protected Table table;
	protected TableFormat tableFormat;
	protected Expression averagePriceExpression;
	protected Expression intradayPlEURExpression;
	protected Expression quantityExpression;
	protected Expression localPlExpression;
	protected Expression exchangeRateExpression;
	/** data objects */
	protected DataFormat dataFormat;
	/** data listeners */
	protected UpdateListener pricesListener;
	protected UpdateListener forexListener;
	/** data transcribers */
	protected DataTranscriber stockToPortafoglioTR;
	protected DataTranscriber pricesToPortafoglioTR;
	/** data model objects */
	protected TableDataSource tableDataSource;
	/** portafoglio account info */
	protected int pfAccountIndex = -1;
	protected String pfAccountsId[];
	protected String descriptions[];
	/** Monitor data changes */
	protected TableDataChangeHighlighter dataChangeHighlighter;
	/** swing objects */
	protected JPanel externalPanel;
	protected JPanel configurationPanel;
	protected JPanel mainPanel;
	protected JScrollPane tableScrollPane;
	protected JPanel footerPanel;
	protected JPanel upToolbar;
	protected JPanel lowToolbar;
	/** freeze column objects */
	protected JScrollPane freezeScrollPane;
	protected FreezeTable freezeTable;
	protected FreezeDataSource freezeDataModel;
	protected boolean freezeColumn = false;
	protected ListSelectionListener selectionLister;
	/** listeners */
	protected ActionListener comboActionListener;
	protected JPopupMenu popup;
	protected PopupListener popupListener;
	/** actions */
	protected ActionTemplate openOrderEntry;
	protected CheckDetachInternalWindowAction openVerticalMatrix;
	protected CheckDetachInternalWindowAction iwChartAction;
	protected CheckDetachInternalWindowAction tickByTickAction;
	protected ActionTemplate hideAction;
	protected ActionTemplate changeToolbar;
	protected ActionTemplate freezeAction;
	protected ActionTemplate refreshAction;
	protected ActionTemplate takeAndStopAction;
	/** portfolio info objects */
	protected RoundComboBox combo;
	protected JLabel pfLabel;
	/** table colors objects */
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
	/** window layout objects */
	protected Color bgColor;
	protected Color deskColor;
	protected Color deselTabColor;
	protected Color confBgColor;
	protected Color fgColor;
	protected Color confFgColor;
	protected Color compFgColor;
	protected Font font;
	protected Font bold;
	/** configuration boolean flags */
	protected boolean hideFilterON = false;
	/** tab selection listener */
	protected MouseAdapter tabSelectionListener;
	/** tab status variable */
	protected int toolbarStatus = TOOLBAR_UP;
	/** toolbar objects */
	protected JPanel toolbar;
	protected JComponent selectedTab;
	protected Hashtable<String, GradientTabLabel> tabs = new Hashtable<String, GradientTabLabel>();
	/** window for changing settings of tab */
	protected TabsConfiguration h = null;
	/** action labels */
	protected String hideFilterStr;
	protected String showFilterStr;
	protected String freezeColStr;
	protected String undoFreezeStr;
	protected String SETTING_COMAND;
	protected String linkStr;
	protected String undoLinkStr;
	protected String liveOrdersStr;
	/** action linked window objects */
	protected ActionLinkOrderEntry linkOrderEntry;
	protected ActionLinkTickByTick linkTickByTick;
	protected ActionLinkLiveOrder linkExternalLiveOrder;
	protected ActionLinkIWGT[] linkExternaIWGT;
	/** linked windows objects */
	protected InternalWindowDropTarget linkedOrderEntry;
	protected InternalWindowDropTarget linkedTBT;
	protected InternalWindowDropTarget linkedOrder;
	protected InternalWindowDropTarget[] linkedIWGT;
	protected Color linkColor = Color.decode("0x009900");
	/** TakeProfit/StopLoss objects */
	protected TakeProfitAndStopLossWindow tfSlWindow;
	/** footer objects */
	protected JLabel plLabel;
	protected JLabel intraLabel;
	protected RoundTextField plTheoTotalLabel;
	protected RoundTextField plIntraTotalLabel;
	/** detach action */
	protected DetachInternalWindowAction detachOrderEntry;
	protected DetachSingleInternalWindowAction confAction;
	protected DetachSingleInternalWindowAction columnAction;
	protected DetachSingleInternalWindowAction openReportAction;
	/** window size objects */
	public static final Dimension maxDimension = new Dimension(800, 500);
	private static final int TEXT_FIELD_WIDTH = 100;
	protected Dimension dimension;
	protected int oldFontSize;
	/** menu button items */
	protected JRadioButtonMenuItem menuRadioItem1;
	protected JRadioButtonMenuItem menuRadioItem2;
	protected JRadioButtonMenuItem menuRadioItem3;
	/** Scrollbar variable to synchronize scollbar of both panels */
	protected JScrollBar lateralScrollBar;

	/**
	 * Class constructor specifying the application, the description of the
	 * portfolio to show, the tab status and an optional fixed dimension.
	 **/
	public PortafoglioIntradayWindow(Application appl, String tabDescAccount, int tabStatus, Dimension dimension) {
		// The third argument doubles as the help or format key "PortafoglioIntraday"; the four
		// flags are passed unchanged to InternalWindow.
		super(appl, "PortafoglioIntraday", tabDescAccount, "PortafoglioIntraday", true, true, true, true);

		// set colors values
		this.bgColor = application.getBackgroundColor();
		this.deskColor = application.getDeskBackgroundColor();
		this.deselTabColor = application.getDeselTabColor();
		this.confBgColor = application.getConfBackgroundColor();
		this.fgColor = application.getForegroundColor();
		this.confFgColor = application.getConfForegroundColor();
		this.compFgColor = application.getComponentsForegroundColor();
		// set fonts
		this.font = application.getDefaultFont();
		this.bold = new Font(font.getName(), Font.BOLD, font.getSize());
		this.red = Color.decode(application.getGraphicString("red_color"));
		this.green = Color.decode(application.getGraphicString("green_color"));
		// get portafoglio account info
		pfAccountsId = application.getPortafoglioManager().getPortfolioCods();
		descriptions = application.getPortafoglioManager().getPortfolioDesc();
		this.dimension = dimension;
		// number of opened window objects
		int b = application.getUserManager().getMaxNumberOfBook();
		detachOrderEntry = new CheckDetachInternalWindowAction("book", application, OrderEntryWindow.class, null,
				OrderEntry.class, b, application.getResourceStringParameter("BOOK_NUMBER_WARNING", new Integer(b)));
		// initialize condition of account
		initAllPfCondition();
		// set portafoglio account index
		if (tabDescAccount != null) {
			// The saved tab description is looked up in descriptions. If nothing matches, the
			// index is left unchanged.
			int j = 0;
			for (j = 0; j < descriptions.length && !descriptions[j].equals(tabDescAccount); j++)
				;
			// if found desription set index
			if (j < descriptions.length)
				this.pfAccountIndex = j;
		} else {
			// With a null default account the loop stops at once with j = 0. A non-empty account
			// list then selects index 0.
			String trAccount = application.getUserSetup().getDefaultAccount();
			int j = 0;
			for (j = 0; trAccount != null && j < pfAccountsId.length && !pfAccountsId[j].equals(trAccount); j++)
				;
			// if found id set index
			if (j < pfAccountsId.length)
				this.pfAccountIndex = j;
		}
		// set tab status
		this.toolbarStatus = tabStatus;
		// get all table elements
		tableFormat = application.getTableFormat("PortafoglioIntraday");
		// initExpressions must follow getTableFormat, because it reads columns of tableFormat. It
		// fails if one of the five named columns is missing.
		initExpressions();
		dataFormat = application.getDataFormat("Portafoglio");
		DataFormat stockDataFormat = application.getDataFormat("Stock");
		DataFormat priceDataFormat = application.getDataFormat("StockPrice");
		stockToPortafoglioTR = new DataTranscriber(stockDataFormat, dataFormat);
		pricesToPortafoglioTR = new DataTranscriber(priceDataFormat, dataFormat);
		// initialization must run before createMainPanel, because it builds the combo,
		// refreshAction, popupListener and the table colors that the panels and the table use. It
		// also reads freezeColumn from tableFormat.
		initialization();
		// create main window panel
		externalPanel = GraphicUtil.createPanelWithInsets(new Insets(2, 0, 0, 0));
		externalPanel.setLayout(new BorderLayout(0, 0));
		externalPanel.setBackground(deskColor);
		// create main table panel
		externalPanel.add("Center", createMainPanel(false));
		// TOOLBAR_NONE adds no toolbar. toolbar then stays null, and fitWindow falls back to 19
		// px.
		if (toolbarStatus == TOOLBAR_UP) {
			toolbar = createUpToolbar();
			externalPanel.add("North", toolbar);
		} else if (toolbarStatus == TOOLBAR_LOW) {
			toolbar = createLowToolbar();
			externalPanel.add("South", toolbar);
		}
		// add content to contentPane
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add("Center", externalPanel);
		// create popup menu for all window
		createPopupMenu();
		// add mouse listener to deactivate selection in the table
		addMouseListener(new MouseAdapter() {
			// Releasing the mouse outside the table's bounds clears the table selection.
			public void mouseReleased(MouseEvent e) {
				Point p = e.getPoint();
				if (!table.contains(p)) {
					table.clearSelection();
				}
			}
		});
		// set title with portafoglio company name
		setTitle(application.getResourceString("portafoglioIntradayLabel") + " - " + combo.getSelectedItem());
		// add resizing component listener to set the horizontal scroll bar
		// policy of the freeze pane
		this.addComponentListener(new ResizingListener());
	}

	protected void initExpressions() {
		averagePriceExpression = tableFormat.getColumnByName("intradayAvgPrcEur").getCellValueExp();
		averagePriceExpression.init(application, "Portafoglio");
		intradayPlEURExpression = tableFormat.getColumnByName("intradayPlEUR").getCellValueExp();
		intradayPlEURExpression.init(application, "Portafoglio");
		quantityExpression = tableFormat.getColumnByName("intradayQty").getCellValueExp();
		quantityExpression.init(application, "Portafoglio");
		localPlExpression = tableFormat.getColumnByName("localPl").getCellValueExp();
		localPlExpression.init(application, "Portafoglio");
		exchangeRateExpression = tableFormat.getColumnByName("exchangeRate").getCellValueExp();
		exchangeRateExpression.init(application, "Portafoglio");
	}

	/**
	 * Initialize the condition for account.
	 */
	protected void initAllPfCondition() {
		// The old combo loses the shared listener before it is replaced, so it no longer calls
		// changePortafoglio.
		if (comboActionListener != null)
			combo.removeActionListener(comboActionListener);
		// create companies combo
		combo = new RoundComboBox(descriptions, bgColor);
		// The stored index is reused only while it is still inside the description list. Otherwise
		// it is reset to the new combo's selection.
		if (pfAccountIndex != -1 && pfAccountIndex < descriptions.length)
			combo.setSelectedIndex(pfAccountIndex);
		else
			pfAccountIndex = combo.getSelectedIndex();
		combo.setFont(font);
		combo.setForeground(compFgColor);

		// The width gets 3 px of padding and the height is fixed at 17 px to fit the toolbar row.
		combo.setPreferredSize(new java.awt.Dimension(combo.getPreferredSize().width + 3, 17));

		// One listener instance is kept and moved to each new combo. It switches the portfolio
		// only when the selection really changes.
		if (comboActionListener == null) {
			comboActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// if selected new PF
					if ((pfAccountIndex == -1 || combo.getSelectedIndex() != pfAccountIndex)) {
						changePortafoglio();
					}
				}
			};
		}
		combo.addActionListener(comboActionListener);
	}

	/**
	 * Method that sets window size according to the data contained in the
	 * table.
	 * 
	 * @param x
	 *            maximum horizontal position
	 * @param y
	 *            maximum vertical position
	 */
	public void fitWindow(int x, int y) {
		// if is not maximum change window dimension
		if (!isMaximum()) {
			// At least MIN_ROWS rows are budgeted, so an empty or short portfolio still opens with
			// room for three rows. A header height of 0 (the header is not laid out yet) is
			// replaced by 17.
			int rowCount = table.getRowCount() > MIN_ROWS ? table.getRowCount() : MIN_ROWS;
			int rowHeight = rowCount * table.getRowHeight()
					+ (table.getTableHeader().getHeight() == 0 ? 17 : table.getTableHeader().getHeight());
			// Without a fixed dimension, the height is 31 plus the rows, toolbar and footer,
			// capped at maxDimension.height. Example: 5 rows of 14 px plus a 20 px header is 90,
			// and 31 + 90 + 22 + 29 = 172.
			int h;
			// calculate height
			if (dimension != null)
				h = dimension.height;
			else
				h = Math.min(31
						+ rowHeight
						+ (toolbar != null ? toolbar.getPreferredSize().height : 19)
						+ (footerPanel != null ? footerPanel.getPreferredSize().height : 29),
						(dimension == null ? maxDimension.height : dimension.height));
			int w = 0;
			// calculate width
			if (dimension == null) {
				for (int i = 0; i < table.getColumnCount(); i++) {
					int w0 = table.getColumnModel().getColumn(i).getPreferredWidth();
					w += w0;
				}
				// Half a pixel per column is added for grid lines. Example: 7 columns add 3.
				w += table.getColumnModel().getColumnCount() / 2;
				// The width is scaled by font size / 10 only when auto-resize is not OFF.
				// createTable sets OFF, so this applies only if the mode differs. Example: font 12
				// turns 600 into 720.
				if (table != null && table.getAutoResizeMode() != JTable.AUTO_RESIZE_OFF) {
					double factor = contentFont.getSize() / 10.0;
					Double w2 = w * factor;
					w = w2.intValue();
				}
			} else {
				w = dimension.width;
			}
			// if height exceed maximun height, add scroll bar space to width
			if (h >= maxDimension.height && dimension == null) {
				// Once the height reaches the 500 px cap, a vertical scroll bar will show, so 16
				// px are added to the width for it.
				w += 16;
			}
			// if width exceed desktop pane width, add height and reset width
			if (application.getExternalFrame().getWidth() - 12 < w) {
				// The width is clamped to the outer frame width minus 12. The extra 15 px of
				// height make room for the horizontal scroll bar that will then appear.
				w = application.getExternalFrame().getWidth() - 12;
				h += 15;
			}
			// The height is then cut so that the window, starting at y, does not run past the
			// bottom of the desktop pane.
			Dimension d = new Dimension(w, h);
			// if dimension exceedes the height of desktop pane reset it
			if (application.getDesktopPane() != null && y + d.height > application.getDesktopPane().getSize().height) {
				// set dimepsion with maximum height
				d.height = -y + application.getDesktopPane().getHeight();
			}
			// reset this dimension
			setPreferredSize(d);
			setSize(d);
		}
	}

	/**
	 * Method to initialize window elements.
	 */
	protected void initialization() {
		// get labels for all action in popup menu
		hideFilterStr = application.getResourceString("HIDE_FILTER_LABEL");
		showFilterStr = application.getResourceString("SHOW_FILTER_LABEL");
		freezeColStr = application.getResourceString("FREEZE_COLUMN_LABEL");
		undoFreezeStr = application.getResourceString("UNFREEZE_COLUMN_LABEL");
		SETTING_COMAND = application.getResourceString("SETTINGS_LABEL");
		linkStr = application.getResourceString("LINK_LABEL");
		undoLinkStr = application.getResourceString("UNLINK_LABEL");
		// this string is preceded from a space to
		// improve graphic representation
		liveOrdersStr = " " + application.getResourceString("LIVE_ORDERS_LABEL");
		// There are LINKED_IWGT chart slots and link actions, indexed 0 to 4; their labels number
		// them from 1.
		linkedIWGT = new InternalWindowDropTarget[LINKED_IWGT];
		linkExternaIWGT = new ActionLinkIWGT[LINKED_IWGT];
		// create comboBox with companies description
		combo = new RoundComboBox(descriptions, bgColor);
		if (pfAccountIndex != -1)
			combo.setSelectedIndex(pfAccountIndex);
		else
			pfAccountIndex = combo.getSelectedIndex();
		combo.setFont(font);
		combo.setForeground(compFgColor);
		combo.setPreferredSize(new java.awt.Dimension(combo.getPreferredSize().width + 3, 17));
		comboActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if ((pfAccountIndex == -1 || combo.getSelectedIndex() != pfAccountIndex)) {
					changePortafoglio();
				}
			}
		};
		combo.addActionListener(comboActionListener);
		// The freeze state comes from the saved table format. It decides the popup label and
		// whether createMainPanel adds the freeze pane.
		freezeColumn = tableFormat.getFreezeColumn();
		refreshAction = new RefreshAction(application.getResourceString("REFRESH_LABEL"));
		takeAndStopAction = new TakeAndStopAction("TakeProfit & StopLoss");
		// create popup, which updates its actions before being shown
		popup = new JPopupMenu() {
			// The link and open actions are refreshed on every show, so their names and ids always
			// match the current selection and the windows that are still linked.
			public void show(java.awt.Component invoker, int x, int y) {
				// check if exists some linked window
				checkLinkedWindows();
				// get table
				JTable t = table;
				// get selected row
				int row = t.getSelectedRow();
				// if now row is selected in the range of the table
				// try to get selected row using freeze table
				if (row < 0 && freezeColumn && freezeTable != null) {
					// When nothing is selected in the main table and the freeze pane is on, the
					// selection is taken from the freeze table. Both tables share the main table's
					// view row order.
					t = freezeTable;
					row = t.getSelectedRow();
				}
				// enable all actions if one column is selected
				boolean enable = t.getSelectedColumn() >= 0;
				// The row actions are enabled only for exactly one selected cell.
				if (enable) {
					int[] cols = t.getSelectedColumns();
					int[] rows = t.getSelectedRows();
					enable = (cols.length == 1 && rows.length == 1);
				}
				String id = null;
				// get row selected from table data source
				if (row >= 0) {
					row = table.convertViewRowToModel(row);
				}
				// find id of instrument that depend from row
				// selected or from first row (if no row is selected)
				if (tableDataSource.getDataSource() == null) {
					// Without any data source, id "0" is passed on to the link and open actions.
					id = "0";
				} else {
					if (row >= 0) {
						id = (String) tableDataSource.getDataSource().getRowDataField(row, 2);
					} else {
						// With no row selected, the instrument of the first model row is used.
						id = (String) tableDataSource.getDataSource().getRowDataField(0, 2);
					}
				}
				// check if TickByTick window is not linked with some row
				if (!isLinkedwindowOn(linkedTBT)) {
					// remove pointer to window
					linkedTBT = null;
					// set link action
					linkTickByTick.setName(linkStr + " " + "TickByTick");
					// set id
					linkTickByTick.setId(id);
				} else {
					// set unlink action
					linkTickByTick.setName(undoLinkStr + " " + "TickByTick");
					// set null id to unlink window
					linkTickByTick.setId(null);
				}
				// check if Order Entry is not linked to portafoglio
				if (!isLinkedwindowOn(linkedOrderEntry)) {
					// remove pointer to window
					linkedOrderEntry = null;
					// set link action
					linkOrderEntry.setName(linkStr + " " + application.getResourceString("BOOK_LABEL"));
					// set id
					if (id != null)
						linkOrderEntry.setId(id);
				} else {
					// set unlink action
					linkOrderEntry.setName(undoLinkStr + " " + application.getResourceString("BOOK_LABEL"));
					// set null id to unlink window
					linkOrderEntry.setId(null);
				}
				// check if Live orders is not linked to portafoglio
				if (!isLinkedwindowOn(linkedOrder)) {
					// remove pointer to window
					linkedOrder = null;
					// set link action
					linkExternalLiveOrder.setName(linkStr + liveOrdersStr);
					// set id
					if (id != null)
						linkExternalLiveOrder.setId(id);
				} else {
					// set unlink action
					linkExternalLiveOrder.setName(undoLinkStr + liveOrdersStr);
					// set null id to unlink window
					linkExternalLiveOrder.setId(null);
				}
				// chek all links to all grahical tools
				for (int i = 0; i < LINKED_IWGT; i++) {
					// A slot whose window is closed is cleared here, which frees it for
					// addLinkedWindow. A slot that is still linked gets a null id and an unlink
					// label with its 1-based number.
					if (!isLinkedwindowOn(linkedIWGT[i])) {
						// remove pointer to window
						linkedIWGT[i] = null;
						linkExternaIWGT[i].setName(linkStr + " " + application.getResourceString("GT_LABEL"));
						linkExternaIWGT[i].setId(id);
					} else {
						// set unlink action
						linkExternaIWGT[i].setName(undoLinkStr + " " + application.getResourceString("GT_LABEL") + " "
								+ "(" + (i + 1) + ")");
						linkExternaIWGT[i].setId(null);
					}
				}
				// enabling menu items
				openOrderEntry.setEnabled(enable);
				openVerticalMatrix.setEnabled(enable);
				takeAndStopAction.setEnabled(enable);
				// set id to detach action
				Object[] params = new Object[] { application, id };
				// TickByTick and the chart take (application, id). The vertical matrix takes the
				// two extra false flags set below.
				iwChartAction.setConstructorParameters(params);
				tickByTickAction.setConstructorParameters(params);
				// vertical matrix takes two more flags
				params = new Object[] { application, id, false, false };
				openVerticalMatrix.setConstructorParameters(params);
				iwChartAction.setEnabled(enable);
				tickByTickAction.setEnabled(enable);
				openVerticalMatrix.setEnabled(enable);
				if (application.DEBUG) {
					if (hideFilterON) {
						hideAction.setName(hideFilterStr);
					} else {
						hideAction.setName(showFilterStr);
					}
				}
				if (freezeColumn) {
					freezeAction.setName(undoFreezeStr);
				} else {
					freezeAction.setName(freezeColStr);
				}
				// define top left point that present main widget of
				// popup window (correct for dimension of popup)
				Dimension dim = popup.getPreferredSize();
				// The popup is positioned in desktop coordinates. The window location, the table
				// header, the filter panel when shown, and the current scroll offsets are all
				// added in.
				Point loc = PortafoglioIntradayWindow.this.getLocation();
				int other = table.getTableHeader().getSize().height
						+ (hideFilterON ? configurationPanel.getSize().height : 0);
				// get current vertical scroll bar value
				int scrollVert = tableScrollPane.getVerticalScrollBar().getValue();
				// get current horizontal scroll bar value
				int scrollHor = tableScrollPane.getHorizontalScrollBar().getValue();
				// calculate bottom point
				int cy = y - scrollVert + dim.height + loc.y + other;
				// Example: y 400, scroll 100, popup height 300, window y 50, header 20 gives cy =
				// 670. On a 600 px desktop the popup moves up by 70, to y = 330.
				int cx = x - scrollHor + dim.width + loc.x;
				// get total dimension
				Dimension tot = application.getDesktopPaneDimension();
				boolean flagy = tot.height >= cy;
				boolean flagx = tot.width >= cx;
				// correct point where the popup will be showed
				if (!flagy)
					y = y - (cy - tot.height);
				// When the popup would run past the right edge, it opens to the left of the click
				// instead.
				if (!flagx)
					x = x - dim.width;
				// show popup
				super.show(invoker, x, y);
			}
		};
		popupListener = new PopupListener(this.popup);
		// take current graphic attributes for tables of portafoglio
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
		oldFontSize = contentFont.getSize();
		// ////////////////////
		// listener instance
		// ////////////////////
		pricesListener = new UpdateListener() {
			public boolean update(TableDataI dataUpdate) {
				return true;
			}

			public void insertRow(DataI dataUpdate) {
			}

			public boolean isValidListener() {
				return PortafoglioIntradayWindow.this.isValidListener();
			}

			// A price update is copied onto a blank 68-field portfolio record and applied by
			// instrument id (field 2). The result is 0 when a row changed and -1 otherwise.
			public int update(DataI dataUpdate, int keyIndex) {
				boolean update = false;
				if (dataUpdate != null) {
					// create an empty data object
					ArrayData portData = new ArrayData(9, new Object[68]);
					// clear field 32 of the stock data before transcribing it
					if (dataUpdate.getFieldValue(32) != null)
						dataUpdate.setFieldValue(32, null);
					// transcribe data in order to set PF
					stockToPortafoglioTR.trascribeData(dataUpdate, portData);
					// the instrument's traded countervalue is not the position's (field 45)
					portData.setFieldValue(45, null);
					// check if the account index is beyond the known account ids
					if (pfAccountIndex >= pfAccountsId.length) {
						// perform multiple key update
						update = tableDataSource.multipleKeyUpdate(portData, 2);
					} else {
						// perform a single key update
						update = tableDataSource.update(portData, 2) >= 0;
					}
					// The totals are recalculated only when a row actually changed.
					if (update) {
						// change P&L value
						calculateTotalPl();
					}
				}
				return (update ? 0 : -1);
			}
		};
		forexListener = new UpdateListener() {
			public boolean update(TableDataI dataUpdate) {
				return true;
			}

			public void insertRow(DataI dataUpdate) {
			}

			public boolean isValidListener() {
				return PortafoglioIntradayWindow.this.isValidListener();
			}

			// The forex quote's fields 12 and 9 go into portfolio fields 43 and 42. Every row
			// whose forex id (field 41) matches is updated, and the result is always -1.
			public int update(DataI dataUpdate, int keyIndex) {
				if (dataUpdate != null) {
					// create an empty data object
					ArrayData portData = new ArrayData(9, new Object[68]);
					// set forex data
					portData.setFieldValue(43, dataUpdate.getFieldValue(12));
					portData.setFieldValue(42, dataUpdate.getFieldValue(9));
					// set instrument id
					portData.setFieldValue(41, dataUpdate.getFieldValue(0));
					// update table data
					tableDataSource.multipleKeyUpdate(portData, 41);
					// change P&L value
					calculateTotalPl();
				}
				return -1;
			}
		};
		// Only a left click on a tab other than the selected one switches the account.
		tabSelectionListener = new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					JComponent b = (JComponent) e.getSource();
					if (b != null && b != selectedTab) {
						((GradientTabLabel) b).setSelected(true);
						b.setForeground(fgColor);
						if (selectedTab != null) {
							((GradientTabLabel) selectedTab).setSelected(false);
							selectedTab.setForeground(deselTabColor);
						}
						// selectedTab is set before the combo changes. The combo's listener then
						// calls changePortafoglio, which finds the tab already selected and does
						// not swap it again.
						selectedTab = b;
						// set new account
						combo.setSelectedItem(b.getName());
						// create rounded border
						createRelativeBorder(toolbar);
					}
				}
			}
		};
	}

	/**
	 * This must run after initialization, because it adds takeAndStopAction, refreshAction and the
	 * link actions to the popup that initialization created.
	 */
	protected void createPopupMenu() {
		String openStr = application.getResourceString("OPEN_LABEL");
		// add open menu
		JMenu open = new OpenMenu(openStr + " PF ...");
		open.setBackground(confBgColor);
		open.setForeground(confFgColor);
		open.setFont(font);
		popup.add(open);
		// create sub menu for open window
		JMenu openWindowMenu = new JMenu(openStr + "...");
		openWindowMenu.setBackground(confBgColor);
		openWindowMenu.setForeground(confFgColor);
		openWindowMenu.setFont(font);
		JMenuItem menuItem;
		// create menu item for orderEntry
		openOrderEntry = new ActionOpenOrderEntry(openStr + " " + application.getResourceString("BOOK_LABEL"));
		menuItem = new JMenuItem(openOrderEntry);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		openWindowMenu.add(menuItem);
		// The same book limit is used for the vertical matrix, TickByTick and chart windows, each
		// with its own warning text.
		int max = application.getUserManager().getMaxNumberOfBook();
		// create menu item for verticalMatrix
		openVerticalMatrix = new CheckDetachInternalWindowAction(openStr + " VerticalMatrix", application,
				VerticalMatrixWindow.class, null, OrderEntry.class, max,
				application.getResourceStringParameter("BOOK_NUMBER_WARNING", new Integer(max)));
		openVerticalMatrix.setHideHeader(true);
		menuItem = new JMenuItem(openVerticalMatrix);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		openWindowMenu.add(menuItem);
		// create menu item for TickByTickWindow
		tickByTickAction = new CheckDetachInternalWindowAction(openStr + " TickByTick", application,
				TickByTickWindow.class, new Class[] { Application.class, String.class }, TickByTickWindow.class, max,
				application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[] { new Integer(max),
						"TickByTick" }));
		menuItem = new JMenuItem(tickByTickAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		openWindowMenu.add(menuItem);
		// create menu item for IWChartWindow
		iwChartAction = new CheckDetachInternalWindowAction(openStr + " Graphic Tool", application,
				IWChartWindow.class, new Class[] { Application.class, String.class }, IWChartWindow.class, max,
				application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[] { new Integer(max),
						"Graphic Tools" }));
		menuItem = new JMenuItem(iwChartAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		openWindowMenu.add(menuItem);
		// add submenu to popup
		popup.add(openWindowMenu);
		// ////////////////
		// link menu
		// ////////////////
		// create sub menu for link window
		JMenu linkMenu = new JMenu(linkStr + "...");
		linkMenu.setBackground(confBgColor);
		linkMenu.setForeground(confFgColor);
		linkMenu.setFont(font);
		// create menu item for orderEntry
		linkOrderEntry = new ActionLinkOrderEntry(linkStr + " " + application.getResourceString("BOOK_LABEL"),
				application);
		menuItem = new JMenuItem(linkOrderEntry);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		linkMenu.add(menuItem);
		// create menu item for live orders
		linkExternalLiveOrder = new ActionLinkLiveOrder(linkStr + liveOrdersStr, application);
		menuItem = new JMenuItem(linkExternalLiveOrder);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		linkMenu.add(menuItem);
		// create menu item for TickByTickWindow
		linkTickByTick = new ActionLinkTickByTick(linkStr + " TickByTick", application);
		menuItem = new JMenuItem(linkTickByTick);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		linkMenu.add(menuItem);
		// create submenu for IWGT
		JMenu linkedIWGTsubmenu = new JMenu(linkStr + " " + application.getResourceString("GT_LABEL"));
		linkedIWGTsubmenu.setBackground(confBgColor);
		linkedIWGTsubmenu.setForeground(confFgColor);
		linkedIWGTsubmenu.setFont(font);
		linkMenu.add(linkedIWGTsubmenu);
		// create LINKED_IWGT menu item for graphic tools
		for (int i = 0; i < LINKED_IWGT; i++) {
			// One menu item per chart slot. Index i must match the slot in linkedIWGT that
			// ActionLinkIWGT works on.
			linkExternaIWGT[i] = new ActionLinkIWGT(linkStr + " " + application.getResourceString("GT_LABEL") + " "
					+ "(" + (i + 1) + ")", application, i);
			menuItem = new JMenuItem(linkExternaIWGT[i]);
			menuItem.setBackground(confBgColor);
			menuItem.setForeground(confFgColor);
			menuItem.setFont(font);
			linkedIWGTsubmenu.add(menuItem);
		}
		// add sub menu to popup
		popup.add(linkMenu);
		// ////////////////////////
		// take and stop loss
		// ////////////////////////
		menuItem = new JMenuItem(takeAndStopAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);
		// ////////////////////////
		// theorical p&l calcola
		// radio menu button
		// ////////////////////////
		ButtonGroup group = new ButtonGroup();
		// create button menu item
		JMenu m = new JMenu(application.getResourceString("PL_TEORICAL_OPTIONS"));
		m.setBackground(confBgColor);
		m.setForeground(confFgColor);
		m.setFont(font);
		// add items
		menuRadioItem1 = new JRadioButtonMenuItem(application.getResourceString("PL_LAST_PRICE"));
		group.add(menuRadioItem1);
		m.add(menuRadioItem1);
		menuRadioItem1.setBackground(confBgColor);
		menuRadioItem1.setForeground(confFgColor);
		menuRadioItem2 = new JRadioButtonMenuItem(application.getResourceString("PL_BID_ASK_AVG"));
		group.add(menuRadioItem2);
		m.add(menuRadioItem2);
		menuRadioItem2.setBackground(confBgColor);
		menuRadioItem2.setForeground(confFgColor);
		menuRadioItem3 = new JRadioButtonMenuItem(application.getResourceString("PL_BID_OR_ASK"));
		group.add(menuRadioItem3);
		m.add(menuRadioItem3);
		menuRadioItem3.setBackground(confBgColor);
		menuRadioItem3.setForeground(confFgColor);
		// One listener serves all three radio items and works out the choice from whichever is
		// selected.
		ActionTemplate pAndLRadioListener = new PAndLRadioListener(application);
		menuRadioItem1.addActionListener(pAndLRadioListener);
		menuRadioItem2.addActionListener(pAndLRadioListener);
		menuRadioItem3.addActionListener(pAndLRadioListener);
		// set selected menu
		int pAndLChoice = application.getUserSetup().getPAndLChoice();
		// The saved choice picks the radio item. Any value other than BID_ASK_AVG or BID_OR_ASK
		// selects the last-price item.
		if (pAndLChoice == BID_ASK_AVG) {
			menuRadioItem2.setSelected(true);
		} else if (pAndLChoice == BID_OR_ASK) {
			menuRadioItem3.setSelected(true);
		} else {
			menuRadioItem1.setSelected(true);
		}
		// add button menu to popup
		popup.add(m);
		// add separator
		popup.add(new MySeparator(confBgColor));
		// add refresh action
		menuItem = new JMenuItem(refreshAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);
		// add separator
		popup.add(new MySeparator(confBgColor));
		// ///////////////////////
		// create setting menu
		// ///////////////////////
		// create sub menu for setting
		String settingsStr = application.getResourceString("SETTINGS_LABEL");
		JMenu settingsMenu = new JMenu(settingsStr + "...");
		settingsMenu.setBackground(confBgColor);
		settingsMenu.setForeground(confFgColor);
		settingsMenu.setFont(font);
		// table graphic menu item
		confAction = new DetachSingleInternalWindowAction(application.getResourceString("FONT_AND_COLOR_LABEL"),
				application, FontsColorsPFChooserWindow.class, null, "Portafoglio");
		confAction.setConstructorParameters(new Object[] { application, tableGraphics, "Portafoglio", "Portafoglio" });
		confAction.setPoint(new Point(0, 0));
		JMenuItem configuraItem = new JMenuItem(confAction);
		configuraItem.setBackground(confBgColor);
		configuraItem.setForeground(confFgColor);
		configuraItem.setFont(font);
		settingsMenu.add(configuraItem);
		// table configuration menu item
		columnAction = new DetachSingleInternalWindowAction(application.getResourceString("COLUMNS_LABEL"),
				application, ColumnsChooserWindow.class, null, "Portafoglio");
		columnAction.setConstructorParameters(new Object[] { application, "PortafoglioIntraday", "PortafoglioIntraday",
				tableFormat, dataFormat, null });
		columnAction.setPoint(new Point(0, 0));
		JMenuItem columnChooserItem = new JMenuItem(columnAction);
		columnChooserItem.setBackground(confBgColor);
		columnChooserItem.setForeground(confFgColor);
		columnChooserItem.setFont(font);
		settingsMenu.add(columnChooserItem);
		// change tab menu item
		changeToolbar = new ChangeToolbar(application.getResourceString("TAB_LABEL"));
		menuItem = new JMenuItem(changeToolbar);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		settingsMenu.add(menuItem);
		popup.add(settingsMenu);
		// check if debugger is on
		if (application.DEBUG) {
			// add menu option to hide view
			if (hideFilterON) {
				hideAction = new HideFilterAction(hideFilterStr);
			} else {
				hideAction = new HideFilterAction(showFilterStr);
			}
			menuItem = new JMenuItem(hideAction);
			KeyStroke keyStroke = hideAction.getKeyStroke();
			if (keyStroke != null) {
				menuItem.setAccelerator(keyStroke);
			}
			menuItem.setBackground(confBgColor);
			menuItem.setForeground(confFgColor);
			menuItem.setFont(font);
			popup.add(menuItem);
		}
		// check if the report feature is enabled
		String enableReport = System.getProperty("redux.enableReport");
		// The Report item appears only when the system property redux.enableReport equals "true",
		// in any case.
		boolean enableReportFlag = enableReport != null && enableReport.equalsIgnoreCase("true");
		if (enableReportFlag) {
			// create report action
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
		// add menu option for freezing column
		if (freezeColumn) {
			freezeAction = new FreezeAction(undoFreezeStr);
		} else {
			freezeAction = new FreezeAction(freezeColStr);
		}
		menuItem = new JMenuItem(freezeAction);
		KeyStroke keyStroke = freezeAction.getKeyStroke();
		if (keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);
		// add separator
		popup.add(new MySeparator(confBgColor));
		// add copy selected cell action
		ActionTemplate a = new CopyTextAction(popup, application);
		menuItem = new JMenuItem(a);
		keyStroke = a.getKeyStroke();
		if (keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);
		// add print action
		String[] headers = new String[tableFormat.getColumnCount()];
		// Print headers are resource strings keyed "DC_" plus the column name, one for each column
		// of the table format.
		for (int i = 0; i < headers.length; i++) {
			headers[i] = application.getResourceString("DC_" + tableFormat.getColumn(i).getColumnName());
		}
		menuItem = new JMenuItem(new PrintAction(application, this, application.getResourceString("printLabel"),
				new TablePrinter(), application.getResourceString("portafoglioLabel"), new FirstStringPrinter(),
				new SecondStringPrinter(), true, headers, -1));
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);
		// add closing action
		popup.add(new MySeparator(confBgColor));
		// create close action
		CloseAction closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
		// add action on menu items linked with accellerator keys
		menuItem = new JMenuItem(closeAction);
		keyStroke = closeAction.getKeyStroke();
		if (keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);
		// ///////////////////
		// end popup menu
		// ///////////////////
	}

	/**
	 * Method that creates the main panel with configuration panel, footer,
	 * table and, if enabled, the freeze pane.
	 **/
	protected JPanel createMainPanel(boolean reloadTf) {
		// /////////////////
		// main panel
		// /////////////////
		mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 1, 0, 1));
		// Side insets of 1 px on each side. The children are added below in the order
		// configuration panel, footer, table, freeze pane.
		mainPanel.setLayout(new BorderLayout(0, 0));
		// /////////////////////////
		// create three principal
		// component of whole panel
		// /////////////////////////
		createConfigurationPanel();
		// The filter panel is always built but added only while hideFilterON is true.
		// hideFilterPanel adds or removes it later.
		if (hideFilterON) {
			mainPanel.add("North", configurationPanel);
		}
		mainPanel.add("South", createFooter());
		// createTable must run before createFreezePane, which needs table and tableDataSource.
		mainPanel.add("Center", createTable(reloadTf));
		// add freeze column panel
		if (freezeColumn) {
			mainPanel.add("West", createFreezePane());
			setFreezePaneFontColor();
			// add lateral scroll bar to top and freeze scroll pane
			lateralScrollBar = new JScrollBar(JScrollBar.VERTICAL);
			lateralScrollBar.setUI((ScrollBarUI) GradientScrollBarUI.createUI(lateralScrollBar, confBgColor));
			// One scroll bar instance is shared by both panes, so their vertical positions stay in
			// step.
			freezeScrollPane.setVerticalScrollBar(lateralScrollBar);
			tableScrollPane.setVerticalScrollBar(lateralScrollBar);
			// set new horizontal scrollbar out of actual view
			JScrollBar scrollBar = freezeScrollPane.createHorizontalScrollBar();
			scrollBar.setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollBar, confBgColor));
			freezeScrollPane.setHorizontalScrollBar(scrollBar);
			// The freeze pane gets its own disabled horizontal bar. When ResizingListener switches
			// it to ALWAYS, both panes lose the same height at the bottom and the rows stay
			// aligned.
			freezeScrollPane.getHorizontalScrollBar().setEnabled(false);
		}
		mainPanel.setBackground(bgColor);
		return mainPanel;
	} // end createMainPanel

	/**
	 * Method for footer panel creation which contains informations about
	 * theorical P/L per PF and intraday P/L
	 */
	protected JPanel createFooter() {
		// create labels
		plLabel = new JLabel(application.getResourceString("DC_pl") + " EUR: ");
		plLabel.setFont(bold);
		plLabel.setForeground(fgColor);
		intraLabel = new JLabel(application.getResourceString("DC_intradayPl") + " EUR: ");
		intraLabel.setFont(bold);
		intraLabel.setForeground(fgColor);
		// create text fields
		plTheoTotalLabel = new RoundTextField("0", QTConstant.TRASPARENCY);
		plTheoTotalLabel.setEditable(false);
		plTheoTotalLabel.setForeground(green);
		plTheoTotalLabel.setFont(bold);
		plIntraTotalLabel = new RoundTextField("0", QTConstant.TRASPARENCY);
		plIntraTotalLabel.setEditable(false);
		plIntraTotalLabel.setForeground(green);
		plIntraTotalLabel.setFont(bold);
		// set preferred size to textfield
		plTheoTotalLabel.setPreferredSize(new java.awt.Dimension(TEXT_FIELD_WIDTH
				+ application.getFontSize().intValue() * 3, 17));
		// The field width grows with the font: 100 + 3 * font size, e.g. 136 px at size 12.
		plIntraTotalLabel.setPreferredSize(new java.awt.Dimension(TEXT_FIELD_WIDTH
				+ application.getFontSize().intValue() * 3, 17));
		plTheoTotalLabel.setBackground(QTConstant.TRASPARENCY);
		plIntraTotalLabel.setBackground(QTConstant.TRASPARENCY);
		plTheoTotalLabel.setHorizontalAlignment(JTextField.RIGHT);
		plIntraTotalLabel.setHorizontalAlignment(JTextField.RIGHT);
		plTheoTotalLabel.setFocusable(false);
		plIntraTotalLabel.setFocusable(false);
		plTheoTotalLabel.setBackground(application.getConfBackgroundColor());
		plIntraTotalLabel.setBackground(application.getConfBackgroundColor());
		footerPanel = GraphicUtil.createGradientPanel(GraphicUtil.getLightColor(bgColor, 90), bgColor, 0);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		footerPanel.setLayout(gbl);
		// /////////////////////
		// add widget to panel
		// /////////////////////
		// add intraday label
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 1, 2, 3);
		GraphicUtil.gblAdd(footerPanel, intraLabel, gbc, 0, 0, 1, 1);
		// add intraday textfield
		gbc.insets = new Insets(2, 3, 2, 3);
		GraphicUtil.gblAdd(footerPanel, plIntraTotalLabel, gbc, 1, 0, 1, 1);
		// add PL label
		gbc.insets = new Insets(2, 10, 2, 3);
		GraphicUtil.gblAdd(footerPanel, plLabel, gbc, 2, 0, 1, 1);
		// add PL textfield
		gbc.insets = new Insets(2, 3, 2, 3);
		GraphicUtil.gblAdd(footerPanel, plTheoTotalLabel, gbc, 3, 0, 1, 1);
		// add filler label to push all elements on the left
		gbc.weightx = 1;
		// The filler takes all spare width, which pushes the labels and fields to the left.
		gbc.anchor = GridBagConstraints.CENTER;
		GraphicUtil.gblAdd(footerPanel, new JLabel(), gbc, 4, 0, 1, 1);
		footerPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.WHITE));
		// The footer is 29 px high, the same fallback that fitWindow uses when the footer is
		// missing.
		footerPanel.setPreferredSize(new Dimension(footerPanel.getWidth(), 29));
		return footerPanel;
	} // end createFooter

	/**
	 * Method for configurationPanel creation which contains the portfolio
	 * combo and the refresh button.
	 */
	protected JPanel createConfigurationPanel() {
		// The panel is built once and reused when the table is rebuilt or the filter panel is
		// toggled. It keeps the combo it was built with.
		if (configurationPanel == null) {
			configurationPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
			configurationPanel.setBackground(bgColor);
			// create portfolio label
			pfLabel = new JLabel(application.getResourceString("portafoglioLabel") + ": ");
			pfLabel.setFont(font);
			pfLabel.setBackground(bgColor);
			pfLabel.setForeground(fgColor);
			JButton searchButton = GraphicUtil.createGradientTextButton(font,
					application.getResourceString("REFRESH_LABEL"), bgColor);
			// The button width grows by one pixel per font point, e.g. 85 px at size 12.
			searchButton.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
			// set this action performend
			searchButton.setAction(refreshAction);
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			configurationPanel.setLayout(gbl);
			// //////////////////////////
			// add objects to panel
			// //////////////////////////
			gbc.insets = new Insets(3, 3, 2, 3);
			// add pf account label
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0;
			gbc.anchor = GridBagConstraints.WEST;
			GraphicUtil.gblAdd(configurationPanel, pfLabel, gbc, 0, 0, 1, 1);
			// add combo to choose pf account
			GraphicUtil.gblAdd(configurationPanel, combo, gbc, 1, 0, 1, 1);
			// add refresh button to the right
			gbc.insets = new Insets(3, 3, 2, 15);
			gbc.weightx = 1;
			gbc.anchor = GridBagConstraints.EAST;
			GraphicUtil.gblAdd(configurationPanel, searchButton, gbc, 2, 0, 1, 1);
		}
		return configurationPanel;
	} // end createConfigurationPanel

	/**
	 * This method refresh existing PF.
	 **/
	public void refreshActionPerformed() {
		// Listeners are removed first, because the reload from the database runs on a separate
		// thread and replaces the data.
		if (tableDataSource != null)
			removeTableDataListners();
		Runnable runnable = new Runnable() {
			public void run() {
				refresh(true);
			}
		};
		new Thread(runnable).start();
	} // end refreshActionPerformed

	/**
	 * This method creaate table of this window.
	 * 
	 * @return Table component of scroll pane
	 **/
	protected synchronized JScrollPane createTable(boolean reloadTF) {
		// A rebuild happens only on a format reload or on the first call. Later calls return the
		// existing scroll pane.
		if (reloadTF || tableScrollPane == null) {
			if (tableFormat == null) {
				// get table objects
				tableFormat = application.getTableFormat("PortafoglioIntraday");
				initExpressions();
			}
			// When the table is not reloaded, the old subscriptions are cancelled on a separate
			// thread. On a reload only the listeners are removed, because the same data is put
			// back below.
			if (tableDataSource != null) {
				tableDataSource.removeTableModelListener(table);
				if (!reloadTF) {
					// unsubscribe in a separate thread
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

			// save previous data model
			TableDataI data = tableDataSource == null ? null : tableDataSource.getDataSource();
			// The old data must be taken before tableDataSource is replaced. The reload path
			// restores it with setData.
			if (tableDataSource != null) {
				((TableModelSorter) tableDataSource).removeMouseListenerToHeaderInTable(table);
				// remove also freeze pane data listener
				if (freezeDataModel != null) {
					tableDataSource.removeTableModelListener(freezeDataModel);
					((TableModelSorter) tableDataSource).removeMouseListenerToOtherHeaderInTable(freezeTable);
					table.getSelectionModel().removeListSelectionListener(selectionLister);
				}
			}
			// create new data model
			tableDataSource = new TableModelSorter(tableFormat, application.getDataFormat("Portafoglio"), application,
					12);
			// recreate expression with new data source
			ColumnFormat cf = null;
			// column p&l EUR
			cf = tableFormat.getColumnByName("intradayPlEUR");
			// The two P&L expressions are re-initialised against the portfolio data format for the
			// new model.
			cf.getCellValueExp().init(application, dataFormat.getId());
			// column local p&l EUR
			cf = tableFormat.getColumnByName("localPl");
			cf.getCellValueExp().init(application, dataFormat.getId());

			// add freezing listener to portafoglio position data
			if (freezeDataModel != null) {
				// The freeze model follows the new data model, so sorting and data changes reach
				// the frozen column too.
				tableDataSource.addTableModelListener(freezeDataModel);
				((TableModelSorter) tableDataSource).addMouseListenerToOtherHeaderInTable(freezeTable);
			}

			// create table itself
			table = new DragSourceTable(tableDataSource, tableFormat, true, CustomTableCellRenderer.ALLOW_SELECTION,
					true);
			// Auto-resize stays OFF, so column widths come from the format and the horizontal bar
			// appears when they overflow.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			// set reference table to freeze table
			if (freezeTable != null)
				freezeTable.setReferenceTable(table);
			// set drag source type for this table
			((DragSourceTable) table).setDragParameters(9, 2);
			// add sorting mouse listener to table header
			((TableModelSorter) tableDataSource).addMouseListenerToHeaderInTable(table);
			// create listener for colored row when data changes number
			dataChangeHighlighter = new TableDataChangeHighlighter(this, table, tableFormat.getMonitoredColums());
			dataChangeHighlighter.setEnabled(application.getHighlighterStatus());
			dataChangeHighlighter.setMonocromatic(application.getHighlighterMonocromatic());
			dataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application
					.getUserSetup().getBiColor1()), new Color(application.getUserSetup().getBiColor2()));
			// add color from tabe's graphic schema
			table.setBackground(tableBGColor);
			table.setOddBgRowColor(tableOddBGColor);
			table.setForeground(tableFGColor);
			table.setOddFgRowColor(tableOddFGColor);
			table.setFont(contentFont);
			// Row height is font size + 3, e.g. 14 px for an 11 pt font. The freeze table uses the
			// same rule so its rows line up.
			table.setRowHeight(contentFont.getSize() + 3);
			// set header
			table.getTableHeader().setDefaultRenderer(
					new HeaderGradientTableCellRender(SwingConstants.CENTER, bgColor, headerMiddleBGColor));
			// set header border
			table.getTableHeader().setBorder(
					BorderFactory.createCompoundBorder(
							BorderFactory.createMatteBorder(0, 0, 0, 0, Color.white),
							BorderFactory.createMatteBorder(2, 0, 0, 0, deskColor)));
			table.setGridColor(headerBGColor);
			table.getTableHeader().setBackground(headerBGColor);
			table.getTableHeader().setForeground(headerFGColor);
			table.getTableHeader().setFont(headerFont);
			// add renderer tu the table
			MyCustomTableCellRender render1 = new MyCustomTableCellRender(tableFormat, SwingConstants.RIGHT,
					CustomTableCellRenderer.ALLOW_SELECTION, application);
			MyCustomTableCellRender render2 = new MyCustomTableCellRender(tableFormat, SwingConstants.LEFT,
					CustomTableCellRenderer.ALLOW_SELECTION, application);
			MyCustomTableCellRender render3 = new MyCustomTableCellRender(tableFormat, SwingConstants.CENTER,
					CustomTableCellRenderer.ALLOW_SELECTION, application);
			table.setRenders(render1, render2, render3);
			// add listener to table
			table.addMouseListener(popupListener);
			// DeselectionListener for the right of the table
			table.getSelectionModel().addListSelectionListener(selectionLister);
			// selection listener
			table.addMouseListener(new MouseAdapter() {
				// Only a double left click opens the order window. Symbol and name pass 0 as the
				// fourth constructor argument, quantity passes 1. Rows with a null instrument id
				// are ignored.
				public void mousePressed(MouseEvent e) {
					if (SwingUtilities.isLeftMouseButton(e)) {
						Point p = e.getPoint();
						int col = table.columnAtPoint(p);
						int row = table.rowAtPoint(p);
						// check table data source
						TableDataI dataSource = tableDataSource.getDataSource();
						if (dataSource != null && row >= 0) {
							// get column name from column format
							int modelColumn = table.convertColumnIndexToModel(col);
							// convert row to model row
							int modelRow = table.convertViewRowToModel(row);
							// A click outside any column leaves the name empty, so neither branch
							// runs.
							String columnName = "";
							if (modelColumn > -1)
								columnName = tableFormat.getColumn(modelColumn).getColumnName();
							// if double click on instrument symbol info
							if (columnName.equals("symbol") || columnName.equals("name")) {
								// check if double click
								if (e.getClickCount() == 2) {
									// get data from instrument id column
									String instrumentId = (String) dataSource.getRowData(modelRow).getFieldValue(2);
									Number quantity = (Number) dataSource.getRowData(modelRow).getFieldValue(49);
									String accountId = (String) dataSource.getRowData(modelRow).getFieldValue(1);
									if (instrumentId != null) {
										// double click open buy/sell window
										Object[] params = new Object[] { application, instrumentId,
												new Integer(5), 0, false,
												accountId, quantity, null, null, null };
										detachOrderEntry.setConstructorParameters(params);
										detachOrderEntry.perform();
									}
								}
							} else if (columnName.equals("quantity")) {
								// check if double click
								if (e.getClickCount() == 2) {
									// get data from instrument id column
									String instrumentId = (String) dataSource.getRowData(modelRow).getFieldValue(2);
									Number quantity = (Number) dataSource.getRowData(modelRow).getFieldValue(49);
									String accountId = (String) dataSource.getRowData(modelRow).getFieldValue(1);
									// This matches the symbol/name branch except for the fourth
									// constructor argument, which is 1 here.
									if (instrumentId != null) {
										// double click open buy/sell window
										Object[] params = new Object[] { application, instrumentId,
												new Integer(5), 1, false,
												accountId, quantity, null, null, null };
										detachOrderEntry.setConstructorParameters(params);
										detachOrderEntry.perform();
									}
								}
							}
						}
					}
				}

				// A single click sends the row's instrument id to every linked window that is
				// still visible or iconified. Links to closed windows are dropped.
				public void mouseReleased(MouseEvent e) {
					if (SwingUtilities.isLeftMouseButton(e)) {
						// get column and row from table
						Point p = e.getPoint();
						int col = table.columnAtPoint(p);
						int row = table.rowAtPoint(p);
						// check table data source
						TableDataI dataSource = tableDataSource.getDataSource();
						if (dataSource != null && row >= 0) {
							// get column name from column format
							int modelColumn = table.convertColumnIndexToModel(col);
							// convert row to model row
							int modelRow = table.convertViewRowToModel(row);
							if (modelRow >= 0 && tableDataSource.getDataSource() != null) {
								String id = (String) tableDataSource.getDataSource().getRowDataField(modelRow, 2);
								if (e.getClickCount() == 1) {
									// add value to TickByTick linked windowFactory
									// if exists
									if (isLinkedwindowOn(linkedTBT)) {
										linkedTBT.addItem(id);
										linkedTBT.moveToFront();
									} else {
										linkedTBT = null;
									}
									// add value to OrderEntry linked windowFactory
									// if its window exists
									if (isLinkedwindowOn(linkedOrderEntry)) {
										linkedOrderEntry.addItem(id);
										linkedOrderEntry.moveToFront();
									} else {
										linkedOrderEntry = null;
									}
									// add value to Order linked windowFactory
									// if its window exists
									if (isLinkedwindowOn(linkedOrder)) {
										linkedOrder.addItem(id);
										linkedOrder.moveToFront();
									} else {
										linkedOrder = null;
									}
									// add value to IWChartWindow linked
									// windowFactory if its window exists
									for (int i = 0; i < LINKED_IWGT; i++) {
										if (isLinkedwindowOn(linkedIWGT[i])) {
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
			// set the cursor if we are over restricted columns
			table.addMouseMotionListener(new MouseMotionAdapter() {
				// The hand cursor marks exactly the columns that react to a double click.
				public void mouseMoved(MouseEvent e) {
					TableDataSource tds = (TableDataSource) table.getModel();
					if (tds.getDataSource() != null) {
						Point p = e.getPoint();
						int col = table.columnAtPoint(p);
						int visibleColumn = table.convertColumnIndexToModel(col);
						String columnName = "";
						if (visibleColumn > -1)
							columnName = tableFormat.getColumn(visibleColumn).getColumnName();
						// check if the column is symbol, name or quantity
						if (columnName.equals("symbol") || columnName.equals("name") || columnName.equals("quantity")) {
							// set the hand cursor
							setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						} else {
							setCursor(Cursor.getDefaultCursor());
						}
					}
				}
			});
			// The model must know its table before refresh and the renderers convert rows.
			tableDataSource.setTable(table);
			tableScrollPane = new JScrollPane(table);
			tableScrollPane.setBackground(confBgColor);
			tableScrollPane.getHorizontalScrollBar().setUI(
					(ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(), confBgColor));
			tableScrollPane.getVerticalScrollBar().setUI(
					(ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), confBgColor));
			tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
			tableScrollPane.getViewport().setBackground(bgColor);
			// add listener to all table
			tableScrollPane.addMouseListener(popupListener);
			// On first build the data loads on a separate thread, and the preferred view size is
			// set only after loading: 40 px less than the table's real width, with a height of
			// 150.
			if (!reloadTF) {
				Runnable runnable = new Runnable() {
					public void run() {
						refresh(false);
						if (!isMaximum())
							table.setPreferredScrollableViewportSize(new java.awt.Dimension(table
									.getRealPreferredSize().width - 40, 150));
					}
				};
				new Thread(runnable).start();
			} else {
				// On a reload the saved data goes back into the new model, and the listeners are
				// added back directly.
				tableDataSource.setData(data);
				addTableDataListners();
				dataChangeHighlighter.start();
				table.setPreferredScrollableViewportSize(new java.awt.Dimension(
						table.getRealPreferredSize().width - 40, 150));
				pack();
			}
		}
		return tableScrollPane;
	} // end createTable

	/**
	 * This method creaate freeze pane for left column of the table.
	 * 
	 * @return Table component of scroll pane
	 **/
	public JScrollPane createFreezePane() {
		// set freeze data model
		freezeDataModel = new FreezeDataSource();
		// create freeze table
		freezeTable = new FreezeTable(freezeDataModel, table, 9, 2);
		((TableModelSorter) tableDataSource).addMouseListenerToOtherHeaderInTable(freezeTable);
		// set first column preferred size
		freezeTable.getColumnModel().getColumn(0).setPreferredWidth(120);
		// set border for spearate it from principal table
		freezeTable.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, Color.WHITE));
		// The freeze table copies the main table's colors and font, so the two parts look like one
		// table.
		freezeTable.setBackground(tableBGColor);
		freezeTable.setOddBgRowColor(tableOddBGColor);
		freezeTable.setForeground(tableFGColor);
		freezeTable.setOddFgRowColor(tableOddFGColor);
		freezeTable.setFont(contentFont);
		freezeTable.setRowHeight(contentFont.getSize() + 3);
		freezeTable.getTableHeader().setDefaultRenderer(
				new HeaderGradientTableCellRender(SwingConstants.CENTER, bgColor, headerMiddleBGColor));
		freezeTable.getTableHeader().setBackground(headerBGColor);
		freezeTable.getTableHeader().setForeground(headerFGColor);
		freezeTable.getTableHeader().setFont(headerFont);
		freezeTable.setGridColor(headerBGColor);
		// set resize for header
		freezeTable.getTableHeader().setResizingAllowed(true);
		// set reordering for header
		freezeTable.getTableHeader().setReorderingAllowed(false);
		// Reordering is off because the model has exactly one column.
		freezeTable.getTableHeader().setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.WHITE));
		// add listener to freeze table
		freezeTable.addMouseListener(popupListener);
		// selection listener
		freezeTable.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					Point p = e.getPoint();
					int row = freezeTable.rowAtPoint(p);
					// check table data source
					TableDataI dataSource = tableDataSource.getDataSource();
					// The freeze table has no sorter of its own. The row is converted through the
					// main table, whose view order the freeze model follows.
					if (row >= 0 && dataSource != null) {
						// convert row to model row
						int modelRow = table.convertViewRowToModel(row);
						// check if double click
						if (e.getClickCount() == 2) {
							// get data from instrument id column
							String instrumentId = (String) dataSource.getRowData(modelRow).getFieldValue(2);
							Number quantity = (Number) dataSource.getRowData(modelRow).getFieldValue(49);
							String accountId = (String) dataSource.getRowData(modelRow).getFieldValue(1);
							if (instrumentId != null) {
								// double click open buy/sell window
								Object[] params = new Object[] { application, instrumentId,
										new Integer(5), 0, false, accountId,
										quantity, null, null, null };
								detachOrderEntry.setConstructorParameters(params);
								detachOrderEntry.perform();
							}
						}
						// if row is in the range
						if (modelRow >= 0 && tableDataSource.getDataSource() != null) {
							String id = (String) tableDataSource.getDataSource().getRowDataField(modelRow, 2);
							// add value to TickByTick linked windowFactory
							// if exists
							if (linkedTBT != null && e.getClickCount() == 1) {
								linkedTBT.addItem(id);
								linkedTBT.moveToFront();
							}
							// add value to OrderEntry linked windowFactory
							// if its window exists
							if (linkedOrderEntry != null && e.getClickCount() == 1) {
								linkedOrderEntry.addItem(id);
								linkedOrderEntry.moveToFront();
							}
							// add value to Order linked windowFactory if its window
							// exists
							if (linkedOrder != null && e.getClickCount() == 1) {
								linkedOrder.addItem(id);
								linkedOrder.moveToFront();
							}
							// add value to IWChartWindow linked windowFactory if
							// its window exists
							for (int i = 0; i < LINKED_IWGT; i++) {
								// Unlike the other links, the chart slots are checked for
								// visibility here, and closed ones are cleared.
								if (isLinkedwindowOn(linkedIWGT[i])) {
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
		// DeselectionListener for the right of the table
		freezeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			// A selection in either table clears the other. Only one table ever holds a selection,
			// and the row actions rely on that.
			public void valueChanged(ListSelectionEvent e) {
				table.clearSelection();
			}
		});
		// DeselectionListener for the freeze table
		selectionLister = new ListSelectionListener() {
			// This listener is stored so that createTable can detach it from the old table before
			// a rebuild.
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
		// set viewport wuith equals to column size
		freezeTable.setPreferredScrollableViewportSize(new java.awt.Dimension(
				freezeTable.getPreferredSize().width, table.getPreferredSize().height));
		// The viewport is as wide as the single column, initially 120 px, and as tall as the main
		// table.
		return freezeScrollPane;
	}

	/**
	 * Create up toolbar for window. This toolbar contains tabs with all
	 * portafoglio account.
	 * 
	 * @return upToolbar
	 */
	protected JPanel createUpToolbar() {
		// create up toolbar
		upToolbar = GraphicUtil.createPanelWithInsets(new Insets(3, 1, 1, 0));
		upToolbar.setLayout(new BoxLayout(upToolbar, BoxLayout.X_AXIS));
		upToolbar.setBackground(deskColor);
		// create tab components in case of up status for tabs
		JComponent t;
		// With more than ten accounts, long tab names on the top toolbar are shortened.
		boolean trunk = descriptions.length > 10;
		for (int i = 0; i < descriptions.length; i++) {
			t = createToolbarButton(descriptions[i], true, trunk);
			upToolbar.add(t);
			upToolbar.add(new ToolbarSeparator(new java.awt.Dimension(2, 3)));
			t.addMouseListener(tabSelectionListener);
			if (t.getName().equals(combo.getSelectedItem())) {
				// add tab selected color to active account tab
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
	 * Create lowbar for window. This lowbar contains tabs with all portafoglio
	 * account.
	 * 
	 * @return lowToolbar
	 */
	protected JPanel createLowToolbar() {
		// create low toolbar
		lowToolbar = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 3, 0));
		lowToolbar.setBackground(deskColor);
		lowToolbar.setLayout(new BoxLayout(lowToolbar, BoxLayout.X_AXIS));
		JComponent t;
		// The bottom toolbar shortens names from nine accounts on. The glue at the end keeps the
		// tabs on the left.
		boolean trunk = descriptions.length > 8;
		for (int i = 0; i < descriptions.length; i++) {
			t = createToolbarButton(descriptions[i], false, trunk);
			lowToolbar.add(t);
			lowToolbar.add(new ToolbarSeparator(new java.awt.Dimension(2, 3)));
			t.addMouseListener(tabSelectionListener);
			if (t.getName().equals(combo.getSelectedItem())) {
				// add tab selected color to active account tab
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
	 * Create toolbar button for tab
	 * 
	 * @param tabName
	 *            name of tab
	 * @return component representing the tab
	 */
	protected JComponent createToolbarButton(String tabName, boolean isUp, boolean trunk) {
		String name2 = null;
		// cut name of Tab if this is too long
		if (trunk && tabName.length() > 7) {
			// Names longer than 7 characters keep their first 6 plus "...". Example: "Portfolio1"
			// shows as "Portfo...", and the tooltip holds the full name.
			name2 = tabName.substring(0, 6) + "...";
		} else {
			name2 = tabName;
		}
		// create button for tab
		GradientTabLabel b = null;
		b = new GradientTabLabel("  " + name2 + "  ", isUp, GraphicUtil.getLightColor(bgColor, 50), Color.white);
		b.setFont(font);
		b.setOpaque(true);
		b.setBackground(deskColor);
		if (!name2.equals(tabName))
			b.setToolTipText(tabName);
		// The component name and the tabs key stay the full description, because the combo
		// selection and changePortafoglio match on it.
		b.setName(tabName);
		tabs.put(tabName, b);
		return b;
	}

	public void refreshMe() {
		reloadGraphics();
		refresh(false);
	}

	/**
	 * Method that reloads the data of the selected portfolio.
	 * 
	 * @param fromDB
	 *            if we need to take data from DB
	 */
	protected void refresh(boolean fromDB) {
		// The combo selection becomes the current account. The account id is read by that index
		// from pfAccountsId, which must therefore be in the same order as descriptions.
		int index = combo.getSelectedIndex();
		// The highlighter is stopped during the data swap and started again at the end of this
		// method.
		dataChangeHighlighter.stop();
		pfAccountIndex = index;
		String pfd = pfAccountsId[index];
		ArrayData[] arrayData = null;
		// load data from DB or from cache
		if (fromDB) {
			try {
				ArrayData[] arrayData0 = null;
				// get compostition from DB
				Vector<ArrayData> v = new Vector<ArrayData>();
				arrayData0 = application.getPortafoglioManager().getPortafoglioComposition(pfd, true);
				// add only rows that are ralted with this PF
				for (int i = 0; arrayData0 != null && i < arrayData0.length; i++) {
					// Only database rows for this account (field 1) with a non-null field 49 are
					// kept. A failed load is printed and leaves no data.
					boolean valid0 = arrayData0[i].getFieldValue(1).equals(pfd);
					boolean valid1 = arrayData0[i].getFieldValue(49) != null;
					if (valid0 && valid1) {
						v.add(arrayData0[i]);
					}
				}
				// create array with valid array data
				arrayData = new ArrayData[v.size()];
				for (int j = 0; j < arrayData.length; j++) {
					arrayData[j] = v.get(j);
				}
			} catch (IWException e) {
				e.printStackTrace();
			}
		} else {
			// get cached data
			arrayData = application.getPortafoglioManager().getCachedPortafoglioIntradayData(pfd);
		}
		// create table data
		TableDataI data = null;
		// An empty or failed load leaves the model without data instead of an empty table.
		if (arrayData == null || arrayData.length == 0) {
			data = null;
		} else {
			data = new UpdatableTableData(9, arrayData);
		}
		// set new data
		tableDataSource.setData(data);
		// set new dimension
		fitWindow(getLocation().x, getLocation().y);
		// set listeners for new PF
		application.getPortafoglioManager().subscribePortfoglio(this);
		// Forex and price subscriptions run on a separate thread after the data is set. Rows in
		// EUR, in IND or with no currency get both exchange fields set to 1.
		final ArrayData[] array = arrayData;
		Runnable runnable = new Runnable() {
			public void run() {
				// add listener to instruments
				if (array != null) {
					int eurFound = 0;
					// create id array
					String instruments[] = new String[array.length];
					String forexInstrumenIds[] = new String[array.length];
					for (int i = 0; i < array.length; i++) {
						// create an empty data object to update currency value
						ArrayData portData = new ArrayData(9, new Object[68]);
						// get instrument id
						instruments[i] = (String) array[i].getFieldValue(2);
						String currency = (String) array[i].getFieldValue(13);
						portData.setFieldValue(2, instruments[i]);
						// add forex listener or set to 1 exchange rates
						if (currency == null || currency.equals("EUR") || currency.equals("IND")) {
							portData.setFieldValue(42, new Double(1));
							portData.setFieldValue(43, new Double(1));
						} else {
							// get forex instrument id
							forexInstrumenIds[i] = application.getForexAnagManager().getInstrumentIdFromSymbol(
									"EUR" + currency);
							portData.setFieldValue(41, forexInstrumenIds[i]);
						}
						// Only the exchange fields are written into each row, keyed by instrument
						// id (field 2).
						tableDataSource.update(portData, 2);
					}
					// add forex listeners
					Vector<String> forexId = new Vector<String>();
					for (int i = 0; i < forexInstrumenIds.length; i++) {
						// Each forex instrument is subscribed once, even when several rows share a
						// currency.
						if (forexInstrumenIds[i] != null && !forexId.contains(forexInstrumenIds[i])) {
							// add forex id in list
							forexId.add(forexInstrumenIds[i]);
							// subscribe instrument
							application.getForexAnagManager().subscribeForex(forexInstrumenIds[i], forexListener);
						}
					}
					// subscribe all instruments
					application.getStockInfoManager().subscribe(instruments, pricesListener);
				}
				// The totals are recalculated after the exchange rates are set, so theoretical P&L
				// uses them.
				validate();
				// change P&P of portafoglio
				calculateTotalPl();
			}
		};
		new Thread(runnable).start();
		// restart highlighter
		dataChangeHighlighter.start();
	} // end refresh

	/**
	 * This menthod will calculate p&l for all portafoglio
	 */
	protected void calculateTotalPl() {
		// create sum for intra P&L and theorical P&L
		double intradayPl = 0;
		double plPotential = 0;
		// get table data source
		TableDataI data = tableDataSource.getDataSource();
		table.getValueAt(0, 0);
		// The choice is read once per call from the user setup. LAST_PRICE and any unknown value
		// both take the last branch, which sums the local P&L expression.
		int plChoice = application.getUserSetup().getPAndLChoice();
		for (int i = 0; data != null && i < data.getRowCount(); i++) {
			// calculate intraday P&P
			DataI d = data.getRowData(i);
			Object plIntra = intradayPlEURExpression.evaluate(d);
			if (plIntra != null && plIntra instanceof Number)
				intradayPl += ((Number) plIntra).doubleValue();
			// /////////////////
			// calculate P&P
			// /////////////////
			// check if we've to use average of bid e ask
			if (plChoice == BID_ASK_AVG) {
				// With this choice both bid (field 26) and ask (field 25) must be positive, and
				// their midpoint is used. Example: bid 9.9 and ask 10.1 give 10.0. If either is
				// missing or not positive, the row falls back to its local P&L expression.
				double bid = 0;
				double ask = 0;
				double avg = 0;
				// get bid and ask price
				Object bidObject = d.getFieldValue(26);
				if (bidObject != null && bidObject instanceof Number)
					bid = ((Number) bidObject).doubleValue();
				Object askObject = d.getFieldValue(25);
				if (askObject != null && askObject instanceof Number)
					ask = ((Number) askObject).doubleValue();
				// if we have valid values of bid and ask calculate theorical P&L
				if (bid > 0 && ask > 0) {
					// get average price
					avg = (bid + ask) / 2;
					// calculate theorical price
					plPotential += calculateTheoricalPL(d, avg);
				}
				// else we have not valid value to use the last price
				else {
					// take local P&L and add it to potential P&L
					Object localPl = localPlExpression.evaluate(d);
					if (localPl != null && localPl instanceof Number)
						plPotential += ((Number) localPl).doubleValue();
				}
			}
			// check if we've to use bid in case of long position or ask in case
			// of short position
			else if (plChoice == BID_OR_ASK) {
				// Zero counts as a long position here, so a flat row is valued at the bid. A
				// missing or non-numeric quantity also reads as 0.
				long quantity = 0;
				Object quantityObject = quantityExpression.evaluate(d);
				if (quantityObject != null && quantityObject instanceof Number)
					quantity = ((Number) quantityObject).longValue();
				// if we have long position check for bid
				if (quantity >= 0) {
					Object bidObject = d.getFieldValue(26);
					if (bidObject != null && bidObject instanceof Number && ((Number) bidObject).doubleValue() > 0) {
						double bid = ((Number) bidObject).doubleValue();
						plPotential += calculateTheoricalPL(d, bid);
					} else {
						// take local P&L and add it to potential P&L
						Object localPl = localPlExpression.evaluate(d);
						if (localPl != null && localPl instanceof Number)
							plPotential += ((Number) localPl).doubleValue();
					}
				}
				// else we have short position check for ask
				else {
					Object askObject = d.getFieldValue(25);
					if (askObject != null && askObject instanceof Number && ((Number) askObject).doubleValue() > 0) {
						double ask = ((Number) askObject).doubleValue();
						plPotential += calculateTheoricalPL(d, ask);
					} else {
						// take local P&L and add it to potential P&L
						Object localPl = localPlExpression.evaluate(d);
						if (localPl != null && localPl instanceof Number)
							plPotential += ((Number) localPl).doubleValue();
					}
				}
			}
			// else we to use last trade price in any case
			else {
				// take local P&L and add it to potential P&L
				Object localPl = localPlExpression.evaluate(d);
				if (localPl != null && localPl instanceof Number)
					plPotential += ((Number) localPl).doubleValue();
			}
		}
		final double intradayPlFinal = intradayPl;
		final double plPotentialFinal = plPotential;
		// The sums are built on whatever thread delivered the update, and only the label changes
		// are posted to the Swing event thread. A total of exactly 0 is shown in green.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// set pl calculation according with value of p&l
				plTheoTotalLabel.setText(application.getDecimal2digitFormat().format(plPotentialFinal));
				// change color according with value
				if (plPotentialFinal >= 0) {
					plTheoTotalLabel.setForeground(green);
				} else {
					plTheoTotalLabel.setForeground(red);
				}
				plIntraTotalLabel.setText(application.getDecimal2digitFormat().format(intradayPlFinal));
				// change color according with value
				if (intradayPlFinal >= 0) {
					plIntraTotalLabel.setForeground(green);
				} else {
					plIntraTotalLabel.setForeground(red);
				}
			}
		});
	}

	/**
	 * This metod calculates the teorical P/L for an instrument
	 * 
	 * @param d
	 *            dataI of an instrument
	 * @param price
	 *            theorical price
	 */
	public double calculateTheoricalPL(DataI d, double price) {
		// Field 17 must hold a numeric string, because it is parsed as an Integer here. Types 15
		// and 19 take the local-price branch further down; every other type uses the EUR average
		// price expression.
		int type = new Integer((String) d.getFieldValue(17));
		double pl = 0;
		// get exchange rate from expression or from data field
		Object exchangeRate = exchangeRateExpression.evaluate(d);
		double cambio = 0.0;
		if (exchangeRate != null && exchangeRate instanceof Number) {
			cambio = ((Number) exchangeRate).doubleValue();
		} else {
			Object obj2 = d.getFieldValue(42);
			if (obj2 != null && obj2 instanceof Number) {
				cambio = ((Number) obj2).doubleValue();
			}
		}
		// A missing, non-numeric or zero exchange rate gives a theoretical P&L of 0, so a position
		// whose forex quote has not arrived yet adds nothing to the total.
		if (cambio > 0) {
			double coeff = ((Number) d.getFieldValue(14)).doubleValue();
			long quantity = ((Number) d.getFieldValue(3)).longValue();
			// In this branch the price is first converted with the rate and then compared with the
			// average price from the expression. Example: price 110, rate 1.1, average 95, coeff
			// 1, quantity 10 gives (100 - 95) * 1 * 10 = 50.
			if (type != 15 && type != 19) {
				try {
					Object obj = averagePriceExpression.evaluate(d);
					if (obj instanceof BigDecimal) {
						double averagePrice = ((BigDecimal) obj).doubleValue();
						double temp = price / cambio - averagePrice;
						pl = temp * coeff * quantity;
						return pl;
					}
					// Only a BigDecimal average price is used. Any other result, including null,
					// gives 0 for this row.
					return 0.0;
				} catch (Exception e) {
					e.printStackTrace();
					return 0.0;
				}
			}
			// types 15 and 19 use the local average price and convert the result
			double localAveragePrice = ((Number) d.getFieldValue(4)).doubleValue();
			// For types 15 and 19 the difference is taken in local price and converted at the end.
			// Example: price 110, field 4 = 100, coeff 1, quantity 10 gives 100 / 1.1 = 90.91.
			double temp = (price - localAveragePrice) * coeff * quantity;
			pl = temp / cambio;
			return pl;
		}
		return 0.0;
	}

	// ///////////////////////////
	// update listener methods
	// ///////////////////////////
	/**
	 * Multiple row update of data.
	 * 
	 * @param data
	 *            contains data for all rows
	 */
	public synchronized boolean update(TableDataI data) {
		// Each row goes through the single-row update with key 0. A result of 0 counts as failure
		// here, and so does -1.
		boolean result = true;
		for (int i = 0; i < data.getRowCount(); i++) {
			int row = update(data.getRowData(i), 0);
			result = result && (row > 0);
		}
		return result;
	}

	/**
	 * UpdateListener interface method. This method is not needed for this
	 * instance because the insertion is intrnal process of the table.
	 * 
	 * @param row
	 *            row data
	 */
	public void insertRow(DataI row) {
	}

	/**
	 * Update the row of the table in the position identified by the key index.
	 * 
	 * @param dataUpdate
	 *            contains the new values of the row
	 * @param keyIndex
	 */
	public synchronized int update(DataI dataUpdate, int keyIndex) {
		// An update without field 49 is ignored and returns 1, so it is never inserted.
		if (dataUpdate.getFieldValue(49) == null)
			// quantity null ==> not in our PF
			return 1; 
		int row = -1;
		// //////////////////////////
		// set anagrafica fields
		// //////////////////////////
		// get instrument info
		DataI anagrafica = application.getStockAnagManager().getRowAnagFromInstrumentId(
				(String) dataUpdate.getFieldValue(2));
		// copy anagrafica field into the update
		dataUpdate.setFieldValue(10, anagrafica.getFieldValue(4));
		// check relation between currency and forex
		String currency = (String) dataUpdate.getFieldValue(13);
		// EUR and IND positions need no conversion, so both exchange fields are set to 1 before
		// the update.
		if (currency != null && (currency.equals("IND") || currency.equals("EUR"))) {
			dataUpdate.setFieldValue(42, new Double(1));
			dataUpdate.setFieldValue(43, new Double(1));
		}
		// -1 means no row matched the key, so the position is new to the table.
		row = tableDataSource.update(dataUpdate, keyIndex);
		if (row == -1) {
			String pfa = (String) dataUpdate.getFieldValue(1);
			// A new row is added only when its account (field 1) is the one shown. Its instrument
			// and, unless the currency is EUR or IND, its forex pair are subscribed first.
			String pfd = pfAccountsId[pfAccountIndex];
			// check pf id
			if (pfa != null && pfa.equals(pfd)) {
				// get instrument id field
				String instrumentId = (String) dataUpdate.getFieldValue(2);
				// add listener to all instruments
				application.getStockInfoManager().subscribe(instrumentId, pricesListener);
				// subscribe corretct forex for evaluation
				if (currency != null && !currency.equals("IND") && !currency.equals("EUR")) {
					// create forex instument id
					String symbol = "EUR" + currency;
					// get forex id
					String id = application.getForexAnagManager().getInstrumentIdFromSymbol(symbol);
					dataUpdate.setFieldValue(41, id);
					// subscribe file for forex
					application.getForexAnagManager().subscribeForex(id, forexListener);
				} else {
					((ArrayData) dataUpdate).setFieldValue(43, new Double(1));
					((ArrayData) dataUpdate).setFieldValue(42, new Double(1));
				}
				// transcribe anagrafica data into the update
				application.getPortafoglioManager().getAnagToPortafoglioTR()
						.trascribeData(anagrafica, dataUpdate);
				// insert data in table
				tableDataSource.insertRow(dataUpdate);
			}
		}
		// change pl calculation
		calculateTotalPl();
		// reapint the table
		table.repaint();
		return row;
	}

	/**
	 * This method chahagnes PF of the table.
	 **/
	protected synchronized void changePortafoglio() {
		// unscribe all instruments from old window
		Runnable runnable1 = new Runnable() {
			public void run() {
				unsubscribe();
			}
		};
		// Unsubscribing and refreshing each run on a separate thread, so the combo listener
		// returns at once. The refresh waits until the unsubscribe has finished.
		final Thread unsubscribeThread = new Thread(runnable1);
		unsubscribeThread.start();
		// refresh data model with current window
		Runnable runnable2 = new Runnable() {
			public void run() {
				try {
					unsubscribeThread.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
				refresh(false);
				table.repaint();
				setTitle(application.getResourceString("portafoglioIntradayLabel") + " - "
						+ combo.getSelectedItem());
			}
		};
		new Thread(runnable2).start();
		// swap tabs
		GradientTabLabel b = tabs.get((String) combo.getSelectedItem());
		// Selecting from the combo or the menu moves the tab highlight too. A tab click has
		// already done that, so nothing changes.
		if (selectedTab != b) {
			// change tab selected color
			if (b != null) {
				b.setSelected(true);
				b.setForeground(fgColor);
			}
			if (selectedTab != null) {
				((GradientTabLabel) selectedTab).setSelected(false);
				selectedTab.setForeground(deselTabColor);
			}
			// swap selected tab
			selectedTab = b;
			// create round border
			createRelativeBorder(toolbar);
		}
	}

	/**
	 * Method that create relative bottom or top border for tab
	 * 
	 * @param c
	 *            component that use this border
	 */
	protected void createRelativeBorder(JComponent c) {
		// The border marks the selected tab on the edge that faces the table. With TOOLBAR_NONE no
		// border is set.
		if (toolbarStatus == TOOLBAR_UP) {
			RelativeBottomBorder border = new RelativeBottomBorder(0, 1, 0, Color.white, selectedTab);
			c.setBorder(border);
		} else if (toolbarStatus == TOOLBAR_LOW) {
			RelativeTopBorder border = new RelativeTopBorder(0, 1, 0, Color.white, selectedTab);
			c.setBorder(border);
		}
	}

	/**
	 * Method to reload toolbar
	 */
	public void reloadToolbar() {
		// The combo is rebuilt from the current descriptions before the tabs, and the window size
		// is kept.
		initAllPfCondition();
		Dimension dim = getSize();
		if (toolbar != null)
			externalPanel.remove(toolbar);
		if (toolbarStatus == TOOLBAR_UP) {
			toolbar = createUpToolbar();
			externalPanel.add("North", toolbar);
		} else if (toolbarStatus == TOOLBAR_LOW) {
			toolbar = createLowToolbar();
			externalPanel.add("South", toolbar);
		}
		setSize(dim);
	}

	public void changeTabStatus(int status) {
		// Nothing is rebuilt if the status is unchanged. The window keeps its size when the
		// toolbar moves.
		if (status != toolbarStatus) {
			Dimension dim = getSize();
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
			setSize(dim);
		}
	}

	/**
	 * This method unsubscribes the listeners from all data anagrapihcs.
	 **/
	protected void unsubscribe() {
		// stop tracking changes
		dataChangeHighlighter.stop();
		// The highlighter and portfolio listener are detached first, so no update arrives while
		// the subscriptions are cancelled.
		application.getPortafoglioManager().removeListener(this);
		// get table data from data source
		TableDataI data = tableDataSource.getDataSource();
		// unsubscribe old instruments
		String[] insrtumentsId = null;
		// A row without a stored forex id gets it from its currency symbol, EUR plus currency, so
		// pairs subscribed from the currency are also released.
		Vector<String> curr = new Vector<String>();
		if (data != null) {
			insrtumentsId = new String[data.getRowCount()];
			// collect ids of old instruments
			for (int j = 0; data != null && j < data.getRowCount(); j++) {
				// get id
				insrtumentsId[j] = (String) data.getRowDataField(j, 2);
				// get last currency
				String currency = (String) data.getRowData(j).getFieldValue(13);
				// get forex id from table
				String forexId = (String) data.getRowDataField(j, 41);
				// if forex id is not set try to find it using currency
				if (forexId == null) {
					// check if currency is valid
					if (currency != null) {
						// try to get forex id 
						if (!currency.equals("EUR") && !currency.equals("IND")) {
							// get forex instrument id
							forexId = application.getForexAnagManager().getInstrumentIdFromSymbol("EUR" + currency);
						}
					}
				}
				// add forex instrument id to list
				if (forexId != null)
					curr.add(forexId);
			}
			// The forex call is skipped when no row needs conversion.
			String[] forexInstrumentsId = new String[curr.size()];
			for (int i = 0; i < curr.size(); i++)
				forexInstrumentsId[i] = curr.elementAt(i);
			// unsubscribe all corresponding instruments
			application.getStockInfoManager().multipleUnsubscribe(insrtumentsId, pricesListener);
			// unscribe all corresponding forex rates
			if (forexInstrumentsId.length != 0)
				application.getForexAnagManager().unsubscribeForex(forexInstrumentsId, forexListener);
		}
	} // end unsubscribe

	/**
	 * Returns the instrument ids in model order, or null when there is no data.
	 */
	protected String[] findComposition() {
		String[] instumentsId = null;
		TableDataI data = tableDataSource.getDataSource();
		if (data != null) {
			instumentsId = new String[data.getRowCount()];
			for (int j = 0; data != null && j < data.getRowCount(); j++) {
				instumentsId[j] = (String) data.getRowData(j).getFieldValue(2);
			}
		}
		return instumentsId;
	}

	/**
	 * Implement this method to return if this window should have the check on
	 * all portfolios authorized for a user on initialization.
	 */
	public boolean checkInitialization() {
		return false;
	}

	/**
	 * This method returns always true (this window is always a valid listener).
	 **/
	public boolean isValidListener() {
		return true;
	}

	/**
	 * Rebuilds the table after a change of the table format.
	 */
	public synchronized void reloadTableFormat() {
		// get current dimension of the window
		Dimension dim = getSize();
		// update table with new format table
		JComponent oldComp = tableScrollPane;
		// The rebuild keeps the current data. The old scroll pane is swapped out only after the
		// new one exists.
		JComponent newComp = createTable(true);
		mainPanel.remove(oldComp);
		mainPanel.add("Center", newComp);
		// check status of freeze column
		if (freezeColumn) {
			// The existing freeze pane is reused. It gets a new disabled horizontal bar and a
			// shared vertical bar like in createMainPanel.
			if (freezeScrollPane == null)
				createFreezePane();
			mainPanel.add("West", freezeScrollPane);
			// set a disabled horizontal scroll bar on the freeze pane
			JScrollBar scrollBar = freezeScrollPane.createHorizontalScrollBar();
			scrollBar.setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollBar, confBgColor));
			freezeScrollPane.setHorizontalScrollBar(scrollBar);
			freezeScrollPane.getHorizontalScrollBar().setEnabled(false);
			// add lateral scroll bar to top and freeze scroll pane
			lateralScrollBar = new JScrollBar(JScrollBar.VERTICAL);
			lateralScrollBar.setUI((ScrollBarUI) GradientScrollBarUI.createUI(lateralScrollBar, confBgColor));
			freezeScrollPane.setVerticalScrollBar(lateralScrollBar);
			tableScrollPane.setVerticalScrollBar(lateralScrollBar);
		} else if (freezeScrollPane != null) {
			mainPanel.remove(freezeScrollPane);
		}
		// reset dimension of the window
		setSize(dim);
		// check if horizontal scroll bar is visible
		if (freezeColumn && tableScrollPane.getHorizontalScrollBar().isShowing()) {
			// set always on scroll bar
			freezeScrollPane.setHorizontalScrollBarPolicy((JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS));
		}
	}

	/**
	 * This method removes listeners from all data objects.
	 */
	synchronized private void removeTableDataListners() {
		// This must run while tableDataSource still holds the old data, because the ids are read
		// from it. It pairs with addTableDataListners.
		String instumentId = null;
		String forexInstrumentId = null;
		// remove table data listeners
		TableDataI dataSource = tableDataSource.getDataSource();
		application.getPortafoglioManager().removeListener(this);
		if (dataSource != null) {
			for (int j = 0; dataSource != null && j < dataSource.getRowCount(); j++) {
				instumentId = (String) dataSource.getRowDataField(j, 2);
				forexInstrumentId = (String) dataSource.getRowDataField(j, 41);
				application.getStockInfoManager().removeUpdateListner(instumentId, pricesListener);
				// check if exists 41 field
				if (forexInstrumentId != null)
					application.getForexAnagManager().removeUpdateListner(forexInstrumentId, forexListener);
			}
		}
	}

	/**
	 * This method adds listeners to all data objects.
	 */
	synchronized private void addTableDataListners() {
		// Adds the same per-row price and forex listeners that removeTableDataListners takes away.
		// Rows without a forex id (field 41) get only the price listener.
		String instumentId = null;
		String forexInstruemntId = null;
		// add table data listeners
		TableDataI dataSource = tableDataSource.getDataSource();
		application.getPortafoglioManager().addListener(this);
		if (dataSource != null) {
			for (int j = 0; dataSource != null && j < dataSource.getRowCount(); j++) {
				instumentId = (String) dataSource.getRowDataField(j, 2);
				forexInstruemntId = (String) dataSource.getRowDataField(j, 41);
				application.getStockInfoManager().addUpdateListner(instumentId, pricesListener);
				if (forexInstruemntId != null)
					application.getForexAnagManager().addUpdateListner(forexInstruemntId, forexListener);
			}
		}
	}

	/**
	 * This method reloads all graphics objects of the table.
	 */
	public void reloadGraphics() {
		this.tableGraphics = (PFTableGraphic) application.getFontsColors().getTableGraphic("Portafoglio");
		this.tableBGColor = tableGraphics.getCBG();
		this.tableOddBGColor = tableGraphics.getOddBG();
		this.tableFGColor = tableGraphics.getCFG();
		this.tableOddFGColor = tableGraphics.getOddFG();
		this.headerBGColor = tableGraphics.getHBG();
		this.headerMiddleBGColor = tableGraphics.getMiddleHBG();
		this.headerFGColor = tableGraphics.getHFG();
		this.contentFont = tableGraphics.getCFont();
		this.headerFont = tableGraphics.getHFont();
		// reset table graphics values
		table.getTableHeader().setDefaultRenderer(
				new HeaderGradientTableCellRender(SwingConstants.CENTER, bgColor, headerMiddleBGColor));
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
		// set graphic table format to configuration window
		confAction.setConstructorParameters(new Object[] { application, tableGraphics, "Portafoglio", "Portafoglio" });
		if (freezeTable != null) {
			// set font and color for freeze pane
			setFreezePaneFontColor();
		}
		// check if window need to be  resized ONLY if font size is changed
		if (!isMaximum() && oldFontSize != contentFont.getSize()) {
			// get actual dimension of the table
			Dimension oldDimension = getSize();
			// calculate new dimension
			int rowCount = table.getRowCount() > MIN_ROWS ? table.getRowCount() : MIN_ROWS;
			// This uses the same row and header estimate as fitWindow. It runs only when the
			// content font size changed since the last call.
			int rowHeight = rowCount * table.getRowHeight()
					+ (table.getTableHeader().getHeight() == 0 ? 17 : table.getTableHeader().getHeight());
			int h = 31 + rowHeight + (toolbar != null ? toolbar.getPreferredSize().height : 19)
					+ (footerPanel != null ? footerPanel.getPreferredSize().height : 29);
			// With auto-resize OFF the width is kept. Otherwise it scales by new / old font size,
			// e.g. 600 * 12 / 10 = 720.
			Double w = null;
			// check if table is auto resize
			if (table == null || table.getAutoResizeMode() == JTable.AUTO_RESIZE_OFF) {
				w = new Double(oldDimension.getWidth());
			} else {
				// calculate new width according with new font size
				w = (oldDimension.getWidth() * table.getFont().getSize()) / oldFontSize;
			}
			// The recomputed height is kept between 100 and 700 px.
			if (h > 700)
				h = 700;
			if (h < 100)
				h = 100;
			setSize(new java.awt.Dimension(w.intValue(), h));
			// set the new window dimension as preferred size
			setPreferredSize(new java.awt.Dimension(w.intValue(), h));
		}
		// set value of font size
		oldFontSize = contentFont.getSize();

	}

	/**
	 * This method set colors and font to freeze pane.
	 */
	protected void setFreezePaneFontColor() {
		// set color for freeze pane too
		if (freezeTable != null) {
			// Must use the same row height rule as the main table, or the frozen rows drift out of
			// line.
			freezeTable.setBackground(tableBGColor);
			freezeTable.setOddBgRowColor(tableOddBGColor);
			freezeTable.setForeground(tableFGColor);
			freezeTable.setOddFgRowColor(tableOddFGColor);
			freezeTable.setFont(contentFont);
			freezeTable.setRowHeight(contentFont.getSize() + 3);
			freezeTable.getTableHeader().setDefaultRenderer(
					new HeaderGradientTableCellRender(SwingConstants.CENTER, bgColor, headerMiddleBGColor));
			freezeTable.getTableHeader().setBackground(headerBGColor);
			freezeTable.getTableHeader().setForeground(headerFGColor);
			freezeTable.getTableHeader().setFont(headerFont);
			freezeTable.setGridColor(headerBGColor);
		}
	}

	/**
	 * Set freeze pane and relative columns for all windows opened for portfolio.
	 */
	public void checkFreeze(boolean freeze) {
		// check current freeze status
		if (freeze != freezeColumn) {
			// The column is toggled only when the requested state differs, so calling again with
			// the same state does nothing.
			actionFreezeColumn();
		}
	}
	
	/**
	 * Toggles the frozen column of the table.
	 */
	protected void actionFreezeColumn() {
		// invert current freeze column value
		freezeColumn = !freezeColumn;
		// add or remove the name column according to the freeze status
		if (!freezeColumn) {
			// While frozen, the name column is hidden in the main table because the freeze pane
			// shows it.
			tableFormat.addVisibleColumn("name");
		} else {
			tableFormat.removeVisibleColumn("name");
		}
		// reload table
		reloadTableFormat();
		// set freeze column
		application.checkFreeze(PortafoglioWindow.class.getName(), freezeColumn);
	}
	
	/**
	 * Does nothing for this window.
	 */
	public void checkWlFreeze(String name, boolean freeze) {
	}

	/**
	 * Method that closes or opens filter panel in main windownw.
	 */
	public void hideFilterPanel() {
		// change status of filter hiding
		hideFilterON = !hideFilterON;
		// keep current size of the window
		Dimension dim = getSize();
		// The size is kept, so showing the filter panel takes room from the table instead of
		// growing the window.
		if (!hideFilterON) {
			mainPanel.remove(configurationPanel);
		} else {
			mainPanel.add("North", configurationPanel);
		}
		setSize(dim);
	}

	/**
	 * Method to activate or disactivate monitor data changes.
	 */
	public void setHighlighterEnabled(boolean flag, boolean mono) {
		// A fresh highlighter replaces the old one with the given flags and the colors from the
		// user setup.
		if (dataChangeHighlighter != null) { dataChangeHighlighter.stop(); dataChangeHighlighter.removeAslistner(); }
		dataChangeHighlighter = new TableDataChangeHighlighter(this, table, tableFormat.getMonitoredColums());
		dataChangeHighlighter.setEnabled(flag);
		dataChangeHighlighter.setMonocromatic(mono);
		// /////////////////////////
		// set colors in all cases
		// /////////////////////////
		UserSetup userSetup = application.getUserSetup();
		dataChangeHighlighter.setColors(new Color(userSetup.getMonoColor()), new Color(userSetup.getBiColor1()),
				new Color(userSetup.getBiColor2()));
	} // end setHighlighterEnabled

	/**
	 * It returns the name of the help topic, which is the same as the name of
	 * the xml file corresponding to the help window.
	 */
	public String getHelpName() {
		return "portafoglioIntraday";
	}

	/**
	 * Returns the string containing the selected portfolio description and
	 * the toolbar status.
	 */
	public String getParameters() {
		// get combo index
		int index = combo.getSelectedIndex();
		// create parameters string
		parameters = descriptions[index] + "|" + toolbarStatus;
		// The saved form is the description and the toolbar status, e.g. "<description>|1".
		// getSavedParameters splits it back.
		return parameters;
	}

	/**
	 * Method that checks if any of the linked windows is visible
	 * 
	 * @return true if is visible a window
	 */
	protected boolean isLinkedwindowOn(InternalWindow[] iw) {
		// True when at least one slot holds a window that is visible or iconified.
		boolean isArrayLinkedwindowOn = false;
		for (int i = 0; i < iw.length; i++) {
			if (iw[i] != null && (iw[i].isVisible() || iw[i].isIcon()))
				isArrayLinkedwindowOn = true;
		}
		return isArrayLinkedwindowOn;
	}

	/**
	 * Method that checks if a linked window is visible
	 * 
	 * @return true if is visible a window
	 */
	protected boolean isLinkedwindowOn(InternalWindow iw) {
		// An iconified window still counts as linked.
		return (iw != null && (iw.isVisible() || iw.isIcon()));
	}

	/**
	 * Metod that removes the link border of this window when no window is
	 * linked anymore
	 */
	protected void checkLinkedWindows() {
		// The link border is removed only when no linked window is left.
		if (isLinkedwindowOn(linkedOrderEntry) || isLinkedwindowOn(linkedIWGT) || isLinkedwindowOn(linkedTBT)
				|| isLinkedwindowOn(linkedOrder)) {
		} else {
			externalPanel.setBorder(BorderFactory.createEmptyBorder());
		}
	}

	/**
	 * This method returns vector with all linked windows.
	 */
	public Vector<InternalWindowDropTarget> getLinkedWindow() {
		// Only windows that are visible or iconified are returned, in the order book, charts,
		// TickByTick, orders.
		Vector<InternalWindowDropTarget> linkedWindow = new Vector<InternalWindowDropTarget>();
		// check if order entry is linked
		if (isLinkedwindowOn(linkedOrderEntry)) {
			linkedWindow.add(linkedOrderEntry);
		}
		// check if all IWGT linked are istanziated
		for (int i = 0; i < LINKED_IWGT; i++) {
			if (isLinkedwindowOn(linkedIWGT[i])) {
				linkedWindow.add(linkedIWGT[i]);
			}
		}
		// check if TBT is linked
		if (isLinkedwindowOn(linkedTBT)) {
			linkedWindow.add(linkedTBT);
		}
		// check if order is linked
		if (isLinkedwindowOn(linkedOrder)) {
			linkedWindow.add(linkedOrder);
		}
		return linkedWindow;
	}

	/**
	 * Method that adds an internal window linked to this table
	 * 
	 * @param lw
	 *            linked window
	 */
	public void addLinkedWindow(InternalWindowDropTarget lw) {
		// An ExtractWindow is linked only when its nid is 7, and a chart takes the first free
		// slot. When all five slots are taken, the chart is not stored, but the border is still
		// set.
		if (lw instanceof OrderEntryWindow) {
			linkedOrderEntry = lw;
		}
		// if extract window id = 7 ==> Order extract
		else if (lw instanceof ExtractWindow) {
			int nid = ((ExtractWindow) lw).getNid();
			if (nid == 7)
				linkedOrder = lw;
		}
		// else if TickByTickWindow
		else if (lw instanceof TickByTickWindow) {
			linkedTBT = lw;
		}
		// else if IWChartWindow set first empty link number
		else if (lw instanceof IWChartWindow) {
			// Link numbers start at 1, matching the menu labels.
			for (int i = 0; i < LINKED_IWGT; i++) {
				if (linkedIWGT[i] == null) {
					// add linked window inl ist
					linkedIWGT[i] = lw;
					// set link number for iwcartwindow
					((IWChartWindow) linkedIWGT[i]).setLinkNumber(i + 1);
					// break loop
					break;
				}
			}
		}
		// A 2 px top border in linkColor marks this window as linked.
		externalPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, linkColor));
	}

	/**
	 * This method returns the color of internal frame linked in order to enter
	 * bottom link color.
	 * 
	 * @return linkColor
	 */
	public Color getLinkColor() {
		return linkColor;
	}

	/**
	 * Window closing method.
	 */
	protected boolean closing = false;
	public void onClose() {
		// Unsubscribing runs on a separate thread, so closing is not held up.
		closing = true;
		// close TakeProfit and StopLoss window
		if (tfSlWindow != null && tfSlWindow.isVisible()) {
			application.getWindowsManager().close(tfSlWindow);
		}
		//unsubscribe all instruments
		Runnable runnable = new Runnable() {
			public void run() {
				unsubscribe();
			}
		};
		new Thread(runnable).start();
		((DragSourceTable) table).onClose();
		// update table column format related to table format
		ClientTableFormat ctf = new ClientTableFormat();
		// For each model column, its position in the view and its minimum width (0 if not set) are
		// saved. Merging this resets saved column widths to those minimums.
		Enumeration<TableColumn> e = table.getColumnModel().getColumns();
		int i = 0;
		while (e.hasMoreElements()) {
			TableColumn column = e.nextElement();
			ColumnFormat cf = tableFormat.getColumn(i);
			// get current position in the view 
			int visibleCol = table.convertColumnIndexToView(i);
			// set default value for column column
			int w = 0;
			// set min column size
			Integer num = cf.getColMinPixelWidth();
			if (num != null && num.intValue() > 0) {
				w = cf.getColMinPixelWidth();
			}
			// set value in order to reset right dimensions of the columns for method merge of tableformat in saving procedures for the table 
			ctf.setVisibleColumnInfo(cf.getColumnName(), w, visibleCol);
			i++;
		}
		// The merged format is saved under the same key it was loaded with.
		tableFormat.merge(ctf);
		// save table format
		application.configureTableFormat("PortafoglioIntraday", "PortafoglioIntraday", tableFormat, this);
		// close TakeProfit and StopLoss window
		if (tfSlWindow != null && tfSlWindow.isVisible()) {
			application.getWindowsManager().close(tfSlWindow);
		}
		// reset all window that
		// are linked to this window
		if (linkedOrderEntry != null) {
			// set link color to window to false
			linkedOrderEntry.undoLinkWindow();
		}
		if (linkedTBT != null) {
			// set link color to window to false
			linkedTBT.undoLinkWindow();
		}
		if (linkedOrder != null) {
			// set link color to window to false
			linkedOrder.undoLinkWindow();
		}
		for (int h = 0; h < LINKED_IWGT; h++) {
			if (linkedIWGT != null && linkedIWGT[h] != null) {
				// set link color to window to false
				linkedIWGT[h].undoLinkWindow();
			}
		}
	}

	/**
	 * Method that returns default parameters.
	 * 
	 * @return default parameters are null, null, TOOLBAR_UP, null
	 */
	public static Object[] getDefaultParameters() {
		// The order must match getConstructorParamClasses: application, account, tab status,
		// dimension.
		return new Object[] { null, null, new Integer(TOOLBAR_UP), null };
	}

	/**
	 * Method that returns class inside the constructor applied on this
	 * object.
	 * 
	 * @return object class
	 */
	public static Class[] getConstructorParamClasses() {
		// These classes must match the constructor's signature exactly.
		return new Class[] { Application.class, String.class, int.class, Dimension.class };
	}

	/**
	 * This method returns parameters array to use to reopen last saved object
	 * of this window.
	 * 
	 */
	public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
		// Missing info gives no account (the default account is used), the top toolbar and no
		// fixed size.
		String pfAccount = null;
		int tabStatus = TOOLBAR_UP;
		Dimension dim = null;
		if( windowInfo != null ) {
			dim = windowInfo.getDimension();
			// set account
			String[] array = windowInfo.createArrayParameters();
			if( array != null && array[0] != null ) {
				// The literal "null" stands for no saved account.
				pfAccount = array[0].equals("null")?null:array[0];
			}
			// set tab status
			if( array != null && array.length >= 2 ) {
				if( array[1] != null ) {
					// The tab status must be an integer string, or parsing throws.
					tabStatus = new Integer(array[1]).intValue();
				}
			}			
		}
		return new Object[] { appl, pfAccount, new Integer(tabStatus), dim };
	}

	// /////////////////////////////////////////////
	// Actions declaration section
	// /////////////////////////////////////////////

	/**
	 * Method for open Sell/buy window.
	 */
	public class ActionOpenOrderEntry extends ActionTemplate {
		public ActionOpenOrderEntry(String name) {
			super(name, null);
		}

		/**
		 * The main table's selection is used first, then the freeze table's. Nothing happens when
		 * neither has one or there is no data.
		 */
		public void actionPerformed(ActionEvent e) {
			// get table
			JTable t = table;
			// get selected column
			int viewCol = t.getSelectedColumn();
			// if no column is selected in the range of the table try to get
			// it using freeze table
			if (viewCol < 0 && freezeColumn) {
				// set freeze table
				t = freezeTable;
				viewCol = t.getSelectedColumn();
			}
			// check if exists column selected
			if (viewCol >= 0) {
				// convert view row index in model row index for data source
				int row = tableDataSource.convertViewRowToModel(t.getSelectedRow());
				// check data source
				if (tableDataSource.getDataSource() != null) {
					// get data model array data object
					String instrumentId = tableDataSource.getDataSource().getRowData(row).getFieldValue(2).toString();
					Number quantity = (Number) tableDataSource.getDataSource().getRowData(row).getFieldValue(49);
					String accountId = (String) tableDataSource.getDataSource().getRowData(row).getFieldValue(1);
					Object[] params = new Object[] { application, instrumentId, new Integer(5),
							0, false, accountId, quantity, null, null, null };
					detachOrderEntry.setConstructorParameters(params);
					detachOrderEntry.perform();
				}
			}
		}
	}

	/**
	 * Action for linking an order entry window to this window.
	 */
	public class ActionLinkOrderEntry extends ActionTemplate {
		/**
		 * The id is set by the popup before each show. A null id means a window is linked, so the
		 * action unlinks it.
		 */
		String linkedInstrumentId = null;

		public ActionLinkOrderEntry(String name, Application app) {
			super(name, app);
		}

		public void setId(String id) {
			linkedInstrumentId = id;
		}

		public void actionPerformed(ActionEvent e) {
			// A linked window is unlinked. Otherwise a new book is opened that links back to this
			// window.
			if (linkedOrderEntry != null) {
				// set link color to window to false
				linkedOrderEntry.undoLinkWindow();
				// remove pointer to window
				linkedOrderEntry = null;
				// check if another linked windows exists in order to
				// remove border
				checkLinkedWindows();
			} else {
				int b = application.getUserManager().getMaxNumberOfBook();
				CheckDetachInternalWindowAction a = new CheckDetachInternalWindowAction("linkbook", application,
						OrderEntryWindow.class, null, OrderEntry.class, b, application.getResourceStringParameter(
								"BOOK_NUMBER_WARNING", new Integer(b)), PortafoglioIntradayWindow.this);
				Object[] params = null;
				params = new Object[] { application, linkedInstrumentId, new Integer(5), 0,
						new Boolean(false), null, null, null, null, null };
				a.setConstructorParameters(params);
				a.perform();
			}
		}
	}

	/**
	 * This actiom binds PortafoglioIntraday to an external Tick By Tick
	 * internal window every time this is detached.
	 */
	public class ActionLinkTickByTick extends ActionTemplate {
		String linkedInstrumentId = null;

		public ActionLinkTickByTick(String name, Application app) {
			super(name, app);
		}

		public void setId(String id) {
			linkedInstrumentId = id;
		}

		public void actionPerformed(ActionEvent e) {
			// Same toggle as the book link: unlink if a window is linked, otherwise open one
			// linked to this window.
			if (linkedTBT != null) {
				// set link color to window to false
				linkedTBT.undoLinkWindow();
				// remove pointer to window
				linkedTBT = null;
				// check if another linked windows exists in order to
				// remove border
				checkLinkedWindows();
			} else {
				int b = application.getUserManager().getMaxNumberOfBook();
				CheckDetachInternalWindowAction a = new CheckDetachInternalWindowAction("TickByTick", application,
						TickByTickWindow.class, new Class[] { Application.class, String.class },
						TickByTickWindow.class, b, application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",
								new Object[] { new Integer(b), "TickByTick" }), PortafoglioIntradayWindow.this);
				Object[] params = new Object[] { application, linkedInstrumentId };
				a.setConstructorParameters(params);
				a.perform();
			}
		}
	}

	/**
	 * This actiom binds PortafoglioIntraday to an external Live Order internal
	 * window every time this is detached.
	 */
	public class ActionLinkLiveOrder extends ActionTemplate {
		String linkedInstrumentId = null;

		public ActionLinkLiveOrder(String name, Application app) {
			super(name, app);
		}

		public void setId(String id) {
			linkedInstrumentId = id;
		}

		public void actionPerformed(ActionEvent e) {
			if (linkedOrder != null) {
				// set link color to window to false
				linkedOrder.undoLinkWindow();
				// remove pointer to window
				linkedOrder = null;
				// check if another linked windows exists in order to
				// remove border
				checkLinkedWindows();
			} else {
				DetachInternalWindowAction a = new DetachInternalWindowAction("live orders", application,
						ExtractWindow.class, null, PortafoglioIntradayWindow.this);
				// The extract is opened with 7, the nid that addLinkedWindow accepts for linking.
				Object[] params = new Object[] { application, new Integer(7),
						new Object[] { linkedInstrumentId }, null, null };
				a.setConstructorParameters(params);
				a.perform();
			}
		}
	}

	/**
	 * This ation object binds PortafoglioIntradayWindow to an external IWChart
	 * window every time this is detached.
	 */
	public class ActionLinkIWGT extends ActionTemplate {
		String linkedInstrumentId = null;
		/**
		 * num is the slot index, from 0 to LINKED_IWGT - 1.
		 */
		int num;

		public ActionLinkIWGT(String name, Application application, int num) {
			super(name, application);
			this.num = num;
		}

		public void setId(String id) {
			linkedInstrumentId = id;
		}

		public void actionPerformed(ActionEvent e) {
			// Unlinking drops the last three characters of the chart's title. The title must be at
			// least that long, or substring throws.
			if (linkedIWGT[num] != null) {
				// delete link
				linkedIWGT[num].setTitle(linkedIWGT[num].getTitle().substring(0,
						linkedIWGT[num].getTitle().length() - 3));
				// set link color to window to false
				linkedIWGT[num].undoLinkWindow();
				// remove pointer to window
				linkedIWGT[num] = null;
				// check if another linked windows exists in order to
				// remove border
				checkLinkedWindows();
			} else {
				int max = application.getUserManager().getMaxNumberOfBook();
				CheckDetachInternalWindowAction a = new CheckDetachInternalWindowAction("Graphic Tool", application,
						IWChartWindow.class, new Class[] { Application.class, String.class }, IWChartWindow.class, max,
						application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[] {
								new Integer(max), "Graphic Tools" }), PortafoglioIntradayWindow.this);
				Object[] params = new Object[] { application, linkedInstrumentId };
				a.setConstructorParameters(params);
				a.perform();
			}
		}
	}

	/**
	 * This action selects the portfolio with the action's name in the combo.
	 */
	public class OpenAction extends AbstractAction {
		public OpenAction(String name) {
			super(name);
		}

		public void actionPerformed(java.awt.event.ActionEvent e) {
			combo.setSelectedItem(getValue(Action.NAME));
		}
	}

	/**
	 * This menu contains the descriptions of all portfolios.
	 */
	public class OpenMenu extends JMenu {
		public OpenMenu(String name) {
			super(name);
			addMenuListener(new MenuListener() {
				public void menuCanceled(MenuEvent e) {
				}

				public void menuDeselected(MenuEvent e) {
					// Items are removed when the menu closes and rebuilt when it opens, so the
					// list always follows the current descriptions.
					OpenMenu.this.removeAll();
				}

				public void menuSelected(MenuEvent e) {
					for (int i = 0; i < descriptions.length; i++) {
						String accountDesc = descriptions[i];
						JMenuItem mi = new JMenuItem(accountDesc);
						mi.setBackground(confBgColor);
						mi.setForeground(confFgColor);
						mi.setFont(PortafoglioIntradayWindow.this.font);
						OpenAction a = new OpenAction(accountDesc);
						mi.setAction(a);
						OpenMenu.this.add(mi);
					}
				}
			});
		}
	}

	/**
	 * This action shows or hides the filter panel.
	 */
	public class HideFilterAction extends ActionTemplate {
		public HideFilterAction(String name) {
			super(name, PortafoglioIntradayWindow.this.application);
		}

		public void actionPerformed(java.awt.event.ActionEvent e) {
			hideFilterPanel();
		}
	}

	/**
	 * This action opens the configuration window for tabs.
	 */
	public class ChangeToolbar extends ActionTemplate {
		public ChangeToolbar(String name) {
			super(name, PortafoglioIntradayWindow.this.application);
		}

		public void actionPerformed(ActionEvent e) {
			// close h if it is visible
			if (h != null && h.isVisible())
				h.close();
			// Any config window that is still open is closed first, so only one is shown.
			h = new TabsConfiguration(application, PortafoglioIntradayWindow.this, toolbarStatus);
			// locate configurtion window on the center position
			application.getWindowsManager().locateOnCenter(h);
			application.desktopPane.add(h);
			h.show();
		}
	}

	/**
	 * This action freezes or unfreezes the first column of the table.
	 **/
	public class FreezeAction extends ActionTemplate {
		public FreezeAction(String name) {
			super(name, PortafoglioIntradayWindow.this.application);
		}

		public void actionPerformed(java.awt.event.ActionEvent e) {
			actionFreezeColumn();
		}
	}

	/**
	 * Refresh action.
	 */
	public class RefreshAction extends ActionTemplate {
		public RefreshAction(String name) {
			super(name, null);
		}

		public void actionPerformed(ActionEvent e) {
			refreshActionPerformed();
		}
	}

	/**
	 * This action detaches the window for TakeProfit & StopLoss management.
	 */
	public class TakeAndStopAction extends ActionTemplate {
		public TakeAndStopAction(String name) {
			super(name, null);
		}

		public void actionPerformed(ActionEvent e) {
			// get table
			JTable t = table;
			// get selected column
			int viewCol = t.getSelectedColumn();
			// if no column is selected in the range of the table try to get
			// it using freeze table
			if (viewCol < 0 && freezeColumn) {
				// set freeze table
				t = freezeTable;
				viewCol = t.getSelectedColumn();
			}
			// check if exists column selected
			if (viewCol >= 0) {
				// convert view row index in model row index for data source
				int row = tableDataSource.convertViewRowToModel(t.getSelectedRow());
				// get row data object
				DataI rowData = tableDataSource.getDataSource().getRowData(row);
				// get quantity
				Number qta = (Number) rowData.getFieldValue(3);
				// A position that is flat or has no quantity gets a warning, and no window opens.
				if (qta == null || qta.intValue() == 0) {
					application.showMessageDialog(application.getResourceString("CLOSED_PF_WARNING"),
							application.getResourceString("WARNING_LABEL"));
					return;
				}
				// get instrument id
				String id = (String) rowData.getFieldValue(2);
				// get stockTrading object
				StockTrading st = application.getOrderEntryManager().getStockTrading(id);
				// check objetcts
				if (st == null) {
					// Without a trading record for the instrument, or without conditional
					// parameters, only a warning is shown.
					application.showMessageDialog(application.getResourceString("CODE2_WARNING"),
							application.getResourceString("WARNING_LABEL"));
				} else {
					// take conditional parameters
					String[] condPar = st.getConditionalParameters();
					if (condPar == null || condPar.length == 0) {
						application.showMessageDialog(application.getResourceString("COND1_WARNING"), application
								.getResourceString("WARNING_LABEL"), new Dimension(200, 100));
					} else {
						// check if this window already exists
						if (tfSlWindow != null) {
							// The previous window is closed before a new one opens, so at most one
							// exists.
							try {
								// close the window
								tfSlWindow.setClosed(true);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						// create action for detach TakeProfit & StopLoss window.
						DetachSingleInternalWindowAction action = new DetachSingleInternalWindowAction(
								"TakeProfitAndStopLoss", application, TakeProfitAndStopLossWindow.class, new Class[] {Application.class, DataI.class, StockTrading.class});
						action.setConstructorParameters(new Object[] { application, rowData, st });
						action.setLocaleOnCenter(true);
						tfSlWindow = (TakeProfitAndStopLossWindow) action.perform();
					}
				}
			}
		}
	}

	/**
	 * This renderer returns the background color of a row according to the
	 * quantity of the position.
	 */
	public class MyCustomTableCellRender extends CustomTableCellRenderer {
		public MyCustomTableCellRender(TableFormat tf, int alignment, int selection, Application appl) {
			super(tf, alignment, selection, appl);
		}

		protected Color getRowBackground(int row, JTable table) {
			// Odd or even is taken from the view row before conversion, so the stripes follow the
			// displayed order.
			boolean isOddRow = row % 2 == 1; // check for odd or even
			// check data model
			TableDataI data = tableDataSource.getDataSource();
			// get row from data source
			row = tableDataSource.convertViewRowToModel(row);
			// Without data, the table background is used for every row.
			if (data == null) {
				// return original color of table
				return table.getBackground();
			} else {
				DataI d = data.getRowData(row);
				Number qta = (Number) d.getFieldValue(3);
				Color c = null;
				Color s = tableGraphics.getShortBG();
				Color l = tableGraphics.getLongBG();
				// set color according with
				// quantity
				if (qta != null) {
					// Short positions use the short color and long ones the long color, when those
					// are set. Flat rows, rows without quantity, and rows whose color is missing
					// fall back to the stripe colors.
					if (qta.intValue() < 0 && s != null) {
						c = s;
					} else if (qta.intValue() > 0 && l != null) {
						c = l;
					} else {
						if (isOddRow) {
							c = ((OddEvenTable) table).getOddBgRowColor();
						} else {
							c = table.getBackground();
						}
					}
				} else {
					if (isOddRow) {
						c = ((OddEvenTable) table).getOddBgRowColor();
					} else {
						c = table.getBackground();
					}
				}
				return c;
			}
		}
	}

	/**
	 * This class implements TableModel for the frozen column of the table.
	 */
	public class FreezeDataSource implements TableModel, TableModelListener {
		/**
		 * The frozen model registers with tableDataSource when it is built, so it must be created
		 * after the table model.
		 */
		public FreezeDataSource() {
			tableDataSource.addTableModelListener(this);
		}

		/**
		 * The row count comes from the main table, so the two always show the same rows.
		 */
		public int getRowCount() {
			// return table row number
			return table.getRowCount();
		}

		public int getColumnCount() {
			return 1;
		}

		public String getColumnName(int columnIndex) {
			return application.getResourceString("DC_name");
		}

		public Class getColumnClass(int columnIndex) {
			// class of int column
			return String.class;
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			// convert view rowIndex to row model index
			int row = table.convertViewRowToModel(rowIndex);
			// get curerent data source
			TableDataI data = tableDataSource.getDataSource();
			// Without data, or for a missing row, a single space is shown instead of null.
			if (data == null) {
				return " ";
			} else {
				DataI rowData = data.getRowData(row);
				if (rowData == null) {
					return " ";
				} else {
					return rowData.getFieldValue(12);
				}
			}
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		}

		public void addTableModelListener(TableModelListener l) {
			listenerList.add(TableModelListener.class, l);
		}

		public void removeTableModelListener(TableModelListener l) {
			listenerList.remove(TableModelListener.class, l);
		}

		public void fireTableChanged(TableModelEvent e) {
			// Guaranteed to return a non-null array
			Object[] listeners = listenerList.getListenerList();
			// Process the listeners last to first, notifying
			// those that are interested in this event
			for (int i = listeners.length - 1; i >= 0; i--) {
				int id = e.getType();
				// The list holds class/listener pairs, so listeners[i + 1] is the listener
				// registered for the class at i.
				if (listeners[i] == TableModelListener.class) {
					((TableModelListener) listeners[i + 1]).tableChanged(e);
				}
			}
		}

		public void tableChanged(TableModelEvent e) {
			fireTableChanged(e);
		}
	}

	/**
	 * This class implements table printer corresponding to this instance to
	 * export table value.
	 */
	class TablePrinter implements TablePrinterI {
		/**
		 * Returns table.
		 */
		public JTable getValue() {
			return table;
		}

		public JTable getFreezeValue() {
			// check if freeze column is set to true
			if (!freezeColumn) {
				return null;
			} else {
				return freezeTable;
			}
		}
	}

	/**
	 * Implementation of the StringPrinterI interface.
	 */
	public class FirstStringPrinter implements StringPrinterI {
		public String getValue() {
			return application.getResourceString("AVAILABILITY_LABEL") + " "
					+ (String) combo.getSelectedItem();
		}
	}

	/**
	 * Implementation of the StringPrinterI interface.
	 */
	public class SecondStringPrinter implements StringPrinterI {
		public String getValue() {
			return application.getResourceString("DC_intradayPlEUR") + ": " + plIntraTotalLabel.getText() + "    "
					+ application.getResourceString("DC_localPl") + ": " + plTheoTotalLabel.getText();
		}
	}

	/**
	 * This class implements RadioListener.
	 */
	public class PAndLRadioListener extends ActionTemplate {
		public PAndLRadioListener(Application appl) {
			super("PAndLRadioListener", appl);
		}

		public void actionPerformed(ActionEvent e) {
			// get the choose
			int choose;
			if (menuRadioItem2.isSelected()) {
				choose = BID_ASK_AVG;
			} else if (menuRadioItem3.isSelected()) {
				choose = BID_OR_ASK;
			} else {
				choose = LAST_PRICE;
			}
			// save choose
			application.getUserSetup().setPAndLChoice(choose);
			// The choice is saved to the user setup before it is applied. It is then pushed to the
			// other open portfolio windows.
			application.writeUserSetup();
			// recalculate total P&L choose
			calculateTotalPl();
			// propagate the choice to the open portfolio windows
			Vector<JInternalFrame> vector = application.getWindowsManager().getAllWindows();
			for (int i = 0; i < vector.size(); i++) {
				Object frame = vector.elementAt(i);
				if (frame instanceof PortafoglioWindow && frame != PortafoglioIntradayWindow.this) {
					((PortafoglioWindow) frame).setPAndLChoose(choose);
				}
			}
		}
	} // end inner classs PAndLRadioListener

	/**
	 * Methos that forced the choose for P&L preference for user.
	 */
	public void setPAndLChoose(int choose) {
		// change selected value
		if (choose == BID_ASK_AVG) {
			// Changing the radio items here does not save the choice. Only PAndLRadioListener
			// writes the user setup.
			menuRadioItem2.setSelected(true);
		} else if (choose == BID_OR_ASK) {
			menuRadioItem3.setSelected(true);
		} else {
			menuRadioItem1.setSelected(true);
		}
		// recalculate total P&L choose
		calculateTotalPl();
	}

	/**
	 * This class check in case of resized of the window if is visibile
	 * horizontal bar and in this case set horizontal scroll bar policy of
	 * freeze zone aloways.
	 */
	public class ResizingListener implements ComponentListener {
		public void componentHidden(ComponentEvent arg0) {
		}

		public void componentMoved(ComponentEvent arg0) {
		}

		/**
		 * The freeze pane shows its horizontal bar exactly when the main table shows one, so both
		 * panes keep the same height and the rows stay aligned.
		 */
		public void componentResized(ComponentEvent arg0) {
			if (freezeScrollPane != null) {
				if (tableScrollPane != null && tableScrollPane.getHorizontalScrollBar().isVisible()) {
					if (lateralScrollBar != null) {
						lateralScrollBar.setUI((ScrollBarUI) GradientScrollBarUI.createUI(lateralScrollBar,
								confBgColor));
					}
					freezeScrollPane.setHorizontalScrollBarPolicy((JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS));
				} else {
					freezeScrollPane.setHorizontalScrollBarPolicy((JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
				}
			}
		}

		public void componentShown(ComponentEvent arg0) {
		}
	}

	/**
	 * Reload graphics objects used for the construction of the objects that
	 * compose the window from the colors and properties of the graphics
	 * front-end object.
	 */
	public void reloadLayout() {
		// call super class method
		super.reloadLayout();
		// Only the layout colors are reloaded here. Table colors and fonts come from
		// reloadGraphics.
		this.bgColor = application.getBackgroundColor();
		this.deskColor = application.getDeskBackgroundColor();
		this.deselTabColor = application.getDeselTabColor();
		this.fgColor = application.getForegroundColor();
		// set colors on components
		externalPanel.setBackground(deskColor);
		mainPanel.setBackground(bgColor);
		((GraphicUtil.GradientPanel) footerPanel).setColor1(GraphicUtil.getLightColor(bgColor, 90));
		((GraphicUtil.GradientPanel) footerPanel).setColor2(bgColor);
		plLabel.setForeground(fgColor);
		intraLabel.setForeground(fgColor);
		configurationPanel.setBackground(bgColor);
		pfLabel.setBackground(bgColor);
		// table colors
		table.getTableHeader().setDefaultRenderer(
				new HeaderGradientTableCellRender(SwingConstants.CENTER, bgColor, headerMiddleBGColor));
		// set header border
		table.getTableHeader().setBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createMatteBorder(0, 0, 0, 0, Color.white),
						BorderFactory.createMatteBorder(2, 0, 0, 0, deskColor)));
		// scroll pane color
		tableScrollPane.getViewport().setBackground(bgColor);
		if (upToolbar != null) {
			Component[] comps = upToolbar.getComponents();
			for (int i = 0; i < comps.length; i++) {
				comps[i].setBackground(deskColor);
				if (comps[i] instanceof GradientTabLabel) {
					((GradientTabLabel) comps[i]).setBorderColor(GraphicUtil.getLightColor(bgColor, 50));
					if (((GradientTabLabel) comps[i]).isSelected()) {
						((GradientTabLabel) comps[i]).setForeground(fgColor);
					} else {
						((GradientTabLabel) comps[i]).setForeground(deselTabColor);
					}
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
					if (((GradientTabLabel) comps[i]).isSelected()) {
						((GradientTabLabel) comps[i]).setForeground(fgColor);
					} else {
						((GradientTabLabel) comps[i]).setForeground(deselTabColor);
					}
				}
			}
			lowToolbar.setBackground(deskColor);
		}
		if (freezeScrollPane != null) {
			freezeScrollPane.getViewport().setBackground(bgColor);
		}
		// repaint the component
		invalidate();
		validate();
	}

	/**
	 * Set fixed size to portfolio.
	 */
	public void setFixedDimension(Dimension dim) {
		// A non-null dimension makes fitWindow use this exact size instead of computing it from
		// the table.
		dimension = dim;
		
	}
}
