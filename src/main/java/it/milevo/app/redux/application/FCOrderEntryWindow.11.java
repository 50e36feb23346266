package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.bean.BookFcInfo;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.OrderEntry;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import javax.swing.SwingUtilities;

public class FCOrderEntryWindow extends InternalWindowDropTarget implements OrderEntry, HotKeyI {
	
	protected String  COLUMN_0_NAME = "bidNumber";
	protected String  COLUMN_1_NAME = "buy";
	protected String  COLUMN_2_NAME = "bidQuantity";
	protected String  COLUMN_3_NAME = "bidPrice";

	protected String  COLUMN_4_NAME = "askPrice";
	protected String  COLUMN_5_NAME = "askQuantity";
	protected String  COLUMN_6_NAME = "sell";
	
    protected NumberField priceField;
    protected DynamicTickDecoder dynamicTickDecoder;
    
	protected TableDataSource tBookDataSource;
	protected TableDataSource tStockPFDataSource;
	protected TableFormat tBookFcTableFormat;

    protected DataI anag;
    protected TreeMap priceToMktOrder;
    
    /** instrument key of stock to trade */
    protected String stockInstrumentId;  
    protected BookFcInfo bookFcInfo;    
	protected DelayQueue delayQueue;
    

	/* mouse trading */
	public class BookMouseTradingListener extends MouseAdapter {
		protected Number pressedPrice = null;
		protected DataI modifingOrder = null;
		
		/**
		 * Two points count as near when both axes differ by at most 3 pixels. A null point is
		 * never near.
		 */
		protected boolean isNear(Point p1, Point p2){
			if (p1 == null || p2 == null){
				return false;
			} else if (p1.equals(p2)){
				return true;
			} else {
				int xDif = Math.abs(p1.x-p2.x);
				int yDif = Math.abs(p1.y-p2.y);
				return (xDif <= 3 && yDif <= 3);
			}
		}		

