/*
 * Runs the life cycle of one chart: startGraphic builds a ChartRequest, loads the market calendar
 * and stock infos, subscribes to live updates and fetches the history series, and
 * stopGraphic/onStop undo this. Live updates come in through ChartDataTableListener into
 * handleUpdate; until the history has been handled they are held in pendingElements, then filtered
 * to those newer than the history's last point and released after it. Every result (series,
 * first-tick times, point arrays, commanders) goes onto one shared queue, which a DataDispatcher
 * thread drains and hands to the chart component, mostly on the Swing event thread. The
 * seriesSynch lock keeps the timing fields, the buffer and the order of enqueues consistent
 * between the listener thread and the history handling. Subclasses supply the layout of a point
 * array, its normalization, tick-time extraction and date validation.
 */
package it.milevo.app.charting.application;

import ilog.views.util.IlvProductUtil;

import it.milevo.app.charting.application.city.AbstractHistoryHome;
import it.milevo.app.charting.application.city.ChartHome;
import it.milevo.app.charting.application.gui.ILogTicksBuilder;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.indicator.BenchMarkIndicator;
import it.milevo.app.charting.application.guiframed.indicator.SpreadIndicator;
import it.milevo.app.charting.application.util.MessageFormat;
import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.Column;
import it.milevo.app.charting.data.FilterCondition;
import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.data.Series;
import it.milevo.app.charting.data.SeriesImpl;
import it.milevo.app.charting.data.StockInfos;
import it.milevo.app.charting.server.data.ColumnsFactory;
import it.milevo.app.charting.util.MarketCalendarUtil;
import it.milevo.app.charting.util.Queue;
import it.milevo.app.charting.util.SeriesUtil;
import it.milevo.util.IWException;
import it.milevo.util.datastore.ColumnMetaData;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

public abstract class ChartingLifeCycleManager {


    /**
     * Built lazily by chartBuilder in startGraphic or getChartComponent and kept across restarts
     * of the same manager.
     */
    private ChartComponent chartComponent;
    private ChartComponentBuilder chartBuilder;
    private ChartHome chartHome;
    private AbstractHistoryHome historyComponent;
    /**
     * Id of the running instrument, stored without the forex '$' prefix; when it is not null,
     * startGraphic stops the previous chart first.
     */
    private String lastInstrumentId;
    private DataTableListener dataTableListener;
    /**
     * Lock guarding seriesRetrieved, pendingElements, the tick times and the order in which
     * related items are enqueued.
     */
    private Object seriesSynch = new Object();
    /**
     * While false, handleUpdate buffers updates in pendingElements instead of enqueueing them, so
     * no live point reaches the component before the history series.
     */
    private boolean seriesRetrieved = false;
    /**
     * Raw list of double[] updates that arrived before the history; emptied by handleSeries or
     * handleSeriesError.
     */
    private List pendingElements;
    /**
     * The dispatcher picks the action from each item's type: double[][], double[], Series,
     * Series[], Double or Commander; a null item is the stop marker.
     */
    protected Queue queue = new Queue();

    /**
     * Recreated by startGraphic when found stopped, and set to null by onStop.
     */
    private DataDispatcher sender;

    /**
     * Set to the negation of seriesRetrieved, so it is true only when the request asks for
     * history.
     */
    private boolean needSeries = false;
    private boolean firstTimeSent = false;
    /**
     * -1 means not yet known; lastTickTime is the high-water mark that handleUpdate uses to reject
     * stale updates.
     */
    private double firstTickTime = -1;
    private double lastTickTime = -1;
    private boolean firstBidAskTimeSent = false;
    /**
     * Bid/ask counterparts of the trade times above, kept separately because an update carries
     * both times.
     */
    private double firstBidAskTickTime = -1;
    private double lastBidAskTickTime = -1;
    static final Logger log = LoggingService.getDefaultLogger();
    protected MarketCalendar marketCalendar;
    protected StockInfos stockInfos;
    protected ChartRequest request;
    public ChartingListener listener;
    protected DelayMarketResolver delayMarketResolver;
    protected ServerTimeI serverTime;

    /**
     * Creates the update listener and the pending buffer and starts a dispatcher thread right
     * away, because the DataDispatcher constructor starts its thread. Unless the
     * redux.newChartLibaryDisabled property disables it, the charting library's deployment
     * requirement is declared here.
     */
    public ChartingLifeCycleManager(ChartHome chartHome,
            AbstractHistoryHome historyComponent,
            ChartComponentBuilder chartBuilder,
            ChartingListener listener,
            DelayMarketResolver delayMarketResolver,
            ServerTimeI serverTime) {

        super();
        this.chartHome = chartHome;
        this.historyComponent = historyComponent;
        this.chartBuilder = chartBuilder;
        this.delayMarketResolver = delayMarketResolver;
        this.serverTime = serverTime;
        dataTableListener = new ChartDataTableListener();
        pendingElements = new ArrayList();
        this.listener = listener;
        this.sender = new DataDispatcher();

        if (!isNewChartLibraryDisabled()) {
            IlvProductUtil.DeploymentLicenseRequired("JViews-Charts");
        }

    }

    /**
     * Same as the main constructor with no listener; one can be attached later with
     * setChartingListener.
     */
    public ChartingLifeCycleManager(ChartHome chartHome,
            AbstractHistoryHome historyComponent,
            ChartComponentBuilder chartBuilder,
            DelayMarketResolver delayMarketResolver,
            ServerTimeI serverTime) {
        this(chartHome,
                historyComponent,
                chartBuilder,
                null,
                delayMarketResolver,
                serverTime);
    }

