/*
 * Serves as the table model for the order book, reporting row updates cell by cell and exposing
 * the book's maximum and minimum prices from the owning OrderEntry. fireRowDataChanged compares
 * each updatable column's value computed from the old and the new row data, and notifies model
 * listeners only about cells that differ. The renderer reads getMaxPrice and getMinPrice to
 * outline extreme prices.
 */
package it.milevo.app.redux.table;

import it.milevo.app.redux.data.DataFormatI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.util.logging.LoggingService;

import javax.swing.event.TableModelListener;

public class BookFcTableDataSource extends TableDataSource {

	protected OrderEntry ownerFrame;
	
	public BookFcTableDataSource(TableFormat tableFormat, DataFormatI dataFormat,
											Object functionLocalParameters, OrderEntry frame) {
			
		super(tableFormat, dataFormat, functionLocalParameters);
		ownerFrame = frame;
	}
	protected boolean fireRowDataChanged(int row, DataI oldRowData,
												DataI newRowData) {
		// collect the changed cells first, then notify the listeners
		int columnCount = tableFormat.getColumnCount();
		TableDataEvent[] events = new TableDataEvent[columnCount];
		boolean valid = true;
		
		for(int col = 0; col < columnCount; col++){
			try {
				// A format column with no value expression marks the update invalid and is logged;
				// evaluation errors do the same, and the loop continues with the next column.
				if(col < cellValuesExp.length){
					if(updatableColumns[col]) {
			
						Object newData = cellValuesExp[col].evaluate(newRowData);
						Object oldData = cellValuesExp[col].evaluate(oldRowData);
						 
						 // Only changed cells get an event, and the view column is recorded
						 // alongside the model column.
						 if(!equals(oldData,newData)) {
							 	 events[col] =
									new TableDataEvent(this, row, row, col,
															 table.convertColumnIndexToView(col),
															0,
															4,
															oldData, newData);
						 }
						
					}
				}
				else {
					valid = false;
					if(LoggingService.getDefaultLogger().isLoggingError()){
						LoggingService.getDefaultLogger().logError(this," tableFormat : " + tableFormat.getTableFormatName());
						LoggingService.getDefaultLogger().logError(this," columns length : " + cellValuesExp.length);
						LoggingService.getDefaultLogger().logError(this," oldRowData : " + oldRowData);
						LoggingService.getDefaultLogger().logError(this," newRowData : " + newRowData);
					}
				}
			}
			catch(Exception e){
				
				valid = false;
				
				if(LoggingService.getDefaultLogger().isLoggingError()){
					LoggingService.getDefaultLogger().logError(this," tableFormat : " + tableFormat.getTableFormatName());
					LoggingService.getDefaultLogger().logError(this," columns length : " + cellValuesExp.length);
					LoggingService.getDefaultLogger().logError(this," oldRowData : " + oldRowData);
					LoggingService.getDefaultLogger().logError(this," newRowData : " + newRowData);
				}
				e.printStackTrace();
			}
		}
		for (int col = 0; col < columnCount; col++) {
			if (events[col] != null) {			
				// The listener list holds class/listener pairs, so stepping back by two from the
				// end calls table-model listeners in reverse order of registration, once per
				// changed cell.
				Object[] listeners = listenerList.getListenerList();
				for (int i = listeners.length-2; i >= 0; i -= 2)
					if (listeners[i]==TableModelListener.class)
						((TableModelListener)listeners[i+1]).tableChanged(events[col]);
			}
		}
		// A false result means at least one column could not be compared; events for the other
		// columns have still been sent.
		return valid;
	}
	
	public Number getMaxPrice() {
		return ownerFrame.getMaxPrice();
	}
	
	public Number getMinPrice() {
		return ownerFrame.getMinPrice();
	}
}
