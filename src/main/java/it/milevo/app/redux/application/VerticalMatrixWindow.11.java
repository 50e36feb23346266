package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.HotKeyActionListener;
import it.milevo.app.redux.application.bean.HotKey;
import it.milevo.app.redux.application.bean.HotKeysInfos;
import it.milevo.app.redux.application.bean.ITtradingInfo;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.panel.QuantityHeavyComponent;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.BookUpdateListener;
import it.milevo.app.redux.table.StockPFUpdateListener;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.VerticalDataSouce;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.VerticalOEntry;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Vector;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Vertical price-ladder book window. It serves hot keys and the order entry through the
 * VerticalOEntry and HotKeyI getters at the bottom of the class.
 */
public class VerticalMatrixWindow extends InternalWindowDropTarget implements VerticalOEntry, HotKeyI {
    protected int ROW_NUM = 30;
    protected Table tBook;
    protected DataI anag;
    protected VerticalDataSouce tableDataSource;
    protected TableDataSource tStockPFDataSource;
    protected BigDecimal[] pricesNum;
    protected String stockInstrumentId = null;
    protected UpdatableTableData normalBook;
    protected UpdatableTableData ordersData;
    protected StockPFUpdateListener stockPFUpdateListener;
    protected QuantityHeavyComponent quantityHeavyComponent;
    protected DynamicTickDecoder dynamicTickDecoder;
    protected boolean isHeavyQuantityVisible = true;
    protected StockTrading stockTrading;
    protected JPanel south;
    protected JPanel toolbarSouthPanel;
    protected JScrollPane p;
    protected DetachInternalWindowAction contractAction;
    protected CheckDetachInternalWindowAction tickByTickAction;
    protected CheckDetachInternalWindowAction iwChartAction;
    protected CheckDetachInternalWindowAction itChartAction;
    protected CheckDetachInternalWindowAction itTradingChartAction;
    protected CheckDetachInternalWindowAction detachOrderEntry;
    protected DetachInternalWindowAction bookToLiveOrders;
    protected CheckDetachInternalWindowAction bookToOEAction;
    protected Color red;
    protected Color green;
    protected Color bgColor;
    protected Color confBgColor;
    protected Color confFgColor;
    protected Font df;
    protected boolean isHotKeyToolbarOn;
    protected boolean automaticCenter2 = false;
    protected boolean automaticCenterI = false;
    protected boolean enteredFlag = false;
    protected DecimalFormat decimalMinDigitFormat;

    /**
     * Reacts only to whole-table refreshes. insertRow and the keyed update ignore their input, so
     * a row-level feed leaves the ladder unchanged.
     */
    public class VerticalUpdateListener implements BookUpdateListener {

        /**
         * Stays true until a nonzero price has built the price ladder. It is set back to true
         * whenever the price is zero, so the next real price rebuilds the ladder.
         */
        boolean needReset = true;

        public int getSubscribeType() {
            return 1;
        }

        public boolean isValidListener() {
            return true;
        }

        public void insertRow(DataI data) {
        }

        public int update(DataI dataUpdate, int keyIndex) {
            return 0;
        }

        /**
         * Aggiorna il book e la griglia dei prezzi con un update completo della tabella.
         *
         * @param data Il nuovo dataset da utilizzare.
         */

        public boolean update(TableDataI data) {
            updateBook(data);
            if (isHeavyQuantityVisible)
                quantityHeavyComponent.update(data);

            TableDataI book = convertBookToVertical(data);
            // Field 3 of row 0 is the same field getBidPrice reads from normalBook.
            Number price = (Number) data.getRowData(0).getFieldValue(3);
            Object obj = tableDataSource.getDataSource().getRowData(0).getFieldValue(2);
            // The ladder is rebuilt only while its first row has no price in column 2 or a reset
            // is pending. Later refreshes keep the existing ladder and only move the quantities.
            if (obj == null || needReset) {
                if (price != null) {
                    // A zero price writes zeros into the ladder and keeps the reset pending.
                    needReset = price.doubleValue() == 0 ? true : false;
                    updatePrices(price);
                }
            }

            boolean result = true;

            // With a zero price the vertical book is not pushed at all. The ladder is only
            // recentred and the method reports true.
            if (price != null && price.doubleValue() == 0.0) {
                // indipendentemente se c'era una chiusura o no
                // riallineo sempre
                centerPrice();
                if (price != null && price.doubleValue() == 0)
                    needReset = true;
            } else {
                result = tableDataSource.update(book);
                // A false result from the data source leads to recentring. This happens when
                // automaticCenter2 is set, or when automaticCenterI is set and enteredFlag is
                // false.
                if (result == false)
                    if ((automaticCenter2 == true) || (automaticCenterI == true && !enteredFlag))
                        centerPrice();
            }

            return result;
        }

