/*
 * Shows one simulated portfolio at a time in an internal window: an editable, sortable position
 * table, a strip of tabs with one tab per saved simulated portfolio, and a footer with the summed
 * profit and loss in EUR. The constructor loads the portfolio list, builds the open actions, the
 * table, the tab strip and the popup menu, and the table's first build starts refresh() on a
 * background thread. refresh() loads the selected portfolio's positions, appends a blank entry
 * row, and subscribes every instrument to price updates and every non-EUR currency to forex
 * updates. The two UpdateListeners transcribe incoming updates into matching rows and recompute
 * the total through calculateTotalPl. Row edits, saves and deletes go to PortafoglioManager on
 * background threads that share tableDataSource with the listeners, so refresh and createTable are
 * synchronized.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.CopyTextAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.config.ColumnsChooserWindow;
import it.milevo.app.redux.application.config.FontsColorsChooserWindow;
import it.milevo.app.redux.application.config.SimPortfolioAddRemoveWindow;
import it.milevo.app.redux.application.config.TabsConfiguration;
import it.milevo.app.redux.application.constant.QTConstant;
import it.milevo.app.redux.application.manager.PortafoglioManager;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GradientTabLabel;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RelativeBottomBorder;
import it.milevo.app.redux.awt.RelativeTopBorder;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.SpinNumberCellEditor;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.DataTranscriber;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.DragSourceTable;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.TableModelSorter;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.SpinNumberAddictionalI;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.TableColumn;

/**
 * The four constructor arguments follow getConstructorParamClasses, and getSavedParameters
 * rebuilds them from the string written by getParameters.
 */
public class SimulatedPortfolioWindow extends InternalWindowDropTarget {

	/**
	 * Values for toolbarStatus: NONE builds no tab strip, UP places it in the NORTH of
	 * externalPanel and LOW in the SOUTH; createRelativeBorder picks the border shape from the
	 * same value.
	 */
	public static final int TOOLBAR_NONE = 0;
	public static final int TOOLBAR_UP = 1;
	public static final int TOOLBAR_LOW = 2;

	/**
	 * The colors to use when the value is positive or negative.
	 */
	protected Color red;
	protected Color green;
	/**
	 * Replaced together with tableDataSource, the editors and the highlighter each time
	 * createTable rebuilds the table, so other code must read it through this field and not keep
	 * its own reference.
	 */
	protected Table table;
	protected TableFormat tableFormat;
	protected DataFormat dataFormat;

	protected NumberField prcEditorField;
	protected NumberField qtyEditorField;
	protected JTextField symbolEditorField;

	protected SpinNumberCellEditor qtyEditor;
	protected SpinNumberCellEditor priceEditor;
	protected MyTextFieldEditor symbolEditor;

	protected UpdateListener pricesListener;
	protected UpdateListener forexListener;
	/**
	 * Converts Stock-format rows into Portafoglio-format rows; pricesListener uses it for every
	 * price update and createNewPFRow for new entries.
	 */
	protected DataTranscriber stockToPortafoglioTR;

	/**
	 * Always an EditTableDataSource once createTable has run; its data source stays null until
	 * refresh or a reload calls setData, so most readers check getDataSource() for null first.
	 */
	protected TableDataSource tableDataSource;
	/**
	 * Index into portfolios of the portfolio being shown, or -1 when none exists or loading
	 * failed; tab clicks set it from the tab's name, and saveRow refuses to save while it is
	 * negative.
	 */
	protected int pfIndex = -1;
	protected String selectedPFName0 = null;
	/**
	 * Each entry's element 0 is the identifier passed to PortafoglioManager and element 1 is the
	 * text shown on its tab.
	 */
	protected String[][] portfolios;

	/**
	 * Rebuilt by createTable and setHighlighterEnabled; refresh and unsubscribe stop it while rows
	 * are being replaced.
	 */
	protected TableDataChangeHighlighter dataChangeHighlighter;

	protected JPanel externalPanel;
	protected JPanel configurationPanel;
	protected JPanel mainPanel;

	protected JScrollPane tableScrollPane;

	protected JPanel upToolbar;
	protected JPanel lowToolbar;
	protected TableGraphics tableGraphics;

	// Table parameters
	protected Color bgColor, deskColor, deselTabColor, confBgColor, fgColor,
			confFgColor, tableBGColor, tableOddBGColor, tableFGColor,
			tableOddFGColor, headerBGColor, headerMiddleBGColor, headerFGColor;
	protected Font font, bold, contentFont, headerFont;

	protected JPopupMenu popup;
	protected PopupListener popupListener;
	protected CheckDetachInternalWindowAction detachOrderEntry;
	protected CheckDetachInternalWindowAction openVerticalMatrix;
	protected CheckDetachInternalWindowAction iwChartAction;

	protected ActionTemplate changeToolbar;
	protected ActionTemplate refreshAction;
	/**
	 * Persisted through getParameters and changed only by the constructor and changeTabStatus.
	 */
	protected int toolbarStatus = TOOLBAR_UP;
	protected JPanel toolbar;
	/**
	 * The tab drawn as selected; createRelativeBorder leaves the gap in the strip's border under
	 * this component.
	 */
	protected JComponent selectedTab;
	/**
	 * Keyed by the tab index as a string, the same text set as each label's name.
	 */
	protected Hashtable<String, GradientTabLabel> tabs0 = new Hashtable<String, GradientTabLabel>();
	protected TabsConfiguration tabsConfiguration = null;
	protected MouseAdapter tabSelectionListener;
	/**
	 * Shared by the tab listener, RefreshAction and reloadPortfolioSim, each of which runs it on a
	 * new thread so the manager calls in refresh happen off the event thread.
	 */
	protected Runnable refreshRunnable;
	protected JPanel footerPanel;
	protected Number totalIntradayPl = new Double(0.0);
	protected RoundTextField plTheoTotalLabel;
	protected JLabel plLabel;
	
	/**
	 * Height cap for fitWindow2 when no fixed dimension is set; reaching it also adds 16 pixels of
	 * width for the vertical scroll bar.
	 */
	public static final Dimension maxDimension = new Dimension(800, 500);

	private static final int TEXT_FIELD_WIDTH = 100;

	/**
	 * Fixed size set by the constructor or setFixedDimension; when non-null, fitWindow2 uses its
	 * width instead of the column widths and, except after a graphics reload, its height as well.
	 */
	protected Dimension dimension;
	protected int oldFontSize;
	
	/**
	 * Kept as fields because reloadGraphics has to reset confAction's constructor parameters when
	 * tableGraphics is replaced.
	 */
	protected DetachSingleInternalWindowAction confAction,columnAction,addRemoveAction;
	

	/**
	 * The steps depend on their order: colors and fonts first, then the portfolio list so that
	 * pfIndex is valid before any tab strip is built, then initialization (which creates the
	 * popup, listeners and table fonts) before createMainPanel builds the table, and
	 * createPopupMenu last because it fills the popup created in initialization.
	 */
	public SimulatedPortfolioWindow(Application appl, int selectedIndex,
			int tabSt, Dimension dimension) {
		super(appl, "SimulatedPortfolio", null, "SimulatedPortfolio", true,
				true, true, true);

		this.bgColor = application.getBackgroundColor();
		this.deskColor = application.getDeskBackgroundColor();
		this.deselTabColor = application.getDeselTabColor();
		this.confBgColor = application.getConfBackgroundColor();
		this.fgColor = application.getForegroundColor();
		this.confFgColor = application.getConfForegroundColor();
		this.font = application.getDefaultFont();
		// Bold version of the default font, used for the footer label and the total.
		this.bold = this.bold = new Font(this.font.getName(), Font.BOLD,
				this.font.getSize());
		this.red = Color.decode(application.getGraphicString("red_color"));
		this.green = Color.decode(application.getGraphicString("green_color"));

		toolbarStatus = tabSt;
		this.dimension = dimension;

		try {
			this.portfolios = application.getPortafoglioManager()
					.retrieveSimPortfolies_0();
			// An out-of-range selection falls back to the first portfolio: selectedIndex 4 with 3
			// portfolios gives pfIndex 0. With an empty list or a failed retrieval pfIndex stays
			// -1 and no tab strip is built.
			if (this.portfolios != null && this.portfolios.length != 0) {
				this.pfIndex = selectedIndex < this.portfolios.length ? selectedIndex
						: 0;
			}
		} catch (IWException e) {
			application.handleException(e);
		}

		// All three open actions share the same per-user window limit and build their warning text
		// from it.
		int maxBooks = application.getUserManager().getMaxNumberOfBook();
		String openStr = application.getResourceString("OPEN_LABEL");
		this.detachOrderEntry = new CheckDetachInternalWindowAction(openStr
				+ " " + application.getResourceString("BOOK_LABEL"),
				application, OrderEntryWindow.class, null, OrderEntry.class,
				maxBooks, application.getResourceStringParameter(
						"BOOK_NUMBER_WARNING", Integer.valueOf(maxBooks)));

		this.iwChartAction = new CheckDetachInternalWindowAction(openStr
				+ " Graphic Tool", application, IWChartWindow.class,
				new Class[] { Application.class, String.class },
				IWChartWindow.class, maxBooks,
				application.getResourceStringMultiParameter(
						"TBT_NUMBER_WARNING", new Object[] {
								Integer.valueOf(maxBooks), "Graphic Tools" }));

		this.openVerticalMatrix = new CheckDetachInternalWindowAction(openStr
				+ " VerticalMatrix", application, VerticalMatrixWindow.class,
				null, OrderEntry.class, maxBooks, application
						.getResourceStringParameter("BOOK_NUMBER_WARNING",
								Integer.valueOf(maxBooks)));
		this.openVerticalMatrix.setHideHeader(true);
		// SimulatedPortfolio column layout and Portafoglio row format; createTable, the column
		// chooser and calculateTotalPl all read these two fields.
		this.tableFormat = application.getTableFormat("SimulatedPortfolio");
		this.dataFormat = application.getDataFormat("Portafoglio");
		DataFormat stockDataFormat = application.getDataFormat("Stock");
		application.getDataFormat("StockPrice");
		stockToPortafoglioTR = new DataTranscriber(stockDataFormat,
				dataFormat);

		// Must run before createMainPanel, because the table is built with contentFont and
		// popupListener, both set here.
		initialization();
		this.externalPanel = GraphicUtil
				.createPanelWithInsets(new Insets(0, 0, 0, 0));
		this.externalPanel.setLayout(new BorderLayout(0, 0));
		this.externalPanel.setBackground(this.deskColor);
		this.externalPanel.add(BorderLayout.CENTER, createMainPanel());
		// The tab strip needs a selected portfolio; with TOOLBAR_NONE toolbar stays null and
		// fitWindow2 falls back to a 19-pixel estimate.
		if (this.pfIndex >= 0) {
			if (toolbarStatus == TOOLBAR_UP) {
				toolbar = createUpToolbar();
				this.externalPanel.add(BorderLayout.NORTH, toolbar);
			} else if (toolbarStatus == TOOLBAR_LOW) {
				toolbar = createLowToolbar();
				this.externalPanel.add(BorderLayout.SOUTH, toolbar);
			}
		}
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add(BorderLayout.CENTER, this.externalPanel);
		
		// Registers the window itself as drop target; reloadTableFormat registers the new scroll
		// pane again after a rebuild.
		initDropTarget(this);
		createPopupMenu();
		setTitle(application.getResourceString("portafoglioSimLabel"));

	}

