/*
 * Serves news rows to the data-table framework from two sources: lookups and searches go to a
 * NewsAgent, whose dictionaries become rows, and live field changes arrive as MapMessages on a JMS
 * topic and become update calls. beforeStartDataTable must run before get, search or onMessage,
 * because it builds the per-column caches (message field names, dictionary keys, target classes,
 * String constructors and date flags) that dict2Array, onMessage and normalizeObjectsType index by
 * column position. The JMS connection opens only when the system property enableJMS equals "si". A
 * JMS failure reported to onException starts a background thread that closes the connection and
 * reopens it until that succeeds, the table stops, or a newer recovery thread takes over.
 */
package it.milevo.app.redux.server.datastore.news;

import it.milevo.app.redux.server.agents.NewsAgent;
import it.milevo.app.redux.server.agents.StockAnagAgent;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.datastore.ColumnMetaData;
import it.milevo.util.datastore.DataTableImpl;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.datastore.DataTableXmlUtil;
import it.milevo.util.datastore.TableMetaData;
import it.milevo.util.jms.JMSObject;
import it.milevo.util.logging.LoggingService;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Listens to its own topic for both messages and connection errors, so one instance owns the
 * connection, the session, the publisher and the recovery thread.
 */
public class JmsNewsDataTable extends DataTableImpl implements MessageListener, ExceptionListener {
    /**
     * getTableMetaData reads this path lazily; when it is null, the table uses whatever
     * tableMetaData already holds.
     */
    private String xmlMetaDataDefPath;
    private String topicName;
    /** proprieta' del contesto JNDI */
    private String providerURL;
    /**
     * JNDI factory class used by initialize(String); the setter ignores blank values, so a bad
     * setting keeps the previous one.
     */
    private String initialContextFactory = "com.sun.jndi.fscontext.RefFSContextFactory";
    /**
     * JNDI name looked up to obtain the TopicConnectionFactory.
     */
    private String topicConnectionFactory = "TopicConnectionFactory";

    /** oggetti ausiliari */
    private TopicConnection topicConnection;
    /**
     * initialize(String) creates the session, publisher and topic, and terminate closes them;
     * while topicSession is null, publishMapMessage does nothing.
     */
    private TopicSession topicSession;
    private TopicPublisher topicPublisher;
    private Topic topic;
    /**
     * Name of the column-metadata attribute whose value is the MapMessage field for that column;
     * when this is null or empty, the column id is used instead.
     */
    private String jmsAttributeName = "JMSID";// attributo
    /**
     * Name of the column-metadata attribute whose value is the NewsAgent dictionary key; when this
     * is null or empty, the column's JMS field name is used.
     */
    private String dbAttributeName = "DBID";// attributo

    /**
     * search keeps at most this many results; zero or a negative value disables the cap.
     */
    private int maxResultsCount = 400;
    private boolean throwErrorOnTooManyResults = false;

    /**
     * When true, failed type conversions are not logged; the value is still left as it was
     * received.
     */
    private boolean conversionWarningsDisabled;
    /**
     * Pattern for parsing text into epoch milliseconds in date-presented numeric columns;
     * setDateFormat keeps it in step with sdf.
     */
    private String dateFormat = "dd/MM/yyyy HH:mm:ss";

    /**
     * Separator used to split a String into the elements of an array-typed column.
     */
    String delim = ",";
    /**
     * The five cache arrays below are rebuilt on each start and are indexed by column position; a
     * null name means the column is never read from messages or dictionaries.
     */
    String[] jmsAttributes;
    String[] dbAttributes;
    Class[] cMDClasses; // Dynamic Cache
    boolean[] isDateField; // Dynamic Cache
    Constructor[] cMDClassesStringConstructor; // dynamic Caching

    /**
     * Position in the key array that holds the news id passed to retrieveNews; it is stored as a
     * byte.
     */
    private byte newsIdKeyIndex = 0;
    private StockAnagAgent stockAnagAgent;
    /**
     * Loaded lazily by getTableMetaData and cleared in afterStopDataTable, so each start reloads
     * it from the XML file.
     */
    TableMetaData tableMetaData;
    NewsAgent newsAgent;


    /**
     * Carica i meta dati dal file di definizione XML, se configurato e non ancora caricati.
     */
    public TableMetaData getTableMetaData() {
        // A failed load is swallowed and leaves the field null, so every later call tries the load
        // again.
        if (tableMetaData == null && xmlMetaDataDefPath != null) {
            try {
                tableMetaData = DataTableXmlUtil.loadXmlMetaData(xmlMetaDataDefPath);
            } catch (IWException ex) {}

        }
        return tableMetaData;
    }

