/*
 * Collects timing statistics for code regions marked by paired in and out calls, keeping one event
 * list per calling thread. in returns an id that the caller passes to out, and both calls append a
 * TunedEvent to the current thread's list, which is found through an id prefixed to the thread's
 * name. A daemon StatMaker thread periodically matches in and out events into EventStatInfo
 * records. Lists of finished threads go once into the final stats and, when a TunerLogger is
 * enabled, into flat sampling stats; the lists of live threads are rescanned into fresh undergoing
 * stats. A second daemon StatLogger thread hands the sampling stats to the TunerLogger at
 * minute-aligned intervals and then starts a new sample. setTuningEnabled starts both threads and
 * registers this instance with TuningService.
 */
package it.milevo.util.tuning;

import it.milevo.util.logging.LoggingService;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implementa un tuner asincrono.
 * Gli eventi di entrata (<TT>in</TT>) e uscita (<TT>out</TT>) dall'attività in esame vengono
 * accodati in una coda per ciascun thread (oggetti <code>TunedEvent</code>).
 * Ad intervalli regolari gli eventi accodati vengono processati e confluiscono nei dati
 * di statistica; un secondo thread passa periodicamente le statistiche campionate al
 * <code>TunerLogger</code>.
 */
public class TunerImpl implements Tuner {

    //Properties
    private boolean tuningEnabled = false;
    /**
     * Milliseconds between StatMaker passes. A value of 0 stops gathering, because both the thread
     * loop and checkStatMakerThread require it to be positive.
     */
    private long statGatheringInterval = 10000;
    private long statLoggingMinuteInterval = 1;
    /**
     * Derived from the minute value and kept in step by setStatLoggingMinuteInterval; the default
     * of 1 minute gives 60000 ms.
     */
    private long statLoggingInterval = statLoggingMinuteInterval * 60000;

    //Statistics properties
    private long tuningInCount;
    /**
     * Counters for the tuner's own overhead: call counts, milliseconds spent inside in, out and
     * the two periodic passes, and the times of the first and last runs. The in and out counters
     * are updated under dummyInObject and dummyOutObject.
     */
    private long tuningInWorkTime;
    private long lastTuningInTime;
    private long tuningOutCount;
    private long tuningOutWorkTime;
    private long lastTuningOutTime;
    private long statsUpdateWorkTime;
    private long statsUpdateCount;
    private long firstStatsUpdateTime;
    private long lastStatsUpdateTime;
    private long statsLoggingWorkTime;
    private long statsLoggingCount;
    private long firstStatsLoggingTime;
    private long lastStatsLoggingTime;

    /**
     * Receives raw events and sampled stats. It may be null, in which case sampling is skipped and
     * the StatLogger loop does not run.
     */
    protected TunerLogger tunerLogger;

    public TunerImpl() {
    }

    public TunerImpl(TunerLogger tunerLogger) {
        this.tunerLogger = tunerLogger;
    }

    public boolean isTuningEnabled() {
        return tuningEnabled;
    }

    public void setTuningEnabled(boolean tuningEnabled) {
        // The flag is stored before the thread checks because both checks read it to decide
        // whether to start a thread. When tuning is disabled, StatMaker exits after its next
        // wake-up.
        this.tuningEnabled = tuningEnabled;
        checkStatMakerThread();
        checkStatLoggerThread();
        if (tuningEnabled) {
            // Registers this instance as the default returned by TuningService. Clearing it makes
            // TuningService create a fresh TunerImpl on the next request.
            TuningService.setDefaultTuner(this);
        } else {
            TuningService.setDefaultTuner(null);
        }
    }

    /**
     * Resetta solo i dati statistici; i dati dei threads controllati restano.
     */
    public void resetStats() {
        // Replaces the maps rather than emptying them, so a Dictionary previously returned by
        // getFinalStats keeps its old content. Neither reset method touches samplingFinalStats.
        finalStats = new Hashtable();
        undergoingStats = new Hashtable();
    }
    public void resetAll() {
        // Also drops every tracked thread and its event list. The three thread structures are
        // replaced together so that their positions stay aligned.
        allThreadsStacks = new Vector();
        threadsIds = new Vector();
        threadsControl = new Hashtable();
        finalStats = new Hashtable();
        undergoingStats = new Hashtable();
    }
    public void setStatGatheringInterval(long interval) {
        // Values from 1 to 999 are raised to 1000 ms and negatives become 0. For example, 250
        // becomes 1000, -5 becomes 0, and 0 stays 0, which disables gathering.
        if (interval < 1000 && interval > 0) interval = 1000;
        if (interval < 0) interval = 0;
        statGatheringInterval = interval;
    }

