/*
 * Collects performance traces and stores them as pipe-separated rows in a temp file per user and
 * session, which is later sent through the user manager. There are three kinds of trace: phase
 * timestamps per order, long idle periods, and memory threshold notifications. Callers of addTimes
 * push entries onto a queue guarded by sync, and the consumer thread created in start() drains
 * them into times, grouped by order id. Idle and memory listener callbacks add directly to events.
 * The consumer appends everything to the file once the user has been inactive long enough, and
 * sendLiveLog and sendPendingLogs read such files, send them, then delete or rename them; settings
 * are read lazily from system properties and cached.
 */
package it.milevo.app.redux.application.manager;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.IdleNotificationListener;
import it.milevo.app.redux.util.MemoryThresholdListener;
import it.milevo.app.redux.util.MemoryWarningSystem;
import it.milevo.app.redux.util.PerfomanceConstants;
import it.milevo.app.redux.util.TimeInterfaceI;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.management.MemoryNotificationInfo;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Acts as the queue consumer (Runnable), the idle listener and the memory threshold listener, so
 * one instance takes part in several threads at once.
 */
public class PerfomanceManagerImpl implements Runnable, PerfomanceManager, IdleNotificationListener, MemoryThresholdListener {

    /**
     * Lock for queue and the monitor the consumer waits on; addTimes and stop notify through it.
     */
    private Object sync = new Object();
    /**
     * New entries go in at index 0 and the consumer removes the last one, so entries are processed
     * oldest first.
     */
    private Vector<InternalData> queue = new Vector<InternalData>();

    /**
     * Created only by start() when tuning is enabled; start() refuses to create a second one while
     * this one is alive.
     */
    protected Thread threadConsumer;

    private TimeInterfaceI clockManager;
    private Application appl;

    /**
     * Used only by InternalData.toString.
     */
    private static SimpleDateFormat formatterDate =
        new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");


    /**
     * Order id to that order's phase entries in arrival order; filled by addTimes_1 on the
     * consumer thread and emptied by getAndEmptyCurrentPerfArray and reset.
     */
    HashMap<Number,Vector<InternalData>> times = new HashMap<Number,Vector<InternalData>>();
    /**
     * Idle (type 2) and threshold (type 3) entries; each access locks the list itself, since the
     * listener callbacks add to it.
     */
    ArrayList<InternalData> events = new ArrayList<InternalData>();

    /**
     * Starts true so that start() can proceed; the consumer loop runs while it is false.
     */
    private boolean stop = true;

    /**
     * Session stamp in the temp file name; reset() renews it, so the rows written after a send go
     * to a new file.
     */
    long startTime = System.currentTimeMillis();
    /**
     * Temp file name is dir + prefix + "_" + externalId + "_" + startTime + ".tmp", for example
     * QT_PerfLogFile_u1_5000.tmp; after sending it is deleted or renamed to .txt.
     */
    String perfLogFilePrefix = "QT_PerfLogFile";
    String perfLogFileSufix = ".txt";
    String perfLogTempFileSufix = ".tmp";


    /**
     * Null until isPerfomanceTuningEnabled first reads the property.
     */
    Boolean flagTuning;

    /**
     * Compared with File.length(), so it is a size in bytes; larger pending files are skipped and
     * stay on disk.
     */
    public static final int DEFAULT_MAX_FILE_LENGTH_TO_SEND = 300000;
    public static final int DEFAULT_MAX_FILES_NUMBER_TO_SEND = 3;
    public static final boolean DEFAULT_SEND_PENDING_LOGS_ON_STARTUP_ENABLED=true;
    public static final boolean DEFAULT_TUNING_ENABLED=false;
    public static final boolean DEFAULT_LOCAL_PERFORMANCE_FILES_DELETE_ENABLED=true;
    /**
     * 30 * 1000 = 30000 ms of user inactivity before the consumer writes the temp file.
     */
    public static final long DEFAULT_SAVE_IDLE_TEMP_INTERVAL=30 * 1000;
    public static final long DEFAULT_MIN_IDLE_TIME_TO_LOG=30 * 1000;
    public static final boolean DEFAULT_USAGE_THRESHOLD_MONITOR_ENABLED=true;
    /**
     * Passed as given to MemoryWarningSystem when the threshold monitor is enabled.
     */
    public static double DEFAULT_USAGE_THRESHOLD_PERCENT=0.8;
    public static double DEFAULT_COLLECTION_USAGE_THRESHOLD_PERCENT=0.8;




