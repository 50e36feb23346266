/*
 * Keeps per-instrument lists of UpdateListener objects in listnersMap, subscribes instruments on
 * StockPriceHome with this manager as the table listener, and fans each incoming price update out
 * to the listeners of its instrument. Table updates are converted into records in the Stock format
 * using column mappings cached from the table that last sent a full or partial row. Each record
 * then goes through the UpdatesConsumer thread when the manager queue is enabled, or straight to
 * the synchronized update(DataI). The unsubscribe methods forward to StockPriceHome only once an
 * instrument has no listener left. Separately, last, bid and ask tick history from HistoryHome or
 * the external series service is tagged P, B or A, merged and sorted by time, and for charts
 * turned into three series.
 */
package it.milevo.app.redux.application.manager;

import it.milevo.app.beans.ColumnsFactory;
import it.milevo.app.charting.application.city.AbstractHistoryHome;
import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.Column;
import it.milevo.app.charting.data.Series;
import it.milevo.app.charting.data.SeriesImpl;
import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.city.HistoryHome;
import it.milevo.app.redux.application.city.StockPriceHome;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.DataTranscriber;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.util.DataTableDataFormatUtil;
import it.milevo.app.redux.util.QuickSort;
import it.milevo.app.redux.util.Sortable;
import it.milevo.app.redux.util.UpdatesConsumer;
import it.milevo.app.redux.util.UpdatesWorker;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.historydatastore.HistoryRequest;
import it.milevo.util.logging.LoggingService;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Each update overload converts the incoming values to a Stock-format record and then either
 * queues it on the UpdatesConsumer, which is built with this instance, or calls update(DataI)
 * directly. The synchronized subscription and listener methods share the manager's monitor with
 * update(DataI).
 */
public class StockInfoManager implements DataTableListener,UpdatesWorker,AbstractHistoryHome
{
	//application
	private Application application;

	//transcribers
	private DataTranscriber anagToStockTR;
	/**
	 * Together with anagToStockTR above, copies fields into the Stock format: this one from
	 * StockPrice records, the other from StockAnag records. Both are built once in the constructor
	 * from the application's formats.
	 */
	private DataTranscriber priceToStockTR;

	//format
	private DataFormat stockAnagDataFormat;
	private DataFormat stockPriceDataFormat;
	/**
	 * Target format of every conversion in this class; its key field index is also handed to
	 * listeners on each update and to the consumer.
	 */
	private DataFormat stockDataFormat;

	//home
	private StockPriceHome stockPriceHome;
	/**
	 * Source of the last, bid and ask history requested by both getLastHistory overloads.
	 */
	private HistoryHome historyHome;

	//listeners
	private Hashtable<String, Vector<UpdateListener>> listnersMap = new Hashtable<String, Vector<UpdateListener>>();

	//datatable
	private DataTable stockDataTable;
	/**
	 * keysColsIndex, map and arrMap describe how the columns of stockDataTable map onto
	 * stockDataFormat. They stay null until the first update through one of the two overloads that
	 * rebuild them, and are replaced together whenever an update arrives from a different table.
	 */
	private int[] map;
	private int[][] arrMap;
	private byte[] keysColsIndex;

	//empty contract
	protected TableDataI emptyContracts;

	/**
	 * Filled lazily by getHistoryMarkets and then returned as the same array on every call.
	 */
	protected String[] historyMarkets;

	/**
	 * The consumer and its thread exist only when enableQueue is true; every use below checks that
	 * flag first.
	 */
	protected UpdatesConsumer consumer;

	protected Thread threadConsumer;

	protected boolean enableQueue;

	public StockInfoManager(Application appl,  StockPriceHome stockPriceHome, HistoryHome historyHome)
	{
		super();
		this.application = appl;
		this.stockPriceHome = stockPriceHome;
		this.historyHome = historyHome;

		stockAnagDataFormat = application.getDataFormat("StockAnag");
		stockPriceDataFormat = application.getDataFormat("StockPrice");
		stockDataFormat = application.getDataFormat("Stock");

		anagToStockTR = new DataTranscriber(stockAnagDataFormat, stockDataFormat);
		priceToStockTR = new DataTranscriber(stockPriceDataFormat, stockDataFormat);

		// The queue flag is read once here. When set, a consumer keyed on the Stock key field
		// index is started on its own thread, so updates can be queued from the first callback
		// onward.
		enableQueue = application.isEnableManagerQueue();
		if(enableQueue)
		{
			consumer = new UpdatesConsumer(this, stockDataFormat.getKeyFieldIndex(), 10000);
			threadConsumer = new Thread(consumer);
			threadConsumer.start();
		}
	}

