/*
 * Answers chart requests from a pooled ITSC server. A request is translated into an ITSCRequest
 * and sent through a client taken from the connection manager's pool, with a bounded number of
 * attempts. The returned ITSCSerie is normalized into a Series: real-time views (view type 0) copy
 * every column point by point, while framed views build open/high/low/close/volume candles and
 * then append one in-progress candle covering the gap between the last returned point and the
 * request's end time. That candle is filled by a recursion in which getRemainingPoints picks a
 * strictly finer frequency and hands off to getFramedValues, which recurses again, or to
 * getRealTimeValues, which ends the chain; these steps rewrite the view type, frequency and start
 * time of the request passed in and share one Calendar. For framed frequencies 2 and 5 the
 * finished series is then reshaped by manipolaSerie, which merges neighbouring points in pairs.
 */
package it.milevo.app.charting.server.agents;

import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;

import com.webegg.itsc_client.ITSCAnswer;
import com.webegg.itsc_client.ITSCClient;
import com.webegg.itsc_client.ITSCError;
import com.webegg.itsc_client.ITSCPool;
import com.webegg.itsc_client.ITSCRequest;
import com.webegg.itsc_client.ITSCSerie;
import com.webegg.itsc_client.Point;

import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.Column;
import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.data.MarketInfos;
import it.milevo.app.charting.data.Series;
import it.milevo.app.charting.data.SeriesImpl;
import it.milevo.app.charting.server.connection.ItscConnectionManager;
import it.milevo.app.charting.server.data.ColumnsFactory;
import it.milevo.app.charting.server.data.MarketsInfosRepository;
import it.milevo.app.charting.server.data.RequestTranslationException;
import it.milevo.app.charting.server.data.RequestTranslator;
import it.milevo.app.charting.server.data.itsc.ItscTranslator;
import it.milevo.app.charting.util.MarketCalendarUtil;
import it.milevo.util.IWException;
import it.milevo.util.tuning.TuningService;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Given a <code>ChartRequest</code>, gets an object ITSCRequest contaning an itsc_client API request to WebEgg ITSC and using a ITSCConnectionManager
 * then normalize ITSCSerie object builded by query of connection manager on WebEgg ITCSC into Series objects contaning application
 *          specific values
 * 
 */
public class WebEggChartAgent extends AbstractChartAgent
{
  /**
   * Source of the ITSCPool, which getITSCSerie reads afresh on each query attempt; it must be set
   * before any series is requested.
   */
  protected ItscConnectionManager connectionManager;
  /**
   * translateRequest must return an ITSCRequest, since getITSCSerie casts its result, and
   * getFramedCalendar additionally requires an ItscTranslator.
   */
  protected RequestTranslator requestTranslator;
  /**
   * Backs getCaldendar, which uses it without a null check.
   */
  private MarketsInfosRepository marketsInfosRepository;

  /**
   * Gap in milliseconds between the request's end time and the last known point time at or below
   * which the series counts as complete and no in-progress candle is built.
   */
  private static final long ACCEPTABLE_DIFF_TIME = 500;

  /**
   * Frame widths in milliseconds used by getNextTimeFrame, getNextFrequency and manipolaSerie;
   * e.g. FIVE_MINUTE_DIFF is 300,000.
   */
  final static int ONE_MINUTE_DIFF = 60000;
  final static int TWO_MINUTE_DIFF = ONE_MINUTE_DIFF * 2;
  final static int THREE_MINUTE_DIFF = ONE_MINUTE_DIFF * 3;
  final static int FIVE_MINUTE_DIFF = ONE_MINUTE_DIFF * 5;
  final static int TEN_MINUTE_DIFF = ONE_MINUTE_DIFF * 10;
  final static int QUARTER_OF_HOUR_DIRR = ONE_MINUTE_DIFF * 15;
  final static int HALF_AN_HOUR_DIFF = ONE_MINUTE_DIFF * 30;
  final static int HOURLY_DIFF = ONE_MINUTE_DIFF * 60;

  /**
   * HOUR_DIFF equals HOURLY_DIFF; DAILY_DIFF is 12 hours (43,200,000 ms), and the weekly and
   * monthly widths are 5 and 20 of those, still within int range.
   */
  final static int HOUR_DIFF = ONE_MINUTE_DIFF * 60;
  final static int DAILY_DIFF = HOUR_DIFF * 12;
  final static int WEEKLY_DIFF = DAILY_DIFF * 5;
  final static int MONTHLY_DIFF = DAILY_DIFF * 20;

  /**
   * Attempts per ITSC query; getITSCSerie turns a value of zero or less into a single attempt.
   */
  private int maxRetry = 3;

  private String description = "WebEggChartAgent";

  public int getMaxRetry()
  {
    return maxRetry;
  }

  public void setMaxRetry(int maxRetry)
  {
    this.maxRetry = maxRetry;
  }

 

  /**
   * Only view type 0 gets real data, placed in the first of three slots; every other view type
   * gets three empty series and no ITSC query is made.
   */
  @Override
  public Series[] getTbTSeries( ChartRequest request ) throws IWException
  {
    Series[] series = null;
    if ( request.getViewType() == 0 )
    {
      series = new Series[] { this.getSeries( request ), Series.EMPTY_SERIES, Series.EMPTY_SERIES };
    }
    else
    {
      series = new Series[] { Series.EMPTY_SERIES, Series.EMPTY_SERIES, Series.EMPTY_SERIES };
    }
    return series;
  }

