/*
 * Keeps a table of liquidity rows, one per customer and portfolio pair, refreshed in the
 * background from an AccountAgent. Subscribe calls add entries to a shared scheduler list. A
 * dispatcher thread, started by beforeStartDataTable, scans a snapshot of that list after each
 * pause and hands each due entry to a fixed thread pool. Each worker fetches the availability
 * summary, maps it onto table columns through getColumnsIndex and getFullArray, publishes the row
 * with update and reschedules the entry. The get method answers from a scheduled entry, then from
 * a short-lived getCache, and only then by a direct fetch that it caches; a Stats object shared by
 * the dispatcher and workers feeds the getters at the end.
 */
package it.milevo.app.redux.server.datastore.liquidity;

import it.milevo.app.redux.server.agents.AccountAgent;
import it.milevo.app.redux.sharedobjects.AvailabilitySummary;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTableImpl;
import it.milevo.util.datastore.DataTableXmlUtil;
import it.milevo.util.datastore.TableMetaData;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Pool size and stats sizes are read once in beforeStartDataTable, so they must be set before the
 * table starts. accountAgent, refreshWaitingMillis and dispatcherSleepMillis are read on every
 * pass or run, so changes to them take effect without a restart.
 */
public class LiquidityDataTable extends DataTableImpl {

	/**
	 * Added to the time at which the dispatcher found an entry due, to give the entry's next due
	 * time. The gap is therefore measured from that pass, not from when the fetch ended.
	 */
	private long refreshWaitingMillis;
	
	/**
	 * Pause between dispatcher passes; it also bounds how late a due entry or an expired getCache
	 * entry is noticed.
	 */
	private long dispatcherSleepMillis;
	/**
	 * Read once when the pool is built in beforeStartDataTable; changing it afterwards does not
	 * resize the running pool.
	 */
	private int numberOfWorkingThreads;
	
	/**
	 * Ring buffer sizes for Stats, read once at start. Each must be at least 1, because the buffer
	 * index advances modulo its size and a size of 0 would divide by zero on the first record.
	 */
	private int nrStatsExecutionTimes; 
	private int nrStatsSubscriptionsNumbers; 
	private int nrStatsDelays; 
	
	/**
	 * Lifetime of an entry that get adds to getCache. It is read on each get, so a change applies
	 * only to entries created afterwards.
	 */
	private long dieMillisGetCache;
	
	public long getRefreshWaitingMillis() {
		return refreshWaitingMillis;
	}

	public void setRefreshWaitingMillis(long refreshWaitingMillis) {
		this.refreshWaitingMillis = refreshWaitingMillis;
	}

	public long getDispatcherSleepMillis() {
		return dispatcherSleepMillis;
	}

	public void setDispatcherSleepMillis(long dispatcherSleepMillis) {
		this.dispatcherSleepMillis = dispatcherSleepMillis;
	}

	public int getNumberOfWorkingThreads() {
		return numberOfWorkingThreads;
	}

	public void setNumberOfWorkingThreads(int numberOfWorkingThreads) {
		this.numberOfWorkingThreads = numberOfWorkingThreads;
	}
	
	public int getNrStatsExecutionTimes() {
		return nrStatsExecutionTimes;
	}

	public void setNrStatsExecutionTimes(int nrStatsExecutionTimes) {
		this.nrStatsExecutionTimes = nrStatsExecutionTimes;
	}

	public int getNrStatsSubscriptionsNumbers() {
		return nrStatsSubscriptionsNumbers;
	}

	public void setNrStatsSubscriptionsNumbers(int nrStatsSubscriptionsNumbers) {
		this.nrStatsSubscriptionsNumbers = nrStatsSubscriptionsNumbers;
	}

	public int getNrStatsDelays() {
		return nrStatsDelays;
	}

	public void setNrStatsDelays(int nrStatsDelays) {
		this.nrStatsDelays = nrStatsDelays;
	}

	public long getDieMillisGetCache() {
		return dieMillisGetCache;
	}

