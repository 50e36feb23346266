package it.milevo.app.redux.table;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.data.DataFormatI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.data.UpdatableTableDataI;
import it.milevo.app.redux.misc.ReadOnlyPropertiesI;
import it.milevo.app.redux.table.tableformat.CellFormat;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.EmptyValue;
import it.milevo.app.redux.table.tableformat.Expression;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.util.logging.LoggingService;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class TableDataSource implements TableModel, UpdateListener {

	public static final String EMPTY_VALUE = "  --";

	public static final String IMAGEICON = "IMAGEICON";

	/** array di listener del model */
	protected EventListenerList listenerList = new EventListenerList();

	/** dati della tabella */
	protected UpdatableTableData dataSource;

	/** formato della tabella */
	protected TableFormat tableFormat;

	/** formato dei dati */
	protected DataFormatI dataFormat;

	/** La JTable associata al Source */
	protected JTable table;

	/** Dati statici, usati nelle celle in calce alle tabelle */
	protected ReadOnlyPropertiesI footerData;

	/** array di espressioni per recuperare i valori nelle celle */
	protected Expression[] cellValuesExp;

	/** array di espressioni per recuperare i valori nelle celle in calce alle tabelle */
	protected Expression[] footerValuesExp;

	/** array di espressioni per recuperare i colori nelle celle */
	protected Expression[] fgValuesExp;

	/** indica per ogni colonna se e' aggiornabile */
	protected boolean[] updatableColumns;

	/** indice della colonna non aggiornabile */
	protected int noUpdatableIndex = -1;

	protected Object functionLocalParameters;

	public TableDataSource(TableFormat tableFormat, DataFormatI dataFormat, Object functionLocalParameters) {
		super();
		this.tableFormat = tableFormat;
		this.dataFormat = dataFormat;
		this.functionLocalParameters = functionLocalParameters;
		initialize(functionLocalParameters);
	}

	public TableDataSource(TableFormat tableFormat, DataFormatI dataFormat, Object functionLocalParameters, int noUpdatableIndex) {
		super();
		this.tableFormat = tableFormat;
		this.dataFormat = dataFormat;
		this.functionLocalParameters = functionLocalParameters;
		// A value of -1 keeps the in-place update by row index used in the update methods.
		this.noUpdatableIndex = noUpdatableIndex;
		initialize(functionLocalParameters);
	}

	public void setTable(JTable table) {
		this.table = table;
	}

	public JTable getTable() {
		return table;
	}

	/**
	 * inizializza il vettori delle espressioni per il valore e il colore delle
	 * celle. Se il colore non è previsto lascia <code>null</code> come default
	 * 
	 * @param functionLocalParameters 
	 */
	private void initialize(Object functionLocalParameters) {
		// Every expression of every column and footer cell is initialised with the same parameters
		// and data format id. Only cell value, colour and footer expressions are kept, indexed by
		// column or footer cell; entries for missing expressions stay null.
		int columnCount = tableFormat.getColumnCount();
		cellValuesExp = new Expression[columnCount];
		fgValuesExp = new Expression[columnCount];
		updatableColumns = new boolean[columnCount];
		String dataFormatId = dataFormat.getId();
		for (int i = 0; i < columnCount; i++) {
			ColumnFormat columnFormat = tableFormat.getColumn(i);
			Expression cellValueExp = columnFormat.getCellValueExp();
			Expression cellHeaderValueExp = columnFormat.getHeaderValueExp();
			Expression cellHeaderTooltipExp = columnFormat.getHeaderTooltipExp();
			Expression fgValueExp = columnFormat.getFgColorExp();
			Expression tooltipValueExp = columnFormat.getCellTooltipExp();
			Expression commandExp = columnFormat.getCommandExp();
			updatableColumns[i] = columnFormat.getUpdatable();

			if (cellValueExp != null) {
				cellValueExp.init(functionLocalParameters, dataFormatId);
				cellValuesExp[i] = cellValueExp;
			}
			if (cellHeaderValueExp != null) {
				cellHeaderValueExp.init(functionLocalParameters, dataFormatId);
			}
			if (cellHeaderTooltipExp != null) {
				cellHeaderTooltipExp.init(functionLocalParameters, dataFormatId);
			}
			if (fgValueExp != null) {
				fgValueExp.init(functionLocalParameters, dataFormatId);
				fgValuesExp[i] = fgValueExp;
			}
			if (tooltipValueExp != null) {
				tooltipValueExp.init(functionLocalParameters, dataFormatId);
			}
			if (commandExp != null) {
				commandExp.init(functionLocalParameters, dataFormatId);
			}
		}

		// aggiorno array espressioni footer table
		int footerCellsCount = tableFormat.getFooterCellsCount();
		footerValuesExp = new Expression[footerCellsCount];
		for (int i = 0; i < footerCellsCount; i++) {
			CellFormat cellFormat = tableFormat.getFooterCell(i);
			Expression fValueExp = cellFormat.getValueExpression();

			if (fValueExp != null) {
				fValueExp.init(functionLocalParameters, dataFormatId);
				footerValuesExp[i] = fValueExp;
			}
		}
	}

	/**
	 * adds a <code>TableModelListener</code> 
	 * @see javax.swing.table.TableModel#addTableModelListener(javax.swing.event.TableModelListener)
	 */
	@Override
	public void addTableModelListener(TableModelListener l) {
		listenerList.add(TableModelListener.class, l);
	}

	/**
	 * removes a <code>TableModelListener</code> 
	 * @see javax.swing.table.TableModel#removeTableModelListener(javax.swing.event.TableModelListener)
	 */
	@Override
	public void removeTableModelListener(TableModelListener l) {
		listenerList.remove(TableModelListener.class, l);
	}

	/** @return il numero di colonne recuperato dal formato della tabella */
	@Override
	public int getColumnCount() {
		return tableFormat.getColumnCount();
	}

	/** @return il numero di righe recuperato dal <code>dataSource</code> */
	@Override
	public int getRowCount() {
		if (dataSource != null) {
			return dataSource.getRowCount();
		}
		// This placeholder row is what getValueAt fills with EmptyValue in every column. setData
		// and setDataSimple store null for empty input, so an empty table still shows one row.
		return 1;// senza dati si mostra comunque una riga
	}

	/** @return <code>visibleRow</code> */
	public int convertViewRowToModel(int visibleRow) {
		return visibleRow;
	}

	/** @return <code>modelRow</code> */
	public int convertModelRowToView(int modelRow) {
		return modelRow;
	}

	/**
	 * Calcola il titolo della colonna <code>column</code> cio' il risultato dell'espressione
	 * <code>header</code> applicata al dato <code>null</code>.
	 * @param column 
	 * @return 
	 */
	public Object getColumnHeaderValue(int column) {
		Object value = null;
		Expression labelExp = tableFormat.getColumn(column).getHeaderValueExp();
		if (labelExp != null) {
			value = labelExp.evaluate(null);
		}

		value = (value != null ? value : "");

		return value;
	}

	/**
	 * @param column 
	 * @return Ritona il titolo della colonna <code>column</code> valutando l'espressione
	 * <code>header</code> applicata al dato <code>null</code>
	 */
	@Override
	public String getColumnName(int column) {

		String s = null;

		Object value = null;
		Expression labelExp = tableFormat.getColumn(column).getHeaderValueExp();
		if (labelExp != null) {
			value = labelExp.evaluate(null);
		}

		// An icon header is reported by the IMAGEICON marker name, since it has no text.
		// getColumnHeaderValue returns the icon itself.
		if (value instanceof ImageIcon)
			return IMAGEICON;

		value = (value != null ? value.toString() : "");

		s = (String) value;
		return s;
	}

	/** @return il risultato dell'espressione <code>exp</code> applicata al dato della riga <code>row</code> */
	public Object evaluateExpression(Expression exp, int row) {
		Object value = null;
		if ((row >= 0) && (row < getRowCount()) && (dataSource != null)) {
			DataI rowData = dataSource.getRowData(row);
			if (rowData != null) {
				value = exp.evaluate(rowData);
			}
		}
		return value;
	}

	/** @return il valore della cella (<code>row</code>,<code>column</code>) valutato dall'espressione corrispondente  */
	@Override
	public Object getValueAt(int row, int column) {
		Object value = null;

		if (dataSource == null) {
			value = new EmptyValue("  --");
		} else {
			// The model row is the data row, as in evaluateExpression and getRowCount.
			DataI rowData = dataSource.getRowData(row);
			value = cellValuesExp[column].evaluate(rowData);
		}

		// trim per le stringhe
		if (value instanceof String)
			value = ((String) value).trim();

		return value;

	}

	/** @return <code>false</code> */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	/** 
	 * @param columnIndex
	 * @return la classe della colonna <code>columnIndex</code> cercando il valore di una sua cella 
	 */
	@Override
	public Class getColumnClass(int columnIndex) {
		ColumnFormat cf = tableFormat.getColumn(columnIndex);
		cf.getClassName();
		Class cls = cf.getColumnClass();
		if (cls != null) {
			return cls;
		}

		// Without a declared class, the type is taken from the value in row 0. With no data that
		// value is the EmptyValue placeholder.
		Object obj = getValueAt(0, columnIndex);
		if (obj != null) {
			return obj.getClass();
		}
		return Object.class;
	}

	/** @return la stringa <code>""</code> */
	public Object getTableRowLabel(int row) {
		return "";
	}

	/** @return la variabile <code>dataSource</code> */
	public TableDataI getDataSource() {
		return dataSource;
	}

	/** non fa nulla: le celle non sono modificabili */
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	}

	/** usa direttamente <code>data</code> come dati della tabella */
	public synchronized void setDataSimple(UpdatableTableData data) {

		try {
			if ((data == null) || (data.getRowCount() == 0)) {
				dataSource = null;
			} else {
				dataSource = data;
			}
			fireTableDataChanged();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/** crea un array di <code>DataI</code> dai dati di <code>TableDataI</code> */
	public synchronized void setData(TableDataI data) {

		try {
			if ((data == null) || (data.getRowCount() == 0)) {
				dataSource = null;
			} else {
				if (data instanceof UpdatableTableData) {
					// Only an UpdatableTableData is cloned. Any other input is cast to
					// ArrayTableData; a different type throws before dataSource is assigned, so
					// the old data and the view stay as they were.
					dataSource = (UpdatableTableData) (data.clone());
				} else {
					ArrayTableData d = (ArrayTableData) data;
					dataSource = new UpdatableTableData(data.getDataFormatId(), d.getData());
				}
			}
			fireTableDataChanged();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/** @return <code>true</code> */
	@Override
	public boolean isValidListener() {

		return true;

	}

	/** aggiorna tutte le righe di <code>data</code> */
	@Override
	public boolean update(TableDataI data) {
		boolean result = true;

		for (int i = 0; i < data.getRowCount(); i++) {
			int row = update(data.getRowData(i), dataFormat.getKeyFieldIndex());
			// The result stays true only while every returned row index is zero or greater.
			result = result && (row >= 0);
		}

		return result;
	}

	/** ritorna il numero della riga alterata */
	@Override
	public synchronized int update(DataI dataUpdate, int keyIndex) {
		int row = -1;
		boolean valid = true;
		if ((dataSource != null) && (dataUpdate != null)) {
			Object key = dataUpdate.getFieldValue(keyIndex);
			if (key != null) {

				row = dataSource.getRowNum(dataFormat, key, keyIndex);

				if (row != -1) {
					// The row is snapshotted before the update, so fireRowDataChanged can compare
					// old and new values column by column.
					DataI oldRowData = (DataI) dataSource.getRowData(row).clone();

					// -1 means no protected column, so the row found above is updated in place by
					// its index. Otherwise updateNoIndexRowData locates the row by key and leaves
					// out the field at noUpdatableIndex.
					if (noUpdatableIndex == -1) {
						dataSource.updateRowDataByIndex(dataFormat, key, dataUpdate, row);
					} else {
						dataSource.updateNoIndexRowData(dataFormat, key, dataUpdate, keyIndex, noUpdatableIndex);
					}

					// fires the change event
					valid = valid && fireRowDataChanged(row, oldRowData, dataSource.getRowData(row));

				}
			}
		}

		// Returns -1 when there is no data, the key is null or no row matches. Returns -1000 when
		// building the change events failed, even though the data has already been updated.
		if (valid) {
			return row;
		}
		return -1000;
	}

	public synchronized void clear(int[] indeces) {

		// Sets the listed field indices to EmptyValue in every row. An empty index array leaves
		// the data untouched and fires nothing.
		if (dataSource != null && indeces.length > 0) {
			for (int i = 0; i < dataSource.getRowCount(); i++) {
				ArrayData d = (ArrayData) dataSource.getRowData(i);
				for (int j = 0; j < indeces.length; j++) {
					d.setFieldValue(indeces[j], new EmptyValue("  --"));
				}
			}
			fireTableDataChanged();
		}
	}

	// aggiorna tutte le righe con chiave parziale uguale a quella di dataUpdate
	public synchronized boolean multipleKeyUpdate(DataI dataUpdate, int keyIndex) {
		boolean result = false;
		if ((dataSource != null) && (dataUpdate != null) && dataSource instanceof UpdatableTableDataI) {
			Object key = dataUpdate.getFieldValue(keyIndex);
			if (key != null) {
				int dataFormatKeyIndex = dataFormat.getKeyFieldIndex();
				for (int i = 0; i < dataSource.getRowCount(); i++) {
					//test null case
					if (dataSource.getRowData(i).getFieldValue(keyIndex) != null && dataSource.getRowData(i).getFieldValue(keyIndex).equals(key)) {
						DataI newDataUpdate = (DataI) dataUpdate.clone();
						Object dataFormatKey = dataSource.getRowData(i).getFieldValue(dataFormatKeyIndex);
						// Each matching row gets its own copy of the update carrying that row's
						// full key, so updateRowData hits that row and not the first row sharing
						// the partial key.
						if (dataFormatKeyIndex != keyIndex) {
							newDataUpdate.setFieldValue(dataFormatKeyIndex, dataFormatKey);
						}
						DataI oldRowData = (DataI) dataSource.getRowData(i).clone();
						dataSource.updateRowData(dataFormat, dataFormatKey, newDataUpdate, dataFormatKeyIndex);
						fireRowDataChanged(i, oldRowData, dataSource.getRowData(i));
						result = true;
					}
				}
			}
		}
		return result;
	}

	/** vecchia versione: ritorna i dati precedenti della riga aggiornata */
	public synchronized DataI updateOld(DataI dataUpdate, int keyIndex) {
		int row = -1;
		DataI oldRowData = null;
		boolean valid = true;
		if ((dataSource != null) && (dataUpdate != null) && dataSource instanceof UpdatableTableDataI) {
			Object key = dataUpdate.getFieldValue(keyIndex);
			if (key != null) {

				row = dataSource.getRowNum(dataFormat, key, keyIndex);

				if (row != -1) {
					oldRowData = (DataI) dataSource.getRowData(row).clone();
					if (noUpdatableIndex == -1) {
						dataSource.updateRowDataByIndex(dataFormat, key, dataUpdate, row);
					} else {
						dataSource.updateNoIndexRowData(dataFormat, key, dataUpdate, keyIndex, noUpdatableIndex);
					}

					// fires the change event
					valid = valid && fireRowDataChanged(row, oldRowData, dataSource.getRowData(row));

				}
			}

		}

		// Returns the snapshot taken before the update. Returns null when nothing matched or the
		// events failed.
		if (valid) {
			return oldRowData;
		}
		return null;
	}

	public synchronized int writeRow(DataI dataUpdate, int keyIndex) {
		int row = -1;
		boolean valid = true;
		if ((dataSource != null) && (dataUpdate != null) && dataSource instanceof UpdatableTableDataI) {
			Object key = dataUpdate.getFieldValue(keyIndex);
			if (key != null) {

				row = dataSource.getRowNum(dataFormat, key, keyIndex);

				if (row != -1) {
					DataI oldRowData = (DataI) dataSource.getRowData(row).clone();

					dataSource.writeRowData(dataFormat, key, dataUpdate);

					// fires the change event
					valid = valid && fireRowDataChanged(row, oldRowData, dataSource.getRowData(row));

				}
			}

		}

		if (valid) {
			return row;
		}
		return -1000;
	}

	public synchronized int clearByValue(int keyIndex, Object keyValue) {
		int row = -1;
		boolean valid = true;
		if ((dataSource != null) && dataSource instanceof UpdatableTableDataI && keyValue != null) {

			row = dataSource.getRowNum(dataFormat, keyValue, keyIndex);

			if (row != -1) {
				ArrayData d = (ArrayData) dataSource.getRowData(row);
				DataI oldRowData = (DataI) d.clone();
				// Every field of the matched row is blanked, including its key field.
				for (int j = 0; j < d.getData().length; j++) {
					d.setFieldValue(j, new EmptyValue("  --"));
				}

				// fires the change event
				fireRowDataChanged(row, oldRowData, dataSource.getRowData(row));

			}
		}

		if (valid) {
			return row;
		}
		return -1000;
	}

	/** inserisce una nuova riga */
	@Override
	public synchronized void insertRow(DataI rowData) {
		insertRow(rowData, true);
	}

	public synchronized void insertRow(DataI rowData, boolean upper) {
		int row = 0;
		// Without data, a one-row source is built from rowData, which must be an ArrayData, and
		// the insert event is for row 0.
		if (dataSource == null) {
			dataSource = new UpdatableTableData(dataFormat.getNid().intValue(), new ArrayData[] { (ArrayData) rowData });
		} else {
			row = dataSource.insertRowData(dataFormat, upper, rowData);
		}

		fireTableRowsInserted(row, row);
		// setTable must have been called before rows are inserted or removed.
		table.revalidate();
	}

	/** rimuove la riga con key <code>key</code> */
	public synchronized int removeRow(Object key) {

		int count = dataSource.getRowCount();

		int row = dataSource.removeRowData(dataFormat, key);

		if (row != -1) {
			// When the last row goes, setData(null) restores the placeholder row with a full
			// data-changed event. A delete event would not match, because the row count stays at
			// 1.
			if (count == 1) {
				setData(null);
			} else {
				fireTableRowsDeleted(row, row);
			}
		}

		table.revalidate();

		return row;
	}

	/**
	 * notifica a tutti i listeners un evento di cambiamento dei dati della tabella
	 */
	public void fireTableDataChanged() {
		TableDataEvent e = new TableDataEvent(this, 3);
		fireTableChanged(e);
	}

	/**
	 * notifica a tutti i listeners un evento di cambiamento della tabella 
	 * <code>TableModelEvent.HEADER_ROW</code>
	 */
	public void fireTableStructureChanged() {
		fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
	}

	/**
	 * notifica a tutti i listeners un evento di inserimento delle righe
	 */
	public void fireTableRowsInserted(int firstRow, int lastRow) {
		fireTableChanged(new TableDataEvent(this, firstRow, lastRow, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
	}

	/**
	 * notifica a tutti i listeners un evento di cencellazione delle righe
	 */
	public void fireTableRowsDeleted(int firstRow, int lastRow) {
		fireTableChanged(new TableModelEvent(this, firstRow, lastRow, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
	}

	/**
	 * notifica a tutti i listeners un evento di cambiamento delle righe 
	 */
	public void fireTableRowsUpdated(int firstRow, int lastRow, int column) {
		fireTableChanged(new TableModelEvent(this, firstRow, lastRow, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));
	}

	/**
	 * Builds at most one event per column and fires them directly to the listeners rather than
	 * through fireTableChanged, because each event can be suppressed separately by the window
	 * check below. Returns false if any column was out of range or threw; the columns after it are
	 * still checked.
	 */
	protected boolean fireRowDataChanged(int row, DataI oldRowData, DataI newRowData) {

		// quali e quanti eventi devono essere scatenati.
		int columnCount = tableFormat.getColumnCount();
		TableDataEvent[] events = new TableDataEvent[columnCount];
		boolean valid = true;

		for (int col = 0; col < columnCount; col++) {
			try {
				if (col < cellValuesExp.length) {
					// Only columns flagged updatable in the column format are compared, so a
					// changed value in any other column produces no event here.
					if (updatableColumns[col]) {
						Object newData = cellValuesExp[col].evaluate(newRowData);
						Object oldData = cellValuesExp[col].evaluate(oldRowData);

						if (!equals(oldData, newData)) {
							events[col] = new TableDataEvent(this, row, row, col, table.convertColumnIndexToView(col),
							0,
							/* tipo evento */4, oldData, newData);
						}
					}
				} else {
					// Reached when the table format has more columns than there are cell
					// expressions. The column is skipped and the result is marked invalid, but
					// only when error logging is enabled.
					if (LoggingService.getDefaultLogger().isLoggingError()) {
						valid = false;
						LoggingService.getDefaultLogger().logError(this, " tableFormat : " + tableFormat.getTableFormatName());
						LoggingService.getDefaultLogger().logError(this, " columns length : " + cellValuesExp.length + " col to evaluete = " + col);
						LoggingService.getDefaultLogger().logError(this, " oldRowData : " + oldRowData);
						LoggingService.getDefaultLogger().logError(this, " newRowData : " + newRowData);
					}
				}
			} catch (Exception e) {
				// Any exception in one column, for instance from a column with no cell expression,
				// marks the whole result invalid and moves on to the next column.
				valid = false;
				if (LoggingService.getDefaultLogger().isLoggingError()) {
					LoggingService.getDefaultLogger().logError(this, e);
					LoggingService.getDefaultLogger().logError(this, " tableFormat : " + tableFormat.getTableFormatName());
					LoggingService.getDefaultLogger().logError(this, " columns length : " + cellValuesExp.length + " col to evaluete = " + col);
					LoggingService.getDefaultLogger().logError(this, " oldRowData : " + oldRowData);
					LoggingService.getDefaultLogger().logError(this, " newRowData : " + newRowData);
				}
				e.printStackTrace();
			}
		}

		// fires one event for each updated columns
		for (int col = 0; col < columnCount; col++) {
			if (events[col] != null) {
				// capisci se la tabella sia in un InternalWindow 

				Container c = table.getFocusCycleRootAncestor();
				// Without a showing InternalWindow as focus root, events are always fired.
				// Otherwise each changed cell is fired only if checkZOrder on the Application
				// approves the cell's rectangle in screen coordinates.
				boolean flag = true;

				// in finestra visibile 
				if ((c != null) && (c instanceof InternalWindow) && c.isShowing()) {

					// se si, verifica che il rect di intersezione fra
					// tabella e finestra in primo piano (la selezionata) sia <= al suo

					int column = table.convertColumnIndexToView(col);

					Rectangle visRect = table.getCellRect(row, column, false);

					Point p = table.getLocationOnScreen();
					Point p3 = visRect.getLocation();
					// The cell rectangle is relative to the table, so the table's screen origin is
					// added. For example, a table at (100,200) and a cell at (30,40) give a
					// rectangle at (130,240).
					Rectangle absoluteVisRect = new Rectangle(p.x + p3.x, p.y + p3.y, visRect.width, visRect.height);

					// The z-order check is made only when functionLocalParameters is an Application.
					if (functionLocalParameters instanceof Application) {
						flag = ((Application) functionLocalParameters).checkZOrder((InternalWindow) c, absoluteVisRect);
					}
				}
				if (flag) {

					// Guaranteed to return a non-null array
					Object[] listeners = listenerList.getListenerList();
					// Process the listeners last to first, notifying
					// those that are interested in this event
					for (int i = listeners.length - 2; i >= 0; i -= 2) {
						if (listeners[i] == TableModelListener.class) {
							((TableModelListener) listeners[i + 1]).tableChanged(events[col]);
						}
					}
				}
			}

		}

		return valid;
	}

	/**
	 * Forwards the given notification event to all 
	 * <code>TableModelListeners</code>that registered 
	 * themselves as listeners for this table model.
	 *
	 * @see EventListenerList
	 */
	public void fireTableChanged(TableModelEvent e) {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TableModelListener.class) {
				((TableModelListener) listeners[i + 1]).tableChanged(e);
			}
		}
	}

	/** @return la descrizione breve della colonna fornita dall'<code>Application</code>, altrimenti <code>null</code> */
	public String getColumnShortDescription(Integer nid, String dataTableName) {
		// Short descriptions come only from an Application. With any other parameter object the
		// result is null.
		if (functionLocalParameters instanceof Application) {
			return ((Application) functionLocalParameters).getColumnShortDescription(nid, dataTableName);
		}
		return null;
	}

	public String getColumnShortDescription(Integer nid, int row, String dataTableName) {
		if (functionLocalParameters instanceof Application) {
			return ((Application) functionLocalParameters).getColumnShortDescription(nid, row, dataTableName);
		}
		return null;
	}

	/** @return il formato dei dati della tabella */
	public DataFormatI getDataFormat() {
		return dataFormat;
	}

	// confronto che accetta valori null
	protected boolean equals(Object o1, Object o2) {
		return ((o1 == null && o2 == null) || (o1 != null && o2 != null && o1.equals(o2)));
	}

}
