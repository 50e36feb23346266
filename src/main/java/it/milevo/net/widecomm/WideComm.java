/*
 * Abstract base that sends objects on numbered channels and reads them back on a daemon thread,
 * publishing each received payload and lifecycle events through the publisher superclass.
 * Subclasses supply the transport: starting and stopping reading, writing one wrapped object,
 * reading the next item, and wrapping a payload with its channel. A write passes through optional
 * validation, then wrapping, then the transport, then statistics; a read passes through
 * readNextObject, which updates statistics, and the reader thread unwraps single or array results
 * and publishes them. The thRead field is the shared stop signal: the reader loop runs only while
 * thRead refers to that same thread, so stopReading clears it, and a dying reader may call
 * startReading again after autoReconnectDelay. Enqueue calls create a WideCommQueue delegate on
 * first use and forward to it.
 */
package it.milevo.net.widecomm;

import it.milevo.util.Enqueuer;
import it.milevo.util.IWException;
import it.milevo.util.LazyEnqueuer;
import it.milevo.util.SignedObject;
import it.milevo.util.SpecializedLazyQueue;
import it.milevo.util.SpecializedPublisher;
import it.milevo.util.logging.LoggingService;

import java.lang.reflect.Array;
import java.util.Date;

/**
 *  A class responsible for writing objects to and reading objects from
 *  a stream.
 */
public abstract class WideComm extends SpecializedPublisher implements SpecializedLazyQueue  {

  /*===================================
   * COSTANTS
   *===================================*/
  public static final int COMM_CHANNEL    = 31175;

  protected static final String IWCKPARAM = "IWCKPARAM";
  protected static final String INIT_READ = "INIT_READ";
  protected static final String INIT_WRITE= "INIT_WRITE";
  protected static final String RESET_READ= "RESET_READ";
  protected static final String RESET_WRITE="RESET_WRITE";
  protected static final String PING      = "PING";

  public static final int EVENT_STARTING  = 2000;
  public static final int EVENT_TIMEOUT_STARTING
                                          = 2001;
  public static final int EVENT_STARTED   = 2002;
  public static final int EVENT_STOPPING  = 2005;
  public static final int EVENT_STOPPED   = 2006;
  public static final int EVENT_RESTARTING= 2010;

  /**
   * Bounds of the error event range; the error codes below, 2101 to 2202, all fall inside it.
   */
  public static final int EVENT_FIRST_ERROR   = 2100;
  public static final int EVENT_LAST_ERROR    = 2999;

  public static final int EVENT_ERROR_CONNECTING        = 2101;
  public static final int EVENT_ERROR_READING           = 2102;
  public static final int EVENT_ERROR_WRITING           = 2103;

  public static final int EVENT_ERROR_KEEPALIVE_NOT_RECEIVED  = 2201;
  public static final int EVENT_ERROR_PING_EXCEPTION          = 2202;

  /**
   * EVENT_READ_OBJECT is sent per channel for ordinary reads, while objects arriving on
   * COMM_CHANNEL raise EVENT_READ_COMM_OBJECT as a general event instead.
   */
  public static final int EVENT_READ_OBJECT    = 3000;
  public static final int EVENT_WRITTEN_OBJECT = 3001;

  public static final int EVENT_READ_COMM_OBJECT = 3002;

  /*===================================
   * PRIVATEMEMBERS
   *===================================*/
  protected boolean loggingDebug;
  /**
   * Only error logging is on by default; the other levels stay off until their setters are called.
   */
  protected boolean loggingError = true;
  protected boolean loggingInfo;
  protected boolean loggingWarning;
  protected boolean writingOn = false;

  /**
   * autoReconnect is the number of extra connection attempts in startReading, with negatives
   * treated as zero; the reader thread restarts only when it is nonzero and autoReconnectDelay is
   * positive.
   */
  protected long autoReconnectDelay;
  protected int autoReconnect;

