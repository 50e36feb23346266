/*
 * Turns delimited key=value messages from a DataProvider into monitor operations on a
 * TsCalcManager, and passes the monitors' events back to a TsCalcAgent. onData and onDataStr parse
 * a message, drop it when its numeric reference id belongs to another pool instance, and then add,
 * stop or replace monitors. The manager calls event, which maps event types to back-end status
 * codes. Events then go straight to the agent or, when async is on, into two queues whose worker
 * threads swap them out and send them in batches. A separate save thread periodically re-emits a
 * save event for running monitors, and savedMap suppresses saves whose result has not changed.
 * start needs the data provider, manager and agent already set, because it subscribes, reloads
 * pending conditions and starts all three threads; stop ends them.
 */
package it.milevo.app.tradingsystem.server.city;

import it.milevo.app.tradingsystem.TsCalcListener;
import it.milevo.app.tradingsystem.TsCalcManager;
import it.milevo.app.tradingsystem.TsCalcMonitor;
import it.milevo.app.tradingsystem.TsCalcMonitorInfo;
import it.milevo.app.tradingsystem.server.agents.TsCalcAgent;
import it.milevo.app.tradingsystem.util.Tools;
import it.milevo.dataprovider.DataCallback;
import it.milevo.dataprovider.DataProvider;
import it.milevo.dataprovider.DataProviderException;
import it.milevo.dataprovider.Datum;
import it.milevo.dataprovider.ExceptionCallback;
import it.milevo.util.IWException;
import it.milevo.util.zip.GZipper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The three interfaces make this class the provider's data and exception sink (onData,
 * onException) and the manager's listener (event).
 */
public class TsCalcHome extends HomesFoundations implements DataCallback, ExceptionCallback, TsCalcListener
{  
	/**
	 * When true, stop() also stops every monitor whose listener is this home and whose status is
	 * not 4 or 5.
	 */
	boolean onStopKillAllOwnedMonitors = true;
	/**
	 * When true, reloadPendingAllarms first stops this home's monitors, so the reloaded conditions
	 * replace them.
	 */
	boolean onReloadPendingKillAllOwnedMonitors = true; 
	/**
	 * With async delivery, true splits each event between the fast queue (non-save statuses) and
	 * the save queue; false sends everything through the fast queue only.
	 */
	boolean fastQueuingEnabled = true;
	
    public static String SERVICE_NAME_KEY = "SUBJECT";
    /**
     * Keys looked up in the dictionary built by parseDaStrinkPlis; onDataStr reads the reference
     * id, the operation type, the two dates and the info under them.
     */
    public static String REF_ID_KEY = "400";
    public static String OPER_TYPE_KEY = "420";
    public static String VSO_KEY = "424";
    public static String VDO_KEY = "426";
    public static String INFO_KEY = "425";
    
	/**
	 * doJob only logs a warning when a result is longer than this after zipping; the result is
	 * still sent.
	 */
	int maxInfoLength = 1300;
	/**
	 * zipIfNecessary compresses only strings strictly longer than this many characters, so a
	 * 1000-character result goes out as is and a 1001-character one is compressed.
	 */
	int noZipLimit = 1000;
	private GZipper zipper = new GZipper(); 

	DataProvider dataProvider; 
    TsCalcManager tsCalcManager;
    TsCalcAgent tsCalcAgent;
	boolean tsCalcEventsLogEnabled = true;
	boolean tsCalcEventsLogDebugEnabled = true;
	boolean dataProviderEventsLogEnabled = true;
	 
	/**
	 * When false, the save pass covers every running monitor in the manager, not just those
	 * listening to this home.
	 */
	boolean saveLimitedToOwner = true; 
	/**
	 * When false, event calls the agent directly on the caller's thread instead of queueing.
	 */
	boolean asyncEnabled = true; 
    /**
     * Pause each queue worker takes before draining, so events arriving within that window go out
     * in one batch; setAsyncJobInterval keeps it at 0 or at least 100.
     */
    long asyncJobInterval =500L; // mezzo secondo

	/**
	 * True sends queued events in arrays through eventsNotify; false sends them one at a time
	 * through eventNotify.
	 */
	boolean multipleNotifyEnabled = true;
	/**
	 * Separator between key=value pairs in incoming messages; null falls back to "&".
	 */
	String  delim  = "&";

	/**
	 * The same pattern is used for VSO/VDO in incoming messages and for text dates in reloaded
	 * pending conditions.
	 */
	String  dateFormat = "dd/MM/yy HH.mm.ss";
	private SimpleDateFormat  dateFormatter;
	
	private String  serviceName = "TSCALC"; 
	
	/**
	 * Upper bound on the number of dictionaries in one eventsNotify call in doJob; zero or a
	 * negative value means the whole drained queue goes in one call.
	 */
	private int maxEventsArrayLength = 50; 

	/**
	 * Instances share the incoming feed by reference id: a numeric id is handled only where id %
	 * poolCount equals poolZeroBasedIndex. For example, id 17 with 4 pools goes to index 1. A
	 * count of 1 disables the check.
	 */
	private int poolCount = 1; 
	private int poolZeroBasedIndex = 0; 
	public boolean isOneEventOnly()
	{
		return oneEventOnly;
	}

	public void setOneEventOnly(boolean oneEventOnly)
	{
		this.oneEventOnly = oneEventOnly;
	}

	/**
	 * When true, monitors are created with maxCount 1, otherwise with -1; setWaitForOneEventOnly
	 * and setOneEventOnly both write this field.
	 */
	private boolean oneEventOnly = false; 
		
	boolean saveOnlyMutatedMonitorsExtraInfos = true;
	/**
	 * Maps a monitor id to the last result sent as a save event; event checks it to skip repeated
	 * saves and drops an id on event type 5.
	 */
	Map savedMap = new HashMap();

		public TsCalcHome()
		{
			// The formatter is built from the default pattern here and rebuilt by setDateFormat.
			super();
	        dateFormatter = new SimpleDateFormat(dateFormat);
		}
		
		//**************************************
		//getters & setters
		//**************************************
        public String getServiceName()
        {
            return serviceName;
        }

        public void setServiceName(String serviceName)
        {
            this.serviceName = serviceName;
        }
   
