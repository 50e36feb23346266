/*
 * A plain JTable that shows its own model but takes its drag data and its fallback odd-row colors
 * from a separate reference Table. The constructor installs a striping renderer for String cells
 * and binds Ctrl+C, Ctrl+Shift+C, Ctrl+Insert and Ctrl+Shift+Insert to actionPerformed, which
 * copies the selection to the system clipboard as tab-separated lines. It also registers the table
 * with the shared default DragSource and, as in the other drag tables, routes drag events straight
 * to the mouse drag recognizer. dragGestureRecognized reads rows through the reference table's
 * model, so referenceTable must be set before any drag, and also before odd-row colors are read
 * while this table's own colors are null.
 */
package it.milevo.app.redux.table;

import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Table for user interaction. It supports copy to clipboard and drag & drop. 
 *
 */
public class FreezeTable extends JTable implements ActionListener, 
        DragSourceListener, DragGestureListener, OddEvenTable {
	public static final String NEWLINE = "\n";
	public static final String NULL = "null";
	public static final String TAB = "\t";
	/**
	 * Text copied for null and image cells, leading space included.
	 */
	public final String EMPTY_VALUE = " --";
	protected Clipboard clip_board;
	/**
	 * string_selection holds the copied text only during a copy and is set back to null after each
	 * copy.
	 */
	protected StringSelection string_selection; 
	protected DragSource dragSource = null;
	/**
	 * Set in the constructor and by setDragParameters; together with instrumentIdIndex it decides
	 * which rows can be dragged and which field they export.
	 */
	protected int dataFormatNID;
	protected int instrumentIdIndex;
	/**
	 * Source of the drag data model and of the odd-row colors used when this table has none of its
	 * own.
	 */
	protected Table referenceTable;
	/**
	 * While these two colors are null, the getters return the reference table's colors.
	 */
	protected Color oddBgRowColor;
	protected Color oddFgRowColor;

	private MouseDragGestureRecognizer mouseDragGestureRecognizer;

public FreezeTable (  
	TableModel tableModel, Table table, int nid, int keyIndex) {
	super(tableModel);

	setDefaultRenderer(String.class, new SimpleTableCellRenderer() );

	KeyStroke key_stroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
	// registerKeyboardAction uses the given string as the ActionEvent command that actionPerformed
	// tests; both commands lead to the same text copy.
	registerKeyboardAction(this, "copyText", key_stroke, WHEN_FOCUSED);
	key_stroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK, false);
	registerKeyboardAction(this, "copyLink", key_stroke, WHEN_FOCUSED);
	key_stroke = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK, false);
	registerKeyboardAction(this, "copyText", key_stroke, WHEN_FOCUSED);
	key_stroke = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK, false);
	registerKeyboardAction(this, "copyLink", key_stroke, WHEN_FOCUSED);
	
	// Create a new DragSource and DragGestureRecognizer associated with this JTable.
	dragSource = DragSource.getDefaultDragSource();

	// Unlike DragSourceTable, this shares the platform default DragSource instead of creating its
	// own.
	dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);

	dataFormatNID				 = nid;
	instrumentIdIndex  = keyIndex;
	referenceTable		 = table;

	setAutoscrolls(false);

	// Find MouseDragGestureRecognizer (Move )
	EventListener[] listeners = getListeners(MouseMotionListener.class);
	for (int i = 0; (listeners != null) && (i < listeners.length); i++) {
		if (listeners[i] != null && listeners[i] instanceof MouseDragGestureRecognizer) {
			mouseDragGestureRecognizer =  (MouseDragGestureRecognizer) listeners[i];
			break;
		}
	}
}
/*
 * This method gives priority to drag gesture listener.
 * 
 */
