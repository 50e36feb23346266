/*
 * Collects per-request timing records, queues them for a background worker thread and keeps
 * running statistics on seven time spans: total, trip, AnagInfo, socket, waiting, parsing and
 * elaboration. addRequest only appends to a queue. The worker started in the constructor moves
 * each record into an id-indexed table and passes it to calculateTime, which updates all-time
 * maxima, running averages, a per-market list and a 20-sample window used for moving averages and
 * variances. getTotalTime, getSpecificMarketTime and getSingleRequest turn these into Dictionaries
 * keyed by the public key constants; per-market figures are recomputed from the stored records on
 * each call. stopService ends the worker, and startService does nothing.
 */
package it.milevo.app.charting.server.agents;

import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceListener;

import it.milevo.app.charting.data.StatisticTimeInfo;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Implements ServiceListener so the container can stop it through stopService; the worker thread
 * runs from construction, independent of startService.
 */
public class StatisticTimeAgent implements ServiceListener
{
	/**
	 * Dictionary keys shared by getTotalTime, calculateTime(Vector) and extractInfo, in groups of
	 * max, average, SMA, variance and the request that reached the max; the waiting group has no
	 * SMA or variance key because neither is computed for waiting time.
	 */
	public static String MAX_TOTAL_TIME_KEY = "maxTotalTime";
	public static String AVERAGE_TOTAL_TIME_KEY = "averageTotalTime";
	public static String SMA_TOTAL_TIME_KEY = "smaTotalTime";
	public static String VARIANCE_TOTAL_TIME_KEY = "varianceTotalTime";
	public static String MAX_TOTAL_TIME_REQUEST_KEY = "maxTotalTimeRequest";
	
	public static String MAX_TRIP_TIME_KEY = "maxTripTime";
	public static String AVERAGE_TRIP_TIME_KEY = "averageTripTime";
	public static String SMA_TRIP_TIME_KEY = "smaTripTime";
	public static String VARIANCE_TRIP_TIME_KEY = "varianceTripTime";
	public static String MAX_TRIP_TIME_REQUEST_KEY = "maxTripTimeRequest";
	
	public static String MAX_ANAG_INFO_TIME_KEY = "maxAnagInfoTime";
	public static String AVERAGE_ANAG_INFO_TIME_KEY = "averageAnagInfoTime";
	public static String SMA_ANAG_INFO_TIME_KEY = "smaAnagInfoTime";
	public static String VARIANCE_ANAG_INFO_TIME_KEY = "varianceAnagInfoTime";
	public static String MAX_ANAG_INFO_TIME_REQUEST_KEY = "maxAnagInfoTimeRequest";
	
	public static String MAX_SOCKET_TIME_KEY = "maxSocketTime";
	public static String AVERAGE_SOCKET_TIME_KEY = "averageSocketTime";
	public static String SMA_SOCKET_TIME_KEY = "smaSocketTime";
	public static String VARIANCE_SOCKET_TIME_KEY = "varianceSocketTime";
	public static String MAX_SOCKET_TIME_REQUEST_KEY = "maxSocketTimeRequest";
	
	public static String MAX_WAITING_TIME_KEY = "maxWaitingTime";
	public static String AVERAGE_WAITING_TIME_KEY = "averageWaitingTime";
	public static String MAX_WAITING_TIME_REQUEST_KEY = "maxWaitingTimeRequest";
	
	public static String MAX_PARSING_TIME_KEY = "maxParsingTime";
	public static String AVERAGE_PARSING_TIME_KEY = "averageParsingTime";
	public static String SMA_PARSING_TIME_KEY = "smaParsingTime";
	public static String VARIANCE_PARSING_TIME_KEY = "varianceParsingTime";
	public static String MAX_PARSING_TIME_REQUEST_KEY = "maxParsingTimeRequest";
	
	public static String MAX_ELABORATION_TIME_KEY = "maxElaborationTime";
	public static String AVERAGE_ELABORATION_TIME_KEY = "averageElaborationTime";
	public static String SMA_ELABORATION_TIME_KEY = "smaElaborationTime";
	public static String VARIANCE_ELABORATION_TIME_KEY = "varianceElaborationTime";
	public static String MAX_ELABORATION_TIME_REQUEST_KEY = "maxElaborationTimeRequest";
	
	protected Logger log = LoggingService.getDefaultLogger();
	
	/**
	 * Maps request id to record for every record the worker has dequeued, completed or not; a
	 * later record with an existing id replaces the earlier entry, and records without an id are
	 * stored under generated error keys.
	 */
	protected Dictionary requestList = new Hashtable();
	
	/**
	 * Hand-off queue between addRequest callers and the worker thread, which always takes index 0,
	 * so records are processed in arrival order.
	 */
	protected Vector temp = new Vector();
	
	/**
	 * Started in the constructor and interrupted by stopService.
	 */
	private Thread dequeThread;
	
	/**
	 * Loop flag checked by the worker on every pass; once true the worker exits after the record
	 * it is on.
	 */
	public boolean stop = false;
	
	/**
	 * Divisor for every SMA and, in the per-market calculation, the number of most recent records
	 * that enter the SMA; the global window in circularQueue stays capped at 20 whatever this
	 * value is.
	 */
	protected int smaPeriod = 20;
	/**
	 * Newest-first window of UtilityTimeBean samples, one per completed record, from which
	 * calculateSma and calculateVariance recompute the global SMA and variance after each
	 * completion.
	 */
	protected LinkedList circularQueue = new LinkedList();
	
	/**
	 * Maps each MarketId parameter value to a Vector of that market's completed records in
	 * completion order; incomplete records never reach it.
	 */
	protected Dictionary marketTimeInfo = new Hashtable();
	
	/**
	 * Record with the largest total time so far; the comparison is strict, so a later record with
	 * an equal time does not replace it. The other max request fields follow the same rule.
	 */
	StatisticTimeInfo maxTotalTimeRequest;
	
	/**
	 * Starts at 0, so a span that is 0 or negative never becomes the maximum and the matching
	 * request field stays null until a positive span appears.
	 */
	protected long maxTotalTime = 0;
	
	protected double averageTotalTime = 0;
	
	protected double smaTotalTime = 0;
	
	protected double varianceTotalTime = 0;
	
	protected StatisticTimeInfo maxTripTimeRequest;
	
	protected long maxTripTime = 0;
	
	protected double averageTripTime = 0;
	
	protected double smaTripTime = 0;
	
	protected double varianceTripTime = 0;
	
	protected StatisticTimeInfo maxAnagInfoTimeRequest;
	
	protected long maxAnagInfoTime = 0;
	
	protected double averageAnagInfoTime = 0;
	
	protected double smaAnagInfoTime = 0;
	
	protected double varianceAnagInfoTime = 0;
	
	protected StatisticTimeInfo maxSocketTimeRequest;
	
	protected long maxSocketTime = 0;
	
	protected double averageSocketTime = 0;
	
