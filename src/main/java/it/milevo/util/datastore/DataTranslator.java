/*
 * Contract for translating column values, as an array or a single value, toward upstream or
 * downstream tables, given table metadata and column indexes.
 */
package it.milevo.util.datastore;

public interface DataTranslator
{

    public Object[] convertValuesToUpstream(TableMetaData sourceTable, byte columnsIndex[], Object values[]) throws Exception;

    public Object convertValueToUpstream(TableMetaData sourceTable, byte columnIndex, Object value) throws Exception;

    public Object[] convertValuesToDownstream(TableMetaData destinationTable, byte columnsIndex[], Object values[]) throws Exception;
}