    public long getStatGatheringInterval() {
        return statGatheringInterval;
    }

    public void setStatLoggingMinuteInterval(long interval) {
        if (interval < 0) interval = 0;
        statLoggingMinuteInterval = interval;
        // For example, 5 minutes gives 300000 ms. A value of 0 ends the StatLogger loop and stops
        // checkStatLoggerThread from starting it.
        statLoggingInterval = interval * 60000;
    }

    public long getStatLoggingMinuteInterval() {
        return statLoggingMinuteInterval;
    }

    /**
     * Wraps the single id in a one-element array, so a single id is treated like a path of length
     * one.
     */
    public long in(String eventId, String message) {
        return in(new String[]{eventId}, message);
    }

    public void out(String eventId, long inId, String message) {
        out(new String[]{eventId}, inId, message);
    }

    public long in(String[] eventIds, String message) {
        // While disabled, returns -1 and records nothing.
        if (!tuningEnabled) {
            return -1;
        }
        long time = System.currentTimeMillis();
        Vector threadStack = getCurrentThreadStack();
        long inId;
        // The counter is shared by all threads, so incrementing it under the lock gives each in
        // call a unique id, which out must receive for the pair to be matched. The work time
        // covers only the lookup and counting overhead of this call.
        synchronized (dummyInObject) {
            inId = ++tuningInCount;
            tuningInWorkTime += System.currentTimeMillis() - time;
            lastTuningInTime = time;
        }
        // The event is appended outside the lock because only the calling thread appends to its
        // own list.
        TunedEvent event = new TunedEvent(eventIds, inId, true, time, message);
        threadStack.addElement(event);
        return inId;
    }

    public void out(String[] eventIds, long inId, String message) {
        if (!tuningEnabled) {
            return;
        }
        long time = System.currentTimeMillis();
        Vector threadStack = getCurrentThreadStack();
        // Unlike in, this method stores the event before updating the counters. No new id is
        // drawn, because matching uses the id supplied by the caller.
        TunedEvent event = new TunedEvent(eventIds, inId, false, time, message);
        threadStack.addElement(event);
        synchronized (dummyOutObject) {
            tuningOutCount++;
            tuningOutWorkTime += System.currentTimeMillis() - time;
            lastTuningOutTime = time;
        }
    }

    /**
     * Returns the live nested map built by getEventStatInfo. A later resetStats or resetAll swaps
     * in a new map rather than emptying this one.
     */
    public Dictionary getFinalStats() {
        return finalStats;
    }

    public Dictionary getUndergoingStats() {
        return undergoingStats;
    }

    /**
     * Flat map keyed by getFlatEventIds. It is filled only while a TunerLogger is enabled and is
     * replaced by a fresh one at each StatLogger pass.
     */
    public Dictionary getSamplingFinalStats() {
        return samplingFinalStats;
    }

    /**
     * These flags gate the internalLog helpers and the StatMaker and StatLogger progress messages;
     * all of them start on.
     */
    boolean loggingDebug = true;
    boolean loggingInfo = true;
    boolean loggingWarning = true;
    boolean loggingError = true;

    public boolean isLoggingDebug() {
        return loggingDebug;
    }

    public boolean isLoggingInfo() {
        return loggingInfo;
    }

    public boolean isLoggingWarning() {
        return loggingWarning;
    }

    public boolean isLoggingError() {
        return loggingError;
    }

    public void setLoggingDebug(boolean logging) {
        loggingDebug = logging;
    }

    public void setLoggingInfo(boolean logging) {
        loggingInfo = logging;
    }

    public void setLoggingWarning(boolean logging) {
        loggingWarning = logging;
    }

    public void setLoggingError(boolean logging) {
        loggingError = logging;
    }