    /**
     * -1 and null mean not loaded yet; each getter reads its property once. A negative configured
     * value keeps the field below zero, so that property is read again on every call.
     */
    int maxFileLengthToSend=-1;
    int maxFilesNumberToSend=-1;
    long saveIdleTempInterval=-1;
    long minIdleTimeToLog=-1;
    Boolean sendPendingLogsOnStartUpEnabled;
    Boolean localPerformanceFilesDeleteEnabled;
    Boolean usageThresholdMonitorEnabled;
    double usageThresholdPercent=-1;
    double collectionUsageThresholdPercent=-1;


    /**
     * Set by every new entry and cleared by writeLocalLog before it writes, so that nothing is
     * written while no new data has arrived.
     */
    boolean modifiedSinceLastWrite=true;
    /**
     * Headers go only at the top of a new temp file; cleared after the first successful write and
     * set again by reset().
     */
    boolean firstTimeToLog=true;




    /**
     * Calls start() immediately, so building the object with tuning enabled already starts the
     * consumer thread; appl must be non-null because start() uses it.
     */
    public PerfomanceManagerImpl(Application appl, TimeInterfaceI cm) {
        super();

        this.appl = appl;
        this.clockManager = cm;

        start();
    }


    /**
     * Synchronized so that two concurrent calls cannot both start a consumer.
     */
    public synchronized void start() {


        if (!stop) {
            LoggingService.getDefaultLogger().logWarning(this, "Performance Manager already started... ");
            return;
        }

        if (threadConsumer!=null && threadConsumer.isAlive()) {
            LoggingService.getDefaultLogger().logWarning(this, "Performance Manager is still alive ... ");
            return;
        }


        // mkdir creates only the last directory level, and it signals failure by returning false
        // rather than by throwing.
        File dir = new File(getLocalLogDirPath());

        if (LoggingService.getDefaultLogger().isLoggingInfo()) {
            LoggingService.getDefaultLogger().logInfo(this, " clientLogFinalPath = " + getLogFilePath() + " exist = " + dir.exists());
        }

        try {
            if (!dir.exists()) {
                dir.mkdir();
            }
        } catch (Exception e) {
            // If directory creation throws, nothing is started and stop stays true.
            LoggingService.getDefaultLogger().logInfo(this, "Error while trying to create log directory [" + getLogFilePath() + "]");
            return;
        }



        // With tuning disabled nothing is started: addTimes still queues entries, but no thread
        // drains them.
        if (isPerfomanceTuningEnabled()) {
            threadConsumer = new Thread(this);
            threadConsumer.start();
            stop = false;
            appl.getReduxControlCenter().getReduxEventQueue().addIdleNotificationListener(this);

            // Thresholds are set before the listener is added, so the first notifications already
            // use the configured fractions.
            if(isUsageThresholdMonitorEnabled()) {
                MemoryWarningSystem.setUsageThreshold(getUsageThresholdPercent());
                MemoryWarningSystem.setCollectionUsageThreshold(getCollectionUsageThresholdPercent());
                MemoryWarningSystem.addNewThresholdListener(this);
            }
        }


    }

    /**
     * Falls back to the local clock when there is no clock manager or it returns null.
     */
    public Long getServerTime() {
        Long time = null;
        if (clockManager != null) {
            time = clockManager.getServerTime();
        }
        return time == null ? new Long(System.currentTimeMillis()) : time;
    }

    /**
     * -1 means no round trip is known.
     */
    public Long getLastRoundTrip() {
        Long r = null;
        if (clockManager != null) {
            r = clockManager.getRoundTrip();
        }
        return r == null ? new Long(-1) : r;
    }

    /**
     * The entry is stamped with server time and round trip here, on the caller's thread, not when
     * the consumer processes it.
     */
    public void addTimes(Number idOrder, int phase_id) {
        synchronized (sync) {
            InternalData d = new InternalData(idOrder, phase_id);
            queue.add(0, d);
            sync.notifyAll();
        }
    }

    /**
     * Records a round trip of 0 instead of asking the clock manager.
     */
    public void addTimes(Number idOrder, int phase_id, Long timesatmp) {
        addTimes(idOrder, phase_id, timesatmp, new Long(0));
    }

    /**
     * A null timestamp is stored as -1 by the InternalData constructor.
     */
    public void addTimes(Number idOrder, int phase_id, Long timesatmp, Long roundTrip) {
        synchronized (sync) {
            InternalData d = new InternalData(idOrder, phase_id, timesatmp, roundTrip);
            queue.add(0, d);
            sync.notifyAll();
        }
    }


