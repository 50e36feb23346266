// Stand-in for it.iwbank.calcoliportafoglio.exception.CalcoliException (IWBank portfolio and
// option calculations, not served by any registry): a calculation that can't be made from its data.
package it.iwbank.calcoliportafoglio.exception;

public class CalcoliException extends Exception {

	public CalcoliException(String message) {
		super(message);
	}
}
