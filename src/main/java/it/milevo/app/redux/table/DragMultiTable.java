/*
 * Table whose drag gesture exports instrument ids as plain text. When more than one row is
 * selected, each selected row that passes the checks adds its id followed by "|"; otherwise only
 * the row under the pointer is dragged. The accepted data format, the id field and the drag source
 * come from the dataFormatNID, instrumentIdIndex and dragSource fields it gets from
 * DragSourceTable.
 */
package it.milevo.app.redux.table;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.tableformat.TableFormat;

import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**  e' un DragSourceTable che puo' draggare + elementi
 *   della tabella
 */

public class DragMultiTable  extends DragSourceTable{

	
	/**
	 * Both constructors only pass their arguments on to DragSourceTable; this one also passes the
	 * actions.
	 */
	public DragMultiTable(TableDataSource tds, TableFormat tf,boolean addColumnListner, int selection, boolean oddEven,ActionTemplate[] actions) {
		super(tds, tf, addColumnListner, selection, oddEven, actions);
	}

	public DragMultiTable(TableDataSource tds, TableFormat tf,	boolean addColumnListner, int selection, boolean oddEven) {
		super(tds, tf, addColumnListner, selection, oddEven);
	}

	/**
	 *  con piu' righe selezionate trascina gli id degli strumenti
	 *  separati da "|", altrimenti l'id della riga sotto il puntatore
	 */
	public void dragGestureRecognized(DragGestureEvent event) {
		// The drag origin gives the view column and row; rowAtPoint returns -1 when the press is
		// not over a row, and then no drag starts.
		Point p = event.getDragOrigin();
		int col = columnAtPoint(p);
	    int row = rowAtPoint(p);

		TableModel tableModel=getModel();
	    if (tableModel instanceof TableDataSource) {
			TableDataSource tableDataSource= ((TableDataSource)tableModel);
	    	JTable table=tableDataSource.getTable();
	    	// The selection is read from the table that the model reports.
	    	int []selectedRows=table.getSelectedRows();
	    	table.getSelectedColumns();
	    	TableDataI data= ((TableDataSource)tableModel).dataSource;
			if (selectedRows.length>1) { 
			    if (data!=null && row >= 0) {
			      
			      String instumentIds="";
			      // Each selected view row is mapped to the model; a row is skipped when the
			      // column under the pointer holds images or that row's cell in it is editable.
			      for (int i=0;i<selectedRows.length;i++){
					int modelRow=tableDataSource.convertViewRowToModel(selectedRows[i]);
					int modelCol=convertColumnIndexToModel(col);
					Class c = tableDataSource.getColumnClass(modelCol);
					boolean	 go=true;
					try {
					// If the class lookup or the editable check throws, the row is kept.
					go=c != Class.forName("java.awt.Image") && !tableDataSource.isCellEditable(modelRow,modelCol);
					}
					catch(Exception e){
						go=true;
					}
					if (go){
						DataI rowData=tableDataSource.dataSource.getRowData(modelRow);
						// Only rows in the expected data format contribute, and each id is
						// followed by a separator, so ids 101 and 205 give "101|205|".
						if (rowData.getDataFormatId()==this.dataFormatNID){
								Object selected=rowData.getFieldValue(instrumentIdIndex);
								if (selected!=null) instumentIds+=selected.toString()+"|";
						}
					}
			      }
					// DefaultMoveDrop is the drag cursor, and this table is passed as the
					// DragSourceListener.
					StringSelection text = new StringSelection(instumentIds);
	
			      // as the name suggests, starts the dragging
			      dragSource.startDrag (event, DragSource.DefaultMoveDrop, text, this);
	
			    }
	        }
	        else {
				    // A single-row drag starts only when that row passes the same checks and has a
				    // non-null id.
				    if (data!=null && row >= 0) {
					      int modelRow=tableDataSource.convertViewRowToModel(row);
						  int modelCol=convertColumnIndexToModel(col);
						  Class c = tableDataSource.getColumnClass(modelCol);
						  boolean	 go=true;
						try {
						go=c != Class.forName("java.awt.Image") && !tableDataSource.isCellEditable(modelRow,modelCol);
						}
						catch(Exception e){
							go=true;
						}
						if (go){
						   DataI rowData=tableDataSource.dataSource.getRowData(modelRow);
						   if (rowData.getDataFormatId()==this.dataFormatNID){
									Object selected=rowData.getFieldValue(instrumentIdIndex);
									if (selected!=null){
										StringSelection text = new StringSelection(selected.toString());

										// as the name suggests, starts the dragging
										dragSource.startDrag (event, DragSource.DefaultMoveDrop, text, this);
								    }
						    }
						}
				    }
	        }
	      }
	  }
}
