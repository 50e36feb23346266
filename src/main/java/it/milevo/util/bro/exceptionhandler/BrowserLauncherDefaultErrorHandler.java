package it.milevo.util.bro.exceptionhandler;

/**
 * This class is just a demo to implement a BrowserLauncherErrorHandler that is
 * able to handle exceptions that occours on browser launching attemps , it does
 * nothing and just prints {@link Throwable#printStackTrace()} to <i>System.err</i>
 *
 */
public class BrowserLauncherDefaultErrorHandler implements
		BrowserLauncherErrorHandler {

	/**
	 * Only prints the stack trace to System.err. The exception is neither rethrown nor recorded.
	 */
	public void handleException(Exception ex) {
		ex.printStackTrace();
		
	}
	

}
