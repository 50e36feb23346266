/*
 * Queries the order history for a date range, trading account, status, symbol and side, and shows
 * the rows in a sortable, draggable table. Clicks on cells open execution-detail,
 * rejection-reason, conflict-message, strategy or order-entry windows. The filter widgets belong
 * to this window but are laid out in a floating OrdersHistoryFilterWindow, which ShowFilterAction
 * opens. A search calls refresh: it builds an OrderHistoryQueryData, stores the server result in
 * ordersHistory, and filterData then narrows that by the status and account combos before handing
 * it to the table's sorter. getParameters and the templates save the filter state; the constructor
 * and loadTemplate restore it.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.CopyTextAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.OrdersBasketTemplates;
import it.milevo.app.redux.application.bean.OrdersHistoryFilterData;
import it.milevo.app.redux.application.bean.OrdersHistoryTemplates;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.config.FontsColorsChooserWindow;
import it.milevo.app.redux.application.dialog.OrdersHistoryTemplatesDialog;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundDateField;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.QtInternalFrameUI;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.sharedobjects.OrderHistoryQueryData;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.DragSourceTable;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.OrderTableCellRenderer;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.TableModelSorter;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.SplashWindow;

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
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class OrdersHistoryWindow extends InternalWindow {

    /**
     * Localized status labels that serve both as the status combo items and as comparison keys in
     * refresh and filterData, so the combo must hold exactly these strings.
     */
    protected String EXEC_STATUS;
    protected String NO_EXEC_STATUS;
    protected String ALL_STATUS;

    // used to dynamically manage the position of this internal frame.
    static int openFrameCount = 0;
    static final int xOffset = 30;
    static final int yOffset = 30;

    /**
     * Replaced, together with tableDataSource and tableScrollPane, whenever createTable runs,
     * including on reloadTableFormat.
     */
    protected Table table;
    protected TableFormat tableFormat;
    /**
     * A TableModelSorter holding the rows currently displayed, i.e. the filtered result, not the
     * raw server answer kept in ordersHistory.
     */
    protected TableDataSource tableDataSource;
    protected OrderTableCellRenderer ordersRenderer;
    /**
     * Last unfiltered server result from refresh; filterData reads only this field, and the combo
     * listeners re-filter it without a new query.
     */
    protected TableDataI ordersHistory;

    protected RoundDateField fromDateField;
    protected RoundDateField toDateField;
    protected RoundTextField symbolField;
    protected RoundComboBox signCombo;

    protected NumberField orderNumField;

    protected RoundComboBox statusCombo;

    protected RoundComboBox accountCombo;

    protected JButton btnTemplates;
    protected JPopupMenu templatesPopup;
    protected OrdersHistoryTemplates ordersHistoryTemplates;

    /**
     * Index 0 is a blank entry meaning no side filter, 1 is buy and 2 is sell; refresh maps 1 to
     * "C" and 2 to "V", and templates store the index as text.
     */
    protected String[] signs;

    protected JLabel lblSymbol;
    protected JLabel lblFrom;
    protected JLabel lblTo;
    protected JLabel lblOrderNum;
    protected JLabel lblStatus;
    protected JLabel lblAccount;
    protected JLabel lblSign;

    /**
     * Links the from and to date fields; refresh and getNewTemplate take their final dates from it
     * rather than straight from the fields.
     */
    protected GraphicUtil.FromToDatesContraintsManager dateConstraint;

    protected SimpleDateFormat dateFormat;

    protected OrdersBasketTemplates ordersHFilterTemplates;

    /**
     * Parallel arrays filled from getTradeAccount: the account combo shows the descriptions, and
     * its selected index picks the matching id for queries and filtering.
     */
    protected String[] accountsDesc;
    protected String[] accountsIds;

    protected JButton searchButton;
    protected JButton closeButton;

    protected JPanel mainPanel;
    protected JPanel filterPanel;
    protected JScrollPane tableScrollPane;
    protected JPanel firstPanel;

    protected SplashWindow splashWindow;
    protected JPopupMenu popup;
    protected PopupListener popupListener;
    protected ActionTemplate closeAction;
    protected AbstractAction showFilterAction;
    protected ActionTemplate refreshAction;
    protected ActionTemplate strategyAction;

    protected MouseAdapter tableMouseAdapter;

    protected TableGraphics tableGraphics;
    /**
     * Passed to OrderTableCellRenderer when the table is built.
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
    /**
     * Content font size at the time the window was last sized; reloadGraphics scales the window by
     * the ratio of the new size to this one and then updates it.
     */
    protected int oldFontSize;

    protected Color bgColor;
    protected Color bg1;

    protected Color confBgColor;
    protected Color fgColor;
    protected Color confFgColor;
    protected Color compFgColor;
    protected Font font;

    protected JPanel buttonPanel1;

    protected JPanel panelF;

    protected String hideFilterStr;
    protected String showFilterStr;
    protected String SETTING_COMAND;
    protected String fromStr;
    protected String toStr;

    protected DetachInternalWindowAction detachOrderEntry;
    protected DetachSingleInternalWindowAction confAction;

    protected String tableFormatName;

    /**
     * Expects params as the six strings written by getParameters, or null; only a non-null params
     * triggers an automatic search once the window is built.
     */
    public OrdersHistoryWindow(Application application, String[] params){

        super(application, "OrderHistory", "", "", true, true, true, true);

        bgColor = application.getBackgroundColor();
        bg1 = application.getBackground1Color();

        confBgColor = application.getConfBackgroundColor();
        fgColor = application.getForegroundColor();
        confFgColor = application.getConfForegroundColor();
        compFgColor = application.getComponentsForegroundColor();

        font = application.getDefaultFont();

        ordersHistoryTemplates = application.getOrdersHistoryTemplates();

        // The leading empty string lets the sign combo mean "no side filter" at index 0.
        signs = new String[] { "", application.getResourceString("BUY_LABEL"), application.getResourceString("SELL_LABEL") };

        // definisce il nome della tabella per la formattazione
        String clientSubView = application.getClientSubView();
        // The client sub-view "MST" or "SLV" picks a dedicated table format; any other value, or
        // null, falls back to "OrderHistory".
        String formatName = null;
        if (clientSubView != null && clientSubView.equals("MST")) {
            formatName = "OrderHistoryMaster";
        }
        else if (clientSubView != null && clientSubView.equals("SLV")) {
            formatName = "OrderHistorySlave";
        }
        tableFormatName = formatName != null ? formatName : "OrderHistory";

        // parametri di configurazione della finestra
        String symb = null;
        String from = null;
        String to = null;
        String orderNum = null;
        boolean hideFilter = true;

        String filerStatus = null;
        // Positions 0 to 5 are symbol, from millis, to millis, order number, a numeric flag and
        // status, the order getParameters writes them; an array shorter than six throws
        // ArrayIndexOutOfBoundsException here.
        if (params != null) {
            if (params != null && params[0] != null) {
                symb = (params[0].equals("")) ? null : params[0];
            }
            if (params != null && params[1] != null) {
                from = params[1];
            }
            if (params != null && params[2] != null) {
                to = params[2];
            }
            if (params != null && params[3] != null) {
                orderNum = params[3];
            }
            if (params != null && params[4] != null) {
                // Parsed as an integer, so a non-numeric value throws NumberFormatException out of
                // the constructor.
                hideFilter = new Integer(params[4]).intValue() == 1;
            }
            if (params != null && params[5] != null) {
                filerStatus = (params[5].equals("")) ? null : params[5];
            }

        }

        EXEC_STATUS = application.getResourceString("EXEC_STATUS_LABEL");
        NO_EXEC_STATUS = application.getResourceString("NO_EXEC_STATUS_LABEL");
        ALL_STATUS = application.getResourceString("ALL_STATUS_LABEL");

        hideFilterStr = application.getResourceString("HIDE_FILTER_LABEL");
        showFilterStr = application.getResourceString("SHOW_FILTER_LABEL");

        SETTING_COMAND = application.getResourceString("SETTINGS_LABEL");

        fromStr = application.getResourceString("FROM_LABEL");
        toStr = application.getResourceString("TO_LABEL");

        // Shared day/month/year pattern for both date fields, matching their "dd/mm/yyyy" mask and
        // 10-character limit.
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);

        // Must be loaded before createMainPanel, because createTable and the cell renderers read
        // tableFormat.
        tableFormat = application.getTableFormat(tableFormatName);

        // Both actions must exist before createMainPanel and createPopupMenu, which put them in
        // the context menu and toggle strategyAction when it opens.
        refreshAction = new RefreshAction(application.getResourceString("REFRESH_LABEL"));
        strategyAction = new ActionStrategyFinder(application.getResourceString("CC_strategyInfo"));
        // Builds the filter widgets as well as the table, so the field assignments below depend on
        // this call coming first.
        createMainPanel();

        if (symb != null) {
            symbolField.setText(symb);
        }
        if (orderNum != null) {
            orderNumField.setText(orderNum);
        }
        // Dates travel as epoch milliseconds in text form; blank values, including the single
        // space getParameters writes for null, are skipped by the trim check.
        if (from != null && from.trim().length() != 0) {
            fromDateField.setDate(new Date(Long.parseLong(from)));
        }
        if (to != null && to.trim().length() != 0) {
            toDateField.setDate(new Date(Long.parseLong(to)));
        }
        if (filerStatus != null) {
            statusCombo.setSelectedItem(filerStatus);
        }

        // The context menu can only be filled after createMainPanel has created the popup instance
        // it adds items to.
        createPopupMenu();
        createTemplatePopupMenu();

        // avvia la ricerca sul thread di dispatch
        if (params != null) {
            // Deferred to the event dispatch thread so the first search starts after construction
            // has finished; this search runs refresh on that thread, unlike the search button.
            Runnable runnable = new Runnable(){

                public void run() {
                    OrdersHistoryWindow.this.refresh();
                }
            };
            SwingUtilities.invokeLater(runnable);
        }

        setTitle(application.getResourceString("ordiniStoriciLabel"));
        if (!isMaximum()) {
            // Scales the default 750x300 by the font size over 10, so a 12-point table font gives
            // 1.2 and a 900x360 window.
            double factor = table.getFont().getSize() / 10.00;
            Double h = 300 * factor;
            Double w = 750 * factor;
            setSize(new Dimension(w.intValue(), h.intValue()));
            // Opening the filter window is deferred because ShowFilterAction centers it on this
            // window's location and size.
            Runnable runnable = new Runnable(){

                public void run() {
                    showFilterAction.actionPerformed(null);
                }
            };
            SwingUtilities.invokeLater(runnable);
        }

    }

    protected void createMainPanel() {

        // popup menu principale
        popup = new JPopupMenu(){

            public void show(Component invoker, int x, int y) {
                if (invoker instanceof JTable) {
                    // Closes the floating filter window first so it does not sit over the menu.
                    application.getWindowsManager().removeAndCloseSplashWindow(OrdersHistoryWindow.this);
                    JTable t = table;
                    int row = t.getSelectedRow();
                    // Order entry and strategy items are enabled only when exactly one cell is
                    // selected.
                    boolean enable = row >= 0;
                    if (enable) {
                        int[] cols = t.getSelectedColumns();
                        int[] rows = t.getSelectedRows();
                        enable = (cols.length == 1 && rows.length == 1);
                    }
                    String id = null;
                    if (tableDataSource.getDataSource() != null && row >= 0) {
                        // Field 4 of the model row is the instrument id handed to the order-entry
                        // window; the view row is converted because the sorter may reorder rows.
                        id = (String)tableDataSource.getDataSource().getRowDataField(table.convertViewRowToModel(row), 4);
                    }

                    detachOrderEntry.setEnabled(enable);
                    Object[] params = { application, id, new Integer(5), new Integer(0), Boolean.FALSE, null, null,
                            null, null, null };
                    detachOrderEntry.setConstructorParameters(params);
                    strategyAction.setEnabled(enable);

                    // cy and cx estimate the menu's far corner in desktop coordinates: the click
                    // point, minus the scroll offsets, plus the menu size, the window location
                    // and, vertically, the header height.
                    Dimension dim = popup.getPreferredSize();
                    // (x,y)=position of click
                    // dim=dimension of the popup
                    // location of window
                    Point loc = OrdersHistoryWindow.this.getLocation();
                    int other = table.getTableHeader().getSize().height;
                    int scrollVert = tableScrollPane.getVerticalScrollBar().getValue();
                    int scrollHor = tableScrollPane.getHorizontalScrollBar().getValue();
                    int cy = y - scrollVert + dim.height + loc.y + other;
                    int cx = x - scrollHor + dim.width + loc.x;
                    Dimension tot = application.getDesktopPaneDimension();
                    boolean flagy = tot.height >= cy;
                    boolean flagx = tot.width >= cx;
                    // With a desktop height of 600 and cy of 650, y is lowered by 50 so the bottom
                    // edge fits; horizontally the menu flips to open left of the click by its full
                    // width.
                    if (!flagy)
                        y -= cy - tot.height;
                    if (!flagx)
                        x -= dim.width;

                }
                super.show(invoker, x, y);
            }
        };
        popupListener = new PopupListener(popup);

        // Falls back to the default fonts and colors when the user's settings have no entry for
        // this table.
        tableGraphics = application.getFontsColors().getTableGraphic("OrderHistory");
        if (tableGraphics == null) {
            tableGraphics = application.getDefaultFontsColors().getTableGraphic("OrderHistory");
        }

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

        //
        // Ogni volta che viene creata una nuova finestra, aggiungiamo uno
        // 'offset' alla posizione per evitare di coprire la finestra precedente
        //
        setLocation(xOffset * openFrameCount, yOffset * openFrameCount);

        mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        mainPanel.setLayout(new BorderLayout(0, 0));

        // Create the components
        createFilterComponents();

        // false means the new table starts with no data; rows arrive only through refresh.
        mainPanel.add("Center", createTable(false));
        mainPanel.setBackground(bgColor);

        getContentPane().add(mainPanel);

    }

    protected void closeSplashWindow() {
        application.getWindowsManager().removeAndCloseSplashWindow(this);
    }

    /**
     * Two entries: a favorites submenu filled each time it opens, and an item opening the
     * save/remove templates dialog.
     */
    public void createTemplatePopupMenu() {

        templatesPopup = new JPopupMenu(){

            // Exceptions from showing the menu are printed instead of reaching the mouse handler
            // that called show.
            public void show(Component invoker, int x, int y) {

                try {
                    super.show(invoker, x, y);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        JMenuItem menuItem;

        menuItem = new TemplatesOrderHFilterMenu(application.getResourceString("FAVORITES_TEMP_LABEL"));
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(font);
        templatesPopup.add(menuItem);

        ActionTemplate addTemplate = new AddToTemplatesAction(application.getResourceString("SAVE_REMOVE_TEMP_LABEL"));
        menuItem = new JMenuItem(addTemplate);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(font);
        templatesPopup.add(menuItem);
    }

    /**
     * Menu order is order entry, refresh, strategy, separator, fonts and colors, show filter,
     * separator, copy, separator, close.
     */
    protected void createPopupMenu() {

        JMenuItem menuItem;

        application.getResourceString("OPEN_LABEL");
        int maxBooks = application.getUserManager().getMaxNumberOfBook();
        // The order-entry action is given the user's maximum number of books and a warning text
        // that names that limit.
        detachOrderEntry = new CheckDetachInternalWindowAction(application.getResourceString("BOOK_LABEL"), application,
                OrderEntryWindow.class, null, OrderEntry.class, maxBooks, application.getResourceStringParameter("BOOK_NUMBER_WARNING",
                        new Integer(maxBooks)));
        menuItem = new JMenuItem(detachOrderEntry);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(font);
        popup.add(menuItem);

        menuItem = new JMenuItem(refreshAction);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(font);
        popup.add(menuItem);
        //Vedi strategia ordine
        menuItem = new JMenuItem(strategyAction);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(font);
        popup.add(menuItem);

        popup.add(new MySeparator(confBgColor));

        // Opens the fonts-and-colors chooser for "OrderHistory" at (0, 0) with the current
        // tableGraphics; reloadGraphics replaces these parameters when the graphics change.
        confAction = new DetachSingleInternalWindowAction(application.getResourceString("FONT_AND_COLOR_LABEL"), application,
                FontsColorsChooserWindow.class, null, "OrderHistory");
        confAction.setConstructorParameters(new Object[] { application, tableGraphics, "OrderHistory", null, "OrderHistory" });
        confAction.setPoint(new Point(0, 0));

        JMenuItem configuraItem = new JMenuItem(confAction);
        configuraItem.setBackground(confBgColor);
        configuraItem.setForeground(confFgColor);
        configuraItem.setFont(font);
        popup.add(configuraItem);

        showFilterAction = new ShowFilterAction(application.getResourceString("SHOW_FILTER_LABEL"));
        menuItem = new JMenuItem(showFilterAction);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(font);
        popup.add(menuItem);

        popup.add(new MySeparator(confBgColor));

        ActionTemplate copyAction = new CopyTextAction(popup, application);
        menuItem = new JMenuItem(copyAction);

        // Accelerators are set only when the action defines a keystroke.
        KeyStroke keyStroke = copyAction.getKeyStroke();
        if (keyStroke != null)
            menuItem.setAccelerator(keyStroke);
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
     * With reloadTF true the rows currently shown are carried over; they must be read from the old
     * sorter before tableDataSource is replaced below.
     */
    protected JScrollPane createTable(boolean reloadTF) {
        TableDataI orders = null;

        if (reloadTF) {
            orders = tableDataSource.getDataSource();
        }

        // A fresh sorter is built on each call, so header-click sorting is wired to the new table
        // below.
        tableDataSource = new TableModelSorter(tableFormat, application.getDataFormat("Order"),application);

        table = new OrdersTable(tableDataSource, tableFormat, null);
        ((TableModelSorter)tableDataSource).addMouseListenerToHeaderInTable(table);

        ((DragSourceTable)table).setDragParameters(7, 4);
        // Kept in a field because OrdersTable.getCellRenderer returns it for String columns.
        ordersRenderer = new OrderTableCellRenderer(tableFormat, orderStatusColor, 2, CustomTableCellRenderer.ALLOW_SELECTION,
                application);

        table.setBackground(tableBGColor);
        table.setOddBgRowColor(tableODDBGColor);
        table.setForeground(tableFGColor);
        table.setOddFgRowColor(tableODDFGColor);
        table.setFont(contentFont);
        // Row height follows the content font with 4 pixels of padding.
        table.setRowHeight(contentFont.getSize() + 4);
        table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(SwingConstants.CENTER, bgColor, headerMiddleBGColor));
        table.getTableHeader().setBackground(headerBGColor);
        table.getTableHeader().setForeground(headerFGColor);
        table.getTableHeader().setFont(headerFont);
        table.setGridColor(headerBGColor);

        // The sorter is bound to the table before it receives data, either the carried-over rows
        // or null for an empty table.
        tableDataSource.setTable(table);
        if (reloadTF)
            tableDataSource.setData(orders);
        else
            tableDataSource.setData(null);

        // The adapter is created once and shared by every table this window builds;
        // reloadTableFormat removes it from the old table before createTable adds it to the new
        // one.
        if (tableMouseAdapter == null)
            createMouseListeners();
        table.addMouseListener(tableMouseAdapter);
        table.addMouseListener(popupListener);
        tableScrollPane = new JScrollPane(table);
        tableScrollPane.getViewport().setBackground(bgColor);
        tableScrollPane.setBackground(confBgColor);
        tableScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(tableScrollPane
                .getHorizontalScrollBar(), confBgColor));
        tableScrollPane.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(tableScrollPane
                .getVerticalScrollBar(), confBgColor));
        tableScrollPane.setBorder(BorderFactory.createEmptyBorder());

        // Preferred viewport is 50 pixels narrower than the table's own preferred width and 150
        // pixels high.
        table.setPreferredScrollableViewportSize(new Dimension(table.getRealPreferredSize().width - 50, 150));

        return tableScrollPane;
    }

    protected void createMouseListeners() {
        tableMouseAdapter = new MouseAdapter(){

            // A left-button release on a cell acts on three column names: "info", "strategyInfo"
            // and "msgConfl"; other columns do nothing.
            public void mouseReleased(MouseEvent e) {

                if (SwingUtilities.isLeftMouseButton(e)) {

                    Point p = e.getPoint();
                    int col = table.columnAtPoint(p);
                    int viewRow = table.rowAtPoint(p);

                    TableDataI dataSource = tableDataSource.getDataSource();
                    if (dataSource != null) {
                        int visibleColumn = table.convertColumnIndexToModel(col);
                        String columnName = tableFormat.getColumn(visibleColumn).getColumnName();
                        int modelRow = table.convertViewRowToModel(viewRow);
                        DataI data = dataSource.getRowData(modelRow);

                        // Field 15 holds the status code that decides whether execution details or
                        // a rejection reason is shown; other statuses show nothing.
                        if (columnName.equals("info")) {

                            String status = (String)data.getFieldValue(15);
                            if (status.equals("TEX") || status.equals("PEX") || status.equals("PND")) {

                                // Details are looked up by field 0; when there are none, an empty
                                // table is substituted so the details window still gets data.
                                ArrayTableData details = application.getOrderManager().getOrderExecutionDetails(
                                        (Number)data.getFieldValue(0));
                                if (details == null) {
                                    details = new UpdatableTableData(10, new ArrayData[0]);
                                }

                                // Closes earlier reason and detail windows whose titles start with
                                // the localized prefixes, so only the window opened by this click
                                // remains among them.
                                Vector messageWindows = application.getWindowsManager().getWindowByClass(MessageWindow.class.getName());
                                Vector detailWindows = application.getWindowsManager().getWindowByClass(
                                        ExecutedDetailsWindow.class.getName());
                                for (int i = 0; i < messageWindows.size(); i++) {
                                    MessageWindow window = (MessageWindow)messageWindows.elementAt(i);
                                    if (window.getTitle().startsWith(application.getResourceString("REF_RESON_LABEL"))) {
                                        application.getWindowsManager().close(window);
                                    }
                                }
                                for (int i = 0; i < detailWindows.size(); i++) {
                                    ExecutedDetailsWindow window = (ExecutedDetailsWindow)detailWindows.elementAt(i);
                                    if (window.getTitle().startsWith(application.getResourceString("EXE_DETAIL_LABEL"))) {
                                        application.getWindowsManager().close(window);
                                    }
                                }

                                // Field 1 is the order number shown by the details window; a
                                // missing number is passed as 0.
                                Number ordernum = (Number)data.getFieldValue(1);
                                DetachInternalWindowAction detachAction = new DetachInternalWindowAction("ExecutedDetails", application,
                                        ExecutedDetailsWindow.class, null);
                                detachAction.setConstructorParameters(new Object[] { application, details,
                                        (String)data.getFieldValue(5), ordernum != null ? ordernum.longValue() : 0L,
                                        OrdersHistoryWindow.this });
                                detachAction.setLocaleOnCenter(true);
                                detachAction.perform();

                            }
                            else if (status.equals("NEX") || status.equals("RJB")) {

                                // Field 17 holds the rejection code; a value "A|B" is split at the
                                // first pipe into the resource text for A followed by a space and
                                // B, a value without a pipe is looked up whole, and null leaves
                                // the text empty.
                                String rejCode = (String)data.getFieldValue(17);
                                String rejString = "";
                                if(rejCode != null){
                                int index = rejCode.indexOf("|");
                                if(index >=0 ){
                                    String parteUno = rejCode.substring(0,index);
                                    String parteDue = rejCode.substring(index + 1,rejCode.length());
                                    String decode = application.getResourseNonExecution(parteUno);
                                    rejString = decode + " " + parteDue;
                                }else{
                                    rejString = application.getResourseNonExecution(rejCode);
                                }

                                }

                                // Title is the localized prefix, field 5 and the order number,
                                // e.g. "prefix X - 42"; the same prefix is what the close loops
                                // match on.
                                String title = application.getResourceString("REF_RESON_LABEL") + " "
                                        + (data.getFieldValue(5) + " - " + (Number)data
                                                .getFieldValue(1));

                                Vector messageWindows = application.getWindowsManager().getWindowByClass(MessageWindow.class.getName());
                                Vector detailWindows = application.getWindowsManager().getWindowByClass(
                                        ExecutedDetailsWindow.class.getName());
                                for (int i = 0; i < messageWindows.size(); i++) {
                                    MessageWindow window = (MessageWindow)messageWindows.elementAt(i);
                                    if (window.getTitle().startsWith(application.getResourceString("REF_RESON_LABEL"))) {
                                        application.getWindowsManager().close(window);
                                    }
                                }
                                for (int i = 0; i < detailWindows.size(); i++) {
                                    ExecutedDetailsWindow window = (ExecutedDetailsWindow)detailWindows.elementAt(i);
                                    if (window.getTitle().startsWith(application.getResourceString("EXE_DETAIL_LABEL"))) {
                                        application.getWindowsManager().close(window);
                                    }
                                }

                                DetachInternalWindowAction detachAction = new DetachInternalWindowAction("rejectMessage",
                                        application, MessageWindow.class, null);
                                detachAction.setConstructorParameters(new Object[] { application, rejString, title, OrdersHistoryWindow.this });
                                // The message window is forced onto the event dispatch thread and
                                // centered.
                                detachAction.setAlwaysOnDispachThread(true);
                                detachAction.setLocaleOnCenter(true);
                                detachAction.perform();
                            }

                        }
                        else if(columnName.equals("strategyInfo")){
                            createStrategyTree(data);
                        }
                        else if( columnName.equals("msgConfl")){
                            // Field 50 holds message ids separated by "&"; each becomes one
                            // icon-plus-text line in the dialog, and a null field shows nothing.
                            String msgs = (String)data.getFieldValue(50);
                            
                            if(msgs!=null){
                                String[] msgArray = msgs.split("&");
                                JTextPane textPane = createTextPane(msgArray);
                                
                                Number orderNum = (Number)data.getFieldValue(1);
                                
                                application.showMessageDialog(textPane, application.getResourceString("CONFL_INT_LABEL") + " "+  orderNum, new Dimension(350, 150));
                            }
                            
                        }
                    }
                }
            }

            // A left double-click on the "symbol" or "name" column opens an order-entry window for
            // the row's instrument id in field 4, reusing detachOrderEntry with fresh parameters.
            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {

                    Point p = e.getPoint();
                    int col = table.columnAtPoint(p);
                    int viewRow = table.rowAtPoint(p);
                    TableDataI dataSource = tableDataSource.getDataSource();
                    if (dataSource != null) {
                        int visibleColumn = table.convertColumnIndexToModel(col);
                        String columnName = tableFormat.getColumn(visibleColumn).getColumnName();
                        int modelRow = table.convertViewRowToModel(viewRow);
                        String instrumentId = (String)dataSource.getRowData(modelRow).getFieldValue(4);

                        if ((columnName.equals("symbol") || columnName.equals("name")) && instrumentId != null) {

                            Object[] params = { application, instrumentId, new Integer(5), new Integer(0), Boolean.FALSE,
                                    null, null, null, null, null };
                            detachOrderEntry.setConstructorParameters(params);
                            detachOrderEntry.perform();

                        }
                    }
                }
            }
        };
    }

    /**
     * Builds two parallel arrays of 2n+1 slots: for ids "a" and "b" the slots are " ", text a, "
     * ", text b and a trailing null that the insert loop skips.
     */
    private JTextPane createTextPane(String[] messageIds) {
        String[] initString = null; // contents
        String[] initStyles = null; // styles
       
        JTextPane textPane = new JTextPane();

        initString = new String[messageIds.length * 2 + 1];
        initStyles = new String[messageIds.length * 2 + 1];

        int j = 0;

        for (int i = 0; i < messageIds.length; i++) {
            initString[j] = " ";
            initStyles[j] = "icon";
            j++;

            // An id without a resource string is shown as the raw id.
            String s = application.getResourceString(messageIds[i]);
            String text = s != null ? s : messageIds[i];

            initString[j] = " " + text + "\n";
            initStyles[j] = "small";
            j++;

        }

        // Set up styles
        initStylesForTextPane(textPane);

        // Load the text pane with styled text.
        Document doc = textPane.getDocument();

        // Each text piece is appended at the current end of the document with the style named in
        // the same slot.
        try {
            for (int i = 0; i < initString.length; i++) {
                if (initString[i] != null) {
                    doc.insertString(doc.getLength(), initString[i], textPane.getStyle(initStyles[i]));
                }
            }
        } catch (BadLocationException ble) {
            System.err.println("Couldn't insert initial text.");
        }
        return textPane;
    }

    /**
     * Every named style derives from "regular"; "small" is 10-point text indented by 20, and
     * "icon" is centered and carries the "conflIcon" image, so each message line shows the icon
     * before the text.
     */
    protected void initStylesForTextPane(JTextPane textPane) {
        Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);

        Style regular = textPane.addStyle("regular", def);
        StyleConstants.setFontFamily(def, "SansSerif");

        Style s = textPane.addStyle("bold", regular);
        StyleConstants.setBold(s, true);

        s = textPane.addStyle("small", regular);
        StyleConstants.setFontSize(s, 10);
        StyleConstants.setLeftIndent(s, 20);

        s = textPane.addStyle("icon", regular);
        StyleConstants.setAlignment(s, StyleConstants.ALIGN_CENTER);
        ImageIcon image = application.getImage("conflIcon");
        StyleConstants.setIcon(s, image);

    }

    /**
     * Creates the filter widgets as fields of this window; the floating filter window only lays
     * them out, so their values outlive that window.
     */
    protected void createFilterComponents() {

        // The field accepts digits and slashes up to 10 characters and does not allow an empty
        // value.
        fromDateField = new RoundDateField(dateFormat, 10, "1234567890/", "dd/mm/yyyy", confBgColor);
        fromDateField.setName(fromStr);
        fromDateField.setFont(font);
        fromDateField.setForeground(compFgColor);
        fromDateField.setPreferredSize(new Dimension(((int)fromDateField.getPreferredSize().width), 17));
        fromDateField.setAllowEmpty(false);
        fromDateField.setInvalidColor(Color.red);

        toDateField = new RoundDateField(dateFormat, 10, "1234567890/", "dd/mm/yyyy", confBgColor);
        toDateField.setName(toStr);
        toDateField.setFont(font);
        toDateField.setForeground(compFgColor);
        toDateField.setPreferredSize(new Dimension(((int)toDateField.getPreferredSize().width), 17));
        toDateField.setAllowEmpty(false);
        // The to date may not go past getYesterdayDate() and starts at that date.
        toDateField.setMaximumDate(application.getYesterdayDate());
        toDateField.setInvalidColor(Color.red);
        toDateField.setDate(application.getYesterdayDate());

        dateConstraint = GraphicUtil.createFromToDateConstraints(fromDateField, toDateField);

        statusCombo = new RoundComboBox(new String[] { ALL_STATUS, EXEC_STATUS, NO_EXEC_STATUS }, confBgColor);
        statusCombo.setFont(font);
        statusCombo.setForeground(compFgColor);
        statusCombo.setPreferredSize(new Dimension(statusCombo.getPreferredSize().width + 3, 17));

        // Changing the status only re-filters the last server result locally; it does not send a
        // new query.
        statusCombo.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent e) {// filtro solo sullo status

                TableDataI data = tableDataSource.getDataSource();
                data = filterData(data);
                tableDataSource.setData(data);

            }
        });

        // Each row of getTradeAccount is read as id in column 0 and description in column 1.
        String[][] userAccounts = application.getUserManager().getTradeAccount();

        accountsDesc = new String[userAccounts.length];
        accountsIds = new String[userAccounts.length];
        for (int i = 0; i < userAccounts.length; i++) {
            accountsIds[i] = userAccounts[i][0];
            accountsDesc[i] = userAccounts[i][1];
        }

        accountCombo = new RoundComboBox(accountsDesc, confBgColor);
        accountCombo.setPreferredSize(new Dimension(accountCombo.getPreferredSize().width + 3, 17));
        accountCombo.setFont(font);
        accountCombo.setForeground(compFgColor);

        accountCombo.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent e) {
                TableDataI data = tableDataSource.getDataSource();
                data = filterData(data);
                tableDataSource.setData(data);

            }
        });

        signCombo = new RoundComboBox(signs, confBgColor);
        signCombo.setFont(font);
        signCombo.setForeground(confFgColor);
        signCombo.setPreferredSize(new Dimension((int)signCombo.getPreferredSize().width, 17));

        // The order number accepts digits and dots, may be empty, and must be at least 1.
        orderNumField = new NumberField(application.getIntegerFormat(), 7, "0123456789.");
        orderNumField.setAllowEmpty(true);
        orderNumField.setInvalidColor(Color.lightGray);
        orderNumField.setName(application.getResourceString("CC_orderNumber"));
        orderNumField.setMinimumNumber(new Integer(1));
        orderNumField.setFont(font);
        orderNumField.setForeground(compFgColor);
        orderNumField.setBorder(BorderFactory.createEtchedBorder(BevelBorder.LOWERED));

        symbolField = new RoundTextField(8, confBgColor);
        symbolField.setFont(font);
        symbolField.setForeground(compFgColor);
        symbolField.setPreferredSize(new Dimension(((int)symbolField.getPreferredSize().width), 17));

        searchButton = GraphicUtil.createGradientTextButton(font, application.getResourceString("OK_BTN_LABEL"), confBgColor);
        searchButton.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
        // The search runs on a new thread so the query does not block the UI; the filter window is
        // closed afterwards whether the search succeeded or refresh reported an error.
        searchButton.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent e) {
                Runnable runnable = new Runnable(){

                    public void run() {
                        refresh();
                        closeSplashWindow();
                    }
                };
                new Thread(runnable).start();
            }
        });

        btnTemplates = new JButton(application.getImage("disco"));
        btnTemplates.setMargin(new Insets(0, 0, 0, 0));
        btnTemplates.setBackground(bg1);
        btnTemplates.setBorder(BorderFactory.createEmptyBorder());
        btnTemplates.setToolTipText("Templates");
        btnTemplates.setBorderPainted(false);

        // Opens the templates menu at the point where the button was pressed.
        btnTemplates.addMouseListener(new MouseAdapter(){

            public void mousePressed(MouseEvent e) {

                templatesPopup.show(btnTemplates, e.getPoint().x, e.getPoint().y);
            }

        });

        lblSymbol = new JLabel(application.getResourceString("SYMBOL_LABEL"));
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

        lblAccount = new JLabel(application.getResourceString("LONG_ACCOUNT_LABEL"));
        lblAccount.setFont(font);
        lblAccount.setForeground(confFgColor);

        lblSign = new JLabel(application.getResourceString("SIGN_LABEL"));
        lblSign.setFont(font);
        lblSign.setForeground(confFgColor);

    }

    /**
     * Keeps the current window size because swapping the table component can make the layout
     * resize the frame.
     */
    public void reloadTableFormat() {
        Dimension dim = getSize();
        JComponent oldComp = tableScrollPane;
        // Both listeners are removed from the old table because createTable adds the same listener
        // instances to the new one.
        table.removeMouseListener(popupListener);
        table.removeMouseListener(tableMouseAdapter);
        JComponent newComp = createTable(true);

        mainPanel.remove(oldComp);
        mainPanel.add("Center", newComp);
        setSize(dim);
    }

    /**
     * Reads the filter widgets, validates them, queries the server and hands the filtered rows to
     * the table on the event dispatch thread; every error is caught and reported through a dialog.
     */
    protected void refresh() {

        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            Long orderNum = null;
            // Validates the order-number field before it is read; a failure is reported by the
            // catch block below.
            orderNumField.check();
            Number num = orderNumField.getNumber();
            orderNum = num == null ? null : new Long(num.longValue());

            // A blank symbol becomes null, i.e. no symbol filter.
            String symbol = (symbolField.getText().trim());
            if (symbol.length() == 0)
                symbol = null;

            Date from = dateConstraint.getFromDate();
            Date to = toDateField.getDate();
            // A to date that is not before getYesterdayDate() raises error 666906, which the catch
            // block turns into the DATE1_WARNING dialog.
            if (to != null && !to.before(application.getYesterdayDate()))
                throw new ApplicationException(666906L);
            // The value checked above is replaced by the constraint manager's to date, which is
            // what the query uses.
            to = dateConstraint.getToDate();

            int index = accountCombo.getSelectedIndex();
            String selectAccount = accountsIds[index];
            // filtro sullo status lato server
            String st = (String)statusCombo.getSelectedItem();
            String orderStatus;
            if (st.equals(EXEC_STATUS))
                orderStatus = "1000"; // solo executed
            else if (st.equals(NO_EXEC_STATUS))
                orderStatus = "0100"; // solo non executed
            else
                orderStatus = "1111"; // all
            // Index 0 leaves the side unfiltered; 1 sends "C" and 2 sends "V", following the order
            // of the signs array.
            String sign = null;
            int indexSign = signCombo.getSelectedIndex();
            if (indexSign != 0) {
                sign = (indexSign == 1) ? "C" : "V";
            }

            OrderHistoryQueryData queryData = new OrderHistoryQueryData();
            queryData.setDossier(selectAccount);
            queryData.setStatus(orderStatus);
            queryData.setFromDate(from);
            queryData.setToDate(to);
            queryData.setSymbol(symbol); // può essere null
            queryData.setSign(sign); // può essere null

            // A blocking server call; the result is stored before the table update so that
            // filterData, which reads only ordersHistory, sees it.
            ordersHistory = application.getOrderManager().getOrderInfoHistorySTC(queryData);

            // Table data is replaced on the event dispatch thread.
            Runnable runnable = new Runnable(){

                public void run() {
                    tableDataSource.setData(filterData(ordersHistory));
                }
            };
            SwingUtilities.invokeLater(runnable);
            setCursor(Cursor.getDefaultCursor());

        } catch (Exception e) {
            setCursor(Cursor.getDefaultCursor());
            if (e instanceof ApplicationException) {
                ApplicationException exception = (ApplicationException)e;
                long error = exception.getErrorCode();
                if (error == 666906) {
                    String tempWarning = application.getResourceStringParameter("DATE1_WARNING", toStr);
                    application.showMessageDialog(tempWarning, application.getResourceString("WARNING_LABEL"));
                } else if (error == 666702) {
                    String temp = (String)exception.getErrorParameters()[0];
                    String tempWarning = application.getResourceStringParameter("CODE1_WARNING", temp);
                    application.showMessageDialog(tempWarning, application.getResourceString("WARNING_LABEL"));
                } else if (error == 666900) {
                    String temp = (String)exception.getErrorParameters()[0];
                    String tempWarning = application.getResourceStringParameter("DATE2_WARNING", temp);
                    application.showMessageDialog(tempWarning, application.getResourceString("WARNING_LABEL"));
                } else if (error == 666901) {
                    String tempWarning = application.getResourceStringMultiParameter("DATE3_WARNING", new Object[] { fromStr, toStr });
                    application.showMessageDialog(tempWarning, application.getResourceString("WARNING_LABEL"));
                } else if (error == 666902) {
                    String temp = (String)exception.getErrorParameters()[0];
                    String tempWarning = application.getResourceStringMultiParameter("DATE4_WARNING", new Object[] { temp, fromStr });
                    application.showMessageDialog(tempWarning, application.getResourceString("WARNING_LABEL"));
                } else if (error == 666903) {
                    application.showMessageDialog(application.getResourceStringParameter("BAD_FORMAT_WARNING", exception
                            .getErrorParameters()[0]), application.getResourceString("WARNING_LABEL"));
                } else
                    application.handleException(e);
            } else
                application.handleException(e);

        }

    }

    /**
     * Ignores its argument and always filters ordersHistory; it returns null while no search has
     * completed, which leaves the table empty.
     */
    protected TableDataI filterData(TableDataI data) {
        if (ordersHistory == null)
            return null;
        // The selected account id is compared with field 24 of each row; the status combo picks
        // one of three fixed sets of codes in field 15.
        int index = accountCombo.getSelectedIndex();
        String selectAccount = accountsIds[index];

        Vector indeces = new Vector();

        String statusFilter = (String)statusCombo.getSelectedItem();

        // The all-status set holds six codes, the executed set two and the non-executed set four;
        // a row with any other code, or a null status, is dropped even under the all-status
        // choice.
        if (statusFilter.equals(ALL_STATUS)) {
            DataI row = null;
            String status = null;
            String account = null;
            for (int i = 0; i < ordersHistory.getRowCount(); i++) {
                row = ordersHistory.getRowData(i);

                status = (String)row.getFieldValue(15);
                account = (String)row.getFieldValue(24);
                if (status != null
                        && (status.equals("TEX") || status.equals("PEX") || status.equals("RJB") || status.equals("RJM")
                                || status.equals("NEX") || status.equals("NAP"))
                        && (selectAccount.equals(ALL_STATUS) || selectAccount.equals(account))) {
                    indeces.add(new Integer(i));
                }
            }
        } else if (statusFilter.equals(EXEC_STATUS)) {
            DataI row = null;
            String status = null;
            String account = null;
            for (int i = 0; i < ordersHistory.getRowCount(); i++) {
                row = ordersHistory.getRowData(i);
                status = (String)row.getFieldValue(15);
                account = (String)row.getFieldValue(24);
                if (status != null && (status.equals("TEX") || status.equals("PEX"))
                        && (selectAccount.equals(ALL_STATUS) || selectAccount.equals(account))) {
                    indeces.add(new Integer(i));
                }
            }
        } else if (statusFilter.equals(NO_EXEC_STATUS)) {
            DataI row = null;
            String status = null;
            String account = null;
            for (int i = 0; i < ordersHistory.getRowCount(); i++) {
                row = ordersHistory.getRowData(i);
                status = (String)row.getFieldValue(15);
                account = (String)row.getFieldValue(24);
                if (status != null
                        && (status.equals("RJB") || status.equals("RJM") || status.equals("NEX") || status.equals("NAP"))
                        && (selectAccount.equals(ALL_STATUS) || selectAccount.equals(account))) {
                    indeces.add(new Integer(i));
                }
            }
        }

        // Kept rows go through clone2 into a new UpdatableTableData; with 10 fetched rows of which
        // 3 match, the table gets 3 rows.
        ArrayData[] rowsData = new ArrayData[indeces.size()];
        for (int i = 0; i < indeces.size(); i++) {
            int j = ((Integer)indeces.elementAt(i)).intValue();
            rowsData[i] = (ArrayData)ordersHistory.getRowData(j).clone2();
        }

        return new UpdatableTableData(7, rowsData);
    }

    /**
     * Re-reads the user's table graphics and applies them to the live table; unlike
     * createMainPanel it has no fallback to the default settings.
     */
    public void reloadGraphics() {

        tableGraphics = application.getFontsColors().getTableGraphic("OrderHistory");

        tableBGColor = tableGraphics.getCBG();
        tableODDBGColor = tableGraphics.getOddBG();
        tableFGColor = tableGraphics.getCFG();
        tableODDFGColor = tableGraphics.getOddFG();
        headerBGColor = tableGraphics.getHBG();
        headerMiddleBGColor = tableGraphics.getMiddleHBG();
        headerFGColor = tableGraphics.getHFG();

        contentFont = tableGraphics.getCFont();
        headerFont = tableGraphics.getHFont();

        table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(SwingConstants.CENTER, bgColor, headerMiddleBGColor));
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

        confAction.setConstructorParameters(new Object[] { application, tableGraphics, "OrderHistory", null, "OrderHistory" });

        // update della dimensione della finestra
        if (!isMaximum() && oldFontSize != contentFont.getSize()) {
            Dimension oldDimension = getSize();
            Double h = oldDimension.getHeight() * table.getFont().getSize() / oldFontSize;
            Double w = oldDimension.getWidth() * table.getFont().getSize() / oldFontSize;
            setSize(new Dimension(w.intValue(), h.intValue()));
        }
        oldFontSize = contentFont.getSize();
    }

    public void setHighlighterEnabled(boolean flag, boolean mono) {

    }

    public String getHelpName() {
        return "";
    }

    /**
     * Serializes the filter as symbol|from|to|order number|0|status with a single space for nulls;
     * an empty from date falls back to the to date, in the positions the constructor reads.
     */
    public String getParameters() {

        Number num = orderNumField.getNumber();
        Long orderNum = num == null ? null : new Long(num.longValue());
        String symbol = (symbolField.getText().trim());
        if (symbol.length() == 0)
            symbol = null;
        Date t = toDateField.getDate();
        Long to = t == null ? null : new Long(t.getTime());
        Date f = fromDateField.getDate();
        Long from = f == null ? to : new Long(f.getTime());

        String st = (String)statusCombo.getSelectedItem();

        parameters = (symbol == null ? " " : symbol) + "|" + (from == null ? " " : from.toString()) + "|"
                + (to == null ? " " : to.toString()) + "|" + (orderNum == null ? " " : num.toString()) + "|" + 0 + "|" + st;

        return parameters;
    }

    public void onClose() {
        ((DragSourceTable)table).onClose();
    }

    /**
     * The saved-window helpers work together: getConstructorParamClasses matches the (Application,
     * String[]) constructor, and getSavedParameters builds its arguments from the window info.
     */
    public static Object[] getDefaultParameters() {

        return new Object[] { null, null };
    }

    public static Class[] getConstructorParamClasses() {

        return new Class[] { Application.class, String[].class };
    }

    public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {

        String[] array = null;
        if (windowInfo != null)
            array = windowInfo.createArrayParameters();

        return new Object[] { appl, array };
    }

    /**
     * Picks renderers by the column's declared class: numeric classes are right-aligned, String
     * columns use the status-colored ordersRenderer, any other class is centered, and columns
     * without a format use the default.
     */
    public class OrdersTable extends DragSourceTable {

        public OrdersTable(TableDataSource tds, TableFormat tf, ActionTemplate[] actions){

            super(tds, tf, true, CustomTableCellRenderer.ALLOW_SELECTION, true, actions);
        }

        public TableCellRenderer getCellRenderer(int row, int column) {
            int col = convertColumnIndexToModel(column);
            ColumnFormat cf = OrdersHistoryWindow.this.tableFormat.getColumn(col);
            if (cf != null) {
                Class cl = cf.getColumnClass();
                if (cl == Integer.class || cl == Double.class || cl == Long.class || cl == Number.class) {
                    return rightRender;
                }
                if (cl == String.class) {
                    return ordersRenderer;
                }

                return centerRender;
            }
            return super.getCellRenderer(row, column);
        }

    }

    /**
     * Shows the strategy of the order in the selected cell, converting the view row through the
     * sorter before reading the model row.
     */
    public class ActionStrategyFinder extends ActionTemplate {

        public ActionStrategyFinder(String name){

            super(name, null);
        }

        public void actionPerformed(ActionEvent e) {

            JTable t = table;
            int viewCol = t.getSelectedColumn();
            if (viewCol >= 0) {
                t.convertColumnIndexToModel(viewCol);
                int row = tableDataSource.convertViewRowToModel(t.getSelectedRow());

                TableDataI data = tableDataSource.getDataSource();
                if (data != null) {
                    DataI order = tableDataSource.getDataSource().getRowData(row);
                    createStrategyTree(order);
                   
                }
            }
        }
    }
    
    /**
     * Runs refresh on the caller's thread, which for a menu item is the event dispatch thread.
     */
    public class RefreshAction extends ActionTemplate {

        public RefreshAction(String name){
            super(name,null);
            
        }
        
        public void actionPerformed(ActionEvent e) {
            refresh();            
        }
        
    }
    
    /**
     * Shows the floating filter window centered on this window, reusing the one the windows
     * manager already holds for it or creating and registering a new one.
     */
    public class ShowFilterAction extends AbstractAction {

        public ShowFilterAction(String name){

            super(name);
        }

        public void setName(String newName) {
            putValue(NAME, newName);
        }

        public void actionPerformed(ActionEvent e) {

            splashWindow = application.getWindowsManager().getSplashWindow(OrdersHistoryWindow.this);

            if (splashWindow == null) {
                Dimension dim = new Dimension(300, 170);
                splashWindow = new OrdersHistoryFilterWindow(dim);
                splashWindow.addToDesktopPane();
                Point p = getLocation();
                Dimension dim1 = getSize();
                Dimension dim2 = splashWindow.getSize();
                // Centers the filter window, e.g. a 750x300 window at (30, 30) and a 300x170
                // filter give (255, 95).
                int x = p.x + dim1.width / 2 - dim2.width / 2;
                int y = p.y + dim1.height / 2 - dim2.height / 2;

                // Se non è possibile posizionare la finestra di dialogo a
                // queste coordinate, la posizionamo
                // all'interno del rettangolo visibile
                Rectangle rect = application.getVisibleRect();
                // A rectangle outside the application's visible area is clipped to the
                // intersection with it, and the window is placed at the clipped origin.
                Rectangle splashRect = new Rectangle(x, y, dim.width, dim.height);
                if (!rect.contains(splashRect))
                    splashRect = rect.intersection(splashRect);

                Point p1 = new Point(splashRect.x, splashRect.y);
                splashWindow.setLocation(p1);
                application.getWindowsManager().addSplashWindow(OrdersHistoryWindow.this, splashWindow);
                splashWindow.show();

            } else {
                Point p = getLocation();
                Dimension dim1 = getSize();
                Dimension dim2 = splashWindow.getSize();
                Point p1 = new Point(p.x + dim1.width / 2 - dim2.width / 2, p.y + dim1.height / 2 - dim2.height / 2);
                splashWindow.setLocation(p1);

                splashWindow.show();
            }
        }

    }

    /**
     * A floating panel that lays out the outer window's filter fields, search button and template
     * button, and adds its own cancel button.
     */
    public class OrdersHistoryFilterWindow extends SplashWindow {

        protected Dimension preferedDimension;

        public OrdersHistoryFilterWindow(Dimension preferedDim){

            // The title is localized and the window is built from the outer window's application.
            super(OrdersHistoryWindow.this.application,
                    OrdersHistoryWindow.this.application.getResourceString("ORDER_H_FILTER_LABEL"), true);

            preferedDimension = preferedDim;
            setSize(preferedDimension);
            create();
            // Grows to its content where the fonts are wider than the given size allows: in less
            // room the layout would squeeze the date fields to a few pixels.
            Dimension content = getPreferredSize();
            setSize(Math.max(content.width, preferedDimension.width), Math.max(content.height, preferedDimension.height));
        }

        protected void create() {

            // Separator lines span the requested width minus 26 pixels.
            int width = preferedDimension.width - 26;

            ImageIcon image = application.getImage("horizontalLine");
            // informationPanel
            firstPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
            firstPanel.setBackground(confBgColor);
            firstPanel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1), new LineBorder(application
                    .getConfLine2Color(), 1)));
            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();

            firstPanel.setLayout(gbl);
            gbc.weightx = 0.0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(3, 2, 3, 0);
            // Grid rows: row 0 holds the dates, rows 3 and 5 hold separators spanning four
            // columns, row 4 holds symbol and side, and row 6 holds account and status.
            GraphicUtil.gblAdd(firstPanel, lblFrom, gbc, 0, 0, 1, 1);

            GraphicUtil.gblAdd(firstPanel, fromDateField, gbc, 1, 0, 1, 1);

            gbc.insets = new Insets(3, 4, 3, 0);
            GraphicUtil.gblAdd(firstPanel, lblTo, gbc, 2, 0, 1, 1);

            GraphicUtil.gblAdd(firstPanel, toDateField, gbc, 3, 0, 1, 1);

            JLabel l2 = new JLabel("");
            l2.setPreferredSize(new Dimension(width, 6));
            l2.setMinimumSize(new Dimension(width, 6));
            l2.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, image));
            gbc.insets = new Insets(3, 0, 3, 0);
            gbc.anchor = GridBagConstraints.CENTER;
            GraphicUtil.gblAdd(firstPanel, l2, gbc, 0, 3, 4, 1);

            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(3, 2, 0, 2);
            GraphicUtil.gblAdd(firstPanel, lblSymbol, gbc, 0, 4, 1, 1);

            GraphicUtil.gblAdd(firstPanel, symbolField, gbc, 1, 4, 1, 1);
            GraphicUtil.gblAdd(firstPanel, lblSign, gbc, 2, 4, 1, 1);
            GraphicUtil.gblAdd(firstPanel, signCombo, gbc, 3, 4, 1, 1);

            JLabel l3 = new JLabel("");
            l3.setPreferredSize(new Dimension(width, 6));
            l3.setMinimumSize(new Dimension(width, 6));
            l3.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, image));
            gbc.insets = new Insets(3, 0, 3, 0);
            gbc.anchor = GridBagConstraints.CENTER;
            GraphicUtil.gblAdd(firstPanel, l3, gbc, 0, 5, 4, 1);

            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(3, 2, 0, 2);
            GraphicUtil.gblAdd(firstPanel, lblAccount, gbc, 0, 6, 1, 1);
            GraphicUtil.gblAdd(firstPanel, accountCombo, gbc, 1, 6, 1, 1);
            GraphicUtil.gblAdd(firstPanel, lblStatus, gbc, 2, 6, 1, 1);
            GraphicUtil.gblAdd(firstPanel, statusCombo, gbc, 3, 6, 1, 1);

            closeButton = GraphicUtil.createGradientTextButton(font, application.getResourceString("CANCEL_BTN_LABEL"), confBgColor);
            closeButton.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
            // Cancel closes this window through the windows manager, which also removes its
            // registration for the outer window.
            closeButton.addActionListener(new ActionListener(){

                public void actionPerformed(ActionEvent e) {

                    application.getWindowsManager().removeAndCloseSplashWindow(OrdersHistoryWindow.this);
                }
            });
            buttonPanel1 = GraphicUtil.createPanelWithInsets(new Insets(6, 3, 6, 1));
            buttonPanel1.setBackground(confBgColor);

            gbl = new GridBagLayout();
            gbc = new GridBagConstraints();
            buttonPanel1.setLayout(gbl);

            // Empty labels with weight 1 in columns 0 and 3 center the search and cancel buttons;
            // the templates button sits at column 4, anchored east.
            gbc.insets = new Insets(0, 10, 0, 10);
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0.0;
            gbc.anchor = GridBagConstraints.WEST;

            gbc.weightx = 1.0;
            GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 0, 1, 1);

            gbc.insets = new Insets(0, 3, 0, 3);
            gbc.weightx = 0.0;
            GraphicUtil.gblAdd(buttonPanel1, searchButton, gbc, 1, 0, 1, 1);
            GraphicUtil.gblAdd(buttonPanel1, closeButton, gbc, 2, 0, 1, 1);
            gbc.weightx = 1.0;
            GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 3, 0, 1, 1);

            gbc.weightx = 0.0;
            gbc.anchor = GridBagConstraints.EAST;

            gbc.insets = new Insets(0, 0, 0, 0);
            GraphicUtil.gblAdd(buttonPanel1, btnTemplates, gbc, 4, 0, 1, 1);

            panelF = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
            panelF.setBackground(confBgColor);

            panelF.setLayout(new BorderLayout(0, 0));

            panelF.add(BorderLayout.CENTER, firstPanel);
            panelF.add(BorderLayout.SOUTH, buttonPanel1);

            getContentPane().setLayout(new BorderLayout(0, 0));
            getContentPane().add(BorderLayout.CENTER, panelF);

        }

        /**
         * Rebuilds the title pane on the existing UI and applies a rounded white border on a
         * transparent background.
         */
        public void reloadLayout() {

            QtInternalFrameUI ui = (QtInternalFrameUI)getUI();

            ui.createNorthPane(this);

            setUI(ui);

            setBorder(new RoundInternalFrameBorder(Color.white, 2));

            setBackground(new Color(0, 0, 0, 0));

            invalidate();
            validate();

        }

    }

    /**
     * Re-applies the application colors to the panel, header renderer and viewport after the
     * superclass has updated the frame itself.
     */
    public void reloadLayout() {

        super.reloadLayout();

        bgColor = application.getBackgroundColor();
        fgColor = application.getForegroundColor();
        headerMiddleBGColor = tableGraphics.getMiddleHBG();

        bg1 = application.getBackground1Color();
        mainPanel.setBackground(bgColor);
        table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(SwingConstants.CENTER, bgColor, headerMiddleBGColor));

        tableScrollPane.getViewport().setBackground(bgColor);

        invalidate();
        validate();
    }
    
    /**
     * Builds a template from the current filter; a to date that is not before yesterday throws
     * ApplicationException to the caller.
     */
    public OrdersHistoryFilterData getNewTemplate(String newName) throws ApplicationException{
   
        OrdersHistoryFilterData ofd = new OrdersHistoryFilterData();

        Date from = fromDateField.getDate();
        // From and to are replaced by the constraint manager's dates only when the fields hold a
        // date; a missing from date falls back to the to date below.
        if(from!=null)
            from= dateConstraint.getFromDate();
        Date to = toDateField.getDate();
        if (to != null && !to.before(application.getYesterdayDate()))
            throw new ApplicationException(666906L);
        if(to != null)
            to = dateConstraint.getToDate();
        
        Long toDate = (to == null ? null : new Long(to.getTime()));
        ofd.setToDate(toDate);        
        Long fromDate = ( from == null ) ? toDate : new Long(from.getTime());
        ofd.setFromDate(fromDate);
        
        ofd.setSymbol(symbolField.getText());
        // The side is stored as its combo index in text form, the account as its description, and
        // the status as its localized label, which is how loadTemplate reads them back.
        ofd.setSign(signCombo.getSelectedIndex() + "");
        ofd.setAccount((String)accountCombo.getSelectedItem());
        ofd.setStatus((String)statusCombo.getSelectedItem());
        
        ofd.setTemplateName(newName);
        
        return ofd;
    }

    public class AddToTemplatesAction extends ActionTemplate {

        public AddToTemplatesAction(String name){

            super(name, OrdersHistoryWindow.this.application);
        }

        /**
         * Opens the templates dialog for this window.
         */
        public void actionPerformed(ActionEvent e) {
   
            OrdersHistoryTemplatesDialog dialog = new OrdersHistoryTemplatesDialog(application, OrdersHistoryWindow.this);
            dialog.setVisible(true);
        }
    }

    /**
     * The submenu is refilled from the saved template names each time it opens and emptied when it
     * closes, so newly saved templates appear without rebuilding the popup.
     */
    public class TemplatesOrderHFilterMenu extends JMenu {

        public TemplatesOrderHFilterMenu(String name){

            super(name);
           
            addMenuListener(new MenuListener(){

                public void menuCanceled(MenuEvent e) {

                }

                public void menuDeselected(MenuEvent e) {
                    TemplatesOrderHFilterMenu.this.removeAll();

                }

                public void menuSelected(MenuEvent e) {

                    String[] names = ordersHistoryTemplates.getTemplatesNames();

                    // A null names array or null entries are skipped.
                    for (int i = 0; names != null && i < names.length; i++) {
                        if (names[i] != null) {
                            JMenuItem mi = new JMenuItem(names[i]);
                            mi.setBackground(confBgColor);
                            mi.setForeground(confFgColor);
                            mi.setFont(font);
                            ActionTemplate a = new ReloadTemplatesAction(names[i]);
                            mi.setAction(a);
                            TemplatesOrderHFilterMenu.this.add(mi);

                        }
                    }
                }
                    
            });
            
        }      
            
    }

    /**
     * Each favorites entry holds the template name it loads when chosen.
     */
    public class ReloadTemplatesAction extends ActionTemplate{

        String templateName;
        
        public ReloadTemplatesAction(String name){

            super(name, OrdersHistoryWindow.this.application);
            templateName = name;
            
        }

        public void actionPerformed(ActionEvent e) {
            
            OrdersHistoryFilterData ofd = ordersHistoryTemplates.getTemplate(templateName);
            loadTemplate(ofd);
        }
    }
   
    /**
     * Restores a template into the filter fields; a stored side of "2" selects signs[2], and a
     * missing to date resets to yesterday.
     */
    public void loadTemplate(OrdersHistoryFilterData ofd) {

        symbolField.setText(ofd.getSymbol());
   
        Long from = ofd.getFromDate();
        if(from!=null)
            fromDateField.setDate(new Date(from.longValue()));
        
        Long to = ofd.getToDate();
        if(to!=null){
            toDateField.setDate(new Date(to.longValue()));
        }
        else{
            toDateField.setDate(application.getYesterdayDate());
        }
        
        String account = ofd.getAccount();
        // Selection is by the stored account description, matching what getNewTemplate saves.
        accountCombo.setSelectedItem(account);
        
        String status = ofd.getStatus();
        statusCombo.setSelectedItem(status);
        
        String sign = ofd.getSign();
        Integer index = new Integer(sign);
        signCombo.setSelectedItem(signs[index.intValue()]);

    }
    
    /**
     * Fetches and shows the order's strategy on a new thread with a wait cursor; a null order does
     * nothing.
     */
    public void createStrategyTree(DataI order){
        if(order != null){
            final DataI o = order;
        Runnable runnable = new Runnable() {
            public void run() {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                application.getOrderManager().viewStrategy(o);
                setCursor(Cursor.getDefaultCursor());
            }
        };
        new Thread(runnable).start();
        }     
    }
    
    /**
     * Rebuilds the strategy around an order from the rows shown, using field 0 as id, 1 as order
     * number, 27 as parent number and 23 as linked number. It returns a map from parent ids to
     * vectors of their children's ids and prints a text outline; any exception shows the
     * incomplete-strategy warning and returns null.
     */
    public Hashtable findStrategyFromOrder(DataI order){
        Hashtable result = null;
        try{
        TableDataI data = tableDataSource.getDataSource();
        Object num = order.getFieldValue(1);
        Object id = order.getFieldValue(0);
        Object fatherNum = order.getFieldValue(27);
        Object brotherNum = order.getFieldValue(23);
        // With no parent and no link, the order is treated as a parent: its children are the rows
        // whose parent number equals its number, and having none shows a warning and returns null.
        if(fatherNum == null && brotherNum == null){
            Vector vectorNum = new Vector();
            Vector vectorId = new Vector();
            for(int i = 0; i < data.getRowCount(); i++){
                DataI o = data.getRowData(i);
                Object parent = o.getFieldValue(27);
                if(o != null && parent != null && parent.equals(num)){
                    vectorNum.add(o.getFieldValue(1));
                    vectorId.add(o.getFieldValue(0));
                }
            }
            if(vectorNum.size() == 0){
                application.showMessageDialog(application.getResourceStringParameter("NO_STRATEGY1_WARNING",num));
                result = null;
                return result;
            }
            result = new Hashtable();
            result.put(id, vectorId);
            StringBuffer sb = new StringBuffer("------- STRATEGIA -------\nPadre ----- " + num
                    + "\n");
            for(int i = 0 ; i < vectorNum.size() ;i++){
                sb.append("      Figlio " + (i + 1) + " ----- " + vectorNum.elementAt(i) + "\n");
            }
            System.out.println(sb.toString());
            return result;
        }
        // With a link, two parents are collected: the children of this order, and the children and
        // id of the linked order.
        if(brotherNum != null){
            Vector brotherChildren = new Vector();
            Vector idBrotherChildren = new Vector();
            Vector numChildren = new Vector();
            Vector idChildren = new Vector();
            Object idBrother = null;
            for(int i = 0; i < data.getRowCount(); i++){
                DataI o = data.getRowData(i);
                Object oNum = o.getFieldValue(1);
                Object parent = o.getFieldValue(27);
                if(o != null && parent != null && num.equals(parent)) {
                    numChildren.add(oNum);
                    idChildren.add(o.getFieldValue(0));
                }else if( o != null && parent != null && brotherNum.equals(parent)){
                        brotherChildren.add(oNum);
                        idBrotherChildren.add(o.getFieldValue(0));
                    }else if(o != null && oNum.equals(brotherNum)){
                            idBrother = o.getFieldValue(0);
                        }
            }
            
            result = new Hashtable();
            result.put(id, idChildren);
            StringBuffer sb = new StringBuffer("------- STRATEGIA -------\n");
            sb.append("Padre 1 ----- " + num + "\n");
            for(int i= 0; i < numChildren.size(); i++){
                sb.append("      Figlio " + (i + 1) + " -----" + numChildren.elementAt(i) + "\n");
            }
            result.put(idBrother, idBrotherChildren);
            sb.append("Padre 2 ----- " + brotherNum + "\n");
            for(int i= 0; i < brotherChildren.size(); i++){
                sb.append("      Figlio " + (i + 1) + " -----" + brotherChildren.elementAt(i) + "\n");
            }
            System.out.println(sb.toString());
            return result;
        }

        if(fatherNum == null) {

            return result;
        } else {

            // Se fatherNum è not null, allora:
            // Si hanno due possibilità:
            // 1) L’ordine è figlio strategia “verticale” o “simplex”, si verificherà 
            // che il numero ordine padre è uno dei numeri ordine degli elementi di data
            // 2) L’ordine è figlio strategia” orizzontale”, si verificherà che esistono
            // almeno 2 elementi di data che hanno numero ordine padre uguale a quello
            // dell’ordine.

            Object brother = null;
            Object idBrother = null;
            DataI father = null;
            Object idFather = null;
            Object uncle = null;
            Object idUncle = null;
            Vector cousins = new Vector();
            Vector idCousins = new Vector();

            for(int i = 0; i < data.getRowCount(); i++){
              
                DataI o = data.getRowData(i);
                Object oNum = o.getFieldValue(1);
                Object parent = o.getFieldValue(27);

                if(o != null && parent != null && !num.equals(oNum) && fatherNum.equals(parent)) {
                    brother = o;
                    idBrother = o.getFieldValue(0);
                    
                } else if(o != null && fatherNum.equals(oNum)){
                    father = o;
                    idFather = o.getFieldValue(0);
                    uncle = o.getFieldValue(23);
                   
                }
            }

            if(uncle != null){
                for(int i = 0; i < data.getRowCount(); i++){
                    DataI o = data.getRowData(i);
                    Object oNum = o.getFieldValue(1);
                    Object parent = o.getFieldValue(27);
                    if(o != null && parent != null && uncle.equals(parent)){
                        cousins.add(oNum);
                        idCousins.add(o.getFieldValue(0));
                    } else if(o != null && uncle.equals(oNum)) {
                        idUncle = o.getFieldValue(0);
                    }
                }
            }

            Vector temp = new Vector();


            StringBuffer sb = new StringBuffer("------- STRATEGIA -------\n");


            sb.append("Padre 1 ----- " + fatherNum + "\n");
            sb.append("      Figlio 1 -----" + num + "\n");
            temp.add(id);
            if(brother != null ){
                sb.append("      Figlio 2 -----" + brother + "\n");
                temp.add(idBrother);
            }
            // The parent id maps to this order's id plus the sibling's id when one was found; when
            // the second parent exists, its id maps to its children's ids.
            result = new Hashtable();
            result.put(idFather , temp);

            if(uncle != null){
                sb.append("Padre 2 ----- " + uncle + "\n");
                for(int i = 0; i < cousins.size(); i++){
                    sb.append("      Figlio " + (i + 1) + "-----" + cousins.elementAt(i) + "\n");
                }
                result.put(idUncle, idCousins);

            }
            System.out.println(sb.toString());

            return result;


        }
        }catch(Exception e){
            e.printStackTrace();
            application.showMessageDialog(application.getResourceString("INCOMPLETE_STG_WARNING"));
            result = null;
            return result;
        }
    }

}
