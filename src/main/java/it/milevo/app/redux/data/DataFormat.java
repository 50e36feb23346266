/*
 * Describes a row format as an ordered array of Field objects, plus a key field name and parallel
 * arrays of sort field names and directions. Lookups by field id go through idToIndex, which init
 * builds from the current fields. So init must run after setFields and before getFieldById,
 * getIndex, getFieldIndex or getKeyFieldIndex. The key field's index is computed on first use and
 * cached.
 */
package it.milevo.app.redux.data;

import it.milevo.app.redux.message.Field;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;

/*
 * @see DataFormatI
 */

public class DataFormat implements DataFormatI {

	protected String keyFieldName;

	protected String[] sortFieldNames;

	protected Integer[] sortDirections;

	protected Field[] fields;

	protected String id;

	protected Integer nid;

	protected Hashtable<String, Integer> idToIndex;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setNid(Integer newNid) {
		nid = newNid;
	}

	public Integer getNid() {
		return nid;
	}

	public void setFields(Field[] newFields) {
		fields = newFields;
	}

	public Field[] getFields() {
		return fields;
	}

	public void init() {
		idToIndex = new Hashtable<String, Integer>();
		// Ids map to positions: fields with ids "code" and "price" give code→0 and price→1. A
		// repeated id keeps the later index.
		for (int i = 0; i < fields.length; i++) {
			Integer index = new Integer(i);
			idToIndex.put(fields[i].getId(), index);
		}
	}

	public int getFieldCount() {
		return fields.length;
	}

	public Field getFieldById(String fieldId) {
		return fields[idToIndex.get(fieldId).intValue()];
	}

	public Field getFieldByIndex(int fieldIndex) {
		return fields[fieldIndex];
	}

	public String getFieldName(int fieldIndex) {
		return fields[fieldIndex].getId();
	}

	/**
	 * @return l'indice del campo di nome <tt>id</tt>, <tt>null</tt> se non
	 *         viene trovato
	 */
	public Integer getFieldIndex(String id) {
		Object obj = idToIndex.get(id);
		if (obj == null) {
			System.out.println(" ERRORE id=" + id + " non trovato");
		}
		// An unknown id prints the error and returns null. getIndex and getFieldById throw
		// NullPointerException instead, when they unbox that null.
		return idToIndex.get(id);
	}

	/**
	 * @return l'indice del campo con il nid specificato, -1 se non viene trovato
	 */
	public int getFieldIndexByNid(int fieldNid) {
		int j = -1;
		for (int i = 0; i < fields.length && j < 0; i++)
			if (fields[i].getNid() == fieldNid)
				j = i;
		return j;
	}

	public int getIndex(String id) {
		return idToIndex.get(id).intValue();
	}

	public Class getFieldType(int fieldIndex) {
		return fields[fieldIndex].getClassInstance();
	}

	public String getKeyFieldName() {
		return keyFieldName;
	}

	public int getKeyFieldIndex() {
		// If the key name is not among the field ids, getFieldIndex returns null and intValue
		// throws NullPointerException.
		if (keyFieldIndex == -1)
			keyFieldIndex = getFieldIndex(getKeyFieldName()).intValue();
		return keyFieldIndex;
	}

	public String getSortFieldName(int index) {
		return sortFieldNames[index];
	}

	public int getSortDirection(int index) {
		return sortDirections[index].intValue();
	}

	public int getSortFieldCount() {
		return sortFieldNames.length;
	}

	protected transient int keyFieldIndex = -1;

	/**
	 * keyFieldIndex is transient, so deserialization leaves it at 0 rather than -1. Resetting it
	 * makes getKeyFieldIndex look the index up again instead of returning field 0.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		keyFieldIndex = -1;
	}

	public void setKeyFieldName(String keyFieldName) {
		this.keyFieldName = keyFieldName;
	}

	public void setSortFieldNames(String[] newSortFieldNames) {
		sortFieldNames = newSortFieldNames;
	}

	public String[] getSortFieldNames() {
		return sortFieldNames;
	}

	public void setSortDirections(Integer[] newSortFieldDirections) {
		sortDirections = newSortFieldDirections;
	}

	public Integer[] getSortDirections() {
		return sortDirections;
	}

	public String toString() {
		return super.toString() + " \t" + getId();
	}

}
