package it.milevo.app.redux.application;

import it.milevo.app.redux.application.bean.BookVerticalInfo;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.table.StockPFUpdateListener;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.VerticalDataSouce;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.VerticalOEntry;
import it.milevo.util.logging.LoggingService;
import java.awt.Dimension;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import javax.swing.JScrollPane;

public class VerticalMatrixWindow extends InternalWindowDropTarget implements VerticalOEntry, HotKeyI {
    
    /**
     * Half of this value is the row that holds the bid in the price ladder.
     */
    protected int ROW_NUM = 30;
    /**
     * Each selectable index in priceField maps to a tick offset. Index 0 is +10 ticks, index 10 is
     * 0, and index 20 is -10 ticks.
     */
    protected int ticksVal[] = new int[]{10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, -1, -2, -3, -4, -5, -6, -7, -8, -9, -10};
    protected Table tBook;
    protected DataI anag;    
    protected VerticalDataSouce tableDataSource;
    protected java.math.BigDecimal pricesNum[];
    protected String stockInstrumentId = null;
    protected DataFormat bookRowDF;
    protected UpdatableTableData normalBook;
    protected StockPFUpdateListener stockPFUpdateListener;
    protected RoundComboBox priceCombo;
    protected RoundComboBox priceField;//tick offset selector for the pzo parameter
    protected NumberField quantityField;
    protected DynamicTickDecoder dynamicTickDecoder;
    protected BookVerticalInfo bookVerticalInfo;
    protected boolean sMKfound = false;
    protected boolean sMK0found = false;
    protected boolean sMK1found = false;    
    protected StockTrading stockTrading;
    protected JScrollPane p;
    protected DecimalFormat decimalMinDigitFormat;
    
    
    /**
     * This only updates an existing row and never inserts one. It returns -1 when there is no
     * book, no update, a null key, or a key not found in the book.
     */
    public synchronized int updateBook(DataI dataUpdate, int keyIndex) {
        int row = -1;
        
        if (normalBook != null && dataUpdate != null) {
            Object key = dataUpdate.getFieldValue(keyIndex);
            
            if (key != null) {
                row = normalBook.getRowNum(bookRowDF, key, keyIndex);
                
                if (row != -1) {
                    normalBook.updateRowDataByIndex(bookRowDF, key, dataUpdate, row);
                }
            }
            
        }
        return row;
    }
    
    /**
     * This rebuilds the price column around the bid read from book row 0, field 3, and then lays
     * the current book over it.
     */
    protected synchronized void centerPrice() {        
        Number bidPrice =  (Number) normalBook.getRowData(0).getFieldValue(3);
        UpdatableTableData data = getEmptyData();
        
        // If there is no bid, a zero bid or no instrument data, every row is priced 0 and the
        // ladder is published, with no book update on top.
        if (bidPrice == null || bidPrice.doubleValue() == 0.0 || anag == null) {
            for (int i=0;i<tBook.getRowCount();i++) {
                
                pricesNum[i] = new java.math.BigDecimal("0");
                String p = decimalMinDigitFormat.format(0L);
                data.getRowData(i).setFieldValue(2, p);
                
            }
            tableDataSource.setData(data);
                       
            return;
        }
        //update the price
        BigDecimal tick0 = (BigDecimal) anag.getFieldValue(9);
        BigDecimal tick = tick0;
        
        BigDecimal last = DynamicTickDecoder.numberToBigDecimal(bidPrice);
        
        tick = dynamicTickDecoder.findDinamicTick(last);
        
        int temp = (ROW_NUM)/2;
        
        // Rows ROW_NUM/2 down to 0 hold prices rising from the bid, so the bid sits on the middle
        // row and higher prices sit above it. Each upward step takes the tick found at the price
        // one step higher, estimated with the previous tick. If the decoder returns null, the step
        // falls back to tick0. With ROW_NUM 30, a bid of 10.00 and a flat tick of 0.01, rows 15 to
        // 0 get 10.00 to 10.15.
        for (int i=temp ; i>=0 ;i--) {
            pricesNum[i] = last;
            String p = decimalMinDigitFormat.format(last.doubleValue());
            data.setRowDataField(i, 2, p);
            tick = dynamicTickDecoder.findDinamicTick(new Double(last.doubleValue() + (tick==null?tick0.doubleValue():tick.doubleValue())));
            last = last.add((tick==null?tick0:tick)  );
        }
        temp++;
        
        last = DynamicTickDecoder.numberToBigDecimal(bidPrice);
        // Rows below the middle fall from the bid. Each step takes the tick found at the current
        // price before subtracting it. Continuing the example, rows 16 onward get 9.99, 9.98 and
        // so on. This loop runs to the table's row count, not ROW_NUM, so pricesNum must have at
        // least tBook.getRowCount() slots.
        for (int i=temp ; i<tBook.getRowCount();i++) {
            tick = dynamicTickDecoder.findDinamicTick(last);
            last = last.subtract((tick==null?tick0:tick));
            
            pricesNum[i] = last;
            
            String p = decimalMinDigitFormat.format(last);
            
            data.setRowDataField(i, 2, p);
            
        }
        
        // The vertical book is built from normalBook before the price column is replaced. It is
        // applied only after setData, so it is written onto the newly built price ladder.
        TableDataI data2 = convertBookToVertical(normalBook);
        tableDataSource.setData(data);
        
        
        
        tableDataSource.update(data2);
        
        
    }
    
    
    
    
    public void trade(boolean buy) {
        // Passing col -1 takes the quantity from the field and derives the price from the combo
        // and tick offset. A trigger of 0 means no stop.
        trade(buy, -1,0 ,0,-1);
    }
    