    /**
     * Each helper forwards to the default logger from LoggingService only when its level flag is
     * on.
     */
    protected void internalLogInfo(String msg) {
        if (loggingInfo) {
            LoggingService.getDefaultLogger().logInfo(this, msg);
        }
    }

    protected void internalLogDebug(String msg) {
        if (loggingDebug) {
            LoggingService.getDefaultLogger().logDebug(this, msg);
        }
    }

    protected void internalLogWarning(String msg) {
        if (loggingWarning) {
            LoggingService.getDefaultLogger().logWarning(this, msg);
        }
    }

    protected void internalLogError(String msg) {
        if (loggingError) {
            LoggingService.getDefaultLogger().logError(this, msg);
        }
    }

    protected void internalLogInfo(Throwable throwable) {
        if (loggingInfo) {
            LoggingService.getDefaultLogger().logInfo(this, throwable);
        }
    }

    protected void internalLogDebug(Throwable throwable) {
        if (loggingDebug) {
            LoggingService.getDefaultLogger().logDebug(this, throwable);
        }
    }

    protected void internalLogError(Throwable throwable) {
        if (loggingError) {
            LoggingService.getDefaultLogger().logError(this, throwable);
        }
    }

    protected void internalLogWarning(Throwable throwable) {
        if (loggingWarning) {
            LoggingService.getDefaultLogger().logWarning(this, throwable);
        }
    }

    private void doUpdateStats() {
        // The order matters. Finished threads are removed from tracking first, so their events
        // reach finalStats exactly once, and the undergoing snapshot below then covers only
        // threads still tracked.
        long time = System.currentTimeMillis();
        if (firstStatsUpdateTime == 0) {
            firstStatsUpdateTime = time;
        }
        Vector eventsStacks = getDoneEventsStacks();
        for (int i = 0; i < eventsStacks.size(); i++) {
            updateStats((Vector) eventsStacks.elementAt(i), finalStats);
        }

        //Passa al logger gli eventi dei thread conclusi e aggiorna le statistiche campionate
        if (tunerLogger != null && tunerLogger.isEnabled()) {
            // Each raw event is passed to the logger. The same finished list is then folded into
            // the flat sampling map that StatLogger drains.
            for (int i = 0; i < eventsStacks.size(); i++) {
                Vector eventsStack = (Vector) eventsStacks.elementAt(i);
                for (int j = 0; j < eventsStack.size(); j++) {
                    tunerLogger.logEvent((TunedEvent) eventsStack.elementAt(j));
                }
                updateStats(eventsStack, samplingFinalStats, true);
            }
        }

        // Live lists keep growing, so their stats are rebuilt from scratch on every pass instead
        // of being accumulated. Between passes, getUndergoingStats shows the previous snapshot.
        undergoingStats = new Hashtable();
        for (int i = 0; i < allThreadsStacks.size(); i++) {
            updateStats((Vector) allThreadsStacks.elementAt(i), undergoingStats);
        }
        // Only the duration of this pass is added; getStatsUpdateWorkTime reports the total.
        statsUpdateWorkTime += System.currentTimeMillis() - time;
        statsUpdateCount++;
        lastStatsUpdateTime = time;
    }

    private void updateStats(Vector eventsStack, Dictionary statsHolder) {
        updateStats(eventsStack, statsHolder, false);
    }

