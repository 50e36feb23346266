/*
 * Puts a TableModelSorter over four orders, one of them without a price, behind a JTable. It
 * checks sorting with empty cells first or last, the mapping between view and model rows, updates
 * and the events they fire, inserted and removed rows, sorting by header clicks, and the clipboard
 * text of a CopyTable.
 */
package it.milevo.app.redux.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.message.Field;
import it.milevo.app.redux.table.tableformat.AttributeExpression;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.ConstantExpression;
import it.milevo.app.redux.table.tableformat.EmptyValue;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.FunctionsParametersI;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;

import org.junit.Before;
import org.junit.Test;

/**
 * The sortable model of the order, portfolio and watchlist windows: a table format over an
 * "Order" data format (key "id"), rows kept in model order and shown sorted.
 */
public class TableModelSorterTest {

	/**
	 * View column indexes, in the order the two columns are added to the table format in setUp.
	 */
	private static final int SYMBOL = 0, PRICE = 1;

	private DataFormat orderFormat;
	private TableModelSorter sorter;
	private JTable table;
	private List<TableModelEvent> events = new ArrayList<TableModelEvent>();

	@Before
	public void setUp() {
		orderFormat = new DataFormat();
		orderFormat.setId("Order");
		orderFormat.setNid(Integer.valueOf(7));
		orderFormat.setFields(new Field[] { new Field("id", 1), new Field("symbol", 2), new Field("price", 3) });
		orderFormat.init();
		orderFormat.setKeyFieldName("id");

		// A dynamic proxy that answers getDataFormat with the order format and returns null for
		// every other method call.
		FunctionsParametersI params = (FunctionsParametersI) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { FunctionsParametersI.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						return m.getName().equals("getDataFormat") ? orderFormat : null;
					}
				});

		TableFormat tf = new TableFormat();
		tf.addColumn(column("symbol"));
		tf.addColumn(column("price"));
		sorter = new TableModelSorter(tf, orderFormat, params);
		// Model rows 0 to 3; STM has a null price, which the sorts below show as an EmptyValue.
		sorter.setData(new UpdatableTableData(7, new ArrayData[] { row("1", "ENI", 14.2), row("2", "A2A", 1.9),
				row("3", "STM", null), row("4", "BMPS", 3.5) }));
		table = new JTable(sorter);
		sorter.setTable(table);
		sorter.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				events.add(e);
			}
		});
	}

	/**
	 * A visible column built from a constant expression and an attribute expression, both named
	 * after the field.
	 */
	private static ColumnFormat column(String field) {
		return new ColumnFormat(field, TableFormat.COL_VISIBLE, null, null, null, null, null, true, true, false, null,
				null, null, null, new ConstantExpression(field, null), null, new AttributeExpression(field, null), null,
				null);
	}

	private static ArrayData row(String id, String symbol, Double price) {
		return new ArrayData(7, new Object[] { id, symbol, price });
	}

	private List<String> symbols() {
		List<String> l = new ArrayList<String>();
		for (int r = 0; r < sorter.getRowCount(); r++)
			l.add((String) sorter.getValueAt(r, SYMBOL));
		return l;
	}

	@Test
	public void sortsByColumnWithEmptyCellsFirstOrLast() {
		assertEquals("[ENI, A2A, STM, BMPS]", symbols().toString());

		// Ascending with the empty price first: STM (null), A2A 1.9, BMPS 3.5, ENI 14.2.
		sorter.sortByColumn(PRICE, false);
		assertEquals("[STM, A2A, BMPS, ENI]", symbols().toString());
		assertTrue(sorter.getValueAt(0, PRICE) instanceof EmptyValue);
		// the data stay in model order: view row 1 is model row 1 (A2A), view row 3 model row 0
		assertEquals(1, sorter.convertViewRowToModel(1));
		assertEquals(0, sorter.convertViewRowToModel(3));
		// The reverse mapping: model row 0 (ENI) sits at view row 3.
		assertEquals(3, sorter.convertModelRowToView(0));

		// Descending puts the empty cell last: ENI 14.2, BMPS 3.5, A2A 1.9, STM.
		sorter.sortByColumn(PRICE, true);
		assertEquals("[ENI, BMPS, A2A, STM]", symbols().toString());

		// The not-null variant sorts ascending yet keeps the empty cell last, unlike
		// sortByColumn(PRICE, false).
		sorter.sortByColumnNotNull(PRICE, false);
		assertEquals("[A2A, BMPS, ENI, STM]", symbols().toString());

		sorter.sortByColumn(SYMBOL, false);
		assertEquals("[A2A, BMPS, ENI, STM]", symbols().toString());
	}

	@Test
	public void updatesKeepTheOrderAndReachTheViewRow() {
		sorter.sortByColumn(PRICE, false);
		// Drops the events from the sort, so the last event checked below is the update's.
		events.clear();

		// ENI (model row 0, view row 3) changes price: the row stays where it is
		assertEquals(0, sorter.update(row("1", "ENI", 0.5), orderFormat.getKeyFieldIndex()));
		// No re-sort on update: ENI's new price of 0.5 would now be the lowest, yet the row stays
		// at view row 3.
		assertEquals("[STM, A2A, BMPS, ENI]", symbols().toString());
		assertEquals(0.5, ((Number) sorter.getValueAt(3, PRICE)).doubleValue(), 0);

		// The cell event carries the view row (3, not model row 0), the column, command 4, and the
		// old and new price.
		TableDataEvent cell = (TableDataEvent) events.get(events.size() - 1);
		assertEquals(3, cell.getFirstRow());
		assertEquals(PRICE, cell.getColumn());
		assertEquals(4, cell.getReduxComand());
		assertEquals(14.2, ((Number) cell.getOldData()).doubleValue(), 0);
		assertEquals(0.5, ((Number) cell.getNewData()).doubleValue(), 0);
	}

	@Test
	public void newAndRemovedRowsAreSortedIn() {
		sorter.sortByColumnNotNull(PRICE, false);
		// In ascending not-null order, UCG at 2.0 falls between A2A 1.9 and BMPS 3.5.
		sorter.insertRow(row("5", "UCG", 2.0));
		assertEquals("[A2A, UCG, BMPS, ENI, STM]", symbols().toString());
		TableModelEvent last = events.get(events.size() - 1);
		// Integer.MAX_VALUE as the last row is how TableModelEvent marks a change that runs to the
		// end of the table.
		assertEquals(Integer.MAX_VALUE, last.getLastRow());

		sorter.removeRow("4");
		assertEquals("[A2A, UCG, ENI, STM]", symbols().toString());

		// New data keep the current sort: ISP at 0.1 comes before TIT at 0.3.
		sorter.setData(new UpdatableTableData(7, new ArrayData[] { row("9", "TIT", 0.3), row("8", "ISP", 0.1) }));
		assertEquals("[ISP, TIT]", symbols().toString());
	}

	@Test
	public void headerClicksSortAndThenReverse() {
		sorter.addMouseListenerToHeaderInTable(table);
		JTableHeader header = table.getTableHeader();
		// The first column's width plus 5 pixels falls inside the second column, PRICE; y = 5 is
		// inside the header.
		int x = table.getColumnModel().getColumn(0).getWidth() + 5; // inside the price column
		MouseEvent click = new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0L, 0, x, 5, 1, false);

		// The first click sorts ascending with the empty cell first; the second click reverses to
		// descending.
		header.dispatchEvent(click);
		assertEquals("[STM, A2A, BMPS, ENI]", symbols().toString());
		header.dispatchEvent(click);
		assertEquals("[ENI, BMPS, A2A, STM]", symbols().toString());

		sorter.removeMouseListenerToHeaderInTable(table);
		header.dispatchEvent(click);
		assertEquals("[ENI, BMPS, A2A, STM]", symbols().toString());
	}

	/** The copy of links: a column linked to a table without links still ends each row. */
	@Test
	public void copyOfLinksEndsEachRowAfterAColumnOfAnotherTable() throws Exception {
		TableFormat tf = new TableFormat();
		tf.addColumn(column("symbol"));
		tf.addColumn(new ColumnFormat("price", TableFormat.COL_VISIBLE, null, null, null, null, null, true, true, false, null,
				Integer.valueOf(3), "ORDER", null, new ConstantExpression("price", null), null,
				new AttributeExpression("price", null), null, null));
		TableModelSorter tds = new TableModelSorter(tf, orderFormat, new Application(null) {
			public DataFormat getDataFormat(String name) {
				return orderFormat;
			}
		});
		tds.setData(new UpdatableTableData(7, new ArrayData[] { row("1", "ENI", 14.2), row("2", "A2A", 1.9) }));
		CopyTable table = new CopyTable(tds, tf, false, 0, false);
		tds.setTable(table);
		table.copySelectionToClipBoard();
		// Each row is the symbol, a tab, an empty price cell and a newline. getSystemClipboard
		// throws HeadlessException without a display.
		assertEquals("ENI\t\nA2A\t\n",
				Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}
}
