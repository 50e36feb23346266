/*
 * Sends stat info at info level and single events at debug level to the default LoggingService
 * logger as text. It does this only while enabled and while that level is active.
 */
package it.milevo.util.tuning;

import it.milevo.util.logging.LoggingService;

public class SimpleTunerLogger implements TunerLogger {
	
	boolean enabled;
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled=enabled;
	}
	
	public void logStatInfo(EventStatInfo statInfo) {
		if (enabled && LoggingService.getDefaultLogger().isLoggingInfo()) {
			LoggingService.getDefaultLogger().logInfo(this,""+statInfo);
		}
	}
	
	public void logEvent(TunedEvent tunedEvent) {
		if (enabled && LoggingService.getDefaultLogger().isLoggingDebug()) {
			LoggingService.getDefaultLogger().logDebug(this,""+tunedEvent);
		}
	}

}