	protected double smaSocketTime = 0;
	
	protected double varianceSocketTime = 0;
	
	protected StatisticTimeInfo maxWaitingTimeRequest;
	
	protected long maxWaitingTime = 0;
	
	protected double averageWaitingTime = 0;
	
	protected StatisticTimeInfo maxParsingTimeRequest;
	
	protected long maxParsingTime = 0;
	
	protected double averageParsingTime = 0;
	
	protected double smaParsingTime = 0;
	
	protected double varianceParsingTime = 0;
	
	protected StatisticTimeInfo maxElaborationTimeRequest;
	
	protected long maxElaborationTime = 0;
	
	protected double averageElaborationTime = 0;
	
	protected double smaElaborationTime = 0;
	
	protected double varianceElaborationTime = 0;
	
	/**
	 * Counts records that carried EndElaborationTime; it is the divisor n for the running averages
	 * of total, AnagInfo, socket, parsing and elaboration times.
	 */
	protected int happyEndingRequests = 0;
	
	/**
	 * Counts completed records with both waiting timestamps; divisor n for averageWaitingTime.
	 */
	protected int waitedRequestsCount = 0;
	
	/**
	 * Counts completed records with both ServerTime and ServerRecivedTime; divisor n for
	 * averageTripTime.
	 */
	protected int tripTimeRequestCount = 0;
	
	/**
	 * Lock held for the dequeue step and for the worker's idle wait.
	 */
	private Object sync = new Object();
	
	/**
	 * Market id read by getMarketTime.
	 */
	protected String marketSelected;
	
	
	/**
	 * Id looked up by getSingleRequest, stored trimmed.
	 */
	private String singleRequestId;
	
	/**
	 * Id of the most recent completed record, read after any generated error key was assigned, so
	 * getLastRequest finds it under the same key in requestList.
	 */
	private String lastRequestId;
	
	
	/**
	 * Starts the worker immediately, so records added through addRequest are processed from
	 * construction on, before any startService call.
	 */
	public StatisticTimeAgent() 
	{
		dequeThread = new Thread(new DequeRunnable());
		dequeThread.start();
	}
	
	public void startService(ServiceEvent event) throws ServiceException {
	}
	
	/**
	 * The interrupt ends an idle wait at once instead of after its one-second timeout; a record
	 * already inside calculateTime is finished first.
	 */
	public void stopService() throws ServiceException {
		stop = true;
		dequeThread.interrupt();
	}
	
    /**
     * Only enqueues; the calculation happens later on the worker thread, so the getters may not
     * yet reflect a record just added.
     */
    public void addRequest(StatisticTimeInfo sti){
    	temp.add(sti);
    }
    
    public int getAllRequest()
    {
    	return requestList.size();
    }
    
    /**
     * Stored records minus completed ones, e.g. 10 stored and 7 with EndElaborationTime give 3; a
     * record enters requestList before calculateTime runs on it, so it counts as not served until
     * that finishes.
     */
    public int getNotServedRequest()
    {
    	return requestList.size()-happyEndingRequests;
    }
    
    /**
     * Enumerates the MarketId values seen so far, each usable with getSpecificMarketTime.
     */
    public Enumeration getMarketsIdKeys()
    {
    	return marketTimeInfo.keys();
    }
    
    @SuppressWarnings("unused")
    public  void debugPrintInfo(){
    	Dictionary d = getTotalTime();
    	Enumeration e = getMarketsIdKeys();
    	while(e.hasMoreElements()){
    		String k = (String) e.nextElement();
    		d = getSpecificMarketTime(k);
    	}		
    }
    