  /**
   * Returns the empty series without contacting ITSC when the maximum point number is 0 or the
   * frequency is 12 to 18; otherwise it queries ITSC and normalizes by view type. Translation
   * failures surface as IWException code 333100.
   */
  @Override
  public Series getSeries( ChartRequest request ) throws IWException
  {
    long tunerid = 0l;
    String [] eventsIds = null;
    
    // The tuner start is recorded only when tuning is on; the finally block closes it with the
    // same event ids on every exit, including the early returns.
    if ( TuningService.getDefaultTuner().isTuningEnabled() )
    {
        // Create an array of nested events to trace and call the in method
        eventsIds = new String [] {"charting","getSeries"};
        tunerid = TuningService.getDefaultTuner().in( eventsIds, null );
    }
    
    
    try
    {
      if ( request.getMaxPointNumber() == 0 )
      {
        if ( log.isLoggingWarning() )
        {
          log.logWarning( this, "request not forwarded to itsc, point number = 0" );
        }
        return Series.EMPTY_SERIES;
      }
      
      //queste frequenze non sono gestite: viene restituita una serie vuota
      if(request.getFrequency()==12||
         request.getFrequency()==13||    
         request.getFrequency()==14 ||
         request.getFrequency()==15 ||
         request.getFrequency()==16 ||
         request.getFrequency()==17 ||
         request.getFrequency()==18)
        return Series.EMPTY_SERIES;
      
        //copia dei parametri della richiesta originale
      ChartRequest myChartRequest = new ChartRequest();  
      myChartRequest.setFrequency(  request.getFrequency() );
      myChartRequest.setViewType(request.getViewType());
      myChartRequest.setInstrumentId(request.getInstrumentId());
      myChartRequest.setMaxPointNumber(request.getMaxPointNumber());
      
      ITSCSerie itscSerie = getITSCSerie( request );//chiamata al connection manager
      Series series = null;
      if ( request.getViewType() == 0 )
      {
        series = normalizeRealTimeSeries( request, itscSerie );
      }
      else
      {
          series = normalizeFramedSeries( request, itscSerie );
         
      }
      
      // The original request may have had its view type, frequency and start time rewritten while
      // normalizeFramedSeries filled the in-progress candle, so reshaping receives the copy taken
      // above, which still holds the caller's values.
      return manipolaSerie(series,myChartRequest,itscSerie);
      
    }
    catch ( RequestTranslationException e )
    {
      throw new IWException( e.getMessage(), 333100 );
    }
    finally
    {
        if ( TuningService.getDefaultTuner().isTuningEnabled() )
        {
            TuningService.getDefaultTuner().out( eventsIds, tunerid, null );
        } 
      
    }
  }
  
  /**
   * Returns null for every request; no array form is produced.
   */
  @Override
  public Object[][] getTbTArray( ChartRequest request ) throws IWException
  {
    return ( Object[][] ) null;
  }

  public void setMarketsInfosRepository( MarketsInfosRepository marketsInfosRepository )
  {
    this.marketsInfosRepository = marketsInfosRepository;
  }

  /**
   * Delegates to the repository; an IllegalArgumentException from it becomes IWException code
   * 333101 with the cause attached.
   */
  @Override
  public MarketCalendar getCaldendar( MarketInfos.MarketInfosKey key ) throws IWException
  {
    MarketCalendar calendar = null;
    try
    {
      calendar = marketsInfosRepository.getCalendar( key );
      return calendar;
    }
    catch ( IllegalArgumentException e )
    {
      throw new IWException( "Invalid calendar request!", 333101, e );
    }
  }

  @Override
  public MarketCalendar getFramedCalendar( ChartRequest request ) throws IWException
  {
    // The cast assumes the configured translator is an ItscTranslator; any other translator raises
    // a ClassCastException here.
    ItscTranslator trans = ( ItscTranslator ) requestTranslator;
    try
    {
      return getCaldendar( trans.translateCalendarRequest( request ) );
    }
    catch ( RequestTranslationException e )
    {
      throw new IWException( e.getMessage(), 333100 );
    }
  }

  /**
   * Each attempt reads the pool from the connection manager, takes a client and queries it. A null
   * client or an error answer spends the attempt, and the first non-error answer is returned. With
   * maxRetry 3 and three error answers, three queries are made and an IWException carrying the
   * last error description is thrown.
   */
  private ITSCSerie getITSCSerie( ChartRequest chartRequest ) throws IWException, RequestTranslationException
  {
    long tunerid = 0l;
    String [] eventsIds = null;
    
    if ( TuningService.getDefaultTuner().isTuningEnabled() )
    {
        // Create an array of nested events to trace and call the in method
        eventsIds = new String [] {"charting","getSeries","getITSCSerie","viewtype-"+chartRequest.getViewType(), "frequency-"+chartRequest.getFrequency()};
        tunerid = TuningService.getDefaultTuner().in( eventsIds, null );
    }
    
    
    try
    {
      // Translation runs once, outside the retry loop, so a RequestTranslationException is not
      // retried and propagates to the caller.
      ITSCRequest request = ( ITSCRequest ) requestTranslator.translateRequest( chartRequest, null );
      
      if ( log.isLoggingInfo() )
      {
        log.logInfo(this,"chart request after translation "+chartRequest);
        log.logInfo( this, "ITSCRequest: \nfreq " + request.getFreq() + "\nmarket " + request.getMarket() + 
              "\npiazza " + request.getPiazza() + "\nrecord " + request.getRecord() + "\nservice " +
              request.getService());
      }
      
      // Example: maxRetry 0 or -2 gives retry 1, so exactly one attempt is made.
      int retry = maxRetry > 0 ? maxRetry : 1;
      String lastError = "";
      
      for ( int i = 0; i < retry; i++ ) //ntry
      {
        ITSCPool pool = connectionManager.getPoolInfos().getPool();
        ITSCClient client = pool.getClient();
        
        // No client was handed out, so nothing is released; the attempt is counted and the loop
        // moves on.
        if ( client == null ) //connessioni al pool finite
        {
          if ( log.isLoggingWarning() )
          {
            log.logWarning( this, "got a null ITSCClient. ITSCServer could be too busy [ retry "+(i+1)+" of " + retry + " ]" );
          }
          lastError = "ChartServer is it too busy";
          
          continue; //riprova
        }  
       
        try
        {
            //effettua la query
            ITSCAnswer answer = client.query( request );
            // Answer type 1 is handled as an ITSCError and consumes an attempt; any other type is
            // cast to ITSCSerie and returned.
            if(answer.ofWhatType()==1)
            {
              ITSCError error = (ITSCError) answer;
              
              if ( log.isLoggingError() )
                log.logError( this, "got an error while querying ITSCClient  [ retry "+(i+1)+" of "+retry+" ]. " + error.getErrorDesc() );
              
              lastError = error.getErrorDesc();
            }  
            else
              return (ITSCSerie) answer;
        }
        finally
        {
           // Runs on every path out of the try, including the successful return, so each client
           // goes back to the pool it was taken from.
           pool.releaseClient( client );
        }
      }
      // Reached only when every attempt failed; lastError holds the reason from the final failed
      // attempt.
      throw new IWException( "serie not found after " + retry + " attempts : " + lastError );
      
    }
    finally
    {
        if ( TuningService.getDefaultTuner().isTuningEnabled() )
        {
            TuningService.getDefaultTuner().out( eventsIds, tunerid, null );
        }
    }
  }