    /************* METODI CHIAVE **************************/

    
    public Object[] get(Object[] keys) throws IWException {
        internalLogDebug("A)=>get( " + DataTools.arrayToString(keys) + ")");
        // Only the number of keys is checked; the entry at newsIdKeyIndex must be a String or the
        // cast below throws ClassCastException.
        if (keys == null || keys.length < getTableMetaData().getDataTableKeysIndex().length) {
            return null;
        }
        Dictionary res = newsAgent.retrieveNews((String) keys[newsIdKeyIndex]);
        internalLogDebug("B)=>get( ... )=>" + DataTools.arrayToString(res));
        // An empty dictionary is treated the same as a missing item.
        if (res == null || res.size() == 0) {
            return null;
        }
        
        return dict2Array(res, dbAttributes);
    }



    /**
     * Fills one slot per column from the dictionary, using that column's key; for example,
     * attributes {"TITLE", null, "BODY"} give {dict.get("TITLE"), null, dict.get("BODY")}, and the
     * row is then converted to the cached column types.
     */
    private Object[] dict2Array(Dictionary dbDict, String[] attributes) {
        Object[] dummy = new Object[attributes.length];
        int count = 0;
        if (isLoggingDebug())
            internalLogDebug("C)=>get( ... )attributes=>" + DataTools.arrayToString(attributes));
        for (byte i = 0; i < attributes.length; i++) {
            if (attributes[i] != null) {
                dummy[i] = dbDict.get(attributes[i]);
            }
        }
        // Conversion works in place on this array and turns empty strings into null.
        dummy = normalizeObjectsType(dummy);
        return dummy;
    }

    /**
     * Converts each dictionary into a row; rows that fail are logged and left null.
     */
    private Object[][] dicts2Arrays(Dictionary[] dbDicts, String[] attributes) {
        // A null input gives null; a row that throws is logged and left null, so the result always
        // has the same length as the input.
        if (dbDicts == null)
            return (Object[][]) null;
        Object[][] results = new Object[dbDicts.length][];
        for (int i = 0; i < results.length; i++) {
            try {
                results[i] = dict2Array(dbDicts[i], attributes);
            } catch (Exception ex) {
                internalLogError(ex);
            }
        }
        return results;
    }

    /**
     * Restarts cleanly if needed, opens JMS, then derives every per-column cache from the
     * metadata; if initialize throws, the caches keep their previous contents.
     */
    protected void beforeStartDataTable() throws IWException {
        // Errors while stopping are only logged, so the start goes on.
        if (isStarted()) {
            try {
                stopDataTable();
            } catch (Exception ex) {
                internalLogError(ex);
            }
        }
        initialize();
        ColumnMetaData[] metaDatas = getTableMetaData().getColumnsMetaData();

        // The cache arrays are sized by the column count, so index i means the same column in
        // every cache.
        jmsAttributes = new String[getTableMetaData().getColumnsCount()];
        dbAttributes = new String[getTableMetaData().getColumnsCount()];
        cMDClasses = new Class[jmsAttributes.length]; // Dynamic Cache
        isDateField = new boolean[jmsAttributes.length]; // Dynamic Cache    
        cMDClassesStringConstructor = new Constructor[jmsAttributes.length];
        
        for (byte i = 0; i < metaDatas.length; i++) {
            // For example, with jmsAttributeName "JMSID", a column whose JMSID attribute is "TXT"
            // reads field "TXT" from messages, and a column without that attribute stays null and
            // is skipped by onMessage.
            if (jmsAttributeName != null && jmsAttributeName.length() > 0) {
                String value = (String) metaDatas[i].getAttribute(jmsAttributeName);
                if (value != null)
                    jmsAttributes[i] = value;
            } else
                jmsAttributes[i] = metaDatas[i].getId();
            // When no dictionary attribute name is configured, the dictionary key is the same as
            // the message field name.
            if (dbAttributeName != null && dbAttributeName.length() > 0) {
                String value = (String) metaDatas[i].getAttribute(dbAttributeName);
                if (value != null)
                    dbAttributes[i] = value;
            } else
                dbAttributes[i] = jmsAttributes[i];
            
            cMDClasses[i] = metaDatas[i].getClassType();
            // String and Number columns need no constructor, because conversion handles them with
            // toString and Double; for array types the component's String constructor is cached,
            // since elements are converted one by one, and a lookup failure leaves null, so such
            // values stay unconverted.
            if (cMDClasses[i] != null && cMDClasses[i] != String.class && cMDClasses[i] != Number.class) {
                try {
                    if (cMDClasses[i].isArray())
                        cMDClassesStringConstructor[i] =
                            cMDClasses[i].getComponentType().getConstructor(new Class[] { String.class });
                    else
                        cMDClassesStringConstructor[i] = cMDClasses[i].getConstructor(new Class[] { String.class });
                } catch (Exception ex) {}
            }
            // PRESENTATIONTYPE names a class; when it is Date or a subclass, the column is flagged
            // as a date so numeric values are parsed from text with sdf. A class that cannot be
            // loaded is logged and the flag stays false.
            String presentationTypeClassStr = (String) metaDatas[i].getAttribute("PRESENTATIONTYPE");
            if (presentationTypeClassStr != null)
                try {
                    Class presentationTypeClass = Class.forName(presentationTypeClassStr);
                    isDateField[i] =
                        presentationTypeClass != null && java.util.Date.class.isAssignableFrom(presentationTypeClass);
                } catch (Exception ex) {
                    internalLogError(ex);
                }
        }
        internalLogInfo("jmsAttributes: " + DataTools.arrayToString(jmsAttributes));
        internalLogInfo("dbAttributes: " + DataTools.arrayToString(dbAttributes));
    }

