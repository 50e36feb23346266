/*
 * Lets one Swing fireTableChanged call carry redux data. Ordinary TableModelListeners see a normal
 * event, while listeners that test for TableDataEvent also read the view column, the command and
 * the old and new values. Only the constructors set the fields.
 */
package it.milevo.app.redux.table;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * TableModelEvent con in piu' la colonna nella vista, il comando redux (3 = tutti i dati cambiati,
 * 4 = valore di una cella cambiato) e, per il cambio di una cella, il valore vecchio e quello
 * nuovo (usati per evidenziare rialzi e ribassi).
 */
public class TableDataEvent extends TableModelEvent {

	private static final long serialVersionUID = 1L;

	protected int viewColumn;

	protected int reduxComand;

	protected Object oldData;

	protected Object newData;

	/**
	 * Tutte le righe e le colonne sono cambiate.
	 */
	public TableDataEvent(TableModel source, int reduxComand) {
		super(source);
		// super(source) already marks every row as changed, and ALL_COLUMNS keeps the view column
		// consistent with that.
		this.viewColumn = ALL_COLUMNS;
		this.reduxComand = reduxComand;
	}

	public TableDataEvent(TableModel source, int firstRow, int lastRow, int column, int type) {
		super(source, firstRow, lastRow, column, type);
		// With this constructor reduxComand stays 0, oldData and newData stay null, and the view
		// column equals the model column.
		this.viewColumn = column;
	}

	public TableDataEvent(TableModel source, int firstRow, int lastRow, int column, int viewColumn, int type,
			int reduxComand, Object oldData, Object newData) {
		super(source, firstRow, lastRow, column, type);
		this.viewColumn = viewColumn;
		this.reduxComand = reduxComand;
		this.oldData = oldData;
		this.newData = newData;
	}

	public int getViewColumn() {
		return viewColumn;
	}

	public int getReduxComand() {
		return reduxComand;
	}

	public Object getOldData() {
		return oldData;
	}

	public Object getNewData() {
		return newData;
	}
}
