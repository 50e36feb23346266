/*
 * Puts an index map in front of the TableDataSource rows. Every view-row access translates the row
 * through convertViewRowToModel before delegating to super, and outgoing cell events are
 * translated back with convertModelRowToView. A sort first stores sortingColumn, ascending and
 * emptyAtEnd. reallocateIndexes then rebuilds rows with QuickSort and RowComparer over model
 * indices, and a full-table event with command 3 tells the views. checkModel rebuilds the map
 * whenever its length stops matching the model row count, so reads stay in range after rows are
 * added or removed before an event arrives.
 */
package it.milevo.app.redux.table;

import it.milevo.app.redux.data.DataFormatI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.table.tableformat.EmptyValue;
import it.milevo.app.redux.table.tableformat.Expression;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.QuickSort;
import it.milevo.app.redux.util.Sortable;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;

/**
 * TableDataSource ordinabile per colonna. I dati restano nell'ordine del modello; rows[i] e'
 * la riga del modello mostrata alla riga i della vista. Un click sull'intestazione ordina per
 * quella colonna (crescente, un secondo click sulla stessa colonna inverte il verso, con shift
 * decrescente). Le celle vuote (null o EmptyValue) valgono meno di ogni valore; con
 * sortByColumnNotNull vanno sempre in fondo. Quando cambiano le righe (dati nuovi, inserimenti,
 * cancellazioni) l'ordinamento corrente e' riapplicato; l'aggiornamento di una cella non sposta
 * le righe.
 */
public class TableModelSorter extends TableDataSource {

	/** sostituito per intero a ogni riordino: chi legge non si sincronizza */
	protected volatile int[] rows = new int[0];

	/** colonna (del modello) dell'ordinamento corrente, -1 = nessun ordinamento */
	protected int sortingColumn = -1;

	/**
	 * True for increasing order.
	 */
	protected boolean ascending = true;

	/**
	 * When true, empty cells go last in either direction. sortByColumnNotNull sets it and
	 * sortByColumn clears it.
	 */
	protected boolean emptyAtEnd = false;

	/**
	 * Maps each JTable to the listener on its header. A repeated add therefore replaces the
	 * listener instead of stacking a second one, and remove finds the exact instance to detach.
	 */
	protected Hashtable headerListeners = new Hashtable();

	public TableModelSorter(TableFormat tableFormat, DataFormatI dataFormat, Object functionLocalParameters) {
		super(tableFormat, dataFormat, functionLocalParameters);
	}

	public TableModelSorter(TableFormat tableFormat, DataFormatI dataFormat, Object functionLocalParameters,
			int noUpdatableIndex) {
		super(tableFormat, dataFormat, functionLocalParameters, noUpdatableIndex);
	}

	/**
	 * Ordina per la colonna del modello data: con descending dal valore piu' alto (le migliori di
	 * una classifica), altrimenti dal piu' basso; le celle vuote valgono meno di ogni valore.
	 */
	public synchronized void sortByColumn(int column, boolean descending) {
		// descending is inverted because sort takes an ascending flag. For example,
		// sortByColumn(2, true) sorts column 2 with ascending=false.
		sort(column, !descending, false);
	}

	/** Come sortByColumn, con le celle vuote sempre in fondo. */
	public synchronized void sortByColumnNotNull(int column, boolean descending) {
		sort(column, !descending, true);
	}

	protected void sort(int column, boolean ascending, boolean emptyAtEnd) {
		// All three fields are written before reallocateIndexes, because RowComparer reads them
		// during the sort.
		this.sortingColumn = column;
		this.ascending = ascending;
		this.emptyAtEnd = emptyAtEnd;
		reallocateIndexes();
		// Fires through super with command 3 directly, skipping this class's fireTableChanged,
		// which would rebuild the map a second time.
		super.fireTableChanged(new TableDataEvent(this, 3));
	}

	/**
	 * Any index of 0 or more counts as sorted, even one beyond getColumnCount; reallocateIndexes
	 * leaves such a column unsorted.
	 */
	public boolean isSorted() {
		return sortingColumn != -1;
	}

