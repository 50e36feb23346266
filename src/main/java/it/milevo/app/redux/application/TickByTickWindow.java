/*
 * Shows a tick-by-tick chart for one stock or forex instrument inside an internal window, and lets
 * the user switch the instrument from a popup menu, a key press or a symbol dialog. Forex
 * instruments carry a leading "$" on their id; stock ids do not, and each branch looks the id up
 * in its own registry and sets the title from a different field. Starting a chart runs on a new
 * thread, and when it finishes it starts a ChartRunnable thread that waits for the chart to stop
 * working before enabling the window as a drop target. The field th holds the one drop-init thread
 * that counts; a newer start replaces it, and older runs see the change and exit. The window state
 * can be saved as a string through getParameters and rebuilt through the Hashtable constructor.
 */
package it.milevo.app.redux.application;

import it.milevo.app.charting.application.ChartComponent;
import it.milevo.app.charting.application.ChartingLifeCycleManager;
import it.milevo.app.charting.application.ChartingSystem;
import it.milevo.app.charting.application.gui.TickByTickChart;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.dialog.InsertSymbolDialog;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.misc.ObjectToStringConverter;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.SwingWorker;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Fields set in a constructor are read later by the listeners, the popup actions and the
 * background threads, so the constructors must set them before the first chart start.
 */
public class TickByTickWindow extends InternalWindowDropTarget {
    /**
     * Key under which the instrument id is saved and read back; a missing id is stored as the text
     * "null".
     */
    public static final String INSTRUMENT_ID_PROPERTY = "INSTRUMENT_ID_PROPERTY";

    /**
     * Key under which the toolbar visibility is saved as a Boolean.
     */
    public static final String SHOW_TOOLBAR_PROPERTY = "SHOW_TOOLBAR_PROPERTY";

    protected Color bgColor;

    protected Color bg1;

    protected Color fgColor;

    protected Font df;

    protected JPopupMenu popup;

    protected PopupListener popupListener;

    protected KeyListener keyListener;

    protected FocusListener focusListener;

    /**
     * Current instrument id, with a leading "$" for forex; null while the window shows no
     * instrument.
     */
    protected String stockInstrumentId;

    protected ChartingLifeCycleManager chartManager;

    /**
     * Task for the drop-init thread; a new one is made before every startInitDrop call.
     */
    protected ChartRunnable chartrunnable;

    protected TickByTickChart tickByTick;

    protected DataI anag;

    protected ActionTemplate showAction;

    /**
     * Toolbar state; the popup reads it to choose its label, and getParameters saves it.
     */
    protected boolean showToolbar = true;

    protected String hideToolbarStr;

    protected String showToolbarStr;

    /**
     * The single live drop-init thread; each ChartRunnable run compares itself with this field and
     * stops once it has been replaced.
     */
    Thread th;