protected void processMouseMotionEvent(java.awt.event.MouseEvent e) {
	int id = e.getID();	
				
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
public void setReferenceTable(Table table) {
	referenceTable = table;
}
/*
 * Listener of copy action command
 */
public void actionPerformed(ActionEvent event)
{
	String cmd = event.getActionCommand();
	if(cmd.equals("copyLink") || cmd.equals("copyText")) {
		copyTextSelectionToClipBoard();
	}
}
/*
 *					Copy text selection to clipboard
 */
public void copyTextSelectionToClipBoard(){
	// When neither rows nor columns are selected, every model row and every view column is copied.
	// Each cell goes through valueToUserFormat with its model column, and the results are joined
	// by TAB with NEWLINE after the last column, so a 2x2 selection of a,b,c,d gives
	// "a\tb\nc\td\n".
	try {
		StringBuffer buffer = new StringBuffer();
		int [] rows = getSelectedRows();
		int [] cols = getSelectedColumns();

		TableModel tds = getModel();

		if ((rows == null || rows.length == 0) && (cols == null || cols.length == 0)) {

			int rowCount = tds.getRowCount();
			rows = new int[rowCount];
			for (int i = 0; i < rowCount; i++)
				rows[i] = i;

			int columnCount = getColumnCount();
			cols = new int[columnCount];
			for (int j = 0; j < columnCount; j++)
				cols[j] = j;

		}

		for (int i = 0; i < rows.length; i++) {
			for (int j = 0; j < cols.length; j++) {
				int col  = convertColumnIndexToModel(cols[j]);
				int row = 0;
				if (tds instanceof TableModelSorter)
					row = rows[i];
				else
					row = rows[i];

				Object value = getModel().getValueAt(row, col);
				String copy_value = null;

				if (value == null || value instanceof Image || value instanceof ImageIcon)
					copy_value = EMPTY_VALUE;

				else {
		    		copy_value = valueToUserFormat(value, col);
				}

				if (copy_value != null) {
					buffer.append(copy_value);
					if (j == cols.length - 1)
						buffer.append(NEWLINE);
					else
						buffer.append(TAB);
				}
			}
		}
		// An empty buffer leaves the clipboard untouched; the selection object is also passed as
		// its own clipboard owner.
		if (buffer.length() != 0) {
			string_selection = new StringSelection(buffer.toString());
			clip_board = Toolkit.getDefaultToolkit().getSystemClipboard();
			clip_board.setContents(string_selection, string_selection);
		}
	}
	catch(NullPointerException e){
		// A NullPointerException anywhere in the copy is reported only by a beep.
		Toolkit.getDefaultToolkit().beep();
	}
	// Runs after every copy, whether it succeeded or not.
	string_selection = null;
}
/**
 * Returns EMPTY_VALUE for null and image values, a String unchanged, and toString for anything
 * else; col is not used here.
 */
public String valueToUserFormat(Object value, int col) {
	String result = null;
	if (value == null || (value instanceof ImageIcon) || (value instanceof Image)) {
		result = EMPTY_VALUE;	
	}
	else {
		if (value instanceof String) { 
			result = (String)value;
		}
		else {
			result = value.toString();
		}
	}
    return result;
}

 /**
  * There is no column or editable-cell check here. rowAtPoint is taken on this table but converted
  * through the reference model's data source, so both tables must list rows in the same order. A
  * row of the configured format with a non-null field starts a move drag carrying that field's
  * text.
  */
 public void dragGestureRecognized(DragGestureEvent event) {
	event.getTriggerEvent();
	Point p = event.getDragOrigin();

	int row = rowAtPoint(p);
	TableModel tableModel = referenceTable.getModel();
	if ((tableModel instanceof TableDataSource)) {
		TableDataSource tableDataSource = (TableDataSource) tableModel;
		TableDataI data = tableDataSource.dataSource;

		if ((data != null) && (row >= 0)) {
			// Convert view coordinate into model
			int modelRow = tableDataSource.convertViewRowToModel(row);

			// Check data row format
			DataI rowData = tableDataSource.dataSource.getRowData(modelRow);

			if (rowData.getDataFormatId() == dataFormatNID) {
				// Get field instrument id
				Object selected = rowData.getFieldValue(instrumentIdIndex);

				if (selected != null) {
					StringSelection text = new StringSelection(selected.toString());

					dragSource.startDrag(event, DragSource.DefaultMoveDrop,
									text, this);
				}
			}
		} // if row >= 0
	} // TableDataSource
} // dragGestureRecognized()

 public void dragDropEnd(DragSourceDropEvent event) { }

 public void dragEnter(DragSourceDragEvent event) {
	event.getDragSourceContext().setCursor(java.awt.dnd.DragSource.DefaultMoveDrop);
}

 public void dragExit(DragSourceEvent event) { }

 public void dragOver(DragSourceDragEvent event) { }

public void dropActionChanged(DragSourceDragEvent event) {
	event.getDragSourceContext().setCursor(java.awt.dnd.DragSource.DefaultMoveDrop);
}
public void setOddBgRowColor(Color c) {
	oddBgRowColor = c;	
}
/**
 * This table's own color wins; otherwise the reference table's color is returned.
 */
public Color getOddBgRowColor() {
	if (oddBgRowColor != null)
		return oddBgRowColor;
	else
		return (referenceTable.getOddBgRowColor());
}
public void setOddFgRowColor(Color c) {
	oddFgRowColor =  c;	
}
public Color getOddFgRowColor() {
	if (oddFgRowColor != null)
		return oddFgRowColor;
	else
		return (referenceTable.getOddFgRowColor());
}
/**
 * Cell renderer that paints odd rows with the table's odd row colors.
 */
public class SimpleTableCellRenderer extends DefaultTableCellRenderer {
	
	/**
	 * Rows with an odd index (1, 3, ...) take the OddEvenTable colors and even rows take the
	 * table's own colors, while selection colors override both. The table passed in must implement
	 * OddEvenTable, or the cast fails on odd rows.
	 */
	public Component getTableCellRendererComponent(JTable table,
		Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (isSelected) {
			super.setForeground(table.getSelectionForeground());
			super.setBackground(table.getSelectionBackground());
		}
		else {
			this.setBackground(getRowBackground(row, table));
			this.setForeground(getRowForeground(row, table));				
		}

		setFont(table.getFont());
		Color back = getBackground();
		// The label stays transparent only when its background equals an opaque table's
		// background, so the table's paint shows through; any other background makes it opaque.
		boolean colorMatch = back != null && ( back.equals( table.getBackground() ) ) && table.isOpaque();
		setOpaque( !colorMatch );

		if (hasFocus) {
			setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			// A focused editable cell switches to the look-and-feel focus colors, which override
			// the stripe colors set above.
			if (table.isCellEditable(row, column)) {
				super.setForeground(UIManager.getColor("Table.focusCellForeground"));
				super.setBackground(UIManager.getColor("Table.focusCellBackground"));
			}
		}
		else {
			setBorder(noFocusBorder);
		}

		setValue(value);
		return this;
	}

	protected void setValue(Object value) {
		setText((value == null) ? "" : value.toString());
	}

	protected Color getRowBackground(int row, JTable table) {
		// With row % 2 == 1, row 0 counts as even and row 1 as odd.
		boolean isOddRow = (row % 2 == 1);
		if (isOddRow)
			return ((OddEvenTable)table).getOddBgRowColor();
		else
			return table.getBackground();	
	}
	protected Color getRowForeground(int row, JTable table) {
		boolean isOddRow = (row % 2 == 1);
		if (isOddRow)
			return ((OddEvenTable)table).getOddFgRowColor();
		else
			return table.getForeground();	
	}
}
}
