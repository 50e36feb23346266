/*
 * Keeps a synchronized name-to-object registry in a Hashtable. setProperty turns a null value into
 * a removal, because Hashtable rejects null values, and getProperty returns null for an unknown
 * name.
 */
package it.milevo.app.redux.misc;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Registro di oggetti per nome (es. i DataFormat per nid), in sola lettura per chi lo riceve come
 * ReadOnlyPropertiesI.
 */
public class Properties implements ReadOnlyPropertiesI {

	protected Hashtable properties = new Hashtable();

	public Properties() {
	}

	/** Registra value sotto name; value null toglie il nome. */
	public synchronized void setProperty(String name, Object value) {
		if (value == null)
			properties.remove(name);
		else
			properties.put(name, value);
	}

	public synchronized Object getProperty(String name) {
		return properties.get(name);
	}

	/** I nomi registrati. */
	public synchronized Enumeration getNames() {
		// The lock covers only obtaining the enumeration, not the iteration the caller does
		// afterwards.
		return properties.keys();
	}
}
