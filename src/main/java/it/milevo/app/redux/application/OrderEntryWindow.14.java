package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.HotKeyActionListener;
import it.milevo.app.redux.application.bean.HotKey;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.dialog.BookTemplatesDialog;
import it.milevo.app.redux.application.dialog.NoteAddRemoveDialog;
import it.milevo.app.redux.application.panel.ExternalContract;
import it.milevo.app.redux.application.panel.QuantityHeavyComponent;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.sharedobjects.VerifyOrderResult;
import it.milevo.app.redux.table.BookUpdateListener;
import it.milevo.app.redux.table.CopyTable;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.NumberTransformerI;
import it.milevo.app.redux.util.OrderBookI;
import it.milevo.app.redux.util.OrderEntry;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Date;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;

public class OrderEntryWindow extends InternalWindowDropTarget implements OrderEntry, HotKeyI, OrderBookI{

    private int status = 0;
    /**
     * A 5-row book always subscribes with type 0, whatever updateType holds.
     */
    private int rowsNum = 5;

    //*** colors
    protected Color bgColor;
    protected Color menuColor;
    protected Color popupBgColor;

    protected Font df;

    protected ExternalContract timesAndSalesPanel;

    protected JTable tUpperInfo;
    protected Table tUpperBook;

    protected Table  tBook;

    protected JMenu settingsMenu;
    protected JMenu settingsMenu2;

    protected QuantityHeavyComponent quantityHeavyComponent;

    protected TableDataSource tBookDataSource;

    /**
     * Value 2 makes book updates compute levels before display.
     */
    protected int updateType = 1;

//subscribed data
    protected TableDataI stockInfoData;
    protected StockTrading stockTrading;

    //identifications
    protected String stockInstrumentId;

    protected DynamicTickDecoder priceTickDecoder;

    protected PortafoglioUpdateListner portafoglioListner;

    protected JPopupMenu bookPopup;


    protected ActionTemplate deleteAllOrders;

    protected DetachInternalWindowAction detachAllTickAction;
    protected ConfBookAction confBookAction;
    protected ConfContractAction confContractAction;

    /**
     * When false, book updates skip the heavy-quantity component.
     */
    protected boolean enableHeavyQuantity = true;

    /**
     * Name shown in the settings menus and passed to child windows.
     */
    protected String bookTemplateName = "default_book";
    protected String setupStr;

    public int getRowsNum(){
        return rowsNum;
    }


    public ActionListener getHotKeyActionListener(HotKey hk){
        return new HotKeyActionListener (application, this, hk);
    }

    public String getAccount(){
        return portafoglioListner.getAccount();
    }

    public Number getLastPrice() { return getLastPrice(stockInstrumentId); }
    /**
     * Tick is field 9 of the first stock-info row. Unlike NumberTransformer.getTick, this version
     * needs stockInfoData to be set.
     */
    public Number getTick() { return (Number) stockInfoData.getRowData(0).getFieldValue(9) ; }

    public DynamicTickDecoder getDynamicTickDecoder() { return priceTickDecoder; }

    public Number getDefaultQtyFromAnag() { return application.getUserSetup().getDefultQuantity(stockInfoData.getRowData(0)); }

    /**
     * Market code is stock field 4.
     */
    public String getMarket() { return (String) getStockFieldValue(4); }

    public String getStockInstrumentId() { return stockInstrumentId; }

    public Number getQty(){
        Object qty = tUpperInfo.getValueAt(1, 3);
        // A missing cell or the "--" placeholder gives a quantity of 0.0. Any other value must be
        // a Number, or the cast fails.
        return (qty != null && !qty.equals("--")) ? (Number) qty : new Double(0.);
    }

    /**
     * Tradable only when both an instrument id and trading data are present.
     */
    public boolean isTradable(){ return (stockInstrumentId != null) && (stockTrading != null); }