	/**
	 * Sizes the window to its contents unless it is maximized; x and y are the window's position
	 * and are used only to keep its bottom edge inside the desktop.
	 */
	public void fitWindow2(int x, int y, boolean fromReloadGraphics) {
		if (!isMaximum()) {

			// Scale taken from the content font against a 10-point base: a 12-point font gives
			// factor 1.2.
			double factor = this.contentFont.getSize() / Double.valueOf(10.0);
			// At least 3 rows are allowed for, so a new or empty portfolio still opens at a usable
			// height.
			int rowCount = this.table.getRowCount();
			if (rowCount < 3)
				rowCount = 3;
			// One spare row is added except after a graphics reload. A header not yet laid out
			// reports height 0 and is estimated as 16 times factor plus 1: 20 pixels at factor
			// 1.2. Example: 5 rows of 15 pixels and a 20-pixel header give (5 + 1) * 15 + 20 =
			// 110.
			int rowHeight = (rowCount + (fromReloadGraphics ? 0 : 1))
					* this.table.getRowHeight()
					+ (this.table.getTableHeader().getHeight() == 0 ? (int) (Double
							.valueOf(16) * factor) + 1 : this.table
							.getTableHeader().getHeight());

			// Three cases: a fixed dimension outside a graphics reload wins outright; a graphics
			// reload takes the uncapped content height; otherwise the content height is capped at
			// 500. Example: 27 + 110 of rows + a 22-pixel toolbar + the 29-pixel footer = 188,
			// below the cap.
			int height;
			if (this.dimension != null && !fromReloadGraphics) {
				height = this.dimension.height;
			} else if (fromReloadGraphics) {

				height = 27
						+ rowHeight
						+ (this.toolbar != null ? this.toolbar
								.getPreferredSize().height : 19)
						+ (this.footerPanel != null ? this.footerPanel
								.getPreferredSize().height : 29);
			} else {

				height = Math.min(
						27
								+ rowHeight
								+ (this.toolbar != null ? this.toolbar
										.getPreferredSize().height : 19)
								+ (this.footerPanel != null ? this.footerPanel
										.getPreferredSize().height : 29),
						this.dimension == null ? maxDimension.height
								: this.dimension.height);
			}

			int width = 0;
			int columnWidth;
			// Without a fixed dimension the width is the sum of the preferred column widths plus
			// half the column count, for example 10 columns of 80 pixels give 800 + 5 = 805.
			if (this.dimension == null) {
				for (int i = 0; i < this.table.getColumnCount(); i++) {
					columnWidth = this.table.getColumnModel().getColumn(i)
							.getPreferredWidth();
					width += columnWidth;
				}
				width += this.table.getColumnModel().getColumnCount() / 2;
			} else {
				width = this.dimension.width;
			}

			// scale the width by the font size
			if (this.table != null
					&& this.table.getAutoResizeMode() != JTable.AUTO_RESIZE_OFF) {
				// The table built by createTable uses AUTO_RESIZE_OFF, so this scaling is skipped
				// for it and the column widths are taken as they are.
				Double scaledWidth = Double.valueOf(width) * factor;
				width = scaledWidth.intValue();
			}

			// Room for the vertical scroll bar once the height has reached the cap.
			if (height >= maxDimension.height && this.dimension == null) {
				width += 16;
			}

			// Clamped to the outer frame width minus 12; the extra 15 pixels of height leave room
			// for the horizontal scroll bar that the narrower window will show.
			if ((application.getExternalFrame().getWidth() - 12) < width) {
				width = application.getExternalFrame().getWidth() - 12;
				height += 15;
			}

			// Keeps the bottom edge inside the desktop: at y = 400 on a 700-pixel desktop the
			// height becomes at most 300.
			if (application.getDesktopPane() != null
					&& ((y + height) > application.getDesktopPane().getSize().height)) {
				height = (-y + application.getDesktopPane().getHeight());
			}

			// Both preferred size and current size are set, so a later pack keeps the computed
			// size.
			setPreferredSize(new Dimension(width, height));
			setSize(new Dimension(width, height));
		}
	}

