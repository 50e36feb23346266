/*
 * Serves chart data for one instrument. It turns a ChartRequest into a text request, sends it over
 * TCP with retries, and parses the delimited reply into tick-by-tick points or OHLC candles. Each
 * public data method builds a StatisticTimeInfo and calls doRequest, then stamps the parsing and
 * elaboration times. In a finally block it hands that record to the optional statistic agent and
 * closes its tuning event. Replies are split on '|' into a header token and a data token: the
 * header's encoding code selects decimal or fractional price parsing, and the data fields are
 * separated by characters 31 and 30. Parsed points are then trimmed to the requested count,
 * shifted by market hour offsets, scaled by an optional BigDecimal multiplier, filtered to trading
 * hours for intraday candles, and packed into Series columns found by name.
 */
package it.milevo.app.charting.server.agents;

import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;

import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.Column;
import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.data.MarketInfos;
import it.milevo.app.charting.data.Series;
import it.milevo.app.charting.data.SeriesImpl;
import it.milevo.app.charting.data.StatisticTimeInfo;
import it.milevo.app.charting.server.data.AbstractTraslator;
import it.milevo.app.charting.server.data.ColumnsFactory;
import it.milevo.app.charting.server.data.MarketsInfosRepository;
import it.milevo.app.charting.server.data.RequestTranslationException;
import it.milevo.app.charting.server.data.RequestTranslator;
import it.milevo.app.charting.server.data.tal.TalPoint;
import it.milevo.app.charting.server.data.tal.TbtTalPoint;
import it.milevo.app.charting.server.net.TCPAcquirerManager;
import it.milevo.util.IWException;
import it.milevo.util.tuning.TuningService;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Besides injected collaborators, retry count and market lists, the only mutable instance state is
 * the two hour-length fields that normalizeFramedIntradaySeries overwrites on every call; date and
 * number formats are built fresh per parse.
 */
public class TalChartAgent extends AbstractChartAgent {

    /**
     * Turns a ChartRequest into a String array read by doRequest; getFramedCalendar also casts it
     * to AbstractTraslator, so calendar requests need that subclass.
     */
    protected RequestTranslator requestTranslator;

    /**
     * Sends the translated request and returns the raw reply text or null; it is used without a
     * null check, so it must be injected before any data request.
     */
    protected TCPAcquirerManager tcpAcquirerManager;

    /**
     * Optional; when set, each view type 0 tick request and every getSeries call hands its timing
     * record here in a finally block, whether it succeeded, failed or returned early.
     */
    protected StatisticTimeAgent statisticTimeAgent;

    /**
     * @param marketsInfosRepository The marketsInfosRepository to set.
     */
    public void setMarketsInfosRepository(MarketsInfosRepository marketsInfosRepository) {
        this.marketsInfosRepository = marketsInfosRepository;
    }

    /**
     * Source of market calendars for getCaldendar; the setter above is its only way in.
     */
    private MarketsInfosRepository marketsInfosRepository;

    /**
     * Sentinel for a missing price or time: parsers start every field at these values and leave
     * them on failure, and normalizers test against them before scaling or filling. They are
     * static but not final, so changing one affects every instance.
     */
    protected static double UNDEF_VALUE_DOUBLE = -9999;
    protected static long UNDEF_VALUE_LONG = -9999;

    /**
     * Candle lengths in milliseconds returned by getIntradayTranslateTime, e.g. FIVE_MINUTE_MS = 5
     * * 60 * 1000 = 300000.
     */
    static final long ONE_MINUTE_MS = 1 * 60 * 1000;
    static final long TWO_MINUTE_MS = 2 * 60 * 1000;
    static final long THREE_MINUTE_MS = 3 * 60 * 1000;
    static final long FOUR_MINUTE_MS = 4 * 60 * 1000;
    static final long FIVE_MINUTE_MS = 5 * 60 * 1000;
    static final long SIX_MINUTE_MS = 6 * 60 * 1000;
    static final long SEVEN_MINUTE_MS = 7 * 60 * 1000;
    static final long EIGHT_MINUTE_MS = 8 * 60 * 1000;
    static final long NINE_MINUTE_MS = 9 * 60 * 1000;
    static final long TEN_MINUTE_MS = 10 * 60 * 1000;
    static final long QUARTER_OF_HOUR_MS = 15 * 60 * 1000;
    static final long HALF_AN_HOUR_MS = 30 * 60 * 1000;
    static final long HOUR_MS = 60 * 60 * 1000;
    /**
     * Instance fields, not constants: normalizeFramedIntradaySeries sets them to two and four
     * hours for markets in sMarket and to three and five hours otherwise, and
     * getIntradayTranslateTime then reads them for frequency codes 12 and 13.
     */
    long TWO_HOUR_MS = 3 * 60 * 60 * 1000;
    long FOUR_HOUR_MS = 5 * 60 * 60 * 1000;

    /**
     * Attempts per request in doRequest; zero or a negative value still gives one attempt.
     */
    private int maxRetry = 3;

    /**
     * @return the maximum number of attempts for a request
     */
    public int getMaxRetry() {
	return maxRetry;
    }

    /**
     * @param i the maximum number of attempts for a request
     */
    public void setMaxRetry(int i) {
	maxRetry = i;
    }

    private String description = "TalChartAgent";

    /**
     * Market ids whose intraday candles keep their prices even with zero or negative volume;
     * matched by exact string equality in isZeroVolumePermited.
     */
    protected String[] zeroVolumeMarketIds = {
	    "CBF",
	    "COM",
	    "NYM",
	    "CMF",
	    "DEFAULT",
            "FRX"
	    };

    /**
     * Market ids that get the two- and four-hour lengths for frequency codes 12 and 13 in
     * normalizeFramedIntradaySeries.
     */
    protected String[] sMarket = {
	    "EUX",        /* Eurex */
	    "CME"
	    	    };

    /**
     * Returns ticks as three arrays: index 0 from points of type 0, 1 from type 1 and 2 from type
     * 2, each element a four-slot row from normalizeRealTimeArray. Only view type 0 is served; any
     * other view type gets three empty arrays without a request, tuning event or submitted timing
     * record.
     */
    @Override
    public Object[][] getTbTArray(ChartRequest request) throws IWException {
	String response = null;

	// The timing record is created before the view-type check but is submitted to
	// statisticTimeAgent only inside the view type 0 branch.
	StatisticTimeInfo sti = initStatisticTimeInfo(request);
	if (log.isLoggingDebug()) {
	    Long chartRequestTime = (Long) sti.getParameter("ServerTime");
	    if (chartRequestTime != null) {
		log.logDebug(this, " getTbTArray chartRequestTime = " + new Date(chartRequestTime.longValue()));
	    }
	}

	if (request.getViewType() == 0) {
	    long tunerid = 0;
	    String eventsIds[] = null;
	    // eventsIds stays null and tunerid 0 when tuning is off at entry; the finally block calls
	    // out() only if tuning is on at exit.
	    if (TuningService.getDefaultTuner().isTuningEnabled()) {
		eventsIds = new String[] { "charting", "getTbTArray" };
		tunerid = TuningService.getDefaultTuner().in(eventsIds, null);
	    }
	    // TimeInfo------------------------------------------------------

	    // start inizializatione struttura dati per salvare i Tbt
	    Object[][] s = { new Object[0], new Object[0], new Object[0]};
	    // end inizializatione struttura dati per salvare i Tbt

	    try {
		// A zero point limit skips the remote call and returns the three empty arrays; the finally
		// block still records the timing.
		if (request.getMaxPointNumber() == 0) {
		    if (log.isLoggingWarning()) {
			log.logWarning(this, " getTbTSeries request not forwarded to tal, point number = 0");
		    }
		    return s;
		}

		response = doRequest(request, sti);

		if (response != null) {
		    // TimeInfo---------------------------------------------
		    sti.addParameter("StartParsingTime", new Long(System.currentTimeMillis()));
		    // -----------------------------------------------------
		    TbtTalPoint[][] tbtData = parseTbTResponse(response);
		    // TIME INFO----------------------------------
		    sti.addParameter("StartElaborationTime", new Long(System.currentTimeMillis()));
		    // END TIME INFO------------------------------

		    if ((tbtData != null) && (tbtData.length > 0) && (tbtData[0].length > 0)) {
			// Reached only when at least one type-0 point exists; a reply holding only types 1 and
			// 2 is logged as unparsable and the empty arrays are returned. Each group is
			// normalized separately, so each takes its hour offset from its own first point.
			s[0] = normalizeRealTimeArray(request, tbtData[0]);
			s[1] = normalizeRealTimeArray(request, tbtData[1]);
			s[2] = normalizeRealTimeArray(request, tbtData[2]);
		    }
		    else {
			if (log.isLoggingError())    {
			    String dataToPrint = response;
			    if (dataToPrint != null) {
				// Characters 31 and 30 are the reply's field separators; replacing them with 'u'
				// and 'r' keeps the logged reply printable.
				dataToPrint = dataToPrint.replace((char)31,'u');
				dataToPrint = dataToPrint.replace((char)30,'r');
			    }
			    log.logError(this, " getTbTArray Unparsable ChartRequest = " + request + " response " + dataToPrint);
			}
		    }
		}
		else {
		    // A null reply means every attempt in doRequest threw or returned null; it is logged,
		    // not thrown, and the empty arrays are returned.
		    if (log.isLoggingError())
			log.logError(this, "getTbTArray No esponse for request " + request);
		}
		// Time Info--------------------------------------------------
		sti.addParameter("EndElaborationTime", new Long(System.currentTimeMillis()));
		// END Time Info----------------------------------------------
		return s;
	    }
	    catch (Exception e) {
		if (log.isLoggingError()) {
		    String dataToPrint = response;
		    if (dataToPrint != null) {
			dataToPrint = dataToPrint.replace((char)31,'u');
			dataToPrint = dataToPrint.replace((char)30,'r');
		    }
		    log.logError(this, " getTbTArray ERRORE chartRequest = " + request + " dataToPrint " + dataToPrint);
		}
		e.printStackTrace();
		// Any failure, including a translation error or a missing MARKETINFOS parameter, surfaces
		// as IWException code 333100 with the original exception as cause.
		throw new IWException(e.getMessage(), 333100, e);
	    }
	    finally {
		// TimeINfo -----------
		if (statisticTimeAgent != null) {
		    // Runs on every exit path of the view type 0 branch, including the zero-point return
		    // and exceptions.
		    statisticTimeAgent.addRequest(sti);
		}
		// END TimeINfo -------
		if (TuningService.getDefaultTuner().isTuningEnabled()) {
		    TuningService.getDefaultTuner().out(eventsIds, tunerid, null);
		}
	    }
	}
	return new Object[][] { new Object[0], new Object[0], new Object[0] };
    }

