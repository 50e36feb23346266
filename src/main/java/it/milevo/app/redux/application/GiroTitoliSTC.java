/*
 * Shows a filterable, sortable table of securities-transfer records in an internal window, loaded
 * from the portfolio manager. The constructor first creates the filter components, then the table
 * and footer, and then the popup menu. It applies any saved parameters to the filter fields and
 * queues a refresh on the Swing event queue. A separate filter window places those same shared
 * components in a grid, and its search button and the footer's refresh button both call refresh.
 * refresh reads every filter field, asks the portfolio manager for matching rows and puts them
 * into the table's data source, or shows a warning for the error codes it knows. getParameters
 * turns the current filters into a pipe-separated string whose six positions match the array the
 * constructor reads.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.CopyTextAction;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundDateField;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.QtInternalFrameUI;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.CopyTable;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.TableModelSorter;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.SplashWindow;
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
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ScrollBarUI;

/**
 * Internal window whose filter widgets are fields shared between the window itself, its filter
 * window and refresh, so those widgets must be created before any of them are used.
 */
public class GiroTitoliSTC extends InternalWindow {

	/**
	 * Localised label set before createMainPanel, because createFilterComponents puts it first in
	 * both combos and refresh compares the market selection against it to mean no filter.
	 */
	protected String ALL_STATUS;

	/**
	 * The table is a CopyTable sorted through tableDataSource, which holds the rows that refresh
	 * replaces.
	 */
	protected Table table;
	protected TableFormat tableFormat;
	protected TableDataSource tableDataSource;

	protected JLabel lblSymbol;
	protected RoundTextField symbolField;
	
	protected JLabel lblIsin;
	protected RoundTextField isinField;
	
	protected JLabel lblAccount;
	protected RoundComboBox accountCombo;
	
	protected JLabel lblMkt;
	protected RoundComboBox mktCombo;
	
	protected JLabel lblFrom;
	protected RoundDateField fromDateField;
	protected JLabel lblTo;
	protected RoundDateField toDateField;
	protected String fromStr;
	protected String toStr;
	protected SimpleDateFormat dateFormat;
	/**
	 * Built from the two date fields in createFilterComponents; createTable and refresh read the
	 * range through it, so it must exist before createTable runs.
	 */
	protected GraphicUtil.FromToDatesContraintsManager dateConstraint;
	
	/**
	 * accountsDesc has one more slot than accountsIds, because index 0 holds ALL_STATUS, so combo
	 * index k above 0 maps to accountsIds[k-1].
	 */
	protected String[] accountsDesc;
	protected String[] accountsIds;

 	protected JPanel filterPanel;
	protected JPanel firstPanel;
	protected JPanel buttonPanel1;
	protected JPanel panelF;
	
	/**
	 * The filter window currently tied to this frame; showFiltersWindow gets it back from the
	 * windows manager or creates it.
	 */
	protected SplashWindow splashWindow;

 	protected JButton searchButton;
	protected JButton closeButton;

 	protected JPanel mainPanel;
	protected JScrollPane tableScrollPane;
	protected JPanel footerPanel;
	
	/**
	 * Fonts and colours for the table, looked up under the "Portafoglio" key with a fallback to
	 * the default set, in createMainPanel and reloadGraphics.
	 */
	protected TableGraphics	tableGraphics;

	protected Color bgColor 					= application.getBackgroundColor();
	protected Color bg1 						= application.getBackground1Color();
	protected Color confBgColor					= application.getConfBackgroundColor();
	protected Color fgColor 					= application.getForegroundColor();
	protected Color confFgColor 				= application.getConfForegroundColor();
	protected Color compFgColor 				= application.getComponentsForegroundColor();
	protected Color tableBGColor;
	protected Color tableODDBGColor;
	protected Color tableFGColor;
	protected Color tableODDFGColor;
	protected Color headerBGColor;
	protected Color headerMiddleBGColor;
	protected Color headerFGColor;

	protected Font font = application.getDefaultFont();
	protected Font contentFont;
	protected Font headerFont;
	/**
	 * Content font size when the graphics were last applied, which reloadGraphics uses as the base
	 * for scaling the window.
	 */
	protected int oldFontSize;

	protected JPopupMenu popup;
	protected PopupListener popupListener;

	protected ActionTemplate			refreshAction;
	protected AbstractAction      		showFilterAction;
	protected ActionTemplate        	closeAction;

