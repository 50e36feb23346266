/*
 * Builds and drives an internal window that shows one watchlist as a sortable table fed by live
 * stock updates, with a tab strip of watchlists, a page selector, an optional frozen first column
 * and a large context menu. The constructor reads colours and the table format, then builds the
 * main panel (which creates the table and starts loading the first page), the tab strip and the
 * popup menus, in that order, because each step uses fields set by the one before. Loading a page
 * goes through refreshNew, or refreshCached for a cache instance, which skips subscription until
 * refreshMe runs. Either one splits the composition into pages no longer than the user's item
 * limit and fetches rows on a background worker. Old items are unsubscribed on separate threads,
 * and windows linked to this one receive the instrument of each single-clicked row.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.ConfigureWatchlistAction;
import it.milevo.app.redux.application.action.CopyLinkAction;
import it.milevo.app.redux.application.action.CopyTextAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.ITtradingInfo;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.application.bean.WatchlistsCompositions;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.config.ColumnsChooserWindow;
import it.milevo.app.redux.application.config.FontsColorsChooserWindow;
import it.milevo.app.redux.application.config.SortRowsWindow;
import it.milevo.app.redux.application.config.TabsConfiguration;
import it.milevo.app.redux.application.config.WatchlistConfigurationWindow;
import it.milevo.app.redux.application.config.WatchlistEditor;
import it.milevo.app.redux.application.dialog.WatchlistTemplatesDialog;
import it.milevo.app.redux.awt.GradientTabLabel;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RelativeBottomBorder;
import it.milevo.app.redux.awt.RelativeTopBorder;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ScrollListener;
import it.milevo.app.redux.awt.SpinButton;
import it.milevo.app.redux.awt.ToolbarSeparator;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataFormatI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.DragSourceTable;
import it.milevo.app.redux.table.FreezeTable;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableModelSorter;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.Refreshable;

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
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Acts both as a drop target and as the owner of links to other internal windows. getLinkedWindow
 * and addLinkedWindow are the overrides through which linked windows are reported and registered,
 * and the border colour from getLinkColor marks a window that has links.
 */
public class WatchlistWindow extends InternalWindowDropTarget implements Refreshable {

    /**
     * Display modes kept in status and written back by getParameters. The only branch on the value
     * is in createConfigurationPanel, which re-adds the search panel when the mode is
     * REDUX_STATUS.
     */
    static final int EXPAND_STATUS = 1;
    static final int REDUX_STATUS = 0;
    private int status = REDUX_STATUS;

    /**
     * Where the watchlist tab strip sits. TOOLBAR_NONE builds no strip, TOOLBAR_UP adds it north
     * of externalPanel and TOOLBAR_LOW adds it south; the value is the third field of
     * getParameters.
     */
    public static final int TOOLBAR_NONE = 0;
    public static final int TOOLBAR_UP = 1;
    public static final int TOOLBAR_LOW = 2;

    //Static variable
    public static final int OPEN_BOOK_ACTION = 0;
    public static final int OPEN_VERTICAL_BOOK_ACTION = 1;
    public static final int OPEN_TIME_SALES_ACTION = 2;
    public static final int OPEN_TBT_ACTION = 3;
    public static final int OPEN_VERTICAL_MATRIX_ACTION = 5;
    /**
     * Number of chart-tool link slots. It sizes linkedIWGT and linkExternaIWGT in initialization
     * and bounds every loop over them, so changing it changes the menu entries and the link slots
     * together.
     */
    public static final int LINKED_IWGT = 5;


    //Protected field
    protected DecimalFormat decimalFormat;
    /**
     * Main table. createTable replaces it on every reload, so listeners that point at the old
     * instance have to be detached there before the new one is built.
     */
    protected Table table;
    protected TableFormat tableFormat;
    protected DataFormat dataFormat;
    /**
     * Model behind the table. The background workers fill it with rows, live updates arrive in
     * WLDataSource.update, and it is the listener object passed to every subscribe and unsubscribe
     * call, so it has to be captured before createTable replaces it.
     */
    protected WLDataSource tableDataSource;
    protected JPanel configurationPanel;
    protected JPanel searchPanel2;
    protected JPanel externalPanel;
    /**
     * Page-number strip at the bottom of externalPanel, rebuilt by createWatchlistPages on every
     * page load. fitWindow reads its preferred height, so it has to exist before the first
     * fitWindow call; the constructor ensures this because createMainPanel builds it
     * synchronously.
     */
    protected JPanel indecesPanel;
    protected JLabel pagineLab;
    protected JPanel searchPanel;
    protected JPanel upToolbar;
    protected JPanel lowToolbar;
    protected String watchlistName;
    /**
     * Flashes changed cells in the monitored columns. It is stopped before every reload and
     * restarted only after new rows arrive; setHighlighterEnabled replaces the whole object.
     */
    protected TableDataChangeHighlighter dataChangeHighlighter;
    protected WatchlistsCompositions watchlistsCompositions;
    protected String templateName;
    protected JScrollPane freezeScrollPane;
    /**
     * Frozen-column table and its one-column model. createPaneFreeze is not involved until
     * freezeColumn is first true; createFreezePane builds them once and they are kept afterwards,
     * even while freezing is off.
     */
    protected FreezeTable freezeTable;
    protected FreezeDataSource freezeDataModel;
    /**
     * Clears the frozen table's selection when the main table's selection changes. It stays null
     * until createFreezePane runs, and createTable adds it to each new main table.
     */
    protected ListSelectionListener selectionLister;
    protected boolean freezeColumn = false;
    /**
     * Rows currently shown. The workers set it, and createTable(true) hands it to a new model so a
     * rebuild does not fetch the rows again.
     */
    protected TableDataI data = null;
    /**
     * Instrument ids of the selected page. Single-click linking and row removal index it with the
     * model row number, so its order has to match the model's rows.
     */
    protected String[] composition = null;
    /**
     * The whole watchlist split into pages. refreshNew and refreshCached rebuild it from the
     * stored composition each time they run.
     */
    protected String[][] compositions = null;


    /**
     * Holds the watchlist name that refreshNew loads. Tab clicks, the Open menu and
     * reloadAllComposition act by selecting an item here, and the selection fires
     * comboNamesListener, which calls changeWatchlist when the name differs.
     */
    protected RoundComboBox combo;
    protected RoundTextField addItemField;
    protected JLabel wlLabel;
    protected JButton searchButton;
    /**
     * Fonts and colours for this watchlist. When the compositions store has none for the name, a
     * clone of the application's watchlist graphic is created and stored under that name.
     */
    protected TableGraphics tableGraphics;
    /**
     * Copies of tableGraphics values. They are reloaded in initialization, changeWatchlist and
     * reloadGraphics and applied when a table is built, so a change to tableGraphics only shows
     * after one of those runs.
     */
    protected Color tableBGColor;
    protected Color tableODDBGColor;
    protected Color tableOddFgColor;
    protected Color tableFGColor;
    protected Color headerBGColor;
    protected Color headerMiddleBGColor;
    protected Color headerFGColor;
    protected Font contentFont;
    protected Font headerFont;

    //Coloiri
    protected Color deskColor;
    protected Color deselTabColor;
    protected Color bgColor;
    protected Color fgColor;
    protected Color menuBgColor;
    protected Color menuFgColor;
    protected Color compFgColor;

    protected Font df;
    /**
     * Content font size the window was last sized for. reloadGraphics scales the height by the
     * ratio of the new size to this one, then stores the new size.
     */
    protected int oldFontSize;

    protected JPanel mainPanel;
    protected JScrollPane tableScrollPane;
    /**
     * Holds the tab strip with both scroll bars off. It is scrolled only by scrolButton and by
     * drags on the strip, and createRelativeBorder replaces its border.
     */
    protected JScrollPane toolbarScollPane;
    /**
     * Vertical scroll bar shared by the main and frozen panes after a reload with freezing on, so
     * both scroll together. ResizingListener re-applies its UI.
     */
    protected JScrollBar lateralScrollBar;
    /**
     * Context menu whose show override retargets every action at the selected row before it
     * appears.
     */
    protected JPopupMenu popup;
    protected MouseListener popupListener;
    protected ActionListener comboNamesListener;
    protected DetachInternalWindowAction addItemsAction;
    protected ActionTemplate configureAction;
    protected ActionTemplate saveTemplateAction;
    protected ActionTemplate removeRow;
    protected ActionTemplate closeAction;
    protected DetachInternalWindowAction sortRow;
    protected ActionTemplate hideAction;
    protected ActionTemplate changeToolbar;
    protected ActionTemplate freezeAction;
    protected DetachInternalWindowAction findCwAction;
    protected DetachInternalWindowAction findOptAction;
    protected DetachInternalWindowAction timeSalesAction;
    /**
     * Window-opening actions capped at the user's book limit. popup.show resets their constructor
     * parameters from the selected row each time the menu opens.
     */
    protected CheckDetachInternalWindowAction detachOrderEntry;
    protected CheckDetachInternalWindowAction detachOrderEntry20L;
    protected CheckDetachInternalWindowAction iwChartAction;
    protected CheckDetachInternalWindowAction itChartAction;
    protected CheckDetachInternalWindowAction itTradingChartAction;
    protected CheckDetachInternalWindowAction tickByTickAction;
    protected CheckDetachInternalWindowAction openVerticalMatrix;
    protected DetachInternalWindowAction newsAction;
    /**
     * Opens the new-watchlist window with fixed parameters set once in createPopupMenus.
     */
    protected DetachSingleInternalWindowAction newWLAction;
    protected MouseAdapter tableMouseAdapter;
    protected MouseMotionAdapter tableMouseMotionAdapter;
    /**
     * Shared by every tab label; created in initialization before any tab exists.
     */
    protected MouseAdapter tabSelectionListener;

    protected JMenu settingsMenu;
    /**
     * True while configurationPanel (combo, symbol field and refresh button) is shown above the
     * table. It starts false, so the panel stays hidden until hideFilterPanel toggles it, and that
     * toggle is only in the menu when application.DEBUG is set.
     */
    protected boolean hideFilterON = false;
    /**
     * True while a reload is in progress. It is set before each refresh and cleared on the worker
     * thread once rows are loaded and subscribed; isValidWindow treats an initializing window as
     * valid, and checkInitialization exposes the flag.
     */
    protected boolean initialization = true;
    /**
     * Tab strip position, one of the TOOLBAR constants; changeTabStatus changes it and
     * getParameters saves it.
     */
    protected int toolbarStatus = TOOLBAR_UP;
    /**
     * The tab panel in use, upToolbar or lowToolbar. The scroll listeners scroll it, and a
     * non-null value tells reloadToolbar and changeTabStatus there is a toolbarPanel to remove.
     */
    protected JComponent toolbar;
    protected JPanel toolbarPanel;

    /**
     * The highlighted tab label. createRelativeBorder leaves a gap in the strip's border beneath
     * it.
     */
    protected JComponent selectedTab;

    /**
     * Tab labels by full watchlist name, filled by createToolbarButton. changeWatchlist and
     * reloadAllComposition look tabs up here to move the selection.
     */
    protected Hashtable<String, JLabel> tabs = new Hashtable<String, JLabel>();
    protected TabsConfiguration tabsConfiguration = null;
    /**
     * Zero-based index into compositions. It is reset to 0 when the watchlist changes and set by
     * changePage.
     */
    protected int selectedPage = 0;

    /**
     * Localized labels read in initialization; popup.show rebuilds menu item names from them.
     */
    protected String settingStr;
    protected String addToStr;
    protected String hideFilterStr;
    protected String showFilterStr;
    protected String freezeColStr;
    protected String undoFreezeStr;
    protected String linkStr;
    protected String undoLinkStr;
    protected String liveOrdersStr;
    protected String saveStr;

    //Action
    protected ActionLinkOrderEntry linkOrderEntry;
    protected ActionLink20levelsOrderEntry link20levelsOrderEntry;
    protected ActionLinkTickByTick linkTickByTick;
    protected ActionLinkLiveOrder linkExternalLiveOrder;
    protected ActionLinkIWGT[] linkExternaIWGT;

    //Windows
    protected InternalWindowDropTarget linkedOrderEntry;
    protected InternalWindowDropTarget linked20levelsOrderEntry;
    protected InternalWindowDropTarget linkedTBT;
    protected InternalWindowDropTarget linkedOrder;
    protected InternalWindowDropTarget[] linkedIWGT;

    //Color
    protected Color linkColor = Color.decode("0xFFFF00");
    /**
     * Arrow control beside the tab strip. It is created in the constructor and placed east of the
     * strip by both toolbar builders.
     */
    protected SpinButton scrolButton;
    protected ConfColorAction confColorAction;
    protected ConfColAction confColAction;
    /**
     * True while the title carries the delay warning. It lets WLDataSource.update add the warning
     * once, on the first zero in field 47, rather than on every update.
     */
    private boolean flagDelayTitle = false;

    //Finestra Massimo
    public static final Dimension maxDimension = new Dimension(800, 500);
    /**
     * Fixed size from saved window info or setFixedDimension. When it is non-null, fitWindow uses
     * it instead of measuring the table.
     */
    protected Dimension dimension;
    /**
     * When true, createTable loads rows through refreshCached, which does not subscribe for
     * updates. refreshMe later subscribes and clears the flag, so later rebuilds use refreshNew.
     */
    protected boolean isCacheInstance = false;

    /**
     * Builds a normal window; the protected constructor also takes the cache flag.
     */
    public WatchlistWindow(Application appl, String wlName, int st, int tabStatus, Dimension dimension) {
        this(appl, wlName, st, tabStatus, dimension, false);
    }