	public void setDieMillisGetCache(long dieMillisGetCache) {
		this.dieMillisGetCache = dieMillisGetCache;
	}

	/**
	 * Passed to DataTableXmlUtil.loadXmlMetaData by the first getTableMetaData call that finds no
	 * metadata.
	 */
	private String[] xmlPath;
	
	public String[] getXmlPath() {
		return xmlPath;
	}

	public void setXmlPath(String[] xmlPath) {
		this.xmlPath = xmlPath;
	}

	/**
	 * Supplies availability summaries for the workers and get, and portfolio lists for
	 * onSubscribeFilter, so it must be set before any of them runs.
	 */
	private AccountAgent accountAgent;
	
	public AccountAgent getAccountAgent() {
		return accountAgent;
	}

	public void setAccountAgent(AccountAgent IN_AccountAgent) {
		accountAgent = IN_AccountAgent;
	}
	
	private int[] realIdxForClient;
	
	public void setRealIdxForClient (int[] IN_realIdxForClient) {
		realIdxForClient = IN_realIdxForClient;
	}
	public int[] getRealIdxForClient () {
		return realIdxForClient;
	}
	
	/**
	 * Each measure keeps a ring buffer of its latest samples for the meanLast methods, plus
	 * running figures since start. Unfilled slots hold 0 and are skipped when averaging.
	 */
	private class Stats {
		
		private long[] executionTimes;
		private int    indexExecutionTimes;
		private int    nrExecutionTimes;
		
		private long[] subscriptionsNumbers;
		private int    indexSubscriptionsNumbers;
		private int    nrSubscriptionsNumbers;
		
		private long[] delays;
		private int    indexDelays;
		private int    nrDelays;
		
		public long meanExecutionTime;
		public long minExecutionTime;
		public long maxExecutionTime;
		public long nrEventsExecutionTimes;
		
		public long maxSubscriptionsNumber;
		
		public long meanDelay;
		public long minDelay;
		public long maxDelay;
		public long nrEventsDelays;
		
		public Stats(int nrExecutionTimes, int nrSubscriptionsNumbers, int nrDelays) {
			this.nrExecutionTimes = nrExecutionTimes;
			this.executionTimes = new long[this.nrExecutionTimes];
			for(int i=0; i<this.executionTimes.length; i++) {
				this.executionTimes[i] = 0L;
			}
			this.indexExecutionTimes = 0;
			
			this.nrSubscriptionsNumbers = nrSubscriptionsNumbers;
			this.subscriptionsNumbers = new long[this.nrSubscriptionsNumbers];
			for(int i=0; i<this.subscriptionsNumbers.length; i++) {
				this.subscriptionsNumbers[i] = 0L;
			}
			this.indexSubscriptionsNumbers = 0;
			
			this.nrDelays = nrDelays;
			this.delays = new long[this.nrDelays];
			for(int i=0; i<this.delays.length; i++) {
				this.delays[i] = 0L;
			}
			this.indexDelays = 0;
			
			this.meanExecutionTime = 0L;
			this.minExecutionTime = 0L;
			this.maxExecutionTime = 0L;
			this.nrEventsExecutionTimes = 0L;
			
			this.maxSubscriptionsNumber = 0L;
			
			this.meanDelay = 0L;
			this.minDelay = 0L;
			this.maxDelay = 0L;
			this.nrEventsDelays = 0L;
			
		}
		
		public void recordExecutionTime(long executionTime) {
			
			executionTimes[indexExecutionTimes] = executionTime;
			indexExecutionTimes = (indexExecutionTimes+1)%nrExecutionTimes;
			
			// Rebuilds the running total from the truncated mean, so truncation errors add up. For
			// example, a mean of 10 over 2 events plus a new 5 gives (20+5)/3 = 8.
			long curTotTime = meanExecutionTime*nrEventsExecutionTimes;
			nrEventsExecutionTimes+=1;
			meanExecutionTime = (curTotTime+executionTime)/nrEventsExecutionTimes;
			
			// A min of 0 counts as not yet set, so the first sample always becomes the min, and a
			// recorded 0 is replaced by the next sample.
			if(minExecutionTime>executionTime || minExecutionTime==0) {
				minExecutionTime = executionTime;
			}
			if(maxExecutionTime<executionTime) {
				maxExecutionTime = executionTime;
			}
			
		}