    /**
     * Same flow as getTbTArray, but each tick group becomes a Series from normalizeRealTimeSeries,
     * which keeps only ticks from today's session onward and drops ticks that go back in time.
     */
    @Override
    public Series[] getTbTSeries(ChartRequest request) throws IWException {
	StatisticTimeInfo sti = initStatisticTimeInfo(request);
	if (log.isLoggingDebug()) {
	    Long chartRequestTime = (Long) sti.getParameter("ServerTime");
	    if (chartRequestTime != null) {
		log.logDebug(this, " getTbTSeries chartRequestTime = " + new Date(chartRequestTime.longValue()));
	    }
	}


	if (request.getViewType() == 0) {
	    long tunerid = 0;
	    String eventsIds[] = null;
	    String response = null;
	    if (TuningService.getDefaultTuner().isTuningEnabled()) {
		eventsIds = new String[] { "charting", "getTbTSeries" };
		tunerid = TuningService.getDefaultTuner().in(eventsIds, null);
	    }
	    try {
		if (request.getMaxPointNumber() == 0) {
		    if (log.isLoggingWarning()) {
			log.logWarning(this, " getTbTSeries request not forwarded to tal, point number = 0");
		    }
		    // A zero point limit returns three references to the shared EMPTY_SERIES without
		    // contacting the server.
		    return new Series[] { Series.EMPTY_SERIES, Series.EMPTY_SERIES, Series.EMPTY_SERIES};
		}

		// start inizializatione struttura dati per salvare i Tbt
		Series[] s = { Series.EMPTY_SERIES, Series.EMPTY_SERIES, Series.EMPTY_SERIES};
		// end inizializatione struttura dati per salvare i Tbt

		response = doRequest(request, sti);

		if (response != null) {
		    // TimeInfo---------------------------------------------
		    sti.addParameter("StartParsingTime", new Long(System.currentTimeMillis()));
		    // -----------------------------------------------------
		    TbtTalPoint[][] tbtData = parseTbTResponse(response);

		    // TIME INFO----------------------------------
		    sti.addParameter("StartElaborationTime", new Long(System.currentTimeMillis()));
		    // END TIME INFO------------------------------

		    if ((tbtData != null) && (tbtData.length > 0) && (tbtData[0].length > 0)) {
			s[0] = normalizeRealTimeSeries(request, tbtData[0]);
			s[1] = normalizeRealTimeSeries(request, tbtData[1]);
			s[2] = normalizeRealTimeSeries(request, tbtData[2]);
		    }
		    else {
			if (log.isLoggingError()) {
			    String dataToPrint = response;
			    if (dataToPrint != null) {
				dataToPrint = dataToPrint.replace((char)31,'u');
				dataToPrint = dataToPrint.replace((char)30,'r');
			    }
			    log.logError(this, " getTbTSeries Unparsable ChartRequest = " + request + " response " + dataToPrint);
			}
		    }
		}
		else {
		    if (log.isLoggingError())
			log.logError(this, " getTbTSeries No esponse for request " + request);
		}

		// Time Info--------------------------------------------------
		sti.addParameter("EndElaborationTime", new Long(System.currentTimeMillis()));
		// END Time Info----------------------------------------------
		return s;
	    }
	    catch (Exception e) {
		e.printStackTrace();
		if (log.isLoggingError()) {
		    String dataToPrint = response;
		    if (dataToPrint != null) {
			dataToPrint = dataToPrint.replace((char)31,'u');
			dataToPrint = dataToPrint.replace((char)30,'r');
		    }
		    log.logError(this, " getTbTSeries ERRORE chartRequest = " + request + " dataToPrint " + dataToPrint);
		}
		// Only the message is wrapped here; unlike getTbTArray and getSeries, the original
		// exception is not passed as cause.
		throw new IWException(e.getMessage(), 333100);
	    }
	    finally {
		// TimeINfo -----------
		if (statisticTimeAgent != null) {
		    statisticTimeAgent.addRequest(sti);
		}
		// END TimeINfo -------
		if (TuningService.getDefaultTuner().isTuningEnabled()) {
		    TuningService.getDefaultTuner().out(eventsIds, tunerid, null);
		}
	    }
	}
	return new Series[] { Series.EMPTY_SERIES, Series.EMPTY_SERIES, Series.EMPTY_SERIES};
    }

    /**
     * Returns one Series. For view type 0 it uses only the type-0 ticks of the reply; for other
     * view types it parses candles and normalizes them as intraday or framed by the request's
     * frequency. Tuning and timing apply to every view type here, unlike the tick methods.
     */
    @Override
    public Series getSeries(ChartRequest request) throws IWException {

	long tunerid = 0;
	String eventsIds[] = null;
	String response = null;

	StatisticTimeInfo sti = initStatisticTimeInfo(request);
	if (log.isLoggingDebug()) {
	    Long chartRequestTime = (Long) sti.getParameter("ServerTime");
	    if (chartRequestTime != null) {
		log.logDebug(this, " getSeries chartRequestTime = " + new Date(chartRequestTime.longValue()));
	    }
	}

	if (TuningService.getDefaultTuner().isTuningEnabled()) {
	    eventsIds = new String[] { "charting", "getSeries" };
	    tunerid = TuningService.getDefaultTuner().in(eventsIds, null);
	}
	if (log.isLoggingInfo()) {
	    log.logInfo(this, "getSeries  ChartRequest = " + request);
	}
	try {
	    if (request.getMaxPointNumber() == 0) {
		if (log.isLoggingWarning()) {
		    log.logWarning(this, "request not forwarded to tal, point number = 0");
		}
		return Series.EMPTY_SERIES;
	    }
	    Series s = Series.EMPTY_SERIES;

	    response = doRequest(request, sti);

	    if (response != null) {
		// TimeInfo---------------------------------------------
		sti.addParameter("StartParsingTime", new Long(System.currentTimeMillis()));
		// -----------------------------------------------------
		if (request.getViewType() == 0) {
		    TbtTalPoint[][] tbtData = parseTbTResponse(response);

		    // TIME INFO----------------------------------
		    sti.addParameter("StartElaborationTime", new Long(System.currentTimeMillis()));
		    // END TIME INFO------------------------------

		    if ((tbtData != null) && (tbtData.length > 0) && (tbtData[0].length > 0)) {
			// Only tbtData[0] is used; the type-1 and type-2 groups parsed from the same reply are
			// discarded.
			s = normalizeRealTimeSeries(request, tbtData[0]);
		    }
		    else {
			if (log.isLoggingError()) {
			    String dataToPrint = response;
			    if (dataToPrint != null) {
				dataToPrint = dataToPrint.replace((char)31,'u');
				dataToPrint = dataToPrint.replace((char)30,'r');
			    }
			    log.logError(this, " getSeries TICK_BY_TICK Unparsable ChartRequest = " + request + " response " + dataToPrint);
			}
		    }
		}
		else {
		    TalPoint[] arrayData = parseResponse(response);

		    // TIME INFO----------------------------------
		    sti.addParameter("StartElaborationTime", new Long(System.currentTimeMillis()));
		    // END TIME INFO------------------------------

		    if (arrayData != null) {
			if (request.isIntradayFrequency()) {
			    s = normalizeFramedIntradaySeries(request, arrayData);
			}
			else {
			    s = normalizeFramedSeries(request, arrayData);
			}
		    }
		    else {
			if (log.isLoggingError()) {
			    String dataToPrint = response;
			    if (dataToPrint != null) {
				dataToPrint = dataToPrint.replace((char)31,'u');
				dataToPrint = dataToPrint.replace((char)30,'r');
			    }
			    log.logError(this, " getSeries SERIES Unparsable ChartRequest = " + request + " response " + dataToPrint);
			}
		    }
		}
	    }
	    else {
		if (log.isLoggingError())
		    log.logError(this, " getSeries No response for request " + request);
	    }
	    // Time Info--------------------------------------------------
	    sti.addParameter("EndElaborationTime", new Long(System.currentTimeMillis()));
	    // END Time Info----------------------------------------------
	    return s;
	}
	catch (Exception e) {
	    e.printStackTrace();
	    if (log.isLoggingError()) {
		String dataToPrint = response;
		if (dataToPrint != null) {
		    dataToPrint = dataToPrint.replace((char)31,'u');
		    dataToPrint = dataToPrint.replace((char)30,'r');
		}
		log.logError(this, " getSeries ERRORE chartRequest = " + request + " dataToPrint " + dataToPrint);
	    }
	    throw new IWException(e.getMessage(), 333100, e);
	}
	finally {
	    // TimeINfo -----------
	    if (statisticTimeAgent != null) {
		statisticTimeAgent.addRequest(sti);
	    }
	    // END TimeINfo -------
	    if (TuningService.getDefaultTuner().isTuningEnabled()) {
		TuningService.getDefaultTuner().out(eventsIds, tunerid, null);
	    }
	}
    }