  /**
   * Builds candles from the ITSC points kept by getStartPoint and sums the volume of points after
   * the market opening. When the last point time lies more than ACCEPTABLE_DIFF_TIME before the
   * request's end time, it appends one in-progress candle built by getRemainingPoints. The request
   * must carry a MarketInfos under the MARKETINFOS parameter.
   */
  private Series normalizeFramedSeries( ChartRequest request, ITSCSerie itscSeries )
  {
    long tunerid = 0l;
    String [] eventsIds = null;
    
    if ( TuningService.getDefaultTuner().isTuningEnabled() )
    {
        // Create an array of nested events to trace and call the in method
        eventsIds = new String [] {"charting","getSeries","normalizeFramedSeries"};
        tunerid = TuningService.getDefaultTuner().in( eventsIds, null );
    }
    
    
    try
    {

    MarketInfos marketInfos = ( MarketInfos ) request.getParameter( "MARKETINFOS" );
    // Created at the current time and used for the opening and closing below; it is then passed
    // down the recursion, which resets its time.
    Calendar internalCalendar = Calendar.getInstance();
    long marketOpening = marketInfos.getCalendar().getOpenTime( internalCalendar ).getTime();
    long marketClosing = marketInfos.getCalendar().getCloseTime( internalCalendar ).getTime();

    int startPoint = getStartPoint( request, itscSeries );
    // Capacity equals the number of points kept; e.g. 300 ITSC points with a maximum of 100 start
    // at index 200 and size the series to 100.
    Series series = new SeriesImpl( request.getInstrumentId(), request.getFrequency(),request.getViewType(),itscSeries.numberOfPoints()-startPoint, ColumnsFactory.getColumns( request.getViewType() ) );
    Column[] cols = series.getColumns();
    
    int timeColId = Column.findColumn( cols, "TIME" ).getIndex();
    int closeColId = Column.findColumn( cols, "CLOSE" ).getIndex();
    int openColId = Column.findColumn( cols, "OPEN" ).getIndex();
    int highColId = Column.findColumn( cols, "HIGH" ).getIndex();
    int lowColId = Column.findColumn( cols, "LOW" ).getIndex();
    int volumeColId = Column.findColumn( cols, "VOLUME" ).getIndex();

    
    //elavorate the itsc requested series 
    double intraDayVolume = 0;
    double[] values = null;

    for ( int pointPos = startPoint; pointPos < itscSeries.numberOfPoints(); pointPos++ )
    {
      values = new double[ cols.length ];

      //extract value
      Point point = itscSeries.point( pointPos );

      double time = point.getTime().getTime();
        
      // Values are read through each column's referred value, not through the column's position in
      // the series.
      double open = point.getDoubleValue( cols[ openColId ].getReferredValue() );
      double close = point.getDoubleValue( cols[ closeColId ].getReferredValue() );
      double high = point.getDoubleValue( cols[ highColId ].getReferredValue() );
      double low = point.getDoubleValue( cols[ lowColId ].getReferredValue() );
      double volume = point.getDoubleValue( cols[ volumeColId ].getReferredValue() );

      //compute volume
      if ( volume != -9999 && time > marketOpening )
      {
        // -9999 marks a missing value throughout this class. Only defined volumes of points after
        // the opening are summed; getRealTimeValues later uses the total to reconcile volume.
        intraDayVolume += volume;
      }

      
      // A point with a close but no high has its open, high and low set to the close, so it draws
      // as a flat candle.
      if ( close != -9999 && high == -9999 )
      {
        low = high = open = close;
      }
      
      
      values[ timeColId ] = time;
      values[ closeColId ] = close;
      values[ openColId ] = open;
      values[ highColId ] = high;
      values[ volumeColId ] = volume;
      values[ lowColId ] = low;
      
      series.addPointValues( values );
    }

    // The last point time comes from the last ITSC point even when earlier points were dropped by
    // getStartPoint; with no points it is not set here.
    if ( itscSeries.numberOfPoints() > 0 )
      {
        long lastPointTime = itscSeries.point( itscSeries.numberOfPoints() - 1 ).getTime().getTime();
        series.setLastPointTime( lastPointTime );
      }

    //in this method the first itsc request is respected
    long lastTime = ( long ) series.getLastPointTime();
    
    
    if ( log.isLoggingInfo() )
    {
      log.logInfo(this,"the first request was terminated with this lastTime "+ new Date(lastTime));
    }
    
    
    // For intraday frequencies, a last time before the opening is raised to the opening, so the
    // gap fill starts at the session start rather than at the previous session's last point.
    if (isInstraday(request))
    {
      if ( lastTime < marketOpening )
      {
        if ( log.isLoggingDebug() )
        {  
          log.logDebug(this,"lasttime of retrived intradey series is less thant current market opentime, so I set it at the open:  lasttime "+new Date(lastTime)+" marketopening "+ new Date(marketOpening));
        }  
        lastTime = marketOpening;
      }
      else
      {
        if ( log.isLoggingDebug() )
        {
          log.logDebug(this,"the retrived intraday series has the lasttime greater than the current market opentime: lasttime"+ new Date(lastTime));  
        }  
      }
    }
  
    // Example: an end time of 10:30:00.000 and a last time of 10:29:59.800 give a diff of 200 ms,
    // below ACCEPTABLE_DIFF_TIME, so no in-progress candle is built.
    long diff = ( request.getEndTime().getTime() - lastTime );
  
    if ( diff > ACCEPTABLE_DIFF_TIME )
    {
      //creazione del punto in ritardo in costruzione per time frame
      double [] nextPoints = new double[ cols.length ];
      // -9999 marks every price as not yet known, so the fill steps take the first value they see;
      // volume starts at 0 because it is summed.
      Arrays.fill( nextPoints, -9999 );

      nextPoints[ volumeColId ] = 0;
      
      
      // Computed from the last time before any fill runs; it throws IllegalArgumentException for a
      // frequency outside 1 to 11.
      long nextTimeFrame = getNextTimeFrame( marketInfos.getCalendar(), request.getFrequency(), lastTime );
    
      if ( log.isLoggingInfo() )
      {
        log.logInfo(this,"setting building candle time to "+ new Date(nextTimeFrame));  
      }
    
      // A null result means a fill step failed or no time remained before the closing or end time;
      // the series is then returned without the in-progress candle.
      nextPoints = getRemainingPoints( nextPoints, cols, request, lastTime, diff, intraDayVolume, marketOpening,  marketClosing, internalCalendar );
      
      if ( nextPoints != null )
      {
          
          
        // The series' last point time is taken from the newest data used in the candle, read
        // before that time slot is overwritten with the boundary computed by getNextTimeFrame.
        series.addPointValues( nextPoints );
        
        //aggiusto il lastTime al valore del time del punto
        series.setLastPointTime( nextPoints[ timeColId ] );
        
        //aggiusto il time del punto al prossimo time frame
        nextPoints[ timeColId ] = nextTimeFrame;
      }
      else
        if ( log.isLoggingDebug() )
          log.logDebug(this,"pending values not found: the in-progress serie's point can't be build.");
    }
  
   return series;
   }
  
  finally
  {
    if ( TuningService.getDefaultTuner().isTuningEnabled() )
    {
        TuningService.getDefaultTuner().out( eventsIds, tunerid, null );
    } 
  }
  
 }

