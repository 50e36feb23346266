/*
 * Validation contract: confirm, query its state, and check a number string against low and high.
 */
package it.milevo.app.redux.util;

public interface ValidationInteface {
	public boolean confirmValidation(String what);
	public boolean isValidated();
	public Number checkValidation(String number,String low,String high);

}