	/**
	 * Returns null for an invalid listener or a null or empty id, and a blank Stock record when no
	 * StockAnag row exists for the id, in which case nothing is subscribed. Otherwise it
	 * subscribes through subscribeAndGet and then copies the StockAnag fields onto that snapshot.
	 */
	public ArrayData getStock(String instrumentId, UpdateListener tds)
	{
		ArrayData stockData = null;
		if(tds.isValidListener() && (instrumentId != null) && (instrumentId.length() != 0))
		{
			stockData = new ArrayData(5, new Object[73], stockDataFormat);
 			try
			{
				ArrayData anagData = (ArrayData) application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
				if(anagData != null)
				{
					stockData = subscribeAndGet(instrumentId, tds);
					if(anagData != null)
					{
						anagToStockTR.trascribeData(anagData, stockData);
					}
				}

			}catch(Exception e) {e.printStackTrace();}
		}
		return stockData;
	}

	/**
	 * Returns null for an invalid listener or a null or empty array. Registers tds for all ids at
	 * once through subscribe(String[], ...), then builds one Stock row per id in the same order;
	 * row i is filled from row i of the returned price table when that row exists and is otherwise
	 * left blank.
	 */
	public synchronized TableDataI subscribeStocks(String[] instrumentId, UpdateListener tds)
	{
		TableDataI result = null;
		if(tds.isValidListener() && (instrumentId != null) && (instrumentId.length != 0))
		{
			try
			{
				ArrayData[] resultData = new ArrayData[instrumentId.length];
				TableDataI prices = subscribe(instrumentId, tds);
				for (int i = 0; i < instrumentId.length; i++)
				{
					ArrayData pricesData = (prices != null && prices.getRowData(i) != null) ? 
									(ArrayData)prices.getRowData(i) : null;
					ArrayData stockData = new ArrayData(5, new Object[73], stockDataFormat);
					if(pricesData != null)
					{
						System.out.println(" pricesData ---> " + pricesData);
						System.out.println("StockData ---> " + stockData);
						priceToStockTR.trascribeData(pricesData, stockData);
					}
					else if(LoggingService.getDefaultLogger().isLoggingError())
					{
					}
					resultData[i] = stockData;
				}
				result = new UpdatableTableData(5, resultData);
			}
			catch (Exception e) {e.printStackTrace();}
		}
		return result;
	}

	/**
	 * Runs the same checks as subscribeAndGet but takes no snapshot; the record returned by
	 * subscribe is discarded.
	 */
	public synchronized void subscribeStock(String instrumentId, UpdateListener tds)
	{
		if(tds.isValidListener() && (instrumentId != null) && (instrumentId.length() != 0))
		{
			try { subscribe(instrumentId, tds); }
			catch(Exception e) {e.printStackTrace();}
		}
	}

	/**
	 * Registers tds before reading the snapshot, so updates published afterwards reach it. Because
	 * update(DataI) synchronizes on this manager as well, a delivery for this id cannot run until
	 * this method returns. Returns null for an invalid listener or an empty id.
	 */
	public synchronized ArrayData subscribeAndGet(String instrumentId, UpdateListener tds)
	{
		ArrayData stockData = null;
		if(tds.isValidListener() && (instrumentId != null) && (instrumentId.length() != 0))
		{
			stockData = new ArrayData(5, new Object[73], stockDataFormat);
			try
			{
				subscribe(instrumentId, tds);

				Object[] values = stockPriceHome.get(instrumentId);
				// the mapping is built by the first update, which may come after this snapshot
				stockData = (ArrayData) (map == null ? stockPriceHome.getDataI(instrumentId, stockDataFormat)
						: DataTableDataFormatUtil.convertUpdate2DataI(stockDataFormat, keysColsIndex, map, arrMap, values));
			}
			catch(Exception e) {e.printStackTrace();}
		}
		return stockData;
	}

	/**
	 * Adds tds to each id's list, then asks StockPriceHome for one bulk subscription with this
	 * manager as the table listener. Nothing is added for an invalid listener. A null array throws
	 * NullPointerException from the loop, outside the try; null entries are skipped by
	 * addUpdateListner but still included in the bulk request.
	 */
	public synchronized ArrayTableData subscribe(String[] instrumentsId, UpdateListener tds)
	{
		ArrayData dataPrice[] = null;
		if(tds.isValidListener())
		{
			for (int i=0; i< instrumentsId.length; i++)
			{
				addUpdateListner(instrumentsId[i], tds);
			}
			try
			{
				long time1 = 0l;
				// time1 is set only when debug logging is on, and read only under the same check.
				if(LoggingService.getDefaultLogger().isLoggingDebug())
				{
					time1 = System.currentTimeMillis();
					LoggingService.getDefaultLogger().logDebug(this, "Inizio multipleSubscribe");
				}
				stockPriceHome.multipleSubscribe(instrumentsId, this);
				if(LoggingService.getDefaultLogger().isLoggingDebug())
				{
					LoggingService.getDefaultLogger().logDebug(this, "Fine multipleSubscribe -- TEMPO: " + (System.currentTimeMillis()-time1));
				}

			}
			catch(Exception e) {e.printStackTrace();}
		}
		return dataPrice == null ? null : new UpdatableTableData (2, (ArrayData[]) dataPrice);
	}