    /**
     * Runs only on the consumer thread, outside the sync lock; it marks data as modified so the
     * next idle write includes it.
     */
    private void addTimes_1(InternalData d) {
        Vector<InternalData> v = times.get(d.getIdOrder());
        if (v == null) {
            v = new Vector<InternalData>();
            times.put(d.getIdOrder(), v);
        }
        v.add(d);
        modifiedSinceLastWrite=true;
    }

    /**
     * Does not wait for the thread to end; start() refuses to run again while the old thread is
     * still alive.
     */
    public void stop() {
        stop = true;
        appl.getReduxControlCenter().getReduxEventQueue().removeIdleNotificationListener(this);
        MemoryWarningSystem.removeThresholdListener(this);
        synchronized (sync) {
            // Wakes the consumer from its 20 s wait so it sees stop without delay.
            sync.notifyAll();
        }

    }

    public void run() {
        try {

            // Files left by earlier sessions are sent before the loop starts; any failure is
            // logged and the loop still runs.
            if (isSendPendingLogsOnStartUpEnabled()) {
                sendPendingLogs();
            }

        } catch (Exception e1) {
            LoggingService.getDefaultLogger().logError(this, e1);
        }
        long lastTime = System.currentTimeMillis();
        while (!stop) {
            try {
                // The size check outside the lock is only a hint; it is repeated under sync before
                // removing.
                if (queue.size() > 0) {
                    InternalData d = null;
                    synchronized (sync) {
                        if (queue.size() > 0) {
                            // Takes the oldest entry, because addTimes inserts at the front.
                            d = queue.remove(queue.size() - 1);
                        }
                    }
                    if (d != null) {
                        // Grouping happens outside the lock so that producers are not blocked.
                        addTimes_1(d);
                    }
                } else {
                    synchronized (sync) {
                        try {
                            // Returns after 20 s or earlier when addTimes or stop notifies.
                            sync.wait(20000);
                        } catch (InterruptedException e) { }

                        long newTime = System.currentTimeMillis();
                        // Writes only after enough user inactivity: last input at 100000, now
                        // 131000 and interval 30000 gives 31000 >= 30000, so it writes. While the
                        // user stays active, this loop does not write.
                        if(newTime - appl.getReduxControlCenter().getReduxEventQueue().getLastInputEventTime() >= getSaveIdleTempInterval()){
                            lastTime = newTime;
                            try {
                                writeLocalLog();
                            } catch (Exception e) {
                                LoggingService.getDefaultLogger().logError(this, e);
                            }
                        }
                    }
                }
            }
            catch(Exception e) {
                // Any error is printed and the loop keeps running.
                e.printStackTrace();

            }





        }
    }

    /**
     * Empties times and events on every call, even when nothing is written, and returns those rows
     * either way; sendLiveLog uses them when the file is empty or missing.
     */
    public String[] writeLocalLog() {
        String[] array =  getAndEmptyCurrentPerfArray(firstTimeToLog);
        // Example: the first call with two order rows appends 3 headers and 2 rows and clears
        // firstTimeToLog; a later call with no new data gets an empty array and writes nothing.
        if(array!=null && array.length!=0 && modifiedSinceLastWrite) {
            modifiedSinceLastWrite=false;
            try {
                // Opened in append mode, so successive idle writes add up in the same temp file.
                BufferedWriter biw = new BufferedWriter(new FileWriter(getLogFilePath(), true));
                for ( int i=0; i < array.length; i++) {
                    biw.write(array[i]);
                    biw.newLine();
                }
                biw.flush();
                biw.close();
                if(LoggingService.getDefaultLogger().isLoggingInfo()) {
                    LoggingService.getDefaultLogger().logInfo(this, "Log written to: " + getLogFilePath());
                }
                firstTimeToLog=false;

            } catch(IOException ex) {
                ex.printStackTrace();
            }
            return array;
        }
        else {
            return array;
        }
    }

    public String getLocalLogDirPath() {
        // Appended directly to the configured client path with no separator added, using a
        // backslash separator.
        return appl.getConfigurationDataloader().getClientFinalPath() + "log\\";
    }


    public String getLogFilePath() {
        // startTime and the user's external id keep files apart by session and by user.
        return getLocalLogDirPath() + perfLogFilePrefix + "_" + appl.getUserManager().getExternalId()  + "_" +  startTime + perfLogTempFileSufix;
    }