    /**
     * Clearing the metadata forces a reload on the next start; a JMS error while closing is logged
     * and rethrown as IWException code 111200.
     */
    protected void afterStopDataTable() throws IWException {
        try {
            tableMetaData = null;
            terminate();
        } catch (JMSException jmse) {
            LoggingService.getDefaultLogger().logError(this, "Errore Jms durante la chiusura del datatable.");
            throw new IWException("Errore Jms durante la chiusura del datatable.", 112000, jmse);
        }
    }

    /**
     * Initialize the connection to the Topic, if the system property enableJMS is "si".
     * @throws IWException
     */
    protected void initialize() throws IWException {
        // topicName is required even when JMS is disabled, so starting fails without it.
        if (topicName == null) {
            LoggingService.getDefaultLogger().logError(this, "topicName  non impostato");
            throw new IWException("topicName non impostato", 111000);
        }
        try {
            // When the property is missing or has any other value, nothing connects and
            // topicConnection stays null, which makes terminate and publishMapMessage no-ops.
            String enableJMS = System.getProperty("enableJMS");
            if ("si".equals(enableJMS))
                initialize(topicName);
        } catch (Exception ex) {
            // Validation IWExceptions pass through unchanged; any other failure is wrapped with
            // code 111000.
            if (ex instanceof IWException)
                throw (IWException) ex;
            LoggingService.getDefaultLogger().logError(this, ex);
            throw new IWException("Errore di initializazione", 111000, ex);
        }
    }

    /**
     * Initialize the connection to the Topic.
     * @param topicName
     * @throws Exception
     */
    protected void initialize(String topicName) throws Exception {
        Context jndiContext = null;
        TopicConnectionFactory tcf = null;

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

        internalLogInfo("Starting IWJmsDataTable: " + this.getId());
        internalLogInfo("providerURL: " + providerURL);
        internalLogInfo("initialContextFactory: " + initialContextFactory);
        internalLogInfo("topicConnectionFactory: " + topicConnectionFactory);
        internalLogInfo("topicName: " + topicName);
        internalLogInfo("jmsAttributeName: " + jmsAttributeName);

        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
        env.put(Context.PROVIDER_URL, providerURL);
        jndiContext = new InitialContext(env);
        tcf = (TopicConnectionFactory) jndiContext.lookup(topicConnectionFactory);
        // Create topic connection.
        topicConnection = tcf.createTopicConnection();
        // Create topic session.
        topicSession = topicConnection.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
        topic = (Topic) jndiContext.lookup(topicName);
        // Create Publisher
        internalLogInfo("Creating topicPublisher for topic [" + topicName + "]");
        topicPublisher = topicSession.createPublisher(topic);
        // Create Subscriber.
        TopicSubscriber ts = topicSession.createSubscriber(topic);
        // Register message (this) as message listener.
        ts.setMessageListener(this);
        // Register this as the exception listener
        // Go
        topicConnection.setExceptionListener(this);
        // No messages are delivered before start is called, so the listener and the caches must be
        // ready by now.
        topicConnection.start();
        internalLogInfo("IWJmsDataTable: " + this.getId() + " topicSession started");
    }