        public void setTsCalcManager(TsCalcManager tsCalcManager)
		{
			this.tsCalcManager = tsCalcManager;
		}
		
		public TsCalcManager getTsCalcManager()
		{
			return this.tsCalcManager;
		}
		
		public TsCalcAgent getTsCalcAgent()
		{
			return tsCalcAgent;
		}

		public void setTsCalcAgent(TsCalcAgent tsCalcAgent)
		{
			this.tsCalcAgent = tsCalcAgent;
		}

		public boolean isTsCalcEventsLogEnabled()
		{
			return tsCalcEventsLogEnabled;
		}

		public void setTsCalcEventsLogEnabled(boolean tsCalcEventsLogEnabled)
		{
			this.tsCalcEventsLogEnabled = tsCalcEventsLogEnabled;
		}

		public boolean isTsCalcEventsLogDebugEnabled()
		{
			return tsCalcEventsLogDebugEnabled;
		}

		public void setTsCalcEventsLogDebugEnabled(boolean tsCalcEventsLogDebugEnabled)
		{
			this.tsCalcEventsLogDebugEnabled = tsCalcEventsLogDebugEnabled;
		}

		public boolean isDataProviderEventsLogEnabled()
		{
			return dataProviderEventsLogEnabled;
		}

		public void setDataProviderEventsLogEnabled(boolean dataProviderEventsLogEnabled)
		{
			this.dataProviderEventsLogEnabled = dataProviderEventsLogEnabled;
		}

		public boolean isOnStopKillAllOwnedMonitors()
		{
			return onStopKillAllOwnedMonitors;
		}

		public void setOnStopKillAllOwnedMonitors(boolean onStopKillAllOwnedMonitors)
		{
			this.onStopKillAllOwnedMonitors = onStopKillAllOwnedMonitors;
		}

		public boolean isOnReloadPendingKillAllOwnedMonitors()
		{
			return onReloadPendingKillAllOwnedMonitors;
		}

		public void setOnReloadPendingKillAllOwnedMonitors(boolean onReloadPendingKillAllOwnedMonitors)
		{
			this.onReloadPendingKillAllOwnedMonitors = onReloadPendingKillAllOwnedMonitors;
		}                   		
		
		public DataProvider getDataProvider()
        {
            return dataProvider;
        }

        public void setDataProvider(DataProvider dp)
        {
            this.dataProvider = dp;
        }

        public void setAsyncEnabled(boolean asyncEnabled)
        {
            this.asyncEnabled = asyncEnabled;
        }

        public boolean getAsyncEnabled()
        {
            return asyncEnabled;
        }
        
		public int getPoolCount()
		{
			return poolCount;
		}

		public void setPoolCount(int poolCount)
		{
			this.poolCount = poolCount;
		}

		public int getPoolZeroBasedIndex()
		{
			return poolZeroBasedIndex;
		}

		public void setPoolZeroBasedIndex(int poolZeroBasedIndex)
		{
			this.poolZeroBasedIndex = poolZeroBasedIndex;
		}

		/**
		 * Same flag as isOneEventOnly, under a second name.
		 */
		public boolean isWaitForOneEventOnly()
		{
			return oneEventOnly;
		}

		public void setWaitForOneEventOnly(boolean oneEventOnly)
		{
			this.oneEventOnly = oneEventOnly;
		}

		public int getNoZipLimit()
		{
			return noZipLimit;
		}

		public void setNoZipLimit(int noZipLimit)
		{
			this.noZipLimit = noZipLimit;
		}

		public int getMaxInfoLength()
		{
			return maxInfoLength;
		}

		public void setMaxInfoLength(int maxInfoLength)
		{
			this.maxInfoLength = maxInfoLength;
		}

		public boolean isSaveLimitedToOwner()
		{
			return saveLimitedToOwner;
		}

		public void setSaveLimitedToOwner(boolean saveLimitedToOwner)
		{
			this.saveLimitedToOwner = saveLimitedToOwner;
		}

		public String getDateFormat()
		{
			return dateFormat;
		}

		public void setDateFormat(String dateFormat)
		{
			// Rebuilds the formatter so later parses use the new pattern; an invalid pattern makes
			// SimpleDateFormat throw before either field changes.
			dateFormatter = new SimpleDateFormat(dateFormat);
			this.dateFormat = dateFormat;
		}

		public boolean isSaveOnlyMutatedMonitorsExtraInfos()
		{
			return saveOnlyMutatedMonitorsExtraInfos;
		}

		public void setSaveOnlyMutatedMonitorsExtraInfos(
				boolean saveOnlyMutatedMonitorsExtraInfos)
		{
			// Switching the mode clears the remembered results, so an entry recorded before a
			// switch never suppresses a save afterwards.
			if (saveOnlyMutatedMonitorsExtraInfos != this.saveOnlyMutatedMonitorsExtraInfos)    savedMap.clear();
			this.saveOnlyMutatedMonitorsExtraInfos = saveOnlyMutatedMonitorsExtraInfos;
		}

		public void setAsyncJobInterval(long asyncJobInterval)
		{
            // Clamps the interval: 0 or less becomes 0 (workers do not sleep), 1 to 99 becomes 100
            // with a warning (50 is stored as 100), and 100 and above are kept.
            if (asyncJobInterval <=0)
            	asyncJobInterval = 0;
            else
            if (asyncJobInterval <100) 
            {
            	asyncJobInterval = 100;
            	internalLogWarning("Minimum interval is 100 (besides from 0).");
            }
			this.asyncJobInterval = asyncJobInterval;
		}

		public long getAsyncJobInterval()
		{
			return asyncJobInterval;
		}

		public void setMultipleNotifyEnabled(boolean multipleNotifyEnabled)
		{
			this.multipleNotifyEnabled = multipleNotifyEnabled;
		}
		public boolean isMultipleNotifyEnabled()
		{
			return multipleNotifyEnabled;
		}
        
