/*
 * Builds a two-field news data format and a one-column table format, wires a TableDataSource and a
 * Table to each other, loads two rows and gives row 0 a height of its own. It then replaces the
 * data with four rows and checks that the table counts four rows and that the rows past the old
 * count get the default height. Last, it checks that the preferred height adds up to four default
 * rows.
 */
package it.milevo.app.redux.table;

import static org.junit.Assert.assertEquals;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.message.Field;
import it.milevo.app.redux.table.tableformat.AttributeExpression;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.ConstantExpression;
import it.milevo.app.redux.table.tableformat.TableFormat;

import org.junit.Test;

/**
 * The news window's table: its title renderer gives rows their own heights, and a new search
 * result (a whole-table update) with more rows than before must lay every row out.
 */
public class TableRowHeightsTest {

	@Test
	public void wholeTableUpdateLaysOutRowsPastTheOldCount() {
		// The nid 9 set here is the same 9 passed to ArrayTableData and to every ArrayData built
		// by row().
		final DataFormat news = new DataFormat();
		news.setId("News");
		news.setNid(Integer.valueOf(9));
		// Field order fixes the slots row() fills: id at index 0, title at index 1.
		news.setFields(new Field[] { new Field("id", 1), new Field("title", 2) });
		news.init();
		news.setKeyFieldName("id");
		TableFormat tf = new TableFormat();
		// The only column, visible, whose expressions both name the title field.
		tf.addColumn(new ColumnFormat("title", TableFormat.COL_VISIBLE, null, null, null, null, null, true, true, false,
				null, null, null, null, new ConstantExpression("title", null), null, new AttributeExpression("title", null),
				null, null));
		// Every data format lookup, whatever the name, answers with the news format.
		TableDataSource tds = new TableDataSource(tf, news, new Application(null) {
			public DataFormat getDataFormat(String name) {
				return news;
			}
		});
		Table table = new Table(tds, tf, false, 0, false);
		// The source and the table hold each other, and this link is made before the first
		// setData.
		tds.setTable(table);

		tds.setData(new ArrayTableData(9, new ArrayData[] { row("1", "RTR_1"), row("2", "RTR_2") }));
		table.setRowHeight(0, 40); // as NewsWindow's title renderer does

		// Four rows where two were shown, so rows 2 and 3 lie past the old row count.
		tds.setData(new ArrayTableData(9, new ArrayData[] { row("1", "RTR_1"), row("2", "RTR_2"), row("3", "RSS 1"),
				row("4", "RSS 2") }));
		assertEquals(4, table.getRowCount());
		// Row 3 is the last of the new rows and must measure the table's default height.
		assertEquals(table.getRowHeight(), table.getRowHeight(3));
		// Four default rows in all, so the 40 set on row 0 is expected not to be counted after the
		// whole-table update.
		assertEquals(4 * table.getRowHeight(), table.getPreferredSize().height);
	}

	private static ArrayData row(String id, String title) {
		return new ArrayData(9, new Object[] { id, title });
	}
}