  /**
   * Completes the pending candle from tick data. A view type 3 query from lastTime supplies prices
   * that extend close, open, high and low, and a view type 2 query supplies the volume. It ends
   * the recursion, returns null when either query fails, and leaves the shared request at view
   * type 2.
   */
  private double[] getRealTimeValues( ChartRequest request, double[] nextPoints, Column[] cols, long lastTime, byte freq, double intradayVolume )
  {
    //real time data
    request.setViewType( ( byte ) 3 );
    request.setFrequency( freq );
    request.setStartTime( new Date( lastTime ) );
        
    ITSCSerie itscSerie = null;
    if ( log.isLoggingInfo() )
    {
      log.logInfo(this,"requesting real time serie with param "+ request);
    }
    try
    {
      itscSerie = getITSCSerie( request );
    }
    catch ( RequestTranslationException e )
    {
      log.logError(this,e);
      return null;
    }
    catch ( IWException e )
    {
      return null;
    }

    // Prices are read through the view type 3 columns, while the pending candle is written through
    // the candle columns in cols.
    Column[] rtCols = ColumnsFactory.getColumns( request.getViewType() );

    int priceColId = Column.findColumn( rtCols, "PRICE" ).getIndex();
    int highColId = Column.findColumn( cols, "HIGH" ).getIndex();
    int lowColId = Column.findColumn( cols, "LOW" ).getIndex();
    int closeColId = Column.findColumn( cols, "CLOSE" ).getIndex();
    int openColId = Column.findColumn( cols, "OPEN" ).getIndex();
    int timeColId = Column.findColumn( cols, "TIME" ).getIndex();

    double sPrice = 0;
    double high = nextPoints[ highColId ];
    double low = nextPoints[ lowColId ];
    double open = nextPoints[ openColId ];
    double close = nextPoints[ closeColId ];

    

    // Ticks are taken in order. Close ends as the last defined price, open is set only if no
    // earlier step gave one, and high and low widen from -9999 to the first price. Example: open
    // 10.0, high 10.2, low 9.9 with ticks 10.3 and 9.8 end with high 10.3, low 9.8, close 9.8.
    for ( int pointPos = 0; pointPos < itscSerie.numberOfPoints(); pointPos++ )
    {
      Point point = itscSerie.point( pointPos );
        
      sPrice = point.getDoubleValue( rtCols[ priceColId ].getReferredValue() );


      if ( sPrice != -9999 )
      {
        close = sPrice;

        if ( open == -9999 )
          open = sPrice;

        high = high != -9999 ? Math.max( high, sPrice ) : sPrice;
        low = low != -9999 ? Math.min( low, sPrice ) : sPrice;
      }
    }


    nextPoints[ highColId ] = high;
    nextPoints[ lowColId ] = low;
    nextPoints[ openColId ] = open;
    nextPoints[ closeColId ] = close;
    // Without ticks, the candle keeps the time set by earlier steps.
    if ( itscSerie.numberOfPoints() > 0 )
      nextPoints[ timeColId ] = itscSerie.point( itscSerie.numberOfPoints() - 1 ).getTime().getTime();

    request.setViewType( ( byte ) 2 );
    request.setFrequency( freq );
    request.setStartTime( new Date( lastTime ) );

    try
    {
      if ( log.isLoggingInfo() )
      {
        log.logInfo(this,"requesting real time serie with param "+ request);
      }
      itscSerie = getITSCSerie( request );
    }
    catch ( RequestTranslationException e )
    {
      log.logError(this,e);
      return null;
    }
    catch ( IWException e )
    {
      log.logError(this,e);
      return null;
    }

    Column[] tmpCol = ColumnsFactory.getColumns( request.getViewType() );
    int rtVolumeColId = Column.findColumn( tmpCol, "VOLUME" ).getIndex();
    int volumeColId = Column.findColumn( cols, "VOLUME" ).getIndex();

    double volume = nextPoints[ cols[ volumeColId ].getIndex() ];

    // Keeps the last defined volume among the view type 2 points, or -9999 if there is none.
    double sVolume = -9999;
    for ( int pointPos = 0; pointPos < itscSerie.numberOfPoints(); pointPos++ )
    {
      Point point = itscSerie.point( pointPos );
        
      double tmpSVolume = point.getDoubleValue( tmpCol[ rtVolumeColId ].getReferredValue() );
      
      if ( tmpSVolume != -9999 )
        sVolume = tmpSVolume;
    }

    if ( sVolume != -9999 )
    {
      if ( log.isLoggingDebug() )
      {
        log.logDebug(this,"computing volume , realtime = " + sVolume + " intraday vol = " + intradayVolume + " previously computed volume " + volume);
      }
      
      // Example: a pending volume of 1,200, an intraday volume of 5,000 and an sVolume of 6,500
      // give 1,200 - 5,000 + 6,500 = 2,700. With no defined sVolume, the pending volume stays as
      // it was.
      volume = volume - intradayVolume + sVolume;
    }
    
    if ( log.isLoggingDebug() )
    {
      log.logDebug(this,"calculating real time volume " +volume);
    }
    
    nextPoints[ volumeColId ] = volume;


    return nextPoints;
  }
  
