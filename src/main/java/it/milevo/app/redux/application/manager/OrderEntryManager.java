/*
 * Sends single orders, order batches, modifications, position closes and accept, reject, delete
 * and note requests to the OrderEntryHome for the current customer id, and wraps the verify
 * replies in result objects. From the user setup flags it then opens a confirmation window, asks
 * through a message dialog that lists the verify messages, or goes straight on. Several routes run
 * on new threads and return at once. trade4PEI joins its worker and reads mOrderNumber, which
 * insertOrder_0 sets under peiLock. With tuning on, timing values go to pm.addTimes keyed by order
 * id, and the sync lock serialises confirmation window lookups.
 */
package it.milevo.app.redux.application.manager;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.city.OrderEntryHome;
import it.milevo.app.redux.application.config.OEMultiConfirmationWindow;
import it.milevo.app.redux.application.config.OrderEntryConfimationI;
import it.milevo.app.redux.application.config.OrderEntryConfimationWindow;
import it.milevo.app.redux.application.panel.OrderEntryConfimationPanel;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.sharedobjects.ModifyOrderResult;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.sharedobjects.VerifyClosePositionResult;
import it.milevo.app.redux.sharedobjects.VerifyOrderResult;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.awt.Dimension;
import java.awt.Point;
import java.beans.PropertyVetoException;
import java.util.Dictionary;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * Gestore degli ordini
 */
public class OrderEntryManager {
    
    /**
     * Riferimento all'Applicazione
     */
    protected Application application;
    
     /**
     * Riferimento alla home dell'entity per gestire gli ordini
     */
    protected OrderEntryHome orderEntryHome;

    /**
     * Set once in the constructor. Its getServerTime and getLastRoundTrip values are captured
     * before each remote request. Its addTimes method receives an order id, a numeric key and
     * sometimes values read from a reply dictionary.
     */
    protected PerfomanceManager pm;
    
    /**
     * Copied from application.getFlagTuning() in the constructor and not assigned anywhere else,
     * so a later change to the application setting leaves an existing manager unchanged. It gates
     * the blocks that read timing values out of reply dictionaries; some single addTimes calls sit
     * outside those blocks and run regardless.
     */
    protected boolean isTunningEnable = false;
    
    /**
     * Held only around the windows manager lookup of registered OrderEntryConfimationI windows, in
     * checkConfirmWindowIsShowing and the three show helpers. Showing, selecting or closing the
     * window that was found happens after the lock is released.
     */
    protected Object sync = new Object();
    
    boolean isVerify = false;
    
    /**
     * Costruttore
     */
    public OrderEntryManager(Application application, OrderEntryHome oeh, PerfomanceManager pm){
        this.application = application;
        this.orderEntryHome = oeh;
        this.pm = pm;
        this.isTunningEnable = application.getFlagTuning();
    }

    /**
     * Alias of the last batch inserted through insertMultipleOrders or
     * insertMultipleDynamicOrders. It starts as an empty string and is written only after the home
     * call returns without an exception and, for dynamic batches, reports success.
     */
    protected String lastInsertedStrName = "";

    public String getLastInsertedStrName() {
        return lastInsertedStrName;
    }
    
    /**
     * Plain holder that is set and read without any check; it stays null until
     * setOrdersDispatcherAccount is called.
     */
    protected String ordersDispatcherAccount = null;
    
    public void setOrdersDispatcherAccount(String account) {
        this.ordersDispatcherAccount = account;
    }

    public String getOrdersDispatcherAccount() {
        return this.ordersDispatcherAccount;
    }
    
    /**
     * esegue invio ordini da una parte terza che lascia i dati inizializzati
     * @return
     */
    public Number externalTrade(OrderEntryVerify vr, DataI anag, Number externalNumber, Long click_time, Long rt) {
        
        // When no click time is given, both the click time and the round trip are taken from pm at
        // this point, so the key 0 timing and the debug elapsed times have a start value. A click
        // time passed together with a null rt keeps that null rt.
        if (click_time == null) { 
            click_time = pm.getServerTime();
            rt = pm.getLastRoundTrip();
        }
        
        // An open confirmation window blocks a new external trade: checkConfirmWindowIsShowing
        // brings that window forward and -2 is returned. The same -2 is used for a refusal or a
        // caught exception, so -2 alone does not tell these cases apart.
        if (checkConfirmWindowIsShowing()) {
            return new Integer(-2);
        }
        if(LoggingService.getDefaultLogger().isLoggingDebug())
            LoggingService.getDefaultLogger().logDebug(this, "tradeShow Start Verify");
        // Captured before the verify request, so this pair precedes the remote call. It is passed
        // to addTimes under key 10 only once the reply has yielded an order id.
        Long [] start_ver_time =  {pm.getServerTime(), pm.getLastRoundTrip()};        
        try { 
            String customerId = this.application.getUserManager().getCustomerId();
            // Only verifies; the tah argument is sent as null here, unlike in tradeShow. Insertion
            // happens later through insertOrder, once the order is accepted.
            Dictionary d = orderEntryHome.verifyOrder
            (customerId,
             vr.getInstrumentId(),
             vr.getSign(), new Long(vr.getOrderQuantity()), 
             new Double(vr.getOrderPrice()),
             vr.getValidity(),
             vr.getQuantityParameter(),
             vr.getPriceParameter(),
             vr.getValidityParameter(),
             new Double(vr.getTriggerPrice()),
             vr.getTriggerType(),
             vr.getTradeAccountCod(),
             vr.getTriggerInstrumentId(),
             new Long(vr.getVisQuantity()),
             null,
             vr.getOeWindow());
            VerifyOrderResult verifyResponse = new VerifyOrderResult(d);
            Number orderId = verifyResponse.getOrderId();
            // A reply without an order id ends the call with -1 before the error code or any
            // timing is looked at; no other path in this method returns -1.
            if (orderId == null) {
                return new Integer(-1);
            } 
            // The values for keys 20 to 50 are read from the reply under Integer keys and cast to
            // Long, so the reply must hold Long values or nothing there. Any other type throws
            // ClassCastException, which the catch below turns into a -2 result.
            if (isTunningEnable) {
                this.pm.addTimes(orderId, 0, click_time, rt);
                this.pm.addTimes(orderId, 10, start_ver_time[0], start_ver_time[1]);
                this.pm.addTimes(orderId, 20, (Long)d.get(new Integer(20)));
                this.pm.addTimes(orderId, 30, (Long)d.get(new Integer(30)));
                this.pm.addTimes(orderId, 40, (Long)d.get(new Integer(40)));
                this.pm.addTimes(orderId, 50, (Long)d.get(new Integer(50)));
                this.pm.addTimes(orderId, 60);
            }
            boolean insertOrder = true;
            
            if(LoggingService.getDefaultLogger().isLoggingDebug())
                LoggingService.getDefaultLogger().logDebug(this, "verifyOrder terminata : " + (pm.getServerTime().longValue() - click_time.longValue())); 
            
            // A non-zero error code is returned unchanged, so the return value carries an order
            // id, an error code, -1 or -2. A null or zero code lets the trade go on.
            Number errorcode = verifyResponse.getErrCode();
            if (errorcode != null && errorcode.intValue() != 0) {
                return errorcode; 
            }
            // The confirmation window is used when either the general or the external order-entry
            // message setting is on. Its result decides the insert, and a null result counts as a
            // refusal.
            if (this.application.getUserSetup().getShowOrderEntryMsg() || this.application.getUserSetup().getShowExternalOrderEntryMsg()) {
                Boolean confirmed = showAndWaitConfirmWindow(anag, vr, verifyResponse, null);
                insertOrder = confirmed != null && confirmed.booleanValue();
                if(LoggingService.getDefaultLogger().isLoggingDebug()) {
                    System.currentTimeMillis();
                    LoggingService.getDefaultLogger().logDebug(this, "mostra conferma : " + (pm.getServerTime().longValue() - click_time.longValue())); 
                }
            } else {
                // Without a window, the user is asked only when the verify returned at least one
                // message id and the first one is not null. The dialog lists those messages under
                // a header, and its answer decides the insert. With no messages the order goes
                // straight to insertion.
                String[] messagges = verifyResponse.getMessagesIds();
                if(messagges != null && messagges.length != 0 && messagges[0] != null) {
                    JTextPane textPane = createTextPane(verifyResponse);
                    insertOrder = this.application.showOptionDialog(textPane, null, new Dimension(350, 150));
                    if (isTunningEnable) {
                        this.pm.addTimes(orderId, 64);
                    }
                } else {
                    insertOrder = true;
                }
            }
            // On acceptance the dispatcher is updated with the order id and the caller's external
            // number before the insert starts. insertOrder runs the insert on a new thread, so the
            // id returned below does not mean the insert has finished or succeeded.
            if (insertOrder) {
                this.application.getOrderManager().updateOrdersDispatcher(verifyResponse.getOrderId(), externalNumber);
                insertOrder(verifyResponse, vr.getNote());
            }
            // Returns the verified order id when the order was sent for insertion, otherwise -2
            // for a refusal.
            return (insertOrder && verifyResponse != null) ? verifyResponse.getOrderId() : new Integer(-2);
        } catch (Exception e){
            this.application.handleException(e);
        }
        return new Integer(-2);
    } 
    
    /**
     * Read by trade4PEI after it joins its worker. The join makes the value written on that worker
     * visible to the reading thread without further locking.
     */
    private Number mOrderNumber = null;
    
    /**
     * Guards peiThread and mOrderNumber. trade4PEI holds it while tradeNoShow starts the worker
     * and the Thread is stored, so by the time that worker takes the lock in insertOrder_0,
     * peiThread already refers to it.
     */
    private final Object peiLock = new Object();
    
    /**
     * Worker of the latest trade4PEI call. trade4PEI is synchronized, so only one such call runs
     * at a time. insertOrder_0 publishes an order id only when it runs on this thread, so inserts
     * started by other routes leave the PEI result alone.
     */
    private Thread peiThread = null;
    
    /**
     * esegue invio ordini da PEI
     * @return
     */
    public synchronized Number trade4PEI(OrderEntryVerify verifyRequest, DataI stockAnag, String flagTah, Long click_time, Long rt){
        // The field is cleared first so that a value left by an earlier insert is never returned.
        // Only insertOrder_0 sets it again, on this trade's worker and only when its insert reply
        // is not null.
        this.mOrderNumber = null;
        Thread tr;
        synchronized (peiLock) {
            tr = tradeNoShow(verifyRequest, null, stockAnag, flagTah, click_time, rt);
            peiThread = tr;
        }
        try {
            // Waits for the whole worker, including any dialog it shows. An exception while
            // joining is ignored and the current mOrderNumber is returned. For example, if the
            // verify-and-insert reply has no ORDER_NUMBER, the worker never calls insertOrder_0
            // and this method returns null.
            tr.join();
        } catch (Exception exe) {}
        return mOrderNumber;
    }
    
    /**
     * Esegue il trading
     * @param verifyRequest informazioni per la verifica
     * @param frame finestra chiamante
     * @param stockAnag anagrafica sul titolo
     */
    public void trade(OrderEntryVerify verifyRequest, JInternalFrame frame, DataI stockAnag, Long click_time, Long rt){
        // Delegates with a null tah flag.
        trade(verifyRequest, frame, stockAnag, null, click_time, rt);
    }
    
    Thread currTr;
    