    /**
     * Sends a sell and a buy of the same quantity in one multiTrade call. Unlike
     * verifyAndInsertOrders, it skips checkWarning. Both prices are unboxed, so neither may be
     * null.
     */
    public void verifyAndInsertTwoOrders(final long qty, final Double SellPrc, final Double BuyPrc,final String account) {
        // Click time and last round trip are read before the orders are built and are passed with
        // them.
        Long click_time = this.application.getPerfomanceManager().getServerTime();
        Long rt = this.application.getPerfomanceManager().getLastRoundTrip();

            OrderEntryVerify oevSell = new OrderEntryVerify(this.stockInstrumentId,
                    HotKey.SELL_SIGN,
                    qty,
                    SellPrc.doubleValue(),
                    null,
                    null,
                    null,
                    "VSC",
                    null,
                    0L,
                    0d,
                    null,
                    account, "DEFLT");
            OrderEntryVerify oevBuy = new OrderEntryVerify(this.stockInstrumentId,
                     HotKey.BUY_SIGN,
                    qty,
                    BuyPrc.doubleValue(),
                    null,
                    null,
                    null,
                    "VSC",
                    null,
                    0L,
                    0d,
                    null,
                    account, "DEFLT");
            // The same stock row is given once per order, in the same sell-then-buy order as the
            // array.
            application.getOrderEntryManager().multiTrade(new OrderEntryVerify[]{oevSell, oevBuy}, this, new DataI[]{ stockInfoData.getRowData(0), stockInfoData.getRowData(0) },click_time,rt);
    }//verifyAndInsertTwoOrders

    public void verifyAndInsertOrders(final String xmlCondition,
			                final String sign, final long qty, final double prc,
			                final String qtyParam, final String priceParam, final double trigPrc,
			                final String trigParam, final String tradeAccountParameter) {
	try{
       Long click_time = this.application.getPerfomanceManager().getServerTime();
       Long rt = this.application.getPerfomanceManager().getLastRoundTrip();
       // When checkWarning declines, nothing is sent and no message is shown here.
       if (! checkWarning(prc, qty)) { return; } //if
	// With no condition, one plain order is sent through trade. With a condition, the order
	// carries the condition and is verified as a dynamic order, then grouped under a father order.
	if(xmlCondition==null){
        // a trigger parameter without a trigger price is not accepted
        if ( ( trigParam != null ) && ( trigPrc == 0.0 ) )
        	throw new ApplicationException(668014L, new Object[] { getResourceString("DC_triggerPrice") });
            OrderEntryVerify oev = new OrderEntryVerify(this.stockInstrumentId,
                sign,
                qty,
                prc,
                null,
                 qtyParam,
                 priceParam,
                "VSC",
                null,
                0L,
                trigPrc,
                trigParam,
                tradeAccountParameter,
                "DEFLT");
           application.getOrderEntryManager().trade(oev, this, stockInfoData.getRowData(0),click_time,rt);
        }else{
		OrderEntryVerify oev = new OrderEntryVerify(this.stockInstrumentId,
			                sign,
			                qty,
			                prc,
			                null,
                        qtyParam,
                        priceParam,
                        "VSC",
                        null,
                        0L,
                        0d,
                        null,
                        tradeAccountParameter,
                        this.stockInstrumentId,
                        xmlCondition,
                        null,
                        null,
                        null,
                        "0",
                         "DEFLT");
			DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(this.stockInstrumentId);
			VerifyOrderResult[] results = application.getOrderEntryManager().verifyMultipleDynamicOrders(this, anag, new OrderEntryVerify[]{oev},"0",false,click_time,rt);
			// When verification returns null, nothing is grouped or inserted.
			if ( results != null ) {
			    // the first order is the father of all the following ones
			    Number fatherNum = results[0].getOrderId();
			    // Each row holds an order id and its father id. The father's row keeps a null
			    // parent. Example: results with ids 10, 11, 12 give {{10,null},{11,10},{12,10}}.
			    Number [][]orderNums = new Number[results.length][2];
			    orderNums[0][0] = fatherNum;
			    for ( int i = 1 ; i < results.length ; i ++ ) {
			        orderNums[i][0] = results[i].getOrderId();
			        orderNums[i][1] = fatherNum;
			    } //for
			    Date d = new Date(System.currentTimeMillis());
			    String date = application.getMonthTimeFormat().format(d);
			    // Alias is anagraphic field 1, a space, then the current time in the application's
			    // month-time format.
			    String alias = ""+anag.getFieldValue(1) + " " + date;
			    application.getOrderEntryManager().insertMultipleOrders(orderNums, alias);
			} //if
          }//else
        
        }catch(Exception ex) {
            // Errors that are not ApplicationException go to the generic handler. An
            // ApplicationException with a code other than 668014 or 668015 is dropped without any
            // message.
            if ( ! ( ex instanceof ApplicationException) )
            {
                application.handleException(ex);
                return;
            } //if

            ApplicationException ae = (ApplicationException)ex;
            if ( ae.getErrorCode() == 668014L )
            {
            	 // For 668014 the first parameter is the localized trigger-price label set where
            	 // the exception is thrown above.
            	 application.showMessageDialog("Undefined: " + ((ApplicationException)ex).getErrorParameters()[0]);
            	
            } //if
            else if ( ae.getErrorCode() == 668015L)
            {
                 application.showMessageDialog("Malformat: " + ((ApplicationException)ex).getErrorParameters()[0]);
                
            } //else if

        } //catch
        
    }
    public class ChildAction extends ActionTemplate {