  /**
   * Queries candles at the finer frequency freq from lastTime, folds them into the pending candle,
   * then recurses through getRemainingPoints from the last candle's time to cover what is still
   * missing. The request keeps its current view type; only frequency and start time change. A
   * failed query returns null, and the caller one level up then keeps the values it already had.
   */
  private double[] getFramedValues( ChartRequest request, double[] nextPoints, Column[] cols, long lastTime, long diff, byte freq, double intradayVolume, long marketOpening, long marketClosing, Calendar internalCalendar )
  {
    //framed data
    request.setFrequency( freq );
    request.setStartTime( new Date( lastTime ) );
    ITSCSerie itscSerie = null;

    if ( log.isLoggingInfo() )
    {
      log.logInfo(this,"requesting framed serie with param "+request);
    }
    try
    {
      itscSerie = getITSCSerie( request );
    }
    catch ( RequestTranslationException e )
    {
      log.logError(this,e);
      return null;
    }
    catch ( IWException e )
    {
      log.logError(this,e);
      return null;
    }

    int volColId = Column.findColumn( cols, "VOLUME" ).getIndex();
    int highColId = Column.findColumn( cols, "HIGH" ).getIndex();
    int lowColId = Column.findColumn( cols, "LOW" ).getIndex();
    int closeColId = Column.findColumn( cols, "CLOSE" ).getIndex();
    int openColId = Column.findColumn( cols, "OPEN" ).getIndex();
    int timeColId = Column.findColumn( cols, "TIME" ).getIndex();

    // The pending values may already hold data from coarser steps; -9999 in any of them means not
    // yet known.
    double open = nextPoints[ openColId ];
    double high = nextPoints[ highColId ];
    double low = nextPoints[ lowColId ];
    double close = nextPoints[ closeColId ];
    double volume = nextPoints[ volColId ];

    // After the loop, sTime holds the time of the last returned candle.
    double sOpen = 0, sClose = 0, sTime = 0, sHigh = 0, sLow = 0, sVolume = 0;


    for ( int pointPos = 0; pointPos < itscSerie.numberOfPoints(); pointPos++ )
    {
      Point point = itscSerie.point( pointPos );
      
      sOpen = point.getDoubleValue( cols[ openColId ].getReferredValue() );
      sClose = point.getDoubleValue( cols[ closeColId ].getReferredValue() );
      sTime = point.getTime().getTime();
      sHigh = point.getDoubleValue( cols[ highColId ].getReferredValue() );
      sLow = point.getDoubleValue( cols[ lowColId ].getReferredValue() );
      sVolume = point.getDoubleValue( cols[ volColId ].getReferredValue() );

      if ( log.isLoggingDebug() )
      {
        StringBuffer buffer = new StringBuffer();
        // Logs the first six fields of the point by raw position, independent of the column
        // mapping.
        for ( int col = 0; col < 6; col++ )
        {
          buffer.append( " col " ).append( col );
          buffer.append( " val " ).append( point.getDoubleValue( col ) );
        }

        log.logDebug(this,buffer.toString());
      }

      //value computation
      if ( sClose != -9999 )
      {
        // A candle with only a close has its open, high and low filled from that close before
        // merging.
        if ( sOpen == -9999 )
          sOpen = sClose;

        if ( sHigh == -9999 )
          sHigh = sClose;

        if ( sLow == -9999 )
          sLow = sClose;
      }

      // open is taken from a candle only while nothing earlier set it; if that candle's open is
      // also -9999, the next candle gets the chance.
      if ( open == -9999 )
      {
        open = sOpen;
      }

      if ( sClose != -9999 )
      {
        close = sClose;
      }

      if ( sHigh != -9999 )
      {
        high = high != -9999 ? Math.max( high, sHigh ) : sHigh;
      }

      if ( sLow != -9999 )
      {
        low = low != -9999 ? Math.min( low, sLow ) : sLow;
      }

      if ( sVolume != -9999 )
      {
        if ( log.isLoggingDebug() )
        {
          log.logDebug(this,  " adding volume " + sVolume);
        }
        volume += sVolume;
        if ( log.isLoggingDebug() )
        {
          log.logDebug(this,"now the  partially computed volume is " + volume);
        }

        // intradayVolume is a local copy: additions here reach the deeper steps but not the
        // caller, so getRealTimeValues sees the total gathered along its own chain.
        if ( sTime > marketOpening )
        {
          intradayVolume += sVolume;
          if ( log.isLoggingDebug() )
          {
            log.logDebug(this,"added partially intraday volume " + sVolume + " now the total value is " + intradayVolume);
          }

        }

      }
      else
      {
        if ( log.isLoggingDebug() )
        {
          log.logDebug(this, " found undefined volume value");
        }
      }

    }

    nextPoints[ closeColId ] = close;
    nextPoints[ openColId ] = open;
    nextPoints[ highColId ] = high;
    nextPoints[ volColId ] = volume;
    nextPoints[ lowColId ] = low;

    if ( itscSerie.numberOfPoints() > 0 )
      nextPoints[ timeColId ] = itscSerie.point( itscSerie.numberOfPoints() - 1 ).getTime().getTime();

    // The gap still uncovered, measured from the last returned candle; a negative value is clamped
    // to 0, which makes getRemainingPoints stop at once.
    diff = ( long ) ( request.getEndTime().getTime() - sTime );

    if(diff<0) {
      
      if ( log.isLoggingWarning() )
      {
        log.logWarning(this,"the difference between request's endtime and the last received contact time is small of zero");
      }
      
      diff = 0;
    }  

    //recursion
    double[] tmpNextValues = getRemainingPoints( nextPoints, cols, request, ( long ) sTime, diff, intradayVolume,  marketOpening, marketClosing, internalCalendar  );

    // A null from the deeper step keeps the values gathered here, so a later failure does not
    // discard this step's data.
    if ( tmpNextValues != null )
      nextPoints = tmpNextValues;

    return nextPoints;
  }

  /**
   * Frequencies 9, 10 and 11 are treated as interday; every other code, including 0, counts as
   * intraday.
   */
  private boolean isInstraday(ChartRequest request)
  {
    if ( request.getFrequency() == 9 || request.getFrequency() == 10 || request.getFrequency() == 11 )
      return false;
    return true;
    
  }

