/*
 * Shows ranking statistics in a Swing internal window: a tree of markets, indexes and statistic
 * types on the left, and on the right a best table, an optional worst table and an index info
 * panel with a tick-by-tick chart. Selecting a tree leaf runs refreshMe, which calls refresh to
 * resubscribe the index and the selected statistics through the application's managers.
 * StatisticsUpdateListener rewrites the table rows from each ranking's composition and swaps
 * per-instrument price subscriptions, which PriceUpdateListener then merges into the rows and
 * re-sorts. IndexUpdateListener fills the info labels. Layout state round-trips through
 * getParameters and the constructor's params array, and onClose drops the subscriptions and saves
 * the column order.
 */
package it.milevo.app.redux.application;

import com.sun.java.swing.plaf.windows.WindowsSplitPaneUI;

import ilog.views.util.java2d.IlvPattern;

import it.milevo.app.charting.application.ChartingLifeCycleManager;
import it.milevo.app.charting.application.ChartingSystem;
import it.milevo.app.charting.application.gui.TickByTickChart;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.CopyTextAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.StatisticInfo;
import it.milevo.app.redux.application.bean.StatisticsTreeInfo;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.config.ColumnsChooserWindow;
import it.milevo.app.redux.application.config.FontsColorsChooserWindow;
import it.milevo.app.redux.application.config.StatisticChartOptions;
import it.milevo.app.redux.application.manager.StatisticsManager;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MyBasicSplitPaneDivider;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.MyBasicSplitPaneUI;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.DataTranscriber;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.CopyTable;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.DragSourceTable;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.TableModelSorter;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.SwingWorker;
import it.milevo.app.redux.util.TwoValueBean;
import it.milevo.util.IWException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Internal window that is also its own tree selection listener, so every selection change in the
 * statistics tree leads to refreshMe. Most fields are shared between the constructor, the
 * table-building methods and the inner listener classes, which read them at update time rather
 * than copying them.
 */
public class StatisticsWindow extends InternalWindow implements TreeSelectionListener {


    /**
     * Fixed serial id for the serializable Swing superclass.
     */
    private static final long   serialVersionUID   = -9025259312066819813L;
    /**
     * Number of rows in each ranking table and length of each composition array. getComposition
     * always builds 10 entries, and updateBest and updateWorst copy them into arrays of this size,
     * so a smaller value would overflow those arrays.
     */
    private static final int    RANKING_DEPTH      = 10;
    /**
     * Prefix put before ids, types and node keys to form resource keys for display names, for
     * example id "CTR" becomes key "ST_CTR". When no resource exists the code falls back to the
     * raw description or value.
     */
    private static final String DECODE_PREFIX      = "ST_";
    /**
     * Tag written as the first field by getParameters; the constructor reads the saved fields only
     * when params[0] equals it, and otherwise uses defaults.
     */
    private static final String VERSION            = "1.0";

    protected Color             bgColor;
    protected Color             deskColor;
    protected Color             confBgColor;
    protected Color             fgColor;
    protected Color             confFgColor;
    protected Font              df;
    protected Font              bold;
    protected Color             red;
    protected Color             green;

    protected Color             bgColorChart;
    protected Color             axisColor;
    protected Color             plotColor;

    protected TableFormat       tableFormat;
    protected DataFormat        dataFormat;
    protected CopyTable         tableBest;
    protected CopyTable         tableWorst;
    protected JLabel            migliori;
    protected JLabel            peggiori;
    protected TableDataSource   tableDataSourceBest;
    protected TableDataChangeHighlighter dataChangeHighlighterBest;
    protected TableDataSource   tableDataSourceWorst;
    protected TableDataChangeHighlighter dataChangeHighlighterWorst;
    protected TableGraphics     tableGraphics;

    protected Color             tableBGColor;
    protected Color             tableODDBGColor;
    protected Color             tableFGColor;
    protected Color             tableODDFGColor;
    protected Color             headerBGColor;
    protected Color             headerMiddleBGColor;
    protected Color             headerFGColor;
    protected Font              contentFont;
    protected Font              headerFont;
    /**
     * Content font size at the last layout; reloadGraphics compares the new size with it to scale
     * the window width and divider, then stores the new size.
     */
    protected int               oldFontSize;

    protected JLabel            indexNameLab;
    protected JLabel            indexPriceLab;
    protected JLabel            indexVarPercLab;
    protected JLabel            indexVolLab;
    protected JLabel            indexMaxLab;
    protected JLabel            indexMinLab;
    protected JLabel            trendLab;
    protected JPanel            tablesPanel;
    protected MyBasicSplitPaneDivider dividerSplitPane;

    protected JPopupMenu        popup;
    protected MouseListener     popupListener;
    protected CheckDetachInternalWindowAction detachOrderEntry;
    protected CheckDetachInternalWindowAction iwChartAction;
    protected CheckDetachInternalWindowAction openTBTAction;
    protected ActionTemplate    closeAction;
    protected ActionTemplate    hideShowTreeAction;
    protected ActionTemplate    hideShowInfoAction;
    protected DetachSingleInternalWindowAction openChartOptions;
    protected String            hideTreeStr;
    protected String            showTreeStr;
    protected String            hideInfoStr;
    protected String            showInfoStr;
    /**
     * Settings label read from resources in the constructor and kept here; the settings menu
     * itself reads the same resource again.
     */
    protected String            SETTING_COMAND;

    /**
     * Chart panel taken from the chart manager by getChart; null when the chart could not be
     * created.
     */
    protected TickByTickChart   tickByTick;

    private JSplitPane          splitPane;
    private JTree               tree;
    private JScrollPane         tableScrollPane;
    /**
     * Source of the statistics tree and of statistic subscriptions; fetched once in the
     * constructor.
     */
    protected StatisticsManager statisticsManager;

    /**
     * Tree composition fetched once in the constructor; createNodes builds the tree nodes from it.
     */
    protected StatisticsTreeInfo treeInfo;
    /**
     * StatisticInfo of the leaf currently selected; set by refreshMe before refresh, and read by
     * refresh, createTablesPanel and getParameters.
     */
    protected StatisticInfo     selectedInfo;
    private ChartingLifeCycleManager chartManager;
    /**
     * Index instrument id currently subscribed for the info panel, stored as "-" followed by the
     * statistic's index id; null until the first refresh.
     */
    private String              indexInstrumenId;
    /**
     * Statistic id shown in the best table; StatisticsUpdateListener sends each update to the best
     * table only when its id equals this field.
     */
    private String              bestStatisticId;
    /**
     * Statistic id shown in the worst table, or null when the selected statistic has no related
     * id; null also hides the worst table in createTablesPanel.
     */
    private String              worstStatisticId;
    private DataI               indexAnag;
    private String              marketId;
    /**
     * True when the selected market is blocked for the user; in that case no per-instrument price
     * subscriptions are made, and the window title gets a delayed marker.
     */
    private boolean             isDelay        = false;
    private DecimalFormat       twoDigitFormat;
    private DecimalFormat       fourDigitFormat;

    private IndexUpdateListener indexUpdateListener;
    private JPanel              infoComponent;
    private StatisticsUpdateListener statisticsUpdateListener;
    private PriceUpdateListener bestPriceUpdateListener;
    private PriceUpdateListener worstPriceUpdateListener;
    private MouseListener       tableMouseAdapter;
    /*
     * indici delle colonne in tabella
     */
    private int                 ctrValColumIndex;
    /**
     * Visible column indexes for the three sortable columns, read from the table format in the
     * constructor and again whenever the format is reloaded.
     */
    private int                 volumeColumIndex;
    private int                 varPercColumnIndex;
    /**
     * Visible column used to sort on price updates: the counter value, percentage change or volume
     * column according to the statistic type, or -1 when the type has no sort column.
     */
    private int                 selectedColumn;
    /**
     * When false, PriceUpdateListener still writes each price update into the row but never
     * re-sorts the table.
     */
    private boolean             enableSort;
    /**
     * Template of RANKING_DEPTH rows whose field 0 holds the position 0 to 9; refresh and
     * createTablesPanel load clones of it so both tables always keep ten rows.
     */
    private UpdatableTableData  emptyData;
    /**
     * Whether the info panel is laid out under the tables; read at each rebuild of the tables
     * panel and flipped by hideShowInfoPanel.
     */
    private boolean             showInfoPanel;
    /**
     * Divider location applied to the split pane in the constructor, taken from the saved
     * parameters or derived from the font size.
     */
    private int                 divider;
    /**
     * Whether the last built tables panel contains the worst table; refreshMe compares it with
     * worstStatisticId to decide whether to rebuild the panel.
     */
    private boolean             isWorstVisible;
    /**
     * Ids used once in the constructor to pick the initially selected leaf: market, index,
     * statistic type and optional second-level node.
     */
    private String              defaultStatisticMarket;
    private String              defaultStatisticIndex;
    private String              defaultStatisticType;
    private String              defaultStatisticNode2;
    /**
     * Menu actions that open the fonts and colours window and the columns window; confAction gets
     * fresh constructor parameters when the table graphics are reloaded.
     */
    protected DetachSingleInternalWindowAction confAction;
    protected DetachSingleInternalWindowAction columnAction;

    /**
     * Panel returned by the last createTablesPanel call, holding the tables panel at the top of a
     * BorderLayout so the tables do not stretch vertically.
     */
    private JPanel containerPanel;

