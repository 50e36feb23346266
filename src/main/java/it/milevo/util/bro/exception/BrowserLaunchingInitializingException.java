/*
 * A checked exception that carries only a cause, so its message and stack trace come from the
 * wrapped failure.
 */
package it.milevo.util.bro.exception;

/**
 * Raised when a launcher cannot find what it needs to open a browser: the cause is the exception of the failed attempt.
 */
public class BrowserLaunchingInitializingException extends Exception {
	public BrowserLaunchingInitializingException(Throwable cause) {
		super(cause);
	}
}
