/*
 * Shows a grid of forex order-entry panels, one cell per configured instrument, and places orders
 * for whichever cell is selected. The shared fields row and column name the selected cell and
 * index every per-cell array: fOEPanels, fOEPanelSelected, forexAnags and stockTradingArray. A
 * cell becomes selected through a click on the grid or on a cell's upper label, a symbol search or
 * a string drop. Each of these sets forexInstrumentId, forexAnag and forexTrading, then rebuilds
 * the order-entry bar, whose fields and combos take their step sizes and options from the selected
 * cell. trade() reads that bar, checks the values and hands a ForexOrderEntryVerify to the
 * order-entry manager. A separate account toolbar shows availability figures, reloaded on
 * background threads.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.ForexOrderEntryInfo;
import it.milevo.app.redux.application.bean.ForexOrderEntryVerify;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.config.ForexMonitorConfigurationWindow;
import it.milevo.app.redux.application.panel.ForexOrderEntryPanel;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundNumberFieldSpecialized;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.awt.ui.MyBasicToolBarUI;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.NumberTransformerI;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.Dictionary;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ToolBarUI;

/**
 * Classe finestra che permette di inviare ordini Forex.
 *
 */
public class ForexOrderEntryMonitorWindow extends InternalWindowDropTarget {
	/**
	 * Decoded in the constructor from the "red_color" and "green_color" graphic strings.
	 */
	protected Color red;
	protected Color green;

	/**
	 * Placeholder item for combos with no real options. In condCombo it is always item 0, which
	 * trade() reads as "no trigger type".
	 */
	private static String NONE = "none";
	/**
	 * Desk background, refreshed by reloadLayout(). Unselected cells get a 2-pixel border in this
	 * colour.
	 */
	protected Color bgColor;
	protected Color confBgColor;
	protected Color fgColor;
	protected Color confFgColor;
	protected Color compFgColor;

	protected Font df;

	/**
	 * Availability caption. reloadLayout() recolours it along with the toolbar.
	 */
	protected JLabel lblLiquidita;
	protected JToolBar accountToolbar;

	/**
	 * Popup actions whose constructor parameters are reset to "$" plus the selected instrument id
	 * each time the popup is shown.
	 */
	protected CheckDetachInternalWindowAction openTickByTick;
	protected CheckDetachInternalWindowAction iwChartAction;

	/**
	 * Shows the selected symbol. Pressing enter in it runs doSearchSymbol(), and it is recreated
	 * each time the bar is rebuilt.
	 */
	protected RoundTextField symbolLabel;
	/**
	 * Built once on first request and then reused by every later bar rebuild, so each keeps a
	 * single action listener.
	 */
	protected JButton btnBuy;
	protected JButton btnSell;
	/**
	 * Its item order matches forexTrading.getPriceParameters(), so trade() maps the selected index
	 * straight back to a parameter code.
	 */
	protected RoundComboBox priceCombo;
	/**
	 * Item 0 is NONE. Item i above 0 maps to getConditionalParameters()[i - 1].
	 */
	protected RoundComboBox condCombo;
	/**
	 * Built from forexAccounts, so trade() uses its selected index as an index into that array.
	 */
	protected RoundComboBox accountCombo;
	protected NumberField priceField;
	protected SpinNumberField snfPrice;
	protected NumberField quantityField;
	protected SpinNumberField snfQuantity;
	/**
	 * Its item order matches getQuantityParameters(), which trade() reads by index.
	 */
	protected RoundComboBox qtyCombo;
	protected NumberField condField;
	protected SpinNumberField snfCond;
	protected MouseListener mouseListener;

	protected RoundComboBox availabilityAccountsCombo;
	/**
	 * After a successful load it holds four lines: available amount, potential loss, margin and
	 * realised P&L. Otherwise it holds a single "none".
	 */
	protected RoundComboBox availabilityFundCombo;

	protected ForexOrderEntryPanel forexOrderEntryPanel;

	protected JPanel orderEntryBar;

	/**
	 * Source of the grid size, the instrument per cell and the bar's component list. Symbol
	 * searches and drops write new instruments back with setInstrumentAt().
	 */
	protected ForexOrderEntryInfo forexOrderEntryInfo;

	/**
	 * rows x columns grid built by createMainPanel(). fOEPanelSelected always has the same shape,
	 * and refresh() gives the two data arrays the same shape.
	 */
	protected ForexOrderEntryPanel[][] fOEPanels;

	/**
	 * Instrument of the selected cell. trade() does nothing while this, forexAnag or forexTrading
	 * is null.
	 */
	String forexInstrumentId;

	/**
	 * Data and trading parameters of the selected instrument. Field 1 of forexAnag is shown as the
	 * symbol.
	 */
	protected DataI forexAnag;
	protected StockTrading forexTrading;
	/**
	 * Per-cell trading parameters and data, indexed [row][column]. refresh() reallocates both, and
	 * cells without an instrument stay null.
	 */
	protected StockTrading[][] stockTradingArray;
	protected ArrayData[][] forexAnags;
	/**
	 * Account ids from the user manager. Both account combos list them in this order.
	 */
	protected String[] forexAccounts;

	protected JPanel mainPanel;

	/**
	 * The order-entry bar goes South when the grid has at least two columns and East otherwise.
	 */
	protected JPanel southOrEastPanel;
	/*
	 * Riga e colonna del riquadro selezionato
	 */
	protected int row = 0;
	/**
	 * Both start at 0, matching the default selection of cell [0][0]. createOEComponents(),
	 * NumberTransformer and reloadLayout() read the cell they point to.
	 */
	protected int column = 0;
	protected JPopupMenu popup;
	protected PopupListener popupListener;
	protected DetachInternalWindowAction forexOrderExtractAction;
	protected DetachInternalWindowAction forexPortfolioExtractAction;
	protected DetachInternalWindowAction forexWatchlistExtractAction;
	/**
	 * After any selection handler runs, only the cell at [row][column] is true.
	 */
	protected boolean[][] fOEPanelSelected;

	/**
	 * Mouse-trading switch. When checked, a click on a selected cell's bid or ask area sends an
	 * order at once.
	 */
	protected JCheckBoxMenuItem cbMenuItem;
	/**
	 * Checked means the order-entry bar is shown. It starts checked, and reloadToolbar() and
	 * recreateMainPanel() re-add the bar only in that state.
	 */
	protected JCheckBoxMenuItem disableToolbar;
	/**
	 * Border colour of the selected cell. The colour below fills its bid/ask area.
	 */
	protected final Color selectedRectColor = new Color(255, 180, 45);
	protected final Color sensibleAreaColor = new Color(255, 225, 135);

	/**
	 * Sets everything up in this order: colours and configuration, grid, account toolbar, order
	 * bar, drop target, menu items, popup. The popup must come after the grid because it attaches
	 * listeners to every cell.
	 */
	public ForexOrderEntryMonitorWindow(Application appl) {
		super(appl, "ForexOrderEntryMonitor", null, appl.getResourceString("forexMonitorLabel"), true, true, true,
				true);
		this.bgColor = application.getDeskBackgroundColor();
		this.confBgColor = application.getConfBackgroundColor();
		this.fgColor = application.getForegroundColor();
		this.confFgColor = application.getConfForegroundColor();
		this.compFgColor = application.getComponentsForegroundColor();
		this.df = application.getDefaultFont();
		forexOrderEntryInfo = application.getForexOrderEntryInfo();
		forexAccounts = application.getUserManager().getForexAccounts();

		red = Color.decode(application.getGraphicString("red_color"));
		green = Color.decode(application.getGraphicString("green_color"));

		// initialize layouts
		this.setLayout(new BorderLayout(0, 0));

		// Must run before createPopupMenu() and addMouseListenerToMonitor(), which both use
		// fOEPanels and mainPanel.
		createMainPanel();
		add("North", createAccountToolbar());
		add("Center", mainPanel);
		// At this point forexAnags and stockTradingArray are still null, so the bar starts with
		// step 1 and "none" combos until a selection rebuilds it.
		if (forexOrderEntryInfo.getColumnsCount() >= 2) {
			southOrEastPanel = (JPanel) createSouthOEBar();
			add("South", southOrEastPanel);
		} else {
			southOrEastPanel = (JPanel) createEastOEBar();
			add("East", southOrEastPanel);
		}

		// Drops anywhere on the window reach DTMonitorListener, which passes the string and drop
		// point to addItem(String, Point).
		initDropTarget(this);
		// Both check items must exist before createPopupMenu(), which styles them and adds them to
		// the popup.
		cbMenuItem = new JCheckBoxMenuItem(new ActionMouseTrader(application));

		disableToolbar = new JCheckBoxMenuItem(new ActionDisableToolbar(application));

		disableToolbar.setState(true);

		createPopupMenu();

		// Loads instrument data off the calling thread. Only cell [0][0] is looked up first, and
		// refresh() then replaces both arrays with grid-sized ones.
		Runnable runnable = new Runnable() {
			public void run() {
				String[][] composition = forexOrderEntryInfo.getInstrumentsComposition();
				if (composition[0][0] != null) {
					forexAnags = new ArrayData[1][1];
					forexAnags[row][column] = (ArrayData) application.getForexAnagManager()
							.getRowAnagFromInstrumentId(composition[0][0]);
					if (forexAnags[row][column] != null) {
						stockTradingArray = new StockTrading[1][1];
						stockTradingArray[row][column] = application.getForexOrderEntryManager()
								.getForexTradingInfo(composition[0][0]);
					}
				}
				refresh();
				// Makes cell [0][0], selected by default, the trading target as soon as its data
				// is loaded.
				if (forexAnags != null && forexAnags[0][0] != null) {
					forexInstrumentId = (String) forexAnags[0][0].getFieldValue(0);
					forexTrading = application.getForexOrderEntryManager().getForexTradingInfo(forexInstrumentId);
				}
			}
		};

		new Thread(runnable).start();

		addMouseListenerToMonitor();
		// Size from the grid. With 1 column and 3 rows the size is 420 x 440; with 2 columns and 2
		// rows it is max(520, 600) x 330 = 600 x 330; with 4 columns and 2 rows it is 1110 x 330.
		if (this.forexOrderEntryInfo.getColumnsCount() == 1) {
			this.setSize(420, this.forexOrderEntryInfo.getRowsCount() * 110 + 110);
		} else if (this.forexOrderEntryInfo.getColumnsCount() == 2) {
			this.setSize(Math.max(this.forexOrderEntryInfo.getColumnsCount() * 250 + 20, 600),
					this.forexOrderEntryInfo.getRowsCount() * 110 + 110);
		} else {
			this.setSize(this.forexOrderEntryInfo.getColumnsCount() * 250 + 110,
					this.forexOrderEntryInfo.getRowsCount() * 110 + 110);
		}
		this.setFrameIcon(this.application.getImage("forex_smallicon"));
	}