        public int getMaxEventsArrayLength()
        {
            return this.maxEventsArrayLength;
        }
        public void setMaxEventsArrayLength(int maxEventsArrayLength)
        {
            this.maxEventsArrayLength = maxEventsArrayLength;
        }        		
		//**************************************
		//DataProvider callbacks
		//**************************************
	    public void onData(Datum datum) 
		{
			// A missing datum or value is logged and dropped, so onDataStr never receives null
			// from here.
			if (datum == null || datum.getValue() == null)
			{
				internalLogWarning("Datum " + " is null");
				return;
			}
			// Only the value's string form is parsed; the rest of the datum is ignored.
			onDataStr(datum.getValue().toString());			
		}

	    public void onException(DataProviderException aiwe)
	    {
	    	internalLogError(aiwe);
	    }
	    
	    /**
	     * Handles one raw message in order: parse, pool filter, then checks on the operation type,
	     * reference id and dates, then the call to the manager. Each rejection logs the whole
	     * message through invalidMessage and returns before the manager is touched. An IWException
	     * from the manager is logged the same way.
	     */
	    public void onDataStr(String str)
	    {

	    	if (dataProviderEventsLogEnabled)
			{
	    		String msg = "DataProviderEvent=> " + str; 
				internalLogInfo(msg);
			}
			String refId;
			Date vso=null,vdo=null;
			String operType=null;
			// maxCount is 1 or -1 as set by oneEventOnly, and is passed to the manager on insert
			// and update.
			int maxCount = oneEventOnly ? 1 : -1;
			Dictionary dict = null;// dict containinc all the info
			
			try
			{
				dict = parseDaStrinkPlis(str);
			}
			catch ( IWException iwe )
			{
				iwe.printStackTrace();
				invalidMessage(str, "Invalid message");
				return;
			}
			
			// An absent key yields null from the dictionary; the checks below treat null as
			// missing.
			String dummy = (String) dict.get(VSO_KEY);
			String vsoStr = dummy;
			dummy = (String) dict.get(VDO_KEY);
			String vdoStr = dummy != null ? dummy : dummy;
			dummy = (String) dict.get(REF_ID_KEY);
			String refIdStr = dummy != null ? dummy : dummy;
			dummy = (String) dict.get(OPER_TYPE_KEY);
			String operTypeStr = dummy != null ? dummy : dummy;
			
			
			// A negative index disables pool filtering. A reference id that is not a number,
			// including a missing one, is not filtered out: the parse failure is only logged and
			// processing continues, and a missing id is rejected further down.
			if (poolCount > 1 && poolZeroBasedIndex >= 0)//check if this message belong to this bucket
			{
				try
				{
					int refIdNum = Integer.parseInt(refIdStr);
					// Java's remainder keeps the sign, so a negative id such as -3 with 4 pools
					// gives -3 and matches no non-negative index.
					if (refIdNum % poolCount != poolZeroBasedIndex)//not for this pool
					{
						if (isLoggingDebug()) 	internalLogDebug("RefId not valid for this pool: " + refIdStr);
						return;
					} 
				}
				catch (Exception e)
				{
					e.printStackTrace();
					internalLogWarning("RefIf is not a valid number: " + refIdStr);
				}						
			}
			String infoStr = (String) dict.get(INFO_KEY);//most important one
			// The info may arrive compressed; if decompression fails, the original text is kept.
			infoStr = unzipIfNecessary(infoStr);
			if (operTypeStr != null)
			{
				operTypeStr = operTypeStr.trim();
				if (operTypeStr.length() == 1 )
				{
					char c = operTypeStr.charAt(0);
					switch(c)
					{
						case 'I':
						case 'i':
						{
							operType = "I";
							// An insert needs info to build the monitor; delete and update go on
							// without it.
							if (infoStr == null)// mandatory info if it' an insert
							{
								invalidMessage(str, "Operation is ["+operTypeStr + "] but no info found.");
								return;
							}
						}
						break;
						case 'D':
						case 'd':
						case 'R':
						case 'r':
						{
							operType = "D";
						}
						break;
						case 'U':
						case 'u':
						case 'V':
						case 'v':
						{
							operType = "U";
						}
						break;
						default:
						{
							invalidMessage(str, "Invalid OperationType: [" + operTypeStr + "]");
							return;
						}
					}
				}
				else
				{
					invalidMessage(str, "Invalid OperationType: [" + operTypeStr + "]");
					return;
				}
			}
			else
			{
				invalidMessage(str, "Invalid OperationType: [" + operTypeStr + "]");
				return;
			}
			// The reference id is checked only after the operation type, so a message missing both
			// is reported as having an invalid operation type.
			refId = refIdStr;
			if  (refId == null)
			{
				invalidMessage(str, "Invalid RefID: [" + refId + "]");
				return;
			}
			
			try
			{
				// A date of three or fewer characters after trimming, such as an empty value or
				// "0", is treated as absent and stays null instead of failing to parse.
				if (vsoStr != null && vsoStr.trim().length()>3)
				{
					vso = dateFormatter.parse(vsoStr);
				}
			} 
			catch (ParseException e)
			{
				e.printStackTrace();
				invalidMessage(str, "Invalid VSO: [" + vsoStr + "]");
				return;
			}
			
			try
			{
				if (vdoStr != null && vdoStr.trim().length()>3)
				{
					vdo = dateFormatter.parse(vdoStr);
				}
			}
			catch (ParseException e)
			{
				invalidMessage(str, "Invalid VDO: [" + vdoStr + "]");
				e.printStackTrace();
				return;
			}
			
			try
			{
				// operType only ever holds the literals "I", "D" or "U" assigned above, and
				// identical literals are the same interned object, so the reference comparison
				// matches them.
				if (operType  == "I")
				{
					tsCalcManager.addTsCalcMonitor(this, refId, "ENQ COND", null, infoStr, vdo, vso, maxCount);
				}
				else
				if (operType  == "D")
				{
					// One reference id may map to several monitor ids; each non-null one is
					// stopped, and finding none is reported as an invalid message.
					Long[] ids = tsCalcManager.getIdsByRefIds(refId);
					if (ids==null || ids.length==0)
					{
						invalidMessage(str, "No monitor found for [refId:" + refId + "]!");
						return;
					}
					for (int i=0;i<ids.length;i++)
					{
						if (ids[i]!=null)
							tsCalcManager.stopTsCalcMonitor(ids[i]);
					}
				}
				else 
				if (operType  == "U")
				{
					// Update adds or replaces the monitor for this reference id with no previous
					// result, unlike the reload path, which passes the stored one.
					tsCalcManager.addOrReplaceTsCalcMonitor(this, refId, "UPD COND", null, infoStr, null, vdo, vso, maxCount);
					invalidMessage(str, "Modifica nn gestita ancora!");
				}
				else
				{
					internalLogError("ERRRRRRRRRRRRRRRRRRRRRRRRRRRRRRORRRRRRRRRRRRRRRRRRRRE codice! !!!");
				}
			}
			catch ( IWException iwe )
			{
				iwe.printStackTrace();
				invalidMessage(str, "onData Error: " + iwe.getMessage());
			}
	    }
	    
	 	
	    //This method stores the extra informations in the OrderTSMonitor
	    public void event(byte eventType, TsCalcManager mng, TsCalcMonitorInfo info, Object result)
		{
			// The duplicate check runs only with a non-null result and a monitor id; a null result
			// is never remembered and is always passed on.
			if (saveOnlyMutatedMonitorsExtraInfos 
					&& result != null && info != null && info.getId() != null)
			{
				if (eventType == 9)
				{
					Object lastExtraInfos = savedMap.get(info.getId());
					// Equal means the same object or equals(); for example, the same extra-info
					// string saved twice in a row is sent once, while a changed value replaces the
					// entry and goes out.
					if ( lastExtraInfos != null && (lastExtraInfos == result || lastExtraInfos.equals(result)) )
					{
						if (tsCalcEventsLogDebugEnabled)
						{
							internalLogInfo("Ignoring SAVE [" + eventType + "] event for: [" + info.getId() + "], already saved!");
						}
						return;
					}
					savedMap.put(info.getId(), result);
				}
				if (eventType == 5)
				{
					// Type 5 forgets the monitor, so an old result never suppresses a later save
					// for the same id.
					savedMap.remove(info.getId());
				}
			}
			
			if (tsCalcEventsLogEnabled)
			{
				String msg = "TsCalcEvent=> EventType: " + eventType +" - Info.Id[" + info.getId() + "]"; 
				internalLogDebug(msg);
			}
				
			String status = null;
			
			// maps the monitor event type to the back-end status ("3" is the save status)
			switch (eventType)
			{
				case 5:
					status = "4";	
					break;
				case 6:
					status = "1";	
					break;
				case 7:
					status = "2";	
					break;
				case 9:
					status = "3";
					break;
				default:
					return;
			}
			
			// The result is carried as its string form; null stays null.
			String resultStr = result == null ? null : result.toString();
			if (asyncEnabled)
			{
                if (fastQueuingEnabled) 
                {
                	internalLogDebug(">>>>>>>>>> status: " + status + " TsCalcAgent.STATUS_SAVE: " + "3");
                	
                	// status holds one of the four literals above, so this identity check is true
                	// for every status except the save one. Non-save events go to the fast queue,
                	// and every event, whatever its status, is also queued on the save queue with
                	// status "3".
                	if (status != "3")//but put it in the waiting list
    				{	
                    	internalLogDebug(">>>>>>>>>> eventsQueuePH.add: " + info.getRefId());                    	
                        eventsQueuePH.add(new Event(info.getRefId(), status, resultStr));
                        // add is itself synchronized on the holder, and notifyAll also needs the
                        // holder's monitor; it wakes a worker waiting on an empty queue.
                        synchronized(eventsQueuePH)
                        {                                                                           
                            eventsQueuePH.notifyAll();//wake up notification thread if necessary
                        }	
        				
    				}
                	
                	saveEventsQueuePH.add(new Event(info.getRefId(), "3", resultStr)); 
                	synchronized(saveEventsQueuePH)
                    {                                                                           
                		saveEventsQueuePH.notifyAll();//wake up notification thread if necessary
                    }	
                }
                else
                {
                    eventsQueuePH.add(new Event(info.getRefId(), status, resultStr));
                    synchronized(eventsQueuePH)
                    {                                                                           
                        eventsQueuePH.notifyAll();//wake up notification thread if necessary
                    }	
                }
			}
			else
			{
				try
				{
					// In the synchronous path the agent receives the zipped result plus the ad hoc
					// form built from the unzipped one; an agent failure is only logged through
					// invalidEvent.
					tsCalcAgent.eventNotify(info.getRefId(), status, zipIfNecessary(resultStr), getAdHocResult(info.getRefId(), status, resultStr));
				}
				catch (IWException iwe)
				{
					invalidEvent(eventType, info, resultStr);
				}
			}
				
		}
   