	/**
	 * The id must be non-null, since Hashtable rejects null keys; the callers in this class check
	 * that first. The list is created even for an invalid listener, so an empty entry can stay in
	 * listnersMap. Each valid call appends tds again: subscribing twice means two entries and each
	 * update delivered twice, and one unsubscribe then leaves one entry in place.
	 */
	public synchronized DataI subscribe(String instrumentId, UpdateListener tds)
	{
System.out.println("subscribe - StockInfoManager subscribe add for item : " + instrumentId + " listener : " + tds.toString());
		Vector<UpdateListener> listeners = (Vector<UpdateListener>)listnersMap.get(instrumentId);
		if(listeners == null)
		{
			listeners = new Vector<UpdateListener>();
			listnersMap.put(instrumentId, listeners);
		}

		if(LoggingService.getDefaultLogger().isLoggingDebug())LoggingService.getDefaultLogger().logDebug(this, "StockInfoManager subscribe add for item : " + instrumentId  + " listener : " + tds );
		if(tds.isValidListener())
		{
			listeners.addElement(tds);
			DataI data = null;
			int fieldNum = 43;
			try
			{
				stockPriceHome.subscribe(instrumentId, this);
			}
			catch(Exception e) {e.printStackTrace();}
		   // The caller gets a blank record of fieldNum fields, not current values;
		   // subscribeAndGet reads those separately from StockPriceHome.
		   return (data == null ? new ArrayData(2, new Object[fieldNum]) : data);
		}
		else
		{
System.out.println("StockInfoManager listener invalido ---> " + tds);
		}
		return null;
	}

	/**
	 * Returns null until an update has set stockDataTable together with the mappings; after that
	 * it converts the id's current row from StockPriceHome with the same mappings as live updates
	 * and returns one field of it. Any exception is printed and gives null.
	 */
	public Object getPriceField(String instrumentId, int fieldNumber)
	{
		Object result = null;
		try
		{
			if(stockDataTable != null)
			{
				Object[] values = stockPriceHome.get(instrumentId);
				DataI data = DataTableDataFormatUtil.convertUpdate2DataI(stockDataFormat, keysColsIndex, map, arrMap, values);
				result = data.getFieldValue(fieldNumber);
			}
		}
		catch(Exception e) {e.printStackTrace();}
		return result;
	}

	/**
	 * Batch form of getPriceField using one multipleGet call. The result has one slot per
	 * requested id and stays all null before the first update; values are matched to slots by
	 * position. A null array throws before the try.
	 */
	public  Object[] multigetPriceField(String[] instrumentsId, int fieldNumber)
	{
		Object[] result = new Object[instrumentsId.length];
		try
		{
			if(stockDataTable != null)
			{
				Object[][] values = stockPriceHome.multipleGet(instrumentsId);
				for (int i=0; i< values.length; i++)
				{
					DataI data = DataTableDataFormatUtil.convertUpdate2DataI(stockDataFormat, keysColsIndex, map, arrMap, values[i]);
					result[i] =	data.getFieldValue(fieldNumber);
				}
			}
		}
		catch(Exception e) {e.printStackTrace();}
		return result;
	}

	/**
	 * Table callbacks delivered asynchronously take the same path as synchronous full-row updates.
	 */
	@Override
	public void asyncUpdate(DataTable dataTable, Object[] values)
	{
		update(dataTable, values);
	}

	/**
	 * Full-row update. The mappings are rebuilt whenever values come from a table other than the
	 * cached one, so each conversion uses the layout of the table that sent the row. The record is
	 * then queued for the consumer thread or delivered inline; any exception is printed and that
	 * update is dropped.
	 */
	public void update(DataTable dataTable, Object[] values)
	{
		try
		{
			if(stockDataTable == null || (stockDataTable != dataTable))
			{
				stockDataTable = dataTable;
				keysColsIndex = dataTable.getTableMetaData().getDataTableKeysIndex();
				map = DataTableDataFormatUtil.getDataTable2DataFormatMap(stockDataFormat, dataTable);
				arrMap = DataTableDataFormatUtil.getDataTable2DataFormatArrayMap(stockDataFormat, dataTable);
			}

			DataI data = DataTableDataFormatUtil.convertUpdate2DataI(stockDataFormat, keysColsIndex, map, arrMap, values);
			if(enableQueue)
			{
				consumer.add(data);
				threadConsumer.interrupt();
			}
			else
				update(data);
		}
		catch(Exception e) {e.printStackTrace();}
	}

