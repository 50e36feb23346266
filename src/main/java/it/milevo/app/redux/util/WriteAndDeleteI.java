/*
 * Contract to write a string value and delete by value, returning an Object.
 */
package it.milevo.app.redux.util;

public interface WriteAndDeleteI {
	public void write(String value);
	public Object delete(String value);
}