    /**
     * Builds the window for an instrument id, or for null to fall back to the symbol kept in the
     * user settings.
     */
    public TickByTickWindow(Application appl, String instrumentId) {
        super(appl, "TickByTick", "", "TickByTick", true, true, true, true);
        bgColor = appl.getConfBackgroundColor();
        bg1 = appl.getGTColor();
        fgColor = appl.getConfForegroundColor();
        df = appl.getDefaultFont();
        stockInstrumentId = instrumentId;
        hideToolbarStr = application.getResourceString("HIDE_TOOLBAR_LABEL");
        showToolbarStr = application.getResourceString("SHOW_TOOLBAR_LABEL");

        try {
            // The chart panel comes from the charting system's tick-by-tick manager and fills the
            // whole content pane.
            chartManager = ChartingSystem.getInstance().getTickByTickGraphic();
            tickByTick = (TickByTickChart) chartManager.getChartComponent().getPanel();
            getContentPane().setLayout(new BorderLayout(0, 0));
            getContentPane().add("Center", tickByTick);
            tickByTick.setToolbarBackground(bg1);

            /* mette quello che c'e' nel settings */
            if (stockInstrumentId == null) {
                // The saved symbol is turned into a stock row, and field 0 of that row gives the
                // id; if no row is found the id stays null.
                String symbol = application.getUserSetup().getChartOpenSymb();
                DataI anag = application.getStockAnagManager().getRowAnagFromSymbol(symbol);
                if (anag != null) {
                    stockInstrumentId = (String) anag.getFieldValue(0);
                }
            }
            if (stockInstrumentId != null) {
                // Forex ids drop the "$" only for the lookup; the chart is started with the full
                // prefixed id even when no forex row is found.
                if (stockInstrumentId.startsWith("$")) {
                    String instrument = stockInstrumentId.substring(1, stockInstrumentId.length());
                    anag = application.getForexAnagManager().getRowAnagFromInstrumentId(instrument);
                    startGraphic(stockInstrumentId);
                    if (anag != null) {
                        // The translated resource string for the symbol in field 1 is preferred
                        // for the title, and field 8 is the fallback when there is no translation.
                        String name = (String) anag.getFieldValue(8);
                        String symbol = (String) anag.getFieldValue(1);
                        String nameTradotto = application.getResourceString(symbol);
                        String forexName = nameTradotto != null ? nameTradotto : name;
                        setTitle("TickByTick - " + forexName);
                    }
                } else {
                    anag = application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);
                    // A stock chart starts only when the row exists and checkMarket allows it; the
                    // title is set whenever the row exists.
                    if (anag != null && checkMarket()) {
                        startGraphic(stockInstrumentId);
                    }
                    if (anag != null) {
                        setTitle("TickByTick - " + anag.getFieldValue(6));
                    }
                }
            } else {
                setTitle("TickByTick ");
            }
            initPopupListener();
            Dimension d = new Dimension(400, 250);
            setPreferredSize(d);
            setSize(d);

            // When no chart was started, the drop-init thread is started here, because only
            // startGraphic would start it otherwise. The null checks come before checkMarket
            // because checkMarket reads anag.
            if (stockInstrumentId == null || anag == null || !checkMarket()) {
                chartrunnable = new ChartRunnable();
                startInitDrop();
            }

        } catch (Exception e) {
            application.handleException(e);
        }
        // Each resize repaints the main chart so it matches the new size.
        addComponentListener(new ComponentAdapter() {

            public void componentResized(ComponentEvent evt) {
                tickByTick.repaintMainChart();
            }
        });
    }

    /**
     * Rebuilds a window from a saved parameter table; the text "null" is what getParameters writes
     * when no id was set, so it counts as no instrument.
     */
    public TickByTickWindow(Application appl, Hashtable parameters) {
        super(appl, "TickByTick", "", "TickByTick", true, true, false, true);
        bgColor = appl.getConfBackgroundColor();
        bg1 = appl.getGTColor();
        fgColor = appl.getConfForegroundColor();
        df = appl.getDefaultFont();
        String instrumentId = (String) parameters.get(INSTRUMENT_ID_PROPERTY);
        if (instrumentId != null && !instrumentId.trim().equals("null")) {
            stockInstrumentId = instrumentId;
        }
        try {
            chartManager = ChartingSystem.getInstance().getTickByTickGraphic();
            tickByTick = (TickByTickChart) chartManager.getChartComponent().getPanel();
            tickByTick.setToolbarBackground(bg1);
            getContentPane().setLayout(new BorderLayout(0, 0));
            getContentPane().add("Center", tickByTick);
            if (stockInstrumentId != null) {
                // The lookup and chart start run in the worker's construct, and the title, toolbar
                // and listener setup follow in finished.
                final Hashtable p1 = parameters;
                SwingWorker swingWorker = new SwingWorker() {

                    // Sets flag only when a row is found (and, for stocks, checkMarket passes);
                    // any other outcome clears both the id and anag, so they are null together.
                    public Object construct() {
                        boolean flag = false;
                        DataI anagrafica = null;
                        if (stockInstrumentId.startsWith("$")) {
                            String instrument = stockInstrumentId.substring(1, stockInstrumentId.length());
                            anagrafica = application.getForexAnagManager().getRowAnagFromInstrumentId(instrument);
                            if (anagrafica != null) {
                                anag = anagrafica;
                                // The saved chart properties are pushed into the chart before it
                                // starts.
                                tickByTick.setNewProperty(p1);
                                startGraphic(stockInstrumentId);
                                flag = true;
                            }
                        } else {
                            anagrafica = application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);
                            if (anagrafica != null && checkMarket(anagrafica)) {
                                anag = anagrafica;

                                tickByTick.setNewProperty(p1);
                                startGraphic(stockInstrumentId);
                                flag = true;
                            }
                        }
                        if (!flag) {
                            stockInstrumentId = null;
                            anag = null;
                            setTitle("TickByTick ");
                        }
                        return null;
                    }

                    public void finished() {
                        Boolean showToolbar = (Boolean) p1.get(SHOW_TOOLBAR_PROPERTY);
                        // A missing toolbar entry counts as false, so the toolbar is hidden.
                        showToolbarAction(showToolbar != null && showToolbar.booleanValue());
                        if (anag != null) {
                            // stockInstrumentId is not null here, because construct clears it
                            // together with anag.
                            if (stockInstrumentId.startsWith("$")) {
                                setTitle("TickByTick - " + anag.getFieldValue(8));
                            } else {
                                setTitle("TickByTick - " + anag.getFieldValue(6));
                            }
                        }
                        initPopupListener();
                        // If the id is null, the null check stops the test before checkMarket,
                        // which would otherwise read a null anag; otherwise no chart was started,
                        // and the drop-init thread must be started here.
                        if (stockInstrumentId == null || !checkMarket()) {
                            chartrunnable = new ChartRunnable();
                            startInitDrop();
                        }
                    }
                };
                swingWorker.start();
            } else {
                // With no saved id, the window opens empty and goes straight to drop-target setup.
                setTitle("TickByTick ");
                initPopupListener();
                chartrunnable = new ChartRunnable();
                startInitDrop();
            }
            setSize(400, 250);
        } catch (Exception e) {
            application.handleException(e);
        }
    }

    /**
     * Builds a new popup and listener set, then attaches them to every component in the window
     * tree; onClose removes them again.
     */
    public void initPopupListener() {
        showAction = new ShowAction("");
        popup = new JPopupMenu() {

            // The toolbar item label is set again each time the menu opens, so it matches the
            // current showToolbar value; any exception from showing the menu is printed, not
            // thrown.
            public void show(Component invoker, int x, int y) {
                if (showToolbar) {
                    showAction.setName(hideToolbarStr);
                } else {
                    showAction.setName(showToolbarStr);
                }
                try {

                    super.show(invoker, x, y);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        createPopupMenu();
        popupListener = new PopupListener(popup);
        createListeners();
        // Listeners are attached to the components present now; anything added later is not
        // covered.
        Component[] children = getComponents();
        addListenerToChildren(children);
    }

    /**
     * Builds the shared key and focus listeners that addListenerToChildren attaches to each
     * JComponent.
     */
    private void createListeners() {
        keyListener = new KeyAdapter() {

            public void keyPressed(KeyEvent e) {

                // The key code is masked with 0x7b, and the dialog opens when every one of those
                // bits is set.
                if ((e.getKeyCode() & 0x7b) == 0x7b) {
                    InsertSymbolDialog dialog = new InsertSymbolDialog(application, application.getExternalFrame(),
                            TickByTickWindow.this);
                    dialog.pack();

                    Point location = getLocationOnScreen();
                    Point p_scroller = application.scroller.getLocationOnScreen();

                    Dimension windowSize = getSize();
                    Dimension dialogSize = dialog.getSize();
                    Dimension scrollerSize = application.scroller.getSize();
                    // The dialog is centred on this window; for a 400x250 window at (100,100) and
                    // a 200x100 dialog, xd = 100 + (200 - 100) = 200 and yd = 100 + (125 - 50) =
                    // 175.
                    int xd = location.x + (windowSize.width / 2 - dialogSize.width / 2);
                    int yd = location.y + (windowSize.height / 2 - dialogSize.height / 2);

                    // The position is then clamped to the left edge, the right edge and the bottom
                    // edge of the application's scroller area; there is no top clamp.
                    if (xd < p_scroller.x) {
                        if (yd > p_scroller.y + scrollerSize.height - dialogSize.height)
                            dialog.setLocation(p_scroller.x, p_scroller.y + scrollerSize.height - dialogSize.height);
                        else
                            dialog.setLocation(p_scroller.x, yd);
                    } else if (xd > p_scroller.x + scrollerSize.width - dialogSize.width) {
                        if (yd > p_scroller.y + scrollerSize.height - dialogSize.height)
                            dialog.setLocation(p_scroller.x + scrollerSize.width - dialogSize.width, p_scroller.y
                                    + scrollerSize.height - dialogSize.height);
                        else
                            dialog.setLocation(p_scroller.x + scrollerSize.width - dialogSize.width, yd);
                    } else {
                        if (yd > p_scroller.y + scrollerSize.height - dialogSize.height)
                            dialog.setLocation(xd, p_scroller.y + scrollerSize.height - dialogSize.height);
                        else
                            dialog.setLocation(xd, yd);
                    }
                    // The id and text are read from the dialog after setVisible returns, and the
                    // dialog is closed before they are used.
                    dialog.setVisible(true);
                    String id = dialog.getInstrumentId();
                    dialog.onClose();
                    // A chosen instrument id wins; otherwise the typed text is resolved as a
                    // symbol.
                    if (id != null) {
                        addItem(id);
                    } else {
                        String text = dialog.getText();
                        updateBySymbol(text);
                    }
                }
            }
        };
        focusListener = new FocusAdapter() {

            // Focus is moved to the button that got it, or to the chart for any other component,
            // so that key presses reach a component holding keyListener.
            public void focusGained(FocusEvent e) {
                Object source = e.getSource();
                if (source instanceof AbstractButton) {
                    ((AbstractButton) source).requestFocusInWindow();
                } else {
                    tickByTick.requestFocusInWindow();
                }
            }
        };

    }

    /**
     * Walks the component tree depth-first; each JComponent gets the mouse, focus and key
     * listeners, and each Container is descended into. A null array ends the walk.
     */
    protected void addListenerToChildren(Component[] components) {
        for (int i = 0; components != null && i < components.length; i++) {
            if (components[i] instanceof JComponent) {
                JComponent comp = (JComponent) components[i];
                comp.addMouseListener(popupListener);
                comp.addFocusListener(focusListener);
                comp.addKeyListener(keyListener);
            }
            // JComponent is a Container, so Swing children are visited through this branch too.
            if (components[i] instanceof Container) {
                Component[] children = ((Container) components[i]).getComponents();
                addListenerToChildren(children);
            }
        }
    }

    /**
     * Mirror of addListenerToChildren; it removes the same three listener objects, so it must run
     * before those fields are replaced or set to null.
     */
    protected void removeListenerToChildren(Component[] components) {
        for (int i = 0; components != null && i < components.length; i++) {
            if (components[i] instanceof JComponent) {
                JComponent comp = (JComponent) components[i];
                comp.removeMouseListener(popupListener);
                comp.removeFocusListener(focusListener);
                comp.removeKeyListener(keyListener);

            }
            if (components[i] instanceof Container) {
                Component[] children = ((Container) components[i]).getComponents();
                removeListenerToChildren(children);
            }
        }
    }

    /**
     * Fills the popup with four items in order: toolbar toggle, refresh, search and close, with a
     * separator before close; all share the configured colours and font.
     */
    protected void createPopupMenu() {
        if (showToolbar) {
            showAction.setName(hideToolbarStr);
        } else {
            showAction.setName(showToolbarStr);
        }

        JMenuItem menuItem = new JMenuItem(showAction);
        // Tailor the button for use in a menu; note that JComponent's
        // setBackground is overridden by AbstractButton to set the
        // background of the label. Ditto for setForeground.
        menuItem.setBackground(bgColor);
        menuItem.setForeground(fgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        // Refresh calls addItem with the current id; with a matching stock id, addItem restarts
        // the chart through startGraphic(null).
        ActionTemplate refreshAction = new ActionTemplate(application.getResourceString("REFRESH_LABEL"),
                application) {

            public void actionPerformed(ActionEvent e) {
                addItem(stockInstrumentId);
            }
        };
        menuItem = new JMenuItem(refreshAction);
        menuItem.setBackground(bgColor);
        menuItem.setForeground(fgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        // The search item opens a SearchTabsWindow built through its Application-only constructor,
        // with the application passed as the argument.
        DetachInternalWindowAction searchAction = new DetachInternalWindowAction(application
                .getResourceString("SERCH_LABEL"), application, SearchTabsWindow.class,
                new Class[] { Application.class });

        searchAction.setConstructorParameters(new Object[] { application });
        menuItem = new JMenuItem(searchAction);
        menuItem.setBackground(bgColor);
        menuItem.setForeground(fgColor);
        menuItem.setFont(df);
        popup.add(menuItem);
        popup.add(new MySeparator(bgColor));
        CloseAction closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application,
                this);
        menuItem = new JMenuItem(closeAction);
        menuItem.setBackground(bgColor);
        menuItem.setForeground(fgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

    }

    /**
     * Resolves typed text to an instrument after trimming; blank or null text does nothing.
     */
    private void updateBySymbol(String text) {
        if (text != null && text.trim().length() != 0) {
            text = text.trim();
            // Stock symbols are tried first, so a symbol known to both registries opens the stock.
            String instId = application.getStockAnagManager().getInstrumentIdFromSymbol(text);
            if (instId != null) {
                addItem(instId);
            } else {
                String forexId = application.getForexAnagManager().getInstrumentIdFromSymbol(text);
                if (forexId != null) {
                    // A forex match gets the "$" prefix so addItem routes it to the forex branch.
                    addItem("$" + forexId);
                } else {
                    // When neither registry knows the symbol, a warning built from the
                    // CODE3_WARNING resource and the text is shown.
                    application.showMessageDialog(application.getResourceStringParameter("CODE3_WARNING", text));
                }
            }
        }
    }

    /**
     * Switches the window to an instrument id, or restarts the current chart when the id matches;
     * exceptions go to the application handler.
     */
    public void addItem(String instrumentId) {
        try {
            if (instrumentId == null) {
                return;
            }
            if (instrumentId.startsWith("$")) {
                // Anything from the first '|' on is dropped; for example "$ABC|7" becomes "$ABC",
                // and the lookup then uses "ABC".
                for (int i = 0; i < instrumentId.length(); i++) {
                    if (instrumentId.charAt(i) == '|') {
                        instrumentId = instrumentId.substring(0, i);
                        break;
                    }
                }
                String forexId = instrumentId.substring(1);
                DataI forexAnag = application.getForexAnagManager().getRowAnagFromInstrumentId(forexId);
                if (forexId != null && forexAnag != null) {
                    // Here stockInstrumentId is compared with forexId, the id without its "$"
                    // prefix; when they are equal the chart restarts with no id.
                    if (stockInstrumentId != null && stockInstrumentId.equals(forexId)) {
                        if (stockInstrumentId != null) {
                            startGraphic(null);
                        }
                    } else {
                        // The prefixed id is stored, so later checks of startsWith("$") take the
                        // forex path.
                        stockInstrumentId = instrumentId;
                        anag = forexAnag;
                        startGraphic(instrumentId);
                        String name = (String) anag.getFieldValue(8);
                        String symbol = (String) anag.getFieldValue(1);
                        String nameTradotto = application.getResourceString(symbol);
                        String forexName = nameTradotto != null ? nameTradotto : name;
                        setTitle("TickByTick - " + forexName);
                    }
                }
            } else {

                // Stock ids are cut at the first '|' in the same way before the lookup.
                for (int i = 0; i < instrumentId.length(); i++) {
                    if (instrumentId.charAt(i) == '|') {
                        instrumentId = instrumentId.substring(0, i);
                        break;
                    }
                }
                DataI anagrafica = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
                // An unknown stock, or one that checkMarket refuses, leaves the window unchanged.
                if (instrumentId != null && anagrafica != null && checkMarket(anagrafica)) {
                    if (stockInstrumentId != null && stockInstrumentId.equals(instrumentId)) {
                        if (stockInstrumentId != null) {
                            startGraphic(null);
                        }
                    } else {
                        stockInstrumentId = instrumentId;
                        anag = anagrafica;
                        startGraphic(stockInstrumentId);
                        setTitle("TickByTick - " + anag.getFieldValue(6));
                    }
                }
            }
        } catch (Exception e) {
            application.handleException(e);
        }
    }

    /**
     * Flips the toolbar state; the popup toggle item calls this one.
     */
    protected void showToolbarAction() {
        showToolbar = !showToolbar;
        tickByTick.setToolbarVisible(showToolbar);
    }

    /**
     * Sets the toolbar state directly; restoring a saved window calls this one.
     */
    protected void showToolbarAction(boolean visible) {
        showToolbar = visible;
        tickByTick.setToolbarVisible(visible);
    }

    /**
     * For data format 1, field 17 is compared with "I" and field 22 is checked as a market; any
     * other format is always allowed.
     */
    protected boolean checkMarket(DataI anagrafica) {
        if (anagrafica.getDataFormatId() == 1) {
            String service = (String) anagrafica.getFieldValue(17);
            String mkt = (String) anagrafica.getFieldValue(22);
            String instId = (String) anagrafica.getFieldValue(0);

            // Allowed when the service is "I" and isCheckDelayIndex is false for the id in field
            // 0, or when there is no market, or when the market is not blocked.
            return (service.equals("I") && !application.getUserManager().isCheckDelayIndex(instId)) || mkt == null
                    || !application.getUserManager().isABlockedMatket(mkt);
        } else {
            return true;
        }
    }

    /**
     * Same test on the anag field, without the isCheckDelayIndex step; anag must not be null.
     */
    protected boolean checkMarket() {
        if (anag.getDataFormatId() == 1) {
            String service = (String) anag.getFieldValue(17);
            String mkt = (String) anag.getFieldValue(22);

            return service.equals("I") || mkt == null || !application.getUserManager().isABlockedMatket(mkt);
        } else {
            return true;
        }
    }

    /**
     * Marks a link by a 2-pixel top border in the given colour; undoLinkWindow clears it.
     */
    public void linkWindow(Color c) {
        tickByTick.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, c));

    }

    public void undoLinkWindow() {
        tickByTick.setBorder(BorderFactory.createEmptyBorder());

    }

    /**
     * Starts from the chart's own property table and adds the instrument id and toolbar flag. The
     * Hashtable constructor reads these keys back. Hashtable rejects null values, so a missing
     * instrument id is stored as the text "null".
     */
    public String getParameters() {
        Hashtable p = tickByTick.getNewProperty();

        // String.valueOf turns a null id into "null", which the Hashtable constructor reads as no
        // id.
        p.put(INSTRUMENT_ID_PROPERTY, String.valueOf(stockInstrumentId));

        // Read back in the worker's finished step as a Boolean.
        p.put(SHOW_TOOLBAR_PROPERTY, new Boolean(showToolbar));
        return ObjectToStringConverter.objectToString(p);
    }

    public String getHelpName() {
        return "";
    }

    public void setHighlighterEnabled(boolean flag, boolean mono) {
    }

    public void reloadGraphics() {

    }

    /**
     * Stops the chart, then in finally removes the drop target and listeners and destroys the
     * chart component, so cleanup still runs when onStop throws.
     */
    public void onClose() {
        if (chartManager != null) {
            try {
                chartManager.onStop();
            } catch (Exception e) {
                application.handleException(e);
            } finally {
                removeDropTarget(this);
                ChartComponent cc = chartManager.getChartComponent();
                if (cc instanceof TickByTickChart) {
                    TickByTickChart tbt = (TickByTickChart) cc;
                    // The chart component is stripped directly as well as through the children
                    // walk below.
                    tbt.removeMouseListener(popupListener);
                    tbt.removeFocusListener(focusListener);
                    tbt.removeKeyListener(keyListener);
                }
                Component[] children = getComponents();
                removeListenerToChildren(children);
                // After destroy the popup fields are set to null, so they cannot be used again.
                chartManager.getChartComponent().destroy();
                popupListener = null;
                popup = null;
            }
        }
    }

    /**
     * Two null entries, one for each constructor parameter class listed below.
     */
    public static Object[] getDefaultParameters() {
        return new Object[] { null, null };
    }

    /**
     * Matches the (Application, String) constructor.
     */
    public static Class[] getConstructorParamClasses() {
        return new Class[] { Application.class, String.class };
    }

    /**
     * Builds arguments for the Hashtable constructor; the table stays null when windowInfo is null
     * or its parameter array does not have exactly one entry.
     */
    public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
        Hashtable p = null;
        if (windowInfo != null) {
            String[] params = windowInfo.createArrayParameters();
            if (params.length == 1) {
                String parameterString = windowInfo.getParameters();
                p = (Hashtable) ObjectToStringConverter.stringToObject(parameterString);
            }
        }
        return new Object[] { appl, p };
    }

    /**
     * Starts the chart on a new thread, with the given id or, for null, with no id; on success it
     * starts a fresh drop-init thread.
     */
    public void startGraphic(final String instrumentId) {
        Runnable startRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    if (instrumentId != null) {
                        chartManager.startGraphic(instrumentId);
                    } else {
                        chartManager.startGraphic();
                    }

                    chartrunnable = new ChartRunnable();
                    startInitDrop();
                } catch (Exception e) {
                    application.handleException(e);
                }
            }

        };

        // This thread is kept in a local variable, not in the th field; startInitDrop run from
        // inside it sets th.
        Thread th = new Thread(startRunnable);
        th.start();

    }

    /**
     * Replaces any earlier drop-init thread, which is interrupted if still alive, and removes the
     * drop target until the new thread enables it again.
     */
    public void startInitDrop() {
        if (th != null && th.isAlive()) {
            th.interrupt();
        }
        // The drop target stays off while the chart may still be loading.
        removeDropTarget(this);
        th = new Thread(chartrunnable);
        th.start();

    }

    /**
     * Waits for the chart to finish working, then enables dropping; every check of th lets a
     * replaced run quit without touching the drop target.
     */
    public class ChartRunnable implements Runnable {

        @Override
        public void run() {
            if (chartManager != null) {
                int count = 0;
                try {
                    // Polls once per second for at most 30 seconds; an error is logged on the 29th
                    // pass if the chart is still working.
                    while (tickByTick.isWorking() && count < 30 && th == Thread.currentThread()) {
                        Thread.sleep(1000);
                        count++;
                        if (count == 29 && LoggingService.getDefaultLogger().isLoggingError()) {
                            LoggingService.getDefaultLogger().logError(this, "TIMEOUT connessione TickBytick count 30");
                        }
                    }
                    // A run replaced during the wait leaves here.
                    if (th != Thread.currentThread()) {
                        System.out.println(" ESCO 1 ");
                        return;
                    }

                    int countEnd = 0;
                    // Waits four more seconds after the chart stops working, still leaving early
                    // if replaced.
                    while (countEnd < 4 && th == Thread.currentThread()) {
                        Thread.sleep(1000);
                        countEnd++;
                    }

                } catch (InterruptedException e) {
                    System.out.println(" ESCO 0 ");
                    return;
                }

                // Last check before enabling, so only the newest thread calls initDropTarget.
                if (th != Thread.currentThread()) {
                    System.out.println(" ESCO 2 ");
                    return;
                }

                initDropTarget(TickByTickWindow.this);

                return;
            }

        }

    }

    /**
     * Popup item that flips the toolbar; its label is set by createPopupMenu and by the popup's
     * show method.
     */
    public class ShowAction extends ActionTemplate {

        public ShowAction(String name) {
            super(name, TickByTickWindow.this.application);
        }

        public void actionPerformed(ActionEvent e) {
            showToolbarAction();
        }
    }

    /**
     * After the base layout reload, the toolbar takes the current GT colour and the window is
     * validated again.
     */
    @Override
    public void reloadLayout() {
        super.reloadLayout();
        bg1 = application.getGTColor();
        tickByTick.setToolbarBackground(bg1);
        invalidate();
        validate();
    }

}