		/**
		 * Forwards straight to the agent's DbByPass object without touching the manager or the
		 * queues.
		 */
		public void dbByPass_AddTsCalcMonitor(String orderId, String info, String vdo, String vso) throws IWException
		{
			 tsCalcAgent.getDbByPass().addTsCalcMonitor(orderId, info, vdo, vso);
		}

		public void dbByPass_ModifyTsCalcMonitor(String orderId, String info, String vdo, String vso) throws IWException
		{
			 tsCalcAgent.getDbByPass().modifyTsCalcMonitor(orderId, info, vdo, vso);
		}
		
		public void dbByPass_RemoveTsCalcMonitor(String orderId) throws IWException
		{
			 tsCalcAgent.getDbByPass().removeTsCalcMonitor(orderId);
		}


		public boolean isStillAlive()
		{
			return true;
		}
		
		String registeredName;
		public String getQueueRegisteredName()
		{
			return registeredName;
		}
		
		/**
		 * The steps run in a fixed order. The provider is checked and subscribed first, and a
		 * failure there aborts with code 111000. Pending conditions are then reloaded, and only
		 * after that are the queue workers and the save thread started. The registered name
		 * includes the current time in milliseconds, so each start subscribes under a new name.
		 */
		public void start() throws IWException
		{
			internalLogInfo("Starting " + getServiceName());			
			if (dataProvider == null)
			{
				IWException iwe = new IWException("Invalid DataProvider: Null. TsCalcHome Start Failed");
				internalLogError(iwe);
				throw iwe;
			}
			
			registeredName = serviceName + "." + System.currentTimeMillis();
			try
			{					
				internalLogInfo("Subscribing DataProvider[AQ] for " + getServiceName() + ": " + registeredName);
				dataProvider.subscribe(registeredName, null, this);
				internalLogInfo("Subscribed DataProvider[AQ] for " + getServiceName() + ": " + registeredName);
			}
			catch (DataProviderException dpe)
			{
				internalLogInfo("Subscription DataProvider[AQ] failed for " + getServiceName() + ": " + registeredName);
				internalLogError(dpe);
				throw new IWException("Problem with DataProvider!", 111000, dpe);
			}
			
			// A failed reload is swallowed, so the home still starts with whatever monitors were
			// created.
			try
			{
				internalLogInfo("Reloading pending Allarms for " + getServiceName());
				reloadPendingAllarms();
				internalLogInfo("Loaded pending Allarms for " + getServiceName());
			}
			catch (IWException iwe)
			{					 
				// a failed reload does not stop the start
			}
			
			// start async thread
            eventsQueuePH.startThread();
            internalLogInfo("Started (fast) EventsQueue for " + getServiceName());
            saveEventsQueuePH.startThread();
            internalLogInfo("Started (save) EventsQueue for " + getServiceName());
            // The save thread is started even when saveJobInterval is 0 or less; its loop then
            // ends at once.
            saveThread = new SaveThread();
            saveThread.start();
            
			internalLogInfo("TsCalcHome started");
		}
	