	/**
	 * Left-click on the grid. The click selects the cell under the point and, when it lands on the
	 * bid or ask area of the now-selected cell, copies that price into the price field.
	 */
	private void clickPanelAction(final MouseEvent e) {
		final InternalWindowSwingWorker<TableDataI, Object> worker = new InternalWindowSwingWorker<TableDataI, Object>() {
			int[] rowCol;
			ForexOrderEntryPanel foep;

			// focalizePoint() maps the click to a cell, writing its row and column into rowCol.
			// foep stays null when the click is outside every cell.
			protected void doBefore() {
				rowCol = new int[2];

				foep = focalizePoint(e.getPoint(), rowCol);
			}

			protected TableDataI doInBackground() throws Exception {

				// Solo nel momento in cui abbiamo selezionato un riquadro che ha un InstrumentId, cioè non vuoto
				if (foep != null && foep.getForexInstrumentId() != null && row < fOEPanels.length
						&& column < fOEPanels[0].length) {
				}

				// Loads data and trading info for the clicked instrument into the shared selection
				// fields. Clicks on empty cells leave them unchanged.
				if (foep != null && foep.getForexInstrumentId() != null) {

					forexInstrumentId = foep.getForexInstrumentId();
					forexAnag = application.getForexAnagManager().getRowAnagFromInstrumentId(forexInstrumentId);

					forexTrading = application.getForexOrderEntryManager().getForexTradingInfo(forexInstrumentId);
				}
				return null;
			}

			protected void doAfter() {
				// Only cells holding an instrument can be selected. The bounds check keeps the old
				// row and column valid for clearing the previous border.
				if (foep != null && foep.getForexInstrumentId() != null && row < fOEPanels.length
						&& column < fOEPanels[0].length) {

					ForexOrderEntryPanel foep0 = fOEPanels[row][column];
					foep0.setBorder(BorderFactory.createLineBorder(bgColor, 2));

					// row and column move to the clicked cell only after the old cell's border has
					// been reset.
					row = rowCol[0];
					column = rowCol[1];

					for (int i = 0; i < fOEPanelSelected.length; i++) {
						for (int j = 0; j < fOEPanelSelected[0].length; j++) {
							fOEPanelSelected[i][j] = false;
							fOEPanels[i][j].setBorder(BorderFactory.createLineBorder(bgColor, 2));
							fOEPanels[i][j].setBidAskPanelColor(null);
						}
					}

					foep.setBorder(BorderFactory.createLineBorder(selectedRectColor, 2));
					foep.setBidAskPanelColor(sensibleAreaColor);

					fOEPanelSelected[row][column] = true;

					// Uses the forexAnag loaded in doInBackground(). reloadToolbar() then rebuilds
					// the bar so the tick and combos match the new instrument.
					setSymbolLabel((String) forexAnag.getFieldValue(1));

					reloadToolbar();
				}
				// Se abbiamo fatto clic su uno strumento selezionato procediamo nelle operazioni refinali
				if (foep != null && foep.getForexInstrumentId() != null && fOEPanelSelected[rowCol[0]][rowCol[1]]) {

					// pointInBidPanel() returns 1 for the bid area and 2 for the ask area. With
					// mouse trading on, a bid click sells at the bid and an ask click buys at the
					// ask.
					if (foep.pointInBidPanel(e.getPoint().x, e.getPoint().y,
							rowCol) == 1) {

						// Writes into the priceField created by the reloadToolbar() call just
						// above.
						setPrice(foep.getBidPrice());
						if (cbMenuItem.getState()) {
							trade(false);
						}
					} else if (foep.pointInBidPanel(e.getPoint().x,
							e.getPoint().y, rowCol) == 2) {

						setPrice(foep.getAskPrice());
						if (cbMenuItem.getState()) {
							trade(true);
						}
					}
				}
			}
		};

		worker.executeEhanced(this);
	}