    /**
     * Does nothing if no connection was opened; the connection is stopped before the session,
     * publisher and connection are closed.
     */
    protected void terminate() throws JMSException {
        // Close the publisher and topic session and topicConnection to finish.
        if (topicConnection == null)
            return;
        topicConnection.stop();
        topicSession.close();
        topicPublisher.close();
        topicConnection.close();
    }

    /**
     * Publish the message to the server.
     * @param object
     */
    public void publishMapMessage(JMSObject object, String[] fieldsToPublish) {
        // The object writes the requested fields into a message created from this session; any
        // failure, including a non-map result, is logged and not thrown.
        MapMessage message;
        if (topicSession != null)
            try {
                message = (MapMessage) object.writeToJMS(topicSession, fieldsToPublish);
                topicPublisher.publish(message);
            } catch (Exception e) {
                this.internalLogError("Exception occurred in publishMessage: " + e.toString());
            }
    }

    /**
     * onMessage
     * @param msg
     */
    public void onMessage(Message msg) {
        // Non-map messages are dumped when debug logging is on and then ignored.
        MapMessage mapMessage = null;
        if (msg != null && msg instanceof MapMessage) {
            mapMessage = (MapMessage) msg;
        }
        Object[] keys;
        // Print the message: the header properties and the body
        try {
            if (isLoggingDebug()) {
                String dummy = "onMessage: ";
                String key;
                for (Enumeration e = msg.getPropertyNames(); e.hasMoreElements();) {
                    key = (String) e.nextElement();
                    dummy += "[" + key + "=" + msg.getObjectProperty(key) + "]";
                }
                if (mapMessage != null)
                    for (Enumeration e = mapMessage.getMapNames(); e.hasMoreElements();) {
                        key = (String) e.nextElement();
                        dummy += "<" + key + "=" + mapMessage.getObject(key) + ">";
                    }
                internalLogDebug(dummy);
            }
            if (mapMessage == null) {
                if (isLoggingDebug())
                    internalLogDebug("Not a MapMessage!");
                return;
            }
            // Each key slot is filled from the column whose index matches that key index; for
            // example, key index {0}, jmsAttributes {"ID","TXT"} and a message ID=7, TXT="x" give
            // keys {7} and values {7,"x"}.
            keys = new Object[getTableMetaData().getDataTableKeysIndex().length];
            Object[] dummy = new Object[jmsAttributes.length];
            int count = 0;
            for (byte i = 0; i < jmsAttributes.length; i++) {
                if (jmsAttributes[i] != null) {
                    dummy[i] = mapMessage.getObject(jmsAttributes[i]);
                    // Fill keys if necessary
                    for (int j = 0; j < getTableMetaData().getDataTableKeysIndex().length; j++) {
                        if (getTableMetaData().getDataTableKeysIndex()[j] == i)
                            keys[j] = dummy[i];
                    }
                }
            }
            // Conversion turns empty strings into null, so fields that arrive empty do not count
            // as changes.
            dummy = normalizeObjectsType(dummy);
            if (dummy != null) {
                for (int i = 0; i < dummy.length; i++) {
                    if (dummy[i] != null)
                        count++;
                }
            }
            // With no non-null value, no update is sent.
            if (count == 0) {
                internalLogDebug("Nothing to update!");
                return;
            }
            // A single changed column uses the single-value update; for example, if only TXT="x"
            // arrives, it calls update(this, keys {null}, 1, "x").
            if (count == 1) {
                for (byte i = 0; i < dummy.length; i++) {
                    if (dummy[i] != null) {
                        update(this, keys, i, dummy[i]);
                        break;
                    }
                }
                return;
            }
            // Several changes are packed into parallel arrays; for example, values {7, null, "x"}
            // give indexes {0, 2} and values {7, "x"} for a single multi-column update.
            Object[] values = new Object[count];
            byte[] indexes = new byte[count];
            byte k = 0;
            for (byte i = 0; i < dummy.length; i++) {
                if (dummy[i] != null) {
                    values[k] = dummy[i];
                    indexes[k++] = i;
                }
            }
            update(this, keys, indexes, values);
            // MULTIUPDATE CALL UPDATE()
            return;
        } catch (JMSException jex) {
            // A JMS error while reading the message is printed and the message is dropped.
            jex.printStackTrace();
        }
    }

