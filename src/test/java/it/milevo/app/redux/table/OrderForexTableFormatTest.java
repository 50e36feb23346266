/*
 * Loads the forex order data format and its default table format from the classpath and binds them
 * through a TableDataSource to a Table. It feeds one row and reads each cell's text from its
 * renderer. Order id and number must print without grouping, quantities with dot grouping.
 */
package it.milevo.app.redux.table;

import static org.junit.Assert.assertEquals;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.XMLDataFormatParser;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.table.tableformat.XMLTableFormatParser;

import java.math.BigDecimal;

import javax.swing.JLabel;

import org.junit.Test;

/** Ordini forex's table as the client loads its default format: the order id and number as text, quantities whole. */
public class OrderForexTableFormatTest {

	@Test
	public void orderNumbersShowAsTextAndQuantitiesWhole() throws Exception {
		ClassLoader loader = getClass().getClassLoader();
		DataFormat df = XMLDataFormatParser.parse(loader.getResourceAsStream("OrderForexDF.xml"));
		TableFormat tf = XMLTableFormatParser.parse(loader.getResourceAsStream("default/OrderForexTF.xml"));
		// Any data format name asked by the source resolves to the one loaded here.
		TableDataSource tds = new TableDataSource(tf, df, new Application(null) {
			public DataFormat getDataFormat(String name) {
				return df;
			}
		});
		Table table = new Table(tds, tf, false, 0, false);
		// The source is given the table after the table is built on it.
		tds.setTable(table);
		Object[] values = new Object[21]; // orderId, orderNumber, ..., executedQuantity at 8, ..., orderQuantity at 10
		values[0] = values[1] = new BigDecimal(7000);
		values[8] = values[10] = new BigDecimal(10000);
		tds.setData(new ArrayTableData(23, new ArrayData[] { new ArrayData(23, values) }));

		// 7000 with no separator means the id and number columns format as text.
		assertEquals("7000", text(table, 0));
		assertEquals("7000", text(table, 1));
		// 10000 shows as "10.000", a whole number with dot grouping and no decimals.
		assertEquals("10.000", text(table, 8));
		assertEquals("10.000", text(table, 10));
	}

	private static String text(Table table, int column) {
		// The cell text is read from the component prepareRenderer returns, which carries the
		// format applied to that cell.
		return ((JLabel) table.prepareRenderer(table.getCellRenderer(0, column), 0, column)).getText();
	}
}
