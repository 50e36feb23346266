/*
 * Declares the keyed row operations of an editable table. Each one finds a row by the format's key
 * field, or by column otherIndexKey in the overloads that take it, and returns the affected row
 * index or -1.
 */
package it.milevo.app.redux.data;

public interface UpdatableTableDataI extends TableDataI {
    public int getRowNum(DataFormatI dataFormat,Object key);
    public int getRowNum(DataFormatI dataFormat,Object key,int otherIndexKey);
    public int updateRowData(DataFormatI dataFormat,Object key,DataI rowData);
    public int updateRowData(DataFormatI dataFormat,Object key,DataI rowData,int otherIndexKey);
    public int updateNoIndexRowData(DataFormatI dataFormat,Object key,DataI rowData,int otherIndexKey,int noUpdatableIndex);
    public int writeRowData(DataFormatI dataFormat,Object key,DataI rowData);
    public int writeRowData(DataFormatI dataFormat,Object key,DataI rowData,int otherIndexKey);
    public int insertRowData(DataFormatI dataFormat,int index,Object key,DataI rowData);
    /**
     * upper selects inserting at the top instead of the end.
     */
    public int insertRowData(DataFormatI dataFormat,boolean upper,DataI rowData);
    public int removeRowData(DataFormatI dataFormat,Object key);
    public int clear(DataFormatI dataFormat,Object key,DataI rowData);
    public int clear(DataFormatI dataFormat,Object key,DataI rowData,int otherIndexKey);
}