    /**
     * Translates the request, then asks the TCP manager for a reply up to maxRetry times, stopping
     * at the first non-null one. Returns null when every attempt throws or returns null;
     * translation exceptions are not caught and reach the caller.
     */
    private String doRequest(ChartRequest chartRequest, StatisticTimeInfo statisticTimeInfo) throws IWException, RequestTranslationException {

	long tunerid = 0;
	String eventsIds[] = null;

	if (TuningService.getDefaultTuner().isTuningEnabled()) {
	    eventsIds =
		new String[] {
		    "charting",
		    "getSeries",
		    "getITSCSerie",
		    "viewtype-" + chartRequest.getViewType(),
		    "frequency-" + chartRequest.getFrequency() };
	    tunerid = TuningService.getDefaultTuner().in(eventsIds, null);
	}
	try {
	    // The translator's result must be a String array of at least two elements: [0] is the
	    // request text sent over TCP and [1] a code passed along with it.
	    String[] array = (String[]) requestTranslator.translateRequest(chartRequest, statisticTimeInfo);

	    String talRequest = array[0];
	    String codRtk = array[1];

	    if (log.isLoggingInfo()) {
		log.logInfo(this, "talRequest: " + talRequest);
	    }
	    // Example: with maxRetry 3, a first attempt that throws and a second that returns null are
	    // each followed by another try, so at most three calls are made.
	    int retry = (maxRetry > 0) ? maxRetry : 1;

	    String response = null;
	    for (int attempt = 0; (attempt < retry) && (response == null); attempt++) {
		try {
		    response = tcpAcquirerManager.acquireRequest(talRequest, codRtk, statisticTimeInfo);
		}
		catch (Exception e) {
		    // Failures are printed and swallowed so the loop can try again; if all attempts fail
		    // the caller only sees null.
		    e.printStackTrace();
		}
	    }
	    return response;
	}
	finally {

	    if (TuningService.getDefaultTuner().isTuningEnabled()) {
				TuningService.getDefaultTuner().out(eventsIds, tunerid, null);
	    }
	}
    }

    /**
     * Splits the raw reply on '|' and keeps the last token containing 'M', char 31, 900 as header
     * and the last containing 'C', char 31, 900 as data; one token may be both.
     */
    protected TalPoint[] parseResponse(String result0) {
	StringTokenizer st0 = new StringTokenizer(result0, "|");
	String anagStr = null;
	String dataStr = null;

	while (st0.hasMoreTokens()) {
	    String str = st0.nextToken();

	    int anagStart = str.indexOf("M\u001f900");
	    if (anagStart >= 0) {
		anagStr = str;
	    }

	    int dataStart = str.indexOf("C\u001f900");
	    if (dataStart >= 0) {
		dataStr = str;
	    }
	}

	// SimpleDateFormat holds mutable parse state, so building formats per call keeps concurrent
	// requests from sharing one; Locale.US makes '.' the decimal and ',' the grouping separator.
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	NumberFormat decimalFormat = NumberFormat.getNumberInstance(Locale.US);
	NumberFormat integerFormat = NumberFormat.getIntegerInstance(Locale.US);

	// A null data token makes parseDataResponse log and return null; a null header token gives a
	// null encoding, which parseDouble treats as plain decimal.
	return parseDataResponse(dataStr, foundEncoding(anagStr), dateFormat, integerFormat, decimalFormat);
    }

    /**
     * Same token selection as parseResponse, but the data token is parsed as tick-by-tick points.
     */
    protected TbtTalPoint[][] parseTbTResponse(String result0) {
	StringTokenizer st0 = new StringTokenizer(result0, "|");
	String anagStr = null;
	String dataStr = null;

	while (st0.hasMoreTokens()) {
	    String str = st0.nextToken();

	    int anagStart = str.indexOf("M\u001f900");
	    if (anagStart >= 0) {
		anagStr = str;
	    }

	    int dataStart = str.indexOf("C\u001f900");
	    if (dataStart >= 0) {
		dataStr = str;
	    }
	}

	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	NumberFormat decimalFormat = NumberFormat.getNumberInstance(Locale.US);
	NumberFormat integerFormat = NumberFormat.getIntegerInstance(Locale.US);

	return parseTbTResponse(dataStr, foundEncoding(anagStr), dateFormat, integerFormat, decimalFormat);
    }

    /**
     * Parses the data token into three arrays grouped by point type, [0] type 0, [1] type 1, [2]
     * type 2, each in reply order. Returns null when the data marker or the first tick field is
     * missing; points of any other type, including -1 from a failed parse, are dropped.
     */
    protected TbtTalPoint[][] parseTbTResponse(String result, String encoding, DateFormat dateFormat, NumberFormat integerFormat, NumberFormat decimalFormat) {
	TbtTalPoint[] arrayData = null;
	int tradeCount = 0;
	int askCount = 0;
	int bidCount = 0;

	// Adding 2 cuts the leading 'C' and char 31, so the remaining text begins with 900.
	int start = (result != null) ? result.indexOf("C\u001f900") : -1;
	if (start >= 0) {
	    result = result.substring((start + 2), result.length());

	    // The search runs on text that starts with 900, so a match at index 0 cannot occur and
	    // only a missing field (-1) fails this test.
	    int dataIndex = result.indexOf("\u001f100");
    	if (dataIndex > 0 ) {
		    // Cutting here drops every field before the ticks; the tokenizer then skips the
		    // leading separator, so the first token starts with 100.
		    result = result.substring(dataIndex );
		    StringTokenizer st = new StringTokenizer(result, "\u001f");
		    // Sized to the token count as an upper bound; slots for tokens that are not ticks or
		    // have an unknown type stay null and are skipped when regrouping.
		    arrayData = new TbtTalPoint[st.countTokens()];

		    int i = 0;
		    while (st.hasMoreTokens()) {
		        String datum = st.nextToken();
		        if (datum.startsWith("100\u001e")) {
			    TbtTalPoint point = parseTbtTalPoint(datum, encoding, dateFormat, integerFormat, decimalFormat);

				// A failed time is only logged; parsing stopped at the time field, so such a point
				// keeps type -1 and the type checks below drop it.
				if (point.getTime() == UNDEF_VALUE_LONG) {
				    if (log.isLoggingError()) {
						String dataToPrint = datum;
						dataToPrint = dataToPrint.replace((char)31,'u');
						dataToPrint = dataToPrint.replace((char)30,'r');
						log.logError(this, "ERRORE parseTbTResponse errore tempo datum = " + dataToPrint);
				    }
				 }
		
			    if (point.getType() ==  0) {
				tradeCount++;
				arrayData[i] = point;
				i++;
			    }
			    else if (point.getType() ==  2) {
				askCount++;
				arrayData[i] = point;
				i++;
			    }
			    else if (point.getType() ==  1) {
				bidCount++;
				arrayData[i] = point;
				i++;
			    }
		        }
	        }
		}
	    else {
	        if (log.isLoggingError()) {
		    String dataToPrint = result;
		    dataToPrint = dataToPrint.replace((char)31,'u');
		    dataToPrint = dataToPrint.replace((char)30,'r');
		    log.logError(this, "parseTbTResponse ERRORE not found TICKBYTICK_VALUE_FIELD_PREFIX " + dataToPrint);
	        }
        }
    }
	else {
	    if (log.isLoggingError()) {
		String dataToPrint = result;
		if (dataToPrint != null) {
				dataToPrint = dataToPrint.replace((char)31,'u');
				dataToPrint = dataToPrint.replace((char)30,'r');
		}
		log.logError(this, "parseTbTResponse ERRORE not found DATA_START_PREFIX " + dataToPrint);
	    }
	}

	TbtTalPoint[][] data = null;
	// Two passes: the counts from the first pass size each group exactly, and this loop copies
	// points in reply order. Example: types 0, 1, 0, 2 give [p0, p2], [p1] and [p3].
	if (arrayData != null && arrayData.length > 0 ) {
		data = new TbtTalPoint[3][];
		data[0] = new TbtTalPoint[tradeCount];
		data[1] = new TbtTalPoint[bidCount];
		data[2] = new TbtTalPoint[askCount];

		int tradeIndex = 0;
		int bidIndex = 0;
		int askIndex = 0;

		for (int i = 0; i < arrayData.length; i++) {
				if (arrayData[i] != null) {
					if (arrayData[i].getType() == 0) {
						data[0][tradeIndex] = arrayData[i];
						tradeIndex++;
					}
					else if (arrayData[i].getType() == 1) {
						data[1][bidIndex] = arrayData[i];
						bidIndex++;
					}
					else if (arrayData[i].getType() == 2) {
						data[2][askIndex] = arrayData[i];
						askIndex++;
					}
				}
		}
			
	}

	return data;
    }

    /**
     * Parses the data token into one TalPoint per char-31 token after the first candle field,
     * which starts with 63 and char 30. Tokens that are not candles still take a slot as a point
     * with every value at -9999, so the length equals the token count. Logs and returns null when
     * the data marker or first candle field is missing.
     */
    protected TalPoint[] parseDataResponse(String result, String encoding, DateFormat dateFormat, NumberFormat integerFormat, NumberFormat decimalFormat) {
	TalPoint[] arrayData = null;

	int start = (result != null) ? result.indexOf("C\u001f900") : -1;
	if (start >= 0) {
	    result = result.substring((start + 2), result.length());

	    // Searched in text that starts with 900, so only a missing field (-1) fails the check.
	    int dataIndex = result.indexOf("\u001f63");
    	if (dataIndex > 0 ) {
	        result = result.substring(dataIndex );
		    StringTokenizer st = new StringTokenizer(result, "\u001f");
		    arrayData = new TalPoint[st.countTokens()];
		    int i = 0;
		    while (st.hasMoreTokens()) {
		        String datum = st.nextToken();
		        if (datum.startsWith("63\u001e")) {
						    TalPoint point = parseTalPoint(datum, encoding, dateFormat, integerFormat, decimalFormat);

						    // A point whose time failed to parse is kept with time -9999; only a
						    // log line marks it.
						    if (point.getTime() == UNDEF_VALUE_LONG) {
							    if (log.isLoggingError()) {
									String dataToPrint = datum;
											dataToPrint = dataToPrint.replace((char)31,'u');
											dataToPrint = dataToPrint.replace((char)30,'r');
									log.logError(this, "ERRORE parseDataResponse errore tempo datum = " + dataToPrint);
							    }
							 }
						    arrayData[i] = point;
		        } else {
		        	// Non-candle tokens become fully undefined placeholders instead of null slots,
		        	// so callers never meet null elements.
		        	long time = UNDEF_VALUE_LONG;
		              double open = UNDEF_VALUE_DOUBLE;
		              double high = UNDEF_VALUE_DOUBLE;
		              double low = UNDEF_VALUE_DOUBLE;
		              double close = UNDEF_VALUE_DOUBLE;
		              long volume = UNDEF_VALUE_LONG;
		              arrayData[i] = new TalPoint(time, open, high, low, close, volume);
				}
				i++;
			    }
			} else {
			if (log.isLoggingError()) {
			    String dataToPrint = result;
					    dataToPrint = dataToPrint.replace((char)31,'u');
					    dataToPrint = dataToPrint.replace((char)30,'r');
			    log.logError(this, "parseDataResponse ERRORE not found CANDLE_VALUE_FIELD_PREFIX dataResult = " + dataToPrint);
			}
	    }
	}
	else {
	    if (log.isLoggingError()) {
		String dataToPrint = result;
		if (dataToPrint != null) {
				dataToPrint = dataToPrint.replace((char)31,'u');
				dataToPrint = dataToPrint.replace((char)30,'r');
		}
		log.logError(this, "parseDataResponse ERRORE not found DATA_START_PREFIX dataResult = " + dataToPrint);
	    }
	}
	return arrayData;
    }