    /**
     * onStop sets the listener to null, so it must be set again after a stop if notifications are
     * still wanted.
     */
    public void setChartingListener(ChartingListener listener) {
        this.listener = listener;
    }

    /**
     * Restarts the last instrument; the '$' prefix is added back for a forex request so
     * startGraphic(String) takes the forex branch again, e.g. last id EURUSD on a forex request
     * becomes "$EURUSD".
     */
    public synchronized void startGraphic() throws IWException {
        if (lastInstrumentId == null)
            throw new IllegalStateException("instrument id not defined");

        startGraphic((request != null && request.isForex()) ? "$" + lastInstrumentId : lastInstrumentId);
    }

    public ChartComponentBuilder getChartBuilder() {
        return chartBuilder;
    }

    /**
     * The false flag asks chartHome for a non-forex id; the forex variant below passes true.
     */
    public String getInstrumentIdFromSymbol(String symbol) throws IWException {
        return chartHome.getInstrumentIdFromSymbol(symbol, false);
    }

    public String getForexInstrumentIdFromSymbol(String symbol) throws IWException {
        return chartHome.getInstrumentIdFromSymbol(symbol, true);
    }

    /**
     * The order matters: stop the previous chart, make sure a dispatcher runs, build and fill the
     * request, load calendar and infos, then subscribe before fetching history. Because the
     * subscription comes first, updates arriving during the fetch are buffered in pendingElements
     * rather than lost, and handleSeries later keeps only those after the history's last point.
     */
    public synchronized void startGraphic(String instrumentId) throws IWException {
        log.logInfo(this, "starting graphic, instrument id = " +  instrumentId);
        if (this.chartComponent == null)
            this.chartComponent = chartBuilder.buildGraphic(this);



        // Stopping the previous chart also stops the dispatcher through cleanData, which is why
        // the liveness check below follows.
        if (lastInstrumentId != null) {
            stopGraphic();

        }


        // A dispatcher stopped earlier, or one that quit after an error, can no longer deliver, so
        // a new one is started before anything is enqueued.
        if (sender == null || !sender.isAlive()) {
            if (log.isLoggingDebug())
                log.logDebug(this, "DataDispatcher thread not alive");
            sender = new DataDispatcher();
        } else {
            if (log.isLoggingDebug())
                log.logDebug(this, "DataDispatcher thread alive");
        }

        this.request = new ChartRequest();
        String forexInstrumentId = null;
        boolean isForex = false;
        if (this.serverTime != null) {
            // The send time is kept in the request so the finally block at the end can log the
            // round trip against the server time at the answer.
            request.addParameter("ServerTime", this.serverTime.getServerTime());
            log.logDebug(this, "starting graphic, la richiesta e' stata mandata alle: " + new Date(((Long)this.request.getParameter("ServerTime")).longValue()));
        }
        // a leading '$' marks a forex instrument
        if (instrumentId != null && instrumentId.startsWith("$")) {
            // Strips the marker, e.g. "$EURUSD" gives EURUSD as both the request id and
            // lastInstrumentId.
            forexInstrumentId = instrumentId.substring(1);
            this.request.setForex(true);
            lastInstrumentId = forexInstrumentId;
            this.request.setInstrumentId(forexInstrumentId);
        } else {
            lastInstrumentId = instrumentId;
            this.request.setInstrumentId(instrumentId);
        }
        try {
            // The component writes its settings into the request first, so the calendar and stock
            // infos are fetched with them.
            chartComponent.fillChartRequest(request);
            marketCalendar = getMarketCalendar(request);
            stockInfos = getStockInfos(request);
            // For a restricted intraday view the calendar's open and close times are narrowed to
            // the view window.
            if (request.isRestrictedView() && request.isIntradayFrequency()) {
                marketCalendar.setOpenCloseTime(request.getStartViewHour(),
                        request.getStartViewMin(),
                        request.getEndViewHour(),
                        request.getEndViewMin());
            }
            // This commander is neither thread-safe nor deferred, so the dispatcher runs it with
            // invokeAndWait on the Swing thread and the component has calendar, stock infos and
            // delay flag before it dequeues the next item.
            queue.enqueue(new Commander() {

                @Override
                public void run() {
                    chartComponent.setMarketCalendar(marketCalendar);
                    chartComponent.setStockInfos(stockInfos);
                    chartComponent.setIsDelayInstrument(request.isForex() ?
                            false : isDelayedMarket(instrumentId));
                }

                @Override
                public String getName() {
                    return "STOCK_INFOS_COMMANDER ";
                }

                @Override
                public boolean isThreadSafe() {
                    return false;
                }

                @Override
                public boolean invokeLater() {
                    return false;
                }
            });
        } catch (final IWException e) {
            chartComponent.showMessage(MessageFormat.formatErrorMessage(e));
            log.logError(this, e);
            cleanData();
            return;
        } catch (InterruptedChartRequestException chartingException) {
            if (log.isLoggingInfo())
                log.logInfo(this, "current chart request has been interrupted :" + chartingException.getMessage());
            cleanData();
            return;
        }

        synchronized (seriesSynch) {
            // History is needed when the request asks for a positive point count or an explicit
            // start time; otherwise an empty series is enqueued at once and updates go straight to
            // the queue.
            if (request.getMaxPointNumber() > 0 || !request.getStartTime().equals(ChartRequest.NO_DATE)) {
                seriesRetrieved = false;
                needSeries = !seriesRetrieved;
            } else {
                seriesRetrieved = true;
                queue.enqueue(Series.EMPTY_SERIES);
                needSeries = !seriesRetrieved;
            }
        }

        // The bid/ask history path applies only to ILogTicksBuilder charts whose market id is one
        // of the history component's markets.
        final boolean bidAsk = chartBuilder instanceof ILogTicksBuilder
                        && stockInfos != null
                        && stockInfos.getMarketId() != null
                        && this.isIWHistoryMarket(stockInfos.getMarketId());

        // Forex is always subscribed; other instruments only for a realtime builder and a market
        // that is not delayed. A failed subscription is logged and the chart goes on with history
        // only.
        if (request.isForex()) {
            try {
                chartHome.subscribeForex(forexInstrumentId, dataTableListener);
            } catch (IWException e) {
                log.logError(this, e);
            }
        } else if (chartBuilder.isRealtimeChart() && !isDelayedMarket(instrumentId)) {
            try {
                chartHome.subscribe(instrumentId, dataTableListener);
            } catch (IWException e) {
                log.logError(this, e);
            }
        }

        if (needSeries) {
            if (log.isLoggingDebug()) log.logDebug(this, "Need Series Use Case");
            try {
                Series serie = null;
                Series[] series = null;

                // The history component returns trades, bid and ask in that order; for forex three
                // empty series take their place so both handlers still run.
                if (bidAsk && historyComponent != null) {
                    if (!request.isForex()) {
                        series = historyComponent.getLastHistory(request, -1L);
                    } else {
                    	series = new Series[3];
                    	series[0] = Series.EMPTY_SERIES;
                    	series[1] = Series.EMPTY_SERIES;
                    	series[2] = Series.EMPTY_SERIES;
                    }
                    handleSeries(series[0]);
                    handleBidAskSeries(series[1], series[2]);
                } else {
                    if (log.isLoggingInfo()) log.logInfo(this, " getSeries request = " + request);
                    // View type 0 is the tick-by-tick path; getTbTSeries returns trades, bid and
                    // ask the same way.
                    if (request.getViewType() == 0) {
                        series = chartHome.getTbTSeries(request);
                        if (log.isLoggingInfo()) log.logInfo(this, "getSeries TBT result = " + series[0].getLength());
                        handleSeries(series[0]);
                        handleBidAskSeries(series[1], series[2]);
                    } else {
                        // With frequency 0 and another view type, the request is switched to view
                        // type 0, tick data is fetched and convertSeries turns it into bar-shaped
                        // rows.
                        if (request.getFrequency() == 0) {
                            request.setViewType((byte) 0);
                            series = chartHome.getTbTSeries(request);
                            serie = convertSeries(series[0]);
                        } else {
                            serie = chartHome.getSeries(request);
                        }
                        if (log.isLoggingInfo()) log.logInfo(this, "getSeries result = " + serie.getLength());
                        handleSeries(serie);
                    }
                }
            } catch (IWException e) {
                // handleSeriesError still releases buffered updates, so live data keeps flowing
                // without history.
                handleSeriesError(e);
            } finally {
                if (this.serverTime != null && this.serverTime.getServerTime() != null)
                    log.logDebug(this, "starting graphic, la risposta e' arrivata alle: " + new Date(serverTime.getServerTime().longValue()) + ", differenza: " + (serverTime.getServerTime().longValue() - ((Long)this.request.getParameter("ServerTime")).longValue()));
            }
        }
    }

