// Stand-in for ATG Dynamo (atg.nucleus.GenericService): the base of the Nucleus components, with
// their logging flags, log methods and life cycle.
package atg.nucleus;

import atg.naming.NameContext;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GenericService implements Service, NameContext {

	private boolean loggingDebug = false;
	private boolean loggingInfo = true;
	private boolean loggingWarning = true;
	private boolean loggingError = true;

	private transient Nucleus nucleus;
	private transient NameContext nameContext;
	private String absoluteName;
	private boolean running;

	public GenericService() {
	}

	// ---------------------------------------------------------------- life cycle

	/** Stores where the component stands, then calls doStartService. */
	public void startService(ServiceEvent pEvent) throws ServiceException {
		if (pEvent != null) {
			nucleus = pEvent.getNucleus();
			absoluteName = pEvent.name;
			nameContext = pEvent.nameContext;
		}
		doStartService();
		running = true;
	}

	public void stopService() throws ServiceException {
		if (running) {
			running = false;
			doStopService();
		}
	}

	public void doStartService() throws ServiceException {
	}

	public void doStopService() throws ServiceException {
	}

	public boolean isRunning() {
		return running;
	}

	public Nucleus getNucleus() {
		return nucleus;
	}

	public NameContext getNameContext() {
		return nameContext;
	}

	public String getAbsoluteName() {
		return absoluteName;
	}

	public String getName() {
		if (absoluteName == null)
			return null;
		return absoluteName.substring(absoluteName.lastIndexOf('/') + 1);
	}

	// ---------------------------------------------------------------- logging flags

	public boolean isLoggingDebug() {
		return loggingDebug;
	}

	public void setLoggingDebug(boolean pLogging) {
		loggingDebug = pLogging;
	}

	public boolean isLoggingInfo() {
		return loggingInfo;
	}

	public void setLoggingInfo(boolean pLogging) {
		loggingInfo = pLogging;
	}

	public boolean isLoggingWarning() {
		return loggingWarning;
	}

	public void setLoggingWarning(boolean pLogging) {
		loggingWarning = pLogging;
	}

	public boolean isLoggingError() {
		return loggingError;
	}

	public void setLoggingError(boolean pLogging) {
		loggingError = pLogging;
	}

	// ---------------------------------------------------------------- log methods

	public void logDebug(String pMessage) {
		log("debug", pMessage, null);
	}

	public void logDebug(Throwable pThrowable) {
		log("debug", null, pThrowable);
	}

	public void logDebug(String pMessage, Throwable pThrowable) {
		log("debug", pMessage, pThrowable);
	}

	public void logInfo(String pMessage) {
		log("info", pMessage, null);
	}

	public void logInfo(Throwable pThrowable) {
		log("info", null, pThrowable);
	}

	public void logInfo(String pMessage, Throwable pThrowable) {
		log("info", pMessage, pThrowable);
	}

	public void logWarning(String pMessage) {
		log("Warning", pMessage, null);
	}

	public void logWarning(Throwable pThrowable) {
		log("Warning", null, pThrowable);
	}

	public void logWarning(String pMessage, Throwable pThrowable) {
		log("Warning", pMessage, pThrowable);
	}

	public void logError(String pMessage) {
		log("Error", pMessage, null);
	}

	public void logError(Throwable pThrowable) {
		log("Error", null, pThrowable);
	}

	public void logError(String pMessage, Throwable pThrowable) {
		log("Error", pMessage, pThrowable);
	}

	/** One line per message on the console, as the Dynamo log: level, time, component, text. */
	private void log(String pLevel, String pMessage, Throwable pThrowable) {
		// Prints straight to System.out; Dynamo's GenericService instead sends each message as a
		// log event to the component's log listeners.
		PrintStream out = System.out;
		String time = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy").format(new Date());
		synchronized (out) {
			out.println("**** " + pLevel + "\t" + time + "\t" + System.currentTimeMillis() + "\t"
					+ (getAbsoluteName() == null ? getClass().getName() : getAbsoluteName()) + "\t"
					+ (pMessage == null ? "" : pMessage));
			if (pThrowable != null)
				pThrowable.printStackTrace(out);
		}
	}
}