    /**
     * Each start event is paired with the first later non-start event that carries the same in/out
     * id, and unmatched starts count as incomplete. An out event with no earlier start is never
     * counted on its own. For a match, the duration is the out time minus the in time, and the
     * messages of the slowest pair seen so far are kept.
     */
    private void updateStats(Vector eventsStack, Dictionary statsHolder, boolean flatStatsHolder) {
        for (int i = 0; i < eventsStack.size(); i++) { //itera fra gli eventi
            TunedEvent stackEvent = (TunedEvent) eventsStack.elementAt(i);
            if (stackEvent.isStartEvent()) {
                //ricerca evento di completamento task (se esiste lo trova, in avanti)
                TunedEvent inEvent = stackEvent;
                TunedEvent outEvent = null;
                stackEvent = null;
                EventStatInfo eventStatInfo;
                if (flatStatsHolder) {
                    eventStatInfo = getFlatEventStatInfo(statsHolder, inEvent); //dizionario piatto
                } else {
                    eventStatInfo = getEventStatInfo(statsHolder, inEvent);
                }
                for (int j = i + 1; j < eventsStack.size(); j++) {
                    stackEvent = (TunedEvent) eventsStack.elementAt(j);
                    if (!stackEvent.isStartEvent() && inEvent.getInOutId() == stackEvent.getInOutId()) {
                        outEvent = stackEvent;
                        break;
                    }
                }
                if (outEvent == null) {
                    eventStatInfo.eventsCount++;
                    eventStatInfo.incompletedEventsCount++;
                } else {
                    long diffTime = outEvent.getTime() - inEvent.getTime();
                    // The first completed match seeds every field, so the zero defaults never
                    // enter the minimum or the average.
                    if (eventStatInfo.completedEventsCount == 0) {
                        eventStatInfo.firstEventTime = inEvent.getTime();
                        eventStatInfo.lastEventTime = inEvent.getTime();
                        eventStatInfo.minTime = diffTime;
                        eventStatInfo.maxTime = diffTime;
                        eventStatInfo.avgTime = diffTime;
                        eventStatInfo.maxInInfos = inEvent.getMessage();
                        eventStatInfo.maxOutInfos = outEvent.getMessage();
                    } else {
                        eventStatInfo.lastEventTime = inEvent.getTime();
                        if (diffTime < eventStatInfo.minTime) {
                            eventStatInfo.minTime = diffTime;
                        }
                        if (diffTime > eventStatInfo.maxTime) {
                            eventStatInfo.maxTime = diffTime;
                            eventStatInfo.maxInInfos = inEvent.getMessage();
                            eventStatInfo.maxOutInfos = outEvent.getMessage();
                        }
                        // Running mean with integer division. For example, an average of 100 over
                        // 2 completed events plus a new 160 ms gives (100*2+160)/3 = 120.
                        eventStatInfo.avgTime = (eventStatInfo.avgTime * eventStatInfo.completedEventsCount + diffTime) / (eventStatInfo.completedEventsCount + 1);
                    }
                    eventStatInfo.eventsCount++;
                    eventStatInfo.completedEventsCount++;
                }
            }
        }
    }

    private void doLogSampledStats() {
        // Without an enabled logger, the sampling map is left as it is and no logging pass is
        // counted.
        if (tunerLogger == null || !tunerLogger.isEnabled()) {
            return;
        }
        long time = System.currentTimeMillis();
        if (firstStatsLoggingTime == 0) {
            firstStatsLoggingTime = time;
        }
        // The map is swapped before logging, so samples that StatMaker adds from now on start a
        // new period instead of being mixed into the one being logged.
        Dictionary previousSamples = samplingFinalStats; //i nuovi campioni vanno in un dizionario vuoto
        samplingFinalStats = new Hashtable();
        for (Enumeration elements = previousSamples.elements();
             elements.hasMoreElements(); ) {
            EventStatInfo eventStatInfo = (EventStatInfo) elements.nextElement();
            tunerLogger.logStatInfo(eventStatInfo);
        }
        statsLoggingWorkTime += System.currentTimeMillis() - time;
        statsLoggingCount++;
        lastStatsLoggingTime = time;
    }

    private EventStatInfo getFlatEventStatInfo(Dictionary statsHolder, TunedEvent inEvent) {
        // Only one level deep: every event with the same flat id shares a single record, created
        // on first use with the event's id array.
        EventStatInfo eventStatInfo = (EventStatInfo) statsHolder.get(inEvent.getFlatEventIds());
        if (eventStatInfo == null) {
            eventStatInfo = new EventStatInfo();
            eventStatInfo.eventIds = inEvent.getEventIds();
            statsHolder.put(inEvent.getFlatEventIds(), eventStatInfo);
        }
        return eventStatInfo;
    }

    private static final String FOLDER_STATS_KEY = "FOLDER_STATS";