    /**
     * Turns a tick series with TIME and PRICE columns into a series using column layout 1, each
     * tick becoming a flat bar: a tick (t, 10.5) gives TIME t, OPEN, HIGH, LOW and CLOSE 10.5 and
     * VOLUME 0. Columns are looked up by name on both sides, so their positions in either layout
     * do not matter.
     */
    private Series convertSeries(Series s) {
        SeriesImpl series = new SeriesImpl(request.getInstrumentId(), request.getFrequency(), (byte) 1, s.getLength(),ColumnsFactory.getColumns((byte) 1));
        Column[] c = s.getColumns();
        int timeIndex = Column.findColumn(c, "TIME").getIndex();
        int priceIndex = Column.findColumn(c, "PRICE").getIndex();
        double[][] pointsValues = s.getPointsValues();

        Column[] cols = series.getColumns();
        int tIndex = Column.findColumn(cols, "TIME").getIndex();
        int closeIndex = Column.findColumn(cols, "CLOSE").getIndex();
        int highIndex = Column.findColumn(cols, "HIGH").getIndex();
        int lowIndex = Column.findColumn(cols, "LOW").getIndex();
        int openIndex = Column.findColumn(cols, "OPEN").getIndex();
        int volumeIndex = Column.findColumn(cols, "VOLUME").getIndex();
        for (int ii = 0; ii < pointsValues.length; ii++) {
            // Sized to the target layout; any column not assigned below stays 0.
            double[] values = new double[cols.length];
            values[tIndex] = pointsValues[ii][timeIndex];
            values[closeIndex] = pointsValues[ii][priceIndex];
            values[highIndex] = pointsValues[ii][priceIndex];
            values[lowIndex] = pointsValues[ii][priceIndex];
            values[openIndex] = pointsValues[ii][priceIndex];
            values[volumeIndex] = 0.0;
            series.addPointValues(values);
        }
        return series;
    }

