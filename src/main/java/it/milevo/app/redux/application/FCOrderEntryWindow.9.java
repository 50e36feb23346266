package it.milevo.app.redux.application;
import it.milevo.app.redux.application.bean.BookFcInfo;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.panel.ExternalContract;
import it.milevo.app.redux.application.panel.QuantityHeavyComponent;
import it.milevo.app.redux.awt.ListTooltip;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.DataTranscriber;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.misc.ClientLuceneSearcher;
import it.milevo.app.redux.table.BookUpdateListener;
import it.milevo.app.redux.table.CopyTable;
import it.milevo.app.redux.table.StockPFUpdateListener;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.OrderEntry;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import javax.swing.table.TableColumn;

public class FCOrderEntryWindow extends InternalWindowDropTarget implements OrderEntry, HotKeyI{
	protected ListTooltip listTooltip;
	protected ClientLuceneSearcher searcher;
	
	protected Table tBook; 
	protected Table tStockPF;
	
	protected Table tOrderLine;
	protected QuantityHeavyComponent quantityHeavyComponent;
	
	protected TableDataSource tBookDataSource;
	protected TableDataSource tStockPFDataSource;
	
	protected FcBookUpdateListener bookUpdateListener;
	protected FCStockUpdateListener stockUpdateListener;

	protected TableFormat tBookFcTableFormat;
	
	protected UpdatableTableData ordersData; 
	protected DataI anag;
	protected TreeMap priceToMktOrder;  //to store prices at which there are our mktAlighnmentPrice	
	
	protected String stockInstrumentId;

	protected ExternalContract contractPanel;
	protected boolean isContractPanelVisible        = true;
	protected boolean isOrderLineVisible            = true;
	protected boolean isHeavyQuantityVisible        = true;

	protected TableDataChangeHighlighter bookDataChangeHighlighter;
	protected TableDataChangeHighlighter stockPFDataChangeHighlighter;	

	protected OrderUpdateListners orderListners; 	//store orders into a hashtable (for remove orders from the hashtable when there are filled) AND for alignmentPrices
	protected boolean subscriptionOn = false;
	
	protected DelayQueue delayQueue;
	protected Number rKey;

	protected int ROWS_NUM = 5;
	
	/**
	 * Names are stored by view position but widths by model index, and both arrays hold eight
	 * entries, so a book table with more than eight columns would overflow them.
	 */
	public ClientTableFormat getBookFcClientTableFormat(){
		ClientTableFormat ctf = new ClientTableFormat();
		Enumeration e = tBook.getColumnModel().getColumns();
		String [] names = new String[8];
		int [] sizes = new int[8];
		int i=0;
		while(e.hasMoreElements()){
			TableColumn tc = (TableColumn)e.nextElement();
			ColumnFormat cf = tBookFcTableFormat.getColumn(i);
			int visibleCol = tBook.convertColumnIndexToView(i);
			names[visibleCol] = cf.getColumnName();
			sizes[i] = tc.getWidth();
			i++;
		}
		for(int j=0; j<names.length; j++)
			ctf.setVisibleColumnInfo(names[j], sizes[j]);
		return ctf;	
	}
	
	public ClientTableFormat getContractFcClientTableFormat(){
		if(isContractPanelVisible)
			return contractPanel.getContractFcClientTableFormat();
		else
			return null;
	}
	
	/**
	 * Method called before the window is closed
	 */
	public void onClose(){		
		// Unsubscribing only applies once an instrument was set. The highlighters stop and
		// subscriptionOn is cleared before the manager calls are started.
		if(stockInstrumentId != null){
			bookDataChangeHighlighter.stop();
			stockPFDataChangeHighlighter.stop();			
			subscriptionOn = false;
			// The four unsubscribe and remove calls run on a new thread, so onClose does not wait
			// for them to finish.
			Runnable runnable = new Runnable(){
				public void run(){
					application.getBookManager().unsubscribe(stockInstrumentId, bookUpdateListener);
					application.getStockInfoManager().unsubscribe(stockInstrumentId, stockUpdateListener);
					application.getPortafoglioManager().removeListener(stockUpdateListener);
					application.getOrderManager().removeListner(orderListners);
				}
			};
      new Thread(runnable).start();
		}
		if(contractPanel != null)
			contractPanel.onClose();
		
		((CopyTable)tStockPF).onClose();
		((CopyTable)tBook).onClose();		
		
		// Each data source is detached from both its table and its highlighter, so later updates
		// no longer reach this window.
		tBookDataSource.removeTableModelListener(tBook);
		tBookDataSource.removeTableModelListener(bookDataChangeHighlighter);
		tBook.removeListeners();
		tStockPFDataSource.removeTableModelListener(tStockPF);
		tStockPFDataSource.removeTableModelListener(stockPFDataChangeHighlighter);
		tStockPF.removeListeners();			
		
		if(searcher!=null)
			searcher.close();	
		
		if(listTooltip != null)
			listTooltip.close();
	}
	

