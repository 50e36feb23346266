/*
 * Shows the order strategies of one stock symbol in a tree table inside an internal window.
 * Searches start from the filter row (symbol, from/to dates and a checkbox) and run refresh on a
 * background thread, which checks the input and asks the order manager for strategy groups. Each
 * group becomes a named node plus a list of orders in the shared result map, and that map is
 * handed to StrategyHistoryModel. An OrderUpdateListner subscribed for the symbol patches matching
 * rows in place and, after a strategy's closing message, calls autorefresh with the last used
 * dates. The context menu cancels an order or opens a strategy's tree on its own thread.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.bean.OrdersFilterData;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.manager.StockAnagManager;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ListTooltip;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.RoundDateField;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.tree.JTreeTable;
import it.milevo.app.redux.awt.tree.StrategyHistoryModel;
import it.milevo.app.redux.awt.tree.TreeTableModelAdapter;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.misc.ClientLuceneSearcher;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.MessageListener;
import it.milevo.app.redux.util.LastRequestConsumer;
import it.milevo.app.redux.util.LuceneSearchWorker;
import it.milevo.app.redux.util.PopupListener;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The constructor builds the whole UI through createMainPanel. The table stays empty until refresh
 * or addItem supplies a symbol, and every reload rebuilds the result map and the root node and
 * hands them to the same startegiesModel.
 */
public class StrategyHistoryWindow extends InternalWindowDropTarget {

    /**
     * Fixed window position in pixels, applied by setLocation in createMainPanel.
     */
    static final int xOffset = 30;
    static final int yOffset = 30;
    protected RoundTextField symbolField;
    protected ListTooltip listTooltip;
    protected LastRequestConsumer consumer;
    protected ClientLuceneSearcher searcher;
    protected RoundDateField fromDateField;
    protected RoundDateField toDateField;
    protected JLabel lblSymbol;
    protected JLabel lblFrom;
    protected JLabel lblTo;
    protected JButton searchButton;
    protected JPanel mainPanel;
    protected JPanel filterPanel;
    protected JScrollPane tableScrollPane;
    protected GraphicUtil.FromToDatesContraintsManager dateConstraint;
    protected SimpleDateFormat dateFormat;
    protected JPopupMenu popup;
    protected PopupListener popupListener;
    protected ActionTemplate deleteOrder;
    protected CloseAction closeAction;
    protected ActionTemplate strategyAction;
    /**
     * Dates of the last successful refresh. autorefresh reuses them, and falls back to the
     * overload without dates while either one is still null.
     */
    protected Date lastFromDate = null;
    protected Date lastToDate = null;
    protected StrategyHistoryModel startegiesModel;
    protected JTreeTable table;
    protected OrderUpdateListner orderListener;
    protected TableGraphics tableGraphics;
    /**
     * Maps a raw value of column 2 to its foreground colour. The renderer looks it up before that
     * value is replaced by its localized text.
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
    protected Color confBgColor;
    protected Color fgColor;
    protected Color confFgColor;
    protected Color compFgColor;
    protected Font font;
    protected String fromStr;
    protected String toStr;
    protected String stockSymbol;
    protected ArrayData anag;
    /**
     * strategies holds one header node per non-empty strategy group. allStrategies points to the
     * same Vector after a refresh.
     */
    protected Vector strategies;
    /**
     * Shared map handed to StrategyHistoryModel. Each strategy name maps to the Vector of its
     * orders, and the key "ROOT" maps to the Vector of header nodes. ActionStrategyFinder reads it
     * back by a header's field 0.
     */
    protected Hashtable result;
    protected Vector activeStrategies;
    protected Vector allStrategies;
    protected JPanel filtPanel;
    protected JCheckBox check;
    /**
     * Content font size in use when the window was last sized. reloadGraphics compares it with the
     * new size to scale the window.
     */
    protected int oldFontSize;

    /**
     * createMainPanel must run before the sizing block, because the sizing reads the font of
     * table, which createTable creates.
     */
    public StrategyHistoryWindow(Application application) {
        super(application, "StrategyHistory", "", "", true, true, true, true);
        bgColor = application.getBackgroundColor();
        confBgColor = application.getConfBackgroundColor();
        fgColor = application.getForegroundColor();
        confFgColor = application.getConfForegroundColor();
        compFgColor = application.getComponentsForegroundColor();
        font = application.getDefaultFont();
        fromStr = application.getResourceString("FROM_LABEL");
        toStr = application.getResourceString("TO_LABEL");
        // Italian-locale day/month/year pattern shared by both date fields built in
        // createFilterPanel.
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
        createMainPanel();
        this.setTitle(application.getResourceString("ordiniStrategieLabel"));
        setMinimumSize(new Dimension(600, 150));
        // The size grows or shrinks by 5% of a 680x300 base for each point the table font differs
        // from 10, with a minimum of 600x150. Example: font 12 gives diff -2, so h = 300 * -2 *
        // 0.05 = -30 and w = -68, and the window becomes 748x330.
        if(!isMaximum()) {
            int diff = 10 - table.getFont().getSize();
            Double h = 300 * diff * 0.05;
            Double w = 680 * diff * 0.05;
            int hight, width;
            hight = 300 - h.intValue();
            width = 680 - w.intValue();
            // Example: font 6 gives diff 4, so the height is 300 - 60 = 240 and the width 680 -
            // 136 = 544, which is raised to the 600 minimum.
            if(hight < 150) {
                hight = 150;
            }
            if(width < 600) {
                width = 600;
            }
            setSize(new Dimension(width, hight));
        }
    }

