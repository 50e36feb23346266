package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.ITtradingInfo;
import it.milevo.app.redux.awt.GradientTabLabel;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.OrderBookI;
import it.milevo.app.redux.util.OrderEntry;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Order entry window: shows book tables and a lateral info table; clicks on them fill the price
 * and quantity fields, and two clicks on an order column modify orders to a new price.
 */
public class OrderEntryWindow extends InternalWindowDropTarget implements OrderEntry, HotKeyI, OrderBookI {
    protected DecimalFormat decimal4digitFormat;

    /**
     * The tab listener in initialization is built only when this is 20.
     */
    private int rowsNum = 5;

    protected Color deselTabColor;

    protected Color fgColor;

    protected JTable tUpperInfo;

    protected Table tUpperBook;

    protected Table tBook;

    protected JTable tLateral;

    protected Object[][] lateralUpperData;

    protected JComponent selectedTab;

    protected String selectedTabName;

    protected String book20TabName;

    protected String orderBookTabName;

    protected String stockInstrumentId;

    protected NumberField priceField;

    protected NumberField quantityField;

    protected MouseListener tabSelectionListener;

    protected ActionTemplate modifyOrder;

    protected ActionTemplate deleteAllOrders;

    protected DetachInternalWindowAction contractAction;

    protected ActionTemplate closeAction;

    protected DetachInternalWindowAction detachDispoTitoloWindow;

    protected DetachInternalWindowAction detachGiroTitoliWindow;

    protected CheckDetachInternalWindowAction tickByTickAction;

    protected ActionTemplate searchAction;

    protected CheckDetachInternalWindowAction iwChartAction;

    protected CheckDetachInternalWindowAction itChartAction;

    protected CheckDetachInternalWindowAction itTradingChartAction;

    protected CheckDetachInternalWindowAction verticalMatrixAction;

    protected CheckDetachInternalWindowAction bookToBookAction;

    protected CheckDetachInternalWindowAction bookToAllLevelBookAction;

    protected CheckDetachInternalWindowAction orderBookAction;

    protected DetachInternalWindowAction bookToLiveOrders;

    protected ActionTemplate showToolbarAction;

    /**
     * Le prime due celle tengono i dati di riferimento utilizzati per convalidare la eventuale cella successiva che
     * rappresenta la Cella Selezionata in quella cella si è eseguita la prima pressione del mouse
     */
    protected int lastSelCol = -1;

    /**
     * Row of the pending first click; -1, together with lastSelCol, means no pending selection.
     */
    protected int lastSelRow = -1;

    protected AbstractAction switchSpaceListener;

    protected JRadioButtonMenuItem menuRadioItem2;

    protected JRadioButtonMenuItem menuRadioItem3;

    public class ActionDeleteAllOrders extends ActionTemplate {

        public ActionDeleteAllOrders( String name) {
            super( name, null);
            // Key code 119 with modifier 1 is F8 with Shift in AWT constants.
            keyStroke = KeyStroke.getKeyStroke(119, 1);
        }

        public void actionPerformed(ActionEvent e) {
            // Nothing to delete while the order book table does not exist.
            if (OrderEntryWindow.this.tBook != null) {
                OrderEntryWindow.this.deleteAllOrders();
            }
        }
    }

    public class ShowToolbarAction extends ActionTemplate {
        public ShowToolbarAction(String name) {
            super(name, null);
        }

        public void actionPerformed(ActionEvent e) {
            OrderEntryWindow.this.hideShowHotKeysToolbar();
        }
    }

    /**
     * Associa al componente il cambio di tab con la barra spaziatrice.
     */
    public void addSwitchSpaceListener(JComponent c) {
        if (c != null) {
            // The action key must be the same string in the ActionMap and the InputMap. A null
            // component is ignored.
            c.getActionMap().put("switchTabWithSpace", switchSpaceListener);
            // Space without modifiers. The no-argument getInputMap is the focused map, so the key
            // works only while c has focus.
            c.getInputMap().put(KeyStroke.getKeyStroke(32, 0), "switchTabWithSpace");
        }
    }