	/**
	 * params holds up to six strings in the order getParameters writes them: symbol, ISIN, from
	 * millis, to millis, account label and market label; a null array means the window is opened
	 * fresh rather than restored.
	 */
	public GiroTitoliSTC(Application appl, String[] params) {
		
		super(appl, "GiroTitoli", "", "", true, true, true, true);

 		// Read before createMainPanel because the date fields and their labels take these strings
 		// as their names.
 		fromStr = application.getResourceString("FROM_LABEL");
		toStr = application.getResourceString("TO_LABEL");
		
		String symb = null;
		String isin = null;
		String from = null;
		String to = null;
		String selectedAccount = null;	
		String selectedMkt = null;
		
		// An empty symbol, ISIN, account or market becomes null and is skipped below; the two date
		// entries stay raw strings and are checked for blanks later.
		if (params != null) {
			if ((params != null) && (params[0] != null)) {
				symb = (params[0].equals("")) ? null : params[0];
			}	
			if ((params != null) && (params[1] != null)) {
				isin = (params[1].equals("")) ? null : params[1];
			}	
			if ((params != null) && (params[2] != null)) {
				from = params[2];
			}	
			if ((params != null) && (params[3] != null)) {
				to = params[3];
			}	
			if ((params != null) && (params[4] != null)) {
				selectedAccount = (params[4].equals("")) ? null : params[4];
			}	
			if ((params != null) && (params[5] != null)) {
				selectedMkt = (params[5].equals("")) ? null : params[5];
			}	
}

		// Fixed day/month/year Italian format that the two date fields use for parsing and
		// display.
		dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN); 

		this.tableFormat = application.getTableFormat("GiroTitoli");
		this.refreshAction = new RefreshAction(application.getResourceString("REFRESH_LABEL"));
		ALL_STATUS = application.getResourceString("ALL_STATUS_LABEL"); 
		// Builds every widget and loads the first table rows, so the restored values below can
		// only be set after it returns.
		createMainPanel();

		if (symb != null)
			symbolField.setText(symb); 
		if (isin != null)
			isinField.setText(isin); 
		// A blank or whitespace-only date string leaves the default date in place; any other value
		// is parsed as epoch milliseconds and throws if it is not numeric.
		if ((from != null) && (from.trim().length() != 0))
			fromDateField.setDate(new Date(Long.parseLong(from)));
		if ((to != null) && (to.trim().length() != 0))
			toDateField.setDate(new Date(Long.parseLong(to))); 
			
		// Items are selected by their shown label, since getParameters saves the label and not the
		// index.
		if (selectedAccount != null)
			accountCombo.setSelectedItem(selectedAccount);		
		if (selectedMkt != null)
			mktCombo.setSelectedItem(selectedMkt);		
			
