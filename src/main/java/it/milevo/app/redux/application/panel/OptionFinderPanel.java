/*
 * Swing panel that searches the options on one underlying and shows them in twelve stacked
 * per-expiry tables, under a one-row quote table for that underlying. A search (refresh, started
 * off the event thread by the search button, serchByUnderLying and addItem) resolves the typed
 * symbol and subscribes the underlying's quote through OptionsListener. It then asks the stock
 * anag manager for one data set per expiry and loads each table with only the first row of its
 * set. Clicking column 4 of a table's first row expands the table to all its rows and subscribes
 * their call and put prices through OptionPriceListener, or collapses it and cancels them. Each
 * quote update or mouse press recomputes, per table, the row nearest the underlying's last price,
 * which the renderers use to shade rows by distance; the popup and link actions send a clicked
 * option's id to order entry or live orders windows.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.ExtractWindow;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.InternalWindowDropTarget;
import it.milevo.app.redux.application.InternalWindowSwingWorker;
import it.milevo.app.redux.application.MarketTreeWindow;
import it.milevo.app.redux.application.OptionsObserverWindow;
import it.milevo.app.redux.application.OrderEntryWindow;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.CopyTextAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.OptionUnderling;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.config.FontsColorsOptionChooserWindow;
import it.milevo.app.redux.application.config.WatchlistEditor;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.DragSourceOptionsTable;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.EmptyValue;
import it.milevo.app.redux.table.tableformat.RenderConstantList;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.OptionRenderInterface;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.PopupListener;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ScrollBarUI;

/**
 * Holds the state shared by the whole search: the filter controls, the twelve table and
 * data-source pairs indexed by expiry slot, the per-slot central row and price band, and the
 * references to linked windows. Most methods read and write these fields directly rather than
 * passing values, so the order in which refresh, the listeners and the mouse handler touch them
 * matters.
 */
public class OptionFinderPanel extends JPanel {

    protected Color bgColor, bgColor1, deskColor, confBgColor, fgColor, confFgColor, compFgColor;

    protected Font df;

    protected TableGraphics tableGraphics;
    protected Color tableBGColor, tableODDBGColor, tableFGColor, headerBGColor, headerMiddleBGColor, headerFGColor;
    protected Font contentFont, headerFont;
    /**
     * Sizes every per-expiry array below when the instance is created; those arrays do not follow
     * a later change of this value, and refresh drops any expiry beyond this count.
     */
    protected int expiryCount = 12;

    /**
     * Slot i holds optionsData[i] when expanded or firstRowsData[i] when collapsed; slots at or
     * beyond optionsData.length hold no data, which is what keeps the mouse handler from indexing
     * past the results.
     */
    protected Table[] tables = new Table[expiryCount];
    protected TableDataSource[] tableDataSources = new TableDataSource[expiryCount];
    protected Table infoTable;
    protected TableDataSource infoTableDataSource;
    protected TableDataChangeHighlighter dataChangeHighlighter;
    protected TableFormat tableFormat;
    protected DataFormat dataFormat;

    protected JPanel mainPanel, filterPanel;
    protected JScrollPane tableScrollPane;
    protected JLabel describeLabel;
    protected JPanel infoPanel, tablesPanel, containerPanel;
    protected JLabel lblSymbol, lblFromStrike, lblToStrike, lblExpiryFilter, lblTypeFilter;
    protected RoundNumberField fromStrikeField, toStrikeField;
    protected RoundTextField symbolField;
    protected RoundComboBox expiryFilterCombo, typeFilterCombo;
    protected JButton searchButton, listBtn;
    protected JPopupMenu popup;
    protected MouseListener popupListener;

    protected ActionOpenOrderEntry openOrderEntry;
    protected AddToWatchlistAction addToWatchlistAction;
    protected CloseAction closeAction;

    protected String linkStr, undoLinkStr, liveOrdersStr;

    /**
     * Instrument id of the underlying from the last search that passed the strike checks;
     * expanding a table passes it as skipId, so the underlying's own id, which refresh writes into
     * the first expiry's first row, is not subscribed as an option.
     */
    protected String underlyingId = null;
    protected DataI underlyingAnag = null;
    /**
     * Handed to the market tree window when the magnifier button first opens it.
     */
    protected Hashtable<String, Vector<OptionUnderling>> optionsUnderlyingsTable;
    /**
     * Non-empty per-expiry results of the last search, packed from index 0 in the order the search
     * returned them; null before any search and after a failed or empty one, which the mouse
     * handler checks before any expand or collapse.
     */
    protected UpdatableTableData[] optionsData = null;
    /**
     * One-row copy of each optionsData entry's first row, which is what a collapsed table shows;
     * built after optionsData and cleared together with it.
     */
    protected UpdatableTableData[] firstRowsData = null;

    protected ActionLinkOrderEntry linkOrderEntry;
    protected ActionLinkLiveOrder linkExternalLiveOrder;
    /**
     * References may outlive the windows they point to, so every use goes through isLinkedwindowOn
     * first and clears a reference whose window is no longer shown.
     */
    protected InternalWindowDropTarget linkedOrderEntry, linkedOrder;
    protected Color linkColor = Color.decode("0x4BE9F7");

    protected Application application;

    protected InternalWindow ownerFrame;
    protected MarketTreeWindow myMarketTree;

    protected CheckDetachInternalWindowAction detachOrderEntry;
    protected DetachSingleInternalWindowAction confAction;

    /**
     * Per table, the row nearest the underlying's last price as found by getCentralRow; a value of
     * -1 or 0 forces a new search on the next update or mouse press.
     */
    protected int[] centralRow = new int[expiryCount];
    /**
     * Together with limSup, the field 0 values around the central row; while the last price stays
     * within [limInf, limSup] the central row is kept and not searched again.
     */
    protected Number[] limInf = new Number[expiryCount];
    protected Number[] limSup = new Number[expiryCount];
    /**
     * Carries the walking direction between recursive calls of getCentralRow (-1 down, +1 up, 0
     * none); every return resets it to 0 so the next search starts without a direction.
     */
    private int identificatore = 0;
    /**
     * One instance both subscribes and unsubscribes the underlying's quote, so it must not be
     * replaced while a subscription is live.
     */
    protected OptionsListener priceListener = new OptionsListener();
    /** The listeners of each expiry's calls and puts while its table is expanded (as OptionsObserverWindow does) */
    protected OptionPriceListener[][] optionPriceListeners = new OptionPriceListener[expiryCount][];

    /**
     * Font size the current frame size was computed for; reloadGraphics scales the frame by the
     * change from this size and then stores the new one.
     */
    protected int oldFontSize;

    protected Number initialFrom, initialTo;
    /**
     * Price given to the constructor, used once as the centre of the automatic strike window when
     * a search fails with code 667502; refresh sets it to null after that first use so later
     * retries fall back to getRefPrice.
     */
    protected Double price;

    /**
     * Market code lists loaded lazily on the first refresh; an underlying's market found in them
     * narrows the automatic strike window to 4% or 8% instead of 30%.
     */
    private String[] optionsShortVisibilityMkts, optionsVeryShortVisibilityMkts;

    /**
     * Read, with mkt, from fields 24 and 40 of row 1 of the first non-empty expiry of the last
     * search; isWeeklyOption tests them, and refresh resets both to null before each search.
     */
    private String stockType = null;
    private String mkt = null;

    /**
     * Counts automatic retries after code 667502; once it exceeds 1 the error is shown instead of
     * retried, so one user search leads to at most three calls to the search engine.
     */
    private int refreshCount = 0;
    /**
     * Set while refresh retries with the other option style after an empty result, so the combo is
     * flipped only once; cleared when a search yields data or when the no-data message is shown.
     */
    private boolean flagTypeChaged = false;

    /**
     * Style of the last search, EUROPEAN or AMERICAN, read by quarterlyDateFormatter to choose the
     * expiry label prefix.
     */
    private String type;

