package it.milevo.util.logging.impl;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;

import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

/**
 * DynamoMilevoLogWrapper is a wrapper to MilevoLog
 * <p>It implements it.milevo.util.logging.Logger and delegates to MilevoLog
 * <p>On service start it sets itself as the default logger to intercept all logging.
 *
 */
public class DynamoMilevoLogWrapper extends GenericService implements Logger {

    
    /**
     * After the superclass start, this instance becomes the process-wide default logger. From then
     * on, default-logger calls and unmatched getLogger lookups are routed to MilevoLog.
     */
    @Override
    public void startService(ServiceEvent pEvent) throws ServiceException {
        super.startService(pEvent);
        LoggingService.setDefaultLogger(this);
        // Goes through LoggingService rather than this, so the message confirms the registration
        // took effect.
        LoggingService.getDefaultLogger().logInfo(DynamoMilevoLogWrapper.class, "DefaultLog Set to MilevoLog!");
    }

    /**
     * Delegates straight to the static MilevoLog methods; none of the isLogging* flags below are
     * checked here.
     */
    public void logDebug (Object logApp, String message) {
        MilevoLog.logDebug(logApp, message);
    }
    public void logDebug (Object logApp, Throwable pThrowable) {
        MilevoLog.logDebug(logApp, pThrowable);
    }

    public void  logInfo  (Object logApp, String message) {
        MilevoLog.logInfo(logApp, message);
    }
    
    public void  logInfo  (Object logApp, Throwable pThrowable) {
        MilevoLog.logInfo(logApp, pThrowable);
    }

    public void logWarning(Object logApp, String message) {
        MilevoLog.logWarning(logApp, message);
    }
    public void logWarning(Object logApp, Throwable pThrowable) {
        MilevoLog.logWarning(logApp, pThrowable);
    }

    public void logError (Object logApp, String message) {
        MilevoLog.logError(logApp, message);
    }
    
    public void logError (Object logApp, Throwable pThrowable) {
        MilevoLog.logError(logApp, pThrowable);
    }

    /**
     * Used only to read and write the DisableAll* properties. The values are inverted, so
     * "enabled" here means "not disabled" there.
     */
    MilevoLog dummyMilevoLog = new MilevoLog();
    public boolean isLoggingDebug () {
        return !dummyMilevoLog.getDisableAllDebug();
    }

    public boolean isLoggingInfo  () {
        return !dummyMilevoLog.getDisableAllInfo();
    }
    
    public boolean isLoggingWarning () {
        return !dummyMilevoLog.getDisableAllWarning();
    }

    public boolean isLoggingError  () {
        return !dummyMilevoLog.getDisableAllError();
    }

    /**
     * For example, setLoggingDebug(false) sets DisableAllDebug to true.
     */
    public void setLoggingDebug (boolean logging) {
        dummyMilevoLog.setDisableAllDebug(!logging);
    }

    public void setLoggingInfo (boolean logging) {
        dummyMilevoLog.setDisableAllInfo(!logging);
    }

    public void setLoggingWarning (boolean logging) {
        dummyMilevoLog.setDisableAllWarning(!logging);
    }

    public void setLoggingError (boolean logging) {
        dummyMilevoLog.setDisableAllError(!logging);
    }
}