    /**
     * Parses one tick token, fields separated by char 30 in the order time, type, price, into a
     * TbtTalPoint. Each field starts undefined (-9999, type -1) and keeps that value if its own
     * parse fails.
     */
    protected TbtTalPoint parseTbtTalPoint(String datum, String encoding, DateFormat dateFormat, NumberFormat integerFormat, NumberFormat decimalFormat) {
	long time = UNDEF_VALUE_LONG;
	double prc = UNDEF_VALUE_DOUBLE;
    int type = -1;

	    try {
		// Il datum deve avere una forma del genere = 100U2003-08-14 17:22:37U2U1600.25

		  String prefix = "100\u001e";
		  // The prefix is cut only if present; a token without it is parsed from its start.
		  int j = datum.indexOf(prefix);
		  if (j >= 0) {
		    datum = datum.substring(j + prefix.length());
		  }


		    StringTokenizer st = new StringTokenizer( datum, "\u001e");

		    int i = 0;
		    boolean noTime = false;
		    // A bad time ends the loop, leaving type -1 and the price undefined.
		    while ((!noTime) && (st.hasMoreElements()))
		    {

		        String value = st.nextToken();
		        // StringTokenizer returns no empty tokens, so adjacent separators collapse and
		        // shift later fields down one position; whitespace-only tokens are not parsed but
		        // still advance i.
		        if (value != null && value.trim().length() > 0) {

			        if (i == 0) {
					    // lettura tempo
			            try {
		                    Date d = dateFormat.parse(value);
		                    time = d.getTime();
				    
			            }
			            catch (Exception e) {
			    			if (log.isLoggingError()) {
			    			    log.logError(this, " parseTbtTalPoint parse time value = " + value+" datum = " + datum);
			    			}
			                e.printStackTrace();
			                time = UNDEF_VALUE_LONG;
			                noTime = true;
		            	}
			            
					} else if (i == 1) {
					    // lettura tipo
						try {
							// getIntegerInstance parses only the integer part, so "2.5" yields
							// type 2.
							type = integerFormat.parse(value).intValue();
						}
						catch (Exception e) {
			    			if (log.isLoggingError()) {
			    			    log.logError(this, " parseTbtTalPoint parse type value = " + value+" datum = " + datum);
			    			}
							e.printStackTrace();
							type = -1;
						}

				    } else if (i == 2) {
					    // lettura valore
						prc = parseDouble(value, encoding, decimalFormat);
				    }
			    }
			    i++;
		    }
	    }
		catch (Exception e) {
			    if (log.isLoggingError()) {
					log.logError(this, " parseTbtTalPoint ERROR datum = " + datum + " encoding = " + encoding);
			    }

			    e.printStackTrace();
		}
	    return new TbtTalPoint(type, time, prc);
    }

    /**
     * Returns the text after the field marker 35 plus char 30 in the header token, running to the
     * end of that token. Returns null when the header is null, lacks its marker or lacks that
     * field; parseDouble inspects only the code's first character, except for the exact value "v".
     */
    private String foundEncoding(String anagResult) {
	if (anagResult == null) {
	    return  null;
	}
	int anagStart = anagResult.indexOf("M\u001f900");
	String encoding = null;
	if (anagStart >= 0) {
	    String result = anagResult.substring((anagStart + 2), anagResult.length());

	    int dataIndex = result.indexOf("35\u001e");
	    if (dataIndex > 0) {
		result = result.substring(dataIndex);

		// result begins with the three-character marker, so length greater than 3 guarantees a
		// non-empty code; a marker at the very end leaves encoding null.
		if (result != null && result.length() > 3) {
		    int i = "35\u001e".length();
		    encoding = result.substring(i, result.length());
		}
		}
    	    }

	// A missing code is logged here, and parseDouble then parses prices as plain decimals; a null
	// header returned earlier without a log line.
	if (encoding == null) {
			if (log.isLoggingError()) {
		    	String toPrint = anagResult;
						toPrint = toPrint.replace((char)31,'u');
						toPrint = toPrint.replace((char)30,'r');
		    	log.logError(this, "foundEncoding ERRORE not found ANAG_START_PREFIX anagResult = " + toPrint);
			}
    }
	return encoding;
    }

    /**
     * Parses one candle token into a TalPoint: prefix 63 plus char 30, then time, open, high, low,
     * close and volume separated by char 30. Any field that is absent or fails keeps -9999.
     */
    protected TalPoint parseTalPoint(String datum, String encoding, DateFormat dateFormat, NumberFormat integerFormat, NumberFormat decimalFormat) {
      String prefix = "63\u001e";
      int j = datum.indexOf(prefix);
      if (j >= 0) {
        datum = datum.substring(j + prefix.length());
      }
      StringTokenizer st = new StringTokenizer(datum, "\u001e");
      long time = UNDEF_VALUE_LONG;
      double open = UNDEF_VALUE_DOUBLE;
      double high = UNDEF_VALUE_DOUBLE;
      double low = UNDEF_VALUE_DOUBLE;
      double close = UNDEF_VALUE_DOUBLE;
      long volume = UNDEF_VALUE_LONG;
      int i = 0;
      boolean noTime = false;
      // A bad time ends the loop, so the point carries -9999 for time and every price, and
      // parseDataResponse logs it.
      while ((!noTime) && st.hasMoreElements()) {
        String value = st.nextToken();

        if (value != null && value.trim().length() > 0)
        {
          if (i == 0) {
            // lettura tempo
            try {
              Date d = dateFormat.parse(value);
              time = d.getTime();
            }
            catch (Exception e) {
              if (log.isLoggingError()) {
                log.logError(this, " ERRORE dateFormat data = " + value+" datum = " + datum);
              }
              e.printStackTrace();
              time = UNDEF_VALUE_LONG;
              noTime = true;
            }
          }
          else if (i == 1) {
            open = parseDouble(value, encoding, decimalFormat);
            if (open == UNDEF_VALUE_DOUBLE) {
            	if (log.isLoggingError()) {
            		log.logError(this, "Errore open is undefvalue value = " + value+" encoding = "+ encoding+" datum = " + datum);
            	}
            }
          }
          else if (i == 2) {
            high = parseDouble(value, encoding, decimalFormat);
            if (high == UNDEF_VALUE_DOUBLE) {
            	if (log.isLoggingError()) {
            		log.logError(this, "Errore high is undefvalue value = " + value+" encoding = "+ encoding+" datum = " + datum);
            	}
            }
          }
          else if (i == 3) {
            low = parseDouble(value, encoding, decimalFormat);
            if (low == UNDEF_VALUE_DOUBLE) {
            	if (log.isLoggingError()) {
            		log.logError(this, "Errore low is undefvalue value = " + value+" encoding = "+ encoding+" datum = " + datum);
            	}
            }
          }
          else if (i == 4) {
            close = parseDouble(value, encoding, decimalFormat);
            if (close == UNDEF_VALUE_DOUBLE) {
            	if (log.isLoggingError()) {
            		log.logError(this, "Errore close is undefvalue value = " + value+" encoding = "+ encoding+" datum = " + datum);
            	}
            }
          }
          else if (i == 5) {
            try {
              // The volume is narrowed by intValue before widening to long, so values above
              // 2147483647 wrap; getIntegerInstance ignores any fractional part.
              volume = integerFormat.parse(value).intValue();
            }
            catch (Exception e) {
              if (log.isLoggingError()) {
                log.logError(this, "ERRORE integerFormat volume = " + value+" datum = " + datum);
              }
              e.printStackTrace();
              volume = UNDEF_VALUE_LONG;
            }
          }

          // an all-zero candle is undefined; a partly zero one is filled from its other prices
          if (open == 0 && high == 0 && low == 0 && close == 0) {
            open = UNDEF_VALUE_DOUBLE;
            high = UNDEF_VALUE_DOUBLE;
            low = UNDEF_VALUE_DOUBLE;
            close = UNDEF_VALUE_DOUBLE;
          }
          else if (open == 0 || high == 0 || low == 0 || close == 0) {
            // This check runs after each field is read. A zero close is filled from open, then
            // low, then high: open 10, high 11, low 9, close 0 gives close 10. Open then prefers
            // close, low, high; low and high prefer close, then open.
            if (close == 0){    	
              if (open != 0) {
        	    close = open;
        	  }
              else if (low != 0) {
            	    close = low;
            	  }
              else if (high != 0) {
            	    close = high;
            	  }
          	}
            
            if (open == 0) {
              if (close != 0) {
            	    open = close;
            	  }
              else if (low != 0) {
            	    open = low;
            	  }
              else if (high != 0) {
            	    open = high;
            	  }
          	}

            if (low == 0) {
              if (close != 0) {
            	    low = close;
            	  }
              else if (open != 0) {
            	    low = open;
            	  }
              else if (high != 0) {
            	    low = high;
            	  }
          	}

            if (high == 0) {
              if (close != 0) {
            	    high = close;
            	  }
              else if (open != 0) {
            	    high = open;
            	  }
              else if (low != 0) {
            	    high = low;
            	  }
          	}
        }

          if (open == 0 && high == 0 && low == 0 && close == 0) {
            open = UNDEF_VALUE_DOUBLE;
            high = UNDEF_VALUE_DOUBLE;
            low = UNDEF_VALUE_DOUBLE;
            close = UNDEF_VALUE_DOUBLE;
          }
          else if (open == 0 || high == 0 || low == 0 || close == 0) {
            if (close == 0){
              if (open != 0) {
        	    close = open;
        	  }
              else if (low != 0) {
            	    close = low;
            	  }
              else if (high != 0) {
            	    close = high;
            	  }
          	}

            if (open == 0) {
              if (close != 0) {
            	    open = close;
            	  }
              else if (low != 0) {
            	    open = low;
            	  }
              else if (high != 0) {
            	    open = high;
            	  }
          	}

            if (low == 0) {
              if (close != 0) {
            	    low = close;
            	  }
              else if (open != 0) {
            	    low = open;
            	  }
              else if (high != 0) {
            	    low = high;
            	  }
          	}

            if (high == 0) {
              if (close != 0) {
            	    high = close;
            	  }
              else if (open != 0) {
            	    high = open;
            	  }
              else if (low != 0) {
            	    high = low;
            	  }
          	}
        }
        }  // end if value null
        i++;
      }

      return new TalPoint(time, open, high, low, close, volume);
    }