		public void mouseClicked2(MouseEvent mouseevent) {

			Table t = null;
			if(mouseevent.getSource() instanceof Table){
				t = (Table)mouseevent.getSource();
			}
			// Only single clicks act, and only while an instrument is set. Mouse trading places
			// orders; otherwise a click just copies a price.
			if(stockInstrumentId != null && t != null && bookFcInfo.getUseMouseTrading() && mouseevent.getClickCount() == 1){
				modifingOrder = null;
				pressedPrice = null;
				
				int viewCol = t.columnAtPoint(mouseevent.getPoint());
				int col = t.convertColumnIndexToModel(viewCol);
				int row = t.rowAtPoint(mouseevent.getPoint());
				String columnName = tBookFcTableFormat.getColumn(col).getColumnName();
				TableDataI dataSource = ((TableDataSource) t.getModel()).getDataSource();
	
				BigDecimal price  = null;
				OrderEntryVerify orderEntryVerify = null;

				
				if(row >= 0 && col >= 0 && 
					(columnName.equals(COLUMN_1_NAME) ||
					 columnName.equals(COLUMN_6_NAME)) ){

					if (columnName.equals(COLUMN_1_NAME)) {
						// The delayed price comes first, and the live table value is the fallback
						// when the queue has none.
						price = DynamicTickDecoder.numberToBigDecimal(
								(Double)delayQueue.getDelayPrice(row, false));
						
						if (price==null) {
							price = DynamicTickDecoder.numberToBigDecimal(
									(Double)dataSource.getRowData(row).getFieldValue(3));
						}
					} else {
						price = DynamicTickDecoder.numberToBigDecimal(
								(Double)delayQueue.getDelayPrice(row, true));
						if (price==null) {
							price = DynamicTickDecoder.numberToBigDecimal(
									(Double)dataSource.getRowData(row).getFieldValue(6));
						}
					}
					
					Number qta = null;
					
					if (SwingUtilities.isRightMouseButton(mouseevent)){
						if(bookFcInfo.getMouseType().equals("MOUSE_DELETE_ORD")){
							deleteOrdersOnPrice(new Double(price.doubleValue()));
						}
						else if (bookFcInfo.getMouseType().equals("MOUSE_CLOSE_POS")){
							// Closing a position reads the quantity from row 0, field 31 of the
							// portfolio. A short position only trades from the buy column and is
							// sent as a positive quantity. A long position only trades from the
							// sell column, and the other side gets no quantity.
							qta = (Number)tStockPFDataSource.getDataSource().getRowDataField(0, 31);
							if(qta != null && qta.longValue() < 0) {
								if (columnName.equals(COLUMN_6_NAME)) {
									qta = null;
								}
								else {
									qta = new Long(Math.abs(qta.longValue()));
								}
							}
							else if (columnName.equals(COLUMN_1_NAME) && qta != null && qta.longValue() > 0){
								qta = null;
							}
						}
					}
					else {
						qta = getQuantity();
					}
					
					// No order is sent for a zero or missing price or quantity, or when
					// checkWarning refuses it. Sell columns map to "V" and all others to "C".
					if(price == null || price.doubleValue() == 0 || qta == null || qta.longValue() == 0 || !checkWarning(price.doubleValue(), qta.doubleValue())){
						orderEntryVerify = null;
					} else {
						orderEntryVerify = new OrderEntryVerify(stockInstrumentId,
																columnName.equals(COLUMN_6_NAME) ? "V" : "C", 
																qta.longValue(), price.doubleValue(),
																null, null,
																"LDP",
																"VSC",	
																null,
																0L,
																0d,
																null,
																getAccount(),
																"FCOE");
					}
				}
				else if(row >= 0 && col >= 0 && 
						(columnName.equals(COLUMN_2_NAME) ||
						columnName.equals(COLUMN_5_NAME))  ){
					
					// The static tick from field 9 is the default. A dynamic tick found for the
					// last price replaces it.
					BigDecimal tick = 
						(BigDecimal) anag.getFieldValue(9);
					
					BigDecimal tick1 = dynamicTickDecoder.findDinamicTick(getLastPrice());
					if (tick1!=null) {
						tick=tick1;
					}
					
					if (tick!=null) {
						
						if (columnName.equals(COLUMN_2_NAME)) {
							BigDecimal price0 = DynamicTickDecoder.numberToBigDecimal(
									(Double)delayQueue.getDelayPrice(row, false));
							
							if (price0==null) {
								price0 = DynamicTickDecoder.numberToBigDecimal(
										(Double)dataSource.getRowData(row).getFieldValue(3));
							}
							
							price=price0;
													
							// Clicking a bid quantity quotes one tick above that level. The tick
							// is taken at the stepped price, so a level at a tick boundary uses
							// the tick size that applies above it.
							price0 = price0!=null && price0.doubleValue()!=0d ? 
										price0.add(tick) : null;
							
							tick1 = dynamicTickDecoder.findDinamicTick(price0);
							price = price==null ? null : price.add(tick1==null ? tick :tick1);
							
							BigDecimal price2=null;
							if (price!=null && row==0) {
								tick = (tick1==null ? tick : tick1);
								price2 = DynamicTickDecoder.numberToBigDecimal(
										(Double)dataSource.getRowData(0).getFieldValue(6));
							}
							
							// Row 0 rejects a bid one tick above the best bid when it would land
							// within one tick of the best ask, or when no ask is shown. With bid
							// 10.00, tick 0.05 and ask 10.10, the price 10.05 gives -0.05 >= -0.05
							// and is dropped. With ask 10.15 it is kept.
							if (price==null || 
								row==0 && price2==null || 
								row==0 && price2.doubleValue()!=0d && 
								price.subtract(price2).doubleValue() >= 
									tick.multiply(new BigDecimal(-1)).doubleValue() ) {
								price=null;
							}							
							
						}
						else if (columnName.equals(COLUMN_5_NAME) ) {
						
							price = DynamicTickDecoder.numberToBigDecimal(
									(Double)delayQueue.getDelayPrice(row, true));
							
							if (price==null) {
								price = DynamicTickDecoder.numberToBigDecimal(
										(Double)dataSource.getRowData(row).getFieldValue(6));

							}							
							
							// Clicking an ask quantity quotes one tick below that level. The tick
							// is looked up at the level price itself, and the static tick is the
							// fallback.
							if (price!=null) {
								tick1 = dynamicTickDecoder.findDinamicTick(price);
								price = tick1==null ? 
									price.subtract(tick) 
									: price.subtract(tick1);
								
								tick = (tick1==null ? tick : tick1);
							}
							
							BigDecimal price2=null;
							if (price!=null && row==0) {
								price2 = DynamicTickDecoder.numberToBigDecimal(
								(Double)dataSource.getRowData(0).getFieldValue(3));
								
							}
							
							// Row 0 rejects an ask one tick below the best ask when it lands
							// within one tick of the best bid, or when no bid is shown. With ask
							// 10.20, tick 0.05 and bid 10.10, the price 10.15 gives 0.05 <= 0.05
							// and is dropped.
							if (price==null || 
									row==0 && price2==null || 
									row==0 && price2.doubleValue()!=0d &&
									price.subtract(price2).doubleValue() <= 	tick.doubleValue()
									) {
								price=null;
							}
						}

						
					}

					
					// Deleting by price uses the shown level price, not the price stepped by one
					// tick.
					Double priceDel = null;
					if (columnName.equals(COLUMN_2_NAME)) {
						priceDel = (Double)delayQueue.getDelayPrice(row, false);
						
						if (priceDel==null) {
							priceDel = (Double)dataSource.getRowData(row).getFieldValue(3);
						}
					}
					else {
						priceDel = (Double)delayQueue.getDelayPrice(row, true);
						
						if (priceDel==null) {
							priceDel = (Double)dataSource.getRowData(row).getFieldValue(6);
						}
					}

					Number qta = null;
					
					if (SwingUtilities.isRightMouseButton(mouseevent)){
						if(bookFcInfo.getMouseType().equals("MOUSE_DELETE_ORD")){
							deleteOrdersOnPrice(priceDel);
						}
						else if (bookFcInfo.getMouseType().equals("MOUSE_CLOSE_POS")){
							
							// Same rule as the price columns: a short position only buys from the
							// bid quantity column, and a long position only sells from the ask
							// quantity column.
							qta = (Number)tStockPFDataSource.getDataSource().getRowDataField(0, 31);
							if(qta != null && qta.longValue() < 0) {
								if (columnName.equals(COLUMN_5_NAME)) {
									qta = null;
								}
								else {
									qta = new Long(Math.abs(qta.longValue()));
								}
							}
							else if (columnName.equals(COLUMN_2_NAME) && qta != null && qta.longValue() > 0){
								qta = null;
							}							
						}
					}
					else {
						qta = getQuantity();
					}
					
					if(price == null || price.doubleValue() == 0 || qta == null || qta.longValue() == 0 || !checkWarning(price.doubleValue(), qta.doubleValue())){
						orderEntryVerify = null;
					} else {
						orderEntryVerify = new OrderEntryVerify(stockInstrumentId,
																columnName.equals(COLUMN_5_NAME) ? "V" : "C", 
																qta.longValue(), price.doubleValue(),
																null, null,
																"LDP",
																"VSC",	
																null,
																0L,
																0d,
																null,
																getAccount(),
																"FCOE");
					}	
				}	
			
				if(orderEntryVerify != null){
					
					FCOrderEntryWindow.this.application.getOrderEntryManager().trade(orderEntryVerify, FCOrderEntryWindow.this, anag, null, Long.valueOf(System.currentTimeMillis()));
					FCOrderEntryWindow.this.requestFocus();
				}
			}
			else if(stockInstrumentId != null && t != null && !bookFcInfo.getUseMouseTrading() && mouseevent.getClickCount() == 1){
				modifingOrder = null;
				pressedPrice = null;
				
				int viewCol = t.columnAtPoint(mouseevent.getPoint());
				int col = t.convertColumnIndexToModel(viewCol);
				int row = t.rowAtPoint(mouseevent.getPoint());
				String columnName = tBookFcTableFormat.getColumn(col).getColumnName();
				TableDataI dataSource = ((TableDataSource) t.getModel()).getDataSource();
				Double price = null;
				// Without mouse trading, a click on a price column fills the price field and
				// refreshes the quantity, but only while that field is visible.
				if(row >= 0 && col >= 0 && 
					(columnName.equals(COLUMN_3_NAME) ||
					 columnName.equals(COLUMN_4_NAME)) ){
					
					if (columnName.equals(COLUMN_3_NAME)) {
						price = (Double)delayQueue.getDelayPrice(row, false);

						if (price==null) {
							price = (Double)dataSource.getRowData(row).getFieldValue(3);
						}
					} else {
						price = (Double)delayQueue.getDelayPrice(row, true);
						if (price==null) {
							price = (Double)dataSource.getRowData(row).getFieldValue(6);
						}
					}
					
					if (price != null){
						if(priceField != null && priceField.isVisible() ){
							priceField.setNumber(price);
							updateQuantityField(price);
						}
					}
				}
					
			}
		}
		
	}
	