	/**
	 * Return the default parameters of the constructor
	 */
	public static Object[] getDefaultParameters(){
		// Must line up with getConstructorParamClasses: Application, instrument id, template and
		// the boolean flag.
		return new Object[]{null,null,null,Boolean.FALSE};
	}		

	/**
	 * Return the classes of the parameters of the constructor
	 */
	public static Class[] getConstructorParamClasses(){
		return new Class[]{Application.class,String.class,BookFcInfo.class,boolean.class};
	}	

	/**
	 * Return the parameters of the constructor to restore the window's state
	 */
	public static Object[] getSavedParameters(WindowInfo windowInfo,Application appl){
		String instrumentId = null;
		String templName = null;		
		
		if (windowInfo!=null) {

			String[] array = windowInfo.createArrayParameters();
			if (array != null) {

				// The literal string "null" in saved state is read as null. Slot 0 holds the
				// template name and slot 1 the instrument id.
				if (array[0] != null) templName = array[0].equals("null") ? null : array[0];

				if (array[1] != null) instrumentId = array[1].equals("null") ? null : array[1];
			}
    }

		// A null template name is passed to getTemplate unchanged.
		BookFcInfo info = appl.getBookFcTemplates().getTemplate(templName);

		return new Object[]{appl,instrumentId, info,Boolean.FALSE};
	}
	/**
	* OrderUpdateListners implement UpdateListener and keep the orders data and the price-to-order map up to date
	*/
	public class OrderUpdateListners implements UpdateListener{
		public DataFormat ordersDataFormat;
		public OrderUpdateListners()
		{
			this.ordersDataFormat = application.getDataFormat("Order");
		}
		public boolean isValidListener(){
			return true;
		}
		/**
		 * Returns the row position of the order, or -1 when either table is unset, the key is null
		 * or the order is not stored yet.
		 */
		public int update(DataI dataUpdate, int index)
		{
			int pos = -1;
			//QUI OCCORRE STORARE IL PREZZO A CUI C'E' UN NOSTRO ORDINE	
			if(ordersData != null && dataUpdate != null){	//both must be set
				Object key = dataUpdate.getFieldValue(index);
				if(key != null){
					pos = ordersData.getRowNum(ordersDataFormat, key, index);
					if(pos != -1){
						/*
						* keep a final status already stored for the order
						*/
						String st = (String) ordersData.getRowData(pos).getFieldValue(15);

						// A final status already stored (TEX, PEX, NEX, RJM) overrides whatever
						// status the update carries, so a late update cannot revive an order.
						if (st != null && (st.equals("TEX") || st.equals("PEX")
								|| st.equals("NEX") || st.equals("RJM"))) dataUpdate.setFieldValue(15, st);
						/*
						* keep an accepted cancel status already stored for the order
						*/
						String canc = (String) ordersData.getRowData(pos).getFieldValue(16);
						// An accepted cancel (ACC) already stored is kept in the same way.
						if (canc != null && canc.equals("ACC")) dataUpdate.setFieldValue(16, canc);
						int row = ordersData.updateRowData(ordersDataFormat, key, dataUpdate, index);
						boolean repaint = false;
						if(row >= 0){  //row updated
							Number orderId = (Number)dataUpdate.getFieldValue(0);
							String status  = (String)dataUpdate.getFieldValue(15);
							String modStatus = (String)dataUpdate.getFieldValue(37);
							Number p = (Number)dataUpdate.getFieldValue(9);
							// On an ACM modification, the order id is removed from the first price
							// bucket found that still exists, so it can be re-added below under
							// its new price.
							if(p != null && modStatus != null && modStatus.equals("ACM")){
									boolean found = false;
									Set keys = priceToMktOrder.keySet();
									for(Iterator it1 = keys.iterator();!found && it1.hasNext();){
										Object oldPrc = it1.next();
										Vector vector = (Vector)priceToMktOrder.get(oldPrc);
										if(vector != null){
											found = vector.removeElement(orderId);
											if(status == null)
												status = (String)ordersData.getRowData(row).getFieldValue(15);
											repaint = true;
										}
									}
							}
							// Updates without a price fall back to the stored price, so bucket
							// moves still use a valid key.
							if(p == null){
								p = (Number)ordersData.getRowData(row).getFieldValue(9);
							}
							// Orders reaching a final status are dropped from the bucket at their
							// price. Empty vectors stay in the map.
							if(p != null && status != null && (status.equals("TEX") || status.equals("PEX") || status.equals("NEX") || status.equals("RJM"))){
								Double ordPrice = new Double(p.doubleValue());
								if(ordPrice != null){
									Vector vector = (Vector)priceToMktOrder.get(ordPrice);
									if(vector != null){
										vector.removeElement(orderId);
										repaint = true;
									}
								}
							}
							// Pending or modified orders are (re)added under their price, without
							// duplicating the id in an existing bucket.
							if(p != null && status != null && (status.equals("PND") || status.equals("ACM"))){
									Double ordPrice = new Double(p.doubleValue());
									Vector vector = (Vector)priceToMktOrder.get(ordPrice);
									if(vector == null){
										vector = new Vector();
										vector.add(orderId);
										priceToMktOrder.put(ordPrice, vector);
										repaint = true;
									}
									else{
										if(!vector.contains(orderId))
											vector.add(orderId);
										repaint = true;
									}
							}
						}
						if(repaint){
							tBook.repaint();
							if(tOrderLine!=null)
								tOrderLine.repaint();
						}	
					}
				}
			}
			return pos;
		}
	