    /**
     * Chooses the parser by the first letter of the encoding code. Null or e, d, c, b, a, i, n, o,
     * p, w, y parse plain decimals; f, g, h, j, k, l, q, r parse fractions in halves through
     * 256ths; u or exactly v use 32nds; any other code parses as a decimal.
     */
    private double parseDouble(String value, String encoding, NumberFormat decimalFormat) {
	double result = -9999;

	// plain decimal encodings
	if ((encoding == null) || encoding.startsWith("e") || encoding.startsWith("d") || encoding.startsWith("c")
		|| encoding.startsWith("b") || encoding.startsWith("a") || encoding.startsWith("i")
		|| encoding.startsWith("n") || encoding.startsWith("o") || encoding.startsWith("p") || encoding.startsWith("w")
		|| encoding.startsWith("y")) {
	    result = parseDecimal(value, decimalFormat);
	}

	// fractional encodings
	else if (encoding.startsWith("f")) {
	    result = parseFractional(value, 2, decimalFormat);
	}
	else if (encoding.startsWith("g")) {
	    result = parseFractional(value, 4, decimalFormat);
	}
	else if (encoding.startsWith("h")) {
	    // Example with code h: "100^5" gives 100 + 5/8 = 100.625.
	    result = parseFractional(value, 8, decimalFormat);
	}
	else if (encoding.startsWith("j")) {
	    result = parseFractional(value, 16, decimalFormat);
	}
	else if (encoding.startsWith("k")) {
	    result = parseFractional(value, 32, decimalFormat);
	}
	else if (encoding.startsWith("l")) {
	    result = parseFractional(value, 64, decimalFormat);
	}
	else if (encoding.startsWith("q")) {
	    result = parseFractional(value, 128, decimalFormat);
	}
	else if (encoding.startsWith("r")) {
	    result = parseFractional(value, 256, decimalFormat);
	}
	else if (encoding.startsWith("u") || encoding.equals("v")) {
	    result = parseFractional(value, 32, decimalFormat);
	}
	else {
	    result = parseDecimal(value, decimalFormat);
	}

	return result;
    }

    /**
     * NumberFormat.parse reads the longest valid leading number, so "12.5x" gives 12.5; text with
     * no leading number is logged and yields -9999.
     */
    private double parseDecimal(String value, NumberFormat decimalFormat) {
	double result = UNDEF_VALUE_DOUBLE;
	try {
	    result = decimalFormat.parse(value).doubleValue();
	}
	catch (Exception e) {
		if (log.isLoggingError()) {
	    	log.logError(this, " parseDouble_0 parse type value = " + value);
		}
	    e.printStackTrace();
	}
	return result;
    }

    /**
     * Splits the value at the first '^' past index 0, else the first '-', else the first space; a
     * separator at index 0 never splits. The part after the split is either an explicit a/b
     * fraction or a count of 1/fract units.
     */
    private double parseFractional(String value, double fract, NumberFormat decimalFormat) {
	double result = UNDEF_VALUE_DOUBLE;

	String intero = null;
	String decimale = null;
	String prima = null;
	String dopo = null;
	int i = value.indexOf("^");
	if (i > 0) {
	    intero = value.substring(0, i);
	}
	else {
	    i = value.indexOf("-");
	    if (i > 0) {
		intero = value.substring(0, i);
	    }
	    else {
		i = value.indexOf(" ");
		if (i > 0) {
		    intero = value.substring(0, i);
		}
	    }
	}
	if (intero == null) {
	    intero = value;
	}
	// i still holds the last search result, so decimale is set only when one of the three
	// separators was found past index 0.
	if (i > 0) {
	    decimale = value.substring(i + 1, value.length());

	}

	try {
	    result = decimalFormat.parse(intero).doubleValue();
	    double temp = 0;
	    if (decimale != null) {
		int j = decimale.indexOf('/');
		// Explicit fraction: "100 3/8" gives 100 + 3/8 = 100.375, whatever fract is.
		if (j > 0) {
		    prima = decimale.substring(0, j).trim();
		    dopo = decimale.substring(j + 1, decimale.length()).trim();
		    temp = decimalFormat.parse(prima).doubleValue() / decimalFormat.parse(dopo).doubleValue();
		    result = result + temp;
		}
		else {
		    decimale = decimale.trim();

		    prima = null;
		    dopo = null;
		    // Otherwise the first two characters count whole 1/fract units, and any rest adds a
		    // sub-unit: "5" or "+" adds 0.5, "2" adds 0.25, "7" adds 0.75, anything else adds
		    // nothing. With fract 32, "100-165" gives 100 + 16.5/32 = 100.515625.
		    if (decimale.length() > 2) {
			prima = decimale.substring(0, 2);
			dopo = decimale.substring(2, decimale.length());
		    }
		    else {
			prima = decimale;
		    }
		    temp = decimalFormat.parse(prima).doubleValue();

		    if (dopo != null) {
			dopo = dopo.trim();
			if (dopo.equals("5") || dopo.equals("+")) {
			    temp = temp + 0.5;
			}
			else if (dopo.equals("2")) {
			    temp = temp + 0.25;
			}
			else if (dopo.equals("7")) {
			    temp = temp + 0.75;
			}
		    }

		    temp = temp / fract;
		    result = result + temp;
		}
	    }
	}
	catch (Exception e) {
		// If the integer part parsed but the fraction did not, result keeps the integer part
		// alone; only a failing integer part leaves -9999. A zero denominator in a/b does not
		// throw: double division gives Infinity.
		if (log.isLoggingError()) {
	    	log.logError(this, " parseDouble_1 fract = " + fract + " value = " + value + " intero = " + intero + " decimale = " + decimale + " prima = " + prima + " dopo = " + dopo);
		}
	    e.printStackTrace();
	}


	return result;
    }


    /**
     * Only IllegalArgumentException from the repository is converted, to IWException code 333101;
     * other runtime exceptions pass through unchanged.
     */
    @Override
    public MarketCalendar getCaldendar(MarketInfos.MarketInfosKey key) throws IWException {
	MarketCalendar calendar = null;
	try {
	    calendar = marketsInfosRepository.getCalendar(key);
	    return calendar;
	}
	catch (IllegalArgumentException e) {
	    throw new IWException("Invalid calendar request!", 333101, e);
	}
    }

    /**
     * The translator must be an AbstractTraslator or the cast throws ClassCastException;
     * translation failures become IWException 333100 without cause.
     */
    @Override
    public MarketCalendar getFramedCalendar(ChartRequest request) throws IWException {
	AbstractTraslator trans = (AbstractTraslator) requestTranslator;
	try {
	    return getCaldendar(trans.translateCalendarRequest(request));
	}
	catch (RequestTranslationException e) {
	    throw new IWException(e.getMessage(), 333100);
	}
    }


