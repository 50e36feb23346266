/*
 * Loads the vertical book's data and table formats from the classpath and builds a
 * VerticalDataSouce whose application is a dynamic proxy that answers only getDataFormat. Each
 * test first sets a price ladder of price-only rows, then applies an update of book levels through
 * update. The first test checks that each level's quantities land on the ladder row with the same
 * price. The second attaches a JTable and checks that update reports success when the level sits
 * on the top ladder row.
 */
package it.milevo.app.redux.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.data.XMLDataFormatParser;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.table.tableformat.XMLTableFormatParser;

import it.milevo.app.redux.util.FunctionsParametersI;

import java.awt.Color;
import java.lang.reflect.Proxy;

import javax.swing.JTable;

import org.junit.Test;

/**
 * The vertical book's rows (VerticalOrderEntry) as the client loads their formats: the book's levels, turned into
 * rows keyed by their price, land on the row of the price ladder that shows that price.
 */
public class VerticalDataSouceTest {

	/**
	 * Eight slots: a fixed "296001", the level, the price text used to match a ladder row, the ask
	 * quantity at index 3, the bid quantity at index 5, and nulls elsewhere.
	 */
	private static ArrayData row(String price, Long level, Long askQty, Long bidQty) {
		return new ArrayData(15, new Object[] { "296001", level, price, askQty, null, bidQty, null, null });
	}

	@Test
	public void bookLevelsFillTheLadderRowsOfTheirPrices() throws Exception {
		ClassLoader loader = getClass().getClassLoader();
		DataFormat df = XMLDataFormatParser.parse(loader.getResourceAsStream("BookVerticalDF.xml"));
		TableFormat tf = XMLTableFormatParser.parse(loader.getResourceAsStream("default/BookVerticalTF.xml"));
		// what the table format's cells ask of the application: the data format
		Object application = Proxy.newProxyInstance(loader, new Class[] { FunctionsParametersI.class },
				(proxy, method, args) -> method.getName().equals("getDataFormat") ? df : null);
		VerticalDataSouce source = new VerticalDataSouce(tf, df, application, null, Color.blue, Color.red, Color.white, null, false, false);
		// the ladder: prices only, as centerPrice builds it
		source.setData(new UpdatableTableData(15, new ArrayData[] { row("14,322", null, null, null), row("14,320", null, null, null),
				row("14,318", null, null, null) }));

		// Two levels: 14,322 with ask 900 goes to row 0, and 14,318 with bid 1100 goes to row 2;
		// 14,320 gets no level.
		source.update(new UpdatableTableData(15, new ArrayData[] { row("14,322", 21L, 900L, 0L), row("14,318", 1L, 0L, 1100L) }));

		assertEquals(900L, source.getValueAt(0, source.QTY_ASK_TF_COL_INDEX));
		assertEquals(1100L, source.getValueAt(2, source.QTY_BID_TF_COL_INDEX));
		// Row 1 had no level in the update, so its bid cell holds no quantity.
		assertFalse(source.getValueAt(1, source.QTY_BID_TF_COL_INDEX) instanceof Number);
	}

	/** The windows recentre the ladder when the update reports failure (VerticalOrderEntry, VerticalMatrixWindow). */
	@Test
	public void levelOnTheTopLadderRowIsReportedApplied() throws Exception {
		ClassLoader loader = getClass().getClassLoader();
		DataFormat df = XMLDataFormatParser.parse(loader.getResourceAsStream("BookVerticalDF.xml"));
		TableFormat tf = XMLTableFormatParser.parse(loader.getResourceAsStream("default/BookVerticalTF.xml"));
		Object application = Proxy.newProxyInstance(loader, new Class[] { FunctionsParametersI.class },
				(proxy, method, args) -> method.getName().equals("getDataFormat") ? df : null);
		VerticalDataSouce source = new VerticalDataSouce(tf, df, application, null, Color.blue, Color.red, Color.white, null, false, false);
		source.setData(new UpdatableTableData(15, new ArrayData[] { row("14,322", null, null, null), row("14,320", null, null, null) }));
		// Unlike the first test, a table is attached before update, and the returned flag is
		// checked.
		source.setTable(new JTable(source));

		// The only level is priced 14,322, the price of row 0, so update must return true.
		assertTrue(source.update(new UpdatableTableData(15, new ArrayData[] { row("14,322", 1L, 0L, 1100L) })));
	}
}
