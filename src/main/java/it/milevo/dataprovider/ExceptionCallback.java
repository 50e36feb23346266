/*
 * Single method through which a DataProvider reports a delivery error.
 */
package it.milevo.dataprovider;

/**
 * Receives the errors that a DataProvider meets while delivering data.
 */
public interface ExceptionCallback {

	public void onException(DataProviderException exception);
}
