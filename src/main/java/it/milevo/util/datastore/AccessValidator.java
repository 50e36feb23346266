package it.milevo.util.datastore;

import it.milevo.util.IWException;

/**
 * Adds to a DataStore an access check
 */
public interface AccessValidator {

	/**
	 * Indica l'accesso di tipo getByKey
	 */
	public static final char ACCESS_TYPE_GET='g';
	
	/**
	 * Indica l'accesso di tipo filter by key
	 */
	public static final char ACCESS_TYPE_FILTER='f';
	
	/**
	 * Indica l'accesso di tipo filter custom
	 */
	public static final char ACCESS_TYPE_SEARCH='s';
	
	/**
	 * Returns the control over the access over the data. The foregoing parameters are the same
	 * that would be passed to the DataStore's method that makes access to the data.
	 * If there are several AccessValidators, they are executed for all in a pipeline.
	 * If the AccessValidator returns null, the access to the specified line is denied and the
	 * pipeline is interrupted.
	 * 
	 * @param parDataStore datastore that calls the method
	 * @param parTable table to withdraw data from
	 * @param parKeys keys to get specific data
	 * @param parValidatorType type of the action the user wants the DataStore to perform. 
	 * @return Object[] keys of the table if the user can access the line.
	 */
	public Object[] checkAccess(DataStore parDataStore, DataTable parTable, Object[] parKeys, char parValidatorType) throws IWException;
	
	/**
	 * Returns the control over the access over the data. The foregoing parameters are the same that would be passed to the DataStore's method that makes access to the data.
	 * If there are several AccessValidators, they are executed for all in a pipeline.
	 * For each key that is returned null, the access is denied.
	 * 
	 * @param parDataStore datastore that calls the method
	 * @param parTable table to withdraw data from
	 * @param parKeys keys to get specific data
	 * @param parValidatorType type of the action the user wants the DataStore to perform. 
	 * @return Object[] keys of the table if the user can access the line.
	 */
	public Object[][] checkMultipleAccess(DataStore parDataStore, DataTable parTable, Object[][] parKeys, char parValidatorType) throws IWException;
}
