/*
 * Runs a two-stage asynchronous publishing queue, where callers enqueue objects and a daemon
 * dequeuer thread later hands them in batches to the subclass's writeObject. enqueue appends
 * wrapped objects to firstQueueList, locked on the list itself, and wakes the dequeuer. Each
 * dequeuer cycle calls the lazy enqueuers, then moves the first list into queueList, merging
 * objects that share an id through queueMap. It then publishes unless paused, and sleeps
 * publishInterval. start() must run before enqueue, or enqueue throws. Counters are updated under
 * statsLock, and failed batches are retried while each object's retry count lasts.
 */
package it.milevo.util;

import it.milevo.util.datastore.DataRow;
import it.milevo.util.logging.LoggingService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Subclasses supply the actual transport through both writeObject variants, and supply
 * checkPublishing, which the dequeuer calls whenever the first queue is empty after a cycle.
 */
public abstract class SpecializedQueueImpl implements SpecializedLazyQueue {

	/**
	 * Guards only the increments of the counters below; the getters read them without taking it.
	 */
	Object statsLock = new Object();

	long enqueuedObjectsCount = 0;
	long writtenObjectsCount = 0;
	long writtenMessagesCount = 0;
	long publishingErrorsCount = 0;
	long enqueueExceptionsCount = 0;
	long mergedObjectsCount = 0;

	/**
	 * firstQueueList is filled by enqueue and guarded by locking the list itself; queueList and
	 * queueMap are touched from the methods that lock this instance, and from stop.
	 */
	List firstQueueList = new Vector(300);
	List queueList = new Vector(100);
	/**
	 * Maps each non-null id to the QueueObject currently waiting in queueList, so later objects
	 * with that id merge into it instead of queueing again.
	 */
	Map queueMap = new HashMap();
	
	private transient Object sleepLock = new Object(); 
	private transient Object firstDequeueFlag = new Object(); 
	/**
	 * Reused by every transfer: toArray fills it when it is large enough, writing a null right
	 * after the last copied element.
	 */
	private transient QueueObject[] transferArray = new QueueObject[0];

	protected long publishInterval = 200;
	protected int defaultSendRetry = 0;

	protected int maxQueueSize = 100000;
	/**
	 * Zero or less disables splitting queueList into chunks in publishQueue.
	 */
	protected int maxBulkPublishMessages = 0;
	
	
	
	//This performs timestamp tuning !!!!!!!!!!
	protected int tuningchanel ;
	/**
	 * Column index cached by the first DataRow timestamped on tuningchanel, then reused for every
	 * later row; -1 means not yet resolved.
	 */
	protected byte tuningIndex = -1;
	protected String tuningNid = "442";

	public String getTuningNid() {
		return tuningNid;
	}

	public void setTuningNid(String tuningNid) {
		this.tuningNid = tuningNid;
	}

	public int getTuningchanel() {
		return tuningchanel;
	}

	public void setTuningchanel(int tuningchanel) {
		this.tuningchanel = tuningchanel;
	}
	
	
	/** 
	 * Empty Skeleton 
	 *
	 */
	public SpecializedQueueImpl() {}
		
	/**
	 * Creates a queue that adds a timestamp to the DataRows published on the given channel
	 */
	public SpecializedQueueImpl(int tuningChanel, String tuningNid){
		this.tuningchanel = tuningChanel;
		this.tuningNid = tuningNid;
	} 
	
	/**
	 * Creates a new queue with a name useful for logging 
	 */
	public SpecializedQueueImpl(String queueId) {
		setQueueId(queueId);
	}

	/**
	 * Create a new queue with publish optimization
	 */
	public SpecializedQueueImpl(String queueId, int defaultSendRetry, long publishInterval, int maxQueueSize, int maxBulkPublishMessages) {
		// Chains through the four-argument constructor, which in turn sets retry, interval and
		// size limit before the id.
		this(queueId, defaultSendRetry, publishInterval, maxQueueSize);
		this.maxBulkPublishMessages = maxBulkPublishMessages;
	}