  public WideComm() {
  }
  public WideComm(int autoReconnect, long autoReconnectDelay) {
    this.autoReconnectDelay = autoReconnectDelay;
    this.autoReconnect = autoReconnect;
  }

  /**
   * Returns false in this class.
   */
  public boolean isWritingDead() {
    return false;
  }

  /*===================================
   * ABSTRACT  START/STOP METHODS
   *===================================*/
  protected abstract void startReadingImpl() throws IWException;
  protected abstract void stopReadingImpl()  throws IWException;

  protected abstract void writeObjectImpl(Object signedObject) throws IWException;
  protected abstract Object readNextObjectImpl() throws IWException;

  /*===================================
   * helper methods
   *===================================*/
  protected abstract SignedObject getSignedObject(int channel, Object object) throws IWException;

  /**
   * Wraps each pair by calling the single-item overload, so channels[i] goes with objects[i].
   * Returns null after a warning on null or mismatched arrays, and an empty array for zero length.
   * The array's runtime component type is the class of the first wrapped object, so every later
   * element must be assignable to it or the store throws ArrayStoreException. Example: channels
   * {5, 7} with objects {a, b}: wrapping (5, a) yields an instance of some class X, and an X array
   * of length 2 is filled with both.
   */
  protected SignedObject[] getSignedObject(int[] channels, Object[] objects) throws IWException {
    if (channels == null || objects == null || channels.length != objects.length) {
      LoggingService.getDefaultLogger().logWarning(this, "Invalid SignedObject[] getSignedObject([], []) call!");
      return null;
    }
    if (channels.length == 0) {
      return new SignedObject[0];
    }
    SignedObject firstSo = getSignedObject(channels[0], objects[0]);
    SignedObject[] retVal = (SignedObject[]) Array.newInstance(firstSo.getClass(), channels.length);
    retVal[0] = firstSo;
    for (int i=1; i<channels.length; i++) {
      retVal[i] = getSignedObject(channels[i], objects[i]);
    }
    return retVal;
  }

  /*===================================
   * Queue Support Methods
   *===================================*/

  protected SpecializedLazyQueue queue;
  protected void initQueue() {
    internalLogInfo("Starting Queue [" + getQueueDefaultSendRetry() + "," + getQueuePublishInterval() + "," + getMaxQueueSize() + "]");
    // Logs a newly created exception only to record the call stack; nothing is thrown.
    if (LoggingService.getDefaultLogger().isLoggingDebug()) {
      LoggingService.getDefaultLogger().logDebug(this, new IWException("Just To Print The Stack!", 111000));
    }
    // Tuning values are read here, when the queue is created.
    queue = new WideCommQueue(this, tuningChanels, tuningNid);
    // If nothing has been written yet, the lastWriteTime is 0 and the queue starts paused.
    if (getLastWriteTime() == 0) {
    	((WideCommQueue) queue).pause();
    }
    ((WideCommQueue)queue).start();
  }

  public int getTuningChanels() { return tuningChanels; }
  public void setTuningChanels(int _newTuningChannel_) { tuningChanels = _newTuningChannel_; }

  public String getTuningNid() { return tuningNid; }
  public void setTuningNid(String _newTuningNid_) { tuningNid = _newTuningNid_; }

  public long getLastWriteTime() {
    return wideCommStats.lastWriteTime;
  }

  public long getLastReadTime() {
    return wideCommStats.lastReadTime;
  }


  /*===================================
   * START/STOP I MPLEMENTATION
   *===================================*/
  public void startReading() throws IWException {
    startReading_0(false);
  }

