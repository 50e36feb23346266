/*
 * Converts a single value for a DataTable in each of two directions.
 */
package it.milevo.util.datastore;

public interface SimpleDataTranslator {

	public Object 	 convertToDownstream(DataTable dataTable,Object value);

	public Object 	 convertToUpstream(DataTable dataTable,Object value);

}