    /**
     * Converts one value to the column class and returns the converted value, or the original
     * value when no rule applies or a conversion fails.
     */
    private Object normalizeObjectsType(Object dummy, Class metaClass, Constructor cMDClassesStringConstructor,
                                        boolean isDateField, String delim) {
        // A null value or an unknown column class passes through unchanged.
        if (metaClass == null || dummy == null)
            return dummy;
        // For array columns, existing arrays pass unchanged; a String is split by delim and each
        // token is converted to the component type, so "1,2,3" in an Integer[] column becomes
        // {1,2,3}.
        if (metaClass.isArray()) {
            if (dummy.getClass().isArray())
                return dummy;
            else if (dummy.getClass() == String.class) {
                if (delim == null)
                    delim = ",";
                StringTokenizer tokenizer = new StringTokenizer((String) dummy, delim);
                Object[] dudette = (Object[]) Array.newInstance(metaClass.getComponentType(), tokenizer.countTokens());
                int i = 0;
                while (tokenizer.hasMoreElements())
                    dudette[i++] =
                        normalizeObjectsType(tokenizer.nextElement(),
                                             metaClass.getComponentType(),
                                             cMDClassesStringConstructor,
                                             isDateField,
                                             delim);
                dummy = dudette;
            } else {
                // Any other single value is converted and wrapped in a one-element array.
                Object val =
                    normalizeObjectsType(dummy,
                                         metaClass.getComponentType(),
                                         cMDClassesStringConstructor,
                                         isDateField,
                                         delim);
                dummy = Array.newInstance(metaClass.getComponentType(), 1);
                ((Object[]) dummy)[0] = val;
            }
        } else if (metaClass != dummy.getClass() && !metaClass.isAssignableFrom(dummy.getClass())) {

            // This check comes before the numeric branches: a date-flagged numeric column gets a
            // Long of epoch milliseconds, taken from a Date directly or parsed from text with sdf.
            if (isDateField && Number.class.isAssignableFrom(metaClass)) {
                try {
                    if (dummy instanceof Date)
                        dummy = new Long(((Date) dummy).getTime());
                    else
                        dummy = new Long(sdf.parse(dummy.toString()).getTime());
                } catch (Exception ex) {
                    if (!conversionWarningsDisabled) {
                        internalLogWarning("String Date to Long Parsing Error:" + getId() + "=>" + dummy + " index ?" +
                            " of ?");
                        internalLogWarning(ex);
                    }
                }
            } else if (Number.class == metaClass) {
                try {
                    dummy = new Double(dummy.toString());
                } catch (Exception ex) {
                    if (!conversionWarningsDisabled) {
                        internalLogWarning("String to Double Parsing Error:" + getId() + "=>" + dummy + " index ?" +
                            " of ?");
                        internalLogWarning(ex);
                    }
                }
            } else if (Integer.class == metaClass || Long.class == metaClass) {
                try {
                    if (Integer.class == metaClass)
                        dummy = new Integer(new Double(dummy.toString()).intValue());
                    else
                        dummy = new Long(new Double(dummy.toString()).longValue());
                } catch (Exception ex) {
                    if (!conversionWarningsDisabled) {
                        internalLogWarning("String to Integer/Long Parsing Error:" + getId() + "=>" + dummy +
                            " index ?" + " of ?");
                        internalLogWarning(ex);
                    }
                }
            } else if (String.class == metaClass)
                dummy = dummy.toString();
            else if (cMDClassesStringConstructor != null)
                try {
                    dummy = cMDClassesStringConstructor.newInstance(new Object[] { dummy.toString() });
                } catch (Exception e) {
                    if (!conversionWarningsDisabled) {
                        internalLogWarning("Generic Parsing Error:" + getId() + "=>" + dummy + " index ?" + " of ?");
                        internalLogWarning(e);
                    }
                }
        }
        return dummy;
    }

    /**
     * The array needs one slot per column, as built by dict2Array and onMessage, because each slot
     * is matched to the caches by position.
     */
    private Object[] normalizeObjectsType(Object[] dummy) {
        if (dummy == null)
            return null;
        for (byte i = 0; i < dummy.length; i++) {
            // An empty string, or any value whose toString is empty, becomes null.
            if (dummy[i] != null && dummy[i].toString().length() == 0)
                dummy[i] = null;
            if (dummy[i] != null && (cMDClasses[i] != null)) // Dynamic Cache!
            {
                dummy[i] = normalizeObjectsType(dummy[i], cMDClasses[i], cMDClassesStringConstructor[i],
                    isDateField[i], delim);
            }
        }
        return dummy;
    }