  /**
   * Refuses to start while a live reader exists. Otherwise it creates a new reader but starts it
   * only after startReadingImpl succeeds. If every attempt fails, thRead holds an unstarted
   * thread, so isReadingOn reports false and a later call may try again.
   */
  private void startReading_0(boolean noEvent) throws IWException {
    String entryPoint = "WideComm.startReading( .. )";

    if (thRead != null && thRead.isAlive()) {
      IWException iwe = new IWException("Reading not Stopped", 112000);
      internalLogError(iwe);
      throw iwe;
    }
    thRead = new WideCommReadThread();

    internalLogDebug(entryPoint + "==> Calling startReadingImpl()");

    // Total attempts are retries + 1: autoReconnect 3 gives 4 attempts, and 0 or a negative value
    // gives one.
    int retries = autoReconnect;
    long retryDelay = autoReconnectDelay;
    if (retries < 0) retries = 0;
    for (int i=0; i<retries+1;i++) {
      if (i == 0) {
        internalLogInfo(entryPoint + "==> Stream reader initializing");
      } else {
        internalLogWarning(entryPoint + "==> Stream reader (re)initializing (#" + i + " of " + retries + " - delay: " + retryDelay + ")");
      }
      try {
        // Each attempt brackets startReadingImpl with STARTING and STARTED events; a failure sends
        // ERROR_CONNECTING instead.
        sendPublisherEvent(EVENT_STARTING, null);
        startReadingImpl();
        sendPublisherEvent(EVENT_STARTED, null);
        break;
      } catch (IWException ie) {
        sendPublisherEvent(EVENT_ERROR_CONNECTING, null);
        internalLogWarning(entryPoint + "==> Stream reader initialization error: " + ie.getMessage());
        internalLogWarning(ie);
        // These three codes end the attempts at once, with no further retry and no delay.
        if ((ie.getCode() == 113509) ||
            (ie.getCode() == 113511) ||
            (ie.getCode() == 113005)
           ) {
          internalLogWarning(entryPoint + "==> Stream reader dead!");
          sendPublisherEvent(EVENT_STOPPED, null);
          throw ie;
        }
        // On the last attempt, STOPPED is sent and the exception is rethrown to the caller.
        if (i == retries) {
          internalLogWarning(entryPoint + "==> Too many errors [" + retries + "] on stream reader initialization. No more retry!");
          sendPublisherEvent(EVENT_STOPPED, null);
          throw ie;
        }
        // An interrupt during the delay is ignored and the next attempt begins at once.
        try {
          if (retryDelay > 0) {
            Thread.currentThread().sleep(retryDelay);
          }
        } catch (InterruptedException ire) {}
      }
    }
    internalLogInfo(entryPoint + "==> Stream reader initialized.");

    // As a daemon, the reader does not keep the JVM running.
    thRead.setDaemon(true);
    thRead.setName("WideComm Reader Thread."+(new Date()));
    thRead.start();
  }

  public void stopReading() throws IWException {
    stopReading(false);
  }

  /**
   * Does nothing if no reader thread is alive.
   */
  private void stopReading(boolean noEvent) throws IWException {
    String entryPoint = "WideComm.stopReading( .. )";
    internalLogInfo(entryPoint + "==> Stopping stream reader.");

    if (!isReadingOn()) {
      internalLogInfo(entryPoint + "==> Stream reader stopped(1).");
      return;
    }
    // Clearing thRead before stopReadingImpl ends the reader loop at its next check. It also makes
    // the reader treat a read failure caused by the shutdown as expected, logged at info level
    // without an ERROR_READING event.
    Thread dummTh = thRead;
    thRead = null;
    try {
      sendPublisherEvent(WideComm.EVENT_STOPPING, null);
      stopReadingImpl();
      sendPublisherEvent(WideComm.EVENT_STOPPED, null);
      // Waits at most 5 seconds for the old reader to exit. This is reached only if
      // stopReadingImpl did not throw, and thRead is already null in either case.
      dummTh.join(5000L);
    } catch (InterruptedException e) {
    }
    internalLogInfo(entryPoint + "==> Stream reader stopped.");
  }

  WideCommStats wideCommStats = new WideCommStats();

