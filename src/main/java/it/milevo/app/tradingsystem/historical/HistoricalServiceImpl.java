/*
 * Keeps, for each instrument ID, a list of HistoricalInfo entries (one per frequency), each
 * holding a loaded price history, its listeners and the objects that extend it live. The first
 * subscribe for an instrument and frequency creates the entry, subscribes the instrument to the
 * DataTable and loads the full series on a pool thread through the ChartAgent. That load builds
 * the chart data source, an Updater and an UpdateChecker. DataTable row updates are turned into
 * date, price and volume ticks and fed to every entry of the instrument. Entries still loading
 * queue ticks as pending; loaded entries replay the pending ticks first. Locks are taken as map,
 * then list, or per entry; setDataTable must run before updates arrive and setChartAgent before
 * any load.
 */
package it.milevo.app.tradingsystem.historical;

import EDU.oswego.cs.dl.util.concurrent.BoundedBuffer;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

import ilog.views.chart.data.IlvDataSet;

import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.Column;
import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.data.Series;
import it.milevo.app.charting.monitoring.UpdateChecker;
import it.milevo.app.charting.server.agents.ChartAgent;
import it.milevo.app.charting.util.SeriesUtil;
import it.milevo.app.tradingsystem.conditions.ConditionInitializationException;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Service that loads the historical data and stores it in a map object. The map stores a list for each instrument ID.
 * In the list there are HistoricalInfo objects (one per frequency).
 */
public class HistoricalServiceImpl implements DataTableListener,HistoricalService {

    
    /**
     * Source of the series, reference price and market calendar read by HistoricalRequester on the
     * pool thread.
     */
    private ChartAgent chartAgent  ;
    

    // Object that contains the dataTable data in memory
    private DataTable dataTable;

    /**
     * Column IDs looked up in the table metadata by setDataTable; they are public, static and not
     * final, so reassigning them only takes effect on a later setDataTable.
     */
    public static String INSTRUMENT_NID = "122";
    public static String DATE_NID = "40";
    public static String PRICE_NID = "42";
    public static String VOLUME_NID = "58";

    /**
     * Column positions inside the DataTable rows, resolved in setDataTable and zero until then;
     * full updates index the values array with them and partial updates compare columnsIndex
     * entries against them.
     */
    byte dateIdx;
    byte volumeIdx;
    byte priceIdx;
    byte instrumentIdIdx;

    /**
     * Instrument ID to a List of HistoricalInfo. Every change to a list is made while holding this
     * map's monitor; unsubscribe and lookups also lock the list itself. Lists are never removed
     * from the map, even when they become empty.
     */
    private HashMap historicalDataMap;

    private static Logger log = LoggingService.getDefaultLogger();    
    /**
     * Slots of the double[3] array used to queue a pending tick.
     */
    private static final int DATE = 0;
    private static final int PRICE = 1;
    private static final int VOLUME = 2;
    
    /**
     * Runs one HistoricalRequester per new entry, so loads do not block the subscribing thread.
     */
    private PooledExecutor executor;
    private static final int MAX_POOLSIZE = 30;
    private static final int MIN_POOL_SIZE = 2;
    private static final int QUEUE_SIZE = 5;
    
    /**
     * Used only by the condition register and unregister methods, so setScheduler must be called
     * before them.
     */
    private ConditionsScheduler scheduler;

    /**
     * Initializes the map and the executor used to load the historical data.
     */
    public HistoricalServiceImpl() {

        log.logInfo(this, "***************************< loading HistoricalServiceImpl >***************************");

        historicalDataMap = new HashMap();

        // The bounded buffer holds five waiting loads. PooledExecutor starts threads beyond the
        // minimum of two only when a task cannot be handed to that buffer, up to 30 threads.
        executor = new PooledExecutor(new BoundedBuffer(5), 30);
        executor.setMinimumPoolSize(MIN_POOL_SIZE);

    }
    
    public ConditionsScheduler getScheduler() {
        return scheduler;
    }


    public void setScheduler(ConditionsScheduler scheduler) {
        this.scheduler = scheduler;
    }
    


    public DataTable getDataTable() {
        return dataTable;
    }