        /**
         * Aggiorna i prezzi con il bidPrice.
         */
        protected void updatePrices(Number bidPrice) {
            // Rewrites the shared data source rows in place and then hands them back through
            // setData.
            UpdatableTableData data = (UpdatableTableData) tableDataSource.getDataSource();
            // Every row gets a BigDecimal zero and a formatted zero, so no stale prices remain.
            if (bidPrice.doubleValue() == 0.0) {
                for (int i = 0; i < tBook.getRowCount(); i++) {
                    pricesNum[i] = new BigDecimal("0");
                    String p = decimalMinDigitFormat.format(0);
                    data.setRowDataField(i, 4, p);
                }
            } else {

                // Field 9 is the fixed tick. It is used whenever the dynamic decoder returns null
                // for a price.
                BigDecimal tick0 = (BigDecimal) anag.getFieldValue(9);
                BigDecimal tick = tick0;
                // The bid sits at row ROW_NUM / 2, and higher prices fill the rows above it. With
                // ROW_NUM 30, a bid of 10.00 and a tick of 0.01, row 15 is 10.00, row 14 is 10.01,
                // and row 0 is 10.15.
                int count = ROW_NUM / 2;
                // The cast needs the bid to be a Double; any other Number type throws
                // ClassCastException. pricesNum must have at least as many entries as the table
                // has rows.
                BigDecimal last = DynamicTickDecoder.numberToBigDecimal((Double) bidPrice);
                tick = dynamicTickDecoder.findDinamicTick(last);
                for (int i = count; i >= 0; i--) {
                    pricesNum[i] = last;
                    String p = decimalMinDigitFormat.format(last.doubleValue());
                    data.setRowDataField(i, 2, p);
                    // Each upward step uses the tick found at the price one previous tick higher.
                    // This lets the step size change as prices cross a tick band.
                    tick = dynamicTickDecoder.findDinamicTick(new Double(last.doubleValue() + (tick == null ? tick0.doubleValue() : tick.doubleValue())));
                    last = last.add((tick == null ? tick0 : tick));
                }

                // Rows below the bid start one row after it, at row 16 in the example above.
                count++;
                last = DynamicTickDecoder.numberToBigDecimal((Double) bidPrice);
                // ora parte dal bid e scende di tick in tick
                for (int i = count; i < tBook.getRowCount(); i++) {
                    // Each downward step uses the tick at the current price before subtracting it.
                    // In the example, row 16 is 9.99, row 17 is 9.98, and so on to the last table
                    // row.
                    tick = dynamicTickDecoder.findDinamicTick(last);
                    last = last.subtract((tick == null ? tick0 : tick));
                    pricesNum[i] = last;
                    String p = decimalMinDigitFormat.format(last);
                    data.setRowDataField(i, 2, p);
                }
            }
            tableDataSource.setData(data);
        }

    }


