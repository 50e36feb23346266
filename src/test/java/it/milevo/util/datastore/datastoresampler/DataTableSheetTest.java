/*
 * Builds DataTableSheets on DataTable proxies that answer only getTableMetaData and return null
 * for every other call. Each sheet is packed into a Frame and painted off screen into a
 * BufferedImage. The cases cover captions of columns with null descriptions, a row added before
 * the sheet is shown, and the time format of a Date column.
 */
package it.milevo.util.datastore.datastoresampler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.milevo.util.datastore.ColumnMetaData;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.TableMetaData;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * The sampler's sheet on a table whose metadata gives no column descriptions (BOOK.xml): the
 * columns are headed by their ids and the sheet paints.
 */
public class DataTableSheetTest {

	@Test
	public void columnsWithoutDescriptionAreHeadedByTheirIds() {
		final TableMetaData book = new TableMetaData("BOOK", "Book 5 livelli", true, true, false, null, new ColumnMetaData[] {
				new ColumnMetaData("122", null, "java.lang.String", null, null, true),
				new ColumnMetaData("10", null, "java.lang.Double", null, null, false) });
		// The dynamic proxy implements the interface from metadata alone. Any other call returns
		// null, which fits only methods with object return types.
		DataTable table = (DataTable) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { DataTable.class },
				(proxy, m, args) -> m.getName().equals("getTableMetaData") ? book : null);
		DataTableSheet sheet = new DataTableSheet(table);
		Frame frame = new Frame();
		try {
			frame.add(sheet);
			// pack makes the sheet displayable and sizes it, so the paint that follows has
			// dimensions to work with.
			frame.pack();
			sheet.paint(new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB).getGraphics());
			// The second column's description is null, so its caption falls back to its id, 10.
			assertEquals("10", sheet.getColumnsFormats()[1].getCaption());
		} finally {
			frame.dispose();
		}
	}

	/** A sheet on a table of a key and a time column. */
	static DataTableSheet timesSheet() {
		final TableMetaData times = new TableMetaData("TIMES", "Orari", true, true, false, null, new ColumnMetaData[] {
				new ColumnMetaData("SYMBOL", null, "java.lang.String", null, null, true),
				new ColumnMetaData("TIME", null, "java.util.Date", null, null, false) });
		DataTable table = (DataTable) Proxy.newProxyInstance(DataTableSheetTest.class.getClassLoader(), new Class[] { DataTable.class },
				(proxy, m, args) -> m.getName().equals("getTableMetaData") ? times : null);
		return new DataTableSheet(table);
	}

	@Test
	public void aRowAddedBeforeTheSheetIsShownIsPaintedOnceShown() {
		DataTableSheet sheet = timesSheet();
		// The row enters through update with the sheet's own table before the sheet has a size.
		// getRowValues reads it back after painting.
		sheet.update(sheet.getDataTale(), new Object[] { "ENI", new Date() });
		Frame frame = new Frame();
		try {
			frame.add(sheet);
			frame.pack();
			sheet.paint(new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB).getGraphics());
			assertEquals("ENI", sheet.getRowValues(0, false)[0]);
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void anAfternoonTimeShowsItsHourOfTheDay() {
		// Hour 13 checks the 24-hour clock: a 12-hour format would show 01:05 instead of 13:05.
		Date afternoon = new GregorianCalendar(2024, 2, 4, 13, 5, 0).getTime();
		String shown = timesSheet().getColumnsFormats()[1].getFieldFormatter().toString(afternoon);
		// Only the end is checked, so the format of the date part is left open.
		assertTrue(shown, shown.endsWith(" 13:05:00"));
	}
}