		public void recordSubscriptionsNumber(long subscriptionsNumber) {
			
			// This measure keeps only the ring buffer and the peak; it has no running mean.
			subscriptionsNumbers[indexSubscriptionsNumbers] = subscriptionsNumber;
			indexSubscriptionsNumbers = (indexSubscriptionsNumbers+1)%nrSubscriptionsNumbers;
			
			if(maxSubscriptionsNumber<subscriptionsNumber) {
				maxSubscriptionsNumber = subscriptionsNumber;
			}
			
		}
		
		public void recordDelay(long delay) {
			
			delays[indexDelays] = delay;
			indexDelays = (indexDelays+1)%nrDelays;
			
			// Same truncating running mean as in recordExecutionTime.
			long curDel = meanDelay*nrEventsDelays;
			nrEventsDelays+=1;
			meanDelay = (curDel+delay)/nrEventsDelays;
			
			if(minDelay>delay || minDelay==0) {
				minDelay = delay;
			}
			if(maxDelay<delay) {
				maxDelay = delay;
			}
			
		}

		/**
		 * Averages only the nonzero slots, so before the buffer fills the mean covers just the
		 * samples seen: a buffer of 4 holding 30, 50, 0, 0 gives 40. Returns 0 when every slot is
		 * 0.
		 */
		public long meanLastExecutionTime() {
			
			int cnt = 0;
			long acc = 0L;
			
			for(int i=0; i<executionTimes.length; i++) {
				if(executionTimes[i]!=0) {
					acc+=executionTimes[i];
					cnt++;
				}
			}
			if(cnt!=0) {
				acc /= (long)cnt;
			}
			
			return acc;
			
		}
		
		/**
		 * Same nonzero averaging. Passes that found scheduler empty record 0 and are therefore
		 * left out of the mean.
		 */
		public long meanLastSubscriptionsNumber() {
			
			int cnt = 0;
			long acc = 0L;
			
			for(int i=0; i<subscriptionsNumbers.length; i++) {
				if(subscriptionsNumbers[i]!=0) {
					acc+=subscriptionsNumbers[i];
					cnt++;
				}
			}
			if(cnt!=0) {
				acc /= (long)cnt;
			}
			
			return acc;
			
		}

		public long meanLastDelay() {
			
			int cnt = 0;
			long acc = 0L;
			
			for(int i=0; i<delays.length; i++) {
				if(delays[i]!=0) {
					acc+=delays[i];
					cnt++;
				}
			}
			if(cnt!=0) {
				acc /= (long)cnt;
			}
			
			return acc;
			
		}
		
	}
	
	private TableMetaData tmd;
	
	/**
	 * Loads the metadata lazily and caches it. A failed load logs an error and returns null, and
	 * the load is tried again on the next call. With xmlPath null, it logs a warning on every call
	 * and returns whatever setTableMetaData stored, possibly null.
	 */
	public TableMetaData getTableMetaData() {
		if (tmd == null && xmlPath != null) {
			try {
				tmd = DataTableXmlUtil.loadXmlMetaData(xmlPath);
			}
			catch (IWException iwe) {
				internalLogError("Error loading TableMetaData!");
			}
		}
		else if (xmlPath == null) {
			internalLogWarning("xmlMetaDataDefPath not set!");
		}
		return tmd;
	}
	
	public void setTableMetaData (TableMetaData tmd) {
		this.tmd = tmd;
	}
	
	/**
	 * Stands for one scheduled customer and portfolio pair in scheduler, or one cached row in
	 * getCache. The dispatcher sets waiting to true before queuing and the worker sets it back to
	 * false, so an entry is not queued again while a fetch for it is pending.
	 */
	private class Subscription {
		