    /**
     * Keeps a time strictly after the start and at or before the end of the request's view
     * boundaries for that time's own day, computed per value with a fresh Calendar.
     */
    protected FilterCondition getViewFilterCondition() {
        return new FilterCondition() {

            @Override
            public String getColumnName() {
                return "TIME";
            }

            @Override
            public boolean match(double value) {
                long startView = ChartingLifeCycleManager.this.request.getStartBoundaries(Calendar.getInstance(), (long) value).getTime().getTime();
                long endView = ChartingLifeCycleManager.this.request.getEndBoundaries(Calendar.getInstance(), (long) value).getTime().getTime();
                return value > startView && value <= endView;
            }
        };
    }

    /**
     * Keeps only points strictly later than the history's last point: with a last point at 1000,
     * buffered times 990, 1000 and 1010 leave only 1010.
     */
    protected FilterCondition getFilterCondition(final Series series) {
        double lastPointTime = series.getLastPointTime();
        FilterCondition filter = new FilterCondition() {
            @Override
            public String getColumnName() {
                return "TIME";
            }
            @Override
            public boolean match(double value) {
                return value > lastPointTime;
            }
        };
        return filter;
    }

    /**
     * Enqueues an empty series so the component is reset, then flushes the buffer with the first
     * buffered point as first tick time; with nothing buffered the first tick time is reset so the
     * first live update supplies it. Setting seriesRetrieved stops further buffering.
     */
    private void handleSeriesError(final IWException e) {
        if (log.isLoggingWarning()) log.logWarning(this, "handling  series error " + e);
        synchronized (seriesSynch) {
            queue.enqueue(Series.EMPTY_SERIES);
            if (pendingElements.size() != 0) {
                double[][] pendingPointsValues = (double[][])pendingElements.toArray(new double[0][0]);
                pendingElements.clear();
                firstTickTime = getTickTime(pendingPointsValues[0]);
                firstTimeSent = true;
                queue.enqueue(Double.valueOf(firstTickTime));
                queue.enqueue(pendingPointsValues);
            } else {
                this.firstTickTime = -1;
                firstTimeSent = false;
            }
            seriesRetrieved = true;

        }

    }


    /**
     * Subclasses read these values from a normalized point array, whose layout only they know.
     */
    protected abstract double getTickTime(double[] values);
    protected abstract double getBidAskTickTime(double[] values);
    protected abstract double getRefPriceValue(double[] values);


    /**
     * Tick time of the i-th point of a history series.
     */
    protected abstract double getTickTime(Series series, int i);


    /**
     * Overridable lookups; the defaults ask chartHome with the current request or instrument.
     */
    protected MarketCalendar getMarketCalendar(ChartRequest request) throws IWException {
        return chartHome.getMarketCalendar(request);
    }

    protected StockInfos getStockInfos(ChartRequest request) throws IWException {
        return chartHome.getStockInfos(request);
    }

    protected String getMarketId(String instrumentId) throws IWException {
        return chartHome.getMarketId(instrumentId);
    }

    /**
     * An instrument counts as delayed only when its market id is found and the resolver says so; a
     * failed lookup or a missing resolver gives false.
     */
    protected boolean isDelayedMarket(String instrumentId) {
        String mkt = null;
        try {
            mkt = getMarketId(instrumentId);
        } catch (IWException e) {
            e.printStackTrace();
        }
        if (mkt != null && delayMarketResolver != null) {
            return delayMarketResolver.isDelayed(instrumentId);
        } else {
            return false;
        }
    }