		/**
		 * The first order creates the table from this row. Later orders are inserted into it.
		 */
		public void insertRow(DataI data){
			if(ordersData != null){
				ordersData.insertRowData(ordersDataFormat, true, data);
			}
			else{//ordersData == NULL
				ordersData = new UpdatableTableData(7, new ArrayData[]{(ArrayData)data});
			}
			Number p = (Number)data.getFieldValue(9);
			boolean repaint = false;
			// Unlike update and createHashtables, a zero price is never added to priceToMktOrder
			// here.
			if(p != null && p.doubleValue()!=0){
				String status  = (String)data.getFieldValue(15);
				if(status != null && (status.equals("PND") || status.equals("ACM"))){
					Double ordPrice = new Double(p.doubleValue());
					Number orderId = (Number)data.getFieldValue(0);
					Vector vector = (Vector)priceToMktOrder.get(ordPrice);
					if(vector == null){
						vector = new Vector();
						vector.add(orderId);
						priceToMktOrder.put(ordPrice, vector);
						repaint = true;
					}
					else{
						vector.add(orderId);
						repaint = true;
					}
				}
			}
			if(repaint && tBook!=null){
				tBook.repaint();
				if(tOrderLine!=null)
					tOrderLine.repaint();
				tBook.revalidate();
			}
		}

		/**
		 * Every row is looked up by field 0. The result is true only if all rows were found.
		 */
		public boolean update(TableDataI data) {
			boolean result = true;
			for(int i=0; i<data.getRowCount(); i++){
				int pos = update(data.getRowData(i), 0);
				result = result && pos>=0;
			}
			return result;
		}