        /**
         * Clears each thread reference first and only then notifies every monitor the threads may
         * wait on, so each thread wakes, sees it is no longer current and leaves its loop.
         * Notifying before clearing would let a woken worker find itself still current and wait
         * again.
         */
        public void stop()
        {
            internalLogInfo("TsCalcHome stopped");
            
            // stop async thread
            eventsQueuePH.stopThread();
            saveEventsQueuePH.stopThread();
            saveThread = null;   
            synchronized(saveEventsQueuePH)
            {                                                                           
                saveEventsQueuePH.notifyAll();//wake up notification thread if necessary
            }                       
            synchronized(eventsQueuePH)
            {                                                                           
                eventsQueuePH.notifyAll();//wake up notification thread if necessary
            }                       
            synchronized(dummySyncObject)
            {                                                                           
                dummySyncObject.notifyAll();//wake up notification thread if necessary
            }

            if (onStopKillAllOwnedMonitors)
            {
        		killAllOwnedMonitors();        		
            }
            
        }

		/**
		 * Stops only monitors whose listener is this home, skipping statuses 5 and 4; a failure on
		 * one monitor is logged and the loop goes on to the next.
		 */
		public void killAllOwnedMonitors()
		{
			TsCalcMonitor[] arr = tsCalcManager.getMonitoredArray();
			if (arr==null) return;
			for (int i=0;i<arr.length;i++)
			{
				if (arr[i]!=null && arr[i].getInfo()!=null && arr[i].getInfo().getListener()==this)
				{
					try
					{
						if  (arr[i].getStatus()!=5
								&&  arr[i].getStatus()!=4)
						{
							arr[i].stop();
						}
					}
					catch (IWException iwe)
					{
						internalLogError("Unable to kill monitor [" + arr[i].getInfo().getId() + "]");
						continue;
					}
					catch (Throwable e)
					{
						internalLogError(e);
						internalLogError("Unable to kill monitor [" + arr[i].getInfo().getId() + "]");
						continue;
					}
				}
			}
		}

		/**
		 * Rebuilds monitors from the agent's stored pending conditions. Each entry needs ID_ORDER
		 * and passes the same pool filter as incoming messages. VSO and VDO are converted by
		 * getDateFromDummy and INFO and RESULT are unzipped, then the monitor is added or replaced
		 * with its stored result. A failing entry is logged and skipped, so one bad row does not
		 * stop the rest.
		 */
		public void reloadPendingAllarms() throws IWException
		{
			if (onReloadPendingKillAllOwnedMonitors)
				killAllOwnedMonitors();
			
			Dictionary[] ArrDict = tsCalcAgent.retreivePendingAllarms();
			// maxCount follows oneEventOnly, as in onDataStr.
			int maxCount = isOneEventOnly() ? 1 : -1;
			if (ArrDict == null || ArrDict.length==0) return;
			internalLogInfo("Starting initialization of [" + ArrDict.length + "] pending conditions");
			String orderId=null;
			Date vso, vdo;
			Object dummy;
			for (int i=0;i<ArrDict.length;i++)
			{
				
				try
				{
					dummy = ArrDict[i].get("ID_ORDER");
					if (dummy == null) 
					{
						internalLogError("Invalid Order Id [NULL]");
						continue;
					}
					orderId = dummy.toString();
					// Same pool rule as onDataStr: a non-numeric id only draws a warning and is
					// still loaded.
					if (getPoolCount() > 1 && getPoolZeroBasedIndex() >= 0)
					{
						try
						{
							int refIdNum = Integer.parseInt(orderId);
							if (refIdNum % getPoolCount() != getPoolZeroBasedIndex())//not for this pool
							{
								if (isLoggingDebug()) 	internalLogDebug("RefId not valid for this pool: " + orderId);
								continue;
							} 
						}
						catch (Exception e)
						{
							internalLogWarning("RefIf is not a valid number: " + orderId);
						}						
					}
					
					
					dummy = ArrDict[i].get("VSO");
					vso = getDateFromDummy(dummy);
					
					dummy = ArrDict[i].get("VDO");
					vdo = getDateFromDummy(dummy);
							
					dummy = ArrDict [i].get("INFO");
					String info = (String) dummy;
					info = unzipIfNecessary(info);
					
					dummy = ArrDict [i].get("RESULT");
					String result = (String)dummy;
					result = unzipIfNecessary(result);
					
					// Unlike an incoming insert, the stored result is passed, so the monitor can
					// resume from it.
					tsCalcManager.addOrReplaceTsCalcMonitor(this, orderId, "ENQ COND [2]", null, info, result, vdo, vso, maxCount);
				}
				catch (IWException iwe)
				{
					internalLogError("ByPassing Allarm: " + orderId);
				}
				catch (Exception e)
				{
					internalLogError(e);
				}
			}
			internalLogInfo("[" + ArrDict.length + "] pending conditions initialized");
		}