		/**
		 * Next time the entry is due. localSubscribe sets it to the creation time, so a new entry
		 * is fetched on the next dispatcher pass.
		 */
		public long schedMillis;
		public String customerId;
		public String portfolioId;
		public boolean waiting;
		
		/**
		 * Last row published for the entry, sized to the table's column count; null until the
		 * first successful fetch.
		 */
		public Object[] values;
		
		/**
		 * Expiry time; only getCache entries use it.
		 */
		public long dieMillis;
		
		@Override
		public String toString() {
			return customerId+'\n'+portfolioId+'\n'+schedMillis+'\n'+waiting+'\n'+DataTools.arrayToString(values);
		}
		
	}
	
	/**
	 * Entries refreshed by the dispatcher. The same pair can appear more than once, since
	 * localSubscribe does not check for existing entries.
	 */
	private List<Subscription> scheduler;
	/**
	 * Rows fetched by get, kept until their dieMillis and then dropped by the dispatcher.
	 */
	private List<Subscription> getCache;
    private ExecutorService executor;
    private Thread dispatcher;
    
    private Stats stat;
    
	/**
	 * Creates the lists, the pool and Stats before starting the dispatcher, because the dispatcher
	 * uses all of them from its first pass. The loop has no exit condition; an interrupt only ends
	 * the current sleep early, after its stack trace is printed.
	 */
	@SuppressWarnings("deprecation")
	protected void beforeStartDataTable() throws IWException {
		
		scheduler = Collections.synchronizedList(new ArrayList<Subscription>(0));
		getCache = Collections.synchronizedList(new ArrayList<Subscription>(0));
        executor = Executors.newFixedThreadPool(getNumberOfWorkingThreads());
        
        // Captured for update, since inside the anonymous classes this refers to the Thread or the
        // Runnable.
        final LiquidityDataTable ldt = this;
        
        stat = new Stats(getNrStatsExecutionTimes(), getNrStatsSubscriptionsNumbers(), getNrStatsDelays());
        
        dispatcher =
        	new Thread() {
        		public void run() {
           			while(true) {
           				
           				// Sampled on every pass, so meanLastSubscriptionsNumber averages over the
           				// most recent passes rather than over subscribe calls.
           				stat.recordSubscriptionsNumber(scheduler.size());
           				
            			if(scheduler.size()>0) {
            				//Necessario clonare perche' la list viene modificata nel subscribe
            				List<Subscription> cloneList = new ArrayList<Subscription>(0);
            				// addAll takes the snapshot through the synchronized list's toArray,
            				// under the list's lock. The loop can then run without holding the
            				// lock while subscribe and unsubscribe change scheduler.
            				cloneList.addAll(scheduler);
            				// A single time serves the whole pass: it decides which entries are
            				// due and is the base of every rescheduled time.
            				long currentTime = System.currentTimeMillis();
            				int toWork = 0;
            				int inQueue = 0;
            				int none = 0;
        	        		for(Subscription s : cloneList) {
        	        			// A due entry that is already queued or running is skipped and
        	        			// counted as inQueue. Entries that are neither due nor waiting are
        	        			// counted in none.
        	        			if(s.schedMillis<=currentTime && !s.waiting) {
        	        				toWork++;
        	        				final String customerId = s.customerId;
        	        				final String portfolioId = s.portfolioId;
	        	        			final Subscription ss = s;
	        	        			// Set before execute, so the next pass cannot queue the entry
	        	        			// again while this command waits in the pool.
	        	        			ss.waiting = true;
	        	        			Runnable command = 
	        	        				new Runnable() {
	        		        				public void run() {
			        	        				long start = System.currentTimeMillis();
	        			            			try {
	        			                            // Any exception in the fetch or the mapping goes to
	        			                            // the catch, including a missing OUT_AVAILABILITIES
	        			                            // entry. The entry is still rescheduled below, so a
	        			                            // failing pair is tried again after
	        			                            // refreshWaitingMillis.
	        			                            Dictionary result = accountAgent.getAvailabilitySummary(customerId, portfolioId); 
	        			                            Dictionary availabilityDummy[] = (Dictionary[])result.get("OUT_AVAILABILITIES");
	        			                            AvailabilitySummary availabilitySummaryArray[] = new AvailabilitySummary[availabilityDummy.length];
	        			                            for (int i=0; i<availabilitySummaryArray.length; i++) {
	        			                            	availabilitySummaryArray[i] = new AvailabilitySummary(availabilityDummy[i]);
	        			                            	if(isLoggingDebug()) {
	        			                            		internalLogDebug("OUT_AVAILABILITIES [" + i + "]:" + availabilitySummaryArray[i]);
	        			                            	}
	        			                            }
	        			                            int[] columnsIndex = getColumnsIndex(availabilitySummaryArray);
	        			                            Object[] values = getValues(availabilitySummaryArray);
	        			                            Object[] updateValues = getFullArray(customerId, portfolioId, columnsIndex, values, start);
	        			                			update(ldt, updateValues);
	        			                			// On an exception this is skipped, and values keeps
	        			                			// the previous row or null.
	        			                			ss.values = updateValues;
	        			                        } 
	        			            			catch (Exception e) {
	        			                        	e.printStackTrace();
	        			                        }
	        			            			// Measured from the due time to the end of the
	        			            			// fetch, so it includes time spent in the pool queue
	        			            			// as well as the fetch itself.
	        			            			stat.recordDelay(System.currentTimeMillis()-ss.schedMillis);
	        			            			// Based on the pass time, not the end time. With a
	        			            			// pass time of 1000 and refreshWaitingMillis of
	        			            			// 5000, the next due time is 6000; if the fetch ends
	        			            			// after 6000, the entry is due again on the very
	        			            			// next pass.
	        			            			ss.schedMillis = currentTime+refreshWaitingMillis;
	        			            			// Cleared after rescheduling, which lets the
	        			            			// dispatcher queue the entry again once it is due.
	        			            			ss.waiting = false;
	        			            			long end = System.currentTimeMillis();
	        			            			// Covers the fetch, the mapping, update and the
	        			            			// delay bookkeeping, and is recorded even when the
	        			            			// fetch failed.
	        			            			stat.recordExecutionTime(end-start);
	        		        				}
	        		        			};
        		        			// When all pool threads are busy, commands wait in the pool's
        		        			// queue; their entries stay waiting and appear as InQ in the
        		        			// debug count.
        		        			executor.execute(command);
        	        			}
        	        			else if(s.waiting) {
        	        				inQueue++;
        	        			}
        	        			else {
        	        				none++;
        	        			}
        	        		}
        	        		if (isLoggingDebug()) {
        	        			internalLogDebug("Total: "+(toWork+inQueue+none)+" --> ToW: "+toWork+"  InQ: "+inQueue+"  Wait: "+none);
        	        		}
        	        	}
            			
            			// Expired getCache entries are purged on every pass, whether or not
            			// scheduler is empty. remove matches by identity, since Subscription does
            			// not override equals.
            			List<Subscription> cloneList = new ArrayList<Subscription>(0);
            			cloneList.addAll(getCache);
            			for(Subscription s : cloneList) {
            				if(System.currentTimeMillis()>s.dieMillis) {
            					getCache.remove(s);
            				}
            			}
            			
            			try {
            				sleep(getDispatcherSleepMillis());
            			}
            			catch(InterruptedException ie) {
            				ie.printStackTrace();
            			}
        	        	
           			}
        	    }
        	};
      
	    dispatcher.start();
        
	}
	