    /**
     * The general order-entry message setting picks the route. With it on, an already open
     * confirmation window is brought forward with a warning and no second trade starts. With it
     * off, tradeNoShow starts its worker and the returned Thread is not kept. Either way this
     * method returns before the order is verified.
     */
    public void trade(OrderEntryVerify verifyRequest, JInternalFrame frame, DataI stockAnag, String flagTah, Long click_time,Long rt) { 
        if (application.getUserSetup().getShowOrderEntryMsg()) {
            if (checkConfirmWindowIsShowing()) {
                this.application.showMessageDialog(
                        this.application.getResourceString("CONFIRM_WINDOW_WARNING"));
                return;
            } else {
                tradeShow(verifyRequest, frame, stockAnag, flagTah, click_time, rt);    
            }
        } else {
            tradeNoShow(verifyRequest, frame, stockAnag, flagTah, click_time, rt);
        }
    }
    
    
    /**
     * Runs verification and confirmation on a new thread at one above normal priority and returns
     * at once. With the immediate-window setting on, the window opens before the verify request
     * and receives the result afterwards; otherwise it opens once the result is there. Failures go
     * to application.handleException and close any window opened early.
     */
    private void tradeShow(final OrderEntryVerify vr, final JInternalFrame f, final DataI anag, final String tah,  Long click_time,final Long rt) {
        Runnable runnable = new Runnable () {
            public void run() {
                OrderEntryConfimationWindow oecI = null;
                try {
                    long time = System.currentTimeMillis();
                    if(LoggingService.getDefaultLogger().isLoggingDebug())
                        LoggingService.getDefaultLogger().logDebug(this, 
                                "tradeShow Start Verify");

                    Long [] start_ver_time =  {pm.getServerTime(), pm.getLastRoundTrip()};
                    try {
                        // Opening here, with no result yet, means the window is already open while
                        // the verify request is in progress.
                        if (isShowWindowImmediatelyEnabled()) {
                            oecI = (OrderEntryConfimationWindow) showConfirmWindow(anag, vr, null, 0, tah);
                        }
                        String customerId = application.getUserManager().getCustomerId();
                        // Unlike externalTrade, the caller's tah flag is sent with the verify
                        // request.
                        Dictionary d = orderEntryHome.verifyOrder
                                (customerId,
                                 vr.getInstrumentId(),
                                 vr.getSign(), new Long(vr.getOrderQuantity()),
                                 new Double(vr.getOrderPrice()),
                                 vr.getValidity(),
                                 vr.getQuantityParameter(),
                                 vr.getPriceParameter(),
                                 vr.getValidityParameter(),
                                 new Double(vr.getTriggerPrice()),
                                 vr.getTriggerType(),
                                 vr.getTradeAccountCod(),
                                 vr.getTriggerInstrumentId(),
                                 new Long(vr.getVisQuantity()),
                                 tah,
                                 vr.getOeWindow());
                        VerifyOrderResult verifyResponse = new VerifyOrderResult(d);
                        // A reply without an order id stops the trade with an exception before any
                        // timing is passed. The catches report it and close a window opened early.
                        if (verifyResponse.getOrderId() == null) {
                            throw new ApplicationException(666999L, "DB sent OrderId = " + verifyResponse.getOrderId());
                        }
                        if (isTunningEnable) {
                            pm.addTimes(verifyResponse.getOrderId(), 0, click_time, rt);
                            pm.addTimes(verifyResponse.getOrderId(), 10, start_ver_time[0], start_ver_time[1]);
                            pm.addTimes(verifyResponse.getOrderId(), 20, (Long)d.get(new Integer(20)));
                            pm.addTimes(verifyResponse.getOrderId(), 30, (Long)d.get(new Integer(30)));
                            pm.addTimes(verifyResponse.getOrderId(), 40, (Long)d.get(new Integer(40)));
                            pm.addTimes(verifyResponse.getOrderId(), 50, (Long)d.get(new Integer(50)));
                            pm.addTimes(verifyResponse.getOrderId(), 60);
                        }
                        if(LoggingService.getDefaultLogger().isLoggingDebug()) {
                            long timeNow = System.currentTimeMillis();
                            LoggingService.getDefaultLogger().logDebug(this, "verifyOrder terminata : " + (timeNow - time)); 
                        }
                        // A non-zero error code becomes an IWException whose message is the code
                        // itself. Its handler closes the early window, and the finally block still
                        // re-enables the frame.
                        Number errorcode = verifyResponse.getErrCode();
                        if (errorcode != null && errorcode.intValue() != 0) {
                            IWException e = new IWException("" + errorcode.intValue(), errorcode.intValue());
                            throw e; 
                        }
                        // The setting is cached after its first read, so this check gives the same
                        // answer as the one before the request, and oecI holds the window opened
                        // there. Otherwise the window is created now, together with the result.
                        if (isShowWindowImmediatelyEnabled()) {
                            oecI.setOrderEntryVerifyResult(verifyResponse);
                        } else {
                            showConfirmWindow(anag, vr, verifyResponse, null, 0, tah);
                        }
                        if(LoggingService.getDefaultLogger().isLoggingDebug()) {
                            long timeNow = System.currentTimeMillis();
                            LoggingService.getDefaultLogger().logDebug(this, "mostra conferma : " + (timeNow - time)); 
                        }
                    } catch (IWException e) {
                        application.handleException(e);
                        if (oecI != null) {
                            oecI.doDefaultCloseAction();
                        }
                    } finally {
                        // The caller's frame is enabled again after every outcome of the inner
                        // block, including an exception that passes on to the outer catch.
                        if (f != null) {
                            f.setEnabled(true);           
                        }  
                    }
                } catch (Exception e) {
                    application.handleException(e);
                    if (oecI != null) {
                        oecI.doDefaultCloseAction();
                    }
                }
            }
        };
        // The caller neither waits for this thread nor gets a result back from it.
        Thread tr = new Thread(runnable);
        tr.setPriority(Thread.NORM_PRIORITY + 1);
        tr.start();
    }
     
