/*
 * Contract for client performance tracking: recording timings per category with optional
 * timestamps, server time and last round trip, idle notifications, and writing or sending
 * performance logs under file size and count limits.
 */
package it.milevo.app.redux.application.manager;

public interface PerfomanceManager {

    public Long getServerTime();

    public Long getLastRoundTrip();

    /**
     * The three overloads differ only in how many timestamps go with the measured value.
     */
    public void addTimes(Number value, int category);

    public void addTimes(Number value, int category, Long time1);

    public void addTimes(Number value, int category, Long time1, Long time2);

    public void notifyIdle(long time, long pingTime);

    public void stop();

    public void run();

    /**
     * locally writes log files
     */
    public String[] writeLocalLog();

    /**
     * sends the live performance log
     */
    public void sendLiveLog();

    public int getMaxFileLengthToSend();

    public int getMaxFilesNumberToSend();

    public boolean isSendPendingLogsOnStartUpEnabled();

    public boolean isPerfomanceTuningEnabled();
}
