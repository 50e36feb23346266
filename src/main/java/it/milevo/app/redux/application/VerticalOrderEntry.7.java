package it.milevo.app.redux.application;

import it.milevo.app.redux.application.panel.ExternalContract;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.VerticalOEntry;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;

/**
 * Vertical order entry window. Its frame, order and portfolio update listeners
 * push incoming market data into the order book, the orders table and the
 * portfolio table.
 */
public class VerticalOrderEntry extends InternalWindowDropTarget implements VerticalOEntry,HotKeyI{
	protected Table tBook;
	protected DataI anag = null;
	protected String stockInstrumentId = null;
	
	protected DataFormat stockDF;
	protected ExternalContract timesAndSalesPanel;
	protected UpdatableTableData stockData,portafoglioData, ordersData;
	protected JTable tPortafolio;
	protected JTable tLateral;
	protected Hashtable priceToMktOrder;
	protected Hashtable priceToWaitOrder;
	protected PortafoglioUpdateListner portafoglioListner;
	protected DecimalFormat decimalMinDigitFormat;
	protected RoundComboBox accountCombo;
	protected String[] accountsId;
	protected int status = 0;
	
	/**
	 * Applies quote updates for this window's instrument to the stock data, title, info tables and
	 * portfolio P&L.
	 */
	public class FrameListener implements UpdateListener {
		
		public boolean isValidListener() {
			return isValidWindow();
		}
		
		public boolean update(TableDataI data) {
			
			// A null table clears the upper info table instead of applying rows.
			if ( data == null ) updateUpperInfoTable(null);
			else for ( int i=0; data != null && i <  data.getRowCount(); i++ )
				update(data.getRowData(i),-1);
					
			
			return true;
		}
		public void insertRow(DataI data) { }
			
		public synchronized int update(DataI dataUpdate, int keyIndex)
		{
			if ( dataUpdate != null ) {
				stockData.updateRowData(stockDF, stockInstrumentId, dataUpdate);
				Object obj = dataUpdate.getFieldValue(23);
				if ( obj != null )
				setFrameTitle((String)anag.getFieldValue(6), (Number)obj);
				if (tLateral != null)
					updateLateralInfoTable(dataUpdate);
				updateUpperInfoTable(dataUpdate);
				// The quote is passed only once a portfolio row is held, so P&L tracks the last
				// price.
				if ( portafoglioListner.pfRowData != null ) portafoglioListner.updatePortafoglio(dataUpdate,5);
				
				String susp = (String)dataUpdate.getFieldValue(48);
				// A suspension is flagged when field 48 trims to "S". It is logged with the same
				// field 23 value used for the title.
				if ( timesAndSalesPanel != null && susp != null && susp.trim().equals("S"))
					timesAndSalesPanel.addSuspended((Number)obj);
			}
			return 0;
		}

	}
	
	/**
	 * Keeps the shared portfolio data current and shows the P&L of the row for this instrument and
	 * account.
	 */
	public class PortafoglioUpdateListner implements UpdateListener {
		public DataFormat portafoglioDataFormat;
		public boolean subscribed = false;
		public DataI pfRowData = null;
		public PortafoglioUpdateListner() {
			portafoglioDataFormat = application.getDataFormat("Portafoglio");
		}	
		public boolean isSubcribed() { return subscribed; }
		public void setSubscribed(boolean value) {
			// Every call reloads the portfolio data from the portfolio manager, whatever the value
			// is.
			portafoglioData = (UpdatableTableData) application.
				getPortafoglioManager().getAllPortafoglioData();
			subscribed = value;
		}
		
		public boolean isValidListener() { return isValidWindow(); }
		
