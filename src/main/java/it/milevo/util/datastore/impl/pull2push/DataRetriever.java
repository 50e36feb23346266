/*
 * Maps key arrays to a string uid and back, and fetches field dictionaries for a batch of key
 * arrays.
 */
package it.milevo.util.datastore.impl.pull2push;

import it.milevo.util.IWException;

import java.util.Dictionary;

public interface DataRetriever {

	public String getUID(Object[] keys) throws IWException;

	public Object[] getKeys(String uid) throws IWException;

	public Dictionary[] retrieveMappedElements(Object[][] keysArray) throws IWException;

}
