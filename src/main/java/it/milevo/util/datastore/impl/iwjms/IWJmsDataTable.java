/*
 * Implements a data table fed over JMS: subscribe and unsubscribe requests for keys are queued,
 * drained by a daemon dequeuer thread and sent as MapMessages on a queue, while updates arrive as
 * MapMessages on a topic and are forwarded to the table. The on* hooks record one JmsOperation per
 * key in subscribeQueue and subscribeHash, both guarded by the subscribeQueue monitor, and wake
 * the dequeuer through dummyWait. The dequeuer runs operations singly or in batches, either inline
 * or on threads in the current thread group. Requests are either fire-and-forget or request-reply,
 * and a reply's values are converted to the column types. Start-up builds per-column caches from
 * the XML meta data (JMS name to index, target class, String constructor, date flag), and message
 * parsing, reply reading and normalizeObjectsType all index into them. A JMS connection error
 * starts a recovery thread that terminates and re-initializes the connections until it succeeds.
 */
package it.milevo.util.datastore.impl.iwjms;

import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.datastore.ColumnMetaData;
import it.milevo.util.datastore.DataTableImpl;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.datastore.DataTableXmlUtil;
import it.milevo.util.datastore.SimpleDataTranslator;
import it.milevo.util.datastore.TableMetaData;
import it.milevo.util.datastore.TestDataTableListener;
import it.milevo.util.logging.LoggingService;
import it.milevo.util.tuning.TuningService;

import java.lang.reflect.Constructor;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueRequestor;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * DataTable implementation connected to a JMS server: subscription requests are sent on a queue,
 * updates are received from a topic.<br>
 * Column meta data are loaded from the XML definition file (see {@link DataTableXmlUtil}).
 */

public class IWJmsDataTable extends DataTableImpl implements MessageListener, ExceptionListener {

    /**
     * Separates the id=value pairs of a multi-key update string; StringTokenizer treats it as a
     * delimiter character and skips empty tokens.
     */
    public static String INTRA_VALUES_SEPARATOR = "|";

    /**
     * Separates the JMS id from the value inside each pair; only its first occurrence splits, so a
     * value may itself contain it.
     */
    public static String INT0_VALUES_SEPARATOR = "=";


    /**
     * Values of the IW_REQUEST_TYPE property on queue requests: single-key add and remove, and the
     * multiple forms whose subject is the comma-joined, translated key list.
     */
    public static String SUBSCRIPTION_ADD = "SUBSCRIBE";

    public static String SUBSCRIPTION_REMOVE = "UNSUBSCRIBE";

    public static String SUBSCRIPTION_MULTIPLE_ADD = "MULTIPLE_SUBSCRIBE";

    public static String SUBSCRIPTION_MULTIPLE_REMOVE = "MULTIPLE_UNSUBSCRIBE";

    /**
     * Values of the UPDATE_TYPE property of topic messages, matched in onMessage after
     * upper-casing, so "masync" counts as MASYNC; ASYNC and MASYNC mark asynchronous updates,
     * HISTORY and MHISTORY mark history updates, and MASYNC, M and MHISTORY carry many keys in one
     * message.
     */
    public static String ASYNC_UPDATE_FLAG = "ASYNC";

    public static String MASYNC_UPDATE_FLAG = "MASYNC";

    public static String MULTI_UPDATE_FLAG = "M";
    
    public static String HISTORY_UPDATE_FLAG = "HISTORY";

    public static String MHISTORY_UPDATE_FLAG = "MHISTORY";
    
    
    /**
     * Property naming the requesting class, set to this object's runtime class name on every
     * request.
     */
    public static String CLIENT_CLASS = "IW_CLIENT_CLASS";

    /**
     * Property read from topic messages to choose between plain, asynchronous and history
     * delivery, and between the single-key and multi-key layouts.
     */
    public static String UPDATE_TYPE = "IW_UPDATE_TYPE";


    /**
     * Holds the subject: on requests the downstream-translated key or key list, on single-key
     * topic updates the subject that getKey turns back into a table key.
     */
    public static String SUBJECT_PROPERTY = "IW_SUBJECT";

    /**
     * Integer property of replies; any value other than 0 makes the reply checks throw an
     * IWException whose text joins this code and the ERROR_MSG property.
     */
    public static String ERROR_CODE = "IW_ERROR_ID";

    public static String ERROR_MSG = "IW_ERROR_MSG";
    
    /**
     * Event ids handed to the tuning service around each request; the third slot is set to the
     * table id when the table starts.
     */
    private String[] JMS_SUBSCRIBE_EVENT_IDS = { "IWJmsDataTable", "subscribe", null };

    private String[] JMS_UNSUBSCRIBE_EVENT_IDS = { "IWJmsDataTable", "unsubscribe", null };

    private String[] JMS_MULTIPLESUBSCRIBE_EVENT_IDS = { "IWJmsDataTable", "multipleSubscribe", null };

    private String[] JMS_MULTIPLEUNSUBSCRIBE_EVENT_IDS = { "IWJmsDataTable", "multipleUnsubscribe", null };

    /**
     * Connection for requests, used both by the shared single-thread session and by each
     * per-operation session in multi-thread mode.
     */
    private QueueConnection queueConnection;

    /**
     * Shared session, created lazily by checkOutQueueSession in single-thread mode and nulled by
     * terminate so the next checkout builds one on the new connection.
     */
    private QueueSession queueSession;

    /**
     * Shared sender on queueSession, used only in single-thread mode; checkInQueueSender leaves it
     * open.
     */
    private QueueSender queueSender;

    private Queue queue;

    /**
     * Connection and session carrying the topic subscription whose listener is onMessage.
     */
    private TopicConnection topicConnection;

    private TopicSession topicSession;

    private Topic topic;

    /**
     * Default JNDI factory class; setInitialContextFactory ignores null or blank values, so this
     * stays in effect unless a real name is given.
     */
    private String initialContextFactory = "com.sun.jndi.fscontext.RefFSContextFactory";

    /**
     * JNDI names looked up for the two connection factories; their setters keep the current name
     * when given null or blank text.
     */
    private String queueConnectionFactory = "QueueConnectionFactory";

    private String topicConnectionFactory = "TopicConnectionFactory";

    private Context jndiContext;

    private QueueConnectionFactory qcf;

    private TopicConnectionFactory tcf;

    private String providerURL;

    private String queueName;

    private String topicName;

    /**
     * Name of the column meta-data attribute whose value is the JMS map name of that column; when
     * null the column id is used as the map name.
     */
    private String jmsNidAttributeName;

    /**
     * Path of the XML column definition, loaded on demand by getTableMetaData.
     */
    private String xmlMetaDataDefPath;
    /**
     * Optional second definition file; when set, both paths are passed together to
     * loadXmlMetaData.
     */
    private String xmlMetaDataDefPathDiff;
    

    /**
     * Column index of the key, -1 before start and again after stop; async rows and subscribe
     * replies get the key written into this slot.
     */
    private byte keyIndex = -1;

    /**
     * Converts between table keys and JMS subjects in both directions; null means keys and
     * subjects are the same string.
     */
    private SimpleDataTranslator simpleDataTranslator;

    /**
     * When true, failed conversions in normalizeObjectsType keep the raw value without logging a
     * warning.
     */
    private boolean conversionWarningsDisabled;

    /**
     * When true, the unsubscribe hooks only log and queue nothing, so subscriptions stay open on
     * the server.
     */
    private boolean unsubscribeDisabled;

    /**
     * Chooses how the dequeuer drains the queue: true sends the whole queue as one multiple
     * request per direction, false runs one operation per loop.
     */
    private boolean multipleRequestEnabled = true;

    /**
     * Pending operation per key, guarded together with subscribeQueue by the subscribeQueue
     * monitor. An entry stays until its operation has finished, so a later request for the same
     * key flips that operation instead of queuing a second one.
     */
    Hashtable subscribeHash = new Hashtable();

    /**
     * Operations waiting for the dequeuer, in arrival order; the dequeuer removes them before
     * running them, while subscribeHash keeps them reachable for flips.
     */
    Vector subscribeQueue = new Vector();

    /**
     * When true each operation or batch runs on its own thread in operationsThreadGroup with its
     * own queue session and sender; when false everything runs on the dequeuer thread over one
     * shared session and sender.
     */
    boolean multiThreadEnabled;

    /**
     * Thresholds on the active thread count of operationsThreadGroup checked when a new operation
     * is queued: with the defaults, above 150 an error is logged, above 3000 the request is
     * rejected with an IWException.
     */
    int blockedItemsLimitForWarning = 150;

    int blockedItemsLimitForError = 3000;

    /**
     * Pattern used by getDateFormat to turn date strings into epoch milliseconds.
     */
    private static String dateFormat = "dd/MM/yyyy HH:mm:ss";

    /**
     * Group holding the operation threads of the current run; its activeCount drives the queueing
     * limits and the dequeuer's back-off.
     */
    private ThreadGroup operationsThreadGroup;

    /**
     * Groups of earlier runs, kept so their leftover threads can be stopped or destroyed through
     * the public methods further down.
     */
    private Vector oldOperationsThreadGroups = new Vector();
    
    /**
     * Column meta data, loaded on demand and cleared on stop so a restart reads the XML again.
     */
    TableMetaData tableMetaData;

    /**
     * Current dequeuer; each JMSAsyncThread loops only while this field refers to it, so replacing
     * or nulling it retires the old thread.
     */
    JMSAsyncThread jmsThread;

    /**
     * Target class of each column, read by normalizeObjectsType.
     */
    Class[] cMDClasses;

    /**
     * Marks columns whose PRESENTATIONTYPE attribute names a Date class, so numeric values there
     * are parsed from date strings.
     */
    boolean[] isDateField;

    /**
     * String-argument constructor per column for classes other than String and Number; null when
     * the class has none.
     */
    Constructor[] cMDClassesStringConstructor;

    /**
     * JMS map name per column, or null for a column with no JMS attribute; values are read from
     * messages by these names, in column order.
     */
    String[] jmsAttributes;

    /**
     * Reverse of jmsAttributes: JMS map name to Integer column index, used when parsing multi-key
     * update strings.
     */
    Map nidToIndexCache;
    
    // shown in the names of the dequeuer threads
    private int dequeuerCount;
 
    
    /**
     * Leaves every setting at its field default; the JMS names, paths and translator must be set
     * through setters before start.
     */
    public IWJmsDataTable() {
    }

    
    /**
     * Creates an instance if IWJmsDataTable, to connect to a JMS service to receive and send data following parameters as specified.
     * 
     * @param initialContextFactory JNDI  Initial ContextFactory class name used to contact the JNDI server of the JMS facilities.
     * @param providerURL URL for connection to JNDI server (e.g. <code>smqp://jms.example:4000/timeout=10000</code>).
     * @param queueName JMS Queue name used to send requests to the server (e.g. <code>ClientRequestQueue</code>
     * @param topicName JMS Topic name to receiver request responses (e.g. <code>feeder_tick</code>).
     * @param simpleDataTranslator Translator able to translate 'subject-based' topic names to DataTable compatible keys; set this to null if DataTable Keys are same as topic subject.
     * @param jmsNidAttributeName JMS message attribute used to specify the 'column id' identifier (if this is null, attribute IDs are considered as same as columns).
     * @param columnsMetaDataXmlDefFilePath DataTable colums meta-data definition xml file path.
     */
    public IWJmsDataTable(String initialContextFactory, String providerURL, String queueName, String topicName, SimpleDataTranslator simpleDataTranslator, String jmsNidAttributeName, String columnsMetaDataXmlDefFilePath) {
        // Goes through the setter, so a null or blank argument only logs an error and keeps the
        // default factory.
        setInitialContextFactory(initialContextFactory);
        this.providerURL = providerURL;
        this.queueName = queueName;
        this.topicName = topicName;
        this.simpleDataTranslator = simpleDataTranslator;
        this.jmsNidAttributeName = jmsNidAttributeName;
        this.xmlMetaDataDefPath = columnsMetaDataXmlDefFilePath;
    }
    /**
     * Loads once and caches; when loading throws, the exception is dropped and null is returned,
     * and the next call tries again because the field is still null. With no path set the result
     * is null.
     */
    public TableMetaData getTableMetaData() {
        if (tableMetaData == null && xmlMetaDataDefPath != null) {
            try {
                if (xmlMetaDataDefPathDiff==null)
                    tableMetaData = DataTableXmlUtil.loadXmlMetaData(xmlMetaDataDefPath);
                else
                    tableMetaData = DataTableXmlUtil.loadXmlMetaData(new String[] {xmlMetaDataDefPath, xmlMetaDataDefPathDiff});
            } catch (IWException e) {
            }
        }
        return tableMetaData;
    }
	