	/**
	 * Creates a new queue
	 */
	public SpecializedQueueImpl(String queueId, int defaultSendRetry, long publishInterval, int maxQueueSize) {
		this(defaultSendRetry, publishInterval, maxQueueSize);
		setQueueId(queueId);     
	}
	public SpecializedQueueImpl(int defaultSendRetry, long publishInterval, int maxQueueSize) {
		this.defaultSendRetry = defaultSendRetry;
		this.publishInterval = publishInterval;
		this.maxQueueSize = maxQueueSize;
	}

	public abstract void writeObject(int channel, Object msg);

	public abstract void writeObject(int[] channel, Object[] msg);


	public abstract void checkPublishing();



	/**
	 * Enqueue a message for later sending
	 */

    @Override
    public void enqueue(int channel, Object object) throws Exception { 
        // With a null id the object can never be merged with another one.
        enqueue(null, channel, null, object);
    }

    @Override
    public void enqueue(int channel, String id, Object object) throws Exception { 
        enqueue(null, channel, id, object);
    }

    @Override
    public void enqueue(Enqueuer enqueuer, int channel, String id, Object object) throws Exception { 
		// Counted before validation, so rejected objects appear both here and in
		// enqueueExceptionsCount.
		synchronized (statsLock) {
			enqueuedObjectsCount++;
		}
		if (object == null) {
			synchronized (statsLock) {
				enqueueExceptionsCount++;
			}
			throw new Exception("OBJECT_IS_NULL");
		}

		if (!started) {
			synchronized (statsLock) {
				enqueueExceptionsCount++;
			}
			throw new Exception("QUEUE_NOT_STARTED");
		}

		// The retry budget is taken from the default at enqueue time, so later setDefaultSendRetry
		// calls affect only new objects.
		QueueObject newQueueObject = getFreeQueueObject(enqueuer, channel, id, (Object) object, getDefaultSendRetry());
		synchronized (firstQueueList) {
			// Past the limit a separate thread runs transferQueue; because that method is
			// synchronized it waits for any running transfer or publish. Every enqueue made while
			// the list is still over the limit starts another such thread, and the object is added
			// regardless.
			if (getMaxQueueSize() > 0 && firstQueueList.size() > getMaxQueueSize()){
				LoggingService.getDefaultLogger().logWarning(
						this, "Emergency Queue Transfer: First Queue ["+firstQueueList.size()+"] > MaxQueueSize limit [" + getMaxQueueSize()+"]");
				Thread t = new Thread() {
					@Override
					public void run() {
						transferQueue();
					}
				};
				t.setName("Emergency Queue Transfer" + t.getName());
				t.start();
			}
			firstQueueList.add(newQueueObject);
		}
		// Wakes the dequeuer if it is in its idle wait on an empty first queue.
		synchronized (firstDequeueFlag) {
			firstDequeueFlag.notifyAll();
		}
	}

