package it.milevo.app.redux.application;

import it.milevo.app.redux.application.bean.BookVerticalInfo;
import it.milevo.app.redux.application.bean.HotKey;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ScrollListener;
import it.milevo.app.redux.awt.SpinButton;
import it.milevo.app.redux.awt.ui.QtInternalFrameUIKid;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.sharedobjects.VerifyOrderResult;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.NumberTransformerI;
import it.milevo.app.redux.util.VerticalOEntry;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.Date;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.plaf.InternalFrameUI;

public class VerticalMatrixWindow extends InternalWindowDropTarget implements VerticalOEntry, HotKeyI {

    protected DataI anag;
    protected TableDataSource tStockPFDataSource;
    protected BigDecimal[] pricesNum;
    protected String stockInstrumentId = null;
    protected JPanel toolbar;
    protected SpinButton oebScrollButton;
    protected DynamicTickDecoder dynamicTickDecoder;
    protected BookVerticalInfo bookVerticalInfo;
    protected JPanel south;
    protected JScrollPane p;
    protected Color bgColor;
    private GraphicUtil.JPanelWithInsets orderEntryPanel;
    
    /**
     * Sends the order(s) for the current instrument. With _xml null it places a single trade;
     * otherwise it verifies the order from _xml and inserts the resulting parent and linked orders
     * as one group.
     */
    public void verifyAndInsertOrders(String _xml, String _side, long _qty, double _price, String _qty_val, String _price_val, double _stopPrice, String _stopPrice_val, String tradeAccount) {
        try {
            // Server time and last round trip are read before any check, so both trades carry
            // timing taken at the click.
            Long click_time = application.getPerfomanceManager().getServerTime();
            Long rt = application.getPerfomanceManager().getLastRoundTrip();
            // If checkWarning returns false, nothing is sent and no message is shown.
            if (checkWarning(_price, _qty)) {
                if (_xml == null) {

                    // A stop price given as text but parsed to 0 counts as undefined; the 668014
                    // thrown here is turned into a dialog in the catch below.
                    if (_stopPrice_val!=null && _stopPrice==0)
                            throw new ApplicationException(668014L, new Object[]{application.getResourceString("DC_triggerPrice")});

                    OrderEntryVerify oev=new OrderEntryVerify(stockInstrumentId, _side, _qty, _price,null,_qty_val, _price_val, "VSC",null,0l, _stopPrice, _stopPrice_val, tradeAccount,"DEFLT");
                    TableDataI stockInfoData=application.getStockAnagManager().getStocksFromInstrumentIds(
                        new String[]{stockInstrumentId});
                    application.getOrderEntryManager().trade(oev,this,
                        stockInfoData.getRowData(0),click_time,rt);
                } else {
                    OrderEntryVerify oev=new OrderEntryVerify(stockInstrumentId, _side, _qty, _price,null,_qty_val, _price_val, "VSC",null,0l, 0d, null, tradeAccount, stockInstrumentId, _xml,null,null,null,"0","DEFLT");
                    // This local anag shadows the field, so the alias below uses this fresh
                    // lookup, not the window's cached row.
                    DataI anag=application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);
                    VerifyOrderResult[] results=application.getOrderEntryManager().verifyMultipleDynamicOrders(this,anag,new OrderEntryVerify[]{oev},"0",false,click_time,rt);
                    if (results!=null) {
                        // the first result is the parent order, the others are linked to it
                        Number fatherNum=results[0].getOrderId();
                        // Each row is {orderId, parentId}; row 0 is the parent and keeps a null
                        // parentId. For results with ids 10, 11, 12 this gives
                        // {{10,null},{11,10},{12,10}}.
                        Number[][] orderNums=new Number[results.length][2];
                        orderNums[0][0]=fatherNum;

                        for (int i=1;i<results.length;i++) {
                            orderNums[i][0]=results[i].getOrderId();
                            orderNums[i][1]=fatherNum;
                        }

                        Date d=new Date(System.currentTimeMillis());
                        String date=application.getMonthTimeFormat().format(d);
                        // Alias is field 1 of the instrument row, a space, then the current time
                        // in the month-time format.
                        String alias=anag.getFieldValue(1)+" "+date;
                        application.getOrderEntryManager().insertMultipleOrders(orderNums,alias);
                    }               
                }
            }

        } catch (Exception ex) {
            // Only error codes 668014 and 668015 get a dialog, showing their first parameter; any
            // other exception goes to handleException.
            if (ex instanceof ApplicationException) {
                ApplicationException ae=(ApplicationException) ex;
                if (ae.getErrorCode()==668014)
                    application.showMessageDialog("Undefined: "+ae.getErrorParameters()[0]);
                else if (ae.getErrorCode()==668015)
                    application.showMessageDialog("Malformat: "+ae.getErrorParameters()[0]);
            } else
                application.handleException(ex);
        }
    }

    /**
     * Places a sell and a buy with the same quantity and account in one multiTrade call, sell
     * first. Both prices are unboxed, so neither may be null.
     */
    public void verifyAndInsertTwoOrders(long _qty, Double SellPrc,Double BuyPrc,String account) {
        Long click_time = application.getPerfomanceManager().getServerTime();
        Long rt = application.getPerfomanceManager().getLastRoundTrip();
        OrderEntryVerify oevSell=new OrderEntryVerify(getStockInstrumentId(), HotKey.SELL_SIGN, _qty,SellPrc.doubleValue(),null,null, null, "VSC",null,0l, 0d, null, account, "DEFLT");
        OrderEntryVerify oevBuy=new OrderEntryVerify(getStockInstrumentId(), HotKey.BUY_SIGN, _qty,BuyPrc.doubleValue(),null,null, null, "VSC",null,0l, 0d, null, account, "DEFLT");
        // One instrument row per order, in the same order as the order array.
        application.getOrderEntryManager().multiTrade(new OrderEntryVerify[]{oevSell,oevBuy}, this, new DataI[] {
            application.getStockAnagManager().getRowAnagFromInstrumentId(getStockInstrumentId()),
            application.getStockAnagManager().getRowAnagFromInstrumentId(getStockInstrumentId())}, click_time, rt);
    }

    /**
     * Reads live prices and tick from the enclosing window on every call. The shortcut characters
     * can be changed later; the shortcut flags are fixed at construction.
     */
    public class NumberTransformer implements NumberTransformerI {

        private char charPrice;
        private char charBid;
        private char charAsk;
        private boolean priceShortcut;
        private boolean bidShortcut;
        private boolean askShortcut;
        private boolean isKMShortcutOn;

        public NumberTransformer(char charPrice, char charBid, char charAsk, boolean priceShortcut, boolean bidShortcut, boolean askShortcut, boolean isKMShortcutOn) {
            this.charPrice =charPrice;
            this.charBid =charBid;
            this.charAsk =charAsk;
            this.priceShortcut= priceShortcut;
            this.bidShortcut= bidShortcut;
            this.askShortcut= askShortcut;
            this.isKMShortcutOn = isKMShortcutOn;
        }

        public Number getPrice() {
            return VerticalMatrixWindow.this.getLastPrice(VerticalMatrixWindow.this.stockInstrumentId);
        }

        public Number getBid() {
            return VerticalMatrixWindow.this.getBidPrice();
        }

        public Number getAsk() {
            return VerticalMatrixWindow.this.getAskPrice();
        }

        public Number getTick() {
            // Tick is field 9 of the instrument row; null until that row is loaded.
            if(anag != null)
                return (Number)anag.getFieldValue(9);
            else
                return null;
        }

        public DynamicTickDecoder getDynamicTickDecoder() {
            return dynamicTickDecoder;
        }
            
        public char getCharOfPrice()
        {
            return charPrice;
        }
        
        public char getCharOfBid()
        {
            return charBid;
        }
        
        public char getCharOfAsk()
        {
            return charAsk;
        }
        
        public void setCharOfPrice( char c )
        {
            charPrice = c;
        }
        
        public void setCharOfBid( char c )
        {
            charBid = c;
        }
        
        public void setCharOfAsk( char c )
        {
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
        public boolean isKMShortcutOn(){
            return isKMShortcutOn;
        }

    }

    public BookVerticalInfo getBookVerticalInfo() {
        return bookVerticalInfo;
    }

    public void reloadLayout() {
        super.reloadLayout();
        bgColor=application.getBackgroundColor();

        ((GraphicUtil.GradientPanel)orderEntryPanel).setColor1(Color.CYAN);
        ((GraphicUtil.GradientPanel)orderEntryPanel).setColor2(Color.RED);  

        if (p!=null)
            p.setBackground(bgColor);
        // Each scroll-button click moves the toolbar view by 10 pixels, while moveLeft and
        // moveRight move it by 30.
        if (oebScrollButton!=null) {
            oebScrollButton.setBgColor(bgColor);
            oebScrollButton.setBackground(bgColor);
            ScrollListener sl=new ScrollListener() {

                public void actionPerformed(ActionEvent e) {
                    Rectangle rect=toolbar.getVisibleRect();
                 
                    if( direction == ScrollListener.RIGHT ) {
                        toolbar.scrollRectToVisible(new Rectangle(rect.x+10,rect.y,rect.width+10,1));
                    } else {
                        toolbar.scrollRectToVisible(new Rectangle(rect.x-10,rect.y,rect.width-10,1));
                    }
                }
            };
            oebScrollButton= new SpinButton(SpinButton.HORIZONTAL,sl,Color.lightGray,4,bgColor,bgColor) {

                public void moveLeft() {
                    Rectangle rect=toolbar.getVisibleRect();
                    toolbar.scrollRectToVisible(new Rectangle(rect.x-30,rect.y,rect.width-30,1));
                }

                public void moveRight() {
                    Rectangle rect=toolbar.getVisibleRect();
                    toolbar.scrollRectToVisible(new Rectangle(rect.x+30,rect.y,rect.width+30,1));
                }
            };
            oebScrollButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, bgColor),BorderFactory.createEmptyBorder(6,0, 6, 0)));
        }
        if (orderEntryPanel!=null)
          orderEntryPanel.setBackground(bgColor);
        if (south!=null)
            south.setBackground(bgColor);
        // The toolbar is rebuilt before the layout is invalidated and validated, so the new
        // colours and contents are laid out together.
        reloadToolbar();
        invalidate();
        validate();
    }
    /**
     * BigDecimal is built from the exact binary value of the double, and ties round toward zero.
     * For example, round(0.125, 2) gives 0.12, since 0.125 is stored exactly.
     */
    public double round(double valueToRound, int decimalDigits)
     {
         BigDecimal bd = new BigDecimal(valueToRound);
         bd = bd.setScale(decimalDigits, BigDecimal.ROUND_HALF_DOWN);
         return bd.doubleValue();
     }
     
     public Object[] getPriceBackground(Object price) {
     	return null; 
     }
     public Number getMaxPrice(){
     return null;	
     }
     public Number getMinPrice(){
         return null;   
         }
     
    /**
     * TRUE only when field 36 of the instrument row is "1" and the price at ladder row i equals
     * the nonzero value in field 41 of data-source row 0. i must be a valid index into pricesNum.
     */
    public Boolean getBidPriceBorderFlag( int i ) {
        Boolean priceFlag = Boolean.FALSE;
        if (anag != null) {
            String flagMM = (String)anag.getFieldValue(36);
            if(flagMM != null && flagMM.equals("1")) {
                Number price = pricesNum[i];
                Number mmbidPrice = (Number) tStockPFDataSource.getDataSource().getRowDataField(0, 41);
                if (mmbidPrice != null && mmbidPrice.doubleValue() != 0D && mmbidPrice != null && mmbidPrice.doubleValue() != 0D
                         && price != null && price.doubleValue() == mmbidPrice.doubleValue()) {
                    priceFlag = Boolean.TRUE;
                }            
            }
        }
        return priceFlag; 
    }

    /**
     * Same rule as the bid flag, compared against field 43.
     */
    public Boolean getAskPriceBorderFlag( int i ) {
        Boolean priceFlag = Boolean.FALSE;
        if (anag != null) {
            String flagMM = (String)anag.getFieldValue(36);
            if(flagMM != null && flagMM.equals("1")) {            
                Number price = pricesNum[i];
                Number mmaskPrice = (Number) tStockPFDataSource.getDataSource().getRowDataField(0,43);
                if (mmaskPrice != null && mmaskPrice.doubleValue() != 0D && price != null && price.doubleValue() == mmaskPrice.doubleValue()) {
                    priceFlag = Boolean.TRUE;
                }
            }
        }
        return priceFlag; 
    }

    public Boolean getBidPriceBorder( Object price,int i ) {
        return null;
    }
    
    public Boolean getAskPriceBorder( Object price,int i ) {
        return null;
    }
        
    /**
     * The given UI is ignored. QtInternalFrameUIKid is always installed, so a look-and-feel update
     * cannot replace it.
     */
    public void setUI( InternalFrameUI ui ){
        super.setUI(new QtInternalFrameUIKid(this));
    }

    
}