    /**
     * Builds the rows in this order: headers if requested, then order rows grouped by id, then
     * events; both sources are emptied.
     */
    public String[] getAndEmptyCurrentPerfArray(boolean withHeaders)  {

        Vector<String> v1 = new Vector<String>();

        // Header Content

        if (withHeaders) {
            // All three headers are added whatever trace types are actually present.
            for(int i=1; i<=3; i++) {
                v1.add(getRowHeader(i));
            }
        }

        //Board Content

        if(times.size()>0) {
            // Make a copy of contents
            HashMap<Number,Vector<InternalData>> timesCopy = (HashMap)times.clone();

            // Rinse
            times.clear();

            // Create Strings
            Iterator<Number> e = timesCopy.keySet().iterator();
            while (e.hasNext()) {
                // HashMap iteration order is unspecified, so order groups appear in no fixed
                // order; within a group, rows keep arrival order.
                Number number = (Number) e.next();
                Vector<InternalData> data = timesCopy.get(number);
                Iterator<InternalData> iterator = data.iterator();
                while (iterator.hasNext()) {
                    InternalData internalData = (InternalData) iterator.next();
                    v1.add(internalData.getRow());
                }
            }
        }

        //Events Content

        if(events.size()>0) {
            // Make a copy of contents
            ArrayList<InternalData> eventsCopy;
            // notifyIdle and notifyThreshold add under this same lock, so no event is lost between
            // clone and clear.
            synchronized (events) {
                eventsCopy = (ArrayList)events.clone();

                // Rinse
                events.clear();
            }

            // Idle events (type 2) first, then memory threshold events (type 3)
            for(int i=2; i<=3; i++) {
                Iterator<InternalData> it = eventsCopy.iterator();
                while(it.hasNext()) {
                    InternalData d = it.next();
                    if(d.getTraceType() == i) {
                        v1.add(d.getRow());
                    }
                }
            }
        }

        //return
        return v1.toArray(new String[v1.size()]);
    }


    /**
     * Sends the whole temp file, to which writeLocalLog has just appended the rows drained in this
     * call; without a temp file the drained rows are sent. Only after a
     * successful send is the temp file deleted or renamed and the state reset. After an
     * IWException the file stays as .tmp, so sendPendingLogs can pick it up at a later start.
     */
    public void sendLiveLog() {
        String[] logs = writeLocalLog(); // ensures everything is already on file
        File f = new File(getLogFilePath());
        // A non-empty file holds every row written since the last reset, headers included, so the
        // whole file is sent rather than only the rows drained just now.
        if(f.exists() && f.length() > 0) {
            try {
                logs = readLogFile(f);
            } catch(IOException e) {
                LoggingService.getDefaultLogger().logError(this, e);
                return;
            }
        }

        if(logs != null && logs.length != 0) {
            try {
                appl.getUserManager().writeLogs(logs);
                // Must run before reset(), because reset changes startTime and so changes the
                // path; a new File is built from the current path.
                renameOrDeleteTempFile(new File(getLogFilePath()));
                reset();
            }
            catch(IWException e) {
                // The rows are already on disk, so they stay in the .tmp file.
                LoggingService.getDefaultLogger().logError(this, e);
            }

        }
        else {
            LoggingService.getDefaultLogger().logInfo(this, "No performance information to send ... Action ignored ...");
        }
    }

    /**
     * Reads every line in order; the finally block closes the reader even if a read throws.
     */
    private String[] readLogFile(File f) throws IOException {
        List<String> l = new ArrayList<String>();
        BufferedReader br = new BufferedReader(new FileReader(f));
        try {
            String str;
            while ((str = br.readLine()) != null) {
                l.add(str);
            }
        } finally {
            br.close();
        }
        return l.toArray(new String[l.size()]);
    }

    /**
     * The new startTime makes later writes go to a new file, and firstTimeToLog makes that file
     * start with headers.
     */
    public void reset() {
        times.clear();
        synchronized (events) {
            events.clear();
        }
        startTime = System.currentTimeMillis();
        modifiedSinceLastWrite=true;
        firstTimeToLog=true;

    }

    /**
     * Example: QT_PerfLogFile_u1_5000.tmp becomes QT_PerfLogFile_u1_5000.txt in the same
     * directory; callers ignore the boolean result.
     */
    protected boolean renameOrDeleteTempFile(File f) {
        if(isLocalPerformanceFilesDeleteEnabled()) {
            return f.delete();
        } else {
            String name = f.getName();
            name = name.substring(0, name.length() - this.perfLogTempFileSufix.length()) + perfLogFileSufix;
            return f.renameTo(new File(f.getParentFile(), name));
        }
    }

