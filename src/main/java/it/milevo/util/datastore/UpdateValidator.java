/*
 * Declares three boolean checks, for a full row, a column-subset update and a single-column
 * update, each also given the InternalDataRow.
 */
package it.milevo.util.datastore;

public interface UpdateValidator {
	
	boolean validate(DataTable dataTable, Object[] values, InternalDataRow internalDataRow);

	boolean validate(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values, InternalDataRow internalDataRow);

	boolean validate(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value, InternalDataRow internalDataRow);

}