  /**
   * Chooses the next step of the pending-candle fill. It returns the values unchanged when diff is
   * at most ACCEPTABLE_DIFF_TIME. Otherwise it moves lastTime just past the covered period and, if
   * that is before both the closing and the request's end time, calls getRealTimeValues for code 0
   * or getFramedValues for any other code from getNextFrequency. In every other case it returns
   * null.
   */
  private double[] getRemainingPoints( double[] nextValues, Column[] cols, ChartRequest request, long lastTime, long diff, double intradayVolume, long marketOpening, long marketClosing, Calendar internalCalendar )
  {  
    if ( log.isLoggingInfo() )
    {
      log.logInfo(this,"gathering remaining points  using param ( lastTime = " + new Date( lastTime ) + " diff " + diff);
    }
    
    //STOP CONDITION : 
    //if the difference is less than the acceptable diff time
    if ( diff <= ACCEPTABLE_DIFF_TIME )
    {
      if ( log.isLoggingDebug() )
      {
        log.logDebug(this,"stopping request because diff time is less than ACCEPTABLE_DIFF_TIME "+ diff+" last request " +request);
      }
      return nextValues;
    }  

    MarketInfos marketInfos = ( MarketInfos ) request.getParameter( "MARKETINFOS" );
    
    //if this method is called by a interday request, this means that the current request has 
    //terminated befor reaching the endtime for the next-day opening. 
    //the next itscserie is requested for the next-day: this means that the lasttime passed as parameter
    //must be changed to the next market opening time of the next day
    
    if ( !isInstraday(request) )
    {
      // An interday step whose last time is already past the opening returns null, which callers
      // treat as no further data.
      if ( lastTime > marketOpening )
      {
        //request sent with Daylu frequency and a lasttime greater that opening
        //stopping it!! The client could receive invalid data.
        log.logError( this, "has been executed a request with time INTERDAY time frame and the last point time greater that opentime.  Stopping it!! The client could receive invalid data. " + request );
        return null;
      }
      
      // lastTime moves to the next market day at that day's opening time of day: hour, minute,
      // second and millisecond are read from the opening and copied onto the next-day date. This
      // resets the shared internalCalendar.
      long oldLastTime = lastTime;

      //recupero il prossimo giorno di mercato
      lastTime = MarketCalendarUtil.getNextMarketDay( marketInfos.getCalendar(), internalCalendar, lastTime );

      //recupero l'ora di apertura e la setto sul next day
      long nextOpening = marketInfos.getCalendar().getOpenTime( internalCalendar, lastTime ).getTime();
      
      internalCalendar.setTime( new Date( nextOpening ) );

      int hour = internalCalendar.get( Calendar.HOUR_OF_DAY );
      int minute = internalCalendar.get( Calendar.MINUTE );
      int second = internalCalendar.get( Calendar.SECOND );
      int millis = internalCalendar.get( Calendar.MILLISECOND );

      //Setto sulla prossima apertura di mercato l'ora di apertura       
      internalCalendar.setTime( new Date( lastTime ) );
      internalCalendar.set( Calendar.HOUR_OF_DAY, hour );
      internalCalendar.set( Calendar.MINUTE, minute );
      internalCalendar.set( Calendar.SECOND, second );
      internalCalendar.set( Calendar.MILLISECOND, millis );

      //riprendo il time
      lastTime = internalCalendar.getTime().getTime();
      if ( log.isLoggingDebug() )
      {
        log.logDebug(this,"has been received an intarday request with freq "+request.getFrequency()+" and lasttime "+new Date( oldLastTime )+" so i change this value to "+new Date(lastTime));
      }
    }
    else
    {
      //si riparte un secondo dopo l'ultimo punto ricevuto
      lastTime += 1000;
    }
    
          
    // Intraday steps restart one second after the last point. Example: last point 10:15:00,
    // closing 17:30, end 10:20:00 gives 10:15:01, which is before both, so a finer frequency is
    // requested.
    if ( lastTime < marketClosing && lastTime < request.getEndTime().getTime() )
    {
      // The code is -1 on error; otherwise it is strictly lower than the current one, which bounds
      // the recursion.
      byte freq = getNextFrequency( request.getFrequency(), marketClosing, marketOpening, lastTime, request.getEndTime().getTime() );
      
      if(freq==-1) {
        log.logError(this,"getNextFrequency has returned the error value -1 . This request will be interrupted");
        return null;
      }  
        
      //real time data
      if ( freq == 0 )
      {
        nextValues = getRealTimeValues( request, nextValues, cols, lastTime, freq, intradayVolume );
      }
      else
      {
        nextValues = getFramedValues( request, nextValues, cols, lastTime, diff, freq, intradayVolume, marketOpening, marketClosing, internalCalendar );
      }

      return nextValues;
    }

    // Past the closing or the end time there is nothing left to fetch; returning null keeps the
    // caller's values.
    return null;
  }

  /**
   * Codes 1 to 8 map to intraday widths of 1, 2, 3, 5, 10, 15, 30 and 60 minutes passed to
   * getNextIntradayFrameTime; codes 9, 10 and 11 add one market day, week or month to lastTime.
   */
  private long getNextTimeFrame( MarketCalendar mkt, byte frequency, long lastTime )
  {   
    switch ( frequency )
    {
      case 1:
        return MarketCalendarUtil.getNextIntradayFrameTime( mkt, lastTime, ONE_MINUTE_DIFF, false );

      case 2:
        return MarketCalendarUtil.getNextIntradayFrameTime( mkt, lastTime, TWO_MINUTE_DIFF, false );

      case 3:
        return MarketCalendarUtil.getNextIntradayFrameTime( mkt, lastTime, THREE_MINUTE_DIFF, false );

      case 4:
        return MarketCalendarUtil.getNextIntradayFrameTime( mkt, lastTime, FIVE_MINUTE_DIFF, false );

      case 5:
        return MarketCalendarUtil.getNextIntradayFrameTime( mkt, lastTime, TEN_MINUTE_DIFF, false );

      case 6:
        return MarketCalendarUtil.getNextIntradayFrameTime( mkt, lastTime, QUARTER_OF_HOUR_DIRR, false );

      case 7:
        return MarketCalendarUtil.getNextIntradayFrameTime( mkt, lastTime, HALF_AN_HOUR_DIFF, false );

      case 8:
        return MarketCalendarUtil.getNextIntradayFrameTime( mkt, lastTime, HOURLY_DIFF, false );

      case 9:
        return MarketCalendarUtil.addMarketDays( mkt, Calendar.getInstance(), lastTime, 1, false );

      case 10:
        return MarketCalendarUtil.addMarketWeeks( Calendar.getInstance(), lastTime, 1 );

      case 11:
        return MarketCalendarUtil.addMarketMonths( Calendar.getInstance(), lastTime, 1 );

      // A code outside 1 to 11 throws, and the exception propagates out of normalizeFramedSeries.
      default:
        throw new IllegalArgumentException( "wrong frequency type " + frequency );
    }  
  }

  /**
   * Picks a code from the time left up to the earlier of endTime and the closing: at most one
   * minute gives 0 (ticks), up to five minutes gives 1, up to an hour gives 4, up to the session
   * length gives 8, and anything longer gives 9. It returns -1 when the gap is below
   * ACCEPTABLE_DIFF_TIME or the code is not strictly lower than actualFreq.
   */
  private byte getNextFrequency( byte actualFreq, long marketClosing, long marketOpening, long lastTime, long endTime )
  {
    if ( endTime > marketClosing )
      endTime = marketClosing;

    long diffTime = ( endTime - lastTime );

    
    if ( log.isLoggingDebug() )
    {
      log.logDebug(this,"computing next freq using arguments : actual freq = "+actualFreq + " marcketClosing " + new Date( marketClosing ) + " marcketOpening " + new Date( marketOpening ) + " lastTime " + new Date( lastTime ) + " endTime " + new Date( endTime ));
    }
    
    if ( diffTime < ACCEPTABLE_DIFF_TIME )
    {
      log.logError(this,"the computed diff time ("+diffTime+") is less than ACCEPTABLE_DIFF_TIME. This request will be interrupted.");
      return -1;
    }  
      
    byte freq;

    // Example: code 8 with 19 minutes left gives 4; if those candles reach 10:15 with end 10:20,
    // the next gap of 4 min 59 s gives 1, and a gap under a minute after that gives 0, which ends
    // the chain.
    if ( diffTime <= ONE_MINUTE_DIFF )
    {
      freq = 0;
    }
    else if ( diffTime > ONE_MINUTE_DIFF && diffTime <= FIVE_MINUTE_DIFF )
    {
      freq = 1;
    }
    else if ( diffTime > FIVE_MINUTE_DIFF && diffTime <= HOUR_DIFF )
    {
      freq = 4;
    }
    else if ( diffTime > HOUR_DIFF && diffTime <= marketClosing - marketOpening )
    {
      freq = 8;
    }
    else
    {
      freq = 9;
    }
    
    if ( log.isLoggingDebug() )
    {
      log.logDebug(this,"returning next freq "+ freq);
    }
      

    // Requiring a strictly lower code makes each step finer, so no frequency is queried twice
    // within one chain.
    if ( actualFreq == freq )
    {
      log.logError(this,"getNextFrequency has computed the same freq as the given "+freq);
      return -1;
    }  
  
    if ( freq > actualFreq )
    {
      log.logError(this,"getNextFrequency has computed the a frequency ("+ freq+") greater that the actual ("+actualFreq+")");
      return -1;
    }  
      
    return freq;
  }