    @SuppressWarnings("unused")
    private Object[] normalizeObjectsType_old(Object[] dummy) {
        if (dummy == null)
            return null;
        for (byte i = 0; i < dummy.length; i++) {
            if (dummy[i] != null && dummy[i].toString().length() == 0)
                dummy[i] = null;
            if (dummy[i] != null &&
                (cMDClasses[i] != null) &&
                (cMDClasses[i] != dummy[i].getClass() && !cMDClasses[i].isAssignableFrom(dummy[i].getClass()))) {

                if (isDateField[i] && Number.class.isAssignableFrom(cMDClasses[i])) {
                    try {
                        if (dummy[i] instanceof Date)
                            dummy[i] = new Long(((Date) dummy[i]).getTime());
                        else
                            dummy[i] = new Long(sdf.parse(dummy[i].toString()).getTime());
                    } catch (Exception ex) {
                        if (!conversionWarningsDisabled) {
                            internalLogWarning("String Date to Long Parsing Error:" +
                                getId() +
                                "=>" +
                                dummy[i] +
                                " index " +
                                i +
                                " of " +
                                dummy.length);
                            internalLogWarning(ex);
                        }
                    }
                } else if (Number.class == cMDClasses[i]) {
                    try {
                        dummy[i] = new Double(dummy[i].toString());
                    } catch (Exception ex) {
                        if (!conversionWarningsDisabled) {
                            internalLogWarning("String to Double Parsing Error:" +
                                getId() +
                                "=>" +
                                dummy[i] +
                                " index " +
                                i +
                                " of " +
                                dummy.length);
                            internalLogWarning(ex);
                        }
                    }
                } else if (Integer.class == cMDClasses[i] || Long.class == cMDClasses[i])
                    try {
                        if (Integer.class == cMDClasses[i])
                            dummy[i] = new Integer(new Double(dummy[i].toString()).intValue());
                        else {
                            dummy[i] = new Long(new Double(dummy[i].toString()).longValue());
                        }

                    } catch (Exception ex) {
                        if (!conversionWarningsDisabled) {
                            internalLogWarning("String to Integer/Long Parsing Error:" +
                                getId() +
                                "=>" +
                                dummy[i] +
                                " index " +
                                i +
                                " of " +
                                dummy.length);
                            internalLogWarning(ex);
                        }
                    }
                else if (String.class == cMDClasses[i])
                    dummy[i] = dummy[i].toString();
                else if (cMDClassesStringConstructor[i] != null)
                    try {
                        dummy[i] = cMDClassesStringConstructor[i].newInstance(new Object[] { dummy[i].toString() });
                    } catch (Exception ex) {
                        if (!conversionWarningsDisabled) {
                            internalLogWarning("Generic Parsing Error:" +
                                getId() +
                                "=>" +
                                dummy[i] +
                                " index " +
                                i +
                                " of " +
                                dummy.length);
                            internalLogWarning(ex);
                        }
                    }
            }
        }
        return dummy;
    }

    /**
     * Recover from a JMS failure.
     * @param jmsException
     */
    public void onException(JMSException jmsException) {
        // The error is logged every time, but a new recovery thread starts only when none is
        // running.
        this.internalLogError(jmsException);
        if (!isRecovering()) {
            // Replacing the field makes any older recovery thread stop at its next identity check.
            jmsRecoveryThread = new JMSRecoveryThread();
            jmsRecoveryThread.start();
        }
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        // Null or blank patterns are ignored, and the pattern is stored trimmed.
        if (dateFormat == null || dateFormat.trim().length() == 0)
            return;
        // The formatter is rebuilt together with the pattern, so both always describe the same
        // format.
        sdf = new SimpleDateFormat(dateFormat.trim());
        this.dateFormat = dateFormat.trim();
    }

    /**
     * Field initializers run in declaration order, so this formatter starts from the default
     * pattern declared above.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

    /**
     * The recovery thread currently in charge; each loop checks that it is still this thread
     * before continuing.
     */
    JMSRecoveryThread jmsRecoveryThread;
    /**
     * Pause in milliseconds between failed reconnection attempts, passed to Thread.sleep.
     */
    long timeBetweenJMSRecovery = 5000;
    /**
     * Counts recovery runs started; lastRecoveryRequestAtempts counts the attempts in the latest
     * run.
     */
    int recoveryRequestCount;
    int lastRecoveryRequestAtempts;
    /**
     * Lock held while a run increments the run count and resets the attempt count.
     */
    Object dummySyncFlag = new Object();