    public void trade(boolean buy, double price, double trigPrice, long qty,int col) {
        try {    
            //fix problem of rounding of numbers
            price = round(price, 9); trigPrice = round(trigPrice, 9);
            
            // The click time and last round trip are taken before any validation, so they reflect
            // when the user acted.
            Long click_time = application.getPerfomanceManager().getServerTime();
            Long rt = application.getPerfomanceManager().getLastRoundTrip();
            
            if (stockInstrumentId != null && stockTrading != null) {
                
                long quantity = 0;
                Date validity = null;
                
                //checking quantity                 
                if ((col != tableDataSource.PL_TF_COL_INDEX  &&  quantityField != null && quantityField.isVisible()  ) || col == -1) {
                    quantityField.check();
                    quantity = quantityField.getNumber().longValue();
                }
                else {//no colpo d'occhio
                    quantity = qty;
                }
                
                
                
                // This error carries a label so the handler below can show it as a bad-format
                // message.
                if (quantity <= 0) {
                    ApplicationException exception = new ApplicationException(666908, new Object[]{"Quantita'"});
                    throw exception;
                }
                
                String tradeAccountParameter = stockPFUpdateListener.getAccount();
                if (tradeAccountParameter == null) {
                    ApplicationException exception = new ApplicationException(667029);
                    throw exception;
                }
                String trigParam = null;
                //type of stop parameter
                
                if (trigPrice > 0) {//check only if the trigger price is positive
                    if(!bookVerticalInfo.getMktStopOn()) {
                        String parameters[] = stockTrading.getConditionalParameters();
                        List list = Arrays.asList(parameters);
                        //check for available trigger parameter
                        if (buy) {
                            // For a buy, TRD0 is preferred over ASK0. If neither is offered, the
                            // stop cannot be placed.
                            if (list.contains("TRD0") || list.contains("ASK0")) {//chek for ask0 or tr0
                                if(list.contains("TRD0"))
                                    trigParam = "TRD0";
                                else
                                    trigParam = "ASK0";
                            }
                            else {
                                ApplicationException exception = new ApplicationException(666101, application.getResourceString("STP_IW_NOT_AVAILABLE"));
                                throw exception;
                            }
                        }
                        else {
                            
                            // For a sell, TRD1 is preferred over BID1.
                            if (list.contains("TRD1") || list.contains("BID1")) {//chek for bid1 or tr1
                                if(list.contains("TRD1"))
                                    trigParam = "TRD1";
                                else
                                    trigParam = "BID1";                                
                                
                            }
                            else {
                                ApplicationException exception = new ApplicationException(666101, application.getResourceString("STP_IW_NOT_AVAILABLE"));
                                throw exception;
                            }
                        }
                    }
                    else {//market stop
                        //check for SMK, otherwise, check SMK0 or SMK1
                        if (sMKfound) {
                            trigParam = "SMK";
                        }
                        else {
                            if (sMK0found  && buy)
                                trigParam = "SMK0";
                            else if (sMK1found && !buy)
                                trigParam = "SMK1";
                            else {
                                ApplicationException exception = new ApplicationException(666100, application.getResourceString("STP_MKT_NOT_AVAILABLE"));
                                throw exception;
                            }
                        }
                        
                    }
                    
                    
                }
                
                
                String priceParam = null;
                //check price parameter
                if (col < 0) {//no column given
                    
                    if (priceCombo != null && priceCombo.isVisible())
                        priceParam = stockTrading.getPriceParameters()[priceCombo.getSelectedIndex()];                
                    else 
                        priceParam = "LDP";
                    
                    
                    if (priceParam.equals("ECO") || priceParam.equals("MTL")) {
                        price = 0d;
                    }
                    else {//check pzo parameter
                        
                        boolean tickVarIsPresent = false;
                        String bar[] = bookVerticalInfo.getOeBarComposition();
                        int i=0;
                        for (;i<bar.length;i++) {
                            if (bar[i].equals("PzoField")) {
                                tickVarIsPresent = true;
                                break;
                            }
                        }
                        if(priceField != null && tickVarIsPresent){
                            Number p = getLastPrice();
                            if (p != null) {
                                price = round(p.doubleValue(), 9);                            
                                if (price  > 0) {
                                    BigDecimal tick0 = (BigDecimal) anag.getFieldValue(9);
                                    int tickCount = ticksVal[priceField.getSelectedIndex()];
                                    
                                    int count = Math.abs(tickCount);
                                    BigDecimal tick = tick0;
                                    BigDecimal result = DynamicTickDecoder.numberToBigDecimal(p);
                                    // This moves the last price by the selected number of ticks,
                                    // one tick per step. It goes up when the offset is positive
                                    // and down when it is negative. With a last price of 10.00,
                                    // offset +3 and tick 0.01, the price becomes 10.03. An offset
                                    // of 0 keeps the last price.
                                    for (i=0; i<count;i++) {
                                        
                                        if (tickCount > 0) {
                                            
                                            tick = dynamicTickDecoder.findDinamicTick(new Double(result.doubleValue() + (tick==null?tick0.doubleValue():tick.doubleValue())));
                                            result = result.add((tick==null?tick0:tick)  );
                                            
                                        }
                                        else {
                                            
                                            tick = dynamicTickDecoder.findDinamicTick(result);
                                            result = result.subtract((tick==null?tick0:tick)  );
                                            
                                        }
                                    }
                                    price = result.doubleValue();                           
                                }
                                else
                                    price = 0.0;
                            }
                            else
                                price = 0.0;
                            
                        }
                        else
                            price = -1;
                    }
                    
                    
                }
                else if (trigParam == null){
                    priceParam = "LDP";
                    //price not changed
                }
                else {
                    if (priceCombo != null && priceCombo.isVisible()) {
                        priceParam = stockTrading.getPriceParameters()[priceCombo.getSelectedIndex()];
                        //ldp order: the price is the trigger price moved by the selected ticks
                        if (priceParam.equals("LDP")) {
                            //check tick variation
                            
                            boolean tickVarIsPresent = false;
                            String bar[] = bookVerticalInfo.getOeBarComposition();
                            int i=0;
                            for (;i<bar.length;i++) {
                                if (bar[i].equals("PzoField")) {
                                    tickVarIsPresent = true;
                                    break;
                                }
                            }
                            
                            // This is -1 whenever no tick-moved price can be derived, so the order
                            // is rejected as a bad price instead of sent.
                            if (priceParam.equals("LDP") && priceField != null && priceField.isVisible() && tickVarIsPresent) {
                                if(trigPrice > 0) {
                                    BigDecimal tick0 = (BigDecimal) anag.getFieldValue(9);
                                    int tickCount = ticksVal[priceField.getSelectedIndex()];
                                    
                                    
                                    
                                    int count = Math.abs(tickCount);
                                    
                                    BigDecimal tick = tick0;
                                    BigDecimal result = DynamicTickDecoder.numberToBigDecimal(new Double(trigPrice));
                                    
                                    for (i=0; i<count;i++) {
                                        
                                        if (tickCount > 0) {
                                            
                                            
                                            tick = dynamicTickDecoder.findDinamicTick(new Double(result.doubleValue()+ (tick==null?tick0.doubleValue():tick.doubleValue())));
                                            result = result.add((tick==null?tick0:tick)  );
                                            
                                        }
                                        else {
                                            
                                            tick = dynamicTickDecoder.findDinamicTick(result);
                                            result = result.subtract((tick==null?tick0:tick)  );
                                            
                                        }
                                    }
                                    price = result.doubleValue();
                                }
                                else {
                                    price = -1;
                                }
                            }
                            else {
                                
                                price = -1;
                                
                            }
                        }
                        
                        
                        
                    }
                    else {
                        priceParam = "ECO";
                    }
                }
                
                
                //check price parameter
                if (price < 0 || (!priceParam.equals("ECO") && !priceParam.equals("MTL") && price == 0.0)) {
                    ApplicationException exception = new ApplicationException(666908, new Object[]{ application.getResourceString("LONG_PZO_LABEL") });
                    throw exception;
                    
                }
                else if (priceParam.equals("ECO") && price != 0.0) {
                    ApplicationException exception = new ApplicationException(666909, new Object[]{application.getResourceString("LONG_PZO_LABEL") });
                    
                    
                    throw exception;
                    
                    
                }
                
                else if (priceParam.equals("MTL") && price != 0.0) {
                    ApplicationException exception = new ApplicationException(666909, new Object[]{application.getResourceString("LONG_PZO_LABEL") });
                    
                    
                    throw exception;
                    
                    
                }
                
               
                String qtaParam = null;
                
                // A buy stop whose trigger is at or below the last price, or below the bid, only
                // shows a warning and sends nothing. The check is skipped when either price is
                // missing or 0.
                if (trigParam != null  && buy) {
                    Number last = getLastPrice();
                    Number bidPrice =  (Number)  normalBook.getRowDataField(0, 3);
                    double bidP = 0.0;
                    double lastP = 0.0;
                    if (bidPrice != null)
                        bidP = bidPrice.doubleValue();
                    if (last != null)
                        lastP  = last.doubleValue();
                    
                    if (bidP !=  0.0 && lastP != 0.0 && (trigPrice <= lastP || trigPrice < bidP )) {
                        application.showMessageDialog(application.getResourceString("SPREAD_BOOK_WARNING"),
                                null, new Dimension(200, 120));
                        return;
                        
                    }
                }
                else if (trigParam != null && !buy) {
                    Number last = getLastPrice();
                    Number askPrice =  (Number) normalBook.getRowDataField(0, 6);
                    double askP = 0.0;
                    double lastP = 0.0;
                    if (askPrice != null)
                        askP = askPrice.doubleValue();
                    if (last != null)
                        lastP  = last.doubleValue();
                    
                    if (askP !=  0.0 && lastP != 0.0 && (trigPrice >= lastP || trigPrice > askP)) {
                        application.showMessageDialog(application.getResourceString("SPREAD_BOOK_WARNING"),
                                null, new Dimension(200, 120));
                        return;
                        
                    }
                }
                
                
                
                // A false result from checkWarning ends the trade silently.
                if (!checkWarning(price, quantity))
                    return;
                
                
                if(qtaParam != null &&!qtaParam.equals("") && !qtaParam.equals("none")&& priceParam.equals("MTL")) {
                    throw new ApplicationException(668016);
                }                
                
                
                // "C" marks a buy and "V" a sell. Quantity, price, type and stop are passed
                // through as validated above.
                OrderEntryVerify verifyOrder =  new OrderEntryVerify(stockInstrumentId,buy?"C":"V",
                        quantity, 
                        price,
                        null,//validity 
                        qtaParam,//quantita visualizzata
                        priceParam,//order type
                        "VSC",//order duration
                        null,//order type price
                        0l,
                        trigPrice,//stop price
                        trigParam,//TRP,TRG type stop parameter
                        tradeAccountParameter,
                        "VERT");
                application.getOrderEntryManager().tradeOther(verifyOrder, this,anag,!application.getUserSetup().getEnableDom(),click_time,rt);
                        
            }
            else if (stockTrading == null) {
                application.showMessageDialog( application.getResourceString("CODE2_WARNING"));
            }
            
            
        }
        catch(ApplicationException e) {
            
            String text = null;
            
            // These codes read the first error parameter, so they must always be thrown with at
            // least one parameter.
            if(e.getErrorCode()==666908 || e.getErrorCode()==666907|| e.getErrorCode()==666903) {
                text = application.getResourceStringParameter("BAD_FORMAT_WARNING",e.getErrorParameters()[0]);
                application.showMessageDialog( text);
            }
            else if(e.getErrorCode()==666909) {
                
                text = application.getResourceString("PRC2_WARNING");
                application.showMessageDialog( text);
                
            }
            else if(e.getErrorCode()==666900) {
                
                text = application.getResourceString("DATE6_WARNING");
                application.showMessageDialog( text);
                
            }
            else if(e.getErrorCode()==666902) {
                
                text = application.getResourceString("DATE7_WARNING");
                application.showMessageDialog( text);
                
            }
            
            else if(e.getErrorCode()==666100) {
                
                text = application.getResourceString("STP_MKT_NOT_AVAILABLE");
                application.showMessageDialog( text);
                
            }
            else if(e.getErrorCode()==666101) {
                
                text = application.getResourceString("STP_IW_NOT_AVAILABLE");
                application.showMessageDialog( text);
                
            }
            else if(e.getErrorCode() == 668016) {
                application.showMessageDialog( application.getResourceString("MTL_NOT_COMPATIBLE_WARNING"),application.getResourceString("WARNING_LABEL"),
                        new Dimension(300,90));
            }
            else {
                application.handleException( e);
                
            } 
        }
        catch (Exception e) {
            application.handleException(e);
        }
        
        return;
    }
    
    
    
    
    
