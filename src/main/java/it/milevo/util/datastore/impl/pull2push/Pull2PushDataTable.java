/*
 * Turns a pull-only source into a subscribable table: subscriptions register a uid, and two daemon
 * threads poll the wrapped DataRetriever and push rows through update. onSubscribe queues new uids
 * in dataListToInit; InitPullerThread wakes on that list, moves the queued uids into dataMap with
 * a -1 sequence value and fetches them once. PullerThread re-fetches every uid in dataMap each
 * pullInterval. Fetched dictionaries become rows by looking up each column's provider attribute,
 * and with sequence filtering on, a row is pushed only if its sequence value exceeds the one
 * stored for its uid.
 */
package it.milevo.util.datastore.impl.pull2push;

import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTableImpl;
import it.milevo.util.datastore.DataTableXmlUtil;
import it.milevo.util.datastore.TableMetaData;
import it.milevo.util.logging.LoggingService;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Pull2PushDataTable extends DataTableImpl implements DataRetriever {

	TableMetaData tableMetaData;
	private String[] xmlMetaDataDefPath;
	/**
	 * Holds every uid that PullerThread polls; the value is the last accepted sequence number, or
	 * -1 until one is stored.
	 */
	Map dataMap=new HashMap();
	/**
	 * Uids waiting for their first fetch; this list object is also what InitPullerThread waits on
	 * and onSubscribe notifies. dummyList is the spare list swapped with it in pullAndUpdateInit.
	 */
	List dataListToInit=new ArrayList();
	List dummyList=new ArrayList();
	DataRetriever wrappedDataRetreiver;


	/**
	 * Column id whose index is resolved at each start; a negative index turns filtering off even
	 * when the flag is set.
	 */
	private String sequenceFieldId="UPDATE_COUNT";
	private int sequenceFieldIndex=-1;
	private boolean sequenceFieldFilteringEnabled=false;
	/**
	 * Column attribute naming the dictionary key each column is read from in convertMappedValues.
	 */
	private String providerAttributeName="PROVIDERID";

	String[] dummyStringArray = new String[0];
	/**
	 * Sequence value stored for uids just moved from the init queue, so they count as tracked
	 * before any row arrives.
	 */
	Number noInitNumber=new Integer(-1);


	Thread pullerThread;
	long lastJobTime;
	/**
	 * Milliseconds between full pulls, measured from the start of the last pull; zero or less is
	 * replaced by 10000 on the next loop.
	 */
	private long pullInterval=60000;
	/**
	 * Monitor PullerThread sleeps on; setPullInterval notifies it so a new interval takes effect
	 * at once.
	 */
	Object dummy=new Object();


	Thread initPullerThread;
	long lastInitJobTime;
	/**
	 * Pause in milliseconds after each init wake-up; zero or less skips the pause.
	 */
	long initPullInterval=1000;
	Object dummyInit=new Object();

	public Pull2PushDataTable(){

	}


	/**
	 * Loads metadata from xmlMetaDataDefPath on the first call and caches it. If the load fails,
	 * the error is logged and null is returned; while the path is unset, each call logs a warning.
	 */
	public TableMetaData getTableMetaData() {
		if (tableMetaData==null && xmlMetaDataDefPath!=null) {
			try {
				tableMetaData=DataTableXmlUtil.loadXmlMetaData(xmlMetaDataDefPath);
			} catch (IWException iwe) {
				this.internalLogError("Error loading TableMetaData!");
			}
		} else if (xmlMetaDataDefPath==null) {
			this.internalLogWarning("xmlMetaDataDefPath not set!");
		}
		return tableMetaData;
	}

	public Object[] get(Object[] keyValues) throws IWException {

		Object[][] results=multipleGet(new Object[][]{keyValues});
		if (results==null || results.length==0) {
			return null;
		}
		return results[0];
	}


	/**
	 * Fetches rows at once from the wrapped retriever, apart from dataMap. Throws when the
	 * metadata disallows transactional gets, and returns null for null input, for an empty fetch,
	 * or for more rows than keys (for example 2 keys and 3 rows).
	 */
	public Object[][] multipleGet(Object[][] keysArray) throws IWException {
		if (!this.getTableMetaData().getTransactionalGetAvailable())		{
			throw new IWException("Transactional Get not available",112006);
		}
		if (keysArray==null) {
			return null;
		}
		Object[][] results=retrieveElements(keysArray);
		if (results==null || results.length==0) {
			return null;
		}
		if (results.length > keysArray.length) {
			internalLogWarning("Number of row fetched does not match request, returning null! ["+DataTools.arrayToString(keysArray)+"]");
			return null;
		}
		return results;
	}

	/**
	 * Projects the full row onto the requested column indexes: with columnsIndex {2,0} the result
	 * is {row[2], row[0]}.
	 */
	public Object[] get(Object[] keyValues,byte[] columnsIndex) throws IWException {
		if (columnsIndex==null) {
			return null;
		}
		Object[] resultsAll=this.get(keyValues);
		if (resultsAll==null) {
			return null;
		}
		Object[] results=new Object[columnsIndex.length];
		for(int i=0;i<columnsIndex.length;i++) {
			results[i]=resultsAll[columnsIndex[i]];
		}
		return results;
	}


	/**
	 * Queues the uid only if it is neither pending nor already polled, so repeated subscribes to
	 * the same keys cause one initial fetch; the notify wakes InitPullerThread.
	 */
	synchronized protected void onSubscribe(Object[] keyValues) throws IWException  {
		if (!this.getTableMetaData().getSubscriptionsAvailable()) {
			throw new IWException("Subscribe not available",112006);
		}

		String uid=getUID(keyValues);
		if (uid!=null && uid.length()>0) {
			if (!dataListToInit.contains(uid) && !dataMap.containsKey(uid)) {
				dataListToInit.add(uid);
				synchronized(dataListToInit) {
					dataListToInit.notifyAll();
				}
			}
		}
	}

	/**
	 * Removing the uid from dataMap stops its polling; removing it from the pending list cancels
	 * an initial fetch not yet taken.
	 */
	synchronized protected
	void onUnsubscribe(Object[] keyValues) throws IWException {
		if (!this.getTableMetaData().getSubscriptionsAvailable()) {
			throw new IWException("Unsubscribe not available",112006);
		}

		String uid=getUID(keyValues);
		if (uid!=null && uid.length()>0) {
			synchronized(dataListToInit) {
				dataMap.remove(uid);
				dataListToInit.remove(uid);
			}
		}
	}


	protected void beforeStartDataTable() throws IWException {
		// Every start finds the sequence column by its id, clears the tracked uids and launches
		// fresh threads.
		sequenceFieldIndex=getTableMetaData().getColumnIndex(sequenceFieldId);
		reset();
	}

	/**
	 * Both loops exit at their next check, since each runs only while its field still refers to
	 * that thread.
	 */
	protected void afterStopDataTable() throws IWException {
		initPullerThread=null;
		pullerThread=null;
	}

	/**
	 * Clears all tracked uids and starts new daemon threads; reassigning the fields makes any
	 * earlier threads leave their loops at their next check.
	 */
	public void reset() throws IWException {
		dataMap.clear();
		dataListToInit.clear();

		pullerThread=new PullerThread();
		pullerThread.setDaemon(true);
		pullerThread.setName("pullerThread:"+pullerThread.getName());
		pullerThread.start();

		initPullerThread=new InitPullerThread();
		initPullerThread.setDaemon(true);
		initPullerThread.setName("initPullerThread:"+initPullerThread.getName());
		initPullerThread.start();

	}

	synchronized protected void onMultipleSubscribe(Object[][] keysArray) throws IWException  {
		super.onMultipleSubscribe(keysArray);
	}

	synchronized protected void onMultipleUnsubscribe(Object[][] keysArray) throws IWException  {
		super.onMultipleUnsubscribe(keysArray);
	}

	synchronized public
	void pullAndUpdateInit() throws IWException {
		if (dataListToInit.size()==0) {
			return;
		}
		// swap the pending list with the spare one so new subscriptions go to a fresh list
		List dummyDummyList=dummyList;
		dummyList=dataListToInit;
		dataListToInit=dummyDummyList;

		String[] uids=(String[])dummyList.toArray(dummyStringArray);

		// Uids enter dataMap before the fetch so that pullAndUpdate_0 accepts their rows and later
		// polls include them; clearing the spare afterwards readies it for the next swap.
		for(int i=0;i<uids.length;i++){
			dataMap.put(uids[i], noInitNumber);
		}
		pullAndUpdate_0(getKeysArray(uids));
		dummyList.clear();
	}

	public
	void pullAndUpdate() throws IWException {
		String[] uids;
		// Copies the key set under the lock so the fetch works on a snapshot taken at that moment.
		synchronized(this) {
			uids=(String[])dataMap.keySet().toArray(dummyStringArray);
		}
		pullAndUpdate_0(getKeysArray(uids));
	}

	/**
	 * Rows are matched to keys by position, so the retriever must return them in request order; a
	 * null row is skipped.
	 */
	synchronized protected
	void pullAndUpdate_0(Object[][] keysArray) throws IWException {
		if (keysArray==null || keysArray.length==0) {
			return;
		} else {
			Object[][] results=retrieveElements(keysArray);
			for (int i=0;results!=null && i<results.length;i++) {
				if (results[i]!=null) {
					try {
						String uid=getUID(keysArray[i]);
						Number currSeqCode=(Number)dataMap.get(uid);
						// This is a return, not a continue: when a uid is missing from dataMap,
						// for example after an unsubscribe, the remaining rows of the batch are
						// not pushed.
						if (currSeqCode==null) {
							return;
						}
						// With filtering off or no sequence column, every fetched row is pushed.
						if (!isSequenceFieldFilteringEnabled() || getSequenceFieldIndex()<0) {
							this.update(this,results[i]);
						} else {
							// A missing or non-numeric sequence value leaves seqCode null, so the
							// row is pushed and the stored value is kept.
							Number seqCode=null;
							try{
								seqCode=(Number)results[i][getSequenceFieldIndex()];
							}catch(Exception e){

							}
							if (seqCode==null || currSeqCode==null){
								this.update(this,results[i]);
							} else if ((seqCode.intValue()>currSeqCode.intValue())) {
								this.update(this,results[i]);
								if (seqCode!=null) {
									dataMap.put(uid, seqCode);
								}
							} else {
								continue;
							}
						}
					}catch(IWException e){
						internalLogError("Probem updating ["+DataTools.arrayToString(keysArray[i])+"]");
					}catch(Exception e){
						internalLogError("Probem updating ["+DataTools.arrayToString(keysArray[i])+"][B]");
						internalLogError(e);
					}
				}	else {
					continue;
				}
			}
		}
	}


	/**
	 * Builds a row of columnsCount slots, and columns without the provider attribute stay null.
	 * Each value is normalized to its column's class type; on failure the raw dictionary value is
	 * kept and a warning is logged.
	 */
	protected Object[] convertMappedValues(Dictionary valuesDict){

		Object[] values=new Object[this.getTableMetaData().getColumnsCount()];

		if (valuesDict==null) {
			return null;
		}

		for(byte i=0;i<values.length;i++) {
			Object fieldName=this.getTableMetaData().getColumnMetaData(i).getAttribute(providerAttributeName);
			if (fieldName!=null) {
				values[i]=valuesDict.get(fieldName);
				try{
					values[i]=DataTools.normalizeObjectsType(values[i], this.getTableMetaData().getColumnMetaData(i).getClassType());
				} catch(Exception e) {
					LoggingService.getDefaultLogger().logWarning(this, "Problem while normalizing data: ["+values[i]+"]["+
							getTableMetaData().getColumnMetaData(i).getClass()+"] in field ["+fieldName+"]");
					LoggingService.getDefaultLogger().logDebug(this, e);
				}
			}
		}

		return values;
	}

	/**
	 * Gives one row per returned dictionary; a null dictionary gives a null row, which
	 * pullAndUpdate_0 skips.
	 */
	public
	Object[][] retrieveElements(Object[][] keysArray) throws IWException {
		Dictionary[] dictVals=retrieveMappedElements(keysArray);
		if (dictVals==null) {
			return null;
		}
		Object[][] results=new Object[dictVals.length][];
		for(int i=0;i<dictVals.length;i++) {
			results[i]=convertMappedValues(dictVals[i]);
		}
		return results;
	}


	/**
	 * Keys are rebuilt by the wrapped retriever, in the same order as uids.
	 */
	public Object[][] getKeysArray(String[] uids) throws IWException {
		if (uids==null){
			return null;
		}
		Object[][] keysArray=new Object[uids.length][];
		for(int i=0;i<uids.length;i++) {
			keysArray[i]=getKeys(uids[i]);
		}
		return keysArray;
	}

	/* (non-Javadoc)
	 * @see it.milevo.util.datastore.impl.pull2push.DataRetriever#getKeys(java.lang.String)
	 */
	public Object[] getKeys(String uid) throws IWException {
		if (wrappedDataRetreiver==null) {
			String msg="wrappedDataRetreiver is null!";
			internalLogError(msg);
			throw new IWException(msg);
		} else {
			return wrappedDataRetreiver.getKeys(uid);
		}
	}

	/* (non-Javadoc)
	 * @see it.milevo.util.datastore.impl.pull2push.DataRetriever#getUID(java.lang.Object[])
	 */
	public String getUID(Object[] keys) throws IWException {
		if (wrappedDataRetreiver==null) {
			String msg="wrappedDataRetreiver is null!";
			internalLogError(msg);
			throw new IWException(msg);
		} else {
			return wrappedDataRetreiver.getUID(keys);
		}
	}

	/* (non-Javadoc)
	 * @see it.milevo.util.datastore.impl.pull2push.DataRetriever#retrieveMappedElements(java.lang.Object[][])
	 */
	public Dictionary[] retrieveMappedElements(Object[][] keysArray) throws IWException {
		if (wrappedDataRetreiver==null) {
			String msg="wrappedDataRetreiver is null!";
			internalLogError(msg);
			throw new IWException(msg);
		} else {
			return wrappedDataRetreiver.retrieveMappedElements(keysArray);
		}
	}

	/**
	 * Polls all tracked uids while the table is started and not paused, logging at info level only
	 * for intervals of five minutes or more.
	 */
	class PullerThread extends Thread {

		public void run(){
			internalLogInfo("Starting PullerThread ["+Pull2PushDataTable.this.getId()+":"+this.getName()+"]");

			while (pullerThread==this) {
				try {

						if (isStarted() && !isPaused()) {
							if (pullInterval>=300000) {
								internalLogInfo("["+Pull2PushDataTable.this.getId()+":"+this.getName()+"] Update Starting!");
							} else  {
								internalLogDebug("["+Pull2PushDataTable.this.getId()+":"+this.getName()+"] Update Starting!");
							}
							lastJobTime=System.currentTimeMillis();
							pullAndUpdate();
						}

				}catch(Exception e){
					internalLogWarning(e);
				}
				if (pullInterval<=0){
					pullInterval=10000;
				}
				// The wait is shortened by the time the pull took: with an interval of 60000 and a
				// pull of 15000 it waits 45000, and if the pull ran longer it loops at once.
				// lastJobTime changes only when a pull runs, so while paused the wait counts from
				// the last real pull.
				long time=System.currentTimeMillis();
				long delta=time-lastJobTime;
				try {
					synchronized(dummy){
						if (pullInterval-delta>0){
							dummy.wait(pullInterval-delta);
						}
					}
				}catch(InterruptedException e) {
					internalLogInfo("pullerThread.wait: Interrupted!");
				}
			}
			internalLogInfo("Exiting PullerThread ["+Pull2PushDataTable.this.getId()+":"+this.getName()+"]");
		}
	}
	/**
	 * Fetches newly queued uids once, then blocks until onSubscribe queues more.
	 */
	class InitPullerThread extends Thread {

		public void run(){
			internalLogInfo("Starting InitPullerThread ["+Pull2PushDataTable.this.getId()+":"+this.getName()+"]");
			while (initPullerThread==this) {
				try{
						if (isStarted() && !isPaused()) {
							if (initPullInterval>=300000) {
								internalLogInfo("["+Pull2PushDataTable.this.getId()+":"+this.getName()+"] Init Update Starting!");
							} else  {
								internalLogDebug("["+Pull2PushDataTable.this.getId()+":"+this.getName()+"] Init Update Starting!");
							}
							lastInitJobTime=System.currentTimeMillis();
							pullAndUpdateInit();
						}
				} catch(Exception e) {
					internalLogWarning(e);
				}
				// wait until a new subscription is queued
				synchronized(dataListToInit){
					if (dataListToInit.size()==0){
						try {
							dataListToInit.wait();
						} catch (InterruptedException e) {
						}
					}
				}
				long time=System.currentTimeMillis();
				// This pause runs after each wake-up and before the next init pass, so
				// subscriptions arriving within it are fetched in one batch.
				try {
					synchronized(dummyInit){
						if (initPullInterval>0) {
							dummyInit.wait(initPullInterval);
						}
					}
				} catch (InterruptedException e) {
					internalLogDebug("initPullerThread.wait: Interrupted!");
				}
			}
			internalLogInfo("Exiting InitPullerThread ["+Pull2PushDataTable.this.getId()+":"+this.getName()+"]");
		}

	}

	/**
	 * @return the dataListToInit
	 */
	public List getDataListToInit() {
		return dataListToInit;
	}


	/**
	 * @return the dataMap
	 */
	public Map getDataMap() {
		return dataMap;
	}



	/**
	 * @return the sequenceFieldFilteringEnabled
	 */
	public boolean isSequenceFieldFilteringEnabled() {
		return sequenceFieldFilteringEnabled;
	}


	/**
	 * @param sequenceFieldFilteringEnabled the sequenceFieldFilteringEnabled to set
	 */
	public void setSequenceFieldFilteringEnabled(
			boolean sequenceFieldFilteringEnabled) {
		this.sequenceFieldFilteringEnabled = sequenceFieldFilteringEnabled;
	}



	/**
	 * @return the lastJobTime
	 */
	public long getLastJobTime() {
		return lastJobTime;
	}


	/**
	 * @param lastJobTime the lastJobTime to set
	 */
	public void setLastJobTime(long lastJobTime) {
		this.lastJobTime = lastJobTime;
	}


	/**
	 * @return the pullInterval
	 */
	public long getPullInterval() {
		return pullInterval;
	}


	/**
	 * @param pullInterval the pullInterval to set
	 */
	public void setPullInterval(long pullInterval) {
		// Wakes PullerThread so that the new interval is measured from its last pull right away.
		this.pullInterval = pullInterval;
		synchronized(dummy){
			dummy.notifyAll();
		}
	}


	/**
	 * @return the initPullInterval
	 */
	public long getInitPullInterval() {
		return initPullInterval;
	}


	/**
	 * @param initPullInterval the initPullInterval to set
	 */
	public void setInitPullInterval(long initPullInterval) {
		// Unlike setPullInterval, this does not notify; the new value applies from the next pause.
		this.initPullInterval = initPullInterval;
	}


	/**
	 * @return the initPullerThread
	 */
	public Thread getInitPullerThread() {
		return initPullerThread;
	}


	/**
	 * @return the lastInitJobTime
	 */
	public long getLastInitJobTime() {
		return lastInitJobTime;
	}


	/**
	 * @return the pullerThread
	 */
	public Thread getPullerThread() {
		return pullerThread;
	}


	/**
	 * @return the sequenceFieldId
	 */
	public String getSequenceFieldId() {
		return sequenceFieldId;
	}


	/**
	 * @param sequenceFieldId the sequenceFieldId to set
	 */
	public void setSequenceFieldId(String sequenceFieldId) {
		this.sequenceFieldId = sequenceFieldId;
	}


	/**
	 * @return the sequenceFieldIndex
	 */
	public int getSequenceFieldIndex() {
		return sequenceFieldIndex;
	}


	/**
	 * @return the providerAttributeName
	 */
	public String getProviderAttributeName() {
		return providerAttributeName;
	}


	/**
	 * @param providerAttributeName the providerAttributeName to set
	 */
	public void setProviderAttributeName(String providerAttributeName) {
		this.providerAttributeName = providerAttributeName;
	}


	/**
	 * @return the wrappedDataRetreiver
	 */
	public DataRetriever getWrappedDataRetreiver() {
		return wrappedDataRetreiver;
	}


	/**
	 * @param wrappedDataRetreiver the wrappedDataRetreiver to set
	 */
	public void setWrappedDataRetreiver(DataRetriever wrappedDataRetreiver) {
		this.wrappedDataRetreiver = wrappedDataRetreiver;
	}


	/**
	 * @return the xmlMetaDataDefPath
	 */
	public String[] getXmlMetaDataDefPath() {
		return xmlMetaDataDefPath;
	}


	/**
	 * @param xmlMetaDataDefPath the xmlMetaDataDefPath to set
	 */
	public void setXmlMetaDataDefPath(String[] xmlMetaDataDefPath) {
		this.xmlMetaDataDefPath = xmlMetaDataDefPath;
	}
}
