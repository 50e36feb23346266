/*
 * Keeps the client's live view of orders for the current customer. It registers with the order
 * home as a DataTableListener, and it answers searches by enriching each order row with instrument
 * data through anagToOrderTR and a per-order anag cache. Pushed updates pass through the update
 * overloads into update(DataI), which records timing, starts a sound worker, sends each row to the
 * registered UpdateListeners that match their filters, and starts a popup worker. The inner
 * OrdersManagerListener is itself one of those listeners and keeps the cached order table read by
 * getCachedOrders and the popup worker. Strategy methods rebuild parent, brother and child links
 * among history rows.
 */
package it.milevo.app.redux.application.manager;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.StrategyWindow;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.MasterAlarmCondition;
import it.milevo.app.redux.application.bean.OrderHistory;
import it.milevo.app.redux.application.bean.OrdersFilterData;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.application.city.OrderAnagHome;
import it.milevo.app.redux.application.dde.orderentry.ReduxDDEOrderEntryServer;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.DataTranscriber;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.sharedobjects.OrderHistoryQueryData;
import it.milevo.app.redux.sharedobjects.PartialExecutedOrderDetails;
import it.milevo.app.redux.table.MessageListener;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.util.DataTableDataFormatUtil;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.logging.LoggingService;

import java.awt.Dimension;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * Implementing DataTableListener lets the order home push row, partial and single-column changes
 * into the update overloads below.
 */
public class OrderManager implements DataTableListener {
	protected Application application;
	protected OrderAnagHome orderAnagHome;
	protected DataFormat orderDataFormat;
	protected DataTranscriber anagToOrderTR;
	protected UserSetup userSetup;
	/**
	 * Key field of the Order format, passed to every listener's update call so it can locate the
	 * row to change.
	 */
	protected int keyFieldIndex;
	
	/**
	 * When true, update records timing checkpoints per order in pm; the constructor sets it from
	 * application.getFlagTuning().
	 */
	protected boolean isTunnngEnable = true;
	protected PerfomanceManager pm;
	/**
	 * True only when the client sub view trims to MST; the inner listener uses it to decide
	 * whether to show master alarm dialogs.
	 */
	protected boolean isMaster = false;
	
	protected DateFormat dateFormat ;
	protected DateFormat timeFormat ;
	protected DecimalFormat decimal4digitFormat ;
	
	/**
	 * Maps each registered listener to its filter. Hashtable rejects null keys and values, so a
	 * listener must be registered with a non-null filter.
	 */
	protected Hashtable<UpdateListener, OrdersFilterData> listnersMap = new Hashtable<UpdateListener, OrdersFilterData>();
	/**
	 * Order id to instrument anag row, filled by the search methods and by the dispatch methods,
	 * so repeated pushes for a known order skip the stock anag manager lookup.
	 */
	protected Hashtable<Object,DataI> anagCache = new Hashtable<Object,DataI>();
	/**
	 * Inner listener that owns the cached order table used by getCachedOrders and
	 * PopUpExeRunnable.
	 */
	OrdersManagerListener ordersManagerListener;