    /**
     * Converts candles for non-intraday frequencies into a Series. It keeps the newest
     * maxPointNumber candles, adjusts times for frequency codes 10 and 11, scales prices by the
     * optional multiplier and fills missing open, high and low from close. Every kept candle
     * becomes a row, even one whose values are all -9999.
     */
    private Series normalizeFramedSeries(ChartRequest request, TalPoint[] talData) {

	long tunerid = 0;

	String eventsIds[] = null;
	if (TuningService.getDefaultTuner().isTuningEnabled()) {
	    eventsIds = new String[] { "charting", "getSeries", "normalizeFramedSeries" };
	    tunerid = TuningService.getDefaultTuner().in(eventsIds, null);
	}



	try {

	    // Parameter "8" is an optional BigDecimal multiplier; when it is absent, prices are copied
	    // as parsed.
	    BigDecimal rtkMult = (BigDecimal) request.getParameter("8");

	    MarketInfos marketInfos = (MarketInfos) request.getParameter("MARKETINFOS");

	    Calendar internalCalendar = Calendar.getInstance();
	    // Needs a MARKETINFOS parameter with a calendar; without it this throws
	    // NullPointerException, which getSeries reports as IWException 333100.
	    long marketOpening = marketInfos.getCalendar().getOpenTime(internalCalendar).getTime();

	    // The series capacity equals the number of candles kept, talData.length - startPoint.
	    int startPoint = getStartPoint(request, talData);
	    Series series =
		new SeriesImpl(
			request.getInstrumentId(),
			request.getFrequency(),
			request.getViewType(),
			talData.length - startPoint,
			ColumnsFactory.getColumns(request.getViewType()));


	    Column[] cols = series.getColumns();
	    // get all the data column id
	    int timeColId = Column.findColumn(cols, "TIME").getIndex();
	    int closeColId = Column.findColumn(cols, "CLOSE").getIndex();
	    int openColId = Column.findColumn(cols, "OPEN").getIndex();
	    int highColId = Column.findColumn(cols, "HIGH").getIndex();
	    int lowColId = Column.findColumn(cols, "LOW").getIndex();
	    int volumeColId = Column.findColumn(cols, "VOLUME").getIndex();

			double intraDayVolume = 0;
	    // end get all the data column id

	    double values[] = null;

	    long lastTime = 0;
	    for (int pointPos = startPoint; pointPos < talData.length; pointPos++) {
		values = new double[cols.length];
		TalPoint point = talData[pointPos];

		long t = getFramedSeriesTime(request.getFrequency(), point.getTime());

		double open = UNDEF_VALUE_DOUBLE;
		double close = UNDEF_VALUE_DOUBLE;
		double high = UNDEF_VALUE_DOUBLE;
		double low = UNDEF_VALUE_DOUBLE;


		if (rtkMult == null) {
		    open = point.getOpen();
		    close = point.getClose();
		    high = point.getHigh();
		    low = point.getLow();
		}
		else {
		    // Undefined prices are not scaled, so they stay exactly -9999. Scaling goes through
		    // the decimal string: 1.1 times 100 gives 110.0 instead of the binary product
		    // 110.00000000000001.
		    if (point.getOpen() != UNDEF_VALUE_DOUBLE) {
                open = new BigDecimal(Double.toString(point.getOpen())).multiply(rtkMult).doubleValue();
		    }
		    if (point.getClose() != UNDEF_VALUE_DOUBLE) {
                close = new BigDecimal(Double.toString(point.getClose())).multiply(rtkMult).doubleValue();
		    }
		    if (point.getHigh() != UNDEF_VALUE_DOUBLE) {
                high = new BigDecimal(Double.toString(point.getHigh())).multiply(rtkMult).doubleValue();
		    }
		    if (point.getLow() != UNDEF_VALUE_DOUBLE) {
                low = new BigDecimal(Double.toString(point.getLow())).multiply(rtkMult).doubleValue();
		    }
		}
		double volume = point.getVolume();
		if(volume > 0 && t > marketOpening){
			intraDayVolume += volume;
		}


		// missing prices take the close
		if (high == UNDEF_VALUE_DOUBLE && close != UNDEF_VALUE_DOUBLE) {
		    high = close;
		}
		if (low == UNDEF_VALUE_DOUBLE && close != UNDEF_VALUE_DOUBLE) {
		    low = close;
		}

		if (open == UNDEF_VALUE_DOUBLE && close != UNDEF_VALUE_DOUBLE) {
		    open = close;
		}

		values[timeColId] = t;
		values[closeColId] = close;
		values[openColId] = open;
		values[highColId] = high;
		values[volumeColId] = volume;
		values[lowColId] = low;

		series.addPointValues(values);

		// lastTime ends as the adjusted time of the newest candle and is set on the series only
		// when positive.
		lastTime = t;
	    }
		if (lastTime > 0) {
		    series.setLastPointTime(lastTime);
		}
		if (log.isLoggingInfo()) {
		    log.logInfo(this, "the first request was terminated with this lastTime " + new Date(lastTime));
		}
		if (request.isIntradayFrequency()){
					if (lastTime < marketOpening){
							if (log.isLoggingDebug()) {
								log.logDebug(this, "lasttime of retrived intradey series is less thant current market opentime, so I set it at the open: " +" lasttime " + new Date(lastTime) + " marketopening " +new Date(marketOpening));
							}
							lastTime = marketOpening;
			} else {
								if (log.isLoggingDebug()) {
									log.logDebug(this, "the retrived intraday series has the lasttime greater than the current market opentime: " +"lasttime" + new Date(lastTime));
								}
			}
	    }
	    return series;
	}
	finally {
	    if (TuningService.getDefaultTuner().isTuningEnabled()) {
			TuningService.getDefaultTuner().out(eventsIds, tunerid, null);
	    }
	}
    }

    /*
     * return true if the instrument id is negative or marketId is one of zeroVolumeMarketIds
     */
    private boolean isZeroVolumePermited(ChartRequest request, String marketId) {
    	boolean result = false;
    	String id = request.getInstrumentId();
    	int idNum = 0;
    	try
    	{
    	    // A non-numeric or null id throws NumberFormatException, which is printed and treated
    	    // as 0, so the market list decides. For example "-12" returns true for any market,
    	    // "ABC" only for listed markets.
    	    idNum = Integer.parseInt(id);
    	}
    	catch (NumberFormatException e)
    	{
    	    e.printStackTrace();
    	    idNum = 0;
    	}
    	if (idNum < 0) {
    		return true;
    	}
    	if (zeroVolumeMarketIds != null) {
    		// Stops at the first match; null entries in the list are skipped.
    		for (int i = 0; !result && i < zeroVolumeMarketIds.length; i++) {
    			if (zeroVolumeMarketIds[i] != null) {
    				result = zeroVolumeMarketIds[i].equals(marketId);
    			}
    		}
    	}
    	return result;
    }

    private Series normalizeFramedIntradaySeries(ChartRequest request, TalPoint[] talData) {

	// Builds an intraday Series. It keeps the newest maxPointNumber candles, shifts each by the
	// market's hour offsets, drops candles outside trading hours, blanks zero-volume candles
	// unless permitted, and stamps each row with the candle's end time. Rows are buffered in a
	// Vector because the kept count is known only after filtering.
	long tunerid = 0;

	String eventsIds[] = null;
	if (TuningService.getDefaultTuner().isTuningEnabled()) {
	    // Uses the same tuning event ids as normalizeFramedSeries, so both normalizers are
	    // measured under one name.
	    eventsIds = new String[] { "charting", "getSeries", "normalizeFramedSeries" };
	    tunerid = TuningService.getDefaultTuner().in(eventsIds, null);
	}



	try {

	    BigDecimal rtkMult = (BigDecimal) request.getParameter("8");

	    MarketInfos marketInfos = (MarketInfos) request.getParameter("MARKETINFOS");

	    Calendar internalCalendar = Calendar.getInstance();
	    long marketOpening = marketInfos.getCalendar().getOpenTime(internalCalendar).getTime();

	    // Base open and close times; for a week with a nonzero open offset the hours are replaced
	    // by that week's values, but the minutes are not.
	    int mktOpenHour = marketInfos.getCalendar().getMarketOpenHour();
	    int mktOpenMin = marketInfos.getCalendar().getMarketOpenMinute();
	    int mktCloseHour = marketInfos.getCalendar().getMarketCloseHour();
	    int mktCloseMin = marketInfos.getCalendar().getMarketCloseMinute();
	    int hoursOffset = marketInfos.getHoursOffset();
	    int startPoint = getStartPoint(request, talData);

	    Column[] cols = ColumnsFactory.getColumns(request.getViewType());

	    // get all the data column id
	    int timeColId = Column.findColumn(cols, "TIME").getIndex();
	    int closeColId = Column.findColumn(cols, "CLOSE").getIndex();
	    int openColId = Column.findColumn(cols, "OPEN").getIndex();
	    int highColId = Column.findColumn(cols, "HIGH").getIndex();
	    int lowColId = Column.findColumn(cols, "LOW").getIndex();
	    int volumeColId = Column.findColumn(cols, "VOLUME").getIndex();

			double intraDayVolume = 0;
	    // end get all the data column id

	    double values[] = null;

	    long lastTime = 0;
	    boolean flag = false;

	    // Membership in sMarket decides which hour lengths getIntradayTranslateTime returns for
	    // codes 12 and 13.
	    for (int i = 0; !flag && i < sMarket.length; i++) {
		if (marketInfos.getKey().getMarketId().equals(sMarket[i])) {
		    flag = true;
		}
	    }

	    // These writes go to instance fields shared by every call on this agent, and
	    // getIntradayTranslateTime reads them just below.
	    if (flag) {
		TWO_HOUR_MS = 2 * 60 * 60 * 1000;
		FOUR_HOUR_MS = 4 * 60 * 60 * 1000;
	    }
	    else {
		TWO_HOUR_MS = 3 * 60 * 60 * 1000;
		FOUR_HOUR_MS = 5 * 60 * 60 * 1000;
	    }

	    // Candle length for the frequency, e.g. code 4 gives 300000 ms; an unlisted code gives 0,
	    // so the end time equals the start time.
	    long translateTime = getIntradayTranslateTime(request.getFrequency());

	    Vector rows = new Vector(talData.length - startPoint);

    	boolean isZeroVolumePermitted = isZeroVolumePermited(request, marketInfos.getKey().getMarketId());

	    for (int pointPos = startPoint; pointPos < talData.length; pointPos++) {
					values = new double[cols.length];
					TalPoint point = talData[pointPos];

					Date candleStartTime = new Date(point.getTime());
					byte openoffset=0;
					int week=0;
					// With a nonzero market offset, each candle moves by that offset plus the
					// calendar's offset for the candle's week of year; e.g. offset 6 with week
					// offset -1 shifts a 03:00 candle to 08:00.
					if (hoursOffset!=0) {
						Calendar c = Calendar.getInstance();
						c.setTime(candleStartTime);
						week=c.get(Calendar.WEEK_OF_YEAR);
						openoffset = marketInfos.getCalendar().getMarketOpenHourOffset(week);
						c.add(Calendar.HOUR_OF_DAY, hoursOffset + openoffset);
						candleStartTime = c.getTime();
					}

					Date candleEndTime = new Date(candleStartTime.getTime() + translateTime);

					long time = candleStartTime.getTime();
					// Date.getHours and getMinutes use the default time zone, so the filter
					// compares local wall-clock hours and minutes.
					int candleStartH = candleStartTime.getHours();
					int candleStartM = candleStartTime.getMinutes();
					int candleEndH = candleEndTime.getHours();
					int candleEndM = candleEndTime.getMinutes();
					// Example for open 9:00, close 17:30 and 5-minute candles: 8:55-9:00 fails
					// every clause and is dropped, and 9:00-9:05 passes the opening-hour minute
					// test. 17:25-17:30 passes the closing-hour test, while 17:30-17:35 is
					// dropped.
					int openH = (openoffset==0 ? mktOpenHour: (int)marketInfos.getCalendar().getMarketOpenHour(week));
					int closeH = (openoffset==0 ? mktCloseHour: (int)marketInfos.getCalendar().getMarketCloseHour(week));

					// keep only candles that overlap the market's trading hours
					if(candleEndH > openH && candleStartH < closeH ||
						candleEndH == openH && candleEndM > mktOpenMin ||
						candleStartH == closeH && candleStartM < mktCloseMin
					) {
							double open = UNDEF_VALUE_DOUBLE;
							double close = UNDEF_VALUE_DOUBLE;
							double high = UNDEF_VALUE_DOUBLE;
							double low = UNDEF_VALUE_DOUBLE;

							if (rtkMult == null) {
									open = point.getOpen();
									close = point.getClose();
									high = point.getHigh();
									low = point.getLow();
							}
							else {
									if (point.getOpen() != UNDEF_VALUE_DOUBLE) {
				                		open = new BigDecimal(Double.toString(point.getOpen())).multiply(rtkMult).doubleValue();
									}
									if (point.getClose() != UNDEF_VALUE_DOUBLE) {
				                		close = new BigDecimal(Double.toString(point.getClose())).multiply(rtkMult).doubleValue();
									}
									if (point.getHigh() != UNDEF_VALUE_DOUBLE) {
				                		high = new BigDecimal(Double.toString(point.getHigh())).multiply(rtkMult).doubleValue();
									}
									if (point.getLow() != UNDEF_VALUE_DOUBLE) {
				                		low = new BigDecimal(Double.toString(point.getLow())).multiply(rtkMult).doubleValue();
									}
							}
							// Volume is kept as a double; a candle blanked below is still added as
							// a row with its time and volume.
							double volume = point.getVolume();
							if (volume > 0 && time > marketOpening) {
								intraDayVolume += volume;
							}

							// candles without volume are blanked unless zero volume is permitted
							if(volume <= 0 && !isZeroVolumePermitted) {
								open = UNDEF_VALUE_DOUBLE;
								close = UNDEF_VALUE_DOUBLE;
								high = UNDEF_VALUE_DOUBLE;
								low = UNDEF_VALUE_DOUBLE;
							} else {
								// missing prices take the close
								if (high == UNDEF_VALUE_DOUBLE && close != UNDEF_VALUE_DOUBLE) {
									high = close;
								}
								if (low == UNDEF_VALUE_DOUBLE && close != UNDEF_VALUE_DOUBLE) {
									low = close;
								}

								if (open == UNDEF_VALUE_DOUBLE && close != UNDEF_VALUE_DOUBLE) {
									open = close;
								}
							}
								// the point time is the end time of the candle
								values[timeColId] = time + translateTime;

								values[closeColId] = close;
								values[openColId] = open;
								values[highColId] = high;
								values[volumeColId] = (double)volume;
								values[lowColId] = low;

								rows.add(values);

								// lastTime keeps the start time of the last kept candle, while its
								// row stores the end time.
								lastTime = time;
	    	} //end if
	    }
	    // Columns are fetched again for the series, and rows are laid out by the indexes found
	    // earlier, so both calls must return the same layout.
	    Series series = new SeriesImpl(request.getInstrumentId(), request.getFrequency(), request.getViewType(), rows.size(), ColumnsFactory.getColumns(request.getViewType())) ;

	    for (int i = 0; i < rows.size(); i++)
	    {
			series.addPointValues((double [])rows.elementAt(i));
	    }

	    if (lastTime > 0) {
		series.setLastPointTime(lastTime);
	    }
	    if (log.isLoggingInfo()) {
		log.logInfo(this, "the first request was terminated with this lastTime " + new Date(lastTime));
	    }
	    if (request.isIntradayFrequency()){
		if (lastTime < marketOpening){
		    if (log.isLoggingDebug()) {
			log.logDebug(this, "lasttime of retrived intradey series is less thant current market opentime, so I set it at the open: " +" lasttime " + new Date(lastTime) + " marketopening " +new Date(marketOpening));
		    }
		    lastTime = marketOpening;
		} else {
		    if (log.isLoggingDebug()) {
			log.logDebug(this, "the retrived intraday series has the lasttime greater than the current market opentime: " +"lasttime" + new Date(lastTime));
		    }
		}
	    }
	    return series;
	}
	finally {
	    if (TuningService.getDefaultTuner().isTuningEnabled()) {
			TuningService.getDefaultTuner().out(eventsIds, tunerid, null);
	    }
	}
    }

