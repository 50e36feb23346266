/*
 * A checked exception that carries only a cause, so its message is the cause's toString.
 */
package it.milevo.util.bro.exception;

/**
 * Raised when the command that opens a browser fails: the cause is the exception of the failed attempt.
 */
public class BrowserLaunchingExecutionException extends Exception {
	public BrowserLaunchingExecutionException(Throwable cause) {
		super(cause);
	}
}