  /**
   * Statistics are updated only when both the instance flag and the shared flag are on. For an
   * array result, each SignedObject element is counted on its own signature, and null or other
   * elements are skipped.
   */
  private Object readNextObject() throws IWException {
    //
    // SE e' stato abilitata la stadistica si effettua l'incremento
    //
    Object result = readNextObjectImpl();
    if ((result != null) && (result instanceof SignedObject)) {
      if (isStatOn() && isAllStatOn()) {
        wideCommStats.updateReadStats(((SignedObject)result).getSignature(), result);
      }
    } else if (result instanceof Object[]) {
      Object[] dummyArr = ((Object[])result);
      for (int i=0; i<dummyArr.length; i++) {
        if (isStatOn() && isAllStatOn()) {
          if (dummyArr[i] != null && dummyArr[i] instanceof SignedObject) {
            wideCommStats.updateReadStats(((SignedObject)dummyArr[i]).getSignature(), dummyArr[i]);
          }
        }
      }
    }
    return result;
  }

  /**
   * An object that fails validation is dropped silently to the caller. Statistics are recorded
   * only after writeObjectImpl returns, so a failed write is not counted.
   */
  public void writeObject(int channel, Object object) throws IWException {
    if (!validate(channel, object)) {
      return;
    }
    writeObjectImpl(getSignedObject(channel, object));
    //
    // SE e' stato abilitata la stadistica si effettua l'incremento
    //
    if (isStatOn() && isAllStatOn()) {
      wideCommStats.updateWrittenStats(channel, object);
    }
  }

  /**
   * Filtering happens only when validation is on and channels is non-null, and it reads objects[i]
   * for every channel index. Example: channels {1, 2, 3} validated as {true, false, true} become
   * channels {1, 3} with their matching objects. If none are valid, nothing is sent.
   */
  public void writeObject(int[] channels, Object[] objects) throws IWException {
    if (validationEnabled && channels != null) {
      boolean[] validation = new boolean[channels.length];
      int validCnt = 0;
      for (int i=0; i<channels.length; i++) {
        validation[i] = validate(channels[i], objects[i]);
        if (validation[i]) {
          validCnt++;
        }
      }
      if (validCnt == 0) return;

      if (validCnt < channels.length) {
        int[] newChannels = new int[validCnt];
        Object[] newObjects = new Object[validCnt];
        int k = 0;
        for (int i=0; i<channels.length; i++) {
          if (validation[i]) {
            newChannels[k] = channels[i];
            newObjects[k++] = objects[i];
          }
        }
        channels = newChannels;
        objects = newObjects;
      }
    }

    writeObjectImpl(getSignedObject(channels, objects));
    //
    // SE e' stato abilitata la stadistica si effettua l'incremento
    //
    if (isStatOn() && isAllStatOn() && (channels != null) && (objects != null) && (channels.length == objects.length)) {
      for (int i=0; i<channels.length; i++) {
        wideCommStats.updateWrittenStats(channels[i], objects[i]);
      }
    }
  }

    /**
     * Accepts everything when validation is off or no validator is set. A validator that throws
     * causes rejection, which discards the object after the error is logged.
     */
    public boolean validate(int channel, Object object) {
      if (!isValidationEnabled()) {
        return true;
      }
      if (getWideCommValidator() != null) {
        try {
          return getWideCommValidator().validate(channel, object);
        } catch (Exception e) {
          internalLogError("Error while validating on channel [" + channel + "] object [" + object + "] - object will be discarded!");
          internalLogError(e);
          return false;
        }
      } else {
        return true;
      }
    } 
    
  /*===================================
   * POLLING THREAD METHODS & MEMBERS
   *===================================*/
  /** A separate thread used to read the stream.  */
  private Thread thRead = new WideCommReadThread();