    /**
     * Called under seriesSynch with the buffered list before it is filtered against the history.
     */
    protected abstract void handleUpdateDataBeforeFiltering(List pendingValues);
    /**
     * Merges history with buffered updates under seriesSynch. With buffered points, they are cut
     * to those after the series' last point (and the series to the view window for restricted
     * intraday views); first tick time comes from the series, or from the first kept point when
     * the series has none, and last tick time from the last kept point, or from the series end.
     * Then series, first time and points are enqueued in that order.
     */
    private void handleSeries(Series series) {
        if (log.isLoggingDebug()) log.logDebug(this, "handling retreived series Object of length = " + series.getLength());
        double[][] pendingPointsValues = null;
        synchronized (seriesSynch) {
            if(this.pendingElements.size() > 0) {
                handleUpdateDataBeforeFiltering(this.pendingElements);
                if (log.isLoggingDebug())
                    log.logDebug(this, "found pending elements,  size " + this.pendingElements.size());
                double[] tmpVal = (double[]) this.pendingElements.get(0);
                if (log.isLoggingDebug())
                    log.logDebug(this, "applying filter on pendingElements");
                pendingElements = filter(getFilterCondition(series),pendingElements);
                if (request.isRestrictedView() && request.isIntradayFrequency()) {
                    pendingElements = filter(getFilterCondition(series),pendingElements);
                    series = series.filter(getViewFilterCondition());
                }
                if (log.isLoggingDebug())
                    log.logDebug(this, "filtering operation on series has returned a pendingElements of length = " + this.pendingElements.size() );
                pendingPointsValues = (double[][])pendingElements.toArray(new double[0][0]);
                // The series supplies the first time when it has points or when no buffered point
                // survived the filter; otherwise the first surviving point does.
                if ((series.getPointsValues() != null && series.getPointsValues().length != 0) || this.pendingElements.size() <= 0) {
                    if(!isEmptySeries(series)) {
                        firstTickTime = getTickTime(series, 0);
                    }
                }
                else
                    firstTickTime = getTickTime(pendingPointsValues[0]);

                if (this.pendingElements.size() > 0)
                    lastTickTime = getTickTime(pendingPointsValues[pendingPointsValues.length - 1]);
                else {
                    // For ticks the last point time is used as is; for bars it is replaced by the
                    // calendar's previous intraday frame time for that point, using the frame
                    // length derived from the frequency.
                    if (this.request.getFrequency() == 0) {
                        lastTickTime = series.getLastPointTime();
                    } else {
                        lastTickTime = MarketCalendarUtil.getPreviousIntradayFrameTime(marketCalendar, (long) series.getLastPointTime(), (int) SeriesUtil.getDeltaFrame(this.request.getFrequency()), false);
                        if (log.isLoggingDebug())
                            log.logDebug(this, "pending element not found. Setting last time using previous intraday (lastPointTime  = " + new Date(new Double(series.getLastPointTime()).longValue()) + " previous = " + new Date(new Double(lastTickTime).longValue()));
                    }
                }
            }
            else {
                if (request.isRestrictedView() && request.isIntradayFrequency()) {
                    series = series.filter(getViewFilterCondition());
                }
                // With neither history nor buffered points, both times start at the current
                // wall-clock time in milliseconds.
                if(isEmptySeries(series)) {
                    long now = new Date().getTime();
                    firstTickTime = now;
                    lastTickTime = now;
                }
                else{
                    firstTickTime = getTickTime(series, 0);
                    if (request.getFrequency() == 0)
                        lastTickTime = series.getLastPointTime();
                    else {
                        lastTickTime = MarketCalendarUtil.getPreviousIntradayFrameTime(marketCalendar, (long)series.getLastPointTime(),(int) SeriesUtil.getDeltaFrame(this.request.getFrequency()), false);
                        if (log.isLoggingDebug())
                            log.logDebug(this, "pending element not found. Setting last time using previous intraday (lastPointTime  = " + new Date(new Double( series.getLastPointTime()).longValue()) + " previous = " + new Date(new Double(lastTickTime).longValue()));
                    }
                }
            }
            if (log.isLoggingDebug())
                log.logDebug(this, "last time setted to " + lastTickTime  + " -- " + new Date(new Double(lastTickTime).longValue()));
            if (log.isLoggingInfo())
                log.logInfo(this, "enqueing series of length " + series.getLength());
            // The series goes first so the component has the history before the first-time marker
            // and the buffered points reach it.
            queue.enqueue(series);
            // With nothing to show, firstTimeSent stays false, so handleUpdate sends the time set
            // above together with the first live update.
            if (isEmptySeries(series) && this.pendingElements.size() <= 0) {
                firstTimeSent = false;
            } else {
                queue.enqueue(Double.valueOf(firstTickTime));
                firstTimeSent = true;
            }
            if (this.pendingElements.size() > 0) {
                if (log.isLoggingInfo())
                    log.logInfo(this, " enqueing pendingPoint of length " + pendingPointsValues.length);
                queue.enqueue(pendingPointsValues);
                pendingElements.clear();
            }
            seriesRetrieved = true;
        }


    }

    /**
     * Does for the bid/ask pair what handleSeries does for trades, taking times from the bid
     * series and using the current time when either series is empty. It does not touch
     * pendingElements and enqueues both series as one Series[] item.
     */
    private void handleBidAskSeries(Series bidSeries, Series askSeries) {
        if (log.isLoggingDebug())
            log.logDebug(this, "handling retreived bid and ask series Object of length = " + bidSeries.getLength() + " and " + askSeries.getLength());
        double[][] pendingPointsValues = null;
        synchronized (seriesSynch) {

            if (request.isRestrictedView() && request.isIntradayFrequency()) {
                askSeries = askSeries.filter(getViewFilterCondition());
                bidSeries = bidSeries.filter(getViewFilterCondition());
            }
            if (isEmptySeries(askSeries) || isEmptySeries(bidSeries)) {
                long now = new Date().getTime();
                firstBidAskTickTime = now;
                lastBidAskTickTime  = now;
            } else {
                firstBidAskTickTime = getTickTime(bidSeries, 0);
                if (request.getFrequency() == 0)
                    lastBidAskTickTime = bidSeries.getLastPointTime();
                else {
                    lastBidAskTickTime = MarketCalendarUtil.getPreviousIntradayFrameTime(marketCalendar, (long)bidSeries.getLastPointTime(), (int)SeriesUtil.getDeltaFrame(this.request.getFrequency()), false);
                    if (log.isLoggingDebug())
                        log.logDebug(this, "pending element not found. Setting last time using previous intraday (lastPointTime  = " + new Date(new Double( bidSeries.getLastPointTime()).longValue()) + " previous = " + new Date(new Double(lastTickTime).longValue()));
                }

            }
            if (log.isLoggingDebug())
                log.logDebug(this, "last time setted to " + lastBidAskTickTime  + " -- " + new Date(new Double(lastTickTime).longValue()));
            if (log.isLoggingDebug())
                log.logDebug(this, "enqueing series of length " + bidSeries.getLength());
            queue.enqueue(new Series[]{bidSeries, askSeries});

            // The bid/ask first time is enqueued as a Double like the trade one, so the dispatcher
            // passes it to setFirstTickTime as well.
            if (!isEmptySeries(bidSeries) && firstBidAskTickTime != 0) {
                queue.enqueue(Double.valueOf(firstBidAskTickTime));
                firstBidAskTimeSent = true;
            } else {
                firstBidAskTimeSent = false;
            }
            seriesRetrieved = true;
        }


    }