	/**
	 * Builds a new Extract menu on every call. The order entry, tick-by-tick and chart actions are
	 * recreated each time, so these fields always point at the actions of the latest menu. Every
	 * item takes the configured colours and font.
	 */
	protected JMenu createSubMenu() {
            JMenu menu = new JMenu(application.getResourceString("EXTRACT_LABEL"));

            menu.setBackground(confBgColor);
            menu.setForeground(confFgColor);
            menu.setFont(df);

            JMenuItem menuItem = new JMenuItem(contractAction);


            KeyStroke keyStroke = contractAction.getKeyStroke();
            // An accelerator is set only when the action supplies a key stroke.
            if (keyStroke != null)
				menuItem.setAccelerator(keyStroke);

            menuItem.setBackground(confBgColor);
            menuItem.setForeground(confFgColor);
            menuItem.setFont(df);

            menu.add(menuItem);


            String openStr = application.getResourceString("OPEN_LABEL");

            // The user's maximum book count caps each detachable window type. The same number goes
            // into each warning message.
            int max = application.getUserManager().getMaxNumberOfBook();

            detachOrderEntry = new CheckDetachInternalWindowAction(openStr + " " + application.getResourceString("BOOK_LABEL"),
                    application,
                    OrderEntryWindow.class,
                    null,
                    OrderEntry.class,
                    max,
                    application.getResourceStringParameter("BOOK_NUMBER_WARNING", Integer.valueOf(max)));
            menuItem = new JMenuItem(detachOrderEntry);

            menuItem.setBackground(confBgColor);
            menuItem.setForeground(confFgColor);
            menuItem.setFont(df);

            menu.add(menuItem);

            menuItem = new JMenuItem(bookToOEAction);
            menuItem.setBackground(confBgColor);
            menuItem.setForeground(confFgColor);
            menuItem.setFont(df);

            menu.add(menuItem);


            // ordini vivi
            menuItem = new JMenuItem(bookToLiveOrders);
            keyStroke = bookToLiveOrders.getKeyStroke();
            if (keyStroke != null)
				menuItem.setAccelerator(keyStroke);

            menuItem.setBackground(confBgColor);
            menuItem.setForeground(confFgColor);
            menuItem.setFont(df);

            menu.add(menuItem);

            // tick by tick + limiti massimi
            tickByTickAction = new CheckDetachInternalWindowAction(openStr + " TickByTick",
                    application,
                    TickByTickWindow.class,
                    new Class[]{Application.class, String.class},
                    TickByTickWindow.class,
                    max,
                    application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[]{Integer.valueOf(max), "TickByTick"}));
            menuItem = new JMenuItem(tickByTickAction);

            menuItem.setBackground(confBgColor);
            menuItem.setForeground(confFgColor);
            menuItem.setFont(df);

            menu.add(menuItem);

