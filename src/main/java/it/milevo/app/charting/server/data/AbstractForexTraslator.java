package it.milevo.app.charting.server.data;

import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;

import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.data.MarketInfos;
import it.milevo.app.charting.util.MarketCalendarUtil;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.TableMetaData;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.util.Calendar;
import java.util.Date;

/**
 * Translator for forex instruments. It reads the asset id and instrument id from the forex table
 * into the request. Every instrument maps to the fixed market "FRX", segment "0", with TAH off.
 * Call setForexDataTable first, then init (startService does this), before any request is filled.
 */
public abstract class AbstractForexTraslator implements RequestTranslator {

    /** forex data table reference */
    protected DataTable forexDataTable;
    /** see {@linkplain #setMaxMinutesFromCurrentTime(int)} */
    protected int maxMinutesFromCurrentTime;

    /** see {@linkplain #setMaxPointNumber(int)} */
    protected int maxPointNumber = Integer.MAX_VALUE;
    /** see {@linkplain #getMarketsInfosRepository()} */
    protected MarketsInfosRepository marketsInfosRepository;

    /** asset id on database */
    public static final String SHORT_NAME = "0";
    /** instrument id on database */
    public static final String INSTRUMENT_ID = "122";
    /**  INTERNAL fixed TAH_ID. Boolean object TRUE/FALSE, never IT SHOULD BE NULL !!!*/
    protected static final String TAH_ID = "TAH_ID";

    /** column names read from the forex data table */
    protected final String[] columnsName = new String[] { SHORT_NAME, INSTRUMENT_ID };
    /** building the index, used internally */
    protected byte[] columnsIndex;
    /** instrument field on matcher, used internally */
    protected static final String INSTRUMENT_FIELD = "INSTRUMENT";
    /** logger */
    protected final static Logger log = LoggingService.getDefaultLogger();
    /** a variable for bounded values */
    protected Date boundedValue;
    /** an empty date on bounded values */
    protected final static Date EMPTY_DATE = new Date(0l);

    public AbstractForexTraslator() {
        super();
    }

    @Override
    public void init() {
        log.logInfo(this, "Initializing AbstarctForexTranslator");

        // There is one index per column name, in the same order, so values[ii] in fillRequest
        // lines up with columnsName[ii].
        columnsIndex = new byte[columnsName.length];

        TableMetaData tableMetaData = forexDataTable.getTableMetaData();

        for (int index = 0; index < columnsName.length; index++) {
            columnsIndex[index] = tableMetaData.getColumnIndex(columnsName[index]);
        }
    }

    /**
     * This method fill the request from the datatable,
     * can be overridden for internal use
     */
    public void fillRequest(ChartRequest request) throws IWException {
        // The row lookup is keyed only by the instrument id. The returned array follows the order
        // of columnsIndex.
        Object[] values = forexDataTable.get(new Object[] { request.getInstrumentId() }, columnsIndex);

        for (int ii = 0; ii < columnsName.length; ii++) {
            // Parameters are stored under the raw column ids "0" and "122".
            request.addParameter(columnsName[ii], values[ii]);
        }
    }

    /**
     * @param anagDataTable
     *            The forex data table to set.
     */
    public void setForexDataTable(DataTable anagDataTable) {
        forexDataTable = anagDataTable;
    }

    /**
     * @param maxMinutesFromCurrentTime
     *            the maxMinutesFromCurrentTime to set
     */
    public void setMaxMinutesFromCurrentTime(int maxMinutesFromCurrentTime) {
        this.maxMinutesFromCurrentTime = maxMinutesFromCurrentTime;
    }

    /**
     * @param maxPointNumber
     *            the maxPointNumber to set
     */
    public void setMaxPointNumber(int maxPointNumber) {
        this.maxPointNumber = maxPointNumber;
    }

    /**
     * @param marketsInfosRepository
     *            the marketsInfosRepository to set
     */
    public void setMarketsInfosRepository(MarketsInfosRepository marketsInfosRepository) {
        this.marketsInfosRepository = marketsInfosRepository;
    }

    /**
     * return the markets infos repository
     *
     * @return the markets infos repository
     */
    public MarketsInfosRepository getMarketsInfosRepository() {
        return marketsInfosRepository;
    }

    public int getMaxMinutesFromCurrentTime() {
        return maxMinutesFromCurrentTime;
    }

    public int getMaxPointNumber() {
        return maxPointNumber;
    }

    public void startService(ServiceEvent event) throws ServiceException {
        init();
    }

    public void stopService() throws ServiceException {
    }

