/*
 * Shows forex orders in a sortable Swing table inside an internal frame, with a filter window
 * (symbol, order number, date range, account, status groups) and a context menu. refresh reads the
 * filter fields and asks the forex order entry manager for matching orders through
 * OrdersListener.getData. It puts the result into the table source and then subscribes
 * OrdersListener, so pushed changes arrive through its update and insertRow methods. The status
 * checkboxes and those live callbacks share statusFilterSequence, which decides which pushed rows
 * are shown or later removed. createTable can run again to rebuild the table: it unsubscribes,
 * detaches the old table and re-subscribes with the previous filter.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.ForexOrderEntryWindow;
import it.milevo.app.redux.application.IWChartWindow;
import it.milevo.app.redux.application.InternalWindowSwingWorker;
import it.milevo.app.redux.application.MessageWindow;
import it.milevo.app.redux.application.TickByTickWindow;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.CopyTextAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.action.PrintAction;
import it.milevo.app.redux.application.bean.ForexOrdersFilterData;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.config.ColumnsChooserWindow;
import it.milevo.app.redux.application.config.FontsColorsOrderChooserWindow;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundDateField;
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.DragSourceTable;
import it.milevo.app.redux.table.ForexDragSourceTable;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.OrderTableCellRenderer;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.TableModelSorter;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.QuickSort;
import it.milevo.app.redux.util.Sortable;
import it.milevo.app.redux.util.SplashWindow;
import it.milevo.app.redux.util.StringPrinterI;
import it.milevo.app.redux.util.TablePrinterI;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Panel shown in an internal frame; most fields are Swing components built once in the constructor
 * and reused each time the filter window or the table is rebuilt, so their values survive those
 * rebuilds.
 */
public class ForexOrdersPanel extends ExtractPanel {
	/**
	 * Localized labels of the status groups, read from resources in the constructor; checkbox
	 * texts are compared against them with equals in setStatusCheckBox and CheckBoxControl, so the
	 * match works only while every label text differs from the others.
	 */
	protected String EXEC_STATUS;
	protected String REJECTED_STATUS;
	protected String NO_EXEC_STATUS;
	protected String LIVE_STATUS;
	protected String LIVE_EXEC_STATUS;
	protected String ALL_STATUS;
	/**
	 * Labels indexed by the *_STATUS_POSITION constants; CheckBoxControl searches it by checkbox
	 * text to find which flag character to clear.
	 */
	protected String[] labelsStatus;
	protected Application application;
	protected JInternalFrame ownerFrame;
	protected Table table;
	protected TableFormat tableFormat;
	protected TableDataSource tableDataSource;
	protected OrdersListener ordersListener;
	protected OrderTableCellRenderer ordersRenderer;
	protected JPopupMenu popup;
	protected PopupListener popupListener;
	protected AbstractAction showFilterAction;
	protected CheckDetachInternalWindowAction iwChartAction;
	protected CheckDetachInternalWindowAction tickByTickAction;
	protected CheckDetachInternalWindowAction openOrderEntry;
	protected MouseListener tableMouseListener;
	protected MouseMotionAdapter tableMouseMotionAdapter;
	protected DetachSingleInternalWindowAction confAction;
	protected DetachSingleInternalWindowAction columnAction;
	protected RoundTextField symbolField;
	protected RoundNumberField orderNumField;
	protected RoundComboBox accountCombo;
	protected RoundDateField fromDateField;
	protected RoundDateField toDateField;
	protected JLabel lblSymbol;
	protected JLabel lblOrderNum;
	protected JLabel lblStatus;
	protected JLabel lblAccount;
	protected JLabel lblFrom;
	protected JLabel lblTo;
	protected JButton searchButton;
	protected String fromStr;
	protected String toStr;
	/**
	 * Links the from and to date fields; refresh reads both dates through it instead of straight
	 * from the fields, except for the check against today.
	 */
	protected GraphicUtil.FromToDatesContraintsManager dateConstraint;
	protected JButton closeButton;
	protected JPanel buttonPanel1;
	protected JPanel finalPanel;
	protected JPanel secondPanel;
	protected JPanel toPanel;
	protected JCheckBox allOrdersCheck;
	protected JCheckBox executedOrdersCheck;
	protected JCheckBox rejectedOrdersCheck;
	protected JCheckBox notExecutedOrdersCheck;
	protected JCheckBox activeOrdersCheck;
	protected JCheckBox activeAndExecuteOrdersCheck;
	/**
	 * The five status checkboxes indexed by the *_STATUS_POSITION constants, so setStatusCheckBox
	 * can select one by flag position; the ALL box is kept apart.
	 */
	protected JCheckBox[] arrayStatusCheck; 
	/**
	 * accountsDesc has one more entry than accountsIds: index 0 holds the ALL label, and combo
	 * index n (n > 0) maps to accountsIds[n - 1].
	 */
	protected String[] accountsDesc;
	protected String[] accountsIds;
	protected String instrumentId;
	protected JPanel mainPanel;
	protected JScrollPane tableScrollPane;
	protected JPanel firstPanel;
	protected TableDataChangeHighlighter dataChangeHighlighter;
	protected TableGraphics tableGraphics;
	/**
	 * Per-status colours from the current fonts/colours settings, handed to the order renderer in
	 * createTable and swapped in reloadGraphics.
	 */
	protected Hashtable orderStatusColor;

	protected Color tableBGColor;
	protected Color tableODDBGColor;
	protected Color tableFGColor;
	protected Color tableODDFGColor;
	protected Color headerBGColor;
	protected Color headerMiddleBGColor;
	protected Color headerFGColor;
	protected Font contentFont;
	/**
	 * Content font size at the last sizing; reloadGraphics resizes the frame only when the size
	 * has changed since then.
	 */
	protected int oldFont;
	protected Font headerFont;
	protected Color bgColor;
	protected Color bg1;
	protected Color confBgColor;
	protected Color fgColor;
	protected Color confFgColor;
	protected Color compFgColor;
	protected Font font;
	/**
	 * Fixed day/month/year pattern shared by both date fields, so typed dates are parsed the same
	 * way whatever the user locale.
	 */
	protected DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy",Locale.ITALIAN);
	// One '0'/'1' flag per status group, indexed by the *_STATUS_POSITION constants.
	protected String statusFilterSequence;
	
	/**
	 * Character positions inside statusFilterSequence and slots in labelsStatus and
	 * arrayStatusCheck; all three must stay aligned with these values.
	 */
	static int EXEC_STATUS_POSITION = 0;
	static int REJECTED_STATUS_POSITION = 1;
	static int NO_EXEC_STATUS_POSITION = 2;
	static int LIVE_STATUS_POSITION = 3;
	static int LIVE_EXEC_STATUS_POSITION = 4;

	//Standard management status.
	public static final String WAI = "WAI";
	/**
	 * Status codes compared against field 11 of each order row; insertRow, update and the
	 * info/delete clicks group rows by these values.
	 */
	public static final String REQ = "REQ";
	public static final String ACS = "ACS";
	public static final String RJB = "RJB";
	public static final String ACM = "ACM";
	public static final String PEN = "PEN";
	public static final String RJM = "RJM";
	public static final String TEX = "TEX";
	public static final String PEX = "PEX";
	public static final String NEX = "NEX";
	public static final String PND = "PND";
	
	/**
	 * Ranking used by forexOrdersComparer: a row sorts earlier the lower the index of its status
	 * here, and a status missing from this array ranks after all of them.
	 */
	protected static final String[] statusArray = new String[] {
		REQ,
		ACS,
		ACM,
		PEN,
		WAI,
		PND,
		PEX,
		TEX,
		NEX,
		RJM,
		RJB
	};
	