	/**
	 * Ricrea la mappa delle righe (identita') e riapplica l'ordinamento corrente.
	 */
	protected void reallocateIndexes() {
		int count = super.getRowCount();
		int[] newRows = new int[count];
		// Starts from the identity map, which stays in place when there is no valid sort column or
		// there are fewer than two rows.
		for (int i = 0; i < count; i++)
			newRows[i] = i;
		if (sortingColumn >= 0 && sortingColumn < getColumnCount() && count > 1) {
			// Keys are boxed model indices so RowComparer can read their cells. newRows, equal to
			// keys at this point, goes to QuickSort with them and is then taken as the sorted
			// order of model rows.
			Object[] keys = new Object[count];
			for (int i = 0; i < count; i++)
				keys[i] = Integer.valueOf(i);
			new QuickSort().sort(keys, 0, count - 1, count, new RowComparer(), newRows);
		}
		// A single volatile write publishes the new map, so readers see either the old map or the
		// complete new one, never one half built.
		rows = newRows;
	}

	protected void checkModel() {
		// A change that adds or removes rows is caught by the length mismatch. A change that keeps
		// the row count is not detected here.
		if (rows.length != super.getRowCount())
			reallocateIndexes();
	}

	/**
	 * Confronta due righe del modello sulla colonna data, in ordine crescente: le celle vuote
	 * prima, poi numeri e date per valore, stringhe senza distinguere maiuscole. Il verso
	 * dell'ordinamento e' applicato dopo.
	 */
	public int compareRowsByColumn(int row1, int row2, int column) {
		// Reads through super with model rows, bypassing the view translation in this class's
		// getValueAt.
		Object o1 = super.getValueAt(row1, column);
		Object o2 = super.getValueAt(row2, column);
		boolean e1 = isEmpty(o1), e2 = isEmpty(o2);
		if (e1 || e2)
			return e1 == e2 ? 0 : (e1 ? -1 : 1);
		// Both values are non-empty here, so compareValues can call toString without a null check.
		return (int) compareValues(o1, o2);
	}

	/**
	 * Ordine delle righe (le chiavi sono gli indici del modello); con emptyAtEnd le celle vuote
	 * vanno in fondo in entrambi i versi. Con pari valore l'ordine resta indefinito.
	 */
	protected class RowComparer implements Sortable {
		public long compare(Object o1, Object o2) {
			int row1 = ((Integer) o1).intValue(), row2 = ((Integer) o2).intValue();
			if (emptyAtEnd) {
				boolean e1 = isEmpty(TableModelSorter.super.getValueAt(row1, sortingColumn));
				boolean e2 = isEmpty(TableModelSorter.super.getValueAt(row2, sortingColumn));
				// This check returns before the sign flip below, so empty cells go last in both
				// directions; two empty cells are equal.
				if (e1 || e2)
					return e1 == e2 ? EQUAL : (e1 ? GREATER_THAN : LESS_THAN);
			}
			int result = compareRowsByColumn(row1, row2, sortingColumn);
			// Negating also moves empty cells, e.g. descending, empty against 5 gives -1, negated
			// to 1, so empties come last even without emptyAtEnd. The flag therefore only changes
			// ascending order.
			return ascending ? result : -result;
		}
	}

	protected static boolean isEmpty(Object o) {
		// An EmptyValue instance counts as empty just like null.
		return o == null || o instanceof EmptyValue;
	}

	protected static long compareValues(Object o1, Object o2) {
		int c;
		// Numbers of different classes compare by double value. For example, Integer 3 against
		// Double 2.5 gives GREATER_THAN.
		if (o1 instanceof Number && o2 instanceof Number)
			c = Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
		else if (o1 instanceof Date && o2 instanceof Date)
			c = ((Date) o1).compareTo((Date) o2);
		else if (o1 instanceof String && o2 instanceof String)
			c = ((String) o1).compareToIgnoreCase((String) o2);
		else if (o1 instanceof Boolean && o2 instanceof Boolean)
			c = ((Boolean) o1).compareTo((Boolean) o2);
		else if (o1 instanceof Comparable && o1.getClass() == o2.getClass())
			c = ((Comparable) o1).compareTo(o2);
		else
			c = o1.toString().compareToIgnoreCase(o2.toString());
		// Reduces the sign of c to the three Sortable constants.
		return c < 0 ? Sortable.LESS_THAN : (c > 0 ? Sortable.GREATER_THAN : Sortable.EQUAL);
	}

	public int convertViewRowToModel(int visibleRow) {
		checkModel();
		// Reads the field once into a local, so the bounds check and the lookup use the same array
		// even if another thread replaces rows in between.
		int[] r = rows;
		if (visibleRow >= 0 && visibleRow < r.length)
			return r[visibleRow];
		// A row outside the map comes back unchanged instead of failing.
		return visibleRow;
	}