		public synchronized int update(DataI dataUpdate, int keyIndex) {
			int row = -1;
			if ( portafoglioData != null && dataUpdate != null ) {
				Object key = dataUpdate.getFieldValue(keyIndex);
				String instrumentId = (String)dataUpdate.getFieldValue(2);
				String pfAccount = (String)dataUpdate.getFieldValue(1);
				if ( key != null ) {
					row = portafoglioData.getRowNum(portafoglioDataFormat, key,keyIndex);
					if ( row != -1 ) {
						int i = portafoglioData.updateRowDataByIndex(portafoglioDataFormat,key,dataUpdate,row);
						// The panel is refreshed only for rows of this window's instrument and the
						// currently selected account.
						if ( instrumentId.equals(stockInstrumentId) && getAccount().equals(pfAccount)
							) updatePortafoglio(portafoglioData.getRowData(i),9);
					}
				}
				// An update whose key is null or not found is inserted as a new row.
				if ( row == -1 ) {
					insertRow(dataUpdate);
					if ( instrumentId.equals(stockInstrumentId) && getAccount().equals(pfAccount)
						) updatePortafoglio(dataUpdate,9);
				}
			}
			return row;
		}
		
		/**
		 * With no table yet, the first row starts a new one.
		 */
		public void insertRow(DataI data) {
			if ( portafoglioData != null )
				portafoglioData.insertRowData(portafoglioDataFormat,true,data);
			else
				portafoglioData = new UpdatableTableData(9,new ArrayData[] { (ArrayData)data });
		}
		
		public boolean update(TableDataI data) {
			boolean res = true;
			for(int i = 0;i<data.getRowCount(); i++) {
				int row = update(data.getRowData(i),0);
				// res stays true only while every row lands at a position above 0.
				res = res && row > 0;
			}
			
			return res;
		}
		
		public String getAccount() {
			String account = null;
			
			if ( accountCombo != null ) {
				int j = accountCombo.getSelectedIndex();
				// Returns null when nothing is selected or no account ids are loaded. It also
				// returns null when there is no combo.
				if ( j < 0 || accountsId == null || accountsId.length == 0 ) return account;
				else account = accountsId[j];
			}
 			return account;
		}
		
		public void initPortfoglio() {
			if ( tPortafolio != null ) {
				String account = getAccount();
				if ( account != null ) {
					DataI rowData=null;
					boolean found = false;
					// The scan stops at the first row matching both instrument and account.
					for(int i = 0;portafoglioData != null && !found && i<portafoglioData.getRowCount(); i++) {
						String instrument = (String)portafoglioData.getRowDataField(i,2);
						String pfAccont = (String)portafoglioData.getRowDataField(i,1);
						if ( instrument != null && pfAccont != null &&
							instrument.equals(stockInstrumentId) && pfAccont.equals(account) ) {
							found = true;
							rowData = portafoglioData.getRowData(i);
						}
					}
					if ( found ) {
						pfRowData = rowData;
						Object obj = rowData.getFieldValue(4);
						Number pmc = obj instanceof Number ? (Number)obj:null;
						obj = anag.getFieldValue(8);
						Number coefConv = obj instanceof Number ? (Number)obj:null;
						// Field 8 defaults to a coefficient of 1 when it is not a Number.
						double coef = coefConv == null ? 1:coefConv.doubleValue();
						obj = rowData.getFieldValue(3);
						Number qty = obj instanceof Number ? (Number)obj:null;
						Number price = getLastPrice((String) pfRowData.getFieldValue(2));
						// P&L is (last price - average cost) * quantity * coef. For example, last
						// 10.5, cost 10.0, quantity 200 and coef 1 give 100.0. A missing or zero
						// last price shows 0.0. Quantity is truncated by intValue here.
						double  plNum = price != null && price.doubleValue() != 0.0 ?
							(price.doubleValue()-pmc.doubleValue())*qty.intValue()*coef:
							0.0;						
						tPortafolio.setValueAt(pmc,0,1);
						tPortafolio.setValueAt(qty,0,3);
						tPortafolio.setValueAt(new Double(plNum),0,5);
					}
					else {
						tPortafolio.setValueAt(null,0,1); 
						tPortafolio.setValueAt(null,0,3);
						tPortafolio.setValueAt(null,0,5);
					}
				}
				else {
					tPortafolio.setValueAt(null,0,1); 
					tPortafolio.setValueAt(null,0,3);
					tPortafolio.setValueAt(null,0,5);
				}
				// Fires a change event for row 0, the panel's only row, so the edited cells
				// repaint.
				tPortafolio.tableChanged(new TableModelEvent(tPortafolio.getModel(),0));
			}
		}
		