    private void initialization() {
        String rifStr = application.getResourceString("RIF_LABEL");
        String thAs = application.getResourceString("THEOR_OPEN_LABEL");
        String thPer = application.getResourceString("THEOR_PERC_LABEL");
        String maxStr = application.getResourceString("DC_highPrice");
        // A three-character label gets a leading space, as the other left-hand labels here start
        // with one.
        if(maxStr.length()==3) {
            maxStr=" "+maxStr;
        }
        String minStr = application.getResourceString("DC_lowPrice");
        // Three rows of four cells: columns 0 and 2 hold labels and columns 1 and 3 their values,
        // which start as "--". The lateral click listener reads the value cells of rows 0 and 2.
        lateralUpperData = new Object[][] {{" " + rifStr, "--", thAs, "--"},
                {" Vol", "--", thPer + " ", "--"},
                {maxStr, "--", minStr + " ", "--"}
        };
        // Tab switching between the two book views is set up only for the 20-row layout.
        if (rowsNum == 20) {
            book20TabName = "Book 20";
            orderBookTabName = "Order Book";
            selectedTabName = book20TabName;
            tabSelectionListener = new MouseAdapter() {
                public void mouseReleased(MouseEvent e) {
                    if (SwingUtilities.isLeftMouseButton(e)) {
                        JComponent b = (JComponent) e.getSource();
                        // Clicking the tab already selected does nothing. The source is cast to
                        // GradientTabLabel, so this listener may only be attached to such labels.
                        if (b != null && b != selectedTab) {
                            ((GradientTabLabel) b).setSelected(true);
                            b.setForeground(fgColor);
                            if (selectedTab != null) {
                                ((GradientTabLabel) selectedTab).setSelected(false);
                                selectedTab.setForeground(deselTabColor);
                            }
                            selectedTab = b;
                            // The selected name comes from the label's component name, so labels
                            // must be named accordingly.
                            selectedTabName = b.getName();
                            // The border is rebuilt for the new tab before the book content is
                            // switched.
                            createRelativeBorder();
                            switchBook();
                        }
                    }
                }
            };
        }

        searchAction = new DetachInternalWindowAction( application.getResourceString("SERCH_LABEL"),
                                                      application, SearchTabsWindow.class,
                                                      new Class[] { Application.class });
        ((DetachInternalWindowAction) searchAction).setConstructorParameters(new Object[]{application});

        String openStr = application.getResourceString("OPEN_LABEL");
        String excStr = application.getResourceString("EXTRACT_LABEL");
        String temp = null;
        detachGiroTitoliWindow = new DetachInternalWindowAction("GiroTitoli", application,
                                                                GiroTitoliWindow.class, new Class[] {
                                                                Application.class, String.class, String.class,
                                                                String.class, Number.class, JInternalFrame.class });
        detachDispoTitoloWindow = new DetachInternalWindowAction("DispoTitoli", application,
                                                                 DispoTitoloWindow.class, new Class[] {
                                                                 Application.class, String.class, String.class,
                                                                 String.class });
        modifyOrder = new ActionModifyOrder( application.getResourceString("MODIFY_LABEL"));
        deleteAllOrders = new ActionDeleteAllOrders( application.getResourceString("DELETE_ALL_TOOLTIP"));
        // This user limit caps how many windows each check action may open. The same number is put
        // into the warning text shown when the cap is reached.
        int max = application.getUserManager().getMaxNumberOfBook();
        tickByTickAction = new CheckDetachInternalWindowAction(openStr + " TickByTick", application,
                                                               TickByTickWindow.class, new Class[] {
                                                               Application.class, String.class },
                                                               TickByTickWindow.class, max,
                                                               application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",
                new Object[] { max, "TickByTick" }));