    /*
     * Calcola e memorizza le seguenti informazioni nel sistema:
     * 
     * Tempo medio e massimo, media mobile e varianza
     * Richiesta con tempo massimo ed il suo tempo
     * Per ogni mercato la lista delle richieste
     * Il numero di richieste servite con successo
     */
    protected void calculateTime(StatisticTimeInfo o){
    	//recupero il parametro per sapere se la richiesta è o no terminata con successo
    	Long elaborationEnd = (Long)o.getParameter("EndElaborationTime");
    	// Only records carrying EndElaborationTime count as completed; any other record stays in
    	// requestList and changes no statistic, market list or window.
    	if(elaborationEnd != null){
    		happyEndingRequests++;
    		UtilityTimeBean bean = new UtilityTimeBean();
    		// Set only for completed records, so getLastRequest never shows an incomplete one.
    		lastRequestId =o.getId();
    		
    		//Calcolo il total time --------------------------------------------------------------------
    		Long clientStart = (Long)o.getParameter("ServerTime");
    		// Total time runs from ServerTime when present, otherwise from ServerRecivedTime, to
    		// EndElaborationTime; e.g. ServerTime 1000, ServerRecivedTime 1040 and
    		// EndElaborationTime 1500 give a total of 500 and, below, a trip time of 40.
    		Long serverStart = (Long)o.getParameter("ServerRecivedTime");
    		if(clientStart != null || serverStart != null){
    			long totalTime = 0;
    			totalTime = elaborationEnd - (clientStart != null?clientStart.longValue():serverStart.longValue());
    			bean.setTotalTime(totalTime);
    			if(maxTotalTime < totalTime){
    				maxTotalTime = totalTime;
    				maxTotalTimeRequest = o;
    			}
    			// Incremental mean: while the average is still 0 the sample is taken as is,
    			// otherwise new = (old*(n-1)+sample)/n, e.g. old 100, n 2 and sample 200 give 150.
    			// Every span below uses the same scheme with the counter named in its update.
    			if(averageTotalTime == 0)
    				averageTotalTime = totalTime;
    			else
    				averageTotalTime = ((averageTotalTime*(happyEndingRequests-1))+totalTime)/happyEndingRequests;
    		}
    		
    		//Calcolo il trip time ------------------------------------------------------------------------
    		if(clientStart != null && serverStart != null){
    			// Trip time needs both timestamps, while total time accepts either one.
    			tripTimeRequestCount++;
    			long tripTime = 0;
    			tripTime = serverStart - clientStart;
    			bean.setTripTime(tripTime);
    			if(maxTripTime < tripTime){
    				maxTripTime = tripTime;
    				maxTripTimeRequest = o;
    			}
    			if(averageTripTime == 0)
    				averageTripTime = tripTime;
    			else
    				averageTripTime = ((averageTripTime*(tripTimeRequestCount-1))+tripTime)/tripTimeRequestCount;
    		}
    		
    		
    		//Calcolo il tempo di accesso al db stampi ------------------------------------------------------------------------
    		Long anagStart = (Long)o.getParameter("StartAquireAnagTime");
    		// AnagInfo span is EndAquireAnagTime minus StartAquireAnagTime, only when both are
    		// present; otherwise the bean keeps 0 for it and the maximum and average are
    		// untouched.
    		Long anagEnd = (Long)o.getParameter("EndAquireAnagTime");
    		if(anagStart != null && anagEnd != null){
    			long anagInfoTime = 0;
    			anagInfoTime = anagEnd - anagStart;
    			bean.setAnagInfoTime(anagInfoTime);
    			if(maxAnagInfoTime < anagInfoTime){
    				maxAnagInfoTime = anagInfoTime;
    				maxAnagInfoTimeRequest = o;
    			}
    			if(averageAnagInfoTime == 0)
    				averageAnagInfoTime = anagInfoTime;
    			else
    				averageAnagInfoTime = ((averageAnagInfoTime*(happyEndingRequests-1))+anagInfoTime)/happyEndingRequests;
    		}
    		
    		//Calcolo il tempo di accesso ai dati per creare la rappresentazione intermedia -----------------------------------------------------
    		Long socketStart = (Long)o.getParameter("StartSocketAquireTime");
    		// Socket span follows the same pattern: EndSocketAquireTime minus
    		// StartSocketAquireTime, skipped when either is absent.
    		Long socketEnd = (Long)o.getParameter("EndSocketAquireTime");
    		if(socketStart != null && socketEnd != null){
    			long socketTime = 0;
    			socketTime = socketEnd - socketStart;
    			bean.setSocketTime(socketTime);
    			if(maxSocketTime < socketTime){
    				maxSocketTime = socketTime;
    				maxSocketTimeRequest = o;
    			}
    			if(averageSocketTime == 0)
    				averageSocketTime = socketTime;
    			else
    				averageSocketTime = ((averageSocketTime*(happyEndingRequests-1))+socketTime)/happyEndingRequests;
    		}
    		
    		
    		//Calcolo il tempo di attesa della risposta dal server ---------------------------------------------------------------------------
    		Long waitingStart = (Long)o.getParameter("StartWaitingTime");
    		// Waiting time has its own counter, so its average covers only records with both
    		// waiting timestamps; the bean stores it, but the SMA and variance never read it.
    		Long waitingEnd = (Long)o.getParameter("EndWaitingTime");
    		if(waitingStart != null && waitingEnd != null){
    			long waitingTime = 0;
    			waitedRequestsCount++;
    			waitingTime = waitingEnd - waitingStart;
    			bean.setWaitingTime(waitingTime);
    			if(maxWaitingTime < waitingTime){
    				maxWaitingTime = waitingTime;
    				maxWaitingTimeRequest = o;
    			}
    			if(averageWaitingTime == 0)
    				averageWaitingTime = waitingTime;
    			else
    				averageWaitingTime = ((averageWaitingTime*(waitedRequestsCount-1))+waitingTime)/waitedRequestsCount;
    		}
    		
    		//Calcolo il tempo di parsing  ---------------------------------------------------------------------------
    		Long elaborationStart = (Long)o.getParameter("StartElaborationTime");
			// Parsing time is StartElaborationTime minus StartParsingTime, the gap before
			// elaboration begins; e.g. 1150 and 1200 give 50.
			Long parsingStart = (Long)o.getParameter("StartParsingTime");
    		if(elaborationStart != null && parsingStart != null){
    			long parsingTime = 0;
    			parsingTime = elaborationStart-parsingStart;
    			bean.setParsingTime(parsingTime);
    			if(maxParsingTime < parsingTime){
    				maxParsingTime = parsingTime;
    				maxParsingTimeRequest = o;
    			}
    			if(averageParsingTime == 0)
    				averageParsingTime = parsingTime;
    			else
    				averageParsingTime = ((averageParsingTime*(happyEndingRequests-1))+parsingTime)/happyEndingRequests;
    		}
    		
    		//Calcolo il tempo di compilazione del documento ---------------------------------------------------------------------------
			if(elaborationStart != null && elaborationEnd != null){
				// Elaboration time runs from StartElaborationTime to EndElaborationTime, e.g. 1200
				// to 1500 gives 300.
				long elaborationTime = 0;
    			elaborationTime = elaborationEnd - elaborationStart;
    			bean.setElaborationTime(elaborationTime);
    			if(maxElaborationTime < elaborationTime){
    				maxElaborationTime = elaborationTime;
    				maxElaborationTimeRequest = o;
    			}
    			if(averageElaborationTime == 0)
    				averageElaborationTime = elaborationTime;
    			else
    				averageElaborationTime = ((averageElaborationTime*(happyEndingRequests-1))+elaborationTime)/happyEndingRequests;
    		}
    		
    		
    		
    		//Inizio dei calcoli per i valori per mercato -----------------------------------------------------------------------------
    		//recupero il parametro che mi dice quale mercato ha calcolato queste statistiche
    		Object mkt = o.getParameter("MarketId");
    		// Records without MarketId still count in the global figures but join no market; the
    		// first record of a market creates its Vector.
    		if(mkt != null){
    			Vector v = (Vector)marketTimeInfo.get(mkt);
    			if(v == null){
    				v = new Vector();
    				marketTimeInfo.put(mkt, v);
    			}
    			
    			//aggiungo la statistica alla lista delle richieste del rispettivo mercato
    			v.add(o);
    		}
    		
    		// The new sample goes first so removeLast drops the oldest once the window passes 20;
    		// SMA and variance are then recomputed from the whole window instead of being updated
    		// incrementally.
    		circularQueue.addFirst(bean);
			//mantengo solo gli ultimi 20 campioni
    			if(circularQueue.size() > 20)
    				circularQueue.removeLast();
			// The order does not matter here: both read the window and the running averages, and
			// neither reads the other's result.
			calculateSma();
			calculateVariance();
    	}
    }
    
    /**
     * Mean squared deviation of each window sample from the all-time running average, not from the
     * window's own mean, divided by the window size; e.g. samples 100 and 300 against an average
     * of 200 give (10000+10000)/2 = 10000. It is only called right after a sample is added, so the
     * size is at least 1; spans a record lacked enter as 0.
     */
    private void calculateVariance(){
    	varianceTotalTime = 0;
		varianceTripTime = 0;
		varianceAnagInfoTime = 0;
		varianceElaborationTime = 0;
		varianceParsingTime = 0;
		varianceSocketTime = 0;
		for(int i=0;i<circularQueue.size();i++){
			UtilityTimeBean u = (UtilityTimeBean)circularQueue.get(i);
			varianceTotalTime += Math.pow(u.getTotalTime()-averageTotalTime, 2); 
			varianceTripTime += Math.pow(u.getTripTime()-averageTripTime, 2); 
			varianceAnagInfoTime += Math.pow(u.getAnagInfoTime()-averageAnagInfoTime, 2); 
			varianceElaborationTime += Math.pow(u.getElaborationTime()-averageElaborationTime, 2); 
			varianceParsingTime += Math.pow(u.getParsingTime()-averageParsingTime, 2); 
			varianceSocketTime += Math.pow(u.getSocketTime()-averageSocketTime, 2); 

		}
		varianceTotalTime = varianceTotalTime/circularQueue.size();
		varianceTripTime = varianceTripTime/circularQueue.size();
		varianceAnagInfoTime = varianceAnagInfoTime/circularQueue.size();
		varianceElaborationTime = varianceElaborationTime/circularQueue.size();
		varianceParsingTime = varianceParsingTime/circularQueue.size();
		varianceSocketTime = varianceSocketTime/circularQueue.size();		
    }
    
