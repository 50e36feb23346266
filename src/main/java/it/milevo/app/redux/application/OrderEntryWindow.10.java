package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.OrderBookI;
import it.milevo.app.redux.util.OrderEntry;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JInternalFrame;

public class OrderEntryWindow extends InternalWindowDropTarget implements OrderEntry, HotKeyI, OrderBookI {

	private int status = 0;
	protected Color red = Color.decode("0xA30000");
	protected Color green = Color.decode("0x1EAA00");
	protected Color redBg;
	protected Color greenBg;
	protected Color pexOrdColorFg = Color.decode("0xea7b0e");
	protected Color pexOrdColorBg = Color.decode("0xfda752");
	protected Color bookFGColor;

	protected Table tBook;
  protected TableDataSource tBookDataSource;
  protected int updateType = 1;
	protected TableDataI bookData;
	protected UpdatableTableData ordersData;
  protected String stockInstrumentId;
  
  protected OrderUpdateListners orderListners;
  protected Hashtable<Double,Vector<Number>> priceToMktOrder;

  protected ActionTemplate modifyOrder;
  protected ActionTemplate deleteAllOrders;

  protected boolean liveOrdersFlag = false;
  protected boolean pexOrdersFlag = false;

	@Override
	public void modifyOrder(DataI order, Double newPrice, Integer deltaQty) {
  	boolean modMkt = false;
  	if (order == null)
  		return ;
  	// Click time and last round trip are read on entry and passed through to the order manager
  	// with the request.
  	Long click_time = application.getPerfomanceManager().getServerTime();
  	Long rt = application.getPerfomanceManager().getLastRoundTrip();
		String status = (String) order.getFieldValue(15);
		String flag = (String) order.getFieldValue(38);
		// Field 38 equal to "1" selects modMktOrder over modifyOrder. It also keeps the full
		// ordered quantity when opening the entry window.
		if (flag!= null && flag.equals("1"))
			modMkt = true;
		else 
			modMkt= false;
		if (status == null || !(status.equals("PND") || status.equals("ACM"))) {
    	application.showMessageDialog(application.getResourceString("MODIFY_RESTRICT_WARNING"), null, new Dimension(200, 90));
		} else {
			String cancelStatus = (String) order.getFieldValue(16);
			// Any cancel status other than null, NOR or REJ blocks the change. The warning shows
			// number, quantity and price, or the ECO label when the price is null.
			if (cancelStatus != null && !cancelStatus.equals("NOR") && !cancelStatus.equals("REJ")) {
	    	Object pzo = (Object) order.getFieldValue(9);
	    	String qtaStr = application.getResourceString("LOWER_QTA_LABEL");
	    	String prcStr = application.getResourceString("LOWER_PZO_LABEL");
	    	String ecoStr = application.getResourceString("ECO");
	    	String str = "" + order.getFieldValue(1) + " (" + qtaStr + "=" + order.getFieldValue(11) + " " + prcStr + "=" + (pzo==null?ecoStr:application.getDecimal4digitFormat().format(pzo)) + ")";		
	    	application.showMessageDialog(application.getResourceStringParameter("MODIFY3_WARANING",str), null, new Dimension(240, 90));
			} else {
	    	Number orderPrice = (Number) order.getFieldValue(9);
	    	String priceParam = (String) order.getFieldValue(19);
	    	// if the order has been placed at "best price" you can not modify the order.
	    	// the order can be modified only if it is placed at the specific price
	    	if ( (priceParam != null && priceParam.equals("ECO")) || orderPrice == null) {
	    		application.showMessageDialog(application.getResourceString("BEST_MODIFY_WARNING"), null, new Dimension(200, 90));
	    	} else {
	    		if (newPrice == null) {

          // apre la eseguibile perchè deve modificare l'ordine
          // e passo nel costruttore dell'ordine da modificare
            
          Point location = getLocation();
          // Place the detached window just right of this one; if that would pass the external
          // frame's right edge by 172 pixels, shift it 172 pixels left instead.
          if ((location.x + getWidth() + 172) > application.getExternalFrame().getWidth())
            location.x -= 172;
          else
            location.x += getWidth();

          Number price = (newPrice==null?(Number)order.getFieldValue(9):newPrice);
          Number orderQty = (Number) order.getFieldValue(11);          
          Number exeQty = (Number) order.getFieldValue(12);
          long quantity = 0;
          if (orderQty != null) {
            // Remaining quantity is ordered minus executed, e.g. 1000 - 300 = 700; field-38 orders
            // keep the full 1000.
            if (exeQty != null && !modMkt) {
              quantity = (orderQty.longValue() - exeQty.longValue());
            } else {
              quantity = orderQty.longValue();
            }
          }

					// The Class array must match the SmallOrderEntryWindow constructor in type and
					// order. The values set just below follow the same order.
					DetachInternalWindowAction detachAction = new DetachInternalWindowAction("modify", application, SmallOrderEntryWindow.class,
        							new Class[] {Application.class, String.class, String.class, double.class, long.class, String.class, String[].class, DataI.class, boolean.class, JInternalFrame.class});
	      	detachAction.setConstructorParameters(new Object[] { application, (String) order.getFieldValue(4), 
	      							(String) order.getFieldValue(3), 
	      							(price==null)?0.0:price.doubleValue(), 
	      							quantity, 
	      							(String) order.getFieldValue(24), 
	      							null, order, modMkt, this});
	        	detachAction.setPoint(new Point(location.x, location.y+20));
	        	detachAction.actionPerformed(null);
      	} else {
        	//  creo una shared object che conterrà tutti i dati necessari al server per modificare l'ordine
      		Number qta = (Number) order.getFieldValue(11);
          // checkWarning returning false cancels the modification silently.
          if (checkWarning(newPrice, qta.doubleValue()) == false)
          	return;
        	Object time = order.getFieldValue(13);
        	Number trPrice = (Number) order.getFieldValue(21);
        	String account = (String) order.getFieldValue(24);
        	// Account DERVT_TR is sent as USUAL_TR.
        	if (account.equals("DERVT_TR")) {
        		account = "USUAL_TR"; 	
        	}
      		// Se l'ordine è parzialmente eseguito qta deve essere la quantità rimanente
        	if (status.equals("PND")) {
          	Number exeQta = (Number) order.getFieldValue(12);
          	if(exeQta!=null){
            	if(qta!=null){
              	qta=new Long(qta.longValue() - exeQta.longValue());
      					}
      				}
        	}        
        	// A zero remaining quantity sends nothing. deltaQty is applied only if the result
        	// stays positive: 700 + (-200) = 500 is sent, while 700 + (-700) = 0 shows a message
        	// and stops.
        	if(qta!=null && qta.longValue()!=0){
        		if(deltaQty!=null && deltaQty.intValue()!=0 && (qta.longValue()+deltaQty.longValue()>0)){
        			qta=new Double(qta.longValue()+deltaQty.longValue());
        		}else if(deltaQty!=null && deltaQty.intValue()!=0 && (qta.longValue()+deltaQty.longValue()<=0)){
        			application.showMessageDialog("\"Delta quantit\u00ef\u00bf\u00bd\" superiore o uguale alla quantit\u00ef\u00bf\u00bd dell'ordine originario.", null, new Dimension(200, 90));
        			return;
        		}
        	
        		// Field 13 may hold epoch milliseconds as a Number or a Date; both become a Date.
        		OrderEntryVerify verifyOrder = new OrderEntryVerify(stockInstrumentId, (String) order.getFieldValue(3),
										        qta.longValue(), newPrice.doubleValue(), (time==null)?null:((time instanceof Number)?new Date(((Number) time).longValue()):(Date) time), (String) order.getFieldValue(18), (String) order.getFieldValue(19), 
										        (String) order.getFieldValue(20), null, 0L, (trPrice==null)?0.0:trPrice.doubleValue(),
										        (String) order.getFieldValue(22), account, "DEFLT");
	  				verifyOrder.setNote((String) order.getFieldValue(39));
	        if (flag!= null && flag.equals("1"))
	        	application.getOrderEntryManager().modMktOrder(verifyOrder, (Number)order.getFieldValue(0), newPrice,qta , this, application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId), click_time, rt);
	        else
	        	application.getOrderEntryManager().modifyOrder(verifyOrder, (Number)order.getFieldValue(0), this, application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId), click_time, rt);
        
        	}
      	}
      }
    }
  }
	}
	
  @Override
  public int getOrderBookBidLevelForeground(int row) {
  	// Column 8 holds the bid level; a null falls back to the row index.
  	Number level = (Number) tBookDataSource.getDataSource().getRowDataField(row, 8);
  	return level != null?level.intValue():row;
  }
  @Override
  public int getOrderBookAskLevelForeground(int row) {
  	// Column 9 holds the ask level; a null falls back to the row index.
  	Number level = (Number) tBookDataSource.getDataSource().getRowDataField(row, 9);
    return level != null?level.intValue():row;
  }
  /**
   * Numbers order-book levels per side: row 0 is level 1, and a bid level goes up by one only when
   * the bid price falls below the previous row's. An ask level goes up only when the ask price
   * rises. Equal prices share a level, so bids 10.5, 10.5, 10.4 give levels 1, 1, 2. A null price
   * never advances the level and also blocks the comparison on the next row.
   */
  private TableDataI calulateLevels(ArrayTableData data) {
    TableDataI sourceData = tBookDataSource.getDataSource();
		Number pBidPrice = null, pAskPrice = null;
  	int pBidL, pAskL;
  	pBidL = pAskL = 1;
  	for (int  i = 0; i < data.getRowCount(); i++) {
			Number bidPrice = (Number) data.getRowDataField(i, 3);
			// A price missing from the incoming data is taken from the current data source at the
			// same row, only to compare levels.
			if (bidPrice == null && sourceData != null)
				bidPrice = (Number) sourceData.getRowDataField(i, 3);
			Number askPrice = (Number) data.getRowDataField(i, 6);
			if (askPrice == null && sourceData != null)
        askPrice = (Number) sourceData.getRowDataField(i, 6);
  		if (i != 0) {
    		if (bidPrice != null && pBidPrice != null && bidPrice.doubleValue() < pBidPrice.doubleValue())
    			pBidL++;
    		if (askPrice != null && pAskPrice != null && askPrice.doubleValue() > pAskPrice.doubleValue())
    			pAskL++;
      }
			Number bidLevel = (Number) data.getRowDataField(i, 8);
			Number askLevel = (Number) data.getRowDataField(i, 9);
      // The old values in columns 4 and 7 are copied into 8 and 9 before being overwritten, unless
      // 8 or 9 is null or -1.
      if (bidLevel != null && bidLevel.intValue() != -1)
        data.setRowDataField(i, 8, (Number) data.getRowDataField(i, 4));
      if (askLevel != null && askLevel.intValue() != -1)
        data.setRowDataField(i, 9, (Number) data.getRowDataField(i, 7));
  		data.setRowDataField(i, 4, new Long(pBidL));
  		data.setRowDataField(i, 7, new Long(pAskL));
  		pBidPrice = bidPrice;
  		pAskPrice = askPrice;
  	}
  	return data;
  }

  @Override
  public Object[] getBidPriceForeground(Object price, int rowNum) {
    // Only updateType 2 matches orders against the book quantity; any other type uses the plain
    // price colouring.
    if (updateType != 2 )
      return getPriceForeground(price);

    Object[] values = new Object[2];
    if (price != null) {
      try {
        // The Hashtable lookup uses equals, so only a Double of the same value finds the orders at
        // this price.
        Vector<Number> v = priceToMktOrder.get(price);
        if (v == null || v.size() == 0)
          return values;
        int qta = 0;
        boolean found = false;
        // Remaining quantities of buy ("C") orders at this price are summed until the total equals
        // the book quantity in column 2. At that point the pair becomes red plus the total;
        // otherwise both entries stay null.
        for (int i = 0; ((found == false) && i < v.size()); i++) {
          int row = ordersData.getRowNum(orderListners.ordersDataFormat, v.get(i));

          if (row >= 0) {
            DataI o = ordersData.getRowData(row);
            String sign = (String) o.getFieldValue(3);
            if (sign != null && sign.equals("C")) {
              Number q = (Number) o.getFieldValue(11);
              Number qe = (Number) o.getFieldValue(12);
              if (q != null)
                qta += (q.intValue() - ((qe != null)?qe.intValue():0));
              if (bookData != null) {
                Number bookQta = (Number) bookData.getRowDataField(rowNum, 2);
                if (bookQta != null && qta == bookQta.intValue()) {
                  values[0] = red;
                  values[1] = "" + qta;
                  found = true;
                }
                System.out.println(">>>>> getBidPriceForeground price = " + price + " rowNum = " + rowNum + " qta = + " + qta + " bookQta = " + bookQta + " o = " + o);
              }
            }
          }
        }
        return values;
      } catch (Exception e) {
        e.printStackTrace();
        return values;
      }
    }
    // A null price returns null, while a price with no orders returns a pair of nulls.
    return null;
  }

  @Override
  public Object[] getAskPriceForeground(Object price, int rowNum) {
    if (updateType != 2 )
      return getPriceForeground(price);

    Object[] values = new Object[2];
    if (price != null) {
      try {
        Vector<Number> v = priceToMktOrder.get(price);
        if (v == null || v.size() == 0)
          return values;
        int qta = 0;
        boolean found = false;
        for (int i = 0; ((found == false) && i < v.size()); i++) {
          int row = ordersData.getRowNum(orderListners.ordersDataFormat, v.get(i));

          if (row >= 0) {
            DataI o = ordersData.getRowData(row);
            String sign = (String) o.getFieldValue(3);
            if (sign != null && sign.equals("V")) {
              Number q = (Number) o.getFieldValue(11);
              Number qe = (Number) o.getFieldValue(12);
              if (q != null)
                qta += (q.intValue() - ((qe != null)?qe.intValue():0));
              if (bookData != null) {
                Number bookQta = (Number) bookData.getRowDataField(rowNum, 5);
                if (bookQta != null && qta == bookQta.intValue()) {
                  values[0] = red;
                  values[1] = "" + qta;
                  found = true;
                }
              }
            }
          }
        }
        return values;
      } catch (Exception e) {
        e.printStackTrace();
        return values;
      }
    }
    return null;
  }

  @Override
  public Object[] getPriceForeground(Object price) {
    Object[] values = new Object[2];
   
    if (price != null) {
      try {
        Vector<Number> v = priceToMktOrder.get(price);
        if (v == null || v.size() == 0)
          return values;
        int qta = 0;
        for (int i = 0; i < v.size() ; i++) {
          int row = ordersData.getRowNum(orderListners.ordersDataFormat, v.get(i));
          
          if (row >= 0) {
            DataI o = ordersData.getRowData(row);
            String sign = (String) o.getFieldValue(3);
            Number q = (Number) o.getFieldValue(11);
            Number qe = (Number) o.getFieldValue(12);
          
            if (q != null)
              qta += (q.intValue() - ((qe != null)?qe.intValue():0));

            if (values[0] == null && sign.equals("C") ) {
              if (qe != null && qe.intValue() > 0)
                values[0] = ((pexOrdersFlag == true || liveOrdersFlag == true)?bookFGColor:pexOrdColorFg);
              else
                values[0] = ((liveOrdersFlag == true)?bookFGColor:red);
            } else if (values[0] == null) {
              if (qe != null && qe.intValue() > 0)
                values[0] = ((pexOrdersFlag == false)?pexOrdColorFg:bookFGColor);
              else
                values[0] = ((liveOrdersFlag==true || liveOrdersFlag==true)?bookFGColor:green);
            }
          }
        }
        if (values[0] != null && qta != 0)
          values[1] = "" + qta;
        
        return values;
      } catch (Exception e) {
        e.printStackTrace();
        return values;
      }
    }
    return null;
  }

  @Override
  public Object[] getPriceBackground(Object price) {
    Object[] values = new Object[2];
    
    if (price != null) {
      try {
        Vector<Number> v = priceToMktOrder.get(price);
        if (v == null || v.size() == 0)
          return values;
        int qta = 0;
        for (int i = 0; i < v.size() ; i++) {
          int row = ordersData.getRowNum(orderListners.ordersDataFormat, v.get(i));
          if (row >= 0) {
            DataI o = ordersData.getRowData(row);
            String sign = (String) o.getFieldValue(3);
              Number q = (Number) o.getFieldValue(11);
            Number qe = (Number) o.getFieldValue(12);
            if (q != null)
              qta += (q.intValue() - ((qe != null)?qe.intValue():0));
          
            if (values[0] == null && sign.equals("C") ) {
              if ((pexOrdersFlag == true) && qe != null && qe.intValue() > 0)
              	values[0] = pexOrdColorBg;
              else
                values[0] = (liveOrdersFlag==true)?redBg:null;
            } else if (values[0] == null) {
              if ((pexOrdersFlag == true) && qe != null && qe.intValue() > 0)
                values[0] = pexOrdColorBg;
              else
                values[0] = (liveOrdersFlag==true)?greenBg:null;
            }
          }
        }
        if (values[0] != null && qta != 0)
          values[1] = "" + qta;
        return values;
      } catch (Exception e) {
        e.printStackTrace();
        return values;
      }
    }
    return null;
  }
  
  /**
   * Columns up to 2 are the bid side, priced from field 3; other columns are the ask side, priced
   * from field 6. Every order at that exact price that allows cancelling and is not WAI is
   * deleted.
   */
  public void deleteOrdersOnPrice(int col, int row) {
  	if (row >= 0 || col == 0 || col == 5) {
		  TableDataI dataSource = ((TableDataSource) tBook.getModel()).getDataSource();
			if (dataSource != null && stockInstrumentId != null) {
				String sign = "";
				if (col <= 2) {
					sign = "+";
				} else {
					sign = "-";
				}
	    	Double price = null;
	    	if (col <= 2)
	      	price = (Double) dataSource.getRowData(row).getFieldValue(3);
	    	else
	      	price = (Double) dataSource.getRowData(row).getFieldValue(6);
        
        Vector ordersId = new Vector();
        Vector ordersNum = new Vector();
		  	for (int i = 0; (ordersData != null) && (i < ordersData.getRowCount()); i++) {
		    	DataI data = ordersData.getRowData(i);
		    	Number prc = (Number) data.getFieldValue(9);
          Number allowCancel = (Number) data.getFieldValue(14);
          String status = (String) data.getFieldValue(15);
          // Double.equals is false for a BigDecimal, so prices are turned into Double before
          // comparing.
          if (prc instanceof BigDecimal)
            prc = new Double(prc.doubleValue());
		    	if ((prc != null && prc.equals(price) && allowCancel.longValue() == 1L) && (status == null || !status.equals("WAI"))){
              ordersId.addElement(data.getFieldValue(0));
              ordersNum.addElement(data.getFieldValue(1));
          }
        }
        if (ordersId.size() != 0) {
        	boolean result = true;
        	// A confirmation is asked only when the user setup enables it; otherwise deletion goes
        	// ahead at once.
        	if (application.getUserSetup().getShowCancelMsg()) {
          	String text = null;
						if (ordersId.size() == 1) {
							text = application.getResourceStringParameter("DELETE_ORDER1_WARNING", ordersNum.get(0));
						} else {
							StringBuffer ordersBuffer = new StringBuffer();
							for (int i = 0; i < ordersNum.size(); i++)
								ordersBuffer.append(ordersNum.elementAt(i) + ",");
							String ordersStr = ordersBuffer.toString();
							// The trailing comma is dropped, so "12,15," becomes "12,15".
							text = application.getResourceStringParameter("DELETE_ORDER2_WARNING", ordersStr.substring(0, ordersStr.length() - 1));
						}
						// ask for confirmation before deleting the orders
            result = application.showCancelOrderDialog(text, getResourceString("UPPER_DELETE_ORDER"), null);
          } 
        	if (result) {
          	application.getOrderEntryManager().deleteOrders((Number[]) ordersId.toArray(new Number[ordersId.size()]));
          }
        } else {
        	// An information message is shown only when a price was read but no order matched it.
        	if (price != null)
  	      	application.showMessageDialog(application.getResourceString("MODIFY2_WARANING"), "INFO");
        }
      }
		}
	}

  /**
   * Asks the same confirmation as deleteAllOrders, but calls deleteStockBeforeClose on the order
   * manager.
   */
  public void deleteStockBeforeClose() throws Exception {
    if (stockInstrumentId != null) {
    	boolean result = true;
      if (application.getUserSetup().getShowCancelMsg()) {
				String sym = (String) getStockFieldValue(1);
        result = application.showCancelOrderDialog(application.getResourceStringParameter("DELETE_STOCK_OR_WARNING", sym),  getResourceString("UPPER_DELETE_ORDER"), new Dimension(220, 70));
      }
      if (result) {
      	application.getOrderEntryManager().deleteStockBeforeClose(stockInstrumentId);
      }
    }
  }
  @Override
  public void deleteAllOrders() {
  	if (stockInstrumentId != null) {
  		boolean result = true;
    	if (application.getUserSetup().getShowCancelMsg()) {
				String sym = (String) getStockFieldValue(1);
        result = application.showCancelOrderDialog(application.getResourceStringParameter("DELETE_STOCK_OR_WARNING", sym),  getResourceString("UPPER_DELETE_ORDER"), new Dimension(220, 70));
      }
      if (result) {
      	application.getOrderEntryManager().deleteStockOrders(stockInstrumentId);
      }
  	}
  }
}