    /**
     * Sends this user's leftover temp files from any session, at most getMaxFilesNumberToSend of
     * them.
     */
    public void sendPendingLogs() {
        File dir = new File(getLocalLogDirPath());

        File[] files = dir.listFiles(new FilenameFilter() {
            // Matching "_" + id + "_" inside the name, together with the prefix and .tmp suffix,
            // picks only this user's temp files.
            final String dummy = "_" + appl.getUserManager().getExternalId() + "_";
            public boolean accept(File dir, String name) {
                if ((name!=null) && (name.startsWith(perfLogFilePrefix)) && (name.endsWith(perfLogTempFileSufix)) && (name.contains(dummy))) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // listFiles returns null when the directory is missing or cannot be read; the loop below
        // then does nothing.
        if(files!=null && files.length==0) {
            if(LoggingService.getDefaultLogger().isLoggingInfo()) {
                LoggingService.getDefaultLogger().logInfo(this, "There are no temporary performance log files to send.");
            } else{
                LoggingService.getDefaultLogger().logInfo(this, "Found ["+files.length+"] temporary performance log files to send.");
            }
        }

        int cnt = 0;
        // cnt counts files whose send was attempted; oversized and empty files do not count. With
        // a limit of 3 and files big, b, c, d, e: b, c and d are sent, while big and e stay on
        // disk.
        for ( int i=0; files!=null && i < files.length; i++) {
            try {
                if(cnt>=getMaxFilesNumberToSend()) {
                    if(LoggingService.getDefaultLogger().isLoggingInfo()) {
                        LoggingService.getDefaultLogger().logInfo(this, "Maximum number of temporary performance log file already sent.  [" + files[i] + "]");
                    }
                } else if(files[i].length()>getMaxFileLengthToSend()) {
                    if(LoggingService.getDefaultLogger().isLoggingInfo()) {
                        LoggingService.getDefaultLogger().logInfo(this, "Temporary performance log file is too big and will not be sent [" + files[i] + "]");
                    }
                } else if( files[i].length() > 0 ) {
                    // Counted before reading, so a file that then fails still uses up one of the
                    // slots.
                    cnt++;

                    List<String> l = new ArrayList<String>();
                    BufferedReader biw = new BufferedReader(new FileReader(files[i]));

                    String str;
                    while ( (str = biw.readLine())!=null ) {
                        l.add(str);
                    }
                    appl.getUserManager().writeLogs(l.toArray(new String[l.size()]));
                    biw.close();
                    // Reached only after writeLogs succeeds; on IWException the file keeps its
                    // .tmp name for a later start.
                    renameOrDeleteTempFile(files[i]);
                    if(LoggingService.getDefaultLogger().isLoggingInfo()) {
                        LoggingService.getDefaultLogger().logInfo(this, "Temporary performance log file sent and renamed: " + files[i]);
                    }
                }
            } catch(FileNotFoundException e) {
                LoggingService.getDefaultLogger().logError(this, "Error while trying to open file [" + files[i] +  "]");
                LoggingService.getDefaultLogger().logError(this, e);
            } catch(IOException e) {
                LoggingService.getDefaultLogger().logError(this, "Error while trying to read file [" + files[i] +  "]");
                LoggingService.getDefaultLogger().logError(this, e);
            } catch(IWException e) {
                LoggingService.getDefaultLogger().logError(this, "Error while trying to send file [" + files[i] +  "]");
                LoggingService.getDefaultLogger().logError(this, e);
            }
        }
    }


    /**
     * Example: time 100000 and idleSince 40000 give an idle time of 60000, which is at least
     * 30000, so an A2 entry is stored with the Runtime free, total and max memory.
     */
    public void notifyIdle(long time, long idleSince) {
        long idle = time - idleSince;
        if(idle>=getMinIdleTimeToLog()) {
            synchronized (events) {
                events.add(new InternalData(time, idle, Runtime.getRuntime().freeMemory(), Runtime.getRuntime().totalMemory(), Runtime.getRuntime().maxMemory()));
            }
            modifiedSinceLastWrite=true;
        }
    }

    /**
     * The type character is stored unchanged and written in the A3 row.
     */
    public void notifyThreshold(char type, MemoryNotificationInfo info) {

        // After 250 notifications the monitor is considered shut down and further ones are ignored
        if(info.getCount()== 250L) {
            LoggingService.getDefaultLogger().logWarning(this, "Too many thredshold notifications for [" + info.getPoolName() + "][" + type + "]. Shutting down monitor.");
        } else if(info.getCount()> 250L) {
            return;
        }

        synchronized (events) {
            // The count and pool usage figures (init, committed, used, max) come straight from the
            // JMX notification info.
            events.add(new InternalData(System.currentTimeMillis(), type, info.getPoolName(),info.getCount()
                    , info.getUsage().getInit(), info.getUsage().getCommitted(), info.getUsage().getUsed(), info.getUsage().getMax()));
        }
        modifiedSinceLastWrite=true;
    }





    /**
     * Each getter below follows the same lazy pattern: read the system property once, fall back to
     * the default when it is absent or invalid, and cache the result.
     */
    public int getMaxFileLengthToSend() {
        if (maxFileLengthToSend<0) {
            String flag = (String)System.getProperties().get("redux.tuningMaxFileLengthToSend");
            if (flag == null) {
                maxFileLengthToSend=DEFAULT_MAX_FILE_LENGTH_TO_SEND;
            } else {
                try {
                    maxFileLengthToSend=Integer.parseInt(flag);
                } catch(NumberFormatException e) {
                    LoggingService.getDefaultLogger().logWarning(this, "Invalid number for property redux.tuningMaxFileLengthToSend. Using default ["+DEFAULT_MAX_FILE_LENGTH_TO_SEND+"].");
                    maxFileLengthToSend=DEFAULT_MAX_FILE_LENGTH_TO_SEND;
                }
            }
        }
        return maxFileLengthToSend;
    }

    public int getMaxFilesNumberToSend() {
        if (maxFilesNumberToSend<0) {
            String flag = (String)System.getProperties().get("redux.tuningMaxFilesNumberToSend");
            if (flag == null) {
                maxFilesNumberToSend=DEFAULT_MAX_FILES_NUMBER_TO_SEND;
            } else {
                try {
                    maxFilesNumberToSend=Integer.parseInt(flag);
                } catch(NumberFormatException e) {
                    LoggingService.getDefaultLogger().logWarning(this, "Invalid number for property redux.tuningMaxFilesNumberToSend. Using default ["+DEFAULT_MAX_FILES_NUMBER_TO_SEND+"].");
                    maxFilesNumberToSend=DEFAULT_MAX_FILES_NUMBER_TO_SEND;
                }
            }
        }
        return maxFilesNumberToSend;
    }


    /**
     * Boolean properties are true only for "1" or "true" (any case, after trimming); any other
     * value means false.
     */
    public boolean isSendPendingLogsOnStartUpEnabled() {
        if (sendPendingLogsOnStartUpEnabled==null) {
            String flag = (String)System.getProperties().get("redux.tuningSendPendingLogsOnStartUpEnabled");
            if (flag == null) {
                sendPendingLogsOnStartUpEnabled = DEFAULT_SEND_PENDING_LOGS_ON_STARTUP_ENABLED;
            } else {
                sendPendingLogsOnStartUpEnabled = ((flag != null) && (flag.trim().equals("1") || flag.trim().equalsIgnoreCase("true"))) ? new Boolean(true) : new Boolean(false);
            }
        }
        return sendPendingLogsOnStartUpEnabled;
    }

    /**
     * Read once, so changing the property after the first call has no effect on this instance.
     */
    public boolean isPerfomanceTuningEnabled() {
        if (flagTuning==null) {
            String flag = (String)System.getProperties().get("redux.flagTuning");
            if (flag == null) {
                flagTuning=DEFAULT_TUNING_ENABLED;
            } else {
                flagTuning = ((flag != null) && (flag.trim().equals("1") || flag.trim().equalsIgnoreCase("true"))) ? new Boolean(true) : new Boolean(false);
            }
        }
        return flagTuning;
    }


    public boolean isLocalPerformanceFilesDeleteEnabled() {
        if(localPerformanceFilesDeleteEnabled==null) {
            String flag = (String)System.getProperties().get("redux.tuningLocalPerformanceFilesDeleteEnabled");
            if (flag == null) {
                localPerformanceFilesDeleteEnabled=DEFAULT_LOCAL_PERFORMANCE_FILES_DELETE_ENABLED;
            } else {
                localPerformanceFilesDeleteEnabled = ((flag != null) && (flag.trim().equals("1") || flag.trim().equalsIgnoreCase("true"))) ? new Boolean(true) : new Boolean(false);
            }
        }
        return localPerformanceFilesDeleteEnabled;
    }

    /**
     * Parsed as an int and then widened, so a value outside int range falls back to the default.
     */
    public long getSaveIdleTempInterval() {
        if(saveIdleTempInterval<0) {
            String flag = (String)System.getProperties().get("redux.tuningSaveIdleTempInterval");
            if (flag == null) {
                saveIdleTempInterval=DEFAULT_SAVE_IDLE_TEMP_INTERVAL;
            } else {
                try {
                    saveIdleTempInterval=Integer.parseInt(flag);
                } catch(NumberFormatException e) {
                    LoggingService.getDefaultLogger().logWarning(this, "Invalid number for property redux.tuningSaveTempInterval. Using default ["+DEFAULT_SAVE_IDLE_TEMP_INTERVAL+"].");
                    saveIdleTempInterval=DEFAULT_SAVE_IDLE_TEMP_INTERVAL;
                }
            }
        }
        return saveIdleTempInterval;
    }
    /**
     * In milliseconds; compared with time minus idleSince in notifyIdle.
     */
    public long getMinIdleTimeToLog() {
        if(minIdleTimeToLog<0) {
            String flag = (String)System.getProperties().get("redux.tuningMinIdleTimeToLog");
            if (flag == null) {
                minIdleTimeToLog=DEFAULT_MIN_IDLE_TIME_TO_LOG;
            } else {
                try {
                    minIdleTimeToLog=Integer.parseInt(flag);
                } catch(NumberFormatException e) {
                    LoggingService.getDefaultLogger().logWarning(this, "Invalid number for property redux.redux.tuningMinIdleTimeToLog. Using default ["+DEFAULT_MIN_IDLE_TIME_TO_LOG+"].");
                    minIdleTimeToLog=DEFAULT_MIN_IDLE_TIME_TO_LOG;
                }
            }
        }
        return minIdleTimeToLog;
    }

    public boolean isUsageThresholdMonitorEnabled() {
        if(usageThresholdMonitorEnabled==null) {
            String flag = (String)System.getProperties().get("redux.tuningUsageThresholdMonitorEnabled");
            if (flag == null) {
                usageThresholdMonitorEnabled=DEFAULT_USAGE_THRESHOLD_MONITOR_ENABLED;
            } else {
                usageThresholdMonitorEnabled = ((flag != null) && (flag.trim().equals("1") || flag.trim().equalsIgnoreCase("true"))) ? new Boolean(true) : new Boolean(false);
            }
        }
        return usageThresholdMonitorEnabled;
    }

    /**
     * Any double is accepted; a negative value leaves the sentinel in place, so the property is
     * parsed again on each call.
     */
    public double getUsageThresholdPercent() {
        if(usageThresholdPercent<0) {
            String flag = (String)System.getProperties().get("redux.tuningUsageThresholdPercent");
            if (flag == null) {
                usageThresholdPercent=DEFAULT_USAGE_THRESHOLD_PERCENT;
            } else {
                try {
                    usageThresholdPercent=Double.parseDouble(flag);
                } catch(NumberFormatException e) {
                    LoggingService.getDefaultLogger().logWarning(this, "Invalid number for property redux.redux.tuningMemoryThreshold. Using default ["+DEFAULT_USAGE_THRESHOLD_PERCENT+"].");
                    usageThresholdPercent=DEFAULT_USAGE_THRESHOLD_PERCENT;
                }
            }
        }
        return usageThresholdPercent;
    }

    public double getCollectionUsageThresholdPercent() {
        if(collectionUsageThresholdPercent<0) {
            String flag = (String)System.getProperties().get("redux.tuningCollectionUsageThresholdPercent");
            if (flag == null) {
                collectionUsageThresholdPercent=DEFAULT_COLLECTION_USAGE_THRESHOLD_PERCENT;
            } else {
                try {
                    collectionUsageThresholdPercent=Double.parseDouble(flag);
                } catch(NumberFormatException e) {
                    LoggingService.getDefaultLogger().logWarning(this, "Invalid number for property redux.redux.tuningMemoryThreshold. Using default ["+DEFAULT_COLLECTION_USAGE_THRESHOLD_PERCENT+"].");
                    collectionUsageThresholdPercent=DEFAULT_COLLECTION_USAGE_THRESHOLD_PERCENT;
                }
            }
        }
        return collectionUsageThresholdPercent;
    }


    /**
     * One class for three trace kinds, set by traceType: 1 order phase, 2 idle, 3 memory
     * threshold. Fields a kind does not use keep their defaults. It is an inner class because the
     * type-1 constructor calls the outer getServerTime.
     */
    protected class InternalData {
        protected int phase_id;
        protected Long timestamp;
        protected Long roundTrip;
        protected Number idOrder;
        protected final byte traceType;

        long idleTime;
        long currMem;
        long memMax;
        long totMem;
        String gcPoolName;
        long thresholdCount;
        long memInit;
        long memCommited;
        long memUsed;
        char thresholdNotifType;

        /**
         * Type 3 entry built from a memory threshold notification.
         */
        public InternalData(long timestamp, char thresholdNotifType, String gcPoolName, long thresholdCount, long memInit, long memCommited, long memUsed, long memMax) {
            this.traceType=3;
            this.timestamp=timestamp;
            this.gcPoolName=gcPoolName;
            this.thresholdCount=thresholdCount;
            this.memInit=memInit;
            this.memCommited=memCommited;
            this.memUsed=memUsed;
            this.memMax=memMax;
            this.thresholdNotifType=thresholdNotifType;
        }

        /**
         * Type 2 entry; currMem holds Runtime.freeMemory(), as passed by notifyIdle.
         */
        public InternalData(long timestamp, long idleTime, long currMem, long totMem, long memMax) {
            this.timestamp=timestamp;
            this.idleTime=idleTime;
            this.currMem=currMem;
            this.memMax=memMax;
            this.traceType=2;
            this.totMem=totMem;
        }

        /**
         * Takes time and round trip from the outer clock at creation.
         */
        public InternalData(Number idOrd, int ph_id) {
            super();
            phase_id = ph_id;
            idOrder = idOrd;
            timestamp = getServerTime();
            roundTrip = getLastRoundTrip();
            this.traceType=1;
        }

        public InternalData(Number idOrd, int ph_id, Long ts, Long rt) {
            super();
            phase_id = ph_id;
            idOrder = idOrd;
            // A null timestamp is stored as -1.
            timestamp = ts != null ? ts.longValue() : -1;
            roundTrip = rt;
            this.traceType=1;
        }

        public int getPhase_id() {
            return phase_id;
        }

        public Long getTimestamp() {
            return timestamp;
        }

        public Long getRoundTrip() {
            return roundTrip;
        }

        public Number getIdOrder() {
            return idOrder;
        }

        public long getIdleTime() {
            return idleTime;
        }

        public long getCurrMem() {
            return currMem;
        }

        public long getMemMax() {
            return memMax;
        }

        public long getTotMem() {
            return totMem;
        }

        public byte getTraceType() {
            return traceType;
        }

        public String getGcPoolName() {
            return gcPoolName;
        }

        public long getThresholdCount() {
            return thresholdCount;
        }

        public long getMemInit() {
            return memInit;
        }

        public long getMemCommited() {
            return memCommited;
        }

        public long getMemUsed() {
            return memUsed;
        }

        public char getThresholdNotifType() {
            return thresholdNotifType;
        }

        /**
         * Example: timestamp 5000, order 42, phase 7 and round trip 120 give "A1|5000|42|7|120";
         * column order matches getRowHeader. Any other type throws.
         */
        public String getRow() {
            switch (traceType) {
                case 1:
                    return "A1|" + getTimestamp() + "|" + getIdOrder() + "|" + getPhase_id() + "|" + getRoundTrip();
                case 2:
                    return "A2|" + getTimestamp() + "|" + getIdleTime() + "|" + getCurrMem() + "|" + getTotMem() + "|" +  getMemMax();
                case 3:
                    return "A3|" + getTimestamp() + "|" +  getThresholdNotifType() + "|"  + getGcPoolName() + "|"+ getThresholdCount() + "|" + getMemInit() + "|"+ getMemCommited() + "|"+ getMemUsed() + "|"+ getMemMax();
                default:
                    throw new RuntimeException("Invalid traceType ["+traceType+"]");
            }
        }

        public String getRowHeader() {
            return PerfomanceManagerImpl.getRowHeader(traceType);
        }


        /**
         * Uses the phase and round trip fields, which only type 1 entries set.
         */
        public String toString() {
            return "Phase_id = " + PerfomanceConstants.convertEventToString(phase_id) + "\tDateTime = " + formatterDate.format(new Date(timestamp.longValue())) + "\tLastRoundTrip = " + roundTrip + "\tTimestamp = " + timestamp + "\n";
        }

    }

    /**
     * Column names in the same order as getRow; writeLocalLog puts all three at the top of each
     * new temp file.
     */
    static String getRowHeader(int traceType) {
        switch (traceType) {
            case 1:
                return "Trace_Type:A1|Timestamp|Id_Order|Phase_Id|LastRoundTrip";
            case 2:
                return "Trace_Type:A2|Timestamp|IdleTime|CurrMem|TotMem|MemMax";
            case 3:
                return "Trace_Type:A3|Timestamp|ThresholdNotifType|GcPoolName|ThresholdCount|MemInit|MemCommited|MemUsed|MemMax";
            default:
                throw new RuntimeException("Invalid traceType ["+traceType+"]");
        }
    }




}