            // grafici + limiti massimi
            iwChartAction = new CheckDetachInternalWindowAction(openStr + " Graphic Tool",
                    application,
                    IWChartWindow.class,
                    new Class[]{Application.class, String.class},
                    IWChartWindow.class,
                    max,
                    application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[]{Integer.valueOf(max), "Graphic Tools"}));
            menuItem = new JMenuItem(iwChartAction);

            menuItem.setBackground(confBgColor);
            menuItem.setForeground(confFgColor);
            menuItem.setFont(df);

            menu.add(menuItem);

            // The GT Pro action is always created, but it is added to the menu only when the
            // application enables it. The same applies to GT Plus below.
            itChartAction = new CheckDetachInternalWindowAction(openStr + " GT Pro",
                    application,
                    ITChartWindow.class,
                    new Class[]{Application.class, String[].class},
                    ITChartWindow.class,
                    max,
                    application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[]{Integer.valueOf(max), "GT Pro"}));

            if (application.getStartITChart()) {
                menuItem = new JMenuItem(itChartAction);

                menuItem.setBackground(confBgColor);
                menuItem.setForeground(confFgColor);
                menuItem.setFont(df);

                menu.add(menuItem);

            }

            // grafici + limiti massimi

            itTradingChartAction = new CheckDetachInternalWindowAction(openStr + " GT Plus",
                    application,
                    ITtradingWindow.class,
                    new Class[]{Application.class, ITtradingInfo.class},
                    ITtradingWindow.class,
                    max,
                    application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new Object[]{Integer.valueOf(max), "GT Plus"}));

            if (application.getStartITTrading()) {
                menuItem = new JMenuItem(itTradingChartAction);

                menuItem.setBackground(confBgColor);
                menuItem.setForeground(confFgColor);
                menuItem.setFont(df);

                menu.add(menuItem);
            }

            return menu;
        }


    /**
     * Pannello a gradiente scorrevole per la toolbar degli hot key.
     */
    public class ScrollableToolBar extends GraphicUtil.GradientPanel implements Scrollable, MouseMotionListener, MouseListener {
        private int maxUnitIncrement = 1;

        /**
         * m must not be zero, because the unit-increment arithmetic divides by it.
         */
        public ScrollableToolBar(int m) {
            super(bgColor, GraphicUtil.getLightColor(bgColor, 90), 3);
            maxUnitIncrement = m;
            setAutoscrolls(true);
        }

        public ScrollableToolBar(int m, Insets insets) {
            super(bgColor, GraphicUtil.getLightColor(bgColor, 90), 3);
            setInsets(insets);
            maxUnitIncrement = m;
            setAutoscrolls(true);
        }

        /**
         * Invoked when a mouse button has been released on a component.
         */
        public void mouseReleased(MouseEvent e) {
        }

        /**
         * Invoked when the mouse enters a component.
         */
        public void mouseEntered(MouseEvent e) {
        }

        /**
         * Invoked when the mouse exits a component.
         */
        public void mouseExited(MouseEvent e) {
        }

        /**
         * Invoked when the mouse button has been clicked (pressed
         * and released) on a component.
         */
        public void mouseClicked(MouseEvent e) {
            Rectangle rect = getVisibleRect();
            // A click beyond x = 6 scrolls 10 pixels right, and any other click scrolls 10 pixels
            // left. The one-pixel-high target at the current y keeps the vertical position
            // unchanged.
            if (e.getX() > 6)
                scrollRectToVisible(new Rectangle(rect.x + 10, rect.y, rect.width + 10, 1));
            else
                scrollRectToVisible(new Rectangle(rect.x - 10, rect.y, rect.width - 10, 1));
        }

        /**
         * Invoked when a mouse button has been pressed on a component.
         */
        public void mousePressed(MouseEvent e) {
        }

        public void mouseMoved(MouseEvent e) {
        }

        public void mouseDragged(MouseEvent e) {
            // Together with setAutoscrolls(true), dragging scrolls the point under the mouse into
            // view.
            Rectangle r = new Rectangle(e.getX(), e.getY(), 1, 1);
            scrollRectToVisible(r);
        }

        public Dimension getPreferredSize() {
            return super.getPreferredSize();
        }

        /**
         * The viewport asks for the whole toolbar's preferred size, not a smaller window onto it.
         */
        public Dimension getPreferredScrollableViewportSize() {
            return super.getPreferredSize();
        }

        /**
         * Return the unit increment for scrolling in the specified direction,
         * aligning the position to multiples of maxUnitIncrement.
         *
         * @param visibleRect   the view area visible with the viewport
         * @param orientation   either SwingConstants.VERTICAL or SwingConstants.HORIZONTAL
         * @param direction     less than zero to scroll up/left, greater than zero for down/right
         * @return the "unit" increment for scrolling in the specified direction
         * @see javax.swing.Scrollable#getScrollableUnitIncrement
         */
        public int getScrollableUnitIncrement(Rectangle visibleRect,
                                              int orientation,
                                              int direction) {
            int currentPosition = 0;
            if (orientation == SwingConstants.HORIZONTAL) {
                currentPosition = visibleRect.x;
            } else {
                currentPosition = visibleRect.y;
            }

            // Snaps to multiples of maxUnitIncrement. With an increment of 10 at position 23,
            // scrolling back returns 3 (to 20) and scrolling forward returns 7 (to 30). At an
            // exact multiple such as 20, scrolling back returns a full 10.
            if (direction < 0) {
                int newPosition = currentPosition -
                        (currentPosition / maxUnitIncrement) * maxUnitIncrement;
                return (newPosition == 0) ? maxUnitIncrement : newPosition;
            } else {
                return ((currentPosition / maxUnitIncrement) + 1) * maxUnitIncrement
                        - currentPosition;
            }
        }

        /**
         * Return the visible width or height, less maxUnitIncrement, as the block
         * increment for scrolling in the specified direction.
         *
         * @param visibleRect   the view area visible with the viewport
         * @param orientation   either SwingConstants.VERTICAL or SwingConstants.HORIZONTAL
         * @param direction     less than zero to scroll up/left, greater than zero for down/right
         * @return the "block" amount to scroll
         * @see javax.swing.Scrollable#getScrollableBlockIncrement
         */
        public int getScrollableBlockIncrement(Rectangle visibleRect,
                                               int orientation,
                                               int direction) {
            // One unit less than the visible extent, so a block scroll keeps one unit of the
            // previous view on screen.
            if (orientation == SwingConstants.HORIZONTAL)
                return visibleRect.width - maxUnitIncrement;
            else
                return visibleRect.height - maxUnitIncrement;
        }

        /**
         * Return false to indicate that the width of the viewport does not
         * determine the width of the toolbar.
         *
         * @see javax.swing.Scrollable#getScrollableTracksViewportWidth
         */
        public boolean getScrollableTracksViewportWidth() {
            return false;
        }

        /**
         * Return false to indicate that the height of the viewport does not
         * determine the height of the toolbar.
         *
         * @see javax.swing.Scrollable#getScrollableTracksViewportHeight
         */
        public boolean getScrollableTracksViewportHeight() {
            return false;
        }

        public void setMaxUnitIncrement(int pixels) {
            maxUnitIncrement = pixels;
        }
    }

    @Override
    public Color getPositionBackground(int row) {
        // Returns null, meaning no highlight, unless the row's P/L value is exactly zero and the
        // portfolio row has quantity, average price and last price.
        Color colore = null;

        Number value = getPlRowValue(row);

        TableDataI stockPfData = tStockPFDataSource.getDataSource();

        if (stockPfData != null && value != null) {
            Number qta = (Number) stockPfData.getRowDataField(0, 31);
            Number evgPrc = (Number) stockPfData.getRowDataField(0, 32);
            Number last = getLastPrice();


            if (evgPrc != null && qta != null && last != null && value.doubleValue() == 0) {
                // A long position is red when the last price is below the average price. A short
                // position is red when the last price is above it. An equal price is green. For
                // example, quantity 100, average 10.50 and last 10.20 gives red. A flat quantity
                // gives null.
                if (qta.doubleValue() > 0) {
                    if (last.doubleValue() - evgPrc.doubleValue() < 0)
                        colore = red;
                    else
                        colore = green;
                } else if (qta.doubleValue() < 0) {
                    if (evgPrc.doubleValue() - last.doubleValue() < 0)
                        colore = red;
                    else
                        colore = green;
                }

            }
        }

        return colore;
    }

    public void reloadHotKeysToolbar() {
        // se e' accesa aggiorno
        if (isHotKeyToolbarOn) {
            HotKeysInfos hotKeysInfos = application.getHotKeysInfos();

            // With no visible hot keys, a toolbar that is on is turned off. A new panel is then
            // built off-screen for the next time it is shown.
            if (hotKeysInfos.getVisibleCount() == 0) {
                hideShowHotKeysToolbar();
                toolbarSouthPanel = createHotKeysToolbar();
            } else {
                // The window size is saved and restored, so swapping the toolbar panel does not
                // resize the window.
                Dimension dim = getSize();

                south.remove(toolbarSouthPanel);

                this.toolbarSouthPanel = createHotKeysToolbar();
                south.add("South", toolbarSouthPanel);
                initDropTarget(toolbarSouthPanel);

                setSize(dim);
            }
        }
        // altrimenti
        else if (toolbarSouthPanel != null) {
            // While hidden, the panel is rebuilt only if one already exists, so the next show uses
            // the current keys.
            toolbarSouthPanel = createHotKeysToolbar();
        }
    }

    public void hideShowHotKeysToolbar() {
        // Showing is refused when no hot key is visible. Hiding is always allowed.
        if (application.getHotKeysInfos().getVisibleCount() == 0 && !isHotKeyToolbarOn) {

            application.showMessageDialog(application.getResourceString("HOTKEY_MISSIMG_WARNING"));
        } else {

            Dimension dim = getSize();

            if (isHotKeyToolbarOn) {
                // Hiding shrinks the window by the panel's laid-out height.
                int h = toolbarSouthPanel.getSize().height;

                south.remove(toolbarSouthPanel);
                setSize(dim.width, dim.height - h);


                revalidate();
            } else {

                // The panel is created lazily and kept across hide and show. Its drop target is
                // set up only when it is created.
                if (toolbarSouthPanel == null) {
                    toolbarSouthPanel = createHotKeysToolbar();
                    initDropTarget(toolbarSouthPanel);
                }

                south.add("South", toolbarSouthPanel);
                // Showing uses the preferred height, because the panel has not been laid out yet.
                int h = toolbarSouthPanel.getPreferredSize().height;

                setSize(dim.width, dim.height + h);


                revalidate();
            }

            // The flag flips only after a real toggle, not after the warning.
            isHotKeyToolbarOn = !isHotKeyToolbarOn;
        }
    }

    public ActionListener getHotKeyActionListener(HotKey hk) {
        return new HotKeyActionListener(application, this, hk);

    }

    // INTERFACCIA PER DATI DA FORNIRE ALL'HOTKeyINTERFACE
    public String getAccount() {
        return (stockPFUpdateListener.getAccount());
    }

    public Number getAskPrice() {
        return ((Number) normalBook.getRowDataField(0, 6));
    }

    public Number getBidPrice() {
        return ((Number) normalBook.getRowDataField(0, 3));
    }

    public Number getDefaultQtyFromAnag() {
        // The default quantity is truncated to an int.
        return (application.getUserSetup().getDefultQuantityFromAnag(anag).intValue());
    }

    public String getMarket() {
        return ((String) anag.getFieldValue(4));
    }

    public Number getPFQuantity() {
        // A missing quantity in field 31 is reported as zero, not null.
        if (tStockPFDataSource.getDataSource().getRowDataField(0, 31) != null)
            return ((Number) tStockPFDataSource.getDataSource().getRowDataField(0, 31));
        else
            return (new Integer(0));
    }


    /**
     * @param sign       il segno da ricercare
     * @param waitOrders se considerare anche gli ordini in waiting
     * @param toModify   flag per indicare la scelta degli ordini da modificare
     * @return ritorna i vector di dati per la ricerca
     */


    public Vector getAllOrdersOnMarket(int sign, boolean waitOrders, boolean toModify) {
        // Returns an empty Vector when ordersData is null or sign matches none of the three kinds.
        Vector orders = new Vector();

        if (sign == HotKey.ALL_ORDERS) { // tutti
            for (int i = 0; ordersData != null && i < ordersData.getRowCount(); i++) {
                DataI data = ordersData.getRowData(i);
                String status = (String) data.getFieldValue(15);

                // Orders that can be modified are limited to ACM and PND. Otherwise ACS and REQ
                // also count, and WAI counts only when waitOrders is set, because && binds tighter
                // than ||.
                if (toModify) {
                    if (status.equals("ACM") || status.equals("PND"))  // accepted e pendind
                        orders.add(data);
                } else {
                    if (status.equals("ACM") || status.equals("ACS") || status.equals("PND") ||
                            status.equals("REQ") || status.equals("WAI") && waitOrders)  // accepted e pendind
                        orders.add(data);
                }
            }
        } else if (sign == HotKey.SALE_ORDERS) { // solo i vendita
            for (int i = 0; ordersData != null && i < ordersData.getRowCount(); i++) {
                DataI data = ordersData.getRowData(i);
                String orderSign = (String) data.getFieldValue(3);
                String status = (String) data.getFieldValue(15);

                // When toModify is set for an order of the other sign, the else branch runs but
                // its sign check fails, so the order is still skipped.
                if (orderSign.equals(HotKey.SELL_SIGN) && toModify) {

                    if (status.equals("ACM") || status.equals("PND"))  // accepted e pendind
                        orders.add(data);
                } else {
                    if (orderSign.equals(HotKey.SELL_SIGN) &&
                            (status.equals("ACM") || status.equals("ACS") ||
                                    status.equals("PND") || status.equals("REQ") || status.equals("WAI") && waitOrders))  // accepted e pendind
                        orders.add(data);
                }
            }
        } else if (sign == HotKey.PURCHASE_ORDERS) { // solo acquisti
            for (int i = 0; ordersData != null && i < ordersData.getRowCount(); i++) {
                DataI data = ordersData.getRowData(i);
                String orderSign = (String) data.getFieldValue(3);
                String status = (String) data.getFieldValue(15);

                if (orderSign.equals(HotKey.BUY_SIGN) && toModify) {
                    if (status.equals("ACM") || status.equals("PND"))  // accepted e pendind
                        orders.add(data);
                } else {
                    if (orderSign.equals(HotKey.BUY_SIGN) &&

                            (status.equals("ACM") || status.equals("ACS") || status.equals("PND") || status.equals("REQ") || status.equals("WAI") && waitOrders) )
                        // accepted e pendind
                        orders.add(data);
                }
            }
        }

        return (orders);
    }

    public Number getPmcPrice() {
        TableDataI stockPfData = tStockPFDataSource.getDataSource();
        if (stockPfData != null) {
            return ((Number) stockPfData.getRowDataField(0, 32));
        } else {
            return (null);
        }
    }

    public String getStockInstrumentId() {
        return (stockInstrumentId);
    }

    public Number getTick() {
        // Without instrument data the tick is 1.
        return ((Number) (anag == null ? new Double(1) : anag.getFieldValue(9)));
    }

    public DynamicTickDecoder getDynamicTickDecoder() {
        return dynamicTickDecoder;
    }

    public boolean isTradable() {
        // Tradable only once both an instrument id and a trading bean are set.
        if (stockInstrumentId != null && stockTrading != null)
            return true;
        else
            return false;
    }
}