    /**
     * Adds each window sample divided by smaPeriod; with a full window of 20 and smaPeriod 20 this
     * is the window mean, but the divisor does not follow the window size, so 5 samples of 100
     * give 25. A smaPeriod of 0 makes these double divisions yield Infinity or NaN rather than
     * throw.
     */
    private void calculateSma(){
    	smaTotalTime = 0;
		smaTripTime = 0;
		smaAnagInfoTime = 0;
		smaSocketTime = 0;
		smaParsingTime = 0;
		smaElaborationTime = 0;
		for(int i=0;i<circularQueue.size();i++){
			UtilityTimeBean u = (UtilityTimeBean)circularQueue.get(i);
			smaTotalTime += (double)u.getTotalTime()/smaPeriod; 
			smaTripTime += (double)u.getTripTime()/smaPeriod; 
			smaAnagInfoTime += (double)u.getAnagInfoTime()/smaPeriod; 
			smaSocketTime += (double)u.getSocketTime()/smaPeriod;
			smaParsingTime += (double)u.getParsingTime()/smaPeriod; 
			smaElaborationTime += (double)u.getElaborationTime()/smaPeriod; 
		}
    }
    
    /**
     * Snapshot of the global fields; each request entry is added only when set, because Hashtable
     * rejects null values with a NullPointerException.
     */
    public Dictionary getTotalTime()
    {
    	Dictionary result = new Hashtable();
    	result.put(MAX_TOTAL_TIME_KEY, new Long(maxTotalTime));
    	result.put(AVERAGE_TOTAL_TIME_KEY, new Double(averageTotalTime));
    	result.put(SMA_TOTAL_TIME_KEY, new Double(smaTotalTime));
    	result.put(VARIANCE_TOTAL_TIME_KEY, new Double(varianceTotalTime));
    	if(maxTotalTimeRequest!=null)
    		result.put(MAX_TOTAL_TIME_REQUEST_KEY, maxTotalTimeRequest);
    	
    	result.put(MAX_TRIP_TIME_KEY, new Long(maxTripTime));
    	result.put(AVERAGE_TRIP_TIME_KEY, new Double(averageTripTime));
    	result.put(SMA_TRIP_TIME_KEY, new Double(smaTripTime));
    	result.put(VARIANCE_TRIP_TIME_KEY, new Double(varianceTripTime));
    	if(maxTripTimeRequest!=null)
    		result.put(MAX_TRIP_TIME_REQUEST_KEY, maxTripTimeRequest);
    	
    	result.put(MAX_ANAG_INFO_TIME_KEY, new Long(maxAnagInfoTime));
    	result.put(AVERAGE_ANAG_INFO_TIME_KEY, new Double(averageAnagInfoTime));
    	result.put(SMA_ANAG_INFO_TIME_KEY, new Double(smaAnagInfoTime));
    	result.put(VARIANCE_ANAG_INFO_TIME_KEY, new Double(varianceAnagInfoTime));
    	if(maxAnagInfoTimeRequest!=null)
    		result.put(MAX_ANAG_INFO_TIME_REQUEST_KEY, maxAnagInfoTimeRequest);
    	
    	result.put(MAX_SOCKET_TIME_KEY, new Long(maxSocketTime));
    	result.put(AVERAGE_SOCKET_TIME_KEY, new Double(averageSocketTime));
    	result.put(SMA_SOCKET_TIME_KEY, new Double(smaSocketTime));
    	result.put(VARIANCE_SOCKET_TIME_KEY, new Double(varianceSocketTime));
    	if(maxSocketTimeRequest!=null)
    		result.put(MAX_SOCKET_TIME_REQUEST_KEY, maxSocketTimeRequest);
    	
    	result.put(MAX_WAITING_TIME_KEY, new Long(maxWaitingTime));
    	result.put(AVERAGE_WAITING_TIME_KEY, new Double(averageWaitingTime));
    	if(maxWaitingTimeRequest!=null)
    		result.put(MAX_WAITING_TIME_REQUEST_KEY, maxWaitingTimeRequest);
    	
    	result.put(MAX_PARSING_TIME_KEY, new Long(maxParsingTime));
    	result.put(AVERAGE_PARSING_TIME_KEY, new Double(averageParsingTime));
    	result.put(SMA_PARSING_TIME_KEY, new Double(smaParsingTime));
    	result.put(VARIANCE_PARSING_TIME_KEY, new Double(varianceParsingTime));
    	if(maxParsingTimeRequest!=null)
    		result.put(MAX_PARSING_TIME_REQUEST_KEY, maxParsingTimeRequest);
    	
    	result.put(MAX_ELABORATION_TIME_KEY, new Long(maxElaborationTime));
    	result.put(AVERAGE_ELABORATION_TIME_KEY, new Double(averageElaborationTime));
    	result.put(SMA_ELABORATION_TIME_KEY, new Double(smaElaborationTime));
    	result.put(VARIANCE_ELABORATION_TIME_KEY, new Double(varianceElaborationTime));
    	if(maxElaborationTimeRequest!=null)
    		result.put(MAX_ELABORATION_TIME_REQUEST_KEY, maxElaborationTimeRequest);
    	
    	return (result != null)?result:new Hashtable();
    }
    
    /**
     * Same dictionary as getSpecificMarketTime for marketSelected; an empty Hashtable when no
     * market is selected or the market has no records.
     */
    public Dictionary getMarketTime()
    {
    	Dictionary result = null;
    	if(marketSelected != null){
	    	Vector requests = (Vector)marketTimeInfo.get(marketSelected);
	    	if(requests != null)
	    		result = calculateTime(requests);
    	}
    	return (result != null)?result:new Hashtable();
    }
    
    
    
    /**
     * market_id must not be null, since Hashtable.get throws on a null key; an unknown id gives an
     * empty Hashtable.
     */
    public Dictionary getSpecificMarketTime(String market_id)
    {
    	Dictionary result = null;
    	Vector requests = (Vector)marketTimeInfo.get(market_id);
    	if(requests != null)
    		result = calculateTime(requests);
    	
    	return (result != null)?result:new Hashtable();
    }
    