		/**
		 * A Date is returned as is, a Number is read as milliseconds since the epoch (0 gives the
		 * epoch itself), and anything else is parsed as text in dateFormat; null gives null.
		 * Unparsable text is logged and rethrown as IWException with code 111000.
		 */
		protected Date getDateFromDummy(Object dummy) throws IWException
		{
			Date vdo = null;
			if (dummy != null)
			{
				
				if (dummy instanceof Date)
				{
					vdo = (Date) dummy;
				}
				else if (dummy instanceof Number)
				{
					vdo = new Date( ((Number) dummy).longValue());
				}
				else
				{
					try
					{
						vdo = dateFormatter.parse(dummy.toString());
					}
					catch (ParseException pe)
					{
						internalLogError(pe);
						throw new IWException("Invalid date:" + dummy, 111000, pe);
					}
				}
			}
			return vdo;
		}
		

	    private Dictionary parseDaStrinkPlis(String str) throws IWException
	    {
	    	Dictionary dict = new Hashtable();
			StringTokenizer s1 = new StringTokenizer(str, delim==null ? "&" : delim);
			s1.countTokens();
			int pos;
			String Dude, key, value;
			while (s1.hasMoreTokens())
			{
				// estrai la tupla key=value
				Dude = s1.nextToken();// key=value
				pos = Dude.indexOf("=");
				if (pos <= 0)
				{
					internalLogWarning("Unhandled info: [" + Dude + "] in [" + str +"]");
					continue;
				}
				key = Dude.substring(0, pos).trim();
				value = Dude.substring(pos + 1).trim();
                value = Tools.parseAndReplaceDbString(value);
				dict.put(key, value);
			}
			return dict;
	    }		


		/**
		 * Logs every monitor field for an event the agent refused; the labels pair vso with the
		 * end time and vdo with the start time.
		 */
		private void invalidEvent(byte eventType, TsCalcMonitorInfo info, Object result)
		{
			internalLogError("Invalid Event: [eventType:" + eventType + "]" +
					" [refId:" + info.getRefId() + "]" +
					"[id:" + info.getId() + "]" +
					"[vso:" + info.getEndTime() + "]" +
					"[vdo:" + info.getStartTime() + "]" +
					"[MaxCount:" + info.getMaxCount() + "]" +
					"[result" + result + "]");
		}
		
		private void invalidMessage(String str, String info)
		{
			internalLogError("Invalid Message: " + info + " in " + str);
		}
		
        /**
         * Called by the save thread. For each monitor in status 2 owned by this home, or any
         * monitor when saveLimitedToOwner is false, it fires a type-9 event with the monitor's
         * extra infos, which then goes through the savedMap check in event. An exception on one
         * monitor, such as a null array slot, is logged and the scan continues.
         */
        public void saveRunningMonitors()
        {
            TsCalcMonitor[] arr = tsCalcManager.getMonitoredArray();
            if (arr == null || arr.length==0) return;
            for (int i=0; i<arr.length; i++)
            {
                try
                {
					if ((arr[i].getInfo().getListener()==this || !saveLimitedToOwner) //figlio miooooooooo o lascia stare!;-)
                             && (arr[i].getStatus() == 2 ) )
                    {
                        Object result = arr[i].getExtraInfos();
                        event((byte) 9, tsCalcManager, arr[i].getInfo(), result);
                    }
                }
                catch (Exception e)
                {
                	internalLogError(e);
                }
            }
        }
        
        
	    // two place holder for all events
	    EventsPlaceHolder eventsQueuePH = new EventsPlaceHolder(  "EVENTS_QUEUE", true);
	    /**
	     * The fast queue carries status changes and warns when delivery is slow; the save queue
	     * carries the periodic and mirrored save events.
	     */
	    EventsPlaceHolder saveEventsQueuePH = new EventsPlaceHolder(  "SAVE_EVENTS_QUEUE", false);
        // returns the fast events queue only
        public Vector getWaitingEventsQueue()
        {
            // Returns whichever Vector the holder has right now; the worker swaps it out when
            // draining and later clears it, so a caller may hold a batch that gets emptied.
            return eventsQueuePH.queue;
        }
	    public Vector getWaitingSaveEventsQueue()
	    {
	        return saveEventsQueuePH.queue;
	    }
	    
	    /**
	     * Holds one queue and the reference to its worker thread; the worker runs only while that
	     * reference points to it, so startThread and stopThread take control by changing it.
	     */
	    class EventsPlaceHolder
	    {
	        private String  id;
	        private boolean isFastQueue; 
	        /**
	         * The worker replaces this reference when it drains; volatile lets size and the
	         * getters see the current Vector.
	         */
	        public volatile Vector queue = new Vector();
	        public Thread  eventsManagerThread;
	        
	        public EventsPlaceHolder(String id,  boolean isFastQueue)
	        {
	            this.id = id;
	            this.isFastQueue = isFastQueue; 
	        }
	        
	        /**
	         * Synchronized on the holder, which is the lock the worker uses for the swap, so an
	         * add lands either in the batch being drained or in the next one.
	         */
	        public synchronized void add(Object obj)
	        {
	            queue.add(obj);
	        }
	        
	        public int size( )
	        {
	            return queue.size();
	        }
	        
	        public void startThread()
	        {
	            eventsManagerThread = new EventsManagerThread(this);
	            eventsManagerThread.setName("TsCalclManagerThread[" + id + "]:" + eventsManagerThread.getName());
	            eventsManagerThread.start();
	        }
	        
	        /**
	         * Only clears the reference; the caller must also notify the holder, so that a waiting
	         * worker wakes and exits.
	         */
	        public void stopThread( )
	        {
	            eventsManagerThread = null;        
	        }
	        
	    }

			/**
			 * One queued notification: order id, status and result string, plus an ad hoc form
			 * computed on first use.
			 */
			class Event
			{ 			
				String orderId;
				String status;
				String result;		
				String simpleResult;
				public Event(String orderId, String status, String result)
				{
					this.orderId = orderId;
					this.status = status;
					this.result = result;
				}
				
