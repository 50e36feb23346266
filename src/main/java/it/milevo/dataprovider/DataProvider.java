/*
 * Contract of a data source: start and stop bracket delivery, subscribe and unsubscribe route each
 * subject's Datum to callbacks, getData returns the latest one, and delivery errors go to the
 * ExceptionCallback.
 */
package it.milevo.dataprovider;

/**
 * A source of data by subject (a feed, a queue, ...): subscribers receive each Datum of their
 * subject through a DataCallback, and the provider's errors go to the ExceptionCallback.
 * Implementations are created by ProvidersManager from their configuration.
 */
public interface DataProvider {

	public void start();

	public void stop();

	/** Sends the data of subject (restricted to fields, all of them when null) to callback. */
	public void subscribe(String subject, String[] fields, DataCallback callback) throws DataProviderException;

	public void unsubscribe(String subject, DataCallback callback) throws DataProviderException;

	/** The last Datum of subject, or null. */
	public Datum getData(String subject);

	public void setExceptionCallback(ExceptionCallback callback);

	public void setLogDebug(boolean logDebug);
}
