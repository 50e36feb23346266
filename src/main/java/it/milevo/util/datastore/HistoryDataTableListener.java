/*
 * Listener whose asynchronous update also carries a column index.
 */
package it.milevo.util.datastore;

public interface HistoryDataTableListener extends DataTableListener
{
    public void asyncUpdate(DataTable dt, Object values[], byte columnIndex);
}
