/*
 * Holds an Object array as a bean property; setData stores the reference it is given, and getData
 * returns that same reference.
 */
package it.milevo.util.datastore;

public class SimpleArrayBean implements SimpleArrayBeanI {

	protected Object[]	data;

	/**
	 * @see it.milevo.util.datastore.SimpleArrayBeanI#setData(java.lang.Object[])
	 */
	public void setData(Object[] newData) {
		data = newData;
	}

	/**
	 * @see it.milevo.util.datastore.SimpleArrayBeanI#getData()
	 */
	public Object[] getData() {
		return data;
	}
}