	/**
	 * Reads the table's fonts and colors, creates the refresh action and the popup, and builds the
	 * listeners and runnables that the rest of the class shares; it must run before the table is
	 * built.
	 */
	protected void initialization() {

		this.tableGraphics = application.getFontsColors().getTableGraphic(
				"SimulatedPortfolio");

		// With no user setting the default graphics are cloned, so the window and the fonts and
		// colors dialog hold their own object and not the default one.
		if (this.tableGraphics == null) {
			this.tableGraphics = (TableGraphics) application
					.getDefaultFontsColors()
					.getTableGraphic("SimulatedPortfolio").clone();
		}

		this.tableBGColor = this.tableGraphics.getCBG();
		this.tableOddBGColor = this.tableGraphics.getOddBG();
		this.tableFGColor = this.tableGraphics.getCFG();
		this.tableOddFGColor = this.tableGraphics.getOddFG();
		this.headerBGColor = this.tableGraphics.getHBG();
		this.headerMiddleBGColor = this.tableGraphics.getMiddleHBG();
		this.headerFGColor = this.tableGraphics.getHFG();
		this.contentFont = this.tableGraphics.getCFont();
		this.headerFont = this.tableGraphics.getHFont();
		// Remembers the font size the window was last sized for; reloadGraphics updates it after
		// refitting.
		this.oldFontSize = this.contentFont.getSize();
		refreshAction = new RefreshAction(application
				.getResourceString("REFRESH_LABEL"));
		
		

		// The popup recomputes which actions are enabled each time it is shown, because they
		// depend on the current selection.
		this.popup = new JPopupMenu() {
			public void show(Component invoker, int x, int y) {

				boolean enable;
				Table t = SimulatedPortfolioWindow.this.table;
				int row = t.getSelectedRow();
				// The instrument actions need exactly one selected cell and a row that has an
				// instrument id in field 2; the blank entry row has none, so they stay disabled
				// there.
				enable = t.getSelectedColumn() >= 0;
				if (enable) {
					int[] cols = t.getSelectedColumns();
					int[] rows = t.getSelectedRows();
					enable = cols.length == 1 && rows.length == 1;
				}
				String id = null;
				if (SimulatedPortfolioWindow.this.tableDataSource
						.getDataSource() != null
						&& row >= 0) {
					id = (String) SimulatedPortfolioWindow.this.tableDataSource
							.getDataSource().getRowDataField(
									t.convertViewRowToModel(row), 2);
				}
				enable &= id != null;
				SimulatedPortfolioWindow.this.detachOrderEntry
						.setEnabled(enable);
				// Constructor arguments for the order entry window: the instrument id followed by
				// fixed values, the same array the double-click handler on the symbol and name
				// columns builds.
				Object[] params = {
						SimulatedPortfolioWindow.this.application, id,
						new Integer(5),
						Integer.valueOf(0), Boolean.valueOf(false), null,
						null, null, null, null };
				SimulatedPortfolioWindow.this.detachOrderEntry
						.setConstructorParameters(params);
				params = new Object[] { SimulatedPortfolioWindow.this.application, id };
				SimulatedPortfolioWindow.this.iwChartAction
						.setConstructorParameters(params);
				SimulatedPortfolioWindow.this.iwChartAction.setEnabled(enable);
				params = new Object[] {
						SimulatedPortfolioWindow.this.application, id,
						Boolean.valueOf(false), Boolean.valueOf(false) };
				SimulatedPortfolioWindow.this.openVerticalMatrix
						.setConstructorParameters(params);
				SimulatedPortfolioWindow.this.openVerticalMatrix
						.setEnabled(enable);
				SimulatedPortfolioWindow.this.openVerticalMatrix
						.setEnabled(enable);

				// The tab settings action makes sense only when there is at least one portfolio to
				// show as a tab.
				SimulatedPortfolioWindow.this.changeToolbar
						.setEnabled(SimulatedPortfolioWindow.this.portfolios != null
								&& SimulatedPortfolioWindow.this.portfolios.length != 0);

				// Positions the popup so that it stays inside the desktop: cy and cx estimate its
				// far corner in desktop coordinates from the click point minus the scroll offsets,
				// plus the popup size, the window position and, vertically, the header and toolbar
				// heights.
				Dimension dim = SimulatedPortfolioWindow.this.popup
						.getPreferredSize();
				Point loc = SimulatedPortfolioWindow.this.getLocation();
				int other = SimulatedPortfolioWindow.this.table
						.getTableHeader().getSize().height
						+ (SimulatedPortfolioWindow.this.toolbar == null ? 0
								: SimulatedPortfolioWindow.this.toolbar
										.getSize().height);
				int scrollVert = SimulatedPortfolioWindow.this.tableScrollPane
						.getVerticalScrollBar().getValue();
				int scrollHor = SimulatedPortfolioWindow.this.tableScrollPane
						.getHorizontalScrollBar().getValue();
				int cy = y - scrollVert + dim.height + loc.y + other;
				int cx = x - scrollHor + dim.width + loc.x;

				Dimension tot = SimulatedPortfolioWindow.this.application
						.getDesktopPaneDimension();
				// Overflow moves the popup back by the exact excess vertically (cy 650 on a
				// 600-pixel desktop lifts it by 50) and flips it horizontally to the left of the
				// click by its full width.
				boolean flagy = tot.height >= cy, flagx = tot.width >= cx;
				if (!flagy) {
					y -= cy - tot.height;
				}
				if (!flagx) {
					x -= dim.width;
				}

				super.show(invoker, x, y);
			}
		};
		this.popupListener = new PopupListener(this.popup);

		// Receives stock price updates for every instrument in the table; only the per-row update
		// does work, and the table-level update and insertRow are ignored.
		this.pricesListener = new UpdateListener() {
			public boolean update(TableDataI dataUpdate) {
				return true;
			}
			
			public void insertRow(DataI dataUpdate) {
			}
			
			public boolean isValidListener() {
				return true;
			}

			// Returns 0 when a row with the update's instrument id existed and was updated, -1
			// otherwise; the total is recomputed only on a match.
			public int update(DataI dataUpdate, int keyIndex) {

				boolean update = false;
				if (dataUpdate != null) {
					// A fresh 68-slot row, so only the fields the transcriber fills reach the
					// table and the position's own quantity and price are left as they are.
					ArrayData portData = new ArrayData(9,
							new Object[68]);
					// Field 32 is cleared on the incoming update object itself before
					// transcription, so it is not copied into the portfolio row.
					if (dataUpdate.getFieldValue(32) != null) {
						dataUpdate
								.setFieldValue(32, null);
					}
					SimulatedPortfolioWindow.this.stockToPortafoglioTR.trascribeData(
							dataUpdate, portData);
					// the instrument's traded countervalue is not the position's (field 45)
					portData.setFieldValue(45, null);

					// Matches rows on field 2, the instrument id.
					update = SimulatedPortfolioWindow.this.tableDataSource.update(
							portData, 2) >= 0;
					if (update) {
						SimulatedPortfolioWindow.this.calculateTotalPl();
					}
					
					
				}
				return update ? 0 : -1;
			}
		};

		// Receives exchange-rate updates for the currencies the positions use, copying forex
		// fields 12, 9 and 0 into portfolio fields 43, 42 and 41.
		this.forexListener = new UpdateListener() {
			public boolean update(TableDataI dataUpdate) {
				return true;
			}

			public void insertRow(DataI dataUpdate) {
			}
			
			public boolean isValidListener() {
				return true;
			}

			public int update(DataI dataUpdate, int keyIndex) {

				// Ignored until refresh has set a data source, since an update can arrive while
				// the table is being rebuilt.
				if ((dataUpdate != null)
						&& (SimulatedPortfolioWindow.this.tableDataSource
								.getDataSource() != null)) {
					ArrayData portData = new ArrayData(9,
							new Object[68]);

					portData
							.setFieldValue(43, dataUpdate
									.getFieldValue(12));
					portData.setFieldValue(42,
							dataUpdate.getFieldValue(9));
					portData.setFieldValue(41,
							dataUpdate
									.getFieldValue(0));

					// Keyed on field 41, the forex instrument id, which several positions in the
					// same currency share.
					SimulatedPortfolioWindow.this.tableDataSource
							.multipleKeyUpdate(portData,
									41);
					SimulatedPortfolioWindow.this.calculateTotalPl();
				}

				// Returns -1 whether or not any row matched.
				return -1;
			}
		};

		// Runs refresh through the outer instance; because refresh is synchronized, overlapping
		// starts from several clicks run one after another.
		this.refreshRunnable = new Runnable() {
			public void run() {
				SimulatedPortfolioWindow.this.refresh();
			}
		};

		// A left release on another tab swaps the selected and deselected colors, moves the border
		// gap under the new tab, takes pfIndex from the tab's name and reloads on a new thread;
		// releasing on the tab already selected does nothing.
		this.tabSelectionListener = new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					JComponent tab = (JComponent) e.getSource();
					if (tab != null
							&& tab != SimulatedPortfolioWindow.this.selectedTab) {
						((GradientTabLabel) tab).setSelected(true);
						tab.setForeground(SimulatedPortfolioWindow.this.fgColor);
						if (SimulatedPortfolioWindow.this.selectedTab != null) {
							((GradientTabLabel) SimulatedPortfolioWindow.this.selectedTab)
									.setSelected(false);
							SimulatedPortfolioWindow.this.selectedTab
									.setForeground(SimulatedPortfolioWindow.this.deselTabColor);
						}

						SimulatedPortfolioWindow.this.selectedTab = tab;
						SimulatedPortfolioWindow.this
								.createRelativeBorder(SimulatedPortfolioWindow.this.toolbar);

						// The name is the index string that createUpToolbar and createLowToolbar
						// gave the tab, so "2" selects portfolios[2].
						SimulatedPortfolioWindow.this.pfIndex = Integer
								.parseInt(SimulatedPortfolioWindow.this.selectedTab
										.getName());
						new Thread(
								SimulatedPortfolioWindow.this.refreshRunnable)
								.start();
					}
				}
			}
		};
	}

	/**
	 * Fills the popup created in initialization, so it must run after it; the menu holds the three
	 * open actions, refresh, a settings submenu, copy and close, separated by MySeparator lines.
	 */
	protected void createPopupMenu() {
		JMenuItem menuItem;
		String openStr = application.getResourceString("OPEN_LABEL");
		menuItem = new JMenuItem(this.detachOrderEntry);
		menuItem.setBackground(this.confBgColor);
		menuItem.setForeground(this.confFgColor);
		menuItem.setFont(this.font);
		this.popup.add(menuItem);
		menuItem = new JMenuItem(this.openVerticalMatrix);
		menuItem.setBackground(this.confBgColor);
		menuItem.setForeground(this.confFgColor);
		menuItem.setFont(this.font);
		this.popup.add(menuItem);
		menuItem = new JMenuItem(this.iwChartAction);
		menuItem.setBackground(this.confBgColor);
		menuItem.setForeground(this.confFgColor);
		menuItem.setFont(this.font);
		this.popup.add(menuItem);

		this.popup.add(new MySeparator(this.confBgColor));

		menuItem = new JMenuItem(this.refreshAction);
		menuItem.setBackground(this.confBgColor);
		menuItem.setForeground(this.confFgColor);
		menuItem.setFont(this.font);
		this.popup.add(menuItem);

		this.popup.add(new MySeparator(this.confBgColor));

		String settingStr = application.getResourceString("SETTINGS_LABEL");

		
		
		JMenu settingsMenu = new JMenu(settingStr + "...");
		settingsMenu.setBackground(this.confBgColor);
		settingsMenu.setForeground(this.confFgColor);
		settingsMenu.setFont(this.font);

		
		this.confAction = new DetachSingleInternalWindowAction(application
				.getResourceString("FONT_AND_COLOR_LABEL"), application,
				FontsColorsChooserWindow.class, null,
				"SimulatedPortfolio");
		// The fonts and colors window receives this window's tableGraphics, so reloadGraphics
		// resets these parameters whenever that object is replaced.
		this.confAction.setConstructorParameters(new Object[] { application,
				this.tableGraphics, "SimulatedPortfolio", null,
				"SimulatedPortfolio" });
		this.confAction.setPoint(new Point(0, 0));
		JMenuItem configuraItem = new JMenuItem(this.confAction);
		configuraItem.setBackground(this.confBgColor);
		configuraItem.setForeground(this.confFgColor);
		configuraItem.setFont(this.font);
		settingsMenu.add(configuraItem);

		// The column chooser works on this window's tableFormat and dataFormat, which
		// reloadTableFormat then applies by rebuilding the table.
		this.columnAction = new DetachSingleInternalWindowAction(application
				.getResourceString("COLUMNS_LABEL"), application,
				ColumnsChooserWindow.class, null, "SimulatedPortfolio");
		this.columnAction.setConstructorParameters(new Object[] { application,
				"SimulatedPortfolio", "SimulatedPortfolio",
				this.tableFormat, this.dataFormat, null });
		this.columnAction.setPoint(new Point(0, 0));
		JMenuItem columnChooserItem = new JMenuItem(this.columnAction);
		columnChooserItem.setBackground(this.confBgColor);
		columnChooserItem.setForeground(this.confFgColor);
		columnChooserItem.setFont(this.font);
		settingsMenu.add(columnChooserItem);
		
		// Opens the window that adds and removes simulated portfolios; reloadPortfolioSim then
		// picks up the new list.
		this.addRemoveAction = new DetachSingleInternalWindowAction(application
				.getResourceString("addRemoveLabel"), application,
				SimPortfolioAddRemoveWindow.class,null	);
		this.addRemoveAction.setConstructorParameters(new Object[] { application });

		this.addRemoveAction.setPoint(new Point(0, 0));
		JMenuItem addRemoveItem = new JMenuItem(this.addRemoveAction);
		addRemoveItem.setBackground(this.confBgColor);
		addRemoveItem.setForeground(this.confFgColor);
		addRemoveItem.setFont(this.font);
		settingsMenu.add(addRemoveItem);
		
		// The toolbar choice opens TabsConfiguration, which calls changeTabStatus with the chosen
		// position.
		this.changeToolbar = new ChangeToolbar(application
				.getResourceString("TAB_LABEL"));
		menuItem = new JMenuItem(this.changeToolbar);
		menuItem.setBackground(this.confBgColor);
		menuItem.setForeground(this.confFgColor);
		menuItem.setFont(this.font);
		settingsMenu.add(menuItem);

		this.popup.add(settingsMenu);

		this.popup.add(new MySeparator(this.confBgColor));

		// The copy action receives the popup, and its key stroke, when there is one, becomes the
		// menu accelerator.
		ActionTemplate copyAction = new CopyTextAction(this.popup, application);
		menuItem = new JMenuItem(copyAction);
		// set key binding
		KeyStroke keyStroke = (KeyStroke) copyAction.getKeyStroke();
		if (keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(this.confBgColor);
		menuItem.setForeground(this.confFgColor);
		menuItem.setFont(this.font);
		this.popup.add(menuItem);

		this.popup.add(new MySeparator(this.confBgColor));

		// close action entry
		CloseAction closeAction = new CloseAction(application
				.getResourceString("CLOSE_LABEL"), application, this);
		menuItem = new JMenuItem(closeAction);
		// set key binding
		keyStroke = (KeyStroke) closeAction.getKeyStroke();
		if (keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(this.confBgColor);
		menuItem.setForeground(this.confFgColor);
		menuItem.setFont(this.font);
		this.popup.add(menuItem);
	}

	/**
	 * Table in the center and the total footer below it, separated by a 2-pixel gap.
	 */
	protected JPanel createMainPanel() {

		this.mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 1, 0,
				1));
		this.mainPanel.setLayout(new BorderLayout(0, 2));
		this.mainPanel.add(BorderLayout.CENTER, createTable(false));
		this.mainPanel.add(BorderLayout.SOUTH, createFooter());
		this.mainPanel.setBackground(this.bgColor);
		return this.mainPanel;
	}

	/**
	 * Builds the table once (the first call, from createMainPanel) or rebuilds it from the current
	 * tableFormat when reloadTF is true; in every other case it returns the existing scroll pane.
	 */
	protected synchronized JScrollPane createTable(boolean reloadTF) {
		if (reloadTF || this.tableScrollPane == null) {
			if (tableFormat == null)
				this.tableFormat = application
						.getTableFormat("SimulatedPortfolio");

			// With an existing source, a plain rebuild drops all subscriptions on a background
			// thread, while a format reload only detaches the listeners, because the old rows are
			// reused and addTableDataListners attaches them again.
			if (this.tableDataSource != null) {
				this.tableDataSource.removeTableModelListener(this.table);
				if (!reloadTF) {
					Runnable runnable = new Runnable() {

						public void run() {
							unsubscribe();
						}
					};
					new Thread(runnable).start();
				} else {
					removeTableDataListners();
				}
			}
			// The old rows are captured here, before the source is replaced, so a format reload
			// can put them into the new source.
			TableDataI simulatedData = (this.tableDataSource == null ? null
					: this.tableDataSource.getDataSource());
			if (this.tableDataSource != null) {
				((TableModelSorter) this.tableDataSource)
						.removeMouseListenerToHeaderInTable(table);
			}
			int[] indexes = null;
			// A new source on every build, so its column indexes are read from the format that is
			// current now.
			this.tableDataSource = new EditTableDataSource();

			// The localPl column's value expression is initialized here before calculateTotalPl
			// evaluates it row by row; the format must contain a column with that name.
			ColumnFormat cf = tableFormat
					.getColumnByName("localPl");
			cf.getCellValueExp().init(application, dataFormat.getId());
			this.table = new DragSourceTable(this.tableDataSource , tableFormat, true, CustomTableCellRenderer.ALLOW_SELECTION, true);

			this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			((DragSourceTable)this.table).setDragParameters(9, 2);
			((TableModelSorter) this.tableDataSource)
					.addMouseListenerToHeaderInTable(this.table);

			// The highlighter is tied to this table instance and reads the monitored columns from
			// the format.
			this.dataChangeHighlighter = new TableDataChangeHighlighter(this,
					table, tableFormat.getMonitoredColums());

			this.dataChangeHighlighter.setEnabled(application
					.getHighlighterStatus());
			this.dataChangeHighlighter.setMonocromatic(application
					.getHighlighterMonocromatic());
			this.dataChangeHighlighter.setColors(
					new Color(application.getUserSetup().getMonoColor()),
					new Color(application.getUserSetup().getBiColor1()),
					new Color(application.getUserSetup().getBiColor2()));
			

			this.table.setBackground(this.tableBGColor);
			this.table.setOddBgRowColor(this.tableOddBGColor);
			this.table.setForeground(this.tableFGColor);
			this.table.setOddFgRowColor(this.tableOddFGColor);
			
			this.table.setFont(this.contentFont);
			// Row height follows the content font: 12-point text gives 15-pixel rows.
			this.table.setRowHeight(this.contentFont.getSize() + 3);
			this.table.getTableHeader()
					.setDefaultRenderer(
							new HeaderGradientTableCellRender(0, this.bgColor,
									this.headerMiddleBGColor));
			this.table.getTableHeader().setBorder(
					BorderFactory.createCompoundBorder(
							BorderFactory.createMatteBorder(0, 0, 0, 0,
									Color.white), BorderFactory
									.createMatteBorder(2, 0, 0, 0,
											this.deskColor)));
			this.table.setGridColor(this.headerBGColor);
			this.table.getTableHeader().setBackground(this.headerBGColor);
			this.table.getTableHeader().setForeground(this.headerFGColor);
			this.table.getTableHeader().setFont(this.headerFont);

			// Quantity editor: integer field in a spinner with step 1.0, while SpinQtyAddictional
			// supplies a quantity taken from the instrument's reference data.
			this.qtyEditorField = createQuantityField(Integer.valueOf(0));
			this.qtyEditorField.setFont(this.contentFont);
			this.qtyEditorField.setForeground(this.confFgColor);
			this.qtyEditorField.setBorder(BorderFactory.createEmptyBorder(0, 0,
					0, 0));
			SpinNumberField snfQty = new SpinNumberField(this.qtyEditorField,
					new Double(1.0), null, Color.lightGray, 3);
			snfQty.setMinimumNumber(null);
			this.qtyEditor = new SpinNumberCellEditor(snfQty,
					new SpinQtyAddictional());
			// The column indexes come from EditTableDataSource, the same indexes isCellEditable
			// and setValueAt compare against.
			TableColumn col = this.table.getColumnModel().getColumn(
					((EditTableDataSource) tableDataSource).qtaColumnIndex);
			col.setCellEditor(this.qtyEditor);

			this.prcEditorField = createPriceField(new Double(0.0));
			this.prcEditorField.setFont(this.contentFont);
			this.prcEditorField.setForeground(this.confFgColor);
			this.prcEditorField.setBorder(BorderFactory.createEmptyBorder(0, 0,
					0, 0));
			// Price editor: 4-decimal field in a spinner with step 0.1, with SpinPriceAddictional
			// supplying field 15 of the row and a tick decoder for the instrument.
			SpinNumberField snfPrice = new SpinNumberField(
					this.prcEditorField, new Double(0.1), null, Color.lightGray, 3);
			this.priceEditor = new SpinNumberCellEditor(snfPrice,
					new SpinPriceAddictional());
			col = this.table.getColumnModel().getColumn(
					((EditTableDataSource) tableDataSource).pzoColumnIndex);
			col.setCellEditor(this.priceEditor);

			this.symbolEditorField = new JTextField();
			this.symbolEditorField.setFont(this.contentFont);
			this.symbolEditorField.setForeground(this.confFgColor);
			this.symbolEditorField.setBorder(BorderFactory.createEmptyBorder(0,
					0, 0, 0));
			// Symbol editor used only on rows not yet saved, where the user types a new
			// instrument.
			this.symbolEditor = new MyTextFieldEditor(this.symbolEditorField);
			col = this.table.getColumnModel().getColumn(
					((EditTableDataSource) tableDataSource).symbolColumnIndex);
			col.setCellEditor(this.symbolEditor);

			// The alignment arguments are SwingConstants values: 4 is RIGHT, 2 is LEFT and 0 is
			// CENTER.
			MyCustomTableCellRender render1 = new MyCustomTableCellRender(tableFormat, 4,CustomTableCellRenderer.ALLOW_SELECTION, application);
			MyCustomTableCellRender render2 = new MyCustomTableCellRender(tableFormat, 2,CustomTableCellRenderer.ALLOW_SELECTION, application);
			MyCustomTableCellRender render3 = new MyCustomTableCellRender(tableFormat, 0,CustomTableCellRenderer.ALLOW_SELECTION, application);
			this.table.setRenders(render1, render2,render3);

			this.table.addMouseListener(this.popupListener);

			this.table.addMouseListener(new MouseAdapter() {
				
				/*
				 * (non-Javadoc)
				 * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
				 */
				public void mouseReleased(MouseEvent e) {
					// A single left click on the editRow column drives the row's edit cycle and a
					// click on deleteRow deletes it; view coordinates are converted to model
					// coordinates first, so both work under any sort order.
					Point p = e.getPoint();
					int col = table.columnAtPoint(p);
					int row = table.rowAtPoint(p);
					TableDataI dataSource = tableDataSource.getDataSource();

					if (SwingUtilities.isLeftMouseButton(e)
							&& e.getClickCount() == 1 && dataSource != null
							&& row >= 0 && col >= 0) {
						int col1 = table.convertColumnIndexToModel(col);
						int row1 = table.convertViewRowToModel(row);
						String columnName = tableFormat.getColumn(col1).getColumnName();
						if(columnName.equals("editRow")) {
							String pfId = (String)tableDataSource.getDataSource().getRowDataField(row1, 0);
							Integer edit = (Integer)tableDataSource.getDataSource().getRowDataField(row1, 1);
							// Field 0 holds the saved position id and field 1 the edit flag. A
							// saved row whose flag is 0 or null enters edit mode (flag 1); a saved
							// row in edit mode leaves it (flag 0) and is saved as an update; a row
							// without an id is the entry row and is saved as an insert.
							if(pfId!=null && (edit==null || edit.intValue()==0)) {
								tableDataSource.getDataSource().setRowDataField(row1, 1, Integer.valueOf(1));
							} else if(pfId!=null) {
								tableDataSource.getDataSource().setRowDataField(row1, 1, Integer.valueOf(0));
								saveRow(row1, PortafoglioManager.ACTION_UPDATE);
							} else {
								saveRow(row1, PortafoglioManager.ACTION_INSERT);
							}							
							table.repaint();
						} else if(columnName.equals("deleteRow")){
							// Only saved rows can be deleted; on the entry row the click does
							// nothing.
							String pfId = (String)tableDataSource.getDataSource().getRowDataField(row1, 0);
							if(pfId!=null) {
								deleteRow(row1);
							}
						}
					}
				}	
				// A double click on the symbol or name column opens the order entry window for
				// that row's instrument.
				public void mousePressed(MouseEvent e) {
					if (SwingUtilities.isLeftMouseButton(e) &&
							e.getClickCount()==2) {
						Point p = e.getPoint();
						int col = table.columnAtPoint(p);
						int row = table.rowAtPoint(p);
						TableDataI dataSource = tableDataSource.getDataSource();

						if (dataSource != null && row >= 0) {
							int modelColumn = table.convertColumnIndexToModel(col);
							int modelRow = table.convertViewRowToModel(row);
							// An empty name when no column is under the pointer, so the equality
							// checks below fail without a lookup.
							String columnName = "";
							if(modelColumn>-1) {
								columnName = tableFormat.getColumn(modelColumn).getColumnName();
							}
							if (columnName.equals("symbol") || columnName.equals("name")) {
								String instrumentId = (String)dataSource.getRowData(modelRow).getFieldValue(2);
								if(instrumentId!=null) {
									Object [] params = {application,
											instrumentId,
											new Integer(5),
											Integer.valueOf(0), Boolean.valueOf(false), null,
											null, null, null, null };
									detachOrderEntry.setConstructorParameters(params);
									detachOrderEntry.perform();
								}
							}
						}
					}
				}
			});

			
			// The source is linked to the table only after the listeners are attached.
			this.tableDataSource.setTable(table);

			this.tableScrollPane = new JScrollPane(this.table);
			this.tableScrollPane.setBackground(this.confBgColor);
			this.tableScrollPane.getHorizontalScrollBar().setUI(
					(ScrollBarUI) GradientScrollBarUI.createUI(this.tableScrollPane
							.getHorizontalScrollBar(), this.confBgColor));
			this.tableScrollPane.getVerticalScrollBar().setUI(
					(ScrollBarUI) GradientScrollBarUI.createUI(this.tableScrollPane
							.getVerticalScrollBar(), this.confBgColor));
			this.tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
			this.tableScrollPane.getViewport().setBackground(this.bgColor);

			this.tableScrollPane.addMouseListener(this.popupListener);

			// First build: rows are loaded on a background thread by refresh, after which the
			// viewport is sized to the table's width minus 40 by 150 pixels while the window is
			// not maximized.
			if (!reloadTF) {
				Runnable runnable = new Runnable() {
					public void run() {
						refresh();
						if (!isMaximum()) {
							table
									.setPreferredScrollableViewportSize(new Dimension(
											table.getRealPreferredSize().width - 40,
											150));
						}
					}
				};
				new Thread(runnable).start();
			} else {
				// Format reload: the captured rows go into the new source, listeners and
				// highlighter are restarted, and pack resizes the window; reloadTableFormat then
				// restores the earlier size.
				this.tableDataSource.setData(simulatedData);
				addTableDataListners();
				dataChangeHighlighter.start();
				table.setPreferredScrollableViewportSize(new Dimension(table
						.getRealPreferredSize().width - 40, 150));
				pack();
				
			}
		}
		return this.tableScrollPane;
	}

	/**
	 * Replaces all rows with those of the selected portfolio. Editing, the highlighter and the old
	 * subscriptions are stopped first, because unsubscribe reads the instrument ids from the rows
	 * about to be replaced.
	 */
	protected synchronized void refresh() {

		this.stopEditing();
		this.dataChangeHighlighter.stop();
		this.unsubscribe();
		ArrayData[] arrayData = null;
		// Nothing is fetched without a selected portfolio; a failed fetch only prints the stack
		// trace and leads to the blank table below.
		if (this.pfIndex >= 0) {
			try {
				arrayData = this.application.getPortafoglioManager().retrieveSingleSimPortfolio(
						null,this.portfolios[this.pfIndex][0] );
			} catch (IWException ex) {
				ex.printStackTrace();
			}
		}
		TableDataI simulatedData;
		if (arrayData != null) {
			simulatedData = new UpdatableTableData(9,
					arrayData);
		} else {
			// With no rows loaded the table still gets one blank entry row, with edit flag 1,
			// quantity 1 and price 0.1, the same defaults insertEmptyRow uses.
			ArrayData empty = new ArrayData(9,
					new Object[68]);
			empty.setFieldValue(1, Integer
					.valueOf(1));
			empty.setFieldValue(3, Integer.valueOf(1));
			empty
					.setFieldValue(4, Double
							.valueOf(0.1));
			simulatedData = new UpdatableTableData(9,
					new ArrayData[] { empty });
		}
		
		
		this.tableDataSource.setData(simulatedData);

		
		

		// Sized before the entry row is appended; fitWindow2 allows one spare row for it when not
		// called from a graphics reload.
		fitWindow2(getLocation().x, getLocation().y, false);

		if (arrayData != null) {
			insertEmptyRow();
		}

		// The loaded rows are copied into a final local so the subscription thread does not depend
		// on later changes.
		final ArrayData[] array = arrayData;
		Runnable runnable = new Runnable() {
			public void run() {
				if (array != null) {
					int eurFound = 0;
					String[] instruments = new String[array.length];
					String[] forexInstrumenIds = new String[array.length];
					// For each position, a partial row carrying only the instrument id and the
					// currency data is pushed through update, keyed on field 2.
					for (int i = 0; i < array.length; i++) {
						ArrayData portData = new ArrayData(9,
								new Object[68]);
						instruments[i] = (String) array[i]
								.getFieldValue(2);
						String currency = (String) array[i]
								.getFieldValue(13);
						portData.setFieldValue(2,
								instruments[i]);
						// Other currencies are looked up by the symbol "EUR" plus the currency,
						// for example "EURUSD" for USD; EUR and IND positions get 1 in fields 42
						// and 43 and subscribe to no forex.
						if ((currency != null) && (!currency.equals("EUR")) && (!currency.equals("IND"))) {

							forexInstrumenIds[i] = application
									.getForexAnagManager()
									.getInstrumentIdFromSymbol("EUR" + currency);
							portData.setFieldValue(
									41,
									forexInstrumenIds[i]);

						} else {
							portData.setFieldValue(42,
									new Double(1));
							portData.setFieldValue(43,
									new Double(1));
						}
						SimulatedPortfolioWindow.this.tableDataSource.update(
								portData, 2);
					}
					// Each distinct forex id is subscribed only once, even when several positions
					// use the same currency.
					Vector<String> forexId = new Vector<String>();
					for (int i = 0; i < forexInstrumenIds.length; i++) {
						if (forexInstrumenIds[i] != null
								&& !forexId.contains(forexInstrumenIds[i])) {
							forexId.add(forexInstrumenIds[i]);
							application.getForexAnagManager()
									.subscribeForex(forexInstrumenIds[i],
											forexListener);
						}
					}

					// Every instrument in the portfolio is subscribed to price updates through
					// pricesListener in one call.
					application.getStockInfoManager().subscribe(instruments,
							pricesListener);
				} 
				SimulatedPortfolioWindow.this.validate();
				calculateTotalPl();
			}
		};

		// The subscription work runs off the caller's thread; the highlighter restarts at once,
		// without waiting for it.
		new Thread(runnable).start();
		
		this.dataChangeHighlighter.start();
	}

	
	/**
	 * Puts the symbol from the instrument's reference data (field 1) into the symbol editor and
	 * into field 6 of the last row, the entry row; an unknown instrument id changes nothing.
	 */
	public void addItem (String instrumentId) {
		DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
		if(anag!=null) {
			symbolEditorField.setText((String)anag.getFieldValue(1));
			int row=tableDataSource.getRowCount()-1;
			tableDataSource.getDataSource().setRowDataField(row, 6, 
					anag.getFieldValue(1));
			tableDataSource.fireTableRowsUpdated(row, row, 0);
		}
	}
	
	
	/**
	 * Appends the blank entry row: edit flag 1 makes its quantity and price editable, and a null
	 * field 0 makes its symbol editable.
	 */
	protected void insertEmptyRow() {
		ArrayData empty = new ArrayData(9,
				new Object[68]);
		empty.setFieldValue(1, Integer
				.valueOf(1));
		empty.setFieldValue(3, Integer.valueOf(1));
		empty.setFieldValue(4, Double
				.valueOf(0.1));
		tableDataSource.insertRow(empty,false);
	}
	
	/**
	 * Detaches the listeners from each row's instrument and forex id without ending the
	 * subscriptions; rows without an instrument id, such as the entry row, are skipped.
	 * addTableDataListners is its counterpart.
	 */
	private synchronized void removeTableDataListners() {
		String instumentId = null;
		String forexInstrumentId = null;
		TableDataI dataSource = this.tableDataSource.getDataSource();
		if (dataSource != null) {
			for (int j = 0; dataSource != null && j < dataSource.getRowCount(); j++) {
				instumentId = (String) dataSource.getRowDataField(j,
						2);
				if (instumentId != null) {
					forexInstrumentId = (String) dataSource.getRowDataField(
							j, 41);
					application.getStockInfoManager().removeUpdateListner(
							instumentId, pricesListener);
					if (forexInstrumentId != null) {
						application.getForexAnagManager().removeUpdateListner(
								forexInstrumentId, forexListener);
					}
				}
			}
		}
	}
	
	/**
	 * Reattaches pricesListener and forexListener to the ids of the current rows, after
	 * createTable has moved them into a new source.
	 */
	private synchronized void addTableDataListners() {
		String instumentId = null;
		String forexInstruemntId = null;
		TableDataI dataSource = this.tableDataSource.getDataSource();
		if (dataSource != null) {
			for (int j = 0; dataSource != null && j < dataSource.getRowCount(); j++) {
				instumentId = (String) dataSource.getRowDataField(j,
						2);
				if (instumentId != null) {
					forexInstruemntId = (String) dataSource.getRowDataField(
							j, 41);
					application.getStockInfoManager().addUpdateListner(instumentId,
							pricesListener);
					if (forexInstruemntId != null) {
						application.getForexAnagManager().addUpdateListner(
								forexInstruemntId, forexListener);
					}
				}
			}
		}
	}

	/**
	 * Ends the price subscription for every row and the forex subscription for every forex id, in
	 * two bulk calls.
	 */
	protected void unsubscribe() {
		this.dataChangeHighlighter.stop();
		TableDataI simulatedData = this.tableDataSource.getDataSource();
		if (simulatedData != null) {
			// The instrument array has one slot per row, so the entry row contributes a null id;
			// the forex list keeps duplicates, one per row that has a forex id.
			String[] insrtumentsId = new String[simulatedData.getRowCount()];
			String forexId;
			Vector<String> curr = new Vector<String>();
			for (int j = 0; simulatedData != null && j < simulatedData.getRowCount(); j++) {
				insrtumentsId[j] = (String) simulatedData.getRowDataField(j,
						2);
				forexId = (String) simulatedData.getRowDataField(j,
						41);
				if (forexId != null) {
					curr.add(forexId);
				}
			}
			String[] forexInstrumentsId = new String[curr.size()];
			for (int i = 0; i < curr.size(); i++) {
				forexInstrumentsId[i] = (String) curr.elementAt(i);
			}
			application.getStockInfoManager().multipleUnsubscribe(
					insrtumentsId, pricesListener);
			if (forexInstrumentsId.length != 0)
				application.getForexAnagManager().unsubscribeForex(
						forexInstrumentsId, forexListener);
		}
	}

	/**
	 * Ends the subscriptions of a single row before it is removed; the forex subscription is kept
	 * while another row still uses the same currency.
	 */
	protected void unsubscribe(int row) {
		this.dataChangeHighlighter.stop();
		TableDataI simulatedData = this.tableDataSource.getDataSource();
		if (simulatedData != null) {
			String insrtumentsId = (String) simulatedData
					.getRowDataField(row, 2);
			String forexInstrumentId = (String) simulatedData.getRowDataField(row,
					41);
			String forexId;
			boolean found = false;
			for (int j = 0; !found && simulatedData != null && j < simulatedData.getRowCount(); j++) {
				if (j != row) {
					forexId = (String) simulatedData.getRowDataField(j,
							41);
					// A row without a forex id sets found at the first other row, so no forex
					// unsubscribe follows. Example: rows 0 and 2 both carry the EURUSD id;
					// removing row 0 finds row 2 and keeps the subscription.
					found = forexInstrumentId == null
							|| forexInstrumentId.equals(forexId);
				}
			}
			application.getStockInfoManager().unsubscribe(insrtumentsId,
					pricesListener);
			if (forexInstrumentId != null && !found)
				application.getForexAnagManager().unsubscribeForex(
						forexInstrumentId, forexListener);
		}
	}

	/**
	 * Footer with the P/L label, the read-only total, and an empty third cell that takes all spare
	 * width so the two stay on the left.
	 */
	protected JPanel createFooter() {
		this.plLabel = new JLabel(application.getResourceString("DC_pl")
				+ " EUR : ");
		this.plLabel.setFont(this.bold);
		this.plLabel.setForeground(this.fgColor);

		// Starts at "0" in green; calculateTotalPl rewrites the text and picks green or red from
		// the sign.
		this.plTheoTotalLabel = new RoundTextField("0",QTConstant.TRASPARENCY);
		this.plTheoTotalLabel.setFont(this.bold);
		this.plTheoTotalLabel.setForeground(this.green);
		this.plTheoTotalLabel.setEditable(false);
		this.plTheoTotalLabel.setPreferredSize(new Dimension(TEXT_FIELD_WIDTH,
				17));
		this.plTheoTotalLabel.setBackground(QTConstant.TRASPARENCY);
		this.plTheoTotalLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		this.plTheoTotalLabel.setFocusable(false);
		this.plTheoTotalLabel.setBackground(application
				.getConfBackgroundColor());

		this.footerPanel = GraphicUtil.createGradientPanel(GraphicUtil
				.getLightColor(this.bgColor, 90), this.bgColor,
				0);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		this.footerPanel.setLayout(gbl);

		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 1, 2, 3);

		GraphicUtil.gblAdd(this.footerPanel, this.plLabel, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(this.footerPanel, this.plTheoTotalLabel, gbc, 1, 0,
				1, 1);

		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		GraphicUtil.gblAdd(this.footerPanel, new JLabel(), gbc, 2, 0, 1, 1);
		this.footerPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0,
				Color.WHITE));
		// The fixed 29-pixel height matches the footer estimate fitWindow2 uses while footerPanel
		// is null.
		this.footerPanel.setPreferredSize(new Dimension(this.footerPanel
				.getWidth(), 29));
		return this.footerPanel;
	}

	/**
	 * Re-fetches the whole selected portfolio from the manager but updates only the position whose
	 * instrument id (field 2) matches the given model row.
	 */
	protected void updateSingleRow(int row) {
		ArrayData[] arrayData = null;
		if (this.pfIndex >= 0) {
			String instrumentId = (String)tableDataSource.getDataSource().
					getRowDataField(row,2);
			String symbol = (String)tableDataSource.getDataSource().
			getRowDataField(row,6);
			try {
				arrayData = this.application.getPortafoglioManager()
						.retrieveSingleSimPortfolio(
								null,this.portfolios[this.pfIndex][0] );
			} catch (IWException e) {
				e.printStackTrace();
			}
			DataI data = null;
			for(int i=0;data==null && arrayData!=null && i<arrayData.length;i++) {
				String id = (String)arrayData[i].getFieldValue(2);
				if(instrumentId.equals(id)) {
					data = arrayData[i];
				}
				}
			// When no fetched position matches, the row is left unchanged.
			if(data!=null) {
				this.tableDataSource.update(data, 2);
			}
		}
	}

	/**
	 * Reloads the list of portfolios after portfolios have been added or removed and always
	 * selects the first one, since the old index may no longer exist.
	 */
	public void reloadPortfolioSim() {

		try {
			this.portfolios = this.application.getPortafoglioManager().retrieveSimPortfolies_0();
			
			
			if (this.portfolios == null || this.portfolios.length == 0) {
				this.pfIndex = -1;
			} else {
				this.pfIndex = 0;
			}
		} catch (IWException e) {
			application.handleException(e);
		}
		
		reloadToolbar();
		
		new Thread(this.refreshRunnable).start();
		
	}

	/**
	 * Rebuilds the tab strip from the current list while keeping the window size; with an empty
	 * list the old strip is removed and none is added.
	 */
	public void reloadToolbar() {
		Dimension dim = getSize();
		
		if (this.toolbar != null) {
			this.externalPanel.remove(this.toolbar);
		}
		if (this.portfolios != null && this.portfolios.length != 0) {
			if (toolbarStatus == TOOLBAR_UP) {			
				toolbar = createUpToolbar();
				this.externalPanel.add(BorderLayout.NORTH, toolbar);
			} else if (toolbarStatus == TOOLBAR_LOW){
				toolbar = createLowToolbar();
				this.externalPanel.add(BorderLayout.SOUTH, toolbar);
			}
		}
		
		setSize(dim);
	}

	/**
	 * One tab per portfolio, named by its index; the tab whose name equals pfIndex is marked
	 * selected and stored as selectedTab.
	 */
	protected JPanel createUpToolbar() {
		this.upToolbar = GraphicUtil
				.createPanelWithInsets(new Insets(3, 1, 1, 0));
		this.upToolbar.setLayout(new BoxLayout(this.upToolbar, BoxLayout.X_AXIS));
		this.upToolbar.setBackground(this.deskColor);
		// With more than 10 portfolios, long tab names are shortened so the strip stays narrow.
		boolean trunk = portfolios.length>10;
		for (int i = 0; i < this.portfolios.length; i++) {			
			JComponent t = createToolbarButton(this.portfolios[i][1],
					"" + i, true, trunk);
			this.upToolbar.add(t);
			t.addMouseListener(this.tabSelectionListener);
			if (t.getName().equals("" + SimulatedPortfolioWindow.this.pfIndex)) {
				((GradientTabLabel) t).setSelected(true);
				t.setForeground(this.fgColor);
				this.selectedTab = t;
			} else {
				t.setForeground(this.deselTabColor);
			}
			
		}
		createRelativeBorder(this.upToolbar);
		return this.upToolbar;
	}

	/**
	 * Same as createUpToolbar, with the tabs drawn for the bottom edge and the spare inset at the
	 * bottom.
	 */
	protected JPanel createLowToolbar() {
		this.lowToolbar = GraphicUtil
				.createPanelWithInsets(new Insets(1, 1, 3, 0));
		this.lowToolbar.setBackground(this.deskColor);
		this.lowToolbar
				.setLayout(new BoxLayout(this.lowToolbar, BoxLayout.X_AXIS));
		boolean trunk = portfolios.length>10;
		for (int i = 0; i < this.portfolios.length; i++) {
			JComponent t = createToolbarButton(this.portfolios[i][1],
					"" + i, false, trunk);
			this.lowToolbar.add(t);
			t.addMouseListener(this.tabSelectionListener);
			if (t.getName().equals("" + SimulatedPortfolioWindow.this.pfIndex)) {
				((GradientTabLabel) t).setSelected(true);
				t.setForeground(this.fgColor);
				this.selectedTab = t;
			} else {
				t.setForeground(this.deselTabColor);
			}
		}
		createRelativeBorder(this.lowToolbar);
		return this.lowToolbar;
	}

	/**
	 * Creates a tab label named by internalTabName and registers it in tabs0 under that name.
	 */
	protected JComponent createToolbarButton(String visTabName,
			String internalTabName, boolean isUp, boolean trunk) {
		String name2=null;
		// Names longer than 7 characters are cut to 6 plus "...": "Portfolio Alpha" becomes
		// "Portfo...", while a 7-character name is kept whole.
		if(trunk && visTabName.length()>7) {
			name2 = visTabName.substring(0,6)+"...";
		} else {
			name2 = visTabName;
		}
		
		GradientTabLabel tabLabel = new GradientTabLabel("  " + name2 + "  "
				,isUp, GraphicUtil
				.getLightColor(this.bgColor, 50), Color.white);
		tabLabel.setFont(this.font);
		tabLabel.setOpaque(true);
		tabLabel.setBackground(this.deskColor);
		// Only shortened names get a tooltip, which holds the full name.
		if(!name2.equals(visTabName)) {
			tabLabel.setToolTipText(visTabName);
		}
		tabLabel.setName(internalTabName);

		this.tabs0.put(internalTabName, tabLabel);

		return tabLabel;
	}

	/**
	 * The border is drawn along the edge next to the table with a gap under selectedTab, so it
	 * must be rebuilt when the selection changes, as the tab listener does; with TOOLBAR_NONE the
	 * component keeps its border.
	 */
	protected void createRelativeBorder(JComponent component) {
		if (toolbarStatus == TOOLBAR_UP) {
			RelativeBottomBorder border = new RelativeBottomBorder(0, 1, 0,
					Color.white, this.selectedTab);
			component.setBorder(border);
		} else if (toolbarStatus == TOOLBAR_LOW) {
			RelativeTopBorder border = new RelativeTopBorder(0, 1, 0,
					Color.white, this.selectedTab);
			component.setBorder(border);
		}
	}

	/**
	 * Sums the localPl expression over every row, skipping values that are not numbers, such as
	 * the entry row's; it runs on the caller's thread and hands only the label update to the event
	 * thread.
	 */
	private void calculateTotalPl() {

		double plPotential = 0.0d;
		DataI d;

		TableDataI data = tableDataSource.getDataSource();
		for (int i = 0; data != null && i < data.getRowCount(); i++) {
			d = data.getRowData(i);
			Object localPl = tableFormat.getColumnByName(
					"localPl").getCellValueExp()
					.evaluate(d);
			if (localPl != null && (localPl instanceof Number)) {
				plPotential += ((Number) localPl).doubleValue();
			}
		}

		final double plPotentialFinal = plPotential;

		// Shown with two decimals; zero counts as non-negative and is shown in green.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				SimulatedPortfolioWindow.this.plTheoTotalLabel
						.setText(SimulatedPortfolioWindow.this.application
								.getDecimal2digitFormat().format(
										plPotentialFinal));
				if (plPotentialFinal >= 0.0) {
					SimulatedPortfolioWindow.this.plTheoTotalLabel
							.setForeground(SimulatedPortfolioWindow.this.green);
				} else {
					SimulatedPortfolioWindow.this.plTheoTotalLabel
							.setForeground(SimulatedPortfolioWindow.this.red);
				}
			}
		});
	}

	/**
	 * Deletes a position on a background thread; row is a model index and is checked again against
	 * the current row count, because the table can change before the thread runs.
	 */
	protected void deleteRow(final int row) {
		Runnable runnable = new Runnable() {
			public void run() {
				if (SimulatedPortfolioWindow.this.tableDataSource.getDataSource() != null
						&& SimulatedPortfolioWindow.this.tableDataSource.getRowCount() > row) {
					try {
						String instrumentId = (String) SimulatedPortfolioWindow.this.tableDataSource
								.getDataSource().getRowDataField(row,
										2);
						String positionId = (String) SimulatedPortfolioWindow.this.tableDataSource
								.getDataSource().getRowDataField(row,
										0);
						
						// The server copy is removed first; unsubscribe(row) must run before
						// removeRow because it reads the row's instrument and forex ids, and
						// removeRow finds the row by its position id in field 0.
						SimulatedPortfolioWindow.this.application
								.getPortafoglioManager().removeFromSimPortfolio(
										instrumentId,SimulatedPortfolioWindow.this.
										portfolios[SimulatedPortfolioWindow.this.pfIndex][0]);
						SimulatedPortfolioWindow.this.unsubscribe(row);
						SimulatedPortfolioWindow.this.tableDataSource
								.removeRow(positionId);
					} catch (IWException e) {
						SimulatedPortfolioWindow.this.application.handleException(e);
					}
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Without a selected portfolio a warning is shown and nothing is saved; otherwise the row is
	 * sent to the manager on a background thread.
	 */
	protected void saveRow(final int row, final String actionType) {
		if (this.pfIndex < 0) {
			application.showMessageDialog(application
					.getResourceString("SIM_PF_CREATE_WARNING"));

		} else {
			Runnable runnable = new Runnable() {

				public void run() {
					if (SimulatedPortfolioWindow.this.tableDataSource
							.getDataSource() != null
							&& SimulatedPortfolioWindow.this.tableDataSource
									.getRowCount() > row) {
						DataI data = SimulatedPortfolioWindow.this.tableDataSource
								.getDataSource().getRowData(row);
						String symbol = (String) data
								.getFieldValue(6);
						// Rows without a symbol, or still showing the "  --" placeholder, are not
						// sent.
						if (symbol != null && !symbol.equals("  --")) {
							Number qty = (Number) data
									.getFieldValue(3);
							Number pmc = (Number) data
									.getFieldValue(4);
							try {
								SimulatedPortfolioWindow.this
										.setCursor(Cursor
												.getPredefinedCursor(Cursor.HAND_CURSOR));
								
								SimulatedPortfolioWindow.this.application
										.getPortafoglioManager()
										.updateSimPortfolio(
												symbol,
												qty,
												pmc,
												SimulatedPortfolioWindow.this.portfolios[
												SimulatedPortfolioWindow.this.pfIndex][0],
												actionType);
								// An insert reloads the whole table so the new row gets its saved
								// id and its subscriptions; an update re-fetches only that row.
								if (actionType
										.equals(PortafoglioManager.ACTION_INSERT)) {
									SimulatedPortfolioWindow.this.refresh();
								} else if (actionType
										.equals(PortafoglioManager.ACTION_UPDATE)) {
									SimulatedPortfolioWindow.this
											.updateSingleRow(row);
								}
								SimulatedPortfolioWindow.this.setCursor(Cursor
										.getDefaultCursor());
							} catch (IWException e) {
								SimulatedPortfolioWindow.this.application.handleException(e);
							}
						}
					}
				}
			};

			new Thread(runnable).start();
		}
	}
	
	/**
	 * Clears the edit flag on every row, so isCellEditable turns quantity and price editing off,
	 * then ends any edit in progress on the three editors; refresh calls it before replacing the
	 * rows.
	 */
	protected void stopEditing() {
		for (int i = 0; 
			this.tableDataSource.getDataSource()!=null && 
			i < this.tableDataSource.getDataSource().getRowCount(); i++) {
			this.tableDataSource.getDataSource().setRowDataField(i, 1,Integer.valueOf(0));
		}
		
		qtyEditor.stopCellEditing();
		priceEditor.stopCellEditing();
		symbolEditor.stopCellEditing();
	}

	protected void createNewPFRow(String symbol, int row) {
		// Blank or whitespace-only symbols are ignored without a message; an unknown symbol shows
		// the CODE1 warning.
		if (symbol != null && symbol.trim().length() != 0) {
			String id = application.getStockAnagManager()
					.getInstrumentIdFromSymbol(symbol);
			if (id != null) {
				DataI anag = application.getStockAnagManager()
						.getRowFromInstrumentId(id);
				DataI pfRow = this.tableDataSource.getDataSource().getRowData(
						row);
				pfRow = new ArrayData(9,
						new Object[68]);
				pfRow.setFieldValue(1, Integer
						.valueOf(1));
				pfRow.setFieldValue(3, qtyEditorField
						.getNumber());
				pfRow.setFieldValue(4, prcEditorField
						.getNumber());
				stockToPortafoglioTR.trascribeData(anag, pfRow);
				this.tableDataSource.fireTableRowsUpdated(row, row, -1);

			} else {
				application.showMessageDialog(application
						.getResourceStringParameter("CODE1_WARNING", symbol));
			}
		}
	}

	/**
	 * Supplies the quantity spinner with a quantity that the user setup derives from the reference
	 * data of the row's instrument (field 2).
	 */
	public class SpinQtyAddictional implements SpinNumberAddictionalI {
		/**
		 * row arrives as a view index and is converted, so the right instrument is found under any
		 * sort order.
		 */
		public Number getSpinAddictionalNumber(int row, int col) {
			int modelRow = SimulatedPortfolioWindow.this.table
					.convertViewRowToModel(row);
			String id = (String) SimulatedPortfolioWindow.this.tableDataSource
					.getDataSource().getRowDataField(modelRow,
							2);
			return SimulatedPortfolioWindow.this.application.getUserSetup()
					.getAddedQuantityFromAnag(
							application.getStockAnagManager()
									.getRowAnagFromInstrumentId(id));
		}

		public DynamicTickDecoder getDynamicTickDecoder(int row, int col) {
			return null;
		}
	}

	/**
	 * Supplies the price spinner with field 15 of the row and with a tick decoder built from the
	 * instrument's reference data.
	 */
	public class SpinPriceAddictional implements SpinNumberAddictionalI {
		public Number getSpinAddictionalNumber(int row, int col) {
			int modelRow = SimulatedPortfolioWindow.this.table
					.convertViewRowToModel(row);

			return (Number) SimulatedPortfolioWindow.this.tableDataSource
					.getDataSource().getRowDataField(modelRow,
							15);
		}

		/**
		 * The decoder combines the tick map for the instrument's price format code (field 37), the
		 * clock manager and the tick exceptions.
		 */
		public DynamicTickDecoder getDynamicTickDecoder(int row, int col) {
			String id = (String) SimulatedPortfolioWindow.this.tableDataSource
					.getDataSource().getRowDataField(row,
							2);
			DataI anag = SimulatedPortfolioWindow.this.application
					.getStockAnagManager().getRowAnagFromInstrumentId(id);
			// the entry row holds only a symbol: its price steps by the spin increment
			if (anag == null)
				return null;
			String priceformatCode = (String) anag
					.getFieldValue(37);
			DynamicTickDecoder dynamicTickDecoder = new DynamicTickDecoder(
					SimulatedPortfolioWindow.this.application
							.getStockAnagManager().getTickMap(priceformatCode),
					SimulatedPortfolioWindow.this.application.getClockManager(),
					anag, SimulatedPortfolioWindow.this.application
							.getStockAnagManager().getTickExceptions());
			return dynamicTickDecoder;
		}
	}

	/**
	 * Price field with 4 decimals, at most 9 characters of digits, comma and dot; it may be left
	 * empty and is bounded by a minimum of 0.
	 */
	private NumberField createPriceField(Double price) {
		NumberField priceField = new NumberField(this.application
				.getDecimal4digitFormat(), 9, "0123456789,.");
		priceField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		priceField.setName(application.getResourceString("DC_averagePrice"));
		priceField.setAllowEmpty(true);
		priceField.setMinimumNumber(new Integer(0));
		priceField.setAllowMinimumNumber(false);
		priceField.setNumber(price);
		return priceField;
	}

	/**
	 * Quantity field with the integer format and the same accepted characters; unlike the price
	 * field it cannot be left empty.
	 */
	private NumberField createQuantityField(Integer quantityDefault) {
		NumberField quantityField = new NumberField(application
				.getIntegerFormat(), 9, "0123456789,.");
		quantityField.setBorder(BorderFactory.createEmptyBorder());
		quantityField.setName(application.getResourceString("DC_quantity"));
		quantityField.setAllowEmpty(false);
		return quantityField;
	}

	/**
	 * Table model that lets only selected cells be edited, writes edited values from the editor
	 * fields into the rows, and keeps the entry row apart when sorting.
	 */
	public class EditTableDataSource extends TableModelSorter {

		/**
		 * Visible column indexes read once, when the source is created; createTable creates a new
		 * source on every rebuild, so they follow the format current at that time.
		 */
		public final int qtaColumnIndex = tableFormat
				.getColumnVisibleIndex("quantity");
		public final int pzoColumnIndex = tableFormat
				.getColumnVisibleIndex("localAveragePrice");
		public final int symbolColumnIndex = tableFormat
				.getColumnVisibleIndex("symbol");

		/**
		 * The 12 passed to the sorter is kept as it stands.
		 */
		public EditTableDataSource() {
			
			super(SimulatedPortfolioWindow.this.tableFormat,
					SimulatedPortfolioWindow.this.application.getDataFormat("Portafoglio"),
					SimulatedPortfolioWindow.this.application, 12);
		}

		/**
		 * Quantity and price are editable only on rows whose edit flag (field 1) is 1; the symbol
		 * is editable only on rows without a saved id in field 0, which in practice means the
		 * entry row. Every other cell is read-only.
		 */
		public boolean isCellEditable(int row, int col) {
			int row1 = convertViewRowToModel(row);
			if (getDataSource() != null && (pzoColumnIndex == col || qtaColumnIndex == col)) { 
				Integer edit = (Integer)getDataSource().getRowDataField(row1, 1) ;
				if(edit!=null && edit.intValue()==1) {
					return true;
				} else {
					return false;
				}
			} 
			else if (getDataSource() != null && symbolColumnIndex == col && 
					getDataSource().getRowDataField(row1, 0)==null) {
				return true;
			}
			return false;
		}

		/**
		 * The value argument is not used: numbers are read from the editor fields, whose check()
		 * throws on bad input, and the catch blocks below turn those failures into warning
		 * dialogs.
		 */
		public void setValueAt(Object value, int row, int col) {
			try {
				int col0 = table.convertColumnIndexToModel(col);
				if (col0 == pzoColumnIndex) {
					int row0 = convertViewRowToModel(row);
					prcEditorField.check();
					Number n = prcEditorField.getNumber();
					this.dataSource.setRowDataField(row0,
							4, n);
				} else if (col0 == qtaColumnIndex) {
					int row0 = convertViewRowToModel(row);
					qtyEditorField.check();
					Number n = qtyEditorField.getNumber();
					this.dataSource.setRowDataField(row0,
							3, n);
				} else if (col0 == symbolColumnIndex) {
					int row0 = convertViewRowToModel(row);
					// Symbols are accepted only on the last model row, the entry row.
					if(row0 == (dataSource.getRowCount()-1))  {
						String symb = symbolEditorField.getText();
						if(symb!=null && symb.trim().length()!=0 && !symb.equals("  --"))  {
							String id = application.getStockAnagManager().getInstrumentIdFromSymbol(symb.trim());
							if (id != null) {
								boolean found=false;
								// An instrument already in the table is rejected with the CODE6
								// warning; the entry row's own field 2 is null and never matches.
								for(int i = 0; !found && i<dataSource.getRowCount();i++) {
									found = id.equals(dataSource.getRowDataField(i, 2));
								}
								if(found) {
									application.showMessageDialog(application.getResourceStringParameter("CODE6_WARNING", symb));
								} else {
									DataI anag = application.getStockAnagManager().getRowFromInstrumentId(id);
									// Field 6 receives the symbol stored in the reference data
									// (field 1), not the raw typed text.
									dataSource.setRowDataField(row0,6, anag.getFieldValue(1));
								}
								
							} else {
								application.showMessageDialog(application.getResourceStringParameter("CODE1_WARNING", symb));
							}
						}
					}
				}
			} catch (NumberFormatException ex1) {
				application.showMessageDialog(application
						.getResourceString("INTEGER_FIELD_WARNING"),
						 application
						.getResourceString("WARNING_LABEL"));
			} catch(ApplicationException ex2) {			
				// Three error codes get the bad-format warning with the first error parameter,
				// code -1 gets the unknown-code warning, and anything else goes to
				// handleException.
				String text = null;
				if(ex2.getErrorCode()==666908L || ex2.getErrorCode()==666907L || ex2.getErrorCode()==666903L) {
					text = SimulatedPortfolioWindow.this.application.getResourceStringParameter("BAD_FORMAT_WARNING",ex2.getErrorParameters()[0]);
					SimulatedPortfolioWindow.this.application.showMessageDialog(text,
							 application
							.getResourceString("WARNING_LABEL") ,
							new Dimension(250, 90));
				} else if(ex2.getErrorCode()==-1L) {
					text = SimulatedPortfolioWindow.this.application.getResourceStringParameter("CODE1_WARNING",ex2.getErrorParameters()[0]);
					SimulatedPortfolioWindow.this.application.showMessageDialog(text,
							 application
							.getResourceString("WARNING_LABEL") ,
							new Dimension(250, 90));
				} else {
					SimulatedPortfolioWindow.this.application.handleException(ex2);
				}
			}
		}

		// the last (empty) row always stays at the top or bottom, whatever the sort order
		public int compareRowsByColumn(int row1, int row2, int column) {
			// The checks use model indexes: with 5 rows, index 4 is the entry row, and its
			// comparison result depends only on the sort direction, never on its cell values.
			if(row1==(this.dataSource.getRowCount()-1)) {
				return ascending ? -1 : 1;
			} else if(row2==(this.dataSource.getRowCount()-1)) {
				return ascending ? 1 : -1;
			} else {
				return super.compareRowsByColumn(row1, row2, column);
			}
		}
	}
	
	/**
	 * Draws editable cells on a dark gray background with the table's foreground, so rows in edit
	 * mode and the entry row's symbol cell stand out.
	 */
	public class MyCustomTableCellRender extends CustomTableCellRenderer {

        public MyCustomTableCellRender(TableFormat tf, int alignment,
        		int selection, Application appl) {
            super(tf, alignment, selection, appl);
        }

        protected void setFontAndColors(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column, ColumnFormat columnFormat) {
           super.setFontAndColors((Table)table, value, isSelected, hasFocus, row, column, columnFormat);
           // JTable.isCellEditable converts the column to the model and asks EditTableDataSource,
           // so the shading follows the same rules as editing.
           if(table.isCellEditable(row, column)) {
               setBackground(Color.DARK_GRAY);
               setForeground(table.getForeground());
           }
        }

    }

	public class MyTextFieldEditor extends DefaultCellEditor {

		public MyTextFieldEditor(JTextField field) {
			super(field);
			field.setForeground(SimulatedPortfolioWindow.this.confFgColor);
			// Editing starts on a single click instead of the default double click.
			clickCountToStart = 1;
		}
	}

	/**
	 * Opens the tab position dialog centered on the desktop, first closing any copy of it that is
	 * still visible, so at most one is open from this window.
	 */
	public class ChangeToolbar extends ActionTemplate {
		public ChangeToolbar(String name) {
			super(name, SimulatedPortfolioWindow.this.application);
		}

		public void actionPerformed(ActionEvent event) {
			if (SimulatedPortfolioWindow.this.tabsConfiguration != null
					&& SimulatedPortfolioWindow.this.tabsConfiguration.isVisible())
				SimulatedPortfolioWindow.this.tabsConfiguration.close();
			SimulatedPortfolioWindow.this.tabsConfiguration = new TabsConfiguration(application,
					SimulatedPortfolioWindow.this, SimulatedPortfolioWindow.this.toolbarStatus);
			application.getWindowsManager().locateOnCenter(
							SimulatedPortfolioWindow.this.tabsConfiguration);
			application.desktopPane.add(SimulatedPortfolioWindow.this.tabsConfiguration);
			SimulatedPortfolioWindow.this.tabsConfiguration.show();
		}
	}

	public class RefreshAction extends ActionTemplate {
		public RefreshAction(String name) {
			super(name, null);
		}

		/**
		 * Reloads on a new thread so the manager calls do not block the event thread.
		 */
		public void actionPerformed(ActionEvent e) {
			new Thread(SimulatedPortfolioWindow.this.refreshRunnable).start();
		}
	}
	
	/**
	 * Ends the subscriptions on a background thread, then stores the columns' current screen order
	 * in the table format and saves it through the application.
	 */
	public void onClose() {
		Runnable runnable = new Runnable() {
			public void run() {
				unsubscribe();
			}
		};
		new Thread(runnable).start();
		((DragSourceTable)this.table).onClose();
		
		ClientTableFormat ctf = new ClientTableFormat();
		Enumeration e = table.getColumnModel().getColumns();
		TableColumn tc;
		ColumnFormat cf;
		int i = 0;
		while (e.hasMoreElements()) {
			tc = (TableColumn) e.nextElement();
			cf = tableFormat.getColumn(i);
			// Maps each model column to its current view position: if model column 3 was dragged
			// to the front, it is stored with visible index 0.
			int visibleCol = table.convertColumnIndexToView(i);
			ctf.setVisibleColumnInfo(cf.getColumnName(), 0, visibleCol);
			i++;
		}

		// merge is given only the visible positions collected in the loop above.
		tableFormat.merge(ctf);
		
		application
				.configureTableFormat("SimulatedPortfolio",
						"SimulatedPortfolio", tableFormat, this);
	}

	/**
	 * Gets the default parameters for this internal window.
	 * 
	 * @return an array with the parameters:
	 *         <ul>
	 *         <li><tt>null</tt></li>
	 *         <li><tt>0</tt> (portfolio index)</li>
	 *         <li><tt>1</tt> (toolbar status)</li>
	 *         <li><tt>null</tt></li>
	 *         </ul>
	 */
	public static Object[] getDefaultParameters() {
		// The 0 selects the first portfolio and the 1 equals TOOLBAR_UP, so a window opened with
		// defaults shows its tabs on top; the order matches getConstructorParamClasses.
		return new Object[] { null, Integer.valueOf(0), Integer.valueOf(1), null};
	}

	/**
	 * Gets the types of the parameters for this internal window.
	 * 
	 * @return an array with the classes of the parameters:<BR>
	 *         <ul>
	 *         <li><tt>Application</tt></li>
	 *         <li><tt>int</tt></li>
	 *         <li><tt>int</tt></li>
	 *         <li><tt>Dimension</tt></li>
	 *         </ul>
	 */
	public static Class[] getConstructorParamClasses() {
		return new Class[] { Application.class, int.class, int.class, 
				Dimension.class };
	}

	/**
	 * Gets the parameters to open this internal window.
	 * 
	 * @param windowInfo
	 *            the stored informations about the window.
	 * @param appl
	 *            the link to <tt>Application</tt>.
	 * @return an array with the parameters needed to open this internal window:
	 *         <ul>
	 *         <li><tt>appl</tt></li>
	 *         <li><tt>pfIndex</tt></li>
	 *         <li><tt>toolbarStatus</tt></li>
	 *         <li><tt>dimension</tt></li>
	 *         </ul>
	 */
	public static Object[] getSavedParameters(WindowInfo windowInfo,
			Application appl) {
		// Without stored information the window opens on the first portfolio with tabs on top and
		// no fixed size.
		int pfIndex = 0;
		int tabStatus = TOOLBAR_UP;
		Dimension dim=null;
		if (windowInfo != null) {
			dim = windowInfo.getDimension();
			// Elements 0 and 1 are parsed as the portfolio index and the toolbar status, the two
			// values getParameters writes; a non-numeric element throws NumberFormatException.
			String[] array = windowInfo.createArrayParameters();
			if (array != null && array[0] != null) {
				pfIndex = (new Integer(array[0])).intValue();
			}
			if (array != null && array.length >= 2 && array[1] != null) {
				tabStatus = (new Integer(array[1])).intValue();
			}
		}
		return new Object[] { appl, Integer.valueOf(pfIndex), Integer.valueOf(tabStatus), dim};
	}

	/**
	 * Rebuilds the table with the new column format while keeping the window size, then registers
	 * the new scroll pane as a drop target.
	 */
	public void reloadTableFormat() {
		Dimension dim = getSize();
		JComponent oldComp = this.tableScrollPane;
		// With reloadTF true the existing rows and listeners carry over into the new table, so
		// nothing is fetched again.
		JComponent newComp = createTable(true);
		this.mainPanel.remove(oldComp);
		this.mainPanel.add(BorderLayout.CENTER, newComp);
		
		initDropTarget(newComp);
		setSize(dim);
	}

	/**
	 * Applies new fonts and colors to the existing table without rebuilding it, falling back to a
	 * clone of the default settings when the user has none.
	 */
	public void reloadGraphics() {
		this.tableGraphics = application.getFontsColors().getTableGraphic(
				"SimulatedPortfolio");
		if (this.tableGraphics == null) {
			this.tableGraphics = (TableGraphics) application
					.getDefaultFontsColors().getTableGraphic(
							"SimulatedPortfolio").clone();
		}

		this.tableBGColor = this.tableGraphics.getCBG();
		this.tableOddBGColor = this.tableGraphics.getOddBG();
		this.tableFGColor = this.tableGraphics.getCFG();
		this.tableOddFGColor = this.tableGraphics.getOddFG();
		this.headerBGColor = this.tableGraphics.getHBG();
		this.headerMiddleBGColor = this.tableGraphics.getMiddleHBG();
		this.headerFGColor = this.tableGraphics.getHFG();
		this.contentFont = this.tableGraphics.getCFont();
		this.headerFont = this.tableGraphics.getHFont();

		this.table.getTableHeader().setDefaultRenderer(
				new HeaderGradientTableCellRender(
						0, this.bgColor,
						this.headerMiddleBGColor));

		this.table.setBackground(this.tableBGColor);
		this.table.setOddBgRowColor(this.tableOddBGColor);
		this.table.setForeground(this.tableFGColor);
		this.table.setOddFgRowColor(this.tableOddFGColor);
		this.table.getTableHeader().setBackground(this.headerBGColor);
		this.table.getTableHeader().setForeground(this.headerFGColor);
		this.table.setGridColor(this.headerBGColor);
		this.table.setFont(this.contentFont);
		this.table.setRowHeight(this.contentFont.getSize() + 3);
		this.table.getTableHeader().setFont(this.headerFont);
		
		this.confAction.setConstructorParameters(new Object[] { application,
				this.tableGraphics, "SimulatedPortfolio", null,
				"SimulatedPortfolio" });
		// Refits with fromReloadGraphics true, so the height follows the new row height and is not
		// capped or fixed.
		if (!isMaximum())
			fitWindow2(getLocation().x, getLocation().y, true);

		// Updated only after fitting, so it holds the size the window was last fitted for.
		this.oldFontSize = this.contentFont.getSize();

	}

	/**
	 * Stops and detaches the old highlighter before creating a new one on the current table with
	 * the given on/off and single-color settings and the user's colors.
	 */
	public void setHighlighterEnabled(boolean flag, boolean mono) {
		if (this.dataChangeHighlighter != null) { this.dataChangeHighlighter.stop(); this.dataChangeHighlighter.removeAslistner(); }
		this.dataChangeHighlighter = new TableDataChangeHighlighter(
				this, this.table, this.tableFormat
						.getMonitoredColums());
		this.dataChangeHighlighter.setEnabled(flag);
		this.dataChangeHighlighter.setMonocromatic(mono);
		this.dataChangeHighlighter.setColors(new Color(this.application
				.getUserSetup().getMonoColor()), new Color(
				this.application.getUserSetup().getBiColor1()), new Color(
				this.application.getUserSetup().getBiColor2()));

	}

	/**
	 * Moves the tab strip to the new position while keeping the window size; asking for the
	 * current status changes nothing, and TOOLBAR_NONE removes the strip.
	 */
	public void changeTabStatus(int status) {
		if (status != toolbarStatus) {
			Dimension dim = getSize();
			this.toolbarStatus = status;
			if (toolbar != null) {
				this.externalPanel.remove(toolbar);
			}
			if (toolbarStatus == TOOLBAR_UP) {			
				toolbar = createUpToolbar();
				this.externalPanel.add(BorderLayout.NORTH, toolbar);
			} else if (toolbarStatus == TOOLBAR_LOW){
				toolbar = createLowToolbar();
				this.externalPanel.add(BorderLayout.SOUTH, toolbar);
			}
			setSize(dim);
		}
	}
	
	public String getHelpName() {
		return null;
	}
	
	
	/**
	 * Saved as "pfIndex|toolbarStatus", for example "0|1" for the first portfolio with tabs on
	 * top; pfIndex is -1 when there is no portfolio.
	 */
	public String getParameters() {
		return ""+pfIndex+"|"+toolbarStatus;
	}

	/**
	 * Applies the application-wide colors after a layout change; the table body colors come from
	 * tableGraphics and are left to reloadGraphics.
	 */
	public void reloadLayout() {
		super.reloadLayout();
		this.bgColor = application.getBackgroundColor();
		this.deskColor = application.getDeskBackgroundColor();
		this.deselTabColor = application.getDeselTabColor();
		this.fgColor = application.getForegroundColor();
		this.headerMiddleBGColor=tableGraphics.getMiddleHBG();
		
		this.plLabel.setForeground(this.fgColor);
		
		this.externalPanel.setBackground(this.deskColor);
		
		this.mainPanel.setBackground(this.bgColor);
		
		
		
		
		this.table.getTableHeader().setDefaultRenderer(
				new HeaderGradientTableCellRender(
						0, this.bgColor,
						this.headerMiddleBGColor));
		
		this.table.getTableHeader().setBorder(BorderFactory
				.createCompoundBorder(BorderFactory
						.createMatteBorder(0, 0, 0, 0, Color.white),
						BorderFactory.createMatteBorder(2, 0, 0, 0, this.deskColor)));
		
		
		this.tableScrollPane.getViewport().setBackground(this.bgColor);
		
		
		((GraphicUtil.GradientPanel)this.footerPanel).setColor1(GraphicUtil.getLightColor(this.bgColor, 90));
		((GraphicUtil.GradientPanel)this.footerPanel).setColor2(this.bgColor);
		
		
		// Each tab gets the desk background and a border recomputed from the new background color.
		if(this.upToolbar!=null) {
			Component[] comps = this.upToolbar.getComponents();
			for(int i=0;i<comps.length;i++) {
				comps[i].setBackground(this.deskColor);
				if(comps[i] instanceof GradientTabLabel) {
					((GradientTabLabel)comps[i]).setBorderColor(GraphicUtil.getLightColor(this.bgColor, 50));
				}
			}
			this.upToolbar.setBackground(this.deskColor);
		}
		if(this.lowToolbar!=null) {
			Component[] comps = this.lowToolbar.getComponents();
			for(int i=0;i<comps.length;i++) {
				comps[i].setBackground(this.deskColor);
				if(comps[i] instanceof GradientTabLabel) {
					((GradientTabLabel)comps[i]).setBorderColor(GraphicUtil.getLightColor(this.bgColor, 50));
				} else {
					((GradientTabLabel)comps[i]).setForeground(this.deselTabColor);
				}
			}
			this.lowToolbar.setBackground(this.deskColor);
		}
		
		this.invalidate();
		this.validate();
		
	}
	
	/**
	 * Only stored here; it takes effect the next time fitWindow2 runs, for example on the next
	 * refresh.
	 */
	public void setFixedDimension(Dimension dim) {
		this.dimension = dim;
	}
}