    /**
     * Resolves all four column indexes once from the table's metadata; a table swapped in later
     * gets its own indexes here.
     */
    public void setDataTable(DataTable dataTable) {
        this.dataTable = dataTable;
        this.instrumentIdIdx = dataTable.getTableMetaData().getColumnIndex(INSTRUMENT_NID);
        this.dateIdx = dataTable.getTableMetaData().getColumnIndex(DATE_NID);
        this.priceIdx = dataTable.getTableMetaData().getColumnIndex(PRICE_NID);
        this.volumeIdx = dataTable.getTableMetaData().getColumnIndex(VOLUME_NID);


    }
    public ChartAgent getChartAgent() {
        return chartAgent;
    }

    public void setChartAgent(ChartAgent chartAgent) {
        this.chartAgent = chartAgent;
    }

    /**
     * Finds the entry for the frequency under the map lock and then the list lock, and lowers its
     * user counter. The last user removes the entry, and the last entry triggers the table
     * unsubscribe.
     */
    @Override
    public void  unsubscribe(String instrumentId, byte frequency,HistoricalListener callBack) throws IWException {

        List infos = null;
        boolean needUnsubscribe = false;

        synchronized (historicalDataMap) {

            infos = (List) historicalDataMap.get(instrumentId);
            HistoricalInfo info = null;
            
            // Unknown instrument: logged as an error and ignored, with no exception to the caller.
            if (infos == null) {
                log.logError(this,"Historical infos list null in unsubscribe operation");
                return;
            }

            synchronized (infos) {

                Iterator infosIter = infos.iterator();

                while (infosIter.hasNext()) {

                    HistoricalInfo candidate = (HistoricalInfo) infosIter.next();

                    if (candidate.getFreq() == frequency) {
                        info = candidate;
                        break;
                    }
                }

                // No entry with that frequency: the call returns without touching any counter.
                if (info == null) {
                    if (log.isLoggingInfo())
                        log.logInfo(this,"has been requested to unsubscribe " + callBack + " from an unexisting info ");
                    return;
                }

                int counter = info.decUserCounter();

                if (log.isLoggingInfo())
                    log.logInfo(this,"usubscribe HistoricalData with " + counter + " user");

                // Only at zero is the entry dropped. The emptied list stays mapped, so a later
                // subscribe reuses it and subscribes the instrument to the table again.
                if (counter == 0) {
                    infos.remove(info);

                    if (infos.size() == 0) {
                        if (log.isLoggingInfo())
                            log.logInfo(this,"this HistoricalData is the last for intrument id " + instrumentId
                                    + ". Unsubscribe it from datatable");

                        needUnsubscribe = true;

                    }
                }

            }

        }

        // Done after both locks are released, so the table call never runs while this service
        // holds its map.
        if (needUnsubscribe)
            dataTable.unsubscribe(new String[]{instrumentId },this);

        return;
    }

    /**
     * The first subscriber for a frequency creates the info, subscribes the instrument to the data
     * table and starts the asynchronous load. It is also added as a listener. Later subscribers
     * raise the user counter and are answered at once through historyReceived when the data source
     * is set; otherwise they are added to the listener list and told when it arrives.
     */
    @Override
    public void subscribe(String instrumentId, byte frequency,HistoricalListener callBack) throws IWException {
                
        List infos = null;
        boolean needSubscribe = false;

        HistoricalInfo info = null;

        // Lookup and creation share one map-lock region, so two concurrent first subscribers for
        // the same key cannot both create an entry; the loser takes the else branch and raises the
        // counter.
        synchronized (historicalDataMap) {

            infos = (List) historicalDataMap.get(instrumentId);
            boolean found = false;
            if (infos != null) {

                synchronized (infos) {

                    Iterator infosIter = infos.iterator();

                    while (infosIter.hasNext()) {

                        info = (HistoricalInfo) infosIter.next();

                        if (info.getFreq() == frequency) {

                            found = true;
                            log.logInfo(this,"Requested existing series " + info.getKey());
                            if (log.isLoggingDebug()) {
                                if (info.getDs() != null)
                                    log.logDebug(this,"\n" + printInfoDetail(info, 100));
                            }
                            break;
                        }
                    }
                }
            }

            if (log.isLoggingDebug()) {
                if (!found)
                    log.logDebug(this,"historical data not found for instrumentId " + instrumentId + " and freq "
                            + frequency);
                else
                    log.logDebug(this,"found historical data for instrumentId " + instrumentId + "and freq "
                            + frequency);

            }

            if (!found) {

                if (log.isLoggingDebug())
                    log.logDebug(this,"historicalData not found. ");

                if (infos == null) {
                    infos = new ArrayList();
                    historicalDataMap.put(instrumentId, infos);
                }

                // The counter is not incremented for the creating subscriber; its starting value
                // is whatever HistoricalInfo sets.
                info = new HistoricalInfo(new HistoricalKey(instrumentId, frequency));
                infos.add(info);

                if (log.isLoggingDebug())
                    log.logDebug(this,"subscribe instrumentId " + instrumentId);

                needSubscribe = true;

            }
            else {
                needSubscribe = false;
                int count = info.incUserCounter();
                if (log.isLoggingDebug())
                    log.logDebug(this,"historicalData already exist. Number of request handled " + count);
            }

        }

        // Table subscription and load start happen outside the map lock; needSubscribe carries the
        // decision out of it.
        if (needSubscribe) {
            if (log.isLoggingInfo())
                log.logInfo(this,"subscribe instrument " + instrumentId);

            dataTable.subscribe(new String[]{instrumentId },this);
            
            // The listener is registered before the load is queued, so the requester's
            // notifyHistoricalReceived always finds it.
            synchronized (info) {
                info.getListeners().add(callBack);
            }
            asyncStoreHistoricalData(info);


        }
        else {
            // The null check and the listener add share the info lock that HistoricalRequester
            // holds while setting the data source and notifying. A late subscriber is therefore
            // either in the list before the notification or sees the loaded source, and is never
            // missed.
            synchronized (info) {
                if (info.getDs() == null) {
                    info.getListeners().add(callBack);
                    return;
                }
            }
            // Called outside the lock, directly on the subscribing thread.
            callBack.historyReceived(info);
        }

    }

