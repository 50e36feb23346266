/*
 * Shows a live time-and-sales table for one instrument inside an internal window, adding each
 * trade or bid/ask change as a new row at the top and colouring price rows by their up or down
 * trend. Every change of instrument (constructor, addItem, the F12 dialog or a typed symbol)
 * passes through refresh. refresh stops the current consumer thread, unsubscribes the old
 * instrument on a background thread and starts a RefreshRunnable, which subscribes, replays up to
 * MAX_TRADE_ROW historical rows and then starts the consumer thread. PriceListener queues raw
 * updates into that consumer, which hands them to PriceUpdateConsumer. PriceUpdateConsumer builds
 * 13-slot rows that insertRowOnTop adds to the shared timeAndSalesData vector on the Swing event
 * thread. The table model maps each configured column to a slot of those rows, and chekVisibleRows
 * decides from the visible columns whether price rows, bid/ask rows or both are produced.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.config.ColumnsChooserWindow;
import it.milevo.app.redux.application.config.FontsColorsTSChooserWindow;
import it.milevo.app.redux.application.dialog.InsertSymbolDialog;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.HeaderTableCellRenderer;
import it.milevo.app.redux.table.TableColumnlListener;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.ReduxRegionalFormatUtil;
import it.milevo.app.redux.util.UpdatesConsumer;
import it.milevo.app.redux.util.UpdatesWorker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class IWTimeAndSalesWindow extends InternalWindowDropTarget {

    protected Color bgColor;
    protected Color confBgColor;
    protected Color fgColor;
    protected Color confFgColor;
    protected Font df;

    /**
     * Table colours and fonts copied out of tableGraphicsCtr. TimeAndSalesRender reads these
     * fields on every paint, so when reloadGraphics reassigns them the cells pick up the new
     * values without a new renderer.
     */
    protected Color ctrBGColor;
    protected Color ctrOddBGColor;
    protected Color ctrFGColor;
    protected Color ctrOddFGColor;
    protected Color ctrHBGColor;
    protected Color ctrHeaderMiddleBGColor;
    protected Color ctrHFGColor;

    protected Font ctrContentFont;
    protected Font ctrHeaderFont;

    protected TableGraphics tableGraphicsCtr;
    /**
     * Content font size that the current window size was computed for. reloadGraphics scales the
     * window by the ratio of the new size to this one and only then updates it.
     */
    protected int oldFontSize;
    protected AddRemoveHeaderAction addRemoveHeaderAction;
    protected TableFormat tableFormat;
    protected DataFormat stockDataFormat;
    protected TimeAndSalesTable table;
    protected HeaderTableCellRenderer headerRender;
    /**
     * Replaced together with table by reloadTableFormat, so code holding an older reference would
     * read a model the window no longer shows.
     */
    protected TimeAndSalesTableModel tableModel;
    protected PriceListener priceListener;
    protected DecimalFormat minDecimalFormat;
    protected DateFormat timeFormat;
    protected JList itemList;
    protected DefaultListModel itemModel;
    /**
     * consumer, priceUpdateConsumer and threadConsumer are created inside RefreshRunnable.run, so
     * they stay null until the first accepted instrument's refresh thread has run that far.
     */
    protected UpdatesConsumer consumer;
    protected PriceUpdateConsumer priceUpdateConsumer;
    protected Thread threadConsumer;
    /**
     * Last background unsubscribe started by refresh. RefreshRunnable joins it before subscribing,
     * so an unsubscribe of the old instrument cannot land after the new subscription.
     */
    protected Thread unsubscribeThread;
    protected Runnable refreshRunnable;
    /**
     * Id of the instrument currently subscribed, or null when nothing is shown. refresh sets it
     * only for instruments on an accepted market.
     */
    protected String stockInstrumentId;
    /**
     * Rows newest first, because insertRowOnTop inserts at index 0. It is null before the first
     * row and after clear, and getRowCount reports one empty row while it is null.
     */
    protected Vector timeAndSalesData;
    /**
     * Registry row of the current instrument; refresh reads slot 0 as the instrument id, slot 4 as
     * the market id and slot 6 for the window title.
     */
    protected DataI anag;

    protected JPopupMenu popup;
    protected PopupListener popupListener;
    protected KeyListener keyListener;
    protected FocusListener focusListener;

    protected JPanel utilPanel = null;
    protected JScrollPane scrollPane;
    protected boolean showHeader = true;
    protected Color red;
    protected Color green;

    /**
     * Set by chekVisibleRows from the visible columns. PriceUpdateConsumer builds price rows only
     * when viewPrc is true and bid/ask rows only when viewBidAsk is true.
     */
    boolean viewBidAsk = false;
    boolean viewPrc = false;

    /**
     * Upper bound on the historical rows RefreshRunnable replays for a newly shown instrument.
     */
    public static int MAX_TRADE_ROW = 300;
    /**
     * Kept as fields so reloadGraphics can hand the font and colour chooser the TableGraphics
     * instance it has just loaded.
     */
    protected DetachSingleInternalWindowAction confAction;
    protected DetachSingleInternalWindowAction columnAction;

    /**
     * Costruttore.
     * @param appl l'oggetto Application.
     * @param instrumentId id dello strumento da visualizzare.
     * @param showHeader vale true se l'intestazione della tabella è visibile.
     */
    public IWTimeAndSalesWindow(Application appl, String instrumentId, boolean showHeader) {
        super(appl, "TimeAndSales", "", "TimeAndSales", true, true, true, true);
        this.showHeader = showHeader;
        // Memorizza il colore di background;
        bgColor = application.getBackgroundColor();
        confBgColor = application.getConfBackgroundColor();
        fgColor = application.getForegroundColor();
        confFgColor = application.getConfForegroundColor();
        df = application.getDefaultFont();

        // Color.decode parses the configured colour strings; green marks a rising trend and red a
        // falling one in TimeAndSalesRender, and a malformed string throws NumberFormatException
        // here.
        red = Color.decode(application.getGraphicString("red_color"));
        green = Color.decode(application.getGraphicString("green_color"));

        stockDataFormat = application.getDataFormat("Contract"); //$NON-NLS-1$
        tableFormat = application.getTableFormat("TimeAndSales"); //$NON-NLS-1$
        tableGraphicsCtr = application.getFontsColors().getTableGraphic("TimeAndSales");
        if (tableGraphicsCtr == null) {
            // When no user setting exists for this table, a clone of the default TableGraphics is
            // used, so this window never holds the default instance itself.
            tableGraphicsCtr = (TableGraphics) application.getDefaultFontsColors().getTableGraphic("TimeAndSales").clone();
        }
        ctrBGColor = tableGraphicsCtr.getCBG();
        ctrOddBGColor = tableGraphicsCtr.getOddBG();
        ctrFGColor = tableGraphicsCtr.getCFG();
        ctrOddFGColor = tableGraphicsCtr.getOddFG();
        ctrHBGColor = tableGraphicsCtr.getHBG();
        ctrHeaderMiddleBGColor = tableGraphicsCtr.getMiddleHBG();
        ctrHFGColor = tableGraphicsCtr.getHFG();
        ctrContentFont = tableGraphicsCtr.getCFont();
        ctrHeaderFont = tableGraphicsCtr.getHFont();
        // Listener per i dati in arrivo.
        priceListener = new PriceListener();
        oldFontSize = ctrContentFont.getSize();
        // Builds table, tableModel and scrollPane, which the listeners attached below and the
        // popup's show override rely on.
        createMainPanel();
        popup = new JPopupMenu() {

            @Override
            public void show(Component invoker, int x, int y) {
                // The label is reset on every show, so it reads hide or show according to the
                // header state at that moment.
                addRemoveHeaderAction.setName(showHeader ? application.getResourceString("HIDE_HEADER_LABEL")
                        : application.getResourceString("SHOW_HEADER_LABEL"));
                Dimension dim = popup.getPreferredSize();
                Point loc = getLocation();
                int scrollVert = scrollPane.getVerticalScrollBar().getValue();
                // cy is the popup's bottom edge in desktop coordinates. For example, with click y
                // 200, popup height 120, window top 300, header height 20 and scroll offset 0, cy
                // is 640; on a 600-pixel desktop y is moved up by 40 to 160.
                int cy = y + dim.height + loc.y + table.getTableHeader().getSize().height - scrollVert;
                int cx = x + dim.width + loc.x;
                Dimension tot = application.getDesktopPaneDimension();
                boolean flagy = tot.height >= cy;
                boolean flagx = tot.width >= cx;
                if (!flagy) {
                    y -= cy - tot.height;
                }
                // When the right edge would pass the desktop width, the popup opens to the left of
                // the click point by its own width instead of being clipped.
                if (!flagx) {
                    x -= dim.width;
                }
                // x,y are in terms of this component
                super.show(invoker, x, y);
            }
        };
        popupListener = new PopupListener(popup);
        // Create popup menu
        createPopupMenu();
        // Crea i listeners della finestra.
        createListeners();
        // Key and focus listeners go on the table, because the focus listener forwards focus there
        // and the F12 handling lives in the key listener.
        table.addKeyListener(keyListener);
        table.addFocusListener(focusListener);
        table.addMouseListener(popupListener);
        scrollPane.addMouseListener(popupListener);
        scrollPane.addFocusListener(focusListener);
        scrollPane.addMouseListener(popupListener);
        // Registers the window as a drop target, so instruments can also arrive by drag and drop
        // through the base class.
        initDropTarget(this);
        // The base size is 300 pixels high at a 10-point font, scaled in proportion. For example,
        // a 12-point font gives factor 1.2, height 360, and a 500-pixel column total becomes 600
        // wide before the clamp below.
        double factor = ctrContentFont.getSize() / 10.0;
        Double h = 300.0 * factor;
        Double w = table.getTotalWitdh() * factor;
        // no wider than the desktop's visible area (its 13 columns), as the matrix
        setSize(new Dimension(Math.min(w.intValue(), application.getScrollerSize().width), h.intValue()));
        // With a null id the window opens empty and stockInstrumentId stays null.
        if (instrumentId != null) {
            refresh(instrumentId);
        }
    }

    /**
     *  Crea i listeners della finestra.
     */
    private void createListeners() {
        // KeyListener che gestisce l'inserimento di un nuovo simbolo.
        keyListener = new KeyAdapter() {

            // When the key-code test against VK_F12 passes, opens the symbol entry dialog centred
            // on this window and kept inside the desktop scroller.
            public void keyPressed(KeyEvent e) {
                if ((e.getKeyCode() & KeyEvent.VK_F12) == KeyEvent.VK_F12) {
                    InsertSymbolDialog dialog = new InsertSymbolDialog(application, application.getExternalFrame(),
                            IWTimeAndSalesWindow.this);
                    dialog.pack();
                    Point screenLoc = IWTimeAndSalesWindow.this.getLocationOnScreen();
                    Point scrollerLoc = application.scroller.getLocationOnScreen();
                    Dimension windowSize = IWTimeAndSalesWindow.this.getSize();
                    Dimension dialogSize = dialog.getSize();
                    Dimension scrollerSize = application.scroller.getSize();
                    // xd and yd centre the dialog on the window. For example, a window at x 100
                    // and 400 wide with a 200-wide dialog gives xd = 100 + 200 - 100 = 200.
                    int xd = screenLoc.x + ((windowSize.width / 2) - (dialogSize.width / 2));
                    int yd = screenLoc.y + ((windowSize.height / 2) - (dialogSize.height / 2));
                    // The dialog is pinned to the scroller's left edge when centring would put it
                    // further left, and to its bottom edge when it would hang below. No clamp is
                    // applied at the top.
                    if (xd < scrollerLoc.x) {
                        if (yd > (scrollerLoc.y + scrollerSize.height - dialogSize.height)) {
                            dialog.setLocation(scrollerLoc.x, scrollerLoc.y + scrollerSize.height - dialogSize.height);
                        } else {
                            dialog.setLocation(scrollerLoc.x, yd);
                        }
                    } else {
                        // Same clamping at the right edge: the dialog's right side is aligned with
                        // the scroller's right side, again with the bottom clamp.
                        if (xd > (scrollerLoc.x + scrollerSize.width - dialogSize.width)) {
                            if (yd > (scrollerLoc.y + scrollerSize.height - dialogSize.height)) {
                                dialog.setLocation(scrollerLoc.x + scrollerSize.width - dialogSize.width, scrollerLoc.y
                                        + scrollerSize.height - dialogSize.height);
                            } else {
                                dialog.setLocation(scrollerLoc.x + scrollerSize.width - dialogSize.width, yd);
                            }
                        } else {
                            if (yd > (scrollerLoc.y + scrollerSize.height - dialogSize.height)) {
                                dialog.setLocation(xd, scrollerLoc.y + scrollerSize.height - dialogSize.height);
                            } else {
                                dialog.setLocation(xd, yd);
                            }
                        }
                    }
                    // The result is read after setVisible returns and before onClose. An
                    // instrument id picked in the dialog takes precedence over the raw text typed
                    // into it.
                    dialog.setVisible(true);
                    String id = dialog.getInstrumentId();
                    dialog.onClose();
                    if (id != null) {
                        // Inserisce l'id dello strumento
                        addItem(id);
                    } else {
                        // Inserisce il simbolo
                        String text = dialog.getText();
                        // Without a picked id, the typed text is resolved as a symbol, which also
                        // handles null or blank text by doing nothing.
                        updateBySymbol(text);
                    }
                }
            }

        };
        // FocusListener che gestice il focus della finestra.
        focusListener = new FocusAdapter() {

            // Any focus gained by the window parts is moved to the table, so the table's key
            // listener receives F12.
            public void focusGained(FocusEvent e) {
                table.requestFocusInWindow();
            }
        };
    }

    /**
     * Inserisce il simbolo di uno strumento nella finestra.
     * @param text simbolo.
     */
    private void updateBySymbol(String text) {
        // Null or blank text is ignored. Otherwise the trimmed symbol is resolved to an instrument
        // id, and re-entering the instrument already shown does nothing.
        if ((text != null) && (text.trim().length() != 0)) {
            text = text.trim();
            String instId = application.getStockAnagManager().getInstrumentIdFromSymbol(text);
            if (instId != null) {
                if ((stockInstrumentId == null) || (!instId.equals(stockInstrumentId))) {
                    DataI an = application.getStockAnagManager().getRowAnagFromInstrumentId(instId);
                    if (an == null) {
                        // The symbol maps to an id but the registry has no row for it, so a CODE4
                        // warning is shown and nothing changes.
                        application.showMessageDialog(application.getResourceStringParameter("CODE4_WARNING", text)); //$NON-NLS-1$
                    } else {
                        addItem(instId);
                    }
                }
            } else {
                // The symbol is unknown, so a CODE5 warning is shown and the current instrument
                // stays.
                application.showMessageDialog(application.getResourceStringParameter("CODE5_WARNING", text)); //$NON-NLS-1$
            }
        }
    }

    /**
     * Controlla quali sono le colonne visibili.
     */
    private void chekVisibleRows() {
        // Both flags are cleared first so a column hidden since the last call turns its row type
        // off. With a null tableFormat they stay false.
        viewPrc = false;
        viewBidAsk = false;
        for (int i = 0; (tableFormat != null) && (i < tableFormat.getColumnCount()); i++) {
            ColumnFormat c = tableFormat.getColumn(i);
            String cName = c.getColumnName();
            // For example, visible lastPrice and bidPrice1 columns set both flags, while only a
            // visible trend column sets neither, so no rows would be produced.
            viewPrc = viewPrc || (c.isVisible() && (cName.equals("lastPrice") || cName.equals("lastQuantity")));
            viewBidAsk = viewBidAsk || (c.isVisible() && (cName.startsWith("bid") || cName.startsWith("ask")));
        }
    }

    /**
     * Costruisce il pannello della finestra.
     */
    protected void createMainPanel() {
        // Tabella.
        createTable();
        // ScrollPane.
        scrollPane = new JScrollPane();
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setViewportView(table);
        scrollPane.getViewport().setBackground(ctrBGColor);
        scrollPane.setBackground(confBgColor);
        // Vertical scroll bar uses the gradient UI tinted with the configuration background
        // colour.
        scrollPane.getVerticalScrollBar().setUI(
                (ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(), confBgColor));
        getContentPane().setLayout(new BorderLayout(0, 0));
        getContentPane().add(BorderLayout.CENTER, scrollPane);

    }

    /**
     * Crea la tabella.
     */
    protected void createTable() {
        // The model is built first because TimeAndSalesTable's constructor sizes columns from
        // tableFormat and needs the model's column count.
        tableModel = new TimeAndSalesTableModel();
        table = new TimeAndSalesTable(tableModel);
        // Recomputed here so a rebuilt table from reloadTableFormat and the row types agree with
        // the current format.
        chekVisibleRows();
        // Column moves and resizes on this table are reported to TableColumnlListener together
        // with tableFormat.
        TableColumnlListener tcl = new TableColumnlListener(tableFormat, table);
        // Aggiunge al TableColumModel il TableColumnModelListener per la
        // gestione delle colonne.
        table.getColumnModel().addColumnModelListener(tcl);

        // Imposta la classe che definice il formato del renderer per le celle.
        // interne
        TimeAndSalesRender render = new TimeAndSalesRender();
        // One shared renderer instance formats every column; it works out the model column itself
        // for each call.
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            table.getColumnModel().getColumn(i).setCellRenderer(render);
        }
        table.setBackground(ctrBGColor);
        table.setForeground(ctrFGColor);
        table.setFont(ctrContentFont);
        Color c = ctrHBGColor;
        table.setGridColor(c);
        // crea l'altezza delle celle.
        table.setRowHeight(ctrContentFont.getSize() + 4);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

        // Imposta la classe che definice il formato del renderer per
        // l'intestazione.
        table.getTableHeader().setBackground(ctrHBGColor);
        table.getTableHeader().setForeground(ctrHFGColor);
        table.getTableHeader().setFont(ctrHeaderFont);
        // Header starts left aligned with the header background colour; reloadGraphics and
        // reloadLayout later install a centred renderer instead.
        headerRender = new HeaderGradientTableCellRender(SwingConstants.LEFT, c, ctrHeaderMiddleBGColor);
        table.getTableHeader().setDefaultRenderer(headerRender);
    }

    /**
     * Ridisegna il pannello.
     * @param instrumentId id dello strumento da aggiungere.
     */
    protected void refresh(String instrumentId) {
        // A null id only clears stockInstrumentId; existing rows and any running subscription are
        // left as they are.
        if (instrumentId != null) {
            // Cancella i dati della sequenza.
            if (stockInstrumentId != null) {
                // Stops the previous instrument's consumer by setting its stop flag and
                // interrupting it, so it stops handing queued updates to the window.
                if (threadConsumer.isAlive()) {
                    consumer.setStop(true);
                    threadConsumer.interrupt();
                }
                // The id is copied into a final local because the anonymous Runnable needs it and
                // stockInstrumentId is reassigned below.
                final String instrId = new String(stockInstrumentId);
                Runnable unsubscribeRun = new Runnable() {

                    public void run() {
                        application.getTickerPriceManager().unsubscribe(instrId, priceListener);
                    }
                };
                // The unsubscribe runs on its own thread, so refresh does not wait for it. The
                // refresh thread waits for it before subscribing again.
                unsubscribeThread = new Thread(unsubscribeRun);
                unsubscribeThread.start();
                // Clears the rows of the previous instrument before the new one is looked up, so
                // even a rejected instrument leaves an empty table.
                tableModel.clear();
            }
            String marketId = null;
            // The argument is tried first as an instrument id and then as a symbol; a symbol hit
            // replaces instrumentId with the id in slot 0 of the registry row.
            anag = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
            if (anag == null) {
                anag = application.getStockAnagManager().getRowAnagFromSymbol(instrumentId);
                if (anag != null) {
                    instrumentId = (String) anag.getFieldValue(0);
                }
            }
            if (anag != null) {
                marketId = (String) anag.getFieldValue(4);
            }
            // Only the markets MTA and MCW are accepted. Any other or unknown market shows a
            // warning, resets the title and leaves stockInstrumentId null, even though the
            // previous instrument was already unsubscribed above.
            if ((marketId != null) && ((marketId.equals("MTA")) || (marketId.equals("MCW")))) {
                setTitle("Time and Sales - " + anag.getFieldValue(6));
                // Number and time formats are set before the refresh thread starts, because the
                // renderer formats every row with them.
                minDecimalFormat = application.getDecimalMinDigitFormat(anag);
                timeFormat = application.getLongTimeFormat();
                stockInstrumentId = instrumentId;
                refreshRunnable = new RefreshRunnable(instrumentId);
                // Subscription and history loading run on a new thread, so refresh returns at once
                // and rows appear later through insertRowOnTop.
                new Thread(refreshRunnable).start();
            } else {
                setTitle("Time and Sales");
                stockInstrumentId = null;
                application.showMessageDialog(application.getResourceString("TIME_SALES_WARNING"), null, new Dimension(220,
                        90));
            }
        } else {
            stockInstrumentId = null;
        }
    }

    /**
     * Crea il menu popup della finestra.
     */
    protected void createPopupMenu() {
        String settingStr = application.getResourceString("SETTINGS_LABEL");
        JMenu settingsMenu = new JMenu(settingStr + "..."); //$NON-NLS-1$
        // Setta il colore di sfondo.
        settingsMenu.setBackground(confBgColor);
        settingsMenu.setForeground(confFgColor);
        // Setta il font.
        settingsMenu.setFont(df);
        // Aggiunge l'opzione per il cambiamento delle impostazioni.
        confAction = new DetachSingleInternalWindowAction(application.getResourceString("FONT_AND_COLOR_LABEL"),
                application, FontsColorsTSChooserWindow.class, null, "TimeAndSales");
        // The chooser window is constructed reflectively with these arguments, including the same
        // tableGraphicsCtr instance this window uses.
        confAction.setConstructorParameters(new Object[] { application, tableGraphicsCtr, "TimeAndSales", "TimeAndSales" }); //$NON-NLS-1$
        confAction.setPoint(new Point(0, 0));
        JMenuItem configuraItem = new JMenuItem(confAction);
        // Setta il colore di sfondo.
        configuraItem.setBackground(confBgColor);
        configuraItem.setForeground(confFgColor);
        // Setta il font.
        configuraItem.setFont(df);
        settingsMenu.add(configuraItem);
        // Aggiunge l'opzione per il cambiamento delle colonne.
        columnAction = new DetachSingleInternalWindowAction(application.getResourceString("COLUMNS_LABEL"), application,
                ColumnsChooserWindow.class, null, "TimeAndSales");
        // The column chooser receives the same tableFormat object that the table model and
        // saveTableFormat read.
        columnAction.setConstructorParameters(new Object[] { application, "TimeAndSales", "TimeAndSales", tableFormat,
                application.getDataFormat("Order"), null, });
        columnAction.setPoint(new Point(0, 0));
        JMenuItem columnChooserItem = new JMenuItem(columnAction);
        // Setta il colore di sfondo.
        columnChooserItem.setBackground(confBgColor);
        columnChooserItem.setForeground(confFgColor);
        // Setta il font.
        columnChooserItem.setFont(df);
        settingsMenu.add(columnChooserItem);

        popup.add(settingsMenu);
        popup.add(new MySeparator(confBgColor));

        // Aggiunge l'opzione per l'aggiunta della barra del titolo delle
        // colonne.
        addRemoveHeaderAction = new AddRemoveHeaderAction(application.getResourceString("HIDE_HEADER_LABEL"));
        JMenuItem menuItem = new JMenuItem(addRemoveHeaderAction);
        // Setta il colore di sfondo.
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        // Setta il font.
        menuItem.setFont(df);
        popup.add(menuItem);

        // Aggiunge l'opzione per la copia della riga selezionata.
        String actionName = application.getResourceString("COPY_SELECTED_LABEL"); //$NON-NLS-1$
        // Two CopyAction instances share one class: false copies the selected rows, true copies
        // every row of the model.
        ActionTemplate action = new CopyAction(actionName, false);
        menuItem = new JMenuItem(action);
        // Setta il colore di sfondo.
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        // Setta il font.
        menuItem.setFont(df);
        popup.add(menuItem);
        // Aggiunge l'opzione per la copia di tutte le righe.
        actionName = application.getResourceString("COPY_ALL_LABEL"); //$NON-NLS-1$
        action = new CopyAction(actionName, true);
        menuItem = new JMenuItem(action);
        // Setta il colore di sfondo.
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        // Setta il font.
        menuItem.setFont(df);
        popup.add(menuItem);
        popup.add(new MySeparator(confBgColor));

        // Aggiunge l'opzione per la chiusura della finestra.
        CloseAction closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), //$NON-NLS-1$
                application, this);
        menuItem = new JMenuItem(closeAction);
        // The accelerator is set only when the close action defines a key stroke.
        KeyStroke keyStroke = closeAction.getKeyStroke();
        if (keyStroke != null) {
            menuItem.setAccelerator(keyStroke);
        }
        // Setta il colore di sfondo.
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        // Setta il font.
        menuItem.setFont(df);
        popup.add(menuItem);
    }

    /**
     * Salva la TableFormat.
     */
    protected void saveTableFormat() {
        // Walks the table's columns by model index i, records each column's current view position
        // and, unless the window is maximised, its pixel width, then merges this into tableFormat
        // and stores it under the TimeAndSales name.
        ClientTableFormat ctf = new ClientTableFormat();
        Enumeration e = table.getColumnModel().getColumns();
        int i = 0, visibleCol = 0;
        while (e.hasMoreElements()) {
            TableColumn tc = (TableColumn) e.nextElement();
            ColumnFormat cf = tableFormat.getColumn(i);
            // i is the model index; visibleCol is where that column currently sits on screen, and
            // getColumn(visibleCol) returns the same TableColumn.
            visibleCol = table.convertColumnIndexToView(i);
            int w = 0;
            // While the window is maximised the stored widths are left unchanged and only
            // positions are recorded.
            if (!isMaximum()) {
                w = table.getColumnModel().getColumn(visibleCol).getWidth();
                // Width type 1 is the pixel type that TimeAndSalesTable's constructor reads back
                // through getColumnPixelWidth.
                cf.setColumnWidth(1, w);
            } else {
                w = 0;
            }
            // The view position is keyed by column name, so a later rebuild can restore the column
            // order.
            ctf.setVisibleColumnInfo(cf.getColumnName(), 0, visibleCol);
            i++;
        }
        tableFormat.merge(ctf);
        application.configureTableFormat("TimeAndSales", "TimeAndSales", tableFormat, this);
    }

    /**
     * Nasconde o rende visibile l'intestazione della tabella.
     */
    public void addRemoveTableHeader(boolean visible) {
        // Hides or shows the scroll pane's column header viewport, which holds the JTable header;
        // the new state is stored so getParameters can save it.
        scrollPane.getColumnHeader().setVisible(visible);
        showHeader = visible;
    }

    /**
     * @see it.milevo.app.redux.application.InternalWindowInterface#addItem(java.lang.String).
     */
    @Override
    public void addItem(String instrumentId) {
        // Re-adding the instrument already shown is ignored.
        if ((stockInstrumentId == null) || (!stockInstrumentId.equals(instrumentId))) {
            // Ids starting with "$" are rejected with the time-and-sales warning.
            if (!instrumentId.startsWith("$")) {
                // Everything from the first '|' onward is dropped, e.g. "X1|0" becomes "X1",
                // matching the id|flag form written by getParameters.
                for (int i = 0; i < instrumentId.length(); i++) {
                    if (instrumentId.charAt(i) == '|') {
                        instrumentId = instrumentId.substring(0, i);
                        break;
                    }
                }
                refresh(instrumentId);

            } else {
                application.showMessageDialog(application.getResourceString("TIME_SALES_WARNING"), null, new Dimension(220,
                        90));
            }
        }
    }

    /**
     * Azzera e disegna la tabella.
     */
    @Override
    public void reloadGraphics() {
        // Reloads the table graphics the same way the constructor does, including the fallback to
        // a clone of the defaults.
        tableGraphicsCtr = application.getFontsColors().getTableGraphic("TimeAndSales");
        if (tableGraphicsCtr == null) {
            tableGraphicsCtr = (TableGraphics) application.getDefaultFontsColors().getTableGraphic("TimeAndSales").clone();
        }
        ctrBGColor = tableGraphicsCtr.getCBG();
        ctrOddBGColor = tableGraphicsCtr.getOddBG();
        ctrFGColor = tableGraphicsCtr.getCFG();
        ctrOddFGColor = tableGraphicsCtr.getOddFG();
        ctrHBGColor = tableGraphicsCtr.getHBG();
        ctrHeaderMiddleBGColor = tableGraphicsCtr.getMiddleHBG();
        ctrHFGColor = tableGraphicsCtr.getHFG();
        ctrContentFont = tableGraphicsCtr.getCFont();
        ctrHeaderFont = tableGraphicsCtr.getHFont();
        // Installs a new centred header renderer using the application background colour instead
        // of the header colour used at creation.
        table.getTableHeader().setDefaultRenderer(
                new HeaderGradientTableCellRender(SwingConstants.CENTER, bgColor, ctrHeaderMiddleBGColor));
        table.setBackground(ctrBGColor);
        table.setForeground(ctrFGColor);
        table.setFont(ctrContentFont);
        Color c = ctrHBGColor;
        table.setGridColor(c);
        table.setRowHeight(ctrContentFont.getSize() + 4);

        table.getTableHeader().setBackground(ctrHBGColor);
        table.getTableHeader().setForeground(ctrHFGColor);
        table.getTableHeader().setFont(ctrHeaderFont);

        headerRender.setGridColor(c);

        // The chooser is given the newly loaded TableGraphics so it edits the instance this window
        // now paints with.
        confAction.setConstructorParameters(new Object[] { application, tableGraphicsCtr, "TimeAndSales", "TimeAndSales" });
        // Scales the window by the font size ratio when not maximised. For example, 400x300 at 10
        // points becomes 480x360 at 12 points.
        if (!isMaximum() && (oldFontSize != ctrContentFont.getSize())) {
            Dimension oldDimension = getSize();
            Double h = oldDimension.getHeight() * table.getFont().getSize() / oldFontSize;
            Double w = oldDimension.getWidth() * table.getFont().getSize() / oldFontSize;
            setSize(new Dimension(w.intValue(), h.intValue()));
        }
        // Updated last so the next reload compares against the size just applied.
        oldFontSize = ctrContentFont.getSize();
    }

    /**
     * Ricrea la tabella per essere ridisegnata.
     */
    @Override
    public void reloadTableFormat() {
        // Detaches the price listener from both managers before the table is rebuilt.
        if (stockInstrumentId != null) {
            application.getStockInfoManager().removeUpdateListner(stockInstrumentId, priceListener);
            application.getTickerPriceManager().removeUpdateListner(stockInstrumentId, priceListener);
        }
        if ((threadConsumer != null) && threadConsumer.isAlive()) {
            consumer.setStop(true);
            threadConsumer.interrupt();
        }
        // The format is reloaded, the visible-row flags recomputed and table and model rebuilt, so
        // row types and columns follow the new configuration.
        tableFormat = application.getTableFormat("TimeAndSales"); //$NON-NLS-1$
        chekVisibleRows();
        getContentPane().remove(scrollPane);
        createTable();

        scrollPane = new JScrollPane();
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setViewportView(table);
        scrollPane.getViewport().setBackground(ctrBGColor);
        scrollPane.getVerticalScrollBar().setUI(
                (ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(), bgColor));
        scrollPane.getVerticalScrollBar().setBackground(bgColor);
        getContentPane().setLayout(new BorderLayout(0, 0));
        getContentPane().add(BorderLayout.CENTER, scrollPane);
        // Listeners are attached again because table and scrollPane are new components; the old
        // ones were removed with the previous scroll pane.
        table.addMouseListener(popupListener);
        table.addKeyListener(keyListener);
        table.addFocusListener(focusListener);
        scrollPane.addMouseListener(popupListener);
        scrollPane.addKeyListener(keyListener);
        scrollPane.addFocusListener(focusListener);
        initDropTarget(this);
        // Resizes from the font size relative to 10 points. For example, a 12-point font gives
        // diff -2 and h -60, so the height becomes 360, and the width grows by 20 percent of the
        // column total in the same way.
        int diff = 10 - table.getFont().getSize();
        Double h = 300 * diff * 0.1;
        Double w = table.getTotalWitdh() * diff * 0.1;
        setSize(new Dimension(table.getTotalWitdh() - w.intValue(), 300 - h.intValue()));

        // Because stockInstrumentId is still set, refresh takes its replace path: it stops the
        // consumer, unsubscribes, clears the rows and then subscribes and reloads the history.
        if (stockInstrumentId != null) {
            refresh(stockInstrumentId);
        }
    }

    /**
     * @see it.milevo.app.redux.application.InternalWindowInterface#getParameters().
     */
    @Override
    public String getParameters() {
        // Stores and returns "id|1" or "id|0" for header shown or hidden, with a null id written
        // as the text "null", e.g. "X1|1".
        return parameters = "" + stockInstrumentId + "|" + (showHeader ? "1" : "0");
    }

    /**
     * Chiude la finestra.
     */
    @Override
    public void onClose() {
        // Stops the consumer thread and unsubscribes in the background, then saves the column
        // layout; the format is saved even when no instrument was shown.
        if (stockInstrumentId != null) {
            if (threadConsumer.isAlive()) {
                consumer.setStop(true);
                threadConsumer.interrupt();
            }
            final String instrId = new String(stockInstrumentId);
            Runnable unsubscribeRun = new Runnable() {

                public void run() {
                    application.getTickerPriceManager().unsubscribe(instrId, priceListener);
                }
            };
            new Thread(unsubscribeRun).start();
        }
        saveTableFormat();
    }

    /**
     * 
     * @return gli eventuali parametri di default della finestra.
     */
    public static Object[] getDefaultParameters() {
        // Order matches getConstructorParamClasses: no application, no instrument, header shown.
        return new Object[] { null, null, Boolean.TRUE };
    }

    /**
     * 
     * @return i tipi dei parametri del costruttore.
     */
    public static Class[] getConstructorParamClasses() {
        // Matches the public constructor's signature, so reflective construction finds it.
        return new Class[] { Application.class, String.class, boolean.class };
    }

    /**
     * 
     * @param windowInfo informazioni sulla finestra.
     * @param appl l'oggetto Application.
     * @return i parametri della finestra.
     */
    public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
        // Reverses getParameters. For example, "X1|0" gives instrument X1 and a hidden header,
        // "null|1" gives no instrument and a shown header, and a missing second part keeps the
        // header shown.
        String instrumentId = null;
        boolean showHeader = true;
        if (windowInfo != null) {
            String[] array = windowInfo.createArrayParameters();
            if ((array != null) && (array[0] != null)) {
                // The text "null" written by getParameters turns back into a real null.
                instrumentId = ((array[0].equals("null") ? null : array[0]));
            }
            if ((array != null) && (array.length >= 2) && (array[1] != null)) {
                // Only "1" means shown. A non-numeric flag throws NumberFormatException from the
                // Integer constructor.
                showHeader = new Integer(array[1]).intValue() == 1;
            }
        }
        return new Object[] { appl, instrumentId, Boolean.valueOf(showHeader) };
    }

    @Override
    public void setHighlighterEnabled(boolean flag, boolean mono) {
    }

    @Override
    public String getHelpName() {
        return ""; //$NON-NLS-1$
    }

    /**
     * Every row reaches the shared vector through this method on the Swing event thread, so the
     * table model reads it on the thread that modifies it here.
     */
    private void insertRowOnTop(final DataI row) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                if (timeAndSalesData == null) {
                    timeAndSalesData = new Vector();
                }
                // Index 0 receives the newest row, so the newest entry shows at the top.
                timeAndSalesData.add(0, row);
                tableModel.fireTableRowsInserted(0, 0);
            }
        });
    }

    /**
     * 
     * Classe per gestire gli aggiornamenti dei dati.
     *
     */
    public class PriceUpdateConsumer implements UpdatesWorker {

        /**
         * Last known values carried between updates, so a partial update can be combined with
         * earlier ones. A new PriceUpdateConsumer is made for each RefreshRunnable, so each
         * instrument starts with none.
         */
        Number lastAskPrc = null;
        Number lastBidPrc = null;
        Number lastAskQta = null;
        Number lastBidQta = null;
        Object lastTrend = null;
        Number lastPrice = null;
        Number lastPrcTime = null;

        /*
         * 0 - String segmentId, 1 - String instrumentId, 2 - Long time, 3 -
         * Double price, 4 - Double quantity, 5 - String trendIndicator, ASK 6
         * - int askStatus, 7 - Integer bidQuantity1, 8 - Double bidPrice1, 9 -
         * Double askPrice1, 10 - Double askQuantity1, 11 - Long askBidTime,
         */

        public void update(DataI dataUpdate) {
            // One update can produce a price row, a bid/ask row, both or neither, according to
            // viewPrc, viewBidAsk and which fields are present.
            if (dataUpdate != null) {
                if (viewPrc) {
                    Object time = dataUpdate.getFieldValue(2);
                    Number prc = (Number) dataUpdate.getFieldValue(3);
                    Number qta = (Number) dataUpdate.getFieldValue(4);
                    Object trend = null;
                    // The trend compares with the previous price. For example, 10.0 then 10.5
                    // gives "+", another 10.5 repeats "+", and 10.2 gives "-". The first price
                    // after a refresh has no trend.
                    if ((prc != null) && (lastPrice != null)) {

                        if (prc.doubleValue() == lastPrice.doubleValue()) {
                            trend = lastTrend;
                        } else {
                            if (prc.doubleValue() > lastPrice.doubleValue()) {
                                trend = "+";
                            } else {
                                trend = "-";
                            }
                        }
                    }

                    // A price row is built only when a price is present; the price becomes the
                    // reference for the next comparison.
                    if (prc != null) {
                        lastPrice = prc;
                        if (trend != null) {
                            lastTrend = trend;
                        }
                        // New rows have 13 slots, matching the field layout listed above.
                        ArrayData prcData = new ArrayData(6, new Object[13]);
                        // An update without a time reuses the time of the last price that had one.
                        if (time != null) {
                            lastPrcTime = (Number) time;
                        } else {
                            time = lastPrcTime;
                        }

                        prcData.setFieldValue(3, prc);
                        prcData.setFieldValue(4, qta);
                        prcData.setFieldValue(2, time);
                        prcData.setFieldValue(5, lastTrend);
                        insertRowOnTop(prcData);
                    }

                }
                if (viewBidAsk) {
                    Number askPrc = (Number) dataUpdate.getFieldValue(9);
                    Number bidPrc = (Number) dataUpdate.getFieldValue(8);
                    Number askQta = (Number) dataUpdate.getFieldValue(10);
                    Number bidQta = (Number) dataUpdate.getFieldValue(7);
                    Number bidAskTime = (Number) dataUpdate.getFieldValue(11);
                    // A bid/ask row is added when at least one of the four bid/ask fields is
                    // present; missing ones are taken from the last known values.
                    if ((askPrc != null) || (bidPrc != null) || (askQta != null) || (bidQta != null)) {
                        DataI bidAskData = new ArrayData(6, new Object[13]);

                        lastAskPrc = (askPrc != null ? askPrc : lastAskPrc);
                        lastBidPrc = (bidPrc != null ? bidPrc : lastBidPrc);
                        lastAskQta = (askQta != null ? askQta : lastAskQta);
                        lastBidQta = (bidQta != null ? bidQta : lastBidQta);

                        // Ask values are written only when both prices are known and bid is below
                        // ask, and bid values under the same condition. For example, bid 9.9 and
                        // ask 10.1 show both sides, while bid 10.1 and ask 10.0 leave both empty
                        // and the row carries only its time.
                        if ((lastBidPrc != null) && (lastAskPrc != null) && (lastBidPrc.doubleValue() < lastAskPrc.doubleValue())) {
                            bidAskData.setFieldValue(9, lastAskPrc);
                            bidAskData.setFieldValue(10, lastAskQta);
                        }
                        if ((lastAskPrc != null) && (lastBidPrc != null) && (lastAskPrc.doubleValue() > lastBidPrc.doubleValue())) {
                            bidAskData.setFieldValue(8, lastBidPrc);
                            bidAskData.setFieldValue(7, lastBidQta);
                        }

                        // The bid/ask time goes into slot 2, the slot the time column reads.
                        bidAskData.setFieldValue(2, bidAskTime);
                        insertRowOnTop(bidAskData);

                    }
                }
            }
        }
    }

    /**
     * 
     * Listener per i dati in arrivo.
     *
     */
    public class PriceListener implements UpdateListener {

        /**
         * Whole-table updates are accepted and ignored; only single-row updates below feed the
         * window.
         */
        public boolean update(TableDataI data) {
            return true;
        }

        /**
         * Queues one update for the consumer thread and interrupts that thread when it is running,
         * so the update is handled without waiting for its wait to end. Returns 0 in every case.
         */
        public int update(DataI dataUpdate, int keyIndex) {
            Number prc = (Number) dataUpdate.getFieldValue(3);
            Number volume = (Number) dataUpdate.getFieldValue(4);
            if ((prc != null) && (volume != null)) {
                // When price and volume are present and the volume is zero or negative, price and
                // time are cleared, so PriceUpdateConsumer skips the price row while bid/ask
                // fields are still handled.
                if (volume.doubleValue() <= 0.0) {
                    dataUpdate.setFieldValue(3, null);
                    dataUpdate.setFieldValue(3, null);
                    dataUpdate.setFieldValue(2, null);
                }
            }
            consumer.add(dataUpdate);
            if (threadConsumer.isAlive()) {
                threadConsumer.interrupt();
            }
            return 0;
        }

        public void insertRow(DataI data) {
        }

        public boolean isValidListener() {
            return true;
        }

    }

    /**
     * 
     * Classe per gestire i refresh.
     *
     */
    public class RefreshRunnable implements Runnable {

        /**
         * Instrument id this run subscribes to and loads history for.
         */
        protected String isid;

        public RefreshRunnable(String instrumentId) {
            isid = instrumentId;
        }

        public void run() {
            // Fresh consumer objects per run; threadConsumer is created here but started only
            // after the history has been replayed.
            priceUpdateConsumer = new PriceUpdateConsumer();
            consumer = new UpdatesConsumer(priceUpdateConsumer, 0, 10000);
            threadConsumer = new Thread(consumer);
            // Waits for the previous instrument's unsubscribe. If interrupted, the interrupt flag
            // is restored and the subscription goes ahead anyway.
            Thread previousUnsubscribe = unsubscribeThread;
            if (previousUnsubscribe != null) {
                try {
                    previousUnsubscribe.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // Subscribes before loading the history; live updates that arrive meanwhile are queued
            // in consumer until its thread starts.
            application.getTickerPriceManager().subscribeStock(isid, priceListener);
            // Asks for history with bid/ask entries only when bid/ask columns are visible.
            Object[][] result = application.getStockInfoManager().getTbTArray(isid, viewBidAsk);
            if (result != null) {
                // Carica al massimo le ultime MAX_TRADE_ROW righe dello storico.
                for (int i = (result.length >= MAX_TRADE_ROW ? result.length - MAX_TRADE_ROW : 0); (result != null)
                        && (i < result.length); i++) {
                    if (result[i] != null) {
                        // Each history entry holds the type in slot 0, the quantity in slot 1, the
                        // time in slot 2 and the price in slot 3; null entries are skipped.
                        String type = (String) result[i][0];
                        if (type.equals("P")) {
                            ArrayData data = new ArrayData(6, new Object[13]);
                            data.setFieldValue(2, result[i][2]);
                            data.setFieldValue(3, result[i][3]);
                            data.setFieldValue(4, result[i][1]);
                            // Replayed through the same update path as live data and on this
                            // thread, so each history row goes through insertRowOnTop and lands
                            // above the one before it.
                            priceUpdateConsumer.update(data);
                        } else {
                            ArrayData data = new ArrayData(6, new Object[13]);
                            data.setFieldValue(1, isid);
                            // Type "B" fills the bid quantity and price; any other non-"P" type is
                            // treated as ask.
                            if (type.equals("B")) {
                                data.setFieldValue(7, result[i][1]);
                                data.setFieldValue(8, result[i][3]);
                            } else {
                                data.setFieldValue(10, result[i][1]);
                                data.setFieldValue(9, result[i][3]);
                            }
                            data.setFieldValue(11, result[i][2]);
                            priceUpdateConsumer.update(data);
                        }
                    }
                }
            }
            // Started last, so queued live updates are turned into rows only after every history
            // row has been handed to insertRowOnTop.
            threadConsumer.start();
        }
    }

    /**
     * 
     * Formatto per la cella del TimeAndSales.
     *
     */
    public class TimeAndSalesRender extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int viewColumn) {
            // The view column is turned into a model column so the comparisons with the model's
            // column indices hold after columns are moved.
            int column = table.convertColumnIndexToModel(viewColumn);

            if (isSelected) {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {

                // Only the last price and quantity columns are coloured by trend: green for "+",
                // red for "-", and the normal alternating foreground otherwise.
                if ((timeAndSalesData != null)
                        && ((column == tableModel.getLastPriceColumn()) || (column == tableModel.getQtaColumn()))) {
                    DataI d = (DataI) timeAndSalesData.get(row);
                    String trend = (d != null ? (String) d.getFieldValue(5) : null);
                    if ((trend != null) && (trend.equals("+"))) {
                        super.setForeground(green);
                    } else {
                        if ((trend != null) && (trend.equals("-"))) {
                            super.setForeground(red);
                        } else {
                            if (row % 2 == 1) {
                                setForeground(ctrOddFGColor);
                            } else {
                                setForeground(ctrFGColor);
                            }
                        }
                    }

                } else {
                    if (row % 2 == 1) {
                        setForeground(ctrOddFGColor);
                    } else {
                        setForeground(ctrFGColor);
                    }
                }
                // The background alternates by row parity whatever the trend, e.g. row 3 uses the
                // odd background.
                if (row % 2 == 1) {
                    setBackground(ctrOddBGColor);
                } else {
                    setBackground(ctrBGColor);
                }
            }
            setFont(table.getFont());

            if (hasFocus) {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder")); //$NON-NLS-1$
            } else {
                setBorder(noFocusBorder);
            }
            // Values in the time column are cast to Long and turned into a Date, so setValue
            // formats them with timeFormat.
            if (column == tableModel.getTimeColumn()) {
                if (value != null) {
                    value = new Date(((Long) value).longValue());
                }

            }

            setValue(value);
            return this;
        }

        /**
         * Setta il valore.
         * @param value valore interno alla cella.
         */
        @Override
        protected void setValue(Object value) {
            // Null shows as empty text, a Date through timeFormat and a Double through
            // minDecimalFormat; any other value, such as an Integer quantity, through toString.
            if (value == null) {
                setText(""); // $NON-NLS-1$
            } else if (value instanceof Date) {
                setText(timeFormat.format((Date) value));
            } else if (value instanceof Double) {
                setText(minDecimalFormat.format(((Double) value).doubleValue()));
            } else {
                setText(value.toString());
            }
        }

    }

    /**
     * 
     * Classe per la visualizzazione della tabella.
     *
     */
    public class TimeAndSalesTableModel extends AbstractTableModel {

        /*
         * 0 - String segmentId, 1 - String instrumentId, 2 - Long time, 3 -
         * Double price, 4 - Double quantity, 5 - String trendIndicator, ASK 6
         * - int askStatus, 7 - Integer bidQuantity1, 8 - Double bidPrice1, 9 -
         * Double askPrice1, 10 - Double askQuantity1, 11 - Long askBidTime,
         */

        protected int modelToDataIndeces[];

        /**
         * Stay -1 when the format has no such column, so the renderer's comparisons with these
         * indices never match.
         */
        protected int timeColumn = -1;
        protected int lastPriceColumn = -1;
        protected int lastQtaColumn = -1;

        /**
         * Contruttore.
         *
         */
        public TimeAndSalesTableModel() {
            super();
            // Builds modelToDataIndeces from the format's column names. For example, a format of
            // lastTradeDateTime, lastPrice, askPrice1 maps to slots 2, 3 and 9.
            int count = tableFormat.getColumnCount();
            modelToDataIndeces = new int[count];
            for (int i = 0; i < count; i++) {
                String columnName = tableFormat.getColumn(i).getColumnName();
                if (columnName.equals("lastTradeDateTime")) { //$NON-NLS-1$
                    modelToDataIndeces[i] = 2;
                    timeColumn = i;
                } else if (columnName.equals("lastPrice")) { //$NON-NLS-1$
                    modelToDataIndeces[i] = 3;
                    lastPriceColumn = i;
                } else if (columnName.equals("lastQuantity")) {
                    modelToDataIndeces[i] = 4;
                    lastQtaColumn = i;
                } else if (columnName.equals("trend")) {
                    modelToDataIndeces[i] = 5;
                } else if (columnName.equals("bidQuantity1")) {
                    modelToDataIndeces[i] = 7;
                } else if (columnName.equals("bidPrice1")) { //$NON-NLS-1$
                    modelToDataIndeces[i] = 8;
                } else if (columnName.equals("askPrice1")) {
                    modelToDataIndeces[i] = 9;
                } else if (columnName.equals("askQuantity1")) {
                    // A name not listed above keeps the default 0, so its column reads slot 0,
                    // which the rows built in this class do not set, and it shows empty.
                    modelToDataIndeces[i] = 10;
                }
            }
        }

        /**
         * @return la colonna relativa all'orario.
         */
        public int getTimeColumn() {
            return timeColumn;
        }

        /**
         * @return la colonna relativa all'ultimo prezzo della sessione.
         */
        public int getLastPriceColumn() {
            return lastPriceColumn;
        }

        /**
         * @return la colonna relativa alla quantità.
         */
        public int getQtaColumn() {
            return lastQtaColumn;
        }

        /**
         * @see TableModel#getColumnName(int).
         */
        @Override
        public String getColumnName(int column) {
            String formatName = tableFormat.getColumn(column).getColumnName();
            String localizedName = null;
            if (formatName != null) {
                // Looks up a localised title under "DC_" plus the format name and falls back to
                // the raw name when none is found.
                localizedName = application.getResourceString("DC_" + formatName); //$NON-NLS-1$
            }
            return (localizedName != null ? localizedName : formatName);
        }

        /**
         * @see TableModel#getRowCount().
         */
        public int getRowCount() {
            // While there is no data one placeholder row is reported; getValueAt returns null for
            // it, so it renders empty.
            return (timeAndSalesData == null ? 1 : timeAndSalesData.size());
        }

        /**
         * @see TableModel#getColumnCount().
         */
        public int getColumnCount() {
            return tableFormat.getColumnCount();
        }

        /**
         * @see TableModel#getValueAt(int, int).
         */
        public Object getValueAt(int row, int col) {
            if (timeAndSalesData == null) {
                return null;
            }
            DataI data = (DataI) timeAndSalesData.elementAt(row);
            Object obj = data.getFieldValue(modelToDataIndeces[col]);
            return obj;
        }

        /**
         * Cancella tutti i dati dalla tabella.
         */
        public void clear() {
            // Setting the vector to null brings back the one-row placeholder state.
            if (timeAndSalesData != null) {
                timeAndSalesData.removeAllElements();
                timeAndSalesData = null;
                fireTableDataChanged();

            }

        }

        /**
         * @see TableModel#isCellEditable(int, int).
         */
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        /**
         * @see TableModel#setValueAt(java.lang.Object, int, int).
         */
        public void setValueAt(Object data, int row, int col) {
        }
    }

    /**
     * 
     * Tabella.
     *
     */
    public class TimeAndSalesTable extends JTable {

        /**
         * Valore per indicare il fatto che la cella è vuota.
         */
        protected String EMPTY_VALUE = " --"; //$NON-NLS-1$

        /**
         * Va a capo.
         */
        protected String NEWLINE = "\n";

        /**
         * Indica un carattere di tabulazione.
         */
        protected String TAB = "\t";

        /**
         * Sum of the preferred column widths set in the constructor; the window size calculations
         * read it.
         */
        int totalWitdh = 0;

        /**
         * Costruttore.
         *
         */
        public TimeAndSalesTable(TableModel tm) {
            super(tm);
            // Width type 0 counts characters at 10 pixels each and type 1 is pixels; columns of
            // any other type add nothing. For example, two character columns of 8 and a 60-pixel
            // column total 220.
            for (int c = 0; c < tableFormat.getColumnCount(); c++) {
                ColumnFormat columnFormat = tableFormat.getColumn(c);
                int widthType = columnFormat.getWidthType();
                // 0: larghezza in caratteri, 1: larghezza in pixel.
                if (widthType == 0) {
                    int w = columnFormat.getColumnCharWidth();
                    getColumnModel().getColumn(c).setPreferredWidth(w * 10);
                    totalWitdh += w * 10;
                } else if (widthType == 1) {
                    int w = columnFormat.getColumnPixelWidth();
                    getColumnModel().getColumn(c).setPreferredWidth(w);
                    totalWitdh += w;
                }

            }
        }

        /**
         * 
         * @return la dimensione totale della tabella.
         */
        public int getTotalWitdh() {
            return totalWitdh;
        }

        /**
         * Copia il testo delle righe selezionate nella clip board.
         * @param copyAll vale true se devono essere copiate tutte le righe.
         */
        public void copyTextToClipBoard(boolean copyAll) {
            // Builds tab-separated text, one line per row, with columns in on-screen order, and
            // puts it on the system clipboard.
            try {
                int[] rows = null;
                int[] cols = null;
                TableModel tds = this.getModel();
                StringBuffer buffer = new StringBuffer();
                if (!copyAll) {
                    // Selected row indices go straight to the model as row indices.
                    rows = getSelectedRows(); // seleziona le righe
                } else {
                    // Copy-all takes every model row, which with no data is the single placeholder
                    // row, giving a line of " --" values.
                    int rowCount = tds.getRowCount();
                    rows = new int[rowCount];
                    for (int i = 0; i < rowCount; i++) {
                        rows[i] = i;
                    }
                }
                int columnCount = tds.getColumnCount();
                cols = new int[columnCount];
                for (int j = 0; j < columnCount; j++) {
                    cols[j] = j;
                }
                if (rows != null && rows.length > 0 && cols != null && cols.length > 0) {
                    String copy_value = null;
                    int row;
                    int col;
                    Object value;
                    for (int i = 0; i < rows.length; i++) {
                        for (int j = 0; j < cols.length; j++) {
                            // j is taken as a view position and converted to the model column, so
                            // the copied text follows the column order on screen.
                            col = this.convertColumnIndexToModel(cols[j]);
                            row = rows[i];
                            value = this.getModel().getValueAt(row, col);
                            copy_value = null;
                            // Null cells and image cells are written as EMPTY_VALUE so the tab
                            // layout keeps one field per column.
                            if ((value != null) && !((value instanceof Image) || (value instanceof ImageIcon))) {
                                copy_value = this.valueToUserFormat(value, col);
                            } else {
                                copy_value = EMPTY_VALUE;
                            }
                            if (copy_value != null) {
                                buffer.append(copy_value);
                                // A newline ends each row after its last column; tabs separate the
                                // others.
                                if (j == cols.length - 1) {
                                    buffer.append(NEWLINE);// a capo
                                } else {
                                    buffer.append(TAB);
                                }
                            }
                        }
                    }

                }

                // The clipboard is touched only when something was written.
                if (buffer.length() != 0) {
                    StringSelection string_selection = new StringSelection(buffer.toString());
                    Clipboard clip_board = Toolkit.getDefaultToolkit().getSystemClipboard();
                    clip_board.setContents(string_selection, string_selection);
                }
            }

            catch (NullPointerException e) {
                Toolkit.getDefaultToolkit().beep();
            }
        }

        /**
         * Ritorna una descrizione textuale del valore dell'oggeto.
         * @param value l'oggetto contenuto nella cella.
         * @param col la colonna contenente la cella.
         * @return una descrizione textuale del valore dell'oggeto.
         */
        public String valueToUserFormat(Object value, int col) {

            // Text form used by the clipboard copy; it uses the regional formats instead of the
            // renderer's formats.
            String result = null;
            if (value == null) {
                result = EMPTY_VALUE;
            } else if (value instanceof Number) {
                // Numbers in the time column are read as epoch milliseconds and formatted as a
                // time. Other numbers use the regional decimal format.
                if (col == tableModel.getTimeColumn()) {
                    Date date = new Date(((Number) value).longValue());
                    result = ReduxRegionalFormatUtil.getTimeFormat().format(date);
                } else {
                    result = ReduxRegionalFormatUtil.getDecimalFormat().format(value);
                }
            } else if (value instanceof String) {
                result = (String) value;
            } else { // come default verrà restituito il toString dell'oggetto
                // contenuto nella cella
                result = value.toString();
            }
            return result;
        }
    }

    /**
     * 
     * Classe per l'action relativa alla copia di parti della tabella.
     *
     */
    public class CopyAction extends ActionTemplate {

        /**
         * Se true,tutte le righe della tabella sono copiate nella clip board.
         */
        boolean copyAll = false;

        /**
         * Costruttore.
         * @param name nome.
         * @param all se true,tutte le righe della tabella sono copiate nella
         *        clip board.
         */
        public CopyAction(String name, boolean all) {
            // Passes null where AddRemoveHeaderAction passes the application to ActionTemplate.
            super(name, null);
            copyAll = all;
        }

        /**
         * @see it.milevo.app.redux.application.action.ActionTemplate#actionPerformed(java.awt.event.ActionEvent).
         */
        @Override
        public void actionPerformed(ActionEvent arg0) {
            // Copies the selected rows or all rows according to the flag given at construction.
            table.copyTextToClipBoard(copyAll);

        }
    }

    /**
     * 
     * Classe per gestire il comando di aggiunta/rimozione della barra del
     * titolo alla tabella.
     *
     */
    public class AddRemoveHeaderAction extends ActionTemplate {

        /**
         * Costruttore.
         * @param name nome.
         */
        public AddRemoveHeaderAction(String name) {
            super(name, IWTimeAndSalesWindow.this.application);
        }

        /**
         * @see it.milevo.app.redux.application.action.ActionTemplate#actionPerformed(java.awt.event.ActionEvent).
         */
        @Override
        public void actionPerformed(ActionEvent arg0) {
            // Toggles the header from the current showHeader state.
            addRemoveTableHeader(!showHeader);
        }
    }

    @Override
    public void reloadLayout() {
        // After the base class reloads, the background colour and header renderer are refreshed
        // and the layout revalidated so the new colours are painted.
        super.reloadLayout();

        bgColor = application.getBackgroundColor();
        ctrHeaderMiddleBGColor = tableGraphicsCtr.getMiddleHBG();
        table.getTableHeader().setDefaultRenderer(
                new HeaderGradientTableCellRender(SwingConstants.CENTER, bgColor, ctrHeaderMiddleBGColor));
        scrollPane.getViewport().setBackground(ctrBGColor);
        invalidate();
        validate();
    }

}
