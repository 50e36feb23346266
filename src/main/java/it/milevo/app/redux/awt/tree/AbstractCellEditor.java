/*
 * Base cell editor for the tree table. It accepts every event as a reason to edit, never asks for
 * the cell to be selected, and always agrees to stop. Stop and cancel notify the registered
 * listeners, and getCellEditorValue returns null unless a subclass overrides it.
 */
package it.milevo.app.redux.awt.tree;

import java.util.EventObject;

import javax.swing.CellEditor;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;

/**
 * Base degli editor di cella della treeTable: ogni cella e' modificabile, la modifica non
 * seleziona la riga, e stop/cancel avvisano gli ascoltatori.
 */
public class AbstractCellEditor implements CellEditor {

	/**
	 * EventListenerList stores class and listener pairs in a single flat array.
	 */
	protected EventListenerList listenerList = new EventListenerList();

	public Object getCellEditorValue() {
		return null;
	}

	public boolean isCellEditable(EventObject e) {
		return true;
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		return false;
	}

	public boolean stopCellEditing() {
		fireEditingStopped();
		// Stopping is never refused, so the caller always ends editing.
		return true;
	}

	public void cancelCellEditing() {
		fireEditingCanceled();
	}

	public void addCellEditorListener(CellEditorListener l) {
		listenerList.add(CellEditorListener.class, l);
	}

	public void removeCellEditorListener(CellEditorListener l) {
		listenerList.remove(CellEditorListener.class, l);
	}

	protected void fireEditingStopped() {
		Object[] listeners = listenerList.getListenerList();
		ChangeEvent e = null;
		// The loop walks the pairs from the end in steps of two, so the most recently added
		// listener hears first. One ChangeEvent is made lazily and shared by all listeners.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == CellEditorListener.class) {
				if (e == null)
					e = new ChangeEvent(this);
				((CellEditorListener) listeners[i + 1]).editingStopped(e);
			}
		}
	}

	protected void fireEditingCanceled() {
		Object[] listeners = listenerList.getListenerList();
		ChangeEvent e = null;
		// Same order and lazy shared event as fireEditingStopped.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == CellEditorListener.class) {
				if (e == null)
					e = new ChangeEvent(this);
				((CellEditorListener) listeners[i + 1]).editingCanceled(e);
			}
		}
	}
}
