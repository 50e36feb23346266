/*
 * Checked exception for a parameter name that GenericValues does not hold.
 */
package it.milevo.app.charting.util;

public class GenericValuesException extends Exception {

	public GenericValuesException() {
		super();
	}

	public GenericValuesException(String s) {
		super(s);
	}
}
