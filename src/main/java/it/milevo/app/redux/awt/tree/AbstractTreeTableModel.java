/*
 * Base model for the tree table. It holds the root and the TreeModel listeners, and builds isLeaf
 * and getIndexOfChild from the getChildCount and getChild that subclasses supply. Subclasses
 * announce changes through fireTreeNodesChanged and fireTreeStructureChanged. Only a column whose
 * class is TreeTableModel.class is editable.
 */
package it.milevo.app.redux.awt.tree;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Base dei modelli della treeTable: tiene la radice e gli ascoltatori del TreeModel. La colonna
 * di classe TreeTableModel (quella disegnata dall'albero) e' modificabile, cosi' i click arrivano
 * all'albero per aprire e chiudere i nodi.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel {

	protected Object root;

	protected EventListenerList listenerList = new EventListenerList();

	public AbstractTreeTableModel(Object root) {
		this.root = root;
	}

	public Object getRoot() {
		return root;
	}

	public boolean isLeaf(Object node) {
		// A node with zero children counts as a leaf, even if it could have children later.
		return getChildCount(node) == 0;
	}

	/**
	 * Does nothing, so path edits are ignored unless a subclass overrides this.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	/**
	 * A linear search using equals, which calls getChildCount on each pass. For children A, B, C,
	 * asking for B gives 1, and a missing child gives -1.
	 */
	public int getIndexOfChild(Object parent, Object child) {
		for (int i = 0; i < getChildCount(parent); i++) {
			if (getChild(parent, i).equals(child))
				return i;
		}
		return -1;
	}

	public void addTreeModelListener(TreeModelListener l) {
		listenerList.add(TreeModelListener.class, l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);
	}

	protected void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
		Object[] listeners = listenerList.getListenerList();
		TreeModelEvent e = null;
		// Listeners are called from the last added to the first, sharing one lazily built event.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TreeModelListener.class) {
				if (e == null)
					e = new TreeModelEvent(source, path, childIndices, children);
				((TreeModelListener) listeners[i + 1]).treeNodesChanged(e);
			}
		}
	}

	protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
		Object[] listeners = listenerList.getListenerList();
		TreeModelEvent e = null;
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TreeModelListener.class) {
				if (e == null)
					e = new TreeModelEvent(source, path, childIndices, children);
				((TreeModelListener) listeners[i + 1]).treeStructureChanged(e);
			}
		}
	}

	public Class getColumnClass(int column) {
		return Object.class;
	}

	public boolean isCellEditable(Object node, int column) {
		// With the default Object class for every column, no cell is editable until a subclass
		// reports TreeTableModel.class for its tree column.
		return getColumnClass(column) == TreeTableModel.class;
	}

	/**
	 * Does nothing, so edits are dropped unless a subclass overrides this.
	 */
	public void setValueAt(Object aValue, Object node, int column) {
	}
}
