/*
 * Unchecked exception with an optional message, so methods can throw it without declaring it.
 */
package it.milevo.app.charting.application;

public class InterruptedChartRequestException extends RuntimeException {
	public InterruptedChartRequestException() {
		super();
	}
	public InterruptedChartRequestException(String msg) {
		super(msg);
	}
}