    /**
     * Queues a subscribe operation for the passed keys.
     */
    public void directSubscribe(Object[] keyValues) throws IWException {
        // Calls the hook directly, so only the queueing and wake-up done in onSubscribe take
        // place.
        onSubscribe(keyValues);
    }

    /**
     * DataTable method background implementation overridden to queue a subscribe operation and wake the dequeuer thread.
     */
    protected void onSubscribe(Object[] keyValues) throws IWException {
        if (isLoggingDebug())
            internalLogDebug("onSubscribe: " + DataTools.arrayToString(keyValues));
        // Wakes the dequeuer only when a new operation was queued; when one was already pending
        // for the key it was just flipped to subscribe and the dequeuer reaches it anyway. Key
        // errors from addSubscribeOper propagate to the caller.
        if (addSubscribeOper(keyValues)) {
            synchronized (dummyWait) {
                dummyWait.notifyAll();
            }
        }

    }

    /**
     * DataTable method background implementation overridden to queue multiple subscribe operations and wake the dequeuer thread.
     */
    protected void onMultipleSubscribe(Object[][] keysArray) throws IWException {
        if (isLoggingDebug())
            internalLogDebug("onMultipleSubscribe: " + DataTools.arrayToString(keysArray));
        // A null array queues nothing; each row is tried on its own, and a row rejected with
        // IWException (null key or too many threads) is skipped, having already been logged, so
        // the other keys still get queued.
        if (keysArray == null)
            return;
        boolean go = false;
        for (int i = 0; i < keysArray.length; i++) {
            try {
                if (addSubscribeOper(keysArray[i])) {
                    go = true;
                }
            } catch (IWException e) {
            } catch (Exception e) {
                internalLogError("Errorre non gestito: " + e.getMessage());
                internalLogError(e);
            }
        }
        if (isLoggingDebug())
            internalLogDebug("onMultipleSubscribe: subscribeQueue==>" + DataTools.arrayToString(subscribeQueue));

        // One notify covers the whole batch; with multiple requests enabled the dequeuer then
        // sends every queued key together.
        if (go) {
            synchronized (dummyWait) {
                dummyWait.notifyAll();
            }
        }

    }

    /**
     * Queues an unsubscribe operation for the passed keys.
     */
    public void directUnsubscribe(Object[] keyValues) throws IWException {
        // Goes through the hook, so unsubscribeDisabled still applies.
        onUnsubscribe(keyValues);
    }

    /**
     * DataTable method background implementation overridden to queue an unsubscribe operation and wake the dequeuer thread.
     */
    protected void onUnsubscribe(Object[] keyValues) throws IWException {
        if (isLoggingDebug())
            internalLogDebug("subscribe: " + DataTools.arrayToString(keyValues));
        // With unsubscribing disabled nothing is queued and a pending operation for the key keeps
        // its current direction.
        if (isUnsubscribeDisabled()) {
            internalLogInfo("Unsubsribe disabled for [" + getId() + "]:  " + DataTools.arrayToString(keyValues));
            return;
        }
        if (addUnsubscribeOper(keyValues)) {
            synchronized (dummyWait) {
                dummyWait.notifyAll();
            }
        }
    }

    /**
     * DataTable method background implementation overridden to queue multiple unsubscribe operations and wake the dequeuer thread.
     */
    protected void onMultipleUnsubscribe(Object[][] keysArray) throws IWException {
        if (isLoggingDebug())
            internalLogDebug("onMultipleUnsubscribe: " + DataTools.arrayToString(keysArray));
        if (isUnsubscribeDisabled()) {
            internalLogInfo("Unsubsribe disabled for [" + getId() + "]:  " + DataTools.arrayToString(keysArray));
            return;
        }
        if (keysArray == null)
            return;
        // Same per-row handling as onMultipleSubscribe: rejected keys are skipped and the dequeuer
        // is woken once if anything new was queued.
        boolean go = false;
        for (int i = 0; i < keysArray.length; i++) {
            try {
                if (addUnsubscribeOper(keysArray[i])) {
                    go = true;
                }
            } catch (IWException e) {
            } catch (Exception e) {
                internalLogError("Errorre non gestito: " + e.getMessage());
                internalLogError(e);
            }
        }
        if (go) {
            synchronized (dummyWait) {
                dummyWait.notifyAll();
            }
        }
    }

    /**
     * Adds a subscribe operation for the passed key to the operation queue (in a thread-safe way);
     * an operation already pending for the same key is turned into a subscribe.
     * 
     * @param keyValues the key values, the first one is the key
     * @return true if a new operation was added to the queue.
     * @throws IWException
     */
    protected boolean addSubscribeOper(Object[] keyValues) throws IWException {
        boolean added = false;
        // keyValues must be non-empty and its first element a String or null; other types fail
        // with ClassCastException.
        String key = (String) keyValues[0];
        // A null key is logged and rejected before the lock is taken.
        if (key == null) {
            IWException iwe = new IWException("NULL key not allowed.", 111000);
            internalLogError(iwe);
            throw iwe;
        }
        // Lookup and insert happen under one lock, so two callers for the same key cannot both
        // create operations.
        synchronized (subscribeQueue) {
            JmsOperation oper = (JmsOperation) subscribeHash.get(key);
            // A pending or running operation is reused: setting its flag is enough, since
            // JmsOperation and MultipleJmsOperations compare the flag after their request and run
            // again in the new direction when it changed. Example: unsubscribe X is queued, then
            // subscribe X arrives before it runs; one operation remains and it subscribes.
            if (oper != null) {
                oper.subscribe = true;
            } else {
                // Limits apply only when a new operation would be created; flipping an existing
                // one always passes. Outside multi-thread mode the code here starts no threads in
                // the group, so these checks do not trigger.
                if (operationsThreadGroup.activeCount() > blockedItemsLimitForError) {
                    internalLogError("Too many threads for " + getId());
                    throw new IWException("Too many threads", 111000);
                } else if (operationsThreadGroup.activeCount() > blockedItemsLimitForWarning) {
                    internalLogError("Threads are over warning limit for " + getId()+ " #:"+operationsThreadGroup.activeCount());
                }
                // The new operation goes on the queue tail and into the hash; the caller uses the
                // true result to wake the dequeuer.
                oper = new JmsOperation(true, key);
                subscribeQueue.add(oper);
                subscribeHash.put(key, oper);
                added = true; 
            }
        }
        return added;
    }

    /**
     * Adds an unsubscribe operation for the passed key to the operation queue (in a thread-safe way);
     * an operation already pending for the same key is turned into an unsubscribe.
     * 
     * @param keyValues the key values, the first one is the key
     * @return true if a new operation was added to the queue.
     * @throws IWException
     */
    protected boolean addUnsubscribeOper(Object[] keyValues) throws IWException {
        boolean added = false;
        String key = (String) keyValues[0];
        if (key == null) {
            IWException iwe = new IWException("NULL key not allowed.", 111000);
            internalLogError(iwe);
            throw iwe;
        }
        // Mirror of addSubscribeOper with the flag set to false; the return inside the lock gives
        // the same result as returning after it.
        synchronized (subscribeQueue) {
            JmsOperation oper = (JmsOperation) subscribeHash.get(key);
            if (oper != null) {
                oper.subscribe = false;
            } else {
                if (operationsThreadGroup.activeCount() > blockedItemsLimitForError) {
                    internalLogError("Too many threads for " + getId());
                    throw new IWException("Too many threads", 111000);
                } else if (operationsThreadGroup.activeCount() > blockedItemsLimitForWarning) {
                    internalLogError("Threads are over warning limit for " + getId()+ " #:"+operationsThreadGroup.activeCount());
                }
                oper = new JmsOperation(false, key);
                subscribeQueue.add(oper);
                subscribeHash.put(key, oper);
                added = true; 
            }
            return added;      
        }
    }


    /**
     * Order matters: a running table is stopped first, then a fresh thread group and dequeuer are
     * made, JMS is connected, the column caches are built and the key checked, and only then does
     * the dequeuer start, so it never reads caches from an earlier run.
     */
    protected void beforeStartDataTable() throws IWException
    {
        // Prima werifica lo stato attuale.
        if (isStarted()) {
            try {
                // A failing stop is logged and start-up continues.
                stopDataTable();
            } catch (Exception e) {
                internalLogError(e);
            }
        }
        
        // Threads of the previous run may still be working; their group is kept aside rather than
        // reused, so activeCount on the new group starts from zero.
        if (operationsThreadGroup != null) {
            oldOperationsThreadGroups.add(operationsThreadGroup);
        }
        operationsThreadGroup = new YoThreadGroup();
        // Assigning a new dequeuer object here already ends the loop of any older dequeuer still
        // running.
        jmsThread = new JMSAsyncThread();

        // Quindi inizializza
        initialize();
        
        // Start-up needs meta data here: a null result from getTableMetaData ends it with a
        // NullPointerException.
        ColumnMetaData[] metaDatas = this.getTableMetaData().getColumnsMetaData();
        nidToIndexCache = new HashMap();
        // All per-column arrays are sized by the column count and indexed the same way as the
        // meta-data array.
        jmsAttributes = new String[this.getTableMetaData().getColumnsCount()];
        cMDClasses = new Class[jmsAttributes.length];
        isDateField = new boolean[jmsAttributes.length];
        
        cMDClassesStringConstructor = new Constructor[jmsAttributes.length];
        
        // The index is a byte, like keyIndex and the column indexes forwardMessage passes to
        // update.
        for (byte i = 0; i < metaDatas.length; i++) {
            // When several columns are flagged as key, the last one wins after a warning.
            if (metaDatas[i].isKey()) {
                if (keyIndex >=0)
                    internalLogWarning("MetaData defined more than one key! getting the last one");
                keyIndex = i;
            }
            // With a nid attribute name only columns carrying that attribute get a JMS name; the
            // rest keep null and are never filled from messages.
            if (jmsNidAttributeName != null) {
                String value = (String) metaDatas[i].getAttribute(jmsNidAttributeName);
                if (value != null) {
                    nidToIndexCache.put(value, new Integer(i));
                    jmsAttributes[i] = value;
                }

            } else {
                nidToIndexCache.put(metaDatas[i].getId(), new Integer(i));
                jmsAttributes[i] = metaDatas[i].getId();
            }
 
            cMDClasses[i] = metaDatas[i].getClassType();

            // String needs no conversion and Number is abstract, so neither gets a constructor; a
            // class without a public String constructor leaves the slot null and its values pass
            // through unconverted.
            if (cMDClasses[i] != null && cMDClasses[i] != String.class && cMDClasses[i] != Number.class) {
                try {
                    cMDClassesStringConstructor[i] = cMDClasses[i].getConstructor(String.class);
                } catch (Exception e) {
                    ;
                }
            }

            // A PRESENTATIONTYPE attribute naming Date or a subclass marks the column as a date;
            // an unloadable class name is logged and leaves the flag false.
            String presentationTypeClassStr = (String)metaDatas[i].getAttribute("PRESENTATIONTYPE");
            if (presentationTypeClassStr != null) {
                try {
                    Class presentationTypeClass = Class.forName(presentationTypeClassStr);
                    
                    isDateField[i] = presentationTypeClass != null && Date.class.isAssignableFrom(presentationTypeClass); 
                } catch (Exception e) {
                    internalLogError(e);
                }
            }
            


        }
        
        // A table without a key column cannot start; the dequeuer created above is not started.
        if (keyIndex<0) {
            internalLogError("MetaData defined no key!");
            throw new IWException("MetaData defined no key!",112003);
        }
        
        // Da ultimo fa partire il thread.
        jmsThread.setName("JMS Dequeuer Thread ("+dequeuerCount+") for ["+getId()+"] "+jmsThread.getName());
        // As a daemon thread the dequeuer does not keep the JVM alive on its own.
        jmsThread.setDaemon(true);
        jmsThread.start();
        
        //Vengono registrati gli ids del Profiler
        try {
            // Fills the third slot of the tuning ids with the table id; an Error raised here is
            // logged and start-up goes on.
            JMS_SUBSCRIBE_EVENT_IDS[2] = this.getId();
            JMS_UNSUBSCRIBE_EVENT_IDS[2] = this.getId();
        } catch (Error e) {
            internalLogError(e);
        }
    }
    