		public void clearPortafolio() {
			pfRowData=null;
			tPortafolio.setValueAt(null,0,1); 
			tPortafolio.setValueAt(null,0,3);
			tPortafolio.setValueAt(null,0,5);
			tPortafolio.tableChanged(new TableModelEvent(tPortafolio.getModel(),0));
		}
		
		public void updatePortafoglio(DataI rowData,int dfNid) {
			// dfNid 9 passes a whole portfolio row, and null clears the panel. dfNid 5 passes a
			// stock quote.
			if ( dfNid == 9 ) {
				pfRowData = rowData;
				if ( rowData == null ) {
					tPortafolio.setValueAt(null,0,1); 
					tPortafolio.setValueAt(null,0,3);
					tPortafolio.setValueAt(null,0,5);
				}
				else {
					pfRowData = rowData;
					Object obj = rowData.getFieldValue(4);
					Number pmc = obj instanceof Number ? (Number)obj:null;
					obj = anag.getFieldValue(8);
					Number coefConv = obj instanceof Number ? (Number)obj:null;
					double coef = coefConv == null ? 1:coefConv.doubleValue();
					obj = rowData.getFieldValue(3);
					Number qty = obj instanceof Number ? (Number)obj:null;
					Number price = getLastPrice((String) pfRowData.getFieldValue(2));
					double  plNum = price != null && price.doubleValue() != 0.0 ?
						(price.doubleValue()-pmc.doubleValue())*qty.intValue()*coef:
						0.0;						
					tPortafolio.setValueAt(pmc,0,1);
					tPortafolio.setValueAt(qty,0,3);
					tPortafolio.setValueAt(new Double(plNum),0,5);
					tPortafolio.tableChanged(new TableModelEvent(tPortafolio.getModel(),0));
				}
			}
			else if ( dfNid == 5 ) {
				// A quote changes the P&L only when its instrument (field 0) matches the held
				// portfolio row's instrument (field 2).
				if ( rowData != null && pfRowData != null ) {
					String instrId = (String)rowData.getFieldValue(0);
					if ( instrId != null && instrId.equals(pfRowData.getFieldValue(2)) ) {
						Number num = (Number)rowData.getFieldValue(22);
						
						Number oldPrice = (Number)getStockFieldValue(22);
						if ( num != null) {
							String name = (String) getStockFieldValue(1);
							Number price = num;
							Object obj = pfRowData.getFieldValue(4);
							Number pmc = obj instanceof Number ? (Number)obj:null;
							obj = anag.getFieldValue(8);
							Number coefConv = obj instanceof Number ? (Number)obj:null;
							double coef = coefConv == null ? 1:coefConv.doubleValue();
							obj = pfRowData.getFieldValue(3);
							Number qty = obj instanceof Number ? (Number)obj:null;						
							double  plNum = price != null && price.doubleValue() != 0.0 ?
								(price.doubleValue()-pmc.doubleValue())*qty.doubleValue()*coef:
								0.0;						
							tPortafolio.setValueAt(pmc,0,1);
							tPortafolio.setValueAt(qty,0,3);
							tPortafolio.setValueAt(new Double(plNum),0,5);
							tPortafolio.tableChanged(new TableModelEvent(tPortafolio.getModel(),0));
						}
					}
				}
			}
		}

	}
	
	/**
	 * Merges order updates into ordersData and keeps the price-to-order maps used by the book.
	 * Working orders are keyed by price, waiting orders by trigger price.
	 */
	public class OrderUpdateListners implements UpdateListener {
		public DataFormat ordersDataFormat;
	
		public OrderUpdateListners() {
			ordersDataFormat = application.getDataFormat("Order");	
		}
		
		/**
		 * Unlike the other listeners, it stays valid regardless of the window's state.
		 */
		public boolean isValidListener() { return true;}
		