	/**
	 * Moves the objects of the first queue to the second one, merging
	 * objects that share an id with an object already in the second queue.
	 */
	protected synchronized void transferQueue() {
		int i;
		String id;
		// Snapshot then clear under the list lock, so enqueuers are blocked only for the copy, not
		// for the merging below.
		synchronized (firstQueueList) {
			transferArray = (QueueObject[]) firstQueueList.toArray(transferArray);
			firstQueueList.clear();
			i = 0;
		}
		// The null written by toArray marks the end of this snapshot inside the larger reused
		// array.
		for (; i < transferArray.length && transferArray[i] != null; i++) {
			if ((id = transferArray[i].id) == null) {
				// The size check runs before the add, so queueList can reach maxQueueSize+1; one
				// more add clears everything. For example, with a limit of 100000 and size 100001,
				// the next object is added to an empty list.
				if (getMaxQueueSize() > 0 && queueList.size() > getMaxQueueSize()) {
					LoggingService.getDefaultLogger().logWarning(this, "Emergency Queue Clearing " +
							"Client will loose data: Second Queue ["+queueList.size()+"] > MaxQueueSize limit [" + getMaxQueueSize()+"]");
					queueList.clear();
					queueMap.clear();
				}
				queueList.add(transferArray[i]);
			} else {
				QueueObject objQ;
				// The first object with a given id is registered and queued. Later ones are merged
				// into it and keep its position, and their wrappers are freed.
				if ((objQ = (QueueObject)queueMap.get(id)) == null) {
					if (getMaxQueueSize() > 0 && queueList.size() > getMaxQueueSize()) {
						LoggingService.getDefaultLogger().logWarning(this, "Emergency Queue Clearing " +
								"Client will loose data: Second Queue ["+queueList.size()+"] > MaxQueueSize limit [" + getMaxQueueSize()+"]");
						queueList.clear();
						queueMap.clear();
					}
					queueMap.put(id, transferArray[i]);
					queueList.add(transferArray[i]);
				} else {
					objQ.mergeOrUpdate(transferArray[i].object);
					synchronized (statsLock) {
						mergedObjectsCount++;
					}
					transferArray[i].free();
					transferArray[i] = null;
				}
			}
		}
	}

	/**
	 * Same retry-and-drain logic as publishQueue(List), but it works on queueList directly and
	 * applies no timestamp tuning.
	 */
	protected void publishQueue_old() {
		int size, i;
		boolean done = false;
		Object dequeuerThread = (Object) firstDequeuerThread;
		while (!done) {
			size = queueList.size();
			if (size <= 0) return;
			int[] channels = new int[size];
			Object[] messages = new Object[size];
			for (i = 0; i < size; i++) {
				QueueObject toPublish = (QueueObject) queueList.get(i);
				channels[i] = toPublish.channel;
				messages[i] = toPublish.object;
			}
			try {
				writeObject(channels, messages);
				synchronized (statsLock) {
					writtenObjectsCount++;
					writtenMessagesCount += size;
					done = true;
				}
			} catch (Exception e) {
				synchronized (statsLock) {
					publishingErrorsCount++;
				}
				if (LoggingService.getDefaultLogger().isLoggingWarning())
					LoggingService.getDefaultLogger().logWarning(this, e);
				if (started && 
						(dequeuerThread == firstDequeuerThread)) {
					size = queueList.size();
					for (i = size - 1; i >= 0; i--) {
						QueueObject toPublish = (QueueObject) queueList.get(i);
						if (toPublish.retry-- <= 0) {
							if (toPublish.id != null)
								queueMap.remove(toPublish.id);
							toPublish.free();
							queueList.remove(i);
						}
					}
					if (paused) return;
					// wait half a second before retrying
					try {
						synchronized(this) {
							wait(500);
						}
					} catch (InterruptedException _ex) { }
					if (queueList.size() <= 0) return;
				} else {
					return;
				}
			}
		}
		for (i = queueList.size() - 1; i >= 0; i--) {
			QueueObject toPublish = (QueueObject) queueList.remove(i);
			if (toPublish.id != null)
				queueMap.remove(toPublish.id);
			toPublish.free();
		}
	}

	List bufferList = new Vector();

	protected synchronized void publishQueue() {
		int maxBulkPM;
		int i;
		Object dequeuerThread = firstDequeuerThread;
		// Chunking only happens when it is enabled and queueList is longer than one chunk;
		// otherwise the whole list is published as a single batch.
		if ((maxBulkPM = getMaxBulkPublishMessages()) > 0 && queueList.size() > maxBulkPM) {
			while (!queueList.isEmpty()) {
				bufferList.clear();
				// Moves at most maxBulkPM objects from the head of queueList into bufferList for
				// one writeObject call.
				for (i = 0; i < queueList.size(); i++) {
					if (i < maxBulkPM || maxBulkPM <= 0)
						bufferList.add(queueList.remove(0));
				}
				publishQueue(bufferList);
				// publishQueue(List) leaves the list non-empty only when it gave up early, so the
				// leftovers go back to the head of queueList for the next cycle.
				if (!bufferList.isEmpty()) {
					for (i = bufferList.size(); i > 0; i--)
						queueList.add(0, bufferList.remove(0));
					return;
				}
				// Further chunks are skipped once paused, stopped, or after start() has replaced
				// the dequeuer.
				if (paused) return;
				if (!started) return;
				if (dequeuerThread != firstDequeuerThread) return;
			}
		} else {
			publishQueue(queueList);
		}
	}

