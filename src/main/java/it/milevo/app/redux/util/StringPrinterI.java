/*
 * Single-accessor contract that returns a String value.
 */
package it.milevo.app.redux.util;

public interface StringPrinterI {
	public String getValue();
}
