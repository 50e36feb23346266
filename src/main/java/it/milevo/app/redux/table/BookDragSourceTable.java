/*
 * Makes a table a drag source that, on a mouse drag, exports the instrument id of an attached
 * order-entry object as plain text with a move action. The constructor creates a DragSource,
 * registers the default gesture recognizer on this table, and then finds that recognizer among the
 * mouse-motion listeners so that processMouseMotionEvent can hand drag events straight to it.
 * Until setOrderEntry is called, drag gestures start nothing.
 */
package it.milevo.app.redux.table;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.OrderEntry;

import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.MouseDragGestureRecognizer;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;

public class BookDragSourceTable extends CopyTable implements DragSourceListener,
															DragGestureListener { 
	protected DragSource dragSource = null;
	protected boolean acceptIndeces=true;

	protected OrderEntry orderEntry;
	private MouseDragGestureRecognizer mouseDragGestureRecognizer;

	public BookDragSourceTable(TableDataSource tds, TableFormat tf,
											boolean addColumnListner, int selection, boolean oddEven) {
		this(tds, tf, addColumnListner, selection, oddEven, null);
	}
	public BookDragSourceTable(TableDataSource tds, TableFormat tf,
											boolean addColumnListner, int selection, boolean oddEven, ActionTemplate[] actions) {

		super(tds, tf, addColumnListner, selection, oddEven, actions);

		dragSource = new DragSource();
		dragSource.createDefaultDragGestureRecognizer( this,
			   DnDConstants.ACTION_MOVE, this);

		// The default recognizer adds itself as a mouse-motion listener, so the first listener of
		// that type is the one created just above.
		EventListener l[] = (EventListener[])getListeners(MouseMotionListener.class);

		for(int i=0; l!=null && i<l.length; i++){
			if(l[i]!=null && l[i] instanceof MouseDragGestureRecognizer){
				mouseDragGestureRecognizer = (MouseDragGestureRecognizer)l[i];
				break;
			}
		}
	}
	public void setOrderEntry(OrderEntry oew) {
		orderEntry = oew;
	}
	/**
	 * Moves go through normal dispatch. Drags are passed only to the stored recognizer, so the
	 * table's other mouse-motion listeners never see them.
	 */
	protected void processMouseMotionEvent(MouseEvent e) {

		int id = e.getID();

		switch(id) {
		case MouseEvent.MOUSE_MOVED:
			super.processMouseMotionEvent(e);
			break;
		case MouseEvent.MOUSE_DRAGGED:

			mouseDragGestureRecognizer.mouseDragged(e);
			break;
		}
	}
	 /**
	  * A drag starts only when an order entry is set and its instrument id is non-null; the id's
	  * toString is the transferred text.
	  */
	 public void dragGestureRecognized( DragGestureEvent event) {

		  if(orderEntry!=null) {
				Object selected = orderEntry.getInstrumentId();

				if(selected != null) {
					StringSelection text = new StringSelection(selected.toString());

					dragSource.startDrag( event, DragSource.DefaultMoveDrop,
						 text, this );
				}
			}
	 }

	public void dragDropEnd(DragSourceDropEvent event) {
	}

	/**
	 * On entering a target, and again in dropActionChanged, the cursor is reset to the move-drop
	 * cursor.
	 */
	public void dragEnter(DragSourceDragEvent event) {
		 DragSourceContext context = event.getDragSourceContext();
		 context.setCursor(DragSource.DefaultMoveDrop);
	}

	public void dragExit(DragSourceEvent event) {
	}

	public void dragOver(DragSourceDragEvent event) {
	}

	public void dropActionChanged(DragSourceDragEvent event) {
		 DragSourceContext context = event.getDragSourceContext();
		 context.setCursor(DragSource.DefaultMoveDrop);
	}

	public void setAcceptIndeces(boolean flag) {
		acceptIndeces = flag;
	}
}
