/*
 * Drag source for a table that exports, from rows of data format 16, one of two fields as text,
 * picked by where the pointer's column lies relative to strikeColumn. With several rows selected,
 * each qualifying row adds its value followed by "|"; otherwise the value of the row under the
 * pointer is exported alone. strikeColumn is set at construction and can be changed through
 * setStrikeColumn.
 */
package it.milevo.app.redux.table;

import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.tableformat.TableFormat;

import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Opzioni.
 */


public class DragSourceOptionsTable  extends DragSourceTable{
	
	/**
	 * Last column that exports field 1; col is compared without model conversion, so this is a
	 * view index.
	 */
	protected int strikeColumn;
	public DragSourceOptionsTable(TableDataSource tds,TableFormat tf,boolean addColumnListner,int selection,boolean oddEven,int strikeColumn){	
		super(tds, tf, addColumnListner,selection,oddEven);
		this.strikeColumn=strikeColumn;
	}
	
	public void setStrikeColumn(int strikeColumn){
		this.strikeColumn=strikeColumn;
	}
	
	
	/**
	 * e' possibile draggare uno o piu' simboli; le colonne fino a
	 * strikeColumn usano il campo 1, le altre il campo 22
	 */
	
	public void dragGestureRecognized(DragGestureEvent event) {
	    
	      event.getTriggerEvent();
	      
	      // rowAtPoint returns -1 when the press is not over a row, and then no drag starts.
	      Point p = event.getDragOrigin();
	      int col = columnAtPoint(p);
	      int row = rowAtPoint(p);

		  TableModel tableModel=getModel();
		  if (tableModel instanceof  TableDataSource) {
			  TableDataI data= ((TableDataSource)tableModel).getDataSource();
	    	 JTable table=((TableDataSource)tableModel).getTable();
	    	 int []selectedRows=table.getSelectedRows();
	    	 table.getSelectedColumns();
			 if (selectedRows.length>1) { 
			    if (data!=null && row >= 0) {
			      
			    
			      String instumentIds="";
			      for (int i=0;i<selectedRows.length;i++){
					// The column class is looked up with the view index col, while editability
					// uses the model index.
					int modelRow=((TableDataSource)tableModel).convertViewRowToModel(selectedRows[i]);
					int modelCol=convertColumnIndexToModel(col);
					Class c = tableModel.getColumnClass(col);
					boolean	 go=true;
					try {
					// Image columns and editable cells skip the row; an exception in the check
					// keeps it.
					go=c != Class.forName("java.awt.Image") && !((TableDataSource)tableModel).isCellEditable(modelRow,modelCol);
					}
					catch(Exception e){
						go=true;
					}
					if (go){
						DataI rowData=data.getRowData(modelRow);
						// Only rows of format 16 contribute; two such rows with values X and Y
						// give "X|Y|".
						if (rowData.getDataFormatId()==16){
							Object selected=null;
							if (col<=this.strikeColumn) selected=rowData.getFieldValue(1);
							else selected=rowData.getFieldValue(22);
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
				     // Single-row drag uses the row and column under the pointer, converted
				     // to model indexes.
				     if (data!=null && row >= 0) {
					      int modelRow=((TableDataSource)tableModel).convertViewRowToModel(row);
					      int modelCol=convertColumnIndexToModel(col);
					      Class c = tableModel.getColumnClass(col);
						  boolean	 go=true;
						try {
						go=c != Class.forName("java.awt.Image") && !tableModel.isCellEditable(modelRow,modelCol);
						}
						catch(Exception e){
							go=true;
						}
						if (go){
						   DataI rowData=data.getRowData(modelRow);
						   // Only a non-null field value from a row of format 16 starts the drag.
						   if (rowData.getDataFormatId()==16){
									Object selected=null;
									if (col<=this.strikeColumn) selected=rowData.getFieldValue(1);
									else selected=rowData.getFieldValue(22);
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