	/**
	 * Returns the values in summary order, parallel to the indices from getColumnsIndex.
	 */
	private Object[] getValues(AvailabilitySummary[] availabilitySummaryArray) {
	
		Object[] retVal = new Object[availabilitySummaryArray.length];
		for (int i=0; i<availabilitySummaryArray.length; i++) {
			retVal[i] = availabilitySummaryArray[i].getValue();
		}
		
		return retVal;
	
	}
	
	/**
	 * Maps each summary to the column whose description equals its id, ignoring case. An id with
	 * no matching column gets the index -1.
	 */
	private int[] getColumnsIndex(AvailabilitySummary[] availabilitySummaryArray) {
	
		int[] retVal = new int[availabilitySummaryArray.length];
		for (int i=0; i<availabilitySummaryArray.length; i++) {
			retVal[i] = -1;
			for(int j=0; j<getTableMetaData().getColumnsMetaData().length; j++) {
				if(getTableMetaData().getColumnsMetaData()[j].getDescription().equalsIgnoreCase(availabilitySummaryArray[i].getId())) {
					retVal[i] = j;
					break;
				}
			}
		}
	
		return retVal;
	
	}
	
	/**
	 * Columns 0–3 are fixed: customerId, portfolioId, and the date (dd/MM/yyyy) and time
	 * (HH:mm:ss) of start. The column count must therefore be at least 4. Summary values are
	 * written afterwards, so an index from 0 to 3 overwrites a fixed column; an index of -1 (no
	 * column) is skipped.
	 */
	private Object[] getFullArray(String customerId, String portfolioId, int[] columnsIndex, Object[] values, long start) {
		
		Object[] retVal = new Object[getTableMetaData().getColumnsCount()];
		retVal[0] = customerId;
		retVal[1] = portfolioId;
        // New formatters on each call keep the worker threads from sharing a SimpleDateFormat,
        // which is not thread-safe. Both formatters use the JVM's default time zone.
        Format formatDate = new SimpleDateFormat("dd/MM/yyyy");
        Format formatTime = new SimpleDateFormat("HH:mm:ss");
        Date d = new Date(start);
        retVal[2] = formatDate.format(d);
        retVal[3] = formatTime.format(d);
		for(int i=0; i<columnsIndex.length; i++) {
			if(columnsIndex[i] >= 0) {
				retVal[columnsIndex[i]] = values[i];
			}
		}
		
		return retVal;
		
	}
    
