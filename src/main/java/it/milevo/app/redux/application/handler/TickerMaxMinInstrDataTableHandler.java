/*
 * Receives ticker max/min row updates from a data table, turns each into a DataI record, fills in
 * a missing symbol and market from a per-instrument lookup table, and forwards the record to every
 * registered UpdateListener. The lookup table, the instrument name array and the listener list are
 * shared with background threads. Those threads are started by subscribeAll, loadFilterList and
 * unSubscribeAll to subscribe or unsubscribe through stockPriceHome. Separately,
 * getInstrumentDetailByPeriod fetches chart series in parallel and reduces each to a min, max and
 * date range per instrument.
 */
package it.milevo.app.redux.application.handler;

import it.milevo.app.charting.application.ChartingSystem;
import it.milevo.app.charting.application.city.ChartHome;
import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.Series;
import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.InstrumentDetail;
import it.milevo.app.redux.application.bean.PeriodEnum;
import it.milevo.app.redux.application.bean.TickerMaxMinInstrFilterConfig;
import it.milevo.app.redux.application.city.StockPriceHome;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.util.DataTableDataFormatUtil;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TickerMaxMinInstrDataTableHandler extends DataTableHandler {

	protected Application application;
	
	protected List<UpdateListener> listenersList;
	
	String[] tickerInstrumentNames;
	
	/**
	 * Maps an instrument id to {symbol, market}, taken from fields 1 and 4 of the registry row. It
	 * is rebuilt by the subscribe paths and set to null after an unsubscription, and while it is
	 * null update(DataI) forwards nothing.
	 */
	private Hashtable<String, String[]> instrumentsAnag;
	
	protected Hashtable<String, String> tickerList; 
	
	protected DataFormat tickerMaxMinDataFormat;
	
	protected DataTable tickerMaxMinDataTable;
	
	protected StockPriceHome stockPriceHome;
	protected ChartHome chartHome;
	
	private TickerMaxMinInstrFilterConfig editorConfig;
	
	/**
	 * map, arrMap and keysColsIndex map the columns of tickerMaxMinDataTable onto the TickerMaxMin
	 * data format, and they are cached together for that one table instance.
	 */
	protected int[] map;
	
	protected int[][] arrMap;
	
	protected byte[] keysColsIndex;
	
	
	public TickerMaxMinInstrFilterConfig getListInstrHolder() {
		return editorConfig;
	}

	public String[] getTickerInstrumentNames() {
		return tickerInstrumentNames;
	}

	public void setTickerInstrumentNames(String[] tickerInstrumentNames) {
		this.tickerInstrumentNames = tickerInstrumentNames;
	}

	public TickerMaxMinInstrDataTableHandler(Application application, 
			StockPriceHome stockPriceHome, 
			ChartHome chartHome,
			String[] tickerInstrumentNames) 
	{
		this.application = application;
		this.tickerList = application.getStockAnagManager().getTickerMaxMinList();
		this.listenersList =  new ArrayList<UpdateListener>(0);
		this.tickerInstrumentNames = tickerInstrumentNames;
		this.tickerMaxMinDataFormat = application.getDataFormat("TickerMaxMin");
		this.stockPriceHome = stockPriceHome;
		this.chartHome = chartHome;
		this.editorConfig = editorConfig;
	}
	

	public void update(DataTable dataTable, Object [] values) {
		try {
			// The comparison is by reference, so the mappings are rebuilt only when a different
			// DataTable instance delivers an update, and repeated updates from the same table
			// reuse the cached arrays.
			if (this.tickerMaxMinDataTable == null || this.tickerMaxMinDataTable != dataTable) {
				this.tickerMaxMinDataTable = dataTable;
				keysColsIndex = dataTable.getTableMetaData().getDataTableKeysIndex();
				map = DataTableDataFormatUtil.getDataTable2DataFormatMap(tickerMaxMinDataFormat, dataTable);
				arrMap=DataTableDataFormatUtil.getDataTable2DataFormatArrayMap(tickerMaxMinDataFormat, dataTable);
			}
			// Any exception from the mapping or conversion is caught below and printed, so that
			// update is dropped and the caller never sees the failure.
			DataI data = DataTableDataFormatUtil.convertUpdate2DataI(tickerMaxMinDataFormat,keysColsIndex,map,arrMap,values);
			update(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Partial-row variant that uses the same cached mappings, but it has no try block, so
	 * conversion exceptions reach the caller.
	 */
	public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) {
		if (this.tickerMaxMinDataTable == null || this.tickerMaxMinDataTable != dataTable) {
			this.tickerMaxMinDataTable = dataTable;
			keysColsIndex = dataTable.getTableMetaData().getDataTableKeysIndex();
			map = DataTableDataFormatUtil.getDataTable2DataFormatMap(tickerMaxMinDataFormat, dataTable);
			arrMap=DataTableDataFormatUtil.getDataTable2DataFormatArrayMap(tickerMaxMinDataFormat, dataTable);
		}
		DataI data = DataTableDataFormatUtil.convertUpdate2DataI(tickerMaxMinDataFormat,keysColsIndex,map,arrMap,keyValues,columnsIndex,values);
		update(data);
	}
	
	public void update(DataTable table, Object[] keyValues, byte columnIndex, Object value)
	{
		// This overload converts from the table directly and neither reads nor refreshes the
		// cached mappings.
		DataI data = DataTableDataFormatUtil.convertUpdate2DataI(this.tickerMaxMinDataFormat,table,keyValues,columnIndex,value);
		update(data);
	}

	@Override
	public void asyncUpdate(DataTable table, Object [] values)
	{
		// Runs synchronously on the caller's thread, with the same behaviour as the full-row
		// update.
		update(table, values);
	}
	String[] tmpList;
	DataTableListener tmpListener;
	
	
	/**
	 * A record is forwarded only when the lookup table exists and contains the instrument id from
	 * field 0; any other record is dropped silently.
	 */
	public void update(DataI data) {
		if (listenersList != null) {
			Object idInstr = data.getFieldValue(0);
			if ( getInstrumentsAnag() != null && getInstrumentsAnag().get(idInstr) != null && idInstr != null ) {
				Object symbol = data.getFieldValue(2);
				Object market = data.getFieldValue(6);
				String[] anag = getInstrumentsAnag().get(idInstr);
				// fill missing symbol and market from the instrument registry data
				data.setFieldValue(2, ( symbol == null && anag.length > 0 ? (anag[0] != null ? anag[0] : symbol ) : symbol ));
				// Example: symbol null, market "M" and anag {"S", null} give field 2 = "S" and
				// field 6 = "M"; with market also null, field 6 stays null because anag[1] is
				// null.
				data.setFieldValue(6, ( market == null && anag.length > 1 ? (anag[1] != null ? anag[1] : market ) : market ));
				
				// Every listener receives the same DataI instance plus the format's key field
				// index, and the list may be changed by the background subscribe threads
				// meanwhile.
				for (int i = 0; i < listenersList.size(); i++) {
					UpdateListener listener = listenersList.get(i);
					listener.update(data, this.tickerMaxMinDataFormat.getKeyFieldIndex());
				}
			}
		}
	}

	
	public Hashtable<String, String[]> getInstrumentsAnag() {
		return instrumentsAnag;
	}

	public void setInstrumentsAnag(Hashtable<String, String[]> instrumentsAnag) {
		this.instrumentsAnag = instrumentsAnag;
	}

	@Override
	public void unSubscribeAll(UpdateListener tickerListener) {
		// The anonymous thread passes the handler itself as the table listener through this shared
		// field.
		tmpListener = this;
		
			// Returns at once. The removal runs on a new thread, and only when the last listener
			// is gone is the whole current tickerInstrumentNames set unsubscribed and the lookup
			// cleared. If the unsubscribe throws, the lookup table stays in place.
			new Thread() {
				@Override
				public void run() {			
					
					listenersList.remove(tickerListener);
					if (listenersList.size() == 0) {
						String[] unsubscribeList = tickerInstrumentNames;
						try {
							stockPriceHome.multipleUnsubscribeTickerMaxMin(unsubscribeList, tmpListener);
							instrumentsAnag = null;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}
				
			}.start();
	}
	
	/**
	 * Does nothing unless showTickerMaxMin is true. Both arrays must be non-null, or the loops
	 * below throw NullPointerException.
	 */
	public void loadFilterList(String[] instrumentListToUnsubscribe, String[] instrumentListToSubscribe, UpdateListener tickerListener) {
		
		if (this.application.showTickerMaxMin()) {
		
			tmpListener = this;
			
			Set<String> actualList = new HashSet<String>();
			
			// New set = current names − unsubscribe + subscribe. Example: {A,B} minus {B} plus {C}
			// gives {A,C}. An id in both lists stays, because additions run after removals, and
			// duplicates collapse in the set.
			for (String string : this.tickerInstrumentNames) {
				actualList.add(string);
			}
			
			
			for (String item : instrumentListToUnsubscribe) {
				actualList.remove(item);
			}
			
			for (String item : instrumentListToSubscribe) {
				actualList.add(item);
			}
			
			// Replaced synchronously before the thread starts, so a later unSubscribeAll already
			// works on the merged set, in the set's iteration order.
			this.tickerInstrumentNames = actualList.toArray(new String[actualList.size()]);
			
			System.out.println("tickerInstrumentNames: " + Arrays.toString(tickerInstrumentNames));
			System.out.println("instrumentListToUnsubscribe: " + Arrays.toString(instrumentListToUnsubscribe));
			System.out.println("instrumentListToSubscribe: " + Arrays.toString(instrumentListToSubscribe));
			StringBuilder sBuilder = new StringBuilder();
			Iterator iter = actualList.iterator();
			while(iter.hasNext()) {
				sBuilder.append(iter.next() + ", ");
			}
			
			System.out.println("actualList: " + sBuilder);
			
			new Thread() {
				
				
				@Override
				public void run() {						
					
					// Unsubscription is sent only when some listener is registered, meaning a
					// subscription made through this handler is assumed to exist.
					if (listenersList != null && listenersList.size() > 0) {
					
						String[] unsubscribeList = instrumentListToUnsubscribe;
						if (unsubscribeList != null && unsubscribeList.length > 0) {
							try {
								System.out.println("Unsubscribe: " + Arrays.toString(unsubscribeList));
								stockPriceHome.multipleUnsubscribeTickerMaxMin(unsubscribeList, tmpListener);
								instrumentsAnag = null;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
					String[] subscribeList = instrumentListToSubscribe;					
					
					// The lookup is rebuilt for every instrument in the merged set, not only the
					// added ones, because the unsubscribe step above may have set it to null.
					instrumentsAnag = new Hashtable<String, String[]>(0);
					
					String[] actual = actualList.toArray(new String[actualList.size()]);
					for (int i = 0; i < actual.length; i++) {
						DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(actual[i]);
						instrumentsAnag.put(actual[i], new String[] {(String)anag.getFieldValue(1), (String)anag.getFieldValue(4)});
					}
					
					
					// Subscription and listener registration happen only when there are
					// instruments to add, so a call that only removes leaves the listener list
					// unchanged. The listener is still registered if the subscribe call throws.
					if (subscribeList != null && subscribeList.length > 0) {
						try {
							System.out.println("Subscribe: " + Arrays.toString(subscribeList));
							stockPriceHome.multipleSubscribeTickerMaxMin(subscribeList, tmpListener);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						if (!listenersList.contains(tickerListener)) {
							listenersList.add(tickerListener);
						}
					}
					
				}
				
			}.start();
			
		} 
	}
	
	@Override
	public void subscribeAll(UpdateListener tickerListener) {
		
		if (this.application.showTickerMaxMin()) {
		
			tmpListener = this;
			
			new Thread() {
				@Override
				public void run() {				
					
					String[] subscribeList = tickerInstrumentNames;
					instrumentsAnag = new Hashtable<String, String[]>(0);
					for (int i = 0; i < subscribeList.length; i++) {
						DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(subscribeList[i]);
						instrumentsAnag.put(subscribeList[i], new String[] {(String)anag.getFieldValue(1), (String)anag.getFieldValue(4)});
					}
					try {
						stockPriceHome.multipleSubscribeTickerMaxMin(subscribeList, tmpListener);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (!listenersList.contains(tickerListener)) {
						listenersList.add(tickerListener);
					}
					
				}		
				
			}.start();
		
		} 						
		
	}
	
	/**
	 * Each call creates its own pool of ten threads, submits one task per id, shuts the pool down,
	 * waits for it, then collects the results. Ids whose task returns null, because of an empty
	 * series or an IWException, are left out of the map.
	 */
	public Map<String, InstrumentDetail> getInstrumentDetailByPeriod(String[] instrumentsId, final PeriodEnum periodicityEnum) throws IWException {
		ScheduledExecutorService scheduler =
			    Executors.newScheduledThreadPool(10);
		
		final Map<String, InstrumentDetail> serieResult = new HashMap<String, InstrumentDetail>();
		
		class MyCallable implements Callable<InstrumentDetail> {
		    String instrumentId;
		    PeriodEnum periodicityEnum;

		    MyCallable(String instrumentId, PeriodEnum periodicityEnum) {
		        this.instrumentId = instrumentId;
		        this.periodicityEnum = periodicityEnum;
		    }

		    @Override
		    public InstrumentDetail call() throws Exception {
		    	InstrumentDetail result = null;
		    	
		    	ChartRequest request = new ChartRequest();
		        request.setInstrumentId(instrumentId);     
		        request.setViewType((byte)1);
		        
		        // Annual asks for up to 12 points at the same frequency code as Monthly, which
		        // asks for 1. Any other period leaves frequency and point count at the request's
		        // defaults.
		        if (periodicityEnum.equals(PeriodEnum.Annual)) {
		        	request.setFrequency((byte)11);
		    		request.setMaxPointNumber(12);
		    		
		        } else if (periodicityEnum.equals(PeriodEnum.Intraday)) {
		        	request.setFrequency((byte)9);
		    		request.setMaxPointNumber(1);
		    		
		        } else if (periodicityEnum.equals(PeriodEnum.Monthly)) {
		        	request.setFrequency((byte)11);
		    		request.setMaxPointNumber(1);
		    		
		        } else if (periodicityEnum.equals(PeriodEnum.Weekly)) {
		        	request.setFrequency((byte)10);
		    		request.setMaxPointNumber(1);
		    		
		        }
		        
		        try {
		        	long startTime = new Date().getTime();
					Series series = ChartingSystem.getInstance().getChartHome().getSeries(request);
					long endTime = new Date().getTime();
					System.out.println("timer:" + (endTime - startTime) + " | " + request.getInstrumentId()); 
					// point values: index 1 = min, 2 = max, 5 = date
					if (periodicityEnum.equals(PeriodEnum.Annual)) {
						// Annual scans all points: min is the lowest index-1 value and max the
						// highest index-2 value, for example (5,9),(4,8),(6,10) gives min 4 and
						// max 10. The start date comes from the first point and the end date from
						// the last.
						if (series.getPointsValues().length > 0) {
							double[] ds1 = series.getPointsValues()[0];
							double[] ds2 = series.getPointsValues()[series.getPointsValues().length - 1];
					        double min = ds1[1];
					        double max = ds2[2];
					        for (double[] p : series.getPointsValues()) {
					        	if (p[1] < min) min = p[1];
					        	if (p[2] > max) max = p[2];
					        }
					        double startd = ds1[5];
					        double endd = ds2[5];
					        String label = "";
					        // Index 5 holds epoch milliseconds as a double, truncated to long for
					        // java.sql.Date.
					        java.sql.Date startdate = new java.sql.Date((long)startd);
					        java.sql.Date enddate = new java.sql.Date((long)endd);
					        
					        System.out.println(instrumentId+"|"+new SimpleDateFormat("dd/MM/yyyy").format(startdate)+"|"+new SimpleDateFormat("dd/MM/yyyy").format(enddate)+"|"+min+"|"+max);
					        result = new InstrumentDetail(instrumentId, label, min, max, startdate, enddate);
						}
					} else {
						// Non-annual periods read only the first point, so start and end date are
						// the same.
						if (series.getPointsValues().length > 0) {
							double[] ds = series.getPointsValues()[0];
					        double min = ds[1];
					        double max = ds[2];
					        double d = ds[5];
					        String label = "";
					        java.sql.Date date = new java.sql.Date((long)d);
					        System.out.println(instrumentId+"|"+new SimpleDateFormat("dd/MM/yyyy").format(date)+"|"+min+"|"+max);
					        int a = 0;
					        result = new InstrumentDetail(instrumentId, label, min, max, date, date);
						}
					}
					return result;
				} catch (IWException e) {
					e.printStackTrace();
					System.out.println("ERR for instrument:"+instrumentId);
					return null;
				}
		    }
		}
		
		 List<Future<InstrumentDetail>> futureList = new ArrayList<Future<InstrumentDetail>>();
		 long startTime = new Date().getTime();
		 for (String instrumentId : instrumentsId) {
			Future<InstrumentDetail> future = scheduler.submit(new MyCallable(instrumentId, periodicityEnum));
			futureList.add(future);
		}
        try {
        	scheduler.shutdown();
        	// The boolean result is ignored, so tasks still running after one minute keep going
        	// and f.get() below waits for them.
        	scheduler.awaitTermination(1, TimeUnit.MINUTES);
        } catch(InterruptedException ie) {
        	throw new IllegalStateException(ie);
        }
        long endTime = new Date().getTime();
        System.out.print("milliseconds:" + (endTime - startTime));
		for (Future<InstrumentDetail> f : futureList) {
			InstrumentDetail instrumentDetail = null;
			try {
				instrumentDetail = f.get();
				if (instrumentDetail != null) {
					// Results are stored in input order, so for a repeated id the last completed
					// entry replaces earlier ones.
					serieResult.put(instrumentDetail.getInstrumentId(),instrumentDetail);
				}
			} catch (InterruptedException e) {
				// Interruption or a task failure aborts the whole call and discards the results
				// already gathered.
				throw new IllegalStateException(e);
			} catch (ExecutionException e) {
				throw new IllegalStateException(e);
			}
		}
		return serieResult;
	}
	
	

}
