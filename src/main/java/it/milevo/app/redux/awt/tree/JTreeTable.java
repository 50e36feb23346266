package it.milevo.app.redux.awt.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;

/**
 * Table whose column of class TreeTableModel is drawn by a JTree. The tree and the table share one
 * row selection model, so a row selected in either is selected in both.
 */
public class JTreeTable extends JTable
{

	/** A subclass of JTree. */
	protected TreeTableCellRenderer tree;
	protected TreeTableModel		treeModel;
	protected Color					oddColor;
	protected Color					oddFgColor;

	protected Icon					leafIcon;
	protected Icon					openIcon;
	protected Icon					closedIcon;
	/**
	 * JTreeTable constructor.
	 */
	public JTreeTable(TreeTableModel treeTableModel, Icon leaf, Icon open, Icon closed)
	{
		this(treeTableModel, leaf, open, closed, null);
	}

	/**
	 * JTreeTable constructor.
	 */
	public JTreeTable(TreeTableModel treeTableModel, Icon leaf, Icon open, Icon closed, DefaultTreeCellRenderer render)
	{
		super();

		treeModel = treeTableModel;

		// Create the tree. It will be used as a renderer and editor.
		tree = new TreeTableCellRenderer(treeTableModel);
		// Without a renderer argument, the tree's own renderer is used. Icons are set only when
		// not null, so a missing icon keeps the renderer's default.
		if (render != null)
			tree.setCellRenderer(render);
		else
			render = (DefaultTreeCellRenderer)tree.getCellRenderer();
		closedIcon = closed;
		openIcon = open;
		leafIcon = leaf;
		if (closedIcon != null)
			render.setClosedIcon(closedIcon);
		if (leafIcon != null)
			render.setLeafIcon(leafIcon);
		if (openIcon != null)
			render.setOpenIcon(openIcon);

		// Install a tableModel representing the visible rows in the tree.
		super.setModel(new TreeTableModelAdapter(treeTableModel, tree));

		// Force the JTable and JTree to share their row selection models.
		tree.setSelectionModel(new DefaultTreeSelectionModel()
		{
			{
				// listSelectionModel is the JTable's selection model, so tree selection and table
				// selection are the same object.
				setSelectionModel(listSelectionModel);
			}
		});

		// Make the tree and table row heights the same.
		tree.setRowHeight(getRowHeight());

		// Install the tree editor renderer and editor.
		setDefaultRenderer(TreeTableModel.class, tree);
		setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());

		setShowHorizontalLines(true);
		setShowVerticalLines(false);

		// No intercell spacing
		setIntercellSpacing(new Dimension(0, 0));

	}
	
	
	/**
	 * Builds a new tree over the same model and hands it to the existing adapter. Only the default
	 * tree renderer gets the icons; a renderer passed to the constructor is not applied again.
	 */
	public void reloadData() {
		// Create the tree. It will be used as a renderer and editor.
		tree = new TreeTableCellRenderer(treeModel);
		DefaultTreeCellRenderer render = (DefaultTreeCellRenderer)tree.getCellRenderer();

		if (closedIcon != null)
			render.setClosedIcon(closedIcon);

		if (leafIcon != null)
			render.setLeafIcon(leafIcon);

		if (openIcon != null)
			render.setOpenIcon(openIcon);

		// Hand the new tree to the existing table model adapter.
		((TreeTableModelAdapter)getModel()).tree = tree;

		// Force the JTable and JTree to share their row selection models.
		tree.setSelectionModel(new DefaultTreeSelectionModel()
		{
			{
				setSelectionModel(listSelectionModel);
			}
		});

		// Make the tree and table row heights the same.
		tree.setRowHeight(getRowHeight());

		// Install the tree editor renderer and editor.
		setDefaultRenderer(TreeTableModel.class, tree);
	}


	/**
	 * <code>TreeTableCellRenderer</code>
	 */

	public class TreeTableCellRenderer extends JTree implements TableCellRenderer
	{
		/** Last table/tree row asked to renderer. */
		protected int visibleRow;

		public TreeTableCellRenderer(TreeModel model)
		{
			super(model);
			// Each new tree switches the table to single-interval selection.
			JTreeTable.this.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		}

		/**
		 * Keeps the tree as tall as the whole table.
		 */
		public void setBounds(int x, int y, int w, int h)
		{
			// The tree is always laid out from y = 0 at the full table height, so every row
			// exists. paint then shifts it to the row being drawn.
			super.setBounds(x, 0, w, JTreeTable.this.getHeight());
		}

		/**
		 * Sublcassed to translate the graphics such that the last visible row
		 * will be drawn at 0,0.
		 */
		public void paint(Graphics g)
		{
			// For example, at row 3 with a row height of 16 the graphics move up 48 pixels, so row
			// 3 lands at the top of the cell.
			g.translate(0, -visibleRow * getRowHeight());
			super.paint(g);
		}

		/**
		 * TableCellRenderer method. Overridden to update the visible row.
		 */
		public Component getTableCellRendererComponent(JTable   table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			if (isSelected)
				setBackground(table.getSelectionBackground());
			else
				setBackground(Color.white);

			setFont(table.getFont());
			// The foreground is oddFgColor for every row, and it is null until setOddFgColor is
			// called.
			setForeground(oddFgColor);

			visibleRow = row;
			return this;
		}
	}

	public void setOddColor(Color color) {
		oddColor = color;
	}

	public Color getOddColor() {
		return oddColor;
	}
	
	public void setOddFgColor(Color color) {
		oddFgColor = color;
	}

	public Color getOddFgColor() {
		return oddFgColor;
	}
	
	/**
	 * Even rows get the table background and odd rows get oddColor, e.g. row 1 gets oddColor and
	 * row 2 does not. With no oddColor set, every row gets the background. A negative odd row
	 * gives -1 % 2 == -1, so it counts as even.
	 */
	public Color getRowBackground(int row) {
		if (oddColor == null)
			return getBackground();
		
		boolean isOddRow = row%2 == 1;

		if (isOddRow)
			return oddColor;
		return getBackground();
	}
	/**
	 * Return editing row.
	 * 
	 * @return editing row.
	 */
	public int getEditingRow()
	{
		// While the tree column is being edited this returns -1, so no row is reported as editing.
		return (getColumnClass(editingColumn) == TreeTableModel.class) ? -1 : editingRow;
	}

	public TreeTableCellRenderer getTree() {
		return tree;
	}
	/**
	 * <code>TreeTableCellEditor</code>
	 */

	public class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor
	{
		public Component getTableCellEditorComponent(JTable   table,
			Object value, boolean isSelected, int r, int c)
		{
			// The editor is the current tree, which reloadData may replace, so events in the tree
			// column reach the JTree itself.
			return tree;
		}
	}
}
