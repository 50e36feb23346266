package it.milevo.app.redux.server.util;

import it.milevo.util.IWException;
import it.milevo.util.datastore.impl.pull2push.DataRetriever;

import java.util.Dictionary;

/**
 * Minimal DataRetriever: the UID is the first key, the keys are just the UID, and retrieval yields
 * nothing.
 */
public class EmptyRetriver implements DataRetriever
	{
		/**
		 * Default method for extracting UID from field array
		 * 
		 * @param keys
		 *            the field array of correlated fields for finding UID
		 * @return UID corresponding to field array
		 * @throws IWException
		 *             if any error occurs during method call
		 */
		public String getUID(Object[] keys) throws IWException
		{
			// A first key that is not a String throws ClassCastException, not IWException.
			if ((keys == null) || (keys.length == 0))
				return null;
			else
				return (String)keys[0];
		}
		
		/**
		 * Default method for extracting field array from UID
		 * 
		 * @param uid
		 *            the UID for finding fields
		 * @return corresponding field array from UID
		 * @throws IWException
		 *             if any error occurs during method call
		 */
		public Object[] getKeys(String uid) throws IWException
		{
			// Null or empty UID gives null rather than an empty array.
			if ((uid == null) || (uid.length() == 0))
				return null;
			else
				return new Object[]
				{ uid };
		}
		
		/**
		 * Default method for retrieving mapped elements corresponding to field
		 * arrays
		 * 
		 * @param keysArray
		 *            the field array
		 * @return the Dictionary of retrieved (mapped) data
		 * @throws IWException
		 *             if any error occurs during method call
		 */
		public Dictionary[] retrieveMappedElements(Object[][] keysArray) throws IWException
		{
			// Always null, never an empty array, so callers must handle null.
			return null;
		}
	};