	/**
	 * Creates the listener once and reuses it. Each recreated mainPanel is a new component, so the
	 * listener is added once to each grid.
	 */
	private void addMouseListenerToMonitor() {

		if (mouseListener == null) {

			mouseListener = new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					if (SwingUtilities.isLeftMouseButton(e)) {
						clickPanelAction(e);
					}
					if (SwingUtilities.isRightMouseButton(e)) {
						popup.show(e.getComponent(), e.getX(), e.getY());
					}
				}
			};
		}

		mainPanel.addMouseListener(mouseListener);
	}

	/*
	 * Ricrea il pannello principale
	 */
	public void recreateMainPanel() {

		// Clears the selection on the old grid, then resets the symbol label and price field, and
		// only afterwards replaces the grid.
		row = 0;
		column = 0;
		for (int i = 0; i < fOEPanelSelected.length; i++) {
			for (int j = 0; j < fOEPanelSelected[0].length; j++) {
				fOEPanelSelected[i][j] = false;
				fOEPanels[i][j].setBorder(BorderFactory.createLineBorder(bgColor, 2));
			}
		}
		// Seleziona il corretto
		fOEPanels[0][0].setBorder(BorderFactory.createLineBorder(selectedRectColor, 2));
		fOEPanels[0][0].setBidAskPanelColor(sensibleAreaColor);
		fOEPanelSelected[0][0] = true;
		// Field 1 of the first cell's data becomes the symbol label. An empty first cell leaves
		// the default label.
		forexAnag = application.getForexAnagManager().getRowAnagFromInstrumentId(fOEPanels[0][0].getForexInstrumentId());
		setSymbolLabel(forexAnag == null ? null : (String) forexAnag.getFieldValue(1));
		// Clears the price so no old cell's price is left when the grid changes.
		setPrice(null);

		// Closes every old cell panel before it is dropped from the layout.
		this.onClose();
		remove(southOrEastPanel);
		remove(mainPanel);
		createMainPanel();
		// With no constraint, BorderLayout puts the new grid in the centre.
		add(mainPanel);

		// Se la toolbar è abilitata
		if (disableToolbar.getState()) {
			if (forexOrderEntryInfo.getColumnsCount() >= 2) {
				southOrEastPanel = (JPanel) createSouthOEBar();
				add("South", southOrEastPanel);
			} else {
				southOrEastPanel = (JPanel) createEastOEBar();
				add("East", southOrEastPanel);
			}
		}

		// Rebuilt because the popup setup attaches an upper-panel listener to every cell of the
		// new grid.
		createPopupMenu();
		final Runnable runnable = new Runnable() {
			public void run() {
				// Reallocates the per-cell arrays to the new grid size. It runs on a new thread
				// because the manager lookups can take time.
				refresh();
			}
		};

		new Thread(runnable).start();
		// Aggiunge il mouse lister che fa quello che deve
		addMouseListenerToMonitor();

		// Pack and resize
		pack();
		int count = 0;
		for (int i = 0; i < fOEPanelSelected.length; i++) {
			for (int j = 0; j < fOEPanelSelected[0].length; j++) {
				if (fOEPanels[i][j].getForexInstrumentId() != null)
					count++;
			}
		}

		if (this.forexOrderEntryInfo.getColumnsCount() == 1) {
			this.setSize(420, this.forexOrderEntryInfo.getRowsCount() * 110 + 110);
		} else if (this.forexOrderEntryInfo.getColumnsCount() == 2) {
			this.setSize(Math.max(this.forexOrderEntryInfo.getColumnsCount() * 250 + 20, 600),
					this.forexOrderEntryInfo.getRowsCount() * 110 + 110);
		} else {
			this.setSize(this.forexOrderEntryInfo.getColumnsCount() * 250 + 110,
					this.forexOrderEntryInfo.getRowsCount() * 110 + 110);
		}

	}

	public MouseListener getMouseListener() {
		return mouseListener;
	}

	/**
	 * Builds the right-click menu. It opens tick-by-tick, chart and the three forex windows,
	 * offers the configuration window and the two check items, and closes this window.
	 */
	private void createPopupMenu() {
		// Crea il popup per l'attivazione delle dinestre
		popup = new JPopupMenu() {
			@Override
			public void show(Component invoker, int x, int y) {
				// Each showing first removes the splash window, then points the chart and
				// tick-by-tick actions at the selected instrument. Both are disabled while nothing
				// is selected.
				if (invoker instanceof InternalWindow) {
					application.getWindowsManager().removeAndCloseSplashWindow(ForexOrderEntryMonitorWindow.this);
				}
				super.show(invoker, x, y);
				if (forexInstrumentId != null) {
					String instrumentId = "$" + forexInstrumentId;
					Object[] params = new Object[] { application, instrumentId };
					iwChartAction.setConstructorParameters(params);
					openTickByTick.setConstructorParameters(params);
				}
				iwChartAction.setEnabled(forexInstrumentId != null);
				openTickByTick.setEnabled(forexInstrumentId != null);
			}
		};
		popupListener = new PopupListener(popup);

		String openLabel = application.getResourceString("OPEN_LABEL");
		String tickByTickLabel = application.getResourceString("tickByTickLabel");

		// Limit on open windows, passed to both actions and also put into their warning text.
		int max = application.getUserManager().getMaxNumberOfBook();
		openTickByTick = new CheckDetachInternalWindowAction(openLabel + " " + tickByTickLabel, application,
				TickByTickWindow.class, new Class[] { Application.class, String.class }, TickByTickWindow.class, max,
				application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[] { Integer.valueOf(max),
						"TickByTick" }));

		JMenuItem menuItem = new JMenuItem(openTickByTick);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);

		iwChartAction = new CheckDetachInternalWindowAction(openLabel + " Graphic Tool", application,
				IWChartWindow.class, new Class[] { Application.class, String.class }, IWChartWindow.class, max,
				application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[] { Integer.valueOf(max),
						"Graphic Tools" }));
		menuItem = new JMenuItem(iwChartAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);

		// Porfoglio
		forexPortfolioExtractAction = new DetachInternalWindowAction(application
				.getResourceString("forexPorfolioLabel"), application, ForexWindow.class, null);
		// Fixed constructor arguments for ForexWindow. Each of the three menu entries differs only
		// in its name and number.
		Object[] params = new Object[] { application, "PortafoglioForex", Integer.valueOf(22), null };
		forexPortfolioExtractAction.setConstructorParameters(params);

		menuItem = new JMenuItem(forexPortfolioExtractAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);

		// Watchlist
		forexWatchlistExtractAction = new DetachInternalWindowAction(application
				.getResourceString("forexWatchlistLabel"), application, ForexWindow.class, null);
		params = new Object[] { application, "Forex", Integer.valueOf(21), null };
		forexWatchlistExtractAction.setConstructorParameters(params);

		menuItem = new JMenuItem(forexWatchlistExtractAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);

		// Forex order
		forexOrderExtractAction = new DetachInternalWindowAction(application.getResourceString("forexOrderLabel"),
				application, ForexWindow.class, null);
		params = new Object[] { application, "OrderForex", Integer.valueOf(23), null };
		forexOrderExtractAction.setConstructorParameters(params);

		menuItem = new JMenuItem(forexOrderExtractAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);

		popup.add(new MySeparator(confBgColor));

		// Aggiungo la voce 'configura'
		DetachSingleInternalWindowAction a = new DetachSingleInternalWindowAction(
				application.getResourceString("confOEMLabel"), application, ForexMonitorConfigurationWindow.class,
				null);
		menuItem = new JMenuItem(a);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);

		// The two check items are reused across rebuilds. Container.add moves a component from its
		// old parent, so they end up in the newest popup.
		disableToolbar.setBackground(confBgColor);
		disableToolbar.setForeground(confFgColor);
		disableToolbar.setFont(df);

		popup.add(disableToolbar);

		cbMenuItem.setBackground(confBgColor);
		cbMenuItem.setForeground(confFgColor);
		cbMenuItem.setFont(df);
		popup.add(cbMenuItem);

		popup.add(new MySeparator(confBgColor));
		CloseAction closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
		menuItem = new JMenuItem(closeAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);

		// Applica un MouseListener al JLable superiore del fOEPanel affinchè
		// intercetti i click su quella parte e selezioni il lato con il MouseAdapter delegato
		for (int rowNum = 0; rowNum < fOEPanels.length; rowNum++) {
			for (int colNum = 0; colNum < fOEPanels[0].length; colNum++) {
				// Gives each cell a listener that knows its own position, so a click on the cell's
				// upper label selects that cell.
				fOEPanels[rowNum][colNum].setMouseListenerToUpperPanel(new MouseAdapterForUpperPanel(rowNum, colNum));
			}
		}
	}

	/*
	 * Serve creare un adapater un po' differente rispetto al solito per recuperare l'occorrenza della classe in cui se
	 * ne realizza l'istanza
	 */
	class MouseAdapterForUpperPanel extends MouseAdapter {

		/**
		 * xCol receives rowNum and is used as the row index. yRow receives colNum and is used as
		 * the column index.
		 */
		int xCol;
		int yRow;

		public MouseAdapterForUpperPanel(int xCol, int yRow) {
			super();
			this.xCol = xCol;
			this.yRow = yRow;

		}

		/**
		 * Selecting through the upper label does what the grid click does, but it never sets the
		 * price or trades.
		 */
		@Override
		public void mouseReleased(MouseEvent e) {

			if (SwingUtilities.isLeftMouseButton(e)) {
				//Solo nel momento in cui abbiamo cliccato sul riquadro con un strumento:
				//e riquadro ha un InstrumentId, cioè non vuoto
				System.out.println("Click");
				// Empty cells cannot be selected. Selecting a cell here sets row, column and the
				// cell's data. It also makes the cell's instrument the one that trade() orders.
				if (fOEPanels[xCol][yRow].getForexInstrumentId() != null) {
					// Tolgo evidenza ad eventuali selezioni fatto
					for (int i = 0; i < fOEPanelSelected.length; i++) {
						for (int j = 0; j < fOEPanelSelected[0].length; j++) {
							fOEPanelSelected[i][j] = false;
							fOEPanels[i][j].setBorder(BorderFactory.createLineBorder(bgColor, 2));
							fOEPanels[i][j].setBidAskPanelColor(null);
						}
					}
					// Ora seleziona le coordinate del componente di cui è
					// stato premuto il pulsante sinistro del mouse
					row = xCol;
					// Selection moves before the data is loaded, so the lookups below read the
					// newly selected cell.
					column = yRow;
					fOEPanels[row][column].setBorder(BorderFactory.createLineBorder(selectedRectColor, 2));
					fOEPanels[row][column].setBidAskPanelColor(sensibleAreaColor);

					fOEPanelSelected[row][column] = true;

					// Needs forexAnags to have been allocated by refresh(). The refreshed entry is
					// then the source of the symbol label.
					forexAnags[row][column] = (ArrayData) application.getForexAnagManager()
							.getRowAnagFromInstrumentId(fOEPanels[row][column].getForexInstrumentId());
					forexInstrumentId = fOEPanels[row][column].getForexInstrumentId();
					forexAnag = application.getForexAnagManager().getRowAnagFromInstrumentId(forexInstrumentId);
					forexTrading = application.getForexOrderEntryManager().getForexTradingInfo(forexInstrumentId);
					setSymbolLabel((String) forexAnags[row][column].getFieldValue(1));
					reloadToolbar();
				}
			}

			// Right-click anywhere on the label opens the same popup as the grid.
			if (SwingUtilities.isRightMouseButton(e)) {
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	public JPopupMenu getPopup() {
		return popup;
	}

	/**
	 * Builds the availability toolbar: an account combo, a combo of figures for that account and a
	 * refresh button. Each of these reloads the figures on a new thread.
	 */
	protected JToolBar createAccountToolbar() {
		// Combo accounts
		forexAccounts = application.getUserManager().getForexAccounts();
		// With no accounts, the combo holds only NONE, and retrieveAvailabilities() then skips the
		// lookup.
		availabilityAccountsCombo = new RoundComboBox((forexAccounts == null || forexAccounts.length == 0) ? new String[] { NONE }
				: forexAccounts, bgColor);
		availabilityAccountsCombo.setFont(df);
		availabilityAccountsCombo.setForeground(compFgColor);
		availabilityAccountsCombo.setPreferredSize(new Dimension(80, 17));
		availabilityAccountsCombo.setMaximumSize(new Dimension(80, 17));
		// Choosing another account reloads that account's figures without blocking the event
		// thread.
		final ActionListener accountActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {

						retrieveAvailabilities();
					}
				};
				new Thread(runnable).start();

			}
		};
		availabilityAccountsCombo.addActionListener(accountActionListener);
		availabilityAccountsCombo.setOpaque(false);
		// Combo potenzialità
		availabilityFundCombo = new RoundComboBox(bgColor);
		availabilityFundCombo.setForeground(compFgColor);
		availabilityFundCombo.setFont(df);
		availabilityFundCombo.setPreferredSize(new Dimension(180, 17));
		availabilityFundCombo.setMaximumSize(new Dimension(180, 17));
		availabilityFundCombo.setOpaque(false);
		// Bottone di refresh
		Icon image = application.loadImageIcon("refreshFund0", false);
		// The icon changes on mouse-over and on press. Pressing the button reloads the figures for
		// the current account.
		JButton refreshFund = new JButton(image);
		application.addMouseOverListener(image, application.loadImageIcon("refreshFund0_over", false), application
				.loadImageIcon("refreshFund0_down", false), refreshFund);
		refreshFund.setMargin(new Insets(0, 0, 0, 0));
		refreshFund.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		refreshFund.setOpaque(false);
		refreshFund.setToolTipText(application.getResourceString("REFRESH_FUND_TOOLTIP"));
		refreshFund.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						retrieveAvailabilities();
					}
				};
				new Thread(runnable).start();
			}
		});

		lblLiquidita = new JLabel(application.getResourceString("AVAILABILITY_LABEL"));
		lblLiquidita.setBackground(bgColor);
		lblLiquidita.setForeground(fgColor);
		lblLiquidita.setFont(df);

		// Forzo reload e setto le combo
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				retrieveAvailabilities();
			}
		};
		// First load of the figures, so the combo fills in without user action.
		new Thread(runnable).start();

		accountToolbar = new JToolBar();
		accountToolbar.setLayout(new FlowLayout(10));
		accountToolbar.setUI(new MyBasicToolBarUI(application, "Liquidità Forex", "forex_smallicon", false, false,
				application.getBackground2Color()));
		accountToolbar.setFloatable(true);
		accountToolbar.setBackground(bgColor);

		accountToolbar.add(lblLiquidita);
		accountToolbar.add(new JLabel(""));
		accountToolbar.add(availabilityAccountsCombo);
		accountToolbar.add(new JLabel(""));
		accountToolbar.add(availabilityFundCombo);
		accountToolbar.add(new JLabel(""));
		accountToolbar.add(refreshFund);

		// mouse listener for popup menus
		accountToolbar.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					popup.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});

		return accountToolbar;
	}

	/**
	 * Recupera i dati della liquidità per l'utente
	 */
	private void retrieveAvailabilities() {
		// Fills availabilityFundCombo with the four figures of the selected account. Each line is
		// a label followed by a two-decimal value, or " --" when the value or the whole dictionary
		// is missing.
		String ammountStr;

		// The account combo lists forexAccounts in the same order, so its selected index picks the
		// account id.
		if (forexAccounts != null && forexAccounts.length != 0) {
			int index = availabilityAccountsCombo.getSelectedIndex();
			String accountId = forexAccounts[index];
			Dictionary forexAvailabilityAccount = application.getUserManager().getForexAvailability(accountId);

			// Read before the items are replaced, so the user's chosen line can be restored
			// afterwards.
			int selectedFundIndex = availabilityFundCombo.getSelectedIndex();

			/*
			 * Compone le liquidità
			 */
			String[] description = new String[4];
			Number ammount;
			// ammount : AVAILABLE_AMOUNT
			ammount = forexAvailabilityAccount == null ? null
					: (Number) forexAvailabilityAccount.get("AVAILABLE_AMOUNT");
			// A null dictionary from the user manager gives " --" for every figure.
			ammountStr = ammount == null ? " --" : application.getDecimal2digitFormat().format(ammount.doubleValue());
			String titol_ammount = application.getResourceString("AVAILABLE_LABEL");
			description[0] = new String((titol_ammount != null ? titol_ammount : "Available :") + ammountStr);

			// pot loss : POTENTIAL_LOSS
			Number pl = forexAvailabilityAccount == null ? null : (Number) forexAvailabilityAccount
					.get("POTENTIAL_LOSS");

			String plStr = (pl == null ? " --" : application.getDecimal2digitFormat().format(pl.doubleValue()));
			String titol_pl = application.getResourceString("DC_pl") + " :";
			description[1] = new String((titol_pl != null ? titol_pl : "PotentialLoss :") + plStr);

			// MARGINE : MARGINE
			Number margine = forexAvailabilityAccount == null ? null : (Number) forexAvailabilityAccount
					.get("MARGINE");

			String margineStr = (margine == null ? " --" : application.getDecimal2digitFormat().format(
					margine.doubleValue()));
			String titol_margine = application.getResourceString("MARGINE_LABEL");
			description[2] = new String((titol_margine != null ? titol_margine : "Margine :") + margineStr);

			// PL_REALISED_LABEL : PL_REALISED
			Number pl_r = forexAvailabilityAccount == null ? null : (Number) forexAvailabilityAccount
					.get("PL_REALISED");

			String pl_rStr = (pl_r == null ? " --" : application.getDecimal2digitFormat()
					.format(pl_r.doubleValue()));
			String titol_pl_r = application.getResourceString("PL_REALISED_LABEL");
			description[3] = new String((titol_pl_r != null ? titol_pl_r : "P&L Realised :") + pl_rStr);

			// Reinizializza il contenuto della combo
			availabilityFundCombo.removeAllItems();
			// Always adds four lines. A previous choice of 1 to 3 is restored, and 0 or -1 leaves
			// the first line selected.
			for (int i = 0; i < description.length; i++) {
				availabilityFundCombo.addItem(description[i]);
			}
			if (selectedFundIndex < 4 && selectedFundIndex > 0)
				availabilityFundCombo.setSelectedIndex(selectedFundIndex);

		}

		// Without accounts nothing was added above, so "none" keeps the combo from being empty.
		if (availabilityFundCombo.getItemCount() == 0) {
			availabilityFundCombo.addItem("none");
		}

	}

	/**
	 * Creates a new grid panel and new rows x columns arrays, and puts one ForexOrderEntryPanel in
	 * each cell for the configured instrument. Cell [0][0] starts selected.
	 */
	public void createMainPanel() {
		mainPanel = GraphicUtil.createPanelWithInsets();
		mainPanel.setBackground(bgColor);
		mainPanel.setLayout(new SpringLayout());
		// The loops below walk this array, so its shape must match getRowsCount() x
		// getColumnsCount().
		String[][] composition = forexOrderEntryInfo.getInstrumentsComposition();

		fOEPanels = new ForexOrderEntryPanel[forexOrderEntryInfo.getRowsCount()][forexOrderEntryInfo.getColumnsCount()];
		fOEPanelSelected = new boolean[forexOrderEntryInfo.getRowsCount()][forexOrderEntryInfo.getColumnsCount()];

		// Creo tutti i fOEPanels

		for (int i = 0; i < composition.length; i++) {
			// A null instrument id gives an empty cell panel, which none of the selection handlers
			// will select.
			for (int j = 0; j < composition[i].length; j++) {

				fOEPanels[i][j] = new ForexOrderEntryPanel(application, composition[i][j], this);

				if (i == 0 && j == 0) {
					fOEPanels[i][j].setBorder(BorderFactory.createLineBorder(selectedRectColor, 2));
					fOEPanels[i][j].setBidAskPanelColor(sensibleAreaColor);
				} else {
					fOEPanels[i][j].setBorder(BorderFactory.createLineBorder(bgColor, 2));
				}
				// Each panel's preferred size is derived from mainPanel's preferred size before
				// the panels are added.
				fOEPanels[i][j].setPreferredSize(new Dimension(mainPanel.getPreferredSize().width
						/ composition.length, mainPanel.getPreferredSize().height / composition[0].length));

				mainPanel.add(fOEPanels[i][j]);
			}
		}

		// Deseleziona tutte le celle
		for (int i = 0; i < forexOrderEntryInfo.getRowsCount(); i++) {
			// Clears every selection flag so that only [0][0] ends up true.
			for (int j = 0; j < forexOrderEntryInfo.getColumnsCount(); j++) {

				fOEPanelSelected[i][j] = false;

			}
		}
		// LA PRIMA CELLA è SELEZIONATA DI DEFAULT
		fOEPanelSelected[0][0] = true;
		fOEPanels[0][0].setBidAskPanelColor(sensibleAreaColor);

		// Arranges the panels in a rows x columns grid with a one-pixel gap.
		GraphicUtil.makeSpringCompactGrid(mainPanel, forexOrderEntryInfo.getRowsCount(), forexOrderEntryInfo
				.getColumnsCount(), 1, 1, 1, 1);

	}

	/**
	 * priceField exists only once the bar has been built with a "PzoField" entry.
	 */
	private void setPrice(Number price) {
		priceField.setNumber(price);
	}

	/**
	 * Horizontal bar. An account combo is built first, then one component for each name in the
	 * configured bar list, in that order.
	 */
	protected JComponent createSouthOEBar() {

		orderEntryBar = GraphicUtil.createPanelWithInsets();
		orderEntryBar.setBackground(bgColor);
		orderEntryBar.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 5));
		StockTrading st = null;

		// Only a null account array is replaced by NONE. An empty array gives an empty combo.
		String[] param = (forexAccounts == null) ? new String[] { NONE } : forexAccounts;

		accountCombo = new RoundComboBox(param, bgColor);
		accountCombo.setFont(df);
		accountCombo.setMaximumSize(new Dimension(Integer.MAX_VALUE, 17));
		accountCombo.setPreferredSize(new Dimension(65, 17));

		// createOEComponents() reads the cell at [row][column], so the bar reflects the current
		// selection.
		String[] bar = forexOrderEntryInfo.getOeBarComposition();
		for (int i = 0; i < bar.length; i++) {
			orderEntryBar.add(createOEComponents(bar[i]));
		}

		ImageIcon image = application.getImage("horizontalLine");

		// The image is drawn as a 2-pixel line along the top edge only.
		orderEntryBar.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, image));

		orderEntryBar.setBackground(bgColor);

		return orderEntryBar;
	}

	/**
	 * Vertical bar used for single-column grids. Preferred height is (components + 1) * 17, so six
	 * components give 95 x 119.
	 */
	protected JComponent createEastOEBar() {

		orderEntryBar = GraphicUtil.createPanelWithInsets();
		orderEntryBar.setBackground(bgColor);
		orderEntryBar.setLayout(new FlowLayout(FlowLayout.CENTER, 3, 8));
		StockTrading st = null;

		String[] param = (forexAccounts == null) ? new String[] { NONE } : forexAccounts;

		accountCombo = new RoundComboBox(param, bgColor);
		accountCombo.setFont(df);
		accountCombo.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
		accountCombo.setPreferredSize(new Dimension(65, 20));

		orderEntryBar.setPreferredSize(new Dimension(95, (forexOrderEntryInfo.getOeBarComposition().length + 1) * 17));

		for (int i = 0; i < forexOrderEntryInfo.getOeBarComposition().length; i++) {

			JComponent comp = createOEComponents(forexOrderEntryInfo.getOeBarComposition()[i]);
			orderEntryBar.add(comp);
		}

		orderEntryBar.setBackground(bgColor);

		return orderEntryBar;
	}

	/**
	 * Replaces the order-entry bar with one built for the current selection, keeping the window
	 * size. Typed price, quantity and condition values are lost because the fields are new.
	 */
	public void reloadToolbar() {

		final Dimension d = this.getSize();

		// Removes whichever bar is shown. When the toolbar is switched off, nothing is re-added.
		remove(orderEntryBar);
		// Se la toolbar è abilitata
		if (disableToolbar.getState())
			if (forexOrderEntryInfo.getColumnsCount() >= 2) {
				southOrEastPanel = (JPanel) createSouthOEBar();
				add("South", southOrEastPanel);
			} else {
				southOrEastPanel = (JPanel) createEastOEBar();
				add("East", southOrEastPanel);
			}

		this.setSize(d);
	}

	/**
	 * Rebuilds the per-cell trading and data arrays for every cell that has an instrument. Empty
	 * or null cells keep null entries, so readers must check for null.
	 */
	public void refresh() {
		String id = null;

		// New arrays are sized from fOEPanels, so they always match the current grid.
		stockTradingArray = new StockTrading[fOEPanels.length][fOEPanels[0].length];
		forexAnags = new ArrayData[fOEPanels.length][fOEPanels[0].length];

		for (int i = 0; i < fOEPanels.length; i++) {
			for (int j = 0; j < fOEPanels[i].length; j++) {
				if (fOEPanels[i][j] != null)
					id = fOEPanels[i][j].getForexInstrumentId();
				else
					id = null;

				if (id != null) {

					stockTradingArray[i][j] = application.getForexOrderEntryManager().getForexTradingInfo(id);
					forexAnags[i][j] = (ArrayData) application.getForexAnagManager().getRowAnagFromInstrumentId(id);
				}

			}
		}

	}

	/**
	 * A null symbol shows the SYMBOL_LABEL resource instead.
	 */
	protected void setSymbolLabel(String newSymbol) {
		if (newSymbol == null) {
			symbolLabel.setText(application.getResourceString("SYMBOL_LABEL"));
		} else {
			symbolLabel.setText(newSymbol);
		}
	}

	/**
	 * Creates the bar component named by compName, using the selected cell's data for steps and
	 * options. An unknown name returns null.
	 */
	protected JComponent createOEComponents(String compName) {
		JComponent comp = null;

		// SymbField
		if (compName.equals("SymbField")) {
			// Before refresh() has run, or for an empty cell, the field shows the SYMBOL_LABEL
			// placeholder.
			DataI anag = (forexAnags == null) ? null : forexAnags[row][column];
			String symbol = (anag == null) ? null : (String) anag.getFieldValue(1);
			symbolLabel = new RoundTextField(symbol == null ? application.getResourceString("SYMBOL_LABEL") : symbol,
					bgColor);
			symbolLabel.setFont(df);
			symbolLabel.setPreferredSize(new Dimension(symbolLabel.getPreferredSize().width, 17));

			symbolLabel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doSearchSymbol(e);
				}
			});
			symbolLabel.setPreferredSize(new Dimension(53, 17));

			comp = symbolLabel;

			// ACQUISTA
		} else if (compName.equals("BuyBtn")) {
			// Later calls return the same button, so a rebuilt bar reuses it with its one
			// listener.
			if (btnBuy == null) {
				Font bold = new Font(df.getName(), Font.BOLD, df.getSize());
				btnBuy = new JButton(application.getResourceString("ACQUISTA_LABEL"));
				btnBuy.setMargin(new Insets(0, 0, 0, 0));
				btnBuy.setBackground(Color.decode(application.getGraphicString("ColorBuyButton")));
				btnBuy.setForeground(Color.white);
				btnBuy.setFont(bold);

				RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(btnBuy);
				ui.setOutBorderColor(bgColor);
				ui.setMidleColor(Color.decode(application.getGraphicString("ColorMiddleBuyButton")));
				btnBuy.setUI(ui);
				btnBuy.setBorder(BorderFactory.createEmptyBorder());
				btnBuy.setPreferredSize(new Dimension(60, 17));

				btnBuy.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						trade(true);
					}
				});

				btnBuy.setToolTipText(application.getResourceString("LOWER_BUY_LABEL"));
			}
			comp = btnBuy;

			// VENDI
		} else if (compName.equals("SellBtn")) {
			if (btnSell == null) {
				Font bold = new Font("Sans Serif", Font.BOLD, df.getSize());
				btnSell = new JButton(application.getResourceString("SELL_LABEL"));
				btnSell.setMargin(new Insets(0, 0, 0, 0));
				btnSell.setBackground(Color.decode(application.getGraphicString("ColorSellButton")));
				btnSell.setForeground(Color.white);
				btnSell.setFont(bold);
				btnSell.setOpaque(true);

				RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(btnSell);
				ui.setOutBorderColor(bgColor);
				ui.setMidleColor(Color.decode(application.getGraphicString("ColorMiddleSellButton")));
				btnSell.setUI(ui);
				btnSell.setBorder(BorderFactory.createEmptyBorder());
				btnSell.setPreferredSize(new Dimension(60, 17));
				btnSell.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						trade(false);
					}
				});

				btnSell.setToolTipText(application.getResourceString("LOWER_SELL_LABEL"));
			}
			comp = btnSell;

			// CondField
		} else if (compName.equals("CondField")) {
			// Field 4 of the instrument data is the spin step. Without data the step is 1; with
			// data but a null field 4 it is .0001.
			DataI anag = (forexAnags == null) ? null : forexAnags[row][column];
			Number tick = (anag == null) ? new Double(1) : (Number) anag.getFieldValue(4);

			condField = createNumberField(6);
			condField.setName(application.getResourceString("SHORT_COND_LABEL"));
			snfCond = new SpinNumberField(condField, tick == null ? new Double(.0001F) : tick, Color.lightGray, 4,
					bgColor);
			condField.setMinimumNumber(new Double(0));
			condField.setAllowMinimumNumber(false);
			condField.setAllowEmpty(true);
			condField.setFont(df);
			condField.setPreferredSize(new Dimension(condField.getPreferredSize().width, 17));
			comp = snfCond;

			// PzoField
		} else if (compName.equals("PzoField")) {
			DataI anag = (forexAnags == null) ? null : forexAnags[row][column];
			Number tick = (anag == null) ? new Double(1) : (Number) anag.getFieldValue(4);

			priceField = createNumberField(6);
			priceField.setName(application.getResourceString("LONG_PZO_LABEL"));
			// Same step rule as the condition field, except that a null field 4 gives .00001.
			snfPrice = new SpinNumberField(priceField, tick == null ? new Double(.00001F) : tick, Color.lightGray, 4,
					bgColor);
			priceField.setMinimumNumber(new Double(0));
			priceField.setAllowMinimumNumber(false);
			priceField.setAllowEmpty(true);
			priceField.setFont(df);
			priceField.setPreferredSize(new Dimension(priceField.getPreferredSize().width, 17));
			// Shows the LOWER_PZO_LABEL text until a price is entered. trade() treats an empty
			// price as 0.
			priceField.setText(application.getResourceString("LOWER_PZO_LABEL"));

			comp = snfPrice;

			// contValField
		} else if (compName.equals("contValField")) {
			DataI forexAnag = (forexAnags == null) ? null : forexAnags[row][column];
			// Field 6 of the instrument data sets the starting quantity and field 5 the spin step.
			// Without data the step is 1 and the field shows LOWER_QTA_LABEL.
			Number min = (forexAnag == null) ? null : (Number) forexAnag.getFieldValue(6);
			quantityField = createIntegerField(6);
			quantityField.setName(application.getResourceString("LONG_QTA_LABEL"));
			quantityField.setMinimumNumber(1);
			quantityField.setAllowMinimumNumber(true);
			quantityField.setMaximumNumber(Integer.MAX_VALUE);
			quantityField.setAllowMaximumNumber(true);
			quantityField.setAllowEmpty(false);
			quantityField.setPreferredSize(new Dimension(quantityField.getPreferredSize().width, 17));
			quantityField.setFont(df);

			// Valore aggiunto
			Number added = (forexAnag == null) ? new Double(1) : (Number) forexAnag.getFieldValue(5);

			// The step comes from field 5 and may be null when that field is empty.
			snfQuantity = new SpinNumberField(quantityField, added, Color.lightGray, 4, bgColor);

			if (min != null) {
				quantityField.setNumber(min);
			}
			if (quantityField.isEmpty()) {
				quantityField.setText(application.getResourceString("LOWER_QTA_LABEL"));
			}
			comp = snfQuantity;

			// PzoCombo
		} else if (compName.equals("PzoCombo")) {
			// Items are resource translations of the price parameter codes, in the same order. A
			// code without a translation is shown as is.
			StockTrading forexTrading = (stockTradingArray == null) ? null : stockTradingArray[row][column];
			String[] param = (forexTrading == null) ? new String[] { "none" } : forexTrading.getPriceParameters();
			priceCombo = new RoundComboBox(bgColor);
			priceCombo.setFont(df);
			priceCombo.setMaximumSize(new Dimension(Integer.MAX_VALUE, 17));
			priceCombo.setPreferredSize(new Dimension(65, 17));
			for (int i = 0; i < param.length; i++) {
				String s = application.getResourceString(param[i]);
				priceCombo.addItem(s != null ? s : param[i]);
			}

			final ActionListener priceComboListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (stockTradingArray[row][column] != null) {
						String priceParam = stockTradingArray[row][column].getPriceParameters()[priceCombo
								.getSelectedIndex()];

						// Choosing the "MER" parameter clears the price, since trade() rejects
						// "MER" with a non-zero price.
						if ((priceField != null) && (priceParam != null) && (priceParam.equals("MER"))) {
							priceField.setText("");
						}
					}

				}
			};

			priceCombo.addActionListener(priceComboListener);
			priceCombo.setToolTipText(application.getResourceString("PRAMETERS_LABEL") + " "
					+ application.getResourceString("LONG_PZO_LABEL"));
			comp = priceCombo;

			// contValCombo
		} else if (compName.equals("contValCombo")) {
			StockTrading forexTrading = (stockTradingArray == null) ? null : stockTradingArray[row][column];
			String[] param = (forexTrading == null) ? new String[] { NONE } : forexTrading.getQuantityParameters();
			qtyCombo = new RoundComboBox(bgColor);
			qtyCombo.setFont(df);
			qtyCombo.setMaximumSize(new Dimension(Integer.MAX_VALUE, 17));
			qtyCombo.setPreferredSize(new Dimension(65, 17));
			for (int i = 0; i < param.length; i++) {
				String s = application.getResourceString(param[i]);
				qtyCombo.addItem(s != null ? s : param[i]);
			}

			comp = qtyCombo;

			// CondCombo
		} else if (compName.equals("CondCombo")) {
			StockTrading forexTrading = (stockTradingArray == null) ? null : stockTradingArray[row][column];
			String[] param = (forexTrading != null) ? forexTrading.getConditionalParameters() : null;
			condCombo = new RoundComboBox(bgColor);
			condCombo.setFont(df);
			condCombo.setMaximumSize(new Dimension(Integer.MAX_VALUE, 17));
			condCombo.setPreferredSize(new Dimension(65, 17));
			// NONE goes first so that item i above 0 lines up with conditional parameter i - 1.
			// Labels are looked up under "SHORT_" plus the code.
			condCombo.addItem(NONE);
			for (int i = 0; (param != null) && (i < param.length); i++) {
				String s = application.getResourceString("SHORT_" + param[i]);
				condCombo.addItem(s != null ? s : param[i]);
			}
			condCombo.setSelectedIndex(0);
			final ActionListener conditionActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Going back to NONE clears the trigger price, since checkParameters() rejects
					// a trigger price with no trigger type.
					if ((condCombo.getSelectedIndex() == 0) && (condField != null)) {
						condField.setText("");
					}
				}
			};
			condCombo.addActionListener(conditionActionListener);
			comp = condCombo;
		} else if (compName.equals("CondCombo")) {
			StockTrading forexTrading = (stockTradingArray == null) ? null : stockTradingArray[row][column];
			String[] param = (forexTrading == null) ? new String[] { NONE } : forexTrading.getQuantityParameters();
			qtyCombo = new RoundComboBox(bgColor);
			qtyCombo.setFont(df);
			qtyCombo.setMaximumSize(new Dimension(Integer.MAX_VALUE, 17));
			qtyCombo.setPreferredSize(new Dimension(65, 17));
			for (int i = 0; i < param.length; i++) {
				String s = application.getResourceString(param[i]);
				qtyCombo.addItem(s != null ? s : param[i]);
			}
			comp = qtyCombo;
		} else if (compName.equals("AccountCombo")) {
			// Returns the accountCombo built at the start of createSouthOEBar() or
			// createEastOEBar().
			comp = accountCombo;

		}

		return comp;
	}

	/**
	 * Looks up the symbol typed in the symbol field and, on a hit, puts that instrument into the
	 * selected cell and makes it the trading target.
	 */
	protected void doSearchSymbol(final ActionEvent e) {
		InternalWindowSwingWorker<DataI, Object> worker = new InternalWindowSwingWorker<DataI, Object>() {
			protected DataI doInBackground() throws Exception {
				String symbol = e.getActionCommand();
				DataI newAnag = null;
				// Blank input returns null, as an unknown symbol does. Input is trimmed and
				// upper-cased, so " eurusd " is looked up as "EURUSD".
				if ((symbol != null) && (symbol.trim().length() != 0)) {
					symbol = symbol.trim().toUpperCase();
					/*
					 * Recupera l'anagrafica
					 */
					newAnag = application.getForexAnagManager().getRowAnagFromSymbol(symbol);
					// On a hit, the cell panel, both per-cell arrays, the saved configuration and
					// the selection fields all move to the new instrument together.
					if (newAnag != null) {
						// Aggiorna l'anagrafica del file di configurazione
						String instId = (String) newAnag.getFieldValue(0);

						// The cell panel takes the id with a "$" prefix.
						fOEPanels[row][column].addItem("$" + instId);

						// Aggiornamento stockTrading
						stockTradingArray[row][column] = application.getForexOrderEntryManager().getForexTradingInfo(
								instId);

						// Aggiornamento anag
						forexAnags[row][column] = (ArrayData) application.getForexAnagManager()
								.getRowAnagFromInstrumentId(instId);

						// Aggiornamento informazioni
						forexInstrumentId = (String) forexAnags[row][column].getFieldValue(0);
						// Stores the choice in the configuration, so it holds the new instrument
						// at this position.
						forexOrderEntryInfo.setInstrumentAt(forexInstrumentId, row, column);

						forexAnag = application.getForexAnagManager().getRowAnagFromInstrumentId(
								fOEPanels[row][column].getForexInstrumentId());
						forexTrading = stockTradingArray[row][column];
					}

				}

				// null indica che lo strumento cercato non esiste
				return newAnag;
			}

			protected void doAfter() {
				try {
					DataI anag = get();
					if (anag != null) {
						reloadToolbar();
					} else {
						// A null result shows CODE5_WARNING with the text as typed. A hit rebuilds
						// the bar for the new instrument.
						application.showMessageDialog(application.getResourceStringParameter("CODE5_WARNING", e
								.getActionCommand()));
					}
				} catch (InterruptedException e) {
					LoggingService.getDefaultLogger().logError(this, e);
				} catch (ExecutionException e) {
					LoggingService.getDefaultLogger().logError(this, e);
				}
			}
		};
		worker.executeEhanced(this);
	}

	/**
	 * Builds an order from the bar for the selected instrument, with side "C" when buy is true and
	 * "V" otherwise. Validation errors become message dialogs, and any other ApplicationException
	 * goes to the application handler.
	 */
	public void trade(boolean buy) {
		try {
			System.currentTimeMillis();

			// Without a selected instrument and its data, the call returns without any message.
			if ((forexInstrumentId != null) && (forexAnag != null) && (forexTrading != null)) {
				long quantity = 0;
				double price = 0;

				Double trigPrice = null;

				quantityField.check();
				// Each field is checked before its number is read. An empty price becomes 0 and an
				// empty condition field gives a null trigger price.
				quantity = ((Number) quantityField.getNumber()).longValue();

				priceField.check();
				price = (priceField.getNumber() == null) ? 0 : ((Number) priceField.getNumber()).doubleValue();

				condField.check();
				Number prc = condField.getNumber();

				if (prc != null) {
					trigPrice = new Double(prc.doubleValue());
				}

				// Combo QUANTITY
				String quantityParameter = null;
				// With no quantity item selected, index is -1 and the quantity parameter stays
				// null.
				int index = qtyCombo.getSelectedIndex();
				if (index >= 0) {
					quantityParameter = forexTrading.getQuantityParameters()[index];
				}

				// Combo PRICE
				String priceParameter = forexTrading.getPriceParameters()[priceCombo.getSelectedIndex()];

				// A "LIM" order needs a price, so 0 raises 666908, which the catch below shows as
				// BAD_FORMAT_WARNING naming the price field.
				if (priceParameter.equals("LIM") && (price == 0)) {
					ApplicationException exception = new ApplicationException(666908L, new Object[] { application
							.getResourceString("LONG_PZO_LABEL") });
					throw exception;
				}

				// A "MER" order must carry no price. A non-zero price raises 666909, shown as
				// PRC2_WARNING.
				if (priceParameter.equals("MER") && (price != 0)) {
					ApplicationException exception = new ApplicationException(666909L, new Object[] { application
							.getResourceString("LONG_PZO_LABEL") });
					throw exception;
				}

				// Combo TRIGGER PRICE
				String trigPriceParameter = null;
				// Index 0 is NONE and gives no trigger type. Index 2, for example, picks
				// getConditionalParameters()[1].
				index = condCombo.getSelectedIndex();
				if (index != 0) {
					trigPriceParameter = forexTrading.getConditionalParameters()[index - 1];
				}
				String tradeAccountParameter = null;

				// Without accounts the account stays null, and code 667029 is passed to
				// handleException().
				if (forexAccounts != null && forexAccounts.length != 0) {
					tradeAccountParameter = forexAccounts[accountCombo.getSelectedIndex()];
				}

				if (tradeAccountParameter == null) {
					ApplicationException exception = new ApplicationException(667029L);
					throw exception;
				}
				ForexOrderEntryVerify verifyOrder = new ForexOrderEntryVerify(forexInstrumentId, buy ? "C" : "V",
						quantity, price, quantityParameter, priceParameter, trigPriceParameter, trigPrice,
						tradeAccountParameter);

				// Trigger type and trigger price must be given together. Otherwise an
				// ApplicationException stops the order before it reaches the manager.
				checkParameters(verifyOrder);

				application.getForexOrderEntryManager().trade(verifyOrder, this, forexAnag);
			}
		} catch (ApplicationException e) {
			String text = null;
			// These five codes share one message built from the exception's first parameter. Codes
			// 666903 to 666907 are not raised here, so they come from the field checks or other
			// callers.
			if ((e.getErrorCode() == 666908) || (e.getErrorCode() == 666907) || (e.getErrorCode() == 666903)
					|| (e.getErrorCode() == 666905) || (e.getErrorCode() == 666904)) {
				text = application.getResourceStringParameter("BAD_FORMAT_WARNING", e.getErrorParameters()[0]);
				application.showMessageDialog(text);
			} else if (e.getErrorCode() == 666909) { // PRICE2 problema
				text = application.getResourceString("PRC2_WARNING");
				application.showMessageDialog(text);

			} else {
				application.handleException(e);
			}
		}
	}

	/**
	 * Throws 668007 when a trigger type is set and the trigger price is missing or 0. Throws
	 * 668006 when a non-zero trigger price is given with no type. Either one ends in
	 * handleException() in trade().
	 */
	private void checkParameters(ForexOrderEntryVerify verifyOrder) throws ApplicationException {
		ApplicationException exception = null;
		Double trigPrice = verifyOrder.getTriggerPrice();
		String trigPriceParameter = verifyOrder.getTriggerType();

		if ((trigPriceParameter != null) && ((trigPrice == null) || (trigPrice.doubleValue() == 0))) {
			exception = new ApplicationException(668007L);
			throw exception;
		} else if ((trigPriceParameter == null) && (trigPrice != null) && (trigPrice.doubleValue() != 0)) {
			exception = new ApplicationException(668006L);
			throw exception;
		}

	}

	/**
	 * Finds the cell under a point given in mainPanel coordinates by moving the point into each
	 * cell's local coordinates. It writes the cell's row and column into rowCol and returns null
	 * when no cell contains the point.
	 */
	protected ForexOrderEntryPanel focalizePoint(Point p, int[] rowCol) {
		int x = 0;
		int px = p.x;
		int py = p.y;
		ForexOrderEntryPanel foep = null;
		for (int i = 0; (foep == null) && (i < fOEPanels.length); i++) {
			for (int j = 0; (foep == null) && (j < fOEPanels[i].length); j++) {
				// x is the previous cell's width, so at column j px equals p.x minus the widths of
				// columns 0 to j-1.
				px -= x;
				// With 250 x 110 cells, point (600, 150) fails row 0, so py becomes 40. In row 1,
				// px goes 600, 350, 100 and column 2 contains it, giving (1, 2).
				if (fOEPanels[i][j].contains(px, py)) {
					foep = fOEPanels[i][j];
					rowCol[0] = i;
					rowCol[1] = j;
				}
				x = fOEPanels[i][j].getWidth();
			}
			// Moves py up by this row's height and resets px for the next row.
			py -= fOEPanels[i][0].getHeight();
			x = 0;
			px = p.x;
		}
		return foep;
	}

	/**
	 * Puts a dropped instrument into the cell under the drop point and selects that cell. The
	 * point is in window coordinates, so the grid origin and a further 20 pixels are subtracted.
	 */
	public void addItem(String instrumentId, Point p) {

		int oldRow = row;
		int oldColumn = column;

		int[] rowCol = new int[2];
		ForexOrderEntryPanel foep = focalizePoint(new Point(p.x - mainPanel.getX(), p.y - mainPanel.getY() - 20),
				rowCol);

		if (foep != null) {
			// The cell panel stores the dropped string, and the ids used below are read back from
			// the panel.
			foep.addItem(instrumentId);

			stockTradingArray[rowCol[0]][rowCol[1]] = application.getForexOrderEntryManager().getForexTradingInfo(
					foep.getForexInstrumentId());
			forexAnags[rowCol[0]][rowCol[1]] = (ArrayData) application.getForexAnagManager()
					.getRowAnagFromInstrumentId(foep.getForexInstrumentId());

			// Forex instrument iD
			forexInstrumentId = (String) forexAnags[rowCol[0]][rowCol[1]].getFieldValue(0);
			// Saves the new instrument into the configuration at the drop cell.
			forexOrderEntryInfo.setInstrumentAt(forexInstrumentId, rowCol[0], rowCol[1]);

			// Rimuove la focalizzazione precedente
			ForexOrderEntryPanel foep0 = fOEPanels[row][column];
			foep0.setBorder(BorderFactory.createLineBorder(bgColor, 2));

			// Clears every cell and finds foep in the grid, so row and column end at the drop
			// cell.
			for (int i = 0; i < fOEPanelSelected.length; i++) {
				for (int j = 0; j < fOEPanelSelected[0].length; j++) {

					fOEPanelSelected[i][j] = false;
					fOEPanels[i][j].setBorder(BorderFactory.createLineBorder(bgColor, 2));
					fOEPanels[i][j].setBidAskPanelColor(null);

					if (foep == fOEPanels[i][j]) {
						row = i;
						column = j;
					}
				}
			}

			foep.setBorder(BorderFactory.createLineBorder(selectedRectColor, 2));
			foep.setBidAskPanelColor(sensibleAreaColor);
			fOEPanelSelected[row][column] = true;

			forexAnag = application.getForexAnagManager().getRowAnagFromInstrumentId(foep.getForexInstrumentId());
			forexTrading = stockTradingArray[row][column];

			setSymbolLabel((String) forexAnag.getFieldValue(1));

		}
		// Runs even when the drop hit no cell, so the bar is rebuilt either way.
		reloadToolbar();
	}

	@Override
	public void addItem(String instrumentId) {
		System.out.println(" addItem ----> " + instrumentId);
	}

	/**
	 * Decimal field shown with five decimals that accepts digits, "." and ",". Its
	 * NumberTransformer reads bid and ask from the selected cell, with the bid and ask shortcuts
	 * on.
	 */
	public NumberField createNumberField(int size) {
		NumberField numberField = new RoundNumberFieldSpecialized(application.getDecimal5digitFormat(), size, null,
				"0123456789.,", new NumberTransformer('p', 'b', 'a', false, true, true, false), bgColor, false);
		numberField.setInvalidColor(Color.lightGray);
		return (numberField);
	}

	/**
	 * Integer field that accepts digits and "." only. The KM shortcut is the only shortcut on.
	 */
	public NumberField createIntegerField(int size) {
		NumberField numberField = new RoundNumberFieldSpecialized(application.getIntegerFormat(), size, (Number) null,
				"0123456789.", new NumberTransformer('p', 'b', 'a', false, false, false, true), bgColor, false);
		numberField.setInvalidColor(Color.lightGray);
		return (numberField);
	}

	/**
	 * Reformats every cell and then restores the window size in case the reformat changed it.
	 */
	@Override
	public void reloadTableFormat() {
		Dimension dim = getSize();
		for (int i = 0; i < fOEPanels.length; i++) {
			for (int j = 0; j < fOEPanels[i].length; j++) {
				fOEPanels[i][j].reloadTableFormat();
			}

		}
		setSize(dim);

	}

	/**
	 * Closes every cell panel. recreateMainPanel() also calls this before replacing the grid.
	 */
	@Override
	public void onClose() {
		for (int i = 0; i < fOEPanels.length; i++) {
			for (int j = 0; j < fOEPanels[i].length; j++) {
				fOEPanels[i][j].onClose();
			}
		}
	}

	/**
	 * The static methods below describe the single-Application constructor. Saved window
	 * information is ignored and only the application is passed back.
	 */
	public static Object[] getDefaultParameters() {
		return new Object[] { null };
	}

	public static Class[] getConstructorParamClasses() {
		return new Class[] { Application.class };
	}

	public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
		return new Object[] { appl };
	}

	@Override
	public void reloadGraphics() {
		for (int i = 0; i < fOEPanels.length; i++) {
			for (int j = 0; j < fOEPanels[i].length; j++) {
				fOEPanels[i][j].reloadGraphics();
			}

		}

	}

	@Override
	public void setHighlighterEnabled(boolean flag, boolean mono) {
	}

	@Override
	public String getHelpName() {
		return null;
	}

	/**
	 * Registers DTMonitorListener as the drop listener, using the inherited acceptable actions, on
	 * the given component.
	 */
	@Override
	public void initDropTarget(JComponent component) {
		dropListner = this.new DTMonitorListener();
		DropTarget dropTarget = new DropTarget(component, accetableAction, dropListner, true);

		component.setDropTarget(dropTarget);
	}

	/** classe interna DTListener */
	public class DTMonitorListener extends DTListener {
		public DTMonitorListener() {
			super();
		}

		/**
		 * Accepts only string drops. The drop location is passed on to addItem(String, Point),
		 * which converts it to grid coordinates.
		 */
		public void drop(DropTargetDropEvent event) {
			Point p = event.getLocation();
			if (LoggingService.getDefaultLogger().isLoggingDebug()) {
				LoggingService.getDefaultLogger().logDebug(this, "  DROP !!!!!!! ");
			}

			try {
				Transferable transferable = event.getTransferable();

				// Shows the wait cursor while the instrument is looked up and placed, and restores
				// the default cursor afterwards.
				if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					event.acceptDrop(accetableAction);

					String s = (String) transferable.getTransferData(DataFlavor.stringFlavor);

					addItem(s, p);

					event.getDropTargetContext().dropComplete(true);
					setCursor(Cursor.getDefaultCursor());
					show();

				} else {
					if (LoggingService.getDefaultLogger().isLoggingDebug()) {
						LoggingService.getDefaultLogger().logDebug(this, "DROP rejected ----> " + transferable);
					}
					event.rejectDrop();
				}
			} catch (IOException exception) {
				exception.printStackTrace();
				System.err.println("Exception" + exception.getMessage());
				// Read failures and unsupported flavours print the error and reject the drop.
				event.rejectDrop();
			} catch (UnsupportedFlavorException ufException) {
				ufException.printStackTrace();
				System.err.println("Exception" + ufException.getMessage());
				event.rejectDrop();
			}
		}
	}

	class ActionMouseTrader extends ActionTemplate {
		protected String name;
		protected Application appl;

		public ActionMouseTrader(Application appl) {
			super(appl.getResourceString("USE_MOUSE_TRADING_LABEL"), appl);
			this.appl = appl;

		}

		/**
		 * The menu item has already flipped its state when this runs. Switching mouse trading on
		 * asks for confirmation and stays on only if the user agrees.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			if (cbMenuItem.getState()) {
				cbMenuItem.setState(appl.showOptionDialog(ForexOrderEntryMonitorWindow.this, appl
						.getResourceString("MOUSE_TRADING_WARNING"), appl.getResourceString("WARNING_LABEL"),
						new Dimension(250, 100)) ? true : false);
			} else {
				// Switching off needs no confirmation.
				cbMenuItem.setState(false);
			}

		}

	}

	class ActionDisableToolbar extends ActionTemplate {
		protected String name;
		protected Application appl;

		public ActionDisableToolbar(Application appl) {
			super(appl.getResourceString("SHOW_ORDER_ENTRY_BAR_LABEL"), appl);
			this.appl = appl;
		}

		/**
		 * Runs after the check item has flipped. Unchecked removes the bar and shrinks the window
		 * by the bar's height (South) or width (East); checked builds a new bar and grows the
		 * window by its size.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {

			if (!disableToolbar.getState()) {

				Dimension dim = getSize();
				// The size is taken before pack(), so the grid keeps its size and only the bar's
				// part is removed or added.
				remove(southOrEastPanel);
				pack();
				if (forexOrderEntryInfo.getColumnsCount() >= 2) {
					// The removed bar keeps its last size, which gives the amount to shrink by.
					dim.height -= southOrEastPanel.getSize().height;
				} else {
					dim.width -= southOrEastPanel.getSize().width;
				}
				setSize(dim);

			}

			else {
				// Se la finestra accoglie più di uno strumento viene inserito
				// il toolbar degli acquisti e vendite
				if (forexOrderEntryInfo.getColumnsCount() >= 2) {
					// A new bar is built from the current selection. Its size is known only after
					// pack() has laid it out.
					southOrEastPanel = (JPanel) createSouthOEBar();
					Dimension dim = getSize();
					remove(southOrEastPanel);
					add("South", southOrEastPanel);
					pack();
					dim.height += southOrEastPanel.getSize().height;
					setSize(dim);
				}
				// Se invece è singola viene messo a destra
				else {
					southOrEastPanel = (JPanel) createEastOEBar();
					Dimension dim = getSize();
					remove(southOrEastPanel);
					add("East", southOrEastPanel);
					pack();
					dim.width += southOrEastPanel.getSize().width;
					setSize(dim);
				}
			}
		}
	}

	// classe intrerna che implementa l'interfaccia NumberTransformerI

	public class NumberTransformer implements NumberTransformerI {

		/**
		 * Shortcut characters: 'p', 'b' and 'a' as passed by createNumberField() and
		 * createIntegerField().
		 */
		private char charPrice;

		private char charBid;

		private char charAsk;

		private boolean priceShortcut;

		private boolean bidShortcut;

		private boolean askShortcut;

		private boolean isKMShortcutOn;

		/**
		 * The four flags turn the price, bid, ask and KM shortcuts on or off.
		 */
		public NumberTransformer(char p, char b, char a, boolean priceShortcut, boolean bidShortcut,
				boolean askShortcut, boolean isKMShortcutOn) {
			this.charPrice = p;
			this.charBid = b;
			this.charAsk = a;
			this.priceShortcut = priceShortcut;
			this.bidShortcut = bidShortcut;
			this.askShortcut = askShortcut;
			this.isKMShortcutOn = isKMShortcutOn;
		}

		/**
		 * Every getter reads the cell at [row][column] when it is called, so values always follow
		 * the current selection.
		 */
		@Override
		public Number getPrice() {
			return fOEPanels[row][column].getPFPrice();
		}

		@Override
		public Number getBid() {
			return fOEPanels[row][column].getBidPrice();
		}

		@Override
		public Number getAsk() {
			return fOEPanels[row][column].getAskPrice();
		}

		/**
		 * Same step rule as the condition and price fields: without data the step is 1, otherwise
		 * field 4, which may be null.
		 */
		@Override
		public Number getTick() {
			DataI anag = (forexAnags == null) ? null : forexAnags[row][column];
			Number tick = (anag == null) ? new Double(1) : (Number) anag.getFieldValue(4);
			return tick;
		}

		/**
		 * No dynamic tick decoder is supplied.
		 */
		@Override
		public DynamicTickDecoder getDynamicTickDecoder() {
			return null;
		}

		@Override
		public char getCharOfPrice() {
			return this.charPrice;
		}

		@Override
		public char getCharOfBid() {
			return this.charBid;
		}

		@Override
		public char getCharOfAsk() {
			return this.charAsk;
		}

		@Override
		public void setCharOfPrice(char c) {
			this.charPrice = c;
		}

		@Override
		public void setCharOfBid(char c) {
			this.charBid = c;
		}

		@Override
		public void setCharOfAsk(char c) {
			this.charAsk = c;
		}

		@Override
		public boolean isAskShortcutOn() {
			return this.askShortcut;
		}

		@Override
		public boolean isBidShortcutOn() {
			return this.bidShortcut;
		}

		@Override
		public boolean isPriceShortcutOn() {
			return this.priceShortcut;
		}

		@Override
		public boolean isKMShortcutOn() {
			return isKMShortcutOn;
		}

	}

	/**
	 * Reload layout for all graphic components
	 * 
	 */
	@Override
	public void reloadLayout() {
		// Reapplies the desk colours to the grid, the toolbars and every bar control, then
		// reselects [row][column]. Every bar control used below must already exist, so the bar
		// list has to include each of them.
		super.reloadLayout();

		// bgColor is read again so cell borders and outlines follow the new theme.
		bgColor = application.getDeskBackgroundColor();
		fgColor = application.getForegroundColor();
		mainPanel.setBackground(bgColor);
		orderEntryBar.setBackground(bgColor);
		// Every cell is reset to the background border first, so only the selected cell keeps the
		// highlight.
		for (int i = 0; i < fOEPanels.length; i++)
			for (int y = 0; y < fOEPanels[0].length; y++) {
				fOEPanels[i][y].reloadLayout();
				fOEPanels[i][y].setBorder(BorderFactory.createLineBorder(bgColor, 2));
			}

		fOEPanels[row][column].setBidAskPanelColor(sensibleAreaColor);
		fOEPanels[row][column].setBorder(BorderFactory.createLineBorder(selectedRectColor, 2));

		lblLiquidita.setBackground(bgColor);
		lblLiquidita.setForeground(fgColor);
		accountToolbar.setBackground(bgColor);
		ToolBarUI uiToolbar = accountToolbar.getUI();
		if (uiToolbar instanceof MyBasicToolBarUI) {
			((MyBasicToolBarUI) uiToolbar).setLightColor(application.getBackground2Color());
		}

		priceCombo.setOutlineBackground(bgColor);
		condCombo.setOutlineBackground(bgColor);
		accountCombo.setOutlineBackground(bgColor);
		qtyCombo.setOutlineBackground(bgColor);
		availabilityAccountsCombo.setOutlineBackground(bgColor);
		availabilityFundCombo.setOutlineBackground(bgColor);

		symbolLabel.setOutBorderColor(bgColor);

		// New button UIs take the new outline colour. Their middle colours are fixed literals and
		// not the configured graphic strings.
		RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(btnBuy);
		ui.setOutBorderColor(bgColor);
		ui.setMidleColor(Color.decode("0xe85a42"));
		btnBuy.setUI(ui);

		ui = (RoundButtonUI) RoundButtonUI.createUI(btnSell);
		ui.setOutBorderColor(bgColor);
		ui.setMidleColor(Color.decode("0x1fdc0b"));
		btnSell.setUI(ui);

		snfPrice.setRightOutborderColor(bgColor);
		snfPrice.setLeftOutborderColor(bgColor);

		snfQuantity.setRightOutborderColor(bgColor);
		snfQuantity.setLeftOutborderColor(bgColor);

		snfCond.setRightOutborderColor(bgColor);
		snfCond.setLeftOutborderColor(bgColor);

		// Forces the window to lay out again with the updated components.
		invalidate();
		validate();
	}
}// end of class