    protected void afterStopDataTable() throws IWException
    {
        // Nulling jmsThread makes the dequeuer leave its loop at its next check; a dequeuer
        // blocked on dummyWait leaves only after being woken.
        jmsThread = null;

        try {
            // Meta data and key index are reset so the next start reloads the XML and finds the
            // key afresh, and pending operations are dropped. subscribeHash gets a new object
            // while operation threads still running keep the old one they were handed, so their
            // removals no longer reach the new map.
            this.tableMetaData = null;
            keyIndex = -1;
            subscribeHash = new Hashtable();
            subscribeQueue.clear();        
            // terminate catches failures of each close itself; a JMSException reaching here is
            // wrapped in an IWException.
            terminate();
        }
        catch (javax.jms.JMSException jmse){
            LoggingService.getDefaultLogger().logError(this, "Errore Jms durante la chiusura del datatable.");
            throw new IWException("Errore Jms durante la chiusura del datatable.",112000, jmse);            
        }
    }    
   

    
    /*
     * 
     * JMS 'connection' methods
     * 
     */
    
    /**
     * JMS implementation overridden to catch and recover JMS Exception on the JMS Server session.
     */
    public void onException(JMSException jmsException) {
        // Registered on both connections. A recovery thread is started only when none is alive, so
        // errors during a running recovery are just logged.
        internalLogError(jmsException);
        if (!isRecovering()) {
            jmsRecoveryThread = new IWJmsDataTable.JMSRecoveryThread();
            jmsRecoveryThread.start();
        }
    }

    /**
     * JMS implementation overridden to manage received messages.
     * Single and multiple updates carried by a MapMessage are forwarded to the table.
     */
    public void onMessage(Message msg) {
        // Anything that is not a MapMessage, including null, leaves mapMessage null and is dropped
        // after the optional debug dump.
        MapMessage mapMessage = null;
        if (msg != null && msg instanceof MapMessage) 
            mapMessage= (MapMessage)msg;

        try
        {
            // Debug dump of every property and every map entry of the message.
            if (isLoggingDebug()) {
                String logLine = "onMessage: ";
                Enumeration propNames = msg.getPropertyNames();
                while(propNames.hasMoreElements()) {
                    String propName = (String)propNames.nextElement();
                    logLine += "[" + propName + "=" + msg.getObjectProperty(propName) + "]";
                }
                
                if (mapMessage != null) {
                    Enumeration mapNames = mapMessage.getMapNames();
                    while(mapNames.hasMoreElements()) {
                        String mapKey = (String)mapNames.nextElement();
                        logLine += "<" + mapKey + "=" + mapMessage.getObject(mapKey) + ">";
                    }
                }
                
                if (isLoggingDebug())
                    LoggingService.getDefaultLogger().logDebug(this, "dummy ====> "+logLine);
            }
            
            if (mapMessage == null) {
                if (isLoggingDebug())
                    internalLogDebug("Not a MapMessage!");
                return;
            }

            
            boolean isAsync = false;
            boolean isMulti = false;
            boolean isHistory = false;

            // Check if it is ASYNC and get exchange
            String updateType = msg.getStringProperty(UPDATE_TYPE);   
            if (updateType != null && updateType.toUpperCase().equals(ASYNC_UPDATE_FLAG)) // ASYNH && !SMULTI!!!
                isAsync = true;
            else if (updateType != null && updateType.toUpperCase().equals(MASYNC_UPDATE_FLAG)) { // ASYNH && MULTI!!!
                isAsync = true;
                isMulti = true;
            } else if (updateType != null && updateType.toUpperCase().equals(MULTI_UPDATE_FLAG)) // SYNCH && MULTI!!!
                isMulti = true;
            else if (updateType != null && updateType.toUpperCase().equals(HISTORY_UPDATE_FLAG)) // HISTORY && !MULTI!!!
                isHistory= true;
            else if (updateType != null && updateType.toUpperCase().equals(MHISTORY_UPDATE_FLAG)) { // HISTORY && MULTI!!!
                isHistory = true;
                isMulti = true;
            }
            
            
            // Single-key layout: the subject property is translated back to a table key and one
            // value per column is read by its JMS name; a subject that yields no key drops the
            // message.
            if (!isMulti) {
                String subject = msg.getStringProperty(SUBJECT_PROPERTY);
    
                String key = getKey(subject);
    
                if (key == null) {
                    if (isLoggingDebug())
                        internalLogDebug("Unknown subject!");
    
                    return;
                }
                Object[] dummy = new Object[jmsAttributes.length];
                
                for (int i = 0; i < jmsAttributes.length; i++) {
                    if (jmsAttributes[i] != null)
                        dummy[i] = mapMessage.getObject(jmsAttributes[i]);
                }
                
                // Converts the read values to the column classes, turning empty strings into null.
                dummy = normalizeObjectsType(dummy);
                
                // UPDATE when neither flag is set, otherwise ASYNC when async is set, else
                // HISTORY.
                byte updateTypeByte = (!isAsync && !isHistory) ? UPDATE_TYPE_UPDATE : (isAsync) ? UPDATE_TYPE_ASYNC : UPDATE_TYPE_HISTORY;         
                forwardMessage(key, dummy, updateTypeByte);
            }
            else 
                for(Enumeration eKeys = mapMessage.getMapNames(); eKeys.hasMoreElements();) {
                    String key = (String) eKeys.nextElement();
    
                    String message = (String)mapMessage.getObject(key);
                    Object[] dummy = convertiMultiMsgToArray(message);
                    byte updateTypeByte = (!isAsync && !isHistory) ? UPDATE_TYPE_UPDATE : (isAsync) ? UPDATE_TYPE_ASYNC : UPDATE_TYPE_HISTORY;         
                    forwardMessage(key, dummy, updateTypeByte);
                }
        }
        catch (javax.jms.JMSException jex) {
            // A JMS read failure is printed to standard error and the message is dropped.
            jex.printStackTrace();
        }
    }
    
    /**
     * Counts non-null values to pick the delivery shape. Example: row [null, "5", null, "7"] in a
     * plain update gives indexes [1, 3] and values ["5", "7"] in one update call; a row holding
     * only "5" at index 1 gives update(key, 1, "5"); an all-null row sends nothing.
     */
    private void forwardMessage(String key, Object[] dummy, byte updateType){
        int count = 0;
        if (dummy != null)
            for (int i = 0; i < dummy.length; i++)
                if (dummy[i] != null)
                    count++;
        if (count == 0) {
            internalLogDebug("Nothing to update!");
            return;
        }
        // Async and history updates deliver the whole row with the key written into the key
        // column, replacing any value the message had there.
        if (updateType == UPDATE_TYPE_ASYNC || updateType == UPDATE_TYPE_HISTORY) {
            dummy[keyIndex] = key;
            asyncUpdate(this, dummy, updateType);
        } else if (count == 1) {
            for (byte i = 0; i < dummy.length; i++) {
                if (dummy[i] != null) {
                    update(this, new Object[] {key}, i , dummy[i]);
                    return;
                }
            }
        } else {
            // Several values are compacted into parallel arrays of values and their column
            // indexes, in column order.
            Object[] values = new Object[count];
            byte[] indexes = new byte[count];
            byte k = 0;
            for (byte i = 0; i < dummy.length; i++) {
                if (dummy[i] != null) {
                    values[k] = dummy[i];
                    indexes[k++] = i;
                }
            }
            update(this, new Object[] {key}, indexes, values);
        }

    }


    // Per multi
    private Object[] convertiMultiMsgToArray(String text) {

        // Example: "A=1.5||B=|C=3|junk" sets A to "1.5" and B to "" (null after normalizing); the
        // empty token is skipped, C is ignored unless nidToIndexCache knows it, and "junk" is
        // ignored for lacking '='.
        StringTokenizer st = new StringTokenizer(text, INTRA_VALUES_SEPARATOR);

        Object[] dummy = new Object[jmsAttributes.length];


        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            int index = token.indexOf(INT0_VALUES_SEPARATOR);

            if (index >= 0) {
                String jmsID = token.substring(0, index);
                String value = token.substring(index+1, token.length());
                Object indexObj = nidToIndexCache.get(jmsID);
    
                if (indexObj != null)
                    dummy[((Integer)indexObj).intValue()] = value;
            }
        }
        
        // Values start as strings and are converted to the column classes here, as for single-key
        // updates.
        dummy = normalizeObjectsType(dummy);
        