    /**
     * Adds a new entry without checking for an existing one. Subscribing the same pair twice
     * therefore makes it refresh twice per cycle until both entries are removed.
     */
    protected void localSubscribe(String customerId, String portfolioId) {
		Subscription s = new Subscription();
		s.customerId = customerId;
		s.portfolioId = portfolioId;
		s.schedMillis = System.currentTimeMillis();
		s.waiting = false;
		scheduler.add(s);
    }
    
    /**
     * With two keys it subscribes one pair. With any other length it treats keyValues[0] as a
     * customer and subscribes each ID listed under PORTFOLIO_CODS by getAllAccountsMulti; a
     * customer with no portfolios adds nothing. Throws IWException when the metadata does not
     * allow filter subscriptions.
     */
    protected void onSubscribeFilter(Object[] keyValues) throws IWException {
    	
    	if(!getTableMetaData().getFilterSubscriptionsAvailable()) {
    		throw new IWException("Subscribe Filter not available", 112006);
    	}
    	
    	if(isLoggingDebug()) {
    		internalLogDebug(">>>>>>>>>SUBSCRIBE: "+DataTools.arrayToString(keyValues)+" <<<<<<<<<<<<<<<");
    	}

        //Only customerId to expand: it returns more subscriptions
        String customerId = (String)keyValues[0];
        
        if(keyValues.length==2) {
        	String portfolioId = (String)keyValues[1];
        	localSubscribe(customerId, portfolioId);
        }
        else {
			Hashtable ht = accountAgent.getAllAccountsMulti(customerId);
			Dictionary portfolioIds[] = (Dictionary[])ht.get("PORTFOLIO_CODS");
			if (portfolioIds!=null && portfolioIds.length>0) {
				for (int i=0; i<portfolioIds.length; i++) {
					localSubscribe(customerId, (String)portfolioIds[i].get("ID"));
				}
			}
        }
    	
    }
    