		// Must run after createMainPanel, which created the popup and the refresh action it fills
		// in.
		createPopupMenu();	
		final String[] paramsCopy = params;
		// Runs after the constructor returns; only a freshly opened window shows the filter
		// window, and both kinds then refresh with the current field values.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (paramsCopy == null) {
					showFiltersWindow();
				}
				refresh();
			}
		});
		
		setTitle(application.getResourceString("giroTitoliSTCLabel"));
		// Scales a 600x300 base by content font size over 10, so a 12 pt font gives 720x360.
		double factor = table.getFont().getSize()/10.0;
		Double h = 300*factor;
		Double w = 600*factor;
		setSize(new Dimension(w.intValue(), h.intValue()));
	}

	/**
	 * Fills the popup with refresh, show-filter, copy and close items, all using the same styling;
	 * copy and close also get their key accelerators when the action defines one.
	 */
	protected void createPopupMenu() {
		
		JMenuItem menuItem;
		KeyStroke keyStroke;

		menuItem = new JMenuItem(this.refreshAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);	
		popup.add(menuItem);
		
		showFilterAction = new ShowFilterAction(application.getResourceString("SHOW_FILTER_LABEL"));
		menuItem = new JMenuItem(showFilterAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);	
		popup.add(menuItem);

		popup.add(new MySeparator(confBgColor));

		// The copy action receives the popup itself rather than the table, so it can work from the
		// place where the popup was opened.
		ActionTemplate copyAction = new CopyTextAction(popup, application);
		menuItem = new JMenuItem(copyAction);
		keyStroke = copyAction.getKeyStroke();
		if (keyStroke != null)
			menuItem.setAccelerator(keyStroke);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);	
		popup.add(menuItem);

		popup.add(new MySeparator(confBgColor));

		// Closing goes through the application, which is given this window as the one to close.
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
	 * Creates the popup, reads the table graphics, then builds the filters, table and footer in
	 * that order, because createTable reads dateConstraint made by createFilterComponents.
	 */
	protected void createMainPanel() {

		// Overrides show so that a popup opened over the table first closes any open filter window
		// and is then moved to stay inside the desktop pane.
		popup = new JPopupMenu() {
			public void show(Component invoker, int x, int y) {
				// Only invocations from a JTable are adjusted; anything else is shown at the given
				// point unchanged.
				if (invoker instanceof JTable) {
					application.getWindowsManager().removeAndCloseSplashWindow(GiroTitoliSTC.this);
					JTable t = table;
					int row = t.getSelectedRow();
					boolean enable = (row >= 0);
					if (enable) {
						int cols[] = t.getSelectedColumns();
						int rows[] = t.getSelectedRows();
						enable = ((cols.length == 1) && (rows.length == 1));
					}
					String id = null;
					// Reads column 4 of the selected row only when data is loaded and a row is
					// selected; enable and id are computed here, but the code shown never uses
					// them afterwards.
					if ((tableDataSource.getDataSource() != null) && (row >= 0)) {
						id = (String)tableDataSource.getDataSource().getRowDataField(row, 4);
					}
					Dimension dim = popup.getPreferredSize();
					Point loc = GiroTitoliSTC.this.getLocation();
					int other = table.getTableHeader().getSize().height;
					int scrollVert = tableScrollPane.getVerticalScrollBar().getValue();
					int scrollHor = tableScrollPane.getHorizontalScrollBar().getValue();
					// Turns the table-relative point into desktop coordinates for the popup's
					// bottom-right corner by removing the scroll offsets and adding the frame
					// origin and header height.
					int cy = y - scrollVert + dim.height + loc.y + other;
					int cx = x - scrollHor + dim.width + loc.x;
					Dimension tot = application.getDesktopPaneDimension();

					boolean flagy = (tot.height >= cy);
					boolean flagx = (tot.width >= cx);
					
					// If the bottom edge would pass the desktop, y moves up by exactly the
					// overflow, so with a desktop 600 high and cy 650 the popup moves up 50;
					// horizontal overflow instead flips the popup to the left of the point.
					if (!flagy)
						y = y - (cy - tot.height);
					if (!flagx)
						x = x - dim.width;
				}
				super.show(invoker, x, y);
			}
		};
		popupListener = new PopupListener(popup);

		// Reuses the "Portafoglio" table graphics, falling back to the defaults when the user set
		// has none for that key.
		tableGraphics =application.getFontsColors().getTableGraphic("Portafoglio");
		if(tableGraphics == null){
			tableGraphics = application.getDefaultFontsColors().getTableGraphic("Portafoglio");
		}

		tableBGColor 				= tableGraphics.getCBG();
		tableODDBGColor 			= tableGraphics.getOddBG(); 
		tableFGColor 				= tableGraphics.getCFG(); 
		tableODDFGColor 			= tableGraphics.getOddFG(); 
		headerBGColor 				= tableGraphics.getHBG(); 
		headerMiddleBGColor 		= tableGraphics.getMiddleHBG(); 
		headerFGColor 				= tableGraphics.getHFG(); 
		contentFont 				= tableGraphics.getCFont();
		headerFont 					= tableGraphics.getHFont(); 
		// Recorded so that a later reloadGraphics can scale the window by the ratio of the new
		// font size to this one.
		oldFontSize = contentFont.getSize();
		
		mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		mainPanel.setLayout(new BorderLayout(0, 0));

		// Must come before createTable, which reads the default date range through dateConstraint.
		createFilterComponents();

		mainPanel.add("Center", createTable()); 
		mainPanel.add("South", createFooter());
		
		mainPanel.setBackground(bgColor);
		getContentPane().add(mainPanel);

	} // end createMainPanel()

	protected JScrollPane createTable() {

		// The sorter is the table's model; registering it on the header lets a click on a header
		// sort the column.
		tableDataSource = new TableModelSorter(tableFormat, application.getDataFormat("GiroTitoli"), application);
		table = new CopyTable(tableDataSource, tableFormat, true,
				CustomTableCellRenderer.ALLOW_SELECTION, true);
		((TableModelSorter)tableDataSource).addMouseListenerToHeaderInTable(table);

		table.setBackground(tableBGColor);
		table.setOddBgRowColor(tableODDBGColor);
		table.setForeground(tableFGColor);
		table.setOddFgRowColor(tableODDFGColor);
		table.setFont(contentFont);
		// Row height follows the content font with a 4 pixel margin.
		table.setRowHeight(contentFont.getSize()+4);
		table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
		table.getTableHeader().setBackground(headerBGColor);
		table.getTableHeader().setForeground(headerFGColor);
		table.getTableHeader().setFont(headerFont);
		table.setGridColor(headerBGColor);

		ArrayData[] arrayData = null;
		
		// The first load passes no account, instrument, ISIN or market and uses only the default
		// date range; any failure is printed, which leaves the table empty.
		try{
			arrayData = application.getPortafoglioManager().retrieveGirotiToliSTC(null, null, null, null,
					dateConstraint.getFromDate(), dateConstraint.getToDate());
		}
		catch(Exception e){
			e.printStackTrace();
		}
		TableDataI data = null;
		// Null or empty results become null data, so the table shows no rows instead of an empty
		// wrapper.
		if ((arrayData == null) || (arrayData.length == 0)) {
		} else 
			data = new UpdatableTableData(26, arrayData);
		tableDataSource.setData(data);
		table.addMouseListener(popupListener);
		
		tableScrollPane = new JScrollPane(table);
		
		tableScrollPane.getViewport().setBackground(bgColor);
		tableScrollPane.setBackground(confBgColor);
		tableScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(), confBgColor));
		tableScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), confBgColor));
		tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
		// Viewport width is 50 pixels below the table's real preferred width, and the height is
		// fixed at 150.
		table.setPreferredScrollableViewportSize(new Dimension(table.getRealPreferredSize().width - 50, 150));

		return tableScrollPane;
	} // end createTable
	
	/**
	 * Footer with a right-aligned refresh button over a gradient that runs from a lighter shade of
	 * the background to the background itself.
	 */
	protected JPanel createFooter() {

		footerPanel = GraphicUtil.createGradientPanel(GraphicUtil.getLightColor(bgColor, 90), bgColor, 0);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		footerPanel.setLayout(gbl);

		JButton refreshButton = GraphicUtil.createGradientTextButton(font, application.getResourceString("REFRESH_LABEL"), bg1);
		refreshButton.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		// The refresh runs on a new thread, so the click returns at once while the query is
		// running.
		refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Runnable runnable  = new Runnable() {
					public void run() {
						refresh();
					}
				};

				new Thread(runnable).start();
			}
		});
		
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1;

		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(0, 0, 0, 3);
		// An empty label with weight 1 takes the spare width and pushes the button, added with
		// weight 0, to the east edge.
		GraphicUtil.gblAdd(footerPanel, new JLabel(), gbc, 1, 0, 1, 1);
		gbc.weightx = 0;
		GraphicUtil.gblAdd(footerPanel, refreshButton, gbc, 1, 0, 1, 1);

		footerPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.WHITE));
		footerPanel.setPreferredSize(new Dimension(footerPanel.getWidth(),29));
		return footerPanel;
	} // end createFooter

	/**
	 * Creates the filter widgets shared by the filter window and refresh; only the date defaults
	 * and the constraint manager are set here, not the layout.
	 */
	protected void createFilterComponents() {
		
		fromDateField = new RoundDateField(dateFormat, 10, "1234567890/", "dd/mm/yyyy", bgColor);
		fromDateField.setName(fromStr);
		fromDateField.setFont(font);
		fromDateField.setForeground(compFgColor);
		fromDateField.setPreferredSize(new Dimension(fromDateField.getPreferredSize().width, 17));
		fromDateField.setAllowEmpty(false);
		fromDateField.setInvalidColor(Color.red);
		// The default range runs from five days before the application's today to today, and the
		// to-date can never be later than today.
		Calendar c = Calendar.getInstance();
		c.setTime(application.getTodayDate());
		c.add(Calendar.DATE, -5);
		fromDateField.setDate(c.getTime());
		
		toDateField = new RoundDateField(dateFormat, 10, "1234567890/", "dd/mm/yyyy", bgColor);
		toDateField.setName(toStr);
		toDateField.setFont(font);
		toDateField.setForeground(compFgColor);
		toDateField.setPreferredSize(new Dimension(toDateField.getPreferredSize().width, 17));
		toDateField.setAllowEmpty(false);
		toDateField.setMaximumDate(application.getTodayDate());
		toDateField.setInvalidColor(Color.red);
		toDateField.setDate(application.getTodayDate());
		
		// Links the two date fields so that refresh and createTable read a checked range instead
		// of the raw fields.
		dateConstraint = GraphicUtil.createFromToDateConstraints(fromDateField, toDateField);

		// Each trade account row gives its id at index 0 and its shown name at index 1; the names
		// move one place right to leave room for the all-accounts entry.
		String[][] userAccounts = application.getUserManager().getTradeAccount();
		accountsDesc = new String[userAccounts.length+1];
		accountsIds = new String[userAccounts.length];
		accountsDesc[0] = ALL_STATUS;

		for (int i = 0; i < userAccounts.length; i++) {
			accountsIds[i] = userAccounts[i][0];
			accountsDesc[i+1] = userAccounts[i][1]; 
		} 
	
		accountCombo = new RoundComboBox(accountsDesc, bgColor);
		accountCombo.setPreferredSize(new Dimension(accountCombo.getPreferredSize().width + 3, 17));
		accountCombo.setFont(font);
		accountCombo.setForeground(compFgColor);
		
		// The market list comes from a pipe-separated resource string, placed after ALL_STATUS;
		// for example "A|B" gives {ALL_STATUS, "A", "B"}.
		String str = application.getResourceString("MKT_GIRO_TITOLI");
		StringTokenizer st = new StringTokenizer(str, "|");	
		int count = st.countTokens();
		String [] mktCodes = new String[count+1];	
		mktCodes[0] = ALL_STATUS;
		
		int i =1;
		while (st.hasMoreElements()) {
			mktCodes[i] = st.nextToken();
			i++;
		}
		
		mktCombo = new RoundComboBox(mktCodes, bgColor);
		mktCombo.setPreferredSize(new Dimension(mktCombo.getPreferredSize().width + 3, 17));
		mktCombo.setFont(font);
		mktCombo.setForeground(compFgColor);

		symbolField = new RoundTextField(10, bgColor);
		symbolField.setFont(font);
		symbolField.setForeground(compFgColor);
		symbolField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		isinField = new RoundTextField(10, bgColor);
		isinField.setFont(font);
		isinField.setForeground(compFgColor);
		isinField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		searchButton = GraphicUtil.createGradientTextButton(font, application.getResourceString("OK_BTN_LABEL"), bg1);
		searchButton.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		// Search runs refresh on a new thread and then closes the filter window on that same
		// thread, so the window stays open until the query has finished.
		searchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Runnable runnable  = new Runnable() {
					public void run() {
						refresh();
						closeSplashWindow();
					}
				};

				new Thread(runnable).start();
			}
		});

		lblSymbol = new JLabel(application.getResourceString("SYMBOL_LABEL"));
		lblSymbol.setFont(font);
		lblSymbol.setForeground(fgColor);

		lblFrom = new JLabel(fromStr);
		lblFrom.setFont(font);
		lblFrom.setForeground(fgColor);

		lblTo = new JLabel(toStr);
		lblTo.setFont(font);
		lblTo.setForeground(fgColor);

		lblMkt = new JLabel(application.getResourceString("CC_marketId"));
		lblMkt.setForeground(fgColor);
		lblMkt.setFont(font);
		
		lblIsin = new JLabel("Isin");
		lblIsin.setFont(font);
		lblIsin.setForeground(fgColor);

		lblAccount = new JLabel(application.getResourceString("LONG_ACCOUNT_LABEL"));
		lblAccount.setFont(font);
		lblAccount.setForeground(fgColor);
	}

	/**
	 * Reads every filter, maps blanks and the all-entries to null, queries the portfolio manager
	 * and swaps in the new rows, while a wait cursor is shown.
	 */
	protected void refresh() {
		try {
			
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			String instId = null;
			// A symbol that is not blank must resolve to an instrument id; an unknown symbol
			// raises code 666702, which the catch below turns into a warning and a cleared symbol
			// field.
			String symbol = symbolField.getText().trim();
			if (symbol != null && symbol.length() > 0) {
				String temp = application.getStockAnagManager().getInstrumentIdFromSymbol(symbol);
				if (temp == null) {
					ApplicationException exception = new ApplicationException(666702L, new Object[] { symbol });
					throw exception;
				}
				else
					instId = temp;
			}
			
			String isin = isinField.getText().trim();
			if (isin.length() == 0)
				isin = null;
			
			// The dates come from the constraint manager rather than the fields; the handler below
			// knows the date codes 666900 to 666903 in case they are raised here.
			Date from = dateConstraint.getFromDate();
			Date to = dateConstraint.getToDate();
			
			// Index 0 is the all-accounts entry and leaves the account null; index 2, for example,
			// selects accountsIds[1].
			String selectAccount = null;
			int indexAccount = accountCombo.getSelectedIndex();
			if (indexAccount > 0)
				selectAccount = accountsIds[indexAccount-1];
				
			// The market is sent as the label itself, and only when it is not the all-markets
			// entry.
			String selectMkt = null;
			String s = (String) mktCombo.getSelectedItem();
			if(!s.equals(ALL_STATUS)){
				selectMkt = s;
			}
			
			ArrayData[] arrayData = null;
			// A retrieval IWException is only printed, which leaves arrayData null and so clears
			// the table instead of showing a dialog.
			try {
				arrayData = application.getPortafoglioManager().retrieveGirotiToliSTC(selectAccount, instId,
						isin, selectMkt, from, to);
			} catch (IWException e) {
				e.printStackTrace();
			}
			
			TableDataI data = null;
			if ((arrayData == null) || (arrayData.length == 0)) {
			} else 
				data = new UpdatableTableData(26, arrayData);
			tableDataSource.setData(data);		
			
			// The cursor is reset on success here and on failure at the top of the catch, so
			// neither path leaves the wait cursor.
			this.setCursor(Cursor.getDefaultCursor());
		}
			catch (Exception e) {
			// Known ApplicationException codes each show a localised warning built from the
			// exception parameters or the from/to labels; any other code or exception type goes to
			// application.handleException.
			this.setCursor(Cursor.getDefaultCursor());
			if (e instanceof ApplicationException) {
				ApplicationException exception = (ApplicationException) e;
				long error = exception.getErrorCode();
				if (error == 666702L) {
					String temp = (String) exception.getErrorParameters()[0];
					String tempWarning = application.getResourceStringParameter("CODE1_WARNING", temp);
					application.showMessageDialog(tempWarning, application.getResourceString("WARNING_LABEL"));
					
					symbolField.setText("");
				} else if (error == 666900L) {
					// The first error parameter fills the placeholder of the warning message.
					String temp = (String) exception.getErrorParameters()[0];
					String tempWarning = application.getResourceStringParameter("DATE2_WARNING", temp);
					application.showMessageDialog(tempWarning, application.getResourceString("WARNING_LABEL"));
				} else if (error == 666901L) {
					String tempWarning = application.getResourceStringMultiParameter("DATE3_WARNING", new Object[] {fromStr, toStr});
					application.showMessageDialog(tempWarning, application.getResourceString("WARNING_LABEL"));
				} else if (error == 666902L) {
					String temp = (String) exception.getErrorParameters()[0];
					String tempWarning = application.getResourceStringMultiParameter("DATE4_WARNING", new Object[] {temp, fromStr});
					application.showMessageDialog(tempWarning, application.getResourceString("WARNING_LABEL"));
				} else if (error == 666903L) {
					application.showMessageDialog(application.getResourceStringParameter("BAD_FORMAT_WARNING", exception.getErrorParameters()[0]), 
							application.getResourceString("WARNING_LABEL"));
				} else {
					application.handleException(e);
				}
			} else {
				application.handleException(e);
			}
		}
	}
	
	/**
	 * Shows the filter window centred on this frame, creating and registering it with the windows
	 * manager the first time, or moving the existing one back to the centre.
	 */
	private void showFiltersWindow() {

		splashWindow = application.getWindowsManager().getSplashWindow(this);

		if (splashWindow == null) {

			// Created at a fixed 310x160 and added to the desktop before its size is read for
			// centring.
			Dimension dim = new Dimension(310, 160);
			splashWindow = new GiroTitoliFilterWindow(dim);
			splashWindow.addToDesktopPane();
			Point p = getLocation();
			Dimension dim1 = getSize();
			Dimension dim2 = splashWindow.getSize();
			
			// Centres the window on the frame; a frame at (100,50) of size 600x300 with a 310x160
			// window gives (245,120).
			int x = p.x + (dim1.width/2) - (dim2.width/2);
			int y = p.y + (dim1.height/2) - (dim2.height/2);
			Rectangle rect = application.getVisibleRect();
			Rectangle splashRect = new Rectangle(x, y, dim.width, dim.height);	
			// When the centred box is not fully inside the visible area, its intersection with
			// that area is used, so the top-left corner is moved inside the visible area.
			if (!rect.contains(splashRect)){
				splashRect = rect.intersection(splashRect);
			}
			Point p1 = new Point(splashRect.x, splashRect.y);

			splashWindow.setLocation(p1);
			application.getWindowsManager().addSplashWindow(this, splashWindow);
			splashWindow.show();
		}
		else {
			// An existing window is only re-centred, without the visible-area check.
			Point p = getLocation();
			Dimension dim1 = getSize();
			Dimension dim2 = splashWindow.getSize();
			Point p1 = new Point(p.x + (dim1.width/2) - (dim2.width/2), p.y + (dim1.height/2) - (dim2.height/2));
			
			splashWindow.setLocation(p1);
			splashWindow.show();
		}
	}
	/**
	 * Menu action that calls refresh straight on the thread that fires it, unlike the buttons,
	 * which start a new thread.
	 */
	public class RefreshAction extends ActionTemplate {

		public RefreshAction(String name) {
			super(name, null);
		}

		public void actionPerformed(ActionEvent e) {
			refresh();
		}
	} // end RefreshAction

	/**
	 * Menu action that opens or re-centres the filter window.
	 */
	public class ShowFilterAction extends AbstractAction {

		public ShowFilterAction(String name) {
			super(name);
		} // end ShowFilterAction()


		/**
		 * Changes the Action.NAME value, which updates the text of any menu item bound to this
		 * action.
		 */
		public void setName(String name) {
			String newName = name;
			putValue(Action.NAME, newName);
		} // end setName()


		public void actionPerformed(ActionEvent e) {
			showFiltersWindow();
		} // end actionPerformed()
	} // end ShowFilterAction

	/**
	 * Removes this frame's filter window through the windows manager and closes it.
	 */
	protected void closeSplashWindow() {

		application.getWindowsManager().removeAndCloseSplashWindow(this);

	} 
	
	/**
	 * Filter dialog that lays out the widgets already made by createFilterComponents and assigns
	 * the outer panels and cancel button, which reloadLayout later restyles.
	 */
	public class GiroTitoliFilterWindow extends SplashWindow {

		protected Dimension preferedDimension; 	
		
		/**
		 * The size must be set before create, which takes the spacer width from preferedDimension.
		 */
		public GiroTitoliFilterWindow(Dimension preferedDim) {
			
			super(GiroTitoliSTC.this.application, GiroTitoliSTC.this.application.getResourceString("GIRO_T_FILTER_LABEL"), true);
			preferedDimension = preferedDim;
			setSize(preferedDimension);
			create();
		} 
		
		protected void create() {
			
			// Spacer width is the preferred width less 26, so 310 gives 284.
			int width = preferedDimension.width - 26;
			application.getImage("horizontalLine");
			firstPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
			firstPanel.setBackground(bgColor);
			firstPanel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1), 
					new LineBorder(application.getConfLine2Color(), 1)));
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			firstPanel.setLayout(gbl);
			

			gbc.weightx = 0;

			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(5, 3, 3, 3);
			// Rows 0, 1 and 4 hold dates, symbol with ISIN, and account with market, in
			// label/field pairs across four columns; row 5 is a spacer spanning all four.
			GraphicUtil.gblAdd(firstPanel, lblFrom, gbc, 0, 0, 1, 1);
			GraphicUtil.gblAdd(firstPanel, fromDateField, gbc, 1, 0, 1, 1);
			GraphicUtil.gblAdd(firstPanel, lblTo, gbc, 2, 0, 1, 1);
			GraphicUtil.gblAdd(firstPanel, toDateField, gbc, 3, 0, 1, 1);
 			
			GraphicUtil.gblAdd(firstPanel, lblSymbol, gbc, 0, 1, 1, 1);
			GraphicUtil.gblAdd(firstPanel, symbolField, gbc, 1, 1, 1, 1);
			
			GraphicUtil.gblAdd(firstPanel, lblIsin, gbc, 2, 1, 1, 1);
			GraphicUtil.gblAdd(firstPanel, isinField, gbc, 3, 1, 1, 1);

			GraphicUtil.gblAdd(firstPanel, lblAccount, gbc, 0, 4, 1, 1);
			GraphicUtil.gblAdd(firstPanel, accountCombo, gbc, 1, 4, 1, 1);
			
			GraphicUtil.gblAdd(firstPanel, lblMkt, gbc, 2, 4, 1, 1);
			GraphicUtil.gblAdd(firstPanel, mktCombo, gbc, 3, 4, 1, 1);

			JLabel l3 = new JLabel("");
			l3.setPreferredSize(new Dimension(width, 6));
			l3.setMinimumSize(new Dimension(width, 6));
			gbc.insets = new Insets(3, 0, 3, 0);
			gbc.anchor = GridBagConstraints.CENTER;
			GraphicUtil.gblAdd(firstPanel, l3, gbc, 0, 5, 4, 1);

			// Cancel only removes and closes this window through the windows manager and does no
			// search.
			closeButton = GraphicUtil.createGradientTextButton(font, application.getResourceString("CANCEL_BTN_LABEL"), bg1);
			closeButton.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
			closeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {	
					application.getWindowsManager().removeAndCloseSplashWindow(GiroTitoliSTC.this);
				}
			});

			// Search and cancel sit side by side and centred in a panel below the filter grid.
			buttonPanel1 = GraphicUtil.createPanelWithInsets(new Insets(6, 3, 6, 3));
			buttonPanel1.setBackground(bg1);
			gbl = new GridBagLayout();
			gbc = new GridBagConstraints();
			buttonPanel1.setLayout(gbl);
			gbc.insets = new Insets(0, 3, 0, 3);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0;
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.weightx = 0;
			GraphicUtil.gblAdd(buttonPanel1, searchButton, gbc, 0, 0, 1, 1);
			GraphicUtil.gblAdd(buttonPanel1, closeButton, gbc, 1, 0, 1, 1);

			panelF = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
			panelF.setBackground(bg1);
			panelF.setLayout(new BorderLayout(0, 0));
			panelF.add("Center", firstPanel);
			panelF.add("South", buttonPanel1);

			// The filter grid goes in the centre and the buttons at the bottom of the window's
			// content pane.
			getContentPane().setLayout(new BorderLayout(0, 0));
			getContentPane().add("Center", panelF);
		}
		/**
		 * For reloading layout
		 */
		public void reloadLayout() { 
			
			// Recreates the north pane through the current QtInternalFrameUI and sets it back,
			// then applies a round white border and a fully transparent background before laying
			// out again.
			QtInternalFrameUI ui = (QtInternalFrameUI) getUI();
	        ui.createNorthPane(this);
	        setUI(ui);
	        setBorder(new RoundInternalFrameBorder(Color.white, 2));
	        setBackground(new Color (0.0f, 0.0f, 0.0f, 0.0f));
			
			invalidate();
			validate();
		}
	}
	// Help 
	@Override
	public String getHelpName() {
		return "";
	}

	/**
	 * Hands close-time cleanup to the CopyTable.
	 */
	@Override
	public void onClose() {
		((CopyTable)table).onClose();
		
	}

	/**
	 * Reapplies table fonts and colours from the current graphics set and resizes a window that is
	 * not maximised in proportion to the change in font size.
	 */
	@Override
	public void reloadGraphics() {
		
		tableGraphics = application.getFontsColors().getTableGraphic("Portafoglio");
		if(tableGraphics == null){
			tableGraphics = application.getDefaultFontsColors().getTableGraphic("Portafoglio");
		}
		tableBGColor 				= tableGraphics.getCBG();
		tableODDBGColor 			= tableGraphics.getOddBG(); 
		tableFGColor 				= tableGraphics.getCFG(); 
		tableODDFGColor 			= tableGraphics.getOddFG(); 
		headerBGColor 				= tableGraphics.getHBG(); 
		headerMiddleBGColor 		= tableGraphics.getMiddleHBG(); 
		headerFGColor 				= tableGraphics.getHFG(); 
		contentFont 				= tableGraphics.getCFont();
		headerFont 					= tableGraphics.getHFont(); 
		
		table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
		table.setBackground(tableBGColor);
		table.setOddBgRowColor(tableODDBGColor);
		table.setForeground(tableFGColor);
		table.setOddFgRowColor(tableODDFGColor);
		table.getTableHeader().setBackground(headerBGColor);
		table.getTableHeader().setForeground(headerFGColor);
		table.setGridColor(headerBGColor); 
		table.setFont(contentFont);
		table.setRowHeight(contentFont.getSize()+3);
		table.getTableHeader().setFont(headerFont);
		
		table.repaint();
		
		// A maximised window keeps its size; otherwise a 600x300 window going from 10 to 12 pt
		// becomes 720x360.
		if (!isMaximum()) {
			if (oldFontSize != contentFont.getSize())	{				    			
				Dimension oldDimension = getSize();
				Double h = (oldDimension.getHeight() * table.getFont().getSize() )/oldFontSize;
				Double w = (oldDimension.getWidth() * table.getFont().getSize() )/oldFontSize;
				setSize(new Dimension(w.intValue(), h.intValue()));
			}
		}

		// Stored after the resize so the next call scales from the size in use now.
		oldFontSize = contentFont.getSize();
		
	}

	@Override
	public void setHighlighterEnabled(boolean flag, boolean mono) {

	}
	
	/**
	 * For layout configuration
	 */
	public static Object[] getDefaultParameters() {
		// Two nulls fill the application and string-array slots of the constructor declared by
		// getConstructorParamClasses.
		return new Object[] {null,null};
	}
	
	public static Class[] getConstructorParamClasses() {
		return new Class[] {Application.class,String[].class};
	}
	
	/**
	 * Builds constructor arguments from saved window info; without it the array is null, so the
	 * restored window opens the filter window like a new one.
	 */
	public static Object[] getSavedParameters(WindowInfo windowInfo,Application appl) {
		String[] array = null;
		if (windowInfo != null) {
			array = windowInfo.createArrayParameters();
		}
		return new Object[] {appl,array};
	}
	
	/**
	 * Writes the six filters in the order the constructor reads them; blank text and missing dates
	 * become a single space, and dates are saved as epoch milliseconds.
	 */
	public String getParameters() {
		String symbol = symbolField.getText().trim();
		if (symbol.length() == 0)
			symbol = null;
		
		String isin = isinField.getText().trim();
		if (isin.length() == 0)
			isin = null;
		
		Date f = fromDateField.getDate();
		Long from = (f == null) ? null : new Long(f.getTime());
 		Date t = toDateField.getDate();
		Long to = (t == null) ? null : new Long(t.getTime());
		String selectedAccount = (String) accountCombo.getSelectedItem();
		String selectedMkt = (String) mktCombo.getSelectedItem();
		// The account and market parts are the shown combo labels, which the constructor selects
		// again by label.
		parameters = (symbol == null ? " " : symbol) + "|" + (isin == null ? " " : isin) + "|" + 
			(from == null ? " " : from.toString()) + "|" + (to == null ? " " : to.toString()) + "|" + 
			selectedAccount + "|" + selectedMkt;
		return parameters;
	}
	
	/**
	 * Reapplies the application's background, foreground and button colours to the window and its
	 * widgets after the superclass reload.
	 */
	public void reloadLayout() {
		super.reloadLayout();
		
		bgColor = application.getBackgroundColor();
		fgColor = application.getForegroundColor();
		headerMiddleBGColor = tableGraphics.getMiddleHBG(); 
		bg1 = application.getBackground1Color();
		
		lblSymbol.setForeground(fgColor);
		lblIsin.setForeground(fgColor);
		lblFrom.setForeground(fgColor);
		lblTo.setForeground(fgColor);
		lblMkt.setForeground(fgColor);
		lblAccount.setForeground(fgColor);

		mainPanel.setBackground(bgColor);
		table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
		// The footer gradient is rebuilt from the new background, as in createFooter.
		tableScrollPane.getViewport().setBackground(bgColor);
		((GraphicUtil.GradientPanel) footerPanel).setColor1(GraphicUtil.getLightColor(bgColor, 90));
		((GraphicUtil.GradientPanel) footerPanel).setColor2(bgColor);
		symbolField.setOutBorderColor(bgColor);
		isinField.setOutBorderColor(bgColor);
		fromDateField.setOutBorderColor(bgColor);
		toDateField.setOutBorderColor(bgColor);
		
		mktCombo.setOutlineBackground(bgColor);
		accountCombo.setOutlineBackground(bgColor);
		
		// The panels and cancel button exist only once the filter window has been built, hence the
		// null checks.
		if (buttonPanel1 != null) {
			buttonPanel1.setBackground(bg1);
			panelF.setBackground(bg1);
		}
		// Each button gets a fixed colour and a new RoundButtonUI whose outer border follows the
		// new bg1.
		searchButton.setBackground(Color.decode("0x969696"));
		RoundButtonUI ui = (RoundButtonUI)RoundButtonUI.createUI(searchButton);
		ui.setOutBorderColor(bg1);
		ui.setMidleColor(Color.white);
		searchButton.setUI(ui);
		
		if (closeButton != null) {
			closeButton.setBackground(Color.decode("0x969696"));
			RoundButtonUI ui1 = (RoundButtonUI)RoundButtonUI.createUI(closeButton);
			ui1.setOutBorderColor(bg1);
			ui1.setMidleColor(Color.white);
			closeButton.setUI(ui1);
			
			
			firstPanel.setBackground(bgColor);
			firstPanel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1), 
					new LineBorder(application.getConfLine2Color(), 1)));
			
			((GiroTitoliFilterWindow)splashWindow).reloadLayout();
		}
		// Relays out the window so the new colours and UIs take effect.
		invalidate();
		validate();
	}
}