    /**
     * Walks one nested Hashtable per id, creating missing levels, and keeps the record under
     * FOLDER_STATS_KEY in the innermost map. For example, ids {"db", "query"} land at
     * holder["db"]["query"][FOLDER_STATS].
     */
    private EventStatInfo getEventStatInfo(Dictionary statsHolder, TunedEvent inEvent) {
        if (inEvent == null || inEvent.getEventIds() == null) {
            LoggingService.getDefaultLogger().logWarning(this, "Evento con id nullo!!");
            return null;
        }
        //un dizionario annidato per ogni livello di eventIds
        Dictionary currentHolder = statsHolder;
        for (int i = 0; i < inEvent.getEventIds().length; i++) {
            String key = inEvent.getEventIds()[i];
            // Hashtable rejects null keys, so a null id element is stored under this placeholder
            // text instead.
            if (key == null) {
                key = "[null]";
            }
            Dictionary childHolder = (Dictionary) currentHolder.get(key);
            if (childHolder == null) {
                childHolder = new Hashtable();
                currentHolder.put(key, childHolder);
            }
            currentHolder = childHolder;
        }
        EventStatInfo eventStatInfo = (EventStatInfo) currentHolder.get(FOLDER_STATS_KEY);
        if (eventStatInfo == null) {
            eventStatInfo = new EventStatInfo();
            eventStatInfo.eventIds = inEvent.getEventIds();
            currentHolder.put(FOLDER_STATS_KEY, eventStatInfo);
        }
        return eventStatInfo;
    }

    /**
     * Fornisce gli stack di eventi dei thread che non sono più attivi
     * e li toglie da quelli controllati.
     */
    private synchronized Vector getDoneEventsStacks() {
        // The same position in threadsIds and allThreadsStacks, and the same key in
        // threadsControl, describe one tracked thread. All three are therefore changed together
        // under the threadsIds lock, which getCurrentThreadStack also takes.
        Vector done = new Vector();
        for (int i = 0; i < threadsIds.size(); i++) {
            if (!isThreadAlive((String) threadsIds.elementAt(i))) {
                done.addElement(allThreadsStacks.elementAt(i));
                synchronized (threadsIds) {
                    threadsControl.remove(threadsIds.elementAt(i));
                    threadsIds.removeElementAt(i);
                    allThreadsStacks.removeElementAt(i);
                }
            }
        }
        return done;
    }

    public long getTuningInWorkTime() {
        return tuningInWorkTime;
    }

    public long getLastTuningInTime() {
        return lastTuningInTime;
    }

    public long getTuningInCount() {
        return tuningInCount;
    }

    public long getTuningOutWorkTime() {
        return tuningOutWorkTime;
    }

    public long getTuningOutCount() {
        return tuningOutCount;
    }

    public long getLastTuningOutTime() {
        return lastTuningOutTime;
    }

    public long getStatsUpdateWorkTime() {
        return statsUpdateWorkTime;
    }

    public long getStatsUpdateCount() {
        return statsUpdateCount;
    }

    public long getFirstStatsUpdateTime() {
        return firstStatsUpdateTime;
    }

    public long getLastStatsUpdateTime() {
        return lastStatsUpdateTime;
    }

    public long getStatsLoggingWorkTime() {
        return statsLoggingWorkTime;
    }

    public long getStatsLoggingCount() {
        return statsLoggingCount;
    }

    public long getFirstStatsLoggingTime() {
        return firstStatsLoggingTime;
    }

    public long getLastStatsLoggingTime() {
        return lastStatsLoggingTime;
    }

    public long getCurrentSingleStacksSize() {
        // The number of threads currently tracked, since there is one list per tracked thread.
        return allThreadsStacks.size();
    }

    public boolean isLoggerRunning() {
        // Reports on the most recently started thread. Before any start, the field refers to a
        // never-started placeholder, so this returns false.
        return statLoggerThread.isAlive();
    }
    public boolean isRunning() {
        return statMakerThread.isAlive();
    }
    //----INNER CLASS----//
    class StatMaker implements Runnable {
        public void run() {
            if (isLoggingInfo()) {
                LoggingService.getDefaultLogger().logInfo(this, "Tuner.StatMaker==> is running");
            }
            // The condition is checked before each sleep, so disabling tuning or setting the
            // interval to 0 during a sleep still lets one more pass run. Interruptions are
            // swallowed and the pass runs at once.
            while (statGatheringInterval > 0 && tuningEnabled) {
                try {
                    Thread.sleep(statGatheringInterval);
                } catch (Exception exception) {
                }
                doUpdateStats();
            }
            if (isLoggingInfo()) {
                LoggingService.getDefaultLogger().logInfo(this, "Tuner.StatMaker==> is out");
            }
        }
    }