	public class DeletingMouseListener extends MouseAdapter {
		
		DataI deletingOrder = null;
		
		/**
		 * An order picked on press is deleted only when the release falls outside any row. A
		 * release on a row forgets it.
		 */
		public void mouseReleased(MouseEvent mouseevent){
			Table t = null;
			if(mouseevent.getSource() instanceof Table){
				t = (Table)mouseevent.getSource();
			}
			if(stockInstrumentId != null && t != null && SwingUtilities.isLeftMouseButton(mouseevent) && mouseevent.getClickCount() == 1){
				
				int viewCol = t.columnAtPoint(mouseevent.getPoint());
				@SuppressWarnings("unused")
				int col = t.convertColumnIndexToModel(viewCol);
				int row = t.rowAtPoint(mouseevent.getPoint());
				if(row < 0 && t != null && SwingUtilities.isLeftMouseButton(mouseevent) && mouseevent.getClickCount() == 1){
					if (deletingOrder != null){
						boolean result = true;
						// The confirmation dialog is shown only when the user setup asks for it.
						// Field 0 holds the order number used in the message and in the delete
						// call.
						if(FCOrderEntryWindow.this.application.getUserSetup().getShowCancelMsg()) {
							Number ordersNum = (Number)deletingOrder.getFieldValue(0);
							String text = FCOrderEntryWindow.this.application.getResourceStringParameter("DELETE_ORDER1_WARNING", ordersNum);
							
							result = FCOrderEntryWindow.this.application.showCancelOrderDialog(text, FCOrderEntryWindow.this.application.getResourceString("UPPER_DELETE_ORDER"), null);
						}
						if(result){
							FCOrderEntryWindow.this.application.getOrderEntryManager().deleteOrder((Number)deletingOrder.getFieldValue(0));
							FCOrderEntryWindow.this.requestFocus();
						}
					}
				} else {
					deletingOrder = null;
				}
			}
		}
		