  /**
   * Index of the first point kept, so that at most maxPointNumber of the newest points remain. It
   * is 0 when the maximum is zero, negative or not smaller than the point count. Example: 250
   * points with a maximum of 100 give 150.
   */
  private int getStartPoint( ChartRequest request, ITSCSerie itscSeries )
  {
    int startPoint;
    //limita la serie agli ultimi maxPoint punti
    int maxPoint = request.getMaxPointNumber();

    if ( maxPoint > 0 && maxPoint < itscSeries.numberOfPoints() )
    {
      startPoint = itscSeries.numberOfPoints() - maxPoint;
    }
    else
    {
      startPoint = 0;
      maxPoint = 0;
    }
    
    return startPoint;
  }

  /**
   * Copies the newest points, limited the same way as getStartPoint, into a series laid out by the
   * real-time columns. The time column comes from each point's time and every other column from
   * the field its referred value names. Missing values are copied as they are.
   */
  private Series normalizeRealTimeSeries( ChartRequest request, ITSCSerie itscSeries )
  {
    long tunerid = 0l;
    String [] eventsIds = null;
    
    if ( TuningService.getDefaultTuner().isTuningEnabled() )
    {
        // Create an array of nested events to trace and call the in method
        eventsIds = new String [] {"charting","getSeries","normalizeRealTimeSeries"};
        tunerid = TuningService.getDefaultTuner().in( eventsIds, null );
    }
    
    
    try
    {

    int startPoint;
    //limita la serie agli ultimi maxPoint punti
    int maxPoint = request.getMaxPointNumber();

    if ( maxPoint > 0 && maxPoint < itscSeries.numberOfPoints() )
    {
      startPoint = itscSeries.numberOfPoints() - maxPoint;
    }
    else
    {
      startPoint = 0;
      maxPoint = 0;
    }

    Series series = new SeriesImpl( request.getInstrumentId(), request.getFrequency(),request.getViewType(),itscSeries.numberOfPoints()-startPoint, ColumnsFactory.getColumns( request.getViewType() ) );

    

    //ITERAZIONE SUI RECORD DA PRENDERE IN CONSIDERAZIONE ( EVENTUALI LIMITAZIONI )
    Column[] cols = series.getColumns();
    int timeColId = Column.findColumn( cols, "TIME" ).getIndex();
    
    for ( int pointPos = startPoint; pointPos < itscSeries.numberOfPoints(); pointPos++ )
    {
      double[] values = new double[ cols.length ];

      //extract value
      Point point = itscSeries.point( pointPos );

      for ( int colPos = 0; colPos < cols.length; colPos++ )
      {
        // Compares each column's index with the TIME column's index, so only the time slot
        // bypasses the field lookup.
        if ( cols[ colPos ].getIndex() == timeColId )
          values[ cols[ colPos ].getIndex() ] = point.getTime().getTime();
        else
        {
          double value = point.getDoubleValue( cols[ colPos ].getReferredValue() );
          values[ cols[ colPos ].getIndex() ] = value;
        }
      }
      series.addPointValues( values );
    }

    if ( itscSeries.numberOfPoints() > 0 )
      series.setLastPointTime( itscSeries.point( itscSeries.numberOfPoints() - 1 ).getTime().getTime() );

    return series;
    }
    finally
    {
      if ( TuningService.getDefaultTuner().isTuningEnabled() )
      {
          TuningService.getDefaultTuner().out( eventsIds, tunerid, null );
      } 
    }
    
  }

  public void setConnectionManager( ItscConnectionManager connectionManager )
  {
    this.connectionManager = connectionManager;
  }

  /**
   * Only logs; the catch turns any exception raised while logging into a ServiceException.
   */
  public void startService( ServiceEvent event ) throws ServiceException
  {
    try
    {
      if ( log.isLoggingInfo() )
        log.logInfo(this,"starting WebeggChartAgent");
    }
    catch (Exception e)
    {
      throw new ServiceException(e);  
    }
  }

  public void setRequestTranslator( RequestTranslator requestTranslator )
  {
    this.requestTranslator = requestTranslator;
  }
  
  public void stopService() throws ServiceException { }

 
  
  /**
   * For framed frequencies 2 and 5, rebuilds the series by merging neighbouring points at most
   * minDiff apart into one point. A point stays alone when its gap to the next is larger, or when,
   * at the start of a run of close points, its minute is already a multiple of twice the step. The
   * output uses the columns of the request's view type and is filled with rows indexed by the
   * input's columns.
   */
  private Series manipolaSerie(Series inputSeries,ChartRequest request,ITSCSerie itscSerie)
    
