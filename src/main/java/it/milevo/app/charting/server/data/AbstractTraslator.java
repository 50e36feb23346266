package it.milevo.app.charting.server.data;

import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;

import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.data.MarketInfos;
import it.milevo.app.charting.data.StatisticTimeInfo;
import it.milevo.app.charting.server.data.itsc.BaseFieldsMatcher;
import it.milevo.app.charting.server.data.itsc.Condition;
import it.milevo.app.charting.server.data.itsc.EqualsCondition;
import it.milevo.app.charting.server.data.itsc.Field;
import it.milevo.app.charting.server.data.itsc.Fields;
import it.milevo.app.charting.server.data.itsc.FieldsMatcher;
import it.milevo.app.charting.server.data.itsc.LookupField;
import it.milevo.app.charting.server.data.itsc.StaticField;
import it.milevo.app.charting.util.MarketCalendarUtil;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.TableMetaData;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

/**
 * Base translator for instruments in the anag table. It copies ten columns into the request,
 * resolves market, segment and TAH through calendarRules, and clamps the time window. Subclasses
 * supply the fields matcher and the actual translation. Call setAnagDataTable before init.
 */
public abstract class AbstractTraslator implements RequestTranslator {

    /** anag data table reference */
    protected DataTable anagDataTable;
    /** see {@linkplain #setMaxMinutesFromCurrentTime(int)} */
    private int maxMinutesFromCurrentTime;

    /** see {@linkplain #setMaxPointNumber(int)} */
    private int maxPointNumber = Integer.MAX_VALUE;
    /** see {@linkplain #getMarketsInfosRepository()} */
    protected MarketsInfosRepository marketsInfosRepository;

    /** isin code id on database */
    protected final static String ISIN_CODE = "65";
    /** alphacode id on database */
    protected final static String ALPHA_CODE = "101";
    /** market id on database */
    protected final static String MARKET_ID = "104";
    /** segment id on database */
    protected final static String SEGMENT_ID = "105";
    /** asset id on database */
    protected final static String SHORT_NAME = "0";
    /** instrument id on database */
    protected final static String INSTRUMENT_ID = "122";
    /** sso id on database */
    protected final static String SSO_ID = "126";
    /** feeder id on database */
    protected final static String FEEDER_CODE = "6";
    /** RTK code id on database */
    protected final static String CODE_RTK = "7";
    /** snapshot multiplier */
    public final static String RTK_SNAP_MULT = "8";

    /**  INTERNAL fixed TAH_ID. Boolean object TRUE/FALSE, never IT SHOULD BE NULL !!!*/
    protected final static String TAH_ID = "TAH_ID";

    /** index name on database */
    protected final String[] columnsName = new String[] { ISIN_CODE, // 65
            ALPHA_CODE, // 101
            MARKET_ID, // 104
            SEGMENT_ID, // 105
            SHORT_NAME, // 0
            SSO_ID, // 126
            INSTRUMENT_ID, //122
            FEEDER_CODE, // 6
            CODE_RTK, // 7
            RTK_SNAP_MULT // 8
    };
    /** building the index, used internally */
    protected byte[] columnsIndex;
    /** instrument field on matcher, used internally */
    protected static final String INSTRUMENT_FIELD = "INSTRUMENT";
    /** market field on matcher, used internally */
    protected static final String MARKET_FIELD = "MARKET";
    /** service field on matcher, used internally */
    protected static final String SERVICE_FIELD = "SERVICE";
    /** segment field on matcher, used internally */
    protected static final String SEGMENT_FIELD = "SEGMENT";
    /** TAH field on matcher, used internally */
    protected static final String TAH_FIELD = "TAH";
    /** alphacode field on matcher, used internally */
    protected final static String ALPHACODE_FIELD = "ALPHACODE";
    /** RTK field on matcher, used internally */
    protected final static String CODE_RTK_FIELD = "CODE_RTK";
    /** RTK mult field on matcher, used internally */
    protected final static String RTK_MULT_FIELD = "RTK_SNAP_MULT";
    /** shortname field on matcher, used internally */
    protected final static String SHORT_NAME_FIELD = "SHORT_NAME";

