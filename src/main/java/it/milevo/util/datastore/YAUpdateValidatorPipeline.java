/*
 * Combines several YAUpdateValidator instances into one. Each validate overload asks the
 * configured validators in array order and returns false at the first one that rejects, so later
 * ones are not called. Null entries are skipped, and a disabled pipeline or a null array accepts
 * everything. An IWException from any validator propagates out unchanged.
 */
package it.milevo.util.datastore;

import it.milevo.util.IWException;

public class YAUpdateValidatorPipeline implements YAUpdateValidator {
	
	/**
	 * Defaults to true; setting it to false makes every overload return true without asking the
	 * validators.
	 */
	protected boolean updateValidatorEnabled = true;
	/**
	 * Held by reference as set, so later edits to the caller's array change which validators run;
	 * an empty array accepts everything.
	 */
	protected YAUpdateValidator[] updateValidators;
	
	@Override
	public boolean validate(DataTable dataTable, Object[] values) throws IWException {
		if( !updateValidatorEnabled || updateValidators == null)
			return true;
		// E.g. with [A, null, B], where A accepts and B rejects: A runs, the null is skipped, B
		// returns false, so the result is false.
		for(int i=0;i<updateValidators.length;i++)
			if( updateValidators[i]!=null && !updateValidators[i].validate(dataTable, values) )
				return false;
		return true;
	}
	
	@Override
	public boolean validate(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) throws IWException {
		if( !updateValidatorEnabled || updateValidators == null)
			return true;
		for(int i=0;i<updateValidators.length;i++)
			if( updateValidators[i]!=null && !updateValidators[i].validate(dataTable, keyValues, columnsIndex, values) )
				return false;
		return true;
	}
	
	@Override
	public boolean validate(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value) throws IWException {
		if( !updateValidatorEnabled || updateValidators == null)
			return true;
		for(int i=0;i<updateValidators.length;i++)
			if( updateValidators[i]!=null && !updateValidators[i].validate(dataTable, keyValues, columnIndex, value) )
				return false;
		return true;
	}

	public boolean isUpdateValidatorEnabled() {
		return updateValidatorEnabled;
	}

	public void setUpdateValidatorEnabled(boolean updateValidatorEnabled) {
		this.updateValidatorEnabled = updateValidatorEnabled;
	}

	public YAUpdateValidator[] getUpdateValidators() {
		return updateValidators;
	}

	public void setUpdateValidators(YAUpdateValidator[] updateValidators) {
		this.updateValidators = updateValidators;
	}

}