        public ChildAction(String s) { super(s, application); }
        public void actionPerformed(ActionEvent e) {

            // Parameter order is instrument id, status, "1", then template name, as the child
            // frame expects.
            JFrame frame = new ExternalFrameDropTarget(application,
            new String[] {stockInstrumentId,
                          String.valueOf(status),
                          "1",
                          getBookTemplateName()},
                ExternalFrameDropTarget.ORDER_ENTRY_NID);

            // Registered with the windows manager before it is packed and shown.
            application.getWindowsManager().addChildren(frame);

            frame.pack();
            frame.setVisible(true);

        } //actionPerformed
    } //ChildAction

    public class OeBookUpdateListener implements BookUpdateListener
    {
        public boolean update(TableDataI data) {
            // Levels are computed only for update type 2, and the data must then be an
            // ArrayTableData. The same data then feeds both the book and the heavy-quantity
            // component.
            if(updateType==2)data=calulateLevels((ArrayTableData)data);
            boolean result = tBookDataSource.update(data);
            if(enableHeavyQuantity) quantityHeavyComponent.update(data);
            
            return result;
        } //update

        /**
         * Incremental updates pass through unchanged; levels are not recomputed here.
         */
        public int update(DataI dataUpdate, int keyIndex) {
            int result = tBookDataSource.update(dataUpdate, keyIndex);
            if(enableHeavyQuantity)  quantityHeavyComponent.update(dataUpdate);
            return result;
        } //update

        public void insertRow(DataI data)
        {
        	tBookDataSource.insertRow(data);
        } //insertRow

		public boolean isValidListener() {
			return tBookDataSource.isValidListener();
		}
		
		/**
		 * Update type is only honoured for books that are not 5 rows.
		 */
		public int getSubscribeType(){
			// the 5-row book always uses subscribe type 0
		if(rowsNum==5)return 0;
            return updateType;
		}
    } //class OeBookUpdateListener
    
    public class MyBasicComboBoxEditor extends BasicComboBoxEditor{
        String t=null;
        public MyBasicComboBoxEditor(){
            // The stock editor is replaced by a 5-column rounded field with its right side square.
            editor = new RoundTextField("", 5, bgColor);
            ((RoundTextField) editor).setRoundRight(false);
            t=application.getResourceString("VIS");
        }
        public void setItem(Object anObject) {
            // Null, or the localized "VIS" label, shows the user's visible quantity for this stock
            // instead of the item text.
            if(anObject!=null && !anObject.equals(t)) editor.setText(anObject.toString());
            else
                editor.setText(String.valueOf(
                        application.getUserSetup().getVisQuantity(stockInfoData.getRowData(0))));
        }
        
        @Override
        public void focusLost(FocusEvent e) {   }
        
    }
    public class NumberTransformer implements NumberTransformerI{

        private char charPrice;
        private char charBid;
        private char charAsk;
        private boolean priceShortcut;
        private boolean bidShortcut;
        private boolean askShortcut;
        private boolean isKMShortcutOn;
        
        public NumberTransformer(char p, char b, char a, boolean priceShortcut, boolean bidShortcut, boolean askShortcut, boolean isKMShortcutOn)
        {
            charPrice=p;
            charBid=b;
            charAsk=a;
            this.priceShortcut=priceShortcut;
            this.bidShortcut=bidShortcut;
            this.askShortcut=askShortcut;
            this.isKMShortcutOn=isKMShortcutOn;

        }
        /**
         * Supplies the live price, bid, ask and tick for the price-entry shortcut characters.
         */
        public Number getPrice() { return getLastPrice(stockInstrumentId); }
        public Number getBid() {  return getBidPrice(); }