	/**
	 * Publishes the given list, retrying on errors while the objects have retries left.
	 */

	@SuppressWarnings("deprecation")
	protected void publishQueue(List queueList) {
		int size, i;
		boolean done = false;
		// Captured so that a failed batch stops retrying once stop() or a new start() replaces the
		// dequeuer.
		Object dequeuerThread = firstDequeuerThread;
		while (!done) {
			size = queueList.size();
			if (size <= 0) return;
			int[] channels = new int[size];
			Object[] messages = new Object[size];
			for (i = 0; i < size; i++) {
				QueueObject toPublish = (QueueObject) queueList.get(i);
				
				//This performs timestamp tuning !!!!!!!!!!
				channels[i] = toPublish.channel;
				messages[i] = toPublish.object;
				// Runs on every attempt, so a DataRow on the tuning channel receives addTimestamp
				// again on each retry of its batch.
				if(tuningchanel == channels[i] && messages[i] instanceof DataRow) {
					DataRow d = (DataRow) messages[i];
					if(tuningIndex < 0) tuningIndex = d.getDataTable().getTableMetaData().getColumnIndex(tuningNid);
					d.addTimestamp(tuningIndex);
				}
				
			}
			try {
				// One writeObject call per batch: a batch of 50 adds 1 to writtenObjectsCount and
				// 50 to writtenMessagesCount.
				writeObject(channels, messages);
				synchronized (statsLock) {
					writtenObjectsCount++;
					writtenMessagesCount += size;
					done = true;
				}
			} catch (Exception e) {
				synchronized (statsLock) {
					publishingErrorsCount++;
				}
				if (LoggingService.getDefaultLogger().isLoggingWarning())
					LoggingService.getDefaultLogger().logWarning(this, e);
				if (started && 
						(dequeuerThread == firstDequeuerThread)) {
					size = queueList.size();
					// Walks backwards so removals do not shift unvisited indices. The
					// post-decrement means retry 0 drops an object after its first failure, while
					// retry 2 allows three attempts before it is dropped.
					for (i = size - 1; i >= 0; i--) {
						QueueObject toPublish = (QueueObject) queueList.get(i);
						if (toPublish.retry-- <= 0) {
							if (toPublish.id != null)
								queueMap.remove(toPublish.id);
							toPublish.free();
							queueList.remove(i);
						}
					}
					if (paused) return;
					// wait half a second before retrying
					try {
						// wait releases this monitor, so stop() or an emergency transferQueue can
						// run during the half second; stop emptying the list makes the check below
						// return.
						synchronized(this) {
							wait(500);
						}
					} catch (InterruptedException _ex) { }
					if (queueList.size() <= 0) return;
				} else {
					return;
				}
			}
		}
		// Reached only after a successful write: every object leaves the list and queueMap, and is
		// freed.
		for (i = queueList.size() - 1; i >= 0; i--) {
			QueueObject toPublish = (QueueObject) queueList.remove(i);
			if (toPublish.id != null)
				queueMap.remove(toPublish.id);
			toPublish.free();
		}
	}

	/**
	 * Always allocates a new wrapper; being protected, it is the hook for a subclass to supply
	 * wrappers differently.
	 */
	protected QueueObject getFreeQueueObject(Enqueuer enqueuer, int channel, String id, Object object, int retry) {
		return new QueueObject(enqueuer, channel, id, object, retry);
	}
	
	boolean started = false;
	boolean paused = false;
	FirstDequeuerThread firstDequeuerThread;
	String queueId ;