  {
    if(request.getViewType()==0)
      return inputSeries;
    
    if(request.getFrequency()!=2&&request.getFrequency()!=5)
        return inputSeries;
    
    
    // Frequency 2 uses a one-minute spacing and step; frequency 5 uses five minutes.
    int minDiff=0,minuteStep=0;
    if(request.getFrequency()==2){
      minDiff=ONE_MINUTE_DIFF;
      minuteStep=1;
    }
    else if (request.getFrequency()==5){
      minDiff=FIVE_MINUTE_DIFF;
      minuteStep=5;
    }
        
        
    
    getStartPoint( request, itscSerie );
    
   
    
    Vector valuesList=new Vector();
    double[] values = null;
    //elavorate the itsc requested series 
   
    //get the points 
    double pointsValues[][]=inputSeries.getPointsValues();
    //get the columns
    Column[] columns=inputSeries.getColumns();
    
    int timeIndex = Column.findColumn( columns, "TIME" ).getIndex();
    int closeIndex = Column.findColumn( columns, "CLOSE" ).getIndex();
    int highIndex = Column.findColumn( columns, "HIGH" ).getIndex();
    int lowIndex = Column.findColumn( columns, "LOW" ).getIndex();
    int openIndex = Column.findColumn( columns, "OPEN" ).getIndex();
    int volumeIndex = Column.findColumn( columns, "VOLUME" ).getIndex();
        
    // Sized to the input count, an upper bound, since each iteration emits one point and consumes
    // at least one input point.
    double[] timeArr  = new double[pointsValues.length];
    double[] closeArr = new double[pointsValues.length];
    double[] highArr  = new double[pointsValues.length];
    double[] lowArr   = new double[pointsValues.length];
    double[] openArr  = new double[pointsValues.length];
    double[] volumeArr= new double[pointsValues.length];;
    
    // oneOfTwo true means the next close pair must first be checked for minute alignment; it
    // starts true and is set again after a lone point or a gap above minDiff. nextSingle marks an
    // iteration in which the aligned point was emitted alone.
    boolean oneOfTwo=true;
    boolean nextSingle=false;
    
    Calendar calendar=Calendar.getInstance();
    Date date=null;
    
    int pos=0;
    int i=0;
    // The loop runs only while point i has a successor. An empty series gives an empty result,
    // and a final unpaired point is added after the loop, stamped like a single point.
    while(i<pointsValues.length-1){
      nextSingle=false;
      // Because oneOfTwo is still true at i = 0, the alignment test below short-circuits before
      // reading the point at index i - 1.
      values = new double[ columns.length ];
      //controlla il primo punto in modo da allinearsi con la frequenza opportuna
      oneOfTwo=oneOfTwo || (pointsValues[i][timeIndex]-pointsValues[i-1][timeIndex]>minDiff);//se i uguale a 0 non entra nemmeno nell'if
      
      //controlla la differenza tra il punto corrente e il successivo per capire se si e' in presenza di un punto singolo
      if((pointsValues[i+1][timeIndex]-pointsValues[i][timeIndex]>minDiff)){
        
        // The next point is more than minDiff away, so this point stands alone and is stamped
        // minuteStep minutes later; Calendar's default lenient mode rolls minute 59 plus 1 into
        // the next hour.
        date=new Date((long)pointsValues[i][timeIndex]);
        calendar.setTime(date);
        calendar.set(Calendar.MINUTE,calendar.get(Calendar.MINUTE)+minuteStep);
        timeArr[pos]=calendar.getTimeInMillis();
        closeArr[pos]=pointsValues[i][closeIndex];
        openArr[pos]=pointsValues[i][openIndex];
        highArr[pos]=pointsValues[i][highIndex];
        lowArr[pos]=pointsValues[i][lowIndex];
        volumeArr[pos]=pointsValues[i][volumeIndex];
        i++;
        oneOfTwo=true;
      }
      else {//mi allineo con l'ora (nel caso di due minuti i punti deveno avere minuti pari)
        if(oneOfTwo){  
          date=new Date((long)pointsValues[i][timeIndex]);
          calendar.setTime(date);
          // Example with frequency 2: a run starting at 09:01 has an odd minute, so 09:01 pairs
          // directly with 09:02 and the merged point is stamped 09:02.
          if(calendar.get(Calendar.MINUTE)%(minuteStep*2)==0){
            timeArr[pos]=pointsValues[i][timeIndex];
            closeArr[pos]=pointsValues[i][closeIndex];
            openArr[pos]=pointsValues[i][openIndex];
            highArr[pos]=pointsValues[i][highIndex];
            lowArr[pos]=pointsValues[i][lowIndex];
            volumeArr[pos]=pointsValues[i][volumeIndex];
            nextSingle=true;
            i++;
          }
          oneOfTwo=false;
        }
        
        // Merges points i and i+1 into one point stamped with the later time. Close comes from the
        // later point and open from the earlier, each falling back to the other point when -9999.
        // Low ignores -9999, high is a plain maximum, and the volumes are summed.
        if(!nextSingle){
          timeArr[pos]=pointsValues[i+1][timeIndex];
          if(pointsValues[i+1][closeIndex]==-9999){
            closeArr[pos]=pointsValues[i][closeIndex];
          }
          else {
            closeArr[pos]=pointsValues[i+1][closeIndex];
          }
          
          if(pointsValues[i][openIndex]==-9999){
            openArr[pos]=pointsValues[i+1][openIndex];
          }
          else {
            openArr[pos]=pointsValues[i][openIndex];;
          }
              
              
          
          highArr[pos]=Math.max(pointsValues[i][highIndex],pointsValues[i+1][highIndex]);
          if(pointsValues[i][lowIndex]==-9999){
            lowArr[pos]=pointsValues[i+1][lowIndex];
          }
          else if(pointsValues[i+1][lowIndex]==-9999) {
            lowArr[pos]=pointsValues[i][lowIndex];
          }
          else {
            lowArr[pos]=Math.min(pointsValues[i][lowIndex],pointsValues[i+1][lowIndex]);
          }
          volumeArr[pos]=pointsValues[i][volumeIndex]+pointsValues[i+1][volumeIndex];
          i=i+2;  
        }
      }
      values[ timeIndex  ] = timeArr[pos];
      values[ closeIndex] = closeArr[pos];
      values[ openIndex  ] = openArr[pos];
      values[ highIndex  ] = highArr[pos];
      values[ lowIndex   ] = lowArr[pos];
      values[ volumeIndex  ] = volumeArr[pos];
      valuesList.add(values);
      pos++;
    }
    // Example with frequency 2: points at 09:00, 09:01, 09:02 and 09:03 give 09:00 alone, the
    // 09:01 and 09:02 pair stamped 09:02, and 09:03 left over here and shown at 09:04.
    if(i==pointsValues.length-1){
      values = (double[])pointsValues[i].clone();
      calendar.setTime(new Date((long)pointsValues[i][timeIndex]));
      calendar.set(Calendar.MINUTE,calendar.get(Calendar.MINUTE)+minuteStep);
      values[ timeIndex ] = calendar.getTimeInMillis();
      valuesList.add(values);
    }
    
    // Sized to the number of rows emitted, which is at most the input point count.
    Series series = new SeriesImpl( request.getInstrumentId(), request.getFrequency(),request.getViewType(), valuesList.size(), ColumnsFactory.getColumns( request.getViewType() ) );
    for(int index=0;index<valuesList.size();index++){
      series.addPointValues( (double[])valuesList.elementAt(index) );
    }
      
    return series;
  }

  @Override
  public String getDescription()
  {
    return description;
  }
}