    /**
     * Builds the panel in a fixed order: colors and fonts, the popup (whose listener createTables
     * attaches to each table), the filter bar, the tables, and then the info table, whose panel
     * becomes the scroll pane's column header.
     */
    public OptionFinderPanel(Application appl, InternalWindow owner, Double price) {

        this.application = appl;
        this.ownerFrame = owner;

        this.price = price;

        bgColor = application.getBackgroundColor();
        bgColor1 = application.getBackground1Color();
        deskColor = application.getDeskBackgroundColor();
        confBgColor = application.getConfBackgroundColor();
        fgColor = application.getForegroundColor();
        confFgColor = application.getConfForegroundColor();
        compFgColor = application.getComponentsForegroundColor();

        df = application.getDefaultFont();

        // The table look comes from the OptionsObserver settings, the same key the font and color
        // menu item edits and reloadGraphics rereads.
        tableGraphics = application.getFontsColors().getTableGraphic("OptionsObserver");
        tableBGColor = tableGraphics.getCBG();
        tableODDBGColor = tableGraphics.getOddBG();
        tableFGColor = tableGraphics.getCFG();
        headerBGColor = tableGraphics.getHBG();
        headerMiddleBGColor = tableGraphics.getMiddleHBG();
        headerFGColor = tableGraphics.getHFG();
        contentFont = tableGraphics.getCFont();
        headerFont = tableGraphics.getHFont();
        oldFontSize = contentFont.getSize();

        // Every band starts at -1 so the first update or press searches a central row for each
        // table.
        for (int i = 0; i < centralRow.length; i++) {
            centralRow[i] = -1;
            limInf[i] = -1;
            limSup[i] = -1;
        }

        // Order entry windows opened by a double click or the Open item are limited to the user's
        // maximum number of books, and the warning text carries that number.
        int b = application.getUserManager().getMaxNumberOfBook();
        detachOrderEntry = new CheckDetachInternalWindowAction("book", application, OrderEntryWindow.class, null, OrderEntry.class, b, application.getResourceStringParameter("BOOK_NUMBER_WARNING", b));

        linkStr = application.getResourceString("LINK_LABEL");
        undoLinkStr = application.getResourceString("UNLINK_LABEL");
        liveOrdersStr = " " + application.getResourceString("LIVE_ORDERS_LABEL");

        tableFormat = application.getTableFormat("OptionsFinder");
        dataFormat = application.getDataFormat("Options");

        // Must run before createTables, which adds popupListener to every table.
        createPopupMenu();

        mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        mainPanel.setLayout(new BorderLayout(0, 0));

        filterPanel = createFilterPanel();
        mainPanel.add("North", filterPanel);

        tableScrollPane = new JScrollPane(createTables());
        tableScrollPane.setBackground(deskColor);
        tableScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(), bgColor));
        tableScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), bgColor));
        tableScrollPane.getViewport().setBackground(deskColor);
        tableScrollPane.setBorder(BorderFactory.createEmptyBorder());

        // Builds infoPanel, which the next statement installs as the scroll pane's column header,
        // so it has to come before that line.
        createInfoTable();

        tableScrollPane.setColumnHeaderView(infoPanel);
        
        // Sizes the scroll viewport from table 0's full preferred width less 50 pixels and a
        // height of 150.
        this.tables[0].setPreferredScrollableViewportSize(new Dimension(tables[0].getRealPreferredSize().width-50, 150));

        mainPanel.add("Center", tableScrollPane);

        mainPanel.setBackground(bgColor);

        this.setLayout(new BorderLayout(0, 0));
        this.add("Center", mainPanel);
    }

    /**
     * Builds the right-click menu shared by all twelve tables; the show override refreshes each
     * action's enabled state, label and id from the selected cell just before the menu appears.
     */
    protected void createPopupMenu() {

        // Anonymous subclass so the enabled actions and the menu position can be recomputed every
        // time the menu is shown.
        popup = new JPopupMenu() {
            public void show(Component invoker, int x, int y) {

                // Only a table invoker gets this setup; any other invoker shows the menu at the
                // given point unchanged.
                if (invoker instanceof JTable) {

                    // Removes the link border first if both linked windows have closed since the
                    // menu was last shown.
                    checkLinkedWindows();

                    JTable t = (JTable) invoker;
                    // Uses the table's current selection, so with no selected cell every action
                    // below is disabled and no id is set.
                    int row = t.getSelectedRow();
                    int col = t.getSelectedColumn();

                    boolean enable = (col >= 0 && row >= 0);

                    String id = null;

                    if (enable) {

                        TableDataSource tds = (TableDataSource) t.getModel();

                        if (tds.getDataSource() != null) {

                            // Column 4 splits the two sides: columns left of it take the call id
                            // from field 1, columns right of it the put id from field 22, and
                            // column 4 itself disables the actions.
                            if (col < 4) {

                                id = (String) tds.getDataSource().getRowDataField(row, 1);

                            } else if (col > 4) {

                                id = (String) tds.getDataSource().getRowDataField(row, 22);

                            } else {
                                enable = false;
                            }

                        }
                    }

                    openOrderEntry.setEnabled(enable);
                    openOrderEntry.setId(id);
                    addToWatchlistAction.setEnabled(enable);

                    // Each link item toggles: with no live link it offers to link and carries the
                    // clicked id, with a live link it offers to unlink and drops its id. A
                    // reference to a window no longer shown is cleared here.
                    if (!isLinkedwindowOn(linkedOrderEntry)) {
                        linkedOrderEntry = null;
                        linkOrderEntry.setName(linkStr + " " + application.getResourceString("BOOK_LABEL"));
                        if (id != null) {
                            linkOrderEntry.setId(id);
                        }
                    } else {
                        linkOrderEntry.setName(undoLinkStr + " " + application.getResourceString("BOOK_LABEL"));
                        linkOrderEntry.setId(null);
                    }

                    linkOrderEntry.setEnabled(enable);

                    if (!isLinkedwindowOn(linkedOrder)) {
                        linkedOrder = null;
                        linkExternalLiveOrder.setName(linkStr + liveOrdersStr);
                        if (id != null) {
                            linkExternalLiveOrder.setId(id);
                        }
                    } else {
                        linkExternalLiveOrder.setName(undoLinkStr + liveOrdersStr);
                        linkExternalLiveOrder.setId(null);
                    }

                    linkExternalLiveOrder.setEnabled(enable);

                    // Keeps the menu inside the desktop. The menu's bottom-right corner is
                    // estimated in desktop coordinates from the click, less the scroll offsets,
                    // plus the frame location and the header and filter heights. On an
                    // 800-pixel-high desktop a corner at 850 moves y up by 50; a corner past the
                    // right edge shows the menu left of the click instead.
                    Dimension dim = popup.getPreferredSize();
                    Point loc = ownerFrame.getLocation();

                    int other = tables[0].getTableHeader().getSize().height + filterPanel.getSize().height;

                    int scrollVert = tableScrollPane.getVerticalScrollBar().getValue();
                    int scrollHor = tableScrollPane.getHorizontalScrollBar().getValue();

                    int cy = y - scrollVert + dim.height + loc.y + other;
                    int cx = x - scrollHor + dim.width + loc.x;

                    Dimension tot = application.getDesktopPaneDimension();

                    boolean flagy = tot.height >= cy;
                    boolean flagx = tot.width >= cx;

                    if (!flagy) {
                        y -= (cy - tot.height);
                    }

                    if (!flagx) {
                        x -= dim.width;
                    }

                }
                // Every invoker ends here, with coordinates possibly moved by the checks above.
                super.show(invoker, x, y);
            }
        };

        String openstr = application.getResourceString("OPEN_LABEL");
        popupListener = new PopupListener(popup);

        openOrderEntry = new ActionOpenOrderEntry(openstr + " " + application.getResourceString("BOOK_LABEL"), application);
        JMenuItem menuItem = new JMenuItem(openOrderEntry);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        addToWatchlistAction = new AddToWatchlistAction(application.getResourceString("addWLLabel"), application);
        menuItem = new JMenuItem(addToWatchlistAction);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        // The show override renames this item on every opening, so this text only shows before the
        // first menu.
        linkOrderEntry = new ActionLinkOrderEntry(linkStr + " Book", application);
        menuItem = new JMenuItem(linkOrderEntry);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        linkExternalLiveOrder = new ActionLinkLiveOrder(linkStr + liveOrdersStr, application);
        menuItem = new JMenuItem(linkExternalLiveOrder);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        popup.add(new MySeparator(confBgColor));

        String settingStr = application.getResourceString("SETTINGS_LABEL");
        JMenu settingsMenu = new JMenu(settingStr + "...");
        settingsMenu.setBackground(confBgColor);
        settingsMenu.setForeground(confFgColor);
        settingsMenu.setFont(df);

        // Opens the font and color chooser on the OptionsObserver settings at the desktop's
        // top-left corner.
        confAction = new DetachSingleInternalWindowAction(application.getResourceString("FONT_AND_COLOR_LABEL"), application, FontsColorsOptionChooserWindow.class, null);
        confAction.setConstructorParameters(new Object[]{application, tableGraphics, "OptionsObserver", "OptionsObserver"});
        confAction.setPoint(new Point(0, 0));
        JMenuItem configuraItem = new JMenuItem(confAction);
        configuraItem.setBackground(confBgColor);
        configuraItem.setForeground(confFgColor);
        configuraItem.setFont(df);
        settingsMenu.add(configuraItem);

        popup.add(settingsMenu);

        popup.add(new MySeparator(confBgColor));

        ActionTemplate copyAction = new CopyTextAction(popup, application);
        menuItem = new JMenuItem(copyAction);
        KeyStroke keyStroke = copyAction.getKeyStroke();
        if (keyStroke != null) {
            menuItem.setAccelerator(keyStroke);
        }
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        popup.add(new MySeparator(confBgColor));

        // Closes the window that owns this panel.
        closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, ownerFrame);
        menuItem = new JMenuItem(closeAction);
        keyStroke = closeAction.getKeyStroke();
        if (keyStroke != null) {
            menuItem.setAccelerator(keyStroke);
        }
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

    }

    /**
     * Builds the two-row filter bar: symbol, market tree button, strike range and search button on
     * the first row, expiry and style choices on the second. getExpFilter and refresh read the
     * combos by index, so the order of their choices is part of the contract.
     */
    protected JPanel createFilterPanel() {

        filterPanel = new JPanel();

        searchButton = GraphicUtil.createGradientTextButton(df, application.getResourceString("SERCH_LABEL"), deskColor);
        searchButton.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));

        // Runs the search on a new thread so the event thread is not held while it runs.
        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                Runnable runnable = new Runnable() {
                    public void run() {

                        refresh();

                    }
                };
                new Thread(runnable).start();
            }
        });

        optionsUnderlyingsTable = application.getStockAnagManager().getOptionsUnderlyingsTable();

        symbolField = new RoundTextField(10, deskColor);
        symbolField.setFont(df);
        symbolField.setForeground(compFgColor);
        symbolField.setPreferredSize(new Dimension(symbolField.getPreferredSize().width, 17));

        listBtn = new JButton(application.getImage("lenteSmall"));
        listBtn.setMargin(new Insets(0, 0, 0, 0));
        listBtn.setBorder(BorderFactory.createEmptyBorder());
        listBtn.setBackground(deskColor);
        // Creates the market tree window on the first press and reuses it afterwards, moving it
        // each time to the button's screen position.
        listBtn.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {

                Point p = listBtn.getLocationOnScreen();

                if (myMarketTree == null) {

                    myMarketTree = new MarketTreeWindow(application.getExternalFrame(), application, (InternalWindowDropTarget) ownerFrame, optionsUnderlyingsTable);
                    myMarketTree.setSize(new Dimension(200, 250));
                }

                myMarketTree.setLocation(p);
                myMarketTree.setVisible(true);

            }
        });

        String jv = System.getProperties().getProperty("java.version");

        if (jv != null && jv.startsWith("1.6")) {

            // On Java 1.6 the market tree is hidden when the button loses focus
            listBtn.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                }

                public void focusLost(FocusEvent e) {
                    if (myMarketTree.isVisible()) {
                        myMarketTree.setVisible(false);
                    }
                }
            });
        }

        Number tick = null;
        if (underlyingAnag != null) {
            tick = (Number) underlyingAnag.getFieldValue(9);

        }
        if (tick == null) {
            tick = new Integer(1);
        }

        // Strike bounds accept digits, dot and comma and may be left empty; refresh then requires
        // both or neither, with from strictly below to.
        fromStrikeField = new RoundNumberField(application.getDecimal4digitFormat(), 8, "0123456789.,", deskColor, true);
        fromStrikeField.setInvalidColor(Color.lightGray);
        fromStrikeField.setName(application.getResourceString("FROM_LABEL") + " strike");
        fromStrikeField.setMinimumNumber(new Double(0));
        fromStrikeField.setAllowMinimumNumber(false);
        fromStrikeField.setAllowEmpty(true);
        fromStrikeField.setForeground(compFgColor);
        fromStrikeField.setFont(df);
        fromStrikeField.setPreferredSize(new Dimension(fromStrikeField.getPreferredSize().width, 17));

        toStrikeField = new RoundNumberField(application.getDecimal4digitFormat(), 8, "0123456789.,", deskColor, true);
        toStrikeField.setInvalidColor(Color.lightGray);
        toStrikeField.setName(application.getResourceString("TO_LABEL") + " strike");
        toStrikeField.setMinimumNumber(new Double(0));
        toStrikeField.setAllowMinimumNumber(false);
        toStrikeField.setAllowEmpty(true);
        toStrikeField.setForeground(compFgColor);
        toStrikeField.setFont(df);
        toStrikeField.setPreferredSize(new Dimension(toStrikeField.getPreferredSize().width, 17));

        lblExpiryFilter = new JLabel(application.getResourceString("OPT_EXPIRIES_LABEL"));
        lblExpiryFilter.setFont(df);
        lblExpiryFilter.setForeground(fgColor);
        // Index 0 means no expiry filter; indices 1 to 3 become W, M and Q in getExpFilter.
        String[] expiryChoices = new String[4];
        expiryChoices[0] = application.getResourceString("OPT_EXPIRIES_ALL");
        expiryChoices[1] = application.getResourceString("OPT_EXPIRIES_WEEKLY");
        expiryChoices[2] = application.getResourceString("OPT_EXPIRIES_MONTHLY");
        expiryChoices[3] = application.getResourceString("OPT_EXPIRIES_QUARTERLY");
        expiryFilterCombo = new RoundComboBox(expiryChoices, bgColor);
        expiryFilterCombo.setFont(df);
        expiryFilterCombo.setForeground(compFgColor);
        expiryFilterCombo.setSelectedIndex(0);
        expiryFilterCombo.setPreferredSize(new Dimension(expiryFilterCombo.getPreferredSize().width + 3, 17));

        lblTypeFilter = new JLabel(application.getResourceString("OPT_TYPE_LABEL"));
        lblTypeFilter.setFont(df);
        lblTypeFilter.setForeground(fgColor);
        // Index 0 searches EUROPEAN and 1 AMERICAN; refresh flips this choice itself once when a
        // search finds nothing.
        String[] typeChoices = new String[2];
        typeChoices[0] = application.getResourceString("OPT_TYPE_EU");
        typeChoices[1] = application.getResourceString("OPT_TYPE_US");
        typeFilterCombo = new RoundComboBox(typeChoices, bgColor);
        typeFilterCombo.setFont(df);
        typeFilterCombo.setForeground(compFgColor);
        typeFilterCombo.setSelectedIndex(0);
        typeFilterCombo.setPreferredSize(new Dimension(typeFilterCombo.getPreferredSize().width + 3, 17));

        lblSymbol = new JLabel(application.getResourceString("CC_underlyingName"));
        lblSymbol.setFont(df);
        lblSymbol.setForeground(fgColor);

        lblFromStrike = new JLabel(application.getResourceString("FROM_LABEL") + " strike");
        lblFromStrike.setFont(df);
        lblFromStrike.setForeground(fgColor);

        lblToStrike = new JLabel(application.getResourceString("TO_LABEL") + " strike");
        lblToStrike.setFont(df);
        lblToStrike.setForeground(fgColor);

        filterPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 3, 0, 3));
        filterPanel.setBackground(deskColor);

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        // Row 0 of the grid holds symbol, button, strikes and search in columns 0 to 7; row 1
        // holds the expiry and style choices.
        filterPanel.setLayout(gbl);
        gbc.insets = new Insets(5, 5, 5, 3);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.WEST;

        GraphicUtil.gblAdd(filterPanel, lblSymbol, gbc, 0, 0, 1, 1);

        gbc.insets = new Insets(5, 5, 5, 1);
        GraphicUtil.gblAdd(filterPanel, symbolField, gbc, 1, 0, 1, 1);

        gbc.insets = new Insets(5, 0, 5, 5);
        GraphicUtil.gblAdd(filterPanel, listBtn, gbc, 2, 0, 1, 1);

        gbc.insets = new Insets(5, 5, 5, 1);
        GraphicUtil.gblAdd(filterPanel, lblFromStrike, gbc, 3, 0, 1, 1);

        GraphicUtil.gblAdd(filterPanel, fromStrikeField, gbc, 4, 0, 1, 1);

        GraphicUtil.gblAdd(filterPanel, lblToStrike, gbc, 5, 0, 1, 1);

        GraphicUtil.gblAdd(filterPanel, toStrikeField, gbc, 6, 0, 1, 1);

        gbc.insets = new Insets(5, 15, 5, 5);
        GraphicUtil.gblAdd(filterPanel, searchButton, gbc, 7, 0, 1, 1);

        // An empty label taking all the spare width in column 8 keeps the controls packed to the
        // left.
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.EAST;
        GraphicUtil.gblAdd(filterPanel, new JLabel(), gbc, 8, 0, 1, 1);

        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 10, 1);
        GraphicUtil.gblAdd(filterPanel, lblExpiryFilter, gbc, 0, 1, 1, 1);
        GraphicUtil.gblAdd(filterPanel, expiryFilterCombo, gbc, 1, 1, 1, 1);
        GraphicUtil.gblAdd(filterPanel, lblTypeFilter, gbc, 3, 1, 1, 1);
        GraphicUtil.gblAdd(filterPanel, typeFilterCombo, gbc, 4, 1, 1, 1);

        return filterPanel;
    }

    /**
     * Builds the underlying's one-row quote table and its change highlighter only once, guarded by
     * the null check; subscribeUnderlying later gives it a data row and starts the highlighter.
     */
    protected void createInfoTable() {

        if (infoTable == null) {

            TableFormat tableFormat = application.getTableFormat("StockPriceSmall");
            infoTableDataSource = new TableDataSource(tableFormat, application.getDataFormat("Stock"), application);

            infoTable = new Table(infoTableDataSource, tableFormat, false, 0, false);
            infoTableDataSource.setTable(infoTable);
            infoTable.setBackground(bgColor);
            infoTable.setForeground(fgColor);
            infoTable.setFont(contentFont);
            infoTable.setRowHeight(contentFont.getSize() + 3);
            infoTable.setGridColor(GraphicUtil.getLightColor(application.getBackgroundColor(), 60));
            infoTable.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, GraphicUtil.getLightColor(application.getBackgroundColor(), 60)));
            infoTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            // Highlights changes in the format's monitored columns using the user's current
            // highlight settings; setHighlighterEnabled changes the same settings later.
            dataChangeHighlighter = new TableDataChangeHighlighter(this, infoTable, tableFormat.getMonitoredColums());
            dataChangeHighlighter.setEnabled(application.getHighlighterStatus());
            dataChangeHighlighter.setMonocromatic(application.getHighlighterMonocromatic());
            dataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()), new Color(application.getUserSetup().getBiColor2()));

            infoPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 3, 0, 3));

            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();

            infoPanel.setLayout(gbl);
            infoPanel.setBackground(deskColor);
            gbc.insets = new Insets(0, 0, 0, 0);
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0.0;
            gbc.anchor = GridBagConstraints.WEST;

            // Shows a generic caption until setDescribeLabel names the underlying after a search.
            describeLabel = new JLabel(application.getResourceString("CC_underlyingName"));
            describeLabel.setFont(new Font(df.getName(), Font.BOLD, df.getSize()));
            describeLabel.setForeground(fgColor);
            GraphicUtil.gblAdd(infoPanel, describeLabel, gbc, 0, 0, 1, 1);
            gbc.insets = new Insets(0, 10, 0, 0);
            GraphicUtil.gblAdd(infoPanel, infoTable, gbc, 1, 0, 1, 1);

            gbc.insets = new Insets(0, 0, 0, 0);
            gbc.weightx = 1.0;
            gbc.anchor = GridBagConstraints.EAST;
            GraphicUtil.gblAdd(infoPanel, new JLabel(), gbc, 2, 0, 1, 1);

        }

    }

    /**
     * Builds the twelve expiry tables, each with its own data source and three renderers, and
     * stacks them in a grid under table 0's header. One mouse listener serves every table and
     * finds the pressed one by comparing the event source with the array.
     */
    protected JComponent createTables() {

        MouseListener tableMouseAdapter = new MouseAdapter() {

            public void mousePressed(MouseEvent e) {

                // Left presses act only after a search has produced data.
                if (SwingUtilities.isLeftMouseButton(e) && optionsData != null) {

                    Object source = e.getSource();

                    JTable t = null;
                    int index = -1;

                    // index is the pressed table's slot, which also indexes optionsData,
                    // firstRowsData and optionPriceListeners.
                    for (int i = 0; i < tables.length; i++) {
                        if (source == tables[i]) {
                            t = tables[i];
                            index = i;
                            break;
                        }
                    }

                    if (t != null) {

                        Point p = e.getPoint();

                        int col = t.columnAtPoint(p);
                        int row = t.rowAtPoint(p);
                        TableDataSource tds = (TableDataSource) t.getModel();

                        TableDataI dataSource = tds.getDataSource();

                        // Column 4 of row 0 toggles the table: with more than one row it is
                        // expanded and collapses, with exactly one row it is collapsed and
                        // expands. A table with no data, as every slot past the last result has,
                        // is left alone.
                        if (row == 0 && col == 4) { // first row

                            Runnable runnable = null;
                            final int ii = index;

                            if (dataSource != null && dataSource.getRowCount() > 1) {

                                // Collapsing returns to the one-row copy and cancels this slot's
                                // price subscriptions; the unsubscribe is queued on the same
                                // worker as the subscribe, so it cannot run before it.
                                tds.setData(firstRowsData[index]);
                                OptionPriceListener.unsubscribe(application, optionPriceListeners[ii]);
                                optionPriceListeners[ii] = null;

                                Point p2 = ownerFrame.getLocation();
                                Dimension dim1 = ownerFrame.getSize();
                                Dimension dim2 = tables[ii].getSize();
                                // dimyS is the room left between the frame's top and the bottom of
                                // the application's visible area.
                                int dimyS = (int) application.getVisibleRect().getHeight() - p2.y;

                                int r = tables[ii].getRowHeight();

                                int dimy = dim1.height - dim2.height;

                                // With a vertical scroll bar the frame is first set to the visible
                                // room, or the 186-pixel floor, and then shrunk to the stack's
                                // bottom (last table's bottom plus eight rows less 7 pixels) when
                                // that fits. Without a scroll bar the frame loses the expanded
                                // table's height but keeps one row for it, again no lower than
                                // 186.
                                if (tableScrollPane.getVerticalScrollBar().isVisible()) {

                                    if (dimyS > 186) {

                                        ownerFrame.setSize(dim2.width + 20, dimyS);

                                    } else {

                                        ownerFrame.setSize(dim2.width + 6, 186);
                                    }

                                    Point pt = tables[tables.length - 1].getLocation();
                                    int alt = tables[tables.length - 1].getHeight();
                                    int dimmy = pt.y + alt + 8 * r - 7;

                                    if (dimmy < (int) application.getVisibleRect().getHeight() - p2.y) {

                                        if (pt.y + alt + 8 * r - 7 > 186) {
                                            ownerFrame.setSize(dim2.width + 6, pt.y + alt + 8 * r - 7);
                                        } else {
                                            ownerFrame.setSize(dim2.width + 6, 186);
                                        }

                                    } else if ((int) application.getVisibleRect().getHeight() - p2.y > 186) {
                                        ownerFrame.setSize(dim2.width + 20, (int) application.getVisibleRect().getHeight() - p2.y);
                                    } else {
                                        ownerFrame.setSize(dim2.width + 6, 186);
                                    }

                                } else {

                                    if (dimy + r > 186) {
                                        ownerFrame.setSize(dim2.width + 6, dimy + r);
                                    } else {
                                        ownerFrame.setSize(dim2.width + 6, 186);
                                    }
                                }

                            } else if (dataSource != null && dataSource.getRowCount() > 0) {

                                // Expanding shows every row of the slot and subscribes their call
                                // and put prices, leaving out the underlying's own id.
                                tds.setData(optionsData[index]);
                                optionPriceListeners[ii] = OptionPriceListener.subscribe(application, tds, optionsData[ii], underlyingId);

                                Point p1 = ownerFrame.getLocation();
                                Dimension dim1 = ownerFrame.getSize();
                                Dimension dim2 = tables[ii].getRealPreferredSize();
                                // The frame grows by one row height per added row, capped at the
                                // visible room: 21 rows of 15 pixels take a 299-pixel frame to 299
                                // + 20 × 15 = 599; if only 500 pixels remain below its top it gets
                                // 500 and 20 extra pixels of width.
                                int c = optionsData[ii].getRowCount();
                                int r = tables[ii].getRowHeight();
                                int dimy = dim1.height + (c - 1) * r;
                                int dimyS = (int) application.getVisibleRect().getHeight() - p1.y;

                                if (dimy < dimyS) {
                                    ownerFrame.setSize(dim2.width + 6, dimy);
                                } else {
                                    ownerFrame.setSize(dim2.width + 20, dimyS);
                                }

                            }

                        } else if (row > 0) {

                            // Rows below the first take the call id (field 1) left of column 4 and
                            // the put id (field 22) right of it; column 4 or an empty field gives
                            // "0", which starts nothing.
                            String id = null;

                            if (col < 4) {

                                id = (String) dataSource.getRowDataField(row, 1); // CALL
                                
                            } else if (col > 4) {
                            
                                id = (String) dataSource.getRowDataField(row, 22); // PUT
                            
                            }
                            
                            id = id == null ? "0" : id;

                            // A double click with no book link opens a new order entry window on
                            // the clicked option.
                            if (linkedOrderEntry == null && e.getClickCount() == 2 && id != "0") {

                                Object params[] = new Object[]{application, id, new Integer(5), 0, false, null, null, null, null, null};
                                detachOrderEntry.setConstructorParameters(params);
                                detachOrderEntry.actionPerformed(null);
                                e.consume();

                            } else if (e.getClickCount() == 1 && id != "0") {

                                // A single click sends the id to each linked window still visible
                                // or iconified and brings it to the front; a reference to a window
                                // no longer shown is dropped.
                                if (isLinkedwindowOn(linkedOrderEntry)) {
                                    linkedOrderEntry.addItem(id);
                                    linkedOrderEntry.moveToFront();
                                    e.consume();
                                } else {
                                    linkedOrderEntry = null;
                                }

                                if (isLinkedwindowOn(linkedOrder)) {
                                    linkedOrder.addItem(id);
                                    linkedOrder.moveToFront();
                                } else {
                                    linkedOrder = null;
                                }

                            }

                        }
                    }
                }

                // Runs on every mouse press, whatever the button and whether a search has run, and
                // repeats the central-row update of OptionsListener.update; the two copies must be
                // changed together.
                double lastUnderlyingPrice = getLastPrice().doubleValue();
                for (int i = 0; i < tables.length; i++) {

                    if (tables[i].getRowCount() > 1) {

                        // A new central row is searched when none is known or the last price has
                        // left [limInf, limSup]; the search starts from the middle row.
                        if (centralRow[i] <= 0 || lastUnderlyingPrice < limInf[i].doubleValue() || lastUnderlyingPrice > limSup[i].doubleValue()) {

                            // For rows whose field 0 reads 10, 20, up to 100 on rows 1 to 10 and a
                            // last price of 73, the walk from row 5 stops at row 8 (80), the first
                            // row above the price. As 80 > 73 the else branch sets the band to
                            // rows 7 and 8, 70 to 80, and no new search happens until the price
                            // leaves it.
                            int rowNum = tables[i].getRowCount() / 2;
                            centralRow[i] = getCentralRow(tables[i], rowNum, lastUnderlyingPrice);

                            TableDataSource dataSource = (TableDataSource) tables[i].getModel();
                            int r = centralRow[i];
                            Number valRif = (Number) ((dataSource.getDataSource()).getRowDataField(r, 0));

                            // When the central row is at or below the price, the band runs from it
                            // to the next row, or shrinks to the row itself when the next row
                            // would be the last.
                            if (valRif.doubleValue() <= lastUnderlyingPrice) {

                                limInf[i] = (Number) ((dataSource.getDataSource()).getRowDataField(r, 0));
                                if (r + 1 < (tables[i].getRowCount() - 1)) {
                                    limSup[i] = (Number) ((dataSource.getDataSource()).getRowDataField(r + 1, 0));
                                } else {
                                    limSup[i] = (Number) ((dataSource.getDataSource()).getRowDataField(r, 0));
                                }

                            } else {

                                // Otherwise the band runs from the previous row, or from the row
                                // itself when the central row is 1 or 2, up to the central row.
                                if (r > 2) {
                                    limInf[i] = (Number) ((dataSource.getDataSource()).getRowDataField(r - 1, 0));
                                } else {
                                    limInf[i] = (Number) ((dataSource.getDataSource()).getRowDataField(r, 0));
                                }
                                limSup[i] = (Number) ((dataSource.getDataSource()).getRowDataField(r, 0));

                            }

                        }
                    }

                    // All three renderers of a table must carry the same central row, since each
                    // paints the columns of its own alignment.
                    OptionsTableCellRenderer right = ((OptionsTableCellRenderer) tables[i].getRightRender());
                    OptionsTableCellRenderer center = ((OptionsTableCellRenderer) tables[i].getCenterRender());
                    OptionsTableCellRenderer left = ((OptionsTableCellRenderer) tables[i].getLeftRender());

                    right.setCentralRow(centralRow[i]);
                    center.setCentralRow(centralRow[i]);
                    left.setCentralRow(centralRow[i]);

                    tables[i].repaint();

                }
            }

        };

        OptionsTableCellRenderer rightRender = null, leftRender = null, centerRender = null;

        for (int i = 0; i < tables.length; i++) {

            rightRender = new OptionsTableCellRenderer(SwingConstants.RIGHT, CustomTableCellRenderer.ALLOW_SELECTION, i);
            leftRender = new OptionsTableCellRenderer(SwingConstants.LEFT, CustomTableCellRenderer.ALLOW_SELECTION, i);
            centerRender = new OptionsTableCellRenderer(SwingConstants.CENTER, CustomTableCellRenderer.ALLOW_SELECTION, i);
    
            // Each table gets its own data source, so setData on one slot never affects another.
            tableDataSources[i] = new TableDataSource(tableFormat, dataFormat, application);
            
            // getTableArray lets the drag-source table reach all twelve tables of this panel.
            tables[i] = new DragSourceOptionsTable(tableDataSources[i], tableFormat, false, CustomTableCellRenderer.ALLOW_SELECTION, true, 4) {
                
                public Table[] getTableArray() {
                    return OptionFinderPanel.this.tables;
                }
            };

            tables[i].setRenders(rightRender, leftRender, centerRender);
            tables[i].setBackground(tableBGColor);
            tables[i].setOddBgRowColor(tableODDBGColor);
            tables[i].setForeground(tableFGColor);
            tables[i].setFont(contentFont);
            tables[i].setRowHeight(contentFont.getSize() + 3);
            tables[i].getTableHeader().setReorderingAllowed(false);
            // Grid lines alternate between the header color and a lighter shade by slot parity,
            // matching the first-row background in the renderer.
            tables[i].setGridColor(i % 2 == 0 ? headerBGColor : GraphicUtil.getLightColorNew(headerBGColor, 50));

            // Only table 0 owns a visible header with its own renderer; the others share its
            // column model, so widths and order stay aligned under that single header.
            if (i == 0) {
                tables[i].getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
                tables[i].getTableHeader().setBackground(headerBGColor);
                tables[i].getTableHeader().setForeground(headerFGColor);
                tables[i].getTableHeader().setFont(headerFont);
                tables[i].getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.white));
                tables[i].setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, headerBGColor));
            } else {
                tables[i].setColumnModel(tables[0].getColumnModel());
                tables[i].setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, headerBGColor));
            }

            // Both listeners react to presses: the popup one shows the menu, tableMouseAdapter
            // handles toggles, links and the central row.
            tables[i].addMouseListener(popupListener);

            tableDataSources[i].setTable(tables[i]);

            tables[i].addMouseListener(tableMouseAdapter);

        }

        tablesPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        tablesPanel.setBackground(bgColor);

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        tablesPanel.setLayout(gbl);
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.WEST;

        // Grid row 0 holds table 0's header; table i sits in grid row i + 1 with a filler label
        // taking the spare width beside it.
        GraphicUtil.gblAdd(tablesPanel, tables[0].getTableHeader(), gbc, 0, 0, 2, 1);
        gbc.insets = new Insets(0, 0, 0, 0);

        for (int i = 0; i < tables.length; i++) {

            gbc.weightx = 0.0;
            gbc.anchor = GridBagConstraints.WEST;
            GraphicUtil.gblAdd(tablesPanel, tables[i], gbc, 0, i + 1, 2, 1);

            gbc.weightx = 1.0;
            gbc.anchor = GridBagConstraints.EAST;
            GraphicUtil.gblAdd(tablesPanel, new JLabel(), gbc, 1, i + 1, 2, 1);

        }

        containerPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        containerPanel.setBackground(bgColor);

        containerPanel.setLayout(new BorderLayout(0, 0));
        // The tables sit at the top of the container and an empty label takes the rest, so a short
        // stack is not stretched.
        containerPanel.add("North", tablesPanel);
        containerPanel.add("Center", new JLabel());

        return containerPanel;

    }

    /**
     * Gives the info table a fresh single row keyed by the underlying's id and subscribes it to
     * quote updates on a new thread; with no underlying it resets the caption and clears the first
     * rows instead.
     */
    protected void subscribeUnderlying() {

        if (underlyingAnag != null) {

            Runnable runnable1 = new Runnable() {
                public void run() {

                    // A 73-field row whose only value is the underlying's id in field 0; quote
                    // updates fill the rest through OptionsListener.
                    UpdatableTableData data = new UpdatableTableData(5, new Object[1][73]);
                    String instrumentId = (String) underlyingAnag.getFieldValue(0);

                    data.setRowDataField(0, 0, instrumentId);

                    infoTableDataSource.setData(data);
                    // Restarts the highlighter that refresh stopped before switching underlyings.
                    dataChangeHighlighter.start();

                    application.getStockInfoManager().subscribeStock(instrumentId, priceListener);

                }
            };

            new Thread(runnable1).start();

        } else {
            describeLabel.setText(application.getResourceString("CC_underlyingName"));
            firstRowsData = null;
        }
    }

    /**
     * Names the underlying from field 6 of its anag row, with an index or stock prefix chosen by
     * whether its id starts with "-". A routing key of exactly 0 in the quote row adds an asterisk
     * before the name; a missing key adds nothing.
     */
    private void setDescribeLabel() {

        if (underlyingAnag != null) {
            String temp = null;
            String instrumentId = (String) underlyingAnag.getFieldValue(0);
            if (instrumentId.startsWith("-")) {
                temp = "Index Option on ";
            } else {
                temp = "Stock Option on ";
            }
            Number n = getRoutingKey();
            if (n != null && n.doubleValue() == 0) {
                describeLabel.setText(temp + " *" + (String) underlyingAnag.getFieldValue(6));
            } else {
                describeLabel.setText(temp + (String) underlyingAnag.getFieldValue(6));
            }
        }
    }

    /**
     * Runs one search for the symbol in the filter bar, possibly recursing on the same thread:
     * after code 667502 it retries with a strike window set around a price, and after an empty
     * result it retries once with the other option style. It reads and writes the panel's fields
     * and Swing components directly from its caller's thread.
     */
    public void refresh() {

        // The market code lists are fetched only once and then kept for every later search.
        if (this.optionsShortVisibilityMkts == null) {
            this.optionsShortVisibilityMkts = application.getStockAnagManager().getOptionsShortVisibilityMkt();
        }

        if (this.optionsVeryShortVisibilityMkts == null) {
            this.optionsVeryShortVisibilityMkts = application.getStockAnagManager().getOptionsVeryShortVisibilityMkts();
        }

        // An unknown symbol skips everything below and shows CODE5_WARNING with the typed text.
        String instId = application.getStockAnagManager().getInstrumentIdFromSymbol(symbolField.getText().trim());

        if (instId != null) {

            // Keeps the previous underlying's id so its quote subscription can be cancelled after
            // underlyingAnag is replaced.
            final String oldIst = underlyingAnag != null ? (String) underlyingAnag.getFieldValue(0) : null;

            underlyingAnag = application.getStockAnagManager().getRowFromInstrumentId(instId);

            // The highlighter stays stopped until subscribeUnderlying starts it again for the new
            // row.
            dataChangeHighlighter.stop();

            // Run directly on the current thread, so the old subscription is gone before the new
            // one is made.
            Runnable unsubscribeRun = new Runnable() {
                public void run() {
                    if (oldIst != null) {
                        application.getStockInfoManager().unsubscribe(oldIst, priceListener);
                    }
                }
            };
            unsubscribeRun.run();

            try {

                fromStrikeField.check();
                toStrikeField.check();

                Number from = fromStrikeField.getNumber();
                Number to = toStrikeField.getNumber();

                // Exactly one bound is refused, while both empty searches without strike limits.
                // These early returns happen after the old underlying was unsubscribed and before
                // the new one is subscribed.
                if ((from != null && to == null) || (to != null && from == null)) {

                    application.showMessageDialog(application.getResourceString("STRIKE1_WARNING"));
                    return;
                }

                // Equal bounds are refused too: from must be strictly below to.
                if (from != null && to != null && from.doubleValue() >= to.doubleValue()) {

                    application.showMessageDialog(application.getResourceStringMultiParameter("STRIKE2_WARNING", new Object[]{fromStrikeField.getName(), toStrikeField.getName()}));
                    return;

                }

                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                // The quote subscription runs on its own thread and continues while the search
                // below runs.
                subscribeUnderlying();

                // Stored in the field, which is also read after the catch.
                underlyingId = (String) underlyingAnag.getFieldValue(0);

                stockType = null;
                mkt = null;

                // The style combo decides the option type sent to the search engine.
                type = "EUROPEAN";
                if (typeFilterCombo.getSelectedIndex() == 1) {
                    type = "AMERICAN";
                }

                // Null when index 0 is chosen, otherwise W, M or Q.
                String expFilter = getExpFilter();

                System.out.println("### Input_Value - Id: " + underlyingId + " / From: " + from + " / To: " + to + " / Tipologia: " + type + " / Filter: " + expFilter);

                // Returns one data set per expiry; entries may be null or have no rows.
                UpdatableTableData[] upData = application.getStockAnagManager().searchEngineOptions(underlyingId, from, to, type, expFilter);

                // A search that returns resets the retry count; a search that throws leaves it for
                // the catch to read.
                refreshCount = 0; //reset count
                // stockType and mkt come from row 1 of the first non-empty set and feed
                // isWeeklyOption.
                for (UpdatableTableData upDatum : upData) {
                    if (upDatum != null && upDatum.getRowCount() > 0) {
                        stockType = (String) upDatum.getRowDataField(1, 24);
                        mkt = (String) upDatum.getRowDataField(1, 40);
                        break;
                    }
                }

                // aggiungo i dati solo dei tab che contengono dati
                Vector<Integer> v = new Vector<>();

                // Only non-empty sets are kept, packed from slot 0 and limited to twelve: if only
                // sets 0 and 3 have rows, optionsData has two entries and only tables 0 and 1 get
                // data.
                for (int i = 0; i < upData.length && i < expiryCount; i++) {

                    if (upData[i] != null && upData[i].getRowCount() > 0) {
                        v.add(i);
                    }

                }

                optionsData = new UpdatableTableData[v.size()];

                for (int i = 0; i < v.size() && i < expiryCount; i++) {

                    optionsData[i] = upData[v.get(i)];
                }

                setCursor(Cursor.getDefaultCursor());

            } catch (Exception e) {

                // Any failure first clears the results and every table.
                optionsData = null;
                firstRowsData = null;
                for (int i = 0; i < tableDataSources.length; i++) {
                    tableDataSources[i].setData(null);
                }

                Number refPrice = getRefPrice();

                // The error is shown and the retries end on the third failure in a row, or when
                // neither the constructor's price nor a non-zero reference price is there to
                // centre a window on.
                if (refreshCount > 1 || (price == null && (refPrice == null || refPrice.doubleValue() == 0.0))) {
                    application.handleException(e);
                    refreshCount = 0; //reset count
                    flagTypeChaged = false;
                    setCursor(Cursor.getDefaultCursor());
                    return;
                }

                // The constructor's price is used once; later retries use getRefPrice.
                price = price != null ? price.doubleValue() : refPrice.doubleValue();

                System.out.println("Ricerca Opzioni:Trovate troppe opzioni");

                String text = null;
                String code = null;

                if (e instanceof IWException) {

                    // Only one level of wrapping is inspected; a retry needs a wrapped IWException
                    // with code 667502, and anything else is shown.
                    Throwable ex = ((IWException) e).getWrappedException();
                    if (ex instanceof IWException) {

                        IWException we = (IWException) ex;
                        if (we.getCode() == 667502) {

                            Number tick = (Number) underlyingAnag.getFieldValue(9);

                            String mkt;
                            boolean flag = false;
                            int flagPerc = 0; // [0 = 30%, 1 = 4%, 2 = 8%]

                            // The underlying's market (anag field 4) sets the window width: 4% on
                            // very short visibility markets, 8% on short ones, 30% elsewhere, and
                            // 3% on any second retry whatever the market.
                            mkt = (String) underlyingAnag.getFieldValue(4);

                            if (mkt != null) {
                                for (int i = 0; i < optionsVeryShortVisibilityMkts.length; i++) {
                                    if (mkt.equalsIgnoreCase(optionsVeryShortVisibilityMkts[i])) {
                                        flag = true;
                                        flagPerc = 1;
                                        break;
                                    }
                                }

                                if (!flag) {
                                    for (int i = 0; i < optionsShortVisibilityMkts.length; i++) {
                                        if (mkt.equalsIgnoreCase(optionsShortVisibilityMkts[i])) {
                                            flagPerc = 2;
                                            break;
                                        }
                                    }
                                }
                            }

                            int optVisPerc;

                            if (refreshCount > 0) {
                                optVisPerc = 3; //% hard coded
                            } else if (flagPerc == 1) {

                                optVisPerc = 4;

                            } else if (flagPerc == 2) {

                                optVisPerc = 8;

                            } else {

                                optVisPerc = 30;

                            }

                            // The window is price × (1 ± percent / 100), each end cut down to a
                            // multiple of the tick: price 21.3, tick 0.5 and 30% give 14.91 → 14.5
                            // and 27.69 → 27.5.
                            double fromPerc = 1 - (((double) optVisPerc) / 100);
                            double toPerc = 1 + (((double) optVisPerc) / 100);

                            if (tick != null) {
                                double tmpFrom = price * fromPerc;
                                double tmpTo = price * toPerc;

                                // The floating subtraction leaves noise such as 14.4999999999…,
                                // which setScale(6) rounds to 14.500000 before the value goes into
                                // the field.
                                BigDecimal bd = new BigDecimal(tmpFrom - (tmpFrom % tick.doubleValue()));
                                bd = bd.setScale(6, BigDecimal.ROUND_HALF_DOWN);

                                BigDecimal bd1 = new BigDecimal(tmpTo - (tmpTo % tick.doubleValue()));
                                bd1 = bd1.setScale(6, BigDecimal.ROUND_HALF_UP);

                                fromStrikeField.setNumber(bd.doubleValue());
                                toStrikeField.setNumber(bd1.doubleValue());
                            } else {
                                // Without a tick the window ends are used unrounded.
                                fromStrikeField.setNumber(price * fromPerc);
                                toStrikeField.setNumber(price * toPerc);
                            }

                            price = null;

                            // The count rises before the nested call so that call sees this retry.
                            refreshCount++;

                            // The nested search rereads the strike fields just written and repeats
                            // every check.
                            refresh();

                        } else {
                            application.handleException(e);
                        }
                    } else {
                        application.handleException(e);
                    }
                } else {
                    application.handleException(e);
                }

                setCursor(Cursor.getDefaultCursor());

                // A failed search never reaches the table loading below.
                return; // esco dal metodo
            }

            // A search with no rows at all first flips the style combo and searches again; if that
            // too is empty, the tables are cleared and the no-data message is shown.
            if (optionsData == null || optionsData.length == 0) {

                if (!flagTypeChaged) {

                    flagTypeChaged = true;
                    if (typeFilterCombo.getSelectedIndex() == 1) {
                        typeFilterCombo.setSelectedIndex(0);
                    } else {
                        typeFilterCombo.setSelectedIndex(1);
                    }

                    refresh();

                    return;

                } else {

                    optionsData = null;
                    firstRowsData = null;
                    for (int i = 0; i < tableDataSources.length; i++) {
                        tableDataSources[i].setData(null);
                    }

                    application.showMessageDialog(application.getResourceString("NO_DATA_FOUND_WARNING"));

                    flagTypeChaged = false;

                    return;
                }
            }

            // se tutte le righe sono vuote, annullo
            int voidCount = 0;

            for (int i = 0; i < optionsData.length; i++) {
                if (optionsData[i] == null || optionsData[i].getRowCount() == 0) {
                    ++voidCount;
                }
            }

            // Same fallback as above, for the case where every kept set has no rows.
            if (voidCount == optionsData.length) {

                if (!flagTypeChaged) {

                    flagTypeChaged = true;
                    if (typeFilterCombo.getSelectedIndex() == 1) {
                        typeFilterCombo.setSelectedIndex(0);
                    } else {
                        typeFilterCombo.setSelectedIndex(1);
                    }

                    refresh();

                } else {

                    optionsData = null;
                    firstRowsData = null;
                    for (int i = 0; i < tableDataSources.length; i++) {
                        tableDataSources[i].setData(null);
                    }

                    application.showMessageDialog(application.getResourceString("NO_DATA_FOUND_WARNING"));

                    flagTypeChaged = false;

                    return;
                }
            }

            // A search that produced data ends any style-flip retry.
            flagTypeChaged = false;

            // The previous search's expanded tables are about to be collapsed, so their price
            // subscriptions are queued for cancelling.
            for (int i = 0; i < optionPriceListeners.length; i++) {
                OptionPriceListener.unsubscribe(application, optionPriceListeners[i]);
                optionPriceListeners[i] = null;
            }
            firstRowsData = new UpdatableTableData[optionsData.length];
            String[][] instrumentsIdArray = new String[optionsData.length][];
            String[][] instrumentsIdCallArray = new String[optionsData.length][];
            String[][] instrumentsIdPutArray = new String[optionsData.length][];

            for (int i = 0; i < optionsData.length; i++) {

                if (optionsData[i] != null && ((UpdatableTableData) optionsData[i]).getRowCount() > 0) {

                    // Each slot's collapsed view is a one-row table holding its set's first row;
                    // the first expiry's first row also gets the underlying's id in field 1.
                    firstRowsData[i] = new UpdatableTableData(16, new ArrayData[]{(ArrayData) optionsData[i].getRowData(0)});

                    if (i == 0) {
                        firstRowsData[i].setRowDataField(0, 1, underlyingId);
                    }

                    int count = optionsData[i].getRowCount();

                    // Call and put ids per row, "0" for a missing one; the combined array
                    // interleaves them call, put, so row j's pair sits at 2j and 2j + 1. In the
                    // first expiry a call id equal to the underlying's id counts as missing.
                    instrumentsIdCallArray[i] = new String[count];
                    instrumentsIdPutArray[i] = new String[count];
                    int s = 0;
                    int num = count * 2;
                    instrumentsIdArray[i] = new String[num];

                    for (int j = 0; j < optionsData[i].getRowCount(); j++) {

                        String callId = (String) optionsData[i].getRowData(j).getFieldValue(1);
                        String putId = (String) optionsData[i].getRowData(j).getFieldValue(22);

                        if (callId != null && i == 0 && callId.equals(underlyingId)) {
                            callId = null;
                        }

                        instrumentsIdCallArray[i][j] = callId != null ? callId : "0";
                        instrumentsIdPutArray[i][j] = putId != null ? putId : "0";

                        instrumentsIdArray[i][s] = callId != null ? callId : "0";
                        s++;
                        instrumentsIdArray[i][s] = putId != null ? putId : "0";
                        s++;

                    }
                }
            }

            // Slots beyond the results are emptied so rows from a longer earlier search do not
            // remain.
            for (int i = 0; i < tableDataSources.length; i++) {

                if (i >= firstRowsData.length) {
                    tableDataSources[i].setData(null);
                } else {
                    tableDataSources[i].setData(firstRowsData[i]);
                }
            }

            // The frame is sized for twelve collapsed tables: 104 pixels plus one row per table
            // plus the info row, e.g. 104 + 12 × 15 + 15 = 299 with 15-pixel rows, and table 0's
            // width plus 6.
            int x = tables[0].getSize().width;
            int y = 104;

            for (Table table : tables) {
                y += table.getRowHeight();
            }

            y += infoTable.getRowHeight();

            ownerFrame.setSize(x + 6, y);

        } else {
            application.showMessageDialog(application.getResourceStringParameter("CODE5_WARNING", symbolField.getText()));
            return;
        }

        // Reached only when no earlier return fired, so the caption then names the current
        // underlying.
        setDescribeLabel();
    }

    /**
     * Maps the expiry combo to the search's filter code: 1 gives "W", 2 "M", 3 "Q", and index 0 or
     * no selection gives null, meaning no filter.
     */
    private String getExpFilter() {

        String expFilter = null;

        if (expiryFilterCombo.getSelectedIndex() == 1) {
            expFilter = "W";
        } else if (expiryFilterCombo.getSelectedIndex() == 2) {
            expFilter = "M";
        } else if (expiryFilterCombo.getSelectedIndex() == 3) {
            expFilter = "Q";
        }

        return expFilter;
    }

    /**
     * Decides from the calendar week whether an expiry without a type code is labelled weekly. It
     * applies only when the last search's stockType is "16" or "17" and its market is one of the
     * four listed codes; otherwise the answer is false.
     */
    private boolean isWeeklyOption(java.util.Calendar expiryWeek) {

        if (stockType != null && (stockType.equals("16") || stockType.equals("17"))
                && mkt != null && (mkt.equals("DER") || mkt.equals("EUX") || 
                mkt.equals("CME") || mkt.equals("OCC"))) 
        {
            
            // The week number depends on the calendar set up in getExpiryLabel: weeks start on
            // Monday and the first week needs three days of the month.
            int weekInMonth = expiryWeek.get(java.util.Calendar.WEEK_OF_MONTH);
            String nameSottostante = (String) underlyingAnag.getFieldValue(6);

            // For that one market and underlyings whose name (anag field 6) has the tested prefix,
            // an expiry is not weekly in the third week of months 2, 5, 8 and 11 (zero-based, so
            // the quarter-end months) or in the month's last week; any other week is.
            if (mkt.equals("CME") && nameSottostante.startsWith("EMINI")) 
            {
                int month = expiryWeek.get(java.util.Calendar.MONTH);
                int maxWeeknumber = expiryWeek.getActualMaximum(java.util.Calendar.WEEK_OF_MONTH);

                if ((weekInMonth == 3) && (month == 2 || month == 5 || month == 8 || month == 11) || weekInMonth == maxWeeknumber) {
                    return false;
                } else {
                    return true;
                }
            } 
            else
            {
                return weekInMonth != 3;         // esclude la terza settimana del mese
            }    
        } 
        else
        {    
            return false;
        }
    }

    /**
     * A window counts as linked while it is visible or iconified; a closed or hidden one does not.
     */
    protected boolean isLinkedwindowOn(InternalWindow iw) {
        return iw != null && (iw.isVisible() || iw.isIcon());
    }

    /**
     * Removes the link border and its 2-pixel inset only when neither linked window is live.
     */
    protected void checkLinkedWindows() {

        if (!isLinkedwindowOn(linkedOrderEntry) && !isLinkedwindowOn(linkedOrder)) {
            mainPanel.setBorder(BorderFactory.createEmptyBorder());
            ((GraphicUtil.JPanelWithInsets) mainPanel).setInsets(new Insets(0, 0, 0, 0));
        }
    }

    /**
     * Answers a new list of the live linked windows, possibly empty; the stored references are not
     * changed.
     */
    public Vector getLinkedWindow() {

        Vector linkedWindow = new Vector();

        if (isLinkedwindowOn(linkedOrderEntry)) {
            linkedWindow.add(linkedOrderEntry);
        }
        if (isLinkedwindowOn(linkedOrder)) {
            linkedWindow.add(linkedOrder);
        }

        return linkedWindow;
    }

    /**
     * Records a window that links itself to this panel: an order entry window becomes the book
     * link, and an extract window becomes the live orders link only if its getNid() is 7, the
     * value ActionLinkLiveOrder opens it with. The border is drawn in either case, even when the
     * window was not stored.
     */
    public void addLinkedWindow(InternalWindowDropTarget lw) {

        if (lw instanceof OrderEntryWindow) {
            linkedOrderEntry = lw;
        } else if (lw instanceof ExtractWindow) {
            int nid = ((ExtractWindow) lw).getNid();
            if (nid == 7) {
                linkedOrder = lw;
            }
        }

        ((GraphicUtil.JPanelWithInsets) mainPanel).setInsets(new Insets(2, 0, 0, 0));
        mainPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, linkColor));

    }

    public Color getLinkColor() {
        return linkColor;
    }

    /**
     * Fills in the symbol and searches on a new thread, as the search button does; the strike
     * fields keep their current values.
     */
    public void serchByUnderLying(String underLyingSymbol) {

        symbolField.setText(underLyingSymbol);

        Runnable runnable = new Runnable() {
            public void run() {

                refresh();

            }
        };
        new Thread(runnable).start();
    }

    /**
     * Applies the current OptionsObserver fonts and colors to every table and, unless the frame is
     * maximized, scales the frame by 5% of its size per point of font size change. Going from 12
     * to 14 points turns a 600-pixel width into 600 + 600 × 2 × 0.05 = 660.
     */
    public void reloadGraphics() {

        tableGraphics = application.getFontsColors().getTableGraphic("OptionsObserver");
        tableBGColor = tableGraphics.getCBG();
        tableODDBGColor = tableGraphics.getOddBG();
        tableFGColor = tableGraphics.getCFG();
        headerBGColor = tableGraphics.getHBG();
        headerMiddleBGColor = tableGraphics.getMiddleHBG();
        headerFGColor = tableGraphics.getHFG();
        contentFont = tableGraphics.getCFont();
        headerFont = tableGraphics.getHFont();

        infoTable.setFont(contentFont);

        for (int i = 0; i < tables.length; i++) {

            tables[i].setBackground(tableBGColor);
            tables[i].setOddBgRowColor(tableODDBGColor);
            tables[i].setForeground(tableFGColor);
            tables[i].getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
            tables[i].getTableHeader().setBackground(headerBGColor);
            tables[i].getTableHeader().setForeground(headerFGColor);
            tables[i].setFont(contentFont);
            tables[i].setRowHeight(contentFont.getSize() + 3);
            tables[i].getTableHeader().setFont(headerFont);
            tables[i].setGridColor(i % 2 == 0 ? headerBGColor : GraphicUtil.getLightColorNew(headerBGColor, 50));

            if (i == 0) {
                tables[i].setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, headerBGColor));
            } else {
                tables[i].setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, headerBGColor));
            }

        }

        if (!ownerFrame.isMaximum()) {
            Dimension oldDimension = ownerFrame.getSize();
            Double w = oldDimension.getWidth() + oldDimension.getWidth() * (contentFont.getSize() - oldFontSize) * 0.05;
            Double h = oldDimension.getHeight() + oldDimension.getHeight() * (contentFont.getSize() - oldFontSize) * 0.05;

            // The height may not drop below what twelve collapsed tables and the info row need,
            // using the row heights already updated in the loop above.
            int hMin = 104;

            for (int i = 0; i < tables.length; i++) {
                hMin += tables[i].getRowHeight();
            }

            // The info row height moves by the font size difference rather than being reset, so it
            // depends on its previous value.
            infoTable.setRowHeight(infoTable.getRowHeight() + (contentFont.getSize() - oldFontSize));

            hMin += infoTable.getRowHeight();

            if (h < hMin) {
                h = new Double(hMin);
            }

            ownerFrame.setSize(new Dimension(w.intValue(), h.intValue()));
        }
        // Stored even when the frame is maximized, so a later change is measured from this size.
        oldFontSize = contentFont.getSize();

    }

    public void closeSplashWindow() {
        application.getWindowsManager().removeAndCloseSplashWindow(ownerFrame);
    }

    /**
     * Cancels the underlying's quote subscription and every expanded table's price subscriptions,
     * then clears fields, captions and tables; all of this is skipped if no search ever resolved
     * an underlying. The market tree window is closed in any case.
     */
    public void onClose() {

        if (underlyingAnag != null) {

            application.getStockInfoManager().unsubscribe((String) underlyingAnag.getFieldValue(0), priceListener);
            for (int i = 0; i < optionPriceListeners.length; i++) {
                OptionPriceListener.unsubscribe(application, optionPriceListeners[i]);
                optionPriceListeners[i] = null;
            }

            optionsData = null;
            firstRowsData = null;
            symbolField.setText("");
            fromStrikeField.setText("");
            toStrikeField.setText("");
            describeLabel.setText(application.getResourceString("CC_underlyingName"));

            for (int i = 0; i < tableDataSources.length; i++) {
                tableDataSources[i].setData(null);
            }

            infoTableDataSource.setData(null);
        }

        if (myMarketTree != null) {
            myMarketTree.close();

        }

    }

    /**
     * Walks from row toward the price: down while field 0 is above it, up while it is below, never
     * turning back once a direction is taken. It stops at the first row past the price in the
     * walking direction, at a row equal to it, or at row 0 or the last row, and resets
     * identificatore before returning.
     */
    protected int getCentralRow(final JTable table, final int row, final double undelyingPrc) {

        if (row == 0 || row == (table.getRowCount() - 1)) {
            identificatore = 0;
            return row;
        } else {
            TableDataSource dataSource = (TableDataSource) table.getModel();
            Number strike = (Number) ((dataSource.getDataSource()).getRowDataField(row, 0));
            if (strike.doubleValue() > undelyingPrc && identificatore != 1) {
                identificatore = -1;
                return getCentralRow(table, row - 1, undelyingPrc);
            } else if (strike.doubleValue() < undelyingPrc && identificatore != -1) {
                identificatore = +1;
                return getCentralRow(table, row + 1, undelyingPrc);
            } else {
                identificatore = 0;
                return row;
            }
        }
    }

    /**
     * Last price of the underlying from the info row, field 22 or, if that is empty, field 19; 0
     * when neither is set or there is no row, which puts every positive field 0 above the price.
     */
    protected Number getLastPrice() {
        TableDataI infoData = infoTableDataSource.getDataSource();
        if (infoData != null) {
            Number n = (Number) infoData.getRowDataField(0, 22);
            if (n == null) {
                n = (Number) infoData.getRowDataField(0, 19);
            }
            return n != null ? n : new Double(0);
        } else
            return new Double(0);
    }

    /**
     * Reference price for the automatic strike window: fields 19 then 22 of the info row, the
     * reverse of getLastPrice, then the same two fields of the underlying's anag row, and 0 if all
     * are empty, so it never answers null.
     */
    private Number getRefPrice() {
        TableDataI infoData = infoTableDataSource.getDataSource();
        Number n = null;
        if (infoData != null) {

            n = (Number) infoData.getRowDataField(0, 19);
            if (n == null) {
                n = (Number) infoData.getRowDataField(0, 22);
            }
        }

        if (n == null && underlyingAnag != null) {

            n = (Number) underlyingAnag.getFieldValue(19);
            if (n == null) {
                n = (Number) underlyingAnag.getFieldValue(22);
            }
        }

        return n != null ? n : new Double(0);
    }

    /**
     * Field 47 of the info row, or null when there is no row or the field is empty.
     */
    protected Number getRoutingKey() {
        TableDataI infoData = infoTableDataSource.getDataSource();
        Number n = null;
        if (infoData != null) {

            n = (Number) infoData.getRowDataField(0, 47);
        }
        return n;
    }

    /**
     * Renders the columns of one alignment in one expiry table: row 0 as the expiry header strip,
     * other rows with a background shaded by distance from the central row. position is the
     * table's slot and only drives the header color parity.
     */
    public class OptionsTableCellRenderer extends CustomTableCellRenderer implements OptionRenderInterface {

        /**
         * Set by the panel on every update or press; until then it is 0.
         */
        int centralRow;
        /**
         * One label is reused for every row-0 cell, so each call must reset its text, icon and
         * colors.
         */
        JLabel firstRow = new JLabel();
        DateFormat dateFormat;
        ImageIcon expand;
        ImageIcon collapse;
        /**
         * Color of the values shown in the header strip's side columns.
         */
        Color yellow = Color.decode("0xFFF200");
        Color gray = null;
        int position;

        public OptionsTableCellRenderer(int alignment, int selection, int position) {

            super(OptionFinderPanel.this.tableFormat, alignment, selection, OptionFinderPanel.this.application);

            firstRow.setBackground(GraphicUtil.getDarkColor(bgColor, 90));
            firstRow.setFont(contentFont);
            firstRow.setForeground(Color.white);
            firstRow.setOpaque(true);
            firstRow.setHorizontalAlignment(SwingConstants.CENTER);
            firstRow.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

            dateFormat = OptionFinderPanel.this.application.getMonthDateFormat();
            expand = OptionFinderPanel.this.application.getImage("expande");
            collapse = OptionFinderPanel.this.application.getImage("collapse");
            gray = GraphicUtil.getDarkColor(bgColor, 100);
            this.position = position;

        }

        /**
         * Row 0 always returns the shared firstRow label; other rows go to the base renderer. In
         * row 0, column 4 shows the expiry label with a collapse icon when the table has more than
         * one row and an expand icon when it has one, and "---" for a value that is not a number.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            if (row == 0) {

                if (column == 4) {
                    firstRow.setForeground(Color.white);

                    if (value instanceof Number) {
                        TableDataSource dataSource = (TableDataSource) table.getModel();
                        // Field 42 of the first row carries the expiry type code passed to
                        // getExpiryLabel.
                        String expType = (String) ((dataSource.getDataSource()).getRowDataField(row, 42));

                        if (table.getModel().getRowCount() > 1) {
                            firstRow.setText(getExpiryLabel(value, expType));
                            firstRow.setIcon(collapse);

                        } else {
                            firstRow.setText(getExpiryLabel(value, expType));
                            firstRow.setIcon(expand);
                        }
                    } else {
                        firstRow.setIcon(null);
                        firstRow.setText("---");
                    }
                } else {

                    ColumnFormat columnFormat = tableFormat.getColumn(table.convertColumnIndexToModel(column));
                    firstRow.setIcon(null);
                    firstRow.setForeground(yellow);
                    
                    // Columns 0, 1, 7 and 8 of the header strip stay blank whatever their value.
                    if (value == null || column == 0 || column == 1 || column == 7 || column == 8) {
                        firstRow.setText("");
                    } else if (columnFormat.getRendererNum() == RenderConstantList.LONG_TIME_RENDERER_NUM) {
                        setFirstRowLongTime(value);
                    } else if (value instanceof Number) {

                        // Numbers use the inherited two-decimal format, with a trailing space when
                        // the inherited leftPadding flag is set.
                        if (leftPadding) {
                            firstRow.setText(decimal2DigitFormat.format(value) + " ");
                        } else {
                            firstRow.setText(decimal2DigitFormat.format(value));
                        }

                    } else if (value instanceof String) {
                        firstRow.setText((String) value);
                    } else {
                        firstRow.setText("");
                    }
                }

                firstRow.setFont(table.getFont());
                // Background alternates by slot parity, the same rule as the grid color and
                // getRowBackground.
                firstRow.setBackground(position % 2 == 0 ? headerBGColor : GraphicUtil.getLightColorNew(headerBGColor, 50));
                return firstRow;
            }

            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        }

        /**
         * Formats numbers with the underlying's own minimum-digit format when its tick (anag field
         * 9) is below 1, and with two decimals otherwise, both followed by a space; non-numbers go
         * to setValue.
         */
        @Override
        protected void setMinDigitValue(Object value) {
            if (value != null && value instanceof Number) {
                Number tick = (Number) underlyingAnag.getFieldValue(9);
                if (tick != null && !(tick.doubleValue() >= 1)) {
                    this.setText(OptionFinderPanel.this.application.getDecimalMinDigitFormat(underlyingAnag).format((Number) value) + " ");
                } else {
                    this.setText(OptionFinderPanel.this.application.getDecimal2digitFormat().format((Number) value) + " ");
                }
            } else {
                this.setValue(value);
            }
        }

        /**
         * Writes a Long as milliseconds, or a Date directly, through the inherited time format;
         * null and EmptyValue give an empty cell, and anything else its toString.
         */
        protected void setFirstRowLongTime(Object value) {

            if (value != null && !(value instanceof EmptyValue)) {

                if (value instanceof Long) {
                    firstRow.setText(longTimeFormat.format(new Date(((Long) value).longValue())));
                } else if (value instanceof Date) {
                    firstRow.setText(longTimeFormat.format((Date) value));
                } else {
                    firstRow.setText(value.toString());
                }

            } else {
                firstRow.setText("");
            }
        }

        /**
         * Selection comes first, then column 4 in yellow shaded by distance, then the call side
         * (left of 4) and put side (right of 4), which swap the plain and odd backgrounds
         * depending on whether the row's field 0 is above the last price. With a last price of 50,
         * a row at 60 paints its left columns odd and its right columns plain, and a row at 40 the
         * reverse.
         */
        protected void setFontAndColors(Table table, Object value, boolean isSelected, boolean hasFocus, int row, int column, ColumnFormat columnFormat) {

            if (isSelected && selectionPolicy == CustomTableCellRenderer.ALLOW_SELECTION) {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else if (column == 4) {
                setForeground(Color.black);
                setBackground(getGradientRowBackground(row, Color.yellow));

            } else {

                setForeground(table.getForeground());

                TableDataSource dataSource = (TableDataSource) table.getModel();
                Number strike = (Number) ((dataSource.getDataSource()).getRowDataField(row, 0));

                if (strike != null && strike.doubleValue() > getLastPrice().doubleValue()) {

                    if (column < 4) {
                        this.setBackground(getGradientRowBackground(row, tableODDBGColor));
                    } else if (column > 4) {
                        this.setBackground(getGradientRowBackground(row, table.getBackground()));
                    }

                } else {
                    if (column < 4) {
                        this.setBackground(getGradientRowBackground(row, table.getBackground()));
                    } else if (column > 4) {
                        this.setBackground(getGradientRowBackground(row, tableODDBGColor));
                    }
                }
            }

            setFont(table.getFont());
            Color back = getBackground();
            // The label is made transparent only when its color equals the opaque table's
            // background, leaving that painting to the table.
            boolean colorMatch = back != null && back.equals(table.getBackground()) && table.isOpaque();
            setOpaque(!colorMatch);

            // Focus uses the look and feel's focus border, plus its focus colors only for an
            // editable cell.
            if (hasFocus) {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                if (table.isCellEditable(row, column)) {
                    super.setForeground(UIManager.getColor("Table.focusCellForeground"));
                    super.setBackground(UIManager.getColor("Table.focusCellBackground"));
                }
            } else {
                setBorder(noFocusBorder);
            }
        }

        /**
         * The central row and the row below it keep the base color; other rows darken every
         * channel by 5 per row of distance, capped at 20 rows (100). A channel that would fall
         * below 0 keeps its base value instead. Central row 10, row 14 and base (200, 200, 0) give
         * (180, 180, 0), blue staying 0.
         */
        protected Color getGradientRowBackground(int row, Color color) {

            if (row == centralRow || row == centralRow + 1) {

                return color;
            } else {

                int fact = 5;
                int diff = Math.abs(row - centralRow) < 20 ? Math.abs(row - centralRow) : 20;
                

                int blue = color.getBlue() - (diff * fact);
                if (blue < 0 || blue > 255) {
                    blue = color.getBlue();
                }

                int red = color.getRed() - (diff * fact);
                if (red < 0 || red > 255) {
                    red = color.getRed();
                }

                int green = color.getGreen() - (diff * fact);
                if (green < 0 || green > 255) {
                    green = color.getGreen();
                }

                return new Color(red, green, blue);
            }
        }

        /**
         * Mirrors the background rules of the header strip and setFontAndColors without selection
         * or focus; both must be changed together.
         */
        public Color getRowBackground(int row, int column, JTable table) {

            Color color = yellow;

            if (row == 0) {
                color = position % 2 == 0 ? headerBGColor : GraphicUtil.getLightColorNew(headerBGColor, 50);

            } else if (column == 4) {

                color = getGradientRowBackground(row, Color.yellow);

            } else {

                TableDataSource dataSource = (TableDataSource) table.getModel();
                Number strike = (Number) ((dataSource.getDataSource()).getRowDataField(row, 0));

                if (strike != null && strike.doubleValue() > getLastPrice().doubleValue()) {

                    if (column < 4) {
                        color = getGradientRowBackground(row, tableODDBGColor);
                    } else if (column > 4) {
                        color = getGradientRowBackground(row, table.getBackground());
                    }

                } else {
                    if (column < 4) {
                        color = getGradientRowBackground(row, table.getBackground());
                    } else if (column > 4) {
                        color = getGradientRowBackground(row, tableODDBGColor);
                    }
                }

            }

            return color;
        }

        /**
         * Row 0 gets the slot's header color, every other row the panel background.
         */
        public Color getVerticalBackground(int row, JTable table) {
            if (row == 0) {
                Color c = position % 2 == 0 ? headerBGColor : GraphicUtil.getLightColorNew(headerBGColor, 50);
                return c;
            } else {
                return bgColor;
            }
        }

        public int getCentralRow() {
            return centralRow;
        }

        public void setCentralRow(int centralRow) {
            this.centralRow = centralRow;
        }

        /**
         * With a type code, one containing "W" gives the code followed by the dd/MM/yyyy date and
         * any other goes through quarterlyDateFormatter. Without one, a Long date in a week
         * isWeeklyOption accepts gives the week number, "W" and the date, e.g. "2W" then the date
         * for the second week; everything else goes through quarterlyDateFormatter.
         */
        private String getExpiryLabel(Object expiryDateObj, String expType) {

            SimpleDateFormat sdfWeek = new SimpleDateFormat("dd/MM/yyyy");

            if (expType != null) {
                return expType.contains("W") ? expType + sdfWeek.format(expiryDateObj) : quarterlyDateFormatter(dateFormat.format(expiryDateObj));
            } else {

                if (expiryDateObj instanceof Long) {
                    long expiryDate = ((Number) expiryDateObj).longValue();

                    // Weeks start on Monday and the first week of a month needs at least three of
                    // its days, which sets the week numbers isWeeklyOption and the label use.
                    java.util.Calendar expiryWeek = java.util.Calendar.getInstance();
                    expiryWeek.setMinimalDaysInFirstWeek(3);
                    expiryWeek.setFirstDayOfWeek(java.util.Calendar.MONDAY);
                    expiryWeek.setTimeInMillis(expiryDate);

                    if (isWeeklyOption(expiryWeek))
                    {
                        int weekInMonth = expiryWeek.get(java.util.Calendar.WEEK_OF_MONTH);

                        return weekInMonth + "W" + sdfWeek.format(expiryDateObj);
                    }

                } 

                return quarterlyDateFormatter(dateFormat.format(expiryDateObj));
            }
        }

        /**
         * For AMERICAN searches the first two characters of the month-format text choose the
         * prefix: "03", "06", "09" and "12" give 1Q to 4Q, anything else M, so text starting with
         * "09" becomes "3Q" followed by that text. Other searches always get M.
         */
        private String quarterlyDateFormatter(String date) {
            if ("AMERICAN".equalsIgnoreCase(OptionFinderPanel.this.type)) {
                switch (date.substring(0, 2)) {
                    case "03":
                        return "1Q" + date;

                    case "06":
                        return "2Q" + date;

                    case "09":
                        return "3Q" + date;

                    case "12":
                        return "4Q" + date;

                    default:
                        return "M" + date;
                }
            } else {
                return "M".concat(date);
            }
        }

    }

    /**
     * Gathers, for every selected row of every table with data, the call id (field 1) and the put
     * id (field 22) in table and row order, and opens the watchlist editor with them; selections
     * in several tables are all included.
     */
    public class AddToWatchlistAction extends ActionTemplate {

        public AddToWatchlistAction(String name, Application application) {
            super(name, application);
        }

        public void actionPerformed(ActionEvent e) {

            Vector instrumentIds = new Vector();

            for (int i = 0; i < tables.length; i++) {

                TableDataI data = tableDataSources[i].getDataSource();
                if (data != null) {

                    int[] rows = tables[i].getSelectedRows();

                    for (int j = 0; rows != null && j < rows.length; j++) {

                        String callId = (String) data.getRowData(rows[j]).getFieldValue(1);
                        String putId = (String) data.getRowData(rows[j]).getFieldValue(22);

                        instrumentIds.add(callId);
                        instrumentIds.add(putId);

                    }
                }
            }

            String[] array = new String[instrumentIds.size()];

            for (int i = 0; i < instrumentIds.size(); i++) {

                array[i] = (String) instrumentIds.elementAt(i);
            }

            // The editor is built from the application and the id array, matching the declared
            // constructor types.
            DetachInternalWindowAction showWlEditorAction = new DetachInternalWindowAction("WatchlistEditor", OptionFinderPanel.this.application, WatchlistEditor.class, new Class[]{Application.class, String[].class});

            showWlEditorAction.setConstructorParameters(new Object[]{OptionFinderPanel.this.application, array});
            showWlEditorAction.actionPerformed(null);
        }
    }

    /**
     * Opens an order entry window on the id the popup set; without one, and only after a search,
     * it falls back to the selected cell of a table event source.
     */
    public class ActionOpenOrderEntry extends ActionTemplate {

        String instrumentId = null;

        public ActionOpenOrderEntry(String name, Application application) {
            super(name, application);
        }

        public void setId(String id) {
            instrumentId = id;
        }

        public void actionPerformed(ActionEvent e) {

            Object source = e.getSource();

            if (instrumentId != null) {

                Object params[] = new Object[]{application, instrumentId, new Integer(5), 0, false, null, null, null, null, null};
                detachOrderEntry.setConstructorParameters(params);
                detachOrderEntry.actionPerformed(null);

            } else if (optionsData != null) {

                if (source instanceof JTable) {

                    JTable t = (JTable) source;
                    int col = t.getSelectedColumn();
                    int row = t.getSelectedRow();

                    if (col >= 0 && row >= 0) {

                        TableDataSource tds = (TableDataSource) t.getModel();
                        TableDataI dataSource = tds.getDataSource();
                        String id = null;

                        // In this fallback, columns below 7 take the call id and columns above 8
                        // the put id; columns 7 and 8 open nothing.
                        if (col < 7) {
                            id = (String) dataSource.getRowDataField(row, 1);
                        } else if (col > 8) {
                            id = (String) dataSource.getRowDataField(row, 22);
                        }

                        if (id != null) {
                            Object params[] = new Object[]{application, id, new Integer(5), 0, false, null, null, null, null, null};
                            detachOrderEntry.setConstructorParameters(params);
                            detachOrderEntry.actionPerformed(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Toggles the book link: with a linked window it unlinks it and clears the border, otherwise
     * it opens a new order entry window tied to this panel's frame on the id the popup last set,
     * under the same book limit.
     */
    public class ActionLinkOrderEntry extends ActionTemplate {

        String linkedInstrumentId = null;

        public ActionLinkOrderEntry(String name, Application application) {
            super(name, application);
        }

        public void setId(String id) {
            linkedInstrumentId = id;
        }

        public void actionPerformed(ActionEvent e) {

            if (linkedOrderEntry != null) {

                // The window is told to unlink before the reference and the border are dropped.
                linkedOrderEntry.undoLinkWindow();
                linkedOrderEntry = null;

                checkLinkedWindows();

            } else {

                int b = application.getUserManager().getMaxNumberOfBook();
                CheckDetachInternalWindowAction detachAction = new CheckDetachInternalWindowAction("linkbook", application, OrderEntryWindow.class, null, OrderEntry.class, b, application.getResourceStringParameter("BOOK_NUMBER_WARNING", b), ownerFrame);
                Object params[] = new Object[]{application, linkedInstrumentId, new Integer(5), 0, false, null, null, null, null, null};
                detachAction.setConstructorParameters(params);
                detachAction.perform();
            }

        }
    }

    /**
     * Same toggle for the live orders window, opened as an extract window with 7 and the clicked
     * id as parameters; addLinkedWindow accepts only an extract window with that value as the live
     * orders link.
     */
    public class ActionLinkLiveOrder extends ActionTemplate {

        String linkedInstrumentId = null;

        public ActionLinkLiveOrder(String name, Application application) {
            super(name, application);
        }

        public void setId(String id) {
            linkedInstrumentId = id;
        }

        public void actionPerformed(ActionEvent e) {

            if (linkedOrder != null) {
                linkedOrder.undoLinkWindow();
                linkedOrder = null;

                checkLinkedWindows();

            } else {

                DetachInternalWindowAction detachAction = new DetachInternalWindowAction("live orders", application, ExtractWindow.class, null, ownerFrame);

                Object params[] = new Object[]{application, 7, new Object[]{linkedInstrumentId}, null, null};
                detachAction.setConstructorParameters(params);
                detachAction.perform();
            }

        }
    }

    /**
     * Puts a symbol in the symbol field without searching: the text is looked up as an instrument
     * id and replaced by that instrument's symbol (field 1), or used as it is when the lookup
     * finds nothing. The caret goes to the start so a long symbol shows from its beginning.
     */
    public class MenuActionListener implements ActionListener {

        private String text;

        public MenuActionListener(String s) {
            text = s;
        }

        public void actionPerformed(ActionEvent e) {

            String symbol = null;

            DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(text);

            if (anag == null) {
                symbol = text;
            } else {
                symbol = (String) anag.getFieldValue(1);
            }

            symbolField.setText(symbol);
            symbolField.setCaretPosition(0);

        }
    }

    /**
     * The prices of the calls (or the puts) of a table's rows, written into those rows by the
     * option's id (field 1 for the call, 22 for the put) as OptionsObserverWindow's listeners do.
     * Also used by CWFinderPanel.
     */
    public static class OptionPriceListener implements UpdateListener {

        /** Runs the subscribes and unsubscribes one after the other, in the order they are asked */
        protected static final ExecutorService worker = Executors.newSingleThreadExecutor();

        /**
         * put selects which side update writes; ids are the instruments this listener was
         * subscribed for, and unsubscribe passes the same array back.
         */
        protected TableDataSource tds;
        protected boolean put;
        protected String[] ids;

        public OptionPriceListener(TableDataSource pTds, boolean pPut, String[] pIds) {
            tds = pTds;
            put = pPut;
            ids = pIds;
        }

        /** Subscribes, on the worker, the calls and the puts of the rows but skipId; answers their two listeners */
        public static OptionPriceListener[] subscribe(final Application application, TableDataSource tds, TableDataI rows, String skipId) {
            // Index 0 collects the calls from field 1 and index 1 the puts from field 22; null ids
            // and skipId are left out, so an array may be empty.
            final OptionPriceListener[] l = new OptionPriceListener[2];
            for (int k = 0; k < 2; k++) {
                Vector v = new Vector();
                for (int j = 0; rows != null && j < rows.getRowCount(); j++) {
                    Object id = rows.getRowData(j).getFieldValue(k == 0 ? 1 : 22);
                    if (id != null && !id.equals(skipId)) {
                        v.add(id.toString());
                    }
                }
                l[k] = new OptionPriceListener(tds, k == 1, (String[]) v.toArray(new String[v.size()]));
            }
            // The listeners are answered at once, before the subscription has run, so a caller can
            // queue an unsubscribe straight away; the single worker still runs it after this
            // subscribe.
            worker.execute(new Runnable() {
                public void run() {
                    for (int k = 0; k < l.length; k++) {
                        application.getStockInfoManager().subscribeStocks(l[k].ids, l[k]);
                    }
                }
            });
            return l;
        }

        /**
         * A null array, as held by a slot never expanded or already collapsed, is ignored, so
         * callers may unsubscribe every slot unconditionally.
         */
        public static void unsubscribe(final Application application, final OptionPriceListener[] l) {
            if (l == null) {
                return;
            }
            worker.execute(new Runnable() {
                public void run() {
                    for (int k = 0; k < l.length; k++) {
                        application.getStockInfoManager().multipleUnsubscribe(l[k].ids, l[k]);
                    }
                }
            });
        }

        /**
         * Converts the update to the put or call shape through OptionsObserverWindow and applies
         * it to the rows matched by field 22 or field 1; keyIndex is not used.
         */
        public int update(DataI dataUpdate, int keyIndex) {
            return put ? tds.update(OptionsObserverWindow.putData(dataUpdate), 22) : tds.update(OptionsObserverWindow.callData(dataUpdate), 1);
        }

        /**
         * Whole-table updates are acknowledged without changing anything.
         */
        public boolean update(TableDataI data) {
            return true;
        }

        public void insertRow(DataI data) {
        }

        public boolean isValidListener() {
            return true;
        }
    }

    /**
     * Quote listener of the underlying: each update is written into the info row, then every
     * table's central row and band are refreshed and the table repainted.
     */
    public class OptionsListener implements UpdateListener {

        public int update(DataI dataUpdate, int keyIndex) {

            // Updating the info row first means getLastPrice below already sees the new price.
            infoTableDataSource.update(dataUpdate, keyIndex);

            double lastUnderlyingPrice = getLastPrice().doubleValue();
            for (int i = 0; i < tables.length; i++) {

                if (tables[i].getRowCount() > 1) {

                    // Same band test and recomputation as the mouse handler in createTables.
                    if (centralRow[i] <= 0 || lastUnderlyingPrice < limInf[i].doubleValue() || lastUnderlyingPrice > limSup[i].doubleValue()) {

                        int rowNum = tables[i].getRowCount() / 2;
                        centralRow[i] = getCentralRow(tables[i], rowNum, lastUnderlyingPrice);

                        TableDataSource dataSource = (TableDataSource) tables[i].getModel();
                        int r = centralRow[i];
                        Number valRif = (Number) ((dataSource.getDataSource()).getRowDataField(r, 0));

                        if (valRif.doubleValue() <= lastUnderlyingPrice) {
                            limInf[i] = (Number) ((dataSource.getDataSource()).getRowDataField(r, 0));

                            if (r + 1 < (tables[i].getRowCount() - 1)) {

                                limSup[i] = (Number) ((dataSource.getDataSource()).getRowDataField(r + 1, 0));

                            } else {
                                limSup[i] = (Number) ((dataSource.getDataSource()).getRowDataField(r, 0));
                            }

                        } else {

                            if (r > 2) {
                                limInf[i] = (Number) ((dataSource.getDataSource()).getRowDataField(r - 1, 0));
                            } else {
                                limInf[i] = (Number) ((dataSource.getDataSource()).getRowDataField(r, 0));
                            }
                            limSup[i] = (Number) ((dataSource.getDataSource()).getRowDataField(r, 0));

                        }

                    }
                }

                OptionsTableCellRenderer right = ((OptionsTableCellRenderer) tables[i].getRightRender());
                OptionsTableCellRenderer center = ((OptionsTableCellRenderer) tables[i].getCenterRender());
                OptionsTableCellRenderer left = ((OptionsTableCellRenderer) tables[i].getLeftRender());

                right.setCentralRow(centralRow[i]);
                center.setCentralRow(centralRow[i]);
                left.setCentralRow(centralRow[i]);
                tables[i].repaint();

            }

            return 0;
        }

        public boolean update(TableDataI data) {
            return true;
        }

        public void insertRow(DataI data) {
        }

        public boolean isValidListener() {
            return true;
        }

    }

    /**
     * Reapplies the application's background, desk and foreground colors to the scroll pane,
     * panels, filter controls and info table; table fonts and colors are handled by
     * reloadGraphics.
     */
    public void reloadLayout() {

        bgColor = application.getBackgroundColor();
        bgColor1 = application.getBackground1Color();
        deskColor = application.getDeskBackgroundColor();
        fgColor = application.getForegroundColor();

        tableScrollPane.setBackground(deskColor);
        tableScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(), bgColor));
        tableScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), bgColor));
        tableScrollPane.getViewport().setBackground(deskColor);

        mainPanel.setBackground(bgColor);
        tablesPanel.setBackground(bgColor);
        containerPanel.setBackground(bgColor);
        listBtn.setBackground(deskColor);

        // The search button gets a new round UI with a fixed gray fill, a white middle color and
        // the desk color as its outer border.
        searchButton.setBackground(Color.decode("0x969696"));
        RoundButtonUI roundUi = (RoundButtonUI) RoundButtonUI.createUI(searchButton);
        roundUi.setOutBorderColor(deskColor);
        roundUi.setMidleColor(Color.white);

        searchButton.setUI(roundUi);

        filterPanel.setBackground(deskColor);
        fromStrikeField.setOutBorderColor(deskColor);
        toStrikeField.setOutBorderColor(deskColor);
        symbolField.setOutBorderColor(deskColor);

        infoPanel.setBackground(deskColor);

        lblSymbol.setForeground(fgColor);
        lblFromStrike.setForeground(fgColor);
        lblToStrike.setForeground(fgColor);

        describeLabel.setForeground(fgColor);
        infoTable.setGridColor(GraphicUtil.getLightColor(application.getBackgroundColor(), 60));
        infoTable.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, GraphicUtil.getLightColor(application.getBackgroundColor(), 60)));
        infoTable.setBackground(bgColor);
        infoTable.setForeground(fgColor);
    }

    /**
     * Takes the instrument's symbol (field 1) and searches it on a new thread, unless field 15
     * marks the instrument as one of the two option types; the lookup runs on the calling thread
     * and the strike fields are kept.
     */
    public void addItem_old(String instrumentId) {

        DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);

        if (anag != null) {

            String type = (String) anag.getFieldValue(15);

            if (type != null && (type.equals("" + application.getStockAnagManager().MIBO_OPTION_TYPE) || type.equals("" + application.getStockAnagManager().STOCK_OPTION_TYPE))) {

                // options themselves are not searched as underlyings
            } else {

                String symbol = (String) anag.getFieldValue(1);
                symbolField.setText(symbol);

                Runnable runnable = new Runnable() {
                    public void run() {

                        refresh();

                    }
                };

                new Thread(runnable).start();
            }
        }
    }

    /**
     * Looks the instrument up on a background worker, then in doAfter clears the strike fields
     * and, unless the instrument is itself an option type, puts its symbol in the field and
     * searches on a new thread. A null id or unknown instrument changes nothing, and lookup
     * failures are only logged.
     */
    public void addItem(final String instrumentId) {

        InternalWindowSwingWorker<DataI, Object> worker = new InternalWindowSwingWorker<DataI, Object>() {
            protected DataI doInBackground() throws Exception {

                DataI data = null;

                if (instrumentId != null) {

                    data = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);

                }

                return data;
            }

            protected void doAfter() {

                try {

                    DataI data = get();

                    if (data != null) {

                        // The strikes are cleared even when the instrument turns out to be an
                        // option and no search follows.
                        fromStrikeField.setText("");
                        toStrikeField.setText("");

                        final String symbol = (String) data.getFieldValue(1);

                        String type = (String) data.getFieldValue(15);

                        if (type != null && (type.equals("" + application.getStockAnagManager().MIBO_OPTION_TYPE) || type.equals("" + application.getStockAnagManager().STOCK_OPTION_TYPE))) {

                            // options themselves are not searched as underlyings
                        } else {

                            symbolField.setText(symbol);

                            Runnable runnable = new Runnable() {
                                public void run() {

                                    refresh();

                                }
                            };

                            new Thread(runnable).start();

                        }
                    }

                } catch (InterruptedException e1) {
                    LoggingService.getDefaultLogger().logError(this, e1);
                } catch (ExecutionException e1) {
                    LoggingService.getDefaultLogger().logError(this, e1);
                }
            }
        };

        worker.executeEhanced();

    }

    /**
     * Updates the info table highlighter's switch, mode and the user's current colors; does
     * nothing while there is no highlighter.
     */
    public void setHighlighterEnabled(boolean flag, boolean mono)
    {
        if (dataChangeHighlighter != null) {
            dataChangeHighlighter.setEnabled(flag);
            dataChangeHighlighter.setMonocromatic(mono);
            dataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()), new Color(application.getUserSetup().getBiColor2()));
        }
    }

}