	/**
	 * Start the dequeuer thread.
	 */
	public void start(){
		// A fresh thread is created on each call; started is set before the thread starts so its
		// loop condition holds. Any previous dequeuer exits because it no longer equals
		// firstDequeuerThread.
		firstDequeuerThread = new FirstDequeuerThread();
		started = true;
		firstDequeuerThread.setDaemon(true);
		firstDequeuerThread.setName("SpecializedQueueImpl.dequeuer- [" + getQueueId() + "]" + firstDequeuerThread.getName());
		firstDequeuerThread.start();
	}
	/**
	 * Nulling the thread reference ends the dequeuer loop. Objects still in the first queue are
	 * discarded without free(), while second-queue objects are freed.
	 */
	public synchronized void stop() {
		started = false;
		firstDequeuerThread = null;
		while (queueList.size() > 0) {
			QueueObject toPublish = (QueueObject) queueList.remove(0);
			toPublish.free();
		}
		firstQueueList.clear();
		queueList.clear();
		queueMap.clear();
	}
	/**
	 * Stops the dequeuer temporary. The Dequeuer Thread stays alive.
	 * Objects are still moved from the first queue to the second one,
	 * but they are not published until resumed.
	 * WARNING: does not pause "Emergency Queue Transfer"
	 */
	public void pause() {
		paused = true;
	}
	/**
	 * Resume dequeueing operations.
	 */
	public void resume() {
		paused = false;
		// Without this notify a paused, idle dequeuer could sit up to a full second in its idle
		// wait before publishing again.
		synchronized(firstDequeueFlag) {
			firstDequeueFlag.notifyAll();
		}
	}

	class FirstDequeuerThread extends Thread {
		@Override
		public void run() {
			// Exits as soon as stop() runs or start() installs a different thread.
			while (firstDequeuerThread == this && started) {
				wakeLazyEnqueuers();
				transferQueue();
				if (!paused) publishQueue();
				try {
					// sleepLock is private and never notified, so this is a timed pause of
					// publishInterval milliseconds.
					if (getPublishInterval() > 0 ) {
						synchronized(sleepLock) {
							sleepLock.wait(getPublishInterval());
						}
					}
				} catch (InterruptedException _ex) { }
				// Idle wait: 1000 ms with no lazy enqueuers, 100 ms when publishInterval is zero,
				// otherwise none. enqueue and resume cut it short through notifyAll.
				if (firstQueueList.size() <= 0) {
					try {
						synchronized(firstDequeueFlag) {
							// prevents the client from using too much CPU when client has no lazyenqueuers
							if(lazyEnqueuers == null || lazyEnqueuers.size() == 0) firstDequeueFlag.wait(1000);
							// prevents the client from using too much CPU when publishInterval is <= 0
							else if (getPublishInterval() <= 0) firstDequeueFlag.wait(100);
						}
					} catch (InterruptedException _ex) { }
					checkPublishing();
				}
			}
		}
	}


	/**
	 * One pending publish. available is false from init until free, and free resets retry to 3, a
	 * value init overwrites on reuse.
	 */
	class QueueObject {
		int channel;
		String id;
		Object object;
		int retry = 0;
		Enqueuer enqueuer;
		boolean available = true;

		public QueueObject(Enqueuer enqueuer, int channel, String id, Object object, int retry) {
			init(enqueuer, channel, id, object, retry);
		}

		public void init(Enqueuer enqueuer, int channel, String id, Object object, int retry){
			this.channel = channel;
			this.id = id;
			this.object = object;
			this.available = false;
			this.retry = retry;
			this.enqueuer = enqueuer;
		}

		public void free() {
			channel = 0;
			id = null;
			object = null;
			retry = 3;
			available = true;
			enqueuer = null;
		}

