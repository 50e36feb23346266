/*
 * Map of fields keyed by their own name; adding a field with an existing name replaces the earlier
 * one, and iteration follows HashMap order rather than insertion order.
 */
package it.milevo.app.charting.server.data.itsc;

import java.util.HashMap;
import java.util.Iterator;

public class Fields
{
	private HashMap fields = new HashMap();
	
	public Field getField(String fieldName) {
		return(Field)fields.get(fieldName);
	}
	
	public void addField(Field field) {
		fields.put(field.getName(), field);
	}
	
	public Iterator getFields() {
		return fields.values().iterator();
	}
	
	public boolean contains(String fieldName) {
		return fields.containsKey(fieldName);
	}
}