	/**
	 * Partial update of the columns in columnsIndex for the row identified by keyValues, using the
	 * same mapping cache as the full-row overload. It has no try, so conversion errors reach the
	 * caller instead of being printed.
	 */
	public void update(DataTable dataTable, Object[] keyValues, byte[]  columnsIndex, Object[] values)
	{
		if(stockDataTable == null || (stockDataTable != dataTable))
		{
			stockDataTable = dataTable;
			keysColsIndex = dataTable.getTableMetaData().getDataTableKeysIndex();
			map = DataTableDataFormatUtil.getDataTable2DataFormatMap(stockDataFormat, dataTable);
			arrMap = DataTableDataFormatUtil.getDataTable2DataFormatArrayMap(stockDataFormat, dataTable);
		}

		DataI data = DataTableDataFormatUtil.convertUpdate2DataI(stockDataFormat, keysColsIndex, map, arrMap, keyValues, columnsIndex, values);
		if(enableQueue)
		{
			consumer.add(data);
			threadConsumer.interrupt();
		}
		else
			update(data);
	}

	/**
	 * Single-column update, converted straight from dataTable; it neither reads nor refreshes the
	 * cached mappings, and errors reach the caller.
	 */
	public void update(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value)
	{
		DataI data = DataTableDataFormatUtil.convertUpdate2DataI(stockDataFormat, dataTable, keyValues, columnIndex, value);
		if(enableQueue)
		{
			consumer.add(data);
			threadConsumer.interrupt();
		}
		else
			update(data);
	}

	/**
	 * Field 0 of the record is read as the instrument id and picks the listener list. Listeners
	 * answering -1000 are only collected during the loop and removed after it: removing at index i
	 * would shift the next listener into slot i and the loop would skip it, e.g. with [a, b, c],
	 * dropping b at i=1 would leave c unnotified. Synchronization keeps subscribe and unsubscribe
	 * from changing the list mid-delivery.
	 */
	@Override
	public synchronized void update(DataI priceData)
	{
		try
		{
			String instrumentId = (String) priceData.getFieldValue(0);
			if(instrumentId != null)
			{
				Vector<UpdateListener> listeners = (Vector<UpdateListener>)listnersMap.get(instrumentId);
				if(listeners != null)
				{
					Vector<UpdateListener> invalidListeners = null;
					for (int i = 0; i < listeners.size(); i++)
					{
						UpdateListener tds = (UpdateListener)listeners.elementAt(i);
						if(tds != null)
						{
							int error = tds.update(priceData, stockDataFormat.getKeyFieldIndex());
							if(error == -1000)
							{
								if(invalidListeners == null) invalidListeners = new Vector<UpdateListener>();
								invalidListeners.add(tds);
							}
						}
					}

					for (int i = 0; invalidListeners != null && i < invalidListeners.size(); i++)
					{
						UpdateListener updLis = (UpdateListener) invalidListeners.get(i);
						if(LoggingService.getDefaultLogger().isLoggingError())
							LoggingService.getDefaultLogger().logError(this, "Rimuovo un listener invalido ---> " + updLis);
						// A listener registered twice is collected twice, so both entries go. The
						// StockPriceHome subscription is left as is, even when the list becomes
						// empty.
						removeUpdateListner(instrumentId, updLis);
					}
				}
			}
		}
		catch(Exception e) {e.printStackTrace();}
	}

	/**
	 * Removes one entry of tds. The StockPriceHome subscription is dropped only when the id has no
	 * list or its list is now empty, and the empty list stays in listnersMap. Example: with two
	 * listeners on one id, the first call leaves one and sends nothing; the second empties the
	 * list and unsubscribes.
	 */
	public synchronized void unsubscribe(String instrumentId, UpdateListener tds)
	{
		Vector<UpdateListener> listeners = (Vector<UpdateListener>)listnersMap.get(instrumentId);
		if(listeners != null)
		{
			boolean boo = listeners.remove(tds);
			if(LoggingService.getDefaultLogger().isLoggingDebug()) LoggingService.getDefaultLogger().logDebug(this, "StockInfoManager unsubscribe remove for item : " + instrumentId + " listener : " + tds + " others : " + listeners.size() + " result = " + boo);
		}

		if(listeners == null || listeners.size() == 0)
		{
			try
			{
				if(LoggingService.getDefaultLogger().isLoggingDebug()) LoggingService.getDefaultLogger().logDebug(this, "UNSUBSCRIBE : " + instrumentId);
				stockPriceHome.unsubscribe(instrumentId, this);
			}
			catch(Exception e) {e.printStackTrace();}
		}
	}

