package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.CopyTextAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.action.PrintAction;
import it.milevo.app.redux.application.bean.OrdersFilterData;
import it.milevo.app.redux.application.bean.OrdersTemplates;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.config.ColumnsChooserWindow;
import it.milevo.app.redux.application.config.FontsColorsOrderChooserWindow;
import it.milevo.app.redux.application.config.ReportWindow;
import it.milevo.app.redux.application.dialog.ChangeNoteDialog;
import it.milevo.app.redux.application.dialog.OrdersTemplateDialog;
import it.milevo.app.redux.application.manager.StockAnagManager;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ListTooltip;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.misc.ClientLuceneSearcher;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.DragSourceTable;
import it.milevo.app.redux.table.FreezeTable;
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
import it.milevo.app.redux.util.LastRequestConsumer;
import it.milevo.app.redux.util.LuceneSearchWorker;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.QuickSort;
import it.milevo.app.redux.util.Refreshable;
import it.milevo.app.redux.util.Sortable;
import it.milevo.app.redux.util.SplashWindow;
import it.milevo.app.redux.util.StringPrinterI;
import it.milevo.app.redux.util.SwingWorker;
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
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class OrdersWindow extends InternalWindow implements Refreshable{
	
	/**
	 * Localized status labels read from resources; they are the texts of the status check boxes,
	 * and CheckBoxControl and setStatusCheckBox identify a box only by comparing its text with
	 * these strings, so the five labels and ALL_STATUS must all differ.
	 */
	protected String EXEC_STATUS;
	protected String REJECTED_STATUS;
	protected String NO_EXEC_STATUS;
	protected String LIVE_STATUS;
	protected String LIVE_EXEC_STATUS;
	protected String ALL_STATUS;
	/**
	 * The same five labels indexed by the *_POSITION constants, so the index at which a label is
	 * found is the digit to clear in statusFilterSequence.
	 */
	protected String[] labelsStatus;
	
	/**
	 * Multiplied by 30 in createMainPanel to give the window's initial location; a count of 2
	 * places it at 60,60.
	 */
	static int openFrameCount = 0;
    static final int xOffset = 30, yOffset = 30;
	
	protected Table table;
	protected TableFormat tableFormat;
	protected TableDataSource tableDataSource;
	protected OrdersListener ordersListener;
	protected OrderTableCellRenderer ordersRenderer;
	
	// filters
	protected RoundComboBox placeCombo;
	protected RoundComboBox instrumentTypeCombo;
	protected RoundTextField symbolField;
	protected ListTooltip listTooltip;
	protected LastRequestConsumer consumer;
	protected ClientLuceneSearcher searcher;
	protected RoundNumberField orderNumField;
	protected RoundComboBox accountCombo;
	protected RoundComboBox signCombo;
	protected JLabel lblSymbol;
	protected JLabel lblPlace;
	protected JLabel lblInstrumentType;
	protected JLabel lblOrderNum;
	protected JLabel lblStatus;
	protected JLabel lblAccount;
	protected JLabel lblSign;
	protected JButton btnTemplates;
	protected JPopupMenu templatesPopup;
	protected OrdersTemplates ordersTemplates;
	protected String[] signs;
	
	protected JCheckBox allOrdersCheck;
	protected JCheckBox executedOrdersCheck;
	protected JCheckBox rejectedOrdersCheck;
	protected JCheckBox notExecutedOrdersCheck;
	protected JCheckBox activeOrdersCheck;
	protected JCheckBox activeAndExecuteOrdersCheck;
	protected JCheckBox[] arrayStatusCheck;
	
	/**
	 * Five characters, each '0' or '1', one per *_POSITION; refresh sends it as the status filter,
	 * insertRow and update test single characters of it, and only the first four digits are tied
	 * to the ALL box while the fifth stays independent.
	 */
	protected String statusFilterSequence;
	/**
	 * Indexes into statusFilterSequence, labelsStatus and arrayStatusCheck; all three must keep
	 * this same order.
	 */
	static int EXEC_STATUS_POSITION = 0;
	static int REJECTED_STATUS_POSITION = 1;
	static int NO_EXEC_STATUS_POSITION = 2;
	static int LIVE_STATUS_POSITION = 3;
	static int LIVE_EXEC_STATUS_POSITION = 4;
	// una cifra per posizione: '1' se il relativo stato e' selezionato (es. "11110")
	
	protected String[] accountsDesc;
	protected String[] accountsIds;
	// filters
	
	protected JButton searchButton;
	protected JButton closeButton;
	protected JPanel mainPanel;
	protected JScrollPane tableScrollPane;
	protected JPanel buttonPanel1;
	protected JPanel firstPanel;
	protected JPanel firstPanelCheck;
	protected JPanel finalPanel;

	protected JPopupMenu popup;
	protected PopupListener popupListener;

	protected ActionTemplate deleteOrder;
	protected ActionTemplate deleteAllOrders;
	protected ActionTemplate changeNote;
	protected ActionTemplate modifyOrder;
	protected ActionTemplate closeAction;
	protected AbstractAction showFilterAction;
	protected ActionTemplate freezeAction;
	protected ActionTemplate refreshAction;
	protected ActionTemplate strategyAction;
	
	protected MouseAdapter tableMouseAdapter;
	protected MouseMotionAdapter tableMouseMotionAdapter;
	protected MouseAdapter tableHeaderMouseAdapter;
	
	protected TableDataChangeHighlighter dataChangeHighlighter;
	
	protected DetachSingleInternalWindowAction confAction;
	protected DetachSingleInternalWindowAction columnAction;
	protected DetachSingleInternalWindowAction openReportAction;
	// Freeze column	
	protected JScrollPane freezeScrollPane;
	protected FreezeTable freezeTable;
	protected FreezeDataSource freezeDataModel;
	/**
	 * Read from the table format in the constructor and flipped by actionFreezeColumn; decides
	 * whether createMainPanel and reloadTableFormat add the one-column freeze pane on the left.
	 */
	protected boolean freezeColumn = false;
	/**
	 * Clears the freeze table's selection when the main table's selection changes; it stays null
	 * until createFreezePane runs, and Swing's listener lists ignore a null listener on add and
	 * remove, so createTable can pass it on every build.
	 */
	protected ListSelectionListener selectionLister;
	// Freeze column
	
	protected TableGraphics tableGraphics;
	/**
	 * Status-to-color table from the user's font and color settings; it is handed to the order
	 * cell renderer, and reloadGraphics replaces it there.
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
	protected Font headerFont;
	protected Color bgColor;
	protected Color bg1;
	protected Color confBgColor;
	protected Color fgColor;
	protected Color confFgColor;
	protected Font fontWindow;

	protected String freezeColStr;
	protected String undoFreezeStr;
	
	protected String SETTING_COMAND;
	
	/**
	 * Content font size at the last graphics load; reloadGraphics updates it.
	 */
	protected int oldFontSize;
	
	/**
	 * True for the IST, MST and SLV client sub-views; only then does the popup get the change-note
	 * entry, so changeNote stays null in other views.
	 */
	protected boolean isIstitutional = false;
	
	/**
	 * Status codes as they appear in field 15 of each order row; the status filters, the comparer
	 * and the listener all compare against these.
	 */
	public static final String WAI = "WAI";
	public static final String REQ = "REQ";
	public static final String ACS = "ACS";
	public static final String RJB = "RJB"; // ORDINE REJECTED
	public static final String ACM = "ACM";
	public static final String PEN = "PEN";
	public static final String RJM = "RJM"; // ORDINE REJECTED
	public static final String TEX = "TEX"; // ORDINE TOTALMENTE ESEGUITO
	public static final String PEX = "PEX"; // ORDINE PARZIALMENTE ESEGUITO
	public static final String NEX = "NEX"; // NON ESEGUITO
	public static final String PND = "PND"; // PENDING STATUS
	
	/**
	 * Rank order used by ordersComparer: an order's position in this array decides its group, so
	 * REQ comes before ACS and RJB comes last.
	 */
	protected static final String[] statusArray = {REQ,  ACS, ACM, PEN, WAI, PND, PEX, TEX, NEX, RJM, RJB};
	
	protected DetachInternalWindowAction detachOrderEntry;
	/**
	 * Format key chosen from the client sub-view; onClose also stores column positions under this
	 * key.
	 */
	protected String tableFormatName;
	
	/**
	 * Public constructor matching getConstructorParamClasses; it passes cache false, so data is
	 * loaded right away.
	 */
	public OrdersWindow(Application application, String[] params) {
		this(application, params, false);
	}
	
	/**
	 * Builds colors, labels, actions, filter widgets, table and popups in a fixed order; with
	 * cache true no refresh is scheduled and the table keeps the empty placeholder row from
	 * createTable.
	 */
	protected OrdersWindow(Application appl, String[] params, boolean cache){
		super(appl, "Order", "", "Ordini", true, true, true, true);
		bgColor = application.getBackgroundColor();
		bg1 = application.getBackground1Color();
		confBgColor = application.getConfBackgroundColor();
		fgColor = application.getForegroundColor();
		confFgColor = application.getConfForegroundColor();
		fontWindow = application.getDefaultFont();

		ordersTemplates = application.getOrdersTemplates();
		// Index 0 is blank; refresh sends C for index 1 and V for index 2, and templates store the
		// index as text.
		signs = new String[] {"", application.getResourceString("BUY_LABEL"),  application.getResourceString("SELL_LABEL")};
		
		String symb = null;
		int placeIndex=0, 
			instrumentIndex=0;
		String orderNum = null;
		String filerStatus = null;
		String selectedAccount = null;
		
		// Positional params: 0 symbol, 1 place combo index, 2 order number, 4 instrument combo
		// index, 5 status digits, 6 account label; index 3 is not read. A non-null array needs at
		// least three entries, and params[1] and params[4] must parse as integers when present.
		if(params!=null){
			if(params!=null && params[0]!=null) symb = (params[0].equals("")) ? null : params[0];
			if(params!=null && params[1]!=null) placeIndex = (new Integer(params[1])).intValue();
			if(params!=null && params[2]!=null) orderNum = (params[2]);
			if(params!=null && params.length>=5 && params[4] !=null) instrumentIndex = (new Integer(params[4])).intValue();
			if(params!=null && params.length>=6 && params[5] !=null) filerStatus = (params[5].equals("")) ? null : params[5];
			if(params!=null && params.length>=7 && params[6] !=null) selectedAccount = (params[6].equals("")) ? null : params[6]; 
		}
		
		// MST and SLV choose their own table formats; any other sub-view, including null, falls
		// back to Order.
		String clientSubView = application.getClientSubView();
		String f = null;
		
		if(clientSubView != null && clientSubView.equals("MST")){
			f = "OrderMaster";
		
		} else if(clientSubView != null && clientSubView.equals("SLV")){
			f = "OrderSlave";
		}
		
		tableFormatName = (f != null) ? f : "Order";
		tableFormat = application.getTableFormat(tableFormatName);

		// Read before createMainPanel, which decides from this flag whether to build the freeze
		// pane.
		freezeColumn = tableFormat.getFreezeColumn();
		
		isIstitutional = (clientSubView != null && (clientSubView.equals("IST") || clientSubView.equals("MST") || clientSubView.equals("SLV")));

		EXEC_STATUS = application.getResourceString("EXEC_STATUS_LABEL");
		REJECTED_STATUS = application.getResourceString("REJECTED_STATUS_LABEL");
		NO_EXEC_STATUS = application.getResourceString("NO_EXEC_STATUS_LABEL");
		LIVE_STATUS = application.getResourceString("LIVE_STATUS_LABEL");
		LIVE_EXEC_STATUS = application.getResourceString("LIVE_EXEC_STATUS_LABEL");
		ALL_STATUS = application.getResourceString("ALL_STATUS_LABEL");
		labelsStatus  = new String[5];
		labelsStatus[EXEC_STATUS_POSITION] = EXEC_STATUS;
		labelsStatus[REJECTED_STATUS_POSITION] = REJECTED_STATUS;
		labelsStatus[NO_EXEC_STATUS_POSITION] = NO_EXEC_STATUS;
		labelsStatus[LIVE_STATUS_POSITION] = LIVE_STATUS;
		labelsStatus[LIVE_EXEC_STATUS_POSITION] = LIVE_EXEC_STATUS;
		// A status parameter counts only if its first character is a digit; otherwise, or when it
		// is absent, the default selects every group except live-plus-executed.
		if (filerStatus != null && Character.isDigit(filerStatus.charAt(0)))
			statusFilterSequence = filerStatus;
		else
			statusFilterSequence = "11110";

		freezeColStr = application.getResourceString("FREEZE_COLUMN_LABEL");
		undoFreezeStr = application.getResourceString("UNFREEZE_COLUMN_LABEL");

		SETTING_COMAND = application.getResourceString("SETTINGS_LABEL");
		
		// Created before createMainPanel because createTable hands deleteAllOrders, together with
		// modifyOrder, to the new OrdersTable.
		deleteAllOrders = new ActionDeleteAllOrders(application.getResourceString("DELETE_ALL_LABEL"));
		refreshAction = new RefreshAction(application.getResourceString("REFRESH_LABEL"));
		strategyAction = new ActionStrategyFinder(application.getResourceString("CC_strategyInfo"));
		
		// Must run after statusFilterSequence is set, because createFilterComponents builds the
		// check boxes from its digits.
		createMainPanel();
		
		// Initial filter values can only be applied now that createMainPanel has created the
		// widgets.
		if(symb!=null) symbolField.setText(symb);
		placeCombo.setSelectedIndex(placeIndex);
		if(orderNum!=null) orderNumField.setText(orderNum);		
		if(instrumentIndex>0) instrumentTypeCombo.setSelectedIndex(instrumentIndex);
		// Ticks the first four boxes to match the digits, or all four for a non-digit value; the
		// fifth box already shows the fifth digit from createFilterComponents.
		if(filerStatus != null) setStatusCheckBoxFromParams(filerStatus);
		if(selectedAccount != null) accountCombo.setSelectedItem(selectedAccount);

		// refresh only queues the real load on the event thread, so the popup menus built below
		// exist before any data arrives.
		if (!cache)
			refresh();
		
		// Fills the popup object created in createMainPanel and creates deleteOrder and
		// detachOrderEntry, which the popup's show override reads, so this has to follow
		// createMainPanel.
		createPopupMenu();
		createTemplatePopupMenu();
		
		// A mouse release outside the table's bounds clears its selection, so the row actions are
		// disabled the next time the popup opens.
		addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				Point p = e.getPoint();
				if(!table.contains(p)) {
					table.clearSelection();
				}
			}		
		});
		    	
		setTitle(application.getResourceString("ordiniLabel"));

		addComponentListener(new ResizingListener());
	}
	
    /**
     * Called by CheckBoxControl with the text of a box that has just been ticked: it ticks the
     * matching box and sets its digit to 1, e.g. 00010 with the executed label gives 10010. The
     * ALL label ticks the first four boxes and writes 1111 before the unchanged fifth digit; an
     * unknown label changes nothing.
     */
    public void setStatusCheckBox(String selected) {    	
        if (selected.equals(ALL_STATUS)) {	        
	    	arrayStatusCheck[EXEC_STATUS_POSITION].setSelected(true);
	    	arrayStatusCheck[REJECTED_STATUS_POSITION].setSelected(true);
	    	arrayStatusCheck[NO_EXEC_STATUS_POSITION].setSelected(true);
	    	arrayStatusCheck[LIVE_STATUS_POSITION].setSelected(true);
	    	statusFilterSequence = "1111" + statusFilterSequence.charAt(4);
	    } else if (selected.equals(EXEC_STATUS)) {
		    executedOrdersCheck.setSelected(true);		  
		    statusFilterSequence = statusFilterSequence.substring(0, EXEC_STATUS_POSITION) + "1" + statusFilterSequence.substring(EXEC_STATUS_POSITION+1);
	    } else if (selected.equals(REJECTED_STATUS)) {
		    rejectedOrdersCheck.setSelected(true);
		    statusFilterSequence = statusFilterSequence.substring(0, REJECTED_STATUS_POSITION) + "1" + statusFilterSequence.substring(REJECTED_STATUS_POSITION+1);
	    } else if (selected.equals(NO_EXEC_STATUS)) {
	    	notExecutedOrdersCheck.setSelected(true);
	    	statusFilterSequence = statusFilterSequence.substring(0, NO_EXEC_STATUS_POSITION) + "1" + statusFilterSequence.substring(NO_EXEC_STATUS_POSITION+1);
	    } else if (selected.equals(LIVE_STATUS)) {
	    	activeOrdersCheck.setSelected(true);
	    	statusFilterSequence = statusFilterSequence.substring(0, LIVE_STATUS_POSITION) + "1" + statusFilterSequence.substring(LIVE_STATUS_POSITION+1);
	    } else if (selected.equals(LIVE_EXEC_STATUS)) {
	    	activeAndExecuteOrdersCheck.setSelected(true);
	    	statusFilterSequence = statusFilterSequence.substring(0, LIVE_EXEC_STATUS_POSITION) + "1" + statusFilterSequence.substring(LIVE_EXEC_STATUS_POSITION+1);
	    }
    	
    }    
    
    /**
     * For a non-digit value, ticks the first four boxes and sets those digits; for a digit value,
     * copies the first four digits of statusFilterSequence, which the constructor already took
     * from the same parameter, onto the boxes.
     */
    public void setStatusCheckBoxFromParams(String str) { 
    	if(!Character.isDigit(str.charAt(0))){
    		for(int i=0;i<4;i++) {  
    		    arrayStatusCheck[i].setSelected(true);  		    
    		}    		
    		statusFilterSequence = "1111" + statusFilterSequence.charAt(4);
    	} else {
    		for(int i=0;i<4;i++) {		    
    		    if (statusFilterSequence.charAt(i) == '1')
    		    	arrayStatusCheck[i].setSelected(true);
    		    else
    		    	arrayStatusCheck[i].setSelected(false);
    		}
    	}
    }
	
	/**
	 * Sizes a window that is not maximized to fit its content, within the external frame and
	 * desktop pane. Example: 20 rows of height 13 give max(21*13, 90) = 273 and h = min(273+25,
	 * 500) = 298.
	 */
	public void fitWindow(int x, int y){
		if(!isMaximum()) {
			// Fewer than two rows are treated as 15, so an empty or single-row table is sized as
			// if it had 15 rows.
			int rowCount = (table.getRowCount()>1) ? table.getRowCount() : 15;
			int rowHeight = Math.max((rowCount+1)*table.getRowHeight(), 90);
			int h = Math.min(rowHeight+25, 500);
			int w = 0;
			if(rowCount!=1) {
				// Sums every column's current width, then adds half the column count plus one;
				// e.g. 10 columns of 80 give 800+5+1 = 806.
				for(int i=0;i<table.getColumnCount();i++) {
					w+=table.getColumnModel().getColumn(i).getWidth();
				}			
				w = w+(table.getColumnModel().getColumnCount()/2)+1;
			} else if(h>=500){
				w = Math.min(application.getExternalFrame().getWidth(), getPreferredSize().width+30);
			} else {
				w = Math.min(application.getExternalFrame().getWidth(), getPreferredSize().width+15);
			}
			
			// When the width exceeds the external frame's width less 12 pixels, the width is
			// clamped and 15 pixels are added to the height.
			if(application.getExternalFrame().getWidth()-12 < w) {
				w = application.getExternalFrame().getWidth()-12;
				h+=15;
			}
			
			// The width is scaled by content font size over 10 only when the table auto-resizes; a
			// 12-point font turns 806 into 967.
			if(table!=null && table.getAutoResizeMode()!=JTable.AUTO_RESIZE_OFF){
			    double factor = contentFont.getSize()/10.0;
			    Double w2 = w*factor;
			    w = w2.intValue();
			}
			
			// Two height clamps keep the bottom edge inside the desktop pane, first for the
			// current location and then for the y argument; e.g. desktop height 700, y 500 and h
			// 298 give h = 200.
			if(application.getDesktopPane()!=null && (getLocation().getY()+h)>(application.getDesktopPane().getSize()).height){
				h = (application.getDesktopPane().getSize()).height-(int)getLocation().getY();
			}
			
			if(application.getDesktopPane()!=null && (y+h)>(application.getDesktopPane().getSize()).height){
				h = -y + application.getDesktopPane().getHeight();
			}
			
			setSize(new Dimension(w, h));
		}
	}
	
	/**
	 * Creates the listener, the modify action, the popup, the graphics values and the widgets,
	 * then places the table in the center and, when freezing, the freeze pane on the west; the
	 * main scroll pane takes over the freeze pane's vertical scroll bar, so the two scroll
	 * together.
	 */
	protected void createMainPanel(){
		
		ordersListener = new OrdersListener();
		
		modifyOrder = new ActionModifyOrder(application.getResourceString("MODIFY_LABEL"));
		
		// Each time it opens, the menu recomputes every row action's enabled state from the
		// current selection, then moves itself so it stays inside the desktop pane.
		popup = new JPopupMenu() {
			public void show(Component invoker, int x, int y) {
				if(invoker instanceof JTable){ 
					application.getWindowsManager().removeAndCloseSplashWindow(OrdersWindow.this);
					JTable t = table;
					// Only one of the two tables holds a selection at a time, so when the main
					// table has none the freeze table's selection is used; its view row still goes
					// through the main table because the freeze model mirrors the main table's row
					// order.
					int row0 = t.getSelectedRow();
					if(row0<0 && freezeColumn && freezeTable != null) {
						t = freezeTable;
						row0 = t.getSelectedRow();
					}
					int row = row0 >= 0 ? table.convertViewRowToModel(row0) : -1;
					
					// Row actions need a selected row and loaded data, and then exactly one
					// selected cell; deletion also needs field 14 of that row to be 1.
					boolean enable = row >= 0 && tableDataSource.getDataSource()!=null ? true : false;
					boolean cancelEnable = enable;
					String id = null;
					
					if(enable) {
						int[] cols = t.getSelectedColumns();
						int[] rows = t.getSelectedRows();
						enable = cols.length==1 && rows.length==1;
						cancelEnable = enable;
						if(enable) {
							Number allowCancel = (Number)tableDataSource.getDataSource().getRowDataField(row,14);							
							cancelEnable = allowCancel!=null && allowCancel.intValue() == 1;
							id = (String)tableDataSource.getDataSource().getRowDataField(row,4);
						}
					}

					deleteOrder.setEnabled(cancelEnable);  
					detachOrderEntry.setEnabled(enable);
					
					if(changeNote != null) {
						changeNote.setEnabled(enable);
					}
					
					// Constructor arguments for OrderEntryWindow: the id read from field 4 of the
					// selected row, or null when no single cell is selected, followed by the fixed
					// values given here.
					Object[] params = new Object[] {application, id, new Integer(5), new Integer(0), new Boolean(false), null, null, null, null, null};
					detachOrderEntry.setConstructorParameters(params);
					
					strategyAction.setEnabled(enable);
					
					boolean disable = application.getDisableModifyOrder();
					// Modify stays disabled when the application disables order modification, even
					// if a row is selected.
					modifyOrder.setEnabled(enable && !disable);
					
					if(freezeColumn) {
						freezeAction.setName(undoFreezeStr);
					} else {
						freezeAction.setName(freezeColStr);
					}
						
					Dimension dim = popup.getPreferredSize();
					Point loc = OrdersWindow.this.getLocation();
					int other = table.getTableHeader().getSize().height;
					int scrollVert = tableScrollPane.getVerticalScrollBar().getValue();
					int scrollHor = tableScrollPane.getHorizontalScrollBar().getValue();
					
					// Bottom and right edges of the menu in desktop coordinates: the click point
					// minus scroll offsets, plus menu size and window location, plus header height
					// vertically. With desktop height 800 and cy 850, y is lifted by 50; a right
					// edge past the desktop width moves the menu to the left of the click.
					int cy = y - scrollVert + dim.height + loc.y + other;
					int cx = x - scrollHor + dim.width + loc.x;
					Dimension tot = application.getDesktopPaneDimension();
					
					boolean flagy = (tot.height>=cy);
					boolean flagx = (tot.width>=cx);
					
					if(!flagy){
						y = y- (cy - tot.height);
					}
					
					if(!flagx){					
						x = x-dim.width;
					}				
				}
				super.show(invoker, x, y);
			}
		};
		
		// Shared by the main and freeze tables; createTable removes it from the old table on each
		// rebuild.
		popupListener = new PopupListener(popup);
		
		// Colors and fonts come from the Order entry of the user's font and color settings;
		// reloadGraphics reads the same entry again.
		tableGraphics = application.getFontsColors().getTableGraphic("Order");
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
		
		setLocation(30 * openFrameCount, 30 * openFrameCount);
		
		mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0)); 
		mainPanel.setLayout(new BorderLayout(0,0));	
		
		// The filter widgets are built here even though only the separate filter window displays
		// them, because refresh, getParameters and the constructor read them.
		createFilterComponents();
		
		// createTable(false) installs the empty placeholder data; the freeze pane is built after
		// it because FreezeDataSource registers on the new tableDataSource and FreezeTable needs
		// the main table.
		mainPanel.add("Center", createTable(false));
		if(freezeColumn){
			mainPanel.add("West", createFreezePane()); // colonna congelata nella parte sinistra
			setFreezePaneFontColor(); // set font e color della colonna congelata
			tableScrollPane.setVerticalScrollBar(freezeScrollPane.getVerticalScrollBar());
		}
		mainPanel.setBackground(bgColor);
		
		getContentPane().add(mainPanel);
	}
		
	protected void closeSplashWindow(){
		application.getWindowsManager().removeAndCloseSplashWindow(this);
	}
	
	/**
	 * Builds the menu of the template button: a submenu listing saved templates and an entry that
	 * opens the save/remove dialog; exceptions thrown while showing the menu are printed, not
	 * propagated.
	 */
	public void createTemplatePopupMenu(){
		templatesPopup = new JPopupMenu() {
			public void show(Component invoker, int x, int y) {
				try{
					super.show(invoker, x, y);
				}catch(Exception e){
					e.printStackTrace();
				}			
			}
		};
		
		JMenuItem menuItem = new TemplatesOrderFilterMenu(application.getResourceString("FAVORITES_TEMP_LABEL"));
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(fontWindow);
		templatesPopup.add(menuItem);
		
		ActionTemplate addTemplate = new AddToTemplatesAction(application.getResourceString("SAVE_REMOVE_TEMP_LABEL"));
		menuItem = new JMenuItem(addTemplate);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(fontWindow);
		templatesPopup.add(menuItem);
	}
	
	/**
	 * Adds the order actions, a settings submenu, the filter entry, the optional report, the
	 * freeze toggle, copy, print and close, in that order; the popup's show override updates the
	 * enabled state or label of the actions created here.
	 */
	protected void createPopupMenu(){		
		String openStr = application.getResourceString("OPEN_LABEL");
		
		// Maximum number of book windows the user may open; the warning text is built with the
		// same number.
		int b = application.getUserManager().getMaxNumberOfBook();
		
		detachOrderEntry = new CheckDetachInternalWindowAction(
				openStr + " " + application.getResourceString("BOOK_LABEL"),
				application, 
				OrderEntryWindow.class, 
				null,
				OrderEntry.class, 
				b,
				application.getResourceStringParameter("BOOK_NUMBER_WARNING",Integer.valueOf(b)));		
		
		JMenuItem menuItem = new JMenuItem(detachOrderEntry);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(fontWindow);
		popup.add(menuItem);
		
		deleteOrder = new ActionDeleteOrder(application.getResourceString("LOWER_DELETE_ORDER"));		
		menuItem = new JMenuItem(deleteOrder);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(fontWindow);
		popup.add(menuItem);
		
		if(isIstitutional){
			changeNote = new ActionChangeNoteOrder("Cambia Nota");
			menuItem = new JMenuItem(changeNote);
			menuItem.setBackground(confBgColor);
			menuItem.setForeground(confFgColor);
			menuItem.setFont(fontWindow);
			popup.add(menuItem);		
		}
		
		menuItem = new JMenuItem(modifyOrder);
		KeyStroke keyStroke = modifyOrder.getKeyStroke();
	    if(keyStroke!=null){
	        menuItem.setAccelerator(keyStroke);
	    }
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(fontWindow);
		popup.add(menuItem);
		
		menuItem = new JMenuItem(deleteAllOrders);
	    keyStroke = deleteAllOrders.getKeyStroke();
	    if(keyStroke!=null){
	        menuItem.setAccelerator(keyStroke);
	    }
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(fontWindow);
		popup.add(menuItem);
		
		menuItem = new JMenuItem(refreshAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(fontWindow);
		popup.add(menuItem);		
		
		menuItem = new JMenuItem(strategyAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(fontWindow);
		popup.add(menuItem);
		
		popup.add(new MySeparator(confBgColor));
		
		// sottomenu Settaggi
		String settingStr = application.getResourceString("SETTINGS_LABEL");
		JMenu settingsMenu = new JMenu(settingStr+ "...");
		settingsMenu.setBackground(confBgColor);
		settingsMenu.setForeground(confFgColor);
		settingsMenu.setFont(fontWindow);
		
		// Opens the font-and-color window for the Order graphics entry; reloadGraphics refreshes
		// its constructor arguments with the new TableGraphics.
		confAction = new DetachSingleInternalWindowAction(
				application.getResourceString("FONT_AND_COLOR_LABEL"),  
				application,
				FontsColorsOrderChooserWindow.class, 
				null, 
				"Order");
		confAction.setConstructorParameters(new Object[] {application, tableGraphics, "Order", "Order"});
		confAction.setPoint(new Point(0, 0));
		JMenuItem configuraItem = new JMenuItem(confAction);
		configuraItem.setBackground(confBgColor);
		configuraItem.setForeground(confFgColor);
		configuraItem.setFont(fontWindow);
		settingsMenu.add(configuraItem);		
		
		columnAction = new DetachSingleInternalWindowAction(
				application.getResourceString("COLUMNS_LABEL"), 
				application, 
				ColumnsChooserWindow.class, 
				null, 
				tableFormatName);
		// The column chooser receives the current tableFormat and the Order data format, under the
		// key tableFormatName.
		columnAction.setConstructorParameters(new Object[] {application, "Order", tableFormatName, tableFormat, application.getDataFormat("Order"), null});
		columnAction.setPoint(new Point(0, 0));
		JMenuItem columnChooserItem = new JMenuItem(columnAction);
		columnChooserItem.setBackground(confBgColor);
		columnChooserItem.setForeground(confFgColor);
		columnChooserItem.setFont(fontWindow);		
		settingsMenu.add(columnChooserItem);
		
		popup.add(settingsMenu);
		
		// menu show filter
		showFilterAction = new ShowFilterAction(application.getResourceString("SHOW_FILTER_LABEL"));		
		menuItem = new JMenuItem(showFilterAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(fontWindow);		
		popup.add(menuItem);
		
		// The report entry exists only when the system property redux.enableReport equals true,
		// ignoring case.
		String enableReport = System.getProperty("redux.enableReport");
		if(enableReport!=null && enableReport.equalsIgnoreCase("true")){
			openReportAction = new DetachSingleInternalWindowAction(
					"Report", 
					application, 
					ReportWindow.class, 
					new Class[] {Application.class, String.class},
					"ReportWindow Ordini");
			openReportAction.setConstructorParameters(new Object[] {application, "Orders"});
			openReportAction.setPoint(new Point(0, 0));
			menuItem = new JMenuItem(openReportAction);
			menuItem.setBackground(confBgColor);
			menuItem.setForeground(confFgColor);
			menuItem.setFont(fontWindow);
			popup.add(menuItem);
		}
		
		// The label names what a click would do: unfreeze when the column is already frozen.
		if(freezeColumn){
			freezeAction = new FreezeAction(undoFreezeStr);
		} else {
			freezeAction = new FreezeAction(freezeColStr);
		}
		
		menuItem = new JMenuItem(freezeAction);
		keyStroke = freezeAction.getKeyStroke();
		if(keyStroke!=null){
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(fontWindow);		
		popup.add(menuItem);	
		
		popup.add(new MySeparator(confBgColor));
		ActionTemplate a = new CopyTextAction(popup, application); 
		menuItem = new JMenuItem(a);		
		keyStroke = a.getKeyStroke(); 
		if(keyStroke!=null){
			menuItem.setAccelerator(keyStroke);
		}
		
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(fontWindow);
		popup.add(menuItem);
		
		// Print headers use the localized DC_ resource of each column, in format order; the freeze
		// table reaches the print action separately through TablePrinter.
		String[] headers = new String[tableFormat.getColumnCount()];
		for (int i=0;i<headers.length;i++){
			headers[i] = application.getResourceString("DC_"+tableFormat.getColumn(i).getColumnName());
		}
		
		menuItem = new JMenuItem(new PrintAction(
				application,
				this, 
				application.getResourceString("printLabel"), 
				new TablePrinter(), 
				application.getResourceString("ordiniLabel"), 
				new FirstStringPrinter(), 
				null,
				true,
				headers,
				-1));
		
		menuItem.setBackground(confBgColor);			
		menuItem.setForeground(confFgColor);
		menuItem.setFont(fontWindow);		
		popup.add(menuItem);
		
		popup.add(new MySeparator(confBgColor));
		
		closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
		
		menuItem = new JMenuItem(closeAction);
	    keyStroke = closeAction.getKeyStroke();
	    if(keyStroke!=null){
	        menuItem.setAccelerator(keyStroke);
	    }
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(fontWindow);		
		popup.add(menuItem);
	}
	
	// freeze column
	public JScrollPane createFreezePane(){
		table.getRowCount();
		// The one-column model registers itself on the current tableDataSource in its constructor,
		// so this must run after createTable has set tableDataSource.
		freezeDataModel = new FreezeDataSource();
		// 7 and 4 are the same values createTable passes to setDragParameters for the main table.
		freezeTable = new FreezeTable(freezeDataModel, table, 7, 4);
		tableDataSource.getDataSource();		
		
		freezeTable.getColumnModel().getColumn(0).setPreferredWidth(120);
		freezeTable.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, Color.WHITE));
		freezeTable.setBackground(tableBGColor);
		freezeTable.setOddBgRowColor(tableODDBGColor);
		freezeTable.setForeground(tableFGColor);
		freezeTable.setOddFgRowColor(tableODDFGColor);
		freezeTable.setFont(contentFont);
		freezeTable.setRowHeight(contentFont.getSize()+3);
		
		freezeTable.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
		freezeTable.getTableHeader().setBackground(headerBGColor);
		freezeTable.getTableHeader().setForeground(headerFGColor);
		freezeTable.getTableHeader().setFont(headerFont);
		freezeTable.getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.WHITE)); // per rendere la cella 0 uguale alle altre
		
		freezeTable.setGridColor(headerBGColor);
		
		freezeTable.getTableHeader().setResizingAllowed(true);
		freezeTable.getTableHeader().setReorderingAllowed(false);

		freezeTable.addMouseListener(popupListener);
		freezeTable.addMouseListener(new MouseAdapter() {		   	
			public void mousePressed(MouseEvent e){			   				    	
				if (SwingUtilities.isLeftMouseButton(e)) {					
					Point p = e.getPoint();
					freezeTable.columnAtPoint(p);
					int row = freezeTable.rowAtPoint(p);
					TableDataI dataSource = tableDataSource.getDataSource();
					
					if(row>=0 && dataSource!=null) {
						int modelRow = table.convertViewRowToModel(row);
						// A double click on a freeze-table row opens the order entry window for
						// field 4 of that row, as a double click on the symbol or name column does
						// in the main table.
						if(e.getClickCount()==2){
							String instrumentId = (String)dataSource.getRowData(modelRow).getFieldValue(4);
							if(instrumentId!=null){
								Object[] params = new Object[] {application, instrumentId, new Integer(5), new Integer(0), new Boolean(false), null, null, null, null, null};
								detachOrderEntry.setConstructorParameters(params);
								detachOrderEntry.perform();
							}		
						} 														
					}
				}
			}
		});
		
		//La real table deseleziona
		freezeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			// A selection in either table clears the other, so at most one of them holds a
			// selection; the row actions rely on this when they fall back from table to
			// freezeTable.
			public void valueChanged(ListSelectionEvent e) {
				table.clearSelection();
			}
		});
		
		//La freeze table deseleziona
		selectionLister = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				freezeTable.clearSelection();
			}
		};
		// Kept in a field so createTable can detach it from the old table; createTable also
		// attaches it to every new table.
		table.getSelectionModel().addListSelectionListener(selectionLister);		
		
		freezeScrollPane = new JScrollPane(freezeTable);
		freezeScrollPane.setBackground(confBgColor);
		freezeScrollPane.setBorder(new LineBorder(bgColor,0));
		freezeScrollPane.getViewport().setBackground(bgColor);
		freezeScrollPane.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(freezeScrollPane.getVerticalScrollBar(), confBgColor));
		freezeScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(freezeScrollPane.getHorizontalScrollBar(), confBgColor));
		freezeScrollPane.getHorizontalScrollBar().setEnabled(false); // utente non può scrollare la barra orizzontale di freeze
		freezeTable.setPreferredScrollableViewportSize(new Dimension(freezeTable.getPreferredSize().width, 150)); // Set larghezza freeze table in base alla larghezza preferita
						
		return freezeScrollPane;
	}	
	
	/**
	 * Builds a new sorter, OrdersTable and scroll pane from the current format. On a rebuild it
	 * first unsubscribes the listener, stops the highlighter and detaches every listener from the
	 * old table, keeping the old filter so the subscription can be renewed. With reloadTF true the
	 * previous rows are carried over; otherwise an empty placeholder row is installed.
	 */
	protected JScrollPane createTable(boolean reloadTF){	
		// Reloads the format by name, so a rebuild uses the format currently registered under
		// tableFormatName.
		if(tableFormat!=null) tableFormat = application.getTableFormat(tableFormatName);
		TableDataI orders = null;
		
		// The rows must be read from the old data source before it is replaced below.
		if(reloadTF) orders = tableDataSource.getDataSource();
		
		OrdersFilterData ofd = null;
	    // The filter the listener was last subscribed with is read before removeListner, so it can
	    // be passed to subscribeOrders again at the end.
	    if( tableDataSource != null) {
	    	ofd = application.getOrderManager().getListnerFilter(ordersListener);
	        application.getOrderManager().removeListner(ordersListener);	       
	        dataChangeHighlighter.stop();
	        tableDataSource.removeTableModelListener(table);
	        tableDataSource.removeTableModelListener(dataChangeHighlighter);
	        
	        ((DragSourceTable)table).onClose();
	        
	        if(freezeDataModel !=null){
		        tableDataSource.removeTableModelListener(freezeDataModel);	        
		        freezeDataModel.removeTableModelListener(freezeTable);
		        table.getSelectionModel().removeListSelectionListener(selectionLister);	        
	        }
	        
	        table.removeMouseListener(popupListener); 
	    }
	    	    
	    tableDataSource = new TableModelSorter(tableFormat, application.getDataFormat("Order"), application);
	    // On a rebuild the existing freeze model follows the new data source; on the first build
	    // it is still null, and FreezeDataSource registers itself later.
	    if(freezeDataModel !=null){	    	
	        tableDataSource.addTableModelListener(freezeDataModel);
	    }
	    
        table = new OrdersTable(tableDataSource, tableFormat, new ActionTemplate[]{modifyOrder, deleteAllOrders});
        ((TableModelSorter)tableDataSource).addMouseListenerToHeaderInTable(table);
        
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		// An existing freeze table is pointed at the new main table, whose row order it mirrors.
		if(freezeTable!=null) freezeTable.setReferenceTable(table);
		
		((DragSourceTable)table).setDragParameters(7, 4);
		// OrdersTable returns this renderer for String columns; it colors rows using
		// orderStatusColor.
		ordersRenderer = new OrderTableCellRenderer(tableFormat, orderStatusColor, 2, CustomTableCellRenderer.ALLOW_SELECTION, application);
		
		// A new highlighter watches the monitored columns of the new table; refresh stops it
		// before each load and starts it again after.
		dataChangeHighlighter = new TableDataChangeHighlighter(this, table, tableFormat.getMonitoredColums());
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
		table.setRowHeight(contentFont.getSize()+3);
		
		table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(tableFormat, 0, bgColor, headerMiddleBGColor));
		table.getTableHeader().setBackground(headerBGColor);
		table.getTableHeader().setForeground(headerFGColor);
		table.getTableHeader().setFont(headerFont);
		table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.white));
		table.setGridColor(headerBGColor);
		table.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.white));
		
		tableDataSource.setTable(table);
		
		// The mouse listeners are created once and reused for every rebuilt table;
		// reloadTableFormat removes them from the old table before calling here.
		if(tableMouseAdapter == null)
			createMouseListeners();

		table.addMouseListener(tableMouseAdapter);
		table.getTableHeader().addMouseListener(tableHeaderMouseAdapter);
		table.addMouseListener(popupListener);
		table.addMouseMotionListener(tableMouseMotionAdapter);
		table.getSelectionModel().addListSelectionListener(selectionLister);		
		
		TableDataI data = null;
		try{
			if(reloadTF){
				data = orders;
			} else if(data == null) {
				// Placeholder of one row with 52 empty fields, built with the same leading
				// argument 7 that OrdersListener.getData uses for sorted results.
				data = new UpdatableTableData(7, new ArrayData[]{new ArrayData(7, new Object[52])});
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
			
		// setData also pushes the rows into the new data source, so the rebuilt table shows them
		// without a new search.
		ordersListener.setData(data);
		// Renewing the subscription with the saved filter keeps pushed updates reaching the
		// rebuilt table; on the first build there is no saved filter, and refresh subscribes
		// later.
		if(ofd != null)
			application.getOrderManager().subscribeOrders(ordersListener, ofd);		
		
		tableScrollPane = new JScrollPane(table);
		tableScrollPane.setBackground(confBgColor);
		tableScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(), confBgColor));
		tableScrollPane.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), confBgColor));
		tableScrollPane.getViewport().setBackground(bgColor);
		
		tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
		
		// The preferred viewport is 50 pixels narrower than the table's full width and 150 pixels
		// high.
		table.setPreferredScrollableViewportSize(new Dimension(table.getRealPreferredSize().width-50, 150));					
						
		return tableScrollPane;		
	}
	
	/**
	 * Reapplies the current colors and fonts to the freeze table; does nothing if the freeze table
	 * was never created.
	 */
	protected void setFreezePaneFontColor(){
		if(freezeTable!=null){
			freezeTable.setBackground(tableBGColor);
			freezeTable.setOddBgRowColor(tableODDBGColor);
			freezeTable.setForeground(tableFGColor);
			freezeTable.setOddFgRowColor(tableODDFGColor);
			freezeTable.setFont(contentFont);
			freezeTable.setRowHeight(contentFont.getSize()+3);
			
			freezeTable.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
			freezeTable.getTableHeader().setBackground(headerBGColor);
			freezeTable.getTableHeader().setForeground(headerFGColor);
			freezeTable.getTableHeader().setFont(headerFont);
			
			freezeTable.setGridColor(headerBGColor);
		}
	}
	
	/**
	 * Handles a click on the info column. The background step loads execution details for TEX, PEX
	 * and PND orders, or builds a rejection text for NEX and RJB. doAfter closes any open detail
	 * or rejection windows and then opens the one that matches the status; for other statuses it
	 * only closes the old windows.
	 */
	private void getInfoDetail(final DataI data){
		InternalWindowSwingWorker<Boolean, Object> worker = new InternalWindowSwingWorker<Boolean, Object>(){
			
			String status;
			ArrayTableData details;
			Number ordernum;
			String rejString,title;
			
			protected Boolean doInBackground() throws Exception{
				// informazioni esecution details, motivo rappresentato dall'ICONA Info
				status = (String)data.getFieldValue(15);
				
				if(status != null && (status.equals(TEX) || status.equals(PEX) || status.equals(PND))){
					// Execution details are fetched by field 0 of the row; a null answer becomes
					// an empty table, so the window still opens.
					details = application.getOrderManager().getOrderExecutionDetails((Number)data.getFieldValue(0));
					
					if(details == null){
						details = new UpdatableTableData(10, new ArrayData[0]);					
					}					
					
					ordernum = (Number)data.getFieldValue(1);
										
				} else if(status != null && (status.equals(NEX) || status.equals(RJB))){
					String rejCode = (String)data.getFieldValue(17);
					rejString = null;
					
					if(rejCode != null ){
						// Field 17 may hold code|extra: the part before the first bar is
						// translated and the rest is appended, e.g. X|abc becomes the translation
						// of X, a space and abc; without a bar the whole value is translated.
						int index = rejCode.indexOf("|");
						if(index>=0){
							String parteUno = rejCode.substring(0, index);
							String parteDue = rejCode.substring(index+1, rejCode.length());									
							String decode = application.getResourseNonExecution(parteUno);
							rejString = decode + " " + parteDue;
						} else {
							rejString = application.getResourseNonExecution(rejCode);
						}
					}
					
					// The title starts with REF_RESON_LABEL, which doAfter uses to find and close
					// earlier rejection windows.
					title = application.getResourceString("REF_RESON_LABEL") + " " + data.getFieldValue(5) + " - " + (Number)data.getFieldValue(1);

				}
				
				return true;
			}
			
			protected void doAfter(){		
				Vector vect = application.getWindowsManager().getWindowByClass(MessageWindow.class.getName());
				Vector vect2 = application.getWindowsManager().getWindowByClass(ExecutedDetailsWindow.class.getName());
				MessageWindow window;
				ExecutedDetailsWindow dWindow;

				// Windows whose titles start with these labels are disposed before the new window
				// opens.
				for(int i=0;i<vect.size();i++){
					window = (MessageWindow)vect.elementAt(i);
					if(window.getTitle().startsWith(application.getResourceString("REF_RESON_LABEL"))){
						window.dispose();
					}
				}
				
				for(int i=0;i<vect2.size();i++){
					dWindow = (ExecutedDetailsWindow)vect2.elementAt(i);
					if(dWindow.getTitle().startsWith(application.getResourceString("EXE_DETAIL_LABEL"))){
						dWindow.dispose();
					}
				}
				
				if(status != null && (status.equals(TEX) || status.equals(PEX) || status.equals(PND))){
					DetachInternalWindowAction a = new DetachInternalWindowAction(
							"ExecutedDetails",
							application,
							ExecutedDetailsWindow.class,
							null);
					
					// A missing order number is passed as 0.
					a.setConstructorParameters(new Object[]{application, details, (String)data.getFieldValue(5), ordernum != null ? ordernum.longValue() : 0L, OrdersWindow.this});
					a.setLocaleOnCenter(true);
					a.perform();	
											
				} else if(status != null && (status.equals(NEX) || status.equals(RJB))){
					DetachInternalWindowAction a = new DetachInternalWindowAction(
							"rejectMessage", 
							application,
							MessageWindow.class,
							null);
					
					a.setConstructorParameters(new Object[]{application, rejString, title, OrdersWindow.this});
					a.setLocaleOnCenter(true);
					a.setAlwaysOnDispachThread(true);
					a.perform();
				}
			}
		};
		
		worker.executeEhanced(OrdersWindow.this);
		
	}
	
	/**
	 * Builds the four listeners once; createTable attaches them to each new table. They look up
	 * the current table, tableFormat and tableDataSource at event time, so they keep working after
	 * a rebuild.
	 */
	protected void createMouseListeners(){
		tableMouseAdapter = new MouseAdapter() {			    	
		      public void mouseReleased(MouseEvent e) {
		    	// A single left release dispatches on the model column name under the pointer:
		    	// delete, modify, strategy, info or conflict messages; clicks on other columns do
		    	// nothing.
		    	if (SwingUtilities.isLeftMouseButton(e)) {
		    		Point p = e.getPoint();
					int col = table.columnAtPoint(p);
					int viewRow = table.rowAtPoint(p);
					TableDataI dataSource = tableDataSource.getDataSource();
					
					if(dataSource!=null && viewRow>=0) {
						int visibleColumn = table.convertColumnIndexToModel(col);
						String columnName = tableFormat.getColumn(visibleColumn).getColumnName();
						int modelRow = table.convertViewRowToModel(viewRow);
						DataI data = dataSource.getRowData(modelRow);

						if(columnName.equals("deleteOrder")){							
							Number orderNum = (Number)data.getFieldValue(1);
							Number allowCancel = (Number)data.getFieldValue(14); //Attributo Delete
							deleteOrder((Number)data.getFieldValue(0), orderNum, allowCancel);
							
						} else if(columnName.equals("modifyOrder")){	    		
							modifyOrder(data);
							
						} else if(columnName.equals("strategyInfo")){
							createStrategyTree(data);
							
						} else if(columnName.equals("info")){
							getInfoDetail(data);
							
						} else if(columnName.equals("msgConfl")){
						    // Field 50 holds message ids joined by &; a&b gives two lines, and
						    // each id is looked up as a resource key.
						    String msgs = (String)data.getFieldValue(50);
						    if(msgs!=null){
						        String[] msgArray = msgs.split("&");
						        JTextPane textPane = createTextPane(msgArray);
						        Number orderNum = (Number)data.getFieldValue(1);
						        application.showMessageDialog(textPane, application.getResourceString("CONFL_INT_LABEL") + " " + orderNum, new Dimension(350, 150));	    				
						    }
						}															
					}								
	    		}	    	
		      }
		    	
		      public void mousePressed(MouseEvent e){
		    	// A double left press on the symbol or name column opens the order entry window
		    	// for field 4 of that row, reusing detachOrderEntry with fresh constructor
		    	// arguments.
		    	if (SwingUtilities.isLeftMouseButton(e) && (e.getClickCount() == 2)){	
					Point p = e.getPoint();
					int col = table.columnAtPoint(p);
					int viewRow = table.rowAtPoint(p);
					TableDataI dataSource = tableDataSource.getDataSource();
					
					if(dataSource!=null && viewRow>=0) {
						int visibleColumn = table.convertColumnIndexToModel(col);
						String columnName = tableFormat.getColumn(visibleColumn).getColumnName();
						int modelRow = table.convertViewRowToModel(viewRow);
						dataSource.getRowData(modelRow);
						
						if(columnName.equals("symbol") || columnName.equals("name")){
							String instrumentId = (String)dataSource.getRowData(modelRow).getFieldValue(4);
							if(instrumentId!=null){
								Object[] params = new Object[] {application, instrumentId, new Integer(5), new Integer(0), new Boolean(false), null, null, null, null, null};
								detachOrderEntry.setConstructorParameters(params);
								detachOrderEntry.perform();
							}		
						} 										
					}					
				}
		      }		   
		};
		
		// A single left click on the header's deleteOrder column cancels every order on the
		// market. The header point is passed to the table's rowAtPoint and only a result of 0
		// triggers the cancel, so the table must have rows.
		tableHeaderMouseAdapter = new MouseAdapter() {			    	
		      public void mouseClicked(MouseEvent e) {
		    	if (SwingUtilities.isLeftMouseButton(e) && (e.getClickCount() == 1)){
		    		Point p = e.getPoint();
					int col = table.columnAtPoint(p);
					int viewRow = table.rowAtPoint(p);
					
					if(col>=0 && viewRow>=0){
						int visibleColumn = table.convertColumnIndexToModel(col);
						String columnName = tableFormat.getColumn(visibleColumn).getColumnName();
						if(viewRow == 0 && columnName!=null && columnName.equals("deleteOrder")){
							deleteAllOrders();    			
						}
					}
				}
		      }
		    	
		};
		
		// Shows a hand cursor over rows in clickable columns. Off the columns,
		// convertColumnIndexToModel returns -1, the name stays empty and the default cursor comes
		// back.
		tableMouseMotionAdapter = new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				Point p = e.getPoint();
				int col = table.columnAtPoint(p);
				int row = table.rowAtPoint(p);
				int visibleColumn = table.convertColumnIndexToModel(col);
				String columnName = "";
				
				if(visibleColumn>-1){
					columnName = tableFormat.getColumn(visibleColumn).getColumnName();
				}
				if(row>=0 && (columnName.equals("deleteOrder") || columnName.equals("info")
						   || columnName.equals("name") || columnName.equals("symbol") || columnName.equals("modifyOrder") || columnName.equals("strategyInfo"))){
					OrdersWindow.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				} else {
					OrdersWindow.this.setCursor(Cursor.getDefaultCursor());
				}				
			}
		};		
	}
	
	// Crea pannello di conflitto interno
	private JTextPane createTextPane(String[] messageIds) {
		JTextPane textPane = new JTextPane();		
		// Two slots per message id plus one spare that stays null and is skipped: a space in the
		// icon style, then the text on its own line. When a resource is missing, the raw id is
		// shown.
		String[] initString =
		    new String[messageIds.length * 2 + 1];
		String[] initStyles =
		    new String[messageIds.length * 2 + 1];
		int j = 0;
		for (int i=0; i<messageIds.length; i++) {
			initString[j] = " ";
		    initStyles[j] = "icon";
		    j++;
		    String s = application.getResourceString(messageIds[i]);
		    String text = (s != null? s : messageIds[i]);		    
		    initString[j] =  " " + text + "\n";
		    initStyles[j] = "small";
		    j++;
        }		
		
		// The styles must be registered before inserting, because getStyle looks them up by name.
		initStylesForTextPane(textPane);

		Document doc = textPane.getDocument();
		try {
			for (int i=0; i < initString.length; i++) {
				if (initString[i] != null) {
					doc.insertString(doc.getLength(), initString[i],
								 textPane.getStyle(initStyles[i]));
				}
		    }
	    } catch (BadLocationException ble) {
		    System.err.println("Couldn't insert initial text.");
	    }
		
		return textPane;
	}
	
	/**
	 * Registers the regular, bold, small and icon styles on the pane; SansSerif is set on the
	 * shared default style that regular inherits from, so every style added here gets that font.
	 */
	protected void initStylesForTextPane(JTextPane textPane) {	
		 Style def = StyleContext.getDefaultStyleContext().
		        getStyle(StyleContext.DEFAULT_STYLE);

		    Style regular = textPane.addStyle("regular", def);
		    StyleConstants.setFontFamily(def, "SansSerif");

		    Style s = textPane.addStyle("bold", regular);
		    StyleConstants.setBold(s, true);

		    s = textPane.addStyle("small", regular);	    
		    StyleConstants.setFontSize(s, 10);
		    StyleConstants.setLeftIndent(s, 20f);

		    s = textPane.addStyle("icon", regular);
		    StyleConstants.setAlignment(s, StyleConstants.ALIGN_CENTER);
		    ImageIcon image = application.getImage("conflIcon");
		    StyleConstants.setIcon(s, image);
	}
	
	/**
	 * Builds every filter widget and its listener. Combo indexes are offset by one because index 0
	 * is a blank or all-accounts entry, and refresh maps index i back to row i-1 of the same list.
	 */
	protected void createFilterComponents(){		
		String[][] result = application.getStockAnagManager().getMarketsList();	
		String description[]= new String[result.length+1];
		description[0] = "";
		// The market combo shows column 0 of each market row, the same column refresh sends as the
		// place.
		for(int i=1;i<description.length;i++){		
			description[i] = result[i-1][0];
		}			
		
		placeCombo = new RoundComboBox(description, confBgColor);
		placeCombo.setFont(fontWindow);
		placeCombo.setForeground(confFgColor);
		
		result = application.getStockAnagManager().getInstrumentsTypesList();
		description= new String[result.length+1];
		description[0] = "";
		for(int i=1;i<description.length;i++){
			// Instrument types display column 1, but refresh sends column 0. Descriptions longer
			// than 19 characters are cut to 18, so 20 characters become 18 while 19 stay whole.
			description[i] = result[i-1][1];
			if(description[i].length()>19){
				description[i] = description[i].substring(0, 18);
			}
		}		
		placeCombo.setPreferredSize(new Dimension(placeCombo.getPreferredSize().width,17));
		instrumentTypeCombo = new RoundComboBox(description, confBgColor);
		instrumentTypeCombo.setFont(fontWindow);
		instrumentTypeCombo.setForeground(confFgColor);
		instrumentTypeCombo.setPreferredSize(new Dimension(instrumentTypeCombo.getPreferredSize().width,17));
		
		// The boxes start from the digits of statusFilterSequence; ALL starts ticked when the
		// first four digits are all 1.
		allOrdersCheck = new JCheckBox(ALL_STATUS, statusFilterSequence.substring(0, 4).equals("1111")); 
		activeOrdersCheck = new JCheckBox(LIVE_STATUS, statusFilterSequence.charAt(LIVE_STATUS_POSITION) == '1');
		executedOrdersCheck = new JCheckBox(EXEC_STATUS, statusFilterSequence.charAt(EXEC_STATUS_POSITION) == '1');
		rejectedOrdersCheck = new JCheckBox(REJECTED_STATUS, statusFilterSequence.charAt(REJECTED_STATUS_POSITION) == '1');
		notExecutedOrdersCheck = new JCheckBox(NO_EXEC_STATUS, statusFilterSequence.charAt(NO_EXEC_STATUS_POSITION) == '1');
		
		activeAndExecuteOrdersCheck = new JCheckBox(LIVE_EXEC_STATUS, statusFilterSequence.charAt(4) == '1');
		
		arrayStatusCheck = new JCheckBox[5];
	    arrayStatusCheck[EXEC_STATUS_POSITION] = executedOrdersCheck;
	    arrayStatusCheck[REJECTED_STATUS_POSITION] = rejectedOrdersCheck;
	    arrayStatusCheck[NO_EXEC_STATUS_POSITION] = notExecutedOrdersCheck;
	    arrayStatusCheck[LIVE_STATUS_POSITION] = activeOrdersCheck;
	    arrayStatusCheck[LIVE_EXEC_STATUS_POSITION] = activeAndExecuteOrdersCheck;
	    
	    // One shared listener keeps the boxes and digits consistent; it is attached after the
	    // boxes are built, so the initial ticks fire nothing.
	    CheckBoxControl cBC = new CheckBoxControl();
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
		
		// Account rows give the id in column 0 and the label in column 1; accountsDesc has an
		// extra leading all-accounts entry, so combo index i maps to accountsIds[i-1].
		String[][] userAccounts = application.getUserManager().getTradeAccount();
		accountsDesc = new String[userAccounts.length+1];
		accountsIds = new String[userAccounts.length];
		accountsDesc[0] = ALL_STATUS;
		for(int i=0;i<userAccounts.length;i++){
			accountsIds[i]  = userAccounts[i][0];
			accountsDesc[i+1] = userAccounts[i][1];
		}
		
		accountCombo = new RoundComboBox(accountsDesc, confBgColor);
		accountCombo.setFont(fontWindow);
		accountCombo.setForeground(confFgColor);		
		// Changing the account hands the current data back to the data source without a new
		// search.
		accountCombo.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				TableDataI data = tableDataSource.getDataSource();
				tableDataSource.setData(data);
			}				
		});
		accountCombo.setPreferredSize(new Dimension(accountCombo.getPreferredSize().width,17));
		
		signCombo = new RoundComboBox(signs, confBgColor);
		signCombo.setFont(fontWindow);
		signCombo.setForeground(confFgColor);
		signCombo.setPreferredSize(new Dimension(signCombo.getPreferredSize().width,17));
		
		// The order number field accepts digits and dots, may be empty, and has a minimum of 1;
		// refresh calls check before reading it.
		orderNumField = new RoundNumberField(application.getIntegerFormat(), 7, "0123456789.", confBgColor, true);
		orderNumField.setAllowEmpty(true);
		orderNumField.setInvalidColor(Color.lightGray);
		orderNumField.setName(application.getResourceString("CC_orderNumber"));		
		orderNumField.setMinimumNumber(new Integer(1));
		orderNumField.setFont(fontWindow);
		orderNumField.setForeground(confFgColor);
		orderNumField.setPreferredSize(new Dimension(orderNumField.getPreferredSize().width,17));		
		
		symbolField = new RoundTextField(8, confBgColor);
		symbolField.setFont(fontWindow);
		symbolField.setForeground(confFgColor);
		// Enter copies the highlighted suggestion into the field when a suggestion list exists,
		// hides the list, then refreshes.
		symbolField.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if(listTooltip != null) {
					String symbol = listTooltip.getSelectedDatum();
					if(symbol != null) symbolField.setText(symbol);
					listTooltip.setVisible(false);
				}
				refresh();
			}			
		});	
		
		symbolField.setPreferredSize(new Dimension(symbolField.getPreferredSize().width,17));		
		
		// Suggestions are wired only when both the user setup and the stock manager enable the
		// search. A consumer thread serves queued requests; at the client search level a local
		// index searcher is used instead of the queue.
		if (application.getUserSetup().isLuceneSearchIsSelected() && application.getStockAnagManager().isOptSearchActive()) {
			int luceneSearchLevel = application.getStockAnagManager().getLuceneSearchLevel();
			if(listTooltip != null) listTooltip.close();
			listTooltip = new ListTooltip(application.getExternalFrame(),application, symbolField);
			listTooltip.setInternalFrame(this);						
			consumer = new LastRequestConsumer(new LuceneSearchWorker(application, listTooltip));
			new Thread(consumer).start();						
			if (luceneSearchLevel == StockAnagManager.LUCENE_CLIENT_SEARCH) {
				searcher = new ClientLuceneSearcher(listTooltip, application.getStockAnagManager().getIndexPath(), "symbol", application.getUserManager().getLocalMarkets(), application.getUserManager().getBlockedMarkets(), application.getUserSetup());
			} 
			symbolField.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if(!listTooltip.isVisible() && application.getUserSetup().isLuceneSearchIsSelected()){
						listTooltip.updateToolTip(0, 0);
					    listTooltip.setVisible(true);
					}
				}
				// Empty text hides the list, and Down and Up move the highlight; any other key
				// sends the text to the local searcher or, if there is none, queues it with the
				// field name symbol.
				public void keyReleased(KeyEvent e) {
					if(symbolField.getText() == null || symbolField.getText().trim().length() == 0) { 
						if(listTooltip.isVisible()) listTooltip.setVisible(false);	
					} else {
						if(e.getKeyCode() == KeyEvent.VK_DOWN) {					
							listTooltip.selectionDown();
						} else if(e.getKeyCode() == KeyEvent.VK_UP) {					
							listTooltip.selectionUp();
						} else if(application.getUserSetup().isLuceneSearchIsSelected()) {					
							if(searcher != null ) {
								searcher.optimazeSearch(symbolField.getText());
							} else {
								consumer.add(new String[] {symbolField.getText(), "symbol"});
							}
						}
					}
				}			
			});			
		}		
		
		searchButton = GraphicUtil.createGradientTextButton(fontWindow, application.getResourceString("OK_BTN_LABEL"), confBgColor);
		searchButton.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));
		// OK closes the filter window and starts a thread that calls refresh(false), which hands
		// the work to a window worker.
		searchButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				application.getWindowsManager().removeAndCloseSplashWindow(OrdersWindow.this);
				Runnable runnable = new Runnable() {
					public void run(){
						refresh(false);
					}
				};
				new Thread(runnable).start();
			}
		});	
		
		btnTemplates = new JButton(application.getImage("disco"));
		btnTemplates.setMargin(new Insets(0, 0, 0, 0));
		btnTemplates.setBackground(confBgColor);
		btnTemplates.setBorder(BorderFactory.createEmptyBorder());							
		btnTemplates.setToolTipText("Templates");
		btnTemplates.setBorderPainted(false);
		// Pressing the button shows the template menu at the press point.
		btnTemplates.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e){												
				templatesPopup.show(btnTemplates, e.getPoint().x, e.getPoint().y);	
			}
		});
		
		lblSymbol = new JLabel(application.getResourceString("SYMBOL_LABEL"));
		lblSymbol.setFont(fontWindow);
		lblSymbol.setForeground(confFgColor);
		
		lblPlace = new JLabel(application.getResourceString("CC_marketId"));
		lblPlace.setFont(fontWindow);
		lblPlace.setForeground(confFgColor);
		
		lblInstrumentType = new JLabel(application.getResourceString("STOCK_TYPE_LABEL"));
		lblInstrumentType.setFont(fontWindow);
		lblInstrumentType.setForeground(confFgColor);
		
		lblOrderNum = new JLabel(application.getResourceString("SHORT_ORD_NUM_LABEL"));
		lblOrderNum.setForeground(confFgColor);
		lblOrderNum.setFont(fontWindow);
		
		lblStatus = new JLabel(application.getResourceString("STATUS_LABEL"));
		lblStatus.setFont(fontWindow);
		lblStatus.setForeground(confFgColor);
		
		lblAccount = new JLabel(application.getResourceString("LONG_ACCOUNT_LABEL"));
		lblAccount.setFont(fontWindow);
		lblAccount.setForeground(confFgColor);
		
		lblSign = new JLabel(application.getResourceString("SIGN_LABEL"));
		lblSign.setFont(fontWindow);
		lblSign.setForeground(confFgColor);
	}
	
	/**
	 * Rebuilds the table after a format or freeze change, keeping the current rows and window
	 * size. The old table's listeners are removed first so it stops reacting; createTable(true)
	 * then carries the rows across and renews the subscription.
	 */
	public void reloadTableFormat() {
		Dimension dim = getSize();
		
		// remove Old Table
		JComponent oldComp = tableScrollPane;
		
		table.removeMouseListener( popupListener ); 			// remove popup mouse listener
		table.removeMouseListener(tableMouseAdapter); 
		table.removeMouseMotionListener(tableMouseMotionAdapter);
		table.getTableHeader().removeMouseListener(tableHeaderMouseAdapter);

		// Create New Table
		JComponent newComp = createTable(true);
		
		// rimuove dal pannello la vecchia tabella ed aggiunge quella nuova
		mainPanel.remove(oldComp);
		mainPanel.add("Center", newComp);		
		
		// The freeze pane is built on first use and reused afterwards; its vertical scroll bar
		// also becomes the new main pane's.
		if(freezeColumn) { //Se freeze column e' attiva
			if(freezeScrollPane==null) createFreezePane(); //al primo giro creo la freezeScrollPane
			mainPanel.add("West", freezeScrollPane);
			tableScrollPane.setVerticalScrollBar(freezeScrollPane.getVerticalScrollBar());
		} else {
			if(freezeScrollPane!=null) mainPanel.remove(freezeScrollPane);
		}
				
		setSize(dim);

		// When the main pane shows a horizontal scroll bar, the freeze pane shows one too, keeping
		// both viewports the same height; ResizingListener repeats this on every resize.
		if(freezeColumn && tableScrollPane.getHorizontalScrollBar().isShowing()){
			freezeScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		}
	}
	
	public boolean checkInitialization() {
		return false;
	}

	public boolean isValidWindow() {
		return true;
	}

	/**
	 * Reloads colors and fonts, then runs an unforced refresh from a SwingWorker.
	 */
	public void refreshMe() {		
		SwingWorker sw = new SwingWorker(){
			public Object construct() {
				reloadGraphics();
				refresh(false);
				return new Object();
			}
		};
		sw.start();
	}
	
	/**
	 * Queues an unforced refresh on the event dispatch thread and returns at once.
	 */
	protected void refresh(){
		Runnable runnable = new Runnable() {
			public void run(){
				refresh(false);
			}	
		};
		SwingUtilities.invokeLater(runnable);		
	}
	
	/**
	 * Variant of refresh(boolean) that runs every step on the calling thread and handles errors
	 * itself; it builds the filter the same way.
	 */
	protected void refresh_old(boolean forced) {
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			dataChangeHighlighter.stop();
			if( tableDataSource != null){
				application.getOrderManager().removeListner(ordersListener);
			}
			
			Long orderNum = null;
			orderNumField.check();
			Number num = orderNumField.getNumber();
			orderNum = (num == null ? null : new Long(num.longValue()));
			
			String symbol =  symbolField.getText().trim();
			if (symbol.length() == 0)
				symbol = null;
			String instrumentType = null;
			int indexInst = instrumentTypeCombo.getSelectedIndex(); 
			
			if(indexInst!= 0)
				instrumentType = application.getStockAnagManager().getInstrumentsTypesList()[indexInst-1][0];
				
			String sign = null;
			
			int indexSign = signCombo.getSelectedIndex();
			if (indexSign != 0) {
				// Sign index 1 sends C, index 2 sends V, and index 0 sends no sign.
				sign = (indexSign == 1 ? "C" : "V");
			}
			
			String place = null;
			int indexPlace = placeCombo.getSelectedIndex();
			if(indexPlace!= 0)
				place = application.getStockAnagManager().getMarketsList()[indexPlace-1][0];
			
			int index = accountCombo.getSelectedIndex();			
			String selectAccount = (index == 0 ? null : accountsIds[index-1]);
			
			// The status digits are sent unchanged; OrdersListener.getData turns 00000 into 00010.
			OrdersFilterData ordersFilterData = new OrdersFilterData(symbol, place, instrumentType, orderNum, selectAccount, statusFilterSequence, sign);
			
			TableDataI data = ordersListener.getData(ordersFilterData, forced);
			
			parameters = (symbol == null ? " " : symbol) + "|" + indexPlace + "|" + (orderNum == null ? " " : num.toString()) + "|" + 0 + "|" + indexInst + "|" + getSelectedStatusCheck();
			
			tableDataSource.setData(data);
			application.getOrderManager().subscribeOrders(ordersListener, ordersFilterData);
			dataChangeHighlighter.start();
			setCursor(Cursor.getDefaultCursor());
		}catch (Exception e) {
			setCursor(Cursor.getDefaultCursor());
			if(e instanceof ApplicationException){
				ApplicationException exception = (ApplicationException) e;
				long error = exception.getErrorCode();				
   				if(error == 666903L){
   					application.showMessageDialog(application.getResourceStringParameter("BAD_FORMAT_WARNING", exception.getErrorParameters()[0]), application.getResourceString("WARNING_LABEL"));
   					return;
   				} else {
   					application.handleException(e);
   				}
			} else {
				application.handleException(e);
			}
		}
	}
	
	/**
	 * Reloads the table from the filter widgets on a window worker. doBefore sets the wait cursor,
	 * doInBackground unsubscribes, fetches and resubscribes, and doAfter restores the cursor and
	 * reports failures. forced true skips the cached-orders shortcut in OrdersListener.getData.
	 */
	protected void refresh(boolean forced) {
		InternalWindowSwingWorker<TableDataI, Object> worker = new InternalWindowSwingWorker<TableDataI, Object>() {

			protected void doBefore() {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
			
			protected TableDataI doInBackground() throws Exception{
				// Stopping the highlighter and removing the listener first means no pushed update
				// reaches the table until the new rows are set and the listener is subscribed
				// again below.
				dataChangeHighlighter.stop();
				if( tableDataSource != null){
					application.getOrderManager().removeListner(ordersListener);
				}
				
				Long orderNum = null;
				orderNumField.check();
				Number num = orderNumField.getNumber();
				orderNum = (num == null ? null : new Long(num.longValue()));
				
				String symbol =  symbolField.getText().trim();
				if (symbol.length() == 0) symbol = null;
				String instrumentType = null;
				int indexInst = instrumentTypeCombo.getSelectedIndex(); 
				
				// Instrument index i selects column 0 of row i-1 of the type list, so index 3
				// sends the code of the third type.
				if(indexInst!= 0)
					instrumentType = application.getStockAnagManager().getInstrumentsTypesList()[indexInst-1][0];
					
				String sign = null;
				
				int indexSign = signCombo.getSelectedIndex();
				if (indexSign != 0) {
					sign = (indexSign == 1 ? "C" : "V");
				}
				
				String place = null;
				int indexPlace = placeCombo.getSelectedIndex();
				if(indexPlace!= 0)
					place = application.getStockAnagManager().getMarketsList()[indexPlace-1][0];
				
				int index = accountCombo.getSelectedIndex();			
				// Index 0 is the all-accounts entry and sends no account.
				String selectAccount = (index == 0 ? null : accountsIds[index-1]);
				
				OrdersFilterData ordersFilterData = new OrdersFilterData(symbol, place, instrumentType, orderNum, selectAccount, statusFilterSequence, sign);
				
				TableDataI data = ordersListener.getData(ordersFilterData, forced);
				// Stores the window's parameter string in the inherited parameters field, using
				// the slot order the constructor reads; unlike getParameters it has no account
				// slot.
				parameters = (symbol == null ? " " : symbol) + "|" + indexPlace + "|" + (orderNum == null ? " " : num.toString()) + "|" + 0 + "|" + indexInst + "|" + getSelectedStatusCheck();
				
				// setData replaces the shown rows before subscribeOrders, so updates pushed
				// afterwards find them.
				tableDataSource.setData(data);
				application.getOrderManager().subscribeOrders(ordersListener, ordersFilterData);
				dataChangeHighlighter.start();
				
				return data;
			}
			
			protected void doAfter(){
				setCursor(Cursor.getDefaultCursor());
				try{
					// get rethrows any exception from doInBackground wrapped in
					// ExecutionException, and the branches below unwrap it.
					TableDataI i = get();
				} catch (InterruptedException e1) {
					LoggingService.getDefaultLogger().logError(this, e1);
				} catch (ExecutionException e1) {
					if(e1.getCause() instanceof Exception){
						if(e1.getCause() instanceof ApplicationException){
							ApplicationException ae = (ApplicationException)e1.getCause();
							long error = ae.getErrorCode();				
			   				// Error code 666903 shows a warning built from the exception's first
			   				// parameter instead of going to the generic handler.
			   				if(error == 666903L){
			   					application.showMessageDialog(application.getResourceStringParameter("BAD_FORMAT_WARNING", ae.getErrorParameters()[0]), application.getResourceString("WARNING_LABEL"));
			   					return;
			   				} else {
			   					application.handleException(e1);
			   				}
						} else {
							application.handleException(e1);
						}						
					} else {
						LoggingService.getDefaultLogger().logError(this, e1);
					}
				}
			}
		};
		
		worker.executeEhanced(OrdersWindow.this);				
		
	}
	
	/**
	 * Cancels one order when it has a number and allowCancel is not 0; allowCancel must not be
	 * null. When the user setup asks for confirmation, a dialog decides; otherwise the delete goes
	 * ahead directly.
	 */
	protected void deleteOrder(Number orderId, Number orderNumber, Number allowCancel){	
		if(orderNumber!=null && allowCancel.intValue()!=0) {
			boolean result = true;
			if(application.getUserSetup().getShowCancelMsg()){
				String text = application.getResourceStringParameter("DELETE_ORDER_WARNING", orderNumber);
				result = application.showCancelOrderDialog(text, application.getResourceString("UPPER_DELETE_ORDER"), null);	
			}
			
			if(result) application.getOrderEntryManager().deleteOrder(orderId);
		}
	}
	
	/**
	 * Opens the note dialog centered on this window and kept inside the scroller area, then sends
	 * the new note only when the dialog's text is non-null and differs from the old note; errors
	 * from the manager are printed.
	 */
	protected void changeNotaOrder(final Number ordernum, final String nota, final Number orderId){		
        ChangeNoteDialog dialog = new ChangeNoteDialog(application, application.getExternalFrame(), nota, ordernum);
        dialog.pack();
                
        Point p1 = getLocationOnScreen();
        Point p2 = application.scroller.getLocationOnScreen();
        Dimension dim1 = getSize();
        Dimension dim2 = dialog.getSize();
        Dimension dim3 = application.getScrollerSize();
        // Centers on this window: a window at x 100 with width 600 and a dialog of width 200 give
        // xd = 100+300-100 = 300. The dialog then snaps to the scroller's left or right edge if it
        // would fall outside, and moves up if its bottom would pass the scroller's bottom.
        int xd = p1.x+(dim1.width/2-(dim2.width/2));
        int yd = p1.y+(dim1.height/2-(dim2.height/2));
        
        if(xd<p2.x){
            if(yd>(p2.y+dim3.height-dim2.height)){
                dialog.setLocation(p2.x, (p2.y+dim3.height-dim2.height));
            } else {
            dialog.setLocation(p2.x, yd);
            }	
        } else if(xd>(p2.x+dim3.width-dim2.width)) {
            if(yd>(p2.y+dim3.height-dim2.height)){
                dialog.setLocation((p2.x+dim3.width-dim2.width), (p2.y+dim3.height-dim2.height));
            } else {
            dialog.setLocation((p2.x+dim3.width-dim2.width), yd);
            }
        }  else {
            if(yd>(p2.y+dim3.height-dim2.height)){
                dialog.setLocation(xd, (p2.y+dim3.height-dim2.height));
            } else {
            dialog.setLocation(xd, yd);
            }
        }
        
        dialog.setVisible(true);
        final String res = dialog.getText();
        
        if(res!=null && !res.equals(nota)) {
        	Runnable runnable = new Runnable() {
    			public void run() {
    				try {
    					application.getOrderEntryManager().changeOrderNote(orderId, res);
    				} catch (IWException e) {
    					e.printStackTrace();
    				}
                }
    		};
    		new Thread(runnable).run();
        }
	}
	
	/**
	 * Opens the small order entry window for an order that can be modified; otherwise it shows a
	 * warning explaining why not. Only PND or ACM orders qualify, and only with a cancel state
	 * (field 16) of null, NOR or REJ, a price in field 9, and no ECO price parameter in field 19.
	 */
	protected void modifyOrder(DataI order) {
		boolean modMkt = false;
		
		if(order!=null){
			String status = (String)order.getFieldValue(15);
			String flag = (String)order.getFieldValue(38);
			// Field 38 equal to 1 sets modMkt, which keeps the full ordered quantity and is passed
			// on to the window.
			if(flag!=null && flag.equals("1")){
				modMkt = true;
			}else{
				modMkt = false;
			}			
			if(status!=null && (status.equals(PND) || status.equals(ACM))){
				String cancelStatus = (String)order.getFieldValue(16);
				if(cancelStatus!=null && !cancelStatus.equals("NOR") && !cancelStatus.equals("REJ")){
					application.showMessageDialog(application.getResourceString("CANCEL_MODIFY_WARNING"), application.getResourceString("WARNING_LABEL"), new Dimension(200, 90));
				} else {
					String priceParam = (String)order.getFieldValue(19);
					Number price = (Number)order.getFieldValue(9);
										
					// && binds before ||, so either an ECO price parameter or a missing price
					// blocks the change.
					if(priceParam != null && priceParam.equals("ECO") || price==null){
						application.showMessageDialog(application.getResourceString("BEST_MODIFY_WARNING"), application.getResourceString("WARNING_LABEL"), new Dimension(200, 90));
					} else {
						Point p2 = getLocation();
						// The window opens to the right of this one, or 172 pixels left of this
						// window's x when that would pass the external frame's width; it opens 20
						// pixels lower.
						if((p2.x + getWidth() + 172)>application.getExternalFrame().getWidth()){
							p2.x -= 172;
						} else {
							p2.x += getWidth();
						}
						
						Number orderQty = (Number)order.getFieldValue(11);
						Number exeQty = (Number)order.getFieldValue(12);
						long quantity = 0;
						
						// Quantity is ordered minus executed, e.g. 100 and 30 give 70; with modMkt
						// or no executed value it is the full ordered quantity, and it is 0 when
						// there is no ordered quantity.
						if(orderQty != null){
							if(exeQty!=null && !modMkt){
								quantity = orderQty.longValue() - exeQty.longValue();
							}else{
								quantity = orderQty.longValue();
							}
						}
						
						DetachInternalWindowAction a = new DetachInternalWindowAction(
								"modify", 
								application,
								SmallOrderEntryWindow.class,
								new Class[] {Application.class, String.class, String.class, double.class, long.class, String.class, String[].class, DataI.class, boolean.class, JInternalFrame.class}
						);
						// The arguments follow the Class array above: fields 4 and 3 as strings,
						// then the price, quantity and field 24, no string array, the row, modMkt
						// and this window.
						a.setConstructorParameters(new Object[]{application, (String)order.getFieldValue(4), (String)order.getFieldValue(3), ((price==null) ? 0 : price.doubleValue()), quantity, (String)order.getFieldValue(24), null, order, modMkt, this});
						a.setPoint(new Point(p2.x, p2.y+20));
						a.perform();					
					}
				}
			} else {
				application.showMessageDialog(application.getResourceString("MODIFY_RESTRICT_WARNING"), application.getResourceString("WARNING_LABEL"), new Dimension(200, 90));
			}
		}
	}
	
	/**
	 * Cancels every order that getOrdersOnMarket returns, after an optional confirmation; if there
	 * are none it only warns. The delete request runs on a new thread.
	 */
	protected void deleteAllOrders(){
		Number[] ordersIds = ordersListener.getOrdersOnMarket();		
		if(ordersIds==null || ordersIds.length==0) {
			application.showMessageDialog(application.getResourceString("NO_DEL_ORDERS_WARNING"), application.getResourceString("WARNING_LABEL"));
			return;
		} else {
			boolean delete = true;
			if(application.getUserSetup().getShowCancelMsg()){
				delete = application.showCancelOrderDialog(application.getResourceString("DELETE_ALL_WARNING"), application.getResourceString("WARNING_LABEL"), null);	
			}
			
			if(delete) {
				final Number[] oids = ordersIds;
				Runnable runnable = new Runnable() {
					public void run() {
						application.getOrderEntryManager().deleteOrders(oids);
					}
				};
				new Thread(runnable).start();
			}
		}
	}
		
	/**
	 * Brings this window to the given freeze state; actionFreezeColumn toggles, so it is called
	 * only when the state differs.
	 */
	public void checkFreeze(boolean freeze){
		if(freeze != freezeColumn){
			actionFreezeColumn();
		}
	}
	
	/**
	 * Reloads the Order colors and fonts, applies them to the renderer and both tables, refits the
	 * window and repaints; the font-and-color action receives the new graphics so it opens with
	 * them.
	 */
	public void reloadGraphics(){
		ordersRenderer.setOrderStatusColor(application.getFontsColors().getOrderStatusColor());
		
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
		confAction.setConstructorParameters(new Object[] {application, tableGraphics, "Order", "Order"});
		setFreezePaneFontColor();
		fitWindow(getLocation().x, getLocation().y);		
		oldFontSize = contentFont.getSize();
		table.repaint();
	}
	
	/**
	 * Replaces the highlighter with a new one that has the given flags and the user's colors,
	 * after stopping and detaching the old one; the new highlighter is not started here, and the
	 * next refresh starts it.
	 */
	public void setHighlighterEnabled(boolean flag, boolean mono){
		if (dataChangeHighlighter != null) { dataChangeHighlighter.stop(); dataChangeHighlighter.removeAslistner(); }
		dataChangeHighlighter = new TableDataChangeHighlighter(this, table, tableFormat.getMonitoredColums());
		dataChangeHighlighter.setEnabled(flag);
		dataChangeHighlighter.setMonocromatic(mono);
		dataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()),
										new Color(application.getUserSetup().getBiColor1()),
										new Color(application.getUserSetup().getBiColor2()));
			
	}
	
	/**
	 * True only when the system property disableModifyOrder parses as true, ignoring case; an
	 * absent property gives false.
	 */
	public boolean getDisableModifyOrder(){
		String param = System.getProperty("disableModifyOrder");
		if(param!=null){
			return (new Boolean(param)).booleanValue();
		} else {
			return false;
		}		
	}
	
	/**
	 * Toggles the freeze state. Freezing removes the name column from the main format because the
	 * freeze pane already shows the name from field 6; unfreezing adds it back. The table is then
	 * rebuilt, and the application is told the new state for this window class.
	 */
	protected void actionFreezeColumn(){
		freezeColumn = !freezeColumn;
		if(!freezeColumn){
			tableFormat.addVisibleColumn("name");
		} else {
			tableFormat.removeVisibleColumn("name");
		}
		reloadTableFormat();		
		application.checkFreeze("it.milevo.app.redux.application.OrdersWindow", freezeColumn);
	}

	public String getHelpName(){
		return "ordini_(ord).htm";
	}
	
	private String getSelectedStatusCheck(){
		return statusFilterSequence;
	}
	
	/**
	 * Builds symbol|place|order number|0|instrument|status|account from the widgets, in the slots
	 * the constructor reads; empty values become a single space. The account slot holds the
	 * combo's label, which the constructor restores with setSelectedItem. Example: ABC, place 2,
	 * no number, type 0 and the default status give ABC|2| |0|0|11110| followed by the account
	 * label.
	 */
	public String getParameters(){       
		
		Number num = orderNumField.getNumber();
		Long orderNum = (num == null ? null : new Long(num.longValue()));
		String symbol =  symbolField.getText().trim();
		if (symbol.length() == 0)
			symbol = null;
		int indexInstrument = instrumentTypeCombo.getSelectedIndex();		
		int indexPlace = placeCombo.getSelectedIndex();
		String selectedAccount = (String)accountCombo.getSelectedItem();
		
        parameters = (symbol == null ? " " : symbol) + "|" + indexPlace + "|" + (orderNum == null ? " " : num.toString()) + "|" + 0 + "|" + indexInstrument + "|" + getSelectedStatusCheck()+ "|" + selectedAccount;
        
        return parameters;
	}

	protected boolean closing = false;
	
	/**
	 * Detaches the listener, the highlighter and the table's listeners, saves each column's view
	 * position into the table format and registers it with the application, then closes the symbol
	 * searcher and the suggestion list.
	 */
	public void onClose() {
		closing = true;
		application.getOrderManager().removeListner(ordersListener);
		dataChangeHighlighter.stop();
		tableDataSource.removeTableModelListener(table);
		tableDataSource.removeTableModelListener(dataChangeHighlighter);
		table.removeListeners();
		
		((DragSourceTable)table).onClose();
		
		// For each model column i, records its current view index with width 0; the merge then
		// copies these positions into tableFormat.
		ClientTableFormat ctf = new ClientTableFormat();
    	Enumeration e = table.getColumnModel().getColumns();
    	int i = 0;
    	while(e.hasMoreElements()) {
    		TableColumn tc = (TableColumn)e.nextElement();
    		ColumnFormat cf = tableFormat.getColumn(i);
    		int visibleCol = table.convertColumnIndexToView(i);
    		int w = 0;
    		ctf.setVisibleColumnInfo(cf.getColumnName(), 0, visibleCol);
    		i++;
        }
    	tableFormat.merge(ctf);          
    	application.configureTableFormat("Order", tableFormatName, tableFormat, this);
    	
    	if(searcher != null) searcher.close();
    	if(listTooltip != null) listTooltip.close();
	}
	
	/**
	 * Default arguments for the (Application, String[]) constructor, both null.
	 */
	public static Object[] getDefaultParameters(){
		return new Object[] {null, null};
	}
	
	public static Class[] getConstructorParamClasses(){
		return new Class[] {Application.class, String[].class};
	}
	
	/**
	 * Passes the saved parameter array from windowInfo, or null when there is none, which the
	 * constructor treats as no filters.
	 */
	public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl){
		String[] array = null;
		
		if (windowInfo != null) {
			array = windowInfo.createArrayParameters();
		}
		return  new Object[] {appl, array};
	}	

	/**
	 * Groups the loaded orders into strategies using two links: field 27 holds an order's parent
	 * number and field 23 a linked second parent. It fills children (parent number to child
	 * numbers) and fathers (one entry per linked pair), then writes one text section per strategy
	 * into a local buffer, linked pairs first and single parents after.
	 */
	public void findStrategy(){
		Hashtable children = new Hashtable();
		Hashtable fathers = new Hashtable();

		TableDataI orders = tableDataSource.getDataSource();
		if(orders != null){
			for(int i=0;i<orders.getRowCount();i++){
				DataI d = orders.getRowData(i);
				Object f = d.getFieldValue(27);
				Object b = d.getFieldValue(23);
				
				if(f!=null){
					Object num = d.getFieldValue(1);
					Vector vect = (Vector)children.get(f);
					if(vect==null){
						vect = new Vector();
						children.put(f, vect);
					}
					vect.add(num);
				} else if(b!=null && fathers.get(b)==null){
					Object num = d.getFieldValue(1);
					fathers.put(num, b);										
				}
			}
			
			int i = 0;
			StringBuffer sb = new StringBuffer();
			
			// Strategie del tipo 2 padri con i rispettivi figli
			if(fathers.size()!=0){
				Enumeration e = fathers.keys();
				while(e.hasMoreElements()){
					sb.append("---------- Strategia " + (i+1) + " ----------\n");
					Object f1 = e.nextElement();
					Object f2 = fathers.get(f1);
					sb.append(" Padre 1 ---- " + f1 + "\n");
					Vector vect = (Vector)children.get(f1);
					if(vect!=null){
						for(int j=0;j<vect.size();j++){
							sb.append("        figlio " + (j+1) + " ---- " + vect.elementAt(j) + "\n");
						}
					}
					
					sb.append(" Padre 2 ---- " + f2 + "\n");
					vect = (Vector)children.get(f2);
					if(vect!=null){
						for(int j=0;j<vect.size();j++){
							sb.append("        figlio " + (j+1) + " ---- " + vect.elementAt(j) + "\n");
						}
					}
					
					// Both parents' child lists are removed here, so the single-parent pass below
					// lists only parents that are not part of a pair.
					children.remove(f1);
					children.remove(f2);
					
					i++;
				}
			}
			
			// Strategie del tipo 1 padre e n figli
			if(children.size()!=0){
				Enumeration e = children.keys();
				while(e.hasMoreElements()){
					sb.append("---------- Strategia " + (i+1) + " ----------\n");
					Object f = e.nextElement();
					sb.append(" Padre ---- " + f + "\n");
					Vector vect = (Vector)children.get(f);
					if(vect!=null){
						for(int j=0;j<vect.size();j++){
							sb.append("        figlio " + (j+1) + " ---- " + vect.elementAt(j) + "\n");
						}
					}
					i++;
				}
			}
		}
	}	
	
	/**
	 * Asks the order manager to show this order's strategy on a new thread, with the wait cursor
	 * set meanwhile; a null order does nothing.
	 */
	public void createStrategyTree(DataI order) {
		if(order != null){
			final DataI o = order; 
			Runnable runnable = new Runnable() {
				public void run(){
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					application.getOrderManager().viewStrategy(o);
					setCursor(Cursor.getDefaultCursor());
				}	
			};

			new Thread(runnable).start();				
		}
	}
	
	/**
	 * Returns a table that maps each parent's order id (field 0) to its children's ids for the
	 * strategy around one order, and prints the tree to standard output. There are three cases:
	 * the order has no links, it has a partner in field 23, or it has a parent in field 27. Any
	 * exception, including one caused by a missing related row, shows the incomplete-strategy
	 * warning and returns null.
	 */
	public Hashtable findStrategyFromOrder(DataI order){
		Hashtable result = null;
		
		try{
			TableDataI data = (TableDataI) tableDataSource.getDataSource();
			
			Object num = order.getFieldValue(1);
			Object id = order.getFieldValue(0);
			Object f = order.getFieldValue(27);
			Object b = order.getFieldValue(23);
			
			// An order with no links is treated as a parent: its children are the rows whose field
			// 27 equals its number (field 1); if there are none, a warning is shown and null is
			// returned.
			if(f == null && b == null){
				Vector vectorNum = new Vector();
				Vector vectorId = new Vector();
				
				for(int i=0;i<data.getRowCount();i++){
					DataI o = data.getRowData(i);
					Object parent = o.getFieldValue(27);
					if(o != null && parent != null && parent.equals(num)){
						vectorNum.add(o.getFieldValue(1));
						vectorId.add(o.getFieldValue(0));
					}
				}
				
				if(vectorNum.size() == 0){
					application.showMessageDialog(
							application.getResourceString("NO_STRATEGY_WARNING") + " " + num,
							application.getResourceString("WARNING_LABEL"));
					return null;
				}
				
				result = new Hashtable();
				result.put(id, vectorId);
				StringBuffer sb = new StringBuffer("------- STRATEGIA -------\nPadre ----- " + num + "\n");
				for(int i=0;i<vectorNum.size();i++){
					sb.append("      Figlio " + (i+1) + " ----- " + vectorNum.elementAt(i) + "\n");
				}
				System.out.println(sb.toString());			
				
			} else if(b != null){
				// For a partnered parent, one scan collects its own children, the partner's
				// children and the partner's id.
				Vector brotherChildren = new Vector();
				Vector idBrotherChildren = new Vector();
				Vector numChildren = new Vector();
				Vector idChildren = new Vector();
				Object idBrother = null;
				
				for(int i=0;i<data.getRowCount();i++){
					DataI o = data.getRowData(i);
					Object oNum = o.getFieldValue(1);
					Object parent = o.getFieldValue(27);
					if(o != null && parent != null && num.equals(parent)){
						numChildren.add(oNum);
						idChildren.add(o.getFieldValue(0));
					} else if(o != null && parent != null && b.equals(parent)){
						brotherChildren.add(oNum);
						idBrotherChildren.add(o.getFieldValue(0));
					} else if(o != null && oNum.equals(b)){
						idBrother = o.getFieldValue(0);
					}
				}
				
				result = new Hashtable();				
				result.put(id, idChildren);
				StringBuffer sb = new StringBuffer("------- STRATEGIA -------\n");
				sb.append("Padre 1 ----- " + num + "\n");
				for(int i=0;i<numChildren.size();i++){
					sb.append("      Figlio " + (i+1) + " -----" + numChildren.elementAt(i) + "\n");
				}
				
				// Hashtable rejects a null key, so when the partner's row is not loaded this put
				// throws and the catch reports an incomplete strategy.
				result.put(idBrother, idBrotherChildren);
				sb.append("Padre 2 ----- " + b + "\n");
				for(int i=0;i<brotherChildren.size();i++){
					sb.append("      Figlio " + (i+1) + " -----" + brotherChildren.elementAt(i) + "\n");
				}
				
				System.out.println(sb.toString());		
			} else if(f != null){
				// For a child order, one scan finds a sibling (same parent, different number; the
				// last one found is kept), the parent row and the parent's partner from field 23;
				// when there is a partner, a second scan collects its children and its id.
				Object brother = null;
				Object idBrother = null;
				DataI father = null;
				Object idFather = null;
				Object uncle = null;
				Object idUncle = null;
				Vector cousins = new Vector();
				Vector idCousins = new Vector();
				
				for(int i=0;i<data.getRowCount();i++){
					DataI o = data.getRowData(i);
					Object oNum = o.getFieldValue(1);
					Object parent = o.getFieldValue(27);
					if(o != null && parent != null && !num.equals(oNum) && f.equals(parent)){
						brother = o;
						idBrother = o.getFieldValue(0);
					} else if(o != null && f.equals(oNum)){
						father = o;
						idFather = o.getFieldValue(0);
						uncle = o.getFieldValue(23);						
					}
				}
				
				if(uncle != null){
					for(int i=0;i<data.getRowCount();i++){
						DataI o = data.getRowData(i);
						Object oNum = o.getFieldValue(1);
						Object parent = o.getFieldValue(27);
						if(o != null && parent != null && uncle.equals(parent)){
							cousins.add(oNum);
							idCousins.add(o.getFieldValue(0));
						} else if(o != null && uncle.equals(oNum)){
							idUncle = o.getFieldValue(0);
						}
					}
				}
				
				Vector temp = new Vector();
				StringBuffer sb = new StringBuffer("------- STRATEGIA -------\n");
				sb.append("Padre 1 ----- " + f + "\n");
				sb.append("      Figlio 1 -----" + num + "\n");
				temp.add(id);
				if(brother != null){
					sb.append("      Figlio 2 -----" + brother + "\n");
					temp.add(idBrother);
				}
				// The parent's entry holds this order's id and the sibling's; a missing parent row
				// gives a null key, which throws and ends in the catch.
				result = new Hashtable();
				result.put(idFather, temp);
				if(uncle != null){
					sb.append("Padre 2 ----- " + uncle + "\n");
					for(int i=0;i<cousins.size();i++){
						sb.append("      Figlio " + (i+1) + "-----" + cousins.elementAt(i) + "\n");
					}
					result.put(idUncle, idCousins);
				}
				
				System.out.println(sb.toString());		
			}			
		} catch (Exception e){
			e.printStackTrace();
			application.showMessageDialog(
					application.getResourceString("INCOMPLETE_STG_WARNING"),
					application.getResourceString("WARNING_LABEL"));

			return null;
		}
		return result;		
	}
	
	/**
	 * Extra print line that names the selected account after AVAILABILITY_LABEL; returns null when
	 * the all-accounts entry is selected.
	 */
	class FirstStringPrinter implements StringPrinterI {		
		public String getValue() {
			if(accountCombo.getSelectedIndex()!=0){
				return application.getResourceString("AVAILABILITY_LABEL") + " " + accountCombo.getSelectedItem();
			} else {
				return null;
			}
		}		
	}
	
	/**
	 * Hands the print action the tables that exist at print time, so a rebuilt table is printed
	 * rather than the one present when the menu was built.
	 */
	class TablePrinter implements TablePrinterI {		
		public JTable getValue() {			
			return table;
		}

		public JTable getFreezeValue() {
			return freezeTable;
		}		
	}
	
	/**
	 * Compares two rows by the rank of their status (field 15) in statusArray, then by field 2,
	 * where the larger value compares as the smaller; a null status or a null field 2 compares
	 * below any value. Example: ACS (rank 1) against TEX (rank 7) gives -1; two TEX rows with
	 * field 2 of 100 and 200 give 200-100 = 100.
	 */
	protected static Sortable ordersComparer = new Sortable() {
        public long compare(final Object order1, final Object order2) {
        	ArrayData data1 = (ArrayData) order1;
        	ArrayData data2 = (ArrayData) order2;

        	String status1 = (String) data1.getFieldValue(15);
        	String status2 = (String) data2.getFieldValue(15);
        	
        	if (status1 == null) {
        		if (status2 == null) {
        			return 0;
        		}
        		return -1;
        	} else if (status2 == null) {
    			return 1;
        	}
        	
        	// Linear search; a status not in the array gets index statusArray.length and ranks
        	// after every listed status.
        	int i=0;
        	while (i<statusArray.length && !status1.equals(statusArray[i]))
        		i++;

        	int j=0;
        	while (j<statusArray.length && !status2.equals(statusArray[j]))
        		j++;
			if (i < j) {
				return -1;
			} else if (i > j) {
				return 1;
			}
        	
        	Number date1 = (Number) data1.getFieldValue(2);
        	Number date2 = (Number) data2.getFieldValue(2);
        	if (date1 == null) {
        		if (date2 == null) {
        			return 0;
        		}
        		return -1;
        	} else if (date2 == null) {
    			return 1;
        	}
        	return date2.longValue() - date1.longValue();
        }
	};	

	/**
	 * Keeps the boxes and statusFilterSequence in step. Ticking or unticking a box from code calls
	 * this listener again, and the cascades below rely on that. Example: with all four group boxes
	 * ticked, unticking ALL clears the four boxes, each event zeroes that box's digit, and the
	 * result is 0000 followed by the fifth digit.
	 */
	class CheckBoxControl implements ItemListener { 
	    
        public void itemStateChanged(ItemEvent ie) {
            // Any newly ticked box sets its own digit; once the four group boxes are all ticked,
            // ALL is ticked too, which calls back with the ALL label and only writes digits that
            // are already 1.
            if(ie.getStateChange()==ItemEvent.SELECTED){  
                setStatusCheckBox(((JCheckBox)ie.getItem()).getText());                

                if (activeOrdersCheck.isSelected() && 
                		executedOrdersCheck.isSelected() && 
                		rejectedOrdersCheck.isSelected() && 
                		notExecutedOrdersCheck.isSelected()) {
                    	allOrdersCheck.setSelected(true);
                    }                
            }
            if(ie.getStateChange()==ItemEvent.DESELECTED){ 
            	// Unticking a group box clears ALL and that box's digit, found by matching its
            	// label in labelsStatus. Clearing ALL here calls this listener again, but with one
            	// group box now unticked the clear-all branch below does not run.
            	if(!((JCheckBox) ie.getItem()).getText().equals(ALL_STATUS)) {            		
                	allOrdersCheck.setSelected(false);
                	int i=0;
                	while (i<labelsStatus.length && !(((JCheckBox)ie.getItem()).getText()).equals(labelsStatus[i])){
                		i++;
                	}
                	statusFilterSequence = statusFilterSequence.substring(0,i)+ "0" + statusFilterSequence.substring(i+1);                	
                }
                // Unticking ALL clears the four group boxes only while all four are ticked.
                if(((JCheckBox)ie.getItem()).getText().equals(ALL_STATUS) && activeOrdersCheck.isSelected() && 
                		executedOrdersCheck.isSelected() && 
                		rejectedOrdersCheck.isSelected() && 
                		notExecutedOrdersCheck.isSelected()){
                		activeOrdersCheck.setSelected(false);
                		executedOrdersCheck.setSelected(false);
                		rejectedOrdersCheck.setSelected(false);
                		notExecutedOrdersCheck.setSelected(false);
                		statusFilterSequence = "0000" + statusFilterSequence.charAt(4);
                }                
            }
        }
	}
	
	/**
	 * Shows the strategy of the selected row, taken from the main table or, when that has no
	 * selection and freezing is on, from the freeze table; nothing happens if no column is
	 * selected.
	 */
	public class ActionStrategyFinder extends ActionTemplate{
		
		public ActionStrategyFinder(String name){
			super(name, null);
		}
		
		public void actionPerformed(ActionEvent e){
			JTable t = table;
			int viewCol = t.getSelectedColumn();
			if(viewCol<0 && freezeColumn) {
				t = freezeTable;
				viewCol = t.getSelectedColumn();
			}
			if(viewCol >= 0) {					
				t.convertColumnIndexToModel(viewCol);
				int row = t.getSelectedRow();
				row = tableDataSource.convertViewRowToModel(row);
				DataI order = (tableDataSource.getDataSource()).getRowData(row);
				createStrategyTree(order);
			}
		}
	}
	
	// ==================================== Freeze column action e model ==========================
	public class FreezeAction extends ActionTemplate {
		public FreezeAction(String name){
			super(name, OrdersWindow.this.application);
		}
		
		/**
		 * Toggles freezing; the popup relabels this action each time it opens.
		 */
		public void actionPerformed(ActionEvent e) {
			actionFreezeColumn();
		}
	}
	
	/**
	 * One-column model for the freeze table that shows field 6 of each row in the main table's
	 * current view order. It listens on tableDataSource and re-fires every change to its own
	 * listeners, which it stores in the enclosing window's listenerList because neither
	 * implemented interface declares one.
	 */
	public class FreezeDataSource implements TableModel, TableModelListener{
		
		public FreezeDataSource(){
			tableDataSource.addTableModelListener(this);			
		}			
		
		/**
		 * The row count follows the main table's view, not the data source, so both tables list
		 * the same number of rows.
		 */
		public int getRowCount() {
			return table.getRowCount();			
		}
		
		public int getColumnCount() {
			return 1;
		}
		
		public String getColumnName(int c) {					
			return application.getResourceString("DC_name");
		}
		
		public Class getColumnClass(int c) {
            return String.class;
        }
		
		public boolean isCellEditable(int r, int c) {
            return false;
        }
		
		/**
		 * View row r is converted through the main table, so sorting there reorders this column
		 * too; when there is no data or no row, a single space is shown.
		 */
		public Object getValueAt(int r, int c) {				
			int row = table.convertViewRowToModel(r);
			TableDataI data = tableDataSource.getDataSource();
            if(data == null)
                return " ";
            DataI rowData = data.getRowData(row);

            if(rowData == null)
                return  " ";
            
            return rowData.getFieldValue(6);
		}	
		
		public void setValueAt(Object value, int r, int c) {
        }
		
		public void addTableModelListener(TableModelListener l) {			
			listenerList.add(TableModelListener.class, l);
		}

		public void removeTableModelListener(TableModelListener l) {
			listenerList.remove(TableModelListener.class, l);
		}

		/**
		 * EventListenerList stores the class and the listener in pairs, so a match at i calls the
		 * listener at i+1; walking backwards notifies the most recently added listener first.
		 */
		public void fireTableChanged(TableModelEvent e) {
            Object[] listeners = listenerList.getListenerList();
            for(int i=listeners.length-1; i >= 0; i--) {
                e.getType();
                if(listeners[i] == TableModelListener.class){
                    ((TableModelListener)listeners[i+1]).tableChanged(e);
                }
            }            
        }

		public void tableChanged(TableModelEvent e) {		
			fireTableChanged(e);
		}		
	}
	
	/**
	 * Opens the filter window for this orders window on the event thread; if one is already
	 * registered with the windows manager, it is re-centered and shown instead of creating a
	 * second.
	 */
	public class ShowFilterAction extends AbstractAction {
		
		public ShowFilterAction(String name){
			super(name);
		}
		
		public void setName(String newName){
			putValue(NAME,  newName);
		}
		
		public void actionPerformed(ActionEvent e){
			Runnable runnable = new Runnable() {
				public void run(){
					SplashWindow splashWindow = application.getWindowsManager().getSplashWindow(OrdersWindow.this);
					// The new filter window is 370 by 230, centered on this window, and cut down
					// to the application's visible rectangle when it would stick out; its top-left
					// corner then comes from that intersection.
					if(splashWindow == null){
						Dimension dim = new Dimension(370, 230);
						splashWindow = new OrdersFilterWindow(dim);
						splashWindow.addToDesktopPane();
						
						Point p = getLocation();							
						Dimension dim1 = getSize();
						Dimension dim2 = splashWindow.getSize();
						int x = p.x+(dim1.width/2-dim2.width/2);
						int y = p.y+(dim1.height/2-dim2.height/2);
						
						Rectangle rect = application.getVisibleRect();			
						Rectangle r = new Rectangle(x, y, dim.width, dim.height);
						if(!rect.contains(r)){
							r = rect.intersection(r);
						}
												
						Point p1 = new Point(r.x, r.y);
						splashWindow.setLocation(p1);	
						
						application.getWindowsManager().addSplashWindow(OrdersWindow.this, splashWindow);
						splashWindow.show();
					} else {						
						Point p = getLocation();							
						Dimension dim1 = getSize();
						Dimension dim2 = splashWindow.getSize();
						Point p1 = new Point(p.x+(dim1.width/2-dim2.width/2),p.y+(dim1.height/2-dim2.height/2));
						splashWindow.setLocation(p1);
						splashWindow.show();
					}											
				}
			};
			
			SwingUtilities.invokeLater(runnable);
		}
	}
	
	/**
	 * Floating panel that lays out the outer window's filter widgets with OK, cancel and template
	 * buttons; the widgets belong to OrdersWindow, so the filter keeps its values between
	 * openings.
	 */
	public class OrdersFilterWindow extends SplashWindow {		
		
		protected Dimension preferedDimension;
		
		public OrdersFilterWindow(Dimension preferedDim){
			
			super(OrdersWindow.this.application, OrdersWindow.this.application.getResourceString("ORDER_FILTER_LABEL"), true);			
			preferedDimension = preferedDim;								
			setSize(preferedDimension);
			
			create();
			// The symbol suggestion list is hidden whenever this window is iconified, deactivated
			// or closed.
			if(listTooltip!=null) {
				addInternalFrameListener(new InternalFrameAdapter() {
					public void internalFrameIconified(InternalFrameEvent e) {
						listTooltip.setVisible(false);
					}
					public void internalFrameDeactivated(InternalFrameEvent e) { 
						listTooltip.setVisible(false);
					}
					public void internalFrameClosed(InternalFrameEvent e) {
						listTooltip.setVisible(false);
					}
		        });
			}			
		}
		
		/**
		 * Builds rows for symbol and market, instrument type and sign, and order number and
		 * account, separated by 6-pixel spacer rows, followed by the status boxes on one line; the
		 * buttons sit underneath between two stretching fillers, with the template button at the
		 * right.
		 */
		protected void create(){
			GridBagLayout gbl;
			GridBagConstraints gbc;
			JLabel l;
			// The spacer width is the window width less 26, so 370 gives 344.
			int width = preferedDimension.width - 26;
			
			
			firstPanelCheck = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
			firstPanelCheck.setBackground(confBgColor);
			gbl = new GridBagLayout();
			gbc = new GridBagConstraints();
			firstPanelCheck.setLayout(gbl);
			
		    gbc.anchor = GridBagConstraints.WEST;
		    gbc.insets = new Insets(3, 2, 0, 2);
		    GraphicUtil.gblAdd(firstPanelCheck, activeOrdersCheck, gbc, 0, 0, 1, 1);
		    GraphicUtil.gblAdd(firstPanelCheck, executedOrdersCheck, gbc, 1, 0, 1, 1);
		    GraphicUtil.gblAdd(firstPanelCheck, rejectedOrdersCheck, gbc, 2, 0, 1, 1);
		    GraphicUtil.gblAdd(firstPanelCheck, notExecutedOrdersCheck, gbc, 3, 0, 1, 1);
		    GraphicUtil.gblAdd(firstPanelCheck, allOrdersCheck, gbc, 4, 0, 1, 1);
		    
		    firstPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		    firstPanel.setBackground(confBgColor);
		    firstPanel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(),1), new LineBorder(application.getConfLine2Color(),1)));
		    firstPanel.setLayout(gbl);
		    
		    gbc.insets = new Insets(3, 2, 0, 2);
		    gbc.fill = GridBagConstraints.NONE;
		    gbc.weightx = 0;
		    gbc.anchor = GridBagConstraints.WEST;
		    
		    // 1a riga Symbol - Market
		    GraphicUtil.gblAdd(firstPanel, lblSymbol, gbc, 0, 0, 1, 1);
		    GraphicUtil.gblAdd(firstPanel, symbolField, gbc, 1, 0, 1, 1);
		    
		    gbc.insets = new Insets(3, 2, 0, 2);
		    GraphicUtil.gblAdd(firstPanel, lblPlace, gbc, 2, 0, 1, 1);
		    gbc.insets = new Insets(3, 2, 0, 2);
		    GraphicUtil.gblAdd(firstPanel, placeCombo, gbc, 3, 0, 1, 1);
		    
		    // blank line 1st
	        l = new JLabel("");
	        l.setPreferredSize(new Dimension(width, 6));            	
	        l.setMinimumSize(new Dimension(width, 6));
	        gbc.anchor = GridBagConstraints.CENTER;
    	    gbc.insets = new Insets(3, 0, 3, 0);
	        GraphicUtil.gblAdd(firstPanel, l, gbc, 0, 1, 4, 1);
	        
	        // 2a riga Type - Sign
	        gbc.weightx = 0;
	    	gbc.anchor = GridBagConstraints.WEST;
		    gbc.insets = new Insets(3, 2, 0, 2);	    
	        GraphicUtil.gblAdd(firstPanel, lblInstrumentType, gbc, 0, 2, 1, 1);
	        GraphicUtil.gblAdd(firstPanel, instrumentTypeCombo, gbc, 1, 2, 1, 1);
	    	    	
	        GraphicUtil.gblAdd(firstPanel, lblSign, gbc, 2, 2, 1, 1);
	        GraphicUtil.gblAdd(firstPanel, signCombo, gbc, 3, 2, 1, 1);
	        
	        // blank line 2nd
	        l = new JLabel("");
	        l.setPreferredSize(new Dimension(width, 6));
	        l.setMinimumSize(new Dimension(width, 6));
    	    gbc.insets = new Insets(3, 0, 3, 0);
	        
	        gbc.anchor = GridBagConstraints.CENTER;
	        GraphicUtil.gblAdd(firstPanel, l, gbc, 0, 3, 4, 1);
                    	
            // 3a riga Order Nbr - Account
	        gbc.anchor = GridBagConstraints.WEST;
		    gbc.insets = new Insets(3, 2, 0, 2);    
	        GraphicUtil.gblAdd(firstPanel, lblOrderNum, gbc, 0, 4, 1, 1);
	        GraphicUtil.gblAdd(firstPanel, orderNumField, gbc, 1, 4, 1, 1);   
	        
	        GraphicUtil.gblAdd(firstPanel, lblAccount, gbc, 2, 4, 1, 1);
	        GraphicUtil.gblAdd(firstPanel, accountCombo, gbc, 3, 4, 1, 1);
	        
	        // blank line 3th
	        l = new JLabel("");
	        l.setPreferredSize(new Dimension(width, 6));
	        l.setMinimumSize(new Dimension(width, 6));
    	    gbc.insets = new Insets(3, 0, 3, 0);
	        
	        gbc.anchor = GridBagConstraints.CENTER;
	        GraphicUtil.gblAdd(firstPanel, l, gbc, 0, 5, 4, 1);
	        
	        // riga check degli stati
	        gbc.insets = new Insets(3, 0, 0, 2);
            GraphicUtil.gblAdd(firstPanel, firstPanelCheck, gbc, 0, 6, 5, 1);	     	        
	        
	        // pulsante CANCEL
	        closeButton = GraphicUtil.createGradientTextButton(fontWindow, application.getResourceString("CANCEL_BTN_LABEL"), confBgColor);
	        closeButton.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));
			// Cancel only closes this filter window; the widget values stay as edited.
			closeButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					application.getWindowsManager().removeAndCloseSplashWindow(OrdersWindow.this);	
				}				
			});
			
			buttonPanel1 = GraphicUtil.createPanelWithInsets(new Insets(6, 3, 6, 1));
			buttonPanel1.setBackground(confBgColor);
			gbl = new GridBagLayout();
			gbc = new GridBagConstraints();
			buttonPanel1.setLayout(gbl);
			gbc.insets = new Insets(0, 10, 0, 10);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.weightx = 1;
			GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 0, 1, 1);
			gbc.insets = new Insets(0, 3, 0, 3);
			gbc.weightx = 0;			
	        GraphicUtil.gblAdd(buttonPanel1, searchButton, gbc, 1, 0, 1, 1); // SEARCH BUTTON		
			GraphicUtil.gblAdd(buttonPanel1, closeButton, gbc, 2, 0, 1, 1); // CANCEL BUTTON	
						
			gbc.weightx = 1;
			GraphicUtil.gblAdd(buttonPanel1, new JLabel(),gbc, 3, 0, 1, 1);
			
			gbc.weightx = 0;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets = new Insets(0, 0, 0, 0);
	        GraphicUtil.gblAdd(buttonPanel1, btnTemplates, gbc, 4, 0, 1, 1);  
	        
			finalPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
			finalPanel.setBackground(confBgColor);			
			finalPanel.setLayout(new BorderLayout(0, 0));			
			finalPanel.add("Center", firstPanel);
			finalPanel.add("South", buttonPanel1);
			
			getContentPane().add(finalPanel);						
		}
	}

	/**
	 * Applies the application's new background colors to the panel, the header renderer and the
	 * viewport, then revalidates.
	 */
	public void reloadLayout() {
		super.reloadLayout();
		
		bgColor = application.getBackgroundColor();
	    bg1 = application.getBackground1Color();
		fgColor = application.getForegroundColor();
		
		mainPanel.setBackground(bgColor);
		table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(tableFormat, 0, bgColor, headerMiddleBGColor));
		tableScrollPane.getViewport().setBackground(bgColor);
		
		invalidate();
		validate();		
	}
	
	/**
	 * Captures the filter as a named template. Account, instrument type and place are stored as
	 * their displayed texts and the sign as its index in text form; loadTemplate turns these back
	 * into selections.
	 */
	public OrdersFilterData getNewTemplate(String newName)throws ApplicationException{
	    OrdersFilterData ofd = new OrdersFilterData();
	    ofd.setSymbol(symbolField.getText());
	    ofd.setAccount((String)accountCombo.getSelectedItem());
	    ofd.setInstrumentType((String)instrumentTypeCombo.getSelectedItem());
	    Long orderNum = null;
	    orderNumField.check();
	    Number num = orderNumField.getNumber();
	    orderNum = (num == null ? null : new Long(num.longValue()));
	    ofd.setOrderNumber(orderNum);
	    ofd.setPlace((String)placeCombo.getSelectedItem());
	    ofd.setStatus(statusFilterSequence);
	    ofd.setSign("" + signCombo.getSelectedIndex());
	    ofd.setTemplateName(newName);
	    return ofd;
	}
	
	/**
	 * Submenu that rebuilds its list of template names each time it opens and empties itself on
	 * close, so saved or removed templates appear without rebuilding the popup; null names are
	 * skipped.
	 */
	public class TemplatesOrderFilterMenu extends JMenu{
		
		public TemplatesOrderFilterMenu(String name){
		    super(name);
		    addMenuListener(new MenuListener() {
		    	public void menuCanceled(MenuEvent e) {		    		
		        }
		    	public void menuDeselected(MenuEvent e){
		    		removeAll();		    	
		    	}
		    	
		    	public void menuSelected(MenuEvent e){
		    		String names[] = ordersTemplates.getTemplatesNames();
		            JMenuItem mi;
		            for(int i=0;names!=null && i<names.length; i++) {
		                ActionTemplate a;
		                if(names[i] == null) {
		                    continue;
		                }	
		                mi = new JMenuItem(names[i]);
		                mi.setBackground(confBgColor);
		    			mi.setForeground(confFgColor);
		    			mi.setFont(fontWindow);
		                a = new ReloadTemplatesAction(names[i]);
		                mi.setAction(a);
		                add(mi);
		            }
		    	}    		    	
		    });
		}
	}
	
	/**
	 * Loads the named template into the widgets; no search runs until the user confirms.
	 */
	public class ReloadTemplatesAction extends ActionTemplate{
		
		String templateName;
		
		public ReloadTemplatesAction(String name){
			super(name, OrdersWindow.this.application);
			templateName = name;
		}
		
		public void actionPerformed(ActionEvent e){
			OrdersFilterData ofd = (OrdersFilterData)ordersTemplates.getTemplate(templateName);
			loadTemplate(ofd);
		}
	}
	
	/**
	 * Writes a template back into the widgets. ALL is set before the single boxes so that the
	 * single settings decide the final digits, which CheckBoxControl writes into
	 * statusFilterSequence; the sign string must be 0, 1 or 2.
	 */
	public void loadTemplate(OrdersFilterData ofd){
		symbolField.setText(ofd.getSymbol());
		
		Number ordNum = ofd.getOrderNumber();
        orderNumField.setText(ordNum == null ? "" : ordNum + "");
		String account = ofd.getAccount();
		accountCombo.setSelectedItem(account);		
		String instType = ofd.getInstrumentType();		
		instrumentTypeCombo.setSelectedItem(instType);		
		String mkt = ofd.getPlace();
		placeCombo.setSelectedItem(mkt);
        String sign = ofd.getSign();
        Integer index = new Integer(sign);
        signCombo.setSelectedItem(signs[index.intValue()]);
        String status = ofd.getStatus();
        allOrdersCheck.setSelected(status.substring(0,4).equals("1111"));
        executedOrdersCheck.setSelected(status.charAt(EXEC_STATUS_POSITION) == '1');
        rejectedOrdersCheck.setSelected(status.charAt(REJECTED_STATUS_POSITION) == '1');
        notExecutedOrdersCheck.setSelected(status.charAt(NO_EXEC_STATUS_POSITION) == '1');
        activeOrdersCheck.setSelected(status.charAt(LIVE_STATUS_POSITION) == '1');
        activeAndExecuteOrdersCheck.setSelected(status.charAt(4) == '1');
	}
	
	/**
	 * Opens the template dialog with this window as its argument.
	 */
	public class AddToTemplatesAction extends ActionTemplate {
        public AddToTemplatesAction(String name) {
            super(name, OrdersWindow.this.application);
        }
        public void actionPerformed(ActionEvent e) {                               
            OrdersTemplateDialog dialog = new OrdersTemplateDialog(application, OrdersWindow.this);
            dialog.setVisible(true);            
         }
      }	
	
	/**
	 * Deletes the selected order, read from the main or freeze table like the other row actions;
	 * the row goes through tableDataSource.convertViewRowToModel before fields 0, 1 and 14 are
	 * read.
	 */
	public class ActionDeleteOrder extends ActionTemplate{
		
		public ActionDeleteOrder(String name){
			super(name, null);
		}
		
		public void actionPerformed(ActionEvent e){
			JTable t = table;
			int viewCol = t.getSelectedColumn();
			if(viewCol<0 && freezeColumn) {
				t = freezeTable;
				viewCol = t.getSelectedColumn();
			}
			if(viewCol >= 0) {
				int col = t.convertColumnIndexToModel(viewCol);
				int row = t.getSelectedRow();
				row = tableDataSource.convertViewRowToModel(row);
				
				Number orderId = (Number)(tableDataSource.getDataSource()).getRowData(row).getFieldValue(0);
				Number orderNumber = (Number)(tableDataSource.getDataSource()).getRowData(row).getFieldValue(1);
				Number allowCancel = (Number)(tableDataSource.getDataSource()).getRowData(row).getFieldValue(14);
				deleteOrder(orderId, orderNumber, allowCancel);
			}
		}
	}
	
	/**
	 * Modify action on F7; it checks the application's disable flag each time it runs and warns
	 * when no cell is selected.
	 */
	public class ActionModifyOrder extends ActionTemplate{
		
		public ActionModifyOrder(String name){
			super(name, null);
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0);
		}
		
		public void actionPerformed(ActionEvent e){
			boolean disable = OrdersWindow.this.application.getDisableModifyOrder();
			if(!disable){
				JTable t = table;
				int viewCol = t.getSelectedColumn();
				if(viewCol<0 && freezeColumn) { // freeze column contiene già name
					t = freezeTable;
					viewCol = t.getSelectedColumn();
				}
				if(viewCol >= 0) {					
					int col = t.convertColumnIndexToModel(viewCol);
					int row = t.getSelectedRow();
					row = tableDataSource.convertViewRowToModel(row);
					DataI order = (tableDataSource.getDataSource()).getRowData(row);
					modifyOrder(order);				
				} else {
					OrdersWindow.this.application.showMessageDialog(
							OrdersWindow.this.application.getResourceString("SELECT_MOD_WARNING"), 
							OrdersWindow.this.application.getResourceString("WARNING_LABEL"), 
							new Dimension(220, 70));
				}
			} else {
				OrdersWindow.this.application.showMessageDialog(
						OrdersWindow.this.application.getResourceString("MOD_DISABLE_WARNING"), 
						OrdersWindow.this.application.getResourceString("WARNING_LABEL"), 
						new Dimension(220, 70));
			}
		}
	}
	
	/**
	 * Change-note action, built only for institutional views; it passes field 1, the note in field
	 * 39 and field 0 to changeNotaOrder.
	 */
	public class ActionChangeNoteOrder extends ActionTemplate{
		
		public ActionChangeNoteOrder(String name){
			super(name, null);
		}
		
		public void actionPerformed(ActionEvent e){
			JTable t = table;
			int viewCol = t.getSelectedColumn();
			if(viewCol<0 && freezeColumn) {
				t = freezeTable;
				viewCol = t.getSelectedColumn();
			}
			if(viewCol >= 0) {
				int row = t.getSelectedRow();
				row = tableDataSource.convertViewRowToModel(row);
				Number orderId = (Number)(tableDataSource.getDataSource()).getRowData(row).getFieldValue(0);
				Number orderNumber = (Number)(tableDataSource.getDataSource()).getRowData(row).getFieldValue(1);
				String nota = (String)(tableDataSource.getDataSource()).getRowData(row).getFieldValue(39);

				changeNotaOrder(orderNumber, nota, orderId);
			}
		}
	}
	
	/**
	 * Delete-all action bound to F8 with modifier mask 2.
	 */
	public class ActionDeleteAllOrders extends ActionTemplate{
		
		public ActionDeleteAllOrders(String name){
			super(name, null);
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F8, 2);
		}
		public void actionPerformed(ActionEvent e){		
			deleteAllOrders();
		}
	}
	
	/**
	 * Forced refresh on the event thread, which searches rather than using the cached orders.
	 */
	public class RefreshAction extends ActionTemplate{
		
		public RefreshAction(String name){
			super(name, null);
		}
		
		public void actionPerformed(ActionEvent e){
			Runnable runnable = new Runnable() {
				public void run(){
					refresh(true);
				}
			};
			SwingUtilities.invokeLater(runnable);
		}
	}
	
	/**
	 * Supplies and maintains the window's order data: getData loads and sorts a result, and the
	 * update and insertRow callbacks merge pushed changes into orderData and, subject to the
	 * current filters, into the displayed data source.
	 */
	public class OrdersListener implements UpdateListener{
			
		/**
		 * Unsorted rows as returned by the manager; updates look rows up here by key, while the
		 * table shows a sorted copy.
		 */
		public UpdatableTableData orderData;
		public DataFormat dataFormat;		
		
		public OrdersListener(){			
			dataFormat = application.getDataFormat("Order"); 
		}
		
		/**
		 * Uses the manager's cached orders only when not forced, with no filter set and status
		 * 11110; otherwise it searches. The result is sorted with ordersComparer into a new table
		 * while orderData keeps the unsorted one; a null result clears orderData and returns null.
		 */
		public TableDataI getData(OrdersFilterData ofd, boolean forced) throws IWException {
			// All groups off is treated as live only, so a search always carries at least one
			// status group.
			if(ofd.getStatus().equals("00000")){
				ofd.setStatus("00010"); // select di default
			}
			
        	System.out.println("Ricerca: " + statusFilterSequence);
        	UpdatableTableData data = null;
        	if(!forced && ofd.getSymbol() == null && ofd.getInstrumentType() == null && ofd.getOrderNumber() == null && ofd.getPlace() == null && ofd.getSign() == null && ofd.getAccount()==null && ofd.getStatus().equals("11110")){
        		data = application.getOrderManager().getCachedOrders();
        	}else{
        		data = (UpdatableTableData) application.getOrderManager().search(ofd);
        	}
        
        	TableDataI sortedDataTable = null;
			if (data != null) {
				// QuickSort fills indeces with row positions in sorted order, and sortedData takes
				// the rows in that order.
				int[] indeces = new int[data.getRowCount()];
				Object[] array = (Object[]) data.getData();
				QuickSort orderSort = new QuickSort();
				orderSort.sort((Object[]) array, 0, array.length - 1, array.length, ordersComparer, indeces);
	        
	        	ArrayData[] sortedData = new ArrayData[array.length];
            
	        	for (int i = 0; i < indeces.length; i++){
	        		sortedData[i] = (ArrayData) data.getRowData(indeces[i]);
	        	}
	        
	        	sortedDataTable = new UpdatableTableData(7, sortedData);
	        	// orderData keeps the unsorted result, so update, insertRow and the order-id
	        	// helpers work on it rather than on the sorted copy.
	        	orderData = data;
			} else {
				orderData = null;
			}
			
			return sortedDataTable != null ? sortedDataTable : orderData;
		}
		
		/**
		 * Used by createTable; because of the cast, the data must be an UpdatableTableData or
		 * null.
		 */
		public void setData(TableDataI newData){
			orderData = (UpdatableTableData)newData;
			tableDataSource.setData(newData);
		}
		
		// Ordini attivi non in cancellazione
		// WAI/REQ/ACS/ACM/PND
		protected Number[] getActiveOrders(){
			// Ids (field 0) of orders in WAI, REQ, ACS, ACM or PND whose field 16 is null, NOR or
			// REJ; returns null instead of an empty array when there are none.
			if(orderData == null || orderData.getRowCount() == 0) {
				return null;
			}
			
			Vector ordersVect = new Vector();
			DataI row = null;
			String status = null;
			String canc = null;
			for(int i=0;i<orderData.getRowCount();i++){
				row = orderData.getRowData(i);
				status = (String)row.getFieldValue(15);
				if(status!=null && (status.equals("WAI") || status.equals("REQ") || status.equals("ACS") || status.equals("ACM") || status.equals("PND"))) {
					canc = (String)row.getFieldValue(16);
					if(canc == null || canc.equals("NOR") || canc.equals("REJ")) {
						ordersVect.add(row.getFieldValue(0));
					}
				}				
			}
			
			if(ordersVect.size()==0) return null;
			
			Number[] result = new Number[ordersVect.size()]; 
			
			for(int i=0;i<ordersVect.size();i++){
				result[i] =(Number)ordersVect.elementAt(i);
			}
			
			return result;
		}
		
		/**
		 * Same rule as getActiveOrders but without WAI; deleteAllOrders uses this list.
		 */
		protected Number[]  getOrdersOnMarket(){
			if(orderData == null || orderData.getRowCount() == 0) {
				return null;
			}
			
			Vector ordersVect = new Vector();
			DataI row = null;
			String status = null;
			String canc = null;
			for(int i=0;i<orderData.getRowCount();i++){
				row = orderData.getRowData(i);
				status = (String)row.getFieldValue(15);
				if(status!=null && (status.equals("REQ") || status.equals("ACS") || status.equals("ACM") || status.equals("PND"))) {
					canc = (String)row.getFieldValue(16);
					if(canc == null || canc.equals("NOR") || canc.equals("REJ")) {
						ordersVect.add(row.getFieldValue(0));
					}
				}				
			}
			
			if(ordersVect.size()==0) return null;
			
			Number[] result = new Number[ordersVect.size()]; 
			
			for(int i=0;i<ordersVect.size();i++){
				result[i] =(Number)ordersVect.elementAt(i);
			}
			
			return result;
		}
		
		/**
		 * Merges one pushed row, found by its value at keyIndex, into orderData and into the
		 * display. Returns the row's index in orderData, or -1 when the key is null or unknown, in
		 * which case nothing changes.
		 */
		public int update(DataI newData, int keyIndex) {
			int row = -1;
			DataI dataUpdate = (newData != null ? (DataI)newData.clone2() : null);
			String st;
			String canc;
			String note;
			
			if(orderData != null && dataUpdate != null){
				Object key = dataUpdate.getFieldValue(keyIndex);
				if(key != null){
					row = orderData.getRowNum(dataFormat, key, keyIndex);
					if(row != -1) {
						st = (String)orderData.getRowData(row).getFieldValue(15);
						// Final statuses stick: a row already in TEX, PEX, NEX or RJM keeps that
						// status whatever the update says; likewise a cancel state of ACC in field
						// 16 is kept, and so is the existing note when the update carries none.
						if(st != null && (st.equals(TEX) || st.equals(PEX) || st.equals(NEX)  || st.equals(RJM))){
							dataUpdate.setFieldValue(15, st);
						}
						canc = (String)orderData.getRowData(row).getFieldValue(16);
						if(canc != null && (canc.equals("ACC"))){
							dataUpdate.setFieldValue(16, canc);
						}
						if(dataUpdate.getFieldValue(39)==null){
							note = (String)orderData.getRowData(row).getFieldValue(39);
							dataUpdate.setFieldValue(39, note);	
						
						}
						orderData.updateRowData(dataFormat, key, dataUpdate, keyIndex);						
					}
				}
			}			
			
			if(row >= 0  && orderData != null){
            	boolean erese = false;
            	String status = (String)orderData.getRowData(row).getFieldValue(15);
            	Number num = ((Number) dataUpdate.getFieldValue(0));
            	
            	if(status != null){
            		// If the display does not hold the row (negative result) and the order has
            		// reached a final status, the stored row is inserted so it becomes visible.
            		int i = tableDataSource.update(dataUpdate, keyIndex);
                    if(row >= 0 && i < 0 && (status.equals(NEX)  || status.equals(TEX) || status.equals(PEX) || status.equals(RJB) || status.equals(RJM))) 
                    	tableDataSource.insertRow(orderData.getRowData(row));
                    
                    // If the row's status group is filtered out, the row is shown now and removed
                    // after the OrderEreser delay; for example, TEX with filter 01110 has executed
                    // digit 0.
                    if ((status.equals(TEX) || status.equals(PEX)) && statusFilterSequence.charAt(EXEC_STATUS_POSITION) == '0') {
                    	erese = true;
                    }
                    
                    if ((status.equals(RJB) || status.equals(RJM)) && statusFilterSequence.charAt(REJECTED_STATUS_POSITION) == '0') {
                    	erese = true;
                    }
                    
                    if (status.equals(NEX) && statusFilterSequence.charAt(NO_EXEC_STATUS_POSITION) == '0') {
                    	erese = true;
                    }
            	} else {
            		// Without a status, the whole display is reset from a copy of orderData.
            		tableDataSource.setData((TableDataI)orderData.clone2());
            	}
            	
            	if (erese) {
            		OrderEreser oe = new OrderEreser(num); 
            		new Thread(oe).start();	
            	}            	
            }
			
			return row;
		}

		/**
		 * Adds a new pushed order when it matches the selected account: first into orderData, then
		 * into the display if its status passes the digits. Digit 0 admits TEX and PEX, 1 RJB, 2
		 * RJM and NEX, 3 the live codes, and 4 the live codes plus TEX and PEX; a null status, or
		 * first four digits of 1111, admits any row.
		 */
		public void insertRow(DataI newRow) {
			DataI rowData =  (DataI)newRow.clone2();
			
			int index = accountCombo.getSelectedIndex();			
			// Index 0 stands for all accounts; otherwise field 24 must equal the selected account
			// id.
			String selectAccount = (index == 0 ? ALL_STATUS : accountsIds[index-1]);
			String account = (String)rowData.getFieldValue(24);
			if(selectAccount.equals(ALL_STATUS) || selectAccount.equals(account)){
				int row = 0;
				if(orderData == null) {
					// The first row creates orderData, sized by dataFormat.getNid().
					orderData = new UpdatableTableData(dataFormat.getNid().intValue(), new ArrayData[] {(ArrayData)rowData.clone2()});
				} else {
					row = orderData.insertRowData(dataFormat, true, (ArrayData)rowData.clone2());
				}
				
				boolean inserted = false;
				String status = (String)rowData.getFieldValue(15);
				if(status == null || statusFilterSequence.substring(0,4).equals("1111")) {
					tableDataSource.insertRow(rowData);
					inserted = true;
				} 
				// The inserted flag ensures a row is inserted at most once even when several
				// digits match.
				if (!inserted & statusFilterSequence.charAt(EXEC_STATUS_POSITION) == '1') {
					if (status.equals(TEX) || status.equals(PEX)) {
						tableDataSource.insertRow(rowData);
						inserted = true;
					}
				}
				if (!inserted & statusFilterSequence.charAt(REJECTED_STATUS_POSITION) == '1') {
					if (status.equals(RJB)) {
						tableDataSource.insertRow(rowData);
						inserted = true;
					}
				}
				if (!inserted & statusFilterSequence.charAt(NO_EXEC_STATUS_POSITION) == '1') {
						if (status.equals(RJM) || status.equals(NEX)) {
							tableDataSource.insertRow(rowData);
							inserted = true;
						}
				}
				if (!inserted & statusFilterSequence.charAt(LIVE_STATUS_POSITION) == '1') {
						if (status.equals(WAI) || status.equals(REQ) || status.equals(ACS) || status.equals(ACM) || status.equals(PND)) {
							tableDataSource.insertRow(rowData);
							inserted = true;
						}
				}
				if (!inserted & statusFilterSequence.charAt(LIVE_EXEC_STATUS_POSITION) == '1') {
						if (status.equals(WAI) || status.equals(REQ) || status.equals(ACS) || status.equals(ACM) || status.equals(PND)  || status.equals(TEX) || status.equals(PEX)) {
							tableDataSource.insertRow(rowData);
							inserted = true;
						}
				}
			}			
		}
		
		/**
		 * Applies each row with key index 0; the result stays true only while every returned row
		 * index is above 0.
		 */
		public boolean update(TableDataI data) {			
			boolean result = true;
			
			for(int i=0;i<data.getRowCount();i++){				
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
	 * Chooses each cell's renderer by the format's column class: numbers right-aligned, strings
	 * through ordersRenderer, anything else centered; columns without a format fall back to the
	 * parent class.
	 */
	public class OrdersTable extends DragSourceTable {

	    public OrdersTable(TableDataSource tds, TableFormat tf,  ActionTemplate[] actions) {
	        super(tds, tf, true, CustomTableCellRenderer.ALLOW_SELECTION, true, actions);
	    }
	    
	    public TableCellRenderer getCellRenderer(int row, int column) {
	    	int col = convertColumnIndexToModel(column);
			ColumnFormat cf = OrdersWindow.this.tableFormat.getColumn(col);
			if(cf != null) {
				Class cl = cf.getColumnClass();
				if(cl == Integer.class || cl == Double.class || cl == Long.class || cl == Number.class){
					return rightRender;
				} else if(cl == String.class) {
					return OrdersWindow.this.ordersRenderer;
				} else {
					return centerRender;
				}
			} else {		
	            return super.getCellRenderer(row, column);
			}
	    }
	}

	public class ResizingListener implements ComponentListener {
		public void componentHidden(ComponentEvent e) {
		}
		
		public void componentMoved(ComponentEvent e) {
		}
		
		/**
		 * Shows the freeze pane's horizontal scroll bar exactly when the main pane's is visible.
		 */
		public void componentResized(ComponentEvent e) {
			if(freezeScrollPane!=null){
				if(tableScrollPane != null && (tableScrollPane.getHorizontalScrollBar().isVisible())){
					freezeScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
				} else {
					freezeScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				}
			}
		}
		
		public void componentShown(ComponentEvent e) {
		}
	}
			
	/**
	 * Runs on its own thread and removes a row from the display two seconds after an update moved
	 * it into a filtered-out status group; it does nothing when no data is loaded.
	 */
	public class OrderEreser implements Runnable{
		Number orderNumber = null;
		
		public OrderEreser(Number number){
			orderNumber = number;
		}
		
		public void run() {
			try{
				if(tableDataSource.getDataSource() != null) {
					// sleep is static, so this pauses the thread running the eraser.
					Thread.currentThread().sleep(2000);
					tableDataSource.removeRow(orderNumber);
				}			
			}catch(Exception e){
				e.printStackTrace();
			}			
		}		
	}
	
}