		public synchronized int  update(DataI dataUpdate, int keyIndex) {
			Object key;
			int pos = -1;
			if ( ordersData != null && dataUpdate != null ) {
				key = dataUpdate.getFieldValue(keyIndex);
				if ( key != null ) {
					pos = ordersData.getRowNum(ordersDataFormat, key,keyIndex);
					if ( pos != -1 ) {
						boolean repaint = false;
						Number orderId = (Number)dataUpdate.getFieldValue(0);	
						String modStatus = (String)dataUpdate.getFieldValue(37);
						Number ordPrice = (Number)dataUpdate.getFieldValue(9);
						String status = (String)dataUpdate.getFieldValue(15);
						
						// With an ACM modification status, the order id is removed from the first
						// price vector that holds it. It is then added back below under its new
						// price, if its status is PND or ACM.
						if ( ordPrice != null && modStatus != null &&
							 modStatus.equals("ACM") ) {
							boolean found = false;
							Object oldPrc;
							Enumeration priceKeys = priceToMktOrder.keys();
							while( !found && priceKeys.hasMoreElements() ) {
								oldPrc = priceKeys.nextElement();
								Vector vector = (Vector) priceToMktOrder.get(oldPrc);
								if ( vector != null ) {
									found = vector.removeElement(orderId);
									if ( status == null )
										status = (String)ordersData.getRowData(pos).getFieldValue(15);
									repaint = true;
								}
							}
						}
						// A price or trigger missing from the update falls back to the stored row.
						// This is read before the update is merged, so the map key reflects the
						// latest known value.
						if ( ordPrice == null ) 
							ordPrice = (Number)ordersData.getRowDataField(pos,9);
						// Map keys are price strings built with decimalMinDigitFormat, so every
						// put, get and remove must format the same way. A zero or missing price
						// yields no key.
						String pzo = ( ordPrice != null && ordPrice.doubleValue() != 0.0 ) ?
									   decimalMinDigitFormat.format(ordPrice.doubleValue()) : null;
						
						Number trigPrice = (Number)dataUpdate.getFieldValue(21);
						if ( trigPrice == null ) 
							trigPrice = (Number)ordersData.getRowDataField(pos,21);
						String trigPzo = ( trigPrice != null && trigPrice.doubleValue() != 0.0 ) ?
										   decimalMinDigitFormat.format(trigPrice.doubleValue()) : null;
						
						String st = (String)ordersData.getRowDataField(pos, 15);
						String canc;
						// Statuses TEX, PEX, NEX and RJM already stored on the row are copied into
						// the update, so a later message cannot overwrite them. The local status
						// was read before this, so the price-map handling below still follows the
						// incoming status.
						if ( st != null && (st.equals("TEX")||st.equals("PEX")||st.equals("NEX")||st.equals("RJM")) )
							dataUpdate.setFieldValue(15,st); 
						
						canc = (String)ordersData.getRowDataField(pos, 16);
						// An ACC value already stored in field 16 is kept in the same way.
						if ( canc != null && canc.equals("ACC") ) 
							dataUpdate.setFieldValue(16,canc);
						
						ordersData.updateRowData(ordersDataFormat,key,dataUpdate,keyIndex);
					
						if ( pzo != null && status != null && ( status.equals("TEX") || status.equals("PEX") ||  status.equals("NEX") ||  
															    status.equals("RJM") ) ) {
							Vector vector = (Vector)priceToMktOrder.get(pzo);
							if ( vector != null ) {
								vector.removeElement(orderId);
								repaint = true;
							}
						}
						if  ( pzo != null && status != null && ( status.equals("PND") || status.equals("ACM")) ) {
							Vector vector = (Vector)priceToMktOrder.get(pzo);
							if ( vector == null ) {
								vector = new Vector();
								vector.add(orderId);
								priceToMktOrder.put(pzo,vector);
								repaint = true;
							}
							else {
								// Checking with contains keeps the same order id from being listed
								// twice at one price.
								if ( !vector.contains(orderId) ) vector.add(orderId);
								repaint = true;
							}
						}
						
						if  ( trigPzo != null && status != null && status.equals("WAI") ) {
							Vector vector = (Vector)priceToWaitOrder.get(trigPzo);
							if ( vector == null ) {
								vector = new Vector();
								vector.add(orderId);
								priceToWaitOrder.put(trigPzo,vector);
								repaint = true;
							}
							else {
								if ( !vector.contains(orderId) ) vector.add(orderId);
								repaint = true;
							}
						}
						else if ( trigPzo != null  && status != null ) {
							Vector vector = (Vector)priceToWaitOrder.get(trigPzo);
							if ( vector != null ) {
								vector.removeElement(orderId);
								repaint = true;
							}
						}
						// The book is repainted only when a map changed.
						if ( repaint && tBook != null ) {
							tBook.repaint(); tBook.revalidate();
						}
					}
				}
			}
			return pos;
		}
			