        public Number getAsk() {  return getAskPrice(); }
        public Number getTick() {
            // Returns null while no stock info is subscribed.
            if(stockInfoData!=null) return (Number) stockInfoData.getRowData(0).getFieldValue(9) ;
            else return null;
            }

        public DynamicTickDecoder getDynamicTickDecoder() { return priceTickDecoder; }
        public char getCharOfPrice() {  return charPrice; }
        public char getCharOfBid() { return charBid; }
        public char getCharOfAsk() {  return charAsk; }

        public void setCharOfPrice(char c) { charPrice = c; }
        public void setCharOfBid(char c) { charBid = c; }
        public void setCharOfAsk(char c) {  charAsk = c; }
        
        public boolean isAskShortcutOn() {  return askShortcut; }

        public boolean isBidShortcutOn() {  return bidShortcut; }

        public boolean isPriceShortcutOn() { return priceShortcut; }
        
        public boolean isKMShortcutOn() { return isKMShortcutOn; }
        
    }

    public class ActionModifyOrder extends ActionTemplate {
        public ActionModifyOrder(String s){super(s, null);
            // F7 triggers the modify-order action.
            keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0);
        }
        public void actionPerformed(ActionEvent e) {
            if(!(application.getDisableModifyOrder())){
	            if (stockInstrumentId ==  null || tBook == null)
	            	return;
	            int col = 0; int row = 0;
	            // from the keyboard: use the table selection, falling back to the upper book
	            if (e.getSource() instanceof CopyTable) {
		            col = ((CopyTable)e.getSource()).getSelectedColumn();
		            row = ((CopyTable)e.getSource()).getSelectedRow();
		            // The fallback applies only when both row and column are unset.
		            if ((row<0) && (col<0)) {
			            col = tUpperBook.getSelectedColumn();
			            row = tUpperBook.getSelectedRow();
		            }
	            } else {
		            // Otherwise the popup's invoker must be a Table, or the cast fails.
		            col = ((Table)bookPopup.getInvoker()).getSelectedColumn();
		            row = ((Table)bookPopup.getInvoker()).getSelectedRow();
	            }
            
	            // Reaching here means a cell must be selected before an order can be modified.
	            if((row<0) || (col<0)){
	            	application.showMessageDialog(
	                        getResourceString("MODIFY4_WARANING"),
	                        getResourceString("MODIFY_LABEL"), new Dimension(220,70));
	                return;
	            }
	            // The column is mapped through tBook's column model even when the selection came
	            // from tUpperBook. The row is used as the view index.
	            col = tBook.convertColumnIndexToModel(col);
	            checkModifyOrder(col,row);
            }else{
                application.showMessageDialog(
                        getResourceString("MOD_DISABLE_WARNING"),
                        getResourceString("MODIFY_LABEL"), new Dimension(220,70));
            }
        } //actionPerformed
    } //ActionModifyOrder

public class ActionDeleteOrders extends ActionTemplate {
    public ActionDeleteOrders(String s){super(s, null);}
    public void actionPerformed(ActionEvent e) {
        // Does nothing until a book table exists.
        if (tBook == null)return;
        int col = ((Table)bookPopup.getInvoker()).getSelectedColumn();
        int row = ((Table)bookPopup.getInvoker()).getSelectedRow();
        // Here the column is mapped through the invoker's own column model.
        int column=((Table)bookPopup.getInvoker()).convertColumnIndexToModel(col);
        deleteOrdersOnPrice(column,row);
    } //actionPerformed
} //ActionDeleteOrders
public class ActionDeleteAllOrders extends ActionTemplate {

