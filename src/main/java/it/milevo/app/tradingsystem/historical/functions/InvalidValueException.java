package it.milevo.app.tradingsystem.historical.functions;

/**
 * This class represents an exception that can occur when an invalid value has been taken as result or value 
 * to be computed.
 *
 */

public class InvalidValueException extends Exception {
	/**
	 * A checked exception, so every caller of computeValue must catch or declare it.
	 */
	public InvalidValueException(){
		super();
	}
	public InvalidValueException(String msg){
		super(msg);
	}
}