    /**
     * Returns true only when a visible confirmation window is registered, after restoring it from
     * an icon, showing and selecting it, centring it and moving it to the front. A registered
     * window that is not visible is closed through the windows manager and counted as absent. The
     * trade entry points use a true result to refuse a second confirmation.
     */
    public boolean checkConfirmWindowIsShowing() {
        JInternalFrame f = null;
        synchronized (this.sync ) { 
            Vector<JInternalFrame> vect = this.application.getWindowsManager().getWindowByInstance(OrderEntryConfimationI.class);
            // Only the first registered window is checked, even when several are registered.
            if (vect.size() != 0 ) {
                f = (JInternalFrame) vect.get(0);
            }
        }  
        if (f!= null && !f.isVisible()) { 
            application.getWindowsManager().close(f);
            f = null; 
        }
        if (f != null) {
            // Failures while de-iconifying or selecting are printed and ignored, so the window is
            // still shown and positioned.
            if (f.isIcon()) {
                try {
                    f.setIcon(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            f.show();
            try {
                f.setSelected(true);  
            } catch (PropertyVetoException ex) {
                ex.printStackTrace();
            } finally {
                // Placed in the finally block so the window is centred and raised even when
                // selection is vetoed.
                Point p = this.application.getWindowsManager().getCenterLocation(f);
                f.setLocation(p.x, p.y);
                f.moveToFront();
            }
        } 
        return f != null;
    } 
    
    /**
     * Opens a window without a verify result; tradeShow uses it before its verify request.
     */
    private OrderEntryConfimationI showConfirmWindow(DataI anag, OrderEntryVerify oev, Number modOrderId, int insertType, String tahFlag) {
        return showConfirmWindow(anag, oev, null, modOrderId, insertType, tahFlag);
    }
    
    /**
     * Reuses the first registered window when it is visible, bringing it forward and returning it
     * without applying the new order or result. Otherwise a new window is built, through
     * getInstance when vr is null or the constructor when it is not. Centring is queued, so the
     * window is returned before it is centred. The result parameter also receives
     * ModifyOrderResult and VerifyClosePositionResult from the modify-market and close-position
     * paths, so both types must be assignable to VerifyOrderResult.
     */
    private OrderEntryConfimationI showConfirmWindow(DataI anag, OrderEntryVerify oev, VerifyOrderResult vr, Number modOrderId, int insertType, String tahFlag) {
        JInternalFrame f = null;
        synchronized (this.sync ) { 
            Vector<JInternalFrame> vect = this.application.getWindowsManager().getWindowByInstance(OrderEntryConfimationI.class);
            if (vect.size() != 0 ) {
                f = (JInternalFrame) vect.get(0);
                System.out.println("showConfirmWindow trovata f = " + f + " isVisible = " + f.isVisible() + " location = " + f.getLocation() + " size = " + f.getSize());
            }
        }  
        // A hidden but registered window is closed and replaced rather than reused.
        if ( f != null && !f.isVisible()) { 
            System.out.println(">>>>>>>>>>>>>> ERRORE ho trovato una finestra non visibile"); 
            this.application.getWindowsManager().close(f);
            f = null; 
        }
        if (f == null ) { 
            if (vr == null) {
                final OrderEntryConfimationWindow w = OrderEntryConfimationWindow.getInstance(this, application, anag, oev, modOrderId, insertType, tahFlag);
                // il posizionamento viene eseguito sul thread della Swing
                Runnable runnable = new Runnable() {
                    public void run() {
                        application.locateOnCenterDialogWindow(w);    
                    }
                };
                // Centring is deferred to the Swing event thread because callers such as the
                // tradeShow worker run this method off that thread.
                SwingUtilities.invokeLater(runnable);
                return w;
            } else {
                final OrderEntryConfimationWindow w = new OrderEntryConfimationWindow(this, application, anag, oev, vr, modOrderId, insertType, tahFlag);
                // il posizionamento viene eseguito sul thread della Swing
                Runnable runnable = new Runnable() {
                    public void run() {
                        application.locateOnCenterDialogWindow(w);    
                    }
                };
                SwingUtilities.invokeLater(runnable);
                return w;
            }
        } else {
            if (f.isIcon()) {
                try {
                    f.setIcon(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            f.show();
            try {
                f.setSelected(true);  
            } catch (PropertyVetoException ex) {
                ex.printStackTrace();
            } finally {        
                f.moveToFront();
            }
            System.out.println("showConfirmWindow fatto lo show della finestra trovata");
            return (OrderEntryConfimationI) f;
        }
    } 
    
    /**
     * Creates a confirmation window with insertType 3 for an order that is already verified,
     * centres it on the calling thread and returns w.getResult(); both callers treat a null result
     * as a refusal. If a visible window is already registered, it is brought forward and false is
     * returned, so the current order is not inserted. vr must not be null, because its order id is
     * read before the result.
     */
    private Boolean showAndWaitConfirmWindow(DataI anag, OrderEntryVerify oev, VerifyOrderResult vr, String tahFlag) {   
        JInternalFrame f = null;
        synchronized (this.sync ) { 
            Vector<JInternalFrame> vect = this.application.getWindowsManager().getWindowByInstance(OrderEntryConfimationI.class);
            if (vect.size() != 0 ) {
                f = (JInternalFrame) vect.get(0);
                System.out.println("showAndWaitConfirmWindow ho trovato f = " + f + " isVisible = " + (f == null ? " null " : (f.isVisible()?"true":"false")));
            }
        }
        if (f!= null && !f.isVisible()) {
            System.out.println(">>>>>>>>>>>>>> ERRORE ho trovato una finestra non visibile");
            this.application.getWindowsManager().close(f);
            f = null; 
        }
        if (f == null) { 
            OrderEntryConfimationWindow w = new OrderEntryConfimationWindow(this, application, anag, oev, vr, null, 3, tahFlag); 
            this.application.locateOnCenterDialogWindow(w);
            this.pm.addTimes(vr.getOrderId(), 62);            
            Boolean result = w.getResult();
            return result;
        } else {
            if (f.isIcon()) {
                try {
                    f.setIcon(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            f.show();
            try {
                f.setSelected(true);  
            } catch (PropertyVetoException ex) {
                ex.printStackTrace();
            } finally {        
                f.moveToFront();
            }
            return new Boolean(false);
        } 
    }
    
    /**
     * Batch counterpart of showAndWaitConfirmWindow. One OEMultiConfirmationWindow covers all
     * verified orders; it is centred, packed and shown, and its result is copied into a new
     * Boolean. If a visible window is already registered, that window is brought forward and false
     * is returned, which callers take as a refusal of the whole batch.
     */
    private Boolean showAndWaitMultiConfirmWindow(DataI anag, OrderEntryVerify[] oevArray, VerifyOrderResult[] vrArray, String tahFlag) {
        JInternalFrame f = null;
        synchronized (this.sync ) { 
            Vector<JInternalFrame> vect = this.application.getWindowsManager().getWindowByInstance(OrderEntryConfimationI.class);
            if (vect.size() != 0 ) {
                f = (JInternalFrame) vect.get(0);
                System.out.println("showAndWaitMultiConfirmWindow ho trovato f = " + f + " isVisible = " + (f == null ? " null " : (f.isVisible()?"true":"false")));
            }
        }
        if ( f!= null && !f.isVisible()) { 
            System.out.println(">>>>>>>>>>>>>> ERRORE ho trovato una finestra non visibile");
            this.application.getWindowsManager().close(f);
            f = null; 
        }
        if (f == null) { 
            OEMultiConfirmationWindow w = new OEMultiConfirmationWindow(this.application, anag, oevArray, vrArray, tahFlag);  
            this.application.locateOnCenterDialogWindow(w);
            if (isTunningEnable) {
                for (int i=0; i<vrArray.length; i++) {
                    this.pm.addTimes(vrArray[i].getOrderId(), 62);  
                }
            }
            w.pack();
            w.show();
            for (int i=0; i<vrArray.length; i++) {
                this.pm.addTimes(vrArray[i].getOrderId(), 62);  
            }
            Boolean result = new Boolean(w.getResult().booleanValue());
            return result; 
        } else {
            if (f.isIcon()) {
                try {
                    f.setIcon(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            f.show();
            try {
                f.setSelected(true);  
            } catch (PropertyVetoException ex) {
                ex.printStackTrace();
            } finally {
                f.moveToFront();
            }
            return new Boolean(false);
        }
    }
    
    /**
     * Builds an OrderEntryConfimationPanel at point p on the Swing event thread and returns before
     * the panel exists. This manager keeps no reference to the panel.
     */
    public void showConfirmPanel(final DataI anag, final OrderEntryVerify oev, final VerifyOrderResult vr, final Point p) {
        Runnable runnable = new Runnable() {
            public void run() {
               new OrderEntryConfimationPanel(OrderEntryManager.this, application, anag, oev, vr, p);
            }
        };    
        SwingUtilities.invokeLater(runnable);
    }
           

    /**
     * Esegue il trading
     * @param verifyRequest informazioni per la verifica
     * @param frame finestra chiamante
     * @param stockAnag anagrafica sul titolo
     */
    private Thread tradeNoShow(final OrderEntryVerify verifyRequest, final JInternalFrame frame, final DataI stockAnag, final String flagTah, final Long click_time, final Long rt){
        Runnable runnable = new Runnable () {
            public void run() {
                try {
                    Dictionary verifyResponse = null;
                    long time = System.currentTimeMillis();
                    if(LoggingService.getDefaultLogger().isLoggingDebug())
                        LoggingService.getDefaultLogger().logDebug(this, "1.1 ---> Start verifyAndInsertOrder");
                    try {
                        String customerId = application.getUserManager().getCustomerId();
                        // Captured before the remote request. It is passed under key 71 below,
                        // where the verify-only routes use key 10.
                        Long [] start_ver_time =  {pm.getServerTime(), pm.getLastRoundTrip()};                           
                        verifyResponse = orderEntryHome.verifyAndInsertOrder
                        (customerId,
                         verifyRequest.getInstrumentId(), verifyRequest.getSign(),
                         new Long(verifyRequest.getOrderQuantity()),
                         new Double(verifyRequest.getOrderPrice()),
                         verifyRequest.getValidity(),
                         verifyRequest.getQuantityParameter(),
                         verifyRequest.getPriceParameter(),
                         verifyRequest.getValidityParameter(),
                         new Double(verifyRequest.getTriggerPrice()),
                         verifyRequest.getTriggerType(),
                         verifyRequest.getTradeAccountCod(),
                         verifyRequest.getTriggerInstrumentId(),
                         new Long(verifyRequest.getVisQuantity()),
                         flagTah,
                         verifyRequest.getOeWindow());
                        if(LoggingService.getDefaultLogger().isLoggingDebug()) {
                            long timeNow = System.currentTimeMillis();
                            LoggingService.getDefaultLogger().logDebug(this, "verifyAndInsertOrder terminata : " + (timeNow - time)); 
                        }
                        // The presence of ORDER_NUMBER in the reply picks the branch; a null reply
                        // also falls to the else branch.
                        if(verifyResponse != null && verifyResponse.get("ORDER_NUMBER") != null) {
                            VerifyOrderResult vr = new VerifyOrderResult(verifyResponse);
                            boolean insertOrder = false;
                            Number errorcode = vr.getErrCode();
                            // Here the error code is checked before the order id. Both checks
                            // raise IWException, which the catch below handles.
                            if (errorcode != null && errorcode.intValue() != 0) {
                                IWException e = new IWException("" + errorcode.intValue(), errorcode.intValue());
                                throw e; 
                            }
                            if (vr.getOrderId() == null) {
                                IWException e = new IWException("DB sent OrderId = " + vr.getOrderId(), 666999);
                                throw e;                              
                            }

                            if (isTunningEnable) {
                                pm.addTimes(vr.getOrderId(), 0, click_time, rt);
                                pm.addTimes(vr.getOrderId(), 71, start_ver_time[0], start_ver_time[1]);
                                pm.addTimes(vr.getOrderId(), 20, (Long)verifyResponse.get(new Integer(20)));
                                pm.addTimes(vr.getOrderId(), 30, (Long)verifyResponse.get(new Integer(30)));
                                pm.addTimes(vr.getOrderId(), 40, (Long)verifyResponse.get(new Integer(40)));
                                pm.addTimes(vr.getOrderId(), 50, (Long)verifyResponse.get(new Integer(50)));
                            }
                            String [] messagges = vr.getMessagesIds();
                            // A yes runs insertOrder_0 directly on this worker rather than through
                            // insertOrder. That is what lets insertOrder_0 find itself on
                            // peiThread and hand the id to trade4PEI.
                            if(messagges != null && messagges.length != 0 && messagges[0] != null) {
                                pm.addTimes(vr.getOrderId(), 10); 
                                JTextPane textPane = createTextPane(vr);
                                insertOrder = application.showOptionDialog(textPane, null, new Dimension(350, 150));
                                pm.addTimes(vr.getOrderId(), 64);                            
                            } else { 
                                // With no messages, no insert request follows, and the trade sound
                                // plays if it is enabled.
                                insertOrder = false; 
                                pm.addTimes(vr.getOrderId(), 121);                        
                                if (application.getUserSetup().getBipOnTrade())
                                    application.allarmOnTradeSound();
                                
                            }
                            if(insertOrder) {
                                insertOrder_0(vr, verifyRequest.getNote());
                            }
                        } else {
                            if (application.getUserSetup().getBipOnTrade())
                                application.allarmOnTradeSound();

                            if (isTunningEnable) {
                                Number orderId = (Number)verifyResponse.get("ORDER_ID");
                                pm.addTimes(orderId, 0, click_time, rt);
                                pm.addTimes(orderId, 71, start_ver_time[0], start_ver_time[1]);  
                                pm.addTimes(orderId, 81, (Long)verifyResponse.get(new Integer(81)));
                                pm.addTimes(orderId, 91, (Long)verifyResponse.get(new Integer(91)));
                                pm.addTimes(orderId, 30, (Long)verifyResponse.get(new Integer(30)));
                                pm.addTimes(orderId, 40, (Long)verifyResponse.get(new Integer(40)));
                                pm.addTimes(orderId, 90, (Long)verifyResponse.get(new Integer(90)));
                                pm.addTimes(orderId, 100, (Long)verifyResponse.get(new Integer(100)));
                                pm.addTimes(orderId, 110, (Long)verifyResponse.get(new Integer(110))); 
                                pm.addTimes(orderId, 121);
                            }
                        }
                    } catch (IWException e) {
                        application.handleException(e);
                    } finally {
                        if (frame != null) {
                            frame.setEnabled(true);          
                        }  
                    }
                } catch (Exception e) {
                    application.handleException(e);
                }
            }
        };
        // Returned already started, so trade4PEI can store it and join it.
        Thread tr2 = new Thread(runnable);
        tr2.setPriority(Thread.NORM_PRIORITY + 1);
        tr2.start();
        return tr2;
    }
    
    /** 
     * Esegue il trading
     * @param verifyRequest informazioni per la verifica
     * @param frame finestra chiamante
     * @param stockAnag anagrafica sul titolo
     */
    public void tradeOther(OrderEntryVerify verifyRequest, JInternalFrame frame, DataI stockAnag, boolean showConfirm, Long click_time, Long rt) {
        // Same as trade, except that showConfirm forces the confirmation route even when the user
        // setting is off; both routes send a null tah flag.
        if (application.getUserSetup().getShowOrderEntryMsg() || showConfirm) {
            if (checkConfirmWindowIsShowing()) {
                this.application.showMessageDialog(
                        this.application.getResourceString("CONFIRM_WINDOW_WARNING"));
                return;
            } else {
                tradeShow(verifyRequest, frame, stockAnag, null, click_time, rt);    
            }
        } else  {
            tradeNoShow(verifyRequest, frame, stockAnag, null, click_time, rt);
        }
    }
    
    /**
     * verifica un array di ordini
     * @param frame finestra chiamante
     * @param stockAnag anagrafica della stringa iniziale
     * @param orderEntryVerifyArr informazioni per la verifica
     */
    public VerifyOrderResult[] verifyMultipleOrders(JInternalFrame frame, DataI stockAnag, OrderEntryVerify[] orderEntryVerifyArr, String tahFlag, Long click_time, Long rt) {
        // Calls the full version with external false, so a refusal or an open window gives null
        // instead of an exception. An ApplicationException is only printed and an IWException goes
        // to handleException, and both end in null. A null return therefore covers refusal, an
        // open window and failure.
        try {
            return verifyMultipleOrders(frame, stockAnag, orderEntryVerifyArr, tahFlag, false, click_time, rt);
        } catch (ApplicationException ex) {
            ex.printStackTrace();
        } catch (IWException e) {
            application.handleException(e);
        }
        return null;
    }
    
    
    /**
     * verifica un array di ordini
     * @param frame finestra chiamante
     * @param stockAnag anagrafica della stringa iniziale
     * @param orderEntryVerifyArr informazioni per la verifica
     */
    public VerifyOrderResult[] verifyMultipleOrders(JInternalFrame frame, DataI stockAnag, OrderEntryVerify[] orderEntryVerifyArr, String tahFlag, boolean external, Long click_time, Long rt) throws ApplicationException, IWException { 
        // Confirmation applies when the general setting is on or, for external calls, when the
        // external setting is on; the test that picks the window below agrees with this one. For
        // example, with the general setting off and the external setting on, an external call
        // checks for an open window and later uses the multi window. A non-external call skips
        // both and takes the message route.
        if ((application.getUserSetup().getShowOrderEntryMsg() || 
                (external && application.getUserSetup().getShowExternalOrderEntryMsg())) &&
                checkConfirmWindowIsShowing() ) { 
            this.application.showMessageDialog(
                    this.application.getResourceString("CONFIRM_WINDOW_WARNING"));
            if (external) {
                throw new ApplicationException(-201L, "Rejected by user");  
            } else {
                return null;
            }
        }
        long time = this.pm.getServerTime();
        if (LoggingService.getDefaultLogger().isLoggingDebug()) {
            LoggingService.getDefaultLogger().logDebug(this, "verifyMultipleOrders : Start verifyMultipleOrders");
        }
        VerifyOrderResult[] verifyResponses = null;
        String customerId = this.application.getUserManager().getCustomerId();
        Long [] start_ver_time =  {pm.getServerTime(), pm.getLastRoundTrip()};
        Dictionary[] r = orderEntryHome.verifyMultipleOrders(customerId, orderEntryVerifyArr, tahFlag);
        Boolean insertOrder = true;
        if(LoggingService.getDefaultLogger().isLoggingDebug()) {
            long timeNow = System.currentTimeMillis();
            LoggingService.getDefaultLogger().logDebug(this, "verifyMultipleOrders : verifyMultipleOrders terminata : " + (timeNow - time)); 
        }
        // A null entry in the reply leaves the matching result slot null.
        verifyResponses = new VerifyOrderResult[r.length];
        for(int i=0; i < r.length; i++) {
            if(r[i] != null) {
                // Each result is built from OUT_* keys. OUT_MSGID is one string split on '&' into
                // message ids, and the two flags go through getBool, which throws IWException for
                // anything other than 1, 0, true or false.
                verifyResponses[i] = new VerifyOrderResult
                    ((Number)r[i].get("OUT_ID_ORDER"),
                     (Number)r[i].get("OUT_ORDER_NUMBER"),
                     (Number)r[i].get("OUT_STOP_NUMBER"),
                     this.getStringArr((String)r[i].get("OUT_MSGID"), "&"),
                     (String)r[i].get("OUT_PHASEID"),
                     (String)r[i].get("OUT_LOCAL_CURRENCY"),
                     (Number)r[i].get("OUT_EXCHANGE_RATE"),
                     (Number)r[i].get("OUT_RATEO_LORDO"),
                     (Number)r[i].get("OUT_IMPOSTA_RATEO"),
                     (Number)r[i].get("OUT_IMPOSTA_SCARTO"),
                     (Number)r[i].get("OUT_COEFF_INDIC"),             
                     (Number)r[i].get("OUT_GROSS_CONSIDERATION"),
                     this.getBool(r[i].get("OUT_SHOW_CONFIRM")),
                     this.getBool(r[i].get("OUT_SHOW_NUMBER")),  
                     (Number)r[i].get("OUT_ERR_CODE"));
                Number errorcode = verifyResponses[i].getErrCode();
                if (errorcode != null && errorcode.intValue() != 0) {
                    IWException e = new IWException("" + errorcode.intValue(), errorcode.intValue());
                    throw e; 
                }
                if (verifyResponses[i].getOrderId() == null) {
                    IWException e = new IWException("verifyMultipleOrders : DB sent OrderId = " 
                            + verifyResponses[i].getOrderId(), 666999);
                    throw e;                              
                }
                if (isTunningEnable) {
                    pm.addTimes(verifyResponses[i].getOrderId(), 0, click_time, rt);
                    pm.addTimes(verifyResponses[i].getOrderId(), 10, start_ver_time[0], start_ver_time[1]);
                    pm.addTimes(verifyResponses[i].getOrderId(), 20, (Long)r[i].get(new Integer(20)));  
                    pm.addTimes(verifyResponses[i].getOrderId(), 30, (Long)r[i].get(new Integer(30)));
                    pm.addTimes(verifyResponses[i].getOrderId(), 40, (Long)r[i].get(new Integer(40)));
                    pm.addTimes(verifyResponses[i].getOrderId(), 50, (Long)r[i].get(new Integer(50)));
                }
            }
        }
        if (!this.application.getUserSetup().getShowOrderEntryMsg() && (!external || !this.application.getUserSetup().getShowExternalOrderEntryMsg())) {
            Vector<String> messages = new Vector<String>();
            for (int i=0; verifyResponses != null && i<verifyResponses.length; i++) {
                String[] msgs = verifyResponses[i].getMessagesIds();
                for (int j=0; msgs != null && j<msgs.length; j++) {
                    messages.add(msgs[j]);
                }
            }
            // Message ids of all orders go into one dialog, headed by ACCEPT_CONDITON, and a
            // refusal there refuses the whole batch. With no messages, insertOrder stays true and
            // the batch is accepted without asking.
            if (messages.size() > 0) {
                JTextPane textPane = createTextPane(messages);
                insertOrder = application.showOptionDialog(textPane, null, new Dimension(350, 150));
                for (int i=0; i<verifyResponses.length; i++) {
                    this.pm.addTimes(verifyResponses[i].getOrderId(), 64);
                    this.pm.addTimes(verifyResponses[i].getOrderId(), 60);
                }
            } else {
                for (int i=0; i<verifyResponses.length; i++) {
                    this.pm.addTimes(verifyResponses[i].getOrderId(), 60);
                }
            }
            if (insertOrder && application.getUserSetup().getBipOnTrade())
                application.allarmOnTradeSound();
        } else {
            // The multi window answers for the whole batch, and the sound plays only on
            // acceptance.
            insertOrder = this.showAndWaitMultiConfirmWindow(stockAnag, orderEntryVerifyArr, verifyResponses, tahFlag);
            if (insertOrder != null && insertOrder && application.getUserSetup().getBipOnTrade())
                application.allarmOnTradeSound();
            if (isTunningEnable) {
                for (int i=0; i<verifyResponses.length; i++) {
                    this.pm.addTimes(verifyResponses[i].getOrderId(), 62);
                    this.pm.addTimes(verifyResponses[i].getOrderId(), 60);
                }
            }
        }
        // This method only verifies: on acceptance the results are handed back, and no insert
        // request is sent here.
        if(insertOrder) { 
            return verifyResponses;
        } else {
            if (external) {
                throw new ApplicationException(-201L, "Rejected by user");  
            } else {
                return null;
            }
        } 
    }
    
    
    /**
     * Splits val on any character of diff with StringTokenizer, which drops empty tokens:
     * "M1&&M2&" with "&" gives {"M1", "M2"}. Null input gives null and an empty string gives an
     * empty array. The array is sized from countTokens before the loop fills it.
     */
    private String[] getStringArr(String val, String diff) {
        if(val == null) {
            return null;
        }
        StringTokenizer tokenizer = new StringTokenizer(val, diff);
        int len = tokenizer.countTokens();
        String[] result = new String[len];
        int i=0;
        while (tokenizer.hasMoreTokens()) {
            result[i++] = tokenizer.nextToken();
        }
        return result;
    }
    
    /**
     * Trims and upper-cases the value's text before comparing, so " True " gives true and "0"
     * gives false; null gives false. Any other text, such as "yes", throws IWException with code
     * 111000, which makes the whole batch verify fail.
     */
    private boolean getBool(Object val) throws IWException { 
        if(val == null) {
            return false;
        }
        String d = val.toString().trim().toUpperCase();
        if (d.equals("1") || d.equals("TRUE")) {
            return true;
        } else if (d.equals("0") || d.equals("FALSE")) {
            return false;
        } else {
            throw new IWException("Bad Boolean value:[! " + val + "]", 111000);
        }
    }
    
    /**
     * inserimento su db di un array di ordini.
     * @param orderIdsArray
     * @return
     */
    public boolean insertMultipleOrders(Number[][] orderIdsArray, String alias) {
        // Inserts previously verified orders under one alias in a single request, and returns
        // false only when an exception is thrown, which goes to handleException. Column 0 of each
        // row of orderIdsArray holds the order id used as the timing key. With tuning on, the
        // reply array is indexed in step with orderIdsArray. On success the alias becomes
        // lastInsertedStrName.
        boolean insert = true;
        try {
            long start_time = pm.getServerTime();
            long rt = pm.getLastRoundTrip();
            String customerId = this.application.getUserManager().getCustomerId();
            Dictionary[] d = orderEntryHome.insertMultipleOrders(customerId, alias, orderIdsArray);
            if (isTunningEnable) {
                for (int i=0; i<orderIdsArray.length; i++) {
                    pm.addTimes(orderIdsArray[i][0], 70, new Long(start_time), new Long(rt));
                    pm.addTimes(orderIdsArray[i][0], 80, (Long)d[i].get(new Integer(80)));
                    pm.addTimes(orderIdsArray[i][0], 80, (Long)d[i].get(new Integer(90)));
                    pm.addTimes(orderIdsArray[i][0], 90, (Long)d[i].get(new Integer(100)));
                    pm.addTimes(orderIdsArray[i][0], 110, (Long)d[i].get(new Integer(110)));
                    pm.addTimes(orderIdsArray[i][0], 120);
                }
            } 
            this.lastInsertedStrName = alias;
        } catch(Exception e) {
            insert = false;
            this.application.handleException(e);
        }
        return insert;
    }
    
    
    /**
     * verifica un array di ordini
     * @param frame finestra chiamante
     * @param stockAnag anagrafica della stringa iniziale
     * @param orderEntryVerifyArr informazioni per la verifica
     */
    public VerifyOrderResult[] verifyMultipleDynamicOrders(JInternalFrame frame, DataI stockAnag, OrderEntryVerify[] orderEntryVerifyArr, String tahFlag, boolean onlyNeg, Long click_time, Long rt){
        // Like the external-less verifyMultipleOrders, but it calls verifyMultipleDynamicOrders on
        // the home, has no order-id check, and catches every exception here, passing it to
        // handleException and returning null. With onlyNeg set, the first result's phase must be
        // NEG; otherwise ApplicationException 668011 is thrown and null returned. The results are
        // returned on acceptance, and null otherwise.
        if (this.application.getUserSetup().getShowOrderEntryMsg() && checkConfirmWindowIsShowing() ) {
            this.application.showMessageDialog(
                    this.application.getResourceString("CONFIRM_WINDOW_WARNING"));
            return null;
        }
        long time = System.currentTimeMillis();
        if(LoggingService.getDefaultLogger().isLoggingDebug()) 
            LoggingService.getDefaultLogger().logDebug(this, "Start verifyMultipleDynamicOrders");
        Dictionary[] d = null;
        VerifyOrderResult[] verifyResponses = null;
        try {
            Long [] start_ver_time =  {pm.getServerTime(), pm.getLastRoundTrip()};
            String customerId = this.application.getUserManager().getCustomerId();
            d = orderEntryHome.verifyMultipleDynamicOrders(customerId, orderEntryVerifyArr, tahFlag);
            Boolean insertOrder = true;
            if(LoggingService.getDefaultLogger().isLoggingDebug()) {
                long timeNow = System.currentTimeMillis();
                LoggingService.getDefaultLogger().logDebug(this, "verifyMultipleOrders terminata : " + (timeNow - time)); 
            }
            verifyResponses = new VerifyOrderResult[d.length];
            for(int i=0; i< verifyResponses.length; i++) {
                if(d[i] != null) {
                    verifyResponses[i] = new VerifyOrderResult
                        ((Number)d[i].get("OUT_ID_ORDER"),
                         (Number)d[i].get("OUT_ORDER_NUMBER"),
                         (Number)d[i].get("OUT_STOP_NUMBER"),
                         this.getStringArr((String)d[i].get("OUT_MSGID"), "&"),
                         (String)d[i].get("OUT_PHASEID"),
                         (String)d[i].get("OUT_LOCAL_CURRENCY"),
                         (Number)d[i].get("OUT_EXCHANGE_RATE"),
                         (Number)d[i].get("OUT_RATEO_LORDO"),
                         (Number)d[i].get("OUT_IMPOSTA_RATEO"),
                         (Number)d[i].get("OUT_IMPOSTA_SCARTO"),
                         (Number)d[i].get("OUT_COEFF_INDIC"),             
                         (Number)d[i].get("OUT_GROSS_CONSIDERATION"),
                         this.getBool(d[i].get("OUT_SHOW_CONFIRM")),
                         this.getBool(d[i].get("OUT_SHOW_NUMBER")),  
                         (Number)d[i].get("OUT_ERR_CODE"));
                    Number errorcode = verifyResponses[i].getErrCode();
                    if (errorcode != null && errorcode.intValue() != 0) {
                        IWException e = new IWException("" + errorcode.intValue(), errorcode.intValue());
                        throw e; 
                    }
                    if (isTunningEnable) {
                        pm.addTimes(verifyResponses[i].getOrderId(), 0, click_time, rt);
                        pm.addTimes(verifyResponses[i].getOrderId(), 10, start_ver_time[0], start_ver_time[1]);
                        pm.addTimes(verifyResponses[i].getOrderId(), 20, (Long)d[i].get(new Integer(20)));  
                        pm.addTimes(verifyResponses[i].getOrderId(), 30, (Long)d[i].get(new Integer(30)));
                        pm.addTimes(verifyResponses[i].getOrderId(), 40, (Long)d[i].get(new Integer(40)));
                        pm.addTimes(verifyResponses[i].getOrderId(), 50, (Long)d[i].get(new Integer(50)));
                        pm.addTimes(verifyResponses[i].getOrderId(), 60);
                    } 
                }
            }
            // Only the first result's phase is checked. An empty reply or a null first entry ends
            // in the catch below, and the method returns null.
            if (onlyNeg) {
                String phase = verifyResponses[0].getPhaseId();
                if (phase == null || !phase.equals("NEG")) {
                    ApplicationException exception = new ApplicationException(668011L);
                    throw exception;
                }
            }
            // Unlike verifyMultipleOrders, only the general setting chooses the multi window,
            // because there is no external variant here.
            if (this.application.getUserSetup().getShowOrderEntryMsg()) {
                insertOrder = this.showAndWaitMultiConfirmWindow(stockAnag, orderEntryVerifyArr, verifyResponses, tahFlag);
                if (isTunningEnable) {
                    for (int i=0; i<verifyResponses.length; i++) {
                        pm.addTimes(verifyResponses[i].getOrderId(), 62);
                    }
                }
            } else {    
                Vector messages = new Vector();
                for (int i=0; verifyResponses != null && i<verifyResponses.length; i++) {
                    String[] msgs = verifyResponses[i].getMessagesIds();
                    for (int j=0; msgs != null && j<msgs.length; j++) {
                        messages.add(msgs[j]);
                    }
                }
                if (messages.size() > 0) {
                    JTextPane textPane = createTextPane(messages);
                    insertOrder = application.showOptionDialog(textPane, null, new Dimension(350, 150));
                    for (int i=0; i<verifyResponses.length; i++) {
                        pm.addTimes(verifyResponses[i].getOrderId(), 64); 
                    }
                }
            }
            // insertOrder stays true when there are no messages, so the results are returned
            // without asking the user.
            return insertOrder ? verifyResponses : null;
        } catch (Exception e){
            this.application.handleException(e);
        }
        return null;
    }
    
    /**
     * inserimento su db di un array di ordini dinamici.
     * @param orderIdsArray
     * @return
     */
    public boolean insertMultipleDynamicOrders(Number[][] orderIdsArray, String alias) {
        // Unlike insertMultipleOrders, the home returns a boolean here. A false result shows the
        // INSERT1_WARNING message and leaves lastInsertedStrName unchanged, and an exception also
        // gives false. The timing calls before and after the insert use the order id in column 0
        // of each row.
        boolean insert = true;
        try {
            String customerId = this.application.getUserManager().getCustomerId();
            for (int i=0; i<orderIdsArray.length; i++) {
                pm.addTimes(orderIdsArray[i][0], 70);   
            }
            insert = orderEntryHome.insertMultipleDynamicOrders(customerId, alias, orderIdsArray);
            for (int i=0; i<orderIdsArray.length; i++) {
                pm.addTimes(orderIdsArray[i][0], 120);
            }
            if (!insert) {
                this.application.showMessageDialog(this.application.getResourceString("INSERT1_WARNING"));
            } else {
                this.lastInsertedStrName = alias;
            }
        } catch(Exception e) {
            insert = false;
            this.application.handleException(e);
        }
        return insert;
    }
    
    /**
     * Esegue l'inserimento dell'ordine con un thread differente 
     * @param verifyResponse
     * @param note
     */    
    public void insertOrder(final VerifyOrderResult verifyResponse, final String note) {
        // Runs insertOrder_0 on a new thread and returns at once. Its boolean result is dropped,
        // and any exception is printed and passed to handleException. Because this thread is never
        // peiThread, an insert started here never sets mOrderNumber.
        Runnable runnable = new Runnable () {
            public void run() {
                try {
                    insertOrder_0(verifyResponse, note);
                } catch (Exception e) {
                    e.printStackTrace();
                    application.handleException(e);
                } 
            }
        };
        new Thread(runnable).start();
    }
    
    /**
     * Esegue l'inserimento dell'ordine
     * @param vr risposta della verifica sull'ordine 
     */
    private boolean insertOrder_0(VerifyOrderResult vr, String note) throws Exception { 
        // Returns true when the insert reply is not null. A non-null reply on the worker of
        // trade4PEI also stores the order id in mOrderNumber, which trade4PEI reads.
        long time = this.pm.getServerTime();
        // Sends the insert for the verified order id with the note; exceptions from the home go to
        // the caller. When the verify result asks for it, the order number message follows, and
        // the trade sound plays only on a non-null reply.
        String customerId = this.application.getUserManager().getCustomerId();
        pm.addTimes(vr.getOrderId(), 70);
        Dictionary r = orderEntryHome.insertOrder(customerId, vr.getOrderId(), note);
        if(LoggingService.getDefaultLogger().isLoggingDebug()) {
            long timeNow = this.pm.getServerTime();
            LoggingService.getDefaultLogger().logDebug(this, "fine insert : " + (timeNow - time)); 
        }
        if (r != null && isTunningEnable) {
            pm.addTimes(vr.getOrderId(), 80, (Long)r.get(new Integer(80)));
            pm.addTimes(vr.getOrderId(), 90, (Long)r.get(new Integer(90)));
            pm.addTimes(vr.getOrderId(), 100, (Long)r.get(new Integer(100)));
            pm.addTimes(vr.getOrderId(), 110, (Long)r.get(new Integer(110)));
            pm.addTimes(vr.getOrderId(), 120);   
        }
        // The id is published under peiLock, so the comparison with peiThread and the write cannot
        // interleave with trade4PEI storing a new worker.
        synchronized (peiLock) {
            if (r!= null && Thread.currentThread() == peiThread) {
                mOrderNumber = vr.getOrderId();
            }
        }
        // Depends only on the verify result. For example, order number 51 with stop number 0 uses
        // INSERT4_WARNING with 51, while stop number 7 uses INSERT2_WARNING with 51 and 7.
        if (vr.getShowOrderNumber()) {
            Number orderNum = vr.getOrderNumber();
            Number stopOrderNum = vr.getStopNumber();
            String text = null;
            String title = null;
            if(stopOrderNum != null && stopOrderNum.longValue() != 0) {
                text = this.application.getResourceStringMultiParameter("INSERT2_WARNING", new Object[]{orderNum, stopOrderNum});
            } else {
                text = this.application.getResourceStringParameter("INSERT4_WARNING", orderNum); 
            }
            this.application.showMessageDialog(text, title);
        }
        if (r!= null && application.getUserSetup().getBipOnTrade())
            application.allarmOnTradeSound();
        return r != null; 
    }
    
    /**
     * Esegue la modifica dell'ordine
     * @param verifyRequest informazioni per la verifica
     * @param oldOrderId id dell'ordine da modificare
     * @param frame finestra chiamante
     * @param stockAnag anagrafica sul titolo
     */
    public void modifyOrder(OrderEntryVerify verifyRequest, Number oldOrderId, JInternalFrame frame, DataI stockAnag, Long click_time, Long rt){
        // Same routing as trade, for changing oldOrderId. Unlike trade, both routes run on the
        // calling thread, so the caller waits for the remote request and, in the no-show route,
        // for any dialog.
        if (application.getUserSetup().getShowOrderEntryMsg()) {
            if (checkConfirmWindowIsShowing()) {
                this.application.showMessageDialog(
                        this.application.getResourceString("CONFIRM_WINDOW_WARNING"));
                return;
            } else {
                modifyOrderShow(verifyRequest, oldOrderId, frame, stockAnag, click_time, rt);
            }
        } else {
            modifyOrderNoShow(verifyRequest, oldOrderId, frame, stockAnag, click_time, rt);
        }
    }
    
    /**
     *    Esegue la modifica dell'ordine
     * @param verifyRequest
     * @param oldOrderId
     * @param frame
     * @param stockAnag
     * @param showFlag
     */
    public void modifyOrderOther(OrderEntryVerify verifyRequest, Number oldOrderId, JInternalFrame frame, DataI stockAnag, boolean showFlag, Long click_time, Long rt) {
        // showFlag forces the confirmation route, as in tradeOther.
        if (application.getUserSetup().getShowOrderEntryMsg() || showFlag) {
            if (checkConfirmWindowIsShowing()) {
                this.application.showMessageDialog(
                        this.application.getResourceString("CONFIRM_WINDOW_WARNING"));
                return;
            } else {
                modifyOrderShow(verifyRequest, oldOrderId, frame, stockAnag, click_time, rt);
            }
        } else {
            modifyOrderNoShow(verifyRequest, oldOrderId, frame, stockAnag, click_time, rt);
        }
    }
    
    /**
     * Verifies the new order values, sending the trigger instrument and tah flag as null, and then
     * opens the confirmation window. The error code is checked before the order id, and both raise
     * IWException, which goes to handleException. Other runtime exceptions reach the caller after
     * the frame is re-enabled.
     */
    private void modifyOrderShow(OrderEntryVerify verifyRequest, Number oldOrderId, JInternalFrame frame, DataI stockAnag, Long click_time, Long rt) {
        VerifyOrderResult verifyResponse = null;
        try {
            Long [] start_ver_time =  {pm.getServerTime(), pm.getLastRoundTrip()}; 
            String customerId = this.application.getUserManager().getCustomerId();
            Dictionary d = orderEntryHome.verifyOrder
            (customerId, 
             verifyRequest.getInstrumentId(), verifyRequest.getSign(),
             new Long(verifyRequest.getOrderQuantity()),
             new Double(verifyRequest.getOrderPrice()),
             verifyRequest.getValidity(),
             verifyRequest.getQuantityParameter(),
             verifyRequest.getPriceParameter(),
             verifyRequest.getValidityParameter(),
             new Double(verifyRequest.getTriggerPrice()),
             verifyRequest.getTriggerType(),
             verifyRequest.getTradeAccountCod(),
             null,
             new Long(verifyRequest.getVisQuantity()),
             null,
             verifyRequest.getOeWindow());
            verifyResponse = new VerifyOrderResult(d);
            Number errorcode = verifyResponse.getErrCode();
            if (errorcode != null && errorcode.intValue() != 0) {
                IWException e = new IWException("" + errorcode.intValue(), errorcode.intValue());
                throw e; 
            }
            if (verifyResponse.getOrderId() == null) {
                IWException e = new IWException("DB sent OrderId = " + verifyResponse.getOrderId(), 666999);
                throw e;                              
            }
            if (isTunningEnable) {
                pm.addTimes(verifyResponse.getOrderId(), 0, click_time, rt);
                pm.addTimes(verifyResponse.getOrderId(), 10, start_ver_time[0], start_ver_time[1]);
                pm.addTimes(verifyResponse.getOrderId(), 20, (Long)d.get(new Integer(20)));
                pm.addTimes(verifyResponse.getOrderId(), 30, (Long)d.get(new Integer(30)));
                pm.addTimes(verifyResponse.getOrderId(), 40, (Long)d.get(new Integer(40)));
                pm.addTimes(verifyResponse.getOrderId(), 50, (Long)d.get(new Integer(50)));
                pm.addTimes(verifyResponse.getOrderId(), 60);
            }
            // insertType 1 and oldOrderId are passed to the window; no modify request is sent
            // here.
            showConfirmWindow(stockAnag, verifyRequest, verifyResponse, oldOrderId, 1, null);  
        } catch (IWException e){
            this.application.handleException(e);
        } finally {
            if (frame != null) frame.setEnabled(true); 
        }
    } 
    
    /**
     * Sends one verify-and-modify request. With ORDER_NUMBER in the reply, any messages are shown
     * in a dialog, and a yes calls modyfyOrder_0 on this thread. Without ORDER_NUMBER, only timing
     * values are passed, and only when tuning is on.
     */
    private void modifyOrderNoShow(OrderEntryVerify verifyRequest, Number oldOrderId, JInternalFrame frame, DataI stockAnag, Long click_time, Long rt){ 
        Dictionary verifyResponse = null;
        try {
            Long [] start_ver_time =  {pm.getServerTime(), pm.getLastRoundTrip()}; 
            String customerId = application.getUserManager().getCustomerId();
            verifyResponse = orderEntryHome.verifyAndModifyOrder(customerId, 
                verifyRequest.getInstrumentId(), verifyRequest.getSign(),
                new Long(verifyRequest.getOrderQuantity()),
                new Double(verifyRequest.getOrderPrice()),
                verifyRequest.getValidity(),
                verifyRequest.getQuantityParameter(),
                verifyRequest.getPriceParameter(),
                verifyRequest.getValidityParameter(),
                new Double(verifyRequest.getTriggerPrice()),
                verifyRequest.getTriggerType(),
                verifyRequest.getTradeAccountCod(),
                null,
                oldOrderId,
                new Long(verifyRequest.getVisQuantity()),
                verifyRequest.getOeWindow());
            // A non-null reply must carry ORDER_ID; the timing branch at the end reads it directly
            // from the reply.
            if (verifyResponse != null && verifyResponse.get("ORDER_ID") == null) {
                throw new IWException("DB sent OrderId = null", 666999); 
            } 
            if (verifyResponse != null && verifyResponse.get("ORDER_NUMBER") != null) {
                VerifyOrderResult vr = new VerifyOrderResult(verifyResponse);
                if (isTunningEnable) {
                    pm.addTimes(vr.getOrderId(), 0, click_time, rt);
                    pm.addTimes(vr.getOrderId(), 74, start_ver_time[0], start_ver_time[1]);
                    pm.addTimes(vr.getOrderId(), 20, (Long)verifyResponse.get(new Integer(20))); 
                    pm.addTimes(vr.getOrderId(), 30, (Long)verifyResponse.get(new Integer(30)));
                    pm.addTimes(vr.getOrderId(), 40, (Long)verifyResponse.get(new Integer(40)));
                    pm.addTimes(vr.getOrderId(), 50, (Long)verifyResponse.get(new Integer(50)));
                }
                boolean modifyOrder = false;
                String [] messagges = vr.getMessagesIds();
                if (messagges != null && messagges.length != 0 && messagges[0] != null) {
                    pm.addTimes(vr.getOrderId(), 60);
                    JTextPane textPane = createTextPane(vr);
                    modifyOrder = application.showOptionDialog(textPane, null, new Dimension(350, 150));
                    pm.addTimes(vr.getOrderId(), 64);
                } else { 
                    modifyOrder = false; 
                    pm.addTimes(vr.getOrderId(), 124);
                }
                // When modyfyOrder_0 is not called, whether after a refusal or because there were
                // no messages, the trade sound plays if it is enabled.
                if (modifyOrder) {
                    modyfyOrder_0(vr, oldOrderId);
                } else {
                    if (application.getUserSetup().getBipOnTrade())
                        application.allarmOnTradeSound();
                }
            } else if (isTunningEnable) {
                Number orderId = (Number)verifyResponse.get("ORDER_ID");
                pm.addTimes(orderId, 0, click_time, rt);
                pm.addTimes(orderId, 74, start_ver_time[0], start_ver_time[1]); 
                pm.addTimes(orderId, 74);  
                pm.addTimes(orderId, 81, (Long)verifyResponse.get(new Integer(81)));
                pm.addTimes(orderId, 91, (Long)verifyResponse.get(new Integer(91)));
                pm.addTimes(orderId, 30, (Long)verifyResponse.get(new Integer(30)));
                pm.addTimes(orderId, 40, (Long)verifyResponse.get(new Integer(40)));
                pm.addTimes(orderId, 90, (Long)verifyResponse.get(new Integer(90)));
                pm.addTimes(orderId, 100, (Long)verifyResponse.get(new Integer(100)));
            } 
        } catch (IWException e){
            this.application.handleException(e);
        } finally {
            if (frame != null) frame.setEnabled(true);
        }
    } 
    
    /**
     * Approva la modifica dell'ordine
     * @param verifyOrderResult
     * @param orderId
     */
    public void modyfyOrder(final VerifyOrderResult verifyOrderResult, final Number orderId) {
        // Runs modyfyOrder_0 on a new thread and returns at once. Failures are printed and passed
        // to handleException.
        Runnable runnable = new Runnable () {
            public void run() {
                try {
                    modyfyOrder_0(verifyOrderResult, orderId);
                } catch (Exception e) {
                    e.printStackTrace();
                    application.handleException(e);
                }
            }
        };
        new Thread(runnable).start();
    }
    
    
    /**
     * Approva la modifica dell'ordine
     * @param verifyOrderResult
     * @param orderId
     */
    public void modyfyOrder_0(VerifyOrderResult verifyOrderResult, Number orderId) { 
        // Sends modifyOrder with orderId first and the verified order id second. Timing values are
        // keyed by the verified id, and the order number message is shown exactly as in
        // insertOrder_0. IWExceptions are handled here and other exceptions reach the caller;
        // unlike insertOrder_0, no sound is played.
        try {
            pm.addTimes(verifyOrderResult.getOrderId(), 72);
            String customerId = application.getUserManager().getCustomerId();
            Dictionary entryResult = 
                orderEntryHome.modifyOrder(customerId, orderId, verifyOrderResult.getOrderId());
            if (entryResult != null && isTunningEnable) {
                pm.addTimes(verifyOrderResult.getOrderId(), 82, (Long) entryResult.get(new Integer(82)));
                pm.addTimes(verifyOrderResult.getOrderId(), 92, (Long) entryResult.get(new Integer(92)));
                pm.addTimes(verifyOrderResult.getOrderId(), 102, (Long) entryResult.get(new Integer(102)));
                pm.addTimes(verifyOrderResult.getOrderId(), 112, (Long) entryResult.get(new Integer(112)));
                pm.addTimes(verifyOrderResult.getOrderId(), 122);                 
            } 
            if(verifyOrderResult.getShowOrderNumber()) {
                Number orderNum = verifyOrderResult.getOrderNumber();
                Number stopOrderNum = verifyOrderResult.getStopNumber();
                String text = null;
                String title = null;
                if(stopOrderNum != null && stopOrderNum.longValue() != 0) {
                    text = application.getResourceStringMultiParameter("INSERT2_WARNING", new Object[]{orderNum, stopOrderNum});
                } else {
                    text = application.getResourceStringParameter("INSERT4_WARNING", orderNum); 
                }
                application.showMessageDialog(text, title);
            }
        } catch (IWException e) {
            this.application.handleException(e); 
        }    
    }

    /**
     * Modifica un determinato ordine
     * @param verifyRequest dati dell'ordine da modificare
     * @param orderId id dell'ordine da modificare
     * @param newPrice nuovo prezzo
     * @param newQty nuova quantita'
     * @param frame finestra chiamante
     * @param stockAnag anagrafica sull'ordine da modificare
     */
    public void modMktOrder(OrderEntryVerify verifyRequest, Number orderId, Number newPrice, Number newQty, JInternalFrame frame, DataI stockAnag, Long click_time, Long rt) {
        // Same routing, for a change of price and quantity on an existing order; both routes run
        // on the calling thread.
        if (application.getUserSetup().getShowOrderEntryMsg()) {
            if (checkConfirmWindowIsShowing()) {
                this.application.showMessageDialog(
                        this.application.getResourceString("CONFIRM_WINDOW_WARNING"));
                return;
            } else {
                modMktOrderShow(verifyRequest, orderId, newPrice, newQty, frame, stockAnag, click_time, rt);
            }
        } else {
            modMktOrderNoShow(verifyRequest, orderId, newPrice, newQty, frame, stockAnag, click_time, rt);
        }
    }
    
    /**
     * Modifica un determinato ordine
     * @param verifyRequest dati dell'ordine da modificare
     * @param orderId id dell'ordine da modificare
     * @param newPrice nuovo prezzo
     * @param newQty nuova quantita'
     * @param frame finestra chiamante
     * @param stockAnag anagrafica sull'ordine da modificare
     * @param showFlag true o false se visualizzare comunque la finestra di conferma
     */
    public void modMktOrderOther(OrderEntryVerify verifyRequest, Number orderId, Number newPrice, Number newQty, JInternalFrame frame, DataI stockAnag, boolean showFlag, Long click_time, Long rt) {
        // showFlag forces the confirmation route, as in tradeOther.
        if (application.getUserSetup().getShowOrderEntryMsg() || showFlag) {
            if (checkConfirmWindowIsShowing()) {
                this.application.showMessageDialog(
                        this.application.getResourceString("CONFIRM_WINDOW_WARNING"));
                return;
            } else {
                modMktOrderShow(verifyRequest, orderId, newPrice, newQty, frame, stockAnag, click_time, rt);
            }            
        } else {
            modMktOrderNoShow(verifyRequest, orderId, newPrice, newQty, frame, stockAnag, click_time, rt);
        }
    }
    
    /**
     * Sends orderId with the new price and quantity to modifyMktOrder and wraps the reply in a
     * ModifyOrderResult. That result then goes to showConfirmWindow in place of a
     * VerifyOrderResult, with insertType 2. verifyRequest is only forwarded to the window.
     */
    private void modMktOrderShow(OrderEntryVerify verifyRequest, Number orderId, Number newPrice, Number newQty, JInternalFrame frame, DataI stockAnag, Long click_time, Long rt) {
        ModifyOrderResult verifyResponse = null;
        try {
            Long [] start_ver_time =  {pm.getServerTime(), pm.getLastRoundTrip()};            
            String customerId = this.application.getUserManager().getCustomerId();
            Dictionary result = orderEntryHome.modifyMktOrder(customerId, orderId, newPrice, newQty);
            verifyResponse = new ModifyOrderResult(result);
            Number errorcode = verifyResponse.getErrCode();
            if (errorcode != null && errorcode.intValue() != 0) {
                IWException e = new IWException("" + errorcode.intValue(), errorcode.intValue());
                throw e; 
            }
            if (verifyResponse.getOrderId() == null) {
                IWException e = new IWException("DB sent OrderId = " + verifyResponse.getOrderId(), 666999);
                throw e;                              
            }
            if (isTunningEnable) {
                pm.addTimes(verifyResponse.getOrderId(), 0, click_time, rt);
                pm.addTimes(verifyResponse.getOrderId(), 73, start_ver_time[0], start_ver_time[1]);
                pm.addTimes(verifyResponse.getOrderId(), 20, (Long)result.get(new Integer(20))); 
                pm.addTimes(verifyResponse.getOrderId(), 30, (Long)result.get(new Integer(30)));
                pm.addTimes(verifyResponse.getOrderId(), 40, (Long)result.get(new Integer(40)));
                pm.addTimes(verifyResponse.getOrderId(), 50, (Long)result.get(new Integer(50)));
                pm.addTimes(verifyResponse.getOrderId(), 123);
            }
            showConfirmWindow(stockAnag, verifyRequest, verifyResponse, orderId, 2, null);   
        } catch (IWException e){
            this.application.handleException(e);
        } finally {
            if (frame != null) frame.setEnabled(true);
        }
    }
    
    /**
     * Sends one modify-and-insert request. With ORDER_NUMBER in the reply, messages lead to a
     * dialog, and a yes calls modifyMktOrder_0 on this thread. Otherwise only the sound and, with
     * tuning, timing values follow.
     */
    private void modMktOrderNoShow(final OrderEntryVerify verifyRequest, final Number orderId, Number newPrice, Number newQty, final JInternalFrame frame, final DataI stockAnag, final Long click_time, final Long rt){
        ModifyOrderResult verifyResponse = null;
        try {
            Long [] start_ver_time = {pm.getServerTime(), pm.getLastRoundTrip()};
            String customerId = this.application.getUserManager().getCustomerId();
            Dictionary d = orderEntryHome.modifyMktAndIserOrder(customerId, orderId, newPrice, newQty);
            verifyResponse = new ModifyOrderResult(d);
            if (verifyResponse != null && verifyResponse.getOrderId() == null) {
                throw new IWException("DB sent OrderId = " + 
                        (verifyResponse == null ? null : verifyResponse.getOrderId()), 666999);                         
            }
            pm.addTimes(verifyResponse.getOrderId(), 0, click_time, rt);
            pm.addTimes(verifyResponse.getOrderId(), 75, start_ver_time[0], start_ver_time[1]);
            // Timing values in this branch are keyed by the order id from the reply, while the
            // else branch uses the caller's orderId.
            if (d != null && d.get("ORDER_NUMBER") != null) {
                verifyResponse = new ModifyOrderResult(d);
                boolean modifyMktOrder = false;
                if (isTunningEnable) {
                    pm.addTimes(verifyResponse.getOrderId(), 0, click_time, rt);
                    pm.addTimes(verifyResponse.getOrderId(), 75, start_ver_time[0], start_ver_time[1]); 
                    pm.addTimes(verifyResponse.getOrderId(), 20, (Long)d.get(new Integer(20)));
                    pm.addTimes(verifyResponse.getOrderId(), 30, (Long)d.get(new Integer(30)));
                    pm.addTimes(verifyResponse.getOrderId(), 40, (Long)d.get(new Integer(40)));
                    pm.addTimes(verifyResponse.getOrderId(), 50, (Long)d.get(new Integer(50)));
                }
                String [] messagges = verifyResponse.getMessagesIds();
                if(messagges != null && messagges.length != 0 && messagges[0] != null) {
                    pm.addTimes(verifyResponse.getOrderId(), 123); 
                    JTextPane textPane = createTextPane(verifyResponse);   
                    modifyMktOrder = application.showOptionDialog(textPane, null, new Dimension(350, 150));
                    pm.addTimes(verifyResponse.getOrderId(), 64);
                } else { 
                    pm.addTimes(verifyResponse.getOrderId(), 125);
                    modifyMktOrder = false; 
                }
                if(modifyMktOrder) { 
                    modifyMktOrder_0(verifyResponse, orderId);
                }
            } else {
                if (application.getUserSetup().getBipOnTrade())
                    application.allarmOnTradeSound();
                if (isTunningEnable) {
                    pm.addTimes(orderId, 0, click_time, rt);
                    pm.addTimes(orderId, 75, start_ver_time[0], start_ver_time[1]);
                    pm.addTimes(orderId, 85, (Long)d.get(new Integer(85)));
                    pm.addTimes(orderId, 105, (Long)d.get(new Integer(105)));
                    pm.addTimes(orderId, 30, (Long)d.get(new Integer(30)));
                    pm.addTimes(orderId, 40, (Long)d.get(new Integer(40)));
                    pm.addTimes(orderId, 93, (Long)d.get(new Integer(93)));
                    pm.addTimes(orderId, 103, (Long)d.get(new Integer(103)));
                    pm.addTimes(orderId, 125);
                }
            }
        } catch (IWException e){
            this.application.handleException(e);
        } finally {
            if (frame != null) frame.setEnabled(true);
        }
    }
    
    /**
     * Approva la modifica dell'ordine
     * @param verifyOrderResult
     * @param orderId
     */
    public void modifyMktOrder(final ModifyOrderResult verifyOrderResult, final Number orderId) {
        // Runs modifyMktOrder_0 on a new thread. Failures are printed and passed to
        // handleException.
        Runnable runnable = new Runnable () {
            public void run() {
                try {
                    modifyMktOrder_0(verifyOrderResult, orderId);
                } catch (Exception e) {
                    e.printStackTrace();  
                    application.handleException(e);
                }
            }
        };
        new Thread(runnable).start();
    }
    
    /**
     * Approva la modifica dell'ordine
     * @param verifyOrderResult
     * @param oldOrderId
     */
    public void modifyMktOrder_0(ModifyOrderResult verifyOrderResult, Number oldOrderId) { 
        // Sends insertModMktOrder with the old order id and verifyOrderResult.getModId(), while
        // timing values are keyed by verifyOrderResult.getOrderId(). The trade sound plays only
        // for a non-null reply, and IWExceptions are handled here.
        try {
            String customerId = application.getUserManager().getCustomerId();
            pm.addTimes(verifyOrderResult.getOrderId(), 73); 
            Dictionary r = orderEntryHome.insertModMktOrder(customerId, oldOrderId, verifyOrderResult.getModId());
            if (r != null && isTunningEnable) {
                pm.addTimes(verifyOrderResult.getOrderId(), 83, (Long)r.get(new Integer(83)));
                pm.addTimes(verifyOrderResult.getOrderId(), 93, (Long)r.get(new Integer(93)));
                pm.addTimes(verifyOrderResult.getOrderId(), 103, (Long)r.get(new Integer(103)));
                pm.addTimes(verifyOrderResult.getOrderId(), 113, (Long)r.get(new Integer(113)));
                pm.addTimes(verifyOrderResult.getOrderId(), 123); 
            }
            if (r != null && application.getUserSetup().getBipOnTrade())
                application.allarmOnTradeSound();
        } catch (IWException e) {
            this.application.handleException(e); 
        }
    }

    /**
     * Esegue l'azzeramento della posizione di un titolo
     * @param verifyRequest dati dell'ordine da modificare
     * @param stockAnag anagrafica sul titolo da azzerare
     * @param frame finestra chiamante
     */
    public void closePosition(OrderEntryVerify verifyRequest, DataI stockAnag, String tradeAccountCod, JInternalFrame frame, Long click_time, Long rt) {
        // Sends close-position requests for the value in field 0 of stockAnag, with the same
        // routing as trade. Both branches run on the calling thread.
        if (application.getUserSetup().getShowOrderEntryMsg()) {
            if (checkConfirmWindowIsShowing()) {
                this.application.showMessageDialog(
                        this.application.getResourceString("CONFIRM_WINDOW_WARNING"));
                return;
            } else {
                closePositionShow(verifyRequest, stockAnag, tradeAccountCod, frame, click_time, rt);
            }
        } else {
            closePositionNoShow(verifyRequest, stockAnag, tradeAccountCod, frame, click_time, rt);            
        }
    } 
    
    /**
     * Verifies using field 0 of stockAnag, the order price, the trade account and the window
     * setting, and wraps the reply in VerifyClosePositionResult. Timing is passed before the error
     * and order-id checks, so with tuning on it runs even for a reply that then fails. On success
     * the confirmation window opens with insertType 0.
     */
    public void closePositionShow(OrderEntryVerify verifyRequest, DataI stockAnag, String tradeAccountCod, JInternalFrame frame, Long click_time, Long rt) {
        VerifyClosePositionResult verifyResponse = null;
        try {
            Long [] start_ver_time =  {pm.getServerTime(), pm.getLastRoundTrip()};
            String customerId = this.application.getUserManager().getCustomerId();
            Dictionary d = orderEntryHome.verifyClosePosition
                    (customerId, (String)stockAnag.getFieldValue(0),
                     new Double(verifyRequest.getOrderPrice()),
                     tradeAccountCod,
                     verifyRequest.getOeWindow());
            verifyResponse = new VerifyClosePositionResult(d);
            if (isTunningEnable) {
                pm.addTimes(verifyResponse.getOrderId(), 0, click_time, rt);
                pm.addTimes(verifyResponse.getOrderId(), 76, start_ver_time[0], start_ver_time[1]); 
                pm.addTimes(verifyResponse.getOrderId(), 86, (Long)d.get(new Integer(86))); 
                pm.addTimes(verifyResponse.getOrderId(), 96, (Long)d.get(new Integer(96))); 
                pm.addTimes(verifyResponse.getOrderId(), 106, (Long)d.get(new Integer(106))); 
                pm.addTimes(verifyResponse.getOrderId(), 116, (Long)d.get(new Integer(116))); 
                pm.addTimes(verifyResponse.getOrderId(), 126); 
            }
            Number errorcode = verifyResponse.getErrCode();
            if (errorcode != null && errorcode.intValue() != 0) {
                IWException e = new IWException("" + errorcode.intValue(), errorcode.intValue());
                throw e; 
            }
            if (verifyResponse.getOrderId() == null) {
                throw new IWException("DB sent OrderId = " + verifyResponse.getOrderId(), 666999);
            }
            showConfirmWindow(stockAnag, verifyRequest, verifyResponse, null, 0, null);
        } catch (IWException e) {
            this.application.handleException(e);
        } finally {
            if (frame != null) frame.setEnabled(true);
        }
    }
    
    /**
     * Sends one verify-and-insert close request. With ORDER_NUMBER in the reply, messages go to a
     * dialog, and a yes calls insertOrder, which inserts on a new thread; with no messages,
     * nothing further is sent. Without ORDER_NUMBER, only timing values are passed, and only when
     * tuning is on.
     */
    public void closePositionNoShow(final OrderEntryVerify verifyRequest, DataI stockAnag, String tradeAccountCod, final JInternalFrame frame, final Long click_time, final Long rt) {
        try {
            Long [] start_ver_time =  {pm.getServerTime(), pm.getLastRoundTrip()};
            String customerId = this.application.getUserManager().getCustomerId();
            Dictionary d = orderEntryHome.verifyClosePositionAndInsertOrder
            (customerId, 
             (String)stockAnag.getFieldValue(0),
             new Double(verifyRequest.getOrderPrice()),
             tradeAccountCod,
             verifyRequest.getOeWindow());
            if (d != null && d.get("ORDER_NUMBER") != null) {
                VerifyOrderResult verifyResponse = new VerifyOrderResult(d);
                if (isTunningEnable) {                
                    pm.addTimes(verifyResponse.getOrderId(), 0, click_time, rt);
                    pm.addTimes(verifyResponse.getOrderId(), 77, start_ver_time[0], start_ver_time[1]); 
                    pm.addTimes(verifyResponse.getOrderId(), 86, (Long)d.get(new Integer(86)));
                    pm.addTimes(verifyResponse.getOrderId(), 96, (Long)d.get(new Integer(96))); 
                    pm.addTimes(verifyResponse.getOrderId(), 106, (Long)d.get(new Integer(106))); 
                    pm.addTimes(verifyResponse.getOrderId(), 116, (Long)d.get(new Integer(116)));
                }
                boolean insertOrder = false;
                String [] messagges = verifyResponse.getMessagesIds();
                if (messagges != null && messagges.length != 0 && messagges[0] != null) {
                    pm.addTimes(verifyResponse.getOrderId(), 76);   
                    JTextPane textPane = createTextPane(verifyResponse);
                    insertOrder = application.showOptionDialog(textPane, null, new Dimension(350, 150));
                    pm.addTimes(verifyResponse.getOrderId(), 64);
                } else {
                    pm.addTimes(verifyResponse.getOrderId(), 127);   
                }
                if(insertOrder) {
                    this.insertOrder(verifyResponse, verifyRequest.getNote());
                }
            } else if (isTunningEnable) {
                Number orderId = (Number)d.get("ORDER_ID");
                pm.addTimes(orderId, 0, click_time, rt);
                pm.addTimes(orderId, 77, start_ver_time[0], start_ver_time[1]); 
                pm.addTimes(orderId, 87, (Long)d.get(new Integer(87))); 
                pm.addTimes(orderId, 96, (Long)d.get(new Integer(96)));
                pm.addTimes(orderId, 106, (Long)d.get(new Integer(106))); 
                pm.addTimes(orderId, 90, (Long)d.get(new Integer(90)));
                pm.addTimes(orderId, 100, (Long)d.get(new Integer(100)));
                pm.addTimes(orderId, 107, (Long)d.get(new Integer(107))); 
            } 
        } catch (IWException e) {
            this.application.handleException(e);
        } finally {
            if (frame != null) frame.setEnabled(true);
        }
    }
    
    /**
     * Recupera le informazioni sui limiti della stringa
     * @param instrumentId id dell'istrumento per cui si vogliono informazioni
     * @return informazioni sulla stringa
     */
    public StockTrading getStockTrading(String instrumentId) {
        // Returns null when the home returns null or when any exception occurs; exceptions are
        // only printed.
        StockTrading stockTrading = null;
        try {
            String customerId = this.application.getUserManager().getCustomerId();
            Dictionary<String, Object> stockTradingInfo = orderEntryHome.getStockTradingInfo(customerId, instrumentId);
            if (stockTradingInfo != null) { 
                stockTrading = new StockTrading(stockTradingInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();   
        }
        return stockTrading;
    }
    
    /**
     * verifica se l'account di eseguzione √® correto
     * @param account account di esecuzione da verificare
     * @return ritorna true se l'account di esecuzione √® verificato
     */
    public boolean validateTraderAccount(String account)  {
        // True only when the trimmed account equals the trimmed first column of some row of the
        // user's trade accounts; for example " A1 " matches a row whose first cell is "A1 ". A
        // null account or a null table gives false, rows with a null first cell are skipped, and
        // the loop stops at the first match.
        boolean found = false;
        if (account != null) {
            String[][] traderAccount = this.application.getUserManager().getTradeAccount();                            
            account = account.trim();
            for (int i=0; !found && traderAccount != null && i < traderAccount.length; i++) {
                found = traderAccount[i][0] != null && (traderAccount[i][0].trim().equals(account)); 
            }
        }
        return found;
    }
    
    /**
     * Costruttre del componente grafico che contiene le informazioni dell'ordine
     * @param messages vettore dei messaggi riscontrati dalla verifica dell'ordine
     * @return restituisce il componente grafico
     */
    private JTextPane createTextPane(Vector messages){
        // Puts ACCEPT_CONDITON ahead of the collected ids, so it becomes the first message in the
        // pane. With two messages the array is {ACCEPT_CONDITON, m1, m2}.
        String [] messageIds = new String[messages.size() + 1]; 
        messageIds[0] = "ACCEPT_CONDITON";
        for (int i=0; messages != null && i< messages.size(); i++) {
            messageIds[i+1] = (String)messages.elementAt(i);
        }
        return createTextPane(messageIds);
    }
    
    /**
     * Creo il panele per la conferma/diniego del trading di una stringa
     * @param orderEntryVerifyResult questo parametro ha i messaggi contibuiti nella verifica
     * @return restituisce il panele per la conferma/diniego del trading di un ordine
     */
    private JTextPane createTextPane(VerifyOrderResult orderEntryVerifyResult) {
        // The ids must not be null. Every caller reaches this only after checking that at least
        // one id exists.
        String[] messageIds = orderEntryVerifyResult.getMessagesIds();
        return createTextPane(messageIds);
    }
    
    
    /**
     * Builds the pane text as a bold header followed, for each id, by an icon run and the resolved
     * text on its own line. The arrays hold 2n+1 entries, so for two ids they are header, icon,
     * text1, icon, text2.
     */
    private JTextPane createTextPane(String[] messageIds) {
        JTextPane textPane = new JTextPane();
        String[] initString = new String[messageIds.length * 2 + 1];
        String[] initStyles = new String[messageIds.length * 2 + 1];
        String text;
        int j = 1;
        // The header is the CONFIRMATION_WARNING resource with "Ok" as its parameter.
        initString[0] = this.application.getResourceStringParameter("CONFIRMATION_WARNING", "Ok");   
        initStyles[0] = "bold"; 
        for (int i = 0; i < messageIds.length; i++) {
            initString[j] = " ";
            initStyles[j++] = "icon";
            String s = this.application.getResourceString(messageIds[i]); 
            // A missing resource falls back to the id itself, so unknown ids still appear as text.
            text = (s != null) ? s : messageIds[i];
            initString[j] = " " + text + "\n";
            initStyles[j++] = "small";
        }
        // The styles must be added to the pane before insertString looks them up by name through
        // getStyle.
        this.initStylesForTextPane(textPane);
        // Load the text pane with styled text.
        Document doc = textPane.getDocument();
        try {
            for (int i = 0; i < initString.length; i++) {
                if (initString[i] != null) {
                    doc.insertString(doc.getLength(), initString[i], textPane.getStyle(initStyles[i]));
                }
            } 
        } catch (BadLocationException ble) {
            System.err.println("Couldn't insert initial text.");
        }
        return textPane;
    }
    
    
    /**
     * Adds the regular, bold, small and icon styles to the pane; bold, small and icon all inherit
     * from regular. The SansSerif family is set on the default style that regular is built on, so
     * regular and its children pick it up.
     */
    protected void initStylesForTextPane(JTextPane textPane) {
        Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
        Style regular = textPane.addStyle("regular", def); 
        StyleConstants.setFontFamily(def, "SansSerif"); 
        Style s = textPane.addStyle("bold", regular);
        StyleConstants.setBold(s, true); 
        s = textPane.addStyle("small", regular);
        StyleConstants.setFontSize(s, 10); 
        StyleConstants.setLeftIndent(s, 20f); 
        s = textPane.addStyle("icon", regular);
        StyleConstants.setAlignment(s, StyleConstants.ALIGN_CENTER);
        // The icon style carries the "info" image, so each icon run that createTextPane inserts, a
        // single space, shows it.
        ImageIcon image = application.getImage("info");
        StyleConstants.setIcon(s, image); 
    }
    
    /**
     * Funzione che approva un ordine ricevuto in "agreement"
     * @param orderId id dell'ordine da approvare
     */
    public void acceptOrder(Number orderId) {
        // The customer id is read on the calling thread, and the request is then sent on a new
        // thread. The caller gets no result, and failures reach only handleException.
        final Number oId = orderId;
        final String customerId = this.application.getUserManager().getCustomerId();
        Runnable runnable = new Runnable () {
            public void run() {
                try {
                    orderEntryHome.acceptOrder(customerId, oId);
                } catch (Exception e) {
                    application.handleException(e);
                }
            }
        };
        new Thread(runnable).start();
    }
    
    /**
     * Funzione che respinge un ordine ricevuto in "agreement"
     * @param orderId id dell'ordine da respingere
     */
    public void rejectOrder(Number orderId) {
        // Same threading as acceptOrder: the customer id is read now, the reject is sent on a new
        // thread, and failures go to handleException.
        final Number oId = orderId;
        final String customerId = this.application.getUserManager().getCustomerId();
        Runnable runnable = new Runnable () {
            public void run() {
                try {
                    orderEntryHome.rejectOrder(customerId, oId);
                } catch (Exception e) {
                    application.handleException(e);
                }
            }
        };
        new Thread(runnable).start();
    }
    
    /**
     * Fa l'accepatance di un ordine modificato
     * @param orderId id dell'ordine da approvare
     */
    public void acceptModOrder(Number orderId) {
        // Same threading as acceptOrder, sending acceptModOrder.
        final Number oId = orderId;
        final String customerId = this.application.getUserManager().getCustomerId();
        Runnable runnable = new Runnable () {
            public void run() {
                try {
                    orderEntryHome.acceptModOrder(customerId, oId);
                } catch (Exception e) {
                    application.handleException(e);
                }
            }
        };
        new Thread(runnable).start();
    }
    
    /**
     * Fa la reject di un ordine modificato
     * @param orderId id dell'ordine da respingere
     */
    public void rejectModOrder(Number orderId) {
        // Same threading as acceptOrder, sending rejectModOrder.
        final Number oId = orderId;
        final String customerId = this.application.getUserManager().getCustomerId();
        Runnable runnable = new Runnable () {
            public void run() {
                try {
                    orderEntryHome.rejectModOrder(customerId, oId);
                } catch (Exception e) {
                    application.handleException(e);
                }
            }
        };
        new Thread(runnable).start();
    }
    
    /**
     * Esegue la cancellazione di un ordine (singolo)
     * @param orderId id dell'ordine da cancellare
     */
    public void deleteOrder(Number orderId) {
        // Same threading as acceptOrder, for a single deleteOrder request.
        final Number oId = orderId;
        final String customerId = this.application.getUserManager().getCustomerId();
        Runnable runnable = new Runnable () {
            public void run() {
                try {
                    orderEntryHome.deleteOrder(customerId, oId);
                } catch (Exception e) {
                    application.handleException(e);
                }
            }
        };
        new Thread(runnable).start();
    }
    
    
    /**
    * Esegue la cancellazione di un multi-ordine
     * @param ordersId id degli ordini da cancellare
    */
    public void deleteOrders(Number[] ordersId) {
        // All ids go to the home in one deleteOrders request on one new thread, with the same
        // error handling as deleteOrder.
        final Number[] oIds = ordersId;
        final String customerId = this.application.getUserManager().getCustomerId();
        Runnable runnable = new Runnable () {
            public void run() {
                try {
                    orderEntryHome.deleteOrders(customerId, oIds);
                } catch (Exception e) {
                    application.handleException(e);
                }
            }
        };
        new Thread(runnable).start();
    }
    
    /**
     * Gestisce la modifica della nota di un ordine blottered
     * @param orderId id dell'ordine
     * @param note nuova nota da inserire
     */
    public void changeOrderNote(Number orderId, String note) throws IWException {
        // Runs on the calling thread and lets IWException reach the caller, unlike the threaded
        // accept, reject and delete requests.
        final String customerId = this.application.getUserManager().getCustomerId();
        this.orderEntryHome.changeOrderNote(customerId, orderId, note);
    }
    
    /**
     * Sends the same home request as deleteStockOrders, but on the calling thread and with
     * exceptions passed to the caller, so the request has completed when this method returns
     * normally.
     */
    public void deleteStockBeforeClose(String instrumentId) throws Exception {
        final String customerId = this.application.getUserManager().getCustomerId();
        this.orderEntryHome.deleteStockOrders(customerId, instrumentId);
    }
    
    /**
     * Cancella tutti gli ordini di un titolo
     * @param instrumentId id dello strumento
     */
    public void deleteStockOrders(String instrumentId) {
        // Threaded counterpart of deleteStockBeforeClose: it returns at once and reports failures
        // only through handleException.
        final String istId = instrumentId;
        final String customerId = this.application.getUserManager().getCustomerId();
        Runnable runnable = new Runnable () {
            public void run() {
                try {
                    orderEntryHome.deleteStockOrders(customerId, istId);
                } catch (Exception e) {
                    application.handleException(e);
                }
            }
        };
        new Thread(runnable).start();
    }

    
    /**
     * Asks the user with the QUOTE_REQUEST_WARRNING text built from field 6 of the instrument's
     * row. If there is no row for the id, or the user refuses, nothing is sent. The request itself
     * runs on the calling thread, and failures go to handleException.
     */
    public void quoteRequest(String instrumentId) {
        DataI anag = this.application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId); 
        boolean flag = false;
        if (anag != null) {
            flag = this.application.showOptionDialog(this.application.getExternalFrame(), 
                    this.application.getResourceStringParameter("QUOTE_REQUEST_WARRNING", anag.getFieldValue(6)), 
                    null);
        }
        if (flag) { 
            try {
                String customerId = this.application.getUserManager().getCustomerId();
                this.orderEntryHome.quoteRequest(customerId, instrumentId); 
            } catch (Exception e) {
                this.application.handleException(e);  
            }
        }
    }

    public void multiTrade(OrderEntryVerify[] verifyRequests, JInternalFrame frame, DataI[] stockAnags, Long click_time, Long rt) {
        // With the general setting on, all orders are verified and confirmed one by one on a
        // single worker. Otherwise each order gets its own tradeNoShow worker.
        if (application.getUserSetup().getShowOrderEntryMsg()) {
            if (checkConfirmWindowIsShowing()) {
                this.application.showMessageDialog(
                        this.application.getResourceString("CONFIRM_WINDOW_WARNING"));
                return;
            } else {
                multiTradeShow(verifyRequests, frame, stockAnags, click_time, rt);
            }
        } else {
            multiTradeNoShow(verifyRequests, frame, stockAnags, click_time, rt);
        }
            
    }
    
    /**
     * synchronized covers only creating and starting the worker, not the work it does. The worker
     * takes pairs up to the shorter of the two arrays; each order is verified, put to
     * showAndWaitConfirmWindow and, when accepted, inserted with insertOrder_0 on this worker. An
     * IWException ends only that order, and the frame is re-enabled after each order. Exceptions
     * the inner catch does not take end the loop in the outer catch.
     */
    private synchronized void multiTradeShow(final OrderEntryVerify[] vrs, final JInternalFrame f, final DataI[] anags, final Long click_time, final Long rt) {
        Runnable runnable = new Runnable () {
            public void run() {
                try {
                    if(LoggingService.getDefaultLogger().isLoggingDebug()) 
                        LoggingService.getDefaultLogger().logDebug(this, "multiTradeShow Start Verify");
                    for (int i=0; vrs != null && anags != null && i<vrs.length && i< anags.length; i++) {
                        Long [] start_ver_time =  {pm.getServerTime(), pm.getLastRoundTrip()};
                        try {
                            String customerId = application.getUserManager().getCustomerId();
                            Dictionary d = orderEntryHome.verifyOrder(customerId,
                                                        vrs[i].getInstrumentId(),
                                                        vrs[i].getSign(), new Long(vrs[i].getOrderQuantity()),
                                                        new Double(vrs[i].getOrderPrice()),
                                                        vrs[i].getValidity(),
                                                        vrs[i].getQuantityParameter(),
                                                        vrs[i].getPriceParameter(),
                                                        vrs[i].getValidityParameter(),
                                                        new Double(vrs[i].getTriggerPrice()),
                                                        vrs[i].getTriggerType(),
                                                        vrs[i].getTradeAccountCod(),
                                                        vrs[i].getTriggerInstrumentId(),
                                                        new Long(vrs[i].getVisQuantity()),
                                                        null,
                                                        vrs[i].getOeWindow());
                            VerifyOrderResult verifyResponse = new VerifyOrderResult(d);
                            if (verifyResponse.getOrderId() == null) {
                                throw new ApplicationException(666999L, "DB sent OrderId = " + verifyResponse.getOrderId());                              
                            }
                            if (isTunningEnable) {
                                pm.addTimes(verifyResponse.getOrderId(), 0, click_time, rt);
                                pm.addTimes(verifyResponse.getOrderId(), 10, start_ver_time[0], start_ver_time[1]);
                                pm.addTimes(verifyResponse.getOrderId(), 20, (Long)d.get(new Integer(20)));
                                pm.addTimes(verifyResponse.getOrderId(), 30, (Long)d.get(new Integer(30)));
                                pm.addTimes(verifyResponse.getOrderId(), 40, (Long)d.get(new Integer(40)));
                                pm.addTimes(verifyResponse.getOrderId(), 50, (Long)d.get(new Integer(50)));
                                pm.addTimes(verifyResponse.getOrderId(), 60);  
                            }
                            Number errorcode = verifyResponse.getErrCode();
                            if (errorcode != null && errorcode.intValue() != 0) {
                                IWException e = new IWException("" + errorcode.intValue(), errorcode.intValue());
                                throw e; 
                            }
                            // A null or false answer, including the false returned when another
                            // window is already open, skips this order and moves on to the next.
                            Boolean insertOrder = showAndWaitConfirmWindow(anags[i], vrs[i], verifyResponse, null); 
                            if (isTunningEnable) {
                                pm.addTimes(verifyResponse.getOrderId(), 62); 
                            }
                            if (insertOrder != null && insertOrder) {
                                insertOrder_0(verifyResponse, vrs[i].getNote());
                            } 
                        } catch (IWException e) { 
                            application.handleException(e);
                        } finally {  
                            if (f != null) {
                                f.setEnabled(true);
                            }  
                        }   
                    }
                    if(LoggingService.getDefaultLogger().isLoggingDebug()) 
                        LoggingService.getDefaultLogger().logDebug(this, "multiTrade terminata : " + (pm.getServerTime().longValue() - click_time.longValue())); 
                } catch (Exception e) {
                    application.handleException(e);
                }
            }
        };
        Thread tr = new Thread(runnable);
        tr.setPriority(Thread.NORM_PRIORITY + 1);
        tr.start();
    }
    
    /**
     * Starts one tradeNoShow worker per order, each with tah flag "0" and the same click time and
     * round trip, without waiting for any of them. stockAnags needs an entry for each request. An
     * exception while starting goes to handleException, and workers already started keep running.
     */
    private void multiTradeNoShow(OrderEntryVerify[] verifyRequests, final JInternalFrame frame, final DataI[] stockAnags, final Long click_time, final Long rt) {
        DataI[] anags = stockAnags;
        try { 
            System.currentTimeMillis();
            if(LoggingService.getDefaultLogger().isLoggingDebug())
                LoggingService.getDefaultLogger().logDebug(this, "1.1 ---> Start verifyAndInsertOrder"); 
            for (int i=0; verifyRequests != null && i<verifyRequests.length; i++) {
                tradeNoShow(verifyRequests[i], frame, anags[i], "0", click_time, rt);
            }
        } catch (Exception e) {
            application.handleException(e);
        }
    }
    
    /**
     * Cache for isShowWindowImmediatelyEnabled: -1 means not read yet, 0 means off and 1 means on.
     */
    byte showWindowImmediatelyEnabled = -1;
    
    /**
     * Reads redux.showWindowImmediatelyEnabled once, from the system properties when there is no
     * application and from the user app configuration otherwise; an IWException leaves p null.
     * Every value except "0" and "false" in any case turns it on, including a missing one: null
     * gives 1 and "FALSE" gives 0. The result is cached, so later changes to the property are not
     * seen.
     */
    public boolean isShowWindowImmediatelyEnabled() {
        if (showWindowImmediatelyEnabled < 0) {
            String p = null;
            if (application == null) {
                p = System.getProperty("redux.showWindowImmediatelyEnabled");  
            } else {
                try {
                    p = application.getReduxControlCenter().
                                getUserAppConfHome().getProperty("redux.showWindowImmediatelyEnabled");
                } catch (IWException ex) {
                }
            }
            showWindowImmediatelyEnabled = (!"0".equals(p) && !"false".equalsIgnoreCase(p))?(byte)1:(byte)0;
        }
        return showWindowImmediatelyEnabled == 1;
    }
    
}
