/*
 * Declares three boolean checks, any of which may throw IWException, for a key set, a
 * column-subset update and a single-column update.
 */
package it.milevo.util.datastore;

import it.milevo.util.IWException;

public interface YAUpdateValidator {
	
	boolean validate(DataTable dataTable, Object[] keyValues) throws IWException;

	boolean validate(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) throws IWException;

	boolean validate(DataTable dataTable, Object[] keyValues, byte columnIndex, Object values) throws IWException;

}