	/**
	 * Ids whose list is missing or left empty are collected, and a single bulk unsubscribe is sent
	 * for them. Null ids, or none, are ignored.
	 */
	public synchronized void multipleUnsubscribe(String[] instrumentsId, UpdateListener tds)
	{
		Vector<String> unsubcribeItems = new Vector<String>();
		for (int i=0; instrumentsId != null && i< instrumentsId.length; i++)
		{
			if(instrumentsId[i] != null)
			{
				Vector<UpdateListener> listeners = (Vector<UpdateListener>)listnersMap.get(instrumentsId[i]);
				if(listeners != null)
				{
					boolean o = listeners.remove(tds);
					if(LoggingService.getDefaultLogger().isLoggingDebug()) LoggingService.getDefaultLogger().logDebug(this, "StockInfoManager multipleUnsubscribe remove for item : " + instrumentsId[i] + " RESULT = " + o + " listener" + i + " : " + tds );
				}
				// An id with no list at all is also sent, as in unsubscribe; ids still holding
				// another listener are left out, so for [X, Y] where Y keeps one listener only [X]
				// is sent.
				if(listeners == null || listeners.size() == 0)
				{
					unsubcribeItems.add(instrumentsId[i]);
					if(LoggingService.getDefaultLogger().isLoggingDebug()) LoggingService.getDefaultLogger().logDebug(this, "UNSUBSCRIBE : " + instrumentsId[i]);
				}
			}

		}

		try
		{
			if(unsubcribeItems.size() != 0)
			{
				String[] array = new String[unsubcribeItems.size()];
				unsubcribeItems.copyInto(array);
				stockPriceHome.multipleUnsubscribe(array, this);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Removes the first matching entry only and never touches the StockPriceHome subscription; a
	 * null id is ignored.
	 */
	public synchronized void removeUpdateListner(String instrumentId, UpdateListener tds)
	{
		if(instrumentId != null)
		{
			Vector<UpdateListener> listeners = (Vector<UpdateListener>)listnersMap.get(instrumentId);
			if(listeners != null)
			{
				if(LoggingService.getDefaultLogger().isLoggingDebug()) LoggingService.getDefaultLogger().logDebug(this, "StockInfoManager removeListener remove for item : " + instrumentId + " listener : " + tds );
				listeners.remove(tds);
			}
		}
	}

	/**
	 * Null ids are ignored. The list is created on first use even when tds is invalid, and
	 * duplicates are not checked, so repeated calls add repeated entries.
	 */
	public synchronized void addUpdateListner(String instrumentId, UpdateListener tds)
	{
		if(instrumentId != null)
		{
			Vector<UpdateListener> listeners = (Vector<UpdateListener>)listnersMap.get(instrumentId);
			if(listeners == null)
			{
				listeners = new Vector<UpdateListener>();
				listnersMap.put(instrumentId, listeners);
			}
			if(LoggingService.getDefaultLogger().isLoggingDebug()) LoggingService.getDefaultLogger().logDebug(this, "StockInfoManager addUpdateListner add for item : " + instrumentId  + " listener : " + tds );

			if(tds.isValidListener())
				listeners.addElement(tds);
			else
			{
System.out.println("StockInfoManager listener invalido ---> " + tds);
			}
		}
	}

	/**
	 * Caches one table and rebuilds it only when the requested row count differs, so callers
	 * asking for the same count get the same instance. Row i holds Integer i in field 0 and five
	 * nulls; for example rowNum 3 gives rows 0, 1 and 2. A negative count throws
	 * NegativeArraySizeException.
	 */
	public TableDataI getEmptyContracts(int rowNum)
	{
		if(emptyContracts == null || (emptyContracts.getRowCount() != rowNum))
		{
			ArrayData[] array = new ArrayData[rowNum];
			for (int i=0; i< array.length; i++)
			{
				array[i] = new ArrayData(6, new Object[]{new Integer(i), null,null,null,null,null});
			}
			emptyContracts = new UpdatableTableData(6, array);
		}
		return emptyContracts;
	}

	/**
	 * Computed on the first call and cached; later calls return the same array, so a caller
	 * changing it changes what later callers see.
	 */
	public String[] getHistoryMarkets()
	{
		if(historyMarkets == null)
		{
			String markets = null;
			if(markets == null)
				historyMarkets = new String[]{"MTA","MCW"};
			else
			{
				StringTokenizer st = new StringTokenizer(markets, "|");
				historyMarkets = new String[st.countTokens()];
				for (int i=0 ; st.hasMoreTokens(); i++)
				{
					historyMarkets[i] = st.nextToken();
				}
			}

		}
		return historyMarkets;
	}

	/**
	 * A negative time selects a start today. With request.getEnableTAH() true it is 18:00;
	 * otherwise delay is the current hour minus 9: below 3 (before 12:00, including hours before
	 * 9) gives 09:00, 3 to 7 goes back three hours, and 8 or more gives 14:30. Example: at 13:20
	 * the start is 10:20, at 17:05 it is 14:30. Seconds and milliseconds keep their current
	 * values. IWException from the history query reaches the caller.
	 */
	public Series[] getLastHistory(ChartRequest request, long time) throws IWException
	{
		Series[] result = null;
		String instrumentId = request.getInstrumentId();

		HistoryRequest hrLast = new HistoryRequest(instrumentId, 0, "priceTBT", null);
		HistoryRequest hrBid = new HistoryRequest(instrumentId, 0, "bidTBT", null);
		HistoryRequest hrAsk = new HistoryRequest(instrumentId, 0, "askTBT", null);

		Object[][] resultLast = null;
		Object[][] resultBid = null;
		Object[][] resultAsk = null;

		if(time < 0)
		{
			boolean isTahRequest = request.getEnableTAH();
			Date now = new Date(System.currentTimeMillis());
			Calendar c = Calendar.getInstance();
			c.setTime(now);
			if(isTahRequest)
			{
				c.set(Calendar.HOUR_OF_DAY, 18);
				c.set(Calendar.MINUTE, 0);
			}
			else
			{
				int hour = c.get(Calendar.HOUR_OF_DAY);
				int delay = (hour - 9);
				if(delay >= 3 && delay < 8)
				{
					c.add(Calendar.HOUR_OF_DAY, -3);
				}
				else if(delay < 3)
				{
					c.set(Calendar.HOUR_OF_DAY, 9);
					c.set(Calendar.MINUTE, 0);
				}
				else if(delay >= 8)
				{
					c.set(Calendar.HOUR_OF_DAY, 14);
					c.set(Calendar.MINUTE, 30);
				}
			}
			time = c.getTime().getTime();
		}

		// The results are read back by request position: 0 price, 1 bid, 2 ask.
		Object[][][] historyResult = historyHome.getFromArr(new HistoryRequest[]{hrLast, hrBid, hrAsk},time, false, false);
		resultLast = (Object[][]) historyResult[0];
		resultBid = (Object[][]) historyResult[1];
		resultAsk = (Object[][]) historyResult[2];

		// If any side is missing, three empty series are returned rather than a partial chart.
		if(resultLast != null && resultBid != null && resultAsk != null)
		{
			result = this.createSeries(resultLast, resultBid, resultAsk, request);
		}
		else
			result = new Series[]{Series.EMPTY_SERIES, Series.EMPTY_SERIES, Series.EMPTY_SERIES};
		return result;
	}

	/**
	 * Walks the merged, time-ordered rows once, carrying the latest bid and ask. A trade adds its
	 * point and repeats the carried bid and ask at its time; a bid or ask adds its point and
	 * repeats the other side. Example: B 100 at t1, P 101 at t2, A 102 at t3 gives price (t2,
	 * 101), bid (t1, 100), (t2, 100), (t3, 100), and ask (t3, 102).
	 */
	private Series[] createSeries(Object[][] lastArray, Object[][] bidArray, Object[][] askArray, ChartRequest request)
	{
		Series[] result = new Series[3];

		Object[][] array = sortHistory(lastArray, bidArray, askArray);

		request.getMaxPointNumber();
		int startPoint = 0;

		System.out.println(" request.getInstrumentId() = " + request.getInstrumentId() + " request.getFrequency() = " + request.getFrequency() + " request.getViewType() = "  + request.getViewType() + " ColumnsFactory.getColumns( request.getViewType() ) = " +  ColumnsFactory.getColumns( request.getViewType() ));
		System.out.println("lastArray.length = " + lastArray.length + " startPoint = " + startPoint);

		result[0] = new SeriesImpl(request.getInstrumentId(), request.getFrequency(), request.getViewType(), lastArray.length - startPoint, ColumnsFactory.getColumns( request.getViewType() ));
		result[1] = new SeriesImpl(request.getInstrumentId(), request.getFrequency(), request.getViewType(), lastArray.length - startPoint, ColumnsFactory.getColumns( request.getViewType() ));
		result[2] = new SeriesImpl(request.getInstrumentId(), request.getFrequency(), request.getViewType(), lastArray.length - startPoint, ColumnsFactory.getColumns( request.getViewType() ));

		// All three series use the column layout of the same view type, so the TIME and PRICE
		// indexes of the first apply to each; every other column in a point stays 0.0.
		Column[] cols = result[0].getColumns();
		int timeColId = Column.findColumn(cols, "TIME").getIndex();
		int prcColId = Column.findColumn(cols, "PRICE").getIndex();

		Number lastAsk = null;
		Number lastBid = null;
		Number lastTime = null;
		for(int pointPos=startPoint; pointPos<array.length; pointPos++)
		{
			if(array[pointPos] != null)
			{
				// A row with no time takes the previous row's time. The comparer sorts null times
				// after all others, so such rows sit at the end and get the last known time.
				Number time = (Number)array[pointPos][1];
				if(time == null)
					time = lastTime;
				else lastTime = time;

				Number value = (Number) array[pointPos][2];
				String type = (String)array[pointPos][0];

				// Rows with a negative value add no point and leave the carried bid and ask
				// unchanged.
				if(value.doubleValue() >= 0)
				{
					if(type != null && type.equals("P"))//trade
					{
						{
							double[] values = new double[cols.length];
							values[timeColId] = time.doubleValue();
							values[prcColId] = value.doubleValue();
							result[0].addPointValues(values);

							if(lastBid != null)
							{
								values = new double[cols.length];
								values[timeColId] = time.doubleValue(); 
								values[prcColId] = lastBid.doubleValue();
								result[1].addPointValues(values);
							}
							if(lastAsk != null)
							{
								values = new double[cols.length];
								values[timeColId] = time.doubleValue();
								values[prcColId] = lastAsk.doubleValue();
								result[2].addPointValues(values);
							}
						}
					}
					else if(type != null && type.equals("B")) //bid
					{
						{
							double[] values = new double[cols.length];
							values[timeColId] = time.doubleValue();
							values[prcColId] = value.doubleValue();
							lastBid = value;
							result[1].addPointValues(values);

							if(lastAsk != null)
							{
								values = new double[cols.length];
								values[timeColId] = time.doubleValue();
								values[prcColId] = lastAsk.doubleValue();
								result[2].addPointValues(values);
							}
						}
					}
					else if(type != null && type.equals("A")) //ask
					{
						{
							double[] values = new double[cols.length];
							values[timeColId] = time.doubleValue();
							values[prcColId] = value.doubleValue();
							lastAsk = value;
							result[2].addPointValues(values);

							if(lastBid != null)
							{
								values = new double[cols.length];
								values[timeColId] = time.doubleValue();
								values[prcColId] = lastBid.doubleValue();
								result[1].addPointValues(values);
							}
						}
					}
				}
			}
		}

		// Each series' last point time comes from field 1 of the final row of that side's own
		// input array, not from the points added above.
		if(lastArray.length > 0)
		{
			Number num = (Number)lastArray[lastArray.length-1][1];
			result[0].setLastPointTime(num.doubleValue());
		}

		if(bidArray.length > 0)
		{
			Number num = (Number)bidArray[bidArray.length-1][1];
			result[1].setLastPointTime(num.doubleValue());
		}

		if(askArray.length > 0)
		{
			Number num = (Number)askArray[askArray.length-1][1];
			result[2].setLastPointTime(num.doubleValue());
		}
		return result;
	}

	/**
	 * A negative time selects the default start in the overload below.
	 */
	public Object[][] getLastHistory(String instrumentId)
	{
		return getLastHistory(instrumentId, -1);
	}

	/**
	 * Here a negative time always means three hours before now, with none of the hour rules of the
	 * chart overload. An IWException is printed and leaves the three sides null, so sortHistory
	 * returns null.
	 */
	public Object[][] getLastHistory(String instrumentId, long time)
	{
		HistoryRequest hrLast = new HistoryRequest(instrumentId, 0, "priceTBT", null);
		HistoryRequest hrBid = new HistoryRequest(instrumentId, 0, "bidTBT", null);
		HistoryRequest hrAsk = new HistoryRequest(instrumentId, 0, "askTBT", null);

		Object[][] resultLast = null;
		Object[][] resultBid = null;
		Object[][] resultAsk = null;

		try
		{
			if(time < 0)
			{
				Date now = new Date(System.currentTimeMillis());
				Calendar c = Calendar.getInstance();
				c.setTime(now);
				c.add(Calendar.HOUR_OF_DAY, -3);
				c.getTime();
				time = c.getTime().getTime();
			}

			Object[][][] result = historyHome.getFromArr(new HistoryRequest[]{hrLast, hrBid, hrAsk},time, false, false);
			resultLast = result[0];
			resultBid = result[1];
			resultAsk = result[2];
		}
		catch(IWException e)
		{
			e.printStackTrace();
		}
		return sortHistory(resultLast, resultBid, resultAsk);
	}

	/**
	 * Uses dateComparer, with time in field 1 and price in field 2.
	 */
	protected Object[][] sortHistory(Object[][] resultLast, Object[][] resultBid, Object[][] resultAsk)
	{
		return sortHistory(resultLast, resultBid, resultAsk, dateComparer, 2);
	}

	/**
	 * As above, ordered by the comparer, with the price of the rows at priceIndex and their time
	 * just before it (the rows of getTbTArray: time 2, price 3).
	 */
	protected Object[][] sortHistory(Object[][] resultLast, Object[][] resultBid, Object[][] resultAsk, Sortable comparer, int priceIndex)
	{
		if(resultLast != null && resultBid != null && resultAsk != null)
		{
			// Returns null unless all three sides are present. Slots are reserved for every bid
			// and ask row, but a row with a null price leaves its slot null; null rows sort last,
			// and createSeries skips them. Example: 2 last, 3 bid of which one has no price, and 1
			// ask give 6 slots, the last one null after sorting.
			Object[][] result = new Object[resultLast.length + resultAsk.length + resultBid.length][];
			int i=0, j=0;
			for(i=0; i< resultLast.length; i++)
			{
				result[i] = resultLast[i];
				// Rows are not copied: field 0 of each input row is overwritten with its tag P, B
				// or A, and the caller's arrays see that change.
				result[i][0] = "P";
			}
			for(j=0; j< resultBid.length; j++)
			{
				if(resultBid[j][priceIndex] != null)
				{
					result[i+j] = resultBid[j];
					result[i+j][0] = "B";
				}
				else
					System.out.println("B prc = " + resultBid[j][priceIndex] + " time = " + new Date(((Number)resultBid[j][priceIndex - 1]).longValue()));
			}
			i += j;
			for(j=0; j< resultAsk.length; j++)
			{
				if(resultAsk[j][priceIndex] != null)
				{
					result[i+j] = resultAsk[j];
					result[i+j][0] = "A";
				}
				else
					System.out.println("A prc = " + resultAsk[j][priceIndex] + " time = " + new Date(((Number)resultAsk[j][priceIndex - 1]).longValue()));
			}

			QuickSort askBidSort = new QuickSort();
			Object[][] oldD = result;
			Object[][] newD = new Object[result.length][];
			int[] indeces = new int[oldD.length];
			// indeces is read as the sorted order: newD[s] takes the row of oldD at position
			// indeces[s].
			askBidSort.sort(oldD, 0, oldD.length-1, oldD.length, comparer, indeces);

			for(int s=0; s< (oldD.length); s++)
			{
				newD[s] = oldD[indeces[s]];
			}
			return newD;
		}
		return null;
	}

	/**
	 * Elements 0, 1 and 2 of the service result are read as the last, bid and ask row arrays,
	 * merged with tbtArrayComparer and price index 3. Returns null when the service throws or
	 * returns null.
	 */
	public Object[][] getTbTArray(String instrumentId, boolean showBidAsk)
	{
		Object[][] result0 = null;
		try
		{
			result0 = application.getExternalSeriesService().getTickByTickArray(instrumentId, showBidAsk);
		}
		catch(IWException e)
		{
			e.printStackTrace();
		}

		if(result0 != null)
		{
			Object[][] resultLast = (Object[][]) result0[0];
			Object[][] resultBid = (Object[][]) result0[1];
			Object[][] resultAsk = (Object[][]) result0[2];
			return sortHistory(resultLast, resultBid, resultAsk, tbtArrayComparer, 3);
		}
		return null;
	}

	/**
	 * Lists every id in listnersMap, including those whose list has been emptied; the numbering
	 * follows the Hashtable's enumeration, whose order is not specified. The consumer size is read
	 * only when the queue is enabled, since the consumer is null otherwise.
	 */
	public String printUpdateListeners()
	{
		StringBuffer sb = new StringBuffer("-- StockInfoManager --\n");
		Enumeration<String> e = listnersMap.keys();
		for(int j = 0; e.hasMoreElements(); j++)
		{
			Object key = e.nextElement();
			sb.append("\t -- (" + j + ")" + key + " --\n");
			Vector<UpdateListener> listeners = (Vector<UpdateListener>)listnersMap.get(key);
			if(listeners == null || listeners.size() == 0)
				sb.append("\t\tempty\n");
			else
			{
				for(int i=0; i< listeners.size(); i++)
				{
					sb.append("\t\t(" + i + ") " + listeners.get(i) + "\n");
				}
			}
		}
		if(enableQueue)
			sb.append("**** Consumer size = " + consumer.size() + " ****\n");
		else
			sb.append("**** Consumer disable  ****\n");
		return sb.toString();
	}

	/**
	 * Null rows and rows with a null time (field 1) sort after non-null ones. The times are
	 * compared by longValue(). On a tie, a "P" row sorts after a "B" or "A" row. A null tag counts
	 * as a tie.
	 */
	protected static Sortable dateComparer = new TimeComparer(1);
	/** The rows of the tick array (getTbTArray): type, quantity, time, price */
	protected static Sortable tbtArrayComparer = new TimeComparer(2);

	protected static class TimeComparer implements Sortable {
		/**
		 * Position of the time field in each row: 1 for dateComparer, 2 for tbtArrayComparer.
		 */
		private final int timeIndex;

		TimeComparer(int pTimeIndex) {
			timeIndex = pTimeIndex;
		}

		/**
		 * Positive when o1 sorts after o2. At equal times a trade gives 1 against a bid or ask,
		 * e.g. P at 1000 against B at 1000, so createSeries meets the bid first and repeats it
		 * with the trade. Two bid or ask rows, or two trades, tie at 0.
		 */
		@Override
		public long compare(Object o1, Object o2)
		{
			if(o1 == null) 
			{
				if(o2 == null) return 0;
				else 
					return 1;
			}
			else if(o2 == null)
				return -1;

			Object[] data1 = (Object[])o1;
			Object[] data2 = (Object[])o2;

			Number d1 = (Number)data1[timeIndex];
			Number d2 = (Number)data2[timeIndex];

			if(d1 == null)
			{
				if(d2 == null)
					return 0;
				else
					return 1;
			}
			else if(d2 == null)
			{
				return -1;
			}
			else
			{
				long result = 0;
				if(d1.longValue() > d2.longValue())
					result = 1;
				else if(d2.longValue() > d1.longValue())
					result = -1;
				else
				{
					String t1 = (String) data1[0];
					String t2 = (String) data2[0];
					if(t1 != null && t2 != null)
					{
						if(t1.equals("P"))
							result = t2.equals("P") ? 0 : 1;
						else
							result = t2.equals("P") ? -1 : 0;
					}
					else
						result = 0;
				}
				return result;
			}
		}

	}
}
