/*
 * Changes the drag payload of the multi-row drag table so that every exported field value starts
 * with FOREX_ID_PREFIX. When more than one row is selected, each selected row that passes the same
 * cell and format checks as a single-row drag adds prefix, value and "|" to one string. The column
 * checked in that case is always the one under the drag origin. With one or no selected rows, only
 * the row under the pointer is used, and both branches start a move drag with this table as
 * listener.
 */
package it.milevo.app.redux.table;

import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.tableformat.TableFormat;

import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;

import javax.swing.table.TableModel;

/**
 * Drag table that prefixes dragged instrument ids with the forex prefix.
 * Multiple selected rows are dragged as a "|"-separated list.
 *
 */
public class ForexDragSourceTable extends DragMultiTable {
 /**
  * Public, static and not final, so a change to it affects every later drag from any instance.
  */
 public static String FOREX_ID_PREFIX = "$";

public ForexDragSourceTable(TableDataSource tds, TableFormat tf,
 boolean addColumnListner, int selection, boolean oddEven) {

	super(tds, tf, addColumnListner, selection, oddEven);
}

public void dragGestureRecognized(DragGestureEvent event) {
	Point p = event.getDragOrigin();
	int col = columnAtPoint(p);
	int row = rowAtPoint(p);
	TableModel tableModel = getModel();
	if (tableModel instanceof TableDataSource) {
		TableDataSource tableDataSource = (TableDataSource)tableModel;
		int [] selectedRows = getSelectedRows();
		int modelRow ;
		getSelectedColumns();
		int modelCol ;
		TableDataI data = tableDataSource.dataSource;
		// Multi-row path: the row under the pointer only needs to be non-negative, and the rows
		// exported are the selected ones in ascending view order.
		if (selectedRows.length > 1){
			if ((data != null) && (row >= 0)) {
				String instumentIds ="";
				for(int i = 0; i < selectedRows.length;i++){
					// Convert view coordinate into model
					modelRow = tableDataSource.convertViewRowToModel(selectedRows[i]);
					modelCol = convertColumnIndexToModel(col);
	
					Class c = tableDataSource.getColumnClass(modelCol);
	
					boolean go = true;
					try {
						go = (c != Class.forName("java.awt.Image"))
										   && !tableDataSource.isCellEditable(modelRow, modelCol);
					}
					catch (Exception e) {
						go = true;
					}
	
					if (go) {
						// Check data row format
						DataI rowData = tableDataSource.dataSource.getRowData(modelRow);
	
						if (rowData.getDataFormatId() == dataFormatNID) {
							// Get field instrument id
							Object selected = rowData.getFieldValue(instrumentIdIndex);
	
							if (selected != null) {
								// For two passing rows with values A and B the text becomes
								// "$A|$B|", including a trailing separator.
								instumentIds += FOREX_ID_PREFIX+selected.toString()+"|";
							}
						}
					}
				} // for
				// The drag starts even when no row passed the checks, and then it carries an empty
				// string.
				StringSelection text = new StringSelection(instumentIds);
					dragSource.startDrag(event, DragSource.DefaultMoveDrop,
										 text, this);
			} // if row >= 0
		}
		else {
			if ((data != null) && (row >= 0)) {
				// Convert view coordinate into model
				modelRow = tableDataSource.convertViewRowToModel(row);
				modelCol = convertColumnIndexToModel(col);

				Class c = tableDataSource.getColumnClass(modelCol);

				boolean go = true;
				try {
					go = (c != Class.forName("java.awt.Image"))
									   && !tableDataSource.isCellEditable(modelRow, modelCol);
				}
				catch (Exception e) {
					go = true;
				}

				if (go) {
					// Check data row format
					DataI rowData = tableDataSource.dataSource.getRowData(modelRow);

					if (rowData.getDataFormatId() == dataFormatNID) {
						// Get field instrument id
						Object selected = rowData.getFieldValue(instrumentIdIndex);

						if (selected != null) {
							// Single-row path: the payload is just the prefix and the value, with
							// no separator.
							StringSelection text = new StringSelection(FOREX_ID_PREFIX+selected.toString());
							dragSource.startDrag(event, DragSource.DefaultMoveDrop,
												 text, this);
						}
					}
				}
			} // if row >= 0
		}

	} // TableDataSource
} // dragGestureRecognized()
}
