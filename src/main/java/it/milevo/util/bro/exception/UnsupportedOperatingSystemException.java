/*
 * A checked exception with a message and no cause; BrowserLauncher builds that message from
 * os.name.
 */
package it.milevo.util.bro.exception;

/**
 * Raised when there is no known way to open a browser on this operating system.
 */
public class UnsupportedOperatingSystemException extends Exception {
	public UnsupportedOperatingSystemException(String message) {
		super(message);
	}
}