    public ActionDeleteAllOrders(String s){super(s, null);

        // Shift+F8 deletes all orders.
        keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F8, InputEvent.SHIFT_MASK);

    }

    public void actionPerformed(ActionEvent e) {

        if (tBook == null) return;
        deleteAllOrders();

    } //actionPerformed
} //ActionDeleteAllOrders
public class AllTicksAction extends ActionTemplate {
    public AllTicksAction(String pname) {

        super(pname, application);
        // Ctrl+W opens the all-ticks window.
        keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK);
    } //AllTicksAction
    public void actionPerformed(ActionEvent e) {

        String mkt = (String)getStockFieldValue(4);

        // All-ticks is offered only for the MTA, MCW and DER markets; an unknown market also gets
        // the warning.
        if ( mkt == null || !(mkt.equals("MTA") || mkt.equals("MCW") || mkt.equals("DER")) ) {
           application.showMessageDialog(getResourceString("ALLTICK_WARNING"), null, new Dimension(220, 90));
            return;
        } //if

        // The ticks window is taken as 193 pixels wide. Example: x 600 and width 400 in a
        // 1100-wide frame give 1193 > 1100, so x becomes 407. In a 1300-wide frame, x becomes
        // 1000.
        Point p2 = getLocation();

        // place the ticks window beside this one, or on its left when it would not fit
        if ( p2.x + getWidth() + 193 >
            application.getExternalFrame().getWidth() )

            p2.x -= 193;
        else
            p2.x += getWidth();

        detachAllTickAction.setPoint(p2);
        detachAllTickAction.setConstructorParameters
            (new Object[] { application, (String)getStockFieldValue(1), Boolean.valueOf(false)});

        // Called directly with a null event after the position and constructor parameters are set.
        detachAllTickAction.actionPerformed(null);

    } //actionPerformed
} //class AllTicksAction
public class AddToTemplatesAction extends ActionTemplate {

    public AddToTemplatesAction(String s) { super(s, application); }
    public void actionPerformed(ActionEvent e) {

        BookTemplatesDialog dialog = new BookTemplatesDialog(application, OrderEntryWindow.this);
        dialog.setVisible(true);

    } //actionPerformed
} //AddToTemplatesAction
public class AddToNotesAction extends ActionTemplate {

    public AddToNotesAction(String s) { super(s, application); }
    public void actionPerformed(ActionEvent e) {

        NoteAddRemoveDialog dialog = new NoteAddRemoveDialog(application, OrderEntryWindow.this);
        dialog.setVisible(true);

    } //actionPerformed
} //AddToNotesAction
public class ShowToolbarAction extends ActionTemplate {

    public ShowToolbarAction(String s) { super(s, null);}
    public void actionPerformed(ActionEvent e) { hideShowHotKeysToolbar();}//actionPerformed
}//ShowToolbarAction
public class TemplatesBookMenu extends JMenu{
    public TemplatesBookMenu(String n) {
        super(n);
        addMenuListener(new MenuListener() {

            public void menuCanceled(MenuEvent e) {    }

            // The menu is rebuilt on every selection. Clearing it on deselect keeps items from
            // piling up.
            public void menuDeselected(MenuEvent e) {
                removeAll();
            }

            public void menuSelected(MenuEvent e) {
                String names[] = application.getFontsColors().getBookTemplateNames ();

                for(int i = 0; i < names.length; i++){
                    // Null names are skipped, but each action keeps its original array index.
                    if ( names[i] == null ) continue;

                    JMenuItem mi = new JMenuItem(names[i]);

                    mi.setBackground   (popupBgColor);
                    mi.setForeground(menuColor);
                    mi.setFont(df);

                    ActionTemplate a= new ReloadTemplatesAction(names[i],i);
                    mi.setAction     (a);
                    add(mi);
                }//For
            }//MenuSelected
        });
    }//constructor
}//TemplatesBookMenu
public class ReloadTemplatesAction extends ActionTemplate{

    int index=0;
    public ReloadTemplatesAction(String n, int i) { super(n, application); index=i;}
    public void actionPerformed(ActionEvent e) {
        // The template is looked up by this action's name. The name, menus and config actions are
        // updated even when no graphics are found. Only the graphics reload needs a non-null
        // result.
        TableGraphics [] tgArray=application.getFontsColors().getBookTemplate(name);
        bookTemplateName = name;

        timesAndSalesPanel.setBookTemplate(bookTemplateName);
        settingsMenu.setText(setupStr + " " + bookTemplateName);
        settingsMenu2.setText(setupStr + " " + bookTemplateName);
        confBookAction.setBookTemplateName(bookTemplateName);
        confContractAction.setBookTemplateName(bookTemplateName);

        if(tgArray!=null) reloadGraphics();

    }//actionPerformed
}//ReloadTemplatesAction
}
