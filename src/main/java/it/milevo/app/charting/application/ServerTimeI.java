package it.milevo.app.charting.application;

/**
 * Source of the current server time, returned as a boxed Long.
 */
public interface ServerTimeI {
	
	/**
	* @return the current server time
	*/
	public Long getServerTime();

}