		public void insertRow(DataI data) {
			boolean repaint = false;
			if ( ordersData != null )
				ordersData.insertRowData(ordersDataFormat,true,data);
			else
				ordersData = new UpdatableTableData(7,new ArrayData[] { (ArrayData)data });
			Number ordPrice = (Number)data.getFieldValue(9);
			String status = (String)data.getFieldValue(15);
			
			Number trigPrice = (Number)data.getFieldValue(21);
			
			if ( ordPrice != null && ordPrice.doubleValue() != 0.0 ) {
				String pzo = decimalMinDigitFormat.format(ordPrice.doubleValue());
				if  ( status != null && ( status.equals("PND") || status.equals("ACM")) ) {
					Number orderId = (Number)data.getFieldValue(0);
					Vector vector = (Vector)priceToMktOrder.get(pzo);
					if ( vector == null ) {
						vector=new Vector();
						vector.add(orderId);
						priceToMktOrder.put(pzo,vector);
						repaint = true;
					}
					else {
						vector.add(orderId);
						repaint = true;
					}
				}
			}
			
			if ( trigPrice != null && trigPrice.doubleValue() != 0.0 ) {
				if  ( status != null && status.equals("WAI") ) {
					String pzo = decimalMinDigitFormat.format(trigPrice.doubleValue());
					Number orderId = (Number)data.getFieldValue(0);
					Vector vector = (Vector)priceToWaitOrder.get(pzo);
					if ( vector == null ) {
						vector=new Vector();
						vector.add(orderId);
						priceToWaitOrder.put(pzo,vector);
						repaint = true;
					}
					else {
						if ( !vector.contains(orderId) ) vector.add(orderId);
						repaint = true;
					}
				}
			}
			if ( repaint && tBook != null ) {
				tBook.repaint(); tBook.revalidate();
			}
		}
		
		public boolean update(TableDataI data) {
			boolean res = true;
			for(int i = 0;i<data.getRowCount(); i++) {
				int pos = update(data.getRowData(i),0);
				res = res && pos > 0;
			}
			return res;
		}
		
		/**
		 * Rebuilds both maps from ordersData. PND and ACM rows are keyed by order price (field 9),
		 * WAI rows by trigger price (field 21).
		 */
		public void createHashtables() {
			priceToMktOrder.clear();
			priceToWaitOrder.clear();
			Number ordPrice,ordTrigPrice;
			boolean repaint = false;
			for(int i =0;ordersData != null && i < ordersData.getRowCount(); i++) {
				
				String status = (String)ordersData.getRowDataField(i, 15);
				
				if ( status != null && (status.equals("PND") || status.equals("ACM"))) {
					ordPrice = (Number)ordersData.getRowDataField(i, 9);
					if ( ordPrice != null  ) {
						Number orderId = (Number)ordersData.getRowDataField(i, 0);
							
						String pzo = decimalMinDigitFormat.format(ordPrice.doubleValue());
						Vector vector = (Vector)priceToMktOrder.get(pzo);
						if ( vector == null ) {
							vector = new Vector();
							priceToMktOrder.put(pzo,vector);
							vector.add(orderId);
							repaint = true;
						}
						else {
							vector.add(orderId);
							repaint = true;
						}
					}
				}
				else if ( status != null && status.equals("WAI")) {
					ordTrigPrice = (Number)ordersData.getRowDataField(i, 21);
					if ( ordTrigPrice != null  ) {
						Number orderId = (Number)ordersData.getRowDataField(i, 0);
							
						String pzo = decimalMinDigitFormat.format(ordTrigPrice.doubleValue());
						Vector vector = (Vector)priceToWaitOrder.get(pzo);
						if ( vector == null ) {
							vector = new Vector();
							priceToWaitOrder.put(pzo,vector);
							vector.add(orderId);
							repaint = true;
						}
						else {
							if ( !vector.contains(orderId) ) vector.add(orderId);
							repaint = true;
						}
					}
				}
			}
			if ( repaint && tBook != null ) {
				tBook.repaint(); tBook.revalidate();
			}
		}
	}

}
