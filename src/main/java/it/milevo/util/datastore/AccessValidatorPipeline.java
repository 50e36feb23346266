package it.milevo.util.datastore;

import it.milevo.util.IWException;

/**
 * Aggregator of AccessValidator: if there are several AccessValidators, each of them is executed in a pipeline.
 * If the AccessValdiator returns null, the access to the specified line is denied and the pipeline is interrupted.
 * 
 */
public class AccessValidatorPipeline implements AccessValidator {

	protected AccessValidator[] accessValidators;
	protected boolean accessValidatorEnabled=true;

	/**
	 * Returns the similar method of {@link AccessValidator#checkAccess(DataStore, DataTable, Object[], char)}
	 * 
	 * @param parDataStore 
	 * @param parTable
	 * @param parKeys 
	 * @return Object[]
	 */
	public Object[] checkAccess(DataStore parDataStore, DataTable parTable, Object[] parKeys, char parValidatorType) throws IWException {
		// When validation is disabled or no validators are set, the keys are returned unchanged.
		if (accessValidatorEnabled && accessValidators != null)
			for (int i=0;i<accessValidators.length;i++){
				// Null slots are skipped. Each validator receives the keys returned by the
				// previous one, and the first null denies access and stops the pipeline.
				if (accessValidators[i]!=null)
					if ((parKeys=accessValidators[i].checkAccess(parDataStore, parTable, parKeys, parValidatorType))==null)
						return null;
			}
		return parKeys;
	}

	/**
	 * Returns the similar method of {@link AccessValidator#checkMultipleAccess(DataStore, DataTable, Object[][], char)}
	 * 
	 * @param parDataStore 
	 * @param parTable
	 * @param parKeys 
	 * @return Object[][]
	 */
	public Object[][] checkMultipleAccess(DataStore parDataStore, DataTable parTable, Object[][] parKeysArr, char parValidatorType) throws IWException {
		// A null input gives null. Otherwise a new outer array is always returned, and its rows
		// are shared with the input.
		if (parKeysArr == null)
			return null;
		Object[][] dummy=new Object[parKeysArr.length][];
		if (accessValidatorEnabled && accessValidators != null) {
			// Each row is checked on its own, so a denied row becomes null while the remaining
			// rows are still checked.
			for (int i=0;i<parKeysArr.length;i++)
				dummy[i]=checkAccess(parDataStore, parTable, parKeysArr[i], parValidatorType);
		} else {
			for (int i=0;i<dummy.length;i++)
				dummy[i]=parKeysArr[i];
		}
		return dummy;
	}
	
	/**
	 * Verifies if the access validator is enabled
	 * 
	 * @return if the validator is enabled
	 */
	public boolean isAccessValidatorEnabled() {
		return accessValidatorEnabled;
	}

	/**
	 * Enables or disables the validation check
	 */
	public void setAccessValidatorEnabled(boolean parAccessValidatorEnabled) {
		accessValidatorEnabled = parAccessValidatorEnabled;
	}
	
	/**
	 * Read the AccessValidators array
	 * 
	 * @return AccessValidators array
	 */
	public AccessValidator[] getAccessValidators() {
		return accessValidators;
	}

	/**
	 * Set the AccessValidators: if the array has more than one element, all of them are executed in a pipeline
	 */
	public void setAccessValidators(AccessValidator[] accessValidators) {
		this.accessValidators = accessValidators;
	}
}