    /**
     * Needs at least two keys, customer then portfolio; any further keys are ignored. It is gated
     * by the same getFilterSubscriptionsAvailable flag as onSubscribeFilter.
     */
    protected void onSubscribe(Object[] keyValues) throws IWException {
    	
    	if(!getTableMetaData().getFilterSubscriptionsAvailable()) {
    		throw new IWException("Subscribe not available", 112006);
    	}
    	
    	if(isLoggingDebug()) {
    		internalLogDebug(">>>>>>>>>SUBSCRIBE: "+DataTools.arrayToString(keyValues)+" <<<<<<<<<<<<<<<");
    	}

        String customerId = (String)keyValues[0];
        String portfolioId = (String)keyValues[1];
        
        localSubscribe(customerId, portfolioId);
    	
    }
    
    /**
     * With one key it removes every entry of that customer. With more keys it removes only the
     * first entry matching both customer and portfolio, so one duplicate from a repeated subscribe
     * remains. Matching ignores case, and a fetch already handed to the pool still runs and
     * publishes its row.
     */
    protected void onUnsubscribeFilter(Object[] keyValues) throws IWException {
    	
    	if(!getTableMetaData().getFilterSubscriptionsAvailable()) {
    		throw new IWException("Unsubscribe Filter not available", 112006);
    	}
    	
    	if(isLoggingDebug()) {
    		internalLogDebug(">>>>>>>>>UNSUBSCRIBE: "+DataTools.arrayToString(keyValues)+" <<<<<<<<<<<<<<<");
    	}
    	
    	int keyLength = keyValues.length;
    	
    	String customerId = (String)keyValues[0];
    	// Left unused when only one key is given, because the keyLength==1 test short-circuits the
    	// portfolio comparison.
    	String portfolioId = "";
    	if(keyLength>1) {
    		portfolioId = (String)keyValues[1];
    	}
    	
		//Necessario clonare perche' la list viene modificata nel subscribe
		List<Subscription> cloneList = new ArrayList<Subscription>(0);
		cloneList.addAll(scheduler);
		for(Subscription s : cloneList) {
			if( customerId.equalsIgnoreCase(s.customerId) &&
					(keyLength==1 || portfolioId.equalsIgnoreCase(s.portfolioId))
			) {
				scheduler.remove(s);
				if(keyLength>1) {
					break;
				}
			}
		}
    	
    }
    
    /**
     * Removes only the first entry that matches both keys, ignoring case, and does nothing if none
     * match.
     */
    protected void onUnsubscribe(Object[] keyValues) throws IWException {
    	
    	if(!getTableMetaData().getFilterSubscriptionsAvailable()) {
    		throw new IWException("Unsubscribe not available", 112006);
    	}
    	
    	if(isLoggingDebug()) {
    		internalLogDebug(">>>>>>>>>UNSUBSCRIBE: "+DataTools.arrayToString(keyValues)+" <<<<<<<<<<<<<<<");
    	}
    	
    	String customerId = (String)keyValues[0];
    	String portfolioId = (String)keyValues[1];
    	
		//Necessario clonare perche' la list viene modificata nel subscribe
		List<Subscription> cloneList = new ArrayList<Subscription>(0);
		cloneList.addAll(scheduler);
		for(Subscription s : cloneList) {
			if( customerId.equalsIgnoreCase(s.customerId) &&
					portfolioId.equalsIgnoreCase(s.portfolioId) 
			) {
				scheduler.remove(s);
				break;
			}
		}
    	
    }
    