    /**
     * Entry point for live updates on the listener's thread: normalizes the raw values, refreshes
     * the reference price, drops stale or invalid updates, then enqueues the point or buffers it
     * while history is pending.
     */
    private void handleUpdate(Object[] values, ColumnMetaData[] colsMetaData, byte[] indexes, DataTable datatable) {
        try {
        double[] pointValues = normalizeUpdate(values, colsMetaData, indexes, datatable);
        // normalizeUpdate returning null drops the update.
        if (pointValues == null) {
            if (log.isLoggingDebug()) log.logDebug(this, "data normalization failed");
            return;
        }


        synchronized (seriesSynch) {
            //gestione del refPriceValue
            final double referencePrice = getRefPriceValue(pointValues);
            double refPrc = chartComponent.getRefPriceValue();
            // A commander is queued only when the update carries a positive reference price and
            // the component holds a non-negative one that differs, e.g. 10.0 in the component and
            // 10.2 in the update; an update price of 0 changes nothing.
            if (referencePrice > 0 && refPrc >= 0 && refPrc != referencePrice) {
                queue.enqueue(new Commander() {

                    @Override
                    public void run() {
                        chartComponent.setRefPriceValue(referencePrice, true);

                    }

                    @Override
                    public String getName() {
                        return "SET_REF_PRICE_VALUE ";
                    }

                    @Override
                    public boolean isThreadSafe() {
                        return false;
                    }

                    @Override
                    public boolean invokeLater() {
                        return false;
                    }
                });

            }

            double bidAskTime = getBidAskTickTime(pointValues);
            double time = getTickTime(pointValues);
            // An update is dropped only when both its trade and bid/ask times are behind: with
            // marks 1000 and 2000, an update at 900 with bid/ask 2100 is kept.
            if (time < this.lastTickTime && bidAskTime < this.lastBidAskTickTime) {
                if (log.isLoggingDebug())
                    log.logDebug(this, "received stale update, discard it : lastTime  (" + new Date(Double.valueOf(lastTickTime).longValue()) + ") (" + lastTickTime + " ) time (" + new Date(Double.valueOf(time).longValue()) + ") ( "+ time + ") ");
                if (log.isLoggingDebug())
                    log.logDebug(this, "received stale update, discard it : lastBidAskTime  (" + new Date(Double.valueOf(lastBidAskTickTime).longValue()) + ") (" + lastBidAskTickTime + " ) bidAskTime (" + new Date(Double.valueOf(bidAskTime).longValue()) + ") ( "+ bidAskTime + ") ");
                return;
            }

            // The marks only move forward, so a kept update that is behind on one of its times
            // leaves that mark unchanged.
            if (time >= this.lastTickTime)
                lastTickTime = time;
            if (bidAskTime >= this.lastBidAskTickTime)
                lastBidAskTickTime = bidAskTime;

            // Rejected only when both times fail the subclass check; the marks above have already
            // advanced by then.
            if(!checkForValidDate((long)time)
                    && !checkForValidDate((long)bidAskTime)) {

                if (log.isLoggingDebug())
                    log.logDebug(this, "date validation check failed for " +
                            "time " + time + " " +
                            new Date((long)time)+ " " +
                            "calendar information " +
                            "close " + marketCalendar.getOpenTime(Calendar.getInstance()) + " " +
                            "open " + marketCalendar.getCloseTime(Calendar.getInstance()));

                return;
            }
            // Once history is in, the first tick time is enqueued once; a value of -1, left by a
            // stop or an error, is taken from this update. The first bid/ask time is only marked
            // as sent here, not enqueued.
            if (seriesRetrieved) {
                if(!firstTimeSent) {
                    if (firstTickTime == -1)
                        firstTickTime = getTickTime(pointValues);
                    if (firstTickTime >= 0) {
                        queue.enqueue(Double.valueOf(firstTickTime));
                        firstTimeSent = true;
                    }
                }
                if (!firstBidAskTimeSent) {
                    if (firstBidAskTickTime == -1)
                        firstBidAskTickTime = getBidAskTickTime(pointValues);
                    if (firstBidAskTickTime >= 0) {
                        firstBidAskTimeSent = true;
                    }
                }
                queue.enqueue(pointValues);
            } else {
                // Before the history arrives, points wait here for handleSeries or
                // handleSeriesError.
                pendingElements.add(pointValues);
            }
        }


        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclass check of whether an update time is acceptable for the market; failing it for both
     * times discards the update.
     */
    protected abstract boolean checkForValidDate(long time);

    /**
     * With a chart running it stops subscriptions and dispatcher, resets the trade timing fields
     * under the lock and cleans the component; otherwise it only stops a still-running dispatcher.
     * The bid/ask timing fields are not reset here.
     */
    public void stopGraphic() throws IWException {
        if (log.isLoggingInfo()) log.logInfo(this, "stopping graphic for " + lastInstrumentId);
        if (this.chartComponent != null && lastInstrumentId != null) {
            // The dispatcher stopped by onStop is stopped again after cleanData, whose clear
            // drops the end marker onStop queued.
            DataDispatcher stopped = sender;
            try {
                onStop();
            } finally {
                synchronized (seriesSynch) {
                    this.firstTimeSent = false;
                    this.firstTickTime = -1;
                    this.lastTickTime = -1;
                }
                cleanData();
                if (stopped != null)
                    stopped.stop();
            }
        } else {
            if (log.isLoggingInfo()) log.logInfo(this, "closing inactive windows");
            if (sender != null && sender.isAlive()) {
                if (log.isLoggingInfo()) log.logInfo(this, "stopping thread dispatcher on inactive window");
                sender.stop();
            }
        }
    }

    /**
     * Detaches the listener and stops and discards the dispatcher; for realtime or forex charts it
     * also closes a framed chart and removes the subscription. Fields are copied into finals so
     * the unsubscribe thread uses the values at stop time even if startGraphic changes them
     * meanwhile.
     */
    public void onStop() {
        listener = null;
        if (sender != null) {
            sender.stop();
            sender = null;
        }
        // Only realtime and forex charts hold a subscription to remove.
        final boolean forexRequest = request != null && request.isForex();
        if (!forexRequest && (chartBuilder == null || !chartBuilder.isRealtimeChart()))
            return;

        if (chartComponent instanceof FramedChart)
            ((FramedChart)chartComponent).onClose();
        final String tmpLastInstrumentId = lastInstrumentId;
        final DataTableListener tmpDataTableListener = dataTableListener;
        // A forex request, or a market id of FRX, selects the forex unsubscribe call.
        final boolean isForex = forexRequest || (stockInfos != null
                && stockInfos.getMarketId() != null
                && stockInfos.getMarketId().equals("FRX"));

        // Delayed non-forex instruments were never subscribed in startGraphic, so there is nothing
        // to remove.
        if (forexRequest || !isDelayedMarket(tmpLastInstrumentId)) {
            // unsubscribe off the calling thread
            new Thread() {
                public void run() {
                    try {
                        if (!isForex) {
                            chartHome.unsubscribe(tmpLastInstrumentId, tmpDataTableListener);
                        } else {
                            chartHome.unsubscribeForex(tmpLastInstrumentId, tmpDataTableListener);
                        }
                        if (log.isLoggingDebug())
                            log.logDebug(this, "unsubscribed datatablelistener  " + tmpDataTableListener + " from   " + tmpLastInstrumentId + " isForex = " + isForex);
                    } catch (IWException e) {
                        log.logError(this, e);
                    }
                }
            }.start();
        }

    }


    /**
     * Linear search of the history component's markets; without a history component the answer is
     * false.
     */
    private boolean isIWHistoryMarket(String market) {
        boolean result = false;
        if (historyComponent != null) {
            String[] markets = historyComponent.getHistoryMarkets();
            for (int i = 0; !result && i < markets.length; i++)
                result = markets[i].equals(market);
        }
        return result;
    }

    /**
     * Resets the component, stops the dispatcher and drops everything still queued.
     */
    private void cleanData() {
        if (chartComponent != null) {
            chartComponent.clean();
        }
        if (sender != null) {
            sender.stop();
        }
        if (queue != null)
            queue.clear();
    }


    /**
     * Routes the three update forms to handleUpdate: a full row passes null indexes, and a single
     * column is wrapped into one-element value and index arrays. Asynchronous updates are ignored.
     */
    class ChartDataTableListener implements DataTableListener {
        public void update(DataTable dataTable, Object[] values) {
            handleUpdate(values, dataTable.getTableMetaData().getColumnsMetaData(),null, dataTable);
        }

        public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) {
            ColumnMetaData[] colsMetaData = dataTable.getTableMetaData().getColumnsMetaData();
            handleUpdate(values, colsMetaData, columnsIndex, dataTable);
        }

        public void update(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value) {
            ColumnMetaData[] cols = dataTable.getTableMetaData().getColumnsMetaData();
            handleUpdate(new Object[]{value}, cols, new byte[]{columnIndex}, dataTable);
        }

        public void asyncUpdate(DataTable dataTable, Object[] values) {
        }
    }


    /**
     * Takes items from the queue and forwards them to the chart component
     * until the dispatcher is stopped; a null item dequeued while still running is skipped.
     */
    class DataDispatcher implements Runnable {

        /**
         * Volatile because stop runs on other threads and the Swing runnables read it as well.
         */
        private volatile boolean alive = true;
        private Thread th;

        /**
         * The thread starts here, so creating a dispatcher starts draining the queue.
         */
        public DataDispatcher() {
            log.logInfo(this, "starting DataDispatcher thread");
            th = new Thread(this);
            th.start();
        }

        /**
         * The null item lets run reach the cleared flag and leave its loop.
         */
        public void stop() {
            this.alive = false;
            queue.enqueue(null);
        }

        public synchronized boolean isAlive() {
            return alive;
        }

        /**
         * Point arrays, first times and bid/ask series are posted to the Swing thread, and
         * runnables posted earlier check alive again there, so points and times still pending when
         * the dispatcher stops are dropped.
         */
        public void run() {
            while (alive) {
                final Object value = queue.dequeue();
                if (value != null) {
                    try {
                        if (value instanceof double[][]) {
                            SwingUtilities.invokeLater(new Runnable() {

                                public void run() {
                                    try {
                                        if (alive) {
                                            chartComponent.addData(getUpdateColumns(), (double[][]) value);
                                        }
                                    } catch (IWException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (value instanceof double[]) {
                            SwingUtilities.invokeLater(new Runnable() {

                                public void run() {
                                    try {
                                        if (alive) {
                                            chartComponent.addData(getUpdateColumns(), (double[]) value);
                                        }
                                    } catch (IWException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (value instanceof Series) {
                            // The series is set on the Swing thread, except for spread and
                            // benchmark indicators, which get a thread of their own; the listener
                            // is told after the series is set.
                            Runnable runnable = new Runnable() {

                                public void run() {
                                    try {
                                        chartComponent.setSeries((Series) value);
                                        if (listener != null)
                                            listener.notifySeriesReceived();
                                    } catch (IWException e) {
                                        e.printStackTrace();
                                    }

                                }

                            };
                            if (alive) {
                                if (!(chartComponent instanceof SpreadIndicator || chartComponent instanceof BenchMarkIndicator))
                                    SwingUtilities.invokeLater(runnable);
                                else {
                                    new Thread(runnable).start();
                                }
                            }
                        } else if (value instanceof Series[]) {
                            // Bid/ask series are posted without the alive check, only with a null
                            // check on the component.
                            SwingUtilities.invokeLater(new Runnable() {

                                public void run() {
                                    try {
                                        Series[] series = (Series[]) value;
                                        if (chartComponent != null)
                                            chartComponent.setBidAskSeries(series[0], series[1]);
                                    } catch (IWException e) {
                                        e.printStackTrace();
                                    }


                                }
                            });
                        } else  if (value instanceof Double) {
                            SwingUtilities.invokeLater(new Runnable() {

                                public void run() {
                                    if (alive) {
                                        chartComponent.setFirstTickTime(((Double)value).doubleValue());
                                    }
                                }
                            });
                        } else if (value instanceof Commander) {
                            // Commanders reporting thread safety run on this thread; the others
                            // run on the Swing thread, either posted or, with invokeAndWait,
                            // blocking this thread until done.
                            Commander commander = (Commander)value;
                            if (log.isLoggingDebug()) log.logDebug(this, "executing commander " + commander.getName());
                            if (!commander.isThreadSafe()) {
                                if (commander.invokeLater())
                                    SwingUtilities.invokeLater(commander);
                                else
                                    SwingUtilities.invokeAndWait(commander);
                            } else {
                                commander.run();
                            }
                        }
                    } catch (final Exception e) {
                        // Any failure ends the loop and stops the whole graphic.
                        log.logError(this, e);
                        alive  = false;
                        try {
                            ChartingLifeCycleManager.this.stopGraphic();
                        } catch (IWException e1) {
                            log.logError(this, e1);
                        }
                    }

                } else if (!alive) {
                    if (log.isLoggingDebug()) log.logDebug(this, "retrieved null value from queue");
                    break;
                }
            }
            alive = false;
        }
    }


    /**
     * Finds the filter's column by name in the update layout and returns a new list of the
     * matching arrays, leaving the input list unchanged.
     */
    public List filter(FilterCondition filter, List pendingPoints) {
        int column = Column.findColumn(getUpdateColumns(), filter.getColumnName()).getIndex();
        double[] update;
        LinkedList filteredValues = new LinkedList();
        for (int ii= 0;ii <pendingPoints.size();ii++) {
            update = (double[])pendingPoints.get(ii);
            if (filter.match(update[column]))
                filteredValues.add(update);
        }
        return filteredValues;
    }


    /**
     * Null, a null point matrix or zero points all count as empty.
     */
    protected boolean isEmptySeries(Series series) {
        if (series == null
                || series.getPointsValues() == null
                || series.getPointsValues().length == 0) {
            return true;
        } else
            return false;

    }

    /**
     * Builds the component on first use, as startGraphic does.
     */
    public ChartComponent getChartComponent() {
        if (chartComponent == null)
            chartComponent = chartBuilder.buildGraphic(this);
        return chartComponent;
    }

    /**
     * Column layout of the normalized update arrays, used by filter and by the dispatcher's
     * addData calls.
     */
    protected abstract Column[] getUpdateColumns();

    /**
     * Turns a raw table update into a point array in the getUpdateColumns layout; null drops the
     * update.
     */
    protected abstract double[] normalizeUpdate(Object[] values, ColumnMetaData[] colsMetaData, byte[] indexes, DataTable datatable);


    /**
     * Work item run by the dispatcher: isThreadSafe true runs it on the dispatcher thread;
     * otherwise invokeLater chooses between posting it to the Swing thread and waiting for it
     * there.
     */
    public static interface Commander extends Runnable {

        public String getName();
        public boolean isThreadSafe();
        public boolean invokeLater();

    }

    /**
     * Cache of the property check: -1 not read yet, 0 enabled, 1 disabled.
     */
    byte newChartLibraryDisabled = -1;
    /**
     * Reads the system property once; "true" in any case or "1" disables, any other value or no
     * value enables.
     */
    public boolean isNewChartLibraryDisabled() {
        if (newChartLibraryDisabled < 0) {
            String dummy = System.getProperty("redux.newChartLibaryDisabled");
            if ("true".equalsIgnoreCase(dummy) || "1".equalsIgnoreCase(dummy))
                newChartLibraryDisabled = 1;
            else
                newChartLibraryDisabled = 0;
        }
        return newChartLibraryDisabled == 1;

    }

}
