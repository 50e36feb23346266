package it.milevo.util.logging;

/**
 * <strong>Logger</strong> is the base interface to log information.
 * <p>
 * This interface has a default implementation, but it can be changed using LoggingService.setLogger.
 *
 */
public interface Logger {
    /** Post an information message */
    public abstract void logInfo      (Object logApp, String message);

    /** Post an information log entry used when an exception is launched */
    public abstract void logInfo      (Object logApp, Throwable throwable);
    
    /** Post a warning message */
    public abstract void logWarning    (Object logApp, String message);
    
    /** Post a warning log entry used when an exception is launched */
    public abstract void logWarning    (Object logApp, Throwable throwable);

    /** Post an error message */
    public abstract void logError     (Object logApp, String message);
    
    /** Post an error log entry used when an exception is launched */
    public abstract void logError     (Object logApp, Throwable throwable);

    /** Post a debug message */
    public abstract void logDebug     (Object logApp, String message);
    
    /** Post a debug log entry used when an exception is launched */
    public abstract void logDebug     (Object logApp, Throwable throwable);


    /** Check if logging for debugging is currently enabled. */
    public abstract boolean isLoggingDebug ();
    
    /** Check if logging for information is currently enabled. */
    public abstract boolean  isLoggingInfo  ();
    
    /** Check if logging for warning is currently enabled */
    public abstract boolean  isLoggingWarning ();
    
    /** Check if logging for error is currently enabled */
    public abstract boolean  isLoggingError ();

    /** Enable/Disable logging for debugging.*/
    public abstract void setLoggingDebug (boolean logging);

    /** Enable/Disable logging for informational purpose.*/
    public abstract void setLoggingInfo (boolean logging);

    /** Enable/Disable logging for warning purpose.*/
    public abstract void setLoggingWarning   (boolean logging);

    /** Enable/Disable logging for error purpose.*/
    public abstract void setLoggingError  (boolean logging);
}
