/*
 * Extends the copy-capable table so that dragging a row exports one field of that row as plain
 * text. The constructor makes this table both gesture listener and drag listener on its own
 * DragSource, then looks up the mouse drag recognizer among its motion listeners.
 * processMouseMotionEvent sends drag events straight to that recognizer and passes move events to
 * the superclass. dragGestureRecognized maps the drag origin to a model row and column and skips
 * image columns and editable cells. It starts a move drag only when the row's data format id
 * equals dataFormatNID, a value setDragParameters can change along with the exported field index.
 */
package it.milevo.app.redux.table;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.tableformat.TableFormat;

import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.MouseDragGestureRecognizer;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;

import javax.swing.table.TableModel;

/**
 * Table for user interaction. It supports copy to clipboard and drag & drop.
 *
 */
public class DragSourceTable extends CopyTable implements DragSourceListener, DragGestureListener {
	protected DragSource       dragSource = null;
	/**
	 * Data format id a row must carry before it can be dragged; it is 1 until setDragParameters
	 * replaces it.
	 */
	protected int dataFormatNID           = 1;
	/**
	 * Index of the row field whose value becomes the dragged text; it is 0 by default.
	 */
	protected int instrumentIdIndex       = 0;

	protected boolean acceptIndeces 	  = true;

	/**
	 * Kept after construction so that processMouseMotionEvent can hand drag events to the
	 * recognizer directly.
	 */
	private MouseDragGestureRecognizer mouseDragGestureRecognizer;

public DragSourceTable(
	TableDataSource tds, TableFormat tf,
	boolean addColumnListner, int selection, boolean oddEven) {

	this(tds, tf, addColumnListner, selection, oddEven, null);
}

public DragSourceTable(
	TableDataSource tds, TableFormat tf,
	boolean addColumnListner, int selection, boolean oddEven, ActionTemplate[] actions) {

	super(tds, tf, addColumnListner, selection, oddEven, actions);

	// Create a new DragSource and DragGestureRecognizer associated with this JTable.
	dragSource = new DragSource();

	// ACTION_MOVE is the only action requested, and because this table is the gesture listener,
	// dragGestureRecognized runs for each recognized drag.
	dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);

	// Find MouseDragGestureRecognizer (Move )
	EventListener[] listeners = getListeners(MouseMotionListener.class);
	// The default recognizer registers itself as a mouse motion listener on the table, so the
	// first one found among those listeners is kept.
	for (int i = 0; (listeners != null) && (i < listeners.length); i++) {
		if (listeners[i] != null && listeners[i] instanceof MouseDragGestureRecognizer) {
			mouseDragGestureRecognizer =  (MouseDragGestureRecognizer) listeners[i];
			break;
		}
	}
}
/**
 * This method gives priority to drag gesture listener.
 *
 */
protected void processMouseMotionEvent(java.awt.event.MouseEvent e) {
	int id = e.getID();

	// Drag events reach only the recognizer and skip the superclass dispatch, so other motion
	// listeners never see them; move events take the normal path.
	switch (id) {

		case MouseEvent.MOUSE_MOVED:
			super.processMouseMotionEvent(e);
 		break;

		case MouseEvent.MOUSE_DRAGGED:
			mouseDragGestureRecognizer.mouseDragged(e);
		break;
	};
}

public void setDragParameters(int nid, int keyIndex) {
	dataFormatNID     = nid;
	instrumentIdIndex = keyIndex;
}

public void dragGestureRecognized(DragGestureEvent event) {
	Point p = event.getDragOrigin();

	// A point below the last row gives row < 0, which stops the drag at the check below.
	int col = columnAtPoint(p);
	int row = rowAtPoint(p);
	TableModel tableModel = getModel();
	if (tableModel instanceof TableDataSource) {
		TableDataSource tableDataSource = (TableDataSource) tableModel;
		TableDataI data = tableDataSource.dataSource;

		if ((data != null) && (row >= 0)) {
			// Convert view coordinate into model
			int modelRow = tableDataSource.convertViewRowToModel(row);

			int modelCol = convertColumnIndexToModel(col);

			Class c = tableDataSource.getColumnClass(modelCol);

			boolean go = true;
			try {
				// An image-typed column or an editable cell blocks the drag; if the class lookup
				// or the editable check throws, the drag goes ahead.
				go = (c != Class.forName("java.awt.Image")) && !tableDataSource.isCellEditable(modelRow, modelCol);
			}
			catch (Exception e) {
				go = true;
			}

			if (go) {
				// Check data row format
				DataI rowData = tableDataSource.dataSource.getRowData(modelRow);

				// Rows of any other data format are ignored, so only rows of the configured kind
				// can be dragged.
				if (rowData.getDataFormatId() == dataFormatNID) {
					// Get field instrument id
					Object selected =
						rowData.getFieldValue(instrumentIdIndex);

					if (selected != null) {
						// The payload is the field's toString as plain text; a null field starts
						// no drag.
						StringSelection text = new StringSelection(selected.toString());

						dragSource.startDrag(event, DragSource.DefaultMoveDrop,
							text, this);
					}
				}
			}
		} // if row >= 0
	} // TableDataSource
} // dragGestureRecognized()

@Override
public void dragDropEnd(DragSourceDropEvent event) { }

@Override
public void dragEnter(DragSourceDragEvent event) {
	// Entering a target and changing the drop action both reset the cursor to the move-drop
	// cursor, so it keeps the same shape through the drag.
	event.getDragSourceContext().setCursor(java.awt.dnd.DragSource.DefaultMoveDrop);
}

@Override
public void dragExit(DragSourceEvent event) { }

@Override
public void dragOver(DragSourceDragEvent event) { }

@Override
public void dropActionChanged(DragSourceDragEvent event) {
	event.getDragSourceContext().setCursor(java.awt.dnd.DragSource.DefaultMoveDrop);
}

public void setAcceptIndeces(boolean flag) {
	acceptIndeces = flag;
}
}
