/*
 * A TableModel over the rows the JTree currently shows: row i is the node on tree row i. Row count
 * and nodes come from the tree, while values, editability and edits go to the TreeTableModel for
 * that node. Expanding or collapsing a node refreshes the table at once. Model events refresh it
 * later, through invokeLater, after the tree has updated its rows.
 */
package it.milevo.app.redux.awt.tree;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * Presenta come TableModel le righe visibili dell'albero: la riga i e' il nodo alla riga i del
 * JTree. Aprire o chiudere un nodo, o un cambio del modello, aggiorna la tabella.
 */
public class TreeTableModelAdapter extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	JTree tree;

	TreeTableModel treeTableModel;

	public TreeTableModelAdapter(TreeTableModel treeTableModel, JTree tree) {
		this.tree = tree;
		this.treeTableModel = treeTableModel;

		tree.addTreeExpansionListener(new TreeExpansionListener() {
			public void treeExpanded(TreeExpansionEvent event) {
				// Expanding or collapsing changes which nodes are visible and how many rows there
				// are, so the whole table is refreshed.
				fireTableDataChanged();
			}

			public void treeCollapsed(TreeExpansionEvent event) {
				fireTableDataChanged();
			}
		});

		treeTableModel.addTreeModelListener(new TreeModelListener() {
			public void treeNodesChanged(TreeModelEvent e) {
				delayedFireTableDataChanged();
			}

			public void treeNodesInserted(TreeModelEvent e) {
				delayedFireTableDataChanged();
			}

			public void treeNodesRemoved(TreeModelEvent e) {
				delayedFireTableDataChanged();
			}

			public void treeStructureChanged(TreeModelEvent e) {
				delayedFireTableDataChanged();
			}
		});
	}

	public int getColumnCount() {
		return treeTableModel.getColumnCount();
	}

	public String getColumnName(int column) {
		return treeTableModel.getColumnName(column);
	}

	public Class getColumnClass(int column) {
		return treeTableModel.getColumnClass(column);
	}

	/**
	 * The row count changes whenever a node is expanded or collapsed.
	 */
	public int getRowCount() {
		return tree.getRowCount();
	}

	/** Il nodo dell'albero mostrato alla riga data. */
	public Object nodeForRow(int row) {
		// A table row maps to the tree path on the same row, and the node is the last element of
		// that path.
		TreePath treePath = tree.getPathForRow(row);
		return treePath.getLastPathComponent();
	}

	public Object getValueAt(int row, int column) {
		return treeTableModel.getValueAt(nodeForRow(row), column);
	}

	public boolean isCellEditable(int row, int column) {
		return treeTableModel.isCellEditable(nodeForRow(row), column);
	}

	public void setValueAt(Object value, int row, int column) {
		treeTableModel.setValueAt(value, nodeForRow(row), column);
	}

	/**
	 * L'albero aggiorna le sue righe dopo l'evento del modello: la tabella si aggiorna dopo,
	 * sul thread della grafica.
	 */
	protected void delayedFireTableDataChanged() {
		// One refresh is queued per model event, so a burst of events gives a burst of full
		// refreshes.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fireTableDataChanged();
			}
		});
	}
}
