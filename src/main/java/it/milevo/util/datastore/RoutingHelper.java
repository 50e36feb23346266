/*
 * Maps key values to one of several routed DataTables, as a table or a byte index. It also
 * converts keys and values into a routed table's form and back.
 */
package it.milevo.util.datastore;

import it.milevo.util.IWException;

public interface RoutingHelper {

    public DataTable[]                    getRoutedDataTables() throws IWException;

    public DataTable                      getDefaultRoutedDataTable() throws IWException;

    public DataTable                      getRoutedDataTable(Object[] keyValues) throws IWException;

    /**
     * Identifies the target table by a byte index instead of the table itself.
     */
    public byte                           getRoutedDataTableIndex(Object[] keyValues) throws IWException;

    public Object[]                       convertKeysForRouting(Object[] keyValues) throws IWException;

    /**
     * The back conversions take the routed table the data came from, so each table can have its
     * own mapping.
     */
    public Object[]                       convertKeysFromRouting(DataTable dataTable, Object[] keyValues) throws IWException;


    public Object[]                       convertValuesFromRouting(DataTable dataTable, Object[] values) throws IWException;

    public Object[]                       convertValuesFromRouting(DataTable dataTable, byte[] columnsIndex, Object[] values) throws IWException;

    public Object                         convertValueFromRouting(DataTable dataTable, byte columnIndex, Object value) throws IWException;

    public byte getDataTableIndex(DataTable dataTable) throws IWException ;


    public byte getDataTableIndex(String dataTableId) throws IWException ;


}
