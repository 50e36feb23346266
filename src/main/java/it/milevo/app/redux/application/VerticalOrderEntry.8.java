package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.HotKeyActionListener;
import it.milevo.app.redux.application.bean.HotKey;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.sharedobjects.VerifyOrderResult;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.NumberTransformerI;
import it.milevo.app.redux.util.VerticalOEntry;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JTable;

public class VerticalOrderEntry extends InternalWindowDropTarget implements VerticalOEntry, HotKeyI {
    protected DataI anag;
    protected String stockInstrumentId = null;

    protected UpdatableTableData normalBook;

    protected JPanel south;

    protected UpdatableTableData ordersData = null;

    protected JTable tPortafolio;
    protected PortafoglioUpdateListner portafoglioListner;

    protected int status = 0;

    public class ExpandReduxAction extends AbstractAction {
        public ExpandReduxAction() {
            super("ExpandRedux");
        }

        public void actionPerformed(ActionEvent e) {
            actionExpandRedux();
        }
    }

    protected StockTrading stockTrading;

    public class ShowToolbarAction extends ActionTemplate {
        public ShowToolbarAction(String name) {
            super(name, null);
        }

        public void actionPerformed(ActionEvent e) {
            hideShowHotKeysToolbar();
        }
    }

    protected JPanel hotKeysPanel;

    protected boolean isHotKeyToolbarOn;

    /**
     * Toggles the hot-key toolbar and resizes the window by the toolbar's height, so the rest of
     * the layout keeps its size. Turning it off is always allowed; turning it on with no visible
     * hot keys only shows a warning.
     */
    public void hideShowHotKeysToolbar() {

        // The early return leaves isHotKeyToolbarOn unchanged, so the next call tries to show the
        // toolbar again.
        if (application.getHotKeysInfos().getVisibleCount() == 0 && !isHotKeyToolbarOn) {

            application.showMessageDialog(application.getResourceString("HOTKEY_MISSIMG_WARNING"));
            return;
        }
        Dimension dim = getSize();
        if (isHotKeyToolbarOn) {
            {
                // Read the current height before removal, because that is the height that was
                // added when the toolbar was shown.
                int h = hotKeysPanel.getSize().height;
                south.remove(hotKeysPanel);
                setSize(dim.width, dim.height - h);
            }
        } else {
            if (hotKeysPanel == null) {
                // the toolbar is built lazily and registered as a drop target once
                hotKeysPanel = createHotKeysToolbar();
                initDropTarget(hotKeysPanel);
            }
            {
                south.add("South", hotKeysPanel);
                // The preferred height is used because the panel is not laid out yet when it is
                // added.
                int h = hotKeysPanel.getPreferredSize().height;
                setSize(dim.width, dim.height + h);
            }
        }
        // Flip the flag only after the resize succeeds, so it always matches whether the panel is
        // in south.
        isHotKeyToolbarOn = !isHotKeyToolbarOn;
    }

    public ActionListener getHotKeyActionListener(HotKey hk) {
        return new HotKeyActionListener(application, this, hk);
    }

    public String getAccount() {
        return portafoglioListner.getAccount();
    }

    public Color getPositionBackground(int row) {
        return null;
    }

    public Number getAskPrice() {
        // Both book prices come from the first row of normalBook: the ask from field 6 and the bid
        // from field 3.
        return (Number) normalBook.getRowDataField(0, 6);
    }

    public Number getBidPrice() {
        return (Number) normalBook.getRowDataField(0, 3);
    }

    public Number getDefaultQtyFromAnag() {
        return new Integer(application.getUserSetup().getDefultQuantityFromAnag(anag).intValue());
    }

    public Object[] getPriceBackground(Object price) {
        return null;
    }

    public String getMarket() {
        return (String) anag.getFieldValue(4);
    }

    public Number getMaxPrice() {
        return null;
    }

    public Number getMinPrice() {
        return null;
    }

    public Number getPFQuantity() {
        // Row 1, column 3 of the portfolio table; an empty or non-numeric cell counts as zero
        // quantity.
        Object o = tPortafolio.getValueAt(1, 3);
        Number num = (o instanceof Number) ? (Number) o : new Double(0.0);
        return num;
    }


    /**
     * Returns null unless the listener, its row and field 4 are all present.
     */
    public Number getPmcPrice() {
        if (portafoglioListner != null && portafoglioListner.pfRowData != null && ((Number) portafoglioListner.pfRowData.getFieldValue(4)) != null)
            return (Number) portafoglioListner.pfRowData.getFieldValue(4);
        else return null;
    }

    public String getStockInstrumentId() {

        return stockInstrumentId;
    }

    public Number getTick() {

        // With no anag loaded, the tick falls back to 1.0.
        return (anag == null) ? new Double(1.0) : (Number) anag.getFieldValue(9);
    }