				public String getOrderId()
				{
					return orderId;
				}
				public String getStatus()
				{
					return status;
				}
				public String getResult()
				{
					return result;
				}
				/**
				 * Computed once and cached, but only when a result exists; with a null result, or
				 * while the hook returns null, this returns null.
				 */
				public String getAdHocResult()
				{
					if (simpleResult == null && result != null)
						simpleResult = TsCalcHome.this.getAdHocResult(orderId, status, result);
					return simpleResult;
				}
				/**
				 * A result of 15 or more characters is cut to its first 15 plus "...", so a
				 * 40-character result shows 15.
				 */
				public String toString()
				{
					return "Event:[orderId:" + orderId + "]" +
							"[status:" + status + "]" +
							"[result:" + ((result!=null && result.length()>=15) ? result.substring(0,15) + "..."  :  result) + "]";
				}
			}
			
			
			//**********************************************
			//* AsyncThread for delivering events
			//**********************************************
			//
			class EventsManagerThread extends Thread
			{
				EventsPlaceHolder eventsPlaceHolder;
				/**
				 * Second Vector that takes turns with the holder's queue: each drain hands this
				 * one to the holder and keeps the full one, which is cleared afterwards and
				 * becomes the next spare.
				 */
				Vector spareQueue = new Vector();
		
				public EventsManagerThread(EventsPlaceHolder  eventsPlaceHolder)
				{
					this.eventsPlaceHolder = eventsPlaceHolder;
				}
		
				/**
				 * Each pass sleeps asyncJobInterval to gather arrivals, then either drains the
				 * queue or waits on the holder until event or stop notifies it. The loop ends once
				 * the holder's reference no longer points to this thread.
				 */
				public void run()
				{				
					
					while (eventsPlaceHolder.eventsManagerThread == this)
					{					 
						try
						{
							if (asyncJobInterval>0) 
								this.sleep(asyncJobInterval);
						}
						catch (InterruptedException ie)
						{
							internalLogInfo(">>>>>>>>>>>>>>>>RUN TsCalcHome.EventsManagerThread.run SLEEP InterruptedException");
						}
						
		
						// Leaves at once only when another worker has taken over; a null
						// reference, set by stop, falls through so a non-empty queue is drained
						// one last time before the loop ends.
						if (eventsPlaceHolder.eventsManagerThread != this && eventsPlaceHolder.eventsManagerThread != null)    return;
						
						if (eventsPlaceHolder.size()>0)  
						{
							Vector v;
							// The swap under the holder's lock gives doJob a batch no other thread
							// adds to, and doJob runs outside the lock, so event can keep queueing
							// meanwhile.
							synchronized (eventsPlaceHolder)
							{
								v = eventsPlaceHolder.queue;
								eventsPlaceHolder.queue = spareQueue;
							}
							long tDummy = System.currentTimeMillis();							 
							doJob(v);// DO JOB!
							tDummy = System.currentTimeMillis() - tDummy;
							if (eventsPlaceHolder.isFastQueue && tDummy > backendTimeLimitForWarning)
								internalLogWarning("Sent enqueued events ["+ eventsPlaceHolder.id+"] to back-end in [" + tDummy + " ms.]");
							else	
								internalLogInfo("Sent enqueued events ["+ eventsPlaceHolder.id+"] to back-end in [" + tDummy + " ms.]");
							spareQueue = v;
							spareQueue.clear();
							// Loops back without waiting, since more events may have arrived
							// during doJob.
							continue;
						}			
						
						
						synchronized (eventsPlaceHolder)
						{						
							try
							{
								// Size and ownership are checked again under the lock, so an event
								// added after the earlier size check makes the worker skip the
								// wait, and a stopped worker does not block.
								if (eventsPlaceHolder.size() == 0 && eventsPlaceHolder.eventsManagerThread == this)
									eventsPlaceHolder.wait();//go to sleep  	
		
							} catch (InterruptedException iwe)
							{
								internalLogInfo(">>>>>>>>>>>>>>>>RUN TsCalcHome.EventsManagerThread.run WAIT InterruptedException");
							}
						}
						
					}		
				}
			}
	
			/**
			 * Thresholds in milliseconds above which a save pass, or a fast-queue delivery, is
			 * logged as a warning.
			 */
			long saveTimeLimitForWarning = 5000;
			long backendTimeLimitForWarning = 5000;
			/**
			 * Milliseconds between save passes; 0 or less ends the save thread.
			 */
			long saveJobInterval = 60000;
			Thread saveThread;
			/**
			 * Lock the save thread waits on between passes; notifying it cuts the wait short.
			 */
			Object dummySyncObject = new Object();
			
			public void setSaveTimeLimitForWarning(long saveTimeLimitForWarning)
			{
				this.saveTimeLimitForWarning = saveTimeLimitForWarning;
			}

			public long getSaveTimeLimitForWarning()
			{
				return saveTimeLimitForWarning;
			}
	
			/**
			 * Stores the interval and wakes the save thread so the new value applies at once; a
			 * value of 0 or less makes the thread leave its loop. A positive value with no live
			 * save thread starts a new one, so going from 0 back to 60000 restarts saving.
			 */
			public void setSaveJobInterval(long saveJobInterval)
			{
				this.saveJobInterval = saveJobInterval;
				synchronized(dummySyncObject)
				{
					dummySyncObject.notifyAll();
				}
				if (saveJobInterval > 0 && (saveThread == null || ! saveThread.isAlive()))
				{
					saveThread = new SaveThread();				
					saveThread.start();
				}
			}

			public long getSaveJobInterval()
			{
				return saveJobInterval;
			}
			
			class SaveThread extends Thread 
			{
				public void run()
				{
					// Runs only while this is the current save thread and the interval is
					// positive; clearing saveThread, or setting a non-positive interval, and then
					// notifying ends it.
					while (saveThread != null && saveThread == this && saveJobInterval>0)
					{
						long time = System.currentTimeMillis();
						try
						{
							saveRunningMonitors();
						}
						catch (Exception e)
						{
							internalLogError(e);
						}
							
						time = System.currentTimeMillis() - time;
						// The measured time covers one saveRunningMonitors pass, including any
						// direct agent calls it triggers when async is off.
						if (time > saveTimeLimitForWarning && isLoggingWarning() )
								internalLogWarning("Attenzione il save delle sessione c'ha messo: " + time + " ms.");
						
						synchronized(dummySyncObject)
						{
							try
							{
								// A timed wait instead of sleep, so setSaveJobInterval and stop
								// can wake it early through dummySyncObject.
								dummySyncObject.wait(saveJobInterval);						
							}
							catch (Exception ileggie)
							{	
							}
						}
					}
				}
				
			}
			