  /** A thread class that is used to asynchronously read objects from the
   * stream and publish each received object on its channel.
   */
  class WideCommReadThread extends Thread {
    /**
     * Runs until thRead no longer refers to this thread or a non-recoverable error breaks the
     * loop. Received objects are published in arrival order on the reading thread itself.
     */
    public void run() {
      String entryPoint = "WideComm.WideCommReadThread.run() [" + this + "]";
      Object obj;
      internalLogDebug(entryPoint + "==> STARTING");
      mainLoop: while (thRead == this) {
        try {
          obj = readNextObject();
          // A single signed object is unwrapped, and its payload is published on the channel given
          // by its signature.
          if ((obj != null) && (obj instanceof SignedObject)) {
            int channelTemp = ((SignedObject)obj).getSignature();
            Object objTemp = ((SignedObject)obj).getObject();
            publish(objTemp, channelTemp);
            if (channelTemp == COMM_CHANNEL) {
              sendPublisherEvent(EVENT_READ_COMM_OBJECT, objTemp);
            } else {
              sendPublisherChannelSpecificEvent(EVENT_READ_OBJECT, objTemp, channelTemp);
            }
          } else if ((obj != null) && obj.getClass().isArray() && SignedObject.class.isAssignableFrom(obj.getClass().getComponentType())) {
            SignedObject[] signedObjs = (SignedObject[])obj;
            for (int i=0; i<signedObjs.length; i++) {
              int channelTemp = signedObjs[i].getSignature();
              Object objTemp = signedObjs[i].getObject();
              publish(objTemp, channelTemp);
              if (channelTemp == COMM_CHANNEL) {
                sendPublisherEvent(EVENT_READ_COMM_OBJECT, objTemp);
              } else {
                sendPublisherChannelSpecificEvent(EVENT_READ_OBJECT, objTemp, channelTemp);
              }
            }
          } else {
            // Anything else, including null, is published on channel 0. A null also causes a 300
            // ms pause so an empty source does not spin the loop.
            publish(obj, 0);
            sendPublisherChannelSpecificEvent(EVENT_READ_OBJECT, obj, 0);
            if (obj == null) {
              try {internalLogError("Received [null] Object, will sleep for 300 ms.."); sleep(300); } catch (InterruptedException ire) {}
            }
          }
        } catch (IWException iwe) {
          boolean doBreak = false;
          // Codes 113002, 113003 and 113004 keep the reader looping; any other code ends it.
          switch (iwe.getCode()) {
              case 113002:
                internalLogWarning(entryPoint + "==> [RecovereableException: " + iwe.getMessage() + "]  - Stream reader is alive.");
                continue mainLoop;
              case 113003:
                internalLogDebug(entryPoint + "==> WAITING [TimeOut]  - CONTINUE LOOPING");
                continue mainLoop;
              case 113004:
                internalLogDebug(entryPoint + "==> WAITING  - CONTINUE LOOPING");
                continue mainLoop;
              default:
                // If this is still the current reader, the failure is reported as an ERROR_READING
                // event. Otherwise a stop is in progress and the failure is only logged at info
                // level.
                if ((thRead != null) && (thRead == this)) {
                  sendPublisherEvent(EVENT_ERROR_READING, "ERRORE NELLA COMUNICAZIONE [1]");
                  internalLogError(entryPoint + "==> IWException ERROR [E2:" + iwe.getMessage()+ "] - Stream reader breaking!");
                  internalLogError(iwe);
                } else {
                  internalLogInfo(entryPoint + "==> IWException ERROR [E1:" + iwe.getMessage()+ "] - Stream reader breaking!");
                }
                doBreak = true;
            }
            if (doBreak) {
              break mainLoop;
            }
        } catch (Exception genExcep) {
          // Any other exception also ends the loop, after an ERROR_READING event.
          sendPublisherEvent(EVENT_ERROR_READING, "ERRORE SCONOSCIUTO NELLA COUNICAZIONE");
          internalLogError(entryPoint + "==> UNEXPECTED Exception ERROR [E3:" + genExcep.getMessage() + "] - Stream reader breaking! ==  VERIFY  ASAP");
          internalLogError(genExcep);
          break mainLoop;
        }
      }
      // Restarts only if this thread was not replaced or stopped while it ran, and only when
      // reconnection is configured.
      if (thRead == this && autoReconnect != 0 && autoReconnectDelay > 0) {
        internalLogDebug("RestarReading from duying Thread");
        try {
          try {
            sleep(autoReconnectDelay);
          } catch (InterruptedException ire) {}
          // Checked again after the delay because stopReading may have cleared thRead while this
          // thread slept.
          if (thRead == this) {
            sendPublisherEvent(EVENT_RESTARTING, null);
            thRead = null; //so startReading() does not see this thread as still reading
            // startReading runs its full retry loop on this exiting thread and starts a new reader
            // on success. If it fails, the exception is dropped and this thread simply ends.
            startReading();
          }
        } catch (IWException iwe) {
        }
      }
      internalLogDebug(entryPoint + "==> EXITING " + Thread.currentThread());
    }
  }

