/*
 * Checked exception for provider creation and delivery failures, optionally wrapping the
 * underlying cause.
 */
package it.milevo.dataprovider;

/**
 * An error of a DataProvider or of its creation.
 */
public class DataProviderException extends Exception {

	public DataProviderException(String message) {
		super(message);
	}

	public DataProviderException(String message, Throwable cause) {
		super(message, cause);
	}
}