    /**
     * If execute is interrupted while handing the task to the pool, the trace is printed and no
     * load starts for this entry.
     */
    private void asyncStoreHistoricalData(HistoricalInfo info) {

        try {

            executor.execute(new HistoricalRequester(info));
            
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the entry whether or not its data source has loaded yet. It returns null when the
     * instrument or the frequency is unknown.
     */
    @Override
    public HistoricalInfo getHistoricalData(String instrumentId, byte frequency) {

        List infos = null;
        synchronized (historicalDataMap) {
            infos = (List) historicalDataMap.get(instrumentId);

        }

        if (infos == null) {
            return null;
        }

        HistoricalInfo info = null;

        synchronized (infos) {

            Iterator infosIter = infos.iterator();
            while (infosIter.hasNext()) {
                info = (HistoricalInfo) infosIter.next();
                if (info.getFreq() == frequency)
                    return info;
            }
        }

        return null;
    }

    /**
     * Full-row callback: each field is read at the column positions resolved in setDataTable.
     */
    public void update(DataTable dataTable, Object[] values) {

        if ((values == null) || (values.length == 0))
            return;


        // A non-String ID is turned into text by concatenation, so an Integer 7 becomes "7".
        String instrumentId = (values[instrumentIdIdx] instanceof String ? (String) values[instrumentIdIdx] : ""
                + values[instrumentIdIdx]);

        Object dummy = values[dateIdx];
        // Null fields become zero. A null date or price is then dropped by the check below, while
        // a null volume passes as 0.
        long date = dummy == null ? 0 : ((Number) dummy).longValue();

        dummy = values[priceIdx];
        double price = dummy == null ? 0 : ((Number) dummy).doubleValue();

        dummy = values[volumeIdx];
        long volume = dummy == null ? 0 : ((Number) dummy).longValue();

        if (price <= 0 || date <= 0)
            return;

        updateHistoricalData(instrumentId, date, price, volume);

    }

    /**
     * Applies one tick to every entry of the instrument. Entries still loading queue it; loaded
     * entries replay their queue and then apply it.
     */
    private void updateHistoricalData(String instrumentId, long date, double price, long volume) {

        if (log.isLoggingDebug()) {
            log.logDebug(this,"updating historical data for instrumentId " + instrumentId
                    + " TIME " + new Date(date) + " PRICE " + price + " VOLUME " + volume);
        }

        List data = null;

        // Internal map synchronization
        synchronized (historicalDataMap) {
            // Every change to the lists is made under this map lock, so copying here gives a
            // consistent snapshot. That lets the loop run outside the map lock while subscribe,
            // unsubscribe or an error removal change the real list.
            data = (List) historicalDataMap.get(instrumentId);
            if (data != null)
                data = new ArrayList(data);
        }

        if (data == null) {
            if (log.isLoggingDebug())
                log.logDebug(this,"received update for instrument " + instrumentId + " without stored historical data !!!");

            return;
        }

        Iterator iterator = data.iterator();

        // to avoid several object creation
        double[] pendingUpdate = null;
        // Each entry is locked on its own, matching the lock HistoricalRequester uses to publish
        // the data source.
        while (iterator.hasNext()) {

            HistoricalInfo info = (HistoricalInfo) iterator.next();

            synchronized (info) {

                if (info.getDs() == null) {

                    if (log.isLoggingDebug())
                        log.logDebug(this,"datasource not yet received for historical data " + info.getInstrumentId()
                                + " " + info.getFreq()
                                + " \nAdd this update to the pending elements list ");

                    // One array is built lazily and the same instance is queued in every
                    // still-loading entry of this instrument, which is why it is never modified
                    // afterwards.
                    if (pendingUpdate == null) {
                        pendingUpdate = new double[3];

                        // The date is stored as a double; millisecond times are exact since they
                        // stay far below 2^53.
                        pendingUpdate[DATE] = date;
                        pendingUpdate[PRICE] = price;
                        pendingUpdate[VOLUME] = volume;

                    }

                    info.addPendingUpdate(pendingUpdate);
                    continue;
                }

                // Checker and updater were set together with the data source, so they are non-null
                // once getDs is.
                UpdateChecker cheker = info.getUpdateCheker();
                Updater updater = info.getUpdater();
                
                
                int pendingSize = info.getPendingUpdates().size();

                if (pendingSize > 0 && log.isLoggingDebug())
                    log.logDebug(this,"found pending " + pendingSize + " element for this historical data.");

                // Iterate over pending events
                Iterator iter = info.getPendingUpdates().iterator();
                // Queued ticks are replayed in arrival order, skipping any before the last candle
                // time. With a last candle time of 1000, a tick at 900 is skipped and one at 1000
                // is replayed.
                while(iter.hasNext()) {

                    double[] value = (double[]) iter.next();

                    if (value[DATE] < cheker.getLastCandleTime()) {
                        if (log.isLoggingDebug())
                            log.logDebug(this,"found stale pending update  update time = " + value[DATE]
                                    + " last candle time " + cheker.getLastCandleTime());
                        continue;
                    }

                    internalUpdate(cheker, updater, (long) value[DATE], value[PRICE], (long) value[VOLUME]);

                }

                // Cleared after the replay so the same ticks are not applied again by the next
                // update.
                info.clearPendingUpdates();

                // The current tick goes in last, after the older queued ones.
                internalUpdate(cheker, updater, date, price, volume);

            }
        }
    }

    /**
     * The UpdateChecker was built around this same Updater in HistoricalRequester, so price and
     * volume are staged on the updater before the checker is given the date.
     */
    private void internalUpdate(UpdateChecker cheker, Updater updater, long date, double price, long volume) {

        updater.setUpdatePrice( price);
        updater.setUpdateVolume(volume);

        if (cheker.checkUpdate(date)) {
            // if the check is true updater.update should have
            // already been called
        }

    }

    /**
     * Partial-row callback that receives only the changed columns, matched by comparing each entry
     * of columnsIndex with the resolved indexes.
     */
    public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) {

        if ((keyValues == null) || (keyValues.length < 1) || (columnsIndex == null))
            return;

        // Date and price start at -1, so a change that carries neither column, or a null values
        // array, fails the check below and is dropped; volume defaults to 0.
        long date = -1;
        long volume = 0;
        double price = -1;

        // Here suppose the instrument id is always first element key object !!!
        String instrumentId = (keyValues[0] instanceof String ? (String) keyValues[0] : "" + keyValues[0]);

        for (int i = 0; i < columnsIndex.length; i++) {

            if (values != null) {

                if (columnsIndex[i] == priceIdx) {
                    price = ((Number) values[i]).doubleValue();
                }
                else if (columnsIndex[i] == volumeIdx) {
                    volume = ((Number) values[i]).longValue();
                }
                else if (columnsIndex[i] == dateIdx) {
                    date = ((Number) values[i]).longValue();
                }
            }  // end of values null check

        }  // end of for

        if (price <= 0 || date <= 0)
            return;

        updateHistoricalData(instrumentId, date, price, volume);

    }

    /**
     * Single-column changes are ignored and never reach the stored history.
     */
    public void update(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value) {

    }

    /**
     * Asynchronous row updates are ignored as well.
     */
    public void asyncUpdate(DataTable dataTable, Object[] values) {

    }

    /**
     * Copies the TIME, OPEN, HIGH, LOW, CLOSE and VOLUME columns of every point into parallel
     * arrays. It derives two stick base arrays, drops points whose close is -9999, and loads the
     * result into a new StockDataFramed.
     */
    private StockDataFramed createDataSource(Series series) {

        StockDataFramed stockDataFramed = new StockDataFramed();

        double[][] pointsValues = series.getPointsValues();
        int validPointsLen = pointsValues.length;

        Column[] columns = series.getColumns();

        int timeIndex = Column.findColumn(columns, "TIME").getIndex();
        int closeIndex = Column.findColumn(columns, "CLOSE").getIndex();
        int highIndex = Column.findColumn(columns, "HIGH").getIndex();
        int lowIndex = Column.findColumn(columns, "LOW").getIndex();
        int openIndex = Column.findColumn(columns, "OPEN").getIndex();
        int volumeIndex = Column.findColumn(columns, "VOLUME").getIndex();


        double[] timeArr = new double[validPointsLen];
        double[] closeArr = new double[validPointsLen];
        double[] highArr = new double[validPointsLen];
        double[] lowArr = new double[validPointsLen];
        double[] openArr = new double[validPointsLen];
        double[] volumeArr = new double[validPointsLen];
        double[] baseAStickArr = new double[validPointsLen];
        double[] baseBStickArr = new double[validPointsLen];
        boolean[] validValuesPostion = new boolean[validPointsLen];

        boolean toPurge = false;
        int invalidValuesCounter = 0;
        

        for (int ii = 0; ii < validPointsLen; ii++) {

            timeArr[ii] = pointsValues[ii][timeIndex];
            closeArr[ii] = pointsValues[ii][closeIndex];
            openArr[ii] = pointsValues[ii][openIndex];
            highArr[ii] = pointsValues[ii][highIndex];
            lowArr[ii] = pointsValues[ii][lowIndex];
            volumeArr[ii] = pointsValues[ii][volumeIndex];
            
            // For a rising point (open 10, close 12) base A is the low and base B the high; a
            // falling or flat point (open 12, close 10 or 12) gets them the other way round.
            if (openArr[ii] < closeArr[ii]) {
                baseAStickArr[ii] = lowArr[ii];
                baseBStickArr[ii] = highArr[ii];
            } else {
                baseAStickArr[ii] = highArr[ii];
                baseBStickArr[ii] = lowArr[ii];
            }
            

            // Such a point is only marked here, and the arrays are rebuilt in one pass afterwards.
            if (closeArr[ii] == -9999) {
                toPurge = true;
                validValuesPostion[ii] = false;
                invalidValuesCounter++;
            }
            else {
                validValuesPostion[ii] = true;
            }            
        }

        // Compaction keeps order. With five points where points 1 and 3 close at -9999, the new
        // arrays have length 3 and hold points 0, 2 and 4.
        if (toPurge) {

            double[] tmpTimeArr = new double[validPointsLen - invalidValuesCounter];
            double[] tmpCloseArr = new double[validPointsLen - invalidValuesCounter];
            double[] tmpHighArr = new double[validPointsLen - invalidValuesCounter];
            double[] tmpLowArr = new double[validPointsLen - invalidValuesCounter];
            double[] tmpOpenArr = new double[validPointsLen - invalidValuesCounter];
            double[] tmpVolumeArr = new double[validPointsLen - invalidValuesCounter];            
            double[] tmpbaseAStickArr = new double[validPointsLen - invalidValuesCounter];            
            double[] tmpbaseBStickArr = new double[validPointsLen - invalidValuesCounter];
            
  
            int jj = 0;
            
            for (int ii = 0; ii < validPointsLen; ii++) {
                if (validValuesPostion[ii]) {
                    
                    tmpTimeArr[jj] = timeArr[ii];
                    tmpCloseArr[jj] = closeArr[ii];
                    tmpHighArr[jj] = highArr[ii];
                    tmpLowArr[jj] = lowArr[ii];
                    tmpOpenArr[jj] = openArr[ii];
                    tmpVolumeArr[jj] = volumeArr[ii];
                    tmpbaseAStickArr[jj] = baseAStickArr[ii];
                    tmpbaseBStickArr[jj] = baseBStickArr[ii];
                    jj++;
                }
                
            }

            timeArr = tmpTimeArr;
            closeArr = tmpCloseArr;
            highArr = tmpHighArr;
            lowArr = tmpLowArr;
            openArr = tmpOpenArr;
            volumeArr = tmpVolumeArr;
            baseAStickArr = tmpbaseAStickArr;
            baseBStickArr = tmpbaseBStickArr;
            
            validPointsLen = validPointsLen - invalidValuesCounter;

        }

        
        // Every data set uses the same time array as x values and its length as the count, so all
        // series stay aligned point by point.
        stockDataFramed.setHighDataSet(timeArr, highArr, timeArr.length);
        stockDataFramed.setLowDataSet(timeArr, lowArr, timeArr.length);
        stockDataFramed.setOpenDataSet(timeArr, openArr, timeArr.length);
        stockDataFramed.setCloseDataSet(timeArr, closeArr, timeArr.length);
        stockDataFramed.setVolumeDataSet(timeArr, volumeArr, timeArr.length);
        
        stockDataFramed.setBaseAStickDataSet(timeArr, baseAStickArr, timeArr.length);
        stockDataFramed.setBaseBStickDataSet(timeArr, baseBStickArr, timeArr.length);

        return stockDataFramed;

    }


    /**
     * Sends the event to every listener, then removes the entry from its instrument's list under
     * the map lock. It changes neither the user counter nor the table subscription.
     * HistoricalRequester calls it while holding the info lock.
     */
    public void notifyHistoricalEvent(HistoricalInfo info, String eventType, Object extraInfo) {

        // Iterate over all listeners
        Iterator iter = info.getListeners().iterator(); 
        while(iter.hasNext()) {
            
            HistoricalListener listener = (HistoricalListener) iter.next();
            
            listener.historicalEvent(info, eventType, extraInfo);
        }
        
        if (log.isLoggingDebug())
            log.logDebug(this,"removing info serie from internal list ");

        synchronized (historicalDataMap) {

            List infos = (List) historicalDataMap.get(info.getInstrumentId());
            infos.remove(info);
        }

    }

    /**
     * Called by HistoricalRequester while it holds the info lock, so listener callbacks run under
     * that lock.
     */
    private void notifyHistoricalReceived(HistoricalInfo info) {
        Iterator iter = info.getListeners().iterator();
        
        while(iter.hasNext()) {
            HistoricalListener listener = (HistoricalListener) iter.next();
            listener.historyReceived(info);
        }
        
    }

    
    /**
     * Loads the full history (no point limit) on a pool thread. It takes the info lock only to
     * publish the result, so ticks arriving during the load are queued as pending and replayed.
     */
    class HistoricalRequester implements Runnable {

    	private HistoricalInfo info  ;

        public HistoricalRequester(HistoricalInfo info) {
            super();
            this.info = info;
        }

        /**
         * Any exception stops the load before the data source is published, so the entry never
         * gets a data source and its queued ticks stay pending.
         */
        @Override
        public void run() {
            
            {
                ChartRequest request = new ChartRequest();
                request.setFrequency(info.getFreq());
                // The view type value is passed through to ChartRequest as given.
                request.setViewType((byte) 1);
                request.setInstrumentId(info.getInstrumentId());

                request.setMaxPointNumber(Integer.MAX_VALUE);

                try {

                    if (log.isLoggingDebug())
                        log.logDebug(this,"requesting Historical data for key " + info.getKey());

                    // The remote fetches happen without any lock held.
                    Series series = getChartAgent().getSeries(request);

                    // get reference price
                    info.setRefPrice(getChartAgent().getStockInfos(info.getInstrumentId()).getRefPrice().doubleValue());

                    // Needed to read the time of the last point, which seeds the checker below.
                    int timeIndex = Column.findColumn(series.getColumns(), "TIME").getIndex();

                    StockDataFramed dataSource = createDataSource(series);

                    dataSource.setUndelryingSeries(series);

                    // initialize the Update checker so that it will warn the updater
                    // when it's time to add a new candle
                    MarketCalendar mkCal = getChartAgent().getFramedCalendar(request);
                    info.setMarketCalendar(mkCal);
                    
                    Updater updater = new Updater(dataSource);
                    // The checker gets the calendar, the frame length for this frequency, the
                    // updater and the time of the last loaded point as its starting candle time.
                    // An empty series makes the index -1 and throws, which the RuntimeException
                    // branch reports as ERROR.
                    UpdateChecker updateChecker = new UpdateChecker(mkCal, SeriesUtil
                            .getDeltaFrame(info.getFreq()), updater, series.getPointsValues()[series
                            .getPointsValues().length - 1][timeIndex]);
                    updateChecker.setSeries(series);

                    // Data source, checker and updater are published together under the info lock.
                    // updateHistoricalData tests getDs under the same lock, so it never sees a
                    // data source without its checker and updater.
                    synchronized (info) {
                    info.setDs(dataSource);
                    info.setUpdateCheker(updateChecker);
                    info.setUpdater(updater);

                    if (log.isLoggingInfo()) {

                        log.logInfo(this,"historical data retrived for key " + info.getKey());
                        log.logInfo(this,printInfoDetail(info, 100));
                    }

                    notifyHistoricalReceived(info);
                    }

                }
                catch (IWException e) {

                    // Listeners get an ERROR event carrying the exception, and the entry leaves
                    // the map's list; the wrapped exception is then thrown on the pool thread.
                    synchronized (info) {
                        notifyHistoricalEvent(info, "ERROR", e);
                    }
                    throw new ConditionInitializationException("initialization error " + e);
                }
                catch (RuntimeException e) {

                    // Same handling as above for unchecked failures, including a missing column or
                    // an empty series.
                    synchronized (info) {
                        notifyHistoricalEvent(info, "ERROR", e);
                    }
                    throw new ConditionInitializationException("initialization error " + e);
                }


            }
            
        }
        
    }
    
    
    
    /**
     * Builds a tab separated dump of the last points of the info's data source, for logging.
     */

    private static String printInfoDetail(HistoricalInfo info, int pointsToPrint) {

        // A data source that is not loaded yet gives a single space.
        StockDataFramed ds = info.getDs();

        if (ds == null) 
            return " " ;

        IlvDataSet openDs = ds.getOpenDataSet();
        IlvDataSet highDs = ds.getHighDataSet();
        IlvDataSet lowDs = ds.getLowDataSet();
        IlvDataSet closeDs = ds.getCloseDataSet();
        IlvDataSet volumeDs = ds.getVolumeDataSet();

        // Caps the request at the number of points held.
        if (pointsToPrint > openDs.getDataCount())
            pointsToPrint = openDs.getDataCount();

        if (pointsToPrint > openDs.getDataCount())
            pointsToPrint = openDs.getDataCount();

        // Turns the count into a start index: with 250 points and 100 requested the start is 150
        // and points 150 to 249 are printed; with 40 points the cap gives 40 and the start is 0.
        pointsToPrint = openDs.getDataCount() - pointsToPrint;

        // The argument only sets the initial capacity of the buffer and does not limit its
        // content.
        StringBuffer buffer = new StringBuffer(pointsToPrint);

        buffer.append("TIME").append("\t").append("OPEN").append("\t").append("HIGH").append("\t").append("LOW")
                .append("\t").append("CLOSE").append("\t").append("VOLUME").append("\n");

        for (int ii = pointsToPrint; ii < openDs.getDataCount(); ii++) {

            // The x value of each point is read as epoch milliseconds.
            buffer.append(new Date((long) openDs.getData().getX(ii))).append("\t");

            buffer.append(openDs.getData().getY(ii)).append("\t");

            buffer.append(highDs.getData().getY(ii)).append("\t");

            buffer.append(lowDs.getData().getY(ii)).append("\t");

            buffer.append(closeDs.getData().getY(ii)).append("\t");

            buffer.append(volumeDs.getData().getY(ii)).append("\n");

        }

        return buffer.toString();

    }

    /**
     * Returns the map's live values view, whose elements are the per-instrument lists rather than
     * single entries; the lock covers only the call, not later iteration.
     */
    public Collection getHistoricalData() {
        synchronized (historicalDataMap) {
            return historicalDataMap.values();
        }
    }

    /**
     * Delegates to the scheduler set through setScheduler.
     */
    @Override
    public void registerSchedulableCondition(TechIndicatorCondition techIndicatorCondition) {
        scheduler.addSchedulableCondition(techIndicatorCondition);
    }

    @Override
    public void unregisterSchedulableCondition(TechIndicatorCondition techIndicatorCondition) {
        scheduler.deleteSchedulableCondition(techIndicatorCondition);
    }
    
}  // end Service