	/**
	 * Builds the whole panel in a fixed order: labels and status flags, colours and fonts, filter
	 * components, popup, table, popup items, then the first asynchronous load through
	 * refresh(true).
	 */
	public ForexOrdersPanel(Application appl, JInternalFrame owner,String[] parameters) {
		application = appl;
		ownerFrame = owner;
		// The table format is read here first and re-read in createTable; the popup headers and
		// column chooser use this instance.
		tableFormat = application.getTableFormat("OrderForex");
		LIVE_STATUS = application.getResourceString("LIVE_STATUS_LABEL");
		EXEC_STATUS = application.getResourceString("EXEC_STATUS_LABEL");
		REJECTED_STATUS= application.getResourceString("REJECTED_STATUS_LABEL");
		NO_EXEC_STATUS = application.getResourceString("NO_EXEC_STATUS_LABEL");
		LIVE_EXEC_STATUS = application.getResourceString("LIVE_EXEC_STATUS_LABEL");
		ALL_STATUS = application.getResourceString("ALL_STATUS_LABEL");
		// An optional first parameter is an instrument id; when it resolves to a forex record its
		// field 1 prefills the symbol filter before the first load.
		if(parameters!=null && parameters.length>0) {
			if (parameters[0]!=null) instrumentId = parameters[0];
		}
		labelsStatus = new String[5];
		labelsStatus[EXEC_STATUS_POSITION]=EXEC_STATUS;
		labelsStatus[REJECTED_STATUS_POSITION]=REJECTED_STATUS;
		labelsStatus[NO_EXEC_STATUS_POSITION]=NO_EXEC_STATUS;
		labelsStatus[LIVE_STATUS_POSITION]=LIVE_STATUS;
		labelsStatus[LIVE_EXEC_STATUS_POSITION]=LIVE_EXEC_STATUS;
		// Starts with the first four groups on and LIVE_EXEC off; createFilterComponents reads
		// this string to set the initial checkbox states, so it must be assigned first.
		statusFilterSequence="11110";
		ordersListener = new OrdersListener();

		bgColor = application.getBackgroundColor();
		bg1 = application.getBackground1Color();
		confBgColor = application.getConfBackgroundColor();
		fgColor = application.getForegroundColor();
		confFgColor = application.getConfForegroundColor();
		compFgColor = application.getComponentsForegroundColor();
		font = application.getDefaultFont();
		tableGraphics = application.getFontsColors().getTableGraphic("OrderForex");
		orderStatusColor = application.getFontsColors().getOrderStatusColor();
		// When the user has no saved table graphics, the defaults are used and registered in the
		// current settings, so later lookups by reloadGraphics find them.
		if (tableGraphics == null) {
			tableGraphics = application.getDefaultFontsColors().getTableGraphic("OrderForex");
			application.getFontsColors().addTableGraphic("OrderForex", tableGraphics);
		}
		tableBGColor = tableGraphics.getCBG();
		tableODDBGColor = tableGraphics.getOddBG();
		tableFGColor = tableGraphics.getCFG();
		tableODDFGColor = tableGraphics.getOddFG();
		headerBGColor = tableGraphics.getHBG();
		headerMiddleBGColor=tableGraphics.getMiddleHBG();
		headerFGColor = tableGraphics.getHFG();
		contentFont = tableGraphics.getCFont();
		oldFont = contentFont.getSize();
		headerFont = tableGraphics.getHFont();

		setLayout(new BorderLayout(0, 0));
		// Must precede refresh(true), whose worker reads orderNumField, symbolField, the date
		// constraint and accountCombo.
		createFilterComponents();
		
		// The popup has to exist before createTable, which attaches popupListener to the new
		// table.
		popup = new JPopupMenu(){
			// Before showing the menu over the table, closes any open filter window and enables
			// the three window actions only when a cell is selected and data is loaded.
			public void show(Component invoker, int x, int y){
				if(invoker instanceof JTable)  
				{
					application.getWindowsManager().removeAndCloseSplashWindow(ownerFrame);
					JTable t = (JTable)invoker;
					int row = t.getSelectedRow();
					int col = t.getSelectedColumn();
					if(col >= 0 && row >= 0 && tableDataSource.getDataSource() != null)
					{	
						// Selection is in view order; converting to the model row is needed
						// because the sorter may show rows in a different order than the data
						// source.
						row = tableDataSource.convertViewRowToModel(t.getSelectedRow());
						// The id passed to the chart, tick-by-tick and order entry windows is "$"
						// followed by field 4 of the row.
						String instrumentId = "$"+(String)tableDataSource.getDataSource().getRowData(row).getFieldValue(4);
						Object[] params = new Object[]{application, instrumentId };
						iwChartAction.setConstructorParameters(params);
						tickByTickAction.setConstructorParameters(params);
						openOrderEntry.setConstructorParameters(params);
						iwChartAction.setEnabled(true);
						tickByTickAction.setEnabled(true);
						openOrderEntry.setEnabled(true);
					}
					else
					{
						iwChartAction.setEnabled(false);
						tickByTickAction.setEnabled(false);
						openOrderEntry.setEnabled(false);
					}
				}
				super.show(invoker, x, y);				
			}
		};
		popupListener = new PopupListener(popup);
		add("Center",createTable(false));

		// Runs after createTable because the print action reads column names from tableFormat, and
		// before any popup can show, since show uses the three window actions created here.
		createPopupMenu();
		DataI anag = null;
		// Field 1 of the record found for the id is used as the symbol text; with no id or no
		// record the symbol field stays empty.
		if (instrumentId!=null) anag = application.getForexAnagManager().getRowAnagFromInstrumentId(instrumentId);
		if (anag!=null) symbolField.setText((String)anag.getFieldValue(1));

		setBackground(bgColor);
		// true makes doAfter size the frame to the loaded table once the data arrives.
		refresh(true);
		ownerFrame.setTitle(application.getResourceString("confForexOrdersLabel"));
	}
	
	/**
	 * Selects the checkbox for the given label and sets its flag to '1'; for ALL it selects the
	 * four group boxes and keeps the LIVE_EXEC flag as it was. Selecting a box fires
	 * CheckBoxControl again, which calls back here with that box label.
	 */
	public void setStatusCheckBox(String selected) {
		if (selected.equals(ALL_STATUS)) {
			arrayStatusCheck[EXEC_STATUS_POSITION].setSelected(true);
			arrayStatusCheck[REJECTED_STATUS_POSITION].setSelected(true);
			arrayStatusCheck[NO_EXEC_STATUS_POSITION].setSelected(true);
			arrayStatusCheck[LIVE_STATUS_POSITION].setSelected(true);
			// Example: with "00101", selecting ALL gives "1111" plus the last character '1', so
			// "11111".
			statusFilterSequence = "1111"+statusFilterSequence.charAt(LIVE_EXEC_STATUS_POSITION);
		} else if (selected.equals(EXEC_STATUS)) {
			executedOrdersCheck.setSelected(true);
			// Each branch rebuilds the string with one character replaced; with "00110" and
			// position 1 it is "0" + "1" + "110" = "01110".
			statusFilterSequence = statusFilterSequence.substring(0,EXEC_STATUS_POSITION)+"1"+statusFilterSequence.substring(EXEC_STATUS_POSITION+1);
		} else if (selected.equals(REJECTED_STATUS)) {
			rejectedOrdersCheck.setSelected(true);
			statusFilterSequence = statusFilterSequence.substring(0,REJECTED_STATUS_POSITION)+"1"+statusFilterSequence.substring(REJECTED_STATUS_POSITION+1);
		} else if (selected.equals(NO_EXEC_STATUS)) {
			notExecutedOrdersCheck.setSelected(true);
			statusFilterSequence = statusFilterSequence.substring(0,NO_EXEC_STATUS_POSITION)+"1"+statusFilterSequence.substring(NO_EXEC_STATUS_POSITION+1);
		} else if (selected.equals(LIVE_STATUS)){
			activeOrdersCheck.setSelected(true);
			statusFilterSequence = statusFilterSequence.substring(0,LIVE_STATUS_POSITION)+"1"+statusFilterSequence.substring(LIVE_STATUS_POSITION+1);
		} else if (selected.equals(LIVE_EXEC_STATUS)){
			activeAndExecuteOrdersCheck.setSelected(true);
			statusFilterSequence = statusFilterSequence.substring(0,LIVE_EXEC_STATUS_POSITION)+"1"+statusFilterSequence.substring(LIVE_EXEC_STATUS_POSITION+1);
		}
	}

	/**
	 * Rebuilds the table after a column format change without reloading from the server, keeping
	 * the scroll pane size.
	 */
	public void reloadTableFormat() {
		JScrollPane oldScroll = tableScrollPane;
		TableDataI oldDataSource = tableDataSource.getDataSource();
		UpdatableTableData oldOrderData = ordersListener.orderData;
		Dimension size = tableScrollPane.getSize();
		remove(tableScrollPane);
		// createTable resets the listener data to an empty placeholder and creates a new table
		// source, so the old data and orderData are restored afterwards; swapping this order would
		// leave the table empty.
		JScrollPane newScroll = createTable(false);
		tableDataSource.setData(oldDataSource);
		ordersListener.orderData = oldOrderData;
		add("Center",newScroll);
		newScroll.revalidate();
		newScroll.setSize(size);
	}
	