	/**
	 * Reads formats and user setup from application and subscribes to the order home before
	 * creating the inner listener. A failed subscription is only printed, so the manager is still
	 * built but receives no pushes.
	 */
	public OrderManager(Application application, OrderAnagHome oah, PerfomanceManager p) {
		this.application = application;
		this.orderAnagHome = oah;
		this.pm = p;
		
		dateFormat = application.getDateFormat();
		timeFormat = application.getLongTimeFormat();
		decimal4digitFormat = application.getDecimal4digitFormat();
		String clientSubView = application.getClientSubView();
		// A view of " MST " with spaces also counts as master; null or any other value gives
		// false.
		if(clientSubView != null && clientSubView.trim().equals("MST") ) {
			isMaster = true; 
		} else {
			isMaster = false; 
		}
		isTunnngEnable = application.getFlagTuning();
		orderDataFormat = application.getDataFormat("Order");	
		keyFieldIndex = orderDataFormat.getKeyFieldIndex();
		userSetup = application.getUserSetup();
		// Copies StockAnag fields onto Order rows; every enriched row in this class goes through
		// this transcriber.
		anagToOrderTR = new DataTranscriber(application.getDataFormat("StockAnag"), orderDataFormat);
		// sottoscrivo il manager
		try {
			orderAnagHome.subscribeOrders(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ordersManagerListener = new OrdersManagerListener();
		// initialization loads orders on a new thread, so the cached table can still be null for a
		// while after the constructor returns.
		ordersManagerListener.initialization();

	}

	/**
	 * Converts each partial execution record for orderId into a table row. Returns null when the
	 * home returns null, or when an IWException is passed to application.handleException.
	 */
	public ArrayTableData getOrderExecutionDetails(Number orderId) {
		ArrayTableData executedDetails = null;
		try {
			String customerId = application.getUserManager().getCustomerId();
			PartialExecutedOrderDetails[] detail = orderAnagHome.getOrderExecutionDetails(customerId, orderId);
			if(detail != null) {
				ArrayData[] data = new ArrayData[detail.length];
				for (int i = 0; i < detail.length; i++) {
					// The nine slots 0 to 8 are filled below in a fixed order; the first argument
					// 10 is the same value given to UpdatableTableData after the loop.
					ArrayData d = new ArrayData(10, new Object[9]); 
					d.setFieldValue(5, detail[i].getCurrency());
					d.setFieldValue(4, detail[i].getExchangeRate());
					d.setFieldValue(6, detail[i].getQuantity());
					// The execution date arrives as a primitive and is boxed as Long so it can sit
					// in the Object row.
					d.setFieldValue(1, new Long(detail[i].getExecutionDate()));
					d.setFieldValue(3, detail[i].getPrice());
					d.setFieldValue(7, detail[i].getExecutionAmount());
					d.setFieldValue(2, detail[i].getInstrumentId());
					d.setFieldValue(0, detail[i].getOrderId()); 
					d.setFieldValue(8, detail[i].getCommissioni());
					data[i] = d;
				}
				executedDetails = new UpdatableTableData(10, data);
			}
			
		} catch (IWException e) {
			application.handleException(e);
		}
		return executedDetails;
		
	}

	/**
	 * Wraps each dictionary from the home in an OrderHistory. A null result gives an empty array
	 * rather than null, and an IWException propagates to the caller.
	 */
	public OrderHistory[] getSingleOrderHistory(Number orderId) throws IWException {
		String customerId = application.getUserManager().getCustomerId();
		Dictionary<String,Object> result[] = orderAnagHome.getSingleOrderHistory(customerId, orderId);
		OrderHistory[] history = new OrderHistory[result != null? result.length : 0];
		for (int i = 0; result != null && i < result.length; i++) {
			Dictionary<String,Object> d = result[i];
			history[i] = new OrderHistory(d);
		}
		return history;
	}
	/**
	 * Delegates to the inner listener, so the result is null until initialization or a default
	 * search has loaded orders.
	 */
	public UpdatableTableData getCachedOrders() {
		return ordersManagerListener.getCachedOrder();
	}
	/**
	 * Runs the filtered order query for the current customer, then enriches every row with its
	 * instrument anag. Instrument ids from field 4 are looked up in one batch, and anag row i is
	 * paired with order i by position. Synchronized on the manager, so it does not interleave with
	 * update or reconnectionUpdate.
	 */
	public synchronized ArrayTableData search(OrdersFilterData ordersFilterData) throws IWException { 
		String customerId = application.getUserManager().getCustomerId();
		ArrayData[] data = (ArrayData[])orderAnagHome.searchOrders(
				customerId,
				ordersFilterData.getSymbol(),
				ordersFilterData.getPlace(),
				ordersFilterData.getInstrumentType(),
				ordersFilterData.getOrderNumber(),
				ordersFilterData.getAccount(),
				ordersFilterData.getStatus(),
				ordersFilterData.getSign(), 
				orderDataFormat);
		if(data == null) {
			// A null reply from the home is passed on as null, not as an empty table.
			return null;
		}
		String[] instrumentsId = new String[data.length];
		// A null row contributes a null id, which keeps the batch index aligned with data so the
		// anag rows can be paired by position.
		for (int j = 0; j < data.length; j++) {
			instrumentsId[j] = (String)(data[j] != null ? data[j].getFieldValue(4) : null);
		}
		TableDataI anags = application.getStockAnagManager().getAnagFromInstrumentIds(instrumentsId);
		ArrayData[] newData = new ArrayData[data.length];
		for (int i = 0; i < data.length; i++) {
			Object orderId = data[i].getFieldValue(0);
			if(orderId != null) {
				// Caches the anag under the order id so later pushes for this order can be
				// enriched without a lookup.
				if(!this.anagCache.contains(orderId) && anags.getRowData(i) != null) {
					this.anagCache.put(orderId, anags.getRowData(i));
				}
				// Enriches the order row in place before it is cloned into the result.
				anagToOrderTR.trascribeData(anags.getRowData(i), data[i]);
			} else {
				if(LoggingService.getDefaultLogger().isLoggingError()) {
					LoggingService.getDefaultLogger().logError(this, "Non ho Trovato L'OrderId");
				}
			}
			// Each result row is the clone2 of the enriched row, not the instance the home
			// returned.
			newData[i] = (ArrayData)data[i].clone2();
		}
		// 7 is the same first argument this class uses for every Order table, as in
		// updateOrdersDispatcher and the inner listener.
		ArrayTableData orders = new UpdatableTableData(7, newData);
		// Only the default query, with every field null except status 11110, refreshes the inner
		// listener's table through setData. A narrower search must not replace the full cached
		// order list.
		if(ordersFilterData.getSymbol() == null && 
				ordersFilterData.getInstrumentType() == null && 
				ordersFilterData.getOrderNumber() == null &&
				ordersFilterData.getPlace() == null &&
				ordersFilterData.getSign() == null &&
				ordersFilterData.getStatus() != null &&
				ordersFilterData.getAccount() == null &&
				ordersFilterData.getStatus().equals("11110")) {
			
			ordersManagerListener.setData(orders);
		} 
		return orders;
		
	}
	
	/**
	 * Selects orders by note text and date range and enriches them like search. It never refreshes
	 * the inner listener's table.
	 */
	public synchronized ArrayTableData searchOrdersNote(String nota, Date fromDate, Date toDate) throws IWException { 
		String customerId = application.getUserManager().getCustomerId();
		ArrayData[] data = 
			(ArrayData[])orderAnagHome.searchOrdersNote(customerId,nota, fromDate, toDate, orderDataFormat);
		if(data == null) {
			return null;
		}
		String[] instrumentsId = new String[data.length];
		for (int j = 0; j < data.length; j++) {
			instrumentsId[j] = (String)(data[j] != null ? data[j].getFieldValue(4) : null);
		}
		TableDataI anags = application.getStockAnagManager().getAnagFromInstrumentIds(instrumentsId);
		ArrayData[] newData = new ArrayData[data.length];
		for (int i = 0; i < data.length; i++) {
			Object orderId = data[i].getFieldValue(0);
			if(orderId != null) {
				if(!this.anagCache.contains(orderId) && anags.getRowData(i) != null) {
					this.anagCache.put(orderId, anags.getRowData(i));
				}
				anagToOrderTR.trascribeData(anags.getRowData(i), data[i]);
			} else {
				if(LoggingService.getDefaultLogger().isLoggingError()) {
					LoggingService.getDefaultLogger().logError(this, "Non ho Trovato L'OrderId");
				}
			}
			newData[i] = (ArrayData)data[i].clone2();
		}
		ArrayTableData orders = new UpdatableTableData(7, newData);
		return orders;
		
	}
	

	/**
	 * History query by symbol, place, instrument type, order id and date range, enriched the same
	 * way as search. viewStrategy and findActiveStrategy use it as their row source.
	 */
	public UpdatableTableData getOrderInfoHistory(String symbol, String idPlace, String instrumentType, Number filterOrderId, Date fromDate, Date toDate) throws IWException {
		
		String customerId = application.getUserManager().getCustomerId();
		ArrayData[] data = (ArrayData[])orderAnagHome.getOrderInfoHistory(customerId, symbol, idPlace, instrumentType, filterOrderId, fromDate, toDate, orderDataFormat);
		if(data == null) {
			return null;
		}
		String[] instrumentsId = new String[data.length];
		for (int j = 0; j < data.length; j++) {
			instrumentsId[j] = (String)(data[j] != null ? data[j].getFieldValue(4) : null);
		}
		TableDataI anags = application.getStockAnagManager().getAnagFromInstrumentIds(instrumentsId);
		ArrayData[] newData = new ArrayData[data.length];
		for (int i = 0; i < data.length; i++) {
			Object orderId = data[i].getFieldValue(0);
			if(orderId != null) {
				if(!this.anagCache.contains(orderId) && anags.getRowData(i) != null) {
					this.anagCache.put(orderId, anags.getRowData(i));
				}
				anagToOrderTR.trascribeData(anags.getRowData(i), data[i]);
			} else {
				if(LoggingService.getDefaultLogger().isLoggingError()) {
					LoggingService.getDefaultLogger().logError(this, "Non ho Trovato L'OrderId");
				}
			}
			newData[i] = (ArrayData)data[i].clone2();
		}
		UpdatableTableData orders = new UpdatableTableData(7, newData);
		return orders;

	}
	
	
	public UpdatableTableData getOrderInfoHistorySTC(OrderHistoryQueryData queryData) throws IWException {
		String customerId = application.getUserManager().getCustomerId();
		// Writes the customer id into the caller's queryData before the call, so the passed object
		// is changed. The returned rows are wrapped as they are, with no anag enrichment or
		// caching.
		queryData.setCustomerID(customerId);
		Object data = orderAnagHome.getOrderInfoHistorySTC(queryData, orderDataFormat);
		if(data == null) {
			return null;
		}
		
		UpdatableTableData orders = new UpdatableTableData(7, (ArrayData[])data);
		return orders;
	}
	
	
	/**
	 * Fetches the detailed rows for one order id and enriches them with anag data like search.
	 */
	public UpdatableTableData getAdvancedOrderInfo(Number filterOrderId) throws IWException {
		
		String customerId = application.getUserManager().getCustomerId();
		ArrayData[] data = 
			(ArrayData[])orderAnagHome.getAdvancedOrderInfo(customerId, filterOrderId, orderDataFormat);
		if(data == null) {
			return null;
		}
		String[] instrumentsId = new String[data.length];
		for (int j = 0; j < data.length; j++) {
			instrumentsId[j] = (String)(data[j] != null ? data[j].getFieldValue(4) : null);
		}
		TableDataI anags = application.getStockAnagManager().getAnagFromInstrumentIds(instrumentsId);
		ArrayData[] newData = new ArrayData[data.length];
		for (int i = 0; i < data.length; i++) {
			Object orderId = data[i].getFieldValue(0);
			if(orderId != null) {
				if(!this.anagCache.contains(orderId) && anags.getRowData(i) != null) {
					this.anagCache.put(orderId, anags.getRowData(i));
				}
				anagToOrderTR.trascribeData(anags.getRowData(i), data[i]);
			} else {
				if(LoggingService.getDefaultLogger().isLoggingError()) {
					LoggingService.getDefaultLogger().logError(this, "Non ho Trovato L'OrderId");
				}
			}
			newData[i] = (ArrayData)data[i].clone2();
		}
		UpdatableTableData orders = new UpdatableTableData(7, newData);
		return orders;

	}
	
	
	/**
	 * Registers tds with its filter. A listener whose isValidListener is false is only printed and
	 * not stored. Registering the same listener again replaces its filter.
	 */
	public synchronized void subscribeOrders(UpdateListener tds, OrdersFilterData ordersFilterData) {
		// Recreates the map if it is null, so registration works even after the map has been
		// dropped.
		if(listnersMap == null) {
			listnersMap = new Hashtable<UpdateListener,OrdersFilterData>();
		}
		if(LoggingService.getDefaultLogger().isLoggingDebug()) {
			LoggingService.getDefaultLogger().logDebug(this, "OrdersManager subscribeOrders listener : " + tds);
		}
		if(tds.isValidListener()) {
			listnersMap.put(tds, ordersFilterData);
		} else {
			System.out.println("OrderManager listener invalido ---> " + tds);
		}
		
	}
	
	/**
	 * Removes the listener if it is present. With debug logging on, it logs whether the listener
	 * was found and dumps every remaining registration.
	 */
	public synchronized void removeListner(UpdateListener upListener) {
		if(listnersMap != null) {
			Object o = listnersMap.remove(upListener);
			if(LoggingService.getDefaultLogger().isLoggingDebug()) {
				if(o != null) {
					LoggingService.getDefaultLogger().logDebug(this, "OrdersManager removeListener listener : " + upListener);
				} else {
					LoggingService.getDefaultLogger().logDebug(this, "OrdersManager NOT FOUND removeListener listener : " + upListener);
				}
				LoggingService.getDefaultLogger().logDebug(this, printUpdateListeners());
			}
		}
	}

	/**
	 * Repeats a broad search and replays each returned row through reconnectionUpdate, so
	 * registered listeners catch up with the server state after a reset.
	 */
	public void afterResetRefresh() {
	
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					ArrayTableData tableData = search(new OrdersFilterData(null, null, null, null));
					for (int i = 0; tableData != null && i < tableData.getRowCount(); i++) {
						reconnectionUpdate(tableData.getRowData(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(runnable).run();
	}
	
	
	/**
	 * Asynchronous pushes are handled exactly like synchronous ones.
	 */
	public void asyncUpdate(DataTable dataTable, Object[] values) {
		update(dataTable, values);
	}

	/**
	 * Converts a full row of values in DataTable column order into an Order-format DataI, then
	 * sends it out through update(DataI).
	 */
	public void update(DataTable dataTable, Object[] values) {
		DataI data = DataTableDataFormatUtil.convertUpdate2DataI(orderDataFormat, dataTable, values);
		update(data);
		
	}

	/**
	 * Partial push: keyValues identify the order, and only the columns listed in columnsIndex
	 * carry new values.
	 */
	public void update(DataTable dataTable, Object[] keyValues,	byte[] columnsIndex, Object[] values) {
		DataI data = DataTableDataFormatUtil.convertUpdate2DataI(orderDataFormat, dataTable, keyValues, columnsIndex, values);
		update(data);
		
	}

	/**
	 * Single-column push, identified by keyValues, converted and dispatched like the partial case.
	 */
	public void update(DataTable dataTable, Object[] keyValues,	byte columnIndex, Object value) {
		DataI data = DataTableDataFormatUtil.convertUpdate2DataI(orderDataFormat, dataTable, keyValues, columnIndex, value);
		update(data);
	}
	
	/**
	 * Sends a replayed row to the listeners like update(DataI), but it records no timing, plays no
	 * sound and shows no popup. It also enriches and inserts a clone, so the caller's row stays
	 * unchanged.
	 */
	public synchronized void reconnectionUpdate(DataI orderData) {
		 try {
		     if(listnersMap != null && listnersMap.size() != 0) {
					if(LoggingService.getDefaultLogger().isLoggingDebug()) {
						LoggingService.getDefaultLogger().logDebug(this, "Numero di Listners : " + listnersMap.size());
					}
					Enumeration<UpdateListener> e = listnersMap.keys();
					int i = 0;
					Vector<UpdateListener> invalidListeners = null;
					// Field 0 is the order id used both as the anag cache key and to decide
					// whether the row can be sent out at all.
					Number orderId = (Number)orderData.getFieldValue(0);
					DataI anag = null;
					if(orderId != null) {
						// Looks in the cache first and falls back to the stock anag manager by
						// instrument id (field 4). A hit from the fallback is cached for later
						// rows.
						anag = this.anagCache.get(orderId);
						if(anag == null) {
							String instrumentId = (String)orderData.getFieldValue(4);
							if(instrumentId != null) {
								anag = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);								
							}
							if(anag != null) {
								this.anagCache.put(orderId, anag);
							}
						}
						
					}
					UpdateListener tds;
					OrdersFilterData ordersFilterData;
					int row;
					while (e.hasMoreElements()) {
						tds = (UpdateListener)e.nextElement();
						ordersFilterData = (OrdersFilterData)listnersMap.get(tds);
						if(LoggingService.getDefaultLogger().isLoggingDebug()) {
							LoggingService.getDefaultLogger().logDebug(this, "OrdersManager update listener" + i + " : " + tds);
						}
						
						i++;
						// A row with no id or anag, or one that fails the listener's filter, is
						// handed only to MessageListener listeners as a message; other listeners
						// skip it.
						if(orderId == null || anag == null || !checkFilter(ordersFilterData, orderData, anag)) {
							if(tds instanceof MessageListener) {
								((MessageListener)tds).insertMessage(orderData);
							}
							continue;
						}
						ArrayData updateData = (ArrayData) orderData.clone2();
						row = tds.update(updateData, this.keyFieldIndex);
						// -1000 marks the listener as invalid. It is collected here and removed
						// after the enumeration ends rather than in the middle of it.
						if(row == -1000) {
							if(invalidListeners == null) {
								invalidListeners = new Vector<UpdateListener>();
							}
							invalidListeners.add(tds);
							continue;
						} 
						// -1 means the listener has no row with this key. A new row is inserted
						// only for listeners not filtered to a single order number, and only after
						// anag fields are copied into it.
						if(row == -1 && ordersFilterData.getOrderNumber() == null) {
							anagToOrderTR.trascribeData(anag, updateData);
							tds.insertRow(updateData);
						}
					}
					UpdateListener updLis;
					// Removing listeners here re-enters the synchronized removeListner on the same
					// thread; Java monitors are reentrant, so this does not block.
					for (int j = 0; invalidListeners != null && j < invalidListeners.size(); j++) {
						updLis = (UpdateListener)invalidListeners.get(j);
						if(LoggingService.getDefaultLogger().isLoggingError()) {
							LoggingService.getDefaultLogger().logError(this, "Rimuovo un listener invalido ---> " + updLis);
						}
						removeListner(updLis);
					}
		     }
		 } catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Main path for pushed order rows, in this order: fix the symbol, record timing, start the
	 * sound worker, send the row to the listeners, start the popup worker. Any exception is
	 * printed and swallowed, so one bad row does not stop later pushes.
	 */
	public synchronized void update(DataI orderData) {
		try {
			if(LoggingService.getDefaultLogger().isLoggingDebug()) {
				LoggingService.getDefaultLogger().logDebug(this, "Ordini update :"+orderData.toString());
			}
			String symb = (String)orderData.getFieldValue(5);
			if(symb != null) {
				String symbol = (String)symb;
				// Replaces the encoded %3D with '=' in the symbol, so ABC%3DX becomes ABC=X. The
				// symbol is written back even when nothing changed.
				if(symb.contains("%3D")) {
					 symbol = symb.replace("%3D", "=");
				}
				orderData.setFieldValue(5, symbol);
			}
			String status = (String)orderData.getFieldValue(15);
			// Each status group records three checkpoints under its own codes: the field 48
			// timestamp and the field 49 timestamp when present, then one call with no timestamp.
			if(isTunnngEnable) {
				if(status != null) {
					if(status.equals("TEX")|| status.equals("PEX")){
						Number idOrder = (Number)orderData.getFieldValue(0);
						Long timestamp0 = (Long)orderData.getFieldValue(48);
						if(timestamp0 != null) {
							pm.addTimes(idOrder, 190, timestamp0);
						}
						Long timestamp1 = (Long)orderData.getFieldValue(49);
						if(timestamp1 != null) {
							pm.addTimes(idOrder, 200, timestamp1);
						}
						pm.addTimes(idOrder, 210);
					} else
					if(status.equals("ACM")){
						Number idOrder = (Number)orderData.getFieldValue(0);
						Long timestamp0 = (Long)orderData.getFieldValue(48);
						if(timestamp0 != null) {
							pm.addTimes(idOrder, 160, timestamp0);
						}
						Long timestamp1 = (Long)orderData.getFieldValue(49);
						if(timestamp1 != null) {
							pm.addTimes(idOrder, 170, timestamp1);
						}
						pm.addTimes(idOrder, 180);
					} else
					if(status.equals("ACS") || status.equals("WAI")){
						Number idOrder = (Number)orderData.getFieldValue(0);
						Long timestamp0 = (Long)orderData.getFieldValue(48);
						if(timestamp0 != null) {
							pm.addTimes(idOrder, 130, timestamp0);
						}
						Long timestamp1 = (Long)orderData.getFieldValue(49);
						if(timestamp1 != null) {
							pm.addTimes(idOrder, 140, timestamp1);
						}
						pm.addTimes(idOrder, 150);
					} else
					if(status.equals("NEX") || status.equals("RJB") || status.equals("RJB")){
						Number idOrder = (Number)orderData.getFieldValue(0);
						Long timestamp0 = (Long)orderData.getFieldValue(48);
						if(timestamp0 != null) {
							pm.addTimes(idOrder, 220, timestamp0);
						}
						Long timestamp1 = (Long)orderData.getFieldValue(49);
						if(timestamp1 != null) {
							pm.addTimes(idOrder, 230, timestamp1);
						}
						pm.addTimes(idOrder, 240);
					}
				}
			}
			 // The clone is taken before the listeners run, so the sound and popup workers see the
			 // row as it arrived, not after a listener or the transcriber has changed it.
			 DataI orderDataClone = (DataI) orderData.clone2();
			 SoundRunnable s = new SoundRunnable(orderDataClone);
			 // SwingWorker.execute runs doInBackground on a worker thread, so the sound does not
			 // hold up dispatch.
			 s.execute();
		     if(listnersMap != null && listnersMap.size() != 0) {
					if(LoggingService.getDefaultLogger().isLoggingDebug()) {
						LoggingService.getDefaultLogger().logDebug(this, "Numero di Listners : " + listnersMap.size());
					}
					Enumeration<UpdateListener> e = listnersMap.keys();
					int i = 0;
					Vector<UpdateListener> invalidListeners = null;
					Number orderId = (Number)orderData.getFieldValue(0);
					DataI anag = null;
					if(orderId != null) {
						anag = this.anagCache.get(orderId);
						if(anag == null) {
							String instrumentId = (String)orderData.getFieldValue(4);
							if(instrumentId != null) {
								anag = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);								
							}
							if(anag != null) {
								this.anagCache.put(orderId, anag);
							}
						}
					}
					UpdateListener tds;
					OrdersFilterData ordersFilterData;
					int row;
					while (e.hasMoreElements()) {
						tds = (UpdateListener)e.nextElement();
						ordersFilterData = (OrdersFilterData)listnersMap.get(tds);
						if(LoggingService.getDefaultLogger().isLoggingDebug()) {
							LoggingService.getDefaultLogger().logDebug(this, "OrdersManager update listener" + i + " : " + tds);
						}
						i++;
						if(orderId == null || anag == null || !checkFilter(ordersFilterData, orderData, anag)) {
							if(tds instanceof MessageListener) {
								((MessageListener)tds).insertMessage(orderData);
							}
							continue;
						}
						ArrayData updateData = (ArrayData) orderData.clone2();
						row = tds.update(updateData, this.keyFieldIndex);
						if(row == -1000) {
							if(invalidListeners == null) {
								invalidListeners = new Vector<UpdateListener>();
							}
							invalidListeners.add(tds);
							continue;
						} 
						if(row == -1 && ordersFilterData.getOrderNumber() == null) {
							// Unlike reconnectionUpdate, the original row is enriched and
							// inserted, so the listener holds the same instance that was passed to
							// this method.
							anagToOrderTR.trascribeData(anag, orderData);
							tds.insertRow(orderData);
						}
					}
					UpdateListener updLis;
					for (int j = 0; invalidListeners != null && j < invalidListeners.size(); j++) {
						updLis = (UpdateListener)invalidListeners.get(j);
						if(LoggingService.getDefaultLogger().isLoggingError()) {
							LoggingService.getDefaultLogger().logError(this, "Rimuovo un listener invalido ---> " + updLis);
						}
						removeListner(updLis);
					}
		     }
		     // Started last. It reads the inner listener's cached table, which the loop above may
		     // already have updated for this order.
		     PopUpExeRunnable r = new PopUpExeRunnable(orderDataClone);
			 r.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Returns the filter registered for tds, or null when the map is null or tds is not
	 * registered.
	 */
	public OrdersFilterData getListnerFilter(UpdateListener tds) {
		if(tds == null) {
			System.out.println("OrderManager getListnerFilter ERRORE ---->  UpdateListner rischiesto ï¿½ null");
		}

		if(listnersMap == null) {
			return null;
		} else {
			return (OrdersFilterData)listnersMap.get(tds);
		}
	}
	
	/**
	 * Builds a minimal 52-field order row holding the id, status REQ, second status NOR and the
	 * external number in field 36. Only the first ReduxDDEOrderEntryServer found in the map
	 * receives it, with key index 0; the method returns right after that call.
	 */
	protected void updateOrdersDispatcher(Number orderId, Number externalNumber) {
		if(listnersMap == null || listnersMap.size() == 0) {
			return;
		}
		ArrayData newOrder = new ArrayData(7, new Object[52]);
		newOrder.setFieldValue(0, orderId);
		newOrder.setFieldValue(15, "REQ");
		newOrder.setFieldValue(16, "NOR");
		newOrder.setFieldValue(36, externalNumber);
		Enumeration<UpdateListener> e = listnersMap.keys();
		int i = 0;
		UpdateListener tds;
		while (e.hasMoreElements()) {
			tds = (UpdateListener)e.nextElement();
			if(tds instanceof ReduxDDEOrderEntryServer) {
				tds.update(newOrder, 0);
				return;
			}
			i++;
		}
	}
	/**
	 * Tests only symbol against anag field 1 and instrument type against anag field 15, ignoring
	 * case; a null filter field matches anything. For example, a filter symbol "abc" matches anag
	 * symbol "ABC". Other filter fields are not checked here.
	 */
	protected boolean checkFilter(OrdersFilterData ordersFilterData, DataI orderData, DataI anag){
		return ( 
				(ordersFilterData.getSymbol() == null || 
						ordersFilterData.getSymbol().equalsIgnoreCase((String)anag.getFieldValue(1)))	
							&&
				(ordersFilterData.getInstrumentType() == null || 
						ordersFilterData.getInstrumentType().equalsIgnoreCase((String)anag.getFieldValue(15)))
		);	

	}

	 /**
	  * Loads one day of history for the order's symbol, starting at the field 2 timestamp T and
	  * ending at T plus one calendar day. It then rebuilds the strategy and opens a
	  * StrategyWindow. Any failure, including a null field 2, goes to application.handleException.
	  */
	 public void viewStrategy(DataI order) {
		 try {
			 	String symbol = (String)order.getFieldValue(5);
				Number fromNum = (Number)order.getFieldValue(2);
				Date from = new Date(fromNum.longValue());
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(from);	
				calendar.add(Calendar.DATE, 1);			
				Date to =  calendar.getTime();
			

				
				TableDataI data = getOrderInfoHistory(symbol, null, null, null, from, to);
				// An empty history opens no window.
				if(data  == null) {
					System.out.println(" Strategia vouta ");
					return;
				}
				ArrayData[] fathers = new ArrayData[2];

				Hashtable<Object,Object> result = findStrategyFromOrder(order, data, fathers);
				if(result != null) {
					DetachInternalWindowAction a = new DetachInternalWindowAction("StrategyWindow", application, StrategyWindow.class, null);
					// StrategyWindow receives the application, the map from father id to its child
					// rows, and the two-slot fathers array.
					a.setConstructorParameters(new Object[] {application, result, fathers});
					a.actionPerformed(null);
				}
			 } catch (Exception e) {
				 e.printStackTrace();
				 application.handleException(e);
			 }
	 }
	 
	 /**
	  * Searches the 90 days up to application.getTodayDate(); from and to are read from the same
	  * Calendar, so to equals today.
	  */
	 public Vector findActiveStrategy(String symbol, boolean active, Hashtable table) throws IWException {
		Calendar calendar = Calendar.getInstance();
		Date today = application.getTodayDate();
		
		calendar.setTime(today);	
		calendar.add(Calendar.DAY_OF_YEAR, (-90));			
		Date from = calendar.getTime();
		calendar.setTime(today);	
		Date to = calendar.getTime();
		return findActiveStrategy(symbol, from, to, active, table);
	 }
	 
	 /**
	  * Walks every history row that is not STP and not yet claimed, and rebuilds its strategy into
	  * the shared table. Strategies whose first father is found are kept, and the fathers and
	  * their children are marked as seen so each strategy is reported once. table is filled in
	  * place and must be non-null, since children are read back from it.
	  */
	 public Vector findActiveStrategy(String symbol, Date from, Date to, boolean active, Hashtable table) throws IWException {
		
		TableDataI data = getOrderInfoHistory(symbol, null, null, null, from, to);
		if(data  == null) {
			System.out.println(" Strategia vouta ");
			return null;
		}
		Vector orderIds = new Vector();
		Vector allFather = new Vector();
		DataI o;
		Object trigType;
		Object id;
		ArrayData[] fathers;
		Vector children;
		for (int s = 0; data != null && s < data.getRowCount(); s++) {
			o= data.getRowData(s);
			trigType = o.getFieldValue(22);
			if(trigType != null && trigType.equals("STP")) {
				continue;
			}
			id = o.getFieldValue(0);
			// An order already claimed by an earlier strategy is skipped, so each strategy is
			// built from its first member in row order.
			if(orderIds.contains(id)) {
				continue;
			}
			fathers = new ArrayData[2];
			findStrategyFromOrder(o, data, fathers, false, table);
			if(fathers[0]!= null) {
				allFather.add(fathers);
			}
			for (int i = 0; i < fathers.length; i++) {
				if(fathers[i] != null) {
					orderIds.add(fathers[i].getFieldValue(0));
					children = (Vector)table.get(fathers[i].getFieldValue(0));
					if(children != null) {
						for (int j = 0; j < children.size(); j++) {
							orderIds.add(((DataI)children.elementAt(j)).getFieldValue(0));
						}
					}
				}
			}	
		}
		
		// With active set, strategies that have no active member are dropped, and their entries
		// are also removed from table.
		if(active) {
			allFather = this.filterActiveStrategy(allFather, table);
		}
		
		return allFather;
	 }
	 
	 /**
	  * Keeps a fathers pair when any father, or any child listed under a father in table, has an
	  * active status. Otherwise it removes those fathers' entries from table, so table ends up
	  * holding only the children of the strategies it keeps.
	  */
	 private Vector filterActiveStrategy(Vector allFather, Hashtable table) {
		 Vector activeFather = new Vector();
		 boolean isActive;
		 ArrayData[] array;
		 for (int i = 0; allFather != null && i < allFather.size(); i++) {
			 isActive = false;
			 array = (ArrayData[])allFather.elementAt(i);
			 if(array != null) {
				 for (int j = 0; !isActive && j < array.length; j++) {
					 if(array[j] != null) {
						 isActive = checkActiveSataus(array[j]);
						 if(!isActive) {
							 Object o = array[j].getFieldValue(0);
							 Vector children = (Vector)table.get(o);
							 for(int s = 0; children != null && !isActive && s < children.size(); s++) {
								 isActive = checkActiveSataus((DataI)children.elementAt(s));
							 }
						 }
					 }
				 }
			 }
			 
			 if(isActive) {
				 activeFather.add(array);
			 } else {
				 for (int j = 0; !isActive && j < array.length; j++) {
					 if(array[j] != null) {
						Object o = array[j].getFieldValue(0);
						table.remove(o);
					 }
				 }

			 }
			 
		 }
		 
		return activeFather;
	}

	/**
	 * A status of null, WAI, REQ, ACS or ACM counts as active; a null order counts as inactive.
	 */
	private boolean checkActiveSataus(DataI order) {
		boolean isActive =false;
		if(order != null) {
			Object status = order.getFieldValue(15);
			
			if(status == null || status.equals("WAI")
					|| status.equals("REQ")
					|| status.equals("ACS")
					|| status.equals("ACM") ) {
				isActive = true;
			}
					
		}
		return isActive;
	}

	/**
	 * Interactive form: warnings are shown as dialogs and a new map is created for the result.
	 */
	public Hashtable<Object,Object> findStrategyFromOrder(DataI order, TableDataI data, DataI[] fathers) {
		return findStrategyFromOrder(order, data, fathers, true, null);
	}
	/**
	 * Rebuilds the strategy around order. Links go by order number (field 1): field 27 holds a
	 * parent number and field 23 a brother number, while the result map is keyed by order id
	 * (field 0). fathers receives up to two father rows. A missing linked row throws; the catch
	 * then shows the incomplete-strategy dialog whatever showFlag is, and returns null.
	 */
	public Hashtable findStrategyFromOrder(DataI order, TableDataI data, DataI[] fathers, boolean showFlag, Hashtable out) {

        Hashtable result = null;
		Object trigType = order.getFieldValue(22);
		Object num = order.getFieldValue(1);
		// STP orders never start a strategy; with showFlag set, a warning naming the order number
		// is shown.
		if(trigType != null && trigType.equals("STP")) {
			if(showFlag) {
				application.showMessageDialog(application.getResourceString("NO_STRATEGY_WARNING") +" "+ num, application.getResourceString("WARNING_LABEL"));
			}
			return null;
		}

		    // When out is given, entries are added to it, so repeated calls build up one shared
		    // map.
		    if(out != null) {
			 result = out;
		    }
			try{
				Object id = order.getFieldValue(0);
				Object f = order.getFieldValue(27);
				Object b = order.getFieldValue(23);
				// Root case with no parent and no brother: its children are the rows whose field
				// 27 equals this order's number.
				if(f == null && b == null) {
					Vector vectorNum = new Vector();
					Vector vectorId = new Vector();
					for(int i=0; i<data.getRowCount(); i++) {
						DataI o = data.getRowData(i);
						Object parent = o.getFieldValue(27);
						if(o != null && parent != null) {
							if(parent.equals(num)) {
								vectorNum.add(o.getFieldValue(1));
								vectorId.add(o);
							}
						} 
					}
					if(vectorNum.size() == 0) {
						// Without children, an order with field 31 set still forms a one-order
						// strategy with an empty child list; otherwise there is no strategy.
						String info = (String)order.getFieldValue(31);
						if(info != null) {
							if(result == null) {
								result= new Hashtable();
							}
							result.put(id,  new Vector());
							fathers[0] = order;
							return result;
						}
						if(showFlag) {
							application.showMessageDialog(application.getResourceString("NO_STRATEGY_WARNING") + " "+ num, application.getResourceString("WARNING_LABEL"));
						}
						result = null;
						return result;
					} else {
						if(result == null) {
					         result= new Hashtable();
				        }
						result.put(id,  vectorId);
						fathers[0] = order;
						return result;
					}
					
					
				} else if(b != null) {
					Vector brotherChildren = new Vector();
					Vector idBrotherChildren = new Vector();
					Vector numChildren = new Vector();
					Vector idChildren = new Vector();
					DataI idBrother = null;
					for(int i=0; i<data.getRowCount(); i++) {
						DataI o = data.getRowData(i);
						Object oNum = o.getFieldValue(1);
						Object parent = o.getFieldValue(27);
						if(o != null && parent != null && num.equals(parent)) {
							numChildren.add(oNum);
							idChildren.add(o);
						} else  if(o != null && parent != null && b.equals(parent)) {
							brotherChildren.add(oNum);
							idBrotherChildren.add(o);
						} else if(o != null && oNum.equals(b)) {
							idBrother = o;
						}
					}
					
					if(result == null) {
				         result= new Hashtable();
			        }
					result.put(id,  idChildren);
					fathers[0] = order;
					// The brother row must be present in data; otherwise this dereference throws
					// and the catch returns null.
					result.put(idBrother.getFieldValue(0),  idBrotherChildren);
					fathers[1] = idBrother;
					return result;
				} else  if(f != null) {
					Object uncle = null;
					DataI idUncle = null;
					Vector cousins = new Vector();
					Vector idCousins = new Vector();
					DataI idBrother = null;
					DataI idFather = null;
					for(int i=0; i<data.getRowCount(); i++) {
						DataI o = data.getRowData(i);
						Object oNum = o.getFieldValue(1);
						Object parent = o.getFieldValue(27);
						// A row with the same parent but a different number is taken as the
						// sibling; if there are several, the last one in row order wins.
						if(o != null&&parent!= null && !num.equals(oNum) &&  f.equals(parent)) {
							idBrother = o;
						}else if(o != null && f.equals(oNum)) {
							idFather = o;
							uncle = o.getFieldValue(23);
						}
					}
					if(uncle != null) {
						for(int i=0; i<data.getRowCount(); i++) {
							DataI o = data.getRowData(i);
							Object oNum = o.getFieldValue(1);
							Object parent = o.getFieldValue(27);
							if(o != null&&parent!= null &&  uncle.equals(parent)) {
								cousins.add(oNum);
								idCousins.add(o);
							}else	 if(o != null && uncle.equals(oNum)) {
								idUncle = o;
							}
						}
					}
					Vector temp = new Vector();
					temp.add(order);
					if(idBrother != null) {
						temp.add(idBrother);
					}
					if(result == null) {
				         result= new Hashtable();
			        }
					// The father row must be in data; the uncle entry is added only when an uncle
					// row was found.
					result.put(idFather.getFieldValue(0),  temp);
					fathers[0] = idFather;
					if(idUncle != null)	{
						result.put(idUncle.getFieldValue(0),  idCousins);
						fathers[1] = idUncle;
					}
			
						
				}

			} catch(Exception e) {
			 	e.printStackTrace();
			 	application.showMessageDialog("Strategia non completa!!", null);
			 	result = null;
			 }
			return result;
	}

	/**
	 * Lists each listener and its filter for debug logs; a Hashtable's enumeration order is
	 * unspecified, so the numbering is not stable.
	 */
	public String printUpdateListeners() {
		StringBuffer sb = new StringBuffer("-- OrdersManager --> size : " + listnersMap.size() +"\n");
		 Enumeration e = listnersMap.keys();
		 int i = 0;
		 while (e.hasMoreElements()) {				
			 Object key = e.nextElement();
			 sb.append("\t(" + i +") "+ key +" \n");
			 OrdersFilterData ofd = (OrdersFilterData)listnersMap.get(key);
			 sb.append("\t\t" + ofd.toString() +"\n");
			 i++;
		}
		 return sb.toString();
	}

	/**
	 * Decides off the event thread whether an execution popup is needed by comparing the pushed
	 * row with the cached copy of the same order. done then builds and shows the dialog. The
	 * fields set in doInBackground are read in done.
	 */
	public  class PopUpExeRunnable  extends SwingWorker<Boolean, Object> {
		private final DataI orderData;
		private String status;
		private String statusCanc;
		private Number exeQta;
		private Number exePrice;
		private Number exePriceOld;
		private Number qta;
		private String symbol;
		private String description;
		private Number ordNum;
		private String s;
		private Number date;

		
		public PopUpExeRunnable(DataI data) {
			this.orderData = data;
		}

		@Override
		protected Boolean doInBackground() throws Exception {
			Boolean result = null;
			status = (String)orderData.getFieldValue(15);
			// Unless popups are enabled in the user setup, result stays null, which done treats as
			// no popup.
			if(userSetup.isPopupExeCheck()) {
				Number idOrd = (Number)orderData.getFieldValue(0);
				UpdatableTableData orders = ordersManagerListener.getCachedOrder();
				boolean flag = false;
				DataI data = null;
				// Linear scan of a clone of the cached table, stopping at the first row whose id
				// matches the pushed order.
				for (int i = 0; !flag && i < orders.getRowCount(); i++) {
					DataI row = orders.getRowData(i);
					if(row != null) {
						Number id = (Number)row.getFieldValue(0);
						if(idOrd != null && idOrd.equals(id)) {
							flag = true;
							data = row;
						}
					}
				}
				if(data != null) {
					exeQta = (Number)orderData.getFieldValue( 12);
					exePrice = (Number)orderData.getFieldValue( 26);
					statusCanc = (String)orderData.getFieldValue(16);
					exePriceOld = (Number)data.getFieldValue( 26);
					qta = (Number)data.getFieldValue( 11);
					String oldStatus = (String)data.getFieldValue(15);
					Number oldExeQta = (Number)data.getFieldValue( 12);
					symbol = (String)data.getFieldValue( 5);
					description = (String)data.getFieldValue( 6);
					ordNum = (Number)data.getFieldValue( 1);
					s = (String)data.getFieldValue(3);
					date = (Number)orderData.getFieldValue( 42);
					// A popup is needed when the new status is TEX or PEX, or PND while the user's
					// no-PND flag is off. It is also needed when the push carries no status, the
					// cached status was PND, the flag is off and the executed quantity grew, for
					// example from 100 to 300.
					if(status != null && 
								(status.equals("TEX") || status.equals("PEX") 
									|| (status.equals("PND") && !application.getUserManager().isNoPndFlag())) 
								|| (status== null && oldStatus.equals("PND") && !application.getUserManager().isNoPndFlag()
									&& exeQta != null && exeQta.intValue() > oldExeQta.intValue())) {
						result = true;
					}
				}
			}
			return result;
		}
		
		@Override
		protected void done() {
			Boolean flag;
			try {
				flag = (Boolean)get();
				if(flag != null && flag) {
					String timeString = "";
					if(date != null) {
						String dateExe = date != null? dateFormat.format(new Date(date.longValue())) :"";
						String timeExe = date != null? timeFormat.format(new Date(date.longValue())) :"";
						timeString = " Ore " + timeExe + " del " + dateExe + "\n"; 
					}
					// Uses the pushed execution price, falls back to the cached one, and shows
					// "--" when neither is set.
					String pExe = exePrice !=null  ? decimal4digitFormat.format(exePrice.doubleValue()) : 
						exePriceOld != null ? decimal4digitFormat.format(exePriceOld.doubleValue()) : "--";
					String qtaResString = "";
					// For any status but PEX, the remainder is total minus executed, so 1000 minus
					// 300 shows 700. A PEX row whose cancel status is ACC shows the remainder as
					// cancelled.
					if(!status.equals("PEX")) {
						int qtaRes = qta.intValue()-exeQta.intValue();
						qtaResString = " "+application.getResourceString("RES_QUANTITY_LABEL")+": " + qtaRes;
					} else if(statusCanc.equals("ACC")) {
						qtaResString = " "+application.getResourceString("RES_QUANTITY_LABEL")+": cancellata";
					}
					// C and V select the buy and sell labels; any other sign leaves the label
					// empty.
					String sign = (s.equals("C")? application.getResourceString("ACQUISTO_LABEL") : s.equals("V")? application.getResourceString("VENDITA_LABEL") : "");
					// The label comes from the resource ID_OS_ plus the status, falling back to
					// ID_OS_TEX when that resource is missing.
					String stato = application.getResourceString("ID_OS_"+status) != null ? application.getResourceString("ID_OS_"+status) : application.getResourceString("ID_OS_TEX");
					String text = timeString + " "+ stato +" ord. "+ ordNum+"\n "+ sign + 
					" di "+ exeQta + " " + symbol + " a " + pExe + "\n" +qtaResString;
					application.showMessageDialog(text, stato+ " " + description, new Dimension(200,80));
				
				}				
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}

			
		}
	}

	/**
	 * Plays the configured sounds for a pushed row on a worker thread. The three checks are
	 * independent, so RJB with a nonzero executed quantity plays both the rejection sound and the
	 * partial sound.
	 */
	public  class SoundRunnable  extends SwingWorker<String, Object> {
		private final DataI orderData;
		
		public SoundRunnable(DataI data) {
			this.orderData = data;
		}
		
		@Override
		protected String doInBackground() throws Exception {
			String status = (String)orderData.getFieldValue(15);
			if(userSetup.getBipToExecution() && status != null && (status.equals("TEX") || status.equals("PEX")) ) { 
				application.executedSound();
			}
			if(userSetup.getBipToRJB() && status != null && status.equals("RJB")) {
				application.rjbSound();
			}
			if(userSetup.getBipToPartialExecution()) {
				Number executedQuantity  = (Number)orderData.getFieldValue(12);
				// The partial sound plays for PND, or for any status other than TEX and PEX with a
				// nonzero executed quantity; for example, ACM with 50 executed plays it.
				if(status != null && (status.equals("PND") ||(!status.equals("TEX") && !status.equals("PEX") && 
					(executedQuantity != null && executedQuantity.intValue() != 0)))) {
					application.partialExecutedSound();
				}
			}
			return "";
		}		
	}


	/**
	 * Keeps a merged table of orders loaded by the default search and updated by later pushes. The
	 * manager treats it like any other registered listener.
	 */
	public class OrdersManagerListener implements UpdateListener {
		
		public UpdatableTableData orderData;
		
		/**
		 * On a background thread, it loads the orders matching status 11110 and then registers
		 * itself with the same filter. Pushes that arrive before that registration are not seen by
		 * this listener.
		 */
		public void initialization() {
			Runnable runnable = new Runnable() {
				public void run() {
					 try {
						 OrdersFilterData emptyOfd = new OrdersFilterData(null, null, null, null, null, "11110", null);
						 ArrayTableData o = OrderManager.this.search(emptyOfd);
						 if(o != null) {
							 orderData = new  UpdatableTableData(7, o.getData());
						 } else {
							 orderData = null;
						 }
						 OrderManager.this.subscribeOrders(OrdersManagerListener.this, emptyOfd);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			new Thread(runnable).start();
		}


		public void setData(TableDataI newData) {
			// Stores the clone2 of the new table, not the instance the caller passed in.
			orderData = (UpdatableTableData)newData.clone2();
		}

		/**
		 * Merges a pushed row into the cached row with the same key and returns that row's index,
		 * or -1 when the key is absent or nothing is loaded yet; -1 makes the manager call
		 * insertRow. A cached status of TEX, PEX, NEX or RJM, or a cached cancel status of ACC,
		 * overrides the incoming value, so later pushes cannot move the order out of it.
		 */
		public int update(DataI dataUpdate, int keyIndex) {
			int row = -1;
			if(orderData != null && dataUpdate != null) {
				Object key = dataUpdate.getFieldValue(keyIndex);
				if(key != null) {
					row = orderData.getRowNum(orderDataFormat, key,keyIndex); 
					if(row != -1) {
						String st = (String)orderData.getRowData(row).getFieldValue(15);
						if(st != null && (st.equals("TEX")
								|| st.equals("PEX")
								|| st.equals("NEX")
								|| st.equals("RJM"))) {
							dataUpdate.setFieldValue(15, st);
						}
						
						String canc = (String)orderData.getRowData(row).getFieldValue(16);
						if(canc !=null && canc.equals("ACC")) {
							dataUpdate.setFieldValue(16, canc);
						} 
						orderData.updateRowData(orderDataFormat, key, dataUpdate, keyIndex);
						if(isMaster) {
							Number ordN = (Number)orderData.getRowData(row).getFieldValue(1);
							String dossier = (String)orderData.getRowData(row).getFieldValue(24);
							String msi = (String)dataUpdate.getFieldValue(37);
							// For master clients, field 37 equal to MAP on the pushed row raises
							// the master alarm for the order's dossier.
							if(msi != null && msi.equals("MAP")) {
								showMasterAlarmDialog(dossier, ordN);
							}
						}
					}
				}
			}
			return row;
		}

		/**
		 * Creates a one-row table from the format's nid when nothing is loaded yet; otherwise it
		 * inserts the row and uses the returned index. A master client gets an alarm when the new
		 * row's status is DAP.
		 */
		public void insertRow(DataI rowData) {
			int row = 0;
			if(orderData == null) {
				orderData = new UpdatableTableData(orderDataFormat.getNid().intValue(), new ArrayData[] {(ArrayData)rowData});
			} else {
				row = orderData.insertRowData(orderDataFormat, true, rowData); 
			}
			if(isMaster) {
				Number ordN = (Number)orderData.getRowData(row).getFieldValue(1);
				String stato = (String)orderData.getRowData(row).getFieldValue(15);
				String dossier = (String)orderData.getRowData(row).getFieldValue(24);
				if(stato != null && stato.equals("DAP")) {
					showMasterAlarmDialog(dossier, ordN);
				}
			}
		
		}

		/**
		 * Looks up the alarm parameters for the dossier in the initialization info; with no entry,
		 * no dialog is shown.
		 */
		private void showMasterAlarmDialog(String dossier,	Number ordNumber) {
			String masterAlarmParameter = (String)application.getInitializationInfo().getMasterAllarmsInfo().get(dossier);
			if(masterAlarmParameter != null) {
				MasterAlarmCondition mAC = new MasterAlarmCondition();
				mAC.setParameters(masterAlarmParameter);
				application.showMasterAlarmDialog(mAC, ordNumber);
			}
		}

		
		/**
		 * Feeds each row of data through update with key index 0.
		 */
		public boolean update(TableDataI data) {
			boolean result = true;
			for (int i = 0; i < data.getRowCount(); i++) {
				int row = update(data.getRowData(i), 0);
				result = result && (row > 0)? true : false;
			}
			return result;
		}
		
		/**
		 * update here never returns -1000, so the manager never drops this listener as invalid.
		 */
		public boolean isValidListener() {
			return true;
		}

		/**
		 * Returns the clone2 of the cached table rather than the field itself, or null before any
		 * orders are loaded.
		 */
		public UpdatableTableData getCachedOrder() {
			if(orderData == null) {
				return null;
			} else {
				return (UpdatableTableData)orderData.clone2();
			}
		}
		
	}
}