    /**
     * Each pass closes the current connection and reopens it, ending on the first success; for
     * example, two failures followed by a success leave lastRecoveryRequestAtempts at 3, after two
     * pauses.
     */
    class JMSRecoveryThread extends Thread {
        public void run() {
            synchronized (dummySyncFlag) {
                recoveryRequestCount++;
                lastRecoveryRequestAtempts = 0;
            }
            while (isStarted() && jmsRecoveryThread == this) {
                lastRecoveryRequestAtempts++;
                try {
                    internalLogInfo("RECOVERY [" + getId() + "]: Terminating current!");
                    // Close errors are logged and ignored, so reopening is still attempted.
                    terminate();
                    internalLogInfo("RECOVERY [" + getId() + "]: Current terminated!");
                } catch (Exception ex) {
                    internalLogInfo("RECOVERY [" + getId() + "]: Current terminated with errors!");
                    internalLogError(ex);
                }
                // Checked again because the table may have stopped, or a newer thread may have
                // taken over, while closing.
                if (isStarted() && jmsRecoveryThread == this) {
                    try {
                        internalLogInfo("RECOVERY [" + getId() + "]: Starting Initialization!");
                        // This reads enableJMS again; if it is no longer "si", initialize returns
                        // without connecting and the thread ends.
                        initialize();
                        internalLogInfo("RECOVERY [" + getId() + "]: Initialization terminated!");
                        // Se arriva qui lo faccio morire
                        return;
                    } catch (Exception ex) {
                        internalLogInfo("RECOVERY [" + getId() +
                            "]: Initialization terminated with errors, will try" +
                            " to do it again in " + timeBetweenJMSRecovery + " seconds! ");
                        internalLogError(ex);
                        try {
                            // An interrupt only cuts the pause short; the loop carries on.
                            sleep(timeBetweenJMSRecovery);
                        } catch (InterruptedException e) {}
                    }
                }
            }
        }
    }

    public boolean isRecovering() {
        // Only true while the current recovery thread is running.
        return jmsRecoveryThread != null && jmsRecoveryThread.isAlive();
    }

    public long getTimeBetweenJMSRecovery() {
        return timeBetweenJMSRecovery;
    }

    public void setTimeBetweenJMSRecovery(long timeBetweenJMSRecovery) {
        this.timeBetweenJMSRecovery = timeBetweenJMSRecovery;
    }

    public int getRecoveryRequestCount() {
        return recoveryRequestCount;
    }