    /**
     * Recomputes one market's statistics from scratch over its stored records on every call. Each
     * span gets an array indexed like requests, in which records lacking that span keep 0; the
     * arrays feed the variance, and the index decides whether a value enters the SMA.
     */
    protected Dictionary calculateTime(Vector requests)
    {
    	Dictionary result = new Hashtable(); 
    	int waitedRequests0 = 0;
    	int tripTimeRequestCount0 = 0;
    	long maxTotalTime0 = 0;
    	double averageTotalTime0 = 0;
    	double smaTotalTime0 = 0;
    	double varianceTotalTime0 = 0;
    	StatisticTimeInfo maxTotalTimeRequest0 = null;
    	
    	long maxTripTime0 = 0;
    	double averageTripTime0 = 0;
    	double smaTripTime0 = 0;
    	double varianceTripTime0 = 0;
    	StatisticTimeInfo maxTripTimeRequest0 = null;
    	
    	long maxAnagInfoTime0 = 0;
    	double averageAnagInfoTime0 = 0;
    	double smaAnagInfoTime0 = 0;
    	double varianceAnagInfoTime0 = 0;
    	StatisticTimeInfo maxAnagInfoTimeRequest0 = null;
    	
    	long maxSocketTime0 = 0;
    	double averageSocketTime0 = 0;
    	double smaSocketTime0 = 0;
    	double varianceSocketTime0 = 0;
    	StatisticTimeInfo maxSocketTimeRequest0 = null;
    	
    	long maxWaitingTime0 = 0;
    	double averageWaitingTime0 = 0;
    	StatisticTimeInfo maxWaitingTimeRequest0 = null;
    	
    	long maxParsingTime0 = 0;
    	double averageParsingTime0 = 0;
    	double smaParsingTime0 = 0;
    	double varianceParsingTime0 = 0;
    	StatisticTimeInfo maxParsingTimeRequest0 = null;
    	
    	long maxElaborationTime0 = 0;
    	double averageElaborationTime0 =0;
    	double smaElaborationTime0 = 0;
    	double varianceElaborationTime0 = 0;
    	StatisticTimeInfo maxElaborationTimeRequest0 = null;
    	
    	// The size is read once here and bounds the loop through the array length, so records the
    	// worker appends to this Vector during the loop are left out of this result.
    	long[] totalTimeArray = new long[requests.size()];
    	long[] tripTimeArray = new long[requests.size()];
    	long[] anagInfoTimeArray = new long[requests.size()];
    	long[] socketTimeArray = new long[requests.size()];
    	long[] parsingTimeArray = new long[requests.size()];
    	long[] elaborationTimeArray = new long[requests.size()];
    	int completedCount0 = 0;

    	 for(int i=0;i<totalTimeArray.length;i++){
     		StatisticTimeInfo o = (StatisticTimeInfo)requests.get(i);
     		//recupero il parametro per sapere se la richiesta è o no terminata con successo
	    	Long elaborationEnd = (Long)o.getParameter("EndElaborationTime");
	    	if(elaborationEnd != null){
	    		// Position of this record among the completed ones, used as n in the running
	    		// averages of total, AnagInfo, socket, parsing and elaboration times.
	    		int requestsCount = ++completedCount0;
	    		
	    		//Calcolo il total time --------------------------------------------------------------------
	    		Long clientStart = (Long)o.getParameter("ServerTime");
	    		Long serverStart = (Long)o.getParameter("ServerRecivedTime");
	    		if(clientStart != null || serverStart != null){
	    			long totalTime = 0;
	    			totalTime = elaborationEnd - (clientStart != null?clientStart.longValue():serverStart.longValue());
		    		totalTimeArray[i] = totalTime;
	    			if(maxTotalTime0 < totalTime){
	    				maxTotalTime0 = totalTime;
	    				maxTotalTimeRequest0 = o;
	    			}
	    			if(averageTotalTime0 == 0)
	    				averageTotalTime0 = totalTime;
	    			else
	    				averageTotalTime0 = ((averageTotalTime0*(requestsCount-1))+totalTime)/requestsCount;
	    			// Only the last smaPeriod positions of the Vector enter the SMA, e.g. 25
	    			// records with smaPeriod 20 use indexes 5 to 24; with fewer records than
	    			// smaPeriod every index qualifies, and the sum is still divided by smaPeriod.
	    			if(i >= totalTimeArray.length - smaPeriod)
	    				smaTotalTime0 += (double)totalTime/smaPeriod;
	    		}
	    		
	    		//Calcolo il trip time ------------------------------------------------------------------------
	    		if(clientStart != null && serverStart != null){
	    			// Local counterpart of tripTimeRequestCount, counting only this market's
	    			// records with both timestamps.
	    			tripTimeRequestCount0++;
	    			long tripTime = 0;
	    			tripTime = serverStart - clientStart;
		    		tripTimeArray[i] = tripTime;
	    			if(maxTripTime0 < tripTime){
	    				maxTripTime0 = tripTime;
	    				maxTripTimeRequest0 = o;
	    			}
	    			if(averageTripTime0 == 0)
	    				averageTripTime0 = tripTime;
	    			else
	    				averageTripTime0 = ((averageTripTime0*(tripTimeRequestCount0-1))+tripTime)/tripTimeRequestCount0;
	    			if(i >= totalTimeArray.length - smaPeriod)
	    				smaTripTime0 += (double)tripTime/smaPeriod;
	    		}
	    		
	    		
	    		//Calcolo il tempo di accesso al db stampi ------------------------------------------------------------------------
	    		Long anagStart = (Long)o.getParameter("StartAquireAnagTime");
	    		Long anagEnd = (Long)o.getParameter("EndAquireAnagTime");
	    		if(anagStart != null && anagEnd != null){
	    			long anagInfoTime = 0;
	    			anagInfoTime = anagEnd - anagStart;
		    		anagInfoTimeArray[i] = anagInfoTime;
	    			if(maxAnagInfoTime0 < anagInfoTime){
	    				maxAnagInfoTime0 = anagInfoTime;
	    				maxAnagInfoTimeRequest0 = o;
	    			}
	    			if(averageAnagInfoTime0 == 0)
	    				averageAnagInfoTime0 = anagInfoTime;
	    			else
	    				averageAnagInfoTime0 = ((averageAnagInfoTime0*(requestsCount-1))+anagInfoTime)/requestsCount;
	    			if(i >= totalTimeArray.length - smaPeriod)
	    				smaAnagInfoTime0 += (double)anagInfoTime/smaPeriod;
	    		}
	    		
	    		//Calcolo il tempo di accesso ai dati per creare la rappresentazione intermedia ---------------------------------------------------
	    		Long socketStart = (Long)o.getParameter("StartSocketAquireTime");
	    		Long socketEnd = (Long)o.getParameter("EndSocketAquireTime");
	    		if(socketStart != null && socketEnd != null){
	    			long socketTime = 0;
	    			socketTime = socketEnd - socketStart;
	    			socketTimeArray[i] = socketTime;
	    			if(maxSocketTime0 < socketTime){
	    				maxSocketTime0 = socketTime;
	    				maxSocketTimeRequest0 = o;
	    			}
	    			if(averageSocketTime0 == 0)
	    				averageSocketTime0 = socketTime;
	    			else
	    				averageSocketTime0 = ((averageSocketTime0*(requestsCount-1))+socketTime)/requestsCount;
	    			if(i >= totalTimeArray.length - smaPeriod)
	    				smaSocketTime0 += (double)socketTime/smaPeriod;
	    		}
	    		
	    		
	    		//Calcolo il tempo di attesa della risposta dal server ---------------------------------------------------------------------------
	    		Long waitingStart = (Long)o.getParameter("StartWaitingTime");
	    		Long waitingEnd = (Long)o.getParameter("EndWaitingTime");
	    		if(waitingStart != null && waitingEnd != null){
	    			long waitingTime = 0;
	    			// Waiting time has no array, so like the global figures it gets only a maximum
	    			// and an average.
	    			waitedRequests0++;
	    			waitingTime = waitingEnd - waitingStart;
	    			if(maxWaitingTime0 < waitingTime){
	    				maxWaitingTime0 = waitingTime;
	    				maxWaitingTimeRequest0 = o;
	    			}
	    			if(averageWaitingTime0 == 0)
	    				averageWaitingTime0 = waitingTime;
	    			else
	    				averageWaitingTime0 = ((averageWaitingTime0*(waitedRequests0-1))+waitingTime)/waitedRequests0;
	    		}
	    		
	    		//Calcolo il tempo di parsing ---------------------------------------------------------------------------
	    		Long elaborationStart = (Long)o.getParameter("StartElaborationTime");
				Long parsingStart = (Long)o.getParameter("StartParsingTime");
	    		if(elaborationStart != null && parsingStart != null){
	    			long parsingTime = 0;
	    			parsingTime = elaborationStart-parsingStart;
		    		parsingTimeArray[i] = parsingTime;
	    			if(maxParsingTime0 < parsingTime){
	    				maxParsingTime0 = parsingTime;
	    				maxParsingTimeRequest0 = o;
	    			}
	    			if(averageParsingTime0 == 0)
	    				averageParsingTime0 = parsingTime;	
	    			else
	    				averageParsingTime0 = ((averageParsingTime0*(requestsCount-1))+parsingTime)/requestsCount;
	    			if(i >= totalTimeArray.length - smaPeriod)
	    				smaParsingTime0 += (double)parsingTime/smaPeriod;
	    		}
	    		
				//Calcolo il tempo di compilazione del documento ---------------------------------------------------------------------------
				if(elaborationStart != null && elaborationEnd != null){
					long elaborationTime = 0;
					
	    			elaborationTime = elaborationEnd - elaborationStart;
	    			elaborationTimeArray[i] = elaborationTime;
	    			if(maxElaborationTime0 < elaborationTime){
	    				maxElaborationTime0 = elaborationTime;
	    				maxElaborationTimeRequest0 = o;
	    			}
	    			if(averageElaborationTime0 == 0)
	    				averageElaborationTime0 = elaborationTime;
	    			else
	    				averageElaborationTime0 = ((averageElaborationTime0*(requestsCount-1))+elaborationTime)/requestsCount;
	    			if(i >= totalTimeArray.length - smaPeriod)
	    				smaElaborationTime0 += (double)elaborationTime/smaPeriod;
	    		}
				
				
				// Reset and recomputed over the whole arrays after every completed record; only
				// the pass for the last completed one survives, and by then all earlier entries
				// are filled. If no record completed, the variances stay 0.
				varianceTotalTime0 = 0;
				varianceTripTime0 = 0;
				varianceAnagInfoTime0 = 0;
				varianceElaborationTime0 = 0;
				varianceParsingTime0 = 0;
				varianceSocketTime0 = 0;
				
				//calcolo la variance di ogni requests
				for(int y=0;y<totalTimeArray.length;y++){
					varianceTotalTime0 += Math.pow(totalTimeArray[y]-averageTotalTime0, 2); 
					varianceTripTime0 += Math.pow(tripTimeArray[y]-averageTripTime0, 2); 
					varianceAnagInfoTime0 += Math.pow(anagInfoTimeArray[y]-averageAnagInfoTime0, 2); 
					varianceElaborationTime0 += Math.pow(elaborationTimeArray[y]-averageElaborationTime0, 2); 
					varianceParsingTime0 += Math.pow(parsingTimeArray[y]-averageParsingTime0, 2); 
					varianceSocketTime0 += Math.pow(socketTimeArray[y]-averageSocketTime0, 2); 
				}
				// The divisor is the full array length, so missing spans count as 0: e.g. 4
				// records with total times 100, 300, 0 and 0 against an average of 200 give
				// (10000+10000+40000+40000)/4 = 25000.
				varianceTotalTime0 = varianceTotalTime0/totalTimeArray.length;
				varianceTripTime0 = varianceTripTime0/totalTimeArray.length;
				varianceAnagInfoTime0 = varianceAnagInfoTime0/totalTimeArray.length;
				varianceElaborationTime0 = varianceElaborationTime0/totalTimeArray.length;
				varianceParsingTime0 = varianceParsingTime0/totalTimeArray.length;
				varianceSocketTime0 = varianceSocketTime0/totalTimeArray.length;		
	    	}
     	}
    	
    	 result.put(MAX_TOTAL_TIME_KEY, new Long(maxTotalTime0));
	     result.put(AVERAGE_TOTAL_TIME_KEY, new Double(averageTotalTime0));
	     result.put(SMA_TOTAL_TIME_KEY, new Double(smaTotalTime0));
	     result.put(VARIANCE_TOTAL_TIME_KEY, new Double(varianceTotalTime0));
	     if(maxTotalTimeRequest0!=null)
	    	 result.put(MAX_TOTAL_TIME_REQUEST_KEY, maxTotalTimeRequest0);
	     
	     result.put(MAX_TRIP_TIME_KEY, new Long(maxTripTime0));
	     result.put(AVERAGE_TRIP_TIME_KEY, new Double(averageTripTime0));
	     result.put(SMA_TRIP_TIME_KEY, new Double(smaTripTime0));
	     result.put(VARIANCE_TRIP_TIME_KEY, new Double(varianceTripTime0));
	     if(maxTripTimeRequest0!=null)
	    	 result.put(MAX_TRIP_TIME_REQUEST_KEY, maxTripTimeRequest0);
	     
	     result.put(MAX_ANAG_INFO_TIME_KEY, new Long(maxAnagInfoTime0));
	     result.put(AVERAGE_ANAG_INFO_TIME_KEY, new Double(averageAnagInfoTime0));
	     result.put(SMA_ANAG_INFO_TIME_KEY, new Double(smaAnagInfoTime0));
	     result.put(VARIANCE_ANAG_INFO_TIME_KEY, new Double(varianceAnagInfoTime0));
	     if(maxAnagInfoTimeRequest0!=null)
	    	 result.put(MAX_ANAG_INFO_TIME_REQUEST_KEY, maxAnagInfoTimeRequest0);
	     
	     result.put(MAX_SOCKET_TIME_KEY, new Long(maxSocketTime0));
	     result.put(AVERAGE_SOCKET_TIME_KEY, new Double(averageSocketTime0));
	     result.put(SMA_SOCKET_TIME_KEY, new Double(smaSocketTime0));
	     result.put(VARIANCE_SOCKET_TIME_KEY, new Double(varianceSocketTime0));
	     if(maxSocketTimeRequest0!=null)
	    	 result.put(MAX_SOCKET_TIME_REQUEST_KEY, maxSocketTimeRequest0);
	     
	     result.put(MAX_WAITING_TIME_KEY, new Long(maxWaitingTime0));
	     result.put(AVERAGE_WAITING_TIME_KEY, new Double(averageWaitingTime0));
	     if(maxWaitingTimeRequest0!=null)
	    	 result.put(MAX_WAITING_TIME_REQUEST_KEY, maxWaitingTimeRequest0);
	     
	     result.put(MAX_PARSING_TIME_KEY, new Long(maxParsingTime0));
	     result.put(AVERAGE_PARSING_TIME_KEY, new Double(averageParsingTime0));
	     result.put(SMA_PARSING_TIME_KEY, new Double(smaParsingTime0));
	     result.put(VARIANCE_PARSING_TIME_KEY, new Double(varianceParsingTime0));
	     if(maxParsingTimeRequest0!=null)
	    	 result.put(MAX_PARSING_TIME_REQUEST_KEY, maxParsingTimeRequest0);
	     
	     result.put(MAX_ELABORATION_TIME_KEY, new Long(maxElaborationTime0));
	     result.put(AVERAGE_ELABORATION_TIME_KEY, new Double(averageElaborationTime0));
	     result.put(SMA_ELABORATION_TIME_KEY, new Double(smaElaborationTime0));
	     result.put(VARIANCE_ELABORATION_TIME_KEY, new Double(varianceElaborationTime0));
	     if(maxElaborationTimeRequest0!=null)
	    	 result.put(MAX_ELABORATION_TIME_REQUEST_KEY, maxElaborationTimeRequest0);
		
	     return result;
    }
    