	/**
	 * Fills the context menu: three window-opening actions, refresh, settings submenu, show
	 * filter, copy, print and close, all coloured with the configuration palette.
	 */
	protected void createPopupMenu() {
		String openLabel = application.getResourceString("OPEN_LABEL");
		String compra_vendi = application.getResourceString("reductBookLabel");
		// Each window action is given a maximum open count and a warning text built from that
		// count.
		int max = application.getUserManager().getMaxNumberOfForexOrderEntry();
		openOrderEntry = new CheckDetachInternalWindowAction(openLabel+" "+compra_vendi,
															application,
															ForexOrderEntryWindow.class,
															null,
															ForexOrderEntryWindow.class,
															max,
															application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",new Object[]{new Integer(max), "ForexOrderEntry"}));
		
		JMenuItem menuItem = new JMenuItem(openOrderEntry);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);
		
		// max is reassigned here and the same value is also the limit passed to the chart action
		// below.
		max = application.getUserManager().getMaxNumberOfBook();
		String tickByTickLabel =openLabel+" "+application.getResourceString("tickByTickLabel");
		tickByTickAction = new CheckDetachInternalWindowAction(tickByTickLabel,
															   application,
															   TickByTickWindow.class,
															   new Class[]{Application.class,String.class},
															   TickByTickWindow.class,
															   max,
															   application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",new Object[]{new Integer(max), "TickByTick"}));
		menuItem = new JMenuItem(tickByTickAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);
		
		
		iwChartAction = new CheckDetachInternalWindowAction("Graphic Tool", 
															application,
															IWChartWindow.class,
															new Class[]{Application.class,String.class},
															IWChartWindow.class,
															max,
															application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",new Object[]{new Integer(max), "Graphic Tools"}));
		menuItem = new JMenuItem(iwChartAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);
		
		popup.add(new MySeparator(confBgColor));
		
		RefreshAction refreshAction = new RefreshAction(application.getResourceString("REFRESH_LABEL"));
		menuItem = new JMenuItem(refreshAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);
		
		String settingStr = application.getResourceString("SETTINGS_LABEL");
		JMenu settingsMenu = new JMenu(settingStr + "...");
		settingsMenu.setBackground(confBgColor);
		settingsMenu.setForeground(confFgColor);
		settingsMenu.setFont(font);

		// Font/colour and column chooser windows open at (0, 0) and receive this panel's graphics
		// and format; reloadGraphics refreshes confAction's parameters after a change.
		confAction = new DetachSingleInternalWindowAction(application.getResourceString("FONT_AND_COLOR_LABEL"), application, FontsColorsOrderChooserWindow.class, null,"OrderForex");
		confAction.setConstructorParameters(new Object[]{application, tableGraphics,"OrderForex","OrderForex"});
		confAction.setPoint(new Point(0, 0));
		JMenuItem configuraItem = new JMenuItem(confAction);	
		configuraItem.setBackground(confBgColor);
		configuraItem.setForeground(confFgColor);
		configuraItem.setFont(font);
		settingsMenu.add(configuraItem);
		
		columnAction = new DetachSingleInternalWindowAction(application.getResourceString("COLUMNS_LABEL"), application, ColumnsChooserWindow.class, null,"OrderForex");
		columnAction.setConstructorParameters(new Object[]{application,"OrderForex","OrderForex",tableFormat,application.getDataFormat("OrderForex"),null});
		columnAction.setPoint(new Point(0, 0));
		JMenuItem columnChooserItem = new JMenuItem(columnAction);
		columnChooserItem.setBackground(confBgColor);
		columnChooserItem.setForeground(confFgColor);
		columnChooserItem.setFont(font);
		settingsMenu.add(columnChooserItem);

		popup.add(settingsMenu);

		showFilterAction = new ShowFilterAction(application.getResourceString("SHOW_FILTER_LABEL"));
		menuItem = new JMenuItem(showFilterAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);
		popup.add(new MySeparator(confBgColor));
		menuItem = new JMenuItem(new CopyTextAction(popup,application));
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);
		// Print headers are localized by prefixing each column name with "DC_".
		String[]headers = new String[tableFormat.getColumnCount()];
		for (int i = 0; i < headers.length;i++){
			headers[i] = application.getResourceString("DC_"+tableFormat.getColumn(i).getColumnName());
		}
		// The print action takes the table through TablePrinter and an optional account line
		// through StringPrinter.
		menuItem = new JMenuItem(new PrintAction(application,this, application.getResourceString("printLabel"), new TablePrinter(), application.getResourceString("forexOrderLabel"),new StringPrinter(),null,true,headers,-1));
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);
		
		popup.add(new MySeparator(confBgColor));

		CloseAction closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, ownerFrame);
		menuItem = new JMenuItem(closeAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(font);
		popup.add(menuItem);
	}

	/**
	 * Menu refresh goes through the asynchronous path with no frame resizing.
	 */
	public void refreshActionPerformed() {
		refresh(false);
	}

	/**
	 * Closes the filter window registered for this frame, if any.
	 */
	protected void closeSplashWindow() {
		application.getWindowsManager().removeAndCloseSplashWindow(ownerFrame);
	}