    /**
     * Maps the intraday frequency code to a candle length in ms. Codes 1, 2, 3, 14, 4, 15, 16, 17,
     * 18 and 5 give 1 through 10 minutes in that order, and 6, 7 and 8 give 15, 30 and 60 minutes.
     * Codes 12 and 13 read TWO_HOUR_MS and FOUR_HOUR_MS as last set; any other code gives 0.
     */
    private long getIntradayTranslateTime(byte frequency) {

		long translateTime = 0;

		switch (frequency) {
		case 1: {
			translateTime = ONE_MINUTE_MS;
			break;
		}
		case 2: {
			translateTime = TWO_MINUTE_MS;
			break;
		}
		case 3: {
			translateTime = THREE_MINUTE_MS;
			break;
		}
		case 4: {
			translateTime = FIVE_MINUTE_MS;
			break;
		}
		case 5: {
			translateTime = TEN_MINUTE_MS;
			break;
		}
		case 6: {
			translateTime = QUARTER_OF_HOUR_MS;
			break;
		}
		case 7: {
			translateTime = HALF_AN_HOUR_MS;
			break;
		}
		case 8: {
			translateTime = HOUR_MS;
			break;
		}
		case 12: {
			translateTime = TWO_HOUR_MS;
			break;
		}
		case 13: {
			translateTime = FOUR_HOUR_MS;
			break;
		}
		case 14: {
			translateTime = FOUR_MINUTE_MS;
			break;
		}
		case 15: {
			translateTime = SIX_MINUTE_MS;
			break;
		}
		case 16: {
			translateTime = SEVEN_MINUTE_MS;
			break;
		}
		case 17: {
			translateTime = EIGHT_MINUTE_MS;
			break;
		}
		case 18: {
			translateTime = NINE_MINUTE_MS;
			break;
		}
		default: {
			break;
		}
		}
		return translateTime;
	}

    /**
     * Code 10 adds a fixed 435600000 ms. Code 11 moves the time to the last day of its month in
     * the default time zone, keeping the time of day: the 3rd of a 30-day month becomes the 30th.
     * Other codes return the time unchanged.
     */
    private long getFramedSeriesTime(byte frequency, long time) {

	// correzione istogramma mensile
	if (frequency == 10) {
	    return (time + 435600000L);
	}
	else if (frequency == 11) {
	    Calendar c = Calendar.getInstance();
	    c.setTimeInMillis(time);
	    int lastday = c.getActualMaximum(Calendar.DAY_OF_MONTH);
	    c.set(Calendar.DAY_OF_MONTH, lastday);
	    return c.getTimeInMillis();
	}
	else {
	    return time;
	}
    }

    /**
     * Index of the first point to keep, so only the newest maxPointNumber remain: 500 points with
     * a limit of 200 start at 300. A limit of 0, a negative limit, or one not below the length
     * keeps all.
     */
    private int getStartPoint(ChartRequest request, TalPoint[] talData) {
	int startPoint;
	int maxPoint = request.getMaxPointNumber();
	if (maxPoint > 0 && maxPoint < talData.length) {
	    startPoint = (talData.length-maxPoint);
	}
	else { 
	    startPoint = 0;
	}
	return startPoint;
    }

    /**
     * Turns ticks into rows of four Objects: slot 2 gets the shifted time as a Long and slot 3 the
     * price, scaled when parameter "8" is set; slots 0 and 1 stay null. On an exception the partly
     * filled array is returned, and rows not yet reached are null in every slot.
     */
    private Object[][] normalizeRealTimeArray(ChartRequest request, TbtTalPoint[] tbtData) {

		Object[][] series = null;
		long tunerid = 0;
		String eventsIds[] = null;
		if (TuningService.getDefaultTuner().isTuningEnabled()) {
		    eventsIds = new String[] { "charting", "getSeries", "normalizeRealTimeSeries" };
		    tunerid = TuningService.getDefaultTuner().in(eventsIds, null);
		}
		try {
		    series = new Object[tbtData.length][4];

				// Integer.MIN_VALUE marks totalOffset as not yet computed. The first point fixes
				// it from its own week, and later points reuse it even if they fall in another
				// week.
				int hoursOffset=Integer.MIN_VALUE;
				byte openoffset=0;
				int week=0;
				int totalOffset = Integer.MIN_VALUE;

			BigDecimal rtkMult = (BigDecimal) request.getParameter("8");

		    for (int pointPos = 0; pointPos < tbtData.length; pointPos++) {
				TbtTalPoint point = tbtData[pointPos];

				Date candleStartTime = new Date(point.getTime());

				// MARKETINFOS is required; it is read for every point but used only for the first.
				MarketInfos marketInfos = (MarketInfos) request.getParameter("MARKETINFOS");

				// the hour offset is computed on the first point and reused for the others
				if (totalOffset == Integer.MIN_VALUE) {
					hoursOffset = marketInfos.getHoursOffset();
					openoffset=0;
					week=0;
					if (hoursOffset!=0) {
						Calendar c = Calendar.getInstance();
						c.setTime(candleStartTime);
						week=c.get(Calendar.WEEK_OF_YEAR);
						openoffset = marketInfos.getCalendar().getMarketOpenHourOffset(week);
						totalOffset = hoursOffset + openoffset;
						c.add(Calendar.HOUR_OF_DAY, totalOffset);
						candleStartTime = c.getTime();
					} else {
						totalOffset = hoursOffset;
					}
				} else {
					Calendar c = Calendar.getInstance();
					c.setTime(candleStartTime);
					c.add(Calendar.HOUR_OF_DAY, totalOffset);
					candleStartTime = c.getTime();
				}

				series[pointPos][2] = new Long(candleStartTime.getTime());

				// Undefined prices pass through unscaled, so they stay -9999.
				if (rtkMult == null || point.getValue() == UNDEF_VALUE_DOUBLE) {
                    series[pointPos][3] = new Double(point.getValue());
				}
				else {
                    double value = new BigDecimal(Double.toString(point.getValue())).multiply(rtkMult).doubleValue();
                    series[pointPos][3] = new Double(value);
				}
		    }
		}
		catch (Exception e) {
		    e.printStackTrace();
		    return series;
		}
		finally {
		    if (TuningService.getDefaultTuner().isTuningEnabled()) {
				TuningService.getDefaultTuner().out(eventsIds, tunerid, null);
		    }
		}
		return series;
    }