    public int getLastRecoveryRequestAtempts() {
        return lastRecoveryRequestAtempts;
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

    public void setInitialContextFactory(String initialContextFactory) {
        // A null or blank value is logged and the previous factory is kept.
        if (initialContextFactory != null && initialContextFactory.trim().length() > 0)
            this.initialContextFactory = initialContextFactory;
        else
            internalLogError("Invalid new 'initialContextFactory': " + initialContextFactory);
    }

    public String getTopicConnectionFactory() {
        return topicConnectionFactory;
    }

    public void setTopicConnectionFactory(String topicConnectionFactory) {
        // A null or blank value is logged and the previous name is kept.
        if (topicConnectionFactory != null && topicConnectionFactory.trim().length() > 0)
            this.topicConnectionFactory = topicConnectionFactory;
        else
            internalLogError("Invalid new 'topicConnectionFactory': " + topicConnectionFactory);
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getProviderURL() {
        return providerURL;
    }

    public void setProviderURL(String providerURL) {
        this.providerURL = providerURL;
    }
    public NewsAgent getNewsAgent() {
        return newsAgent;
    }

    public void setNewsAgent(NewsAgent newsAgent) {
        this.newsAgent = newsAgent;
    }

    public int getNewsIdKeyIndex() {
        return newsIdKeyIndex;
    }

    public void setNewsIdKeyIndex(int newsIdKeyIndex) {
        // Only the low 8 bits are kept, so the index must be between 0 and 127; for example, 200
        // is stored as -56.
        this.newsIdKeyIndex = (byte) newsIdKeyIndex;
    }

    public String getJmsAttributeName() {
        return jmsAttributeName;
    }

    public void setJmsAttributeName(String jmsAttributeName) {
        // Stored upper-cased and trimmed; null or a value that trims to empty makes the column id
        // the message field name at the next start.
        if (jmsAttributeName != null)
            jmsAttributeName = jmsAttributeName.toUpperCase().trim();
        this.jmsAttributeName = jmsAttributeName;
    }

    public String getDbAttributeName() {
        return dbAttributeName;
    }

    public void setDbAttributeName(String dbAttributeName) {
        // Stored upper-cased and trimmed; null or empty makes the message field name the
        // dictionary key at the next start.
        if (dbAttributeName != null)
            dbAttributeName = dbAttributeName.toUpperCase().trim();
        this.dbAttributeName = dbAttributeName;
    }

    /** ************* SEARCH *********************** */
    public void subscribeFilter(Object[] searchParams, DataTableListener listener) throws IWException {
        super.subscribeFilter(searchParams, listener);
    }

    public void unsubscribeFilter(Object[] searchParams, DataTableListener listener) throws IWException {
        super.unsubscribeFilter(searchParams, listener);
    }

    /**
     * Subscribing does no extra work here; the framework's base class handles listeners.
     */
    protected void onSubscribeFilter(Object[] searchParams) throws IWException {
    }

    protected void onUnsubscribeFilter(Object[] searchParams) throws IWException {
    }

    //NewsAgent
    public Object[][] search(String filterId, Object[] searchParams) throws IWException {
        // Both checks reject the call with code 111001 before the agent is contacted.
        if (searchParams == null)
            throw new IWException("Invalid search parameters." + (searchParams == null ? "null" : DataTools.
                                                                  arrayToString(searchParams)),
                                  111001);
        if (filterId == null)
            throw new IWException("Invalid search type!", 111001);
        Dictionary[] results;
        // SEARCH_NEWS needs exactly 6 parameters, in the order String[], Date, Date, String,
        // Integer, Integer; a wrong type throws ClassCastException rather than IWException.
        if (filterId.equalsIgnoreCase("SEARCH_NEWS") && searchParams.length == 6) {
            results = newsAgent.searchNews((String[]) searchParams[0] ,(Date) searchParams[1],
                                          (Date) searchParams[2],(String) searchParams[3],
                                          ((Integer) searchParams[4]).intValue(),
                                          ((Integer) searchParams[5]).intValue());
        } else if (filterId.equalsIgnoreCase("SEARCH_NEWS_MULTILANG") && searchParams.length == 12) {
            results = newsAgent.searchNews((String) searchParams[0] ,(String[]) searchParams[1] ,
                                          (Date) searchParams[2], (Date) searchParams[3],
                                          (String) searchParams[4], (String) searchParams[5],
                                          (String) searchParams[6], (String) searchParams[7],
                                          (String) searchParams[8], (String[]) searchParams[9],
                                          ((Integer) searchParams[10]).intValue(), ((Integer) searchParams[11]).
                                          intValue());
        } else
            throw new IWException("Invalid search type [" + filterId + "]:" +
                                  DataTools.arrayToString(searchParams) + "!", 111001);
        if (results == null)
            return (Object[][]) null;
        // With the default cap of 400 and 450 results, either error 888009 is thrown or only the
        // first 400 are kept.
        if (results.length > maxResultsCount && maxResultsCount > 0) {
            if (throwErrorOnTooManyResults)
                throw new IWException("Troppi risultati!", 888009);
            Dictionary[] resultsbig = results;
            results = new Dictionary[maxResultsCount];
            System.arraycopy(resultsbig, 0, results, 0, maxResultsCount);
        }
        // Results become rows through the dictionary keys, with the same conversion as get.
        return dicts2Arrays(results, dbAttributes);
    }

    public StockAnagAgent getStockAnagAgent() {
        return stockAnagAgent;
    }

    public void setStockAnagAgent(StockAnagAgent stockAnagAgent) {
        this.stockAnagAgent = stockAnagAgent;
    }

    public String getDelim() {
        return delim;
    }

    public void setDelim(String delim) {
        // A null delimiter falls back to a comma when array values are split.
        this.delim = delim;
    }

    public int getMaxResultsCount() {
        return maxResultsCount;
    }

    public void setMaxResultsCount(int maxResultsCount) {
        // Zero or a negative value turns off the limit in search.
        this.maxResultsCount = maxResultsCount;
    }

    /**
     * @return true se si preferisce un errore al troncamento
     */
    public boolean getThrowErrorOnTooManyResults() {
        return throwErrorOnTooManyResults;
    }

    /** se true, un numero di risultati troppo elevato produce un errore, se falso, esegue un troncamento */
    public void setThrowErrorOnTooManyResults(boolean throwErrorOnTooManyResults) {
        this.throwErrorOnTooManyResults = throwErrorOnTooManyResults;
    }
}