    /**
     * translate the request into calendar request used to identify market id's and segment id's
     * In this case, it is implemented with fixed values.
     *
     * @param request
     *            the chart request
     * @return the market infos key for the request
     * @throws RequestTranslationException
     *             exception during the tranlation operation
     */
    public MarketInfos.MarketInfosKey translateCalendarRequest(ChartRequest request)
            throws RequestTranslationException, IWException {
        fillRequest(request);
        // This is set before returning, so later readers of TAH_ID always find a Boolean, which
        // here is always false.
        request.addParameter(TAH_ID, new Boolean(false)); // FROM NOW ON THE OBJECT IS NEVER NULL // tah is always false
        // The instrument plays no part in the key, so every forex request shares one market-infos
        // entry.
        return MarketInfos.getMarketInfosKey("FRX", "0", false); // forcing all instruments to a fixed market and segments
    }

    /**
     * Check the bounded values inside the request.
     *
     * @param request
     *            the instrument query information needed by storage service
     * @throws IWException
     *             generic exception
     * @throws RequestTranslationException
     *             exception thrown during request translation            
     */
    protected void checkBoundedValues(ChartRequest request) throws IWException, RequestTranslationException {
        if (log.isLoggingDebug())
            log.logDebug(this, "chacking dounded values. Current request value are : " + "max point number = "
                    + request.getMaxPointNumber() + " start time = " + request.getStartTime());

        // As a side effect, this also fills the request parameters and TAH_ID.
        MarketInfos.MarketInfosKey key = translateCalendarRequest(request);

        MarketInfos marketInfos = marketsInfosRepository.getMarketInfos(key);

        if (log.isLoggingInfo())
            log.logInfo(this, "marketsInfosRepository.getMarketInfos key.getMarketId() = " + key.getMarketId()
                    + " key.getSegmentId() = " + key.getSegmentId() + " key.isTAH() = " + key.isTAH()
                    + " key.hashCode() = " + key.hashCode() + " marketInfos = " + marketInfos);

        Calendar internalCalendar = Calendar.getInstance();

        // View type 0 is clamped against market limits on every call. Any other view gets its
        // window computed once, guarded by the processed flag.
        if (request.getViewType() == 0) {
            // checking start time
            long minStartTime = getMinStartTime(marketInfos, internalCalendar);
            // The start time is only moved later, never earlier. getStartTime() must not return
            // null here.
            if (minStartTime > request.getStartTime().getTime()) {
                // The clamped date is also kept in the field, so the field holds the value from
                // the last request that was clamped.
                boundedValue = new Date(minStartTime);
                if (log.isLoggingDebug())
                    log.logDebug(this, "changing start time value with bounded value = " + boundedValue);

                request.setStartTime(boundedValue);
            }

            // checking max point number
            int maxPoints = marketInfos.getMaxPoints() <= maxPointNumber ? marketInfos.getMaxPoints() : maxPointNumber;

            // A zero or negative count is treated as unset and is also replaced by the cap.
            if (request.getMaxPointNumber() <= 0 || request.getMaxPointNumber() > maxPoints) {
                if (log.isLoggingDebug())
                    log.logDebug(this, "changing max point number value time with bounded value = " + maxPoints);

                request.setMaxPointNumber(maxPoints);
            }
            request.addParameter("MARKETINFOS", marketInfos);
            request.setEndTime(new Date(System.currentTimeMillis()));	//current time

        } else if (!request.isProcessed()) {
            MarketCalendar mktCal = marketInfos.getCalendar();
            Date endTime = new Date(System.currentTimeMillis());
            Date startTime = getStartTime(mktCal, request.getFrequency(), endTime);

            if (log.isLoggingDebug())
                log.logDebug(this, "setting end time to " + endTime + " start time to " + startTime);

            request.setStartTime(startTime);
            request.setEndTime(endTime);
            request.addParameter("MARKETINFOS", marketInfos);
            // Once this flag is set, later calls on this request leave its times untouched.
            request.setProcessed(true);
        }
    }

    /**
     * Rounds endTime up to a frame boundary, then steps back pointN frames of freq milliseconds
     * along the market calendar. Closed periods are skipped, not counted. The loop runs pointN
     * times.
     */
    private long computeStartTime(int pointN, MarketCalendar mk, long endTime, int freq) {
        if (log.isLoggingDebug())
            log.logDebug(this, "computing start time, endtime =" + new Date(endTime) + " points " + pointN);

        // fix final time
        endTime = MarketCalendarUtil.fixFreqTimeCeil(mk, endTime, freq, true);
        if (log.isLoggingDebug())
            log.logDebug(this, "fixed endtime is " + new Date(endTime));

        for (int ii = 0; ii < pointN; ii++) {
            endTime = MarketCalendarUtil.getPreviousIntradayFrameTime(mk, endTime, freq, true);
        }
        return endTime;
    }

