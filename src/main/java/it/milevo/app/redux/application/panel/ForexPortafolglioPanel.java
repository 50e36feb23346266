/*
 * Shows the forex positions of one account in a sortable table and keeps them current from two
 * feeds: portfolio changes from the forex order-entry manager and instrument prices from the forex
 * registry manager. refresh() reloads the account's positions, swaps the table data and moves both
 * subscriptions to the new set of instruments. The incoming rows are sent to update(), which
 * patches or inserts table rows. When there are several accounts, a strip of tabs picks the active
 * one, and the right-click menu opens related windows, links order-entry and chart windows to the
 * clicked instrument, and opens the settings, print and close actions. Most handlers read and
 * change the shared fields pfAccountId, table, tableDataSource and the two linked-window
 * references.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.ForexOrderEntryWindow;
import it.milevo.app.redux.application.ForexWindow;
import it.milevo.app.redux.application.IWChartWindow;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.InternalWindowDropTarget;
import it.milevo.app.redux.application.InternalWindowSwingWorker;
import it.milevo.app.redux.application.RollOverPositionWindow;
import it.milevo.app.redux.application.TickByTickWindow;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.CopyTextAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.action.PrintAction;
import it.milevo.app.redux.application.bean.PFTableGraphic;
import it.milevo.app.redux.application.config.ColumnsChooserWindow;
import it.milevo.app.redux.application.config.FontsColorsPFChooserWindow;
import it.milevo.app.redux.application.config.TabsConfiguration;
import it.milevo.app.redux.awt.GradientTabLabel;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.RelativeBottomBorder;
import it.milevo.app.redux.awt.RelativeTopBorder;
import it.milevo.app.redux.awt.ToolbarSeparator;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.DataTranscriber;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.ForexDragSourceTable;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.OddEvenTable;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.TableModelSorter;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.StringPrinterI;
import it.milevo.app.redux.util.TablePrinterI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.TableColumn;

public class ForexPortafolglioPanel extends ExtractPanel implements UpdateListener {
    /**
     * Places for the account tab strip, kept in toolbarStatus: none, above the table (North) or
     * below it (South).
     */
    public static final int TOOLBAR_NONE = 0;
    public static final int TOOLBAR_UP = 1;
    public static final int TOOLBAR_LOW = 2;

    protected Application application;
    protected JInternalFrame ownerFrame;

    protected Color bgColor;
    protected Color deskColor;
    protected Color deselTabColor;
    protected Color confBgColor;
    protected Color fgColor;
    protected Color confFgColor;
    protected Font df;
    protected PFTableGraphic tableGraphics;
    protected Color tableBGColor, tableOddBGColor, tableFGColor, tableOddFGColor, headerBGColor, headerMiddleBGColor, headerFGColor;
    protected Font contentFont, headerFont;
    protected int oldFont;
    /**
     * Localised "link" and "unlink" prefixes; the link menu items swap between them depending on
     * whether a linked window is still open.
     */
    protected String linkStr, undoLinkStr;
    /**
     * Colour given to the owner frame's top border while at least one window is linked to this
     * panel; checkLinkedWindows() resets it.
     */
    protected Color linkColor = Color.decode("0xFF7E00");

    protected ActionLinkForexOrderEntry linkOrderEntry;
    protected ActionLinkIWGT linkExternaIWGT;
    protected CheckDetachInternalWindowAction iwChartAction, tickByTickAction, openOrderEntry;


    /**
     * Windows that receive "$" plus the instrument id of each row clicked; they are set to null
     * once isLinkedwindowOn() finds them closed.
     */
    protected InternalWindowDropTarget linkedOrderEntry, linkedIWGT;
    protected MouseAdapter tabSelectionListener;
    /**
     * Starts as TOOLBAR_UP in the constructor and is changed only by changeTabStatus(), which
     * rebuilds the toolbar to match.
     */
    protected int toolbarStatus;
    protected JPanel toolbar;
    protected JComponent selectedTab;
    /**
     * Maps each account name to its tab label, so changePortafoglio() can find the tab to
     * highlight from pfAccountId alone.
     */
    protected Hashtable<String, GradientTabLabel> tabs = new Hashtable<String, GradientTabLabel>();
    protected Color red;
    protected TabsConfiguration tabsConfiguration = null;
    protected JPopupMenu popup;
    protected PopupListener popupListener;
    protected ActionTemplate refreshAction;
    protected MouseMotionAdapter tableMouseMotionAdapter;

    protected TableDataChangeHighlighter dataChangeHighlighter;
    protected Table table;
    protected TableFormat tableFormat;
    protected DataFormat dataFormat;
    protected TableDataSource tableDataSource;
    protected UpdateListener pricesListener;
    /**
     * Account whose positions are shown; it is sent to getPortafoglioComposition() and compared
     * with field 1 of incoming rows in update().
     */
    protected String pfAccountId;
    /**
     * Stays null when an account id is passed to the constructor or the user has no forex
     * accounts; in both cases no tab toolbar is built.
     */
    protected String[] forexAccounts;

    /**
     * Copies fields from "Forex" format rows into "PortafoglioForex" format rows, both for price
     * ticks and for positions inserted in update().
     */
    protected DataTranscriber stockToPortafoglioTR;
    protected DetachSingleInternalWindowAction confAction, columnAction;
    protected JScrollPane tableScrollPane;

    /**
     * Setup order matters: colours and fonts first, then the toolbar (it needs selectedTab and the
     * listener), then the popup and table, then createPopupMenu(), which reads the tableFormat set
     * by createTable(). parameters[0], when present, fixes the account.
     */
    public ForexPortafolglioPanel(Application appl, JInternalFrame owner, String[] parameters) {
        application = appl;
        ownerFrame = owner;
        // Only element 0 is read; any further parameters are ignored.
        if (parameters != null && parameters[0] != null) {
            pfAccountId = parameters[0];
        }
        dataFormat = application.getDataFormat("PortafoglioForex");
        bgColor = application.getBackgroundColor();
        deskColor = application.getDeskBackgroundColor();
        deselTabColor = application.getDeselTabColor();
        confBgColor = application.getConfBackgroundColor();
        fgColor = application.getForegroundColor();
        df = application.getDefaultFont();
        toolbarStatus = TOOLBAR_UP;

        // With no account given, the first of the user's forex accounts is used, and the list is
        // kept so the tabs can be built; an empty list is set to null so both toolbar builders are
        // skipped.
        if (pfAccountId == null) {
            forexAccounts = application.getUserManager().getForexAccounts();
            if (forexAccounts != null && forexAccounts.length > 0) {
                pfAccountId = forexAccounts[0];
            } else {
                forexAccounts = null;
            }
        }
        DataFormat forexDataFormat = application.getDataFormat("Forex");
        stockToPortafoglioTR = new DataTranscriber(forexDataFormat, dataFormat);
        pricesListener = new PriceListener();
        // If the user's fonts/colours have no "ForexPortafoglio" entry, the default entry is
        // registered under that name, so later lookups such as reloadGraphics() find it.
        if (application.getFontsColors().getTableGraphic("ForexPortafoglio") == null) {
            tableGraphics = (PFTableGraphic) application.getDefaultFontsColors().getTableGraphic("ForexPortafoglio");
            application.getFontsColors().addTableGraphic("ForexPortafoglio", tableGraphics);
        } else {
            tableGraphics = (PFTableGraphic) application.getFontsColors().getTableGraphic("ForexPortafoglio");
        }
        linkStr = application.getResourceString("LINK_LABEL") ;
        undoLinkStr = application.getResourceString("UNLINK_LABEL");
        tableBGColor = tableGraphics.getCBG();
        tableOddBGColor = tableGraphics.getOddBG();
        tableFGColor = tableGraphics.getCFG();
        tableOddFGColor = tableGraphics.getOddFG();
        headerBGColor = tableGraphics.getHBG();
        headerMiddleBGColor = tableGraphics.getMiddleHBG();
        headerFGColor = tableGraphics.getHFG();
        contentFont = tableGraphics.getCFont();
        // Remembers the content font size so reloadGraphics() resizes the frame only when the size
        // actually changes.
        oldFont = contentFont.getSize();
        headerFont = tableGraphics.getHFont();
        red = Color.decode(application.getGraphicString("red_color"));

        // Tab clicks: left-release on a tab other than the current one highlights it, greys the
        // old one, switches pfAccountId to the tab's name and redraws the border under the new tab
        // before reloading the data.
        tabSelectionListener = new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    JComponent b = (JComponent) e.getSource();
                    if (b != null && b != selectedTab) {
                        ((GradientTabLabel) b).setSelected(true);
                        b.setForeground(fgColor);
                        if (selectedTab != null) {
                            ((GradientTabLabel) selectedTab).setSelected(false);
                            selectedTab.setForeground(Color.lightGray);
                        }
                        selectedTab = b;
                        // The tab's name is the full account id set in createToolbarButton(), not
                        // the possibly shortened label text.
                        pfAccountId = selectedTab.getName();
                        // Must run after selectedTab is reassigned, because the relative border is
                        // drawn around the selected tab.
                        createRelativeBorder(toolbar);
                        changePortafoglio();
                    }
                }
            }
        };

        setLayout(new BorderLayout(0, 0));
        setBackground(deskColor);
        // When forexAccounts is null, neither branch runs and toolbar stays null; later code
        // checks for this before using it.
        if (forexAccounts != null && toolbarStatus == TOOLBAR_UP) {
            toolbar = createUpToolbar();
            add("North", toolbar);
        } else if (forexAccounts != null && toolbarStatus == TOOLBAR_LOW) {
            toolbar = createLowToolbar();
            add("South", toolbar);
        }
        // Before each showing, the menu works out which instrument it acts on and sets up the
        // window-opening and link actions for it.
        popup = new JPopupMenu() {
            public void show(Component invoker,int x,int y) {
                checkLinkedWindows();
                JTable t = table;
                int row = t.getSelectedRow();
                String id = null;
                // The selected view row is converted to a model row, because sorting can change
                // the row order.
                if (row >= 0) {
                    row = ((Table) t).convertViewRowToModel(row);
                }
                // With no data at all the id becomes "0"; with data but no selection, row 0's
                // instrument (field 6) is used.
                if (tableDataSource.getDataSource() == null) {
                    id = "0";
                } else if (row >= 0) {
                    id = (String) tableDataSource.getDataSource().getRowDataField(row, 6);
                } else {
                    id = (String) tableDataSource.getDataSource().getRowDataField(0, 6);
                }
                // Chart and tick-by-tick windows get the id with a "$" prefix, while the order
                // entry gets the plain id, for example "EURUSD" gives "$EURUSD" and "EURUSD".
                Object[] params = new Object[]{application, "$"+id};
                iwChartAction.setConstructorParameters(params);
                tickByTickAction.setConstructorParameters(params);
                params = new Object[]{application, id};
                openOrderEntry.setConstructorParameters(params);

                // An open linked window turns the item into an "unlink" item with a null id; a
                // closed or absent one is forgotten and the item offers to link the current
                // instrument.
                if (!isLinkedwindowOn(linkedOrderEntry)) {
                    linkedOrderEntry = null;
                    linkOrderEntry.setName(linkStr + " " + application.getResourceString("forexOrderEntryLabel"));
                    linkOrderEntry.setId(id);
                } else {
                    linkOrderEntry.setName(undoLinkStr + " " + application.getResourceString("forexOrderEntryLabel"));
                    linkOrderEntry.setId(null);
                }
                if (!isLinkedwindowOn(linkedIWGT)) {
                    linkedIWGT = null;
                    linkExternaIWGT.setName(linkStr + " " +  application.getResourceString("GT_LABEL"));
                    linkExternaIWGT.setId(id);
                } else {
                    linkExternaIWGT.setName(undoLinkStr + " " + application.getResourceString("GT_LABEL"));
                    linkExternaIWGT.setId(null);
                }
                super.show(invoker,x,y);
            }
        };
        popupListener = new PopupListener(popup);
        refreshAction = new RefreshAction(application.getResourceString("REFRESH_LABEL"));
        // createTable() must run before createPopupMenu() because the column chooser and the print
        // headers read the tableFormat it sets.
        add("Center", createTable());
        createPopupMenu();
        // Loading is put on the event queue so it starts only after construction ends and the
        // panel sits in its frame; then the frame is fitted at its current position.
        Runnable runnable = new Runnable() {
            public void run() {
                refresh();
                ((InternalWindow)ownerFrame).fitWindow(ownerFrame.getLocation().x, ownerFrame.getLocation().y);
                revalidate();
            }
        };

        SwingUtilities.invokeLater(runnable);
    }

    /**
     * Replaces the scroll pane with one built from the freshly loaded table format while keeping
     * its previous size; createTable() carries the current rows over to the new sorter.
     */
    public void reloadTableFormat() {
        JScrollPane oldScroll = tableScrollPane;
        Dimension size = tableScrollPane.getSize();
        // The listener is removed from the current table before it is replaced.
        tableDataSource.removeTableModelListener(table);
        remove(tableScrollPane);
        JScrollPane newScroll = createTable();
        add("Center", newScroll);
        tableDataSource.addTableModelListener(table);
        newScroll.revalidate();
        // The size is set after revalidate() so the new pane keeps the old pane's dimensions.
        newScroll.setSize(size);
    }

    /**
     * Builds the popup menu in groups separated by separators: open windows, refresh, links,
     * settings, copy/print, close. Each item gets the shared configuration colours and the df
     * font.
     */
    protected void createPopupMenu() {
        String openLabel = application.getResourceString("OPEN_LABEL");
        String compra_vendi = application.getResourceString("reductBookLabel");

         //OpenForexOrderEntry
        int max = application.getUserManager().getMaxNumberOfForexOrderEntry();
        // The order-entry window count is capped by the user's forex order-entry limit; the
        // warning text receives that limit and the window kind.
        openOrderEntry = new CheckDetachInternalWindowAction(
            openLabel + " " + compra_vendi   , application, ForexOrderEntryWindow.class, null, ForexOrderEntryWindow.class, max,
            application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[] {new Integer(max), "ForexOrderEntry"} ));

        JMenuItem menuItem = new JMenuItem(openOrderEntry);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        //TickByTick fx
        max = application.getUserManager().getMaxNumberOfBook();
        String tickByTickLabel = openLabel + " " + application.getResourceString("tickByTickLabel");

        // Tick-by-tick and Graphic Tool windows share the book limit read into max just above.
        tickByTickAction = new CheckDetachInternalWindowAction(
            tickByTickLabel     , application, TickByTickWindow.class, new Class[]{Application.class, String.class},
            TickByTickWindow.class, max, application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",
            new Object[] {Integer.valueOf(max), "TickByTick"} ));

        menuItem = new JMenuItem(tickByTickAction);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        //GraphicTools
        iwChartAction = new CheckDetachInternalWindowAction(
            openLabel + " Graphic Tool"   , application, IWChartWindow.class, new Class[]{Application.class, String.class},
            IWChartWindow.class, max, application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",
            new Object[] {Integer.valueOf(max), "Graphic Tools"} ));
        menuItem = new JMenuItem(iwChartAction);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        //Refresh
        popup.add(new MySeparator(confBgColor));
        menuItem = new JMenuItem(refreshAction);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        //Collegamenti
        popup.add(new MySeparator(confBgColor));
        JMenu linkMenu = new JMenu(linkStr + "...");
        linkMenu.setBackground(confBgColor);
        linkMenu.setForeground(confFgColor);
        linkMenu.setFont(df);
        popup.add(linkMenu);

        linkOrderEntry = new ActionLinkForexOrderEntry(linkStr + " " +  application.getResourceString("forexOrderEntryLabel"), application);
        menuItem = new JMenuItem(linkOrderEntry);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        linkMenu.add(menuItem);
        linkExternaIWGT = new ActionLinkIWGT(linkStr + " " +  application.getResourceString("GT_LABEL"), application);
        menuItem = new JMenuItem(linkExternaIWGT);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        linkMenu.add(menuItem);

        //Configuration
        popup.add(linkMenu);
        popup.add(new MySeparator(confBgColor));
        String settingsStr = application.getResourceString("SETTINGS_LABEL") ;
        JMenu settingsMenu = new JMenu(settingsStr + "...");
        settingsMenu.setBackground(confBgColor);
        settingsMenu.setForeground(confFgColor);
        settingsMenu.setFont(df);
        confAction = new DetachSingleInternalWindowAction(application.getResourceString("FONT_AND_COLOR_LABEL"), application,
                FontsColorsPFChooserWindow.class, null, "PortafoglioForex");
        // The constructor parameters are reset in reloadGraphics() after the table graphic object
        // is reloaded.
        confAction.setConstructorParameters(new Object[] {application, tableGraphics, "ForexPortafoglio", "PortafoglioForex"});
        confAction.setPoint(new Point(0, 0));
        JMenuItem configuraItem = new JMenuItem(confAction);
        configuraItem.setBackground(confBgColor);
        configuraItem.setForeground(confFgColor);
        configuraItem.setFont(df);
        settingsMenu.add(configuraItem);

        columnAction = new DetachSingleInternalWindowAction(application.getResourceString("COLUMNS_LABEL"), application,
             ColumnsChooserWindow.class, null, "PortafoglioForex");
        // Gets the tableFormat built by createTable() at this moment; a later reloadTableFormat()
        // does not update these parameters.
        columnAction.setConstructorParameters(new Object[]{application, "PortafoglioForex", "PortafoglioForex", tableFormat, dataFormat, null});
        columnAction.setPoint(new Point(0, 0));
        JMenuItem columnChooserItem = new JMenuItem(columnAction);
        columnChooserItem.setBackground(confBgColor);
        columnChooserItem.setForeground(confFgColor);
        columnChooserItem.setFont(df);
        settingsMenu.add(columnChooserItem);

        ChangeToolbar confTabAction = new ChangeToolbar(application.getResourceString("TAB_LABEL"));
        menuItem = new JMenuItem(confTabAction);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        settingsMenu.add(menuItem);
        popup.add(settingsMenu);

        //Stampa
        popup.add(new MySeparator(confBgColor));
        menuItem = new JMenuItem(new CopyTextAction(popup, application));
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        // Column headers for printing come from resource keys "DC_" plus each column name, for
        // example column "name" uses "DC_name".
        String[] headers = new String[tableFormat.getColumnCount()];
        for (int i = 0; i<headers.length; i++) {
            headers[i] = application.getResourceString("DC_" +  tableFormat.getColumn(i).getColumnName());
        }
        // Printing takes the table from TablePrinter and a heading line from FirstStringPrinter,
        // so both show the current account when printing happens.
        menuItem = new JMenuItem(new PrintAction(application, this, application.getResourceString("printLabel"),
                                                 new TablePrinter(), application.getResourceString("forexPorfolioLabel"),
                                                 new FirstStringPrinter(), null, true, headers, -1));
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        //Chiudi
        popup.add(new MySeparator(confBgColor));
        // Closing acts on the owner frame, not only on this panel.
        CloseAction closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, ownerFrame);
        menuItem = new JMenuItem(closeAction);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);
    }

    /**
     * Builds a new sorter and table from the current "PortafoglioForex" format, keeps the rows of
     * the previous sorter, wires the renderers, mouse handlers and highlighter, and returns the
     * wrapped scroll pane. It also sets the table, tableDataSource, dataChangeHighlighter,
     * tableFormat and tableScrollPane fields.
     */
    protected JScrollPane createTable() {
        tableFormat = application.getTableFormat("PortafoglioForex");
        // On a rebuild, the old table stops listening to the old sorter, so the discarded table no
        // longer gets model events.
        if (tableDataSource != null) {
            tableDataSource.removeTableModelListener(table);
        }
        // The current rows are captured before tableDataSource is replaced; they are put back at
        // the end so a format reload does not empty the table.
        TableDataI data = tableDataSource == null ? null : tableDataSource.getDataSource();
        tableDataSource = new TableModelSorter(tableFormat, dataFormat, application);
        table = new ForexDragSourceTable(tableDataSource, tableFormat, true, CustomTableCellRenderer.ALLOW_SELECTION, true);
        ((ForexDragSourceTable) table).setDragParameters(22, 6);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        ((TableModelSorter) tableDataSource).addMouseListenerToHeaderInTable(table);
        // The highlighter watches the columns the format marks as monitored and takes its on/off
        // state, mode and colours from the application and user setup.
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
        // Row height is the font size plus 3, for example 15 pixels for a 12-point content font.
        table.setRowHeight(contentFont.getSize()+3);
        table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
        table.setGridColor(headerBGColor);
        table.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.white));
        table.getTableHeader().setBackground(headerBGColor);
        table.getTableHeader().setForeground(headerFGColor);
        table.getTableHeader().setFont(headerFont);
        MyCustomTableCellRender render1 = new MyCustomTableCellRender(tableFormat, SwingConstants.RIGHT, CustomTableCellRenderer.ALLOW_SELECTION, application);
        MyCustomTableCellRender render2 = new MyCustomTableCellRender(tableFormat, SwingConstants.LEFT, CustomTableCellRenderer.ALLOW_SELECTION, application);
        MyCustomTableCellRender render3 = new MyCustomTableCellRender(tableFormat, SwingConstants.CENTER, CustomTableCellRenderer.ALLOW_SELECTION, application);
        // Right, left and centre aligned renderers all colour rows by position sign through
        // MyCustomTableCellRender.
        table.setRenders(render1, render2, render3);
        table.addMouseListener(popupListener);
        // Left-clicks on a data cell: the name and quantity columns open or feed linked windows
        // for the row's instrument (field 6), and the DerivativePLDetail column opens the
        // roll-over window for the row's position (field 0).
        table.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    Point p = e.getPoint();
                    int col = table.columnAtPoint(p);
                    int row = table.rowAtPoint(p);
                    TableDataI dataSource = tableDataSource.getDataSource();
                    if (dataSource != null && row >= 0 && col >= 0) {
                        int modelColumn = table.convertColumnIndexToModel(col);
                        int modelRow = table.convertViewRowToModel(row);
                        String columnName = null;
                        if (modelColumn > -1) {
                            columnName = tableFormat.getColumn(modelColumn).getColumnName();
                        }
                        // Column names come from the model index, so the behaviour follows the
                        // column even after the user reorders columns.
                        if (columnName.equals("name") || columnName.equals("quantity")) {
                            // A double-click reuses the popup's order-entry action with this row's
                            // instrument and fires it directly.
                            if (e.getClickCount() == 2) {
                                String instrumentId = (String) dataSource.getRowData(modelRow).getFieldValue(6);
                                Object[] params = new Object[]{application, instrumentId};
                                openOrderEntry.setConstructorParameters(params);
                                openOrderEntry.actionPerformed(null);
                            } else if (modelRow >= 0 && e.getClickCount() == 1) {
                                String instrumentId = (String) dataSource.getRowData(modelRow).getFieldValue(6);
                                if (isLinkedwindowOn(linkedOrderEntry)) {
                                    linkedOrderEntry.addItem("$" + instrumentId);
                                    linkedOrderEntry.moveToFront();
                                } else {
                                    linkedOrderEntry = null;
                                }
                                if (isLinkedwindowOn(linkedIWGT)) {
                                    linkedIWGT.addItem("$" + instrumentId);
                                    linkedIWGT.moveToFront();
                                } else {
                                    linkedIWGT = null;
                                }
                            }
                        } else if (columnName.equals("DerivativePLDetail")) {
                            // Each click creates a new action, so every click on this column opens
                            // another roll-over window.
                            Number positionId = (Number) dataSource.getRowData(modelRow).getFieldValue(0);
                            DetachInternalWindowAction detachAction = new DetachInternalWindowAction(
                                "RollOver", application, RollOverPositionWindow.class, new Class[]{Application.class, Number.class});
                            detachAction.setConstructorParameters(new Object[]{application, positionId});
                            detachAction.actionPerformed(null);
                        }
                    }
                }
            }
        });
        // Shows the hand cursor over the name and quantity columns, the clickable ones above; the
        // cursor is set on the panel, not on the table.
        table.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                Point p = e.getPoint();
                int col = table.columnAtPoint(p);
                int visibleColumn = table.convertColumnIndexToModel(col);
                String columnName = "";
                if (visibleColumn > -1) {
                    columnName = tableFormat.getColumn(visibleColumn).getColumnName();
                }
                if (columnName.equals("name") || columnName.equals("quantity")) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                } else {
                    setCursor(Cursor.getDefaultCursor());
                }
            }
        });
        // The sorter gets its table before data is set back, so conversions between view and model
        // rows work from the first rows on.
        tableDataSource.setTable(table);
        tableScrollPane = new JScrollPane(table);
        tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
        tableScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(), confBgColor));
        tableScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), confBgColor));
        tableScrollPane.getViewport().setBackground(bgColor);
        tableScrollPane.setBackground(confBgColor);
        tableDataSource.setData(data);
        // Preferred viewport width is the table's real preferred width minus 30, and its height is
        // fixed at 150.
        table.setPreferredScrollableViewportSize(new Dimension(table.getRealPreferredSize().width-30, 150));
        return tableScrollPane;
    }

    /**
     * Reloads data on a new thread, updating the frame title when done, and moves the tab
     * highlight to the tab named pfAccountId at once on the calling thread.
     */
    protected synchronized void changePortafoglio() {
        Runnable runnable = new Runnable() {
            public void run() {
                refresh();
                table.repaint();
                ownerFrame.setTitle(application.getResourceString("forexPorfolioLabel") + " - " + pfAccountId);
            }
        };
        // The thread only starts the worker in refresh(); the repaint and title change follow from
        // that thread.
        new Thread(runnable).start();
        // The tab lookup finds nothing when the account has no tab (for example, no toolbar), and
        // then no tab stays highlighted; when called from the tab listener, selectedTab already
        // equals b and nothing changes here.
        GradientTabLabel b = tabs.get(pfAccountId);
        if (selectedTab != b) {
            if (b != null) {
                b.setSelected(true);
                b.setForeground(fgColor);
            }
            if (selectedTab != null) {
                ((GradientTabLabel) selectedTab).setSelected(false);
                selectedTab.setForeground(deselTabColor);
            }
            selectedTab = b;
        }
    }

    /**
     * Reloads the current account's positions through a worker: stop the highlighter, cancel the
     * old subscriptions, load and set the new rows, subscribe again, then validate and restart the
     * highlighter.
     */
    public void refresh() {
        InternalWindowSwingWorker<TableDataI, Object> worker = new InternalWindowSwingWorker<TableDataI, Object>() {
            // The highlighter is stopped only when there is an account to load, so rows replaced
            // in bulk are not flashed as changes.
            protected void doBefore() {
                if (pfAccountId != null) {
                    dataChangeHighlighter.stop();
                }
            }

            // The instrument ids come from the rows shown before the reload, so the price
            // subscriptions dropped are exactly the ones made for them.
            protected TableDataI doInBackground() throws Exception {
                if (pfAccountId != null) {
                    TableDataI data = tableDataSource.getDataSource();
                    if (data != null) {
                        String[] instrumentsId = new String[data.getRowCount()];
                        for (int j = 0; data != null && j < data.getRowCount(); j++) {
                            instrumentsId[j] = (String) data.getRowData(j).getFieldValue(6);
                        }
                        // The portfolio listener is removed in both branches and added again after
                        // loading, so this panel is not registered twice.
                        application.getForexOrderEntryManager().removePortfolioListener(ForexPortafolglioPanel.this);
                        if (instrumentsId == null || instrumentsId.length == 0) {
                        } else {
                            application.getForexAnagManager().unsubscribeForex(instrumentsId, pricesListener);
                        }
                    } else {
                        application.getForexOrderEntryManager().removePortfolioListener(ForexPortafolglioPanel.this);
                    }
                    // A null composition clears the table; otherwise rows are wrapped in
                    // UpdatableTableData so later updates can patch them.
                    ArrayData[] arrayData = application.getForexOrderEntryManager().getPortafoglioComposition(pfAccountId);
                    if (arrayData == null) {
                        tableDataSource.setData(null);
                    } else {
                        tableDataSource.setData(new UpdatableTableData(22, arrayData));
                    }
                    // Price subscriptions use the newly loaded instruments, field 6 of each row,
                    // for example two positions subscribe two instrument ids.
                    application.getForexOrderEntryManager().subscribePortfoglio(ForexPortafolglioPanel.this);
                    if (arrayData != null) {
                        String[] instruments = new String[arrayData.length];
                        for (int i = 0; i < arrayData.length; i++) {
                            instruments[i] = (String)arrayData[i].getFieldValue(6);
                        }
                        application.getForexAnagManager().subscribeForex(instruments, pricesListener);
                    }
                }
                return null;
            }

            // Runs whether or not an account was loaded, so the highlighter is started again even
            // when doBefore skipped stopping it.
            protected void doAfter() {
                ForexPortafolglioPanel.this.validate();
                dataChangeHighlighter.start();
            }
        };
        worker.executeEhanced();
    }

    /**
     * Does the same reload as refresh() on the calling thread, except that the new price
     * subscription and validate() run on a separate thread, and unsubscribing goes through
     * unsubscribe().
     */
    public void refresh_old() {
        if (pfAccountId != null) {
            dataChangeHighlighter.stop();
            TableDataI data = tableDataSource.getDataSource();
            if (data != null) {
                String[] instrumentsId = new String[data.getRowCount()];
                for (int j = 0; data != null && j < data.getRowCount(); j++) {
                    instrumentsId[j] = (String)data.getRowData(j).getFieldValue(6);
                }
                unsubscribe(instrumentsId);
            } else {
                unsubscribe(null);
            }
            // The table is filled here before the new subscriptions run, so rows exist when the
            // first price updates arrive.
            ArrayData[] arrayData = application.getForexOrderEntryManager().getPortafoglioComposition(pfAccountId);
            if (arrayData == null) {
                tableDataSource.setData(null);
            } else {
                tableDataSource.setData(new UpdatableTableData(22, arrayData));
            }
            application.getForexOrderEntryManager().subscribePortfoglio(this);
            final ArrayData[] array = arrayData;
            Runnable runnable = new Runnable() {
                public void run() {
                    if (array != null) {
                        String[] instruments = new String[array.length];
                        for (int i = 0; i < array.length; i++) {
                            instruments[i] = (String)array[i].getFieldValue(6);
                        }
                        application.getForexAnagManager().subscribeForex(instruments, pricesListener);
                    }
                    validate();
                }
            };
            // Started before the highlighter restarts; the highlighter does not wait for the
            // subscription thread.
            new Thread(runnable).start();
            dataChangeHighlighter.start();
        }
    }

    /**
     * Called by the Refresh menu item; refresh() runs on a new thread so the menu click returns at
     * once.
     */
    public void refreshActionPerformed() {
        Runnable runnable = new Runnable() {
            public void run() {
                refresh();
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Detaches this panel from portfolio updates and removes the price listener from each
     * instrument currently in the table, one call per row.
     */
    private synchronized void removeTableDataListners() {
        String instumentId = null;
        String forexInstrumentId = null;
        TableDataI dataSource = tableDataSource.getDataSource();
        application.getForexOrderEntryManager().removePortfolioListener(this);
        if (dataSource != null) {
            for (int j = 0; j < dataSource.getRowCount(); j++) {
                instumentId = (String)dataSource.getRowDataField(j, 6);
                application.getForexAnagManager().removeUpdateListner(instumentId, pricesListener);
            }
        }
    }

    /**
     * The per-row counterpart of removeTableDataListners(): registers the portfolio listener and
     * the price listener for each row's instrument.
     */
    private synchronized void addTableDataListners() {
        String instumentId = null;
        String forexInstruemntId = null;
        TableDataI dataSource = tableDataSource.getDataSource();
        application.getForexOrderEntryManager().addPortfolioListener(this);
        if (dataSource != null) {
            for (int j = 0; j < dataSource.getRowCount(); j++) {
                instumentId = (String)dataSource.getRowDataField(j, 6);
                application.getForexAnagManager().addUpdateListner(instumentId, pricesListener);
            }
        }
    }

    /**
     * Applies each row of a bulk update with key index 0; returns true only when every single-row
     * update returned a value above zero.
     */
    public synchronized boolean update(TableDataI data) {
        boolean result = true;
        for (int i = 0; i < data.getRowCount(); i++) {
            int row = update(data.getRowData(i), 0);
            result = result && row > 0;
        }
        return result;
    }

    public void insertRow(DataI data) {
    }

    /**
     * Applies one portfolio row keyed on keyIndex. An existing row is updated in place; an unknown
     * row is inserted only if it belongs to the shown account, after adding instrument details and
     * a price subscription.
     */
    public synchronized int update(DataI dataUpdate, int keyIndex) {
        int row = tableDataSource.update(dataUpdate, keyIndex);
        // The sorter returns -1 when no row matches the key, which is the signal that the position
        // is new.
        if (row == -1) {
            // Rows for other accounts arrive through the same portfolio feed and are dropped by
            // comparing field 1 with pfAccountId.
            String pfa = (String) dataUpdate.getFieldValue(1);
            if (pfa != null && pfa.equals(pfAccountId)) {
                String instrumentId = (String) dataUpdate.getFieldValue(6);
                DataI forex = application.getForexAnagManager().getRowAnagFromInstrumentId(instrumentId);
                // Transcription fills the incoming portfolio row from the instrument's registry
                // row; the subscription follows only if the instrument was found.
                stockToPortafoglioTR.trascribeData(forex, dataUpdate);
                if (forex != null) {
                    application.getForexAnagManager().subscribeForex(new String[]{instrumentId}, pricesListener);
                }
                tableDataSource.insertRow(dataUpdate);
            }
        }
        table.repaint();
        // Returns the sorter's result, so a newly inserted row still returns -1.
        return row;
    }

    /**
     * Always reports itself valid, so the managers keep delivering updates until the listener is
     * removed.
     */
    public boolean isValidListener() {
        return true;
    }

    /**
     * Stops highlighting and portfolio updates at once, then drops the price subscriptions for the
     * given ids on a background thread; a null or empty array skips that thread.
     */
    protected  void unsubscribe(String[] instrumentId) {
        dataChangeHighlighter.stop();
        application.getForexOrderEntryManager().removePortfolioListener(this);
        if (instrumentId == null || instrumentId.length == 0) {
        } else {
            // Copied into a final local so the anonymous Runnable can use it.
            final String[] ids = instrumentId;
            Runnable runnable = new Runnable() {
                public void run() {
                    if (ids != null) {
                        application.getForexAnagManager().unsubscribeForex(ids, pricesListener);
                    }
                }
            };
            new Thread(runnable).start();
        }
    }

    /**
     * Switches accounts from outside; a null id or the one already shown does nothing, so repeated
     * calls do not start repeated reloads.
     */
    public void setPFAccountId(String accountId) {
        if (accountId != null && !accountId.equals(pfAccountId)) {
            pfAccountId = accountId;
            changePortafoglio();
        }
    }

    /**
     * Builds the top tab strip, one tab per account with a small separator after each, selecting
     * the tab whose name equals pfAccountId. Names are shortened when there are more than 10
     * accounts.
     */
    protected JPanel createUpToolbar() {
        JPanel upToolbar = GraphicUtil.createPanelWithInsets(new Insets(3, 1, 1, 0));
        upToolbar.setLayout(new BoxLayout(upToolbar, BoxLayout.X_AXIS));
        upToolbar.setBackground(deskColor);
        // With 11 accounts trunk is true; with exactly 10 it stays false and full names are shown.
        boolean trunk = forexAccounts.length > 10;
        for (int i = 0; i < forexAccounts.length; i++) {
            JComponent t = createToolbarButton(forexAccounts[i], true, trunk);
            upToolbar.add(t);
            upToolbar.add(new ToolbarSeparator(new Dimension(2, 3)));
            t.addMouseListener(tabSelectionListener);
            // Only the matching tab becomes selectedTab; if none matches, selectedTab keeps its
            // previous value.
            if (t.getName().equals(pfAccountId)) {
                ((GradientTabLabel) t).setSelected(true);
                t.setForeground(fgColor);
                selectedTab = t;
            } else {
                t.setForeground(deselTabColor);
            }
        }
        // Done after the loop because the border is drawn relative to selectedTab, which the loop
        // has just set.
        createRelativeBorder(upToolbar);
        return upToolbar;
    }

    protected JPanel createLowToolbar() {
        JPanel lowToolbar = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 3, 0));
        lowToolbar.setBackground(deskColor);
        lowToolbar.setLayout(new BoxLayout(lowToolbar, BoxLayout.X_AXIS));
        // The bottom strip shortens names from 9 accounts on, earlier than the top strip, and adds
        // no separators between tabs.
        boolean trunk = forexAccounts.length > 8;
        for (int i = 0; i < forexAccounts.length; i++) {
            JComponent t = createToolbarButton(forexAccounts[i], false, trunk);
            lowToolbar.add(t);
            t.addMouseListener(tabSelectionListener);
            if (t.getName().equals(pfAccountId)) {
                ((GradientTabLabel) t).setSelected(true);
                t.setForeground(fgColor);
                selectedTab = t;
            } else {
                t.setForeground(deselTabColor);
            }
        }
        createRelativeBorder(lowToolbar);
        return lowToolbar;
    }

    /**
     * Makes one account tab, registering it in tabs under the full account name and naming the
     * component after it for the tab listener.
     */
    protected JComponent createToolbarButton(String tabName, boolean isUp, boolean trunk) {
        String name2 = null;
        // Names longer than 7 characters are cut to 6 plus "...", for example "ACCOUNT12" (9
        // chars) becomes "ACCOUN...", with the full name as tooltip; names of 7 or fewer are kept.
        if (trunk && tabName.length() > 7) {
            name2 = tabName.substring(0, 6) + "...";
        } else {
            name2 = tabName;
        }
        GradientTabLabel b = new GradientTabLabel("  "+name2+"  ", isUp, GraphicUtil.getLightColor(bgColor, 50), Color.white);
        b.setFont(df);
        b.setOpaque(true);
        b.setBackground(deskColor);
        if (!name2.equals(tabName)) {
            b.setToolTipText(tabName);
        }
        b.setName(tabName);
        // A repeated account name replaces the earlier entry, so only the last tab with that name
        // is found by changePortafoglio().
        tabs.put(tabName, b);
        return b;
    }

    /**
     * Draws a white line along the strip's edge next to the table, relative to selectedTab; for
     * TOOLBAR_NONE the border is left unchanged.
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
     * Computes a frame size from the table: at least 4 data rows plus one for the header, plus 40
     * pixels, and the width of all columns plus a small margin, capped at 800.
     */
    public Dimension getDimension() {
        int diff = 10 - table.getFont().getSize();
        // For example 2 rows at height 15 count as 4, giving (4+1)*15+40 = 115 pixels.
        int numberOfRows = table.getRowCount() >= 4 ? table.getRowCount(): 4;
        int height = (numberOfRows+1)*table.getRowHeight()+40;
        int w = 0;
        for (int i = 0; i < table.getColumnCount(); i++){
            int w0 = table.getColumnModel().getColumn(i).getWidth();
            w += w0;
        }
        // Adds half the column count plus 1, for example 9 columns totalling 700 pixels give
        // 700+4+1 = 705; anything above 800 is cut to 800.
        w = w + table.getColumnModel().getColumnCount()/2+1;
        if (w > 800) {
            w = 800;
        }
        return new Dimension(w, height);
    }

    /**
     * On close, drops all subscriptions for the shown instruments, then saves each column's view
     * position and minimum width back into the "PortafoglioForex" format.
     */
    public void onClose() {
        TableDataI data = tableDataSource.getDataSource();
        if (data != null) {
            String[] instrumentsId = new String[data.getRowCount()];
            for (int j = 0; data != null && j < data.getRowCount(); j++) {
                instrumentsId[j] = (String)data.getRowData(j).getFieldValue(6);
            }
            unsubscribe(instrumentsId);
        } else {
            unsubscribe(null);
        }
        // Column i of the format (the model index) is matched with its current view position, so
        // user reordering survives into the saved format.
        ClientTableFormat ctf = new ClientTableFormat();
        Enumeration e = table.getColumnModel().getColumns();
        int i = 0;
        while (e.hasMoreElements()) {
            TableColumn tc = (TableColumn) e.nextElement();
            ColumnFormat cf = tableFormat.getColumn(i);
            int visibleCol = table.convertColumnIndexToView(i);
            int w = 0;
            // A missing or non-positive minimum width is saved as 0.
            Integer num = cf.getColMinPixelWidth();
            if (num == null || num.intValue() <= 0) {
                // skip
            } else {
                w = cf.getColMinPixelWidth();
            }
            ctf.setVisibleColumnInfo(cf.getColumnName(), w, visibleCol);
            i++;
        }
        // Merges the collected widths and positions into the shared format and hands it to the
        // application to store for the owner frame.
        tableFormat.merge(ctf);
        application.configureTableFormat("PortafoglioForex", "PortafoglioForex", tableFormat, ownerFrame);
    }

    /**
     * Moves the tab strip to the requested position; the same status does nothing. The frame size
     * is restored afterwards so the frame does not resize around the moved toolbar.
     */
    public void changeTabStatus(int status) {
        if (status != toolbarStatus) {
            // Saved before anything is removed and restored at the end, since adding or removing
            // the strip can change the frame's layout size.
            final Dimension dim = ownerFrame.getSize();
            toolbarStatus = status;
            if (toolbar != null) {
                // The old strip is removed from both the frame and this panel, since the
                // constructor adds it to the panel while this method adds it to the frame.
                ownerFrame.remove(toolbar);
                remove(toolbar);
            }
            if (forexAccounts != null && toolbarStatus == TOOLBAR_UP) {
                toolbar = createUpToolbar();
                ownerFrame.add("North", toolbar);
            } else if (forexAccounts != null && toolbarStatus == TOOLBAR_LOW) {
                toolbar = createLowToolbar();
                ownerFrame.add("South", toolbar);
            }
            // With TOOLBAR_NONE or no accounts, no new strip is added and only the old one has
            // been removed.
            ownerFrame.setSize(dim);
        }
    }

    /**
     * Title is the localised portfolio label, followed by " - " and the account when one is set.
     */
    public String getTitle() {
        String account = "";
        if (pfAccountId != null) {
            account = " - " + pfAccountId;
        }
        return application.getResourceString("forexPorfolioLabel") + account;
    }

    public String getParameters() {
        return "";
    }

    public String getHelpName() {
        return "";
    }

    public String getColumnsName() {
        return null;
    }

    public String getColumnsSize() {
        return null;
    }

    public void addItem(String instrumentId) {
    }

    /**
     * Reloads the table colours and fonts from the user's "ForexPortafoglio" graphic and applies
     * them to the table and header; always returns true.
     */
    public boolean reloadGraphics() {
        tableGraphics = (PFTableGraphic) application.getFontsColors().getTableGraphic("ForexPortafoglio");
        tableBGColor = tableGraphics.getCBG();
        tableOddBGColor = tableGraphics.getOddBG();
        tableFGColor = tableGraphics.getCFG();
        tableOddFGColor = tableGraphics.getOddFG();
        headerBGColor = tableGraphics.getHBG();
        headerMiddleBGColor = tableGraphics.getMiddleHBG();
        headerFGColor = tableGraphics.getHFG();
        contentFont = tableGraphics.getCFont();
        headerFont = tableGraphics.getHFont();
        table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
        table.setBackground(tableBGColor);
        table.setOddBgRowColor(tableOddBGColor);
        table.setForeground(tableFGColor);
        table.setOddFgRowColor(tableOddFGColor);
        table.getTableHeader().setBackground(headerBGColor);
        table.getTableHeader().setForeground(headerFGColor);
        table.setGridColor(headerBGColor);
        table.setFont(contentFont);
        table.setRowHeight(contentFont.getSize()+3);
        table.getTableHeader().setFont(headerFont);
        // Points the font/colour chooser at the newly loaded graphic object.
        confAction.setConstructorParameters(new Object[] {application, tableGraphics, "ForexPortafoglio", "PortafoglioForex"});
        System.out.println("Portafoglio fx: " + tableGraphics.getCFont().getSize());
        // The frame is resized only when the content font size changed, for example from 11 to 13,
        // since a new row height changes the computed size.
        if (oldFont != tableGraphics.getCFont().getSize()) {
            ownerFrame.setSize(getDimension());
            oldFont = tableGraphics.getCFont().getSize();
        }
        return true;
    }

    /**
     * Replaces the highlighter rather than reconfiguring it: the old one is stopped and detached
     * first so it stops reacting to table changes.
     */
    public void setHighlighterEnabled(boolean flag, boolean mono) {
        if (dataChangeHighlighter != null) { dataChangeHighlighter.stop(); dataChangeHighlighter.removeAslistner(); }
        dataChangeHighlighter = new TableDataChangeHighlighter(this, table, tableFormat.getMonitoredColums());
        dataChangeHighlighter.setEnabled(flag);
        dataChangeHighlighter.setMonocromatic(mono);
        dataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()),
                                        new Color(application.getUserSetup().getBiColor1()),
                                        new Color(application.getUserSetup().getBiColor2()));
    }

    /**
     * Menu action that opens the tab-position dialog for the owner frame.
     */
    public class ChangeToolbar extends ActionTemplate {

        public ChangeToolbar(String name) {
            super(name, ForexPortafolglioPanel.this.application);
        }

        /**
         * Only one dialog is kept: a visible earlier one is closed before a new, centred one opens
         * with the current toolbarStatus.
         */
        public void actionPerformed(ActionEvent parm1) {
            if (tabsConfiguration != null && tabsConfiguration.isVisible()) {
                tabsConfiguration.close();
            }
            tabsConfiguration = new TabsConfiguration(application, (InternalWindow) ownerFrame, toolbarStatus);
            application.getWindowsManager().locateOnCenter(tabsConfiguration);
            application.desktopPane.add(tabsConfiguration);
            tabsConfiguration.show();
        }
    }

    /**
     * Receives price updates for the subscribed instruments and maps each one onto the matching
     * portfolio row.
     */
    public class PriceListener implements UpdateListener {
        public boolean update(TableDataI dataUpdate) {
            return true;
        }

        public void insertRow(DataI dataUpdate) {

        }

        public boolean isValidListener() {
            return true;
        }

        /**
         * Returns 0 when a row was updated and -1 when the update was null or no row had that
         * instrument.
         */
        public int update(DataI dataUpdate, int keyIndex) {
            boolean update = false;
            if (dataUpdate != null) {
                // A blank portfolio row is filled by the transcriber and then matched on field 6,
                // the instrument id, so only the transcribed price fields change in the existing
                // row.
                ArrayData portData = new ArrayData(22, new Object[21]);
                stockToPortafoglioTR.trascribeData(dataUpdate, portData);
                update = tableDataSource.update(portData, 6) >= 0;
            }
            // The numeric result is only 0 or -1; the row index from the sorter is not passed on.
            return update ? 0 : -1;
        }
    }

    /**
     * Menu action that reloads the table through refreshActionPerformed().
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
     * Renderer that colours position rows by the sign of field 2: short and long colours from the
     * table graphic, otherwise the usual odd/even striping.
     */
    public class MyCustomTableCellRender extends CustomTableCellRenderer {
        public MyCustomTableCellRender(TableFormat tf, int alignment, int selection, Application appl) {
            super(tf, alignment, selection, appl);
        }

        /**
         * Stripe parity comes from the view row before conversion, so striping stays even while
         * sorting moves model rows.
         */
        protected Color getRowBackground(int row, JTable table) {
            boolean isOddRow = row % 2 == 1;
            TableDataI data = ((TableDataSource) table.getModel()).getDataSource();
            // The view row is turned into a model row before the data is read, so colours follow
            // the row's data after sorting.
            row = ((Table) table).convertViewRowToModel(row);
            if (data == null) {
                return table.getBackground();
            }
            DataI d = data.getRowData(row);
            Number qta = (Number) d.getFieldValue(2);
            Color s = tableGraphics.getShortBG();
            Color l = tableGraphics.getLongBG();
            // For example -5 with a short colour set gives that colour, +5 with a long colour
            // gives the long colour, and 0, null or an unset colour falls back to striping.
            if (qta != null) {
                if (qta.intValue() < 0 && s != null) {
                    return s;
                } else if (qta.intValue() > 0 && l != null) {
                    return l;
                } else {
                    if (isOddRow) {
                        return ((OddEvenTable) table).getOddBgRowColor();
                    } else {
                        return table.getBackground();
                    }
                }
            } else {
                if (isOddRow) {
                    return ((OddEvenTable) table).getOddBgRowColor();
                } else {
                    return table.getBackground();
                }
            }
        }
    }

    /**
     * Supplies the heading line for printing, with the account or "none" when no account is set.
     */
    class FirstStringPrinter implements StringPrinterI {
        public String getValue() {
            if (pfAccountId != null) {
                return application.getResourceString("AVAILABILITY_LABEL") + " " + pfAccountId;
            } else {
                return application.getResourceString("AVAILABILITY_LABEL") + " none";
            }
        }
    }

    /**
     * Supplies the live table for printing; there is no frozen part.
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
     * Link menu item for order-entry windows: it removes an existing link, or opens a new
     * order-entry window for the instrument the popup chose.
     */
    public class ActionLinkForexOrderEntry extends ActionTemplate {
        String linkedInstrumentId = null;

        public ActionLinkForexOrderEntry(String name, Application application) {
            super(name, application);
        }

        /**
         * Set by the popup before showing: the instrument id when no link is open, null when the
         * item is acting as "unlink".
         */
        public void setId(String id) {
            linkedInstrumentId = id;
        }

        /**
         * The choice depends on the field linkedOrderEntry at click time; after unlinking, the
         * owner's border colour is reset if no link is left.
         */
        public void actionPerformed(ActionEvent e) {
            if (linkedOrderEntry != null) {
                linkedOrderEntry.undoLinkWindow();
                linkedOrderEntry = null;
                checkLinkedWindows();
            } else {
                // Uses the same window limit and warning as the plain open action, but also passes
                // the owner frame.
                int max = application.getUserManager().getMaxNumberOfForexOrderEntry();
                CheckDetachInternalWindowAction a = new CheckDetachInternalWindowAction(
                    "ForexOrderEntry" , application, ForexOrderEntryWindow.class, null, ForexOrderEntryWindow.class, max,
                    application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[] {new Integer(max), "ForexOrderEntry"} ),
                    (InternalWindow) ownerFrame);
                a.setConstructorParameters(new Object[] {application, linkedInstrumentId});
                a.perform();
            }
        }
    }

    /**
     * Link menu item for Graphic Tool windows, working like ActionLinkForexOrderEntry but with the
     * book limit and a "$" prefixed instrument.
     */
    public class ActionLinkIWGT extends ActionTemplate {
        String linkedInstrumentId = null;

        public ActionLinkIWGT(String name, Application application) {
            super(name, application);
        }

        public void setId(String id) {
            linkedInstrumentId = id;
        }

        public void actionPerformed(ActionEvent e) {
            if (linkedIWGT != null) {
                linkedIWGT.undoLinkWindow();
                linkedIWGT = null;
                checkLinkedWindows();
            } else {
                int max = application.getUserManager().getMaxNumberOfBook();
                CheckDetachInternalWindowAction a = new CheckDetachInternalWindowAction(
                    "Graphic Tool" , application, IWChartWindow.class, new Class[]{Application.class, String.class}, IWChartWindow.class, max,
                    application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[] {Integer.valueOf(max), "Graphic Tools"} ),
                    (InternalWindow) ownerFrame);
                // The chart window gets "$" plus the id, matching what the popup and row clicks
                // send to linked chart windows.
                Object[] params = new Object[]{application, "$"+linkedInstrumentId};
                a.setConstructorParameters(params);
                a.perform();
            }
        }
    }


    /**
     * A window counts as linked while it is visible or iconified; a null reference counts as not
     * linked.
     */
    protected boolean isLinkedwindowOn(InternalWindow iw) {
        if (iw != null && (iw.isVisible() || iw.isIcon())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * When neither linked window is still on, the owner frame's top border goes back to the
     * application background, undoing the link colour.
     */
    protected void checkLinkedWindows() {
        if (!isLinkedwindowOn(linkedOrderEntry) &&
            !isLinkedwindowOn(linkedIWGT)) {
            ((ForexWindow) ownerFrame).setTopBorderColor(application.getBackground());
        }
    }

    /**
     * Returns the linked windows that are still on, zero to two of them, in order-entry then chart
     * order.
     */
    public Vector getLinkedWindow() {
        Vector linkedWindow = new Vector();
        if (isLinkedwindowOn(linkedOrderEntry)) {
            linkedWindow.add(linkedOrderEntry);
        }
        if (isLinkedwindowOn(linkedIWGT)) {
            linkedWindow.add(linkedIWGT);
        }
        return linkedWindow;
    }

    public Color getLinkColor() {
        return linkColor;
    }

    /**
     * Records a window that linked itself to this panel by type; other types are not stored but
     * the border still takes the link colour.
     */
    public void addLinkedWindow(InternalWindowDropTarget lw) {
        if (lw instanceof ForexOrderEntryWindow) {
            linkedOrderEntry = lw;
        } else if (lw instanceof IWChartWindow) {
            linkedIWGT = lw;
        }
        ((ForexWindow) ownerFrame).setTopBorderColor(linkColor);
    }

    /**
     * Reapplies application-wide colours after a theme change: panel background, header renderer,
     * viewport and every tab, keeping each tab's selected or deselected text colour.
     */
    public void reloadLayout() {
        bgColor = application.getBackgroundColor();
        deskColor = application.getDeskBackgroundColor();
        deselTabColor = application.getDeselTabColor();
        fgColor = application.getForegroundColor();
        setBackground(deskColor);
        table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
        tableScrollPane.getViewport().setBackground(bgColor);
        if (toolbar != null) {
            Component[] components = toolbar.getComponents();
            for (int i = 0; i < components.length; i++) {
                components[i].setBackground(deskColor);
                // Only GradientTabLabel components are tabs; separators get just the background
                // colour.
                if (components[i] instanceof GradientTabLabel) {
                    ((GradientTabLabel) components[i]).setBorderColor(GraphicUtil.getLightColor(
                        bgColor,
                        90));
                    if (((GradientTabLabel) components[i]).isSelected()) {
                        ((GradientTabLabel) components[i]).setForeground(fgColor);
                    } else {
                        ((GradientTabLabel) components[i]).setForeground(deselTabColor);
                    }
                }
            }
            toolbar.setBackground(deskColor);
        }
        invalidate();
        validate();
    }
}