		public void mergeOrUpdate(Object newObject) {
			// Merges only when the queued object is Mergeable and accepts the newcomer; otherwise
			// the newer object replaces it, so the latest value wins.
			if(object instanceof Mergeable && ((Mergeable)object).canMergeWith(newObject)) {
				((Mergeable)object).merge(newObject);
			} else {
				object = newObject;
			}
		}
	}

	public long getPublishingErrorsCount() {
		return publishingErrorsCount;
	}

	public long getEnqueuedObjectsCount() {
		return enqueuedObjectsCount;
	}

	public long getEnqueueExceptionsCount() {
		return enqueueExceptionsCount;
	}

	public long getWrittenMessagesCount() {
		return writtenMessagesCount;
	}

	public long getWrittenObjectsCount() {
		return writtenObjectsCount;
	}

	public long getMergedObjectsCount() {
		return mergedObjectsCount;
	}

	public long getFirstQueueSize() {
		return firstQueueList.size();
	}

	public long getSecondQueueSize() {
		return queueList.size();
	}

	public String getQueueId() { return queueId; }
	
	public void setQueueId(String queueId) {
		this.queueId = queueId;
	}

	public static void main(String[] args) throws Exception {
	}
	
	/**
	 * Sets how many times a failed publish is retried for the objects
	 * enqueued after the call. Negative values are treated as zero.
	 * Default is zero
	 * @param defaultSendRetry zero value disable this mechanism.
	 */

	public void setDefaultSendRetry(int defaultSendRetry) {
		// Zero means a failed batch is dropped after its first attempt.
		if(defaultSendRetry < 0) defaultSendRetry = 0; 
		this.defaultSendRetry = defaultSendRetry;
	}
	public int getDefaultSendRetry() {
		return defaultSendRetry;
	}
	/**
	 * Set time interval between publish, in milliseconds. If message rate is
	 * high it can be useful to set an higher value in order to lower CPU load. 
	 * Zero publishes as soon as possible. Negative values are treated as zero.
	 */
	
	public void setPublishInterval(long publishInterval) {
		// Zero removes the pause between cycles, though the 100 ms idle wait still applies when
		// lazy enqueuers exist.
		if(publishInterval < 0) publishInterval = 0; 
		this.publishInterval = publishInterval;
	}
	public long getPublishInterval() {
		return publishInterval;
	}

	/**
	 * Set how many objects (messages) each queue may hold. When the first queue
	 * exceeds it an emergency transfer is started; when the second queue exceeds it
	 * the second queue is cleared and data is lost.
	 * Default value is 100000 messages, to disable this check set it to zero.
	 */
	public void setMaxQueueSize(int maxQueueSize) {
		// Not clamped; every check uses getMaxQueueSize() > 0, so zero and negative values both
		// disable the limits.
		this.maxQueueSize =  maxQueueSize;
	}
	public int getMaxQueueSize() {
		return maxQueueSize;
	}
	public int getMaxBulkPublishMessages() {
		return maxBulkPublishMessages;
	}
	Vector lazyEnqueuers = new Vector();
	
	public void wakeLazyEnqueuers() {
		// Each lazy enqueuer is called once per dequeuer cycle, before the transfer; an exception
		// is logged and the remaining ones still run.
		for(int i = 0; i<lazyEnqueuers.size(); i++) {
			LazyEnqueuer lazy = (LazyEnqueuer) lazyEnqueuers.elementAt(i);
			try {
				lazy.doLazyEnqueue(getCaller());
			} catch(Exception e) {
				LoggingService.getDefaultLogger().logError(this, e);
			}
		}
	}
	public Object getCaller() {
		return this;
	}
	@Override
	public void addLazyEnqueuer(LazyEnqueuer lazy) {
		// contains relies on equals, so an equal enqueuer is registered only once.
		if(!lazyEnqueuers.contains(lazy)) {
			lazyEnqueuers.add(lazy); 		
		}
	}
	@Override
	public void removeLazyEnqueuer(LazyEnqueuer lazy) {
		lazyEnqueuers.remove(lazy); 		
	}
	public boolean isStarted() {
		return started;
	}
}
