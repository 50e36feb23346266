/*
 * Base for the queue worker threads that run against a ReduxDDEServer and share a ReduxDDEAlarm
 * monitor with it. It holds the loop flag fired (true at start), the pause length, per-queue
 * logging switches and the date pattern. Subclasses supply run and loop while fired is true.
 * createDataTableKeyValues turns a delimited item string into typed key values that follow the
 * table's key columns, and getColumnIndexByDescription finds a column by its description. The log
 * helpers write only when both this queue's switch and the default logger's level are on.
 */
package it.milevo.app.redux.application.dde.queue;

import it.milevo.app.redux.application.dde.server.ReduxDDEServer;
import it.milevo.app.redux.application.dde.util.ReduxDDEUtil;
import it.milevo.util.datastore.ColumnMetaData;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.logging.LoggingService;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public abstract class ReduxDDEQueue implements Runnable {

    protected ReduxDDEServer server;
    protected String dateFormat;
    protected ReduxDDEAlarm alarm;

    public void setDateFormat(String IN_dateFormat) {
        dateFormat = IN_dateFormat;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public ReduxDDEQueue(ReduxDDEServer IN_server,ReduxDDEAlarm IN_alarm) {
        server = IN_server;
        alarm = IN_alarm;
    }

    @Override
    public abstract void run();

    /**
     * Loop condition checked by subclass run methods at the start of each pass.
     */
    protected boolean fired = true;

    public boolean isFired() {
        return fired;
    }

    public void setFired(boolean value) {
        fired = value;
    }

    /**
     * Milliseconds handed to wait(long) for the timed pause in each subclass pass.
     */
    protected int sleepTime = 1000;

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int IN_sleepTime) {
        sleepTime = IN_sleepTime;
    }

    /**
     * Debug output is off by default, while errors and warnings are on.
     */
    protected boolean loggingDebug = false;
    protected boolean loggingError = true;
    protected boolean loggingWarning = true;

    public boolean isLoggingWarning() {
        return loggingWarning;
    }

    public void setLoggingWarning(boolean value) {
        loggingWarning = value;
    }

    public boolean isLoggingDebug() {
        return loggingDebug;
    }

    public void setLoggingDebug(boolean value) {
        loggingDebug = value;
    }

    public boolean isLoggingError() {
        return loggingError;
    }

    public void setLoggingError(boolean value) {
        loggingError = value;
    }

    public void internalLogDebug(String IN_value) {
        if (isLoggingDebug() && LoggingService.getDefaultLogger().isLoggingDebug()) {
            LoggingService.getDefaultLogger().logDebug(this, IN_value);
        }
    }

    public void internalLogError(String IN_value) {
        if (isLoggingError() && LoggingService.getDefaultLogger().isLoggingError()) {
            LoggingService.getDefaultLogger().logError(this, IN_value);
        }
    }

    public void internalLogWarning(String IN_value) {
        if (isLoggingWarning() && LoggingService.getDefaultLogger().isLoggingWarning()) {
            LoggingService.getDefaultLogger().logWarning(this, IN_value);
        }
    }

// INIZIO METODO PER OTTENERE IL SIGNIFICATO DELLE CHIAVI PRESENTI NELL ITEM (CHIAVI PRIMARIE).
    public Object[] createDataTableKeyValues(DataTable IN_dataTable, String IN_item, int lastKeyIndex) {
        // Tokens of IN_item, split on the Redux item delimiter, fill the key columns in order. For
        // example, tokens "A" and "12" with key columns String and Integer give {"A", 12}. A slot
        // stays null when it has no token or its column type is not String, Number or Date.
        String idm = " ReduxDDEQueue.createDataTableKeyValues - ";

        byte[] keysIndex = IN_dataTable.getTableMetaData().getDataTableKeysIndex();
        Object[] keyValues = new Object[keysIndex.length];
        try {
            StringTokenizer st = new StringTokenizer(IN_item, ReduxDDEUtil.getReduxDelimitatorItem());

            // countTokens() shrinks as tokens are consumed, so the number of keys is taken once
            int tokenCount = st.countTokens() - lastKeyIndex;
            // The loop stops at the smaller of the usable token count and the key count. For
            // example, 3 tokens with lastKeyIndex 1 and 4 keys fill slots 0 and 1 and leave slots
            // 2 and 3 null.
            for (int x = 0; x < tokenCount && x < keysIndex.length; x++) {

                Class classType = IN_dataTable.getTableMetaData().getColumnMetaData(keysIndex[x]).getClassType();

                if (String.class.isAssignableFrom(classType)) {
                    keyValues[x] = st.nextToken();
                } else if (Number.class.isAssignableFrom(classType)) {
                    // Number subtypes are built through their String constructor, so "12" becomes
                    // Integer 12 for an Integer column; a non-numeric token throws and the method
                    // returns null.
                    Constructor cs = classType.getConstructor(new Class[]{String.class});
                    keyValues[x] = cs.newInstance(new Object[]{st.nextToken()});
                } else if (Date.class.isAssignableFrom(classType)) {
                    // The token is parsed with the dateFormat pattern and rebuilt through the
                    // column class's long constructor, so the value keeps the column's own Date
                    // subclass.
                    SimpleDateFormat m_dateFormat = new SimpleDateFormat(dateFormat);
                    long whatTime = m_dateFormat.parse(st.nextToken()).getTime();
                    Constructor cs = classType.getConstructor(new Class[]{Long.TYPE});
                    keyValues[x] = cs.newInstance(new Object[]{new Long(whatTime)});
                }
            }

        } catch (NoSuchElementException ex) {
            if (LoggingService.getDefaultLogger().isLoggingError()) {
                LoggingService.getDefaultLogger().logError(this, idm + ReduxDDEUtil.getStack(ex));
            }
            return null;
        } catch (Exception ex) {
            if (LoggingService.getDefaultLogger().isLoggingError()) {
                LoggingService.getDefaultLogger().logDebug(this, ex);
            }
            return null;
        }
        return keyValues;
    }
    // FINE METODO PER OTTENERE IL SIGNIFICATO DELLE CHIAVI PRESENTI NELL ITEM (CHIAVI PRIMARIE).

    public byte getColumnIndexByDescription(DataTable IN_dataTable, String IN_description) {
        // The method returns -1 for null inputs or when nothing matches. Matching ignores case,
        // and the first matching column wins.
        if (IN_dataTable == null || IN_description == null) {
            return -1;
        }
        ColumnMetaData[] columnsMetaData = IN_dataTable.getTableMetaData().getColumnsMetaData();
        for (byte i = 0; i < columnsMetaData.length; i++) {
            String description = columnsMetaData[i].getDescription();
            if (description != null && description.equalsIgnoreCase(IN_description)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Notifies one thread waiting on this queue object; because the method is synchronized,
     * callers need not hold the lock themselves.
     */
    public synchronized void wakeUp() {
        notify();
    }
}
