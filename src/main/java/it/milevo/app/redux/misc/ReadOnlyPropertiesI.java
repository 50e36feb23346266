/*
 * Read-only lookup of a property value by its string key.
 */
package it.milevo.app.redux.misc;

public interface ReadOnlyPropertiesI {
	public Object getProperty(String key);
}