        iwChartAction = new CheckDetachInternalWindowAction(openStr + " Graphic Tool", application,
                                                            IWChartWindow.class, new Class[] {
                                                            Application.class, String.class },
                                                            IWChartWindow.class, max,
                                                            application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",
                new Object[] { max, "Graphic Tools" }));

        itChartAction = new CheckDetachInternalWindowAction(openStr + " GT Pro", application, ITChartWindow.class,
                                                            new Class[] { Application.class, String[].class },
                                                            ITChartWindow.class, max,
                                                            application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",
                new Object[] { max, "GT Pro" }));

        itTradingChartAction = new CheckDetachInternalWindowAction(openStr + " GT Plus", application,
                                                                   ITtradingWindow.class, new Class[] {
                                                                   Application.class, ITtradingInfo.class },
                                                                   ITtradingWindow.class, max,
                                                                   application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",
                new Object[] { max, "GT Plus" }));

        temp = openStr + " " + application.getResourceString("verticalBookLabel");
        verticalMatrixAction = new CheckDetachInternalWindowAction(openStr + " VerticalMatrix", application,
                                                                   VerticalMatrixWindow.class, null,
                                                                   OrderEntry.class, max,
                                                                   application.getResourceStringParameter("BOOK_NUMBER_WARNING",
                max));
        verticalMatrixAction.setHideHeader(true);

        bookToBookAction = new CheckDetachInternalWindowAction(excStr + " " +
                                                               application.getResourceString("BOOK_LABEL"),
                                                               application, ExtractWindow.class, null,
                                                               OrderEntry.class, max,
                                                               application.getResourceStringParameter("BOOK_NUMBER_WARNING",
                max));
        contractAction = new DetachInternalWindowAction(excStr + " " + application.getResourceString("TIME_SALES_LABEL"),
                                                        application, ExtractWindow.class, null);
        bookToAllLevelBookAction = new CheckDetachInternalWindowAction(excStr + " " +
                                                                       application.getResourceString("book20Label"),
                                                                       application, ExtractWindow.class, null,
                                                                       OrderEntry.class, max,
                                                                       application.getResourceStringParameter("BOOK_NUMBER_WARNING",
                max));

        orderBookAction = new CheckDetachInternalWindowAction(excStr + " " +
                                                              application.getResourceString("BOOK_DISAG_LABEL"),
                                                              application, ExtractWindow.class, null,
                                                              OrderEntry.class, max,
                                                              application.getResourceStringParameter("BOOK_NUMBER_WARNING",
                max));

        bookToLiveOrders = new DetachInternalWindowAction(openStr + " " +
                                                          application.getResourceString("LIVE_ORDERS_LABEL"),
                                                          application, ExtractWindow.class, null);
        closeAction = new CloseAction( application.getResourceString("CLOSE_LABEL"), application, this);
        showToolbarAction = new ShowToolbarAction( "toolbar");
    }

    /**
     * Click sulla matrice laterale dei dati: copia il prezzo della cella cliccata nei campi prezzo.
     */
    private void createLateralMouseListener() {
        // Clicking either the label or the value cell of rows 0 and 2 copies the value in column 1
        // or 3 as a price. Row 1 and non-numeric values such as the "--" placeholders are ignored.
        MouseListener mouseListnerLateral = new MouseAdapter() {
            public void mouseReleased(MouseEvent mouseevent) {
                if (SwingUtilities.isLeftMouseButton(mouseevent)) {
                    JTable t = (JTable) mouseevent.getSource();
                    Point p = mouseevent.getPoint();
                    int col = t.columnAtPoint(p);
                    int row = t.rowAtPoint(p);
                    Number price = null;
                    if ((col == 0) || (col == 1)) {
                        if (row == 0) {
                            Object object = t.getModel().getValueAt(0, 1);
                            if (object instanceof Number) {
                                price = (Number) object;
                                setPriceFields(price);
                                return;
                            }
                        }
                    }
                    if ((col == 2) || (col == 3)) {
                        if (row == 0) {
                            Object object = t.getModel().getValueAt(0, 3);
                            if (object instanceof Number) {
                                price = (Number) object;
                                setPriceFields(price);
                                return;
                            }
                        }
                    }
                    if ((col == 0) || (col == 1)) {
                        if (row == 2) {
                            Object object = t.getModel().getValueAt(2, 1);
                            if (object instanceof Number) {
                                price = (Number) object;
                                setPriceFields(price);
                                return;
                            }
                        }
                    }
                    if ((col == 2) || (col == 3)) {
                        if (row == 2) {
                            Object object = t.getModel().getValueAt(2, 3);
                            if (object instanceof Number) {
                                price = (Number) object;
                                setPriceFields(price);
                                return;
                            }
                        }
                    }
                }
            }
        };
        tLateral.addMouseListener(mouseListnerLateral);
    }

    private void createMouseListeners() {
        // Without tBook no listener is attached, including those for tUpperBook and tUpperInfo.
        if (tBook != null) {
            MouseAdapter mouseListnerBook = new MouseAdapter() {

                /**
                 * Orders selected at the first click, modified at the second click on another row of the same column
                 */
                Vector<DataI> selectedOrders;

                public void mouseReleased(MouseEvent mouseevent) {
                    Table t = null;
                    if (mouseevent.getSource() instanceof Table) {
                        t = (Table) mouseevent.getSource();
                    }
                    if (t != null) {
                        if (SwingUtilities.isLeftMouseButton(mouseevent)) {
                            // Only single clicks drive price copy and order modify; double clicks
                            // are handled in the else branch.
                            if (mouseevent.getClickCount() == 1) {
                                boolean enableMouseModify = application.getUserSetup().getEnableMouseModify();
                                // Nothing happens unless there is a price field to fill or mouse
                                // modify is enabled.
                                if (priceField != null || enableMouseModify) {
                                    int viewCol = t.columnAtPoint(mouseevent.getPoint());
                                    // Converting to the model index keeps column tests right if
                                    // the user reorders columns. A click outside the cells gives
                                    // -1 and is ignored below.
                                    int col = t.convertColumnIndexToModel(viewCol);
                                    int row = t.rowAtPoint(mouseevent.getPoint());
                                    if (col < 0 || row < 0)
                                        return;
                                    // Both book tables must have a TableDataSource model, or this
                                    // cast fails.
                                    TableDataI dataSource = ((TableDataSource) t.getModel()).getDataSource();
                                    Double price = null;
                                    Number qta = null;
                                    // Model columns 0 to 2 read the first price field and the rest
                                    // the second. tBook uses fields 3 and 6, tUpperBook fields 34
                                    // and 37. The cast requires these fields to hold a Double or
                                    // null.
                                    if (col < 3) {
                                        if (t == tBook) {
                                            price = (Double) dataSource.getRowData(row).getFieldValue(3);
                                        } else {
                                            price = (Double) dataSource.getRowData(row).getFieldValue(34);
                                        }
                                    } else {
                                        if (t == tBook) {
                                            price = (Double) dataSource.getRowData(row).getFieldValue(6);
                                        } else {
                                            price = (Double) dataSource.getRowData(row).getFieldValue(37);
                                        }
                                    }

                                    // menuRadioItem2 copies the clicked row's own quantity, and
                                    // menuRadioItem3 the cumulative quantity. With neither
                                    // selected, qta stays null and the quantity field is left as
                                    // it is.
                                    if (menuRadioItem2.isSelected()) {
                                        if (col < 3) {
                                            if (t == tBook) {
                                                qta = (Number) dataSource.getRowData(row).getFieldValue(2);
                                            } else {
                                                qta = (Number) dataSource.getRowData(row).getFieldValue(35);
                                            }
                                        } else {
                                            if (t == tBook) {
                                                qta = (Number) dataSource.getRowData(row).getFieldValue(5);
                                            } else {
                                                qta = (Number) dataSource.getRowData(row).getFieldValue(36);
                                            }
                                        }
                                    } else if (menuRadioItem3.isSelected()) {
                                        if (col < 3) {
                                            /*
                                             * sulla colonna del bid sommiamo le quantità dalla prima riga fino a
                                             * quella selezionata
                                             */
                                            if (t == tBook) {
                                                // Cumulative mode on the order book sums field 2
                                                // from the clicked row up to row 0, skipping null
                                                // and non-Long values. For example, quantities 100,
                                                // 250 and 50 in rows 0 to 2 give 400 when row 2 is
                                                // clicked. A null in the clicked row gives no
                                                // quantity at all.
                                                if (dataSource.getRowData(row).getFieldValue(2) != null) {
                                                    long qty = 0;
                                                    for (int i = row; i > -1; i--) {
                                                        if (dataSource.getRowData(i).getFieldValue(2) != null) {
                                                            if (dataSource.getRowData(i).getFieldValue(2) instanceof Long) {
                                                                qty += ((Long) dataSource.getRowData(i).getFieldValue(2)).longValue();
                                                            }
                                                        }
                                                    }
                                                    qta = new Long(qty);
                                                } else {
                                                    qta = null;
                                                }
                                            } else {
                                                // On the upper book the cumulative option is not
                                                // applied, so the single value of the row is used.
                                                qta = (Number) dataSource.getRowData(row).getFieldValue(35);
                                            }
                                        } else {
                                            /*
                                             * idem c.s.
                                             */
                                            if (t == tBook) {
                                                // Same cumulative sum as the bid side, on field 5.
                                                if (dataSource.getRowData(row).getFieldValue(5) != null) {
                                                    long qty = 0;
                                                    for (int i = row; i > -1; i--) {
                                                        if (dataSource.getRowData(i).getFieldValue(5) != null) {
                                                            if (dataSource.getRowData(i).getFieldValue(5) instanceof Long) {
                                                                qty += ((Long) dataSource.getRowData(i).getFieldValue(5)).longValue();
                                                            }
                                                        }
                                                    }
                                                    qta = new Long(qty);
                                                } else {
                                                    qta = null;
                                                }
                                            } else {
                                                qta = (Number) dataSource.getRowData(row).getFieldValue(36);
                                            }
                                        }
                                    }
                                    if (priceField != null) {
                                        setPriceFields(price);
                                    }
                                    // A null or zero quantity leaves the field unchanged.
                                    if (quantityField != null && qta != null && qta.longValue() != 0)
                                        quantityField.setText(decimal4digitFormat.format(qta.longValue()));

                                    // Price and quantity have already been copied at this point.
                                    // Only with mouse modify enabled and a click in model column 2
                                    // or 3 does the two-click selection state survive; everything
                                    // else clears it.
                                    if (!enableMouseModify || col != 2 && col != 3) {
                                        /*
                                         * senza modifica con il mouse, o fuori dalle colonne degli ordini, azzera i
                                         * dati relativi alla cella selezionata
                                         */
                                        lastSelCol = -1;
                                        lastSelRow = -1;
                                        selectedOrders = null;
                                        return;
                                    }

                                    // Second click: same model column as the stored first click
                                    // but a different row, so the orders stored then are modified
                                    // to the price just read from this row. Clicking the same cell
                                    // again falls through to the else branch and re-selects it.
                                    if (lastSelCol == col && lastSelRow != row) {
                                        // secondo click: modifica gli ordini memorizzati al nuovo prezzo
                                        if (application.getUserSetup().isModMultipla()) {
                                            if (selectedOrders != null && selectedOrders.size() > 0) {
                                                for (int i = 0; i < selectedOrders.size(); i++) {
                                                    modifyOrder(selectedOrders.get(i), price, null);
                                                }
                                            }
                                        } else {
                                            if (selectedOrders != null) {
                                                if (selectedOrders.size() > 1) {
                                                    application.showMessageDialog(getResourceString("MUCH_MOD_ORDER_WARNING"),
                                                                                  application.getResourceString("WARNING_LABEL"),
                                                                                  new Dimension(200, 90));
                                                } else {
                                                    modifyOrder(selectedOrders.get(0), price, null);
                                                }
                                            }
                                        }

                                        // The selection is consumed by the second click, so a
                                        // third click starts a new first click.
                                        lastSelCol = -1;
                                        lastSelRow = -1;
                                        selectedOrders = null;
                                    } else {
                                        // First click on an order column: "C" is passed for model
                                        // column 2 and "V" for column 3. The result is either a
                                        // Vector of orders or a Number count; any other non-Vector
                                        // type would fail the cast below.
                                        Object result = getModifyOrder(col, row, col == 2 ? "C" : "V");
                                        if (result instanceof Vector) {
                                            Vector<DataI> orders = (Vector<DataI>) result;
                                            /*
                                             * ho selezionato la cella....memorizzo in quale cella ho pigiato
                                             */
                                            lastSelCol = col;
                                            lastSelRow = row;
                                            selectedOrders = orders;
                                        } else {
                                            int c = ((Number) result).intValue();
                                            // A count above one still stores the cell, so the
                                            // second click is recognised, but with no orders held
                                            // nothing is modified then. A count of zero or one
                                            // clears the pending selection.
                                            if (c > 1) {
                                                /*
                                                 * ho selezionato la cella....memorizzo in quale cella ho pigiato,
                                                 * altrimenti resetto le variabili
                                                 */
                                                lastSelCol = col;
                                                lastSelRow = row;
                                            } else {
                                                lastSelCol = -1;
                                                lastSelRow = -1;
                                            }
                                            selectedOrders = null;
                                        }
                                    }
                                }
                            } else if (t != null) {
                                // A double click opens the small window for the clicked table,
                                // telling it whether this is the order book, and drops the pending
                                // column and orders.
                                if (mouseevent.getClickCount() == 2) {
                                    actionOpenSmallWindow(t, t == tBook);
                                    lastSelCol = -1;
                                    selectedOrders = null;
                                }
                            }
                        }
                    }
                }
            };
            // The same listener instance serves both book tables; it tells them apart by comparing
            // the source with tBook.
            tBook.addMouseListener(mouseListnerBook);
            tUpperBook.addMouseListener(mouseListnerBook);

            MouseMotionAdapter mouseMotion = new MouseMotionAdapter() {

                public void mouseMoved(MouseEvent e) {
                    /*
                     * sulle colonne degli ordini mostra il cursore di modifica se la colonna è quella gia selezionata
                     */
                    if (stockInstrumentId != null) {
                        Point p = e.getPoint();
                        int viewCol = ((Table) e.getSource()).columnAtPoint(p);
                        int col = ((Table) e.getSource()).convertColumnIndexToModel(viewCol);
                        // Over an order column the modify cursor appears only when the pending
                        // first click is in that same column; its shape follows the multiple
                        // modify setting. Other order columns show a hand cursor.
                        if (col == 2 || col == 3) {
                            if (lastSelCol > -1 && lastSelCol > -1) {
                                if (lastSelCol == col) {
                                    if (application.getUserSetup().isModMultipla()) {
                                        setCursor(application.getMultiModifyCursor());
                                    } else {
                                        setCursor(application.getModifyCursor());
                                    }
                                } else {
                                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                                }
                            } else {
                                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                            }
                        } else {
                            setCursor(Cursor.getDefaultCursor());
                        }
                    }

                }
            };
            tBook.addMouseMotionListener(mouseMotion);
            tUpperBook.addMouseMotionListener(mouseMotion);
            // Listener for tUpperInfo. It uses view column indexes directly, unlike the book
            // listener. In columns 2 and 3 only row 1 acts, copying cell (1,3) as a quantity;
            // other rows in those columns do nothing.
            MouseListener mouseListnerQta = new MouseAdapter() {
                public void mouseReleased(MouseEvent mouseevent) {
                    if (SwingUtilities.isLeftMouseButton(mouseevent)) {
                        JTable t = (JTable) mouseevent.getSource();
                        Point p = mouseevent.getPoint();
                        int col = t.columnAtPoint(p);
                        int row = t.rowAtPoint(p);
                        Number qta = null;
                        Number price = null;
                        if ((col == 2) || (col == 3)) {
                            if (row == 1) {
                                Object object = t.getModel().getValueAt(1, 3);
                                if (object instanceof Number) {
                                    qta = (Number) object;
                                    if (qta.longValue() != 0)
                                        quantityField.setText(decimal4digitFormat.format(Math.abs(qta.longValue())));
                                    return;
                                }
                            }
                            return;
                        }
                        // In columns 0 and 1, rows 0 and 1 copy the value in column 1 of that row
                        // as a price.
                        if ((col == 0) || (col == 1)) {
                            if (row == 0) {
                                Object object = t.getModel().getValueAt(0, 1);
                                if (object instanceof Number) {
                                    price = (Number) object;
                                    setPriceFields(price);
                                    return;
                                }
                            }
                        }
                        if ((col == 0) || (col == 1)) {
                            if (row == 1) {
                                Object object = t.getModel().getValueAt(1, 1);
                                if (object instanceof Number) {
                                    price = (Number) object;
                                    setPriceFields(price);
                                    return;
                                }
                            }
                            return;
                        }
                    }
                }
            };
            tUpperInfo.addMouseListener(mouseListnerQta);
        }
    }

}