    /**
     * Builds the actions, popup, table colours and layout. The actions must exist before the popup
     * subclass below and createPopupMenu, which both refer to them.
     */
    protected void createMainPanel() {
        deleteOrder = new ActionDeleteOrder(application.getResourceString("LOWER_DELETE_ORDER"));
        // createPopupMenu replaces this instance with one labelled from the CLOSE_LABEL resource,
        // and that one is what the menu uses.
        closeAction = new CloseAction("Chiudi", application, this);
        strategyAction = new ActionStrategyFinder(application.getResourceString("SHOW_STRATEGY_LABEL"));
        // This popup overrides show. For table invokers it sets the enabled state of the actions
        // from the selected row and moves the menu so it stays inside the desktop pane.
        popup = new JPopupMenu() {
            public void show(Component invoker, int x, int y) {
                if(invoker instanceof JTable) {
                    JTable t = table;
                    int row = t.getSelectedRow();
                    boolean enable = row >= 0;
                    if(enable) {
                        // Asks the model for column -1 and casts the result to DataI, the whole
                        // row object. Strategy header rows come back here too.
                        DataI obj = (DataI) table.getModel().getValueAt(row, -1);
                        boolean enable2 = false;
                        if(obj != null) {
                            // A null or zero value in field 14 disables cancel. deleteOrder
                            // applies the same test again before it deletes.
                            Number allowCancel = (Number) obj.getFieldValue(14);
                            enable2 = !(allowCancel == null || allowCancel.intValue() == 0);
                        }
                        deleteOrder.setEnabled(enable2);
                    }
                    // Showing a strategy only needs some selected row. ActionStrategyFinder
                    // resolves header rows to their first order.
                    strategyAction.setEnabled(enable);
                    Dimension dim = popup.getPreferredSize();
                    Point loc = StrategyHistoryWindow.this.getLocation();

                    // The click point is relative to the table, so the header height, the filter
                    // row height and the window location are added, and the scroll offsets
                    // removed, to estimate where the menu's far corner lands on the desktop.
                    int other = table.getTableHeader().getSize().height +
                            filterPanel.getSize().height;
                    int scrollVert = tableScrollPane.getVerticalScrollBar().getValue();
                    int scrollHor = tableScrollPane.getHorizontalScrollBar().getValue();
                    // Example: y = 400, no scrolling, menu height 60, window y 100, header 20 plus
                    // filter 30, gives cy = 400 + 60 + 100 + 50 = 610. On a 600-high desktop, y is
                    // lowered by 10 to 390.
                    int cy = y - scrollVert + dim.height + loc.y + other;
                    int cx = x - scrollHor + dim.width + loc.x;
                    boolean flagy;
                    boolean flagx;
                    Dimension tot = application.getDesktopPaneDimension();
                    flagy = tot.height >= cy;
                    flagx = tot.width >= cx;
                    if(!flagy) {
                        y -= cy - tot.height;
                    }
                    // Horizontally the menu is flipped to open left of the click by its full width
                    // rather than nudged by the overflow.
                    if(!flagx) {
                        x -= dim.width;
                    }


                }
                super.show(invoker, x, y);
            }
        };
        // Both the popup and the actions must exist at this point, because the menu items are
        // built from those actions.
        createPopupMenu();
        popupListener = new PopupListener(popup);
        // Falls back to the default colour set when the user set has no "OrderHistory" table
        // entry.
        tableGraphics = application.getFontsColors().getTableGraphic("OrderHistory");
        if(tableGraphics == null) {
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
        // Becomes the baseline for the resize factor in reloadGraphics.
        oldFontSize = contentFont.getSize();
        setLocation(xOffset, yOffset);
        mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        mainPanel.setLayout(new BorderLayout(0, 0));
        // filter panel
        if(filterPanel == null) {
            // The filter row is built only if no panel is set yet, and it goes NORTH with the
            // table scroll pane in CENTER below.
            filterPanel = createFilterPanel();
        }
        mainPanel.add(BorderLayout.NORTH, filterPanel);
        // strategies table
        mainPanel.add(BorderLayout.CENTER, createTable());
        mainPanel.setBackground(bgColor);
        getContentPane().add(mainPanel);
        // refresh calls initDropTarget again after each completed or failed reload.
        initDropTarget(this);
    }

    /**
     * Adds three items: delete, show strategy, then a separator and close. Each uses the
     * configured colours and the default font.
     */
    protected void createPopupMenu() {
        JMenuItem menuItem = new JMenuItem(deleteOrder);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(font);
        popup.add(menuItem);

        menuItem = new JMenuItem(strategyAction);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(font);
        popup.add(menuItem);

        popup.add(new MySeparator(confBgColor));
        closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
        menuItem = new JMenuItem(closeAction);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(font);
        popup.add(menuItem);
    }

    /**
     * Builds the data map and the tree table. Data is loaded only when stockSymbol is set; before
     * any search it is null, so the table opens with an empty root labelled "0 Strategie".
     */
    protected JScrollPane createTable() {
        result = new Hashtable();
        strategies = new Vector();
        if(stockSymbol != null) {
            anag = (ArrayData) application.getStockAnagManager().getRowAnagFromSymbol(stockSymbol);
            Vector allFathers = null;
            try {
                // This overload takes no dates. On an IWException the error is reported,
                // allFathers stays null, and the loop below adds nothing.
                allFathers = application.getOrderManager().findActiveStrategy(stockSymbol, false, result);
            } catch(IWException e) {
                e.printStackTrace();
                application.handleException(e);
            }
            // Each element of allFathers is an array of orders for one strategy. Null arrays,
            // empty arrays and null entries are skipped.
            for(int i = 0; allFathers != null && i < allFathers.size(); i++) {
                ArrayData[] array = (ArrayData[]) allFathers.get(i);
                if(array != null && array.length > 0) {
                    Vector temp = new Vector();
                    String strName = null;
                    for(int j = 0; j < array.length; j++) {
                        if(array[j] != null) {
                            temp.add(array[j]);
                            //se strName == null
                            if(strName == null) {
                                // The name comes from the first non-null order only. Example:
                                // field 35 "Alpha" at i = 0 gives "1 Str: Alpha". A null field 35
                                // gives "1 Str: SYM <month/time of field 2>". The i+1 prefix keeps
                                // names from different groups distinct as map keys, and since
                                // names start with a digit they never clash with "ROOT".
                                strName = (String) array[j].getFieldValue(35);
                                if(strName == null) {
                                    Number obj = (Number) array[j].getFieldValue(2);
                                    Date d = new Date(obj.longValue());
                                    String date = application.getMonthTimeFormat().format(d);
                                    strName = "" + (i + 1) + " Str: " + stockSymbol + " " + date;
                                } else {
                                    strName = "" + (i + 1) + " Str: " + strName;
                                }
                            }
                        }
                    }
                    // Groups whose entries are all null get no node and no map entry, so the
                    // numbering in names can skip values.
                    if(temp.size() != 0) {
                        result.put(strName, temp);

                        // A header row has 52 empty slots with the name in fields 0 and 1. Because
                        // field 4 stays null, deleteOrder and createStrategyTree ignore such rows
                        // and ActionStrategyFinder maps them back to their orders.
                        ArrayData strNode = new ArrayData(7, new Object[52]);
                        strNode.setFieldValue(1, strName);
                        strNode.setFieldValue(0, strName);
                        strategies.add(strNode);
                    } else {
                        System.out.println(" HO una starategia vuota ???? ---> Strategia " + i);
                    }
                }
            }
            result.put("ROOT", strategies);
            orderListener = new OrderUpdateListner();
            // The subscription filters on the symbol only. Its updates reach
            // OrderUpdateListner.update and insertMessage.
            application.getOrderManager().subscribeOrders(orderListener, new OrdersFilterData(stockSymbol, null, null, null));
        }


        // The root node's key "ROOT" matches the map entry holding the header nodes. Its label
        // shows the count, for example "3 Strategie".
        ArrayData rootNode = new ArrayData(7, new Object[52]);
        rootNode.setFieldValue(1, strategies.size() + " Strategie");
        rootNode.setFieldValue(0, "ROOT");

        startegiesModel = new StrategyHistoryModel(rootNode, null, result, anag, application);

        // The open and closed icons are drawn on tree nodes. The table is created once here and
        // later reloads only reset the data of startegiesModel.
        table = new JTreeTable(startegiesModel, null, application.getImage("openIcon"), application.getImage("closedIcon"));
        table.setFont(contentFont);
        table.setOddColor(tableODDBGColor);
        table.setBackground(tableBGColor);
        table.setForeground(tableFGColor);
        table.setOddFgColor(tableODDFGColor);
        table.setGridColor(Color.lightGray);
        table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(SwingConstants.CENTER, bgColor, headerMiddleBGColor));
        table.getTableHeader().setBackground(headerBGColor);
        table.getTableHeader().setForeground(headerFGColor);
        table.getTableHeader().setFont(headerFont);
        // Preferred widths apply to the first four columns only.
        table.getColumnModel().getColumn(0).setPreferredWidth(120);
        table.getColumnModel().getColumn(1).setPreferredWidth(270);
        table.getColumnModel().getColumn(2).setPreferredWidth(35);
        table.getColumnModel().getColumn(3).setPreferredWidth(35);
        // Shared renderer for String cells. Column 2 shows the localized "ID_OS_" resource when
        // one exists, coloured by orderStatusColor when not selected. Other unselected cells use
        // the odd foreground colour, and empty cells take the window background.
        DefaultTableCellRenderer render = new DefaultTableCellRenderer() {

            public Component getTableCellRendererComponent(JTable pTable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                setFont(pTable.getFont());
                if(isSelected) {
                    setBackground(pTable.getSelectionBackground());
                    setForeground(pTable.getSelectionForeground());


                    if(column == 2) {
                        String desc = application.getResourceString("ID_OS_" + value.toString());
                        if(desc != null) {
                            value = desc;
                        }

                    }
                } else {
                    if(column == 2) {
                        String desc = application.getResourceString("ID_OS_" + value.toString());
                        // The colour is looked up with the raw value, so this must come before
                        // value is replaced by desc.
                        Color statusFg = (Color) orderStatusColor.get(value);
                        if(desc != null) {
                            value = desc;
                        }

                        setForeground(statusFg != null ? statusFg : table.getForeground());
                    } else {
                        setForeground(table.getOddFgColor());

                    }

                    // Empty or null cells get the panel background, so they blend with the window,
                    // while filled cells get the odd row colour.
                    if(value == null || value.equals("")) {
                        setBackground(bgColor);
                    } else {
                        setBackground(table.getOddColor());
                    }

                    //bordo
                    if(row != 0) {
                        // Draws a 1-pixel light grey line on top of each row except the first,
                        // which acts as a row separator.
                        setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.lightGray));
                    }
                }
                // The cast requires every value reaching this renderer to be a String. It is
                // registered for String.class only.
                setText((String) value);
                return this;
            }
        };

        table.setDefaultRenderer(String.class, render);

        table.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray));

        tableScrollPane = new JScrollPane(table);
        tableScrollPane.getViewport().setBackground(bgColor);
        tableScrollPane.setBackground(confBgColor);
        tableScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), confBgColor));
        tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
        // The viewport starts 150 pixels high and 50 pixels narrower than the table's preferred
        // width.
        table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredSize().width - 50, 150));

        // PopupListener receives the table's mouse events and is built around this window's popup,
        // whose show override depends on the table being the invoker.
        table.addMouseListener(popupListener);
        return tableScrollPane;
    }

    /**
     * Builds the single-row filter panel. It also sets the default date range, links the two date
     * fields through dateConstraint, and wires up symbol entry, suggestions and the search button.
     */
    protected JPanel createFilterPanel() {
        // The field takes at most 10 characters from digits and '/'. Empty is rejected, and
        // invalid content is shown in red.
        fromDateField = new RoundDateField(dateFormat, 10, "1234567890/", "dd/mm/yyyy", bgColor);
        fromDateField.setName(fromStr);
        fromDateField.setFont(font);
        fromDateField.setForeground(compFgColor);
        fromDateField.setPreferredSize(new Dimension(fromDateField.getPreferredSize().width, 17));
        fromDateField.setAllowEmpty(false);
        fromDateField.setInvalidColor(Color.red);


        toDateField = new RoundDateField(dateFormat, 10, "1234567890/", "dd/mm/yyyy", bgColor);
        toDateField.setName(toStr);
        toDateField.setFont(font);
        toDateField.setForeground(compFgColor);
        toDateField.setPreferredSize(new Dimension(toDateField.getPreferredSize().width, 17));
        toDateField.setAllowEmpty(false);
        // The upper bound is today's date as the application reports it, not the system clock.
        toDateField.setMaximumDate(application.getTodayDate());
        toDateField.setInvalidColor(Color.red);


        // The default range is the last 30 days. Example: today 15/03 gives from 14/02 and to
        // 15/03.
        Calendar calendar = Calendar.getInstance();
        Date today = application.getTodayDate();
        calendar.setTime(today);
        calendar.add(Calendar.DAY_OF_YEAR, -30);
        Date from = calendar.getTime();
        calendar.setTime(today);
        toDateField.setDate(today);
        fromDateField.setDate(from);
        // refresh reads the from date through this constraint object, and the to date from it
        // after its own check.
        dateConstraint = GraphicUtil.createFromToDateConstraints(fromDateField, toDateField);

        symbolField = new RoundTextField(10, bgColor);

        symbolField.setFont(font);
        symbolField.setForeground(compFgColor);
        symbolField.setPreferredSize(new Dimension(symbolField.getPreferredSize().width, 17));
        // On Enter, a selected suggestion replaces the typed text first, then the list is hidden.
        // The search runs on a new thread so the event thread is not blocked.
        symbolField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if(listTooltip != null) {
                    String symbol = listTooltip.getSelectedDatum();
                    if(symbol != null) {
                        symbolField.setText(symbol);
                    }
                    listTooltip.setVisible(false);
                }

                Runnable runnable = new Runnable() {

                    public void run() {
                        refresh();
                    }
                };
                new Thread(runnable).start();
            }
        });

        // Suggestions are set up only when the user setup enables Lucene search and the anagraphic
        // manager has it active. Otherwise the symbol field has no key listener.
        if(application.getUserSetup().isLuceneSearchIsSelected() && application.getStockAnagManager().isOptSearchActive()) {
            int luceneSearchLevel = application.getStockAnagManager().getLuceneSearchLevel();
            if(listTooltip != null) {
                listTooltip.close();
            }
            listTooltip = new ListTooltip(application.getExternalFrame(), application, symbolField);
            listTooltip.setInternalFrame(this);

            // The started consumer thread takes queued requests. keyReleased queues {text,
            // "symbol"} whenever no client-side searcher exists.
            consumer = new LastRequestConsumer(new LuceneSearchWorker(application, listTooltip));
            (new Thread(consumer)).start();

            // A local ClientLuceneSearcher is built only at the client search level. keyReleased
            // then calls it directly instead of the consumer.
            if(luceneSearchLevel == StockAnagManager.LUCENE_CLIENT_SEARCH) {
                searcher = new ClientLuceneSearcher(listTooltip, application.getStockAnagManager().getIndexPath(), "symbol", application.getUserManager().getLocalMarkets(), application.getUserManager().getBlockedMarkets(), application.getUserSetup());
            }

            symbolField.addKeyListener(new KeyAdapter() {

                // Any key press reopens the suggestion list when it is hidden and Lucene search is
                // still enabled in the setup.
                public void keyPressed(KeyEvent e) {
                    if(!listTooltip.isVisible()) {
                        if(application.getUserSetup().isLuceneSearchIsSelected()) {
                            listTooltip.updateToolTip(0, 0);
                            listTooltip.setVisible(true);
                        }
                    }
                }

                public void keyReleased(KeyEvent e) {
                    // Clearing the field hides the suggestions and skips searching.
                    if(symbolField.getText() == null || symbolField.getText().trim().length() == 0) {
                        if(listTooltip.isVisible()) {
                            listTooltip.setVisible(false);
                        }
                        return;
                    }
                    // Up and Down move the selection in the list without starting a new search.
                    if(e.getKeyCode() == KeyEvent.VK_DOWN) {
                        listTooltip.selectionDown();
                    } else if(e.getKeyCode() == KeyEvent.VK_UP) {
                        listTooltip.selectionUp();
                    } else {
                        if(application.getUserSetup().isLuceneSearchIsSelected()) {
                            if(searcher != null) {
                                searcher.optimazeSearch(symbolField.getText());
                            } else {
                                consumer.add(new String[]{symbolField.getText(), "symbol"});
                            }
                        }
                    }
                }
            });
        }

        searchButton = GraphicUtil.createGradientTextButton(font, application.getResourceString("SERCH_LABEL"), bgColor);
        // The width grows with the font size. Example: size 12 gives an 85x18 button.
        searchButton.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));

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

        // Starts unchecked. Its state is passed on every search in refresh and autorefresh.
        check = new JCheckBox(application.getResourceString("ACTIVE_STR_FILTER_LABEL"));
        check.setBackground(bgColor);
        check.setForeground(fgColor);
        check.setFont(font);
        check.setSelected(false);

        filtPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 3, 0, 3));
        filtPanel.setBackground(bgColor);
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        filtPanel.setLayout(gbl);


        lblSymbol = new JLabel(application.getResourceString("SYMBOL_LABEL"));
        lblSymbol.setFont(font);
        lblSymbol.setForeground(fgColor);

        lblFrom = new JLabel(fromStr);
        lblFrom.setFont(font);
        lblFrom.setForeground(fgColor);

        lblTo = new JLabel(toStr);
        lblTo.setFont(font);
        lblTo.setForeground(fgColor);


        // Grid columns from 0 to 8: symbol label and field, from label and field, to label and
        // field, checkbox, an empty filler label with weightx 1, and the search button. The filler
        // pushes the button to the right edge.
        gbc.insets = new Insets(3, 5, 3, 0);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.WEST;

        GraphicUtil.gblAdd(filtPanel, lblSymbol, gbc, 0, 0, 1, 1);
        gbc.insets = new Insets(3, 5, 3, 5);
        GraphicUtil.gblAdd(filtPanel, symbolField, gbc, 1, 0, 1, 1);

        gbc.insets = new Insets(3, 5, 3, 0);
        GraphicUtil.gblAdd(filtPanel, lblFrom, gbc, 2, 0, 1, 1);
        gbc.insets = new Insets(3, 5, 3, 5);
        GraphicUtil.gblAdd(filtPanel, fromDateField, gbc, 3, 0, 1, 1);

        gbc.insets = new Insets(3, 5, 3, 0);
        GraphicUtil.gblAdd(filtPanel, lblTo, gbc, 4, 0, 1, 1);
        GraphicUtil.gblAdd(filtPanel, toDateField, gbc, 5, 0, 1, 1);

        GraphicUtil.gblAdd(filtPanel, check, gbc, 6, 0, 1, 1);
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.EAST;
        GraphicUtil.gblAdd(filtPanel, new JLabel(), gbc, 7, 0, 1, 1);
        gbc.weightx = 0;
        GraphicUtil.gblAdd(filtPanel, searchButton, gbc, 8, 0, 1, 1);
        return filtPanel;
    }

    /**
     * Loads a dropped or passed instrument: it finds its symbol, puts it in the field and runs
     * refresh on a new thread. Unknown instruments are ignored without a message.
     */
    public void addItem(String instrumentId) {
        if(instrumentId == null) {
            return;
        }
        // Keeps only the part before the first '|'. Example: "ABC123|X" becomes "ABC123".
        for(int i = 0; i < instrumentId.length(); i++) {
            if(instrumentId.charAt(i) == '|') {
                instrumentId = instrumentId.substring(0, i);
                break;
            }
        }
        DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);

        if(anag != null) {
            // Field 1 of the anagraphic row is used as the symbol, the same field refresh later
            // uses for stockSymbol and the title.
            String symbol = (String) anag.getFieldValue(1);
            symbolField.setText(symbol);
            Runnable runnable = new Runnable() {

                public void run() {
                    refresh();
                }
            };
            Thread th = new Thread(runnable);
            th.start();
        }
    }

    /**
     * Runs off the event thread when started by the buttons and addItem. It checks symbol and
     * dates, swaps the order subscription to the new symbol, rebuilds the result map and root,
     * resets the model and updates the title. The early returns for a bad symbol skip the
     * initDropTarget call at the end.
     */
    protected void refresh() {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            String symb = symbolField.getText();
            if(symb == null || symb.trim().length() == 0) {
                setCursor(Cursor.getDefaultCursor());
                application.showMessageDialog(application.getResourceString("COND6_WARNING"));
                return;
            }
            // Unknown symbols show CODE1_WARNING with the typed text and leave the current table
            // unchanged.
            anag = (ArrayData) application.getStockAnagManager().getRowAnagFromSymbol(symb);
            if(anag == null) {
                setCursor(Cursor.getDefaultCursor());
                application.showMessageDialog(application.getResourceStringParameter("CODE1_WARNING", symb));
                return;
            }

            // The from date is read through the constraint object before the to date check below.
            Date from = dateConstraint.getFromDate();
            Date to = (Date) toDateField.getDate();

            //CONTROLLO SE E' STATA RIEMPITA LA TO DATE PER NON VEDERE LE STRATEGIE DI OGGI
            if(to != null && !to.before(application.getTodayDate())) {
                // A to date of today or later is rejected with code 666906, which the catch block
                // turns into DATE1_WARNING with the "to" label.
                ApplicationException ae = new ApplicationException(666906L);
                throw ae;
            }
            // The to date is read again through the constraint object. That value is the one used
            // for the search and remembered for autorefresh.
            to = dateConstraint.getToDate();


            if(stockSymbol != null) {
                if(orderListener != null) {
                    // The old subscription is dropped only when a symbol was already loaded, and
                    // before stockSymbol changes to the new one.
                    application.getOrderManager().removeListner(orderListener);
                }
            }
            stockSymbol = (String) anag.getFieldValue(1);

            result = new Hashtable();
            // Unlike createTable, this call passes the date range and the checkbox state. It also
            // fills result with entries of its own before the names below are added.
            Vector allFathers = application.getOrderManager().findActiveStrategy(stockSymbol, from, to, check.isSelected(), result);
            // Stored only after the search call returns, so a failed search keeps the previous
            // range for autorefresh.
            lastFromDate = from;
            lastToDate = to;



            strategies = new Vector();



            for(int i = 0; allFathers != null && i < allFathers.size(); i++) {
                ArrayData[] array = (ArrayData[]) allFathers.get(i);

                if(array != null && array.length > 0) {
                    Vector temp = new Vector();
                    String strName = null;

                    for(int j = 0; j < array.length; j++) {
                        if(array[j] != null) {
                            temp.add(array[j]);
                            //se strName == null
                            if(strName == null) {
                                strName = (String) array[j].getFieldValue(35);
                                if(strName == null) {
                                    Number obj = (Number) array[j].getFieldValue(2);
                                    Date d = new Date(obj.longValue());
                                    String date = application.getMonthTimeFormat().format(d);
                                    strName = "" + (i + 1) + " Str: " + stockSymbol + " " + date;
                                } else {
                                    strName = "" + (i + 1) + " Str: " + strName;
                                }
                            }
                        }
                    }
                    if(temp.size() != 0) {
                        result.put(strName, temp);

                        ArrayData strNode = new ArrayData(7, new Object[52]);
                        strNode.setFieldValue(1, strName);
                        strNode.setFieldValue(0, strName);
                        strategies.add(strNode);
                    } else {
                        System.out.println(" HO una starategia vuota ???? ---> Strategia " + i);
                    }
                }
            }
            result.put("ROOT", strategies);


            ArrayData rootNode = new ArrayData(7, new Object[52]);
            rootNode.setFieldValue(1, strategies.size() + " Strategie");
            rootNode.setFieldValue(0, "ROOT");

            TreeTableModelAdapter tableModel = (TreeTableModelAdapter) table.getModel();
            // Hands the new map, root and anagraphic row to the existing model. reloadData and
            // fireTableDataChanged then rebuild the visible rows.
            startegiesModel.setOrders(result, rootNode, anag);

            // Subscribing after setOrders means updates arriving for the new symbol can find their
            // rows in the model.
            orderListener = new OrderUpdateListner();
            application.getOrderManager().subscribeOrders(orderListener, new OrdersFilterData(
                    stockSymbol, null, null, null));
            table.reloadData();
            tableModel.fireTableDataChanged();
            System.out.println(">>>>>>>>>>>>>>>>>>>>>>> StrategyHistoryWindow table UI table.getUIClassID() = " + table.getUIClassID());
            // The title becomes the localized window label followed by the symbol from field 1.
            setTitle(application.getResourceString("ordiniStrategieLabel") + " " + anag.getFieldValue(1));


            allStrategies = strategies;

            setCursor(Cursor.getDefaultCursor());
        } catch(Exception e) {
            setCursor(Cursor.getDefaultCursor());
            if(e instanceof ApplicationException) {
                String tempWarning;
                ApplicationException ex = (ApplicationException) e;
                long error = ex.getErrorCode();
                if(error == 666906L) {
                    String temp = (String) toStr;
                    tempWarning = application.getResourceStringParameter("DATE1_WARNING", temp);
                    application.showMessageDialog(tempWarning, application.getResourceString("WARNING_LABEL"));
                } else if(error == 666900L) {
                    // For 666900 and 666902 the first error parameter is put into the text. 666901
                    // uses only the "from" and "to" labels.
                    String temp = (String) ex.getErrorParameters()[0];
                    tempWarning = application.getResourceStringParameter("DATE2_WARNING", temp);
                    application.showMessageDialog(tempWarning, application.getResourceString("WARNING_LABEL"));
                } else if(error == 666901L) {
                    tempWarning = application.getResourceStringMultiParameter("DATE3_WARNING", new Object[]{fromStr, toStr});
                    application.showMessageDialog(tempWarning, application.getResourceString("WARNING_LABEL"));
                } else if(error == 666902L) {
                    String temp = (String) ex.getErrorParameters()[0];
                    tempWarning = application.getResourceStringMultiParameter("DATE4_WARNING", new Object[]{temp, fromStr});
                    application.showMessageDialog(tempWarning, application.getResourceString("WARNING_LABEL"));
                }
            } else {
                System.out.println("LO fa??????????????????????");
                e.printStackTrace();
                application.handleException(e);
            }
        }
        // Runs after both success and failure, but not after the early returns above.
        initDropTarget(this);
    }

    /**
     * Reloads the strategies of the current symbol with the last used filter.
     */
    private void autorefresh() {
        // Called by OrderUpdateListner once a strategy's messages are complete. It needs anag,
        // stockSymbol and table set by an earlier refresh, and rebuilds the same structures as
        // refresh without any input checks.
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            result = new Hashtable();


            Vector allFathers = null;
            String instrumentId = (String) anag.getFieldValue(0);
            if(lastFromDate != null && lastToDate != null) {
                // When both remembered dates are set the search repeats that range. Otherwise, as
                // after createTable, the overload without dates is used, with the current checkbox
                // state in both cases.
                allFathers = application.getOrderManager().findActiveStrategy(stockSymbol, lastFromDate, lastToDate,
                        check.isSelected(), result);
            } else {
                allFathers = application.getOrderManager().findActiveStrategy(stockSymbol, check.isSelected(), result);
            }
            strategies = new Vector();
            for(int i = 0; allFathers != null && i < allFathers.size(); i++) {
                ArrayData[] array = (ArrayData[]) allFathers.get(i);
                if(array != null && array.length > 0) {
                    Vector temp = new Vector();
                    String strName = null;

                    for(int j = 0; j < array.length; j++) {
                        if(array[j] != null) {
                            temp.add(array[j]);
                            //se strName == null
                            if(strName == null) {
                                strName = (String) array[j].getFieldValue(35);
                                if(strName == null) {
                                    Number obj = (Number) array[j].getFieldValue(2);
                                    Date d = new Date(obj.longValue());
                                    String date = application.getMonthTimeFormat().format(d);
                                    strName = "" + (i + 1) + " Str: " + stockSymbol + " " + date;
                                } else {
                                    strName = "" + (i + 1) + " Str: " + strName;
                                }
                            }
                        }
                    }
                    if(temp.size() != 0) {
                        result.put(strName, temp);


                        ArrayData strNode = new ArrayData(7, new Object[52]);
                        strNode.setFieldValue(1, strName);
                        strNode.setFieldValue(0, strName);
                        strategies.add(strNode);
                    } else {
                        System.out.println(" HO una starategia vuota ???? ---> Strategia " + i);
                    }
                }
            }


            result.put("ROOT", strategies);


            ArrayData rootNode = new ArrayData(7, new Object[52]);
            rootNode.setFieldValue(1, strategies.size() + " Strategie");
            rootNode.setFieldValue(0, "ROOT");


            TreeTableModelAdapter tableModel = (TreeTableModelAdapter) table.getModel();
            startegiesModel.setOrders(result, rootNode, anag);

            // The listener calling this method is removed and replaced. Its own newOrders is reset
            // only after this method returns.
            if(orderListener != null) {
                application.getOrderManager().removeListner(orderListener);
            }
            orderListener = new OrderUpdateListner();
            application.getOrderManager().subscribeOrders(orderListener, new OrdersFilterData(
                    stockSymbol, null, null, null));

            table.reloadData();
            tableModel.fireTableDataChanged();
            setCursor(Cursor.getDefaultCursor());
        } catch(Exception e) {
            setCursor(Cursor.getDefaultCursor());
            application.handleException(e);
        }
    }

    /**
     * Cancels an order after optional confirmation. Rows without field 4, which include all
     * strategy header rows, are ignored. A null field 1 or a zero field 14 stops it too.
     */
    protected void deleteOrder(DataI order) {
        if(order == null || order.getFieldValue(4) == null) {
            return;
        }
        Number orderId = (Number) order.getFieldValue(0);
        Number orderNumber = (Number) order.getFieldValue(1);
        Number allowCancel = (Number) order.getFieldValue(14);
        if(orderNumber != null && allowCancel.intValue() != 0) {
            boolean result = true;
            // The confirmation dialog appears only when the user setup asks for it. Otherwise
            // result stays true and the order is deleted at once.
            if(application.getUserSetup().getShowCancelMsg()) {
                String text = application.getResourceStringParameter("DELETE_ORDER_WARNING", orderNumber);
                result = application.showCancelOrderDialog(text,
                        application.getResourceString("UPPER_DELETE_ORDER"), null);
            }
            if(result) {
                // Deletion uses field 0, while the dialog shows field 1.
                application.getOrderEntryManager().deleteOrder(orderId);
            }
        }
    }

    /**
     * Applies the current table colours and fonts again, and resizes a window that is not
     * maximized when the content font size changed. oldFontSize keeps the size of the previous
     * call.
     */
    public void reloadGraphics() {
        tableGraphics = application.getFontsColors().getTableGraphic("OrderHistory");
        if(tableGraphics == null) {
            tableGraphics = application.getDefaultFontsColors().getTableGraphic("OrderHistory");
        }
        table.setForeground(tableGraphics.getCFG());
        table.setOddColor(tableGraphics.getOddBG());
        table.setOddFgColor(tableGraphics.getOddFG());
        table.setBackground(tableGraphics.getCBG());
        table.setFont(tableGraphics.getCFont());
        table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(SwingConstants.CENTER, bgColor, tableGraphics.getMiddleHBG()));
        table.getTableHeader().setBackground(tableGraphics.getHBG());
        table.getTableHeader().setForeground(tableGraphics.getHFG());
        table.getTableHeader().setFont(tableGraphics.getHFont());
        // The row height is the font size plus 3. Example: a 12-point font gives 15-pixel rows.
        table.setRowHeight(tableGraphics.getCFont().getSize() + 3);
        table.repaint();
        // The current size is scaled by 5% for each point of change, shrinking for larger fonts
        // and growing for smaller ones, with a minimum of 600x150. Example: 680x300 going from
        // size 10 to 12 gives diff -2, so 300 + 30 = 330 and 680 + 68 = 748.
        if(!this.isMaximum() && oldFontSize != tableGraphics.getCFont().getSize()) {
            Dimension oldDimension = this.getSize();
            int diff = oldFontSize - table.getFont().getSize();
            Double h = oldDimension.getHeight();
            Double w = oldDimension.getWidth();
            Double hd = oldDimension.getHeight() * diff * 0.05;
            Double wd = oldDimension.getWidth() * diff * 0.05;

            int finalH, finalW;

            finalH = h.intValue() - hd.intValue();
            finalW = w.intValue() - wd.intValue();
            if(finalH < 150) {
                finalH = 150;
            }
            if(finalW < 600) {
                finalW = 600;
            }
            this.setSize(new Dimension(finalW, finalH));
        }
        oldFontSize = tableGraphics.getCFont().getSize();
    }

    public void setHighlighterEnabled(boolean flag, boolean mono) {
    }

    public String getHelpName() {
        return "";
    }

    /**
     * Returns the trimmed symbol, or a single space when the field is blank, and also stores it in
     * the inherited parameters field.
     */
    public String getParameters() {
        String symbol = symbolField.getText().trim();
        if(symbol.length() == 0) {
            symbol = null;
        }
        parameters = (symbol == null) ? " " : symbol;
        return parameters;
    }

    /**
     * Unsubscribes the order listener and closes the local searcher and the suggestion list, each
     * only if it was created.
     */
    public void onClose() {
        if(orderListener != null) {
            application.getOrderManager().removeListner(orderListener);
        }
        if(searcher != null) {
            searcher.close();
        }
        if(listTooltip != null) {
            listTooltip.close();
        }
    }

    /**
     * One null entry, matching the single-argument constructor.
     */
    public static Object[] getDefaultParameters() {
        return new Object[]{null};
    }

    /**
     * Matches the only constructor, which takes the Application.
     */
    public static Class[] getConstructorParamClasses() {
        return new Class[]{Application.class};
    }

    /**
     * The window info is not used. The saved window is rebuilt from the application alone, so the
     * last symbol is not restored by this method.
     */
    public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
        return new Object[]{appl};
    }

    /**
     * Receives order updates for the subscribed symbol. Updates to orders already shown are merged
     * into their rows. Orders not shown are collected between two insertMessage calls with the
     * same non-null field 35, and then trigger autorefresh.
     */
    public class OrderUpdateListner implements MessageListener {

        public DataFormat ordersDataFormat;
        public Hashtable tempResult = new Hashtable();
        public Vector fathersData = new Vector();
        /**
         * Name from field 35 of the message that opened collection. It is null while no collection
         * is open.
         */
        protected String updatableStrayegy = null;
        /**
         * Collected rows of the strategy in progress. Only their count is checked before
         * autorefresh.
         */
        public UpdatableTableData newOrders;

        public OrderUpdateListner() {
            ordersDataFormat = application.getDataFormat("Order");
            newOrders = new UpdatableTableData(7, new ArrayData[0]);
        }

        public boolean isValidListener() {
            return true;
        }

        /**
         * The first message with a non-null field 35 opens collection. The next one with the same
         * value closes it, and then runs autorefresh if any orders were collected. Example: "S1"
         * opens, updates for unknown keys are stored, and a second "S1" reloads and resets
         * newOrders. Messages with a null or different value while open change nothing.
         */
        public void insertMessage(DataI message) {
            String name = (String) message.getFieldValue(35);
            if(name == null && updatableStrayegy == null) {
                return;
            }
            if(updatableStrayegy == null && name != null) {
                updatableStrayegy = name;
            } else if(updatableStrayegy != null && name != null && updatableStrayegy.equals(name)) {
                updatableStrayegy = null;
                if(newOrders != null && newOrders.getRowCount() > 0) {
                    autorefresh();
                }


                newOrders = new UpdatableTableData(7, new ArrayData[0]);
            }
        }

        /**
         * Looks for a shown row whose field 0 equals the update's key field and returns its row
         * index, or -1. Only rows currently in the table are scanned, one by one.
         */
        public int update(DataI dataUpdate, int keyIndex) {
            int pos = -1;

            if(dataUpdate != null) {
                Object key = dataUpdate.getFieldValue(keyIndex);
                TreeTableModelAdapter model = (TreeTableModelAdapter) table.getModel();
                ArrayData order = null;
                for(int i = 0; pos < 0 && i < table.getRowCount(); i++) {
                    order = startegiesModel.getData(model.nodeForRow(i));
                    if(order.getFieldValue(0).equals(key)) {
                        pos = i;
                    }
                }
                if(pos < 0) {
                    // orders of a strategy being received are collected until its end message
                    if(updatableStrayegy != null) {
                        // Unknown keys are kept only while a strategy is being collected. An
                        // existing row with the same key is updated; otherwise the update is
                        // inserted. Outside collection they are dropped.
                        if(newOrders.updateRowData(ordersDataFormat, key, dataUpdate) < 0) {
                            newOrders.insertRowData(ordersDataFormat, true, dataUpdate);
                        }
                    }

                } else {
                    // When the stored field 15 holds one of the four listed values, that value
                    // overrides the incoming one. Field 16 "ACC" is kept the same way, so these
                    // states are never replaced by later updates.
                    Object st = order.getFieldValue(15);
                    if(st != null && (st.equals("TEX") || st.equals("PEX") || st.equals("NEX") || st.equals("RJM"))) {
                        dataUpdate.setFieldValue(15, st);
                    }
                    Object canc = order.getFieldValue(16);
                    if(canc != null && canc.equals("ACC")) {
                        dataUpdate.setFieldValue(16, canc);
                    }
                    // Only non-null fields of the update are copied, so a partial update leaves
                    // the other stored fields unchanged. The stored row object itself is changed
                    // in place, and the table is repainted.
                    int fieldCount = order.getFieldCount();
                    Object obj;
                    for(int f = 0; f < fieldCount; f++) {
                        obj = dataUpdate.getFieldValue(f);
                        if(obj != null) {
                            order.setFieldValue(f, obj);
                        }
                    }
                    table.repaint();
                }
            }

            return pos;
        }

        public void insertRow(DataI data) {
        }

        /**
         * Applies each row with key index 0. The result is true only when every call returned a
         * position above zero, and true for an empty table.
         */
        public boolean update(TableDataI data) {
            boolean result = true;
            for(int i = 0; i < data.getRowCount(); i++) {
                int pos = this.update(data.getRowData(i), 0);
                result = result && (pos > 0);
            }
            return result;
        }
    }

    /**
     * Opens the strategy view for an order on a new thread with a wait cursor. Rows without field
     * 4, such as strategy headers, are ignored.
     */
    public void createStrategyTree(final DataI order) {
        if(order == null || order.getFieldValue(4) == null) {
            return;
        }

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

    public class ActionStrategyFinder extends ActionTemplate {

        public ActionStrategyFinder(String name) {
            super(name, null);
        }

        /**
         * For a header row (field 4 null), its field 0 is used as the key in result to pick the
         * strategy's first order. If nothing is found, the header itself is passed on and
         * createStrategyTree ignores it.
         */
        public void actionPerformed(ActionEvent e) {

            JTable t = table;
            int row = t.getSelectedRow();
            if(row >= 0) {
                DataI obj = (DataI)table.getModel().getValueAt(row, -1);
                if(obj.getFieldValue(4) == null){
                    Object id = obj.getFieldValue(0);
                    Vector vect = (Vector) result.get(id);
                    if(vect != null){
                        if(vect.size() != 0){
                            obj = (DataI)vect.elementAt(0);
                        }
                    }
                }
                createStrategyTree(obj);
            }
        }
    }

    public class ActionDeleteOrder extends ActionTemplate {

        public ActionDeleteOrder(String name) {
            super(name, null);
        }

        /**
         * Passes the selected row object to deleteOrder, which makes all checks. Nothing happens
         * without a selection.
         */
        public void actionPerformed(ActionEvent e) {
            JTable t = table;
            int row = t.getSelectedRow();
            if(row >= 0) {
                DataI obj = (DataI) table.getModel().getValueAt(row, -1);
                deleteOrder(obj);
            }
        }
    }

    /**
     * Applies the application's background and foreground colours again to labels, panels and
     * field borders. It rebuilds the search button UI with a fixed grey background and white
     * middle colour, then lays the window out again.
     */
    public void reloadLayout() {
        bgColor = application.getBackgroundColor();
        fgColor = application.getForegroundColor();
        lblSymbol.setForeground(fgColor);
        lblFrom.setForeground(fgColor);
        lblTo.setForeground(fgColor);
        check.setForeground(fgColor);
        mainPanel.setBackground(bgColor);
        tableScrollPane.getViewport().setBackground(bgColor);
        filtPanel.setBackground(bgColor);
        symbolField.setOutBorderColor(bgColor);
        fromDateField.setOutBorderColor(bgColor);
        toDateField.setOutBorderColor(bgColor);
        check.setBackground(bgColor);
        searchButton.setBackground(Color.decode("0x969696"));
        RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(searchButton);
        ui.setOutBorderColor(bgColor);
        ui.setMidleColor(Color.white);
        searchButton.setUI(ui);
        invalidate();
        validate();
    }
}