	/**
	 * Creates the filter widgets once; the filter window only lays them out, so values typed there
	 * stay in these fields after it closes.
	 */
	protected void createFilterComponents() {
		// ALL starts checked only when the first four flags are all '1'; with the initial "11110"
		// every box except LIVE_EXEC starts checked.
		allOrdersCheck = new JCheckBox(ALL_STATUS, statusFilterSequence.substring(0,4).equals("1111"));
		executedOrdersCheck = new JCheckBox(EXEC_STATUS, statusFilterSequence.charAt(EXEC_STATUS_POSITION) == '1');     
		rejectedOrdersCheck = new JCheckBox(REJECTED_STATUS, statusFilterSequence.charAt(REJECTED_STATUS_POSITION) == '1');
		notExecutedOrdersCheck = new JCheckBox(NO_EXEC_STATUS, statusFilterSequence.charAt(NO_EXEC_STATUS_POSITION) == '1'); 
		activeOrdersCheck = new JCheckBox(LIVE_STATUS, statusFilterSequence.charAt(LIVE_STATUS_POSITION) == '1'); 
		activeAndExecuteOrdersCheck = new JCheckBox(LIVE_EXEC_STATUS,statusFilterSequence.charAt(LIVE_EXEC_STATUS_POSITION)=='1');
		arrayStatusCheck = new JCheckBox[5]; 
		arrayStatusCheck[EXEC_STATUS_POSITION]=executedOrdersCheck;
		arrayStatusCheck[REJECTED_STATUS_POSITION]=rejectedOrdersCheck;
		arrayStatusCheck[NO_EXEC_STATUS_POSITION]=notExecutedOrdersCheck;
		arrayStatusCheck[LIVE_STATUS_POSITION]=activeOrdersCheck;
		arrayStatusCheck[LIVE_EXEC_STATUS_POSITION]=activeAndExecuteOrdersCheck;
		CheckBoxControl cBC = new CheckBoxControl();
		
		// One listener serves all six boxes and tells them apart by their text.
		allOrdersCheck.addItemListener(cBC);
		activeOrdersCheck.addItemListener(cBC);
		executedOrdersCheck.addItemListener(cBC);
		rejectedOrdersCheck.addItemListener(cBC);
		notExecutedOrdersCheck.addItemListener(cBC);
		activeAndExecuteOrdersCheck.addItemListener(cBC);

		allOrdersCheck.setBackground(confBgColor);
		activeOrdersCheck.setBackground(confBgColor);
		executedOrdersCheck.setBackground(confBgColor);
		rejectedOrdersCheck.setBackground(confBgColor);
		notExecutedOrdersCheck.setBackground(confBgColor);
		activeAndExecuteOrdersCheck.setBackground(confBgColor);
		
		allOrdersCheck.setForeground(confFgColor);
		activeOrdersCheck.setForeground(confFgColor);
		executedOrdersCheck.setForeground(confFgColor);
		rejectedOrdersCheck.setForeground(confFgColor);
		notExecutedOrdersCheck.setForeground(confFgColor);
		activeAndExecuteOrdersCheck.setForeground(confFgColor);
		
		allOrdersCheck.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		activeOrdersCheck.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		executedOrdersCheck.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		rejectedOrdersCheck.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		notExecutedOrdersCheck.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		activeAndExecuteOrdersCheck.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		// The combo lists ALL first and then each forex account of the user; with accounts A and B
		// it shows ALL, A, B and index 2 maps to accountsIds[1], B.
		String[] userAccounts = application.getUserManager().getForexAccounts();
		accountsDesc = new String[userAccounts.length+1];
		accountsIds = new String[userAccounts.length];
		accountsDesc[0]=ALL_STATUS;
		for (int i=0;i<userAccounts.length;i++) {
			accountsIds[i]=userAccounts[i];
			accountsDesc[i+1]=userAccounts[i];
		}
		accountCombo = new RoundComboBox(accountsDesc, confBgColor);
		accountCombo.setPreferredSize(new Dimension(accountCombo.getPreferredSize().width + 3, 17));
		accountCombo.setFont(font);
		accountCombo.setForeground(compFgColor);
        // Changing the account hands the current data back to the table source without a new
        // search; the account value itself is read by refresh and insertRow.
        accountCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
        		TableDataI  data = tableDataSource.getDataSource();
        		tableDataSource.setData(data);
            }
        });
		// Order number accepts up to seven characters of digits and '.', may be empty, and must be
		// at least 1 when given.
		orderNumField = new RoundNumberField(application.getIntegerFormat(), 7,"0123456789.",confBgColor,true);
		orderNumField.setAllowEmpty(true);
		orderNumField.setInvalidColor(Color.lightGray);
		orderNumField.setName(application.getResourceString("CC_orderNumber"));
		orderNumField.setMinimumNumber(new Integer(1));
		orderNumField.setFont(font);
		orderNumField.setForeground(compFgColor);
		orderNumField.setPreferredSize(new Dimension(orderNumField.getPreferredSize().width, 17));
		
		symbolField = new RoundTextField(8, confBgColor);
		symbolField.setFont(font);
		symbolField.setForeground(compFgColor);
		symbolField.setPreferredSize(new Dimension(symbolField.getPreferredSize().width, 17));
		// Pressing Enter in the symbol field runs the same asynchronous search as the OK button.
		symbolField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
				refresh(false);
            }
        });

		fromStr = application.getResourceString("FROM_LABEL");
		// Both dates use the same format, cannot be empty, show red when invalid and start at the
		// application's today date.
		fromDateField = new RoundDateField(dateFormat,10,  "1234567890/", "dd/mm/yyyy", confBgColor);
		fromDateField.setName(fromStr);
		fromDateField.setFont(font);
		fromDateField.setForeground(compFgColor);
		fromDateField.setPreferredSize(new Dimension(fromDateField.getPreferredSize().width, 17));
		fromDateField.setAllowEmpty(false);
		fromDateField.setInvalidColor(Color.red);
		fromDateField.setDate(application.getTodayDate());

		toStr = application.getResourceString("TO_LABEL");
		toDateField = new RoundDateField(dateFormat,10,  "1234567890/", "dd/mm/yyyy", confBgColor);
		toDateField.setName(toStr);
		toDateField.setFont(font);
		toDateField.setForeground(compFgColor);
		toDateField.setPreferredSize(new Dimension(toDateField.getPreferredSize().width, 17));
		toDateField.setAllowEmpty(false);
		toDateField.setInvalidColor(Color.red);
		toDateField.setDate(application.getTodayDate());
		
		// Built after both fields exist, since it ties them together.
		dateConstraint = GraphicUtil.createFromToDateConstraints(fromDateField, toDateField);
		
		searchButton = GraphicUtil.createGradientTextButton(font, application.getResourceString("OK_BTN_LABEL"), confBgColor);
		searchButton.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		// The OK button lives in the filter window but is built here, so it keeps running
		// refresh(false) across window openings.
		searchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh(false);
			}
		});
		
		lblSymbol = new JLabel(application.getResourceString("SYMBOL_LABEL"));
		lblSymbol.setFont(font);
		lblSymbol.setForeground(confFgColor);
		
		lblOrderNum = new JLabel(application.getResourceString("SHORT_ORD_NUM_LABEL")); 
		lblOrderNum.setForeground(confFgColor);
		lblOrderNum.setFont(font);
		
		
		lblStatus = new JLabel(application.getResourceString("STATUS_LABEL"));
		lblStatus.setFont(font);
		lblStatus.setForeground(confFgColor);
		
		lblAccount = new JLabel(application.getResourceString("LONG_ACCOUNT_LABEL"));
		lblAccount.setFont(font);
		lblAccount.setForeground(confFgColor);
		
		lblFrom = new JLabel(fromStr);
		lblFrom.setFont(font);
		lblFrom.setForeground(confFgColor);
		
		lblTo = new JLabel(toStr);
		lblTo.setFont(font);
		lblTo.setForeground(confFgColor);
	}

	/**
	 * Runs the search on an InternalWindowSwingWorker: doBefore, doInBackground, then doAfter.
	 * Unsubscribing happens before the search and subscribing after the data is set, so updates
	 * are not merged into a table that is being replaced.
	 */
	public void refresh(final boolean initFlag) {
		InternalWindowSwingWorker<TableDataI, Object> worker = new InternalWindowSwingWorker<TableDataI, Object>() {
			// Kept on the worker so doAfter subscribes with exactly the filter used for the
			// search.
			ForexOrdersFilterData ordersFilterData;
			
			// Shows the wait cursor and stops highlighting so replacing the data does not flash
			// every cell.
			@Override
			protected void doBefore() {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				dataChangeHighlighter.stop();
			}

			@Override
			protected TableDataI doInBackground()throws Exception {
				// tableDataSource is null only before the first createTable; after that the old
				// subscription is always dropped.
				if (tableDataSource != null) {
					application.getForexOrderEntryManager().removeOrderListner(ordersListener);
				}
				Long orderNum=null;
				// check validates the typed text before it is read; an empty field gives a null
				// number and no order number filter.
				orderNumField.check();
				Number num = orderNumField.getNumber();
				orderNum= num == null ? null : new Long(num.longValue());
				String symbol = symbolField.getText().trim();
				if (symbol.length() == 0)
					symbol = null;
				// The raw to-date is first compared with today and raises error 666906 if later;
				// only then is the constrained value taken from dateConstraint.
				Date from = dateConstraint.getFromDate();
				Date to = toDateField.getDate();
				if (to!=null && to.after(application.getTodayDate())) throw new ApplicationException(666906);
				to = dateConstraint.getToDate();
				String account = null;
				// Index 0 is the ALL entry, meaning no account filter; any other index sends the
				// account text.
				int accountIndex = accountCombo.getSelectedIndex();
				if (accountIndex!=0) {
					account= (String)accountCombo.getSelectedItem();
				}
				// The current statusFilterSequence is sent with the other filters, so the server
				// search and later live inserts use the same status flags.
				ordersFilterData = new ForexOrdersFilterData(symbol, orderNum, statusFilterSequence,to,from,account);
				TableDataI data = ordersListener.getData(ordersFilterData);
				return data;
			}

			// Takes the result with get, which rethrows any search failure as ExecutionException,
			// handled below.
			@Override
			protected void doAfter() {
				try {
					TableDataI data = get();
					tableDataSource.setData(data);
					// Subscribes with the same filter object, so live updates match the rows just
					// loaded.
					application.getForexOrderEntryManager().subscribeOrders(ordersListener, ordersFilterData);
					dataChangeHighlighter.start();
					application.getWindowsManager().removeAndCloseSplashWindow(ownerFrame);
					setCursor(Cursor.getDefaultCursor());
					// Only the first load resizes the frame, using getDimension on the filled
					// table.
					if(initFlag){
						ownerFrame.setSize(getDimension());
						revalidate();
					}
				} catch (InterruptedException e) {
					LoggingService.getDefaultLogger().logError(this, e);
				} catch (ExecutionException e) {
					if (e.getCause() instanceof Exception) {
						if (e.getCause() instanceof ApplicationException) {
							ApplicationException exception = (ApplicationException)e.getCause();
							long error = exception.getErrorCode();
							if (error==666906) {
								String tempWarning = application.getResourceStringParameter("DATE5_WARNING", toStr);
								application.showMessageDialog(tempWarning,application.getResourceString("WARNING_LABEL"));
							} else if (error==666702) {
								String temp = (String)exception.getErrorParameters()[0];
								String tempWarning = application.getResourceStringParameter("CODE1_WARNING", temp);
								application.showMessageDialog(tempWarning,application.getResourceString("WARNING_LABEL"));
							} else if (error==666900) {
								String temp =(String)exception.getErrorParameters()[0];
								String tempWarning = application.getResourceStringParameter("DATE2_WARNING", temp);
								application.showMessageDialog(tempWarning,application.getResourceString("WARNING_LABEL"));
							} else if (error==666901) { //Date3_Warning
								String tempWarning = application.getResourceStringMultiParameter("DATE3_WARNING", new Object[] {fromStr,toStr} );
								application.showMessageDialog(tempWarning,application.getResourceString("WARNING_LABEL"));
							} else if (error==666902) { //Date4_Warning
								String temp =(String)exception.getErrorParameters()[0];
								String tempWarning = application.getResourceStringMultiParameter("DATE4_WARNING", new Object[] {temp,fromStr}); 
								application.showMessageDialog(tempWarning, application.getResourceString("WARNING_LABEL"));
							} else if (error==666903){ //BAD_FORMAT_WARNING
								application.showMessageDialog(application.getResourceStringParameter("BAD_FORMAT_WARNING", exception.getErrorParameters()[0]), application.getResourceString("WARNING_LABEL"));											
							} else
								application.handleException(e);
						} else
							application.handleException(e);
					} else 
						LoggingService.getDefaultLogger().logError(this, e);
				}
			}
		};
		worker.executeEhanced();
	}

	/**
	 * Synchronous form of refresh: same filter reading and error messages, but it runs on the
	 * calling thread and returns true when loading and subscribing finished, false after any
	 * exception.
	 */
	public boolean refresh() {
		boolean closeSplash=true;
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			dataChangeHighlighter.stop();
			// Same order as the worker: unsubscribe, search, set data, subscribe, restart
			// highlighting.
			if (tableDataSource != null) {
				application.getForexOrderEntryManager().removeOrderListner(ordersListener);
			}
			Long orderNum=null;
			orderNumField.check();
			Number num = orderNumField.getNumber();
			orderNum= num == null ? null : new Long(num.longValue());
			String symbol = symbolField.getText().trim();
			if (symbol.length() == 0)
				symbol = null;
			Date from = dateConstraint.getFromDate();
			Date to = toDateField.getDate();
			if (to!=null && to.after(application.getTodayDate())) throw new ApplicationException(666906);
			to = dateConstraint.getToDate();
			String account = null;
			int accountIndex = accountCombo.getSelectedIndex();
			if (accountIndex!=0) {
				account= (String)accountCombo.getSelectedItem();
			}
			ForexOrdersFilterData ordersFilterData = new ForexOrdersFilterData(symbol, orderNum, statusFilterSequence,to,from,account);
			TableDataI data = ordersListener.getData(ordersFilterData);
			tableDataSource.setData(data);
			application.getForexOrderEntryManager().subscribeOrders(ordersListener, ordersFilterData);
			dataChangeHighlighter.start();
			setCursor(Cursor.getDefaultCursor());
		} catch (Exception e) {
			// The failure result is set before the warning is shown.
			closeSplash = false;
			setCursor(Cursor.getDefaultCursor());
			if (e instanceof ApplicationException) {
				ApplicationException exception = (ApplicationException)e;
				long error = exception.getErrorCode();
				if (error==666906) {
					String tempWarning = application.getResourceStringParameter("DATE5_WARNING", toStr);
					application.showMessageDialog(tempWarning,application.getResourceString("WARNING_LABEL"));
				} else if (error==666702) {
					String temp = (String)exception.getErrorParameters()[0];
					String tempWarning = application.getResourceStringParameter("CODE1_WARNING", temp);
					application.showMessageDialog(tempWarning,application.getResourceString("WARNING_LABEL"));
				} else if (error==666900) {
					String temp =(String)exception.getErrorParameters()[0];
					String tempWarning = application.getResourceStringParameter("DATE2_WARNING", temp);
					application.showMessageDialog(tempWarning,application.getResourceString("WARNING_LABEL"));
				} else if (error==666901) { //Date3_Warning
					String tempWarning = application.getResourceStringMultiParameter("DATE3_WARNING", new Object[] {fromStr,toStr} );
					application.showMessageDialog(tempWarning,application.getResourceString("WARNING_LABEL"));
				} else if (error==666902) { //Date4_Warning
					String temp =(String)exception.getErrorParameters()[0];
					String tempWarning = application.getResourceStringMultiParameter("DATE4_WARNING", new Object[] {temp,fromStr}); 
					application.showMessageDialog(tempWarning, application.getResourceString("WARNING_LABEL"));
				} else if (error==666903){ //BAD_FORMAT_WARNING
					application.showMessageDialog(application.getResourceStringParameter("BAD_FORMAT_WARNING", exception.getErrorParameters()[0]), application.getResourceString("WARNING_LABEL"));											
				} else
					application.handleException(e);
			} else
				application.handleException(e);
		}
		return closeSplash;
	}

	/**
	 * Builds a new sorter, table, renderer and highlighter around the current format and returns
	 * the scroll pane. When a table already exists it first saves its subscription filter and
	 * detaches it, then re-subscribes with that filter at the end.
	 */
	protected JScrollPane createTable(boolean reloadTF) {
		// The format is re-read from the application only when one is already set, so column
		// changes saved elsewhere take effect on rebuild.
		if (tableFormat != null) {
			tableFormat = application.getTableFormat("OrderForex");
		}
		TableDataI orders=null;
		// With reloadTF the current data is reused; without it the table starts from an empty
		// placeholder row.
		if (reloadTF) {
			orders = tableDataSource.getDataSource();
		}
		ForexOrdersFilterData ofd=null;
		// The filter is read before removing the listener, because afterwards the manager no
		// longer has it.
		if (tableDataSource!=null){ 
			ofd=application.getForexOrderEntryManager().getListnerFilter(ordersListener);
			application.getForexOrderEntryManager().removeOrderListner(ordersListener);
			dataChangeHighlighter.stop();
			tableDataSource.removeTableModelListener(table); 	
			tableDataSource.removeTableModelListener(dataChangeHighlighter);
			((DragSourceTable) table).onClose();
		}
		// The sorter is the table's data source and also sorts on header clicks, attached on the
		// next lines.
		tableDataSource = new TableModelSorter(tableFormat, application.getDataFormat("OrderForex"), application);
		table = new OrdersTable(tableDataSource, tableFormat, null);
		((TableModelSorter) tableDataSource).addMouseListenerToHeaderInTable(table);
		((ForexDragSourceTable) table).setDragParameters(23, 4);
		
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Renders String cells with per-status colours; OrdersTable.getCellRenderer returns it for
		// String columns.
		ordersRenderer=new OrderTableCellRenderer(tableFormat, orderStatusColor, 2, CustomTableCellRenderer.ALLOW_SELECTION, application);
		// The highlighter watches the format's monitored columns and takes its enabled state, mode
		// and colours from the application and user setup.
		dataChangeHighlighter = new TableDataChangeHighlighter(this,table, tableFormat.getMonitoredColums());
		dataChangeHighlighter.setEnabled(application.getHighlighterStatus());
		dataChangeHighlighter.setMonocromatic(application.getHighlighterMonocromatic());
		dataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()),
										new Color(application.getUserSetup().getBiColor1()),
										new Color(application.getUserSetup().getBiColor2()));
		
		table.setBackground(tableBGColor);
		table.setOddBgRowColor(tableODDBGColor);
		table.setForeground(tableFGColor);
		table.setOddFgRowColor(tableODDFGColor);
		table.setFont(contentFont);
		table.setRowHeight(contentFont.getSize() + 3);
		table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(tableFormat, SwingConstants.CENTER,bgColor,headerMiddleBGColor));
		table.getTableHeader().setBackground(headerBGColor);
		table.getTableHeader().setForeground(headerFGColor);
		table.getTableHeader().setFont(headerFont);
		table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.white));
		table.setGridColor(headerBGColor);
		table.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.white));
		
		tableDataSource.setTable(table);
		table.addMouseListener(popupListener);
		// The click and motion listeners are created once and added to every rebuilt table; they
		// read the table and format fields, so they always act on the current ones.
		if(tableMouseListener == null){
			createTableMouseListener();
		}
		table.addMouseListener(tableMouseListener);					
		table.addMouseMotionListener(tableMouseMotionAdapter);
		
		TableDataI data = null;
		try {
			if (reloadTF) {
				data = orders;
			} else {
				if (data == null) {
					// Placeholder of 23 fields holding one row built from 21 nulls, so the new
					// table has data before the first search.
					data = new UpdatableTableData(23, new ArrayData[] { new ArrayData(23, new Object[21]) });
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ordersListener.setData(data);
		// Re-subscribes with the previous filter so live updates keep flowing into the rebuilt
		// table.
		if (ofd!=null) application.getForexOrderEntryManager().subscribeOrders(ordersListener, ofd);
		
		tableScrollPane = new JScrollPane(table);				
		tableScrollPane.setBackground(confBgColor); 
		tableScrollPane.getViewport().setBackground(bgColor);
		tableScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(), confBgColor));
		tableScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), confBgColor));
		tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
		
		// Preferred viewport is 50 pixels narrower than the table's own width and 150 high.
		table.setPreferredScrollableViewportSize(new Dimension(table.getRealPreferredSize().width - 50, 150));
		return tableScrollPane;
	}
	
	/**
	 * Builds the shared mouse listeners: the click handler acts on the symbol, name, info and
	 * deleteOrder columns, the motion handler shows a hand cursor over them.
	 */
	private void createTableMouseListener() {
		
		tableMouseListener = new MouseAdapter(){
			public void mouseReleased(MouseEvent e){
				// Only left-button releases count, and only on a real row with data loaded; the
				// column is mapped to the model to find its name in the format.
				if(SwingUtilities.isLeftMouseButton(e))
				{
					Point p = e.getPoint();	
					int col = table.columnAtPoint(p);
					int row = table.rowAtPoint(p);
					TableDataI dataSource = tableDataSource.getDataSource();
					if(dataSource!=null && row>=0) {
						int modelColumn =  table.convertColumnIndexToModel(col);
						int modelRow = table.convertViewRowToModel(row);
						String columnName = "";
						if(modelColumn > -1)
							columnName = tableFormat.getColumn(modelColumn).getColumnName();
						// A double click on symbol or name opens order entry for field 4 of the
						// row, without the "$" prefix the popup adds.
						if(columnName.equals("symbol") || columnName.equals("name")){
							if(e.getClickCount() == 2){
								String instrumentId = (String)dataSource.getRowData(modelRow).getFieldValue(4);
								if(instrumentId != null){
									Object[] params = new Object[]{application, instrumentId };
									openOrderEntry.setConstructorParameters(params);
									openOrderEntry.actionPerformed(null);
								}
							}
						}
						else if (columnName.equals("info")){
							// The info column shows a reason only for NEX and RJB rows.
							String status =(String)dataSource.getRowData(modelRow).getFieldValue(11);
							if (status.equals(NEX) || status.equals(RJB)){
								String rejCode =(String)dataSource.getRowData(modelRow).getFieldValue(16);
								String rejString = null;
								if(rejCode != null){
									// A code of the form "A|B" is shown as the text found for A, a
									// space, then B; a code without '|' is looked up whole, and a
									// null code leaves the text null.
									int index = rejCode.indexOf("|");
									if (index >=0) {
										String parteUno = rejCode.substring(0, index);
										String parteDue =rejCode.substring(index+1, rejCode.length());
										String decode = application.getResourseNonExecution(parteUno);
										rejString = decode+" "+parteDue;
									} else {
										rejString = application.getResourseNonExecution(rejCode);
									}
								}
								// Title is the reason label, field 5 of the row, " - ", then field
								// 1.
								final String title = application.getResourceString("REF_RESON_LABEL")+" "+dataSource.getRowData(modelRow).getFieldValue(5)+" - "+(Number)dataSource.getRowData(modelRow).getFieldValue(1);
								Vector <JInternalFrame> vect = application.getWindowsManager().getWindowByClass(MessageWindow.class.getName());
								// Closes any open message window whose title starts with the
								// reason label, so only one reason window is shown at a time.
								for (int i=0;i<vect.size();i++){
									MessageWindow window = (MessageWindow)vect.elementAt(i);
									if (window.getTitle().startsWith(application.getResourceString("REF_RESON_LABEL"))){
										application.getWindowsManager().close(window);
									}
								}
								// Opens the message window centred, on the event dispatch thread.
								DetachInternalWindowAction detachAction = new DetachInternalWindowAction("rejectMessage",application, MessageWindow.class, null);
								String rejectM = rejString;
								detachAction.setConstructorParameters(new Object[]{application, rejectM, title,ownerFrame});
								detachAction.setLocaleOnCenter(true);
								detachAction.setAlwaysOnDispachThread(true);
								detachAction.actionPerformed(null);
							}
						}
						else if (columnName.equals("deleteOrder")){
							String status =(String)dataSource.getRowData(modelRow).getFieldValue(11);
							Number allowCanc = (Number) dataSource.getRowData(modelRow).getFieldValue(20);
							// A delete click acts only when the status is WAI or field 20 equals
							// 1; field 0 is sent to the manager and field 1 is used in the
							// confirmation text.
							if((status!=null && status.equals(WAI))||(allowCanc!=null && allowCanc.intValue()==1)){
								Number orderId = (Number)dataSource.getRowData(modelRow).getFieldValue(0);
								Number orderNum=(Number)dataSource.getRowData(modelRow).getFieldValue(1);
								deleteOrder(orderId,orderNum);
							}
						}
					}
				}
			}
		};
		// Hand cursor over clickable columns; the check is by model column name, so it follows
		// columns the user moves.
		tableMouseMotionAdapter = new MouseMotionAdapter(){
			public void mouseMoved(MouseEvent e)
			{				
				Point p = e.getPoint();	
				int col = table.columnAtPoint(p);
				int visibleColumn =  table.convertColumnIndexToModel(col);
				String columnName = "";
				if(visibleColumn > -1)
					columnName = tableFormat.getColumn(visibleColumn).getColumnName();
				if(columnName.equals("deleteOrder")
								||columnName.equals("info")
								||columnName.equals("name")
								||columnName.equals("symbol")){
					setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}
				else {
					setCursor(Cursor.getDefaultCursor());
					
				}
			}	
		};
	}
	/**
	 * A null order number does nothing; otherwise the confirmation dialog appears only when the
	 * user setup asks for it, and a refusal skips the delete.
	 */
	protected void deleteOrder(Number orderId,Number orderNumber){
		if(orderNumber!=null){
			boolean result = true;
			if(application.getUserSetup().getShowCancelMsg()) {
				String text = application.getResourceStringParameter("DELETE_ORDER_WARNING",orderNumber);
				result = application.showCancelOrderDialog(text,application.getResourceString("UPPER_DELETE_ORDER"),null);
			}
			if(result){
				application.getForexOrderEntryManager().deleteOrder(orderId);	
			}
		}
	}
	/**
	 * Frame size for the current table: the sum of column widths plus half the column count plus
	 * one, capped at 800, and at least four rows tall plus 43.
	 */
	public Dimension getDimension() {
		int w=0;
		for (int i=0;i<table.getColumnCount();i++) {
			int w0 = table.getColumnModel().getColumn(i).getWidth();
			w+=w0;
		}
		// Example: 10 columns of 60 pixels give 600 + 5 + 1 = 606; with 2 rows of height 15 the
		// height is 4 * 15 + 43 = 103.
		w+=(table.getColumnModel().getColumnCount()/2)+1;
		if (w>800) w=800;
		int numberOfRows = table.getRowCount()>=4?table.getRowCount():4;
		int height = (numberOfRows*table.getRowHeight())+43;
		return new Dimension(w,height);
	}

	/**
	 * Stops highlighting and unsubscribes, then saves each column's view position and minimum
	 * width into the user's table format.
	 */
	public void onClose() {
		dataChangeHighlighter.stop();
		application.getForexOrderEntryManager().removeOrderListner(ordersListener);
		ClientTableFormat ctf = new ClientTableFormat();
		// The loop only counts the columns of the column model; i is used as the model index into
		// tableFormat and converted to its view position.
		Enumeration <TableColumn>e = table.getColumnModel().getColumns();
		int i = 0;
		while (e.hasMoreElements()) {
			TableColumn tc = e.nextElement();
			ColumnFormat cf = tableFormat.getColumn(i);
			int visibleCol=table.convertColumnIndexToView(i);
			int w = 0;
			// A missing or non-positive minimum width is saved as 0.
			Integer num = cf.getColMinPixelWidth();
			if (num != null && num.intValue() > 0) {
				w = cf.getColMinPixelWidth();
			}
			ctf.setVisibleColumnInfo(cf.getColumnName(), w, visibleCol);
			i++;
		}
		tableFormat.merge(ctf);
		application.configureTableFormat("OrderForex", "OrderForex", tableFormat, ownerFrame);
	}

	public String getTitle() {
		return application.getResourceString("forexOrderLabel");
	}

	public String getParameters() {
		return "";
	}
	
	public String getHelpName() {
		return "";
	}
	
	public void addItem(String instrumentId) {
	}

	/**
	 * Re-applies colours and fonts from the current settings to the existing table without
	 * rebuilding it, and refreshes the font/colour action's parameters. Always returns true.
	 */
	public boolean reloadGraphics() {
		ordersRenderer.setOrderStatusColor(application.getFontsColors().getOrderStatusColor());
		tableGraphics = application.getFontsColors().getTableGraphic("OrderForex");
		tableBGColor = tableGraphics.getCBG();
		tableODDBGColor = tableGraphics.getOddBG();
		tableFGColor = tableGraphics.getCFG();
		tableODDFGColor = tableGraphics.getOddFG();
		headerBGColor = tableGraphics.getHBG();
		headerMiddleBGColor=tableGraphics.getMiddleHBG();
		headerFGColor = tableGraphics.getHFG();
		contentFont = tableGraphics.getCFont();
		headerFont = tableGraphics.getHFont();
		table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender( SwingConstants.CENTER,bgColor,headerMiddleBGColor));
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
		confAction.setConstructorParameters(new Object[]{application, tableGraphics,"OrderForex","OrderForex"});
		// Only a change of content font size resizes the frame; oldFont is then updated so the
		// next call compares against the new size.
		if(oldFont!=tableGraphics.getCFont().getSize()){
			ownerFrame.setSize(getDimension());
			oldFont =tableGraphics.getCFont().getSize();
		}
		return true;
	}

	/**
	 * Replaces the highlighter with a new one using the given flags; the old one is stopped and
	 * detached first. The new one is not started here; refresh and its worker call start.
	 */
	public void setHighlighterEnabled(boolean flag, boolean mono) {
		if (dataChangeHighlighter != null) { dataChangeHighlighter.stop(); dataChangeHighlighter.removeAslistner(); }
		dataChangeHighlighter = new TableDataChangeHighlighter(this,table, tableFormat.getMonitoredColums());
		dataChangeHighlighter.setEnabled(flag);
		dataChangeHighlighter.setMonocromatic(mono);
		dataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()),
										new Color(application.getUserSetup().getBiColor1()),
										new Color(application.getUserSetup().getBiColor2()));
	}
	
	
	/**
	 * Keeps statusFilterSequence and the ALL box in step with the four group boxes. Events fire
	 * again from the setSelected calls made here and in setStatusCheckBox, and each repeat is
	 * handled by the same rules.
	 */
	class CheckBoxControl implements ItemListener {  
		public void itemStateChanged(ItemEvent ie) {
			// On selection the box's flag is set to '1'; once the four group boxes are all
			// selected, ALL is checked too.
			if(ie.getStateChange()==ItemEvent.SELECTED) {
				setStatusCheckBox(((JCheckBox)ie.getItem()).getText());
				// Example: selecting ALL selects the four boxes through setStatusCheckBox; each
				// fires its own SELECTED event setting its flag.
				if (activeOrdersCheck.isSelected() && 
					executedOrdersCheck.isSelected() &&
					rejectedOrdersCheck.isSelected() &&
					notExecutedOrdersCheck.isSelected()){
						allOrdersCheck.setSelected(true);
				}
			}
			// Unchecking a group box also unchecks ALL and clears that box's flag; the ALL
			// DESELECTED event that follows does nothing, because one box is already off.
			if(ie.getStateChange()==ItemEvent.DESELECTED && (!((JCheckBox)ie.getItem()).getText().equals(ALL_STATUS))) {
				allOrdersCheck.setSelected(false);
				int i;
				// The index is found by label text; an index equal to labelsStatus.length would
				// make the substring call below throw.
				for(i=0;(i<labelsStatus.length);i++) { 
					if ((((JCheckBox)ie.getItem()).getText()).equals(labelsStatus[i])) {
						break;
					}
				}
				statusFilterSequence= statusFilterSequence.substring(0,i)+"0"+statusFilterSequence.substring(i+1);
			}
			// Unchecking ALL directly while all four are on clears the four boxes and flags,
			// keeping the LIVE_EXEC flag. Each cleared box fires DESELECTED and zeroes its own
			// flag too.
			if(ie.getStateChange()==ItemEvent.DESELECTED && ((JCheckBox)ie.getItem()).getText().equals(ALL_STATUS)) {
				if (activeOrdersCheck.isSelected() && 
						executedOrdersCheck.isSelected() &&
						rejectedOrdersCheck.isSelected() &&
						notExecutedOrdersCheck.isSelected()){
					activeOrdersCheck.setSelected(false);
					executedOrdersCheck.setSelected(false);
					rejectedOrdersCheck.setSelected(false);
					notExecutedOrdersCheck.setSelected(false);
					statusFilterSequence="0000"+statusFilterSequence.charAt(LIVE_EXEC_STATUS_POSITION);
				}
			}
		}	
	} 

	/**
	 * Bridges the order manager and the table: getData runs searches, update merges pushed
	 * changes, insertRow adds new orders after the account and status filters. orderData holds the
	 * unsorted rows matched by key.
	 */
	public class OrdersListener implements UpdateListener {
		/**
		 * Rows as returned by the last search or built from inserts; update and insertRow look up
		 * and change rows here, apart from the table source.
		 */
		public UpdatableTableData orderData;
		public DataFormat dataFormat;

		public OrdersListener() {
			dataFormat = application.getDataFormat("OrderForex");
		}

		/**
		 * Searches with the filter and returns a new 23-field table ordered by
		 * forexOrdersComparer, keeping the unsorted result in orderData. A null search result sets
		 * orderData to null and returns null.
		 */
		public TableDataI getData(ForexOrdersFilterData ofd) throws IWException {
			UpdatableTableData data = (UpdatableTableData) application.getForexOrderEntryManager().searchForexOrder(
					ofd);
			TableDataI sortedDataTable = null;
			if (data != null) {
				int[] indeces = new int[data.getRowCount()];
				Object[] array = (Object[]) data.getData();
				QuickSort orderSort = new QuickSort();
				// QuickSort fills indeces with row positions; the rows are then copied into
				// sortedData in that order.
				orderSort.sort(array, 0, array.length - 1, array.length,
						forexOrdersComparer, indeces);
				ArrayData sortedData[] = new ArrayData[array.length];
				for (int i = 0; i < indeces.length; i++) {
					sortedData[i] = (ArrayData) data.getRowData(indeces[i]);
				}
				sortedDataTable = new UpdatableTableData(23, sortedData);
				orderData = data;
			} else {
				orderData = null;
			}
			// When the search returns null both values are null, so the caller receives null.
			return sortedDataTable != null ? sortedDataTable : orderData;
		}

		/**
		 * Sets the listener rows and the table source to the same object.
		 */
		public void setData(TableDataI newData) {
			orderData = (UpdatableTableData) newData;
			tableDataSource.setData(newData);
		}

		/**
		 * Applies one pushed row, matched on field keyIndex, to orderData and the table. Returns
		 * the orderData row, or -1 when orderData, the update or its key is null or no row
		 * matches.
		 */
		public int update(DataI rawData, int keyIndex) {
			// Works on a copy, so the status override below never changes the caller's object.
			DataI dataUpdate = rawData != null ? (DataI) rawData.clone2() : null;
			int row = -1;
			if (orderData != null && dataUpdate != null) {
				Object key = dataUpdate.getFieldValue(keyIndex);
				if (key != null) {
					row = orderData.getRowNum(dataFormat, key, keyIndex);
					if (row != -1) {
						String st = (String)orderData.getRowData(row).getFieldValue(11);
						// Once the stored row has status TEX, PEX, NEX or RJM, that status is
						// written back into the update, so later updates leave it unchanged.
						if(st!=null && (st.equals(TEX)||st.equals(PEX)||st.equals(NEX)||st.equals(RJM))){
							dataUpdate.setFieldValue(11, st);
						}
						orderData.updateRowData(dataFormat, key, dataUpdate, keyIndex);
					}
				}
			}
			if (row >= 0) {
				boolean erese = false;
				String status = (String) orderData.getRowData(row).getFieldValue(11);
				Number num = (Number)dataUpdate.getFieldValue(0);
				if(status!=null){
					int i = tableDataSource.update(dataUpdate, keyIndex);
					// When the table source has no such row (i < 0) and the row now has NEX, TEX,
					// PEX, RJB or RJM, the row is inserted into the view.
					if (row >= 0 && i < 0
							&& (status.equals(NEX)||status.equals(TEX)
									||status.equals(PEX)||status.equals(RJB)||status.equals(RJM))
							) {
						tableDataSource.insertRow(orderData.getRowData(row));
					}
					// Rows in a status group whose flag is off are marked for removal: TEX/PEX
					// with the EXEC flag '0', RJB/RJM with REJECTED not '1', NEX with NO_EXEC not
					// '1'.
					if((status.equals(TEX)||status.equals(PEX))&&statusFilterSequence.charAt(EXEC_STATUS_POSITION)=='0')erese =true;
					if((status.equals(RJB)||status.equals(RJM))&&statusFilterSequence.charAt(REJECTED_STATUS_POSITION)!='1') erese =true;
					if(status.equals(NEX)&&statusFilterSequence.charAt(NO_EXEC_STATUS_POSITION)!='1') erese =true;
				} else {
					// A null status after the update reloads the whole view from a copy of
					// orderData.
					tableDataSource.setData((TableDataI)orderData.clone2());
				}
				// Removal runs on a separate thread after a delay, so the row stays visible
				// briefly with its new status.
				if (erese){
					OrderEreser oe=new OrderEreser(num);
					Thread t = new Thread(oe);
					t.start();
				}
			}
			return row;
		}

		/**
		 * Adds a pushed new order: it is kept only if its field 17 matches the selected account or
		 * ALL is selected, is always added to orderData, and reaches the view only when its status
		 * passes the flags.
		 */
		public void insertRow(DataI rawRowData) {
			DataI rowData = (DataI) rawRowData.clone2();
			int index = accountCombo.getSelectedIndex();
			// Index 0 is ALL; any other index n reads accountsIds[n - 1], matching the layout
			// built in createFilterComponents.
			String selectAccount = index == 0 ? ALL_STATUS : accountsIds[index - 1];
			String account = (String) rowData.getFieldValue(17);
			if (selectAccount.equals(ALL_STATUS) || selectAccount.equals(account)) {
				int row = 0;
				// With no data yet, orderData starts as a table sized by the format's field count
				// holding just this row.
				if (orderData == null) {
					orderData = new UpdatableTableData(dataFormat.getNid()
							.intValue(), 
							new ArrayData[] {(ArrayData)
											 (ArrayData) rowData.clone2() });
				} else {
					row = orderData.insertRowData(dataFormat, true, 
							(ArrayData) rowData.clone2());
				}
				String status = (String) rowData.getFieldValue(11);
				boolean isInserted=false;
				// A null status, or the first four flags all '1', shows the row whatever its
				// status.
				if((status==null) || statusFilterSequence.substring(0,4).equals("1111")){
					tableDataSource.insertRow(rowData);
					isInserted=true;
				}
				// Each later test runs only if the row is not yet inserted, so a status covered by
				// two groups is added once. LIVE covers WAI, REQ, PEN, ACS, ACM and PND.
				if (!isInserted &statusFilterSequence.charAt(LIVE_STATUS_POSITION)=='1'&&(status.equals(WAI)||status.equals(REQ)||status.equals(PEN)||status.equals(ACS)||status.equals(ACM)||status.equals(PND))){
					tableDataSource.insertRow(rowData);
					isInserted=true;
				}
				if (!isInserted &statusFilterSequence.charAt(EXEC_STATUS_POSITION)=='1'&&(status.equals(TEX)||status.equals(PEX))) {
					tableDataSource.insertRow(rowData);
					isInserted=true;
				}
				if (!isInserted &statusFilterSequence.charAt(REJECTED_STATUS_POSITION)=='1'&&status.equals(RJB)) {
					tableDataSource.insertRow(rowData);
					isInserted=true;
				}
				if (!isInserted &statusFilterSequence.charAt(NO_EXEC_STATUS_POSITION)=='1'&&(status.equals(RJM)||status.equals(NEX))) {
					tableDataSource.insertRow(rowData);
					isInserted=true;
				}
				// LIVE_EXEC covers the LIVE statuses plus TEX and PEX; with the initial "11110"
				// this test is never reached for those statuses.
				if (!isInserted &statusFilterSequence.charAt(LIVE_EXEC_STATUS_POSITION)=='1'&&(status.equals(WAI)||status.equals(REQ)||status.equals(ACS)||status.equals(ACM)||status.equals(PND)||status.equals(TEX)||status.equals(PEX)||status.equals(PEN))) {
					tableDataSource.insertRow(rowData);
					isInserted=true;
				}
			}
		}

		/**
		 * Applies each row with key field 0 and returns true only when every call returned a row
		 * number greater than zero.
		 */
		public boolean update(TableDataI data) {
			boolean result = true;
			for (int i = 0; i < data.getRowCount(); i++) {
				int row = update(data.getRowData(i), 0);
				result = result && row > 0;
			}
			return result;
		}

		public boolean isValidListener() {
			return true;
		}
	}
	/**
	 * Removes one row from the table source by number after a pause; started by update for rows
	 * whose group is filtered out.
	 */
	public class OrderEreser implements Runnable {
		Number orderNumber = null;
		public OrderEreser(Number number){
			orderNumber = number;
		}
		public void run(){
			try {
				// Waits 2000 ms before removing, and prints any exception, including an interrupt.
				Thread.sleep(2000);
				tableDataSource.removeRow(orderNumber);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Order table that picks a renderer by column class: numeric classes are right-aligned, String
	 * uses the status-coloured renderer, any other class is centred.
	 */
	public class OrdersTable extends ForexDragSourceTable {
		public OrdersTable(TableDataSource tds, TableFormat tf,
				ActionTemplate[] actions) {
			super(tds, tf, true, CustomTableCellRenderer.ALLOW_SELECTION,true);
		}
		/**
		 * The view column is mapped to the model before reading its format; a column with no
		 * format uses the parent's renderer.
		 */
		public TableCellRenderer getCellRenderer(int row, int column) {
			int col = convertColumnIndexToModel(column);
			ColumnFormat cf = tableFormat.getColumn(col);
			if (cf != null) {
				Class cl = cf.getColumnClass();
				if (cl == Integer.class || cl == Double.class || cl == Long.class || cl == Number.class) {
					return rightRender;
				} else if (cl == String.class) {
					return ordersRenderer;
				} else {
					return centerRender;
				}
			}
			return super.getCellRenderer(row, column);
		}
	};

	/**
	 * Context menu refresh, running the asynchronous search.
	 */
	public class RefreshAction extends ActionTemplate {
		public RefreshAction(String name) {
			super(name,null);
		}

		public void actionPerformed(ActionEvent e) {
			refreshActionPerformed();
		}
	}
	
	/**
	 * Opens the filter window for this frame, or re-centres and shows the one already registered.
	 */
	public class ShowFilterAction extends AbstractAction {

		public ShowFilterAction(String name) {
			super(name);
		}
		public void setName(String newName) {
			this.putValue(NAME, newName);
		}
		
		public void actionPerformed(ActionEvent e) {
			SplashWindow splashWindow = application.getWindowsManager().getSplashWindow(ownerFrame);
			if(splashWindow == null)
			{
				// A new window is 350 by 220, centred on the owner frame.
				Dimension dim = new Dimension(350,220);
				splashWindow = new OrdersFilterWindow(dim);
				splashWindow.addToDesktopPane(); 
				Point p = ownerFrame.getLocation();
				Dimension dim1 = ownerFrame.getSize();
				Dimension dim2 = splashWindow.getSize();
				// Example: frame at (100, 100) sized 600 by 400 and window 350 by 220 give x = 100
				// + 300 - 175 = 225 and y = 100 + 200 - 110 = 190.
				int x = p.x + dim1.width/2 - dim2.width/2;
				int y = p.y + dim1.height/2 - dim2.height/2;
					
				Rectangle rect = application.getVisibleRect();
				Rectangle splashRect = new Rectangle(x, y, dim.width, dim.height);
				// A window reaching outside the visible desktop area is clipped to it, and only
				// the clipped corner is used as its location.
				if(!rect.contains(splashRect))
					splashRect = rect.intersection(splashRect);
					
				Point p1 = new Point(splashRect.x, splashRect.y);
				splashWindow.setLocation(p1);
				application.getWindowsManager().addSplashWindow(ownerFrame, splashWindow);
				splashWindow.show();
			}
			else
			{
				// An existing window is re-centred on the frame without the visible-area check.
				Point p = ownerFrame.getLocation();
				Dimension dim1 = ownerFrame.getSize();
				Dimension dim2 = splashWindow.getSize();
				Point p1 = new Point(p.x + dim1.width/2 - dim2.width/2, p.y + dim1.height/2 - dim2.height/2);
				splashWindow.setLocation(p1);
				splashWindow.show();
			}
		}
	}
	/**
	 * Filter window laid out around the panel's shared filter components; closing it keeps their
	 * values for the next opening.
	 */
	public class OrdersFilterWindow extends SplashWindow {
		protected Dimension preferedDimension;

		public OrdersFilterWindow(Dimension preferedDim) {
			super(ForexOrdersPanel.this.application, ForexOrdersPanel.this.application.getResourceString("ORDER_FILTER_LABEL"),true);
			preferedDimension = preferedDim;
			setSize(preferedDimension);
			create();
			setFrameIcon(application.getImage("forex_smallicon")); 
		}
	   
		/**
		 * Grid rows: 0 symbol and order number, 2 the dates, 4 the account, 6 the status boxes,
		 * with fixed-height spacer labels on rows 1, 3 and 5; OK and cancel sit below.
		 */
		protected void create(){
			// Spacer labels take the window width less 26 pixels, so the grid spans the window.
			int width = preferedDimension.width-26;
			firstPanel = GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
			firstPanel.setBackground(confBgColor); 
			firstPanel.setBorder(BorderFactory.createCompoundBorder( 
					 new LineBorder(application.getConfLine1Color(),1),	 
					 new LineBorder(application.getConfLine2Color(),1)));

			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			firstPanel.setLayout(gbl);
			
			//First row: symbol and order number
			lblOrderNum.setBackground(Color.PINK);
			gbc.insets = new Insets(3, 2, 0, 2);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0;
			gbc.anchor = GridBagConstraints.WEST;
			GraphicUtil.gblAdd(firstPanel, lblSymbol, gbc, 0, 0, 1, 1);		
			GraphicUtil.gblAdd(firstPanel, symbolField, gbc, 1, 0, 1, 1);
			GraphicUtil.gblAdd(firstPanel, lblOrderNum, gbc, 2, 0, 1, 1);
			GraphicUtil.gblAdd(firstPanel, orderNumField, gbc, 3, 0, 1, 1);
			
			JLabel l1 = new JLabel("");
			l1.setPreferredSize(new Dimension(width,6));
			l1.setMinimumSize(new Dimension(width,6));
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.weightx = 0;
			gbc.insets = new Insets(3,0,3,0);
			GraphicUtil.gblAdd(firstPanel, l1,gbc,0,1,4,1);

			//Second row: date range
			gbc.anchor = GridBagConstraints.WEST;
			gbc.weightx = 0;
			gbc.insets = new Insets(3, 2, 0, 2);
			GraphicUtil.gblAdd(firstPanel, lblFrom, gbc, 0, 2, 1, 1);		
			GraphicUtil.gblAdd(firstPanel, fromDateField, gbc, 1, 2, 1, 1);
			
			toPanel = GraphicUtil.createPanelWithInsets();
			toPanel.setBackground(confBgColor);
			GridBagLayout gbl2 = new GridBagLayout();
			GridBagConstraints gbc2 = new GridBagConstraints();
			toPanel.setLayout(gbl2);
			
			gbc2.insets = new Insets(0,0,0,10);
			gbc2.fill = GridBagConstraints.NONE;
			gbc2.weightx = 0;
			gbc2.anchor = GridBagConstraints.WEST;
			GraphicUtil.gblAdd(toPanel, lblTo, gbc2, 0, 0, 1, 1);
			GraphicUtil.gblAdd(toPanel, toDateField, gbc2, 1, 0, 2, 1);
			gbc.weightx = 1;
			GraphicUtil.gblAdd(firstPanel, toPanel,gbc,2,2,2,1);

			JLabel l3 = new JLabel("");
			l3.setPreferredSize(new Dimension(width,6));
			l3.setMinimumSize(new Dimension(width,6));
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.weightx = 1;
			gbc.insets = new Insets(3,0,3,0);
			GraphicUtil.gblAdd(firstPanel, l3,gbc,0,3,4,1);
			
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.weightx =0;
			gbc.insets = new Insets(3, 2, 0, 2);
			GraphicUtil.gblAdd(firstPanel, lblAccount, gbc, 1, 4, 1, 1);
			gbc.anchor = GridBagConstraints.WEST;
			GraphicUtil.gblAdd(firstPanel, accountCombo, gbc, 2, 4, 2, 1);
			
			JLabel l2 = new JLabel("");
			l2.setPreferredSize(new Dimension(width,6));
			l2.setMinimumSize(new Dimension(width,6));
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.weightx = 1;
			gbc.insets = new Insets(3,0,3,0);
			GraphicUtil.gblAdd(firstPanel, l2,gbc,0,5,4,1);

			secondPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
			secondPanel.setBackground(confBgColor);
			GridBagLayout gbl3 = new GridBagLayout();
			GridBagConstraints gbc3 = new GridBagConstraints();
			secondPanel.setLayout(gbl3);
			gbc3.anchor = GridBagConstraints.WEST;
			gbc3.insets = new Insets(3, 2, 0, 2);
			gbc3.weightx = 0;
			// Four group boxes on the first line and ALL under them, inside their own panel.
			GraphicUtil.gblAdd(secondPanel, activeOrdersCheck, gbc3, 0, 0, 1, 1);
			GraphicUtil.gblAdd(secondPanel, executedOrdersCheck, gbc3, 1, 0, 1, 1);
			GraphicUtil.gblAdd(secondPanel, rejectedOrdersCheck, gbc3, 2, 0, 1, 1);
			GraphicUtil.gblAdd(secondPanel, notExecutedOrdersCheck, gbc3, 3, 0, 1, 1);
			GraphicUtil.gblAdd(secondPanel, allOrdersCheck, gbc3, 0, 1, 1, 1);
			
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(0, 0, 0, 2);
			gbc.weightx = 0;
			GraphicUtil.gblAdd(firstPanel, secondPanel, gbc3, 0, 6, 4, 2);
			
			// Cancel only closes the window; the filter values stay in the panel's fields.
			closeButton = GraphicUtil.createGradientTextButton(font,application.getResourceString("CANCEL_BTN_LABEL"), confBgColor);
			closeButton.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
			closeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					application.getWindowsManager().removeAndCloseSplashWindow(ownerFrame);
				}
			});
			
			buttonPanel1 = GraphicUtil.createPanelWithInsets(new Insets(6, 3, 6, 3));
			buttonPanel1.setBackground(confBgColor);
			gbl = new GridBagLayout();
			gbc = new GridBagConstraints();
			buttonPanel1.setLayout(gbl);
			gbc.insets = new Insets(0,3, 0, 3);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0;
			gbc.anchor = GridBagConstraints.CENTER;

			gbc.weightx = 0;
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
	 * Extra print line naming the selected account; with ALL selected it returns null.
	 */
	public class StringPrinter implements StringPrinterI {
		public StringPrinter() {
			super();
		}

		public String getValue() {
			if (accountCombo.getSelectedIndex()!=0) {
				return application.getResourceString("AVAILABILITY_LABEL")+" "+accountCombo.getSelectedItem();
			} else {
				return null;
			}
		}
	}
	/**
	 * Gives the print action the current table, which createTable may have replaced; there is no
	 * frozen table.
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
	 * Orders rows by status rank in statusArray, then by field 2 largest first. Rows with a null
	 * status sort first, and within one rank a null field 2 sorts first.
	 */
	protected static Sortable forexOrdersComparer = new Sortable() {
		public long compare(Object order1, Object order2) {
			ArrayData data1 = (ArrayData) order1;
			ArrayData data2 = (ArrayData) order2;
			String status1 = (String) data1.getFieldValue(11);
			String status2 = (String) data2.getFieldValue(11);
			// Example: REQ (rank 0) sorts before RJB (rank 10); two RJB rows with field 2 values
			// 100 and 200 give 200 - 100 = 100, so 200 comes first.
			if (status1 == null) {
				if (status2 == null)
					return 0;
				else
					return -1;
			} else {
				if (status2 == null)
					return 1;
			}
			int i, j;
			// An unknown status leaves the index at statusArray.length, ranking it after all
			// listed statuses.
			for (i = 0; i < statusArray.length; i++) {
				if (status1.equals(statusArray[i]))
					break;
			}
			for (j = 0; j < statusArray.length; j++) {
				if (status2.equals(statusArray[j]))
					break;
			}
			if (i < j)
				return -1;
			else if (i > j)
				return 1;
			Number date1 = (Number) data1.getFieldValue(2);
			Number date2 = (Number) data2.getFieldValue(2);
			if (date1 == null) {
				if (date2 == null)
					return 0;
				else
					return -1;
			} else {
				if (date2 == null)
					return 1;
			}
			// Subtracting longs can overflow for values far apart, flipping the sign of the
			// result.
			return date2.longValue() - date1.longValue();
		}
	};
	
	/**
	 * Re-reads the background colours after a layout change and re-applies them to the panel,
	 * header renderer and viewport, then validates.
	 */
	public void reloadLayout() {
		super.reloadLayout();
		bgColor = application.getBackgroundColor();
		bg1 = application.getBackground1Color();
		setBackground(bgColor);
		table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(tableFormat, SwingConstants.CENTER,bgColor,headerMiddleBGColor));						
		tableScrollPane.getViewport().setBackground(bgColor);
		invalidate();
		validate();
	}
	
}