	public int convertModelRowToView(int modelRow) {
		checkModel();
		int[] r = rows;
		// Linear search, so each translation costs one pass over the map. A model row that is not
		// found comes back unchanged.
		for (int i = 0; i < r.length; i++) {
			if (r[i] == modelRow)
				return i;
		}
		return modelRow;
	}

	public Object getValueAt(int row, int column) {
		return super.getValueAt(convertViewRowToModel(row), column);
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return super.isCellEditable(convertViewRowToModel(rowIndex), columnIndex);
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		super.setValueAt(aValue, convertViewRowToModel(rowIndex), columnIndex);
	}

	public Object evaluateExpression(Expression exp, int row) {
		return super.evaluateExpression(exp, convertViewRowToModel(row));
	}

	/** Gli eventi di cella escono con la riga della vista. */
	protected boolean fireRowDataChanged(int row, DataI oldRowData, DataI newRowData) {
		// convertModelRowToView runs checkModel first, so a changed row count rebuilds the map
		// before the lookup.
		return super.fireRowDataChanged(convertModelRowToView(row), oldRowData, newRowData);
	}

	/**
	 * Ogni evento che non sia l'aggiornamento di una cella rifa' la mappa delle righe; se la
	 * tabella e' ordinata le righe dell'evento (del modello) non valgono nella vista, e l'evento
	 * diventa "tutti i dati cambiati".
	 */
	public void fireTableChanged(TableModelEvent e) {
		// HEADER_ROW marks a change to the column structure. The map is rebuilt and the event goes
		// out unchanged.
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			reallocateIndexes();
			super.fireTableChanged(e);
			return;
		}
		reallocateIndexes();
		// A last row of Integer.MAX_VALUE already covers every row, so only narrower events are
		// replaced. For example, inserting model row 7 into a sorted table gives command 3,
		// because model row 7 can appear at any view row.
		if (isSorted() && e.getLastRow() != Integer.MAX_VALUE)
			e = new TableDataEvent(this, 3);
		super.fireTableChanged(e);
	}

	/**
	 * Ordina al click sull'intestazione della tabella.
	 */
	public void addMouseListenerToHeaderInTable(JTable table) {
		addHeaderListener(table);
	}

	public void removeMouseListenerToHeaderInTable(JTable table) {
		removeHeaderListener(table);
	}

	/**
	 * Ordina anche al click sull'intestazione di un'altra tabella sullo stesso modello (le
	 * colonne bloccate di una FreezeTable).
	 */
	public void addMouseListenerToOtherHeaderInTable(JTable table) {
		addHeaderListener(table);
	}

	public void removeMouseListenerToOtherHeaderInTable(JTable table) {
		removeHeaderListener(table);
	}

	protected void addHeaderListener(final JTable table) {
		// A table without a header is ignored, since there is nothing to click.
		if (table == null || table.getTableHeader() == null)
			return;
		// Removing the previous listener first keeps one listener per table, so a second add does
		// not sort twice per click.
		removeHeaderListener(table);
		MouseListener listener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				JTableHeader header = table.getTableHeader();
				int viewColumn = header.columnAtPoint(e.getPoint());
				// Clicks outside a column, double clicks and the click that ends a column resize
				// are all ignored.
				if (viewColumn < 0 || e.getClickCount() != 1 || header.getResizingColumn() != null)
					return;
				// sortingColumn and the data use model indices. After columns are dragged into a
				// new order, view column 0 may be model column 3.
				int column = table.convertColumnIndexToModel(viewColumn);
				boolean asc;
				// Shift is tested first, so shift-clicking the current sort column gives
				// descending order instead of flipping the direction.
				if ((e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0)
					asc = false;
				else if (column == sortingColumn)
					asc = !ascending;
				else
					asc = true;
				// sortByColumn takes a descending flag, so asc is negated back.
				sortByColumn(column, !asc);
			}
		};
		table.getTableHeader().addMouseListener(listener);
		// Stored so removeHeaderListener can detach this exact instance.
		headerListeners.put(table, listener);
	}

	protected void removeHeaderListener(JTable table) {
		if (table == null)
			return;
		// The map entry is removed even when the header is gone, so the map stops holding the
		// table.
		MouseListener listener = (MouseListener) headerListeners.remove(table);
		if (listener != null && table.getTableHeader() != null)
			table.getTableHeader().removeMouseListener(listener);
	}
}
