package it.milevo.app.charting.server.agents;

import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;

import com.vhayu.sdk.VhayuClientAPI;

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
import it.milevo.app.charting.server.data.Reuters.ReutersBuildCandleData;
import it.milevo.app.charting.server.data.Reuters.ReutersPoint;
import it.milevo.app.charting.server.data.Reuters.TbtReutersPoint;
import it.milevo.util.IWException;
import it.milevo.util.tuning.TuningService;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class ReutersChartAgent extends AbstractChartAgent
{
	/**
	 * Null until the first request connects and after Disconnect or a failed connection.
	 */
	private VhayuClientAPI reutersAPI = null;

	private String[] serverPoolArray;

	/**
	 * Marker for undefined values. A real price or volume of -9999 is treated the same way.
	 */
	protected static double UNDEF_VALUE_DOUBLE = -9999;
	protected static long UNDEF_VALUE_LONG = -9999;

	private MarketsInfosRepository marketsInfosRepository;

	protected StatisticTimeAgent statisticTimeAgent;

	protected RequestTranslator requestTranslator;

    private String description = "ReutersChartAgent";

    /** One minute in milliseconds */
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
    static final long TWO_HOUR_MS = 2*60 * 60 * 1000;
    static final long FOUR_HOUR_MS = 4*60 * 60 * 1000;

	/** Markets whose candles are kept even with zero volume */
	protected String[] zeroVolumeMarketIds = {"CBF",
			"COM",
			"NYM",
			"CMF",
			"DEFAULT",
			"FRX"
	};

	/** List of markets that have market open with hour offset */
	protected String[] marketShiftHours = {"EUX"};

	/**
	 * Only logs the configured lists. Connection happens lazily on the first request.
	 */
	public void startService(ServiceEvent pArg0) throws ServiceException
	{
		try
		{
			if(log.isLoggingInfo())
			{
				log.logInfo(this, "Starting " + description + "...");

				if (zeroVolumeMarketIds == null) {
					log.logInfo(this, ">>>>>>>>>>>>Zero volume market ids are null!!!");
				} else {
					for (int i=0; i<zeroVolumeMarketIds.length; i++) {
						log.logInfo(this, "Zero volume market ids: '" + zeroVolumeMarketIds[i] + "'");
					}
				}

				if (marketShiftHours == null) {
					log.logInfo(this, ">>>>>>>>>>>>marketShiftHours is null!!!");
				} else {
					for (int i=0; i<marketShiftHours.length; i++) {
						log.logInfo(this, "marketShiftHours: '" + marketShiftHours[i] + "'");
					}
				}
			}
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	public void stopService() throws ServiceException
	{
		if(log.isLoggingInfo())
			log.logInfo(this, "Stopping " + description + "...");

		Disconnect();
	}

	/**
	 * Returns three series in the order price, bid, ask. All are EMPTY_SERIES when the view type
	 * is not 0, the request asks for zero points, or the response has no trades.
	 */
	@Override
	public Series[] getTbTSeries(ChartRequest request) throws IWException
	{
		// salvo in StatisticTimeInfo il riferimento della request
		StatisticTimeInfo sti = initStatisticTimeInfo(request);

		if (log.isLoggingDebug()) {
			Long chartRequestTime = (Long)sti.getParameter("ServerTime");
			if (chartRequestTime != null)
				log.logDebug(this, " getTbTSeries chartRequestTime = " + new Date(chartRequestTime.longValue()));
		}

		// view type 0: tick by tick
		if(request.getViewType()==0)
		{
			long tunerid = 0;
			String response = null;
			String[] eventsIds = null;

			// Start Tuning
			if (TuningService.getDefaultTuner().isTuningEnabled()) {
				eventsIds = new String[] { "charting", "getTbTSeries" };
				tunerid = TuningService.getDefaultTuner().in(eventsIds, null);
			}

			// The early return is inside try, so finally still records the statistics and closes
			// the tuning event.
			try
			{
				// se i punti richiesti sono zero, non faccio la richiesta al virtual e
				// ritorno un array vuoto.
				if(request.getMaxPointNumber() == 0)
				{
					if(log.isLoggingWarning())
						log.logWarning(this, " getTbTSeries request not forwarded to Reuters, point number = 0");
					return new Series[]{Series.EMPTY_SERIES, Series.EMPTY_SERIES, Series.EMPTY_SERIES};
				}

				// 1) get tick by tick data from index tick datafeed;
				Series[] s = new Series[]{ Series.EMPTY_SERIES, Series.EMPTY_SERIES, Series.EMPTY_SERIES };

				if(log.isLoggingInfo())
					log.logInfo(this, "getTbtSeries - Sending TickByTick request to Reuters: '"+request+"'...");

				// send request to reuters...
				response = doRequest(request, sti);

				if(response != null)
				{
					sti.addParameter("StartParsingTime", new Long(System.currentTimeMillis()));

					if(log.isLoggingInfo())
						log.logInfo(this, "getTbtSeries - Parsing Reuters TickByTick response (lenght: " +
									response.length()+")...");

					// 2) parse the response in the relative array...
					TbtReutersPoint[][] tbtData = parseTbTResponse(response);

					if(log.isLoggingInfo())
					{
						if(tbtData==null)
							log.logInfo(this, "getTbtSeries - Null value received while" +
									" parsing Reuters TickByTick response");
						else
							log.logInfo(this, "getTbtSeries - Reuters TickByTick response parsed");
					}

					// 3) put data inside the series
					sti.addParameter("StartElaborationTime", new Long(System.currentTimeMillis()));

					// Only the trade array is tested. Bid and ask may be empty arrays, which still
					// produce series.
					if((tbtData!=null) && (tbtData.length > 0) && (tbtData[0].length > 0))
					{
						s[0] = normalizeRealTimeSeries(request, tbtData[0]); //price series
						s[1] = normalizeRealTimeSeries(request, tbtData[1]); //bid series
						s[2] = normalizeRealTimeSeries(request, tbtData[2]); //ask series
					}
					else
					{
						 if(log.isLoggingError())
								log.logError(this," getTbTSeries Unbale to parse ChartRequest = '"
										+request+"' response = '"+response+"'");
					}
				}
				else
				{
					if(log.isLoggingError())
						log.logError(this, " getTbTSeries No esponse for request = '"+request+"'");
				}

				sti.addParameter("EndElaborationTime", new Long(System.currentTimeMillis()));

				return s;
			}
			catch(Exception e)
			{
				e.printStackTrace();

				if(log.isLoggingError())
					log.logError(this, " getTbTSeries error on chartRequest = '"+request+
							"' response = '"+response+"'");

				// Any failure, including a translation or connection error, is rethrown with code
				// 333100.
				throw new IWException(e.getMessage(), 333100);
			}
			finally
			{
				if (statisticTimeAgent != null)
					statisticTimeAgent.addRequest(sti);

				// Stop tuning
				if (TuningService.getDefaultTuner().isTuningEnabled())
					TuningService.getDefaultTuner().out(eventsIds, tunerid, null);
			}
		}
		else
		{
			// an array of empty series...
			return new Series[]{ Series.EMPTY_SERIES, Series.EMPTY_SERIES, Series.EMPTY_SERIES };
		}
	}


	protected TbtReutersPoint[][] parseTbTResponse(String result)
	{
		NumberFormat integerFormat = NumberFormat.getIntegerInstance(Locale.US);
		NumberFormat decimalFormat = NumberFormat.getNumberInstance(Locale.US);
		return parseTbTResponse(result, integerFormat, decimalFormat);
	}

	/**
	 * Expects lines of the form time;last;...;ask;bid. Locale.US fixes ',' as the grouping
	 * separator and '.' as the decimal one, whatever the server's default locale is. Returns [0]
	 * trades, [1] bids, [2] asks. It returns null when the text has no lines or no trade was
	 * parsed, even if bids or asks were.
	 */
	protected TbtReutersPoint[][] parseTbTResponse(String result, NumberFormat integerFormat, NumberFormat decimalFormat)
	{
		StringTokenizer st = new StringTokenizer(result, "\n");

		if(st.countTokens()==0)
			return (TbtReutersPoint[][])null;

		// Counted before the first nextToken, so it is the full line count.
		int lineToParse = st.countTokens();

		if(log.isLoggingInfo())
			log.logInfo(this, "parseTbTResponse - Lines to parse: "+lineToParse);

		// create the a list where we will put the data
		// TbtReutersPoints elaborated
		LinkedList tradeList = new LinkedList();
		LinkedList askList = new LinkedList();
		LinkedList bidList = new LinkedList();

		TbtReutersPoint currTrade = null;
		TbtReutersPoint currAsk = null;
		TbtReutersPoint currBid = null;

		//while there's data to parse
		while(st.hasMoreTokens())
		{
			// take the current data line
			String currLine = st.nextToken();

			// discard empty lines
			if((currLine == null) || (currLine.length() == 0))
				continue;

			// split the line in its fields
			String[] splitted = currLine.split(";");
			String currField = null;

			// we need at least 3 fields in order to have valid data...
			if(splitted.length < 3)
				continue;

			long time = UNDEF_VALUE_LONG;

			// get time
			currField = splitted[0];
			try
			{
				// A line with an unparsable time is skipped entirely.
				time = convertFromVHTime(integerFormat.parse(currField).longValue());
			}
			catch (Exception e)
			{
				time = UNDEF_VALUE_LONG;
				continue;
			}

			double value = UNDEF_VALUE_DOUBLE;

			// get trade value ["Last" of VHayu]
			currField = splitted[1];
			try
			{
				value = decimalFormat.parse(currField).doubleValue();
			}
			catch (Exception e)
			{
				value = UNDEF_VALUE_DOUBLE;
				continue;
			}

			if((time!=UNDEF_VALUE_LONG) && (value!=UNDEF_VALUE_DOUBLE))
			{
				// type 0: trade
				currTrade = new TbtReutersPoint(0, time, value);
				tradeList.add(currTrade);
			}

			// ask and bid are present only with 5 fields, otherwise go on to the next line...
			if(splitted.length != 5)
				continue;

			// get ask value
			currField = splitted[3];
			try
			{
				value = decimalFormat.parse(currField).doubleValue();
			}
			catch (Exception e)
			{
				value = UNDEF_VALUE_DOUBLE;
				continue;
			}

			// The trade is already stored at this point. A bad ask field skips only the ask and
			// bid of this line.
			if((time!=UNDEF_VALUE_LONG) && (value!=UNDEF_VALUE_DOUBLE))
			{
				// type 2: ask
				currAsk = new TbtReutersPoint(2, time, value);
				askList.add(currAsk);
			}

			// get bid value
			currField = splitted[4];
			try
			{
				value = decimalFormat.parse(currField).doubleValue();
			}
			catch (Exception e)
			{
				value = UNDEF_VALUE_DOUBLE;
				continue;
			}

			if((time!=UNDEF_VALUE_LONG) && (value!=UNDEF_VALUE_DOUBLE))
			{
				// type 1: bid
				currBid = new TbtReutersPoint(1, time, value);
				bidList.add(currBid);
			}
		}

		// this one will carry the real data to be returned
		TbtReutersPoint[][] retData = (TbtReutersPoint[][])null;

		if(tradeList!=null && tradeList.size() > 0)
		{
			// Bid and ask arrays may be empty even when trades exist. Callers check only the trade
			// array.
			retData = new TbtReutersPoint[3][];
			retData[0] = new TbtReutersPoint[tradeList.size()];
			retData[1] = new TbtReutersPoint[bidList.size()];
			retData[2] = new TbtReutersPoint[askList.size()];

			int tradeIndex = 0;
			Iterator tradeIterator = tradeList.iterator();

			while(tradeIterator.hasNext())
			{
				currTrade = (TbtReutersPoint) tradeIterator.next();
				retData[0][tradeIndex] = currTrade;
				tradeIndex++;
			}

			int bidIndex = 0;
			Iterator bidIterator = bidList.iterator();

			while(bidIterator.hasNext())
			{
				currBid = (TbtReutersPoint) bidIterator.next();
				retData[1][bidIndex] = currBid;
				bidIndex++;
			}

			int askIndex = 0;
			Iterator askIterator = askList.iterator();

			while(askIterator.hasNext())
			{
				currAsk = (TbtReutersPoint) askIterator.next();
				retData[2][askIndex] = currAsk;
				askIndex++;
			}
		}

		if(log.isLoggingInfo())
			log.logInfo(this, "parseTbTResponse - Data parsed");

		return retData;
	}

	/**
	 * Builds a TIME/PRICE series from one tick list. Column indexes must lie inside
	 * 0..cols.length-1 because values is sized by the column count. Exceptions during the build
	 * are printed and swallowed, so the returned series may be partly filled.
	 */
	private Series normalizeRealTimeSeries(ChartRequest request, TbtReutersPoint[] tbtData)
	{
		Series series = null;

		// Start Tuning
		long tunerid = 0;
		String[] eventsIds = null;

		if (TuningService.getDefaultTuner().isTuningEnabled()) {
			eventsIds = new String[] { "charting", "getSeries", "normalizeRealTimeSeries" };
			tunerid = TuningService.getDefaultTuner().in(eventsIds, null);
		}

		if((request.getParameter("MARKETINFOS")==null) && (log.isLoggingError()))
		{
			log.logError(this, "No market info for request: '"+request.toString()+"'");
			return null;
		}

        /* Get rtkMult parameter from request */
        BigDecimal rtkMult = (BigDecimal)request.getParameter("8");
        /* Retrieve a BigDecimal representing 0 */
        BigDecimal bigZero = new BigDecimal(0);

		MarketInfos marketInfos = (MarketInfos)request.getParameter("MARKETINFOS");
		Calendar marketOpenCalendar = Calendar.getInstance();
		marketOpenCalendar.setTime(new Date(System.currentTimeMillis()));
		marketOpenCalendar.set(Calendar.HOUR_OF_DAY, marketInfos.getCalendar().getMarketOpenHour());
		marketOpenCalendar.set(Calendar.MINUTE, marketInfos.getCalendar().getMarketOpenMinute());
        marketOpenCalendar.set(Calendar.SECOND, 0);
        long today = marketOpenCalendar.getTimeInMillis();
        int timeIndex, priceIndex;
        int startPoint = 0, totalOffset = Integer.MIN_VALUE;

        try{
            // Finds the first point at or after today's market opening, built from the current
            // date and the calendar's opening hour and minute.
            for (startPoint = 0; startPoint < tbtData.length; startPoint++)
            {
                // prendo il punto della serie
                TbtReutersPoint point = tbtData[startPoint];
                // creo la data associata alla serie
                Date candleStartTime = new Date(point.getTime());

                //applico lo shift in base al totalOffset della data del punto
                if (totalOffset == Integer.MIN_VALUE)
                    totalOffset = totalHoursOffset(marketInfos, candleStartTime);
                Calendar c = Calendar.getInstance();
                c.setTime(candleStartTime);
                c.add(Calendar.HOUR_OF_DAY, totalOffset);
                candleStartTime = c.getTime();

                if (candleStartTime.getTime() >= today)
                    break;
            }


            // create a new series instance
            series = new SeriesImpl(
                        request.getInstrumentId(),
                        request.getFrequency(),
                        request.getViewType(),
                        tbtData.length,
                        ColumnsFactory.getColumns(request.getViewType()));

            // get series columns
            Column[] cols = series.getColumns();

            // get TIME column
            timeIndex  = Column.findColumn(cols, "TIME").getIndex();
            // get PRICE column
            priceIndex = Column.findColumn(cols, "PRICE").getIndex();
            // keep track of point time in order to exclude points from reuters where local time is lower
            long lastTime = 0;

            for (int pointPos = 0; pointPos < tbtData.length; pointPos++)
            {
                // create a new point
                double[] values = new double[cols.length];
                // if no error occurs a valid value is set
                boolean foundtime = false;
                // get the current point
                TbtReutersPoint point = tbtData[pointPos];

                // populate values array
                for(int colPos = 0;  colPos < cols.length; colPos++)
                {
                    // get the columns ID
                    int index = cols[colPos].getIndex();
                    // COMPUTE VALUE FOR CURRENT COLUMN...
                    // SET TIME
                    if (index == timeIndex) {
                        // creo la data associata alla serie
                        Date candleStartTime = new Date(point.getTime());

                        //applico lo shift in base al totalOffset della data del punto
                        if (totalOffset == Integer.MIN_VALUE) {
                            // get hour offset. Offset is 0 or more
                            int hoursOffset = marketInfos.getHoursOffset();
                            int openoffset = 0, week = 0;
                            if (hoursOffset != 0)
                                totalOffset = openoffset;
                            else
                                totalOffset = hoursOffset;
                        } else {
                            Calendar c = Calendar.getInstance();
                            c.setTime(candleStartTime);
                            c.add(Calendar.HOUR_OF_DAY, totalOffset);
                            candleStartTime = c.getTime();
                        }

                        // A time earlier than the last accepted one is marked undefined, and the
                        // point is then not added. Equal times are kept. lastTime ends as the
                        // latest accepted time.
                        if(lastTime==0)
                        {
                            lastTime = candleStartTime.getTime();
                            values[index] = candleStartTime.getTime();
                        }
                        else if(candleStartTime.getTime() < lastTime)
                            values[index] = UNDEF_VALUE_LONG;
                        else
                        {
                            values[index] = candleStartTime.getTime();
                            lastTime = candleStartTime.getTime();
                        }
                        // foundtime is true only when the TIME column received a real time.
                        foundtime = (values[index] != UNDEF_VALUE_LONG);
                    }
                    // SET PRICE
                    else if (index == priceIndex)
                    {
                        // Apply conversion if required
                        if ((rtkMult == null) || ((rtkMult !=null) && (rtkMult.compareTo(bigZero) == 0)))
                        {
                                                /* no conversion required, just set the value */
                            values[index] = point.getValue();
                        }
                        else
                        {
                                                /* Convert the value */
                            double value = new BigDecimal(Double.toString(point.getValue())).multiply(rtkMult).doubleValue();
                            // The double goes through Double.toString so the product uses its
                            // short decimal form. For example, 0.1 times 100 gives exactly 10.0,
                            // whereas new BigDecimal(0.1) would carry the binary expansion of 0.1
                            // into the result. A null or zero rtkMult leaves prices untouched.
                            values[index] = value;
                        }
                    }
                }
                // Points with a rejected time are dropped, so the series may hold fewer points
                // than its initial capacity of tbtData.length.
                if (foundtime)
                    // add current point to the series
                    series.addPointValues(values);
            }
            // store the series last date
            if(tbtData.length > 0)
                series.setLastPointTime(lastTime);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally{
            // stop tuning
            if (TuningService.getDefaultTuner().isTuningEnabled())
                TuningService.getDefaultTuner().out(eventsIds, tunerid, null);
        }

		return series;
	}

	/**
	 * View type 0 returns only the price series. Other views choose the intraday or framed builder
	 * from isIntradayFrequency.
	 */
	@Override
	public Series getSeries(ChartRequest request) throws IWException
	{
		// salvo in StatisticTimeInfo il riferimento della request
		StatisticTimeInfo sti = initStatisticTimeInfo(request);

		if (log.isLoggingDebug()) {
			Long chartRequestTime = (Long)sti.getParameter("ServerTime");
			if (chartRequestTime != null)
				log.logDebug(this, " getSeries chartRequestTime = " + new Date(chartRequestTime.longValue()));
		}

		// Start Tuning
		long tunerid = 0;
		String[] eventsIds = null;

		if (TuningService.getDefaultTuner().isTuningEnabled()) {
			eventsIds = new String[] { "charting", "getSeries" };
			tunerid = TuningService.getDefaultTuner().in(eventsIds, null);
		}

		// 1) send the request to the Reuters component...
		// 2) parse the results string into a point array...
		// 3) put this data in the series...

		// This var will contain the reuuters response. It is global to log the
		// response in case of error while parsing it
		String response = null;

		if(log.isLoggingDebug())
			log.logDebug(this, "getSeries  ChartRequest = "+request);

		try
		{
			// se i punti richiesti sono zero, non faccio la richiesta al virtual e
			// ritorno una serie vuota.
			if(request.getMaxPointNumber() == 0)
			{
				if(log.isLoggingWarning())
					log.logWarning(this, "request not forwarded to Reuters, point number = 0");
				return Series.EMPTY_SERIES;
			}

			if(log.isLoggingInfo())
				log.logInfo(this, "getSeries - Sending series request to Reuters: '"+request+"'...");

			Series s = Series.EMPTY_SERIES;

			// send the request to reuters...
			response = doRequest(request, sti);

			if(response != null)
			{
				sti.addParameter("StartParsingTime", new Long(System.currentTimeMillis()));

				// view type 0: tick by tick
				if(request.getViewType()==0)
				{
					if(log.isLoggingInfo())
						log.logInfo(this, "getSeries - Parsing TBT Reuters response (length:"
								+response.length()+")...");

					TbtReutersPoint[][] tbtData = parseTbTResponse(response);
					sti.addParameter("StartElaborationTime", new Long(System.currentTimeMillis()));

					if((tbtData!=null) && (tbtData.length > 0) && (tbtData[0].length > 0))
					{
						s = normalizeRealTimeSeries(request, tbtData[0]);
					}
					else
					{
						 if(log.isLoggingError())
								log.logError(this," getSeries TICK_BY_TICK unable to parse ChartRequest: '"
										+request+"' response :'"+response+"'");
					}
				}
				else
				{
					if(log.isLoggingInfo())
						log.logInfo(this, "getSeries - Parsing Reuters response (length:"
								+response.length()+")...");

					ReutersPoint[] arrayData = parseResponse(request, response);
					sti.addParameter("StartElaborationTime", new Long(System.currentTimeMillis()));

					if(arrayData != null)
					{
						if(request.isIntradayFrequency())
							s = normalizeFramedIntradaySeries(request, arrayData);
						else
							s = normalizeFramedSeries(request, arrayData, null);
					}
					else
					{
						 if(log.isLoggingError())
								log.logError(this," getSeries SERIES unable to parse ChartRequest: '"
										+request+"' response: '"+response+"'");
					}
				}
			}
			else
			{
				if(log.isLoggingError())
					log.logError(this, " getSeries No response for request "+request);
			}

			sti.addParameter("EndElaborationTime", new Long(System.currentTimeMillis()));

			return s;
		}
		catch(Exception e)
		{
			e.printStackTrace();

			if(log.isLoggingError())
				log.logError(this, " getSeries ERROR while parsing chartRequest: '"
						+request+"' response: '"+response+"'");

			// The cause is kept here, unlike in getTbTSeries.
			throw new IWException(e.getMessage(), 333100, e);

		}
		finally
		{
			if (statisticTimeAgent != null)
				statisticTimeAgent.addRequest(sti);

			// Stop tuning
			if (TuningService.getDefaultTuner().isTuningEnabled())
				TuningService.getDefaultTuner().out(eventsIds, tunerid, null);
		}

	}

	protected ReutersPoint[] parseResponse(ChartRequest request, String result)
	{
		NumberFormat decimalFormat = NumberFormat.getNumberInstance(Locale.US);
		NumberFormat integerFormat = NumberFormat.getIntegerInstance(Locale.US);

		return parseDataResponse(request, result, integerFormat, decimalFormat);
	}

	/**
	 * Expects lines of the form time;open;close;high;low;volume. Lines with fewer than 6 fields or
	 * an unparsable time are skipped. A time equal to the previous line's time is skipped as a
	 * duplicate.
	 */
	protected ReutersPoint[] parseDataResponse(ChartRequest request, String result, NumberFormat integerFormat, NumberFormat decimalFormat)
	{
		ReutersPoint[] arrayData = null;

		StringTokenizer st = new StringTokenizer(result, "\n");

		if(st.countTokens()==0)
			return null;

		int lineToParse = st.countTokens();

		if(log.isLoggingInfo())
			log.logInfo(this, "parseDataResponse - Lines to parse: "+lineToParse);

		// declare a variable for holding the previous time point (used for eliminate
		// duplicate times)
		long previousTime = UNDEF_VALUE_LONG;

		long candleTime = UNDEF_VALUE_LONG;
		double candleOpen = UNDEF_VALUE_DOUBLE;
		double candleClose = UNDEF_VALUE_DOUBLE;
		double candleHigh = UNDEF_VALUE_DOUBLE;
		double candleLow = UNDEF_VALUE_DOUBLE;
		long candleVolume = UNDEF_VALUE_LONG;
		long candleSlot = UNDEF_VALUE_LONG;

		// create the array that will contain the data
		arrayData = new ReutersPoint[lineToParse];
		// The array holds one slot per input line. No line adds more than one point, so i never
		// runs past the end.
		int i = 0;

		//while there's data to parse
		while(st.hasMoreTokens())
		{
			// take the current data line
			String currLine = st.nextToken();

			// discard empty lines
			if((currLine == null) || (currLine.length() == 0))
				continue;

			String[] splitted = currLine.split(";");

			String currField = null;

			// we need at least 6 fields in order to have valid data...
			if(splitted.length < 6)
				continue;

			long time = UNDEF_VALUE_LONG;

			// get time
			currField = splitted[0];
			try
			{
				// The source time is moved back by one source candle. Example for code 4: a point
				// stamped 10:05 becomes 10:00.
				time = convertFromVHTime(integerFormat.parse(currField).longValue());
                //Se è un'altra frequenza intraday aggiungo una candela in meno
                long candleSize = getRealIntradayTranslateTime(request.getFrequency());
                if (candleSize > 0){
                    time -= candleSize;
                }
			}
			catch (Exception e)
			{
				time = UNDEF_VALUE_LONG;
				continue;
			}

			// check if the current time is equal to the previous one
			if(previousTime == time)
			{
				if(log.isLoggingInfo())
					log.logInfo(this, "parseDataResponse - duplicate time found ("+i+"):" + new Date(time)
							+ ", skipping");

				continue;
			}

			// update previous time variable
			previousTime = time;

			double open = UNDEF_VALUE_DOUBLE;

			// get open value
			currField = splitted[1];
			try
			{
				open = decimalFormat.parse(currField).doubleValue();
			}
			catch (Exception e)
			{
				// UNDEF_VALUE_LONG and UNDEF_VALUE_DOUBLE are both -9999, so a bad field compares
				// equal to UNDEF_VALUE_DOUBLE later on.
				open = UNDEF_VALUE_LONG;
			}

			double close = UNDEF_VALUE_DOUBLE;

			// get close value
			currField = splitted[2];
			try
			{
				close = decimalFormat.parse(currField).doubleValue();
			}
			catch (Exception e)
			{
				close = UNDEF_VALUE_LONG;
			}

			double high = UNDEF_VALUE_DOUBLE;

			// get high value
			currField = splitted[3];
			try
			{
				high = decimalFormat.parse(currField).doubleValue();
			}
			catch (Exception e)
			{
				high = UNDEF_VALUE_LONG;
			}

			double low = UNDEF_VALUE_DOUBLE;

			// get low value
			currField = splitted[4];
			try
			{
				low = decimalFormat.parse(currField).doubleValue();
			}
			catch (Exception e)
			{
				low = UNDEF_VALUE_LONG;
			}

			long volume = UNDEF_VALUE_LONG;

			// get volume value
			currField = splitted[5];
			try
			{
				volume = integerFormat.parse(currField).longValue();
			}
			catch (Exception e)
			{
				volume = UNDEF_VALUE_LONG;
			}

            // Correct open, high, low and close: if all of them are zero they become undefined,
            // otherwise a zero value is taken from the others
            if (open == 0 && high == 0 && low == 0 && close == 0) {
            	// All four at zero means the line carries no prices. Otherwise each zero field is
            	// filled from the others in the order shown. Example: open 0, close 10.5, high 11,
            	// low 10 gives open 10.5.
            	close = low = high = open = UNDEF_VALUE_DOUBLE;
            } else if (open == 0 || high == 0 || low == 0 || close == 0) {
                if (close==0)
                {
                    if (open != 0)
                        close = open;
                    else if (low != 0)
                        close = low;
                    else if (high != 0)
                        close = high;
                }
                if (open==0) {
                    if (close != 0)
                        open = close;
                    else if (low != 0)
                        open = low;
                    else if (high != 0)
                        open = high;
                }
                if (low==0) {
                    if (close != 0)
                        low = close;
                    else if (open != 0)
                        low = open;
                    else if (high != 0)
                        low = high;
                }
                if (high==0) {
                    if (close != 0)
                        high = close;
                    else if (open != 0)
                        high = open;
                    else if (low != 0)
                        high = low;
                }

            }

			if(log.isLoggingInfo() && (i==0))
				log.logInfo(this, "parseDataResponse - First raw time point("+i+"):" + new Date(time));

			// Aggregated codes merge consecutive source candles that fall in the same slot. The
			// others store one point per line.
			if (getComputedIntradayFrequency(request.getFrequency())> 0 )
			{
				ReutersBuildCandleData computedCandleData = getComputetdCandleStartTime(request, time);

				if (!computedCandleData.isValid())
				{
					if(log.isLoggingInfo())
						log.logInfo(this, "parseDataResponse - Unable to compute time for current data ("+i+") Time: " + new Date(time)
								+ ", skipping");

					continue;
				}

                // candleSlot still at UNDEF_VALUE_LONG means no candle has been started yet.
                if (candleSlot == UNDEF_VALUE_LONG) {
                    // prima candela
                    if(log.isLoggingInfo())
                        log.logInfo(this, "parseDataResponse - start building first candle, candle data: " + computedCandleData);

                    candleTime = computedCandleData.getStartTime();
                    candleOpen = open;
                    candleClose = close;
                    candleHigh = high;
                    candleLow = low;
                    candleVolume = volume;
                    candleSlot = computedCandleData.getSlot();
                } else if (candleSlot == computedCandleData.getSlot()){
                    // stessa candela
                    if (high > candleHigh)
                        candleHigh = high;
                    if (low < candleLow)
                        candleLow = low;
                    candleVolume += volume;
                    candleClose = close;
                } else if (candleSlot != computedCandleData.getSlot()){
                    // A slot change closes the running candle. Its start time is the computed
                    // start of its first source candle, its open is from the first source candle,
                    // and its close is from the last.
                    arrayData[i] = new ReutersPoint(candleTime, candleOpen, candleHigh, candleLow, candleClose, candleVolume);
                    i++;
                    // nuova candela

                    candleTime = computedCandleData.getStartTime();
                    candleOpen = open;
                    candleClose = close;
                    candleHigh = high;
                    candleLow = low;
                    candleVolume = volume;
                    candleSlot = computedCandleData.getSlot();
                }
			}
			else {
			    arrayData[i] = new ReutersPoint(time, open, high, low, close, volume);
			    i++;
			}


		}

		// add the candle still being built
		if (getComputedIntradayFrequency(request.getFrequency())> 0) {
            // The last candle is still open after the loop. It is added unless its start equals
            // the last stored one.
            ReutersPoint lastReutersPoint = (i > 0) ? arrayData[i-1] : null;
            if ((candleTime > 0) && ((lastReutersPoint == null) || (candleTime != lastReutersPoint.getTime())))
            {
                arrayData[i] = new ReutersPoint(candleTime, candleOpen, candleHigh, candleLow, candleClose, candleVolume);
                i++;
            }
		}



		if (i > 0)
		{

			int realLength = i - 1;


				if(log.isLoggingInfo())
	                log.logInfo(this, "parseDataResponse - Last raw time point("+i+"):" + new Date(arrayData[realLength].getTime()));
				// Trims the array when lines were skipped, merged or were duplicates.
				if (i < lineToParse) {
					log.logInfo(this, "parseDataResponse - Create smaller array");
		            ReutersPoint[] newArrayData = new ReutersPoint[i];
		            System.arraycopy(arrayData, 0, newArrayData, 0, i);
		            return newArrayData;

				}
			}
		 return (i > 0) ? arrayData : null;
	}

	/**
	 * Maps a raw time to the aggregated candle it belongs to. Slots are counted from the market
	 * opening of the same day, or from midnight when the request carries no MARKETINFOS. The
	 * divisor comes from getIntradayTranslateTime. This is only called when
	 * getComputedIntradayFrequency is above 0, and every one of those codes maps to a nonzero
	 * size, so the division never sees 0.
	 */
	private ReutersBuildCandleData getComputetdCandleStartTime(ChartRequest request, long time)
	{

	    Calendar candleCalendar = Calendar.getInstance();
        candleCalendar.setTimeInMillis(time);
        // Set second and millisecond to 0
        candleCalendar.set(Calendar.SECOND, 0);
        candleCalendar.set(Calendar.MILLISECOND, 0);


		// Calcola il numero di slot dopo l'apertura di mercato, per determinare a quale candela
		// appartiene il dato in input.

		long marketOpening = 0;
		Calendar mktCalendar = Calendar.getInstance();
		mktCalendar.setTimeInMillis(time);
        MarketInfos marketInfos = (MarketInfos)request.getParameter("MARKETINFOS");
		if (marketInfos == null){
			mktCalendar.set(Calendar.HOUR_OF_DAY, 0);
			mktCalendar.set(Calendar.MINUTE, 0);
			mktCalendar.set(Calendar.SECOND, 0);
			mktCalendar.set(Calendar.MILLISECOND, 0);
			marketOpening = mktCalendar.getTimeInMillis();
		 } else {
                 marketOpening = marketInfos.getCalendar().getOpenTime(mktCalendar, candleCalendar.getTimeInMillis()).getTime();
		}

		// Seconds and milliseconds are cleared only on candleCalendar. The distance to the opening
		// is therefore counted in whole minutes.
		long timeDiffFromMarketStart = candleCalendar.getTimeInMillis() - marketOpening;

		// se la data di partenza è minore di quella di apertura mercato la ignoro
		if (timeDiffFromMarketStart < 0)
			return new ReutersBuildCandleData(time,0);

        // get whole candle size
    	long wholeCandleSize = getIntradayTranslateTime(request.getFrequency());

		// il numero di candele
		long slot  = timeDiffFromMarketStart/wholeCandleSize;

		// ex. 5.1 candle
		double multiplier = ((double)timeDiffFromMarketStart/wholeCandleSize)-slot;

		double timeDiff = wholeCandleSize*multiplier;

		// Returns the candle start and its slot number. Example with a 2-minute candle and a 09:00
		// opening: a time of exactly 09:05 is 300000 ms after the opening. That gives slot 2 and a
		// remainder of 0.5, so the start is 09:05 minus 60000 ms, which is 09:04. The subtraction
		// is taken from the original time, so any seconds in the input stay in the start time.
		return new ReutersBuildCandleData(time - (long)timeDiff, slot);
	}


	/**
	 * Same flow as getTbTSeries, but it returns raw rows from normalizeRealTimeArray instead of
	 * Series objects.
	 */
	@Override
	public Object[][] getTbTArray(ChartRequest request) throws IWException
	{
		// salvo in StatisticTimeInfo il riferimento della request
		StatisticTimeInfo sti = initStatisticTimeInfo(request);

		if (log.isLoggingDebug()) {
			Long chartRequestTime = (Long)sti.getParameter("ServerTime");
			if (chartRequestTime != null)
				log.logDebug(this, " getTbTArray chartRequestTime = " + new Date(chartRequestTime.longValue()));
		}

		// view type 0: tick by tick
		if(request.getViewType()==0)
		{
			long tunerid = 0;
			String[] eventsIds = null;

			// Start Tuning
			if (TuningService.getDefaultTuner().isTuningEnabled()) {
				eventsIds = new String[] { "charting", "getTbTArray" };
				tunerid = TuningService.getDefaultTuner().in(eventsIds, null);
			}

			// This var will contain the reuuters response. It is global to log the
			// response in case of error while parsing it
			String response = null;

			// 1) get tick by tick data from index tick datafeed;
			Object[][] s = new Object[][]{ new Object[0], new Object[0], new Object[0] };

			// s is returned unchanged, as three empty arrays, when there is no usable response.
			try
			{
				// se i punti richiesti sono zero, non faccio la richiesta al virtual e
				// ritorno un array vuoto.
				if(request.getMaxPointNumber() == 0)
				{
					if(log.isLoggingWarning())
						log.logWarning(this, " getTbTSeries request not forwarded to Reuters, point number = 0");
					return s;
				}

				if(log.isLoggingInfo())
					log.logInfo(this, "getTbTArray - Sending request to Reuters: '"+request+"'...");

				// send request to reuters...
				response = doRequest(request, sti);

				if(response != null)
				{
					sti.addParameter("StartParsingTime", new Long(System.currentTimeMillis()));

					if(log.isLoggingInfo())
						log.logInfo(this, "getTbTArray - Parsing Reuters response (lenght "+
								response.length()+")...");

					// 2) parse the response in the relative array...
					TbtReutersPoint[][] tbtData = parseTbTResponse(response);
					sti.addParameter("StartElaborationTime", new Long(System.currentTimeMillis()));

					// 3) put data inside the series
					if((tbtData!=null) && (tbtData.length > 0) && (tbtData[0].length > 0))
					{
						s[0] = normalizeRealTimeArray(request, tbtData[0]); //price series
						s[1] = normalizeRealTimeArray(request, tbtData[1]); //bid series
						s[2] = normalizeRealTimeArray(request, tbtData[2]); //ask series
					}
					else
					{
						 if(log.isLoggingError())
								log.logError(this, " getTbTArray Unable to parse ChartRequest: '"
										+ request + "' response: '" + response + "'");
					}
				}
				else
				{
					if(log.isLoggingError())
						log.logError(this, "getTbTArray No esponse for request "+request);
				}

				sti.addParameter("EndElaborationTime", new Long(System.currentTimeMillis()));

				return s;
			}
			catch(Exception e)
			{
				if(log.isLoggingError())
					log.logError(this, " getTbTArray ERROR while parsing chartRequest: '"
							+request+"' response:'"+response+"'");

				e.printStackTrace();

				throw new IWException(e.getMessage(), 333100, e);

			}
			finally{

				// salvo il tempo di parsing
				if (statisticTimeAgent != null)
					statisticTimeAgent.addRequest(sti);

				// Stop tuning
				if (TuningService.getDefaultTuner().isTuningEnabled())
					TuningService.getDefaultTuner().out(eventsIds, tunerid, null);
			}
		}
		else
		{
			return new Object[][]{ new Object[0], new Object[0], new Object[0] };
		}
	}

	private Object[][] normalizeRealTimeArray(ChartRequest request, TbtReutersPoint[] tbtData)
	{
		Object[][] series = (Object[][])null;

		// Start Tuning
		long tunerid = 0;
		String[] eventsIds = null;

		if (TuningService.getDefaultTuner().isTuningEnabled()) {
			eventsIds = new String[] { "charting", "getSeries", "normalizeRealTimeSeries" };
			tunerid = TuningService.getDefaultTuner().in(eventsIds, null);
		}

		try
		{
			// Each row holds the time as a Long in slot 2 and the price as a Double in slot 3.
			// Slots 0 and 1 are left null. If an exception stops the loop, the remaining rows stay
			// null.
			series = new Object[tbtData.length][4];
            int totalOffset = Integer.MIN_VALUE;

            /* Get rtkMult parameter from request */
            BigDecimal rtkMult = (BigDecimal)request.getParameter("8");
            /* Retrieve a BigDecimal representing 0 */
            BigDecimal bigZero = new BigDecimal(0);

			for (int pointPos = 0; pointPos < tbtData.length; pointPos++)
			{
				// get the current point
				TbtReutersPoint point = tbtData[pointPos];
				// creo la data associata alla serie
				Date candleStartTime = new Date(point.getTime());
				MarketInfos marketInfos = (MarketInfos)request.getParameter("MARKETINFOS");

                //applico lo shift in base al totalOffset della data del punto
                if (totalOffset == Integer.MIN_VALUE)
                    totalOffset = totalHoursOffset(marketInfos, candleStartTime);
                Calendar c = Calendar.getInstance();
                c.setTime(candleStartTime);
                c.add(Calendar.HOUR_OF_DAY, totalOffset);
                candleStartTime = c.getTime();

				// set TIME field
				series[pointPos][2] = new Long(candleStartTime.getTime());
				// set PRICE field
                if ((rtkMult == null) || ((rtkMult !=null) && (rtkMult.compareTo(bigZero) == 0)))
                {
                                        /* no conversion required, just set the value */
	                series[pointPos][3] = new Double(point.getValue());
                }
                else
                {
                                        /* Convert the value */
                    double value = new BigDecimal(Double.toString(point.getValue())).multiply(rtkMult).doubleValue();
                    series[pointPos][3] = new Double(value);
                }
            }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally{

			// stop tuning
			if (TuningService.getDefaultTuner().isTuningEnabled())
				TuningService.getDefaultTuner().out(eventsIds, tunerid, null);
		}
            return series;
	}

	/**
	 * Builds the intraday OHLCV series from parsed candles. MARKETINFOS must be present, or the
	 * first calendar call fails. Unlike the real-time builders, exceptions propagate to getSeries.
	 */
	private Series normalizeFramedIntradaySeries(ChartRequest request, ReutersPoint[] reutersData) {

		// Start Tuning
		long tunerid = 0;
		String[] eventsIds = null;

		if (TuningService.getDefaultTuner().isTuningEnabled()) {
			eventsIds = new String[] { "charting", "getSeries", "normalizeFramedSeries" };
			tunerid = TuningService.getDefaultTuner().in(eventsIds, null);
		}

		try
		{
			MarketInfos marketInfos = (MarketInfos) request.getParameter("MARKETINFOS");
			Calendar internalCalendar = Calendar.getInstance();
			long marketOpening = marketInfos.getCalendar().getOpenTime(internalCalendar).getTime();
		    int mktOpenHour = marketInfos.getCalendar().getMarketOpenHour();
		    int mktOpenMin = marketInfos.getCalendar().getMarketOpenMinute();
		    int mktCloseHour = marketInfos.getCalendar().getMarketCloseHour();
		    int mktCloseMin = marketInfos.getCalendar().getMarketCloseMinute();
		    marketInfos.getHoursOffset();

			// keep track of series starting point
			int startPoint = 0;

			Column[] cols = ColumnsFactory.getColumns(request.getViewType());

            // Get USER defined rTKMult
            BigDecimal rtkMult = (BigDecimal) request.getParameter("8");
            /* Retrieve a BigDecimal representing 0 */
            BigDecimal bigZero = new BigDecimal(0);

            // get TIME column
			int timeColId = Column.findColumn(cols, "TIME").getIndex();
			int closeColId = Column.findColumn(cols, "CLOSE").getIndex();
			int openColId = Column.findColumn(cols, "OPEN").getIndex();
			int highColId = Column.findColumn(cols, "HIGH").getIndex();
			int lowColId = Column.findColumn(cols, "LOW").getIndex();
			int volumeColId = Column.findColumn(cols, "VOLUME").getIndex();
			// keep track of daily intraday volume
			double intraDayVolume = 0;

            double[] values = null;

			// keep track of point time in order to exclude points from reuters where local time is lower
			long lastTime = 0;

			// check if the current market has an hour offset
			boolean flag = false;

			// There is at least one 'shift' market id
			if (marketShiftHours !=null && marketShiftHours.length > 0)
			{
				for (int i = 0; (!flag && i < marketShiftHours.length); i++)
				{
					// current market id is in the shift list
					if (marketInfos.getKey().getMarketId().equals(marketShiftHours[i]))
						flag = true;
				}
			}

			// Extract candle size in milliseconds
            // Compare candle size with close hour market and discard to send candle not reported in close hour market
			long translateTime = getIntradayTranslateTime(request.getFrequency());

            // Candles are collected first so the series can be created with its exact size.
            Vector seriesPoints = new Vector(reutersData.length);

			boolean isZeroVolumePermitted = isZeroVolumePermited(request, marketInfos.getKey().getMarketId());
			if(log.isLoggingDebug())
				log.logDebug(this, "ZeroVolume market:" + isZeroVolumePermitted);

			for(int pointPos = startPoint; pointPos < reutersData.length; pointPos++)
			{
			    // create a new point
			    values = new double[cols.length];
				// get the current point
				ReutersPoint point = (ReutersPoint) reutersData[pointPos];
                // Get candle start time
				Date candleStartTime = new Date(point.getTime());
				int openoffset = 0, week = 0;
                // Get candle end time
                Date candleEndTime = new Date(candleStartTime.getTime() + translateTime);
				// get candle start time
				long time = candleStartTime.getTime();

				int candleStartH = candleStartTime.getHours();
				int candleStartM = candleStartTime.getMinutes();
				int candleEndH = candleEndTime.getHours();
				int candleEndM = candleEndTime.getMinutes();
				// A candle is kept when it overlaps trading hours. It is kept if it ends after the
				// opening hour and starts before the closing hour. It is also kept if it ends
				// inside the opening hour after the opening minute, or starts inside the closing
				// hour before the closing minute. Example with a 09:00 opening and 5-minute
				// candles: 08:55-09:00 is dropped and 09:00-09:05 is kept. Hours come from Date
				// and use the JVM default time zone.
				int openH, closeH;

				// compute market open
				openH = (openoffset == 0) ? mktOpenHour : (int)marketInfos.getCalendar().getMarketOpenHour(week);

                // compute market close
				closeH = (openoffset == 0) ? mktCloseHour : (int)marketInfos.getCalendar().getMarketCloseHour(week);

                // No subtraction in case of open hour because of case: marketOpen time 09:00  for example 09:05 09:10 ...09:25 (candle size 5 minutes)
                if( (candleEndH > openH) && (candleStartH < closeH) ||
                                (candleEndH == openH && candleEndM > mktOpenMin) ||
                                (candleStartH == closeH && candleStartM < mktCloseMin)
                       )
				{
					double open = UNDEF_VALUE_DOUBLE;
					double close = UNDEF_VALUE_DOUBLE;
					double high = UNDEF_VALUE_DOUBLE;
					double low = UNDEF_VALUE_DOUBLE;


           		// Apply conversion if required
			        if ((rtkMult == null) || ((rtkMult !=null) && (rtkMult.compareTo(bigZero) == 0)))
		            {
                                                /* no conversion required, just set the value */
                                open = point.getOpen();
                                close = point.getClose();
                                high = point.getHigh();
                                low = point.getLow();
                        }
                        else
                        {
                                                /* Convert the value */
                    		if(point.getOpen() != UNDEF_VALUE_DOUBLE)
                            		open = new BigDecimal(Double.toString(point.getOpen())).multiply(rtkMult).doubleValue();
					if(point.getClose() != UNDEF_VALUE_DOUBLE)
			                        close = new BigDecimal(Double.toString(point.getClose())).multiply(rtkMult).doubleValue();
					if(point.getHigh() != UNDEF_VALUE_DOUBLE)
			                        high = new BigDecimal(Double.toString(point.getHigh())).multiply(rtkMult).doubleValue();
					if(point.getLow() != UNDEF_VALUE_DOUBLE)
			                        low = new BigDecimal(Double.toString(point.getLow())).multiply(rtkMult).doubleValue();
                        }


					// SET VOLUME FIELD
					double volume = point.getVolume();
					// Set the real intraday volume (intraday volume up to the last trade)
					if((volume > 0) && (time > marketOpening))
						intraDayVolume += volume;

					// Without volume, the point is still added, but with undefined prices, unless
					// the market or instrument allows zero volume.
					if(volume <= 0 && (!isZeroVolumePermitted))
					{
						open = UNDEF_VALUE_DOUBLE;
						close = UNDEF_VALUE_DOUBLE;
						high = UNDEF_VALUE_DOUBLE;
						low = UNDEF_VALUE_DOUBLE;
					}
					else
					{
						// missing high, low and open take the close value
						if(high == UNDEF_VALUE_DOUBLE && close != UNDEF_VALUE_DOUBLE)
							high = close;
						if(low == UNDEF_VALUE_DOUBLE && close != UNDEF_VALUE_DOUBLE)
							low = close;
						if(open == UNDEF_VALUE_DOUBLE && close != UNDEF_VALUE_DOUBLE)
							open = close;
					}

                    // The stored time is the candle end: start plus candle size. lastTime keeps
                    // the start.
                    values[timeColId] = time + translateTime;
                    values[closeColId] = close;
                    values[openColId] = open;
                    values[highColId] = high;
                    values[volumeColId] = volume;
                    values[lowColId] = low;

                    seriesPoints.add(values);
                    // store the series last date
                    lastTime = time;

    				if(log.isLoggingInfo() && pointPos == startPoint)
    					log.logInfo(this, "First normalized intraday series: "
    							+new Date(time + translateTime));
				}
			}
			Series series = new SeriesImpl(request.getInstrumentId(),
			        request.getFrequency(),
			        request.getViewType(),
			        seriesPoints.size(),
			        ColumnsFactory.getColumns(request.getViewType()));


			for (int i =0; i < seriesPoints.size();i++)
			    series.addPointValues((double[])seriesPoints.elementAt(i));

			if(lastTime > 0)
				series.setLastPointTime(lastTime);

			if(log.isLoggingInfo())
				log.logInfo(this, "The request terminated with last time set to '"+
						new Date(lastTime)+"'");

			// check last period time vs current market opening time -> in case it's lower,
            // set it to current opening time!
			if(request.isIntradayFrequency())
			{
				if(lastTime < marketOpening)
				{
					if(log.isLoggingDebug())
						log.logDebug(this, "Last time of the retrived intraday series is less " +
                                "than the market opening time, so the seiries last time is set to the " +
                                "market opening time -  lasttime: '"
								+new Date(lastTime)+"'"+" marketopening: '"+ new Date(marketOpening) + "'");
					lastTime = marketOpening;
				}
				else
					if(log.isLoggingDebug())
						log.logDebug(this, "The last time of the retrived intraday series is " +
                                "greater than the current market opening time - lasttime: '"
								+new Date(lastTime)+"''"+" marketopening: '"+ new Date(marketOpening) + "'");
			}

			return series;
		}
		finally{
			// stop tuning
			if (TuningService.getDefaultTuner().isTuningEnabled())
				TuningService.getDefaultTuner().out(eventsIds, tunerid, null);
		}
	}

	/**
	 * Builds the daily, weekly or monthly OHLCV series. Every input point becomes a point, even
	 * when all prices are undefined. A non-null lastCandleData is appended after the parsed data.
	 */
	private Series normalizeFramedSeries(ChartRequest request, ReutersPoint[] reutersData, ReutersPoint lastCandleData)
	{
		// Start Tuning
		long tunerid = 0;
		String[] eventsIds = null;

		if (TuningService.getDefaultTuner().isTuningEnabled()) {
			eventsIds = new String[] { "charting", "getSeries", "normalizeFramedSeries" };
			tunerid = TuningService.getDefaultTuner().in(eventsIds, null);
		}

		try
		{
			MarketInfos marketInfos = (MarketInfos) request.getParameter("MARKETINFOS");
			Calendar internalCalendar = Calendar.getInstance();
			long marketOpening = marketInfos.getCalendar().getOpenTime(internalCalendar).getTime();

            // Get USER defined rTKMult
            BigDecimal rtkMult = (BigDecimal) request.getParameter("8");
            /* Retrieve a BigDecimal representing 0 */
            BigDecimal bigZero = new BigDecimal(0);

            ReutersPoint[] dataToNormalize;

			// aggiungo all'array l'ultima candela costruita nel caso di aggregato
			if(lastCandleData != null)
			{
				dataToNormalize = new ReutersPoint[reutersData.length + 1];
				System.arraycopy(reutersData, 0, dataToNormalize, 0, reutersData.length);
				dataToNormalize[reutersData.length] = lastCandleData;
			}
			else
				dataToNormalize = reutersData;

			// keep track of series starting point
			int startPoint = 0;

			// declare the series
			Series series = new SeriesImpl(
					request.getInstrumentId(),
					request.getFrequency(),
					request.getViewType(),
					dataToNormalize.length - startPoint,
					ColumnsFactory.getColumns(request.getViewType()));

			// get series columns
			Column[] cols = series.getColumns();

			// get TIME column
			int timeColId = Column.findColumn(cols, "TIME").getIndex();
			int closeColId = Column.findColumn(cols, "CLOSE").getIndex();
			int openColId = Column.findColumn(cols, "OPEN").getIndex();
			int highColId = Column.findColumn(cols, "HIGH").getIndex();
			int lowColId = Column.findColumn(cols, "LOW").getIndex();
			int volumeColId = Column.findColumn(cols, "VOLUME").getIndex();

			// keep track of daily intraday volume
			double intraDayVolume = 0;

			// create a new empty point
			double[] values = null;

            // keep track of series last time
			long lastTime = 0;

            // for all the points
			for(int pointPos = startPoint;
			pointPos < dataToNormalize.length; pointPos++)
			{
				// create a new point
				values = new double[cols.length];
				// get the current point
				ReutersPoint point = (ReutersPoint) dataToNormalize[pointPos];
				// get the corrected point time
				long time = getFramedSeriesTime(request.getFrequency(), point.getTime());

				double open = UNDEF_VALUE_DOUBLE;
				double close = UNDEF_VALUE_DOUBLE;
				double high = UNDEF_VALUE_DOUBLE;
				double low = UNDEF_VALUE_DOUBLE;

           		// Apply conversion if required
			    if ((rtkMult == null) || ((rtkMult !=null) && (rtkMult.compareTo(bigZero) == 0)))
		        {
                                     /* no conversion required, just set the value */
                     open = point.getOpen();
                     close = point.getClose();
                     high = point.getHigh();
                     low = point.getLow();
                }
                else
                {
					/* Convert the value */
           			if(point.getOpen() != UNDEF_VALUE_DOUBLE)
                   		open = new BigDecimal(Double.toString(point.getOpen())).multiply(rtkMult).doubleValue();
			   		if(point.getClose() != UNDEF_VALUE_DOUBLE)
                	    close = new BigDecimal(Double.toString(point.getClose())).multiply(rtkMult).doubleValue();
					if(point.getHigh() != UNDEF_VALUE_DOUBLE)
                			high = new BigDecimal(Double.toString(point.getHigh())).multiply(rtkMult).doubleValue();
					if(point.getLow() != UNDEF_VALUE_DOUBLE)
                			low = new BigDecimal(Double.toString(point.getLow())).multiply(rtkMult).doubleValue();
                }

				// SET VOLUME FIELD
				double volume = point.getVolume();
				// Set the real intraday volume (intraday volume up to the last trade)
				if((volume > 0) && (time > marketOpening))
					intraDayVolume += volume;

				if(high == UNDEF_VALUE_DOUBLE && close != UNDEF_VALUE_DOUBLE)
					high = close;
				if(low == UNDEF_VALUE_DOUBLE && close != UNDEF_VALUE_DOUBLE)
					low = close;
				if(open == UNDEF_VALUE_DOUBLE && close != UNDEF_VALUE_DOUBLE)
					open = close;

				// A negative volume, including UNDEF_VALUE_LONG from a bad field, is stored as 0.
				if(volume < 0)
	                volume = 0;

                // The time was adjusted by getFramedSeriesTime for weekly and monthly codes.
                values[timeColId] = time;
                values[closeColId] = close;
                values[openColId] = open;
                values[highColId] = high;
                values[volumeColId] = volume;
                values[lowColId] = low;

                // add current point to the series
                series.addPointValues(values);
                // store the series last date
                lastTime = time;
			}

			if(lastTime > 0)
				series.setLastPointTime(lastTime);

			if(log.isLoggingInfo())
				log.logInfo(this, "Request terminated with last time set to '"+
						new Date(lastTime)+"'");

			// check last period time vs current market opening time -> in case it's lower,
            // set it to current opening time!
			if(request.isIntradayFrequency())
			{
				if(lastTime < marketOpening)
				{
					if(log.isLoggingDebug())
						log.logDebug(this, "The retrieved intraday series last time is less " +
                                "than the current market opening time, so the series last time is " +
                                "set to market opening time - last time '" +
								new Date(lastTime)+"' marketopening: '"+ new Date(marketOpening) + "'");
					lastTime = marketOpening;
				}
				else
					if(log.isLoggingDebug())
						log.logDebug(this, "The retrieved intraday series last time is greater than " +
                                "the current market opening time - lasttime: '"
								+new Date(lastTime)+ new Date(lastTime)+"' marketopening: '"+ new Date(marketOpening) + "'");
			}

			return series;
		}
		finally{

			// stop tuning
			if (TuningService.getDefaultTuner().isTuningEnabled())
				TuningService.getDefaultTuner().out(eventsIds, tunerid, null);
		}
	}

	/**
	 * Returns today's, this week's or this month's candle for codes 9, 10 and 11, built from finer
	 * data since the period start. Returns null for other codes, outside trading periods, or when
	 * nothing was found.
	 */
	private ReutersPoint getLastCandle(ChartRequest request)
	{
		// daily aggregated frequencies (frequency 9)
		if(request.getFrequency() == 9)
		{
			Calendar currentTime = Calendar.getInstance();
			MarketInfos marketInfos = (MarketInfos)request.getParameter("MARKETINFOS");
			// aggregation happens only for trading days
			if(!marketInfos.getCalendar().isTradingDay(currentTime))
			{
				if(log.isLoggingInfo())
					log.logInfo(this, "getLastCandle - today '"+
							currentTime.getTime()+"' isn't a trading day no candle to add");

				return null;
			}

			// get the current day starting time
			long marketOpen = marketInfos.getCalendar().getOpenTime(currentTime).getTime();

			// check if current candle has to send: the market must already be open
			currentTime = Calendar.getInstance();
			// No daily candle before today's opening.
			if(marketOpen > currentTime.getTimeInMillis())
			{
				if(log.isLoggingInfo())
					log.logInfo(this, "getLastCandle - no candle to create since now is:" +
                            new Date(currentTime.getTimeInMillis()) + " and required market opens at:"
                            + new Date(marketOpen));
				return null;
			}

			// Get the last date to begin candle request
			Date lastCandleStartTime = new Date(marketOpen);
			// Semd until today
			Date lastCandleEndTime = new Date(currentTime.getTimeInMillis());

            // build last candle
			ReutersPoint dailyCandle = buildLastCandle(request, lastCandleStartTime, lastCandleEndTime, (byte) 1);

            // daily candle fix: if candle is found, set candle time to the current day at 23:59:59
            if (dailyCandle != null ) {
    			// The daily candle is stamped at 23:59:59 of its day.
    			Calendar calLastTime = Calendar.getInstance();
	    		calLastTime.setTimeInMillis(dailyCandle.getTime());
		    	// in case set last time to the current day ending time!!
			    calLastTime.set(Calendar.HOUR_OF_DAY, 23);
    			calLastTime.set(Calendar.MINUTE, 59);
	    		calLastTime.set(Calendar.SECOND, 59);
		    	return new ReutersPoint(calLastTime.getTimeInMillis(), dailyCandle.getOpen(), dailyCandle.getHigh(), dailyCandle.getLow(), dailyCandle.getClose(), dailyCandle.getVolume());
            }
		}
		// weekly aggregated frequencies (frequency 10)
		else if(request.getFrequency() == 10)
		{
			Calendar currentTime = Calendar.getInstance();
			MarketInfos marketInfos = (MarketInfos)request.getParameter("MARKETINFOS");

			// aggregation happens only for week days
			if(marketInfos.getCalendar().isWeekend(currentTime.get(Calendar.DAY_OF_WEEK)))
			{
				if(log.isLoggingInfo())
					log.logInfo(this, "getLastCandle - today '"+
							new Date(currentTime.getTimeInMillis())+"' is a weekend no candle to add");
				return null;
			}

			// get the current day starting time
			long marketOpen = marketInfos.getCalendar().getOpenTime(currentTime).getTime();

			// set to monday of current candle week
			Calendar calStartTime = Calendar.getInstance();
			calStartTime.setTimeInMillis(marketOpen);

			// The weekend days are excluded above, so this walks back at most four days.
			while(calStartTime.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
			{
				calStartTime.add(Calendar.DAY_OF_MONTH, -1);
			}

			Calendar calEndTime = Calendar.getInstance();

            // check if current candle has to send, there must be no violation between current data
            //  vs day week starting (monday):I could not build weekly candle
			if(calStartTime.after(calEndTime))
			{
				if(log.isLoggingInfo())
					log.logInfo(this, "getLastCandle - current time '"+
							new Date(calEndTime.getTimeInMillis())+
							"' is prior than week market start '"+
							new Date(calStartTime.getTimeInMillis())+
							"' no candle to add");

				return null;
			}

            // build last candle
			ReutersPoint weeklyCandle = buildLastCandle(request, new Date(calStartTime.getTimeInMillis()), new Date(calEndTime.getTimeInMillis()), (byte) 4);

			// weekly candle fix: if candle is found, set candle time to 0.00
            if (weeklyCandle != null) {
				Calendar calLastTime = Calendar.getInstance();
				calLastTime.setTimeInMillis(weeklyCandle.getTime());
	    		while(calStartTime.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY)
               		    	calStartTime.add(Calendar.DAY_OF_MONTH, 1);
				// The weekly candle is stamped at midnight of its own day. The loop above it moves
				// only calStartTime.
				calLastTime.set(Calendar.HOUR_OF_DAY, 0);
				calLastTime.set(Calendar.MINUTE, 0);
				calLastTime.set(Calendar.SECOND, 0);
				return new ReutersPoint(calLastTime.getTimeInMillis(), weeklyCandle.getOpen(), weeklyCandle.getHigh(), weeklyCandle.getLow(), weeklyCandle.getClose(), weeklyCandle.getVolume());

            }
		}
		// monthly aggregated frequencies (frequency 11)
		else if(request.getFrequency() == 11)
		{
			Calendar currentTime = Calendar.getInstance();
			MarketInfos marketInfos = (MarketInfos)request.getParameter("MARKETINFOS");

			// get the current day starting tim
			long marketOpen = marketInfos.getCalendar().getOpenTime(currentTime).getTime();

			// set to the first day of current month
			Calendar calStartTime = Calendar.getInstance();
			calStartTime.setTimeInMillis(marketOpen);
			// Walks back to the 1st of the month of today's opening.
			while(calStartTime.get(Calendar.DAY_OF_MONTH) > 1)
			{
				calStartTime.add(Calendar.DAY_OF_MONTH, -1);
			}
			Calendar calEndTime = Calendar.getInstance();

            // check if current candle has to send: I could not build monthly candle
			if(calStartTime.after(calEndTime))
			{
				if(log.isLoggingInfo())
					log.logInfo(this, "getLastCandle - current time '"+
							new Date(calEndTime.getTimeInMillis())+"' is prior than monthly market start '"+
							new Date(calStartTime.getTimeInMillis())+"' no candle to add");

				return null;
			}

            // build last candle
			ReutersPoint monthlyCandle = buildLastCandle(request, new Date(calStartTime.getTimeInMillis()), new Date(calEndTime.getTimeInMillis()), (byte) 6);

            // monthly candle fix: if candle is found, set candle time to last day of current month at 23:59:59
            if (monthlyCandle != null) {
                    	Calendar calLastTime = Calendar.getInstance();
	    		calLastTime.setTimeInMillis(monthlyCandle.getTime());
				// The monthly candle is stamped at the last day of its month, 23:59:59.
				// getActualMaximum accounts for 28, 29, 30 or 31 days.
				while(calLastTime.get(Calendar.DAY_OF_MONTH) < calLastTime.getActualMaximum(Calendar.DATE)){
                		calLastTime.add(Calendar.DAY_OF_MONTH, 1);
                }
				calLastTime.set(Calendar.HOUR_OF_DAY, 23);
				calLastTime.set(Calendar.MINUTE, 59);
				calLastTime.set(Calendar.SECOND, 59);
            	if(log.isLoggingInfo())
            		log.logInfo(this, "getLastCandle - monthly lastTime: '"+new Date(calEndTime.getTimeInMillis())+"'");
				return new ReutersPoint(calLastTime.getTimeInMillis(), monthlyCandle.getOpen(), monthlyCandle.getHigh(), monthlyCandle.getLow(), monthlyCandle.getClose(), monthlyCandle.getVolume());
            }
		}

		return null;
	}

    /** Build last candle */
	private ReutersPoint buildLastCandle(ChartRequest request, Date startTime, Date endTime, byte frequency)
	{
		// the current request is reused; its values are restored at the end
		ChartRequest lastCandleRequest = new ChartRequest();
		lastCandleRequest = request;

		// The caller's request is changed in place and restored in finally. Callers must not use
		// it on another thread while this runs.
		byte oldFrequency = lastCandleRequest.getFrequency();
        Date oldStartTime = lastCandleRequest.getStartTime();
        Date oldEndTime = lastCandleRequest.getEndTime();

		lastCandleRequest.setFrequency(frequency);
		lastCandleRequest.setStartTime(startTime);
		lastCandleRequest.setEndTime(endTime);

		StatisticTimeInfo sti = initStatisticTimeInfo(lastCandleRequest);

		// This var will contain the reuuters response. It is global to log the
		// response in case of error while parsing it
		String response = null;

		ReutersPoint lastCandle = null;

		try
		{
			if(log.isLoggingInfo())
				log.logInfo(this, "buildLastCandle - Sending series request to Reuters: '"+lastCandleRequest+"'...");

			// send the request to reuters...
			response = doRequest(lastCandleRequest, sti);

			if((response != null) && (response.length() != 0))
			{
				if(log.isLoggingInfo())
					log.logInfo(this, "buildLastCandle - response length: "+response.length());

				lastCandle = parseLastCandleResponse(lastCandleRequest, response);
			}
			else if(log.isLoggingInfo())
				log.logInfo(this, "buildLastCandle no data for the request");
		}
		catch(Exception e)
		{
			e.printStackTrace();

			if(log.isLoggingError())
				log.logError(this, " buildLastCandle ERROR while parsing request: '"
						+lastCandleRequest+"' response: '"+response+"'");
			return null;
		}
		finally
		{
			if (statisticTimeAgent != null)
				statisticTimeAgent.addRequest(sti);

			// The restore runs on every path, including the early return after an exception.
			lastCandleRequest.setFrequency(oldFrequency);
			lastCandleRequest.setStartTime(oldStartTime);
			lastCandleRequest.setEndTime(oldEndTime);
		}

		return lastCandle;
	}

	protected ReutersPoint parseLastCandleResponse(ChartRequest request, String response)
	{
		NumberFormat decimalFormat = NumberFormat.getNumberInstance(Locale.US);
		NumberFormat integerFormat = NumberFormat.getIntegerInstance(Locale.US);

		return parseLastCandleResponse(request, response, integerFormat, decimalFormat);
	}

	/**
	 * Merges every valid line into one candle. Time is the last positive time, and open is the
	 * first positive open. Close is the last positive close, high and low are the extremes of
	 * positive values, and volume is the sum of positive volumes. Returns null when no line got
	 * past the time parse.
	 */
	protected ReutersPoint parseLastCandleResponse(ChartRequest request, String result, NumberFormat integerFormat, NumberFormat decimalFormat)
	{
		StringTokenizer st = new StringTokenizer(result, "\n");

		if(st.countTokens()==0)
			return null;

		long candleTime = UNDEF_VALUE_LONG;
		double candleOpen = UNDEF_VALUE_DOUBLE;
		double candleClose = UNDEF_VALUE_DOUBLE;
		double candleHigh = UNDEF_VALUE_DOUBLE;
		double candleLow = UNDEF_VALUE_DOUBLE;
		long candleVolume = UNDEF_VALUE_LONG;

		//while there's data to parse
		long count = 0;

		while(st.hasMoreTokens())
		{
			// take the current data line
			String currLine = st.nextToken();

			// discard empty lines
			if((currLine == null) || (currLine.length() == 0))
				continue;

			String[] splitted = currLine.split(";");

			String currField = null;

			// we need at least 6 fields in order to have valid data...
			if(splitted.length < 6)
				continue;

			long time = UNDEF_VALUE_LONG;

			// get time
			currField = splitted[0];
			try
			{
				time = convertFromVHTime(integerFormat.parse(currField).longValue());
			}
			catch (Exception e)
			{
				time = UNDEF_VALUE_LONG;
				continue;
			}

			double open = UNDEF_VALUE_DOUBLE;

			// get open value
			currField = splitted[1];
			try
			{
				open = decimalFormat.parse(currField).doubleValue();
			}
			catch (Exception e)
			{
				open = UNDEF_VALUE_LONG;
			}

			double close = UNDEF_VALUE_DOUBLE;

			// get close value
			currField = splitted[2];
			try
			{
				close = decimalFormat.parse(currField).doubleValue();
			}
			catch (Exception e)
			{
				close = UNDEF_VALUE_LONG;
			}

			double high = UNDEF_VALUE_DOUBLE;

			// get high value
			currField = splitted[3];
			try
			{
				high = decimalFormat.parse(currField).doubleValue();
			}
			catch (Exception e)
			{
				high = UNDEF_VALUE_LONG;
			}

			double low = UNDEF_VALUE_DOUBLE;

			// get low value
			currField = splitted[4];
			try
			{
				low = decimalFormat.parse(currField).doubleValue();
			}
			catch (Exception e)
			{
				low = UNDEF_VALUE_LONG;
			}

			long volume = UNDEF_VALUE_LONG;

			// get volume value
			currField = splitted[5];
			try
			{
				volume = integerFormat.parse(currField).longValue();
			}
			catch (Exception e)
			{
				volume = UNDEF_VALUE_LONG;
			}

            // Correct open, high, low and close: if all of them are zero they become undefined,
            // otherwise a zero value is taken from the others
            if (open == 0 && high == 0 && low == 0 && close == 0) {
            	close = low = high = open = UNDEF_VALUE_DOUBLE;
            } else if (open == 0 || high == 0 || low == 0 || close == 0) {
                if (close==0)
                {
                    if (open != 0)
                        close = open;
                    else if (low != 0)
                        close = low;
                    else if (high != 0)
                        close = high;
                }
                if (open==0) {
                    if (close != 0)
                        open = close;
                    else if (low != 0)
                        open = low;
                    else if (high != 0)
                        open = high;
                }
                if (low==0) {
                    if (close != 0)
                        low = close;
                    else if (open != 0)
                        low = open;
                    else if (high != 0)
                        low = high;
                }
                if (high==0) {
                    if (close != 0)
                        high = close;
                    else if (open != 0)
                        high = open;
                    else if (low != 0)
                        high = low;
                }

            }

			// time: keep the last valid one
			if((time != UNDEF_VALUE_LONG) && (time > 0))
				candleTime = time;

			// open
			if((open != UNDEF_VALUE_DOUBLE) && (open > 0))
				if(candleOpen == UNDEF_VALUE_DOUBLE)
					candleOpen = open;

			// close
			if((close != UNDEF_VALUE_DOUBLE) && (close > 0))
				candleClose = close;

			// high
			if((high != UNDEF_VALUE_DOUBLE) && (high > 0))
			{
                // candleHigh starts at -9999, so the first positive high always replaces it.
                candleHigh = (high > candleHigh) ? high : candleHigh;
			}

			// low: keep the lowest valid value
			if((low != UNDEF_VALUE_DOUBLE) && (low > 0))
			{
                if(candleLow == UNDEF_VALUE_DOUBLE || candleLow > low)
                    candleLow = low;
			}

			// volume
			if((volume != UNDEF_VALUE_LONG) && (volume > 0))
			{
				// Every positive volume is summed. A later line's volume adds to an earlier one,
				// so the candle covers the whole response.
				if(candleVolume == UNDEF_VALUE_LONG)
					candleVolume = volume;
				else
					candleVolume += volume;
			}

			if(log.isLoggingInfo())
			{
				if(count == 0)
					log.logInfo(this, "parseLastCandleResponse - First raw time point("+count+"):" + new Date(time));
				else if(!st.hasMoreTokens())
					log.logInfo(this, "parseLastCandleResponse - Last raw time point("+count+"):" + new Date(time));
			}

			count++;
		}

		// A candle whose prices never became valid is still returned, with -9999 in those fields.
		if((count != 0) && (candleTime != UNDEF_VALUE_LONG))
			return new ReutersPoint(candleTime, candleOpen, candleHigh, candleLow, candleClose, candleVolume);

		return null;
	}

    /** Candle size in milliseconds for the intraday frequencies */
    private long getIntradayTranslateTime(byte frequency) {
        // Size of the candle as shown on the chart. A 0 result means the code is not intraday.
        switch (frequency) {
            case 1:
                return ONE_MINUTE_MS;
            case 2:
                return TWO_MINUTE_MS;
            case 3:
                return THREE_MINUTE_MS;
            case 4:
                return FIVE_MINUTE_MS;
            case 5:
               	return TEN_MINUTE_MS;
            case 6:
                return QUARTER_OF_HOUR_MS;
            case 7:
                return HALF_AN_HOUR_MS;
            case 8:
                return HOUR_MS;
            case 12:
                return TWO_HOUR_MS;
            case 13:
                return FOUR_HOUR_MS;
            case 14:
            	return FOUR_MINUTE_MS;
            case 15:
            	return SIX_MINUTE_MS;
            case 16:
            	return SEVEN_MINUTE_MS;
            case 17:
               	return EIGHT_MINUTE_MS;
            case 18:
               	return NINE_MINUTE_MS;

            default:
                return 0;
        }
    }

    /** Size in milliseconds of the candles actually requested for the intraday frequencies */
    private long getRealIntradayTranslateTime(byte frequency) {
        // Size of the candles that come back from the data source for each code. Codes that are
        // aggregated here ask for 1-minute or 1-hour candles. parseDataResponse subtracts this
        // size from every parsed time.
        switch (frequency) {
            case 1:
                return ONE_MINUTE_MS;

            case 2:
                return ONE_MINUTE_MS;
            case 3:
                return ONE_MINUTE_MS;
            case 4:
                return FIVE_MINUTE_MS;
            case 5:
               	return TEN_MINUTE_MS;
            case 6:
                return QUARTER_OF_HOUR_MS;
            case 7:
                return HALF_AN_HOUR_MS;
            case 8:
                return HOUR_MS;
            case 12:
                return HOUR_MS;
            case 13:
                return HOUR_MS;
            case 14:
            	return ONE_MINUTE_MS;
            case 15:
            	return ONE_MINUTE_MS;
            case 16:
            	return ONE_MINUTE_MS;
            case 17:
               	return ONE_MINUTE_MS;
            case 18:
               	return ONE_MINUTE_MS;
            default:
                return 0;
        }
    }

    /**
     * The hours every point is shifted by, fixed from the first point's week of year: hoursOffset
     * plus the calendar's opening offset for that week. Example: 1 and 1 give 2 hours. A
     * hoursOffset of 0 (offset is 0 or more) leaves all times as they are.
     */
    private static int totalHoursOffset(MarketInfos marketInfos, Date firstPointTime) {
        int hoursOffset = marketInfos.getHoursOffset();
        if (hoursOffset == 0)
            return 0;
        Calendar c = Calendar.getInstance();
        c.setTime(firstPointTime);
        return hoursOffset + marketInfos.getCalendar().getMarketOpenHourOffset(c.get(Calendar.WEEK_OF_YEAR));
    }

    /** Number of requested candles aggregated in one candle, 0 when no aggregation is needed */
    private long getComputedIntradayFrequency(byte frequency) {
        // The factor always equals getIntradayTranslateTime divided by
        // getRealIntradayTranslateTime for the same code. For example, code 13 is 4 hours built
        // from 1-hour candles, giving 4, and code 16 is 7 minutes from 1-minute candles, giving 7.
        // Keep the three switches consistent when a code is added.
        switch (frequency) {
        case 2:
            return 2;
        case 3:
            return 3;
        case 12:
            return 2;
        case 13:
            return 4;
        case 14:
            return 4;
        case 15:
            return 6;
        case 16:
            return 7;
        case 17:
                return 8;
        case 18:
                return 9;
        default:
            return 0;
    }
}


	/** Apply logic for weekly and monthly framed series last point time */
	private long getFramedSeriesTime(byte frequency, long time)
	{
		// weekly time fix (frequency 10): a monday time is moved back to the previous friday
		if(frequency == 10)
		{
			// Weekly: a Monday time moves 3 days back to the Friday before it. Other days stay
			// unchanged.
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(time);
			if(c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)
				c.add(Calendar.DAY_OF_MONTH, -3);

			return c.getTimeInMillis();
		}
		// monthly time fix (frequency 11): the first day of the month is moved to the previous day at 23:59:59
		else if(frequency == 11)
		{
			// Monthly: a time on the 1st moves to the previous day at 23:59:59. Example: 1 March
			// becomes the last day of February, 23:59:59. Milliseconds are kept.
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(time);
			if (c.get(Calendar.DAY_OF_MONTH) == 1)
			{
				c.add(Calendar.DAY_OF_MONTH, -1);
				c.set(Calendar.HOUR_OF_DAY, 23);
				c.set(Calendar.MINUTE, 59);
				c.set(Calendar.SECOND, 59);
			}

			return c.getTimeInMillis();
		}
		else
			return time;
	}

	/**
	 * A negative numeric instrument id always allows zero volume. A non-numeric or null id counts
	 * as 0 and falls through to the market list. The list matches exact ids; null entries are
	 * skipped.
	 */
	private boolean isZeroVolumePermited(ChartRequest request, String marketId)
	{
		boolean result = false;

		// instruments with negative id always allow zero volumes
		String id = request.getInstrumentId();
		int idNum = 0;
		try
		{
			idNum = Integer.parseInt(id);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			idNum = 0;
		}
		// Only a strictly negative id takes this path. 0 and positive ids use the market list.
		if(idNum < 0)
			return true;

		if(zeroVolumeMarketIds != null)
		{
            for(int i=0; ((!result) && (i< zeroVolumeMarketIds.length)); i++)
			{
				if(zeroVolumeMarketIds[i] != null)
					result = zeroVolumeMarketIds[i].equals(marketId);
			}
		}

		return result;
	}

	/**
	 * Converts 100-ns ticks counted from 1601 to milliseconds since 1970. Example: the offset plus
	 * 10000 ticks gives 1 ms. Inputs at or below the offset give 0.
	 */
	private long convertFromVHTime(long vhTimeIn)
	{
		long time = 0;

		// subtract an offset of: 1601-1970 in traits type ticks (100 nsec from 1/1/1601)
		if (vhTimeIn > 116444736000000000L)
		{
			time = vhTimeIn - 116444736000000000L;
		}

		// Integer division truncates the sub-millisecond remainder.
		time /= 10000;
		return time;
	}

	/**
	 * Translation runs before Connect, so a translation error never opens a connection. Only
	 * IWException from the query is rewrapped with the instrument id. Other exceptions propagate
	 * as they are.
	 */
	private String doRequest(ChartRequest chartRequest, StatisticTimeInfo statisticTimeInfo) throws IWException, RequestTranslationException
	{
		// Start Tuning
		long tunerid = 0;
		String[] eventsIds = null;

		if (TuningService.getDefaultTuner().isTuningEnabled()) {
			eventsIds = new String[] { "charting", "getSeries", "getITSCSerie",  "viewtype-" +
					chartRequest.getViewType(), "frequency-" + chartRequest.getFrequency()};

			tunerid = TuningService.getDefaultTuner().in(eventsIds, null);
		}

		try
		{
			String reutersRequest = (String)requestTranslator.translateRequest(chartRequest, statisticTimeInfo);

			// Before doing the request connect to the server
			Connect();

			StringBuffer response = new StringBuffer();
			try
			{
				// execute the request...
				ExecuteQuery(reutersRequest, response);
			}
			catch(IWException e)
			{
				throw new IWException("Chart request failed for instrument id '"+
						chartRequest.getInstrumentId()+"' error: '"+e.getMessage(), 333103);

			}

			return response.toString();
		}
		finally{
			// Stop tuning
			if (TuningService.getDefaultTuner().isTuningEnabled())
				TuningService.getDefaultTuner().out(eventsIds, tunerid, null);
		}
	}

	/**
	 * A false result from the client API or a response starting with TBError becomes an
	 * IWException with code 333103.
	 */
	private void ExecuteQuery(String request, StringBuffer result) throws IWException
	{
		if ((request == null) || (request.length() == 0))
			throw new IWException("Chart query failed, no request specified", 333103);

		if (result == null)
			throw new IWException("Chart query failed, no room for results", 333103);

		if (!reutersAPI.ExecuteQuery(request, result))
		{
			throw new IWException("Chart query failed - " + reutersAPI.GetLastError() + ".", 333103);
		}

		// Only responses longer than seven characters are checked for the TBError prefix.
		if (result.length() > 7)
		{
			String ret = result.substring(0, 7);
			if (ret.equals("TBError"))
				throw new IWException("Chart query failed - " + result.toString() + ".", 333103);
		}
	}

	public void setMarketsInfosRepository(MarketsInfosRepository marketsInfosRepository)
	{
		this.marketsInfosRepository = marketsInfosRepository;
	}

	@Override
	public MarketCalendar getCaldendar(MarketInfos.MarketInfosKey key)throws IWException
	{
		MarketCalendar calendar = null;

		try
		{
			calendar = (MarketCalendar)marketsInfosRepository.getCalendar(key);
		}
		catch(IllegalArgumentException e)
		{
			// Repository argument errors become code 333101.
			throw new IWException("Invalid calendar request!", 333101, e);
		}

		return calendar;
	}

	@Override
	public MarketCalendar getFramedCalendar(ChartRequest request) throws IWException
	{
		// requestTranslator must be an AbstractTraslator, or this cast fails.
		AbstractTraslator trans = (AbstractTraslator)requestTranslator;
		MarketCalendar calendar;

		try
		{
			calendar = getCaldendar(trans.translateCalendarRequest(request));
		}
		catch(RequestTranslationException e)
		{
			throw new IWException(e.getMessage(), 333100);
		}

		return calendar;
	}

	@Override
	public String getDescription()
	{
		return description;
	}

	public RequestTranslator getRequestTranslator()
	{
		return requestTranslator;
	}

	public void setRequestTranslator(RequestTranslator requestTranslator)
	{
		this.requestTranslator = requestTranslator;
	}

	/**
	 * Reuses the client while any pooled server is alive. Otherwise it builds a new pool from
	 * serverPoolArray, which must be set before the first request.
	 */
	private void Connect() throws IWException
	{
		// Nothing to do if we're already connected
		if ((reutersAPI != null) && (reutersAPI.IsAnyServerAlive()))
			return;

		// check if the current server pool is valid
		if(serverPoolArray.length==0)
			throw new IWException("No charting server defined in configuration", 333103);

		try
		{
			if(log.isLoggingInfo())
				log.logInfo(this, "Connecting to reuters AE servers...");

			// create a new VHClient API instance
			reutersAPI = new VhayuClientAPI();

			// process all the servers defined in the configuration...
			for(int i=0; i<serverPoolArray.length; i++)
			{
				String currServerPort = serverPoolArray[i];

				// check if the current server_port item is valid
				if(currServerPort.length()==0)
					continue;

				// Entries must be host:port. Empty entries and entries without exactly one colon
				// are skipped. A non-numeric port aborts with code 333103.
				String[] res =  currServerPort.split(":");

				if(res.length==2)
				{
					if(log.isLoggingInfo())
					log.logInfo(this, "Adding server '"+res[0]+"' on port: "+res[1]+"...");

					// add the server to the pool...
					if(!reutersAPI.AddServerToPool(res[0], Integer.valueOf(res[1]).intValue()))
					{
						// log the failure
						log.logInfo(this, "Unable to add server '"+res[0]+"' on port: "+res[1]);
					}
					else
					{
						if(log.isLoggingInfo())
							log.logInfo(this, "Server '"+res[0]+"' on port: "+res[1]+" added to connection pool");
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new IWException(e.getMessage(), 333103);
		}

		// check if we at least have one server connected...
		if(!reutersAPI.IsAnyServerAlive())
		{
			// release and deallocate the client API
			reutersAPI.Cleanup();
			// set the client API instance to null...
			reutersAPI = null;

			// The client was cleaned up and cleared, so the next request starts a fresh pool.
			throw new IWException("No charting server available", 333103);
		}
		if(log.isLoggingInfo())
			log.logInfo(this, "Connection to chart server established");
	}

	/**
	 * Safe to call repeatedly. After it, reutersAPI is null and the next request reconnects.
	 */
	private void Disconnect()
	{
		// Nothing to do if not previously connected
		if (reutersAPI == null)
			return;

		// release and deallocate the client API
		reutersAPI.Cleanup();
		// set the client API instance to null...
		reutersAPI = null;

		if(log.isLoggingInfo())
			log.logInfo(this, "Disconnected from chart server(s)");
	}

	/**
	 * ServerTime is copied from the request and may be null, so readers check before using it.
	 */
	private StatisticTimeInfo initStatisticTimeInfo(ChartRequest request)
	{
		// copy the request time and the request references into the statistic info
		Long chartRequestTime = (Long) request.getParameter("ServerTime");
		StatisticTimeInfo stTimeInfo = new StatisticTimeInfo();
		stTimeInfo.addParameter("ServerTime", chartRequestTime);
		stTimeInfo.addParameter("ServerRecivedTime", new Long(System.currentTimeMillis()));
		stTimeInfo.addParameter("ViewType", new Integer(request.getViewType()));

		stTimeInfo.addParameter("InstrumentId", request.getInstrumentId());
		return stTimeInfo;
	}

	public StatisticTimeAgent getStatisticTimeAgent()
	{
		return statisticTimeAgent;
	}

	public void setStatisticTimeAgent(StatisticTimeAgent statisticTimeAgent)
	{
		this.statisticTimeAgent = statisticTimeAgent;
	}

	public String[] getServerPoolArray()
	{
		return serverPoolArray;
	}

	public void setServerPoolArray(String[] serverPoolArray)
	{
		this.serverPoolArray = serverPoolArray;
	}

	/** @param zeroVolumeMarketIds The zeroVolumeMarketIds to set. */
	public void setZeroVolumeMarketIds(String[] zeroVolumeMarketIds)
	{
		this.zeroVolumeMarketIds = zeroVolumeMarketIds;
	}

	/** @return Returns the zeroVolumeMarketIds. */
	public String[] getZeroVolumeMarketIds()
	{
		return zeroVolumeMarketIds;
	}

    /** @param markets The markets with shift hour to set. */
	public void setMarketShiftHours(String[] markets)
	{
		this.marketShiftHours = markets;
	}

    /** @return Returns the markets with shift hour. */
	public String[] getMarketShiftHours()
	{
		return marketShiftHours;
	}
}
