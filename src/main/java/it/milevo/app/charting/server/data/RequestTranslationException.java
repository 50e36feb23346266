/*
 * Checked exception thrown when a chart request cannot be translated.
 */
package it.milevo.app.charting.server.data;

public class RequestTranslationException extends Exception {
	
	public RequestTranslationException() {
		super();
	}
		
	public RequestTranslationException(String message) {
		super(message);
	}
}
