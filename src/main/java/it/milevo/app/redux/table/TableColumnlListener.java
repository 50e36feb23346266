/*
 * Copies a column's width into the table format while the user drags a header edge. A margin
 * change on the JTable's column model is traced to the header's resizing column, and that column's
 * model index selects the ColumnFormat that stores the new width. Added, removed, moved and
 * selection events are ignored.
 */
package it.milevo.app.redux.table;

import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.TableFormat;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;

public class TableColumnlListener implements TableColumnModelListener {


    public TableColumnlListener(TableFormat tf, JTable table) {
        tableFormat = tf;
        this.table = table;
    }

    @Override
    public void columnAdded(TableColumnModelEvent e) {
    }

    @Override
    public void columnRemoved(TableColumnModelEvent e) {
    }

    @Override
    public void columnMoved(TableColumnModelEvent e) {
    }

    @Override
    public void columnMarginChanged(ChangeEvent e) {

        //  take the resizing column

        TableColumn resizingColumn = null;
        // Margin changes can also happen without a header drag. Only a drag in progress leaves a
        // non-null resizing column.
        if (table.getTableHeader() != null)
            resizingColumn = table.getTableHeader().getResizingColumn();
        if (resizingColumn != null) {
            //   get the model index of the resizing column
            int column = resizingColumn.getModelIndex();
            // The model index is used, not the view index, so the width follows the column after
            // it is reordered. When getColumn yields null, nothing is stored.
            ColumnFormat cf = tableFormat.getColumn(column);
            if (cf != null) {
                cf.setColumnWidth(1, resizingColumn.getWidth());
            }
        }
    }

    @Override
    public void columnSelectionChanged(ListSelectionEvent e) {
    }

    protected TableFormat tableFormat;

    protected JTable table;
}