    /**
     * Built by the subclass's buildFieldsMatcher during init, and null until then.
     */
    protected FieldsMatcher matcher;
    
    /** logger */
    protected final static Logger log = LoggingService.getDefaultLogger();
    /** a variable for bounded values */
    protected Date boundedValue;
    /** an empty date on bounded values */
    protected final static Date EMPTY_DATE = new Date(0l);

    /**
     * Built during init. It must exist before translateCalendarRequest is called, or the match
     * call throws a NullPointerException.
     */
    protected FieldsMatcher calendarRules;

    public AbstractTraslator() {
        super();
    }

    @Override
    public void init() {
        log.logInfo(this, "Initializing AbstractTranslator");

        // Sized and ordered like columnsName, so values[ii] in fillRequest pairs with
        // columnsName[ii].
        columnsIndex = new byte[columnsName.length];

        TableMetaData tableMetaData = anagDataTable.getTableMetaData();

        for (int index = 0; index < columnsName.length; index++) {
            columnsIndex[index] = tableMetaData.getColumnIndex(columnsName[index]);
        }
        // Both matchers are built after the column indexes are resolved.
        matcher = buildFieldsMatcher();
        calendarRules = buildCalendarRules();
    }

    /**
     * There are three rules. Feeder codes starting with "." or "/." get segment 0, with the market
     * read from the row. Every other instrument gets both market and segment from the row. TAH
     * always comes from the TAH_ID parameter.
     */
    public FieldsMatcher buildCalendarRules() {
        FieldsMatcher matcher = new BaseFieldsMatcher();
        Fields fields = new Fields();

        // feeder codes starting with "." use segment 0
        fields = new Fields();
        // A fixed segment. new BigDecimal(0.0) prints as "0", so the key's segment id is "0".
        Field field = new StaticField(SEGMENT_FIELD, new BigDecimal(0.0));

        fields.addField(field);

        field = new LookupField(MARKET_FIELD, MARKET_ID);

        fields.addField(field);

        // Reads the Boolean that translateCalendarRequest puts under TAH_ID before matching.
        field = new LookupField(TAH_FIELD, TAH_ID);

        fields.addField(field);

        // Tests the feeder code column "6", which fillRequest fills.
        Condition cond0 = new EqualsCondition(FEEDER_CODE, new Object[] { "." }, "START_WITH");
        matcher.registerPair(cond0, fields);
        
        // feeder codes starting with "/." use segment 0
        fields = new Fields();
        field = new StaticField(SEGMENT_FIELD, new BigDecimal(0.0));

        fields.addField(field);

        field = new LookupField(MARKET_FIELD, MARKET_ID);

        fields.addField(field);

        field = new LookupField(TAH_FIELD, TAH_ID);

        fields.addField(field);

        Condition cond01 = new EqualsCondition(FEEDER_CODE, new Object[] { "/." }, "START_WITH");
        matcher.registerPair(cond01, fields);
        
        fields = new Fields();
                
        field = new LookupField(SEGMENT_FIELD, SEGMENT_ID);

        fields.addField(field);

        field = new LookupField(MARKET_FIELD, MARKET_ID);

        fields.addField(field);

        field = new LookupField(TAH_FIELD, TAH_ID);

        fields.addField(field);

        // ALL_VALUES matches any instrument id, making this the catch-all rule. It is registered
        // after the two feeder-code rules.
        Condition cond = new EqualsCondition(INSTRUMENT_ID, EqualsCondition.ALL_VALUES, "CONTAINS");
        matcher.registerPair(cond, fields);

        return matcher;
    }