		public void mousePressed(MouseEvent mouseevent){
			
			Table t = null;
			if(mouseevent.getSource() instanceof Table){
				t = (Table)mouseevent.getSource();
			}
			if(stockInstrumentId != null && t != null && SwingUtilities.isLeftMouseButton(mouseevent) && mouseevent.getClickCount() == 1){
				int viewCol = t.columnAtPoint(mouseevent.getPoint());
				int col = t.convertColumnIndexToModel(viewCol);
				int row = t.rowAtPoint(mouseevent.getPoint());
				String columnName = tBookFcTableFormat.getColumn(col).getColumnName();
				DataI order = null;
				if(row >= 0 && col >= 0){
					if(columnName.equals(COLUMN_0_NAME) || columnName.equals(COLUMN_1_NAME) || 
							columnName.equals(COLUMN_2_NAME) || columnName.equals(COLUMN_3_NAME)){
						// The bid side looks below the price in row 4, field 3, and takes the
						// first key, in ascending order, for which getOrderOnBook gives an order.
						Object key = tBookDataSource.getDataSource().getRowDataField(4, 3);//order on book
						
						if(key != null && ((Number)key).doubleValue() != 0){
							SortedMap map = priceToMktOrder.headMap(key);
							if (!map.isEmpty()){
								for(Iterator i = map.keySet().iterator(); i.hasNext() && order == null;){
									Object o = i.next();
									order = getOrderOnBook(o);
								}
							}
						}
					}
					else {
						// The ask side starts one static tick above the price in row 4, field 6.
						// tailMap includes that key.
						Number keyTemp = (Number)tBookDataSource.getDataSource().getRowDataField(4, 6);//order on book

						if(keyTemp != null && keyTemp.doubleValue() != 0){
							
							if ( anag!=null) {
								BigDecimal tick = DynamicTickDecoder.numberToBigDecimal(
										(Number)anag.getFieldValue(9));
								if (tick!=null) {
									keyTemp = DynamicTickDecoder.sum(keyTemp, tick);
								}
							}
							
							SortedMap map = priceToMktOrder.tailMap(new Double(keyTemp.doubleValue()));
							if (!map.isEmpty()){
								for(Iterator i = map.keySet().iterator(); i.hasNext() && order == null;){
									Object o = i.next();
									order = getOrderOnBook(o);
								}
							}
						}						
					}
					deletingOrder = order;
				} 			
			}
		}
	}	
	
