/*
 * Parses two default table formats and renders 3.8696 through CustomTableCellRenderer in each
 * listed price column. The text must keep all four decimals with a comma separator; a two-decimal
 * format would give "3,87".
 */
package it.milevo.app.redux.table;

import static org.junit.Assert.assertEquals;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.table.tableformat.XMLTableFormatParser;

import java.io.InputStream;

import javax.swing.SwingConstants;

import org.junit.Test;

/**
 * The price columns of the Watchlist and of the matrix's instrument row, drawn by the tables' cell
 * renderer from their default formats: a price keeps the decimals of its tick (ISP 3,8696, tick
 * 0,0005), as the Book shows it, not the 2 decimals of a column without a renderer.
 */
public class PriceColumnsFormatTest {

	@Test
	public void pricesKeepTheTicksDecimals() throws Exception {
		Application application = new Application(null);
		// Both formats are checked with the same price column names.
		for (String file : new String[] { "default/WatchlistTF.xml", "default/VerticalMatrixStockTF.xml" })
			check(application, file, "lastPrice", "lowPrice", "highPrice", "closePrice", "officialPrice", "openPrice",
					"bidPrice1", "askPrice1");
	}

	private void check(Application application, String file, String... columns) throws Exception {
		TableFormat tf;
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(file)) {
			tf = XMLTableFormatParser.parse(in);
		}
		// A new renderer per format, right-aligned, because the renderer reads its columns from
		// that format.
		CustomTableCellRenderer renderer = new CustomTableCellRenderer(tf, SwingConstants.RIGHT,
				CustomTableCellRenderer.ALLOW_SELECTION, application);
		for (String column : columns) {
			renderer.setRenderedValue(tf.getColumnByName(column), Double.valueOf(3.8696));
			// The message names the file and column, so a failure shows which one lost decimals.
			assertEquals(file + " " + column, "3,8696", renderer.getText());
		}
	}
}
