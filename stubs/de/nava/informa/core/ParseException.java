// Stand-in for de.nava.informa.core.ParseException (Informa RSS library, not served by any
// registry): a feed that can't be read.
package de.nava.informa.core;

public class ParseException extends Exception {

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