    /**
     * Crea la finestra e tutti i componenti grafici al suo interno..
     * 
     * @param appl
     */
    public StatisticsWindow(Application appl, String[] params) {
        // Builds the whole window in order: read colours, formats and saved parameters, build the
        // popup, listeners and tree, select the default leaf, assemble the split pane and tables,
        // then create the menus, refresh the data and size the window. Each later step relies on
        // fields set by the earlier ones.
        super(appl, "Ranking", null, appl.getResourceString("rankingLabel"), true, true, true, true);

        bgColor = application.getBackgroundColor();
        deskColor = application.getDeskBackgroundColor();
        confBgColor = application.getConfBackgroundColor();
        fgColor = application.getForegroundColor();
        df = application.getDefaultFont();
        red = Color.decode(application.getGraphicString("red_color"));
        green = Color.decode(application.getGraphicString("green_color"));
        dataFormat = application.getDataFormat("Ranking");
        tableFormat = application.getTableFormat("Ranking");
        ctrValColumIndex = tableFormat.getColumnVisibleIndex("countervalue");
        volumeColumIndex = tableFormat.getColumnVisibleIndex("volume");
        varPercColumnIndex = tableFormat.getColumnVisibleIndex("percentageChange");
        statisticsManager = application.getStatisticsManager();
        twoDigitFormat = application.getDecimal2digitFormat();
        fourDigitFormat = application.getDecimal4digitFormat();
        tableGraphics = application.getFontsColors().getTableGraphic("Ranking");
        bold = new Font(df.getName(), Font.BOLD, df.getSize());
        tableBGColor = tableGraphics.getCBG();
        tableODDBGColor = tableGraphics.getOddBG();
        tableFGColor = tableGraphics.getCFG();
        tableODDFGColor = tableGraphics.getOddFG();
        headerBGColor = tableGraphics.getHBG();
        headerMiddleBGColor = tableGraphics.getMiddleHBG();
        headerFGColor = tableGraphics.getHFG();
        contentFont = tableGraphics.getCFont();
        headerFont = tableGraphics.getHFont();

        /*
         * recupero dai parametri il modo in cui devo creare la finestra
         */
        if (params != null && params[0].equals(VERSION) && params[1] != null) {
            // The saved parameters are positional: 1 is the info panel flag, 2 the divider, 3 to 6
            // the market, index, statistic type and second-level node keys, and 7 to 9 the chart
            // colours as RGB integers. This matches the order written by getParameters, so when
            // params[0] equals VERSION the array needs at least ten entries.
            showInfoPanel = new Boolean(params[1]).booleanValue();
        } else {
            showInfoPanel = true;
        }
        if (params != null && params[0].equals(VERSION) && params[2] != null) {
            // Saved divider location, written by getParameters from the split pane's location at
            // save time.
            divider = new Integer(params[2]).intValue();
        } else {
            // Default divider grows 10 pixels per point of font size above 10: a 12-point content
            // font gives 150 + 10 * 2 = 170.
            divider = 150 + 10 * (contentFont.getSize() - 10);
        }

        /*
         * linee selezionate di default
         */
        if (params != null && params[0].equals(VERSION) && params[3] != null) {
            defaultStatisticMarket = params[3];
        } else {
            defaultStatisticMarket = appl.getResourceString("defaultStatisticMarket");
        }

        if (params != null && params[0].equals(VERSION) && params[4] != null) {
            defaultStatisticIndex = params[4];
        } else {
            defaultStatisticIndex = appl.getResourceString("defaultStatisticIndex");
        }

        if (params != null && params[0].equals(VERSION) && params[5] != null) {
            defaultStatisticType = params[5];
        } else {
            defaultStatisticType = appl.getResourceString("defaultStatisticType");
        }

        if (params != null && params[0].equals(VERSION) && params[6] != null) {
            defaultStatisticNode2 = params[6];
        } else {
            defaultStatisticNode2 = appl.getResourceString("defaultStatisticNode2");
        }
        /*
         * colori per grafico
         */
        if (params != null && params[0].equals(VERSION) && params[7] != null) {
            // Colours were saved with getRGB, so the packed integer is parsed back into a Color
            // here.
            bgColorChart = new Color(Integer.parseInt(params[7]));
        } else {
            bgColorChart = confBgColor;
        }
        if (params != null && params[0].equals(VERSION) && params[8] != null) {
            axisColor = new Color(Integer.parseInt(params[8]));
        } else {
            axisColor = Color.darkGray;
        }
        if (params != null && params[0].equals(VERSION) && params[9] != null) {
            plotColor = new Color(Integer.parseInt(params[9]));
        } else {
            plotColor = Color.blue;
        }
        /*
         * all'aggiornamento dei prezzi questo controllo fa si che si
         * effettua l'ordinamento della tabella in base alla colonna selezionata
         */
        String param = System.getProperty("redux.enableSortStatistics");
        // The system property, read once per window, decides whether price updates re-sort the
        // tables; any value other than "true" ignoring case turns sorting off, and a missing
        // property leaves it on.
        if (param != null) {
            enableSort = new Boolean(param).booleanValue();
        } else {
            enableSort = true;
        }
        // Put into the UIManager defaults before the split pane is created so that its UI picks up
        // the window background.
        UIManager.put("SplitPane.background", bgColor);
        /*
         * le azioni native del popup menu quando creo la tabella
         */
        SETTING_COMAND = application.getResourceString("SETTINGS_LABEL");
        this.hideTreeStr = application.getResourceString("HIDE_TREE_LABEL");
        this.showTreeStr = application.getResourceString("SHOW_TREE_LABEL");
        this.hideInfoStr = application.getResourceString("HIDE_INFO_LABEL");
        this.showInfoStr = application.getResourceString("SHOW_INFO_LABEL");
        /*
         * popup menu delle tabelle
         */
        popup = new JPopupMenu() {

            // Before showing, the popup reads the instrument under the pointer and points the
            // book, chart and tick-by-tick actions at it, disabling them when the row is outside
            // the data or has no instrument id. It also names the two toggle items by the current
            // tree and info panel state, and then moves itself to stay inside the desktop.
            public void show(Component invoker, int x, int y) {
                Table t = (Table) invoker;
                int row = t.rowAtPoint(new Point(x, y));
                TableDataSource tableDataSource = (TableDataSource) t.getModel();
                // The invoker is always one of the two ranking tables, whose model is a
                // TableDataSource; a negative row means the click was below the last row.
                boolean enable = row >= 0 && (tableDataSource.getDataSource() != null);
                String id = null;

                if (enable) {
                    /*
                     * si accede ai valori attraverso il modello per avere la
                     * corrispondenza fra l'indice nella view e quello nel
                     * modello
                     */
                    int modelRow = t.convertViewRowToModel(row);
                    // The row is converted to the model index because a sorted view can show rows
                    // in another order; field 6 of the model row is read as the instrument id, and
                    // a null id disables the actions.
                    id = enable ? (String) tableDataSource.getDataSource().getRowDataField(modelRow, 6) : null;
                    enable = id != null;
                }
                // Ten constructor arguments for the order entry window: the application, the
                // instrument id, then fixed values and null slots; the double-click handler in
                // createTablesPanel builds the same array.
                Object[] params = {application, id, new Integer(5), new Integer(0), Boolean.valueOf(false), null, null, null, null, null };
                detachOrderEntry.setConstructorParameters(params);
                detachOrderEntry.setEnabled(enable);
                // The chart and tick-by-tick actions were declared with constructor classes
                // Application and String, so they get exactly the application and the instrument
                // id.
                params = new Object[] { application, id };
                iwChartAction.setConstructorParameters(params);
                iwChartAction.setEnabled(enable);
                openTBTAction.setConstructorParameters(params);
                openTBTAction.setEnabled(enable);
                // A divider at 5 pixels or more counts as the tree being open, the same threshold
                // used by hideShowTree and createPopupMenus.
                if (splitPane.getDividerLocation() >= 5) {
                    hideShowTreeAction.setName(hideTreeStr);
                } else {
                    hideShowTreeAction.setName(showTreeStr);
                }

                if (showInfoPanel) {
                    hideShowInfoAction.setName(hideInfoStr);
                } else {
                    hideShowInfoAction.setName(showInfoStr);
                }

                /* il popup menù non esce fuori dal desktop */
                java.awt.Dimension dim = popup.getPreferredSize();
                // Adds the popup size, the window position and the table header height to the
                // click point to find where the popup's far corner would land on the desktop.
                java.awt.Point loc = StatisticsWindow.this.getLocation();
                // Example: click y 300, popup height 200, window y 350, header 20 gives cy 870; on
                // an 800-pixel desktop y is moved up by 70 to 230.
                int cy = y + dim.height + loc.y + t.getTableHeader().getSize().height;
                int cx = x + dim.width + loc.x;
                Dimension tot = application.getDesktopPaneDimension();
                boolean flagy = tot.height >= cy;
                boolean flagx = tot.width >= cx;
                // Only the overflow is subtracted vertically, so the popup ends flush with the
                // desktop bottom.
                if (!flagy) {
                    y -= cy - tot.height;
                }
                // Horizontally the popup is moved left by its whole width, so it opens to the left
                // of the pointer.
                if (!flagx)
                    x -= dim.width;

                super.show(invoker, x, y);
            }
        };
        // One listener serves both tables; it is attached to them after createPopupMenus, and
        // again whenever the tables are rebuilt for a new table format.
        popupListener = new PopupListener(popup);
        /*
         * per salvare il contentFont corrente ti servirai di questa
         * informazione
         */
        oldFontSize = contentFont.getSize();
        /*
         * costruisco i listener per l'aggiornamento dall'esterno
         */
        bestPriceUpdateListener = new PriceUpdateListener(true);
        // Two price listeners with a best or worst flag, so each price update goes into the table
        // its instrument belongs to.
        worstPriceUpdateListener = new PriceUpdateListener(false);
        indexUpdateListener = new IndexUpdateListener();

        /*
         * estraggo dal Servizio Statistiche tutta la carpenteria necessaria per
         * tirar su la tabella ad albero
         */
        try {
            // A failure to read the tree composition is passed to the application's handler, and
            // the window opens with an empty tree instead of failing.
            treeInfo = statisticsManager.getTreeComposition();
        } catch (IWException e) {
            treeInfo = new StatisticsTreeInfo(new Hashtable[0]);
            application.handleException(e);
        }
        /*
         * crea l'albero delle statistiche
         */
        DefaultMutableTreeNode top = new DefaultMutableTreeNode(new TwoValueBean("TOP", "STATISTICHE"));
        // createNodes fills the root with markets, their indexes and the statistic leaves, each
        // level sorted by description.
        createNodes(top);
        this.tree = new JTree(top);
        // Single selection keeps getLastSelectedPathComponent, used by refreshMe, pointing at the
        // one chosen node.
        this.tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        /*
         * selezioniamo inizialmente la statistica di default
         */
        if (top != null) {
            // Walks market, index, optional second-level node and statistic type in turn to find
            // the default leaf. When any level is not found, nothing is selected and the first
            // refreshMe returns without loading data.
            Enumeration sottonodi = top.children();
            boolean found1 = false;
            DefaultMutableTreeNode elem = null;

            while (!found1 && sottonodi.hasMoreElements()) {
                elem = (DefaultMutableTreeNode) sottonodi.nextElement();
                // Markets are matched by TwoValueBean id, not by the displayed description.
                if ((((TwoValueBean) elem.getUserObject()).getId()).equals(defaultStatisticMarket)) {
                    found1 = true;
                    // The enumeration variable is reused for each lower level, so after a match
                    // the search continues among that node's children only.
                    sottonodi = elem.children();
                    boolean found2 = false;

                    while (!found2 && sottonodi.hasMoreElements()) {
                        DefaultMutableTreeNode dMTN = (DefaultMutableTreeNode) sottonodi.nextElement();
                        // On an index match elem is moved to the index node; the type search below
                        // then runs on its children.
                        if ((((TwoValueBean) dMTN.getUserObject()).getId()).equals(defaultStatisticIndex)) {
                            /*
                             * estraggo il nodo dell'indice
                             */
                            elem = dMTN;
                            found2 = true;
                            boolean found3 = false;

                            /*
                             * mi innesto sulla giusta divisione es. CTR
                             */
                            sottonodi = dMTN.children();
                            // The string "null" is also skipped because getParameters saves "null"
                            // when no leaf key exists.
                            if (defaultStatisticNode2 != null && !defaultStatisticNode2.equals("") && !defaultStatisticNode2.equals("null")) {
                                /*
                                 * mi innesto sul giusto second level node
                                 */
                                boolean found4 = false;

                                while (!found4 && sottonodi.hasMoreElements()) {
                                    DefaultMutableTreeNode leaf2 = (DefaultMutableTreeNode) sottonodi.nextElement();
                                    // When the second-level node is not found, the enumeration has
                                    // already been exhausted and the type search below finds
                                    // nothing.
                                    if (((TwoValueBean) leaf2.getUserObject()).getId().equals(defaultStatisticNode2)) {
                                        found4 = true;
                                        sottonodi = leaf2.children();
                                    }
                                }
                            }
                            // The first leaf whose statistic type equals the default type is
                            // selected; non-leaf children such as second-level nodes fail the
                            // instanceof test and are skipped.
                            while (!found3 && sottonodi.hasMoreElements()) {
                                DefaultMutableTreeNode leaf = (DefaultMutableTreeNode) sottonodi.nextElement();
                                if (leaf.getUserObject() instanceof StatisticInfo
                                    && ((StatisticInfo) leaf.getUserObject()).statisticType.equals(defaultStatisticType)) {
                                    found3 = true;
                                    // The selection is set before this window registers as tree
                                    // selection listener, so no valueChanged fires here; the
                                    // constructor calls refreshMe itself at the end.
                                    this.tree.setSelectionPath(new TreePath(leaf.getPath()));
                                }
                            }
                        }
                    }
                }
            }
        }
        // The tree uses the table content font, and the renderer's getFont returns the tree font,
        // so reloadGraphics can change both with one setFont on the tree.
        this.tree.setFont(contentFont);
        this.tree.setBackground(Color.white);
        ImageIcon leafIcon = application.getImage("dummy");
        // The same image is used for leaves and for open and closed folders;
        // MyDefaultTreeCellRenderer replaces the icon of non-leaf rows with a flag image anyway.
        DefaultTreeCellRenderer renderer = new MyDefaultTreeCellRenderer();
        renderer.setFont(contentFont);
        renderer.setLeafIcon(leafIcon);
        renderer.setOpenIcon(leafIcon);
        renderer.setClosedIcon(leafIcon);
        this.tree.setCellRenderer(renderer);
        // Registered only after the default selection so the constructor controls when the first
        // refresh runs.
        this.tree.addTreeSelectionListener(this);
        JScrollPane treeView = new JScrollPane(this.tree);
        treeView.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(treeView.getHorizontalScrollBar(), confBgColor));
        treeView.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(treeView.getVerticalScrollBar(), confBgColor));
        treeView.setBorder(BorderFactory.createEmptyBorder());
        treeView.getViewport().setBackground(confBgColor);
        /*
         * crea splitpane che contiene jtree e panel tabelle e grafico
         */
        this.splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // Left side holds the tree; its zero minimum size lets the divider close the tree fully.
        this.splitPane.setLeftComponent(treeView);

        /*
         * costryisco i pannelli sulla destra
         */
        tableScrollPane = new JScrollPane(createTablesPanel(false));
        // The first call builds the tables, because tableScrollPane is still null; later rebuilds
        // that pass false reuse the same tables.
        tableScrollPane.setBackground(confBgColor);
        tableScrollPane.getViewport().setBackground(bgColor);
        tableScrollPane.getHorizontalScrollBar()
            .setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(), confBgColor));
        tableScrollPane.getVerticalScrollBar()
            .setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), confBgColor));
        tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
        this.splitPane.setRightComponent(tableScrollPane);
        Dimension minimumSize = new Dimension(0, 0);
        // Zero minimum size lets the split pane move the divider all the way to 0 when
        // hideShowTree closes the tree.
        treeView.setMinimumSize(minimumSize);
        // Divider is applied before createPopupMenus, which reads the location to choose the
        // initial hide or show tree label.
        this.splitPane.setDividerLocation(divider);
        this.splitPane.setOneTouchExpandable(true);
        // Only under the Windows look and feel is the split pane UI replaced, giving a divider
        // whose colours and arrows follow the window colours; otherwise dividerSplitPane stays
        // null and reloadLayout skips it.
        SplitPaneUI ui = this.splitPane.getUI();
        /*
         * implemento la riga divisoria del jsplitpane che mi permetta di
         * personalizzare colori e frecce
         */
        if (ui instanceof WindowsSplitPaneUI) {
            MyBasicSplitPaneUI myUi = new MyBasicSplitPaneUI();
            this.splitPane.setUI(myUi);
            dividerSplitPane = (MyBasicSplitPaneDivider) myUi.getDivider();
            dividerSplitPane.setBackground(confBgColor);
            dividerSplitPane.setArrowButtonBackground(confBgColor);
            dividerSplitPane.setBackgroundPaint(new IlvPattern(6, confBgColor, null));
            dividerSplitPane.setArrowColor(deskColor);
        }
        // The 7-pixel divider size is set after any UI replacement so it applies to the installed
        // UI.
        this.splitPane.setDividerSize(7);
        this.splitPane.setBorder(BorderFactory.createEmptyBorder());

        Dimension dim = tableBest.getPreferredSize();
        // Preferred width is the best table's width plus 150 for the tree; fitWindow then sets the
        // real window size.
        this.splitPane.setPreferredSize(new Dimension(150 + dim.width, 300));
        add(this.splitPane);
        // Menus are created only after the split pane exists, because createPopupMenus reads its
        // divider location.
        createPopupMenus();
        tableBest.addMouseListener(popupListener);
        tableWorst.addMouseListener(popupListener);
        /*
         * ora rinfreschiamo la tabella come prima informazione assoluta
         */
        this.refreshMe();
        // fitWindow runs after refreshMe has started; the size depends only on the table row
        // height and header, which are already set.
        fitWindow();
    }

    /**
     * Sizes the window from the content font: width is 85 pixels per font point, so a 12-point
     * font gives 850 * 12 / 10 = 1020. Height fits 20 table rows plus the header and 199 pixels
     * for labels, margins and the info panel; with 15-pixel rows and a 20-pixel header that is 300
     * + 20 + 199 = 519.
     */
    private void fitWindow() {
        int w = 0;
        w = (850 * this.contentFont.getSize()) / 10;
        int h = tableBest.getRowHeight() * 20 + tableBest.getTableHeader().getPreferredSize().height + 30 + 25 + 144;
        this.setSize(w, h);

    }

    /**
     * Fills the table popup in this order: open book, open chart, open tick-by-tick, separator, a
     * settings submenu, hide or show tree, hide or show info, separator, copy, separator and
     * close. The three open actions get their constructor parameters later, in the popup's show
     * method, from the row under the pointer.
     */
    protected void createPopupMenus() {

        String openLabel = application.getResourceString("OPEN_LABEL");
        JMenuItem menuItem;
        // The user's book limit is passed to each of the three open actions together with a
        // warning message built from it.
        int b = application.getUserManager().getMaxNumberOfBook();
        // Book action: opens an OrderEntryWindow with parameters set at popup time; the same
        // action serves the double-click on a symbol or name cell.
        detachOrderEntry = new CheckDetachInternalWindowAction(openLabel + " " + application.getResourceString("BOOK_LABEL"), application,
            OrderEntryWindow.class, null, OrderEntry.class, b,
            application.getResourceStringParameter("BOOK_NUMBER_WARNING", new Integer(b)));
        menuItem = new JMenuItem(detachOrderEntry);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        // Chart action declared with constructor classes Application and String, which the popup
        // fills with the application and the instrument id.
        iwChartAction = new CheckDetachInternalWindowAction(openLabel + " Graphic Tool", application, IWChartWindow.class, new Class[] { Application.class, String.class },
            IWChartWindow.class, b,
            application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[] { new Integer(b), "Graphic Tools" }));
        menuItem = new JMenuItem(iwChartAction);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        String tbtLabel = application.getResourceString("tickByTickLabel");
        // The tick-by-tick label is read once and used both in the item name and in the warning
        // text.
        openTBTAction = new CheckDetachInternalWindowAction(openLabel + " " + tbtLabel, application, TickByTickWindow.class, new Class[] { Application.class, String.class },
            TickByTickWindow.class, b,
            application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[] { new Integer(b), tbtLabel }));
        menuItem = new JMenuItem(openTBTAction);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        popup.add(new MySeparator(confBgColor));
        /*
         * creo il menu settings e i suoi 3 elementi
         */
        String settingStr = application.getResourceString("SETTINGS_LABEL");
        // Settings submenu with three entries: fonts and colours, columns, and chart options.
        JMenu settingsMenu = new JMenu(settingStr + "...");
        settingsMenu.setBackground(confBgColor);
        settingsMenu.setForeground(confFgColor);
        settingsMenu.setFont(df);
        // Opens the fonts and colours window on this window's table graphics under the "Ranking"
        // name; reloadGraphics replaces these parameters when the graphics change.
        confAction = new DetachSingleInternalWindowAction(application.getResourceString("FONT_AND_COLOR_LABEL"), application, FontsColorsChooserWindow.class, null, "Ranking");
        confAction.setConstructorParameters(new Object[] { application, tableGraphics, "Ranking", null, "Ranking" });
        confAction.setPoint(new Point(0, 0));
        JMenuItem configuraItem = new JMenuItem(confAction);
        configuraItem.setBackground(confBgColor);
        configuraItem.setForeground(confFgColor);
        configuraItem.setFont(df);
        settingsMenu.add(configuraItem);

        // The columns window receives this window's table and data formats; reloadTableFormat is
        // then the method that applies a changed format to the tables.
        columnAction = new DetachSingleInternalWindowAction(application.getResourceString("COLUMNS_LABEL"), application, ColumnsChooserWindow.class, null, "Ranking");
        columnAction.setConstructorParameters(new Object[] { application, "Ranking", "Ranking", tableFormat, dataFormat, null });
        columnAction.setPoint(new Point(0, 0));
        JMenuItem columnChooserItem = new JMenuItem(columnAction);
        columnChooserItem.setBackground(confBgColor);
        columnChooserItem.setForeground(confFgColor);
        columnChooserItem.setFont(df);
        settingsMenu.add(columnChooserItem);

        String setLabel = application.getResourceString("CHART_LBL");
        // The chart options window is given this window, whose colour setters and getTickByTick it
        // can reach.
        openChartOptions = new DetachSingleInternalWindowAction(setLabel, application, StatisticChartOptions.class, null);
        openChartOptions.setConstructorParameters(new Object[] { application, this });
        openChartOptions.setPoint(new Point(0, 0));
        menuItem = new JMenuItem(openChartOptions);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        settingsMenu.add(menuItem);

        popup.add(settingsMenu);

        /*
         * creo le 2 possibilita' nascondi e mostra tree costruisco l'azione in
         * base allo stato dello split pane
         */
        if (splitPane.getDividerLocation() >= 5) {
            // The initial label of the tree toggle follows the divider location set just before;
            // the popup's show method renames it each time it opens.
            this.hideShowTreeAction = new HideShowTree(this.hideTreeStr);
        } else {
            this.hideShowTreeAction = new HideShowTree(this.showTreeStr);
        }

        // The accelerator is added only when the action defines a key stroke.
        menuItem = new JMenuItem(this.hideShowTreeAction);
        KeyStroke keyStroke = this.hideShowTreeAction.getKeyStroke();
        if (keyStroke != null) {
            menuItem.setAccelerator(keyStroke);
        }
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);
        /*
         * creo le 2 possibilita' nascondi e mostra info panel
         */
        if (showInfoPanel)
            this.hideShowInfoAction = new HideShowInfo(this.hideInfoStr);
        else
            this.hideShowInfoAction = new HideShowInfo(this.showInfoStr);
        // The info toggle label follows showInfoPanel, which the saved parameters may have set to
        // false.
        menuItem = new JMenuItem(this.hideShowInfoAction);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        popup.add(new MySeparator(confBgColor));

        // The copy action is built on the popup itself.
        ActionTemplate a = new CopyTextAction(popup, application);
        menuItem = new JMenuItem(a);
        keyStroke = a.getKeyStroke();
        if (keyStroke != null) {
            menuItem.setAccelerator(keyStroke);
        }
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        popup.add(new MySeparator(confBgColor));

        // Close action bound to this window.
        closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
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
     * decoda la voce da visualizzare nell'albero
     * 
     * @param bean
     */
    protected String decodeNode0(TwoValueBean bean) {
        // Looks up the "ST_" resource for the node id and falls back to the bean description when
        // there is none.
        String name = application.getResourceString(DECODE_PREFIX + bean.getId());
        return name != null ? name : bean.getDescription();
    }

    /**
     * Builds the tree below top from treeInfo's nested tables: markets, then indexes, then per
     * statistic type either a single StatisticInfo leaf or a list of StatisticInfo grouped under
     * one second-level node. Every level is sorted by description.
     */
    private void createNodes(DefaultMutableTreeNode top) {

        // Three nested hashtables keyed by TwoValueBean: market to index to statistic entry, where
        // the innermost value is either a StatisticInfo or a List of them.
        Hashtable<TwoValueBean, Hashtable<TwoValueBean, Hashtable<TwoValueBean, Object>>> treeComposition = treeInfo.getTreeCompositon();
        /*
         * mercati
         */
        Set<TwoValueBean> set = treeComposition.keySet();
        // A TreeSet with TwoValuesComaparator orders the keys by description; keys whose
        // descriptions compare equal are kept only once, so such a sibling would not get its own
        // node.
        TreeSet<TwoValueBean> keys = new TreeSet<TwoValueBean>(new TwoValuesComaparator());
        keys.addAll(set);

        Iterator<TwoValueBean> iterator = keys.iterator();
        while (iterator.hasNext()) {
            TwoValueBean twoValue = iterator.next();

            DefaultMutableTreeNode category = new DefaultMutableTreeNode(twoValue);
            // Market nodes hold the TwoValueBean, whose id the constructor's default selection and
            // the renderer both read.
            top.add(category);
            /*
             * indici
             */
            Hashtable<TwoValueBean, Hashtable<TwoValueBean, Object>> nodes = treeComposition.get(twoValue);
            // Index level of the current market, sorted the same way.
            Set<TwoValueBean> s0 = nodes.keySet();
            TreeSet<TwoValueBean> s0Keys = new TreeSet<TwoValueBean>(new TwoValuesComaparator());
            s0Keys.addAll(s0);

            Iterator<TwoValueBean> iterator2 = s0Keys.iterator();
            while (iterator2.hasNext()) {
                TwoValueBean desc = iterator2.next();
                DefaultMutableTreeNode descNode = new DefaultMutableTreeNode(desc);
                category.add(descNode);

                /*
                 * due possibilita': o ho un ulteriore livello di gerarchizzazio
                 * oppure sono direttamen tai nodi foglia
                 */
                Hashtable<TwoValueBean, Object> infoDict = nodes.get(desc);
                // Entries under one index, sorted by description of their type key.
                Set<TwoValueBean> s1 = infoDict.keySet();
                TreeSet<TwoValueBean> s1Keys = new TreeSet<TwoValueBean>(new TwoValuesComaparator());
                s1Keys.addAll(s1);

                Iterator<TwoValueBean> iterator3 = s1Keys.iterator();
                while (iterator3.hasNext()) {
                    TwoValueBean typeName = iterator3.next();
                    Object n = infoDict.get(typeName);
                    // A StatisticInfo value becomes a leaf directly under the index node.
                    if (n instanceof StatisticInfo) {
                        DefaultMutableTreeNode leaf = new DefaultMutableTreeNode(n);
                        descNode.add(leaf);
                    } else {
                        /*
                         * in questopunto creo il nodo di second level
                         */
                        DefaultMutableTreeNode subNode = null;
                        // A list value creates one second-level node named by the first element's
                        // leaf key and leaf, and every element of the list becomes a leaf under
                        // it; an empty list adds no node.
                        List<StatisticInfo> infoList = (List) n;
                        Iterator<StatisticInfo> iterator4 = infoList.iterator();
                        while (iterator4.hasNext()) {
                            StatisticInfo info = iterator4.next();
                            // The second-level node is created lazily, on the first element, so it
                            // is never added empty.
                            if (subNode == null) {
                                subNode = new DefaultMutableTreeNode(new TwoValueBean(info.getLeafKey(), info.getLeaf()));
                                descNode.add(subNode);
                            }
                            DefaultMutableTreeNode leaf = new DefaultMutableTreeNode(info);
                            subNode.add(leaf);
                        }

                    }
                }
            }
        }
    }

    /**
     * Builds the right-hand panel and returns it wrapped in containerPanel. The tables, their
     * models and highlighters are created only on the first call or when reloadTF is true, keeping
     * any data already shown; other calls only re-lay out the existing tables to follow
     * showInfoPanel and whether a worst statistic exists.
     */
    protected JPanel createTablesPanel(boolean reloadTF) {

        // Reset here and set true only when the worst table is actually added to the layout.
        isWorstVisible = false;
        /*
         * le tabelle si creano solo la prima volta o al cambio di table format
         */
        if (reloadTF || tableScrollPane == null) {
            /*
             * recupero eventuale vecchio modello dati,se c'e' resetto tutti i
             * listener e il registro globale
             */
            TableDataI bestData = null;
            // Current data of both tables, kept so that a table format reload shows the same rows
            // in the new tables.
            TableDataI worstData = null;
            if (tableDataSourceBest != null) {
                // The old tables stop listening to the old models before the new models and tables
                // replace them.
                tableDataSourceBest.removeTableModelListener(tableBest);
                tableDataSourceWorst.removeTableModelListener(tableWorst);
                bestData = tableDataSourceBest.getDataSource();
                worstData = tableDataSourceWorst.getDataSource();
                // Only a format reload detaches the statistic, index and price listeners; they are
                // added again at the end of this block, after the new models exist.
                if (reloadTF) {
                    removeTableDataListners();
                }
            }
            /*
             * crea la tabella dragabble
             */
            tableDataSourceBest = new TableModelSorter(tableFormat, dataFormat, application);
            // Sortable model and a draggable table for the best ranking; the model gets its table
            // later through setTable.
            tableBest = new DragSourceTable(tableDataSourceBest, tableFormat, true, CustomTableCellRenderer.ALLOW_SELECTION, true);
            ((DragSourceTable) tableBest).setDragParameters(14, 6);
            // Highlighter over the columns the format monitors, set up from the user's current
            // highlight switch, mode and colours.
            dataChangeHighlighterBest = new TableDataChangeHighlighter(this, tableBest, tableFormat.getMonitoredColums());
            dataChangeHighlighterBest.setEnabled(application.getHighlighterStatus());
            dataChangeHighlighterBest.setMonocromatic(application.getHighlighterMonocromatic());
            dataChangeHighlighterBest.setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()), new Color(
                application.getUserSetup().getBiColor2()));
            /*
             * setto i diversi colori da graphic service
             */
            tableBest.setBackground(tableBGColor);
            // Odd rows get their own background and foreground to give striped rows.
            tableBest.setOddBgRowColor(tableODDBGColor);
            tableBest.setForeground(tableFGColor);
            tableBest.setOddFgRowColor(tableODDFGColor);
            tableBest.setFont(contentFont);
            tableBest.setRowHeight(contentFont.getSize() + 3);
            tableBest.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
            tableBest.getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Color.white));
            tableBest.setGridColor(headerBGColor);
            tableBest.getTableHeader().setBackground(headerBGColor);
            tableBest.getTableHeader().setForeground(headerFGColor);
            tableBest.getTableHeader().setFont(headerFont);
            tableBest.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, Color.white));

            // The model keeps a reference to its table, which the sorter can use when reordering
            // rows.
            tableDataSourceBest.setTable(tableBest);
            /*
             * setto dati recuperati in sostituzione oppure se non avevo
             * recuperato nulla creo il vettore di 10 righe vuote per fare in
             * modo che la tabella sia sempre di 10 righe
             */
            if (bestData == null) {
                // First build: ten rows with field 0 set to the positions 0 to 9, so the tables
                // show ten numbered empty rows before any data arrives.
                emptyData = new UpdatableTableData(14, new Object[RANKING_DEPTH][34]);
                for (int i = 0; i < emptyData.getRowCount(); i++) {
                    emptyData.setRowDataField(i, 0, new Integer(i));
                }
                // The best table uses the template itself; the worst table and every refresh use
                // clones, so no two tables share one row array.
                bestData = emptyData;
            }
            // Either the rows kept from the old model or the empty template.
            tableDataSourceBest.setData(bestData);

            /*
             * crea la tabella dei dati di sotto
             */
            tableDataSourceWorst = new TableModelSorter(tableFormat, dataFormat, application);
            // The worst table mirrors the best one's set-up but has no header of its own in the
            // layout.
            tableWorst = new DragSourceTable(tableDataSourceWorst, tableFormat, true, CustomTableCellRenderer.ALLOW_SELECTION, true);
            ((DragSourceTable) tableWorst).setDragParameters(14, 6);

            dataChangeHighlighterWorst = new TableDataChangeHighlighter(this, tableWorst, tableFormat.getMonitoredColums());
            dataChangeHighlighterWorst.setEnabled(application.getHighlighterStatus());
            dataChangeHighlighterWorst.setMonocromatic(application.getHighlighterMonocromatic());
            dataChangeHighlighterWorst.setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()), new Color(
                application.getUserSetup().getBiColor2()));
            /*
             * setto i diversi colori da graphic service
             */
            tableWorst.setBackground(tableBGColor);
            tableWorst.setOddBgRowColor(tableODDBGColor);
            tableWorst.setForeground(tableFGColor);
            tableWorst.setOddFgRowColor(tableODDFGColor);
            tableWorst.setFont(contentFont);
            tableWorst.setRowHeight(contentFont.getSize() + 3);
            tableWorst.setGridColor(headerBGColor);
            tableWorst.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.white));
            // The worst table shares the best table's column model, so moving or resizing a column
            // in the best header changes both tables, and the best header serves for both.
            tableWorst.setColumnModel(tableBest.getColumnModel());
            tableDataSourceWorst.setTable(tableWorst);
            if (worstData == null) {
                // A clone of the empty template gives the worst table its own ten rows.
                worstData = (UpdatableTableData) emptyData.clone2();
            }
            tableDataSourceWorst.setData(worstData);
            /*
             * e' un ordinamento solo qualora ci sia un cambiamento di table
             * format
             */
            if (reloadTF) {
                /*
                 * in questo caso cambiano le configurazioni delle colonne
                 * bisogna riflettere l'ordinamento su tutte e due le liste
                 * soprattutto sulla peggiore che è disordinata causa prior
                 */
                ctrValColumIndex = tableFormat.getColumnVisibleIndex("countervalue");
                // The new format may have moved or hidden the sortable columns, so their visible
                // indexes are read again.
                volumeColumIndex = tableFormat.getColumnVisibleIndex("volume");
                varPercColumnIndex = tableFormat.getColumnVisibleIndex("percentageChange");
                // Both tables are re-sorted on the current sort column: the best one with
                // sortByColumn and true, the worst with sortByColumnNotNull and false; with no
                // sort column the rows stay in the order received.
                if (selectedColumn >= 0) {
                    ((TableModelSorter) tableDataSourceBest).sortByColumn(selectedColumn, true);
                    ((TableModelSorter) tableDataSourceWorst).sortByColumnNotNull(selectedColumn, false);
                }

                /*
                 * riaggiungo i listener della finestra
                 */
                addTableDataListners();
            }

        }
        /*
         * ora costruisco i componenti grafici
         */
        tablesPanel = GraphicUtil.createPanelWithInsets();
        // Rebuilt on every call, whether or not the tables were recreated.
        tablesPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.white));
        tablesPanel.setBackground(bgColor);
        // GridBag rows in column 0: 0 best label, 1 best header, 2 best table, 3 worst label, 4
        // worst table, 5 info panel; column 1 holds empty labels in rows 1 to 4.
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        tablesPanel.setLayout(gbl);
        /*
         * la jlabel contenente la scritta migliori in alto a sinistra
         */
        gbc.insets = new Insets(0, 3, 0, 0);
        // Fill both ways with full horizontal weight so the tables stretch across the panel width.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        /*
         * refresho la jlabel dei migliori
         */
        if (selectedInfo != null && ("SOSP".equals(selectedInfo.getStatisticType()))) {
            // For the "SOSP" statistic type the best label uses the "ST_SOSP" text instead of the
            // generic best label; refresh applies the same rule to the existing label.
            migliori = new JLabel(application.getResourceString("ST_SOSP"));
        } else {
            migliori = new JLabel(application.getResourceString("BEST_LABEL"));
        }
        migliori.setFont(bold);
        migliori.setForeground(fgColor);
        // Best label with a 3-pixel left inset; the header and table below it sit at zero inset.
        GraphicUtil.gblAdd(tablesPanel, migliori, gbc, 0, 0, 1, 1);
        gbc.insets = new Insets(0, 0, 0, 0);
        // The best table's header is laid out by hand because the tables are not placed inside
        // their own scroll panes.
        GraphicUtil.gblAdd(tablesPanel, tableBest.getTableHeader(), gbc, 0, 1, 1, 1);
        GraphicUtil.gblAdd(tablesPanel, tableBest, gbc, 0, 2, 1, 1);
        gbc.insets = new Insets(0, 3, 0, 0);
        // The worst label and table are laid out only when the selected statistic has a related
        // id; refreshMe rebuilds the panel whenever this state changes.
        if (worstStatisticId != null) {
            peggiori = new JLabel(application.getResourceString("WORST_LABEL"));
            peggiori.setFont(bold);
            peggiori.setForeground(fgColor);
            GraphicUtil.gblAdd(tablesPanel, peggiori, gbc, 0, 3, 1, 1);
            gbc.insets = new Insets(0, 0, 0, 0);
            // Row 4 holds the worst table without a header; it shares the column model of the best
            // table above.
            GraphicUtil.gblAdd(tablesPanel, tableWorst, gbc, 0, 4, 1, 1);
            isWorstVisible = true;

        }
        gbc.weightx = 1.0;
        gbc.insets = new Insets(0, 0, 3, 0);
        // The info panel, with its chart, is created once and then reused by every rebuild, so its
        // labels and chart keep their state when the layout changes.
        if (this.infoComponent == null)
            infoComponent = createInfoPanel();
        if (showInfoPanel)
            GraphicUtil.gblAdd(tablesPanel, infoComponent, gbc, 0, 5, 1, 1);
        /*
         * la colonna delle label sulla destra
         */
        gbc.anchor = GridBagConstraints.EAST;
        // Empty labels in column 1 fill the east side of each row.
        gbc.insets = new Insets(0, 0, 0, 0);
        GraphicUtil.gblAdd(tablesPanel, new JLabel(), gbc, 1, 1, 1, 1);
        GraphicUtil.gblAdd(tablesPanel, new JLabel(), gbc, 1, 2, 1, 1);
        GraphicUtil.gblAdd(tablesPanel, new JLabel(), gbc, 1, 3, 1, 1);
        if (showInfoPanel)
            GraphicUtil.gblAdd(tablesPanel, new JLabel(), gbc, 1, 4, 1, 1);

        // Putting the tables panel in the North of a BorderLayout keeps it at its preferred
        // height, with an empty label taking the rest of the space.
        containerPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        containerPanel.setBackground(bgColor);
        containerPanel.setLayout(new BorderLayout(0, 0));
        containerPanel.add("North", tablesPanel);
        containerPanel.add("Center", new JLabel());
        /*
         * il doppio click su simbolo o nome apre il book dello strumento
         */
        if (tableMouseAdapter == null) {
            // A left double-click on a cell of the "symbol" or "name" column opens the book for
            // that row's instrument through detachOrderEntry, with the same ten parameters the
            // popup uses.
            tableMouseAdapter = new MouseAdapter() {

                public void mousePressed(MouseEvent e) {
                    if (SwingUtilities.isLeftMouseButton(e)) {
                        Object source = e.getSource();
                        // The source is checked because the listener is shared by both tables.
                        if (source != null && source instanceof Table) {
                            // The handler runs on mouse press, where the second press of a double
                            // click has a click count of 2.
                            if (e.getClickCount() == 2) {
                                Table table = (Table) source;
                                TableDataSource tableDataSource = (TableDataSource) table.getModel();
                                java.awt.Point p = e.getPoint();
                                int col = table.columnAtPoint(p);
                                int row = table.rowAtPoint(p);
                                TableDataI dataSource = tableDataSource.getDataSource();
                                if (dataSource != null && row >= 0 && col >= 0) {
                                    /*
                                     * partendo dalla colonna delle view ricevo
                                     * quella del model. Con la riga uso una
                                     * logica simile
                                     */
                                    int modelColumn = table.convertColumnIndexToModel(col);
                                    // Both view indexes are converted to model indexes, because
                                    // the columns may have been moved and the rows sorted.
                                    int modelRow = table.convertViewRowToModel(row);
                                    String columnName = "";
                                    if (modelColumn > -1) {
                                        // The column name is looked up in the table format by
                                        // model index.
                                        columnName = tableFormat.getColumn(modelColumn).getColumnName();
                                        if (columnName.equals("symbol") || columnName.equals("name")) {
                                            // Field 6 of the model row holds the instrument id;
                                            // the empty template rows have none, so
                                            // double-clicking them does nothing.
                                            String instrId = (String) dataSource.getRowData(modelRow).getFieldValue(6);

                                            if (instrId != null) {
                                                Object[] params = { application, instrId, new Integer(5), new Integer(0), Boolean.valueOf(false), null, null, null, null, null };
                                                detachOrderEntry.setConstructorParameters(params);
                                                detachOrderEntry.perform();
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            };
            // Attached once, on the first build; a later format reload attaches it to the new
            // tables in the block below.
            tableWorst.addMouseListener(tableMouseAdapter);
            tableBest.addMouseListener(tableMouseAdapter);
        }

        // New tables from a format reload start with no listeners, so the double-click and popup
        // listeners are attached to them here.
        if (reloadTF) {
            tableWorst.addMouseListener(tableMouseAdapter);
            tableBest.addMouseListener(tableMouseAdapter);
            tableBest.addMouseListener(popupListener);
            tableWorst.addMouseListener(popupListener);
        }

        return containerPanel;
    }

    /**
     * tolgo tutti i listeners dal registro globale rieltivi alle statistiche
     */
    private synchronized void removeTableDataListners() {
        // Detaches this window from the statistics, the index and the per-instrument price
        // updates, and stops both highlighters; used only before a table format reload. It is
        // synchronized on the window, as is addTableDataListners and the body of refreshMe.
        if (bestStatisticId != null) {
            application.getStatisticsManager().removeUpdateListner(bestStatisticId, statisticsUpdateListener);
        }
        if (worstStatisticId != null) {
            application.getStatisticsManager().removeUpdateListner(worstStatisticId, statisticsUpdateListener);
        }
        if (indexInstrumenId != null) {
            application.getStockInfoManager().removeUpdateListner(indexInstrumenId, indexUpdateListener);
        }
        // The highlighters watch the old tables, which are about to be replaced.
        dataChangeHighlighterBest.stop();
        dataChangeHighlighterWorst.stop();
        // The double-click handler is taken off the old tables here; the format reload path
        // attaches it to the new ones.
        tableBest.removeMouseListener(tableMouseAdapter);
        tableWorst.removeMouseListener(tableMouseAdapter);

        // Price listeners were registered for composition entries only when the market is not
        // delayed, so the same test guards their removal.
        if (statisticsUpdateListener != null && !isDelay) {
            String[] array = statisticsUpdateListener.bestComposition;
            for (int i = 0; array != null && i < array.length; i++) {
                if (array[i] != null) {
                    application.getStockInfoManager().removeUpdateListner(array[i], bestPriceUpdateListener);
                }
            }
        }
        if (statisticsUpdateListener != null && !isDelay) {
            String[] array = statisticsUpdateListener.worstComposition;
            for (int i = 0; array != null && i < array.length; i++) {
                if (array[i] != null) {
                    application.getStockInfoManager().removeUpdateListner(array[i], worstPriceUpdateListener);
                }
            }
        }
    }

    /**
     * aggiungo i listeners relativi al registro
     */
    private synchronized void addTableDataListners() {
        // Mirror of removeTableDataListners: attaches the statistics listener, the index listener
        // and, when not delayed, the price listeners for each non-null instrument of both
        // compositions.
        if (bestStatisticId != null) {
            application.getStatisticsManager().addUpdateListner(bestStatisticId, statisticsUpdateListener);
        }
        if (worstStatisticId != null) {
            application.getStatisticsManager().addUpdateListner(worstStatisticId, statisticsUpdateListener);
        }
        if (indexInstrumenId != null) {
            application.getStockInfoManager().addUpdateListner(indexInstrumenId, indexUpdateListener);
        }

        // Null entries mark ranking positions without an instrument and are skipped.
        if (statisticsUpdateListener != null && !isDelay) {
            String[] array = statisticsUpdateListener.bestComposition;
            for (int i = 0; array != null && i < array.length; i++) {
                if (array[i] != null) {
                    application.getStockInfoManager().addUpdateListner(array[i], bestPriceUpdateListener);
                }
            }
        }
        if (statisticsUpdateListener != null && !isDelay) {
            String[] array = statisticsUpdateListener.worstComposition;
            for (int i = 0; array != null && i < array.length; i++) {
                if (array[i] != null) {
                    application.getStockInfoManager().addUpdateListner(array[i], worstPriceUpdateListener);
                }
            }
        }

    }

    /**
     * Builds the chart side of the info panel: takes the tick-by-tick chart from the charting
     * system, hides its toolbar, applies the three stored chart colours and sizes it to half the
     * best table width by 140 pixels. When the charting system throws IllegalStateException a
     * blank panel of the same size is returned, so the layout stays the same.
     */
    protected JComponent getChart() {
        JComponent scroll = null;
        try {
            /*
             * impianto il grafico
             */
            chartManager = ChartingSystem.getInstance().getTickByTickGraphic();
            /*
             * tirero' fuori il panel che contiene il grafico e nascondo la
             * toolbar
             */
            tickByTick = (TickByTickChart) (Object) chartManager.getChartComponent().getPanel();
            // The panel is cast through Object to TickByTickChart; the toolbar is hidden in this
            // window.
            tickByTick.setToolbarVisible(false);
            /*
             * setto leproprietà del grafico
             */
            Hashtable<String, Object> p = new Hashtable<String, Object>();
            // The chart receives the three colours under property names in one call; later changes
            // to the colour fields reach the chart only if applied to it again.
            p.put("XGRID_COLOR_PROPERTY", axisColor);
            p.put("PLOT_LAST_COLOR_PROPERTY", plotColor);
            p.put("BACKGROUND_COLOR_PROPERTY", bgColorChart);
            tickByTick.setNewProperty(p);
            /*
             * impostare la dimensione del ChartComponent
             */
            Dimension dim = tableBest.getPreferredSize();
            // Half the best table width minus one pixel, the same width given to the info panel,
            // so the two sit side by side.
            tickByTick.setPreferredSize(new Dimension(dim.width / 2 - 1, 140));

            /*
             * lo metto in uno scroll pane
             */
            scroll = new JScrollPane(tickByTick);
            // The top and side border in the window background colour separates the chart from the
            // table above.
            scroll.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, bgColor));
        } catch (IllegalStateException e) {
            // Fallback placeholder keeps the same preferred size as the chart would have.
            scroll = new JPanel();
            scroll.setPreferredSize(new Dimension(tableBest.getPreferredSize().width / 2 - 1, 140));
        }
        return scroll;

    }

    /**
     * Starts the chart for the given instrument, or with no instrument when the id is null,
     * through a SwingWorker; failures go to the application's exception handler and nothing
     * happens when no chart manager exists.
     */
    public void startGraphic(final String instrumentId) {
        SwingWorker sw = new SwingWorker() {

            public Object construct() {
                try {
                    // chartManager stays null when getChart fell back to the blank panel, and then
                    // no chart is started.
                    if (instrumentId != null && chartManager != null) {
                        chartManager.startGraphic(instrumentId);
                    } else if (chartManager != null) {
                        chartManager.startGraphic();
                    }
                } catch (Exception e) {
                    application.handleException(e);
                }
                return null;
            }
        };
        sw.start();
    }

    /**
     * Builds the index info panel: six rows in a SpringLayout grid for name with trend icon, last
     * price, percentage change, volume, max and min, and the chart from getChart to the east. The
     * value labels start as " 00 " and are filled by IndexUpdateListener.
     */
    protected JPanel createInfoPanel() {
        /*
         * creo il panel marginato
         */
        JPanel infoPanel = GraphicUtil.createPanelWithInsets();
        // White background for the info panel and each row, independent of the window colours.
        infoPanel.setBackground(Color.white);
        infoPanel.setLayout(new SpringLayout());

        // Name, price and percentage change use a font five points bigger than the default; the
        // other values are bold at normal size.
        Font big = new Font(df.getName(), Font.BOLD, df.getSize() + 5);
        Font bold = new Font(df.getName(), Font.BOLD, df.getSize());

        /*
         * prima zona, Nome indice + trend
         */
        indexNameLab = new JLabel("INDEX");
        indexNameLab.setFont(big);
        // The trend label starts with the "trendInv" image, also used when the trend is "=" or
        // "0".
        trendLab = new JLabel(application.getImage("trendInv"));

        JPanel upperPanel = GraphicUtil.createPanelWithInsets();
        upperPanel.setLayout(new BorderLayout(0, 0));
        upperPanel.setBackground(Color.white);
        upperPanel.add("Center", indexNameLab);
        upperPanel.add("East", trendLab);

        JLabel price = new JLabel(application.getResourceString("CC_lastPrice").toUpperCase());
        price.setFont(bold);
        // Placeholder text refresh puts back each time the index changes.
        indexPriceLab = new JLabel(" 00 ");
        indexPriceLab.setFont(big);

        JLabel varPerc = new JLabel(application.getResourceString("VAR_PERC_LABEL").toUpperCase());
        varPerc.setFont(bold);
        indexVarPercLab = new JLabel(" 00 ");
        indexVarPercLab.setFont(big);

        JLabel volume = new JLabel(application.getResourceString("CC_volume").toUpperCase());
        volume.setFont(bold);
        indexVolLab = new JLabel(" 00 ");
        indexVolLab.setFont(bold);

        JLabel max = new JLabel("MAX");
        max.setFont(bold);
        JLabel min = new JLabel("MIN");
        min.setFont(bold);
        indexMaxLab = new JLabel(" 00 ");
        indexMaxLab.setFont(bold);
        indexMinLab = new JLabel(" 00 ");
        indexMinLab.setFont(bold);
        Dimension dim = tableBest.getPreferredSize();
        // Half the best table width minus one, matching the chart width so both halves fit under
        // the table.
        infoPanel.setPreferredSize(new Dimension(dim.width / 2 - 1, 140));
        JPanel container1 = GraphicUtil.createPanelWithInsets();
        container1.setBackground(Color.white);
        container1.setLayout(new BorderLayout(0, 0));
        container1.add("Center", price);
        container1.add("East", indexPriceLab);
        JPanel container2 = GraphicUtil.createPanelWithInsets();
        container2.setBackground(Color.white);
        container2.setLayout(new BorderLayout(0, 0));
        container2.add("Center", varPerc);
        container2.add("East", indexVarPercLab);
        JPanel container3 = GraphicUtil.createPanelWithInsets();
        container3.setBackground(Color.white);
        container3.setLayout(new BorderLayout(0, 0));
        container3.add("Center", volume);
        container3.add("East", indexVolLab);
        JPanel container4 = GraphicUtil.createPanelWithInsets();
        container4.setBackground(Color.white);
        container4.setLayout(new BorderLayout(0, 0));
        container4.add("Center", max);
        container4.add("East", indexMaxLab);
        JPanel container5 = GraphicUtil.createPanelWithInsets();
        container5.setBackground(Color.white);
        container5.setLayout(new BorderLayout(0, 0));
        container5.add("Center", min);
        container5.add("East", indexMinLab);

        // Exactly six rows are added, matching the six rows and one column given to
        // makeSpringCompactGrid below.
        infoPanel.add(upperPanel);
        infoPanel.add(container1);
        infoPanel.add(container2);
        infoPanel.add(container3);
        infoPanel.add(container4);
        infoPanel.add(container5);

        // Six rows, one column, 3-pixel initial offset and 3-pixel padding between cells.
        GraphicUtil.makeSpringCompactGrid(infoPanel, 6, 1, 3, 3, 3, 3);
        JPanel container = GraphicUtil.createPanelWithInsets();
        container.setBackground(Color.white);
        container.setLayout(new BorderLayout(0, 0));
        container.add("Center", infoPanel);
        // getChart is called here, and so only once, since the info panel is created once.
        container.add("East", getChart());
        return container;

    }

    /*
     * refresh della tabella/grafico quando si cliccala'albero poi si seleziona
     * uno degli indici
     */
    public void refreshMe() {
        // Reloads the data for the selected tree node through a SwingWorker. Only a leaf loads
        // data: it becomes selectedInfo, refresh resubscribes everything, and the tables panel is
        // rebuilt when the worst table's presence no longer matches the new statistic.
        SwingWorker sw = new SwingWorker() {

            public Object construct() {
              // The lock on the window orders this work against the synchronized listener add and
              // remove methods, so two selections in quick succession refresh one after the other.
              synchronized (StatisticsWindow.this) {

                DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();

                // Nothing selected, as when the default statistic was not found: no data is
                // loaded.
                if (node == null)
                    return null;

                Object nodeInfo = node.getUserObject();

                // Only leaves are handled, since createNodes puts StatisticInfo objects only in
                // leaves; selecting a market, index or second-level node leaves the tables
                // unchanged.
                if (node.isLeaf()) {
                    StatisticInfo info = (StatisticInfo) nodeInfo;
                    selectedInfo = info;
                    /*
                     * chiamo il refresh
                     */
                    refresh();
                    /*
                     * creo o distruggo il pannello di destra a seconda del
                     * mercato
                     */
                    if ((isWorstVisible && worstStatisticId == null) || (!isWorstVisible && worstStatisticId != null)) {
                        // refresh has already set worstStatisticId, so this test compares the new
                        // statistic with the current layout, for example moving from a statistic
                        // with a related id to one without removes the worst table.
                        hideShowWorstPanel();
                    }
                }
                // A non-null result marks that a selection was handled; the null return above
                // marks none.
                return new Object();
              }
            }
        };
        sw.start();
    }

    /**
     * Cattura oggetto della selezione dall'albero..
     * 
     * @param e
     */
    public void valueChanged(TreeSelectionEvent e) {
        // Every selection change reloads through refreshMe, which ignores non-leaf nodes.
        refreshMe();
    }

    /**
     * Switches the window to selectedInfo. When the index changes, the old index is unsubscribed
     * and the info labels, flag and chart restart for the new one. The old statistic and price
     * subscriptions are dropped in the background and both tables reset to empty rows, then the
     * sort column is chosen from the statistic type (CTR counter value, VP percentage change, VOL
     * volume, otherwise -1) and the new statistics are subscribed. selectedInfo must not be null.
     */
    public void refresh() {
        /*
         * se si ripulisce la tabella si deve anche sganciare dai vecchi update
         * listener lo STESSO INDICE RIPETUTO
         */

        String newIndexId = selectedInfo == null ? null : "-" + selectedInfo.getIndexId();
        // The index id is "-" plus the statistic's index id, so index "X" becomes "-X"; when it
        // equals the current one the index subscription and chart are left running.
        if (indexInstrumenId == null || !indexInstrumenId.equals(newIndexId)) {
            /*
             * va nuovamente sottoscritto l'indice al quale si riferisce la
             * statistica
             */
            if (indexInstrumenId != null) {
                // Unsubscribed before the field is overwritten, because the field is the only
                // record of the old id.
                application.getStockInfoManager().unsubscribe(indexInstrumenId, indexUpdateListener);
            }
            indexInstrumenId = newIndexId;
            // The index name label shows field 6 of the index's registry row.
            indexAnag = application.getStockAnagManager().getRowAnagFromInstrumentId(indexInstrumenId);
            indexNameLab.setText((String) indexAnag.getFieldValue(6));
            trendLab.setIcon(application.getImage("trendInv"));
            // Values from the previous index are cleared so they are not shown beside the new name
            // until its first update arrives.
            indexPriceLab.setText(" 00 ");
            indexVarPercLab.setText(" 00 ");
            indexVolLab.setText(" 00 ");
            indexMaxLab.setText(" 00 ");
            indexMinLab.setText(" 00 ");
            // The flag image is named after the node key plus "_FLAG", the same scheme the tree
            // renderer uses.
            String iconName = selectedInfo.getNodeKey();
            iconName = iconName + "_FLAG";
            indexNameLab.setIcon(application.getImage(iconName));
            /*
             * chiamare il grafico
             */
            startGraphic(indexInstrumenId);
            // Subscribed after the labels are reset, so the first update fills them.
            application.getStockInfoManager().subscribe(indexInstrumenId, indexUpdateListener);
        }
        /*
         * occorre resettare le liste prima della nuova sottoscrizione
         */
        if (statisticsUpdateListener != null) {
            // The old ids and compositions, and the old delay flag, are passed before they change
            // below; the unsubscription runs on its own thread and keeps the old composition
            // arrays even after the fields are replaced.
            unsubcribe(bestStatisticId, statisticsUpdateListener.bestComposition, worstStatisticId, statisticsUpdateListener.worstComposition, isDelay);
            // Fresh composition arrays, so a later unsubscribe does not act on instruments already
            // handed to the background thread.
            statisticsUpdateListener.bestComposition = new String[RANKING_DEPTH];
            // Each table gets its own clone of the ten empty rows.
            tableDataSourceBest.setData((TableDataI) emptyData.clone2());
            statisticsUpdateListener.worstComposition = new String[RANKING_DEPTH];
            tableDataSourceWorst.setData((TableDataI) emptyData.clone2());
        } else {
            // Created once and reused for every later statistic; its constructor needs the data
            // formats.
            statisticsUpdateListener = new StatisticsUpdateListener();
        }

        /*
         * capire l'indice di colonna della tabella che può essere usato per
         * l'ordinamento
         */
        if ("CTR".equals(selectedInfo.getStatisticType()))
            selectedColumn = ctrValColumIndex;
        else if ("VP".equals(selectedInfo.getStatisticType()))
            selectedColumn = varPercColumnIndex;
        else if ("VOL".equals(selectedInfo.getStatisticType()))
            selectedColumn = volumeColumIndex;
        else
            selectedColumn = -1;

        /*
         * la sottoscrizione varia a seconda del mercato
         */
        if (selectedInfo.getRelatedId() != null) {
            // A related id means a best and worst pair: both statistics are subscribed in one call
            // and the worst table is shown.
            bestStatisticId = selectedInfo.getStatisticId();
            worstStatisticId = selectedInfo.getRelatedId();
            marketId = selectedInfo.getMarketId();
            // Delay is decided per market from the user's blocked markets; it controls price
            // subscriptions and the title marker.
            isDelay = marketId != null && application.getUserManager().isABlockedMatket(marketId);
            // Subscribing last means updates that arrive find bestStatisticId and worstStatisticId
            // already set, which StatisticsUpdateListener uses to route rows.
            statisticsManager.multipleSubscribe(new String[] { selectedInfo.getStatisticId(), selectedInfo.getRelatedId() }, statisticsUpdateListener);
        } else {
            bestStatisticId = selectedInfo.getStatisticId();
            marketId = selectedInfo.getMarketId();
            isDelay = marketId != null && application.getUserManager().isABlockedMatket(marketId);
            // No related id: worstStatisticId is cleared, so refreshMe removes the worst table and
            // updates for the old worst statistic are ignored.
            worstStatisticId = null;
            statisticsManager.subscribe(selectedInfo.getStatisticId(), statisticsUpdateListener);
        }
        /*
         * refresho la jlabel dei migliori
         */
        if ("SOSP".equals(selectedInfo.getStatisticType())) {
            migliori.setText(application.getResourceString("ST_SOSP"));
        } else {
            migliori.setText(application.getResourceString("BEST_LABEL"));
        }
        // The title is rebuilt after isDelay is set, so the delayed marker matches the new market.
        setNewTitle(selectedInfo);

    }

    /**
     * Builds the title as the ranking label, "- ", then node, subnode, optional leaf and statistic
     * type joined by "-", each decoded through its "ST_" resource or left raw when none exists.
     * For node A, subnode B, no leaf and type C the title is the label followed by "- A-B-C", and
     * a delayed market adds "-*DELAYED*".
     */
    private void setNewTitle(StatisticInfo info) {
        StringBuffer sb = new StringBuffer(application.getResourceString("rankingLabel"));
        String node = application.getResourceString(DECODE_PREFIX + info.getNodeKey());
        if (node == null) {
            node = info.getNode();
        }
        // The first separator has a trailing space; the later ones do not.
        sb.append("- ");
        sb.append(node);
        String subNode = application.getResourceString(DECODE_PREFIX + info.getSubnodeKey());
        if (subNode == null) {
            subNode = info.getSubnode();
        }
        sb.append("-");
        sb.append(subNode);
        // The leaf part appears only for statistics that sit under a second-level node.
        if (info.getLeaf() != null) {
            String leaf = application.getResourceString(DECODE_PREFIX + info.getLeafKey());
            if (leaf == null) {
                leaf = info.getLeaf();
            }
            sb.append("-");
            sb.append(leaf);
        }
        String type = application.getResourceString(DECODE_PREFIX + info.getStatisticType());
        if (type == null) {
            type = info.getStatisticType();
        }
        sb.append("-");
        sb.append(type);
        // The marker shows that no live price subscriptions are made for this market.
        if (isDelay) {
            sb.append("-*DELAYED*");
        }
        setTitle(sb.toString());
    }

    /**
     * faccio la hide and show del'albero
     */
    protected void hideShowTree() {
        // Toggles the tree while keeping the tables the same width: closing shrinks the window by
        // the divider location and moves the divider to 0; opening widens it so the divider can
        // sit at 150. Example: width 900 with divider 170 becomes 730 with divider 0, and
        // reopening gives 730 + 150 - 0 = 880.
        Dimension d = getSize();
        int dl = splitPane.getDividerLocation();
        // 5 pixels is the same threshold the popup uses to name the toggle.
        if (dl >= 5) {
            /*
             * devo chiudere l'albero
             */
            Dimension d1 = new Dimension(d.width - dl, d.height);
            // The window is resized before the divider moves, so the tables keep their width.
            this.setSize(d1);
            splitPane.setDividerLocation(0);
        } else {
            /*
             * devo aprire l'albero
             */
            Dimension d1 = new Dimension(d.width + 150 - dl, d.height);
            // Reopening always puts the divider at 150, whatever it was before closing.
            this.setSize(d1);
            splitPane.setDividerLocation(150);
        }
    }

    /**
     * Rebuilds the right-hand panel so the worst table appears or disappears to match
     * worstStatisticId, keeping the divider location. createTablesPanel(false) reuses the existing
     * tables and data.
     */
    protected void hideShowWorstPanel() {
        int dl = splitPane.getDividerLocation();
        // This local shadows the field, so the field keeps the scroll pane from the constructor
        // and createTablesPanel keeps reusing the tables.
        JScrollPane tableScrollPane = new JScrollPane(createTablesPanel(false));
        tableScrollPane.setBackground(confBgColor);
        tableScrollPane.getViewport().setBackground(bgColor);
        tableScrollPane.getHorizontalScrollBar()
            .setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(), confBgColor));
        tableScrollPane.getVerticalScrollBar()
            .setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), confBgColor));
        tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
        this.splitPane.setRightComponent(tableScrollPane);
        this.splitPane.setDividerLocation(dl);
    }

    /**
     * faccio la hide and show del'info panel
     */
    protected void hideShowInfoPanel() {
        // Flips the flag before rebuilding, because createTablesPanel reads it to decide whether
        // to lay out the reused info panel; the window height then grows or shrinks by the info
        // panel's preferred height and the divider keeps its place.
        showInfoPanel = !showInfoPanel;
        Dimension d = getSize();
        int dl = splitPane.getDividerLocation();
        JScrollPane tableScrollPane = new JScrollPane(createTablesPanel(false));
        tableScrollPane.setBackground(confBgColor);
        tableScrollPane.getViewport().setBackground(bgColor);
        tableScrollPane.getHorizontalScrollBar()
            .setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(), confBgColor));
        tableScrollPane.getVerticalScrollBar()
            .setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), confBgColor));
        tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
        this.splitPane.setRightComponent(tableScrollPane);
        // The info panel's preferred height, set to 140 in createInfoPanel plus its container, is
        // the height added or removed.
        Dimension d1 = infoComponent.getPreferredSize();
        if (showInfoPanel)
            this.setSize(new Dimension(d.width, d.height + d1.height));
        else
            this.setSize(new Dimension(d.width, d.height - d1.height));
        splitPane.setDividerLocation(dl);
    }

    /**
     * This window has no help entry name.
     */
    public String getHelpName() {
        return "";
    }

    /**
     * desottoscrive in background le statistiche e le loro composizioni
     */
    private void unsubcribe(final String bestStatisticId, final String[] bestComposition, final String worstStatisticId,
            final String[] worstComposition, final boolean delay) {
        // Drops the given statistics and, when not delayed, the price subscriptions of their
        // compositions on a new thread, so the caller does not wait for the managers. The ids and
        // arrays are the caller's old values, taken as parameters because the fields change right
        // after the call.
        Runnable runnable = new Runnable() {
            public void run() {
                if (bestStatisticId != null) {
                    // Each statistic's composition is unsubscribed only when that statistic id was
                    // set; the delay flag is the one of the market being left.
                    application.getStatisticsManager().unsubscribe(bestStatisticId, statisticsUpdateListener);
                    if (bestComposition != null && !delay) {
                        application.getStockInfoManager().multipleUnsubscribe(bestComposition, bestPriceUpdateListener);
                    }
                }
                if (worstStatisticId != null) {
                    application.getStatisticsManager().unsubscribe(worstStatisticId, statisticsUpdateListener);
                    if (worstComposition != null && !delay) {
                        application.getStockInfoManager().multipleUnsubscribe(worstComposition, worstPriceUpdateListener);
                    }
                }
            }
        };
        (new Thread(runnable)).start();
    }

    /**
     * Tree renderer that shows each node by its "ST_" resource text, with a flag image on non-leaf
     * rows and the leaf image on leaves, drawn without an opaque background.
     */
    public class MyDefaultTreeCellRenderer extends DefaultTreeCellRenderer {

        public MyDefaultTreeCellRenderer() {
            super();
            // Not opaque, so the tree background shows through unselected rows.
            this.setOpaque(false); // trasparenza
        }

        /**
         * Returns this same component for every row after setting its text, colours, enabled state
         * and icon; there is no per-row state beyond what is set here.
         */
        public Component getTreeCellRendererComponent(JTree tree, Object node, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

            Object value = ((DefaultMutableTreeNode) node).getUserObject();
            String stringValue;
            // For a TwoValueBean the key is its id; for any other user object, such as a
            // StatisticInfo leaf, the key is its toString.
            String key = (value instanceof TwoValueBean ? ((TwoValueBean) value).getId() : value.toString());

            // Missing resources fall back to the value's toString, so a market with no "ST_" text
            // shows the bean's own string form.
            stringValue = key != null ? application.getResourceString(DECODE_PREFIX + key) : value.toString();
            if (stringValue == null) {
                stringValue = value.toString();
            }

            // hasFocus and selected are protected fields of DefaultTreeCellRenderer that its
            // painting reads.
            this.hasFocus = hasFocus;

            setText(stringValue);

            if (sel) {
                setForeground(getTextSelectionColor());
            } else {
                setForeground(getTextNonSelectionColor());
            }

            // A disabled tree only sets disabled icons: the leaf image for leaves and the flag
            // image only for expanded folders.
            if (!tree.isEnabled()) {
                setEnabled(false);
                if (leaf) {
                    setDisabledIcon(getLeafIcon());
                } else if (expanded) {
                    // Flag images are named by node key plus "_FLAG", so every market and index
                    // node can carry its own image.
                    String iconName = key + "_FLAG";
                    Icon icon = application.getImage(iconName);
                    setDisabledIcon(icon);
                }
            } else {
                setEnabled(true);
                if (leaf) {
                    setIcon(getLeafIcon());
                } else {
                    // Enabled non-leaf rows always show the flag image, replacing the folder icons
                    // set in the constructor.
                    String iconName = key + "_FLAG";
                    Icon icon = application.getImage(iconName);
                    setIcon(icon);
                }
            }
            setComponentOrientation(tree.getComponentOrientation());

            selected = sel;

            return this;
        }

        /**
         * Always returns the tree's current font, so font changes on the tree reach the renderer
         * without reconfiguring it.
         */
        public Font getFont() {
            Font font = StatisticsWindow.this.tree.getFont();
            return font;
        }
    }

    /**
     * bisogna compilare il listener sull'indice
     * 
     */
    public class IndexUpdateListener implements UpdateListener {
        /**
         * Updates the info panel labels from the index's stock updates. A batch update is applied
         * row by row; each row sets price, volume, min, max, percentage change with green for zero
         * or above and red below, and the trend icon, leaving any label whose field is null
         * unchanged.
         */
        public boolean update(TableDataI data) {
            for (int i = 0; i < data.getRowCount(); i++) {
                update(data.getRowData(i), 0);
            }
            return true;
        }

        /**
         * Returns 0 in every case; the row value has no meaning for this listener.
         */
        public int update(DataI dataUpdate, int keyIndex) {
            int row = 0;
            /*
             * ricavo dati aggiornamento
             */
            Number price = (Number) dataUpdate.getFieldValue(22);
            Number volume = (Number) dataUpdate.getFieldValue(29);
            Number max = (Number) dataUpdate.getFieldValue(25);
            Number min = (Number) dataUpdate.getFieldValue(24);
            Number varPerc = (Number) dataUpdate.getFieldValue(26);
            String trend = (String) dataUpdate.getFieldValue(27);

            /*
             * informo le labels
             */
            if (price != null) {
                // Price, min and max use four decimals.
                indexPriceLab.setText(fourDigitFormat.format(price));
            }
            if (volume != null) {
                // Volume is truncated to an int before formatting.
                indexVolLab.setText(twoDigitFormat.format(volume.intValue()));
            }
            if (min != null) {
                indexMinLab.setText(fourDigitFormat.format(min));
            }
            if (max != null) {
                indexMaxLab.setText(fourDigitFormat.format(max));
            }
            if (varPerc != null) {
                indexVarPercLab.setText(twoDigitFormat.format(varPerc));
                // Zero counts as a gain, so 0.00% is shown green.
                if (varPerc.doubleValue() >= 0) {
                    indexVarPercLab.setForeground(green);
                } else {
                    indexVarPercLab.setForeground(red);
                }
            }
            if (trend != null) {
                trend = trend.trim();
                // Trim first, then "+" shows the up image, "-" the down image, and "=" or "0" the
                // neutral one; any other text keeps the previous icon.
                if (trend.equals("+")) {
                    trendLab.setIcon(application.getImage("trendUp"));
                } else if (trend.equals("-")) {
                    trendLab.setIcon(application.getImage("trendDown"));
                } else if (trend.equals("=") || trend.equals("0")) {
                    trendLab.setIcon(application.getImage("trendInv"));
                }
            }
            // No row to report, so 0 is returned.
            return row;
        }

        public void insertRow(DataI data) {
        }

        public boolean isValidListener() {
            return true;
        }

    }

    /**
     * grandi manovre per reperire i nomi dei componenti da mettere nelle
     * tabelle
     * 
     */
    public class StatisticsUpdateListener implements UpdateListener {
        /**
         * Receives ranking updates for the best and worst statistics and rebuilds the matching
         * table: each update carries the statistic id and up to ten instrument ids. The rows are
         * filled from the instrument registry, and per-instrument price subscriptions move from
         * the old instruments to the new ones.
         */
        protected DataTranscriber anagToRanking;
        /**
         * Value the service uses in a composition slot with no instrument; getComposition turns
         * such entries into null.
         */
        static final String NO_ANAG_FIELD = "-2147483648";
        /**
         * Instrument ids currently shown in the best table, by ranking position; replaced on each
         * ranking update and by refresh, and read by the subscription code when listeners are
         * removed or the window closes.
         */
        public String[]             bestComposition  = new String[RANKING_DEPTH];
        public String[]             worstComposition  = new String[RANKING_DEPTH];

        public StatisticsUpdateListener() {
            // Copies registry rows from the "StockAnag" format into the ranking table format.
            anagToRanking = new DataTranscriber(application.getDataFormat("StockAnag"), dataFormat);
        }

        /**
         * A batch is handled one row at a time, each row being one statistic's ranking.
         */
        public boolean update(TableDataI data) {
            for (int i = 0; i < data.getRowCount(); i++) {
                this.update(data.getRowData(i), 0);
            }
            return true;
        }

        /**
         * Field 0 is the statistic id; updates for any other statistic, such as one left before
         * its unsubscription completed, are ignored.
         */
        public int update(DataI dataUpdate, int keyIndex) {
            int row = 0;
            /*
             * estraggo l'id della statistica
             */
            String statisticsId = (String) dataUpdate.getFieldValue(0);
            // The id is compared with the window fields at the time of the update, so after
            // refresh changes the selection only the new statistics are applied.
            if (statisticsId.equals(bestStatisticId)) {
                updateBest(getComposition(dataUpdate));
            } else if (statisticsId.equals(worstStatisticId)) {
                updateWorst(getComposition(dataUpdate));
            }
            return row;
        }

        /**
         * Replaces the best ranking: ten fresh rows are written in position order, then on one
         * background thread the old instruments' price subscriptions are dropped before the new
         * ones are added. Synchronized on this listener, so two best updates do not interleave
         * their array swaps.
         */
        private synchronized int updateBest(String[] composition) {
            /*
             * occorre cancellare la vecchia lista e ricominciare
             */
            Runnable unsubscribe = null;
            // The old array is captured before it is replaced, so the unsubscribe targets the
            // instruments leaving the table.
            if (!isDelay) {
                unsubscribe = new BackUnsubcribeRunnable(bestComposition, bestPriceUpdateListener);
            }
            /*
             * nuovo array
             */
            bestComposition = new String[RANKING_DEPTH];
            // Each row is rebuilt from scratch: registry data when an instrument exists, and field
            // 0 set to the position i in every case. writeRow with key 0 puts it on the row with
            // that position, so a slot without an instrument is cleared to an empty row.
            for (int i = 0; i < composition.length; i++) {
                ArrayData data = new ArrayData(14, new Object[34]);
                String instrumentId = composition[i];
                // A null slot stays null, and the subscribe and unsubscribe runnables skip it.
                bestComposition[i] = composition[i];
                if (instrumentId != null) {
                    DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
                    anagToRanking.trascribeData(anag, data);
                }
                /*
                 * dato che non arriva a volte la priorita' setto la posizione
                 * in classifica
                 */
                data.setFieldValue(0, new Integer(i));
                /*
                 * scrivo il dato perché non si verificherà certo un update
                 * ricevuto dal servizio
                 */
                tableDataSourceBest.writeRow(data, 0);
            }

            // Only true when not delayed; running both steps in order on one thread means a new
            // instrument that was also in the old list is unsubscribed first and then subscribed
            // again, not the other way round.
            if (unsubscribe != null || !isDelay) {
                runInOrder(unsubscribe, isDelay ? null : new BackSubcribeRunnable(bestComposition, bestPriceUpdateListener));
            }
            return 0;
        }

        /**
         * Same as updateBest for the worst table, its composition array and its price listener.
         */
        private synchronized int updateWorst(String[] composition) {
            /*
             * occorre cancellare la vecchia lista e ricominciare
             */
            Runnable unsubscribe = null;
            if (!isDelay) {
                unsubscribe = new BackUnsubcribeRunnable(worstComposition, worstPriceUpdateListener);
            }
            /*
             * nuovo array
             */
            worstComposition = new String[RANKING_DEPTH];
            // Rows are written by position into the worst table; prices and sorting come later
            // from the worst price listener.
            for (int i = 0; i < composition.length; i++) {
                ArrayData data = new ArrayData(14, new Object[34]);
                String instrumentId = composition[i];
                worstComposition[i] = composition[i];
                if (instrumentId != null) {
                    DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
                    anagToRanking.trascribeData(anag, data);
                }
                /*
                 * dato che non arriva a volte la priorita' setto la posizione
                 * in classifica
                 */
                data.setFieldValue(0, new Integer(i));
                /*
                 * scrivo il dato perché non si verificherà certo un update
                 * ricevuto dal servizio
                 */
                tableDataSourceWorst.writeRow(data, 0);
            }

            // As for the best table, unsubscribe then subscribe on one thread, and only when not
            // delayed.
            if (unsubscribe != null || !isDelay) {
                runInOrder(unsubscribe, isDelay ? null : new BackSubcribeRunnable(worstComposition, worstPriceUpdateListener));
            }
            return 0;
        }

        /**
         * Reads fields 1 to 10 of the update as the instrument ids in ranking order, mapping
         * NO_ANAG_FIELD to null. The result always has 10 entries, matching RANKING_DEPTH.
         */
        private String[] getComposition(DataI dataUpdate) {
            String[] composition = new String[10];

            composition[0] = (String) dataUpdate.getFieldValue(1);
            composition[1] = (String) dataUpdate.getFieldValue(2);
            composition[2] = (String) dataUpdate.getFieldValue(3);
            composition[3] = (String) dataUpdate.getFieldValue(4);
            composition[4] = (String) dataUpdate.getFieldValue(5);
            composition[5] = (String) dataUpdate.getFieldValue(6);
            composition[6] = (String) dataUpdate.getFieldValue(7);
            composition[7] = (String) dataUpdate.getFieldValue(8);
            composition[8] = (String) dataUpdate.getFieldValue(9);
            composition[9] = (String) dataUpdate.getFieldValue(10);

            // Entries equal to NO_ANAG_FIELD become null, so they get an empty row and no
            // subscription.
            for (int i = 0; composition != null && i < composition.length; i++) {
                if (composition[i] != null && composition[i].equals(NO_ANAG_FIELD)) {
                    composition[i] = null;
                }
            }
            return composition;

        }

        /**
         * Runs the two steps one after the other on a single background thread. Null steps are
         * skipped.
         */
        private void runInOrder(final Runnable first, final Runnable second) {
            (new Thread(new Runnable() {
                // Sequencing the two steps inside one thread is what guarantees the unsubscribe
                // finishes before the subscribe starts.
                public void run() {
                    if (first != null) {
                        first.run();
                    }
                    if (second != null) {
                        second.run();
                    }
                }
            })).start();
        }

        public void insertRow(DataI data) {
        }

        public boolean isValidListener() {
            return true;
        }
    }

    /**
     * Background step that unsubscribes a list of instrument ids from one listener in a single
     * call, after dropping null entries. The array is kept by reference and read only when run.
     */
    public class BackUnsubcribeRunnable implements Runnable {
        public String[]             durtyInstrumentIds  =  null;
        private UpdateListener      updateListener;

        public BackUnsubcribeRunnable(String[] durtyIds, UpdateListener listener) {
            durtyInstrumentIds = durtyIds;
            updateListener = listener;
        }

        /**
         * A null or empty array does nothing.
         */
        public void run() {
            if (durtyInstrumentIds == null || durtyInstrumentIds.length == 0)
                return;
            Vector<String> ids = new Vector<String>();
            /*
             * tolgo le nulle
             */
            for (int i = 0; i < durtyInstrumentIds.length; i++) {
                // Example: {"a", null, "b"} becomes ["a", "b"]; an array of only nulls returns
                // without calling the manager.
                if (durtyInstrumentIds[i] != null) {
                    ids.add(durtyInstrumentIds[i]);
                }
            }
            if (ids.size() == 0) {
                return;
            }
            // Copied into a plain array for the manager's multiple unsubscribe call.
            String[] instrumentIds = new String[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                instrumentIds[i] = ids.elementAt(i);
            }
            /*
             * effettuo la desottoscrizione
             */
            application.getStockInfoManager().multipleUnsubscribe(instrumentIds, updateListener);
        }
    }

    /**
     * Background step that subscribes a list of instrument ids to one listener in a single call,
     * after dropping null entries; the same filtering as BackUnsubcribeRunnable.
     */
    public class BackSubcribeRunnable implements Runnable {
        public String[]             newInstrumentIds  = null;
        private UpdateListener      updateListener;

        public BackSubcribeRunnable(String[] newIds, UpdateListener listener) {
            newInstrumentIds = newIds;
            updateListener = listener;
        }

        /**
         * A null or empty array does nothing.
         */
        public void run() {
            if (newInstrumentIds == null || newInstrumentIds.length == 0)
                return;

            /*
             * tolgo le nulle
             */
            Vector<String> ids = new Vector<String>();

            // Null slots mark ranking positions without an instrument.
            for (int i = 0; i < newInstrumentIds.length; i++) {
                if (newInstrumentIds[i] != null) {
                    ids.add(newInstrumentIds[i]);
                }
            }
            if (ids.size() == 0) {
                return;
            }

            String[] instrumentIds = new String[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                instrumentIds[i] = ids.elementAt(i);
            }
            /*
             * effettuo la sottoscrizione
             */
            application.getStockInfoManager().subscribe(instrumentIds, updateListener);
        }

    }

    /**
     * Merges per-instrument price updates into the best or worst table, chosen by isBest, and
     * re-sorts that table on the current sort column when the update carries a value for it.
     */
    public class PriceUpdateListener implements UpdateListener {
        protected DataTranscriber priceToRanking;
        protected boolean                 isBest;

        public PriceUpdateListener(boolean best) {
            // Copies stock update rows from the "Stock" format into the ranking table format.
            priceToRanking = new DataTranscriber(application.getDataFormat("Stock"), dataFormat);
            isBest = best;
        }

        public boolean update(TableDataI data) {
            for (int i = 0; i < data.getRowCount(); i++) {
                this.update(data.getRowData(i), 0);
            }
            return true;
        }

        /**
         * Transcribes the update into an empty ranking row, then updates the table row whose field
         * 6 matches; fields the update lacks are null in the transcribed row. Returns the row
         * index reported by the model, or 0 when the update was dropped.
         */
        public int update(DataI dataUpdate, int keyIndex) {
            /*
             * occorre integrare l'update nella riga della tabella
             */
            ArrayData data = new ArrayData(14, new Object[34]);
            // Field 32 of the transcribed row is read as the phase, and field 6 as the instrument
            // id.
            priceToRanking.trascribeData(dataUpdate, data);
            int row = 0;

            boolean sort = false;

            /*
             * controllo che non ci sia un codice TAH associato al field phase
             */
            String phase = (String) data.getFieldValue(32);
            // A "TAH" phase unsubscribes this instrument from this listener and skips the row
            // update, so later updates for it stop reaching the table.
            if (phase != null && phase.equals("TAH")) {
                String instrumentId = (String) data.getFieldValue(6);
                application.getStockInfoManager().unsubscribe(instrumentId, this);
                return row;
            }

            // Sorting is needed only when the field behind the current sort column is present in
            // this update; with sort column -1 none of the branches applies.
            if (selectedColumn == ctrValColumIndex) {
                sort = data.getFieldValue(17) != null;
            } else if (selectedColumn == varPercColumnIndex) {
                sort = data.getFieldValue(13) != null;
            } else if (selectedColumn == volumeColumIndex) {
                sort = data.getFieldValue(14) != null;
            }
            // Key 6 matches the instrument id field, so the update lands on the row of the same
            // instrument, wherever sorting has moved it.
            if (isBest) {
                row = tableDataSourceBest.update(data, 6);
            } else {
                row = tableDataSourceWorst.update(data, 6);
            }
            // The best table sorts with sortByColumn and true, the worst with sortByColumnNotNull
            // and false, as in createTablesPanel.
            if (enableSort && sort) {
                if (isBest) {
                    ((TableModelSorter) tableDataSourceBest).sortByColumn(selectedColumn, true);
                } else {
                    ((TableModelSorter) tableDataSourceWorst).sortByColumnNotNull(selectedColumn, false);
                }
            }
            return row;

        }

        public void insertRow(DataI data) {
        }

        public boolean isValidListener() {
            return true;
        }
    }

    /**
     * Orders TwoValueBean keys by description for the sorted tree levels; equal descriptions
     * compare as 0, so a TreeSet keeps only one of them.
     */
    public class TwoValuesComaparator implements Comparator<TwoValueBean> {

        public int compare(TwoValueBean o1, TwoValueBean o2) {
            return o1.getDescription().compareTo(o2.getDescription());
        }

        /**
         * Comparator equality is identity: two instances never count as the same ordering.
         */
        public boolean equals(Object obj) {
            return (this == obj);
        }

    }

    /**
     * Menu action that toggles the tree through hideShowTree.
     */
    public class HideShowTree extends ActionTemplate {

        public HideShowTree(String name) {
            super(name, StatisticsWindow.this.application);
        }

        public void actionPerformed(ActionEvent event) {
            hideShowTree();
        }

    }

    /**
     * Menu action that toggles the info panel through hideShowInfoPanel.
     */
    public class HideShowInfo extends ActionTemplate {

        public HideShowInfo(String name) {
            super(name, StatisticsWindow.this.application);
        }

        public void actionPerformed(ActionEvent event) {
            hideShowInfoPanel();
        }

    }

    /**
     * Chart colours are saved by getParameters; the setters change only these fields, and a
     * running chart changes only when the new colours are applied to it, for example through
     * getTickByTick.
     */
    public Color getBgColorChart() {
        return bgColorChart;
    }

    public void setBgColorChart(Color bgColorChart) {
        this.bgColorChart = bgColorChart;
    }

    public Color getAxisColor() {
        return axisColor;
    }

    public void setAxisColor(Color axisColor) {
        this.axisColor = axisColor;
    }

    public Color getPlotColor() {
        return plotColor;
    }

    public void setPlotColor(Color plotColor) {
        this.plotColor = plotColor;
    }

    /**
     * Null when the chart could not be built.
     */
    public TickByTickChart getTickByTick() {

        return tickByTick;
    }

    /**
     * Re-reads the window colours after a global layout change and applies them to the scroll pane
     * viewport, panels, labels and divider arrows, then lays the window out again.
     */
    public void reloadLayout() {

        super.reloadLayout();
        bgColor = application.getBackgroundColor();
        deskColor = application.getDeskBackgroundColor();
        fgColor = application.getForegroundColor();
        // The field is the scroll pane made in the constructor.
        tableScrollPane.getViewport().setBackground(bgColor);
        tablesPanel.setBackground(bgColor);
        containerPanel.setBackground(bgColor);
        migliori.setForeground(fgColor);
        if (peggiori != null) {
            peggiori.setForeground(fgColor);
        }
        if (dividerSplitPane != null) {
            dividerSplitPane.setArrowColor(deskColor);
        }
        // invalidate then validate makes the container recompute its layout at once.
        this.invalidate();
        this.validate();

    }

    /**
     * Refresha la tabella con gli indici di colonna per l'ordinamento delle
     * tabelle Ranking
     */
    public void reloadTableFormat() {

        // Applies a changed table format: the tables are rebuilt with reloadTF true, keeping their
        // data and re-sorting, and the listeners are moved to the new tables. Window size and
        // divider are restored afterwards so the new panel does not change the layout.
        Dimension d = getSize();
        int dl = splitPane.getDividerLocation();
        // true forces new models and tables, unlike the other rebuild paths.
        JScrollPane tableScrollPane = new JScrollPane(createTablesPanel(true));
        tableScrollPane.setBackground(confBgColor);
        tableScrollPane.getViewport().setBackground(bgColor);
        tableScrollPane.getHorizontalScrollBar()
            .setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(), confBgColor));
        tableScrollPane.getVerticalScrollBar()
            .setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), confBgColor));
        tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
        this.splitPane.setRightComponent(tableScrollPane);
        // The old size and divider are put back after the panel swap.
        this.setSize(d);
        splitPane.setDividerLocation(dl);
    }

    /**
     * Applies new fonts and colours from the "Ranking" table graphics to both tables and the tree,
     * and points confAction at the new graphics. When not maximized the window is resized for the
     * new font size; oldFontSize is updated last.
     */
    public void reloadGraphics() {

        // Fetched again because the fonts and colours window may have replaced the object.
        tableGraphics = application.getFontsColors().getTableGraphic("Ranking");
        tableBest.setOddBgRowColor(tableGraphics.getOddBG());
        tableBest.setForeground(tableGraphics.getCFG());
        tableBest.setOddFgRowColor(tableGraphics.getOddFG());
        tableBest.setBackground(tableGraphics.getCBG());
        tableBest.setFont(tableGraphics.getCFont());
        tableBest.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, tableGraphics.getMiddleHBG()));
        tableBest.getTableHeader().setBackground(tableGraphics.getHBG());
        tableBest.getTableHeader().setForeground(tableGraphics.getHFG());
        tableBest.getTableHeader().setFont(tableGraphics.getHFont());
        // Row height is always font size plus 3, as when the tables were created.
        tableBest.setRowHeight(tableGraphics.getCFont().getSize() + 3);
        tableBest.setGridColor(tableGraphics.getHBG());

        tableWorst.setOddBgRowColor(tableGraphics.getOddBG());
        tableWorst.setForeground(tableGraphics.getCFG());
        tableWorst.setBackground(tableGraphics.getCBG());
        tableWorst.setOddFgRowColor(tableGraphics.getOddFG());
        tableWorst.setFont(tableGraphics.getCFont());

        tableWorst.getTableHeader().setBackground(tableGraphics.getHBG());
        tableWorst.getTableHeader().setForeground(tableGraphics.getHFG());
        tableWorst.getTableHeader().setFont(tableGraphics.getHFont());
        tableWorst.setRowHeight(tableGraphics.getCFont().getSize() + 3);
        tableWorst.setGridColor(tableGraphics.getHBG());

        // Changing the tree font also changes the renderer, whose getFont returns the tree font.
        tree.setFont(tableGraphics.getCFont());
        // The fonts and colours window next opens on the new graphics object.
        confAction.setConstructorParameters(new Object[] { application, tableGraphics, "Ranking", null, "Ranking" });
        // A maximized window keeps its size; only the font-related fields change.
        if (!isMaximum()) {
            Dimension oldDimension = this.getSize();
            int h = tableBest.getRowHeight() * 20 + tableBest.getTableHeader().getPreferredSize().height + 30 + 25 + 144;
            // Width grows by 2% per point of font change: 1000 pixels going from 10 to 12 points
            // gives 1000 + 1000 * 2 * 0.02 = 1040, and height follows fitWindow's formula.
            Double w = oldDimension.getWidth() + oldDimension.getWidth() * (tableBest.getFont().getSize() - oldFontSize) * 0.02;
            this.setSize(new Dimension(w.intValue(), h));
            // The divider moves 8 pixels per point, so the tree widens with its font: +16 for the
            // change from 10 to 12.
            splitPane.setDividerLocation(splitPane.getDividerLocation() + (tableBest.getFont().getSize() - oldFontSize) * 8);
        }
        // Stored after the resize, so the next call measures its change from this size.
        oldFontSize = tableGraphics.getCFont().getSize();
    }

    /**
     * Replaces both highlighters with new ones set to the given switch and mode, using the user's
     * current colours; the old ones are stopped and detached first so they stop painting.
     */
    public void setHighlighterEnabled(boolean flag, boolean mono) {
        // The null checks cover a call made before the tables exist.
        if (dataChangeHighlighterBest != null) { dataChangeHighlighterBest.stop(); dataChangeHighlighterBest.removeAslistner(); }
        dataChangeHighlighterBest = new TableDataChangeHighlighter(this, tableBest, tableFormat.getMonitoredColums());
        if (dataChangeHighlighterWorst != null) { dataChangeHighlighterWorst.stop(); dataChangeHighlighterWorst.removeAslistner(); }
        dataChangeHighlighterWorst = new TableDataChangeHighlighter(this, tableWorst, tableFormat.getMonitoredColums());

        dataChangeHighlighterBest.setEnabled(flag);
        dataChangeHighlighterBest.setMonocromatic(mono);
        dataChangeHighlighterWorst.setEnabled(flag);
        dataChangeHighlighterWorst.setMonocromatic(mono);

        dataChangeHighlighterBest.setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()), new Color(application
            .getUserSetup().getBiColor2()));
        dataChangeHighlighterWorst.setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()), new Color(application
            .getUserSetup().getBiColor2()));
    }

    /**
     * Serializes the window state as ten "|"-separated fields in the order the constructor reads
     * them: VERSION, info panel flag, divider, node key, subnode key, statistic type, leaf key and
     * three chart colours as RGB integers. Without a selection the four keys are saved as "null".
     */
    public String getParameters() {
        String param1 = Boolean.valueOf(showInfoPanel).toString();
        String param2 = Integer.valueOf(splitPane.getDividerLocation()).toString();
        String param3 = selectedInfo != null ? selectedInfo.getNodeKey() : "null";
        String param4 = selectedInfo != null ? selectedInfo.getSubnodeKey() : "null";
        String param5 = selectedInfo != null ? selectedInfo.getStatisticType() : "null";
        String param6 = selectedInfo != null ? selectedInfo.getLeafKey() : "null";
        // getRGB packs the colour with alpha into one int, which the constructor passes to new
        // Color(int).
        String param7 = ("" + bgColorChart.getRGB());
        String param8 = ("" + axisColor.getRGB());
        String param9 = ("" + plotColor.getRGB());
        if (selectedInfo != null) {
            System.out.println("selectedInfo = "+selectedInfo.toStringDebug());
        }
        // The string is also stored in the inherited parameters field.
        parameters = VERSION + "|" + param1 + "|" + param2 + "|" + param3 + "|" + param4 + "|" + param5 + "|" + param6 + "|" + param7+"|"+param8+"|"+param9;
        return parameters;
    }

    /**
     * Two null values, one per constructor parameter in getConstructorParamClasses.
     */
    public static Object[] getDefaultParameters() {
        return new Object[] { null, null };
    }

    /**
     * Constructor signature used when the window is created reflectively: the application and the
     * saved parameter array.
     */
    public static Class[] getConstructorParamClasses() {
        return new Class[] {  Application.class,String[].class };

    }

    /**
     * Builds constructor arguments from a saved window: the application and the saved parameter
     * array, or null when there is no saved window, so the constructor uses its defaults.
     */
    public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
        String[] array = null;
        if (windowInfo != null) {
            array = windowInfo.createArrayParameters();
        }
        return new Object[] { appl, array };
    }

    /**
     * Releases the subscriptions and the chart on a new thread, then saves the visible column
     * order of the best table to the application's "Ranking" table format.
     */
    public void onClose() {

        // All unsubscriptions and the chart shutdown run off the calling thread, reading the
        // window fields at the time the thread runs.
        Runnable runnable = new Runnable() {
            public void run() {
                if (bestStatisticId != null) {
                    if (worstStatisticId != null) {
                        // A best and worst pair is unsubscribed in one call, a single statistic
                        // alone.
                        application.getStatisticsManager().multipleUnsubscribe(new String[] { bestStatisticId, worstStatisticId }, statisticsUpdateListener);
                    } else {
                        application.getStatisticsManager().unsubscribe(bestStatisticId, statisticsUpdateListener);
                    }
                }
                if (indexInstrumenId != null) {
                    application.getStockInfoManager().unsubscribe(indexInstrumenId, indexUpdateListener);
                }
                // Price listeners were registered only when not delayed, so only then are the
                // compositions unsubscribed.
                if (!isDelay && statisticsUpdateListener != null && statisticsUpdateListener.bestComposition != null && statisticsUpdateListener.bestComposition.length > 0) {
                    application.getStockInfoManager().multipleUnsubscribe(statisticsUpdateListener.bestComposition, bestPriceUpdateListener);
                }
                if (!isDelay && statisticsUpdateListener != null && statisticsUpdateListener.worstComposition != null && statisticsUpdateListener.worstComposition.length > 0) {
                    application.getStockInfoManager().multipleUnsubscribe(statisticsUpdateListener.worstComposition, worstPriceUpdateListener);
                }
                // The chart manager exists only when getChart succeeded.
                if (chartManager != null) {
                    try {
                        chartManager.stopGraphic();
                    } catch (Exception e) {
                        application.handleException(e);
                    } finally {
                        // The chart component is destroyed even when stopping the chart throws.
                        chartManager.getChartComponent().destroy();
                    }
                }
            }
        };
        (new Thread(runnable)).start();
        /*
         * mi salvo l'ordine in uscita delle colonne
         */
        ClientTableFormat ctf = new ClientTableFormat();
        // For each model column i, its name is recorded with its current view position; if the
        // first model column was dragged to the third place it is saved with visible index 2.
        Enumeration<TableColumn> e = tableBest.getColumnModel().getColumns();
        int i = 0;
        while (e.hasMoreElements()) {
            TableColumn tc = e.nextElement();
            // The columns are counted from 0; the TableColumn itself is not read.
            ColumnFormat cf = tableFormat.getColumn(i);
            int visibleCol = tableBest.convertColumnIndexToView(i);
            ctf.setVisibleColumnInfo(cf.getColumnName(), 0, visibleCol);
            i++;
        }
        // The recorded positions are merged into the window's table format before it is handed
        // back to the application.
        tableFormat.merge(ctf);
        // Hands the updated format back to the application under the "Ranking" names, so the
        // column order is kept.
        application.configureTableFormat("Ranking", "Ranking", tableFormat, this);
    }

}
