/*
 * Bean contract for reading and replacing a single Object array.
 */
package it.milevo.util.datastore;

public interface SimpleArrayBeanI {

	public void 	setData(Object[] data);

	public Object[] getData();
}
