package it.milevo.util.bro.exceptionhandler;

/**
 * This interfaced must be implemented by classes that want to handle exceptions that occours on browser launching
 *
 */
public interface BrowserLauncherErrorHandler  {
	
	/**
	 * 
	 * @param ex - some exception that ocours during an attemp to launch a browser
	 * @see Throwable
	 */
	public void handleException(Exception ex);
	
}