    public DynamicTickDecoder getDynamicTickDecoder() {
        return null;
    }

    public Boolean getBidPriceBorder(Object price, int row) {
        return null;
    }

    public Boolean getAskPriceBorder(Object price, int row) {
        return null;
    }

    public Boolean getBidPriceBorderFlag(int row) {
        return null;
    }

    public Boolean getAskPriceBorderFlag(int row) {
        return null;
    }

    public boolean isTradable() {
        // Orders can be sent only once both an instrument id and stockTrading are set.
        return (stockInstrumentId != null && stockTrading != null);
    }

    public void verifyAndInsertOrders(String xmlCondition, String sign, long qty, double prc, String qtyParam, String priceParam, double trigPrc, String trigParam, String tradeAccountParameter) {
        try {
            // Timing values are captured first, so they come before any time spent in
            // checkWarning.
            Long click_time = application.getPerfomanceManager().getServerTime();
            Long rt = application.getPerfomanceManager().getLastRoundTrip();
            // If checkWarning returns false, the order is dropped with no message.
            if (!checkWarning(prc, qty)) return;
            if (xmlCondition == null) {
                // A trigger parameter with a zero trigger price is rejected before anything is
                // sent, with code 668014.
                if (trigParam != null && trigPrc == 0)
                    throw new ApplicationException(668014L, new Object[]{application.getResourceString("DC_triggerPrice")});
                OrderEntryVerify oev = new OrderEntryVerify(stockInstrumentId, sign, qty, prc, null, qtyParam, priceParam, "VSC", null, 0, trigPrc, trigParam, tradeAccountParameter, "DEFLT");
                TableDataI stockInfoData = application.getStockAnagManager().getStocksFromInstrumentIds(new String[]{stockInstrumentId});
                application.getOrderEntryManager().trade(oev, this, stockInfoData.getRowData(0), click_time, rt);
            } else {
                OrderEntryVerify oev = new OrderEntryVerify(stockInstrumentId, sign, qty, prc, null, qtyParam, priceParam, "VSC", null, 0, 0D, null, tradeAccountParameter, stockInstrumentId, xmlCondition, null, null, null, "0", "DEFLT");
                DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);
                VerifyOrderResult[] results = application.getOrderEntryManager().verifyMultipleDynamicOrders(this, anag, new OrderEntryVerify[]{oev}, "0", false, click_time, rt);
                if (results != null) {
                    // The first result is the parent order. Every later row pairs its own id with
                    // the parent id, while the parent's own link stays null. For example, three
                    // results give {{f,null},{id1,f},{id2,f}}.
                    Number fatherNum = results[0].getOrderId();
                    Number orderNums[][] = new Number[results.length][2];
                    orderNums[0][0] = fatherNum;
                    for (int i = 1; i < results.length; i++) {
                        orderNums[i][0] = results[i].getOrderId();
                        orderNums[i][1] = fatherNum;
                    }
                    Date d = new Date(System.currentTimeMillis());
                    String date = application.getMonthTimeFormat().format(d);
                    // The alias is anag field 1 followed by the current time in month-time format.
                    String alias = "" + anag.getFieldValue(1) + " " + date;
                    application.getOrderEntryManager().insertMultipleOrders(orderNums, alias);
                }
            }
        } catch (Exception ex) {
            // Only codes 668014 and 668015 show a dialog here. Exceptions that are not
            // ApplicationException go to handleException.
            if (ex instanceof ApplicationException) {
                ApplicationException ae = (ApplicationException) ex;
                if (ae.getErrorCode() == 668014L) {
                    application.showMessageDialog("Undefined: " + ae.getErrorParameters()[0]);
                } else if (ae.getErrorCode() == 668015L) {
                    application.showMessageDialog("Malformat: " + ae.getErrorParameters()[0]);
                }
            } else {
                application.handleException(ex);
            }
        }
    }

    /**
     * Sends a sell and a buy with the same quantity and account in a single multiTrade call, sell
     * first. The anag array is parallel to the order array, one entry per order. Both prices must
     * be non-null because they are unboxed.
     */
    public void verifyAndInsertTwoOrders(long qty, Double SellPrc, Double BuyPrc, String account) {
        Long click_time = application.getPerfomanceManager().getServerTime();
        Long rt = application.getPerfomanceManager().getLastRoundTrip();
        OrderEntryVerify oevSell = new OrderEntryVerify(getStockInstrumentId(), HotKey.SELL_SIGN, qty, SellPrc.doubleValue(), null, null, null, "VSC", null, 0L, 0.0, null, account, "DEFLT");
        OrderEntryVerify oevBuy = new OrderEntryVerify(getStockInstrumentId(), HotKey.BUY_SIGN, qty, BuyPrc.doubleValue(), null, null, null, "VSC", null, 0L, 0.0, null, account, "DEFLT");
        application.getOrderEntryManager().multiTrade(new OrderEntryVerify[]{oevSell, oevBuy}, this,
                new DataI[]{
                        application.getStockAnagManager().getRowAnagFromInstrumentId(getStockInstrumentId()),
                        application.getStockAnagManager().getRowAnagFromInstrumentId(getStockInstrumentId())

                }, click_time, rt);

    }


    /**
     * Collects rows of ordersData by side, using field 3 for the sign and field 15 for the status.
     * With toModify set, only ACM and PND qualify. Otherwise ACM, ACS, PND and REQ qualify, plus
     * WAI when waitOrders is true. An unknown sign or a null ordersData gives an empty vector.
     */
    public Vector getAllOrdersOnMarket(int sign, boolean waitOrders, boolean toModify) {

        Vector orders = new Vector();
        if (sign == HotKey.ALL_ORDERS) {
            for (int i = 0; ordersData != null && i < ordersData.getRowCount(); i++) {
                DataI data = ordersData.getRowData(i);
                // This local variable hides the status field of the window.
                String status = (String) data.getFieldValue(15);
                if (toModify) {
                    if (status.equals("ACM") || status.equals("PND")) {
                        orders.add(data);
                    }
                } else {
                    if (status.equals("ACM") || status.equals("ACS") || status.equals("PND") || status.equals("REQ")
                            || (status.equals("WAI") && waitOrders))
                        orders.add(data);
                }
            }
        } else if (sign == HotKey.SALE_ORDERS) {
            for (int i = 0; ordersData != null && i < ordersData.getRowCount(); i++) {
                DataI data = ordersData.getRowData(i);
                String orderSign = (String) data.getFieldValue(3);
                String status = (String) data.getFieldValue(15);
                if (orderSign.equals(HotKey.SELL_SIGN) && toModify) {
                    if (status.equals("ACM") || status.equals("PND")) {
                        orders.add(data);
                    }
                } else if (orderSign.equals(HotKey.SELL_SIGN) && (status.equals("ACM") || status.equals("ACS") || status.equals("PND") || status.equals("REQ")
                        || (status.equals("WAI") && waitOrders))) {
                    orders.add(data);
                }
            }
        } else if (sign == HotKey.PURCHASE_ORDERS) {
            for (int i = 0; ordersData != null && i < ordersData.getRowCount(); i++) {
                DataI data = ordersData.getRowData(i);
                String orderSign = (String) data.getFieldValue(3);
                String status = (String) data.getFieldValue(15);
                if (orderSign.equals(HotKey.BUY_SIGN) && toModify) {
                    if (status.equals("ACM") || status.equals("PND")) {
                        orders.add(data);
                    }
                } else if (orderSign.equals(HotKey.BUY_SIGN) && (status.equals("ACM") || status.equals("ACS") || status.equals("PND") || status.equals("REQ")
                        || (status.equals("WAI") && waitOrders))) {
                    orders.add(data);
                }
            }
        }
        return orders;
    }

    /**
     * Wires the shortcut characters to the window's live last, bid and ask prices. The characters
     * can be changed later with the setters, but the on/off flags are fixed at construction. Tick
     * and decoder are always null here.
     */
    public class NumberTransformer implements NumberTransformerI {

        private char charPrice;
        private char charBid;
        private char charAsk;
        private boolean priceShortcut;
        private boolean bidShortcut;
        private boolean askShortcut;
        private boolean isKMShortcutOn;

        public NumberTransformer(char p, char b, char a, boolean priceShortcut, boolean bidShortcut, boolean askShortcut, boolean isKMShortcutOn) {
            charPrice = p;
            charBid = b;
            charAsk = a;
            this.priceShortcut = priceShortcut;
            this.bidShortcut = bidShortcut;
            this.askShortcut = askShortcut;
            this.isKMShortcutOn = isKMShortcutOn;
        }

        public Number getPrice() {
            return getLastPrice(stockInstrumentId);
        }

        public Number getBid() {
            return getBidPrice();
        }

        public Number getAsk() {
            return getAskPrice();
        }

        public Number getTick() {
            return null;
        }

        public DynamicTickDecoder getDynamicTickDecoder() {
            return null;
        }

        public char getCharOfPrice() {
            return charPrice;
        }

        public char getCharOfBid() {
            return charBid;
        }

        public char getCharOfAsk() {
            return charAsk;
        }

        public void setCharOfPrice(char c) {
            charPrice = c;
        }

        public void setCharOfBid(char c) {
            charBid = c;
        }

        public void setCharOfAsk(char c) {
            charAsk = c;
        }

        public boolean isAskShortcutOn() {
            return askShortcut;
        }

        public boolean isBidShortcutOn() {
            return bidShortcut;
        }

        public boolean isPriceShortcutOn() {
            return priceShortcut;
        }

        public boolean isKMShortcutOn() {
            return isKMShortcutOn;
        }

    }
}