    /**
     * This method get the exact start time for the instrument
     *
     * @param mkt
     *            the market calendar related
     * @param frequency
     *            the frequency
     * @param endTime
     *            the end time
     * @return the least date required
     */
    private Date getStartTime(MarketCalendar mkt, byte frequency, Date endTime) {
        // 24 * 60 * 60 * 1000 = 86,400,000 ms.
        long DAY = 24l * 60l * 60l * 1000l; // milliseconds
        // 2,880 frames, which at one-minute frequency is 48 hours of frames.
        int points = 48 * 60;
        long startTime;
        switch (frequency) {
            case 0:
                // This goes a plain 24 hours back from the wall clock, not from endTime and not
                // through the calendar.
                startTime = System.currentTimeMillis() - DAY;
                break;
            case 1:
                startTime = computeStartTime(points, mkt, endTime.getTime(), 60 * 1000);
                break;
            case 2:
                startTime = computeStartTime(points, mkt, endTime.getTime(), 2 * 60 * 1000);
                break;
            case 3:
                startTime = computeStartTime(points, mkt, endTime.getTime(), 3 * 60 * 1000);
                break;
            case 4:
                startTime = computeStartTime(points, mkt, endTime.getTime(), 5 * 60 * 1000);
                break;
            case 5:
                startTime = computeStartTime(points, mkt, endTime.getTime(), 10 * 60 * 1000);
                break;
            case 6:
                startTime = computeStartTime(points, mkt, endTime.getTime(), 15 * 60 * 1000);
                break;
            case 7:
                startTime = computeStartTime(points, mkt, endTime.getTime(), 30 * 60 * 1000);
                break;
            case 8:
                startTime = computeStartTime(points, mkt, endTime.getTime(), 60 * 60 * 1000);
                break;
            case 9: // 4 years
                // Using 367-day years keeps the span at least as long as the calendar years: 4 *
                // 367 = 1,468 days.
                startTime = endTime.getTime() - DAY * 367l * 4l;
                break;
            case 10: // 10 years
                startTime = endTime.getTime() - DAY * 367l * 10l;
                break;
            case 11: // 15 years
                startTime = endTime.getTime() - DAY * 367l * 15l;
                break;
            case 12:
                startTime = computeStartTime(points, mkt, endTime.getTime(), 2 * 60 * 60 * 1000);
                break;
            case 13:
                startTime = computeStartTime(points, mkt, endTime.getTime(), 4 * 60 * 60 * 1000);
                break;
            case 14:
                // Codes 14 to 18 are 4, 6, 7, 8 and 9 minutes, so the codes are not in frequency
                // order.
                startTime = computeStartTime(points, mkt, endTime.getTime(), 4 * 60 * 1000);
                break;
            case 15:
                startTime = computeStartTime(points, mkt, endTime.getTime(), 6 * 60 * 1000);
                break;
            case 16:
                startTime = computeStartTime(points, mkt, endTime.getTime(), 7 * 60 * 1000);
                break;
            case 17:
                startTime = computeStartTime(points, mkt, endTime.getTime(), 8 * 60 * 1000);
                break;
            case 18:
                startTime = computeStartTime(points, mkt, endTime.getTime(), 9 * 60 * 1000);
                break;
            default:
                // Unknown codes throw an unchecked exception, not RequestTranslationException.
                throw new IllegalArgumentException("wrong frequency value " + frequency);
        }
        if (log.isLoggingDebug())
            log.logDebug(this, "requested series of length " + startTime);

        return new Date(startTime);
    }

    /**
     * get the minimum start time of intraday view
     *
     * @param marketInfos
     *            the market infos for the instrument
     * @param calendar
     *            the calendar
     * @return the minimum start time in milliseconds
     */
    private long getMinStartTime(MarketInfos marketInfos, Calendar calendar) {
        MarketCalendar mkCalendar = marketInfos.getCalendar();
        Date closing = mkCalendar.getCloseTime(calendar);

        long refTime = System.currentTimeMillis();
        // The reference time is the earlier of now and the close time from the market calendar.
        if (refTime > closing.getTime()) // we use closing time
            refTime = closing.getTime();

        // If the setter is never called, the configured value is 0, so the window is 0 minutes
        // unless the market value is lower.
        int maxMinutes = marketInfos.getMaxMinutes() <= maxMinutesFromCurrentTime ? marketInfos.getMaxMinutes()
                : maxMinutesFromCurrentTime;

        // This product uses int arithmetic, so it holds only up to 35,791 minutes. For example,
        // 1,440 minutes gives 86,400,000 ms.
        long minStartTime = refTime - maxMinutes * 60 * 1000;
        return minStartTime;
    }
}