		/**
		 * Rebuilds the price-to-order map from scratch using all stored PND and ACM orders.
		 */
		public void createHashtables(){
			priceToMktOrder.clear();
			boolean repaint = false;
			for(int i=0; ordersData != null && i<ordersData.getRowCount(); i++){
				DataI o = ordersData.getRowData(i);
				String status = (String)o.getFieldValue(15);
				if(status != null && (status.equals("PND") || status.equals("ACM")))
				{
					Number p = (Number)o.getFieldValue(9);
					if(p != null){
						Double ordPrice = new Double(p.doubleValue());
						Number orderId = (Number)o.getFieldValue(0);
						Vector vector = (Vector)priceToMktOrder.get(ordPrice);
						if(vector == null){
							vector = new Vector();
							priceToMktOrder.put(ordPrice, vector);
							vector.add(orderId);
							repaint = true;
						}
						else{
							vector.add(orderId);
							repaint = true;
						}
					}
				}
			}
			if(repaint && tBook!=null){
				tBook.repaint();
				if(tOrderLine!=null)
					tOrderLine.repaint();
				tBook.revalidate();
			}
		}
	}
	
	
		public class FcBookUpdateListener implements BookUpdateListener {

				/**
				 * Builds a ROWS_NUM-row book with cumulative quantity (fields 10/11) and VWAP
				 * (fields 12/13) per side. More input rows than ROWS_NUM would overflow arrayData.
				 * With null input, a table of empty rows is still sent.
				 */
				public boolean update(TableDataI inData) {
					ArrayData [] arrayData = new ArrayData [FCOrderEntryWindow.this.ROWS_NUM];		
					if(inData != null){
						Long cumQtyAsk = new Long(0);				//cumAsk
						Long cumQtyBid = new Long(0);				//cumBid
						Double cumPQAsk = new Double(0.0);		//all PQ
						Double cumPQBid = new Double(0.0);		//all PQ
						for(int i=0; i<inData.getRowCount(); i++){
							arrayData[i] = (ArrayData)new ArrayData(inData.getDataFormatId(),
								new Object[] {
									inData.getRowDataField(i, 0),
								  inData.getRowDataField(i, 1),
									inData.getRowDataField(i, 2),
									inData.getRowDataField(i, 3),
									inData.getRowDataField(i, 4),
								  inData.getRowDataField(i, 5),
								  inData.getRowDataField(i, 6),
								  inData.getRowDataField(i, 7),
								  inData.getRowDataField(i, 8),
								  inData.getRowDataField(i, 9),
								  null,	//cumBid
									null,	//cumAsk
									null,	//vwapBid
								  null 	//vwapAsk
								}).clone();

							Long qtyBid = (Long)inData.getRowDataField(i, 2);
							Double pBid = (Double)inData.getRowDataField(i, 3);
							// A field missing from the update falls back to the value already
							// shown at the same row.
							qtyBid = (qtyBid != null) ? qtyBid : (Long)tBookDataSource.getDataSource().getRowDataField(i, 2);
							pBid = (pBid != null) ? pBid : (Double)tBookDataSource.getDataSource().getRowDataField(i, 3);
							if(qtyBid!=null && pBid!=null && qtyBid.longValue()!=0L && pBid.doubleValue()!=0.0){
								cumQtyBid += qtyBid.longValue(); 
								cumPQBid += (pBid.doubleValue() * qtyBid.longValue());
								Double vwapBid = new Double(cumPQBid.doubleValue() / cumQtyBid.longValue());
								arrayData[i].setFieldValue(10, cumQtyBid);
								arrayData[i].setFieldValue(12, vwapBid);
							}

							Long qtyAsk = (Long)inData.getRowDataField(i, 5);
							Double pAsk = (Double)inData.getRowDataField(i, 6);
							qtyAsk = (qtyAsk != null) ? qtyAsk : (Long)tBookDataSource.getDataSource().getRowDataField(i, 5);
							pAsk = (pAsk != null) ? pAsk : (Double)tBookDataSource.getDataSource().getRowDataField(i, 6);
							if(qtyAsk!=null && pAsk!=null&& qtyAsk.longValue()!=0L && pAsk.doubleValue()!=0.0){
								cumQtyAsk += qtyAsk.longValue(); 
								cumPQAsk += (pAsk.doubleValue() * qtyAsk.longValue());
								Double vwapAsk = new Double(cumPQAsk.doubleValue() / cumQtyAsk.longValue());
								arrayData[i].setFieldValue(11, cumQtyAsk);
								arrayData[i].setFieldValue(13, vwapAsk);							
							}
						}
					} //inData != NULL
					
					TableDataI data = new UpdatableTableData(3, arrayData);
					// The delay queue receives the book before the table source and heavy-quantity
					// component do.
					delayQueue.update(data);

					boolean result = tBookDataSource.update(data);
					
					if (isHeavyQuantityVisible)
						quantityHeavyComponent.update(data);
					
					// The order line is repainted only when the fifth level has a bid or ask
					// price.
					if (isOrderLineVisible && tOrderLine != null
							&& (data != null)
							&& data.getRowCount() > 4
							&& (data.getRowDataField(4, 6)!=null
									|| data.getRowDataField(4, 3)!=null)	)
						tOrderLine.repaint();
					
					return result;
				}