    protected WatchlistWindow(Application appl, String wlName, int st, int tabStatus, Dimension dimension, boolean cache) {
        // The key passed up is the name and status joined by "|", for example "Main|0".
        super(appl, "Watchlist", wlName + "|" + st, "Watchlist", true, true, true, true);

        deskColor = application.getDeskBackgroundColor();
        deselTabColor = application.getDeselTabColor();
        bgColor = application.getBackgroundColor();
        fgColor = application.getForegroundColor();
        menuBgColor = application.getConfBackgroundColor();
        menuFgColor = application.getConfForegroundColor();
        compFgColor = application.getComponentsForegroundColor();
        df = application.getDefaultFont();
        this.dimension = dimension;
        this.isCacheInstance = cache;

        watchlistsCompositions = application.getWatchlistsCompositions();
        // A null name, as getDefaultParameters supplies, falls back to the first visible
        // watchlist.
        if (wlName != null) {
            watchlistName = wlName;
        } else {
            watchlistName = watchlistsCompositions.getVisibleWatchlistName()[0];
        }
        status = st;
        toolbarStatus = tabStatus;
        // The table format, template name and freeze flag are loaded before initialization and
        // createPopupMenus, which read templateName and freezeColumn.
        tableFormat = application.getWatchListTableFormat(watchlistName);
        templateName = watchlistsCompositions.getWLTemplatesName(watchlistName);
        freezeColumn = tableFormat.getFreezeColumn();
        dataFormat = application.getDataFormat("Stock");
        decimalFormat = application.getDecimal4digitFormat();

        // initialization creates popup, popupListener and the table colours that createMainPanel
        // and createTable use, so it has to run before them.
        initialization();


        //Creo pannello esterno
        externalPanel = GraphicUtil.createPanelWithInsets(new Insets(2, 0, 0, 0));
        ((JPanel) externalPanel).setLayout(new BorderLayout(0, 0));
        externalPanel.setBackground(deskColor);

        //Creo pannello principale
        externalPanel.add("Center", createMainPanel());

        // Repeating scroll for the arrow control. Each tick asks the strip to show a rectangle 10
        // px to the right or left of the visible one, then redraws the border gap because the
        // selected tab has moved.
        ScrollListener sl = new ScrollListener() {
            public void actionPerformed(ActionEvent e) {
                Rectangle rect = toolbar.getVisibleRect();
                if (direction == RIGHT) {
                    toolbar.scrollRectToVisible(new Rectangle(rect.x + 10, rect.y, rect.width + 10, 1));
                } else {
                    toolbar.scrollRectToVisible(new Rectangle(rect.x - 10, rect.y, rect.width - 10, 1));
                }
                createRelativeBorder();
            }
        };

        // moveLeft and moveRight shift the strip by 30 px per call, against 10 px per tick of the
        // repeating listener.
        scrolButton = new SpinButton(SpinButton.HORIZONTAL, sl, Color.lightGray, 4, bgColor, bgColor) {

            public void moveLeft() {
                Rectangle rect = toolbar.getVisibleRect();
                toolbar.scrollRectToVisible(new Rectangle(rect.x - 30, rect.y, rect.width - 30, 1));
                createRelativeBorder();
            }

            public void moveRight() {
                Rectangle rect = toolbar.getVisibleRect();
                toolbar.scrollRectToVisible(new Rectangle(rect.x + 30, rect.y, rect.width + 30, 1));
                createRelativeBorder();
            }
        };

        // With TOOLBAR_NONE no strip is built and toolbar stays null, which fitWindow checks. The
        // white line on the arrow control is drawn on the side that faces the table.
        if (toolbarStatus == TOOLBAR_UP) {
            externalPanel.add("North", createUpToolbar());
            scrolButton.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.white));
        } else if (toolbarStatus == TOOLBAR_LOW) {
            externalPanel.add("South", createLowToolbar());
            scrolButton.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.white));
        }

        getContentPane().setLayout(new BorderLayout(0, 0));
        getContentPane().add("Center", externalPanel);

        // The menus need popup from initialization and have to exist before any popup shows, since
        // popup.show uses every action created there.
        createPopupMenus();

        // Un click fuori dalla tabella ne annulla la selezione
        addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                Point p = e.getPoint();
                if (!table.contains(p)) {
                    table.clearSelection();
                }
            }
        });
        // Registers the window itself as a drop area; createFreezePane and reloadTableFormat
        // register their new scroll panes the same way.
        initDropTarget(this);
        addMouseListener(popupListener);
        // Sized once the table exists. The rows may still be loading, so each worker's doAfter
        // calls fitWindow again.
        fitWindow(getLocation().x, getLocation().y);
        // The title starts without the delay warning; it is added when data shows a numeric zero
        // in field 47.
        changeTitle(false);
        // Keeps the frozen pane's horizontal bar in step with the main pane's on every resize.
        addComponentListener(new ResizingListener());
    }


    /**
     * Sizes the window to the table unless it is maximized. Height is (rows + 1) × row height plus
     * 31 px, the page strip and the tab strip, capped at maxDimension.height. Width is the table's
     * real preferred width plus 4 px and the frozen column, and it is clamped to the outer frame.
     * y trims the height so the window ends at the desktop's bottom edge.
     */
    public void fitWindow(int x, int y) {
        Dimension dim = null;

        //Solo se la finestra non è massimizzata
        if (!isMaximum()) {
            int rowCount = table.getRowCount();
            // At least three rows are allowed for, so an empty or short watchlist still opens with
            // room for rows.
            if (rowCount < 3)
                rowCount = 3;

            int rowHeight = (rowCount + 1) * table.getRowHeight();
            int height = 0;

            // Example: 10 rows of 13 px give 143, plus 31, a 20 px page strip and a 22 px tab
            // strip, for 216, which is under the 500 px cap. The extra row leaves space for the
            // header.
            if (dimension != null)
                height = dimension.height;
            else
                height = Math.min(rowHeight + (31) + indecesPanel.getPreferredSize().height +
                        ((toolbarStatus != TOOLBAR_NONE && toolbar != null) ? toolbar.getPreferredSize().height : 0)
                        , dimension == null ? maxDimension.height : dimension.height);

            int width = 0;

            if (dimension == null) {
                // The +14 and -10 add a net 4 px to the table's preferred width.
                width = table.getRealPreferredSize().width + 14 - 10;
                if (freezeColumn && freezeTable != null)
                    width += freezeTable.getSize().width;

                // The width is scaled by font size / 10 only when the table auto-resizes; a
                // 12-point font turns 400 px into 480. createTable sets AUTO_RESIZE_OFF, so this
                // step normally does not apply.
                if (table != null && table.getAutoResizeMode() != JTable.AUTO_RESIZE_OFF) {
                    double factor = ((double) contentFont.getSize() / 10);
                    Double scaledWidth = width * factor;
                    width = scaledWidth.intValue();
                }
            } else {
                width = dimension.width;
            }

            // At the height cap a vertical scroll bar will show, so 16 px are added for it.
            if (height >= maxDimension.height && dimension == null) {
                width += 16;
            }

            // When the window would be wider than the outer frame minus 12 px, the width is
            // clamped and 15 px are added to the height for the horizontal scroll bar that then
            // appears.
            if (application.getExternalFrame().getWidth() - 12 < width) {
                width = application.getExternalFrame().getWidth() - 12;
                height += 15;
            }

            dim = new Dimension(width, height + 1);
        }

        //Se sforo la grandezza del desktop...
        if (dim != null && application.getDesktopPane() != null && y + dim.height > application.getDesktopPane().getSize().height) {
            // Example: y = 400 on a 600 px desktop cuts a 300 px height to 200.
            dim.height = application.getDesktopPane().getSize().height - y;
        }

        // When the window is maximized dim stays null and the size is left unchanged.
        if (dim != null)
            setSize(dim);
    }

    /**
     * Loads labels, creates the link slot arrays, the tab click handler, the popup with its
     * positioning logic and the two fixed actions, then loads this watchlist's table colours. It
     * has to run before createPopupMenus and createTable, which use these fields.
     */
    protected void initialization() {
        settingStr = application.getResourceString("SETTINGS_LABEL");
        addToStr = application.getResourceString("ADD_TO_LABEL");
        hideFilterStr = application.getResourceString("HIDE_FILTER_LABEL");
        showFilterStr = application.getResourceString("SHOW_FILTER_LABEL");
        freezeColStr = application.getResourceString("FREEZE_COLUMN_LABEL");
        undoFreezeStr = application.getResourceString("UNFREEZE_COLUMN_LABEL");
        linkStr = application.getResourceString("LINK_LABEL");
        undoLinkStr = application.getResourceString("UNLINK_LABEL");
        liveOrdersStr = " " + application.getResourceString("LIVE_ORDERS_LABEL");
        saveStr = application.getResourceString("saveTooltip");
        // Both arrays have LINKED_IWGT slots; the action slots are filled in createPopupMenus and
        // the window slots by addLinkedWindow.
        linkedIWGT = new InternalWindowDropTarget[LINKED_IWGT];
        linkExternaIWGT = new ActionLinkIWGT[LINKED_IWGT];

        // A left click on a tab other than the selected one marks it selected, greys the previous
        // tab and selects the tab's full name in combo; the combo listener then switches
        // watchlists. Clicking the selected tab does nothing.
        tabSelectionListener = new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    JComponent tab = (JComponent) e.getSource();
                    if (tab != null && tab != selectedTab) {
                        ((GradientTabLabel) tab).setSelected(true);
                        tab.setForeground(fgColor);
                        if (selectedTab != null) {
                            ((GradientTabLabel) selectedTab).setSelected(false);
                            selectedTab.setForeground(deselTabColor);
                        }
                        selectedTab = tab;
                        combo.setSelectedItem(tab.getName());
                        createRelativeBorder();
                    }
                }
            }
        };

        // Its name is reset on every popup show, since the watchlist can change after this point.
        addItemsAction = new DetachInternalWindowAction(addToStr + " " + watchlistName, application, WatchlistEditor.class, new Class[]{Application.class, String.class});
        configureAction = new ConfigureWLAction(settingStr + " " + watchlistName, 0);
        // Without a template the item reads only the save label; popup.show also disables it then.
        String saveTemplStr = (templateName != null) ? (saveStr + " " + templateName) : saveStr;
        saveTemplateAction = new SaveTemplateAction(saveTemplStr);

        // Before showing, every action is retargeted at the current selection. The row comes from
        // the main table, or from the frozen table when the main one has none. Single-cell actions
        // follow enable, and book actions follow bookEnable, which is false for rows whose field
        // 17 equals "I". The menu is then moved to stay on the desktop.
        popup = new JPopupMenu() {
            public void show(Component invoker, int x, int y) {
                // Drops the link border first if every linked window has been closed.
                checkLinkedWindows();

                JTable activeTable = table;
                int selectedRow = activeTable.getSelectedRow();
                if (selectedRow < 0 && freezeColumn && freezeTable != null) {
                    activeTable = freezeTable;
                    selectedRow = activeTable.getSelectedRow();
                }

                // The frozen table lists the main table's view rows in the same order, so a row
                // from either table converts through table.
                int row = selectedRow >= 0 ? table.convertViewRowToModel(selectedRow) : -1;

                boolean enable = (row >= 0);
                boolean bookEnable = enable;

                // enable also needs loaded data; without it id stays null until the fallback
                // below.
                enable = enable && tableDataSource.getDataSource() != null;
                String id = null;
                String symbol = null;
                if (enable && (tableDataSource.getDataSource() != null)) {
                    id = (String) tableDataSource.getDataSource().getRowDataField(row, 0);
                    symbol = (String) tableDataSource.getDataSource().getRowDataField(row, 1);
                }
                // With no row id, the first instrument of the page is used so the link and window
                // actions still receive an id.
                if (id == null && composition != null && composition.length > 0) {
                    id = composition[0];
                }

                // service is read only when a row is selected and data is loaded. enable then
                // narrows to a single selected cell, so a two-row selection disables charts and
                // news but leaves the book actions on.
                if (enable) {
                    String service = (String) tableDataSource.getDataSource().getRowDataField(row, 17);
                    bookEnable = (enable && !service.equalsIgnoreCase("I"));
                    if (enable) {
                        int cols[] = activeTable.getSelectedColumns();
                        int rows[] = activeTable.getSelectedRows();

                        enable = (cols.length == 1) && (rows.length == 1);
                    }
                }

                detachOrderEntry.setEnabled(bookEnable);

                // Book windows take ten constructor arguments. The 20-row variant below is the one
                // addLinkedWindow recognises by getRowsNum() == 20.
                Object[] params = new Object[]{application, id, new Integer(5),
                        0, Boolean.valueOf(false), null, null, null, null, null};
                detachOrderEntry.setConstructorParameters(params);

                detachOrderEntry20L.setEnabled(bookEnable);

                Object[] params20L = new Object[]{application, id, new Integer(20),
                        0, Boolean.valueOf(false), null, null, null, null, null};
                detachOrderEntry20L.setConstructorParameters(params20L);

                params = new Object[]{application, id};
                iwChartAction.setConstructorParameters(params);
                iwChartAction.setEnabled(enable);

                itChartAction.setConstructorParameters(new Object[]{application, new String[]{id, null}});
                itChartAction.setEnabled(enable);

                //Estraggo informazioni per ITTrading window
                ITtradingInfo iTTInfo = new ITtradingInfo();
                iTTInfo.setInstrumentId(id);
                iTTInfo.setFrequency(3);
                iTTInfo.setForex(false);
                itTradingChartAction.setConstructorParameters(new Object[]{application, iTTInfo});
                itTradingChartAction.setEnabled(enable);


                // params still holds {application, id} from the chart action above.
                tickByTickAction.setConstructorParameters(params);
                tickByTickAction.setEnabled(enable);

                params = new Object[]{application, id, Boolean.valueOf(false), Boolean.valueOf(false)};
                openVerticalMatrix.setConstructorParameters(params);
                openVerticalMatrix.setEnabled(bookEnable);

                params = new Object[]{application, id, Boolean.TRUE};
                timeSalesAction.setConstructorParameters(params);
                timeSalesAction.setEnabled(enable);

                params = new Object[]{application, symbol, null, null, null, null};
                newsAction.setConstructorParameters(params);
                newsAction.setEnabled(enable);

                findCwAction.setConstructorParameters(new Object[]{application, 2, id});
                findCwAction.setEnabled(enable);

                findOptAction.setConstructorParameters(new Object[]{application, 4, id});
                findOptAction.setEnabled(enable);

                addItemsAction.setName(addToStr + " " + watchlistName);
                addItemsAction.setConstructorParameters(new Object[]{application, watchlistName});

                configureAction.setName(settingStr + " " + watchlistName);

                // Saving is only possible once a template is assigned to this watchlist.
                if (templateName != null) {
                    saveTemplateAction.setName(saveStr + " " + templateName);
                    saveTemplateAction.setEnabled(true);
                } else {
                    saveTemplateAction.setName(saveStr);
                    saveTemplateAction.setEnabled(false);
                }

                // hideAction exists only when application.DEBUG is set, as createPopupMenus
                // creates it under the same flag.
                if (application.DEBUG) {
                    if (hideFilterON)
                        hideAction.setName(hideFilterStr);
                    else
                        hideAction.setName(showFilterStr);
                }

                //Aggiorno il nome di collegamento di TBT, Orderentry e Liveordered
                if (!isLinkedwindowOn(linkedTBT)) {
                    // For each link target: if its window is closed, the slot is cleared and the
                    // item offers a link with the row id; if it is open, the item offers an unlink
                    // and the id is cleared, so choosing it only unlinks.
                    linkedTBT = null;
                    linkTickByTick.setName(linkStr + " TickByTick");
                    linkTickByTick.setId(id);
                } else {
                    linkTickByTick.setName(undoLinkStr + " TickByTick");
                    linkTickByTick.setId(null);
                }

                if (!isLinkedwindowOn(linkedOrderEntry)) {
                    linkedOrderEntry = null;
                    linkOrderEntry.setName(linkStr + " " + application.getResourceString("BOOK_LABEL"));
                    linkOrderEntry.setId(id);
                } else {
                    linkOrderEntry.setName(undoLinkStr + " " + application.getResourceString("BOOK_LABEL"));
                    linkOrderEntry.setId(null);
                }

                if (!isLinkedwindowOn(linked20levelsOrderEntry)) {
                    linked20levelsOrderEntry = null;
                    link20levelsOrderEntry.setName(linkStr + " " + application.getResourceString("book20Label"));
                    link20levelsOrderEntry.setId(id);
                } else {
                    link20levelsOrderEntry.setName(undoLinkStr + " " + application.getResourceString("book20Label"));
                    link20levelsOrderEntry.setId(null);
                }

                if (!isLinkedwindowOn(linkedOrder)) {
                    linkedOrder = null;
                    linkExternalLiveOrder.setName(linkStr + liveOrdersStr);
                    linkExternalLiveOrder.setId(id);
                } else {
                    linkExternalLiveOrder.setName(undoLinkStr + liveOrdersStr);
                    linkExternalLiveOrder.setId(null);
                }

                // Each chart slot is handled on its own; only the unlink label carries the slot
                // number.
                for (int i = 0; i < LINKED_IWGT; i++) {
                    if (!isLinkedwindowOn(linkedIWGT[i])) {
                        linkedIWGT[i] = null;
                        linkExternaIWGT[i].setName(linkStr + " " + application.getResourceString("GT_LABEL"));
                        linkExternaIWGT[i].setId(id);
                    } else {
                        linkExternaIWGT[i].setName(undoLinkStr + " " + application.getResourceString("GT_LABEL") + " (" + (i + 1) + ")");
                        linkExternaIWGT[i].setId(null);
                    }
                }

                if (freezeColumn) {
                    freezeAction.setName(undoFreezeStr);
                } else {
                    freezeAction.setName(freezeColStr);
                }

                // The sort window gets this window so it can act on it.
                sortRow.setConstructorParameters(new Object[]{application, watchlistName, WatchlistWindow.this});

                //Sposto il popup
                Dimension dim = popup.getPreferredSize();
                Point loc = WatchlistWindow.this.getLocation();
                int other = table.getTableHeader().getSize().height + (hideFilterON ? configurationPanel.getSize().height : 0);
                int scrollVert = tableScrollPane.getVerticalScrollBar().getValue();
                int scrollHor = tableScrollPane.getHorizontalScrollBar().getValue();

                // Predicts where the menu's far corner lands: the click point minus the table
                // scroll offsets, plus the window location, the header height and the filter panel
                // when shown. Example: y = 300, no scroll, a 200 px menu, the window at y 250 and
                // an 18 px header give cy = 768; on a 700 px desktop y is raised by 68.
                int cy = y - scrollVert + dim.height + loc.y + other;
                int cx = x - scrollHor + dim.width + loc.x;
                Dimension tot = application.getDesktopPaneDimension();
                boolean flagy = tot.height >= cy;
                boolean flagx = tot.width >= cx;

                if (!flagy) {
                    y -= cy - tot.height;
                }
                // When the menu would pass the right edge, it is shown to the left of the click
                // instead.
                if (!flagx) {
                    x -= dim.width;
                }

                super.show(invoker, x, y);
            }
        };
        // The same listener is added to the window, the main table and the frozen table.
        popupListener = new PopupListener(popup);

        // Same fallback as in changeWatchlist and reloadGraphics: a watchlist without stored
        // graphics gets a clone of the default one, stored under its name.
        tableGraphics = watchlistsCompositions.getWLTableGraphics(watchlistName);
        if (tableGraphics == null) {
            tableGraphics = (TableGraphics) application.getFontsColors().getTableGraphic("Watchlist").clone();
            watchlistsCompositions.setWLTableGraphics(watchlistName, tableGraphics);
        }

        tableBGColor = tableGraphics.getCBG();
        tableODDBGColor = tableGraphics.getOddBG();
        tableOddFgColor = tableGraphics.getOddFG();
        tableFGColor = tableGraphics.getCFG();
        headerBGColor = tableGraphics.getHBG();
        headerMiddleBGColor = tableGraphics.getMiddleHBG();
        headerFGColor = tableGraphics.getHFG();
        contentFont = tableGraphics.getCFont();
        headerFont = tableGraphics.getHFont();
        // Baseline for the font-size scaling in reloadGraphics.
        oldFontSize = contentFont.getSize();
    }

    /**
     * Builds the menu tree once: open watchlist, open window, link, find, templates, row actions,
     * settings, tab and freeze options, copy and close. Each retargetable action is kept in a
     * field so popup.show can reset it. It needs popup, the label strings and the link arrays from
     * initialization.
     */
    protected void createPopupMenus() {
        String openstr = application.getResourceString("OPEN_LABEL");
        JMenu open = new OpenMenu(openstr + " WL ...");
        open.setBackground(menuBgColor);
        open.setForeground(menuFgColor);
        open.setFont(df);
        popup.add(open);

        JMenuItem menuItem;
        JMenu openWindowMenu = new JMenu(openstr + "...");
        openWindowMenu.setBackground(menuBgColor);
        openWindowMenu.setForeground(menuFgColor);
        openWindowMenu.setFont(df);

        // The book limit also caps the chart and tick-by-tick windows below.
        int maxBooks = application.getUserManager().getMaxNumberOfBook();

        // The five- and twenty-level items share the window class and the cap; the row count is
        // chosen later by the constructor parameters set in popup.show.
        detachOrderEntry = new CheckDetachInternalWindowAction(application.getResourceString("BOOK_LABEL"), application,
                OrderEntryWindow.class, null, OrderEntry.class, maxBooks, application.getResourceStringParameter("BOOK_NUMBER_WARNING", Integer.valueOf(maxBooks)));
        detachOrderEntry20L = new CheckDetachInternalWindowAction(application.getResourceString("book20Label"), application,
                OrderEntryWindow.class, null, OrderEntry.class, maxBooks, application.getResourceStringParameter("BOOK_NUMBER_WARNING", Integer.valueOf(maxBooks)));
        openVerticalMatrix = new CheckDetachInternalWindowAction("VerticalMatrix", application,
                VerticalMatrixWindow.class, null, OrderEntry.class, maxBooks, application.getResourceStringParameter("BOOK_NUMBER_WARNING", Integer.valueOf(maxBooks)));
        openVerticalMatrix.setHideHeader(true);

        iwChartAction = new CheckDetachInternalWindowAction("Graphic Tool", application, IWChartWindow.class,
                new Class[]{Application.class, String.class}, IWChartWindow.class, maxBooks, application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[]{Integer.valueOf(maxBooks), "Graphic Tools"}));
        itChartAction = new CheckDetachInternalWindowAction("GT Pro", application, ITChartWindow.class,
                new Class[]{Application.class, String[].class}, ITChartWindow.class, maxBooks, application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[]{Integer.valueOf(maxBooks), "GT Pro"}));
        itTradingChartAction = new CheckDetachInternalWindowAction("GT Plus", application, ITtradingWindow.class,
                new Class[]{Application.class, ITtradingInfo.class}, ITtradingWindow.class, maxBooks, application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[]{Integer.valueOf(maxBooks), "GT Plus"}));
        tickByTickAction = new CheckDetachInternalWindowAction("TickByTick", application,
                TickByTickWindow.class, new Class[]{Application.class, String.class}, TickByTickWindow.class, maxBooks, application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[]{Integer.valueOf(maxBooks), "TickByTick"}));


        // Every item gets the menu colours and default font, since the look-and-feel defaults
        // would not match the window.
        menuItem = new JMenuItem(detachOrderEntry);
        menuItem.setBackground(menuBgColor);
        menuItem.setForeground(menuFgColor);
        menuItem.setFont(df);
        openWindowMenu.add(menuItem);

        menuItem = new JMenuItem(detachOrderEntry20L);
        menuItem.setBackground(menuBgColor);
        menuItem.setForeground(menuFgColor);
        menuItem.setFont(df);
        openWindowMenu.add(menuItem);

        menuItem = new JMenuItem(openVerticalMatrix);
        menuItem.setBackground(menuBgColor);
        menuItem.setForeground(menuFgColor);
        menuItem.setFont(df);
        openWindowMenu.add(menuItem);

        timeSalesAction = new DetachInternalWindowAction("Time and Sales", application, IWTimeAndSalesWindow.class, null);
        menuItem = new JMenuItem(timeSalesAction);
        menuItem.setBackground(menuBgColor);
        menuItem.setForeground(menuFgColor);
        menuItem.setFont(df);
        openWindowMenu.add(menuItem);

        menuItem = new JMenuItem(tickByTickAction);
        menuItem.setBackground(menuBgColor);
        menuItem.setForeground(menuFgColor);
        menuItem.setFont(df);
        openWindowMenu.add(menuItem);

        menuItem = new JMenuItem(iwChartAction);
        menuItem.setBackground(menuBgColor);
        menuItem.setForeground(menuFgColor);
        menuItem.setFont(df);
        openWindowMenu.add(menuItem);

        // The two extra chart entries are added only when the application enables them at startup.
        if (application.getStartITChart()) {
            menuItem = new JMenuItem(itChartAction);
            menuItem.setBackground(menuBgColor);
            menuItem.setForeground(menuFgColor);
            menuItem.setFont(df);
            openWindowMenu.add(menuItem);
        }

        if (application.getStartITTrading()) {
            menuItem = new JMenuItem(itTradingChartAction);
            menuItem.setBackground(menuBgColor);
            menuItem.setForeground(menuFgColor);
            menuItem.setFont(df);
            openWindowMenu.add(menuItem);
        }

        popup.add(openWindowMenu);

        JMenu linkMenu = new JMenu(linkStr + "...");
        linkMenu.setBackground(menuBgColor);
        linkMenu.setForeground(menuFgColor);
        linkMenu.setFont(df);


        linkOrderEntry = new ActionLinkOrderEntry(linkStr + " " + application.getResourceString("BOOK_LABEL"), application);
        menuItem = new JMenuItem(linkOrderEntry);
        menuItem.setBackground(menuBgColor);
        menuItem.setForeground(menuFgColor);
        menuItem.setFont(df);
        linkMenu.add(menuItem);

        link20levelsOrderEntry = new ActionLink20levelsOrderEntry(linkStr + " " + application.getResourceString("book20Label"), application);
        menuItem = new JMenuItem(link20levelsOrderEntry);
        menuItem.setBackground(menuBgColor);
        menuItem.setForeground(menuFgColor);
        menuItem.setFont(df);
        linkMenu.add(menuItem);

        linkExternalLiveOrder = new ActionLinkLiveOrder(linkStr + liveOrdersStr, application);
        menuItem = new JMenuItem(linkExternalLiveOrder);
        menuItem.setBackground(menuBgColor);
        menuItem.setForeground(menuFgColor);
        menuItem.setFont(df);
        linkMenu.add(menuItem);

        linkTickByTick = new ActionLinkTickByTick(linkStr + " TickByTick", application);
        menuItem = new JMenuItem(linkTickByTick);
        menuItem.setBackground(menuBgColor);
        menuItem.setForeground(menuFgColor);
        menuItem.setFont(df);
        linkMenu.add(menuItem);

        JMenu linkedIWGTsubmenu = new JMenu(linkStr + " " + application.getResourceString("GT_LABEL"));
        linkedIWGTsubmenu.setBackground(menuBgColor);
        linkedIWGTsubmenu.setForeground(menuFgColor);
        linkedIWGTsubmenu.setFont(df);
        linkMenu.add(linkedIWGTsubmenu);

        // Each action receives its slot index, so toggling it touches only linkedIWGT at that
        // index.
        for (int i = 0; i < LINKED_IWGT; i++) {
            linkExternaIWGT[i] = new ActionLinkIWGT(linkStr + " " + application.getResourceString("GT_LABEL") + " (" + (i + 1) + ")", application, i);
            menuItem = new JMenuItem(linkExternaIWGT[i]);
            menuItem.setBackground(menuBgColor);
            menuItem.setForeground(menuFgColor);
            menuItem.setFont(df);
            linkedIWGTsubmenu.add(menuItem);
        }

        popup.add(linkMenu);

        String findLabel = application.getResourceString("cercaLabel");
        JMenu findSubMenu = new JMenu(findLabel + "...");
        findSubMenu.setBackground(menuBgColor);
        findSubMenu.setForeground(menuFgColor);
        findSubMenu.setFont(df);

        newsAction = new DetachInternalWindowAction(findLabel + " News",
                application, NewsWindow.class, null);
        menuItem = new JMenuItem(newsAction);
        menuItem.setBackground(menuBgColor);
        menuItem.setForeground(menuFgColor);
        menuItem.setFont(df);
        findSubMenu.add(menuItem);

        findCwAction = new DetachInternalWindowAction(findLabel + " Covered Warrants",
                application, SearchTabsWindow.class, new Class[]{Application.class, int.class, String.class});
        menuItem = new JMenuItem(findCwAction);
        menuItem.setBackground(menuBgColor);
        menuItem.setForeground(menuFgColor);
        menuItem.setFont(df);
        findSubMenu.add(menuItem);

        findOptAction = new DetachInternalWindowAction(findLabel + " Options",
                application, SearchTabsWindow.class, new Class[]{Application.class, int.class, String.class});
        menuItem = new JMenuItem(findOptAction);
        menuItem.setBackground(menuBgColor);
        menuItem.setForeground(menuFgColor);
        menuItem.setFont(df);
        findSubMenu.add(menuItem);

        popup.add(findSubMenu);
        popup.add(new MySeparator(menuBgColor));

        // Its items are built each time it opens, from the current template names.
        menuItem = new TemplatesMenu(application.getResourceString("FAVORITES_TEMP_LABEL"));
        menuItem.setBackground(menuBgColor);
        menuItem.setForeground(menuFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        ActionTemplate addTemplate = new AddToTemplatesAction(application.getResourceString("ADD_REMOVE_TEMP_LABEL"));
        menuItem = new JMenuItem(addTemplate);
        menuItem.setBackground(menuBgColor);
        menuItem.setForeground(menuFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        menuItem = new JMenuItem(saveTemplateAction);
        menuItem.setBackground(menuBgColor);
        menuItem.setForeground(menuFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        popup.add(new MySeparator(menuBgColor));

        removeRow = new ActionRemoveRow(application.getResourceString("REMOVE_ROW_LABEL"));
        menuItem = new JMenuItem(removeRow);
        menuItem.setBackground(menuBgColor);
        menuItem.setForeground(menuFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        sortRow = new DetachInternalWindowAction(application.getResourceString("SORT_ROWS_LABEL"), application,
                SortRowsWindow.class, null);
        menuItem = new JMenuItem(sortRow);
        menuItem.setBackground(menuBgColor);
        menuItem.setForeground(menuFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        menuItem = new JMenuItem(addItemsAction);
        menuItem.setBackground(menuBgColor);
        menuItem.setForeground(menuFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        popup.add(new MySeparator(menuBgColor));

        settingsMenu = new JMenu(settingStr + " " + watchlistName);
        settingsMenu.setBackground(menuBgColor);
        settingsMenu.setForeground(menuFgColor);
        settingsMenu.setFont(df);

        confColorAction = new ConfColorAction(application.getResourceString("FONT_AND_COLOR_LABEL"), watchlistName, application);
        JMenuItem configuraItem = new JMenuItem(confColorAction);
        configuraItem.setBackground(menuBgColor);
        configuraItem.setForeground(menuFgColor);
        configuraItem.setFont(df);
        settingsMenu.add(configuraItem);

        confColAction = new ConfColAction(application.getResourceString("COLUMNS_LABEL"), watchlistName, application);
        JMenuItem columnChooserItem = new JMenuItem(confColAction);
        columnChooserItem.setBackground(menuBgColor);
        columnChooserItem.setForeground(menuFgColor);
        columnChooserItem.setFont(df);
        settingsMenu.add(columnChooserItem);

        popup.add(settingsMenu);

        newWLAction = new DetachSingleInternalWindowAction(application.getResourceString("newWLLabel"), application,
                WatchlistConfigurationWindow.class, null);
        newWLAction.setConstructorParameters(new Object[]{application});
        menuItem = new JMenuItem(newWLAction);
        menuItem.setBackground(menuBgColor);
        menuItem.setForeground(menuFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        changeToolbar = new ChangeToolbar(application.getResourceString("TAB_SETUP_LABEL"));
        menuItem = new JMenuItem(changeToolbar);
        menuItem.setBackground(menuBgColor);
        menuItem.setForeground(menuFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        // The filter toggle is offered only in debug mode; its accelerator is shown when the
        // action defines one.
        if (application.DEBUG) {
            if (hideFilterON)
                hideAction = new HideFilterAction(hideFilterStr);
            else
                hideAction = new HideFilterAction(showFilterStr);


            menuItem = new JMenuItem(hideAction);
            KeyStroke keyStroke = hideAction.getKeyStroke();
            if (keyStroke != null)
                menuItem.setAccelerator(keyStroke);
            menuItem.setBackground(menuBgColor);
            menuItem.setForeground(menuFgColor);
            menuItem.setFont(df);
            popup.add(menuItem);
        }


        // The label reflects the current state and popup.show updates it on every opening.
        if (freezeColumn) {
            freezeAction = new FreezeAction(undoFreezeStr);
        } else {
            freezeAction = new FreezeAction(freezeColStr);
        }

        menuItem = new JMenuItem(freezeAction);
        menuItem.setBackground(menuBgColor);
        menuItem.setForeground(menuFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        popup.add(new MySeparator(menuBgColor));

        // Copy actions receive the popup; their key bindings are shown as accelerators when
        // defined.
        ActionTemplate copyAction = new CopyLinkAction(popup);
        menuItem = new JMenuItem(copyAction);
        KeyStroke keyStroke = copyAction.getKeyStroke();
        if (keyStroke != null)
            menuItem.setAccelerator(keyStroke);
        menuItem.setBackground(menuBgColor);
        menuItem.setForeground(menuFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);


        copyAction = new CopyTextAction(popup, application);
        menuItem = new JMenuItem(copyAction);
        keyStroke = copyAction.getKeyStroke();
        if (keyStroke != null)
            menuItem.setAccelerator(keyStroke);
        menuItem.setBackground(menuBgColor);
        menuItem.setForeground(menuFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        popup.add(new MySeparator(menuBgColor));

        // Close acts on this window and shows its key binding when defined.
        closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
        menuItem = new JMenuItem(closeAction);
        keyStroke = closeAction.getKeyStroke();
        if (keyStroke != null)
            menuItem.setAccelerator(keyStroke);
        menuItem.setBackground(menuBgColor);
        menuItem.setForeground(menuFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);
    }

    /**
     * Lays out the filter bar (only when hideFilterON is set), the table in the centre and, with
     * freezing on, the frozen pane on the west. That pane shares its vertical scroll bar with the
     * table so both scroll together; without freezing the table gets its own styled bar.
     */
    public JPanel createMainPanel() {
        mainPanel = GraphicUtil.createPanelWithInsets();
        mainPanel.setLayout(new BorderLayout(0, 0));

        createConfigurationPanel();

        // Starts hidden because hideFilterON is false; hideFilterPanel adds or removes it later.
        if (hideFilterON)
            mainPanel.add("North", configurationPanel);

        //Tabella principale
        mainPanel.add("Center", createTable(false));

        //Freeze column
        if (freezeColumn) {
            // The frozen pane is built lazily and kept once built; otherwise only its colours are
            // refreshed.
            if (freezeScrollPane == null) {
                createFreezePane();
            }
            setFreezePaneFontColor();
            mainPanel.add("West", freezeScrollPane);
            tableScrollPane.setVerticalScrollBar(freezeScrollPane.getVerticalScrollBar());
        }

        if (freezeColumn) {
            tableScrollPane.setVerticalScrollBar(freezeScrollPane.getVerticalScrollBar());
            // The frozen pane keeps a disabled horizontal bar so its viewport height matches the
            // main pane's when that pane shows one; ResizingListener later switches the policy to
            // follow the main pane.
            JScrollBar scrollBar = freezeScrollPane.createHorizontalScrollBar();
            scrollBar.setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollBar, menuBgColor));
            freezeScrollPane.setHorizontalScrollBar(scrollBar);
            freezeScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            freezeScrollPane.getHorizontalScrollBar().setEnabled(false);
        } else {
            // Without freezing, the main pane's vertical bar is replaced by a styled one.
            JScrollBar scrollBar = tableScrollPane.createVerticalScrollBar();
            scrollBar.setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollBar, menuBgColor));
            tableScrollPane.setVerticalScrollBar(scrollBar);

        }


        mainPanel.setBackground(bgColor);
        return mainPanel;
    }

    /**
     * Builds the frozen one-column table on FreezeDataSource, styles it like the main table, gives
     * it the same double-click and linking logic and makes selecting in one table clear the other.
     * Its pane is registered as a drop area.
     */
    protected void createFreezePane() {
        table.getRowCount();

        freezeDataModel = new FreezeDataSource();
        freezeTable = new FreezeTable(freezeDataModel, table, 5, 0);
        //aggiungo la listner per la freeze columns
        tableDataSource.addMouseListenerToOtherHeaderInTable(freezeTable);

        tableDataSource.getDataSource();

        freezeTable.getColumnModel().getColumn(0).setPreferredWidth(120);
        freezeTable.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, Color.WHITE));
        freezeTable.setBackground(tableBGColor);
        freezeTable.setOddBgRowColor(tableODDBGColor);
        freezeTable.setOddFgRowColor(tableOddFgColor);
        freezeTable.setForeground(tableFGColor);
        freezeTable.setFont(contentFont);
        // Row height is font size plus 3, as in the main table, so the rows of both tables line
        // up.
        freezeTable.setRowHeight(contentFont.getSize() + 3);

        freezeTable.getTableHeader().setDefaultRenderer
                (new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
        freezeTable.getTableHeader().setBackground(headerBGColor);
        freezeTable.getTableHeader().setForeground(headerFGColor);
        freezeTable.getTableHeader().setFont(headerFont);
        freezeTable.setGridColor(headerBGColor);
        freezeTable.getTableHeader().setResizingAllowed(true);
        // Column resizing stays on; reordering is off.
        freezeTable.getTableHeader().setReorderingAllowed(false);

        freezeTable.addMouseListener(popupListener);

        // A left double click opens a five-level book for the row. A single click sends the row's
        // instrument to each open linked window and brings it to front, and clears slots whose
        // windows are no longer visible or iconified.
        freezeTable.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    Point p = e.getPoint();
                    freezeTable.columnAtPoint(p);
                    int row = freezeTable.rowAtPoint(p);
                    TableDataI dataSource = tableDataSource.getDataSource();
                    if (row >= 0 && dataSource != null) {
                        // row is a view row of the frozen table, which matches the main table's
                        // view row, so the main table converts it to the model row that indexes
                        // composition.
                        int modelRow = table.convertViewRowToModel(row);

                        if (e.getClickCount() == 2) {
                            String instrumentId = (String) dataSource.getRowData(modelRow).getFieldValue(0);
                            if (instrumentId != null) {
                                Object[] params = new Object[]{application, instrumentId, new Integer(5),
                                        0, false, null, null, null, null, null};
                                detachOrderEntry.setConstructorParameters(params);
                                detachOrderEntry.perform();
                            }
                        }

                        if (modelRow >= 0 && e.getClickCount() == 1) {

                            if (isLinkedwindowOn(linkedTBT)) {
                                linkedTBT.addItem(composition[modelRow]);
                                linkedTBT.moveToFront();
                            } else {
                                linkedTBT = null;
                            }

                            if (isLinkedwindowOn(linkedOrderEntry)) {
                                linkedOrderEntry.addItem(composition[modelRow]);
                                linkedOrderEntry.moveToFront();
                            } else {
                                linkedOrderEntry = null;
                            }

                            if (isLinkedwindowOn(linked20levelsOrderEntry)) {
                                linked20levelsOrderEntry.addItem(composition[modelRow]);
                                linked20levelsOrderEntry.moveToFront();
                            } else {
                                linked20levelsOrderEntry = null;
                            }

                            if (isLinkedwindowOn(linkedOrder)) {
                                linkedOrder.addItem(composition[modelRow]);
                                linkedOrder.moveToFront();
                            } else {
                                linkedOrder = null;
                            }

                            for (int i = 0; i < LINKED_IWGT; i++) {
                                if (isLinkedwindowOn(linkedIWGT[i])) {
                                    linkedIWGT[i].addItem(composition[modelRow]);
                                    linkedIWGT[i].moveToFront();
                                } else {
                                    linkedIWGT[i] = null;
                                }
                            }
                        }
                    }
                }
            }
        });

        // Selecting in the frozen table clears the main table's selection, and selectionLister
        // below does the reverse.
        freezeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                table.clearSelection();
            }
        });

        selectionLister = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                freezeTable.clearSelection();
            }
        };
        table.getSelectionModel().addListSelectionListener(selectionLister);

        freezeScrollPane = new JScrollPane(freezeTable);
        freezeScrollPane.setBorder(new LineBorder(bgColor, 0));
        freezeScrollPane.getViewport().setBackground(bgColor);
        freezeScrollPane.setBackground(bgColor);
        freezeScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(freezeScrollPane.getVerticalScrollBar(), menuBgColor));

        // 150 px is only the initial viewport height; the window size decides the real height.
        freezeTable.setPreferredScrollableViewportSize(new Dimension(freezeTable.getPreferredSize().width, 150));
        // Lets items be dropped on the frozen pane as well as on the window.
        initDropTarget(freezeScrollPane);
    }

    /**
     * Builds the filter bar once: label and combo on the left, and the symbol field with the
     * search and refresh buttons pushed to the right. Later calls only re-add searchPanel2 with
     * the same right-anchored constraints, and only when status is REDUX_STATUS.
     */
    protected JPanel createConfigurationPanel() {
        if (configurationPanel == null) {
            configurationPanel = GraphicUtil.createPanelWithInsets(new Insets(3, 0, 3, 0));
            configurationPanel.setBackground(bgColor);
            combo = new RoundComboBox(watchlistsCompositions.getVisibleWatchlistName(), bgColor);
            if (watchlistName != null)
                combo.setSelectedItem(watchlistName);
            combo.setFont(df);
            combo.setForeground(compFgColor);
            combo.setPreferredSize(new Dimension(combo.getPreferredSize().width + 3, 17));
            // Fires on every selection, including ones set by code. The name check skips a reload
            // when the current name is set again, and reloadAllComposition detaches this listener
            // while it refills the items.
            comboNamesListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (!combo.getSelectedItem().equals(watchlistName))
                        changeWatchlist();
                }
            };
            combo.addActionListener(comboNamesListener);

            wlLabel = new JLabel("Watchlist:");
            wlLabel.setFont(df);
            wlLabel.setBackground(bgColor);
            wlLabel.setForeground(fgColor);

            searchPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 3, 0, 3));
            searchPanel.setBackground(bgColor);
            searchPanel.setLayout(new BorderLayout(5, 5));

            addItemField = new RoundTextField("", 7, bgColor);
            addItemField.setFont(df);
            addItemField.setForeground(compFgColor);
            addItemField.setPreferredSize(new Dimension(addItemField.getPreferredSize().width, 17));
            // Pressing Enter resolves the typed symbol to an instrument id. Unknown symbols get a
            // warning; known ones are added under a wait cursor.
            addItemField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String instId = application.getStockAnagManager().getInstrumentIdFromSymbol(e.getActionCommand());
                    if (instId != null) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        addItem(instId);
                        setCursor(Cursor.getDefaultCursor());
                    } else
                        application.showMessageDialog(application.getResourceStringParameter("CODE1_WARNING", e.getActionCommand()),
                                application.getResourceString("WARNING_LABEL"));
                }
            });


            JButton button = new JButton(application.getImage("lenteSmall"));
            button.setMargin(new Insets(0, 0, 0, 0));
            button.setBorder(BorderFactory.createEmptyBorder());

            DetachInternalWindowAction searchAction = new DetachInternalWindowAction("cerca", application, SearchTabsWindow.class, new Class[]{Application.class});
            searchAction.setConstructorParameters(new Object[]{application});
            button.addActionListener(searchAction);
            button.setBackground(bgColor);

            searchButton = GraphicUtil.createGradientTextButton(df, application.getResourceString("REFRESH_LABEL"), bgColor);

            searchButton.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
            // Reloads the current page: marks the window as initializing, detaches the model from
            // this page's update listeners and reruns refreshNew, which subscribes again.
            searchButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    initialization = true;
                    if (tableDataSource != null)
                        removeTableDataListner(tableDataSource);
                    refreshNew();
                    validate();
                }
            });


            searchPanel.add("Center", addItemField);
            searchPanel.add("East", button);

            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            configurationPanel.setLayout(gbl);

            gbc.insets = new Insets(0, 3, 0, 3);
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0.0;
            gbc.anchor = GridBagConstraints.WEST;
            GraphicUtil.gblAdd(configurationPanel, wlLabel, gbc, 0, 0, 1, 1);
            GraphicUtil.gblAdd(configurationPanel, combo, gbc, 1, 0, 1, 1);

            searchPanel2 = GraphicUtil.createPanelWithInsets(new Insets(0, 3, 0, 3));
            searchPanel2.setBackground(bgColor);
            searchPanel2.setLayout(new BorderLayout(5, 0));
            searchPanel2.add("Center", searchPanel);
            searchPanel2.add("East", searchButton);


            gbc.insets = new Insets(0, 3, 0, 15);
            gbc.weightx = 1.0;
            gbc.anchor = GridBagConstraints.EAST;
            GraphicUtil.gblAdd(configurationPanel, searchPanel2, gbc, 2, 0, 1, 1);
        } else {
            if (status == REDUX_STATUS) {
                // searchPanel2 is re-added in its grid cell with its constraints read back from
                // the layout.
                GridBagConstraints gbc = ((GridBagLayout) configurationPanel.getLayout()).getConstraints(searchPanel2);
                configurationPanel.remove(searchPanel2);
                gbc.insets = new Insets(0, 3, 0, 15);
                gbc.weightx = 1.0;
                gbc.anchor = GridBagConstraints.EAST;
                GraphicUtil.gblAdd(configurationPanel, searchPanel2, gbc, 2, 0, 1, 1);
            }
        }

        return configurationPanel;
    }

    /**
     * Replaces the table and its model. With an existing model it first stops the highlighter and
     * detaches every listener tied to the old table, frozen model and stock updates. With reloadTF
     * true the rows already loaded move to the new model and are re-registered without a fetch;
     * otherwise refreshCached or refreshNew loads them.
     */
    protected JScrollPane createTable(boolean reloadTF) {
        if (tableFormat == null)
            tableFormat = application.getWatchListTableFormat(watchlistName);
        if (tableDataSource != null) {
            dataChangeHighlighter.stop();
            tableDataSource.removeTableModelListener(table);
            tableDataSource.removeTableModelListener(dataChangeHighlighter);
            tableDataSource.removeMouseListenerToHeaderInTable(table);
            ((DragSourceTable) table).onClose();
            if (freezeDataModel != null) {
                tableDataSource.removeTableModelListener(freezeDataModel);
                tableDataSource.removeMouseListenerToOtherHeaderInTable(freezeTable);
                freezeDataModel.removeTableModelListener(freezeTable);
                table.getSelectionModel().removeListSelectionListener(selectionLister);
            }
            removeTableDataListner(tableDataSource);
            table.removeMouseListener(popupListener);
        }

        // data has to be read from the old model before tableDataSource is replaced below.
        if (reloadTF)
            data = tableDataSource.getDataSource();

        tableDataSource = new WLDataSource(tableFormat, application.getDataFormat("Stock"), application, 6);
        table = new DragSourceTable(tableDataSource, tableFormat, true, CustomTableCellRenderer.ALLOW_SELECTION, true);
        // Columns keep their own widths; this is also why fitWindow normally skips its font
        // scaling.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setSize(table.getRealPreferredSize());
        // The frozen table is pointed at the new main table, since FreezeDataSource and the click
        // handlers convert rows through it.
        if (freezeTable != null) {
            freezeTable.setReferenceTable(table);
        }

        ((DragSourceTable) table).setDragParameters(5, 0);
        tableDataSource.addMouseListenerToHeaderInTable(table);

        // A new highlighter is built for each table and started only after rows are loaded.
        dataChangeHighlighter = new TableDataChangeHighlighter(this, table, tableFormat.getMonitoredColums());
        dataChangeHighlighter.setEnabled(application.getHighlighterStatus());
        dataChangeHighlighter.setMonocromatic(application.getHighlighterMonocromatic());
        UserSetup userSetup = application.getUserSetup();
        dataChangeHighlighter.setColors(new Color(userSetup.getMonoColor()), new Color(userSetup.getBiColor1()), new Color(userSetup.getBiColor2()));

        (table).setBackground(tableBGColor);
        (table).setOddBgRowColor(tableODDBGColor);
        (table).setOddFgRowColor(tableOddFgColor);
        table.setForeground(tableFGColor);
        table.setFont(contentFont);
        (table).setRowHeight(contentFont.getSize() + 3);
        table.getTableHeader().setDefaultRenderer
                (new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
        // The header gets a 2 px desk-coloured band on top that separates it from the tab strip or
        // filter bar.
        table.getTableHeader().setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 0, 0, Color.white),
                BorderFactory.createMatteBorder(2, 0, 0, 0, deskColor)
        ));
        table.setGridColor(headerBGColor);
        table.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.white));
        table.getTableHeader().setBackground(headerBGColor);
        table.getTableHeader().setForeground(headerFGColor);
        table.getTableHeader().setFont(headerFont);

        // The mouse handlers are created once and reused on every new table; they always read the
        // current table field.
        if (tableMouseAdapter == null)
            createMouseListeners();
        table.addMouseMotionListener(tableMouseMotionAdapter);
        table.addMouseListener(popupListener);
        table.addMouseListener(tableMouseAdapter);

        table.getSelectionModel().addListSelectionListener(selectionLister);

        tableDataSource.setTable(table);
        // The frozen model is wired to the new model only while freezing is on.
        if (freezeDataModel != null && freezeColumn) {
            tableDataSource.addTableModelListener(freezeDataModel);
            tableDataSource.addMouseListenerToOtherHeaderInTable(freezeTable);
            freezeDataModel.addTableModelListener(freezeTable);
        }

        tableScrollPane = new JScrollPane(table);
        tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
        tableScrollPane.setBackground(menuBgColor);
        tableScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(), menuBgColor));
        tableScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), menuBgColor));
        tableScrollPane.getViewport().setBackground(bgColor);

        // Three load paths: reuse the rows already held, load without subscribing for a cache
        // instance, or run a full load and subscribe.
        if (reloadTF) {
            tableDataSource.setData(data);
            addTableDataListner(tableDataSource);
            dataChangeHighlighter.start();
        } else if (isCacheInstance) {
            refreshCached();
        } else {
            refreshNew();
        }

        // The initial viewport is 30 px narrower than the table's real width and 150 px high;
        // fitWindow sets the actual size.
        table.setPreferredScrollableViewportSize(new Dimension(table.getRealPreferredSize().width - 30, 150));
        return tableScrollPane;
    }

    /**
     * Builds the main table's mouse handlers, reused across every table rebuild.
     */
    protected void createMouseListeners() {

        // A left press acts on the column name. On symbol or name a double click opens a
        // five-level book, or a warning for index rows; deleteRow removes the row, deleteOrder
        // cancels orders, and grafico, news, cw and op open chart, news and search windows. A
        // single click then sends the row's instrument to each linked window.
        tableMouseAdapter = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    Point p = e.getPoint();
                    int col = table.columnAtPoint(p);
                    int row = table.rowAtPoint(p);
                    TableDataI dataSource = tableDataSource.getDataSource();
                    if (dataSource != null && row >= 0) {
                        int modelColumn = table.convertColumnIndexToModel(col);
                        int modelRow = table.convertViewRowToModel(row);

                        String columnName = "";
                        // Field 17 is read on every click; rows whose value equals "I", ignoring
                        // case, are treated as index rows.
                        String service = (String) dataSource.getRowData(modelRow).getFieldValue(17);
                        boolean isIndex = false;
                        if (service != null)
                            isIndex = service.equalsIgnoreCase("I");
                        boolean showMessage = false;
                        // A point outside every column gives -1, so the name stays empty and no
                        // column action runs.
                        if (modelColumn > -1)
                            columnName = tableFormat.getColumn(modelColumn).getColumnName();
                        if (columnName.equals("symbol") || columnName.equals("name")) {
                            if (!isIndex && e.getClickCount() == 2) {
                                String instrumentId = (String) dataSource.getRowData(modelRow).getFieldValue(0);
                                if (instrumentId != null) {
                                    Object[] params = new Object[]{application, instrumentId, new Integer(5),
                                            0, false, null, null, null, null, null};
                                    detachOrderEntry.setConstructorParameters(params);
                                    detachOrderEntry.perform();
                                }
                            } else if (e.getClickCount() == 2 && isIndex) {
                                showMessage = true;
                            }
                        } else if (columnName.equals("deleteRow")) {
                            // Removing a row unsubscribes its id first. When the row carries no
                            // id, composition[modelRow] is used.
                            DataI rowData = dataSource.getRowData(modelRow);
                            String instrumentId = null;
                            if (rowData != null) {
                                instrumentId = (String) rowData.getFieldValue(0);
                                if (instrumentId != null) {
                                    application.getStockInfoManager().unsubscribe(instrumentId, tableDataSource);
                                } else {
                                    instrumentId = composition[modelRow];
                                }
                            } else {
                                instrumentId = composition[modelRow];
                            }
                            // The stored watchlist is changed first; reloadComposition then
                            // reloads the page, and the title is re-checked for field 47 zeros.
                            application.removeWatchlistItem(watchlistName, instrumentId);
                            reloadComposition(watchlistName, application.getWatchlistsCompositions());
                            changeTitle(checkDelay());
                        } else if (columnName.equals("deleteOrder")) {
                            if (!isIndex) {
                                // deleteOrder needs field 0 to be set, as toString is called on it
                                // directly.
                                String instrumentId = dataSource.getRowData(modelRow).getFieldValue(0).toString();
                                String symbol = (String) dataSource.getRowData(modelRow).getFieldValue(1);
                                deleteOrders(instrumentId, symbol);
                            } else {
                                showMessage = true;
                            }
                        } else if (columnName.equals("grafico")) {
                            String id = (String) dataSource.getRowData(modelRow).getFieldValue(0);
                            if (id != null) {
                                Object[] params = new Object[]{application, id};
                                iwChartAction.setConstructorParameters(params);
                                iwChartAction.perform();
                            }
                        } else if (columnName.equals("news")) {
                            String symbol = (String) dataSource.getRowData(modelRow).getFieldValue(1);
                            newsAction.setConstructorParameters(new Object[]{application, symbol, null, null, null, null});
                            newsAction.perform();
                        } else if (columnName.equals("cw")) {
                            String instrumentId = (String) dataSource.getRowData(modelRow).getFieldValue(0);
                            findCwAction.setConstructorParameters(new Object[]{application, 2, instrumentId});
                            findCwAction.perform();
                        } else if (columnName.equals("op")) {
                            String instrumentId = (String) dataSource.getRowData(modelRow).getFieldValue(0);
                            findOptAction.setConstructorParameters(new Object[]{application, 4, instrumentId});
                            findOptAction.perform();

                        }

                        // This handler checks only that a slot is non-null, whereas the frozen
                        // table's handler also requires the window to be visible or iconified.
                        if (modelRow >= 0 && e.getClickCount() == 1) {
                            if (linkedTBT != null && e.getClickCount() == 1) {
                                linkedTBT.addItem(composition[modelRow]);
                                linkedTBT.moveToFront();
                            } else {
                                linkedTBT = null;
                            }

                            if (linkedOrderEntry != null && e.getClickCount() == 1) {
                                linkedOrderEntry.addItem(composition[modelRow]);
                                linkedOrderEntry.moveToFront();
                            } else {
                                linkedOrderEntry = null;
                            }

                            if (linkedOrder != null && e.getClickCount() == 1) {
                                linkedOrder.addItem(composition[modelRow]);
                                linkedOrder.moveToFront();
                            } else
                                linkedOrder = null;


                            if (linked20levelsOrderEntry != null && e.getClickCount() == 1) {
                                linked20levelsOrderEntry.addItem(composition[modelRow]);
                                linked20levelsOrderEntry.moveToFront();
                            } else {
                                linked20levelsOrderEntry = null;
                            }

                            for (int i = 0; i < LINKED_IWGT; i++) {
                                if (linkedIWGT[i] != null && e.getClickCount() == 1) {
                                    linkedIWGT[i].addItem(composition[modelRow]);
                                    linkedIWGT[i].moveToFront();
                                } else
                                    linkedIWGT[i] = null;
                            }
                        }

                        // Index rows clicked where a book or order action is expected get the code
                        // warning with the row's symbol.
                        if (showMessage) {
                            String symbol = (String) dataSource.getRowData(modelRow).getFieldValue(1);
                            application.showMessageDialog(application.getResourceStringParameter("CODE1_WARNING", symbol),
                                    application.getResourceString("WARNING_LABEL"));
                        }
                    }
                }
            }
        };

        // Shows a hand cursor over the symbol, name, deleteRow, deleteOrder and grafico columns
        // and the default cursor elsewhere.
        tableMouseMotionAdapter = new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                Point p = e.getPoint();
                int col = table.columnAtPoint(p);
                int visibleColumn = table.convertColumnIndexToModel(col);
                String columnName = "";
                if (visibleColumn > -1) {
                    columnName = tableFormat.getColumn(visibleColumn).getColumnName();
                }
                if (columnName.equals("symbol") || columnName.equals("name") || columnName.equals("deleteRow") ||
                        columnName.equals("deleteOrder") || columnName.equals("grafico")) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                } else {
                    setCursor(Cursor.getDefaultCursor());
                }
            }


        };
    }

    /**
     * Builds the upper tab strip: one tab per visible watchlist, each followed by a 2×3 separator,
     * with the current watchlist selected, and glue to keep the tabs left. The strip sits in a
     * scroll pane without bars, beside the arrow control, inside toolbarPanel. toolbar is set last
     * so the scroll code acts on the new strip.
     */
    protected JPanel createUpToolbar() {
        //Creo il pannello.
        upToolbar = new ScrollableToolBar(1);
        upToolbar.setBackground(deskColor);
        JComponent tab;
        String[] names = watchlistsCompositions.getVisibleWatchlistName();
        for (int i = 0; i < names.length; i++) {
            tab = createToolbarButton(names[i], true);
            upToolbar.add(tab);
            upToolbar.add(new ToolbarSeparator(new Dimension(2, 3)));
            tab.addMouseListener(tabSelectionListener);
            if (tab.getName().equals(watchlistName)) {
                ((GradientTabLabel) tab).setSelected(true);
                tab.setForeground(fgColor);
                selectedTab = tab;
            } else
                tab.setForeground(deselTabColor);
        }

        // The glue takes up spare width so the tabs stay packed to the left.
        upToolbar.add(Box.createHorizontalGlue());
        // Both bars are off; scrolling happens only through scrollRectToVisible calls.
        toolbarScollPane = new JScrollPane(upToolbar, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        toolbarScollPane.setBackground(deskColor);
        toolbarScollPane.getViewport().setBackground(deskColor);
        createRelativeBorder();

        //Tab panel
        toolbarPanel = GraphicUtil.createPanelWithInsets(new Insets(1, 0, 0, 0));
        toolbarPanel.setLayout(new BorderLayout(0, 0));
        toolbarPanel.add("Center", toolbarScollPane);
        toolbarPanel.add("East", scrolButton);
        toolbarPanel.setBackground(deskColor);

        // The strip scrolled by the arrow control from now on.
        toolbar = upToolbar;

        return toolbarPanel;
    }

    /**
     * Same as createUpToolbar, but tabs are drawn for the bottom position and the panel has a 3 px
     * bottom inset instead of a 1 px top one.
     */
    protected JPanel createLowToolbar() {
        //Creo il pannello.
        lowToolbar = new ScrollableToolBar(1);
        lowToolbar.setBackground(deskColor);
        JComponent tab;
        String[] names = watchlistsCompositions.getVisibleWatchlistName();
        for (int i = 0; i < names.length; i++) {
            tab = createToolbarButton(names[i], false);
            lowToolbar.add(tab);
            lowToolbar.add(new ToolbarSeparator(new Dimension(2, 3)));
            tab.addMouseListener(tabSelectionListener);
            if (tab.getName().equals(watchlistName)) {
                ((GradientTabLabel) tab).setSelected(true);
                tab.setForeground(fgColor);
                selectedTab = tab;
            } else
                tab.setForeground(deselTabColor);
        }
        lowToolbar.add(Box.createHorizontalGlue());

        toolbarScollPane = new JScrollPane(lowToolbar, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        toolbarScollPane.setBackground(deskColor);
        toolbarScollPane.getViewport().setBackground(deskColor);
        createRelativeBorder();


        toolbarPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 3, 0));
        toolbarPanel.setLayout(new BorderLayout(0, 0));

        toolbarPanel.add("Center", toolbarScollPane);
        toolbarPanel.add("East", scrolButton);
        toolbarPanel.setBackground(deskColor);

        toolbar = lowToolbar;

        return toolbarPanel;
    }

    /**
     * Names longer than 10 characters are cut to their first 9 plus "...", so "Telecommunications"
     * shows as "Telecommu..." with the full name as tooltip. The label's component name keeps the
     * full name, which the tab listener and the tabs map use.
     */
    protected JComponent createToolbarButton(String wlname, boolean isUp) {
        String name2 = null;
        if (wlname.length() > 10)
            name2 = wlname.substring(0, 9) + "...";
        else name2 = wlname;
        JLabel label = new GradientTabLabel("  " + name2 + "  ", isUp, GraphicUtil.getLightColor(bgColor, 90), Color.white);
        // Tab text is one point larger than the default font.
        label.setFont(new Font(df.getName(), Font.PLAIN, df.getSize() + 1));
        label.setOpaque(true);
        label.setBackground(deskColor);
        if (!name2.equals(wlname))
            label.setToolTipText(wlname);
        label.setName(wlname);
        tabs.put(wlname, label);
        return label;
    }


    /**
     * Only acts when name is the watchlist on show: the previous instruments are unsubscribed on a
     * separate thread while the page is reloaded and subscribed again.
     */
    public void multipleAdd(String name, String[] oldInstruments) {
        if ((watchlistName != null) && (watchlistName.equals(name))) {
            initialization = true;
            this.invalidate();
            final String[] oldIstid = oldInstruments;
            Runnable runnable = new Runnable() {
                public void run() {
                    application.getStockInfoManager().multipleUnsubscribe(oldIstid, tableDataSource);
                }
            };
            // A separate thread keeps the unsubscribe calls off the event thread.
            Thread t = new Thread(runnable);
            t.start();
            refreshNew();
            changeTitle(checkDelay());
        }
    }


    /**
     * Switches to the name now selected in combo. It saves the current layout, unsubscribes the
     * old composition on a thread, updates title and tab, reloads graphics and table format, and
     * rebuilds the table. When the new format's freeze setting differs from the current one, the
     * name column is shown or hidden to match, as actionFreezeColumn does.
     */
    public void changeWatchlist() {
        flagDelayTitle = false;

        // Saved before watchlistName changes, so the layout is stored under the old name.
        saveTableFormat();
        getSize();
        initialization = true;
        final String oldName = watchlistName;
        // The model is captured before createTable replaces it, so the thread unsubscribes the
        // listener that was actually registered.
        final UpdateListener updateListener = tableDataSource;
        if (oldName != null) {
            Runnable runnable = new Runnable() {
                public void run() {
                    application.getStockInfoManager().multipleUnsubscribe(watchlistsCompositions.getComposition(oldName), updateListener);
                }
            };
            Thread t = new Thread(runnable);
            t.start();
        }

        watchlistName = (String) combo.getSelectedItem();
        changeTitle(false);

        //Toolbar
        selectedPage = 0;
        // A new watchlist always opens on its first page; the selected tab moves only when the tab
        // differs.
        GradientTabLabel b = (GradientTabLabel) tabs.get(watchlistName);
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
            createRelativeBorder();
        }
        // The template name and graphics are looked up for the new watchlist, with the default
        // graphics fallback.
        templateName = watchlistsCompositions.getWLTemplatesName(watchlistName);

        tableGraphics = watchlistsCompositions.getWLTableGraphics(watchlistName);
        if (tableGraphics == null) {
            tableGraphics = (TableGraphics) application.getFontsColors().getTableGraphic("Watchlist").clone();
            watchlistsCompositions.setWLTableGraphics(watchlistName, tableGraphics);
        }

        tableBGColor = tableGraphics.getCBG();
        tableODDBGColor = tableGraphics.getOddBG();
        tableOddFgColor = tableGraphics.getOddFG();
        tableFGColor = tableGraphics.getCFG();
        headerBGColor = tableGraphics.getHBG();
        headerMiddleBGColor = tableGraphics.getMiddleHBG();
        headerFGColor = tableGraphics.getHFG();
        contentFont = tableGraphics.getCFont();
        headerFont = tableGraphics.getHFont();
        tableFormat = application.getWatchListTableFormat(watchlistName);

        // The field tracks the new format's flag; the name column is toggled to match.
        boolean freeze = tableFormat.getFreezeColumn();
        if (freeze != freezeColumn) {
            freezeColumn = !freezeColumn;
            if (!freezeColumn) {
                tableFormat.addVisibleColumn("name");
            } else {
                tableFormat.removeVisibleColumn("name");
            }
        }
        // false means the rows are loaded again for the new watchlist instead of reusing the old
        // ones.
        reloadTableFormat(false);
        settingsMenu.setText(settingStr + " " + watchlistName);
        confColorAction.setWlName(watchlistName);
        confColAction.setWlName(watchlistName);

        // Refits to the new table unless the window is maximized.
        if (!isMaximum())
            fitWindow(getLocation().x, getLocation().y);
    }

    /**
     * Copies the current colours and fonts onto the frozen table, when it exists, with the same
     * row height rule as the main table.
     */
    protected void setFreezePaneFontColor() {
        if (freezeTable != null) {
            freezeTable.setBackground(tableBGColor);
            freezeTable.setOddBgRowColor(tableODDBGColor);
            freezeTable.setOddFgRowColor(tableOddFgColor);
            freezeTable.setForeground(tableFGColor);
            freezeTable.setFont(contentFont);
            freezeTable.setRowHeight(contentFont.getSize() + 3);
            freezeTable.getTableHeader().setDefaultRenderer
                    (new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
            freezeTable.getTableHeader().setBackground(headerBGColor);
            freezeTable.getTableHeader().setForeground(headerFGColor);
            freezeTable.getTableHeader().setFont(headerFont);
            freezeTable.setGridColor(headerBGColor);
        }
    }

    // Carica i dati della pagina corrente senza sottoscrivere gli aggiornamenti
    public String[] refreshCached() {
        // Returns a copy of the page's ids. refreshMe later subscribes composition itself.
        String name = (String) combo.getSelectedItem();

        dataChangeHighlighter.stop();

        watchlistName = name;

        String wlComposition[] = watchlistsCompositions.getComposition(watchlistName);

        // The paging below matches refreshNew; only the worker differs.
        int max = application.getUserManager().getMaxNumberOfItemsForWL();

        int pageCount = 1;
        int resto = 0;
        if (wlComposition != null && wlComposition.length > 0) {
            pageCount = wlComposition.length / max;
            resto = wlComposition.length % max;
            if (resto > 0)
                pageCount++;
        }

        compositions = new String[pageCount][];


        int j = -1;
        // Ids are copied into pages of max entries, with the last page sized to the remainder.
        for (int i = 0; i < wlComposition.length; i++) {
            if (i % max == 0) {
                j++;
                compositions[j] = (j == pageCount - 1 && resto != 0) ? new String[resto] : new String[max];
            }
            compositions[j][i - j * max] = wlComposition[i];
        }

        // An empty watchlist gets one empty page, so index 0 stays valid.
        if (wlComposition.length == 0) // caso di watchlist vuota
            compositions[0] = new String[0];

        //Prendo la composizione, clono e resetto trecord letti dalla posizione corretta
        composition = compositions[selectedPage];

        // comp is the copy returned to the caller; the worker fetches composition itself.
        String[] comp = new String[composition.length];
        if (composition.length != 0) {
            System.arraycopy(composition, 0, comp, 0, composition.length);
        }

        // An empty page clears the model at once, without a worker.
        if (composition != null && composition.length != 0)
            refreshCachedWorker();
        else {
            data = null;
            tableDataSource.setData(data);
        }

        // The page strip is rebuilt even for an empty watchlist, showing a single page.
        createWatchlistPages();
        return comp;
    }

    /**
     * Fetches the rows on a worker and fills the model there; doAfter then revalidates and refits.
     * It neither subscribes nor starts the highlighter, which refreshMe does later.
     */
    private void refreshCachedWorker() {

        InternalWindowSwingWorker<TableDataI, Object> worker = new InternalWindowSwingWorker<TableDataI, Object>() {

            protected TableDataI doInBackground() throws Exception {
                data = application.getStockAnagManager().getStocksFromInstrumentIds(composition);
                tableDataSource.setData(data);
                return data;
            }

            protected void doAfter() {
                validate();
                fitWindow(getLocation().x, getLocation().y);
            }
        };
        worker.executeEhanced(this);
    }


    /**
     * Replaces the page strip: a bold "Pages" label, then one label per page, with the current
     * page in red and the others underlined. It is always added south of externalPanel.
     */
    private void createWatchlistPages() {
        if (indecesPanel != null && externalPanel != null) {
            externalPanel.remove(indecesPanel);
        }
        indecesPanel = GraphicUtil.createGradientPanel(bgColor, application.getBackground1Color(), 3);
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        indecesPanel.setLayout(gbl);

        gbc.insets = new Insets(0, 3, 1, 3);
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 1.0;

        Font bold = new Font(df.getName(), Font.BOLD, df.getSize());
        pagineLab = new JLabel(application.getResourceString("PAGES_LABEL") + " ");
        pagineLab.setForeground(fgColor);
        pagineLab.setFont(bold);
        GraphicUtil.gblAdd(indecesPanel, pagineLab, gbc, 0, 0, 1, 1);
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        // Labels go in grid columns from 2 on, after the title label in column 0.
        for (int i = 0; i < compositions.length; i++) {
            JLabel pageLabel = new JLabel("" + (i + 1));

            if (i == selectedPage) {
                pageLabel.setForeground(Color.red);
                pageLabel.setBorder(BorderFactory.createEmptyBorder());
            } else {
                pageLabel.setForeground(fgColor);
                pageLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, fgColor));
            }

            pageLabel.setFont(bold);
            GraphicUtil.gblAdd(indecesPanel, pageLabel, gbc, i + 2, 0, 1, 1);
            pageLabel.addMouseListener(new MouseAdapter() {
                public void mouseReleased(MouseEvent e) {
                    Object o = e.getSource();
                    if (o instanceof JLabel) {
                        JLabel label = (JLabel) o;
                        String text = label.getText().trim();
                        // The label text is the 1-based page number, so clicking "3" calls
                        // changePage(2).
                        int p = Integer.parseInt(text);
                        changePage(p - 1);
                    }
                }
            });
        }
        externalPanel.add("South", indecesPanel);
    }

    /**
     * Does nothing for the current page. Otherwise the current ids are copied and unsubscribed on
     * a thread, then refreshNew loads and subscribes the new page.
     */
    public void changePage(int page) {
        if (selectedPage != page) {

            // The copy keeps the thread's list intact while refreshNew replaces composition.
            final String[] comp = new String[composition.length];
            System.arraycopy(composition, 0, comp, 0, comp.length);
            Runnable runnable = new Runnable() {
                public void run() {
                    application.getStockInfoManager().multipleUnsubscribe(comp, tableDataSource);
                }
            };
            Thread t = new Thread(runnable);
            t.start();

            selectedPage = page;
            refreshNew();

            changeTitle(checkDelay());
        }
    }

    /**
     * Loads the selected page of the watchlist named in combo. It stops the highlighter, splits
     * the stored composition into pages and takes page selectedPage, then starts refreshWorker or,
     * for an empty page, clears the model; finally it rebuilds the page strip. It is synchronized
     * like reloadComposition and reloadAllComposition.
     */
    public synchronized void refreshNew() {
        String name = (String) combo.getSelectedItem();
        dataChangeHighlighter.stop();

        // watchlistName follows combo, so callers have to select the name in combo first.
        watchlistName = name;

        String wlComposition[] = watchlistsCompositions.getComposition(watchlistName);

        int max = application.getUserManager().getMaxNumberOfItemsForWL();

        int pageCount = 1;
        int resto = 0;
        if (wlComposition != null && wlComposition.length > 0) {
            // pageCount is n / max rounded up, and at least 1: 120 ids at max 50 give 2 full pages
            // and a remainder of 20, so 3 pages.
            pageCount = wlComposition.length / max;
            resto = wlComposition.length % max;
            if (resto > 0)
                pageCount++;
        }

        compositions = new String[pageCount][];


        int j = -1;
        for (int i = 0; i < wlComposition.length; i++) {
            if (i % max == 0) {
                j++;
                // Only the last page is sized to the remainder when there is one; the others hold
                // max ids.
                compositions[j] = (j == pageCount - 1 && resto != 0) ? new String[resto] : new String[max];
            }
            // i - j × max is the slot within page j; with max 50, id 75 lands at page 1, slot 25.
            compositions[j][i - j * max] = wlComposition[i];
        }

        // With no ids the loop made no pages, so page 0 is set to an empty array.
        if (wlComposition.length == 0) // caso di watchlist vuota
            compositions[0] = new String[0];

        //Prendo la composizione, clono e resetto trecord letti dalla posizione corretta
        composition = compositions[selectedPage];

        String[] comp = new String[composition.length];
        if (composition.length != 0) {
            System.arraycopy(composition, 0, comp, 0, composition.length);
        }

        // An empty page clears the model at once; otherwise the worker loads and subscribes the
        // copied ids.
        if (composition != null && composition.length != 0)
            refreshWorker(comp);
        else {
            data = null;
            tableDataSource.setData(data);
        }

        createWatchlistPages();
    }

    /**
     * On the worker: fetches rows for composition, fills the model, subscribes the copied ids with
     * the model as listener and clears initialization. doAfter then revalidates, starts the
     * highlighter and refits the window.
     */
    private void refreshWorker(String[] comp) {
        final String[] compos = comp;

        InternalWindowSwingWorker<TableDataI, Object> worker = new InternalWindowSwingWorker<TableDataI, Object>() {

            protected TableDataI doInBackground() throws Exception {
                data = application.getStockAnagManager().getStocksFromInstrumentIds(composition);
                tableDataSource.setData(data);
                // Subscription follows setData, so updates find their rows already present.
                application.getStockInfoManager().subscribeStocks(compos, tableDataSource);
                initialization = false;
                return data;
            }

            protected void doAfter() {
                validate();
                dataChangeHighlighter.start();
                fitWindow(getLocation().x, getLocation().y);
            }
        };
        worker.executeEhanced(this);
    }

    /**
     * Scans the loaded rows for a numeric zero in field 47 and stops at the first one. Non-numeric
     * values and a missing data source leave the result false.
     */
    private boolean checkDelay() {
        boolean flagDelay = false;
        TableDataI tableData = tableDataSource.getDataSource();
        for (int i = 0; ((tableData != null) && (i < tableData.getRowCount()) && !flagDelay); i++) {
            DataI row = tableData.getRowData(i);
            Object value = row.getFieldValue(47);
            if (value instanceof Number && ((Number) value).doubleValue() == 0) {
                flagDelay = true;
            }
        }
        return flagDelay;
    }

    /**
     * The title is " Watchlist - <name>", with the delay warning appended after spaces when
     * flagged; flagDelayTitle always matches what the title shows.
     */
    private void changeTitle(boolean flagDelay) {
        String title = " Watchlist" + " - " + watchlistName;
        if (flagDelay) {
            title += ("         " + "*=" + application.getResourceString("DELAY_WL_WARNING"));
            flagDelayTitle = true;
        } else
            flagDelayTitle = false;
        setTitle(title);
    }

    /**
     * Finishes a cache instance. On a new thread it reloads graphics and subscribes the page's
     * ids, while here the highlighter starts at once and the cache flag clears, so later table
     * rebuilds load through refreshNew.
     */
    public void refreshMe() {
        final UpdateListener updateListener = tableDataSource;
        Runnable runnable2 = new Runnable() {
            public void run() {
                reloadGraphics();

                application.getStockInfoManager().subscribeStocks(composition, updateListener);
                initialization = false;
                validate();
            }
        };
        Thread t = new Thread(runnable2);
        t.start();

        // Started without waiting for the subscription thread.
        dataChangeHighlighter.start();
        isCacheInstance = false;
    }

    /**
     * Adds one or more instruments, given as ids joined by '|', to the watchlist on show. Ids
     * starting with "$" are refused with a warning, and so is any addition that would take the
     * current page past the per-watchlist limit. Each id is stored through the application, and
     * then the page is reloaded.
     */
    public void addItem(String instrumentId) {
        int maxItems = application.getUserManager().getMaxNumberOfItemsForWL();
        int numOfItems = composition.length;
        // A leading "$" gets the forex warning and nothing is added.
        if (!instrumentId.startsWith("$")) {
            int numberOfInstrumentsToAdd = 1;

            int k = 0;
            // Counts the '|' characters before the last one: "a1|b22|" has one, giving 2
            // instruments, because a trailing '|' is not counted.
            while (k < instrumentId.length() - 1) {
                if (instrumentId.charAt(k++) == '|')
                    numberOfInstrumentsToAdd += 1;
            }

            // The limit applies to the length of the current page plus the new ids.
            if (numOfItems + numberOfInstrumentsToAdd <= maxItems) {
                Vector<String> results = new Vector<String>();

                Vector<Integer> instrumentsStarts = new Vector<Integer>();
                instrumentsStarts.add(Integer.valueOf(0));
                int i = 0;
                int start;
                String tmp = new String(instrumentId);
                // Collects 0 and the index of each '|': "a1|b22|" gives 0, 2, 6.
                while (i < instrumentId.length() && (start = tmp.indexOf("|")) != -1) {
                    tmp = tmp.substring(start + 1);
                    instrumentsStarts.add(Integer.valueOf(start + i));
                    i = i + start + 1;
                }


                Enumeration<Integer> enumeration = instrumentsStarts.elements();
                int[] indici = new int[instrumentsStarts.size()];
                i = 0;
                while (enumeration.hasMoreElements()) {
                    indici[i] = enumeration.nextElement().intValue();
                    i++;
                }

                // Segments run from 0 to the first '|' and between consecutive '|' marks, so
                // "a1|b22|" yields "a1" and "b22". A string without '|' is one id.
                if (instrumentsStarts.size() > 1) {

                    results.add(instrumentId.substring(0, indici[1]));

                    for (int j = 1; j < indici.length - 1; j++) {
                        results.add(instrumentId.substring(indici[j] + 1, indici[j + 1]));
                    }
                } else {
                    results.add(instrumentId);
                }


                Enumeration<String> en = results.elements();

                while (en.hasMoreElements()) {
                    String str = en.nextElement();
                    application.addWatchlistItem(watchlistName, str);
                }

                // The reload reads the stored composition back, so the new ids appear at whatever
                // place the store gives them.
                reloadComposition(watchlistName, application.getWatchlistsCompositions());
                changeTitle(checkDelay());
            } else
                application.showMessageDialog(application.getResourceStringParameter("TOO_MUCH_ITEMS_WARNING", new Integer(maxItems)), application.getResourceString("WARNING_LABEL"));
        } else {
            application.showMessageDialog(application.getResourceString("FOREX_WARNING"));
        }
    }

    /**
     * Only when the named watchlist is on show: unsubscribes its stored composition on a thread,
     * reloads the page, then scrolls the viewport toward the end of the rows.
     */
    protected void changeWatchlistItems(String wlNameChanged) {

        initialization = true;
        if (wlNameChanged != null && wlNameChanged.equals(watchlistName)) {
            final String oldName = watchlistName;
            if (oldName != null) {
                Runnable runnable = new Runnable() {
                    public void run() {
                        application.getStockInfoManager().multipleUnsubscribe(watchlistsCompositions.getComposition(oldName), tableDataSource);
                    }
                };
                Thread t = new Thread(runnable);
                t.start();
            }

            refreshNew();

            Thread.currentThread();
            Thread.yield();

            table.getSize();
            table.getBounds();
            table.getRowCount();

            // A cell one past the last row and column lies at the table's bottom edge.
            Rectangle cellRect = table.getCellRect(tableDataSource.getRowCount(), tableDataSource.getColumnCount(), true);

            // The target is one row below that edge across the whole width, so the viewport
            // scrolls to the end.
            Rectangle targetRect = new Rectangle(cellRect.x, cellRect.y + table.getRowHeight(0), table.getWidth(), table.getRowHeight(0));

            tableScrollPane.getViewport().scrollRectToVisible(targetRect);
        }
    }

    /**
     * For each id of the current page, removes tds from that id's update listeners. It reads
     * composition, so it has to run before a reload replaces it.
     */
    private void removeTableDataListner(UpdateListener tds) {
        if (composition != null) {
            for (int i = 0; i < composition.length; i++) {
                application.getStockInfoManager().removeUpdateListner(composition[i], tds);
            }
        }
    }

    /**
     * Counterpart of removeTableDataListner, used when createTable keeps the loaded rows.
     */
    private void addTableDataListner(UpdateListener tds) {
        if (composition != null) {
            for (int i = 0; i < composition.length; i++) {
                application.getStockInfoManager().addUpdateListner(composition[i], tds);
            }
        }
    }

    /**
     * Indica se la finestra è ancora in fase di inizializzazione.
     */
    public boolean checkInitialization() {
        return initialization;
    }

    /**
     * An iconified window counts as valid. Otherwise the window is revalidated and counts as valid
     * if that succeeds, or while it is still initializing and not closing.
     */
    public boolean isValidWindow() {
        if (isIcon) return true;
        if (!isValid())
            validate();
        return isValid() || (initialization && !closing);
    }


    /**
     * Rebuilds the table and keeps the rows already loaded.
     */
    public void reloadTableFormat() {
        reloadTableFormat(true);
    }

    /**
     * Swaps in a new table and keeps the window size. With freezing on, the frozen pane is created
     * or restyled, placed west, and given a fresh disabled horizontal bar and a new vertical bar
     * shared with the main pane. With freezing off, the frozen pane is removed and the main pane
     * gets its own vertical bar.
     */
    protected void reloadTableFormat(boolean reloadTF) {
        Dimension dim = getSize();
        mainPanel.remove(tableScrollPane);
        mainPanel.add("Center", createTable(reloadTF));
        initDropTarget(tableScrollPane);
        if (freezeColumn) {
            if (freezeScrollPane == null) {
                //Creo la nuova tabela
                createFreezePane();
            } else {
                setFreezePaneFontColor();
            }
            mainPanel.add("West", freezeScrollPane);

            // A new horizontal bar each time, disabled, as in createMainPanel.
            JScrollBar scrollBar = freezeScrollPane.createHorizontalScrollBar();
            scrollBar.setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollBar, menuBgColor));
            freezeScrollPane.setHorizontalScrollBar(scrollBar);
            freezeScrollPane.getHorizontalScrollBar().setEnabled(false);
            // One bar set on both panes makes them scroll together; ResizingListener keeps its UI.
            lateralScrollBar = new JScrollBar(JScrollBar.VERTICAL);
            lateralScrollBar.setUI((ScrollBarUI) GradientScrollBarUI.createUI(lateralScrollBar, menuBgColor));
            freezeScrollPane.setVerticalScrollBar(lateralScrollBar);
            tableScrollPane.setVerticalScrollBar(lateralScrollBar);

        } else {
            // The frozen pane is only taken out of the layout; the object is kept for a later
            // freeze.
            if (freezeScrollPane != null)
                mainPanel.remove(freezeScrollPane);

            JScrollBar sb = tableScrollPane.createVerticalScrollBar();
            sb.setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), menuBgColor));
            tableScrollPane.setVerticalScrollBar(sb);
        }
        // Layout changes can alter the preferred size, so the size measured at the start is
        // restored.
        setSize(dim);

        // The frozen pane shows its horizontal bar only when the main pane's bar is on screen,
        // which keeps the rows level.
        if (freezeColumn && tableScrollPane.getHorizontalScrollBar().isShowing())
            freezeScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    }

    public String getHelpName() {
        return "watchlist_(wlt).htm";
    }

    /**
     * Fields are name, status and strip position joined by "|", for example "Main|0|1";
     * getSavedParameters reads the same three back.
     */
    public String getParameters() {
        parameters = watchlistName + "|" + status + "|" + toolbarStatus;
        return parameters;
    }

    public String getWatchlistName() {
        return watchlistName;
    }

    /**
     * Asks for confirmation only when the user setup asks for it; a refusal leaves the orders
     * untouched.
     */
    public void deleteOrders(String instrumentId, String symbol) {
        boolean result = true;

        // The dialog's answer decides whether deleteStockOrders is called.
        if (application.getUserSetup().getShowCancelMsg())
            result = application.showCancelOrderDialog(application.getResourceStringParameter("DELETE_STOCK_OR_WARNING", symbol), application.getResourceString("WARNING_LABEL"),
                    new Dimension(220, 70));

        if (result) {
            application.getOrderEntryManager().deleteStockOrders(instrumentId);
        }
    }


    /**
     * Applies a new set of watchlists after some were deleted. It removes deleted names from combo
     * while more than one remains, unsubscribes a deleted watchlist's items when it was selected,
     * and selects the first visible watchlist's tab. It then refills combo with the listener
     * detached, rebuilds the tab strip and reloads the page.
     */
    public synchronized void reloadAllComposition(WatchlistsCompositions wlc, final String[] deletedWl, final String[][] deletedComp) {

        // The loop stops once combo has one item left, so the window always keeps a watchlist.
        for (int i = 0; i < deletedWl.length && combo.getItemCount() > 1; i++) {
            final String items[] = deletedComp[i];
            combo.removeItem(deletedWl[i]);
            if (((String) combo.getSelectedItem()).equals(deletedWl[i])) {
                Runnable runnable = new Runnable() {
                    public void run() {
                        application.getStockInfoManager().multipleUnsubscribe(items, tableDataSource);
                    }
                };
                Thread t = new Thread(runnable);
                t.start();
            }
        }
        // From here on every lookup uses the new compositions.
        watchlistsCompositions = wlc;


        // The first visible name gets the tab selection; selecting it in combo here still runs the
        // listener.
        String name = wlc.getVisibleWatchlistName()[0];
        GradientTabLabel b = (GradientTabLabel) tabs.get(name);
        if (b != null && b != selectedTab) {
            b.setSelected(true);
            b.setForeground(fgColor);
            if (selectedTab != null) {
                ((GradientTabLabel) selectedTab).setSelected(false);
                selectedTab.setForeground(deselTabColor);
            }
            selectedTab = b;
            combo.setSelectedItem(b.getName());
            createRelativeBorder();
        }

        // Detached so clearing and refilling the items does not fire changeWatchlist for each
        // change.
        combo.removeActionListener(comboNamesListener);
        combo.removeAllItems();
        for (int i = 0; i < watchlistsCompositions.getVisibleWatchlistName().length; i++) {
            combo.addItem(watchlistsCompositions.getVisibleWatchlistName()[i]);
        }
        combo.setSelectedItem(watchlistName);
        combo.addActionListener(comboNamesListener);

        reloadToolbar();

        // The page is reloaded for the name now in combo, after the old listeners are detached.
        initialization = true;
        if (tableDataSource != null)
            removeTableDataListner(tableDataSource);

        refreshNew();
    }

    /**
     * The new name is appended to combo and the strip is rebuilt so it gets a tab.
     */
    public void addWatchlist(String wlName) {

        combo.addItem(wlName);
        reloadToolbar();
    }

    /**
     * Removes a watchlist name from combo and the strip unless it is the last one. If it was
     * selected, its items are unsubscribed on a thread; removing the selected item also changes
     * combo's selection, which can fire the combo listener.
     */
    public void removeWatchlist(String wlName, final String[] comp) {
        if (combo.getItemCount() > 1) {
            final String items[] = comp;
            boolean ref = false;

            if (((String) combo.getSelectedItem()).equals(wlName))
                ref = true;

            // The tab strip is rebuilt right after, so the removed tab disappears.
            combo.removeItem(wlName);
            reloadToolbar();

            if (ref) {
                Runnable runnable = new Runnable() {
                    public void run() {
                        application.getStockInfoManager().multipleUnsubscribe(items, tableDataSource);
                    }
                };
                Thread t = new Thread(runnable);
                t.start();
            }
        }
    }

    /**
     * Stores the new compositions and, only when wlName is on show, detaches the current page's
     * listeners and reloads through refreshNew. For other watchlists only the stored reference
     * changes.
     */
    public synchronized void reloadComposition(String wlName, WatchlistsCompositions wlc) {
        watchlistsCompositions = wlc;
        if (wlName.equals(watchlistName)) {
            initialization = true;
            if (tableDataSource != null)
                removeTableDataListner(tableDataSource);


            refreshNew();
        }
    }

    /**
     * Re-reads this watchlist's graphics and applies them to the table and the frozen table. If
     * the content font size changed and the window is not maximized, the window is resized to
     * match.
     */
    public void reloadGraphics() {
        tableGraphics = watchlistsCompositions.getWLTableGraphics(watchlistName);
        if (tableGraphics == null) {
            tableGraphics = (TableGraphics) application.getFontsColors().getTableGraphic("Watchlist").clone();
            watchlistsCompositions.setWLTableGraphics(watchlistName, tableGraphics);
        }

        tableBGColor = tableGraphics.getCBG();
        tableODDBGColor = tableGraphics.getOddBG();
        tableOddFgColor = tableGraphics.getOddFG();
        tableFGColor = tableGraphics.getCFG();
        headerBGColor = tableGraphics.getHBG();
        headerMiddleBGColor = tableGraphics.getMiddleHBG();
        headerFGColor = tableGraphics.getHFG();
        contentFont = tableGraphics.getCFont();
        headerFont = tableGraphics.getHFont();

        // The header gradient uses the window background with the graphics' middle colour.
        table.getTableHeader().setDefaultRenderer
                (new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
        table.setBackground(tableBGColor);
        table.setOddBgRowColor(tableODDBGColor);
        table.setOddFgRowColor(tableOddFgColor);
        table.setForeground(tableFGColor);

        table.getTableHeader().setBackground(headerBGColor);
        table.getTableHeader().setForeground(headerFGColor);
        table.setGridColor(headerBGColor);
        table.setFont(contentFont);
        table.setRowHeight(contentFont.getSize() + 3);
        table.getTableHeader().setFont(headerFont);

        wlLabel.setFont(contentFont);
        if (freezeTable != null) {
            setFreezePaneFontColor();
        }
        // Resizes only when the font size actually changed since the last sizing.
        if (!isMaximum() && oldFontSize != contentFont.getSize()) {
            // Example: 10 rows at 15 px plus 40 gives 190; a 300 px window going from size 10 to
            // 12 scales to 360; the smaller, 190, lies inside the 100 to 700 clamp.
            int tableHight = (((table.getRowCount() >= 3) ? table.getRowCount() : 3) * table.getRowHeight()) + 40;
            Dimension oldDimension = getSize();
            Double height = (new Double(oldDimension.getHeight() * table.getFont().getSize())) / oldFontSize;
            Double width = null;
            // Width is scaled only when the table auto-resizes; otherwise it is kept.
            if (table != null && table.getAutoResizeMode() != JTable.AUTO_RESIZE_OFF)
                width = (new Double(oldDimension.getWidth() * table.getFont().getSize())) / oldFontSize;
            else
                width = new Double(oldDimension.getWidth());
            int min = Math.min(tableHight, height.intValue());
            if (min > 700) min = 700;
            if (min < 100) min = 100;
            setSize(new Dimension(width.intValue(), min));
        }
        // Stored after resizing, so the next change scales from this size.
        oldFontSize = contentFont.getSize();
    }

    /**
     * Replaces the highlighter rather than toggling it: the old one is stopped and detached, and a
     * new one is built for the current table with the user's colours. It starts on the next reload
     * or refreshMe.
     */
    public void setHighlighterEnabled(boolean flag, boolean mono) {
        if (dataChangeHighlighter != null) { dataChangeHighlighter.stop(); dataChangeHighlighter.removeAslistner(); }
        dataChangeHighlighter = new TableDataChangeHighlighter(this, table, tableFormat.getMonitoredColums());
        dataChangeHighlighter.setEnabled(flag);
        dataChangeHighlighter.setMonocromatic(mono);
        UserSetup userSetup = application.getUserSetup();
        dataChangeHighlighter.setColors(new Color(userSetup.getMonoColor()), new Color(userSetup.getBiColor1()), new Color(userSetup.getBiColor2()));
    }

    /**
     * Toggles freezing. The name column is hidden when freezing and shown when not, and the table
     * is rebuilt with its data. The flag is stored in the client format, or the whole format is
     * saved when there is none, and the change is reported through checkWLFreeze.
     */
    protected void actionFreezeColumn() {
        freezeColumn = !freezeColumn;
        if (!freezeColumn) {
            tableFormat.addVisibleColumn("name");
        } else {
            tableFormat.removeVisibleColumn("name");
        }
        reloadTableFormat();
        // An existing client format only needs the flag; without one, saveTableFormat builds and
        // stores one.
        ClientTableFormat ctf = watchlistsCompositions.getClientWLTableFormat(watchlistName);
        if (ctf != null) {
            ctf.setFreezeColumn(freezeColumn);
        } else {
            saveTableFormat();
        }
        // Reported after the local change; checkWlFreeze does nothing on a window whose state
        // already matches.
        application.checkWLFreeze(watchlistName, freezeColumn);
    }

    /******************* Actions **********************/

    public class OpenMenu extends JMenu {
        /**
         * Items are built each time the menu opens, from the current visible names, and removed
         * when it closes, so the list follows the stored watchlists.
         */
        public OpenMenu(String name) {
            super(name);
            addMenuListener(new MenuListener() {
                public void menuCanceled(MenuEvent e) {

                }

                public void menuDeselected(MenuEvent e) {
                    removeAll();
                }

                // Each item's action selects its name in combo, which triggers the switch.
                public void menuSelected(MenuEvent e) {
                    String[] array = watchlistsCompositions.getVisibleWatchlistName();
                    for (int i = 0; i < array.length; i++) {
                        JMenuItem mi = new JMenuItem(array[i]);
                        mi.setBackground(menuBgColor);
                        mi.setForeground(menuFgColor);
                        mi.setFont(df);
                        OpenAction a = new OpenAction(array[i]);
                        mi.setAction(a);
                        add(mi);
                    }
                }
            });
        }

    }

    /**
     * Switches watchlist by selecting its name in combo; comboNamesListener then calls
     * changeWatchlist.
     */
    public class OpenAction extends AbstractAction {

        public OpenAction(String name) {
            super(name);
        }

        /**
         * "Name" is the key AbstractAction uses for the name passed to the constructor.
         */
        public void actionPerformed(ActionEvent e) {
            combo.setSelectedItem(getValue("Name"));
        }
    }

    /**
     * Cell editor whose text field shows numbers through decimalFormat and strings as they are;
     * other values, null included, show empty. The edited value is returned as raw text.
     */
    public class NumberCellEditor extends DefaultCellEditor {
        public NumberCellEditor(final NumberField textField) {
            super(textField);

            // The delegate is replaced so setValue formats numbers instead of calling toString.
            delegate = new DefaultCellEditor.EditorDelegate() {
                public void setValue(Object value) {
                    if (value instanceof Number)
                        textField.setText(decimalFormat.format(((Number) value).doubleValue()));
                    else if (value instanceof String)
                        textField.setText((String) value);
                    else
                        textField.setText("");
                }

                public Object getCellEditorValue() {
                    return textField.getText();
                }
            };
            // Pressing Enter in the field goes to the delegate, which stops editing.
            textField.addActionListener(delegate);
        }
    }


    /**
     * Cancels orders for the selected row. It uses the main table's selected cell, or the frozen
     * table's when the main one has none; index rows and an empty selection get warnings.
     */
    public class ActionDeleteOrders extends ActionTemplate {
        public ActionDeleteOrders(String name) {
            super(name, null);
            // Bound to Shift+F8.
            keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F8, ActionEvent.SHIFT_MASK);
        }

        public void actionPerformed(ActionEvent e) {
            JTable t = table;
            int viewCol = t.getSelectedColumn();
            // The frozen table is consulted only while freezing is on.
            if (viewCol < 0 && freezeColumn) {
                t = freezeTable;
                viewCol = t.getSelectedColumn();
            }
            if (viewCol >= 0) {
                t.convertColumnIndexToModel(viewCol);
                // The view row converts through the model, and both tables share the same row
                // order.
                int row = tableDataSource.convertViewRowToModel(t.getSelectedRow());
                String service = (String) tableDataSource.getDataSource().getRowData(row).getFieldValue(17);
                String symbol = (String) tableDataSource.getDataSource().getRowData(row).getFieldValue(1);
                if (!service.equalsIgnoreCase("I")) {
                    String instrumentId = (String) tableDataSource.getDataSource().getRowData(row).getFieldValue(0);
                    deleteOrders(instrumentId, symbol);
                } else {
                    WatchlistWindow.this.application.showMessageDialog(WatchlistWindow.this.application.getResourceStringParameter("CODE4_WARNING", symbol),
                            WatchlistWindow.this.application.getResourceString("WARNING_LABEL"));
                }
            } else {
                WatchlistWindow.this.application.showMessageDialog(WatchlistWindow.this.application.getResourceString("SELECTION1_WARNING"),
                        WatchlistWindow.this.application.getResourceString("WARNING_LABEL"),
                        new Dimension(220, 70));
            }
        }
    }

    /**
     * Collects the ids of every selected row of the main table, removes them from the stored
     * watchlist in one call, then reloads. The frozen table's selection is not used.
     */
    public class ActionRemoveRow extends ActionTemplate {
        public ActionRemoveRow(String name) {
            super(name, null);
        }

        public void actionPerformed(ActionEvent e) {
            JTable t = table;

            // An empty selection gives an empty array and still reloads the page.
            int[] rows = t.getSelectedRows();

            String[] instrumentsIds = new String[rows.length];
            for (int i = 0; rows != null && i < rows.length; i++) {
                int row = tableDataSource.convertViewRowToModel(rows[i]);
                instrumentsIds[i] = (String) tableDataSource.getDataSource().getRowData(row).getFieldValue(0);
            }
            // Removal goes through the application so the stored watchlist changes before the
            // reload reads it.
            WatchlistWindow.this.application.removeWatchlistItems(watchlistName, instrumentsIds);
            reloadComposition(watchlistName, WatchlistWindow.this.application.getWatchlistsCompositions());
            changeTitle(checkDelay());
        }
    }

    /**
     * One ConfigureWatchlistAction per watchlist name is cached in application.commands and
     * reused; the tab index is set again on each run.
     */
    public class ConfigureWLAction extends ActionTemplate {

        private int selectedTab = 0;

        public ConfigureWLAction(String name, int selected) {
            super(name, WatchlistWindow.this.application);
            selectedTab = selected;
        }

        public void actionPerformed(ActionEvent event) {
            // The cache is keyed by the current name, so each watchlist gets its own settings
            // action.
            ActionTemplate action = application.commands.get(watchlistName);
            if (action == null) {
                action = new ConfigureWatchlistAction(watchlistName, application, selectedTab);
                application.commands.put(watchlistName, action);
            }
            ((ConfigureWatchlistAction) action).setSelectionTab(selectedTab);
            action.actionPerformed(event);
        }
    }

    /**
     * Stores the current column layout and a clone of the graphics under templateName and writes
     * the templates out. popup.show enables it only when a template is assigned.
     */
    public class SaveTemplateAction extends ActionTemplate {
        public SaveTemplateAction(String name) {
            super(name, WatchlistWindow.this.application);
        }

        public void actionPerformed(ActionEvent event) {
            // Both values are taken at click time, so unsaved column widths are included.
            application.getWatchlistTemplates().setTemplate(templateName, getClientTableFormat(), getTableGraphics());
            application.writeWatchlistTemplates();
        }
    }

    /**
     * Opens the tab position dialog centred on the desktop. A dialog already open from this window
     * is closed first, so only one exists per window.
     */
    public class ChangeToolbar extends ActionTemplate {
        public ChangeToolbar(String name) {
            super(name, WatchlistWindow.this.application);
        }

        public void actionPerformed(ActionEvent event) {
            //Riapro un nuovo dialog e chiudo il vecchio
            if (tabsConfiguration != null && tabsConfiguration.isVisible())
                tabsConfiguration.close();
            // The dialog gets this window and the current position.
            tabsConfiguration = new TabsConfiguration(application, WatchlistWindow.this, toolbarStatus);
            application.getWindowsManager().locateOnCenter(tabsConfiguration);
            application.desktopPane.add(tabsConfiguration);
            tabsConfiguration.show();
        }
    }

    /**
     * Runs hideFilterPanel; the menu offers it only in debug mode.
     */
    public class HideFilterAction extends ActionTemplate {
        public HideFilterAction(String name) {
            super(name, WatchlistWindow.this.application);
        }

        public void actionPerformed(ActionEvent event) {
            hideFilterPanel();
        }
    }

    /**
     * Runs actionFreezeColumn; its label is updated on every popup show.
     */
    public class FreezeAction extends ActionTemplate {
        public FreezeAction(String name) {
            super(name, WatchlistWindow.this.application);
        }

        public void actionPerformed(ActionEvent event) {
            actionFreezeColumn();
        }
    }

    /**
     * Brings this window in line with a freeze change made elsewhere for the same name, compared
     * ignoring case. Matching states do nothing, so a window reached again by its own change does
     * not toggle twice.
     */
    public void checkWlFreeze(String name, boolean freeze) {
        if (name.equalsIgnoreCase(watchlistName) && freeze != freezeColumn) {
            actionFreezeColumn();
        }
    }

    /**
     * Rebuilt on every opening from the stored template names and emptied when it closes.
     */
    public class TemplatesMenu extends JMenu {
        public TemplatesMenu(String name) {
            super(name);
            addMenuListener(new MenuListener() {
                public void menuCanceled(MenuEvent e) {

                }

                public void menuDeselected(MenuEvent e) {
                    removeAll();
                }

                public void menuSelected(MenuEvent e) {
                    String[] names = application.getWatchlistTemplates().getTemplatesNames();
                    for (int i = 0; i < names.length; i++) {
                        // Null slots in the template list are skipped, but the index i still
                        // matches the slot.
                        if (names[i] != null) {
                            JMenuItem mi = new JMenuItem(names[i]);
                            mi.setBackground(menuBgColor);
                            mi.setForeground(menuFgColor);
                            mi.setFont(df);
                            ActionTemplate a = new ReloadTemplatesAction(names[i], i);
                            mi.setAction(a);
                            add(mi);
                        }
                    }
                }
            });
        }
    }

    /**
     * Applies the template named by this action. It records the name for the watchlist, merges the
     * template's columns into the table format and rebuilds the table, then copies the template's
     * graphics into the watchlist and reapplies them.
     */
    public class ReloadTemplatesAction extends ActionTemplate {


        public ReloadTemplatesAction(String name, int index) {
            super(name, WatchlistWindow.this.application);
        }

        public void actionPerformed(ActionEvent event) {
            // name is the inherited action name, which is the template name shown on the item.
            templateName = name;
            watchlistsCompositions.setWLTemplatesName(watchlistName, name);
            ClientTableFormat cwlTf = application.getWatchlistTemplates().getClientWLTableFormat(name);
            if (cwlTf != null) {
                // The merge only happens when the template has a stored column format.
                tableFormat.merge(cwlTf);
                reloadTableFormat();
            }
            TableGraphics tg = application.getWatchlistTemplates().getWLTableGraphics(name);

            // A template without graphics gets a clone of the default watchlist graphics stored
            // with it first.
            if (tg == null) {
                tg = (TableGraphics) application.getFontsColors().getTableGraphic("Watchlist").clone();
                application.getWatchlistTemplates().setTemplate(name, cwlTf, tg);
            }

            if (tg != null) {
                watchlistsCompositions.setWLTableGraphics(watchlistName, (TableGraphics) tg.clone());
                reloadGraphics();
            }
        }
    }

    /**
     * Shows the templates dialog and, once setVisible returns, adopts the last template it added
     * as this watchlist's template.
     */
    public class AddToTemplatesAction extends ActionTemplate {
        public AddToTemplatesAction(String name) {
            super(name, WatchlistWindow.this.application);
        }

        public void actionPerformed(ActionEvent event) {
            WatchlistTemplatesDialog dialog = new WatchlistTemplatesDialog(application, WatchlistWindow.this);
            dialog.setVisible(true);
            // Whatever the dialog reports is stored for the watchlist, as read after the dialog
            // returns.
            templateName = dialog.getLastAddedTemplateName();
            watchlistsCompositions.setWLTemplatesName(watchlistName, templateName);
        }
    }

    /**
     * Horizontal box panel holding the tabs. It implements Scrollable with a fixed unit step, and
     * its width does not follow the viewport, so tabs past the visible area are reached by
     * scrolling.
     */
    public class ScrollableToolBar extends JPanel implements Scrollable, MouseMotionListener, MouseListener {
        private int maxUnitIncrement = 1;
        protected Insets insets;


        public ScrollableToolBar(int unitIncrement) {
            super();
            maxUnitIncrement = unitIncrement;
            setAutoscrolls(true);
            // A 1 px left inset; setInsets can change it.
            insets = new Insets(0, 1, 0, 0);
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        }

        public void setInsets(Insets insets) {
            this.insets = insets;
        }

        public Insets getInsets() {
            return insets;
        }

        public void mouseReleased(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        /**
         * A click more than 6 px from the left edge scrolls right by 10 px; a click closer to it
         * scrolls left.
         */
        public void mouseClicked(MouseEvent e) {
            Rectangle rect = getVisibleRect();
            if (e.getX() > 6) {
                scrollRectToVisible(new Rectangle(rect.x + 10, rect.y, rect.width + 10, 1));
            } else {
                scrollRectToVisible(new Rectangle(rect.x - 10, rect.y, rect.width - 10, 1));
            }
        }


        public void mousePressed(MouseEvent e) {
        }

        public void mouseMoved(MouseEvent e) {
        }

        /**
         * Dragging asks for the pointer position to be visible, which scrolls the strip toward it.
         */
        public void mouseDragged(MouseEvent e) {
            Rectangle r = new Rectangle(e.getX(), e.getY(), 1, 1);
            scrollRectToVisible(r);
        }

        public Dimension getPreferredSize() {
            return super.getPreferredSize();
        }

        /**
         * The viewport asks for the full strip width; the panel around it decides the real size.
         */
        public Dimension getPreferredScrollableViewportSize() {
            return super.getPreferredSize();
        }

        /**
         * Returns the distance to the nearest multiple of maxUnitIncrement in the scroll
         * direction. With step 10 at x 23, backward gives 3 and forward 7; on an exact multiple,
         * backward gives a full step. With the step of 1 used here, every call returns 1.
         */
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            //Get the current position.
            int currentPosition = 0;
            if (orientation == SwingConstants.HORIZONTAL)
                currentPosition = visibleRect.x;
            else
                currentPosition = visibleRect.y;

            //Return the number of pixels between currentPosition
            //and the nearest tick mark in the indicated direction.
            if (direction < 0) {
                int newPosition = currentPosition -
                        (currentPosition / maxUnitIncrement)
                                * maxUnitIncrement;
                return (newPosition == 0) ? maxUnitIncrement : newPosition;
            } else {
                return ((currentPosition / maxUnitIncrement) + 1) * maxUnitIncrement - currentPosition;
            }
        }

        /**
         * A block is the visible extent minus one unit step.
         */
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            if (orientation == SwingConstants.HORIZONTAL)
                return visibleRect.width - maxUnitIncrement;
            else
                return visibleRect.height - maxUnitIncrement;
        }

        /**
         * The strip keeps its own width, so the viewport can scroll it.
         */
        public boolean getScrollableTracksViewportWidth() {
            return false;
        }

        /**
         * Return false if we want this component to be shorter than the JViewPort
         */
        public boolean getScrollableTracksViewportHeight() {
            return false;
        }

        public void setMaxUnitIncrement(int pixels) {
            maxUnitIncrement = pixels;
        }
    }

    /**
     * Toggles the five-level book link. If a book is linked it is unlinked and the slot cleared,
     * and the border is rechecked. Otherwise a book opens for the id popup.show set, with this
     * window as the extra constructor argument that the plain menu action lacks.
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
                linkedOrderEntry.undoLinkWindow();

                linkedOrderEntry = null;
                checkLinkedWindows();
            } else {
                int maxBooks = application.getUserManager().getMaxNumberOfBook();

                // The book limit still applies to linked books.
                CheckDetachInternalWindowAction detachAction = new CheckDetachInternalWindowAction("linkbook", application, OrderEntryWindow.class, null, OrderEntry.class, maxBooks,
                        application.getResourceStringParameter("BOOK_NUMBER_WARNING", Integer.valueOf(maxBooks)), WatchlistWindow.this);
                Object[] params = new Object[]{application, linkedInstrumentId, new Integer(5),
                        0, false, null, null, null, null, null};
                detachAction.setConstructorParameters(params);
                detachAction.perform();
            }
        }
    }

    /**
     * Same toggle as ActionLinkOrderEntry for the twenty-level slot; the 20 in the parameters is
     * what addLinkedWindow checks through getRowsNum.
     */
    public class ActionLink20levelsOrderEntry extends ActionTemplate {

        String linkedInstrumentId = null;

        public ActionLink20levelsOrderEntry(String name, Application application) {
            super(name, application);
        }

        public void setId(String id) {
            linkedInstrumentId = id;
        }

        public void actionPerformed(ActionEvent e) {
            if (linked20levelsOrderEntry != null) {
                linked20levelsOrderEntry.undoLinkWindow();

                linked20levelsOrderEntry = null;
                checkLinkedWindows();
            } else {
                int maxBooks = application.getUserManager().getMaxNumberOfBook();

                CheckDetachInternalWindowAction detachAction = new CheckDetachInternalWindowAction("linkbook", application, OrderEntryWindow.class, null, OrderEntry.class, maxBooks,
                        application.getResourceStringParameter("BOOK_NUMBER_WARNING", Integer.valueOf(maxBooks)), WatchlistWindow.this);
                // Row count 20 picks the twenty-level book.
                Object[] params = new Object[]{application, linkedInstrumentId, new Integer(20),
                        0, false, null, null, null, null, null};
                detachAction.setConstructorParameters(params);
                detachAction.perform();
            }
        }
    }

    /**
     * Toggles the tick-by-tick link: it unlinks and clears the slot, or opens a linked window for
     * the id set by popup.show, capped by the book limit.
     */
    public class ActionLinkTickByTick extends ActionTemplate {

        String linkedInstrumentId = null;

        public ActionLinkTickByTick(String name, Application application) {
            super(name, application);
        }

        public void setId(String id) {
            linkedInstrumentId = id;
        }

        public void actionPerformed(ActionEvent e) {
            if (linkedTBT != null) {
                linkedTBT.undoLinkWindow();
                linkedTBT = null;
                checkLinkedWindows();
            } else {
                int maxBooks = application.getUserManager().getMaxNumberOfBook();

                CheckDetachInternalWindowAction detachAction = new CheckDetachInternalWindowAction("TickByTick", application,
                        TickByTickWindow.class, new Class[]{Application.class, String.class}, TickByTickWindow.class, maxBooks,
                        application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[]{Integer.valueOf(maxBooks), "TickByTick"}), WatchlistWindow.this);
                Object[] params = new Object[]{application, linkedInstrumentId};
                detachAction.setConstructorParameters(params);
                detachAction.perform();
            }
        }
    }


    /**
     * Toggles the live-orders link: it unlinks and clears the slot, or opens an extract window
     * linked to this one for the id set by popup.show.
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

                DetachInternalWindowAction detachAction = new DetachInternalWindowAction("live orders", application, ExtractWindow.class, null, WatchlistWindow.this);
                // The 7 here is the value addLinkedWindow checks with getNid before storing the
                // window in linkedOrder.
                Object[] params = new Object[]{application, 7, new Object[]{linkedInstrumentId}, null, null};
                detachAction.setConstructorParameters(params);
                detachAction.perform();
            }
        }
    }

    /**
     * Toggles chart slot num. Unlinking trims three characters from the end of the chart's title,
     * undoes the link and frees the slot; linking opens a chart that addLinkedWindow puts in the
     * first free slot.
     */
    public class ActionLinkIWGT extends ActionTemplate {

        String linkedInstrumentId = null;
        int num;

        public ActionLinkIWGT(String name, Application application, int num) {
            super(name, application);
            this.num = num;
        }

        public void setId(String id) {
            linkedInstrumentId = id;
        }

        public void actionPerformed(ActionEvent e) {
            if (linkedIWGT[num] != null) {
                // The title is trimmed before undoLinkWindow runs.
                linkedIWGT[num].setTitle(linkedIWGT[num].getTitle().substring(0, linkedIWGT[num].getTitle().length() - 3));
                linkedIWGT[num].undoLinkWindow();
                linkedIWGT[num] = null;
                checkLinkedWindows();
            } else {
                int max = application.getUserManager().getMaxNumberOfBook();

                CheckDetachInternalWindowAction detachAction = new CheckDetachInternalWindowAction("Graphic Tool", application, IWChartWindow.class,
                        new Class[]{Application.class, String.class}, IWChartWindow.class, max,
                        application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[]{Integer.valueOf(max), "Graphic Tools"}), WatchlistWindow.this);
                Object[] params = new Object[]{application, linkedInstrumentId};
                detachAction.setConstructorParameters(params);
                detachAction.perform();
            }
        }
    }

    /**
     * Read-only one-column model for the frozen table. Its row count follows the main table's view
     * rows and each cell reads field 6 of the model row behind that view row, so sorting the main
     * table reorders the frozen column too. Missing data or rows show a single space. It registers
     * with tableDataSource on construction and passes every change on.
     */
    public class FreezeDataSource implements TableModel, TableModelListener {


        public FreezeDataSource() {
            tableDataSource.addTableModelListener(this);
        }

        /**
         * Counts the main table's view rows, so both tables always list the same number of rows.
         */
        public int getRowCount() {
            return table.getRowCount();
        }

        public int getColumnCount() {
            return 1;
        }


        public String getColumnName(int columnIndex) {
            return application.getResourceString("DC_name");
        }

        public Class getColumnClass(int columnIndex) {
            return String.class;

        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        /**
         * rowIndex is a view row and is converted through the main table before the lookup.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            int row = table.convertViewRowToModel(rowIndex);
            TableDataI data = tableDataSource.getDataSource();
            if (data == null) {
                return " ";
            } else {
                DataI rowData = data.getRowData(row);
                if (rowData == null) {
                    return " ";
                } else {
                    return rowData.getFieldValue(6);
                }
            }
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        }

        public void addTableModelListener(TableModelListener l) {
            // listenerList here is the enclosing window's listener list, used under the
            // TableModelListener key.
            listenerList.add(TableModelListener.class, l);
        }

        public void removeTableModelListener(TableModelListener l) {
            listenerList.remove(TableModelListener.class, l);
        }

        public void fireTableChanged(TableModelEvent e) {
            // Notifica i listener dall'ultimo al primo
            Object[] listeners = listenerList.getListenerList();
            // The list holds class and listener pairs, so the class at index i has its listener at
            // i + 1.
            for (int i = listeners.length - 1; i >= 0; i--) {
                if (listeners[i] == TableModelListener.class) {
                    ((TableModelListener) listeners[i + 1]).tableChanged(e);
                }
            }
        }

        public void tableChanged(TableModelEvent e) {
            fireTableChanged(e);
        }
    }


    /**
     * Model for the main table. On each update it checks field 47 for the delay warning, then
     * merges the update into the row matched by its key. It returns the row, -1 when no row
     * matches, and -1000 when fireRowDataChanged returns false.
     */
    private class WLDataSource extends TableModelSorter {

        public WLDataSource(TableFormat tableFormat, DataFormatI dataFormat, Object functionLocalParameters, int noUpdatebleIndex) {
            super(tableFormat, dataFormat, functionLocalParameters, noUpdatebleIndex);
        }

        public synchronized int update(DataI dataUpdate, int keyIndex) {
            int row = -1;
            boolean valid = true;

            if (dataSource != null && dataUpdate != null) {
                Object key = dataUpdate.getFieldValue(keyIndex);

                Object n = dataUpdate.getFieldValue(47);
                // The title changes only on the first zero; flagDelayTitle stops repeats until a
                // later title change resets it.
                if (!flagDelayTitle && n instanceof Number && ((Number) n).doubleValue() == 0) {
                    flagDelayTitle = true;
                    changeTitle(true);
                }
                if (key != null) {
                    row = dataSource.getRowNum(dataFormat, key, keyIndex);

                    if (row != -1) {
                        // The old row is cloned before the merge so the change event can compare
                        // old and new values.
                        DataI oldRowData = (DataI) dataSource.getRowData(row).clone();
                        // The merge used depends on the index given at construction; createTable
                        // passes 6.
                        if (noUpdatableIndex == -1) {
                            dataSource.updateRowDataByIndex(dataFormat, key, dataUpdate, row);
                        } else {
                            dataSource.updateNoIndexRowData(dataFormat, key, dataUpdate, keyIndex, noUpdatableIndex);
                        }

                        valid = valid && fireRowDataChanged(row, oldRowData, dataSource.getRowData(row));
                    }
                }
            }

            // -1000 is kept apart from -1 so callers can tell a failed change from a missing row.
            if (valid)
                return row;
            else
                return -1000;
        }
    }

    /**
     * Opens the fonts and colours window once per watchlist, keyed "Watchlist" plus the current
     * name. It passes the tableGraphics object itself, not a copy, at position 0,0.
     */
    public class ConfColorAction extends ActionTemplate {
        String wlName = "";

        public ConfColorAction(String actionName, String name, Application appl) {
            super(actionName, appl);
            wlName = name;
        }

        public void actionPerformed(ActionEvent event) {
            DetachSingleInternalWindowAction detachAction = new DetachSingleInternalWindowAction(application.getResourceString("FONT_AND_COLOR_LABEL"), application, FontsColorsChooserWindow.class,
                    new Class[]{Application.class, TableGraphics.class, String.class, String.class, String.class},
                    "Watchlist" + watchlistName);
            // The parameters use the current watchlistName at click time.
            detachAction.setConstructorParameters(new Object[]{application, tableGraphics,
                    "Watchlist", watchlistName, "Watchlist"});
            detachAction.setPoint(new Point(0, 0));
            detachAction.actionPerformed(event);

        }

        public void setWlName(String name) {
            wlName = name;
        }
    }

    /**
     * Opens the column chooser once per watchlist, keyed "Watchlist" plus the current name, with
     * the table format and data format objects themselves.
     */
    public class ConfColAction extends ActionTemplate {
        String wlName = "";

        public ConfColAction(String actionName, String name, Application appl) {
            super(actionName, appl);
            wlName = name;
        }

        public void actionPerformed(ActionEvent event) {
            DetachSingleInternalWindowAction detachAction = new DetachSingleInternalWindowAction(application.getResourceString("COLUMNS_LABEL"), application, ColumnsChooserWindow.class,
                    new Class[]{Application.class, String.class, String.class, TableFormat.class, DataFormat.class, String.class},
                    "Watchlist" + watchlistName);
            // The live tableFormat is passed, so the chooser works on the format this window uses.
            detachAction.setConstructorParameters(new Object[]{application,
                    "Watchlist", "Watchlist" + watchlistName,
                    tableFormat, dataFormat, watchlistName});
            detachAction.setPoint(new Point(0, 0));
            detachAction.actionPerformed(event);
        }

        public void setWlName(String name) {
            wlName = name;
        }
    }

    /**
     * Set during onClose; isValidWindow then stops treating an initializing window as valid.
     */
    protected boolean closing = false;

    /**
     * Tears the window down. It closes the tab dialog, unsubscribes the watchlist's stored
     * composition on a thread, unlinks every linked window, clears the popup's action map, stops
     * the highlighter and detaches the table's listeners, and finally saves the table format.
     */
    public void onClose() {

        if (tabsConfiguration != null && tabsConfiguration.isVisible())
            tabsConfiguration.close();

        Runnable runnable = new Runnable() {
            public void run() {
                // Uses the full stored composition, not just the current page.
                application.getStockInfoManager().multipleUnsubscribe(watchlistsCompositions.getComposition(watchlistName), tableDataSource);
            }
        };
        Thread t = new Thread(runnable);
        t.start();

        if (linkedOrderEntry != null) {
            linkedOrderEntry.undoLinkWindow();
        }

        if (linked20levelsOrderEntry != null) {
            linked20levelsOrderEntry.undoLinkWindow();
        }

        if (linkedTBT != null) {
            linkedTBT.undoLinkWindow();
        }

        if (linkedOrder != null) {
            linkedOrder.undoLinkWindow();
        }

        for (int i = 0; i < LINKED_IWGT; i++) {
            if (linkedIWGT != null && linkedIWGT[i] != null) {
                linkedIWGT[i].undoLinkWindow();
            }
        }


        // Clears the popup's action bindings before the window goes away.
        ActionMap ap = popup.getActionMap();
        ap.clear();
        closing = true;
        dataChangeHighlighter.stop();
        tableDataSource.removeTableModelListener(freezeDataModel);
        tableDataSource.removeTableModelListener(dataChangeHighlighter);
        table.removeListeners();
        ((DragSourceTable) table).onClose();
        // Saved last, while the table still holds the widths it reads.
        saveTableFormat();
    }

    /**
     * Re-reads the four window colours and reapplies them to every panel, pane, header and tab
     * built with them. Tab borders are recoloured, and tabs get the selected or deselected colour
     * again; the lower strip only updates selected tabs.
     */
    public void reloadLayout() {
        super.reloadLayout();
        deskColor = application.getDeskBackgroundColor();
        deselTabColor = application.getDeselTabColor();
        bgColor = application.getBackgroundColor();
        fgColor = application.getForegroundColor();
        externalPanel.setBackground(deskColor);
        mainPanel.setBackground(bgColor);
        if (indecesPanel != null) {
            ((GraphicUtil.GradientPanel) indecesPanel).setColor1(GraphicUtil.getLightColor(bgColor, 90));
            ((GraphicUtil.GradientPanel) indecesPanel).setColor2(bgColor);
            pagineLab.setForeground(fgColor);
        }

        if (freezeScrollPane != null) {
            freezeScrollPane.setBorder(new LineBorder(bgColor, 0));
            freezeScrollPane.getViewport().setBackground(bgColor);
            freezeScrollPane.setBackground(bgColor);
            freezeTable.getTableHeader().setDefaultRenderer
                    (new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
        }

        configurationPanel.setBackground(bgColor);
        searchPanel.setBackground(bgColor);

        toolbarPanel.setBackground(deskColor);
        toolbarScollPane.setBackground(deskColor);
        toolbarScollPane.getViewport().setBackground(deskColor);
        createRelativeBorder();

        table.getTableHeader().setDefaultRenderer
                (new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
        table.getTableHeader().setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 0, 0, Color.white),
                BorderFactory.createMatteBorder(2, 0, 0, 0, deskColor)
        ));
        tableScrollPane.getViewport().setBackground(bgColor);

        // The upper strip's children are first set to the background colour, and the loop below
        // then sets them to the desk colour.
        if (upToolbar != null) {
            Component[] components = upToolbar.getComponents();
            for (int i = 0; i < components.length; i++) {
                components[i].setBackground(bgColor);
            }
        }
        toolbarPanel.setBackground(deskColor);

        if (upToolbar != null) {
            upToolbar.setBackground(deskColor);
            Component[] comps = upToolbar.getComponents();
            for (int i = 0; i < comps.length; i++) {
                comps[i].setBackground(deskColor);
                if (comps[i] instanceof GradientTabLabel) {
                    ((GradientTabLabel) comps[i]).setBorderColor(GraphicUtil.getLightColor(bgColor, 90));
                    if (((GradientTabLabel) comps[i]).isSelected()) {
                        ((GradientTabLabel) comps[i]).setForeground(fgColor);
                    } else
                        ((GradientTabLabel) comps[i]).setForeground(deselTabColor);
                }
            }
            upToolbar.setBackground(deskColor);
        }
        // For the lower strip, deselected tabs keep their current text colour.
        if (lowToolbar != null) {
            lowToolbar.setBackground(deskColor);
            Component[] comps = lowToolbar.getComponents();
            for (int i = 0; i < comps.length; i++) {
                comps[i].setBackground(deskColor);
                if (comps[i] instanceof GradientTabLabel) {
                    ((GradientTabLabel) comps[i]).setBorderColor(GraphicUtil.getLightColor(bgColor, 90));
                    if (((GradientTabLabel) comps[i]).isSelected()) {
                        ((GradientTabLabel) comps[i]).setForeground(fgColor);
                    }
                }
            }
            lowToolbar.setBackground(deskColor);
        }
        if (freezeScrollPane != null)
            freezeScrollPane.getViewport().setBackground(bgColor);

        if (scrolButton != null) {
            scrolButton.setBgColor(bgColor);
            scrolButton.setRightWlOutborderColor(bgColor);
            scrolButton.setLeftWlOutborderColor(bgColor);
        }
        invalidate();
        validate();
    }


    /**
     * On resize, the frozen pane shows its horizontal bar only while the main pane shows one, so
     * the bottom rows of both panes stay level.
     */
    public class ResizingListener implements ComponentListener {

        public ResizingListener() {
            super();
        }

        public void componentHidden(ComponentEvent e) {
        }

        public void componentMoved(ComponentEvent e) {
        }

        /**
         * Only matters when a frozen pane exists.
         */
        public void componentResized(ComponentEvent e) {
            if (freezeScrollPane != null) {
                if (tableScrollPane != null && tableScrollPane.getHorizontalScrollBar().isVisible()) {
                    if (lateralScrollBar != null) {
                        lateralScrollBar.setUI((ScrollBarUI) GradientScrollBarUI.createUI(lateralScrollBar, menuBgColor));
                    }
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
     * Rebuilds the tab strip in its current position, keeping the window size. With TOOLBAR_NONE
     * nothing is added.
     */
    public void reloadToolbar() {
        Dimension dim = getSize();
        if (toolbar != null)
            externalPanel.remove(toolbarPanel);
        if (toolbarStatus == TOOLBAR_UP) {
            externalPanel.add("North", createUpToolbar());
            scrolButton.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.white));
        } else if (toolbarStatus == TOOLBAR_LOW) {
            externalPanel.add("South", createLowToolbar());
            scrolButton.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.white));
        }
        setSize(dim);
    }

    /**
     * Moves the strip to the new position, or drops it for TOOLBAR_NONE, keeping the window size;
     * the same status does nothing.
     */
    public void changeTabStatus(int status) {
        if (status != toolbarStatus) {
            Dimension dim = getSize();
            toolbarStatus = status;
            if (toolbar != null)
                externalPanel.remove(toolbarPanel);
            if (toolbarStatus == TOOLBAR_UP) {
                externalPanel.add("North", createUpToolbar());
                scrolButton.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.white));
            } else if (toolbarStatus == TOOLBAR_LOW) {
                externalPanel.add("South", createLowToolbar());
                scrolButton.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.white));
            }
            setSize(dim);
        }
    }

    // Bordo della toolbar interrotto sotto/sopra la tab selezionata
    protected void createRelativeBorder() {
        // The gap follows selectedTab's current position, so this runs after every tab change or
        // scroll; no border is set for TOOLBAR_NONE.
        if (toolbarStatus == TOOLBAR_UP) {
            RelativeBottomBorder border = new RelativeBottomBorder(0, 1, 0, Color.white, selectedTab);
            toolbarScollPane.setBorder(border);
        } else if (toolbarStatus == TOOLBAR_LOW) {
            RelativeTopBorder border = new RelativeTopBorder(0, 1, 0, Color.white, selectedTab);
            toolbarScollPane.setBorder(border);
        }
    }

    /**
     * Shows or hides the filter bar above the table. The window size is restored, so the table
     * gives or takes the space.
     */
    public void hideFilterPanel() {
        hideFilterON = !hideFilterON;
        Dimension dim = getSize();
        if (!hideFilterON) {
            mainPanel.remove(configurationPanel);
        } else {
            mainPanel.add("North", configurationPanel);
        }

        setSize(dim);
    }

    /**
     * Returns a clone, so callers such as the template store get their own object.
     */
    public TableGraphics getTableGraphics() {
        return (TableGraphics) tableGraphics.clone();
    }

    /**
     * Captures the current column layout: for each model column it records the name, view position
     * and width. When the window is not maximized the live width is used and also written back
     * into the column format; while maximized the width is recorded as 0.
     */
    public ClientTableFormat getClientTableFormat() {
        ClientTableFormat ctf = new ClientTableFormat();

        ctf.setFreezeColumn(tableFormat.getFreezeColumn());

        Enumeration<TableColumn> e = table.getColumnModel().getColumns();
        int i = 0;
        while (e.hasMoreElements()) {
            e.nextElement();
            ColumnFormat cf = tableFormat.getColumn(i);
            int visibleCol = table.convertColumnIndexToView(i);
            int w = 0;
            Integer num = cf.getColMinPixelWidth();
            if (num != null && num.intValue() > 0)
                w = cf.getColMinPixelWidth();
            // Maximized widths are stretched by the window, so 0 is stored instead.
            if (!isMaximum()) {
                w = table.getColumnModel().getColumn(visibleCol).getWidth();
                cf.setColumnWidth(1, w);
            } else
                w = 0;
            ctf.setVisibleColumnInfo(cf.getColumnName(), w, visibleCol);
            i++;
        }

        return ctf;

    }

    /**
     * Merges the captured layout into the table format, stores layout and graphics under the
     * current name, hands the format to the application and writes all compositions out. It uses
     * watchlistName, so changeWatchlist calls it before switching names.
     */
    public void saveTableFormat() {
        ClientTableFormat ctf = getClientTableFormat();
        tableFormat.merge(ctf);
        watchlistsCompositions.setClientWLTableFormat(watchlistName, ctf);
        watchlistsCompositions.setWLTableGraphics(watchlistName, tableGraphics);
        application.configureTableFormat("Watchlist", "Watchlist" + watchlistName, tableFormat, this);
        application.writeWatchlistComposition(watchlistsCompositions);
    }


    /**
     * A linked window counts as open when it is visible or iconified.
     */
    protected boolean isLinkedwindowOn(InternalWindow iw) {
        return iw != null && (iw.isVisible() || iw.isIcon());
    }

    /**
     * True when any slot holds an open window.
     */
    protected boolean isLinkedwindowOn(InternalWindow[] iw) {
        boolean isArrayLinkedwindowOn = false;
        for (int i = 0; i < iw.length; i++) {
            if (iw[i] != null && (iw[i].isVisible() || iw[i].isIcon()))
                isArrayLinkedwindowOn = true;
        }
        return isArrayLinkedwindowOn;
    }

    /**
     * Removes the link border only once no linked window is open; addLinkedWindow draws it.
     */
    protected void checkLinkedWindows() {
        if (!isLinkedwindowOn(linkedOrderEntry) && !isLinkedwindowOn(linked20levelsOrderEntry) &&
                !isLinkedwindowOn(linkedIWGT) && !isLinkedwindowOn(linkedTBT) && !isLinkedwindowOn(linkedOrder)) {
            externalPanel.setBorder(BorderFactory.createEmptyBorder());
        }
    }

    @Override
    public Vector<InternalWindowDropTarget> getLinkedWindow() {
        Vector<InternalWindowDropTarget> linkedWindow = new Vector<InternalWindowDropTarget>();
        if (isLinkedwindowOn(linkedOrderEntry)) linkedWindow.add(linkedOrderEntry);
        if (isLinkedwindowOn(linked20levelsOrderEntry)) linkedWindow.add(linked20levelsOrderEntry);
        for (int i = 0; i < LINKED_IWGT; i++)
            if (isLinkedwindowOn(linkedIWGT[i])) linkedWindow.add(linkedIWGT[i]);
        if (isLinkedwindowOn(linkedTBT)) linkedWindow.add(linkedTBT);
        if (isLinkedwindowOn(linkedOrder)) linkedWindow.add(linkedOrder);
        return linkedWindow;
    }

    public Color getLinkColor() {
        return linkColor;
    }

    /**
     * Stores lw in the slot for its type. A book with 20 rows goes to the twenty-level slot and
     * any other book to the five-level one; an extract window is stored only when its nid is 7; a
     * chart takes the first free of the five slots and is numbered 1 to 5. Every call draws the
     * link border, even one that stores nothing.
     */
    public void addLinkedWindow(InternalWindowDropTarget lw) {
        if (lw instanceof OrderEntryWindow) {
            if (((OrderEntryWindow) lw).getRowsNum() == 20)
                linked20levelsOrderEntry = lw;
            else
                linkedOrderEntry = lw;
        } else if (lw instanceof ExtractWindow) {
            int nid = ((ExtractWindow) lw).getNid();
            if (nid == 7)
                linkedOrder = lw;
        } else if (lw instanceof TickByTickWindow)
            linkedTBT = lw;
        else if (lw instanceof IWChartWindow) {
            // When all chart slots are taken the window is not stored.
            for (int i = 0; i < LINKED_IWGT; i++) {
                if (linkedIWGT[i] == null) {
                    linkedIWGT[i] = lw;
                    ((IWChartWindow) linkedIWGT[i]).setLinkNumber(i + 1);
                    break;
                }
            }
        }
        // Drawn on every call, marking this window as one with links.
        externalPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, linkColor));
    }

    /**
     * Five values in the public constructor's order: no application, no name so the first visible
     * watchlist is used, REDUX_STATUS, the upper strip and no fixed size.
     */
    public static Object[] getDefaultParameters() {
        return new Object[]{null, null, Integer.valueOf(REDUX_STATUS), Integer.valueOf(TOOLBAR_UP), null};
    }

    /**
     * Matches the public constructor's parameter list, which getDefaultParameters and
     * getSavedParameters fill.
     */
    public static Class[] getConstructorParamClasses() {
        return new Class[]{Application.class, String.class, int.class, int.class, Dimension.class};
    }

    /**
     * Parses saved "name|status|tabs" parameters. The text "null" means no name, status and
     * position are parsed as integers, and a missing third field keeps the upper strip. Example:
     * "Main|0|2" gives Main, REDUX_STATUS and the lower strip.
     */
    public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
        String wlName = null;
        int status = REDUX_STATUS;
        int tabStatus = TOOLBAR_UP;
        if (windowInfo != null) {
            final String[] array = windowInfo.createArrayParameters();
            // The saved text "null" comes from getParameters writing a null name.
            if (array != null && array[0] != null)
                wlName = array[0].equals("null") ? null : array[0];

            // One saved name is mapped to a different watchlist name before use.
            if (wlName != null && wlName.equals("S&P Mib"))
                wlName = "FTSE MIB";

            if (array != null && array[1] != null)
                status = new Integer(array[1]).intValue();

            // The strip position is read only when a third field exists.
            if (array != null && array.length >= 3 && array[2] != null)
                tabStatus = new Integer(array[2]).intValue();
        }

        return new Object[]{appl, wlName, Integer.valueOf(status), Integer.valueOf(tabStatus),
                windowInfo != null ? windowInfo.getDimension() : null};
    }

    /**
     * fitWindow uses this size from its next call on.
     */
    public void setFixedDimension(Dimension dim) {
        dimension = dim;
    }
}
