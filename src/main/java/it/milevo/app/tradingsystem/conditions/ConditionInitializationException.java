/*
 * Unchecked exception for condition setup failures, with an optional message.
 */
package it.milevo.app.tradingsystem.conditions;

public class ConditionInitializationException extends RuntimeException {

	public ConditionInitializationException() {
		super();
	}

	public ConditionInitializationException(String message) {
		super(message);
	}

}
