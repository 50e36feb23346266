/*
 * Shows forex rollover records in a sortable, colored table inside an internal window. The window
 * works in two modes. With a position id it queries that position's rollovers right away. Without
 * one it gathers a date range, symbol and account from a filter splash window before querying.
 * Every query goes through refresh, which calls the order-entry manager and pushes the result into
 * tableDataSource. The popup menu and a double-click both open a forex order entry for the
 * instrument in column 0 of the chosen row. createMainPanel must run before createPopupMenu,
 * because it creates the popup and the filter components that the menu and print actions use.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.CopyTextAction;
import it.milevo.app.redux.application.action.PrintAction;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundDateField;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.CopyTable;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.TableModelSorter;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.SplashWindow;
import it.milevo.app.redux.util.StringPrinterI;
import it.milevo.app.redux.util.TablePrinterI;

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
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ScrollBarUI;

public class RollOverWindow extends InternalWindow {
	/**
	 * Multiplier for xOffset and yOffset when createMainPanel places the window, so the offset
	 * grows by 30 pixels per unit of this count.
	 */
	static int openFrameCount = 0;
	static final int xOffset = 30, yOffset = 30;
	protected Table table;
	protected TableFormat tableFormat;
	/**
	 * Holds the sorter that feeds the table; createTable replaces it on every call, so readers
	 * must fetch it at use time rather than keep a reference.
	 */
	protected TableDataSource tableDataSource;
	protected RoundDateField fromDateField, toDateField;
	protected RoundTextField symbolField0;
	protected RoundComboBox accountCombo;
	protected JLabel lblSymbol, lblFrom, lblTo, lblOrderNum, lblStatus, lblAccount;
	protected GraphicUtil.FromToDatesContraintsManager dateConstraint;
	protected SimpleDateFormat dateFormat;
	protected String[] accountsDesc, accountsIds;
	protected JButton searchButton;
	protected JPanel mainPanel, filterPanel;
	protected JScrollPane tableScrollPane;
	protected JButton closeButton;
	protected JPopupMenu popup;
	protected PopupListener popupListener;
	protected CheckDetachInternalWindowAction openOrderEntry;
	protected ActionTemplate closeAction;
	protected AbstractAction showFilterAction;
	protected ActionTemplate refreshAction;
	protected MouseAdapter tableMouseAdapter;
	protected TableGraphics tableGraphics;
	protected Hashtable orderStatusColor;
	protected Color tableBGColor, tableODDBGColor, tableFGColor, tableODDFGColor, headerBGColor, headerMiddleBGColor,
			headerFGColor;
	protected Font contentFont, headerFont;
	/**
	 * Selects the mode: null means filter mode driven by the filter fields, non-null means refresh
	 * queries this single position only.
	 */
	protected Number positionId;
	protected Color bgColor, bg2, bg1, confBgColor, fgColor, confFgColor, compFgColor;
	protected Font font;
	protected String hideFilterStr, showFilterStr, SETTING_COMAND, fromStr, toStr;
	/**
	 * Supplies the account line for printing in filter mode; it stays null in position mode and in
	 * the String[] constructor, so those prints carry no account line.
	 */
	protected FirstStringPrinter fSP;
	protected String title;
	protected JPanel finalPanel, firstPanel, buttonPanel1;
	/**
	 * Content font size seen at the last layout; reloadGraphics compares against it to scale the
	 * window height when the font changes.
	 */
	protected int oldFontSize;

	/**
	 * Position-mode or filter-mode entry, chosen by whether positionId is null; colors, strings
	 * and the table format must be read before createMainPanel, which uses them to build the table
	 * and filter fields.
	 */
	protected RollOverWindow(Application application, Number positionId) {
		super(application, "RollOverPosition", "", "", true, true, true, true);
		setFrameIcon(application.getImage("forex_smallicon"));

		this.positionId = positionId;
		bgColor = application.getBackgroundColor();
		bg2 = application.getBackground2Color();
		bg1 = application.getBackground1Color();
		confBgColor = application.getConfBackgroundColor();
		fgColor = application.getForegroundColor();
		confFgColor = application.getConfForegroundColor();
		compFgColor = application.getComponentsForegroundColor();
		font = application.getDefaultFont();

		hideFilterStr = application.getResourceString("HIDE_FILTER_LABEL");
		showFilterStr = application.getResourceString("SHOW_FILTER_LABEL");

		SETTING_COMAND = application.getResourceString("SETTINGS_LABEL");
		fromStr = application.getResourceString("FROM_LABEL");
		toStr = application.getResourceString("TO_LABEL");
		dateFormat = new SimpleDateFormat("dd/MM/yyyy", java.util.Locale.ITALIAN);
		tableFormat = application.getTableFormat("RollOver");

		refreshAction = new RefreshAction(application.getResourceString("REFRESH_LABEL"));
		
		// Builds the popup, filter components and table; createPopupMenu below fills that popup,
		// so this call must come first.
		createMainPanel();
		// The title is set here, before createPopupMenu, because the print action captures the
		// title when it is created.
		if (positionId != null) {
			title = application.getResourceString("rollover");
			fSP = null;
		} else {
			title = application.getResourceString("rollOverLabel");
			fSP = new FirstStringPrinter();
		}
		setTitle(title);
		createPopupMenu();
		
		// Deferred with invokeLater so the first action runs after construction completes;
		// showFilterAction exists only when positionId is null, and that is exactly the case that
		// calls it.
		if (!isMaximum()) {
			Runnable runnable = new Runnable() {
				public void run() {
					if (RollOverWindow.this.positionId == null) {
						RollOverWindow.this.showFilterAction.actionPerformed(null);
					} else {
						RollOverWindow.this.refresh();
					}
				}
			};

			SwingUtilities.invokeLater(runnable);
		}
		setDimension();
		setFrameIcon(application.getImage("forex_smallicon"));

	}
	
	/**
	 * Sizes the window from the table. Width is the sum of preferred column widths plus
	 * columnCount/2 + 2, capped at 800. Height is the row height times the row count, with a
	 * minimum of 4 rows, plus 43. Example: 5 columns of 100 give 500 + 4 = 504. Two rows at a
	 * 16-pixel row height count as 4 rows, giving 64 + 43 = 107.
	 */
	public void setDimension(){
		int w = 0;
		for(int i= 0; i<table.getColumnCount();i++){
			int w0=table.getColumnModel().getColumn(i).getPreferredWidth();
			w = w+w0;
		}
		// Integer division: 5 columns add 5/2 + 2 = 4 pixels.
		w = w+(table.getColumnModel().getColumnCount()/2+2);
		if(w>800)
			w=800;
		int numberOfRows = table.getRowCount(); numberOfRows = numberOfRows>=4? table.getRowCount():4;
		int height = (numberOfRows)*table.getRowHeight()+43;
		
		setSize(w,height);
	}

	/**
	 * Restores a saved window in filter mode. When params is non-null it must hold at least four
	 * entries: symbol, from time in milliseconds, to time in milliseconds, and account, in the
	 * order getParameters writes them. positionId stays null here.
	 */
	public RollOverWindow(Application application, String[] params) {
		super(application, "RollOver", "", "", true, true, true, true);
		setFrameIcon(application.getImage("forex_smallicon"));

		bgColor = application.getBackgroundColor();
		bg2 = application.getBackground2Color();
		bg1 = application.getBackground1Color();
		confBgColor = application.getConfBackgroundColor();
		fgColor = application.getForegroundColor();
		font = application.getDefaultFont();

		String symb = null, from = null, to = null, account = null;
		boolean hideFilter = true;
		// Only an exactly empty symbol becomes null. Blank date and account strings are skipped
		// further down, so the " " placeholders written by getParameters leave those fields
		// untouched.
		if (params != null) {
			if (params != null && params[0] != null)
				symb = params[0].equals("") ? null : params[0];
			if (params != null && params[1] != null)
				from = params[1];
			if (params != null && params[2] != null)
				to = params[2];
			if (params != null && params[3] != null)
				account = params[3];

		}

		hideFilterStr = application.getResourceString("HIDE_FILTER_LABEL");
		showFilterStr = application.getResourceString("SHOW_FILTER_LABEL");
		SETTING_COMAND = application.getResourceString("SETTINGS_LABEL");
		fromStr = application.getResourceString("FROM_LABEL");
		toStr = application.getResourceString("TO_LABEL");
		dateFormat = new SimpleDateFormat("dd/MM/yyyy", java.util.Locale.ITALIAN);
		tableFormat = application.getTableFormat("RollOver");
		refreshAction = new RefreshAction(application.getResourceString("REFRESH_LABEL"));
		
		createMainPanel();
		if (symb != null)
			symbolField0.setText(symb);
		// The from and to entries are epoch milliseconds parsed with Long.parseLong. A
		// non-numeric, non-blank value throws NumberFormatException out of the constructor.
		if (from != null && from.trim().length() != 0) {
			fromDateField.setDate(new Date(Long.parseLong(from)));
		}
		if (to != null && to.trim().length() != 0) {
			toDateField.setDate(new Date(Long.parseLong(to)));
		}
		if (account != null && account.trim().length() != 0) {
			accountCombo.setSelectedItem(account);
		}
		createPopupMenu();
		// Refresh runs automatically only for restored parameters. With null params the window
		// opens empty until the user searches.
		if (params != null) {
			Runnable runnable = new Runnable() {
				public void run() {
					RollOverWindow.this.refresh();
				}
			};

			SwingUtilities.invokeLater(runnable);
		}
		// title is still null on this path, so the print action created above fell back to the
		// "rollover" resource string.
		setTitle(application.getResourceString("ordiniStoriciLabel"));

		setDimension();
		setFrameIcon(application.getImage("forex_smallicon"));

	}

	/**
	 * Builds the popup with its positioning logic and loads table colors and fonts, with a
	 * fallback to the default "Portafoglio" graphics. It then creates the filter components before
	 * the table and places the table scroll pane in the center of mainPanel.
	 */
	protected void createMainPanel() {
		// Subclassed so that each time it opens on the table it can update the order-entry item
		// and keep itself inside the desktop.
		popup = new JPopupMenu() {
			@Override
			public void show(Component invoker, int x, int y) {

				if (invoker instanceof JTable) {
					// Opening the popup dismisses any open filter splash window of this window.
					application.getWindowsManager().removeAndCloseSplashWindow(RollOverWindow.this);
					
					Table t = table;
					int row = t.getSelectedRow();

					boolean enable = row >= 0;
					String instrumentId = null;
					if (enable) {
						int cols[] = t.getSelectedColumns(), rows[] = t.getSelectedRows();
						// non permetto di aprire l'order entry se esiste piu' di una cella selezionata
						enable = cols.length == 1 && rows.length == 1;

						// The selection is converted from view order to model order because the
						// sorter may reorder rows. Column 0 of the model row supplies the
						// instrument id.
						row = t.convertViewRowToModel(table.getSelectedRow());
						if (tableDataSource.getDataSource() != null)
							instrumentId = (String) tableDataSource.getDataSource().getRowDataField(row, 0);
						else // non ho ancora impostato il modello
							enable = false;
					}

					// The action is refreshed with the current instrument on every open.
					// instrumentId is null when nothing is selected or no data is loaded, and the
					// item is then disabled.
					Object params[] = { application, instrumentId };
					openOrderEntry.setConstructorParameters(params);
					openOrderEntry.setEnabled(enable);

					// Il popup viene disegnato sotto rispetto alle
					// coordinate del click del mouse
					// Per questo motivo, se ho affinità a sinistra, è
					// posizionato fuori dallo schermo (a sx).
					// Cerco di allinearlo alla dimensione dello schermo
					// sinistra, se sono abbastanza vicino al bordo
					Dimension dim = popup.getPreferredSize();
					Point loc = RollOverWindow.this.getLocation();
					int other = table.getTableHeader().getSize().height;
					int scrollVert = tableScrollPane.getVerticalScrollBar().getValue();
					int scrollHor = tableScrollPane.getHorizontalScrollBar().getValue();
					// Estimates the popup's bottom and right edges in desktop coordinates. It adds
					// the window location and header height to the click point and subtracts the
					// scroll offsets.
					int cy = y - scrollVert + dim.height + loc.y + other;
					int cx = x - scrollHor + dim.width + loc.x;

					Dimension tot = application.getDesktopPaneDimension();
					boolean flagy = tot.height >= cy;
					boolean flagx = tot.width >= cx;

					// Shifts the popup up by exactly the overflow. Example: a desktop height of
					// 600 and cy of 650 move y up by 50.
					if (!flagy)
						y = y - (cy - tot.height);
					// Horizontal overflow is handled differently: the popup flips to open leftward
					// from the click by its full width.
					if (!flagx)
						x = x - dim.width;
				}

				super.show(invoker, x, y);
			}
		};

		// One listener instance is shared so that reloadTableFormat can detach it from the old
		// table before attaching it to the new one.
		popupListener = new PopupListener(popup);

		tableGraphics = application.getFontsColors().getTableGraphic("ForexPortafoglio");
		if (tableGraphics == null)
			tableGraphics = application.getDefaultFontsColors().getTableGraphic("Portafoglio");
		orderStatusColor = application.getFontsColors().getOrderStatusColor();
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

		// Cascades the window by openFrameCount times the 30-pixel offsets on both axes.
		setLocation(xOffset * openFrameCount, yOffset * openFrameCount);
		mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		mainPanel.setLayout(new BorderLayout(0, 0));
		// Must precede createTable; the filter fields and date constraint are read by refresh and
		// by the filter splash window.
		createFilterComponents();
		mainPanel.add("Center", createTable(false));

		mainPanel.setBackground(bgColor);
		getContentPane().add(mainPanel);
		setDimension();
		
	}

	@Override
	protected void closeSplashWindow() {
		application.getWindowsManager().removeAndCloseSplashWindow(this);
	}

	/**
	 * Fills the popup in this order: open order entry, refresh, separator, then show filter and a
	 * separator in filter mode only, then copy, print, separator and close. It uses the popup,
	 * colors and title already set by the caller.
	 */
	protected void createPopupMenu() {
		JMenuItem menuItem;
		ActionTemplate a;
		KeyStroke keyStroke;

		application.getResourceString("OPEN_LABEL");

		application.getResourceString("reductBookLabel");
		int max;
		// The per-user maximum is passed to the order-entry action, and the same value is
		// substituted into its warning text together with the window name.
		max = application.getUserManager().getMaxNumberOfForexOrderEntry();
		openOrderEntry = new CheckDetachInternalWindowAction("forexOrderEntry", application,
				ForexOrderEntryWindow.class, null, ForexOrderEntryWindow.class, max,
				application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[] { new Integer(max),
						"ForexOrderEntry" }));
		menuItem = new JMenuItem(openOrderEntry);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);
		
		menuItem = new JMenuItem(refreshAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);


		popup.add(new MySeparator(confBgColor));
		if (positionId == null) {
			showFilterAction = new ShowFilterAction(application.getResourceString("SHOW_FILTER_LABEL"));
			menuItem = new JMenuItem(showFilterAction);
			menuItem.setBackground(confBgColor);
			menuItem.setForeground(confFgColor);
			menuItem.setFont(font);
			popup.add(menuItem);
			popup.add(new MySeparator(confBgColor));
		}

		a = new CopyTextAction(popup, application);
		menuItem = new JMenuItem(a);
		keyStroke = a.getKeyStroke();
		if (keyStroke != null)
			menuItem.setAccelerator(keyStroke);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);

		PrintAction printAction;
		// Print headers come from resource keys formed as "DC_" plus the column name; for example,
		// column "Rate" looks up "DC_Rate". A missing key becomes an empty header instead of null.
		String[] headers = new String[tableFormat.getColumnCount()];
		for (int i = 0; i < headers.length; i++) {
			headers[i] = application.getResourceString("DC_" + tableFormat.getColumn(i).getColumnName());
			if (headers[i] == null)
				headers[i] = "";
		}
		printAction = new PrintAction(application, this, application.getResourceString("printLabel"),
				new TablePrinter(), title != null ? title : application.getResourceString("rollover"), fSP, null, true,
				headers, -1);
		menuItem = new JMenuItem(printAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);
		
		popup.add(new MySeparator(confBgColor));
		closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
		menuItem = new JMenuItem(closeAction);
		keyStroke = closeAction.getKeyStroke();
		if (keyStroke != null)
			menuItem.setAccelerator(keyStroke);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);

	}

	/**
	 * Creates a fresh sorter and CopyTable from tableFormat. When reloadTF is true it carries over
	 * the rows of the previous data source, which must therefore already exist. When false it
	 * starts with no data.
	 */
	protected JScrollPane createTable(boolean reloadTF) {
		TableDataI orders = null;
		// The old rows are read before tableDataSource is replaced on the next line; reversing
		// these steps would lose the data.
		if (reloadTF)
			orders = tableDataSource.getDataSource();
		tableDataSource = new TableModelSorter(tableFormat, application.getDataFormat("RollOver"), application);

		table = new CopyTable(tableDataSource, tableFormat, true, CustomTableCellRenderer.ALLOW_SELECTION, true);

		// Auto-resize is off, so columns keep their preferred widths; setDimension relies on those
		// widths.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		((TableModelSorter) tableDataSource).addMouseListenerToHeaderInTable(table);

		table.setBackground(tableBGColor);
		table.setOddBgRowColor(tableODDBGColor);
		table.setForeground(tableFGColor);
		table.setOddFgRowColor(tableODDFGColor);
		table.setFont(contentFont);
		// Row height is the font size plus 4 here, while reloadGraphics uses plus 3.
		table.setRowHeight(contentFont.getSize() + 4);
		table.getTableHeader().setDefaultRenderer(
				new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
		table.getTableHeader().setBackground(headerBGColor);
		table.getTableHeader().setForeground(headerFGColor);
		table.getTableHeader().setFont(headerFont);
		table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.white));
		table.setGridColor(headerBGColor);
		table.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.white));
		tableDataSource.setTable(table);
		if (reloadTF)
			tableDataSource.setData(orders);
		else
			tableDataSource.setData(null);
		// Rebuilds tableMouseAdapter each time so it captures nothing stale; it reads table and
		// tableDataSource from the fields on every event.
		createMouseListeners();
		table.addMouseListener(tableMouseAdapter);

		table.addMouseListener(popupListener);
		tableScrollPane = new JScrollPane(table);

		tableScrollPane.getViewport().setBackground(bgColor);
		tableScrollPane.getHorizontalScrollBar().setUI(
				(ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(), confBgColor));
		tableScrollPane.getVerticalScrollBar().setUI(
				(ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), confBgColor));
		tableScrollPane.setBackground(confBgColor);
		tableScrollPane.setBorder(BorderFactory.createEmptyBorder());

		// The viewport preference is the table's real preferred width minus 50, with a fixed
		// height of 150.
		table.setPreferredScrollableViewportSize(new Dimension(table.getRealPreferredSize().width -50, 150));

		return tableScrollPane;
	}

	/**
	 * Opens the order entry on a left double-click. It reads the instrument id from field 0 of the
	 * model row and does nothing while no data source is loaded.
	 */
	protected void createMouseListeners() {
		tableMouseAdapter = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					Point p = e.getPoint();
					int col = table.columnAtPoint(p);
					int viewRow = table.rowAtPoint(p);
					String columnName;

					TableDataI dataSource = tableDataSource.getDataSource();
					if (dataSource != null) {
						int visibleColumn = table.convertColumnIndexToModel(col);
						columnName = tableFormat.getColumn(visibleColumn).getColumnName();
						int modelRow = table.convertViewRowToModel(viewRow);
						// A double-click arrives as a second mousePressed with a click count of 2,
						// so the first press of the pair does nothing.
						if (e.getClickCount() == 2) {
							String instrumentId = tableDataSource.getDataSource().getRowData(modelRow).getFieldValue(0)
									.toString();
							Object params[] = { application, instrumentId };
							openOrderEntry.setConstructorParameters(params);
							openOrderEntry.actionPerformed(null);
						}
					}
				}

			}

		};
	}

	/**
	 * Creates the filter widgets owned by this window. The splash filter window only lays them
	 * out, and refresh reads them directly from here.
	 */
	protected void createFilterComponents() {
		// Dates are entered as dd/MM/yyyy in up to 10 characters limited to digits and '/'. Empty
		// input is allowed, and invalid input is shown in red.
		fromDateField = new RoundDateField(dateFormat, 10, "1234567890/", "dd/mm/yyyy", confBgColor);
		fromDateField.setName(fromStr);
		fromDateField.setFont(font);
		fromDateField.setForeground(compFgColor);
		fromDateField.setPreferredSize(new Dimension(fromDateField.getPreferredSize().width, 17));
		fromDateField.setAllowEmpty(true);
		fromDateField.setInvalidColor(Color.red);
		toDateField = new RoundDateField(dateFormat, 10, "1234567890/", "dd/mm/yyyy", confBgColor);
		toDateField.setName(toStr);
		toDateField.setFont(font);
		toDateField.setForeground(compFgColor);
		toDateField.setPreferredSize(new Dimension(toDateField.getPreferredSize().width, 17));
		toDateField.setAllowEmpty(true);
		toDateField.setInvalidColor(Color.red);
		// Links the two date fields; refresh reads both bounds through this constraint manager.
		dateConstraint = GraphicUtil.createFromToDateConstraints(fromDateField, toDateField);

		String[] forexAccounts = application.getUserManager().getForexAccounts();
		accountCombo = new RoundComboBox(forexAccounts, confBgColor);
		accountCombo.setMinimumSize(new Dimension(100, 17));
		accountCombo.setPreferredSize(new Dimension(accountCombo.getPreferredSize().width + 3, 17));
		accountCombo.setFont(font);
		accountCombo.setForeground(compFgColor);

		symbolField0 = new RoundTextField(10, confBgColor);
		symbolField0.setFont(font);
		symbolField0.setForeground(compFgColor);
		symbolField0.setPreferredSize(new Dimension(symbolField0.getPreferredSize().width, 17));

		searchButton = GraphicUtil.createGradientTextButton(font, application.getResourceString("OK_BTN_LABEL"),
				confBgColor);
		// The button width grows with the application font size: a size of 12 gives 85 pixels.
		searchButton.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		searchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Runnable runnable = new Runnable() {
					public void run() {
						if (RollOverWindow.this.refresh()) {
							RollOverWindow.this.closeSplashWindow();
						}
					}
				};

				// The search runs on a new thread, off the event thread. The filter splash closes
				// only when refresh reports success, so after an error it stays open for
				// correction.
				new Thread(runnable).start();
			}
		});


		lblSymbol = new JLabel(application.getResourceString("RIC_LABEL_SMALL"));
		lblSymbol.setFont(font);
		lblSymbol.setForeground(confFgColor);
		lblFrom = new JLabel(fromStr);
		lblFrom.setFont(font);
		lblFrom.setForeground(confFgColor);
		lblTo = new JLabel(toStr);
		lblTo.setFont(font);
		lblTo.setForeground(confFgColor);
		lblOrderNum = new JLabel(application.getResourceString("SHORT_ORD_NUM_LABEL"));
		lblOrderNum.setForeground(confFgColor);
		lblOrderNum.setFont(font);
		lblStatus = new JLabel(application.getResourceString("STATUS_LABEL"));
		lblStatus.setFont(font);
		lblStatus.setForeground(confFgColor);
		lblAccount = new JLabel(application.getResourceString("ACCOUNT_LABEL"));
		lblAccount.setFont(font);
		lblAccount.setForeground(confFgColor);

	}

	/**
	 * Rebuilds the table after a table-format change and keeps the loaded rows. Listeners are
	 * removed from the old table first, because the same listener instances are then attached to
	 * the new one. The previous window size is reapplied after the new scroll pane is swapped in.
	 */
	public void reloadTableFormat() {
		Dimension dim = getSize();
		JComponent oldComp = tableScrollPane;
		table.removeMouseListener(popupListener);
		table.removeMouseListener(tableMouseAdapter);
		JComponent newComp = createTable(true);

		mainPanel.remove(oldComp);
		mainPanel.add("Center", newComp);
		setSize(dim);

	}

	/**
	 * Loads rollover data and returns false on any exception after showing a message. In filter
	 * mode it passes the account, the instrument id resolved from the symbol (null if blank) and
	 * the constrained dates. In position mode it passes only positionId. The wait cursor is reset
	 * on both paths.
	 */
	protected boolean refresh() {
		boolean allOk = true;

		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			TableDataI rollOverData = null;
			if (positionId == null) {
				String symbol = symbolField0.getText().trim();
				String instrumentId = null;
				// A blank symbol leaves instrumentId null, so the query is not narrowed by
				// instrument.
				if (symbol != null && symbol.trim().length() != 0) {
					instrumentId = application.getForexAnagManager().getInstrumentIdFromSymbol(symbol);
				}
				Date from = dateConstraint.getFromDate();
				Date to = toDateField.getDate();
				to = dateConstraint.getToDate();

				rollOverData = application.getForexOrderEntryManager().getPositionsRollOver(null,
						(String) accountCombo.getSelectedItem(), instrumentId, from, to);
			} else {
				rollOverData = application.getForexOrderEntryManager().getPositionsRollOver(positionId, null, null,
						null, null);
			}
			// Replacing the data source's data is what updates the visible table.
			tableDataSource.setData(rollOverData);
			setCursor(Cursor.getDefaultCursor());
		} catch (Exception e) {
			// Application errors with one of the listed codes become localized warnings, some
			// filled from the exception's first error parameter. Every other error, and every
			// non-application exception, goes to handleException.
			allOk = false;
			setCursor(Cursor.getDefaultCursor());
			if (e instanceof ApplicationException) {
				ApplicationException exception = (ApplicationException) e;
				long error = exception.getErrorCode();

				if (error == 666906) {
					String tempWarning = application.getResourceStringParameter("DATE1_WARNING", toStr);
					application.showMessageDialog(tempWarning, application.getResourceString("WARNING_LABEL"));
				} else if (error == 666702) {
					String temp = (String) exception.getErrorParameters()[0];
					String tempWarning = application.getResourceStringParameter("CODE1_WARNING", temp);
					application.showMessageDialog(tempWarning, application.getResourceString("WARNING_LABEL"));
				} else if (error == 666900) {
					String temp = (String) exception.getErrorParameters()[0];
					String tempWarning = application.getResourceStringParameter("DATE2_WARNING", temp);
					application.showMessageDialog(tempWarning, application.getResourceString("WARNING_LABEL"));
				} else if (error == 666901) {
					String tempWarning = application.getResourceStringMultiParameter("DATE3_WARNING", new Object[] {
							fromStr, toStr });
					application.showMessageDialog(tempWarning, application.getResourceString("WARNING_LABEL"));
				} else if (error == 666902) {
					String temp = (String) exception.getErrorParameters()[0];
					String tempWarning = application.getResourceStringMultiParameter("DATE4_WARNING", new Object[] {
							temp, fromStr });
					application.showMessageDialog(tempWarning, application.getResourceString("WARNING_LABEL"));
				} else if (error == 666903) {
					application.showMessageDialog(application.getResourceStringParameter("BAD_FORMAT_WARNING",
							exception.getErrorParameters()[0]), application.getResourceString("WARNING_LABEL"));

				} else
					application.handleException(e);
			} else {
				application.handleException(e);
			}
		}

		return allOk;
	}

	/**
	 * Re-reads table colors and fonts with the same fallback as createMainPanel and applies them
	 * to the existing table. If the content font size changed and the window is not maximized, it
	 * scales the height proportionally.
	 */
	public void reloadGraphics() {
		tableGraphics = application.getFontsColors().getTableGraphic("ForexPortafoglio");
		if (tableGraphics == null)
			tableGraphics = application.getDefaultFontsColors().getTableGraphic("Portafoglio");
		tableBGColor = tableGraphics.getCBG();
		tableODDBGColor = tableGraphics.getOddBG();
		tableFGColor = tableGraphics.getCFG();
		tableODDFGColor = tableGraphics.getOddFG();
		headerBGColor = tableGraphics.getHBG();
		headerMiddleBGColor = tableGraphics.getMiddleHBG();
		headerFGColor = tableGraphics.getHFG();
		contentFont = tableGraphics.getCFont();
		headerFont = tableGraphics.getHFont();

		table.getTableHeader().setDefaultRenderer(
				new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
		table.setBackground(tableBGColor);
		table.setOddBgRowColor(tableODDBGColor);
		table.setForeground(tableFGColor);
		table.setOddFgRowColor(tableODDFGColor);
		table.getTableHeader().setBackground(headerBGColor);
		table.getTableHeader().setForeground(headerFGColor);
		table.setGridColor(headerBGColor);
		table.setFont(contentFont);
		table.setRowHeight(contentFont.getSize() + 3);
		table.getTableHeader().setFont(headerFont);

		table.repaint();

		// Ridimensionamento della finestra al variare del font
		if (!isMaximum() && oldFontSize != contentFont.getSize()) {
			// La finestra non è massimizzata. Si rimensiona.
			Dimension oldDimension = getSize();
			// Only the height scales. Example: an old height of 300 with the font going from 12 to
			// 14 gives 300 × 14 / 12 = 350, and the width is unchanged.
			Double h = oldDimension.getHeight() * table.getFont().getSize() / (double) oldFontSize;
			Double w = oldDimension.getWidth();
			setSize(new Dimension(w.intValue(), h.intValue()));
		}

		// Stored unconditionally, so the next comparison uses the size that is now in effect, even
		// when the window was maximized.
		oldFontSize = contentFont.getSize();

	}

	public void setHighlighterEnabled(boolean flag, boolean mono) {
	}

	public String getHelpName() {
		return "";
	}

	/**
	 * Serializes the filter as "symbol|from|to|account". Missing parts are written as " ", and the
	 * times are epoch milliseconds, which is the format the String[] constructor reads back. The
	 * result is also stored in the inherited parameters field.
	 */
	public String getParameters() {
		String symbol = symbolField0.getText().trim();
		if (symbol.length() == 0)
			symbol = null;
		Date t = toDateField.getDate();

		Long to = t == null ? null : new Long(t.getTime());
		Date f = fromDateField.getDate();
		// An empty from date takes the to value. Example: no from date and a to date of 5000 ms
		// give "|5000|5000|".
		Long from = f == null ? to : new Long(f.getTime());

		String account = ((String) accountCombo.getSelectedItem());

		parameters = (symbol == null ? " " : symbol) + "|" + (from == null ? " " : from.toString()) + "|"
				+ (to == null ? " " : to.toString()) + "|" + (account == null ? " " : account);
		return parameters;
	}

	/**
	 * Delegates cleanup to CopyTable; createTable always builds the table as a CopyTable, so the
	 * cast holds.
	 */
	@Override
	public void onClose() {
		((CopyTable) table).onClose();
	}

	/**
	 * Two entries, matching the two classes returned by getConstructorParamClasses.
	 */
	public static Object[] getDefaultParameters() {
		return new Object[] { null, null };
	}

	public static Class[] getConstructorParamClasses() {
		return new Class[] { Application.class, String[].class, };
	}

	/**
	 * Ritorna i parametri da utilizzare nel seguente ordine:
	 * <ul>
	 * <li>Application
	 * <li>String[] - array con i parametri che identificano in modo univoco una finestra (ad es. gli argomenti di
	 * ricerca impostati dall'utente per effettuare una certa ricerca).
	 * </ul>
	 */
	public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
		String[] array = null;
		// A null windowInfo yields a null array, so the window opens with empty filters and no
		// automatic refresh.
		if (windowInfo != null)
			array = windowInfo.createArrayParameters();
		return new Object[] { appl, array };
	}

	/**
	 * Menu action that calls refresh synchronously on the thread that fires it, which for menu
	 * clicks is the event thread.
	 */
	public class RefreshAction extends ActionTemplate {
		public RefreshAction(String name) {
			super(name, null);
		}

		public void actionPerformed(ActionEvent e) {
			refresh();
		}
	}

	/**
	 * Classe che gestisce l'azione di mostrare la finestra di specifica parametri di ricerca. Alla prima chiamata la
	 * <code>RollOverFilterWindow</code> viene creata e registrata come <code>SplashWindow</code> della finestra;
	 * nelle chiamate successive viene solo riposizionata al centro della finestra e mostrata.
	 */
	public class ShowFilterAction extends AbstractAction {
		public ShowFilterAction(String name) {
			super(name);
		}

		/**
		 * Changes the visible menu label by updating the action's NAME value.
		 */
		public void setName(String newName) {
			putValue(NAME, newName);
		}

		public void actionPerformed(ActionEvent e) {
			    SplashWindow splashWindow = application.getWindowsManager().getSplashWindow(RollOverWindow.this);
			    Dimension dim;
			    
			    if (splashWindow == null) {
			    	
			    	// The first filter window gets a fixed size of 300×150; this same size is used
			    	// for the on-screen clipping below.
			    	dim=new Dimension(300,150);
				splashWindow = new RollOverFilterWindow(dim);
			    splashWindow.addToDesktopPane();
			    Point p = RollOverWindow.this.getLocation();
			    
			    Dimension dim1 = RollOverWindow.this.getSize();
			    
			    Dimension dim2 = splashWindow.getSize();
			    // Centers the splash on this window. Example: a window at (100,100) sized 600×400
			    // and a 300×150 splash give x = 100 + 300 − 150 = 250 and y = 100 + 200 − 75 =
			    // 225.
			    int x = p.x + dim1.width / 2 - dim2.width / 2;
			    int y = p.y + dim1.height / 2 - dim2.height / 2;
			      
			    Rectangle rect = application.getVisibleRect();
			    Rectangle splashRect = new Rectangle(x, y, (int) dim.getWidth(), (int) dim.getHeight());
			    // If the centered rectangle extends past the visible area, only the top-left
			    // corner of its intersection with that area is used for the location.
			    if (rect.contains(splashRect) == false) {
			    	splashRect = rect.intersection(splashRect);
			    }
			    Point p1 = new Point(splashRect.x, splashRect.y);
			    
			    splashWindow.setLocation(p1);
			    
			    // Registration lets the windows manager find this splash later, both for reuse
			    // here and for removeAndCloseSplashWindow in the popup, search and cancel
			    // handlers.
			    application.getWindowsManager().addSplashWindow(RollOverWindow.this, splashWindow);

			    splashWindow.show();
			    }
			    else {
			    	
			    	// A reused splash is only re-centered on the current window bounds and shown
			    	// again.
			    	Point p = RollOverWindow.this.getLocation();
				    Dimension dim1 = RollOverWindow.this.getSize();
				    Dimension dim2 = splashWindow.getSize();
				    Point p1 = new Point(p.x + dim1.width / 2 - dim2.width / 2, p.y + dim1.height / 2 - dim2.height / 2);
			    	splashWindow.setLocation(p1);
			    	splashWindow.show();
			    }
			}
	}

	/**
	 * Filter dialog that arranges the outer window's date, symbol and account fields with its
	 * search button, plus its own cancel button. Values entered here stay in the outer window's
	 * components.
	 */
	public class RollOverFilterWindow extends SplashWindow {
		protected Dimension preferedDimension;
		
		public RollOverFilterWindow(Dimension preferedDim) {
			super(RollOverWindow.this.application, RollOverWindow.this.application.getResourceString("rollOverFilter"),
					true);
			setFrameIcon(application.getImage("forex_smallicon"));

			// Both the window size and the spacer widths in create derive from this dimension.
			preferedDimension = preferedDim;
			setSize(preferedDimension);
			create();
		}

		/**
		 * 26 pixels are reserved for the borders, so the spacers are 300 − 26 = 274 pixels wide at
		 * the default size.
		 */
		protected void create() {
			// aggiustamento del bordo
			int width = preferedDimension.width - 26;

			firstPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
			firstPanel.setBackground(confBgColor);
			firstPanel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1),
					new LineBorder(application.getConfLine2Color(), 1)));
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			firstPanel.setLayout(gbl);

			gbc.weightx = 0;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(3, 2, 3, 0);
			// Row 0 holds the date range. Rows 3 and 5 hold empty spacer labels spanning four
			// columns, and row 4 holds the symbol and account.
			GraphicUtil.gblAdd(firstPanel, lblFrom, gbc, 0, 0, 1, 1);
			GraphicUtil.gblAdd(firstPanel, fromDateField, gbc, 1, 0, 3, 1);
			gbc.insets = new Insets(3, 4, 3, 0);
			GraphicUtil.gblAdd(firstPanel, lblTo, gbc, 2, 0, 1, 1);
			GraphicUtil.gblAdd(firstPanel, toDateField, gbc, 3, 0, 3, 1);

			JLabel l2 = new JLabel("");
			l2.setPreferredSize(new Dimension(width, 6));
			l2.setMinimumSize(new Dimension(width, 6));
			gbc.insets = new Insets(3, 0, 3, 0);
			gbc.anchor = GridBagConstraints.CENTER;
			GraphicUtil.gblAdd(firstPanel, l2, gbc, 0, 3, 4 + 0, 1);
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(3, 2, 0, 2);
			GraphicUtil.gblAdd(firstPanel, lblSymbol, gbc, 0, 4, 1, 1);
			GraphicUtil.gblAdd(firstPanel, symbolField0, gbc, 1, 4, 1, 1);
			GraphicUtil.gblAdd(firstPanel, lblAccount, gbc, 2, 4, 1, 1);
			// Only the account combo gets a horizontal weight, so it absorbs any extra width in
			// row 4.
			gbc.weightx = 1;
			GraphicUtil.gblAdd(firstPanel, accountCombo, gbc, 3, 4, 1, 1);

			JLabel l3 = new JLabel("");
			l3.setPreferredSize(new Dimension(width, 6));
			l3.setMinimumSize(new Dimension(width, 6));
			gbc.insets = new Insets(3, 0, 3, 0);
			gbc.anchor = GridBagConstraints.CENTER;
			GraphicUtil.gblAdd(firstPanel, l3, gbc, 0, 5, 4 + 0, 1);

			closeButton = GraphicUtil.createGradientTextButton(font, application.getResourceString("CANCEL_BTN_LABEL"),
					confBgColor);
			closeButton.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
			// Cancel closes the splash through the outer window, the key it was registered under.
			closeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					application.getWindowsManager().removeAndCloseSplashWindow(RollOverWindow.this);
				}
			});


			buttonPanel1 = GraphicUtil.createPanelWithInsets(new Insets(6, 3, 6, 3));
			buttonPanel1.setBackground(confBgColor);
			gbl = new GridBagLayout();
			gbc = new GridBagConstraints();
			buttonPanel1.setLayout(gbl);
			gbc.insets = new Insets(0, 3, 0, 3);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0;
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.weightx = 0;
			// The search button is shared with the outer window; its listener runs refresh for the
			// outer window.
			GraphicUtil.gblAdd(buttonPanel1, searchButton, gbc, 0, 0, 1, 1);
			GraphicUtil.gblAdd(buttonPanel1, closeButton, gbc, 1, 0, 1, 1);

			finalPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
			finalPanel.setBackground(confBgColor);
			finalPanel.setLayout(new BorderLayout(0, 0));
			finalPanel.add("Center", firstPanel);
			finalPanel.add("South", buttonPanel1);
			getContentPane().add(finalPanel);
		}

	}

	/**
	 * Auxiliary class which manages the title printing of the internal window
	 * 
	 */
	class FirstStringPrinter implements StringPrinterI {
		/**
		 * Builds the account line from the selected account; an empty selection is concatenated as
		 * the text "null".
		 */
		public String getValue() {
			return application.getResourceString("LONG_ACCOUNT_LABEL") + ": " + (String) accountCombo.getSelectedItem();
		}
	}
	/**
	 * Hands the print action the table field read at print time, so after reloadTableFormat the
	 * new table is printed. There is no frozen part.
	 */
	class TablePrinter implements TablePrinterI {
		public JTable getValue() {
			return table;
		}

		public JTable getFreezeValue() {
			return null;
		}
	}

	/**
	 * Reapplies the background colors after the superclass layout reload; invalidate followed by
	 * validate forces a relayout with the new colors.
	 */
	public void reloadLayout() {
		super.reloadLayout();
		bgColor = application.getBackgroundColor();
		bg1 = application.getBackground1Color();
		bg2 = application.getBackground2Color();
		mainPanel.setBackground(bgColor);
		tableScrollPane.getViewport().setBackground(bgColor);
		invalidate();
		validate();
	}


};