  /*===================================
   * GET - SET - IS  METHODS LOG
   *===================================*/
  public long getAutoReconnectDelay() {
    return autoReconnectDelay;
  }
  public int getAutoReconnect() {
    return autoReconnect;
  }
  public void setAutoReconnectDelay(long delay) {
    autoReconnectDelay = delay;
  }
  public void setAutoReconnect(int reconnect) {
    autoReconnect = reconnect;
  }
  public void setLoggingDebug(boolean loggingDebug) {
    this.loggingDebug = loggingDebug;
  }
  public boolean isLoggingDebug() {
    return loggingDebug;
  }
  public void setLoggingError(boolean loggingError) {
    this.loggingError = loggingError;
  }
  public boolean isLoggingError() {
    return loggingError;
  }
  public void setLoggingInfo(boolean loggingInfo) {
    this.loggingInfo = loggingInfo;
  }
  public boolean isLoggingInfo() {
    return loggingInfo;
  }
  public void setLoggingWarning(boolean loggingWarning) {
    this.loggingWarning = loggingWarning;
  }
  public boolean isLoggingWarning() {
    return loggingWarning;
  }

  /**
   * Each level's helpers log through the default logger only when that level's flag is set.
   */
  protected void internalLogDebug(String logMsg) {
    if (isLoggingDebug()) {
      LoggingService.getDefaultLogger().logDebug(this, logMsg);
    }
  }
  protected void internalLogDebug(Exception e) {
    if (isLoggingDebug()) {
      LoggingService.getDefaultLogger().logDebug(this, e);
    }
  }

  protected void internalLogWarning(String logMsg) {
    if (isLoggingWarning()) {
      LoggingService.getDefaultLogger().logWarning(this, logMsg);
    }
  }
  protected void internalLogWarning(Exception e) {
    if (isLoggingWarning()) {
      LoggingService.getDefaultLogger().logWarning(this, e);
    }
  }

  protected void internalLogInfo(String logMsg) {
    if (isLoggingInfo()) {
      LoggingService.getDefaultLogger().logInfo(this, logMsg);
    }
  }
  protected void internalLogInfo(Exception e) {
    if (isLoggingInfo()) {
      LoggingService.getDefaultLogger().logInfo(this, e);
    }
  }

  protected void internalLogError(String logMsg) {
    if (isLoggingError()) {
      LoggingService.getDefaultLogger().logError(this, logMsg);
    }
  }
  protected void internalLogError(Exception e) {
    if (isLoggingError()) {
      LoggingService.getDefaultLogger().logError(this, e);
    }
  }

    /**
     * True only for a started reader that has not yet finished; an unstarted or cleared thRead
     * gives false.
     */
    public boolean isReadingOn() {
        if (thRead != null && thRead.isAlive()) {
            return true;
        } else {
            return false;
        }
    }
    