        return dummy;
    }

    /**
     * Starts a fresh dequeuer and makes it current; the old one stops at its next loop check, or
     * after its next wake-up if it is waiting on dummyWait.
     */
    public void switchToNewDequeuer(){
        jmsThread = new JMSAsyncThread();
        jmsThread.setName("JMS Dequeuer Thread ("+dequeuerCount+") for ["+getId()+"] "+jmsThread.getName());
        jmsThread.setDaemon(true);
        jmsThread.start();            
    }
    
    /**
     * True while the latest recovery thread is still running.
     */
    public boolean isRecovering(){
        return jmsRecoveryThread != null && jmsRecoveryThread.isAlive();
    }
    /**
     * Pause between recovery attempts, in milliseconds, as passed to Thread.sleep.
     */
    public long getTimeBetweenJMSRecovery() {
        return timeBetweenJMSRecovery;
    }

    
    public void setTimeBetweenJMSRecovery(long timeBetweenJMSRecovery) {
        this.timeBetweenJMSRecovery = timeBetweenJMSRecovery;
    }

    /**
     * Number of recovery runs started, and attempts made in the latest run; both are updated by
     * JMSRecoveryThread.
     */
    public int getRecoveryRequestCount() {
        return recoveryRequestCount;
    }

    public int getLastRecoveryRequestAtempts() {
        return lastRecoveryRequestAtempts;
    }
    
    public boolean isConversionWarningsDisabled() {
        return conversionWarningsDisabled;
    }

    public void setConversionWarningsDisabled(boolean conversionWarningsDisabled) {
        this.conversionWarningsDisabled = conversionWarningsDisabled;
    }

    public boolean isUnsubscribeDisabled() {
        return unsubscribeDisabled;
    }
    
    public void setUnsubscribeDisabled(boolean unsubscribeDisabled) {
        this.unsubscribeDisabled = unsubscribeDisabled;
    }

    public boolean isMultipleRequestEnabled() {
        return multipleRequestEnabled;
    }

    public void setMultipleRequestEnabled(boolean multipleRequestEnabled) {
        this.multipleRequestEnabled = multipleRequestEnabled;
    }

    /**
     * Pause in milliseconds the dequeuer takes after a batch, or after a burst of single
     * operations; used only in multi-thread mode.
     */
    public long getTimeBetweenJMSJobs() {
        return timeBetweenJMSJobs;
    }

    
    public void setTimeBetweenJMSJobs(long timeBetweenJMSJobs) {
        this.timeBetweenJMSJobs = timeBetweenJMSJobs;
    }

    /**
     * Burst length in single-operation mode: the dequeuer pauses after this many operations; 0 or
     * less means a pause after each one.
     */
    public int getConsecutiveJobCount() {
        return consecutiveJobCount;
    }

    public void setConsecutiveJobCount(int consecutiveJobCount) {
        this.consecutiveJobCount = consecutiveJobCount;
    }

    /**
     * Back-off in milliseconds the dequeuer sleeps while the thread group has more than
     * criticalPendingJobs active threads; 0 disables the check.
     */
    public long getCriticalWait() {
        return criticalWait;
    }

    public void setCriticalWait(long criticalWait) {
        this.criticalWait = criticalWait;
    }

    public int getCriticalPendingJobs() {
        return criticalPendingJobs;
    }

    public void setCriticalPendingJobs(int criticalPendingJobs) {
        this.criticalPendingJobs = criticalPendingJobs;
    }

    /**
     * Subject to key: translated upstream, or returned as is without a translator; a null result
     * makes onMessage drop the update.
     */
    protected String getKey(String subject) {
        if (simpleDataTranslator == null)
            return subject;
        return (String)simpleDataTranslator.convertToUpstream(this, subject);
    }


    /**
     * Joins several keys with commas and translates the whole string once. Example: ["A", "B",
     * "C"] gives "A,B,C" passed downstream; null or empty arrays are handled as a null key.
     */
    protected String getIWJmsSubject(String[] keys) {
        if (keys == null || keys.length == 0)
            return getIWJmsSubject((String) null);

        String dummy = keys[0];
        for (int i = 1; i < keys.length; i++) {
            dummy += "," + keys[i];
        }
        return getIWJmsSubject(dummy);
    }


    /**
     * Key to subject through the translator's downstream conversion, or unchanged without a
     * translator.
     */
    protected String getIWJmsSubject(String key) {
        if (simpleDataTranslator == null)
            return key;
        return (String)simpleDataTranslator.convertToDownstream(this, key);
    }

    /**
     * False sends requests without waiting, so no initial row comes back; true uses a
     * QueueRequestor and reads the reply into the result.
     */
    boolean waitForJmsResponse = false;
    
    /**
     * Chooses fire-and-forget or request-reply according to waitForJmsResponse.
     */
    protected Object[][] internalMultipleSubscribe(String[] keys) throws JMSException, IWException {
        if (!isWaitForJmsResponse())
            return internalMultipleSubscribe_noJmsResponse(keys);
        return internalMultipleSubscribe_waitForJmsResponse(keys);
    }
    /**
     * Every request method here is synchronized on the table, so requests from this table leave
     * one at a time even when operations run on separate threads. In single-thread mode the
     * checkout yields the shared sender, in multi-thread mode a fresh session and sender that the
     * finally block closes.
     */
    protected synchronized Object[][] internalMultipleSubscribe_noJmsResponse(String[] keys) throws JMSException{
        QueueSenderWrapper qsw = checkOutQueueSender();
        try {
            LoggingService.getDefaultLogger().logDebug(this, "=======================>>>>>>>internalMultipleSubscribe_noJmsResponse");
            MapMessage request = qsw.queueSession.createMapMessage();
            String subject = getIWJmsSubject(keys);
            // The statistics move before sending, so failed sends are counted as requests too.
            lastSubscribeTime = System.currentTimeMillis();
            totalSubscribeRequestCount++;
            
            request.setStringProperty(SUBJECT_PROPERTY, subject);
            request.setStringProperty("IW_REQUEST_TYPE", SUBSCRIPTION_MULTIPLE_ADD);
            request.setStringProperty(CLIENT_CLASS, this.getClass().getName());
    
            qsw.send(request);
        }
        catch (javax.jms.JMSException jmse){
            jmse.printStackTrace();
            throw jmse;
        }
        finally {
            checkInQueueSender(qsw);
        }
        // No reply is read, so there are no rows to return.
        return null;
}    
    
    /**
     * QueueRequestor.request sends on the checked-out session and blocks until a reply arrives on
     * its temporary queue; the reply is then checked by internalMultipleSubscribe_0.
     */
    protected synchronized Object[][] internalMultipleSubscribe_waitForJmsResponse(String[] keys) throws JMSException, IWException {
        LoggingService.getDefaultLogger().logDebug(this, "=======================>>>>>>>internalMultipleSubscribe_waitForJmsResponse");
        QueueSession queueSession = null;
        QueueRequestor queueRequestor = null;
        try {
            queueSession = checkOutQueueSession();
            MapMessage request = queueSession.createMapMessage();
            String subject = getIWJmsSubject(keys);
            lastSubscribeTime = System.currentTimeMillis();
            totalSubscribeRequestCount++;

            request.setStringProperty(SUBJECT_PROPERTY, subject);
            request.setStringProperty("IW_REQUEST_TYPE", SUBSCRIPTION_MULTIPLE_ADD);
            request.setStringProperty(CLIENT_CLASS, this.getClass().getName());

            queueRequestor = new QueueRequestor(queueSession, queue);
            
            Message reply = queueRequestor.request(request);            
            
            return internalMultipleSubscribe_0(keys, request, reply);
        }
        catch (javax.jms.JMSException jmse){
            throw jmse;
        }
        catch (IWException iwe) {
            throw iwe;
        }
        finally {
            // Cleanup failures are only logged at debug level, so they never replace the result or
            // the exception on its way out; in single-thread mode the shared session stays open.
            try {
                if (queueRequestor != null) 
                    queueRequestor.close();
            } catch (Exception e) {
                internalLogDebug(e);
            }
            try {
                if (queueSession != null) 
                    checkInQueueSession(queueSession);
            } catch (Exception e) {
                internalLogDebug(e);
            }
            
        }
    }

    /**
     * Same choice as internalMultipleSubscribe; the wait mode returns the subscribed row, the
     * other mode null.
     */
    protected Object[] internalSubscribe(String key) throws JMSException, IWException {
        if (!isWaitForJmsResponse())
            return internalSubscribe_noJmsResponse(key);
        return internalSubscribe_waitForJmsResponse(key);
    }
    
    /**
     * Single-key fire-and-forget request; the subject is the translated key.
     */
    protected synchronized Object[] internalSubscribe_noJmsResponse(String key) throws JMSException,IWException {
        QueueSenderWrapper qsw= checkOutQueueSender();
        LoggingService.getDefaultLogger().logDebug(this, "=>>>>>>>>>>>>>>>>>>>>internalSubscribe_noJmsResponse");
        try {
            MapMessage request = qsw.queueSession.createMapMessage();
            String subject = getIWJmsSubject(key);
            lastSubscribeTime = System.currentTimeMillis();
            totalSubscribeRequestCount++;

            request.setStringProperty(SUBJECT_PROPERTY, subject);
            request.setStringProperty("IW_REQUEST_TYPE", SUBSCRIPTION_ADD);
            request.setStringProperty(CLIENT_CLASS, this.getClass().getName());
            
            qsw.send(request);
            return null;
        }
        catch (javax.jms.JMSException jmse){
            throw jmse;
        } finally {
            checkInQueueSender(qsw);
        }
    }
    /**
     * Single-key request-reply; internalSubscribe_0 turns the reply into the initial row, which
     * JmsOperation hands to asyncUpdate.
     */
    protected synchronized Object[] internalSubscribe_waitForJmsResponse(String key) throws JMSException, IWException {
        QueueSession queueSession = null;
        QueueRequestor queueRequestor = null;
        LoggingService.getDefaultLogger().logDebug(this, "=>>>>>>>>>>>>>>>>>>>>internalSubscribe_waitForJmsResponse");
        try {
            queueSession = checkOutQueueSession();
            MapMessage request = queueSession.createMapMessage();
            String subject = getIWJmsSubject(key);
            lastSubscribeTime = System.currentTimeMillis();
            totalSubscribeRequestCount++;

            request.setStringProperty(SUBJECT_PROPERTY, subject);
            request.setStringProperty("IW_REQUEST_TYPE", SUBSCRIPTION_ADD);
            request.setStringProperty(CLIENT_CLASS, this.getClass().getName());

            queueRequestor = new QueueRequestor(queueSession, queue);
            
            Message reply = queueRequestor.request(request);
            
            return internalSubscribe_0(key, request, reply);
        }
        catch (javax.jms.JMSException jmse){
            throw jmse;
        }
        catch (IWException iwe) {
            throw iwe;
        }
        finally {
            try {
                if (queueRequestor != null) 
                    queueRequestor.close();
            } catch (Exception e) {
                internalLogDebug(e);
            }
            try {
                    if (queueSession != null) 
                        checkInQueueSession(queueSession);
            } catch (Exception e) {
                internalLogDebug(e);
            }
        }
    }
    
    /**
     * Checks the reply received for a multiple subscription request.
     * A non zero error code in the reply raises an IWException; otherwise null is returned.
     */
    protected Object[][] internalMultipleSubscribe_0(String[] keys, Message request, Message reply) throws JMSException, IWException {
        if (reply != null) {
            MapMessage mapMessage = null;
            if (reply instanceof MapMessage)
                mapMessage = (MapMessage)reply;
                
                
            if (isLoggingDebug()) {
                String logLine = "internalMultipleSubscribe_0: ";
                Enumeration propNames = reply.getPropertyNames();
                while(propNames.hasMoreElements()) {
                    String propName = (String)propNames.nextElement();
                    logLine += "[" + propName + "=" + reply.getObjectProperty(propName) + "]";
                }
                
                if (mapMessage != null) {
                    Enumeration mapNames = mapMessage.getMapNames();
                    while(mapNames.hasMoreElements()) {
                        String mapKey = (String)mapNames.nextElement();
                        logLine += "<" + mapKey + "=" + mapMessage.getObject(mapKey) + ">";
                    }
                }
                
                if (isLoggingDebug())
                    internalLogDebug(logLine);
            }
            
            
            // A correlation id that differs from the request's message id is only logged; the
            // reply is still used.
            String replyID = reply.getJMSCorrelationID();
            if (replyID.equals(request.getJMSMessageID()))
                internalLogDebug("Reply matches sent message");
            else
                internalLogError("Subscription reply does not match sent subscription request: "+request.getJMSMessageID()+" <> "+replyID);

            int errorCode = reply.getIntProperty(ERROR_CODE);
            
            if (errorCode != 0) {
                internalLogError("MultipleSubscription error [#"+errorCode+"]:"+reply.getStringProperty(ERROR_MSG));
                throw new IWException("#"+errorCode +":"+reply.getStringProperty(ERROR_MSG),112000);                
            }
            
            // Success carries no rows back, so null is returned and no update follows.
            return null;
        }
        else {
            // A null reply ends with an IWException.
            internalLogError("Null message received from subscription queue");
            throw new IWException("Null message received from subscription queue",112000);
        }
    }

    /**
     * Checks the reply received for a subscription request and returns its values,
     * read by JMS attribute and converted to the column types, with the key set at the key index.
     * The reply must be a MapMessage; a non zero error code raises an IWException.
     */
    protected Object[] internalSubscribe_0(String key, Message request, Message reply) throws JMSException, IWException {
        if (reply != null) {
            MapMessage mapMessage = null;
            if (reply instanceof MapMessage)
                mapMessage = (MapMessage)reply;
                
            if (isLoggingDebug()) {
                String logLine = "internalSubscribe: ";
                Enumeration propNames = reply.getPropertyNames();
                while(propNames.hasMoreElements()) {
                    String propName = (String)propNames.nextElement();
                    logLine += "[" + propName + "=" + reply.getObjectProperty(propName) + "]";
                }
                
                if (mapMessage != null) {
                    Enumeration mapNames = mapMessage.getMapNames();
                    while(mapNames.hasMoreElements()) {
                        String mapKey = (String)mapNames.nextElement();
                        logLine += "<" + mapKey + "=" + mapMessage.getObject(mapKey) + ">";
                    }
                }
                
                if (isLoggingDebug())
                    internalLogDebug(logLine);
            }
            String replyID = reply.getJMSCorrelationID();
            
            if (replyID.equals(request.getJMSMessageID())) 
                internalLogDebug("Reply matches sent message");
            else
                internalLogError("Subscription reply does not match sent subscription request: "+request.getJMSMessageID()+" <> "+replyID);

            // Checked after logging, so even a non-map reply is dumped before failing.
            if (mapMessage == null) {
                internalLogError("Subscription error: Not a MapMessage");
                throw new IWException("Subscription error: Not a MapMessage",112000);
            }

            int errorCode = reply.getIntProperty(ERROR_CODE);
            
            if (errorCode != 0) {
                internalLogError("Subscription error [#"+errorCode+"]:"+reply.getStringProperty(ERROR_MSG));
                throw new IWException("#"+errorCode +":"+reply.getStringProperty(ERROR_MSG),112000);                
            }

            // Example: with jmsAttributes ["CODE", null, "PRICE"] the reply's CODE and PRICE
            // entries fill slots 0 and 2, and slot 1 stays null.
            Object[] values = new Object[jmsAttributes.length];

            for (int i = 0; i < values.length; i++) {
                if (jmsAttributes[i] != null)
                    values[i] = mapMessage.getObject(jmsAttributes[i]);
            }

            // The requested key overwrites the key column, so the row carries the table key
            // whatever the reply held there.
            values[keyIndex] = key;
            
            if (LoggingService.getDefaultLogger().isLoggingDebug())
                internalLogDebug(DataTools.arrayToString(values));
            values = normalizeObjectsType(values);
            return values;
        }
        else {
            internalLogError("Null message received from subscription queue");
            throw new IWException("Null message received from subscription queue",112000);
        }
    }

    /**
     * Dispatch for batched unsubscribes; nothing is returned in either mode.
     */
    protected void internalMultipleUnsubscribe(String[] keys) throws JMSException, IWException {
        if (isWaitForJmsResponse())
            internalMultipleUnsubscribe_waitForJmsResponse(keys);
        else
            internalMultipleUnsubscribe_noJmsResponse(keys);
    }

    /**
     * Batched unsubscribe sent without waiting; lastUnsubscribeTime and the request count move
     * before sending.
     */
    protected synchronized void internalMultipleUnsubscribe_noJmsResponse(String[] keys) throws JMSException, IWException {
        QueueSenderWrapper qsw = checkOutQueueSender();
        try {
            MapMessage request = qsw.queueSession.createMapMessage();
            String subject = getIWJmsSubject(keys);
            lastUnsubscribeTime = System.currentTimeMillis();
            totalUnsubscribeRequestCount++;

            request.setStringProperty(SUBJECT_PROPERTY, subject);
            request.setStringProperty("IW_REQUEST_TYPE", SUBSCRIPTION_MULTIPLE_REMOVE);
            request.setStringProperty(CLIENT_CLASS, this.getClass().getName());
            
            
            qsw.send(request);
        }
        catch (javax.jms.JMSException jmse){
            throw jmse;        
        }
        
        finally {
            checkInQueueSender(qsw);
        }
    }
    /**
     * Batched unsubscribe that blocks on the reply and lets internalMultipleUnsubscribe_0 raise
     * its error code.
     */
    protected synchronized void internalMultipleUnsubscribe_waitForJmsResponse(String[] keys) throws JMSException, IWException {
        QueueSession queueSession = null;
        QueueRequestor queueRequestor = null;
        try {
            queueSession = checkOutQueueSession();
            MapMessage request = queueSession.createMapMessage();
            String subject = getIWJmsSubject(keys);
            lastUnsubscribeTime = System.currentTimeMillis();
            totalUnsubscribeRequestCount++;

            request.setStringProperty(SUBJECT_PROPERTY, subject);
            request.setStringProperty("IW_REQUEST_TYPE", SUBSCRIPTION_MULTIPLE_REMOVE);
            request.setStringProperty(CLIENT_CLASS, this.getClass().getName());

            queueRequestor = new QueueRequestor(queueSession, queue);
            
            Message reply = queueRequestor.request(request);
            
            internalMultipleUnsubscribe_0(keys, request, reply);
        }
        catch (javax.jms.JMSException jmse){
            throw jmse;
        }
        catch (IWException iwe) {
            throw iwe;
        }
        finally {
            try {
                if (queueRequestor != null) 
                    queueRequestor.close();
            } catch (Exception e) {
                internalLogDebug(e);
            }
            try {
                if (queueSession != null) 
                    checkInQueueSession(queueSession);
            } catch (Exception e) {
                internalLogDebug(e);
            }
            
        }
}


    /**
     * A mismatched correlation id is only logged; a non-zero error code or a null reply raises an
     * IWException.
     */
    protected void internalMultipleUnsubscribe_0(String[] keys, Message request, Message reply) throws JMSException, IWException {
        if (reply != null) {
            String replyID = reply.getJMSCorrelationID();
            if (replyID.equals(request.getJMSMessageID()))
                internalLogDebug("Reply matches sent message");
            else
                internalLogError("MultipleUnsubscription reply does not match sent unsubscription request: "+request.getJMSMessageID()+" <> "+replyID);
            int errorCode = reply.getIntProperty(ERROR_CODE);
            
            if (errorCode != 0) {
                internalLogError("Unsubscription error [#"+errorCode+"]:"+reply.getStringProperty(ERROR_MSG));
                throw new IWException("#"+errorCode +":"+reply.getStringProperty(ERROR_MSG),112000);                
            }

            return;
        }
        else {
            internalLogError("Null message received from unsubscription queue");
            throw new IWException("Null message received from unsubscription queue",112000);
        }
    }

    /**
     * Single-key unsubscribe dispatch, same choice as the batched form.
     */
    protected void internalUnsubscribe(String key) throws JMSException, IWException {
        if (isWaitForJmsResponse())
            internalUnsubscribe_waitForJmsResponse(key);
        else
            internalUnsubscribe_noJmsResponse(key);
    }
    
    /**
     * Single-key unsubscribe sent without waiting for a reply.
     */
    protected synchronized void internalUnsubscribe_noJmsResponse(String key) throws JMSException, IWException {
        QueueSenderWrapper qsw = checkOutQueueSender();
        try {
            MapMessage request = qsw.queueSession.createMapMessage();
            String subject = getIWJmsSubject(key);
            lastUnsubscribeTime = System.currentTimeMillis();
            totalUnsubscribeRequestCount++;

            request.setStringProperty(SUBJECT_PROPERTY, subject);
            request.setStringProperty("IW_REQUEST_TYPE", SUBSCRIPTION_REMOVE);
            request.setStringProperty(CLIENT_CLASS, this.getClass().getName());
            qsw.send(request);            
        }
        catch (javax.jms.JMSException jmse){
            throw jmse;        
        }
        finally {
            checkInQueueSender(qsw);
        }
    }

    /**
     * Single-key unsubscribe that blocks on the reply, checked by internalUnsubscribe_0.
     */
    protected synchronized void internalUnsubscribe_waitForJmsResponse(String key) throws JMSException, IWException {
        QueueSession queueSession = null;
        QueueRequestor queueRequestor = null;
        try {
            queueSession = checkOutQueueSession();
            MapMessage request = queueSession.createMapMessage();
            String subject = getIWJmsSubject(key);
            lastUnsubscribeTime = System.currentTimeMillis();
            totalUnsubscribeRequestCount++;

            request.setStringProperty(SUBJECT_PROPERTY, subject);
            request.setStringProperty("IW_REQUEST_TYPE", SUBSCRIPTION_REMOVE);
            request.setStringProperty(CLIENT_CLASS, this.getClass().getName());

            queueRequestor = new QueueRequestor(queueSession, queue);
            
            Message reply = queueRequestor.request(request);
            
            internalUnsubscribe_0(key, request, reply);
        }
        catch (javax.jms.JMSException jmse){
            throw jmse;
        }
        catch (IWException iwe) {
            throw iwe;
        }
        finally {
            try {
                if (queueRequestor != null) 
                    queueRequestor.close();
            } catch (Exception e) {
                internalLogDebug(e);
            }
            try {
                if (queueSession != null) 
                    checkInQueueSession(queueSession);
            } catch (Exception e) {
                internalLogDebug(e);
            }
            
        }
    }
    
    /**
     * Same checks as internalMultipleUnsubscribe_0 for one key.
     */
    protected void internalUnsubscribe_0(String key, Message request, Message reply) throws JMSException, IWException {
        if (reply != null) {
            String replyID = reply.getJMSCorrelationID();
            if (replyID.equals(request.getJMSMessageID()))
                internalLogDebug("Reply matches sent message");
            else
                internalLogError("Unsubscription reply does not match sent unsubscription request: "+request.getJMSMessageID()+" <> "+replyID);
            int errorCode = reply.getIntProperty(ERROR_CODE);
            
            if (errorCode != 0) {
                internalLogError("Unsubscription error [#"+errorCode+"]:"+reply.getStringProperty(ERROR_MSG));
                throw new IWException("#"+errorCode +":"+reply.getStringProperty(ERROR_MSG),112000);                
            }

            return;
        }
        else {
            internalLogError("Null message received from unsubscription queue");
            throw new IWException("Null message received from unsubscription queue",112000);
        }
    }
    
    /*
     * 
     * JMS 'initialization' methods
     * 
     */

    protected void initialize() throws IWException {
        
        // Queue and topic names are required; a missing translator is only logged, since keys then
        // equal subjects.
        if (queueName == null || topicName == null) {
            LoggingService.getDefaultLogger().logError(this, "queueName o topicName  non impostati");
            throw new IWException("queueName o topicName non impostati", 111000);
        }
        
        if (simpleDataTranslator == null) {
            LoggingService.getDefaultLogger().logError(this, "simpleDataTranslator is null!!");
        }
        
        try {
            
            
            // Connections are opened only when the system property enableJMS equals "si";
            // otherwise start-up goes on with no JMS connection.
            String enableJMS = System.getProperty("enableJMS");
            if ("si".equals(enableJMS)) {
                this.initialize(queueName, topicName);
            }
        }
        catch(Exception ie) {

            // IWExceptions pass through unchanged; any other failure is printed and wrapped.
            if (ie instanceof IWException)
                throw (IWException) ie;
            else {
                ie.printStackTrace();
                throw new IWException("Errore di initializazione", 111000, ie);
            }
        }
    }

    /**
     * Looks everything up through JNDI, then starts the request side before the update side;
     * failures propagate as they are and the caller wraps them.
     */
    protected void initialize(String queueName, String topicName) throws Exception {
        
        // References from a previous run are cleared first, so a failed lookup leaves them null.
        jndiContext = null;
        qcf = null;
        tcf = null;

        if (providerURL == null) {
            LoggingService.getDefaultLogger().logError(this, "providerURL non impostato");
            throw new IWException("providerURL non impostato", 111000);
        }
        if (initialContextFactory == null) {
            LoggingService.getDefaultLogger().logError(this, "initialContextFactory non impostato");
            throw new IWException("initialContextFactory non impostato", 111000);
        }
        if (topicConnectionFactory == null) {
            LoggingService.getDefaultLogger().logError(this, "topicConnectionFactory non impostato");
            throw new IWException("topicConnectionFactory non impostato", 111000);
        }
        if (queueConnectionFactory == null) {
            LoggingService.getDefaultLogger().logError(this, "queueConnectionFactory non impostato");
            throw new IWException("queueConnectionFactory non impostato", 111000);
        }
    
        internalLogInfo("Starting IWJmsDataTable: " + getId());
        internalLogInfo("providerURL: " + providerURL);
        internalLogInfo("initialContextFactory: " + initialContextFactory);
        internalLogInfo("topicConnectionFactory: " + topicConnectionFactory);
        internalLogInfo("queueConnectionFactory: " + queueConnectionFactory);
        internalLogInfo("topicName: " + topicName);
        internalLogInfo("queueName: " + queueName);
        internalLogInfo("simpleDataTranslator: " + simpleDataTranslator);
        internalLogInfo("jmsNidAttributeName: " + jmsNidAttributeName);

    	// Only the factory class and provider URL go into the JNDI environment.
    	Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
    
        env.put(Context.PROVIDER_URL, providerURL);
        jndiContext = new InitialContext(env);

        qcf = (QueueConnectionFactory) jndiContext.
            lookup(queueConnectionFactory);
        queueConnection =
            qcf.createQueueConnection();
        
        queue = (Queue) jndiContext.lookup(queueName);
        
        // The queue connection is started because a QueueRequestor receives its reply on this
        // connection, and JMS delivers nothing on a stopped connection.
        queueConnection.setExceptionListener(this);
        queueConnection.start();
        internalLogInfo("IWJmsDataTable: " + getId() + " queueConnection started");

        tcf = (TopicConnectionFactory)
            jndiContext.lookup(topicConnectionFactory);
        topicConnection = tcf.createTopicConnection();
        
        // Non-transacted, auto-acknowledged session: each update counts as consumed once onMessage
        // returns.
        topicSession = topicConnection.
            createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
        topic = (Topic) jndiContext.lookup(topicName);
        // The subscriber is kept only in a local; it lives as long as topicSession, which
        // terminate closes.
        TopicSubscriber ts = topicSession.createSubscriber(topic); 
        ts.setMessageListener(this);
        topicConnection.setExceptionListener(this);
        // From here on onMessage can run on the JMS delivery thread.
        topicConnection.start();
        // The JNDI context is needed only for the lookups and is closed once they are done.
        jndiContext.close();
        internalLogInfo("IWJmsDataTable: " + getId() + " topicSession started");
    }
    
    /**
     * Each close sits in its own try that logs any Throwable, so one failing step does not skip
     * the rest; the topic side goes first, then sender, session and queue connection. Nulling
     * queueSender and queueSession makes the next checkout create them on whatever connection
     * initialize opens next.
     */
    protected void terminate() throws javax.jms.JMSException {
        try { 
            topicConnection.stop();
            internalLogInfo("topicConnection stoped!");
        }
        catch(java.lang.Throwable e) {
            internalLogError(e);
        }

        try { 
           topicSession.close();
            internalLogInfo("topicSession closed!");
            }
        catch(java.lang.Throwable e) {
            internalLogError(e);
        }
        
        
        try { 
            topicConnection.close();
            internalLogInfo("topicConnection closed!");
        }
        catch(java.lang.Throwable e) {
            internalLogError(e);
        }
        
        try { 
            if (queueSender != null)  queueSender.close();
            internalLogInfo("queueSender closed!");
            }
        catch(java.lang.Throwable e) {
            internalLogError(e);
        }
        finally {
            queueSender = null;
        }
        
        try { 
            if (queueSession != null)  queueSession.close();
            internalLogInfo("queueSession closed!");
            }
        catch(java.lang.Throwable e) {
            internalLogError(e);
        }
        
        finally {
            queueSession = null;
        }
        
        try { 
            queueConnection.stop();
            internalLogInfo("queueConnection stoped!");
        }
        catch(java.lang.Throwable e) {
            internalLogError(e);
        }

        
        try { 
            queueConnection.close();
            internalLogInfo("queueConnection closed!");
            }
        catch(java.lang.Throwable e) {
            internalLogError(e);
        }
        internalLogInfo("Terminated!");
    }
    
    
    
    /*
     * 
     * DATATABLE CONFIGURATION PARAMETERS
     */
    // PRIVATE OPERATIONS Params
    Object dummyWait = new Object();
    
    
    // RECOVERY Params
    JMSRecoveryThread jmsRecoveryThread;
    
    /**
     * Default pause between recovery attempts, in milliseconds.
     */
    long timeBetweenJMSRecovery = 5000;

    
    // dequeuer pacing params
    long timeBetweenJMSJobs = 1000;
    
    /**
     * Default burst length before the dequeuer pauses in single-operation mode.
     */
    int consecutiveJobCount = 50;
    
    /**
     * Default back-off of 5000 ms once more than 150 operation threads are active.
     */
    long criticalWait = 5000;

    int criticalPendingJobs = 150;
   

    
    
    // RECOVERY status info
    int recoveryRequestCount;
    
    /**
     * Attempts made by the current or latest recovery thread, reset when one starts.
     */
    int lastRecoveryRequestAtempts;

    // STATISTICS DATA
    Object dummySyncFlag = new Object();
    /**
     * Counter numbering the operation thread groups; each YoThreadGroup takes its value as id.
     */
    int dummyCounter;
    
    /**
     * System.currentTimeMillis of the latest subscribe and unsubscribe requests, set just before
     * sending.
     */
    long lastSubscribeTime;

    long lastUnsubscribeTime;

    /**
     * Request and error counters; error counts grow when a request throws, and in the unsubscribe
     * paths also for IWExceptions.
     */
    long totalSubscribeRequestCount;

    long totalUnsubscribeRequestCount;

    long totalSubscribeErrorsCount;

    long totalUnsubscribeErrorsCount;

    
    
    /**
     * Reconnects after a JMS error: terminates the current connections, then retries initialize,
     * sleeping timeBetweenJMSRecovery between failures, until it succeeds, the table stops or
     * another recovery thread replaces it.
     */
    class JMSRecoveryThread extends Thread {
        
        public void run() {
            // Counters read by the getters are updated under dummySyncFlag.
            synchronized(dummySyncFlag) {
                recoveryRequestCount++;
                lastRecoveryRequestAtempts = 0;            
            }
            
            while(isStarted() && jmsRecoveryThread == this) {
                lastRecoveryRequestAtempts++;
                try {
                    internalLogInfo("RECOVERY ["+getId()+"]: Terminating current!");
                    terminate();
                    internalLogInfo("RECOVERY ["+getId()+"]: Current terminated!");
                } catch (Exception e) {
                    internalLogInfo("RECOVERY ["+getId()+"]: Current terminated with errors!");
                    internalLogError(e);
               }
                // Rechecked after terminate so a table stopped meanwhile is not reconnected.
                if (!isStarted() || jmsRecoveryThread != this)
                    break;
                try {
                    internalLogInfo("RECOVERY ["+getId()+"]: Starting Initialization!");
                    // Only the JMS connections are rebuilt; column caches, queue and dequeuer are
                    // left as they are.
                    initialize();
                    internalLogInfo("RECOVERY ["+getId()+"]: Initialization terminated!");
                    break;
                } catch (Exception e) {
                    internalLogInfo("RECOVERY ["+getId()+"]: Initialization terminated with errors, will try to do it again in "+timeBetweenJMSRecovery+" seconds! ");
                    internalLogError(e);
                    try{sleep(timeBetweenJMSRecovery);} catch (InterruptedException ie) {}
                }
            }
        }
    }

    
    
    
    /**
     * Dequeuer: takes operations off subscribeQueue and runs them, paced in multi-thread mode, and
     * sleeps on dummyWait while the queue is empty.
     */
    class JMSAsyncThread extends Thread {
        
        public void run() {
            // Operations left before the next pause in single-operation mode. Trace with
            // consecutiveJobCount 50: the first operation finds burst 1, drops it to 0 and pauses;
            // the next resets it to 50, so later pauses come after every 50 operations.
            int burst = 1;
            while(jmsThread == this) {
                
                // Back-off: with too many operation threads alive nothing is dequeued; the thread
                // sleeps criticalWait and checks again.
                if (multiThreadEnabled && criticalWait > 0 && operationsThreadGroup.activeCount() > criticalPendingJobs) {
                    internalLogWarning("Too many job running "+operationsThreadGroup.activeCount()+">"+criticalPendingJobs+" will wait for "+criticalWait);
                    try {Thread.currentThread().sleep(criticalWait);} catch (InterruptedException ie) {}
                    continue;
                }
 
                if (isLoggingDebug())
                    internalLogDebug("JMSAsyncThread: subscribeQueue==>" + DataTools.arrayToString(subscribeQueue));
                
                // The size is read without the lock; an operation added after this check is caught
                // by the isEmpty recheck before waiting.
                if (subscribeQueue.size() > 0) {
                    if (!multipleRequestEnabled) {
                        if (consecutiveJobCount > 0 && burst ==0)
                            burst = consecutiveJobCount;
                        else if (burst == 0)
                            burst = 1;
                        
                        // The head is removed through Vector's own synchronized methods, not under
                        // the subscribeQueue monitor; the operation stays in subscribeHash until
                        // it finishes.
                        JmsOperation oper = (JmsOperation)subscribeQueue.elementAt(0);
                        subscribeQueue.removeElementAt(0);
                        oper.doOperation(subscribeHash);
                            // Pauses only in multi-thread mode, and only when the burst count
                            // reaches zero.
                            if (timeBetweenJMSJobs > 0  && multiThreadEnabled) {
                                try {
                                    if (--burst == 0) 
                                        Thread.currentThread().sleep(timeBetweenJMSJobs);
                                } catch (InterruptedException ie) {}
                        }

                    }
                    else {
                        JmsOperation[] opersArr = null;
                        // Copy and clear happen under the lock, so each operation queued meanwhile
                        // lands either in this batch or in the next.
                        synchronized(subscribeQueue) {
                            opersArr = (JmsOperation[]) subscribeQueue.toArray(new JmsOperation[subscribeQueue.size()]);
                            subscribeQueue.clear();
                        }
                        if (isLoggingDebug())
                            internalLogDebug("creating MultipleJmsOperations: "+DataTools.arrayToString(opersArr));
                        // One batch object per drain; in multi-thread mode it runs on its own
                        // thread and the dequeuer continues at once.
                        MultipleJmsOperations opers = new MultipleJmsOperations(opersArr, operationsThreadGroup);
                        opers.doOperations(subscribeHash);
                        if (timeBetweenJMSJobs > 0) {
                            if (multiThreadEnabled)
                                try {Thread.currentThread().sleep(timeBetweenJMSJobs);} catch (InterruptedException ie) {}
                        }
                    }
                }
                else {
                    // isEmpty is rechecked inside the dummyWait monitor, and producers notify
                    // inside the same monitor after queueing, so a wake-up sent after this check
                    // is not lost.
                    synchronized(dummyWait) {
                        try {if (subscribeQueue.isEmpty()) dummyWait.wait();}catch(InterruptedException ie) {}
                    }
                }
         }
        }
    }    


    
    
    public String getXmlMetaDataDefPath() {
        return xmlMetaDataDefPath;
    }

    
    public void setXmlMetaDataDefPath(String xmlMetaDataDefPath) {
        this.xmlMetaDataDefPath = xmlMetaDataDefPath;
    }

    
    public String getInitialContextFactory() {
        return initialContextFactory;
    }

    
    /**
     * A null or blank value is refused with a logged error and the previous name stays.
     */
    public void setInitialContextFactory(String initialContextFactory) {
        if (initialContextFactory == null || initialContextFactory.trim().length() <= 0)
            internalLogError("Invalid new 'initialContextFactory': "+initialContextFactory);
        else
            this.initialContextFactory = initialContextFactory;
    }

    
    public String getQueueConnectionFactory() {
        return queueConnectionFactory;
    }

    
    public void setQueueConnectionFactory(
        String queueConnectionFactory) {
        // Same rule as setInitialContextFactory.
        if (queueConnectionFactory == null || queueConnectionFactory.trim().length() <= 0)
            internalLogError("Invalid new 'queueConnectionFactory': "+queueConnectionFactory);
        else
            this.queueConnectionFactory = queueConnectionFactory;
    }

    
    public String getTopicConnectionFactory() {
        return topicConnectionFactory;
    }

    
    public void setTopicConnectionFactory(
        String topicConnectionFactory) {
        // Same rule as setInitialContextFactory.
        if (topicConnectionFactory == null || topicConnectionFactory.trim().length() <= 0)
            internalLogError("Invalid new 'topicConnectionFactory': "+topicConnectionFactory);
        else
            this.topicConnectionFactory = topicConnectionFactory;
    }

    
    public String getQueueName() {
        return queueName;
    }

    
    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    
    public String getTopicName() {
        return topicName;
    }

    
    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    
    public SimpleDataTranslator getSimpleDataTranslator() {
        return simpleDataTranslator;
    }

    
    public void setSimpleDataTranslator(
        SimpleDataTranslator simpleDataTranslator) {
        this.simpleDataTranslator = simpleDataTranslator;
    }

    
    public String getProviderURL() {
        return providerURL;
    }

    
    public void setProviderURL(String providerURL) {
        this.providerURL = providerURL;
    }

    /**
     * Read on each call, so tuning can be switched on or off while operations run.
     */
    private boolean isTuningEnabled() {
        return TuningService.getDefaultTuner().isTuningEnabled();
    }


    /**
     * Manual run: builds a table with sample settings, turns on debug logging, starts it,
     * subscribes key "-1" with a test listener, waits 100 seconds (5 × 20000 ms) and stops the
     * table in the finally block.
     */
    public static void main(String[] args) throws Exception {
        String initialContextFactory = "it.iwbank.javax.jms.jndi.InitialContextFactory";

        String providerURL = "smqp://feeder.example:4001/timeout=10000";
        String queueName = "ClientRequestQueue";
        String topicName = "feeder_price";

        SimpleDataTranslator simpleDataTranslator = new StockUndIndexTranslator("PRICE.", "INDEX.");

        String jmsNidAttributeName = null;
        String xmlMetaDataDefPath = "D:\\devel_new\\Redux_Server\\templates\\REDUX_SERVICES\\FIX\\iwdata\\imiwebapp\\redux\\appconfig\\datatables\\StockPrice_ColumnsMetaData.xml";

        IWJmsDataTable dt = new IWJmsDataTable(initialContextFactory,
                providerURL,
                queueName, topicName, simpleDataTranslator, jmsNidAttributeName, xmlMetaDataDefPath);
        LoggingService.getDefaultLogger().setLoggingDebug(true);

        dt.setLoggingDebug(true);
        dt.setLoggingInfo(true);
        try{
            dt.startDataTable();

            
            DataTableListener listener = new TestDataTableListener();
            dt.subscribe(new Object[] {"-1"}, listener);
            
            Object dummy = new Object();
            int i = 5;
            Thread.currentThread().sleep(i*20000);
            
        } finally{
            dt.stopDataTable();
        }
    }
	public boolean isWaitForJmsResponse() {
		return waitForJmsResponse;
	}
	public void setWaitForJmsResponse(boolean waitForJmsResponse) {
        this.waitForJmsResponse = waitForJmsResponse;
	}

	/**
	 * Pairs a sender with the session it was created on, so checkInQueueSender can close both when
	 * they belong to one operation.
	 */
	protected class QueueSenderWrapper {
		QueueSession queueSession;
		
		QueueSenderWrapper(QueueSession session, QueueSender sender) {
			this.queueSession = session;
			this.queueSender = sender;
		}
		
        private QueueSender queueSender;

        /**
         * Synchronized per wrapper; each checkout builds a new wrapper, even around the shared
         * sender.
         */
        public synchronized void send(Message msg) throws JMSException {
   	        
        	LoggingService.getDefaultLogger().logDebug(this, ">>>>>>>>>>>>>>>sending SUBJECT_PROPERTY= "+msg.getStringProperty(SUBJECT_PROPERTY));
        	queueSender.send(msg);
        	LoggingService.getDefaultLogger().logDebug(this, ">>>>>>>>>>>>>>>SENT");
        }
	}
	
	/**
	 * Single thread mode shares one sender on the shared session; multi thread mode creates a new sender
	 * on a new session, released by checkInQueueSender.
	 */
	protected QueueSenderWrapper checkOutQueueSender() throws JMSException {
        // In single-thread mode the second checkout below returns this same shared session, so the
        // lazily created shared sender belongs to sess.
        QueueSession sess= checkOutQueueSession();
        try {
            if (!multiThreadEnabled) {
                if (queueSender == null) {
                    queueSender = checkOutQueueSession().createSender(queue);
                    LoggingService.getDefaultLogger().logDebug(this, this+"####################################Created Queue Sender");
                } 
                return new QueueSenderWrapper(sess, queueSender);
            } else {
                QueueSender sndr = sess.createSender(queue);
                LoggingService.getDefaultLogger().logDebug(this, this+"####################################Created Queue Sender");
                return new QueueSenderWrapper(sess, sndr);
            }
        }
        catch (javax.jms.JMSException jmse){
        	// On failure the session is handed back; checkInQueueSession closes it only when it is
        	// not the shared one.
        	checkInQueueSession(sess);
        	throw jmse;        
        }
	}
        
    /**
     * Null wrappers and the shared sender are left alone; a per-operation sender is closed and its
     * session closed in the finally block, even when closing the sender fails.
     */
    protected void checkInQueueSender(QueueSenderWrapper wrapper) throws JMSException {
        if (wrapper == null || wrapper.queueSender == null)
            return;
        if (wrapper.queueSender == queueSender)
            return;
        try {
            LoggingService.getDefaultLogger().logDebug(this, this+"####################################Closing queueSender");
        	wrapper.queueSender.close();
        }
        finally {
            checkInQueueSession(wrapper.queueSession);
        }
    }
    
	/**
	 * Single-thread mode: one shared session, created on first use. Multi-thread mode: a new
	 * session on each call, which the caller must return through checkInQueueSession.
	 */
	protected QueueSession checkOutQueueSession() throws JMSException {
        if (queueSession == null && !multiThreadEnabled) {
            queueSession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            LoggingService.getDefaultLogger().logInfo(this, 
                    this + "####################################Created Queue Session1:" + queueSession);
        }
        if (!multiThreadEnabled)
            return queueSession;
        QueueSession qs = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        LoggingService.getDefaultLogger().logInfo(this, this+"####################################Created Queue Session2:" + qs);
        return qs;
	}
	/**
	 * Closes only sessions other than the shared one.
	 */
	protected void checkInQueueSession(QueueSession queueSession) throws JMSException {
		if (queueSession == null || queueSession == this.queueSession)
			return;
		LoggingService.getDefaultLogger().logInfo(this, this+"####################################Closing Session:"+queueSession);
		queueSession.close();
	}

    /**
     * Used on the next load, that is after a stop or before the first getTableMetaData.
     */
    public void setXmlMetaDataDefPathDiff(String newXmlMetaDataDefPathDiff) {
        xmlMetaDataDefPathDiff = newXmlMetaDataDefPathDiff;
    }

    public String getXmlMetaDataDefPathDiff() {
        return xmlMetaDataDefPathDiff;
    }

    /**
     * Thread group numbered by dummyCounter; the number appears in the group name and is the id
     * the stop and destroy methods match.
     */
    class YoThreadGroup extends ThreadGroup {
        int id;
        
        public YoThreadGroup() {
            super("IWJmsDataTable ["+getId()+"] ThreadGroup [" + dummyCounter+"]");
            id = dummyCounter++;
        }
    }
    
    public Vector getOldOperationsThreadGroups() {
        return oldOperationsThreadGroups;
    }
    
    public ThreadGroup getCurrentOperationsThreadGroup() {
        return operationsThreadGroup;
    }
    
    /**
     * Stops the threads of the first old group with the given id; the group stays in the list.
     * Failures are logged and the search goes on.
     */
    public void stopOldOperationsGroup(int operationsGroupId) {
        Enumeration groups = oldOperationsThreadGroups.elements();
        while(groups.hasMoreElements())
            try {
                YoThreadGroup thgr = (YoThreadGroup)groups.nextElement();
                if (thgr.id != operationsGroupId)
                    continue;
                thgr.stop();
                internalLogInfo("ThreadGroup stopped:  "+ thgr.getName());
                break;
            } catch (Exception e) {
                internalLogError(e);
            }
    }
    
    /**
     * Stops every old group, logging and skipping failures.
     */
    public void stopAllOldOperationsGroups() {
        Enumeration groups = oldOperationsThreadGroups.elements();
        while(groups.hasMoreElements())
            try {
                YoThreadGroup thgr = (YoThreadGroup)groups.nextElement();
                thgr.stop();
                internalLogInfo("ThreadGroup stopped:  "+ thgr.getName());
            } catch (Exception e) {
                internalLogError(e);
            }
    }
    
    /**
     * ThreadGroup.destroy fails with IllegalThreadStateException while the group still has
     * threads; that is logged and the group stays listed. It is removed only when isDestroyed
     * confirms it, and the loop ends right after.
     */
    public void destroyOldOperationsGroup(int operationsGroupId) {
        Enumeration groups = oldOperationsThreadGroups.elements();
        while(groups.hasMoreElements())
            try {
                YoThreadGroup thgr = (YoThreadGroup)groups.nextElement();
                if (thgr.id != operationsGroupId)
                    continue;
                thgr.destroy();
                internalLogInfo("ThreadGroup destroyed:  "+ thgr.getName());
                if (thgr.isDestroyed())
                    oldOperationsThreadGroups.remove(thgr);
                break;
            } catch (Exception e) {
                internalLogError(e);
            }
    }
    /**
     * First tries to destroy every old group, then a second pass removes those that report
     * isDestroyed.
     */
    public void destroyAllOldOperationsGroups() {
        Enumeration groups = oldOperationsThreadGroups.elements();
        while(groups.hasMoreElements())
            try {
                YoThreadGroup thgr = (YoThreadGroup)groups.nextElement();
                thgr.destroy();
                internalLogInfo("ThreadGroup destroyed:  "+ thgr.getName());
            } catch (Exception e) {
                internalLogError(e);
            }
        groups = oldOperationsThreadGroups.elements();
        while(groups.hasMoreElements())
            try {
                YoThreadGroup thgr = (YoThreadGroup)groups.nextElement();
                if (thgr.isDestroyed())
                    oldOperationsThreadGroups.remove(thgr);
            } catch (Exception e) {
                internalLogError(e);
            }
    }    

    /**
     * Pending operations, whether still queued or already running.
     */
    public int getSubscribeHashSize() {
        return subscribeHash.size();
    }
    
    /**
     * Counts queued subscribe operations by their current flag; running operations have left the
     * queue and are not counted.
     */
    public int getSubscribeQueueSize() {
        int count = 0;
        Enumeration e = subscribeQueue.elements();
        while(e.hasMoreElements())
            if (((JmsOperation)e.nextElement()).subscribe)
                count++;
        return count;
    }

    /**
     * Counterpart counting queued unsubscribe operations.
     */
    public int getUnubscribeQueueSize() {
        int count = 0;
        Enumeration e = subscribeQueue.elements();
        while(e.hasMoreElements())
            if (!((JmsOperation)e.nextElement()).subscribe)
                count++;
        return count;
    }
    
    /**
     * Returns the live collections; a change made through them changes the dequeuer's state, and
     * stop replaces the hash with a new object.
     */
    public Vector getSubscribeQueue() {
        return subscribeQueue;
    }
    
    public Dictionary getSubscribeHash() {
        return subscribeHash;
    }

    /**
     * One drained batch: its subscribe keys go out in one multiple subscribe request and its
     * unsubscribe keys in one multiple unsubscribe request, redone for operations flipped
     * meanwhile.
     */
    class MultipleJmsOperations {
        JmsOperation[] opers;
        Thread thread;
        ThreadGroup thGrp;
        long startTime;
        
        public MultipleJmsOperations(JmsOperation[] opers, ThreadGroup thGrp) {
            this.opers = opers;
            this.thGrp = thGrp;
        }
        
        /**
         * Runs at most once per batch, on a new thread in thGrp in multi-thread mode or inline on
         * the dequeuer otherwise; hashCopy is the same dictionary, held in a final local for the
         * anonymous thread.
         */
        public void doOperations(final Dictionary hash) {
            if (opers == null) {
                internalLogWarning("dopOperations e' null!");
                return;
            }
            final Dictionary hashCopy = hash;

            if (startTime > 0) {
                internalLogError("Attenzione '[MultipleJmsOperations].doOperations()'  puo' essere eseguito solo una volta per gruppo di operazioni!");
                return;
            }
            startTime = System.currentTimeMillis();
            if (multiThreadEnabled) {
                // The thread name lists the keys, e.g. "MultipleJmsOperations Thread [subscribe:
                // A,B][unsubscribe: C]".
                String threadName = "MultipleJmsOperations Thread ";
                String subs = null;
                String unsubs = null;
                for (int i = 0; i < opers.length; i++) {
                    if (opers[i].subscribe)
                        subs = subs == null ? opers[i].getItem() : subs + "," + opers[i].getItem();
                    else
                        unsubs = unsubs == null ? opers[i].getItem() : unsubs + "," + opers[i].getItem();
                }
                if (subs != null)
                    threadName += "[subscribe: " + subs + "]";
                if (unsubs != null)
                    threadName += "["+ "unsubscribe: " + unsubs + "]";
                
                thread = new Thread(thGrp, threadName) {
                    public void run() {
                        doOperations_0(hashCopy, 0);
                     }
                };
                thread.start();
            }
            else 
                doOperations_0(hashCopy, 0);
        }
        /**
         * Depth counts reruns for flipped operations; past 150 the method logs and stops, leaving
         * those operations in the hash.
         */
        private void doOperations_0(Dictionary hash, int depth) {
            if (depth > 150) {
                internalLogError("Attenzione 'doOperations_0' e' stato chiamato troppe volte ricorsivamente!");
                return;
            }
            // Flags are snapshotted because addSubscribeOper and addUnsubscribeOper may flip them
            // from other threads while the requests run.
            boolean[] original_subscribe = new boolean[opers.length];
            
            int subscibeCount = 0;
            for (int i = 0; i < opers.length; i++) {
                original_subscribe[i] = opers[i].subscribe;
                if (original_subscribe[i])
                    subscibeCount++;
            }
            
            String[] subscribeArr = new String[subscibeCount];
            String[] unsubscribeArr = new String[opers.length-subscibeCount];
            int subscribeIndex = 0;
            int unsubscribeIndex = 0;
            for (int i = 0; i < original_subscribe.length; i++) {
                if (original_subscribe[i])
                    subscribeArr[subscribeIndex++] = opers[i].getItem();
                else
                    unsubscribeArr[unsubscribeIndex++] = opers[i].getItem();
            }
            
            if (subscribeArr.length > 0) {
                // Tuning records the comma-joined keys, e.g. "A,B,C", between in and out.
                String tuningName= "";
                try {
                    long tuningId =0;
                    Object[][] results = null;
                    try {
                        if (isTuningEnabled()) {
                            for (int i = 0; i < subscribeArr.length; i++)
                                tuningName += (i < subscribeArr.length - 1) ? subscribeArr[i] + "," : subscribeArr[i];
                            tuningId = TuningService.getDefaultTuner().in(JMS_MULTIPLESUBSCRIBE_EVENT_IDS, tuningName);
                        }
                        
                        results = internalMultipleSubscribe(subscribeArr);
                    } catch (Exception ex) {
                        // Errors are counted and rethrown to the outer catch, after the finally
                        // closes the tuning event.
                        totalSubscribeErrorsCount++;
                        throw ex;
                    } catch (Error err) {
                        totalSubscribeErrorsCount++;
                        throw err;
                    }
                    finally {
                        if (isTuningEnabled()) {
                            TuningService.getDefaultTuner().out(JMS_MULTIPLESUBSCRIBE_EVENT_IDS, tuningId, tuningName);
                        }
                    }
                    if (isLoggingDebug())
                        internalLogDebug("JMS Returns: " + DataTools.arrayToString(results));
                    // Both request paths shown return null for batches, so rows are delivered here
                    // only if an override returns them.
                    if (results != null) {
                        for(int i = 0; i < results.length; i++) {
                            if (results[i] != null)
                                asyncUpdate(IWJmsDataTable.this, results[i]);
                        }
                    }
                }
                catch (IWException iwe) {
                }
                catch (Exception e) {
                    internalLogError(e);
                }
            }
            // Unsubscribes use the single unsubscribe tuning ids; IWExceptions count as errors
            // without further logging, others are logged, Errors rethrown.
            if (unsubscribeArr.length > 0) {
                long tuningId =0;
                String tuningName= "";
                try {
                    if (isTuningEnabled()) {
                        for (int i = 0; i < unsubscribeArr.length; i++)
                            tuningName += (i < unsubscribeArr.length - 1) ? unsubscribeArr[i] + "," : unsubscribeArr[i];
                        tuningId = TuningService.getDefaultTuner().in(JMS_UNSUBSCRIBE_EVENT_IDS, tuningName);
                    }
                    
                    internalMultipleUnsubscribe(unsubscribeArr);
                }
                catch (IWException iwe) {
                    totalUnsubscribeErrorsCount++;
                }
                catch (Exception e) {
                    totalUnsubscribeErrorsCount++;
                    internalLogError(e);
                } catch (Error err) {
                    totalUnsubscribeErrorsCount++;
                    throw err;
               }
                finally {
                    if (isTuningEnabled()) {
                        
                        TuningService.getDefaultTuner().out(JMS_UNSUBSCRIBE_EVENT_IDS, tuningId, tuningName);
                    }
                }
            }
            // operations switched while running are done again
            Vector changed = null;
            // Operations whose flag still matches the snapshot are done and leave the hash;
            // flipped ones form the next batch. Example: batch [subscribe A, unsubscribe B] with B
            // re-subscribed during the requests: A is removed and a rerun subscribes B.
            for (int i = 0; i < opers.length; i++) {
                if (opers[i].subscribe != original_subscribe[i]) {
                    if (changed == null)
                        changed = new Vector();
                    
                    changed.addElement(opers[i]);
                }
                else
                    hash.remove(opers[i].getItem());
            }
            if (changed != null) {
                opers = (JmsOperation[])changed.toArray(new JmsOperation[changed.size()]);
                startTime = System.currentTimeMillis();
                depth++;
                doOperations_0(hash, depth);
            }
        }
    }
    
    
    
    /**
     * One pending action on one key; its subscribe flag can be flipped by later requests until the
     * operation has run and removed itself from subscribeHash.
     */
    class JmsOperation {
        private Thread thread;
        /**
         * 0 until the operation is started; a second doOperation call is refused.
         */
        long startTime;
        private boolean subscribe;
        private String item;

        public long getStartTime() {
            return startTime;
        }

        public String getItem() {
            return item;
        }
        
        public Thread getThread() {
            return thread;
        }
        
        public boolean isSubscribeOperation() {
            return subscribe;
        }
        
        public JmsOperation(boolean subscribe, String item) {
            this.subscribe = subscribe;
            this.item = item;
        }
        
        public void doOperation(Dictionary hash) {
            final Dictionary hashCopy = hash;

            if (startTime > 0) {
                internalLogError("Attenzione '[JmsOperation].doOperation()'  puo' essere eseguito solo una volta per operazione!");
                return;
            }
            startTime = System.currentTimeMillis();
            if (multiThreadEnabled) {
                String threadName = "JmsOperation Thread for "+ item + " ["+(subscribe ? "subscribe" : "unsubscribe")+"] ";
                // Runs on its own thread in the current group, so it counts toward activeCount for
                // the queueing limits and the dequeuer back-off.
                thread = new Thread(operationsThreadGroup, threadName) {
                    public void run() {
                        doOperation_0(hashCopy, 0);
                    }
                };
                thread.start();
            }
            else 
                doOperation_0(hashCopy, 0);
        }
        
        private void doOperation_0(Dictionary hash, int depth) {
            // Reruns are capped at depth 15; past that the operation logs and returns without
            // leaving the hash.
            if (depth > 15) {
                internalLogError("Attenzione 'doOperation_0' e' stato chiamato troppe volte ricorsivamente!");
                return;
            }
            // Direction before the request, compared afterwards to detect a flip.
            boolean original_subscribe = subscribe;
            
            if (subscribe) {
                try {
                    long tuningId =0;
                    Object[] result = null;
                    try {
                        if (isTuningEnabled()) {
                            tuningId = TuningService.getDefaultTuner().in(JMS_SUBSCRIBE_EVENT_IDS, item);
                        }
                        result = internalSubscribe(item);
                    } catch (Exception ex) {
                        totalSubscribeErrorsCount++;
                        throw ex;
                    } catch (Error err) {
                        totalSubscribeErrorsCount++;
                        throw err;
                    }
                    finally {
                        if (isTuningEnabled()) {
                            TuningService.getDefaultTuner().out(JMS_SUBSCRIBE_EVENT_IDS, tuningId, item);
                        }
                    }
                    if (isLoggingDebug())
                        internalLogDebug("JMS Returns: " + DataTools.arrayToString(result));
                    // In wait mode the reply row reaches the table through asyncUpdate;
                    // fire-and-forget returns null and nothing is delivered.
                    if (result != null) {
                        asyncUpdate(IWJmsDataTable.this, result);
                    }
                }
                catch (IWException iwe) {
                }
                catch (Exception e) {
                    // IWExceptions are dropped silently, having been logged where raised in the
                    // reply checks; other exceptions are logged.
                    internalLogError(e);
                } 
            }
            else {
                long tuningId =0;
                try {
                    if (isTuningEnabled()) {
                        tuningId = TuningService.getDefaultTuner().in(JMS_UNSUBSCRIBE_EVENT_IDS, item);
                    }
                    internalUnsubscribe(item);
                }
                catch (IWException iwe) {
                    totalUnsubscribeErrorsCount++;
                }
                catch (Exception e) {
                    totalUnsubscribeErrorsCount++;
                    internalLogError(e);
                } catch (Error err) {
                     totalUnsubscribeErrorsCount++;
                     throw err;
               }
                finally {
                    if (isTuningEnabled()) {
                        TuningService.getDefaultTuner().out(JMS_UNSUBSCRIBE_EVENT_IDS, tuningId, item);
                    }
                }
            }
            // A flip during the request reruns the operation in the new direction. Flipping twice
            // (subscribe, unsubscribe, subscribe) ends equal to the snapshot, so no extra request
            // is sent.
            if (original_subscribe != subscribe) {
                startTime = System.currentTimeMillis();
                depth++;
                doOperation_0(hash, depth);
            }
            // Removed only after the request and any rerun, so requests for the key arriving
            // meanwhile reach this operation.
            hash.remove(item);            
        }
        /**
         * Used in the debug dumps of the queue and of batches.
         */
        public String toString() {
            return (subscribe ? "subscribe" : "unsubscribe") + " " + item;
        }
    }
    
    /**
     * Statistics filled by the request methods just before each send.
     */
    public long getLastSubscribeTime() {
        return lastSubscribeTime;
    }
    
    public long getLastUnsubscribeTime() {
        return lastUnsubscribeTime;
    }

    public long getTotalSubscribeRequestCount() {
        return totalSubscribeRequestCount;
    }
    
    public long getTotalUnsubscribeRequestCount() {
        return totalUnsubscribeRequestCount;
    }

    public long getTotalSubscribeErrorsCount() {
        return totalSubscribeErrorsCount;
    }
    
    public long getTotalUnsubscribeErrorsCount() {
        return totalUnsubscribeErrorsCount;
    }

    /**
     * Read by each path at the time it runs: sessions, senders, thread creation and pacing.
     */
    public boolean isMultiThreadEnabled() {
        return multiThreadEnabled;
    }
    
    public void setMultiThreadEnabled(boolean multiThreadEnabled) {
        this.multiThreadEnabled = multiThreadEnabled;
    }

    public int getBlockedItemsLimitForWarning() {
        return blockedItemsLimitForWarning;
    }

    /**
     * Sets the active-thread count above which queueing logs an error.
     */
    public void getBlockedItemsLimitForWarning(int blockedItemsLimitForWarning) {
        this.blockedItemsLimitForWarning = blockedItemsLimitForWarning;
    }


    public int getBlockedItemsLimitForError() {
        return blockedItemsLimitForError;
    }

    /**
     * Sets the active-thread count above which queueing is refused.
     */
    public void getBlockedItemsLimitForError(int blockedItemsLimitForError) {
        this.blockedItemsLimitForError = blockedItemsLimitForError;
    }
 
    public String getJmsNidAttributeName() {
        return jmsNidAttributeName;
    }

    
    /**
     * Read only in beforeStartDataTable, so a change takes effect at the next start.
     */
    public void setJmsNidAttributeName(String jmsNidAttributeName) {
        this.jmsNidAttributeName = jmsNidAttributeName;
    }

    /**
     * One SimpleDateFormat per thread, since instances of that class keep parsing state and must
     * not be shared between threads.
     */
    private static ThreadLocal threadLocal = new ThreadLocal() {
        protected synchronized Object initialValue() {
            return new SimpleDateFormat(dateFormat);
        }
    };

    protected DateFormat getDateFormat() {
        return (DateFormat)threadLocal.get();
    }

    /**
     * Converts a row in place, column by column, and returns the same array; the row must not be
     * longer than the column arrays. Empty strings become null; a value of the column class or a
     * subclass is kept; otherwise the rules below try a conversion, and on failure the raw value
     * stays.
     */
    private Object[] normalizeObjectsType(Object[] dummy) {
        if (dummy == null)
            return null;
        
        for(byte i = 0; i < dummy.length; i++) {
            if (dummy[i] != null && dummy[i].toString().length() == 0)
                dummy[i] = null;
            
            if (dummy[i] != null && cMDClasses[i] != null && cMDClasses[i] != dummy[i].getClass() && !cMDClasses[i].isAssignableFrom(dummy[i].getClass()) ) {
                // Date columns with a numeric class take a date string in the dd/MM/yyyy HH:mm:ss
                // pattern and store its epoch milliseconds as a Long, in the default time zone; a
                // one-character string such as "0" gives 0.
                if (isDateField[i] && Number.class.isAssignableFrom(cMDClasses[i])) {
                    try {
                        String dateStr = dummy[i].toString();
                        if (dateStr.length() <= 1)
                            dummy[i] = new Long(0);
                        else {
                            
                            long l = getDateFormat().parse(dateStr).getTime();
                            dummy[i] = new Long(l);
                        }
                        
                    } catch (Exception e) {
                        if (!conversionWarningsDisabled){
                            internalLogWarning("String Date to Long Parsing Error:"+getId()+"=>"+dummy[i]+" index "+i+" of "+dummy.length+" all array = "+DataTools.arrayToString(dummy));
                            e.printStackTrace();
                            internalLogDebug(e);
                        }
                    }
                }
                else if (Number.class ==  cMDClasses[i]) {
                    // Number columns get a Double, e.g. "12.5" becomes 12.5.
                    try {
                        dummy[i] = new Double(dummy[i].toString());
                    } catch (Exception e) {
                        if (!conversionWarningsDisabled){
                            internalLogWarning("String to Double Parsing Error:"+getId()+"=>"+dummy[i]+" index "+i+" of "+dummy.length);
                            internalLogDebug(e);
                        }
                    }
                }
                else if (Integer.class == cMDClasses[i] || Long.class == cMDClasses[i]) {
                    // Integer and Long go through Double and truncate: "12.7" gives 12, and an
                    // Integer 5 in a Long column becomes Long 5 via its text "5".
                    try {
                        if (Integer.class == cMDClasses[i])
                            dummy[i] = new Integer(new Double(dummy[i].toString()).intValue());
                        else
                            dummy[i] = new Long(new Double(dummy[i].toString()).longValue());
                    } catch (Exception e) {
                        if (!conversionWarningsDisabled){
                            internalLogWarning("String to Integer/Long Parsing Error:"+getId()+"=>"+dummy[i]+" index "+i+" of "+dummy.length);
                            internalLogDebug(e);
                        }
                    }
                }
                else if (String.class == cMDClasses[i])
                    dummy[i] = dummy[i].toString();
                else if (cMDClassesStringConstructor[i] != null) {
                    try {
                        dummy[i] = cMDClassesStringConstructor[i].newInstance(new Object[]{dummy[i].toString()});
                    } catch (Exception ex) {
                        if (!conversionWarningsDisabled){
                            internalLogWarning("Generic Parsing Error:"+getId()+"=>"+dummy[i]+" index "+i+" of "+dummy.length);
                            internalLogDebug(ex);
                        }
                    }
                }
            }
        }
        return dummy;
    }

}