    /**
     * This method fill the request from the datatable,
     * can be overridden for internal use
     */
    public void fillRequest(ChartRequest request) throws IWException {
        // The row lookup is keyed only by the instrument id. The results follow columnsIndex
        // order.
        Object[] values = anagDataTable.get(new Object[] { request.getInstrumentId() }, columnsIndex);
        for (int ii = 0; ii < columnsName.length; ii++) {
            // Parameters are stored under the raw column ids, for example "104" for the market.
            request.addParameter(columnsName[ii], values[ii]);
        }

    }

    /**
     * @param anagDataTable
     *            The anagDataTable to set.
     */
    public void setAnagDataTable(DataTable anagDataTable) {
        this.anagDataTable = anagDataTable;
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
     * translate the request into calendar request used to identify market id's and segment id's,
     * using the calendar rules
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
        // This must come before match, because the TAH lookup field reads this parameter and the
        // cast in the return relies on it being a Boolean.
        request.addParameter(TAH_ID, new Boolean(request.getEnableTAH())); // FROM NOW ON THE OBJECT IS NEVER NULL

        Fields fields = calendarRules.match(request);

        // No rule matched this request.
        if (fields == null)
            throw new RequestTranslationException("no matching condition found for instrument "
                    + request.getInstrumentId());

        // Market and segment may be null when the row lacks them. TAH is not checked because it
        // was just set.
        if (fields.getField(MARKET_FIELD).getValue(request) == null)
            throw new RequestTranslationException("market field not found for  " + request.getInstrumentId());

        if (fields.getField(SEGMENT_FIELD).getValue(request) == null)
            throw new RequestTranslationException("segment field not found for " + request.getInstrumentId());

        // Market and segment go into the key as strings. Under the feeder-code rules, the segment
        // is "0".
        return MarketInfos.getMarketInfosKey(fields.getField(MARKET_FIELD).getValue(request).toString(), fields
                .getField(SEGMENT_FIELD).getValue(request).toString(), ((Boolean) fields.getField(TAH_FIELD)
                .getValue(request)).booleanValue());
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
            log.logInfo(this, " checkBoundedValues marketsInfosRepository.getMarketInfos key.getMarketId() = " + key.getMarketId()
                    + " key.getSegmentId() = " + key.getSegmentId() + " key.isTAH() = " + key.isTAH()
                    + " key.hashCode() = " + key.hashCode() + " marketInfos = " + marketInfos);

        Calendar internalCalendar = Calendar.getInstance();

        // View type 0 is clamped on every call. Other views get a window computed once, guarded by
        // the processed flag.
        if (request.getViewType() == 0) {
            // checking start time
            long minStartTime = getMinStartTime(marketInfos, internalCalendar);
            // The start is only moved later, never earlier. getStartTime() must not return null.
            if (minStartTime > request.getStartTime().getTime()) {
                // Also kept in the field, which holds the value from the last clamped request.
                boundedValue = new Date(minStartTime);
                if (log.isLoggingDebug())
                    log.logDebug(this, "changing start time value with bounded value = " + boundedValue);

                request.setStartTime(boundedValue);
            }

            // checking max point number
            int maxPoints = marketInfos.getMaxPoints() <= maxPointNumber ? marketInfos.getMaxPoints() : maxPointNumber;

            // A zero or negative count means unset and is also replaced by the cap.
            if (request.getMaxPointNumber() <= 0 || request.getMaxPointNumber() > maxPoints) {
                if (log.isLoggingDebug())
                    log.logDebug(this, "changing max point number value time with bounded value = " + maxPoints);

                request.setMaxPointNumber(maxPoints);
            }

            request.setEndTime(new Date(System.currentTimeMillis()));	//current time
            request.addParameter("MARKETINFOS", marketInfos);
        } else if (!request.isProcessed()) {
            MarketCalendar mktCal = marketInfos.getCalendar();
            Date endTime = new Date(System.currentTimeMillis());
            Date startTime = getStartTime(mktCal, request.getFrequency(), endTime);

            if (log.isLoggingDebug())
                log.logDebug(this, "setting end time to " + endTime + " start time to " + startTime);

            request.setStartTime(startTime);
            request.setEndTime(endTime);
            request.addParameter("MARKETINFOS", marketInfos);
            // Later calls on this request leave its times alone.
            request.setProcessed(true);
        }
    }