    /**
     * The order is built on a worker thread. Every failure in doInBackground reaches doAfter
     * through get().
     */
    public void closePosition(boolean ldp) {
        
        
        InternalWindowSwingWorker<Boolean,Object> worker = new InternalWindowSwingWorker<Boolean,Object>() {
            
            
            @Override
            protected Boolean doInBackground() throws Exception {
                
                Long click_time = application.getPerfomanceManager().getServerTime();
                Long rt = application.getPerfomanceManager().getLastRoundTrip();
                
                if (stockInstrumentId != null && stockTrading != null) { 
                    
                    Number priceNum       = null;
                    
                    // For LDP, the close price is the last price moved by the tick offset. Unlike
                    // trade, this also needs priceField to be visible.
                    if (ldp) {
                        
                        boolean tickVarIsPresent = false;
                        String bar[] = bookVerticalInfo.getOeBarComposition();
                        int i=0;
                        for (;i<bar.length;i++) {
                            if (bar[i].equals("PzoField")) {
                                tickVarIsPresent = true;
                                break;
                            }
                        }
                        if(priceField != null && priceField.isVisible() && tickVarIsPresent && getLastPrice() != null) {
                            
                            if (round(getLastPrice().doubleValue(), 9) > 0) {
                                BigDecimal tick0 = (BigDecimal) anag.getFieldValue(9);
                                int tickCount = ticksVal[priceField.getSelectedIndex()];
                                
                                int count = Math.abs(tickCount);
                                BigDecimal tick = tick0;
                                Number p         = getLastPrice();
                                BigDecimal result = DynamicTickDecoder.numberToBigDecimal(p);
                                for (i=0; i<count;i++) {
                                    
                                    if (tickCount > 0) {
                                        
                                        tick = dynamicTickDecoder.findDinamicTick(new Double(result.doubleValue()+ (tick==null?tick0.doubleValue():tick.doubleValue())));
                                        result = result.add((tick==null?tick0:tick)  );
                                        
                                    }
                                    else {
                                        
                                        tick = dynamicTickDecoder.findDinamicTick(result);
                                        result = result.subtract((tick==null?tick0:tick)  );
                                        
                                    }
                                }
                                priceNum = result.doubleValue();  
                                System.out.println(">>>>>>>>>>>>> closePosition priceNum = "+priceNum);
                            }
                            else {
                                priceNum = null;
                                
                            }
                            
                            
                        }
                        else
                            priceNum = null;
                        
                    }
                    
                    // If an LDP close cannot derive a price, it is rejected as a bad-format price.
                    // A non-LDP close is sent with price 0.
                    if (ldp && priceNum == null) {
                        ApplicationException exception = new ApplicationException(666908, new Object[]{ application.getResourceString("LONG_PZO_LABEL") });
                        throw exception;
                        
                    }
                    
                    
                    long quantity         = 0;
                    
                    double price = priceNum == null ? 0.0 : round(priceNum.doubleValue(), 9);                    
                    double trigPrice = 0.0;
                    Date validity  = null;
                    // The close is checked with a quantity of 0. A false result ends it and
                    // returns false, so nothing is sent.
                    if (!checkWarning(price,0))
                        return false;
                    
                    String tradeAccountParameter = stockPFUpdateListener.getAccount();
                    if (tradeAccountParameter == null) {
                        ApplicationException exception = new ApplicationException(667029);
                        throw exception;
                    }
                    
                    // The side is always "C" and quantity, type and duration are left empty here.
                    // What to close is left to the order entry manager's closePosition.
                    OrderEntryVerify verifyOrder =  new OrderEntryVerify(stockInstrumentId,"C",
                            quantity,//deafult value
                            price,
                            null,//validity
                            null,//quantita visualizzata
                            null,//order type
                            null,//order duration
                            null,//order type price
                            0l,
                            trigPrice,
                            null,
                            tradeAccountParameter,
                            "FCOE");
                    
                    application.getOrderEntryManager().closePosition(verifyOrder,anag,tradeAccountParameter,VerticalMatrixWindow.this ,click_time,rt);
                        
                }
                
                return true;
                
            }
            
            
            
            // If stockTrading is null, doInBackground does nothing and returns true, so the
            // warning is raised here instead.
            @Override
            protected void doAfter() {
                
                if (stockInstrumentId != null && stockTrading != null) { 
                    
                    try {
                        // The result is not used. get() is called only to rethrow what
                        // doInBackground threw, wrapped in ExecutionException.
                        Boolean b = get();
                        
                        
                    } catch (InterruptedException e) {
                        LoggingService.getDefaultLogger().logError(this,e);
                        e.printStackTrace();
                    }
                    catch (ExecutionException e) {
                        // Only 666908 gets its own dialog. Every other exception from the worker
                        // goes to the generic handler.
                        if (e.getCause() instanceof Exception ) {
                            
                            if (e.getCause() instanceof ApplicationException) {
                                ApplicationException ae = (ApplicationException)e.getCause();
                                if(ae.getErrorCode()==666908) {
                                    String text = application.getResourceStringParameter("BAD_FORMAT_WARNING",
                                            ae.getErrorParameters()[0]);
                                    
                                    application.showMessageDialog( text);
                                }
                                else {
                                    application.handleException( e);
                                    
                                }
                            }
                            else {
                                application.handleException( e);
                                
                            }
                            
                            
                        }
                        else
                            LoggingService.getDefaultLogger().logError(this,e);
                        
                        e.printStackTrace();
                    }
                }
                else  if (stockTrading == null) {
                    application.showMessageDialog(application.getResourceString("CODE2_WARNING"));
                }
            }
            
        };
        worker.executeEhanced(VerticalMatrixWindow.this); 
    }    
}
