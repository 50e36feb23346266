/*
 * Each public log method checks its own flag and, when that flag is set, calls the protected log
 * with a severity byte. log turns logApp into a name, stamps the time and prints one line to the
 * stream that the severity selects. The Throwable overloads use the throwable's string as the
 * message and then print its stack trace.
 */
package it.milevo.util.logging;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <strong>SimpleLogger</strong> is the default Logger of LoggingService: it writes each entry on the
 * console (errors and warnings on System.err, the rest on System.out) as
 * "time SEVERITY [logApp] message", followed by the stack trace when a Throwable is logged.
 * <p>
 * Info, warning and error are enabled by default, debug is not.
 * Subclasses change the output by overriding {@link #log(byte, Object, String, Throwable)}.
 */
public class SimpleLogger implements Logger {

	/**
	 * The severity values also serve as indexes into SEVERITY_NAMES and select the stream: WARNING
	 * and ERROR, at 2 and 3, go to System.err.
	 */
	protected static final byte DEBUG = 0;
	protected static final byte INFO = 1;
	protected static final byte WARNING = 2;
	protected static final byte ERROR = 3;

	private static final String[] SEVERITY_NAMES = { "DEBUG", "INFO", "WARNING", "ERROR" };

	private boolean loggingDebug = false;
	private boolean loggingInfo = true;
	private boolean loggingWarning = true;
	private boolean loggingError = true;

	/**
	 * SimpleDateFormat is not thread-safe, so this single shared instance is used only while
	 * holding its own lock.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	/** Writes one entry; called only for the enabled severities. */
	protected void log(byte severity, Object logApp, String message, Throwable throwable) {
		String app;
		// A Class gives its name, a String is used as is, and any other object gives its class's
		// name: logging with this from IWDataStoreNetClient prints
		// [it.milevo.util.datastore.impl.IWDataStoreNetClient].
		if (logApp == null)
			app = "";
		else if (logApp instanceof Class)
			app = ((Class) logApp).getName();
		else if (logApp instanceof String)
			app = (String) logApp;
		else
			app = logApp.getClass().getName();
		String time;
		synchronized (timeFormat) {
			time = timeFormat.format(new Date());
		}
		java.io.PrintStream out = severity >= WARNING ? System.err : System.out;
		// Holding the stream's lock across both writes keeps a line and its stack trace together
		// when several threads log at once.
		synchronized (out) {
			out.println(time + " " + SEVERITY_NAMES[severity] + " [" + app + "] " + message);
			if (throwable != null)
				throwable.printStackTrace(out);
		}
	}

	public void logInfo(Object logApp, String message) {
		if (loggingInfo)
			log(INFO, logApp, message, null);
	}

	public void logInfo(Object logApp, Throwable throwable) {
		// Through String.valueOf, a null throwable is printed as "null" with no stack trace
		// instead of failing.
		if (loggingInfo)
			log(INFO, logApp, String.valueOf(throwable), throwable);
	}

	public void logWarning(Object logApp, String message) {
		if (loggingWarning)
			log(WARNING, logApp, message, null);
	}

	public void logWarning(Object logApp, Throwable throwable) {
		if (loggingWarning)
			log(WARNING, logApp, String.valueOf(throwable), throwable);
	}

	public void logError(Object logApp, String message) {
		if (loggingError)
			log(ERROR, logApp, message, null);
	}

	public void logError(Object logApp, Throwable throwable) {
		if (loggingError)
			log(ERROR, logApp, String.valueOf(throwable), throwable);
	}

	public void logDebug(Object logApp, String message) {
		if (loggingDebug)
			log(DEBUG, logApp, message, null);
	}

	public void logDebug(Object logApp, Throwable throwable) {
		if (loggingDebug)
			log(DEBUG, logApp, String.valueOf(throwable), throwable);
	}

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
}