    public String getSingleRequestId() {
		return singleRequestId;
	}

	/**
	 * Surrounding whitespace is trimmed before storing, so " 42 " looks up "42"; null stays null.
	 */
	public void setSingleRequestId(String singleRequestId) {
		if(singleRequestId != null)
		singleRequestId = singleRequestId.trim();
		this.singleRequestId = singleRequestId;
	}
	
	/**
	 * Returns null, not an empty dictionary, when no id is set or no record has it; incomplete
	 * records are found too, since requestList holds them.
	 */
	public Dictionary getSingleRequest(){
		if(singleRequestId == null)
			return null;
		StatisticTimeInfo o = (StatisticTimeInfo)requestList.get(singleRequestId);
		
		if(o != null)
			return extractInfo(o);
		
		return null;
	}
	
	public String getLastRequestId() {
		return lastRequestId;
	}
	
	/**
	 * Returns null until a record has completed.
	 */
	public Dictionary getLastRequest(){
		if(lastRequestId == null)
			return null;
		StatisticTimeInfo o = (StatisticTimeInfo)requestList.get(lastRequestId);
		if(o != null)
			return extractInfo(o);
		
		return null;
	}
	
	/**
	 * Single-record view that reuses the MAX_* keys for this record's own spans, adding a span
	 * only when its timestamps are present; total time also needs EndElaborationTime, while trip
	 * time and the other spans do not.
	 */
	private Dictionary extractInfo(StatisticTimeInfo o){
		Hashtable t = new Hashtable();
		//recupero il parametro per sapere se la richiesta è o no terminata con successo
    	Long elaborationEnd = (Long)o.getParameter("EndElaborationTime");

		//Calcolo il total time --------------------------------------------------------------------
		Long clientStart = (Long)o.getParameter("ServerTime");
		Long serverStart = (Long)o.getParameter("ServerRecivedTime");
		if(elaborationEnd != null && (clientStart != null || serverStart != null)){
			long totalTime = 0;
			totalTime = elaborationEnd - (clientStart != null?clientStart.longValue():serverStart.longValue());
			t.put(MAX_TOTAL_TIME_KEY, new Long(totalTime));
		}
		
		//Calcolo il trip time ------------------------------------------------------------------------
		if(clientStart != null && serverStart != null){
			long tripTime = 0;
			tripTime = serverStart - clientStart;
			t.put(MAX_TRIP_TIME_KEY, new Long(tripTime));
		}
		
		//Calcolo il tempo di accesso al db stampi ------------------------------------------------------------------------
		Long anagStart = (Long)o.getParameter("StartAquireAnagTime");
		Long anagEnd = (Long)o.getParameter("EndAquireAnagTime");
		if(anagStart != null && anagEnd != null){
			long anagInfoTime = 0;
			anagInfoTime = anagEnd - anagStart;
			t.put(MAX_ANAG_INFO_TIME_KEY, new Long(anagInfoTime));
		}
		
		//Calcolo il tempo di accesso ai dati per creare la rappresentazione intermedia -----------------------------------------------------
		Long socketStart = (Long)o.getParameter("StartSocketAquireTime");
		Long socketEnd = (Long)o.getParameter("EndSocketAquireTime");
		if(socketStart != null && socketEnd != null){
			long socketTime = 0;
			socketTime = socketEnd - socketStart;
			t.put(MAX_SOCKET_TIME_KEY, new Long(socketTime));
		}
		
		
		//Calcolo il tempo di attesa della risposta dal server ---------------------------------------------------------------------------
		Long waitingStart = (Long)o.getParameter("StartWaitingTime");
		Long waitingEnd = (Long)o.getParameter("EndWaitingTime");
		if(waitingStart != null && waitingEnd != null){
			long waitingTime = 0;
			waitingTime = waitingEnd - waitingStart;
			t.put(MAX_WAITING_TIME_KEY, new Long(waitingTime));
		}
		
		//Calcolo il tempo di parsing ---------------------------------------------------------------------------
		Long elaborationStart = (Long)o.getParameter("StartElaborationTime");
		Long parsingStart = (Long)o.getParameter("StartParsingTime");
		if(elaborationStart != null && parsingStart != null){
			long parsingTime = 0;
			parsingTime = elaborationStart -parsingStart;
			t.put(MAX_PARSING_TIME_KEY, new Long(parsingTime));
		}
		
		//Calcolo il tempo di compilazione del documento ---------------------------------------------------------------------------
		if(elaborationStart != null && elaborationEnd != null){
			long elaborationTime = 0;
			elaborationTime = elaborationEnd - elaborationStart;
			t.put(MAX_ELABORATION_TIME_KEY, new Long(elaborationTime));
		}
		
		// The record itself goes under MAX_TOTAL_TIME_REQUEST_KEY whether or not any span was
		// added.
		t.put(MAX_TOTAL_TIME_REQUEST_KEY, o);
		
		return t;
	}

