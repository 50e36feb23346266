/*
 * Lists orders that are waiting for approval or for approval of a change, and lets the user accept
 * or reject them by clicking action columns. When a refresh runs, the filter controls build an
 * OrdersFilterData. OrdersListener.getData fetches matching orders, keeps only the approval rows,
 * sorts them by date and hands them to a TableModelSorter. The same listener then stays subscribed
 * to the order manager: it merges each live change into an unfiltered copy and mirrors only
 * approval rows on screen. OrderEreser threads remove rows that leave approval after a short
 * delay. createTable rebuilds the table on format changes and carries the subscription over, and
 * getParameters and the constructor save and restore the filter state.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.CopyTextAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.action.PrintAction;
import it.milevo.app.redux.application.bean.OrdersFilterData;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.config.ColumnsChooserWindow;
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
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.misc.ClientLuceneSearcher;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.DragSourceTable;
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class OrdersToApproveWindow extends InternalWindow implements Refreshable
{

     /**
      * Localized labels for the five status filter choices. The constructor reads them from
      * resources and stores each in labelsStatus at its matching position index.
      */
     protected String EXEC_STATUS;
     protected String REJECTED_STATUS;
     protected String NO_EXEC_STATUS;
     protected String LIVE_STATUS;
     protected String LIVE_EXEC_STATUS;

    // cotenuti ultima combo
     protected String ALL_STATUS;
    // vettore label combo
     protected String[] labelsStatus;
    /**
     * Multiplier for the cascade offset applied in createMainPanel, which places the window at 30
     * times this count on both axes; this class only reads it.
     */
    static int openFrameCount = 0;
    static final int xOffset = 30, yOffset = 30;
    protected Table table;
    protected TableFormat tableFormat;
    protected TableDataSource tableDataSource;
    /**
     * Receives live order updates and owns the unfiltered order set. It is created once, in
     * createMainPanel, so table rebuilds move its subscription rather than replace it.
     */
    protected OrdersListener ordersListener;
    protected OrderTableCellRenderer ordersRenderer;
    protected RoundComboBox placeCombo, instrumentTypeCombo;
    protected RoundTextField symbolField;
    protected ListTooltip listTooltip;
    /**
     * Worker fed with symbol searches when the local searcher is not used; its thread is started
     * in createFilterComponents.
     */
    protected LastRequestConsumer consumer;
    protected ClientLuceneSearcher searcher;
    protected RoundNumberField orderNumField;
    protected RoundComboBox accountCombo;
    protected JLabel lblSymbol,lblPlace, lblInstrumentType, lblOrderNum, lblStatus, lblAccount;
    /**
     * One character per status position in labelsStatus, so "00010" sets only LIVE_STATUS_POSITION
     * (index 3). It goes into every OrdersFilterData, and OrdersListener.getData treats any value
     * other than "00010" as a reason to query the server instead of the cache.
     */
    protected String statusFilterSequence; // deve corridpondere con labelStatus

	/**
	 * Indexes into labelsStatus and into the characters of statusFilterSequence. The five
	 * positions must stay distinct and below 5, the size of labelsStatus.
	 */
	static int EXEC_STATUS_POSITION = 0;

	static int REJECTED_STATUS_POSITION = 1;

	static int NO_EXEC_STATUS_POSITION = 2;

	static int LIVE_STATUS_POSITION = 3;

	static int LIVE_EXEC_STATUS_POSITION = 4;
    /**
     * Combo labels: index 0 holds ALL_STATUS and index i+1 holds the description of account i.
     * accountsDesc is therefore one longer than accountsIds, and combo index k maps to
     * accountsIds[k - 1].
     */
    protected String[] accountsDesc;
    protected String[] accountsIds;
    protected JButton searchButton, closeButton;
    protected JPanel mainPanel, buttonPanel1;
    protected JScrollPane tableScrollPane;
    protected JPanel firstPanel, finalPanel;
    protected JPopupMenu popup;
    protected PopupListener popupListener;
    protected ActionTemplate closeAction;
    protected AbstractAction showFilterAction;
    protected ActionTemplate refreshAction;
    protected MouseAdapter tableMouseAdapter;
    protected MouseMotionAdapter tableMouseMotionAdapter;
    /**
     * Flashes changed cells in monitored columns. refresh stops it before reloading and starts it
     * again once new data is set; setHighlighterEnabled replaces it.
     */
    protected TableDataChangeHighlighter dataChangeHighlighter;
    protected DetachSingleInternalWindowAction columnAction;
	protected ListSelectionListener	selectionLister;

    // table graphics
     protected TableGraphics tableGraphics;
     /**
      * Colors per order status, handed to OrderTableCellRenderer; reloadGraphics pushes a fresh
      * copy to the renderer.
      */
     protected Hashtable orderStatusColor;
     protected Color tableBGColor, tableODDBGColor, tableFGColor, tableODDFGColor, headerBGColor, headerMiddleBGColor,
            headerFGColor;
     protected Font contentFont, headerFont;

    // main panel graphics
     protected Color bgColor, bg1, confBgColor, fgColor, confFgColor;
     protected Font font;
     /**
      * Content font size recorded each time table graphics are built or reloaded.
      */
     protected int oldFontSize;
     /**
      * Opens an OrderEntryWindow for one instrument. Its constructor arguments are replaced before
      * each use, either by the popup for the selected row or by a double click on a symbol or name
      * cell.
      */
     protected DetachInternalWindowAction detachOrderEntry;
    
    
    /**
     * Normal entry point: the window loads its data as soon as it is built, unlike the cached
     * variant.
     */
    public OrdersToApproveWindow(Application application, String params[]) {
        this(application, params, false);
    }

    /**
     * A non-null params must have at least three entries: [0] symbol, [1] market combo index, [2]
     * order number. It may also carry [4] instrument-type index, [5] status text and [6] account
     * description. Indexes are parsed with new Integer, so a non-numeric entry throws
     * NumberFormatException. With cache true the first refresh is skipped and the table starts
     * from its empty placeholder.
     */
    protected OrdersToApproveWindow(Application application, String params[], boolean cache) {
        super(application,
                "OrderToApprove",
                "",
                "OrderToApprove", true, true, true, true);
        bgColor = application.getBackgroundColor();
        bg1 = application.getBackground1Color();
        confBgColor = application.getConfBackgroundColor();
        fgColor = application.getForegroundColor();
        confFgColor = application.getConfForegroundColor();
        font = application.getDefaultFont();


        String symb = null;
        int placeIndex = 0;
        String orderNum = null;

        int instrumentIndex = 0;
        String filerStatus = null;
        String selectedAccount = null;

        // Empty strings for symbol, status and account count as no value: they stay null and the
        // matching control keeps its default.
        if (params != null) {
            if (params != null && params[0] != null)
                symb = params[0].equals("") ? null : params[0];
            if (params != null && params[1] != null)
                placeIndex = new Integer(params[1]).intValue();
            if (params != null && params[2] != null)
                orderNum = params[2];

            if (params != null && params.length >= 5 && params[4] != null)
                instrumentIndex = new Integer(params[4]).intValue();
            if (params != null && params.length >= 6 && params[5] != null)
                filerStatus = params[5].equals("") ? null : params[5];
            if (params != null && params.length >= 7 && params[6] != null)
                selectedAccount = params[6].equals("") ? null : params[6];

        }

        // Column layout for this view; createTable, createPopupMenu and onClose all work on the
        // instance held here.
        tableFormat = application.getTableFormat("OrderToApprove");
        
        
		EXEC_STATUS = application.getResourceString("EXEC_STATUS_LABEL");
		REJECTED_STATUS = application.getResourceString("REJECTED_STATUS_LABEL");
		NO_EXEC_STATUS = application.getResourceString("NO_EXEC_STATUS_LABEL");
		LIVE_STATUS = application.getResourceString("LIVE_STATUS_LABEL");
		LIVE_EXEC_STATUS = application.getResourceString("LIVE_EXEC_STATUS_LABEL");
		ALL_STATUS = application.getResourceString("ALL_STATUS_LABEL");

		// Labels are placed by position so that each index lines up with one character of
		// statusFilterSequence.
		labelsStatus = new String[5];
		
		labelsStatus[EXEC_STATUS_POSITION] = EXEC_STATUS;
		labelsStatus[REJECTED_STATUS_POSITION] = REJECTED_STATUS;
		labelsStatus[NO_EXEC_STATUS_POSITION] = NO_EXEC_STATUS;
		labelsStatus[LIVE_STATUS_POSITION] = LIVE_STATUS;
		labelsStatus[LIVE_EXEC_STATUS_POSITION] = LIVE_EXEC_STATUS;
		statusFilterSequence = "00010";
        // Created before createMainPanel and createPopupMenu, because the popup menu adds it as an
        // item.
        refreshAction = new RefreshAction(application.getResourceString("REFRESH_LABEL"));
        // createMainPanel builds the combos and fields, so the restored values below can only be
        // applied after it returns. A saved market index beyond the current market list makes
        // JComboBox.setSelectedIndex throw IllegalArgumentException.
        createMainPanel();

        if (symb != null)
            symbolField.setText(symb);

        placeCombo.setSelectedIndex(placeIndex);

 
        if (orderNum != null)
            orderNumField.setText(orderNum);

        // Index 0 is the empty no-filter entry, so it needs no selection call.
        if (instrumentIndex > 0)
            instrumentTypeCombo.setSelectedIndex(instrumentIndex);

        // The account is restored by its displayed description, which is what getParameters
        // writes, not by its id.
        if (selectedAccount != null)
            accountCombo.setSelectedItem(selectedAccount);

        // refresh() queues the load on the event thread, so it runs after construction has
        // finished.
        if (cache == false)
            refresh();

        // Must follow createMainPanel, because the popup object it fills is created there.
        createPopupMenu();
        // A mouse release on the window at a point the table does not contain, as table.contains
        // tests it, clears the table selection.
        this.addMouseListener(new MouseAdapter() {
        	public void mouseReleased(MouseEvent e) {
        		Point p = e.getPoint();
        		if (!table.contains(p)) {
        			table.clearSelection();
        		}
        	}
        });
        setTitle(application.getResourceString("ordiniDaApprovareLabel"));
    }

    /**
     * Sizes the window to its rows and columns and leaves a maximized window alone. Height: with
     * 20 rows 13 pixels high, (20 + 1) * 13 = 273, kept at least 90, plus 25 gives 298, capped at
     * 500. A table with 0 or 1 rows is sized as if it had 15.
     */
    public void fitWindow(int x, int y) {
        if (this.isMaximum())
            return;
        int rowCount = (table.getRowCount() > 1) ? table.getRowCount() : 15;
        int rowHeight = Math.max((rowCount + 1) * table.getRowHeight(), 90);
        int h = Math.min(rowHeight + 25, 500);
        int w = 0;
        if (rowCount != 1) {
        	  // Width is the sum of the current column widths plus one pixel per two columns plus
        	  // one; for example, 10 columns totalling 800 pixels give 806.
        	  for (int i = 0; i < table.getColumnCount(); i++)
              {
              	w += table.getColumnModel().getColumn(i).getWidth();
              }
              w = w + table.getColumnModel().getColumnCount() / 2 + 1;		
        }
        else
        {
        	if (h >= 500)
        		w = Math.min(application.getExternalFrame().getWidth(), (int) this.getPreferredSize().width + 30);
        	else
        		w = Math.min(application.getExternalFrame().getWidth(), (int) this.getPreferredSize().width + 15);
        }
        // A window wider than the outer frame minus 12 pixels is narrowed to that width, and 15
        // pixels are added to its height.
        if ((application.getExternalFrame().getWidth() - 12) < w) {
            w = (application.getExternalFrame().getWidth() - 12);
            h += 15;
        }

        // Width scales with the content font relative to 10 points, but only when auto-resize is
        // on; createTable switches it off. A 12-point font would turn 806 into 967.
        if (table != null && table.getAutoResizeMode() != JTable.AUTO_RESIZE_OFF) {
            double factor = (contentFont.getSize() / 10D);
            Double w2 = w * factor;
            w = w2.intValue();
        }

        // The height is cut so the window ends at the desktop's bottom edge, measured first from
        // its current location and then from the given y.
        if (application.getDesktopPane() != null
                && this.getLocation().getY() + h > application.getDesktopPane().getSize().height)
            h = application.getDesktopPane().getSize().height - (int) this.getLocation().getY();

        if (application.getDesktopPane() != null
                && y + h > application.getDesktopPane().getSize().height)
            h = -y + application.getDesktopPane().getHeight();

        this.setSize(new Dimension(w, h));
    }

    /**
     * Creates the update listener, the popup, the theme values, the filter controls and the table,
     * then puts the table into the content pane. The filter controls themselves appear only inside
     * OrdersFilterWindow.
     */
    protected void createMainPanel() {
        ordersListener = new OrdersListener();
        // Each time this popup is shown over the table, it first closes any open filter window,
        // then updates the book action, then moves itself so it stays on the desktop.
        popup = new JPopupMenu() {
            public void show(Component invoker, int x, int y) {
                if (invoker instanceof JTable) {
                	application.getWindowsManager().removeAndCloseSplashWindow(OrdersToApproveWindow.this);
                    JTable t = table;
                    int row0 = t.getSelectedRow();
                    int row = (row0 >= 0) ? table.convertViewRowToModel(row0) : -1;
                    // The book entry is enabled only when data is loaded and exactly one cell is
                    // selected. The instrument id comes from field 4 of that row's model data.
                    boolean enable = (row >= 0 && tableDataSource.getDataSource() != null);
                    String id = null;
                    if (enable) {
                        int cols[] = t.getSelectedColumns();
                        int rows[] = t.getSelectedRows();
                        enable = (cols.length == 1 && rows.length == 1);
                        if (enable)
                            id = (String) tableDataSource.getDataSource().getRowDataField(row, 4);
                    }
                    detachOrderEntry.setEnabled(enable);
                    // When no single cell is selected, id stays null and the action is disabled.
                    Object params[] = new Object[]{application, id, new Integer(5), new Integer(0), Boolean.FALSE, null, null, null,
                            null, null};
                    detachOrderEntry.setConstructorParameters(params);
                    Dimension dim = popup.getPreferredSize();
                    Point loc = getLocation();
                    int other = table.getTableHeader().getSize().height;
                    int scrollVert = tableScrollPane.getVerticalScrollBar().getValue();
                    int scrollHor = tableScrollPane.getHorizontalScrollBar().getValue();
                    // cx and cy give the popup's far corner in desktop coordinates: the click
                    // point minus the scroll offset, plus the popup size and the window location,
                    // plus the header height for y. If cy passes the desktop height, the popup
                    // moves up by the overflow; cy 820 on a 768-pixel desktop moves y up by 52. If
                    // cx passes the width, the popup opens its own width to the left.
                    int cy = y - scrollVert + dim.height + loc.y + other;
                    int cx = x - scrollHor + dim.width + loc.x;
                    Dimension tot = application.getDesktopPaneDimension();
                    boolean flagy = tot.height >= cy;
                    boolean flagx = tot.width >= cx;
                    if (!flagy)
                        y = y - (cy - tot.height);
                    if (!flagx)
                        x = x - (dim.width);
                }
                super.show(invoker, x, y);
            }
        };
        popupListener = new PopupListener(popup);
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
        this.setLocation(OrdersToApproveWindow.xOffset * openFrameCount,
                OrdersToApproveWindow.yOffset * openFrameCount);
        mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        mainPanel.setLayout(new BorderLayout(0, 0));

        createFilterComponents();

        // createTable(false) builds the table around an empty placeholder data set.
        mainPanel.add("Center", (JScrollPane) createTable(false));


        mainPanel.setBackground(bgColor);
        this.getContentPane().add(mainPanel);
    }

    /**
     * Closes the filter window registered for this window, if the windows manager holds one.
     */
    protected void closeSplashWindow() {

    	application.getWindowsManager().removeAndCloseSplashWindow(this);

    }

    /**
     * Fills the popup created in createMainPanel with these entries in order: open book, refresh,
     * column settings, show filter, copy, print and close, with separators between groups. It must
     * run after createMainPanel and after refreshAction exists.
     */
    protected void createPopupMenu() {
        String openStr = application.getResourceString("OPEN_LABEL");
        // Maximum number of order entry windows. It is passed to the action together with a
        // warning text that embeds the same number.
        int b = application.getUserManager().getMaxNumberOfBook();
        detachOrderEntry = new CheckDetachInternalWindowAction(openStr + " "
                + application.getResourceString("BOOK_LABEL"), application,
                OrderEntryWindow.class, null, OrderEntry.class, b,
                application.getResourceStringParameter("BOOK_NUMBER_WARNING", Integer
                        .valueOf(b)));
        JMenuItem menuItem = new JMenuItem(detachOrderEntry);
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
        String settingStr = application.getResourceString("SETTINGS_LABEL");
        JMenu settingsMenu = new JMenu(settingStr + "...");
        settingsMenu.setBackground(confBgColor);
        settingsMenu.setForeground(confFgColor);
        settingsMenu.setFont(font);
        columnAction = new DetachSingleInternalWindowAction(application
                .getResourceString("COLUMNS_LABEL"), application, ColumnsChooserWindow.class, null,
                "OrderToApprove");
        // The column chooser edits this window's tableFormat against the "Order" data format.
        columnAction.setConstructorParameters(new Object[]{application, "OrderToApprove",
                "OrderToApprove", tableFormat, application.getDataFormat("Order"), null});
        columnAction.setPoint(new Point(0, 0));
        JMenuItem columnChooserItem = new JMenuItem(columnAction);
        columnChooserItem.setBackground(confBgColor);
        columnChooserItem.setForeground(confFgColor);
        columnChooserItem.setFont(font);
        settingsMenu.add(columnChooserItem);
        popup.add(settingsMenu);
        showFilterAction = new ShowFilterAction(application
                .getResourceString("SHOW_FILTER_LABEL"));
        menuItem = new JMenuItem(showFilterAction);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(font);
        popup.add(menuItem);
        popup.add(new MySeparator(confBgColor));
        ActionTemplate a = new CopyTextAction(popup, application);
        menuItem = new JMenuItem(a);
        KeyStroke keyStroke = a.getKeyStroke();
        if (keyStroke != null) {
            menuItem.setAccelerator(keyStroke);
        }
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(font);
        popup.add(menuItem);
        // Printed headers are the localized "DC_" resource for each column name, in model order.
        String[] headers = new String[tableFormat.getColumnCount()];
        for (int i = 0; i < headers.length; i++) {
            headers[i] = application.getResourceString("DC_"
                    + tableFormat.getColumn(i).getColumnName());
        }

        // The print action gets the current table from TablePrinter and an optional account line
        // from FirstStringPrinter.
        menuItem = new JMenuItem(new PrintAction(application, OrdersToApproveWindow.this, application
                .getResourceString("printLabel"), new TablePrinter(), application
                .getResourceString("ordiniLabel"), new FirstStringPrinter(), null, true,
                headers, -1));
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(font);
        popup.add(menuItem);
        popup.add(new MySeparator(confBgColor));
        closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application,
                this);
        menuItem = new JMenuItem(closeAction);
        keyStroke = closeAction.getKeyStroke();
        if (keyStroke != null) {
            menuItem.setAccelerator(keyStroke);
        }
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(font);
        popup.add(menuItem);
    }


    /**
     * Builds a new sorter, table, renderer and highlighter around the current tableFormat and
     * returns the scroll pane. With reloadTF true the rows already shown are carried over;
     * otherwise a placeholder is used. If a table already exists, the filter of its order
     * subscription is saved and the old table is detached. The same filter is subscribed again at
     * the end, so a rebuild keeps live updates.
     */
    protected JScrollPane createTable(boolean reloadTF) {

        if (tableFormat != null)
            tableFormat = application.getTableFormat("OrderToApprove");
        TableDataI orders = null;
        // Must be read before tableDataSource is replaced below. On the first call tableDataSource
        // is null, so reloadTF must be false there.
        if (reloadTF)
            orders = tableDataSource.getDataSource();
        OrdersFilterData ofd = null;

        // On the first call there is nothing to detach and ofd stays null, so no subscription is
        // made here; refresh subscribes later.
        if (tableDataSource != null) {
        	ofd = application.getOrderManager().getListnerFilter(ordersListener);            
            application.getOrderManager().removeListner(ordersListener);
            dataChangeHighlighter.stop();
            tableDataSource.removeTableModelListener(table);
            tableDataSource.removeTableModelListener(dataChangeHighlighter);
            ((DragSourceTable) table).onClose();
            table.removeMouseListener(popupListener);

        }
        tableDataSource = new TableModelSorter(tableFormat, application.getDataFormat("Order"),
                application);

        table = new OrdersTable(tableDataSource, tableFormat);

        ((TableModelSorter) tableDataSource).addMouseListenerToHeaderInTable(table);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        ((DragSourceTable) table).setDragParameters(7, 4);

        // Status-colored renderer that OrdersTable returns for String columns.
        ordersRenderer = new OrderTableCellRenderer( tableFormat, orderStatusColor, 2,
                CustomTableCellRenderer.ALLOW_SELECTION, application);
        dataChangeHighlighter = new TableDataChangeHighlighter(this,// relativo alla
                // finestra
                // proprietaria
                table, tableFormat.getMonitoredColums());
        // Highlighter settings come from the application, and its three colors are built from
        // integers stored in the user setup.
        dataChangeHighlighter.setEnabled(application.getHighlighterStatus());
        dataChangeHighlighter.setMonocromatic(application.getHighlighterMonocromatic());
        dataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()),
                new Color(application.getUserSetup().getBiColor1()), new Color(application
                        .getUserSetup().getBiColor2()));
        table.setBackground(tableBGColor);
        table.setOddBgRowColor(tableODDBGColor);
        table.setForeground(tableFGColor);
        table.setOddFgRowColor(tableODDFGColor);
        table.setFont(contentFont);
        // Row height follows the content font; 10 points give rows of 13 pixels.
        table.setRowHeight(contentFont.getSize() + 3);
        table.setColumnSelectionAllowed(isSelected);
        table.getTableHeader().setDefaultRenderer(
                new HeaderGradientTableCellRender(tableFormat,
                		0, bgColor, headerMiddleBGColor));
        table.getTableHeader().setBackground(headerBGColor);
        table.getTableHeader().setForeground(headerFGColor);
        table.getTableHeader().setFont(headerFont);
        table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.white));
        table.setGridColor(headerBGColor);
        table.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.white));
        tableDataSource.setTable(table);


        // The mouse adapters are created once and added again to every rebuilt table.
        if (tableMouseAdapter == null)
            createMouseListeners();

        table.addMouseListener(tableMouseAdapter);
        table.addMouseListener(popupListener);
        table.addMouseMotionListener(tableMouseMotionAdapter);
 	   table.getSelectionModel().addListSelectionListener(selectionLister);
        
        TableDataI data = null;
        try {
            if (reloadTF)
                data = orders;
            else if (data == null)
                data = new UpdatableTableData(7, new ArrayData[]{new ArrayData(
                        7, new Object[52])});
        } catch (Exception e) {
            e.printStackTrace();
        }

        
        // setData stores the rows as the listener's orderData and passes them to the new data
        // source; its cast requires an UpdatableTableData or null.
        ordersListener.setData(data);
        if (ofd != null)
            application.getOrderManager().subscribeOrders(ordersListener, ofd);

        tableScrollPane = new JScrollPane(table);
        tableScrollPane.setBackground(confBgColor);
        tableScrollPane.getHorizontalScrollBar().setUI(
                (ScrollBarUI) GradientScrollBarUI.createUI(
                        tableScrollPane.getHorizontalScrollBar(), confBgColor));
        tableScrollPane.getVerticalScrollBar().setUI(
                (ScrollBarUI) GradientScrollBarUI.createUI(
                        tableScrollPane.getVerticalScrollBar(), confBgColor));
        tableScrollPane.getViewport().setBackground(bgColor);
        tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
        // The viewport asks for 50 pixels less than the table's real preferred width, at a height
        // of 150.
        table.setPreferredScrollableViewportSize(new Dimension(table
                .getRealPreferredSize().width - 50, 150));
        return tableScrollPane;
    }

    /**
     * Click and hover handlers shared by every table instance. They read table and tableDataSource
     * when an event arrives, so they follow rebuilds.
     */
    protected void createMouseListeners() {
        tableMouseAdapter = new MouseAdapter() {

            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    // A left double click on a "symbol" or "name" cell opens an order entry window
                    // for the instrument id in field 4 of that row; other columns do nothing.
                    if (e.getClickCount() == 2) {
                        Point p = e.getPoint();
                        int col = table.columnAtPoint(p);
                        int viewRow = table.rowAtPoint(p);
                        TableDataI dataSource = tableDataSource.getDataSource();
                        // View row and column are converted to model indexes, because sorting and
                        // moved columns change the order on screen.
                        if (dataSource != null && viewRow >= 0) {
                            int visibleColumn = table.convertColumnIndexToModel(col);
                            String columnName = ((ColumnFormat) tableFormat
                                    .getColumn(visibleColumn)).getColumnName();
                            int modelRow = table.convertViewRowToModel(viewRow);
                            DataI dn = dataSource.getRowData(modelRow);
                            if (columnName.equals("symbol") || columnName.equals("name")) {
                                String instrumentId = (String) dataSource.getRowData(modelRow)
                                        .getFieldValue(4);
                                if (instrumentId != null) {
                                    Object params[] = new Object[]{application, instrumentId,
                                            new Integer(5), new Integer(0), Boolean.FALSE, null,
                                            null, null, null, null};
                                    detachOrderEntry.setConstructorParameters(params);
                                    detachOrderEntry.perform();
                                }
                            }
                        }
                    }
                }
            }

            // A left release on an "accetta" cell accepts the order and on a "rifiuta" cell
            // rejects it, with field 0 as the order number. Rows whose field 37 is "MAP" use the
            // modification variants instead. Nothing happens when field 15 or the order number is
            // null.
            public void mouseReleased(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    Point p = e.getPoint();
                    int col = table.columnAtPoint(p);
                    int viewRow = table.rowAtPoint(p);
                    TableDataI dataSource = tableDataSource.getDataSource();
                    if (dataSource != null && viewRow >= 0) {
                        int visibleColumn = table.convertColumnIndexToModel(col);
                        String columnName = ((ColumnFormat) tableFormat
                                .getColumn(visibleColumn)).getColumnName();
                        int modelRow = table.convertViewRowToModel(viewRow);
                        DataI dn = dataSource.getRowData(modelRow);
                        Number orderNum = (Number)dn.getFieldValue(0) ;
                        String status = (String)dn.getFieldValue(15);
                        String statusMod = (String)dn.getFieldValue(37);
                        
                        if (columnName.equals("accetta")) {
                        	if (status != null && orderNum !=null)  
                    		{
                        		if(statusMod != null && statusMod.equals("MAP"))
                        		{
                        			acceptModOrder(orderNum);
                        		}
                        		else
                        		{
                        			acceptOrder(orderNum); 
                        		}
                    		}

                        } else if(columnName.equals("rifiuta")){  
                        	if (status != null && orderNum !=null)
                    		{
                        		if(statusMod != null && statusMod.equals("MAP"))
                        		{
                        			rejectModOrder(orderNum);
                        		}
                        		else
                        		{
                        			rejectOrder(orderNum);	
                        		}
                    		}

                        }
                        
                    }
                }
            }
        };
        tableMouseMotionAdapter = new MouseMotionAdapter() {

            // The hand cursor shows over the action, symbol and name cells of any row. Off the
            // columns, columnAtPoint gives -1, JTable converts that back to -1, and columnName
            // stays empty.
            public void mouseMoved(MouseEvent e) {
                Point p = e.getPoint();
                int col = table.columnAtPoint(p);
                int row = table.rowAtPoint(p);
                String columnName = "";
                int visibleColumn = table.convertColumnIndexToModel(col);
                if (visibleColumn > -1)
                    columnName = ((ColumnFormat) tableFormat.getColumn(visibleColumn))
                            .getColumnName();
                if (row >= 0 && (columnName.equals("accetta")
                		|| columnName.equals("rifiuta")
                		|| columnName.equals("name") || columnName.equals("symbol")))
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                else
                    setCursor(Cursor.getDefaultCursor());
            }
        };

    }

    /**
     * Builds the filter controls shared by every OrdersFilterWindow: market and instrument combos,
     * account combo, order number field, a symbol field with optional suggestions, and the OK
     * button.
     */
    protected void createFilterComponents() {
        String result[][] = application.getStockAnagManager().getMarketsList();
        // Each list gets an empty entry at index 0 meaning no filter, so combo index i refers to
        // row i - 1 of the manager's list, as refresh assumes.
        String description[] = new String[result.length + 1];
        description[0] = "";
        for (int i = 1; i < description.length; i++) {
            description[i] = result[i - 1][0];
        }
        placeCombo = new RoundComboBox(description, confBgColor);
        placeCombo.setFont(font);
        placeCombo.setForeground(confFgColor);
        result = application.getStockAnagManager().getInstrumentsTypesList();
        description = new String[result.length + 1];
        description[0] = "";
        for (int i = 1; i < description.length; i++) {
            description[i] = result[i - 1][1];
            // Instrument descriptions longer than 19 characters are cut to their first 18, while a
            // 19-character name stays whole. The query later uses column 0 of the same row, so the
            // cut does not change what is searched.
            if (description[i].length() > 19)
                description[i] = description[i].substring(0, 18);
        }
        placeCombo.setPreferredSize(new Dimension((int) placeCombo.getPreferredSize().width, 17));

        instrumentTypeCombo = new RoundComboBox(description, confBgColor);
        instrumentTypeCombo.setFont(font);
        instrumentTypeCombo.setForeground(confFgColor);
        instrumentTypeCombo.setPreferredSize(new Dimension((int) instrumentTypeCombo
                .getPreferredSize().width, 17));

        String userAccounts[][] = application.getUserManager()
                .getTradeAccount();
        accountsDesc = new String[userAccounts.length + 1];
        accountsIds = new String[userAccounts.length];
        accountsDesc[0] = ALL_STATUS;
        for (int i = 0; i < userAccounts.length; i++) {
            accountsIds[i] = userAccounts[i][0];
            accountsDesc[i + 1] = userAccounts[i][1];
        }
        accountCombo = new RoundComboBox(accountsDesc, confBgColor);
        accountCombo.setFont(font);
        accountCombo.setForeground(confFgColor);
        // Changing the account sets the current rows on the data source again. The selected
        // account reaches the server only with the next refresh.
        accountCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TableDataI data = tableDataSource.getDataSource();
                tableDataSource.setData(data);
            }
        });
        accountCombo.setPreferredSize(new Dimension((int) accountCombo.getPreferredSize().width, 17));

        // The order number field accepts digits and dots, may be empty and has a minimum of 1;
        // refresh calls check on it before reading the number.
        orderNumField = new RoundNumberField(application.getIntegerFormat(), 7,
                "0123456789.", confBgColor, true);
        orderNumField.setAllowEmpty(true);
        orderNumField.setInvalidColor(Color.lightGray);
        orderNumField.setName(application.getResourceString("CC_orderNumber"));
        orderNumField.setMinimumNumber(new Integer(1));
        orderNumField.setFont(font);
        orderNumField.setForeground(confFgColor);
        orderNumField.setPreferredSize(new Dimension((int) orderNumField.getPreferredSize().width, 17));

        symbolField = new RoundTextField(8, confBgColor);
        symbolField.setFont(font);
        symbolField.setForeground(confFgColor);
        // Enter in the symbol field takes the highlighted suggestion if there is one, hides the
        // list, then queues a refresh.
        symbolField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (listTooltip != null) {
                    String symbol = listTooltip.getSelectedDatum();
                    if (symbol != null)
                        symbolField.setText(symbol);
                    listTooltip.setVisible(false);
                }
                refresh();
            }
        });
        symbolField.setPreferredSize(new Dimension((int) symbolField.getPreferredSize().width, 17));
        // Suggestions are wired only when the user enabled search and the stock manager reports it
        // active; otherwise listTooltip stays null and the field is plain text.
        if (application.getUserSetup().isLuceneSearchIsSelected()
                && application.getStockAnagManager().isOptSearchActive()) {
            int luceneSearchLevel = application.getStockAnagManager().getLuceneSearchLevel();
            if (listTooltip != null)
                listTooltip.close();
            listTooltip = new ListTooltip(application.getExternalFrame(), application, symbolField);

            listTooltip.setInternalFrame(this);
            // From here the consumer runs on its own thread, and keystrokes feed it through
            // consumer.add.
            consumer = new LastRequestConsumer(new LuceneSearchWorker(application, listTooltip));
            new Thread(consumer).start();
            // At the client search level the local index is queried directly; otherwise requests
            // go to the consumer.
            if (luceneSearchLevel == StockAnagManager.LUCENE_CLIENT_SEARCH)
                searcher = new ClientLuceneSearcher(listTooltip, application.getStockAnagManager()
                        .getIndexPath(), "symbol",
                        application.getUserManager().getLocalMarkets(), application
                                .getUserManager().getBlockedMarkets(), application.getUserSetup());
            symbolField.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if (listTooltip.isVisible() == false && application.getUserSetup().isLuceneSearchIsSelected() )
                    {
                        listTooltip.updateToolTip(0, 0);
                        listTooltip.setVisible(true);
                    }
                }

                // Empty text hides the list, the arrow keys move its selection, and any other key
                // sends the current text as a search.
                public void keyReleased(KeyEvent e) {
                    if (symbolField.getText() == null || symbolField.getText().trim().length() == 0) {
                        if (listTooltip.isVisible())
                        {    
                            listTooltip.setVisible(false);
                        }
                    } else {
                        if (e.getKeyCode() == KeyEvent.VK_DOWN)
                            listTooltip.selectionDown();
                        else if (e.getKeyCode() == KeyEvent.VK_UP)
                            listTooltip.selectionUp();
                        else if (application.getUserSetup().isLuceneSearchIsSelected() )
                        {
                            if (searcher != null)
                                searcher.optimazeSearch(symbolField.getText());
                            else
                                consumer.add(new String[]{symbolField.getText(),
                                        "symbol"});
                        }
                            
                    }
                }
            });

        }
        searchButton = GraphicUtil.createGradientTextButton(font, application
                .getResourceString("OK_BTN_LABEL"), confBgColor);
        searchButton.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
        // OK closes the filter window and reloads on a new thread with forced false, so a query
        // with all defaults can come from the cache.
        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	application.getWindowsManager().removeAndCloseSplashWindow(OrdersToApproveWindow.this);
                Runnable runnable = new Runnable() {
                    public void run() {
                        refresh(false);
                    }
                };
                Thread t = new Thread(runnable);
                t.start();
            }
        });
        lblSymbol = new JLabel(application.getResourceString("SYMBOL_LABEL"));
        lblSymbol.setFont(font);
        lblSymbol.setForeground(confFgColor);
        lblPlace = new JLabel(application.getResourceString("CC_marketId"));
        lblPlace.setFont(font);
        lblPlace.setForeground(confFgColor);
        lblInstrumentType = new JLabel(application.getResourceString("STOCK_TYPE_LABEL"));
        lblInstrumentType.setFont(font);
        lblInstrumentType.setForeground(confFgColor);
        lblOrderNum = new JLabel(application.getResourceString("SHORT_ORD_NUM_LABEL"));
        lblOrderNum.setForeground(confFgColor);
        lblOrderNum.setFont(font);
        lblStatus = new JLabel(application.getResourceString("STATUS_LABEL"));
        lblStatus.setFont(font);
        lblStatus.setForeground(confFgColor);
        lblAccount = new JLabel(application.getResourceString("LONG_ACCOUNT_LABEL"));
        lblAccount.setFont(font);
        lblAccount.setForeground(confFgColor);
    }

    /**
     * Rebuilds the table after a column format change while keeping the rows, the subscription and
     * the window size. The old adapters are removed first so they are not left on the discarded
     * table.
     */
    public void reloadTableFormat() {
        Dimension dim = this.getSize();
        JComponent oldComp = tableScrollPane;
        table.removeMouseListener(popupListener);
        table.removeMouseListener(tableMouseAdapter);
        table.removeMouseMotionListener(tableMouseMotionAdapter);
        JComponent newComp = createTable(true);

        mainPanel.remove(oldComp);
        mainPanel.add("Center", newComp);

        this.setSize(dim);
    }

    public boolean checkInitialization() {
        return false;
    }

    public boolean isValidWindow() {
        return true;
    }

    /**
     * Reloads the theme and then runs an unforced refresh inside the SwingWorker's construct.
     */
    public void refreshMe() {
        SwingWorker sw = new SwingWorker() {
            public Object construct() {
                reloadGraphics();
                refresh(false);
                return new Object();
            }
        };
        sw.start();
    }



    /**
     * Queues an unforced refresh on the Swing event thread, so callers on any thread can use it.
     */
    protected void refresh() {
        Runnable runnable = new Runnable() {
            public void run() {
                refresh(false);
            }
        };
        SwingUtilities.invokeLater(runnable);
    }

    /**
     * Reloads the table from the filter controls in this order: unsubscribe, build the filter,
     * fetch, record the parameters, show the data, subscribe with the same filter, restart the
     * highlighter. If the call fails after the unsubscribe, the listener stays unsubscribed until
     * the next successful refresh. The failure is shown as a bad-format warning for one specific
     * error code and passed to handleException otherwise.
     */
    protected void refresh(boolean forced) {// quando premo ok dei filtri
        // cursore clessida
        try {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            TableDataI data;
            // Validation of the typed order number runs before anything is fetched.
            orderNumField.check();
            dataChangeHighlighter.stop();
            if (tableDataSource != null)
                application.getOrderManager().removeListner(ordersListener);
            Long orderNum = null;
            Number num = orderNumField.getNumber();
            // The number becomes a Long, so 12 gives 12L; an empty field gives null.
            orderNum = (num == null) ? null : new Long(num.longValue());

            String symbol = symbolField.getText().trim();
            if (symbol.length() == 0)
                symbol = null;
            String instrumentType = null;
            int indexInst = instrumentTypeCombo.getSelectedIndex();
            // Index 0 is the empty entry; index k maps to row k - 1 of the list, whose column 0 is
            // the value sent.
            if (indexInst != 0)
                instrumentType = application.getStockAnagManager().getInstrumentsTypesList()[indexInst - 1][0];
            String place = null;
            int indexPlace = placeCombo.getSelectedIndex();
            if (indexPlace != 0)
                place = application.getStockAnagManager().getMarketsList()[indexPlace - 1][0];
            
            int index = accountCombo.getSelectedIndex();
            // Accounts use the same offset: combo index 2 gives accountsIds[1].
            String selectAccount = (index == 0) ? null : (String) accountsIds[index - 1];

            OrdersFilterData ordersFilterData = new OrdersFilterData(symbol, place, instrumentType, orderNum, selectAccount, statusFilterSequence,
                    null);
            // getData returns the filtered rows sorted by date. The parameters string built next
            // has the layout of getParameters but without the trailing account.
            data = ordersListener.getData(ordersFilterData, forced);
            // qui settare stringa con parametri spediti da ordersFilter
            parameters = ((symbol == null) ? " " : symbol) + "|" + indexPlace + "|"
                    + ((orderNum == null) ? " " : num.toString()) + "|" + 0 + "|"
                    + indexInst + "|"+ getSelectedStatusCheck();
            tableDataSource.setData(data);
            application.getOrderManager().subscribeOrders(ordersListener, ordersFilterData);
            dataChangeHighlighter.start();
            this.setCursor(Cursor.getDefaultCursor());
        } catch (Exception e) {
            this.setCursor(Cursor.getDefaultCursor());
            if (e instanceof ApplicationException) {
                ApplicationException exception = (ApplicationException) e;
                long error = exception.getErrorCode();
                // For this error code the first error parameter fills the bad-format warning text.
                if (error == 666903L)
                    application.showMessageDialog(application.getResourceStringParameter(
                            "BAD_FORMAT_WARNING", exception.getErrorParameters()[0]),
                            application.getResourceString("WARNING_LABEL"));
                else
                    application.handleException(e);
            } else
                application.handleException(e);
        }

    }


    /**
     * Each of these four methods passes the order number to the order entry manager. Field 37,
     * checked in the mouse handler, decides whether the plain or the modification variant is
     * called.
     */
    protected void acceptOrder(Number orderId) {
    	application.getOrderEntryManager().acceptOrder(orderId);
    }
 
    protected void rejectOrder(Number orderId) {
    	application.getOrderEntryManager().rejectOrder(orderId);
    }

    protected void acceptModOrder(Number orderId) {
    	application.getOrderEntryManager().acceptModOrder(orderId);
    }
 
    protected void rejectModOrder(Number orderId) {
    	application.getOrderEntryManager().rejectModOrder(orderId);
    }
    
    /**
     * Re-reads the "Order" table theme and the status colors, applies them to the existing table,
     * then refits the window.
     */
    public void reloadGraphics() {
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
        table.getTableHeader().setDefaultRenderer(
                new HeaderGradientTableCellRender(
                		0,
                        bgColor, headerMiddleBGColor));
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

        // The refit uses the current location, so the height cap is measured from where the window
        // sits now.
        fitWindow(this.getLocation().x, this.getLocation().y);
        oldFontSize = contentFont.getSize();
        table.repaint();
    }


    /**
     * Replaces the highlighter with a new one on the current table, using the given enabled and
     * monochrome flags and the user's colors. The old one is stopped and detached first. The new
     * one is not started here; refresh starts it after the next load.
     */
    public void setHighlighterEnabled(boolean flag,boolean mono)
    {
        if (dataChangeHighlighter != null) { dataChangeHighlighter.stop(); dataChangeHighlighter.removeAslistner(); }
        dataChangeHighlighter= new TableDataChangeHighlighter(this,// relativo alla
                // finestra
                // proprietaria
                table, tableFormat.getMonitoredColums());
        dataChangeHighlighter.setEnabled(flag);
        dataChangeHighlighter.setMonocromatic(mono);
        dataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()),
                new Color(application.getUserSetup().getBiColor1()), new Color(application
                        .getUserSetup().getBiColor2()));
        
        
    }            
    
    
    
    public String getHelpName() {
        return null;
    }



    /**
     * Status string sent with each filter; the same value goes into the saved parameters.
     */
    private String getSelectedStatusCheck() {

    	return statusFilterSequence;
    	
    }

    /**
     * Saves the filter state as seven pipe-separated fields that the constructor reads back:
     * symbol or a space, market index, order number or a space, 0, instrument index, status
     * sequence and account description. For example, symbol "ABC", market 2, no number, instrument
     * 0 and account "All" give "ABC|2| |0|0|00010|All". The result is also stored in parameters.
     */
    public String getParameters() {
        Number num = orderNumField.getNumber();
        Long orderNum = (num == null) ? null : new Long(num.longValue());
        String symbol = symbolField.getText().trim();
        if (symbol.length() == 0)
            symbol = null;
        int indexInstrument = instrumentTypeCombo.getSelectedIndex();
        int indexPlace = placeCombo.getSelectedIndex();
        String selectedAccount = (String) accountCombo.getSelectedItem();

        parameters = ((symbol == null) ? " " : symbol) + "|" + indexPlace + "|"
                + ((orderNum == null) ? " " : num.toString()) + "|" + 0 + "|"
                + indexInstrument + "|" + getSelectedStatusCheck() + "|" + selectedAccount;

        return parameters;
    }

    /**
     * Set when onClose starts; the code here only sets it.
     */
    protected boolean closing = false;

    /**
     * Detaches from order updates and from the data source, then saves the column order. For each
     * model column i its view index is recorded with width 0, merged into tableFormat and stored
     * through configureTableFormat. Finally it closes the local search index and the suggestion
     * list.
     */
    public void onClose() {
        closing = true;
        application.getOrderManager().removeListner(ordersListener);
        dataChangeHighlighter.stop();
        tableDataSource.removeTableModelListener(table);
        tableDataSource.removeTableModelListener(dataChangeHighlighter);
        table.removeListeners();
        ((DragSourceTable) table).onClose();
        ClientTableFormat ctf = new ClientTableFormat();
        Enumeration e = table.getColumnModel().getColumns();
        int i = 0;
        // The loop count comes from the column model, but names and view positions are read by
        // model index i, so both counts are expected to match.
        while (e.hasMoreElements()) {
            TableColumn tc = (TableColumn) e.nextElement();
            ColumnFormat cf = tableFormat.getColumn(i);
            int visibleCol = table.convertColumnIndexToView(i);
            int w = 0;

            ctf.setVisibleColumnInfo(cf.getColumnName(), 0, visibleCol);
            i++;
        }
        tableFormat.merge(ctf);
        application.configureTableFormat("Order", "OrderToApprove", tableFormat, this);
        if (searcher != null) {
            searcher.close();
        }
        if (listTooltip != null)
            listTooltip.close();
    }



    
    /**
     * Two nulls, one for each constructor parameter type listed below.
     */
    public static Object[] getDefaultParameters() {
        return new Object[]{null, null};
    }

    public static Class[] getConstructorParamClasses() {
        return new Class[]{Application.class, String[].class};
    }

    /**
     * Arguments for restoring a saved window. Without window info the array is null and the
     * constructor applies no saved filter.
     */
    public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
        String[] array = null;
        if (windowInfo != null)
            array = windowInfo.createArrayParameters();
        return new Object[]{appl, array};
    }

    /**
     * Bridge between the order manager and the table. orderData holds every order received,
     * unfiltered, so updates can find rows that are not shown. Only orders whose status is DAP or
     * whose modification status is MAP reach tableDataSource.
     */
    public class OrdersListener implements UpdateListener {
        public UpdatableTableData orderData;
        public DataFormat dataFormat;

        public OrdersListener() {
            dataFormat = application.getDataFormat("Order");
        }

        /**
         * Runs a server search when forced, when any filter field is set, or when the status
         * sequence is not "00010"; otherwise it uses the cached orders. It keeps the DAP or MAP
         * rows, sorts them by field 2 and returns them as a new UpdatableTableData, while
         * orderData keeps the full result. It returns null when no data came back. Rows must be
         * ArrayData, because they are cast after sorting.
         */
        public TableDataI getData(OrdersFilterData ofd, boolean forced) throws IWException {
            UpdatableTableData data = null;
            if (forced || ofd.getSymbol() != null || ofd.getInstrumentType() != null
                    || ofd.getOrderNumber() != null
                    || ofd.getPlace() != null
                    || ofd.getSymbol() != null || ofd.getAccount() != null
                    || !ofd.getStatus().equals("00010")
                    ) {
                // The search result must be an UpdatableTableData, as this cast requires.
                data = (UpdatableTableData) application.getOrderManager().search(ofd);
            } else
                data = application.getOrderManager().getCachedOrders();

            TableDataI sortedDataTable = null;
            if (data != null) {
            
            	// keep only orders waiting for approval (DAP) or for modification approval (MAP)
                Vector<Object> vector = new Vector<Object>();
                for (int i = 0; i < data.getRowCount(); i++) {
                    DataI d = data.getRowData(i);
                    
                    String status = (String)d.getFieldValue(15);

                    String statusMod = (String)d.getFieldValue(37);
                    

                    if( (status != null && status.equals("DAP")) || (statusMod != null && statusMod.equals("MAP"))){
                        vector.add(d);
                    }
                }
                
                // sort by ordering date, newest first
                int[] indeces = new int[vector.size()];
                Object[] array = new Object[vector.size()];
                for (int i = 0; i < vector.size(); i++)
                    array[i] = vector.get(i);
                QuickSort orderSort = new QuickSort();
                // QuickSort fills indeces; the loop below reads each entry as a position in
                // vector, which puts the rows in the comparer's order.
                orderSort.sort(array, 0, array.length - 1, array.length, ordersComparer, indeces);
                ArrayData sortedData[] = new ArrayData[array.length];
                for (int i = 0; i < indeces.length; i++) {
                    sortedData[i] = (ArrayData) vector.get(indeces[i]);
                }

                sortedDataTable = new UpdatableTableData(7, sortedData);
                // The unfiltered result is kept for live updates, while the table receives only
                // the sorted subset.
                orderData = data;
            } else {

                // With no data, orderData is cleared so later updates find no rows until new data
                // arrives.
                orderData = null;
            }

            return (sortedDataTable != null) ? sortedDataTable : orderData;
        }

        // inserito nel data table
        public void setData(TableDataI newData) {
            orderData = (UpdatableTableData) newData;
            tableDataSource.setData(newData);
        }

        /**
         * Applies one live change. The update is cloned, matched against orderData by the field at
         * keyIndex and merged there; a stored final status (TEX, PEX, NEX, RJM) wins over the
         * incoming one. The display is then updated, a row with a final status may be reinserted,
         * and a row leaving approval is removed later. Returns the row in orderData, or -1 for a
         * null update, a null key or an unknown order; unknown orders are not added here.
         */
        public int update(DataI dataUpdate0, int keyIndex) {
            int row = -1;
            DataI dataUpdate = (dataUpdate0 != null) ? (DataI) dataUpdate0.clone2() : null;
            if (orderData != null && dataUpdate != null) {
                Object key = dataUpdate.getFieldValue(keyIndex);
                if (key != null) {
                    row = orderData.getRowNum(dataFormat, key, keyIndex);
                    if (row != -1) {
                        String st = (String) orderData.getRowData(row).getFieldValue(
                                15);
                        // keep a final status already stored
                        if (st != null && (st.equals("TEX") || st.equals("PEX") || st.equals("NEX") || st.equals("RJM"))) {
                            dataUpdate.setFieldValue(15, st);
                        }
                        orderData.updateRowData(dataFormat, key, dataUpdate, keyIndex);
                    }
                }
            }

            if(row >= 0 ){
            
	            // Set only when the row is known.
	            boolean erese = false;
                String status = (String)orderData.getRowData(row).getFieldValue(15);
                String statusMod = (String)orderData.getRowData(row).getFieldValue(37);
	            // Order number from field 0 of the update, used later to remove the row.
	            Number num = (Number) dataUpdate.getFieldValue(0);
	            if ( status != null ){
	                // A negative result means the row is not shown. A row whose status is final is
	                // then inserted, so its outcome stays visible until removal.
	                int i = tableDataSource.update(dataUpdate, keyIndex);
	           
	                if ((row >= 0  ) && (i < 0) && (status.equals("NEX") || status.equals("TEX") || status.equals("PEX") || status.equals("RJB") || status.equals("RJM"))){
	                    tableDataSource.insertRow(orderData.getRowData(row));
	                }
			        // The row is marked for removal when its status is not DAP and its
			        // modification status is not MAP, the same rule getData uses to keep a row.
			        if (!status.equals("DAP") && (statusMod == null || !statusMod.equals("MAP"))) {
			        	erese=true;
			        }
	            }else{
	            	// With no stored status, the change is applied to the row already shown, and
	            	// the row is removed unless it awaits modification approval.
	            	tableDataSource.update(dataUpdate, keyIndex);
	            	erese = (statusMod == null || !statusMod.equals("MAP"));
	            }
					        
				// the row is removed from the table by a separate thread
				if(erese ){
					// Removal runs on its own thread, so this update returns without waiting for
					// the delay.
					OrderEreser oe = new OrderEreser(num);
				    new Thread(oe).start();
				}
            }
            return row;
        }

        /**
         * Handles a new order. The row is cloned and kept only if the account filter allows it:
         * combo index 0 (ALL_STATUS) accepts every account, otherwise field 24 must equal the
         * selected account id. Each kept row goes into orderData; if orderData is null it is
         * created with dataFormat.getNid() as its first argument. The row reaches the display only
         * when its status is DAP or field 37 is MAP.
         */
        public void insertRow(DataI rowData0) {
            DataI rowData = (DataI) rowData0.clone2();
            int index = accountCombo.getSelectedIndex();
			String selectAccount = (index == 0 ) ?  (String)ALL_STATUS : (String)accountsIds[index - 1];
			String account = (String)rowData.getFieldValue(24);
			if( selectAccount.equals(ALL_STATUS) || selectAccount.equals(account) ){
	            int row = 0;

	            if (orderData == null)
	                orderData = new UpdatableTableData(dataFormat.getNid().intValue()
	                        , new ArrayData[]{(ArrayData) rowData.clone2()});
	            else
	                row = orderData.insertRowData(dataFormat, true, (ArrayData) rowData.clone2());
	
	            String status = (String)rowData.getFieldValue(15);
	            String statusMod = (String)rowData.getFieldValue(37);

				// only orders to approve are shown
				if( status != null &&  status.equals("DAP") || (statusMod != null && statusMod.equals("MAP"))  ){
					tableDataSource.insertRow(rowData);
				}
				
			}

        }

        // update di un dato multiplo
        public boolean update(TableDataI data) {
            boolean result = true;

            for (int i = 0; i < data.getRowCount(); i++) {
                int row = update(data.getRowData(i),0);
                result = result && (row > 0);
            }
            return result;

        }

        public boolean isValidListener() {
            return true;
        }

    }

    
    /**
     * Removes one shown order by number after a 2000 ms pause, if the data source still holds
     * data. Any exception, including an interrupted sleep, is printed and the row stays.
     */
    public class OrderEreser implements Runnable {

    	Number orderNumber = null;
    	
        public OrderEreser(Number number){
        	orderNumber=number;
        }
        
		public void run() {
			try {
				if (tableDataSource.getDataSource() != null){
					Thread.sleep(2000L);
					tableDataSource.removeRow(orderNumber);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

    }
    
    
    /**
     * Chooses the renderer from the model column's class: numeric classes get the inherited
     * rightRender, String gets the status-colored ordersRenderer, and other classes get
     * centerRender. A column unknown to tableFormat falls back to the default lookup.
     */
    public class OrdersTable extends DragSourceTable {

        public OrdersTable(TableDataSource tds, TableFormat tf) {
            super(tds, tf, true, CustomTableCellRenderer.ALLOW_SELECTION, true);
        }

        /**
         * Returns the cell renderer for the specified cell.
         */
        public TableCellRenderer getCellRenderer(int row, int column) {
            int col = convertColumnIndexToModel(column);
            ColumnFormat cf = tableFormat.getColumn(col);
            if (cf != null) {
                Class cl = cf.getColumnClass();

                if (cl == Integer.class || cl == Double.class || cl == Long.class
                        || cl == Number.class)
                    return rightRender;
                else if (cl == String.class)
                    return ordersRenderer;
                else
                    return centerRender;
            }
            return super.getCellRenderer(row, column);
        }
    }

    /**
     * Popup refresh: queues refresh(true) on the event thread, so it searches the server even when
     * every filter is at its default.
     */
    public class RefreshAction extends ActionTemplate {
        public RefreshAction(String name) {
            super(name, null);
        }

        public void actionPerformed(ActionEvent e) {
            Runnable runnable = new Runnable() {
                public void run() {
                    refresh(true);
                }
            };
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * Opens the filter window on the event thread. It reuses the window registered for this one if
     * there is one, and centers it over this window.
     */
    public class ShowFilterAction extends AbstractAction {
        public ShowFilterAction(String name) {
            super(name);
        }

        public void setName(String newName) {
            this.putValue(Action.NAME, newName);
        }

        public void actionPerformed(ActionEvent e) {
            Runnable runnable = new Runnable() {
                public void run() {
                    SplashWindow splashWindow = application.getWindowsManager().getSplashWindow(OrdersToApproveWindow.this);
                    if (splashWindow == null) {
                        Dimension dim = new Dimension(300, 180);
                        splashWindow = new OrdersFilterWindow(dim);
                        splashWindow.addToDesktopPane();
                        Point p = OrdersToApproveWindow.this.getLocation();
                        Dimension dim1 = OrdersToApproveWindow.this.getSize();
                        Dimension dim2 = splashWindow.getSize();
                        // Example: this window at (100, 100) sized 600 x 400 and a 300 x 180
                        // filter window give x = 100 + 300 - 150 = 250 and y = 100 + 200 - 90 =
                        // 210.
                        int x = p.x + dim1.width / 2 - dim2.width / 2;
                        int y = p.y + dim1.height / 2 - dim2.height / 2;
                        Rectangle rect = application.getVisibleRect();

                        Rectangle splashRect = new Rectangle(x, y, dim.width, dim.height);
                        // Only the top-left corner of the intersection is used, which clamps a
                        // position left of or above the visible area to its edge.
                        if (!rect.contains(splashRect))
                            splashRect = rect.intersection(splashRect);
                        Point p1 = new Point(splashRect.x, splashRect.y);
                        splashWindow.setLocation(p1);
                        // Registering it lets the OK, Cancel, popup and closeSplashWindow paths
                        // close it through removeAndCloseSplashWindow.
                        application.getWindowsManager().addSplashWindow(OrdersToApproveWindow.this, splashWindow);
                        splashWindow.show();
                    } else {
                        Point p = OrdersToApproveWindow.this.getLocation();
                        Dimension dim1 = OrdersToApproveWindow.this.getSize();
                        Dimension dim2 = splashWindow.getSize();
                        Point p1 = new Point(p.x + dim1.width / 2 - dim2.width / 2, p.y + dim1.height
                                / 2 - dim2.height / 2);
                        splashWindow.setLocation(p1);
                        splashWindow.show();
                    }
                }
            };
            SwingUtilities.invokeLater(runnable);
        }
    }

    // filter window
    public class OrdersFilterWindow extends SplashWindow {

        protected Dimension preferedDimension;

        /**
         * Sized to the given dimension and filled by create. When suggestions are on, the
         * suggestion list is hidden whenever this window is iconified, deactivated or closed.
         */
        public OrdersFilterWindow(Dimension preferedDim) {
            super(OrdersToApproveWindow.this.application,
                    OrdersToApproveWindow.this.application.getResourceString("ORDER_FILTER_LABEL"), true);
            preferedDimension = preferedDim;
            this.setSize(preferedDimension);

            create();
            
            if (listTooltip != null) {
                // hide the symbol suggestion list together with the filter window
                this.addInternalFrameListener(new InternalFrameAdapter() {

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
         * Places the outer window's filter controls in grid rows 0, 2 and 4, with the buttons
         * below. Every filter window uses the same control instances, so entered values persist
         * between openings, and Swing moves each control to the newest panel it is added to.
         */
        protected void create() {

            firstPanel = GraphicUtil.createPanelWithInsets(new Insets(2, 5, 2, 5));
            firstPanel.setBackground(confBgColor);
            firstPanel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1),
                    new LineBorder(application.getConfLine2Color(), 1)));
            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();

            firstPanel.setLayout(gbl);
            gbc.insets = new Insets(3, 2, 6, 3);
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0.0;
            gbc.anchor = GridBagConstraints.WEST;
            GraphicUtil.gblAdd(firstPanel, lblSymbol, gbc, 0, 0, 1, 1);
            GraphicUtil.gblAdd(firstPanel, symbolField, gbc, 1, 0, 1, 1);
            gbc.insets = new Insets(3, 10, 6, 3);
            GraphicUtil.gblAdd(firstPanel, lblPlace, gbc, 2, 0, 1, 1);
            gbc.insets = new Insets(3, 2, 6, 3);
            GraphicUtil.gblAdd(firstPanel, placeCombo, gbc, 3, 0, 1, 1);
            gbc.insets = new Insets(3, 2, 6, 3);
            GraphicUtil.gblAdd(firstPanel, lblInstrumentType, gbc, 0, 2, 1, 1);
            GraphicUtil.gblAdd(firstPanel, instrumentTypeCombo, gbc, 1, 2, 3, 1);
            gbc.insets = new Insets(3, 2, 3, 3);
            GraphicUtil.gblAdd(firstPanel, lblOrderNum, gbc, 0, 4, 1, 1);
            GraphicUtil.gblAdd(firstPanel, orderNumField, gbc, 1, 4, 1, 1);
            GraphicUtil.gblAdd(firstPanel, lblAccount, gbc, 2, 4, 1, 1);
            GraphicUtil.gblAdd(firstPanel, accountCombo, gbc, 3, 4, 1, 1);
            closeButton = GraphicUtil.createGradientTextButton(font, application
                    .getResourceString("CANCEL_BTN_LABEL"), confBgColor);
            closeButton.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
            // Cancel closes the filter window without refreshing; the entered values stay in the
            // shared controls.
            closeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    application.getWindowsManager().removeAndCloseSplashWindow(OrdersToApproveWindow.this);
                }
            });

            buttonPanel1 = GraphicUtil.createPanelWithInsets(new Insets(6, 3, 6, 3));
            buttonPanel1.setBackground(confBgColor);
            gbl = new GridBagLayout();
            gbc = new GridBagConstraints();
            buttonPanel1.setLayout(gbl);
            gbc.insets = new Insets(0, 3, 0, 3);
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0.0;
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
     * Print subtitle naming the selected account, or null when the combo is on its first entry.
     */
    class FirstStringPrinter implements StringPrinterI{
        public String getValue() {
            if (accountCombo.getSelectedIndex() != 0)
                return application.getResourceString("AVAILABILITY_LABEL") + " "
                        + accountCombo.getSelectedItem();
            return null;
        }
    }

    /**
     * Gives the print action the current table; there is no frozen part.
     */
    class TablePrinter implements TablePrinterI {
        public JTable getValue() {
            return table;
        }

        public JTable getFreezeValue() {
            return null;
        }
    }

    //compare
    protected static Sortable ordersComparer = new Sortable() {
        // Compares by field 2 and returns date2 minus date1, so dates 100 and 200 give 100. A null
        // date1 gives -1 unless both are null, which gives 0; a null date2 gives 1. getData sorts
        // with this comparer.
        public long compare(Object order1, Object order2) {
            ArrayData data1 = (ArrayData) order1;
            ArrayData data2 = (ArrayData) order2;
            Number date1 = (Number)data1.getFieldValue(2);
            Number date2 = (Number)data2.getFieldValue(2);
            if (date1 == null)
            {
                if (date2 == null)
                    return 0;
                else
                    return -1;
            }
            if (date2 == null)
                return 1;
            return date2.longValue()-date1.longValue();
        }
    };
    	
	/**
	 * After the superclass reload, re-reads the application background colors, reapplies them to
	 * the panel, header renderer and viewport, and revalidates.
	 */
	public void reloadLayout ()
	{
    	super.reloadLayout();
    	bgColor = application.getBackgroundColor();
        bg1 = application.getBackground1Color();
        fgColor = application.getForegroundColor();
        mainPanel.setBackground(bgColor);
        table.getTableHeader().setDefaultRenderer(
                new HeaderGradientTableCellRender(tableFormat,
                		0,
                        bgColor, headerMiddleBGColor));
        tableScrollPane.getViewport().setBackground(bgColor);
    	this.invalidate();
        this.validate();
		
	}    

}