    /**
     * Looks in scheduler first, then getCache, then fetches directly. A matching scheduled entry
     * is returned as it stands, so the result is null before that entry's first successful fetch.
     * A fresh fetch is added to getCache. Only IWException is caught: it yields an uncached row of
     * nulls sized to the column count, while other exceptions reach the caller.
     */
    @SuppressWarnings("deprecation")
	public Object[] get(Object[] keyValues) throws IWException {
    	
    	if(!getTableMetaData().getTransactionalGetAvailable()) {
    		throw new IWException("Transactional Get not available", 112006);
    	}
    	
    	if(isLoggingDebug()) {
    		internalLogDebug(">>>>>>>>>GET: "+DataTools.arrayToString(keyValues)+" <<<<<<<<<<<<<<<");
    	}

        String customerId = (String)keyValues[0];
        String portfolioId = (String)keyValues[1];
        
		//Necessario clonare perche' la list viene modificata nel subscribe
		List<Subscription> cloneList = new ArrayList<Subscription>(0);
		cloneList.addAll(scheduler);
		for(Subscription s : cloneList) {
			if( customerId.equalsIgnoreCase(s.customerId) &&
					portfolioId.equalsIgnoreCase(s.portfolioId) 
			) {
				return s.values;
			}
		}
    	
		cloneList = new ArrayList<Subscription>(0);
		cloneList.addAll(getCache);
		for(Subscription s : cloneList) {
			if( customerId.equalsIgnoreCase(s.customerId) &&
					portfolioId.equalsIgnoreCase(s.portfolioId) 
			) {
	    		// Expired entries are skipped here and later removed by the dispatcher; a later,
	    		// unexpired entry for the same pair can still match.
	    		if(System.currentTimeMillis()<=s.dieMillis) {
	    			return s.values;
	    		}
			}
		}

        try {
            
        	Dictionary result = accountAgent.getAvailabilitySummary(customerId, portfolioId); 
            Dictionary availabilityDummy[] = (Dictionary[])result.get("OUT_AVAILABILITIES");
            AvailabilitySummary availabilitySummaryArray[] = new AvailabilitySummary[availabilityDummy.length];
            for (int i=0; i<availabilitySummaryArray.length; i++) {
            	availabilitySummaryArray[i] = new AvailabilitySummary(availabilityDummy[i]);
            	if(isLoggingDebug()) {
            		internalLogDebug("OUT_AVAILABILITIES [" + i + "]:" + availabilitySummaryArray[i]);
            	}
            }
            int[] columnsIndex = getColumnsIndex(availabilitySummaryArray);
            Object[] values = getValues(availabilitySummaryArray);
            // The date and time columns use the time of this call, not a scheduled time.
            Object[] retVal = getFullArray(customerId, portfolioId, columnsIndex, values, System.currentTimeMillis());
            
            Subscription s = new Subscription();
            s.customerId = customerId;
            s.portfolioId = portfolioId;
            s.dieMillis = System.currentTimeMillis()+getDieMillisGetCache();   
            s.values = retVal;
	        getCache.add(s);
            
            return retVal;
            
        } catch (IWException e) {
            e.printStackTrace();
            Object[] retVal = new Object[getTableMetaData().getColumnsCount()];
            return retVal;
        }
        
    }
    
    //>>>>>>> Statistiche
    
    public long getMeanAllExecutionTimes() {
    	// These getters read Stats directly, so beforeStartDataTable must have run first. The
    	// "All" means and the min and max values span every event since start.
    	return stat.meanExecutionTime;
    }
    
    public long getMinExecutionTime() {
    	return stat.minExecutionTime;
    }
    
    public long getMaxExecutionTime() {
    	return stat.maxExecutionTime;
    }
    
    public long getNrExecutions() {
    	return stat.nrEventsExecutionTimes;
    }
    
    public long getMaxSubscriptionsNumber() {
    	return stat.maxSubscriptionsNumber;
    }
    
    public long getMeanAllDelays() {
    	return stat.meanDelay;
    }
    
    public long getMinDelay() {
    	return stat.minDelay;
    }
    
    public long getMaxDelay() {
    	return stat.maxDelay;
    }
    
    /**
     * Averages only over the last nrStatsExecutionTimes samples held in the ring buffer.
     */
    public long meanLastExecutionTimes() {
    	return stat.meanLastExecutionTime();
    }
    
    public long meanLastSubscriptionsNumber() {
    	return stat.meanLastSubscriptionsNumber();
    }
    
    public long meanLastDelays() {
    	return stat.meanLastDelay();
    }
    
}