	/* keeps the last two prices of each book level, so that a click made right after
	   an update still reads the price that was shown before it */
	public class DelayQueue {
		
		int maxLevelsNum = 20;
		
	    public Object[][] queueAsk0 = new Object[maxLevelsNum][maxLevelsNum];
	    public Object[][] queueAsk1 = new Object[maxLevelsNum][maxLevelsNum];	
	    
	    public Object[][] queueBid0 = new Object[maxLevelsNum][maxLevelsNum];
	    public Object[][] queueBid1 = new Object[maxLevelsNum][maxLevelsNum];	    

	    public long delay = 400l;
	    
	    /**
	     * Field 6 is the ask and field 3 the bid of each level. A level only shifts its current
	     * entry into the previous slot when a new value arrives, so a null field keeps both
	     * entries. Index 0 holds the time stamp and index 1 the price.
	     */
	    public void update(TableDataI data) {
	    	long timestamp = System.currentTimeMillis();
	    	
	        Object dAsk0 = null; 
	        Object dBid0 = null;

	    	for (int i=0; data!=null && i < data.getRowCount(); i++) {
	    		dAsk0 = null; 
	    		dBid0 = null;

	    		dAsk0 = data.getRowDataField(i, 6);
	    		dBid0 = data.getRowDataField(i, 3);
	    	
	    		if (dAsk0 != null) {
	    			
	    			queueAsk1[i][0] = queueAsk0[i][0];	
	    	        queueAsk1[i][1] = queueAsk0[i][1];	
	    	        
	    			queueAsk0[i][0] = new Long(timestamp);
	    			queueAsk0[i][1] = dAsk0;
	    		}
	    		
	    		if (dBid0 != null) {
	    			
	    			queueBid1[i][0] = queueBid0[i][0];
	    			queueBid1[i][1] = queueBid0[i][1];
	    	        
	    			queueBid0[i][0] = new Long(timestamp);
	    			queueBid0[i][1] = dBid0;
	    		}
	    	}
	    }
	    
	    public Object getDelayPrice(int row, boolean isAsk) {
	    	Object price = null;
	    	
	    	long nowTime = System.currentTimeMillis();
	    	
	    	Long lastTime = (Long)(isAsk ? queueAsk0[row][0] : queueBid0[row][0] );

	    	// A level updated less than delay ms ago returns its previous price. With delay 400
	    	// and an update at t=1000, a click at t=1250 reads the older value and a click at
	    	// t=1450 reads the current one.
	    	if (lastTime!=null && (nowTime - lastTime)<delay ) {
	    		price = (isAsk ? queueAsk1[row][1] : queueBid1[row][1] );
	    	}
	    	else {
	    		price = (isAsk ? queueAsk0[row][1] : queueBid0[row][1] );
	    	}
	    	return price;
	    }
	}
	
	public class MouseTradingAction extends ActionTemplate {
		public MouseTradingAction(String name) {
			super(name, FCOrderEntryWindow.this.application);
		}
		/**
		 * Toggles mouse trading on and off for this window.
		 */
		public void actionPerformed(ActionEvent arg0) {
			bookFcInfo.setUseMouseTrading(!bookFcInfo.getUseMouseTrading());
		}
	}	
	
}