			/**
			 * Sends a drained batch to the agent. With multipleNotifyEnabled it builds arrays of
			 * at most maxEventsArrayLength dictionaries holding ID_ORDER, RESULT (zipped), STATUS
			 * and RESULT_DB, each only when non-null. Otherwise it calls eventNotify once per
			 * event. A failed call is logged, the remaining calls still run, and the events are
			 * not requeued.
			 */
			private void doJob(Vector v)
			{
				if (v == null || v.size() == 0)
				{
					internalLogWarning("Requested Empty Job!");
					return;
				}
				if (multipleNotifyEnabled)
				{
					// For example, 120 events with a limit of 50 give maxArr 50, diff 20 and lenA
					// 3, so calls of 50, 50 and 20; 30 events with a limit of 50 give maxArr 30
					// and a single call of 30.
					int maxArr = maxEventsArrayLength >0 &&  maxEventsArrayLength <= v.size()  ? maxEventsArrayLength : v.size(); 
					int diff = v.size() % maxArr; 
					int lenA = v.size()/maxArr  +(diff> 0? 1 : 0);
					
					for (int k=0; k < lenA;k++)
					{
						// Only the last chunk takes the remainder size.
						int lenB = (diff > 0 && k+ 1 == lenA) ? diff : maxArr;
						Dictionary[] dict = new Hashtable[lenB];
						Event event;
						internalLogInfo("Preparing TsCalcHome.NotifyEvents to Back End: Call #"+ (k + 1) +" of " + lenA + " - Current Array Length: " + lenB);
						String ids = "[";
						for (int i=0;i<lenB;i++)
						{
							dict[i] = new Hashtable();
							event = (Event) v.elementAt(k*maxArr+i);
							if (event.getOrderId() != null)
								dict[i].put("ID_ORDER", event.getOrderId());
							
							ids = ids + ( ids.length()>1 ? "," : "") + event.getOrderId();
							
							String rr = zipIfNecessary(event.getResult());
							// An oversized result is still sent; this only warns.
							if (rr != null && rr.length() > maxInfoLength)
								internalLogWarning("'To Save' result length [" + rr.length() + "] is > than maxInfoLength [" + maxInfoLength + "]");
							
							if (rr != null)
								dict[i].put("RESULT", rr);
							if (event.getStatus()!= null)
								dict[i].put("STATUS" , event.getStatus());
							
							String ADHOC = event.getAdHocResult();
							if (ADHOC!=null)   dict[i].put("RESULT_DB", ADHOC);
						}
						
						ids=ids+"]";
						internalLogInfo("Calling TsCalcHome.NotifyEventst to Back End: Call #"+ (k + 1) +" of " + lenA +" - Current Array Length: " + lenB +" - ids: " + ids);
						try
						{
							tsCalcAgent.eventsNotify(dict);
						} 
						catch (IWException iwe)
						{
							internalLogError("Events Notify problem: " + iwe.getMessage());
							
						} 
						catch (Exception e)
						{
							internalLogError("Events Notify problem: " + e.getMessage());
							internalLogError(e);
						}
					}
					
				}
				else
				{
					for (int i=0; i<v.size();i++)
					{
						Event event = (Event) v.elementAt(i);
						try
						{
							String toSave = zipIfNecessary(event.getResult());
							if (toSave != null && toSave.length() > maxInfoLength)
								internalLogWarning("To save result length [" + toSave.length() + "] is > than maxInfoLength [" + maxInfoLength + "]");
							
							tsCalcAgent.eventNotify(  event.getOrderId() , event.getStatus() , toSave, event.getAdHocResult());
						}
						catch (IWException iwe)
						{
							internalLogError("Event Notify problem: " + iwe.getMessage());							
						} 
						catch (Exception e)
						{
							internalLogError("Event Notify problem: " + e.getMessage());
							internalLogError(e);
						}
					}
				}
			}
			
			/**
			 * Compresses only strings longer than noZipLimit; null and short strings pass through
			 * unchanged, and a failed compression returns the original text with a warning.
			 */
			private String zipIfNecessary(String str)
			{
				if (str!=null && str.length() > noZipLimit)
				{
					try
                    {
                        str = zipper.compress(str);
                    } catch (IWException iwe)
                    {
                        internalLogWarning("zipIfNecessary: Compression Failed.");
                    }
					return str;
				}
				return str;
			}
			
			/**
			 * Leaves detection and decompression to Tools; on failure the input comes back
			 * unchanged.
			 */
			protected String unzipIfNecessary(String str)
			{
				try
                {
                    str = Tools.unzipIfNecessary(str);
                }
                catch (IWException iwe)
                {
                    internalLogWarning("unzipIfNecessary: Uncompression Failed.");
                }
				return str;
			}

			public int getSavedMapSize()
			{
				return savedMap.size();
			}
			
			/**
			 * Hook for the RESULT_DB field: returning null here means doJob never adds that field
			 * and eventNotify receives null, unless a subclass overrides this.
			 */
			protected String getAdHocResult(String id, String status, Object result)
			{
				return null;
			}

			/**
			 * Sends a string through zipIfNecessary and unzipIfNecessary, then prints the lengths
			 * and whether the text came back equal.
			 */
			public static void main(String[] bau)
			{
				String aaa = "ORDER.256743548964: 400=%ZZaaa%26%%%aa%3D";
				TsCalcHome home = new TsCalcHome();
				String dummy = null;
				String comp = home.zipIfNecessary(dummy);
				String uncomp = home.unzipIfNecessary(dummy);
				System.out.println(dummy.length() + "==>" + comp.length() + "==>" + uncomp.length() + "==>" + (dummy.equals(uncomp)));
			}			
	

}