				/**
				 * Single-row book updates are ignored.
				 */
				public int update(DataI dataUpdate, int keyIndex) {
					return 0;
				}
				
				public void insertRow(DataI data){
					tBookDataSource.insertRow(data);
				}
	
				public boolean isValidListener() {
					return tBookDataSource.isValidListener();
				}
				
				public int getSubscribeType() {
					// Subscribe type 0 is used only for a five-level book; any other depth uses 1.
					if (FCOrderEntryWindow.this.ROWS_NUM == 5)
						return 0;
					
					return 1;
				}

		}

	public class FCStockUpdateListener extends StockPFUpdateListener{
		public FCStockUpdateListener(){
					super	(new DataTranscriber(application.getDataFormat("Stock"), 
							application.getDataFormat("StockPortafoglio")), new DataTranscriber(application.getDataFormat("Portafoglio"), 
									application.getDataFormat("StockPortafoglio")));
		}
		public String getAccount(){
			return FCOrderEntryWindow.this.getAccount();
		}
		public TableDataI getAllPortafoglioData(){
			return application.getPortafoglioManager().getAllPortafoglioData();
		}
		public String getStockInstrumentId(){
			return stockInstrumentId;
		}
		public TableDataSource getTableDataSource(){
			return tStockPFDataSource;
		}

		double prcMMAskOld;
		double prcMMBidOld;
		/**
		 * Besides the portfolio update, this refreshes rKey and the title from row 0 of the stock
		 * data. The suspension time is also passed to the contract panel when field 48 is "S".
		 */
		public int update(DataI dataUpdate, int keyIndex) {
			int result = super.update(dataUpdate, keyIndex);			
			String susp  = (String)dataUpdate.getFieldValue(48);
			Number time = null;
			if(tStockPFDataSource != null && tStockPFDataSource.getDataSource() != null){
				rKey = (Number)tStockPFDataSource.getDataSource().getRowDataField(0, 36);
				time = (Number)tStockPFDataSource.getDataSource().getRowDataField(0, 11);
			}
			if(contractPanel != null && susp != null){
				if(susp.trim().equals("S"))
					contractPanel.addSuspended(time);
			}
			// A zero rKey marks the title with an asterisk before the name from anag field 6.
			if(rKey != null && rKey.doubleValue() == 0)
				setTitle(application.getResourceString("FC_LABEL")+" - *"+anag.getFieldValue(6));
			else
				setTitle(application.getResourceString("FC_LABEL")+" - "+anag.getFieldValue(6));

			final Number prcMMAsk = (Number)dataUpdate.getFieldValue(60);	
			final Number prcMMBid = (Number)dataUpdate.getFieldValue(58);	

			// Both old prices start at 0, so the first non-zero price triggers a repaint. The bid
			// is compared only when the ask is unchanged, so prcMMBidOld keeps its value during
			// any call where the ask changed.
			if(prcMMAsk != null && prcMMAsk.doubleValue() != prcMMAskOld){
				prcMMAskOld = prcMMAsk.doubleValue();
				tBook.repaint();
				tBook.revalidate();
			}else if(prcMMBid != null && prcMMBid.doubleValue() != prcMMBidOld){
				prcMMBidOld = prcMMBid.doubleValue();
				tBook.repaint();
				tBook.revalidate();
			}
			return result;
		}
	}
}
