package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.bean.BookFcInfo;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.constant.QTConstant;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.OrderEntry;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class FCOrderEntryWindow extends InternalWindowDropTarget implements OrderEntry,HotKeyI{

  protected String COLUMN_0_NAME = "bidNumber";
  protected String COLUMN_1_NAME = "buy";
  protected String COLUMN_2_NAME = "bidQuantity";
  protected String COLUMN_3_NAME = "bidPrice";
  protected String COLUMN_4_NAME = "askPrice";

  /**
   * Tick offsets indexed by tickCombo's selected index: index 0 is +10, index 10 is 0, index 20 is
   * -10. The combo entries must stay aligned with this array, and an empty selection (-1) would
   * throw.
   */
  protected int [] ticksVal = {10,9,8,7,6,5,4,3,2,1,0,-1,-2,-3,-4,-5,-6,-7,-8,-9,-10};
  
  protected Color red;
  protected Color green;
  protected Color bookBGColor;
  protected Font bookContentFont;
  protected JComboBox priceCombo;
  protected RoundComboBox tickCombo;
  protected DynamicTickDecoder dynamicTickDecoder;
  protected Table tBook;    
  protected TableDataSource tBookDataSource;
  protected TableDataSource tStockPFDataSource;
  protected TableFormat tBookFcTableFormat;
  protected DataI anag;
  protected TreeMap priceToMktOrder;
  protected String stockInstrumentId;
  protected boolean sMKfound = false;
  protected boolean sMK0found = false;
  protected boolean sMK1found = false;
  protected StockTrading stockTrading;
  protected BookFcInfo bookFcInfo;
  protected DelayQueue delayQueue;
  
  public class ActionDeleteAllOrders extends ActionTemplate {
    public ActionDeleteAllOrders(String name) {
      super(name,null);
      // Shift+F8 deletes every order, and does nothing until the book table exists.
      keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F8, InputEvent.SHIFT_MASK);
    }
    public void actionPerformed(ActionEvent e){
      if (tBook != null) deleteAllOrders();
    }
  }
  
  public class FcBookSpinNumberField extends SpinNumberField{
    
    protected String defaultString = "";

    public FcBookSpinNumberField(NumberField field,Number increment,DynamicTickDecoder dynamicTickDecoder,Color background,String def)
    {
      super(field,increment,dynamicTickDecoder,background,4,QTConstant.TRASPARENCY);
      defaultString = def;
    }
    
    protected void upPressed() {
      // Arrow stepping is skipped while text is selected in the field.
      if (field.getSelectedText() == null)
      {
        Number value = field.getNumber();
        if (value != null && !value.equals(defaultString)) {
          field.setNumber(upIncrement(value));
        }
        else {
          // An empty field starts from the last price instead of stepping, and the quantity is
          // recomputed for that price.
          Number prc = FCOrderEntryWindow.this.getLastPrice();
          if (prc != null) {
            field.setNumber(prc);
            FCOrderEntryWindow.this.updateQuantityField(prc);
          }
        }
        try {
          field.check();
        }
        catch (Exception e) {
        }
      }
    }
    
    protected void downPressed() {
      if (field.getSelectedText() == null)
      {
        Number value = field.getNumber();
        if (value != null && !value.equals(defaultString)) {
          Number temp = downIncrement(value);
          // A downward step is applied only while it stays strictly above the minimum; otherwise
          // the field keeps its value.
          if (temp.doubleValue() > minimunNumber) {
            field.setNumber(temp);
          }
        }
        else {
          Number prc = FCOrderEntryWindow.this.getLastPrice();
          if (prc != null) {
            field.setNumber(prc);
            FCOrderEntryWindow.this.updateQuantityField(prc);
          }
        }
        try {
          field.check();
        }
        catch (Exception e) {
        }
      }
    }
    
  }
  
  public class OrderLineRender extends CustomTableCellRenderer {
    public OrderLineRender(TableFormat tf, int alignment, int selection,Application appl) {
      super(tf, alignment, selection, appl);
    }
    public Component getTableCellRendererComponent (JTable table,
                                                    Object value,
                                                    boolean isSelected,
                                                    boolean hasFocus,
                                                    int row,
                                                    int column) {
      
      setFont(bookContentFont);
      setBorder(noFocusBorder);
      
      Object key = null;
      SortedMap map = null;
      
      // Swing reuses this renderer for every cell, so the background is reset on each call before
      // it is possibly recoloured.
      super.setBackground(bookBGColor);
      
      String columnName = tableFormat.getColumn(column).getColumnName();
      if (columnName != null && (columnName.equals(COLUMN_0_NAME) ||
                                 columnName.equals(COLUMN_1_NAME) ||
                                 columnName.equals(COLUMN_2_NAME) ||
                                 columnName.equals(COLUMN_3_NAME))) {
        // The colour is read from book row 4 and not from the rendered row, so every bid-side cell
        // gets the same background. It turns red when any order priced strictly below that bid is
        // a buy.
        key = ((TableDataSource)tBookDataSource).getDataSource().getRowDataField(4,3);
        if (key != null && ((Number)key).doubleValue() != 0) {
          map = priceToMktOrder.headMap(key);
          if (!map.isEmpty()) {
            Color c = null;
            Iterator i = map.keySet().iterator();
            while (i.hasNext() && c == null) {
              Object o = i.next();
              DataI data = (DataI)getOrderOnBook(o);
              if (data != null) {
                String sign = (String)data.getFieldValue(3);
                if (sign != null && sign.equals("C")) {
                  c = red;
                }
              }
            }
            if (c != null) super.setBackground(c);
          }
        }
      }
      else {
        // Adding one tick makes tailMap start above the ask itself. Example: ask 10.05 with tick
        // 0.01 checks orders from 10.06 up. A green background marks a sell there.
        key = ((TableDataSource)tBookDataSource).getDataSource().getRowDataField(4,6);
        if (key != null && ((Number)key).doubleValue() != 0) {
          
          if (anag != null) {
            Number tick = (Number) anag.getFieldValue(9);
            if (tick != null) {
              BigDecimal temp = DynamicTickDecoder.sum((Number)key,tick);
              // Converted back to Double because a TreeMap bound is compared against the stored
              // keys.
              key = new Double(temp.doubleValue());
            }
          }
          
          map = priceToMktOrder.tailMap(key);
          if (!map.isEmpty()) {
            Color c = null;
            Iterator i = map.keySet().iterator();
            while (i.hasNext() && c == null) {
              Object o = i.next();
              DataI data = (DataI)getOrderOnBook(o);
              if (data != null) {
                String sign = (String)data.getFieldValue(3);
                if (sign != null && sign.equals("V")) {
                  c = green;
                }
              }
            }
            if (c != null) super.setBackground(c);
          }
        }
      }
      return this;
    }
  }
  
  public class BookMouseTradingListener extends MouseAdapter
  {
    protected Number pressedPrice = null;
    protected DataI modifingOrder = null;
    protected DataI [] ordersMap = null;
    protected Point lastPressedPoint = null;

    public Number getPressedPrice()
    {return pressedPrice;}

    public DataI getModifingOrder()
    {return modifingOrder;}

    public void setModifingOrder(DataI d)
    {modifingOrder = d;}

    public void mousePressed(MouseEvent mouseevent)
    {
      lastPressedPoint = mouseevent.getPoint();
      Table t = null;
      if (mouseevent.getSource() instanceof Table)
        t = (Table)mouseevent.getSource();

      // Only a single left press over a book, with an instrument loaded and mouse trading enabled,
      // picks up a price.
      if (stockInstrumentId != null && t != null && bookFcInfo.getUseMouseTrading() && SwingUtilities.isLeftMouseButton(mouseevent) && mouseevent.getClickCount() == 1)
      {
        int viewCol = t.columnAtPoint(mouseevent.getPoint());
        int col = t.convertColumnIndexToModel(viewCol);
        int row = t.rowAtPoint(mouseevent.getPoint());
        if (row >= 0 && col >= 0)
        {
          TableDataI dataSource = ((TableDataSource)t.getModel()).getDataSource();
          String columnName = tBookFcTableFormat.getColumn(col).getColumnName();
          Double price = null;
          // Bid-side columns take the bid price (field 3) and ask-side columns the ask price
          // (field 6). A price held in the delay queue wins over the table value.
          if (columnName.equals(COLUMN_0_NAME) || columnName.equalsIgnoreCase(COLUMN_1_NAME) || columnName.equals(COLUMN_2_NAME) || columnName.equals(COLUMN_3_NAME))
          {
            price = (Double)delayQueue.getDelayPrice(row,false);
            if (price == null)
              price = (Double)dataSource.getRowData(row).getFieldValue(3);
          }
          else
          {
            price = (Double)delayQueue.getDelayPrice(row,true);
            if (price == null)
              price = (Double)dataSource.getRowData(row).getFieldValue(6);
          }
          if (price != null) {
            pressedPrice = price;
            // The cursor shows the order can be dragged, with a separate cursor when all orders at
            // the price move together.
            modifingOrder = getOrderOnBook(price);
            ordersMap = getOrdersOnBook(price);
            if (modifingOrder != null) {
              if (application.getUserSetup().isModMultipla())
                setCursor(application.getMultiModifyCursor());
              else 
                setCursor(application.getModifyCursor());
            }
          }
          else {
            // Clearing the state keeps a later release from moving an order picked up earlier.
            pressedPrice = null;
            modifingOrder = null;
          }
        }
        else
        {
          pressedPrice = null;
          modifingOrder = null;
        }
      }
 
    }

    public void mouseReleased(MouseEvent mouseevent)
    {
      setCursor(Cursor.getDefaultCursor());
      
      Table t = null;
      if (mouseevent.getSource() instanceof Table)
        t = (Table)mouseevent.getSource();

      if (stockInstrumentId != null && t != null && bookFcInfo.getUseMouseTrading() && mouseevent.getClickCount() == 1)
      {
        int viewCol = t.columnAtPoint(mouseevent.getPoint());
        int col = t.convertColumnIndexToModel(viewCol);
        int row = t.rowAtPoint(mouseevent.getPoint());
        String columnName = null;
        if (col >= 0) columnName = tBookFcTableFormat.getColumn(col).getColumnName();
        TableDataI dataSource = ((TableDataSource)t.getModel()).getDataSource();
        // Only the bid-price and ask-price columns place or move orders on release.
        if (row >= 0 && columnName != null && (columnName.equals(COLUMN_3_NAME) ||
                                               columnName.equals(COLUMN_4_NAME))) {
          Double price = null;
          OrderEntryVerify verifyOrder = null;
          if(columnName.equals(COLUMN_3_NAME)) {
              price = (Double)delayQueue.getDelayPrice(row,false);
              if (price == null)
                price = (Double)dataSource.getRowData(row).getFieldValue(3);
          }
          else {
              price = (Double)delayQueue.getDelayPrice(row,true);
              if (price == null)
                price = (Double)dataSource.getRowData(row).getFieldValue(6);
          }
          if (price == null)
          {
            modifingOrder = null;
            pressedPrice = null;
          }
          else
          {
            // A release on a different price than the press moves orders there. Multi-modify moves
            // every order picked up at the pressed price; otherwise only the single order moves.
            // The press state is copied and cleared first, and the copies are what get modified.
            if (pressedPrice != null && !pressedPrice.equals(price) )
            {
              if(SwingUtilities.isLeftMouseButton(mouseevent))
              {
                if (application.getUserSetup().isModMultipla())
                { 		 
                    DataI [] tempOrds = ordersMap;
                    ordersMap = null;
                    modifingOrder = null;
                    pressedPrice = null;
                    if (tempOrds != null)
                      for (int i = 0; i < tempOrds.length; i++)
                        modifyOrder(tempOrds[i],price,null);
                }
                else if (modifingOrder != null){
                  DataI tempOrd = modifingOrder;
                  modifingOrder = null;
                  pressedPrice = null;
                  ordersMap = null;
                  modifyOrder(tempOrd,price,null);
                }
                FCOrderEntryWindow.this.requestFocus();
              }
              
            }
            else
            {
              modifingOrder = null;
              pressedPrice = null;
 	       
              // Same price: a new order is only placed when the release is close to the press
              // point.
              if (lastPressedPoint != null && isNear(lastPressedPoint,mouseevent.getPoint())) {
                Number qta = null;
                // Clicking the bid-price column sends a sell ("V") and clicking the ask-price
                // column sends a buy ("C"), so the order hits the side of the book that was
                // clicked.
                String sign = columnName.equals(COLUMN_3_NAME) ? "V" : "C";
                String trigParam = null;
                Number tPrice = null;
                if (SwingUtilities.isRightMouseButton(mouseevent))
                {
                  if (bookFcInfo.getMouseType().equals("MOUSE_DELETE_ORD"))
                    deleteOrdersOnPrice(price);

                  else if (bookFcInfo.getMouseType().equals("MOUSE_ORD_COND"))
                  {
                    // qta
                    qta = getQuantity();
                    // tipo trigger
                    if (sMKfound || sMK0found || sMK1found) {
                      // SMK takes precedence. SMK0 applies only to buys and SMK1 only to sells, so
                      // trigParam stays null when neither matches the side.
                      if (sMKfound) {
                        trigParam = "SMK";
                      }
                      else if (sMK0found && sign.equals("C")) {
                        trigParam = "SMK0";
                      }
                      else if (sMK1found && sign.equals("V")) {
                        trigParam = "SMK1";
                      }

                    }
                    else
                    {
                      if(sign.equals("C"))
                        trigParam = "TRD0";
                      else
                        trigParam = "TRD1";
                    }

                    // tick 
                    if (price > 0 && tickCombo != null && tickCombo.isShowing())
                    {
                      tPrice = price;
                      BigDecimal tick0 = (BigDecimal)anag.getFieldValue(9);
                      int tickCount = ticksVal[tickCombo.getSelectedIndex()];
                      int count = Math.abs(tickCount);
                      BigDecimal tick = tick0;
                      BigDecimal result = DynamicTickDecoder.numberToBigDecimal(price);
                      for(int i=0;i<count;i++) {
                        if (tickCount>0) {
                          tick = dynamicTickDecoder.findDinamicTick(new Double(result.doubleValue()+(tick == null ? tick0.doubleValue() : tick.doubleValue())));
                          result = result.add(tick == null ? tick0 :tick);
                        }
                        else {
                          tick = dynamicTickDecoder.findDinamicTick(result);
                          result = result.subtract(tick == null ? tick0 : tick);
                        }
                      }
                      price = result.doubleValue();
                    }
                    else if (tickCombo == null || (tickCombo != null && !tickCombo.isShowing())) {
                      application.showMessageDialog(application.getResourceString("ORD_COND_FCBOOK_WARNING"),application.getResourceString("WARNING_LABEL"));
                      price = null;
                    }
                    else
                      price = null;
                  }
                  else {
                     // Field 31 of the first portfolio row is the signed position. A short
                     // position only allows a buy from the ask column, for its absolute size; a
                     // long one only allows a sell from the bid column. Example: -300 clicked on
                     // askPrice buys 300, and on bidPrice sends nothing.
                     qta = (Number)tStockPFDataSource.getDataSource().getRowDataField(0,31); // quantita su pfEsecuzioni
                     if (qta != null && qta.longValue() < 0) {
                        if(columnName.equals(COLUMN_3_NAME)) qta = null;
                        else qta = new Long(Math.abs(qta.longValue()));
                     }
                     else
                         if (columnName.equals(COLUMN_4_NAME) && qta != null && qta.longValue() > 0) qta = null;
                  }
                }
                else { // not the right button
                  qta = getQuantity();
                }

                // Null or zero quantity or price means no order, which covers every branch above
                // that cleared them.
                if (qta != null && qta.longValue()!=0 && price != null && price.doubleValue() != 0) {
                  if (checkWarning(price.doubleValue(),qta.doubleValue())) {
                    double trigPrice;
                    // A trigger price is only sent for conditional orders, which both set
                    // trigParam and keep the clicked price.
                    if (trigParam != null && tPrice != null && tPrice.doubleValue()!=0) {
                        trigPrice = tPrice.doubleValue();
                    } 
                    else {
                        trigPrice = 0;
                    }
                    String priceParam = null;
                    if  (priceCombo != null && priceCombo.isShowing()) {
                      priceParam = stockTrading.getPriceParameters()[priceCombo.
                                                                     getSelectedIndex()];
                    } else { //ldp
                      // Without a visible price selector the order defaults to LDP.
                      priceParam = "LDP";
                    }
                    // MTL and ECO orders go out with a 0.0 price, and every other price parameter
                    // carries the clicked price.
                    verifyOrder = new OrderEntryVerify(stockInstrumentId,
                                                       sign, qta.longValue(),
                                                       !(priceParam.equals("MTL")
                                                         || priceParam.equals("ECO"))
                                                       ? price.doubleValue() :
                                                       0.0, null, null,
                                                       priceParam,
                                                       "VSC", null,
                                                       0L,
                                                       trigPrice, trigParam, getAccount(),"FCOE");
                    application.getOrderEntryManager().trade(verifyOrder,
                    FCOrderEntryWindow.this, anag, null,Long.valueOf(System.currentTimeMillis()));
                  }
                }
                FCOrderEntryWindow.this.requestFocus();
              }
            }
          }
        }
        else if (SwingUtilities.isLeftMouseButton(mouseevent) && (row < 0 || col < 0))
        {
          if (pressedPrice != null && modifingOrder != null) {
            boolean result = true;
            if (application.getUserSetup().getShowCancelMsg())
            {
              Number ordersNum = (Number)modifingOrder.getFieldValue(0);
              String text = application.getResourceStringParameter("DELETE_ORDER1_WARNING",ordersNum);
              result = application.showCancelOrderDialog(text,application.getResourceString("UPPER_DELETE_ORDER"),null);
            }
            if (result){
              application.getOrderEntryManager().deleteOrder((Number)modifingOrder.getFieldValue(0));
              pressedPrice = null;
              modifingOrder = null;
              FCOrderEntryWindow.this.setCursor(Cursor.getDefaultCursor());
              FCOrderEntryWindow.this.requestFocus();
            }
          }
        }
        else
        {
          pressedPrice = null;
          modifingOrder = null;
          FCOrderEntryWindow.this.setCursor(Cursor.getDefaultCursor());
        }
      }
      
      // Runs after every branch above, so a near-in-place release is also handled as a click.
      if (lastPressedPoint != null && isNear(lastPressedPoint,mouseevent.getPoint())) mouseClicked2(mouseevent);
      
      // Cleared so that a release without a matching press is never treated as a click.
      lastPressedPoint = null;
      
    }
  }
}