    /**
     * Builds a tick Series of time and price that starts at today's session. After trimming to
     * maxPointNumber, it skips ticks before today's market open, then drops any tick whose shifted
     * time is earlier than the last one kept.
     */
    private Series normalizeRealTimeSeries(ChartRequest request, TbtTalPoint[] tbtData) {

	Series series = null;
	long tunerid = 0;
	String eventsIds[] = null;
	if (TuningService.getDefaultTuner().isTuningEnabled()) {
	    eventsIds = new String[] { "charting", "getSeries", "normalizeRealTimeSeries" };
	    tunerid = TuningService.getDefaultTuner().in(eventsIds, null);
	}

	//-------------------------

	// today's market opening time
	MarketInfos marketInfos = (MarketInfos) request.getParameter("MARKETINFOS");

	// Today's open uses the base open hour and minute on the server's current date in the default
	// time zone; seconds are zeroed but milliseconds keep their current value.
	Calendar marketOpenCal = Calendar.getInstance();
	marketOpenCal.setTime( new Date(System.currentTimeMillis()) );
	// This runs before the try, so a missing MARKETINFOS throws straight to getTbTSeries or
	// getSeries.
	marketOpenCal.set( Calendar.HOUR_OF_DAY,marketInfos.getCalendar().getMarketOpenHour() );
	marketOpenCal.set( Calendar.MINUTE,marketInfos.getCalendar().getMarketOpenMinute() );
	marketOpenCal.set( Calendar.SECOND,0 );

	long today = marketOpenCal.getTimeInMillis();

	//-------------------------
	BigDecimal rtkMult = (BigDecimal) request.getParameter("8");
	try {
	    int maxPoint = request.getMaxPointNumber();

				int hoursOffset = Integer.MIN_VALUE;
				int totalOffset = Integer.MIN_VALUE;

				int startPoint = 0;
	    	if(maxPoint > 0 && maxPoint < tbtData.length){
				startPoint = tbtData.length-maxPoint;
			} else {
				startPoint = 0;
				maxPoint = 0;
			}

		// skip to the point just before the first one of today's session
		boolean exit = false;
		int i = startPoint;

		// The scan fixes totalOffset from the first scanned tick, and the row loop below reuses
		// it.
		while (!exit && i < tbtData.length) {
		    TbtTalPoint point = tbtData[i];
		    Date candleStartTime = new Date(point.getTime());

			if (totalOffset == Integer.MIN_VALUE) {
				hoursOffset = marketInfos.getHoursOffset();
				byte openoffset=0;
				int week=0;
				if (hoursOffset!=0) {
					Calendar c = Calendar.getInstance();
					c.setTime(candleStartTime);
					week=c.get(Calendar.WEEK_OF_YEAR);
					openoffset = marketInfos.getCalendar().getMarketOpenHourOffset(week);
					totalOffset = hoursOffset + openoffset;
					c.add(Calendar.HOUR_OF_DAY, totalOffset);
					candleStartTime = c.getTime();
				} else {
					totalOffset = hoursOffset;
				}
			} else {
				Calendar c = Calendar.getInstance();
				c.setTime(candleStartTime);
				c.add(Calendar.HOUR_OF_DAY, totalOffset);
				candleStartTime = c.getTime();
			}

			if (candleStartTime.getTime() >= today) {
				exit = true;
		    	}
		    i++;
		}

		// i is incremented after the matching tick, so the decrement lands on that tick itself.
		// With shifted times 8:59, 9:01, 9:05 and an open of 9:00, the series starts at 9:01. If
		// no tick reaches the open, i ends at the array length and the series gets no rows.
		if(exit  && i > 0){
		   	i--;
		}
	    //--------------------------------------------------------------------

	    series =
		new SeriesImpl(
			request.getInstrumentId(),
			request.getFrequency(),
			request.getViewType(),
			tbtData.length - i,
			ColumnsFactory.getColumns(request.getViewType()));


	    Column[] cols = series.getColumns();
	    int timeIndex = Column.findColumn(cols, "TIME").getIndex();
	    int priceIndex = Column.findColumn(cols, "PRICE").getIndex();

	    long lastTime = 0;
	    for (int pointPos = i; pointPos < tbtData.length; pointPos++) {
		double values[] = new double[cols.length];
		boolean foundtime = false;
		TbtTalPoint point = tbtData[pointPos];
		for (int colPos = 0; colPos < cols.length; colPos++) {
		    int index = cols[colPos].getIndex();
		    if (index == timeIndex) {

				Date candleStartTime = new Date(point.getTime());
					if (totalOffset == Integer.MIN_VALUE) {
						hoursOffset = marketInfos.getHoursOffset();
						byte openoffset=0;
						int week=0;
						if (hoursOffset!=0) {
							Calendar c = Calendar.getInstance();
							c.setTime(candleStartTime);
							week=c.get(Calendar.WEEK_OF_YEAR);
							openoffset = marketInfos.getCalendar().getMarketOpenHourOffset(week);
							totalOffset = hoursOffset + openoffset;
							c.add(Calendar.HOUR_OF_DAY, totalOffset);
							candleStartTime = c.getTime();
						} else {
							totalOffset = hoursOffset;
						}
					} else {
						Calendar c = Calendar.getInstance();
						c.setTime(candleStartTime);
						c.add(Calendar.HOUR_OF_DAY, totalOffset);
						candleStartTime = c.getTime();
					}


			// points going back in time are marked undefined and skipped
			if(lastTime == 0){
			    lastTime = candleStartTime.getTime();
			    values[index] = candleStartTime.getTime();
			}
		    else{
			// Equal times are kept: times 10, 12, 11, 12 keep 10, 12 and 12, while the 11 is
			// marked -9999 and its row is skipped.
			if(candleStartTime.getTime() < lastTime){
			    values[index] = UNDEF_VALUE_LONG;
			}
			else {
			    values[index] = candleStartTime.getTime();
			    lastTime = candleStartTime.getTime();
			}
		    }
		    // foundtime gates the row and is set only when the column loop meets the TIME column.
		    foundtime = (values[index] != UNDEF_VALUE_LONG);
		}
		else if (index == priceIndex) {
		    if (rtkMult == null || point.getValue() ==UNDEF_VALUE_DOUBLE) {
			values[index] = point.getValue();
		    }
		    else {
			    values[index] = new BigDecimal(Double.toString(point.getValue())).multiply(rtkMult).doubleValue();
		    }
		}
	    }
	    if (foundtime) {
		series.addPointValues(values);
	    }
	}

	if (tbtData.length > 0) {
		// Set even when no row was added, in which case lastTime is 0.
		series.setLastPointTime(lastTime);
	}

	}
	catch (Exception e) {
	    e.printStackTrace();
	    // On an exception the series built so far is returned; if the failure came before the
	    // series was created, this returns null.
	    return series;
	}
	finally {
	    if (TuningService.getDefaultTuner().isTuningEnabled()) {
		TuningService.getDefaultTuner().out(eventsIds, tunerid, null);
	    }
	}
	return series;
    }

	/**
	 * Nucleus start hook; it only logs, so missing collaborators are not detected when the
	 * component starts.
	 */
	public void startService(ServiceEvent event) throws ServiceException
	{
		try {
		    	if (log.isLoggingInfo()) {
				log.logInfo(this, "starting TalChartAgent");
		    	}

		}catch (Exception e){
		    throw new ServiceException(e);
		}
	}

    public void stopService() throws ServiceException
	{
	}

    /**
     * @return request translator
     */
    public RequestTranslator getRequestTranslator() {
	return requestTranslator;
    }

    /**
     * @param translator
     */
    public void setRequestTranslator(RequestTranslator translator) {
	requestTranslator = translator;
    }

    /**
     * @return the request acquirer manager
     */
    public TCPAcquirerManager getTcpAcquirerManager() {
	return tcpAcquirerManager;
    }

    /**
     * @param manager
     */
    public void setTcpAcquirerManager(TCPAcquirerManager manager) {
	tcpAcquirerManager = manager;
    }

    @Override
    public String getDescription() {
	return description;
    }



    /**
     * @return Returns the zeroVolumeMarketIds.
     */
    public String[] getZeroVolumeMarketIds() {
	return zeroVolumeMarketIds;
    }

    public String[] getSMarket(){
    	return sMarket;
    }

	public void setSMarket(String[] market){
		sMarket = market;
	}

    /**
     * @param zeroVolumeMarketIds The zeroVolumeMarketIds to set.
     */
    public void setZeroVolumeMarketIds(String[] zeroVolumeMarketIds) {
	this.zeroVolumeMarketIds = zeroVolumeMarketIds;
    }


    //***********************************************************************
    private StatisticTimeInfo initStatisticTimeInfo(ChartRequest request) {

	// Seeds a per-call timing record with the request's ServerTime (which may be null), the
	// receipt time, view type and instrument id. The record is passed to the translator and TCP
	// manager. The data methods add StartParsingTime, StartElaborationTime and EndElaborationTime
	// before submitting it.
	Long chartRequestTime = (Long) request.getParameter("ServerTime");

	StatisticTimeInfo stTimeInfo = new StatisticTimeInfo();
	stTimeInfo.addParameter("ServerTime", chartRequestTime);
	stTimeInfo.addParameter("ServerRecivedTime", new Long(System.currentTimeMillis()));
	stTimeInfo.addParameter("ViewType", new Integer(request.getViewType()));
	stTimeInfo.addParameter("InstrumentId", request.getInstrumentId());
	return stTimeInfo;
    }


    /**
     * @return the statistic time agent
     */
    public StatisticTimeAgent getStatisticTimeAgent() {
	return statisticTimeAgent;
    }

    /**
     * @param agent
     */
    public void setStatisticTimeAgent(StatisticTimeAgent agent) {
	statisticTimeAgent = agent;
    }

}
