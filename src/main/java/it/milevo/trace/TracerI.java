/*
 * Declares a leveled tracing contract: flow, debug, info and error each accept nothing, a message,
 * a throwable or both, while emit takes the same shapes plus an int severity. The is...Enabled
 * queries let callers check a level before building an expensive message.
 */
package it.milevo.trace;

/** 
 * Common tracer interface.
 * <p/>
 */
public interface TracerI {

	// Flow mode
	public abstract void flow();
	public abstract void flow(String message);
	public abstract void flow(Throwable throwable);
	public abstract void flow(String message, Throwable throwable);
	// Debug mode
	public abstract void debug();
	public abstract void debug(String message);
	public abstract void debug(Throwable throwable);
	public abstract void debug(String message, Throwable throwable);
	// Info mode
	public abstract void info();
	public abstract void info(String message);
	public abstract void info(Throwable throwable);
	public abstract void info(String message, Throwable throwable);
	// Error mode
	public abstract void error();
	public abstract void error(String message);
	public abstract void error(Throwable throwable);
	public abstract void error(String message, Throwable throwable);
	// Emit
	public abstract void emit();
	public abstract void emit(String message);
	public abstract void emit(Throwable throwable);
	public abstract void emit(String message, Throwable throwable);
	/**
	 * The meaning and range of severity values are left to the implementation; isSeverityEnabled
	 * takes the same int, so a caller can test a severity before emitting at it.
	 */
	public abstract void emit(String message, int severity);
	public abstract void emit(Throwable throwable, int severity);
	public abstract void emit(String message, Throwable throwable, int severity);
	// Enable checks
	public abstract boolean isFlowEnabled();
	public abstract boolean isDebugEnabled();
	public abstract boolean isInfoEnabled();
	public abstract boolean isErrorEnabled();
	public abstract boolean isSeverityEnabled(int severity);
		
}
