package it.milevo.app.charting.application;

/**
 * Sink for market actions; the action type is left to implementations.
 */
public interface ATOrdersWriter {
	/**
	 * 
	 * @param action action to execute on the market place
	 */
	void write(Object action);
}