    /**
     * Rounds endTime up to a frame boundary, then steps back pointN frames of freq ms along the
     * market calendar, so closed periods are skipped. The cost grows linearly with pointN.
     */
    protected long computeStartTime(int pointN, MarketCalendar mk, long endTime, int freq) {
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
    protected Date getStartTime(MarketCalendar mkt, byte frequency, Date endTime) {
        // 24 * 60 * 60 * 1000 = 86,400,000 ms.
        long DAY = 24l * 60l * 60l * 1000l; // milliseconds
        // 2,880 frames, which at code 1 is 48 hours of one-minute frames.
        int points = 48 * 60;
        long startTime;
        switch (frequency) {
            case 0:
                // This goes 24 hours back from the wall clock, not from endTime and not through
                // the calendar.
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
            case 9: // 10 years
                // Using 367-day years keeps the span at least as long as the calendar years: 10 *
                // 367 = 3,670 days, or 317,088,000,000 ms.
                startTime = endTime.getTime() - DAY * 367l * 10l;
                break;
            case 10: // 15 years
                startTime = endTime.getTime() - DAY * 367l * 15l;
                break;
            case 11: // 30 years
                // 30 * 367 = 11,010 days. The product is a long, so it does not overflow.
                startTime = endTime.getTime() - DAY * 367l * 30l;
                break;
            case 12:
                startTime = computeStartTime(points, mkt, endTime.getTime(), 2 * 60 * 60 * 1000);
                break;
            case 13:
                startTime = computeStartTime(points, mkt, endTime.getTime(), 4 * 60 * 60 * 1000);
                break;
            case 14:
                // Code 14 is 4 minutes. Codes 15 to 18 all use 5 minutes, the same as code 4.
                startTime = computeStartTime(points, mkt, endTime.getTime(), 4 * 60 * 1000);
                break;
            case 15:
                startTime = computeStartTime(points, mkt, endTime.getTime(), 5 * 60 * 1000);
                break;
            case 16:
                startTime = computeStartTime(points, mkt, endTime.getTime(), 5 * 60 * 1000);
                break;
            case 17:
                startTime = computeStartTime(points, mkt, endTime.getTime(), 5 * 60 * 1000);
                break;
            case 18:
                startTime = computeStartTime(points, mkt, endTime.getTime(), 5 * 60 * 1000);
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
    protected long getMinStartTime(MarketInfos marketInfos, Calendar calendar) {
        MarketCalendar mkCalendar = marketInfos.getCalendar();
        Date closing = mkCalendar.getCloseTime(calendar);

        long refTime = System.currentTimeMillis();

        // The reference time is the earlier of now and the market calendar's close time.
        if (refTime > closing.getTime()) // we use closing time
            refTime = closing.getTime();

        // The configured value is 0 when the setter is never called, which gives a 0-minute window
        // unless the market value is lower.
        int maxMinutes = marketInfos.getMaxMinutes() <= maxMinutesFromCurrentTime ? marketInfos.getMaxMinutes()
                : maxMinutesFromCurrentTime;

        // This int product is valid only up to 35,791 minutes. For example, 1,440 minutes gives
        // 86,400,000 ms.
        long minStartTime = refTime - maxMinutes * 60 * 1000;
        return minStartTime;
    }

    /**
     * Subclass should return the instance of FieldsMatcher used in the
     * translation process
     */
    public abstract FieldsMatcher buildFieldsMatcher();

    /** Take informations from request and translate them for the datastore */
    @Override
    public abstract Object translateRequest(ChartRequest request, StatisticTimeInfo stats)
            throws RequestTranslationException, IWException;
}