	/**
	 * Counter for generated ids error_key_0, error_key_1 and so on; only the worker changes it,
	 * inside the sync block.
	 */
	private int error_key_count = 0;
    /**
     * Worker loop: takes the oldest record, stores it in requestList, then runs calculateTime;
     * when the queue is empty it waits on sync for up to one second before checking again.
     */
    public class DequeRunnable implements Runnable{
    	
    	
		public void run() {
			while(!stop){
				if(!stop && temp.size()>0){
					StatisticTimeInfo o =null;
					synchronized (sync) {
						o = (StatisticTimeInfo)temp.remove(0);
						if(o!=null){
							// Records without an id get a generated key written back through
							// setId, so requestList, lastRequestId and later lookups all use the
							// same key.
							if(o.getId() != null)
								requestList.put(o.getId(), o);
							else{
								String errorKey = "error_key_"+error_key_count;
								o.setId(errorKey);
								requestList.put(errorKey, o);
								error_key_count++;
							}
						}
					}
					// Runs outside the lock; any exception is printed and the loop goes on, so one
					// record with, say, a parameter of an unexpected type does not stop the
					// worker.
					try {
						calculateTime(o);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(!stop){
					// An interrupt is caught and ignored; the loop then rechecks stop, which is
					// how stopService ends the wait.
					try {
						synchronized (sync) {
							sync.wait(1000);
						}
					} catch (InterruptedException e) {}
					
				}
			}
		}
    }
    
    /**
     * Completed records, i.e. those that carried EndElaborationTime.
     */
    public int getHappyEndingRequests() {
		return happyEndingRequests;
	}

	public StatisticTimeInfo getMaxTotalTimeRequest() {
		return maxTotalTimeRequest;
	}

	public long getMaxTotalTime() {
		return maxTotalTime;
	}

	public double getAverageTotalTime() {
		return averageTotalTime;
	}

	public StatisticTimeInfo getMaxTripTimeRequest() {
		return maxTripTimeRequest;
	}

	public long getMaxTripTime() {
		return maxTripTime;
	}

	public double getAverageTripTime() {
		return averageTripTime;
	}

	public StatisticTimeInfo getMaxAnagInfoTimeRequest() {
		return maxAnagInfoTimeRequest;
	}

	public long getMaxAnagInfoTime() {
		return maxAnagInfoTime;
	}

	public double getAverageAnagInfoTime() {
		return averageAnagInfoTime;
	}

	public StatisticTimeInfo getMaxSocketTimeRequest() {
		return maxSocketTimeRequest;
	}

	public long getMaxSocketTime() {
		return maxSocketTime;
	}

	public double getAverageSocketTime() {
		return averageSocketTime;
	}

	public StatisticTimeInfo getMaxWaitingTimeRequest() {
		return maxWaitingTimeRequest;
	}

	public long getMaxWaitingTime() {
		return maxWaitingTime;
	}

	public double getAverageWaitingTime() {
		return averageWaitingTime;
	}

	public StatisticTimeInfo getMaxElaborationTimeRequest() {
		return maxElaborationTimeRequest;
	}

	public long getMaxElaborationTime() {
		return maxElaborationTime;
	}

	public double getAverageElaborationTime() {
		return averageElaborationTime;
	}

	/**
	 * Same counter as getWaitedRequestsCount.
	 */
	public int getWaitedRequests() {
		return waitedRequestsCount;
	}
	
	/**
	 * Returns the live map, not a copy; the worker keeps adding markets to it and records to its
	 * Vectors.
	 */
	public Dictionary getMarketTimeInfo(){
		return marketTimeInfo;
	}
	
	public int getSmaPeriod() {
		return smaPeriod;
	}
	
	/**
	 * Takes effect at the next calculateSma and every later per-market calculation; the global
	 * window length stays 20.
	 */
	public void setSmaPeriod(int smaPeriod) {
		this.smaPeriod = smaPeriod;
	}
	
	/**
	 * Spans of one completed record for the global window; spans the record lacked stay 0 and
	 * count as 0 in the SMA and variance. calculateSma and calculateVariance read every field
	 * except waitingTime.
	 */
	public class UtilityTimeBean{
		protected long totalTime = 0;
		protected long tripTime = 0;
		protected long anagInfoTime = 0;
		protected long socketTime = 0;
		protected long waitingTime = 0;
		protected long parsingTime = 0;
		protected long elaborationTime = 0;
		
		public UtilityTimeBean() {
			super();
		}
		
		public long getTotalTime() {
			return totalTime;
		}
		public void setTotalTime(long totalTime) {
			this.totalTime = totalTime;
		}
		public long getTripTime() {
			return tripTime;
		}
		public void setTripTime(long tripTime) {
			this.tripTime = tripTime;
		}
		public long getAnagInfoTime() {
			return anagInfoTime;
		}
		public void setAnagInfoTime(long anagInfoTime) {
			this.anagInfoTime = anagInfoTime;
		}
		public long getSocketTime() {
			return socketTime;
		}
		public void setSocketTime(long socketTime) {
			this.socketTime = socketTime;
		}
		public long getWaitingTime() {
			return waitingTime;
		}
		public void setWaitingTime(long waitingTime) {
			this.waitingTime = waitingTime;
		}
		public long getElaborationTime() {
			return elaborationTime;
		}
		public void setElaborationTime(long elaborationTime) {
			this.elaborationTime = elaborationTime;
		}

		public long getParsingTime() {
			return parsingTime;
		}

		public void setParsingTime(long parsingTime) {
			this.parsingTime = parsingTime;
		}
	
	}
	
	public double getSmaTotalTime() {
		return smaTotalTime;
	}

	public double getSmaTripTime() {
		return smaTripTime;
	}

	public double getSmaAnagInfoTime() {
		return smaAnagInfoTime;
	}

	public double getSmaSocketTime() {
		return smaSocketTime;
	}

	public double getSmaElaborationTime() {
		return smaElaborationTime;
	}

	public String getMarketSelected() {
		return marketSelected;
	}

	public void setMarketSelected(String marketSelected) {
		this.marketSelected = marketSelected;
	}

	public int getWaitedRequestsCount() {
		return waitedRequestsCount;
	}

	public int getTripTimeRequestCount() {
		return tripTimeRequestCount;
	}

	/**
	 * Window variance against the all-time average, as computed in calculateVariance.
	 */
	public double getVarianceTotalTime() {
		return varianceTotalTime;
	}

	public double getVarianceTripTime() {
		return varianceTripTime;
	}


	public double getVarianceAnagInfoTime() {
		return varianceAnagInfoTime;
	}


	public double getVarianceSocketTime() {
		return varianceSocketTime;
	}

	public double getVarianceParsingTime() {
		return varianceParsingTime;
	}


	public double getVarianceElaborationTime() {
		return varianceElaborationTime;
	}
}