    class StatLogger implements Runnable {
        /**
         * Absolute target time in ms for the next logging pass; 0 means the grid is not aligned
         * yet. The runnable is reused across restarts, so a restarted logger keeps this grid.
         */
        private long nextTime = 0;

        public void run() {
            if (isLoggingInfo()) {
                LoggingService.getDefaultLogger().logInfo(this, "Tuner.StatLogger==> is running");
            }
            // This loop does not look at tuningEnabled. It stops only when the minute interval
            // becomes 0 or the logger is set to null.
            while (statLoggingMinuteInterval > 0 && tunerLogger != null) {
                long time = System.currentTimeMillis();
                if (nextTime == 0) {
                    // The first pass aligns to the start of the current minute. For example, at
                    // time 90503 with an interval of 60000, nextTime becomes 60000 and then
                    // 120000; the sleep of 29497 ms is cut to 29490 by the 10 ms rounding.
                    nextTime = time / 60000; //arrotonda al minuto...
                    nextTime *= 60000; //...in milliSecondi
                }
                // Targets advance by whole intervals from the previous target rather than from the
                // current time, so passes stay on the grid even when one runs late.
                nextTime += statLoggingInterval;
                try {
                    long timeToSleep = nextTime - time;
                    timeToSleep -= timeToSleep % 10; //scala di 10 milliSecondi...
                    if (timeToSleep > 0) {
                        Thread.sleep(timeToSleep);
                    } else {
                        if (isLoggingWarning()) {
                            LoggingService.getDefaultLogger().logWarning(this, "Attenzione, fra' un sampling e l'altro non c'e' stato tempo, per nessun intervallo!");
                        }
                    }
                } catch (Exception exception) {
                }
                doLogSampledStats();
            }
            if (isLoggingInfo()) {
                LoggingService.getDefaultLogger().logInfo(this, "Tuner.StatLogger==> is out");
            }
        }
    }

    /**
     * The runnables are created once and reused; only the Thread objects are replaced.
     */
    StatMaker statMaker = new StatMaker();
    StatLogger statLogger = new StatLogger();
    /**
     * The placeholder threads are never started, so isAlive is false and the first check starts a
     * real thread.
     */
    Thread statMakerThread = new Thread();
    Thread statLoggerThread = new Thread();

    public void checkStatMakerThread() {
        // A new thread is started only after the previous one has ended, so repeated calls never
        // run two gatherers. As daemon threads, they do not keep the JVM from exiting.
        if (tuningEnabled && !statMakerThread.isAlive() && statGatheringInterval > 0) {
            statMakerThread = new Thread(statMaker);
            statMakerThread.setDaemon(true);
            statMakerThread.start();
            if (isLoggingInfo()) {
                LoggingService.getDefaultLogger().logInfo(this, "Tuner has started gathering");
            }
        } else {
            if (isLoggingDebug() && !statMakerThread.isAlive()) {
                LoggingService.getDefaultLogger().logDebug(this, "Tuner not gathering");
            }
        }
    }

    public void checkStatLoggerThread() {
        // The thread starts even when no TunerLogger is set; its loop then ends at once.
        if (tuningEnabled && !statLoggerThread.isAlive() && statLoggingMinuteInterval > 0) {
            statLoggerThread = new Thread(statLogger);
            statLoggerThread.setDaemon(true);
            statLoggerThread.start();
            if (isLoggingInfo()) {
                LoggingService.getDefaultLogger().logInfo(this, "Tuner has started logging");
            }
        } else {
            if (isLoggingDebug()) {
                LoggingService.getDefaultLogger().logDebug(this, "Tuner not Logging");
            }
        }
    }

    /**
     * Joins the ids with " =>". For example, {"aa", "bb"} gives "[aa =>bb]", and a null array
     * gives "[null]" because Java string concatenation renders null that way.
     */
    private static String makeId(String[] eventIds) {
        String id = null;
        if (eventIds != null) {
            if (eventIds.length == 0) {
                id = "";
            }
            for (int i = 0; i < eventIds.length; i++) {
                if (i == 0) {
                    id = eventIds[i];
                } else {
                    id += " =>" + eventIds[i];
                }
            }
        }
        return "[" + id + "]";
    }