  public WideCommStats getWideCommStats() {
    return wideCommStats;
  }

  /*===========================================
   * SpecializedLazyQueue IMPLEMENTATION METHODS
   *===========================================*/

  public void enqueue(int channel, Object objectToEnqueue) throws Exception {
    // The first enqueue or lazy-enqueuer call creates and starts the queue through initQueue;
    // later calls reuse it.
    if (queue == null) {
      initQueue();
    }
    queue.enqueue(channel, objectToEnqueue);
  }

  public void enqueue(int channel, String bundleId, Object objectToEnqueue) throws Exception {
    if (queue == null) {
      initQueue();
    }
    queue.enqueue(channel, bundleId, objectToEnqueue);
  }

  public void enqueue(Enqueuer enqueuer, int channel, String bundleId, Object objectToEnqueue) throws Exception {
    if (queue == null) {
      initQueue();
    }
    queue.enqueue(enqueuer, channel, bundleId, objectToEnqueue);
  }

  public void addLazyEnqueuer(LazyEnqueuer notifier) throws Exception {
    if (queue == null) {
      initQueue();
    }
    queue.addLazyEnqueuer(notifier);
  }

  public void removeLazyEnqueuer(LazyEnqueuer notifier) throws Exception {
    if (queue == null) {
      initQueue();
    }
    queue.removeLazyEnqueuer(notifier);
  }

    /*===================================
     * STATISTICS, TUNING, QUEUE & VALIDATION MEMBERS
     *===================================*/
    
    boolean statOn = true;
    
    /**
     * Ritorna true se sono abilitate le stadistiche
     */
    public boolean isStatOn() {
        return statOn;
    }
    /**
     * Permette di abilitare la raccolta della stadistiche...
     * @param statOn
     */
    public void setStatOn(boolean statOn) {
        this.statOn = statOn;
    }
    
    /**
     * Static, so one setting covers every instance. setAllStatOn, though an instance method,
     * changes it for all instances.
     */
    public static boolean allStatOn = true; 
    /**
     * Ritorna true se sono abilitate le stadistiche
     */
    public boolean isAllStatOn() {
        return allStatOn;
    }
    /**
     * Permette di abilitare la raccolta della stadistiche...
     * @param allStatOn
     */
    public void setAllStatOn(boolean allStatOn) {
        WideComm.allStatOn = allStatOn;
    } 
    
    /**
     * Passed to WideCommQueue when initQueue runs, so later setter calls do not reach a queue that
     * already exists.
     */
    protected int tuningChanels = 28;
    protected String tuningNid = "442";
    protected byte tuningIndex = -1;
    
    /**
     * Defaults written to the log line in initQueue: publish interval 200, 0 send retries, and at
     * most 10000 queued items.
     */
    protected long queuePublishInterval=200;
    protected int queueDefaultSendRetry = 0;
    protected int maxQueueSize=10000;
    protected int maxBulkPublishMessages = 0;
    
    public long getQueuePublishInterval() { return queuePublishInterval; }
    public int getMaxQueueSize() { return maxQueueSize; }
    public int getQueueDefaultSendRetry() { return queueDefaultSendRetry; }
    public int getMaxBulkPublishMessages() { return maxBulkPublishMessages; }
    
    /**
     * Validation is on by default, but with no validator set, validate still accepts every object.
     */
    protected boolean validationEnabled = true;
    protected WideCommValidator wideCommValidator;

    public boolean isValidationEnabled() {
        return validationEnabled;
    }

    public void setValidationEnabled(boolean validationEnabled) {
        this.validationEnabled = validationEnabled;
    }

    public WideCommValidator getWideCommValidator() {
        return wideCommValidator;
    }

    public void setWideCommValidator(WideCommValidator wideCommValidator) {
        this.wideCommValidator = wideCommValidator;
    }
}