    /**
     * Shared by all instances and advanced under dummyFlag so that concurrent threads get distinct
     * ids.
     */
    static long threadIndex = 0; //progressivo per gli id dei thread

    /**
     * Cerca in linea lo stack di eventi del thread corrente, creandolo se manca.
     */
    private Vector getCurrentThreadStack() {
        // The first call from a thread renames it through getNonConservativeThreadId, and that
        // name prefix is what isThreadAlive later checks. The lookup is a linear scan over all
        // tracked ids.
        Thread thread = Thread.currentThread();
        Vector threadStack = null;
        String threadId = getNonConservativeThreadId(thread);
        synchronized (threadsIds) {
            for (int i = 0; i < threadsIds.size(); i++) {
                if (threadsIds.elementAt(i).equals(threadId)) {
                    threadStack = (Vector) allThreadsStacks.elementAt(i);
                    break;
                }
            }
        }
        // The search and the insert are separate locked steps. Since the id belongs to the current
        // thread, only this thread adds an entry for it.
        if (threadStack == null) {
            threadStack = new Vector();
            synchronized (threadsIds) {
                threadsIds.addElement(threadId);
                threadsControl.put(threadId, thread);
                allThreadsStacks.addElement(threadStack);
            }
        }
        return threadStack;
    }

    /**
     * Un thread è considerato vivo finché è attivo e il suo nome inizia ancora con l'id di tuning.
     */
    private boolean isThreadAlive(String threadId) {
        // A traced thread that has ended, or whose name is changed, counts as finished, and its
        // stack moves to the final stats.
        Thread thread = (Thread) threadsControl.get(threadId);
        if (thread != null && thread.isAlive() && thread.getName().startsWith(threadId)) {
            return true;
        } else {
            return false;
        }
    }

    static Object dummyFlag = new Object();
    /**
     * Restituisce un id con cui identificare il thread: se il nome non inizia già con "CK",
     * viene anteposto al nome del thread corrente un id nuovo di 12 caratteri.
     */
    public static String getNonConservativeThreadId(Thread thread) {
        // Example: with the counter at 7 on a thread named "main", the code builds "CK7" followed
        // by 12 asterisks, renames the thread to that string plus "main", and returns "CK7"
        // followed by 9 asterisks. Later calls see the CK prefix and return the same 12
        // characters.
        String name = thread.getName();
        if (name.charAt(0) == 'C' && name.charAt(1) == 'K') {
            return name.substring(0, 12);
        } else {
            long myCount;
            synchronized (dummyFlag) {
                myCount = threadIndex++;
            }
            String newName = "CK" + myCount + "************";
            Thread.currentThread().setName(newName + name);
            return newName.substring(0, 12);
        }
    }

    public void setTunerLogger(TunerLogger tunerLogger) {
        this.tunerLogger = tunerLogger;
    }

    public TunerLogger getTunerLogger() {
        return tunerLogger;
    }

    /**
     * Prints the makeId results for a null array, an empty array and a two-element array.
     */
    public static void main(String[] args) {
        System.out.println(TunerImpl.makeId(null));
        System.out.println(TunerImpl.makeId(new String[]{}));
        System.out.println(TunerImpl.makeId(new String[]{"aa", "bb"}));
    }

    //--- P R I V A T E - F I E L D S ---//
    private Object dummyInObject = new Object();
    /**
     * Separate locks let the in and out counters be updated without contending with each other.
     */
    private Object dummyOutObject = new Object();

    /**
     * Per-thread event lists, aligned by position with threadsIds.
     */
    Vector allThreadsStacks = new Vector();

    Vector threadsIds = new Vector();

    /**
     * Maps each tracking id to its Thread, so isThreadAlive can check both liveness and name.
     */
    Dictionary threadsControl = new Hashtable();

    /**
     * finalStats holds the stats of finished threads and undergoingStats the latest snapshot of
     * live ones; both use the nested layout of getEventStatInfo.
     */
    Dictionary finalStats = new Hashtable();
    Dictionary undergoingStats = new Hashtable();

    Dictionary samplingFinalStats = new Hashtable();

}
